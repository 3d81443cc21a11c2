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

}
