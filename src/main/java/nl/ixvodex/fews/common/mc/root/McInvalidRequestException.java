/*
 * Failed-request exception that carries a code alongside its message, so callers can branch on the
 * code rather than parse text.
 */
package nl.ixvodex.fews.common.mc.root;

public final class McInvalidRequestException extends McRequestFailedException {

	private static final long serialVersionUID = -7152020640663413944L;
	/**
	 * Set by either constructor from the errorCode argument and returned unchanged by
	 * getErrorCode.
	 */
	private final String eventCode;

	public McInvalidRequestException(String errorCode, String message) {
		super(message);
		this.eventCode = errorCode;
	}

	public McInvalidRequestException(String errorCode, String message, Throwable cause) {
		super(message, cause);
		this.eventCode = errorCode;
	}

	public String getErrorCode() {
		return eventCode;
	}

}
