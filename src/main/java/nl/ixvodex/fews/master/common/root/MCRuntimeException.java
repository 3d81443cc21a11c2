/*
 * Wraps an unchecked exception as an MCUnavailableException with message "Runtime exception", so
 * request handling reports it.
 */
package nl.ixvodex.fews.master.common.root;

public class MCRuntimeException extends MCUnavailableException {
	private static final long serialVersionUID = 4689071501442776211L;

	public MCRuntimeException(RuntimeException runTimeException) {
      super("Runtime exception", runTimeException);
   }
}
