package org.obnelor.datasource.logging.constants;

/**
 * These values repeat the literals in OpenLegacyLoggingConfiguration's annotations and must stay
 * in sync with them.
 */
public interface RepositoryConstants {
	String LOGGING_REPOSITORIES = "org.obnelor.datasource.logging.repositories";
	String USAGE_ENTITIES_PACKAGE = "org.obnelor.core.usage";
}
