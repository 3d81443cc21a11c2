/*
 * Holds a permission pair, an id and a view permission, that Castor converts to and from XML.
 * ModuleInstancePermissionComplexTypeDescriptor maps both fields to attributes and sets their
 * validation rules, which validate and isValid apply.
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

public class ModuleInstancePermissionComplexType implements Serializable {

    /**
     * Written as the required "id" attribute, which must be 1 to 64 characters long under the
     * descriptor's rules.
     */
    private String _id;

    /**
     * Written as the required "viewPermission" attribute, with the same 1 to 64 character limit as
     * the id.
     */
    private String _viewPermission;

    public ModuleInstancePermissionComplexType() {
        super();
    }

    public String getId() {
        return _id;
    }

    public String getViewPermission() {
        return _viewPermission;
    }

    /**
     * Returns false rather than throwing when either attribute is missing or has the wrong length.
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

    public void marshal(final ContentHandler handler) throws IOException,
            MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public static ModuleInstancePermissionComplexType unmarshalModuleInstancePermissionComplexType(
            final Reader reader) throws MarshalException, ValidationException {
        return (ModuleInstancePermissionComplexType) Unmarshaller.unmarshal(
                nl.ixvodex.fews.castor.ModuleInstancePermissionComplexType.class, reader);
    }

    public void setId(final String id) {
        this._id = id;
    }

    public void setViewPermission(final String viewPermission) {
        this._viewPermission = viewPermission;
    }

    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
