package nl.ixvodex.fews.castor;

/**
 * Class ExternalForecastActivitiesComplexTypes.
 */
public class ExternalForecastActivitiesComplexTypes implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivitiesComplexType _netcdfExportActivities;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExternalForecastActivitiesComplexTypes() {
        super();
    } //-- nl.ixvodex.fews.castor.ExternalForecastActivitiesComplexTypes()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'netcdfExportActivities'.
     * 
     * @return the value of field 'NetcdfExportActivities'.
     */
    public nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivitiesComplexType getNetcdfExportActivities(
    ) {
        return this._netcdfExportActivities;
    }

    /**
     * Sets the value of field 'netcdfExportActivities'.
     * 
     * @param netcdfExportActivities the value of field 'netcdfExportActivities'.
     */
    public void setNetcdfExportActivities(
            final nl.ixvodex.fews.castor.NetcdfExternalForecastExportActivitiesComplexType netcdfExportActivities) {
        this._netcdfExportActivities = netcdfExportActivities;
    }

}
