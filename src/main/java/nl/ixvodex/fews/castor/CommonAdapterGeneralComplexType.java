package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterGeneralComplexType.
 */
public class CommonAdapterGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _importDir;

    private java.lang.String _exportDir;

    private java.lang.String _workDir;

    private java.lang.String _stateDir;

    private java.lang.String _diagnosticFile;

    private float _missingValue;

    /**
     * keeps track of state for field: _missingValue
     */
    private boolean _hasMissingValue;

    private java.lang.String _columnSeperator;

    private nl.ixvodex.fews.castor.TimeZoneComplexType _timeZone;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommonAdapterGeneralComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CommonAdapterGeneralComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteMissingValue(
    ) {
        this._hasMissingValue= false;
    }

    /**
     * Returns the value of field 'columnSeperator'.
     * 
     * @return the value of field 'ColumnSeperator'.
     */
    public java.lang.String getColumnSeperator(
    ) {
        return this._columnSeperator;
    }

    /**
     * Returns the value of field 'diagnosticFile'.
     * 
     * @return the value of field 'DiagnosticFile'.
     */
    public java.lang.String getDiagnosticFile(
    ) {
        return this._diagnosticFile;
    }

    /**
     * Returns the value of field 'exportDir'.
     * 
     * @return the value of field 'ExportDir'.
     */
    public java.lang.String getExportDir(
    ) {
        return this._exportDir;
    }

    /**
     * Returns the value of field 'importDir'.
     * 
     * @return the value of field 'ImportDir'.
     */
    public java.lang.String getImportDir(
    ) {
        return this._importDir;
    }

    /**
     * Returns the value of field 'missingValue'.
     * 
     * @return the value of field 'MissingValue'.
     */
    public float getMissingValue(
    ) {
        return this._missingValue;
    }

    /**
     * Returns the value of field 'stateDir'.
     * 
     * @return the value of field 'StateDir'.
     */
    public java.lang.String getStateDir(
    ) {
        return this._stateDir;
    }

    /**
     * Returns the value of field 'timeZone'.
     * 
     * @return the value of field 'TimeZone'.
     */
    public nl.ixvodex.fews.castor.TimeZoneComplexType getTimeZone(
    ) {
        return this._timeZone;
    }

    /**
     * Returns the value of field 'workDir'.
     * 
     * @return the value of field 'WorkDir'.
     */
    public java.lang.String getWorkDir(
    ) {
        return this._workDir;
    }

    /**
     * Method hasMissingValue.
     * 
     * @return true if at least one MissingValue has been added
     */
    public boolean hasMissingValue(
    ) {
        return this._hasMissingValue;
    }

    /**
     * Sets the value of field 'columnSeperator'.
     * 
     * @param columnSeperator the value of field 'columnSeperator'.
     */
    public void setColumnSeperator(
            final java.lang.String columnSeperator) {
        this._columnSeperator = columnSeperator;
    }

    /**
     * Sets the value of field 'diagnosticFile'.
     * 
     * @param diagnosticFile the value of field 'diagnosticFile'.
     */
    public void setDiagnosticFile(
            final java.lang.String diagnosticFile) {
        this._diagnosticFile = diagnosticFile;
    }

    /**
     * Sets the value of field 'exportDir'.
     * 
     * @param exportDir the value of field 'exportDir'.
     */
    public void setExportDir(
            final java.lang.String exportDir) {
        this._exportDir = exportDir;
    }

    /**
     * Sets the value of field 'importDir'.
     * 
     * @param importDir the value of field 'importDir'.
     */
    public void setImportDir(
            final java.lang.String importDir) {
        this._importDir = importDir;
    }

    /**
     * Sets the value of field 'missingValue'.
     * 
     * @param missingValue the value of field 'missingValue'.
     */
    public void setMissingValue(
            final float missingValue) {
        this._missingValue = missingValue;
        this._hasMissingValue = true;
    }

    /**
     * Sets the value of field 'stateDir'.
     * 
     * @param stateDir the value of field 'stateDir'.
     */
    public void setStateDir(
            final java.lang.String stateDir) {
        this._stateDir = stateDir;
    }

    /**
     * Sets the value of field 'timeZone'.
     * 
     * @param timeZone the value of field 'timeZone'.
     */
    public void setTimeZone(
            final nl.ixvodex.fews.castor.TimeZoneComplexType timeZone) {
        this._timeZone = timeZone;
    }

    /**
     * Sets the value of field 'workDir'.
     * 
     * @param workDir the value of field 'workDir'.
     */
    public void setWorkDir(
            final java.lang.String workDir) {
        this._workDir = workDir;
    }

}
