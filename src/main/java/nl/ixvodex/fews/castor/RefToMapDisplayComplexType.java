package nl.ixvodex.fews.castor;

/**
 * Class RefToMapDisplayComplexType.
 */
public class RefToMapDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _geoMapId;

    private java.lang.String _mapCaption;


      //----------------/
     //- Constructors -/
    //----------------/

    public RefToMapDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RefToMapDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoMapId'.
     * 
     * @return the value of field 'GeoMapId'.
     */
    public java.lang.String getGeoMapId(
    ) {
        return this._geoMapId;
    }

    /**
     * Returns the value of field 'mapCaption'.
     * 
     * @return the value of field 'MapCaption'.
     */
    public java.lang.String getMapCaption(
    ) {
        return this._mapCaption;
    }

    /**
     * Sets the value of field 'geoMapId'.
     * 
     * @param geoMapId the value of field 'geoMapId'.
     */
    public void setGeoMapId(
            final java.lang.String geoMapId) {
        this._geoMapId = geoMapId;
    }

    /**
     * Sets the value of field 'mapCaption'.
     * 
     * @param mapCaption the value of field 'mapCaption'.
     */
    public void setMapCaption(
            final java.lang.String mapCaption) {
        this._mapCaption = mapCaption;
    }

}
