/*
 * Common checked base for request failures; subclasses here split invalid requests from
 * unavailability.
 */
package nl.ixvodex.fews.common.mc.root;

public abstract class McRequestFailedException extends Exception {

	private static final long serialVersionUID = 1863630756159064103L;

	/**
	 * Protected, so only subclasses create instances.
	 */
	protected McRequestFailedException(String message) {
		super(message);
	}

	protected McRequestFailedException(String message, Throwable cause) {
		super(message, cause);
	}

}
