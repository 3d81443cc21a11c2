package nl.ixvodex.fews.castor;

/**
 * Class ExternalForecastActivitiesComplexTypes.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class ExternalForecastActivitiesComplexTypes implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _netcdfExportActivities.
     */
    private java.lang.Object _netcdfExportActivities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalForecastActivitiesComplexTypes() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object getNetcdfExportActivities() {
        return this._netcdfExportActivities;
    }

}
