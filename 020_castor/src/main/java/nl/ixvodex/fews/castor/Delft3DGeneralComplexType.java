package nl.ixvodex.fews.castor;

/**
 * Class Delft3DGeneralComplexType.
 * 
 * Bound through Delft3DGeneralComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class Delft3DGeneralComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _module.
     */
    private nl.ixvodex.fews.castor.types.ModuleType _module;

    /**
     * Field _runId.
     */
    private java.lang.String _runId;

    /**
     * Field _stateFileId.
     */
    private java.lang.String _stateFileId;

    /**
     * Field _workDir.
     */
    private java.lang.String _workDir;

    /**
     * Field _modelDir.
     */
    private java.lang.String _modelDir;

    /**
     * Field _auxiliaryGridFile.
     */
    private java.lang.String _auxiliaryGridFile;

    /**
     * Field _fieldFileFormat.
     */
    private java.lang.String _fieldFileFormat;

    /**
     * Field _outputTimeSeriesInOneFile.
     */
    private boolean _outputTimeSeriesInOneFile;

    /**
     * keeps track of state for field: _outputTimeSeriesInOneFile
     */
    private boolean _has_outputTimeSeriesInOneFile;

    /**
     * Field _delft3DGeneralComplexTypeChoice.
     */
    private Delft3DGeneralComplexTypeChoice _delft3DGeneralComplexTypeChoice;

    /**
     * Field _timeZone.
     */
    private TimeZoneComplexType _timeZone;

    /**
     * Field _online.
     */
    private nl.ixvodex.fews.castor.types.OnlineType _online;

    /**
     * Field _rstNcFileSubcript.
     */
    private java.lang.String _rstNcFileSubcript;

    /**
     * Field _warnAboutUnusedSeries.
     */
    private boolean _warnAboutUnusedSeries;

    /**
     * keeps track of state for field: _warnAboutUnusedSeries
     */
    private boolean _has_warnAboutUnusedSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public Delft3DGeneralComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteOutputTimeSeriesInOneFile() {
        this._has_outputTimeSeriesInOneFile= false;
    }

    public void deleteWarnAboutUnusedSeries() {
        this._has_warnAboutUnusedSeries= false;
    }

    public java.lang.String getAuxiliaryGridFile() {
        return this._auxiliaryGridFile;
    }

    public Delft3DGeneralComplexTypeChoice getDelft3DGeneralComplexTypeChoice() {
        return this._delft3DGeneralComplexTypeChoice;
    }

    public java.lang.String getFieldFileFormat() {
        return this._fieldFileFormat;
    }

    public java.lang.String getModelDir() {
        return this._modelDir;
    }

    public nl.ixvodex.fews.castor.types.ModuleType getModule() {
        return this._module;
    }

    public nl.ixvodex.fews.castor.types.OnlineType getOnline() {
        return this._online;
    }

    public boolean getOutputTimeSeriesInOneFile() {
        return this._outputTimeSeriesInOneFile;
    }

    public java.lang.String getRstNcFileSubcript() {
        return this._rstNcFileSubcript;
    }

    public java.lang.String getRunId() {
        return this._runId;
    }

    public java.lang.String getStateFileId() {
        return this._stateFileId;
    }

    public TimeZoneComplexType getTimeZone() {
        return this._timeZone;
    }

    public boolean getWarnAboutUnusedSeries() {
        return this._warnAboutUnusedSeries;
    }

    public java.lang.String getWorkDir() {
        return this._workDir;
    }

    public boolean hasOutputTimeSeriesInOneFile() {
        return this._has_outputTimeSeriesInOneFile;
    }

    public boolean hasWarnAboutUnusedSeries() {
        return this._has_warnAboutUnusedSeries;
    }

    public void setAuxiliaryGridFile(final java.lang.String auxiliaryGridFile) {
        this._auxiliaryGridFile = auxiliaryGridFile;
    }

    public void setDelft3DGeneralComplexTypeChoice(final Delft3DGeneralComplexTypeChoice delft3DGeneralComplexTypeChoice) {
        this._delft3DGeneralComplexTypeChoice = delft3DGeneralComplexTypeChoice;
    }

    public void setFieldFileFormat(final java.lang.String fieldFileFormat) {
        this._fieldFileFormat = fieldFileFormat;
    }

    public void setModelDir(final java.lang.String modelDir) {
        this._modelDir = modelDir;
    }

    public void setModule(final nl.ixvodex.fews.castor.types.ModuleType module) {
        this._module = module;
    }

    public void setOnline(final nl.ixvodex.fews.castor.types.OnlineType online) {
        this._online = online;
    }

    public void setOutputTimeSeriesInOneFile(final boolean outputTimeSeriesInOneFile) {
        this._outputTimeSeriesInOneFile = outputTimeSeriesInOneFile;
        this._has_outputTimeSeriesInOneFile = true;
    }

    public void setRstNcFileSubcript(final java.lang.String rstNcFileSubcript) {
        this._rstNcFileSubcript = rstNcFileSubcript;
    }

    public void setRunId(final java.lang.String runId) {
        this._runId = runId;
    }

    public void setStateFileId(final java.lang.String stateFileId) {
        this._stateFileId = stateFileId;
    }

    public void setTimeZone(final TimeZoneComplexType timeZone) {
        this._timeZone = timeZone;
    }

    public void setWarnAboutUnusedSeries(final boolean warnAboutUnusedSeries) {
        this._warnAboutUnusedSeries = warnAboutUnusedSeries;
        this._has_warnAboutUnusedSeries = true;
    }

    public void setWorkDir(final java.lang.String workDir) {
        this._workDir = workDir;
    }

}
