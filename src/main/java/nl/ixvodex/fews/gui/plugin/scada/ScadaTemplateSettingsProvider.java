/*
 * Supplies the report template machinery with the settings that SCADA panels need: date and number
 * formats looked up by id in maps given at construction, the environment's current time zero, a
 * current TimeSeriesArray set by the caller and the text shown when no data is available. The
 * other template lookups throw UnsupportedOperationException, so templates evaluated with this
 * provider can only refer to those settings. setTimeSeriesArray must be called before
 * getTimeSeriesArray, and the array can be replaced between evaluations.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ScadaTemplateSettingsProvider implements TemplateSettingsProvider
{
    /**
     * Returned by getNoDataAvailableText as the placeholder for values without data.
     */
    private static final String NO_DATA_AVAILABLE_TEXT = "-";

    private final FewsEnvironment environment;
    /**
     * Both maps are stored as given, so entries the caller adds or removes later are seen by the
     * lookups.
     */
    private final LinkedHashMap<String, DateFormat> dateFormatsMap;
    private final LinkedHashMap<String, MessageFormat> numberFormatsMap;
    /**
     * Mutable and null until setTimeSeriesArray is called; since the setter rejects null, it stays
     * non-null once set.
     */
    private TimeSeriesArray timeSeriesArray = null;


    // ******************************************************************************************
    //
    // CONSTRUCTION
    //
    // ******************************************************************************************

    public ScadaTemplateSettingsProvider(FewsEnvironment environment, LinkedHashMap<String, DateFormat> dateFormatsMap, LinkedHashMap<String, MessageFormat> numberFormatsMap)
    {
        // All three dependencies are required up front, so the lookup methods never check for null
        // themselves.
        if (environment == null) throw new IllegalArgumentException("environment is null.");
        if (dateFormatsMap == null) throw new IllegalArgumentException("dateFormatsMap is null.");
        if (numberFormatsMap == null) throw new IllegalArgumentException("numberFormatsMap is null.");
        this.environment = environment;
        this.dateFormatsMap = dateFormatsMap;
        this.numberFormatsMap = numberFormatsMap;
    }


    // ******************************************************************************************
    //
    // TEMPLATE SETTINGS PROVIDER INTERFACE
    //
    // ******************************************************************************************

    public String getAviFilename(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getChartFilename(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    /**
     * An unknown id gives a checked Exception naming that id instead of null, so a template that
     * refers to an undefined date format fails with a readable configuration error.
     */
    public DateFormat getDateFormat(String dateFormatId) throws Exception
    {
        DateFormat dateFormat = this.dateFormatsMap.get(dateFormatId);
        if (dateFormat == null)
            throw new Exception("Invalid configuration: dateFormat with id '" + dateFormatId + "' not defined in configuration.");
        return dateFormat;
    }

    public String getGifFilename(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    /**
     * Number formats are MessageFormat instances keyed by id; an unknown id fails the same way as
     * in getDateFormat.
     */
    public MessageFormat getNumberFormat(String numberFormatId) throws Exception
    {
        MessageFormat numberFormat = this.numberFormatsMap.get(numberFormatId);
        if (numberFormat == null)
            throw new Exception("Invalid configuration: numberFormat with id '" + numberFormatId + "' not defined in configuration.");
        return numberFormat;
    }

    public String getResourceFileContents(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getResourceFilename(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getSpatialPlotSnapshotFilename(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getStatusContents(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getStringDefinition(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getSummaryContents(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getTableContents(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getTableHeaders(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getTableWithoutHeaders(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public ThresholdGroups getThresholdGroups()
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    /**
     * Read from the environment on each call rather than cached, so templates follow time-zero
     * changes made after construction.
     */
    public long getTime0()
    {
        return this.environment.getTimeZero();
    }

    public TimeSeriesArrays getTimeSeriesArrays(String id)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    /**
     * Throws IllegalStateException until a series has been set; afterwards it returns the most
     * recently set array.
     */
    public TimeSeriesArray getTimeSeriesArray()
    {
        if (this.timeSeriesArray == null)
            throw new IllegalStateException("this.timeSeriesArray is null. this.timeSeriesArray must be set before calling getTimeSeriesArray method.");
        return this.timeSeriesArray;
    }

    /**
     * Replaces the current series for the templates evaluated next; null is rejected so the
     * getter's invariant holds.
     */
    public void setTimeSeriesArray(TimeSeriesArray timeSeriesArray)
    {
        if (timeSeriesArray == null)
            throw new IllegalArgumentException("timeSeriesArray is null.");
        this.timeSeriesArray = timeSeriesArray;
    }

    public String getNoDataAvailableText()
    {
        return NO_DATA_AVAILABLE_TEXT;
    }

}
