/*
 * Bean for a state directory entry that holds a type value plus read and write locations, with
 * Castor helpers to validate, marshal and unmarshal it. Castor maps the fields through
 * StateReadWriteDirectoryComplexTypeDescriptor, which marks all three as required.
 */
package nl.ixvodex.fews.castor.pi;

import nl.ixvodex.fews.castor.pi.types.StateReadWriteDirectoryComplexTypeTypeType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class StateReadWriteDirectoryComplexType implements java.io.Serializable {
    private StateReadWriteDirectoryComplexTypeTypeType _type;
    private String _readLocation;
    private String _writeLocation;

    public String getReadLocation() {
        return this._readLocation;
    }

    public StateReadWriteDirectoryComplexTypeTypeType getType() {
        return this._type;
    }

    public String getWriteLocation() {
        return this._writeLocation;
    }

    /**
     * Turns validate into a boolean: any ValidationException, such as an unset read location,
     * yields false instead of propagating.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {

        // Serialises through the descriptor's field handlers, so the getters above supply the
        // values written.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler) throws java.io.IOException,
            org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {

        Marshaller.marshal(this, handler);
    }

    public void setReadLocation(String readLocation) {
        this._readLocation = readLocation;
    }

    public void setType(StateReadWriteDirectoryComplexTypeTypeType type) {
        this._type = type;
    }

    public void setWriteLocation(String writeLocation) {
        this._writeLocation = writeLocation;
    }

    public static StateReadWriteDirectoryComplexType unmarshalStateReadWriteDirectoryComplexType(
            java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Passing the class fixes the target type, which is why the result can be cast to this
        // bean.
        return (StateReadWriteDirectoryComplexType) Unmarshaller.unmarshal(
                StateReadWriteDirectoryComplexType.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator checks the bean against the field validators of its descriptor.
        new Validator().validate(this);
    }

}
