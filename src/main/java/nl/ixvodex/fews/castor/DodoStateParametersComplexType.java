package nl.ixvodex.fews.castor;

/**
 * Class DodoStateParametersComplexType.
 */
public class DodoStateParametersComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _channelStorage;

    private java.lang.String _floodplainStorage;

    private java.lang.String _staticStorageVolume;

    private java.lang.String _staticStorageSwitch;

    private java.lang.String _currentExcessOutflow;

    private java.lang.String _priorExcessOutflow;

    private java.lang.String _lastLaggedOutflow;


      //----------------/
     //- Constructors -/
    //----------------/

    public DodoStateParametersComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DodoStateParametersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'channelStorage'.
     * 
     * @return the value of field 'ChannelStorage'.
     */
    public java.lang.String getChannelStorage(
    ) {
        return this._channelStorage;
    }

    /**
     * Returns the value of field 'currentExcessOutflow'.
     * 
     * @return the value of field 'CurrentExcessOutflow'.
     */
    public java.lang.String getCurrentExcessOutflow(
    ) {
        return this._currentExcessOutflow;
    }

    /**
     * Returns the value of field 'floodplainStorage'.
     * 
     * @return the value of field 'FloodplainStorage'.
     */
    public java.lang.String getFloodplainStorage(
    ) {
        return this._floodplainStorage;
    }

    /**
     * Returns the value of field 'lastLaggedOutflow'.
     * 
     * @return the value of field 'LastLaggedOutflow'.
     */
    public java.lang.String getLastLaggedOutflow(
    ) {
        return this._lastLaggedOutflow;
    }

    /**
     * Returns the value of field 'priorExcessOutflow'.
     * 
     * @return the value of field 'PriorExcessOutflow'.
     */
    public java.lang.String getPriorExcessOutflow(
    ) {
        return this._priorExcessOutflow;
    }

    /**
     * Returns the value of field 'staticStorageSwitch'.
     * 
     * @return the value of field 'StaticStorageSwitch'.
     */
    public java.lang.String getStaticStorageSwitch(
    ) {
        return this._staticStorageSwitch;
    }

    /**
     * Returns the value of field 'staticStorageVolume'.
     * 
     * @return the value of field 'StaticStorageVolume'.
     */
    public java.lang.String getStaticStorageVolume(
    ) {
        return this._staticStorageVolume;
    }


    public void setChannelStorage(final java.lang.String channelStorage) {
        this._channelStorage = channelStorage;
    }

    public void setFloodplainStorage(final java.lang.String floodplainStorage) {
        this._floodplainStorage = floodplainStorage;
    }

    public void setStaticStorageVolume(final java.lang.String staticStorageVolume) {
        this._staticStorageVolume = staticStorageVolume;
    }

    public void setStaticStorageSwitch(final java.lang.String staticStorageSwitch) {
        this._staticStorageSwitch = staticStorageSwitch;
    }

    public void setCurrentExcessOutflow(final java.lang.String currentExcessOutflow) {
        this._currentExcessOutflow = currentExcessOutflow;
    }

    public void setPriorExcessOutflow(final java.lang.String priorExcessOutflow) {
        this._priorExcessOutflow = priorExcessOutflow;
    }

    public void setLastLaggedOutflow(final java.lang.String lastLaggedOutflow) {
        this._lastLaggedOutflow = lastLaggedOutflow;
    }
}
