package nl.ixvodex.fews.castor;

/**
 * Class TimeOffset.
 */
public class TimeOffset implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.TimeUnitEnumStringType _unit;

    private int _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _has_value;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeOffset() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeOffset()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteValue(
    ) {
        this._has_value= false;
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
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public int getValue(
    ) {
        return this._value;
    }

    /**
     * Method hasValue.
     * 
     * @return true if at least one Value has been added
     */
    public boolean hasValue(
    ) {
        return this._has_value;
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

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final int value) {
        this._value = value;
        this._has_value = true;
    }

}
