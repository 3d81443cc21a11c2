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
 * Selection of historic members: an index variable together with either a
 * fixed number of members or a variable holding that number.
 * 
 */
@SuppressWarnings("serial")
public class SelectHistoricMembersVariableComplexType implements Serializable  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * holds the index of the replicate
     */
    private InputVariableComplexType _indexVariable;

    /**
     * Field _selectHistoricMembersVariableComplexTypeChoice.
     */
    private SelectHistoricMembersVariableComplexTypeChoice _selectHistoricMembersVariableComplexTypeChoice;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'indexVariable'. The field
     * 'indexVariable' has the following description: holds the index
     * of the replicate
     * 
     * @return the value of field 'IndexVariable'.
     */
    public InputVariableComplexType getIndexVariable(
    ) {
        // Null until it is set. The descriptor makes indexVariable required, so validation fails
        // while it is null.
        return this._indexVariable;
    }

    /**
     * Returns the value of field
     * 'selectHistoricMembersVariableComplexTypeChoice'.
     * 
     * @return the value of field
     * 'SelectHistoricMembersVariableComplexTypeChoice'.
     */
    public SelectHistoricMembersVariableComplexTypeChoice getSelectHistoricMembersVariableComplexTypeChoice(
    ) {
        // Holds whichever of numberOfMembers or numberOfMembersVariable was given. It has no XML
        // element of its own; its content sits directly inside this type's element.
        return this._selectHistoricMembersVariableComplexTypeChoice;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Any ValidationException becomes false and its message is dropped. Call validate() to see
        // which rule failed.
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
        // The object is validated as part of marshalling. A missing indexVariable or choice raises
        // ValidationException instead of producing a document.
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
     * Sets the value of field 'indexVariable'. The field
     * 'indexVariable' has the following description: holds the index
     * of the replicate
     * 
     * @param indexVariable the value of field 'indexVariable'.
     */
    public void setIndexVariable(
            final InputVariableComplexType indexVariable) {
        // No check is made here. Passing null clears the field, and validation then fails because
        // the field is required.
        this._indexVariable = indexVariable;
    }

    /**
     * Sets the value of field
     * 'selectHistoricMembersVariableComplexTypeChoice'.
     * 
     * @param selectHistoricMembersVariableComplexTypeChoice the value of field
     * 'selectHistoricMembersVariableComplexTypeChoice'.
     */
    public void setSelectHistoricMembersVariableComplexTypeChoice(
            final SelectHistoricMembersVariableComplexTypeChoice selectHistoricMembersVariableComplexTypeChoice) {
        // Replacing the choice object discards whichever branch the old one held.
        this._selectHistoricMembersVariableComplexTypeChoice = selectHistoricMembersVariableComplexTypeChoice;
    }

    /**
     * Method unmarshalSelectHistoricMembersVariableComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType
     */
    public static nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType unmarshalSelectHistoricMembersVariableComplexType(
            final Reader reader)
    throws MarshalException, ValidationException {
        // The class argument selects the mapping used, and the cast matches that class.
        return (nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectHistoricMembersVariableComplexType.class, reader);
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
        // A fresh Validator is made on each call. It also descends into the index variable and the
        // choice.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
