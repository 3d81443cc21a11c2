package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesValuesAndFlagsTableComplexType.
 */
public class TimeSeriesValuesAndFlagsTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _flagsColumn;

    private java.lang.String _seriesKeyColumn;

    private java.lang.String _table;

    private java.lang.String _timeStampColumn;

    private java.lang.String _valueColumn;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesValuesAndFlagsTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesValuesAndFlagsTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'flagsColumn'.
     * 
     * @return the value of field 'FlagsColumn'.
     */
    public java.lang.String getFlagsColumn(
    ) {
        return this._flagsColumn;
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
     * Returns the value of field 'timeStampColumn'.
     * 
     * @return the value of field 'TimeStampColumn'.
     */
    public java.lang.String getTimeStampColumn(
    ) {
        return this._timeStampColumn;
    }

    /**
     * Returns the value of field 'valueColumn'.
     * 
     * @return the value of field 'ValueColumn'.
     */
    public java.lang.String getValueColumn(
    ) {
        return this._valueColumn;
    }

    /**
     * Sets the value of field 'flagsColumn'.
     * 
     * @param flagsColumn the value of field 'flagsColumn'.
     */
    public void setFlagsColumn(
            final java.lang.String flagsColumn) {
        this._flagsColumn = flagsColumn;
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

    /**
     * Sets the value of field 'timeStampColumn'.
     * 
     * @param timeStampColumn the value of field 'timeStampColumn'.
     */
    public void setTimeStampColumn(
            final java.lang.String timeStampColumn) {
        this._timeStampColumn = timeStampColumn;
    }

    /**
     * Sets the value of field 'valueColumn'.
     * 
     * @param valueColumn the value of field 'valueColumn'.
     */
    public void setValueColumn(
            final java.lang.String valueColumn) {
        this._valueColumn = valueColumn;
    }

}
