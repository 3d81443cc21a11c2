/*
 * Supplies the settings and per-tag data that report template functions ask for when a SCADA
 * display is rendered. The constructor builds the date format and number format tables, keyed by
 * id, from the display configuration; after that they are read-only. The caller then supplies the
 * changing context through setters: time zero, the current time series, the region config, and the
 * maps from variable to parameter and from variable to location. The matching getters throw
 * IllegalStateException while that context is unset. Lookups for files, charts, tables and other
 * report resources throw UnsupportedOperationException.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ScadaDateFormatComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaNumberFormatComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.TemplateSettingsProvider;
import nl.ixvodex.fews.system.plugin.report.TemplateTimeSeriesProvider;
import nl.ixvodex.fews.system.plugin.report.functions.ParameterProvider;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class ScadaTemplateSettingsProvider implements TemplateSettingsProvider, TemplateTimeSeriesProvider, ParameterProvider
{
    private static final Logger log = Logger.getLogger(ScadaTemplateSettingsProvider.class);

    /**
     * Fixed text handed to templates through getNoDataAvailableText in place of a missing value.
     */
    private static final String NO_DATA_AVAILABLE_TEXT = "-";

    /**
     * Both format tables are filled only in the constructor and wrapped as unmodifiable maps, so
     * lookups never see them change.
     */
    private final Map<String, DateFormat> dateFormatsMap;
    private final Map<String, MessageFormat> numberFormatsMap;

    /**
     * Context that is set before rendering. Null and Long.MIN_VALUE mean not set yet, and the
     * getters check for exactly these values.
     */
    private TimeSeriesArray timeSeriesArray = null;
    private long timeZero = Long.MIN_VALUE;
    private RegionConfig defaultRegionConfig = null;
    /**
     * map of parameter id and parameter.
     */
    private Map<String, Parameter> parametersMap = new HashMap<String, Parameter>();

    /**
     * map of parameter id and location.
     */
    private Map<String, Location> locationMap = new HashMap<String, Location>();
    private final String title;

    /**
     * Builds the two format tables from the configured dateFormat and numberFormat entries,
     * keeping configuration order. An entry whose id was already seen is logged and skipped, so
     * with two dateFormats that both have id "d", only the first is kept.
     */
    public ScadaTemplateSettingsProvider(String title, ScadaDisplayComplexType type, Locale locale)
    {
        this.title = title;

        Map<String, DateFormat> dateFormats = new LinkedHashMap<String, DateFormat>();
        for(ScadaDateFormatComplexType dateFormatType:type.getDateFormat())
        {
            DateFormat dateFormat;
            final String id = dateFormatType.getId();
            if(dateFormats.containsKey(id))
            {
                log.error("Invalid configuration for ScadaDisplay '" + title + "'. Multiple dateFormats defined with id '" + id +
                    "'. Please change ScadaDisplay configuration so that each dateFormat has a unique id.");
                continue;
            }
            try
            {
                // Without a configured time zone, the format uses GMT. A time zone that Castor
                // rejects raises ValidationException; that entry is logged and left out, so a
                // later getDateFormat for its id throws.
                TimeZone timeZone = dateFormatType.getTimeZone()!=null?CastorUtils.createTimeZoneFromCastor(dateFormatType.getTimeZone()):TimeZoneUtils.GMT;
                dateFormat = FastDateFormat.getInstance(dateFormatType.getDateTimePattern(),timeZone, locale, null);
                dateFormats.put(id, dateFormat);
            }
            catch(ValidationException e)
            {
                log.error("ValidationException while initializing ScadaTemplateSettingsProvider. Message was: " + e.getMessage(), e);
            }
        }
        this.dateFormatsMap = Collections.unmodifiableMap(dateFormats);

        Map<String,MessageFormat> numberFormats = new LinkedHashMap<String, MessageFormat>();
        for(ScadaNumberFormatComplexType numberFormatType:type.getNumberFormat())
        {
            String id = numberFormatType.getId();
            if(numberFormats.containsKey(id))
            {
                log.error("Invalid configuration for ScadaDisplay '" + title + "'. Multiple numberFormats defined with id '" + id +
                    "'. Please change ScadaDisplay configuration so that each numberFormat has a unique id.");
                continue;
            }
            // The pattern is built as a MessageFormat with the display locale, not as a
            // NumberFormat, and getNumberFormat hands it out as a plain Format.
            numberFormats.put(id, new MessageFormat(numberFormatType.getPattern(), locale));
        }
        this.numberFormatsMap = Collections.unmodifiableMap(numberFormats);
    }

    public String getAviFilename(String fileID)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getSsdAnimatedGifFilename(final String gifFileId) throws Exception
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getSsdAviFilename(String aviFileId)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getChartFilename(String chartId)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    /**
     * Prefers the location in the current time series header, which must be a
     * FewsTimeSeriesHeader. Without a time series it falls back to the variable map. Exactly one
     * entry gives that location and an empty map throws. More than one entry logs a configuration
     * error and throws, since no variable says which to use.
     */
    public Location getLocation()
    {
        if(timeSeriesArray!=null)
            return ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getLocation();
        if(locationMap==null||locationMap.isEmpty())
        {
            throw new IllegalStateException("this.timeSeriesArray is null. this.timeSeriesArray must be set before calling getLocation method.");
        }
        else if(locationMap.size()==1)
        {
            return (Location)locationMap.values().toArray()[0];
        }
        else
        {
            log.error("Config.Error: More than one variables configured but no variable passed to the tag for ScadaDisplay '" + title + "'");
            throw new IllegalStateException("Location could not be determined");
        }
    }

    /**
     * Throws a checked Exception rather than returning null, so a template that names an unknown
     * id fails at that tag.
     */
    public DateFormat getDateFormat(String id) throws Exception
    {
        DateFormat dateFormat = dateFormatsMap.get(id);
        if(dateFormat==null)
        {
            throw new Exception("Invalid configuration: dateFormat with id '" + id + "' not defined in configuration.");
        }
        return dateFormat;
    }

    public ValueAttributeMap getValueAttributeMap(String mapId) throws Exception
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getGifFilename(String fileID)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getSsdPngFilename(String pngFileId)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getSsdSvgFilename(String svgFileId) throws Exception
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public Format getNumberFormat(String id) throws Exception
    {
        MessageFormat messageFormat = numberFormatsMap.get(id);
        if(messageFormat==null)
        {
            throw new Exception("Invalid configuration: numberFormat with id '" + id + "' not defined in configuration.");
        }
        return messageFormat;
    }

    public String getResourceFileContents(String rlbFileID)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getResourceFilename(String rlbFileID)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getSpatialPlotSnapshotFilename(String imageFileID)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getStatusContents(String s)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getStringDefinition(String definitionID)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getSummaryContents(String summaryDisplayID)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getTableContents(String tableDisplayID)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getTableHeaders(String tableDisplayID)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    public String getTableWithoutHeaders(String tableDisplayID)
    {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");
    }

    /**
     * Threshold groups and warning levels come from the region config passed to setRegionConfig;
     * before that call, these getters throw.
     */
    public ThresholdGroups getThresholdGroups()
    {
        if(defaultRegionConfig!=null)
            return defaultRegionConfig.getThresholdGroups();
        throw new IllegalStateException("defaultRegionConfig == null. Use setRegionConfig(RegionConfig defaultRegionConfig) first");
    }

    public ThresholdWarningLevels getThresholdWarningLevels()
    {
        if(defaultRegionConfig!=null)
            return defaultRegionConfig.getThresholdWarningLevels();
        throw new IllegalStateException("defaultRegionConfig == null. Use setRegionConfig(RegionConfig defaultRegionConfig) first");
    }

    /**
     * Long.MIN_VALUE marks time zero as unset, which is why setTime0 refuses that value: storing
     * it would make this getter report unset.
     */
    public long getTime0()
    {
        if(timeZero==Long.MIN_VALUE)
        {
            throw new IllegalStateException("this.timeZero is Long.MIN_VALUE. this.timeZero must be set before calling getTime0 method.");
        }
        return timeZero;
    }

    public void setTime0(long timeZero)
    {
        if(timeZero==Long.MIN_VALUE)
            throw new IllegalArgumentException("timeZero is Long.MIN_VALUE.");
        this.timeZero = timeZero;
    }

    public TimeSeriesArray getTimeSeriesArray()
    {
        if(timeSeriesArray==null)
        {
            throw new IllegalStateException("this.timeSeriesArray is null. this.timeSeriesArray must be set before calling getTimeSeriesArray method.");
        }
        else
        {
            return timeSeriesArray;
        }
    }

    /**
     * Rejects null so that null keeps meaning "not set" for getTimeSeriesArray and getLocation().
     */
    public void setTimeSeriesArray(TimeSeriesArray timeSeriesArray)
    {
        if(timeSeriesArray==null)
            throw new IllegalArgumentException("timeSeriesArray is null.");

        this.timeSeriesArray = timeSeriesArray;
    }

    public String getNoDataAvailableText()
    {
        return NO_DATA_AVAILABLE_TEXT;
    }

    /**
     * No task run is tied to this provider, so the NONE descriptor is returned instead of null.
     */
    public TaskRunDescriptor getTaskRunDescriptor()
    {
        return TaskRunDescriptor.NONE;
    }

    public RegionConfig getRegionConfig()
    {
        if(defaultRegionConfig!=null)
            return defaultRegionConfig;
        throw new IllegalStateException("defaultRegionConfig == null. Use setRegionConfig(RegionConfig defaultRegionConfig) first");
    }

    public void setRegionConfig(RegionConfig defaultRegionConfig)
    {
        if(defaultRegionConfig==null)
            throw new IllegalArgumentException("defaultRegionConfig == null");
        this.defaultRegionConfig = defaultRegionConfig;
    }

    public String toString()
    {
        return "Scada settings";
    }

    /**
     * Resolves the parameter for a tag's variable. With no variable (null or empty) and exactly
     * one configured parameter, that one is returned: map {"h" -> p} and id "" give p. With
     * several parameters, an error is logged and the lookup goes on with the empty or null id
     * itself, which succeeds only if the map holds that key. Any miss is logged and throws
     * IllegalArgumentException.
     */
    public Parameter getParameter(String parameterId) throws WorkflowPluginException
    {
        if(parameterId==null||"".equals(parameterId))
        {
            if(parametersMap.size()==1)
                return (Parameter)parametersMap.values().toArray()[0];
            else if(parametersMap.size()>1)
            {
                log.error("Config.Error: Invalid configuration for ScadaDisplay '" + title + "' No variable was configured for tag but multiple variables have been configured.");
            }
        }
        Parameter parameter = parametersMap.get(parameterId);
        if(parameter==null)
        {
            log.error("Config.Error: Could not find parameter for variable : '" + parameterId + "' for ScadaDisplay '" + title + "'");
            throw new IllegalArgumentException("Parameter cannot be determined.");
        }
        return parameter;

    }

    /**
     * Same resolution as getParameter, applied to the location map. A blank variable picks the
     * only location; otherwise the variable is looked up, and a miss logs and throws
     * IllegalArgumentException.
     */
    public Location getLocation(String variable) throws WorkflowPluginException
    {
        if(variable==null||"".equals(variable))
        {
            if(locationMap.size()==1)
                return (Location)locationMap.values().toArray()[0];
            else if(locationMap.size()>1)
            {
                log.error("Config.Error: Invalid configuration for ScadaDisplay '" + title + "' No variable was configured for tag but multiple variables have been configured.");
            }
        }
        Location location = locationMap.get(variable);
        if(location==null)
        {
            log.error("Config.Error: Could not find location for variable : '" + variable + "' for ScadaDisplay '" + title + "'");
            throw new IllegalArgumentException("Locations cannot be determined.");
        }
        return location;
    }

    /**
     * Keeps the given map itself rather than a copy, so later changes made by the caller are seen
     * by getParameter.
     */
    public void setParameters(Map<String, Parameter> parametersMap)
    {
        this.parametersMap = parametersMap;
    }

    /**
     * Stored as given, like setParameters; both getLocation methods read this map.
     */
    public void setLocations(Map<String, Location> locationMap)
    {
        this.locationMap = locationMap;
    }
}
