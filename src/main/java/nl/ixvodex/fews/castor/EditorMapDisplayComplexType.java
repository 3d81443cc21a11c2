package nl.ixvodex.fews.castor;

/**
 * Class EditorMapDisplayComplexType.
 */
public class EditorMapDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _geoMapId;

    private nl.ixvodex.fews.castor.GeoMapComplexType _geoMap;


      //----------------/
     //- Constructors -/
    //----------------/

    public EditorMapDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EditorMapDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoMap'.
     * 
     * @return the value of field 'GeoMap'.
     */
    public nl.ixvodex.fews.castor.GeoMapComplexType getGeoMap(
    ) {
        return this._geoMap;
    }

    /**
     * Returns the value of field 'geoMapId'.
     * 
     * @return the value of field 'GeoMapId'.
     */
    public java.lang.String getGeoMapId(
    ) {
        return this._geoMapId;
    }

}
