package nl.ixvodex.fews.configmanagement.common;

/**
 * In case a configuration/module revision is used, but the ID does not match the internal format
 * or cannot be parsed.
 */
public class IllegalRevisionIdException extends Exception
{
    /**
     * Use this form when parsing failed with an exception, so its cause is kept.
     */
    public IllegalRevisionIdException(String theMessage, Throwable theCause)
    {
        super(theMessage, theCause);
    }

    public IllegalRevisionIdException(String theMessage)
    {
        super(theMessage);
    }
}
