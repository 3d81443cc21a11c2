package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetsWithConstraintsComplexType.
 */
public class TimeSeriesSetsWithConstraintsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ConstraintsComplexType _locationConstraints;

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _timeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesSetsWithConstraintsComplexType() {
        super();
        this._timeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
    } //-- nl.ixvodex.fews.castor.TimeSeriesSetsWithConstraintsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesSet.
     * 
     * @param vTimeSeriesSet
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesSet(
            final nl.ixvodex.fews.castor.TimeSeriesSetComplexType vTimeSeriesSet)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesSetList.add(vTimeSeriesSet);
    }

    /**
     * Returns the value of field 'locationConstraints'.
     * 
     * @return the value of field 'LocationConstraints'.
     */
    public nl.ixvodex.fews.castor.ConstraintsComplexType getLocationConstraints(
    ) {
        return this._locationConstraints;
    }

    /**
     * Method getTimeSeriesSet.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] getTimeSeriesSet(
    ) {
        nl.ixvodex.fews.castor.TimeSeriesSetComplexType[] array = new nl.ixvodex.fews.castor.TimeSeriesSetComplexType[0];
        return this._timeSeriesSetList.toArray(array);
    }

    /**
     * Sets the value of field 'locationConstraints'.
     * 
     * @param locationConstraints the value of field 'locationConstraints'.
     */
    public void setLocationConstraints(
            final nl.ixvodex.fews.castor.ConstraintsComplexType locationConstraints) {
        this._locationConstraints = locationConstraints;
    }

}
