package nl.ixvodex.fews.castor;

/**
 * Class ExportObservedComplexType.
 */
public class ExportObservedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType _general;

    private nl.ixvodex.fews.castor.ObservedActivitiesComplexType _activities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportObservedComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportObservedComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activities'.
     * 
     * @return the value of field 'Activities'.
     */
    public nl.ixvodex.fews.castor.ObservedActivitiesComplexType getActivities(
    ) {
        return this._activities;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * Sets the value of field 'activities'.
     * 
     * @param activities the value of field 'activities'.
     */
    public void setActivities(
            final nl.ixvodex.fews.castor.ObservedActivitiesComplexType activities) {
        this._activities = activities;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType general) {
        this._general = general;
    }

}
