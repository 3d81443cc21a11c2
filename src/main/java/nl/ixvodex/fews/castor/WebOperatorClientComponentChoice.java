package nl.ixvodex.fews.castor;

/**
 * Class WebOperatorClientComponentChoice.
 */
public class WebOperatorClientComponentChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WebOperatorClientArchiveDisplayComplexType _archiveDisplay;

    private nl.ixvodex.fews.castor.WebOperatorClientDataViewerComplexType _dataViewer;

    private nl.ixvodex.fews.castor.WebOperatorClientSchematicStatusDisplayComplexType _schematicStatusDisplay;

    private nl.ixvodex.fews.castor.WebOperatorClientSpatialDisplayComplexType _spatialDisplay;

    private nl.ixvodex.fews.castor.WebOperatorClientSystemMonitorDisplayComplexType _systemMonitor;

    private nl.ixvodex.fews.castor.WebOperatorClientTimeSeriesDisplayComplexType _timeSeriesDisplay;

    private nl.ixvodex.fews.castor.WebOperatorClientTopologyDisplayComplexType _topologyDisplay;


      //----------------/
     //- Constructors -/
    //----------------/

    public WebOperatorClientComponentChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.WebOperatorClientComponentChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'archiveDisplay'.
     * 
     * @return the value of field 'ArchiveDisplay'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientArchiveDisplayComplexType getArchiveDisplay(
    ) {
        return this._archiveDisplay;
    }

    /**
     * Returns the value of field 'dataViewer'.
     * 
     * @return the value of field 'DataViewer'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientDataViewerComplexType getDataViewer(
    ) {
        return this._dataViewer;
    }

    /**
     * Returns the value of field 'schematicStatusDisplay'.
     * 
     * @return the value of field 'SchematicStatusDisplay'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientSchematicStatusDisplayComplexType getSchematicStatusDisplay(
    ) {
        return this._schematicStatusDisplay;
    }

    /**
     * Returns the value of field 'spatialDisplay'.
     * 
     * @return the value of field 'SpatialDisplay'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientSpatialDisplayComplexType getSpatialDisplay(
    ) {
        return this._spatialDisplay;
    }

    /**
     * Returns the value of field 'systemMonitor'.
     * 
     * @return the value of field 'SystemMonitor'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientSystemMonitorDisplayComplexType getSystemMonitor(
    ) {
        return this._systemMonitor;
    }

    /**
     * Returns the value of field 'timeSeriesDisplay'.
     * 
     * @return the value of field 'TimeSeriesDisplay'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientTimeSeriesDisplayComplexType getTimeSeriesDisplay(
    ) {
        return this._timeSeriesDisplay;
    }

    /**
     * Returns the value of field 'topologyDisplay'.
     * 
     * @return the value of field 'TopologyDisplay'.
     */
    public nl.ixvodex.fews.castor.WebOperatorClientTopologyDisplayComplexType getTopologyDisplay(
    ) {
        return this._topologyDisplay;
    }

    /**
     * Sets the value of field 'archiveDisplay'.
     * 
     * @param archiveDisplay the value of field 'archiveDisplay'.
     */
    public void setArchiveDisplay(
            final nl.ixvodex.fews.castor.WebOperatorClientArchiveDisplayComplexType archiveDisplay) {
        this._archiveDisplay = archiveDisplay;
    }

    /**
     * Sets the value of field 'dataViewer'.
     * 
     * @param dataViewer the value of field 'dataViewer'.
     */
    public void setDataViewer(
            final nl.ixvodex.fews.castor.WebOperatorClientDataViewerComplexType dataViewer) {
        this._dataViewer = dataViewer;
    }

    /**
     * Sets the value of field 'schematicStatusDisplay'.
     * 
     * @param schematicStatusDisplay the value of field 'schematicStatusDisplay'.
     */
    public void setSchematicStatusDisplay(
            final nl.ixvodex.fews.castor.WebOperatorClientSchematicStatusDisplayComplexType schematicStatusDisplay) {
        this._schematicStatusDisplay = schematicStatusDisplay;
    }

    /**
     * Sets the value of field 'spatialDisplay'.
     * 
     * @param spatialDisplay the value of field 'spatialDisplay'.
     */
    public void setSpatialDisplay(
            final nl.ixvodex.fews.castor.WebOperatorClientSpatialDisplayComplexType spatialDisplay) {
        this._spatialDisplay = spatialDisplay;
    }

    /**
     * Sets the value of field 'systemMonitor'.
     * 
     * @param systemMonitor the value of field 'systemMonitor'.
     */
    public void setSystemMonitor(
            final nl.ixvodex.fews.castor.WebOperatorClientSystemMonitorDisplayComplexType systemMonitor) {
        this._systemMonitor = systemMonitor;
    }

    /**
     * Sets the value of field 'timeSeriesDisplay'.
     * 
     * @param timeSeriesDisplay the value of field 'timeSeriesDisplay'.
     */
    public void setTimeSeriesDisplay(
            final nl.ixvodex.fews.castor.WebOperatorClientTimeSeriesDisplayComplexType timeSeriesDisplay) {
        this._timeSeriesDisplay = timeSeriesDisplay;
    }

    /**
     * Sets the value of field 'topologyDisplay'.
     * 
     * @param topologyDisplay the value of field 'topologyDisplay'.
     */
    public void setTopologyDisplay(
            final nl.ixvodex.fews.castor.WebOperatorClientTopologyDisplayComplexType topologyDisplay) {
        this._topologyDisplay = topologyDisplay;
    }

}
