package nl.ixvodex.fews.castor;

/**
 * Class ExportMessagesComplexType.
 */
public class ExportMessagesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType _general;

    private nl.ixvodex.fews.castor.ExportActivitiesComplexType _activities;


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
    public nl.ixvodex.fews.castor.ExportActivitiesComplexType getActivities(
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

}
