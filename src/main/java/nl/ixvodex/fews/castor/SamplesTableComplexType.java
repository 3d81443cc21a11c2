package nl.ixvodex.fews.castor;

/**
 * Class SamplesTableComplexType.
 */
public class SamplesTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _descriptionColumn;

    private java.lang.String _idColumn;

    private java.lang.String _locationKeyColumn;

    private java.lang.String _table;

    private java.lang.String _timeStampColumn;


      //----------------/
     //- Constructors -/
    //----------------/

    public SamplesTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SamplesTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'descriptionColumn'.
     * 
     * @return the value of field 'DescriptionColumn'.
     */
    public java.lang.String getDescriptionColumn(
    ) {
        return this._descriptionColumn;
    }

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
     * Returns the value of field 'locationKeyColumn'.
     * 
     * @return the value of field 'LocationKeyColumn'.
     */
    public java.lang.String getLocationKeyColumn(
    ) {
        return this._locationKeyColumn;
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
     * Returns the value of field 'timeStampColumn'.
     * 
     * @return the value of field 'TimeStampColumn'.
     */
    public java.lang.String getTimeStampColumn(
    ) {
        return this._timeStampColumn;
    }

    /**
     * Sets the value of field 'descriptionColumn'.
     * 
     * @param descriptionColumn the value of field 'descriptionColumn'.
     */
    public void setDescriptionColumn(
            final java.lang.String descriptionColumn) {
        this._descriptionColumn = descriptionColumn;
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
     * Sets the value of field 'locationKeyColumn'.
     * 
     * @param locationKeyColumn the value of field 'locationKeyColumn'.
     */
    public void setLocationKeyColumn(
            final java.lang.String locationKeyColumn) {
        this._locationKeyColumn = locationKeyColumn;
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

    /**
     * Sets the value of field 'timeStampColumn'.
     * 
     * @param timeStampColumn the value of field 'timeStampColumn'.
     */
    public void setTimeStampColumn(
            final java.lang.String timeStampColumn) {
        this._timeStampColumn = timeStampColumn;
    }

}
