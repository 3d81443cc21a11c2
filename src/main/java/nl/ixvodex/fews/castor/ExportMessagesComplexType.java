package nl.ixvodex.fews.castor;

/**
 * Class ExportMessagesComplexType.
 */
public class ExportMessagesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeneralExportMessagesComplexType _general;

    private nl.ixvodex.fews.castor.MessagesActivitiesComplexType _activities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportMessagesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportMessagesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activities'.
     * 
     * @return the value of field 'Activities'.
     */
    public nl.ixvodex.fews.castor.MessagesActivitiesComplexType getActivities(
    ) {
        return this._activities;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralExportMessagesComplexType getGeneral(
    ) {
        return this._general;
    }

    /**
     * Sets the value of field 'activities'.
     * 
     * @param activities the value of field 'activities'.
     */
    public void setActivities(
            final nl.ixvodex.fews.castor.MessagesActivitiesComplexType activities) {
        this._activities = activities;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.GeneralExportMessagesComplexType general) {
        this._general = general;
    }

}
