package nl.ixvodex.fews.configeditor.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects validation messages; the result is valid as long as no message was added.
 */
public class ValidationResult {
    private final List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

    public void addMessage(ValidationMessage message) {
        messages.add(message);
    }

    public boolean isValid() {
        return messages.isEmpty();
    }

    public List<ValidationMessage> getMessages() {
        return messages;
    }
}
