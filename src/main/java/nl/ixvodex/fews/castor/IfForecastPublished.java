package nl.ixvodex.fews.castor;

/**
 * Class IfForecastPublished.
 */
public class IfForecastPublished implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.OperatorForBooleanType _operator;

    private boolean _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _hasValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public IfForecastPublished() {
        super();
    } //-- nl.ixvodex.fews.castor.IfForecastPublished()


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
    public nl.ixvodex.fews.castor.types.OperatorForBooleanType getOperator(
    ) {
        return this._operator;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public boolean getValue(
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
            final nl.ixvodex.fews.castor.types.OperatorForBooleanType operator) {
        this._operator = operator;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final boolean value) {
        this._value = value;
        this._hasValue = true;
    }

}
