/*
 * Holds a message string given at construction and returns it unchanged on every read.
 */
package nl.ixvodex.fews.configeditor.validation;

public class DefaultValidationMessage implements ValidationMessage {
    private String message;

    public DefaultValidationMessage(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
