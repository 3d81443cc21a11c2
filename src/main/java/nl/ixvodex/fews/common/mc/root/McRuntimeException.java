/*
 * Unavailability failure used to carry an underlying exception as a checked request failure.
 */
package nl.ixvodex.fews.common.mc.root;

public final class McRuntimeException extends McUnavailableException {

	private static final long serialVersionUID = 4689071501442776211L;

	/**
	 * Runtime failures get a fixed message; the original stays available as the cause.
	 */
	public McRuntimeException(RuntimeException cause) {
		super("Runtime exception", cause);
	}

	public McRuntimeException(String message, Exception cause) {
		super(message, cause);
	}

}
