package org.obnelor.core.usage;

import java.util.Date;

import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;
import org.springframework.data.annotation.CreatedDate;
import org.springframework.data.jpa.domain.support.AuditingEntityListener;

/**
 * The columns that API and service usage rows share. The date is the row's creation date, set by
 * the auditing listener; the result starts as empty text, so that the browse queries' LIKE
 * matches it.
 */
@MappedSuperclass
@EntityListeners(AuditingEntityListener.class)
public abstract class Usage {

	@Id
	@GeneratedValue(generator = "uuid")
	@GenericGenerator(name = "uuid", strategy = "uuid2")
	private String id;

	@CreatedDate
	@Temporal(TemporalType.TIMESTAMP)
	private Date date;

	private String name;
	private String level;
	private String source;
	private double duration;

	@Lob
	private String result = "";

	public String getId() {
		return id;
	}

	public Date getDate() {
		return date;
	}

	public String getName() {
		return name;
	}

	public String getLevel() {
		return level;
	}

	public String getSource() {
		return source;
	}

	public double getDuration() {
		return duration;
	}

	public String getResult() {
		return result;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
