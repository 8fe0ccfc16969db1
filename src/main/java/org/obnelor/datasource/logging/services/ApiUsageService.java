/*
 * Stores API usage records, keeps one counter row per entity name per day, and reads both back as
 * filtered pages and reports through the two DAOs. JdbcApiLoggerImpl calls save and then
 * insertOrUpdateCounters from its executor tasks, so each logged call writes one ApiUsage row and
 * updates today's counters for that entity name. The page size for filtered queries and for the
 * entity report comes from OLUsageProperties.
 */
package org.obnelor.datasource.logging.services;

import java.sql.Date;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.obnelor.core.usage.ApiUsage;
import org.obnelor.core.usage.ApiUsageCounters;
import org.obnelor.core.usage.filters.ApiUsageFilters;
import org.obnelor.core.usage.report.UsageReport;
import org.obnelor.datasource.logging.properties.OLUsageProperties;
import org.obnelor.datasource.logging.repositories.ApiUsageCountersDao;
import org.obnelor.datasource.logging.repositories.ApiUsageDao;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public class ApiUsageService {

	private final ApiUsageDao apiUsageDao;
	private final ApiUsageCountersDao apiUsageCountersDao;
	private final OLUsageProperties olUsageProperties;

	public ApiUsageService(ApiUsageDao apiUsageDao, ApiUsageCountersDao apiUsageCountersDao,
			OLUsageProperties olUsageProperties) {
		this.apiUsageDao = apiUsageDao;
		this.apiUsageCountersDao = apiUsageCountersDao;
		this.olUsageProperties = olUsageProperties;
	}

	/**
	 * Returns the id of the instance the DAO hands back from save, so an id assigned during saving
	 * is included.
	 */
	public String save(ApiUsage apiUsage) {
		apiUsage = apiUsageDao.save(apiUsage);
		return apiUsage.getId();
	}

	/**
	 * Synchronized so that, on this instance, the lookup and the save of a day's row cannot
	 * interleave between threads; otherwise two threads could create two rows for one name and
	 * day, or lose an update. Rows are keyed on today's local date and the name. A new row takes
	 * the given values as they are, with a total of 1. An existing row passes each value to its
	 * update or increment method and passes 1 to incrementTotalBy. For example, the logger's error
	 * path passes 0, 0, 0, 1.
	 */
	public synchronized ApiUsageCounters insertOrUpdateCounters(String entity, double duration, int host, int cache, int error) {
		ApiUsageCounters apiUsageCounters = apiUsageCountersDao.findByDateAndName(Date.valueOf(LocalDate.now()), entity);
		if (apiUsageCounters == null) {
			apiUsageCounters = new ApiUsageCounters();
			apiUsageCounters.setDate(Date.valueOf(LocalDate.now()));
			apiUsageCounters.setName(entity);
			apiUsageCounters.setDuration(duration);
			apiUsageCounters.setHostCount(host);
			apiUsageCounters.setCacheCount(cache);
			apiUsageCounters.setErrorCount(error);
			apiUsageCounters.setTotalCount(1);
		} else {
			apiUsageCounters.updateDuration(duration);
			apiUsageCounters.incrementHostBy(host);
			apiUsageCounters.incrementCacheBy(cache);
			apiUsageCounters.incrementErrorBy(error);
			apiUsageCounters.incrementTotalBy(1);
		}
		return apiUsageCountersDao.save(apiUsageCounters);
	}

	public ApiUsageCounters findByDateAndName(Date date, String entityName) {
		return apiUsageCountersDao.findByDateAndName(date, entityName);
	}

	public Page<ApiUsage> getApiUsageByPage(ApiUsageFilters filters) {

		// Local midnight today in the JVM default zone. Each missing bound defaults on its own:
		// with neither date set the query runs from today's midnight to tomorrow's, and with only
		// a from date the upper bound is still tomorrow's midnight.
		java.util.Date startOfToday = java.util.Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());

		java.util.Date from = filters.getFromDate() == null ? startOfToday : filters.getFromDate();
		java.util.Date to = filters.getToDate() == null ? DateUtils.addDays(startOfToday, 1) : filters.getToDate();

		return apiUsageDao.findAllByFilters(new PageRequest(filters.getPage(), olUsageProperties.getPageSize()), from, to,
				filters.getLevel(), filters.getName(), filters.getAction(), filters.getSource(), filters.getKeys(),
				filters.getResult());
	}

	public List<String> getEntitiesNames() {
		return apiUsageDao.getEntitiesNames();
	}

	public Page<UsageReport> getFullReport() {
		// Always requests the first page with at most seven rows, without using the configured
		// page size.
		return apiUsageCountersDao.getFullReport(new PageRequest(0, 7));
	}

	/**
	 * page is the zero-based page index passed to PageRequest.
	 */
	public Page<UsageReport> getEntityReport(int page) {
		return apiUsageCountersDao.getEntityReport(new PageRequest(page, olUsageProperties.getPageSize()));
	}

}
