package nl.ixvodex.fews.castor;

/**
 * Class TimeShiftConstantModifiersComplexType.
 */
public class TimeShiftConstantModifiersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeShiftConstantModifierComplexType _timeShiftModifier;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeShiftConstantModifiersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeShiftConstantModifiersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeShiftModifier'.
     * 
     * @return the value of field 'TimeShiftModifier'.
     */
    public nl.ixvodex.fews.castor.TimeShiftConstantModifierComplexType getTimeShiftModifier(
    ) {
        return this._timeShiftModifier;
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
     * Sets the value of field 'timeShiftModifier'.
     * 
     * @param timeShiftModifier the value of field 'timeShiftModifier'.
     */
    public void setTimeShiftModifier(
            final nl.ixvodex.fews.castor.TimeShiftConstantModifierComplexType timeShiftModifier) {
        this._timeShiftModifier = timeShiftModifier;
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
