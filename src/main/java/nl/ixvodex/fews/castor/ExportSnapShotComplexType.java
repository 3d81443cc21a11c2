package nl.ixvodex.fews.castor;

/**
 * Class ExportSnapShotComplexType.
 */
public class ExportSnapShotComplexType extends nl.ixvodex.fews.castor.ExportSnapShotActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeneralExportSnapShotComplexType _general;

    private nl.ixvodex.fews.castor.SnapShotActivitiesComplexType _activities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportSnapShotComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportSnapShotComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activities'.
     * 
     * @return the value of field 'Activities'.
     */
    public nl.ixvodex.fews.castor.SnapShotActivitiesComplexType getActivities(
    ) {
        return this._activities;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralExportSnapShotComplexType getGeneral(
    ) {
        return this._general;
    }

    public void setActivities(
            final nl.ixvodex.fews.castor.SnapShotActivitiesComplexType activities) {
        this._activities = activities;
    }

    public void setGeneral(
            final nl.ixvodex.fews.castor.GeneralExportSnapShotComplexType general) {
        this._general = general;
    }

}
