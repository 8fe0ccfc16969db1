/*
 * Adds session id and input field substring filters for service rows; a session filter "2" matches
 * "s2".
 */
package org.obnelor.core.usage.filters;

public class ServiceUsageFilters extends UsageFilters {

	private String sessionId = "";
	private String inputFields = "";

	public String getSessionId() {
		return sessionId;
	}

	public String getInputFields() {
		return inputFields;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setInputFields(String inputFields) {
		this.inputFields = inputFields;
	}
}
