/*
 * Carries one boolean value, importManualEditsTable, together with a second flag that records
 * whether that value was ever set. The value starts as true and the presence flag as false, so a
 * fresh object returns true from getImportManualEditsTable but false from
 * hasImportManualEditsTable. setImportManualEditsTable is the only place that raises the presence
 * flag, and nothing here lowers it again. Castor's Marshaller, Unmarshaller and Validator handle
 * the XML transfer and the checks.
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

public class ExternalTablesMirrorUpdateComplexType implements Serializable {
    private boolean _importManualEditsTable = true;
    /**
     * This flag stays false until the setter runs, which lets callers tell a stored true from the
     * default true.
     */
    private boolean _has_importManualEditsTable;

    public boolean getImportManualEditsTable() {
        return this._importManualEditsTable;
    }

    public boolean hasImportManualEditsTable() {
        return this._has_importManualEditsTable;
    }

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

    public void setImportManualEditsTable(final boolean importManualEditsTable) {
        this._importManualEditsTable = importManualEditsTable;
        this._has_importManualEditsTable = true;
    }

    public static ExternalTablesMirrorUpdateComplexType unmarshalExternalTablesMirrorUpdateComplexType(final Reader in)
            throws MarshalException, ValidationException {
        return (ExternalTablesMirrorUpdateComplexType) Unmarshaller.unmarshal(ExternalTablesMirrorUpdateComplexType.class, in);
    }

    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
