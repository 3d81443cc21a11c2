package nl.ixvodex.fews.castor;

/**
 * Class OvertoppingDataCoefficientComplexType.
 */
public class OvertoppingDataCoefficientComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.DataTypeEnumStringType _dataType;

    private nl.ixvodex.fews.castor.Value _value;

    private nl.ixvodex.fews.castor.VariableComplexType _variable;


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
    public nl.ixvodex.fews.castor.Value getValue(
    ) {
        return this._value;
    }

    /**
     * Returns the value of field 'variable'.
     * 
     * @return the value of field 'Variable'.
     */
    public nl.ixvodex.fews.castor.VariableComplexType getVariable(
    ) {
        return this._variable;
    }

}
