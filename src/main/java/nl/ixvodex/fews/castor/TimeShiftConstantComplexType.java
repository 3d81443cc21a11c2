package nl.ixvodex.fews.castor;

/**
 * Class TimeShiftConstantComplexType.
 */
public class TimeShiftConstantComplexType extends nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    private java.lang.String _direction;

    private java.lang.String _numberOfTimeSteps;

    private nl.ixvodex.fews.castor.TimeShiftConstantComplexTypeSequence _timeShiftConstantComplexTypeSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeShiftConstantComplexType() {
        super();
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift.TimeShiftConstantFunction");
    } //-- nl.ixvodex.fews.castor.TimeShiftConstantComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'direction'.
     * 
     * @return the value of field 'Direction'.
     */
    public java.lang.String getDirection(
    ) {
        return this._direction;
    }

    /**
     * Returns the value of field 'numberOfTimeSteps'.
     * 
     * @return the value of field 'NumberOfTimeSteps'.
     */
    public java.lang.String getNumberOfTimeSteps(
    ) {
        return this._numberOfTimeSteps;
    }

    /**
     * Returns the value of field 'timeShiftConstantComplexTypeSequence'.
     * 
     * @return the value of field 'TimeShiftConstantComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.TimeShiftConstantComplexTypeSequence getTimeShiftConstantComplexTypeSequence(
    ) {
        return this._timeShiftConstantComplexTypeSequence;
    }

    /**
     * Sets the value of field 'direction'.
     * 
     * @param direction the value of field 'direction'.
     */
    public void setDirection(
            final java.lang.String direction) {
        this._direction = direction;
    }

    /**
     * Sets the value of field 'numberOfTimeSteps'.
     * 
     * @param numberOfTimeSteps the value of field 'numberOfTimeSteps'.
     */
    public void setNumberOfTimeSteps(
            final java.lang.String numberOfTimeSteps) {
        this._numberOfTimeSteps = numberOfTimeSteps;
    }

    /**
     * Sets the value of field 'timeShiftConstantComplexTypeSequence'.
     * 
     * @param timeShiftConstantComplexTypeSequence the value of field 'timeShiftConstantComplexTypeSequence'.
     */
    public void setTimeShiftConstantComplexTypeSequence(
            final nl.ixvodex.fews.castor.TimeShiftConstantComplexTypeSequence timeShiftConstantComplexTypeSequence) {
        this._timeShiftConstantComplexTypeSequence = timeShiftConstantComplexTypeSequence;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public void setInputVariable(final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
