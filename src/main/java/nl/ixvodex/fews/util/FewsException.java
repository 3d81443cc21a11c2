/*
 * Checked exception whose message-and-cause constructor joins the given message and the cause's
 * message with a colon and keeps the cause attached.
 */
package nl.ixvodex.fews.util;

import nl.ixvodex.util.ExceptionUtils;

public class FewsException extends Exception {
	public FewsException(final String message) {
		super(message);
	}

	public FewsException(final Throwable cause) {
		super(cause);
	}

	public FewsException(final String message, final Throwable cause) {
		super(message + ':' + ExceptionUtils.getMessage(cause), cause);
	}
}
