/*
 * Checked exception with a message and optional cause; the message-only constructor passes a null
 * cause.
 */
package nl.ixvodex.overtopping;

public class OvertoppingModuleException extends Exception {

    public OvertoppingModuleException(String message) {
        this(message, null);
    }

    public OvertoppingModuleException(String message, Throwable cause) {
        super(message, cause);
    }

}
