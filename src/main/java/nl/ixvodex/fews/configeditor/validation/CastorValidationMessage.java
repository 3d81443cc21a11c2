/*
 * Adapts a Castor ValidationException into a ValidationMessage by reusing the exception's message
 * text.
 */
package nl.ixvodex.fews.configeditor.validation;

import org.exolab.castor.xml.ValidationException;

public class CastorValidationMessage extends DefaultValidationMessage {
    public CastorValidationMessage(final ValidationException e) {
        super(e.getMessage());
    }
}
