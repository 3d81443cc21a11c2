/*
 * Checked exception that adapter code throws with a message, optionally wrapping the lower-level
 * exception behind it.
 */
package nl.ixvodex.fews.adapter.ribasim;

/**
 * Module adapter exception class.
 *
 * @deprecated
 */
@Deprecated
public class AdapterException extends Exception {

    @Deprecated
    public AdapterException(String message) {
        super(message);
    }

    @Deprecated
    public AdapterException(String message, Throwable cause) {
        // Keeping the cause leaves the wrapped IOException or Castor exception reachable through
        // getCause.
        super(message, cause);
    }
}
