/*
 * Holds usage-logging settings bound under the ol.usage prefix, with defaults of INFO for both
 * logging levels and 20 for the page size when no value is configured.
 */
package org.obnelor.datasource.logging.properties;

import org.obnelor.core.log.ApiLogger;
import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "ol.usage")
public class OLUsageProperties {

	private ApiLogger.Level apiUsageLevel = ApiLogger.Level.INFO;

	private ApiLogger.Level serviceUsageLevel = ApiLogger.Level.INFO;

	/**
	 * setPageSize accepts null, so readers of getPageSize cannot assume the default of 20
	 * survives.
	 */
	private Integer pageSize = 20;

	public ApiLogger.Level getApiUsageLevel() {
		return apiUsageLevel;
	}

	public ApiLogger.Level getServiceUsageLevel() {
		return serviceUsageLevel;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public void setApiUsageLevel(final ApiLogger.Level apiUsageLevel) {
		this.apiUsageLevel = apiUsageLevel;
	}

	public void setServiceUsageLevel(final ApiLogger.Level serviceUsageLevel) {
		this.serviceUsageLevel = serviceUsageLevel;
	}

	public void setPageSize(final Integer pageSize) {
		this.pageSize = pageSize;
	}
}
