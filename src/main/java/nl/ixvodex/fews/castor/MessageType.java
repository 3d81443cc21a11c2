package nl.ixvodex.fews.castor;

import nl.ixvodex.fews.castor.types.LanguageType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Class MessageType.
 */
public class MessageType implements java.io.Serializable {

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private String _content = "";

    /**
     * Optional: stays null unless set or read from the lang attribute, so callers must allow for a
     * null language.
     */
    private LanguageType _lang;


      //----------------/
     //- Constructors -/
    //----------------/

    public MessageType() {
        super();
        // The empty default fails the descriptor's minimum length of 1, so a new instance is not
        // valid until non-empty content is set.
        setContent("");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'content'.
     * 
     * @return the value of field 'Content'.
     */
    public String getContent() {
        return this._content;
    }

    /**
     * Returns the value of field 'lang'.
     * 
     * @return the value of field 'Lang'.
     */
    public LanguageType getLang() {
        return this._lang;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid() {
        // Only ValidationException becomes false; any other exception thrown by validate still
        // propagates to the caller.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws MarshalException, ValidationException {
        // Writes this object as XML to out; a content or lang value that breaks the schema rules
        // surfaces as ValidationException.
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws IOException if an IOException occurs during
     * marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'content'.
     * 
     * @param content the value of field 'content'.
     */
    public void setContent(final String content) {
        // No check here; empty text is only rejected later, when validate runs.
        this._content = content;
    }

    /**
     * Sets the value of field 'lang'.
     * 
     * @param lang the value of field 'lang'.
     */
    public void setLang(final LanguageType lang) {
        this._lang = lang;
    }

    /**
     * Method unmarshalMessageType.
     * 
     * @param reader
     * @throws MarshalException if object is null or if any
     * SAXException is thrown during marshaling
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     * @return the unmarshaled nl.ixvodex.fews.castor.MessageType
     */
    public static nl.ixvodex.fews.castor.MessageType unmarshalMessageType(
            final java.io.Reader reader)
    throws MarshalException, ValidationException {
        // The cast holds because MessageType.class is passed as the target type.
        return (nl.ixvodex.fews.castor.MessageType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MessageType.class, reader);
    }

    /**
     * 
     * 
     * @throws ValidationException if this object is an invalid
     * instance according to the schema
     */
    public void validate()
    throws ValidationException {
        // A new validator is made on each call, so no validator state is shared between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
