package nl.ixvodex.fews.castor;

/**
 * Class LogEventConstraintComplexType.
 */
public class LogEventConstraintComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _eventCode;

    private java.lang.String _messageText;


      //----------------/
     //- Constructors -/
    //----------------/

    public LogEventConstraintComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.LogEventConstraintComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'messageText'.
     * 
     * @return the value of field 'MessageText'.
     */
    public java.lang.String getMessageText(
    ) {
        return this._messageText;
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
     * Sets the value of field 'messageText'.
     * 
     * @param messageText the value of field 'messageText'.
     */
    public void setMessageText(
            final java.lang.String messageText) {
        this._messageText = messageText;
    }

}
