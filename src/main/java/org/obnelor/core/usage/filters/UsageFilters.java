package org.obnelor.core.usage.filters;

import java.util.Date;

/**
 * The filters that both usage browses take. A missing date is filled in by the service; each text
 * is a substring to match and starts empty, so that an unset filter matches every row.
 */
public abstract class UsageFilters {

	private Date fromDate;
	private Date toDate;
	private int page;
	private String level = "";
	private String name = "";
	private String source = "";
	private String result = "";

	public Date getFromDate() {
		return fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public int getPage() {
		return page;
	}

	public String getLevel() {
		return level;
	}

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	public String getResult() {
		return result;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
