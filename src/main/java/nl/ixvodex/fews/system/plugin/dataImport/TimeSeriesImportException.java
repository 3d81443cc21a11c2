/*
 * Checked exception for time series import failures, built from a message, a cause, or both.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

/**
 * Imports of time series
 */
public class TimeSeriesImportException extends Exception {

    public TimeSeriesImportException(Throwable wrappedException) {
        super(wrappedException);
    }

    public TimeSeriesImportException(String msg) {
        super(msg);
    }

    public TimeSeriesImportException(String msg, Throwable e) {
        super(msg, e);
    }
}
