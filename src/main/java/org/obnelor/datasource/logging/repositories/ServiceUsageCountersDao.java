/*
 * Provides the same operations as the API counters repository, but for service usage counter rows.
 * It offers a single-row lookup by date and name, a grand total, and aggregated reports grouped by
 * date, by name, or by both, all on olTransactionManager.
 */
package org.obnelor.datasource.logging.repositories;

import java.sql.Date;
import java.util.List;

import org.obnelor.core.usage.ServiceUsageCounters;
import org.obnelor.core.usage.report.UsageReport;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional("olTransactionManager")
public interface ServiceUsageCountersDao extends CrudRepository<ServiceUsageCounters, String> {

	ServiceUsageCounters findByDateAndName(Date date, String name);

	/**
	 * Returns null, not zero, when the table holds no rows, because SUM over nothing is null.
	 */
	@Query("SELECT SUM(uc.totalCount) from service_usage_counters uc")
	Integer getTotalCountForAll();

	/**
	 * Produces one map per date in ascending order, with the average duration as SUM/COUNT. Both
	 * SUM and COUNT skip null durations, so a date with durations 50, null and 150 averages 200 /
	 * 2 = 100.
	 */
	@Query("SELECT NEW MAP(uc.date,(SUM(uc.duration) / COUNT(uc.duration)), SUM(uc.hostCount), SUM(uc.cacheCount), " +
			"SUM(uc.errorCount), SUM(uc.totalCount)) " +
			"FROM service_usage_counters uc WHERE uc.date BETWEEN :start AND :end " +
			"GROUP BY uc.date " +
			"ORDER BY uc.date ASC")
	List<Object> getBasicReportByDate(@Param("start") Date startDate,
			@Param("end") Date endDate);

	/**
	 * Totals are per name over the inclusive range, with the most used names first, so paging
	 * walks from the heaviest users to the lightest.
	 */
	@Query("SELECT NEW MAP(uc.name, (SUM(uc.duration) / COUNT(uc.duration)), " +
			"SUM(uc.hostCount), SUM(uc.cacheCount), " +
			"SUM(uc.errorCount) , SUM(uc.totalCount)) " +
			"FROM service_usage_counters uc WHERE uc.date BETWEEN :start AND :end " +
			"GROUP BY uc.name " +
			"ORDER BY SUM(uc.totalCount) DESC")
	Page<Object> getUsageReportByDateAndName(Pageable pageable, @Param("start") Date startDate, @Param("end") Date endDate);

	/**
	 * Produces one row per name and date, newest date first; the order among names on the same
	 * date is left to the database.
	 */
	@Query("SELECT NEW org.obnelor.core.usage.report.UsageReport(uc.name, uc.date, " +
			"SUM(uc.totalCount), SUM(uc.hostCount), " +
			"SUM(uc.cacheCount), SUM(uc.errorCount), " +
			"(SUM(uc.duration) / COUNT(uc.duration))) " +
			"FROM service_usage_counters uc " +
			"GROUP BY uc.name, uc.date " +
			"ORDER BY uc.date DESC")
	Page<UsageReport> getServiceReport(Pageable pageable);

	/**
	 * Uses the same sums as getServiceReport but grouped only by date, with an empty-string name
	 * marking rows that cover every service.
	 */
	@Query("SELECT NEW org.obnelor.core.usage.report.UsageReport('', uc.date, " +
			"SUM(uc.totalCount), SUM(uc.hostCount), " +
			"SUM(uc.cacheCount), SUM(uc.errorCount), " +
			"(SUM(uc.duration) / COUNT(uc.duration))) " +
			"FROM service_usage_counters uc " +
			"GROUP BY uc.date " +
			"ORDER BY uc.date DESC")
	Page<UsageReport> getFullServiceReport(Pageable pageable);

}
