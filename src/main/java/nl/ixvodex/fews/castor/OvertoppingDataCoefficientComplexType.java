package nl.ixvodex.fews.castor;

/**
 * Class OvertoppingDataCoefficientComplexType.
 */
public class OvertoppingDataCoefficientComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.DataTypeEnumStringType _dataType;

    private java.lang.String _value;

    private java.lang.String _variable;


      //----------------/
     //- Constructors -/
    //----------------/

    public OvertoppingDataCoefficientComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OvertoppingDataCoefficientComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dataType'.
     * 
     * @return the value of field 'DataType'.
     */
    public nl.ixvodex.fews.castor.types.DataTypeEnumStringType getDataType(
    ) {
        return this._dataType;
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'Value'.
     */
    public java.lang.String getValue(
    ) {
        return this._value;
    }

    /**
     * Returns the value of field 'variable'.
     * 
     * @return the value of field 'Variable'.
     */
    public java.lang.String getVariable(
    ) {
        return this._variable;
    }

    /**
     * Sets the value of field 'dataType'.
     * 
     * @param dataType the value of field 'dataType'.
     */
    public void setDataType(
            final nl.ixvodex.fews.castor.types.DataTypeEnumStringType dataType) {
        this._dataType = dataType;
    }

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(
            final java.lang.String value) {
        this._value = value;
    }

    /**
     * Sets the value of field 'variable'.
     * 
     * @param variable the value of field 'variable'.
     */
    public void setVariable(
            final java.lang.String variable) {
        this._variable = variable;
    }

}
