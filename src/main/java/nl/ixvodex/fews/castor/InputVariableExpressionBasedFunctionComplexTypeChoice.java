package nl.ixvodex.fews.castor;

/**
 * Class InputVariableExpressionBasedFunctionComplexTypeChoice.
 */
public class InputVariableExpressionBasedFunctionComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesSequenceGroup _timeSeriesSequenceGroup;

    private nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoiceSequence _inputVariableExpressionBasedFunctionComplexTypeChoiceSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputVariableExpressionBasedFunctionComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputVariableExpressionBasedFunctionComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'InputVariableExpressionBasedFunctionComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoiceSequence getInputVariableExpressionBasedFunctionComplexTypeChoiceSequence(
    ) {
        return this._inputVariableExpressionBasedFunctionComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'timeSeriesSequenceGroup'.
     * 
     * @return the value of field 'TimeSeriesSequenceGroup'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesSequenceGroup getTimeSeriesSequenceGroup(
    ) {
        return this._timeSeriesSequenceGroup;
    }

    /**
     * Sets the value of field 'inputVariableExpressionBasedFunctionComplexTypeChoiceSequence'.
     * 
     * @param inputVariableExpressionBasedFunctionComplexTypeChoiceSequence the value of field 'inputVariableExpressionBasedFunctionComplexTypeChoiceSequence'.
     */
    public void setInputVariableExpressionBasedFunctionComplexTypeChoiceSequence(
            final nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoiceSequence inputVariableExpressionBasedFunctionComplexTypeChoiceSequence) {
        this._inputVariableExpressionBasedFunctionComplexTypeChoiceSequence = inputVariableExpressionBasedFunctionComplexTypeChoiceSequence;
    }

    /**
     * Sets the value of field 'timeSeriesSequenceGroup'.
     * 
     * @param timeSeriesSequenceGroup the value of field 'timeSeriesSequenceGroup'.
     */
    public void setTimeSeriesSequenceGroup(
            final nl.ixvodex.fews.castor.TimeSeriesSequenceGroup timeSeriesSequenceGroup) {
        this._timeSeriesSequenceGroup = timeSeriesSequenceGroup;
    }

}
