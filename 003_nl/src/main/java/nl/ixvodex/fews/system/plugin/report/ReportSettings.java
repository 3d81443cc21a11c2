/*
 * Holds the working state for producing one report: the task run and region context given at
 * construction, plus registries of rendered pieces (tables, chart and animation file names,
 * summaries, statuses, local definitions, resources) that put methods fill and id-based get
 * methods read back. The id lookups over these registries throw WorkflowPluginException when
 * nothing was stored, naming the report template file once setReportTemplateFile has been called.
 * Time series are held both as one id-keyed map and per season, and reads narrow them by the
 * mutable location, data filter period and report time, so callers must set and clear those around
 * the parts they render. createNew yields an instance with the same context but none of this
 * accumulated state.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.text.DateFormat;
import java.text.Format;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ReportSettings implements TemplateSettingsProvider, VariableTimeSeriesProvider
{
    /**
     * Returned unchanged by getNoDataAvailableText, so every caller shows the same placeholder for
     * missing values.
     */
    private static final String NO_DATA_AVAILABLE_TEXT = "N/A";

    /**
     * Rendered table text keyed by table id; putTableContents overwrites an earlier entry with the
     * same id and getTableContents throws if the id is absent.
     */
    private final Map<String, String> tables = new HashMap<String, String>();
    private final Map<String, String> tableHeaders = new HashMap<String, String>();
    private final Map<String, String> tablesWithoutHeader = new HashMap<String, String>();
    /**
     * Table text per time slot; the compound key pairs a Period with a table id, so the same id
     * can hold different contents for different periods.
     */
    private final Map<CompoundKey<Period,String>, String> tablesPerPeriod = new HashMap<CompoundKey<Period,String>, String>();
    private final Map<String, String> charts = new HashMap<String, String>();
    private final Map<String, String> avis = new HashMap<String, String>();
    private final Map<String, String> ssdAvis = new HashMap<String, String>();
    private final Map<String, String> ssdGifs = new HashMap<String, String>();
    private final Map<String, String> gifs = new HashMap<String, String>();
    private final Map<String, String> ssdPngs = new HashMap<String, String>();
    private final Map<String, String> ssdSvgs = new HashMap<String, String>();
    private final Map<String, String> spatialPlotSnapshots = new HashMap<String, String>();
    private final Map<String, String> summaries = new HashMap<String, String>();
    private final Map<String, String> statuses = new HashMap<String, String>();
    /**
     * Per-report definitions; getStringDefinition looks here before the shared globals map, so a
     * local value hides a global one with the same id.
     */
    private final Map<String, String> localVars = new HashMap<String, String>();
    /**
     * Input series keyed by variable id; the source for reads when no report season is set, and
     * for getLocations() in all cases.
     */
    private final Map<String, TimeSeriesArrays> seriesInputArrays = new HashMap<String, TimeSeriesArrays>();
    /**
     * Alternative input series per season, looked up by the season object passed to
     * setReportSeason or to the season overload of getTimeSeriesArrays.
     */
    private final Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> seriesInputArraysPerOverrulingPeriod = new HashMap<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>>();
    private final Map<String, String> resources = new HashMap<String, String>();
    /**
     * File contents keyed by resource id, read back by getResourceFileContents; separate from
     * resources, which holds file names.
     */
    private final Map<String, String> filesContents = new HashMap<String, String>();

    /**
     * Not final, but no shown method reassigns it; createNew passes the same descriptor to the new
     * instance.
     */
    private TaskRunDescriptor taskRunDescriptor;

    private final RegionConfig regionConfig;
    private final DataStore dataStore;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final Ensemble ensemble;
    private final boolean displayUnitsUsed;
    private final File outputFileDir;
    private final long time0;
    private final Map<String, FastDateFormat> dateFormats;
    private final Map<String, Format> numberFormats;
    private final Map<String, String> globals;
    /**
     * Only used in error messages and toString, so until setReportTemplateFile is called those
     * show the text null.
     */
    private ConfigFile reportTemplateFile= null;
    /**
     * When non-null, series reads keep only arrays whose header location is this exact object,
     * compared by reference with ==, not by equality.
     */
    private Location currentLocation = null;
    /**
     * Long.MIN_VALUE means no report time is set; any other value narrows getTimeSeriesArrays(id)
     * and getTimeSeriesArraysSkipSeason to that single instant.
     */
    private long reportTime = Long.MIN_VALUE;
    /**
     * When non-null, getTimeSeriesArrays(id) and getSeriesInputArrays read from the per-season map
     * instead of seriesInputArrays.
     */
    private SeasonConditionComplexType reportSeason = null;

    /**
     * When non-null, series reads are cut with subArrays to this period; set and cleared through
     * setDataFilterPeriod and clearDataFilterPeriod.
     */
    private Period dataFilterPeriod = null;

    public ReportSettings(final TaskRunDescriptor taskRunDescriptor,
                          final RegionConfig regionConfig,
                          final DataStore dataStore,
                          final ModuleInstanceDescriptor moduleInstanceDescriptor,
                          final Ensemble ensemble,
                          final boolean displayUnitsUsed,
                          final File outputFileDir,
                          final long time0,
                          final Map<String, FastDateFormat> dateFormats,
                          final Map<String, Format> numberFormats,
                          final Map<String, String> globals)
    {
        // Only the task run descriptor is checked; the other arguments are stored as given, so a
        // null regionConfig or dataStore surfaces later in the methods that use them.
        if (taskRunDescriptor == null) throw new IllegalArgumentException("timeSeriesView == null");
        this.taskRunDescriptor = taskRunDescriptor;
        this.regionConfig = regionConfig;
        this.dataStore = dataStore;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.ensemble = ensemble;
        this.displayUnitsUsed = displayUnitsUsed;
        this.outputFileDir = outputFileDir;
        this.time0 = time0;
        this.dateFormats = dateFormats;
        this.numberFormats = numberFormats;
        this.globals = globals;
    }

    public boolean isDisplayUnitsUsed()
    {
        return displayUnitsUsed;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() { return moduleInstanceDescriptor; }

    public Ensemble getEnsemble()
    {
        return ensemble;
    }

    public DataStore getDataStore()
    {
        return dataStore;
    }

    public FastDateFormat getDefaultDateFormat()
    {
        // Falls back to a fixed GMT, US-locale pattern when no formats were configured, so callers
        // get a usable format.
        if (dateFormats.isEmpty())
            return FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
        else
            return dateFormats.values().toArray(new FastDateFormat[dateFormats.size()])[0];
    }

    public DateFormat getDateFormat(final String id) throws WorkflowPluginException
    {
        // The stored FastDateFormat is returned as a DateFormat, so callers needing the
        // FastDateFormat type must use getDefaultDateFormat.
        final DateFormat dateFormat = dateFormats.get(id);
        if (dateFormat == null)
            throw new WorkflowPluginException("Nonexistent date format with id " + id + "in " + reportTemplateFile);
        return dateFormat;
    }

    public Format getNumberFormat(final String id) throws WorkflowPluginException
    {
        final Format format = numberFormats.get(id);
        if (format == null)
            throw new WorkflowPluginException("Nonexistent number format with id " + id + " in " + reportTemplateFile);
        return format;
    }

    /**
     * Delegates to the region configuration and turns a missing map into a WorkflowPluginException
     * rather than returning null.
     */
    public ValueAttributeMap getValueAttributeMap(final String id) throws WorkflowPluginException
    {
        final ValueAttributeMap valueAttributeMap = regionConfig.getValueAttributeMaps().getValueAttributeMap(id);
        if (valueAttributeMap == null)
            throw new WorkflowPluginException("Nonexistent ValueAttributeMap id " + id + " in " + reportTemplateFile);
        return valueAttributeMap;
    }

    /**
     * The map is read twice, once to test and once to return; a null value stored under an id is
     * treated the same as an absent id.
     */
    public String getTableContents(final String id) throws WorkflowPluginException
    {
        if (tables.get(id) == null)
            throw new WorkflowPluginException("Nonexistent table with id " + id + " in " + reportTemplateFile);
        return tables.get(id);
    }

    public String getTableHeaders(final String id) throws WorkflowPluginException
    {
        if (tableHeaders.get(id) == null)
            throw new WorkflowPluginException("Nonexistent table with id " + id + " in " + reportTemplateFile);
        return tableHeaders.get(id);
    }

    public String getTableWithoutHeaders(final String id) throws WorkflowPluginException
    {
        if (tablesWithoutHeader.get(id) == null)
            throw new WorkflowPluginException("Nonexistent table with id " + id + " in " + reportTemplateFile);
        return tablesWithoutHeader.get(id);
    }

    public String getProperty(final String name) throws WorkflowPluginException
    {
        // Properties come from the local properties of the task run's run time, not from the
        // globals or localVars maps used by getStringDefinition.
        final String value = PropertyUtils.getPropertyAsString(taskRunDescriptor.getRunTime().getLocalProperties(), name);
        if (value == null)
            throw new WorkflowPluginException("Nonexistent property" + name + " in " + reportTemplateFile);
        return value;
    }

    public String getChartFilename(final String id) throws WorkflowPluginException
    {
        final String filename = charts.get(id);
        if (filename == null)
            throw new WorkflowPluginException("Nonexistent chart with id " + id + " in " + reportTemplateFile);
        return filename;
    }

    public String getAviFilename(final String id) throws WorkflowPluginException
    {
        final String filename = avis.get(id);
        if (filename == null)
            throw new WorkflowPluginException("Nonexistent avi with id " + id + " in " + reportTemplateFile);
        return filename;
    }

    public String getSsdAviFilename(final String id) throws WorkflowPluginException
    {
        final String filename = ssdAvis.get(id);
        if (filename == null)
            throw new WorkflowPluginException("Nonexistent ssd avi with id " + id + " in " + reportTemplateFile);
        return filename;
    }

    public String getSsdAnimatedGifFilename(final String id) throws WorkflowPluginException
    {
        final String filename = ssdGifs.get(id);
        if (filename == null)
            throw new WorkflowPluginException("Nonexistent ssd animated gif with id " + id + " in " + reportTemplateFile);
        return filename;
    }

    public String getGifFilename(final String id) throws WorkflowPluginException
    {
        final String filename = gifs.get(id);
        if (filename == null)
            throw new WorkflowPluginException("Nonexistent gif with id " + id + " in " + reportTemplateFile);
        return filename;
    }

    public String getSsdPngFilename(final String id) throws WorkflowPluginException
    {
        final String filename = ssdPngs.get(id);
        if (filename == null)
            throw new WorkflowPluginException("Nonexistent ssd png with id " + id + " in " + reportTemplateFile);
        return filename;
    }

    public String getSsdSvgFilename(final String id) throws WorkflowPluginException
    {
        final String filename = ssdSvgs.get(id);
        if (filename == null)
            throw new WorkflowPluginException("Nonexistent ssd svg with id " + id + " in " + reportTemplateFile);
        return filename;
    }

    public String getSpatialPlotSnapshotFilename(final String id) throws WorkflowPluginException
    {
        final String filename = spatialPlotSnapshots.get(id);
        if (filename == null)
            throw new WorkflowPluginException("Nonexistent spatial plot snapshot with id " + id + " in " + reportTemplateFile);
        return filename;
    }

    /**
     * Chooses the source by season, then applies filters in a fixed order: location, data filter
     * period, report time. For example, with a location set and reportTime T, only that location's
     * arrays remain, cut to the period from T to T.
     */
    public TimeSeriesArrays getTimeSeriesArrays(final String id) throws WorkflowPluginException
    {
        TimeSeriesArrays arrays = null;
        // With a season set, the season overload does the lookup and also applies the location and
        // period filters, which are then applied a second time below.
        if (reportSeason != null)
        {
            arrays = getTimeSeriesArrays(reportSeason, id);
        } else
        {
            arrays = seriesInputArrays.get(id);
        }
        // A missing id throws only on the non-season path; the season overload throws its own
        // messages before this check is reached.
        if (arrays == null)
            throw new WorkflowPluginException("Nonexistent series with id " + id + " in " + reportTemplateFile);
        if (currentLocation != null)
        {
            // The header is cast to FewsTimeSeriesHeader, so arrays stored here must carry that
            // header type or the filter throws ClassCastException.
            arrays = arrays.filterIfNeeded(array -> ((FewsTimeSeriesHeader) array.getHeader()).getLocation() == currentLocation);
        }
        if (dataFilterPeriod != null)
            arrays = arrays.subArrays(dataFilterPeriod);

        // A period whose start and end are both reportTime leaves at most the values at that one
        // time step.
        if (reportTime != Long.MIN_VALUE)
            arrays = arrays.subArrays(new Period(reportTime, reportTime));

        return arrays;
    }

    /**
     * Same filters as getTimeSeriesArrays(id) but always reads seriesInputArrays, even while a
     * report season is set.
     */
    public TimeSeriesArrays getTimeSeriesArraysSkipSeason(final String id) throws WorkflowPluginException
    {
        TimeSeriesArrays arrays = seriesInputArrays.get(id);
        if (arrays == null)
            throw new WorkflowPluginException("Nonexistent series with id " + id + " in " + reportTemplateFile);
        if (currentLocation != null)
        {
            arrays = arrays.filterIfNeeded(array -> ((FewsTimeSeriesHeader) array.getHeader()).getLocation() == currentLocation);
        }
        if (dataFilterPeriod != null)
            arrays = arrays.subArrays(dataFilterPeriod);

        if (reportTime != Long.MIN_VALUE)
            arrays = arrays.subArrays(new Period(reportTime, reportTime));

        return arrays;
    }


    /**
     * Throws when either the season or the id under it is missing; unlike the id-only read, it
     * does not narrow to reportTime.
     */
    public TimeSeriesArrays getTimeSeriesArrays(final SeasonConditionComplexType season, final String id) throws WorkflowPluginException
    {
        final HashMap<String, TimeSeriesArrays> mapForSeason = seriesInputArraysPerOverrulingPeriod.get(season);
        if (mapForSeason == null)
        {
            // The message reads the start and end month-day from season, so a null season here
            // throws NullPointerException instead of the plugin exception.
            throw new WorkflowPluginException("No time series found for season " + season.getStartMonthDay().toString() + " - " + season.getEndMonthDay().toString() + " in " + reportTemplateFile);
        }
        TimeSeriesArrays arrays = mapForSeason.get(id);
        if (arrays == null)
        {
            throw new WorkflowPluginException("No time series found id " + id + " and season " + season.getStartMonthDay().toString() + " - " + season.getEndMonthDay().toString() + " in " + reportTemplateFile);
        }
        if (currentLocation != null)
        {
            arrays = arrays.filterIfNeeded(array -> ((FewsTimeSeriesHeader) array.getHeader()).getLocation() == currentLocation);
        }
        if (dataFilterPeriod != null)
            arrays = arrays.subArrays(dataFilterPeriod);
        return arrays;
    }

    /**
     * Returns null rather than throwing when filtering left no arrays, and only the first array
     * when several remain.
     */
    public TimeSeriesArray getTimeSeriesArray(final String id) throws WorkflowPluginException
    {
        final TimeSeriesArrays arrays = getTimeSeriesArrays(id);
        return arrays.isEmpty() ? null : arrays.get(0);
    }

    /**
     * A count of 0 is passed through unchanged; the private overload rejects negative counts with
     * IllegalArgumentException.
     */
    public TimeSeriesArrays getTimeSeriesArrays(final String id, final int numberOfRecentForecasts) throws WorkflowPluginException
    {
        return getTimeSeriesArrays(id, numberOfRecentForecasts, null);
    }

    /**
     * Passes 0 as the count; it is unused because a non-null period wins in the private overload.
     */
    public TimeSeriesArrays getTimeSeriesArrays(final String id, final Period forecastSearchPeriod) throws WorkflowPluginException
    {
        return getTimeSeriesArrays(id, 0, forecastSearchPeriod);
    }

    /**
     * Uses the stored series only as a template: their headers say which series to read again from
     * the data store with other forecast search settings. Season and reportTime are not applied
     * here.
     */
    private TimeSeriesArrays getTimeSeriesArrays(final String id, final int numberOfRecentForecasts, final Period forecastSearchPeriod) throws WorkflowPluginException
    {
        if (id == null) throw new IllegalArgumentException("id == null");
        if (numberOfRecentForecasts < 0) throw new IllegalArgumentException("numberOfRecentForecasts < 0");
        final TimeSeriesArrays arrays = seriesInputArrays.get(id);
        if (arrays == null)
            throw new WorkflowPluginException("Nonexistent series with id " + id + " in " + reportTemplateFile);
        // An empty stored entry is returned as is, without touching the data store and without
        // location or period filtering.
        if (arrays.isEmpty()) return arrays;

        // read the series again from the data store with the requested forecast search settings
        final TimeSeriesView view;
        try
        {
            // A fresh view per call, built from the same task run, module instance and ensemble as
            // the report.
            view = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        } catch (DataStoreException e)
        {
            throw new WorkflowPluginException(e);
        }
        // Thresholds are turned on and the display unit choice is copied so the reread arrays
        // match how the report presents values.
        view.setThresholdsVisible(true);
        view.setDisplayUnitsUsed(displayUnitsUsed);
        // A search period takes precedence; only when it is null is the recent-forecast count
        // used.
        if (forecastSearchPeriod != null)
            view.setForecastSearchPeriods(new Period[] {forecastSearchPeriod});
        else
            view.setForecastSearchCountPerSearchPeriod(numberOfRecentForecasts);

        TimeSeriesArrays result;
        try
        {
            // Rebuilds one time series set per location from the stored headers, anchored at the
            // task run's time0 rather than the time0 field.
            final FewsTimeSeriesHeaders headers = FewsTimeSeriesHeaders.getHeaders(arrays);
            result = view.read(headers.getTimeSeriesSets().createTimeSeriesSetPerLocation(headers.getLocations(),
                                                                                          taskRunDescriptor.getTime0()));
        }
        catch (DataStoreException e)
        {
            throw new WorkflowPluginException(e);
        }
        // Location and period filters run after the read, on the new result.
        if (currentLocation!=null)
        {
            result = result.filterIfNeeded(array -> ((FewsTimeSeriesHeader) array.getHeader()).getLocation() == currentLocation);
        }
        if (dataFilterPeriod != null)
            result = result.subArrays(dataFilterPeriod);

        return result;
    }

    /**
     * Each id goes through getTimeSeriesArrays(id), so the current season, location, period and
     * report time apply to every entry; the first missing id throws and no map is returned.
     */
    public Map<String, TimeSeriesArrays> getTimeSeriesArrays(String[] ids) throws WorkflowPluginException
    {
        final Map<String, TimeSeriesArrays> map = new HashMap<String, TimeSeriesArrays>(ids.length);
        for (int i = 0, idsLength = ids.length; i < idsLength; i++)
            map.put(ids[i], getTimeSeriesArrays(ids[i]));
        return map;
    }

    public Location getLocation() {
        return currentLocation;
    }

    /**
     * Collects locations from every stored series, ignoring season, current location and all
     * filters.
     */
    public Location[] getLocations()
    {
        final UniqueList<Location> locations = Location.clasz.newUniqueList();
        for (final TimeSeriesArrays timeSeriesArrays : seriesInputArrays.values())
            addLocationsIfAbsent(timeSeriesArrays, locations);
        return Location.clasz.newArrayFrom(locations);
    }

    /**
     * Unlike the no-argument form, this goes through the filtered getTimeSeriesArrays(id), so with
     * a location set the result holds at most that location.
     */
    public Location[] getLocations(final String[] variableIds) throws WorkflowPluginException
    {
        if (variableIds == null) throw new IllegalArgumentException("variableIds == null");
        final UniqueList<Location> locations = Location.clasz.newUniqueList();
        for (final String variableId : variableIds)
            addLocationsIfAbsent(getTimeSeriesArrays(variableId), locations);
        return Location.clasz.newArrayFrom(locations);
    }

    /**
     * Relies on intern to skip locations already present, so a location shared by several series
     * is listed once, in the order first met.
     */
    private static void addLocationsIfAbsent(final TimeSeriesArrays timeSeriesArrays, final UniqueList<Location> locations)
    {
        for (int i = 0, timeSeriesArraysSize = timeSeriesArrays.size(); i < timeSeriesArraysSize; i++)
            locations.intern(((FewsTimeSeriesHeader)timeSeriesArrays.get(i).getHeader()).getLocation());
    }

    public ThresholdGroups getThresholdGroups()
    {
        return regionConfig.getThresholdGroups();
    }

    public ThresholdWarningLevels getThresholdWarningLevels()
    {
        return regionConfig.getThresholdWarningLevels();
    }

    public String getResourceFilename(final String id) throws WorkflowPluginException
    {
        final String filename = resources.get(id);
        if (filename == null)
            throw new WorkflowPluginException("Nonexistent resource with id " + id);
        return filename;
    }

    /**
     * Example: with localVars holding a value for x and globals holding another for x, the local
     * value is returned; globals is only consulted when localVars has none.
     */
    public String getStringDefinition(final String id) throws WorkflowPluginException
    {
        String value = localVars.get(id);
        if (value == null)
            value = globals.get(id);
        if (value == null)
            throw new WorkflowPluginException("Nonexistent definition with id " + id);
        return value;
    }

    public void putTableContents(final String id, final String contents)
    {
        tables.put(id, contents);
    }

    /**
     * A new CompoundKey is built per call, so reusing the same period and id replaces the earlier
     * contents, as long as CompoundKey compares by its parts.
     */
    public void putTableContentsPerTime(final Period timeSlot, final String id, final String contents)
    {
        final CompoundKey<Period, String> compoundKey = new CompoundKey<Period, String>(timeSlot, id);
        tablesPerPeriod.put(compoundKey, contents);
    }

    public boolean hasTableContentsPerTime()
    {
        return !tablesPerPeriod.isEmpty();
    }

    /**
     * Returns the live map, not a copy; changes by the caller are seen by this object.
     */
    public Map<CompoundKey<Period,String>, String> getTableContentsPerTime()
    {
        return tablesPerPeriod;
    }

    public void putTableHeaderContents(final String id, final String contents)
    {
        tableHeaders.put(id, contents);
    }

    public void putTableWithoutHeaderContents(final String id, final String contents)
    {
        tablesWithoutHeader.put(id, contents);
    }

    public void putChartFilename(final String id, final String filename)
    {
        charts.put(id, filename);
    }

    public void putAviFilename(final String id, final String filename)
    {
        avis.put(id, filename);
    }

    public void putSsdAviFilename(final String id, final String filename)
    {
        ssdAvis.put(id, filename);
    }

    public void putSsdAnimatedGifFilename(final String id, final String filename)
    {
        ssdGifs.put(id, filename);
    }

    public void putGifFilename(final String id, final String filename)
    {
        gifs.put(id, filename);
    }

    public void putSsdSnapshotPngFilename(final String id, final String filename)
    {
        ssdPngs.put(id, filename);
    }

    public void putSsdSnapshotSvgFilename(final String id, final String filename)
    {
        ssdSvgs.put(id, filename);
    }

    public void putSpatialPlotSnapshotFilename(final String id, final String filename)
    {
        spatialPlotSnapshots.put(id, filename);
    }

    public void putSummaryContents(final String id, final String contents)
    {
        summaries.put(id, contents);
    }

    public void putStatusContents(final String id, final String contents)
    {
        statuses.put(id, contents);
    }

    public void putLocal(final String id, final String value)
    {
        localVars.put(id, value);
    }

    public void putResourceFilename(final String id, final String filename)
    {
        resources.put(id, filename);
    }

    /**
     * Entries with ids already present are replaced, other stored ids are kept.
     */
    public void putArrays(final Map<String, TimeSeriesArrays> arraysIdMap)
    {
        seriesInputArrays.putAll(arraysIdMap);
    }

    /**
     * Wraps the single array in a TimeSeriesArrays so it is read back like any other entry;
     * getTimeSeriesArray returns it when it passes the filters.
     */
    public void putArray(final String id, final TimeSeriesArray array)
    {
        seriesInputArrays.put(id, new TimeSeriesArrays(array));
    }

    /**
     * Replaces a season's whole id map when that season is already present; maps for other seasons
     * are kept.
     */
    public void putArraysPerOverrulingPeriod(final Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> map)
    {
        seriesInputArraysPerOverrulingPeriod.putAll(map);
    }

    public String getSummaryContents(final String id) throws WorkflowPluginException
    {
        final String summary = summaries.get(id);
        if (summary == null)
            throw new WorkflowPluginException("Nonexistent summary with id " + id);
        return summary;
    }

    public File getOutputFileDir()
    {
        return outputFileDir;
    }

    public String getStatusContents(final String id) throws WorkflowPluginException
    {
        final String status = statuses.get(id);
        if (status == null)
            throw new WorkflowPluginException("Nonexistent status with id " + id);
        return status;
    }

    public long getTime0()
    {
        return time0;
    }

    /**
     * Pass Long.MIN_VALUE to remove the report time filter again, since no separate clear method
     * exists.
     */
    public void setReportTime(final long reportTime)
    {
        this.reportTime = reportTime;
    }

    public long getReportTime()
    {
        return reportTime;
    }

    public void setReportSeason(SeasonConditionComplexType reportSeason) {
        this.reportSeason = reportSeason;
    }

    public void putResourceFileContents(final String id, final String contents)
    {
        filesContents.put(id, contents);
    }

    /**
     * Null is rejected here; clearLocation is the way to drop the location filter.
     */
    public void setLocation(final Location location)
    {
        if (location == null) throw new IllegalArgumentException("location == null");
        currentLocation = location;
    }

    public void clearLocation()
    {
        currentLocation = null;
    }

    /**
     * Null is rejected here; clearDataFilterPeriod is the way to drop the period filter.
     */
    public void setDataFilterPeriod(Period period) {
        if (period == null) throw new IllegalArgumentException("dataFilterPeriod is null");
        this.dataFilterPeriod = period;
    }

    public Period getDataFilterPeriod() {
        return dataFilterPeriod;
    }

    public void clearDataFilterPeriod() {
        this.dataFilterPeriod = null;
    }

    /**
     * Reads the filesContents map filled by putResourceFileContents, not the resources map of file
     * names.
     */
    public String getResourceFileContents(final String id) throws WorkflowPluginException
    {
        final String status = filesContents.get(id);
        if (status == null)
            throw new WorkflowPluginException("Nonexistent status with id " + id);
        return status;
    }

    public String getNoDataAvailableText()
    {
        return NO_DATA_AVAILABLE_TEXT;
    }

    public TaskRunDescriptor getTaskRunDescriptor()
    {
        return taskRunDescriptor;
    }

    public RegionConfig getRegionConfig()
    {
        return regionConfig;
    }

    public void setReportTemplateFile(ConfigFile reportTemplateFile)
    {
        this.reportTemplateFile = reportTemplateFile;
    }

    /**
     * Returns the live map without any location, period or report time filtering; with a season
     * set, it is the map for that season, or an exception if none was stored.
     */
    public Map<String, TimeSeriesArrays> getSeriesInputArrays() throws WorkflowPluginException
    {
        if (reportSeason == null)
            return seriesInputArrays;
        else
        {
            final HashMap<String, TimeSeriesArrays> mapForSeason = seriesInputArraysPerOverrulingPeriod.get(reportSeason);
            if (mapForSeason == null)
            {
                throw new WorkflowPluginException("No time series found for season " + reportSeason.getStartMonthDay().toString() + " - " + reportSeason.getEndMonthDay().toString() + " in " + reportTemplateFile);
            }
            return mapForSeason;
        }
    }
    /**
     * Finds the newest run of the named workflow: null when the region has no such workflow,
     * TaskRunDescriptor.NONE when it has no runs.
     */
    public TaskRunDescriptor getTaskRunDescriptor(String workflowId) {
        if (regionConfig.getWorkflowDescriptors().get(workflowId) == null) {
            return null;
        }
        Set<String> workflowIds = new HashSet<>(1);
        workflowIds.add(workflowId);
        // Looks up runs in the data store for a set that holds only this workflow id.
        TaskRunDescriptor[] aTaskRunDescs = dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIds(workflowIds);
        // Sorted with the new-to-old comparator, so index 0 below is the most recent run.
        SortUtils.sort(aTaskRunDescs, TaskRunDescriptor.clasz.newArray(aTaskRunDescs.length), TaskRunDescriptor::newToOldComparator);
        TaskRunDescriptor aTaskRunDesc = aTaskRunDescs.length > 0 ? aTaskRunDescs[0] : TaskRunDescriptor.NONE;
        return aTaskRunDesc;
    }

    /**
     * Copies only the constructor arguments; stored tables, series, location, period, report time,
     * season and template file start empty or unset, while the date and number format maps and
     * globals are the same objects.
     */
    public final ReportSettings createNew()
    {
        return new ReportSettings(taskRunDescriptor, regionConfig, dataStore, moduleInstanceDescriptor, ensemble, displayUnitsUsed, outputFileDir, time0, dateFormats, numberFormats, globals);
    }

    /**
     * Shows the template file, or null when none was set, so log messages can name the report.
     */
    public String toString()
    {
        return String.valueOf(reportTemplateFile);
    }
}
