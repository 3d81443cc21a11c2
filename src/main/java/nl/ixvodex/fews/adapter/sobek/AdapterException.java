package nl.ixvodex.fews.adapter.sobek;

/**
 * Exception thrown by the module adapter
 */
@Deprecated
public class AdapterException extends Exception
{
    /**
     * Constructs an AdapterException instance.
     * @param message detail message
     */
    @Deprecated
    public AdapterException(String message)
    {
        super(message);
    }

    /**
     * Constructs an AdapterException instance.
     * @param message detail message
     * @param cause the initial Throwable that caused this AdapterException. The Cause is saved for
     * later retrieval by the Throwable#getCause method. A null value is permitted, and indicates
     * that the cause is non existent or unknown.
     */
    @Deprecated
    public AdapterException(String message, Throwable cause) {
        // cause may be null. The configuration loader passes the Castor or IO exception here so
        // the original stack trace is kept.
        super(message, cause);
    }

}
