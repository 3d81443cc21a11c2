package nl.ixvodex.fews.castor.pi;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ModelParameterComplexTypeChoice.
 */
public class ModelParameterComplexTypeChoice implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dblValue
     */
    private String _dblValue;

    /**
     * Field _intValue
     */
    private String _intValue;

    /**
     * Field _boolValue
     */
    private String _boolValue;

    /**
     * Field _stringValue
     */
    private String _stringValue;

    /**
     * Field _dateTimeValue
     */
    private DateTimeComplexType _dateTimeValue;

    /**
     * Field _table
     */
    private GlobalTableComplexType _table;

    //----------------/
    //- Constructors -/
    //----------------/

    public ModelParameterComplexTypeChoice() {
        // All six values start as null, so a new choice holds no value at all.
        super();
    }

    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'boolValue'.
     * 
     * @return the value of field 'boolValue'.
     */
    public String getBoolValue() {
        // Null when no boolean value was given.
        return this._boolValue;
    }

    /**
     * Returns the value of field 'dateTimeValue'.
     * 
     * @return the value of field 'dateTimeValue'.
     */
    public DateTimeComplexType getDateTimeValue() {
        return this._dateTimeValue;
    }

    /**
     * Returns the value of field 'dblValue'.
     * 
     * @return the value of field 'dblValue'.
     */
    public String getDblValue() {
        // The numeric value is held as text and is not parsed in this class.
        return this._dblValue;
    }

    /**
     * Returns the value of field 'intValue'.
     * 
     * @return the value of field 'intValue'.
     */
    public String getIntValue() {
        return this._intValue;
    }

    /**
     * Returns the value of field 'stringValue'.
     * 
     * @return the value of field 'stringValue'.
     */
    public String getStringValue() {
        return this._stringValue;
    }

    /**
     * Returns the value of field 'table'.
     * 
     * @return the value of field 'table'.
     */
    public GlobalTableComplexType getTable() {
        return this._table;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            // A ValidationException becomes false. Other exceptions from validation are not
            // caught.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'boolValue'.
     * 
     * @param boolValue the value of field 'boolValue'.
     */
    public void setBoolValue(final String boolValue) {
        // Stored as text without parsing, so any string is accepted here. Setting this value does
        // not clear the other five.
        this._boolValue = boolValue;
    }

    /**
     * Sets the value of field 'dateTimeValue'.
     * 
     * @param dateTimeValue the value of field 'dateTimeValue'.
     */
    public void setDateTimeValue(final DateTimeComplexType dateTimeValue) {
        // Setting this value leaves the other value fields unchanged. Nothing in this class keeps
        // only one of the six set at a time.
        this._dateTimeValue = dateTimeValue;
    }

    /**
     * Sets the value of field 'dblValue'.
     * 
     * @param dblValue the value of field 'dblValue'.
     */
    public void setDblValue(final String dblValue) {
        // Kept as a string, so no number format or locale handling happens here.
        this._dblValue = dblValue;
    }

    /**
     * Sets the value of field 'intValue'.
     * 
     * @param intValue the value of field 'intValue'.
     */
    public void setIntValue(final String intValue) {
        // Kept as a string and never parsed here, so an out-of-range number cannot overflow in
        // this class.
        this._intValue = intValue;
    }

    /**
     * Sets the value of field 'stringValue'.
     * 
     * @param stringValue the value of field 'stringValue'.
     */
    public void setStringValue(final String stringValue) {
        // Null means absent. An empty string is stored as a present but empty value.
        this._stringValue = stringValue;
    }

    /**
     * Sets the value of field 'table'.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(final GlobalTableComplexType table) {
        // The table object is stored by reference, not copied.
        this._table = table;
    }

    /**
     * Method unmarshalModelParameterComplexTypeChoice.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice
     */
    public static nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice unmarshalModelParameterComplexTypeChoice(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Unmarshal builds an instance of the given class, so this cast holds.
        return (nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call keeps validation free of earlier state.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
