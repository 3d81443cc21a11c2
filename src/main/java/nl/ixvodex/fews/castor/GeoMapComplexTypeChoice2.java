package nl.ixvodex.fews.castor;

/**
 * Class GeoMapComplexTypeChoice2.
 */
public class GeoMapComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Item _geoMapComplexTypeChoice2Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeoMapComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoMapComplexTypeChoice2Item'.
     * 
     * @return the value of field 'GeoMapComplexTypeChoice2Item'.
     */
    public nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Item getGeoMapComplexTypeChoice2Item(
    ) {
        return this._geoMapComplexTypeChoice2Item;
    }

    /**
     * Sets the value of field 'geoMapComplexTypeChoice2Item'.
     * 
     * @param geoMapComplexTypeChoice2Item the value of field 'geoMapComplexTypeChoice2Item'.
     */
    public void setGeoMapComplexTypeChoice2Item(
            final nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Item geoMapComplexTypeChoice2Item) {
        this._geoMapComplexTypeChoice2Item = geoMapComplexTypeChoice2Item;
    }

}
