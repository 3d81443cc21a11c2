package nl.ixvodex.fews.castor;

/**
 * Class GeoMapComplexTypeChoice.
 */
public class GeoMapComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeoMapExtentsComplexType _extents;

    private nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence _geoMapComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeoMapComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.GeoMapComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'extents'.
     * 
     * @return the value of field 'Extents'.
     */
    public nl.ixvodex.fews.castor.GeoMapExtentsComplexType getExtents(
    ) {
        return this._extents;
    }

    /**
     * Returns the value of field 'geoMapComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'GeoMapComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence getGeoMapComplexTypeChoiceSequence(
    ) {
        return this._geoMapComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'extents'.
     * 
     * @param extents the value of field 'extents'.
     */
    public void setExtents(
            final nl.ixvodex.fews.castor.GeoMapExtentsComplexType extents) {
        this._extents = extents;
    }

    /**
     * Sets the value of field 'geoMapComplexTypeChoiceSequence'.
     * 
     * @param geoMapComplexTypeChoiceSequence the value of field 'geoMapComplexTypeChoiceSequence'.
     */
    public void setGeoMapComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.GeoMapComplexTypeChoiceSequence geoMapComplexTypeChoiceSequence) {
        this._geoMapComplexTypeChoiceSequence = geoMapComplexTypeChoiceSequence;
    }

}
