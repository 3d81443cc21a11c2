package nl.ixvodex.fews.castor;

/**
 * Class NetcdfForecastExportActivitiesComplexType.
 */
public class NetcdfForecastExportActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType> _netcdfExportActivityList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfForecastExportActivitiesComplexType() {
        super();
        this._netcdfExportActivityList = new java.util.ArrayList<nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType>();
    } //-- nl.ixvodex.fews.castor.NetcdfForecastExportActivitiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addNetcdfExportActivity.
     * 
     * @param vNetcdfExportActivity
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNetcdfExportActivity(
            final nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType vNetcdfExportActivity)
    throws java.lang.IndexOutOfBoundsException {
        this._netcdfExportActivityList.add(vNetcdfExportActivity);
    }

    /**
     * Method getNetcdfExportActivity.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType at the given index
     */
    public nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType getNetcdfExportActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._netcdfExportActivityList.size()) {
            throw new IndexOutOfBoundsException("getNetcdfExportActivity: Index value '" + index + "' not in range [0.." + (this._netcdfExportActivityList.size() - 1) + "]");
        }

        return this._netcdfExportActivityList.get(index);
    }

    /**
     * Method getNetcdfExportActivity.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType[] getNetcdfExportActivity(
    ) {
        nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType[] array = new nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType[0];
        return this._netcdfExportActivityList.toArray(array);
    }

    /**
     * Method getNetcdfExportActivityCount.
     * 
     * @return the size of this collection
     */
    public int getNetcdfExportActivityCount(
    ) {
        return this._netcdfExportActivityList.size();
    }

}
