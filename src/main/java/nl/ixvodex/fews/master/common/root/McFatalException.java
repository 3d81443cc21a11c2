/*
 * Checked exception used as a base for fatal failures, with or without a cause.
 */
package nl.ixvodex.fews.master.common.root;

public class McFatalException extends Exception {

	private static final long serialVersionUID = 4725537783322582216L;

	public McFatalException(String text) {
		super(text);
	}

	public McFatalException(String text, Throwable cause) {
		super(text, cause);
	}

}
