package nl.ixvodex.fews.castor;

/**
 * Class ManualForecastTaskComplexType.
 */
public class ManualForecastTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ManualForecastColdStateComplexType _coldState;

    private nl.ixvodex.fews.castor.TimeSpanComplexType _forecastLength;

    private boolean _forecastLengthSelection;

    /**
     * keeps track of state for field: _forecastLengthSelection
     */
    private boolean _has_forecastLengthSelection;

    private boolean _stateSelection;

    /**
     * keeps track of state for field: _stateSelection
     */
    private boolean _has_stateSelection;

    private nl.ixvodex.fews.castor.ManualForecastWarmStateComplexType _warmState;

    private java.lang.String _workflowId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ManualForecastTaskComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ManualForecastTaskComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'coldState'.
     * 
     * @return the value of field 'ColdState'.
     */
    public nl.ixvodex.fews.castor.ManualForecastColdStateComplexType getColdState(
    ) {
        return this._coldState;
    }

    /**
     * Returns the value of field 'forecastLength'.
     * 
     * @return the value of field 'ForecastLength'.
     */
    public nl.ixvodex.fews.castor.TimeSpanComplexType getForecastLength(
    ) {
        return this._forecastLength;
    }

    /**
     * Returns the value of field 'forecastLengthSelection'.
     * 
     * @return the value of field 'ForecastLengthSelection'.
     */
    public boolean getForecastLengthSelection(
    ) {
        return this._forecastLengthSelection;
    }

    /**
     * Returns the value of field 'stateSelection'.
     * 
     * @return the value of field 'StateSelection'.
     */
    public boolean getStateSelection(
    ) {
        return this._stateSelection;
    }

    /**
     * Returns the value of field 'warmState'.
     * 
     * @return the value of field 'WarmState'.
     */
    public nl.ixvodex.fews.castor.ManualForecastWarmStateComplexType getWarmState(
    ) {
        return this._warmState;
    }

    /**
     * Returns the value of field 'workflowId'.
     * 
     * @return the value of field 'WorkflowId'.
     */
    public java.lang.String getWorkflowId(
    ) {
        return this._workflowId;
    }

    /**
     * Method hasForecastLengthSelection.
     * 
     * @return true if at least one ForecastLengthSelection has been added
     */
    public boolean hasForecastLengthSelection(
    ) {
        return this._has_forecastLengthSelection;
    }

    /**
     * Method hasStateSelection.
     * 
     * @return true if at least one StateSelection has been added
     */
    public boolean hasStateSelection(
    ) {
        return this._has_stateSelection;
    }

    /**
     * Sets the value of field 'coldState'.
     * 
     * @param coldState the value of field 'coldState'.
     */
    public void setColdState(
            final nl.ixvodex.fews.castor.ManualForecastColdStateComplexType coldState) {
        this._coldState = coldState;
    }

    /**
     * Sets the value of field 'forecastLength'.
     * 
     * @param forecastLength the value of field 'forecastLength'.
     */
    public void setForecastLength(
            final nl.ixvodex.fews.castor.TimeSpanComplexType forecastLength) {
        this._forecastLength = forecastLength;
    }

    /**
     * Sets the value of field 'forecastLengthSelection'.
     * 
     * @param forecastLengthSelection the value of field 'forecastLengthSelection'.
     */
    public void setForecastLengthSelection(
            final boolean forecastLengthSelection) {
        this._forecastLengthSelection = forecastLengthSelection;
        this._has_forecastLengthSelection = true;
    }

    /**
     * Sets the value of field 'stateSelection'.
     * 
     * @param stateSelection the value of field 'stateSelection'.
     */
    public void setStateSelection(
            final boolean stateSelection) {
        this._stateSelection = stateSelection;
        this._has_stateSelection = true;
    }

    /**
     * Sets the value of field 'warmState'.
     * 
     * @param warmState the value of field 'warmState'.
     */
    public void setWarmState(
            final nl.ixvodex.fews.castor.ManualForecastWarmStateComplexType warmState) {
        this._warmState = warmState;
    }

    /**
     * Sets the value of field 'workflowId'.
     * 
     * @param workflowId the value of field 'workflowId'.
     */
    public void setWorkflowId(
            final java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

}
