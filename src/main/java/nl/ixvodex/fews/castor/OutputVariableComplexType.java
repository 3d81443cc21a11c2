package nl.ixvodex.fews.castor;

/**
 * Class OutputVariableComplexType.
 */
public class OutputVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence _outputVariableComplexTypeSequence;

    private nl.ixvodex.fews.castor.TimeSeriesSequenceGroup _timeSeriesSequenceGroup;

    private java.lang.String _variableId;


      //----------------/
     //- Constructors -/
    //----------------/

    public OutputVariableComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.OutputVariableComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'outputVariableComplexTypeSequence'.
     * 
     * @return the value of field 'OutputVariableComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence getOutputVariableComplexTypeSequence(
    ) {
        return this._outputVariableComplexTypeSequence;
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
        return this._variableId;
    }

    /**
     * Sets the value of field 'outputVariableComplexTypeSequence'.
     * 
     * @param outputVariableComplexTypeSequence the value of field 'outputVariableComplexTypeSequence'.
     */
    public void setOutputVariableComplexTypeSequence(
            final nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence outputVariableComplexTypeSequence) {
        this._outputVariableComplexTypeSequence = outputVariableComplexTypeSequence;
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
