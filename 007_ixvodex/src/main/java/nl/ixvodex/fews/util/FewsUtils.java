/*
 * Static helpers for a desktop forecasting client. getForecastKeys turns time series headers into
 * forecast keys through getForecastKey, removes duplicates and sorts them with compareForecastKey,
 * and getForecastLegend renders that sorted list as text. getTimeSeriesSets builds read-only and
 * writable time series sets: collectReadAndWriteLocationsPerTimeSeriesSet groups locations per set
 * and ensemble member, filterComparator can order the groups, and toList makes equal location
 * lists share one instance. Further helpers hide time series by invisible sets, block on client
 * initialization behind a modal progress dialog, locate display and client config files, build
 * version strings, prepare the region directory and adjust process-wide locale and logging. The
 * only shared state is the logger; validateRegionDir and correctDefaultLocaleDecimalNumberSymbols
 * change JVM-wide settings.
 */
package nl.ixvodex.fews.util;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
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
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoice;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorObjectType;
import nl.ixvodex.fews.gui.plugin.workflownavigator.NavigatorTimeSeriesSet;
import nl.ixvodex.fews.gui.plugin.workflownavigator.TimeSeriesSetsConfigFileParser;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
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
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ActiveModuleRuns;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.system.workflow.WorkflowPluginActivity;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.App;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.LogUtils;
import nl.ixvodex.util.MemoryManager;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.nc2.grib.grib1.Grib1RecordScanner;

/**
 * Holds no instance state; every member is static and the logger is its only field.
 */
public final class FewsUtils {

    /**
     * Used only by logVisibleStates, which writes its results and any failure here.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Private so the utility class cannot be instantiated.
     */
    private FewsUtils() {
    }

    /**
     * Splits a duration in milliseconds into hours, minutes and seconds. Hours are never folded
     * into days, so 90,000,000 ms prints as "25:00:00". For 5,430,000 ms: hours = 1, minutes =
     * 1,830,000 / 60,000 = 30, seconds = 30,000 / 1,000 = 30, giving "1:30:30". Because Java's %
     * keeps the sign of the dividend, a negative input gives negative parts in every field.
     */
    public static String relativeTimeToHHMMString(long timeMillis) {
        // Both sentinel checks run before the division so the extremes print as names instead of
        // huge hour counts.
        if (timeMillis == Long.MIN_VALUE) return "MIN_VALUE";
        if (timeMillis == Long.MAX_VALUE) return "MAX_VALUE";
        // Zero prints as a bare "0" rather than "0:00:00".
        if (timeMillis == 0) return "0";

        int hours = (int) (timeMillis / 3600000L);
        int minutes = (int) (timeMillis % 3600000L / 60000L);
        int seconds = (int) (timeMillis % 60000L / 1000L);

        return String.valueOf(hours) + ':' +
                TextUtils.padLeft(Integer.toString(minutes), 2, '0') + ':' +
                TextUtils.padLeft(Integer.toString(seconds), 2, '0');
    }

    /**
     * Returns one Locations value describing all headers. An empty input gives Location.NONE, and
     * a single series gives that header's own location. If the per-index locations match the first
     * header's set's original locations for the view period, that existing list object is reused.
     * Otherwise a new list is built in series order.
     */
    public static Locations getLocations(final TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, final Period viewPeriod) {
        if (timeSeriesArrays.isEmpty()) return Location.NONE;
        final FewsTimeSeriesHeader firstHeader = timeSeriesArrays.get(0).getHeader();
        if (timeSeriesArrays.size() == 1) return firstHeader.getLocation();

        // Only the first header's time series set is asked for original locations; locationsEquals
        // then checks whether the other series line up with it.
        final Locations originalLocations = firstHeader.getTimeSeriesSet().getOriginalLocations(viewPeriod);
        if (locationsEquals(timeSeriesArrays, originalLocations)) return originalLocations;

        return LocationUtils.asList(Location.clasz.newArrayFromMapped(timeSeriesArrays,
                timeSeriesArray -> ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getLocation()));
    }

    /**
     * True only when both sizes match and every location is the same object at the same index.
     * Order matters, so the same locations in another order give false.
     */
    public static boolean locationsEquals(final TimeSeriesArrays timeSeriesArrays, final Locations locations) {
        if (timeSeriesArrays.size() != locations.size()) return false;
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++)
            if (((FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader()).getLocation() != locations.get(i)) return false;
        return true;
    }

    /**
     * Returns null for any header that is not simulated or forecast data, or whose run or workflow
     * cannot be resolved. The key holds workflow, forecast time, task run and a current flag;
     * headers with equal keys are later collapsed into one legend entry by getForecastKeys.
     */
    public static QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> getForecastKey(final FewsTimeSeriesHeader header, final TimeSeriesViewMode timeSeriesViewMode, final WorkflowDescriptors workflowDescriptors) {
        final TimeSeriesType timeSeriesType = header.getTimeSeriesType();
        if (!timeSeriesType.isSimulatedOrForecast()) return null; // not forecast data
        final WorkflowDescriptor workflow;
        final long forecastTime;
        final TaskRunDescriptor taskRun;
        final boolean current;

        // In this view mode the header's own task run decides the key, and the forecast time is
        // that run's time0 rather than the header's forecast time.
        if (timeSeriesViewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN && !timeSeriesType.hasExternalForecastTime()) {
            taskRun = header.getTaskRunDescriptor();
            if (taskRun == TaskRunDescriptor.NONE) return null;
            workflow = workflowDescriptors.get(taskRun.getTaskDescriptor().getWorkflowId());
            if (workflow == null) return null;
            forecastTime = taskRun.getTime0();
            current = false; // do not check on previous when looking at original
        } else {
            // Long.MIN_VALUE marks a header without a forecast time, and no key is made for it.
            forecastTime = header.getForecastTime();
            if (forecastTime == Long.MIN_VALUE) return null;
            // External forecasts get NONE for workflow and task run, so all external series with
            // the same forecast time share one key.
            if (timeSeriesType.hasExternalForecastTime()) {
                workflow = WorkflowDescriptor.NONE;
                taskRun = TaskRunDescriptor.NONE;
                current = false; // there is only one (is automatically also the current)
            } else {
                // Reaching this branch means the type is simulated or forecast without an external
                // forecast time, which the assert narrows to simulated.
                assert timeSeriesType.isSimulated();
                final ModuleRunDescriptor runDescriptor = header.getModuleRunDescriptor();
                if (runDescriptor == ModuleRunDescriptor.NONE) return null;
                taskRun = runDescriptor.getTaskRunDescriptor();
                workflow = workflowDescriptors.get(taskRun.getTaskDescriptor().getWorkflowId());
                if (workflow == null) return null;
                // Only this branch can produce a current key; the local-run exclusion comes from
                // isCurrentIgnoreLocalRuns.
                current = runDescriptor.isCurrentIgnoreLocalRuns();
            }
        }
        return new QuadKey<>(workflow, forecastTime, taskRun, current);
    }

    /**
     * Orders forecast keys. Workflows first, by position in the first-seen list passed in. Within
     * a workflow, later time0 comes first, then current before non-current, then null task runs
     * first, then later dispatch time, and last task run id. Example: same workflow, times 2000
     * and 1000 ms, gives 1 for (1000, 2000), so the 2000 key sorts first.
     */
    private static int compareForecastKey(final QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> key, final QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> otherKey, UniqueList<WorkflowDescriptor> workflowDescriptors) {
        final WorkflowDescriptor workflowDescriptor1 = key.getKey0();
        final WorkflowDescriptor workflowDescriptor2 = otherKey.getKey0();
        if (workflowDescriptor1 != workflowDescriptor2) {
            // Positions come from workflowDescriptorsFound in getForecastKeys, where NONE sits at
            // index 0, so external keys sort before any workflow.
            final int index1 = workflowDescriptors.indexOf(workflowDescriptor1);
            final int index2 = workflowDescriptors.indexOf(workflowDescriptor2);
            return index1 < index2 ? -1 : 1; //Same workflow nodes (no dates) in original order
        }
        final long time1 = key.getKey1();
        final long time2 = otherKey.getKey1();
        if (time1 != time2) return time1 > time2 ? -1 : 1; // newer first
        final boolean current1 = key.getKey3();
        final boolean current2 = otherKey.getKey3();
        if (current1 != current2) return current1 ? -1 : 1; // current first
        final TaskRunDescriptor taskRun1 = key.getKey2();
        final TaskRunDescriptor taskRun2 = otherKey.getKey2();
        // Identical task run objects give 0; the null checks below only apply when the two
        // references differ.
        if (taskRun1 == taskRun2) return 0;
        if (taskRun1 == null) return -1;
        if (taskRun2 == null) return 1;
        final long dispatchTime1 = taskRun1.getDispatchTime();
        final long dispatchTime2 = taskRun2.getDispatchTime();
        if (dispatchTime1 != dispatchTime2) return dispatchTime1 > dispatchTime2 ? -1 : 1; // newer before older
        return taskRun1.getId().compareTo(taskRun2.getId());
    }

    /**
     * Builds the sorted, duplicate-free list of forecast keys for a set of headers. Headers
     * without a key are skipped. The result is grouped by workflow, which getForecastLegend needs
     * to print each workflow name once.
     */
    public static UniqueList<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> getForecastKeys(
            final FewsTimeSeriesHeaders headers, final TimeSeriesViewMode timeSeriesViewMode, final WorkflowDescriptors workflowDescriptors) {

        // A LinkedHashSet drops equal keys and keeps first-seen order before the sort.
        final Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> set = new LinkedHashSet<>();
        final UniqueList<WorkflowDescriptor> workflowDescriptorsFound = new UniqueList<>();
        // Putting NONE first gives external forecasts the lowest workflow position in
        // compareForecastKey.
        workflowDescriptorsFound.add(WorkflowDescriptor.NONE); // also for external
        // add forecast keys to set
        for (int i = 0, size = headers.size(); i < size; i++) {
            final QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> forecastKey = getForecastKey(headers.get(i), timeSeriesViewMode, workflowDescriptors);
            if (forecastKey == null) continue;
            // Records each workflow in the order it first appears, and that order decides how
            // workflow groups sort.
            workflowDescriptorsFound.intern(forecastKey.getKey0());
            set.add(forecastKey);
        }

        // sort set by workflow, time0, status and process start
        final QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>[] forecastKeys = set.toArray(new QuadKey[set.size()]);
        // The sort delegates to compareForecastKey with the workflow order collected above.
        Arrays.sort(forecastKeys, new Comparator<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>>() {
            @Override
            public int compare(QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> key, QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> otherKey) {
                return compareForecastKey(key, otherKey, workflowDescriptorsFound);
            }
        });
        return new UniqueList<>(forecastKeys);
    }

    /**
     * Renders sorted forecast keys as one line of text, or returns null when there are none. A
     * workflow label plus ':' is written only when the workflow changes from the previous key, so
     * unsorted input would repeat labels. With prependIndex each key gets a 1-based "[n]".
     * Example: two keys of workflow W give "W: [1] ... [2] ...", and a third key from another
     * workflow adds the separator before its label.
     */
    public static String getForecastLegend(final UniqueList<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> forecastKeys,
                                           final boolean prependIndex, final String separator, final FewsEnvironment environment) {
        if (forecastKeys.isEmpty()) return null;
        final StringBuilder sb = new StringBuilder(16);
        final DateFormat dateFormat = environment.getDateFormat();
        WorkflowDescriptor workflowDescriptorPrevious = null;
        String taskRunDescriptionPrevious = null;
        for (int i = 0, size = forecastKeys.size(); i < size; i++) {
            final QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> forecastKey = forecastKeys.get(i);
            final WorkflowDescriptor workflowDescriptor = forecastKey.getKey0();
            final TaskRunDescriptor taskRun = forecastKey.getKey2();
            // Workflows are compared by reference, matching how compareForecastKey groups them.
            if (workflowDescriptor != workflowDescriptorPrevious) {
                if (sb.length() > 0) sb.append(separator);
                if (workflowDescriptor == WorkflowDescriptor.NONE) { // external forecast values
                    // External keys use the localized "External" text as their label, because
                    // their workflow is NONE.
                    sb.append(TimeSeriesDialog.MESSAGES.getString("TimeSeriesDialog.External"));
                } else sb.append(workflowDescriptor.getId());
                sb.append(':');
                workflowDescriptorPrevious = workflowDescriptor;
            }
            sb.append(' ');
            if (prependIndex) sb.append('[').append(i + 1).append(']');
            final String taskRunDescription = taskRun.getTaskDescriptor().getDescription();
            // The previous description is compared by reference, so a description object already
            // printed just before is not repeated. Null and empty descriptions are skipped and do
            // not reset the previous one.
            if (taskRunDescriptionPrevious != taskRunDescription && taskRunDescription != null && !taskRunDescription.isEmpty()) {
                taskRunDescriptionPrevious = taskRunDescription;
                sb.append(' ');
                // Descriptions over 50 characters are cut: a 60-character text prints its first 50
                // characters followed by "...".
                if (taskRunDescription.length() > 50) sb.append(taskRunDescription, 0, 50).append("...");
                else sb.append(taskRunDescription);
            }

            final long time0 = forecastKey.getKey1();
            // Keys without a time0 get no date. Otherwise the time is formatted with the
            // environment's date format and followed by that format's short time zone name at that
            // instant.
            if (time0 != Long.MIN_VALUE)
                sb.append(' ').append(dateFormat.format(new Date(time0))).append(' ').append(TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), time0));
            if (forecastKey.getKey3()) sb.append(' ').append(TimeSeriesDialog.MESSAGES.getString("TimeSeriesDialog.Current"));
            // Runs whose system activity is temporary get the localized "Local" marker.
            if (taskRun.getSystemActivityDescriptor().isTemporary()) sb.append(' ').append(TimeSeriesDialog.MESSAGES.getString("TimeSeriesDialog.Local"));

            final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRun.getTaskDescriptor().getWhatIfScenarioDescriptor();
            // A what-if scenario, when present, is appended through the environment's id/name
            // formatting.
            if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE)
                sb.append(' ').append(environment.getIdNameDescription(whatIfScenarioDescriptor.getUserDefinedId(), whatIfScenarioDescriptor.getName(), null));
        }
        return sb.toString();
    }

    /**
     * Keeps the result the same size and order as the input: invisible headers are replaced by
     * copies with view period Period.NEVER rather than removed. A null child set means only the
     * main set is checked. isUniqueSetChanged forces matching per location even when every base
     * set is unique.
     */
    public static FewsTimeSeriesHeaders removeReadPeriodInvisibleTimeSeries(final FewsTimeSeriesHeaders timeSeriesArrays, final Set<TimeSeriesSet> invisibleTimeSeriesSets,
                                                                            final Set<TimeSeriesSet> invisibleChildTimeSeriesSets, final boolean isUniqueSetChanged) {
        // Returns the input unchanged when there is nothing to hide, which avoids the copy loop.
        if (invisibleChildTimeSeriesSets == null) {
            if (invisibleTimeSeriesSets.isEmpty()) return timeSeriesArrays;
        } else {
            if (invisibleTimeSeriesSets.isEmpty() && invisibleChildTimeSeriesSets.isEmpty()) return timeSeriesArrays;
        }

        final boolean isEveryBaseSetUnique = isEveryBaseSetUnique(timeSeriesArrays) && !isUniqueSetChanged;

        final FewsTimeSeriesHeader[] set = new FewsTimeSeriesHeader[timeSeriesArrays.size()];
        for (int i = 0; i < set.length; i++) {
            final FewsTimeSeriesHeader timeSeriesArray = timeSeriesArrays.get(i);

            final boolean invisible = isInvisible(invisibleTimeSeriesSets, invisibleChildTimeSeriesSets, isEveryBaseSetUnique, timeSeriesArray);
            // Visible headers keep their original objects; only invisible ones are copied.
            set[i] = invisible ? timeSeriesArray.createCopyNewViewPeriod(Period.NEVER) : timeSeriesArray;
        }
        return new FewsTimeSeriesHeaders(set);
    }

    /**
     * Headers whose set has a location selection filter are always matched per location, even when
     * base sets are unique. With a child set, a header is invisible only when both sets hide it.
     */
    private static boolean isInvisible(final Set<TimeSeriesSet> invisibleTimeSeriesSets, final Set<TimeSeriesSet> invisibleChildTimeSeriesSets, final boolean isEveryBaseSetUnique, final FewsTimeSeriesHeader timeSeriesArray) {
        final TimeSeriesSet timeSeriesSet = timeSeriesArray.getTimeSeriesSet();
        final boolean moreLocationsPerTimeSeriesSet = timeSeriesSet.getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
        final boolean isUnique = isEveryBaseSetUnique && !moreLocationsPerTimeSeriesSet;
        if (invisibleChildTimeSeriesSets == null) return isInvisible(timeSeriesArray, invisibleTimeSeriesSets, isUnique);
        return isInvisible(timeSeriesArray, invisibleTimeSeriesSets, isUnique) && isInvisible(timeSeriesArray, invisibleChildTimeSeriesSets, isUnique);
    }

    /**
     * Unlike removeReadPeriodInvisibleTimeSeries, this drops invisible headers. A header is
     * dropped only when both the main and the child set hide it. Survivors are packed to the front
     * of a full-size array, and the array is trimmed to the count j.
     */
    public static FewsTimeSeriesHeaders getVisibleTimeSeriesHeader(final FewsTimeSeriesHeaders timeSeriesArrays, final Set<TimeSeriesSet> invisibleTimeSeriesSets, final Set<TimeSeriesSet> invisibleChildTimeSeriesSets) {
        if (invisibleTimeSeriesSets.isEmpty() && invisibleChildTimeSeriesSets.isEmpty()) return timeSeriesArrays;
        if (timeSeriesArrays.isEmpty()) return timeSeriesArrays;

        final boolean isEveryBaseSetUnique = isEveryBaseSetUnique(timeSeriesArrays);

        final FewsTimeSeriesHeader[] set = new FewsTimeSeriesHeader[timeSeriesArrays.size()];
        int j = 0;
        for (int i = 0; i < set.length; i++) {
            final FewsTimeSeriesHeader timeSeriesArray = timeSeriesArrays.get(i);
            final boolean moreLocationsPerTimeSeriesSet = timeSeriesArray.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
            if (isInvisible(timeSeriesArray, invisibleTimeSeriesSets, isEveryBaseSetUnique && !moreLocationsPerTimeSeriesSet) &&
                    isInvisible(timeSeriesArray, invisibleChildTimeSeriesSets, isEveryBaseSetUnique && !moreLocationsPerTimeSeriesSet)) continue;
            set[j++] = timeSeriesArray;
        }
        return new FewsTimeSeriesHeaders(FewsTimeSeriesHeader.clasz.resizeArray(set, j));
    }

    /**
     * With unique base sets a header is matched by its base time series set. Otherwise it is
     * matched by its set narrowed to the header's own location, so a single location can be hidden
     * on its own.
     */
    public static boolean isInvisible(FewsTimeSeriesHeader timeSeriesArray, Set<TimeSeriesSet> invisibleTimeSeriesSets, boolean isEveryBaseSetUnique) {
        if (isEveryBaseSetUnique) return invisibleTimeSeriesSets.contains(timeSeriesArray.getTimeSeriesSet().getBaseTimeSeriesSet());
        return invisibleTimeSeriesSets.contains(timeSeriesArray.getTimeSeriesSet().createForLocation(timeSeriesArray.getLocation()));
    }

    /**
     * Hides time series by set. Statistic headers are checked against the statistic set and all
     * others against the main set. With onlyStatistics, non-statistic series are dropped before
     * any visibility check. A new list is returned unless nothing needs filtering.
     */
    public static TimeSeriesArrays getVisibleTimeSeries(final TimeSeriesArrays timeSeriesArrays, final Set<TimeSeriesSet> invisibleTimeSeriesSets, final Set<TimeSeriesSet> invisibleStatisticTimeSeriesSets, final boolean onlyStatistics) {
        // The early return does not apply when onlyStatistics is set, because non-statistic series
        // must still be removed then.
        if (!onlyStatistics && invisibleTimeSeriesSets.isEmpty() && invisibleStatisticTimeSeriesSets.isEmpty())
            return timeSeriesArrays;
        if (timeSeriesArrays.isEmpty()) return timeSeriesArrays;

        final boolean isEveryBaseSetUnique = isEveryBaseSetUnique(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays));

        final TimeSeriesArrays<FewsTimeSeriesHeader> result = new TimeSeriesArrays<>(FewsTimeSeriesHeader.class, timeSeriesArrays.size());
        for (int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            final TimeSeriesArray<FewsTimeSeriesHeader> timeSeriesArray = timeSeriesArrays.get(i);
            final FewsTimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();

            // FewsStatisticHeader decides which invisible set applies to this series.
            final boolean isStatistic = timeSeriesHeader instanceof FewsStatisticHeader;
            if (onlyStatistics && !isStatistic) continue;

            final boolean moreLocationsPerTimeSeriesSet = timeSeriesHeader.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
            if (isInvisible(timeSeriesHeader, isStatistic ? invisibleStatisticTimeSeriesSets : invisibleTimeSeriesSets, isEveryBaseSetUnique && !moreLocationsPerTimeSeriesSet))
                continue;

            result.add(timeSeriesArray);
        }
        return result;
    }

    /**
     * Returns false only when a base set repeats and the repeated base set has no ensemble
     * selection, so repeats among ensemble sets are allowed. Example: two headers sharing a base
     * set with EnsembleSelection.NONE give false. An empty input gives true.
     */
    public static boolean isEveryBaseSetUnique(final FewsTimeSeriesHeaders headers) {
        final Set<TimeSeriesSet> set = new HashSet<>(headers.size());
        for (int i = 0, size = headers.size(); i < size; i++)
            if (!set.add(headers.get(i).getTimeSeriesSet().getBaseTimeSeriesSet()) && headers.get(i).getTimeSeriesSet().getBaseTimeSeriesSet().getEnsembleSelection().equals(EnsembleSelection.NONE))
                return false;
        return true;
    }

    /**
     * Returns true at once when initialization is already finished. Otherwise it shows a modal,
     * blocking, cancelable progress dialog while a worker thread waits, and returns false only if
     * the user canceled.
     */
    public static boolean waitForInitializationWithProgressBar(
            final FewsEnvironment environment, final Component parent,
            final boolean waitForSession, final boolean waitForSynch) {

        if (isInitializationFinished(environment, waitForSession, waitForSynch)) return true;

        final ProgressMonitorPlus progress = new ProgressMonitorPlus(parent, "Initialization");
        progress.setModal(true);
        progress.setBlock(true);
        progress.setIndeterminate(true);
        progress.setOkButtonVisible(false);
        progress.setCancelable(true);
        progress.setFocusable(false);

        // The worker closes the dialog when all waits finish; the dialog itself only reports
        // progress and offers cancel.
        final Thread thread = new Thread(
                () -> waitForInitializationRunnable(environment, progress, waitForSession, waitForSynch),
                "_waitForInitialization");
        thread.start();
        progress.show();
        // Stopping the thread after show returns matters when the user canceled, since the worker
        // would otherwise keep polling.
        ThreadUtils.stop(thread);
        return !progress.isCanceled(); // ok if no cancel
    }

    /**
     * The initial runs refresh is always required; synchronization and session are checked only
     * when requested. The order matches the waits in waitForInitializationRunnable.
     */
    private static boolean isInitializationFinished(final FewsEnvironment environment,
                                                    final boolean waitForSession, final boolean waitForSynch) {
        if (!environment.getDataStore().getRuns().isInitialRefreshFinished()) return false;
        if (waitForSynch && !environment.isInitialSynchCompleted()) return false;
        if (waitForSession && environment.getSession() == SystemActivityDescriptor.NONE) return false;
        return true;
    }


    /**
     * Waits in the same order as isInitializationFinished checks, and updates the note before each
     * stage. Synch and session are polled every 100 ms with no timeout, so only cancel ends an
     * endless wait.
     */
    private static void waitForInitializationRunnable(final FewsEnvironment environment, final ProgressMonitorPlus progress,
                                                      final boolean waitForSession, final boolean waitForSynch) {

        progress.setNote("Update indices");
        environment.getDataStore().getRuns().waitForInitialRefresh();

        if (waitForSynch) {
            progress.setNote("Initial synchronization");
            while (!environment.isInitialSynchCompleted()) ThreadUtils.sleep(100L);
        }
        if (waitForSession) {
            progress.setNote("Create session");
            while (environment.getSession() == SystemActivityDescriptor.NONE) ThreadUtils.sleep(100L);
        }
        // Closing the dialog lets waitForInitializationWithProgressBar continue with a
        // non-canceled result.
        progress.close();
    }

    /**
     * Parses the default module config file of the given name with TimeSeriesSetsConfigFileParser
     * and returns the time series sets it finds. The parser needs a run. It gets an anonymous one
     * that always reports RUNNING and a time0 of DateUtils.YEAR2000. Parse failures propagate as
     * exceptions.
     */
    public static TimeSeriesSets getTimeSeriesSetsFromModuleConfigFile(final String filenameWithoutExtension,
                                                                       final Class timeSeriesSetsConfigFileParserClass, final DataStore dataStore) throws Exception {
        // find
        final ConfigFile configFile = dataStore.getConfig().getModuleConfigFiles().getDefaults().get(filenameWithoutExtension);

        // parse
        final TaskRunDescriptor runDescriptor = new TaskRunDescriptor("dummy") {
            @Override
            public TaskRunStatus getStatus() {
                return TaskRunStatus.RUNNING;
            }

            @Override
            public long getTime0() {
                return DateUtils.YEAR2000;
            }
        };
        // The run time is built from the current module runs, with NONE for task run and workflow.
        runDescriptor.setWorkflowNavigatorRunTime(
                new TaskRunTime(dataStore.getConfig(), dataStore.getRuns().getModuleRunDescriptors().getCurrents(), TaskRunDescriptor.NONE, WorkflowDescriptor.NONE));

        final TimeSeriesSetsConfigFileParser parser = new TimeSeriesSetsConfigFileParser(timeSeriesSetsConfigFileParserClass, NavigatorObjectType.CONFIGURATION, runDescriptor);
        parser.parse(configFile);

        // The parser yields navigator wrappers; only their inner sets are kept, in parser order.
        final ArrayList<NavigatorTimeSeriesSet> navigatorTimeSeriesSets = parser.getTimeSeriesSets();
        final List<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
        for (int i = 0, j = navigatorTimeSeriesSets.size(); i < j; i++) {
            timeSeriesSets.add(navigatorTimeSeriesSets.get(i).getTimeSeriesSet());
        }

        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * Builds time series sets from stored series infos, limited to selected locations, parameters
     * and qualifiers and to the given filters. Each pair of set and ensemble member found gives a
     * read-only set, a writable set, or both, split by per-filter edit permission. Passing no
     * value types accepts all of them. Sets attached to the filters are appended last.
     */
    public static TimeSeriesSets getTimeSeriesSets(final TimeSeriesInfos timeSeriesInfos,
                                                   final Filters filters, final RegionLocations regionLocations,
                                                   final Locations selectedLocations, final Parameters selectableParameters, final Qualifiers requestedQualifiers,
                                                   final boolean isSortResults, final TimeSeriesValueType... timeSeriesValueTypes) {

        if (selectedLocations.isEmpty())
            return TimeSeriesSets.NONE; // necessary filter for large number of timeSeriesSets
        if (selectableParameters.isEmpty()) return TimeSeriesSets.NONE;

        // group qualifiers such that qualifiers of same group must exactly match and
        // different groups must be within requestedQualifiers (filters handle only OR)
        final Qualifiers[] groupedRequestedQualifiers = QualifierUtils.getGroupedQualifiers(requestedQualifiers);

        // build filter selection
        final long[] filterSelectionBitSet = BinaryUtils.createBitSet(Filter.getFilterCount(), null);
        filters.addTo(filterSelectionBitSet);

        // filters the user has edit permission for: used to determine editable filters
        final long[] editableFilterBitSet = getEditPermissionsBitSet(filters);

        // get all selected time series
        final TimeSeriesInfos selectedTimeSeriesInfos =
                timeSeriesInfos.getSubSet(selectedLocations, selectableParameters, requestedQualifiers);
        // Key is set plus ensemble member. Value is read-only location indexes, writable location
        // indexes, the first requested filter that matched, and an index used only for sorting.
        // LinkedHashMap keeps the info order when isSortResults is false.
        final Map<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> map = new LinkedHashMap<>();
        for (int i = 0, size = selectedTimeSeriesInfos.size(); i < size; i++)
            collectReadAndWriteLocationsPerTimeSeriesSet(selectedTimeSeriesInfos.get(i), groupedRequestedQualifiers, filters, filterSelectionBitSet,
                    editableFilterBitSet, timeSeriesValueTypes, map);
        // No info passed the value-type, qualifier and filter checks.
        if (map.isEmpty()) return TimeSeriesSets.NONE;

        @SuppressWarnings({"unchecked"}) final Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>>[] entryArray = map.entrySet().toArray(new Map.Entry[map.size()]);

        // Sorting is by filterComparator on the entries' stored index, filter and ensemble member.
        if (isSortResults) Arrays.sort(entryArray, FewsUtils::filterComparator);
        // Shared by every toList call below, so equal location lists across sets become one
        // object.
        final Map<Locations, Locations> lastLocationsMap = new HashMap<>();

        final ArrayList<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
        for (final Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> entry : entryArray) {
            final QuadKey<IntSet, IntSet, Filter, Integer> value = entry.getValue();

            final TimeSeriesSet.AnyLocation timeSeriesSet = entry.getKey().getObject0();
            final EnsembleMember ensembleMember = entry.getKey().getObject1();

            IntSet readOnlyLocationIds = value.getKey0();
            final IntSet writeableLocationIds = value.getKey1();
            // A location seen both read-only and writable stays only writable. removeAll changes
            // the IntSet held in the map.
            readOnlyLocationIds.removeAll(writeableLocationIds);
            // Each non-empty group becomes a set for exactly those locations and that ensemble
            // member, marked read-only or writable.
            if (!readOnlyLocationIds.isEmpty())
                timeSeriesSets.add(timeSeriesSet.toTimeSeriesSet(
                                toList(lastLocationsMap, readOnlyLocationIds, regionLocations, isSortResults))
                                .createForEnsembleSelection(ensembleMember.toSelection())
                                .toReadOnly());
            if (!writeableLocationIds.isEmpty())
                timeSeriesSets.add(timeSeriesSet.toTimeSeriesSet(
                                toList(lastLocationsMap, writeableLocationIds, regionLocations, isSortResults))
                                .createForEnsembleSelection(ensembleMember.toSelection())
                                .toWritable());
        }

        // Appended after sorting, so filter-attached sets always come last.
        setSelectedLocationsInAdditionalSets(filters, selectedLocations, timeSeriesSets);
        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * For each filter whose original locations at any time overlap the selection, every attached
     * time series set is rebuilt with just the overlapping locations and appended. A result of
     * Location.NONE skips the filter.
     */
    private static void setSelectedLocationsInAdditionalSets(final Filters filters, final Locations selectedLocations, final ArrayList<TimeSeriesSet> timeSeriesSets) {
        // add additional timeseriesSets related to filters
        for (int i = 0, n = filters.size(); i < n; i++) {
            final Filter filter = filters.get(i);
            final Locations filterLocations = filter.getOriginalLocations(Period.ANY_TIME).retainAll(selectedLocations);
            if (filterLocations != Location.NONE) {
                final TimeSeriesSets filterTimeSeriesSets = filter.getAdditionalTimeSeriesSets();
                for (int j = 0, m = filterTimeSeriesSets.size(); j < m; j++)
                    timeSeriesSets.add(filterTimeSeriesSets.get(j).toBuilder().setSelectedLocations(filterLocations).build());
            }
        }
    }

    /**
     * Sets the bit of each given filter whose edit permission the Permissions singleton grants.
     * Filters without the permission leave their bit clear.
     */
    private static long[] getEditPermissionsBitSet(final Filters filters) {
        final long[] editableFilterBitSet = BinaryUtils.createBitSet(Filter.getFilterCount(), null);
        for (int i = 0, n = filters.size(); i < n; i++) {
            final Filter filter = filters.get(i);
            if (Permissions.getInstance().hasPermission(filter.getEditPermission()))
                BinaryUtils.setBit(editableFilterBitSet, filter.getIndex());
        }
        return editableFilterBitSet;
    }

    /**
     * Returns the distinct module instances of the activities and skips NONE. A null input gives
     * null. Order follows the HashSet, not the input order.
     */
    public static ModuleInstanceDescriptor[] getModuleInstanceDescriptors(final WorkflowPluginActivity[] workflowPluginActivities) {
        if (workflowPluginActivities == null) return null;
        final Set<ModuleInstanceDescriptor> instanceModuleDescriptorSet = new HashSet<>();
        for (WorkflowPluginActivity workflowNavigatorActivity : workflowPluginActivities) {
            final ModuleInstanceDescriptor moduleInstanceDescriptor = workflowNavigatorActivity.getModuleInstanceDescriptor();
            if (moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE) continue;
            instanceModuleDescriptorSet.add(moduleInstanceDescriptor);
        }
        return instanceModuleDescriptorSet.toArray(new ModuleInstanceDescriptor[instanceModuleDescriptorSet.size()]);
    }

    /**
     * Adds one info's location to the read-only or writable location set of its set-and-member
     * group in map. It returns without changes if the value type is not requested (compared by
     * reference), the qualifiers miss a requested group, or none of the set's filters was
     * requested.
     */
    private static void collectReadAndWriteLocationsPerTimeSeriesSet(
            final TimeSeriesInfo timeSeriesInfo,
            final Qualifiers[] groupedRequestedQualifiers,
            final Filters filters, final long[] filterSelectionBitSet, final long[] editableFilterBitSet,
            final TimeSeriesValueType[] timeSeriesValueTypes,
            final Map<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> map) {

        final TimeSeriesSet.AnyLocation timeSeriesSet = timeSeriesInfo.getTimeSeriesSet();
        if (timeSeriesValueTypes.length > 0 &&
                !ObjectArrayUtils.containsReference(timeSeriesValueTypes, timeSeriesSet.getValueType()))
            return;

        // test for requested qualifiers
        if (!QualifierUtils.includes(timeSeriesSet.getQualifierSet(), groupedRequestedQualifiers))
            return;


        // loop over filters, 1 editable filter (one of the permitted combined filters)
        boolean isWriteable = false;
        final TimeSeriesSet.AnyLocation anyLocationTimeSeriesSet = timeSeriesInfo.getTimeSeriesSet();
        Filter filter = null;
        // Only requested filters count. The first one becomes the group's filter even if not
        // editable. The loop stops at the first requested filter that is editable, or whose set is
        // writable, and whose edit bit is set.
        for (int index = 0, n = timeSeriesSet.getFilterCount(); index < n; index++) {
            final Filter currentFilter = timeSeriesSet.getFilter(index);
            if (!BinaryUtils.isBitSet(filterSelectionBitSet, currentFilter.getIndex())) continue;
            if (filter == null) filter = currentFilter; // default, possibly not writable
            // A read-only set under a non-editable filter can never be writable through that
            // filter, so the permission bit is not even checked.
            if (!anyLocationTimeSeriesSet.isWritable() && !currentFilter.isEditable()) continue;
            if (BinaryUtils.isBitSet(editableFilterBitSet, currentFilter.getIndex())) {
                isWriteable = true;
                break;
            }
        }
        if (filter == null) return;// no filter matches the request

        // create or retrieve readonly/writeable locations for the current timeSeriesSet
        QuadKey<IntSet, IntSet, Filter, Integer> readonlyWriteableLocationFilterQualifiers = map.get(new Box<>(anyLocationTimeSeriesSet, timeSeriesInfo.getEnsembleMember()));
        if (readonlyWriteableLocationFilterQualifiers == null) {
            // The filter's position for this set is the sort index, and the qualifier set index is
            // used when no filter holds it. Filter and index are fixed by the first info of a
            // group.
            int filterIndex = filters.indexOfTimeSeriesSet(anyLocationTimeSeriesSet);
            if (filterIndex == -1) filterIndex = anyLocationTimeSeriesSet.getQualifierSet().getIndex();
            readonlyWriteableLocationFilterQualifiers = new QuadKey<>(new IntSet(), new IntSet(), filter, filterIndex);
            map.put(new Box<>(anyLocationTimeSeriesSet, timeSeriesInfo.getEnsembleMember()), readonlyWriteableLocationFilterQualifiers);
        }
        final IntSet readLocations = isWriteable ? readonlyWriteableLocationFilterQualifiers.getKey1() : readonlyWriteableLocationFilterQualifiers.getKey0();
        readLocations.add(timeSeriesInfo.getOriginalLocation().getIndex());
    }

    /**
     * Compares by stored sort index, then filter identity, then ensemble member, and last by the
     * entries' identity hash codes so distinct entries with equal keys still get an order.
     */
    private static int filterComparator(final Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> entry1,
                                        final Map.Entry<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> entry2) {
        int result = Integer.compare(entry1.getValue().getKey3(), entry2.getValue().getKey3());
        if (result != 0) return result;

        // sort result for predictable combining
        final Filter filter1 = entry1.getValue().getKey2();
        final Filter filter2 = entry2.getValue().getKey2();
        result = Integer.compare(filter1.getIdentity(), filter2.getIdentity());
        if (result != 0) return result;
        result = entry1.getKey().getObject1().compareTo(entry2.getKey().getObject1());
        if (result != 0) return result;
        return Integer.compare(System.identityHashCode(entry1), System.identityHashCode(entry2));
    }

    /**
     * Maps location indexes to region locations, optionally sorted by natural order. It returns
     * the list already in lastLocationsMap when an equal one was stored, so repeated lists share
     * one instance. Empty input gives Location.NONE.
     */
    private static Locations toList(final Map<Locations, Locations> lastLocationsMap, final IntSet locationIndexs,
                                    final RegionLocations regionLocations, final boolean isSortResults) {
        if (locationIndexs.isEmpty()) return Location.NONE;

        // extract ids to locations
        final int[] indexArray = locationIndexs.toArray();
        final Location[] locationArray = new Location[indexArray.length];
        for (int i = 0; i < locationArray.length; i++) locationArray[i] = regionLocations.get(indexArray[i]);
        // sort locations
        if (isSortResults) Arrays.sort(locationArray);
        // keep one copy of actual location list
        final Locations locations = LocationUtils.asList(locationArray);
        // putIfAbsent returns the earlier equal list, which is returned instead of the new one.
        final Locations previousLocations = lastLocationsMap.putIfAbsent(locations, locations);
        if (previousLocations != null) return previousLocations;
        return locations;
    }

    /**
     * Prefers the region id from the explorer config. Otherwise it uses the instance name,
     * upper-cased and cut before the first underscore, and "none" when there is no name.
     */
    public static String getRegionId(final ConfigFile mainConfigFile) {
        if (mainConfigFile != null) {
            final String regionId = DataStoreCastorUtils.getRegionIdFromExplorerConfig(mainConfigFile);
            if (regionId != null) return regionId;
        }
        // fall back on the instance name if there is no such element
        final String fewsInstanceName = FewsInstance.getName();
        if (fewsInstanceName == null) return "none";

        final String upperCaseName = fewsInstanceName.toUpperCase();

        //  "EFAS_PROD_HIGHRES" -> "EFAS"
        //  "EFAS"              -> "EFAS"

        final Pattern pattern = Pattern.compile("([^_]+)_.*");
        final Matcher matcher = pattern.matcher(upperCaseName);
        if (matcher.matches()) return matcher.replaceAll("$1");

        return upperCaseName;

    }

    /**
     * Asks the user to pick an export-state module instance of the workflow, then logs the warm
     * state chain of that instance's active main-ensemble run for t0 to t1. Cancel or no active
     * run ends quietly. Any exception is logged, not thrown.
     */
    public static void logVisibleStates(final DataStore dataStore, final RegionConfig regionConfig,
                                        final WorkflowDescriptor workflowDescriptor,
                                        final ActiveModuleRuns activeModuleRuns,
                                        final long t0, final long t1, final Component parent) {
        try {
            final ModuleInstanceDescriptor[] moduleInstanceDescriptors = dataStore.getConfig().getModuleConfigQuickScanner().getExportStateModuleInstanceDescriptors(
                    Properties.NONE, workflowDescriptor, ModuleInstanceDescriptor.NONE, regionConfig);

            if (moduleInstanceDescriptors.length == 0) {
                JOptionPane.showMessageDialog(parent, "No export state activities is selected workflow");
                return;
            }
            Arrays.sort(moduleInstanceDescriptors, Comparator.comparing(ModuleInstanceDescriptor::getName));
            ModuleInstanceDescriptor moduleInstanceDescriptor = null;
            // With fewer than five choices each becomes a button, otherwise a drop-down is shown.
            // Both dialogs yield no choice on close or cancel.
            if (moduleInstanceDescriptors.length < 5) {
                // In case of a few moduleInstanceDescriptors, use a JOptionDialog otherwise a combobox selection dialog
                int result = JOptionPane.showOptionDialog(parent, null, "Select export state module instance", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, moduleInstanceDescriptors, null);
                // showOptionDialog returns the chosen option's index, or -1 when closed.
                if (result != -1) moduleInstanceDescriptor = moduleInstanceDescriptors[result];
            } else {
                moduleInstanceDescriptor = (ModuleInstanceDescriptor) JOptionPane.showInputDialog(parent, null,
                        "Select export state module instance", JOptionPane.PLAIN_MESSAGE, null, moduleInstanceDescriptors, null);
            }
            if (moduleInstanceDescriptor == null) return;
            // Only the main ensemble member's active run is used, matching EnsembleMember.MAIN in
            // the log call below.
            final ModuleRunDescriptor moduleRunDescriptor = activeModuleRuns.get(moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
            if (moduleRunDescriptor == ModuleRunDescriptor.NONE) {
                log.info("No current run for " + moduleInstanceDescriptor);
                return;
            }
            log.info(moduleRunDescriptor.getChain().getInfoText(dataStore.getRuns().getWarmStates(),
                    moduleInstanceDescriptor, EnsembleMember.MAIN, t0, t1));
        } catch (final Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Returns the default display config files whose schema name equals schemaName, in config
     * order. Null arguments throw IllegalArgumentException. A file whose schema name cannot be
     * read is skipped instead of failing the call.
     */
    public static ConfigFile[] getDisplayConfigFiles(final Config config, final String schemaName) {
        if (config == null) throw new IllegalArgumentException("config == null");
        if (schemaName == null) throw new IllegalArgumentException("schemaName == null");

        final ArrayBuilder<ConfigFile> arrayBuilder = ConfigFile.clasz.newArrayBuilder();
        // filter ConfigFileSet on schema name.
        final ConfigFileSelection defaults = config.getDisplayConfigFiles().getDefaults();
        for (int i = 0, size = defaults.size(); i < size; i++) {
            final ConfigFile configFile = defaults.get(i);

            try {
                if (!TextUtils.equals(schemaName, configFile.getSchemaName())) continue;
            } catch (final Exception e) {
                continue; // ignore invalid configs
            }

            arrayBuilder.add(configFile);
        }
        return arrayBuilder.build();
    }

    /**
     * Searches every scadaDisplay.xsd display file for a panel with the given id and returns the
     * first match with its display. Choice items that carry a panel id reference are skipped; only
     * inline panels are compared. IOException is thrown when no such file exists or no panel
     * matches, and unmarshal errors propagate.
     */
    public static ScadaConfig getScadaConfig(Config config, String scadaPanelId) throws Exception {
        ConfigFile[] scadaConfigFiles = FewsUtils.getDisplayConfigFiles(config, "scadaDisplay.xsd");
        if (scadaConfigFiles.length < 1) {
            throw new IOException("scadaPanelId " + scadaPanelId +
                    " cannot be used since there is no scadaDisplay.xml available in DisplayConfigFiles");
        }

        for (ConfigFile configFile : scadaConfigFiles) {
            ScadaDisplayComplexType scadaDisplayConfig = configFile.unmarshal(ScadaDisplayComplexType.class);

            for (ScadaDisplayComplexTypeChoice scadaDisplayComplexTypeChoice : scadaDisplayConfig.getScadaDisplayComplexTypeChoice()) {
                if (scadaDisplayComplexTypeChoice.getScadaDisplayComplexTypeChoiceItem().getScadaPanelId() == null) {
                    ScadaPanelComplexType scadaPanelConfig = scadaDisplayComplexTypeChoice.getScadaDisplayComplexTypeChoiceItem().getScadaPanel();
                    if (scadaPanelId.equals(scadaPanelConfig.getId()))
                        return new ScadaConfig(scadaDisplayConfig, scadaPanelConfig);
                }
            }
        }
        throw new IOException("scadaPanelId " + scadaPanelId + " is not configured in any ScadaDisplay config file !");
    }

    /**
     * Pairs a SCADA display config with one of its panels, as found by getScadaConfig.
     */
    public static class ScadaConfig {

        private final ScadaDisplayComplexType display;
        private final ScadaPanelComplexType panel;

        /**
         * Package-private, so code outside this package only gets instances from getScadaConfig.
         */
        ScadaConfig(final ScadaDisplayComplexType display, final ScadaPanelComplexType panel) {
            this.display = display;
            this.panel = panel;
        }

        public ScadaDisplayComplexType getDisplayConfig() {
            return display;
        }

        public ScadaPanelComplexType getPanelConfig() {
            return panel;
        }
    }

    /**
     * Returns the first entry whose name ends with "clientConfig.xml", ignoring case, if its
     * schema is clientConfig.xsd. Otherwise it returns null. listFiles returns null when regionDir
     * is not a readable directory, and its order is not specified, so with several matches only
     * one is checked.
     */
    public static File getClientConfigFile(File regionDir) {
        File[] files = regionDir.listFiles(file -> TextUtils.endsWithIgnoreCase(file.getName(), "clientConfig.xml"));
        if (files == null) return null;
        if (files.length == 0) return null;
        if (!isClientConfigFile(files[0])) return null; // file name matches but schema is not clientConfig.xsd
        return files[0];
    }

    /**
     * Reads the whole file as text and compares its declared schema name; any read or parse error
     * counts as false.
     */
    public static boolean isClientConfigFile(File file) {
        try {
            return "clientConfig.xsd".equals(XmlUtils.getSchemaName(FileUtils.readText(file)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds a one-line summary of version, config revision, Java, OS, user, heap, database and
     * region. The database part covers four cases: no data source, embedded, a separate local
     * database ("ldb:"), or the server type with its version. Heap is shown in decimal megabytes:
     * 2,147,483,648 bytes prints as "2147m".
     */
    public static String getInfo(final ExtendedDataSource localDataSource, final DataStore dataStore,
                                 final String startViewMode) {
        final String databaseProductName;
        if (localDataSource == null)
            databaseProductName = "";
        else if (localDataSource.isEmbedded())
            databaseProductName = localDataSource.getTypeName();
        else if (localDataSource.getLocal() != localDataSource)
            databaseProductName = localDataSource.getTypeName() + ", ldb:" + localDataSource.getLocal().getTypeName();
        else
            databaseProductName = localDataSource.getTypeName() + ' ' + localDataSource.getDatabaseProductVersion();

        // The revision part is left out when there is no data store or no active revision id.
        final String revisionId = dataStore != null && dataStore.getConfig().getActiveRevisionId() != null ? ", config revision:" + dataStore.getConfig().getActiveRevisionId() : "";

        return FewsUtils.getVersionInfo() + revisionId +
                ", jre: " + SystemUtils.JAVA_VERSION +
                ", os:" + SystemUtils.OS_NAME + ", user:" + SystemUtils.getUserDisplayName() +
                ", mx: " + MemoryManager.HEAP_SIZE / 1000000L + "m" +
                ", db: " + databaseProductName +
                ", region: " + startViewMode;
    }

    /**
     * Joins implementation version, build number, the base build part and build type from the
     * application manifest. The build time is formatted as full month name, day and four-digit
     * year in US English, whatever the default locale.
     */
    public static String getVersionInfo() {
        final XManifest manifest = App.getManifest();
        final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
        return "version: " + manifest.getImplementationVersion() + ", build: " + manifest.getBuildNumber() +
                FewsUtils.getBaseBuildInfo() +
                ", " + dateFormat.format(manifest.getBuildTime()) +
                ", type: " + manifest.getBuildType();
    }

    /**
     * Gives an empty string for normal builds. For a patched build it gives " (patched from <base
     * sources version>) ", with spaces on both sides, from the main jar's manifest in the loaded
     * bin directory.
     */
    private static String getBaseBuildInfo() {
        if (!SystemUtils.isPatched()) return ""; // empty string for normal builds
        XManifest baseBuildManifest = SystemUtils.getManifest(BaseBuildUtils.getDelftFewsJar(BaseBuildUtils.getLoadedBinDir()));

        // no base build manifest available in bin: fall back on an empty manifest
        boolean calledByFewsClient = SystemUtils.getJarFile(FewsInstance.class) != null;
        if (baseBuildManifest == null && (calledByFewsClient || SystemUtils.isUnitTestRunning()))
            baseBuildManifest = new XManifest();

        assert baseBuildManifest != null;
        return " (patched from " + baseBuildManifest.getSourcesVersion() + ") ";
    }

    /**
     * Validates the region home directory. If the directory does not exist,
     * it is created. If that fails, an exception is thrown.
     * In addition variables in the region home directory are replaced
     * and the result is stored in the system property region.home.
     */
    public static File validateRegionDir() throws Exception {
        // A path starting with a single backslash, such as "\\region1" written as one backslash,
        // maps to LOCALAPPDATA/fews/region1. A UNC path starting with two backslashes is left as
        // given.
        String regionDirString = SystemUtils.getRequiredSystemProperty("region.home");
        // handle windows environment setting. Map to %LOCALAPPDATA%
        if (SystemUtils.IS_MS_WINDOWS && regionDirString.startsWith("\\") && !regionDirString.startsWith("\\\\"))
            regionDirString = new File(SystemUtils.getRequiredEnv("LOCALAPPDATA"), "fews/" + regionDirString.substring(1)).getPath();

        // Variables are replaced after the LOCALAPPDATA mapping, so a mapped path is also
        // processed.
        regionDirString = Application.replaceVariables(regionDirString);
        File regionDir = new File(regionDirString).getAbsoluteFile();
        // When canonical resolution fails the absolute path is kept.
        try {
            regionDir = regionDir.getCanonicalFile();
        } catch (final IOException ignore) {
        }
        // The property is updated before the directory exists, so it holds the resolved path even
        // if creation then fails.
        System.setProperty("region.home", regionDir.getPath());
        if (regionDir.exists()) return regionDir;

        try {
            // createDirectories also creates missing parents and does nothing for parts that
            // already exist.
            Files.createDirectories(regionDir.toPath());
        } catch (IOException e) {
            // The cause is not chained; only the directory path is kept in the message.
            throw new Exception("Can not create region dir " + regionDir);
        }
        return regionDir;
    }

    /**
     * On Windows only, adds the "windows" variant to the default locale when no variant is set,
     * then resets the decimal and grouping separators. A locale that already has a variant is left
     * alone.
     */
    public static void correctDefaultLocaleDecimalNumberSymbols() {
        if (!SystemUtils.IS_MS_WINDOWS) return;
        // keep variant if explicitly set
        final Locale defaultLocale = Locale.getDefault();
        if (!defaultLocale.getVariant().isEmpty()) return;

        // add "windows" as variant to the default locale
        Locale.setDefault(
                new Locale(
                        defaultLocale.getLanguage(),
                        defaultLocale.getCountry(),
                        "windows"));

        // reset symbols
        TextUtils.resetDecimalAndGroupingSeparator();
    }

    /**
     * Reads the "oldPID" system property as "<pid>_<start epoch millis>". It kills that process
     * only if it still runs and its start time matches exactly, so a reused PID is not killed. A
     * value that is not in that form makes Long.parseLong throw NumberFormatException.
     */
    public static void killOldFewsInstance() {
        final String oldPID = System.getProperty("oldPID");
        if (oldPID == null) return;
        // oldPid is a string with format number_start-time
        // e.g. 23146_1485338374358

        final ProcessHandle oldInstanceHandle = ProcessHandle.of(Long.parseLong(TextUtils.leftFrom(oldPID, '_'))).orElse(null);
        if (oldInstanceHandle == null) return; // no old process still running

        final Instant startInstant = oldInstanceHandle.info().startInstant().orElse(null);
        if (startInstant == null) return;

        // The stored start time must equal the process start in epoch milliseconds; any difference
        // means the PID now belongs to another process.
        if (startInstant.toEpochMilli() != Long.parseLong(TextUtils.rightFrom(oldPID, '_')))
            return; // oldPID from different process

        // destroy the still running process
        oldInstanceHandle.destroyForcibly();
    }

    /**
     * Raises Grib1RecordScanner's log level to ERROR so its warnings and lower messages are not
     * logged.
     */
    public static void excludeLoggingForCertainThirdPartyClasses() {
        LogUtils.setLevel(Grib1RecordScanner.class, Level.ERROR);
    }
}
