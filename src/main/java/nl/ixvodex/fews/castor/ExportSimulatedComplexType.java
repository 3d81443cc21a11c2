package nl.ixvodex.fews.castor;

/**
 * Class ExportSimulatedComplexType.
 */
public class ExportSimulatedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexType _general;

    private nl.ixvodex.fews.castor.ForecastActivitiesComplexTypes _activities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportSimulatedComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportSimulatedComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'activities'.
     * 
     * @return the value of field 'Activities'.
     */
    public nl.ixvodex.fews.castor.ForecastActivitiesComplexTypes getActivities(
    ) {
        return this._activities;
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexType getGeneral(
    ) {
        return this._general;
    }

    public void setActivities(final nl.ixvodex.fews.castor.ForecastActivitiesComplexTypes activities) {
        this._activities = activities;
    }

    public void setGeneral(final nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexType general) {
        this._general = general;
    }
}
