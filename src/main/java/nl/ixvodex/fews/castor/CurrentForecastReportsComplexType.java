/*
 * Holds the settings for producing current-forecast reports and converts them to and from XML
 * through Castor. Plain fields hold the text settings (sub directory, date-time format and
 * prefix), an export time zone object, an image setting object and two ordered lists of module
 * instance ids, one to exclude and one to include. Each of the four primitive settings (zip
 * reports, number of forecasts, incremental and PDF generation) has a paired has-flag, because a
 * primitive cannot be null. The setter stores the value and raises the flag, delete lowers only
 * the flag, and has reports the flag. Validation and marshalling are handed to Castor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class CurrentForecastReportsComplexType implements java.io.Serializable
{

    private String _currentForcastSubDir;

    /**
     * The false default affects only the getter; hasZipReports stays false until setZipReports is
     * called, so callers must check the flag to tell an explicit false from an unset value.
     */
    private boolean _zipReports = false;

    private boolean _has_zipReports;

    /**
     * The default pattern uses a hyphen between hours and minutes, not a colon.
     */
    private String _dateTimeFormat = "yyyy-MM-dd HH-mm";

    private TimeZoneComplexType _exportTimeZone;

    /**
     * Defaults to the empty string rather than null, so getPrefix returns a non-null value unless
     * setPrefix(null) is called.
     */
    private String _prefix = "";

    /**
     * Zero until set, and 0 is also a value that can be set, so read it only when
     * hasNumberCurrentForecasts is true.
     */
    private int _numberCurrentForecasts;

    private boolean _has_numberCurrentForecasts;

    /**
     * Holds Strings in insertion order, duplicates allowed; the constructor creates this list and
     * the include list.
     */
    private ArrayList _excludeModuleInstanceIdList;

    private ArrayList _includeModuleInstanceIdList;

    private boolean _incremental = false;

    private boolean _has_incremental;

    /**
     * specify generate PDF documents
     */
    private boolean _generatePdf;

    /**
     * Flag paired with _generatePdf; both start false, so hasGeneratePdf is the only way to know
     * whether PDF generation was chosen.
     */
    private boolean _has_generatePdf;

    /**
     * A nested object that is null until set; it needs no has-flag because null already marks it
     * as absent.
     */
    private GenerateImage _generateImage;

    public CurrentForecastReportsComplexType()
    {
        super();
        // Applies the defaults through the setters, so the date format and prefix hold these
        // values right after construction.
        setDateTimeFormat("yyyy-MM-dd HH-mm");
        setPrefix("");
        // Both lists start empty; every list accessor below uses them without a null check.
        _excludeModuleInstanceIdList = new ArrayList();
        _includeModuleInstanceIdList = new ArrayList();
    }

    public void addExcludeModuleInstanceId(
            final String vExcludeModuleInstanceId)
            throws IndexOutOfBoundsException
    {
        this._excludeModuleInstanceIdList.add(vExcludeModuleInstanceId);
    }

    public void addExcludeModuleInstanceId(final int index,
            final String vExcludeModuleInstanceId)
            throws IndexOutOfBoundsException
    {
        // Inserts before the element now at index; for example, [m1, m3] with add(1, m2) gives
        // [m1, m2, m3].
        this._excludeModuleInstanceIdList.add(index,vExcludeModuleInstanceId);
    }

    public void addIncludeModuleInstanceId(
            final String vIncludeModuleInstanceId)
            throws IndexOutOfBoundsException
    {
        this._includeModuleInstanceIdList.add(vIncludeModuleInstanceId);
    }

    public void addIncludeModuleInstanceId(final int index,
            final String vIncludeModuleInstanceId)
            throws IndexOutOfBoundsException
    {
        this._includeModuleInstanceIdList.add(index,vIncludeModuleInstanceId);
    }

    public void clearExcludeModuleInstanceId()
    {
        this._excludeModuleInstanceIdList.clear();
    }

    public void clearIncludeModuleInstanceId()
    {
        this._includeModuleInstanceIdList.clear();
    }

    public void deleteGeneratePdf()
    {
        // Lowers only the flag and keeps the stored value; for example, setGeneratePdf(true) then
        // deleteGeneratePdf() gives hasGeneratePdf false while getGeneratePdf still returns true.
        this._has_generatePdf = false;
    }

    public void deleteIncremental()
    {
        this._has_incremental = false;
    }

    public void deleteNumberCurrentForecasts()
    {
        // As with the other delete methods, the old count stays in _numberCurrentForecasts and
        // only the flag changes.
        this._has_numberCurrentForecasts = false;
    }

    public void deleteZipReports()
    {
        this._has_zipReports = false;
    }

    public Enumeration enumerateExcludeModuleInstanceId()
    {
        // Returns a live view of the list; changing the list while enumerating makes the next step
        // fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._excludeModuleInstanceIdList
                .iterator());
    }

    public Enumeration enumerateIncludeModuleInstanceId()
    {
        return new org.exolab.castor.util.IteratorEnumeration(this._includeModuleInstanceIdList
                .iterator());
    }

    public java.lang.String getCurrentForcastSubDir()
    {
        return this._currentForcastSubDir;
    }

    public java.lang.String getDateTimeFormat()
    {
        return this._dateTimeFormat;
    }

    public java.lang.String getExcludeModuleInstanceId(final int index)
            throws IndexOutOfBoundsException
    {
        // A negative index is rejected here; any other index goes straight to the list.
        if (index >= 0 && index <= this._excludeModuleInstanceIdList.size()) {
            return (String)_excludeModuleInstanceIdList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public java.lang.String[] getExcludeModuleInstanceId()
    {
        // Copies into a new array, so an empty list gives a zero-length array and the caller
        // cannot change the list through it.
        final int size = this._excludeModuleInstanceIdList.size();
        final String[] stringArray = new String[size];
        for (int i = 0; i < size; i++) {
            stringArray[i] = (java.lang.String)this._excludeModuleInstanceIdList
                    .get(i);
        }
        return stringArray;
    }

    public int getExcludeModuleInstanceIdCount()
    {
        return this._excludeModuleInstanceIdList.size();
    }

    public TimeZoneComplexType getExportTimeZone()
    {
        return this._exportTimeZone;
    }

    public GenerateImage getGenerateImage()
    {
        return this._generateImage;
    }

    public boolean getGeneratePdf()
    {
        return this._generatePdf;
    }

    public java.lang.String getIncludeModuleInstanceId(final int index)
            throws IndexOutOfBoundsException
    {
        if (index >= 0 && index <= this._includeModuleInstanceIdList.size()) {
            return (String)_includeModuleInstanceIdList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public java.lang.String[] getIncludeModuleInstanceId()
    {
        final int size = this._includeModuleInstanceIdList.size();
        final String[] stringArray = new String[size];
        for (int i = 0; i < size; i++) {
            stringArray[i] = (java.lang.String)this._includeModuleInstanceIdList
                    .get(i);
        }
        return stringArray;
    }

    public int getIncludeModuleInstanceIdCount()
    {
        return this._includeModuleInstanceIdList.size();
    }

    public boolean getIncremental()
    {
        return this._incremental;
    }

    /**
     * Returns the stored int whether or not hasNumberCurrentForecasts is true.
     */
    public int getNumberCurrentForecasts()
    {
        return this._numberCurrentForecasts;
    }

    public java.lang.String getPrefix()
    {
        return this._prefix;
    }

    public boolean getZipReports()
    {
        return this._zipReports;
    }

    public boolean hasGeneratePdf()
    {
        return this._has_generatePdf;
    }

    public boolean hasIncremental()
    {
        return this._has_incremental;
    }

    public boolean hasNumberCurrentForecasts()
    {
        return this._has_numberCurrentForecasts;
    }

    public boolean hasZipReports()
    {
        return this._has_zipReports;
    }

    public boolean isValid()
    {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws MarshalException,
            ValidationException
    {
        Marshaller.marshal(this,out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this,handler);
    }

    public boolean removeExcludeModuleInstanceId(
            final java.lang.String vExcludeModuleInstanceId)
    {
        // Removes only the first entry equal to the argument and reports whether one was found.
        return _excludeModuleInstanceIdList.remove(vExcludeModuleInstanceId);
    }

    public boolean removeIncludeModuleInstanceId(
            final java.lang.String vIncludeModuleInstanceId)
    {
        return _includeModuleInstanceIdList.remove(vIncludeModuleInstanceId);
    }

    public void setCurrentForcastSubDir(final java.lang.String currentForcastSubDir)
    {
        this._currentForcastSubDir = currentForcastSubDir;
    }

    public void setDateTimeFormat(final java.lang.String dateTimeFormat)
    {
        this._dateTimeFormat = dateTimeFormat;
    }

    public void setExcludeModuleInstanceId(final int index,
            final java.lang.String vExcludeModuleInstanceId)
            throws IndexOutOfBoundsException
    {
        // Replaces in place without changing the count.
        if (index >= 0 && index <= this._excludeModuleInstanceIdList.size()) {
            this._excludeModuleInstanceIdList.set(index,
                    vExcludeModuleInstanceId);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setExcludeModuleInstanceId(
            final java.lang.String[] vExcludeModuleInstanceIdArray)
    {
        // Clears first, so the array fully replaces the list; a null array throws after the clear
        // and leaves the list empty.
        this._excludeModuleInstanceIdList.clear();
        for (int i = 0; i < vExcludeModuleInstanceIdArray.length; i++) {
            this._excludeModuleInstanceIdList
                    .add(vExcludeModuleInstanceIdArray[i]);
        }
    }

    public void setExportTimeZone(final TimeZoneComplexType exportTimeZone)
    {
        this._exportTimeZone = exportTimeZone;
    }

    public void setGenerateImage(final GenerateImage generateImage)
    {
        this._generateImage = generateImage;
    }

    public void setGeneratePdf(final boolean generatePdf)
    {
        this._generatePdf = generatePdf;
        // The flag is raised even when the value equals the default, which lets hasGeneratePdf
        // tell an explicit false from an unset value.
        this._has_generatePdf = true;
    }

    public void setIncludeModuleInstanceId(final int index,
            final java.lang.String vIncludeModuleInstanceId)
            throws IndexOutOfBoundsException
    {
        if (index >= 0 && index <= this._includeModuleInstanceIdList.size()) {
            this._includeModuleInstanceIdList.set(index,
                    vIncludeModuleInstanceId);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setIncludeModuleInstanceId(
            final java.lang.String[] vIncludeModuleInstanceIdArray)
    {
        this._includeModuleInstanceIdList.clear();
        for (int i = 0; i < vIncludeModuleInstanceIdArray.length; i++) {
            this._includeModuleInstanceIdList
                    .add(vIncludeModuleInstanceIdArray[i]);
        }
    }

    public void setIncremental(final boolean incremental)
    {
        this._incremental = incremental;
        this._has_incremental = true;
    }

    public void setNumberCurrentForecasts(final int numberCurrentForecasts)
    {
        this._numberCurrentForecasts = numberCurrentForecasts;
        // For example, setNumberCurrentForecasts(0) makes hasNumberCurrentForecasts true although
        // the value still reads 0.
        this._has_numberCurrentForecasts = true;
    }

    public void setPrefix(final java.lang.String prefix)
    {
        // Stores null as given; the empty default is not restored.
        this._prefix = prefix;
    }

    public void setZipReports(final boolean zipReports)
    {
        this._zipReports = zipReports;
        this._has_zipReports = true;
    }

    public static nl.ixvodex.fews.castor.CurrentForecastReportsComplexType unmarshalCurrentForecastReportsComplexType(
            final java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor creates and fills a new instance from the Reader; the cast is needed because
        // unmarshal returns Object.
        return (nl.ixvodex.fews.castor.CurrentForecastReportsComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CurrentForecastReportsComplexType.class,
                reader);
    }

    public void validate()
            throws ValidationException
    {
        // Checks this object against the constraints in its Castor class descriptor and throws
        // ValidationException when a constraint fails.
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
