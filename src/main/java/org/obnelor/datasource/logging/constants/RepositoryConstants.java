package org.obnelor.datasource.logging.constants;

/**
 * The packages that OpenLegacyLoggingConfiguration's annotations scan for repositories and entities.
 */
public interface RepositoryConstants {
	String LOGGING_REPOSITORIES = "org.obnelor.datasource.logging.repositories";
	String USAGE_ENTITIES_PACKAGE = "org.obnelor.core.usage";
}
