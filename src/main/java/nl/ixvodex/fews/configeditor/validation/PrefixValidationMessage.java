/*
 * Wraps another ValidationMessage and puts a fixed prefix before its text each time it is read, so
 * the inner message's current text is used.
 */
package nl.ixvodex.fews.configeditor.validation;

public class PrefixValidationMessage implements ValidationMessage {
    private ValidationMessage validationMessage;
    private String prefix;

    public PrefixValidationMessage(final String prefix, final ValidationMessage validationMessage) {
        this.prefix = prefix;
        this.validationMessage = validationMessage;
    }

    public String getMessage() {
        return prefix + validationMessage.getMessage();
    }
}
