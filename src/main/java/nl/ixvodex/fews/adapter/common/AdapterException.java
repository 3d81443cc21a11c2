package nl.ixvodex.fews.adapter.common;

/**
 * Generic exception for errors when executing adapters
 */
@Deprecated public class AdapterException extends Exception {
    /**
     * @param message description of the cause of the exception
     */
    @Deprecated public AdapterException(String message) {
        super(message);
    }

    /**
     * @param message   description of the cause of the exception
     * @param throwable wrapped throwable
     */
    @Deprecated public AdapterException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
