package nl.ixvodex.fews.castor;

/**
 * Class AggregationPeriodsTableComplexType.
 */
public class AggregationPeriodsTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _idColumn;

    private java.lang.String _table;

    private java.lang.String _keyColumn;


      //----------------/
     //- Constructors -/
    //----------------/

    public AggregationPeriodsTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.AggregationPeriodsTableComplexType()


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
     * Sets the value of field 'table'.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(
            final java.lang.String table) {
        this._table = table;
    }

}
