/*
 * Holds eight independent string settings, each read and written only through its own getter and
 * setter pair, and is Serializable so an instance can be written out together with its strings. No
 * method checks or transforms a value. A setter stores the given reference, the matching getter
 * returns that same reference, and no field depends on another.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesManualEditsHistoryTableComplexType.
 * 
 * Bound through TimeSeriesManualEditsHistoryTableComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class TimeSeriesManualEditsHistoryTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _table.
     */
    private java.lang.String _table;

    /**
     * Field _seriesKeyColumn.
     */
    private java.lang.String _seriesKeyColumn;

    /**
     * Field _timeStampColumn.
     */
    private java.lang.String _timeStampColumn;

    /**
     * Field _editTimeStampColumn.
     */
    private java.lang.String _editTimeStampColumn;

    /**
     * Field _userKeyColumn.
     */
    private java.lang.String _userKeyColumn;

    /**
     * Field _valueColumn.
     */
    private java.lang.String _valueColumn;

    /**
     * Field _flagsColumn.
     */
    private java.lang.String _flagsColumn;

    /**
     * Field _commentColumn.
     */
    private java.lang.String _commentColumn;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesManualEditsHistoryTableComplexType() {
        // Leaves all eight strings null, so any getter called before its setter returns null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getCommentColumn() {
        return this._commentColumn;
    }

    public java.lang.String getEditTimeStampColumn() {
        return this._editTimeStampColumn;
    }

    public java.lang.String getFlagsColumn() {
        return this._flagsColumn;
    }

    public java.lang.String getSeriesKeyColumn() {
        return this._seriesKeyColumn;
    }

    /**
     * The table value is not tied to the column values, so changing it leaves the other seven as
     * they were.
     */
    public java.lang.String getTable() {
        return this._table;
    }

    public java.lang.String getTimeStampColumn() {
        return this._timeStampColumn;
    }

    public java.lang.String getUserKeyColumn() {
        return this._userKeyColumn;
    }

    public java.lang.String getValueColumn() {
        return this._valueColumn;
    }

    /**
     * Setters accept null and store it as is, so the paired getter returns null again. There is no
     * has flag, so a null value and a field that was never set look the same.
     */
    public void setCommentColumn(final java.lang.String commentColumn) {
        this._commentColumn = commentColumn;
    }

    public void setEditTimeStampColumn(final java.lang.String editTimeStampColumn) {
        this._editTimeStampColumn = editTimeStampColumn;
    }

    public void setFlagsColumn(final java.lang.String flagsColumn) {
        this._flagsColumn = flagsColumn;
    }

    public void setSeriesKeyColumn(final java.lang.String seriesKeyColumn) {
        this._seriesKeyColumn = seriesKeyColumn;
    }

    public void setTable(final java.lang.String table) {
        this._table = table;
    }

    public void setTimeStampColumn(final java.lang.String timeStampColumn) {
        this._timeStampColumn = timeStampColumn;
    }

    public void setUserKeyColumn(final java.lang.String userKeyColumn) {
        this._userKeyColumn = userKeyColumn;
    }

    public void setValueColumn(final java.lang.String valueColumn) {
        this._valueColumn = valueColumn;
    }

}
