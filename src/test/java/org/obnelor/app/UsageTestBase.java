/*
 * Shared base for the usage tests: injects the loggers, services, DAOs and usage settings, clears
 * all four tables before each test and restores the INFO levels after it. It also provides a
 * helper that seeds counters rows for past days, and the entity and action fixture types the tests
 * log.
 */
package org.obnelor.app;

import java.sql.Date;
import java.time.LocalDate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.obnelor.core.SessionAction;
import org.obnelor.core.log.ApiLogger;
import org.obnelor.core.log.ApiUsageLogger;
import org.obnelor.core.log.ServiceUsageLogger;
import org.obnelor.core.usage.ApiUsageCounters;
import org.obnelor.core.usage.ServiceUsageCounters;
import org.obnelor.datasource.logging.properties.OLUsageProperties;
import org.obnelor.datasource.logging.repositories.ApiUsageCountersDao;
import org.obnelor.datasource.logging.repositories.ApiUsageDao;
import org.obnelor.datasource.logging.repositories.ServiceUsageCountersDao;
import org.obnelor.datasource.logging.repositories.ServiceUsageDao;
import org.obnelor.datasource.logging.services.ApiUsageService;
import org.obnelor.datasource.logging.services.ServiceUsageService;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * Starts the test application once for all tests and empties the usage tables before each.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = TestApplication.class)
public abstract class UsageTestBase {

	/**
	 * Set once when the class loads, as a java.sql.Date to match the counters' day column.
	 */
	static final Date TODAY = Date.valueOf(LocalDate.now());

	@Autowired
	ApiUsageLogger apiUsageLogger;
	@Autowired
	ServiceUsageLogger serviceUsageLogger;
	@Autowired
	ApiUsageService apiUsageService;
	@Autowired
	ServiceUsageService serviceUsageService;
	@Autowired
	ApiUsageDao apiUsageDao;
	@Autowired
	ApiUsageCountersDao apiUsageCountersDao;
	@Autowired
	ServiceUsageDao serviceUsageDao;
	@Autowired
	ServiceUsageCountersDao serviceUsageCountersDao;
	@Autowired
	OLUsageProperties olUsageProperties;

	@Before
	public void emptyTables() {
		// Needed so count() and findAll().iterator().next() see only the current test's rows.
		apiUsageDao.deleteAll();
		apiUsageCountersDao.deleteAll();
		serviceUsageDao.deleteAll();
		serviceUsageCountersDao.deleteAll();
	}

	/**
	 * The properties bean lives in the cached context, so a test that sets TRACE would otherwise
	 * change every later test.
	 */
	@After
	public void resetLevels() {
		olUsageProperties.setApiUsageLevel(ApiLogger.Level.INFO);
		olUsageProperties.setServiceUsageLevel(ApiLogger.Level.INFO);
	}

	/**
	 * Saves an Order and a billing counters row with the given total for each day from
	 * fromDaysAgo to toDaysAgo.
	 */
	void saveDailyCounters(int fromDaysAgo, int toDaysAgo, int totalCount) {
		// Both bounds are inclusive: (1, 2, 1) saves two days, (0, 7, 0) eight, and a start past
		// the end saves nothing.
		for (int daysAgo = fromDaysAgo; daysAgo <= toDaysAgo; daysAgo++) {
			ApiUsageCounters apiCounters = new ApiUsageCounters();
			apiCounters.setDate(Date.valueOf(LocalDate.now().minusDays(daysAgo)));
			apiCounters.setName("Order");
			// Only date, name and total are set; the other counts and the duration stay 0.
			apiCounters.setTotalCount(totalCount);
			apiUsageCountersDao.save(apiCounters);
			ServiceUsageCounters serviceCounters = new ServiceUsageCounters();
			// Both rows share the same date value.
			serviceCounters.setDate(apiCounters.getDate());
			serviceCounters.setName("billing");
			serviceCounters.setTotalCount(totalCount);
			serviceUsageCountersDao.save(serviceCounters);
		}
	}

	/**
	 * The public field is what Jackson writes, giving {"id":"o1"}.
	 */
	public static class Order {
		public String id = "o1";
	}

	/**
	 * Its simple name, FindOrder, is what the tests expect in the action column.
	 */
	public static class FindOrder implements SessionAction<Order> {
	}
}
