/*
 * Wraps a single InterpolationSetComplexTypeChoiceItem for Castor XML binding. It offers a getter
 * and setter for the item, marshal methods that write through Castor's Marshaller, a static
 * unmarshal from a Reader, and validate and isValid that run Castor's Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class InterpolationSetComplexTypeChoice implements Serializable {
    /**
     * Starts null and stays null until the setter is called; the setter also accepts null.
     */
    private InterpolationSetComplexTypeChoiceItem interpolationSetComplexTypeChoiceItem;

    public InterpolationSetComplexTypeChoiceItem getInterpolationSetComplexTypeChoiceItem() {
        return interpolationSetComplexTypeChoiceItem;
    }

    /**
     * Any ValidationException is swallowed and reported as false, dropping its message; call
     * validate to learn why.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Sends the marshalled output as SAX events to the given handler instead of a character
     * stream.
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setInterpolationSetComplexTypeChoiceItem(InterpolationSetComplexTypeChoiceItem interpolationSetComplexTypeChoiceItem) {
        this.interpolationSetComplexTypeChoiceItem = interpolationSetComplexTypeChoiceItem;
    }

    public static InterpolationSetComplexTypeChoice unmarshalInterpolationSetComplexTypeChoice(Reader reader) throws MarshalException, ValidationException {
        return (InterpolationSetComplexTypeChoice) Unmarshaller.unmarshal(InterpolationSetComplexTypeChoice.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
