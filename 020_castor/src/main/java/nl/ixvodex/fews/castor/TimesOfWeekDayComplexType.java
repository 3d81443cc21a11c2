package nl.ixvodex.fews.castor;

/**
 * Class TimesOfWeekDayComplexType.
 */
public class TimesOfWeekDayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _times;

    /**
     * keeps track of state for field: _times
     */
    private boolean _has_times;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimesOfWeekDayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimesOfWeekDayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteTimes(
    ) {
        this._has_times= false;
    }

    /**
     * Returns the value of field 'times'.
     * 
     * @return the value of field 'Times'.
     */
    public int getTimes(
    ) {
        return this._times;
    }

    /**
     * Method hasTimes.
     * 
     * @return true if at least one Times has been added
     */
    public boolean hasTimes(
    ) {
        return this._has_times;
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
     * Sets the value of field 'times'.
     * 
     * @param times the value of field 'times'.
     */
    public void setTimes(
            final int times) {
        this._times = times;
        this._has_times = true;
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
