package nl.ixvodex.fews.castor;

/**
 * Class StateSelectionComplexType.
 * 
 * Bound through StateSelectionComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class StateSelectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _stateSelectionComplexTypeChoice.
     */
    private StateSelectionComplexTypeChoice _stateSelectionComplexTypeChoice;

    /**
     * Field _overrulingColdStateModuleInstanceId.
     */
    private java.lang.String _overrulingColdStateModuleInstanceId;


      //----------------/
     //- Constructors -/
    //----------------/

    public StateSelectionComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getOverrulingColdStateModuleInstanceId() {
        return this._overrulingColdStateModuleInstanceId;
    }

    public StateSelectionComplexTypeChoice getStateSelectionComplexTypeChoice() {
        return this._stateSelectionComplexTypeChoice;
    }

    public void setOverrulingColdStateModuleInstanceId(final java.lang.String overrulingColdStateModuleInstanceId) {
        this._overrulingColdStateModuleInstanceId = overrulingColdStateModuleInstanceId;
    }

    public void setStateSelectionComplexTypeChoice(final StateSelectionComplexTypeChoice stateSelectionComplexTypeChoice) {
        this._stateSelectionComplexTypeChoice = stateSelectionComplexTypeChoice;
    }

}
