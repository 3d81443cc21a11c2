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
 * Selection of peak values: the number of peaks to select and the output
 * variable to write them to.
 * 
 */
@SuppressWarnings("serial")
public class SelectPeakComplexType implements Serializable  {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * How many most extreme values have to be selected.
     */
    private int _peak;

    /**
     * keeps track of state for field: _peak
     */
    private boolean _has_peak;

    /**
     * Variable to write the values to.
     */
    private String _outputVariableId;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'outputVariableId'. The field
     * 'outputVariableId' has the following description: Variable to
     * write the values to.
     * 
     * @return the value of field 'OutputVariableId'.
     */
    public java.lang.String getOutputVariableId(
    ) {
        // Null until it is set or unmarshalled.
        return this._outputVariableId;
    }

    /**
     * Returns the value of field 'peak'. The field 'peak' has the
     * following description: How many most extreme values have to be
     * selected.
     * 
     * @return the value of field 'Peak'.
     */
    public int getPeak(
    ) {
        // Returns 0 when it was never set. Use hasPeak() to tell an unset value from a stored 0.
        return this._peak;
    }

    /**
     * Method hasPeak.
     * 
     * @return true if peak has been set
     */
    public boolean hasPeak(
    ) {
        // Only setPeak sets this flag and nothing here clears it, so once true it stays true.
        return this._has_peak;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Any ValidationException becomes false and its message is dropped. Call validate() to
            // learn which rule failed.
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
        // The object is validated as part of marshalling, so an invalid instance raises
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
     * Sets the value of field 'outputVariableId'. The field
     * 'outputVariableId' has the following description: Variable to
     * write the values to.
     * 
     * @param outputVariableId the value of field 'outputVariableId'.
     */
    public void setOutputVariableId(
            final java.lang.String outputVariableId) {
        // No check is made here. Null or empty values are passed through as given.
        this._outputVariableId = outputVariableId;
    }

    /**
     * Sets the value of field 'peak'. The field 'peak' has the
     * following description: How many most extreme values have to be
     * selected.
     * 
     * @param peak the value of field 'peak'.
     */
    public void setPeak(
            final int peak) {
        // No range check is made. Any int, including 0 or a negative number, is stored as given.
        this._peak = peak;
        // Marks peak as supplied, which a value of 0 alone could not show.
        this._has_peak = true;
    }

    /**
     * Method unmarshalSelectPeakComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.SelectPeakComplexType
     */
    public static nl.ixvodex.fews.castor.SelectPeakComplexType unmarshalSelectPeakComplexType(
            final Reader reader)
    throws MarshalException, ValidationException {
        // The class argument selects the mapping used, and the cast matches that class.
        return (nl.ixvodex.fews.castor.SelectPeakComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SelectPeakComplexType.class, reader);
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
