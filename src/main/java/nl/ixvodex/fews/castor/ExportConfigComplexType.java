package nl.ixvodex.fews.castor;

/**
 * Class ExportConfigComplexType.
 */
public class ExportConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeneralExportConfigComplexType _general;

    private nl.ixvodex.fews.castor.ConfigActivitiesComplexType _activities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportConfigComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportConfigComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activities'.
     * 
     * @return the value of field 'Activities'.
     */
    public nl.ixvodex.fews.castor.ConfigActivitiesComplexType getActivities(
    ) {
        return this._activities;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralExportConfigComplexType getGeneral(
    ) {
        return this._general;
    }


    /**
     * Sets the value of field 'activities'.
     * 
     * @param activities the value of field 'activities'.
     */
    public void setActivities(
            final nl.ixvodex.fews.castor.ConfigActivitiesComplexType activities) {
        this._activities = activities;
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(
            final nl.ixvodex.fews.castor.GeneralExportConfigComplexType general) {
        this._general = general;
    }

}
