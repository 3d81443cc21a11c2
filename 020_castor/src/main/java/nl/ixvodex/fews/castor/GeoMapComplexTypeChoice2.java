package nl.ixvodex.fews.castor;

/**
 * Class GeoMapComplexTypeChoice2.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class GeoMapComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _geoMapComplexTypeChoice2Item.
     */
    private nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Item _geoMapComplexTypeChoice2Item;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeoMapComplexTypeChoice2() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Item getGeoMapComplexTypeChoice2Item() {
        return this._geoMapComplexTypeChoice2Item;
    }

    public void setGeoMapComplexTypeChoice2Item(final nl.ixvodex.fews.castor.GeoMapComplexTypeChoice2Item geoMapComplexTypeChoice2Item) {
        this._geoMapComplexTypeChoice2Item = geoMapComplexTypeChoice2Item;
    }

}
