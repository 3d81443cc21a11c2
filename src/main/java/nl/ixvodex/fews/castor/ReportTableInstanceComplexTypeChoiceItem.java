package nl.ixvodex.fews.castor;

/**
 * Class ReportTableInstanceComplexTypeChoiceItem.
 */
public class ReportTableInstanceComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * A (sub)table.
     */
    private nl.ixvodex.fews.castor.ReportTableInstanceComplexType _table;

    /**
     * A row in a table.
     */
    private nl.ixvodex.fews.castor.ReportTableRowInstanceComplexType _tableRow;

    /**
     * A time series.
     */
    private nl.ixvodex.fews.castor.TableTimeSeriesComplexType _timeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportTableInstanceComplexTypeChoiceItem() {
        // The three fields are independent: nothing in this class stops more than one of table,
        // row and time series from being set at once, and all are null on a new instance.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'table'. The field 'table' has the
     * following description: A (sub)table.
     * 
     * @return the value of field 'Table'.
     */
    public nl.ixvodex.fews.castor.ReportTableInstanceComplexType getTable()
    {
        // A table entry holds its own list of choice entries, so tables can nest inside tables.
        return this._table;
    }

    /**
     * Returns the value of field 'tableRow'. The field 'tableRow'
     * has the following description: A row in a table.
     * 
     * @return the value of field 'TableRow'.
     */
    public nl.ixvodex.fews.castor.ReportTableRowInstanceComplexType getTableRow()
    {
        return this._tableRow;
    }

    /**
     * Returns the value of field 'timeSeries'. The field
     * 'timeSeries' has the following description: A time series.
     * 
     * @return the value of field 'TimeSeries'.
     */
    public nl.ixvodex.fews.castor.TableTimeSeriesComplexType getTimeSeries()
    {
        // Returns null unless this entry was given a time series.
        return this._timeSeries;
    }

    /**
     * Sets the value of field 'table'. The field 'table' has the
     * following description: A (sub)table.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(final nl.ixvodex.fews.castor.ReportTableInstanceComplexType table)
    {
        this._table = table;
    }

    /**
     * Sets the value of field 'tableRow'. The field 'tableRow' has
     * the following description: A row in a table.
     * 
     * @param tableRow the value of field 'tableRow'.
     */
    public void setTableRow(final nl.ixvodex.fews.castor.ReportTableRowInstanceComplexType tableRow)
    {
        this._tableRow = tableRow;
    }

    /**
     * Sets the value of field 'timeSeries'. The field 'timeSeries'
     * has the following description: A time series.
     * 
     * @param timeSeries the value of field 'timeSeries'.
     */
    public void setTimeSeries(final nl.ixvodex.fews.castor.TableTimeSeriesComplexType timeSeries)
    {
        this._timeSeries = timeSeries;
    }

}
