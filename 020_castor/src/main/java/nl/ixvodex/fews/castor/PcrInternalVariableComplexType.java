package nl.ixvodex.fews.castor;

/**
 * Class PcrInternalVariableComplexType.
 */
public class PcrInternalVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.DataTypeEnumStringType _dataType;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public PcrInternalVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PcrInternalVariableComplexType()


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
     * Returns the value of field 'variableId'.
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId(
    ) {
        return this._variableId;
    }

}
