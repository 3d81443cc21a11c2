/*
 * Receives error messages for display, such as ForecastPanel's failures to set the system time.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

public interface ErrorHandler
{
    public void setErrorMessage(String message);
}
