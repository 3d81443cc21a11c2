package nl.ixvodex.fews.castor;

/**
 * Class ModuleDataSetNameMapComplexType.
 */
public class ModuleDataSetNameMapComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ModuleDataSetMapComplexType> _mapList;

    private nl.ixvodex.fews.castor.TimeSeriesSetComplexType _timeSeriesSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModuleDataSetNameMapComplexType() {
        super();
        this._mapList = new java.util.ArrayList<nl.ixvodex.fews.castor.ModuleDataSetMapComplexType>();
    } //-- nl.ixvodex.fews.castor.ModuleDataSetNameMapComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addMap.
     * 
     * @param vMap
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addMap(
            final nl.ixvodex.fews.castor.ModuleDataSetMapComplexType vMap)
    throws java.lang.IndexOutOfBoundsException {
        this._mapList.add(vMap);
    }

    /**
     * Method getMap.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModuleDataSetMapComplexType[] getMap(
    ) {
        nl.ixvodex.fews.castor.ModuleDataSetMapComplexType[] array = new nl.ixvodex.fews.castor.ModuleDataSetMapComplexType[0];
        return this._mapList.toArray(array);
    }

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
