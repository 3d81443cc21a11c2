package nl.ixvodex.fews.castor;

/**
 * Class TimeShiftComplexType.
 */
public class TimeShiftComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private long _divider;

    /**
     * keeps track of state for field: _divider
     */
    private boolean _has_divider;

    private java.lang.String _multiplier;

    /**
     * keeps track of state for field: _multiplier
     */
    private boolean _has_multiplier;

    private nl.ixvodex.fews.castor.types.TimeUnitEnumStringType _unit;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeShiftComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeShiftComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteDivider(
    ) {
        this._has_divider= false;
    }

    /**
     * Returns the value of field 'divider'.
     * 
     * @return the value of field 'Divider'.
     */
    public long getDivider(
    ) {
        return this._divider;
    }

    /**
     * Returns the value of field 'multiplier'.
     * 
     * @return the value of field 'Multiplier'.
     */
    public java.lang.String getMultiplier(
    ) {
        return this._multiplier;
    }

    /**
     * Returns the value of field 'unit'.
     * 
     * @return the value of field 'Unit'.
     */
    public nl.ixvodex.fews.castor.types.TimeUnitEnumStringType getUnit(
    ) {
        return this._unit;
    }

    /**
     * Method hasDivider.
     * 
     * @return true if at least one Divider has been added
     */
    public boolean hasDivider(
    ) {
        return this._has_divider;
    }

    /**
     * Method hasMultiplier.
     * 
     * @return true if at least one Multiplier has been added
     */
    public boolean hasMultiplier(
    ) {
        return this._has_multiplier;
    }

    /**
     * Sets the value of field 'divider'.
     * 
     * @param divider the value of field 'divider'.
     */
    public void setDivider(
            final long divider) {
        this._divider = divider;
        this._has_divider = true;
    }

    /**
     * Sets the value of field 'multiplier'.
     * 
     * @param multiplier the value of field 'multiplier'.
     */
    public void setMultiplier(
            final java.lang.String multiplier) {
        this._multiplier = multiplier;
        this._has_multiplier = true;
    }

    /**
     * Sets the value of field 'unit'.
     * 
     * @param unit the value of field 'unit'.
     */
    public void setUnit(
            final nl.ixvodex.fews.castor.types.TimeUnitEnumStringType unit) {
        this._unit = unit;
    }

}
