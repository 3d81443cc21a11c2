package nl.ixvodex.fews.castor;

/**
 * holds either a location id or a location set id
 */
public class SegmentComplexTypeChoiceItem implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    /**
     * The two ids are separate fields. Nothing here stops both from being set, so readers should
     * check each one for null.
     */
    private java.lang.String _locationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public SegmentComplexTypeChoiceItem() {
        // Both ids start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return String
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Returns the value of field 'locationSetId'.
     * 
     * @return String
     */
    public java.lang.String getLocationSetId(
    ) {
        return this._locationSetId;
    }

    /**
     * Sets the value of field 'locationId'.
     * 
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(
            final java.lang.String locationId) {
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'locationSetId'.
     * 
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(
            final java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }

}
