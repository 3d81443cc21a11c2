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

    private nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexTypeChoice _netcdfExternalForecastExportActivityComplexTypeChoice;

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
    public nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexTypeChoice getNetcdfExternalForecastExportActivityComplexTypeChoice(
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
        return this._timeSeriesSetList.toArray(array);
    }

    /**
     * Sets the value of field 'areaId'.
     * 
     * @param areaId the value of field 'areaId'.
     */
    public void setAreaId(
            final java.lang.String areaId) {
        this._areaId = areaId;
    }

    /**
     * Sets the value of field 'fileName'.
     * 
     * @param fileName the value of field 'fileName'.
     */
    public void setFileName(
            final java.lang.String fileName) {
        this._fileName = fileName;
    }

    /**
     * Sets the value of field 'includeComments'.
     * 
     * @param includeComments the value of field 'includeComments'.
     */
    public void setIncludeComments(
            final boolean includeComments) {
        this._includeComments = includeComments;
    }

    /**
     * Sets the value of field 'includeFlags'.
     * 
     * @param includeFlags the value of field 'includeFlags'.
     */
    public void setIncludeFlags(
            final boolean includeFlags) {
        this._includeFlags = includeFlags;
    }

    /**
     * Sets the value of field 'includeTimeRanges'.
     * 
     * @param includeTimeRanges the value of field 'includeTimeRanges'.
     */
    public void setIncludeTimeRanges(
            final boolean includeTimeRanges) {
        this._includeTimeRanges = includeTimeRanges;
    }

    /**
     * Sets the value of field 'includeTimeSeriesProperties'.
     * 
     * @param includeTimeSeriesProperties the value of field 'includeTimeSeriesProperties'.
     */
    public void setIncludeTimeSeriesProperties(
            final boolean includeTimeSeriesProperties) {
        this._includeTimeSeriesProperties = includeTimeSeriesProperties;
    }

    /**
     * Sets the value of field 'includeValueRanges'.
     * 
     * @param includeValueRanges the value of field 'includeValueRanges'.
     */
    public void setIncludeValueRanges(
            final boolean includeValueRanges) {
        this._includeValueRanges = includeValueRanges;
    }

    /**
     * Sets the value of field 'ncMetaData'.
     * 
     * @param ncMetaData the value of field 'ncMetaData'.
     */
    public void setNcMetaData(
            final nl.ixvodex.fews.castor.NcMetaDataComplexType ncMetaData) {
        this._ncMetaData = ncMetaData;
    }

    /**
     * Sets the value of field 'netcdfExternalForecastExportActivityComplexTypeChoice'.
     * 
     * @param netcdfExternalForecastExportActivityComplexTypeChoice the value of field 'netcdfExternalForecastExportActivityComplexTypeChoice'.
     */
    public void setNetcdfExternalForecastExportActivityComplexTypeChoice(
            final nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivityComplexTypeChoice netcdfExternalForecastExportActivityComplexTypeChoice) {
        this._netcdfExternalForecastExportActivityComplexTypeChoice = netcdfExternalForecastExportActivityComplexTypeChoice;
    }

    /**
     * Sets the value of field 'sourceId'.
     * 
     * @param sourceId the value of field 'sourceId'.
     */
    public void setSourceId(
            final java.lang.String sourceId) {
        this._sourceId = sourceId;
    }

}
