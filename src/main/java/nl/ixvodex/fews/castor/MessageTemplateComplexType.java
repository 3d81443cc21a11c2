package nl.ixvodex.fews.castor;

/**
 * Class MessageTemplateComplexType.
 */
public class MessageTemplateComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.MessageElements _messageElements;


      //----------------/
     //- Constructors -/
    //----------------/

    public MessageTemplateComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MessageTemplateComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'messageElements'.
     * 
     * @return the value of field 'MessageElements'.
     */
    public nl.ixvodex.fews.castor.MessageElements getMessageElements(
    ) {
        return this._messageElements;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'messageElements'.
     * 
     * @param messageElements the value of field 'messageElements'.
     */
    public void setMessageElements(
            final nl.ixvodex.fews.castor.MessageElements messageElements) {
        this._messageElements = messageElements;
    }

}
