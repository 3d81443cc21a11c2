package nl.ixvodex.fews.castor;

/**
 * Class ForecastPerformanceTableFormatComplexType.
 */
public class ForecastPerformanceTableFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _tableStyle;

    private nl.ixvodex.fews.castor.ReportColumnComplexType _commentColumn;

    private nl.ixvodex.fews.castor.ReportColumnComplexType _forecastTimeColumn;

    private nl.ixvodex.fews.castor.ReportColumnComplexType _forecastEventTimeColumn;

    private nl.ixvodex.fews.castor.ReportColumnComplexType _forecastValueColumn;

    private nl.ixvodex.fews.castor.ReportColumnComplexType _observedValueColumn;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastPerformanceTableFormatComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecastPerformanceTableFormatComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'commentColumn'.
     * 
     * @return the value of field 'CommentColumn'.
     */
    public nl.ixvodex.fews.castor.ReportColumnComplexType getCommentColumn(
    ) {
        return this._commentColumn;
    }

    /**
     * Returns the value of field 'forecastEventTimeColumn'.
     * 
     * @return the value of field 'ForecastEventTimeColumn'.
     */
    public nl.ixvodex.fews.castor.ReportColumnComplexType getForecastEventTimeColumn(
    ) {
        return this._forecastEventTimeColumn;
    }

    /**
     * Returns the value of field 'forecastTimeColumn'.
     * 
     * @return the value of field 'ForecastTimeColumn'.
     */
    public nl.ixvodex.fews.castor.ReportColumnComplexType getForecastTimeColumn(
    ) {
        return this._forecastTimeColumn;
    }

    /**
     * Returns the value of field 'forecastValueColumn'.
     * 
     * @return the value of field 'ForecastValueColumn'.
     */
    public nl.ixvodex.fews.castor.ReportColumnComplexType getForecastValueColumn(
    ) {
        return this._forecastValueColumn;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'observedValueColumn'.
     * 
     * @return the value of field 'ObservedValueColumn'.
     */
    public nl.ixvodex.fews.castor.ReportColumnComplexType getObservedValueColumn(
    ) {
        return this._observedValueColumn;
    }

    /**
     * Returns the value of field 'tableStyle'.
     * 
     * @return the value of field 'TableStyle'.
     */
    public java.lang.String getTableStyle(
    ) {
        return this._tableStyle;
    }

    /**
     * Sets the value of field 'commentColumn'.
     * 
     * @param commentColumn the value of field 'commentColumn'.
     */
    public void setCommentColumn(
            final nl.ixvodex.fews.castor.ReportColumnComplexType commentColumn) {
        this._commentColumn = commentColumn;
    }

    /**
     * Sets the value of field 'forecastEventTimeColumn'.
     * 
     * @param forecastEventTimeColumn the value of field 'forecastEventTimeColumn'.
     */
    public void setForecastEventTimeColumn(
            final nl.ixvodex.fews.castor.ReportColumnComplexType forecastEventTimeColumn) {
        this._forecastEventTimeColumn = forecastEventTimeColumn;
    }

    /**
     * Sets the value of field 'forecastTimeColumn'.
     * 
     * @param forecastTimeColumn the value of field 'forecastTimeColumn'.
     */
    public void setForecastTimeColumn(
            final nl.ixvodex.fews.castor.ReportColumnComplexType forecastTimeColumn) {
        this._forecastTimeColumn = forecastTimeColumn;
    }

    /**
     * Sets the value of field 'forecastValueColumn'.
     * 
     * @param forecastValueColumn the value of field 'forecastValueColumn'.
     */
    public void setForecastValueColumn(
            final nl.ixvodex.fews.castor.ReportColumnComplexType forecastValueColumn) {
        this._forecastValueColumn = forecastValueColumn;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'observedValueColumn'.
     * 
     * @param observedValueColumn the value of field 'observedValueColumn'.
     */
    public void setObservedValueColumn(
            final nl.ixvodex.fews.castor.ReportColumnComplexType observedValueColumn) {
        this._observedValueColumn = observedValueColumn;
    }

    /**
     * Sets the value of field 'tableStyle'.
     * 
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(
            final java.lang.String tableStyle) {
        this._tableStyle = tableStyle;
    }

}
