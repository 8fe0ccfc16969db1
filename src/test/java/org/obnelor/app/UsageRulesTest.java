/*
 * Each test feeds the loggers inputs that differ in one respect, such as source spelling, level,
 * date or page, and reads counters, rows or pages back to pin the expected result. One test
 * switches the shared level settings to TRACE, which the base class restores after every test. The
 * last checks which transaction manager annotated transactions use.
 */
package org.obnelor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.Test;
import org.obnelor.core.log.ApiLogger;
import org.obnelor.core.usage.ApiUsage;
import org.obnelor.core.usage.ApiUsageCounters;
import org.obnelor.core.usage.ServiceUsage;
import org.obnelor.core.usage.ServiceUsageCounters;
import org.obnelor.core.usage.filters.ApiUsageFilters;
import org.obnelor.core.usage.filters.ServiceUsageFilters;
import org.obnelor.datasource.config.OLTransactionManagementConfiguration;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * The rules that the logging, browsing and report jobs rest on.
 */
public class UsageRulesTest extends UsageTestBase {

	/**
	 * Injected so its transaction manager method can be called directly.
	 */
	@Autowired
	OLTransactionManagementConfiguration transactionManagementConfiguration;
	@Autowired
	PlatformTransactionManager olTransactionManager;

	@Test
	public void apiCountersCountExactSourcesAddDurationsAndJoinNames() throws Exception {
		// A zero-total Order row for yesterday, so today's calls must make a second row instead of
		// adding to it.
		saveDailyCounters(1, 1, 0);

		// Only the exact "host" and "cache" count; "Host", "cached" and null count toward the
		// total alone.
		for (String source : Arrays.asList("host", "cache", "Host", "cached", null)) {
			apiUsageLogger.log("key", FindOrder.class, null, "shop.Order", null, 10L, source).get();
		}
		// The error joins the same row as the "shop.Order" calls: total 5 + 1 = 6, duration 5 × 10
		// = 50, so the error adds no duration.
		ApiUsageCounters counters = apiUsageLogger.error(new RuntimeException(), "key", null, new Order()).get();

		assertEquals(2, apiUsageCountersDao.count());
		assertEquals(1, counters.getHostCount());
		assertEquals(1, counters.getCacheCount());
		assertEquals(1, counters.getErrorCount());
		assertEquals(6, counters.getTotalCount());
		assertEquals(50, counters.getDuration(), 0);
		// Yesterday's row keeps its 0.
		assertEquals(0, apiUsageService.findByDateAndName(Date.valueOf(LocalDate.now().minusDays(1)), "Order").getTotalCount());
	}

	@Test
	public void serviceCountersCountExactSourcesAndAddDurations() throws Exception {
		// "CACHE" is not counted as cache; 3 × 20 = 60, and error adds nothing.
		for (String source : Arrays.asList("host", "cache", "CACHE")) {
			serviceUsageLogger.log("billing", 20, "s1", null, null, source).get();
		}
		ServiceUsageCounters counters = serviceUsageLogger.error(new RuntimeException(), "billing", "s1").get();

		assertEquals(1, serviceUsageCountersDao.count());
		assertEquals(1, counters.getHostCount());
		assertEquals(1, counters.getCacheCount());
		assertEquals(1, counters.getErrorCount());
		assertEquals(4, counters.getTotalCount());
		assertEquals(60, counters.getDuration(), 0);
	}

	@Test
	public void traceKeepsDetailColumnsThatInfoLeavesEmpty() throws Exception {
		// At the default INFO level, keys and result are expected to stay empty text.
		apiUsageLogger.log("key", FindOrder.class, new Order(), "Info", Arrays.asList("o1", 2), 10L, "host").get();
		serviceUsageLogger.log("info", 10, "s1", "in", new Order(), "host").get();
		// The shared properties bean is changed in place, and the next calls must already use
		// TRACE.
		olUsageProperties.setApiUsageLevel(ApiLogger.Level.TRACE);
		olUsageProperties.setServiceUsageLevel(ApiLogger.Level.TRACE);
		// At TRACE, keys are joined as "o1,2" and the result is Order as JSON, {"id":"o1"}.
		apiUsageLogger.log("key", FindOrder.class, new Order(), "Trace", Arrays.asList("o1", 2), 10L, "host").get();
		// Null keys still give empty text at TRACE.
		apiUsageLogger.log("key", FindOrder.class, null, "NoKeys", null, 10L, "host").get();
		serviceUsageLogger.log("trace", 10, "s1", "in", new Order(), "host").get();

		ApiUsageFilters apiFilters = new ApiUsageFilters();
		// Name filters are substrings, and "Info" matches no other logged name.
		apiFilters.setName("Info");
		ApiUsage info = apiUsageService.getApiUsageByPage(apiFilters).getContent().get(0);
		assertEquals("", info.getKeys());
		assertEquals("", info.getResult());
		apiFilters.setName("Trace");
		ApiUsage trace = apiUsageService.getApiUsageByPage(apiFilters).getContent().get(0);
		assertEquals("TRACE", trace.getLevel());
		assertEquals("o1,2", trace.getKeys());
		assertEquals("{\"id\":\"o1\"}", trace.getResult());
		apiFilters.setName("NoKeys");
		assertEquals("", apiUsageService.getApiUsageByPage(apiFilters).getContent().get(0).getKeys());

		ServiceUsageFilters serviceFilters = new ServiceUsageFilters();
		serviceFilters.setName("info");
		assertEquals("", serviceUsageService.getApiUsageByPage(serviceFilters).getContent().get(0).getInputFields());
		serviceFilters.setName("trace");
		ServiceUsage traced = serviceUsageService.getApiUsageByPage(serviceFilters).getContent().get(0);
		// Jackson writes a String as a quoted JSON string, hence "\"in\"".
		assertEquals("\"in\"", traced.getInputFields());
		assertEquals("{\"id\":\"o1\"}", traced.getResult());
	}

	@Test
	public void browseWindowIsTodayUnlessABoundIsGivenAndFiltersDropRows() throws Exception {
		apiUsageLogger.log("key", FindOrder.class, null, "Order", null, 10L, "host").get();
		apiUsageLogger.log("key", FindOrder.class, null, "Customer", null, 10L, "cache").get();
		// Either row may come first; the assertions hold whichever one is moved back a day.
		ApiUsage old = apiUsageDao.findAll().iterator().next();
		java.util.Date yesterday = DateUtils.addDays(new java.util.Date(), -1);
		// Saving an existing row is an update, which the created-date auditing leaves alone, so
		// the backdated value stays.
		old.setDate(yesterday);
		apiUsageDao.save(old);
		serviceUsageLogger.log("billing", 10, "s1", null, null, "host").get();
		serviceUsageLogger.log("billing", 10, "s2", null, null, "host").get();

		ApiUsageFilters apiFilters = new ApiUsageFilters();
		// No dates means today only, so the backdated row drops out.
		assertEquals(1, apiUsageService.getApiUsageByPage(apiFilters).getTotalElements());
		// Only a start is given; it sits an hour before the backdated row so that row is included.
		apiFilters.setFromDate(DateUtils.addHours(yesterday, -1));
		assertEquals(2, apiUsageService.getApiUsageByPage(apiFilters).getTotalElements());
		// "cach" matches "cache" but not "host".
		apiFilters.setSource("cach");
		assertEquals("Customer", apiUsageService.getApiUsageByPage(apiFilters).getContent().get(0).getName());
		assertEquals(1, apiUsageService.getApiUsageByPage(apiFilters).getTotalElements());

		ServiceUsageFilters serviceFilters = new ServiceUsageFilters();
		// "2" matches "s2" but not "s1".
		serviceFilters.setSessionId("2");
		assertEquals("s2", serviceUsageService.getApiUsageByPage(serviceFilters).getContent().get(0).getSessionId());
		assertEquals(1, serviceUsageService.getApiUsageByPage(serviceFilters).getTotalElements());
	}

	@Test
	public void pageSizeComesFromSettingsAndFullReportsHoldSevenDays() throws Exception {
		// Saves days 0 to 7, eight days with total 0, for Order and billing.
		saveDailyCounters(0, 7, 0);
		for (String name : Arrays.asList("Order", "Customer", "Invoice")) {
			apiUsageLogger.log("key", FindOrder.class, null, name, null, 10L, "host").get();
			serviceUsageLogger.log(name, 10, "s1", null, null, "host").get();
		}

		// Eight days are stored, yet a full report is expected to return seven rows.
		assertEquals(7, apiUsageService.getFullReport().getContent().size());
		assertEquals(7, serviceUsageService.getFullServiceReport().getContent().size());
		// Today has three names, so the page holds two; the page size comes from the test
		// settings.
		assertEquals(2, apiUsageService.getEntityReport(0).getContent().size());
		assertEquals(2, serviceUsageService.getServiceReport(0).getContent().size());
		ApiUsageFilters apiFilters = new ApiUsageFilters();
		apiFilters.setPage(1);
		// Pages start at 0: three rows at two a page leave one on page 1.
		assertEquals(1, apiUsageService.getApiUsageByPage(apiFilters).getContent().size());
		ServiceUsageFilters serviceFilters = new ServiceUsageFilters();
		serviceFilters.setPage(1);
		assertEquals(1, serviceUsageService.getApiUsageByPage(serviceFilters).getContent().size());
	}

	@Test
	public void annotationDrivenTransactionsUseTheJpaTransactionManager() {
		// Annotated transactions must use the same JPA transaction manager bean.
		assertSame(olTransactionManager, transactionManagementConfiguration.annotationDrivenTransactionManager());
	}
}
