/*
 * Checked exception that carries a process exit code alongside an optional message and cause; main
 * passes getReturnCode to System.exit.
 */
package nl.ixvodex.fews.system.shellserver;

public class ForecastingShellException extends Exception {
	private int returnCode;

    public ForecastingShellException(int returnCode) {
        this.returnCode = returnCode;
    }

    public ForecastingShellException(int returnCode, String msg) {
        super(msg);
        this.returnCode = returnCode;
    }

    public ForecastingShellException(int returnCode, String msg, Throwable cause) {
        super(msg,cause);
        this.returnCode = returnCode;
    }

    public int getReturnCode() {
        return returnCode;
    }
}
