/*
 * Reads and aggregates API usage counter rows keyed by a string id, running on
 * olTransactionManager. The derived finder fetches the single row for a date and name. The @Query
 * methods sum host, cache, error and total counts, and they compute average duration as SUM
 * divided by COUNT. Results are grouped by date, by name, or by both.
 */
package org.obnelor.datasource.logging.repositories;

import java.sql.Date;
import java.util.List;

import org.obnelor.core.usage.ApiUsageCounters;
import org.obnelor.core.usage.report.UsageReport;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional("olTransactionManager")
public interface ApiUsageCountersDao extends CrudRepository<ApiUsageCounters, String> {

	ApiUsageCounters findByDateAndName(Date date, String name);

	/**
	 * SUM over no rows yields null, so an empty table gives null here rather than zero.
	 */
	@Query("SELECT SUM(uc.totalCount) from api_usage_counters uc")
	Integer getTotalCountForAll();

	/**
	 * BETWEEN includes both end dates, and there is one map per date in ascending order. For
	 * example, two rows on one date with durations 100 and 300 give 400 / 2 = 200 as that date's
	 * average.
	 */
	@Query("SELECT NEW MAP(uc.date, (SUM(uc.duration) / COUNT(uc.duration)), SUM(uc.hostCount), SUM(uc.cacheCount), " +
			"SUM(uc.errorCount), SUM(uc.totalCount)) " +
			"FROM api_usage_counters uc WHERE uc.date BETWEEN :start AND :end " +
			"GROUP BY uc.date " +
			"ORDER BY uc.date ASC")
	List<Object> getBasicReportByDate(@Param("start") Date startDate, @Param("end") Date endDate);

	/**
	 * Ordering by summed total count descending puts the most used names on the first page.
	 */
	@Query("SELECT NEW MAP(uc.name, (SUM(uc.duration) / COUNT(uc.duration)), SUM(uc.hostCount), SUM(uc.cacheCount), " +
			"SUM(uc.errorCount), SUM(uc.totalCount)) " +
			"FROM api_usage_counters uc WHERE uc.date BETWEEN :start AND :end " +
			"GROUP BY uc.name " +
			"ORDER BY SUM(uc.totalCount) DESC")
	Page<Object> getUsageReportByDateAndName(Pageable pageable, @Param("start") Date startDate, @Param("end") Date endDate);

	@Query("SELECT NEW org.obnelor.core.usage.report.UsageReport(uc.name, uc.date, " +
			"SUM(uc.totalCount), SUM(uc.hostCount), SUM(uc.cacheCount), SUM(uc.errorCount), (SUM(uc.duration) / COUNT(uc.duration))) " +
			"FROM api_usage_counters uc GROUP BY uc.name, uc.date ORDER BY uc.date DESC")
	Page<UsageReport> getEntityReport(Pageable pageable);

	/**
	 * Uses the same sums as getEntityReport but groups only by date, and the empty-string name
	 * marks each row as covering all names.
	 */
	@Query("SELECT NEW org.obnelor.core.usage.report.UsageReport('', uc.date, " +
			"SUM(uc.totalCount), SUM(uc.hostCount), SUM(uc.cacheCount), SUM(uc.errorCount), (SUM(uc.duration) / COUNT(uc.duration))) " +
			"FROM api_usage_counters uc GROUP BY uc.date ORDER BY uc.date DESC")
	Page<UsageReport> getFullReport(Pageable pageable);

}
