package nl.ixvodex.fews.castor;

/**
 * Class TimeStepsTableComplexType.
 */
public class TimeStepsTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _idColumn;

    private java.lang.String _keyColumn;

    private java.lang.String _labelColumn;

    private java.lang.String _table;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeStepsTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeStepsTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'idColumn'.
     * 
     * @return the value of field 'IdColumn'.
     */
    public java.lang.String getIdColumn(
    ) {
        return this._idColumn;
    }

    /**
     * Returns the value of field 'keyColumn'.
     * 
     * @return the value of field 'KeyColumn'.
     */
    public java.lang.String getKeyColumn(
    ) {
        return this._keyColumn;
    }

    /**
     * Returns the value of field 'labelColumn'.
     * 
     * @return the value of field 'LabelColumn'.
     */
    public java.lang.String getLabelColumn(
    ) {
        return this._labelColumn;
    }

    /**
     * Returns the value of field 'table'.
     * 
     * @return the value of field 'Table'.
     */
    public java.lang.String getTable(
    ) {
        return this._table;
    }

    /**
     * Sets the value of field 'idColumn'.
     * 
     * @param idColumn the value of field 'idColumn'.
     */
    public void setIdColumn(
            final java.lang.String idColumn) {
        this._idColumn = idColumn;
    }

    /**
     * Sets the value of field 'keyColumn'.
     * 
     * @param keyColumn the value of field 'keyColumn'.
     */
    public void setKeyColumn(
            final java.lang.String keyColumn) {
        this._keyColumn = keyColumn;
    }

    /**
     * Sets the value of field 'labelColumn'.
     * 
     * @param labelColumn the value of field 'labelColumn'.
     */
    public void setLabelColumn(
            final java.lang.String labelColumn) {
        this._labelColumn = labelColumn;
    }

    /**
     * Sets the value of field 'table'.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(
            final java.lang.String table) {
        this._table = table;
    }

}
