/*
 * Stores and queries individual service usage records on olTransactionManager. It offers a paged,
 * filtered search with the newest records first, and the distinct service names recorded.
 */
package org.obnelor.datasource.logging.repositories;

import java.util.Date;
import java.util.List;

import org.obnelor.core.usage.ServiceUsage;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.query.Param;
import org.springframework.transaction.annotation.Transactional;

@Transactional("olTransactionManager")
public interface ServiceUsageDao extends CrudRepository<ServiceUsage, String> {

	/**
	 * Every text filter, including sessionId and inputFields, matches as a substring through
	 * %value%. A row with null in any filtered column is excluded, because LIKE on null is never
	 * true. Both the start and end dates are inclusive.
	 */
	@Query("SELECT u FROM service_usage u WHERE u.date BETWEEN :start AND :end AND u.level LIKE %:level% " +
			"AND u.name LIKE %:name% " +
			"AND u.source LIKE %:source% " +
			"AND u.result like %:result% " +
			"AND u.sessionId like %:sessionId% " +
			"AND u.inputFields like %:inputFields% " +
			"ORDER BY u.date DESC")
	Page<ServiceUsage> findAllByFilters(Pageable pageable, @Param("start") Date startDate, @Param("end") Date endDate,
			@Param("level") String level,
			@Param("name") String name,
			@Param("source") String source,
			@Param("result") String result,
			@Param("sessionId") String sessionId,
			@Param("inputFields") String inputFields);

	@Query("SELECT DISTINCT u.name FROM service_usage u")
	List<String> getServicesNames();

}
