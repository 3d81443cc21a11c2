package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdValueComplexTypeChoice.
 */
public class LevelThresholdValueComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _levelThresholdId;

    private java.lang.String _levelThresholdIdFunction;

    private float _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _hasValue;

    private java.lang.String _valueFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public LevelThresholdValueComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'levelThresholdId'.
     * 
     * @return the value of field 'LevelThresholdId'.
     */
    public java.lang.String getLevelThresholdId(
    ) {
        return this._levelThresholdId;
    }

    /**
     * Returns the value of field 'levelThresholdIdFunction'.
     * 
     * @return the value of field 'LevelThresholdIdFunction'.
     */
    public java.lang.String getLevelThresholdIdFunction(
    ) {
        return this._levelThresholdIdFunction;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public float getValue(
    ) {
        return this._value;
    }

    /**
     * Returns the value of field 'valueFunction'.
     * 
     * @return the value of field 'ValueFunction'.
     */
    public java.lang.String getValueFunction(
    ) {
        return this._valueFunction;
    }

    /**
     * Method hasValue.
     * 
     * @return true if at least one Value has been added
     */
    public boolean hasValue(
    ) {
        return this._hasValue;
    }


    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final float value) {
        this._value = value;
        this._hasValue = true;
    }

    /**
     * Sets the value of field 'valueFunction'.
     * 
     * @param valueFunction the value of field 'valueFunction'.
     */
    public void setValueFunction(
            final java.lang.String valueFunction) {
        this._valueFunction = valueFunction;
    }

}
