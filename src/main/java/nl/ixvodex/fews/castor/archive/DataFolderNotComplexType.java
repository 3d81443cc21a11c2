/*
 * Bean for a not element that wraps a single anyValid child of type
 * MultipleDataFolderContainsComplexType. The getter and setter only store the reference. The
 * marshal, unmarshal and validate methods pass the whole object to Castor. Its descriptor marks
 * anyValid as required with minOccurs 1, so validation rejects an instance whose anyValid is null.
 */
package nl.ixvodex.fews.castor.archive;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class DataFolderNotComplexType implements Serializable {

    private      MultipleDataFolderContainsComplexType _anyValid;

    public MultipleDataFolderContainsComplexType getAnyValid() {
        return _anyValid;
    }

    /**
     * Boolean form of validate: a ValidationException, for example from a missing anyValid,
     * becomes false.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (ValidationException ex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setAnyValid(MultipleDataFolderContainsComplexType anyValid) {
        _anyValid = anyValid;
    }

    /**
     * Castor creates and fills the instance from reader; the cast narrows the Object that
     * unmarshal returns.
     */
    public static nl.ixvodex.fews.castor.archive.DataFolderNotComplexType unmarshalDataFolderNotComplexType(Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.archive.DataFolderNotComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.DataFolderNotComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        {
            // A new Validator per call checks this object against its descriptor, including the
            // minOccurs of 1 on anyValid.
            Validator validator = new Validator();
            validator.validate(this);
        }
    }

}
