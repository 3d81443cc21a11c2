package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdValueComplexTypeChoice4.
 */
public class LevelThresholdValueComplexTypeChoice4 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _hasValue;

    private java.lang.String _valueFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public LevelThresholdValueComplexTypeChoice4() {
        super();
    } //-- nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice4()


      //-----------/
     //- Methods -/
    //-----------/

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

}
