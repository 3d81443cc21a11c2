package nl.ixvodex.fews.castor;

/**
 * Class ClimatologyTimeSeriesSets.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ClimatologyTimeSeriesSets implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _averageClimatologyValueTimeSeries.
     */
    private java.lang.Object _averageClimatologyValueTimeSeries;

    /**
     * Field _maximumClimatologyValueTimeSeries.
     */
    private java.lang.Object _maximumClimatologyValueTimeSeries;

    /**
     * Field _minimumClimatologyValueTimeSeries.
     */
    private java.lang.Object _minimumClimatologyValueTimeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClimatologyTimeSeriesSets() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getAverageClimatologyValueTimeSeries() {
        return this._averageClimatologyValueTimeSeries;
    }

    public java.lang.Object getMaximumClimatologyValueTimeSeries() {
        return this._maximumClimatologyValueTimeSeries;
    }

    public java.lang.Object getMinimumClimatologyValueTimeSeries() {
        return this._minimumClimatologyValueTimeSeries;
    }

    public void setAverageClimatologyValueTimeSeries(final java.lang.Object averageClimatologyValueTimeSeries) {
        this._averageClimatologyValueTimeSeries = averageClimatologyValueTimeSeries;
    }

    public void setMaximumClimatologyValueTimeSeries(final java.lang.Object maximumClimatologyValueTimeSeries) {
        this._maximumClimatologyValueTimeSeries = maximumClimatologyValueTimeSeries;
    }

    public void setMinimumClimatologyValueTimeSeries(final java.lang.Object minimumClimatologyValueTimeSeries) {
        this._minimumClimatologyValueTimeSeries = minimumClimatologyValueTimeSeries;
    }

}
