/*
 * Holds the two alternatives of an XML choice, a single attribute or an attributes table, and
 * converts between object and XML through Castor's static Marshaller and Unmarshaller. The two
 * setters are independent, so setting one alternative leaves the other as it was, and keeping at
 * most one set is up to the caller. validate runs Castor's Validator over the object, and isValid
 * turns its ValidationException into false.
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

public class LocationAttributesChoice implements Serializable {
    private LocationAttributeComplexType _attribute;
    private LocationAttributeTableComplexType _attributesTable;

    public LocationAttributeComplexType getAttribute() {
        return this._attribute;
    }

    public LocationAttributeTableComplexType getAttributesTable() {
        return this._attributesTable;
    }

    /**
     * Runs validate and reports failure as false rather than as an exception, so the reason for
     * the failure is lost.
     */
    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException e) {
            return false;
        }

        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setAttribute(LocationAttributeComplexType attribute) {
        this._attribute = attribute;
    }

    public void setAttributesTable(LocationAttributeTableComplexType attributesTable) {
        this._attributesTable = attributesTable;
    }

    /**
     * Reads one XML document from the reader and casts the result, which Castor builds as an
     * instance of the class passed in.
     */
    public static LocationAttributesChoice unmarshalLocationAttributesChoice(Reader reader)
            throws MarshalException, ValidationException {
        return (LocationAttributesChoice) Unmarshaller.unmarshal(LocationAttributesChoice.class, reader);
    }

    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
