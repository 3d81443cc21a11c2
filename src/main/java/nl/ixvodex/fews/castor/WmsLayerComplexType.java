package nl.ixvodex.fews.castor;

/**
 * Class WmsLayerComplexType.
 */
public class WmsLayerComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CalendarTimeSpanComplexType _cacheExpiryTimeSpanMillis;

    private java.lang.String _id;

    private java.lang.String _name;

    private java.lang.String _viewPermission;

    private nl.ixvodex.fews.castor.WmsLayerComplexTypeChoice _wmsLayerComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsLayerComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsLayerComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'cacheExpiryTimeSpanMillis'.
     * 
     * @return the value of field 'CacheExpiryTimeSpanMillis'.
     */
    public nl.ixvodex.fews.castor.CalendarTimeSpanComplexType getCacheExpiryTimeSpanMillis(
    ) {
        return this._cacheExpiryTimeSpanMillis;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'viewPermission'.
     * 
     * @return the value of field 'ViewPermission'.
     */
    public java.lang.String getViewPermission(
    ) {
        return this._viewPermission;
    }

    /**
     * Returns the value of field 'wmsLayerComplexTypeChoice'.
     * 
     * @return the value of field 'WmsLayerComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.WmsLayerComplexTypeChoice getWmsLayerComplexTypeChoice(
    ) {
        return this._wmsLayerComplexTypeChoice;
    }

    /**
     * Sets the value of field 'cacheExpiryTimeSpanMillis'.
     * 
     * @param cacheExpiryTimeSpanMillis the value of field 'cacheExpiryTimeSpanMillis'.
     */
    public void setCacheExpiryTimeSpanMillis(
            final nl.ixvodex.fews.castor.CalendarTimeSpanComplexType cacheExpiryTimeSpanMillis) {
        this._cacheExpiryTimeSpanMillis = cacheExpiryTimeSpanMillis;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'viewPermission'.
     * 
     * @param viewPermission the value of field 'viewPermission'.
     */
    public void setViewPermission(
            final java.lang.String viewPermission) {
        this._viewPermission = viewPermission;
    }

    /**
     * Sets the value of field 'wmsLayerComplexTypeChoice'.
     * 
     * @param wmsLayerComplexTypeChoice the value of field 'wmsLayerComplexTypeChoice'.
     */
    public void setWmsLayerComplexTypeChoice(
            final nl.ixvodex.fews.castor.WmsLayerComplexTypeChoice wmsLayerComplexTypeChoice) {
        this._wmsLayerComplexTypeChoice = wmsLayerComplexTypeChoice;
    }

}
