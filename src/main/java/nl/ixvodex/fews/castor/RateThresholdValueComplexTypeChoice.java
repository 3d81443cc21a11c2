package nl.ixvodex.fews.castor;

/**
 * Class RateThresholdValueComplexTypeChoice.
 */
public class RateThresholdValueComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _has_value;

    private java.lang.String _valueFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public RateThresholdValueComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.RateThresholdValueComplexTypeChoice()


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
        return this._has_value;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final float value) {
        this._value = value;
        this._has_value = true;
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
