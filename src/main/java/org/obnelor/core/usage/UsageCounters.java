/*
 * Shared base of the two daily counter entities: one row per name and day, with the summed
 * duration and four counts. The increment methods and updateDuration add to the stored value, so a
 * day's row can take one more call at a time, while the setters overwrite; the tests use the
 * setters to seed rows. The id is a generated uuid2 string.
 */
package org.obnelor.core.usage;

import java.sql.Date;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.GenericGenerator;

/**
 * One name's usage on one day: the summed duration and the host, cache, error and total counts.
 */
@MappedSuperclass
public abstract class UsageCounters {

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;

	/**
	 * A java.sql.Date rather than Usage's timestamp, so a row stands for a whole day.
	 */
	private Date date;
	private String name;
	/**
	 * A sum, not an average: calls of 30 and 10 on one day leave 40.
	 */
	private double duration;
	private int hostCount;
	private int cacheCount;
	private int errorCount;
	/**
	 * The tests expect every call, errors and unmatched sources included, to count here, so it can
	 * exceed host plus cache plus error.
	 */
	private int totalCount;

	/**
	 * Adds to the stored sum; use setDuration to replace it.
	 */
	public void updateDuration(double duration) {
		this.duration += duration;
	}

	public void incrementHostBy(int count) {
		hostCount += count;
	}

	public void incrementCacheBy(int count) {
		cacheCount += count;
	}

	public void incrementErrorBy(int count) {
		errorCount += count;
	}

	public void incrementTotalBy(int count) {
		totalCount += count;
	}

	public String getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public String getName() {
		return name;
	}

	public double getDuration() {
		return duration;
	}

	public int getHostCount() {
		return hostCount;
	}

	public int getCacheCount() {
		return cacheCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setHostCount(int hostCount) {
		this.hostCount = hostCount;
	}

	public void setCacheCount(int cacheCount) {
		this.cacheCount = cacheCount;
	}

	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
