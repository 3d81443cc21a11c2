/*
 * Builds an immutable, flattened tree of display-group and plot nodes from every display-groups
 * configuration file, caches the last result, and answers lookups on that tree. getInstance
 * unmarshals each file and indexes shared plot templates by id. It then walks each display group
 * recursively, passing a chain of TimeSeriesSetFilter objects (location loops, single locations,
 * parent locations, constraints, module instances) down to the code that turns subplot elements
 * into PlotSeries and PlotNode objects. Nodes are appended in depth-first order, so a group's
 * plots directly follow it, and the plot-index and plot-count lookups depend on that order. While
 * the tree is built, a ValidPeriod is narrowed, and the cached instance is reused only while the
 * display time stays inside that period and the same configuration objects are passed in.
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
import nl.ixvodex.fews.castor.types.SubPlotEnumStringType;
import nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType;
import nl.ixvodex.fews.castor.types.TimeStepUnitEnumStringType;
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class DisplayGroups
{
	public static final Clasz<DisplayGroups> clasz = Clasz.get(DisplayGroups.class);
	private static final Logger log = LogManager.getLogger();
	/**
	 * Returned by getInstance when no display-groups file is configured: it has no nodes, so
	 * isEmpty() is true, and it is valid at any time.
	 */
	public static final DisplayGroups NONE = new DisplayGroups(Node.clasz.emptyArray(), Period.ANY_TIME, false, null, null, null, 0);
	/**
	 * Fallback values used by SubPlot when a subplot does not configure a plot weight or a
	 * separator weight.
	 */
	public static final int DEFAULT_PLOT_WEIGHT = 1;
	public static final double DEFAULT_PLOT_SEPARATOR_WEIGHT = 0.1;
	/**
	 * Holds the single most recently built instance. getInstance is synchronized and both reads
	 * and replaces it. clearCache, getLastUnmarshalNanos and getLastMemoryUsage read or reset it
	 * without that lock, which the atomic reference allows.
	 */
	private static AtomicReference<DisplayGroups> lastRef = new AtomicReference<DisplayGroups>();

	/**
	 * Depth-first order. Each node's index equals its position here, because every node is created
	 * with index list.size(), and an empty group is removed only while it is still the last
	 * element.
	 */
	private final Node[] nodes;
	/**
	 * Maps topology node id to group. When several groups share an id, the first one in node order
	 * wins.
	 */
	private final Map<String, GroupNode> topologyNodeIdMap;
	/**
	 * Maps configured group id to group, first one wins. Groups made by a location loop get the id
	 * "elementId_locationId", so each of them has its own entry.
	 */
	private final Map<String, GroupNode> groupNodeIdMap;
	/**
	 * Intersection of the valid periods of all filtered time series sets seen during the build.
	 * getInstance reuses this instance only while the display time lies inside it.
	 */
	private final Period validPeriod;
	private final boolean descriptionsVisible;
	private final RegionConfig regionConfig;
	private final ConfigFile[] configFiles;
	private final ConfigFile displayOptionsConfigFile;
	/**
	 * Nanoseconds for the whole build in getInstance, measured from its start up to construction.
	 * It covers more than the unmarshalling step.
	 */
	private final long unmarshallNanos;

	/**
	 * Mutable accumulator passed through the whole build. It starts as ANY_TIME, and each narrow
	 * call intersects it with another period through getCommon, so it can only shrink.
	 */
	private static class ValidPeriod
	{
		private Period period = Period.ANY_TIME;

		void narrow(Period period)
		{
			this.period = this.period.getCommon(period);
		}
	}

	/**
	 * Stores the finished node array and builds the two id lookup maps. The cast to GroupNode
	 * relies on every node being either a PlotNode or a GroupNode.
	 */
	private DisplayGroups(Node[] nodes, Period validPeriod, boolean descriptionsVisible, RegionConfig regionConfig,
		ConfigFile[] configFiles, ConfigFile displayOptionsConfigFile, long unmarshallNanos)
	{
		this.unmarshallNanos = unmarshallNanos;
		assert !ObjectArrayUtils.containsNull(nodes);
		this.nodes = nodes;
		this.validPeriod = validPeriod;
		this.descriptionsVisible = descriptionsVisible;
		this.regionConfig = regionConfig;
		this.configFiles = configFiles;
		this.displayOptionsConfigFile = displayOptionsConfigFile;

		topologyNodeIdMap = new HashMap<String, GroupNode>();
		for (Node node : nodes)
		{
			// Only group nodes carry topology ids and group ids, so plots are left out of both
			// maps.
			if (node instanceof PlotNode)
			{
				continue;
			}

			GroupNode groupNode = (GroupNode) node;
			String topologyNodeId = groupNode.getTopologyNodeId();
			if (topologyNodeId != null)
			{
				// putIfAbsent keeps the earliest group in depth-first order when a topology id is
				// used more than once.
				topologyNodeIdMap.putIfAbsent(topologyNodeId, groupNode);
			}
		}

		groupNodeIdMap = new HashMap<String, GroupNode>();
		for (Node node : nodes)
		{
			if (node instanceof PlotNode)
			{
				continue;
			}

			GroupNode groupNode = (GroupNode) node;
			String id = groupNode.getId();
			if (id != null)
			{
				groupNodeIdMap.putIfAbsent(id, groupNode);
			}
		}
	}

	/**
	 * Common base of group and plot nodes. The index is the position in the nodes array, and the
	 * parent link is what the tree walks in DisplayGroups follow, because nodes hold no child
	 * lists.
	 */
	public static abstract class Node implements MemorySizeProvider
	{
		public static final Clasz<Node> clasz = Clasz.get(Node.class);
		private final int index;
		private final String name;
		private final GroupNode parent;
		private final String id;
		private final ConfigFile configFile;

		public Node(int index, String name, GroupNode parent, String id, ConfigFile configFile)
		{
			this.index = index;
			this.name = name;
			this.parent = parent;
			this.id = id;
			this.configFile = configFile;
		}

		public int getIndex()
		{
			return index;
		}

		public String getName()
		{
			return name;
		}

		public GroupNode getParent()
		{
			return parent;
		}

		public String getId()
		{
			return id;
		}

		@Override public String toString()
		{
			return name;
		}

		public ConfigFile getConfigFile()
		{
			return configFile;
		}

		/**
		 * Equality looks at the name and, recursively, the whole parent chain. For two group nodes
		 * it also looks at topology ids, but only when both are set. Index, id and config file are
		 * ignored. For example, two groups named "Rivers" under equal parents, one with topology
		 * id "T1" and one with none, compare equal.
		 */
		@Override public boolean equals(final Object o)
		{
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}

			Node node = (Node) o;

			if (!TextUtils.equals(name, node.name)) {
				return false;
			}
			// Recurses up the parent chain, so two nodes are equal only if every ancestor level
			// matches too.
			if (parent != null ? !parent.equals(node.parent) : node.parent != null) {
				return false;
			}
			// check tree nodes id- if configured
			if (node instanceof GroupNode && this instanceof GroupNode)
			{
				String aId = ((GroupNode)node).getTopologyNodeId();
				String bId = ((GroupNode)this).getTopologyNodeId();
				if(aId != null && bId != null && !TextUtils.equals(aId,bId)) {
					return false;
				}
			}

			return true;
		}

		/**
		 * Uses the name alone, which equals always compares, so nodes that are equal have equal
		 * hashes.
		 */
		@Override public int hashCode()
		{
			return name.hashCode();
		}
	}

	/**
	 * Non-leaf node of the tree. Its view and edit permissions are read by callers such as
	 * getEditPermission, which walks up through parent groups.
	 */
	public static class GroupNode extends Node
	{
		static final Clasz<GroupNode> clasz = Clasz.get(GroupNode.class);
		private final String topologyNodeId;
		private final String viewPermission;
		private final String editPermission;

		public GroupNode(int index, String name, GroupNode parent, String topologyNodeId, String viewPermission, String editPermission, String id, ConfigFile configFile)
		{
			super(index, name, parent, id, configFile);
			this.topologyNodeId = topologyNodeId;
			this.viewPermission = viewPermission;
			this.editPermission = editPermission;
		}

		public String getTopologyNodeId()
		{
			return topologyNodeId;
		}

		public String getViewPermission()
		{
			return viewPermission;
		}

		public String getEditPermission()
		{
			return editPermission;
		}

		/**
		 * Counts only this object's own size. Child nodes are counted separately by
		 * DisplayGroups.getMemoryUsage.
		 */
		@Override public long getMemorySize()
		{
			return clasz.getShallowMemorySize();
		}
	}

	/**
	 * Pairs the time series sets that drive a view-period scroller with the relative period it
	 * shows. It is built from configuration in getRelativeViewPeriodScroller.
	 */
	public static class RelativeViewPeriodScroller
	{
		final TimeSeriesSets timeSeriesSets;
		final RelativePeriod relativePeriod;

		public TimeSeriesSets getTimeSeriesSets()
		{
			return timeSeriesSets;
		}

		public RelativePeriod getRelativePeriod()
		{
			return relativePeriod;
		}

		public RelativeViewPeriodScroller(final TimeSeriesSets timeSeriesSets, final RelativePeriod relativePeriod)
		{
			this.timeSeriesSets = timeSeriesSets;
			this.relativePeriod = relativePeriod;
		}

	}

	/**
	 * One drawn or tabulated series in a plot, together with its display attributes. The first
	 * constructor takes explicit values (areas and clustered bars). The second builds a
	 * variable-width line with a separate line-width set and a marker color. The third builds a
	 * plain line from its LineElements.
	 */
	public static class PlotSeries implements MemorySizeProvider
	{
		public static final Clasz<PlotSeries> clasz = Clasz.get(PlotSeries.class);
		final TimeSeriesSet seriesSet;
		final TimeSeriesSet lineWidthSeriesSet;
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
		/**
		 * Statistics to compute for this series. Callers pass the shared empty array when none are
		 * configured, and getMemorySize checks for that exact instance.
		 */
		final ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions;
		private final Color markerColor;

		/**
		 * Used for areas and clustered bars, where the caller has already resolved every
		 * attribute. There is no line-width set, the scale factor is 1 and there is no marker
		 * color.
		 */
		public PlotSeries(TimeSeriesSet seriesSet, SubPlot subPlot, Color color, String lineStyle, boolean visibleInLegend, boolean visibleInTable, boolean visibleInPlot, boolean clusteredBar, SubPlotArea area, TextAttributeFunction labelFunction,
			boolean rightAxis, ParameterDisplayMarker marker, RatingAxis ratingAxis, LookupAxis lookupAxis, boolean datumAxis, final ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions)
		{
			this.seriesSet = seriesSet;
			this.lineWidthSeriesSet = null;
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
			this.descriptiveStatisticFunctions=descriptiveStatisticFunctions;
		}

		/**
		 * Variable-width line. The value set and lineWidthSeriesSet are stored together, and
		 * PlotNode.getTimeSeriesSets returns both. All attributes other than the marker color come
		 * from elements, which may be null.
		 */
		public PlotSeries(TimeSeriesSet seriesSet, TimeSeriesSet lineWidthSeriesSet, int lineWidthScaleFactor, SubPlot subPlot, LineElements elements, Color markerColor, ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions, RegionConfig regionConfig, ConfigFile configFile) throws ValidationException
		{
			this.seriesSet = seriesSet;
			this.lineWidthSeriesSet = lineWidthSeriesSet;
			this.lineWidthScaleFactor = lineWidthScaleFactor;
			this.subPlot = subPlot;
			this.clusteredBar = false;
			this.area = null;
			// Color and line style stay null when the elements leave them out.
			this.color = elements != null && elements.getColor() != null ? DataStoreCastorUtils.createColorFromCastor(elements.getColor()) : null;
			this.lineStyle = elements != null && elements.getLineStyle() != null ? TextUtils.intern(elements.getLineStyle().toString()) : null;
			this.labelFunction = createLabelFunction(regionConfig, elements == null ? null : elements.getLabel(), configFile);
			// The series goes on the right axis only when an axis element is present and its type
			// equals 1.
			this.rightAxis = elements != null && elements.getAxis() != null && elements.getAxis().getType() == 1;
			// The three visibility flags default to true. Only an explicit false in the elements
			// hides the series: no elements gives true, a flag that is not set gives true, and a
			// flag set to false gives false.
			this.visibleInLegend = elements == null || !elements.hasVisibleInLegend() || elements.getVisibleInLegend();
			this.visibleInTable = elements == null || !elements.hasVisibleInTable() || elements.getVisibleInTable();
			this.visibleInPlot = elements == null || !elements.hasVisibleInPlot() || elements.getVisibleInPlot();
			this.marker = elements == null || elements.getMarkerElements() == null ? null : new ParameterDisplayMarker(elements.getMarkerElements());
			this.markerColor = markerColor;
			this.ratingAxis = DisplayGroups.getRatingAxis(elements);
			this.lookupAxis = DisplayGroups.getLookupAxis(elements, regionConfig);
			this.datumAxis = hasDatumAxis(elements);
			this.descriptiveStatisticFunctions=descriptiveStatisticFunctions;
		}

		/**
		 * Plain line series. It works like the variable-width constructor but has no line-width
		 * set, uses scale factor 1 and has no marker color.
		 */
		public PlotSeries(TimeSeriesSet seriesSet, SubPlot subPlot, LineElements elements, ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions, RegionConfig regionConfig, ConfigFile configFile) throws ValidationException
		{
			this.seriesSet = seriesSet;
			this.lineWidthSeriesSet = null;
			this.lineWidthScaleFactor = 1;
			this.subPlot = subPlot;
			this.clusteredBar = false;
			this.area = null;
			this.color = elements != null && elements.getColor() != null ? DataStoreCastorUtils.createColorFromCastor(elements.getColor()) : null;
			this.visibleInTable = elements == null || !elements.hasVisibleInTable() || elements.getVisibleInTable();
			this.visibleInPlot = elements == null || !elements.hasVisibleInPlot() || elements.getVisibleInPlot();
			this.lineStyle = elements != null && elements.getLineStyle() != null ? TextUtils.intern(elements.getLineStyle().toString()) : null;
			this.labelFunction = createLabelFunction(regionConfig, elements == null ? null : elements.getLabel(), configFile);
			this.rightAxis = elements != null && elements.getAxis() != null && elements.getAxis().getType() == 1;
			this.visibleInLegend = elements == null || !elements.hasVisibleInLegend() || elements.getVisibleInLegend();
			this.marker = elements == null || elements.getMarkerElements() == null ? null : new ParameterDisplayMarker(elements.getMarkerElements());
			this.markerColor = null;
			this.ratingAxis = DisplayGroups.getRatingAxis(elements);
			this.lookupAxis = DisplayGroups.getLookupAxis(elements, regionConfig);
			this.datumAxis = hasDatumAxis(elements);
			this.descriptiveStatisticFunctions=descriptiveStatisticFunctions;
		}

		@Override
		public long getMemorySize()
		{
			// Adds the sizes of the value set and, when present, the line-width set. Statistic
			// functions are counted only when the array is not the shared empty instance, which is
			// compared by reference. The area size is added at the end.
			long size = clasz.getShallowMemorySize() + seriesSet.getMemorySize();
			if (lineWidthSeriesSet != null)
			{
				size += lineWidthSeriesSet.getMemorySize();
			}

			if(descriptiveStatisticFunctions != ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray())
			{
				size+=MemorySizeUtils.sizeOf(descriptiveStatisticFunctions);
			}

			size += MemorySizeUtils.sizeOf(area);

			return size;
		}

		public TimeSeriesSet getSeriesSet()
		{
			return seriesSet;
		}

		public TimeSeriesSet getLineWidthSeriesSet()
		{
			return lineWidthSeriesSet;
		}

		public int getLineWidthScaleFactor()
		{
			return lineWidthScaleFactor;
		}

		public String getLineStyle()
		{
			return lineStyle;
		}

		public TextAttributeFunction getLabelFunction()
		{
			return labelFunction;
		}

		public boolean isVisibleInLegend()
		{
			return visibleInLegend;
		}

		public boolean isVisibleInTable()
		{
			return visibleInTable;
		}

		public boolean isVisibleInPlot()
		{
			return visibleInPlot;
		}

		public SubPlotArea getArea()
		{
			return area;
		}

		public boolean isRightAxis()
		{
			return rightAxis;
		}

		public boolean isDatumAxis()
		{
			return datumAxis;
		}

		public RatingAxis getRatingAxis()
		{
			return ratingAxis;
		}

		public LookupAxis getLookupAxis()
		{
			return lookupAxis;
		}

		public ConfiguredDescriptiveStatisticalFunction[] getDescriptiveStatisticFunctions()
		{
			return descriptiveStatisticFunctions;
		}

		public SubPlot getSubPlot()
		{
			return subPlot;
		}

		public ParameterDisplayMarker getMarker()
		{
			return marker;
		}

		public Color getMarkerColor()
		{
			return markerColor;
		}

		public Color getColor()
		{
			return color;
		}

		public boolean isClusteredBar()
		{
			return clusteredBar;
		}
	}

	/**
	 * Gives a rating axis only when the line elements hold right-axis elements that contain a
	 * rating axis element. In every other case it gives null.
	 */
	private static RatingAxis getRatingAxis(LineElements elements)

	{
		if (elements == null)
			return null;
		if (elements.getRightAxisElements() == null)
			return null;
		final RatingAxisComplexType ratingAxisType = elements.getRightAxisElements().getRatingAxis();
		if (ratingAxisType == null)
			return null;
		return new RatingAxis(ratingAxisType.getParameterGroupId(), ratingAxisType.getRatingCurve(), ratingAxisType.getTransformationType());
	}

	/**
	 * Resolves a lookup axis from the right-axis elements. Both column parameters must exist in
	 * the region and must be different. With no qualifier it uses Qualifier.NONE, with one
	 * qualifier that qualifier must exist, and more than one is rejected. Each failure is logged
	 * and gives null, so the series is still built, just without a lookup axis.
	 */
	private static LookupAxis getLookupAxis(LineElements elements, final RegionConfig regionConfig)
	{
		if (elements == null)
			return null;
		if (elements.getRightAxisElements() == null)
			return null;
		final LookupAxisComplexType lookupAxisType = elements.getRightAxisElements().getLookupAxis();
		if (lookupAxisType == null)
			return null;
		final Parameter inputColumnParameter = regionConfig.getParameters().get(lookupAxisType.getInputColumnParameterId());

		if (inputColumnParameter == null)
		{
			log.error("lookupAxis inputColumnParameterId " +lookupAxisType.getInputColumnParameterId() +" does not exist");
			return null;
		}
		final Parameter outputColumnParameter = regionConfig.getParameters().get(lookupAxisType.getOutputColumnParameterId());

		if (outputColumnParameter == null)
		{
			log.error("lookupAxis outputColumnParameterId " + lookupAxisType.getOutputColumnParameterId() +" does not exist");
			return null;
		}
		// Reference comparison. It works because both parameters come from the same region
		// parameter map.
		if (inputColumnParameter == outputColumnParameter)
		{
			log.error("lookupAxis outputColumnParameterId " + lookupAxisType.getOutputColumnParameterId() +" is the same as inputColumnParameterId ");
			return null;
		}
		if(lookupAxisType.getQualifierIdCount() <1)
			return new LookupAxis(inputColumnParameter, outputColumnParameter, Qualifier.NONE);

		if (lookupAxisType.getQualifierIdCount() > 1)
		{
			log.error("lookupAxis does not support multiple qualifiers yet");
			return null;
		}

		Qualifier qualifier = regionConfig.getQualifiers().get(lookupAxisType.getQualifierId(0));
		if (qualifier == null)
		{
			log.error("lookupAxis qualifierId " +lookupAxisType.getQualifierId(0) +" does not exist");
			return null;
		}

		return new LookupAxis(inputColumnParameter, outputColumnParameter, qualifier);
	}

	/**
	 * True only when right-axis elements are present and they have a datum axis.
	 */
	private static boolean hasDatumAxis(LineElements elements)
	{
		if (elements == null)
			return false;
		if (elements.getRightAxisElements() == null)
			return false;
		boolean result = elements.getRightAxisElements().hasDatumAxis();
		return result;
	}

	/**
	 * A missing label gives no function. Otherwise the label text is interned and wrapped in an
	 * attribute function with no task run, and the trailing string names the element for error
	 * messages.
	 */
	private static TextAttributeFunction createLabelFunction(RegionConfig regionConfig, String label, ConfigFile configFile)
	{
		if (label == null)
		{
			return null;
		}
		return new TextAttributeFunction(regionConfig, TaskRunDescriptor.NONE, TextUtils.intern(label), configFile, "label element in subPlot");
	}

	/**
	 * Picks which year's season to show for the given time. It starts from the season of the
	 * calendar year of time, in the default time zone. Example with start day 1, month 3 and a
	 * season from June to August: for a time in October of year Y, the time is past the start and
	 * season Y has already ended, so season Y+1 is returned. For a time in January of year Y, the
	 * time is before the start and season Y has not begun, so season Y-1 is returned.
	 */
	public static Period getSeasonPeriod(long time, Season season, int day, int month)
	{
		// without a start day (-1) the season of the current year is used,
		// otherwise the season is moved one year forward or back depending on
		// whether the time is past the given start day/month of this year
		final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
		calendar.setTimeInMillis(time);
		int startYear = calendar.get(Calendar.YEAR);
		Period period = season.getPeriod(startYear);
		if (day != -1)
		{
			// Only day and month are replaced. Year and time of day stay those of time, so the
			// start moment falls in the same year as time.
			calendar.set(Calendar.DAY_OF_MONTH, day);
			// Calendar months count from zero, while the configured month counts from one.
			calendar.set(Calendar.MONTH, month - 1);
			boolean isAfterStartThisYear = time > calendar.getTimeInMillis();
			if (isAfterStartThisYear && period.getEndTime() < time)
			{
				startYear++;
				period = season.getPeriod(startYear);
			}
			else if(!isAfterStartThisYear && period.getStartTime()>time)
			{
				startYear--;
				period = season.getPeriod(startYear);
			}
		}
		// Both ends are rounded to whole seconds before the period is returned.
		long startTime = DateUtils.roundTimeToWholeSeconds(period.getStartTime());
		long endTime = DateUtils.roundTimeToWholeSeconds(period.getEndTime());
		return new Period(startTime, endTime);
	}

	/**
	 * Leaf of the tree holding the series of one display, plus additional series and plot-wide
	 * options. Its text (the name, or "name;description") is what toString shows, while getName
	 * gives the bare name.
	 */
	public static class PlotNode extends Node
	{
		public static final Clasz<PlotNode> clasz = Clasz.get(PlotNode.class);
		private final PlotSeries[] series;
		private final PlotSeries[] additionalSeries;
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
		private final boolean synchronizedParameterAxis;
		private final String plotId;
		private final String plotViewerId;
		private final String tableViewerId;
		private final Season season;
		private final int startForwardLookingPeriodDay;
		private final int startForwardLookingPeriodMonth;
		private final RelativeViewPeriodScroller relativeViewPeriodScroller;
		/**
		 * Modifier group ids enabled for this display. The list is empty when none are configured.
		 */
		private final List<String> enabledModifierGroups ;
		private final ViewType viewMode;
		private final  ConfiguredStatisticalFunction configuredStatisticalFunction;

		public PlotNode(int index, String id, String name, GroupNode parent, PlotSeries[] series, PlotSeries[] additionalSeries, String text, String viewPermission,
			String editPermission, RelativePeriod relativeViewPeriod, Location explorerLocation, RelativePeriod[] forecastSearchPeriods, int nrOfRecentForecastsPerSearchPeriod,
			boolean plotPerForecast, Locations thresholdLocations, int legendFontSize, int axisTitleFontSize, int tickFontSize, TimeStep tickTimeStep, boolean synchronizedParameterAxis,
			String plotId, String plotViewerId, String tableViewerId, Season season, RelativeViewPeriodScroller relativeViewPeriodScroller, int startForwardLookingPeriodDay,
			int startForwardLookingPeriodMonth, List<String> enabledModifierGroups,ViewType viewMode,ConfiguredStatisticalFunction configuredStatisticalFunction,ConfigFile configFile)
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
			this.synchronizedParameterAxis = synchronizedParameterAxis;
			this.plotId = plotId;
			this.plotViewerId = plotViewerId;
			this.tableViewerId = tableViewerId;
			this.season = season;
			this.relativeViewPeriodScroller = relativeViewPeriodScroller;
			this.startForwardLookingPeriodDay=startForwardLookingPeriodDay;
			this.startForwardLookingPeriodMonth=startForwardLookingPeriodMonth;
			this.enabledModifierGroups = enabledModifierGroups;
			this.viewMode=viewMode;
			this.configuredStatisticalFunction=configuredStatisticalFunction;
		}

		public ViewType getViewMode() {
			return viewMode;
		}

		/**
		 * Converts the season, which was stored in GMT, to the requested zone and resolves it for
		 * time. season is dereferenced, so this is only valid when hasSeason() is true.
		 */
		public Period getSeasonPeriod(long time, TimeZone timeZone)
		{
			return DisplayGroups.getSeasonPeriod(time, season.forTimeZone(timeZone), startForwardLookingPeriodDay, startForwardLookingPeriodMonth);
		}

		public List<String> getEnabledModifierGroups()
		{
			return enabledModifierGroups;
		}

		@Override public String toString()
		{
			return text;
		}

		public RelativeViewPeriodScroller getRelativeViewPeriodScroller()
		{
			return relativeViewPeriodScroller;
		}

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
		 * Looks only at the first series. With anyTime it asks for locations over ANY_TIME,
		 * otherwise over a zero-length period at time. A plot with no series gives null.
		 */
		public Location getFirstLocation(long time, boolean anyTime)
		{
			if (series.length == 0)
			{
				return null;
			}

			return (anyTime ? series[0].seriesSet.getLocations(Period.ANY_TIME) : series[0].seriesSet.getLocations(new Period(time, time))).getFirst();
		}

		/**
		 * Maps each series that belongs to the given subplot, compared by reference, to its value
		 * set. Series of other subplots map to null, and line-width sets are not included.
		 */
		public TimeSeriesSets getTimeSeriesSetsForSubPlot(SubPlot subPlot)
		{
			return new TimeSeriesSets(TimeSeriesSet.clasz.newArrayFromMapped(series, (s) -> s.subPlot == subPlot ? s.seriesSet : null));
		}

		/**
		 * Returns the position in the series array of the first series whose rating axis names the
		 * group's id, or -1 if there is none.
		 */
		public int getPlotIndexFirstPlotWithRatingAxis(ParameterGroup group)
		{
			for (int i = 0; i < series.length; i++)
			{
				if (series[i].ratingAxis != null && series[i].ratingAxis.getParameterGroupId().equals(group.getId()))
				{
					return i;
				}
			}
			return -1;
		}

		/**
		 * Returns the subplot of the first series whose parameter equals the given one, or null.
		 */
		public SubPlot getFirstPlot(Parameter parameter)
		{
			for (PlotSeries plotSeries : series)
			{
				if (plotSeries.seriesSet.getParameter().equals(parameter))
				{
					return plotSeries.subPlot;
				}
			}
			return null;
		}

		/**
		 * Returns the subplot of the first series whose parameter belongs to the group, compared
		 * with equals. getFirstClassBreaks relies on this.
		 */
		public SubPlot getFirstPlot(ParameterGroup group)
		{
			for (PlotSeries plotSeries : series)
			{
				if (plotSeries.seriesSet.getParameter().getGroup().equals(group))
				{
					return plotSeries.subPlot;
				}
			}
			return null;
		}

		public SubPlotArea getArea(TimeSeriesSet timeSeriesSet)
		{
			for (PlotSeries plotSeries : series)
			{
				if (plotSeries.seriesSet == timeSeriesSet)
				{
					return plotSeries.area;
				}
			}
			return null;
		}

		/**
		 * Largest threshold count over the subplots of all series. It is 0 for a plot with no
		 * series, and Integer.MAX_VALUE when any subplot includes all thresholds.
		 */
		public int getMaxThresholdsIncluded()
		{
			int maxThresholdsIncluded = 0;
			for (PlotSeries s : series)
			{
				SubPlot subPlot = s.subPlot;
				if (subPlot.getMaxThresholdsIncluded() > maxThresholdsIncluded)
				{
					maxThresholdsIncluded = subPlot.getMaxThresholdsIncluded();
				}
			}
			return maxThresholdsIncluded;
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
		 * Flattens value sets and line-width sets into one array, placing each line-width set
		 * straight after its value set. The array grows by one for every width set, and j tracks
		 * the write position. Example: series A (with width set W) and B give A, W, B, so
		 * positions here do not match series indices once a width set is present.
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
					j++;
					timeSeriesSets[j] = series[i].lineWidthSeriesSet;
				}
			}

			return new TimeSeriesSets(timeSeriesSets);
		}

		/**
		 * True when any series set has a visible location in the period.
		 */
		@Deprecated
		public boolean containsVisibleLocation(Period period)
		{
			for (int i = 0, j = 0; i < series.length; i++, j++) {
				if(series[i].seriesSet.containsVisibleLocation(period)) {
					return true;
				}
			}
			return false;
		}

		public boolean hasLocationRelations()
		{
			for (PlotSeries s : series)
			{
				if (s.seriesSet.getLocationRelation() != LocationRelation.NONE)
				{
					return true;
				}
			}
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

		public boolean getSynchronizedParameterAxis()
		{
			return synchronizedParameterAxis;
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
		 * Builds a slash-separated path of node names, from this plot up to but not including
		 * rootLevel. Each name has invalid file-name characters replaced by '_'. With a null
		 * rootLevel it goes up to the top group. Example: plot "Gauge A" under "North" under
		 * rootLevel gives "North/Gauge A".
		 */
		public String getPath(GroupNode rootLevel)
		{
			LinkedList<String> path = new LinkedList<String>();
			path.addFirst(FileUtils.replaceInvalidFileNameChars(getName(), '_'));
			GroupNode parent = getParent();
			while(parent!= null && parent != rootLevel)
			{
				path.addFirst(FileUtils.replaceInvalidFileNameChars(parent.getName(), '_'));
				parent = parent.getParent();
			}

			return TextUtils.join(path, '/');
		}

		/**
		 * True as soon as any series has at least one configured descriptive statistic.
		 */
		public boolean hasDescriptiveStatisticalFunctions()
		{
			for (final PlotSeries plotSeries : series)
			{
				if(plotSeries.descriptiveStatisticFunctions.length >0)
				{
					return true;
				}
			}

			return false;
		}

		/**
		 * Adds to Node equality a pairwise comparison of the flattened time series sets,
		 * line-width sets included. hashCode is still name-based, which stays consistent with
		 * this.
		 */
		@Override public boolean equals(final Object o)
		{
			if(!super.equals(o)) {
				return false;
			}

			if(!(o instanceof PlotNode)) {
				return false;
			}

			TimeSeriesSets setsX =((PlotNode)o).getTimeSeriesSets();
			TimeSeriesSets setsY =getTimeSeriesSets();
			if(setsY.size()!= setsX.size()) {
				return false;
			}

			for(int i =0;i< setsX.size(); i++) {
				if(!setsX.get(i).equals(setsY.get(i))) {
					return false;
				}
			}

			return true;
		}

		/**
		 * Shallow size of the node and of its series array, plus each series' own size. Additional
		 * series are not counted.
		 */
		@Override public long getMemorySize()
		{
			long size = clasz.getShallowMemorySize();
			size+=MemorySizeUtils.getShallowSizeOf(series);
			for(PlotSeries seriesProvider : series)
			{
				size+=seriesProvider.getMemorySize();
			}
			return size;
		}

		public ConfiguredStatisticalFunction getConfiguredStatisticalFunction()
		{
			return configuredStatisticalFunction;
		}
	}

	/**
	 * Rating-curve axis settings for a series. The location and qualifier come from the optional
	 * rating-curve reference and are both null when it is absent. hasRatingCurveReference tests
	 * only the location.
	 */
	public static class RatingAxis
	{
		private final String parameterGroupId;
		private final String qualifierId;
		private final String locationId;
		private final RatingCurveAxisChoice axisChoice;

		public RatingAxis(String parameterGroupId, RatingCurveLocationQualifierComplexType rcLQC, RatingCurveAxisChoice axis)

		{
			this.parameterGroupId = parameterGroupId;
			this.locationId = rcLQC != null ? rcLQC.getLocationId() : null;
			this.qualifierId = rcLQC != null ? rcLQC.getQualifierId() : null;
			this.axisChoice = axis;
		}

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
	 * Parameters of the lookup table used for a secondary axis. It is built only by getLookupAxis,
	 * after both parameters and the optional qualifier have been resolved and checked.
	 */
	public static class LookupAxis
	{
		private final Parameter inputColumnParameter;
		private final Parameter outputColumnParameter;
		private final Qualifier qualifier;

		LookupAxis(Parameter inputColumnParameter, Parameter outputColumnParameter, final Qualifier qualifier)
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
	 * Settings of one subplot, resolved from its configuration element with defaults. Several
	 * PlotSeries share one SubPlot instance, and PlotNode compares subplots by reference.
	 */
	public static class SubPlot
	{
		private final SubPlotEnumStringType subPlotType;
		private Double min = null;
		private final Double max;
		private final String axisLabel;
		private final double axisScaleUnit;
		private final double lowerMarginPercentage;
		private final double upperMarginPercentage;
		private final double barMarginPercentage;
		private final int plotWeight;
		private final double plotSeparatorWeight;
		private final boolean inverted;
		private final boolean drawingOrderInverted;
		private final int maxThresholdsIncluded;
		private final Boolean convertDatum;
		/**
		 * Each of the three forecast confidence time spans is Long.MIN_VALUE when not configured.
		 */
		private long forecastConfidenceTimespan1;
		private long forecastConfidenceTimespan2;
		private long forecastConfidenceTimespan3;
		private ClassBreaks classBreaks;
		private boolean flipDirection;

		public SubPlot(SubPlotComplexType subplot,TimeSeriesDisplayOptions timeSeriesDisplayOptions) throws ValidationException
		{
			// min and max stay null when not configured, which leaves those bounds open.
			this.min = subplot.hasMin() ? new Double(subplot.getMin()) : null;
			this.max = subplot.hasMax() ? new Double(subplot.getMax()) : null;
			this.convertDatum=subplot.hasConvertDatum() ? Boolean.valueOf(subplot.getConvertDatum()) : null;
			// A STANDARD subplot with the stack-plot flag set becomes STACK. Every other
			// configured type is kept as it is, so isStackPlot covers both ways of asking for
			// stacking.
			this.subPlotType = subplot.getSubPlotType() == SubPlotEnumStringType.STANDARD ?  subplot.getStackPlot() ? SubPlotEnumStringType.STACK : SubPlotEnumStringType.STANDARD : subplot.getSubPlotType();
			this.axisLabel = subplot.getAxisLabel() != null ? subplot.getAxisLabel() : null;
			// NaN marks an axis scale unit that is not configured.
			this.axisScaleUnit = subplot.hasAxisScaleUnit() ? subplot.getAxisScaleUnit() : Double.NaN;
			// Margins default to 5 percent, but drop to 0 when the matching bound is fixed and no
			// margin is given. An explicit margin always wins. Example: min set with no lower
			// margin gives 0, neither set gives 5, and a margin of 10 gives 10 whether or not min
			// is set.
			this.lowerMarginPercentage = subplot.hasMin() && !subplot.hasLowerMarginPercentage() ? 0 : subplot.hasLowerMarginPercentage() ? subplot.getLowerMarginPercentage() : 5;
			this.upperMarginPercentage = subplot.hasMax() && !subplot.hasUpperMarginPercentage() ? 0 : subplot.hasUpperMarginPercentage() ? subplot.getUpperMarginPercentage() : 5;
			// NaN marks a bar margin that is absent, and hasBarMarginPercentage tests for it.
			this.barMarginPercentage = subplot.hasBarMarginPercentage() ? subplot.getBarMarginPercentage() : Double.NaN;
			this.plotWeight = subplot.hasPlotWeight() ? subplot.getPlotWeight() : DEFAULT_PLOT_WEIGHT;
			this.plotSeparatorWeight = subplot.hasPlotSeparatorWeight() ? subplot.getPlotSeparatorWeight() : DEFAULT_PLOT_SEPARATOR_WEIGHT;
			this.inverted = subplot.hasInverted() && subplot.getInverted();
			this.drawingOrderInverted = subplot.hasDrawingOrderInverted() && subplot.getDrawingOrderInverted();
			// Threshold scaling VALUE_0 includes no thresholds and VALUE_1 includes all of them
			// (Integer.MAX_VALUE). Any other value, including none, includes one.
			if (subplot.getThresholdAxisScaling() == ThresholdAxisScalingEnumStringType.VALUE_0)
			{
				this.maxThresholdsIncluded = 0;
			}
			else if (subplot.getThresholdAxisScaling() == ThresholdAxisScalingEnumStringType.VALUE_1)
			{
				this.maxThresholdsIncluded = Integer.MAX_VALUE;
			}
			else
			{
				this.maxThresholdsIncluded = 1;
			}
			final TimeSpanComplexType forecastConfidenceTimeSpan1 = subplot.getForecastConfidenceTimeSpan1();
			final TimeSpanComplexType forecastConfidenceTimeSpan2 = subplot.getForecastConfidenceTimeSpan2();
			final TimeSpanComplexType forecastConfidenceTimespan3 = subplot.getForecastConfidenceTimeSpan3();
			this.forecastConfidenceTimespan1 = forecastConfidenceTimeSpan1 == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan1);
			this.forecastConfidenceTimespan2 = forecastConfidenceTimeSpan2 == null ? Long.MIN_VALUE :CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimeSpan2);
			this.forecastConfidenceTimespan3 = forecastConfidenceTimespan3 == null ? Long.MIN_VALUE :CastorUtils.createTimeSpanFromCastor(forecastConfidenceTimespan3);

			// Class breaks are built only when the subplot configures them, using the time series
			// display options.
			classBreaks = subplot.getClassBreaksChoice() == null ? null : MapBeanCastorUtils.createClassBreaksFromCastor(subplot.getClassBreaksChoice(), timeSeriesDisplayOptions, null,null);

			// The direction is flipped only when the configured direction is TO.
			flipDirection = subplot.getDirection() == GridPlotDirectionTypeEnumStringType.TO;

		}

		public boolean isInverted()
		{
			return inverted;
		}

		public boolean isDrawingOrderInverted()
		{
			return drawingOrderInverted;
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
			return subPlotType ==SubPlotEnumStringType.COLORMAPBARS;
		}

		public boolean isHorizontalColorCodePlot()
		{
			return subPlotType== SubPlotEnumStringType.HORIZONTALCOLORCODE;
		}

		public long getForecastConfidenceTimeSpan1()
		{
			return forecastConfidenceTimespan1;
		}

		public long getForecastConfidenceTimeSpan2()
		{
			return forecastConfidenceTimespan2;
		}

		public long getForecastConfidenceTimeSpan3()
		{
			return forecastConfidenceTimespan3;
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

		public double getBarMarginPercentage()
		{
			return barMarginPercentage;
		}

		public boolean hasBarMarginPercentage()
		{
			return !Double.isNaN(barMarginPercentage);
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
	 * Fill settings of one area series, shared by all sets listed under that area element. Its
	 * resolved color and line style are copied into each PlotSeries created for the area.
	 */
	public static class SubPlotArea implements MemorySizeProvider
	{
		public static final Clasz<SubPlotArea> clasz = Clasz.get(SubPlotArea.class);
		private String lineStyle = null;
		private double lineWidth = 0;
		private Color color = null;
		/**
		 * Stays -1 when no opaqueness is configured or no color could be resolved.
		 */
		private int opaquenessPercentage = -1;
		private double lastSeriesReference = 0;
		private TextAttributeFunction labelFunction = null;

		/**
		 * The color comes from the template if configured, else from handledColorWithFile, else
		 * from handledColorJm. In this file the second is always null and the third is a unique
		 * color per area. The fill line elements are read before the label and reference value.
		 */
		public SubPlotArea(SubPlotAreaComplexType template, Color handledColorWithFile, Color handledColorJm, RegionConfig regionConfig, ConfigFile configFile) throws ValidationException
		{
			createFillLineElements(template);
			this.labelFunction = createLabelFunction(regionConfig, template == null ? null : template.getLabel(), configFile);

			if (template.hasDefaultReferenceValue())
			{
				this.lastSeriesReference = template.getDefaultReferenceValue();
			}

			//kleur selectie:
			//als om de een of andere reden er geen color specificatie is, pakken we een dummy kleur.
			if (template.getColor() != null)
			{
				this.color = DataStoreCastorUtils.createColorFromCastor(template.getColor());
			}
			else if (handledColorWithFile != null)
			{

				this.color = handledColorWithFile;
			}
			else
			{
				this.color = handledColorJm;
			}

			//pas opaqueness toe
			if (template.hasOpaquenessPercentage() && color != null)
			{
				this.opaquenessPercentage = template.getOpaquenessPercentage();
				int alpha = (int) ((template.getOpaquenessPercentage() / 100.0) * 255.0);
				this.color = ColorUtils.createAlphaColor(color, alpha);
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
		 * Reads the optional fill line. The styles none, bar and area are turned into a null line
		 * style, and for those the width is never read, so hasLineWidth stays false. Other styles
		 * keep their width if one is configured.
		 */
		private void createFillLineElements(SubPlotAreaComplexType template)
		{
			FillLineElements fillLineElement = template.getFillLineElements();

			if (fillLineElement == null)
				return;

			this.lineStyle = TextUtils.intern(fillLineElement.getLineStyle().toString());
			if (lineStyle.equalsIgnoreCase("none") || lineStyle.equalsIgnoreCase("bar") || lineStyle.equalsIgnoreCase("area"))
			{
				log.warn("Note: configuration of lineStyle=none/bar/area for areas means that an area filled with color only will be displayed.");
				lineStyle = null;
			}
			else if (fillLineElement.hasLineWidth())
			{
				this.lineWidth = fillLineElement.getLineWidth();
			}
		}

		@Override
		public long getMemorySize()
		{
			return clasz.getShallowMemorySize();
		}
	}

	/**
	 * Same as the full overload, with descriptions not appended to plot names.
	 */
	public static DisplayGroups getInstance(DataStore dataStore, RegionConfig regionConfig, long displayTime, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		return getInstance(dataStore, regionConfig, false, displayTime, drawLocationsForExtendedVisibilityPeriod);
	}

	/**
	 * Builds the tree or returns the cached one. Plot templates from all files are indexed first,
	 * so a display may refer to a plot defined in any file. After that each top-level display
	 * group is expanded with an identity filter. Synchronized, so only one build runs at a time
	 * and the cache is replaced atomically.
	 */
	public static synchronized DisplayGroups getInstance(DataStore dataStore, RegionConfig regionConfig, boolean descriptionsVisible, long displayTime, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		long startTime = System.nanoTime();
		Config config = dataStore.getConfig();

		// Every display-groups file of the defaults. With none, NONE is returned before the cache
		// is checked.
		ConfigFile[] displayGroupConfigFiles = config.getSystemConfigFiles().getDefaults().getAll(SystemConfigType.DISPLAY_GROUPS);
		// Per-build cache of location unions, keyed by the pair of location set and parent
		// location set of a display.
		Map<CompoundKey<LocationSet, LocationSet>, Locations> locationsCache = new HashMap<CompoundKey<LocationSet, LocationSet>, Locations>();
		ConfigFile displayOptionsConfigFile = config.getSystemConfigFiles().getDefaults().get(SystemConfigType.TIME_SERIES_DISPLAY_CONFIG);

		if (displayGroupConfigFiles.length == 0)
		{
			return NONE;
		}

		DisplayGroups lastDisplayGroups = lastRef.get();
		// Reuse needs the same file objects in the same order, the same display options file and
		// region config objects, the same descriptions flag, and a display time inside the
		// previously narrowed valid period.
		if (
			lastDisplayGroups != null &&
				ObjectArrayUtils.referencesEquals(lastDisplayGroups.configFiles, displayGroupConfigFiles) &&
				lastDisplayGroups.displayOptionsConfigFile == displayOptionsConfigFile &&
				lastDisplayGroups.regionConfig == regionConfig &&
				lastDisplayGroups.descriptionsVisible == descriptionsVisible &&
				lastDisplayGroups.validPeriod.contains(displayTime))
		{
			return lastDisplayGroups;
		}

		final TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
		DisplayGroupsComplexType[] displayGroupsComplexTypes = new DisplayGroupsComplexType[displayGroupConfigFiles.length];
		for (int i = 0; i < displayGroupConfigFiles.length; i++)
		{
			ConfigFile configFile = displayGroupConfigFiles[i];
			try
			{
				// A file that fails to unmarshal is logged and leaves a null slot, which both
				// later loops skip, so the other files still load.
				displayGroupsComplexTypes[i] = configFile.unmarshal(DisplayGroupsComplexType.class);
			}
			catch (DataStoreException dse)
			{
				log.error(dse.getMessage() + "\n" + configFile, dse);
			}
		}

		ValidPeriod validPeriod = new ValidPeriod();
		List<Node> list = new ArrayList<Node>();
		Map<String, Box<PlotComplexType, ConfigFile>> plotBoxes = new HashMap<String, Box<PlotComplexType, ConfigFile>>();
		for (int i = 0; i < displayGroupsComplexTypes.length; i++)
		{
			DisplayGroupsComplexType displayGroups = displayGroupsComplexTypes[i];
			if (displayGroups == null)
			{
				continue;
			}
			ConfigFile configFile = displayGroupConfigFiles[i];
			for (int j = 0, elementCount = displayGroups.getPlotCount(); j < elementCount; j++)
			{
				PlotComplexType plot = displayGroups.getPlot(j);
				// Plot ids are global over all files. A later duplicate replaces the earlier
				// template and is logged with both files.
				Box<PlotComplexType, ConfigFile> previous = plotBoxes.put(plot.getId(), new Box<PlotComplexType, ConfigFile>(plot, configFile));
				if (previous != null)
				{
					ConfigFile otherConfigFile = previous.getObject1();
					logError("Duplicate plot id found " + plot.getId() + " in display groups\n" + configFile + "\n" + otherConfigFile);
				}
			}
		}

		// Shared over the whole build, so a set element used by many displays or loop groups is
		// converted only once.
		Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache = new HashMap<TimeSeriesSetComplexType, TimeSeriesSet>();
		for (int i = 0; i < displayGroupsComplexTypes.length; i++)
		{
			DisplayGroupsComplexType displayGroups = displayGroupsComplexTypes[i];
			if (displayGroups == null)
			{
				continue;
			}
			ConfigFile configFile = displayGroupConfigFiles[i];
			for (int j = 0, elementCount = displayGroups.getDisplayGroupCount(); j < elementCount; j++)
			{
				// The identity filter c -> c is the root of the filter chain. Each nested element
				// wraps it with its own restrictions.
				createDisplayGroupNodeFromCastor(displayGroups.getDisplayGroup(j), locationsCache, regionConfig, plotBoxes, timeSeriesSetCache, null, descriptionsVisible, displayTime, displayOptions, configFile, validPeriod, list, c -> c, drawLocationsForExtendedVisibilityPeriod);
			}
		}
		DisplayGroups displayGroups = new DisplayGroups(Node.clasz.newArrayFrom(list), validPeriod.period, descriptionsVisible, regionConfig, displayGroupConfigFiles, displayOptionsConfigFile, System.nanoTime() - startTime);
		// Cached so that the next call with matching inputs can return this instance.
		lastRef.set(displayGroups);
		return displayGroups;
	}


	/**
	 * Makes the next getInstance call rebuild even when its inputs match.
	 */
	public static void clearCache()
	{
		lastRef.set(null);
	}

	/**
	 * Reports the build time of the cached instance, or 0 when nothing is cached.
	 */
	public static long getLastUnmarshalNanos()
	{
		DisplayGroups displayGroups = lastRef.get();
		if (displayGroups == null)
		{
			return 0;
		}

		return displayGroups.unmarshallNanos;
	}

	/**
	 * Builds the location selection filter for an additional series from the two expressions of
	 * its location function element, the additional one and the selected one.
	 */
	private static TimeSeriesSet.SelectionFilter getSelectionFilter(RegionConfig regionConfig, ConfigFile configFile, AdditionalDisplayGroupsTimeSeriesComplexType additionalTimeSeriesComplexType)
	{
		AdditionalTimeSeriesFunctionEquals locationFunctionEquals = additionalTimeSeriesComplexType.getLocationFunctionEquals();
		String additionalText = locationFunctionEquals.getAdditional();
		TextAttributeFunction function = new TextAttributeFunction(regionConfig.getAttributeDefs(), LocationRelations.NONE, TaskRunDescriptor.NONE, additionalText, configFile, null);
		String selectedText = locationFunctionEquals.getSelected();
		TextAttributeFunction selectedFunction = new TextAttributeFunction(regionConfig.getAttributeDefs(), LocationRelations.NONE, TaskRunDescriptor.NONE, selectedText, configFile, null);
		return new TimeSeriesSet.SelectionFilter(function, selectedFunction);
	}

	/**
	 * A group with a location loop expands into one group per loop location. Otherwise a single
	 * group node is appended before its children are built and removed again if it is still last
	 * afterwards, which means nothing below it produced a node.
	 */
	private static void createDisplayGroupNodeFromCastor(DisplayGroupComplexType element, Map<CompoundKey<LocationSet, LocationSet>, Locations> locationsCache, RegionConfig region,
		Map<String, Box<PlotComplexType, ConfigFile>> plotBoxes, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, GroupNode parent, boolean descriptionsVisible, long displayTime,
		TimeSeriesDisplayOptions displayOptions, ConfigFile configFile, ValidPeriod validPeriod, List<Node> list, TimeSeriesSetFilter filter, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		if(element.getLocationLoop() != null) {
			createLocationLoopNodes(element, locationsCache,region,timeSeriesSetCache, plotBoxes, parent,descriptionsVisible, displayTime, displayOptions, configFile, validPeriod, list, drawLocationsForExtendedVisibilityPeriod);
			return;
		}

		GroupNode groupNode = new GroupNode(list.size(), TextUtils.intern(element.getName()), parent, TextUtils.intern(element.getNodeId()), TextUtils.intern(element.getViewPermission()), TextUtils.intern(element.getEditPermission()), TextUtils.intern(element.getId()), configFile);
		list.add(groupNode);
		createDisplayGroupNodesFromCastor(element, locationsCache, region, plotBoxes, timeSeriesSetCache, descriptionsVisible, displayTime, displayOptions, groupNode, configFile, validPeriod, list, filter, drawLocationsForExtendedVisibilityPeriod);
		if (list.get(list.size() - 1) == groupNode)
		{
			list.remove(list.size() - 1);
		}
	}

	/**
	 * For each location of the loop's set, builds a group named "elementName locationName" with id
	 * "elementId_locationId", whose children are filtered to that location. For example, element
	 * "Stations" with id "st" and location "L1" named "Alpha" gives "Stations Alpha" and "st_L1".
	 * The enclosing group's filter is not passed in here, so each loop group starts from its loop
	 * filter alone.
	 */
	private static void createLocationLoopNodes(DisplayGroupComplexType element, Map<CompoundKey<LocationSet, LocationSet>, Locations> locationsCache, RegionConfig region, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, Map<String, Box<PlotComplexType,
		ConfigFile>> plotBoxes, GroupNode parent, boolean descriptionsVisible, long displayTime, TimeSeriesDisplayOptions displayOptions, ConfigFile configFile, ValidPeriod validPeriod, List<Node> list, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		LocationLoopComplexType loopType = element.getLocationLoop();
		String locationSetId = loopType.getLocationSetId();
		LocationSet locationSet = region.getLocationSets().get(locationSetId);
		if (locationSet == null)
		{
			log.error("Config.Error: Unknown location set id " + locationSetId + " for location loop " + element.getName() + "\n" + configFile );
			return;
		}
		// A modifier-dependent constraint is reported, but the loop is still expanded.
		if(locationSet.getConstraint().isModifierDependent())
		{
			log.error("Config.Error:Location set with modifier dependent constraint is not allowed for display groups " +locationSet +"\n" + configFile);
		}
		boolean includeChildren = loopType.getIncludeChildren();
		Set<LocationRelation> loopLocationRelations = getLocationLoopRelations(configFile, region, loopType);
		// Each empty loop group is removed just like a plain group, so loop locations without any
		// matching series leave no node.
		for (int i = 0, n = locationSet.size(); i < n; i++)
		{
			Location loopLocation = locationSet.get(i);
			GroupNode groupNode = new GroupNode(list.size(), TextUtils.intern(element.getName() + " " + loopLocation.getName()), parent, TextUtils.intern(element.getNodeId()), TextUtils.intern(element.getViewPermission()), TextUtils.intern(element.getEditPermission()), TextUtils.intern(element.getId() + "_" + loopLocation.getId()), configFile);
			list.add(groupNode);
			createDisplayGroupNodesFromCastor(element, locationsCache, region, plotBoxes, timeSeriesSetCache, descriptionsVisible, displayTime, displayOptions, groupNode, configFile, validPeriod, list, createLoopLocationFilter(displayTime, validPeriod, includeChildren, loopLocationRelations, loopLocation, drawLocationsForExtendedVisibilityPeriod), drawLocationsForExtendedVisibilityPeriod);
			if (list.get(list.size() - 1) == groupNode)
			{
				list.remove(list.size() - 1);
			}
		}
	}

	/**
	 * Restricts a set to the loop location, or to its related locations when relations are
	 * configured. The set's valid period narrows the global one, and the set is dropped when no
	 * location is left at the display time (or at any time, when extended visibility is on).
	 */
	private static TimeSeriesSetFilter createLoopLocationFilter(long displayTime, ValidPeriod validPeriod, boolean includeChildren, Set<LocationRelation> loopLocationRelations, Location loopLocation, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		return new TimeSeriesSetFilter()
		{
			public TimeSeriesSet filter(final TimeSeriesSet unfilteredTimeSeriesSet)
			{
				if (unfilteredTimeSeriesSet == null) return null;
				TimeSeriesSet timeSeriesSet = createLoopSubSet(unfilteredTimeSeriesSet, displayTime, loopLocation, loopLocationRelations, validPeriod, includeChildren, drawLocationsForExtendedVisibilityPeriod);
				if (timeSeriesSet == null) return null;
				validPeriod.narrow(timeSeriesSet.getValidPeriod(displayTime));
				Locations locations = drawLocationsForExtendedVisibilityPeriod ? timeSeriesSet.getLocations(Period.ANY_TIME) : timeSeriesSet.getLocations(displayTime);
				if (locations.isEmpty()) return null;
				return timeSeriesSet;
			}

			@Override
			public String toString()
			{
				return loopLocation.getName();
			}
		};
	}

	/**
	 * Handles the children of a group in configuration order. Each display choice builds its own
	 * filter on top of the inherited one, and a null filter (constraint error) skips that choice.
	 * Nested groups pass the inherited filter on unchanged.
	 */
	private static void createDisplayGroupNodesFromCastor(DisplayGroupComplexType element, Map<CompoundKey<LocationSet, LocationSet>, Locations> locationsCache, RegionConfig region,
		Map<String, Box<PlotComplexType, ConfigFile>> plotBoxes, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, boolean descriptionsVisible, long displayTime,
		TimeSeriesDisplayOptions displayOptions, GroupNode groupNode, ConfigFile configFile, ValidPeriod validPeriod, List<Node> list, TimeSeriesSetFilter filter, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		TimeSeriesSetFilter choiceFilter;
		for (int i = 0, cotcCount = element.getDisplayGroupComplexTypeChoiceCount(); i < cotcCount; i++)
		{
			DisplayGroupComplexTypeChoiceItem choice = element.getDisplayGroupComplexTypeChoice(i).getDisplayGroupComplexTypeChoiceItem();
			if (choice.getDisplay() != null)
			{
				choiceFilter = createFilter(choice.getDisplay(), displayTime, locationsCache, region, configFile, validPeriod, filter, drawLocationsForExtendedVisibilityPeriod);
				if (choiceFilter == null) continue;
				try
				{
					createDisplayNodeFromCastor(choice.getDisplay(), choiceFilter, region, plotBoxes, timeSeriesSetCache, groupNode, descriptionsVisible, Location.NONE, displayOptions, configFile, list, drawLocationsForExtendedVisibilityPeriod);
				}
				catch (ValidationException vE)
				{
					log.error("Config.Error:" + vE.getMessage() + "\n" + configFile);
					continue;
				}
			}
			else if (choice.getSingleLocationDisplays() != null)
			{
				choiceFilter = createFilter(choice.getSingleLocationDisplays(), displayTime, locationsCache, region, configFile, validPeriod, filter, drawLocationsForExtendedVisibilityPeriod);
				if (choiceFilter == null) continue;
				createSingleLocationDisplayNodes(choice.getSingleLocationDisplays(), choiceFilter, locationsCache, region, plotBoxes, timeSeriesSetCache, descriptionsVisible, displayOptions, groupNode, configFile, list, drawLocationsForExtendedVisibilityPeriod);
			}
			else if (choice.getSingleParentLocationDisplays() != null)
			{
				choiceFilter = createFilter(choice.getSingleParentLocationDisplays(), displayTime, locationsCache, region, configFile, validPeriod, filter, drawLocationsForExtendedVisibilityPeriod);
				if (choiceFilter == null) continue;
				createSingleParentLocationDisplayNodes(choice.getSingleParentLocationDisplays(), choiceFilter, locationsCache, region, plotBoxes, timeSeriesSetCache, descriptionsVisible, displayTime, displayOptions, groupNode, configFile, list, drawLocationsForExtendedVisibilityPeriod);
			}
			else if (choice.getDisplayGroup() != null)
			{
				createDisplayGroupNodeFromCastor(choice.getDisplayGroup(), locationsCache, region, plotBoxes, timeSeriesSetCache, groupNode, descriptionsVisible, displayTime, displayOptions, configFile, validPeriod, list, filter, drawLocationsForExtendedVisibilityPeriod);
			}
		}
	}

	/**
	 * Makes one plot per location, taken in sorted order. The location filter runs before the
	 * inherited filter. A display without explicit locations gives no plots here.
	 */
	private static void createSingleLocationDisplayNodes(DisplayComplexType element, TimeSeriesSetFilter filter, Map<CompoundKey<LocationSet, LocationSet>, Locations> locationsCache, RegionConfig region, Map<String, Box<PlotComplexType, ConfigFile>>
		plotBoxes, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, boolean descriptionsVisible, TimeSeriesDisplayOptions displayOptions, GroupNode groupNode, ConfigFile configFile, List<Node> list, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		Locations locations = getAllOriginalLocations(element, locationsCache, region);
		if (locations == null) return;
		locations = locations.getSorted();
		for (int j = 0, m = locations.size(); j < m; j++)
		{
			Location location = locations.get(j);
			TimeSeriesSetFilter locationFilter = createSingleLocationFilter(location);
			try
			{
				createDisplayNodeFromCastor(element, and(locationFilter, filter), region, plotBoxes, timeSeriesSetCache, groupNode, descriptionsVisible, location, displayOptions, configFile, list, drawLocationsForExtendedVisibilityPeriod);
			}
			catch (ValidationException vE)
			{
				log.error("Config.Error: Display node " + groupNode.getId() + " with display group " + element.getId() + " " + vE.getMessage()+"\n" + configFile);
				continue;
			}
		}
	}

	/**
	 * Applies first and then second, stopping at null. A null filter is skipped. toString prefers
	 * first, and getPlotName uses it when the display has no name and no location.
	 */
	private static TimeSeriesSetFilter and(final TimeSeriesSetFilter first, final TimeSeriesSetFilter second)
	{
		return new TimeSeriesSetFilter()
		{
			@Override
			public TimeSeriesSet filter(final TimeSeriesSet unfilteredTimeSeriesSet)
			{
				TimeSeriesSet timeSeriesSet = unfilteredTimeSeriesSet;
				if (first != null)
				{
					timeSeriesSet = first.filter(timeSeriesSet);
				}
				if (timeSeriesSet == null)
				{
					return null;
				}
				if (second != null)
				{
					timeSeriesSet = second.filter(timeSeriesSet);
				}
				return timeSeriesSet;
			}

			@Override
			public String toString()
			{
				return first != null ? first.toString() : second != null ? second.toString() : "none";
			}
		};
	}

	/**
	 * Narrows a set to one location. The filter is named after that location for plot names.
	 */
	private static TimeSeriesSetFilter createSingleLocationFilter(final Location location)
	{
		return new TimeSeriesSetFilter()
		{
			public TimeSeriesSet filter(final TimeSeriesSet unfilteredTimeSeriesSet)
			{
				return unfilteredTimeSeriesSet.createSubSet(location);
			}

			@Override
			public String toString()
			{
				return location.getName();
			}
		};
	}

	/**
	 * Reduces the display's locations to their parents, dropping duplicates, and makes one plot
	 * per parent in sorted order. Each plot holds the parent and its direct children.
	 */
	private static void createSingleParentLocationDisplayNodes(DisplayComplexType element, TimeSeriesSetFilter filter, Map<CompoundKey<LocationSet, LocationSet>, Locations> locationsCache, RegionConfig region, Map<String, Box<PlotComplexType, ConfigFile>>
		plotBoxes, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, boolean descriptionsVisible, long displayTime, TimeSeriesDisplayOptions displayOptions, GroupNode groupNode, ConfigFile configFile, List<Node> list, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		Locations locations = getAllOriginalLocations(element, locationsCache, region);
		if (locations == null) return;
		locations = getParents(locations);
		locations = locations.getSorted();
		for (int j = 0, m = locations.size(); j < m; j++)
		{
			Location parentLocation = locations.get(j);
			TimeSeriesSetFilter singleParentFilter = getSingleParentFilter(parentLocation, displayTime, drawLocationsForExtendedVisibilityPeriod);
			try
			{
				createDisplayNodeFromCastor(element, and(filter, singleParentFilter), region, plotBoxes, timeSeriesSetCache, groupNode, descriptionsVisible, parentLocation, displayOptions, configFile, list, drawLocationsForExtendedVisibilityPeriod);
			}
			catch (ValidationException vE)
			{
				log.error("Config.Error:" + vE.getMessage() + "\n" + configFile);
			}
		}
	}

	/**
	 * Builds the filter for one display. The constraint, explicit locations, module instances and
	 * id patterns are resolved once, up front. A constraint error gives null, so the caller skips
	 * the display. The returned filter applies the inherited filter, the locations, the module
	 * instances, the patterns and the constraint, in that order, then narrows the valid period and
	 * rejects sets without locations.
	 */
	private static TimeSeriesSetFilter createFilter(DisplayComplexType element, long displayTime, Map<CompoundKey<LocationSet, LocationSet>, Locations> locationsCache, RegionConfig region, ConfigFile configFile, ValidPeriod validPeriod, TimeSeriesSetFilter timeSeriesSetFilter, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		Constraint constraint;
		try
		{
			constraint = ConstraintUtils.createAllValidConstraintFromCastor(region.getAttributeDefs(), region.getLocations().getRelations(), element.getLocationConstraints(), element.getName(), RegionConfigType.LOCATIONS, configFile);
		}
		catch (Exception ce)
		{
			log.error("Config.Error:Location constraint error in display " + element.getName() + " " + ce.getMessage() + "\n" + configFile);
			return null;
		}
		final Locations locations = getAllOriginalLocations(element, locationsCache, region);
		final ModuleInstanceDescriptors moduleInstanceDescriptors = getModuleInstanceDescriptors(element, region, configFile);
		final WildcardPattern[] includePatterns = DataStoreCastorUtils.getModuleInstanceIdPatterns(element.getModuleInstanceIdPatternSequence());
		final WildcardPattern[] excludePatterns = element.getNot() == null ? null : DataStoreCastorUtils.getModuleInstanceIdPatterns(element.getNot().getModuleInstanceIdPatternSequence());
		return new TimeSeriesSetFilter()
		{
			public TimeSeriesSet filter(final TimeSeriesSet unfilteredTimeSeriesSet)
			{
				if (unfilteredTimeSeriesSet == null) return null;
				TimeSeriesSet timeSeriesSet = timeSeriesSetFilter.filter(unfilteredTimeSeriesSet);
				if (timeSeriesSet == null) return null;
				if (locations != null) timeSeriesSet = timeSeriesSet.createSubSet(locations);
				if (timeSeriesSet == null) return null;
				if (moduleInstanceDescriptors != null) timeSeriesSet = timeSeriesSet.createSubSet(moduleInstanceDescriptors);
				if (timeSeriesSet == null) return null;
				timeSeriesSet = timeSeriesSet.createSubSet(includePatterns, excludePatterns);
				if (timeSeriesSet == null) return null;
				timeSeriesSet = timeSeriesSet.createSubSet(constraint);
				if (timeSeriesSet == null) return null;
				// Only sets that survive every restriction narrow the valid period, so displays
				// that are filtered away do not limit the cache's lifetime.
				validPeriod.narrow(timeSeriesSet.getValidPeriod(displayTime));
				Locations locations = drawLocationsForExtendedVisibilityPeriod ? timeSeriesSet.getLocations(Period.ANY_TIME) : timeSeriesSet.getLocations(displayTime);
				if (locations.isEmpty()) return null;
				return timeSeriesSet;
			}

			// The name used for a display without its own name: "no name" when it lists no
			// locations, else the first location that has children, else the first location.
			@Override
			public String toString()
			{
				if (locations == null)
				{
					return "no name";
				}

				Location parentLocation = getParentLocation(locations);
				if (parentLocation != null)
				{
					return parentLocation.getName();
				}

				assert locations.isEmpty() == false;
				return locations.get(0).getName();
			}
		};
	}

	/**
	 * Resolves the loop's relation ids. Unknown ids are logged and skipped. No ids gives the
	 * shared empty set, which makes createLoopSubSet fall back to a plain subset on the loop
	 * location.
	 */
	private static Set<LocationRelation> getLocationLoopRelations(ConfigFile configFile, RegionConfig region, LocationLoopComplexType locationLoop)
	{
		int nrLocationRelations = locationLoop.getLocationRelationIdCount();
		if (nrLocationRelations == 0) return Collections.emptySet();
		Set<LocationRelation> locationRelations = new HashSet<LocationRelation>();
		for (int i = 0; i < nrLocationRelations; i++)
		{
			LocationRelation locationRelation = region.getLocations().getRelations().get(locationLoop.getLocationRelationId(i));
			if (locationRelation == null)
			{
				log.error("Config.Error: Unknown relation id " + locationLoop.getLocationRelationId(i) + "\n" + configFile);
				continue;
			}
			locationRelations.add(locationRelation);
		}

		return locationRelations;
	}

	/**
	 * Keeps each location of the set that, for some relation, is the loop location, is related to
	 * it in either direction, or is its child when includeChildren is on. The valid period narrows
	 * for every location and relation pair checked, including rejected ones. Duplicates are
	 * avoided, and null is returned when nothing is kept.
	 */
	private static TimeSeriesSet createLoopSubSet(TimeSeriesSet timeSeriesSet, long displayTime, Location loopLocation, Set<LocationRelation> loopLocationRelations, ValidPeriod validPeriod, boolean includeChildren, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		if (loopLocationRelations.isEmpty())
		{
			return timeSeriesSet.createSubSet(loopLocation);
		}

		List<Location> locationList = new ArrayList<Location>();
		final Locations locations = drawLocationsForExtendedVisibilityPeriod ? timeSeriesSet.getOriginalLocations(Period.ANY_TIME) : timeSeriesSet.getOriginalLocations(displayTime);
		for (int i = 0; i < locations.size(); i++)
		{
			Location location = locations.get(i);
			for (LocationRelation locationRelation : loopLocationRelations)
			{
				Location relatedLoopLocation = loopLocation.getRelatedLocations(displayTime).get(locationRelation);
				Location relatedLocation = location.getRelatedLocations(displayTime).get(locationRelation);
				final Period period = location.getPeriod(locationRelation, relatedLoopLocation);
				validPeriod.narrow(period);
				if (relatedLocation != loopLocation && relatedLoopLocation != location && location != loopLocation && !(location.getParentLocation() == loopLocation && includeChildren))
				{
					continue;
				}
				if (!locationList.contains(location)) locationList.add(location);
			}
		}
		if (locationList.isEmpty()) return null;
		return timeSeriesSet.createSubSet(LocationUtils.asList(locationList));
	}

	/**
	 * Keeps the parent itself and its direct children, found among the set's original locations.
	 * Deeper descendants are not included. Null is returned when none match.
	 */
	private static TimeSeriesSetFilter getSingleParentFilter(final Location parentLocation, final long displayTime, boolean drawLocationsForExtendedVisibilityPeriod)
	{
		return timeSeriesSet -> {
			List<Location> locationList = new ArrayList<Location>();
			Locations locations = drawLocationsForExtendedVisibilityPeriod ? timeSeriesSet.getOriginalLocations(Period.ANY_TIME) : timeSeriesSet.getOriginalLocations(displayTime);
			for (int i = 0, n = locations.size(); i < n; i++)
			{
				Location location = locations.get(i);
				if (location == parentLocation || location.getParentLocation() == parentLocation)
				{
					locationList.add(location);
				}
			}
			if (locationList.isEmpty()) return null;
			return timeSeriesSet.createSubSet(LocationUtils.asList(locationList));
		};
	}

	/**
	 * Returns the first location whose child list is not the Location.NONE sentinel, or null.
	 */
	private static Location getParentLocation(Locations locations)
	{
		for (int i = 0, n = locations.size(); i < n; i++)
		{
			Location location = locations.get(i);
			if (location.getChildLocations() != Location.NONE)
			{
				return location;
			}
		}
		return null;
	}

	/**
	 * Null means the display sets no module instance restriction. Unknown ids are logged and
	 * dropped. If every id is unknown, the result is an empty list, not null.
	 */
	private static ModuleInstanceDescriptors getModuleInstanceDescriptors(DisplayComplexType element, RegionConfig region, ConfigFile configFile)
	{
		if (element.getModuleInstanceIdCount() == 0) return null;
		ModuleInstanceDescriptor[] moduleInstanceDescriptors = new ModuleInstanceDescriptor[element.getModuleInstanceIdCount()];
		int count = 0;
		for (int i = 0; i < moduleInstanceDescriptors.length; i++)
		{
			String moduleInstanceId = element.getModuleInstanceId(i);
			ModuleInstanceDescriptor mid = region.getModuleInstanceDescriptors().get(moduleInstanceId);
			if (mid == null)
			{
				log.error("Config.Error. Module instance id " + moduleInstanceId + " not found for node " + element.getName() + "\n" + configFile);
				continue;
			}
			moduleInstanceDescriptors[count++] = mid;
		}
		return ModuleInstanceUtils.asList(moduleInstanceDescriptors, 0, count);
	}

	/**
	 * Collects the display's series through the given filter and adds a PlotNode only if at least
	 * one series survived. The node's options come either from the display's inline settings or
	 * from the shared plot template named by its plot id.
	 */
	private static void createDisplayNodeFromCastor(DisplayComplexType element, TimeSeriesSetFilter filter, RegionConfig region, Map<String, Box<PlotComplexType, ConfigFile>> plotBoxes, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,  GroupNode groupNode, boolean descriptions,
		Location location, TimeSeriesDisplayOptions displayOptions, ConfigFile configFile, List<Node> list, boolean drawLocationsForExtendedVisibilityPeriod) throws ValidationException
	{
		Location explorerLocation = getExplorerLocation(element, region, location);
		List<PlotSeries>  seriesList = new ArrayList<PlotSeries>();
		List<PlotSeries>  additionalSeriesList = new ArrayList<PlotSeries>();
		addSeries(element, filter, region, plotBoxes, timeSeriesSetCache, displayOptions, configFile, seriesList, additionalSeriesList);

		if (seriesList.isEmpty()) return;

		String name = TextUtils.intern(getPlotName(element, filter, location));
		String description = TextUtils.intern(element.getDescription());
		// With descriptions on, the node text becomes "name;description" unless the description
		// equals the name. For example, "Gauge A" with "Water level" gives "Gauge A;Water level".
		String resultText = descriptions && description != null && !name.equals(description) ? TextUtils.intern(name + ";" + description) : name;
		String viewPermission = TextUtils.intern(element.getViewPermission());
		String editPermission = TextUtils.intern(element.getEditPermission());
		DisplayComplexTypeChoice2 nrOfRecentForecastsChoice = element.getDisplayComplexTypeChoice2();
		// Recent-forecast count defaults to 0. When search periods are configured but no count is,
		// it is raised to 1.
		int nrOfRecentForecasts = nrOfRecentForecastsChoice == null || !nrOfRecentForecastsChoice.hasNrOfRecentForecasts() ? 0 : nrOfRecentForecastsChoice.getNrOfRecentForecasts();
		RelativePeriod[] forecastSearchPeriods = getForecastSearchPeriods(nrOfRecentForecastsChoice);
		if ((forecastSearchPeriods.length > 0) && (nrOfRecentForecasts == 0))
		{
			nrOfRecentForecasts = 1;
		}
		boolean plotPerForecast = element.getPlotPerForecast();
		Locations thresholdLocations = getThresholdLocations(element, region);
		DisplayComplexTypeChoice choice = element.getDisplayComplexTypeChoice();
		RelativePeriod relativeViewPeriod = choice == null || choice.getRelativeViewPeriod() == null ? null : CastorUtils.createRelativePeriodFromCastor(choice.getRelativeViewPeriod());
		Season season = choice == null || choice.getSeasonGroup() == null ? null : CastorUtils.createSeasonFromCastor(choice.getSeasonGroup().getSeason(), TimeZoneUtils.GMT);  //created in GMT and later changed to another timezone in PlotNode
		// A day of -1 tells getSeasonPeriod to use the season of the current year without
		// forward-looking adjustment.
		short seasonStartRoundingDay = -1;
		short seasonStartRoundingMonth = -1;
		if (choice != null && choice.getSeasonGroup() != null && choice.getSeasonGroup().getStartForwardLookingPeriod() != null) {
			seasonStartRoundingDay = choice.getSeasonGroup().getStartForwardLookingPeriod().getDay();
			seasonStartRoundingMonth = choice.getSeasonGroup().getStartForwardLookingPeriod().getMonth();
		}

		List<String> enabledModifierGroups = getEnabledModifierIds(element);

		ConfiguredStatisticalFunction configuredStatisticalFunction = ConfiguredStatisticalFunctionFactory.createConfiguredStatisticalFunction(element.getStatisticalFunctionChoice());
		RelativeViewPeriodScroller viewPeriodScroller = getRelativeViewPeriodScroller(element, region, configFile);

		// The display's own tick time step takes priority. The plot template's step is used only
		// when the display sets none.
		TimeStep tickTimeStep = getTickTimeStep(element.getTickTimeStep(), region, TimeZone.getDefault());
		DisplayComplexTypeChoice6 choice6 = element.getDisplayComplexTypeChoice6();
		int tickFontSize, axisTitleFontSize, legendFontSize;
		boolean synchronizedParameterAxis;
		// Font sizes are -1 when not configured. Viewer ids exist only for template plots.
		String plotId = choice6.getPlotId(), plotViewerId, tableViewerId;
		if (plotId == null)
		{
			DisplayComplexTypeChoice6Sequence optionSequence = choice6.getDisplayComplexTypeChoice6Sequence();
			tickFontSize = optionSequence.hasTickLabelFontSize() ? optionSequence.getTickLabelFontSize() : -1;
			axisTitleFontSize = optionSequence.hasAxisTitleFontSize() ? optionSequence.getAxisTitleFontSize() : -1;
			legendFontSize = optionSequence.hasLegendFontSize() ? optionSequence.getLegendFontSize() : -1;
			synchronizedParameterAxis = optionSequence.getSynchronizeParameterAxis();
			plotViewerId = null;
			tableViewerId = null;
		}
		else
		{
			Box<PlotComplexType, ConfigFile> plotBox = plotBoxes.get(choice6.getPlotId());
			// Holds because addSeries found no subplots for an unknown plot id, and the method has
			// already returned on the empty series list.
			assert plotBox != null;
			PlotComplexType plot = plotBox.getObject0();
			tickFontSize = plot.hasTickLabelFontSize() ? plot.getTickLabelFontSize() : -1;
			axisTitleFontSize = plot.hasAxisTitleFontSize() ? plot.getAxisTitleFontSize() : -1;
			legendFontSize = plot.hasLegendFontSize() ? plot.getLegendFontSize() : -1;
			if (tickTimeStep == null) tickTimeStep = getTickTimeStep(plot.getTickTimeStep(), region, TimeZone.getDefault());
			synchronizedParameterAxis = plot.getSynchronizeParameterAxis();
			plotViewerId = plot.getPlotComplexTypeChoice() != null ? plot.getPlotComplexTypeChoice().getPlotViewerId() : null;
			tableViewerId = plot.getPlotComplexTypeChoice() != null ? plot.getPlotComplexTypeChoice().getTableViewerId() : null;

		}

		// Throws for an invalid combination. The caller logs it and skips this display.
		checkAxisAndViewerType(seriesList, name, plotViewerId, plotId);

		list.add(new PlotNode(list.size(), element.getId(), name, groupNode, PlotSeries.clasz.newArrayFrom(seriesList), additionalSeriesList.toArray(new PlotSeries[additionalSeriesList.size()]), resultText, viewPermission, editPermission, relativeViewPeriod, explorerLocation,
			forecastSearchPeriods, nrOfRecentForecasts, plotPerForecast, thresholdLocations, legendFontSize, axisTitleFontSize, tickFontSize, tickTimeStep, synchronizedParameterAxis, plotId, plotViewerId, tableViewerId, season, viewPeriodScroller, seasonStartRoundingDay, seasonStartRoundingMonth,enabledModifierGroups,
			element.getDisplayViewType(), configuredStatisticalFunction,configFile));
	}

	/**
	 * Only for the category plot viewer: any series on the right axis makes the display invalid.
	 */
	private static void checkAxisAndViewerType(List<PlotSeries> seriesList, String name, String plotViewerId, String plotId) throws ValidationException
	{
		if(plotViewerId==null)
			return;

		if(CustomViewerType.get(plotViewerId)!= CustomViewerType.CATEGORY)
			return;

		for (PlotSeries ps : seriesList)
		{
			if(ps.rightAxis)
			{
				throw new ValidationException("Config.Error: <axis>right not allowed in combination with <plotViewerId>category.\nPlot id " + plotId + " plot name " + name );
			}
		}
	}

	/**
	 * Accepts only minute, hour or day units (or no unit) and only regular, equidistant steps,
	 * built in the given zone. Each unsupported form is logged and gives null, which leaves the
	 * plot without a tick time step.
	 */
	private static TimeStep getTickTimeStep(TimeStepComplexType castorTimeStep, RegionConfig region, TimeZone timeZone) throws ValidationException
	{
		if (castorTimeStep == null) return null;
		if (castorTimeStep.getDaysOfMonth() != null)
		{
			log.error("tickTimeStep in DisplayGroups does not support daysOfMonth");
			return null;
		}
		if (castorTimeStep.getMonthDays() != null)
		{
			log.error("tickTimeStep in DisplayGroups does not support monthDays");
			return null;
		}
		TimeStepUnitEnumStringType unit = castorTimeStep.getUnit();
		if (unit != null && unit != TimeStepUnitEnumStringType.MINUTE && unit != TimeStepUnitEnumStringType.HOUR && unit != TimeStepUnitEnumStringType.DAY)
		{
			log.error("tickTimeStep in DisplayGroups supports only time units minute, hour and day. " + unit + " is not supported");
			return null;
		}
		TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(castorTimeStep, region.getTimeSteps(), timeZone);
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
	 * Returns the shared empty array when no search periods are configured.
	 */
	private static RelativePeriod[] getForecastSearchPeriods(DisplayComplexTypeChoice2 nrOfRecentForecastsChoice) throws ValidationException
	{
		if (nrOfRecentForecastsChoice == null || nrOfRecentForecastsChoice.getForecastSearchPeriodCount() == 0)
			return RelativePeriod.clasz.emptyArray();

		RelativePeriod[] relativePeriods = new RelativePeriod[nrOfRecentForecastsChoice.getForecastSearchPeriodCount()];
		for (int i = 0; i < relativePeriods.length; i++)
		{
			relativePeriods[i] = CastorUtils.createRelativePeriodFromCastor(nrOfRecentForecastsChoice.getForecastSearchPeriod(i));
		}
		return relativePeriods;
	}

	/**
	 * Returns interned group ids in configuration order, or an empty list when the element is
	 * absent.
	 */
	private static List<String> getEnabledModifierIds(DisplayComplexType element)
	{
		if (element.getEnabledModifierGroups() == null)
			return Collections.emptyList();

		List<String> result = new ArrayList<String>(element.getEnabledModifierGroups().getGroupIdCount());
		for (int i = 0, n  = element.getEnabledModifierGroups().getGroupIdCount(); i < n; i++)
			result.add(TextUtils.intern(element.getEnabledModifierGroups().getGroupId(i)));

		return result;
	}

	/**
	 * Adds series subplot by subplot. The order within a subplot decides each series' index.
	 * Normally areas and clustered bars come first, then explicit lines, lines, variable-width
	 * lines and additional series. With inverted drawing order, clustered bars and areas come
	 * after all of them.
	 */
	private static void addSeries(DisplayComplexType element, TimeSeriesSetFilter filter, RegionConfig region, Map<String, Box<PlotComplexType, ConfigFile>> plotBoxes, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,  TimeSeriesDisplayOptions displayOptions, ConfigFile configFile, List<PlotSeries> seriesList, List<PlotSeries> additionalSeriesList) throws ValidationException
	{
		// Null means the display refers to an unknown plot id, and then no series are added.
		SubPlotComplexType[] subPlotArray = getSubPlotComplexTypes(plotBoxes, configFile, element.getDisplayComplexTypeChoice6());
		if (subPlotArray == null) return;
		boolean showAsVerticalProfile = element.getShowAsVerticalProfile();

		for (SubPlotComplexType subPlot : subPlotArray)
		{
			SubPlot plot = new SubPlot(subPlot,displayOptions);
			if (!plot.isDrawingOrderInverted())
			{
				addAreaTimeSeriesSets(subPlot, filter, plot,  timeSeriesSetCache, null, region, configFile, seriesList);
				if (subPlot.getClusteredBars() != null)
				{
					if (subPlot.getClusteredBars().getBarCount() > 0)
					{
						addClusteredBarTimeSeriesSets(subPlot.getClusteredBars(), filter, plot, timeSeriesSetCache, region, configFile, seriesList);
					}
					else
					{
						// clustered bars configured with plain timeSeriesSet elements instead of bar elements
						addClusteredBarTimeSeriesSets(subPlot.getClusteredBars(), filter, plot, region, timeSeriesSetCache, seriesList, configFile);
					}
				}
			}
			addExplicitLines(subPlot, filter, showAsVerticalProfile, region,  timeSeriesSetCache, plot, configFile, seriesList);
			addLines(subPlot, filter, showAsVerticalProfile, region,  timeSeriesSetCache, plot, configFile, seriesList);
			addVariableWidthLines(subPlot, filter, region,  timeSeriesSetCache, plot, configFile, seriesList);
			addAdditional(subPlot, showAsVerticalProfile, region,  timeSeriesSetCache, plot, configFile, additionalSeriesList, displayOptions);
			if (plot.isDrawingOrderInverted())
			{
				if (subPlot.getClusteredBars() != null)
				{
					if (subPlot.getClusteredBars().getBarCount() > 0)
					{
						addClusteredBarTimeSeriesSets(subPlot.getClusteredBars(), filter, plot,  timeSeriesSetCache, region, configFile, seriesList);
					}
					else
					{
						// clustered bars configured with plain timeSeriesSet elements instead of bar elements
						addClusteredBarTimeSeriesSets(subPlot.getClusteredBars(), filter, plot, region, timeSeriesSetCache, seriesList, configFile);
					}
				}

				addAreaTimeSeriesSets(subPlot, filter, plot,  timeSeriesSetCache, null, region, configFile, seriesList);
			}
		}
	}

	private static SubPlotComplexType[] getSubPlotComplexTypes(Map<String, Box<PlotComplexType, ConfigFile>> plotBoxes, ConfigFile configFile, DisplayComplexTypeChoice6 choice6)
	{
		if (choice6.getPlotId() == null)
		{
			DisplayComplexTypeChoice6Sequence optionSequence = choice6.getDisplayComplexTypeChoice6Sequence();
			SubPlotComplexType[] subPlots = new SubPlotComplexType[optionSequence.getSubplotCount()];
			for (int j = 0, subPlotCount = optionSequence.getSubplotCount(); j < subPlotCount; j++)
			{
				subPlots[j] = optionSequence.getSubplot(j);
			}
			return subPlots;
		}
		Box<PlotComplexType, ConfigFile> plotBox = plotBoxes.get(choice6.getPlotId());
		if (plotBox == null)
		{
			logError("Plot id not found " + choice6.getPlotId() + " in display groups\n" + configFile);
			return null;
		}
		PlotComplexType plot = plotBox.getObject0();
		SubPlotComplexType[] subPlots = new SubPlotComplexType[plot.getSubplotCount()];
		for (int j = 0, subPlotCount = plot.getSubplotCount(); j < subPlotCount; j++)
		{
			subPlots[j] = plot.getSubplot(j);
		}
		return subPlots;
	}

	private static RelativeViewPeriodScroller getRelativeViewPeriodScroller(DisplayComplexType element, RegionConfig region, ConfigFile configFile) throws ValidationException
	{
		if (element.getRelativeViewPeriodScroller() == null) return null;
		TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[element.getRelativeViewPeriodScroller().getTimeSeriesSetCount()];
		for(int i=0;i<element.getRelativeViewPeriodScroller().getTimeSeriesSetCount();i++)
		{
			TimeSeriesSetComplexType castorTimeSeriesSet = element.getRelativeViewPeriodScroller().getTimeSeriesSet(i);
			timeSeriesSets[i] = TimeSeriesSet.createFromCastor(castorTimeSeriesSet,region, TimeZone.getDefault(), configFile);
		}
		RelativePeriod relativeViewPeriodCastor = CastorUtils.createRelativePeriodFromCastor(element.getRelativeViewPeriodScroller().getRelativeViewPeriod());
		return new RelativeViewPeriodScroller(new TimeSeriesSets(timeSeriesSets), relativeViewPeriodCastor);
	}

	/**
	 * Adds one series per line element. An element is skipped when the filter rejects its set or
	 * the set has no module instances. Each series is indexed by its position in seriesList.
	 */
	private static void addLines(SubPlotComplexType subPlot, TimeSeriesSetFilter filter, boolean showAsVerticalProfile, RegionConfig region, Map<TimeSeriesSetComplexType, TimeSeriesSet>
		timeSeriesSetCache, SubPlot plot, ConfigFile configFile, List<PlotSeries> seriesList) throws ValidationException
	{
		for (int k = 0, lineCount = subPlot.getSubPlotComplexTypeSequenceCount(); k < lineCount; k++)
		{
			SubPlotComplexTypeSequenceItem lineElement = subPlot.getSubPlotComplexTypeSequence(k).getSubPlotComplexTypeSequenceItem();
			LineElements lineElements = lineElement.getLineElements();
			TimeSeriesSet timeSeriesSet = getTimeSeriesSet(region, filter, timeSeriesSetCache, lineElement.getTimeSeriesSet(), seriesList.size(), configFile);
			if (timeSeriesSet == null || timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE)
			{
				continue;
			}
			if (showAsVerticalProfile)
			{
				timeSeriesSet = timeSeriesSet.addFlags(8);
			}
			ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions = ConfiguredDescriptiveStatisticalFunction.createFromCastor(lineElement);
			seriesList.add(new PlotSeries(timeSeriesSet.createForIndex(seriesList.size()), plot, lineElements, descriptiveStatisticFunctions, region, configFile));
		}
	}

	/**
	 * Additional series go to their own list and are not passed through the display filter. A
	 * separate subplot is made from a default subplot element. Because plot is reassigned, that
	 * subplot also carries later additional elements of the same subplot that do not ask for one.
	 */
	private static void addAdditional(SubPlotComplexType subPlot, boolean showAsVerticalProfile, RegionConfig region, Map<TimeSeriesSetComplexType, TimeSeriesSet>
		timeSeriesSetCache, SubPlot plot, ConfigFile configFile, List<PlotSeries> seriesList, TimeSeriesDisplayOptions displayOptions) throws ValidationException
	{
		for (int l = 0, additionalCount = subPlot.getAdditionalTimeSeriesCount(); l < additionalCount; l++)
		{
			AdditionalDisplayGroupsTimeSeriesComplexType additionalTimeSeries = subPlot.getAdditionalTimeSeries(l);

			if(additionalTimeSeries.getSeparateSubPlot())
			{
				plot = new SubPlot(new SubPlotComplexType(), displayOptions);
			}

			for (int i = 0, n = additionalTimeSeries.getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceCount(); i < n; i++)
			{
				AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem lineElement = additionalTimeSeries.getAdditionalDisplayGroupsTimeSeriesComplexTypeSequence(i).getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem();
				LineElements lineElements = lineElement.getLineElements();
				int plotIndex = seriesList.size();
				TimeSeriesSet timeSeriesSet = getUnfilteredTimeSeriesSet(region, timeSeriesSetCache, lineElement.getTimeSeriesSet(), plotIndex, additionalTimeSeries, configFile).createForPlotIndex(plotIndex);
				if (timeSeriesSet == null || timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE)
				{
					continue;
				}
				if (showAsVerticalProfile)
				{
					timeSeriesSet = timeSeriesSet.addFlags(8);
				}
				seriesList.add(new PlotSeries(timeSeriesSet.createForIndex(plotIndex), plot, lineElements,ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray(), region, configFile));
			}
		}
	}

	/**
	 * Like addLines, but for explicit line elements. Lines the current user may not view are
	 * skipped before their sets are resolved.
	 */
	private static void addExplicitLines(SubPlotComplexType subPlot, TimeSeriesSetFilter filter, boolean showAsVerticalProfile, RegionConfig region, Map<TimeSeriesSetComplexType, TimeSeriesSet>
		timeSeriesSetCache, SubPlot plot, ConfigFile configFile, List<PlotSeries> seriesList) throws ValidationException
	{
		for (int k = 0, lineCount = subPlot.getLineCount(); k < lineCount; k++)
		{
			SubPlotLineComplexType subPlotLine = subPlot.getLine(k);
			if(!Permissions.getInstance().hasPermission(subPlotLine.getViewPermission())) {
				continue;
			}
			TimeSeriesSet timeSeriesSet = getTimeSeriesSet(region, filter, timeSeriesSetCache, subPlotLine.getTimeSeriesSet(), seriesList.size(), configFile);
			if (timeSeriesSet == null || timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE)
			{
				continue;
			}
			if (showAsVerticalProfile)
			{
				timeSeriesSet = timeSeriesSet.addFlags(8);
			}
			ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions = ConfiguredDescriptiveStatisticalFunction.createFromCastor(subPlotLine);
			seriesList.add(new PlotSeries(timeSeriesSet.createForIndex(seriesList.size()), plot, subPlotLine.getLineElements(), descriptiveStatisticFunctions, region, configFile));
		}
	}

	/**
	 * Overload for series that are not additional, with no additional element.
	 */
	private static TimeSeriesSet getTimeSeriesSet(RegionConfig region, TimeSeriesSetFilter filter, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,  TimeSeriesSetComplexType timeSeriesSetElement,
		int seriesIndex, ConfigFile configFile) throws ValidationException
	{
		return getTimeSeriesSet(region, filter, timeSeriesSetCache, timeSeriesSetElement, seriesIndex, null, configFile);
	}

	/**
	 * Takes the shared unfiltered set, applies the display filter, and sets the plot index on what
	 * survives. Null means the filter rejected the set.
	 */
	private static TimeSeriesSet getTimeSeriesSet(RegionConfig region, TimeSeriesSetFilter filter, Map<TimeSeriesSetComplexType, TimeSeriesSet>
		timeSeriesSetCache, TimeSeriesSetComplexType timeSeriesSetComplexType, int seriesIndex, AdditionalDisplayGroupsTimeSeriesComplexType additionalElement, ConfigFile configFile) throws ValidationException
	{
		TimeSeriesSet unfilteredTimeSeriesSet = getUnfilteredTimeSeriesSet(region, timeSeriesSetCache, timeSeriesSetComplexType, seriesIndex, additionalElement, configFile);

		TimeSeriesSet timeSeriesSet = filter.filter(unfilteredTimeSeriesSet);
		if  (timeSeriesSet == null)	return null;
		timeSeriesSet = timeSeriesSet.createForPlotIndex(seriesIndex);
		return timeSeriesSet;

	}

	/**
	 * Caches by configuration element. The set stored is the one built by the first call, with
	 * that call's seriesIndex and additional element, and later calls for the same element return
	 * it unchanged.
	 */
	private static TimeSeriesSet getUnfilteredTimeSeriesSet(RegionConfig region, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, TimeSeriesSetComplexType timeSeriesSetComplexType, int seriesIndex, AdditionalDisplayGroupsTimeSeriesComplexType additionalElement, ConfigFile configFile) throws ValidationException
	{
		TimeSeriesSet unfilteredTimeSeriesSet = timeSeriesSetCache.get(timeSeriesSetComplexType);
		if (unfilteredTimeSeriesSet != null) return unfilteredTimeSeriesSet;
		unfilteredTimeSeriesSet = createUnfilteredTimeSeriesSet(region, timeSeriesSetComplexType, seriesIndex, additionalElement, configFile);
		timeSeriesSetCache.put(timeSeriesSetComplexType, unfilteredTimeSeriesSet);
		return unfilteredTimeSeriesSet;
	}

	/**
	 * Builds the set in GMT and reports a location set with a modifier-dependent constraint. For
	 * an additional element it adds that element's location selection filter and uses its name as
	 * the description.
	 */
	private static TimeSeriesSet createUnfilteredTimeSeriesSet(RegionConfig region,  TimeSeriesSetComplexType timeSeriesSetElement, int seriesIndex, AdditionalDisplayGroupsTimeSeriesComplexType additionalElement,ConfigFile configFile) throws ValidationException
	{
		TimeSeriesSet unfilteredTimeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetElement, region, TimeZoneUtils.GMT, seriesIndex, configFile);
		if(unfilteredTimeSeriesSet.getLocationSet()!=null && unfilteredTimeSeriesSet.getLocationSet().getConstraint().isModifierDependent()) {
		log.error("Location set with modifier dependent constraint is not allowed in display groups "+ unfilteredTimeSeriesSet.getLocationSet()+"\n"+ configFile);
		}
		if (additionalElement == null) return unfilteredTimeSeriesSet;
		TimeSeriesSet.SelectionFilter selectionFilter = getSelectionFilter(region, configFile, additionalElement);
		return unfilteredTimeSeriesSet.toBuilder().setLocationSelectionFilter(selectionFilter).setDescription(additionalElement.getName()).build();
	}

	/**
	 * Needs both the value set and the line-width set to survive the filter. Both get the same
	 * series index, and the marker color is optional.
	 */
	private static void addVariableWidthLines(SubPlotComplexType subPlot, TimeSeriesSetFilter filter, RegionConfig region, Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache, SubPlot plot, ConfigFile configFile, List<PlotSeries> seriesList) throws ValidationException
	{
		for (int k = 0, lineCount = subPlot.getVariableLineWidthCount(); k < lineCount; k++)
		{
			SubPlotVariableLineWidthComplexType subPlotLine = subPlot.getVariableLineWidth(k);
			if(!Permissions.getInstance().hasPermission(subPlotLine.getViewPermission())) {
				continue;
			}
			TimeSeriesSet timeSeriesSet = getTimeSeriesSet(region, filter, timeSeriesSetCache, subPlotLine.getValueTimeSeriesSet(), seriesList.size(), configFile);

			if (timeSeriesSet == null)
			{
				continue;
			}
			TimeSeriesSet lineWidthSeriesSet = getTimeSeriesSet(region, filter, timeSeriesSetCache, subPlotLine.getLineWidthTimeSeriesSet(), seriesList.size(), configFile);
			if(lineWidthSeriesSet==null)
			{
				continue;
			}
			subPlotLine.getMarkerColor();

			Color markerColor = subPlotLine.getMarkerColor() == null ? null : DataStoreCastorUtils.createColorFromCastor(subPlotLine.getMarkerColor());

			seriesList.add(new PlotSeries(timeSeriesSet.createForIndex(seriesList.size()), lineWidthSeriesSet.createForIndex(seriesList.size()), subPlotLine.getLineWidthScaleFactor(), plot, subPlotLine.getLineElements(), markerColor,
				ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray(), region, configFile ));
		}
	}

	/**
	 * Without an explorer id this is the display's own location (Location.NONE for plain
	 * displays). An unknown id is logged and gives null.
	 */
	private static Location getExplorerLocation(DisplayComplexType element, RegionConfig region, Location location)
	{
		if (element.getExplorerLocationId() == null) return location;
		Location explorerLocation = region.getLocations().get(element.getExplorerLocationId());
		if (explorerLocation != null)
		{
			return explorerLocation;
		}
		logError("Location id not found " + element.getExplorerLocationId() + " in display groups");
		return null;
	}

	/**
	 * The name comes from the display's configured name, else the location name, else the filter's
	 * description.
	 */
	private static String getPlotName(DisplayComplexType element, TimeSeriesSetFilter filter, Location location)
	{
		if (element.getName() != null) return element.getName();
		if (location != null && location != Location.NONE)
		{
			return location.getName();
		}
		if  (filter == null)
		{
			return "no name";
		}
		return filter.toString();
	}

	/**
	 * Each area gets a new unique color from a releaser local to this subplot. Configuration or
	 * handledColor may override it. Each set listed under an area becomes its own series sharing
	 * one SubPlotArea.
	 */
	private static void addAreaTimeSeriesSets(SubPlotComplexType subPlot, TimeSeriesSetFilter filter, SubPlot plot, Map<TimeSeriesSetComplexType, TimeSeriesSet>  timeSeriesSetCache , Color handledColor, RegionConfig region, ConfigFile configFile, List<PlotSeries> seriesList) throws ValidationException
	{
		if (subPlot.getAreaCount() == 0) return;
		final UniqueColorReleaser areaColor = new UniqueColorReleaser();

		for (int k = 0, areaCount = subPlot.getAreaCount(); k < areaCount; k++)
		{
			SubPlotAreaComplexType area = subPlot.getArea(k);
			if(!Permissions.getInstance().hasPermission(area.getViewPermission())) {
				continue;
			}
			Color color = areaColor.getUniqueColor();//een nieuwe kleur per area (die kan overruled worden uit de configuratie)

			SubPlotArea subPlotArea = new SubPlotArea(area, handledColor, color, region, configFile);
			TextAttributeFunction labelFunction = subPlotArea.getLabelFunction();

			for (int n = 0, n2 = area.getTimeSeriesSetCount(); n < n2; n++) //voor een area kunnen meerdere timeSeriesSetElements gespecificeerd worden
			{
				TimeSeriesSet timeSeriesSet = getTimeSeriesSet(region, filter,  timeSeriesSetCache, area.getTimeSeriesSet(n), seriesList.size(), configFile);
				if (timeSeriesSet == null)
				{
					continue;
				}

				ConfiguredDescriptiveStatisticalFunction[] descriptiveStatisticFunctions = ConfiguredDescriptiveStatisticalFunction.createFromCastor(area);
				// With a label, only the area's first listed set, at position 0, appears in the
				// legend. Without a label, every set does.
				boolean visibleInLegend = labelFunction==null || n == 0;
				seriesList.add(new PlotSeries(timeSeriesSet.createForIndex(seriesList.size()), plot, subPlotArea.getColor(), subPlotArea.getLineStyle(), visibleInLegend, true, true, false, subPlotArea, labelFunction, false, null, null, null,false, descriptiveStatisticFunctions));
			}
		}
	}

	/**
	 * Adds one series per bar whose set survives the filter. The view permission is checked once
	 * for the whole cluster. A rating axis is ignored and logged when the bars use the right axis.
	 * Unlike lines, these sets are not re-indexed with createForIndex.
	 */
	private static void addClusteredBarTimeSeriesSets(SubPlotClusteredBarsComplexType clusteredBars, TimeSeriesSetFilter filter, SubPlot plot,  Map<TimeSeriesSetComplexType, TimeSeriesSet> timeSeriesSetCache,  RegionConfig region, ConfigFile configFile, List<PlotSeries> seriesList) throws ValidationException
	{
		if (clusteredBars == null)
			return;
		if (!Permissions.getInstance().hasPermission(clusteredBars.getViewPermission()))
			return;
		for (int k = 0, barCount = clusteredBars.getBarCount(); k < barCount; k++)
		{
			SubPlotClusteredBarComplexType clusteredBar = clusteredBars.getBar(k);
			TimeSeriesSet timeSeriesSet = getTimeSeriesSet(region, filter,   timeSeriesSetCache, clusteredBar.getTimeSeriesSet(), seriesList.size(), configFile);
			if (timeSeriesSet != null)
			{
				boolean rightAxis = clusteredBars.getAxis() != null && clusteredBars.getAxis().getType() == 1;
				ClusteredBarElements clusteredBarElements = clusteredBar.getClusteredBarElements();
				if (clusteredBarElements != null)
				{
					if (clusteredBarElements.getRatingAxis() != null && rightAxis)
					{
						log.error("You cannot configure ratingAxis if the clusteredBars are attached to the right axis !");
					}
					RatingAxisComplexType ratingAxis = clusteredBarElements.getRatingAxis() == null || rightAxis ? null : clusteredBarElements.getRatingAxis();
					RatingAxis rAxis = ratingAxis != null ? new RatingAxis(ratingAxis.getParameterGroupId(), ratingAxis.getRatingCurve(), ratingAxis.getTransformationType()) : null;
					Color color = clusteredBarElements.getColor() == null ? null : DataStoreCastorUtils.createColorFromCastor(clusteredBarElements.getColor());
					seriesList.add(new PlotSeries(timeSeriesSet, plot, color, null, clusteredBarElements.getVisibleInLegend(), clusteredBarElements.getVisibleInTable(), clusteredBarElements.getVisibleInPlot(), true, null, createLabelFunction(region, clusteredBarElements.getLabel(), configFile), rightAxis, null, rAxis, null,false, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray()));
				}
				else
				{
					seriesList.add(new PlotSeries(timeSeriesSet, plot, null, null, true, true, true, true, null, null, rightAxis, null, null, null, false, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray()));
				}
			}
		}
	}

	/**
	 * Handles sets placed directly in the clustered bars element, giving each one default
	 * attributes. No view permission check is made here.
	 */
	@Deprecated
	private static void addClusteredBarTimeSeriesSets(SubPlotClusteredBarsComplexType clusteredBars, TimeSeriesSetFilter filter, SubPlot plot, RegionConfig region,  Map<TimeSeriesSetComplexType, TimeSeriesSet>  timeSeriesSetCache , List<PlotSeries> seriesList, ConfigFile configFile) throws ValidationException
	{
		if (clusteredBars == null)
			return;

		for (int k = 0, timeSeriesSetCount = clusteredBars.getTimeSeriesSetCount(); k < timeSeriesSetCount; k++)
		{
			TimeSeriesSet timeSeriesSet = getTimeSeriesSet(region, filter, timeSeriesSetCache,   clusteredBars.getTimeSeriesSet(k), seriesList.size(), configFile);
			if (timeSeriesSet != null)
			{
				boolean rightAxis = clusteredBars.getAxis() != null && clusteredBars.getAxis().getType() == 1;
				seriesList.add(new PlotSeries(timeSeriesSet, plot, null, null, true, true, true, true, null, null, rightAxis, null, null, null, false, ConfiguredDescriptiveStatisticalFunction.clasz.emptyArray()));
			}

		}
	}

	/**
	 * Returns the union of the display's explicit locations and of the children of its parent
	 * locations, in first-seen order. Null means the display names no locations. A display with
	 * only one location set returns that set directly. A single set and parent set pair is cached
	 * per build.
	 */
	private static Locations getAllOriginalLocations(DisplayComplexType element, Map<CompoundKey<LocationSet, LocationSet>, Locations> locationsCache, RegionConfig region)
	{
		CompoundKey<LocationSet, LocationSet> key = getSingleLocationSetAndSingleParentLocationSet(element, region);
		if (key != null)
		{
			if (key.getKey1() == null)
			{
				return key.getKey0();
			}
			Locations locations = locationsCache.get(key);
			if (locations != null)
			{
				return locations;
			}
		}
		Set<Location> result = new LinkedHashSet<Location>();
		retrieveOriginalLocations(element, region, result);
		retrieveChildLocations(element, region, result);
		if (result.isEmpty()) return null;
		Locations locations = LocationUtils.asList(result);
		if (key != null)
		{
			locationsCache.put(key, locations);
		}
		return locations;
	}

	/**
	 * Replaces each location with its parent when it has one and drops repeats, keeping first-seen
	 * order. Example: A1 and A2 (both with parent A) and B (no parent) give A, B.
	 */
	private static Locations getParents(Locations locations)
	{
		Location[] locationArray = new Location[locations.size()];
		int count = 0;
		Set<Location> parentLocations = new HashSet<Location>(locations.size());
		for (int j = 0, m = locations.size(); j < m; j++)
		{
			Location location = locations.get(j);
			if (location.getParentLocation() != Location.NONE)
			{
				location = location.getParentLocation();
			}
			if (parentLocations.add(location))
			{
				locationArray[count++] = location;
			}
		}
		return LocationUtils.asList(locationArray, 0, count);
	}

	/**
	 * Gives a cache key only when the display has at most one location choice and at most one
	 * parent choice, and both are set ids that resolve. Any explicit location id, unknown set, or
	 * an empty pair gives null.
	 */
	private static CompoundKey<LocationSet, LocationSet> getSingleLocationSetAndSingleParentLocationSet(DisplayComplexType element, RegionConfig region)
	{
		if (element.getDisplayComplexTypeChoice3Count() > 1) return null;
		if (element.getDisplayComplexTypeChoice4Count() > 1) return null;
		LocationSet locationSet, parentLocationSet;
		if (element.getDisplayComplexTypeChoice3Count() == 0)
		{
			locationSet = null;
		}
		else
		{
			String locationSetId = element.getDisplayComplexTypeChoice3(0).getDisplayComplexTypeChoice3Item().getLocationSetId();
			if (locationSetId == null) return null;
			locationSet = region.getLocationSets().get(locationSetId);
			if (locationSet == null) return null;
		}
		if (element.getDisplayComplexTypeChoice4Count() == 0)
		{
			parentLocationSet = null;
		}
		else
		{
			String parentLocationSetId = element.getDisplayComplexTypeChoice4(0).getDisplayComplexTypeChoice4Item().getParentLocationSetId();
			if (parentLocationSetId == null) return null;
			parentLocationSet = region.getLocationSets().get(parentLocationSetId);
			if (parentLocationSet == null) return null;
		}
		if (locationSet == null && parentLocationSet == null)
		{
			return null;
		}
		return new CompoundKey<LocationSet, LocationSet>(locationSet, parentLocationSet);
	}

	/**
	 * Adds explicitly listed locations and all members of listed location sets. Unknown ids are
	 * logged and skipped.
	 */
	private static void retrieveOriginalLocations(DisplayComplexType element, RegionConfig region, Set<Location> result)
	{
		for (int i = 0, locationCount = element.getDisplayComplexTypeChoice3Count(); i < locationCount; i++)
		{
			DisplayComplexTypeChoice3Item choice = element.getDisplayComplexTypeChoice3(i).getDisplayComplexTypeChoice3Item();
			if (choice.getLocationId() != null)
			{
				Location location = region.getLocations().get(choice.getLocationId());
				if (location == null)
				{
					logError("Location id not found " + choice.getLocationId() + " in display groups");
					continue;
				}
				result.add(location);
			}
			String locationSetId = choice.getLocationSetId();
			if (locationSetId != null)
			{
				retrieveLocationsForLocationSetId(region, result, locationSetId);
			}
		}
	}

	private static void retrieveLocationsForLocationSetId(RegionConfig region, Set<Location> result, String locationSetId)
	{
		LocationSet locationSet = region.getLocationSets().get(locationSetId);
		if (locationSet == null)
		{
			logError("Location set id not found " + locationSetId + " in display groups");
			return;
		}
		for (int j = 0, m = locationSet.size(); j < m; j++)
		{
			Location location = locationSet.get(j);
			result.add(location);
		}
	}


	/**
	 * For parent ids and parent set ids, adds the children but not the parents themselves. Unknown
	 * ids are logged and skipped.
	 */
	private static void retrieveChildLocations(DisplayComplexType element, RegionConfig region, Set<Location> result)
	{
		for (int i = 0, locationCount = element.getDisplayComplexTypeChoice4Count(); i < locationCount; i++)
		{
			DisplayComplexTypeChoice4Item choice = element.getDisplayComplexTypeChoice4(i).getDisplayComplexTypeChoice4Item();
			if (choice.getParentLocationId() != null)
			{
				Location location = region.getLocations().get(choice.getParentLocationId());
				if (location == null)
				{
					logError("parent location id not found " + choice.getParentLocationId() + " in display groups");
					continue;
				}
				retrieveChildLocations(location, result);
			}
			if (choice.getParentLocationSetId() != null)
			{
				LocationSet locationSet = region.getLocationSets().get(choice.getParentLocationSetId());
				if (locationSet == null)
				{
					logError("parent location set id not found " + choice.getParentLocationSetId() + " in display groups");
				}
				else
				{
					for (int j = 0, m = locationSet.size(); j < m; j++)
					{
						retrieveChildLocations(locationSet.get(j), result);
					}
				}
			}
		}
	}

	/**
	 * Adds only direct children. A location without children has the Location.NONE sentinel and
	 * adds nothing.
	 */
	private static void retrieveChildLocations(Location location, Set<Location> result)
	{
		Locations childLocations = location.getChildLocations();
		if (childLocations == Location.NONE) return;
		for (int j = 0, m = childLocations.size(); j < m; j++)
		{
			result.add(childLocations.get(j));
		}
	}

	/**
	 * Collects threshold locations from ids and sets into a hash set, so their order is not kept.
	 * Null means none are configured.
	 */
	private static Locations getThresholdLocations(DisplayComplexType element, RegionConfig region)
	{
		Set<Location> result = new HashSet<Location>();
		for (int i = 0, locationCount = element.getDisplayComplexTypeChoice5Count(); i < locationCount; i++)
		{
			DisplayComplexTypeChoice5Item choice = element.getDisplayComplexTypeChoice5(i).getDisplayComplexTypeChoice5Item();
			if (choice.getThresholdLocationId() != null)
			{
				Location location = region.getLocations().get(choice.getThresholdLocationId());
				if (location == null)
				{
					logError("Location id not found " + choice.getThresholdLocationId() + " in display groups");
					continue;
				}
				result.add(location);
			}
			if (choice.getThresholdLocationSetId() != null)
			{
				LocationSet locationSet = region.getLocationSets().get(choice.getThresholdLocationSetId());
				if (locationSet == null)
				{
					logError("Location set id not found " + choice.getThresholdLocationSetId() + " in display groups");
				}
				else
				{
					for (int j = 0, m = locationSet.size(); j < m; j++)
					{
						result.add(locationSet.get(j));
					}
				}
			}
		}
		return result.isEmpty() ? null : LocationUtils.asList(result);
	}

	/**
	 * Logs with a fixed prefix, which callers use for configuration lookups that fail.
	 */
	public static void logError(String message)
	{
		log.error("LocalDataStore.Error: " + message);
	}

	/**
	 * Walks the nodes after the given group in array order while keeping a stack of open ancestor
	 * groups. Stack levels are popped until the node's parent is on top. The walk stops when only
	 * the start group is left and the node is still not its child, because the subtree has ended
	 * there. Scalar and sample sets are mapped to their plot. A set seen again keeps its first
	 * position but points to the later plot.
	 */
	private Map<TimeSeriesSet, PlotNode> getTimeSeriesSets(GroupNode topologyNode)
	{
		Map<TimeSeriesSet, PlotNode> timeSeriesSets = new LinkedHashMap<TimeSeriesSet, PlotNode>();
		LinkedList<GroupNode> parents = new LinkedList<GroupNode>();
		parents.add(topologyNode);

		for (int j = topologyNode.getIndex() + 1, count = nodes.length; j < count; j++)
		{
			Node node = nodes[j];
			while (node.getParent() != parents.getLast())
			{
				if (parents.size() == 1)
					return timeSeriesSets;

				parents.removeLast();
			}

			if (node instanceof GroupNode)
			{
				parents.add((GroupNode) node);
				continue;
			}

			PlotNode plotNode = (PlotNode) node;
			TimeSeriesSets timeSeries = plotNode.getTimeSeriesSets();
			for (int i = 0, m = timeSeries.size(); i < m; i++)
			{
				TimeSeriesSet timeSeriesSet = timeSeries.get(i);
				if (timeSeriesSet.isScalarOrSample())
				{
					timeSeriesSets.put(timeSeriesSet, plotNode);
				}
			}
		}
		return timeSeriesSets;
	}

	/**
	 * Linear search by configured id, first match in node order. Plots and groups are both
	 * searched.
	 */
	public Node getNode(String nodeId)
	{
		for (Node node : nodes)
		{
			if (TextUtils.equals(node.id, nodeId))
			{
				return node;
			}
		}

		return null;
	}

	/**
	 * Matches on the node's name and its parent's name, so top-level nodes, which have no parent,
	 * never match.
	 */
	public Node getNodeByName(String parentNodeName, String nodeName)
	{
		for (Node node : nodes)
		{
			if (TextUtils.equals(node.name, nodeName))
			{
				GroupNode parent = node.parent;

				if (parent != null && TextUtils.equals(parent.getName(), parentNodeName))
				{
					return node;
				}
			}
		}

		return null;
	}

	/**
	 * Uses the plot's own edit permission, or else the nearest ancestor group's. Null when neither
	 * the plot nor any ancestor sets one.
	 */
	public static String getEditPermission(PlotNode plot)
	{
		if (plot.getEditPermission() != null)
		{
			return plot.getEditPermission();
		}
		GroupNode displayGroupNode = plot.getParent();
		if (displayGroupNode == null)
		{
			return null;
		}



		if (displayGroupNode.getEditPermission()!=null)
		{
			return displayGroupNode.getEditPermission();
		}


		while (displayGroupNode.getParent() != null)
		{
			displayGroupNode = displayGroupNode.getParent();
			if (displayGroupNode.getEditPermission()!=null)
			{
				return displayGroupNode.getEditPermission();
			}
		}
		return null;
	}

	/**
	 * Linear search for the first group whose topology id equals the segment node's id. The id
	 * maps built in the constructor are not used here.
	 */
	public GroupNode getDisplayGroup(SegmentNode branch)
	{
		for (Node node : nodes)
		{
			if (node instanceof PlotNode) continue;
			GroupNode displayGroupNode = (GroupNode) node;
			if (TextUtils.equals(displayGroupNode.getTopologyNodeId(), branch.getNode().getId()))
			{
				return displayGroupNode;
			}
		}
		return null;
	}

	/**
	 * Returns the scalar and sample sets of the topology node's groups, or TimeSeriesSets.NONE
	 * when there are none.
	 */
	public TimeSeriesSets getScalarsAndSamplesForTopologyNode(SegmentNode branch)
	{
		Map<TimeSeriesSet, PlotNode> timeSeriesSets = getScalarsAndSamplesWithPlotNodesForTopologyNode(branch);
		if (timeSeriesSets.isEmpty()) return TimeSeriesSets.NONE;
		return new TimeSeriesSets(timeSeriesSets.keySet());
	}

	/**
	 * A group mapped to the segment's topology id takes priority. Otherwise the results of each
	 * configured display group id are merged in order, and unknown ids are skipped without
	 * logging. An empty map is returned when nothing matches.
	 */
	public Map<TimeSeriesSet, PlotNode> getScalarsAndSamplesWithPlotNodesForTopologyNode(SegmentNode branch)
	{
		GroupNode topologyGroupNode = topologyNodeIdMap.get(branch.getNode().getId());
		if (topologyGroupNode != null)
		{
			return getTimeSeriesSets(topologyGroupNode);
		}

		String[] displayGroupIds = branch.getNode().getDisplayGroupIds();
		if (displayGroupIds == null)
		{
			return Collections.emptyMap();
		}

		Map<TimeSeriesSet, PlotNode> result = null;
		for (String displayGroupId : displayGroupIds)
		{
			GroupNode displayGroupNode = groupNodeIdMap.get(displayGroupId);
			if (displayGroupNode != null)
			{
				if (result == null)
				{
					result = new LinkedHashMap<>();
				}
				result.putAll(getTimeSeriesSets(displayGroupNode));
			}
		}

		return result == null ? Collections.emptyMap() : result;
	}

	public PlotNode getPlotNode(SegmentNode branch, int plotIndex)
	{
		return getPlotNode(getDisplayGroups(branch), plotIndex);
	}

	/**
	 * Treats the plots of several groups as one numbered list. Example: groups with 3 and 2 plots
	 * and plotIndex 4 give the second group's plot 1. A negative or too large index gives null.
	 */
	public PlotNode getPlotNode(GroupNode[] displayGroupNodes, int plotIndex)
	{
		if (plotIndex < 0)
		{
			return null;
		}

		int count = 0;
		for (GroupNode displayGroupNode : displayGroupNodes)
		{
			int plotCount = getPlotCount(displayGroupNode);
			if (plotIndex < count + plotCount)
			{
				return getPlotNode(displayGroupNode, plotIndex - count);
			}
			count += plotCount;
		}
		return null;
	}

	/**
	 * Relies on a group's plots being stored directly after it. A subgroup or a plot of another
	 * parent at that position gives null.
	 */
	public PlotNode getPlotNode(GroupNode displayGroupNode, int plotIndex)
	{
		int index = displayGroupNode.getIndex() + 1 + plotIndex;
		if (index >= nodes.length)
		{
			return null;
		}

		Node node = nodes[index];
		if (!(node instanceof PlotNode))
		{
			return null;
		}

		if (node.getParent() != displayGroupNode)
		{
			return null;
		}

		return (PlotNode) node;
	}

	public int getPlotIndex(SegmentNode branch, Parameters parameters, Locations locations, EnsembleSelection ensembleSelection, int presetPlotIndex)
	{
		return getPlotIndex(getDisplayGroups(branch), parameters, locations, ensembleSelection, presetPlotIndex);
	}

	/**
	 * Keeps the preset index when that plot shows the same locations, or the same parameters with
	 * the same first ensemble selection. Otherwise the first matching plot over all groups is
	 * returned, numbered as in getPlotNode, or -1.
	 */
	public int getPlotIndex(GroupNode[] displayGroupNodes, Parameters parameters, Locations locations, EnsembleSelection ensembleSelection, int presetPlotIndex)
	{
		PlotNode preSelectedPlotNode = getPlotNode(displayGroupNodes, presetPlotIndex);
		if (preSelectedPlotNode != null)
		{
			TimeSeriesSets timeSeriesSets = preSelectedPlotNode.getTimeSeriesSets();
			if (timeSeriesSets.getLocations(Period.ANY_TIME).equals(locations))
			{
				return presetPlotIndex;
			}
			if (timeSeriesSets.getParameters().equals(parameters))
			{
				if (timeSeriesSets.getFirstEnsembleSelection().equals(ensembleSelection))
				{
					return presetPlotIndex;
				}
			}
		}

		int count = 0;
		for (GroupNode displayGroupNode : displayGroupNodes)
		{
			int plotIndex = getPlotIndex(displayGroupNode, parameters, locations, ensembleSelection);
			if (plotIndex != -1)
			{
				return count + plotIndex;
			}
			count += getPlotCount(displayGroupNode);
		}

		return -1;
	}

	/**
	 * Scans only the plots directly following the group and stops with -1 at the first node that
	 * is not one of them. A match on locations alone, or on parameters with ensemble selection,
	 * returns the local index.
	 */
	public int getPlotIndex(GroupNode displayGroupNode, Parameters parameters, Locations locations, EnsembleSelection ensembleSelection)
	{
		int plotIndex = 0;
		for (int i = displayGroupNode.getIndex() + 1; i < nodes.length; i++)
		{
			Node plotNode = nodes[i];
			if (!(plotNode instanceof PlotNode))
			{
				return -1;
			}

			if (plotNode.getParent() != displayGroupNode)
			{
				return -1;
			}

			TimeSeriesSets timeSeriesSets = ((PlotNode) plotNode).getTimeSeriesSets();
			if (timeSeriesSets.getLocations(Period.ANY_TIME).equals(locations))
			{
				return plotIndex;
			}
			if (timeSeriesSets.getParameters().equals(parameters))
			{
				if (timeSeriesSets.getFirstEnsembleSelection().equals(ensembleSelection))
				{
					return plotIndex;
				}
			}

			plotIndex++;
		}
		return -1;
	}

	/**
	 * Counts the plots stored directly after the group, stopping at the first subgroup or node of
	 * another parent. Example: group G, plot of G, plot of G, subgroup of G gives 2.
	 */
	public int getPlotCount(GroupNode displayGroupNode)
	{
		int count = 0;
		for (int i = displayGroupNode.getIndex() + 1; i < nodes.length; i++)
		{
			Node node = nodes[i];
			if (!(node instanceof PlotNode))
			{
				return count;
			}

			if (node.getParent() != displayGroupNode)
			{
				return count;
			}

			count++;
		}
		return count;
	}

	/**
	 * Configured group ids take priority over the topology id lookup. One unknown id, or an id
	 * naming a plot, is logged and makes the whole result empty.
	 */
	public GroupNode[] getDisplayGroups(SegmentNode branch)
	{
		String[] displayGroupIds = branch.getNode().getDisplayGroupIds();

		if (displayGroupIds == null || displayGroupIds.length == 0)
		{
			// use TopologyNodeId logic
			GroupNode displayGroupNode = getDisplayGroup(branch);
			return displayGroupNode == null ? GroupNode.clasz.emptyArray() : new GroupNode[]{displayGroupNode};
		}

		// use configured display group ids
		GroupNode[] displayGroupNodes = new GroupNode[displayGroupIds.length];
		for (int i = 0; i < displayGroupIds.length; i++)
		{
			String displayGroupId = displayGroupIds[i];
			Node node = getNode(displayGroupId);
			if (node == null)
			{
				log.error("display group id :" + displayGroupId + " is not defined");
				return GroupNode.clasz.emptyArray();
			}
			if (node instanceof PlotNode)
			{
				log.error("Config.Error: display id '" + displayGroupId + "' was configured where a display group id should be configured");
				return GroupNode.clasz.emptyArray();
			}
			displayGroupNodes[i] = (GroupNode) node;
		}

		return displayGroupNodes;
	}

	public int getNodeCount()
	{
		return nodes.length;
	}

	public boolean isEmpty()
	{
		return nodes.length == 0;
	}

	public Node getNode(int i)
	{
		return nodes[i];
	}

	public Period getValidPeriod()
	{
		return validPeriod;
	}

	/**
	 * Adds this object's shallow size, one Period and the node array to the sizes of all nodes.
	 */
	public long getMemoryUsage()
	{
		long size = clasz.getShallowMemorySize()+ Period.clasz.getShallowMemorySize()+ MemorySizeUtils.getShallowSizeOf(nodes);
		for(Node node: nodes)
		{
			size+=node.getMemorySize();
		}
		return size;
	}

	public static long getLastMemoryUsage()
	{
		DisplayGroups displayGroups = lastRef.get();
		if(displayGroups==null)
		{
			return 0;
		}

		return displayGroups.getMemoryUsage();
	}

	/**
	 * Visits plots in node order. Only exact PlotNode instances are checked, and for each the
	 * class breaks of its first subplot showing the group are taken. A plot whose first such
	 * subplot has no breaks is passed over for the next plot.
	 */
	public ClassBreaks getFirstClassBreaks(ParameterGroup group)
	{
		for(Node node : nodes)
		{
			if(node.getClass()==PlotNode.class)
			{
				PlotNode plotNode = (PlotNode) node;
				SubPlot subPlot = plotNode.getFirstPlot(group);
				if(subPlot!=null && subPlot.getClassBreaks()!=null)
				{
					return subPlot.getClassBreaks();
				}
			}
		}

		return null;
	}
}
