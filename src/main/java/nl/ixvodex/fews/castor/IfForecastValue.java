package nl.ixvodex.fews.castor;

/**
 * Class IfForecastValue.
 */
public class IfForecastValue implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.OperatorForIntegerType _operator;

    private int _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _hasValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public IfForecastValue() {
        super();
    } //-- nl.ixvodex.fews.castor.IfForecastValue()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteValue(
    ) {
        this._hasValue= false;
    }

    /**
     * Returns the value of field 'operator'.
     * 
     * @return the value of field 'Operator'.
     */
    public nl.ixvodex.fews.castor.types.OperatorForIntegerType getOperator(
    ) {
        return this._operator;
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
        return this._hasValue;
    }

    /**
     * Sets the value of field 'operator'.
     * 
     * @param operator the value of field 'operator'.
     */
    public void setOperator(
            final nl.ixvodex.fews.castor.types.OperatorForIntegerType operator) {
        this._operator = operator;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final int value) {
        this._value = value;
        this._hasValue = true;
    }

}
