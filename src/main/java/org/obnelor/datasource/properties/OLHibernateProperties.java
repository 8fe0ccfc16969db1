/*
 * Holds Hibernate settings that Spring Boot binds from keys under the ol.hibernate prefix through
 * the setters; the field initializers stay in effect for any key left unconfigured.
 */
package org.obnelor.datasource.properties;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "ol.hibernate")
public class OLHibernateProperties {

	private String ddlAuto = "update";
	private String dialect = "org.hibernate.dialect.H2Dialect";
	/**
	 * Free-form extra settings; the getter returns this map itself, while setAdditionalProperties
	 * replaces it whole instead of merging.
	 */
	private Map<String, String> additionalProperties = new HashMap<String, String>();

	public String getDdlAuto() {
		return ddlAuto;
	}

	public String getDialect() {
		return dialect;
	}

	public Map<String, String> getAdditionalProperties() {
		return additionalProperties;
	}

	public void setDdlAuto(String ddlAuto) {
		this.ddlAuto = ddlAuto;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	public void setAdditionalProperties(Map<String, String> additionalProperties) {
		this.additionalProperties = additionalProperties;
	}

}
