package nl.ixvodex.fews.castor;

/**
 * Class NetcdfForecastExportActivityComplexType.
 */
public class NetcdfForecastExportActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _fileName;

    private boolean _includeComments;

    /**
     * keeps track of state for field: _includeComments
     */
    private boolean _has_includeComments;

    private boolean _includeFlags;

    /**
     * keeps track of state for field: _includeFlags
     */
    private boolean _has_includeFlags;

    private boolean _includeTimeRanges;

    /**
     * keeps track of state for field: _includeTimeRanges
     */
    private boolean _has_includeTimeRanges;

    private boolean _includeTimeSeriesProperties;

    /**
     * keeps track of state for field: _includeTimeSeriesProperties
     */
    private boolean _has_includeTimeSeriesProperties;

    private boolean _includeValueRanges;

    /**
     * keeps track of state for field: _includeValueRanges
     */
    private boolean _has_includeValueRanges;

    private nl.ixvodex.fews.castor.NcMetaDataComplexType _ncMetaData;

    private nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexTypeChoice _netcdfForecastExportActivityComplexTypeChoice;

    private java.lang.String _sourceId;

    private java.util.List<nl.ixvodex.fews.castor.TimeSeriesSetComplexType> _timeSeriesSetList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NetcdfForecastExportActivityComplexType() {
        super();
        this._timeSeriesSetList = new java.util.ArrayList<nl.ixvodex.fews.castor.TimeSeriesSetComplexType>();
    } //-- nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexType()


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
     */
    public void deleteIncludeComments(
    ) {
        this._has_includeComments= false;
    }

    /**
     */
    public void deleteIncludeFlags(
    ) {
        this._has_includeFlags= false;
    }

    /**
     */
    public void deleteIncludeTimeRanges(
    ) {
        this._has_includeTimeRanges= false;
    }

    /**
     */
    public void deleteIncludeTimeSeriesProperties(
    ) {
        this._has_includeTimeSeriesProperties= false;
    }

    /**
     */
    public void deleteIncludeValueRanges(
    ) {
        this._has_includeValueRanges= false;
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
     * Returns the value of field 'netcdfForecastExportActivityComplexTypeChoice'.
     * 
     * @return the value of field 'NetcdfForecastExportActivityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexTypeChoice getNetcdfForecastExportActivityComplexTypeChoice(
    ) {
        return this._netcdfForecastExportActivityComplexTypeChoice;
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
     * Method hasIncludeComments.
     * 
     * @return true if at least one IncludeComments has been added
     */
    public boolean hasIncludeComments(
    ) {
        return this._has_includeComments;
    }

    /**
     * Method hasIncludeFlags.
     * 
     * @return true if at least one IncludeFlags has been added
     */
    public boolean hasIncludeFlags(
    ) {
        return this._has_includeFlags;
    }

    /**
     * Method hasIncludeTimeRanges.
     * 
     * @return true if at least one IncludeTimeRanges has been added
     */
    public boolean hasIncludeTimeRanges(
    ) {
        return this._has_includeTimeRanges;
    }

    /**
     * Method hasIncludeTimeSeriesProperties.
     * 
     * @return true if at least one IncludeTimeSeriesProperties has been added
     */
    public boolean hasIncludeTimeSeriesProperties(
    ) {
        return this._has_includeTimeSeriesProperties;
    }

    /**
     * Method hasIncludeValueRanges.
     * 
     * @return true if at least one IncludeValueRanges has been added
     */
    public boolean hasIncludeValueRanges(
    ) {
        return this._has_includeValueRanges;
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
        this._has_includeComments = true;
    }

    /**
     * Sets the value of field 'includeFlags'.
     * 
     * @param includeFlags the value of field 'includeFlags'.
     */
    public void setIncludeFlags(
            final boolean includeFlags) {
        this._includeFlags = includeFlags;
        this._has_includeFlags = true;
    }

    /**
     * Sets the value of field 'includeTimeRanges'.
     * 
     * @param includeTimeRanges the value of field 'includeTimeRanges'.
     */
    public void setIncludeTimeRanges(
            final boolean includeTimeRanges) {
        this._includeTimeRanges = includeTimeRanges;
        this._has_includeTimeRanges = true;
    }

    /**
     * Sets the value of field 'includeTimeSeriesProperties'.
     * 
     * @param includeTimeSeriesProperties the value of field 'includeTimeSeriesProperties'.
     */
    public void setIncludeTimeSeriesProperties(
            final boolean includeTimeSeriesProperties) {
        this._includeTimeSeriesProperties = includeTimeSeriesProperties;
        this._has_includeTimeSeriesProperties = true;
    }

    /**
     * Sets the value of field 'includeValueRanges'.
     * 
     * @param includeValueRanges the value of field 'includeValueRanges'.
     */
    public void setIncludeValueRanges(
            final boolean includeValueRanges) {
        this._includeValueRanges = includeValueRanges;
        this._has_includeValueRanges = true;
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
     * Sets the value of field 'netcdfForecastExportActivityComplexTypeChoice'.
     * 
     * @param netcdfForecastExportActivityComplexTypeChoice the value of field 'netcdfForecastExportActivityComplexTypeChoice'.
     */
    public void setNetcdfForecastExportActivityComplexTypeChoice(
            final nl.ixvodex.fews.castor.NetcdfForecastExportActivityComplexTypeChoice netcdfForecastExportActivityComplexTypeChoice) {
        this._netcdfForecastExportActivityComplexTypeChoice = netcdfForecastExportActivityComplexTypeChoice;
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
