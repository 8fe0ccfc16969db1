/*
 * Builds the primary JPA stack from bound properties: a data source from the connection settings,
 * an entity manager factory over it, and a transaction manager tied to both. The bean methods are
 * chained by qualifier names, so the data source feeds the factory and both feed the transaction
 * manager. @Primary makes each bean the default wherever other beans of the same type exist.
 * Hibernate settings come from a second properties object and are merged into the JPA properties.
 */
package org.obnelor.datasource.config;

import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.obnelor.datasource.properties.OLDatasourceProperties;
import org.obnelor.datasource.properties.OLHibernateProperties;
import org.obnelor.datasource.utils.DataSourceUtil;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.domain.EntityScanPackages;
import org.springframework.boot.autoconfigure.jdbc.DataSourceBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.orm.jpa.JpaVendorAdapter;
import org.springframework.orm.jpa.LocalContainerEntityManagerFactoryBean;
import org.springframework.orm.jpa.vendor.HibernateJpaVendorAdapter;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;

@Configuration
@EnableTransactionManagement
public class HibernateJpaConfiguration {

	private final OLDatasourceProperties olDatasourceProperties;
	private final OLHibernateProperties olHibernateProperties;

	private final BeanFactory beanFactory;

	@Primary
	@Bean(name = "olDataSource")
	public DataSource olDataSource() {
		// The built data source is passed to DataSourceUtil together with the configured
		// validation query, and whatever that call returns becomes the bean.
		return DataSourceUtil.setValidationQuery(DataSourceBuilder.create().username(olDatasourceProperties.getUsername())
				.password(olDatasourceProperties.getPassword()).driverClassName(olDatasourceProperties.getDriver())
				.url(olDatasourceProperties.getUrl()).build(), olDatasourceProperties.getValidationQuery());
	}

	@Primary
	@Bean(name = "olEntityManagerFactory")
	public LocalContainerEntityManagerFactoryBean olEntityManagerFactory(
			@Qualifier("olDataSource") final DataSource olDataSource) {
		// EntityScanPackages.get reads the packages recorded by @EntityScan in this context, such
		// as the usage-entity package declared on the logging configuration, so entities there are
		// managed by this factory.
		final EntityScanPackages entityScanPackages = EntityScanPackages.get(beanFactory);
		final LocalContainerEntityManagerFactoryBean entityManagerFactoryBean = new LocalContainerEntityManagerFactoryBean();

		entityManagerFactoryBean.setDataSource(olDataSource);
		entityManagerFactoryBean.setPackagesToScan(entityScanPackages.getPackageNames().toArray(new String[0]));
		JpaVendorAdapter vendorAdapter = new HibernateJpaVendorAdapter();
		entityManagerFactoryBean.setJpaVendorAdapter(vendorAdapter);

		entityManagerFactoryBean.setJpaProperties(additionalProperties(olHibernateProperties));
		return entityManagerFactoryBean;
	}

	@Primary
	@Bean(name = "olTransactionManager")
	public PlatformTransactionManager olTransactionManager(
			@Qualifier("olEntityManagerFactory") final LocalContainerEntityManagerFactoryBean olEntityManagerFactory,
			@Qualifier("olDataSource") final DataSource olDataSource) {
		final OLJpaTransactionManager transactionManager = new OLJpaTransactionManager();
		// getObject returns the EntityManagerFactory that the factory bean built; setting the same
		// data source as well lets JDBC code join the JPA transaction.
		transactionManager.setEntityManagerFactory(olEntityManagerFactory.getObject());
		transactionManager.setDataSource(olDataSource);
		return transactionManager;
	}

	/**
	 * The two fixed keys are set first and the additional entries are copied over them, so an
	 * additional entry keyed hibernate.dialect replaces the configured dialect. setProperty goes
	 * through Hashtable.put, so a null ddl-auto or dialect throws NullPointerException.
	 */
	private static Properties additionalProperties(final OLHibernateProperties olHibernateProperties) {
		Properties properties = new Properties();
		properties.setProperty("hibernate.hbm2ddl.auto", olHibernateProperties.getDdlAuto());
		properties.setProperty("hibernate.dialect", olHibernateProperties.getDialect());
		final Map<String, String> additionalProperties = olHibernateProperties.getAdditionalProperties();
		if (additionalProperties != null) {
			properties.putAll(additionalProperties);
		}
		return properties;
	}

	/**
	 * Adds only a serial version id; the lookup in OLTransactionManagementConfiguration still
	 * picks it because it is assignable to JpaTransactionManager.
	 */
	public static class OLJpaTransactionManager extends JpaTransactionManager {
		private static final long serialVersionUID = -2004469180793867575L;
	}

	public HibernateJpaConfiguration(final OLDatasourceProperties olDatasourceProperties,
			final OLHibernateProperties olHibernateProperties, final BeanFactory beanFactory) {
		this.olDatasourceProperties = olDatasourceProperties;
		this.olHibernateProperties = olHibernateProperties;
		this.beanFactory = beanFactory;
	}
}
