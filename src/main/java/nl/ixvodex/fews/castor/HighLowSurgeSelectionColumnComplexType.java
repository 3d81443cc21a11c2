package nl.ixvodex.fews.castor;

/**
 * Class HighLowSurgeSelectionColumnComplexType.
 */
public class HighLowSurgeSelectionColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesFilterComplexType _timeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public HighLowSurgeSelectionColumnComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.HighLowSurgeSelectionColumnComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Sets the value of field 'timeSeries'.
     * 
     * @param timeSeries the value of field 'timeSeries'.
     */
    public void setTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType timeSeries) {
        this._timeSeries = timeSeries;
    }

}
