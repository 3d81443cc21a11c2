package nl.ixvodex.fews.configmanagement.common;

/**
 * In case there is a problem related to the data in the revision zip file of the modules
 * or configuration versioning system
 */
public class CorruptRevisionException extends Exception
{
    /**
     * Keeps the underlying cause, so the original failure stays in the stack trace.
     */
    public CorruptRevisionException(String theMessage, Throwable theCause)
    {
        super(theMessage, theCause);
    }

    public CorruptRevisionException(String theMessage)
    {
        super(theMessage);
    }
}
