package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesImportGeneralComplexTypeChoice4.
 */
public class TimeSeriesImportGeneralComplexTypeChoice4 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dataFeedId;

    private nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType _relativeViewPeriod;

    private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence _timeSeriesImportGeneralComplexTypeChoice4Sequence;

    private nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2 _timeSeriesImportGeneralComplexTypeChoice4Sequence2;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesImportGeneralComplexTypeChoice4() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dataFeedId'.
     * 
     * @return the value of field 'DataFeedId'.
     */
    public java.lang.String getDataFeedId(
    ) {
        return this._dataFeedId;
    }

    /**
     * Returns the value of field 'relativeViewPeriod'.
     * 
     * @return the value of field 'RelativeViewPeriod'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType getRelativeViewPeriod(
    ) {
        return this._relativeViewPeriod;
    }

    /**
     * Returns the value of field 'timeSeriesImportGeneralComplexTypeChoice4Sequence'.
     * 
     * @return the value of field 'TimeSeriesImportGeneralComplexTypeChoice4Sequence'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence getTimeSeriesImportGeneralComplexTypeChoice4Sequence(
    ) {
        return this._timeSeriesImportGeneralComplexTypeChoice4Sequence;
    }

    /**
     * Returns the value of field 'timeSeriesImportGeneralComplexTypeChoice4Sequence2'.
     * 
     * @return the value of field 'TimeSeriesImportGeneralComplexTypeChoice4Sequence2'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2 getTimeSeriesImportGeneralComplexTypeChoice4Sequence2(
    ) {
        return this._timeSeriesImportGeneralComplexTypeChoice4Sequence2;
    }

    /**
     * Sets the value of field 'dataFeedId'.
     * 
     * @param dataFeedId the value of field 'dataFeedId'.
     */
    public void setDataFeedId(
            final java.lang.String dataFeedId) {
        this._dataFeedId = dataFeedId;
    }

    /**
     * Sets the value of field 'relativeViewPeriod'.
     * 
     * @param relativeViewPeriod the value of field 'relativeViewPeriod'.
     */
    public void setRelativeViewPeriod(
            final nl.ixvodex.fews.castor.TimeSeriesSetRelativePeriodComplexType relativeViewPeriod) {
        this._relativeViewPeriod = relativeViewPeriod;
    }

    /**
     * Sets the value of field 'timeSeriesImportGeneralComplexTypeChoice4Sequence'.
     * 
     * @param timeSeriesImportGeneralComplexTypeChoice4Sequence the value of field 'timeSeriesImportGeneralComplexTypeChoice4Sequence'.
     */
    public void setTimeSeriesImportGeneralComplexTypeChoice4Sequence(
            final nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence timeSeriesImportGeneralComplexTypeChoice4Sequence) {
        this._timeSeriesImportGeneralComplexTypeChoice4Sequence = timeSeriesImportGeneralComplexTypeChoice4Sequence;
    }

    /**
     * Sets the value of field 'timeSeriesImportGeneralComplexTypeChoice4Sequence2'.
     * 
     * @param timeSeriesImportGeneralComplexTypeChoice4Sequence2 the value of field 'timeSeriesImportGeneralComplexTypeChoice4Sequence2'.
     */
    public void setTimeSeriesImportGeneralComplexTypeChoice4Sequence2(
            final nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice4Sequence2 timeSeriesImportGeneralComplexTypeChoice4Sequence2) {
        this._timeSeriesImportGeneralComplexTypeChoice4Sequence2 = timeSeriesImportGeneralComplexTypeChoice4Sequence2;
    }

}
