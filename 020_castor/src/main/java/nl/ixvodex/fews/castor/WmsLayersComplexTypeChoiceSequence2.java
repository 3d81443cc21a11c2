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

}
