package nl.ixvodex.fews.configmanagement.common;

/**
 * Exception indicating a corrupt revision.
 */
@SuppressWarnings("UnusedDeclaration")
public class CorruptRevisionException extends ConfigManException { 

    /**
     * A fixed serial id keeps serialized instances readable across builds; change it only for an
     * incompatible change.
     */
    private static final long serialVersionUID = -4837529357785814584L;

    /**
     * Exception constructor with textual description and cause
     * @param theMessage detail message
     * @param theCause the exception that caused this exception
     */
    public CorruptRevisionException(final String theMessage,
                                    final Throwable theCause)
    {
        // The cause is kept so that getDebugTrace can list its stack trace after this one.
        super(theMessage, theCause);
    }

    /**
     * Exception constructor with textual description
     * @param theMessage detail message
     */
    public CorruptRevisionException(final String theMessage)
    {
        super(theMessage);
    }

}
