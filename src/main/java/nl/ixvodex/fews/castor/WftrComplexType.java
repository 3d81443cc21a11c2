package nl.ixvodex.fews.castor;

/**
 * Class WftrComplexType.
 */
public class WftrComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WftrActivitiesComplexType _activities;

    private nl.ixvodex.fews.castor.WftrGeneralComplexType _general;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WftrComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activities'.
     * 
     * @return the value of field 'Activities'.
     */
    public nl.ixvodex.fews.castor.WftrActivitiesComplexType getActivities(
    ) {
        return this._activities;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.WftrGeneralComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * Sets the value of field 'activities'.
     * 
     * @param activities the value of field 'activities'.
     */
    public void setActivities(
            final nl.ixvodex.fews.castor.WftrActivitiesComplexType activities) {
        this._activities = activities;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.WftrGeneralComplexType general) {
        this._general = general;
    }

}
