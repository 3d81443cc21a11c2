package nl.ixvodex.fews.castor;

/**
 * Class SingleSeasonGroup.
 */
public class SingleSeasonGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private org.exolab.castor.types.GMonthDay _endMonthDay;

    private org.exolab.castor.types.GMonthDay _startMonthDay;


      //----------------/
     //- Constructors -/
    //----------------/

    public SingleSeasonGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.SingleSeasonGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'endMonthDay'.
     * 
     * @return the value of field 'EndMonthDay'.
     */
    public org.exolab.castor.types.GMonthDay getEndMonthDay(
    ) {
        return this._endMonthDay;
    }

    /**
     * Returns the value of field 'startMonthDay'.
     * 
     * @return the value of field 'StartMonthDay'.
     */
    public org.exolab.castor.types.GMonthDay getStartMonthDay(
    ) {
        return this._startMonthDay;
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
     * Sets the value of field 'endMonthDay'.
     * 
     * @param endMonthDay the value of field 'endMonthDay'.
     */
    public void setEndMonthDay(
            final org.exolab.castor.types.GMonthDay endMonthDay) {
        this._endMonthDay = endMonthDay;
    }

    /**
     * Sets the value of field 'startMonthDay'.
     * 
     * @param startMonthDay the value of field 'startMonthDay'.
     */
    public void setStartMonthDay(
            final org.exolab.castor.types.GMonthDay startMonthDay) {
        this._startMonthDay = startMonthDay;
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
