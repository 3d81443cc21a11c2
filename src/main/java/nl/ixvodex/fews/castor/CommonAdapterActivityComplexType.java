package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterActivityComplexType.
 */
public class CommonAdapterActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.CommonAdapterActivityComplexTypeChoice _commonAdapterActivityComplexTypeChoice;

    private java.lang.String _stateFile;

    private java.util.ArrayList _inputList;

    private java.util.ArrayList _outputList;

    private java.lang.String _dateFormat;

    private java.lang.String _moduleLogFile;

    private nl.ixvodex.fews.castor.TimeStepComplexType _timeStep;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommonAdapterActivityComplexType() {
        super();
        this._inputList = new java.util.ArrayList();
        this._outputList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CommonAdapterActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'commonAdapterActivityComplexTypeChoice'.
     * 
     * @return the value of field 'CommonAdapterActivityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.CommonAdapterActivityComplexTypeChoice getCommonAdapterActivityComplexTypeChoice(
    ) {
        return this._commonAdapterActivityComplexTypeChoice;
    }

    /**
     * Returns the value of field 'dateFormat'.
     * 
     * @return the value of field 'DateFormat'.
     */
    public java.lang.String getDateFormat(
    ) {
        return this._dateFormat;
    }

    /**
     * Method getInput.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getInput(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._inputList.toArray(array);
    }

    /**
     * Returns the value of field 'moduleLogFile'.
     * 
     * @return the value of field 'ModuleLogFile'.
     */
    public java.lang.String getModuleLogFile(
    ) {
        return this._moduleLogFile;
    }

    /**
     * Method getOutput.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getOutput(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._outputList.toArray(array);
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
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'TimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getTimeStep(
    ) {
        return this._timeStep;
    }

    /**
     * Sets the value of field 'commonAdapterActivityComplexTypeChoice'.
     * 
     * @param commonAdapterActivityComplexTypeChoice the value of field 'commonAdapterActivityComplexTypeChoice'.
     */
    public void setCommonAdapterActivityComplexTypeChoice(
            final nl.ixvodex.fews.castor.CommonAdapterActivityComplexTypeChoice commonAdapterActivityComplexTypeChoice) {
        this._commonAdapterActivityComplexTypeChoice = commonAdapterActivityComplexTypeChoice;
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
     * 
     * 
     * @param vInput
     */
    public void addInput(
            final java.lang.String vInput) {
        this._inputList.add(vInput);
    }

    /**
     * 
     * 
     * @param vOutput
     */
    public void addOutput(
            final java.lang.String vOutput) {
        this._outputList.add(vOutput);
    }

    /**
     * Sets the value of field 'dateFormat'.
     * 
     * @param dateFormat the value of field 'dateFormat'.
     */
    public void setDateFormat(
            final java.lang.String dateFormat) {
        this._dateFormat = dateFormat;
    }

    /**
     * Sets the value of field 'moduleLogFile'.
     * 
     * @param moduleLogFile the value of field 'moduleLogFile'.
     */
    public void setModuleLogFile(
            final java.lang.String moduleLogFile) {
        this._moduleLogFile = moduleLogFile;
    }

    /**
     * Sets the value of field 'timeStep'.
     * 
     * @param timeStep the value of field 'timeStep'.
     */
    public void setTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

}
