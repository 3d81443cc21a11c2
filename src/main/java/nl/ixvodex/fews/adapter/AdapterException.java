/*
 * Checked exception with a message and optional cause, used to report adapter failures to callers.
 */
package nl.ixvodex.fews.adapter;

@Deprecated
public class AdapterException extends Exception {
	@Deprecated
	public AdapterException(String message) {
	    super(message);
	}

	@Deprecated
	public AdapterException(String message, Throwable cause) {
	    super(message, cause);
	}
}
