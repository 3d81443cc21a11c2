/*
 * Checked exception for forecast dialog failures, built from a cause, a message, or both.
 */
package nl.ixvodex.fews.gui.plugin.forecast;

public class ForecastDialogException extends Exception
{
    public ForecastDialogException(Throwable cause)
    {
        super(cause);
    }

    public ForecastDialogException(String message)
    {
        super(message);
    }

    public ForecastDialogException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
