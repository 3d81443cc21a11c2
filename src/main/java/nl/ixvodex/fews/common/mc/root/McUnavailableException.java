/*
 * Checked failure meaning a request could not be served, with an optional cause; it is left open
 * for subclasses.
 */
package nl.ixvodex.fews.common.mc.root;

public class McUnavailableException extends McRequestFailedException {

	private static final long serialVersionUID = -8637697423471182706L;

	public McUnavailableException(String message) {
		super(message);
	}

	public McUnavailableException(String message, Throwable cause) {
		super(message, cause);
	}

}
