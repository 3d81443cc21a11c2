/*
 * Checked exception that reports a failed shell startup step, with an optional message and cause.
 */
package nl.ixvodex.fews.system.fewsserver;

public class FewsEnvironmentShellException extends Exception {
	public FewsEnvironmentShellException() {
		super();
	}

	public FewsEnvironmentShellException(String msg) {
		super(msg);
	}

	public FewsEnvironmentShellException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
