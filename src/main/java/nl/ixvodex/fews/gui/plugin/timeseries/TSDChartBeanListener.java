/*
 * Answers the chart's styling and layout callbacks for each series, taking values from the display
 * options or, when a display-group plot node has been applied, from that node first.
 * applyPlotSettings resets all per-node state and then fills identity maps keyed by TimeSeriesSet,
 * the left and right axis parameter lists and the rating-axis keys. Each series callback reads the
 * TimeSeriesSet from the series header, looks it up in those maps and falls back to displayOptions
 * when there is no entry. getForecastLegend numbers the distinct forecast names into
 * forecastIndexes, which composeSeriesCaption and getForecastIndex read, so the legend must be
 * built before captions or indexes are asked for. getAxisRatingCurve builds rating-curve axis
 * converters on demand by reading a curve from the data store.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Color;
import java.awt.Shape;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.castor.types.RatingCurveAxisChoice;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifierTimeSeriesHeader;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverterDischargeToStage;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverterStageToDischarge;
import nl.ixvodex.fews.system.data.config.region.FewsStatisticHeader;
import nl.ixvodex.fews.system.data.config.region.HistoricalEventHeader;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Most series callbacks cast the array header to FewsTimeSeriesHeader, so an array with another
 * header type throws ClassCastException there; only getForecastName tests the type first.
 */
public class TSDChartBeanListener extends DefaultTimeSeriesChartBeanListener
{
	private static final Logger log = Logger.getLogger(TSDChartBeanListener.class);
	/**
	 * The bundle is looked up under TimeSeriesDialog's package and supplies the statistic function
	 * names and the "external" and "current" parts of forecast names.
	 */
	private static final Messages MESSAGES = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

	private TimeSeriesDisplayOptions displayOptions = null;
	private RegionConfig regionConfig = null;
	private FewsEnvironment environment = null;
	/**
	 * Both lists stay null until applyPlotSettings first runs, which is why getRightAxisKey and
	 * getLeftAxisKey test for null before calling contains.
	 */
	private ArrayList<Parameter> leftKey = null;
	private ArrayList<Parameter> rightKey = null;
	/**
	 * Maps a series parameter to the first parameter of its rating axis's group. The values serve
	 * as right-axis keys, and getAxisTickNumberFormat and getAxisRatingCurve recognise them
	 * through containsValue.
	 */
	private HashMap<Parameter, Parameter> ratingCurveAxisKeys = new HashMap<Parameter, Parameter>();
	/**
	 * These are identity maps, so a lookup only hits when the header returns the very
	 * TimeSeriesSet instance that the plot node held, not merely an equal one.
	 */
	private IdentityHashMap<TimeSeriesSet, Color> colorsPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, Color>();
	private IdentityHashMap<TimeSeriesSet, ParameterDisplayMarker> markersPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, ParameterDisplayMarker>();
	private IdentityHashMap<TimeSeriesSet, String> lineStylesPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, String>();
	private IdentityHashMap<TimeSeriesSet, TextAttributeFunction> labelsPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, TextAttributeFunction>();
	private IdentityHashMap<TimeSeriesSet, Boolean> visibilityInLegendPerTimeSeriesSet = new IdentityHashMap<TimeSeriesSet, Boolean>();
	/**
	 * True only while a non-null plot node is applied. Every per-set override and every
	 * displayGroupsNode access is gated on this flag.
	 */
	private boolean displayGroup = false;
	private boolean plotPerEnsemble = false;
	private TimeSeriesViewMode viewMode = TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS;
	/**
	 * Values come from node.getSeries(i).getSubPlot(), and several callbacks cast them to
	 * DisplayGroups.SubPlot.
	 */
	private Map<TimeSeriesSet, Object> timeSeriesSetToSubPlotKeyMap = new IdentityHashMap<TimeSeriesSet, Object>();
	private boolean displaySeriesShapes = true;
	private DisplayGroups.PlotNode displayGroupsNode = null;
	private boolean chartTitleEqualsSingleLocationName = false;
	/**
	 * Null until getForecastLegend runs, and replaced by a new map on each call to it.
	 */
	private LinkedHashMap<String, Integer> forecastIndexes = null;
	/**
	 * Passed to label functions as the text time and to createTimeSeriesView as the view time. It
	 * keeps Long.MIN_VALUE until it is set.
	 */
	private long displayTime = Long.MIN_VALUE;

	public boolean isDisplayGroup()
	{
		return displayGroup;
	}

	public TimeSeriesDisplayOptions getDisplayOptions()
	{
		return displayOptions;
	}

	public void setDisplayOptions(TimeSeriesDisplayOptions displayOptions)
	{
		this.displayOptions = displayOptions;
	}

	public RegionConfig getRegionConfig()
	{
		return regionConfig;
	}

	public void setRegionConfig(RegionConfig regionConfig)
	{
		this.regionConfig = regionConfig;
	}

	public FewsEnvironment getEnvironment()
	{
		return environment;
	}

	public void setEnvironment(FewsEnvironment environment)
	{
		this.environment = environment;
	}

	public boolean isDisplaySeriesShapes()
	{
		return displaySeriesShapes;
	}

	public void setDisplaySeriesShapes(boolean displaySeriesShapes)
	{
		this.displaySeriesShapes = displaySeriesShapes;
	}

	public boolean isPlotPerEnsemble()
	{
		return plotPerEnsemble;
	}

	public void setPlotPerEnsemble(boolean plotPerEnsemble)
	{
		this.plotPerEnsemble = plotPerEnsemble;
	}

	public boolean isChartTitleEqualsSingleLocationName()
	{
		return chartTitleEqualsSingleLocationName;
	}

	public void setChartTitleEqualsSingleLocationName(boolean chartTitleEqualsSingleLocationName)
	{
		this.chartTitleEqualsSingleLocationName = chartTitleEqualsSingleLocationName;
	}

	public TimeSeriesViewMode getViewMode()
	{
		return viewMode;
	}

	public void setViewMode(TimeSeriesViewMode viewMode)
	{
		this.viewMode = viewMode;
	}

	public long getDisplayTime()
	{
		return displayTime;
	}

	public void setDisplayTime(long displayTime)
	{
		this.displayTime = displayTime;
	}

	/**
	 * Clears every override before it tests the node, so passing null removes all display-group
	 * styling and returns null rather than an empty TimeSeriesSets. For each node entry i it
	 * records colour, marker, line style, label, legend visibility and subplot under the entry's
	 * set, and it adds the set's parameter to the left or right key list. If the same set instance
	 * appears twice, the later entry overwrites the maps, but its parameter is added to the key
	 * lists again.
	 */
	public TimeSeriesSets applyPlotSettings(DisplayGroups.PlotNode node)
	{
		displayGroup = node != null;
		displayGroupsNode = node;
		List<TimeSeriesSet> list = new ArrayList<TimeSeriesSet>();
		rightKey = new ArrayList<Parameter>();
		leftKey = new ArrayList<Parameter>();
		ratingCurveAxisKeys = new HashMap<Parameter, Parameter>();
		colorsPerTimeSeriesSet.clear();
		markersPerTimeSeriesSet.clear();
		lineStylesPerTimeSeriesSet.clear();
		labelsPerTimeSeriesSet.clear();
		visibilityInLegendPerTimeSeriesSet.clear();
		timeSeriesSetToSubPlotKeyMap.clear();
		if (node == null)
		{
			return null;
		}
		for (int i = 0; i < node.size(); i++)
		{
			TimeSeriesSet set = node.getSet(i);
			Object key = node.getSeries(i).getSubPlot();
			Color color = node.getColor(i);
			String lineStyle = node.getLineStyle(i);
			ParameterDisplayMarker marker = node.getMarker(i);
			colorsPerTimeSeriesSet.put(set, color);
			markersPerTimeSeriesSet.put(set, marker);
			lineStylesPerTimeSeriesSet.put(set, lineStyle);
			labelsPerTimeSeriesSet.put(set, node.getLabelFunction(i));
			visibilityInLegendPerTimeSeriesSet.put(set, node.isVisibleInLegend(i));
			timeSeriesSetToSubPlotKeyMap.put(set, key);
			// Any entry not flagged for the right axis goes to the left list.
			if (!node.rightAxis(i))
			{
				leftKey.add(set.getParameter());
			}
			else
			{
				rightKey.add(set.getParameter());
			}
			if (node.getRatingAxis(i) != null)
			{
				DisplayGroups.RatingAxis ratingAxisComplexType = node.getRatingAxis(i);
				// An unknown parameter group id aborts the whole call with a RuntimeException,
				// after the maps have already been partly filled.
				ParameterGroup parameterGroup = regionConfig.getParameterGroups().getParameterGroup(ratingAxisComplexType.getParameterGroupId());
				if (parameterGroup == null)
				{
					throw new RuntimeException("ParameterGroup " + ratingAxisComplexType.getParameterGroupId() + " does not exist");
				}
				// get(0) requires the group to have at least one parameter. That first parameter
				// becomes the rating-axis key for every series of this set's parameter.
				Parameter parameter = parameterGroup.getParameters().get(0);
				ratingCurveAxisKeys.put(set.getParameter(), parameter);
			}

			list.add(set);
		}
		return new TimeSeriesSets(list);
	}

	/**
	 * Ignores any node colour and always asks the display options. getSeriesColor returns the node
	 * colour instead, or null when no node entry exists.
	 */
	public Color getPreferredSeriesColor(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		return displayOptions.getColor(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
	}

	public Color getSeriesColor(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		return colorsPerTimeSeriesSet.get(header.getTimeSeriesSet());
	}

	/**
	 * With shapes disabled, every series gets SHAPE_NONE. Otherwise the node marker overrides the
	 * display-option marker, except that a node marker of default size borrows a non-default size
	 * from the options marker. For example, a node marker of style X with default size and an
	 * options marker of size 8 gives style X, with its text, drawn at size 8.
	 */
	public Shape getSeriesShape(TimeSeriesArray array)
	{
		if (!displaySeriesShapes)
		{
			return SeriesShapes.SHAPE_NONE;
		}
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		ParameterDisplayMarker overrulingMarker = markersPerTimeSeriesSet.get(header.getTimeSeriesSet());
		ParameterDisplayMarker marker = displayOptions.getParameterDisplayMarker(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
		if (overrulingMarker == null)
		{
			return SeriesShapes.getShape(marker);
		}
		if (marker == null)
		{
			return SeriesShapes.getShape(overrulingMarker);
		}
		if (overrulingMarker.hasDefaultSize() && !marker.hasDefaultSize())
		{
			return SeriesShapes.getShape(new ParameterDisplayMarker(overrulingMarker.getStyle(), overrulingMarker.getText(), marker.getSize()));
		}
		return SeriesShapes.getShape(overrulingMarker);
	}

	public String getSeriesLineStyle(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		// The node line style is used only in display-group mode and only when it is non-null;
		// otherwise the display options decide.
		if (displayGroup)
		{
			Object lineStyle = lineStylesPerTimeSeriesSet.get(header.getTimeSeriesSet());
			if (lineStyle != null)
				return (String) lineStyle;
		}
		Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		return displayOptions.getLineStyle(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
	}

	public double getSeriesLineWidth(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		return displayOptions.getLineWidth(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
	}

	public Boolean isSeriesStatistic(TimeSeriesArray array)
	{
		return array.getHeader() instanceof FewsStatisticHeader;
	}

	/**
	 * Defaults to visible outside display-group mode and for sets with no node entry.
	 */
	public Boolean isSeriesVisibleInLegend(TimeSeriesArray array)
	{
		if (!displayGroup)
		{
			return true;
		}
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Boolean res = visibilityInLegendPerTimeSeriesSet.get(header.getTimeSeriesSet());
		if (res == null)
		{
			return true;
		}
		return res;
	}

	/**
	 * A subplot can only force inversion on. A subplot that is not inverted falls through to the
	 * display options, which may still invert the axis.
	 */
	public Boolean isSeriesValueAxisInverted(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Parameter parameter = header.getParameter();
		if (displayGroup)
		{
			TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
			DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(timeSeriesSet);
			if (subPlot != null)
			{
				if (subPlot.isInverted())
				{
					return true;
				}
			}
		}
		return displayOptions.isInverted(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
	}

	/**
	 * The default 0.05 is a 5% margin. Configured percentages are divided by 100, so 10 becomes
	 * 0.1. The axis key must be a Parameter, and the settings come from the first subplot of that
	 * parameter's group.
	 */
	public double getAxisUpperMargin(Object axisKey)
	{
		if (!displayGroup)
			return 0.05;
		ParameterGroup group = ((Parameter) axisKey).getGroup();
		DisplayGroups.SubPlot firstPlot = displayGroupsNode.getFirstPlot(group);
		if (firstPlot == null)
			return 0.05;
		return firstPlot.getUpperMarginPercentage() / 100.0;
	}

	public double getAxisLowerMargin(Object axisKey)
	{
		if (!displayGroup)
			return 0.05;
		ParameterGroup group = ((Parameter) axisKey).getGroup();
		DisplayGroups.SubPlot firstPlot = displayGroupsNode.getFirstPlot(group);
		if (firstPlot == null)
			return 0.05;
		return firstPlot.getLowerMarginPercentage() / 100.0;
	}

	/**
	 * Any series outside a display group, or without a subplot, gets weight 1.
	 */
	public int getPlotWeight(TimeSeriesArray array)
	{
		if (!displayGroup)
		{
			return 1;
		}
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
		DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(timeSeriesSet);
		if (subPlot == null)
		{
			return 1;
		}
		return subPlot.getPlotWeight();
	}

	/**
	 * A subplot maximum is used only when it is non-null; otherwise the display options supply the
	 * value.
	 */
	public Double getSeriesMax(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		if (displayGroup)
		{
			TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
			DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(timeSeriesSet);
			if (subPlot != null)
			{
				Double res = subPlot.getMax();
				if (res != null)
					return res;
			}
		}

		return displayOptions.getMax(header.getParameter(), header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
	}

	/**
	 * Mirrors getSeriesMax: a non-null subplot minimum wins, else the display options decide.
	 */
	public Double getSeriesMin(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		if (displayGroup)
		{
			TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
			DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(timeSeriesSet);
			if (subPlot != null)
			{
				Double res = subPlot.getMin();
				if (res != null)
					return res;
			}
		}
		return displayOptions.getMin(header.getParameter(), header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
	}

	public int getPrecision(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		return displayOptions.getPrecision(header.getParameter(), header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
	}

	/**
	 * Tries four sources in order: the subplot's scale unit when it is not NaN, then the options
	 * scale unit when it is positive, then the group's display value resolution, and finally 0.001
	 * when that resolution is NaN. The options are queried with no qualifiers, a regular time step
	 * and no ensemble member, so only the parameter matters.
	 */
	public double getAxisScaleUnit(Object axisKey)
	{
		Parameter par = (Parameter) axisKey;
		if (displayGroup)
		{
			DisplayGroups.SubPlot firstPlot = displayGroupsNode.getFirstPlot(par.getGroup());
			if (firstPlot != null)
			{
				if (!Double.isNaN(firstPlot.getAxisScaleUnit()))
					return firstPlot.getAxisScaleUnit();
			}
		}
		if (displayOptions.getScaleUnit(par, QualifierSet.NONE, true, null) > 0)
			return displayOptions.getScaleUnit(par, QualifierSet.NONE, true, null);
		return (Float.isNaN(par.getGroup().getDisplayValueResolution())) ? 0.001 : par.getGroup().getDisplayValueResolution();
	}

	public NumberFormat getAxisTickNumberFormat(Object axisKey)
	{
		// Only rating-axis keys get a format, with at most two decimals; for example 12.3456 shows
		// as "12.35". Null leaves the chart's default format in place.
		if (ratingCurveAxisKeys != null && ratingCurveAxisKeys.containsValue(axisKey))
		{
			return new DecimalFormat("#.##");
		}
		return null;
	}

	/**
	 * Null means no override, either outside display-group mode or when the set has no subplot;
	 * otherwise the subplot's convert-datum setting applies.
	 */
	public Boolean isOverrulingGlobalDatum(TimeSeriesArray array)
	{
		if (!displayGroup)
			return null;

		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(header.getTimeSeriesSet());
		if (subPlot == null)
			return null;

		return subPlot.getConvertDatum();
	}

	public boolean getSeriesIsStep(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		return displayOptions.isStep(header.getParameter(),
				header.getQualifierSet(),
				array.getTimeStep().isRegular(),
				header.getEnsembleMember());
	}

	/**
	 * Only a display-group subplot can turn on stacking.
	 */
	public boolean isStackPlot(TimeSeriesArray array)
	{
		if (!displayGroup)
			return false;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(header.getTimeSeriesSet());
		if (subPlot == null)
			return false;
		return subPlot.isStackPlot();
	}

	/**
	 * Plot keys are chosen by precedence: plot per ensemble first, then the display-group subplot,
	 * then the parameter group. In per-ensemble mode, historical events share the constant key
	 * "HISTORICAL". The main member is keyed by a header copy with view period NEVER. Any other
	 * member is keyed by a copy pointing at member index 0 of its ensemble id, so all members of
	 * one ensemble produce the same kind of key.
	 */
	public Object getPlotKey(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		if (plotPerEnsemble)
		{
			if (array.getHeader() instanceof HistoricalEventHeader)
				return "HISTORICAL";
			if(header.getEnsembleMember() == EnsembleMember.MAIN)
				return header.createCopyNewViewPeriod(Period.NEVER); // distinct ensembleId
			else
			{
				EnsembleMember firstEnsembleMember = new EnsembleMember(header.getEnsembleId(),0);
				return header.createCopyNewEnsembleMember(firstEnsembleMember); // distinct ensembleId
			}
		}
		if (displayGroup)
		{
			TimeSeriesSet set = header.getTimeSeriesSet();
			// Can be null for a set with no node entry.
			return timeSeriesSetToSubPlotKeyMap.get(set);
		}
		return header.getParameter().getGroup();
	}

	public Object getAreaKey(TimeSeriesArray array)
	{
		if (!displayGroup)
			return null;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		// The area's own object is the key, so series whose sets share one area are grouped
		// together.
		return displayGroupsNode.getArea(header.getTimeSeriesSet());
	}

	public Color getAreaColor(TimeSeriesArray array)
	{
		if (!displayGroup)
			return null;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		DisplayGroups.SubPlotArea area = displayGroupsNode.getArea(header.getTimeSeriesSet());
		if (area == null)
			return null;
		return area.getColor();
	}

	/**
	 * The rating-axis mapping takes precedence over the right-key list. A parameter with a rating
	 * axis therefore gets the rating parameter as its right axis even if its entry was placed on
	 * the left.
	 */
	public Object getRightAxisKey(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Parameter parameter = header.getParameter();
		if (ratingCurveAxisKeys.containsKey(parameter))
		{
			return ratingCurveAxisKeys.get(parameter);
		}
		if (rightKey != null && rightKey.contains(parameter))
			return header.getParameter();
		return null;
	}

	/**
	 * Any parameter not in the right list gets itself as its left key. This includes parameters
	 * with a rating axis, which then have both a left axis and a rating right axis.
	 */
	public Object getLeftAxisKey(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Parameter parameter = header.getParameter();
		if (rightKey != null && rightKey.contains(parameter))
			return null;
		return header.getParameter();
	}

	/**
	 * Marker keys are cast to String, and keys ending in "%" are handled locally. Other keys are
	 * looked up in the display options.
	 */
	public String getDomainMarkerLineStyle(Object key)
	{
		if (isPercentageMarker(key))
			return "dotted";
		return displayOptions.getLineStyle((String) key);
	}

	public String getThresholdLineStyle(Object key)
	{
		return displayOptions.getThresholdLineStyle((String) key);
	}

	public Color getThresholdColor(Object key)
	{
		return displayOptions.getThresholdColor((String) key);
	}

	public Color getDomainMarkerColor(Object key)
	{
		if (isPercentageMarker(key))
			return Color.BLUE;
		return displayOptions.getColor((String) key);
	}

	/**
	 * A percentage marker shows its key as both tooltip and label. Other markers get a tooltip
	 * from the options and no label.
	 */
	public String getDomainMarkerTooltipText(Object key)
	{
		if (isPercentageMarker(key))
			return (String) key;
		return displayOptions.getLabel((String) key);
	}

	public String getDomainMarkerLabel(Object key)
	{
		if (isPercentageMarker(key))
			return (String) key;
		return null;
	}

	/**
	 * Thresholds are hidden only when the display group lists threshold locations and this series'
	 * location is not among them. A null list keeps thresholds for every location.
	 */
	public ThresholdValueSet getSeriesThresholds(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		if (displayGroup && displayGroupsNode.getThresholdLocations() != null && !displayGroupsNode.getThresholdLocations().contains(header.getLocation()))
		{
			return null;
		}
		return header.getThresholdValueSet();
	}

	/**
	 * Branches are looked up by the header's location id alone.
	 */
	public Object getSeriesBranch(TimeSeriesArray array)
	{
		return regionConfig.getBranches().get(array.getHeader().getLocationId());
	}

	public boolean isSeriesAnnotated(TimeSeriesArray array)
	{
		return array.getHeader() instanceof HistoricalEventHeader;
	}

	/**
	 * Only the parameter affects the result, because the other lookup arguments are fixed to no
	 * qualifiers, an irregular time step and no member.
	 */
	public Long getMaxTimeSpanMillis(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Parameter parameter = header.getParameter();
		return displayOptions.getMaxTimeSpanMillis(parameter, QualifierSet.NONE, false, null);
	}

	/**
	 * Keys that are not TimeUnit get null, which leaves the tick position to the chart.
	 */
	public Integer getDateTickMarkPosition(Object timeUnit)
	{
		if (timeUnit instanceof TimeUnit)
			return displayOptions.getDateTickMarkPosition((TimeUnit) timeUnit);
		return null;
	}

	public String getSeriesCaption(TimeSeriesArray array)
	{
		return composeSeriesCaption(array);
	}

	/**
	 * The plot key is cast to Parameter and captioned as the group's id, name or description text
	 * followed by its display unit in parentheses, for example "Discharge (m3/s)".
	 */
	@Override
	public String getAxisCaption(Object plotKey)
	{
		ParameterGroup group = ((Parameter) plotKey).getGroup();
		return environment.getIdNameDescription(group.getId(), group.getName(), null) + " (" + group.getDisplayUnit() + ')';
	}

	/**
	 * In display-group mode, a configured label function wins. In that mode, and also on the
	 * default path, only ensemble member index 0 gets a caption, so one legend entry stands for a
	 * whole ensemble. Historical events join parameter, location and event name. Other series
	 * join, separated by spaces, an optional "[n]", parameter, qualifier, location, module
	 * instance description, ensemble id, "modified" and statistic text; for example "[1] H Loc1
	 * Forecast (ens)". When the chart title already shows the location, the location part is an
	 * empty string that the join still includes.
	 */
	public String composeSeriesCaption(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		if (displayGroup)
		{
			TextAttributeFunction label = labelsPerTimeSeriesSet.get(header.getTimeSeriesSet());
			if (label != null)
			{
				if (header.getEnsembleMemberIndex() != 0)
					return "";
				return label.getText(header, displayTime);
			}
		}
		ArrayList<String> res = new ArrayList<String>();
		Parameter parameter = header.getParameter();
		String parameterText = environment.getIdNameDescription(parameter.getId(), parameter.getShortName(), parameter.getName());
		Location location = header.getLocation();
		String locationText = chartTitleEqualsSingleLocationName ? "" : environment.getIdNameDescription(location.getId(), location.getShortName(), location.getName());

		if (header instanceof HistoricalEventHeader)
		{
			res.add(parameterText);
			res.add(locationText);
			res.add(((HistoricalEventHeader) header).getName());
			return TextUtils.join(res.toArray(), " ");
		}
		if (header.getEnsembleMemberIndex() != 0)
		{
			return "";
		}
		// Historical external series have no forecast name, so they get no "[n]" prefix. Other
		// series take the index assigned by getForecastLegend, when they have one.
		if (header.getTimeSeriesSet().getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
		{
			// Relies on getForecastLegend having filled forecastIndexes first; before that the map
			// is null.
			Integer forecastIndex = forecastIndexes.get(getForecastName(array));
			if (forecastIndex != null)
				res.add("[" + forecastIndex + ']');
		}
		res.add(parameterText);
		if (header.getQualifierSet() != QualifierSet.NONE)
			res.add(header.getQualifierSet().getShortName());
		res.add(locationText);
		String moduleInstanceId;
		// A time series group index of -1 means no group applies, so the id of the set's first
		// module instance descriptor is used instead.
		if (header.getTimeSeriesGroup().getIndex() != -1)
		{
			moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
		}
		else
		{
			moduleInstanceId = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0).getId();
		}
		// With no display options, or an empty description, the module part is left out.
		String moduleInstanceName = displayOptions == null ? "" : displayOptions.getModuleInstanceDescription(moduleInstanceId);
		if (moduleInstanceName != null && moduleInstanceName.length() > 0)
		{
			res.add(moduleInstanceName);
		}
		if (header.getEnsembleMember() != EnsembleMember.MAIN)
		{
			res.add(" (" + header.getEnsembleId() + ')');
		}
		if (header instanceof ModifierTimeSeriesHeader)
		{
			ModifierTimeSeriesHeader.Type type = ((ModifierTimeSeriesHeader) header).getType();
			if (type == ModifierTimeSeriesHeader.Type.MODIFIED)
				res.add("modified");
		}
		if (header instanceof FewsStatisticHeader)
		{
			TimeSeriesStatisticalFunction.FunctionType functionType = ((FewsStatisticHeader) header).getFunctionType();
			String timeText = ((FewsStatisticHeader) header).getTimeText();
			// Parentheses are added only around a non-empty time text, so an empty one adds
			// nothing after the function name.
			if (!"".equals(timeText))
				timeText = " (" + timeText + ")";
			// The message key is built from the function type's string form, so each function type
			// needs a matching "Statistics.Function." entry.
			res.add(" - " + MESSAGES.getString("Statistics.Function." + functionType) + timeText);
		}
		return TextUtils.join(res.toArray(), " ");
	}

	/**
	 * Gives each distinct non-null forecast name a 1-based index in first-seen order. For example,
	 * names A, B and A give A=1 and B=2 and the legend "[1] A [2] B". It returns null when no
	 * array has a forecast name, and it replaces any earlier indexes.
	 */
	public String getForecastLegend(TimeSeriesArrays timeSeriesArrays)
	{
		forecastIndexes = new LinkedHashMap<String, Integer>(timeSeriesArrays.size());
		List<String> legendItems = new ArrayList<String>();
		for (int i = 0, n = timeSeriesArrays.size(); i < n; i++)
		{
			TimeSeriesArray array = timeSeriesArrays.get(i);
			String forecastName = getForecastName(array);
			if(forecastName != null  &&  ! forecastIndexes.containsKey(forecastName))
			{
				int index = forecastIndexes.size() + 1;
				forecastIndexes.put(forecastName, index);
				legendItems.add("[" + index + ']');
				legendItems.add(forecastName);
			}
		}
		return forecastIndexes.isEmpty() ? null : TextUtils.join(legendItems.toArray(), " ");
	}

	/**
	 * Builds the text that identifies a series' forecast and serves as the key into
	 * forecastIndexes. In single-task-run mode it is the run's formatted time0 and workflow id, or
	 * "none" when there is no task run. Historical external series and simulated series without a
	 * module instance run get null. External forecasts get their forecast time, when it is set,
	 * plus the "external" word. Simulated runs get time0, "current" when applicable, the workflow
	 * id and any what-if scenario.
	 */
	private String getForecastName(TimeSeriesArray timeSeriesArray)
	{
		if (!(timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader)) return null;
		DateFormat dateFormat = environment.getDateFormat();
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		if (viewMode == TimeSeriesViewMode.ADDED_BY_SINGLE_TASK_RUN)
		{
			TaskRunDescriptor taskRunDescriptor = header.getTaskRunDescriptor();
			if (taskRunDescriptor == TaskRunDescriptor.NONE)
			{
				return "none";
			}
			return dateFormat.format(new Date(taskRunDescriptor.getTime0())) + ' ' + taskRunDescriptor.getTaskDescriptor().getWorkFlowId();
		}
		TimeSeriesType timeSeriesType = header.getTimeSeriesSet().getTimeSeriesType();
		if (timeSeriesType == TimeSeriesType.EXTERNAL_HISTORICAL)
		{
			return null;
		}
		List<String> res = new ArrayList<String>();
		if (timeSeriesType == TimeSeriesType.EXTERNAL_FORECASTING)
		{
			long forecastTime = timeSeriesArray.getForecastTime();
			// Long.MIN_VALUE marks an unset forecast time, and then only the "external" word
			// remains.
			if (forecastTime != Long.MIN_VALUE)
			{
				res.add(dateFormat.format(new Date(forecastTime)));
			}
			res.add(MESSAGES.getString("TimeSeriesDialog.External"));
		}
		else
		{
			// The assertion is checked only when assertions are enabled; otherwise any
			// non-external type is treated as simulated.
			assert timeSeriesType.isSimulated();
			ModuleInstanceRunDescriptor moduleInstanceRunDescriptor = header.getModuleInstanceRunDescriptor();
			if (moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE)
			{
				return null;
			}
			TaskRunDescriptor taskRunDescriptor = moduleInstanceRunDescriptor.getTaskRunDescriptor();
			res.add(dateFormat.format(new Date(taskRunDescriptor.getTime0())));
			if (moduleInstanceRunDescriptor.isCurrent())
				res.add(MESSAGES.getString("TimeSeriesDialog.Current"));
			res.add(taskRunDescriptor.getTaskDescriptor().getWorkFlowId());
			WhatIfScenarioDescriptor scenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
			if (scenarioDescriptor != null)
			{
				res.add(environment.getIdNameDescription(scenarioDescriptor.getId(), scenarioDescriptor.getName(), null));
			}
		}
		return TextUtils.join(res.toArray(), " ");
	}

	/**
	 * Returns a converter only for display-group axes whose key is a rating-axis parameter. It
	 * uses the first plot of that parameter's group that has a rating axis, or returns null when
	 * there is none. The curve's location and qualifier come from the rating axis's explicit
	 * reference in the default region config, or else from the first location of that plot's set
	 * with no qualifier.
	 */
	public AxisTicksConverter getAxisRatingCurve(Object axisKey)
	{
		if (!displayGroup)
			return null;
		Parameter par = (Parameter) axisKey;
		if (!ratingCurveAxisKeys.containsValue(par))
			return null;

		int plotIndex = displayGroupsNode.getPlotIndexFirstPlotWithRatingAxis(par.getGroup());
		if (plotIndex == -1)
			return null;

		DisplayGroups.RatingAxis ratingAxisComplexType = displayGroupsNode.getRatingAxis(plotIndex);
		Location location;
		QualifierSet qualifierSet;
		if (ratingAxisComplexType.hasRatingCurveReference())
		{
			String locationId = ratingAxisComplexType.getLocationId();
			location = environment.getDataStore().getConfig().getDefaultRegionConfig().getLocations().get(locationId);
			String qualifierId = ratingAxisComplexType.getQualifierId();
			if (qualifierId != null)
			{
				Qualifier qualifier = environment.getDataStore().getConfig().getDefaultRegionConfig().getQualifiers().get(qualifierId);
				qualifierSet = new QualifierSet(qualifier);
			}
			else
				qualifierSet = QualifierSet.NONE;
		}
		else
		{
			location = displayGroupsNode.getSet(plotIndex).getLocations().getFirst();
			qualifierSet = QualifierSet.NONE;
		}

		try
		{
			SystemActivityDescriptor session = environment.getSelection().getSystemActivityDescriptor();
			DataStore dataStore = environment.getDataStore();
			// A fresh view is created on every call at displayTime, so the curve reflects the
			// current display time.
			TimeSeriesView res = dataStore.createTimeSeriesView(session, displayTime);
			res.setThresholdsVisible(true);
			// The view period is overruled with ANY_TIME, always, so the view's own period does
			// not restrict which curve is read.
			res.setOverrulingViewPeriod(Period.ANY_TIME);
			res.setOverruleViewPeriodAlways(true);
			RatingCurve ratingCurve = res.readSystemTimeRatingCurve(location, qualifierSet);
			if (ratingCurve == null)
			{
				log.error("Define a correct rating curve location in the displayGroups.xml to display the right axis for this plot");
				log.error("No rating curve found for rating curve location: " + location + ", the right axis for plot: " + displayGroupsNode + " will not be displayed!");
				// A missing curve is logged and yields AxisTicksConverter.NONE rather than null,
				// so the chart still receives a converter.
				return AxisTicksConverter.NONE;
			}
			// Discharge to stage converts with the axis parameter's group unit conversion. Stage
			// to discharge does the same.
			if (ratingAxisComplexType.getAxisChoice().equals(RatingCurveAxisChoice.DISCHARGESTAGE))
			{
				return new AxisTicksConverterDischargeToStage(ratingCurve, displayGroupsNode.getSet(plotIndex).getParameter().getGroup().getDisplayUnitConversion(),
					par.getGroup().getDisplayUnitConversion());
			}
			else if (ratingAxisComplexType.getAxisChoice().equals(RatingCurveAxisChoice.STAGEDISCHARGE))
			{
				return new AxisTicksConverterStageToDischarge(ratingCurve, displayGroupsNode.getSet(plotIndex).getParameter().getGroup().getDisplayUnitConversion(),
					par.getGroup().getDisplayUnitConversion());
			}
			else
				throw new DataStoreException("Unknown axis tick converter detected!");
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns -1 for a series whose forecast name got no index, including a null name. Like
	 * composeSeriesCaption, it needs getForecastLegend to have run first.
	 */
	public int getForecastIndex(TimeSeriesArray array)
	{
		Integer res = forecastIndexes.get(getForecastName(array));
		if (res == null)
			return -1;
		return res;
	}

	/**
	 * The key is cast to String, so a non-string marker key throws ClassCastException instead of
	 * returning false.
	 */
	private static boolean isPercentageMarker(Object key)
	{
		return ((String) key).endsWith("%");
	}

}
