package nl.ixvodex.fews.castor;

/**
 * Class StructurePumpSpeedDischargeTableRecordComplexType.
 */
public class StructurePumpSpeedDischargeTableRecordComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _discharge;

    /**
     * keeps track of state for field: _discharge
     */
    private boolean _has_discharge;

    private float _speed;

    /**
     * keeps track of state for field: _speed
     */
    private boolean _has_speed;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructurePumpSpeedDischargeTableRecordComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StructurePumpSpeedDischargeTableRecordComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteDischarge(
    ) {
        this._has_discharge= false;
    }

    /**
     */
    public void deleteSpeed(
    ) {
        this._has_speed= false;
    }

    /**
     * Returns the value of field 'discharge'.
     * 
     * @return the value of field 'Discharge'.
     */
    public float getDischarge(
    ) {
        return this._discharge;
    }

    /**
     * Returns the value of field 'speed'.
     * 
     * @return the value of field 'Speed'.
     */
    public float getSpeed(
    ) {
        return this._speed;
    }

    /**
     * Method hasDischarge.
     * 
     * @return true if at least one Discharge has been added
     */
    public boolean hasDischarge(
    ) {
        return this._has_discharge;
    }

    /**
     * Method hasSpeed.
     * 
     * @return true if at least one Speed has been added
     */
    public boolean hasSpeed(
    ) {
        return this._has_speed;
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
     * Sets the value of field 'discharge'.
     * 
     * @param discharge the value of field 'discharge'.
     */
    public void setDischarge(
            final float discharge) {
        this._discharge = discharge;
        this._has_discharge = true;
    }

    /**
     * Sets the value of field 'speed'.
     * 
     * @param speed the value of field 'speed'.
     */
    public void setSpeed(
            final float speed) {
        this._speed = speed;
        this._has_speed = true;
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
