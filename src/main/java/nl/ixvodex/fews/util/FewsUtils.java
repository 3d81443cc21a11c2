/*
 * Static helpers for the time series display, its configuration and client start-up. Forecast keys
 * (workflow, forecast time, task run, current flag) are derived from time series headers, then
 * sorted and turned into legend text. The same keys, together with sets of wrapped TimeSeriesSets,
 * decide which headers or arrays are hidden. TimeSeriesSets are built from infos by collecting
 * readable and writable location indices per set and ensemble member. Start-up helpers wait for
 * initialization, resolve the region directory, and adjust the JVM-wide locale, logger levels,
 * system properties and the DISPLAY variable.
 */
package nl.ixvodex.fews.util;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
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
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.ScadaDisplayComplexType;
import nl.ixvodex.fews.castor.ScadaDisplayComplexTypeChoice;
import nl.ixvodex.fews.castor.ScadaPanelComplexType;
import nl.ixvodex.fews.common.basebuilds.BaseBuildUtils;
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
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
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
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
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
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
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
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.function.BiPredicate;
import nl.ixvodex.util.function.ToIntFunction;
import nl.ixvodex.util.swing.ProgressMonitorPlus;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ucar.nc2.grib.collection.Grib2Iosp;
import ucar.nc2.grib.grib1.Grib1Index;
import ucar.nc2.grib.grib1.Grib1RecordScanner;
import ucar.nc2.grib.grib2.Grib2Index;
import ucar.nc2.grib.grib2.Grib2Pds;

/**
 * Holds only static helpers and keeps no mutable state of its own. Several methods still change
 * process-wide settings: the default locale, the "region.home" property, logger levels and
 * environment variables.
 */
public final class FewsUtils {
    private static final Logger log = LogManager.getLogger();
    /**
     * Equality used by wrapTimeSeriesSet: two sets count as equal when timeSeriesEquals holds,
     * whatever their descriptions are.
     */
    public static final BiPredicate<TimeSeriesSet,TimeSeriesSet,Error> timeSeriesEqualsPredicate = (p1,p2)->p1.timeSeriesEquals(p2);
    /**
     * Adds description equality on top of timeSeriesEquals. It is used for statistics sets, whose
     * function label is written into the description before comparison.
     */
    public static final BiPredicate<TimeSeriesSet,TimeSeriesSet,Error> timeSeriesEqualsWithDescriptionPredicate = timeSeriesEqualsPredicate.and((p1,p2)->p1.descriptionEquals(p2));
    /**
     * Hashes on the parameter alone, so sets that differ in other fields share a bucket and the
     * predicate tells them apart.
     */
    public static final ToIntFunction<TimeSeriesSet,Error> timeSeriesHashCodeFunction = p->p.getParameter().hashCode();



    /**
     * Private so the class cannot be instantiated.
     */
    private FewsUtils() {}

    /**
     * Formats milliseconds as h:mm:ss using integer division, so fractions of a second are
     * dropped. Hours are neither padded nor wrapped: 3723000 gives h=1, m=2, s=3, which is
     * "1:02:03", and 90000000 gives "25:00:00". The two long extremes and zero get fixed texts
     * before any arithmetic.
     */
    public static String relativeTimeToHHMMString(long relativeTime) {
        if (relativeTime == Long.MIN_VALUE) return "MIN_VALUE";
        if (relativeTime == Long.MAX_VALUE) return "MAX_VALUE";
        if (relativeTime == 0) return "0";
        int h = (int) (relativeTime / 3600000L);
        int m = (int) ((relativeTime % 3600000L) / 60000L);
        int s = (int) ((relativeTime % 60000L) / 1000L);
        return h + ":" + TextUtils.padLeft(Integer.toString(m), 2, '0') + ":" + TextUtils.padLeft(Integer.toString(s), 2, '0');
    }

    /**
     * Returns the datum in the unit the header displays. It returns 0 for headers that are not
     * FewsTimeSeriesHeader and for parameter groups without a datum. A grid-cells-average set
     * takes the height of the first point of its first multipoint. Any other set takes the z of
     * the location's geo point for time Long.MAX_VALUE.
     */
    public static double getLocalDatum(TimeSeriesArray tsa) {
        TimeSeriesHeader header = tsa.getHeader();
        if (!(header instanceof FewsTimeSeriesHeader))
            return 0;
        FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
        if (!fewsHeader.getParameter().getGroup().hasDatum()) return 0;
        double localDatum;
        CoveragePostProcessing coveragePostProcessing = fewsHeader.getTimeSeriesSet().getCoveragePostProcessing();
        if (coveragePostProcessing.getType() == TimeSeriesPostProcessingType.GRID_CELLS_AVERAGE) {
            localDatum = (float) coveragePostProcessing.getGeoMultiPoints().get(0).getHeight(0);
        } else {
            localDatum = (float) fewsHeader.getLocation().getGeoPoint(Long.MAX_VALUE).getZ();
        }
        // Heights pass through float, and a missing height (NaN) counts as a datum of 0 rather
        // than spreading NaN into the values.
        if (Float.isNaN((float) localDatum)) localDatum = 0;
        // Converts only when the header shows display units and the group has a display unit
        // conversion; otherwise the stored-unit value is returned.
        if (!fewsHeader.isDisplayUnitUsed()) return localDatum;
        UnitConversion uc = fewsHeader.getParameter().getGroup().getDisplayUnitConversion();
        if (uc == null) {
            return localDatum;
        }
        localDatum = uc.convert((float) localDatum);
        return localDatum;
    }

    /**
     * Picks one Locations for a list of series. An empty list gives Location.NONE and a single
     * series gives its own location. For several series it reuses the first set's original
     * locations for the aggregation period when they match the headers position for position;
     * otherwise it builds a new list of each header's location in series order.
     */
    public static Locations getLocations(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeries, Period aggregationPeriod) {
        if (timeSeries.isEmpty()) {
            return Location.NONE;
        } else if (timeSeries.size() == 1) {
            return timeSeries.get(0).getHeader().getLocation();
        } else {
            Locations tssLocations = timeSeries.get(0).getHeader().getTimeSeriesSet().getOriginalLocations(aggregationPeriod);
            if (locationsEquals(timeSeries, tssLocations)) {
                return tssLocations;
            } else {
                return LocationUtils.asList(Location.clasz.newArrayFromMapped(timeSeries, (f -> f.getHeader().getLocation())));
            }
        }
    }

    /**
     * Compares by reference and by position, so the same locations in a different order, or a
     * different count, give false. Every header must be a FewsTimeSeriesHeader because of the
     * cast.
     */
    public static boolean locationsEquals(TimeSeriesArrays tsa, Locations locations) {
        if (tsa.size() != locations.size()) {
            return false;
        }
        for (int i = 0, size = tsa.size(); i < size; i++) {
            if (((FewsTimeSeriesHeader)tsa.get(i).getHeader()).getLocation() != locations.get(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the key that groups headers by the forecast they belong to, or null when the header
     * is neither simulated nor forecast, or when a needed descriptor is NONE or unknown. In
     * ADDED_BY_SPECIFIC_TASK_RUN mode, types without an external forecast time use the task run's
     * T0 as the time and false as the current flag. External forecasts use WorkflowDescriptor.NONE
     * and TaskRunDescriptor.NONE with the header's forecast time. Other simulated series use the
     * module instance run's task run and its current flag.
     */
    public static QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean> getForecastKey(FewsTimeSeriesHeader header, TimeSeriesViewMode viewMode, WorkflowDescriptors workflowDescriptors) {
        TimeSeriesType valueType = header.getTimeSeriesType();
        if (!valueType.isSimulatedOrForecast())
            return null;
        ModuleInstanceRunDescriptor moduleRunDescriptor=null;
        TaskRunDescriptor taskRunDescriptor = null;
        if (viewMode == TimeSeriesViewMode.ADDED_BY_SPECIFIC_TASK_RUN && !valueType.hasExternalForecastTime()) {
            taskRunDescriptor = header.getTaskRunDescriptor();
            if (taskRunDescriptor == TaskRunDescriptor.NONE) return null;
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            if (workflowDescriptor == null) return null;
            return new QuadKey<>(workflowDescriptor, taskRunDescriptor.getTime0(), taskRunDescriptor, false);
        }
        long forecastTime = header.getForecastTime();
        // Long.MIN_VALUE marks a header without a forecast time, so no key can be formed.
        if (forecastTime == Long.MIN_VALUE) return null;
        if (valueType.hasExternalForecastTime()) {
            return new QuadKey<>(WorkflowDescriptor.NONE, forecastTime, TaskRunDescriptor.NONE, false);
        } else {
            assert valueType.isSimulated();
            moduleRunDescriptor = header.getModuleInstanceRunDescriptor();
            if (moduleRunDescriptor == ModuleInstanceRunDescriptor.NONE)
                return null;
            taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            if(workflowDescriptor== null)
              return null;
            return new QuadKey<>(workflowDescriptor, forecastTime,taskRunDescriptor, moduleRunDescriptor.isCurrent());
        }
    }

    /**
     * Orders keys in this sequence: workflow by position in the given list, then newer forecast
     * time first, then current before not current. After that, an identical task run gives 0, a
     * null task run sorts first, a later dispatch time sorts first, and the task run id decides
     * last. Example: two keys of one workflow with times 1000 and 2000 sort with the 2000 key
     * first.
     */
    private static int compareForecastKey(QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean> k1, QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean> k2, UniqueList<WorkflowDescriptor> workflowDescriptors) {
        // Workflows are compared by reference and ordered by index; WorkflowDescriptor.NONE is at
        // index 0, so external forecasts come before any workflow.
        if (k1.getKey0() != k2.getKey0())  // external forecasts
            return workflowDescriptors.indexOf(k1.getKey0()) < workflowDescriptors.indexOf(k2.getKey0()) ? -1 : 1;

        if (k1.getKey1().longValue() != k2.getKey1().longValue()) {
            return k1.getKey1() > k2.getKey1() ? -1 : 1; // newer forecasts first
        } else if (!Objects.equals(k1.getKey3(),k2.getKey3())) {
            return k1.getKey3() ? -1 : 1; // current first
        } else if (k1.getKey2() == k2.getKey2()) {
            return 0;
        } else if (k1.getKey2()==null) {
            return -1;
        } else if (k2.getKey2()==null) {
            return 1;
        } else if (k1.getKey2().getDispatchTime() != k2.getKey2().getDispatchTime()) {
            return k1.getKey2().getDispatchTime() > k2.getKey2().getDispatchTime() ? -1 : 1; // newer forecasts first
        } else {
            return k1.getKey2().getId().compareTo(k2.getKey2().getId());
        }
    }

    /**
     * Collects distinct keys in header order, skipping headers without a key, then sorts them with
     * compareForecastKey. Each key's workflow is interned after NONE in first-seen order, so
     * workflows sort by first appearance with external forecasts first.
     */
    public static UniqueList<QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean>> getForecastKeys(FewsTimeSeriesHeaders headers, final TimeSeriesViewMode viewMode, final WorkflowDescriptors workflowDescriptors) {
        Set<QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean>> keys = new LinkedHashSet();

        final UniqueList<WorkflowDescriptor> workflowValues = WorkflowDescriptor.clasz.newUniqueList();
        workflowValues.add(WorkflowDescriptor.NONE);
        for (int i = 0, size = headers.size(); i < size; i++) {
            QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean> key = getForecastKey(headers.get(i), viewMode, workflowDescriptors);
            if (key != null) {
                workflowValues.intern(key.getKey0());
                keys.add(key);
            }
        }
        @SuppressWarnings("unchecked")
        QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>[] sortedKeys = keys.toArray(new QuadKey[keys.size()]);

        Arrays.sort(sortedKeys, new Comparator<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>>() {
            @Override
            public int compare(QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> k1,
                               QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean> k2) {
                return compareForecastKey(k1, k2, workflowValues);
            }
        });
        return new UniqueList<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>>(sortedKeys); // unique list preserves the sorting
    }

    /**
     * Builds the legend text, or null when there are no keys. Consecutive keys of one workflow
     * share a "Name:" heading, or the external label, and prefix is written before each heading
     * after the first. Each key then adds an optional 1-based "[n]", the task description, the
     * forecast time with its short time zone name, and marks for current, local (temporary system
     * activity) and what-if scenario.
     */
    public static String getForecastLegend(final UniqueList<QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean>> forecastKeys, boolean printIndex, String prefix, FewsEnvironment env) {
        if (forecastKeys.isEmpty()) return null;
        final StringBuilder toolTipText = new StringBuilder(16);
        // java.text.DateFormat is not thread-safe. Off the event dispatch thread a clone is used
        // so the environment's shared instance is never formatted from two threads.
        final java.text.DateFormat dateFormat = ThreadUtils.isEventDispatchThread() ? env.getDateFormat() : (java.text.DateFormat) env.getDateFormat().clone();
        WorkflowDescriptor prevWorkflowDescriptor = null;
        String prevDescription = null;
        for (int i = 0, size = forecastKeys.size(); i < size; i++) {
            QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor,Boolean> forecastKey = forecastKeys.get(i);
            WorkflowDescriptor workflowDescriptor = forecastKey.getKey0();
            TaskRunDescriptor taskRunDescriptor = forecastKey.getKey2();
            // Reference test on adjacent keys only: keys from getForecastKeys are sorted by
            // workflow, so each workflow gets one heading, while an unsorted list can repeat a
            // heading.
            if (workflowDescriptor != prevWorkflowDescriptor) {
                if (toolTipText.length() > 0) {
                    toolTipText.append(prefix);
                }
                if (workflowDescriptor == WorkflowDescriptor.NONE) {
                    toolTipText.append(Messages.get("TimeSeriesDialog.External"));
                } else {
                    toolTipText.append(workflowDescriptor.getName());
                }
                toolTipText.append(':');
                prevWorkflowDescriptor = workflowDescriptor;
            }
            toolTipText.append(' ');
            if (printIndex)
                toolTipText.append('[').append(1 + i).append(']');
            final String description = taskRunDescriptor.getTaskDescriptor().getDescription();
            // The description is written only when it is a different String object from the last
            // one written, so consecutive runs of one task don't repeat it. A null or empty
            // description is skipped and does not reset prevDescription.
            if (prevDescription != description && description != null && !description.isEmpty()) {
                prevDescription = description;
                toolTipText.append(' ');
                // Long descriptions are cut: a 60-character description becomes its first 50
                // characters followed by "...".
                int length=50;
                if (description.length()>length) {
                    toolTipText.append(description, 0, length).append("...");
                } else {
                    toolTipText.append(description);
                }
            }
            long forecastTime = forecastKey.getKey1();
            if (forecastTime != Long.MIN_VALUE) {
                toolTipText.append(' ').append(dateFormat.format(forecastTime)).append(' ').append(TimeZoneUtils.getShortDisplayName(dateFormat.getTimeZone(), forecastTime));
            }
            boolean current = forecastKey.getKey3();
            if (current) {
                toolTipText.append(' ').append(Messages.get("TimeSeriesDialog.Current"));
            }
            if (taskRunDescriptor.getSystemActivityDescriptor().isTemporary()) {
                toolTipText.append(' ').append(Messages.get("TimeSeriesDialog.Local"));
            }
            final WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
                toolTipText.append(' ').append(env.getIdNameDescription(whatIfScenarioDescriptor.getId(), whatIfScenarioDescriptor.getName(),null));
            }
        }
        return toolTipText.toString();
    }

    /**
     * Returns a list of the same length and order in which each hidden header is replaced by a
     * copy whose view period is Period.NEVER, instead of being removed. When isAllVisible holds,
     * the input list itself is returned. showAllBaseSets turns off matching by base set, so every
     * header is matched against the hidden sets by its own location.
     */
    public static FewsTimeSeriesHeaders removeReadPeriodInvisibleTimeSeries(FewsTimeSeriesHeaders headers,
                                                                            Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenTimeSeriesSets,
                                                                            Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenStatisticsTimeSeriesSets,
                                                                            boolean showAllBaseSets,
                                                                            Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor,Boolean>> hiddenForecastKeys,
                                                                            WorkflowDescriptors workflowDescriptors, TimeSeriesViewMode viewMode) {
        if (isAllVisible(hiddenTimeSeriesSets, hiddenStatisticsTimeSeriesSets, hiddenForecastKeys)) return headers;

        // Matching by base set is used only when no plain or statistics base set repeats;
        // otherwise hiding one location of a set would hide all its locations.
        boolean everyBaseSetUnique = isEveryBaseSetUnique(headers) && !showAllBaseSets;
        FewsTimeSeriesHeader[] hiddenHeaders = new FewsTimeSeriesHeader[headers.size()];
        for (int i = 0; i < hiddenHeaders.length; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            boolean hiddenForecast = hiddenForecastKeys.contains(getForecastKey(header, viewMode, workflowDescriptors));
            boolean invisible = isInvisible(hiddenTimeSeriesSets, hiddenStatisticsTimeSeriesSets, everyBaseSetUnique, header);
            hiddenHeaders[i] = invisible || hiddenForecast ? header.createCopyNewViewPeriod(Period.NEVER) : header;
        }
        return new FewsTimeSeriesHeaders(hiddenHeaders);
    }

    /**
     * True only when all three collections are empty; a null statistics set counts as not all
     * visible, so the caller goes on to check each header.
     */
    private static boolean isAllVisible(Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenTimeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenStatisticsTimeSeriesSets, Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> hiddenForecastKeys) {
        if (!hiddenForecastKeys.isEmpty()) return false;
        if (!hiddenTimeSeriesSets.isEmpty()) return false;
        if (hiddenStatisticsTimeSeriesSets==null || !hiddenStatisticsTimeSeriesSets.isEmpty()) return false;
        return true;
    }

    /**
     * A non-null statistics set makes this always answer false, so in that case headers are hidden
     * only by forecast key. Sets with a location selection filter are always matched per location,
     * never by base set.
     */
    private static boolean isInvisible(Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenTimeSeriesSets, Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenStatisticsTimeSeriesSets, boolean everyBaseSetUnique, FewsTimeSeriesHeader header) {
        boolean isEnsembleMain = header.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
        boolean isBaseSetUnique = everyBaseSetUnique && !isEnsembleMain;
        if (hiddenStatisticsTimeSeriesSets==null) {
            return isInvisible(header, hiddenTimeSeriesSets, isBaseSetUnique);
        } else {
            return false;
        }
    }

    /**
     * Drops a header only when it matches both the plain and the statistics hidden sets. It
     * returns the input unchanged when both sets are empty or there are no headers. Both sets must
     * be non-null.
     */
    public static FewsTimeSeriesHeaders getVisibleTimeSeriesHeader(FewsTimeSeriesHeaders headers,
                                                                   Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenTimeSeriesSets,
                                                                   Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenStatisticsTimeSeriesSets) {
        if (hiddenTimeSeriesSets.isEmpty() && hiddenStatisticsTimeSeriesSets.isEmpty()) {
            return headers;
        }
        if (headers.isEmpty()) {
            return headers;
        }
        boolean everyBaseSetUnique = isEveryBaseSetUnique(headers);
        FewsTimeSeriesHeader[] visibleHeaders = new FewsTimeSeriesHeader[headers.size()];

        int size = 0;
        for (int i = 0; i < visibleHeaders.length; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            boolean isEnsembleMain = header.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
            boolean isBaseSetUnique = everyBaseSetUnique && !isEnsembleMain;
            if (isInvisible(header, hiddenTimeSeriesSets, isBaseSetUnique) && isInvisible(header, hiddenStatisticsTimeSeriesSets, isBaseSetUnique)) {
                continue;
            }
            visibleHeaders[size++] = header;
        }
        return new FewsTimeSeriesHeaders(Arrays.copyOf(visibleHeaders, size));
    }

    /**
     * With useBeSetForNow the base set is looked up, so hiding it hides every location of that
     * set. Otherwise the set narrowed to the header's location, ensemble member and module
     * instance is looked up. Both lookups use the equality of wrapTimeSeriesSet.
     */
    public static boolean isInvisible(FewsTimeSeriesHeader header,
                                         Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenSets,
                                         boolean useBeSetForNow) {
        if (useBeSetForNow)
            return hiddenSets.contains(wrapTimeSeriesSet(header.getTimeSeriesSet().getBaseTimeSeriesSet()));
        else
            return hiddenSets.contains(wrapTimeSeriesSet(createUniqueTimeSeriesSetForHeader(header.getTimeSeriesSet(), header)));
    }

    /**
     * Like isInvisible, but the wrapped set carries the statistic's distinct label as its
     * description. Two statistics on one set with different functions are therefore hidden
     * independently.
     */
    private static boolean isInvisibleStatistics(FewsStatisticHeader statisticHeader,
                                                 Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenSets,
                                                 boolean useBeSetForNow) {
        String labelField = getDistinctStatisticsLabel(statisticHeader);
        if (useBeSetForNow)
            return hiddenSets.contains(wrapTimeSeriesSetWithDescription(statisticHeader.getTimeSeriesSet().getBaseTimeSeriesSet(), labelField));
        else
            return hiddenSets.contains(wrapTimeSeriesSetWithDescription(createUniqueTimeSeriesSetForHeader(statisticHeader.getTimeSeriesSet(), statisticHeader), labelField));
    }

    /**
     * Returns a new TimeSeriesArrays with the visible arrays in input order. ignoreForecast drops
     * every non-statistics array, leaving only statistics, and also bypasses the early return
     * below. ignoreIsUnique forces per-location matching. Non-statistics arrays are hidden by
     * forecast key or by the plain hidden sets, and statistics arrays only by the statistics
     * hidden sets. Every header must be a FewsTimeSeriesHeader because of the cast.
     */
    public static TimeSeriesArrays getVisibleTimeSeries(TimeSeriesArrays series,
                                                          Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenTimeSeriesSets,
                                                          Set<OverrideEqualsWrapper<TimeSeriesSet>> hiddenStatisticsTimeSeriesSets, boolean ignoreForecast, boolean ignoreIsUnique,
                                                          Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> hiddenForecastKeys,
                                                          WorkflowDescriptors workflowDescriptors, TimeSeriesViewMode viewMode) {
        if (!ignoreForecast && hiddenTimeSeriesSets.isEmpty() && hiddenStatisticsTimeSeriesSets.isEmpty() && hiddenForecastKeys.isEmpty()) {
            return series;
        }
        if (series.isEmpty()) {
            return series;
        }
        boolean everyBaseSetUnique = !ignoreIsUnique && isEveryBaseSetUnique(FewsTimeSeriesHeaders.getHeaders(series));
        TimeSeriesArrays visibleSeries = new TimeSeriesArrays(FewsTimeSeriesHeader.class, series.size());
        for (int i = 0, len = series.size(); i < len; i++) {
            TimeSeriesArray tsa = series.get(i);

            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) tsa.getHeader();
            boolean isStatistics = header instanceof FewsStatisticHeader;
            if (!isStatistics && ignoreForecast)
                continue;
            if (!isStatistics && isHiddenForecast(hiddenForecastKeys, workflowDescriptors, viewMode, header))
                continue;

            boolean isEnsembleMain = header.getTimeSeriesSet().getLocationSelectionFilter() != TimeSeriesSet.SelectionFilter.NONE;
            boolean isBaseSetUnique = everyBaseSetUnique && !isEnsembleMain;
            if (isStatistics && isInvisibleStatistics((FewsStatisticHeader) header, hiddenStatisticsTimeSeriesSets, isBaseSetUnique))
                continue;
            if (!isStatistics && isInvisible(header, hiddenTimeSeriesSets, isBaseSetUnique))
                continue;
            visibleSeries.add(tsa);
        }
        return visibleSeries;
    }

    /**
     * Only simulated or forecast series can be hidden by forecast key; all other types always
     * answer false.
     */
    private static boolean isHiddenForecast(Set<QuadKey<WorkflowDescriptor, Long, TaskRunDescriptor, Boolean>> hiddenForecastKeys, WorkflowDescriptors workflowDescriptors, TimeSeriesViewMode viewMode, FewsTimeSeriesHeader header) {
        if (!header.getTimeSeriesType().isSimulatedOrForecast()) return false;
        QuadKey<WorkflowDescriptor,Long,TaskRunDescriptor,Boolean> forecastKey = getForecastKey(header, viewMode, workflowDescriptors);
        return hiddenForecastKeys.contains(forecastKey);
    }

    /**
     * False as soon as a base set repeats among plain headers, or among statistics headers, and
     * its ensemble selection is NONE or ONLY_MAIN. Repeats with a member selection are allowed
     * because each member is its own series. Plain and statistics headers are counted separately,
     * so a statistic on a plain series' base set is no repeat. Example: one base set at locations
     * A and B, without ensembles, gives false, and hidden sets are then matched per location.
     */
    public static boolean isEveryBaseSetUnique(FewsTimeSeriesHeaders headers) {
        Set<OverrideEqualsWrapper<TimeSeriesSet>> baseSets = new HashSet(headers.size());
        Set<OverrideEqualsWrapper<TimeSeriesSet>> baseSetsStat = new HashSet(headers.size());
        int size = headers.size();
        for (int i = 0; i < size; i++) {
            FewsTimeSeriesHeader header = headers.get(i);
            boolean isStatistics = header instanceof FewsStatisticHeader;
            OverrideEqualsWrapper<TimeSeriesSet> tsStatus = wrapTimeSeriesSet(header.getTimeSeriesSet().getBaseTimeSeriesSet());
            if ((isStatistics && !baseSetsStat.add(tsStatus)) || (!isStatistics && !baseSets.add(tsStatus))) {
                EnsembleSelection ensembleSelection = header.getTimeSeriesSet().getBaseTimeSeriesSet().getEnsembleSelection();
                if (ensembleSelection.equals(EnsembleSelection.NONE) || ensembleSelection.equals(EnsembleSelection.ONLY_MAIN))
                    return false; // duplicate time series set
            }
        }
        return true;
    }

    /**
     * Returns true at once when initialization is already complete. Otherwise it opens a modal,
     * blocking, indeterminate dialog that can be cancelled, while a background thread waits and
     * closes the dialog once every required condition holds. The call returns false only when the
     * user cancelled.
     */
    public static boolean waitForInitializationWithProgressBar(final FewsEnvironment fewsEnvironment, final Component parent, boolean requireSession, final boolean requireSync) {
        boolean finished = isInitializationFinished(fewsEnvironment, requireSession, requireSync);
        if (finished)
            return true;
        final ProgressMonitorPlus progressMonitor = new ProgressMonitorPlus(parent, "Initialization");
        progressMonitor.setModal(true);
        progressMonitor.setBlock(true);
        progressMonitor.setIndeterminate(true);
        progressMonitor.setOkButtonVisible(false);
        progressMonitor.setCancelable(true);
        progressMonitor.setFocusable(false);

        Thread thread = ThreadUtils.newThread(() -> waitForInitializationRunnable(fewsEnvironment, progressMonitor, requireSession, requireSync), "_waitForInitialization");
        thread.start();
        // The thread is started before show() so it can close the dialog; with blocking set,
        // show() returns only after that close or a cancel.
        progressMonitor.show();
        // After a cancel the waiting loops would keep polling forever, so the thread is stopped
        // here.
        ThreadUtils.stop(thread);
        return !progressMonitor.isCanceled();
    }

    /**
     * Checks the same three conditions, in the same order, that waitForInitializationRunnable
     * waits for.
     */
    private static boolean isInitializationFinished(FewsEnvironment fewsEnvironment, boolean requireSession, boolean requireSync) {
        if (!fewsEnvironment.getDataStore().getRuns().isInitialRefreshFinished())
            return false;
        if (requireSync && !fewsEnvironment.isInitialSynchCompleted())
            return false;
        if (requireSession && fewsEnvironment.getSystemActivityDescriptor() == SystemActivityDescriptor.NONE)
            return false;
        return true;
    }

    /**
     * Waits in order for the initial run refresh, then for the initial synchronization and then
     * for a session, each polled every 100 ms. The note shows the current step. The loops have no
     * time limit, so a condition that never holds ends only by cancel.
     */
    private static void waitForInitializationRunnable(FewsEnvironment env, ProgressMonitorPlus progressMonitor, boolean requireSession, boolean requireSync) {
        progressMonitor.setNote("Update indices");
        env.getDataStore().getRuns().waitForInitialRefresh();
        if (requireSync) {
            progressMonitor.setNote("Initial synchronization");
            while (!env.isInitialSynchCompleted()) {
                ThreadUtils.sleep(100);
            }
        }
        if (requireSession) {
            progressMonitor.setNote("Create session");
            while (env.getSystemActivityDescriptor() == SystemActivityDescriptor.NONE) {
                ThreadUtils.sleep(100);
            }
        }
        progressMonitor.close();
    }

    /**
     * Parses the default module config file with this id through TimeSeriesSetsConfigFileParser
     * and returns its sets in parser order. The parser gets a placeholder task run whose status is
     * always RUNNING and whose T0 is fixed at DateUtils.YEAR2000. Its workflow navigator run time
     * is built from the default region config.
     */
    public static TimeSeriesSets getTimeSeriesSetsFromModuleConfigFile(String fileId, Class parserClass, DataStore dataStore) throws Exception {
        Config config = dataStore.getConfig();
        ConfigFile configFile = config.getModuleConfigFiles().getDefaults().get(fileId);
        TaskRunDescriptor dummy=new TaskRunDescriptor("dummy") {
            @Override
            public TaskRunStatus getStatus() {
                return TaskRunStatus.RUNNING;
            }

            @Override
            public long getTime0() {
                return DateUtils.YEAR2000;
            }
        };
        dummy.setWorkflowNavigatorRunTime(new TaskRunTime(dataStore, config.getDefaultRegionConfig(), TaskRunDescriptor.NONE, WorkflowDescriptor.NONE));
        TimeSeriesSetsConfigFileParser parser = new TimeSeriesSetsConfigFileParser(parserClass, NavigatorObjectType.CONFIGURATION, dummy);
        parser.parse(configFile);
        ArrayList<NavigatorTimeSeriesSet> navigatorTimeSeriesSets = parser.getTimeSeriesSets();
        List<TimeSeriesSet> timeSeriesSetList = new ArrayList<>();
        for (int i = 0, len = navigatorTimeSeriesSets.size(); i < len; i++) {
            timeSeriesSetList.add(navigatorTimeSeriesSets.get(i).getTimeSeriesSet());
        }
        return new TimeSeriesSets(timeSeriesSetList);
    }

    /**
     * Builds the sets the user may see for the selected locations, parameters and qualifiers. It
     * returns TimeSeriesSets.NONE when no locations or parameters are selected, or when nothing
     * was collected. Read access comes from the given filters and write access from edit
     * permissions. Each matching info adds its location index to the read or write index set of
     * its (set, ensemble member) key. Every key then yields a read-only set, a writable set, or
     * both, and the filters' additional sets are appended at the end.
     */
    public static TimeSeriesSets getTimeSeriesSets(TimeSeriesInfos infos, Filters filters, RegionLocations allLocations, Locations selectedLocations, Parameters parameters, Qualifiers qualifierSet, boolean sort, TimeSeriesValueType... onlyTypes) {
        if (selectedLocations.isEmpty()) return TimeSeriesSets.NONE;
        if (parameters.isEmpty()) return TimeSeriesSets.NONE;
        Qualifiers[] qualifiers = QualifierUtils.getGroupedQualifiers(qualifierSet);
        long[] filtersFilter = BinaryUtils.createBitSet(Filter.getFilterCount(), null);
        filters.addTo(filtersFilter);
        long[] editFilter = getEditPermissionsBitSet(filters);

        TimeSeriesInfos selInfos = infos.getSubSet(selectedLocations, parameters, qualifierSet);

        Map<Box<TimeSeriesSet.AnyLocation,EnsembleMember>, QuadKey<IntSet,IntSet,Filter,Integer>> locations = new LinkedHashMap();
        for (int i = 0, size = selInfos.size(); i < size; i++) {
            TimeSeriesInfo timeSeriesInfo = selInfos.get(i);
            collectReadAndWriteLocationsPerTimeSeriesSet(timeSeriesInfo, qualifiers, filters, filtersFilter, editFilter, onlyTypes, locations);
        }
        if (locations.isEmpty()) return TimeSeriesSets.NONE;

        Entry<Box<TimeSeriesSet.AnyLocation,EnsembleMember>,QuadKey<IntSet,IntSet,Filter,Integer>>[] keyArrays = locations.entrySet().toArray(new Entry[locations.size()]);
        if (sort) Arrays.sort(keyArrays, FewsUtils::filterComparator);
        ArrayList<TimeSeriesSet> timeSeriesSets = new ArrayList<>();
        HashMap<Locations,Locations> canonicals = new HashMap<>();

        for (Entry<Box<TimeSeriesSet.AnyLocation,EnsembleMember>,QuadKey<IntSet,IntSet,Filter,Integer>> entry : keyArrays) {
            QuadKey<IntSet,IntSet, Filter, Integer> value = entry.getValue();
            TimeSeriesSet.AnyLocation timeSeriesSet = entry.getKey().getObject0();
            EnsembleMember ensembleMemberId = entry.getKey().getObject1();

            IntSet readIndices = value.getKey0();
            IntSet writeIndices = value.getKey1();

            // After this step a location belongs to only one of the two resulting sets, and the
            // writable one takes it.
            readIndices.removeAll(writeIndices);  // write includes read

            EnsembleSelection readSelection;
            // A set without a defined period keeps its own ensemble selection for non-main
            // members; in every other case the selection is narrowed to the collected member.
            if (!timeSeriesSet.isPeriodDefined() && ensembleMemberId != EnsembleMember.MAIN)
                readSelection = timeSeriesSet.getEnsembleSelection();
            else
                readSelection = ensembleMemberId.toSelection();

            if (!readIndices.isEmpty()) {
                // toList shares equal location lists through canonicals, so sets over the same
                // locations reuse one Locations instance.
                Locations ros = toList(canonicals, readIndices, allLocations, sort);
                timeSeriesSets.add(timeSeriesSet.toTimeSeriesSet(ros).createForEnsembleSelection(readSelection).toReadOnly());
            }
            if (!writeIndices.isEmpty()) {
                Locations ros = toList(canonicals, writeIndices, allLocations, sort);
                timeSeriesSets.add(timeSeriesSet.toTimeSeriesSet(ros).createForEnsembleSelection(readSelection).toWritable());
            }
        }
        setSelectedLocationsInAdditionalSets(filters, selectedLocations, timeSeriesSets);

        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * For each filter that has additional sets, adds copies of them limited to the selected
     * locations that lie in the filter's original locations for Period.ANY_TIME. A filter is
     * skipped when that intersection comes back as Location.NONE.
     */
    private static void setSelectedLocationsInAdditionalSets(Filters filters, Locations selectedLocations,
                                                             ArrayList<TimeSeriesSet> timeSeriesSets) {
        for (int k = 0, size = filters.size(); k < size; k++) {
            Filter filter = filters.get(k);
            TimeSeriesSets additionalTimeSeriesSets = filter.getAdditionalTimeSeriesSets();
            if (additionalTimeSeriesSets != null && !additionalTimeSeriesSets.isEmpty()) {
                Locations originalForecastPeriodLocations = filter.getOriginalLocations(Period.ANY_TIME);
                Locations addedLocations = selectedLocations.retainAll(originalForecastPeriodLocations);
                if (addedLocations == Location.NONE) continue;
                for (int t = 0, tsSize = additionalTimeSeriesSets.size(); t < tsSize; t++) {
                    TimeSeriesSet timeSeriesSet = additionalTimeSeriesSets.get(t);
                    timeSeriesSets.add(timeSeriesSet.toBuilder().setSelectedLocations(addedLocations).build());
                }
            }
        }
    }

    /**
     * Sorts by configured order (key3), then by filter identity, then by ensemble member. Identity
     * hash codes break the last ties, so the order of such entries can differ between runs.
     */
    private static int filterComparator(Entry<Box<TimeSeriesSet.AnyLocation,EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> a, Entry<Box<TimeSeriesSet.AnyLocation,EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> b) {
        int cmp = Integer.compare(a.getValue().getKey3(), b.getValue().getKey3());
        if (cmp != 0) return cmp;

        Filter af = a.getValue().getKey2();
        Filter bf = b.getValue().getKey2();
        cmp = Integer.compare(af.getIdentity(), bf.getIdentity());
        if (cmp != 0) return cmp;

        cmp = a.getKey().getObject1().compareTo(b.getKey().getObject1());
        if (cmp != 0) return cmp;
        return Integer.compare(System.identityHashCode(a), System.identityHashCode(b));
    }

    /**
     * One bit per filter index, set only for the given filters whose edit permission the current
     * user holds according to Permissions.getInstance().
     */
    private static long[] getEditPermissionsBitSet(Filters filters) {
        long[] bitSet = BinaryUtils.createBitSet(Filter.getFilterCount(), null);
        for (int i = 0, size = filters.size(); i < size; i++) {
            Filter filter = filters.get(i);
            if (Permissions.getInstance().hasPermission(filter.getEditPermission()))
                BinaryUtils.setBit(bitSet, filter.getIndex());
        }
        return bitSet;
    }

    /**
     * Distinct module instances of the activities, skipping NONE; null input gives null. The array
     * comes from a HashSet, so its order is unspecified.
     */
    public static ModuleInstanceDescriptor[] getModuleInstanceDescriptors(WorkflowPluginActivity[] workflowPluginActivities) {
        if (workflowPluginActivities == null)
            return null;
        Set<ModuleInstanceDescriptor> moduleInstanceDescriptorsSet = new HashSet<>();
        for (WorkflowPluginActivity activity : workflowPluginActivities) {
            ModuleInstanceDescriptor moduleInstanceDescriptor = activity.getModuleInstanceDescriptor();
            if (moduleInstanceDescriptor != ModuleInstanceDescriptor.NONE) {
                moduleInstanceDescriptorsSet.add(moduleInstanceDescriptor);
            }
        }
        return moduleInstanceDescriptorsSet.toArray(new ModuleInstanceDescriptor[moduleInstanceDescriptorsSet.size()]);
    }

    /**
     * Leaf indices of the activities, skipping -1; null input gives null.
     */
    public static IntSet getWorkflowModuleInstanceIndicesIncludedInRun(WorkflowPluginActivity[] workflowPluginActivities) {
        if (workflowPluginActivities == null)
            return null;
        IntSet workflowLeafIndicesIncludedInRun = new IntSet(workflowPluginActivities.length);
        for (WorkflowPluginActivity activity : workflowPluginActivities) {
            int leafIndex = activity.getLeafIndex();
            if (leafIndex != -1) {
                workflowLeafIndicesIncludedInRun.add(leafIndex);
            }
        }
        return workflowLeafIndicesIncludedInRun;
    }

    /**
     * Adds one info's location to the read or write index set of its (set, ensemble member) key in
     * locations. The info is skipped when its value type is not among onlyValueTypes (when any are
     * given, compared by reference) or its qualifiers are not included. The key's set is narrowed
     * to the info's module instance when the filter result names one. The info is dropped when no
     * filter with a read bit contains it.
     */
    private static void collectReadAndWriteLocationsPerTimeSeriesSet(TimeSeriesInfo timeSeriesInfo, Qualifiers[] qualifiersFilter, Filters filters, long[] readBitSet, long[] writeBitSet, TimeSeriesValueType[] onlyValueTypes, Map<Box<TimeSeriesSet.AnyLocation, EnsembleMember>, QuadKey<IntSet, IntSet, Filter, Integer>> locations) {
        TimeSeriesSet.AnyLocation timeSeriesSet = timeSeriesInfo.getTimeSeriesSet().forAnyLocation();

        if (onlyValueTypes.length > 0 && !ObjectArrayUtils.containsReference(onlyValueTypes, timeSeriesSet.getValueType()))
            return;
        if (!QualifierUtils.includes(timeSeriesSet.getQualifierSet(), qualifiersFilter))
            return;
        TimeSeriesSet.AnyLocation tsSet = timeSeriesInfo.getTimeSeriesSet().forAnyLocation();
        FilterModuleInstanceSetResult filterModuleInstanceSetResult = timeSeriesInfo.getFilterModuleInstanceSetResult();
        if (filterModuleInstanceSetResult != null && filterModuleInstanceSetResult.getModuleInstanceDescriptor() != ModuleInstanceDescriptor.NONE) {
            // The narrowed tsSet becomes the map key, while filter containment below still tests
            // the un-narrowed timeSeriesSet.
            tsSet = tsSet.toTimeSeriesSet(timeSeriesInfo.getOriginalLocation()).createForModuleInstance(filterModuleInstanceSetResult.getModuleInstanceDescriptor()).forAnyLocation();
        }
        boolean write=false;
        Filter commonFilter=null;
        // The sets of this version do not know their filters: the given filters that hold the set
        // at this location are its filters.
        for (int i = 0, fs = filters.size(); i < fs; i++) {
            Filter filter = filters.get(i);
            if (!filter.contains(timeSeriesSet, timeSeriesInfo.getOriginalLocation())) continue;
            if (BinaryUtils.isBitSet(readBitSet, filter.getIndex())) {
                // The first readable filter that contains the set is kept; it decides the sort
                // order through filterComparator.
                if (commonFilter==null)
                    commonFilter = filter;
                // Writing needs a writable set or an editable filter, and also an edit-permission
                // bit for that same filter.
                if (tsSet.isWritable() || filter.isEditable()) {
                    if (BinaryUtils.isBitSet(writeBitSet, filter.getIndex())) {
                        write = true;
                    }
                }
            }
        }
        if (commonFilter == null)
            return;

        Box<TimeSeriesSet.AnyLocation,EnsembleMember> key = new Box<>(tsSet, timeSeriesInfo.getEnsembleMember());
        QuadKey<IntSet, IntSet, Filter, Integer> map = locations.get(key);
        if (map == null) {
            // The order is fixed when the key is first seen: the set's position in the filters, or
            // the qualifier set's index when no filter lists the set.
            int order = filters.indexOfTimeSeriesSet(tsSet);
            if (order == -1) {
                order = tsSet.getQualifierSet().getIndex();
            }
            map = new QuadKey<>(new IntSet(), new IntSet(), commonFilter, order);
            locations.put(key, map);
        }
        IntSet modifiableSet = write ? map.getKey1() : map.getKey0();
        modifiableSet.add(timeSeriesInfo.getOriginalLocation().getIndex());
    }

    /**
     * Maps location indices to locations of allLocations, in Location's natural order when sort is
     * set and in IntSet.toArray order otherwise. It returns the first equal list already in
     * canonicals, or registers this one. Empty indices give Location.NONE, which is never put into
     * canonicals.
     */
    private static Locations toList(Map<Locations, Locations> canonicals, IntSet indices, RegionLocations allLocations, boolean sort) {
        if (indices.isEmpty()) return Location.NONE;
        int[] locationIndices = indices.toArray();
        Location[] array = new Location[locationIndices.length];
        for (int i = 0; i < array.length; i++) {
            array[i] = allLocations.get(locationIndices[i]);
        }
        if (sort) Arrays.sort(array);
        Locations list = LocationUtils.asList(array);
        Locations canonical = canonicals.putIfAbsent(list, list);
        return canonical != null ? canonical : list;
    }
    
    /**
     * The explorer config's region id wins when the file is given and yields one. Otherwise the
     * instance name is upper-cased and cut at its first underscore, and "none" is returned when
     * there is no instance name. Example: "abc_test" becomes "ABC_TEST" and then "ABC". A name
     * starting with "_" does not match the pattern and is returned whole.
     */
    public static String getRegionId(ConfigFile defaultFile) {
                           
        if (defaultFile != null) {
            String id = DataStoreCastorUtils.getRegionIdFromExplorerConfig(defaultFile);
            if (id != null) return id;
        }
        
        String instanceName = FewsInstance.getName();
        if (instanceName == null) return "none";
        String displayName = instanceName.toUpperCase();

        Matcher matcher = Pattern.compile("([^_]+)_.*").matcher(displayName);
        if (matcher.matches()) {
            return matcher.replaceAll("$1");
        }
        return displayName;
    }

    /**
     * Asks the user to pick one of the workflow's export-state module instances, sorted by name.
     * It then logs the current main-ensemble run's chain info for the screening and warm state
     * times, followed by the archive state times newest first. Cancelling returns silently, and
     * any exception is logged instead of thrown.
     */
    public static void logVisibleStates(DataStore dataStore, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor, ActiveModuleRuns runs, long screeningTime, long warmStateTime, Component parent) {
        try {
            ModuleInstanceDescriptor[] stateExporters = dataStore.getConfig().getModuleConfigQuickScanner().getExportStateModuleInstanceDescriptors(Properties.NONE, workflowDescriptor, ModuleInstanceDescriptor.NONE, regionConfig);

            if (stateExporters.length==0) {
                JOptionPane.showMessageDialog(parent, "No export state activities is selected workflow");
                return;
            }
            Arrays.sort(stateExporters, Comparator.comparing(ModuleInstanceDescriptor::getName));
            ModuleInstanceDescriptor moduleInstanceDescriptor;
            // Fewer than five choices are shown as buttons; more are shown in a selection list.
            if (stateExporters.length < 5) {
                //Option buttons for default behaviors
                int output = JOptionPane.showOptionDialog(parent, null, "Select export state module instance", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, stateExporters, null);
                // showOptionDialog returns JOptionPane.CLOSED_OPTION (-1) when the dialog is
                // closed, otherwise the index of the chosen button.
                moduleInstanceDescriptor = output == -1 ? null : stateExporters[output];
            } else {
                // showInputDialog returns the chosen option, or null on cancel.
                moduleInstanceDescriptor = (ModuleInstanceDescriptor) JOptionPane.showInputDialog(parent, null, "Select export state module instance", JOptionPane.PLAIN_MESSAGE, null, stateExporters, null);
            }
            if (moduleInstanceDescriptor == null) return;

            ModuleRunDescriptor run = runs.get(moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
            long[] archiveStateTimes = getSortedArchiveStateTimes(dataStore, moduleInstanceDescriptor);

            if (run==ModuleRunDescriptor.NONE && archiveStateTimes.length==0) {
                log.info("No current run for " + moduleInstanceDescriptor);
                return;
            }
            if (run!=ModuleRunDescriptor.NONE) {
                log.info(run.getChain().getInfoText(dataStore.getRuns().getWarmStates(), moduleInstanceDescriptor, EnsembleMember.MAIN, screeningTime, warmStateTime));
            }
            Date[] warmStateTimes = Clasz.dates.newArrayFromMapped(LongArrayUtils.box(archiveStateTimes), (value) -> new Date(value.longValue()));
            log.info("Imported from archive state times %s", TextUtils.join(warmStateTimes, ','));
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Collects the archive state times, sorts them ascending and reverses them, so the newest
     * comes first: [3,1,2] becomes [1,2,3] and then [3,2,1].
     */
    private static long[] getSortedArchiveStateTimes(DataStore dataStore, ModuleInstanceDescriptor moduleInstanceDescriptor) {
        TimeSet times=new TimeSet();
        dataStore.getRuns().getWarmStates().findArchiveStateTimes(moduleInstanceDescriptor, times);
        long[] timeArray = times.toArray();
        Arrays.sort(timeArray);
        LongArrayUtils.reverse(timeArray);
        return timeArray;
    }

    /**
     * Returns the default display config files whose schema name equals schemaName, keeping config
     * order. A file whose schema name cannot be read is skipped rather than failing the call. Null
     * arguments throw IllegalArgumentException.
     */
    public static ConfigFile[] getDisplayConfigFiles(Config config, String schemaName) {
        if (config == null) throw new IllegalArgumentException("config == null");
        if (schemaName == null) throw new IllegalArgumentException("schemaName == null");

        ArrayBuilder<ConfigFile> builder = ConfigFile.clasz.newArrayBuilder();
        ConfigFileSelection files = config.getDisplayConfigFiles().getDefaults();
        for (int i = 0, numFiles = files.size(); i < numFiles; i++) {
            ConfigFile file = files.get(i);
            try {
                if (!TextUtils.equals(schemaName, file.getSchemaName()))
                    continue;
            } catch (Exception e) {
                continue;
            }
            builder.add(file);
        }
        return builder.build();
    }


    /**
     * Pairs a parsed display file with the panel found in it; the constructor is package-private,
     * so getScadaConfig and this package create the instances.
     */
    public static class ScadaConfig {
        private final ScadaDisplayComplexType display;
        private final ScadaPanelComplexType panel;

        ScadaConfig(ScadaDisplayComplexType display, ScadaPanelComplexType panel) {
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
     * Unmarshals each scadaDisplay.xsd file in order and returns the first inline panel with this
     * id, together with its display. Unmarshal errors propagate. An IOException is thrown when
     * there are no such files or no panel matches.
     */
    public static ScadaConfig getScadaConfig(Config config, String scadaPanelId) throws Exception {
        final ConfigFile[] displayConfigFiles = getDisplayConfigFiles(config, "scadaDisplay.xsd");
        if (displayConfigFiles.length < 1) throw new IOException("scadaPanelId " + scadaPanelId + " cannot be used since there is no scadaDisplay.xml available in DisplayConfigFiles");
        for (ConfigFile file : displayConfigFiles) {
            ScadaDisplayComplexType displayConfig = file.unmarshal(ScadaDisplayComplexType.class);
            for (ScadaDisplayComplexTypeChoice choice : displayConfig.getScadaDisplayComplexTypeChoice()) {
                // Choices with a non-null panel id refer to a panel elsewhere and are skipped;
                // only inline panels are compared.
                if (choice.getScadaDisplayComplexTypeChoiceItem().getScadaPanelId() == null) {
                    ScadaPanelComplexType panel = choice.getScadaDisplayComplexTypeChoiceItem().getScadaPanel();
                    if (scadaPanelId.equals(panel.getId())) return new ScadaConfig(displayConfig, panel);
                }
            }
        }
        throw new IOException("scadaPanelId " + scadaPanelId + " is not configured in any ScadaDisplay config file !");
    }


    /**
     * Returns the first entry whose name ends in "clientConfig.xml", ignoring case, and only when
     * its schema is clientConfig.xsd. File.listFiles gives null when regionDir is not a readable
     * directory, and its order is unspecified, so with several matches the chosen file may vary.
     */
    public static File getClientConfigFile(File regionDir) {
        File[] listing = regionDir.listFiles(c -> TextUtils.endsWithIgnoreCase(c.getName(), "clientConfig.xml"));
        if (listing == null) return null;
        if (listing.length == 0) return null;
        if (!isClientConfigFile(listing[0])) return null;
        return listing[0];
    }

    /**
     * Reads the whole file as text and compares its schema name with "clientConfig.xsd"; any read
     * or parse exception gives false.
     */
    public static boolean isClientConfigFile(File file) {
        try {
            return "clientConfig.xsd".equals(XmlUtils.getSchemaName(FileUtils.readText(file)));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Forcibly ends the process named by the "oldPID" system property, written as pid and start
     * time joined by '_'. For example "1234_5678" looks up pid 1234 with start time 5678. Nothing
     * happens when the property is absent or no matching process handle is found. A part that is
     * not a number throws NumberFormatException.
     */
    public static void killOldFewsInstance() {
        String oldPid = System.getProperty("oldPID");
        if (oldPid == null)
            return;
        long pid=Long.parseLong(Objects.requireNonNull(TextUtils.leftFrom(oldPid, '_')));
        long startTime=Long.parseLong(Objects.requireNonNull(TextUtils.rightFrom(oldPid, '_')));
        ProcessHandle ph=SystemUtils.getProcessHandle(pid, startTime);
        if (ph==null) return;
        // Outside release mode a handle that is the current process is left alone; in release mode
        // this check is not made.
        if (!SystemUtils.isReleaseMode(FewsUtils.class) && SystemUtils.getCurrentProcessHandle().pid()==ph.pid())
            return;
        ph.destroyForcibly();
    }

    /**
     * Builds one info line: version info, config revision, JRE, OS, user, heap, database and
     * region. The database part is empty without a data source. It is the type name alone for an
     * embedded one, "type, ldb:local type" when the local source differs, and otherwise the type
     * and product version. The heap is divided by 1,000,000, so 2,000,000,000 bytes prints as
     * "2000m".
     */
    public static String getInfo(ExtendedDataSource ds, DataStore dataStore, String regionId) {
        String dbNameAndVersion = ds == null ? "" : ds.isEmbedded() ? ds.getTypeName() : ds.getLocal() != ds ? ds.getTypeName() + ", ldb:" + ds.getLocal().getTypeName() : ds.getTypeName() + " " + ds.getDatabaseProductVersion();
        String revision = dataStore == null || dataStore.getConfig().getActiveRevisionId() == null ? "" : ", config revision:" + dataStore.getConfig().getActiveRevisionId();
        return BaseBuildUtils.getVersionInfo() +
                revision +
                ", jre: " + SystemUtils.JAVA_VERSION +
                ", os:" + SystemUtils.OS_NAME +
                ", user:" + SystemUtils.getUserDisplayName() +
                ", mx: " + MemoryManager.HEAP_SIZE / 1_000_000 + "m" +
                ", db: " + dbNameAndVersion +
                ", region: " + regionId;
    }

    /**
     * Resolves "region.home" to a normalized absolute directory and creates it with any missing
     * parents. On Windows a path with one leading backslash, such as "\abc", becomes
     * LOCALAPPDATA/fews/abc, while a "\\" network path is left as it is. Variables are replaced
     * before the path is made absolute, and the path is made canonical when possible.
     */
    public static File validateRegionDir() throws Exception {
        String regionDir = SystemUtils.getRequiredSystemProperty("region.home");
        if (SystemUtils.IS_MS_WINDOWS) {
            // a path starting with a single backslash is taken relative to LOCALAPPDATA/fews
            if (regionDir.startsWith("\\") && !regionDir.startsWith("\\\\")) {
                File dir = new File(SystemUtils.getRequiredEnv("LOCALAPPDATA"), "fews/" + regionDir.substring(1));
                regionDir = dir.getPath();
            }
        }

        regionDir = replaceVariables(regionDir);

        File regionDirFile = new File(regionDir).getAbsoluteFile();
        try {
            regionDirFile = regionDirFile.getCanonicalFile();
        } catch (IOException e) {
            // ignore
        }
        // The property is rewritten before the existence check, so it holds the normalized path
        // even when creating the directory later fails.
        System.setProperty("region.home", regionDirFile.getPath());  // set as normalized version of region dir

        if (regionDirFile.exists()) return regionDirFile;

        // Try to create the directory path if it does not exist.
        // This will create missing parent directories too.
        try {
            Files.createDirectories(regionDirFile.toPath());
        } catch (IOException e) {
            throw new Exception("Can not create region dir " + regionDirFile);
        }
        return regionDirFile;
    }

    /**
     * Replaces "$USER_HOME$" with the "user.home" property, then each %NAME% tag with the
     * environment variable NAME. A variable that is not set raises a ParseException, which is
     * turned into a config error naming the path.
     */
    private static String replaceVariables(String path) throws Exception {
        path = TextUtils.replaceAll(path, "$USER_HOME$", System.getProperty("user.home"));

        Translator translator = (key) -> {
            String value = SystemUtils.getenv(key);
            if (value == null)
                throw new ParseException("Can not find environment variable " + key, 0);
            return value;
        };

        try {
            path = TextUtils.replaceTags(path, '%', '%', translator);
        } catch (ParseException e) {
            throw nl.ixvodex.util.ConfigFile.NONE.error("Can not parse %s %s", path, ExceptionUtils.getMessage(e));
        }
        return path;
    }

    /**
     * Wraps the set so hash sets and contains use timeSeriesEquals and the parameter hash instead
     * of TimeSeriesSet's own equals.
     */
    public static OverrideEqualsWrapper<TimeSeriesSet> wrapTimeSeriesSet(TimeSeriesSet set) {
        return new OverrideEqualsWrapper(set, timeSeriesEqualsPredicate, timeSeriesHashCodeFunction);
    }

    /**
     * A null description keeps the set as it is; otherwise a copy carrying the description is
     * wrapped, so the description predicate compares that label.
     */
    public static OverrideEqualsWrapper<TimeSeriesSet> wrapTimeSeriesSetWithDescription(TimeSeriesSet set, String description) {
        final TimeSeriesSet ts = description == null ? set : set.toBuilder().setDescription(description).build();
        return new OverrideEqualsWrapper(ts, timeSeriesEqualsWithDescriptionPredicate, timeSeriesHashCodeFunction);
    }

    /**
     * Narrows the set to the header's location, and to the header's ensemble member when the set's
     * selection has a member selection. It then narrows to the header's module instance unless
     * that is NONE. The result is the per-location key used to match hidden sets.
     */
    public static TimeSeriesSet createUniqueTimeSeriesSetForHeader(TimeSeriesSet timeSeriesSet, FewsTimeSeriesHeader header) {
        Location location = header.getLocation();
        ModuleInstanceDescriptor moduleInstDesc = header.getModuleInstanceDescriptor();

        TimeSeriesSet set = timeSeriesSet.createForLocation(location);
        if (!timeSeriesSet.getEnsembleSelection().hasMemberSelection()) {
            if (moduleInstDesc == ModuleInstanceDescriptor.NONE) return set;
            return set.createForModuleInstance(moduleInstDesc);
        } else {
            EnsembleMember ensembleMember = header.getEnsembleMember();
            set = set.createForEnsembleSelection(EnsembleSelection.createFor(ensembleMember.getEnsembleId(), ensembleMember.getId()));
            if (moduleInstDesc == ModuleInstanceDescriptor.NONE) return set;
            return set.createForModuleInstance(moduleInstDesc);
        }
    }

    /**
     * Returns the span from the earliest start to the latest end of non-empty series with a
     * FewsTimeSeriesHeader whose set is READ_COMPLETE_FORECAST. For example [10,20] and [15,30]
     * give [10,30]. It returns Period.NEVER when no series qualifies.
     */
    public static Period getReadCompleteForecastPeriod(TimeSeriesArrays values) {
        long from = Long.MAX_VALUE;
        long to = Long.MIN_VALUE;
        for (int i = 0, size = values.size(); i < size; i++) {
            final TimeSeriesArray tsa = values.get(i);
            if (tsa.getHeader() instanceof FewsTimeSeriesHeader) {
                TimeSeriesSet timeSeriesSet = ((FewsTimeSeriesHeader) tsa.getHeader()).getTimeSeriesSet();
                TimeSeriesReadWriteMode readWriteMode = timeSeriesSet.getReadWriteMode();
                if (readWriteMode == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && !tsa.isEmpty()) {
                    if (tsa.getStartTime() < from) {
                        from = tsa.getStartTime();
                    }
                    if (tsa.getEndTime() > to) {
                        to = tsa.getEndTime();
                    }
                }
            }
        }
        if (from == Long.MAX_VALUE) return Period.NEVER;
        return new Period(from, to);
    }

    /**
     * On-the-fly functions give their distinct description and every other function gives its
     * label; this text tells statistics apart when they are matched against hidden sets.
     */
    public static String getDistinctStatisticsLabel(FewsStatisticHeader statisticHeader) {
        TimeSeriesStatisticalFunction function = statisticHeader.getTimeSeriesStatisticalFunction();
        if (!(function instanceof OnTheFlyFunction)) return statisticHeader.getFunctionLabel();
        else return ((OnTheFlyFunction) function).getDistinctDescription();
    }

    /**
     * Replaces the start and/or end of period with the task run's overruling times for the main
     * ensemble, each only when its flag is set and the value exists. Long.MIN_VALUE for the start
     * and Long.MAX_VALUE for the end mean there is none. Example: [100,200] with only the start
     * flag set and an overruling start of 50 gives [50,200].
     */
    public static Period getOverruledPeriod(TaskRunDescriptor taskRunDescriptor, Period period, boolean overruledStartTime, boolean overruledEndTime) {
        if (!overruledStartTime && !overruledEndTime) return period;
        Ensemble filterEnsembles = Ensemble.ONLY_MAIN;
        long overruledStartTimeField = taskRunDescriptor.getRunTime().getOverrulingStartTime(filterEnsembles);
        long overruledEndTimeField = taskRunDescriptor.getRunTime().getOverrulingEndTime(filterEnsembles);
        if (overruledStartTimeField == Long.MIN_VALUE && overruledEndTimeField == Long.MAX_VALUE) return period;
        if (overruledStartTime && overruledStartTimeField != Long.MIN_VALUE) period = Period.create(overruledStartTimeField, period.getEndTime());
        if (overruledEndTime && overruledEndTimeField != Long.MAX_VALUE) period = Period.create(period.getStartTime(), overruledEndTimeField);
        return period;
    }

    /**
     * Runs only on Windows and only when the default locale has no variant. It switches to the
     * same language and country with variant "windows", and sets that as both the overall and
     * display default. Thai gets US formatting. The separators cached in TextUtils are reset at
     * the end so they follow the new format locale.
     */
    public static void correctDefaultLocaleDecimalNumberSymbols() {
        if (!SystemUtils.IS_MS_WINDOWS) return;
        Locale defaultLocale = Locale.getDefault();
        if (!defaultLocale.getVariant().isEmpty()) return;
        Locale nativeLocale=new Locale(defaultLocale.getLanguage(), defaultLocale.getCountry(), "windows");
        Locale.setDefault(nativeLocale);
        // Must follow the overall setDefault call above, which sets every category; done earlier,
        // it would be overwritten.
        if (TextUtils.equalsIgnoreCase(defaultLocale.getLanguage(), "th"))
            Locale.setDefault(Locale.Category.FORMAT, Locale.US);
        Locale.setDefault(Locale.Category.DISPLAY, nativeLocale);
        TextUtils.resetDecimalAndGroupingSeparator();
    }

    /**
     * Raises the minimum log level of these GRIB reader classes: the record scanner, IOSP and PDS
     * to ERROR, and both index classes to FATAL.
     */
    public static void excludeLoggingForCertainThirdPartyClasses() {
        LogUtils.setLevel(Grib1RecordScanner.class, Level.ERROR);
        LogUtils.setLevel(Grib2Iosp.class, Level.ERROR);
        LogUtils.setLevel(Grib1Index.class, Level.FATAL);
        LogUtils.setLevel(Grib2Index.class, Level.FATAL);
        LogUtils.setLevel(Grib2Pds.class, Level.ERROR);
    }

    public static void setX11WslDisplay() {
        if (!SystemUtils.isWsl()) return;
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"ip", "route"});
            String ipRouteText = IOUtils.readText(new BufferedReader(new InputStreamReader(process.getInputStream())));
            String ip;
            if (ipRouteText.contains("127.0.0.1"))
                ip = "127.0.0.1";
            else {
                ip = ipRouteText.substring("default via ".length(), ipRouteText.indexOf(' ', "default via ".length()));
            }
            String display = ip +":0.0";
            log.info("DISPLAY=%s",display);
            SystemUtils.setenv("DISPLAY", display);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
