package nl.ixvodex.fews.castor;

/**
 * Class MidlandsAdapterFileNamesComplextype.
 */
public class MidlandsAdapterFileNamesComplextype implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _diagnosticFile;

    private java.util.List<java.lang.String> _inflowForecastFileList;

    private java.util.List<java.lang.String> _inflowHindcastFileList;

    private java.lang.String _inputForecastFile;

    private java.lang.String _inputHindcastFile;

    private java.lang.String _outputForecastFile;

    private java.lang.String _outputHindcastFile;

    private java.lang.String _parameterFile;

    private java.lang.String _stateFile;

    private java.lang.String _stateTimeSeriesFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public MidlandsAdapterFileNamesComplextype() {
        super();
        this._inflowForecastFileList = new java.util.ArrayList<java.lang.String>();
        this._inflowHindcastFileList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.MidlandsAdapterFileNamesComplextype()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addInflowForecastFile.
     * 
     * @param vInflowForecastFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInflowForecastFile(
            final java.lang.String vInflowForecastFile)
    throws java.lang.IndexOutOfBoundsException {
        this._inflowForecastFileList.add(vInflowForecastFile);
    }

    /**
     * Method addInflowHindcastFile.
     * 
     * @param vInflowHindcastFile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addInflowHindcastFile(
            final java.lang.String vInflowHindcastFile)
    throws java.lang.IndexOutOfBoundsException {
        this._inflowHindcastFileList.add(vInflowHindcastFile);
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
     * Method getInflowForecastFile.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getInflowForecastFile(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._inflowForecastFileList.toArray(array);
    }

    /**
     * Method getInflowHindcastFile.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getInflowHindcastFile(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._inflowHindcastFileList.toArray(array);
    }

    /**
     * Returns the value of field 'inputForecastFile'.
     * 
     * @return the value of field 'InputForecastFile'.
     */
    public java.lang.String getInputForecastFile(
    ) {
        return this._inputForecastFile;
    }

    /**
     * Returns the value of field 'inputHindcastFile'.
     * 
     * @return the value of field 'InputHindcastFile'.
     */
    public java.lang.String getInputHindcastFile(
    ) {
        return this._inputHindcastFile;
    }

    /**
     * Returns the value of field 'outputForecastFile'.
     * 
     * @return the value of field 'OutputForecastFile'.
     */
    public java.lang.String getOutputForecastFile(
    ) {
        return this._outputForecastFile;
    }

    /**
     * Returns the value of field 'outputHindcastFile'.
     * 
     * @return the value of field 'OutputHindcastFile'.
     */
    public java.lang.String getOutputHindcastFile(
    ) {
        return this._outputHindcastFile;
    }

    /**
     * Returns the value of field 'parameterFile'.
     * 
     * @return the value of field 'ParameterFile'.
     */
    public java.lang.String getParameterFile(
    ) {
        return this._parameterFile;
    }

    /**
     * Returns the value of field 'stateFile'.
     * 
     * @return the value of field 'StateFile'.
     */
    public java.lang.String getStateFile(
    ) {
        return this._stateFile;
    }

    /**
     * Returns the value of field 'stateTimeSeriesFile'.
     * 
     * @return the value of field 'StateTimeSeriesFile'.
     */
    public java.lang.String getStateTimeSeriesFile(
    ) {
        return this._stateTimeSeriesFile;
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
     * Sets the value of field 'inputForecastFile'.
     * 
     * @param inputForecastFile the value of field 'inputForecastFile'.
     */
    public void setInputForecastFile(
            final java.lang.String inputForecastFile) {
        this._inputForecastFile = inputForecastFile;
    }

    /**
     * Sets the value of field 'inputHindcastFile'.
     * 
     * @param inputHindcastFile the value of field 'inputHindcastFile'.
     */
    public void setInputHindcastFile(
            final java.lang.String inputHindcastFile) {
        this._inputHindcastFile = inputHindcastFile;
    }

    /**
     * Sets the value of field 'outputForecastFile'.
     * 
     * @param outputForecastFile the value of field 'outputForecastFile'.
     */
    public void setOutputForecastFile(
            final java.lang.String outputForecastFile) {
        this._outputForecastFile = outputForecastFile;
    }

    /**
     * Sets the value of field 'outputHindcastFile'.
     * 
     * @param outputHindcastFile the value of field 'outputHindcastFile'.
     */
    public void setOutputHindcastFile(
            final java.lang.String outputHindcastFile) {
        this._outputHindcastFile = outputHindcastFile;
    }

    /**
     * Sets the value of field 'parameterFile'.
     * 
     * @param parameterFile the value of field 'parameterFile'.
     */
    public void setParameterFile(
            final java.lang.String parameterFile) {
        this._parameterFile = parameterFile;
    }

    /**
     * Sets the value of field 'stateFile'.
     * 
     * @param stateFile the value of field 'stateFile'.
     */
    public void setStateFile(
            final java.lang.String stateFile) {
        this._stateFile = stateFile;
    }

    /**
     * Sets the value of field 'stateTimeSeriesFile'.
     * 
     * @param stateTimeSeriesFile the value of field 'stateTimeSeriesFile'.
     */
    public void setStateTimeSeriesFile(
            final java.lang.String stateTimeSeriesFile) {
        this._stateTimeSeriesFile = stateTimeSeriesFile;
    }

}
