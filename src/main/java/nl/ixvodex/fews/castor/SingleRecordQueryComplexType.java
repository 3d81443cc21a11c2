package nl.ixvodex.fews.castor;

/**
 * Class SingleRecordQueryComplexType.
 */
public class SingleRecordQueryComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _benchmarkText;

    private java.lang.String _itemText;

    private java.lang.String _recordId;

    private java.lang.String _statusField;

    private java.lang.String _tableName;


      //----------------/
     //- Constructors -/
    //----------------/

    public SingleRecordQueryComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SingleRecordQueryComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'benchmarkText'.
     * 
     * @return the value of field 'BenchmarkText'.
     */
    public java.lang.String getBenchmarkText(
    ) {
        return this._benchmarkText;
    }

    /**
     * Returns the value of field 'itemText'.
     * 
     * @return the value of field 'ItemText'.
     */
    public java.lang.String getItemText(
    ) {
        return this._itemText;
    }

    /**
     * Returns the value of field 'recordId'.
     * 
     * @return the value of field 'RecordId'.
     */
    public java.lang.String getRecordId(
    ) {
        return this._recordId;
    }

    /**
     * Returns the value of field 'statusField'.
     * 
     * @return the value of field 'StatusField'.
     */
    public java.lang.String getStatusField(
    ) {
        return this._statusField;
    }

    /**
     * Returns the value of field 'tableName'.
     * 
     * @return the value of field 'TableName'.
     */
    public java.lang.String getTableName(
    ) {
        return this._tableName;
    }

    /**
     * Sets the value of field 'benchmarkText'.
     * 
     * @param benchmarkText the value of field 'benchmarkText'.
     */
    public void setBenchmarkText(
            final java.lang.String benchmarkText) {
        this._benchmarkText = benchmarkText;
    }

    /**
     * Sets the value of field 'itemText'.
     * 
     * @param itemText the value of field 'itemText'.
     */
    public void setItemText(
            final java.lang.String itemText) {
        this._itemText = itemText;
    }

    /**
     * Sets the value of field 'recordId'.
     * 
     * @param recordId the value of field 'recordId'.
     */
    public void setRecordId(
            final java.lang.String recordId) {
        this._recordId = recordId;
    }

    /**
     * Sets the value of field 'statusField'.
     * 
     * @param statusField the value of field 'statusField'.
     */
    public void setStatusField(
            final java.lang.String statusField) {
        this._statusField = statusField;
    }

    /**
     * Sets the value of field 'tableName'.
     * 
     * @param tableName the value of field 'tableName'.
     */
    public void setTableName(
            final java.lang.String tableName) {
        this._tableName = tableName;
    }

}
