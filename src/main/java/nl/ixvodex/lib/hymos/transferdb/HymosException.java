/*
 * Checked exception for errors with a hymos transfer database; each constructor passes message and
 * cause unchanged to Exception.
 */
package nl.ixvodex.lib.hymos.transferdb;

public class HymosException extends Exception {
    public HymosException() {
    }

    public HymosException(final String message) {
        super(message);
    }

    public HymosException(final Throwable cause) {
        super(cause);
    }

    public HymosException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
