package org.obnelor.datasource.utils;

import javax.sql.DataSource;

import org.apache.tomcat.jdbc.pool.PoolConfiguration;

public final class DataSourceUtil {

	private DataSourceUtil() {
	}

	/**
	 * Sets the query on the pool that DataSourceBuilder built, and has the pool test each borrowed
	 * connection with it. With no query the datasource is returned as it was.
	 */
	public static DataSource setValidationQuery(final DataSource dataSource, final String validationQuery) {
		if (validationQuery != null && dataSource instanceof PoolConfiguration) {
			((PoolConfiguration) dataSource).setValidationQuery(validationQuery);
			((PoolConfiguration) dataSource).setTestOnBorrow(true);
		}
		return dataSource;
	}
}
