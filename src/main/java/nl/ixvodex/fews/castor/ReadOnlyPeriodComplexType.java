package nl.ixvodex.fews.castor;

/**
 * Class ReadOnlyPeriodComplexType.
 */
public class ReadOnlyPeriodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RelativeTimeComplexType _relativeTime;

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _timeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReadOnlyPeriodComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ReadOnlyPeriodComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'relativeTime'.
     * 
     * @return the value of field 'RelativeTime'.
     */
    public nl.ixvodex.fews.castor.RelativeTimeComplexType getRelativeTime(
    ) {
        return this._relativeTime;
    }

    /**
     * Returns the value of field 'timeSeries'.
     * 
     * @return the value of field 'TimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType getTimeSeries(
    ) {
        return this._timeSeries;
    }

    /**
     * Sets the value of field 'relativeTime'.
     * 
     * @param relativeTime the value of field 'relativeTime'.
     */
    public void setRelativeTime(
            final nl.ixvodex.fews.castor.RelativeTimeComplexType relativeTime) {
        this._relativeTime = relativeTime;
    }

    /**
     * Sets the value of field 'timeSeries'.
     * 
     * @param timeSeries the value of field 'timeSeries'.
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType timeSeries) {
        this._timeSeries = timeSeries;
    }

}
