/*
 * Builds, caches and queries a tree of display groups and plot displays from the display-groups
 * config files of a region config. getInstance unmarshals every file, indexes the shared plot
 * definitions by id, and then walks each display group recursively. Each display becomes one or
 * more PlotNodes whose PlotSeries hold time series sets, narrowed by a chain of
 * TimeSeriesSetFilter objects; location loops and the single-location and single-parent variants
 * fan one config entry out into many nodes. Nodes sit in one flat array in depth-first order, and
 * the query methods find a group's plots as the run of PlotNodes right after it. A deduplicator
 * map interns settings, sub plots and location lists during the build, and a ValidPeriod collects
 * the span of display times for which the location filtering holds, which decides whether the
 * cached last result can be returned.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexType;
import nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem;
import nl.ixvodex.fews.castor.AdditionalTimeSeriesFunctionEquals;
import nl.ixvodex.fews.castor.ClusteredBarElements;
import nl.ixvodex.fews.castor.DisplayComplexType;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice2;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Item;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice5Item;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice6;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice6Sequence;
import nl.ixvodex.fews.castor.DisplayGroupComplexType;
import nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.DisplayGroupsComplexType;
import nl.ixvodex.fews.castor.EnabledModifierGroups;
import nl.ixvodex.fews.castor.FillLineElements;
import nl.ixvodex.fews.castor.LineElements;
import nl.ixvodex.fews.castor.LocationLoopComplexType;
import nl.ixvodex.fews.castor.LookupAxisComplexType;
import nl.ixvodex.fews.castor.PlotComplexType;
import nl.ixvodex.fews.castor.RatingAxisComplexType;
import nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType;
import nl.ixvodex.fews.castor.SubPlotAreaComplexType;
import nl.ixvodex.fews.castor.SubPlotClusteredBarComplexType;
import nl.ixvodex.fews.castor.SubPlotClusteredBarsComplexType;
import nl.ixvodex.fews.castor.SubPlotComplexType;
import nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem;
import nl.ixvodex.fews.castor.SubPlotLineComplexType;
import nl.ixvodex.fews.castor.SubPlotVariableLineWidthComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.types.GridPlotDirectionTypeEnumStringType;
import nl.ixvodex.fews.castor.types.RatingCurveAxisChoice;
import nl.ixvodex.fews.castor.types.SubPlotChartAxisEnumStringType;
import nl.ixvodex.fews.castor.types.SubPlotEnumStringType;
import nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType;
import nl.ixvodex.fews.castor.types.ViewType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.CustomViewerType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationRelations;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.permissions.Permissions;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Immutable result of one build. Every node, lookup map and setting is fixed at construction, so
 * one instance can be handed out from the cache to every caller whose arguments match the build.
 * NONE is the empty instance, and isNone tests identity with it rather than emptiness.
 */
public final class DisplayGroups implements None {

    public static final Clasz<DisplayGroups> clasz = Clasz.get(DisplayGroups.class);

    private final static Logger log = LogManager.getLogger();

    /**
     * Returned by getInstance when no display-groups file exists. It is returned before the cache
     * is read and is never stored in lastRef, so its null region config and config files never
     * take part in the reuse check.
     */
    public final static DisplayGroups NONE = new DisplayGroups(Node.clasz.emptyArray(), Period.ANY_TIME, false, null, null, TimeSeriesDisplayOptions.NONE,0);

    /**
     * Used by SubPlot when a subplot does not configure plotWeight.
     */
    public static final int DEFAULT_PLOT_WEIGHT = 1;
    /**
     * Used by SubPlot when a subplot does not configure plotSeparatorWeight.
     */
    public static final double DEFAULT_PLOT_SEPARATOR_WEIGHT = 0.1;

    /**
     * Single-slot cache of the last built result. getInstance reads it for reuse and writes it
     * after each rebuild, getLastUnmarshalNanos and getLastMemoryUsage report on it, and
     * clearCache empties it. Because there is one slot, calls that alternate between two argument
     * sets rebuild on every call.
     */
    private final static AtomicReference<DisplayGroups> lastRef = new AtomicReference<>();

    /**
     * Visibility mode the last built tree was made with. Only read and written inside the
     * synchronized getInstance.
     */
    private static boolean lastShowLocationsOutsideVisibilityPeriod;

    /**
     * Every node in depth-first order, with each group before its children. A node's index equals
     * its position here: it is created with nodes.size() and appended, and the build only ever
     * removes the last element, so earlier positions never shift.
     */
    private final Node[] nodes;
    /**
     * Maps a topology node id to the first group in node order that carries it; groups without one
     * are left out.
     */
    private final Map<String, GroupNode> topologyNodeIdMap;
    /**
     * Maps a group id to the first group in node order with that id; later groups that reuse an id
     * are reachable only by scanning nodes.
     */
    private final Map<String, GroupNode> groupNodeIdMap;
    /**
     * Intersection of every period passed to ValidPeriod.narrow during the build. getInstance
     * reuses this instance only for display times inside it, because the locations kept by the
     * filters can change outside it.
     */
    private final Period validPeriod;
    /**
     * Whether plot texts combine name and description; it is part of the reuse check because it
     * changes the text stored in each PlotNode.
     */
    private final boolean descriptionsVisible;
    private final RegionConfig regionConfig;
    /**
     * The display-groups files this tree was built from, compared by reference in the reuse check,
     * so reloaded file objects force a rebuild even when their content is equal.
     */
    private final ConfigFile[] configFiles;
    private final TimeSeriesDisplayOptions displayOptions;
    /**
     * Elapsed time read from the timer started at the top of getInstance, taken just before
     * construction, so it covers the whole build and not only the unmarshalling.
     */
    private final long unmarshallNanos;


    /**
     * Builds the two id maps by scanning the node array once each. A node that is not a PlotNode
     * is cast to GroupNode, so the array may hold only these two kinds.
     */
    private DisplayGroups(final Node[] nodes, final Period validPeriod, final boolean descriptionsVisible, final RegionConfig regionConfig, final ConfigFile[] configFiles, final TimeSeriesDisplayOptions displayOptions, final long unmarshallNanos) {
        this.unmarshallNanos = unmarshallNanos;
        // The build only appends nodes it has just created, so a null here means a broken tree
        // walk.
        assert !ObjectArrayUtils.containsNull(nodes);
        this.nodes = nodes;

        this.validPeriod = validPeriod;
        this.descriptionsVisible = descriptionsVisible;
        this.regionConfig = regionConfig;
        this.configFiles = configFiles;
        this.displayOptions = displayOptions;

        // putIfAbsent keeps the first group in node order, which matches the linear scan in
        // getDisplayGroup; a later group with the same topology node id is never returned by
        // either.
        topologyNodeIdMap = new HashMap<>();
        for (Node node : nodes) {
            if (!(node instanceof PlotNode)) {
                GroupNode groupNode = (GroupNode) node;
                String nodeId = groupNode.getTopologyNodeId();
                if (nodeId != null)
                    topologyNodeIdMap.putIfAbsent(nodeId, groupNode);
            }
        }

        // Same first-wins rule as above, but keyed by the group id;
        // getScalarsAndSamplesWithPlotNodesForTopologyNode uses it to resolve the display group
        // ids of a segment node.
        groupNodeIdMap = new HashMap<>();
        for (Node node : nodes) {
            if (!(node instanceof PlotNode)) {
                GroupNode groupNode = (GroupNode) node;
                String nodeId = groupNode.getId();
                if (nodeId != null)
                    groupNodeIdMap.putIfAbsent(nodeId, groupNode);
            }
        }
    }

    /**
     * Follows lineElements, then its right-axis elements, then its rating axis, returning null at
     * the first level that is absent. So a series has a rating axis only when it is configured
     * under the right axis.
     */
    private static RatingAxis getRatingAxis(final LineElements lineElements) {
        if (lineElements == null) return null;
        if (lineElements.getRightAxisElements() == null) return null;
        final RatingAxisComplexType ratingAxisType = lineElements.getRightAxisElements().getRatingAxis();
        if (ratingAxisType == null) return null;
        return new RatingAxis(ratingAxisType.getParameterGroupId(), ratingAxisType.getRatingCurve(), ratingAxisType.getTransformationType());
    }

    /**
     * Resolves the input and output column parameters and an optional qualifier of a right-axis
     * lookup axis against the region config. Every unresolvable case logs an error and returns
     * null, so the series is still built, just without a lookup axis, instead of failing the whole
     * display.
     */
    private static LookupAxis getLookupAxis(final LineElements lineElements, RegionConfig regionConfig) {
        if (lineElements == null) return null;
        if (lineElements.getRightAxisElements() == null) return null;
        final LookupAxisComplexType lookupAxisType = lineElements.getRightAxisElements().getLookupAxis();
        if (lookupAxisType == null) return null;

        Parameter inputParameter = regionConfig.getParameters().get(lookupAxisType.getInputColumnParameterId());

        if (inputParameter == null) {
            log.error("lookupAxis inputColumnParameterId "+lookupAxisType.getInputColumnParameterId()+" does not exist");
            return null;
        }
        Parameter outputParameter = regionConfig.getParameters().get(lookupAxisType.getOutputColumnParameterId());
        if (outputParameter == null) {
            log.error("lookupAxis outputColumnParameterId "+lookupAxisType.getOutputColumnParameterId()+" does not exist");
            return null;
        }
        // An identity comparison is enough because both parameters come from the same Parameters
        // lookup, so equal ids yield the same object.
        if (inputParameter == outputParameter) {
            log.error("lookupAxis outputColumnParameterId "+lookupAxisType.getOutputColumnParameterId()+" is the same as inputColumnParameterId ");
            return null;
        }
        // Zero qualifiers give Qualifier.NONE, exactly one is resolved, and more than one is
        // rejected below; for example two qualifier ids produce an error and no lookup axis.
        if (lookupAxisType.getQualifierIdCount()<1) {
            return new LookupAxis(inputParameter,outputParameter,Qualifier.NONE);
        }
        if (lookupAxisType.getQualifierIdCount()>1) {
            log.error("lookupAxis does not support multiple qualifiers yet");
            return null;
        }
        Qualifier qualifier = regionConfig.getQualifiers().get(lookupAxisType.getQualifierId(0));
        if (qualifier == null) {
            log.error("lookupAxis qualifierId "+lookupAxisType.getQualifierId(0)+" does not exist");
            return null;
        }

        return new LookupAxis(inputParameter,outputParameter,qualifier);
    }

    /**
     * False unless the line elements configure a right axis that itself reports a datum axis.
     */
    private static boolean hasDatumAxis(final LineElements lineElements) {
        if (lineElements == null) return false;
        if (lineElements.getRightAxisElements() == null) return false;
        return lineElements.getRightAxisElements().hasDatumAxis();
    }

    /**
     * A missing label gives no label function, so the series shows no label. Otherwise the label
     * text is interned before compiling, so equal labels share one string and the settings that
     * hold them can compare and intern as equal.
     */
    private static TextAttributeFunction createLabelFunction(final RegionConfig regionConfig, final String label, final ConfigFile configFile) {
        return label == null ? null : new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, TextUtils.intern(label), configFile, "label element in subPlot");
    }

    /**
     * Finds the period of the season for the year of displayTime and, when a forward-looking start
     * day is set, moves to the next or previous year's season. For example, with a start of day 1
     * in month 10 and a display time in month 11, isAfterStart is true. A season that ends in
     * month 3 of the display year has already ended, so the season of the next year is used
     * instead. Both ends of the result are rounded to whole seconds.
     */
    public static Period getSeasonPeriod(final long displayTime, Season season, int startForwardLookingPeriodDay, int startForwardLookingPeriodMonth) {
        // The year and the forward-looking start are judged in the JVM default time zone and
        // locale; PlotNode.getSeasonPeriod passes a season already converted with forTimeZone.
        final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault(), null);
        calendar.setTimeInMillis(displayTime);
        int year = calendar.get(FastGregorianCalendar.YEAR);
        Period period = season.getPeriod(year);

        // -1 is the value createDisplayNodeFromCastor leaves when no forward-looking start is
        // configured; in that case the season of the display year is returned unchanged.
        if (startForwardLookingPeriodDay != -1) {
            calendar.set(FastGregorianCalendar.DAY_OF_MONTH, startForwardLookingPeriodDay);
            calendar.set(FastGregorianCalendar.MONTH, startForwardLookingPeriodMonth - 1);// Jan = 0 .... Dec = 11
            // The test is strictly greater, so a display time exactly at the start instant counts
            // as before the start.
            boolean isAfterStart = displayTime > calendar.getTimeInMillis();
            if (isAfterStart) {
                if (period.getEndTime() < displayTime) {
                    period = season.getPeriod(++year);
                }
            } else {
                // Before the start, a season that has not begun yet in the display year is
                // replaced by the previous year's, so the display still shows a season that has
                // begun.
                if (period.getStartTime() > displayTime) {
                    period = season.getPeriod(--year);
                }
            }
        }

        // Rounds both period ends so that sub-second parts of the season boundaries do not end up
        // in the returned period.
        long startTime = DateUtils.roundTimeToWholeSeconds(period.getStartTime());
        long endTime = DateUtils.roundTimeToWholeSeconds(period.getEndTime());

        return new Period(startTime, endTime);
    }

    /**
     * The display groups of the default region config, without locations outside their visibility
     * period.
     */
    public static DisplayGroups getInstance(final DataStore dataStore, final long displayTime) {
        return getInstance(dataStore, dataStore.getConfig().getDefaultRegionConfig(), displayTime, false);
    }

    /**
     * Same as the five-argument form with descriptionsVisible false, so plot texts hold names
     * only.
     */
    public static DisplayGroups getInstance(final DataStore dataStore, RegionConfig regionConfig, final long displayTime, boolean showLocationsOutsideVisibilityPeriod) {
        return getInstance(dataStore,regionConfig,false,displayTime,showLocationsOutsideVisibilityPeriod);
    }

    /**
     * Returns the cached tree when it still fits the arguments and the files, otherwise builds a
     * new one and caches it. The method is synchronized because the reuse check, the build and the
     * update of lastRef and lastShowLocationsOutsideVisibilityPeriod must happen as one step; two
     * concurrent builds could otherwise store a tree under the wrong visibility mode.
     */
    public static synchronized DisplayGroups getInstance(final DataStore dataStore, RegionConfig regionConfig, boolean descriptionsVisible, final long displayTime, boolean showLocationsOutsideVisibilityPeriod) {
        ElapsedTime time = ElapsedTime.start();
        final Config config = dataStore.getConfig();
        // All default display-groups files; their order sets the order of the top-level groups in
        // the node array.
        final ConfigFile[] configFiles = config.getSystemConfigFiles().getDefaults().getAll(SystemConfigType.DISPLAY_GROUPS);
        // One raw map shared by the whole build and used as an intern pool. Its keys are of
        // several kinds: settings objects, SubPlots, castor subplot and plot objects, and
        // location-set CompoundKeys, plus whatever TimeSeriesSet.createSubSet stores in it. Equal
        // values built for different nodes then end up as one object.
        Map deduplicator = new HashMap();
        final ConfigFile displayConfigFile = config.getSystemConfigFiles().getDefaults().get(SystemConfigType.TIME_SERIES_DISPLAY_CONFIG);
        if (configFiles.length == 0) return NONE;
        DisplayGroups last = lastRef.get();
        // The previous result is reused only when all of these hold: the same config file objects
        // (compared by reference), the same display-options file, the same region config instance,
        // the same descriptionsVisible, the same showLocationsOutsideVisibilityPeriod, and a
        // displayTime inside the period in which the previous location filtering stays valid. Any
        // other difference rebuilds the whole tree.
        if (last != null
                && ObjectArrayUtils.referencesEquals(last.configFiles, configFiles)
                && last.displayOptions.getConfigFile() == displayConfigFile
                && last.regionConfig == regionConfig
                && last.descriptionsVisible == descriptionsVisible
                && lastShowLocationsOutsideVisibilityPeriod == showLocationsOutsideVisibilityPeriod
                && last.validPeriod.contains(displayTime))
            return last;

        // Options used while building; they supply the default colors for areas and are passed
        // into each SubPlot for its class breaks.
        final TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);

        // A file that fails to unmarshal is logged and leaves a null slot. The later loops skip
        // null slots, so a broken file drops only its own plots and groups.
        final DisplayGroupsComplexType[] displayGroupsTypes = new DisplayGroupsComplexType[configFiles.length];
        for (int i = 0; i < configFiles.length; i++) {
            ConfigFile configFile = configFiles[i];
            try {
                displayGroupsTypes[i] = configFile.unmarshal(DisplayGroupsComplexType.class);
            } catch (DataStoreException e) {
                log.error("{}\n{}", e, configFile);
            }
        }

        final ValidPeriod validPeriod = new ValidPeriod();
        List<Node> nodes = new ArrayList<>();

        // All plot definitions of all files are collected before any group is built, so a display
        // can refer to a plot defined in any file, including a later one. For a duplicate id, put
        // keeps the later definition, and the error names both files.
        Map<String, Box<PlotComplexType, ConfigFile>> plots = new HashMap<>();
        for (int i = 0; i < displayGroupsTypes.length; i++) {
            DisplayGroupsComplexType displayGroupsType = displayGroupsTypes[i];
            if (displayGroupsType == null) continue;
            ConfigFile configFile = configFiles[i];

            for (int j = 0, count = displayGroupsType.getPlotCount(); j < count; j++) {
                PlotComplexType plotType = displayGroupsType.getPlot(j);
                Box<PlotComplexType, ConfigFile> existing = plots.put(plotType.getId(), new Box<>(plotType, configFile));
                // Only warns; a plot whose additional series configure line elements for some sets
                // but not others is still used.
                checkAdditionalTimeSeriesMatchLineElements(configFile, plotType);
                if (existing != null) {
                    ConfigFile existingFile = existing.getObject1();
                    logError("Duplicate plot id found " + plotType.getId() + " in display groups\n" + configFile + "\n" + existingFile);
                }
            }
        }

        // Cache of unfiltered time series sets keyed by their castor element. Each element is
        // parsed once, and every filter, location and node that refers to it starts from the same
        // set.
        Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets = new HashMap<>();

        for (int i = 0; i < displayGroupsTypes.length; i++) {
            DisplayGroupsComplexType displayGroupsType = displayGroupsTypes[i];
            if (displayGroupsType == null) continue;
            ConfigFile configFile = configFiles[i];

            for (int j = 0, groupCount = displayGroupsType.getDisplayGroupCount(); j < groupCount; j++) {
                DisplayGroupComplexType displayGroup = displayGroupsType.getDisplayGroup(j);
                // The top-level filter returns its input unchanged, so only the filters created
                // further down restrict the sets.
                createDisplayGroupNodeFromCastor(displayGroup, deduplicator, regionConfig, plots, timeSeriesSets, null, descriptionsVisible, displayTime, displayOptions, configFile, validPeriod, nodes, timeSeriesSetFilter -> timeSeriesSetFilter,showLocationsOutsideVisibilityPeriod);
            }
        }
        TimeSeriesDisplayOptions options = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
        // validPeriod.period is now the intersection of everything narrowed during the build; it
        // becomes the reuse window of the new instance.
        DisplayGroups result = new DisplayGroups(Node.clasz.newArrayFrom(nodes), validPeriod.period, descriptionsVisible, regionConfig, configFiles, options, time.toNanos());
        // Stored before publishing the result, while the lock is held, so the next call compares
        // against the mode this tree was built with.
        lastShowLocationsOutsideVisibilityPeriod = showLocationsOutsideVisibilityPeriod;
        lastRef.set(result);
        return result;
    }

    /**
     * Warns, per additional time series of each subplot, when line elements are given for some of
     * its time series sets but not all. For example, three sets with two line elements give a
     * count of 2, which is neither 0 nor 3, so a warning naming the plot id, the subplot index and
     * the series name or index is logged.
     */
    private static void checkAdditionalTimeSeriesMatchLineElements(final ConfigFile configFile, final PlotComplexType plotType) {
        for (int index = 0; index < plotType.getSubplotCount(); index++) {
            final SubPlotComplexType subplot = plotType.getSubplot(index);
            for (int additionalTSIndex = 0; additionalTSIndex < subplot.getAdditionalTimeSeriesCount(); additionalTSIndex++) {
                final AdditionalDisplayGroupsTimeSeriesComplexType additionalTimeSeries = subplot.getAdditionalTimeSeries(additionalTSIndex);
                final int timeSeriesSetCount = additionalTimeSeries.getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceCount();
                final int lineElementsCount = getAdditionalLineElementsCount(additionalTimeSeries, timeSeriesSetCount);
                if (lineElementsCount != 0 && lineElementsCount != timeSeriesSetCount) {
                    String message = "Config.warn: Please specify settings (like label, styling, axis and visibility) for either all additional time series sets or none.\nSee display groups plot with id " + plotType.getId() + " subplot index: " + index;
                    final String name = additionalTimeSeries.getName();
                    message += name != null ? " and additional time series with name: " + name : " additional time series index: " + additionalTSIndex;
                    message += "\n" + configFile;
                    log.warn(message);
                }
            }
        }
    }

    /**
     * Counts the sequence items of one additional time series that have line elements; only the
     * first timeSeriesSetCount items are examined.
     */
    private static int getAdditionalLineElementsCount(final AdditionalDisplayGroupsTimeSeriesComplexType additionalTimeSeries, final int timeSeriesSetCount) {
        int lineElementsCount = 0;
        for (int k = 0; k < timeSeriesSetCount; k++) {
            final AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem item = additionalTimeSeries.getAdditionalDisplayGroupsTimeSeriesComplexTypeSequence(k).getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem();
            final LineElements lineElements = item.getLineElements();
            if (lineElements != null) {
                lineElementsCount++;
            }
        }
        return lineElementsCount;
    }

    /**
     * Forces the next getInstance to rebuild. The stored visibility mode is left as it is, but it
     * is only compared while a cached result exists.
     */
    public static void clearCache() {
        lastRef.set(null);
    }

    /**
     * 0 when nothing has been built since start-up or since clearCache.
     */
    public static long getLastUnmarshalNanos() {
        DisplayGroups displayGroups = lastRef.get();
        if (displayGroups == null) return 0;
        return displayGroups.unmarshallNanos;
    }


    /**
     * Builds the location selection filter for an additional time series from its
     * locationFunctionEquals element. The "additional" and "selected" texts are each compiled into
     * a TextAttributeFunction against the region's attribute definitions, with no location
     * relations and no task run.
     */
    private static TimeSeriesSet.SelectionFilter getSelectionFilter(RegionConfig regionConfig, final ConfigFile configFile, final AdditionalDisplayGroupsTimeSeriesComplexType additionalTimeSeries) {
        final AdditionalTimeSeriesFunctionEquals locationFunctionEquals = additionalTimeSeries.getLocationFunctionEquals();

        final String additional = locationFunctionEquals.getAdditional();
        TextAttributeFunction additionalFunction = new TextAttributeFunction(regionConfig.getAttributeDefs(), LocationRelations.NONE, TaskRunDescriptor.NONE, additional, configFile, null);
        final String selected = locationFunctionEquals.getSelected();
        TextAttributeFunction selectedFunction = new TextAttributeFunction(regionConfig.getAttributeDefs(), LocationRelations.NONE, TaskRunDescriptor.NONE, selected, configFile, null);
        return new TimeSeriesSet.SelectionFilter(additionalFunction, selectedFunction);
    }

    /**
     * Adds a group node for one display-group element and builds its children under it. A location
     * loop is handed off entirely and produces one group per loop location instead. The node is
     * appended before its children so the depth-first order holds. If it is still the last element
     * afterwards, no child was added and it is removed. Because an emptied child group is removed
     * before this check, a chain of empty groups is pruned from the bottom up.
     */
    private static void createDisplayGroupNodeFromCastor(DisplayGroupComplexType displayGroupType, Map deduplicator, RegionConfig regionConfig, Map<String, Box<PlotComplexType, ConfigFile>> plots, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, GroupNode parent, boolean descriptionsVisible, long displayTime, TimeSeriesDisplayOptions options, ConfigFile configFile, ValidPeriod validPeriod, List<Node> nodes, TimeSeriesSetFilter filter, boolean showLocationsOutsideVisibilityPeriod) {
        if (displayGroupType.getLocationLoop() != null) {
            createLocationLoopNodes(displayGroupType, deduplicator, regionConfig, timeSeriesSets, plots, parent, descriptionsVisible, displayTime, options, configFile, validPeriod, nodes, showLocationsOutsideVisibilityPeriod);
            return;
        }
        // nodes.size() is the position the node is about to take, keeping index equal to its array
        // position.
        GroupNode node = new GroupNode(nodes.size(), TextUtils.intern(displayGroupType.getName(), displayGroupType.getId()), parent,TextUtils.intern( displayGroupType.getNodeId()), TextUtils.intern(displayGroupType.getViewPermission()), TextUtils.intern(displayGroupType.getEditPermission()),TextUtils.intern( displayGroupType.getId(), displayGroupType.getName()), configFile);
        nodes.add(node);
        createDisplayGroupNodesFromCastor(displayGroupType, deduplicator, regionConfig, plots, timeSeriesSets, descriptionsVisible, displayTime, options, node, configFile, validPeriod, nodes, filter,showLocationsOutsideVisibilityPeriod);
        // Removes only the node just added, and only when nothing follows it, so earlier nodes
        // keep their positions.
        if (nodes.get(nodes.size() - 1) == node) nodes.remove(nodes.size() - 1);
    }

    /**
     * Creates one group per location in the loop's location set, named from the group name plus
     * the location name and with id groupId_locationId. Each group's children are filtered to that
     * location through createLoopLocationFilter. No filter from an enclosing group is passed on,
     * so the children see only the loop filter.
     */
    private static void createLocationLoopNodes(DisplayGroupComplexType displayGroupType, Map deduplicator, RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, Map<String, Box<PlotComplexType, ConfigFile>> plots, GroupNode parent, boolean descriptionsVisible, long displayTime, TimeSeriesDisplayOptions options, ConfigFile configFile, ValidPeriod validPeriod, List<Node> nodes, boolean showLocationsOutsideVisibilityPeriod) {
        LocationLoopComplexType locationLoop = displayGroupType.getLocationLoop();
        String locationSetId = locationLoop.getLocationSetId();
        LocationSet locationSet = regionConfig.getLocationSets().get(locationSetId);
        // An unknown location set adds nothing; the error names the loop and the file.
        if (locationSet == null) {
            log.error("Config.Error: Unknown location set id " + locationSetId + " for location loop " + displayGroupType.getName() + "\n" + configFile);
            return;
        }
        // A modifier-dependent set is only logged here, and the loop still runs over it.
        if (locationSet.isModifierDependentSet()) {
            log.error("Config.Error:Location set with modifier dependent constraint is not allowed for display groups " + locationSet + "\n" + configFile);
        }
        final boolean includeChildren = locationLoop.getIncludeChildren();
        final Set<LocationRelation> locationLoopRelations = getLocationLoopRelations(configFile, regionConfig, locationLoop);
        // Loop groups follow the set's own order, and each one is pruned like a plain group when
        // none of its displays keeps any series.
        locationSet.forEach(l -> {
            Location location = l;
            GroupNode node = new GroupNode(nodes.size(), TextUtils.intern(displayGroupType.getName() + " " + location.getName()), parent,TextUtils.intern( displayGroupType.getNodeId()),TextUtils.intern( displayGroupType.getViewPermission()),TextUtils.intern( displayGroupType.getEditPermission()), TextUtils.intern(displayGroupType.getId() + "_" + location.getId()), configFile);
            nodes.add(node);
            createDisplayGroupNodesFromCastor(displayGroupType, deduplicator, regionConfig, plots, timeSeriesSets, descriptionsVisible, displayTime, options, node, configFile, validPeriod, nodes, createLoopLocationFilter(displayTime, validPeriod, includeChildren, locationLoopRelations, location,showLocationsOutsideVisibilityPeriod,deduplicator),showLocationsOutsideVisibilityPeriod);
            if (nodes.get(nodes.size() - 1) == node) nodes.remove(nodes.size() - 1);
        });
    }

    /**
     * Filter for one loop location. It narrows a set to the loop location, or to related or child
     * locations when relations are given. It then narrows the valid period and rejects the set
     * when none of its locations is visible at the display time, or none at all when locations
     * outside their visibility period are shown. getName and getId come from the loop location and
     * are used as plot-name and plot-id fallbacks.
     */
    private static TimeSeriesSetFilter createLoopLocationFilter(final long displayTime, final ValidPeriod validPeriod, final boolean includeChildren, final Set<LocationRelation> locationLoopRelations, final Location location, final boolean showLocationsOutsideVisibilityPeriod, final Map deduplicator) {
       return new TimeSeriesSetFilter() {
           @Override
           public String getName() {
               return location.getName();
           }

           public String getId(){
               return location.getId();
           }

           @Override
           public TimeSeriesSet filter(final TimeSeriesSet timeSeriesSet) {
               if (timeSeriesSet == null) return null;
               TimeSeriesSet filtered = createLoopSubSet(timeSeriesSet, displayTime, location, locationLoopRelations, validPeriod, includeChildren,showLocationsOutsideVisibilityPeriod,deduplicator);
               if (filtered == null) return null;
               // Narrows with the period over which the filtered set's location visibility stays
               // as it is at displayTime, so the cached tree is not reused once a location appears
               // or disappears.
               validPeriod.narrow(filtered.getValidPeriod(displayTime));
               Locations locations = showLocationsOutsideVisibilityPeriod
                       ? filtered.getLocations(Period.ANY_TIME)
                       : filtered.getLocations(displayTime);
               if (locations.isEmpty()) {
                   return null;
               }
               return filtered;
           }
       };
    }

    /**
     * Builds the children of one group in config order. Each choice item is either a display, a
     * single-location display, a single-parent-location display or a nested group. A display whose
     * filter cannot be created is skipped, and a nested group inherits this group's filter
     * unchanged.
     */
    private static void createDisplayGroupNodesFromCastor(DisplayGroupComplexType displayGroupType, Map deduplicator, RegionConfig regionConfig, Map<String, Box<PlotComplexType, ConfigFile>> plotsMap, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, boolean descriptionsVisible, long displayTime, TimeSeriesDisplayOptions options, GroupNode parent, ConfigFile configFile, ValidPeriod validPeriod, List<Node> nodes, TimeSeriesSetFilter filter, boolean showLocationsOutsideVisibilityPeriod) {
        int length = displayGroupType.getDisplayGroupComplexTypeChoiceCount();
        for (int i = 0; i < length; i++) {
            final DisplayGroupComplexTypeChoiceItem complexTypeChoice = displayGroupType.getDisplayGroupComplexTypeChoice(i).getDisplayGroupComplexTypeChoiceItem();
            if (complexTypeChoice.getDisplay() != null) {
                // A null filter means the location constraints of the display failed to parse; the
                // error is already logged, and only this display is skipped.
                TimeSeriesSetFilter timeSeriesSetFilter = createFilter(complexTypeChoice.getDisplay(), displayTime, deduplicator, regionConfig, configFile, validPeriod, filter,showLocationsOutsideVisibilityPeriod);
                if (timeSeriesSetFilter == null) continue;
                try {
                    // Location.NONE tells the naming code that no single location applies, so the
                    // name and id fall back to the filter. An exception while building this
                    // display is logged so that its siblings are still built.
                    createDisplayNodeFromCastor(complexTypeChoice.getDisplay(), timeSeriesSetFilter, regionConfig, plotsMap, timeSeriesSets, parent, descriptionsVisible, Location.NONE, options, deduplicator, configFile, nodes);
                } catch (Exception e) {
                    log.error(e);
                }
            } else if (complexTypeChoice.getSingleLocationDisplays() != null) {
                TimeSeriesSetFilter timeSeriesSetFilter = createFilter(complexTypeChoice.getSingleLocationDisplays(), displayTime, deduplicator, regionConfig, configFile, validPeriod, filter,showLocationsOutsideVisibilityPeriod);
                if (timeSeriesSetFilter == null) continue;
                // The filter from createFilter is combined inside with one single-location filter
                // per listed location.
                createSingleLocationDisplayNodes(complexTypeChoice.getSingleLocationDisplays(), timeSeriesSetFilter, deduplicator, regionConfig, plotsMap, timeSeriesSets, descriptionsVisible, options, parent, configFile, nodes,showLocationsOutsideVisibilityPeriod,displayTime);
            } else if (complexTypeChoice.getSingleParentLocationDisplays() != null) {
                TimeSeriesSetFilter timeSeriesSetFilter = createFilter(complexTypeChoice.getSingleParentLocationDisplays(), displayTime, deduplicator, regionConfig, configFile, validPeriod, filter,showLocationsOutsideVisibilityPeriod);
                if (timeSeriesSetFilter == null) continue;
                // Same pattern, with one filter per distinct parent location.
                createSingleParentLocationDisplayNodes(complexTypeChoice.getSingleParentLocationDisplays(), timeSeriesSetFilter, deduplicator, regionConfig, plotsMap, timeSeriesSets, descriptionsVisible, displayTime, options, parent, configFile, nodes,showLocationsOutsideVisibilityPeriod);
            } else if (complexTypeChoice.getDisplayGroup() != null) {
                createDisplayGroupNodeFromCastor(complexTypeChoice.getDisplayGroup(), deduplicator, regionConfig, plotsMap, timeSeriesSets, parent, descriptionsVisible, displayTime, options, configFile, validPeriod, nodes, filter,showLocationsOutsideVisibilityPeriod);
            }
        }
    }

    /**
     * Adds one plot per location listed by the display, in sorted order, skipping locations not
     * visible at displayTime unless locations outside their visibility period are shown. A display
     * that lists no locations adds nothing. A failure for one location is logged with the parent
     * group id and display id, and the remaining locations are still built.
     */
    private static void createSingleLocationDisplayNodes (DisplayComplexType displayType, TimeSeriesSetFilter filter, Map deduplicator, RegionConfig regionConfig, Map<String, Box<PlotComplexType, ConfigFile>> plots, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, boolean descriptionsVisible, TimeSeriesDisplayOptions options, GroupNode parent, ConfigFile configFile, List<Node> nodes, boolean showLocationsOutsideVisibilityPeriod, long displayTime) {
        Locations originalLocations = getAllOriginalLocations(displayType, deduplicator, regionConfig, configFile);
        if (originalLocations == null) return;
        originalLocations.getVisible(showLocationsOutsideVisibilityPeriod?Period.ANY_TIME:Period.create(displayTime)).getSorted().forEach(Location -> {
            TimeSeriesSetFilter singleLocationFilter = createSingleLocationFilter(Location);
            try {
                // The single-location subset is applied first and the display filter second, so
                // the display's constraints and the empty check run on the one-location set.
                createDisplayNodeFromCastor(displayType, and(singleLocationFilter, filter), regionConfig, plots, timeSeriesSets, parent, descriptionsVisible, Location, options, deduplicator, configFile, nodes);
            } catch (Exception e) {
                log.error(ConfigException.setLocation(e, "Display node %s with display group %s", parent.getId(), displayType.getId()));
            }
        });
    }

    /**
     * Chains two filters, skipping a null one and stopping once a result is null. The name and id
     * come from the first filter that has one, checked filter1 first; the name falls back to
     * "none" and the id to null, which sends getPlotId on to the node index.
     */
    private static TimeSeriesSetFilter and(final TimeSeriesSetFilter filter1, final TimeSeriesSetFilter filter2) {
        return new TimeSeriesSetFilter() {
            @Override
            public TimeSeriesSet filter(final TimeSeriesSet timeSeriesSet) {
                TimeSeriesSet sub = timeSeriesSet;
                if (filter1 != null)
                    sub = filter1.filter(sub);
                if (sub == null)
                    return null;
                if (filter2 != null)
                    sub = filter2.filter(sub);
                return sub;
            }

            public String getName() {
                if ( filter1 != null && filter1.getName() != null)
                    return filter1.getName();
                if ( filter2 != null && filter2.getName() != null)
                    return filter2.getName();

                return "none";
            }

            public String getId() {
                if ( filter1 != null && filter1.getId() != null)
                    return filter1.getId();
                if ( filter2 != null && filter2.getId() != null)
                    return filter2.getId();

                return null;
            }
        };
    }

    /**
     * Narrows a set to one location; the location's name is used as the plot-name fallback.
     */
    private static TimeSeriesSetFilter createSingleLocationFilter(final Location location) {
        return new TimeSeriesSetFilter() {

            @Override
            public String getName() {
                return location.getName();
            }

            public String getId() {
                return location.getName();
            }

            @Override
            public TimeSeriesSet filter(final TimeSeriesSet timeSeriesSet) {
                return timeSeriesSet.createSubSet(location);
            }
        };
    }

    /**
     * Adds one plot per distinct parent of the listed locations; a location without a parent
     * counts as its own parent. For example, with A1 and A2 under A, plus B, the plots are for A
     * and B. The display filter runs first and the parent filter second. A parent with no
     * surviving series adds no plot.
     */
    private static void createSingleParentLocationDisplayNodes (DisplayComplexType displayType, TimeSeriesSetFilter filter, Map deduplicator, RegionConfig regionConfig, Map<String, Box<PlotComplexType, ConfigFile>> plots, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, boolean descriptionsVisible, long displayTime, TimeSeriesDisplayOptions options, GroupNode parent, ConfigFile configFile, List<Node> nodes, boolean showLocationsOutsideVisibilityPeriod) {
        Locations originalLocations = getAllOriginalLocations(displayType, deduplicator, regionConfig, configFile);
        if (originalLocations == null) return;

        Locations parentLocations = getParents(originalLocations);
        parentLocations.getSorted().forEach(Location -> {
            // Each parent gets its own filter that keeps the parent and its direct children among
            // the set's locations.
            TimeSeriesSetFilter singleParentFilter = getSingleParentFilter(Location, displayTime,showLocationsOutsideVisibilityPeriod,deduplicator);
            try {
                createDisplayNodeFromCastor(displayType, and(filter, singleParentFilter), regionConfig, plots, timeSeriesSets, parent, descriptionsVisible, Location, options, deduplicator, configFile, nodes);
            } catch (Exception e) {
                log.error(e);
            }
        });

    }

    /**
     * Prepares everything display-specific once: the location constraint, the listed locations,
     * the module instances and the id patterns. It then returns a filter that applies, in order,
     * the outer filter, the location list, the module instance list, the include and exclude id
     * patterns and the constraint. After that it narrows the valid period and rejects a set whose
     * locations are not visible. A constraint that fails to parse returns null, and the caller
     * skips the display.
     */
    private static TimeSeriesSetFilter createFilter(final DisplayComplexType displayComplexType, final long displayTime, final Map deduplicator, final RegionConfig regionConfig, final ConfigFile configFile, final ValidPeriod validPeriod, final TimeSeriesSetFilter timeSeriesSetFilter,final boolean showLocationsOutsideVisibilityPeriod) {
        Constraint constraint;
        try {
            constraint = ConstraintUtils.createAllValidConstraintFromCastor(regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(), displayComplexType.getLocationConstraints(), displayComplexType.getName(), RegionConfigType.LOCATIONS, configFile);
        } catch (Exception e) {
            log.error("Config.Error:Location constraint error in display " + displayComplexType.getName() + " " + e.getMessage() + "\n" + configFile);
            return null;
        }
        // Null when the display lists no locations, in which case the location step is skipped and
        // every location of the set is kept.
        final Locations originalLocations = getAllOriginalLocations(displayComplexType, deduplicator, regionConfig, configFile);
        final ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(displayComplexType, regionConfig, configFile);
        final WildcardPattern[] moduleInstanceIdPatterns = DataStoreCastorUtils.getModuleInstanceIdPatterns(displayComplexType.getModuleInstanceIdPatternSequence());
        final WildcardPattern[] moduleInstanceIdNotPatterns = displayComplexType.getNot() == null ? null : DataStoreCastorUtils.getModuleInstanceIdPatterns(displayComplexType.getNot().getModuleInstanceIdPatternSequence());
        return new TimeSeriesSetFilter() {
            @Override
            public TimeSeriesSet filter(TimeSeriesSet timeSeriesSet) {
                if (timeSeriesSet == null) return null;
                timeSeriesSet = timeSeriesSetFilter.filter(timeSeriesSet);
                if (timeSeriesSet == null) return null;
                // Subsetting by the listed locations uses the shared deduplicator, so the location
                // lists made for many displays can be shared.
                if (originalLocations != null)
                    timeSeriesSet = timeSeriesSet.createSubSet(originalLocations,deduplicator);
                if (timeSeriesSet == null) return null;
                if (moduleInstanceDescriptors != null)
                    timeSeriesSet = timeSeriesSet.createSubSet(moduleInstanceDescriptors);
                if (timeSeriesSet == null) return null;
                timeSeriesSet = timeSeriesSet.createSubSet(moduleInstanceIdPatterns, moduleInstanceIdNotPatterns);
                if (timeSeriesSet == null) return null;
                timeSeriesSet = timeSeriesSet.createSubSet(constraint,deduplicator);
                if (timeSeriesSet == null) return null;
                // Narrowed only after every step, with the period in which the final set's visible
                // locations stay as they are at displayTime.
                validPeriod.narrow(timeSeriesSet.getValidPeriod(displayTime));
                Locations locations = showLocationsOutsideVisibilityPeriod
                        ? timeSeriesSet.getLocations(Period.ANY_TIME)
                        : timeSeriesSet.getLocations(displayTime);
                // An empty location list at the display time rejects the set, so a plot whose sets
                // are all rejected gets no series and is not created.
                if (locations.isEmpty()) {
                    return null;
                }
                return timeSeriesSet;
            }


            @Override
            public String getName() {
                if (originalLocations == null) {
                    return "no name";
                }
                Location parentLocation = getParentLocation(originalLocations);
                if (parentLocation != null)
                    return parentLocation.getName();
                else {
                    // A non-null list is never empty here, because getAllOriginalLocations returns
                    // null instead of an empty list when it builds the list itself.
                    assert !originalLocations.isEmpty() ;
                    return originalLocations.get(0).getName();
                }
            }

            // Plot-id fallback with the same choice as getName: the first listed location that has
            // children, else the first listed location.
            public String getId() {
                if (originalLocations == null) {
                    return null;
                }
                Location Location = getParentLocation(originalLocations);
                if (Location != null)
                    return Location.getId();
                else {
                    assert !originalLocations.isEmpty();
                    return originalLocations.get(0).getId();
                }
            }
        };
    }


    /**
     * Resolves the loop's location relation ids. Unknown ids and one-to-many relations are logged
     * and left out, so they do not limit the loop. With no ids, a shared empty set makes
     * createLoopSubSet fall back to a plain location subset.
     */
    private static Set<LocationRelation> getLocationLoopRelations(ConfigFile configFile, RegionConfig regionConfig, LocationLoopComplexType locationLoop) {
        int count = locationLoop.getLocationRelationIdCount();
        if (count == 0) return Collections.emptySet();
        Set<LocationRelation> result = new HashSet<>();
        for (int i = 0; i < count; i++) {
            LocationRelation locationRelation = regionConfig.getLocations().getRelations().get(locationLoop.getLocationRelationId(i));
            if (locationRelation == null) {
                log.error("Config.Error: Unknown relation id " + locationLoop.getLocationRelationId(i) + "\n" + configFile);
            } else if (locationRelation.isOneToMany()) {
                log.error("Config.Error: One to many relation used for loop is not allowed " + locationLoop.getLocationRelationId(i) + "\n" + configFile);
            } else {
                result.add(locationRelation);
            }
        }
        return result;
    }

    /**
     * Without relations, the set is narrowed to the loop location only, and includeChildren has no
     * effect. With relations, a location of the set is kept when, for some relation, its related
     * location is the loop location, the loop location's related location is it, it is the loop
     * location itself, or it is a child of the loop location and includeChildren is set. For
     * example, a location X whose relation R points to the loop location L is kept.
     */
    private static TimeSeriesSet createLoopSubSet(TimeSeriesSet timeSeriesSet, long displayTime, Location loopLocation, Set<LocationRelation> locationLoopRelations, ValidPeriod validPeriod, boolean includeChildren, boolean showLocationsOutsideVisibilityPeriod, Map deduplicator) {
        if (locationLoopRelations.isEmpty()) return timeSeriesSet.createSubSet(loopLocation);
        List<Location> locations = new ArrayList<>();
        // Candidates are the set's original locations at displayTime, or at any time when
        // locations outside their visibility period are shown.
        Locations originalTimeSeriesLocations = showLocationsOutsideVisibilityPeriod
                ? timeSeriesSet.getOriginalLocations(Period.ANY_TIME)
                : timeSeriesSet.getOriginalLocations(Period.create(displayTime));
        originalTimeSeriesLocations.forEach(location -> {
                    for (LocationRelation locationLoopRelation : locationLoopRelations) {
                        Location loopRelatedLocation = loopLocation.getRelatedLocations(displayTime).get(locationLoopRelation);
                        Location timeSeriesRelatedLocation = location.getRelatedLocations(displayTime).get(locationLoopRelation);
                        // Every candidate narrows the valid period with the period over which its
                        // relation to the loop-related location holds, whether or not it is kept,
                        // because a change in any relation could change which locations match.
                        validPeriod.narrow(location.getPeriod(locationLoopRelation, loopRelatedLocation));
                        // Several relations can match the same location, so the contains check
                        // keeps each location once and in first-seen order.
                        if (timeSeriesRelatedLocation == loopLocation || loopRelatedLocation == location || location == loopLocation || (location.getParentLocation() == loopLocation && includeChildren))
                            if (!locations.contains(location)) locations.add(location);
                    }
                }
        );
        // No match means the loop location shows nothing from this set, and the set is dropped.
        if (locations.isEmpty()) return null;
        return timeSeriesSet.createSubSet(LocationUtils.asList(locations), deduplicator);
    }

    /**
     * Keeps the locations of the set that are the parent itself or its direct children, judged
     * among the originals at displayTime unless locations outside their visibility period are
     * shown. Grandchildren are not matched. An empty result drops the set.
     */
    private static TimeSeriesSetFilter getSingleParentFilter(final Location loopLocation, final long displayTime, boolean showLocationsOutsideVisibilityPeriod, Map deduplicator) {
        return (timeSeriesSet) -> {
            List<Location> locations = new ArrayList<>();
            Locations originalTimeSeriesLocations = showLocationsOutsideVisibilityPeriod
                    ? timeSeriesSet.getOriginalLocations(Period.ANY_TIME)
                    : timeSeriesSet.getOriginalLocations(Period.create(displayTime));
            originalTimeSeriesLocations.forEachWhere(location -> location == loopLocation || location.getParentLocation() == loopLocation, locations::add);
            if (locations.isEmpty()) return null;
            return timeSeriesSet.createSubSet(LocationUtils.asList(locations), deduplicator);
        };
    }

    /**
     * Returns the first location in list order that has children, or whatever getFirst returns
     * when none matches.
     */
    private static Location getParentLocation(final Locations locations) {
        return locations.getFirst(location -> !location.getChildLocations().isNone());
    }

    /**
     * Null when no module instance ids are configured, which means no module instance restriction.
     * Unknown ids are logged and skipped, and the list is made from the first count resolved
     * entries. For example, ids [a, x, b] with x unknown give the array [a, b, null] and count 2,
     * so the list holds a and b.
     */
    private static ModuleInstanceDescriptors getModuleInstanceDescriptors(final DisplayComplexType displayComplexType, final RegionConfig regionConfig, final ConfigFile configFile) {
        if (displayComplexType.getModuleInstanceIdCount() == 0) return null;
        final ModuleInstanceDescriptor[] moduleInstanceDescriptors = new ModuleInstanceDescriptor[displayComplexType.getModuleInstanceIdCount()];
        int count = 0;
        for (int i = 0; i < moduleInstanceDescriptors.length; i++) {
            String id = displayComplexType.getModuleInstanceId(i);
            ModuleInstanceDescriptor moduleInstanceDescriptor = regionConfig.getModuleInstanceDescriptors().get(id);
            if (moduleInstanceDescriptor == null) {
                log.error("Config.Error. Module instance id " + id + " not found for node " + displayComplexType.getName() + "\n" + configFile);
                continue;
            }
            moduleInstanceDescriptors[count++] = moduleInstanceDescriptor;
        }
        return ModuleInstanceUtils.asList(moduleInstanceDescriptors, 0, count);
    }

    /**
     * Builds one PlotNode from a display and a filter, or nothing at all when no series survive.
     * No node is added in that case, and the enclosing group is pruned if this was its only
     * display. The plot settings are gathered from the display, or from the referenced plot for
     * fonts, tick time step, viewer ids and visibility groups. They are interned in the
     * deduplicator, so all plots made from one display with one location or filter can share one
     * settings object.
     */
    private static void createDisplayNodeFromCastor(DisplayComplexType displayType, TimeSeriesSetFilter filter, RegionConfig regionConfig, Map<String, Box<PlotComplexType, ConfigFile>> plots, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, GroupNode parent, boolean descriptionsVisible, Location location, TimeSeriesDisplayOptions options, Map deduplicator, ConfigFile configFile, List<Node> nodes) throws Exception {
        Location explorerLocation = getExplorerLocation(displayType, regionConfig, location);
        List<PlotSeries> series = new ArrayList<>();
        List<PlotSeries> additionalSeries = new ArrayList<>();
        addSeries(displayType, filter, regionConfig, plots, timeSeriesSets, options, deduplicator, configFile, series, additionalSeries);
        // No series happens when the filter rejected every set or the referenced plot id is
        // unknown; that early return is also what keeps the plots lookup below from failing.
        if (series.isEmpty()) return;
        String name = TextUtils.intern( getPlotName(displayType, filter, location));
        String id = TextUtils.intern(getPlotId(displayType, filter, location, nodes.size()));
        String description = TextUtils.intern(displayType.getDescription());
        // Text for the node's toString. For example, name Flow and description Daily flow give
        // "Flow;Daily flow" when descriptions are visible; an equal or absent description leaves
        // the name alone.
        String text = descriptionsVisible && description != null && !name.equals(description)? TextUtils.intern(name + ";" + description) : name;
        String viewPermission = TextUtils.intern(displayType.getViewPermission());
        String editPermission = TextUtils.intern(displayType.getEditPermission());

        DisplayComplexTypeChoice2 displayComplexTypeChoice2 = displayType.getDisplayComplexTypeChoice2();
        int nrOfRecentForecastsPerSearchPeriod = displayComplexTypeChoice2 != null && displayComplexTypeChoice2.hasNrOfRecentForecasts() ? displayComplexTypeChoice2.getNrOfRecentForecasts() : 0;
        RelativePeriod[] forecastSearchPeriods = getForecastSearchPeriods(displayComplexTypeChoice2, configFile);
        // Forecast search periods without a count of recent forecasts get a count of 1, so each
        // configured period finds at least one forecast.
        if (forecastSearchPeriods.length > 0 && nrOfRecentForecastsPerSearchPeriod == 0)
            nrOfRecentForecastsPerSearchPeriod = 1;
        boolean plotPerForecast = displayType.getPlotPerForecast();
        Locations thresholdLocations = getThresholdLocations(displayType, regionConfig);

        DisplayComplexTypeChoice displayComplexTypeChoice = displayType.getDisplayComplexTypeChoice();
        RelativePeriod relativeViewPeriod = displayComplexTypeChoice != null && displayComplexTypeChoice.getRelativeViewPeriod() != null ? CastorUtils.createRelativePeriodFromCastor(displayComplexTypeChoice.getRelativeViewPeriod(), "relativeViewPeriod", configFile) : null;

        Season season = displayComplexTypeChoice != null && displayComplexTypeChoice.getSeasonGroup() != null ? CastorUtils.createSeasonFromCastor(displayComplexTypeChoice.getSeasonGroup().getSeason(), TimeZoneUtils.GMT) : null;

        // -1 marks an unset forward-looking start; getSeasonPeriod skips the year correction when
        // the day is -1.
        short startForwardLookingPeriodDay = -1;
        short startForwardLookingPeriodMonth = -1;
        if (displayComplexTypeChoice != null && displayComplexTypeChoice.getSeasonGroup() != null && displayComplexTypeChoice.getSeasonGroup().getStartForwardLookingPeriod() != null) {
            startForwardLookingPeriodDay = displayComplexTypeChoice.getSeasonGroup().getStartForwardLookingPeriod().getDay();
            startForwardLookingPeriodMonth = displayComplexTypeChoice.getSeasonGroup().getStartForwardLookingPeriod().getMonth();
        }

        String[] enabledModifierIds = getEnabledModifierIds(displayType);

        ConfiguredStatisticalFunction configuredStatisticalFunction = ConfiguredStatisticalFunctionFactory.createConfiguredStatisticalFunction(displayType.getStatisticalFunctionChoice(), options);
        RelativeViewPeriodScroller relativeViewPeriodScroller = getRelativeViewPeriodScroller(displayType, regionConfig, configFile);
        TimeStep tickTimeStep = getTickTimeStep(displayType.getTickTimeStep(), regionConfig, TimeZone.getDefault(), configFile);
        DisplayComplexTypeChoice6 displayComplexTypeChoice6 = displayType.getDisplayComplexTypeChoice6();
        int tickFontSize;
        int axisTitleFontSize;
        int legendFontSize;
        boolean synchronizedParameterAxis;
        // A null plot id means the subplots are inline in the display, so fonts and axis sync come
        // from the display; -1 marks a font size not configured.
        String plotId = displayComplexTypeChoice6.getPlotId();
        String plotViewerId;
        String tableViewerId;
        String[] visibilityGroups;
        if (plotId == null) {
            final DisplayComplexTypeChoice6Sequence displayComplexTypeChoice6Sequence = displayComplexTypeChoice6.getDisplayComplexTypeChoice6Sequence();
            tickFontSize = displayComplexTypeChoice6Sequence.hasTickLabelFontSize() ? displayComplexTypeChoice6Sequence.getTickLabelFontSize() : -1;
            axisTitleFontSize = displayComplexTypeChoice6Sequence.hasAxisTitleFontSize() ? displayComplexTypeChoice6Sequence.getAxisTitleFontSize() : -1;
            legendFontSize = displayComplexTypeChoice6Sequence.hasLegendFontSize() ? displayComplexTypeChoice6Sequence.getLegendFontSize() : -1;
            synchronizedParameterAxis = displayComplexTypeChoice6Sequence.getSynchronizeParameterAxis();
            plotViewerId = null;
            tableViewerId = null;
            visibilityGroups = Clasz.strings.emptyArray();
        } else {
            final Box<PlotComplexType, ConfigFile> plotsBox = plots.get(displayComplexTypeChoice6.getPlotId());
            // addSeries returned no series for an unknown plot id, and the method returned early,
            // so the plot is known here.
            assert plotsBox != null;
            final PlotComplexType plot = plotsBox.getObject0();
            tickFontSize = plot.hasTickLabelFontSize() ? plot.getTickLabelFontSize() : -1;
            axisTitleFontSize = plot.hasAxisTitleFontSize() ? plot.getAxisTitleFontSize() : -1;
            legendFontSize = plot.hasLegendFontSize() ? plot.getLegendFontSize() : -1;
            // A tick time step on the display takes precedence over the one on the referenced
            // plot.
            if (tickTimeStep == null) {
                tickTimeStep = getTickTimeStep(plot.getTickTimeStep(), regionConfig, TimeZone.getDefault(), configFile);
            }
            synchronizedParameterAxis = plot.getSynchronizeParameterAxis();
            plotViewerId = plot.getPlotComplexTypeChoice() != null ? plot.getPlotComplexTypeChoice().getPlotViewerId() : null;
            tableViewerId = plot.getPlotComplexTypeChoice() != null ? plot.getPlotComplexTypeChoice().getTableViewerId() : null;
            visibilityGroups = plot.getVisibilityGroup();
        }

        // Can throw a config error; the callers log it and skip only this display or location.
        checkAxisAndViewerType(series, name, plotViewerId, plotId, configFile);

        PlotSeries[] seriesArray = PlotSeries.clasz.newArrayFrom(series);

        // Works on the final series array, because the node's visibility groups depend on which
        // groups its series use.
        String[] nodeVisibilityGroups = getVisibilityGroups(visibilityGroups, seriesArray);

        PlotNodeSharedSettings nodeSettings = new PlotNodeSharedSettings(viewPermission, editPermission, relativeViewPeriod, forecastSearchPeriods, nrOfRecentForecastsPerSearchPeriod, plotPerForecast, legendFontSize, axisTitleFontSize, tickFontSize, tickTimeStep, synchronizedParameterAxis, plotId, plotViewerId, tableViewerId, season, relativeViewPeriodScroller, startForwardLookingPeriodDay, startForwardLookingPeriodMonth, enabledModifierIds,displayType.getDisplayViewType(),configuredStatisticalFunction,nodeVisibilityGroups);
        // Equal settings from other nodes are replaced by the one already in the deduplicator, so
        // only one copy of each distinct settings object is kept.
        nodeSettings = CollectionUtils.intern(deduplicator, nodeSettings, nodeSettings);

        // The node takes the next index, consistent with the depth-first array.
        nodes.add(new PlotNode(nodes.size(), id, name, parent, seriesArray, PlotSeries.clasz.newArrayFrom(additionalSeries), text, explorerLocation, thresholdLocations, nodeSettings, configFile));
    }

    /**
     * Works out the visibility groups of a plot. A group listed on the plot is kept only when some
     * series also lists it, and every group listed on a series is kept; plot groups come first in
     * their configured order, then new series groups as met. For example, plot [a, b] and series
     * [b, c] and [] give [b, c].
     */
    private static String[] getVisibilityGroups(final String[] visibilityGroups, final PlotSeries[] series) {
        // No groups anywhere returns the shared empty array, which
        // PlotNodeSharedSettings.getMemorySize recognizes by identity and does not count.
        if (visibilityGroups.length == 0 && ObjectArrayUtils.isTrueForAll(series, x -> x.settings.visibilityGroups.length == 0 )) return Clasz.strings.emptyArray();

        LinkedHashSet<String> referencedGroups = new LinkedHashSet<String>();
        ObjectArrayUtils.forEach(visibilityGroups, group -> referencedGroups.add(TextUtils.intern(group)));
        HashSet<String> unreferencedGroups = new HashSet();
        CollectionUtils.addAll(unreferencedGroups, visibilityGroups);
        for (PlotSeries plotSeries : series) {
            CollectionUtils.addAll(referencedGroups, plotSeries.settings.visibilityGroups);
            CollectionUtils.removeAll(unreferencedGroups, plotSeries.settings.visibilityGroups);
        }
        // Removes the plot groups that no series listed; groups that only series list were never
        // in unreferencedGroups and stay.
        referencedGroups.removeAll(unreferencedGroups);
        return Clasz.strings.newArrayFrom(referencedGroups);
    }

    /**
     * Only for a plot viewer id that maps to the category viewer type: any series on the right
     * axis makes the whole display fail with a config error naming the plot id and name.
     */
    private static void checkAxisAndViewerType(final List<PlotSeries> series, String plotName, String plotViewerId, String plotComplexTypePlotId, ConfigFile configFile) throws Exception {
        if (plotViewerId == null || CustomViewerType.get(plotViewerId) != CustomViewerType.CATEGORY)
            return;

        for (PlotSeries plotSeries : series) {
            if (plotSeries.settings.rightAxis)
                throw configFile.error("<axis>right not allowed in combination with <plotViewerId>category." +
                        "\nPlot id %s plot name %s", plotComplexTypePlotId, plotName);
        }
    }

    /**
     * Converts a tick time step, returning null with a logged error for any form the plots do not
     * support. Month-day forms, units other than minute, hour and day, and steps that are not
     * regular or not equidistant in milliseconds are all rejected, so the plot is drawn without a
     * configured tick step instead of failing.
     */
    private static TimeStep getTickTimeStep(TimeStepComplexType tickTimeStep, RegionConfig regionConfig, TimeZone defaultTimeZone, ConfigFile configFile) throws Exception {
        if (tickTimeStep == null) return null;
        if (tickTimeStep.getDaysOfMonth() != null) {
            log.error("tickTimeStep in DisplayGroups does not support daysOfMonth");
            return null;
        }
        if (tickTimeStep.getMonthDays() != null) {
            log.error("tickTimeStep in DisplayGroups does not support monthDays");
            return null;
        }
        TimeUnit unit = tickTimeStep.getUnit() == null ? null : TimeUnit.get(tickTimeStep.getUnit());
        // The unit is checked only when one is given; a step without a unit goes on to the regular
        // and equidistant checks.
        if (tickTimeStep.getUnit() != null
                && unit != TimeUnit.MINUTE
                && unit != TimeUnit.HOUR
                && unit != TimeUnit.DAY) {
            log.error("tickTimeStep in DisplayGroups supports only time units minute, hour and day. " + tickTimeStep.getUnit() + " is not supported");
            return null;
        }
        TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(tickTimeStep, regionConfig.getTimeSteps(), defaultTimeZone, configFile);
        if (!timeStep.isRegular()) {
            log.error("tickTimeStep in DisplayGroups supports only regular time steps");
            return null;
        }
        if (!timeStep.isEquidistantMillis()) {
            log.error("tickTimeStep in DisplayGroups supports only equidistant time steps");
            return null;
        }
        return timeStep;
    }

    /**
     * Converts every configured forecast search period; none gives the shared empty array, which
     * leaves nrOfRecentForecastsPerSearchPeriod as configured.
     */
    private static RelativePeriod[] getForecastSearchPeriods(final DisplayComplexTypeChoice2 displayComplexTypeChoice2, final ConfigFile configFile) throws Exception {
        if (displayComplexTypeChoice2 == null || displayComplexTypeChoice2.getForecastSearchPeriodCount() == 0)
            return RelativePeriod.clasz.emptyArray();

        RelativePeriod[] periods = new RelativePeriod[displayComplexTypeChoice2.getForecastSearchPeriodCount()];
        for (int i = 0; i < periods.length; i++) {
            periods[i] = CastorUtils.createRelativePeriodFromCastor(displayComplexTypeChoice2.getForecastSearchPeriod(i), "forecastSearchPeriod", configFile);
        }
        return periods;
    }

    /**
     * Interned group ids, so equal settings of different plots compare and intern as equal; no
     * enabled modifier groups gives the shared empty array.
     */
    private static String[] getEnabledModifierIds(final DisplayComplexType displayType) {
        EnabledModifierGroups enabledModifierGroups = displayType.getEnabledModifierGroups();
        if (enabledModifierGroups == null) {
            return Clasz.strings.emptyArray();
        } else
            return TextUtils.intern(enabledModifierGroups.getGroupId());
    }

    /**
     * Adds the series of every subplot of a display to series, and additional time series to
     * additionalSeries. Within a subplot the order is areas, clustered bars, explicit lines,
     * sequence lines, then variable-width lines; a drawing-order-inverted subplot moves bars and
     * then areas to the end. Each series gets the current size of its list as its index, so this
     * order fixes the series indexes of the plot.
     */
    private static void addSeries(DisplayComplexType displayType, TimeSeriesSetFilter filter, RegionConfig regionConfig, Map<String, Box<PlotComplexType, ConfigFile>> plots, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, TimeSeriesDisplayOptions options, Map deduplicator, ConfigFile configFile, List<PlotSeries> series, List<PlotSeries> additionalSeries) throws Exception {
        SubPlotComplexType[] subPlotTypes = getSubPlotComplexTypes(plots, configFile, displayType.getDisplayComplexTypeChoice6(), deduplicator);
        if (subPlotTypes == null) return;
        boolean showAsVerticalProfile = displayType.getShowAsVerticalProfile();
        for (int i = 0; i < subPlotTypes.length; i++) {
            SubPlotComplexType subPlotType = subPlotTypes[i];

            // First looks up the SubPlot already made for this castor subplot object, so every
            // node built from one plot definition reuses it. A new one is then interned by value,
            // so equal subplots from different elements also share one object.
            SubPlot subPlot = (SubPlot) deduplicator.get(subPlotType);
            if (subPlot == null) {
                subPlot = new SubPlot(subPlotType, i, options, configFile);
                subPlot = CollectionUtils.intern(deduplicator, subPlot, subPlot);
            }

            if (!subPlot.isDrawingOrderInverted()) {
                addAreaTimeSeriesSets(subPlotType, filter, subPlot, timeSeriesSets, null, options, regionConfig, deduplicator, configFile, series);
                if (subPlotType.getClusteredBars() != null) {
                    // A bar list uses the per-bar form with its own elements; otherwise the bars
                    // are given as a plain list of time series sets.
                    if (subPlotType.getClusteredBars().getSubPlotClusteredBarsComplexTypeChoice().getBarCount() > 0)
                        addClusteredBarTimeSeriesSets(subPlotType.getClusteredBars(), filter, subPlot, timeSeriesSets, regionConfig,deduplicator,configFile, series);
                    else
                        addClusteredBarTimeSeriesSets(subPlotType.getClusteredBars(), filter, subPlot, regionConfig, timeSeriesSets, deduplicator, series, configFile);
                }
            }

            addExplicitLines(subPlotType, filter, showAsVerticalProfile, regionConfig, timeSeriesSets, subPlot, deduplicator, configFile, series);

            addLines(subPlotType, filter, showAsVerticalProfile, regionConfig, timeSeriesSets, subPlot, deduplicator, configFile, series);

            addVariableWidthLines(subPlotType, filter, regionConfig, timeSeriesSets, subPlot, deduplicator, configFile, series);

            addAdditional(subPlotType, showAsVerticalProfile, regionConfig, timeSeriesSets, subPlot, deduplicator, configFile, additionalSeries, options);

            if (subPlot.isDrawingOrderInverted()) {
                if (subPlotType.getClusteredBars() != null) {
                    if (subPlotType.getClusteredBars().getSubPlotClusteredBarsComplexTypeChoice().getBarCount() > 0)
                        addClusteredBarTimeSeriesSets(subPlotType.getClusteredBars(), filter, subPlot, timeSeriesSets, regionConfig, deduplicator, configFile, series);
                    else
                        addClusteredBarTimeSeriesSets(subPlotType.getClusteredBars(), filter, subPlot, regionConfig, timeSeriesSets, deduplicator, series, configFile);
                }
                addAreaTimeSeriesSets(subPlotType, filter, subPlot, timeSeriesSets, null, options, regionConfig, deduplicator, configFile, series);
            }

        }
    }

    /**
     * Returns the subplot elements of a display, either inline or from the referenced plot
     * definition. For a referenced plot, the array is cached in the deduplicator under the plot
     * object, so every display using that plot gets the same array. An unknown plot id logs an
     * error and returns null, which leaves the display without series.
     */
    private static SubPlotComplexType[] getSubPlotComplexTypes(Map<String, Box<PlotComplexType, ConfigFile>> plots, ConfigFile configFile, final DisplayComplexTypeChoice6 displayComplexTypeChoice6, Map deduplicator) {
        if (displayComplexTypeChoice6.getPlotId() == null) {
            DisplayComplexTypeChoice6Sequence displayComplexTypeChoice6Sequence = displayComplexTypeChoice6.getDisplayComplexTypeChoice6Sequence();

            SubPlotComplexType[] types = new SubPlotComplexType[displayComplexTypeChoice6Sequence.getSubplotCount()];
            for (int j = 0, subplotCount = displayComplexTypeChoice6Sequence.getSubplotCount(); j < subplotCount; j++) {
                SubPlotComplexType subPlotType = displayComplexTypeChoice6Sequence.getSubplot(j);
                types[j] = subPlotType;
            }
            return types;
        }

        Box<PlotComplexType, ConfigFile> plotsBox = plots.get(displayComplexTypeChoice6.getPlotId());
        if (plotsBox == null) {
            logError("Plot id not found " + displayComplexTypeChoice6.getPlotId() + " in display groups\n" + configFile);
            return null;
        }

        final PlotComplexType plot = plotsBox.getObject0();

        SubPlotComplexType[] subPlotTypes = (SubPlotComplexType[]) deduplicator.get(plot);
        if (subPlotTypes != null) return subPlotTypes;

        subPlotTypes = new SubPlotComplexType[plot.getSubplotCount()];
        for (int j = 0, subplotCount = plot.getSubplotCount(); j < subplotCount; j++) {
            SubPlotComplexType subPlotType = plot.getSubplot(j);
            subPlotTypes[j] = subPlotType;
        }
        return CollectionUtils.intern(deduplicator, plot, subPlotTypes);
    }

    /**
     * Builds the scroller's own time series sets in the default time zone and its relative view
     * period. It is null when the display configures no scroller. The scroller's sets are not
     * filtered by the display's locations.
     */
    private static RelativeViewPeriodScroller getRelativeViewPeriodScroller(final DisplayComplexType displayType, final RegionConfig regionConfig, final ConfigFile configFile) throws Exception {
        if (displayType.getRelativeViewPeriodScroller() == null) return null;
        final TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[displayType.getRelativeViewPeriodScroller().getTimeSeriesSetCount()];
        for (int j = 0, l = displayType.getRelativeViewPeriodScroller().getTimeSeriesSetCount(); j < l; j++) {
            timeSeriesSets[j] = TimeSeriesSet.createFromCastor(displayType.getRelativeViewPeriodScroller().getTimeSeriesSet(j), regionConfig, TimeZone.getDefault(), configFile);
        }
        final RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(displayType.getRelativeViewPeriodScroller().getRelativeViewPeriod(), "relativeViewPeriod", configFile);
        return new RelativeViewPeriodScroller(new TimeSeriesSets(timeSeriesSets), relativePeriod);
    }

    /**
     * Adds one series per sequence item of the subplot that carries a time series set. A set
     * rejected by the filter, or one whose module instance descriptors are
     * ModuleInstanceDescriptor.NONE, is skipped and takes no index. For a vertical-profile
     * display, a set without a domain parameter gets flag 8 added.
     */
    private static void addLines(SubPlotComplexType subPlotType, TimeSeriesSetFilter filter, boolean showAsVerticalProfile, RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, SubPlot subPlot, Map deduplicator, ConfigFile configFile, List<PlotSeries> series) throws Exception {

        for (int k = 0, l = subPlotType.getSubPlotComplexTypeSequenceCount(); k < l; k++) {
            final SubPlotComplexTypeSequenceItem item = subPlotType.getSubPlotComplexTypeSequence(k).getSubPlotComplexTypeSequenceItem();
            LineElements lineElements = item.getLineElements();

            // The index passed is the next series position, and getTimeSeriesSet applies it with
            // createForPlotIndex after filtering.
            TimeSeriesSet timeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSets, item.getTimeSeriesSet(), series.size(), configFile);
            if (timeSeriesSet == null || timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE)
                continue;
            if (showAsVerticalProfile && timeSeriesSet.getDomainParameters() == Parameter.NONE)
                timeSeriesSet = timeSeriesSet.addFlags(8);
            ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions = ConfiguredDescriptiveStatisticalFunction.createFromCastor(item);
            // Sequence lines carry no view permission and no visibility groups, so they are
            // visible in every visibility group the node itself ignores.
            PlotSeriesSharedSettings settings = new PlotSeriesSharedSettings(subPlot, lineElements, descriptiveStatisticFunctions, regionConfig, null, Clasz.strings.emptyArray(), configFile);
            settings = CollectionUtils.intern(deduplicator, settings, settings);
            PlotSeries plotSeries = new PlotSeries(timeSeriesSet.createForIndex(series.size()), null, settings);
            series.add(plotSeries);
        }
    }

    /**
     * Adds the additional time series of a subplot. They are not run through the display filter;
     * their sets instead carry the location selection filter built from locationFunctionEquals.
     * Their indexes count within additionalSeries, separate from the main series. A
     * separate-subplot entry gets a new SubPlot with index (plotIndex + 1) * 10000 + j; for
     * example, subplot index 0 and entry 2 give 10002.
     */
    private static void addAdditional(SubPlotComplexType subPlotType, boolean showAsVerticalProfile, RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, SubPlot subPlot, Map deduplicator, ConfigFile configFile, List<PlotSeries> additionalSeries, TimeSeriesDisplayOptions options) throws Exception {
        final int plotIndex = subPlot.index;

        for (int j = 0, k = subPlotType.getAdditionalTimeSeriesCount(); j < k; j++) {
            final AdditionalDisplayGroupsTimeSeriesComplexType additionalSeriesType = subPlotType.getAdditionalTimeSeries(j);
            if (additionalSeriesType.getSeparateSubPlot()) {
                // The new SubPlot is built from an empty subplot element, so it takes every
                // default of the SubPlot constructor.
                subPlot = new SubPlot(new SubPlotComplexType(), (plotIndex + 1) * 10000 + j, options, configFile);
                subPlot = CollectionUtils.intern(deduplicator, subPlot, subPlot);
            }

            for (int m = 0, l = additionalSeriesType.getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceCount(); m < l; m++) {
                final AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem sequenceItem = additionalSeriesType.getAdditionalDisplayGroupsTimeSeriesComplexTypeSequence(m).getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem();

                int seriesindex = additionalSeries.size();
                // Cached per castor element like the main sets, but created with the additional
                // type so the selection filter and name are attached.
                TimeSeriesSet timeSeriesSet = getUnfilteredTimeSeriesSet(regionConfig, timeSeriesSets, sequenceItem.getTimeSeriesSet(), seriesindex, additionalSeriesType, configFile);
                timeSeriesSet = timeSeriesSet.createForPlotIndex(seriesindex);
                if (timeSeriesSet == null || timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE)
                    continue;

                if (showAsVerticalProfile && timeSeriesSet.getDomainParameters() == Parameter.NONE)
                    timeSeriesSet = timeSeriesSet.addFlags(8);
                LineElements lineElements = sequenceItem.getLineElements();
                PlotSeriesSharedSettings settings = new PlotSeriesSharedSettings(subPlot, lineElements, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray(), regionConfig, null, Clasz.strings.emptyArray(), configFile);
                settings = CollectionUtils.intern(deduplicator, settings, settings);
                additionalSeries.add(new PlotSeries(timeSeriesSet.createForIndex(seriesindex), null, settings));
            }
        }
    }

    /**
     * Adds one series per explicit line of the subplot that the current user may view. The
     * permission is checked while building, so lines the user may not view are absent from the
     * tree. Lines keep their own view permission and visibility groups in their settings.
     */
    private static void addExplicitLines(SubPlotComplexType subPlotType, TimeSeriesSetFilter filter, boolean showAsVerticalProfile, RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, SubPlot subPlot, Map deduplicator, ConfigFile configFile, List<PlotSeries> series) throws Exception {
        for (int i = 0, count = subPlotType.getLineCount(); i < count; i++) {
            SubPlotLineComplexType subPlotLineType = subPlotType.getLine(i);
            if (!Permissions.getInstance().hasPermission(subPlotLineType.getViewPermission())) continue;
            TimeSeriesSet timeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSets, subPlotLineType.getTimeSeriesSet(), series.size(), configFile);
            if (timeSeriesSet == null || timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE)
                continue;
            if (showAsVerticalProfile && timeSeriesSet.getDomainParameters() == Parameter.NONE)
                timeSeriesSet = timeSeriesSet.addFlags(8);

            ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions = ConfiguredDescriptiveStatisticalFunction.createFromCastor(subPlotLineType);
            PlotSeriesSharedSettings settings = new PlotSeriesSharedSettings(subPlot, subPlotLineType.getLineElements(), descriptiveStatisticFunctions, regionConfig, subPlotLineType.getViewPermission(),subPlotLineType.getVisibilityGroup(), configFile);
            settings = CollectionUtils.intern(deduplicator, settings, settings);
            PlotSeries plotSeries = new PlotSeries(timeSeriesSet.createForIndex(series.size()), null, settings);
            series.add(plotSeries);
        }
    }

    /**
     * Variant for sets that are not additional time series.
     */
    private static TimeSeriesSet getTimeSeriesSet(RegionConfig regionConfig, TimeSeriesSetFilter filter, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, TimeSeriesSetComplexType timeSeriesSetType, int index, ConfigFile configFile) throws Exception {
        return getTimeSeriesSet(regionConfig, filter, timeSeriesSets, timeSeriesSetType, index, null, configFile);
    }
    /**
     * Takes the cached unfiltered set and runs the display filter over it. It returns null,
     * meaning skip this series, for a modifier-dependent location set or when the filter rejects
     * the set. A surviving set gets the plot index given by the caller.
     */
    private static TimeSeriesSet getTimeSeriesSet(RegionConfig regionConfig, TimeSeriesSetFilter filter, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, TimeSeriesSetComplexType timeSeriesSetType, int index, AdditionalDisplayGroupsTimeSeriesComplexType additionalSeriesType, ConfigFile configFile) throws Exception {

        TimeSeriesSet timeSeriesSet = getUnfilteredTimeSeriesSet(regionConfig, timeSeriesSets, timeSeriesSetType,index,additionalSeriesType, configFile);

        LocationSet locationSet = timeSeriesSet.getLocationSet();
        if (locationSet != null && locationSet.isModifierDependentSet()) {
            log.error("Config.Error:Location set with modifier dependent constraint is not allowed for display groups %s%n%s", locationSet, configFile);
            return null;
        }
        timeSeriesSet = filter.filter(timeSeriesSet);
        if (timeSeriesSet == null) return null;
        return timeSeriesSet.createForPlotIndex(index);
    }

    /**
     * Builds an unfiltered set once per castor element and caches it. The index and additional
     * type of the first caller are the ones used to build it, and every later caller receives that
     * same object.
     */
    private static TimeSeriesSet getUnfilteredTimeSeriesSet(final RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, TimeSeriesSetComplexType timeSeriesSetType, int index, final AdditionalDisplayGroupsTimeSeriesComplexType additionalSeriesType, final ConfigFile configFile) throws Exception {
        TimeSeriesSet timeSeriesSet = timeSeriesSets.get(timeSeriesSetType);
        if (timeSeriesSet == null) {
            timeSeriesSet = createUnfilteredTimeSeriesSet(regionConfig,timeSeriesSetType,index,additionalSeriesType,configFile);
            timeSeriesSets.put(timeSeriesSetType, timeSeriesSet);
        }
        return timeSeriesSet;
    }


    /**
     * Parses a set in GMT. For an additional time series, a copy is made through the builder with
     * the location selection filter and, when the series has a name, that name as description.
     */
    private static TimeSeriesSet createUnfilteredTimeSeriesSet(final RegionConfig regionConfig, final TimeSeriesSetComplexType timeSeriesSetType, final int index, final AdditionalDisplayGroupsTimeSeriesComplexType additionalSeriesType, final ConfigFile configFile) throws Exception  {
        TimeSeriesSet timeSeriesSet;
        timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetType, regionConfig, TimeZoneUtils.GMT, index, configFile);
        if (timeSeriesSet.getLocationSet() != null && timeSeriesSet.getLocationSet().isModifierDependentSet()) {
            log.error("Location set with modifier dependent constraint is not allowed in display groups " + timeSeriesSet.getLocationSet() + "\n" + configFile);
        }
        if (additionalSeriesType == null)
            return timeSeriesSet;


        TimeSeriesSet.SelectionFilter selectionFilter = getSelectionFilter(regionConfig, configFile, additionalSeriesType);
        TimeSeriesSet.Builder setBuilder = timeSeriesSet.toBuilder().setLocationSelectionFilter(selectionFilter);

        final String name = additionalSeriesType.getName();

        if (name == null)
            return setBuilder.build();

        return setBuilder.setDescription(name).build();
    }

    /**
     * Each variable-width line needs two sets, values and line widths, filtered by the same filter
     * and given the same index; if either is rejected, the line is skipped. The scale factor and
     * the marker color go into settings built from the line elements.
     */
    private static void addVariableWidthLines(SubPlotComplexType subPlotType, TimeSeriesSetFilter filter, RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, SubPlot subPlot, Map deduplicator, ConfigFile configFile, List<PlotSeries> series) throws Exception {
        for (int i = 0, count = subPlotType.getVariableLineWidthCount(); i < count; i++) {
            SubPlotVariableLineWidthComplexType variableLineWidth = subPlotType.getVariableLineWidth(i);
            if (!Permissions.getInstance().hasPermission(variableLineWidth.getViewPermission())) continue;
            TimeSeriesSet timeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSets, variableLineWidth.getValueTimeSeriesSet(), series.size(), configFile);
            if (timeSeriesSet == null) continue;
            TimeSeriesSet lineWidthTimeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSets, variableLineWidth.getLineWidthTimeSeriesSet(), series.size(), configFile);
            if (lineWidthTimeSeriesSet == null) continue;

            variableLineWidth.getMarkerColor();
            Color markerColor = variableLineWidth.getMarkerColor() == null ? null : CastorUtils.createColorFromCastor(variableLineWidth.getMarkerColor(), configFile);
            PlotSeriesSharedSettings settings = new PlotSeriesSharedSettings(variableLineWidth.getLineWidthScaleFactor(), subPlot, variableLineWidth.getLineElements(), markerColor, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray(), regionConfig, variableLineWidth.getViewPermission(), variableLineWidth.getVisibilityGroup(), configFile);
            settings = CollectionUtils.intern(deduplicator, settings, settings);
            PlotSeries plotSeries = new PlotSeries(timeSeriesSet.createForIndex(series.size()), lineWidthTimeSeriesSet.createForIndex(series.size()), settings);
            series.add(plotSeries);
        }
    }

    /**
     * An explorer location id on the display overrides the location the node was made for; an
     * unknown id logs an error and gives null rather than the passed location.
     */
    private static Location getExplorerLocation(DisplayComplexType displayType, RegionConfig regionConfig, Location location) {
        if (displayType.getExplorerLocationId() == null) {
            return location;
        } else {
            Location paramLocation = regionConfig.getLocations().get(displayType.getExplorerLocationId());
            if (paramLocation != null) {
                location = paramLocation;
            } else {
                logError("Location id not found " + displayType.getExplorerLocationId() + " in display groups");
                return null;
            }
        }
        return location;
    }

    /**
     * Name fallbacks in order: display name, then the node's location name, then the filter name,
     * then "no name".
     */
    private static String getPlotName(DisplayComplexType displayType, TimeSeriesSetFilter filter, Location location) {
        if (displayType.getName() != null) return displayType.getName();
        if ( location != null && location != Location.NONE) return location.getName();
        if ( filter != null && filter.getName() != null) return filter.getName();
        return "no name";
    }

    /**
     * Id fallbacks in order: display id, location id, filter id, and finally the node index as
     * text. For example, no display id, Location.NONE and a filter without id at index 17 give
     * "17".
     */
    private static String getPlotId(DisplayComplexType displayType, TimeSeriesSetFilter filter, Location location, int index) {
        if (displayType.getId() != null) return displayType.getId();
        if ( location != null && location != Location.NONE) return location.getId();
        if ( filter != null && filter.getId() != null) return filter.getId();
        return TextUtils.toString(index);
    }

    /**
     * Adds the areas of a subplot that the user may view, one series per time series set of each
     * area. One UniqueColorReleaser is made per call, and each permitted area draws the next
     * default color whether or not it configures its own. With a label, only the area's first set
     * is visible in the legend; for example, an area with a label and three sets shows only set 0
     * there.
     */
    private static void addAreaTimeSeriesSets(SubPlotComplexType subPlotType, TimeSeriesSetFilter filter, SubPlot subPlot, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, Color color, TimeSeriesDisplayOptions options, RegionConfig regionConfig, Map deduplicator, ConfigFile configFile, List<PlotSeries> series) throws Exception {
        if (subPlotType.getAreaCount() == 0) return;

        UniqueColorReleaser colorReleaser = new UniqueColorReleaser(options.getDefaultColors());
        for (int i = 0, count = subPlotType.getAreaCount(); i < count; i++) {
            SubPlotAreaComplexType areaType = subPlotType.getArea(i);
            if (!Permissions.getInstance().hasPermission(areaType.getViewPermission())) continue;
            Color uniqueColor = colorReleaser.getUniqueColor();
            SubPlotArea subPlotArea = new SubPlotArea(areaType, color, uniqueColor, regionConfig, configFile);
            TextAttributeFunction labelFunction = subPlotArea.getLabelFunction();
            for (int j = 0, k = areaType.getTimeSeriesSetCount(); j < k; j++) {
                TimeSeriesSet timeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSets, areaType.getTimeSeriesSet(j), series.size(), configFile);
                if (timeSeriesSet == null) continue;

                ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions = ConfiguredDescriptiveStatisticalFunction.createFromCastor(areaType);
                // Without a label function every set of the area appears in the legend, since
                // there is no shared label to show once.
                boolean visibleInLegend = (labelFunction == null || j == 0);
                PlotSeriesSharedSettings settings = new PlotSeriesSharedSettings(subPlot, subPlotArea.getColor(), subPlotArea.getLineStyle(), visibleInLegend, areaType.getVisibleInTable(), areaType.getVisibleInPlot(), false, subPlotArea, labelFunction, false, null, null, null, false, descriptiveStatisticFunctions, areaType.getViewPermission(),areaType.getVisibilityGroup());
                settings = CollectionUtils.intern(deduplicator, settings, settings);
                series.add(new PlotSeries(timeSeriesSet.createForIndex(series.size()), null, settings));
            }
        }
    }

    /**
     * Adds one series per configured bar, provided the user may view the clustered bars as a
     * whole. Axis type 1 puts the bars on the right axis. A rating axis on a bar is ignored, with
     * an error, when the bars are on the right axis. A bar without elements gets defaults: visible
     * everywhere and with no color or label.
     */
    private static void addClusteredBarTimeSeriesSets(SubPlotClusteredBarsComplexType clusteredBars, TimeSeriesSetFilter filter, SubPlot subPlot, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, RegionConfig regionConfig, Map deduplicator, ConfigFile configFile, List<PlotSeries> series) throws Exception {
        if (clusteredBars == null) return;
        if (!Permissions.getInstance().hasPermission(clusteredBars.getViewPermission())) return;
        for (int j = 0, k = clusteredBars.getSubPlotClusteredBarsComplexTypeChoice().getBarCount(); j < k; j++) {
            SubPlotClusteredBarComplexType bar = clusteredBars.getSubPlotClusteredBarsComplexTypeChoice().getBar(j);
            TimeSeriesSet timeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSets, bar.getTimeSeriesSet(), series.size(), configFile);
            if (timeSeriesSet == null)
                continue;
            final boolean rightAxis = clusteredBars.getAxis() != null && clusteredBars.getAxis().getType() == 1;
            ClusteredBarElements clusteredBarElements = bar.getClusteredBarElements();
            if (clusteredBarElements != null) {

                if (clusteredBarElements.getRatingAxis() != null && rightAxis)
                    log.error("You cannot configure ratingAxis if the clusteredBars are attached to the right axis !");

                RatingAxisComplexType ratingAxisType = clusteredBarElements.getRatingAxis() != null && !rightAxis ? clusteredBarElements.getRatingAxis() : null;
                RatingAxis ratingAxis = ratingAxisType != null ? new RatingAxis(ratingAxisType.getParameterGroupId(), ratingAxisType.getRatingCurve(), ratingAxisType.getTransformationType()) : null;
                Color color = clusteredBarElements.getColor() == null ? null : CastorUtils.createColorFromCastor(clusteredBarElements.getColor(), configFile);

                PlotSeriesSharedSettings settings = new PlotSeriesSharedSettings(subPlot, color, null, clusteredBarElements.getVisibleInLegend(), clusteredBarElements.getVisibleInTable(), clusteredBarElements.getVisibleInPlot(), true, null, createLabelFunction(regionConfig, clusteredBarElements.getLabel(), configFile), rightAxis, null, ratingAxis, null, false, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray(), clusteredBars.getViewPermission(),clusteredBars.getVisibilityGroup());
                settings = CollectionUtils.intern(deduplicator, settings, settings);
                PlotSeries plotSeries = new PlotSeries(timeSeriesSet, null, settings);
                series.add(plotSeries);
            } else {
                PlotSeriesSharedSettings settings = new PlotSeriesSharedSettings(subPlot, null, null, true, true, true, true, null, null, rightAxis, null, null, null, false, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray(), clusteredBars.getViewPermission(),clusteredBars.getVisibilityGroup());
                settings = CollectionUtils.intern(deduplicator, settings, settings);
                PlotSeries plotSeries = new PlotSeries(timeSeriesSet, null, settings);
                series.add(plotSeries);
            }
        }
    }

    /**
     * Older list form: every listed set becomes a clustered-bar series with default visibility, no
     * color and no label, on the right axis when the axis type is 1.
     */
    @Deprecated
    private static void addClusteredBarTimeSeriesSets(SubPlotClusteredBarsComplexType clusteredBars, TimeSeriesSetFilter filter, SubPlot subPlot, RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSets, Map deduplicator, List<PlotSeries> series, ConfigFile configFile) throws Exception {
        if (clusteredBars == null) return;
        for (int j = 0, k = clusteredBars.getSubPlotClusteredBarsComplexTypeChoice().getTimeSeriesSetCount(); j < k; j++) {
            TimeSeriesSet timeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSets, clusteredBars.getSubPlotClusteredBarsComplexTypeChoice().getTimeSeriesSet(j), series.size(), configFile);
            if (timeSeriesSet == null)
                continue;
            final boolean rightAxis = clusteredBars.getAxis() != null && clusteredBars.getAxis().getType() == 1;
            PlotSeriesSharedSettings settings = new PlotSeriesSharedSettings(subPlot, null, null, true, true, true, true, null, null, rightAxis, null, null, null, false, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray(), clusteredBars.getViewPermission(),clusteredBars.getVisibilityGroup());
            settings = CollectionUtils.intern(deduplicator, settings, settings);
            PlotSeries plotSeries = new PlotSeries(timeSeriesSet, null, settings);
            series.add(plotSeries);
        }
    }

    /**
     * Returns every location a display lists, or null when it lists none. Those are direct
     * location ids, members of location sets, and children of parent locations and of parent set
     * members. When the display names exactly one location set and nothing else, that set itself
     * is returned. A single set and/or a single parent set is cached in map under their pair, so
     * displays sharing them share one list. Order follows the config with duplicates kept once.
     */
    public static Locations getAllOriginalLocations(DisplayComplexType displayType, Map map, RegionConfig regionConfig, ConfigFile configFile) {
        CompoundKey<LocationSet, LocationSet> locationSetKey = getSingleLocationSetAndSingleParentLocationSet(displayType, regionConfig, configFile);
        if (locationSetKey != null) {
            if (locationSetKey.getKey1() == null)
                return (Locations) locationSetKey.getKey0();

            Locations locations = (Locations) map.get(locationSetKey);
            if (locations != null)
                return locations;
        }

        Set<Location> set = new LinkedHashSet<>();
        retrieveOriginalLocations(displayType, regionConfig, set);
        retrieveChildLocations(displayType, regionConfig, set);
        if (set.isEmpty())
            return null;
        Locations locations = LocationUtils.asList(set);

        // Only lists derived from a single set and/or a single parent set are cached; other
        // combinations are rebuilt on each call.
        if (locationSetKey != null)
            map.put(locationSetKey, locations);
        return locations;
    }

    /**
     * Replaces each location by its parent when it has one and keeps each resulting location once,
     * by location index, in first-seen order. For example, A1, A2 (children of A) and B give A, B.
     */
    private static Locations getParents(final Locations locations) {
        ArrayBuilder<Location> builder = Location.clasz.newArrayBuilder();
        IntSet set = new IntSet();
        locations.forEach(location -> {
            if (!location.getParentLocation().isNone())
                location = location.getParentLocation();
            if (set.add(location.getIndex()))
                builder.add(location);
        });
        return LocationUtils.asList(builder);
    }

    /**
     * Returns the pair of location set and parent location set only when the display uses at most
     * one of each, every used one is given as a resolvable set id, and neither set is modifier
     * dependent. Any other case returns null, and getAllOriginalLocations then builds the list
     * without caching it. A direct location id in a choice also returns null, because that choice
     * has no set id.
     */
    private static CompoundKey<LocationSet, LocationSet> getSingleLocationSetAndSingleParentLocationSet(DisplayComplexType displayType, RegionConfig regionConfig, ConfigFile configFile) {
        if (displayType.getDisplayComplexTypeChoice3Count() > 1) return null;
        if (displayType.getDisplayComplexTypeChoice4Count() > 1) return null;

        final LocationSet locationSet;
        if (displayType.getDisplayComplexTypeChoice3Count() == 0)
            locationSet = null;
        else {
            String locationSetId = displayType.getDisplayComplexTypeChoice3(0).getDisplayComplexTypeChoice3Item().getLocationSetId();
            if (locationSetId == null) return null;
            locationSet = regionConfig.getLocationSets().get(locationSetId);
            if (locationSet == null) return null;
        }

        final LocationSet parentLocationSet;
        if (displayType.getDisplayComplexTypeChoice4Count() == 0)
            parentLocationSet = null;
        else {
            String parentLocationSetId = displayType.getDisplayComplexTypeChoice4(0).getDisplayComplexTypeChoice4Item().getParentLocationSetId();
            if (parentLocationSetId == null) return null;
            parentLocationSet = regionConfig.getLocationSets().get(parentLocationSetId);
            if (parentLocationSet == null) return null;
        }

        if (locationSet == null && parentLocationSet == null) return null;

        if (locationSet != null && locationSet.isModifierDependentSet()) {
            log.error("Config.Error:Location set with modifier dependent constraint is not allowed for display groups %s%n%s", locationSet, configFile);
            return null;
        }

        if (parentLocationSet != null && parentLocationSet.isModifierDependentSet()) {
            log.error("Config.Error:Location set with modifier dependent constraint is not allowed for display groups %s%n%s", parentLocationSet, configFile);
            return null;
        }

        return new CompoundKey<>(locationSet, parentLocationSet);
    }

    /**
     * Adds directly listed locations and location-set members in config order; unknown ids are
     * logged and skipped, and the LinkedHashSet drops repeats.
     */
    private static void retrieveOriginalLocations(final DisplayComplexType displayType, final RegionConfig regionConfig, final Set<Location> set) {
        for (int i = 0, count = displayType.getDisplayComplexTypeChoice3Count(); i < count; i++) {
            DisplayComplexTypeChoice3Item choice = displayType.getDisplayComplexTypeChoice3(i).getDisplayComplexTypeChoice3Item();
            if (choice.getLocationId() != null) {
                Location Location = regionConfig.getLocations().get(choice.getLocationId());
                if (Location == null) {
                    logError("Location id not found " + choice.getLocationId() + " in display groups");
                    continue;
                }
                set.add(Location);
            }
            if (choice.getLocationSetId() != null) {
                retrieveLocationsForLocationSetId(regionConfig, set, choice.getLocationSetId());
            }
        }
    }


    /**
     * Adds every member of one location set; an unknown id is only logged.
     */
    private static void retrieveLocationsForLocationSetId(final RegionConfig regionConfig, final Set<Location> set, final String id) {
        LocationSet locationSet = regionConfig.getLocationSets().get(id);
        if (locationSet == null) {
            logError("Location set id not found " + id + " in display groups");
        } else {
            locationSet.forEach(set::add);
        }
    }

    /**
     * Adds the children of each listed parent location and of each member of a listed parent
     * location set; the parents themselves are not added.
     */
    private static void retrieveChildLocations(final DisplayComplexType displayComplexType, final RegionConfig regionConfig, final Set<Location> set) {
        for (int i = 0, count = displayComplexType.getDisplayComplexTypeChoice4Count(); i < count; i++) {
            DisplayComplexTypeChoice4Item choice = displayComplexType.getDisplayComplexTypeChoice4(i).getDisplayComplexTypeChoice4Item();
            if (choice.getParentLocationId() != null) {
                Location parentLocation = regionConfig.getLocations().get(choice.getParentLocationId());
                if (parentLocation == null) {
                    logError("parent location id not found " + choice.getParentLocationId() + " in display groups");
                    continue;
                }
                retrieveChildLocations(parentLocation, set);
            }
            if (choice.getParentLocationSetId() != null) {
                LocationSet locationSet = regionConfig.getLocationSets().get(choice.getParentLocationSetId());
                if (locationSet == null) {
                    logError("parent location set id not found " + choice.getParentLocationSetId() + " in display groups");
                } else {
                    locationSet.forEach(l -> retrieveChildLocations(l, set));
                }
            }

        }
    }

    /**
     * Adds nothing when the parent has no children.
     */
    private static void retrieveChildLocations(final Location parentLocation, final Set<Location> set) {
        Locations locations = parentLocation.getChildLocations();
        if (locations.isNone()) return;
        locations.forEach(set::add);
    }

    /**
     * Collects the threshold locations of a display from location ids and location sets; unknown
     * ids are logged and skipped. It returns null when none are configured. The HashSet does not
     * keep the configured order.
     */
    private static Locations getThresholdLocations(final DisplayComplexType displayType, final RegionConfig regionConfig) {
        Set<Location> set = new HashSet<>();
        for (int i = 0, count = displayType.getDisplayComplexTypeChoice5Count(); i < count; i++) {
            DisplayComplexTypeChoice5Item choice = displayType.getDisplayComplexTypeChoice5(i).getDisplayComplexTypeChoice5Item();
            if (choice.getThresholdLocationId() != null) {
                Location Location = regionConfig.getLocations().get(choice.getThresholdLocationId());
                if (Location == null) {
                    logError("Location id not found " + choice.getThresholdLocationId() + " in display groups");
                    continue;
                }
                set.add(Location);
            }
            if (choice.getThresholdLocationSetId() != null) {
                LocationSet locationSet = regionConfig.getLocationSets().get(choice.getThresholdLocationSetId());
                if (locationSet == null) {
                    logError("Location set id not found " + choice.getThresholdLocationSetId() + " in display groups");
                } else {
                    locationSet.forEach(set::add);
                }
            }

        }
        return set.isEmpty() ? null : LocationUtils.asList(set);
    }

    /**
     * Prefixes the message with "LocalDataStore.Error: " before logging it at error level.
     */
    public static void logError(final String message) {
        log.error("LocalDataStore.Error: " + message);
    }

    /**
     * Maps every scalar or sample set of the plots below a group, at any depth, to its plot. The
     * walk keeps a stack of the group and its nested groups, and the first node whose parent is
     * not on the stack ends the subtree. For example, G, P1 (in G), H (in G), P2 (in H), then Q
     * elsewhere visits P1 and P2 and stops at Q. A set appearing in several plots maps to the last
     * one visited.
     */
    private Map<TimeSeriesSet, PlotNode> getTimeSeriesSetsIgnoreVisibility(GroupNode groupNode) {
        Map<TimeSeriesSet, PlotNode> map = new LinkedHashMap<>();
        LinkedList<GroupNode> parentGroupNodes = new LinkedList<>();
        parentGroupNodes.add(groupNode);
        ArrayBuilder<TimeSeriesSet> builder = TimeSeriesSet.clasz.newArrayBuilder();
        for (int i = groupNode.getIndex() + 1; i < nodes.length; i++) {
            Node node = nodes[i];
            while (node.getParent() != parentGroupNodes.getLast()) {
                if (parentGroupNodes.size() == 1) {
                    return map;
                }
                parentGroupNodes.removeLast();
            }
            if (node instanceof GroupNode) {
                parentGroupNodes.add((GroupNode) node);
                continue;
            }
            final PlotNode plotNode = (PlotNode) node;
            // A null visibility group makes the plot return all of its series, including
            // line-width sets.
            plotNode.getTimeSeriesSets(null, builder).forEachWhere(TimeSeriesSet::isScalarOrSample, t -> map.put(t, plotNode));
        }
        return map;
    }

    /**
     * The first group, in node order, with this topology node id; null when there is none.
     */
    public GroupNode searchForMatchingTopologyNode(final String topologyNodeId) {
        return topologyNodeIdMap.get(topologyNodeId);
    }

    /**
     * All time series sets of the plots below groupNode, at any depth, in node order (the walk of
     * getTimeSeriesSetsIgnoreVisibility).
     */
    public TimeSeriesSets getTimeSeriesSets(final GroupNode groupNode) {
        final List<TimeSeriesSet> res = new ArrayList<>();
        final LinkedList<GroupNode> parentGroupNodes = new LinkedList<>();
        parentGroupNodes.add(groupNode);
        for (int i = groupNode.getIndex() + 1; i < nodes.length; i++) {
            final Node node = nodes[i];
            while (node.getParent() != parentGroupNodes.getLast()) {
                if (parentGroupNodes.size() == 1) return new TimeSeriesSets(res);
                parentGroupNodes.removeLast();
            }
            if (node instanceof GroupNode) {
                parentGroupNodes.add((GroupNode) node);
                continue;
            }
            // Unlike getTimeSeriesSetsIgnoreVisibility, every set is included, not only scalars
            // and samples, and no map is built.
            final TimeSeriesSets sets = ((PlotNode) node).getTimeSeriesSets();
            for (int j = 0, n = sets.size(); j < n; j++) res.add(sets.get(j));
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Linear scan that returns the first node, group or plot, whose id matches; ids are not
     * unique, because loop groups and single-location plots can repeat them.
     */
    public Node getNode(String id) {
        for (Node node : nodes) {
            if (TextUtils.equals(node.id, id)) return node;
        }
        return null;
    }

    /**
     * Matches a node by its own name and its direct parent's name; top-level nodes have no parent
     * and never match.
     */
    public Node getNodeByName(String parentGroupNodeName, String name) {
        for (Node node : nodes) {
            if (TextUtils.equals(node.name, name)) {
                final GroupNode parent = node.parent;
                if (parent == null) continue;
                if (!TextUtils.equals(parent.getName(), parentGroupNodeName)) continue;
                return node;
            }
        }
        return null;
    }

    /**
     * The path runs root first. pathEquals compares from the node upward for as many entries as
     * the path has, so a path also matches when it is only the lower part of the node's full path;
     * for example, [G, P] matches P under G even when G has a parent.
     */
    public Node getNodeByPath(String[] path) {
        for (Node node : nodes) {
            if (node.pathEquals(path)) return node;
        }
        return null;
    }

    /**
     * The plot's own edit permission, else that of the nearest enclosing group that has one, else
     * null.
     */
    public static String getEditPermission(PlotNode plotNode) {
        if (plotNode.getEditPermission() != null) return plotNode.getEditPermission();
        GroupNode parent = plotNode.getParent();
        if (parent == null) return null;
        if (parent.getEditPermission() != null) return parent.getEditPermission();
        while (parent.getParent() != null) {
            parent = parent.getParent();
            if (parent.getEditPermission() != null) return parent.getEditPermission();
        }
        return null;
    }

    /**
     * Linear form of the topology lookup: the first group in node order whose topology node id
     * equals the segment node's id, the same group topologyNodeIdMap holds.
     */
    public GroupNode getDisplayGroup(final SegmentNode segmentNode) {
        for (Node node : nodes) {
            if (!(node instanceof PlotNode)) {
                GroupNode displayGroup = (GroupNode) node;
                if (TextUtils.equals(displayGroup.getTopologyNodeId(), segmentNode.getNode().getId()))
                    return displayGroup;
            }
        }
        return null;
    }

    /**
     * Only plots are considered; a group with the same id is passed over.
     */
    public PlotNode getDisplay(String id) {
        for (Node node : nodes) {
            if (node instanceof PlotNode) {
                PlotNode display = (PlotNode) node;
                if (TextUtils.equals(display.getId(), id)) return display;
            }
        }
        return null;
    }

    /**
     * plotId is the id of the referenced plot definition, not the node id, so many nodes can share
     * it; the first one whose series contain every given location, at any time, is returned.
     */
    public PlotNode getPlotNode(String plotId, Locations locations) {
        for (Node node : nodes) {
            if (node instanceof PlotNode) {
                PlotNode plotNode = (PlotNode) node;
                if (TextUtils.equals(plotNode.getPlotId(), plotId) && plotNode.containsAll(locations))
                    return (PlotNode) node;
            }
        }
        return null;
    }

    /**
     * Returns only the sets of the map, in the map's order; no match gives TimeSeriesSets.NONE.
     */
    public TimeSeriesSets getScalarsAndSamplesForTopologyNode(final SegmentNode segmentNode) {
        Map<TimeSeriesSet, PlotNode> scalarsAndSamplesWithPlots = getScalarsAndSamplesWithPlotNodesForTopologyNode(segmentNode);
        if (scalarsAndSamplesWithPlots.isEmpty()) return TimeSeriesSets.NONE;
        return new TimeSeriesSets(scalarsAndSamplesWithPlots.keySet());
    }

    /**
     * A group with the segment's topology node id takes precedence, and the segment's display
     * group ids are then not looked at. Otherwise the listed groups are merged in listed order,
     * unknown ids are skipped, and a set found again in a later group maps to the later plot.
     */
    public Map<TimeSeriesSet, PlotNode> getScalarsAndSamplesWithPlotNodesForTopologyNode(final SegmentNode segmentNode) {
        // first search for display group with the same topology node id
        GroupNode groupNode = topologyNodeIdMap.get(segmentNode.getNode().getId());
        if (groupNode != null) return getTimeSeriesSetsIgnoreVisibility(groupNode);

        String[] groupIds = segmentNode.getNode().getDisplayGroupIds();
        if (groupIds == null) return Collections.emptyMap();

        // then search for display groups with the specified ids
        Map<TimeSeriesSet, PlotNode> timeSeriesSets = null;
        for (String groupId : groupIds) {
            groupNode = groupNodeIdMap.get(groupId);
            if (groupNode == null) continue;
            if (timeSeriesSets == null) timeSeriesSets = new LinkedHashMap<>();
            timeSeriesSets.putAll(getTimeSeriesSetsIgnoreVisibility(groupNode));
        }

        if (timeSeriesSets == null)
            return Collections.emptyMap();
        return timeSeriesSets;
    }

    /**
     * Treats the direct plots of the given groups as one list. For example, groups with 3 and 2
     * direct plots and index 4 give the second group's plot 1. A negative or too large index gives
     * null.
     */
    public PlotNode getPlotNode(final GroupNode[] groupNodes, int plotIndex) {
        if (plotIndex < 0) return null;
        int count = 0;
        for (GroupNode node : groupNodes) {
            int plotCount = getPlotCount(node);
            if (plotIndex < count + plotCount) {
                return getPlotNode(node, plotIndex - count);
            }
            count += plotCount;
        }
        return null;
    }

    /**
     * A group's direct plots are the contiguous run of PlotNodes right after it, so plotIndex
     * counts from its index plus one. For example, if G holds P1, then subgroup H, then P2, only
     * P1 is reachable here, because H ends the run.
     */
    public PlotNode getPlotNode(GroupNode groupNode, int plotIndex) {
        int index = groupNode.getIndex() + 1 + plotIndex;
        if (index >= nodes.length) return null;
        Node node = nodes[index];
        if (!(node instanceof PlotNode)) return null;
        if (node.getParent() != groupNode) return null;
        return (PlotNode) node;
    }

    /**
     * Resolves the groups of the segment node the same way as getDisplayGroups and searches them.
     */
    public int getPlotIndex(final SegmentNode segmentNode, final Parameters parameters, final Locations locations, final EnsembleSelection ensembleSelection, final int defaultIndex) {
        GroupNode[] groups = getDisplayGroups(segmentNode);
        return getPlotIndex(groups, parameters, locations, ensembleSelection, defaultIndex);
    }

    /**
     * Keeps defaultIndex when its plot shows the same locations, or the same parameters with the
     * same first ensemble selection. Otherwise it returns the flat index of the first direct plot
     * in the groups that matches either way, or -1 when none does.
     */
    public int getPlotIndex(final GroupNode[] groups, final Parameters parameters, final Locations locations, final EnsembleSelection ensembleSelection, final int defaultIndex) {
        PlotNode defaultPlotNode = getPlotNode(groups, defaultIndex);
        if (defaultPlotNode != null) {
            TimeSeriesSets timeSeriesSets = defaultPlotNode.getTimeSeriesSets();
            if (timeSeriesSets.getOriginalLocations(Period.ANY_TIME).equals(locations)) return defaultIndex;
            if (timeSeriesSets.getParameters().equals(parameters) && timeSeriesSets.getFirstEnsembleSelection().equals(ensembleSelection))
                return defaultIndex;
        }
        int plotIndex = 0;
        for (GroupNode groupNode : groups) {
            int index = getPlotIndex(groupNode, parameters, locations, ensembleSelection);
            if (index != -1) return plotIndex + index;
            plotIndex += getPlotCount(groupNode);
        }
        return -1;
    }

    /**
     * Index within the group's direct plots of the first one that matches by locations, or by
     * parameters together with the first ensemble selection; -1 when none does. The search stops
     * at the first node that is not a direct plot.
     */
    public int getPlotIndex(final GroupNode groupNode, final Parameters parameters, final Locations locations, final EnsembleSelection ensembleSelection) {
        int plotIndex = 0;
        ArrayBuilder<TimeSeriesSet> builder = TimeSeriesSet.clasz.newArrayBuilder();
        for (int i = groupNode.getIndex() + 1; i < nodes.length; i++) {
            Node node = nodes[i];
            if (!(node instanceof PlotNode)) return -1;
            if (node.getParent() != groupNode) return -1;
            TimeSeriesSets timeSeriesSets = ((PlotNode) node).getTimeSeriesSets(null, builder);
            if (timeSeriesSets.getOriginalLocations(Period.ANY_TIME).equals(locations)) return plotIndex;
            if (timeSeriesSets.getParameters().equals(parameters) && timeSeriesSets.getFirstEnsembleSelection().equals(ensembleSelection))
                return plotIndex;
            plotIndex++;
        }
        return -1;
    }

    /**
     * Number of direct plots in the contiguous run after the group; plots placed after a nested
     * group are not counted.
     */
    public int getPlotCount(GroupNode groupNode) {
        int count = 0;
        for (int i = groupNode.getIndex() + 1; i < nodes.length; i++) {
            Node node = nodes[i];
            if (!(node instanceof PlotNode)) return count;
            if (node.getParent() != groupNode) return count;
            count++;
        }
        return count;
    }

    /**
     * Without display group ids on the segment node, the group with its topology node id is used,
     * or none. With ids, each is resolved by getNode; one unknown id, or an id that names a plot,
     * logs an error and returns no groups at all rather than a partial list.
     */
    public GroupNode[] getDisplayGroups(SegmentNode segmentNode) {
        String[] groupIds = segmentNode.getNode().getDisplayGroupIds();
        if (groupIds == null || groupIds.length == 0) {
            GroupNode displayGroup = getDisplayGroup(segmentNode);
            if (displayGroup == null) return GroupNode.clasz.emptyArray();
            return new GroupNode[]{displayGroup};
        } else {
            GroupNode[] groups = new GroupNode[groupIds.length];
            for (int i = 0; i < groupIds.length; i++) {
                String groupId = groupIds[i];
                Node node = getNode(groupId);
                if (node == null) {
                    log.error("display group id :" + groupId + " is not defined");
                    return GroupNode.clasz.emptyArray();
                } else if (node instanceof PlotNode) {
                    log.error("Config.Error: display id '" + groupId + "' was configured where a display group id should be configured");
                    return GroupNode.clasz.emptyArray();
                } else {
                    groups[i] = (GroupNode) node;
                }
            }
            return groups;
        }
    }

    public int getNodeCount() {
        return nodes.length;
    }

    public boolean isEmpty() {
        return nodes.length == 0;
    }

    public Node getNode(int index) {
        return nodes[index];
    }

    /**
     * The period of display times for which this tree's location filtering holds.
     */
    public Period getValidPeriod() {
        return validPeriod;
    }

    /**
     * The identity map is shared across all nodes, so settings, subplots and location lists shared
     * between nodes are counted only once.
     */
    public long getMemoryUsage() {
        long size = clasz.getShallowMemorySize() + Period.clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(nodes);
        IdentityHashMap<Object, Object> map = new IdentityHashMap<>();
        for (Node node : nodes) {
            size += node.getMemorySize(map);
        }
        return size;
    }

    /**
     * 0 when no tree is cached; otherwise the full estimate is computed again on each call.
     */
    public static long getLastMemoryUsage() {
        DisplayGroups displayGroups = lastRef.get();
        if (displayGroups == null) return 0;
        return displayGroups.getMemoryUsage();
    }

    /**
     * For each plot in node order, takes the subplot of its first series in the parameter group
     * and returns its class breaks. If that subplot has none, the search moves on to the next
     * plot, not to a later series of the same plot. Only nodes whose class is exactly PlotNode are
     * looked at.
     */
    public ClassBreaks getFirstClassBreaks(final ParameterGroup parameterGroup) {
        for (Node node : nodes) {
            if (node.getClass() == PlotNode.class) {
                PlotNode plotNode = (PlotNode) node;
                SubPlot subPlot = plotNode.getFirstPlot(parameterGroup);
                if (subPlot != null && subPlot.getClassBreaks() != null) {
                    return subPlot.getClassBreaks();
                }
            }
        }
        return null;
    }

    public boolean isNone() {
        return this == NONE;
    }

    /**
     * A filter returns null to reject a set, and every caller treats null as skip. getName and
     * getId are fallbacks for plot naming when neither the display nor a location gives one.
     */
    private interface TimeSeriesSetFilter {
        TimeSeriesSet filter(TimeSeriesSet timeSeriesSet);

        default String getName() {
            return null;
        }

        default String getId() {
            return null;
        }
    }

    /**
     * Starts as ANY_TIME, and each narrow intersects it with another period through getCommon, so
     * it can only shrink during a build.
     */
    private static class ValidPeriod {
        private Period period = Period.ANY_TIME;

        void narrow(final Period period) {
            this.period = this.period.getCommon(period);
        }
    }

    /**
     * Common base of groups and plots. The index is the node's position in the DisplayGroups
     * array, and id and name are required to be non-null.
     */
    public static abstract class Node {

        public final static Clasz<Node> clasz = Clasz.get(Node.class);

        private final int index;
        private final String name;
        private final GroupNode parent;
        private final String id;
        private final ConfigFile configFile;

        public Node(int index, String name, GroupNode parent, String id, ConfigFile configFile) {
            Arguments.require.notNull(id).notNull(name);
            this.index = index;
            this.name = name;
            this.parent = parent;
            this.id = id;
            this.configFile = configFile;
        }

        public int getIndex() {
            return index;
        }

        public String getName() {
            return name;
        }

        public GroupNode getParent() {
            return parent;
        }

        public String getId() {
            return id;
        }

        /**
         * Collects ids from this node up to the root and reverses them, so the result runs root
         * first and ends with this node's id.
         */
        public String[] getPath() {
            ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
            builder.add(id);
            GroupNode node = parent;
            while (node != null) {
                builder.add(node.getId());
                node = node.getParent();
            }
            String[] path = builder.build();
            ObjectArrayUtils.reverse(path);
            return path;
        }

        /**
         * Compares the last path entry with this node's id, then each earlier entry with the next
         * ancestor up. It fails when ancestors run out first; an empty path never matches.
         */
        public boolean pathEquals(String[] path) {
            if (path.length == 0) return false;
            if (!TextUtils.equals(path[path.length - 1], id)) return false;
            GroupNode node = parent;
            for (int i = path.length - 2; i >= 0; i--) {
                if (node == null) return false;
                if (!TextUtils.equals(path[i], node.getId())) return false;
                node = node.getParent();
            }
            return true;
        }

        public String toString() {
            return name;
        }

        public ConfigFile getConfigFile() {
            return configFile;
        }

        /**
         * Equality by class, name and equal parents compared all the way up; ids and indexes are
         * not compared. For two groups, topology node ids are compared only when both have one.
         * hashCode uses only the name, which keeps it consistent with this.
         */
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            final Node node = (Node) o;
            if (!TextUtils.equals(name, node.name)) return false;
            if (parent != null ? !parent.equals(node.parent) : node.parent != null) return false;
            if (node instanceof GroupNode && this instanceof GroupNode) {
                final GroupNode groupNode = (GroupNode) node;
                final String topologyNodeId = groupNode.getTopologyNodeId();
                final String topologyNodeId1 = ((GroupNode) this).getTopologyNodeId();
                if (topologyNodeId != null && topologyNodeId1 != null && !TextUtils.equals(topologyNodeId, topologyNodeId1))
                    return false;
            }
            return true;
        }

        public int hashCode() {
            return name.hashCode();
        }

        abstract long getMemorySize(final IdentityHashMap<Object, Object> map);
    }

    /**
     * Group node with an optional topology node id and the view and edit permissions from config.
     */
    public static class GroupNode extends Node {

        final static Clasz<GroupNode> clasz = Clasz.get(GroupNode.class);

        private final String topologyNodeId;
        private final String viewPermission;
        private final String editPermission;

        public GroupNode(int index, String name, GroupNode parent, String topologyNodeId, String viewPermission, String editPermission, String id, ConfigFile configFile) {
            super(index, name, parent, id, configFile);
            this.topologyNodeId = topologyNodeId;
            this.viewPermission = viewPermission;
            this.editPermission = editPermission;
        }

        public String getTopologyNodeId() {
            return topologyNodeId;
        }

        public String getViewPermission() {
            return viewPermission;
        }

        public String getEditPermission() {
            return editPermission;
        }

        /**
         * Counts only the shallow size; the id, name and permission strings are interned and not
         * counted.
         */
        @Override
        public long getMemorySize(final IdentityHashMap<Object, Object> map) {
            return clasz.getShallowMemorySize();
        }
    }

    /**
     * Time series sets and a relative view period for scrolling the view period. equals is not
     * overridden, so PlotNodeSharedSettings that hold different scroller objects never compare
     * equal.
     */
    public static class RelativeViewPeriodScroller {

        final TimeSeriesSets timeSeriesSets;
        final RelativePeriod relativePeriod;

        public TimeSeriesSets getTimeSeriesSets() {
            return timeSeriesSets;
        }

        public RelativePeriod getRelativePeriod() {
            return relativePeriod;
        }

        public RelativeViewPeriodScroller(final TimeSeriesSets timeSeriesSets, final RelativePeriod relativePeriod) {
            this.timeSeriesSets = timeSeriesSets;
            this.relativePeriod = relativePeriod;
        }
    }

    /**
     * Per-series display settings kept apart from the time series set, so series with equal
     * settings can share one object through the deduplicator. The first constructor takes every
     * value explicitly and serves areas and clustered bars. The other two read line elements: one
     * for variable-width lines, with a scale factor and marker color, and one for plain lines.
     */
    private static final class PlotSeriesSharedSettings {

        public final static Clasz<PlotSeriesSharedSettings> clasz = Clasz.get(PlotSeriesSharedSettings.class);

        final int lineWidthScaleFactor;
        final SubPlot subPlot;
        final Color color;
        final boolean visibleInTable;
        final boolean visibleInPlot;
        final String lineStyle;
        final TextAttributeFunction labelFunction;
        final boolean visibleInLegend;
        final boolean clusteredBar;
        final SubPlotArea area;
        final boolean rightAxis;
        final boolean datumAxis;
        final ParameterDisplayMarker marker;
        final RatingAxis ratingAxis;
        final LookupAxis lookupAxis;
        final ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions;
        private final Color markerColor;
        final String permission;
        final String[] visibilityGroups;

        private PlotSeriesSharedSettings(SubPlot subPlot, final Color color, final String lineStyle, final boolean visibleInLegend, final boolean visibleInTable, final boolean visibleInPlot, final boolean clusteredBar, final SubPlotArea area, final TextAttributeFunction labelFunction, final boolean rightAxis, final ParameterDisplayMarker marker, final RatingAxis ratingAxis, LookupAxis lookupAxis, boolean datumAxis, final ConfiguredDescriptiveStatisticalFunction[] functions, String permission,final String[] visibilityGroups) {
            // Areas and bars always use a scale factor of 1.
            this.lineWidthScaleFactor = 1;
            this.subPlot = subPlot;
            this.color = color;
            this.lineStyle = lineStyle;
            this.labelFunction = labelFunction;
            this.visibleInLegend = visibleInLegend;
            this.visibleInTable = visibleInTable;
            this.visibleInPlot = visibleInPlot;
            this.clusteredBar = clusteredBar;
            this.area = area;
            this.rightAxis = rightAxis;
            this.marker = marker;
            this.markerColor = null;
            this.ratingAxis = ratingAxis;
            this.lookupAxis = lookupAxis;
            this.datumAxis = datumAxis;
            this.descriptiveStatisticFunctions = functions;
            this.permission = TextUtils.intern(permission);
            this.visibilityGroups = TextUtils.intern(visibilityGroups);
        }

        private PlotSeriesSharedSettings(final int lineWidthScaleFactor, SubPlot subPlot, final LineElements lineElements, final Color markerColor, final ConfiguredDescriptiveStatisticalFunction[] functions, final RegionConfig regionConfig, final String permission, String[] visibilityGroups, final ConfigFile configFile) throws Exception {
            this.lineWidthScaleFactor = lineWidthScaleFactor;
            this.subPlot = subPlot;
            this.clusteredBar = false;
            this.area = null;
            // No line elements, or no color in them, leaves the color null.
            this.color = lineElements == null || lineElements.getColor() == null ? null : CastorUtils.createColorFromCastor(lineElements.getColor(), configFile);
            this.lineStyle = lineElements == null || lineElements.getLineStyle() == null ? null : TextUtils.intern(lineElements.getLineStyle().toString());
            this.labelFunction = createLabelFunction(regionConfig, lineElements == null ? null : lineElements.getLabel(), configFile);
            // Axis type 1 puts the series on the right axis; every other value or no axis leaves
            // it on the left.
            this.rightAxis = lineElements != null && lineElements.getAxis() != null && lineElements.getAxis().getType() == 1;
            // A visibility flag that is not configured counts as true, so series are shown by
            // default.
            this.visibleInLegend = lineElements == null || !lineElements.hasVisibleInLegend() || lineElements.getVisibleInLegend();
            this.visibleInTable = lineElements == null || !lineElements.hasVisibleInTable() || lineElements.getVisibleInTable();
            this.visibleInPlot = lineElements == null || !lineElements.hasVisibleInPlot() || lineElements.getVisibleInPlot();
            this.marker = lineElements == null || lineElements.getMarkerElements() == null ? null : new ParameterDisplayMarker(lineElements.getMarkerElements());
            this.markerColor = markerColor;
            this.ratingAxis = getRatingAxis(lineElements);
            this.lookupAxis = getLookupAxis(lineElements,regionConfig);
            this.datumAxis = hasDatumAxis(lineElements);
            // The functions array is stored as given.
            this.descriptiveStatisticFunctions = ObjectUtils.unsafe(functions);
            this.permission = TextUtils.intern(permission);
            this.visibilityGroups = TextUtils.intern(visibilityGroups);
        }

        /**
         * Same reading of the line elements as the variable-width constructor, but with scale
         * factor 1 and no marker color.
         */
        private PlotSeriesSharedSettings(SubPlot subPlot, final LineElements lineElements, final ConfiguredDescriptiveStatisticalFunction[] functions, final RegionConfig regionConfig, String permission, String[] visibilityGroups, final ConfigFile configFile) throws Exception {
            this.lineWidthScaleFactor = 1;
            this.subPlot = subPlot;
            this.clusteredBar = false;
            this.area = null;
            this.color = lineElements == null || lineElements.getColor() == null ? null : CastorUtils.createColorFromCastor(lineElements.getColor(), configFile);
            this.visibleInTable = lineElements == null || !lineElements.hasVisibleInTable() || lineElements.getVisibleInTable();
            this.visibleInPlot = lineElements == null || !lineElements.hasVisibleInPlot() || lineElements.getVisibleInPlot();
            this.lineStyle = lineElements == null || lineElements.getLineStyle() == null ? null : TextUtils.intern(lineElements.getLineStyle().toString());
            this.labelFunction = createLabelFunction(regionConfig, lineElements == null ? null : lineElements.getLabel(), configFile);
            this.rightAxis = lineElements != null && lineElements.getAxis() != null && lineElements.getAxis().getType() == 1;
            this.visibleInLegend = lineElements == null || !lineElements.hasVisibleInLegend() || lineElements.getVisibleInLegend();
            this.marker = lineElements == null || lineElements.getMarkerElements() == null ? null : new ParameterDisplayMarker(lineElements.getMarkerElements());
            this.markerColor = null;
            this.ratingAxis = getRatingAxis(lineElements);
            this.lookupAxis = getLookupAxis(lineElements,regionConfig);
            this.datumAxis = hasDatumAxis(lineElements);
            this.descriptiveStatisticFunctions = ObjectUtils.unsafe(functions);
            this.permission = TextUtils.intern(permission);
            this.visibilityGroups = TextUtils.intern(visibilityGroups);
        }

        /**
         * Compares every field, arrays by content, so two series configured the same way are
         * interned into one object.
         */
        @SuppressWarnings("SimplifiableIfStatement")
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final PlotSeriesSharedSettings that = (PlotSeriesSharedSettings) o;

            if (lineWidthScaleFactor != that.lineWidthScaleFactor) return false;
            if (visibleInTable != that.visibleInTable) return false;
            if (visibleInPlot != that.visibleInPlot) return false;
            if (visibleInLegend != that.visibleInLegend) return false;
            if (clusteredBar != that.clusteredBar) return false;
            if (rightAxis != that.rightAxis) return false;
            if (datumAxis != that.datumAxis) return false;
            if (subPlot != null ? !subPlot.equals(that.subPlot) : that.subPlot != null) return false;
            if (color != null ? !color.equals(that.color) : that.color != null) return false;
            if (lineStyle != null ? !lineStyle.equals(that.lineStyle) : that.lineStyle != null) return false;
            if (labelFunction != null ? !labelFunction.equals(that.labelFunction) : that.labelFunction != null)
                return false;
            if (area != null ? !area.equals(that.area) : that.area != null) return false;
            if (marker != null ? !marker.equals(that.marker) : that.marker != null) return false;
            if (ratingAxis != null ? !ratingAxis.equals(that.ratingAxis) : that.ratingAxis != null) return false;
            if (lookupAxis != null ? !lookupAxis.equals(that.lookupAxis) : that.lookupAxis != null) return false;
            if (!Arrays.equals(descriptiveStatisticFunctions, that.descriptiveStatisticFunctions)) return false;
            if (markerColor != null ? !markerColor.equals(that.markerColor) : that.markerColor != null) return false;
            if (permission != null ? !permission.equals(that.permission) : that.permission != null) return false;
            return Arrays.equals(visibilityGroups, that.visibilityGroups);
        }

        /**
         * Combines every field compared by equals, so objects that are equal get equal hash codes.
         */
        public int hashCode() {
            int result = lineWidthScaleFactor;
            result = 31 * result + (subPlot != null ? subPlot.hashCode() : 0);
            result = 31 * result + (color != null ? color.hashCode() : 0);
            result = 31 * result + (visibleInTable ? 1 : 0);
            result = 31 * result + (visibleInPlot ? 1 : 0);
            result = 31 * result + (lineStyle != null ? lineStyle.hashCode() : 0);
            result = 31 * result + (labelFunction != null ? labelFunction.hashCode() : 0);
            result = 31 * result + (visibleInLegend ? 1 : 0);
            result = 31 * result + (clusteredBar ? 1 : 0);
            result = 31 * result + (area != null ? area.hashCode() : 0);
            result = 31 * result + (rightAxis ? 1 : 0);
            result = 31 * result + (datumAxis ? 1 : 0);
            result = 31 * result + (marker != null ? marker.hashCode() : 0);
            result = 31 * result + (ratingAxis != null ? ratingAxis.hashCode() : 0);
            result = 31 * result + (lookupAxis != null ? lookupAxis.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(descriptiveStatisticFunctions);
            result = 31 * result + (markerColor != null ? markerColor.hashCode() : 0);
            result = 31 * result + (permission != null ? permission.hashCode() : 0);
            result = 31 * result + (Arrays.hashCode(visibilityGroups));
            return result;
        }

        /**
         * The shared empty functions array is not counted, and the subplot is counted only the
         * first time the identity map sees it.
         */
        public long getMemorySize(IdentityHashMap<Object, Object> map) {
            long size = clasz.getShallowMemorySize();

            if (descriptiveStatisticFunctions != ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray())
                size += MemorySizeUtils.sizeOf(descriptiveStatisticFunctions);

            if (map.put(subPlot, subPlot) == null)
                size += subPlot.getMemorySize();
            return size + MemorySizeUtils.sizeOf(area);
        }
    }

    /**
     * One drawn series: its time series set, an optional line-width set used only by
     * variable-width lines, and settings shared with other series.
     */
    public final static class PlotSeries {
        public final static Clasz<PlotSeries> clasz = Clasz.get(PlotSeries.class);

        final TimeSeriesSet seriesSet;
        final TimeSeriesSet lineWidthSeriesSet;
        final PlotSeriesSharedSettings settings;

        private PlotSeries(final TimeSeriesSet seriesSet, final TimeSeriesSet lineWidthSeriesSet, final PlotSeriesSharedSettings settings) {
            this.seriesSet = seriesSet;
            this.lineWidthSeriesSet = lineWidthSeriesSet;
            this.settings = settings;
        }

        /**
         * Settings shared between series are counted only once, through the identity map.
         */
        public long getMemorySize(IdentityHashMap<Object, Object> map) {
            long size = clasz.getShallowMemorySize() + seriesSet.getMemorySize(map);
            if (lineWidthSeriesSet != null) size += lineWidthSeriesSet.getMemorySize(map);
            if (map.put(settings, settings) == null) size += settings.getMemorySize(map);
            return size;
        }

        public TimeSeriesSet getSeriesSet() {
            return seriesSet;
        }

        public TimeSeriesSet getLineWidthSeriesSet() {
            return lineWidthSeriesSet;
        }

        public int getLineWidthScaleFactor() {
            return settings.lineWidthScaleFactor;
        }

        public String getLineStyle() {
            return settings.lineStyle;
        }

        public TextAttributeFunction getLabelFunction() {
            return settings.labelFunction;
        }

        public boolean isVisibleInLegend() {
            return settings.visibleInLegend;
        }

        public boolean isVisibleInTable() {
            return settings.visibleInTable;
        }

        public boolean isVisibleInPlot() {
            return settings.visibleInPlot;
        }

        public SubPlotArea getArea() {
            return settings.area;
        }

        public boolean isRightAxis() {
            return settings.rightAxis;
        }

        public boolean isDatumAxis() {
            return settings.datumAxis;
        }

        public RatingAxis getRatingAxis() {
            return settings.ratingAxis;
        }

        public LookupAxis getLookupAxis() {
            return settings.lookupAxis;
        }

        public ConfiguredDescriptiveStatisticalFunction[] getDescriptiveStatisticFunctions() {
            return settings.descriptiveStatisticFunctions;
        }

        public SubPlot getSubPlot() {
            return settings.subPlot;
        }

        public ParameterDisplayMarker getMarker() {
            return settings.marker;
        }

        public Color getMarkerColor() {
            return settings.markerColor;
        }
        public Color getColor() {
            return settings.color;
        }

        public boolean isClusteredBar() {
            return settings.clusteredBar;
        }

    }

    /**
     * Plot-level settings shared by every node built from the same display config, interned in the
     * deduplicator by equals. -1 in a font size means not configured.
     */
    private static final class PlotNodeSharedSettings {
        private final static Clasz<PlotNodeSharedSettings> clasz = Clasz.get(PlotNodeSharedSettings.class);
        private final String viewPermission;
        private final String editPermission;
        private final RelativePeriod relativeViewPeriod;
        private final RelativePeriod[] forecastSearchPeriods;
        private final int nrOfRecentForecastsPerSearchPeriod;
        private final boolean plotPerForecast;
        private final int legendFontSize;
        private final int axisTitleFontSize;
        private final int tickFontSize;
        private final TimeStep tickTimeStep;
        private final boolean synchronizedParameterAxis;
        private final String plotId;
        private final String plotViewerId;
        private final String tableViewerId;
        private final Season season;
        private final int startForwardLookingPeriodDay;
        private final int startForwardLookingPeriodMonth;
        private final RelativeViewPeriodScroller relativeViewPeriodScroller;
        private final String[] enabledModifierGroups;
        private final ViewType viewMode;
        private final ConfiguredStatisticalFunction configuredStatisticalFunction;
        private final String[] visibilityGroups;

        private PlotNodeSharedSettings(final String viewPermission, final String editPermission, final RelativePeriod relativeViewPeriod, final RelativePeriod[] forecastSearchPeriods, final int nrOfRecentForecastsPerSearchPeriod, final boolean plotPerForecast, final int legendFontSize, final int axisTitleFontSize, final int tickFontSize, final TimeStep tickTimeStep, final boolean synchronizedParameterAxis, final String plotId, final String plotViewerId, final String tableViewerId, final Season season, final RelativeViewPeriodScroller relativeViewPeriodScroller, int startForwardLookingPeriodDay, int startForwardLookingPeriodMonth, String[] enabledModifierGroups, ViewType viewMode, ConfiguredStatisticalFunction configuredStatisticalFunction, String[] visibilityGroups) {
            this.viewPermission = viewPermission;
            this.editPermission = editPermission;
            this.relativeViewPeriod = relativeViewPeriod;
            this.forecastSearchPeriods = forecastSearchPeriods;
            this.nrOfRecentForecastsPerSearchPeriod = nrOfRecentForecastsPerSearchPeriod;
            this.plotPerForecast = plotPerForecast;
            this.legendFontSize = legendFontSize;
            this.axisTitleFontSize = axisTitleFontSize;
            this.tickFontSize = tickFontSize;
            this.tickTimeStep = tickTimeStep;
            this.synchronizedParameterAxis = synchronizedParameterAxis;
            this.plotId = plotId;
            this.plotViewerId = plotViewerId;
            this.tableViewerId = tableViewerId;
            this.season = season;
            this.relativeViewPeriodScroller = relativeViewPeriodScroller;
            this.startForwardLookingPeriodDay = startForwardLookingPeriodDay;
            this.startForwardLookingPeriodMonth = startForwardLookingPeriodMonth;
            this.enabledModifierGroups = enabledModifierGroups;
            this.viewMode = viewMode;

            this.configuredStatisticalFunction = configuredStatisticalFunction;
            this.visibilityGroups = visibilityGroups;
        }

        @SuppressWarnings("SimplifiableIfStatement")
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final PlotNodeSharedSettings that = (PlotNodeSharedSettings) o;

            if (nrOfRecentForecastsPerSearchPeriod != that.nrOfRecentForecastsPerSearchPeriod) return false;
            if (plotPerForecast != that.plotPerForecast) return false;
            if (legendFontSize != that.legendFontSize) return false;
            if (axisTitleFontSize != that.axisTitleFontSize) return false;
            if (tickFontSize != that.tickFontSize) return false;
            if (synchronizedParameterAxis != that.synchronizedParameterAxis) return false;
            if (startForwardLookingPeriodDay != that.startForwardLookingPeriodDay) return false;
            if (startForwardLookingPeriodMonth != that.startForwardLookingPeriodMonth) return false;
            if (viewPermission != null ? !viewPermission.equals(that.viewPermission) : that.viewPermission != null)
                return false;
            if (editPermission != null ? !editPermission.equals(that.editPermission) : that.editPermission != null)
                return false;
            if (relativeViewPeriod != null ? !relativeViewPeriod.equals(that.relativeViewPeriod) : that.relativeViewPeriod != null)
                return false;
            if (!Arrays.equals(forecastSearchPeriods, that.forecastSearchPeriods)) return false;
            if (tickTimeStep != null ? !tickTimeStep.equals(that.tickTimeStep) : that.tickTimeStep != null)
                return false;
            if (plotId != null ? !plotId.equals(that.plotId) : that.plotId != null) return false;
            if (plotViewerId != null ? !plotViewerId.equals(that.plotViewerId) : that.plotViewerId != null)
                return false;
            if (tableViewerId != null ? !tableViewerId.equals(that.tableViewerId) : that.tableViewerId != null)
                return false;
            if (season != null ? !season.equals(that.season) : that.season != null) return false;
            if (relativeViewPeriodScroller != null ? !relativeViewPeriodScroller.equals(that.relativeViewPeriodScroller) : that.relativeViewPeriodScroller != null)
                return false;
            if (!Arrays.equals(enabledModifierGroups, that.enabledModifierGroups)) return false;
            if (viewMode != null ? !viewMode.equals(that.viewMode) : that.viewMode != null)
                return false;
            if (configuredStatisticalFunction != null ? !configuredStatisticalFunction.equals(that.configuredStatisticalFunction) : that.configuredStatisticalFunction != null)
                return false;
            return Arrays.equals(visibilityGroups, that.visibilityGroups);
        }

        /**
         * Combines every field compared by equals, keeping equal settings in the same hash bucket.
         */
        public int hashCode() {
            int result = viewPermission != null ? viewPermission.hashCode() : 0;
            result = 31 * result + (editPermission != null ? editPermission.hashCode() : 0);
            result = 31 * result + (relativeViewPeriod != null ? relativeViewPeriod.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(forecastSearchPeriods);
            result = 31 * result + nrOfRecentForecastsPerSearchPeriod;
            result = 31 * result + (plotPerForecast ? 1 : 0);
            result = 31 * result + legendFontSize;
            result = 31 * result + axisTitleFontSize;
            result = 31 * result + tickFontSize;
            result = 31 * result + (tickTimeStep != null ? tickTimeStep.hashCode() : 0);
            result = 31 * result + (synchronizedParameterAxis ? 1 : 0);
            result = 31 * result + (plotId != null ? plotId.hashCode() : 0);
            result = 31 * result + (plotViewerId != null ? plotViewerId.hashCode() : 0);
            result = 31 * result + (tableViewerId != null ? tableViewerId.hashCode() : 0);
            result = 31 * result + (season != null ? season.hashCode() : 0);
            result = 31 * result + (startForwardLookingPeriodDay);
            result = 31 * result + (startForwardLookingPeriodMonth);
            result = 31 * result + (relativeViewPeriodScroller != null ? relativeViewPeriodScroller.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(enabledModifierGroups);
            result = 31 * result + (viewMode != null ? viewMode.hashCode() : 0);
            result = 31 * result + (configuredStatisticalFunction != null ? configuredStatisticalFunction.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(visibilityGroups);
            return result;
        }

        /**
         * Counts the shallow size plus a non-empty visibility groups array, once per array; the
         * other fields are not counted.
         */
        private long getMemorySize(IdentityHashMap<Object, Object> map) {
            long size = clasz.getShallowMemorySize();
            if (visibilityGroups != Clasz.strings.emptyArray())
                if (map.put(visibilityGroups, visibilityGroups) == null)
                        size += MemorySizeUtils.sizeOf(visibilityGroups);
            return size;
        }
    }

    /**
     * A plot node with its main and additional series, an optional explorer location, threshold
     * locations and shared plot settings. The display text used by toString may differ from the
     * name when descriptions are visible.
     */
    public static final class PlotNode extends DisplayGroups.Node {

        public final static Clasz<PlotNode> clasz = Clasz.get(DisplayGroups.PlotNode.class);

        private final PlotSeries[] series;
        private final PlotSeries[] additionalSeries;

        private final Location explorerLocation;
        private final Locations thresholdLocations;
        private final PlotNodeSharedSettings settings;
        private final String text;

        private PlotNode(int index, String plotId, String plotName, GroupNode parent, PlotSeries[] series, PlotSeries[] additionalSeries, String text, Location explorerLocation, Locations thresholdLocations, PlotNodeSharedSettings settings, ConfigFile configFile) {
            super(index, plotName, parent, plotId, configFile);
            this.series = series;
            this.additionalSeries = additionalSeries;
            this.text = text;
            this.explorerLocation = explorerLocation;
            this.thresholdLocations = thresholdLocations;
            this.settings = settings;
        }

        public ViewType getViewMode() {
            return settings.viewMode;
        }

        /**
         * Only valid when hasSeason is true; the season is converted to the given time zone before
         * getSeasonPeriod corrects the year.
         */
        public Period getSeasonPeriod(long displayTime, TimeZone timeZone) {
           return DisplayGroups.getSeasonPeriod(displayTime,settings.season.forTimeZone(timeZone),settings.startForwardLookingPeriodDay,settings.startForwardLookingPeriodMonth);
        }

        public List<String> getEnabledModifierGroups() {
            return Arrays.asList(settings.enabledModifierGroups);
        }

        public String toString() {
            return text;
        }

        public RelativeViewPeriodScroller getRelativeViewPeriodScroller() {
            return settings.relativeViewPeriodScroller;
        }

        public boolean hasSeason() {
            return settings.season != null;
        }

        public String getViewPermission() {
            return settings.viewPermission;
        }

        public String[] getVisibilityGroups() {
            return settings.visibilityGroups;
        }


        public String getEditPermission() {
            return settings.editPermission;
        }

        public RelativePeriod getRelativeViewPeriod() {
            return settings.relativeViewPeriod;
        }

        public RelativePeriod[] getForecastSearchPeriods() {
            return settings.forecastSearchPeriods;
        }

        public int getNrOfRecentForecastsPerSearchPeriod() {
            return settings.nrOfRecentForecastsPerSearchPeriod;
        }

        public boolean isPlotPerForecast() {
            return settings.plotPerForecast;
        }

        public Location getExplorerLocation() {
            return explorerLocation;
        }

        public Locations getThresholdLocations() {
            return thresholdLocations;
        }

        /**
         * True when no series has any original location at any time.
         */
        public boolean isEmpty() {
            for (PlotSeries s : series) {
                if (!s.seriesSet.getOriginalLocations(Period.ANY_TIME).isEmpty()) return false;
            }
            return true;
        }

        /**
         * The first location of the first series at displayTime, or at any time when locations
         * outside their visibility period are shown; null when the plot has no series.
         */
        public Location getFirstLocation(long displayTime, boolean showLocationsOutsideVisibilityPeriod) {
            if (series.length == 0) return null;
            return showLocationsOutsideVisibilityPeriod
                    ? series[0].seriesSet.getLocations(Period.ANY_TIME).getFirst()
                    : series[0].seriesSet.getLocations(new Period(displayTime, displayTime)).getFirst();
        }

        public TimeSeriesSets getTimeSeriesSetsForSubPlot(SubPlot subPlot) {
            // Subplots are matched by identity, which holds for series built in one pass because
            // SubPlots are interned.
            return new TimeSeriesSets(TimeSeriesSet.clasz.newArrayFromMapped(series, plotSeries -> plotSeries.settings.subPlot == subPlot ? plotSeries.seriesSet : null));
        }

        /**
         * Index of the first series with a rating axis for the parameter group, compared by group
         * id; -1 when none.
         */
        public int getPlotIndexFirstPlotWithRatingAxis(final ParameterGroup parameterGroup) {
            for (int i = 0; i < series.length; i++) {
                if (series[i].settings.ratingAxis == null) continue;
                if (series[i].settings.ratingAxis.getParameterGroupId().equals(parameterGroup.getId()))
                    return i;
            }
            return -1;
        }

        public SubPlot getFirstPlot(final Parameter parameter) {
            for (PlotSeries series : series) {
                // The subplot of the first series whose parameter matches, or null when none does.
                if (series.seriesSet.getParameter().fastEquals(parameter))
                    return series.settings.subPlot;
            }
            return null;
        }

        public SubPlot getFirstPlot(final ParameterGroup parameterGroup) {
            for (PlotSeries series : series) {
                if (series.seriesSet.getParameter().getGroup().equals(parameterGroup))
                    return series.settings.subPlot;
            }
            return null;
        }

        public SubPlotArea getArea(final TimeSeriesSet set) {
            for (PlotSeries series : series) {
                if (series.seriesSet == set)
                    return series.settings.area;
            }
            return null;
        }


        public int getMaxThresholdsIncluded() {
            int max = 0;
            for (PlotSeries plotSeries : series) {
                SubPlot subPlot = plotSeries.settings.subPlot;
                if (subPlot.getMaxThresholdsIncluded() > max)
                    max = subPlot.getMaxThresholdsIncluded();
            }
            return max;
        }

        public boolean hasArea(int index) {
            return series[index].settings.area != null;
        }

        public int size() {
            return series.length;
        }

        public int additionalSize() {
            return additionalSeries.length;
        }

        public TimeSeriesSet getSet(int index) {
            return series[index].seriesSet;
        }

        /**
         * A null group means no visibility filter, so the series is visible. Otherwise the series
         * must list the group by reference, which is why the argument must be interned.
         */
        public boolean isVisible(int index, String visibilityGroup) {
            assert TextUtils.isIntern(visibilityGroup);
            if (visibilityGroup == null) return true;
            return ObjectArrayUtils.containsReference(series[index].settings.visibilityGroups,visibilityGroup);
        }

        public TimeSeriesSet getAdditionalSet(int index) {
            return additionalSeries[index].seriesSet;
        }

        public TimeSeriesSets getTimeSeriesSets() {
            return getTimeSeriesSets(null,TimeSeriesSet.clasz.newArrayBuilder());
        }

        /**
         * A visibility group the plot itself does not list is ignored, and all series are
         * returned. For example, with plot groups [a], asking for b returns every series; asking
         * for a keeps the series that list a and drops the series that list none. Line-width sets
         * follow their main set. The builder is cleared first, so callers can reuse one builder
         * across plots.
         */
        public TimeSeriesSets getTimeSeriesSets(String visibilityGroup, ArrayBuilder<TimeSeriesSet> builder) {
            assert TextUtils.isIntern(visibilityGroup);
            if (visibilityGroup != null) {
                if (!ObjectArrayUtils.containsReference(settings.visibilityGroups,visibilityGroup)) {
                    visibilityGroup = null;
                }
            }

            builder.clear();
            for (PlotSeries s : series) {
                if (visibilityGroup != null && s.settings.visibilityGroups != null) {
                    if (!ObjectArrayUtils.containsReference(s.settings.visibilityGroups, visibilityGroup)) {
                        continue;
                    }
                }
                builder.add(s.seriesSet);
                if (s.lineWidthSeriesSet != null) {
                    builder.add(s.lineWidthSeriesSet);
                }
            }
            return new TimeSeriesSets(builder.build());
        }

        @Deprecated
        public boolean containsVisibleLocation(final Period period) {
            int index = 0;
            int timeSeriesSetIndexWithVisibleOriginals = 0;
            while (index < series.length) {
                if (series[index].seriesSet.containsVisibleLocation(period))
                    return true;
                index++;
                timeSeriesSetIndexWithVisibleOriginals++;
            }
            return false;
        }

        /**
         * True when any series set uses a location relation.
         */
        public boolean hasLocationRelations() {
            for (PlotSeries s : series) {
                if (s.seriesSet.getLocationRelation() != LocationRelation.NONE) return true;
            }
            return false;
        }

        public PlotSeries getSeries(int index) {
            return series[index];
        }

        public PlotSeries getAdditionalSeries(int index) {
            return additionalSeries[index];
        }

        public Color getColor(int index) {
            return series[index].settings.color;
        }

        public String getLineStyle(int index) {
            return series[index].settings.lineStyle;
        }

        public TextAttributeFunction getLabelFunction(int index) {
            return series[index].settings.labelFunction;
        }

        public Boolean isVisibleInLegend(int index) {
            return series[index].settings.visibleInLegend;
        }

        public Boolean rightAxis(int index) {
            return series[index].settings.rightAxis;
        }

        public ParameterDisplayMarker getMarker(int j) {
            return series[j].settings.marker;
        }

        public RatingAxis getRatingAxis(int j) {
            return series[j].settings.ratingAxis;
        }

        public LookupAxis getLookupAxis(int index) {
            return series[index].settings.lookupAxis;
        }

        public boolean hasDatumAxis(int index) {
            return series[index].settings.datumAxis;
        }

        public boolean hasLookupAxis(int i) {
            return (series[i].settings.lookupAxis != null);
        }
        public boolean hasRatingAxis(int i) {
            return (series[i].settings.ratingAxis != null);
        }

        public int getLegendFontSize() {
            return settings.legendFontSize;
        }

        public int getAxisTitleFontSize() {
            return settings.axisTitleFontSize;
        }

        public int getTickFontSize() {
            return settings.tickFontSize;
        }

        public TimeStep getTickTimeStep() {
            return settings.tickTimeStep;
        }

        public boolean getSynchronizedParameterAxis() {
            return settings.synchronizedParameterAxis;
        }

        public String getPlotId() {
            return settings.plotId;
        }

        public String getPlotViewerId() {
            return settings.plotViewerId;
        }

        public String getTableViewerId() {
            return settings.tableViewerId;
        }

        /**
         * Names from this plot up to, but not including, parent, with invalid file-name characters
         * replaced by '_' and joined by '/'; a null parent runs to the root. For example, root R,
         * group G, plot P and parent R give "G/P".
         */
        public String getPath(GroupNode parent) {
            LinkedList<String> list = new LinkedList<>();
            list.addFirst(FileUtils.replaceInvalidFileNameChars(getName(), '_'));
            GroupNode node = getParent();
            while (node != null && node != parent) {
                list.addFirst(FileUtils.replaceInvalidFileNameChars(node.getName(), '_'));
                node = node.getParent();
            }
            return TextUtils.join(list, '/');
        }

        /**
         * True when any series has at least one descriptive statistical function.
         */
        public boolean hasDescriptiveStatisticalFunctions() {
            for (PlotSeries s : series) {
                if (s.settings.descriptiveStatisticFunctions.length > 0) return true;
            }
            return false;
        }

        /**
         * True when every given location occurs in some series at any time.
         */
        public boolean containsAll(final Locations locations) {
            return locations.allMatch(this::contains);
        }

        public boolean contains(final Location location) {
            for (PlotSeries s : series) {
                if (s.seriesSet.getLocations(Period.ANY_TIME).contains(location)) return true;
            }
            return false;
        }

        /**
         * Node equality plus the same time series sets in the same order, line-width sets
         * included.
         */
        public boolean equals(Object o) {
            if (!super.equals(o)) return false;
            if (!(o instanceof PlotNode)) return false;
            TimeSeriesSets sets1 = ((PlotNode) o).getTimeSeriesSets();
            TimeSeriesSets sets2 = getTimeSeriesSets();
            if (sets2.size() != sets1.size()) return false;
            for (int i = 0; i < sets1.size(); i++) {
                if (!sets1.get(i).equals(sets2.get(i))) return false;
            }
            return true;
        }


        /**
         * Shared settings and location lists are counted once through the identity map;
         * thresholdLocations is not counted when its class is Location.
         */
        public long getMemorySize(final IdentityHashMap<Object, Object> map) {
            long size = clasz.getShallowMemorySize();
            if (map.put(settings, settings) == null) size += settings.getMemorySize(map);
            size += MemorySizeUtils.getShallowSizeOf(series);
            for (PlotSeries series : series) {
                size += series.getMemorySize(map);
            }
            if (this.additionalSeries != null) {
                for (PlotSeries additional : additionalSeries) {
                    size += additional.getMemorySize(map);
                }
            }
            if (thresholdLocations != null && thresholdLocations.getClass() != Location.class && map.put(thresholdLocations, thresholdLocations) == null) {
                size += thresholdLocations.getMemorySize();
            }
            return size + MemorySizeUtils.sizeOf(text);
        }

        public ConfiguredStatisticalFunction getConfiguredStatisticalFunction() {
            return settings.configuredStatisticalFunction;
        }
    }

    /**
     * Rating-curve axis settings of a series. The location and qualifier come from an optional
     * rating curve reference, and hasRatingCurveReference checks only the location id.
     */
    public static class RatingAxis {
        private final String parameterGroupId;
        private final String qualifierId;
        private final String locationId;
        private final RatingCurveAxisChoice axisChoice;

        public RatingAxis(final String parameterGroupId, RatingCurveLocationQualifierComplexType ratingCurveLocationQualifier, RatingCurveAxisChoice axisChoice) {
            this.parameterGroupId = parameterGroupId;
            this.locationId = ratingCurveLocationQualifier != null ? ratingCurveLocationQualifier.getLocationId() : null;
            this.qualifierId = ratingCurveLocationQualifier != null ? ratingCurveLocationQualifier.getQualifierId() : null;
            this.axisChoice = axisChoice;
        }

        public boolean hasRatingCurveReference() {
            return locationId != null;
        }

        public String getParameterGroupId() {
            return parameterGroupId;
        }


        public String getQualifierId() {
            return qualifierId;
        }

        public String getLocationId() {
            return locationId;
        }

        public RatingCurveAxisChoice getAxisChoice() {
            return axisChoice;
        }

    }

    /**
     * Input and output column parameters and a qualifier, resolved by getLookupAxis, which ensures
     * the two parameters differ.
     */
    public static class LookupAxis {
        private final Parameter inputColumnParameter;
        private final Parameter outputColumnParameter;
        private final Qualifier qualifier;

        LookupAxis(final Parameter inputColumnParameter, final Parameter outputColumnParameter, final Qualifier qualifier) {
            this.inputColumnParameter = inputColumnParameter;
            this.outputColumnParameter = outputColumnParameter;
            this.qualifier = qualifier;
        }

        public Parameter getInputColumnParameter() {
            return inputColumnParameter;
        }

        public Parameter getOutputColumnParameter() {
            return outputColumnParameter;
        }

        public Qualifier getQualifier() {
            return qualifier;
        }

    }

    /**
     * Axis and layout settings of one subplot. equals compares every field, including index, so a
     * SubPlot is shared only between series of the same subplot position with the same settings.
     */
    public static class SubPlot implements MemorySizeProvider {

        private final static Clasz<SubPlot> clasz = Clasz.get(SubPlot.class);
        private final SubPlotEnumStringType subPlotType;
        private final int index;
        private final double min;
        private final double max;
        private final YAxisScalingType yAxisScalingType;
        private final String axisLabel;
        private final double axisScaleUnit;
        private final double lowerMarginPercentage;
        private final double upperMarginPercentage;
        private final double barMarginPercentage;
        private final int plotWeight;
        private final double plotSeparatorWeight;
        private final boolean inverted;
        private final boolean logarithmic;
        private final boolean drawingOrderInverted;
        private final int maxThresholdsIncluded;
        private final VerticalAxisOption thresholdsAxisOption;
        private final Boolean convertDatum;
        private long forecastConfidenceTimeSpan1;
        private long forecastConfidenceTimeSpan2;
        private long forecastConfidenceTimeSpan3;
        private ClassBreaks classBreaks;
        private boolean flipDirection;

        public enum YAxisScalingType {
            FIXED_BETWEEN_MIN_AND_MAX,
            SCALE_BETWEEN_MIN_AND_MAX,
            SCALE_OUTSIDE_MIN_AND_MAX;

            /**
             * Maps the config string exactly; any other value throws IllegalArgumentException.
             */
            public static YAxisScalingType getYAxisScalingTypeFromString(String yAxisScalingType) {
                switch (yAxisScalingType) {
                    case "fixedBetweenMinAndMax":
                        return FIXED_BETWEEN_MIN_AND_MAX;
                    case "scaleBetweenMinAndMax":
                        return SCALE_BETWEEN_MIN_AND_MAX;
                    case "scaleOutsideMinAndMax":
                        return SCALE_OUTSIDE_MIN_AND_MAX;
                    default:
                        throw new IllegalArgumentException("Invalid YAxisScalingType enum string");
                }
            }
        }

        /**
         * Reads a subplot element into fixed fields. Absent numbers become NaN or defaults, and a
         * missing min or max with a scaling type other than scaleOutsideMinAndMax throws. That
         * exception passes up through addSeries, and the callers log it and skip the display.
         */
        public SubPlot(final SubPlotComplexType subPlotType, int index, TimeSeriesDisplayOptions options, final ConfigFile configFile) throws Exception {
            this.index = index;
            this.min = subPlotType.hasMin() ? subPlotType.getMin() : Double.NaN;
            this.max = subPlotType.hasMax() ? subPlotType.getMax() : Double.NaN;
            this.yAxisScalingType = YAxisScalingType.getYAxisScalingTypeFromString(subPlotType.getYAxisScalingType().toString());

            // Fixed and scale-between scaling both need min and max; only scaleOutsideMinAndMax
            // may leave them out.
            if (yAxisScalingType != YAxisScalingType.SCALE_OUTSIDE_MIN_AND_MAX && (Double.isNaN(max) || Double.isNaN(min))) {
                log.error("Config.Error: When configuring scaleType in a subplot, min and max attributes also need to be configured.");
                throw new IllegalArgumentException("Missing min or max values");
            }
            this.convertDatum = subPlotType.hasConvertDatum() ? subPlotType.getConvertDatum() : null;
            // A standard subplot with stackPlot set becomes STACK, which is what isStackPlot
            // tests.
            if (subPlotType.getSubPlotType() == SubPlotEnumStringType.STANDARD) {
                this.subPlotType = subPlotType.getStackPlot() ? SubPlotEnumStringType.STACK : SubPlotEnumStringType.STANDARD;
            } else {
                this.subPlotType = subPlotType.getSubPlotType();
            }

            this.axisLabel = subPlotType.getAxisLabel();
            this.axisScaleUnit = subPlotType.hasAxisScaleUnit() ? subPlotType.getAxisScaleUnit() : Double.NaN;
            // An explicit margin wins. A min without a margin gives 0.0, and neither gives 5.0;
            // for example, min 0 and no lowerMarginPercentage give 0.0.
            this.lowerMarginPercentage = (subPlotType.hasMin() && (!subPlotType.hasLowerMarginPercentage())) ? 0.0 : subPlotType.hasLowerMarginPercentage() ? subPlotType.getLowerMarginPercentage() : 5.0;
            // Same rule as the lower margin, applied to max and the upper margin.
            this.upperMarginPercentage = (subPlotType.hasMax() && (!subPlotType.hasUpperMarginPercentage()) ? 0.0 : subPlotType.hasUpperMarginPercentage() ? subPlotType.getUpperMarginPercentage() : 5.0);
            this.barMarginPercentage = subPlotType.hasBarMarginPercentage() ? subPlotType.getBarMarginPercentage() : Double.NaN;
            this.plotWeight = subPlotType.hasPlotWeight() ? subPlotType.getPlotWeight() : DEFAULT_PLOT_WEIGHT;
            this.plotSeparatorWeight = subPlotType.hasPlotSeparatorWeight() ? subPlotType.getPlotSeparatorWeight() : DEFAULT_PLOT_SEPARATOR_WEIGHT;
            this.inverted = subPlotType.hasInverted() && subPlotType.getInverted();
            this.logarithmic = subPlotType.hasLogarithmic() && subPlotType.getLogarithmic();
            this.drawingOrderInverted = subPlotType.hasDrawingOrderInverted() && subPlotType.getDrawingOrderInverted();
            // VALUE_0 gives 0, VALUE_1 gives Integer.MAX_VALUE, and anything else gives 1;
            // getMaxThresholdsIncluded on a PlotNode returns the largest over its subplots.
            if (subPlotType.getThresholdAxisScaling() == ThresholdAxisScalingEnumStringType.VALUE_0)
                this.maxThresholdsIncluded = 0;
            else if (subPlotType.getThresholdAxisScaling() == ThresholdAxisScalingEnumStringType.VALUE_1)
                this.maxThresholdsIncluded = Integer.MAX_VALUE;
            else
                this.maxThresholdsIncluded = 1;
            this.thresholdsAxisOption = getThresholdsVisibility(subPlotType.getThresholdAxis());
            TimeSpanComplexType forecastConfidenceTimeSpan1 = subPlotType.getForecastConfidenceTimeSpan1();
            TimeSpanComplexType forecastConfidenceTimeSpan2 = subPlotType.getForecastConfidenceTimeSpan2();
            TimeSpanComplexType forecastConfidenceTimeSpan3 = subPlotType.getForecastConfidenceTimeSpan3();
            // Long.MIN_VALUE marks a forecast confidence time span that is not configured.
            this.forecastConfidenceTimeSpan1 = forecastConfidenceTimeSpan1 == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan1, configFile);
            this.forecastConfidenceTimeSpan2 = forecastConfidenceTimeSpan2 == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan2, configFile);
            this.forecastConfidenceTimeSpan3 = forecastConfidenceTimeSpan3 == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan3, configFile);
            this.classBreaks = subPlotType.getClassBreaksChoice() == null ? null : MapBeanCastorUtils.createClassBreaksFromCastor(subPlotType.getClassBreaksChoice(), options,null,null, configFile);
            this.flipDirection = subPlotType.getDirection() == GridPlotDirectionTypeEnumStringType.TO;
        }

        /**
         * RIGHT, BOTH and NONE map directly; anything else, including an unset axis, gives LEFT.
         */
        private static VerticalAxisOption getThresholdsVisibility(SubPlotChartAxisEnumStringType thresholdAxis) {
            if (thresholdAxis == SubPlotChartAxisEnumStringType.RIGHT)
                return VerticalAxisOption.RIGHT;
            if (thresholdAxis == SubPlotChartAxisEnumStringType.BOTH)
                return VerticalAxisOption.LEFT_AND_RIGHT;
            if (thresholdAxis == SubPlotChartAxisEnumStringType.NONE)
                return VerticalAxisOption.NONE;
            return VerticalAxisOption.LEFT;
        }

        public boolean isInverted() {
            return inverted;
        }

        public boolean isLogarithmic() {
            return logarithmic;
        }

        public boolean isDrawingOrderInverted() {
            return drawingOrderInverted;
        }

        public int getMaxThresholdsIncluded() {
            return maxThresholdsIncluded;
        }

        public VerticalAxisOption getThresholdsAxisOption() {
            return thresholdsAxisOption;
        }

        /**
         * NaN is stored for an unset min and reported as null.
         */
        public Double getMin() {
            if (Double.isNaN(min)) {
                return null;
            }
            return min;
        }

        public Double getMax() {
            if (Double.isNaN(max)) {
                return null;
            }
            return max;
        }

        public YAxisScalingType getyAxisScalingType() {
            return yAxisScalingType;
        }

        public Boolean getConvertDatum() {
            return convertDatum;
        }

        public boolean isStackPlot() {
            return subPlotType == SubPlotEnumStringType.STACK;
        }

        public boolean isColorMapBarsPlot() {
            return subPlotType == SubPlotEnumStringType.COLORMAPBARS;
        }

        public boolean isHorizontalColorCodePlot() {
            return subPlotType == SubPlotEnumStringType.HORIZONTALCOLORCODE;
        }

        public long getForecastConfidenceTimeSpan1() {
            return forecastConfidenceTimeSpan1;
        }

        public long getForecastConfidenceTimeSpan2() {
            return forecastConfidenceTimeSpan2;
        }

        public long getForecastConfidenceTimeSpan3() {
            return forecastConfidenceTimeSpan3;
        }

        public String getAxisLabel() {
            return axisLabel;
        }

        public double getAxisScaleUnit() {
            return axisScaleUnit;
        }

        public double getLowerMarginPercentage() {
            return lowerMarginPercentage;
        }

        public double getUpperMarginPercentage() {
            return upperMarginPercentage;
        }

        public double getBarMarginPercentage() {
            return barMarginPercentage;
        }

        /**
         * True only when a bar margin was configured, since NaN marks it unset.
         */
        public boolean hasBarMarginPercentage() {
            return !Double.isNaN(barMarginPercentage);
        }

        public int getPlotWeight() {
            return plotWeight;
        }

        public double getPlotSeparatorWeight() {
            return plotSeparatorWeight;
        }

        public ClassBreaks getClassBreaks() {
            return classBreaks;
        }

        public boolean isFlipDirection() {
            return flipDirection;
        }

        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            final SubPlot subPlot = (SubPlot) o;

            if (index != subPlot.index) return false;
            if (Double.compare(subPlot.min, min) != 0) return false;
            if (Double.compare(subPlot.max, max) != 0) return false;
            if (Double.compare(subPlot.axisScaleUnit, axisScaleUnit) != 0) return false;
            if (Double.compare(subPlot.lowerMarginPercentage, lowerMarginPercentage) != 0) return false;
            if (Double.compare(subPlot.upperMarginPercentage, upperMarginPercentage) != 0) return false;
            if (Double.compare(subPlot.barMarginPercentage, barMarginPercentage) != 0) return false;
            if (plotWeight != subPlot.plotWeight) return false;
            if (Double.compare(subPlot.plotSeparatorWeight, plotSeparatorWeight) != 0) return false;
            if (inverted != subPlot.inverted) return false;
            if (logarithmic != subPlot.logarithmic) return false;
            if (yAxisScalingType != subPlot.yAxisScalingType) return false;
            if (drawingOrderInverted != subPlot.drawingOrderInverted) return false;
            if (maxThresholdsIncluded != subPlot.maxThresholdsIncluded) return false;
            if (forecastConfidenceTimeSpan1 != subPlot.forecastConfidenceTimeSpan1) return false;
            if (forecastConfidenceTimeSpan2 != subPlot.forecastConfidenceTimeSpan2) return false;
            if (forecastConfidenceTimeSpan3 != subPlot.forecastConfidenceTimeSpan3) return false;
            if (flipDirection != subPlot.flipDirection) return false;
            if (subPlotType != null ? !subPlotType.equals(subPlot.subPlotType) : subPlot.subPlotType != null)
                return false;
            if (axisLabel != null ? !axisLabel.equals(subPlot.axisLabel) : subPlot.axisLabel != null) return false;
            if (thresholdsAxisOption != subPlot.thresholdsAxisOption) return false;
            if (convertDatum != null ? !convertDatum.equals(subPlot.convertDatum) : subPlot.convertDatum != null)
                return false;
            return classBreaks != null ? classBreaks.equals(subPlot.classBreaks) : subPlot.classBreaks == null;
        }

        /**
         * Built from fields that equals also compares, so equal subplots hash alike.
         */
        public int hashCode() {
            int result;
            long temp;
            result = subPlotType != null ? subPlotType.hashCode() : 0;
            result = 31 * result + index;
            temp = Double.doubleToLongBits(min);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(max);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (axisLabel != null ? axisLabel.hashCode() : 0);
            temp = Double.doubleToLongBits(axisScaleUnit);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(lowerMarginPercentage);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(upperMarginPercentage);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            temp = Double.doubleToLongBits(barMarginPercentage);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + plotWeight;
            temp = Double.doubleToLongBits(plotSeparatorWeight);
            result = 31 * result + (int) (temp ^ (temp >>> 32));
            result = 31 * result + (inverted ? 1 : 0);
            result = 31 * result + (drawingOrderInverted ? 1 : 0);
            result = 31 * result + maxThresholdsIncluded;
            result = 31 * result + (thresholdsAxisOption != null ? thresholdsAxisOption.hashCode() : 0);
            result = 31 * result + (convertDatum != null ? convertDatum.hashCode() : 0);
            result = 31 * result + (int) (forecastConfidenceTimeSpan1 ^ (forecastConfidenceTimeSpan1 >>> 32));
            result = 31 * result + (int) (forecastConfidenceTimeSpan2 ^ (forecastConfidenceTimeSpan2 >>> 32));
            result = 31 * result + (int) (forecastConfidenceTimeSpan3 ^ (forecastConfidenceTimeSpan3 >>> 32));
            result = 31 * result + (classBreaks != null ? classBreaks.hashCode() : 0);
            result = 31 * result + (flipDirection ? 1 : 0);

            return result;
        }

        public long getMemorySize() {
            return clasz.getShallowMemorySize();
        }
    }

    /**
     * Fill settings of one area: line style and width, color, opacity, a default reference value
     * and an optional label. The color is the area's own color, else the passed color, else the
     * default color.
     */
    public static class SubPlotArea implements MemorySizeProvider {

        public final static Clasz<SubPlotArea> clasz = Clasz.get(SubPlotArea.class);

        private String lineStyle = null;
        private double lineWidth = 0.0;
        private Color color = null;
        private int opaquenessPercentage = -1;
        private double lastSeriesReference = 0.0;
        private TextAttributeFunction labelFunction = null;

        public SubPlotArea(final SubPlotAreaComplexType subPlotAreaType, Color color, Color defaultColor, final RegionConfig regionConfig, final ConfigFile configFile) throws Exception {
            createFillLineElements(subPlotAreaType);
            this.labelFunction = createLabelFunction(regionConfig, subPlotAreaType == null ? null : subPlotAreaType.getLabel(), configFile);
            if (subPlotAreaType.hasDefaultReferenceValue()) {
                this.lastSeriesReference = subPlotAreaType.getDefaultReferenceValue();
            }
            if (subPlotAreaType.getColor() != null) {
                this.color = CastorUtils.createColorFromCastor(subPlotAreaType.getColor(), configFile);
            } else {
                if (color != null)
                    this.color = color;
                else
                    this.color = defaultColor;
            }

            // Opacity is applied as an alpha channel only when a color exists; for example, 40
            // percent gives (int) (0.4 * 255) = 102.
            if (subPlotAreaType.hasOpaquenessPercentage() && this.color != null) {
                this.opaquenessPercentage = subPlotAreaType.getOpaquenessPercentage();
                int opaqueness = (int) ((subPlotAreaType.getOpaquenessPercentage() / 100.0) * 255);
                this.color = ColorUtils.createAlphaColor(this.color, opaqueness);
            }
        }

        public double getLastSeriesReference() {
            return lastSeriesReference;
        }

        public String getLineStyle() {
            return lineStyle;
        }

        public double getLineWidth() {
            return lineWidth;
        }

        public boolean hasLineWidth() {
            return lineWidth > 0;
        }

        public Color getColor() {
            return this.color;
        }

        public int getOpaquenessPercentage() {
            return opaquenessPercentage;
        }

        public TextAttributeFunction getLabelFunction() {
            return labelFunction;
        }

        /**
         * Reads the fill line. Line styles none, bar and area are dropped with a warning, so only
         * the color fill is drawn; a line width is kept only for other styles.
         */
        private void createFillLineElements(final SubPlotAreaComplexType subPlotAreaType) {
            FillLineElements fillLineElements = subPlotAreaType.getFillLineElements();
            if (fillLineElements == null)
                return;
            this.lineStyle = TextUtils.intern(fillLineElements.getLineStyle().toString());
            if (lineStyle.equalsIgnoreCase("none") || lineStyle.equalsIgnoreCase("bar") || lineStyle.equalsIgnoreCase("area")) {
                log.warn("Note: configuration of lineStyle=none/bar/area for areas means that an area filled with color only will be displayed.");
                lineStyle = null;
            } else {
                if (fillLineElements.hasLineWidth())
                    this.lineWidth = fillLineElements.getLineWidth();
            }
        }

        /**
         * Only the shallow size; the label function and color are not counted.
         */
        public long getMemorySize() {
            return clasz.getShallowMemorySize();
        }
    }

}
