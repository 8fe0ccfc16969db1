/*
 * Each test runs in the shared context with emptied tables and logs through the real loggers,
 * calling get() on every future so rows and counters exist before the DAOs or services read them.
 * Besides the stored counts it checks how the library is wired: datasource, entity manager,
 * transaction manager and tables, and that closing a context stops the loggers.
 */
package org.obnelor.app;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThat;
import static org.junit.Assert.fail;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.obnelor.core.log.ApiUsageLogger;
import org.obnelor.core.log.ServiceUsageLogger;
import org.obnelor.core.usage.ApiUsage;
import org.obnelor.core.usage.ApiUsageCounters;
import org.obnelor.core.usage.ServiceUsage;
import org.obnelor.core.usage.ServiceUsageCounters;
import org.obnelor.core.usage.filters.ApiUsageFilters;
import org.obnelor.core.usage.filters.ServiceUsageFilters;
import org.obnelor.core.usage.report.UsageReport;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.rule.OutputCapture;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.data.domain.PageRequest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;

/**
 * One test a job of the library, as a Spring Boot application loads it.
 */
public class UsageJobsTest extends UsageTestBase {

	/**
	 * Captures the console during each test, so the logged error line can be searched.
	 */
	@Rule
	public OutputCapture output = new OutputCapture();

	/**
	 * Injected by type; where several beans share a type, Spring picks by field name, so these
	 * names matter.
	 */
	@Autowired
	DataSource olDataSource;
	@Autowired
	EntityManagerFactory olEntityManagerFactory;
	@Autowired
	PlatformTransactionManager olTransactionManager;

	@Test
	public void startBuildsTheDatasourceAndTheUsageTables() {
		// The cast fails if the built pool is not Tomcat's; the query must come from the test
		// settings.
		assertEquals("SELECT 1", ((org.apache.tomcat.jdbc.pool.DataSource) olDataSource).getValidationQuery());
		// The JPA transaction manager must run on the same datasource as the usage tables.
		assertEquals(olDataSource, ((JpaTransactionManager) olTransactionManager).getDataSource());
		assertNotNull(olEntityManagerFactory.getMetamodel().entity(ApiUsageCounters.class));
		// Entity manager properties hold the batch size as text, hence "7" rather than 7.
		assertEquals("7", olEntityManagerFactory.getProperties().get("hibernate.jdbc.batch_size"));
		// LOWER lets the check ignore the case the database reports names in; containsInAnyOrder
		// also fails if PUBLIC holds any table beyond these four.
		List<String> tables = new JdbcTemplate(olDataSource).queryForList(
				"SELECT LOWER(TABLE_NAME) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'", String.class);
		assertThat(tables, containsInAnyOrder("api_usage", "api_usage_counters", "service_usage", "service_usage_counters"));
	}

	@Test
	public void logAnApiUsage() throws Exception {
		// "shop.Order" must be stored as "Order", and the action as FindOrder's simple name; one
		// "host" call gives host 1, total 1 and duration 120.
		ApiUsageCounters counters = apiUsageLogger.log("key", FindOrder.class, new Order(), "shop.Order",
				Arrays.asList("o1"), 120L, "host").get();
		assertEquals("Order", counters.getName());
		assertEquals(1, counters.getHostCount());
		assertEquals(1, counters.getTotalCount());
		assertEquals(120, counters.getDuration(), 0);
		// The tables are emptied before each test, so the first row is this call's.
		ApiUsage row = apiUsageDao.findAll().iterator().next();
		assertEquals("FindOrder", row.getAction());
		assertEquals("INFO", row.getLevel());
	}

	@Test
	public void logAnApiError() throws Exception {
		// No entity name is passed here, yet the counters are expected under "Order", the entity
		// object's class.
		ApiUsageCounters counters = apiUsageLogger.error(new RuntimeException(), "key", FindOrder.class, new Order()).get();
		assertEquals("Order", counters.getName());
		assertEquals(1, counters.getErrorCount());
		assertEquals(1, counters.getTotalCount());
		ApiUsage row = apiUsageDao.findAll().iterator().next();
		// Error rows are expected to carry source "error" and level ERROR.
		assertEquals("error", row.getSource());
		assertEquals("ERROR", row.getLevel());
	}

	@Test
	public void logAServiceUsage() throws Exception {
		// A "cache" source counts as cache and not host.
		ServiceUsageCounters counters = serviceUsageLogger.log("billing", 40, "s1", "in", "out", "cache").get();
		assertEquals(1, counters.getCacheCount());
		assertEquals(1, counters.getTotalCount());
		ServiceUsage row = serviceUsageDao.findAll().iterator().next();
		assertEquals("billing", row.getName());
		assertEquals("s1", row.getSessionId());
	}

	@Test
	public void logAServiceError() throws Exception {
		ServiceUsageCounters counters = serviceUsageLogger.error(new RuntimeException("no funds"), "billing", "s1").get();
		assertEquals(1, counters.getErrorCount());
		assertEquals(1, counters.getTotalCount());
		assertEquals("error", serviceUsageDao.findAll().iterator().next().getSource());
		// The error is expected on the console with duration 0 and the exception's message as
		// result.
		assertThat(output.toString(), containsString("service: billing; duration: 0; sessionId: s1; source: error; result: no funds"));
	}

	@Test
	public void closingTheApplicationStopsTheLoggers() {
		// A separate non-web context, so closing it leaves the shared test context's loggers
		// running.
		ConfigurableApplicationContext context = new SpringApplicationBuilder(TestApplication.class).web(false).run();
		ApiUsageLogger api = context.getBean(ApiUsageLogger.class);
		ServiceUsageLogger service = context.getBean(ServiceUsageLogger.class);
		// After close the loggers must refuse work at submission: the RejectedExecutionException
		// comes from the call itself, not from a future.
		context.close();
		try {
			api.log("key", FindOrder.class, null, "Order", null, 10L, "host");
			fail("API logger still takes work");
		} catch (RejectedExecutionException expected) {
		}
		try {
			service.error(new RuntimeException(), "billing", "s1");
			fail("service logger still takes work");
		} catch (RejectedExecutionException expected) {
		}
	}

	@Test
	public void browseApiUsageRows() throws Exception {
		// A null action class must still produce a row.
		apiUsageLogger.log("key", FindOrder.class, null, "Order", null, 10L, "host").get();
		apiUsageLogger.error(new RuntimeException(), "key", null, new Order()).get();
		// Default filters have no dates, so the window is today and holds both rows.
		assertEquals(2, apiUsageService.getApiUsageByPage(new ApiUsageFilters()).getTotalElements());
	}

	@Test
	public void browseServiceUsageRows() throws Exception {
		serviceUsageLogger.log("billing", 40, "s1", null, null, "host").get();
		serviceUsageLogger.error(new RuntimeException(), "billing", "s1").get();
		// The service browse shares the API browse's method name.
		assertEquals(2, serviceUsageService.getApiUsageByPage(new ServiceUsageFilters()).getTotalElements());
	}

	@Test
	public void names() throws Exception {
		// Names are stored trimmed, so "shop.Order" and "Customer" give two distinct names.
		apiUsageLogger.log("key", FindOrder.class, null, "shop.Order", null, 10L, "host").get();
		apiUsageLogger.log("key", FindOrder.class, null, "Customer", null, 10L, "host").get();
		serviceUsageLogger.log("billing", 40, "s1", null, null, "host").get();
		assertThat(apiUsageService.getEntitiesNames(), containsInAnyOrder("Order", "Customer"));
		assertEquals(Arrays.asList("billing"), serviceUsageService.getServicesNames());
	}

	@Test
	public void reportsByDayAndName() throws Exception {
		// Both calls land in one Order row for today: total 2, cache 1, duration 30 + 10 = 40.
		apiUsageLogger.log("key", FindOrder.class, null, "Order", null, 30L, "host").get();
		apiUsageLogger.log("key", FindOrder.class, null, "Order", null, 10L, "cache").get();
		serviceUsageLogger.log("billing", 40, "s1", null, null, "host").get();

		UsageReport entity = apiUsageService.getEntityReport(0).getContent().get(0);
		assertEquals("Order", entity.getName());
		assertEquals(2L, (long) entity.getTotalCount());
		assertEquals(1L, (long) entity.getCacheCount());
		// The report averages over counter rows, not calls; the single row's 40 stays 40, not 20.
		assertEquals(40, entity.getDuration(), 0);
		assertEquals(2L, (long) apiUsageService.getFullReport().getContent().get(0).getTotalCount());
		// Expects the one counters row for today, reading its total directly.
		assertEquals(2, apiUsageService.findByDateAndName(TODAY, "Order").getTotalCount());

		UsageReport service = serviceUsageService.getServiceReport(0).getContent().get(0);
		assertEquals("billing", service.getName());
		assertEquals(1L, (long) service.getHostCount());
		assertEquals(1L, (long) serviceUsageService.getFullServiceReport().getContent().get(0).getTotalCount());
		assertEquals(1, serviceUsageService.findByDateAndName(TODAY, "billing").getTotalCount());
	}

	@Test
	public void counterQueries() throws Exception {
		apiUsageLogger.log("key", FindOrder.class, null, "Order", null, 30L, "host").get();
		apiUsageLogger.log("key", FindOrder.class, null, "Customer", null, 10L, "host").get();
		apiUsageLogger.log("key", FindOrder.class, null, "Customer", null, 10L, "host").get();
		serviceUsageLogger.log("billing", 40, "s1", null, null, "host").get();

		// Three API calls give 3, one service call gives 1.
		assertEquals(3, (int) apiUsageCountersDao.getTotalCountForAll());
		assertEquals(1, (int) serviceUsageCountersDao.getTotalCountForAll());
		// Rows come back as maps keyed by column position; "5" is expected to hold the day's total
		// over all names, 1 + 2 = 3.
		Map<?, ?> day = (Map<?, ?>) apiUsageCountersDao.getBasicReportByDate(TODAY, TODAY).get(0);
		assertEquals(3L, day.get("5"));
		assertEquals(1, serviceUsageCountersDao.getBasicReportByDate(TODAY, TODAY).size());
		// Customer, with 2 calls, is expected before Order, with 1.
		Map<?, ?> first = (Map<?, ?>) apiUsageCountersDao.getUsageReportByDateAndName(new PageRequest(0, 5), TODAY, TODAY)
				.getContent().get(0);
		assertEquals("Customer", first.get("0"));
		// Only billing was logged, so one service row.
		assertEquals(1, serviceUsageCountersDao.getUsageReportByDateAndName(new PageRequest(0, 5), TODAY, TODAY)
				.getTotalElements());

		// Over three days, one count a day for Order and billing outweighs two today for Customer and shipping.
		serviceUsageLogger.log("shipping", 40, "s1", null, null, "host").get();
		serviceUsageLogger.log("shipping", 40, "s1", null, null, "host").get();
		// Seeds Order and billing with 1 for yesterday and the day before; over the three days
		// Order has 3 against Customer's 2, and billing 3 against shipping's 2.
		saveDailyCounters(1, 2, 1);
		// Starts two days back so the seeded rows fall inside the window; TODAY is the other end.
		Date start = Date.valueOf(LocalDate.now().minusDays(2));
		first = (Map<?, ?>) apiUsageCountersDao.getUsageReportByDateAndName(new PageRequest(0, 5), start, TODAY)
				.getContent().get(0);
		assertEquals("Order", first.get("0"));
		first = (Map<?, ?>) serviceUsageCountersDao.getUsageReportByDateAndName(new PageRequest(0, 5), start, TODAY)
				.getContent().get(0);
		assertEquals("billing", first.get("0"));
	}
}
