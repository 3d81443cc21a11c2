package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeTableRecordComplexType.
 */
public class StageDischargeTableRecordComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _discharge;

    private float _offset;

    /**
     * keeps track of state for field: _offset
     */
    private boolean _has_offset;

    private float _stage;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeTableRecordComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StageDischargeTableRecordComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'offset'.
     * 
     * @return the value of field 'Offset'.
     */
    public float getOffset(
    ) {
        return this._offset;
    }

    /**
     * Returns the value of field 'stage'.
     * 
     * @return the value of field 'Stage'.
     */
    public float getStage(
    ) {
        return this._stage;
    }

    /**
     * Method hasOffset.
     * 
     * @return true if at least one Offset has been added
     */
    public boolean hasOffset(
    ) {
        return this._has_offset;
    }

    /**
     * Sets the value of field 'discharge'.
     * 
     * @param discharge the value of field 'discharge'.
     */
    public void setDischarge(
            final float discharge) {
        this._discharge = discharge;
    }

    /**
     * Sets the value of field 'offset'.
     * 
     * @param offset the value of field 'offset'.
     */
    public void setOffset(
            final float offset) {
        this._offset = offset;
        this._has_offset = true;
    }

    /**
     * Sets the value of field 'stage'.
     * 
     * @param stage the value of field 'stage'.
     */
    public void setStage(
            final float stage) {
        this._stage = stage;
    }

}
