package nl.ixvodex.fews.master.common.root;

/**
 * Abstract parent of failures that RequestCommand.run catches and reports instead of propagating,
 * subject to its invalid-request flag.
 */
abstract public class MCRequestFailedException extends MCException {
	private static final long serialVersionUID = 1863630756159064103L;

	protected MCRequestFailedException(String message) {
      super(message);
   }
   protected MCRequestFailedException(String message, Throwable throwable) {
      super(message, throwable);
   }
}
