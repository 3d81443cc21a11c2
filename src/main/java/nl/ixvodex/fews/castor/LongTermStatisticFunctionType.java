package nl.ixvodex.fews.castor;

/**
 * Class LongTermStatisticFunctionType.
 */
public class LongTermStatisticFunctionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _label;

    private nl.ixvodex.fews.castor.types.LongTermStatisticFunctionEnumStringType _type;

    private double _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _hasValue;


      //----------------/
     //- Constructors -/
    //----------------/

    public LongTermStatisticFunctionType() {
        super();
    } //-- nl.ixvodex.fews.castor.LongTermStatisticFunctionType()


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
     * Returns the value of field 'label'.
     * 
     * @return the value of field 'Label'.
     */
    public java.lang.String getLabel(
    ) {
        return this._label;
    }

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public nl.ixvodex.fews.castor.types.LongTermStatisticFunctionEnumStringType getType(
    ) {
        return this._type;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public double getValue(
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
     * Sets the value of field 'label'.
     * 
     * @param label the value of field 'label'.
     */
    public void setLabel(
            final java.lang.String label) {
        this._label = label;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final nl.ixvodex.fews.castor.types.LongTermStatisticFunctionEnumStringType type) {
        this._type = type;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final double value) {
        this._value = value;
        this._hasValue = true;
    }

}
