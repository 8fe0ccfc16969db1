package org.obnelor.core.log;

public interface ApiLogger {

	/**
	 * The level a usage row is stored at; TRACE also keeps the detail columns.
	 */
	enum Level {
		INFO, TRACE, ERROR
	}
}
