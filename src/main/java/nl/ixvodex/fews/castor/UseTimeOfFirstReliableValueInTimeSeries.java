package nl.ixvodex.fews.castor;

/**
 * Class UseTimeOfFirstReliableValueInTimeSeries.
 */
public class UseTimeOfFirstReliableValueInTimeSeries implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public UseTimeOfFirstReliableValueInTimeSeries() {
        super();
    } //-- nl.ixvodex.fews.castor.UseTimeOfFirstReliableValueInTimeSeries()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'timeSeriesSet'.
     * 
     * @return the value of field 'TimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getTimeSeriesSet(
    ) {
        return this._timeSeriesSet;
    }

    /**
     * Sets the value of field 'timeSeriesSet'.
     * 
     * @param timeSeriesSet the value of field 'timeSeriesSet'.
     */
    public void setTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType timeSeriesSet) {
        this._timeSeriesSet = timeSeriesSet;
    }

}
