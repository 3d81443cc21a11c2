/*
 * Request failure raised here when a wait or thread join is interrupted; RequestCommand.run
 * reports it.
 */
package nl.ixvodex.fews.master.common.root;

public class MCUnavailableException extends MCRequestFailedException {
	private static final long serialVersionUID = -8637697423471182706L;

	public MCUnavailableException(String message) {
      super(message);
   }
   public MCUnavailableException(String message, Throwable throwable) {
      super(message, throwable);
   }
}
