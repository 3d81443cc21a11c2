package nl.ixvodex.fews.castor;

/**
 * Class OpenDatabaseObservedExportActivityComplexType.
 */
public class OpenDatabaseObservedExportActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _areaId;

    private nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexTypeChoice _openDatabaseObservedExportActivityComplexTypeChoice;

    private java.lang.String _sourceId;


      //----------------/
     //- Constructors -/
    //----------------/

    public OpenDatabaseObservedExportActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexType()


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
     * Returns the value of field 'openDatabaseObservedExportActivityComplexTypeChoice'.
     * 
     * @return the value of field 'OpenDatabaseObservedExportActivityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexTypeChoice getOpenDatabaseObservedExportActivityComplexTypeChoice(
    ) {
        return this._openDatabaseObservedExportActivityComplexTypeChoice;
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
     * Sets the value of field 'openDatabaseObservedExportActivityComplexTypeChoice'.
     * 
     * @param openDatabaseObservedExportActivityComplexTypeChoice the value of field 'openDatabaseObservedExportActivityComplexTypeChoice'.
     */
    public void setOpenDatabaseObservedExportActivityComplexTypeChoice(
            final nl.ixvodex.fews.castor.OpenDatabaseObservedExportActivityComplexTypeChoice openDatabaseObservedExportActivityComplexTypeChoice) {
        this._openDatabaseObservedExportActivityComplexTypeChoice = openDatabaseObservedExportActivityComplexTypeChoice;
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
