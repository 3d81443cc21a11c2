/*
 * Bean for the two-way alternative inside a parameter group: either an enumeration id string or a
 * nested sequence object. The setters are independent and accept any value, so keeping only one
 * alternative set is enforced by Castor's validation through
 * ParameterGroupComplexTypeChoiceDescriptor, not by this class. The marshal, unmarshal and
 * validate methods pass the object to Castor.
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

public class ParameterGroupComplexTypeChoice implements Serializable {
    private String _enumerationId;
    /**
     * Holds the other alternative to the enumeration id and stays null until set or filled by
     * unmarshalling.
     */
    private ParameterGroupComplexTypeChoiceSequence _parameterGroupComplexTypeChoiceSequence;

    public ParameterGroupComplexTypeChoice() {
        super();
    }

    public String getEnumerationId(){
        return _enumerationId;
    }

    public ParameterGroupComplexTypeChoiceSequence getParameterGroupComplexTypeChoiceSequence(){
        return _parameterGroupComplexTypeChoiceSequence;
    }

    /**
     * Returns false only for a ValidationException from validate; any other exception propagates.
     */
    public boolean isValid(){
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Castor validates before writing, so an invalid choice raises ValidationException instead of
     * producing partial output.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setEnumerationId(String enumerationId){
        _enumerationId = enumerationId;
    }

    public void setParameterGroupComplexTypeChoiceSequence(ParameterGroupComplexTypeChoiceSequence vParameterGroupComplexTypeChoiceSequence){
        _parameterGroupComplexTypeChoiceSequence = vParameterGroupComplexTypeChoiceSequence;
    }

    /**
     * Builds a new instance from the reader's XML; the cast is needed because Unmarshaller returns
     * Object.
     */
    public static ParameterGroupComplexTypeChoice unmarshalParameterGroupComplexTypeChoice(Reader reader) throws MarshalException, ValidationException {
        return (ParameterGroupComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ParameterGroupComplexTypeChoice.class, reader);
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
