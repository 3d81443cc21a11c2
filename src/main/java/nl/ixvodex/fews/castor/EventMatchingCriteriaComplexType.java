package nl.ixvodex.fews.castor;

/**
 * Class EventMatchingCriteriaComplexType.
 */
public class EventMatchingCriteriaComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.EventMatchingCriteriaGroup _eventMatchingCriteriaGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public EventMatchingCriteriaComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EventMatchingCriteriaComplexType()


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
     * Sets the value of field 'eventMatchingCriteriaGroup'.
     * 
     * @param eventMatchingCriteriaGroup the value of field 'eventMatchingCriteriaGroup'.
     */
    public void setEventMatchingCriteriaGroup(
            final nl.ixvodex.fews.castor.EventMatchingCriteriaGroup eventMatchingCriteriaGroup) {
        this._eventMatchingCriteriaGroup = eventMatchingCriteriaGroup;
    }

}
