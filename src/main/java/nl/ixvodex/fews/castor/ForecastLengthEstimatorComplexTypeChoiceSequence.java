package nl.ixvodex.fews.castor;

/**
 * Class ForecastLengthEstimatorComplexTypeChoiceSequence.
 */
public class ForecastLengthEstimatorComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _stateModuleInstanceId;

    private nl.ixvodex.fews.castor.WarmStateComplexType _stateSelection;

    private boolean _onlyIntermediateStates;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastLengthEstimatorComplexTypeChoiceSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecastLengthEstimatorComplexTypeChoiceSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'onlyIntermediateStates'.
     * 
     * @return the value of field 'OnlyIntermediateStates'.
     */
    public boolean getOnlyIntermediateStates(
    ) {
        return this._onlyIntermediateStates;
    }

    /**
     * Returns the value of field 'stateModuleInstanceId'.
     * 
     * @return the value of field 'StateModuleInstanceId'.
     */
    public java.lang.String getStateModuleInstanceId(
    ) {
        return this._stateModuleInstanceId;
    }

    /**
     * Returns the value of field 'stateSelection'.
     * 
     * @return the value of field 'StateSelection'.
     */
    public nl.ixvodex.fews.castor.WarmStateComplexType getStateSelection(
    ) {
        return this._stateSelection;
    }

}
