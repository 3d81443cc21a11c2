/*
 * Castor-bound type with a single required child, a ModuleInstanceIdsChoice, plus the usual
 * marshal, unmarshal and validate helpers. The getter and setter only store the reference; the
 * requirement is enforced by the matching descriptor. Because that descriptor marks the field as
 * required with a minimum of one, validate, and so isValid, fails while the child is null.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class CompletedComplexType implements Serializable {
    private ModuleInstanceIdsChoice _moduleInstanceIdsChoice;

    public ModuleInstanceIdsChoice getModuleInstanceIdsChoice() {
        return _moduleInstanceIdsChoice;
    }

    /**
     * Wraps validate so callers get false instead of a ValidationException, for example when no
     * ModuleInstanceIdsChoice has been set yet.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setModuleInstanceIdsChoice(ModuleInstanceIdsChoice vModuleInstanceIdsChoice) {
        this._moduleInstanceIdsChoice = vModuleInstanceIdsChoice;
    }

    /**
     * Reads XML into a new CompletedComplexType through Castor and casts the result back.
     */
    public static CompletedComplexType unmarshalCompletedComplexType(Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (CompletedComplexType) Unmarshaller.unmarshal(CompletedComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
