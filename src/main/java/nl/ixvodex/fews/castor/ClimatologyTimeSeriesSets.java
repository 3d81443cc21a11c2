package nl.ixvodex.fews.castor;

/**
 * Class ClimatologyTimeSeriesSets.
 */
public class ClimatologyTimeSeriesSets implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _averageClimatologyValueTimeSeries.
     */
    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _averageClimatologyValueTimeSeries;

    /**
     * Field _minimumClimatologyValueTimeSeries.
     */
    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _minimumClimatologyValueTimeSeries;

    /**
     * Field _maximumClimatologyValueTimeSeries.
     */
    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _maximumClimatologyValueTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClimatologyTimeSeriesSets() {
        super();
    } //-- nl.ixvodex.fews.castor.ClimatologyTimeSeriesSets()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'averageClimatologyValueTimeSeries'.
     * 
     * @return the value of field 'averageClimatologyValueTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getAverageClimatologyValueTimeSeries(
    ) {
        return this._averageClimatologyValueTimeSeries;
    }

    /**
     * Sets the value of field 'averageClimatologyValueTimeSeries'.
     * 
     * @param averageClimatologyValueTimeSeries the value of field 'averageClimatologyValueTimeSeries'.
     */
    public void setAverageClimatologyValueTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType averageClimatologyValueTimeSeries) {
        this._averageClimatologyValueTimeSeries = averageClimatologyValueTimeSeries;
    }

    /**
     * Returns the value of field 'minimumClimatologyValueTimeSeries'.
     * 
     * @return the value of field 'minimumClimatologyValueTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getMinimumClimatologyValueTimeSeries(
    ) {
        return this._minimumClimatologyValueTimeSeries;
    }

    /**
     * Sets the value of field 'minimumClimatologyValueTimeSeries'.
     * 
     * @param minimumClimatologyValueTimeSeries the value of field 'minimumClimatologyValueTimeSeries'.
     */
    public void setMinimumClimatologyValueTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType minimumClimatologyValueTimeSeries) {
        this._minimumClimatologyValueTimeSeries = minimumClimatologyValueTimeSeries;
    }

    /**
     * Returns the value of field 'maximumClimatologyValueTimeSeries'.
     * 
     * @return the value of field 'maximumClimatologyValueTimeSeries'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getMaximumClimatologyValueTimeSeries(
    ) {
        return this._maximumClimatologyValueTimeSeries;
    }

    /**
     * Sets the value of field 'maximumClimatologyValueTimeSeries'.
     * 
     * @param maximumClimatologyValueTimeSeries the value of field 'maximumClimatologyValueTimeSeries'.
     */
    public void setMaximumClimatologyValueTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType maximumClimatologyValueTimeSeries) {
        this._maximumClimatologyValueTimeSeries = maximumClimatologyValueTimeSeries;
    }


}
