package nl.ixvodex.fews.configmanagement.common;

/**
 * Exception indicating an illegal revision id.
 */
@SuppressWarnings("UnusedDeclaration")
public class IllegalRevisionIdException extends ConfigManException { 

    /**
     * A fixed serial id keeps serialized instances readable across builds; change it only for an
     * incompatible change.
     */
    private static final long serialVersionUID = -7134232347531013392L;

    /**
     * Exception constructor with textual description and cause
     * @param theMessage detail message
     * @param theCause the exception that caused this exception
     */
    public IllegalRevisionIdException(final String theMessage, 
                                      final Throwable theCause)
    {
        // The cause is kept so that getDebugTrace can list its stack trace after this one.
        super(theMessage, theCause);
    }

    /**
     * Exception constructor with textual description
     * @param theMessage detail message
     */
    public IllegalRevisionIdException(final String theMessage)
    {
        super(theMessage);
    }

}
