package nl.ixvodex.visalmo;

/**
 * Checked exception declared by the TimeSeriesReader methods read, close and getTimeSeriesArray.
 */
public class TimeSeriesImportException extends Exception
{
    public TimeSeriesImportException(Throwable cause)
    {
        super(cause);
    }

    public TimeSeriesImportException(String message)
    {
        super(message);
    }

    public TimeSeriesImportException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
