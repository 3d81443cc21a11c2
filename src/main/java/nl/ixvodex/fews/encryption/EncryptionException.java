/*
 * Checked exception that wraps the cause of an encryption helper failure.
 */
package nl.ixvodex.fews.encryption;

public class EncryptionException extends Exception {
    public EncryptionException(Throwable cause) {
        super(cause);
    }
}
