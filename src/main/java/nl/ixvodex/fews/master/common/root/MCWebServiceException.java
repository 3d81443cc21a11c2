/*
 * Direct MCException subclass, not a request failure, so RequestCommand.run lets it propagate.
 */
package nl.ixvodex.fews.master.common.root;

public class MCWebServiceException extends MCException {
	private static final long serialVersionUID = 6235046585046026396L;

	public MCWebServiceException(String message) {
		super(message);
	}
	public MCWebServiceException(String message, Throwable throwable) {
		super(message, throwable);
	}
}
