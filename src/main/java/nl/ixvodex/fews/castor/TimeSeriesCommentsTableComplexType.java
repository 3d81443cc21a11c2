package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesCommentsTableComplexType.
 */
public class TimeSeriesCommentsTableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _commentColumn;

    private java.lang.String _seriesKeyColumn;

    private java.lang.String _table;

    private java.lang.String _timeStampColumn;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesCommentsTableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesCommentsTableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'commentColumn'.
     * 
     * @return the value of field 'CommentColumn'.
     */
    public java.lang.String getCommentColumn(
    ) {
        return this._commentColumn;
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
     * Sets the value of field 'commentColumn'.
     * 
     * @param commentColumn the value of field 'commentColumn'.
     */
    public void setCommentColumn(
            final java.lang.String commentColumn) {
        this._commentColumn = commentColumn;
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

}
