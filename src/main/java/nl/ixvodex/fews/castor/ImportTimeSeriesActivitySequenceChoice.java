/*
 * Holds the two alternatives of the import-time-series choice: a single-file branch and a folder
 * branch with file-name patterns. Its descriptor declares the type as a choice, whose two
 * container fields map these branches. The setters store each branch independently and never clear
 * the other. Readers such as ImportTimeSeriesActivityComplexType.getImportFile test the first
 * branch for null to see which alternative is in use.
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

public class ImportTimeSeriesActivitySequenceChoice implements Serializable
{
    /**
     * Single-file branch, carrying the import file name and the export-placeholder flag.
     */
    private ImportTimeSeriesActivitySequenceChoiceSequence _importTimeSeriesActivitySequenceChoiceSequence;
    /**
     * Folder branch, carrying the folder and the two file-name patterns.
     */
    private ImportTimeSeriesActivitySequenceChoiceSequence2 _importTimeSeriesActivitySequenceChoiceSequence2;

    public ImportTimeSeriesActivitySequenceChoice()
    {
        super();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public ImportTimeSeriesActivitySequenceChoiceSequence getImportTimeSeriesActivitySequenceChoiceSequence()
    {
        return _importTimeSeriesActivitySequenceChoiceSequence;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public ImportTimeSeriesActivitySequenceChoiceSequence2 getImportTimeSeriesActivitySequenceChoiceSequence2()
    {
        return _importTimeSeriesActivitySequenceChoiceSequence2;
    }

    public boolean isValid()
    {
        try
        {
            // A failure is reported as false, without the exception's detail.
            validate();
        }
        catch (ValidationException vex)
        {
            return false;
        }
        return true;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void marshal(Writer out)
            throws MarshalException, ValidationException
    {
        // Marshaller.marshal is static and writes this object to the writer; the declared
        // ValidationException propagates from it.
        Marshaller.marshal(this, out);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setImportTimeSeriesActivitySequenceChoiceSequence(ImportTimeSeriesActivitySequenceChoiceSequence importTimeSeriesActivitySequenceChoiceSequence)
    {
        // Stores the branch as given, null included; the other branch is left untouched.
        this._importTimeSeriesActivitySequenceChoiceSequence = importTimeSeriesActivitySequenceChoiceSequence;
    }

    public void setImportTimeSeriesActivitySequenceChoiceSequence2(ImportTimeSeriesActivitySequenceChoiceSequence2 importTimeSeriesActivitySequenceChoiceSequence2)
    {
        this._importTimeSeriesActivitySequenceChoiceSequence2 = importTimeSeriesActivitySequenceChoiceSequence2;
    }

    public static ImportTimeSeriesActivitySequenceChoice unmarshalImportTimeSeriesActivitySequenceChoice(Reader reader)
            throws MarshalException, ValidationException
    {
        // The cast holds because the unmarshaller is asked for exactly this class.
        return (ImportTimeSeriesActivitySequenceChoice)
                Unmarshaller.unmarshal(ImportTimeSeriesActivitySequenceChoice.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        // A fresh Validator checks this object on each call and throws when a rule is broken.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
