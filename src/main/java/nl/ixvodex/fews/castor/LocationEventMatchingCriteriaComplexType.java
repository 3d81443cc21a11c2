package nl.ixvodex.fews.castor;

/**
 * Class LocationEventMatchingCriteriaComplexType.
 */
public class LocationEventMatchingCriteriaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _locationId;

    private nl.ixvodex.fews.castor.EventMatchingCriteriaGroup _eventMatchingCriteriaGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationEventMatchingCriteriaComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LocationEventMatchingCriteriaComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'eventMatchingCriteriaGroup'.
     * 
     * @return the value of field 'EventMatchingCriteriaGroup'.
     */
    public nl.ixvodex.fews.castor.EventMatchingCriteriaGroup getEventMatchingCriteriaGroup(
    ) {
        return this._eventMatchingCriteriaGroup;
    }

    /**
     * Returns the value of field 'locationId'.
     * 
     * @return the value of field 'LocationId'.
     */
    public java.lang.String getLocationId(
    ) {
        return this._locationId;
    }

    /**
     * Sets the value of field 'eventMatchingCriteriaGroup'.
     * 
     * @param eventMatchingCriteriaGroup the value of field 'eventMatchingCriteriaGroup'.
     */
    public void setEventMatchingCriteriaGroup(
            final nl.ixvodex.fews.castor.EventMatchingCriteriaGroup eventMatchingCriteriaGroup) {
        this._eventMatchingCriteriaGroup = eventMatchingCriteriaGroup;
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

}
