package nl.ixvodex.fews.system.plugin.archive;

/**
 * Exception thrown when archiving forecasts fails.
 */
public class ForecastArchiverException extends Exception
{
	public ForecastArchiverException(String msg)
	{
		// Passes a null cause, so getCause() returns null for this form.
		super(msg, null);
	}

	public ForecastArchiverException(String msg, Throwable e)
	{
		super(msg, e);
	}
}
