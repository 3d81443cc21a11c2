package nl.ixvodex.fews.castor;

/**
 * 
 *      Choice of either a reference to a location set, a location id 
 *      or an ESRI shape file
 *   
 */
public class LocationSetComplexTypeChoiceItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * 
     *      ESRI shape file containing the location set.
     *     
     */
    private LocationSetShapeFileComplexType _esriShapeFile;

    /**
     * 
     *      A location id which makes up this location set.
     *     
     */
    private String _locationId;

    /**
     * the id of an existing location set
     */
    private String _locationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationSetComplexTypeChoiceItem() {
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @return the value of field 'EsriShapeFile'.
     */
    public LocationSetShapeFileComplexType getEsriShapeFile(
    ) {
        // Returns null unless the shape-file alternative of this choice was set.
        return this._esriShapeFile;
    }

    /**
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * 
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    }

    /**
     * 
     * @param esriShapeFile
     */
    public void setEsriShapeFile(
            final LocationSetShapeFileComplexType esriShapeFile) {
        // None of the three setters clears the other two fields, so this class itself never keeps
        // only one alternative set.
        this._esriShapeFile = esriShapeFile;
    }

    /**
     * 
     * @param locationId
     */
    public void setLocationId(
            final java.lang.String locationId) {
        // A location id here is one of the three alternatives; its sibling fields keep whatever
        // they already held.
        this._locationId = locationId;
    }

    /**
     * 
     * @param locationSetId
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }

}
