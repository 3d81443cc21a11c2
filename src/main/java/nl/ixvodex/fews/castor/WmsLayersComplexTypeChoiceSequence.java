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

    /**
     * Sets the value of field 'cacheDir'.
     * 
     * @param cacheDir the value of field 'cacheDir'.
     */
    public void setCacheDir(
            final java.lang.String cacheDir) {
        this._cacheDir = cacheDir;
    }

    /**
     * Sets the value of field 'url'.
     * 
     * @param url the value of field 'url'.
     */
    public void setUrl(
            final java.lang.String url) {
        this._url = url;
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
