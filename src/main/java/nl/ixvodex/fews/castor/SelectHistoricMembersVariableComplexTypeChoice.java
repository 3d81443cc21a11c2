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

/**
 * Class SelectHistoricMembersVariableComplexTypeChoice.
 * 
 */
@SuppressWarnings("serial")
public class SelectHistoricMembersVariableComplexTypeChoice implements Serializable  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The run will be performed for a selection of the X most recent
     * historic members.
     */
    private int _numberOfMembers;

    /**
     * keeps track of state for field: _numberOfMembers
     */
    private boolean _has_numberOfMembers;

    /**
     * Refers to an externally available input/output integer
     * containing the number of historic members to be used.
     */
    private InputVariableComplexType _numberOfMembersVariable;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'numberOfMembers'. The field
     * 'numberOfMembers' has the following description: The run will
     * be performed for a selection of the X most recent historic
     * members.
     * 
     * @return the value of field 'NumberOfMembers'.
     */
    public int getNumberOfMembers(
    ) {
        // Returns 0 when it was never set. An int cannot be null, so use hasNumberOfMembers() to
        // tell an unset value from a stored one.
        return this._numberOfMembers;
    }

    /**
     * Returns the value of field 'numberOfMembersVariable'. The
     * field 'numberOfMembersVariable' has the following description:
     * Refers to an externally available input/output integer
     * containing the number of historic members to be used.
     * 
     * @return the value of field 'NumberOfMembersVariable'.
     */
    public InputVariableComplexType getNumberOfMembersVariable(
    ) {
        // Null when the numberOfMembers branch was used instead.
        return this._numberOfMembersVariable;
    }

    /**
     * Method hasNumberOfMembers.
     * 
     * @return true if numberOfMembers has been set
     */
    public boolean hasNumberOfMembers(
    ) {
        // Only setNumberOfMembers sets this flag and nothing here clears it, so once true it stays
        // true.
        return this._has_numberOfMembers;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any ValidationException becomes false and its message is dropped.
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final Writer out)
    throws MarshalException, ValidationException {
        // The object is validated as part of marshalling. A numberOfMembers below 1 fails the
        // minimum and raises ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final ContentHandler handler)
    throws IOException, MarshalException, ValidationException {
        // This runs the same checks as the Writer overload, but output goes to the SAX handler.
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'numberOfMembers'. The field
     * 'numberOfMembers' has the following description: The run will
     * be performed for a selection of the X most recent historic
     * members.
     * 
     * @param numberOfMembers the value of field 'numberOfMembers'.
     */
    public void setNumberOfMembers(
            final int numberOfMembers) {
        // No range check is made here. The minimum of 1 is enforced only by validation, so 0 is
        // stored now but rejected later.
        this._numberOfMembers = numberOfMembers;
        // Records that a value was supplied, which the int alone cannot show when it is 0.
        this._has_numberOfMembers = true;
    }

    /**
     * Sets the value of field 'numberOfMembersVariable'. The field
     * 'numberOfMembersVariable' has the following description:
     * Refers to an externally available input/output integer
     * containing the number of historic members to be used.
     * 
     * @param numberOfMembersVariable the value of field
     * 'numberOfMembersVariable'.
     */
    public void setNumberOfMembersVariable(
            final InputVariableComplexType numberOfMembersVariable) {
        // Setting this leaves numberOfMembers and its flag as they are. Any earlier count is not
        // cleared.
        this._numberOfMembersVariable = numberOfMembersVariable;
    }

    /**
     * Method unmarshalSelectHistoricMembersVariableComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexTypeChoice unmarshalSelectHistoricMembersVariableComplexTypeChoice(
            final Reader reader)
    throws MarshalException, ValidationException {
        // The class argument selects the mapping used, and the cast matches that class.
        return (nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexTypeChoice.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws ValidationException {
        // A fresh Validator is made on each call. It checks the fields against the rules in this
        // class's descriptor.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
