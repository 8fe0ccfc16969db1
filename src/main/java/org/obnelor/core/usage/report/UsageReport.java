package org.obnelor.core.usage.report;

import java.util.Date;

/**
 * One row of a usage report, built by the counters queries: the counts summed over the group and
 * the average duration.
 */
public class UsageReport {

	private final String name;
	private final Date date;
	private final Long totalCount;
	private final Long hostCount;
	private final Long cacheCount;
	private final Long errorCount;
	private final Double duration;

	public UsageReport(String name, Date date, Long totalCount, Long hostCount, Long cacheCount, Long errorCount,
			Double duration) {
		this.name = name;
		this.date = date;
		this.totalCount = totalCount;
		this.hostCount = hostCount;
		this.cacheCount = cacheCount;
		this.errorCount = errorCount;
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public Date getDate() {
		return date;
	}

	public Long getTotalCount() {
		return totalCount;
	}

	public Long getHostCount() {
		return hostCount;
	}

	public Long getCacheCount() {
		return cacheCount;
	}

	public Long getErrorCount() {
		return errorCount;
	}

	public Double getDuration() {
		return duration;
	}
}
