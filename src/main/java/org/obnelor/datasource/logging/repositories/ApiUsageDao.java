/*
 * Stores and queries individual API usage records on olTransactionManager. It offers a paged,
 * filtered search with the newest records first, and a list of the distinct names recorded.
 */
package org.obnelor.datasource.logging.repositories;

import java.util.Date;
import java.util.List;

import org.obnelor.core.usage.ApiUsage;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional("olTransactionManager")
public interface ApiUsageDao extends CrudRepository<ApiUsage, String> {

	/**
	 * Each text filter is wrapped as %value% for a substring match, so name "cust" matches
	 * "custody". A row whose filtered column is null never satisfies LIKE and is left out, and
	 * both range dates are inclusive.
	 */
	@Query("SELECT u FROM api_usage u WHERE u.date BETWEEN :start AND :end AND u.level LIKE %:level% " +
			"AND u.name LIKE %:name% " +
			"AND u.action LIKE %:action% " +
			"AND u.source LIKE %:source% " +
			"AND u.keys like %:keys% " +
			"AND u.result like %:result% " +
			"ORDER BY u.date DESC")
	Page<ApiUsage> findAllByFilters(Pageable pageable, @Param("start") Date startDate, @Param("end") Date endDate,
			@Param("level") String level,
			@Param("name") String name,
			@Param("action") String action,
			@Param("source") String source,
			@Param("keys") String keys,
			@Param("result") String result);

	@Query("SELECT DISTINCT u.name FROM api_usage u")
	List<String> getEntitiesNames();

}
