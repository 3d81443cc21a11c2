/*
 * Request failure for a malformed request, carrying an error code; RequestCommand rethrows or
 * reports it according to its constructor flag.
 */
package nl.ixvodex.fews.master.common.root;

public class MCInvalidRequestException extends MCRequestFailedException {
	private static final long serialVersionUID = -7152020640663413944L;
	private final String eventCode;

   public MCInvalidRequestException(String errorCode, String message) {
      super(message);
      eventCode = errorCode;
   }

   public MCInvalidRequestException(String errorCode, String message, Throwable throwable) {
      super(message, throwable);
      eventCode = errorCode;
   }

   public String getErrorCode() {
      return eventCode;
   }
}
