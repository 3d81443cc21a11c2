package nl.ixvodex.fews.gui.plugin.calibration.controller;

/**
 * Checked exception for calibration failures. The message-only constructor leaves the cause null.
 */
public class CalibrationException extends Exception
{
    /**
     * Constructs a <code>CalibrationException</code> with the specified
     * message.
     *
     * @param msg the error  message.
     */
    public CalibrationException(String msg)
    {
        this(msg, null);
    }

    /**
     * Constructs a <code>CalibrationException</code> with the specified message
     * and root cause.
     *
     * @param msg the detail message
     * @param rootCause the originating exception
     */
    public CalibrationException(String msg, Throwable rootCause)
    {
        super(msg, rootCause);
    }
}
