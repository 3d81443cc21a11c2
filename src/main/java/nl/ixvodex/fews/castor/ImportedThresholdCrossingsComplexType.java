package nl.ixvodex.fews.castor;

/**
 * Class ImportedThresholdCrossingsComplexType.
 */
public class ImportedThresholdCrossingsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetsGroup _timeSeriesSetsGroup;

    private nl.ixvodex.fews.castor.ThresholdPropertyComplexType _timeSeriesProperty;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportedThresholdCrossingsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportedThresholdCrossingsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeSeriesProperty'.
     * 
     * @return the value of field 'TimeSeriesProperty'.
     */
    public nl.ixvodex.fews.castor.ThresholdPropertyComplexType getTimeSeriesProperty(
    ) {
        return this._timeSeriesProperty;
    }

    /**
     * Returns the value of field 'timeSeriesSetsGroup'.
     * 
     * @return the value of field 'TimeSeriesSetsGroup'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetsGroup getTimeSeriesSetsGroup(
    ) {
        return this._timeSeriesSetsGroup;
    }

    /**
     * Sets the value of field 'timeSeriesProperty'.
     * 
     * @param timeSeriesProperty the value of field 'timeSeriesProperty'.
     */
    public void setTimeSeriesProperty(
            final nl.ixvodex.fews.castor.ThresholdPropertyComplexType timeSeriesProperty) {
        this._timeSeriesProperty = timeSeriesProperty;
    }

    /**
     * Sets the value of field 'timeSeriesSetsGroup'.
     * 
     * @param timeSeriesSetsGroup the value of field 'timeSeriesSetsGroup'.
     */
    public void setTimeSeriesSetsGroup(
            final nl.ixvodex.fews.castor.TimeSeriesSetsGroup timeSeriesSetsGroup) {
        this._timeSeriesSetsGroup = timeSeriesSetsGroup;
    }

}
