package nl.ixvodex.fews.castor;

/**
 * Class GeneralExportForecastSectionComplexType.
 */
public class GeneralExportForecastSectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _areaId;

    private java.lang.String _sourceId;

    private nl.ixvodex.fews.castor.SharedGeneralSettingsGroup _sharedGeneralSettingsGroup;

    private java.lang.String _subFolderPrefix;

    private java.lang.String _idMapId;

    private nl.ixvodex.fews.castor.ExportForecastsInRelativePeriodComplexType _exportForecastsInRelativePeriodComplexType;

    private boolean _overwritePreviousForecast;

    private boolean _allowIFD;

    private boolean _ignoreNonExistingLocationSets;

    private boolean _verifyExportedTimeSeries;

    private nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexTypeChoice _generalExportForecastSectionComplexTypeChoice;

    private java.util.ArrayList _relatedWorkflowIdList;

    private boolean _useTaskRunInOutputPath;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralExportForecastSectionComplexType() {
        super();
        this._relatedWorkflowIdList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'allowIFD'.
     * 
     * @return the value of field 'AllowIFD'.
     */
    public boolean getAllowIFD(
    ) {
        return this._allowIFD;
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
     * Returns the value of field 'exportForecastsInRelativePeriodComplexType'.
     * 
     * @return the value of field 'ExportForecastsInRelativePeriodComplexType'.
     */
    public nl.ixvodex.fews.castor.ExportForecastsInRelativePeriodComplexType getExportForecastsInRelativePeriodComplexType(
    ) {
        return this._exportForecastsInRelativePeriodComplexType;
    }

    /**
     * Returns the value of field 'generalExportForecastSectionComplexTypeChoice'.
     * 
     * @return the value of field 'GeneralExportForecastSectionComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexTypeChoice getGeneralExportForecastSectionComplexTypeChoice(
    ) {
        return this._generalExportForecastSectionComplexTypeChoice;
    }

    /**
     * Returns the value of field 'idMapId'.
     * 
     * @return the value of field 'IdMapId'.
     */
    public java.lang.String getIdMapId(
    ) {
        return this._idMapId;
    }

    /**
     * Returns the value of field 'ignoreNonExistingLocationSets'.
     * 
     * @return the value of field 'IgnoreNonExistingLocationSets'.
     */
    public boolean getIgnoreNonExistingLocationSets(
    ) {
        return this._ignoreNonExistingLocationSets;
    }

    /**
     * Returns the value of field 'overwritePreviousForecast'.
     * 
     * @return the value of field 'OverwritePreviousForecast'.
     */
    public boolean getOverwritePreviousForecast(
    ) {
        return this._overwritePreviousForecast;
    }

    /**
     * Method getRelatedWorkflowId.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getRelatedWorkflowId(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._relatedWorkflowIdList.toArray(array);
    }

    /**
     * Returns the value of field 'sharedGeneralSettingsGroup'.
     * 
     * @return the value of field 'SharedGeneralSettingsGroup'.
     */
    public nl.ixvodex.fews.castor.SharedGeneralSettingsGroup getSharedGeneralSettingsGroup(
    ) {
        return this._sharedGeneralSettingsGroup;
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
     * Returns the value of field 'subFolderPrefix'.
     * 
     * @return the value of field 'SubFolderPrefix'.
     */
    public java.lang.String getSubFolderPrefix(
    ) {
        return this._subFolderPrefix;
    }

    /**
     * Returns the value of field 'useTaskRunInOutputPath'.
     * 
     * @return the value of field 'UseTaskRunInOutputPath'.
     */
    public boolean getUseTaskRunInOutputPath(
    ) {
        return this._useTaskRunInOutputPath;
    }

    /**
     * Returns the value of field 'verifyExportedTimeSeries'.
     * 
     * @return the value of field 'VerifyExportedTimeSeries'.
     */
    public boolean getVerifyExportedTimeSeries(
    ) {
        return this._verifyExportedTimeSeries;
    }

    public void setAreaId(final java.lang.String areaId) {
        this._areaId = areaId;
    }

    public void setIdMapId(final java.lang.String idMapId) {
        this._idMapId = idMapId;
    }

    public void setSharedGeneralSettingsGroup(final nl.ixvodex.fews.castor.SharedGeneralSettingsGroup sharedGeneralSettingsGroup) {
        this._sharedGeneralSettingsGroup = sharedGeneralSettingsGroup;
    }

    public void setSourceId(final java.lang.String sourceId) {
        this._sourceId = sourceId;
    }
}
