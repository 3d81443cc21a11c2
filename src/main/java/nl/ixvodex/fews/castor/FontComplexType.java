/*
 * Holds a font description (name, size and style) bound to XML by Castor. Its marshal, unmarshal
 * and validate methods hand the object to Castor's Marshaller, Unmarshaller and Validator. Because
 * size is a primitive int, a separate flag records whether a size has been set.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.FontStyleEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public class FontComplexType implements Serializable {

    private String _name;
    private int _size;
    // True only after setSize, so an unset size can be told apart from a size of 0.
    private boolean _has_size;
    private FontStyleEnumStringType _style;

    public void deleteSize() {
        // Clears only the flag; _size keeps its value. For example, after setSize(12) then
        // deleteSize(), getSize() still returns 12 while hasSize() is false.
        this._has_size = false;
    }

    public String getName() {
        return this._name;
    }

    public int getSize() {
        return this._size;
    }

    public FontStyleEnumStringType getStyle() {
        return this._style;
    }

    public boolean hasSize() {
        return this._has_size;
    }

    public boolean isValid() {
        // Validation failures become false; the exception and its message are dropped.
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }


    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public void setSize(int _size) {
        this._size = _size;
        this._has_size = true;
    }

    public void setStyle(FontStyleEnumStringType _style) {
        this._style = _style;
    }

    public static FontComplexType unmarshalFontComplexType(Reader reader) throws MarshalException, ValidationException {
        // The Unmarshaller result is cast back, so anything other than a FontComplexType ends in a
        // ClassCastException.
        return (FontComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FontComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        new Validator().validate(this);
    }
}
