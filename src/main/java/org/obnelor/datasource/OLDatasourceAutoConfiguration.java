/*
 * Pulls the logging, JPA, properties and transaction-selection configurations into one context
 * through @Import, and turns on Spring Data JPA auditing so entities that carry auditing
 * annotations can have those fields filled on save.
 */
package org.obnelor.datasource;

import org.obnelor.datasource.config.HibernateJpaConfiguration;
import org.obnelor.datasource.config.OLDataSourceConfiguration;
import org.obnelor.datasource.config.OLTransactionManagementConfiguration;
import org.obnelor.datasource.logging.OpenLegacyLoggingConfiguration;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.data.jpa.repository.config.EnableJpaAuditing;

@Configuration
@Import({ OpenLegacyLoggingConfiguration.class, HibernateJpaConfiguration.class, OLDataSourceConfiguration.class,
		OLTransactionManagementConfiguration.class })
@EnableJpaAuditing
public class OLDatasourceAutoConfiguration {

}
