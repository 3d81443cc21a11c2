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
     * Returns the value of field 'wmsLayerComplexTypeChoice'.
     * 
     * @return the value of field 'WmsLayerComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.WmsLayerComplexTypeChoice getWmsLayerComplexTypeChoice(
    ) {
        return this._wmsLayerComplexTypeChoice;
    }

}
