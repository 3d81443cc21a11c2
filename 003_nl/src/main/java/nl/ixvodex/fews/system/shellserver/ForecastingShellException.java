/*
 * Checked exception that carries an integer return code along with an optional message and cause;
 * getReturnCode reads the code back.
 */
package nl.ixvodex.fews.system.shellserver;

public class ForecastingShellException extends Exception {
    private final int returnCode;
		
    /**
     * Sets only the code, so the message and cause stay null.
     */
    public ForecastingShellException(int returnCode) {
        this.returnCode = returnCode;
    }
    
    public ForecastingShellException(int returnCode, String msg) {
  	  super(msg);
		this.returnCode = returnCode;
    }

	public ForecastingShellException(int returnCode, String msg, Throwable cause) {
		super(msg, cause);
		this.returnCode = returnCode;
	}

	public int getReturnCode() {
    	return returnCode;
    }
}
