/*
 * Service usage row that adds the session id and the input fields, a large object starting as
 * empty text, to the shared usage columns.
 */
package org.obnelor.core.usage;

import javax.persistence.Entity;
import javax.persistence.Lob;

@Entity(name = "service_usage")
public class ServiceUsage extends Usage {

	private String sessionId;

	@Lob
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
