package nl.ixvodex.fews.castor;

/**
 * Class SharedGeneralSettingsGroup.
 */
public class SharedGeneralSettingsGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _archiveFolder;

    private java.lang.String _dataSetName;

    private nl.ixvodex.fews.castor.PropertiesComplexType _properties;

    private java.lang.String _tempFolder;


      //----------------/
     //- Constructors -/
    //----------------/

    public SharedGeneralSettingsGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.SharedGeneralSettingsGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'archiveFolder'.
     * 
     * @return the value of field 'ArchiveFolder'.
     */
    public java.lang.String getArchiveFolder(
    ) {
        return this._archiveFolder;
    }

    /**
     * Returns the value of field 'dataSetName'.
     * 
     * @return the value of field 'DataSetName'.
     */
    public java.lang.String getDataSetName(
    ) {
        return this._dataSetName;
    }

    /**
     * Returns the value of field 'properties'.
     * 
     * @return the value of field 'Properties'.
     */
    public nl.ixvodex.fews.castor.PropertiesComplexType getProperties(
    ) {
        return this._properties;
    }

    /**
     * Returns the value of field 'tempFolder'.
     * 
     * @return the value of field 'TempFolder'.
     */
    public java.lang.String getTempFolder(
    ) {
        return this._tempFolder;
    }

    /**
     * Sets the value of field 'archiveFolder'.
     * 
     * @param archiveFolder the value of field 'archiveFolder'.
     */
    public void setArchiveFolder(
            final java.lang.String archiveFolder) {
        this._archiveFolder = archiveFolder;
    }

    /**
     * Sets the value of field 'dataSetName'.
     * 
     * @param dataSetName the value of field 'dataSetName'.
     */
    public void setDataSetName(
            final java.lang.String dataSetName) {
        this._dataSetName = dataSetName;
    }

    /**
     * Sets the value of field 'properties'.
     * 
     * @param properties the value of field 'properties'.
     */
    public void setProperties(
            final nl.ixvodex.fews.castor.PropertiesComplexType properties) {
        this._properties = properties;
    }

    /**
     * Sets the value of field 'tempFolder'.
     * 
     * @param tempFolder the value of field 'tempFolder'.
     */
    public void setTempFolder(
            final java.lang.String tempFolder) {
        this._tempFolder = tempFolder;
    }

}
