/*
 * Static helpers for a forecasting client, covering time-series visibility, forecast legends,
 * building time series sets and startup tasks. For visibility, headers or arrays are matched
 * against sets of TimeSeriesSet wrappers. The wrappers get their equality and hash from the three
 * static functions below, so any invisible-set a caller fills must be built with wrapTimeSeriesSet
 * or wrapTimeSeriesSetWithDescription. For legends, headers become forecast keys, which
 * getForecastKeys sorts and getForecastLegend turns into one line of text. For time series sets,
 * getTimeSeriesSets groups time series infos per base set and ensemble member, then splits their
 * locations into read-only and writable sets. The startup helpers resolve the region directory,
 * locale, log levels, old process, info line and patch check.
 */
package nl.ixvodex.fews.util;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoice;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.common.sql.DbSchemaVersionChecker;
import nl.ixvodex.fews.common.tables.VersionManagementTable;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.OnTheFlyFunction;
import nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType;
import nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorTimeSeriesSet;
import nl.ixvodex.fews.gui.plugin.workflownavigator.TimeSeriesSetsConfigFileParser;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.CoveragePostProcessing;
import nl.ixvodex.fews.system.data.config.region.Filter;
import nl.ixvodex.fews.system.data.config.region.Filters;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.QualifierUtils;
import nl.ixvodex.fews.system.data.config.region.Qualifiers;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionFilters;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.SegmentWorkflow;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesPostProcessingType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.runs.ActiveModuleRuns;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.FilterModuleInstanceSetResult;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.OverrideEqualsWrapper;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.ToIntFunction;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.geotools.referencing.factory.ReferencingFactory;
import org.geotools.util.logging.Logging;

import ucar.nc2.grib.collection.Grib2Iosp;
import ucar.nc2.grib.grib1.Grib1Index;
import ucar.nc2.grib.grib1.Grib1RecordScanner;
import ucar.nc2.grib.grib2.Grib2Index;
import ucar.nc2.grib.grib2.Grib2Pds;

public final class FewsUtils {

    /**
     * Compares with timeSeriesEquals instead of equals, so wrapped sets in a HashSet collide
     * whenever their series content is the same.
     */
    public final static BiPredicate<TimeSeriesSet, TimeSeriesSet,Error> timeSeriesEqualsPredicate =
        (set, other) -> set.timeSeriesEquals(other);

    /**
     * Adds description equality, so wrapped statistic sets with different labels stay distinct
     * even when their series match.
     */
    public final static BiPredicate<TimeSeriesSet, TimeSeriesSet,Error> timeSeriesEqualsWithDescriptionPredicate =
        timeSeriesEqualsPredicate.and((set, other) -> set.descriptionEquals(other));

    /**
     * Hashes only the parameter, so many sets share a bucket. This stays consistent with both
     * predicates only while timeSeriesEquals implies equal parameters.
     */
    public final static ToIntFunction<TimeSeriesSet,Error> timeSeriesHashCodeFunction =
        set -> set.getParameter().hashCode();


    private static final Logger log = LogManager.getLogger();

    private FewsUtils() {
    }

    /**
     * Formats a millisecond duration as H:MM:SS; milliseconds below one second are dropped and
     * hours are neither padded nor wrapped at 24. Example: 5430000 ms gives hours 1, remainder
     * 1830000, minutes 30, remaining 30000 ms, seconds 30, so "1:30:30". 90000000 ms gives
     * "25:00:00".
     */
    public static String relativeTimeToHHMMString(long relativeTime) {
        // The two extreme longs act as sentinels and are returned by name instead of being split
        // into fields.
        if (relativeTime == Long.MIN_VALUE) return "MIN_VALUE";
        if (relativeTime == Long.MAX_VALUE) return "MAX_VALUE";
        if (relativeTime == 0) return "0";
        int hours = (int) (relativeTime / 3600000L);
        long relativeTimeWithoutHours = relativeTime % 3600000L;
        int minutes = (int) (relativeTimeWithoutHours / 60000L);
        int nrMsRemaining = (int) (relativeTimeWithoutHours % 60000L);
        int seconds = nrMsRemaining / 1000;
        return hours + ":" + TextUtils.padLeft(Integer.toString(minutes), 2, '0') + ":" + TextUtils.padLeft(Integer.toString(seconds), 2, '0');
    }

    /**
     * Returns the vertical datum to add to values of this array, in the unit the header shows. It
     * is zero for non-FEWS headers and for parameter groups without a datum.
     */
    public static double getLocalDatum(TimeSeriesArray array) {
        if (!(array.getHeader() instanceof FewsTimeSeriesHeader)) {
            return 0;
        }
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
        if (!header.getParameter().getGroup().hasDatum()) return 0;
        float localDatum;
        CoveragePostProcessing coveragePostProcessing = header.getTimeSeriesSet().getCoveragePostProcessing();
        // For grid-cell averages the datum is the height of the first point of the first
        // multipoint. Otherwise it is the z of the location's geo point at the latest possible
        // time.
        if (coveragePostProcessing.getType() == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE) {
            localDatum = (float) coveragePostProcessing.getGeoMultiPoints().get(0).getHeight(0);
        } else {
            localDatum = (float) header.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
        }
        // A missing height is turned into zero so callers can add the datum without making every
        // value NaN.
        if (Float.isNaN(localDatum)) localDatum=0;

        // The datum is stored in the storage unit. It is converted only when the header shows
        // display units and the group defines a conversion; a null conversion means the units
        // coincide.
        if (!header.isDisplayUnitUsed()) return localDatum;

        UnitConversion displayUnitValueConversion = header.getParameter().getGroup().getDisplayUnitConversion();
        if (displayUnitValueConversion == null) return localDatum;

        return displayUnitValueConversion.convert(localDatum);
    }

    /**
     * Returns the locations of the arrays in order. Empty input gives Location.NONE and one array
     * gives its own location. The time series set's configured locations are returned as the same
     * instance when they match the arrays one by one; otherwise a new list is built from the
     * headers.
     */
    public static Locations getLocations(
        TimeSeriesArrays<FewsTimeSeriesHeader> arrays, Period readRegionConfigPeriod) {

        if (arrays.isEmpty()) return Location.NONE;
        FewsTimeSeriesHeader header0 = arrays.get(0).getHeader();
        if (arrays.size() == 1) return header0.getLocation();
        Locations readRegionConfigLocations = header0.getTimeSeriesSet().getOriginalLocations(readRegionConfigPeriod);
        if (locationsEquals(arrays, readRegionConfigLocations))
            return readRegionConfigLocations;
        Location[] locations = Location.clasz.newArrayFromMapped(arrays,
            ts -> ts.getHeader().getLocation());
        return LocationUtils.asList(locations);
    }

    /**
     * Compares by reference position by position, so the same locations in another order count as
     * unequal. Every header is cast to FewsTimeSeriesHeader.
     */
    public static boolean locationsEquals(final TimeSeriesArrays arrays, final Locations locations) {
        if (arrays.size() != locations.size()) return false;
        for (int i = 0, arraysSize = arrays.size(); i < arraysSize; i++)
            if (((FewsTimeSeriesHeader) arrays.get(i).getHeader()).getLocation()!=locations.get(i)) return false;
        return true;
    }


    /**
     * Builds the key that groups a header under one forecast: workflow, forecast time, task run,
     * current flag. Returns null for series that are neither simulated nor forecast, and for
     * headers whose run or workflow cannot be resolved.
     */
    public static QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> getForecastKey(
        FewsTimeSeriesHeader header, TimeSeriesViewMode viewMode, WorkflowDescriptors workflowDescriptors) {
        TimeSeriesType timeSeriesType = header.getTimeSeriesType();
        if (!timeSeriesType.isSimulatedOrForecast()) return null;
        // When viewing per task run, non-external series are keyed by the task run's time0 rather
        // than the header's forecast time, and the current flag is always false.
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN && !timeSeriesType.hasExternalForecastTime()) {
            TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
            if (taskRunDescriptor == TaskRunDescriptor.NONE) return null;

            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            if (workflowDescriptor == null) return null;
            return new QuadKey<>(workflowDescriptor, taskRunDescriptor.getTime0(), taskRunDescriptor, false);
        }
        // Long.MIN_VALUE marks a header without a forecast time, which cannot be keyed.
        long forecastTime = header.getForecastTime();
        if (forecastTime == Long.MIN_VALUE) return null;
        // External forecasts share WorkflowDescriptor.NONE and TaskRunDescriptor.NONE, so only
        // their forecast time tells them apart.
        if (timeSeriesType.hasExternalForecastTime()) {
            return new QuadKey<>(WorkflowDescriptor.NONE, forecastTime, TaskRunDescriptor.NONE, false);
        }
        assert timeSeriesType.isSimulated();
        // Here the series is simulated; its module run supplies both the task run and whether it
        // is the current run, ignoring local runs.
        ModuleRunDescriptor moduleRunDescriptor = header.getModuleRunDescriptor();
        if (moduleRunDescriptor == ModuleRunDescriptor.NONE) return null;

        TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();

        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        if (workflowDescriptor == null) return null;
        return new QuadKey<>(workflowDescriptor, forecastTime, taskRunDescriptor, moduleRunDescriptor.isCurrentIgnoreLocalRuns());
    }

    /**
     * Ordering for forecast keys, applied in this order. Workflows follow their position in the
     * given list. Then later forecast time comes first, then current runs, then identical task
     * runs are equal and a null task run sorts first. Then the later dispatch time comes first,
     * and finally the system activities are compared. Example: two keys of one workflow at 12:00
     * and 06:00 give -1 for the 12:00 key, so it is listed first.
     */
    private static int compareForecastKey(QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> k0, QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> k1,
                                          UniqueList<WorkflowDescriptor> workflowDescriptors) {
        WorkflowDescriptor workflowDescriptor0 = k0.getKey0();
        WorkflowDescriptor workflowDescriptor1 = k1.getKey0();
        // Different workflows never compare as equal. Each key's workflow must be in the list,
        // which getForecastKeys ensures.
        if (workflowDescriptor0 != workflowDescriptor1) {
            return workflowDescriptors.indexOf(workflowDescriptor0) < workflowDescriptors.indexOf(workflowDescriptor1) ? -1 : 1;
        }
        long forecastTime0 = k0.getKey1();
        long forecastTime1 = k1.getKey1();
        if (forecastTime0 != forecastTime1) return forecastTime0 > forecastTime1 ? -1 : 1;

        boolean current0 = k0.getKey3();
        boolean current1 = k1.getKey3();
        if (current0 != current1) return current0 ? -1 : 1;

        TaskRunDescriptor taskRunDescriptor0 = k0.getKey2();
        TaskRunDescriptor taskRunDescriptor1 = k1.getKey2();
        if (taskRunDescriptor0 == taskRunDescriptor1) return 0;
        if (taskRunDescriptor0 == null) return -1;
        if (taskRunDescriptor1 == null) return 1;

        long dispatchTime0 = taskRunDescriptor0.getDispatchTime();
        long dispatchTime1 = taskRunDescriptor1.getDispatchTime();
        if (dispatchTime0 != dispatchTime1) return dispatchTime0 > dispatchTime1 ? -1 : 1;

        return taskRunDescriptor0.getSystemActivityDescriptor().compareTo(taskRunDescriptor1.getSystemActivityDescriptor());
    }

    /**
     * Collects the distinct non-null forecast keys of the headers and returns them sorted by
     * compareForecastKey. The LinkedHashSet removes duplicate keys from headers of the same
     * forecast.
     */
    public static UniqueList<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> getForecastKeys(final FewsTimeSeriesHeaders headers, TimeSeriesViewMode timeSeriesViewMode, WorkflowDescriptors workflowDescriptors) {
        final Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> keys = new LinkedHashSet<>();
        // This list fixes the workflow order used by the sort: external forecasts first, then
        // workflows as their keys are met in header order.
        final UniqueList<WorkflowDescriptor> workflowDescriptorsForSorting = WorkflowDescriptor.clasz.newUniqueList();
        workflowDescriptorsForSorting.add(WorkflowDescriptor.NONE); // externalForecast is first item!!
        for (int i = 0, size = headers.size(); i < size; i++) {
            final FewsTimeSeriesHeader header = headers.get(i);
            QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> key = getForecastKey(header, timeSeriesViewMode, workflowDescriptors);
            if (key != null) {
                // Each key's workflow is put in the sorting list here, so compareForecastKey can
                // find its position.
                workflowDescriptorsForSorting.intern(key.getKey0());
                keys.add(key);
            }
        }
        @SuppressWarnings({"unchecked"})  QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>[] array = keys.toArray(new QuadKey[keys.size()]);
        Arrays.sort(array, new Comparator<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>>() {
            public int compare(QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> k0, QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> k1) {
                return compareForecastKey(k0, k1, workflowDescriptorsForSorting);
            }
        });
        // The numbering in getForecastLegend uses positions in this list, so legend numbers follow
        // this sorted order.
        return QuadKey.clasz.clasz().newUniqueList(array);
    }

    /**
     * Builds a one-line legend with each workflow's name, or the External label, followed by a
     * colon and then one entry per key. Example with numbering for sorted keys NONE@t1, A@t2,
     * A@t3: "External: [1] t1 TZ" + space + "A: [2] desc t2 TZ [3] t3 TZ". Returns null for an
     * empty list.
     */
    public static String getForecastLegend(UniqueList<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> forecastKeys, boolean numbered, String space, FewsEnvironment environment) {
        if (forecastKeys.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder(16);
        // DateFormat is not thread-safe, so off the event dispatch thread a duplicate is used
        // instead of the environment's shared instance.
        DateFormat format = ThreadUtils.isEventDispatchThread() ? environment.getDateFormat() : environment.getDateFormat().duplicate();
        WorkflowDescriptor workflowDescriptorPrevious = null;
        String descriptionPrevious = null;
        for (int i = 0, size = forecastKeys.size(); i < size; i++) {
            QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> key = forecastKeys.get(i);
            WorkflowDescriptor workflowDescriptor = key.getKey0();
            TaskRunDescriptor taskRunDescriptor = key.getKey2();
            // A workflow heading is written only when the workflow changes. Because keys are
            // sorted by workflow first, each heading appears once.
            if (workflowDescriptor != workflowDescriptorPrevious) {
                if (builder.length() > 0) {
                    builder.append(space);
                }
                if (workflowDescriptor == WorkflowDescriptor.NONE) {
                    builder.append(Messages.get("TimeSeriesDialog.External"));
                } else {
                    builder.append(workflowDescriptor.getName());
                }
                workflowDescriptorPrevious = workflowDescriptor;
                builder.append(':');
            }
            builder.append(' ');
            if (numbered) {
                builder.append('[');
                builder.append(i + 1);
                builder.append(']');
            }
            String description = taskRunDescriptor.getTaskDescriptor().getDescription();
            // The description is shown only when it differs from the last one printed, across
            // workflow boundaries too. It is cut to 50 characters plus "..." when longer.
            if (!TextUtils.equals(descriptionPrevious, description) && description != null && !description.isEmpty()) {
                descriptionPrevious = description;
                builder.append(' ');
                if (description.length() > 50) {
                    builder.append(description, 0, 50);
                    builder.append("...");
                } else {
                    builder.append(description);
                }
            }
            long forecastTime = key.getKey1();
            // The short time zone name is taken at the forecast time itself, so a daylight-saving
            // offset shows as it applied then.
            if (forecastTime != Long.MIN_VALUE) {
                builder.append(' ');
                builder.append(format.format(forecastTime));
                builder.append(' ');
                builder.append(TimeZoneUtils.getShortDisplayName(format.getTimeZone(), forecastTime));
            }
            Boolean current = key.getKey3();
            if (current) {
                builder.append(' ');
                builder.append(Messages.get("TimeSeriesDialog.Current"));
            }
            // Runs of a temporary system activity are marked as local, and what-if scenario runs
            // get the scenario's id and name.
            if (taskRunDescriptor.getSystemActivityDescriptor().isTemporary()) {
                builder.append(' ');
                builder.append(Messages.get("TimeSeriesDialog.Local"));
            }
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            if (!whatIfScenarioDescriptor.isNone()) {
                builder.append(' ');
                builder.append(environment.getIdNameDescription(
                    whatIfScenarioDescriptor.getUserDefinedId(),
                    whatIfScenarioDescriptor.getName(), null));
            }
        }

        return builder.toString();
    }
    

    /**
     * Keeps the header count and order of the source but gives hidden headers a copy with view
     * period NEVER instead of removing them. This way positions stay aligned with any arrays
     * indexed like the source. A header is hidden when it matches the invisible sets or its
     * forecast key is invisible.
     */
    public static FewsTimeSeriesHeaders removeReadPeriodInvisibleTimeSeries(
        FewsTimeSeriesHeaders srcHeaders, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleSeries,
        Set<OverrideEqualsWrapper<TimeSeriesSet>> statisticalInvisibleSeries, boolean forceAddAll,
        Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> invisibleForecastKeys,
        WorkflowDescriptors workflowDescriptors, TimeSeriesViewMode viewMode
    ) {
        // Returns the source instance itself. When statisticalInvisibleSeries is null,
        // isAllVisible is false and the loop always runs.
        if (isAllVisible(invisibleSeries, statisticalInvisibleSeries, invisibleForecastKeys)) return srcHeaders; // common case
        // Matching by base set is only used when every base set occurs once and forceAddAll is
        // off. Otherwise each header is matched by its set narrowed to location, member and module
        // instance.
        boolean useBaseSet = isEveryBaseSetUnique(srcHeaders) && !forceAddAll;
        FewsTimeSeriesHeader[] array = new FewsTimeSeriesHeader[srcHeaders.size()];
        for (int i = 0, size = array.length; i < size; i++) {
            FewsTimeSeriesHeader srcHeader = srcHeaders.get(i);
            boolean forecastInvisible = invisibleForecastKeys.contains(getForecastKey(srcHeader, viewMode, workflowDescriptors));
            FewsTimeSeriesHeader ts = isInvisible(invisibleSeries, statisticalInvisibleSeries, useBaseSet, srcHeader) || forecastInvisible ?
                                      srcHeader.createCopyNewViewPeriod(Period.NEVER) :
                                      srcHeader;
            array[i] = ts;
        }
        return new FewsTimeSeriesHeaders(array);
    }

    /**
     * True only when both invisible sets and the forecast keys are empty and the statistical set
     * is not null.
     */
    private static boolean isAllVisible(Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleSeries, Set<OverrideEqualsWrapper<TimeSeriesSet>> statisticalInvisibleSeries, final Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> invisibleForecastKeys) {
        if (!invisibleForecastKeys.isEmpty()) return false;
        if (!invisibleSeries.isEmpty()) return false;
        return statisticalInvisibleSeries != null && statisticalInvisibleSeries.isEmpty();
    }

    /**
     * A location selection filter always forces matching on the narrowed set. When a statistical
     * set is given, a header counts as invisible only if it matches invisibleSeries and that
     * statistical set is empty. Example: the header matches invisibleSeries but the statistical
     * set holds one entry, so the header stays visible.
     */
    private static boolean isInvisible(Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleSeries, Set<OverrideEqualsWrapper<TimeSeriesSet>> statisticalInvisibleSeries, boolean useBaseSet, FewsTimeSeriesHeader srcHeader) {
        boolean hasLocationSelection = !srcHeader.getTimeSeriesSet().getLocationSelectionFilter().isNone();
        useBaseSet = useBaseSet && !hasLocationSelection;
        if (statisticalInvisibleSeries == null) {
            return isInvisible(srcHeader, invisibleSeries, useBaseSet);
        } else {
            return isInvisible(srcHeader, invisibleSeries, useBaseSet) && statisticalInvisibleSeries.isEmpty();
        }
    }

    /**
     * Drops headers that match both invisibleSeries and statisticalInvisibleSeries; a header
     * matching only one set is kept. Both sets must be non-null. The result is a new headers
     * object unless a shortcut returns the input.
     */
    public static FewsTimeSeriesHeaders getVisibleTimeSeriesHeader(
        FewsTimeSeriesHeaders headers, Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleSeries,
        Set<OverrideEqualsWrapper<TimeSeriesSet>> statisticalInvisibleSeries) {

        if (invisibleSeries.isEmpty() && statisticalInvisibleSeries.isEmpty()) return headers;//common case

        if (headers.isEmpty()) return headers;

        final boolean baseSetUnique = isEveryBaseSetUnique(headers);
        FewsTimeSeriesHeader[] selectedHeaders = new FewsTimeSeriesHeader[headers.size()];
        int nrSelected = 0;
        for (int i = 0, size = selectedHeaders.length; i < size; i++) {
            FewsTimeSeriesHeader selectedHeader = headers.get(i);

            final boolean hasLocationSelection = !selectedHeader.getTimeSeriesSet().getLocationSelectionFilter().isNone();
            if (isInvisible(selectedHeader, invisibleSeries, baseSetUnique && !hasLocationSelection)
                && isInvisible(selectedHeader, statisticalInvisibleSeries, baseSetUnique && !hasLocationSelection)) continue;

            selectedHeaders[nrSelected++] = selectedHeader;

        }
        // The array was sized for all headers and is trimmed to the number kept.
        selectedHeaders = FewsTimeSeriesHeader.clasz.resizeArray(selectedHeaders, nrSelected);
        return new FewsTimeSeriesHeaders(selectedHeaders);
    }

    /**
     * Looks the header up either by its base set or by the set narrowed to its location, ensemble
     * member and module instance. The caller's set must hold wrappers built the same way for the
     * lookup to hit.
     */
    public static boolean isInvisible(final FewsTimeSeriesHeader header, final Set<OverrideEqualsWrapper<TimeSeriesSet>> timeSeriesToFilter, final boolean baseSetUnique) {
        if (baseSetUnique) {
            return (timeSeriesToFilter.contains(wrapTimeSeriesSet(header.getTimeSeriesSet().getBaseTimeSeriesSet())));
        }
        return (timeSeriesToFilter.contains(wrapTimeSeriesSet(createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header))));
    }


    /**
     * Like isInvisible, but the wrapper carries the statistic's label as description. This way
     * each statistic on one time series set can be hidden on its own.
     */
    private static boolean isInvisibleStatistics(final FewsStatisticHeader header, final Set<OverrideEqualsWrapper<TimeSeriesSet>> timeSeriesToFilter, final boolean baseSetUnique) {
        final String distinctDescription = getDistinctStatisticsLabel(header);
        if (baseSetUnique) {
            return (timeSeriesToFilter.contains(wrapTimeSeriesSetWithDescription(header.getTimeSeriesSet().getBaseTimeSeriesSet(), distinctDescription)));
        } else {
            return (timeSeriesToFilter.contains(wrapTimeSeriesSetWithDescription(createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header), distinctDescription)));
        }
    }

    /**
     * Returns the arrays to draw: statistics arrays are checked against
     * statisticalInvisibleSeries, and other arrays against invisibleSeries and the hidden forecast
     * keys. With statisticsOnly every non-statistics array is dropped. forceAddAll turns off
     * matching by base set.
     */
    public static TimeSeriesArrays getVisibleTimeSeries(
        TimeSeriesArrays data,
        Set<OverrideEqualsWrapper<TimeSeriesSet>> invisibleSeries,
        Set<OverrideEqualsWrapper<TimeSeriesSet>> statisticalInvisibleSeries, boolean statisticsOnly, boolean forceAddAll, final Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> invisibleForecastKeys, WorkflowDescriptors workflowDescriptors, TimeSeriesViewMode viewMode) {
        if (!statisticsOnly && invisibleSeries.isEmpty() && statisticalInvisibleSeries.isEmpty() && invisibleForecastKeys.isEmpty())
            return data;//common case

        if (data.isEmpty()) return data;

        final boolean baseSetUnique = !forceAddAll && isEveryBaseSetUnique(FewsTimeSeriesHeaders.getHeaders(data));
        TimeSeriesArrays visible = new TimeSeriesArrays(FewsTimeSeriesHeader.class, data.size());
        for (int i = 0, size = data.size(); i < size; i++) {
            TimeSeriesArray array = data.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
            final boolean isStatisticsTimeSeries = header instanceof FewsStatisticHeader;
            // Statistics arrays pass this gate unconditionally and skip the forecast-key check.
            // Other arrays pass only when statisticsOnly is off and their forecast is not hidden.
            if ((isStatisticsTimeSeries || !statisticsOnly) && (isStatisticsTimeSeries || !isHiddenForecast(invisibleForecastKeys, workflowDescriptors, viewMode, header))) {
                final boolean hasLocationSelection = !header.getTimeSeriesSet().getLocationSelectionFilter().isNone();
                // Each kind is checked only against its own invisible set, with base-set matching
                // off for sets that have a location selection filter.
                if ((!isStatisticsTimeSeries || !isInvisibleStatistics((FewsStatisticHeader) header, statisticalInvisibleSeries, baseSetUnique && !hasLocationSelection)) && (isStatisticsTimeSeries || !isInvisible(header, invisibleSeries, baseSetUnique && !hasLocationSelection))) {
                    visible.add(array);
                }
            }
        }
        return visible;
    }

    /**
     * Series that are not simulated or forecast never have a forecast key, so they are never
     * hidden here.
     */
    private static boolean isHiddenForecast(final Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> invisibleForecastKeys, final WorkflowDescriptors workflowDescriptors, final TimeSeriesViewMode viewMode, final FewsTimeSeriesHeader header) {
        if (!header.getTimeSeriesType().isSimulatedOrForecast()) return false;
        return invisibleForecastKeys.contains(getForecastKey(header, viewMode, workflowDescriptors));
    }

    /**
     * Statistics and other headers are tracked in separate sets, so a statistic on the same base
     * set as a plain series is not a duplicate. A repeated base set makes the result false only
     * when its ensemble selection is NONE or ONLY_MAIN. Example: two headers of one base set at
     * different locations with selection NONE give false.
     */
    public static boolean isEveryBaseSetUnique(final FewsTimeSeriesHeaders headers) {
        final Set<OverrideEqualsWrapper<TimeSeriesSet>> otherForecasts = new HashSet<>(headers.size());
        final Set<OverrideEqualsWrapper<TimeSeriesSet>> statistics = new HashSet<>(headers.size());
        for (int i = 0, size = headers.size(); i < size; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            final boolean isStatistics = header instanceof FewsStatisticHeader;
            OverrideEqualsWrapper<TimeSeriesSet> timeSeriesSet = wrapTimeSeriesSet(header.getTimeSeriesSet().getBaseTimeSeriesSet());
            if (isStatistics ? !statistics.add(timeSeriesSet) : !otherForecasts.add(timeSeriesSet)) {
                final EnsembleSelection ensembleSelection = header.getTimeSeriesSet().getBaseTimeSeriesSet().getEnsembleSelection();
                if (ensembleSelection.fastEquals(EnsembleSelection.NONE) || ensembleSelection.fastEquals(EnsembleSelection.ONLY_MAIN))
                    return false;
            }
        }
        return true;
    }

    /**
     * Returns true at once when initialization is already done. Otherwise it shows a modal,
     * indeterminate, cancelable progress dialog while a background thread waits and then closes
     * it. The result is false when the user cancelled.
     */
    public static boolean waitForInitializationWithProgressBar(final FewsEnvironment environment, Component parentComponent, boolean waitForSystemActivity, boolean waitForSynch) {
        if (isInitializationFinished(environment, waitForSystemActivity, waitForSynch)) return true;//common case
        final ProgressMonitorPlus progress = new ProgressMonitorPlus(parentComponent, "Initialization");
        progress.setModal(true);
        progress.setBlock(true);
        progress.setIndeterminate(true);
        progress.setOkButtonVisible(false);
        progress.setCancelable(true);
        progress.setFocusable(false);
        // The waiting thread is started before show so it can close the dialog. After show returns
        // the thread is stopped, which ends its polling if the user cancelled first.
        ExtendedThread thread = ThreadUtils.newThread(
            () -> waitForInitializationRunnable(environment, progress, waitForSystemActivity, waitForSynch),
            "_waitForInitialization");
        thread.start();
        progress.show();
        ThreadUtils.stop(thread);
        return !progress.isCanceled();
    }

    /**
     * Always requires the initial run refresh. Synchronization and a session are required only
     * when asked for.
     */
    private static boolean isInitializationFinished(final FewsEnvironment environment, final boolean waitForSystemActivity, final boolean waitForSynch) {
        if (!environment.getDataStore().getRuns().isInitialRefreshFinished()) return false;
        if (waitForSynch && !environment.isInitialSynchCompleted()) return false;
        if (waitForSystemActivity && environment.getSession() == SystemActivityDescriptor.NONE) return false;
        return true;
    }

    /**
     * Waits for each phase in the same order as isInitializationFinished checks them, updating the
     * dialog note. It polls every 100 ms for synchronization and session, then closes the dialog.
     */
    private static void waitForInitializationRunnable(final FewsEnvironment environment, final ProgressMonitorPlus progress, final boolean waitForSystemActivity, final boolean waitForSynch) {
        progress.setNote("Update indices");
        environment.getDataStore().getRuns().waitForInitialRefresh();
        if (waitForSynch) {
            progress.setNote("Initial synchronization");
            while (!environment.isInitialSynchCompleted()) ThreadUtils.sleep(100);
        }
        if (waitForSystemActivity) {
            progress.setNote("Create session");
            while (environment.getSession() == SystemActivityDescriptor.NONE) ThreadUtils.sleep(100);
        }
        progress.close();
    }

    /**
     * Looks up the default module config file by name and parses it with the navigator parser for
     * configuration objects. It returns the plain time series sets of the parsed navigator sets in
     * parser order.
     */
    public static TimeSeriesSets getTimeSeriesSetsFromModuleConfigFile(String moduleConfigFileName, Class moduleAdapterClass, DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws Exception {
        ConfigFile configFile = dataStore.getConfig().getModuleConfigFiles().getDefaults().get(moduleConfigFileName);
        TimeSeriesSetsConfigFileParser parser = new TimeSeriesSetsConfigFileParser(moduleAdapterClass, NavigatorObjectType.CONFIGURATION, taskRunDescriptor);
        parser.parse(configFile);
        ArrayList<NavigatorTimeSeriesSet> timeSeriesSetList = parser.getTimeSeriesSets();
        List<TimeSeriesSet> optionsList = new ArrayList<>();
        for (int i = 0, size = timeSeriesSetList.size(); i < size; i++)
            optionsList.add(timeSeriesSetList.get(i).getTimeSeriesSet());
        return new TimeSeriesSets(optionsList);
    }

    /**
     * Builds the time series sets for the given locations, parameters and qualifiers. Infos are
     * grouped by base set and ensemble member, each group's location indices are split into
     * read-only and writable, and one set per non-empty part is created. Sets added by the filters
     * come after them. Empty locations or parameters, or no matching info, give
     * TimeSeriesSets.NONE.
     */
    public static TimeSeriesSets getTimeSeriesSets(TimeSeriesInfos infos, Filters filters, RegionFilters regionFilters,
                                                   RegionLocations regionLocations, Locations locations,
                                                   Parameters parameters, Qualifiers qualifiers, boolean orderTimeSeriesSetAlphabetically,
                                                   TimeSeriesValueType... timeSeriesValueTypesToInclude) {
        if (locations.isEmpty()) return TimeSeriesSets.NONE;
        if (parameters.isEmpty()) return TimeSeriesSets.NONE;

        Qualifiers[] grouped = QualifierUtils.getGroupedQualifiers(qualifiers);

        // One bit per region filter, indexed by filter index: the include set marks the filters
        // passed in, the edit set those the user may edit.
        final long[] includeFilters = BinaryUtils.createBitSet(regionFilters.size(), null);
        filters.addTo(includeFilters);
        final long[] editFilters = getEditPermissionsBitSet(filters, regionFilters);

        infos = infos.getSubSet(locations, parameters, qualifiers);

        // LinkedHashMap keeps the infos' order, which is the output order when alphabetical
        // sorting is off. Each value holds read indices, write indices, the first including filter
        // and a qualifier set index.
        final Map<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> readLocations = new LinkedHashMap<>();
        for (int i = 0, timeSeriesInfosSize = infos.size(); i < timeSeriesInfosSize; i++) {
            TimeSeriesInfo info = infos.get(i);
            collectReadAndWriteLocationsPerTimeSeriesSet(info, grouped, filters, includeFilters, editFilters, timeSeriesValueTypesToInclude, readLocations);
        }
        if (readLocations.isEmpty()) return TimeSeriesSets.NONE;

        Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>>[] entries = readLocations.entrySet().toArray((Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>>[]) new Map.Entry[readLocations.size()]);
        if (orderTimeSeriesSetAlphabetically) {
            Arrays.sort(entries, FewsUtils::filterComparator);
        }

        ArrayList<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
        Map<Locations, Locations> descriptorsMap = new HashMap<>();
        for (Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> entry : entries) {
            QuadKey<IntSet, IntSet, Filter, Integer> key = entry.getValue();
            final TimeSeriesSet.AnyLocation base = entry.getKey().getObject0();
            final EnsembleMember member = entry.getKey().getObject1();
            final IntSet readLocationIndex = key.getKey0();
            final IntSet writeLocationIndex = key.getKey1();
            // Removing write indices from read indices keeps a location from being both read-only
            // and writable for the same key; the writable set wins.
            readLocationIndex.removeAll(writeLocationIndex);

            // A base without a defined period keeps its own ensemble selection for non-main
            // members. Otherwise the selection comes from the member alone.
            final EnsembleSelection ensembleSelection = !base.isPeriodDefined() && member != EnsembleMember.MAIN ? base.getEnsembleSelection() : member.toSelection();
            if (!readLocationIndex.isEmpty()) {
                // Location lists go through toList, so equal lists built for different sets become
                // one shared instance.
                TimeSeriesSet readTimeSeriesSet = base
                    .toTimeSeriesSet(toList(descriptorsMap, readLocationIndex, regionLocations, orderTimeSeriesSetAlphabetically))
                    .createForEnsembleSelection(ensembleSelection)
                    .toReadOnly();
                timeSeriesSets.add(readTimeSeriesSet);
            }
            if (!writeLocationIndex.isEmpty()) {
                TimeSeriesSet timeSeriesSet = base
                    .toTimeSeriesSet(toList(descriptorsMap, writeLocationIndex, regionLocations, orderTimeSeriesSetAlphabetically))
                    .createForEnsembleSelection(ensembleSelection)
                    .toWritable();
                timeSeriesSets.add(timeSeriesSet);
            }
        }
        setSelectedLocationsInAdditionalSets(filters, locations, timeSeriesSets);
        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * Each filter with additional time series sets adds copies of those sets, limited to the
     * selected locations that the filter contains at any time. Filters sharing none of the
     * selected locations add nothing.
     */
    private static void setSelectedLocationsInAdditionalSets(Filters filters, Locations selectedLocations, ArrayList<TimeSeriesSet> timeSeriesSets) {
        for (int i = 0, size = filters.size(); i < size; i++) {
            final Filter filter = filters.get(i);
            final TimeSeriesSets additionalTimeSeriesSets = filter.getAdditionalTimeSeriesSets();
            if (additionalTimeSeriesSets == null || additionalTimeSeriesSets.isEmpty()) continue;
            final Locations filteredSelectedLocations = selectedLocations.retainAll(filter.getOriginalLocations(Period.ANY_TIME));
            // The empty intersection is detected by identity with Location.NONE.
            if (filteredSelectedLocations == Location.NONE) continue;
            for (int j = 0, timeSeriesSetsSize = additionalTimeSeriesSets.size(); j < timeSeriesSetsSize; j++) {
                timeSeriesSets.add(
                    additionalTimeSeriesSets.get(j)
                        .toBuilder()
                        .setSelectedLocations(filteredSelectedLocations)
                        .build());
            }
        }

    }


    /**
     * Alphabetical ordering of the grouped entries: by filter identity, then qualifier set index,
     * then base set index, then ensemble member.
     */
    private static int filterComparator(Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> e0, Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> e1) {
        Filter filter0 = e0.getValue().getKey2();
        Filter filter1 = e1.getValue().getKey2();
        int filterCompare = Integer.compare(filter0.getIdentity(), filter1.getIdentity());
        if (filterCompare != 0) return filterCompare;

        int qualifierSetCompare = Integer.compare(e0.getValue().getKey3(), e1.getValue().getKey3());
        if (qualifierSetCompare != 0) return qualifierSetCompare;

        Box<TimeSeriesSet.AnyLocation, EnsembleMember> box0 = e0.getKey();
        Box<TimeSeriesSet.AnyLocation, EnsembleMember> box1 = e1.getKey();
        int baseCompare = Integer.compare(box0.getObject0().getIndex(), box1.getObject0().getIndex());
        if (baseCompare != 0) return baseCompare;

        EnsembleMember member0 = box0.getObject1();
        EnsembleMember member1 = box1.getObject1();
        int memberCompare = member0.compareTo(member1);
        if (memberCompare != 0) return memberCompare;
        return Integer.compare(System.identityHashCode(e0), System.identityHashCode(e1)); //should never happen
    }

    /**
     * Sets the bit of every given filter whose edit permission the current user holds. Filters of
     * the region that are not in the list stay unset.
     */
    private static long[] getEditPermissionsBitSet(Filters filters, RegionFilters regionFilters) {
        long[] editFilters = BinaryUtils.createBitSet(regionFilters.size(), null);
        for (int i = 0, size = filters.size(); i < size; i++) {
            Filter filter = filters.get(i);
            if (Permissions.getInstance().hasPermission(filter.getEditPermission()))
                BinaryUtils.setBit(editFilters, filter.getIndex());
        }
        return editFilters;
    }

    /**
     * Returns the distinct module instances of the activities, leaving out NONE, in HashSet order
     * rather than activity order. Null input gives null.
     */
    public static ModuleInstanceDescriptor[] getModuleInstanceDescriptors(WorkflowPluginActivity[] workflowPluginActivities) {
        if (workflowPluginActivities == null) return null;
        HashSet<ModuleInstanceDescriptor> hashSet = new HashSet<>();
        for (WorkflowPluginActivity a : workflowPluginActivities) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = a.getModuleInstanceDescriptor();
            if (moduleInstanceDescriptor != ModuleInstanceDescriptor.NONE) hashSet.add(moduleInstanceDescriptor);
        }
        return hashSet.toArray(new ModuleInstanceDescriptor[hashSet.size()]);
    }

    /**
     * Collects the leaf index of each activity, leaving out -1. Null input gives null rather than
     * an empty set.
     */
    public static IntSet getWorkflowModuleInstanceIndicesIncludedInRun(WorkflowPluginActivity[] workflowPluginActivities) {
        if (workflowPluginActivities == null) return null;
        IntSet indices = new IntSet(workflowPluginActivities.length);
        for (WorkflowPluginActivity a : workflowPluginActivities) {
            int leafIndex = a.getLeafIndex();
            if (leafIndex != -1) indices.add(leafIndex);
        }
        return indices;
    }

    /**
     * Adds one info's location index to the read or write set of its base set and ensemble member,
     * creating the entry on first use. Infos are skipped when their value type is not listed,
     * their qualifier set does not match, or none of their filters is included.
     */
    private static void collectReadAndWriteLocationsPerTimeSeriesSet(
        TimeSeriesInfo info, Qualifiers[] qualifiers, Filters filters, long[] includeFilters, long[] editFilters,
        TimeSeriesValueType[] timeSeriesValueTypesToInclude,
        Map<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> readLocations) {

        TimeSeriesSet.AnyLocation timeSeriesSet = info.getTimeSeriesSet();

        // An empty type list means all value types; otherwise membership is by reference.
        if (timeSeriesValueTypesToInclude.length > 0 && !ObjectArrayUtils.containsReference(timeSeriesValueTypesToInclude, timeSeriesSet.getValueType()))
            return;

        if (!QualifierUtils.includes(timeSeriesSet.getQualifierSet(), qualifiers))
            return;

        TimeSeriesSet.AnyLocation base = info.getTimeSeriesSet();
        FilterModuleInstanceSetResult moduleInstanceSetResult = info.getFilterModuleInstanceSetResult();
        // With a module instance, the base becomes a set narrowed to that module instance, so runs
        // of different module instances form separate entries.
        if (!moduleInstanceSetResult.getModuleInstanceDescriptor().isNone())
            base = base.toTimeSeriesSet(info.getOriginalLocation()).createForModuleInstance(moduleInstanceSetResult.getModuleInstanceDescriptor()).forAnyLocation();
        boolean writable = false;
        Filter filter = null;
        // The first included filter is kept for sorting. The location is writable when any
        // included filter is editable by the user and either the base set is writable or that
        // filter is editable.
        for (int i = 0, nFilters = timeSeriesSet.getFilterCount(); i < nFilters; i++) {
            Filter seriesFilter = timeSeriesSet.getFilter(i);
            if (BinaryUtils.isBitSet(includeFilters, seriesFilter.getIndex())) {
                if (filter == null) filter = seriesFilter;
                if ((base.isWritable() || seriesFilter.isEditable()) && BinaryUtils.isBitSet(editFilters, seriesFilter.getIndex()))
                    writable = true;
            }
        }
        if (filter == null) return;
        QuadKey<IntSet, IntSet, Filter, Integer> locations = readLocations.get(new Box<>(base, info.getEnsembleMember()));
        if (locations == null) {
            // The qualifier set index is the base's position among the filters' sets. When the
            // base is not there, its qualifier set's own index is used.
            int qualifierSetIndex = filters.indexOfTimeSeriesSet(base);
            if (qualifierSetIndex == -1) qualifierSetIndex = base.getQualifierSet().getIndex();
            locations = new QuadKey<>(new IntSet(), new IntSet(), filter, qualifierSetIndex);
            readLocations.put(new Box<>(base, info.getEnsembleMember()), locations);
        }
        IntSet set = writable ? locations.getKey1() : locations.getKey0();
        set.add(info.getOriginalLocation().getIndex());
    }

    /**
     * Turns region location indices into a location list, sorted when asked. An equal list already
     * in descriptorsMap is returned instead, so equal lists share one instance. Empty indices give
     * Location.NONE.
     */
    private static Locations toList(Map<Locations, Locations> descriptorsMap, IntSet indices,
                                    RegionLocations regionLocations, boolean alphabeticalSort) {
        if (indices.isEmpty()) return Location.NONE;
        int[] locationIndices = indices.toArray();
        Location[] locations = new Location[locationIndices.length];
        for (int i = 0; i < locations.length; i++)
            locations[i] = regionLocations.get(locationIndices[i]);
        if (alphabeticalSort) Arrays.sort(locations);
        Locations locationList = LocationUtils.asList(locations);
        Locations prev = descriptorsMap.putIfAbsent(locationList, locationList);
        if (prev != null) return prev;
        return locationList;
    }

    /**
     * Takes the region id from the explorer config when there is one. Otherwise it uses the
     * instance name in upper case up to its first underscore, or "none" without a name. Example:
     * "rivers_test" becomes "RIVERS_TEST", then "RIVERS". A name starting with "_" does not match
     * and is returned whole.
     */
    public static String getRegionId(ConfigFile explorerConfig) {
        String regionId = null;
        if (explorerConfig != null) {
            regionId = DataStoreCastorUtils.getRegionIdFromExplorerConfig(explorerConfig);
            if (regionId != null) return regionId;
        }
        String name = FewsInstance.getName();
        if (name == null) return "none";
        name = name.toUpperCase();
        Pattern pattern = Pattern.compile("([^_]+)_.*");
        Matcher matcher = pattern.matcher(name);
        if (!matcher.matches()) return name;
        else return matcher.replaceAll("$1");
    }

    /**
     * Lets the user pick one export-state module instance of the workflow. It then logs the
     * warm-state chain info of that instance's current main run and its archive state times,
     * newest first. Any exception is logged rather than thrown.
     */
    public static void logVisibleStates(final DataStore dataStore, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor, final ActiveModuleRuns activeModuleRuns, long time, long eatThreashold, final Component parentComponent) {
        try {
            ModuleInstanceDescriptor[] exportStateModuleInstances = dataStore.getConfig().getModuleConfigQuickScanner().getExportStateModuleInstanceDescriptors(new SegmentWorkflow(workflowDescriptor, ModuleInstanceDescriptor.NONE, Properties.NONE), regionConfig);
            if (exportStateModuleInstances.length == 0) {
                JOptionPane.showMessageDialog(parentComponent, "No export state activities is selected workflow");
                return;
            }
            Arrays.sort(exportStateModuleInstances, Comparator.comparing(ModuleInstanceDescriptor::getName));
            ModuleInstanceDescriptor exportStateModuleInstance;
            // Fewer than five choices are offered as buttons, more as a drop-down list. Closing
            // either dialog leaves the choice null and ends the method.
            if (exportStateModuleInstances.length < 5) {
                int index = JOptionPane.showOptionDialog(parentComponent, null, "Select export state module instance", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, exportStateModuleInstances, null);
                exportStateModuleInstance = index == -1 ? null : exportStateModuleInstances[index];
            } else {
                exportStateModuleInstance = (ModuleInstanceDescriptor) JOptionPane.showInputDialog(parentComponent, null, "Select export state module instance", JOptionPane.PLAIN_MESSAGE, null, exportStateModuleInstances, null);
            }
            if (exportStateModuleInstance == null) return;
            ModuleRunDescriptor moduleRunDescriptor = activeModuleRuns.get(exportStateModuleInstance, Ensemble.ONLY_MAIN);
            long[] times = getSortedArchiveStateTimes(dataStore, exportStateModuleInstance);
            // It stops only when there is neither a current run nor an archive state. Either one
            // alone is still logged.
            if (moduleRunDescriptor == ModuleRunDescriptor.NONE && times.length == 0) {
                log.info("No current run for " + exportStateModuleInstance);
                return;
            }
            if (!moduleRunDescriptor.isNone())
                log.info(moduleRunDescriptor.getChain().getInfoText(dataStore.getRuns().getWarmStates(), exportStateModuleInstance, EnsembleMember.MAIN, time, eatThreashold));
            log.info("Imported from archive state times %s", TextUtils.join(Clasz.dates.newArrayFromMapped(LongArrayUtils.box(times), time1 -> new Date(time1)), ','));
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Sorts ascending and then reverses for newest first. Example: [3, 1, 2] becomes [1, 2, 3] and
     * then [3, 2, 1].
     */
    private static long[] getSortedArchiveStateTimes(DataStore dataStore, ModuleInstanceDescriptor exportStateModuleInstance) {
        TimeSet archiveStateTimes = new TimeSet();
        dataStore.getRuns().getWarmStates().findArchiveStateTimes(exportStateModuleInstance, archiveStateTimes);
        long[] times = archiveStateTimes.toArray();
        Arrays.sort(times);
        LongArrayUtils.reverse(times);
        return times;
    }

    /**
     * Returns the default display config files whose schema name equals the given one, in config
     * order. A file whose schema name cannot be read is skipped instead of failing the whole call.
     */
    public static ConfigFile[] getDisplayConfigFiles(Config config, final String schemaName) {
        if (config == null) throw new IllegalArgumentException("config == null");
        if (schemaName == null) throw new IllegalArgumentException("schemaName == null");
        ArrayBuilder<ConfigFile> builder = ConfigFile.clasz.newArrayBuilder();
        ConfigFileSelection displayConfigFiles = config.getDisplayConfigFiles().getDefaults();
        for (int i = 0, size = displayConfigFiles.size(); i < size; i++) {
            ConfigFile configFile = displayConfigFiles.get(i);
            try {
                if (!TextUtils.equals(schemaName, configFile.getSchemaName())) continue;
            } catch (Exception ignore) {
                continue;
            }
            builder.add(configFile);
        }
        return builder.build();
    }

    /**
     * Searches every scadaDisplay config file in order and returns the first inline panel whose id
     * matches. Choice items that refer to a panel by id are not compared. Throws IOException when
     * no such file exists or no panel matches.
     */
    public static ScadaConfig getScadaConfig(Config config, String scadaPanelId) throws Exception {
        ConfigFile[] scadaDisplayConfigFiles = getDisplayConfigFiles(config, "scadaDisplay.xsd");
        if (scadaDisplayConfigFiles.length < 1)
            throw new IOException("scadaPanelId " + scadaPanelId + " cannot be used since there is no scadaDisplay.xml available in DisplayConfigFiles");
        for (ConfigFile scadaDisplayConfigFile : scadaDisplayConfigFiles) {
            ScadaDisplayComplexType scadaDisplayConfig = (ScadaDisplayComplexType) scadaDisplayConfigFile.unmarshal(ScadaDisplayComplexType.class);
            for (ScadaDisplayComplexTypeChoice scadaDisplayComplexTypeChoice : scadaDisplayConfig.getScadaDisplayComplexTypeChoice()) {
                if (scadaDisplayComplexTypeChoice.getScadaDisplayComplexTypeChoiceItem().getScadaPanelId() == null) {
                    ScadaPanelComplexType scadaPanel = scadaDisplayComplexTypeChoice.getScadaDisplayComplexTypeChoiceItem().getScadaPanel();
                    if (scadaPanelId.equals(scadaPanel.getId())) return new ScadaConfig(scadaDisplayConfig, scadaPanel);
                }
            }
        }
        throw new IOException("scadaPanelId " + scadaPanelId + " is not configured in any ScadaDisplay config file !");
    }

    /**
     * Pairs the whole display config with the panel chosen from it, so callers have both the
     * display-wide settings and the panel.
     */
    public static class ScadaConfig {
        private final ScadaDisplayComplexType display;
        private final ScadaPanelComplexType panel;

        ScadaConfig(ScadaDisplayComplexType scadaPanel, ScadaPanelComplexType selectedScadaPanel) {
            display = scadaPanel;
            panel = selectedScadaPanel;
        }

        public ScadaDisplayComplexType getDisplayConfig() {
            return display;
        }

        public ScadaPanelComplexType getPanelConfig() {
            return panel;
        }
    }

    /**
     * Matches any file name ending in clientConfig.xml, ignoring case, such as
     * "myClientConfig.XML". Only the first file listed is checked for the schema, and listing
     * order is not defined.
     */
    public static File getClientConfigFile(File regionDir) {
        File[] files = regionDir.listFiles(candidate -> TextUtils.endsWithIgnoreCase(candidate.getName(), "clientConfig.xml"));
        if (files == null) return null; // in case of I/O error
        if (files.length == 0) return null; // abort when no client config
        if (!isClientConfigFile(files[0])) return null;
        return files[0];
    }

    public static boolean isClientConfigFile(File clientConfig) {
        try {
            // Reads the whole file as text. Any read or parse error counts as not a client config.
            return "clientConfig.xsd".equals(XmlUtils.getSchemaName(FileUtils.readText(clientConfig)));
        } catch (Exception ignore) {
            return false;
        }
    }

    /**
     * Forcibly ends the process given by the oldPID system property, written as two numbers joined
     * by '_' that are both passed to the process lookup. Nothing happens without the property or
     * when no such process is found. Outside release mode it also skips the case where that handle
     * is this process.
     */
    public static void killOldFewsInstance() {
        String oldPID = System.getProperty("oldPID");
        if (oldPID == null) return;
        ProcessHandle oldProcess = SystemUtils.getProcessHandle(Long.parseLong(Objects.requireNonNull(TextUtils.leftFrom(oldPID, '_'))), Long.parseLong(Objects.requireNonNull(TextUtils.rightFrom(oldPID, '_'))));
        if (oldProcess == null) return;
        if (!SystemUtils.isReleaseMode(FewsUtils.class) && SystemUtils.getCurrentProcessHandle().pid() == oldProcess.pid()) return;
        ElapsedTime eet = ElapsedTime.start();
        oldProcess.destroyForcibly();
        log.debug("Killed old instance / old splash in %s", eet);

    }

    /**
     * Builds one info line with version, config revision, JRE, OS, user, maximum heap, database
     * and region. Heap is shown in decimal megabytes, for example 2147483648 bytes as "2147m". The
     * config revision is left out when there is no data store or no active revision.
     */
    public static String getInfo(ExtendedDataSource mainDataSource, DataStore dataStore, String regionId) {
        String dbInfo = getDatabase(mainDataSource);
        String configRevision = dataStore == null || dataStore.getConfig().getActiveRevisionId() == null ? ""
            : ", config revision:" + dataStore.getConfig().getActiveRevisionId();
        return BaseBuildUtils.getVersionInfo() + configRevision
            + ", jre: " + SystemUtils.JAVA_VERSION
            + ", os:" + SystemUtils.OS_NAME
            + ", user:" + SystemUtils.getUserDisplayName()
            + ", mx: " + MemoryManager.HEAP_SIZE / 1000000 + "m"
            + ", db: " + dbInfo
            + ", region: " + regionId;
    }

    /**
     * An empty string without a data source. Otherwise it gives the type for embedded databases,
     * the remote type plus the local database type when a separate local source exists, and the
     * type with product version otherwise.
     */
    private static String getDatabase(ExtendedDataSource dataSource) {
        if (dataSource == null) return "";
        if (dataSource.isEmbedded())
            return dataSource.getDatabaseType().toString();
        if (dataSource.getLocal() != dataSource)
            return String.format("%s, ldb:%s", getVjdbcDecoratedDatabaseType(dataSource), dataSource.getLocal().getDatabaseType());
        return String.format("%s %s", getVjdbcDecoratedDatabaseType(dataSource), dataSource.getDatabaseProductVersion());
    }

    /**
     * Non-vjdbc sources give their plain type. A vjdbc source gives "vjdbc" until one native
     * connection has been made, and the proxied type with " (proxy)" after that.
     */
    public static String getVjdbcDecoratedDatabaseType(ExtendedDataSource dataSource) {
        if (!(dataSource instanceof VjdbcExtendedDataSource)) return dataSource.getDatabaseType().toString();
        if (!dataSource.isOneNativeConnectionSuccessfullyCreated())
            return "vjdbc";
        return String.format("%s (proxy)", dataSource.getDatabaseType());
    }


    /**
     * Resolves the region.home property and writes the resolved path back into it, then creates
     * the directory when missing. Example on Windows: "\regions\a" becomes
     * LOCALAPPDATA/fews/regions\a. A path starting with two backslashes is a network path and is
     * left alone.
     */
    public static File validateRegionDir() throws Exception {
        String path = SystemUtils.getRequiredSystemProperty("region.home");
        if (SystemUtils.IS_MS_WINDOWS && path.startsWith("\\") && !path.startsWith("\\\\")) {
            path = new File(SystemUtils.getRequiredEnv("LOCALAPPDATA"), "fews/" + path.substring(1)).getPath();
        }
        // Variables are replaced only after the Windows prefix is handled, so a %NAME% in the rest
        // of the path is resolved too.
        path = replaceVariables(path);
        File dir = new File(path).getAbsoluteFile();
        try {
            // The canonical path resolves links and ".." parts. When it cannot be computed, the
            // absolute path is used instead.
            dir = dir.getCanonicalFile();
        } catch (IOException ignored) {
            // keep the absolute path
        }
        // The property is updated before the existence check, so later readers see the resolved
        // path even if creating the directory fails.
        System.setProperty("region.home", dir.getPath());
        if (dir.exists()) return dir;

        try {
            Files.createDirectories(dir.toPath());
            return dir;
        } catch (IOException e) {
            throw new Exception("Can not create region dir " + dir);
        }
    }

    /**
     * Replaces "$USER_HOME$" with the user.home property and every %NAME% tag with that
     * environment variable. Example: "%APPDATA%/fews" takes APPDATA's value. A missing variable
     * raises a ParseException, which is turned into a config error naming the path.
     */
    private static String replaceVariables(String path) throws Exception {
        path = TextUtils.replaceAll(path, "$USER_HOME$", System.getProperty("user.home"));
        Translator translator = (name) -> {
            String value = SystemUtils.getenv(name);
            if (value == null) throw new ParseException("Can not find environment variable " + name, 0);
            return value;
        };
        try {
            return TextUtils.replaceTags(path, '%', '%', translator);
        } catch (ParseException e) {
            throw nl.ixvodex.util.ConfigFile.NONE.error("Can not parse %s %s", path, ExceptionUtils.getMessage(e));
        }
    }

    /**
     * The wrapper uses timeSeriesEquals and the parameter hash, so two sets with the same series
     * are treated as one in hash sets.
     */
    public static OverrideEqualsWrapper<TimeSeriesSet> wrapTimeSeriesSet(final TimeSeriesSet original){
        return new OverrideEqualsWrapper(original, timeSeriesEqualsPredicate, timeSeriesHashCodeFunction);
    }
    public static OverrideEqualsWrapper<TimeSeriesSet> wrapTimeSeriesSetWithDescription(final TimeSeriesSet original, String description){
        // A null description keeps the set as is. Otherwise a copy with that description is
        // wrapped, so the label takes part in equality.
        final TimeSeriesSet target = description == null? original: original.toBuilder().setDescription(description).build();
        return new OverrideEqualsWrapper(target, timeSeriesEqualsWithDescriptionPredicate, timeSeriesHashCodeFunction);
    }

    /**
     * Narrows the set to the header's location, then to its module instance unless that is NONE.
     * The header's ensemble member is added only when the original set selects members.
     */
    public static TimeSeriesSet createUniqueTimeSeriesSetForHeader(final TimeSeriesSet originalTimeSeriesSet, final FewsTimeSeriesHeader header) {
        final Location location = header.getLocation();
        final ModuleInstanceDescriptor moduleInstanceDescriptor = header.getModuleInstanceDescriptor();
        TimeSeriesSet target = originalTimeSeriesSet.createForLocation(location);
        // the ensemble member only becomes part of the set when the original set selects members
        if (!originalTimeSeriesSet.getEnsembleSelection().hasMemberSelection()) {
            if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) return target;
            return target.createForModuleInstance(moduleInstanceDescriptor);
        }
        final EnsembleMember ensembleMember = header.getEnsembleMember();
        target = target.createForEnsembleSelection(EnsembleSelection.createFor(ensembleMember.getEnsembleId(), ensembleMember.getId()));
        if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) return target;
        return target.createForModuleInstance(moduleInstanceDescriptor);
    }

    /**
     * Returns the span from the earliest start to the latest end over non-empty arrays whose set
     * is read as a complete forecast; gaps between arrays are included. Example: arrays over [1,
     * 5] and [3, 9] give [1, 9]. Without such arrays it returns Period.NEVER.
     */
    public static Period getReadCompleteForecastPeriod(TimeSeriesArrays data) {
        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;
        for (int i = 0, size = data.size(); i < size; i++) {
            TimeSeriesArray array = data.get(i);
            if (array.getHeader() instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                if (header.getTimeSeriesSet().getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) continue;
                if (array.isEmpty()) continue;
                if (array.getStartTime() < startTime) startTime = array.getStartTime();
                if (array.getEndTime() > endTime) endTime = array.getEndTime();
            }
        }
        if (startTime == Long.MAX_VALUE) return Period.NEVER;
        return new Period(startTime, endTime);
    }

    /**
     * On-the-fly functions give their distinct description; all other functions give the header's
     * function label.
     */
    public static String getDistinctStatisticsLabel(FewsStatisticHeader header) {
        TimeSeriesStatisticalFunction timeSeriesStatisticalFunction = header.getTimeSeriesStatisticalFunction();
        if (!(timeSeriesStatisticalFunction instanceof OnTheFlyFunction)) return header.getFunctionLabel();
        OnTheFlyFunction onTheFlyFunction = (OnTheFlyFunction) timeSeriesStatisticalFunction;
        return onTheFlyFunction.getDistinctDescription();
    }

    /**
     * Replaces the start or end of the period with the task run's overruling time for the main
     * ensemble. This happens only when that side is requested and the overruling time is set, that
     * is not MIN_VALUE or MAX_VALUE. Example: only the start requested and an overruling start of
     * t0 give [t0, original end].
     */
    public static Period getOverruledPeriod(TaskRunDescriptor taskRunDescriptor, Period period, boolean overruleStartTime, boolean overruleEndTime) {
        if (!overruleStartTime && !overruleEndTime) return period;
        long startTime = taskRunDescriptor.getRunTime().getOverrulingStartTime(Ensemble.ONLY_MAIN);
        long endTime = taskRunDescriptor.getRunTime().getOverrulingEndTime(Ensemble.ONLY_MAIN);
        if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE) return period;
        if (overruleStartTime && startTime != Long.MIN_VALUE) period = Period.create(startTime, period.getEndTime());
        if (overruleEndTime && endTime != Long.MAX_VALUE) period = Period.create(period.getStartTime(), endTime);
        return period;
    }

    /**
     * A null manifest is accepted without checks. A manifest without a database version is
     * rejected. When the checker rejects the version, the central schema version is read only to
     * name it in the error.
     */
    public static void validatePatch(final XManifest manifest, final ExtendedDataSource dataSource) throws Exception {
        if(manifest==null) return;
        final String databaseVersion = manifest.getDatabaseVersion();
        if (databaseVersion==null)
            throw new Exception("Not a suitable patch. Database version missing in manifest of uploaded patch");
        final DbSchemaVersionChecker schemaVersionChecker = new DbSchemaVersionChecker(dataSource);
        if (schemaVersionChecker.check(databaseVersion)) return;
        final VersionManagementTable versionManagementTable = new VersionManagementTable(dataSource);
        String version = versionManagementTable.getSchemaVersion();
        if (version==null) throw new Exception("Schema version missing in central database");
        throw new Exception(String.format("Database version %s of uploaded patch does not match with %s", databaseVersion, version));
    }

    /**
     * On Windows, sets the "windows" variant on the default locale when no variant is set, so the
     * Windows decimal and grouping symbols are used.
     */
   public static void correctDefaultLocaleDecimalNumberSymbols() {
        if (!SystemUtils.IS_MS_WINDOWS) return; // only on Windows
        Locale currentDefaultLocale = Locale.getDefault();
        if (!currentDefaultLocale.getVariant().isEmpty()) return; //variant is already set
        // The "windows" variant is added only when no variant is set, so an explicit variant from
        // the user is kept.
        Locale correctLocale = new Locale(currentDefaultLocale.getLanguage(), currentDefaultLocale.getCountry(), "windows");
        // Locale.setDefault(Locale) resets every category, so the FORMAT override for Thai and the
        // DISPLAY setting have to come after this call.
        Locale.setDefault(correctLocale);
        if (TextUtils.equalsIgnoreCase(currentDefaultLocale.getLanguage(), "th"))
            Locale.setDefault(Locale.Category.FORMAT, Locale.US); // use "us" for number formatting
        Locale.setDefault(Locale.Category.DISPLAY, correctLocale);
        // Called last so the reset happens after all default locale changes are in place.
        TextUtils.resetDecimalAndGroupingSeparator();
    }

    public static void excludeLoggingForCertainThirdPartyClasses() {
        // raise the log levels of some third party classes and loggers to error (or fatal)
        LogUtils.setLevel(Grib1RecordScanner.class, Level.ERROR);
        LogUtils.setLevel(Grib2Iosp.class, Level.ERROR);
        LogUtils.setLevel(Grib1Index.class, Level.FATAL);
        LogUtils.setLevel(Grib2Index.class, Level.FATAL);
        LogUtils.setLevel(Grib2Pds.class, Level.ERROR);
        // This logger is set through GeoTools' Logging with a java.util.logging level rather than
        // through LogUtils.
        Logging.getLogger(ReferencingFactory.class).setLevel(java.util.logging.Level.SEVERE);
        // These two loggers are addressed by name instead of by class.
        LogUtils.setLevel("hsqldb.db.HSQLDB6BD103EBD8.ENGINE", Level.ERROR);
        LogUtils.setLevel("serverStartup", Level.WARN);
    }

}
