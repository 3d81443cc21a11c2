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

}
