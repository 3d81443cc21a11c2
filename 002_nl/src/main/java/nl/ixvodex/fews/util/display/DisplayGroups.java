/*
 * Builds a tree of display groups and plots from the display groups configuration files and
 * answers lookups over it. The tree is stored as a flat depth-first array of group and plot nodes.
 * getInstance indexes all plot definitions by id, then walks each display group recursively. Each
 * display gets a chain of TimeSeriesSetFilter objects that cuts configured time series sets down
 * to its locations, module instances and constraints, and its sub plots become PlotSeries. Plot
 * nodes without series and group nodes without children are dropped. Every filter run narrows one
 * shared ValidPeriod, which decides when the last built instance can be returned again.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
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
import nl.ixvodex.fews.castor.FillLineElements;
import nl.ixvodex.fews.castor.LineElements;
import nl.ixvodex.fews.castor.LocationLoopComplexType;
import nl.ixvodex.fews.castor.LookupAxisComplexType;
import nl.ixvodex.fews.castor.PlotComplexType;
import nl.ixvodex.fews.castor.RatingAxisComplexType;
import nl.ixvodex.fews.castor.RatingCurveLocationQualifierComplexType;
import nl.ixvodex.fews.castor.SubPlotAreaComplexType;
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
import nl.ixvodex.fews.castor.types.SubPlotEnumStringType;
import nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType;
import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
import nl.ixvodex.fews.castor.types.ViewType;
import nl.ixvodex.fews.common.config.CastorUtils;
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
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.util.MapBeanCastorUtils;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WildcardPattern;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds one built node array together with the inputs it was built from, so getInstance can
 * compare them by reference. It also indexes group nodes by topology node id and by id. Nodes are
 * either PlotNode or GroupNode: the constructor casts every non-plot node to GroupNode.
 */
public final class DisplayGroups
{
	/**
	 * Type descriptor whose shallow size getMemoryUsage adds for the instance itself.
	 */
	public static final Clasz<DisplayGroups> clasz = Clasz.get(DisplayGroups[]::new);
	private static final Logger log = Logger.getLogger(DisplayGroups.class);

	/**
	 * Empty result returned by getInstance when no display groups files are configured. Its valid
	 * period is Period.ANY_TIME and it is never stored in lastRef, so it never becomes the cached
	 * instance.
	 */
	public static final DisplayGroups NONE = new DisplayGroups(Node.clasz.emptyArray(), Period.ANY_TIME, false, null, null, null, 0);

	/**
	 * Plot weight a SubPlot gets when its configuration gives none; DEFAULT_PLOT_SEPARATOR_WEIGHT
	 * plays the same role for the separator weight.
	 */
	public static final int DEFAULT_PLOT_WEIGHT = 1;
	public static final double DEFAULT_PLOT_SEPARATOR_WEIGHT = 0.1;

	/**
	 * Last instance built by getInstance. It is written only inside the synchronized getInstance,
	 * but getLastUnmarshalNanos and getLastMemoryUsage read it without the lock, and the atomic
	 * reference lets them see the latest value.
	 */
	private static AtomicReference<DisplayGroups> lastRef = new AtomicReference<DisplayGroups>();

	/**
	 * Visibility mode the last built instance was made with. Only read and written inside the
	 * synchronized getInstance.
	 */
	private static boolean lastIgnoreVisibilityPeriod;

	/**
	 * Nodes in depth-first creation order. Each node's index equals its position here, because
	 * nodes are created with the current list size as index and a group node is only ever removed
	 * while it is the last element. getPlotNode, getPlotCount, getPlotIndex and getTimeSeriesSets
	 * all depend on this.
	 */
	private final Node[] nodes;
	/**
	 * First group node, in depth-first order, for each topology node id.
	 * getScalarsAndSamplesWithPlotNodesForTopologyNode consults it before it falls back to display
	 * group ids.
	 */
	private final Map<String, GroupNode> topologyNodeIdMap;
	/**
	 * First group node for each group id. Location loops give each generated group an id made from
	 * the group id and the location id, so those groups are found here too.
	 */
	private final Map<String, GroupNode> groupNodeIdMap;
	/**
	 * Intersection of the valid periods met while filtering time series sets during the build.
	 * getInstance returns this instance again only for a validity time inside it.
	 */
	private final Period validPeriod;
	private final boolean descriptionsVisible;
	private final RegionConfig regionConfig;
	private final ConfigFile[] configFiles;
	private final ConfigFile displayOptionsConfigFile;
	/**
	 * Nanoseconds from entry into the building getInstance call until the node walk finished,
	 * covering both unmarshalling and tree building. Read through getLastUnmarshalNanos.
	 */
	private final long unmarshallNanos;


	private DisplayGroups(Node[] nodes, Period validPeriod, boolean descriptionsVisible,
		RegionConfig regionConfig, ConfigFile[] configFiles, ConfigFile displayOptionsConfigFile, long unmarshallNanos)
	{
		this.unmarshallNanos = unmarshallNanos;
		// The two index loops below call methods on every non-plot node, so the array must hold no
		// null entries.
		assert !ObjectArrayUtils.containsNull(nodes);
		this.nodes = nodes;
		this.validPeriod = validPeriod;
		this.descriptionsVisible = descriptionsVisible;
		this.regionConfig = regionConfig;
		this.configFiles = configFiles;
		this.displayOptionsConfigFile = displayOptionsConfigFile;

		// Built once per instance so topology lookups avoid a linear scan. putIfAbsent keeps the
		// earliest group when several share a topology node id, which is the same group
		// getDisplayGroup finds by scanning.
		topologyNodeIdMap = new HashMap<String, GroupNode>();
		for (Node node : nodes)
			if (!(node instanceof PlotNode))
			{
				GroupNode groupNode = (GroupNode)node;
				String topologyNodeId = groupNode.getTopologyNodeId();
				if (topologyNodeId != null)
					topologyNodeIdMap.putIfAbsent(topologyNodeId, groupNode);
			}

		// Same first-wins rule as above, keyed by group id; groups without an id are left out.
		groupNodeIdMap = new HashMap<String, GroupNode>();
		for (Node node : nodes)
			if (!(node instanceof PlotNode))
			{
				GroupNode groupNode = (GroupNode)node;
				String id = groupNode.getId();
				if (id != null)
					groupNodeIdMap.putIfAbsent(id, groupNode);
			}
	}

	/**
	 * Turns the rating axis of a line's right axis into a RatingAxis. Returns null when the line
	 * elements, the right axis elements or the rating axis are absent.
	 */
	private static RatingAxis getRatingAxis(LineElements lineElements)
	{
		if (lineElements == null)
			return null;
		if (lineElements.getRightAxisElements() == null)
			return null;
		RatingAxisComplexType ratingAxis = lineElements.getRightAxisElements().getRatingAxis();
		if (ratingAxis == null)
			return null;
		return new RatingAxis(ratingAxis.getParameterGroupId(), ratingAxis.getRatingCurve(), ratingAxis.getTransformationType());
	}

	/**
	 * Resolves a lookup axis against the region configuration. It returns null and logs an error
	 * when either column parameter id is unknown, when both ids resolve to the same Parameter
	 * object, when more than one qualifier is given, or when the single qualifier id is unknown.
	 * With no qualifier ids the axis uses Qualifier.NONE.
	 */
	private static LookupAxis getLookupAxis(LineElements lineElements, RegionConfig regionConfig)
	{
		if (lineElements == null)
			return null;
		if (lineElements.getRightAxisElements() == null)
			return null;
		LookupAxisComplexType lookupAxis = lineElements.getRightAxisElements().getLookupAxis();
		if (lookupAxis == null)
			return null;
		Parameter inputColumnParameter = regionConfig.getParameters().get(lookupAxis.getInputColumnParameterId());
		if (inputColumnParameter == null)
		{
			log.error("lookupAxis inputColumnParameterId " + lookupAxis.getInputColumnParameterId() + " does not exist");
			return null;
		}
		Parameter outputColumnParameter = regionConfig.getParameters().get(lookupAxis.getOutputColumnParameterId());
		if (outputColumnParameter == null)
		{
			log.error("lookupAxis outputColumnParameterId " + lookupAxis.getOutputColumnParameterId() + " does not exist");
			return null;
		}
		// Compared by identity, so the two columns count as the same only when the lookup returned
		// one object for both ids.
		if (inputColumnParameter == outputColumnParameter)
		{
			log.error("lookupAxis outputColumnParameterId " + lookupAxis.getOutputColumnParameterId() + " is the same as inputColumnParameterId ");
			return null;
		}
		if (lookupAxis.getQualifierIdCount() < 1)
			return new LookupAxis(inputColumnParameter, outputColumnParameter, Qualifier.NONE);
		if (lookupAxis.getQualifierIdCount() > 1)
		{
			log.error("lookupAxis does not support multiple qualifiers yet");
			return null;
		}
		Qualifier qualifier = regionConfig.getQualifiers().get(lookupAxis.getQualifierId(0));
		if (qualifier == null)
		{
			log.error("lookupAxis qualifierId " + lookupAxis.getQualifierId(0) + " does not exist");
			return null;
		}
		return new LookupAxis(inputColumnParameter, outputColumnParameter, qualifier);
	}

	/**
	 * False unless a right axis element exists and declares a datum axis.
	 */
	private static boolean hasDatumAxis(LineElements lineElements)
	{
		if (lineElements == null)
			return false;
		if (lineElements.getRightAxisElements() == null)
			return false;
		return lineElements.getRightAxisElements().hasDatumAxis();
	}

	/**
	 * A null label gives no label function. Otherwise the interned label text is compiled as a
	 * text attribute function with no task run, tagged as a subplot label for error messages.
	 */
	private static TextAttributeFunction createLabelFunction(RegionConfig regionConfig, String label, ConfigFile configFile)
	{
		if (label == null)
			return null;
		return new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, TextUtils.intern(label), configFile, "label element in subPlot");
	}

	/**
	 * Returns the season period, rounded to whole seconds, that a display should show at the given
	 * time. The year comes from the time in the default time zone, and with startDay -1 the season
	 * of that calendar year is used. Otherwise startDay and startMonth (1 to 12) mark a
	 * forward-looking start. Past that date, a season that is already over switches to next
	 * year's. Before that date, a season that has not yet begun switches to last year's.
	 */
	public static Period getSeasonPeriod(long time, Season season, int startDay, int startMonth)
	{
		Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		int year = calendar.get(Calendar.YEAR);
		Period period = season.getPeriod(year);
		if (startDay != -1)
		{
			// Only day and month change, so the comparison date keeps the year and time of day of
			// the given time. The month is converted to Calendar's zero-based numbering.
			calendar.set(Calendar.DAY_OF_MONTH, startDay);
			calendar.set(Calendar.MONTH, startMonth - 1);
			boolean after = time > calendar.getTimeInMillis();
			// Example: season April to September, start 1 October. At 15 November after is true,
			// and this year's season ended on 30 September, so next year's season is shown. At 10
			// February after is false, and this year's season starts in April, so last year's
			// season is shown.
			if (after && period.getEndTime() < time)
				period = season.getPeriod(++year);
			else if (!after && period.getStartTime() > time)
				period = season.getPeriod(--year);
		}
		long start = DateUtils.roundTimeToWholeSeconds(period.getStartTime());
		long end = DateUtils.roundTimeToWholeSeconds(period.getEndTime());
		return new Period(start, end);
	}

    /**
     * Convenience form that always builds without descriptions in node names.
     */
    public static DisplayGroups getInstance(DataStore dataStore, RegionConfig regionConfig, long validityTime,
        boolean ignoreVisibilityPeriod)
    {
        return getInstance(dataStore, regionConfig, false, validityTime, ignoreVisibilityPeriod);
    }

	/**
	 * Builds the node tree, or returns the last instance when the key still matches. The key is:
	 * the same config file objects (compared by reference, in the same order), the same display
	 * options file, the same RegionConfig object, the same descriptionsVisible, the same
	 * ignoreVisibilityPeriod, and a validityTime inside the last validity period. Synchronized so
	 * that only one build runs at a time.
	 */
	public static synchronized DisplayGroups getInstance(DataStore dataStore, RegionConfig regionConfig, boolean descriptionsVisible, long validityTime,
	                                                     boolean ignoreVisibilityPeriod)
	{
		// Timing starts before the configuration is read, so the recorded duration covers
		// unmarshalling and the whole node walk.
		long start = System.nanoTime();
		Config config = dataStore.getConfig();
		ConfigFile[] displayGroupsConfigFiles =
			config.getSystemConfigFiles().getDefaults().getAll(SystemConfigType.DISPLAY_GROUPS);

		// Per-build cache of location lists keyed by a pair of location set and parent location
		// set; see getAllOriginalLocations.
		HashMap<CompoundKey<LocationSet, LocationSet>, Locations> locationCache = new HashMap<CompoundKey<LocationSet, LocationSet>, Locations>();

		ConfigFile displayOptionsConfigFile = config.getSystemConfigFiles().getDefaults().
			get(SystemConfigType.TIME_SERIES_DISPLAY_CONFIG);

		// With no display groups files the shared NONE instance is returned before the cache
		// check, and lastRef keeps whatever was built earlier.
		if (displayGroupsConfigFiles.length == 0)
			return NONE;

		DisplayGroups cached = lastRef.get();
		if (cached != null
			&& ObjectArrayUtils.referencesEquals(cached.configFiles, displayGroupsConfigFiles)
			&& cached.displayOptionsConfigFile == displayOptionsConfigFile
			&& cached.regionConfig == regionConfig
			&& cached.descriptionsVisible == descriptionsVisible
			&& lastIgnoreVisibilityPeriod == ignoreVisibilityPeriod
			&& cached.validPeriod.contains(validityTime))
			return cached;

		// Display options are loaded only on a rebuild. They are passed down to every SubPlot for
		// its class breaks.
		TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);

		DisplayGroupsComplexType[] parsedDisplayGroupsList = new DisplayGroupsComplexType[displayGroupsConfigFiles.length];
		// Each file is unmarshalled on its own. A file that fails is logged and left null in the
		// parsed list, so its plots and groups are skipped while the other files still build.
		for (int i = 0; i < displayGroupsConfigFiles.length; i++)
		{
			ConfigFile displayGroupsConfigFile = displayGroupsConfigFiles[i];
			try
			{
			    parsedDisplayGroupsList[i] = displayGroupsConfigFile.unmarshal(DisplayGroupsComplexType.class);
			}
			catch (DataStoreException e)
			{
				log.error(e.getMessage() + '\n' + displayGroupsConfigFile, e);
			}
		}

		// Shared by every filter created below. Each filter call narrows it, and its interval
		// becomes the new instance's valid period.
		ValidPeriod validPeriod = new ValidPeriod();
		List<Node> nodes = new ArrayList<Node>();
		Map<String,Box<PlotComplexType,ConfigFile>> plotMap = new HashMap<String,Box<PlotComplexType,ConfigFile>>();
		// First pass: the plot definitions of all files are indexed before any display group is
		// walked. This lets a display reference a plot defined later or in another file.
		for (int i = 0; i < parsedDisplayGroupsList.length; i++)
		{
			final DisplayGroupsComplexType displayGroupsCastor = parsedDisplayGroupsList[i];
			if (displayGroupsCastor == null)
				continue;
			ConfigFile configFile = displayGroupsConfigFiles[i];
			for (int j = 0; j < displayGroupsCastor.getPlotCount(); j++)
			{
				PlotComplexType plot = displayGroupsCastor.getPlot(j);
				// On a duplicate id the later definition replaces the earlier one in the map, and
				// the error names both files.
				Box<PlotComplexType, ConfigFile> existingPlotBox = plotMap.put(plot.getId(), new Box<PlotComplexType, ConfigFile>(plot, configFile));
				if (existingPlotBox != null)
				{
					logError("Duplicate plot id found " + plot.getId() + " in display groups" + '\n' + configFile +
						'\n' + existingPlotBox.getObject1());
				}
			}
		}

		// Unfiltered time series sets, built once per castor element for the whole build. Every
		// display that reaches the same element shares the set, including each pass of a location
		// loop.
		Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache = new HashMap<TimeSeriesSetComplexType, TimeSeriesSet>();
		for (int i = 0; i < parsedDisplayGroupsList.length; i++)
		{
			final DisplayGroupsComplexType displayGroupsCastor = parsedDisplayGroupsList[i];
			if (displayGroupsCastor == null)
				continue;
			ConfigFile configFile = displayGroupsConfigFiles[i];
			for (int j = 0; j < displayGroupsCastor.getDisplayGroupCount(); j++)
			{
				DisplayGroupComplexType displayGroup = displayGroupsCastor.getDisplayGroup(j);
				// Top-level groups have no parent and start from a pass-through filter that
				// returns every set unchanged.
				createDisplayGroupNodeFromCastor(displayGroup, locationCache, regionConfig, plotMap, timeSeriesSetCache,
					null,  descriptionsVisible, validityTime, displayOptions, configFile, validPeriod, nodes, new TimeSeriesSetFilter()
				{
					public TimeSeriesSet filter(TimeSeriesSet set)
					{
						return set;
					}
				}, ignoreVisibilityPeriod);
			}
		}

		long elapsed = System.nanoTime() - start;
		// validPeriod is read only now, after every filter has run and narrowed it.
		DisplayGroups displayGroups = new DisplayGroups(Node.clasz.newArrayFrom(nodes), validPeriod.getInterval(), descriptionsVisible,
			regionConfig, displayGroupsConfigFiles, displayOptionsConfigFile, elapsed);
		// Stored together with lastRef while the lock is held, so the reuse check always compares
		// against the mode the cached instance was built with.
		lastIgnoreVisibilityPeriod = ignoreVisibilityPeriod;
		lastRef.set(displayGroups);
		return displayGroups;
	}

	/**
	 * Build time of the last cached instance, or 0 before any build has been stored.
	 */
	public static long getLastUnmarshalNanos()
	{
		DisplayGroups last = lastRef.get();
		if (last == null)
			return 0;
		return last.unmarshallNanos;
	}

	/**
	 * Builds the location selection of an additional time series from its locationFunctionEquals
	 * element. The additional and selected expressions become two text attribute functions with no
	 * location relations and no task run. Called only for additional time series, and expects that
	 * element to be present.
	 */
	private static TimeSeriesSet.SelectionFilter getSelectionFilter(RegionConfig regionConfig,
		ConfigFile configFile, AdditionalDisplayGroupsTimeSeriesComplexType additionalTimeSeries)
	{
		AdditionalTimeSeriesFunctionEquals locationFunctionEquals = additionalTimeSeries.getLocationFunctionEquals();
		String additional = locationFunctionEquals.getAdditional();
		TextAttributeFunction additionalFunction = new TextAttributeFunction(regionConfig.getAttributeDefs(),
			LocationRelations.NONE, TaskRunDescriptor.NONE, additional, configFile,	null);

		String selected = locationFunctionEquals.getSelected();
		TextAttributeFunction selectedFunction = new TextAttributeFunction(regionConfig.getAttributeDefs(),
			LocationRelations.NONE, TaskRunDescriptor.NONE, selected, configFile,	null);
		return new TimeSeriesSet.SelectionFilter(additionalFunction, selectedFunction);
	}

	/**
	 * Appends the nodes for one display group to nodes. A group with a location loop is replaced
	 * by one group per loop location. Otherwise one group node is appended and its items follow
	 * it.
	 */
	private static void createDisplayGroupNodeFromCastor(DisplayGroupComplexType displayGroup,
		Map<CompoundKey<LocationSet, LocationSet>, Locations> locationCache, RegionConfig regionConfig,
		Map<String,Box<PlotComplexType,ConfigFile>> plotMap, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,
		GroupNode parent, boolean descriptionsVisible, long validityTime, TimeSeriesDisplayOptions displayOptions,
		ConfigFile configFile, ValidPeriod validPeriod, List<Node> nodes, TimeSeriesSetFilter timeSeriesSetFilter,
		boolean ignoreVisibilityPeriod)
	{
		// Loop groups build their own per-location filter and use it as the starting filter of
		// their items.
		if (displayGroup.getLocationLoop() != null)
		{
			// Create separate node for each location in set.
			createLocationLoopNodes(displayGroup, locationCache, regionConfig, timeSeriesSetCache, plotMap, parent,
				descriptionsVisible, validityTime, displayOptions, configFile, validPeriod, nodes, ignoreVisibilityPeriod);
			return;
		}

		// The index is the current list size, which becomes this node's position once it is
		// appended.
		final GroupNode groupNode = new GroupNode(nodes.size(), TextUtils.intern(displayGroup.getName()), parent,
			TextUtils.intern(displayGroup.getNodeId()), TextUtils.intern(displayGroup.getViewPermission()),
			TextUtils.intern(displayGroup.getEditPermission()), TextUtils.intern(displayGroup.getId()), configFile);

		// Appended before its children so that they follow it in depth-first order.
		nodes.add(groupNode);

		createDisplayGroupNodesFromCastor(displayGroup, locationCache, regionConfig, plotMap, timeSeriesSetCache,
			descriptionsVisible, validityTime, displayOptions, groupNode, configFile, validPeriod, nodes,
			timeSeriesSetFilter, ignoreVisibilityPeriod);

		// remove group node if no childNodes
		if (nodes.get(nodes.size() -1) == groupNode)
			nodes.remove(nodes.size() -1);
	}

	/**
	 * Creates one group per location of the loop's location set, in set order. Each group is named
	 * "<group name> <location name>" with id "<group id>_<location id>". For a group named Rivers
	 * with id riv and a location Bridge with id L1 that gives "Rivers Bridge" and "riv_L1". All
	 * loop groups share the group's topology node id, so topologyNodeIdMap resolves it to the
	 * first of them. An unknown location set id logs an error and adds nothing.
	 */
	private static void createLocationLoopNodes(DisplayGroupComplexType displayGroup,
		Map<CompoundKey<LocationSet, LocationSet>, Locations> locationCache,	RegionConfig regionConfig,
		Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,
		Map<String, Box<PlotComplexType, ConfigFile>> plotMap, GroupNode parent, boolean descriptionsVisible,
		long validityTime, TimeSeriesDisplayOptions displayOptions, ConfigFile configFile, ValidPeriod validPeriod,
		List<Node> nodes, boolean ignoreVisibilityPeriod)
	{
		LocationLoopComplexType locationLoop = displayGroup.getLocationLoop();
		String locationSetId = locationLoop.getLocationSetId();
		LocationSet locationSet = regionConfig.getLocationSets().get(locationSetId);
		if (locationSet == null)
		{
			log.error("Config.Error: Unknown location set id " + locationSetId
				+ " for location loop " + displayGroup.getName() + '\n' + configFile);
			return;
		}
		// includeChildren and the relations apply to every loop location, so they are resolved
		// once before the loop.
		boolean includeChildren = locationLoop.getIncludeChildren();
		Set<LocationRelation> locationRelations = getLocationLoopRelations(configFile, regionConfig, locationLoop);
		for (int i = 0, n = locationSet.size(); i < n; i++)
		{
			Location loopLocation = locationSet.get(i);
			GroupNode groupNode = new GroupNode(nodes.size(),
				TextUtils.intern(displayGroup.getName() + ' ' + loopLocation.getName()), parent,
				TextUtils.intern(displayGroup.getNodeId()), TextUtils.intern(displayGroup.getViewPermission()),
				TextUtils.intern(displayGroup.getEditPermission()), TextUtils.intern(displayGroup.getId() + '_' + loopLocation.getId()),
				configFile);

			nodes.add(groupNode);
			// The items of each loop group see only sets narrowed to their own loop location.
			createDisplayGroupNodesFromCastor(displayGroup, locationCache, regionConfig, plotMap, timeSeriesSetCache,
				descriptionsVisible, validityTime, displayOptions, groupNode, configFile, validPeriod, nodes,
				createLoopLocationFilter(validityTime, validPeriod, includeChildren, locationRelations, loopLocation, ignoreVisibilityPeriod),
				ignoreVisibilityPeriod);

			// remove group node if no childNodes
			if (nodes.get(nodes.size() - 1) == groupNode)
				nodes.remove(nodes.size() -1);
		}
	}

	/**
	 * Returns a filter that narrows a set to the loop location, or to locations tied to it by the
	 * loop's relations. It then narrows the shared valid period and drops the set when no location
	 * is left at displayTime, or at any time when ignoreVisibilityPeriod is set. The display
	 * filters made for the group's items call this one first.
	 */
	private static TimeSeriesSetFilter createLoopLocationFilter(final long displayTime, final ValidPeriod validPeriod,
		final boolean includeChildren, final Set<LocationRelation> loopLocationRelations, final Location loopLocation,
		final boolean ignoreVisibilityPeriod)
	{
		return new TimeSeriesSetFilter()
		{
			public TimeSeriesSet filter(TimeSeriesSet timeSeriesSet)
			{
				if (timeSeriesSet == null)
					return null;
				timeSeriesSet = createLoopSubSet(timeSeriesSet, displayTime, loopLocation, loopLocationRelations,
					validPeriod, includeChildren, ignoreVisibilityPeriod);
				if (timeSeriesSet == null)
					return null;
				// Narrowing happens before the location check, so sets that end up rejected still
				// shorten the valid period.
				validPeriod.narrow(timeSeriesSet.getValidPeriod(displayTime));
				Locations locations = ignoreVisibilityPeriod ? timeSeriesSet.getLocations(Period.ANY_TIME) :
					timeSeriesSet.getLocations(displayTime);
				if (!locations.isEmpty())
					return timeSeriesSet;
				return null;
			}

			// Names the filter after the loop location.
			public String toString()
			{
				return loopLocation.getName();
			}
		};
	}

	/**
	 * Walks the choice items of one display group in configuration order and appends nodes for
	 * each. A display gives at most one plot node, single location displays give one per location,
	 * and single parent location displays give one per parent location. A nested display group
	 * recurses with the same setFilter. An item whose filter cannot be created is skipped.
	 */
	private static void createDisplayGroupNodesFromCastor(DisplayGroupComplexType displayGroup,
		Map<CompoundKey<LocationSet, LocationSet>, Locations> locationCache, RegionConfig regionConfig,
		Map<String, Box<PlotComplexType, ConfigFile>> plotMap, Map<TimeSeriesSetComplexType,
		TimeSeriesSet> timeSeriesSetCache, boolean descriptionsVisible, long validityTime, TimeSeriesDisplayOptions displayOptions,
		GroupNode groupNode, ConfigFile configFile, ValidPeriod validPeriod, List<Node> nodes,
		TimeSeriesSetFilter setFilter, boolean ignoreVisibilityPeriod)
	{
		for (int i = 0, n = displayGroup.getDisplayGroupComplexTypeChoiceCount(); i < n; i++)
		{
			DisplayGroupComplexTypeChoiceItem item = displayGroup.getDisplayGroupComplexTypeChoice(i)
				.getDisplayGroupComplexTypeChoiceItem();
			if (item.getDisplay() != null)
			{
				TimeSeriesSetFilter filter = createFilter(item.getDisplay(), validityTime, locationCache, regionConfig,
					configFile, validPeriod, setFilter, ignoreVisibilityPeriod);
				if (filter == null)
					continue;
				try
				{
					createDisplayNodeFromCastor(item.getDisplay(), filter, regionConfig, plotMap, timeSeriesSetCache,
						groupNode, descriptionsVisible, Location.NONE, displayOptions, configFile, nodes,
						ignoreVisibilityPeriod);
				}
				catch (ValidationException e)
				{
					log.error("Config.Error:" + e.getMessage() + '\n' + configFile);
				}
			}
			else if (item.getSingleLocationDisplays() != null)
			{
				TimeSeriesSetFilter filter = createFilter(item.getSingleLocationDisplays(), validityTime, locationCache,
					regionConfig, configFile, validPeriod, setFilter, ignoreVisibilityPeriod);
				if (filter == null)
					continue;
				createSingleLocationDisplayNodes(item.getSingleLocationDisplays(), filter, locationCache, regionConfig,
					plotMap, timeSeriesSetCache,descriptionsVisible, displayOptions, groupNode, configFile, nodes, ignoreVisibilityPeriod);
			}
			else if (item.getSingleParentLocationDisplays() != null)
			{
				TimeSeriesSetFilter filter = createFilter(item.getSingleParentLocationDisplays(), validityTime,
					locationCache, regionConfig, configFile, validPeriod, setFilter, ignoreVisibilityPeriod);
				if (filter == null)
					continue;
				createSingleParentLocationDisplayNodes(item.getSingleParentLocationDisplays(), filter, locationCache,
					regionConfig, plotMap, timeSeriesSetCache, descriptionsVisible, validityTime, displayOptions, groupNode,
					configFile, nodes, ignoreVisibilityPeriod);
			}
			else if (item.getDisplayGroup() != null)
			{
				createDisplayGroupNodeFromCastor(item.getDisplayGroup(), locationCache, regionConfig, plotMap,
					timeSeriesSetCache, groupNode, descriptionsVisible, validityTime, displayOptions, configFile,
					validPeriod, nodes, setFilter, ignoreVisibilityPeriod);
			}
		}
	}

	/**
	 * Creates one plot node per location of the display, in the order getSorted gives. Each node's
	 * filter first cuts a set to that single location and then applies the display filter. The
	 * location also serves as explorer location, and as plot name unless the display names itself,
	 * in which case all nodes share that name. Without configured locations nothing is created.
	 */
	private static void createSingleLocationDisplayNodes(DisplayComplexType displayCastor, TimeSeriesSetFilter filter,
		Map<CompoundKey<LocationSet, LocationSet>, Locations> locationCache, RegionConfig regionConfig,
		Map<String, Box<PlotComplexType, ConfigFile>> plotMap, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,
		boolean descriptionsVisible, TimeSeriesDisplayOptions displayOptions, GroupNode groupNode,
		ConfigFile configFile, List<Node> nodes, boolean ignoreVisibilityPeriod)
	{
		Locations locations = getAllOriginalLocations(displayCastor, locationCache, regionConfig);
		if (locations == null)
			return;
		Locations sortedList = locations.getSorted();
		for (int i = 0, n = sortedList.size(); i < n; i++)
		{
			Location location = sortedList.get(i);
			TimeSeriesSetFilter additionalFilter = createSingleLocationFilter(location);
			try
			{
				createDisplayNodeFromCastor(displayCastor, and(additionalFilter, filter), regionConfig, plotMap,
					timeSeriesSetCache, groupNode, descriptionsVisible, location, displayOptions, configFile, nodes, ignoreVisibilityPeriod);
			}
			catch (ValidationException e)
			{
				log.error("Config.Error: Display node " + groupNode.getId() + " with display group " +
					displayCastor.getId() + ' ' + e.getMessage() + '\n' + configFile);
			}
		}
	}

	/**
	 * Chains two filters. filter1 runs first, and a null from it stops the chain; a null filter is
	 * treated as pass-through. toString takes the first non-null filter's text, or "none".
	 */
	private static TimeSeriesSetFilter and(final TimeSeriesSetFilter filter1, final TimeSeriesSetFilter filter2)
	{
		return new TimeSeriesSetFilter()
		{
			public TimeSeriesSet filter(TimeSeriesSet timeSeriesSet)
			{
				TimeSeriesSet filteredTimeSeriesSet = timeSeriesSet;
				if (filter1 != null)
					filteredTimeSeriesSet = filter1.filter(filteredTimeSeriesSet);
				if (filteredTimeSeriesSet == null)
					return null;
				if (filter2 != null)
					filteredTimeSeriesSet = filter2.filter(filteredTimeSeriesSet);
				return filteredTimeSeriesSet;
			}

			public String toString()
			{
				if (filter1 != null)
					return filter1.toString();
				if (filter2 != null)
					return filter2.toString();
				return "none";
			}
		};
	}

	/**
	 * Narrows a set to one location via createSubSet; its text is that location's name.
	 */
	private static TimeSeriesSetFilter createSingleLocationFilter(final Location location)
	{
		return new TimeSeriesSetFilter()
		{
			public TimeSeriesSet filter(TimeSeriesSet timeSeriesSet)
			{
				return timeSeriesSet.createSubSet(location);
			}

			public String toString()
			{
				return location.getName();
			}
		};
	}

	/**
	 * Creates one plot node per parent location of the display's locations. Each node's filter
	 * applies the display filter first and then keeps only the parent and its direct children. A
	 * display listing A1 and A2, both children of A, therefore gives a single node for A that
	 * holds both.
	 */
	private static void createSingleParentLocationDisplayNodes(DisplayComplexType displayCastor,
		TimeSeriesSetFilter filter, Map<CompoundKey<LocationSet, LocationSet>, Locations> locationCache,
		RegionConfig regionConfig, Map<String, Box<PlotComplexType,ConfigFile>> plotMap,
		Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, boolean descriptionsVisible, long validityTime,
		TimeSeriesDisplayOptions displayOptions, GroupNode groupNode, ConfigFile configFile, List<Node> nodes,
		boolean ignoreVisibilityPeriod)
	{
		Locations locations = getAllOriginalLocations(displayCastor, locationCache, regionConfig);
		if (locations == null)
			return;
		Locations sortedList = getParents(locations).getSorted();
		for (int i = 0, n = sortedList.size(); i < n; i++)
		{
			Location location = sortedList.get(i);
			TimeSeriesSetFilter additionalFilter = getSingleParentFilter(location, validityTime, ignoreVisibilityPeriod);
			try
			{
				createDisplayNodeFromCastor(displayCastor, and(filter, additionalFilter), regionConfig,
					plotMap, timeSeriesSetCache, groupNode, descriptionsVisible, location, displayOptions, configFile,	nodes, ignoreVisibilityPeriod);
			}
			catch (ValidationException e)
			{
				log.error("Config.Error:" + e.getMessage() + '\n' + configFile);
			}
		}
	}

	/**
	 * Builds the filter of one display. If its location constraints cannot be parsed, it logs an
	 * error and returns null, which makes the caller skip the display. Locations, module instance
	 * descriptors and module instance id patterns are resolved once here and captured by the
	 * filter.
	 */
	private static TimeSeriesSetFilter createFilter(final DisplayComplexType displayCastor,
		final long validityTime, Map<CompoundKey<LocationSet, LocationSet>, Locations> locationCache,
		RegionConfig regionConfig, ConfigFile configFile, final ValidPeriod validPeriod,
		final TimeSeriesSetFilter filter, final boolean ignoreVisibilityPeriod)
	{
		final Constraint constraint;
		try
		{
			constraint = ConstraintUtils.createAllValidConstraintFromCastor(regionConfig.getAttributeDefs(),
				regionConfig.getLocations().getRelations(), displayCastor.getLocationConstraints(),
				displayCastor.getName(), RegionConfigType.LOCATIONS, configFile);
		}
		catch (Exception e)
		{
			log.error("Config.Error:Location constraint error in display " + displayCastor.getName() +
				' ' + e.getMessage() + '\n' + configFile);
			return null;
		}
		final Locations originalLocations = getAllOriginalLocations(displayCastor, locationCache, regionConfig);
		final ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(displayCastor, regionConfig, configFile);
		final WildcardPattern[] include = DataStoreCastorUtils.getModuleInstanceIdPatterns(displayCastor.getModuleInstanceIdPatternSequence());
		// Without a not element there are no exclude patterns, so exclude is null.
		final WildcardPattern[] exclude = displayCastor.getNot() == null ? null
			: DataStoreCastorUtils.getModuleInstanceIdPatterns(displayCastor.getNot().getModuleInstanceIdPatternSequence());

		return new TimeSeriesSetFilter()
		{
			@Override
			public TimeSeriesSet filter(TimeSeriesSet timeSeriesSet)
			{
				if (timeSeriesSet == null)
					return null;

				// The enclosing filter, for example a location loop filter, runs before this
				// display's own narrowing.
				timeSeriesSet = filter.filter(timeSeriesSet);
				if (timeSeriesSet == null)
					return null;

				// A null originalLocations means the display lists no locations, so no location
				// narrowing takes place. A null module instance list likewise skips that step.
				if (originalLocations != null)
					timeSeriesSet = timeSeriesSet.createSubSet(originalLocations);
				if (timeSeriesSet == null)
					return null;

				if (moduleInstanceDescriptors != null)
					timeSeriesSet = timeSeriesSet.createSubSet(moduleInstanceDescriptors);
				if (timeSeriesSet == null)
					return null;

				// Wildcard include and exclude patterns on module instance ids are applied every
				// time; exclude may be null.
				timeSeriesSet = timeSeriesSet.createSubSet(include, exclude);
				if (timeSeriesSet == null)
					return null;

				timeSeriesSet = timeSeriesSet.createSubSet(constraint);
				if (timeSeriesSet == null)
					return null;

				// As in the loop filter, the valid period is narrowed before the visibility check,
				// so rejected sets still count.
				validPeriod.narrow(timeSeriesSet.getValidPeriod(validityTime));
				Locations locations = ignoreVisibilityPeriod ? timeSeriesSet.getLocations(Period.ANY_TIME) :
					timeSeriesSet.getLocations(validityTime);
				if (!locations.isEmpty())
					return timeSeriesSet;
				return null;
			}

			// Text used as plot name when a display has no name: the first listed location that
			// has children, else the first location, else "no name".
			public String toString()
			{
				if (originalLocations == null)
					return "no name";
				Location parentLocation = getParentLocation(originalLocations);
				if (parentLocation != null)
					return parentLocation.getName();
				else
					assert !originalLocations.isEmpty();
				return originalLocations.get(0).getName();
			}
		};
	}

	/**
	 * Resolves the loop's relation ids. Unknown ids are logged and skipped, so the set can be
	 * empty even when ids are configured. An empty set makes the loop fall back to a plain subset
	 * on the loop location.
	 */
	private static Set<LocationRelation> getLocationLoopRelations(ConfigFile configFile, RegionConfig regionConfig,
																 LocationLoopComplexType locationLoop)
	{
		int nrLocationRelations = locationLoop.getLocationRelationIdCount();
		if (nrLocationRelations == 0)
			return Collections.emptySet();
		Set<LocationRelation> relations = new HashSet<LocationRelation>();
		for (int i = 0; i < nrLocationRelations; i++)
		{
			LocationRelation relation = regionConfig.getLocations().getRelations().get(locationLoop.getLocationRelationId(i));
			if (relation == null)
				log.error("Config.Error: Unknown relation id " + locationLoop.getLocationRelationId(i) + '\n' + configFile);
			else
				relations.add(relation);
		}
		return relations;
	}

	/**
	 * Narrows a set for one loop location. Without relations the set is cut to the loop location
	 * alone. Otherwise an original location of the set is kept if, for any relation, its related
	 * location is the loop location or it is the loop location's related location. It is also kept
	 * if it is the loop location itself, or if includeChildren is set and its parent is the loop
	 * location. Returns null when nothing is kept.
	 */
	private static TimeSeriesSet createLoopSubSet(TimeSeriesSet timeSeriesSet, long validityTime,
		Location loopLocation, Set<LocationRelation> relations, ValidPeriod validPeriod,
		boolean includeChildren, boolean ignoreVisibilityPeriod)
	{
		if (relations.isEmpty())
			return timeSeriesSet.createSubSet(loopLocation);

		List<Location> locations = new ArrayList<Location>();
		Locations originalLocations = ignoreVisibilityPeriod ? timeSeriesSet.getOriginalLocations(Period.ANY_TIME) :
			timeSeriesSet.getOriginalLocations(validityTime);
		for (int i = 0; i < originalLocations.size(); i++)
		{
			Location location = originalLocations.get(i);
			for (LocationRelation relation : relations)
			{
				Location loopRelationLocation = loopLocation.getRelatedLocations(validityTime).get(relation);
				Location selectedRelationLocation = location.getRelatedLocations(validityTime).get(relation);
				Period relationPeriod = location.getPeriod(relation, loopRelationLocation);
				// The period of every location and relation pair narrows the shared valid period
				// whether or not the location is kept, so each such period bounds the valid period
				// of the built instance.
				validPeriod.narrow(relationPeriod);
				if (selectedRelationLocation == loopLocation || location == loopRelationLocation ||
						location == loopLocation || (location.getParentLocation() == loopLocation && includeChildren))
					locations.add(location);
			}
		}
		if (locations.isEmpty())
			return null;
		return timeSeriesSet.createSubSet(LocationUtils.asList(locations));
	}

	/**
	 * Keeps the parent location and its direct children among the set's original locations. Those
	 * are taken at validityTime, or at any time when ignoreVisibilityPeriod is set. Returns null
	 * when none of them are in the set.
	 */
	private static TimeSeriesSetFilter getSingleParentFilter(final Location parentLocation,
		final long validityTime, final boolean ignoreVisibilityPeriod)
	{
		return new TimeSeriesSetFilter()
		{
			public TimeSeriesSet filter(final TimeSeriesSet timeSeriesSet)
			{
				List<Location> locations = new ArrayList<Location>();
				Locations originalLocations = ignoreVisibilityPeriod ? timeSeriesSet.getOriginalLocations(Period.ANY_TIME) :
					timeSeriesSet.getOriginalLocations(validityTime);
				for (int i = 0, n = originalLocations.size(); i < n; i++)
				{
					Location location = originalLocations.get(i);
					if (location == parentLocation || location.getParentLocation() == parentLocation)
						locations.add(location);
				}
				if (locations.isEmpty())
					return null;
				return timeSeriesSet.createSubSet(LocationUtils.asList(locations));
			}
		};
	}

	/**
	 * First location whose child list is not the Location.NONE sentinel, or null; used to name a
	 * filter.
	 */
	private static Location getParentLocation(Locations locations)
	{
		for (int i = 0, n = locations.size(); i < n; i++)
		{
			Location location = locations.get(i);
			if (location.getChildLocations() != Location.NONE)
				return location;
		}
		return null;
	}

	/**
	 * Resolves the display's module instance ids. Null means none are configured, so no module
	 * instance narrowing happens. Unknown ids are logged and left out, so the list holds only the
	 * resolved descriptors.
	 */
	private static ModuleInstanceDescriptors getModuleInstanceDescriptors(DisplayComplexType displayCastor,
		RegionConfig regionConfig, ConfigFile configFile)
	{
		if (displayCastor.getModuleInstanceIdCount() == 0)
			return null;
		// Sized for all ids; only the first used entries are filled and passed on.
		ModuleInstanceDescriptor[] mid = new ModuleInstanceDescriptor[displayCastor.getModuleInstanceIdCount()];
		int used = 0;
		for (int i = 0; i < mid.length; i++)
		{
			String id = displayCastor.getModuleInstanceId(i);
			ModuleInstanceDescriptor descriptor =
				regionConfig.getModuleInstanceDescriptors().get(id);
			if (descriptor == null)
				log.error("Config.Error. Module instance id " + id +
					" not found for node " + displayCastor.getName() + '\n' + configFile);
			else
				mid[used++] = descriptor;
		}
		return ModuleInstanceUtils.asList(mid, 0, used);
	}

	/**
	 * Turns one display into a plot node appended to nodes, or into nothing when no series
	 * survives filtering. locationFilter is Location.NONE for a plain display, and the current
	 * location for single-location and single-parent displays. It serves as explorer location when
	 * none is configured, and as plot name when the display has none.
	 */
	private static void createDisplayNodeFromCastor(DisplayComplexType displayCastor,
		TimeSeriesSetFilter filter, RegionConfig regionConfig, Map<String, Box<PlotComplexType,ConfigFile>> plotMap,
		Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, GroupNode groupNode, final boolean descriptionsVisible,
		Location locationFilter, TimeSeriesDisplayOptions displayOptions, ConfigFile configFile, List<Node> nodes,
		boolean ignoreVisibilityPeriod)
		throws ValidationException
	{
		Location explorerLocation = getExplorerLocation(displayCastor, regionConfig, locationFilter);

		final List<PlotSeries> seriesAdderPlotSeries = new ArrayList<PlotSeries>();
		final List<PlotSeries> additionalPlotSeries = new ArrayList<PlotSeries>();
		addSeries(displayCastor, filter, regionConfig, plotMap, timeSeriesSetCache, displayOptions, configFile, seriesAdderPlotSeries, additionalPlotSeries);

		// Additional series alone never create a node.
		if (seriesAdderPlotSeries.isEmpty())
			return; // skip node if no data left

		String plotName = TextUtils.intern(getPlotName(displayCastor, filter, locationFilter));
		String description = TextUtils.intern(displayCastor.getDescription());
		// Example: plot name Flow and description "Daily flow" with descriptionsVisible give
		// "Flow;Daily flow". A description equal to the plot name is not repeated.
		String name = descriptionsVisible && description != null && !plotName.equals(description) ?
			TextUtils.intern(plotName + ';' + description) :
			plotName;
		String viewPermission = TextUtils.intern(displayCastor.getViewPermission());
		String editPermission = TextUtils.intern(displayCastor.getEditPermission());
		DisplayComplexTypeChoice2 displayComplexTypeChoice2 = displayCastor.getDisplayComplexTypeChoice2();
		int nrOfRecentForecasts = displayComplexTypeChoice2 != null && displayComplexTypeChoice2.hasNrOfRecentForecasts()?
			displayComplexTypeChoice2.getNrOfRecentForecasts() : 0;
		RelativePeriod[] forecastSearchPeriods = getForecastSearchPeriods(displayComplexTypeChoice2);

		// Forecast search periods without a count still show one recent forecast per period.
		if (forecastSearchPeriods.length > 0 && nrOfRecentForecasts == 0)
			nrOfRecentForecasts = 1;
		boolean plotPerForecast = displayCastor.getPlotPerForecast();

		Locations thresholdLocations = getThresholdLocations(displayCastor, regionConfig);
		DisplayComplexTypeChoice displayComplexTypeChoice = displayCastor.getDisplayComplexTypeChoice();
		RelativePeriod relativeViewPeriod = displayComplexTypeChoice != null &&
			displayComplexTypeChoice.getRelativeViewPeriod() != null ?
			CastorUtils.createRelativePeriodFromCastor(displayComplexTypeChoice.getRelativeViewPeriod()) :
			null;

		// The season is built in GMT; PlotNode.getSeasonPeriod converts it to the requested time
		// zone.
		Season season = displayComplexTypeChoice != null &&
			displayComplexTypeChoice.getSeasonGroup() != null ?
			CastorUtils.createSeasonFromCastor(displayComplexTypeChoice.getSeasonGroup().getSeason(), TimeZoneUtils.GMT) :
			null;
		// A value of -1 for day and month means no forward-looking start, and getSeasonPeriod then
		// uses the season of the calendar year.
		int startDay = -1;
		int startMonth = -1;
		if (displayComplexTypeChoice != null && displayComplexTypeChoice.getSeasonGroup() != null &&
			displayComplexTypeChoice.getSeasonGroup().getStartForwardLookingPeriod() != null)
		{
			startDay = displayComplexTypeChoice.getSeasonGroup().getStartForwardLookingPeriod().getDay();
			startMonth = displayComplexTypeChoice.getSeasonGroup().getStartForwardLookingPeriod().getMonth();
		}

		List<String> enabledModifierGroups = getEnabledModifierIds(displayCastor);

		ConfiguredStatisticalFunction function = ConfiguredStatisticalFunctionFactory.createConfiguredStatisticalFunction(displayCastor.getStatisticalFunctionChoice());

		RelativeViewPeriodScroller relativeViewPeriodScroller = getRelativeViewPeriodScroller(displayCastor, regionConfig, configFile);
		TimeStep tickTimeStep = getTickTimeStep(displayCastor.getTickTimeStep(), regionConfig, TimeZone.getDefault());
		DisplayComplexTypeChoice6 choice = displayCastor.getDisplayComplexTypeChoice6();

		int tickFontSize;
		int axisTitleFontSize;
		int legendFontSize;
		String plotId;
		String plotViewerId;
		String tableViewerId;
		// An inline plot takes its font sizes from its own sequence; -1 marks a size that is not
		// configured.
		if (choice.getPlotId() == null)
		{
			plotId = null;
			plotViewerId = null;
			tableViewerId = null;
			DisplayComplexTypeChoice6Sequence sequence = choice.getDisplayComplexTypeChoice6Sequence();
			tickFontSize = sequence.hasTickLabelFontSize() ? sequence.getTickLabelFontSize() : -1;
			axisTitleFontSize = sequence.hasAxisTitleFontSize()? sequence.getAxisTitleFontSize() : -1;
			legendFontSize = sequence.hasLegendFontSize()? sequence.getLegendFontSize() : -1;
		}
		else
		{
			plotId = choice.getPlotId();
			Box<PlotComplexType,ConfigFile> plotBox = plotMap.get(choice.getPlotId());
			// Holds because addSeries finds no sub plots for an unknown plot id, so the method has
			// already returned above when no series were collected.
			assert plotBox != null;
			PlotComplexType plot = plotBox.getObject0();

			tickFontSize = plot.hasTickLabelFontSize() ? plot.getTickLabelFontSize() : -1;
			axisTitleFontSize = plot.hasAxisTitleFontSize()? plot.getAxisTitleFontSize() : -1;
			legendFontSize = plot.hasLegendFontSize() ? plot.getLegendFontSize() : -1;
			// A tick time step on the display wins. The referenced plot's step is used when the
			// display has none or its own was rejected.
			if (tickTimeStep == null)
				tickTimeStep = getTickTimeStep(plot.getTickTimeStep(), regionConfig, TimeZone.getDefault());

			plotViewerId = plot.getPlotComplexTypeChoice() != null? plot.getPlotComplexTypeChoice().getPlotViewerId() : null;
			tableViewerId = plot.getPlotComplexTypeChoice() != null? plot.getPlotComplexTypeChoice().getTableViewerId() : null;
		}

		// The node's index is the current list size, which is its position once appended. plotName
		// becomes its name, and name, possibly with the description, its display text.
		PlotNode plotNode = new PlotNode(nodes.size(), displayCastor.getId(), plotName, groupNode,
			PlotSeries.clasz.newArrayFrom(seriesAdderPlotSeries), additionalPlotSeries.toArray(new PlotSeries[additionalPlotSeries.size()]),
			name, viewPermission, editPermission, relativeViewPeriod, explorerLocation, forecastSearchPeriods,
			nrOfRecentForecasts, plotPerForecast, thresholdLocations, legendFontSize, axisTitleFontSize, tickFontSize,
			tickTimeStep, plotId, plotViewerId, tableViewerId, season, relativeViewPeriodScroller, startDay, startMonth,
			enabledModifierGroups, displayCastor.getDisplayViewType(), function, configFile);

		nodes.add(plotNode);
	}

	/**
	 * Converts a tick time step, or logs an error and returns null. A step is accepted only if it
	 * has no daysOfMonth or monthDays and its unit is minute, hour, day or absent. It must also
	 * come out regular and equidistant in milliseconds. A null result on the display lets
	 * createDisplayNodeFromCastor fall back to the referenced plot's step.
	 */
	private static TimeStep getTickTimeStep(TimeStepComplexType tickTimeStepCastor, RegionConfig regionConfig, TimeZone timeZone)
		throws ValidationException
	{
		if (tickTimeStepCastor == null)
			return null;
		if (tickTimeStepCastor.getDaysOfMonth() != null)
		{
			log.error("tickTimeStep in DisplayGroups does not support daysOfMonth");
			return null;
		}
		if (tickTimeStepCastor.getMonthDays() != null)
		{
			log.error("tickTimeStep in DisplayGroups does not support monthDays");
			return null;
		}
		TimeStepUnitEnumStringType unit = tickTimeStepCastor.getUnit();
		if (unit != null &&
			unit != TimeStepUnitEnumStringType.MINUTE && unit != TimeStepUnitEnumStringType.HOUR &&
			unit != TimeStepUnitEnumStringType.DAY)
		{
			log.error("tickTimeStep in DisplayGroups supports only time units minute, hour and day. " +
				unit + " is not supported");
			return null;
		}

		TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(tickTimeStepCastor, regionConfig.getTimeSteps(), timeZone);
		if (!timeStep.isRegular())
		{
			log.error("tickTimeStep in DisplayGroups supports only regular time steps");
			return null;
		}
		if (!timeStep.isEquidistantMillis())
		{
			log.error("tickTimeStep in DisplayGroups supports only equidistant time steps");
			return null;
		}
		return timeStep;
	}

	/**
	 * Empty array when none are configured, so callers can test the length.
	 */
	private static RelativePeriod[] getForecastSearchPeriods(DisplayComplexTypeChoice2 displayComplexTypeChoice2) throws ValidationException
	{
		if (displayComplexTypeChoice2 == null || displayComplexTypeChoice2.getForecastSearchPeriodCount() == 0)
			return RelativePeriod.clasz.emptyArray();
		RelativePeriod[] forecastSearchPeriods = new RelativePeriod[displayComplexTypeChoice2.getForecastSearchPeriodCount()];
		for (int i = 0; i < forecastSearchPeriods.length; i++)
			forecastSearchPeriods[i] = CastorUtils.createRelativePeriodFromCastor(displayComplexTypeChoice2.getForecastSearchPeriod(i));
		return forecastSearchPeriods;
	}

	/**
	 * Group ids interned in configuration order; an empty list when the element is absent.
	 */
	private static List<String> getEnabledModifierIds(DisplayComplexType displayCastor)
	{
		if (displayCastor.getEnabledModifierGroups() == null)
			return Collections.emptyList();
		List<String> enabledModifierGroups = new ArrayList<String>(displayCastor.getEnabledModifierGroups().getGroupIdCount());
		for (int i = 0, n = displayCastor.getEnabledModifierGroups().getGroupIdCount(); i < n; i++)
			enabledModifierGroups.add(TextUtils.intern(displayCastor.getEnabledModifierGroups().getGroupId(i)));
		return enabledModifierGroups;
	}

	/**
	 * Collects the series of all sub plots of a display. Within each sub plot the order is areas,
	 * clustered bars, explicit lines, sequence lines, then variable width lines. Every filtered
	 * series takes the current size of plotSeries as its index, so indexes run on across all sub
	 * plots. Additional time series go into their own list, with their own indexes, and bypass the
	 * display filter.
	 */
	private static void addSeries(final DisplayComplexType displayCastor, TimeSeriesSetFilter filter,
		final RegionConfig regionConfig, final Map<String,Box<PlotComplexType,ConfigFile>> plotMap,
		final Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, final TimeSeriesDisplayOptions displayOptions,
		final ConfigFile configFile, List<PlotSeries> plotSeries, List<PlotSeries> additionalPlotSeries)
		throws ValidationException
	{
		SubPlotComplexType[] plotPlotCastorList = getSubPlotComplexTypes(plotMap, configFile,
			displayCastor.getDisplayComplexTypeChoice6());
		// Null when the display references an unknown plot id; then no series are added.
		if (plotPlotCastorList == null)
			return;
		final boolean showAsVerticalProfile = displayCastor.getShowAsVerticalProfile();
		for (SubPlotComplexType subPlotCastor : plotPlotCastorList)
		{
			SubPlot plot = new SubPlot(subPlotCastor, displayOptions);

			addAreaTimeSeriesSets(subPlotCastor, filter, plot, timeSeriesSetCache, null,
				regionConfig, configFile, plotSeries);
			if (subPlotCastor.getClusteredBars() != null)
			{
				// Bars listed one by one use the per-bar form. Without bars, the older form reads
				// the time series sets listed directly on the clustered bars element.
				if (subPlotCastor.getClusteredBars().getBarCount() > 0)
					addClusteredBarTimeSeriesSets(subPlotCastor.getClusteredBars(), filter, plot,
						timeSeriesSetCache, regionConfig, configFile, plotSeries);
				else
					addClusteredBarTimeSeriesSets(subPlotCastor.getClusteredBars(), filter, plot,
						regionConfig, timeSeriesSetCache, plotSeries, configFile);
			}
			addExplicitLines(subPlotCastor, filter, showAsVerticalProfile, regionConfig, timeSeriesSetCache,
				plot, configFile, plotSeries);
			addLines(subPlotCastor, filter, showAsVerticalProfile, regionConfig, timeSeriesSetCache,
				plot, configFile, plotSeries);
			addVariableWidthLines(subPlotCastor, filter, regionConfig, timeSeriesSetCache,
				plot, configFile, plotSeries);

			addAdditional(subPlotCastor, showAsVerticalProfile, regionConfig, timeSeriesSetCache,
				plot, configFile, additionalPlotSeries, displayOptions); // unfiltered
		}
	}

	/**
	 * Returns, as a new array, the sub plots written inline in the display or those of the plot it
	 * references by id. Logs an error and returns null when the referenced plot id is unknown.
	 */
	private static SubPlotComplexType[] getSubPlotComplexTypes(Map<String, Box<PlotComplexType,ConfigFile>> plotMap,
		ConfigFile configFile, DisplayComplexTypeChoice6 displayComplexTypeChoice6)
	{
		if (displayComplexTypeChoice6.getPlotId() == null)
		{
			DisplayComplexTypeChoice6Sequence sequence = displayComplexTypeChoice6.getDisplayComplexTypeChoice6Sequence();
			SubPlotComplexType[] subPlotCastors = new SubPlotComplexType[sequence.getSubplotCount()];
			for (int i = 0, n = sequence.getSubplotCount(); i < n; i++)
				subPlotCastors[i] = sequence.getSubplot(i);
			return subPlotCastors;
		}

		Box<PlotComplexType, ConfigFile> plotBox = plotMap.get(displayComplexTypeChoice6.getPlotId());
		if (plotBox == null)
		{
			logError("Plot id not found " + displayComplexTypeChoice6.getPlotId() + " in display groups" + '\n' + configFile);
			return null;
		}
		PlotComplexType plotCastor = plotBox.getObject0();
		SubPlotComplexType[] subPlotCastors = new SubPlotComplexType[plotCastor.getSubplotCount()];
		for (int i = 0, n = plotCastor.getSubplotCount(); i < n; i++)
			subPlotCastors[i] = plotCastor.getSubplot(i);
		return subPlotCastors;
	}

	/**
	 * Builds the scroller from its own time series sets, created in the default time zone, and its
	 * relative view period. Returns null when the display has none. These sets are neither
	 * filtered nor cached.
	 */
	private static RelativeViewPeriodScroller getRelativeViewPeriodScroller(DisplayComplexType displayCastor,
		RegionConfig regionConfig, ConfigFile configFile)
		throws ValidationException
	{
		if (displayCastor.getRelativeViewPeriodScroller() == null)
			return null;
		TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[
			displayCastor.getRelativeViewPeriodScroller().getTimeSeriesSetCount()];
		for (int i = 0, n = displayCastor.getRelativeViewPeriodScroller().getTimeSeriesSetCount(); i < n; i++)
			timeSeriesSets[i] = TimeSeriesSet.createFromCastor(
				displayCastor.getRelativeViewPeriodScroller().getTimeSeriesSet(i),
				regionConfig, TimeZone.getDefault(), configFile);
		RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(
			displayCastor.getRelativeViewPeriodScroller().getRelativeViewPeriod());
		return new RelativeViewPeriodScroller(new TimeSeriesSets(timeSeriesSets), relativePeriod);
	}

	/**
	 * Adds one series per sequence item whose set survives the filter and whose module instance
	 * descriptors are not the ModuleInstanceDescriptor.NONE sentinel. With showAsVerticalProfile
	 * the set gets flag 8 added, as in the other line kinds. Descriptive statistical functions
	 * come from the same item.
	 */
	private static void addLines(final SubPlotComplexType subPlot, final TimeSeriesSetFilter filter,
		boolean showAsVerticalProfile, RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,
		final SubPlot plot, ConfigFile configFile, List<PlotSeries> plotSeries)
		throws ValidationException
	{
		for (int j = 0, n = subPlot.getSubPlotComplexTypeSequenceCount(); j < n; j++)
		{
			SubPlotComplexTypeSequenceItem castor = subPlot.getSubPlotComplexTypeSequence(j)
				.getSubPlotComplexTypeSequenceItem();
			LineElements lineElements = castor.getLineElements();
			TimeSeriesSet timeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSetCache,
				castor.getTimeSeriesSet(), plotSeries.size(), configFile);
			if (timeSeriesSet != null && timeSeriesSet.getModuleInstanceDescriptors() != ModuleInstanceDescriptor.NONE)
			{
				if (showAsVerticalProfile)
					timeSeriesSet = timeSeriesSet.addFlags(8);
				ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions =
	                ConfiguredDescriptiveStatisticalFunction.createFromCastor(castor);
				// plotSeries.size() is passed both when filtering and here, so the set gets the
				// same index both times because nothing is added in between.
				plotSeries.add(new PlotSeries(timeSeriesSet.createForIndex(plotSeries.size()),
					plot, lineElements, descriptiveStatisticFunctions, regionConfig, configFile));
			}
		}
	}

	/**
	 * Adds the additional time series of a sub plot without any display filter, so they show
	 * whatever their own configuration selects. Each entry marked as a separate sub plot switches
	 * plot to a new default SubPlot. The following entries of this sub plot then share that new
	 * SubPlot.
	 */
	private static void addAdditional(SubPlotComplexType subPlot, boolean showAsVerticalProfile,
		RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,
		SubPlot plot, ConfigFile configFile, List<PlotSeries> plotSeries, TimeSeriesDisplayOptions displayOptions)
		throws ValidationException
	{
		for (int i = 0, n = subPlot.getAdditionalTimeSeriesCount(); i < n; i++)
		{
			AdditionalDisplayGroupsTimeSeriesComplexType additionalTimeSeries = subPlot.getAdditionalTimeSeries(i);
			if (additionalTimeSeries.getSeparateSubPlot())
				plot = new SubPlot(new SubPlotComplexType(), displayOptions); // default sub plot

			for (int j = 0, qn = additionalTimeSeries.getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceCount();
				 j < qn; j++)
			{
				AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem castor =
					additionalTimeSeries.getAdditionalDisplayGroupsTimeSeriesComplexTypeSequence(j)
						.getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem();
				int plotIndex = plotSeries.size();
				// The cached set carries the index it was first built with, so it is re-indexed
				// for this plot before use.
				TimeSeriesSet displaySet = getUnfilteredTimeSeriesSet(regionConfig, timeSeriesSetCache, castor.getTimeSeriesSet(),
						plotIndex, additionalTimeSeries, configFile).createForPlotIndex(plotIndex);
				if (displaySet != null &&
					displaySet.getModuleInstanceDescriptors() != ModuleInstanceDescriptor.NONE)
				{
					if (showAsVerticalProfile)
						displaySet = displaySet.addFlags(8);
					LineElements lineElements = castor.getLineElements();
					plotSeries.add(new PlotSeries(displaySet.createForIndex(plotIndex), plot, lineElements,
						ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray(), regionConfig, configFile));
				}
			}
		}
	}

	/**
	 * Same as addLines, but for explicit line elements, with the descriptive statistical functions
	 * read from the line.
	 */
	private static void addExplicitLines(final SubPlotComplexType subPlot, final TimeSeriesSetFilter filter,
		boolean showAsVerticalProfile, RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,
		final SubPlot plot, ConfigFile configFile, List<PlotSeries> plotSeries)
		throws ValidationException
	{
		for (int j = 0, n = subPlot.getLineCount(); j < n; j++)
		{
			SubPlotLineComplexType line = subPlot.getLine(j);
			TimeSeriesSet displaySet = getTimeSeriesSet(regionConfig, filter, timeSeriesSetCache, line.getTimeSeriesSet(),
				plotSeries.size(), configFile);
			if (displaySet != null && displaySet.getModuleInstanceDescriptors() != ModuleInstanceDescriptor.NONE)
			{
				if (showAsVerticalProfile)
					displaySet = displaySet.addFlags(8);
				ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions =
                    ConfiguredDescriptiveStatisticalFunction.createFromCastor(line);
				plotSeries.add(new PlotSeries(displaySet.createForIndex(plotSeries.size()),
					plot, line.getLineElements(), descriptiveStatisticFunctions, regionConfig, configFile));
			}
		}
	}

	/**
	 * Form for ordinary series, which carry no additional time series selection.
	 */
	private static TimeSeriesSet getTimeSeriesSet(RegionConfig regionConfig, TimeSeriesSetFilter filter,
		Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, TimeSeriesSetComplexType timeSeriesSetCastor,
		int index, ConfigFile configFile)
		throws ValidationException
	{
		return getTimeSeriesSet(regionConfig, filter, timeSeriesSetCache, timeSeriesSetCastor, index, null, configFile);
	}

	/**
	 * Filters the shared unfiltered set and tags the result with the plot index. A null from the
	 * filter means the display does not show this set.
	 */
	private static TimeSeriesSet getTimeSeriesSet(RegionConfig regionConfig, TimeSeriesSetFilter filter,
		Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, TimeSeriesSetComplexType timeSeriesSetCastor,
		int index, AdditionalDisplayGroupsTimeSeriesComplexType additionalTimeSeries, ConfigFile configFile)
		throws ValidationException
	{
		TimeSeriesSet timeSeriesSet = filter.filter(getUnfilteredTimeSeriesSet(regionConfig, timeSeriesSetCache,
			timeSeriesSetCastor, index, additionalTimeSeries, configFile));
		if (timeSeriesSet == null)
			return null;
		return timeSeriesSet.createForPlotIndex(index);
	}

	/**
	 * Returns the set cached for this castor element, creating and caching it on first use. The
	 * cached set keeps the index and additional time series of that first call, so callers
	 * re-index what they get.
	 */
	private static TimeSeriesSet getUnfilteredTimeSeriesSet(RegionConfig regionConfig,
		Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, TimeSeriesSetComplexType timeSeriesSetCastor,
		int index, AdditionalDisplayGroupsTimeSeriesComplexType additionalTimeSeries, ConfigFile configFile)
		throws ValidationException
	{
		TimeSeriesSet timeSeriesSet = timeSeriesSetCache.get(timeSeriesSetCastor);
		if (timeSeriesSet != null)
			return timeSeriesSet;
		timeSeriesSet = createUnfilteredTimeSeriesSet(regionConfig, timeSeriesSetCastor, index, additionalTimeSeries,
			configFile);
		timeSeriesSetCache.put(timeSeriesSetCastor, timeSeriesSet);
		return timeSeriesSet;
	}

    /**
     * Builds a set from its castor element in GMT. For an additional time series the result is
     * rebuilt with the location selection filter from getSelectionFilter and with the additional
     * time series name as description.
     */
    private static TimeSeriesSet createUnfilteredTimeSeriesSet(RegionConfig regionConfig,
		TimeSeriesSetComplexType timeSeriesSetCastor, int index, AdditionalDisplayGroupsTimeSeriesComplexType additionalTimeSeries,
		ConfigFile configFile) throws ValidationException
	{
		TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetCastor,
			regionConfig, TimeZoneUtils.GMT, index, configFile);
		if (additionalTimeSeries == null)
			return timeSeriesSet;
		TimeSeriesSet.SelectionFilter selectionFilter = getSelectionFilter(regionConfig, configFile, additionalTimeSeries);
		return timeSeriesSet.toBuilder()
            .setLocationSelectionFilter(selectionFilter)
            .setDescription(additionalTimeSeries.getName())
            .build();
	}

	/**
	 * Adds one series per variable line width entry when both the value set and the line width set
	 * survive the filter; both get the same index. The marker color is null when not configured.
	 */
	private static void addVariableWidthLines(final SubPlotComplexType subPlot, final TimeSeriesSetFilter filter,
		final RegionConfig regionConfig, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,
		final SubPlot plot, ConfigFile configFile, List<PlotSeries> plotSeries)
		throws ValidationException
	{
		for (int j = 0, n = subPlot.getVariableLineWidthCount(); j < n; j++)
		{
			SubPlotVariableLineWidthComplexType varWidth = subPlot.getVariableLineWidth(j);
			TimeSeriesSet valueSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSetCache,
				varWidth.getValueTimeSeriesSet(), plotSeries.size(), configFile);
			if (valueSet == null)
				continue;

			TimeSeriesSet widthSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSetCache,
				varWidth.getLineWidthTimeSeriesSet(), plotSeries.size(), configFile);
			if (widthSet == null)
				continue;

            Color markerColor = varWidth.getMarkerColor() == null ? null :
                DataStoreCastorUtils.createColorFromCastor(varWidth.getMarkerColor());
			plotSeries.add(new PlotSeries(valueSet.createForIndex(plotSeries.size()),
				widthSet.createForIndex(plotSeries.size()), varWidth.getLineWidthScaleFactor(), plot,
                varWidth.getLineElements(), markerColor, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray(),
                regionConfig, configFile));
		}
	}

	/**
	 * Explorer location of a plot: the configured id resolved against all locations when present,
	 * otherwise locationFilter. An unknown id is logged and gives null.
	 */
	private static Location getExplorerLocation(DisplayComplexType displayCastor, RegionConfig regionConfig,
		Location locationFilter)
	{
		if (displayCastor.getExplorerLocationId() == null)
			return locationFilter;
		Location location = regionConfig.getLocations().get(displayCastor.getExplorerLocationId());
		if (location == null)
		{
			logError("Location id not found " + displayCastor.getExplorerLocationId() + " in display groups");
			return null;
		}
		return location;
	}

	/**
	 * Picks the plot name in this order: the display's own name, the location the node was made
	 * for, the filter's text, and "no name" when there is no filter.
	 */
	private static String getPlotName(DisplayComplexType displayCastor,
		TimeSeriesSetFilter filter, Location location)
	{
		if (displayCastor.getName() != null)
			return displayCastor.getName();
		if (location != null && location != Location.NONE)
			return location.getName();
		if (filter == null)
			return "no name";
		return filter.toString();
	}

	/**
	 * Adds one series per surviving set of each area. A new UniqueColorReleaser per sub plot hands
	 * every area the next default color, so default colors restart in each sub plot. color is a
	 * fallback between an area's own color and that default.
	 */
	private static void addAreaTimeSeriesSets(final SubPlotComplexType subPlotCastor, final TimeSeriesSetFilter filter,
		final SubPlot plot, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, Color color,
		RegionConfig regionConfig, ConfigFile configFile, List<PlotSeries> series)
		throws ValidationException
	{
		if (subPlotCastor.getAreaCount() == 0)
			return;

		UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser();
		for (int j = 0, n = subPlotCastor.getAreaCount(); j < n; j++)
		{
			SubPlotAreaComplexType areaSubPlot = subPlotCastor.getArea(j);
			Color defaultColor = uniqueColorReleaser.getUniqueColor();
			SubPlotArea subPlotArea = new SubPlotArea(areaSubPlot, color, defaultColor, regionConfig, configFile);
			TextAttributeFunction labelFunction = subPlotArea.getLabelFunction();
			for (int k = 0; k < areaSubPlot.getTimeSeriesSetCount(); k++)
			{
				int plotIndex = series.size();
				TimeSeriesSet timeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSetCache,
					areaSubPlot.getTimeSeriesSet(k), plotIndex, configFile);
				if (timeSeriesSet != null)
				{
					ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions =
                        ConfiguredDescriptiveStatisticalFunction.createFromCastor(areaSubPlot);
					// With a label function only the first set of each area is shown in the
					// legend; without one every set is.
					series.add(new PlotSeries(timeSeriesSet.createForIndex(plotIndex), plot, subPlotArea.getColor(),
						subPlotArea.getLineStyle(), labelFunction == null || k == 0, false, subPlotArea, labelFunction, false,
                        null, null, null, false, descriptiveStatisticFunctions));
				}
			}
		}
	}

	/**
	 * Adds one series per bar whose set survives the filter. The bars sit on the right axis when
	 * the axis element's type is 1. A rating axis is only taken on the left axis; on the right it
	 * is logged as an error and dropped. Bar color and label come from the bar elements when
	 * present.
	 */
	private static void addClusteredBarTimeSeriesSets(final SubPlotClusteredBarsComplexType clusteredBarsCastor,
		final TimeSeriesSetFilter filter, final SubPlot plot, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,
		RegionConfig regionConfig, ConfigFile configFile, List<PlotSeries> series)
		throws ValidationException
	{
		if (clusteredBarsCastor == null)
			return;
		for (int j = 0, n = clusteredBarsCastor.getBarCount(); j < n; j++)
		{
			int plotIndex = series.size();
			TimeSeriesSet timeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSetCache,
				clusteredBarsCastor.getBar(j).getTimeSeriesSet(), plotIndex, configFile);
			if (timeSeriesSet != null)
			{
				boolean rightAxis = clusteredBarsCastor.getAxis() != null && clusteredBarsCastor.getAxis().getType() == 1;

				ClusteredBarElements barElements = clusteredBarsCastor.getBar(j).getClusteredBarElements();
				if (barElements != null)
				{
					if (barElements.getRatingAxis() != null && rightAxis)
   						log.error("You cannot configure ratingAxis if the clusteredBars are attached to the right axis !");
					RatingAxisComplexType ratingAxisElem = barElements.getRatingAxis() != null && !rightAxis ? barElements.getRatingAxis() : null;
					RatingAxis ratingAxis = ratingAxisElem != null ? new RatingAxis(ratingAxisElem.getParameterGroupId(),
						ratingAxisElem.getRatingCurve(), ratingAxisElem.getTransformationType()) : null;
					Color color = barElements.getColor() == null? null :
						DataStoreCastorUtils.createColorFromCastor(barElements.getColor());
					TextAttributeFunction labelFunction = createLabelFunction(regionConfig, barElements.getLabel(), configFile);
					series.add(new PlotSeries(timeSeriesSet, plot, color, null,
						barElements.getVisibleInLegend(), true, null, labelFunction,	rightAxis, null, ratingAxis, null, false,
                        ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray()));
				}
				else
					series.add(new PlotSeries(timeSeriesSet, plot, null, null, true, true, null, null,
						rightAxis, null, null, null, false, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray()));
			}
		}
	}

    /**
     * Older form: one series per time series set listed on the clustered bars element, with no
     * per-bar color, label or rating axis.
     */
    @Deprecated
    private static void addClusteredBarTimeSeriesSets(final SubPlotClusteredBarsComplexType clusteredBarsCastor,
                                                      final TimeSeriesSetFilter filter, final SubPlot plot,RegionConfig regionConfig,
                                                      Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, List<PlotSeries> series,
                                                      ConfigFile configFile)
            throws ValidationException
    {
        if (clusteredBarsCastor == null)
            return;
        for (int i = 0, n = clusteredBarsCastor.getTimeSeriesSetCount(); i < n; i++)
        {
            int plotIndex = series.size();
            TimeSeriesSet timeSeriesSet = getTimeSeriesSet(regionConfig, filter, timeSeriesSetCache,
                clusteredBarsCastor.getTimeSeriesSet(i), plotIndex, configFile);
            if (timeSeriesSet != null)
            {
                boolean rightAxis = clusteredBarsCastor.getAxis() != null && clusteredBarsCastor.getAxis().getType() == 1;
                series.add(new PlotSeries(timeSeriesSet, plot, null, null, true, true, null, null,
                    rightAxis, null, null, null, false, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray()));
            }
        }
    }

	/**
	 * Collects the locations a display lists: explicit locations and location sets first, then the
	 * children of listed parent locations and parent location sets, without duplicates. A display
	 * naming only one location set gets that set back directly. A display naming one location set
	 * and one parent location set, or one parent set alone, is cached by that pair. Null means the
	 * display lists no locations, which createFilter treats as no restriction.
	 */
	private static Locations getAllOriginalLocations(DisplayComplexType displayCastor,
		Map<CompoundKey<LocationSet, LocationSet>, Locations> locationCache, RegionConfig regionConfig)
	{
		CompoundKey<LocationSet, LocationSet> setPair =
			getSingleLocationSetAndSingleParentLocationSet(displayCastor, regionConfig);
		if (setPair != null)
		{
			if (setPair.getKey1() == null)
				return setPair.getKey0();
			Locations cached = locationCache.get(setPair);
			if (cached != null)
				return cached;
		}

		Set<Location> locationSet = new LinkedHashSet<Location>();
		retrieveOriginalLocations(displayCastor, regionConfig, locationSet);
		retrieveChildLocations(displayCastor, regionConfig, locationSet);
		// Null rather than an empty list, so callers can tell that no location is configured.
		if (locationSet.isEmpty())
			return null;

		Locations locations = LocationUtils.asList(locationSet);
		if (setPair != null)
			locationCache.put(setPair, locations);
		return locations;
	}

	/**
	 * Maps each location to its parent, or keeps it when it has none, dropping repeats while
	 * keeping first-seen order. For A1 and A2 under A, plus B without a parent, the result is A,
	 * B.
	 */
	private static Locations getParents(Locations locations)
	{
		final Location[] parentLocations = new Location[locations.size()];
		int used = 0;
		Set<Location> set = new HashSet<Location>(locations.size());
		for (int i = 0, n = locations.size(); i < n; i++)
		{
			Location location = locations.get(i);
			if (location.getParentLocation() != Location.NONE)
				location = location.getParentLocation();
			if (set.add(location))
				parentLocations[used++] = location;
		}
		return LocationUtils.asList(parentLocations, 0, used);
	}

	/**
	 * Returns the pair of location set and parent location set under three conditions: the display
	 * has at most one entry of each kind, each entry is given by a known set id, and at least one
	 * is present. Otherwise it returns null, which turns off caching in getAllOriginalLocations.
	 */
	private static CompoundKey<LocationSet, LocationSet> getSingleLocationSetAndSingleParentLocationSet(DisplayComplexType displayCastor,
		RegionConfig regionConfig)
	{
		if (displayCastor.getDisplayComplexTypeChoice3Count() > 1)
			return null;
		if (displayCastor.getDisplayComplexTypeChoice4Count() > 1)
			return null;
		LocationSet locationSet = null;
		LocationSet parentLocationSet = null;
		String locationSetId;
		if (displayCastor.getDisplayComplexTypeChoice3Count() != 0)
		{
			locationSetId = displayCastor.getDisplayComplexTypeChoice3(0).getDisplayComplexTypeChoice3Item().getLocationSetId();
			if (locationSetId == null)
				return null;
			locationSet = regionConfig.getLocationSets().get(locationSetId);
			if (locationSet == null)
				return null;
		}
		if (displayCastor.getDisplayComplexTypeChoice4Count() != 0)
		{
			locationSetId = displayCastor.getDisplayComplexTypeChoice4(0).getDisplayComplexTypeChoice4Item().getParentLocationSetId();
			if (locationSetId == null)
				return null;
			parentLocationSet = regionConfig.getLocationSets().get(locationSetId);
			if (parentLocationSet == null)
				return null;
		}
		if (locationSet == null && parentLocationSet == null)
			return null;
		return new CompoundKey<LocationSet, LocationSet>(locationSet, parentLocationSet);
	}

	/**
	 * Adds explicit location ids and the members of listed location sets; unknown ids are logged.
	 */
	private static void retrieveOriginalLocations(DisplayComplexType displayCastor, RegionConfig regionConfig, Set<Location> locationSet)
	{
		for (int i = 0, n = displayCastor.getDisplayComplexTypeChoice3Count(); i < n; i++)
		{
			DisplayComplexTypeChoice3Item originalLocation = displayCastor.getDisplayComplexTypeChoice3(i).getDisplayComplexTypeChoice3Item();
			if (originalLocation.getLocationId() != null)
			{
				Location location = regionConfig.getLocations().get(originalLocation.getLocationId());
				if (location == null)
				{
					logError("Location id not found " + originalLocation.getLocationId() + " in display groups");
					continue;
				}
				locationSet.add(location);
			}
			if (originalLocation.getLocationSetId() != null)
				retrieveLocationsForLocationSetId(regionConfig, locationSet, originalLocation.getLocationSetId());
		}
	}

	private static void retrieveLocationsForLocationSetId(RegionConfig regionConfig, Set<Location> locationSet,
		String locationSetId)
	{
		LocationSet locations = regionConfig.getLocationSets().get(locationSetId);
		if (locations == null)
		{
			logError("Location set id not found " + locationSetId + " in display groups");
			return;
		}
		for (int j = 0, n = locations.size(); j < n; j++)
			locationSet.add(locations.get(j));
	}

	/**
	 * Adds the direct children, not the parents themselves, of each listed parent location and of
	 * every member of each listed parent location set. Unknown ids are logged and skipped.
	 */
	private static void retrieveChildLocations(DisplayComplexType displayCastor, RegionConfig regionConfig, Set<Location> locationSet)
	{
		for (int i = 0, n = displayCastor.getDisplayComplexTypeChoice4Count(); i < n; i++)
		{
			DisplayComplexTypeChoice4Item parentLocation = displayCastor.getDisplayComplexTypeChoice4(i).getDisplayComplexTypeChoice4Item();
			if (parentLocation.getParentLocationId() != null)
			{
				Location location = regionConfig.getLocations().get(parentLocation.getParentLocationId());
				if (location == null)
				{
					logError("parent location id not found " + parentLocation.getParentLocationId() + " in display groups");
					continue;
				}
				retrieveChildLocations(location, locationSet);
			}
			if (parentLocation.getParentLocationSetId() != null)
			{
				LocationSet locations = regionConfig.getLocationSets().get(parentLocation.getParentLocationSetId());
				if (locations == null)
				{
					logError("parent location set id not found " + parentLocation.getParentLocationSetId() + " in display groups");
					continue;
				}
				for (int j = 0, n2 = locations.size(); j < n2; j++)
					retrieveChildLocations(locations.get(j), locationSet);
			}
		}
	}

	/**
	 * A Location.NONE child list means the location has no children.
	 */
	private static void retrieveChildLocations(Location parentLocation, Set<Location> locationSet)
	{
		Locations childLocations = parentLocation.getChildLocations();
		if (childLocations == Location.NONE)
			return;
		for (int i2 = 0, n2 = childLocations.size(); i2 < n2; i2++)
			locationSet.add(childLocations.get(i2));
	}

	/**
	 * Collects threshold locations from ids and sets, logging unknown ids. A HashSet is used, so
	 * the result does not follow the configuration order. Null when none are configured.
	 */
	private static Locations getThresholdLocations(DisplayComplexType displayCastor, RegionConfig regionConfig)
	{
		Set<Location> locationSet = new HashSet<Location>();
		for (int i = 0, n = displayCastor.getDisplayComplexTypeChoice5Count(); i < n; i++)
		{
			DisplayComplexTypeChoice5Item displayComplexTypeChoice5Item =
				displayCastor.getDisplayComplexTypeChoice5(i).getDisplayComplexTypeChoice5Item();
			if (displayComplexTypeChoice5Item.getThresholdLocationId() != null)
			{
				Location location = regionConfig.getLocations().get(
					displayComplexTypeChoice5Item.getThresholdLocationId());
				if (location == null)
				{
					logError("Location id not found " + displayComplexTypeChoice5Item.getThresholdLocationId() +
						" in display groups");
					continue;
				}
				locationSet.add(location);
			}
			if (displayComplexTypeChoice5Item.getThresholdLocationSetId() != null)
			{
				LocationSet locations = regionConfig.getLocationSets().get(
					displayComplexTypeChoice5Item.getThresholdLocationSetId());
				if (locations == null)
				{
					logError("Location set id not found " + displayComplexTypeChoice5Item.getThresholdLocationSetId() +
						" in display groups");
					continue;
				}
				for (int j = 0, n2 = locations.size(); j < n2; j++)
					locationSet.add(locations.get(j));
			}
		}

		if (locationSet.isEmpty())
			return null;
		return LocationUtils.asList(locationSet);
	}

	/**
	 * Logs with the prefix shared by the display groups configuration errors.
	 */
	public static void logError(String errorText)
	{
		log.error("LocalDataStore.Error: " + errorText);
	}

    /**
     * Collects the scalar and sample sets of every plot in the subtree of groupNode. It walks the
     * nodes after the group in depth-first order, keeping the chain of open groups. A node whose
     * parent is not the innermost open group closes groups until it fits, and closing groupNode
     * itself ends the subtree. Example: [G0, P1 in G0, G2 in G0, P3 in G2, G4 at root] from G0
     * collects P1 and P3, then G4 closes G2 and stops. A set found in two plots maps to the later
     * one.
     */
    private Map<TimeSeriesSet, PlotNode> getTimeSeriesSets(GroupNode groupNode)
    {
        Map<TimeSeriesSet, PlotNode> timeSeriesSets_Plots = new LinkedHashMap<TimeSeriesSet, PlotNode>();

        LinkedList<GroupNode> current = new LinkedList<GroupNode>();
        current.add(groupNode);

        for (int i = groupNode.getIndex() + 1; i < nodes.length; i++)
        {
            Node node = nodes[i];

            while (node.getParent() != current.getLast())
            {
                if (current.size() == 1)
                    return timeSeriesSets_Plots;
                current.removeLast();
            }
            if (node instanceof GroupNode)
                current.add((GroupNode)node);
            else
            {
                PlotNode plotNode = (PlotNode)node;
                TimeSeriesSets timeSeriesSets = plotNode.getTimeSeriesSets();
                for (int j = 0, n = timeSeriesSets.size(); j < n; j++)
				{
					TimeSeriesSet timeSeriesSet = timeSeriesSets.get(j);
					if (timeSeriesSet.isScalarOrSample())
						timeSeriesSets_Plots.put(timeSeriesSet, plotNode);
				}
			}
		}
        return timeSeriesSets_Plots;
	}

	/**
	 * Linear scan in depth-first order; the first group or plot with the id wins.
	 */
	public Node getNode(final String nodeId)
	{
		for (Node node : nodes)
			if (TextUtils.equals(node.getId(), nodeId))
				return node;
		return null;
	}

    /**
     * First node whose topology node id matches and whose group node has the given name.
     */
    public Node getNodeByName(final String nodeName, String topologyNodeId)
    {
        for (Node node : nodes)
        {
            if (TextUtils.equals(node.getTopologyNodeId(), topologyNodeId))
            {
                GroupNode groupNode = node.getGroupNode();
                if (groupNode != null && TextUtils.equals(groupNode.getName(), nodeName))
                    return node;
            }
        }
        return null;
    }

	/**
	 * Edit permission of a plot: its own, else that of the nearest enclosing group that has one,
	 * else null.
	 */
	public static String getEditPermission(PlotNode plotNode)
	{
		if (plotNode.getEditPermission() != null)
			return plotNode.getEditPermission();
		GroupNode groupNode = plotNode.getParent();
		if (groupNode == null)
			return null;
		if (groupNode.getEditPermission() != null)
			return groupNode.getEditPermission();
		while (groupNode.getParent() != null)
		{
			groupNode = groupNode.getParent();
			if (groupNode.getEditPermission() != null)
				return groupNode.getEditPermission();
		}
		return null;
	}

    /**
     * Finds by scanning the same first match in depth-first order that topologyNodeIdMap holds.
     */
    public GroupNode getDisplayGroup(final SegmentNode segmentNode)
    {
        for (Node node : nodes)
        {
            if (!(node instanceof PlotNode))
            {
                GroupNode groupNode = (GroupNode)node;
                if (TextUtils.equals(groupNode.getTopologyNodeId(), segmentNode.getNode().getId()))
                    return groupNode;
            }
        }
        return null;
    }

	/**
	 * Only the sets are returned, in the order they were first found.
	 */
	public TimeSeriesSets getScalarsAndSamplesForTopologyNode(SegmentNode segmentNode)
	{
		Map<TimeSeriesSet, PlotNode> timeSeriesSetPlotNodeMap = getScalarsAndSamplesWithPlotNodesForTopologyNode(segmentNode);
		if (timeSeriesSetPlotNodeMap.isEmpty())
			return TimeSeriesSets.NONE;
		return new TimeSeriesSets(timeSeriesSetPlotNodeMap.keySet());
	}

	/**
	 * A group tied to the segment's topology node wins. Otherwise the groups named by the
	 * segment's display group ids are merged in order, skipping unknown ids, and a later group's
	 * plot replaces an earlier mapping for the same set. Returns an empty map when nothing
	 * matches.
	 */
	public Map<TimeSeriesSet, PlotNode> getScalarsAndSamplesWithPlotNodesForTopologyNode(SegmentNode segmentNode)
	{
		GroupNode groupNode = topologyNodeIdMap.get(segmentNode.getNode().getId());
		if (groupNode != null)
			return getTimeSeriesSets(groupNode);

		String[] displayGroupIds = segmentNode.getNode().getDisplayGroupIds();
		if (displayGroupIds == null)
			return Collections.emptyMap();
		Map<TimeSeriesSet, PlotNode> timeSeriesSetPlotNodeMap = null;
		for (String displayGroupId : displayGroupIds)
		{
			groupNode = groupNodeIdMap.get(displayGroupId);
			if (groupNode == null)
				continue;
			if (timeSeriesSetPlotNodeMap == null)
				timeSeriesSetPlotNodeMap = new LinkedHashMap<TimeSeriesSet, PlotNode>();
			timeSeriesSetPlotNodeMap.putAll(getTimeSeriesSets(groupNode));
		}
		if (timeSeriesSetPlotNodeMap == null)
			return Collections.emptyMap();
		return timeSeriesSetPlotNodeMap;
	}

    public PlotNode getPlotNode(SegmentNode segmentNode, int plotIndex)
	{
		// Resolves the segment's groups with getDisplayGroups, then numbers plots across them.
		return getPlotNode(getDisplayGroups(segmentNode), plotIndex);
	}

	/**
	 * Plot indexes count on across the groups. Example: groups with 3 and 2 plots and plotIndex 4:
	 * 4 is not below 3, so lastPlot becomes 3; 4 is below 5, so plot 1 of the second group is
	 * returned. Null for negative or too large indexes.
	 */
	public PlotNode getPlotNode(GroupNode[] groupNodes, int plotIndex)
	{
		if (plotIndex < 0)
			return null;

		int lastPlot = 0;
		for (GroupNode node : groupNodes)
		{
			int npn = getPlotCount(node);
			if (plotIndex < lastPlot + npn)
				return getPlotNode(node, plotIndex - lastPlot);
			lastPlot += npn;
		}
		return null;
	}

	/**
	 * Relies on node indexes equalling positions, since the plot sits right after the group. Null
	 * when the index passes the end, meets a group, or meets a plot of another group.
	 */
	public PlotNode getPlotNode(GroupNode groupNode, int plotIndex)
	{
		final int index = groupNode.getIndex() + 1 + plotIndex;
		if (index >= nodes.length)
			return null;
		final Node node = nodes[index];
		if (!(node instanceof PlotNode))
			return null;
		if (node.getParent() != groupNode)
			return null;
		return (PlotNode)node;
	}

    public int getPlotIndex(SegmentNode segmentNode, Parameters parameters, Locations locations, int preferredPlotIndex)
	{
		// Resolves the segment's groups with getDisplayGroups, then searches across them.
		return getPlotIndex(getDisplayGroups(segmentNode), parameters, locations, preferredPlotIndex);
	}

	/**
	 * Keeps preferredPlotIndex when that plot shows the same locations over all time or the same
	 * parameters. Otherwise returns the global index of the first plot in the groups that matches
	 * either, or -1.
	 */
	public int getPlotIndex(GroupNode[] groupNodes, Parameters parameters, Locations locations, int preferredPlotIndex)
	{
		PlotNode plotNode = getPlotNode(groupNodes, preferredPlotIndex);
		if (plotNode != null)
		{
			TimeSeriesSets timeSeriesSets = plotNode.getTimeSeriesSets();
			if (timeSeriesSets.getLocations(Period.ANY_TIME).equals(locations) || timeSeriesSets.getParameters().equals(parameters))
				return preferredPlotIndex;
		}

		int count = 0;
		for (GroupNode groupNode : groupNodes)
		{
			int index = getPlotIndex(groupNode, parameters, locations);
			if (index != -1)
				return count + index;
			count += getPlotCount(groupNode);
		}
		return -1;
	}

	/**
	 * Searches only the run of plots directly after the group, testing parameters before
	 * locations; -1 when none match.
	 */
	public int getPlotIndex(GroupNode groupNode, Parameters parameters, Locations locations)
	{
		int plotIndex = 0;
		for (int i = groupNode.getIndex() + 1, n = nodes.length; i < n; i++)
		{
			Node node = nodes[i];
			if (!(node instanceof PlotNode))
				return -1;
			if (node.getParent() != groupNode)
				return -1;
			TimeSeriesSets timeSeriesSets = ((PlotNode)node).getTimeSeriesSets();
			if (timeSeriesSets.getParameters().equals(parameters))
				return plotIndex;
			if (timeSeriesSets.getLocations(Period.ANY_TIME).equals(locations))
				return plotIndex;
			plotIndex++;
		}
		return -1;
	}

	/**
	 * Counts the run of plot nodes right after the group that belong to it. Counting stops at the
	 * first group node, so plots placed after a subgroup are not counted.
	 */
	public int getPlotCount(GroupNode groupNode)
	{
		int plotIndex = 0;
		for (int i = groupNode.getIndex() + 1, n = nodes.length; i < n; i++)
		{
			Node node = nodes[i];
			if (!(node instanceof PlotNode))
				return plotIndex;
			if (node.getParent() != groupNode)
				return plotIndex;
			plotIndex++;
		}
		return plotIndex;
	}

	/**
	 * Without display group ids, the segment's topology node picks a single group, or none. With
	 * ids, each must name a group node; an unknown id or the id of a plot logs an error and gives
	 * an empty array.
	 */
	public GroupNode[] getDisplayGroups(SegmentNode segmentNode)
	{
		String[] displayGroupIds = segmentNode.getNode().getDisplayGroupIds();
		if (displayGroupIds == null || displayGroupIds.length == 0)
		{
			GroupNode displayGroup = getDisplayGroup(segmentNode);
			if (displayGroup == null)
				return GroupNode.clasz.emptyArray();
			else
				return new GroupNode[]{displayGroup};
		}

		GroupNode[] displayGroups = new GroupNode[displayGroupIds.length];
		for(int i = 0; i < displayGroupIds.length; i++)
		{
			String displayGroupId = displayGroupIds[i];
			Node displayGroupNode = getNode(displayGroupId);
			if (displayGroupNode == null)
			{
				log.error("display group id :" + displayGroupId + " is not defined");
				return GroupNode.clasz.emptyArray();
			}
			if (displayGroupNode instanceof PlotNode)
			{
				log.error("Config.Error: display id '" + displayGroupId + "' was configured where a display group id should be configured");
				return GroupNode.clasz.emptyArray();
			}
			displayGroups[i] = (GroupNode)displayGroupNode;
		}
		return displayGroups;
	}

	public int getNodeCount()
	{
		return nodes.length;
	}

	public boolean isEmpty()
	{
		return nodes.length == 0;
	}

	/**
	 * The index is the depth-first position, equal to the node's getIndex.
	 */
	public Node getNode(int index)
	{
		return nodes[index];
	}

	public Period getValidPeriod()
	{
		return validPeriod;
	}

	/**
	 * Shallow sizes of the instance, one Period and the node array, plus each node's own estimate.
	 */
	public long getMemoryUsage()
	{
		long memoryUsage = clasz.getShallowMemorySize() + Period.clasz.getShallowMemorySize() +
			MemorySizeUtils.getShallowSizeOf(nodes);
		for (Node node : nodes)
			memoryUsage += node.getMemorySize();
		return memoryUsage;
	}

	/**
	 * 0 when nothing has been built.
	 */
	public static long getLastMemoryUsage()
	{
	    DisplayGroups last = lastRef.get();
	    if (last == null)
            return 0;
	    return last.getMemoryUsage();
	}

	/**
	 * Class breaks of the first plot node, in depth-first order, whose first sub plot for the
	 * parameter group has them. The exact class is matched, so subclasses of PlotNode are skipped.
	 * Null when no plot has any.
	 */
	public ClassBreaks getFirstClassBreaks(ParameterGroup group)
	{
		for (Node node : nodes)
		{
			if (node.getClass() == PlotNode.class)
			{
				PlotNode plotNode = (PlotNode)node;
				SubPlot firstPlot = plotNode.getFirstPlot(group);
				if (firstPlot != null && firstPlot.getClassBreaks() != null)
					return firstPlot.getClassBreaks();
			}
		}
		return null;
	}

	/**
	 * Rating axis settings of a series: a parameter group id plus the location and qualifier of a
	 * referenced rating curve, both null when no rating curve is referenced.
	 */
	public static class RatingAxis
	{
		private final String parameterGroupId;
		private final String qualifierId;
		private final String locationId;
		private final RatingCurveAxisChoice axisChoice;

		public RatingAxis(String parameterGroupId, RatingCurveLocationQualifierComplexType ratingCurveLocationQualifierComplexType,
			RatingCurveAxisChoice ratingCurveAxisChoice)
		{
			this.parameterGroupId = parameterGroupId;
			this.locationId = ratingCurveLocationQualifierComplexType != null? ratingCurveLocationQualifierComplexType.getLocationId() : null;
			this.qualifierId = ratingCurveLocationQualifierComplexType != null ? ratingCurveLocationQualifierComplexType.getQualifierId() : null;
			this.axisChoice = ratingCurveAxisChoice;
		}

		/**
		 * A reference is present exactly when a location id was given.
		 */
		public boolean hasRatingCurveReference()
		{
			return locationId != null;
		}

		public String getParameterGroupId()
		{
			return parameterGroupId;
		}

        public String getQualifierId()
        {
			return qualifierId;
		}

		public String getLocationId()
		{
			return locationId;
		}

		public RatingCurveAxisChoice getAxisChoice()
		{
			return axisChoice;
		}
	}

	/**
	 * Lookup axis resolved by getLookupAxis. It holds input and output column parameters, which
	 * are distinct objects, and a qualifier that is Qualifier.NONE when none was configured.
	 */
	public static class LookupAxis
	{
		private final Parameter inputColumnParameter;
		private final Parameter outputColumnParameter;
		private final Qualifier qualifier;

		LookupAxis(Parameter inputColumnParameter, Parameter outputColumnParameter, Qualifier qualifier)
		{
			this.inputColumnParameter = inputColumnParameter;
			this.outputColumnParameter = outputColumnParameter;
			this.qualifier = qualifier;
		}

		public Parameter getInputColumnParameter()
		{
			return inputColumnParameter;
		}

		public Parameter getOutputColumnParameter()
		{
			return outputColumnParameter;
		}

		public Qualifier getQualifier()
		{
			return qualifier;
		}
	}

	/**
	 * Axis and layout settings of one sub plot, read from its configuration with defaults filled
	 * in.
	 */
	public static class SubPlot
	{
		private final SubPlotEnumStringType subPlotType;
		/**
		 * Minimum and maximum of the axis, null when not configured.
		 */
		private Double min = null;
		private final Double max;
		private final String axisLabel;
		private final double axisScaleUnit;
		private final double lowerMarginPercentage;
		private final double upperMarginPercentage;
		private final int plotWeight;
		private final double plotSeparatorWeight;
		private final boolean inverted;
		private final int maxThresholdsIncluded;
		private final Boolean convertDatum;
		/**
		 * Each forecast confidence time span is Long.MIN_VALUE when not configured.
		 */
		private long forecastConfidenceTimeSpan1;
		private long forecastConfidenceTimeSpan2;
		private long forecastConfidenceTimeSpan3;
		private ClassBreaks classBreaks;
		private boolean flipDirection;

		public SubPlot(SubPlotComplexType subPlotCastor, TimeSeriesDisplayOptions displayOptions) throws ValidationException
		{
			min = subPlotCastor.hasMin() ? new Double(subPlotCastor.getMin()) : null;
			max = subPlotCastor.hasMax() ? new Double(subPlotCastor.getMax()) : null;
			convertDatum = subPlotCastor.hasConvertDatum() ? subPlotCastor.getConvertDatum() : null;
			// A standard sub plot with stackPlot set becomes a stack plot; other types are kept as
			// configured.
			if (subPlotCastor.getSubPlotType() == SubPlotEnumStringType.STANDARD)
				subPlotType = subPlotCastor.getStackPlot() ? SubPlotEnumStringType.STACK : SubPlotEnumStringType.STANDARD;
			else
				subPlotType = subPlotCastor.getSubPlotType();
			this.axisLabel = subPlotCastor.getAxisLabel() != null ? subPlotCastor.getAxisLabel() : null;
			this.axisScaleUnit = subPlotCastor.hasAxisScaleUnit() ? subPlotCastor.getAxisScaleUnit() : Double.NaN;
			// Margins drop to 0 at a fixed bound unless given. With min set and no lower margin
			// the lower margin is 0, with neither it is 5, and an explicit margin always wins. The
			// upper margin follows the same rule with max.
			this.lowerMarginPercentage = subPlotCastor.hasMin() && !subPlotCastor.hasLowerMarginPercentage() ?
					0 : subPlotCastor.hasLowerMarginPercentage() ? subPlotCastor.getLowerMarginPercentage() : 5;
			this.upperMarginPercentage = subPlotCastor.hasMax() && !subPlotCastor.hasUpperMarginPercentage() ?
					0 : subPlotCastor.hasUpperMarginPercentage() ? subPlotCastor.getUpperMarginPercentage() : 5;
			this.plotWeight = subPlotCastor.hasPlotWeight() ? subPlotCastor.getPlotWeight() : DEFAULT_PLOT_WEIGHT;
			this.plotSeparatorWeight = subPlotCastor.hasPlotSeparatorWeight() ? subPlotCastor.getPlotSeparatorWeight() : DEFAULT_PLOT_SEPARATOR_WEIGHT;
			this.inverted = subPlotCastor.hasInverted() && subPlotCastor.getInverted();
			// VALUE_0 gives 0, VALUE_1 gives Integer.MAX_VALUE, and anything else, including no
			// setting, gives 1.
			if (subPlotCastor.getThresholdAxisScaling() == ThresholdAxisScalingEnumStringType.VALUE_0)
				this.maxThresholdsIncluded = 0;
			else if (subPlotCastor.getThresholdAxisScaling() == ThresholdAxisScalingEnumStringType.VALUE_1)
				this.maxThresholdsIncluded = Integer.MAX_VALUE;
			else // default
				this.maxThresholdsIncluded = 1;

			TimeSpanComplexType forecastConfidenceTimeSpan1 = subPlotCastor.getForecastConfidenceTimeSpan1();
			TimeSpanComplexType forecastConfidenceTimeSpan2 = subPlotCastor.getForecastConfidenceTimeSpan2();
			TimeSpanComplexType forecastConfidenceTimeSpan3 = subPlotCastor.getForecastConfidenceTimeSpan3();
			this.forecastConfidenceTimeSpan1 = forecastConfidenceTimeSpan1 == null ?
				Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan1);
			this.forecastConfidenceTimeSpan2 = forecastConfidenceTimeSpan2 == null ?
				Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan2);
			this.forecastConfidenceTimeSpan3 = forecastConfidenceTimeSpan3 == null ?
				Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan3);

			// Class breaks are built with the display options; null without a class breaks
			// element.
			classBreaks = subPlotCastor.getClassBreaksChoice() == null ?
				null : MapBeanCastorUtils.createClassBreaksFromCastor(subPlotCastor.getClassBreaksChoice(),
				displayOptions, null, null);

			// True only when the direction is TO.
			flipDirection = subPlotCastor.getDirection() == GridPlotDirectionTypeEnumStringType.TO;
		}

		public boolean isInverted()
		{
			return inverted;
		}

		public int getMaxThresholdsIncluded()
		{
			return maxThresholdsIncluded;
		}

		public Double getMin()
		{
			return min;
		}

		public Double getMax()
		{
			return max;
		}

		public Boolean getConvertDatum()
		{
			return convertDatum;
		}

		public boolean isStackPlot()
		{
			return subPlotType == SubPlotEnumStringType.STACK;
		}

		public boolean isColorMapBarsPlot()
		{
			return subPlotType == SubPlotEnumStringType.COLORMAPBARS;
		}

		public long getForecastConfidenceTimeSpan1()
		{
			return forecastConfidenceTimeSpan1;
		}

		public long getForecastConfidenceTimeSpan2()
		{
			return forecastConfidenceTimeSpan2;
		}

		public long getForecastConfidenceTimeSpan3()
		{
			return forecastConfidenceTimeSpan3;
		}

		public String getAxisLabel()
		{
			return axisLabel;
		}

		public double getAxisScaleUnit()
		{
			return axisScaleUnit;
		}

		public double getLowerMarginPercentage()
		{
			return lowerMarginPercentage;
		}

		public double getUpperMarginPercentage()
		{
			return upperMarginPercentage;
		}

		public int getPlotWeight()
		{
			return plotWeight;
		}

		public double getPlotSeparatorWeight()
		{
			return plotSeparatorWeight;
		}

		public ClassBreaks getClassBreaks()
		{
			return classBreaks;
		}

		public boolean isFlipDirection()
		{
			return flipDirection;
		}
	}

	/**
	 * Fill settings of one area: optional line style and width, a color with optional opaqueness,
	 * a label function, and a reference value that is 0 by default.
	 */
	public static class SubPlotArea implements MemorySizeProvider
	{
		public static final Clasz<SubPlotArea> clasz = Clasz.get(SubPlotArea[]::new);

		private String lineStyle = null;
		private double lineWidth = 0;
		private Color color = null;
		private int opaquenessPercentage = -1;
		private double lastSeriesReference = 0;
		private TextAttributeFunction labelFunction = null;


		/**
		 * Color choice is the area's own color, else color, else defaultColor. When an opaqueness
		 * percentage is set, the color gets an alpha of percentage / 100 times 255, truncated; 50
		 * gives 127.
		 */
		public SubPlotArea(SubPlotAreaComplexType areaSubPlotCastor, Color color, Color defaultColor,
			RegionConfig regionConfig, ConfigFile configFile)
		throws ValidationException
		{
			createFillLineElements(areaSubPlotCastor);
			labelFunction = createLabelFunction(regionConfig, areaSubPlotCastor == null ?
				null : areaSubPlotCastor.getLabel(), configFile);
			if (areaSubPlotCastor.hasDefaultReferenceValue())
				this.lastSeriesReference = areaSubPlotCastor.getDefaultReferenceValue();
			if (areaSubPlotCastor.getColor() != null)
				this.color = DataStoreCastorUtils.createColorFromCastor(areaSubPlotCastor.getColor());
			else if (color != null)
				this.color = color;
			else
				this.color = defaultColor;
			if (areaSubPlotCastor.hasOpaquenessPercentage() && this.color != null)
			{
				this.opaquenessPercentage = areaSubPlotCastor.getOpaquenessPercentage();
				int opaqueness = (int)((areaSubPlotCastor.getOpaquenessPercentage() / 100.0) * 255);
				this.color = ColorUtils.createAlphaColor(this.color, opaqueness);
			}
		}

		public double getLastSeriesReference()
		{
			return lastSeriesReference;
		}

		public String getLineStyle()
		{
			return lineStyle;
		}

		public double getLineWidth()
		{
			return lineWidth;
		}

		/**
		 * A width of 0, the default, means no line width is configured.
		 */
		public boolean hasLineWidth()
		{
			return lineWidth > 0;
		}

		public Color getColor()
		{
			return color;
		}

		public int getOpaquenessPercentage()
		{
			return opaquenessPercentage;
		}

		public TextAttributeFunction getLabelFunction()
		{
			return labelFunction;
		}

		/**
		 * Reads the area's outline. Styles none, bar and area log a note and leave no outline,
		 * with a null line style and no width. Other styles keep their name and, when given, a
		 * line width.
		 */
		private void createFillLineElements(SubPlotAreaComplexType areaSubPlotCastor)
		{
			FillLineElements fillLineElementsCastor = areaSubPlotCastor.getFillLineElements();
			if (fillLineElementsCastor == null)
				return;

			lineStyle = TextUtils.intern(fillLineElementsCastor.getLineStyle().toString());
			if ( lineStyle.equalsIgnoreCase("none") || lineStyle.equalsIgnoreCase("bar") || lineStyle.equalsIgnoreCase("area"))
			{
				log.warn("Note: configuration of lineStyle=none/bar/area for areas means that an area filled with color only will be displayed.");
				lineStyle = null;
				return;
			}
			if ( fillLineElementsCastor.hasLineWidth())
				lineWidth = fillLineElementsCastor.getLineWidth();
		}

		/**
		 * Only the object's shallow size is counted.
		 */
		public long getMemorySize()
		{
			return clasz.getShallowMemorySize();
		}
	}

	/**
	 * Leaf node for one display, holding its main and additional series plus the display settings
	 * read by createDisplayNodeFromCastor. Font sizes are -1 when not configured, and the
	 * forward-looking start day and month are -1 when unset.
	 */
	public static class PlotNode extends Node
	{
		public static final Clasz<PlotNode> clasz = Clasz.get(PlotNode[]::new);

		private final PlotSeries[] series;
		private final PlotSeries[] additionalSeries;
		/**
		 * Name shown for the node, with the description appended after ';' when descriptions are
		 * visible; returned by toString.
		 */
		private final String text;
		private final String viewPermission;
		private final String editPermission;
		private final RelativePeriod relativeViewPeriod;
		private final Location explorerLocation;
		private final RelativePeriod[] forecastSearchPeriods;
		private final int nrOfRecentForecastsPerSearchPeriod;
		private final boolean plotPerForecast;
		private final Locations thresholdLocations;
		private final int legendFontSize;
		private final int axisTitleFontSize;
		private final int tickFontSize;
		private final TimeStep tickTimeStep;
		private final String plotId;
        private final String plotViewerId;
        private final String tableViewerId;
		private final Season season;
        private final int startForwardLookingPeriodDay;
        private final int startForwardLookingPeriodMonth;
        private final RelativeViewPeriodScroller relativeViewPeriodScroller;
        private final List<String> enabledModifierGroups;
        private final ViewType viewMode;
        private final ConfiguredStatisticalFunction configuredStatisticalFunction;

    	/**
    	 * index must be the node's position in the DisplayGroups node array, which the lookups
    	 * there rely on.
    	 */
    	public PlotNode(int index, String id, String name, GroupNode parent, PlotSeries[] series, PlotSeries[] additionalSeries,
			String text, String viewPermission, String editPermission, RelativePeriod relativeViewPeriod,
			Location explorerLocation, RelativePeriod[] forecastSearchPeriods, int nrOfRecentForecastsPerSearchPeriod,
            boolean plotPerForecast, Locations thresholdLocations, int legendFontSize, int axisTitleFontSize, int tickFontSize,
            TimeStep tickTimeStep, String plotId, String plotViewerId, String tableViewerId, Season season,
            RelativeViewPeriodScroller relativeViewPeriodScroller, int startForwardLookingPeriodDay, int startForwardLookingPeriodMonth,
            List<String> enabledModifierGroups, ViewType viewMode, ConfiguredStatisticalFunction configuredStatisticalFunction, ConfigFile configFile)
		{
			super(index, name, parent, id, configFile);
			this.series = series;
			this.additionalSeries = additionalSeries;
			this.text = text;
			this.viewPermission = viewPermission;
			this.editPermission = editPermission;
			this.relativeViewPeriod = relativeViewPeriod;
			this.explorerLocation = explorerLocation;
			this.forecastSearchPeriods = forecastSearchPeriods;
			this.nrOfRecentForecastsPerSearchPeriod = nrOfRecentForecastsPerSearchPeriod;
			this.plotPerForecast = plotPerForecast;
			this.thresholdLocations = thresholdLocations;
			this.legendFontSize = legendFontSize;
			this.axisTitleFontSize = axisTitleFontSize;
			this.tickFontSize = tickFontSize;
			this.tickTimeStep = tickTimeStep;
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
		}

        public ViewType getViewMode()
        {
            return viewMode;
        }

        /**
         * Season period for the given time, with the season moved to timeZone. A season must be
         * present; see hasSeason.
         */
        public Period getSeasonPeriod(long time, TimeZone timeZone)
		{
			return DisplayGroups.getSeasonPeriod(time, season.forTimeZone(timeZone),
                startForwardLookingPeriodDay, startForwardLookingPeriodMonth);
		}

        public List<String> getEnabledModifierGroups()
        {
            return enabledModifierGroups;
        }

        @Override
        public String toString()
        {
            return text;
        }

        public RelativeViewPeriodScroller getRelativeViewPeriodScroller()
        {
            return relativeViewPeriodScroller;
        }

		/**
		 * Must be true before getSeasonPeriod is called.
		 */
		public boolean hasSeason()
		{
			return season != null;
		}

		public String getViewPermission()
		{
			return viewPermission;
		}

		public String getEditPermission()
		{
			return editPermission;
		}

		public RelativePeriod getRelativeViewPeriod()
		{
			return relativeViewPeriod;
		}

		public RelativePeriod[] getForecastSearchPeriods()
		{
			return forecastSearchPeriods;
		}

		public int getNrOfRecentForecastsPerSearchPeriod()
		{
			return nrOfRecentForecastsPerSearchPeriod;
		}

		public boolean isPlotPerForecast()
		{
			return plotPerForecast;
		}

		public Location getExplorerLocation()
		{
			return explorerLocation;
		}

		public Locations getThresholdLocations()
		{
			return thresholdLocations;
		}

		/**
		 * First location of the first series' set at the single instant time, or over all time
		 * when ignoreVisibilityPeriod is set. Null when the node has no series.
		 */
		public Location getFirstLocation(long time, boolean ignoreVisibilityPeriod)
		{
			if (series.length == 0)
				return null;
			return (ignoreVisibilityPeriod ? series[0].seriesSet.getLocations(Period.ANY_TIME) :
				series[0].seriesSet.getLocations(new Period(time, time))).getFirst();
		}

		/**
		 * Sets of the series drawn in subPlot, matched by identity. The mapping passed to
		 * newArrayFromMapped gives null for series of other sub plots.
		 */
		public TimeSeriesSets getTimeSeriesSetsForSubPlot(final SubPlot subPlot)
		{
			TimeSeriesSet[] sets = TimeSeriesSet.clasz.newArrayFromMapped(series,
				given -> given.subPlot == subPlot ? given.seriesSet : null);
			return new TimeSeriesSets(sets);
		}

        /**
         * Returns a series index, not a plot index: the index of the first series whose rating
         * axis names the group's id, or -1.
         */
        public int getPlotIndexFirstPlotWithRatingAxis(ParameterGroup ratingAxisParameterGroup)
        {
            for (int i = 0; i < series.length; i++)
				if (series[i].ratingAxis != null && series[i].ratingAxis.getParameterGroupId().equals(ratingAxisParameterGroup.getId()))
					return i;
			return -1;
		}

		/**
		 * Sub plot of the first series that shows the parameter; null when none does.
		 */
		public SubPlot getFirstPlot(Parameter parameter)
		{
			for (PlotSeries serie : series)
				if (serie.seriesSet.getParameter().equals(parameter))
					return serie.subPlot;
			return null;
		}

		public SubPlot getFirstPlot(ParameterGroup parameterGroup)
		{
			for (PlotSeries serie : series)
				if (serie.seriesSet.getParameter().getGroup().equals(parameterGroup))
					return serie.subPlot;
			return null;
		}

		/**
		 * Matches by identity, so only the set object held by the series is found.
		 */
		public SubPlotArea getArea(TimeSeriesSet timeSeriesSet)
		{
			for (PlotSeries serie : series)
				if (serie.seriesSet == timeSeriesSet)
					return serie.area;
			return null;
		}

		/**
		 * Largest threshold count over the sub plots of all series; 0 when there are no series.
		 */
		public int getMaxThresholdsIncluded()
		{
			int max = 0;
			for (PlotSeries serie : series)
			{
				SubPlot subPlot = serie.subPlot;
				if (subPlot.getMaxThresholdsIncluded() > max)
					max = subPlot.getMaxThresholdsIncluded();
			}
			return max;
		}

		public boolean hasArea(int index)
		{
			return series[index].area != null;
		}

		public int size()
		{
			return series.length;
		}

		public int additionalSize()
		{
			return additionalSeries.length;
		}

		public TimeSeriesSet getSet(int index)
		{
			return series[index].seriesSet;
		}

		public TimeSeriesSet getAdditionalSet(int index)
        {
			return additionalSeries[index].seriesSet;
        }

		/**
		 * Every variable-width series adds its width set right after its value set, growing the
		 * array by one. Series A, B with width W, and C give A, B, W, C, so positions here differ
		 * from series indexes after the first width series.
		 */
		public TimeSeriesSets getTimeSeriesSets()
		{
			TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[series.length];
			for (int i = 0, j = 0; i < series.length; i++, j++)
			{
				timeSeriesSets[j] = series[i].seriesSet;
				if (series[i].lineWidthSeriesSet != null)
				{
					timeSeriesSets = Arrays.copyOf(timeSeriesSets, timeSeriesSets.length + 1);
					timeSeriesSets[++j] = series[i].lineWidthSeriesSet;
				}
			}
			return new TimeSeriesSets(timeSeriesSets);
		}

		/**
		 * Return if containing any visible location.
		 */
        @Deprecated
		public boolean containsVisibleLocation(Period invalidPeriod)
		{
			for (int i = 0, j = 0; i < series.length; i++, j++)
			{
				if (series[i].seriesSet.containsVisibleLocation(invalidPeriod))
					return true;
			}
			return false;
		}

		/**
		 * True when any series' set uses a location relation other than LocationRelation.NONE.
		 */
		public boolean hasLocationRelations()
		{
			for (PlotSeries serie : series)
				if (serie.seriesSet.getLocationRelation() != LocationRelation.NONE)
					return true;
			return false;
		}

		public PlotSeries getSeries(int index)
		{
			return series[index];
		}

		public PlotSeries getAdditionalSeries(int index)
		{
			return additionalSeries[index];
		}

		public Color getColor(int index)
		{
			return series[index].color;
		}

		public String getLineStyle(int index)
		{
			return series[index].lineStyle;
		}

		public TextAttributeFunction getLabelFunction(int index)
		{
			return series[index].labelFunction;
		}

		public Boolean isVisibleInLegend(int index)
		{
			return series[index].visibleInLegend;
		}

		public Boolean rightAxis(int index)
		{
			return series[index].rightAxis;
		}

		public ParameterDisplayMarker getMarker(int index)
		{
			return series[index].marker;
		}

        public RatingAxis getRatingAxis(int index)
        {
			return series[index].ratingAxis;
		}

        public LookupAxis getLookupAxis(int index)
        {
			return series[index].lookupAxis;
		}

		public boolean hasDatumAxis(int index)
		{
			return series[index].datumAxis;
		}

		public boolean hasLookupAxis(int index)
		{
			return series[index].lookupAxis != null;
		}

		public boolean hasRatingAxis(int index)
		{
			return series[index].ratingAxis != null;
		}

		public int getLegendFontSize()
		{
			return legendFontSize;
		}

		public int getAxisTitleFontSize()
		{
			return axisTitleFontSize;
		}

		public int getTickFontSize()
		{
			return tickFontSize;
		}

		public TimeStep getTickTimeStep()
		{
			return tickTimeStep;
		}

		public String getPlotId()
        {
			return plotId;
		}

        public String getPlotViewerId()
        {
			return plotViewerId;
		}

        public String getTableViewerId()
        {
			return tableViewerId;
		}

        /**
         * Slash-separated path of sanitized names from the topmost group down to this plot, with
         * invalid file name characters turned into '_'. The walk stops below ignoreGroupsFrom,
         * which is left out. For groups Rivers and North and plot Flow, ignoring Rivers gives
         * "North/Flow" and null gives "Rivers/North/Flow".
         */
        public String getPath(GroupNode ignoreGroupsFrom)
        {
            LinkedList<String> path = new LinkedList<String>();
            path.addFirst(FileUtils.replaceInvalidFileNameChars(getName(), '_'));

            GroupNode parent = getParent();
            while (parent != null && parent != ignoreGroupsFrom)
            {
                path.addFirst(FileUtils.replaceInvalidFileNameChars(parent.getName(), '_'));
                parent = parent.getParent();
            }
            return TextUtils.join(path, '/');
        }

		/**
		 * True when any series has at least one descriptive statistical function.
		 */
		public boolean hasDescriptiveStatisticalFunctions()
		{
			for (PlotSeries aSeries : series)
				if (aSeries.descriptiveStatisticFunctions.length > 0)
					return true;
			return false;
		}

		/**
		 * Equal when Node equality holds and both give the same sets in the same order from
		 * getTimeSeriesSets, width sets included.
		 */
		public boolean equals(Object obj)
		{
			if (!super.equals(obj))
				return false;
			if (!(obj instanceof PlotNode))
				return false;
			PlotNode plotNode = (PlotNode) obj;
			TimeSeriesSets otherTimeSeriesSets = plotNode.getTimeSeriesSets();
			TimeSeriesSets myTimeSeriesSets = getTimeSeriesSets();
			if (myTimeSeriesSets.size() != otherTimeSeriesSets.size())
				return false;
			for (int i = 0; i < otherTimeSeriesSets.size(); i++)
				if (!otherTimeSeriesSets.get(i).equals(myTimeSeriesSets.get(i)))
					return false;
			return true;
		}

        /**
         * Shallow size of the node and its series array, plus each main series' own estimate.
         */
        public long getMemorySize()
        {
            long totalMemorySize = clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(series);
            for (PlotSeries serie : series)
				totalMemorySize += serie.getMemorySize();
			return totalMemorySize;
        }

		public ConfiguredStatisticalFunction getConfiguredStatisticalFunction()
		{
			return configuredStatisticalFunction;
		}
	}
}
