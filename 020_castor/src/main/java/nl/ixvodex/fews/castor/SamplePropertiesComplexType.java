package nl.ixvodex.fews.castor;

/**
 * Class SamplePropertiesComplexType.
 */
public class SamplePropertiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.PropertiesComplexType _properties;

    private int _timeShiftMillis;

    /**
     * keeps track of state for field: _timeShiftMillis
     */
    private boolean _has_timeShiftMillis;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplePropertiesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SamplePropertiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteTimeShiftMillis(
    ) {
        this._has_timeShiftMillis= false;
    }

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getProperties(
    ) {
        return this._properties;
    }

    /**
     * Returns the value of field 'timeShiftMillis'.
     * 
     * @return the value of field 'TimeShiftMillis'.
     */
    public int getTimeShiftMillis(
    ) {
        return this._timeShiftMillis;
    }

    /**
     * Method hasTimeShiftMillis.
     * 
     * @return true if at least one TimeShiftMillis has been added
     */
    public boolean hasTimeShiftMillis(
    ) {
        return this._has_timeShiftMillis;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.PropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'timeShiftMillis'.
     * 
     * @param timeShiftMillis the value of field 'timeShiftMillis'.
     */
    public void setTimeShiftMillis(
            final int timeShiftMillis) {
        this._timeShiftMillis = timeShiftMillis;
        this._has_timeShiftMillis = true;
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
