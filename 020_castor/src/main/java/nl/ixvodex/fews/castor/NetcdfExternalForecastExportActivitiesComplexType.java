package nl.ixvodex.fews.castor;

/**
 * Class NetcdfExternalForecastExportActivitiesComplexType.
 */
public class NetcdfExternalForecastExportActivitiesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType> _netcdfExportActivityList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfExternalForecastExportActivitiesComplexType() {
        super();
        this._netcdfExportActivityList = new java.util.ArrayList<nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType>();
    } //-- nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivitiesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getNetcdfExportActivity.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType at the given index
     */
    public nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType getNetcdfExportActivity(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._netcdfExportActivityList.size()) {
            throw new IndexOutOfBoundsException("getNetcdfExportActivity: Index value '" + index + "' not in range [0.." + (this._netcdfExportActivityList.size() - 1) + "]");
        }

        return this._netcdfExportActivityList.get(index);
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
