/*
 * Unchecked exception with only the implicit no-argument constructor, so no message.
 */
package org.obnelor.core.exceptions;

public class NotImplementedException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
