/*
 * API usage row that adds the action and the joined key text to the shared usage columns; keys
 * start as empty text, not null.
 */
package org.obnelor.core.usage;

import javax.persistence.Entity;

@Entity(name = "api_usage")
public class ApiUsage extends Usage {

	private String action;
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
