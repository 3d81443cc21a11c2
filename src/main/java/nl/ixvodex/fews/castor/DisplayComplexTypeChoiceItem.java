package nl.ixvodex.fews.castor;

/**
 * Class DisplayComplexTypeChoiceItem.
 */
public class DisplayComplexTypeChoiceItem
        implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _locationId
     */
    private java.lang.String _locationId;

    /**
     * Field _locationSetId
     */
    private java.lang.String _locationSetId;


    //----------------/
    //- Constructors -/
    //----------------/

    public DisplayComplexTypeChoiceItem() {
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'locationId'.
     *
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId() {
        // This is null until set. Nothing here requires that one of the two ids is present.
        return this._locationId;
    }

    /**
     * Returns the value of field 'locationSetId'.
     *
     * @return the value of field 'LocationSetId'.
     */
    public java.lang.String getLocationSetId() {
        return this._locationSetId;
    }

    /**
     * Sets the value of field 'locationId'.
     *
     * @param locationId the value of field 'locationId'.
     */
    public void setLocationId(java.lang.String locationId) {
        // Setting one id does not clear the other, so both can be non-null at the same time.
        this._locationId = locationId;
    }

    /**
     * Sets the value of field 'locationSetId'.
     *
     * @param locationSetId the value of field 'locationSetId'.
     */
    public void setLocationSetId(java.lang.String locationSetId) {
        this._locationSetId = locationSetId;
    }


}
