/*
 * Checked exception for reservoir module failures; the message-only constructor passes a null
 * cause.
 */
package nl.ixvodex.reservoir;

public class ReservoirModuleException extends Exception {

    public ReservoirModuleException(final String message) {
        this(message, null);
    }

    public ReservoirModuleException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
