package nl.ixvodex.fews.castor;

/**
 * Class OpenDatabaseForecastExportActivityComplexType.
 */
public class OpenDatabaseForecastExportActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _areaId;

    private nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexTypeChoice _openDatabaseForecastExportActivityComplexTypeChoice;

    private java.lang.String _sourceId;


      //----------------/
     //- Constructors -/
    //----------------/

    public OpenDatabaseForecastExportActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'areaId'.
     * 
     * @return the value of field 'AreaId'.
     */
    public java.lang.String getAreaId(
    ) {
        return this._areaId;
    }

    /**
     * Returns the value of field 'openDatabaseForecastExportActivityComplexTypeChoice'.
     * 
     * @return the value of field 'OpenDatabaseForecastExportActivityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexTypeChoice getOpenDatabaseForecastExportActivityComplexTypeChoice(
    ) {
        return this._openDatabaseForecastExportActivityComplexTypeChoice;
    }

    /**
     * Returns the value of field 'sourceId'.
     * 
     * @return the value of field 'SourceId'.
     */
    public java.lang.String getSourceId(
    ) {
        return this._sourceId;
    }

    /**
     * Sets the value of field 'areaId'.
     * 
     * @param areaId the value of field 'areaId'.
     */
    public void setAreaId(
            final java.lang.String areaId) {
        this._areaId = areaId;
    }

    /**
     * Sets the value of field 'openDatabaseForecastExportActivityComplexTypeChoice'.
     * 
     * @param openDatabaseForecastExportActivityComplexTypeChoice the value of field 'openDatabaseForecastExportActivityComplexTypeChoice'.
     */
    public void setOpenDatabaseForecastExportActivityComplexTypeChoice(
            final nl.ixvodex.fews.castor.OpenDatabaseForecastExportActivityComplexTypeChoice openDatabaseForecastExportActivityComplexTypeChoice) {
        this._openDatabaseForecastExportActivityComplexTypeChoice = openDatabaseForecastExportActivityComplexTypeChoice;
    }

    /**
     * Sets the value of field 'sourceId'.
     * 
     * @param sourceId the value of field 'sourceId'.
     */
    public void setSourceId(
            final java.lang.String sourceId) {
        this._sourceId = sourceId;
    }

}
