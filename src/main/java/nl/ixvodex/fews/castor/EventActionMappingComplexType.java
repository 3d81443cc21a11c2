package nl.ixvodex.fews.castor;

/**
 * Class EventActionMappingComplexType.
 */
public class EventActionMappingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _actionId;

    private java.lang.String _eventCode;

    private java.lang.String _mcId;


      //----------------/
     //- Constructors -/
    //----------------/

    public EventActionMappingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.EventActionMappingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'actionId'.
     * 
     * @return the value of field 'ActionId'.
     */
    public java.lang.String getActionId(
    ) {
        return this._actionId;
    }

    /**
     * Returns the value of field 'eventCode'.
     * 
     * @return the value of field 'EventCode'.
     */
    public java.lang.String getEventCode(
    ) {
        return this._eventCode;
    }

    /**
     * Returns the value of field 'mcId'.
     * 
     * @return the value of field 'McId'.
     */
    public java.lang.String getMcId(
    ) {
        return this._mcId;
    }

    /**
     * Sets the value of field 'actionId'.
     * 
     * @param actionId the value of field 'actionId'.
     */
    public void setActionId(
            final java.lang.String actionId) {
        this._actionId = actionId;
    }

    /**
     * Sets the value of field 'eventCode'.
     * 
     * @param eventCode the value of field 'eventCode'.
     */
    public void setEventCode(
            final java.lang.String eventCode) {
        this._eventCode = eventCode;
    }


    /**
     * Sets the value of field 'mcId'.
     * 
     * @param mcId the value of field 'mcId'.
     */
    public void setMcId(
            final java.lang.String mcId) {
        this._mcId = mcId;
    }
}
