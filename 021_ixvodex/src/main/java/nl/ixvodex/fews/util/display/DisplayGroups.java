/*
 * Builds the display groups configuration into a flat tree of group nodes and plot nodes, which
 * callers walk by index, and caches the most recent result. getInstance unmarshals the
 * configuration and prepares time series sets for the shared plots. It then recurses through the
 * groups depth first, appending each group before its children, so a node's index is its position
 * in the nodes array and each subtree is a contiguous run after its group. Each display becomes a
 * PlotNode whose series are narrowed to the display's locations and constraint, then to the
 * locations visible at the given time; displays and groups left empty are dropped. The locations
 * touched are split into visible and invisible, so a later call can reuse the cached instance
 * while each of them keeps the visibility it had.
 */
package nl.ixvodex.fews.util.display;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.DisplayComplexType;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice2Item;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice3Item;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice4;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoice4Sequence;
import nl.ixvodex.fews.castor.DisplayComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.DisplayGroupComplexType;
import nl.ixvodex.fews.castor.DisplayGroupComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.DisplayGroupsComplexType;
import nl.ixvodex.fews.castor.LineElements;
import nl.ixvodex.fews.castor.PlotComplexType;
import nl.ixvodex.fews.castor.RatingAxisComplexType;
import nl.ixvodex.fews.castor.SubPlotAreaComplexType;
import nl.ixvodex.fews.castor.SubPlotComplexType;
import nl.ixvodex.fews.castor.SubPlotComplexTypeSequenceItem;
import nl.ixvodex.fews.castor.SubPlotLineComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.ThresholdAxisScalingEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.util.ColorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Instances come only from getInstance; the constructor also derives whether location visibility
 * can be treated as fixed.
 */
public class DisplayGroups {

	private final static Logger log = Logger.getLogger(DisplayGroups.class);
	/**
	 * Returned when there is no configuration file or it cannot be unmarshalled; it has no nodes
	 * and a null config, and it is never stored in last.
	 */
	public static final DisplayGroups NONE = new DisplayGroups(Node.EMPTY_ARRAY, Location.EMPTY_ARRAY, Location.EMPTY_ARRAY, false, null, null);
	/**
	 * Most recently built instance, reused by getInstance when the configuration file, region
	 * config, description flag and location visibility all still match; shared by every caller of
	 * this class.
	 */
	private static DisplayGroups last = null;

	/**
	 * Depth-first order: each group precedes its descendants, and every node's index equals its
	 * position in this array.
	 */
	private final Node[] nodes;
	private final Location[] visibleLocations, invisibleLocations;
	/**
	 * When true, areSameLocationsVisibleAsForTime skips its per-location checks.
	 */
	private final boolean locationsVisibilityTimeIndependent;
	private final boolean descriptionsVisible;
	private final RegionConfig regionConfig;
	private final ConfigFile configFile;

	private DisplayGroups(final Node[] nodes,
	                      final Location[] visibleLocations,
	                      final Location[] invisibleLocations,
	                      final boolean descriptionsVisible,
	                      final RegionConfig regionConfig,
	                      final ConfigFile configFile) {
		// With assertions enabled, null entries are rejected; the lookup methods below dereference
		// every element.
		assert !ObjectArrayUtils.containsNull(nodes);
		assert !ObjectArrayUtils.containsNull(visibleLocations);
		assert !ObjectArrayUtils.containsNull(invisibleLocations);

		this.nodes = nodes;
		this.visibleLocations = visibleLocations;
		this.invisibleLocations = invisibleLocations;
		// Visibility is treated as fixed only when no used location is invisible now and
		// Location.isAwaysVisible holds for the visible ones; otherwise each cache check rechecks
		// every location.
		this.locationsVisibilityTimeIndependent = invisibleLocations.length == 0 && Location.isAwaysVisible(visibleLocations);
		this.descriptionsVisible = descriptionsVisible;
		this.regionConfig = regionConfig;
		this.configFile = configFile;
	}

	/**
	 * Base of the tree entries: index is the node's position in the owning nodes array, and parent
	 * is null for top-level groups.
	 */
	public static abstract class Node {
		public static final Node[] EMPTY_ARRAY = new Node[0];
		private final int index;
		private final String name;
		private final GroupNode parent;

		public Node(final int index, final String name, final GroupNode parent) {
			this.index = index;
			this.name = name;
			this.parent = parent;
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

		@Override
		public String toString() {
			return name;
		}

		/**
		 * Nodes match when they have the same concrete class, the same name and equal parents,
		 * compared recursively up to the root; index is ignored, so same-named nodes under equal
		 * parents compare equal.
		 */
		@Override
		public boolean equals(final Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			final Node node = (Node) o;

			if (!TextUtils.equals(name, node.name)) return false;
			if (parent != null ? !parent.equals(node.parent) : node.parent != null) return false;

			return true;
		}

		/**
		 * Only the name is hashed, which stays consistent with equals because equal nodes always
		 * share a name.
		 */
		@Override
		public int hashCode() {
			return name.hashCode();
		}
	}

	/**
	 * Group entry carrying a topology node id, matched by searchForMatchingTopologyNode, and view
	 * and edit permissions; getEditPermission lets a plot inherit the nearest non-null edit
	 * permission from its ancestors.
	 */
	public static class GroupNode extends Node {
		private final String topologyNodeId;
		private final String viewPermission;
		private final String editPermission;

		public GroupNode(
			final int index,
			final String name,
			final GroupNode parent,
			final String topologyNodeId,
			final String viewPermission,
			final String editPermission) {
			super(index, name, parent);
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
	}

	/**
	 * One drawn series: the time series set, the SubPlot settings shared by its subplot, and its
	 * line or area styling. Fields are package-private and read through PlotNode's indexed
	 * getters.
	 */
	public static class PlotSeries {
		final TimeSeriesSet seriesSet;
		final SubPlot subPlot;
		final Color color;
		final String lineStyle, label;
		final boolean visibleInLegend;
		final SubPlotArea area;
		final boolean rightAxis;
		final ParameterDisplayMarker marker;
		final RatingAxisComplexType ratingAxisComplexType;

		public PlotSeries(final TimeSeriesSet seriesSet,
		                  final SubPlot subPlot,
		                  final Color color,
		                  final String lineStyle,
		                  final String label,
		                  final boolean visibleInLegend,
		                  final SubPlotArea area,
		                  final boolean rightAxis,
		                  final ParameterDisplayMarker marker,
		                  final RatingAxisComplexType ratingAxisComplexType) {
			this.seriesSet = seriesSet;
			this.subPlot = subPlot;
			this.color = color;
			this.lineStyle = lineStyle;
			this.label = label;
			this.visibleInLegend = visibleInLegend;
			this.area = area;
			this.rightAxis = rightAxis;
			this.marker = marker;
			this.ratingAxisComplexType = ratingAxisComplexType;
		}

		/**
		 * Builds a line series from optional line elements. With no line elements, or with a part
		 * missing, the defaults are no color, no line style, no label, left axis, shown in legend,
		 * no marker and no rating axis.
		 */
		public PlotSeries(final TimeSeriesSet seriesSet, final SubPlot subPlot, final SubPlotArea area, final LineElements lineElements) throws ValidationException {
			this.seriesSet = seriesSet;
			this.subPlot = subPlot;
			this.area = area;

			this.color = lineElements == null || lineElements.getColor() == null
				? null
				: CastorUtils.createColorFromCastor(lineElements.getColor());
			this.lineStyle = lineElements == null || lineElements.getLineStyle() == null
				? null
				: TextUtils.intern(lineElements.getLineStyle().toString());

			this.label = lineElements == null ? null : TextUtils.intern(lineElements.getLabel());
			// Only axis type 1 puts the series on the right axis; any other type, or no axis,
			// keeps it on the left.
			this.rightAxis = lineElements == null || lineElements.getAxis() == null
				? false
				: lineElements.getAxis().getType() == 1;

			// Defaults to true unless the flag is set, so an explicit false is the only way to
			// hide a series from the legend.
			this.visibleInLegend = lineElements == null || !lineElements.hasVisibleInLegend()
				? true
				: lineElements.getVisibleInLegend();
			this.marker = lineElements == null || lineElements.getMarkerElements() == null ? null : new ParameterDisplayMarker(lineElements.getMarkerElements());
			this.ratingAxisComplexType = lineElements == null || lineElements.getRatingAxis() == null
				? null
				: lineElements.getRatingAxis();
		}
	}

	/**
	 * A display leaf holding its series in configuration order: for each subplot, its areas first,
	 * then its lines, then its sequence items. The per-series getters take an index from 0 to
	 * size()-1.
	 */
	public static class PlotNode extends Node {
		private final PlotSeries[] series;
		private final String text;
		private final RelativePeriod relativeViewPeriod;
		private final Location explorerLocation;
		private final int nrOfRecentForecasts;
		private final Locations thresholdLocations;
		private final int legendFontSize;
		private final int axisTitleFontSize;
		private final int tickFontSize;

		public PlotNode(
			final int index,
			final String name,
			final GroupNode parent,
			final PlotSeries[] series,
			final String text,
			final RelativePeriod relativeViewPeriod,
			final Location explorerLocation,
			final int nrOfRecentForecasts,
			final Locations thresholdLocations,
			final int legendFontSize,
			final int axisTitleFontSize,
			final int tickFontSize) {
			super(index, name, parent);
			this.series = series;
			this.text = text;
			this.relativeViewPeriod = relativeViewPeriod;
			this.explorerLocation = explorerLocation;
			this.nrOfRecentForecasts = nrOfRecentForecasts;
			this.thresholdLocations = thresholdLocations;
			this.legendFontSize = legendFontSize;
			this.axisTitleFontSize = axisTitleFontSize;
			this.tickFontSize = tickFontSize;
		}

		/**
		 * Returns the display text, which may be name;description, instead of the plain name the
		 * base class returns.
		 */
		@Override
		public String toString() {
			return text;
		}

		public RelativePeriod getRelativeViewPeriod() {
			return relativeViewPeriod;
		}

		public int getNrOfRecentForecasts() {
			return nrOfRecentForecasts;
		}

		public Location getExplorerLocation() {
			return explorerLocation;
		}

		public Locations getThresholdLocations() {
			return thresholdLocations;
		}

		/**
		 * Uses the first location of the first series; null when there are no series, though nodes
		 * built by this class always have at least one.
		 */
		public Location getFirstLocation() {
			if (series.length == 0)
				return null;
			return series[0].seriesSet.getLocations().getFirst();
		}

		/**
		 * Returns the index of the first series whose rating axis refers to the given parameter
		 * group's id, or -1 if none; series without a rating axis are skipped.
		 */
		public int getPlotIndexFirstRightAxisTicksPlot(ParameterGroup parameterGroup) {
			for (int i = 0; i < series.length; i++)
				if (series[i].ratingAxisComplexType != null)
					if (series[i].ratingAxisComplexType.getParameterGroupId().equals(parameterGroup.getId()))
						return i;
			return -1;
		}

		/**
		 * Returns the SubPlot of the first series whose parameter belongs to the given group,
		 * compared with equals, or null when none does.
		 */
		public SubPlot getFirstPlot(ParameterGroup parameterGroup) {
			for (int i = 0; i < series.length; i++) {
				final PlotSeries s = series[i];
				if (s.seriesSet.getParameter().getGroup().equals(parameterGroup))
					return s.subPlot;
			}
			return null;
		}

		/**
		 * Matches the set by reference, so it must be the exact instance this node holds, such as
		 * one returned by getSet; line series return null because they carry no area.
		 */
		public SubPlotArea getArea(final TimeSeriesSet set) {
			for (int i = 0; i < series.length; i++) {
				final PlotSeries s = series[i];
				if (s.seriesSet == set)
					return s.area;
			}
			return null;
		}

		/**
		 * Largest threshold count over all series' subplots, 0 when there are no series. Example:
		 * subplots with 1 and Integer.MAX_VALUE give Integer.MAX_VALUE.
		 */
		public int getMaxThresholdsIncluded() {
			int res = 0;
			for (int i = 0; i < series.length; i++) {
				final SubPlot subPlot = series[i].subPlot;
				if (subPlot.getMaxThresholdsIncluded() > res)
					res = subPlot.getMaxThresholdsIncluded();
			}
			return res;
		}

		public int size() {
			return series.length;
		}

		public TimeSeriesSet getSet(final int index) {
			return series[index].seriesSet;
		}

		/**
		 * Builds a new TimeSeriesSets on each call, from the series sets in series order.
		 */
		public TimeSeriesSets getTimeSeriesSets() {
			final TimeSeriesSet res [] = new TimeSeriesSet[series.length];
			for (int i = 0; i < series.length; i++)
				res[i] = series[i].seriesSet;
			return new TimeSeriesSets(res);
		}

		public SubPlot getSubPlot(final int index) {
			return series[index].subPlot;
		}

		public Color getColor(final int index) {
			return series[index].color;
		}

		public String getLineStyle(final int index) {
			return series[index].lineStyle;
		}

		public String getLabel(final int index) {
			return series[index].label;
		}

		/**
		 * The primitive flag is boxed on return, as in rightAxis below.
		 */
		public Boolean isVisibleInLegend(final int index) {
			return series[index].visibleInLegend;
		}

		public Boolean rightAxis(final int index) {
			return series[index].rightAxis;
		}

		public ParameterDisplayMarker getMarker(final int index) {
			return series[index].marker;
		}

		public RatingAxisComplexType getRatingAxisComplexType(final int index) {
			return series[index].ratingAxisComplexType;
		}

		public int getLegendFontSize() {
			return legendFontSize;
		}

		public int getAxisTitleFontSize() {
			return axisTitleFontSize;
		}

		public int getTickFontSize() {
			return tickFontSize;
		}
	}



	/**
	 * Axis and layout settings of one configured subplot; the same instance is passed to every
	 * PlotSeries of that subplot.
	 */
	public static class SubPlot {
		private Double min = null;
		private final Double max;
		private final double axisScaleUnit;
		private final double lowerMarginPercentage;
		private final double upperMarginPercentage;
		private final int plotWeight;
		private final boolean inverted;
		private final int maxThresholdsIncluded;
		private final Boolean convertDatum;
		private boolean stackPlot = false;
		private long forecastConfidenceTimeSpan1;
		private long forecastConfidenceTimeSpan2;
		private long forecastConfidenceTimeSpan3;

		public SubPlot(final SubPlotComplexType castor) throws ValidationException {
			// Absent min, max and convertDatum stay null so callers can tell unset from a value.
			this.min = castor.hasMin() ? new Double(castor.getMin()) : null;
			this.max = castor.hasMax() ? new Double(castor.getMax()) : null;
			this.convertDatum = castor.hasConvertDatum() ? Boolean.valueOf(castor.getConvertDatum()) : null;
			this.stackPlot = castor.getStackPlot();
			// NaN marks an unset axis scale unit.
			this.axisScaleUnit = castor.hasAxisScaleUnit() ? castor.getAxisScaleUnit() : Double.NaN;
			// An explicit margin always wins; otherwise a fixed bound gives 0 and a free bound
			// gives 5. Example: min set and no lower margin gives 0, while neither set gives 5.
			// The upper margin follows the same rule with max.
			this.lowerMarginPercentage = castor.hasMin() && !castor.hasLowerMarginPercentage() ? 0 : castor.hasLowerMarginPercentage() ? castor.getLowerMarginPercentage() : 5;
			this.upperMarginPercentage = castor.hasMax() && !castor.hasUpperMarginPercentage() ? 0 : castor.hasUpperMarginPercentage() ? castor.getUpperMarginPercentage() : 5;
			this.plotWeight = castor.hasPlotWeight() ? castor.getPlotWeight() : 1;
			this.inverted = castor.hasInverted() ? castor.getInverted() : false;
			// Maps the threshold scaling option to a count: VALUE_0 gives 0, VALUE_1 gives
			// Integer.MAX_VALUE, and anything else, including no value, gives 1.
			if ( castor.getThresholdAxisScaling() == ThresholdAxisScalingEnumStringType.VALUE_0 )
				this.maxThresholdsIncluded = 0;
			else if ( castor.getThresholdAxisScaling() == ThresholdAxisScalingEnumStringType.VALUE_1)
				this.maxThresholdsIncluded = Integer.MAX_VALUE;
			else
				this.maxThresholdsIncluded = 1;
			final TimeSpanComplexType timeSpan1 = castor.getForecastConfidenceTimeSpan1();
			final TimeSpanComplexType timeSpan2 = castor.getForecastConfidenceTimeSpan2();
			final TimeSpanComplexType timeSpan3 = castor.getForecastConfidenceTimeSpan3();
			// Long.MIN_VALUE marks a time span that is not configured.
			this.forecastConfidenceTimeSpan1 = timeSpan1 == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(timeSpan1);
			this.forecastConfidenceTimeSpan2 = timeSpan2 == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(timeSpan2);
			this.forecastConfidenceTimeSpan3 = timeSpan3 == null ? Long.MIN_VALUE : CastorUtils.createTimeSpanFromCastor(timeSpan3);
		}

		public boolean isInverted() {
			return inverted;
		}

		public int getMaxThresholdsIncluded() {
			return maxThresholdsIncluded;
		}

		public Double getMin() {
			return min;
		}

		public Double getMax() {
			return max;
		}

		public Boolean getConvertDatum() {
			return convertDatum;
		}

		public Boolean getStackPlot() {
			return stackPlot;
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

		public double getAxisScaleUnit() {
			return axisScaleUnit;
		}

		public double getLowerMarginPercentage() {
			return lowerMarginPercentage;
		}

		public double getUpperMarginPercentage() {
			return upperMarginPercentage;
		}

		public int getPlotWeight() {
			return plotWeight;
		}
	}

	/**
	 * Fill settings of one area in a subplot, shared by every series created from that area.
	 */
	public static class SubPlotArea {
		private Color color = null;
		private boolean includesZero = false;

		public SubPlotArea(final SubPlotAreaComplexType castor, final Color subPlotColor, final Color generatedColor)
			throws ValidationException {
			// Color precedence: the area's own color, then the subplot color, then the generated
			// color.
			if (castor.getColor() != null) {
				this.color = CastorUtils.createColorFromCastor(castor.getColor());
			} else if (subPlotColor != null) {
				this.color = subPlotColor;
			} else {
				this.color = generatedColor;
			}
			// Opaqueness is a percentage scaled to an alpha of 0 to 255 and truncated; for example
			// 50 gives 0.5 * 255 = 127.5, stored as 127. It applies to whichever color was chosen
			// above.
			if (castor.hasOpaquenessPercentage() && color != null) {
				final int alpha = (int) ((castor.getOpaquenessPercentage() / 100.0) * 255.0);
				this.color = ColorUtils.createAlphaColor(color, alpha);
			}
			// includesZero stays false unless it is configured.
			if (castor.hasIncludesZeros()) {
				this.includesZero = castor.getIncludesZeros();
			}
		}

		public Color getColor() {
			return color;
		}

		public boolean getIncludesZero() {
			return includesZero;
		}
	}



    /**
     * Uses the default display groups file and the default region config from the data store's
     * config, with descriptions hidden.
     */
    public static DisplayGroups getInstance(final DataStore dataStore, final long time) {
		final Config config = dataStore.getConfig();
		final ConfigFile configFile = config.getSystemConfigFiles().getDefaults().get(SystemConfigType.DISPLAY_GROUPS);
	    final RegionConfig regionConfig = config.getDefaultRegionConfig();
        return getInstance(configFile, regionConfig, false, time);
    }

    /**
     * Returns the cached instance when it was built from an equal file, the same region config
     * object and the same description flag, and every location it used still has the visibility it
     * had then; otherwise it rebuilds and replaces the cache.
     */
    public static DisplayGroups getInstance(final ConfigFile configFile, final RegionConfig regionConfig, final boolean descriptionsVisible, final long time) {
		if (configFile == null)
			return NONE;
		DisplayGroups res = last;
		if (res != null &&
		    res.configFile.equals(configFile) &&
		    res.regionConfig == regionConfig &&
		    res.descriptionsVisible == descriptionsVisible &&
		    res.areSameLocationsVisibleAsForTime(time))
			return res;

		final DisplayGroupsComplexType displayGroupsComplexType;
		try {
			// An unreadable configuration yields NONE, which is not cached, so the next call tries
			// again.
			displayGroupsComplexType = configFile.unmarshal(DisplayGroupsComplexType.class);
		} catch (DataStoreException e) {
			log.error(e.getMessage(), e);
			return NONE;
		}

		// Collects every location a display used, before the visibility filter, so locations that
		// are hidden now are still tracked for the cache check.
		final Set<Location> usedLocations = new HashSet<Location>();
		final List<Node> nodes = new ArrayList<Node>();
		final Map<String, PlotComplexType> plots = new HashMap<String, PlotComplexType>();
		// Indexes shared plots by id; with a duplicate id the later plot replaces the earlier one,
		// and the clash is logged.
		for (int i = 0, n = displayGroupsComplexType.getPlotCount(); i < n; i++) {
			final PlotComplexType plot = displayGroupsComplexType.getPlot(i);
			Object o = plots.put(plot.getId(), plot);
			if (o != null) {
				logError("Duplicate plot id found " + plot.getId() + " in display groups");
			}
		}
		// Sets are prepared once per shared plot and found again by the identity of the castor
		// object when a display references that plot.
		final Map<TimeSeriesSetComplexType, TimeSeriesSet> plotTimeSeriesSets = createTimeSeriesSets(plots.values(), regionConfig, configFile);
		// Top-level groups get a null parent.
		for (int i = 0, n = displayGroupsComplexType.getDisplayGroupCount(); i < n; i++) {
			final DisplayGroupComplexType displayGroupComplexType = displayGroupsComplexType.getDisplayGroup(i);
			createDisplayGroupNodeFromCastor(displayGroupComplexType, regionConfig, plots, plotTimeSeriesSets, null, nodes, descriptionsVisible, configFile, time, usedLocations);
		}

		// Splits the used locations by their visibility at build time;
		// areSameLocationsVisibleAsForTime compares later times against this split.
		final List<Location> visibleLocations = new ArrayList<Location>();
		final List<Location> invisibleLocations = new ArrayList<Location>();
		for (Location location : usedLocations)
			if (location.isVisible(time))
				visibleLocations.add(location);
			else
				invisibleLocations.add(location);
		res = new DisplayGroups(nodes.toArray(new Node[nodes.size()]), visibleLocations.toArray(new Location[visibleLocations.size()]), invisibleLocations.toArray(new Location[invisibleLocations.size()]), descriptionsVisible, regionConfig, configFile);
		last = res;
		return res;
    }

	/**
	 * Creates a TimeSeriesSet for each sequence item of every subplot of the given plots, keyed by
	 * the castor set object itself. An IdentityHashMap makes lookups match that exact
	 * configuration object, not an equal-looking one. Sets that fail validation are logged and
	 * left out, so a lookup for them returns null. Subplot lines and areas are not covered here.
	 */
	public static Map<TimeSeriesSetComplexType, TimeSeriesSet> createTimeSeriesSets(
		final Collection<PlotComplexType> plots,
		final RegionConfig regionConfig,
		final ConfigFile configFile) {
		// Sized at twice the plot count as a starting capacity; the map grows if there are more
		// sets.
		final Map<TimeSeriesSetComplexType, TimeSeriesSet> res = new IdentityHashMap<TimeSeriesSetComplexType, TimeSeriesSet>(plots.size() * 2);
		for (PlotComplexType plot : plots) {
			for (int i = 0, n = plot.getSubplotCount(); i < n; i++) {
				final SubPlotComplexType subPlot = plot.getSubplot(i);
				for (int j = 0, m = subPlot.getSubPlotComplexTypeSequenceCount(); j < m; j++) {
					final SubPlotComplexTypeSequenceItem item = subPlot.getSubPlotComplexTypeSequence(j).getSubPlotComplexTypeSequenceItem();
					final TimeSeriesSet seriesSet;
					try {
						seriesSet = TimeSeriesSet.createFromCastor(item.getTimeSeriesSet(), regionConfig, DateUtils.GMT);
					} catch (ValidationException e) {
						log.error("Config.Error: " + e.getMessage() + '\n' + configFile);
						continue;
					}
					res.put(item.getTimeSeriesSet(), seriesSet);
				}
			}
		}
		return res;
	}

    /**
     * Appends a group node, then handles each of its choice items in order: a plain display, one
     * display per location, one display per parent location, or a nested group. A group that ends
     * up with no descendants is removed again.
     */
    private static void createDisplayGroupNodeFromCastor(
		final DisplayGroupComplexType displayGroupComplexType,
		final RegionConfig regionConfig,
		final Map plots,
		final Map<TimeSeriesSetComplexType, TimeSeriesSet> plotTimeSeriesSets,
		final GroupNode parent,
		final List<Node> nodes,
		final boolean descriptionsVisible,
		final ConfigFile configFile,
		final long displayTime,
		final Set<Location> usedLocations) {
        // The index is the current list size, which is the position the node takes when appended.
        final GroupNode node = new GroupNode(
			nodes.size(),
			TextUtils.intern(displayGroupComplexType.getName()),
			parent,
			TextUtils.intern(displayGroupComplexType.getNodeId()),
			TextUtils.intern(displayGroupComplexType.getViewPermission()),
			TextUtils.intern(displayGroupComplexType.getEditPermission()));
	    nodes.add(node);
		for (int i = 0, n = displayGroupComplexType.getDisplayGroupComplexTypeChoiceCount(); i < n; i++) {
			final DisplayGroupComplexTypeChoiceItem choice = displayGroupComplexType.getDisplayGroupComplexTypeChoice(i).getDisplayGroupComplexTypeChoiceItem();
			// A plain display passes its constraint on unapplied, and its locations may be null,
			// which means no location filter.
			if (choice.getDisplay() != null) {
				final DisplayComplexType displayComplexType = choice.getDisplay();
				final Locations locations = getLocations(displayComplexType, regionConfig);
				final Location.Constraint constraint;
				try {
					// A constraint error skips only this display; the other choices of the group
					// are still processed.
					constraint = Location.createAllValidConstraintFromCastor(displayComplexType.getLocationConstraints(), displayComplexType.getName(), configFile);
				} catch (Exception e) {
					log.error("Config.Error:Location constraint error in display " + displayComplexType.getName() + ' ' + e.getMessage() + '\n' + configFile);
					continue;
				}

				try {
					createDisplayNodeFromCastor(displayComplexType, regionConfig, plots, plotTimeSeriesSets, node, nodes, descriptionsVisible, locations, constraint, null, displayTime, usedLocations);
				} catch (ValidationException e) {
					log.error("Config.Error:" + e.getMessage() + '\n' + configFile);
				}
			} else if (choice.getSingleLocationDisplays() != null) {
				final DisplayComplexType displayComplexType = choice.getSingleLocationDisplays();
				Locations locations = getLocations(displayComplexType, regionConfig);
				// This branch needs an explicit location list, because it creates one node per
				// location.
				if (locations == null) {
					log.error("Config.Error:For singleLocationDisplays it is required to specify a location set " + displayComplexType.getName() + '\n' + configFile);
					continue;
				}
				try {
					final Location.Constraint constraint = Location.createAllValidConstraintFromCastor(displayComplexType.getLocationConstraints(), displayComplexType.getName(), configFile);
					// The constraint is applied to the list up front here, so no constraint is
					// passed on.
					locations = locations.getSubSet(constraint);
				} catch (Exception e) {
					log.error("Config.Error:Location constraint error in display " + displayComplexType.getName() + ' ' + e.getMessage() + '\n' + configFile);
					continue;
				}

				// One node per location, in sorted order, each restricted to that single location;
				// the location also becomes the node's explorer location unless one is configured.
				final Locations sortedLocations = locations.getSorted();
				for (int j = 0, m = sortedLocations.size(); j < m; j++) {
					final Location location = sortedLocations.get(j);
					final Locations locationFilter = location.asList();
					try {
						createDisplayNodeFromCastor(displayComplexType, regionConfig, plots, plotTimeSeriesSets, node, nodes, descriptionsVisible, locationFilter, null, location, displayTime, usedLocations);
					} catch (ValidationException e) {
						// As in the other branches, a validation error skips only this display.
						log.error("Config.Error:" + e.getMessage() + '\n' + configFile);
					}
				}
			} else if (choice.getSingleParentLocationDisplays() != null) {
				final DisplayComplexType displayComplexType = choice.getSingleParentLocationDisplays();
				Locations locations = getLocations(displayComplexType, regionConfig);
				if (locations == null) {
					log.error("Config.Error:For singleParentLocationDisplays it is required to specify a location set " + displayComplexType.getName());
					continue;
				}
				try {
					final Location.Constraint constraint = Location.createAllValidConstraintFromCastor(displayComplexType.getLocationConstraints(), displayComplexType.getName(), configFile);
					locations = locations.getSubSet(constraint);
				} catch (Exception e) {
					log.error("Config.Error:Location constraint error in display " + displayComplexType.getName() + ' ' + e.getMessage() + '\n' + configFile);
					continue;
				}

				// Locations are replaced by their parents, or kept when they have none, giving one
				// node per distinct parent.
				final Locations parents = getParents(locations);
				final Locations sortedParents = parents.getSorted();
				for (int j = 0, m = sortedParents.size(); j < m; j++) {
					final Location location = sortedParents.get(j);
					// Each node covers the parent and those of its children that passed the
					// constraint.
					final Locations locationFilter = getLocationAndChildren(locations, location);
					try {
						createDisplayNodeFromCastor(displayComplexType, regionConfig, plots, plotTimeSeriesSets, node, nodes, descriptionsVisible, locationFilter, null, location, displayTime, usedLocations);
					} catch (ValidationException e) {
						log.error("Config.Error:" + e.getMessage() + '\n' + configFile);
					}
				}
            } else {
                final DisplayGroupComplexType displayGrpComplexType = choice.getDisplayGroup();
                // The recursion appends the nested subtree right after the current position,
                // keeping the depth-first order.
                createDisplayGroupNodeFromCastor(displayGrpComplexType, regionConfig, plots, plotTimeSeriesSets, node, nodes, descriptionsVisible, configFile, displayTime, usedLocations);
            }
        }
        // If nothing was appended after this group, its node is still last and is removed, so
        // empty groups vanish. Indexes of earlier nodes stay valid because only the last entry is
        // removed, and since nested groups are checked first, a chain of empty groups disappears
        // from the bottom up.
        if (nodes.get(nodes.size() - 1) == node)
            nodes.remove(nodes.size() - 1);
    }

	/**
	 * Builds one plot node for a display, restricted to the given locations and optional
	 * constraint, and appends it only if at least one series remains.
	 */
	private static void createDisplayNodeFromCastor(
		final DisplayComplexType displayComplexType,
		final RegionConfig regionConfig,
		final Map plots,
		final Map<TimeSeriesSetComplexType, TimeSeriesSet> plotTimeSeriesSets,
		final GroupNode parent,
		final List<Node> nodes,
		final boolean showDescriptions,
		final Locations locations,
		final Location.Constraint locationConstraint,
		final Location nodeLocation,
		final long displayTime,
		final Set<Location> usedLocations) throws ValidationException {
		final Location explorerLocation = getExplorerLocation(displayComplexType, regionConfig, nodeLocation);
        final String name = getPlotName(displayComplexType, locations, explorerLocation).intern();
		final String description = TextUtils.intern(displayComplexType.getDescription());
		// With descriptions shown and a description that differs from the name, the text becomes
		// name;description, for example Plot A;River level; otherwise it is just the name.
		final String text = showDescriptions && description != null && !name.equals(description)
			? (name + ';' + description).intern()
			: name;
        // Only the first choice is read: either an inline subplot list or a reference to a shared
        // plot by id.
        final DisplayComplexTypeChoice4 choice = displayComplexType.getDisplayComplexTypeChoice4(0);
	    final int tickLabelFontSize, axisTitleFontSize, legendFontSize;
        final SubPlotComplexType[] subPlots;
        if (choice.getPlotId() == null) {
            final DisplayComplexTypeChoice4Sequence sequence = choice.getDisplayComplexTypeChoice4Sequence();
		    // Inline font sizes default to -1 when not configured; a shared plot's sizes are taken
		    // as its getters return them.
		    tickLabelFontSize = sequence.hasTickLabelFontSize() ? sequence.getTickLabelFontSize() : -1;
		    axisTitleFontSize = sequence.hasAxisTitleFontSize() ? sequence.getAxisTitleFontSize() : -1;
		    legendFontSize = sequence.hasLegendFontSize() ? sequence.getLegendFontSize() : -1;
            subPlots = new SubPlotComplexType[sequence.getSubplotCount()];
            for (int i = 0, n = sequence.getSubplotCount(); i < n; i++)
                subPlots[i] = sequence.getSubplot(i);
        } else {
            final PlotComplexType plot = (PlotComplexType) plots.get(choice.getPlotId());
            // An unknown plot id drops the display without creating a node.
            if (plot == null) {
                logError("Plot id not found " + choice.getPlotId() + " in display groups");
                return;
            }
		    tickLabelFontSize = plot.getTickLabelFontSize();
		    axisTitleFontSize = plot.getAxisTitleFontSize();
		    legendFontSize = plot.getLegendFontSize();
            subPlots = new SubPlotComplexType[plot.getSubplotCount()];
            for (int i = 0, n = plot.getSubplotCount(); i < n; i++)
                subPlots[i] = plot.getSubplot(i);
        }

		final RelativePeriod relativeViewPeriod = displayComplexType.getRelativeViewPeriod() == null ? null : CastorUtils.createRelativePeriodFromCastor(displayComplexType.getRelativeViewPeriod());

		final int nrOfRecentForecasts = displayComplexType.getNrOfRecentForecasts();

		final Locations thresholdLocations = getThresholdLocations(displayComplexType, regionConfig);

		final List<PlotSeries> series = new ArrayList<PlotSeries>();

	    for (int i = 0; i < subPlots.length; i++) {
            final SubPlotComplexType subPlot = subPlots[i];
		    // One SubPlot per configured subplot, shared by all of its series.
		    final SubPlot key = new SubPlot(subPlot);

            // color stays null, so each area falls back to its own configured color or a generated
            // one.
            Color color = null;

            // Area series are added before line series, which fixes their order within the node.
            if (subPlot.getAreaCount() > 0)
                addAreaTimeSeriesSets(subPlot, series, key, color, locations, locationConstraint, regionConfig, displayTime, usedLocations);

            for (int j = 0; j < subPlot.getLineCount(); j++) {
		        final SubPlotLineComplexType subPlotLineComplexType = subPlot.getLine(j);
				// Sets prepared for shared plots are reused; inline sets are created here.
				TimeSeriesSet seriesSet = plotTimeSeriesSets.get(subPlotLineComplexType.getTimeSeriesSet());
				if (seriesSet == null)
					seriesSet = TimeSeriesSet.createFromCastor(subPlotLineComplexType.getTimeSeriesSet(), regionConfig, DateUtils.GMT);
				// The set is narrowed first by the location list, then by the constraint; a null
				// or empty result skips the line.
				if (locations != null)
                    seriesSet = seriesSet.createSubSet(locations);
                if (locationConstraint != null)
                    seriesSet = seriesSet.createSubSet(locationConstraint);
                if (seriesSet == null || seriesSet.getLocations().isEmpty())
                    continue;
                // Recorded before the visibility filter, so currently invisible locations still
                // reach usedLocations and the cache check.
                addToUsedLocations(seriesSet.getLocations(), usedLocations);

                // Only locations visible at the display time are kept; if none remain, the line is
                // skipped.
                seriesSet = TimeSeriesSet.retainVisibleLocations(seriesSet, displayTime);
		        if (seriesSet.getLocations().isEmpty())
			        continue;

                series.add(new PlotSeries(seriesSet, key, null, subPlotLineComplexType.getLineElements()));
            }

		    // Sequence items are handled like lines, but they read their line elements from the
		    // item.
		    for (int j = 0, m = subPlot.getSubPlotComplexTypeSequenceCount(); j < m; j++) {
				final SubPlotComplexTypeSequenceItem item = subPlot.getSubPlotComplexTypeSequence(j).getSubPlotComplexTypeSequenceItem();
			    final LineElements lineElements = item.getLineElements();
		        TimeSeriesSet seriesSet = plotTimeSeriesSets.get(item.getTimeSeriesSet());
				if (seriesSet == null)
					seriesSet = TimeSeriesSet.createFromCastor(item.getTimeSeriesSet(), regionConfig, DateUtils.GMT);
				if (locations != null)
                    seriesSet = seriesSet.createSubSet(locations);
                if (locationConstraint != null)
                    seriesSet = seriesSet.createSubSet(locationConstraint);
                if (seriesSet == null || seriesSet.getLocations().isEmpty())
                    continue;
                addToUsedLocations(seriesSet.getLocations(), usedLocations);

                seriesSet = TimeSeriesSet.retainVisibleLocations(seriesSet, displayTime);
		        if (seriesSet.getLocations().isEmpty())
			        continue;

		        series.add(new PlotSeries(seriesSet, key, null, lineElements));
		    }
		}

        // Displays with no drawable series produce no node.
        if (series.isEmpty())
            return;
		PlotSeries seriesArray[] = series.toArray(new PlotSeries[series.size()]);

        // The index is the list size, which is the node's position once it is added.
        final PlotNode displayNode = new PlotNode(nodes.size(), name, parent, seriesArray, text, relativeViewPeriod, explorerLocation, nrOfRecentForecasts, thresholdLocations, legendFontSize, axisTitleFontSize, tickLabelFontSize);
        nodes.add(displayNode);
    }

	/**
	 * A null list adds nothing; duplicates collapse in the set.
	 */
	private static void addToUsedLocations(final Locations locations, final Set<Location> usedLocations) {
		if (locations != null) {
			for (int i = 0; i < locations.size(); i++)
				usedLocations.add(locations.get(i));
		}
	}

	/**
	 * A configured explorer location id wins over the node's location; an unknown id logs an error
	 * and yields null, not the node's location.
	 */
	private static Location getExplorerLocation(final DisplayComplexType displayComplexType, final RegionConfig regionConfig, final Location nodeLocation) {
		if (displayComplexType.getExplorerLocationId() == null)
			return nodeLocation;
		final Location res = regionConfig.getLocations().get(displayComplexType.getExplorerLocationId());
		if (res != null)
			return res;
		logError("Location id not found " + displayComplexType.getExplorerLocationId() + " in display groups");
		return null;
	}

	/**
	 * Name precedence: the configured name, the explorer location name, the text no name when
	 * there is no filter, the first filter location that has child locations, then the first
	 * filter location. Example: filter [A, P] where only P has children gives P's name.
	 */
	private static String getPlotName(final DisplayComplexType displayComplexType, final Locations filter, final Location explorerLocation) {
		if (displayComplexType.getName() != null)
			return displayComplexType.getName();
		if (explorerLocation != null)
			return explorerLocation.getName();
		if (filter == null)
			return "no name";

		for (int i = 0, n = filter.size(); i < n; i++) {
			Location location = filter.get(i);
			if (location.getChildLocations() != null)
				return location.getName();
		}

		// The filter is expected to be non-empty; getLocations returns null rather than an empty
		// list.
		assert !filter.isEmpty();
		return filter.get(0).getName();

	}

	/**
	 * Adds one series per area time series set, each drawn in its area's color. Area sets are
	 * always created from configuration rather than looked up in the prepared map.
	 */
	private static void addAreaTimeSeriesSets(
		final SubPlotComplexType subPlotComplexType,
		final List<PlotSeries> series,
		final SubPlot subPlot,
		final Color subPlotColor,
		final Locations locations,
		final Location.Constraint locationConstraint,
		final RegionConfig regionConfig,
		final long displayTime,
		final Set<Location> usedLocations) throws ValidationException {
        // A new releaser is made for each subplot, and one color is drawn from it for every area,
        // even when the area configures its own color.
        final UniqueColorReleaser uniqueColorReleaser = new UniqueColorReleaser();
        for (int i = 0, n = subPlotComplexType.getAreaCount(); i < n; i++) {
            final SubPlotAreaComplexType areaComplexType = subPlotComplexType.getArea(i);

			final Color generatedColor = uniqueColorReleaser.getUniqueColor();
			final SubPlotArea area = new SubPlotArea(areaComplexType, subPlotColor, generatedColor);

            for (int j = 0; j < areaComplexType.getTimeSeriesSetCount(); j++) {
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(areaComplexType.getTimeSeriesSet(j), regionConfig, DateUtils.GMT);
                if (locations != null)
                   timeSeriesSet = timeSeriesSet.createSubSet(locations);
                if (locationConstraint != null)
                    timeSeriesSet = timeSeriesSet.createSubSet(locationConstraint);
                if (timeSeriesSet == null || timeSeriesSet.getLocations().isEmpty())
                	continue;
                addToUsedLocations(timeSeriesSet.getLocations(), usedLocations);

		        timeSeriesSet = TimeSeriesSet.retainVisibleLocations(timeSeriesSet, displayTime);
		        if (timeSeriesSet.getLocations().isEmpty())
			        continue;

                // Area series use the area color, have no line style or label, are shown in the
                // legend, stay on the left axis, and have no marker or rating axis.
                series.add(new PlotSeries(timeSeriesSet, subPlot, area.getColor(), null, null, true, area, false, null, null));
            }
        }
    }

    /**
     * Combines explicit locations and location sets, then children of parent locations, in that
     * order; the LinkedHashSet drops duplicates and keeps first-seen order. Returns null, not an
     * empty list, when nothing resolves.
     */
    private static Locations getLocations(final DisplayComplexType displayComplexType, final RegionConfig regionConfig) {
        final Set res = new LinkedHashSet();
		retrieveLocations(displayComplexType, regionConfig, res);
		retrieveChildLocations(displayComplexType, regionConfig, res);
		return res.isEmpty() ? null : LocationUtils.asList(res);
    }

    /**
     * Maps each location to its parent, or keeps it when it has none, and drops repeats in
     * first-seen order. Example: A and B under P, and C without a parent, give [P, C].
     */
    private static Locations getParents(final Locations locations) {
		final Location[] res = new Location[locations.size()];
		int j = 0;
		final Set<Location> set = new HashSet<Location>(locations.size());
		for (int i = 0, n = locations.size(); i < n; i++) {
			Location location = locations.get(i);
			if (location.getParentLocation() != null)
				location = location.getParentLocation();
			final boolean successful = set.add(location);
			if (successful)
				res[j++] = location;
		}
		return LocationUtils.asList(res, 0, j);
	}

    /**
     * Returns the location's children that appear in locations, then the location itself if it
     * appears there. Example: with locations [A, B, C] and P the parent of A and B, P gives [A,
     * B], because P itself is not in the list, and C gives [C].
     */
    private static Locations getLocationAndChildren(final Locations locations, final Location location) {
		final Locations children = location.getChildLocations();
		final int childCount = children == null ? 0 : children.size();
		final Location res[] = new Location[1 + childCount];
		int j = 0;
		final Set<Location> set = new HashSet<Location>(locations.size());
		if (children != null)
			for (int i = 0; i < childCount; i++) {
				final Location child = children.get(i);
				if (locations.contains(child)) {
					final boolean successful = set.add(child);
					if (successful)
						res[j++] = child;
				}
			}
		if (locations.contains(location) && !set.contains(location))
			res[j++] = location;
		return LocationUtils.asList(res, 0, j);
	}

	/**
	 * Resolves explicit location ids and location set ids against the region config; unknown ids
	 * are logged and skipped.
	 */
	private static void retrieveLocations(final DisplayComplexType displayComplexType, final RegionConfig regionConfig, final Set list) {
		for (int i = 0, n = displayComplexType.getDisplayComplexTypeChoiceCount(); i < n; i++) {
			final DisplayComplexTypeChoiceItem choice = displayComplexType.getDisplayComplexTypeChoice(i).getDisplayComplexTypeChoiceItem();
			if (choice.getLocationId() != null) {
				final Location location = regionConfig.getLocations().get(choice.getLocationId());
				if (location == null) {
					logError("Location id not found " + choice.getLocationId() + " in display groups");
					continue;
				}
				list.add(location);
			}
			if (choice.getLocationSetId() != null) {
				final LocationSet locationSet = regionConfig.getLocationSets().get(choice.getLocationSetId());
				if (locationSet == null) {
					logError("Location set id not found " + choice.getLocationSetId() + " in display groups");
					continue;
				}
				for (int j = 0, m = locationSet.size(); j < m; j++) {
					final Location location = locationSet.get(j);
					list.add(location);
				}
			}
		}
	}

	/**
	 * Adds the direct children of each configured parent location, or of every location in a
	 * parent location set; the parents themselves are not added.
	 */
	private static void retrieveChildLocations(final DisplayComplexType displayComplexType, final RegionConfig regionConfig, final Set list) {
		for (int i = 0, n = displayComplexType.getDisplayComplexTypeChoice2Count(); i < n; i++) {
			final DisplayComplexTypeChoice2Item choice = displayComplexType.getDisplayComplexTypeChoice2(i).getDisplayComplexTypeChoice2Item();
			if (choice.getParentLocationId() != null) {
				final Location parentLocation = regionConfig.getLocations().get(choice.getParentLocationId());
				if (parentLocation == null) {
					logError("parent location id not found " + choice.getParentLocationId() + " in display groups");
					continue;
				}
				retrieveChildLocations(parentLocation, list);
			}
			if (choice.getParentLocationSetId() != null) {
				final LocationSet parentLocationSet = regionConfig.getLocationSets().get(choice.getParentLocationSetId());
				if (parentLocationSet == null) {
					logError("parent location set id not found " + choice.getParentLocationSetId() + " in display groups");
					continue;
				}
				for (int j = 0, m = parentLocationSet.size(); j < m; j++) {
					final Location parentLocation = parentLocationSet.get(j);
					retrieveChildLocations(parentLocation, list);
				}
			}
		}
	}

	/**
	 * Only direct children are added; a location without children adds nothing.
	 */
	private static void retrieveChildLocations(final Location location, final Set list) {
		final Locations childLocations = location.getChildLocations();
		if (childLocations == null)
			return;
		for (int i = 0, n = childLocations.size(); i < n; i++) {
			final Location childLocation = childLocations.get(i);
			list.add(childLocation);
		}
	}

	/**
	 * A HashSet is used, so the resulting order does not follow configuration order; the result is
	 * null when no threshold location is configured or resolved.
	 */
	private static Locations getThresholdLocations(final DisplayComplexType displayComplexType, final RegionConfig regionConfig) {
		final Set res = new HashSet();
		for (int i = 0, n = displayComplexType.getDisplayComplexTypeChoice3Count(); i < n; i++) {
			final DisplayComplexTypeChoice3Item choice = displayComplexType.getDisplayComplexTypeChoice3(i).getDisplayComplexTypeChoice3Item();
			if (choice.getThresholdLocationId() != null) {
				final Location location = regionConfig.getLocations().get(choice.getThresholdLocationId());
				if (location == null) {
					logError("Location id not found " + choice.getThresholdLocationId() + " in display groups");
					continue;
				}
				res.add(location);
			}
			if (choice.getThresholdLocationSetId() != null) {
				final LocationSet locationSet = regionConfig.getLocationSets().get(choice.getThresholdLocationSetId());
				if (locationSet == null) {
					logError("Location set id not found " + choice.getThresholdLocationSetId() + " in display groups");
					continue;
				}
				for (int j = 0, m = locationSet.size(); j < m; j++) {
					final Location location = locationSet.get(j);
					res.add(location);
				}
			}
		}
		return res.isEmpty() ? null : LocationUtils.asList(res);
	}

	/**
	 * Prefixes messages so they share one error tag in the log.
	 */
	public static void logError(final String msg) {
		log.error("LocalDataStore.Error: " + msg);
	}

    /**
     * Collects the sets of every plot in the group's subtree by scanning forward from the group. A
     * stack holds the chain of groups from the given group downward; when a node's parent is not
     * on top, groups are popped until it is, and if only the given group is left and still does
     * not match, the subtree has ended. Example: with G0, P1(G0), G2(G0), P3(G2), G4(null),
     * starting at G0 collects P1 and P3, then stops at G4.
     */
    public TimeSeriesSets getTimeSeriesSets(final GroupNode groupNode) {
        final ArrayList<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>();
        final LinkedList<GroupNode> parentStack = new LinkedList<GroupNode>();
        parentStack.add(groupNode);
        for (int i = groupNode.getIndex() + 1; i < nodes.length; i++) {
            Node node = nodes[i];
            while (node.getParent() != parentStack.getLast()) {
                if (parentStack.size() == 1)
                    return new TimeSeriesSets(res);
                parentStack.removeLast();
            }
            if (node instanceof GroupNode)
                parentStack.add((GroupNode) node);
            else {
                final PlotNode plotNode = (PlotNode) node;
                final TimeSeriesSets sets = plotNode.getTimeSeriesSets();
                for (int j = 0, n = sets.size(); j < n; j++)
                    res.add(sets.get(j));
            }
        }
        return new TimeSeriesSets(res);
    }

    /**
     * Returns the nearest non-null edit permission, starting at the plot's parent group and
     * walking up; null when the plot has no parent or no ancestor sets one.
     */
    public String getEditPermission(final PlotNode plotNode) {
        GroupNode groupNode = plotNode.getParent();
		if (groupNode == null)
			return null;
        if (groupNode.getEditPermission() != null)
            return groupNode.getEditPermission();
        while (groupNode.getParent() != null) {
            final GroupNode parent = groupNode.getParent();
            if (parent.getEditPermission() != null)
                return parent.getEditPermission();
            groupNode = parent;
        }
        return null;
    }

    /**
     * Returns the first group, in node order, whose topology node id matches; plot nodes are
     * skipped.
     */
    public GroupNode searchForMatchingTopologyNode(final String topologyNodeId) {
        for (int i = 0; i < nodes.length; i++) {
			final Node node = nodes[i];
	        if (!(node instanceof PlotNode)) {
		        final GroupNode groupNode = (GroupNode) node;
                if (TextUtils.equals(groupNode.getTopologyNodeId(), topologyNodeId))
                    return groupNode;
            }
        }
        return null;
	}

	/**
	 * Treats index as an offset past the group's position, so index 0 is the node right after the
	 * group. A node is returned only when it is a plot whose parent is exactly this group, so a
	 * nested group or another group's plot at that position gives null. Example: with the group at
	 * position 3, index 2 reads position 6.
	 */
	public PlotNode getPlotNode(final GroupNode parent, final int index) {
		final int plotIndex = parent.getIndex() + 1 + index;
		if (plotIndex >= nodes.length)
			return null;
		final Node res = nodes[plotIndex];
		if (!(res instanceof PlotNode))
			return null;
		if (res.getParent() != parent)
			return null;
		return (PlotNode) res;
	}

	/**
	 * True when each location visible at build time is still visible at time and each invisible
	 * one is still invisible; getInstance uses this to decide whether the cached instance still
	 * fits.
	 */
	public boolean areSameLocationsVisibleAsForTime(final long time) {
		if (locationsVisibilityTimeIndependent)
			return true;
		for (int i = 0; i < visibleLocations.length; i++)
			if (!visibleLocations[i].isVisible(time))
				return false;
		for (int i = 0; i < invisibleLocations.length; i++)
			if (invisibleLocations[i].isVisible(time))
				return false;
		return true;
	}

	public int getNodeCount() {
		return nodes.length;
	}

	public boolean isEmpty() {
		return nodes.length == 0;
	}

	public Node getNode(final int i) {
		return nodes[i];
	}

	/**
	 * Matches by reference, not by equals, as does containsInvisibleLocation.
	 */
	public boolean containsVisibleLocation(final Location visibleLocation) {
		return ObjectArrayUtils.containsReference(visibleLocations, visibleLocation);
	}

	public boolean containsInvisibleLocation(final Location invisibleLocation) {
		return ObjectArrayUtils.containsReference(invisibleLocations, invisibleLocation);
	}
}
