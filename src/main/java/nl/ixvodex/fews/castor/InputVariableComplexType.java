package nl.ixvodex.fews.castor;

/**
 * Class InputVariableComplexType.
 */
public class InputVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexTypeSequence _inputVariableComplexTypeSequence;

    private nl.ixvodex.fews.castor.TimeSeriesSequenceGroup _timeSeriesSequenceGroup;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InputVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputVariableComplexTypeSequence'.
     * 
     * @return the value of field 'InputVariableComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexTypeSequence getInputVariableComplexTypeSequence(
    ) {
        return this._inputVariableComplexTypeSequence;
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
     * Returns the value of field 'variableId'.
     * 
     * @return the value of field 'VariableId'.
     */
    public java.lang.String getVariableId(
    ) {
        // the descriptor puts variableId in the sequence container
        if (this._variableId == null && this._inputVariableComplexTypeSequence != null) return this._inputVariableComplexTypeSequence.getVariableId();
        return this._variableId;
    }

    /**
     * Sets the value of field 'inputVariableComplexTypeSequence'.
     * 
     * @param inputVariableComplexTypeSequence the value of field 'inputVariableComplexTypeSequence'.
     */
    public void setInputVariableComplexTypeSequence(
            final nl.ixvodex.fews.castor.InputVariableComplexTypeSequence inputVariableComplexTypeSequence) {
        this._inputVariableComplexTypeSequence = inputVariableComplexTypeSequence;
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

    /**
     * Sets the value of field 'variableId'.
     * 
     * @param variableId the value of field 'variableId'.
     */
    public void setVariableId(
            final java.lang.String variableId) {
        this._variableId = variableId;
    }

}
