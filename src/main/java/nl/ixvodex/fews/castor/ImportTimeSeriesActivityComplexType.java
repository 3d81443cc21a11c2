/*
 * Top-level holder for an import-time-series activity that Castor reads from or writes to XML. It
 * wraps one ImportTimeSeriesActivitySequence. The convenience getters reach through that sequence,
 * and for the import file through its choice, returning null wherever a link in the chain is
 * missing. marshal, unmarshal, validate and isValid all delegate to Castor's static Marshaller,
 * Unmarshaller and a fresh Validator.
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

public class ImportTimeSeriesActivityComplexType implements Serializable
{
    private ImportTimeSeriesActivitySequence _importTimeSeriesActivitySequence;

    public ImportTimeSeriesActivityComplexType()
    {
        super();
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public ImportTimeSeriesActivitySequence getImportTimeSeriesActivitySequence()
    {
        return _importTimeSeriesActivitySequence;
    }

    /**
     * The fields of the older schema, which had them on this type, read from the sequence; null
     * where the sequence or the choice lacks them.
     */
    public String getDescription()
    {
        return _importTimeSeriesActivitySequence == null ? null : _importTimeSeriesActivitySequence.getDescription();
    }

    public String getImportFile()
    {
        // Walks sequence, then choice, then the first choice branch. It returns null when the
        // activity uses the second branch, the one holding a folder and file-name patterns,
        // because the first branch is then unset.
        if (_importTimeSeriesActivitySequence == null) return null;
        ImportTimeSeriesActivitySequenceChoice choice = _importTimeSeriesActivitySequence.getImportTimeSeriesActivitySequenceChoice();
        if (choice == null || choice.getImportTimeSeriesActivitySequenceChoiceSequence() == null) return null;
        return choice.getImportTimeSeriesActivitySequenceChoiceSequence().getImportFile();
    }

    public TimeSeriesSetsComplexType getTimeSeriesSets()
    {
        return _importTimeSeriesActivitySequence == null ? null : _importTimeSeriesActivitySequence.getTimeSeriesSets();
    }

    public boolean isValid()
    {
        // Turns a validation failure into false and drops the exception with its message, so call
        // validate directly to learn what failed.
        try
        {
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

    public void setImportTimeSeriesActivitySequence(ImportTimeSeriesActivitySequence importTimeSeriesActivitySequence)
    {
        this._importTimeSeriesActivitySequence = importTimeSeriesActivitySequence;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public static ImportTimeSeriesActivityComplexType unmarshalImportTimeSeriesActivityComplexType(Reader reader)
            throws MarshalException, ValidationException
    {
        // The cast holds because the unmarshaller is asked for exactly this class.
        return (ImportTimeSeriesActivityComplexType)
                Unmarshaller.unmarshal(ImportTimeSeriesActivityComplexType.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        // A new Validator is made on each call; it checks this object and throws
        // ValidationException when a rule is broken.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
