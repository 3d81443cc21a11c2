package nl.ixvodex.fews.castor;

/**
 * Class TransitionValue.
 */
public class TransitionValue implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _stateVariableId;

    private nl.ixvodex.fews.castor.TimeOffset _timeOffset;

    private nl.ixvodex.fews.castor.TransitionValueChoice _transitionValueChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransitionValue() {
        super();
    } //-- nl.ixvodex.fews.castor.TransitionValue()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'stateVariableId'.
     * 
     * @return the value of field 'StateVariableId'.
     */
    public java.lang.String getStateVariableId(
    ) {
        return this._stateVariableId;
    }

    /**
     * Returns the value of field 'timeOffset'.
     * 
     * @return the value of field 'TimeOffset'.
     */
    public nl.ixvodex.fews.castor.TimeOffset getTimeOffset(
    ) {
        return this._timeOffset;
    }

    /**
     * Returns the value of field 'transitionValueChoice'.
     * 
     * @return the value of field 'TransitionValueChoice'.
     */
    public nl.ixvodex.fews.castor.TransitionValueChoice getTransitionValueChoice(
    ) {
        return this._transitionValueChoice;
    }

    /**
     * Sets the value of field 'stateVariableId'.
     * 
     * @param stateVariableId the value of field 'stateVariableId'.
     */
    public void setStateVariableId(
            final java.lang.String stateVariableId) {
        this._stateVariableId = stateVariableId;
    }

    /**
     * Sets the value of field 'timeOffset'.
     * 
     * @param timeOffset the value of field 'timeOffset'.
     */
    public void setTimeOffset(
            final nl.ixvodex.fews.castor.TimeOffset timeOffset) {
        this._timeOffset = timeOffset;
    }

    /**
     * Sets the value of field 'transitionValueChoice'.
     * 
     * @param transitionValueChoice the value of field 'transitionValueChoice'.
     */
    public void setTransitionValueChoice(
            final nl.ixvodex.fews.castor.TransitionValueChoice transitionValueChoice) {
        this._transitionValueChoice = transitionValueChoice;
    }

}
