package nl.ixvodex.fews.castor;

/**
 * Class InputLocationSetsBasedMultivariateThresholdsComplexType.
 */
public class InputLocationSetsBasedMultivariateThresholdsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _inputVariableAttributeId;

    private java.lang.String _inputLocationSetIdAttributeId;

    private nl.ixvodex.fews.castor.InputLocationSetsBasedMultivariateThresholdsComplexTypeChoice _inputLocationSetsBasedMultivariateThresholdsComplexTypeChoice;

    private java.lang.String _numberOfTimeSeriesWithinBoundariesAttributeId;

    private java.lang.String _ruleAttributeId;

    private java.lang.String _ruleOutcomeAttributeId;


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
    public java.lang.String getInputLocationSetIdAttributeId(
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
    public java.lang.String getInputVariableAttributeId(
    ) {
        return this._inputVariableAttributeId;
    }

    /**
     * Returns the value of field 'numberOfTimeSeriesWithinBoundariesAttributeId'.
     * 
     * @return the value of field 'NumberOfTimeSeriesWithinBoundariesAttributeId'.
     */
    public java.lang.String getNumberOfTimeSeriesWithinBoundariesAttributeId(
    ) {
        return this._numberOfTimeSeriesWithinBoundariesAttributeId;
    }

    /**
     * Returns the value of field 'ruleAttributeId'.
     * 
     * @return the value of field 'RuleAttributeId'.
     */
    public java.lang.String getRuleAttributeId(
    ) {
        return this._ruleAttributeId;
    }

    /**
     * Returns the value of field 'ruleOutcomeAttributeId'.
     * 
     * @return the value of field 'RuleOutcomeAttributeId'.
     */
    public java.lang.String getRuleOutcomeAttributeId(
    ) {
        return this._ruleOutcomeAttributeId;
    }

}
