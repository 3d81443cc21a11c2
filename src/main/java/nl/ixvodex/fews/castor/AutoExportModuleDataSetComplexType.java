/*
 * Data holder for an auto-export data set: a name and an export directory, both strings, with
 * Castor marshalling, unmarshalling and validation entry points.
 * AutoExportModuleDataSetComplexTypeDescriptor makes both of them required XML attributes, so
 * validation fails while either one is null.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class AutoExportModuleDataSetComplexType implements Serializable {

    /**
     * Written as the required name attribute; null until setName is called.
     */
    private String _name;
    private String _exportDir;

    public AutoExportModuleDataSetComplexType() {
        super();
    }

    public String getExportDir() {
        return this._exportDir;
    }

    public String getName() {
        return this._name;
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(final Writer out)
            throws MarshalException, ValidationException {
        // Castor can throw ValidationException here when a required attribute is missing.
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public void setExportDir(final String exportDir) {
        this._exportDir = exportDir;
    }

    public void setName(final String name) {
        this._name = name;
    }

    public static AutoExportModuleDataSetComplexType unmarshalAutoExportModuleDataSetComplexType(final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, ValidationException {
        // Castor parses the reader's XML into a new instance of this class.
        return (AutoExportModuleDataSetComplexType) Unmarshaller.unmarshal(AutoExportModuleDataSetComplexType.class, reader);
    }

    public void validate()
            throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
