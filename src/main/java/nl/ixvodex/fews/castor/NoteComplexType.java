/*
 * Holds three string values (name, event code id and message template id), each with a plain
 * getter and setter. Each field starts null, and its setter stores whatever reference it is given,
 * including null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class NoteComplexType.
 * 
 * Bound through NoteComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class NoteComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _name.
     */
    private java.lang.String _name;

    /**
     * Field _eventCodeId.
     */
    private java.lang.String _eventCodeId;

    /**
     * Field _messageTemplateId.
     */
    private java.lang.String _messageTemplateId;


      //----------------/
     //- Constructors -/
    //----------------/

    public NoteComplexType() {
        // The public no-argument constructor is what NoteChoiceComplexTypeDescriptor passes as the
        // factory for note list entries, so it must stay public and parameterless.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getEventCodeId() {
        return this._eventCodeId;
    }

    public java.lang.String getMessageTemplateId() {
        return this._messageTemplateId;
    }

    public java.lang.String getName() {
        return this._name;
    }

    public void setEventCodeId(final java.lang.String eventCodeId) {
        this._eventCodeId = eventCodeId;
    }

    public void setMessageTemplateId(final java.lang.String messageTemplateId) {
        this._messageTemplateId = messageTemplateId;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

}
