package nl.ixvodex.fews.castor;

/**
 * Class SupportStationSetComplexType.
 */
public class SupportStationSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.DataTimeSeriesSetsComplexType _dataTimeSeriesSets;

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _supportStationTimeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SupportStationSetComplexType() {
        super();
        this._supportStationTimeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
    } //-- nl.ixvodex.fews.castor.SupportStationSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSupportStationTimeSeriesSet.
     * 
     * @param vSupportStationTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSupportStationTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vSupportStationTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        this._supportStationTimeSeriesSetList.add(vSupportStationTimeSeriesSet);
    }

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
     * Method getSupportStationTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getSupportStationTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._supportStationTimeSeriesSetList.toArray(array);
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

}
