package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

/**
 * Class VariableDefinitionComplexType.
 */
public class VariableDefinitionComplexType implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _variableId
     */
    private java.lang.String _variableId;

    /**
     * Field _variableDefinitionComplexTypeChoice
     */
    private nl.ixvodex.fews.castor.VariableDefinitionComplexTypeChoice _variableDefinitionComplexTypeChoice;


    //----------------/
    //- Constructors -/
    //----------------/

    public VariableDefinitionComplexType() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'variableDefinitionComplexTypeChoice'.
     *
     * @return the value of field 'VariableDefinitionComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.VariableDefinitionComplexTypeChoice getVariableDefinitionComplexTypeChoice() {
        // Returns the stored choice object itself, or null if none was set or unmarshalled.
        return this._variableDefinitionComplexTypeChoice;
    }

    /**
     * Returns the value of field 'variableId'.
     *
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId() {
        return this._variableId;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Turns a ValidationException into false. Any other runtime exception from validation
        // still propagates.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     *
     * @param out
     */
    public void marshal(final java.io.Writer out)
            throws MarshalException, ValidationException {
        // Writes this object through the Castor Marshaller. The method declares
        // ValidationException as well as MarshalException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     *
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException {
        // Sends the same output as SAX events to the given handler instead of a Writer.
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'variableDefinitionComplexTypeChoice'.
     *
     * @param variableDefinitionComplexTypeChoice the value of field
     *                                             'variableDefinitionComplexTypeChoice'.
     */
    public void setVariableDefinitionComplexTypeChoice(
            final nl.ixvodex.fews.castor.VariableDefinitionComplexTypeChoice variableDefinitionComplexTypeChoice) {
        // Stores the reference as given. Null is accepted here and is only caught by validate().
        this._variableDefinitionComplexTypeChoice = variableDefinitionComplexTypeChoice;
    }

    /**
     * Sets the value of field 'variableId'.
     *
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(final java.lang.String variableId) {
        // No length check here. The 1 to 64 character rule is applied only by validate().
        this._variableId = variableId;
    }

    /**
     * Method unmarshalVariableDefinitionComplexType.
     *
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.VariableDefinitionComplexType
     */
    public static nl.ixvodex.fews.castor.VariableDefinitionComplexType unmarshalVariableDefinitionComplexType(
            final java.io.Reader reader) throws MarshalException, ValidationException {
        // The cast holds because the Unmarshaller is asked for exactly this class.
        return (nl.ixvodex.fews.castor.VariableDefinitionComplexType)
                Unmarshaller.unmarshal(nl.ixvodex.fews.castor.VariableDefinitionComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    public void validate()
            throws ValidationException {
        // A fresh Validator is created on each call. Failures are reported as ValidationException.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
