/*
 * Supplies per-series chart styling for the what-if scenario chart: colours, markers, line styles,
 * axis ranges, captions and subplot layout. Each answer comes from the display options, or from
 * the plot node last given to setDisplayNode when one is set. setDisplayNode fills three lookups
 * keyed by time series set, and the plot-related getters read them only while a node is displayed.
 * setTableBean registers a double-click handler that writes the clicked value into the table bean,
 * so edits made in the chart go through the table.
 */
package nl.ixvodex.fews.gui.plugin.scenario;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.ChartClickEvent;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.display.DisplayGroups.PlotNode;
import nl.ixvodex.fews.util.display.DisplayGroups.SubPlot;
import nl.ixvodex.fews.util.display.DisplayGroups.SubPlotArea;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.VerticalAlignment;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class WhatIfScenarioChartOptions extends DefaultChartOptions
{
	/**
	 * May be null; every getter that reads it checks it first and falls back to null, false, NaN
	 * or a fixed default.
	 */
	private final TimeSeriesDisplayOptions displayOptions;

	private TimeSeriesTableBean tableBean = null;
	private PlotNode plotNode = null;
	private boolean displayGroupDisplayed = false;
	/**
	 * Stays null until the first setDisplayNode call; readers only use it while
	 * displayGroupDisplayed is true, which also needs that call.
	 */
	private HashMap<TimeSeriesSet, Object> timeSeriesSetToSubPlotKeyMap = null;
	/**
	 * Identity maps compare keys by reference, so a series only gets the plot node's style when
	 * its header returns the same TimeSeriesSet instance the node holds.
	 */
	private final IdentityHashMap<TimeSeriesSet, String> lineStylesPerTimeSeriesSet = new IdentityHashMap<>();
	private final IdentityHashMap<TimeSeriesSet, Color> colorsPerTimeSeriesSet = new IdentityHashMap<>();

	public WhatIfScenarioChartOptions(TimeSeriesDisplayOptions displayOptions)
	{
		this.displayOptions = displayOptions;
	}

	/**
	 * The listener is added to the chart bean on every call, so calling this twice makes each
	 * double-click run twice.
	 */
	public void setTableBean(TimeSeriesTableBean tableBean, TimeSeriesChartBean chartBean)
	{
		this.tableBean = tableBean;
		// A double-click does nothing while tableBean is null, so this method must run before
		// chart clicks can edit data.
		chartBean.addSeriesDoubleClickedListener(this::doubleClickListener);
	}

	public Color getPreferredSeriesColor(TimeSeriesArray series)
	{
		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) series.getHeader();
		Parameter parameter = meta.getParameter();
		EnsembleMember ensMember = meta.getEnsembleMember();
		Color color = null;

		if(displayOptions != null)
		{
			color = displayOptions.getColor(parameter, meta.getQualifierSet(), series.getTimeStep().isRegular(), ensMember);
		}

		return color;
	}

	public Shape getSeriesShape(TimeSeriesArray series)
	{
		final FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) series.getHeader();
		final Parameter parameter = meta.getParameter();
		EnsembleMember ensMember = meta.getEnsembleMember();

		Shape shape = null;
		if(displayOptions != null)
		{
			final String shapeName = displayOptions.getParameterDisplayMarker(parameter, meta.getQualifierSet(), series.getTimeStep().isRegular(), ensMember);
			shape = SeriesShapes.getShape(shapeName);
		}

		return shape;
	}

	public String getSeriesLineStyle(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) array.getHeader();

		// A line style set in the displayed plot node wins; if it has none for this set, the
		// lookup falls through to the display options.
		if(displayGroupDisplayed)
		{
			Object lineStyle = lineStylesPerTimeSeriesSet.get(meta.getTimeSeriesSet());
			if(lineStyle != null)
				return (String) lineStyle;

		}

		String lineStyle = null;

		Parameter parameter = meta.getParameter();
		EnsembleMember ensMember = meta.getEnsembleMember();

		if(displayOptions != null)
		{
			lineStyle = displayOptions.getLineStyle(parameter, meta.getQualifierSet(), array.getTimeStep().isRegular(), ensMember);
		}

		return lineStyle;
	}

	public boolean isSeriesValueAxisInverted(TimeSeriesArray array)
	{
		if(displayOptions == null)
			return false;
		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) array.getHeader();
		Parameter parameter = meta.getParameter();

		return displayOptions.isInverted(parameter, meta.getQualifierSet(), array.getTimeStep().isRegular(), meta.getEnsembleMember());
	}

	public String getAxisCaption(Object key) // key is a time series array; caption is its parameter group name and display unit
	{
		final FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) ((TimeSeriesArray) key).getHeader();
		final ParameterGroup parameterGroup = meta.getParameter().getGroup();
		return parameterGroup.getName() + " (" + parameterGroup.getDisplayUnit() + ")";
	}

	/**
	 * Compose a caption for the series (usually shown at the right hand side of
	 * the plot)
	 *
	 * @param array the time series array
	 * @return caption for the series
	 */
	public String getSeriesCaption(TimeSeriesArray array)
	{
		return composeSeriesCaption(array);
	}

	/**
	 * With a parameter short name P, qualifier set Q and location L, a main-member series gives "P
	 * Q L" plus any module description; a historical event gives "P L historical event".
	 */
	private String composeSeriesCaption(TimeSeriesArray series)
	{
		FewsTimeSeriesHeader meta = ((FewsTimeSeriesHeader) series.getHeader());
		ArrayList outBuf = new ArrayList();

		Parameter parameter = meta.getParameter();
		Location location = meta.getLocation();

		if(meta.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT)
		{
			outBuf.add(parameter.getShortName());
			outBuf.add(location.getShortName());
			outBuf.add("historical event");
			return TextUtils.join(outBuf.toArray(), ' ');
		}

		// Ensemble members other than index 0 get an empty caption.
		if(meta.getEnsembleMemberIndex() != 0)
			return "";

		outBuf.add(parameter.getShortName());
		if(meta.getQualifierSet() != QualifierSet.NONE)
			outBuf.add(meta.getQualifierSet().getShortName());
		outBuf.add(location.getShortName());

		String moduleDescription = displayOptions == null ? "" : displayOptions.getModuleInstanceDescription(meta.getModuleInstanceDescriptor(), null);
		if(moduleDescription != null && !moduleDescription.isEmpty())
			outBuf.add(moduleDescription);

		// The id is added as " (id)", and joining with a space puts a double space before the
		// parenthesis.
		if(meta.getEnsembleMember() != EnsembleMember.MAIN)
		{
			outBuf.add(" (" + meta.getEnsembleId() + ")");
		}

		return TextUtils.join(outBuf.toArray(), ' ');
	}

	/**
	 * Each series is its own left-axis key, so getAxisCaption, getAxisScaleUnit and the margin
	 * getters all receive a TimeSeriesArray and cast it back.
	 */
	public Object getLeftAxisKey(TimeSeriesArray array)
	{
		return array;
	}

	public String getDomainMarkerLineStyle(Object key)
	{
		final String name = (String) key;
		String lineStyle = null;
		if(displayOptions != null)
		{
			lineStyle = displayOptions.getLineStyle(name);
		}
		return lineStyle;
	}

	/**
	 * The returned key decides which subplot a series is drawn in: the SubPlot mapped to its set
	 * while a node is displayed, and its parameter group otherwise.
	 */
	public Object getPlotKey(TimeSeriesArray array)
	{
		final FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) array.getHeader();
		if(displayGroupDisplayed)
		{
			TimeSeriesSet timeSeriesSet = meta.getTimeSeriesSet();
			// A set that is not in the displayed node gives a null key.
			return timeSeriesSetToSubPlotKeyMap.get(timeSeriesSet);
		}
		else
		{
			return meta.getParameter().getGroup(); // default grouping along vertical axis
		}
		
	}

	public String getThresholdLineStyle(Object key)
	{
		final String name = (String) key;
		String lineStyle = null;
		if(displayOptions != null)
		{
			lineStyle = displayOptions.getThresholdLineStyle(name);
		}
		return lineStyle;
	}

	public Color getThresholdColor(Object key)
	{
		final String name = (String) key;
		Color color = null;
		if(displayOptions != null)
		{
			color = displayOptions.getThresholdColor(name);
		}
		return color;
	}

	public String getThresholdLabelAlignment(Object key)
	{
		final String name = (String) key;
		String alignment = null;
		if(displayOptions != null)
		{
			alignment = displayOptions.getThresholdLabelAlignment(name);
		}
		return alignment;
	}

	public Color getDomainMarkerColor(Object key)
	{
		final String name = (String) key;
		Color color = null;
		if(displayOptions != null)
		{
			color = displayOptions.getColor(name);
		}
		return color;
	}

	/**
	 * While no node is displayed the map is empty, so this returns null for every series.
	 */
	public Color getSeriesColor(TimeSeriesArray array) // from the displayed plot node
	{
		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) array.getHeader();
		return colorsPerTimeSeriesSet.get(meta.getTimeSeriesSet());
	}

	public String getDomainMarkerTooltipText(Object key)
	{
		if(displayOptions == null)
			return null;
		final String name = (String) key;
		return displayOptions.getLabel(name);
	}

	/**
	 * Handles a double-click by writing the clicked value at the clicked time and selecting that
	 * cell in the table.
	 */
	private void doubleClickListener(ChartClickEvent chartClickEvent)
	{
		if(tableBean == null)
			return;

		TimeSeriesArray series = chartClickEvent.getTimeSeriesArray();
		long time = chartClickEvent.getTime();
		float value = chartClickEvent.getValue();

		if(series == null)
		{
			series = tableBean.getFirstEditableArray();
		}
		if(series == null)
		{
			// With no editable series, only the selection moves, to the clicked time.
			tableBean.setSelection(tableBean.getSelection().forTime(time), VerticalAlignment.NONE);
		}
		else
		{
			Object oldValue = tableBean.getValueAt(time, series);
			tableBean.setValueAt(value, time, series);
			// A null old value means a missing value, so the gap around the new point is filled by
			// linear interpolation.
			if(oldValue == null)
			{
				tableBean.fillGapLinear(time, series);
			}
			tableBean.setSelection(tableBean.getSelection().forSeriesAndTime(series, time), VerticalAlignment.NONE);
		}
	}

	/**
	 * The margin is a fraction of the axis range: a subplot upper margin of 10 percent gives 0.1,
	 * and the default is 0.05.
	 */
	public double getAxisUpperMargin(Object axisKey)
	{
		if(!displayGroupDisplayed)
			return 0.05;

		TimeSeriesArray series = (TimeSeriesArray) axisKey;
		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) series.getHeader();

		Parameter parameter = meta.getParameter();

		// The subplot is looked up by parameter rather than by time series set, so the first
		// subplot showing this parameter decides the margin.
		SubPlot plot = plotNode.getFirstPlot(parameter);
		if(plot == null)
			return 0.05;

		return plot.getUpperMarginPercentage() / 100d;
	}

	public double getAxisLowerMargin(Object axisKey)
	{
		if(!displayGroupDisplayed)
			return 0.05;

		TimeSeriesArray series = (TimeSeriesArray) axisKey;
		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) series.getHeader();

		Parameter parameter = meta.getParameter();

		SubPlot plot = plotNode.getFirstPlot(parameter);
		if(plot == null)
			return 0.05;

		return plot.getLowerMarginPercentage() / 100d;
	}

	/**
	 * Without a displayed node or a subplot for the set, each subplot gets weight 1.
	 */
	public int getPlotWeight(TimeSeriesArray array)
	{
		if(!displayGroupDisplayed)
			return 1;

		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) array.getHeader();
		TimeSeriesSet timeSeriesSet = meta.getTimeSeriesSet();
		SubPlot plot = (SubPlot) timeSeriesSetToSubPlotKeyMap.get(timeSeriesSet);
		if(plot == null)
			return 1;
		else
			return plot.getPlotWeight();
	}

	public double getPlotSeparatorWeight(TimeSeriesArray array)
	{
		if(!displayGroupDisplayed)
			return 0.1;

		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) array.getHeader();
		TimeSeriesSet timeSeriesSet = meta.getTimeSeriesSet();
		SubPlot plot = (SubPlot) timeSeriesSetToSubPlotKeyMap.get(timeSeriesSet);
		if(plot == null)
			return 0.1;
		else
			return plot.getPlotSeparatorWeight();
	}

	/**
	 * A subplot's own scale unit is used unless it is NaN; then a positive unit from the display
	 * options; then the parameter's display resolution, or 0.001 when that is NaN.
	 */
	public double getAxisScaleUnit(Object key)
	{
		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) ((TimeSeriesArray) key).getHeader();
		Parameter parameter = meta.getParameter();

		if(displayGroupDisplayed)
		{
			SubPlot plot = plotNode.getFirstPlot(parameter);
			if(plot != null && !Double.isNaN(plot.getAxisScaleUnit()))
				return plot.getAxisScaleUnit();
		}

		if(displayOptions != null && displayOptions.getScaleUnit(parameter, QualifierSet.NONE, true, null) > 0)
			return displayOptions.getScaleUnit(parameter, QualifierSet.NONE, true, null);
		else
			return Float.isNaN(parameter.getDisplayValueResolution()) ? 0.001 : parameter.getDisplayValueResolution();
	}

	/**
	 * NaN means no configured maximum; the subplot value is tried first and the display options
	 * only when it is NaN.
	 */
	public double getSeriesMax(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) array.getHeader();

		double defaultValue = Double.NaN;

		if(displayGroupDisplayed)
		{
			TimeSeriesSet timeSeriesSet = meta.getTimeSeriesSet();
			SubPlot plot = (SubPlot) timeSeriesSetToSubPlotKeyMap.get(timeSeriesSet);
			if(plot != null)
				defaultValue = plot.getMax();
		}

		if(Double.isNaN(defaultValue))
		{
			Parameter parameter = meta.getParameter();
			if(displayOptions != null)
			{
				defaultValue = displayOptions.getMax(parameter, meta.getQualifierSet(), array.getTimeStep().isRegular(), meta.getEnsembleMember());
			}
		}
		return defaultValue;
	}

	/**
	 * Returns null when no node is displayed or the set has no subplot, leaving the datum choice
	 * to the chart.
	 */
	public Boolean getOverrulingGlobalDatum(final TimeSeriesArray array)
	{
		final FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) array.getHeader();
		Boolean defaultValue = null;

		if(displayGroupDisplayed)
		{
			TimeSeriesSet timeSeriesSet = meta.getTimeSeriesSet();
			SubPlot plot = (SubPlot) timeSeriesSetToSubPlotKeyMap.get(timeSeriesSet);
			if(plot != null)
				defaultValue = plot.getConvertDatum();
		}

		return defaultValue;
	}

	public boolean isStackPlot(Object key)
	{
		if(!displayGroupDisplayed)
			return false;

		// Keys in the default layout are parameter groups, not SubPlots, so they are never stack
		// plots.
		if(!(key instanceof SubPlot))
			return false;

		return ((SubPlot) key).isStackPlot();
	}

	public boolean isColorMapBarsPlot(Object key)
	{
		if(!displayGroupDisplayed)
			return false;
		if(!(key instanceof SubPlot))
			return false;
		return ((SubPlot) key).isColorMapBarsPlot();
	}

	public double getSeriesMin(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) array.getHeader();

		double defaultValue = Double.NaN;

		if(displayGroupDisplayed)
		{
			TimeSeriesSet timeSeriesSet = meta.getTimeSeriesSet();
			SubPlot plot = (SubPlot) timeSeriesSetToSubPlotKeyMap.get(timeSeriesSet);
			if(plot != null)
				defaultValue = plot.getMin();
		}

		if(Double.isNaN(defaultValue))
		{
			Parameter parameter = meta.getParameter();

			if(displayOptions != null)
			{
				defaultValue = displayOptions.getMin(parameter, meta.getQualifierSet(), array.getTimeStep().isRegular(), meta.getEnsembleMember()); 
			}
		}
		return defaultValue;
	}

	/**
	 * Returns the node's area for the series' set, or null when no node is displayed.
	 */
	public Object getAreaKey(TimeSeriesArray series)
	{
		if(displayGroupDisplayed)
		{
			FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) series.getHeader();
			return plotNode.getArea(meta.getTimeSeriesSet());
		}
		else
		{
			return null;
		}
	}

	public Color getAreaColor(final TimeSeriesArray series)
	{
		if(displayGroupDisplayed)
		{
			FewsTimeSeriesHeader meta = (FewsTimeSeriesHeader) series.getHeader();
			SubPlotArea area = plotNode.getArea(meta.getTimeSeriesSet());
			return area != null ? area.getColor() : null;
		}
		else
		{
			return null;
		}
	}
	
	/**
	 * Rebuilds all per-set lookups from the given node; null switches back to the default layout
	 * driven by the display options.
	 */
	public void setDisplayNode(PlotNode plotNode)
	{
		this.plotNode = plotNode;
		this.displayGroupDisplayed = this.plotNode != null;
		this.timeSeriesSetToSubPlotKeyMap = new HashMap<>();
		this.lineStylesPerTimeSeriesSet.clear();
		this.colorsPerTimeSeriesSet.clear();
		if(!displayGroupDisplayed)
			return;

		// If a set appears more than once in the node, its last entry's colour, line style and
		// subplot are kept.
		for(int i = 0; i < plotNode.size(); i++)
		{
			TimeSeriesSet timeSeriesSet = plotNode.getSet(i);
			SubPlot plot = plotNode.getSeries(i).getSubPlot();
			Color color = plotNode.getColor(i);
			String lineStyle = plotNode.getLineStyle(i);
			this.lineStylesPerTimeSeriesSet.put(timeSeriesSet, lineStyle);
			this.colorsPerTimeSeriesSet.put(timeSeriesSet, color);
			this.timeSeriesSetToSubPlotKeyMap.put(timeSeriesSet, plot);
		}
	}
}
