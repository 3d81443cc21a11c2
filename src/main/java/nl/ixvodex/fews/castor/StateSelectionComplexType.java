/*
 * Holds an overruling cold-state module instance id and one choice object, and offers shortcuts
 * that reach through that choice for the cold or the warm state. Both shortcuts return null rather
 * than failing when a level is missing.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StateSelectionComplexType.
 */
public class StateSelectionComplexType implements java.io.Serializable {
    private java.lang.String _overrulingColdStateModuleInstanceId;
    private StateSelectionComplexTypeChoice _stateSelectionComplexTypeChoice;


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getOverrulingColdStateModuleInstanceId() {
        return this._overrulingColdStateModuleInstanceId;
    }


    /**
     * The coldState element of the choice, or null.
     */
    public ColdStateComplexType getColdState() {
        // The cold state lives directly on the choice object, so one null check on that object is
        // enough.
        return _stateSelectionComplexTypeChoice == null ? null : _stateSelectionComplexTypeChoice.getColdState();
    }

    /**
     * The warmState element of the choice, or null.
     */
    public WarmStateComplexType getWarmState() {
        // The warm state sits one level deeper, inside the choice's sequence object, so both the
        // choice and that sequence must be non-null. A choice whose sequence is null gives null
        // here.
        if (_stateSelectionComplexTypeChoice == null) return null;
        StateSelectionComplexTypeChoiceSequence sequence = _stateSelectionComplexTypeChoice.getStateSelectionComplexTypeChoiceSequence();
        return sequence == null ? null : sequence.getWarmState();
    }

    public StateSelectionComplexTypeChoice getStateSelectionComplexTypeChoice() {
        return this._stateSelectionComplexTypeChoice;
    }


    public void setOverrulingColdStateModuleInstanceId(final java.lang.String overrulingColdStateModuleInstanceId) {
        this._overrulingColdStateModuleInstanceId = overrulingColdStateModuleInstanceId;
    }


    /**
     * Replaces the whole choice, so getColdState and getWarmState then read from the new object.
     */
    public void setStateSelectionComplexTypeChoice(final StateSelectionComplexTypeChoice stateSelectionComplexTypeChoice) {
        this._stateSelectionComplexTypeChoice = stateSelectionComplexTypeChoice;
    }

}
