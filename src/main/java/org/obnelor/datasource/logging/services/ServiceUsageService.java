/*
 * Stores service usage records, keeps one counter row per service name per day, and serves
 * filtered pages, service names and reports from the two DAOs. JdbcServiceLoggerImpl calls save
 * and then insertOrUpdateCounters inside its executor tasks. A successful call passes a host or
 * cache flag, and an error passes an error count of 1 with a duration of 0. The page size for
 * filtered queries and for the service report comes from OLUsageProperties.
 */
package org.obnelor.datasource.logging.services;

import java.sql.Date;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;
import org.obnelor.core.usage.ServiceUsage;
import org.obnelor.core.usage.ServiceUsageCounters;
import org.obnelor.core.usage.filters.ServiceUsageFilters;
import org.obnelor.core.usage.report.UsageReport;
import org.obnelor.datasource.logging.properties.OLUsageProperties;
import org.obnelor.datasource.logging.repositories.ServiceUsageCountersDao;
import org.obnelor.datasource.logging.repositories.ServiceUsageDao;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;

public class ServiceUsageService {

	private final ServiceUsageDao serviceUsageDao;
	private final ServiceUsageCountersDao serviceUsageCountersDao;
	private final OLUsageProperties olUsageProperties;

	public ServiceUsageService(ServiceUsageDao serviceUsageDao,
			ServiceUsageCountersDao serviceUsageCountersDao,
			OLUsageProperties olUsageProperties) {
		this.serviceUsageDao = serviceUsageDao;
		this.serviceUsageCountersDao = serviceUsageCountersDao;
		this.olUsageProperties = olUsageProperties;
	}

	/**
	 * Returns the id of the instance that save returns, so an id assigned while saving is
	 * included.
	 */
	public String save(ServiceUsage serviceUsage) {
		serviceUsage = serviceUsageDao.save(serviceUsage);
		return serviceUsage.getId();
	}

	/**
	 * Synchronized so that, on this instance, the find-then-save for today's row cannot interleave
	 * between threads and produce duplicate rows or lost updates. If no row exists for today's
	 * local date and this service, one is created from the arguments with a total of 1. Otherwise
	 * each argument goes to its update or increment method and 1 goes to incrementTotalBy. For
	 * example, an error call passes 0, 0, 0, 1.
	 */
	public synchronized ServiceUsageCounters insertOrUpdateCounters(String service,
			double duration,
			int host,
			int cache,
			int error) {
		ServiceUsageCounters serviceUsageCounters = serviceUsageCountersDao.findByDateAndName(Date.valueOf(LocalDate.now()),
				service);
		if (serviceUsageCounters == null) {
			serviceUsageCounters = new ServiceUsageCounters();
			serviceUsageCounters.setDate(Date.valueOf(LocalDate.now()));
			serviceUsageCounters.setName(service);
			serviceUsageCounters.setDuration(duration);
			serviceUsageCounters.setHostCount(host);
			serviceUsageCounters.setCacheCount(cache);
			serviceUsageCounters.setErrorCount(error);
			serviceUsageCounters.setTotalCount(1);
		} else {
			serviceUsageCounters.updateDuration(duration);
			serviceUsageCounters.incrementHostBy(host);
			serviceUsageCounters.incrementCacheBy(cache);
			serviceUsageCounters.incrementErrorBy(error);
			serviceUsageCounters.incrementTotalBy(1);
		}
		return serviceUsageCountersDao.save(serviceUsageCounters);
	}

	public ServiceUsageCounters findByDateAndName(Date date, String serviceName) {
		return serviceUsageCountersDao.findByDateAndName(date, serviceName);
	}

	public Page<ServiceUsage> getApiUsageByPage(ServiceUsageFilters filters) {

		// Each null filter bound defaults on its own. With neither date set, the range runs from
		// today's midnight in the JVM default zone to tomorrow's midnight.
		java.util.Date startOfToday = java.util.Date.from(LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant());

		java.util.Date from = filters.getFromDate() == null ? startOfToday : filters.getFromDate();
		java.util.Date to = filters.getToDate() == null ? DateUtils.addDays(startOfToday, 1) : filters.getToDate();

		// The arguments follow findAllByFilters' parameter order (source, result, sessionId,
		// inputFields), which differs from the API variant, so reordering them here would silently
		// swap filters.
		return serviceUsageDao.findAllByFilters(new PageRequest(filters.getPage(),
				olUsageProperties.getPageSize()),
				from,
				to,
				filters.getLevel(),
				filters.getName(),
				filters.getSource(),
				filters.getResult(),
				filters.getSessionId(),
				filters.getInputFields());
	}

	public List<String> getServicesNames() {
		return serviceUsageDao.getServicesNames();
	}

	public Page<UsageReport> getFullServiceReport() {
		// Always requests the first page with at most seven rows, without using the configured
		// page size.
		return serviceUsageCountersDao.getFullServiceReport(new PageRequest(0, 7));
	}

	public Page<UsageReport> getServiceReport(int page) {
		// page is the zero-based index given to PageRequest.
		return serviceUsageCountersDao.getServiceReport(new PageRequest(page, olUsageProperties.getPageSize()));
	}
}
