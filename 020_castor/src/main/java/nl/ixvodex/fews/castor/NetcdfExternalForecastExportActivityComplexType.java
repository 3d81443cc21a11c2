package nl.ixvodex.fews.castor;

/**
 * Class NetcdfExternalForecastExportActivityComplexType.
 */
public class NetcdfExternalForecastExportActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _areaId;

    private java.lang.String _fileName;

    private boolean _includeComments;

    private boolean _includeFlags;

    private boolean _includeTimeRanges;

    private boolean _includeTimeSeriesProperties;

    private boolean _includeValueRanges;

    private nl.ixvodex.fews.castor.NcMetaDataComplexType _ncMetaData;

    private java.lang.String _netcdfExternalForecastExportActivityComplexTypeChoice;

    private java.lang.String _sourceId;

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _timeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfExternalForecastExportActivityComplexType() {
        super();
        this._timeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
    } //-- nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'areaId'.
     * 
     * @return the value of field 'AreaId'.
     */
    public java.lang.String getAreaId(
    ) {
        return this._areaId;
    }

    /**
     * Returns the value of field 'fileName'.
     * 
     * @return the value of field 'FileName'.
     */
    public java.lang.String getFileName(
    ) {
        return this._fileName;
    }

    /**
     * Returns the value of field 'includeComments'.
     * 
     * @return the value of field 'IncludeComments'.
     */
    public boolean getIncludeComments(
    ) {
        return this._includeComments;
    }

    /**
     * Returns the value of field 'includeFlags'.
     * 
     * @return the value of field 'IncludeFlags'.
     */
    public boolean getIncludeFlags(
    ) {
        return this._includeFlags;
    }

    /**
     * Returns the value of field 'includeTimeRanges'.
     * 
     * @return the value of field 'IncludeTimeRanges'.
     */
    public boolean getIncludeTimeRanges(
    ) {
        return this._includeTimeRanges;
    }

    /**
     * Returns the value of field 'includeTimeSeriesProperties'.
     * 
     * @return the value of field 'IncludeTimeSeriesProperties'.
     */
    public boolean getIncludeTimeSeriesProperties(
    ) {
        return this._includeTimeSeriesProperties;
    }

    /**
     * Returns the value of field 'includeValueRanges'.
     * 
     * @return the value of field 'IncludeValueRanges'.
     */
    public boolean getIncludeValueRanges(
    ) {
        return this._includeValueRanges;
    }

    /**
     * Returns the value of field 'ncMetaData'.
     * 
     * @return the value of field 'NcMetaData'.
     */
    public nl.ixvodex.fews.castor.NcMetaDataComplexType getNcMetaData(
    ) {
        return this._ncMetaData;
    }

    /**
     * Returns the value of field 'netcdfExternalForecastExportActivityComplexTypeChoice'.
     * 
     * @return the value of field 'NetcdfExternalForecastExportActivityComplexTypeChoice'.
     */
    public java.lang.String getNetcdfExternalForecastExportActivityComplexTypeChoice(
    ) {
        return this._netcdfExternalForecastExportActivityComplexTypeChoice;
    }

    /**
     * Returns the value of field 'sourceId'.
     * 
     * @return the value of field 'SourceId'.
     */
    public java.lang.String getSourceId(
    ) {
        return this._sourceId;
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
        return (nl.ixvodex.fews.castor.TimeSeriesSetComplexType[]) this._timeSeriesSetList.toArray(array);
    }

}
