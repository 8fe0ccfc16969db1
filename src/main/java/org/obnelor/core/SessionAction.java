package org.obnelor.core;

/**
 * An action run in a session, giving a result of type T. The usage loggers store only its class's
 * simple name.
 */
public interface SessionAction<T> {
}
