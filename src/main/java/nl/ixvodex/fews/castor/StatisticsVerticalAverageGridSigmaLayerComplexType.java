package nl.ixvodex.fews.castor;

/**
 * Class StatisticsVerticalAverageGridSigmaLayerComplexType.
 */
public class StatisticsVerticalAverageGridSigmaLayerComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _endDepth;

    private nl.ixvodex.fews.castor.InputVariableComplexType _input;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    private java.lang.String _startDepth;

    private nl.ixvodex.fews.castor.InputVariableComplexType _totalWaterDepth;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsVerticalAverageGridSigmaLayerComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsVerticalAverageGridSigmaLayerComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'endDepth'.
     * 
     * @return the value of field 'EndDepth'.
     */
    public java.lang.String getEndDepth(
    ) {
        return this._endDepth;
    }

    /**
     * Returns the value of field 'input'.
     * 
     * @return the value of field 'Input'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInput(
    ) {
        return this._input;
    }

    /**
     * Returns the value of field 'outputVariable'.
     * 
     * @return the value of field 'OutputVariable'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable(
    ) {
        return this._outputVariable;
    }

    /**
     * Returns the value of field 'startDepth'.
     * 
     * @return the value of field 'StartDepth'.
     */
    public java.lang.String getStartDepth(
    ) {
        return this._startDepth;
    }

    /**
     * Returns the value of field 'totalWaterDepth'.
     * 
     * @return the value of field 'TotalWaterDepth'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getTotalWaterDepth(
    ) {
        return this._totalWaterDepth;
    }

    /**
     * Sets the value of field 'endDepth'.
     * 
     * @param endDepth the value of field 'endDepth'.
     */
    public void setEndDepth(
            final java.lang.String endDepth) {
        this._endDepth = endDepth;
    }

    /**
     * Sets the value of field 'input'.
     * 
     * @param input the value of field 'input'.
     */
    public void setInput(
            final nl.ixvodex.fews.castor.InputVariableComplexType input) {
        this._input = input;
    }

    /**
     * Sets the value of field 'outputVariable'.
     * 
     * @param outputVariable the value of field 'outputVariable'.
     */
    public void setOutputVariable(
            final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    /**
     * Sets the value of field 'startDepth'.
     * 
     * @param startDepth the value of field 'startDepth'.
     */
    public void setStartDepth(
            final java.lang.String startDepth) {
        this._startDepth = startDepth;
    }

    /**
     * Sets the value of field 'totalWaterDepth'.
     * 
     * @param totalWaterDepth the value of field 'totalWaterDepth'.
     */
    public void setTotalWaterDepth(
            final nl.ixvodex.fews.castor.InputVariableComplexType totalWaterDepth) {
        this._totalWaterDepth = totalWaterDepth;
    }

}
