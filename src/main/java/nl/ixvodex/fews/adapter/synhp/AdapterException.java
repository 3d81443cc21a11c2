/*
 * Checked exception carrying a message, with an optional nested cause passed straight to
 * Exception.
 */
package nl.ixvodex.fews.adapter.synhp;

/**
 * Generic exception for all adapter exceptions.
 */
@Deprecated
public class AdapterException extends Exception {

    @Deprecated
    public AdapterException(String msg) {
        super(msg);
    }

    @Deprecated
    public AdapterException(String msg, Throwable nested) {
        // The nested throwable becomes the cause that getCause() returns.
        super(msg, nested);
    }
}
