package nl.ixvodex.fews.castor;

/**
 * Class FilterTimeSeriesKeysTableComplexType.
 */
public class FilterTimeSeriesKeysTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _table;

    private java.lang.String _filterKeyColumn;

    private java.lang.String _seriesKeyColumn;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterTimeSeriesKeysTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FilterTimeSeriesKeysTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'filterKeyColumn'.
     * 
     * @return the value of field 'FilterKeyColumn'.
     */
    public java.lang.String getFilterKeyColumn(
    ) {
        return this._filterKeyColumn;
    }

    /**
     * Returns the value of field 'seriesKeyColumn'.
     * 
     * @return the value of field 'SeriesKeyColumn'.
     */
    public java.lang.String getSeriesKeyColumn(
    ) {
        return this._seriesKeyColumn;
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
     * Sets the value of field 'filterKeyColumn'.
     * 
     * @param filterKeyColumn the value of field 'filterKeyColumn'.
     */
    public void setFilterKeyColumn(
            final java.lang.String filterKeyColumn) {
        this._filterKeyColumn = filterKeyColumn;
    }

    /**
     * Sets the value of field 'seriesKeyColumn'.
     * 
     * @param seriesKeyColumn the value of field 'seriesKeyColumn'.
     */
    public void setSeriesKeyColumn(
            final java.lang.String seriesKeyColumn) {
        this._seriesKeyColumn = seriesKeyColumn;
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
