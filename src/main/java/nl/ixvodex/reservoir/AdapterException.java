package nl.ixvodex.reservoir;

/**
 * This exception is thrown if something goes wrong by a call to an adapter.
 */
@Deprecated
public class AdapterException extends Exception
{
    @SuppressWarnings("UnusedDeclaration")
    @Deprecated
    public AdapterException(String message)
    {
        super(message);
    }

    /**
     * Keeps the underlying cause so its stack trace is reported with the message.
     */
    @Deprecated
    public AdapterException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
