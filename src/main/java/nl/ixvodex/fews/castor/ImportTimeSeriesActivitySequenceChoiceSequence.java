/*
 * Single-file branch of the import-time-series choice, holding the import file name and an
 * export-placeholder-file flag. The flag keeps a presence marker beside its value. The setter sets
 * that marker and the delete method clears it, so absence in the XML can be told from an explicit
 * false. marshal, unmarshal and validate hand the object to Castor.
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

public class ImportTimeSeriesActivitySequenceChoiceSequence implements Serializable
{
    /**
     * Primitive flag; read it together with _has_exportPlaceholderFile, since false is also the
     * value when nothing was set.
     */
    private boolean _exportPlaceholderFile;

    private boolean _has_exportPlaceholderFile;

    private String _importFile;

    public ImportTimeSeriesActivitySequenceChoiceSequence()
    {
        super();
        // Explicit default of false; hasExportPlaceholderFile still reports false until the setter
        // runs.
        this._exportPlaceholderFile = false;
    }

    public void deleteExportPlaceholderFile()
    {
        // Only the marker is cleared and the last value stays. After
        // setExportPlaceholderFile(true) and then delete, getExportPlaceholderFile still returns
        // true.
        this._has_exportPlaceholderFile= false;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public boolean getExportPlaceholderFile()
    {
        return this._exportPlaceholderFile;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public String getImportFile()
    {
        // Null until set; ImportTimeSeriesActivityComplexType.getImportFile passes this value
        // through unchanged.
        return this._importFile;
    }

    public boolean hasExportPlaceholderFile()
    {
        return this._has_exportPlaceholderFile;
    }

    public boolean isValid()
    {
        try {
            validate();
        }
        catch (ValidationException vex) {
            // A failure becomes false, and the exception's detail is lost.
            return false;
        }
        return true;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void marshal(final Writer out)
            throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setExportPlaceholderFile(boolean _exportPlaceholderFile)
    {
        this._exportPlaceholderFile = _exportPlaceholderFile;
        // Marks presence even for false, so an explicit false is kept apart from a missing
        // element.
        this._has_exportPlaceholderFile = true;
    }

    public void setImportFile(String _importFile)
    {
        this._importFile = _importFile;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static ImportTimeSeriesActivitySequenceChoiceSequence unmarshalImportTimeSeriesActivitySequenceChoiceSequence(Reader reader)
            throws MarshalException, ValidationException
    {
        // The cast holds because the unmarshaller is asked for exactly this class.
        return (ImportTimeSeriesActivitySequenceChoiceSequence) Unmarshaller.unmarshal(ImportTimeSeriesActivitySequenceChoiceSequence.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
