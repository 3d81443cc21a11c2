/*
 * Raised by MCCallBack.isRequestedToStop after requestTermination; RequestCommand.run does not
 * catch it, so it propagates.
 */
package nl.ixvodex.fews.master.common.root;

public class MCTerminationException extends MCException {
	private static final long serialVersionUID = -5556412597823632219L;

	public MCTerminationException(String message) {
      super(message);
   }
   public MCTerminationException(String message, Throwable throwable) {
      super(message, throwable);
   }
}
