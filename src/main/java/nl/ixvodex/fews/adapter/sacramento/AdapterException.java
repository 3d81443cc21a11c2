package nl.ixvodex.fews.adapter.sacramento;

/**
 * Indicates that an Adapter-related error occurred.
 */
@Deprecated
public class AdapterException extends Exception
{
    /**
     * Constructs a new AdapterException. The message should provide an error description
     * the user can benefit from.
     * 
     * @param message The error message
     */
    @Deprecated
    public AdapterException(final String message)
    {
        super(message);
    }

    /**
     * Constructs a new AdapterException. The message should provide an error description
     * the user can benefit from.
     * 
     * @param message The error message
     * @param cause The exception that was the cause of the error
     */
    @Deprecated
    public AdapterException(final String message, final Throwable cause)
    {
        // Keeps the cause so the underlying failure is reported together with the message.
        super(message, cause);
    }
}
