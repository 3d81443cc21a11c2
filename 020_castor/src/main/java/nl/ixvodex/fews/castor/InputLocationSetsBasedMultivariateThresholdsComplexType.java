package nl.ixvodex.fews.castor;

/**
 * Class InputLocationSetsBasedMultivariateThresholdsComplexType.
 */
public class InputLocationSetsBasedMultivariateThresholdsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _inputVariableAttributeId;

    private int _inputLocationSetIdAttributeId;

    private nl.ixvodex.fews.castor.InputLocationSetsBasedMultivariateThresholdsComplexTypeChoice _inputLocationSetsBasedMultivariateThresholdsComplexTypeChoice;

    private int _numberOfTimeSeriesWithinBoundariesAttributeId;

    private int _ruleAttributeId;

    private int _ruleOutcomeAttributeId;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputLocationSetsBasedMultivariateThresholdsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.InputLocationSetsBasedMultivariateThresholdsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'inputLocationSetIdAttributeId'.
     * 
     * @return the value of field 'InputLocationSetIdAttributeId'.
     */
    public int getInputLocationSetIdAttributeId(
    ) {
        return this._inputLocationSetIdAttributeId;
    }

    /**
     * Returns the value of field 'inputLocationSetsBasedMultivariateThresholdsComplexTypeChoice'.
     * 
     * @return the value of field 'InputLocationSetsBasedMultivariateThresholdsComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.InputLocationSetsBasedMultivariateThresholdsComplexTypeChoice getInputLocationSetsBasedMultivariateThresholdsComplexTypeChoice(
    ) {
        return this._inputLocationSetsBasedMultivariateThresholdsComplexTypeChoice;
    }

    /**
     * Returns the value of field 'inputVariableAttributeId'.
     * 
     * @return the value of field 'InputVariableAttributeId'.
     */
    public int getInputVariableAttributeId(
    ) {
        return this._inputVariableAttributeId;
    }

    /**
     * Returns the value of field 'numberOfTimeSeriesWithinBoundariesAttributeId'.
     * 
     * @return the value of field 'NumberOfTimeSeriesWithinBoundariesAttributeId'.
     */
    public int getNumberOfTimeSeriesWithinBoundariesAttributeId(
    ) {
        return this._numberOfTimeSeriesWithinBoundariesAttributeId;
    }

    /**
     * Returns the value of field 'ruleAttributeId'.
     * 
     * @return the value of field 'RuleAttributeId'.
     */
    public int getRuleAttributeId(
    ) {
        return this._ruleAttributeId;
    }

    /**
     * Returns the value of field 'ruleOutcomeAttributeId'.
     * 
     * @return the value of field 'RuleOutcomeAttributeId'.
     */
    public int getRuleOutcomeAttributeId(
    ) {
        return this._ruleOutcomeAttributeId;
    }

}
