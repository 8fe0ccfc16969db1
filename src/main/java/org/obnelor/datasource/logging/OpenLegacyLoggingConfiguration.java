/*
 * Wires JDBC-backed usage logging. Repositories in the logging package are built on the
 * olEntityManagerFactory and olTransactionManager beans. The usage-entities package is registered
 * for entity scanning so that this factory manages those entities. Each logger is given a usage
 * service, and each service is built over a record DAO and a counters DAO. One OLUsageProperties
 * instance is shared by both services and both loggers. The whole configuration is skipped when
 * the rabbit logging auto-configuration class is on the classpath.
 */
package org.obnelor.datasource.logging;

import org.obnelor.core.log.ApiUsageLogger;
import org.obnelor.core.log.ServiceUsageLogger;
import org.obnelor.datasource.logging.constants.RepositoryConstants;
import org.obnelor.datasource.logging.properties.OLUsageProperties;
import org.obnelor.datasource.logging.repositories.ApiUsageCountersDao;
import org.obnelor.datasource.logging.repositories.ApiUsageDao;
import org.obnelor.datasource.logging.repositories.ServiceUsageCountersDao;
import org.obnelor.datasource.logging.repositories.ServiceUsageDao;
import org.obnelor.datasource.logging.services.ApiUsageService;
import org.obnelor.datasource.logging.services.JdbcApiLoggerImpl;
import org.obnelor.datasource.logging.services.JdbcServiceLoggerImpl;
import org.obnelor.datasource.logging.services.ServiceUsageService;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@Configuration
@EnableJpaRepositories(
		entityManagerFactoryRef = "olEntityManagerFactory",
		transactionManagerRef = "olTransactionManager",
		basePackages = RepositoryConstants.LOGGING_REPOSITORIES
)
@EntityScan(RepositoryConstants.USAGE_ENTITIES_PACKAGE)
@ConditionalOnMissingClass("org.obnelor.logging.rabbit.RabbitLoggingAutoConfiguration")
public class OpenLegacyLoggingConfiguration {

	@Bean
	public OLUsageProperties olUsageProperties() {
		return new OLUsageProperties();
	}

	@Bean
	public ApiUsageService apiUsageService(ApiUsageDao apiUsageDao,
			ApiUsageCountersDao apiUsageCountersDao,
			OLUsageProperties olUsageProperties) {
		return new ApiUsageService(apiUsageDao, apiUsageCountersDao, olUsageProperties);
	}

	@Bean
	public ServiceUsageService serviceUsageService(ServiceUsageDao serviceUsageDao,
			ServiceUsageCountersDao serviceUsageCountersDao,
			OLUsageProperties olUsageProperties) {
		return new ServiceUsageService(serviceUsageDao, serviceUsageCountersDao, olUsageProperties);
	}

	/**
	 * The loggers are exposed under the core ApiUsageLogger and ServiceUsageLogger types, so
	 * callers depend on those types while the JDBC implementations are chosen here.
	 */
	@Bean
	public ApiUsageLogger apiUsageLogger(ApiUsageService apiUsageService,
			OLUsageProperties olUsageProperties) {
		return new JdbcApiLoggerImpl(apiUsageService, olUsageProperties);
	}

	@Bean
	public ServiceUsageLogger serviceUsageLogger(ServiceUsageService serviceUsageService,
			OLUsageProperties olUsageProperties) {
		return new JdbcServiceLoggerImpl(serviceUsageService, olUsageProperties);
	}

}
