/*
 * Checked exception for invalid interpolation configuration or failures wrapped from
 * interpolators.
 */
package nl.ixvodex.fews.system.plugin.interpolation;

public class InterpolationException extends Exception
{
    public InterpolationException(String message)
    {
        super(message,null);
    }
    public InterpolationException(String message, Throwable cause)
    {
        super(message,cause);
    }
}
