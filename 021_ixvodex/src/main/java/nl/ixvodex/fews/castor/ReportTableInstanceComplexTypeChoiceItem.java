package nl.ixvodex.fews.castor;

/**
 * Class ReportTableInstanceComplexTypeChoiceItem.
 */
public class ReportTableInstanceComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private TableTimeSeriesComplexType _timeSeries;

    /**
     * The three fields are independent. Each setter leaves the other two as they were, and each
     * getter returns null until its own setter has run.
     */
    private ReportTableRowInstanceComplexType _tableRow;

    /**
     * Typed as the table instance type itself, so an item can hold a whole nested table.
     */
    private ReportTableInstanceComplexType _table;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportTableInstanceComplexTypeChoiceItem() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'table'.
     * 
     * @return the value of field 'Table'.
     */
    public ReportTableInstanceComplexType getTable() {
        return this._table;
    }

    /**
     * Returns the value of field 'tableRow'.
     * 
     * @return the value of field 'TableRow'.
     */
    public ReportTableRowInstanceComplexType getTableRow() {
        return this._tableRow;
    }

    /**
     * Returns the value of field 'timeSeries'.
     * 
     * @return the value of field 'TimeSeries'.
     */
    public TableTimeSeriesComplexType getTimeSeries() {
        return this._timeSeries;
    }

    /**
     * Sets the value of field 'table'.
     * 
     * @param table the value of field 'table'.
     */
    public void setTable(final ReportTableInstanceComplexType table) {
        this._table = table;
    }

    /**
     * Sets the value of field 'tableRow'.
     * 
     * @param tableRow the value of field 'tableRow'.
     */
    public void setTableRow(final ReportTableRowInstanceComplexType tableRow) {
        this._tableRow = tableRow;
    }

    /**
     * Sets the value of field 'timeSeries'.
     * 
     * @param timeSeries the value of field 'timeSeries'.
     */
    public void setTimeSeries(final TableTimeSeriesComplexType timeSeries) {
        this._timeSeries = timeSeries;
    }

}
