package nl.ixvodex.fews.castor;

/**
 * Class UsedTimeSeriesBlobs.
 */
public class UsedTimeSeriesBlobs implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType> _timeSeriesBlobList;


      //----------------/
     //- Constructors -/
    //----------------/

    public UsedTimeSeriesBlobs() {
        super();
        this._timeSeriesBlobList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType>();
    } //-- nl.ixvodex.fews.castor.UsedTimeSeriesBlobs()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesBlob.
     * 
     * @param vTimeSeriesBlob
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesBlob(
            final nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType vTimeSeriesBlob)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesBlobList.add(vTimeSeriesBlob);
    }

    /**
     * Method getTimeSeriesBlob.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType at the given index
     */
    public nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType getTimeSeriesBlob(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._timeSeriesBlobList.size()) {
            throw new IndexOutOfBoundsException("getTimeSeriesBlob: Index value '" + index + "' not in range [0.." + (this._timeSeriesBlobList.size() - 1) + "]");
        }

        return this._timeSeriesBlobList.get(index);
    }

    /**
     * Method getTimeSeriesBlob.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType[] getTimeSeriesBlob(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesBlobKeyComplexType[0];
        return this._timeSeriesBlobList.toArray(array);
    }

    /**
     * Method getTimeSeriesBlobCount.
     * 
     * @return the size of this collection
     */
    public int getTimeSeriesBlobCount(
    ) {
        return this._timeSeriesBlobList.size();
    }

}
