package nl.ixvodex.fews.castor;

/**
 * Class ImportHistoricalEventsComplexType.
 */
public class ImportHistoricalEventsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _idMapId;

    private java.lang.String _dataFeedId;

    private java.lang.String _importFolder;

    private java.lang.String _backupFolder;

    private java.lang.String _failedFolder;


      //----------------/
     //- Constructors -/
    //----------------/

    public ImportHistoricalEventsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ImportHistoricalEventsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'backupFolder'.
     * 
     * @return the value of field 'BackupFolder'.
     */
    public java.lang.String getBackupFolder(
    ) {
        return this._backupFolder;
    }

    /**
     * Returns the value of field 'dataFeedId'.
     * 
     * @return the value of field 'DataFeedId'.
     */
    public java.lang.String getDataFeedId(
    ) {
        return this._dataFeedId;
    }

    /**
     * Returns the value of field 'failedFolder'.
     * 
     * @return the value of field 'FailedFolder'.
     */
    public java.lang.String getFailedFolder(
    ) {
        return this._failedFolder;
    }

    /**
     * Returns the value of field 'idMapId'.
     * 
     * @return the value of field 'IdMapId'.
     */
    public java.lang.String getIdMapId(
    ) {
        return this._idMapId;
    }

    /**
     * Returns the value of field 'importFolder'.
     * 
     * @return the value of field 'ImportFolder'.
     */
    public java.lang.String getImportFolder(
    ) {
        return this._importFolder;
    }

    /**
     * Sets the value of field 'idMapId'.
     * 
     * @param idMapId the value of field 'idMapId'.
     */
    public void setIdMapId(
            final java.lang.String idMapId) {
        this._idMapId = idMapId;
    }

    /**
     * Sets the value of field 'dataFeedId'.
     * 
     * @param dataFeedId the value of field 'dataFeedId'.
     */
    public void setDataFeedId(
            final java.lang.String dataFeedId) {
        this._dataFeedId = dataFeedId;
    }

    /**
     * Sets the value of field 'importFolder'.
     * 
     * @param importFolder the value of field 'importFolder'.
     */
    public void setImportFolder(
            final java.lang.String importFolder) {
        this._importFolder = importFolder;
    }

    /**
     * Sets the value of field 'backupFolder'.
     * 
     * @param backupFolder the value of field 'backupFolder'.
     */
    public void setBackupFolder(
            final java.lang.String backupFolder) {
        this._backupFolder = backupFolder;
    }

    /**
     * Sets the value of field 'failedFolder'.
     * 
     * @param failedFolder the value of field 'failedFolder'.
     */
    public void setFailedFolder(
            final java.lang.String failedFolder) {
        this._failedFolder = failedFolder;
    }

}
