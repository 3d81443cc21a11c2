package nl.ixvodex.fews.castor;

/**
 * Class TimeZoneComplexType.
 */
public class TimeZoneComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeZoneName;

    private java.lang.String _timeZoneOffset;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeZoneComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeZoneComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeZoneName'.
     * 
     * @return the value of field 'TimeZoneName'.
     */
    public java.lang.String getTimeZoneName(
    ) {
        return this._timeZoneName;
    }

    /**
     * Returns the value of field 'timeZoneOffset'.
     * 
     * @return the value of field 'TimeZoneOffset'.
     */
    public java.lang.String getTimeZoneOffset(
    ) {
        return this._timeZoneOffset;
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
     * Sets the value of field 'timeZoneName'.
     * 
     * @param timeZoneName the value of field 'timeZoneName'.
     */
    public void setTimeZoneName(
            final java.lang.String timeZoneName) {
        this._timeZoneName = timeZoneName;
    }

    /**
     * Sets the value of field 'timeZoneOffset'.
     * 
     * @param timeZoneOffset the value of field 'timeZoneOffset'.
     */
    public void setTimeZoneOffset(
            final java.lang.String timeZoneOffset) {
        this._timeZoneOffset = timeZoneOffset;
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
