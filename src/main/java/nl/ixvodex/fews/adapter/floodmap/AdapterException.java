/*
 * Checked exception with a message and an optional cause, thrown by the flood map configuration
 * code.
 */
package nl.ixvodex.fews.adapter.floodmap;

@Deprecated
public class AdapterException extends Exception {
    @Deprecated
    public AdapterException(String message) {
        super(message);
    }

    @Deprecated
    public AdapterException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
