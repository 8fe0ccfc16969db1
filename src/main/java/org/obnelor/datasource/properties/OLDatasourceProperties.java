/*
 * Plain holder for the URL, user name, password, driver and validation query of a datasource; each
 * field stays null until a value is bound, and nothing here checks them.
 */
package org.obnelor.datasource.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Spring Boot binds keys under "ol.datasource" (e.g. ol.datasource.validation-query).
 */
@ConfigurationProperties(prefix = "ol.datasource")
public class OLDatasourceProperties {

	private String url;
	private String username;
	private String password;
	private String driver;
	/**
	 * DataSourceUtil.setValidationQuery leaves the pool unchanged when this is null.
	 */
	private String validationQuery;

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getDriver() {
		return driver;
	}

	public String getValidationQuery() {
		return validationQuery;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public void setValidationQuery(String validationQuery) {
		this.validationQuery = validationQuery;
	}

}
