package nl.ixvodex.fews.adapter.delft3d;

/**
 * Deprecated exception for the Delft3D adapter.
 */
@Deprecated
public class AdapterException extends Exception {
    @Deprecated
    public AdapterException(String message) {
        super(message);
    }

    /**
     * Wraps a lower-level failure; the original exception stays reachable as the cause.
     */
    @Deprecated
    public AdapterException(String message, Throwable cause) {
        super(message, cause);
    }
}
