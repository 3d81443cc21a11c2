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

    private nl.ixvodex.fews.castor.types.OvertoppingOrderingEnumStringType _ordering;

    private java.lang.String _variable;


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
    public nl.ixvodex.fews.castor.types.OvertoppingOrderingEnumStringType getOrdering(
    ) {
        return this._ordering;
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
     * Sets the value of field 'column'.
     * 
     * @param column the value of field 'column'.
     */
    public void setColumn(
            final int column) {
        this._column = column;
    }

    /**
     * Sets the value of field 'columnHeader'.
     * 
     * @param columnHeader the value of field 'columnHeader'.
     */
    public void setColumnHeader(
            final java.lang.String columnHeader) {
        this._columnHeader = columnHeader;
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
     * Sets the value of field 'ordering'.
     * 
     * @param ordering the value of field 'ordering'.
     */
    public void setOrdering(
            final nl.ixvodex.fews.castor.types.OvertoppingOrderingEnumStringType ordering) {
        this._ordering = ordering;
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
