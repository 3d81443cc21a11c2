package nl.ixvodex.fews.castor;

/**
 * Class CoefficientComplexType.
 */
public class CoefficientComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private float _value;

    /**
     * keeps track of state for field: _value
     */
    private boolean _hasValue;

    private java.lang.String _coefficientId;

    private java.lang.String _coefficientType;


      //----------------/
     //- Constructors -/
    //----------------/

    public CoefficientComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CoefficientComplexType()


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
     * Returns the value of field 'coefficientId'.
     * 
     * @return the value of field 'CoefficientId'.
     */
    public java.lang.String getCoefficientId(
    ) {
        return this._coefficientId;
    }

    /**
     * Returns the value of field 'coefficientType'.
     * 
     * @return the value of field 'CoefficientType'.
     */
    public java.lang.String getCoefficientType(
    ) {
        return this._coefficientType;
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
     * Method hasValue.
     * 
     * @return true if at least one Value has been added
     */
    public boolean hasValue(
    ) {
        return this._hasValue;
    }

    /**
     * Sets the value of field 'coefficientId'.
     * 
     * @param coefficientId the value of field 'coefficientId'.
     */
    public void setCoefficientId(
            final java.lang.String coefficientId) {
        this._coefficientId = coefficientId;
    }

    /**
     * Sets the value of field 'coefficientType'.
     * 
     * @param coefficientType the value of field 'coefficientType'.
     */
    public void setCoefficientType(
            final java.lang.String coefficientType) {
        this._coefficientType = coefficientType;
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

}
