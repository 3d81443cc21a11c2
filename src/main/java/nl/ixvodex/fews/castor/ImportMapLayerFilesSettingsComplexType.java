/*
 * Plain Castor-bound holder for two optional directory strings, failedDirectory and
 * backupDirectory, with getters and setters that Castor's field handlers call. marshal writes the
 * object as XML and the static unmarshal method reads one back, while validate and isValid check
 * it against the rules Castor finds in ImportMapLayerFilesSettingsComplexTypeDescriptor.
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

public class ImportMapLayerFilesSettingsComplexType implements Serializable {
    private String _failedDirectory;
    private String _backupDirectory;

    public ImportMapLayerFilesSettingsComplexType() {
        super();
    }

    public String getBackupDirectory() {
        return _backupDirectory;
    }

    public String getFailedDirectory() {
        return _failedDirectory;
    }

    /**
     * Turns a ValidationException from validate into false instead of letting it propagate; other
     * runtime errors still escape.
     */
    public boolean isValid() {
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

    public void setBackupDirectory(String backupDirectory) {
        _backupDirectory = backupDirectory;
    }

    public void setFailedDirectory(String failedDirectory) {
        _failedDirectory = failedDirectory;
    }

    /**
     * The cast holds because the target class is passed to Unmarshaller, so the result is an
     * instance of this type.
     */
    public static ImportMapLayerFilesSettingsComplexType unmarshalImportMapLayerFilesSettingsComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ImportMapLayerFilesSettingsComplexType) Unmarshaller.unmarshal(ImportMapLayerFilesSettingsComplexType.class, reader);
    }

    public void validate() throws ValidationException {
        // A new Validator is created per call, so validate keeps no state between calls.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
