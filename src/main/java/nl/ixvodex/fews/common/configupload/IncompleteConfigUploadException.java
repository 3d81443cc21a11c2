/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package nl.ixvodex.fews.common.configupload;

public final class IncompleteConfigUploadException extends Exception {

    public IncompleteConfigUploadException(String message) {
        super(message);
    }
}
