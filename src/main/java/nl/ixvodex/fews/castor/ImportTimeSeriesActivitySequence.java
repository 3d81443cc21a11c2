/*
 * Holds the content of an import-time-series activity. This covers a description, a choice between
 * a single import file and a folder with file-name patterns, the time-series sets, an
 * ignore-missing-location-sets flag, and an optional property-providing time-series set and
 * properties. The boolean flag is paired with a presence marker, so an unset value can be told
 * apart from an explicit false. Setters fill plain fields, and the Castor-backed marshal,
 * unmarshal and validate methods read and check them.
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

public class ImportTimeSeriesActivitySequence implements Serializable
{
    private String _description;
    private ImportTimeSeriesActivitySequenceChoice _importTimeSeriesActivitySequenceChoice;
    private TimeSeriesSetsComplexType _timeSeriesSets;
    /**
     * The field is primitive, so it reads false until set; use hasIgnoreNonExistingLocationSets to
     * tell whether a false came from the XML or is the default.
     */
    private boolean _ignoreNonExistingLocationSets;
    /**
     * True only after setIgnoreNonExistingLocationSets, and cleared again by
     * deleteIgnoreNonExistingLocationSets.
     */
    private boolean _has_ignoreNonExistingLocationSets;    
    private TimeSeriesSetComplexType _propertyProvidingTimeSeriesSet;
    private PropertiesComplexType _properties;

    public ImportTimeSeriesActivitySequence()
    {
        super();
    }

    public void deleteIgnoreNonExistingLocationSets()
    {
        // Clears only the presence marker and leaves the stored value. After set(true) then
        // delete, hasIgnoreNonExistingLocationSets returns false while
        // getIgnoreNonExistingLocationSets still returns true.
        this._has_ignoreNonExistingLocationSets = false;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public String getDescription()
    {
        return _description;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public boolean getIgnoreNonExistingLocationSets()
    {
        // Returns the raw value regardless of the presence marker; check
        // hasIgnoreNonExistingLocationSets first when absent and false must be told apart.
        return _ignoreNonExistingLocationSets;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public ImportTimeSeriesActivitySequenceChoice getImportTimeSeriesActivitySequenceChoice()
    {
        // Null until set; ImportTimeSeriesActivityComplexType.getImportFile tests it for null
        // before reaching into a branch.
        return _importTimeSeriesActivitySequenceChoice;
    }

    public PropertiesComplexType getProperties()
    {
        return _properties;
    }

    public TimeSeriesSetComplexType getPropertyProvidingTimeSeriesSet()
    {
        return _propertyProvidingTimeSeriesSet;
    }

    public TimeSeriesSetsComplexType getTimeSeriesSets()
    {
        return _timeSeriesSets;
    }

    public boolean hasIgnoreNonExistingLocationSets()
    {
        return this._has_ignoreNonExistingLocationSets;
    }

    public boolean isValid()
    {
        try
        {
            // Any ValidationException becomes false, and its detail is lost.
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
        Marshaller.marshal(this, out);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setDescription(String description)
    {
        this._description = description;
    }

    public void setIgnoreNonExistingLocationSets(boolean ignoreNonExistingLocationSets)
    {
        this._ignoreNonExistingLocationSets = ignoreNonExistingLocationSets;
        // Setting marks the flag present even when the value is false, so an explicit false stays
        // distinguishable from a missing element.
        this._has_ignoreNonExistingLocationSets = true;
    }

    public void setImportTimeSeriesActivitySequenceChoice(ImportTimeSeriesActivitySequenceChoice importTimeSeriesActivitySequenceChoice)
    {
        this._importTimeSeriesActivitySequenceChoice = importTimeSeriesActivitySequenceChoice;
    }

    public void setProperties(PropertiesComplexType properties)
    {
        this._properties = properties;
    }

    public void setPropertyProvidingTimeSeriesSet(TimeSeriesSetComplexType propertyProvidingTimeSeriesSet)
    {
        this._propertyProvidingTimeSeriesSet = propertyProvidingTimeSeriesSet;
    }

    public void setTimeSeriesSets(TimeSeriesSetsComplexType timeSeriesSetsComplexType)
    {
        this._timeSeriesSets = timeSeriesSetsComplexType;
    }

    public static ImportTimeSeriesActivitySequence unmarshalImportTimeSeriesActivitySequence(Reader reader)
            throws MarshalException, ValidationException
    {
        // The cast holds because the unmarshaller is asked for exactly this class.
        return (ImportTimeSeriesActivitySequence)
                Unmarshaller.unmarshal(ImportTimeSeriesActivitySequence.class, reader);
    }

    public void validate()
            throws ValidationException
    {
        Validator validator = new Validator();
        // A fresh Validator checks this object on each call and throws when a rule is broken.
        validator.validate(this);
    }
}
