/*
 * Checked exception for forecast dialog failures, built from a message, a cause or both, each
 * passed straight to Exception.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

public class ForecastDialogException extends Exception {


    public ForecastDialogException(Throwable throwable) {
        super(throwable);
    }

    public ForecastDialogException(String s) {
        super(s);
    }

    public ForecastDialogException(String s, Throwable throwable) {
        super(s, throwable);
    }

}
