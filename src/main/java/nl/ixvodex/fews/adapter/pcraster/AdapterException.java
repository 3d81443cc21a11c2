package nl.ixvodex.fews.adapter.pcraster;

/**
 * Checked exception for configuration and state file failures.
 */
@Deprecated
public class AdapterException extends Exception {
    @Deprecated
    public AdapterException(String message) { super(message); }
    @Deprecated
    public AdapterException(String message, Throwable cause) { super(message, cause); }
}
