package nl.ixvodex.fews.castor;

/**
 * Class ThresholdCrossingXmlExceedanceComplexType.
 */
public class ThresholdCrossingXmlExceedanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _belowMinimumLabel;

    private nl.ixvodex.fews.castor.TimeStepComplexType _earliestExceedanceTimeStep;

    private java.lang.String _minEnsembleMembers;

    private java.lang.String _numberFormatId;

    private nl.ixvodex.fews.castor.ThresholdCrossingXmlScenariosComplexType _scenarios;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdCrossingXmlExceedanceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdCrossingXmlExceedanceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'belowMinimumLabel'.
     * 
     * @return the value of field 'BelowMinimumLabel'.
     */
    public java.lang.String getBelowMinimumLabel(
    ) {
        return this._belowMinimumLabel;
    }

    /**
     * Returns the value of field 'earliestExceedanceTimeStep'.
     * 
     * @return the value of field 'EarliestExceedanceTimeStep'.
     */
    public nl.ixvodex.fews.castor.TimeStepComplexType getEarliestExceedanceTimeStep(
    ) {
        return this._earliestExceedanceTimeStep;
    }

    /**
     * Returns the value of field 'minEnsembleMembers'.
     * 
     * @return the value of field 'MinEnsembleMembers'.
     */
    public java.lang.String getMinEnsembleMembers(
    ) {
        return this._minEnsembleMembers;
    }

    /**
     * Returns the value of field 'numberFormatId'.
     * 
     * @return the value of field 'NumberFormatId'.
     */
    public java.lang.String getNumberFormatId(
    ) {
        return this._numberFormatId;
    }

    /**
     * Returns the value of field 'scenarios'.
     * 
     * @return the value of field 'Scenarios'.
     */
    public nl.ixvodex.fews.castor.ThresholdCrossingXmlScenariosComplexType getScenarios(
    ) {
        return this._scenarios;
    }

    /**
     * Sets the value of field 'belowMinimumLabel'.
     * 
     * @param belowMinimumLabel the value of field 'belowMinimumLabel'.
     */
    public void setBelowMinimumLabel(
            final java.lang.String belowMinimumLabel) {
        this._belowMinimumLabel = belowMinimumLabel;
    }

    /**
     * Sets the value of field 'earliestExceedanceTimeStep'.
     * 
     * @param earliestExceedanceTimeStep the value of field 'earliestExceedanceTimeStep'.
     */
    public void setEarliestExceedanceTimeStep(
            final nl.ixvodex.fews.castor.TimeStepComplexType earliestExceedanceTimeStep) {
        this._earliestExceedanceTimeStep = earliestExceedanceTimeStep;
    }

    /**
     * Sets the value of field 'minEnsembleMembers'.
     * 
     * @param minEnsembleMembers the value of field 'minEnsembleMembers'.
     */
    public void setMinEnsembleMembers(
            final java.lang.String minEnsembleMembers) {
        this._minEnsembleMembers = minEnsembleMembers;
    }

    /**
     * Sets the value of field 'numberFormatId'.
     * 
     * @param numberFormatId the value of field 'numberFormatId'.
     */
    public void setNumberFormatId(
            final java.lang.String numberFormatId) {
        this._numberFormatId = numberFormatId;
    }

    /**
     * Sets the value of field 'scenarios'.
     * 
     * @param scenarios the value of field 'scenarios'.
     */
    public void setScenarios(
            final nl.ixvodex.fews.castor.ThresholdCrossingXmlScenariosComplexType scenarios) {
        this._scenarios = scenarios;
    }

}
