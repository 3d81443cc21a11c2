/*
 * Holds one column's visibility flag together with a has-flag, because a primitive boolean cannot
 * show that it was never set. Marshalling, unmarshalling and validation are handed to Castor.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class NotesTableColumnComplexType.
 * 
 */
@SuppressWarnings("all")
public class NotesTableColumnComplexType implements java.io.Serializable {

    private boolean _visible;

    /**
     * Stays false until setVisible is called, which separates "not set" from an explicit false.
     */
    private boolean _has_visible;

    public NotesTableColumnComplexType() {
    }

    public boolean getVisible() {
        return this._visible;
    }

    public boolean hasVisible() {
        return this._has_visible;
    }

    public boolean isValid() {
        try {
            // Only a ValidationException becomes false. Other exceptions propagate.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Every call sets the has-flag, including setVisible(false). No method here clears it again.
     */
    public void setVisible(boolean visible) {
        this._visible = visible;
        this._has_visible = true;
    }

    public static nl.ixvodex.fews.castor.NotesTableColumnComplexType unmarshalNotesTableColumnComplexType(
            java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.NotesTableColumnComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.NotesTableColumnComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
