package nl.ixvodex.fews.configmanagement.common;

/**
 * Class represents an exception as detected in the ConfigMan logic. 
 */
public abstract class  ConfigManException extends Exception
{
    /**
     * Exception constructor with textual description
     * @param theMessage detail message
     */
    ConfigManException(final String theMessage)
    {
        // The constructors are package-private, so only subclasses in this package can create this
        // exception.
        super(theMessage);
    }

    /**
     * Exception constructor with textual description and cause
     * @param theMessage detail message
     * @param theCause the exception that caused this exception
     */
    ConfigManException(final String theMessage,
                                                   final Throwable theCause)
    {
        super(theMessage, theCause);
    }


    /**
     * Method creates a debug trace consisting of all nested causes and their
     * individual stack traces.
     * @return detailed info about this exception and stack traces of all causes
     */
    public String getDebugTrace()
    {
        // Output starts with "MC Exception". Then, for this exception and each cause, it adds
        // "because ...", the class name, the message when non-null, and each stack frame on its
        // own tab-indented line.
        final StringBuffer aBuffer = new StringBuffer("MC Exception");

        // The walk starts at this exception itself and ends when getCause returns null.
        Throwable aThrowable = this;
        while(aThrowable != null)
        {
            aBuffer.append("\nbecause ...\n");
            aBuffer.append(aThrowable.getClass().getName());
            if (aThrowable.getMessage() != null)
            {
                aBuffer.append(": "+aThrowable.getMessage());
            }
            aBuffer.append("\n");

            final StackTraceElement[] aStackTrace = aThrowable.getStackTrace();
            for (int i=0; i<aStackTrace.length; i++)
            {
                aBuffer.append("\tat ");
                aBuffer.append(aStackTrace[i].toString());
                aBuffer.append("\n");
            }

            aThrowable = aThrowable.getCause();
        }
        return(aBuffer.toString());
    }

}
