/*
 * Holds one UpdatedDataSetGroup and converts itself to and from XML through Castor's static
 * Marshaller and Unmarshaller. validate checks the object against the rules its class descriptor
 * registers, and isValid reduces that check to a boolean.
 */
package nl.ixvodex.fews.castor.archive;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

@SuppressWarnings("all")
public class DeletedDataSetsComplexType implements java.io.Serializable {


    private UpdatedDataSetGroup _updatedDataSetGroup;


    public DeletedDataSetsComplexType() {
        super();
    }


    public UpdatedDataSetGroup getUpdatedDataSetGroup() {

        return this._updatedDataSetGroup;
    }

    /**
     * Turns a ValidationException from validate into false instead of letting it propagate to the
     * caller.
     */
    public boolean isValid() {

        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws MarshalException, ValidationException {

        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException, MarshalException, ValidationException {

        Marshaller.marshal(this, handler);
    }


    public void setUpdatedDataSetGroup(UpdatedDataSetGroup updatedDataSetGroup) {

        this._updatedDataSetGroup = updatedDataSetGroup;
    }

    /**
     * Reads one object from the reader; the cast assumes Castor returns an instance of the
     * requested class.
     */
    public static DeletedDataSetsComplexType unmarshalDeletedDataSetsComplexType(java.io.Reader reader) throws MarshalException, ValidationException {

        return (DeletedDataSetsComplexType) Unmarshaller.unmarshal(DeletedDataSetsComplexType.class, reader);
    }

    /**
     * A fresh Validator is built on every call, so no validator state carries over between calls.
     */
    public void validate() throws ValidationException {

        Validator validator = new Validator();
        validator.validate(this);
    }

}
