/*
 * Checked exception for reservoir module failures; the one-argument constructor passes a null
 * cause.
 */
package nl.ixvodex.reservoir;

public class ReservoirModuleException extends Exception {

    public ReservoirModuleException( String message ) {
        this(message, null);
    }


    public ReservoirModuleException( String message, Throwable cause ) {
        super(message, cause);
    }
}
