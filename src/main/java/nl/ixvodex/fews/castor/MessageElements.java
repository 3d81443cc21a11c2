/*
 * Carries a required message string and optional width and height strings, all kept as plain text.
 * Castor maps the three fields to XML through MessageElementsDescriptor: marshal writes the
 * instance out, unmarshalMessageElements reads one from a Reader, and validate checks it against
 * the descriptor's rules, with isValid giving the result as a boolean.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;

public class MessageElements implements java.io.Serializable {

    private java.lang.String _message;
    /**
     * Width and height are stored as strings and never parsed here; any numeric meaning is left to
     * the caller.
     */
    private java.lang.String _messageWidth;
    private java.lang.String _messageHeight;

    public MessageElements() {
        super();
    }

    public java.lang.String getMessage() {
        return this._message;
    }

    public java.lang.String getMessageHeight() {
        return this._messageHeight;
    }

    public java.lang.String getMessageWidth() {
        return this._messageWidth;
    }

    public boolean isValid() {
        try {
            // The descriptor marks message as required, so a new instance fails here and isValid
            // returns false until setMessage gives it a value.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal( final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setMessage(java.lang.String message) {
        this._message = message;
    }

    public void setMessageHeight(java.lang.String messageHeight) {
        this._messageHeight = messageHeight;
    }

    public void setMessageWidth(java.lang.String messageWidth) {
        this._messageWidth = messageWidth;
    }

    public static nl.ixvodex.fews.castor.MessageElements unmarshalMessageElements(java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds the object from the reader using the descriptor for MessageElements, and
        // the result is cast to that type.
        return (nl.ixvodex.fews.castor.MessageElements) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MessageElements.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
