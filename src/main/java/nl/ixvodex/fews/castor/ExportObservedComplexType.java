package nl.ixvodex.fews.castor;

/**
 * Class ExportObservedComplexType.
 */
public class ExportObservedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.GeneralExportObservedSectionComplexType _general;

    private nl.ixvodex.fews.castor.ForecastActivitiesComplexTypes _activities;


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
    public nl.ixvodex.fews.castor.ForecastActivitiesComplexTypes getActivities(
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
