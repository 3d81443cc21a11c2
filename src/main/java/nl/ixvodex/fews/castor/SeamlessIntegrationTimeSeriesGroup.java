package nl.ixvodex.fews.castor;

/**
 * Class SeamlessIntegrationTimeSeriesGroup.
 */
public class SeamlessIntegrationTimeSeriesGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _notUsedForSeamlessIntegration;

    /**
     * keeps track of state for field: _notUsedForSeamlessIntegration
     */
    private boolean _has_notUsedForSeamlessIntegration;

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesFilterComplexType> _seamlessIntegrationTimeSeriesList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SeamlessIntegrationTimeSeriesGroup() {
        super();
        this._seamlessIntegrationTimeSeriesList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesFilterComplexType>();
    } //-- nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSeamlessIntegrationTimeSeries.
     * 
     * @param vSeamlessIntegrationTimeSeries
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSeamlessIntegrationTimeSeries(
            final nl.ixvodex.fews.castor.TimeSeriesFilterComplexType vSeamlessIntegrationTimeSeries)
    throws java.lang.IndexOutOfBoundsException {
        this._seamlessIntegrationTimeSeriesList.add(vSeamlessIntegrationTimeSeries);
    }

    /**
     */
    public void deleteNotUsedForSeamlessIntegration(
    ) {
        this._has_notUsedForSeamlessIntegration= false;
    }

    /**
     * Returns the value of field 'notUsedForSeamlessIntegration'.
     * 
     * @return the value of field 'NotUsedForSeamlessIntegration'.
     */
    public boolean getNotUsedForSeamlessIntegration(
    ) {
        return this._notUsedForSeamlessIntegration;
    }

    /**
     * Method getSeamlessIntegrationTimeSeries.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] getSeamlessIntegrationTimeSeries(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesFilterComplexType[0];
        return this._seamlessIntegrationTimeSeriesList.toArray(array);
    }

    /**
     * Method hasNotUsedForSeamlessIntegration.
     * 
     * @return true if at least one NotUsedForSeamlessIntegration has been added
     */
    public boolean hasNotUsedForSeamlessIntegration(
    ) {
        return this._has_notUsedForSeamlessIntegration;
    }

    /**
     * Sets the value of field 'notUsedForSeamlessIntegration'.
     * 
     * @param notUsedForSeamlessIntegration the value of field 'notUsedForSeamlessIntegration'.
     */
    public void setNotUsedForSeamlessIntegration(
            final boolean notUsedForSeamlessIntegration) {
        this._notUsedForSeamlessIntegration = notUsedForSeamlessIntegration;
        this._has_notUsedForSeamlessIntegration = true;
    }

}
