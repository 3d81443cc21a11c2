/*
 * Holds one column's metadata as a Castor-bound bean: an id string and a value type, added to
 * whatever ColumnIdsComplexType already holds. The marshal methods write it out as XML, a static
 * factory reads it back from a Reader, and validate and isValid check it through Castor's
 * Validator. The descriptor's handlers reach the two fields through getId/setId and
 * getType/setType, so those method names and signatures must keep matching.
 */
package nl.ixvodex.fews.castor.pi;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.pi.types.ValueTypeEnumStringType;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

@SuppressWarnings("unused")
public class ColumnMetaDataComplexType extends ColumnIdsComplexType implements Serializable {

    private String _id;
    private ValueTypeEnumStringType _type;

    public ColumnMetaDataComplexType()
    {
        super();
    }

    public String getId() {
        return _id;
    }

    /**
     * @return the value of field 'Type'.
     */
    public ValueTypeEnumStringType getType() {
        return _type;
    }

    @Override
    public boolean isValid() {
        try {
            // Any ValidationException counts as invalid; only that exception is caught, so a
            // runtime failure of another kind still propagates.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    @Override
    public void marshal(final Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    @Override
    public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setId(final String id) {
        // The qualified this is the same instance as a plain this; null is accepted and clears the
        // id.
        ColumnMetaDataComplexType.this._id = id;
    }

    /**
     * Sets the value of field 'Type'.
     *  
     * @param type the value of field 'Type'.
     */
    public void setType(final ValueTypeEnumStringType type) {
        ColumnMetaDataComplexType.this._type = type;
    }

    public static ColumnMetaDataComplexType unmarshalColumnMetaDataComplexType(final Reader reader) throws MarshalException, ValidationException {
        // The cast holds because the target class is passed to Unmarshaller; malformed XML
        // surfaces as a MarshalException.
        return (ColumnMetaDataComplexType) Unmarshaller.unmarshal(ColumnMetaDataComplexType.class, reader);
    }

    @Override
    public void validate() throws ValidationException {
        new Validator().validate(this);
    }

}
