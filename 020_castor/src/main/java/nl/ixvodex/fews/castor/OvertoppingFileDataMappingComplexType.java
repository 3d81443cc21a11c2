package nl.ixvodex.fews.castor;

/**
 * Class OvertoppingFileDataMappingComplexType.
 */
public class OvertoppingFileDataMappingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _column;

    private java.lang.String _columnHeader;

    private nl.ixvodex.fews.castor.types.DataTypeEnumStringType _dataType;

    private java.lang.String _ordering;

    private nl.ixvodex.fews.castor.VariableComplexType _variable;


      //----------------/
     //- Constructors -/
    //----------------/

    public OvertoppingFileDataMappingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OvertoppingFileDataMappingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'column'.
     * 
     * @return the value of field 'Column'.
     */
    public int getColumn(
    ) {
        return this._column;
    }

    /**
     * Returns the value of field 'columnHeader'.
     * 
     * @return the value of field 'ColumnHeader'.
     */
    public java.lang.String getColumnHeader(
    ) {
        return this._columnHeader;
    }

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
     * Returns the value of field 'ordering'.
     * 
     * @return the value of field 'Ordering'.
     */
    public java.lang.String getOrdering(
    ) {
        return this._ordering;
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
