package nl.ixvodex.fews.castor;

/**
 * Class WmsLayersComplexTypeChoiceSequence.
 */
public class WmsLayersComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _cacheDir;

    private java.lang.String _url;

    private nl.ixvodex.fews.castor.WmsImageOptionsGroup _wmsImageOptionsGroup;

    private nl.ixvodex.fews.castor.WmsVendorParametersGroup _wmsVendorParametersGroup;

    private nl.ixvodex.fews.castor.WmsVersionOptionsGroup _wmsVersionOptionsGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsLayersComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsLayersComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'cacheDir'.
     * 
     * @return the value of field 'CacheDir'.
     */
    public java.lang.String getCacheDir(
    ) {
        return this._cacheDir;
    }

    /**
     * Returns the value of field 'url'.
     * 
     * @return the value of field 'Url'.
     */
    public java.lang.String getUrl(
    ) {
        return this._url;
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
