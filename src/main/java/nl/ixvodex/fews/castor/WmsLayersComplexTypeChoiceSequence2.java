package nl.ixvodex.fews.castor;

/**
 * Class WmsLayersComplexTypeChoiceSequence2.
 */
public class WmsLayersComplexTypeChoiceSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _connectionId;

    private nl.ixvodex.fews.castor.WmsImageOptionsGroup _wmsImageOptionsGroup;

    private nl.ixvodex.fews.castor.WmsVendorParametersGroup _wmsVendorParametersGroup;

    private nl.ixvodex.fews.castor.WmsVersionOptionsGroup _wmsVersionOptionsGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsLayersComplexTypeChoiceSequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsLayersComplexTypeChoiceSequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'connectionId'.
     * 
     * @return the value of field 'ConnectionId'.
     */
    public java.lang.String getConnectionId(
    ) {
        return this._connectionId;
    }

    /**
     * Returns the value of field 'wmsImageOptionsGroup'.
     * 
     * @return the value of field 'WmsImageOptionsGroup'.
     */
    public nl.ixvodex.fews.castor.WmsImageOptionsGroup getWmsImageOptionsGroup(
    ) {
        return this._wmsImageOptionsGroup;
    }

    /**
     * Returns the value of field 'wmsVendorParametersGroup'.
     * 
     * @return the value of field 'WmsVendorParametersGroup'.
     */
    public nl.ixvodex.fews.castor.WmsVendorParametersGroup getWmsVendorParametersGroup(
    ) {
        return this._wmsVendorParametersGroup;
    }

    /**
     * Returns the value of field 'wmsVersionOptionsGroup'.
     * 
     * @return the value of field 'WmsVersionOptionsGroup'.
     */
    public nl.ixvodex.fews.castor.WmsVersionOptionsGroup getWmsVersionOptionsGroup(
    ) {
        return this._wmsVersionOptionsGroup;
    }

    /**
     * Sets the value of field 'connectionId'.
     * 
     * @param connectionId the value of field 'connectionId'.
     */
    public void setConnectionId(
            final java.lang.String connectionId) {
        this._connectionId = connectionId;
    }

    /**
     * Sets the value of field 'wmsImageOptionsGroup'.
     * 
     * @param wmsImageOptionsGroup the value of field 'wmsImageOptionsGroup'.
     */
    public void setWmsImageOptionsGroup(
            final nl.ixvodex.fews.castor.WmsImageOptionsGroup wmsImageOptionsGroup) {
        this._wmsImageOptionsGroup = wmsImageOptionsGroup;
    }

    /**
     * Sets the value of field 'wmsVendorParametersGroup'.
     * 
     * @param wmsVendorParametersGroup the value of field 'wmsVendorParametersGroup'.
     */
    public void setWmsVendorParametersGroup(
            final nl.ixvodex.fews.castor.WmsVendorParametersGroup wmsVendorParametersGroup) {
        this._wmsVendorParametersGroup = wmsVendorParametersGroup;
    }

    /**
     * Sets the value of field 'wmsVersionOptionsGroup'.
     * 
     * @param wmsVersionOptionsGroup the value of field 'wmsVersionOptionsGroup'.
     */
    public void setWmsVersionOptionsGroup(
            final nl.ixvodex.fews.castor.WmsVersionOptionsGroup wmsVersionOptionsGroup) {
        this._wmsVersionOptionsGroup = wmsVersionOptionsGroup;
    }

}
