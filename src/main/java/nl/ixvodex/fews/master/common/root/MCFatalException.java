/*
 * Raised by MCCallBack.isRequestedToStop after an owned callback failed and called notifyFatal.
 */
package nl.ixvodex.fews.master.common.root;

public class MCFatalException extends MCException {
	private static final long serialVersionUID = 4725537783322582216L;

	public MCFatalException(String message) {
      super(message);
   }
   public MCFatalException(String message, Throwable throwable) {
      super(message, throwable);
   }
}
