/*
 * Unchecked exception that carries only a message, so callers need not declare it.
 */
package nl.ixvodex.fews.common.mc.exceptions;

public final class McConfigUnavailableException extends RuntimeException {
	public McConfigUnavailableException(final String message) {
		super(message);
	}
}
