package nl.ixvodex.fews.castor;

/**
 * Class MidlandsModuleFileNamesComplexType.
 */
public class MidlandsModuleFileNamesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _dataFile;

    private java.lang.String _inputForecastFile;

    private java.lang.String _inputHindcastFile;

    private java.lang.String _logFile;

    private java.lang.String _outputForecastFile;

    private java.lang.String _outputHindcastFile;

    private java.lang.String _parameterFile;

    private java.lang.String _structureFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public MidlandsModuleFileNamesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MidlandsModuleFileNamesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dataFile'.
     * 
     * @return the value of field 'DataFile'.
     */
    public java.lang.String getDataFile(
    ) {
        return this._dataFile;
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
     * Returns the value of field 'logFile'.
     * 
     * @return the value of field 'LogFile'.
     */
    public java.lang.String getLogFile(
    ) {
        return this._logFile;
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
     * Returns the value of field 'structureFile'.
     * 
     * @return the value of field 'StructureFile'.
     */
    public java.lang.String getStructureFile(
    ) {
        return this._structureFile;
    }

    /**
     * Sets the value of field 'dataFile'.
     * 
     * @param dataFile the value of field 'dataFile'.
     */
    public void setDataFile(
            final java.lang.String dataFile) {
        this._dataFile = dataFile;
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
     * Sets the value of field 'logFile'.
     * 
     * @param logFile the value of field 'logFile'.
     */
    public void setLogFile(
            final java.lang.String logFile) {
        this._logFile = logFile;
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
     * Sets the value of field 'structureFile'.
     * 
     * @param structureFile the value of field 'structureFile'.
     */
    public void setStructureFile(
            final java.lang.String structureFile) {
        this._structureFile = structureFile;
    }

}
