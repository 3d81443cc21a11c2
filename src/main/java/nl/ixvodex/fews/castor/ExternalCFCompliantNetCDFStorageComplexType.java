package nl.ixvodex.fews.castor;

/**
 * Class ExternalCFCompliantNetCDFStorageComplexType.
 */
public class ExternalCFCompliantNetCDFStorageComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _enabled;

    private java.lang.String _idMapId;

    private java.lang.String _openDapUrl;

    private java.lang.String _fileServerUrl;

    private boolean _layerIndexAsLocationId;

    /**
     * keeps track of state for field: _layerIndexAsLocationId
     */
    private boolean _has_layerIndexAsLocationId;

    private nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup _seamlessIntegrationTimeSeriesGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalCFCompliantNetCDFStorageComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExternalCFCompliantNetCDFStorageComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteLayerIndexAsLocationId() {
        this._has_layerIndexAsLocationId= false;
    }

    /**
     * Returns the value of field 'enabled'.
     * 
     * @return the value of field 'Enabled'.
     */
    public java.lang.String getEnabled() {
        return this._enabled;
    }

    /**
     * Returns the value of field 'fileServerUrl'.
     * 
     * @return the value of field 'FileServerUrl'.
     */
    public java.lang.String getFileServerUrl() {
        return this._fileServerUrl;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId() {
        return this._id;
    }

    /**
     * Returns the value of field 'idMapId'.
     * 
     * @return the value of field 'IdMapId'.
     */
    public java.lang.String getIdMapId() {
        return this._idMapId;
    }

    /**
     * Returns the value of field 'layerIndexAsLocationId'.
     * 
     * @return the value of field 'LayerIndexAsLocationId'.
     */
    public boolean getLayerIndexAsLocationId() {
        return this._layerIndexAsLocationId;
    }

    /**
     * Returns the value of field 'openDapUrl'.
     * 
     * @return the value of field 'OpenDapUrl'.
     */
    public java.lang.String getOpenDapUrl() {
        return this._openDapUrl;
    }

    /**
     * Returns the value of field 'seamlessIntegrationTimeSeriesGroup'.
     * 
     * @return the value of field 'SeamlessIntegrationTimeSeriesGroup'.
     */
    public nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup getSeamlessIntegrationTimeSeriesGroup() {
        return this._seamlessIntegrationTimeSeriesGroup;
    }

    /**
     * Method hasLayerIndexAsLocationId.
     * 
     * @return true if at least one LayerIndexAsLocationId has been
     * added
     */
    public boolean hasLayerIndexAsLocationId() {
        return this._has_layerIndexAsLocationId;
    }

    /**
     * Sets the value of field 'enabled'.
     * 
     * @param enabled the value of field 'enabled'.
     */
    public void setEnabled(final java.lang.String enabled) {
        this._enabled = enabled;
    }

    /**
     * Sets the value of field 'fileServerUrl'.
     * 
     * @param fileServerUrl the value of field 'fileServerUrl'.
     */
    public void setFileServerUrl(final java.lang.String fileServerUrl) {
        this._fileServerUrl = fileServerUrl;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'idMapId'.
     * 
     * @param idMapId the value of field 'idMapId'.
     */
    public void setIdMapId(final java.lang.String idMapId) {
        this._idMapId = idMapId;
    }

    /**
     * Sets the value of field 'layerIndexAsLocationId'.
     * 
     * @param layerIndexAsLocationId the value of field
     * 'layerIndexAsLocationId'.
     */
    public void setLayerIndexAsLocationId(final boolean layerIndexAsLocationId) {
        this._layerIndexAsLocationId = layerIndexAsLocationId;
        this._has_layerIndexAsLocationId = true;
    }

    /**
     * Sets the value of field 'openDapUrl'.
     * 
     * @param openDapUrl the value of field 'openDapUrl'.
     */
    public void setOpenDapUrl(final java.lang.String openDapUrl) {
        this._openDapUrl = openDapUrl;
    }

    /**
     * Sets the value of field 'seamlessIntegrationTimeSeriesGroup'.
     * 
     * @param seamlessIntegrationTimeSeriesGroup the value of field
     * 'seamlessIntegrationTimeSeriesGroup'.
     */
    public void setSeamlessIntegrationTimeSeriesGroup(final nl.ixvodex.fews.castor.SeamlessIntegrationTimeSeriesGroup seamlessIntegrationTimeSeriesGroup) {
        this._seamlessIntegrationTimeSeriesGroup = seamlessIntegrationTimeSeriesGroup;
    }

}
