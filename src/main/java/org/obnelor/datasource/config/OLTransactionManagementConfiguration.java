/*
 * Chooses the transaction manager that annotation-driven transactions use when @Transactional
 * names none, by picking a JPA transaction manager from the context. The container stores the
 * context through setApplicationContext, and the lookup reads it from there. The configuration is
 * active only when JpaTransactionManager is on the classpath.
 */
package org.obnelor.datasource.config;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.orm.jpa.JpaTransactionManager;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.TransactionManagementConfigurer;

@Configuration
@ConditionalOnClass(JpaTransactionManager.class)
@ConditionalOnMissingBean(OLTransactionManagementConfiguration.class)
public class OLTransactionManagementConfiguration implements TransactionManagementConfigurer, ApplicationContextAware {

	private ApplicationContext applicationContext;

	@Override
	public PlatformTransactionManager annotationDrivenTransactionManager() {
		Map<String, PlatformTransactionManager> transactionManagers = applicationContext.getBeansOfType(PlatformTransactionManager.class);
		// Returns the first bean assignable to JpaTransactionManager in the map's iteration order,
		// and OLJpaTransactionManager qualifies. If no bean matches, the method returns null.
		for (PlatformTransactionManager transactionManager : transactionManagers.values()) {
			if (JpaTransactionManager.class.isAssignableFrom(transactionManager.getClass())) {
				return transactionManager;
			}
		}
		return null;
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

}
