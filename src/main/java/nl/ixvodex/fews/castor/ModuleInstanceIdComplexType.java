/*
 * Holds one module instance identifier and binds it to XML through Castor. The marshal methods
 * write the object to a Writer or a SAX ContentHandler, the static unmarshal method reads one back
 * from a Reader, and validate checks it against the rules set in
 * ModuleInstanceIdComplexTypeDescriptor, which Castor finds by the Descriptor suffix on the class
 * name.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

@SuppressWarnings("UnusedDeclaration")
public class ModuleInstanceIdComplexType implements Serializable {
    private String _moduleInstanceID;

    public String getModuleInstanceID() {
        return this._moduleInstanceID;
    }

    /**
     * Turns the exception from validate into a boolean, so the message naming the failed rule is
     * lost; call validate directly when that message is needed.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setModuleInstanceID(final String _moduleInstanceID) {
        this._moduleInstanceID = _moduleInstanceID;
    }

    public static ModuleInstanceIdComplexType unmarshalModuleInstanceIdComplexType(final Reader reader) throws MarshalException, ValidationException {
        return (ModuleInstanceIdComplexType) Unmarshaller.unmarshal(ModuleInstanceIdComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        new Validator().validate(this);
    }
}
