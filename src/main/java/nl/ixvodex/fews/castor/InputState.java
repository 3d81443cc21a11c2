package nl.ixvodex.fews.castor;

/**
 * Class InputState.
 */
public class InputState implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _stateValueId;


      //----------------/
     //- Constructors -/
    //----------------/

    public InputState() {
        super();
    } //-- nl.ixvodex.fews.castor.InputState()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'stateValueId'.
     * 
     * @return the value of field 'StateValueId'.
     */
    public java.lang.String getStateValueId(
    ) {
        return this._stateValueId;
    }

    /**
     * Sets the value of field 'stateValueId'.
     * 
     * @param stateValueId the value of field 'stateValueId'.
     */
    public void setStateValueId(
            final java.lang.String stateValueId) {
        this._stateValueId = stateValueId;
    }

}
