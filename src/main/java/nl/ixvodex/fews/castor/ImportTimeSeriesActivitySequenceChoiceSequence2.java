/*
 * Folder branch of the import-time-series choice, holding the folder and two optional file-name
 * patterns as plain strings, with no checks in the setters. The rules live in its descriptor. The
 * folder is required, at most 255 characters and without leading or trailing whitespace. Each
 * pattern, when present, must be at least one character long. validate and isValid apply these
 * rules through Castor.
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

public class ImportTimeSeriesActivitySequenceChoiceSequence2 implements Serializable
{
    /**
     * Required by the descriptor, so leaving it null until setFolder runs fails validation.
     */
    private String _folder;
    /**
     * Optional: null means the element is absent, while an empty string would break the minimum
     * length of 1.
     */
    private String _fileNamePatternFilter;
    /**
     * Optional, under the same minimum length of 1 as the filter when present.
     */
    private String _fileNameLocationIdPattern;

    public ImportTimeSeriesActivitySequenceChoiceSequence2()
    {
        super();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public String getFileNameLocationIdPattern()
    {
        return _fileNameLocationIdPattern;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public String getFileNamePatternFilter()
    {
        return _fileNamePatternFilter;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public String getFolder()
    {
        return _folder;
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (ValidationException vex)
        {
            // A failure becomes false, and the exception's detail is lost.
            return false;
        }
        return true;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void marshal(Writer out)
            throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setFileNameLocationIdPattern(String fileNameLocationIdPattern)
    {
        // Stored as given, with no trimming or checking until validate runs; the same holds for
        // the other two setters.
        this._fileNameLocationIdPattern = fileNameLocationIdPattern;
    }

    public void setFileNamePatternFilter(String fileNamePatternFilter)
    {
        this._fileNamePatternFilter = fileNamePatternFilter;
    }

    public void setFolder(String folder)
    {
        this._folder = folder;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static ImportTimeSeriesActivitySequenceChoiceSequence2 unmarshalImportTimeSeriesActivitySequenceChoiceSequence2(Reader reader)
            throws MarshalException, ValidationException
    {
        // The cast holds because the unmarshaller is asked for exactly this class.
        return (ImportTimeSeriesActivitySequenceChoiceSequence2)
                Unmarshaller.unmarshal(ImportTimeSeriesActivitySequenceChoiceSequence2.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
