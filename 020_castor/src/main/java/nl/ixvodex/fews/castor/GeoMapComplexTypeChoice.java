package nl.ixvodex.fews.castor;

/**
 * Class GeoMapComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class GeoMapComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _extents.
     */
    private nl.ixvodex.fews.castor.GeoMapExtentsComplexType _extents;

    /**
     * Field _geoMapComplexTypeChoiceSequence.
     */
    private nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence _geoMapComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeoMapComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.GeoMapExtentsComplexType getExtents() {
        return this._extents;
    }

    public nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence getGeoMapComplexTypeChoiceSequence() {
        return this._geoMapComplexTypeChoiceSequence;
    }

    public void setExtents(final nl.ixvodex.fews.castor.GeoMapExtentsComplexType extents) {
        this._extents = extents;
    }

    public void setGeoMapComplexTypeChoiceSequence(final nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence geoMapComplexTypeChoiceSequence) {
        this._geoMapComplexTypeChoiceSequence = geoMapComplexTypeChoiceSequence;
    }

}
