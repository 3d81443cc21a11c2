package nl.ixvodex.fews.castor;

/**
 * Class ChartAxisTickComplexType.
 */
public class ChartAxisTickComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private double _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _hasValue;

    private java.lang.String _label;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChartAxisTickComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ChartAxisTickComplexType()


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
