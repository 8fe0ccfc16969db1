/*
 * Adds action and key substring filters to the shared browse filters for API usage rows.
 */
package org.obnelor.core.usage.filters;

public class ApiUsageFilters extends UsageFilters {

	private String action = "";
	private String keys = "";

	public String getAction() {
		return action;
	}

	public String getKeys() {
		return keys;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setKeys(String keys) {
		this.keys = keys;
	}
}
