/*
 * Holds up to three optional child elements for XML binding: allValid and anyValid, both of type
 * MultipleDataFolderContainsComplexType, and not, of type DataFolderNotComplexType. The getters
 * and setters only store and return references. The marshal, unmarshal and validate methods pass
 * the whole object to Castor, which reads and writes these fields through
 * DataFolderFilterConstraintsComplexTypeDescriptor. That descriptor marks none of the three as
 * required, so any of them may be null.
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

public class DataFolderFilterConstraintsComplexType implements Serializable {

    private      MultipleDataFolderContainsComplexType _allValid;

    private      MultipleDataFolderContainsComplexType _anyValid;

    private      DataFolderNotComplexType _not;

    public MultipleDataFolderContainsComplexType getAllValid() {
        return _allValid;
    }

    public MultipleDataFolderContainsComplexType getAnyValid() {
        return _anyValid;
    }

    public DataFolderNotComplexType getNot() {
        return _not;
    }

    /**
     * Turns the ValidationException from validate into false, so callers get a boolean instead of
     * a checked exception; runtime exceptions still propagate.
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

    public void setAllValid(MultipleDataFolderContainsComplexType allValid) {
        _allValid = allValid;
    }

    public void setAnyValid(MultipleDataFolderContainsComplexType anyValid) {
        _anyValid = anyValid;
    }

    public void setNot(DataFolderNotComplexType not) {
        _not = not;
    }

    /**
     * Static factory that has Castor build a new instance from the XML read from reader; the cast
     * is needed because unmarshal returns Object.
     */
    public static nl.ixvodex.fews.castor.archive.DataFolderFilterConstraintsComplexType unmarshalDataFolderFilterConstraintsComplexType(Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.archive.DataFolderFilterConstraintsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.archive.DataFolderFilterConstraintsComplexType.class, reader);
    }

    /**
     * Each call creates its own Validator, which checks this object against the rules in its class
     * descriptor; no field is marked required there, so null children are not by themselves a
     * failure.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
