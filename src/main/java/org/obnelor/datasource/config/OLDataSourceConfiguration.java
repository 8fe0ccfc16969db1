/*
 * Supplies the datasource and Hibernate properties beans that HibernateJpaConfiguration receives
 * through its constructor, each created as a fresh instance with the no-argument constructor.
 */
package org.obnelor.datasource.config;

import org.obnelor.datasource.properties.OLDatasourceProperties;
import org.obnelor.datasource.properties.OLHibernateProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class OLDataSourceConfiguration {

	@Bean
	public OLDatasourceProperties olDatasourceProperties() {
		return new OLDatasourceProperties();
	}

	@Bean
	public OLHibernateProperties olHibernateProperties() {
		return new OLHibernateProperties();
	}

}
