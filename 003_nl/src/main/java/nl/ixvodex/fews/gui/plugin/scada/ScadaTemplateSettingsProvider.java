/*
 * Supplies a scada display's report templates with named date and number formats, the current time
 * series, time zero, the region configuration, and parameters and locations keyed by variable id.
 * Formats are built once in the constructor from the display configuration and kept in read-only
 * maps. Everything else is mutable state that callers set through the setters before the matching
 * getters run, because the getters throw IllegalStateException while a value is still unset.
 * Lookups without a variable id fall back to the single configured entry. The file, table,
 * resource and other content lookups of the template interfaces are rejected with
 * UnsupportedOperationException.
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
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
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
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ScadaTemplateSettingsProvider implements TemplateSettingsProvider, TemplateTimeSeriesProvider,
        ParameterProvider {
    private static final Logger log = LogManager.getLogger();

    /**
     * Shown by templates in place of a value when no data is available.
     */
    private static final String NO_DATA_AVAILABLE_TEXT = "-";

    /**
     * Date formats by configured id, in configuration order. The map is read-only after
     * construction and holds only the entries whose time zone and pattern could be built.
     */
    private final Map<String, DateFormat> dateFormatsMap;
    /**
     * Number patterns by configured id, in configuration order and read-only after construction.
     * Each MessageFormat uses the display locale.
     */
    private final Map<String, MessageFormat> numberFormatsMap;
    private TimeSeriesArray timeSeriesArray = null;
    /**
     * Long.MIN_VALUE marks time zero as unset. setTime0 refuses that value, so the marker can only
     * mean that no time was given.
     */
    private long timeZero = Long.MIN_VALUE;
    private RegionConfig defaultRegionConfig = null;
    /**
     * Keyed by variable id and replaced as a whole by setParameters. With more than one entry,
     * keyless lookups can no longer pick one.
     */
    private Map<String, Parameter> parametersMap = new HashMap<String, Parameter>();
    private Map<String, Location> locationMap = new HashMap<String, Location>();
    private final String title;
    private final ConfigFile configFile;

    /**
     * Builds both format maps from the display configuration. A duplicate id is logged and
     * skipped, so the first definition wins: of two dateFormats with id 'd', the one listed first
     * is kept.
     */
    public ScadaTemplateSettingsProvider(String title, ScadaDisplayComplexType scadaDisplay, Locale locale, ConfigFile displaySource) {
        this.title = title;
        this.configFile = displaySource;
        Map<String, DateFormat> dateFormatsBuilder = new LinkedHashMap<String, DateFormat>();
        for (ScadaDateFormatComplexType scadaDateFormat : scadaDisplay.getDateFormat()) {
            String id = scadaDateFormat.getId();
            if (dateFormatsBuilder.containsKey(id))
                log.error("Invalid configuration for ScadaDisplay '" + title + "'. Multiple dateFormats defined with id '" + id
                        + "'. Please change ScadaDisplay configuration so that each dateFormat has a unique id.");
            else
                try {
                    // A dateFormat without its own time zone is rendered in GMT.
                    TimeZone timeZone = scadaDateFormat.getTimeZone() != null ? CastorUtils.createTimeZoneFromCastor(
                            scadaDateFormat.getTimeZone(), displaySource) : TimeZoneUtils.GMT;
                    FastDateFormat dateFormat = FastDateFormat.getInstance(scadaDateFormat.getDateTimePattern(), timeZone,
                            locale, null);
                    // Gives the formatter a FewsCalendar in the same zone and locale, so its date
                    // fields are computed in the display's time zone.
                    dateFormat.setCalendar(new FewsCalendar(timeZone, locale));
                    dateFormatsBuilder.put(id, dateFormat);
                } catch (Exception e) {
                    // A format whose time zone or pattern cannot be built is only logged. Its id
                    // stays absent, so later getDateFormat calls for that id fail.
                    log.error(e);
                }
        }
        this.dateFormatsMap = Collections.unmodifiableMap(dateFormatsBuilder);
        Map<String, MessageFormat> numberFormatsBuilder = new LinkedHashMap<String, MessageFormat>();
        // Invalid number patterns are not caught here. MessageFormat throws
        // IllegalArgumentException, and construction of the whole provider fails.
        for (ScadaNumberFormatComplexType scadaNumberFormat : scadaDisplay.getNumberFormat()) {
            String id = scadaNumberFormat.getId();
            if (numberFormatsBuilder.containsKey(id))
                log.error("Invalid configuration for ScadaDisplay '" + title + "'. Multiple numberFormats defined with id '" + id
                        + "'. Please change ScadaDisplay configuration so that each numberFormat has a unique id.");
            else
                numberFormatsBuilder.put(id, new MessageFormat(scadaNumberFormat.getPattern(), locale));
        }
        this.numberFormatsMap = Collections.unmodifiableMap(numberFormatsBuilder);
    }

    @Override
    public String getAviFilename(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getSsdAnimatedGifFilename(String id) throws Exception {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getSsdAviFilename(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getChartFilename(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    /**
     * Returns the location from the current time series header when a series is set, and expects
     * that header to be a FewsTimeSeriesHeader. Otherwise the location map must hold exactly one
     * entry. More than one entry is logged and throws, and an empty or null map throws with a
     * message about the unset time series.
     */
    public Location getLocation() {
        // a set timeSeriesArray takes precedence over the locations map
        if (this.timeSeriesArray != null)
            return ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getLocation();
        else if (locationMap != null && !locationMap.isEmpty()) {
            if (locationMap.size() == 1)
                return locationMap.values().toArray(new Location[locationMap.size()])[0];
            else {
                log.error("Config.Error: More than one variables configured but no variable passed to the tag for ScadaDisplay '"
                        + title + "'");
                throw new IllegalStateException("Location could not be determined");
            }
        } else
            throw new IllegalStateException(
                    "this.timeSeriesArray is null. this.timeSeriesArray must be set before calling getLocation method.");

    }

    /**
     * For an unknown id the lookup gives null. That null is handed to ObjectUtils.requireNonNull
     * together with a message, built from the config file, that names the id.
     */
    @Override
    public DateFormat getDateFormat(String id) throws Exception {
        return ObjectUtils.requireNonNull(dateFormatsMap.get(id), configFile.message("Invalid configuration: dateFormat with id '%s' not defined in configuration.", id));
    }

    @Override
    public ValueAttributeMap getValueAttributeMap(String id) throws Exception {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getGifFilename(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getSsdPngFilename(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getSsdSvgFilename(String id) throws Exception {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public Format getNumberFormat(String id) throws Exception {
        // The cast widens the MessageFormat to Format, so the check returns the interface's
        // declared type.
        return ObjectUtils.requireNonNull((Format) numberFormatsMap.get(id), configFile.message("Invalid configuration: numberFormat with id '%s' not defined in configuration.", id));
    }

    @Override
    public String getResourceFileContents(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getResourceFilename(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getSpatialPlotSnapshotFilename(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getStatusContents(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getStringDefinition(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getSummaryContents(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getTableContents(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getTableHeaders(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    @Override
    public String getTableWithoutHeaders(String id) {
        throw new UnsupportedOperationException("Not implemented for ScadaTemplateSettingsProvider.");

    }

    /**
     * Both threshold getters read from the region configuration and need setRegionConfig to have
     * been called first.
     */
    @Override
    public ThresholdGroups getThresholdGroups() {
        if (defaultRegionConfig == null)
            throw new IllegalStateException("defaultRegionConfig == null. "
                    + "Use setRegionConfig(RegionConfig defaultRegionConfig) first");
        return defaultRegionConfig.getThresholdGroups();
    }

    @Override
    public ThresholdWarningLevels getThresholdWarningLevels() {
        if (defaultRegionConfig == null)
            throw new IllegalStateException("defaultRegionConfig == null. "
                    + "Use setRegionConfig(RegionConfig defaultRegionConfig) first");
        return defaultRegionConfig.getThresholdWarningLevels();
    }

    @Override
    public long getTime0() {
        if (timeZero == Long.MIN_VALUE)
            throw new IllegalStateException(
                    "this.timeZero is Long.MIN_VALUE. this.timeZero must be set before calling getTime0 method.");
        else
            return timeZero;
    }

    public void setTime0(long timeZero) {
        if (timeZero == Long.MIN_VALUE)
            throw new IllegalArgumentException("timeZero is Long.MIN_VALUE.");
        else
            this.timeZero = timeZero;
    }

    @Override
    public TimeSeriesArray getTimeSeriesArray() {
        if (timeSeriesArray == null)
            throw new IllegalStateException(
                    "this.timeSeriesArray is null. this.timeSeriesArray must be set before calling getTimeSeriesArray method.");
        else
            return timeSeriesArray;
    }

    /**
     * Null is rejected because null is what getTimeSeriesArray treats as unset. Once set, the
     * series also decides getLocation() ahead of the location map.
     */
    public void setTimeSeriesArray(TimeSeriesArray timeSeriesArray) {
        if (timeSeriesArray == null)
            throw new IllegalArgumentException("timeSeriesArray is null.");
        else
            this.timeSeriesArray = timeSeriesArray;
    }

    @Override
    public String getNoDataAvailableText() {
        return NO_DATA_AVAILABLE_TEXT;
    }

    @Override
    public TaskRunDescriptor getTaskRunDescriptor() {
        return TaskRunDescriptor.NONE;
    }

    @Override
    public RegionConfig getRegionConfig() {
        if (defaultRegionConfig == null)
            throw new IllegalStateException("defaultRegionConfig == null. " + "Use setRegionConfig(RegionConfig defaultRegionConfig) first");
        return defaultRegionConfig;
    }

    public void setRegionConfig(RegionConfig defaultRegionConfig) {
        if (defaultRegionConfig == null)
            throw new IllegalArgumentException("defaultRegionConfig == null");
        this.defaultRegionConfig = defaultRegionConfig;
    }

    @Override
    public String toString() {
        return "Scada settings";
    }

    /**
     * A null or empty key selects the only parameter when exactly one is configured. With several,
     * the error is logged and the method goes on to the keyed lookup, which fails for that key
     * unless the map holds it; an empty map fails the same way. Example: map {h: P} with key null
     * returns P, while map {h: P, q: Q} with key null logs and then fails in the keyed lookup.
     */
    @Override
    public Parameter getParameter(String key) throws WorkflowPluginException {
        if (key == null || "".equals(key)) {
            if (parametersMap.size() == 1)
                return parametersMap.values().toArray(new Parameter[parametersMap.size()])[0];
            else if (parametersMap.size() > 1)
                log.error("Config.Error: Invalid configuration for ScadaDisplay '" + title
                        + "' No variable was configured for tag but multiple variables have been configured.");
        }
        Parameter parameter = parametersMap.get(key);
        if (parameter == null) {
            log.error("Config.Error: Could not find parameter for variable : '" + key + "' for ScadaDisplay '" + title + "'");
            throw new IllegalArgumentException("Parameter cannot be determined.");
        }
        return parameter;
    }

    /**
     * Mirrors getParameter for the location map. A keyless call picks the only location. Several
     * locations, or none, end in the keyed lookup, which throws IllegalArgumentException when
     * nothing is found.
     */
    public Location getLocation(String key) throws WorkflowPluginException {
        if (key == null || "".equals(key)) {
            if (locationMap.size() == 1)
                return locationMap.values().toArray(new Location[locationMap.size()])[0];
            else if (locationMap.size() > 1)
                log.error("Config.Error: Invalid configuration for ScadaDisplay '" + title
                        + "' No variable was configured for tag but multiple variables have been configured.");
        }
        Location location = locationMap.get(key);
        if (location == null) {
            log.error("Config.Error: Could not find location for variable : '" + key + "' for ScadaDisplay '" + title + "'");
            throw new IllegalArgumentException("Locations cannot be determined.");
        }
        return location;
    }

    /**
     * Stores the given map itself, not a copy, so later changes made by the caller are visible to
     * getParameter.
     */
    public void setParameters(Map<String, Parameter> parameters) {
        this.parametersMap = parameters;
    }

    /**
     * Stores the given map itself, so both getLocation methods see later changes made by the
     * caller.
     */
    public void setLocations(Map<String, Location> locations) {
        this.locationMap = locations;
    }
}
