package nl.ixvodex.fews.adapter.piFileGenerator;

/**
 * Checked exception used across the adapter classes for configuration, file and external-process
 * failures.
 */
@Deprecated
public class AdapterException extends Exception {
    @Deprecated
    public AdapterException(String message) {
        super(message);
    }

    @Deprecated
    public AdapterException( String message, Throwable cause) {
        super(message, cause);
    }
}
