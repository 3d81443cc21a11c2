package nl.ixvodex.fews.castor;

/**
 * Class ExportCsvModuleRunTablesActivityComplexType.
 */
public class ExportCsvModuleRunTablesActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _exportFile;

    private nl.ixvodex.fews.castor.types.CharsetEnumStringType _charset;

    private java.lang.String _moduleInstanceId;

    private java.lang.String _displayName;

    private boolean _onFailWarnAndContinue;

    /**
     * keeps track of state for field: _onFailWarnAndContinue
     */
    private boolean _hasOnFailWarnAndContinue;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportCsvModuleRunTablesActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportCsvModuleRunTablesActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteOnFailWarnAndContinue(
    ) {
        this._hasOnFailWarnAndContinue= false;
    }

    /**
     * Returns the value of field 'charset'.
     * 
     * @return the value of field 'Charset'.
     */
    public nl.ixvodex.fews.castor.types.CharsetEnumStringType getCharset(
    ) {
        return this._charset;
    }

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'displayName'.
     * 
     * @return the value of field 'DisplayName'.
     */
    public java.lang.String getDisplayName(
    ) {
        return this._displayName;
    }

    /**
     * Returns the value of field 'exportFile'.
     * 
     * @return the value of field 'ExportFile'.
     */
    public java.lang.String getExportFile(
    ) {
        return this._exportFile;
    }

    /**
     * Returns the value of field 'moduleInstanceId'.
     * 
     * @return the value of field 'ModuleInstanceId'.
     */
    public java.lang.String getModuleInstanceId(
    ) {
        return this._moduleInstanceId;
    }

    /**
     * Returns the value of field 'onFailWarnAndContinue'.
     * 
     * @return the value of field 'OnFailWarnAndContinue'.
     */
    public boolean getOnFailWarnAndContinue(
    ) {
        return this._onFailWarnAndContinue;
    }

    /**
     * Method hasOnFailWarnAndContinue.
     * 
     * @return true if at least one OnFailWarnAndContinue has been added
     */
    public boolean hasOnFailWarnAndContinue(
    ) {
        return this._hasOnFailWarnAndContinue;
    }

    /**
     * Sets the value of field 'charset'.
     * 
     * @param charset the value of field 'charset'.
     */
    public void setCharset(
            final nl.ixvodex.fews.castor.types.CharsetEnumStringType charset) {
        this._charset = charset;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'displayName'.
     * 
     * @param displayName the value of field 'displayName'.
     */
    public void setDisplayName(
            final java.lang.String displayName) {
        this._displayName = displayName;
    }

    /**
     * Sets the value of field 'exportFile'.
     * 
     * @param exportFile the value of field 'exportFile'.
     */
    public void setExportFile(
            final java.lang.String exportFile) {
        this._exportFile = exportFile;
    }

    /**
     * Sets the value of field 'moduleInstanceId'.
     * 
     * @param moduleInstanceId the value of field 'moduleInstanceId'.
     */
    public void setModuleInstanceId(
            final java.lang.String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

    /**
     * Sets the value of field 'onFailWarnAndContinue'.
     * 
     * @param onFailWarnAndContinue the value of field 'onFailWarnAndContinue'.
     */
    public void setOnFailWarnAndContinue(
            final boolean onFailWarnAndContinue) {
        this._onFailWarnAndContinue = onFailWarnAndContinue;
        this._hasOnFailWarnAndContinue = true;
    }

}
