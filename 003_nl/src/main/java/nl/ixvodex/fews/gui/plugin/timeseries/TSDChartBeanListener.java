/*
 * Answers the chart's questions about each time series: colour, marker shape, line style, axes,
 * subplot grouping, margins, captions, thresholds and rating-curve axes. The answers come either
 * from a display group plot node or from the general display options. applyPlotSettings must run
 * first. It resets and refills identity maps keyed by TimeSeriesSet, sorts parameters onto left or
 * right axes and records rating-curve axis parameters. Most per-series getters cast the header to
 * FewsTimeSeriesHeader, consult those maps only while displayGroup is true, and otherwise fall
 * back to displayOptions. getForecastLegend fills forecastKeys, which getForecastIndex and series
 * captions later read to number forecasts.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Color;
import java.awt.Shape;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.RatingAxisComplexType;
import nl.ixvodex.fews.castor.types.RatingCurveAxisChoice;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierTimeSeriesHeader;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.ClassBreaksPaintScale;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverterDischargeToStage;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverterStageToDischarge;
import nl.ixvodex.fews.system.data.config.region.HistoricalEventHeader;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.openmap.ClassBreaks;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.QuadKey;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.jfree.chart.renderer.PaintScale;

/**
 * Implementation of Time Series Display specific details.
 */
@SuppressWarnings({"ArrayToString"})
public class TSDChartBeanListener extends DefaultTimeSeriesChartBeanListener {
	
	// Written to only by getAxisRatingCurve, when no usable rating curve is found for a right
	// axis.
	private static final Logger log = Logger.getLogger(TSDChartBeanListener.class);

	// Settings
	private TimeSeriesDisplayOptions displayOptions = null;
	// Supplies the parameter groups used by applyPlotSettings, the branches for getSeriesBranch
	// and the workflow descriptors needed to build forecast keys.
	private RegionConfig regionConfig = null;
	// Provides id/name/description text for captions, plus the data store and current selection
	// that getAxisRatingCurve reads from.
	private FewsEnvironment environment = null;
	private ArrayList<Parameter> leftKey = null;
	// Both lists stay null until the first applyPlotSettings call, which is why getLeftAxisKey and
	// getRightAxisKey null-check rightKey before testing membership.
	private ArrayList<Parameter> rightKey = null;
	// Maps a series parameter to the first parameter of its rating-axis parameter group; the
	// mapped values act as right-axis keys and identify axes that get rating-curve ticks and a
	// two-decimal tick format.
	private HashMap<Parameter, Parameter> ratingCurveAxisKeys = new HashMap<Parameter, Parameter>();
	// These maps compare keys by reference, so a header's TimeSeriesSet only matches if it is the
	// very instance returned by the plot node; an equal but separate set gets null.
	private IdentityHashMap<TimeSeriesSet, Color> colorsPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, Color>();
	private IdentityHashMap<TimeSeriesSet, ParameterDisplayMarker> markersPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, ParameterDisplayMarker>();
	private IdentityHashMap<TimeSeriesSet, String> lineStylesPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, String>();
	private IdentityHashMap<TimeSeriesSet, String> labelsPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, String>();
	private IdentityHashMap<TimeSeriesSet, Boolean> visibilityInLegendPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, Boolean>();
	// True only while the last applyPlotSettings call received a non-null plot node; it gates
	// every lookup in the per-set maps and in displayGroupsNode.
	private boolean displayGroup = false;
	// When set, getPlotKey groups series per ensemble or historical event, ahead of display group
	// subplots and parameter groups.
	private boolean plotPerEnsemble = false;
	// Combined with the region's workflow descriptors to derive forecast keys for the legend and
	// for caption numbering.
	private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
	private Map<TimeSeriesSet, DisplayGroups.SubPlot> timeSeriesSetToSubPlotMap = new IdentityHashMap<TimeSeriesSet, DisplayGroups.SubPlot>();
	private boolean displaySeriesShapes = true;
	private DisplayGroups.PlotNode displayGroupsNode = null;
	private boolean locationNameVisibleInLegend = true;
	// Ordered list of distinct forecast keys; a key's position plus one is its forecast number in
	// captions. It starts empty, so getForecastIndex returns -1 until getForecastLegend has run.
	private UniqueList<QuadKey<WorkflowDescriptor, Long, WhatIfScenarioDescriptor, Boolean>> forecastKeys =
			new UniqueList<QuadKey<WorkflowDescriptor, Long, WhatIfScenarioDescriptor, Boolean>>(0);
	// Passed as the view time when getAxisRatingCurve creates a time series view; Long.MIN_VALUE
	// until setDisplayTime is called.
	private long displayTime = Long.MIN_VALUE;
	// Colour classes for getPaintScale when the plot key is not a display group subplot.
	private ClassBreaks classBreaks = null;
	// When false, getPaintScale returns null whatever class breaks exist.
	private boolean useColorMap = false;


	// Constructor
	public TSDChartBeanListener() {
	}

	// Getters and setters
	public boolean isDisplayGroup() {
		// There is no setter; this flag changes only through applyPlotSettings.
		return displayGroup;
	}

	public TimeSeriesDisplayOptions getDisplayOptions() {
		return displayOptions;
	}

	public void setDisplayOptions(final TimeSeriesDisplayOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	public RegionConfig getRegionConfig() {
		return regionConfig;
	}

	public void setRegionConfig(final RegionConfig regionConfig) {
		this.regionConfig = regionConfig;
	}

	public FewsEnvironment getEnvironment() {
		return environment;
	}

	public void setEnvironment(final FewsEnvironment environment) {
		this.environment = environment;
	}

	@Override
	public String getLegendToolTip(TimeSeriesArray timeSeriesArray) {
		// Delegates entirely to displayOptions, so setDisplayOptions must have been called first.
		return displayOptions.getLegendToolTip(timeSeriesArray);
	}

	public boolean isDisplaySeriesShapes() {
		return displaySeriesShapes;
	}

	public void setDisplaySeriesShapes(final boolean displaySeriesShapes) {
		this.displaySeriesShapes = displaySeriesShapes;
	}

	public boolean isPlotPerEnsemble() {
		return plotPerEnsemble;
	}

	public void setPlotPerEnsemble(final boolean plotPerEnsemble) {
		this.plotPerEnsemble = plotPerEnsemble;
	}

	public boolean isLocationNameVisibleInLegend() {
		return locationNameVisibleInLegend;
	}

	public void setLocationNameVisibleInLegend(final boolean locationNameVisibleInLegend) {
		this.locationNameVisibleInLegend = locationNameVisibleInLegend;
	}

	public TimeSeriesViewMode getViewMode() {
		return viewMode;
	}

	public void setViewMode(final TimeSeriesViewMode viewMode) {
		this.viewMode = viewMode;
	}

	public long getDisplayTime() {
		return displayTime;
	}

	public void setDisplayTime(final long displayTime) {
		this.displayTime = displayTime;
	}

	public ClassBreaks getClassBreaks() {
		return classBreaks;
	}

	public void setClassBreaks(final ClassBreaks classBreaks) {
		this.classBreaks = classBreaks;
	}

	public boolean isUseColorMap() {
		return useColorMap;
	}

	public void setUseColorMap(final boolean useColorMap) {
		this.useColorMap = useColorMap;
	}

	// Rebuilds all display-group state from plotNode and returns the sets it lists, or null when
	// plotNode is null.
	public TimeSeriesSets applyPlotSettings(DisplayGroups.PlotNode plotNode) {
		// Init fields
		displayGroup = plotNode != null;
		displayGroupsNode = plotNode;
		
		List<TimeSeriesSet> timeSeriesSetsList = new ArrayList<TimeSeriesSet>();
		rightKey = new ArrayList<Parameter>();
		leftKey = new ArrayList<Parameter>();
   		ratingCurveAxisKeys = new HashMap<Parameter, Parameter>();
		colorsPerTimeSeriesSet.clear();
		markersPerTimeSeriesSet.clear();
		lineStylesPerTimeSeriesSet.clear();
		labelsPerTimeSeriesSet.clear();
		visibilityInLegendPerTimeSeriesSet.clear();
		timeSeriesSetToSubPlotMap.clear();

		if (plotNode == null)
			return null;

		// Get series data and style settings from plotNode
		for (int i = 0; i < plotNode.size(); i++) {
			// Add series info
			TimeSeriesSet timeSeriesSet = plotNode.getSet(i);
			
			colorsPerTimeSeriesSet.put(timeSeriesSet, plotNode.getColor(i));
			markersPerTimeSeriesSet.put(timeSeriesSet, plotNode.getMarker(i));
			lineStylesPerTimeSeriesSet.put(timeSeriesSet, plotNode.getLineStyle(i));
			labelsPerTimeSeriesSet.put(timeSeriesSet, plotNode.getLabel(i));
			visibilityInLegendPerTimeSeriesSet.put(timeSeriesSet, plotNode.isVisibleInLegend(i));

			timeSeriesSetToSubPlotMap.put(timeSeriesSet, plotNode.getSubPlot(i));
			// A parameter goes on the right list only when that index asks for a right axis;
			// getLeftAxisKey tests just the right list, so a parameter listed on both sides ends
			// up right-only.
			if (!plotNode.rightAxis(i)) {
				leftKey.add(timeSeriesSet.getParameter());
			} else {
				rightKey.add(timeSeriesSet.getParameter());
			}

			// For a rating axis, the group id is resolved in regionConfig and an unknown id throws
			// a RuntimeException. The group's first parameter then becomes the right-axis key for
			// this series parameter.
			if (plotNode.getRatingAxisComplexType(i) != null) {
				RatingAxisComplexType ratingAxisComplexType = plotNode.getRatingAxisComplexType(i);
				ParameterGroup ratingCurveParGroup = regionConfig.getParameterGroups().getParameterGroup(
						ratingAxisComplexType.getParameterGroupId());
				if (ratingCurveParGroup == null)
					throw new RuntimeException("ParameterGroup " + ratingAxisComplexType.getParameterGroupId() + " does not exist");
				Parameter ratingCurveParameter = (Parameter) ratingCurveParGroup.getParameters().get(0);

				ratingCurveAxisKeys.put(timeSeriesSet.getParameter(), ratingCurveParameter);
			}

			timeSeriesSetsList.add(timeSeriesSet);
		}

		// Return created time series sets
		return new TimeSeriesSets(timeSeriesSetsList);

	}

	/**
	 * Get preferred color based on parameter, qualifiers, time step and ensemble member from the display options.
	 */
	@Override
	public Color getPreferredSeriesColor(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		return displayOptions.getColor(parameter, header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), ensembleMember);
	}

	/**
	 * Get color from the display group settings of the time series set.
	 */
	@Override
	public Color getSeriesColor(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		// Returns null for any set not registered by the last applyPlotSettings, including every
		// set after a null plot node.
		return colorsPerTimeSeriesSet.get(header.getTimeSeriesSet());
	}

	/**
	 * Get shape of the timeSeries, defined in the display options. Can be overruled by display group settings.
	 */
	@Override
	public Shape getSeriesShape(TimeSeriesArray timeSeriesArray) {
		// With shapes switched off, this returns SHAPE_NONE before any marker lookup.
		if (!displaySeriesShapes)
			return SeriesShapes.SHAPE_NONE;

		// Get display marker from display options
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		ParameterDisplayMarker overrulingMarker = markersPerTimeSeriesSet.get(header.getTimeSeriesSet());
		ParameterDisplayMarker marker = displayOptions.getParameterDisplayMarker(parameter, header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), ensembleMember);

		// Get overrule markers from display group if defined
		if (overrulingMarker == null)
			return SeriesShapes.getShape(marker);

		if (marker == null)
			return SeriesShapes.getShape(overrulingMarker);

		// The group marker wins but borrows the options' size when only the options define one.
		// For example, a group "circle" marker with default size and an options marker of size 8
		// yields a circle of size 8.
		if (overrulingMarker.hasDefaultSize() && !marker.hasDefaultSize())
			overrulingMarker = new ParameterDisplayMarker(overrulingMarker.getStyle(), overrulingMarker.getText(),  marker.getSize());

		return SeriesShapes.getShape(overrulingMarker);
	}

	/**
	 * Get line style from display group settings if defined there,
	 * otherwise from the display options.
	 */
	@Override
	public String getSeriesLineStyle(TimeSeriesArray timeSeriesArray) {
		// Check displayGroup for lineStyle for this timeSeriesSet
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		// A group line style is used only while a display group is active and the set has one;
		// otherwise the display options decide.
		if (displayGroup) {
			Object lineStyle = lineStylesPerTimeSeriesSet.get(header.getTimeSeriesSet());
			if (lineStyle != null)
				return (String) lineStyle;
		}
		// Otherwise check display options for lineStyle
		Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		return displayOptions.getLineStyle(parameter, header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), ensembleMember);
	}

	/**
	 * @param timeSeriesArray the array
	 * @return the width of the line used to visualize the timeseries data.
	 */
	@Override
	public double getSeriesLineWidth(TimeSeriesArray timeSeriesArray) {
		// Check display options for line width
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		return displayOptions.getLineWidth(parameter, header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), ensembleMember);
	}

	/**
	 * Get series type based on class
	 */
	@Override
	public Boolean isSeriesStatistic(TimeSeriesArray timeSeriesArray) {
		// Any header that is a FewsStatisticHeader counts as a statistic series.
		return timeSeriesArray.getHeader() instanceof FewsStatisticHeader;
	}

	/**
	 * TimeSeriesArray should not be visible in legend if it belongs to a timeSeriesSet that is not visible in legend
	 */
	@Override
	public Boolean isSeriesVisibleInLegend(TimeSeriesArray timeSeriesArray) {
		// Without a display group, or for a set with no recorded setting, a series is shown in the
		// legend.
		if (!displayGroup)
			return true;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		Boolean res = visibilityInLegendPerTimeSeriesSet.get(header.getTimeSeriesSet());
		if (res == null)
			return true;
		return res;
	}

	@Override
	public Boolean isSeriesValueAxisInverted(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		Parameter parameter = header.getParameter();
		// Check displayGroup for ValueAxisInverted for this timeSeriesSet
		if (displayGroup) {
			TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
			DisplayGroups.SubPlot subPlot = timeSeriesSetToSubPlotMap.get(timeSeriesSet);
			if (subPlot != null) {
				if (subPlot.isInverted())
					return true;
			}
		}
		// Otherwise check display options for inverted
		return displayOptions.isInverted(parameter, header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), header.getEnsembleMember());
	}

	@Override
	public double getAxisUpperMargin(Object axisKey) {
		// The default margin is 0.05, or 5%. A subplot's percentage is divided by 100, so 10
		// becomes 0.10. The axis key must be a Parameter, and the subplot is the first one for its
		// parameter group.
		if (!displayGroup)
			return 0.05;
		ParameterGroup parGroup = ((Parameter) axisKey).getGroup();
		DisplayGroups.SubPlot subPlot = displayGroupsNode.getFirstPlot(parGroup);
		if (subPlot == null)
			return 0.05;
		return subPlot.getUpperMarginPercentage() / 100.0;
	}

	@Override
	public double getAxisLowerMargin(Object axisKey) {
		if (!displayGroup)
			return 0.05;
		ParameterGroup parGroup = ((Parameter) axisKey).getGroup();
		DisplayGroups.SubPlot subPlot = displayGroupsNode.getFirstPlot(parGroup);
		if (subPlot == null)
			return 0.05;
		return subPlot.getLowerMarginPercentage() / 100.0;
	}

	@Override
	public int getPlotWeight(TimeSeriesArray timeSeriesArray) {
		// Series without a display group or mapped subplot get weight 1.
		if (!displayGroup)
			return 1;

		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		DisplayGroups.SubPlot subPlot = timeSeriesSetToSubPlotMap.get(timeSeriesSet);
		if (subPlot == null)
			return 1;

		return subPlot.getPlotWeight();
	}

	@Override
	public Double getSeriesMax(TimeSeriesArray timeSeriesArray) {
		// Check displayGroup for max for this timeSeriesSet
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		// A subplot maximum applies only when it is non-null; otherwise the display options supply
		// the maximum.
		if (displayGroup) {
			TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
			DisplayGroups.SubPlot subPlot = timeSeriesSetToSubPlotMap.get(timeSeriesSet);
			if (subPlot != null) {
				Double res = subPlot.getMax();
				if (res != null)
					return res;
			}
		}
		// Otherwise check display options for max
		return displayOptions.getMax(header.getParameter(), header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), header.getEnsembleMember());
	}

	@Override
	public Double getSeriesMin(TimeSeriesArray timeSeriesArray) {
		// Check displayGroup for min for this timeSeriesSet
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		// Same precedence as getSeriesMax: a non-null subplot minimum first, then the display
		// options.
		if (displayGroup) {
			TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
			DisplayGroups.SubPlot subPlot = timeSeriesSetToSubPlotMap.get(timeSeriesSet);
			if (subPlot != null) {
				Double res = subPlot.getMin();
				if (res != null)
					return res;
			}
		}
		// Otherwise check display options for min
		return displayOptions.getMin(header.getParameter(), header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), header.getEnsembleMember());
	}

	/**
	 * @param timeSeriesArray the array
	 * @return the number of fraction digits to be used when formatting values of that timeseriesarray.
	 */
	@Override
	public int getPrecision(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		return displayOptions.getPrecision(header.getParameter(), header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), header.getEnsembleMember());
	}

	/**
	 * @param axisKey the key of the timeseriesarray
	 * @return the unit used to scale the values of this timeseriesarray.
	 */
	@Override
	public double getAxisScaleUnit(Object axisKey) {
		// Resolution order: a non-NaN subplot unit, then a positive display options unit, then the
		// parameter's display value resolution, then 0.001 when that resolution is NaN. The
		// options are queried with no qualifiers, a regular time step and no ensemble member, so
		// only the parameter matters there.
		Parameter par = (Parameter) axisKey;
		if (displayGroup) {
			DisplayGroups.SubPlot subPlot = displayGroupsNode.getFirstPlot(par.getGroup());
			if (subPlot != null && !Double.isNaN(subPlot.getAxisScaleUnit()))
				return subPlot.getAxisScaleUnit();
		}
		if (displayOptions.getScaleUnit(par, QualifierSet.NONE, true, null) > 0) {
			return displayOptions.getScaleUnit(par, QualifierSet.NONE, true, null);
		}
		return Float.isNaN(par.getDisplayValueResolution()) ? 0.001f : par.getDisplayValueResolution();
	}

	/**
	 * @param axisKey the key of the axis
	 * @return the NumberFormat used to format the axis labels
	 */
	@Override
	public NumberFormat getAxisTickNumberFormat(Object axisKey) {
		// Only rating-curve axes get a format, with at most two decimals, e.g. 3.14159 shows as
		// "3.14" and 2.0 as "2"; every other axis gets null.
		if (ratingCurveAxisKeys != null && ratingCurveAxisKeys.containsValue(axisKey))
			return new DecimalFormat("#.##");
		return null;
	}

	/**
	 * @param timeSeriesArray the array
	 * @return whether or not to convert the datum of the specified timeseriesarray whithout converting it's values
	 */
	@Override
	public Boolean isOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray) {
		// Returns null rather than false when there is no display group or no mapped subplot, so
		// absent configuration stays distinguishable from an explicit setting.
		if (!displayGroup)
			return null;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		DisplayGroups.SubPlot subPlot = timeSeriesSetToSubPlotMap.get(header.getTimeSeriesSet());
		if (subPlot == null)
			return null;
		return subPlot.getConvertDatum();
	}

	/**
	 * Get whether to series should be plotted as a step function
	 * @param timeSeriesArray the array
	 * @return whether to series should be plotted as a step function
	 */
	@Override
	public boolean getSeriesIsStep(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		return displayOptions.isStep(header.getParameter(), header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), header.getEnsembleMember());
	}
	
	/**
	 * @param timeSeriesArray the array
	 * @return true if this timeseries is to be plotted as stacked chart on top of other timeseries.
	 */
	@Override
	public boolean isStackPlot(TimeSeriesArray timeSeriesArray) {
		// Stacking is only possible through a display group subplot; every other series is not
		// stacked.
		if (!displayGroup)
			return false;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		DisplayGroups.SubPlot subPlot = timeSeriesSetToSubPlotMap.get(header.getTimeSeriesSet());
		if (subPlot == null)
			return false;
		return subPlot.getStackPlot();
	}
	
	/**
	 * Get subplots from displayGroupsNode if displayGroup
	 * Get parameter group otherwise
	 */
	@Override
	public Object getPlotKey(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		// Precedence is plotPerEnsemble, then display group, then parameter group. All historical
		// events share the string key "HISTORICAL". Main-member series are keyed by a header copy
		// with view period Period.NEVER. Other members are keyed by a header copy carrying member
		// 0 of their own ensemble.
		if (plotPerEnsemble) {
			if (timeSeriesArray.getHeader() instanceof HistoricalEventHeader) {
				return "HISTORICAL";
			} else {
				if (header.getEnsembleMember() == EnsembleMember.MAIN) {
					return header.createCopyNewViewPeriod(Period.NEVER);
				} else {
					EnsembleMember firstEnsembleMember = new EnsembleMember(header.getEnsembleId(), 0);
					return header.createCopyNewEnsembleMember(firstEnsembleMember);
				}
			}
		} else if (displayGroup) {
			TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
			// May return null for a set that the last applyPlotSettings did not register.
			return timeSeriesSetToSubPlotMap.get(timeSeriesSet);
		} else {
			return header.getParameter().getGroup();
		}
	}

	@Override
	public Object getAreaKey(TimeSeriesArray timeSeriesArray) {
		// Areas exist only within a display group; the node looks up the area for the series' set.
		if (!displayGroup)
			return null;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		return displayGroupsNode.getArea(header.getTimeSeriesSet());
	}

	@Override
	public Color getAreaColor(TimeSeriesArray timeSeriesArray) {
		// Returns null when there is no display group or the set has no area; otherwise the area's
		// colour.
		if (!displayGroup)
			return null;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		DisplayGroups.SubPlotArea area = displayGroupsNode.getArea(header.getTimeSeriesSet());
		if (area == null)
			return null;
		return area.getColor();
	}

	@Override
	public String getAreaLineStyle(TimeSeriesArray timeSeriesArray) {
		// Same lookup as getAreaColor, returning the area's line style instead.
		if (!displayGroup)
			return null;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		DisplayGroups.SubPlotArea area = displayGroupsNode.getArea(header.getTimeSeriesSet());
		if (area == null)
			return null;
		return area.getLineStyle();
	}

	/**
	 * Get time series parameter if it is configured as right axis
	 */
	@Override
	public Object getRightAxisKey(TimeSeriesArray timeSeriesArray) {
		// A rating-curve mapping takes precedence and returns the rating group's parameter instead
		// of the series' own parameter. A plain right-axis parameter returns itself, and anything
		// else has no right axis.
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		Parameter parameter = header.getParameter();
		if (ratingCurveAxisKeys.containsKey(parameter)) {
			return ratingCurveAxisKeys.get(parameter);
		} else if (rightKey != null && rightKey.contains(parameter)) {
			return header.getParameter();
		} else {
			return null;
		}
	}

	/**
	 * Get time series parameter if it is not configured as right axis
	 */
	@Override
	public Object getLeftAxisKey(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		Parameter parameter = header.getParameter();
		// A parameter not on the right list is keyed on the left. A rating-axis parameter
		// configured on the left therefore gets both its own left key and a rating right key.
		if (rightKey != null && rightKey.contains(parameter)) {
			return null;
		} else {
			return header.getParameter();
		}
	}

	@Override
	public String getDomainMarkerLineStyle(Object key) {
		// Keys ending in "%", e.g. "50%", are drawn dotted in blue and labelled with the key
		// itself. Other keys are looked up as strings in the display options.
		boolean isPercentageMarker = isPercentageMarker(key);
		if (isPercentageMarker) {
			return "dotted";
		} else {
			return displayOptions.getLineStyle((String) key);
		}
	}

	@Override
	public String getThresholdLineStyle(Object key) {
		String lineStyle = null;
		// Unlike most getters, this tolerates unset display options and then returns null.
		if (displayOptions != null) {
			lineStyle = displayOptions.getThresholdLineStyle((String) key);
		}
		return lineStyle;
	}

	@Override
	public Color getThresholdColor(Object key) {
		Color color = null;
		if (displayOptions != null) {
			// Same null tolerance as getThresholdLineStyle; without display options no threshold
			// colour is given.
			color = displayOptions.getThresholdColor((String) key);
		}
		return color;
	}

	@Override
	public Color getDomainMarkerColor(Object key) {
		boolean isPercentageMarker = isPercentageMarker(key);
		if (isPercentageMarker) {
			return Color.BLUE;
		} else {
			return displayOptions.getColor((String) key);
		}
	}

	// The key is cast to String, so every domain marker key must be a String.
	private static boolean isPercentageMarker(Object key) {
		String keyString = (String) key;
		return (keyString.endsWith("%"));
	}

	@Override
	public String getDomainMarkerTooltipText(Object key) {
		boolean isPercentageMarker = isPercentageMarker(key);
		if (isPercentageMarker) {
			return (String) key;
		} else {
			return displayOptions.getLabel((String) key);
		}
	}

	@Override
	public String getDomainMarkerLabel(Object key) {
		boolean isPercentageMarker = isPercentageMarker(key);
		if (isPercentageMarker) {
			return (String) key;
		} else {
			// Only percentage markers carry a visible label; the others show their text only in
			// the tooltip.
			return null;
		}
	}

	/**
	 * Get thresholds if either config is missing or location is one of the threshold locations
	 */
	@Override
	public ThresholdValueSet getSeriesThresholds(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		// Inside a display group with a threshold location list, only series at listed locations
		// get thresholds. Without a list, every series keeps its header's thresholds.
		if (displayGroup) {
			if (displayGroupsNode.getThresholdLocations() != null)
				if (!displayGroupsNode.getThresholdLocations().contains(header.getLocation()))
					return null;
		}
		return header.getThresholdValueSet();
	}

	@Override
	public Object getSeriesBranch(TimeSeriesArray timeSeriesArray) {
		// Branches are looked up by the series' location id in the region config.
		return regionConfig.getBranches().get(timeSeriesArray.getHeader().getLocationId());
	}

	/**
	 * Get time series type based on class
	 */
	@Override
	public boolean isSeriesAnnotated(TimeSeriesArray timeSeriesArray) {
		// Historical event series are the ones treated as annotated.
		return timeSeriesArray.getHeader() instanceof HistoricalEventHeader;
	}

	/**
	 * Get max time span in millis of the timeSeries, defined in the display options
	 */
	@Override
	public Long getMaxTimeSpanMillis(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		Parameter parameter = header.getParameter();
		// Queried with no qualifiers, an irregular time step and no ensemble member, so only the
		// parameter decides the span.
		return displayOptions.getMaxTimeSpanMillis(parameter, QualifierSet.NONE, false, null);
	}

	/**
	 * Use displayOptions implementation for TimeUnit enum
	 */
	@Override
	public Integer getDateTickMarkPosition(Object timeUnit) {
		// Only TimeUnit values are answered; any other object yields null.
		if (timeUnit instanceof TimeUnit) {
			return displayOptions.getDateTickMarkPosition((TimeUnit) timeUnit);
		} else {
			return null;
		}
	}

	// Create series caption
	@Override
	public String getSeriesCaption(TimeSeriesArray timeSeriesArray) {
		return composeSeriesCaption(timeSeriesArray);
	}

	// Create axis caption
	@Override
	public String getAxisCaption(Object plotKey) {
		// The plot key must be a Parameter. The caption is its group's id/name text followed by
		// the display unit in parentheses, e.g. a unit of "m" ends in " (m)".
		ParameterGroup group = ((Parameter) plotKey).getGroup();
		return environment.getIdNameDescription(group.getId(), group.getName(), null) + " (" + group.getDisplayUnit() + ')';
	}

	/**
	 * Compose series caption based on local labels as present in display group or based in header info
	 */
	public String composeSeriesCaption(TimeSeriesArray timeSeriesArray) {
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

		// Get label from display group if present
		if (displayGroup) {
			Object label = labelsPerTimeSeriesSet.get(header.getTimeSeriesSet());
			if (label != null) {
				if (header.getEnsembleMemberIndex() != 0)
					return "";
				return (String) label;
			}
		}

		// Else get label based on header info
		ArrayList<String> res = new ArrayList<String>();

		Parameter parameter = header.getParameter();
		String parameterText = environment.getIdNameDescription(parameter.getId(), parameter.getShortName(), parameter.getName());
		Location location = header.getLocation();
		String locationText = locationNameVisibleInLegend ? environment.getIdNameDescription(location.getId(), location.getShortName(), location.getName()) : "";
		// Historical events are captioned by parameter, location and event name only, with no
		// forecast number, qualifier or model info.
		if ((Object) header instanceof HistoricalEventHeader) {
			res.add(parameterText);
			res.add(locationText);
			res.add(((HistoricalEventHeader) (Object) header).getName());
			return TextUtils.join(res.toArray(), " ");
		}
		// Simulated or forecast series found in forecastKeys are prefixed with their number, e.g.
		// the third key gives "[3]".
		if (header.getTimeSeriesSet().getTimeSeriesType().isSimulatedOrForecast()) {
			int forecastIndex = getForecastIndex(timeSeriesArray);
			if (forecastIndex != -1)
				res.add("[" + forecastIndex + ']');
		}
		res.add(parameterText);
		if (header.getQualifierSet() != QualifierSet.NONE)
			res.add(header.getQualifierSet().getShortName());
		res.add(locationText);
		// Model info
		String moduleInstanceId;
		// The module instance comes from the time series group when its index is not -1; otherwise
		// from the set's first module instance descriptor.
		if (header.getTimeSeriesGroup().getIndex() != -1) {
			moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
		} else {
			moduleInstanceId = ((ModuleInstanceDescriptor) header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0)).getId();
		}
		// Null display options, or a null or empty description, add nothing to the caption.
		String moduleInstanceName = displayOptions == null ? "" : displayOptions.getModuleInstanceDescription(moduleInstanceId);
		if (moduleInstanceName != null && moduleInstanceName.length() > 0)
			res.add(moduleInstanceName);
		// Ensemble info
		if (header.getEnsembleMember() != EnsembleMember.MAIN)
			res.add(" (" + header.getEnsembleId() + ')');
		if (header instanceof ModifierTimeSeriesHeader) {
			ModifierTimeSeriesHeader.Type type = ((ModifierTimeSeriesHeader) header).getType();
			if (type == ModifierTimeSeriesHeader.Type.MODIFIED)
				res.add("modified");
		}

		// Statistic series end with " - " and the function name, then the time text in parentheses
		// when it is not empty.
		if (header instanceof FewsStatisticHeader) {
			TimeSeriesStatisticalFunction.FunctionType functionType = ((FewsStatisticHeader) header).getFunctionType();
			String timeText = ((FewsStatisticHeader) header).getTimeText();
			if (!"".equals(timeText))
				timeText = " (" + timeText + ")";
			res.add(" - " + TimeSeriesStatisticalFunction.getFunctionName(functionType) + timeText);
		}
		return TextUtils.join(res.toArray(), " ");
	}

	public String getForecastLegend(TimeSeriesArrays timeSeriesArrays) {
		// Replaces forecastKeys from the headers of the given arrays. Captions built after this
		// call number forecasts in the same order as the returned legend, whose lines are
		// separated by newlines.
		forecastKeys = FewsUtils.getForecastKeys(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays), viewMode, regionConfig.getWorkflowDescriptors());
		return FewsUtils.getForecastLegend(forecastKeys, true, "\n", environment);
	}

	@Override
	public AxisTicksConverter getAxisRatingCurve(final Object axisKey, final Period viewPeriod) {
		
		// Returns null when there is no display group, the key is not a rating-curve axis, or no
		// plot for the group has right-axis ticks. Returns AxisTicksConverter.NONE when no single
		// rating curve is found.
		if (!displayGroup)
			return null;
		final Parameter par = (Parameter) axisKey;
		if (!ratingCurveAxisKeys.containsValue(par))
			return null;
			
		int plotIndex = displayGroupsNode.getPlotIndexFirstRightAxisTicksPlot(par.getGroup());
		if (plotIndex == -1)
			return null;
		RatingAxisComplexType ratingAxisComplexType = displayGroupsNode.getRatingAxisComplexType(plotIndex);

		Location ratingCurveLocation;
		QualifierSet ratingCurveQualifierSet;
		// An explicit rating curve uses its location and optional qualifier from the default
		// region config. Without one, the first location of the plot's set is used with no
		// qualifiers.
		if (ratingAxisComplexType.getRatingCurve() != null) {
			// Get location of the rating curve
			String locationId = ratingAxisComplexType.getRatingCurve().getLocationId();
			ratingCurveLocation = environment.getDataStore().getConfig().getDefaultRegionConfig().getLocations().get(locationId);
			// Get qualifierset of the rating curve
			String qualifierId = ratingAxisComplexType.getRatingCurve().getQualifierId();
			if (qualifierId != null) {
				Qualifier qualifier = environment.getDataStore().getConfig().getDefaultRegionConfig().getQualifiers().get(qualifierId);
				ratingCurveQualifierSet = new QualifierSet(qualifier);
			} else {
				ratingCurveQualifierSet = QualifierSet.NONE;
			}

		} else {
			// Get location of first time series with ratingcurve grouptype
			ratingCurveLocation = displayGroupsNode.getSet(plotIndex).getLocations().getFirst();
			ratingCurveQualifierSet = QualifierSet.NONE;
		}

		try {
			SystemActivityDescriptor selectedSystemActivityDescriptor = environment.getSelection().getSystemActivityDescriptor();
			DataStore dataStore = environment.getDataStore();
			// The view is created for the selected system activity at displayTime and set to
			// display units, so the curve matches the plotted values.
			TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(selectedSystemActivityDescriptor, displayTime);
			timeSeriesView.setHideExternalHistoricalAfterSystemTime(environment.isWaterCoachMode());
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setOverruleViewPeriodAlways(true);
			timeSeriesView.setDisplayUnitsUsed(true);

			TimeSeriesArray ratingCurveArray = timeSeriesView.readRatingCurve(viewPeriod, ratingCurveLocation, ratingCurveQualifierSet);				
			if (ratingCurveArray.isEmpty()) {
				log.error("Define a correct rating curve location in the displayGroups.xml to display the right axis for this plot");
				log.error("No rating curve found for rating curve location: " + ratingCurveLocation + ", the right axis for plot: " + displayGroupsNode + " will not be displayed!");
				return AxisTicksConverter.NONE;

			} else {
				// Only exactly one curve is used; zero was handled above, and two or more also
				// give NONE.
				RatingCurve ratingCurve = ratingCurveArray.size() == 1 ? ratingCurveArray.getRatingCurve(0) : null;
				if (ratingCurve == null)
					return AxisTicksConverter.NONE;
				// The transformation type picks the converter direction; any other type throws,
				// and the catch below wraps that in a RuntimeException.
				if (ratingAxisComplexType.getTransformationType().equals(RatingCurveAxisChoice.DISCHARGESTAGE)) {
					return new AxisTicksConverterDischargeToStage((ratingCurve));
				} else if (ratingAxisComplexType.getTransformationType().equals(RatingCurveAxisChoice.STAGEDISCHARGE)) {
					return new AxisTicksConverterStageToDischarge(ratingCurve);
				} else {
					throw new DataStoreException("Unknown axis tick converter detected!");
				}
			}
			
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Return the 1-based index of the forecast of the array in the forecast legend, or -1 if not present.
	 */
	public int getForecastIndex(TimeSeriesArray timeSeriesArray) {
		// Depends on forecastKeys from the latest getForecastLegend call. A key at position 0
		// gives 1; a key missing there, or a header with no forecast key, gives -1.
		QuadKey<WorkflowDescriptor, Long, WhatIfScenarioDescriptor, Boolean> key = FewsUtils.getForecastKey((FewsTimeSeriesHeader) timeSeriesArray.getHeader(), viewMode, regionConfig.getWorkflowDescriptors());
		if (key == null)
			return -1;
		int index = forecastKeys.indexOf(key);
		if (index == -1)
			return -1;
		return index + 1;
	}

	@Override
	public PaintScale getPaintScale(Object plotKey) {
		// A SubPlot key uses only its own class breaks and never falls back to the field. Other
		// keys, such as parameter groups, header copies or "HISTORICAL", use the field's class
		// breaks.
		if (!useColorMap)
			return null;
		if (plotKey instanceof DisplayGroups.SubPlot) {
			DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) plotKey;
			if (subPlot.getClassBreaks() == null)
				return null;
			return new ClassBreaksPaintScale(subPlot.getClassBreaks());
		} else {
			if (classBreaks != null)
				return new ClassBreaksPaintScale(classBreaks);
			return null;
		}
	}

	// The node from the last applyPlotSettings call, or null when there was none or it was null.
	public DisplayGroups.PlotNode getDisplayGroupsNode() {
		return displayGroupsNode;
	}
}
