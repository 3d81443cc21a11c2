package nl.ixvodex.fews.castor;

/**
 * Class SupportStationSetComplexType.
 */
public class SupportStationSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DataTimeSeriesSetsComplexType _dataTimeSeriesSets;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _supportStationTimeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public SupportStationSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SupportStationSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dataTimeSeriesSets'.
     * 
     * @return the value of field 'DataTimeSeriesSets'.
     */
    public nl.ixvodex.fews.castor.DataTimeSeriesSetsComplexType getDataTimeSeriesSets(
    ) {
        return this._dataTimeSeriesSets;
    }

    /**
     * Returns the value of field 'supportStationTimeSeriesSet'.
     * 
     * @return the value of field 'SupportStationTimeSeriesSet'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType getSupportStationTimeSeriesSet(
    ) {
        return this._supportStationTimeSeriesSet;
    }

    /**
     * Sets the value of field 'dataTimeSeriesSets'.
     * 
     * @param dataTimeSeriesSets the value of field 'dataTimeSeriesSets'.
     */
    public void setDataTimeSeriesSets(
            final nl.ixvodex.fews.castor.DataTimeSeriesSetsComplexType dataTimeSeriesSets) {
        this._dataTimeSeriesSets = dataTimeSeriesSets;
    }

    /**
     * Sets the value of field 'supportStationTimeSeriesSet'.
     * 
     * @param supportStationTimeSeriesSet the value of field 'supportStationTimeSeriesSet'.
     */
    public void setSupportStationTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType supportStationTimeSeriesSet) {
        this._supportStationTimeSeriesSet = supportStationTimeSeriesSet;
    }

}
