/*
 * Answers a time series chart's per-series questions (colour, line style, marker, caption, plot,
 * axis range and margins) from TimeSeriesDisplayOptions, optionally refined by a display group
 * plot node. setDisplayNode fills three maps keyed by TimeSeriesSet: line style, colour and
 * subplot. While a node is set, most getters consult these maps first and fall back to the display
 * options. Double-clicks on a series are forwarded to the table bean as value edits once
 * setTableBean has been called. Every series method casts the array header to
 * FewsTimeSeriesHeader.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.system.data.config.region.HistoricalEventHeader;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ChartBeanListener extends DefaultTimeSeriesChartBeanListener
{
	private TimeSeriesTableBean tableBean = null;
	private TimeSeriesDisplayOptions displayOptions;
	private DisplayGroups.PlotNode plotNode;
	private boolean displayGroupDisplayed;
	/**
	 * Maps each TimeSeriesSet to its subplot object, which getPlotWeight, getSeriesMax and the
	 * related getters cast to DisplayGroups.SubPlot. It stays null until setDisplayNode runs, but
	 * every read is guarded by displayGroupDisplayed, which is false until then.
	 */
	private HashMap timeSeriesSetToSubPlotKeyMap;
	/**
	 * Identity-keyed, so a lookup succeeds only with the same TimeSeriesSet instance the node
	 * supplied, not with an equal copy.
	 */
	private IdentityHashMap lineStylesPerTimeSeriesSet = new IdentityHashMap();
	private IdentityHashMap colorsPerTimeSeriesSet = new IdentityHashMap();

	public ChartBeanListener(final TimeSeriesDisplayOptions theDisplayOptions)
	{
		displayOptions = theDisplayOptions;
	}

	public void setTableBean(final TimeSeriesTableBean tableBean)
	{
		this.tableBean = tableBean;
	}

	/**
	 * Returns null when no display options were given.
	 */
	public Color getPreferredSeriesColor(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		final Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		Color preferredColor = null;
		if (displayOptions != null)
		{
			preferredColor = displayOptions.getColor(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
		}
		return preferredColor;
	}

	public Shape getSeriesShape(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		final Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		Shape markerShape = null;
		if (displayOptions != null)
		{
			ParameterDisplayMarker marker = displayOptions.getParameterDisplayMarker(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
			markerShape = SeriesShapes.getShape(marker);
		}
		return markerShape;
	}

	/**
	 * A display group's per-set line style wins. If no style is stored for the set, or the stored
	 * one is null, the style comes from the display options.
	 */
	public String getSeriesLineStyle(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		if (displayGroupDisplayed)
		{
			final Object lineStyle = lineStylesPerTimeSeriesSet.get(header.getTimeSeriesSet());
			if (lineStyle != null)
			{
				return (String) lineStyle;
			}
		}
		String lineStyle = null;
		final Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		if (displayOptions != null)
		{
			lineStyle = displayOptions.getLineStyle(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember);
		}
		return lineStyle;
	}


	/**
	 * Returns false rather than null when there are no display options.
	 */
	public Boolean isSeriesValueAxisInverted(TimeSeriesArray array)
	{
		if(displayOptions==null)
			return false;

		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		final Parameter parameter = header.getParameter();
		return displayOptions.isInverted(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(),header.getEnsembleMember());

	}

	/**
	 * The axis key must be a Parameter, as getLeftAxisKey supplies. The caption is the group name
	 * with its unit in brackets, e.g. "Discharge (m3/s)".
	 */
	public String getAxisCaption(Object axiskey)
	{
		ParameterGroup group = ((Parameter) axiskey).getGroup();
		return group.getName() + " (" + group.getDisplayUnit() + ")";
	}

	public String getSeriesCaption(TimeSeriesArray array)
	{
		return composeSeriesCaption(array);
	}

	/**
	 * Historical events get a caption of parameter, location and event name. Ensemble members
	 * other than index 0 get an empty caption, so only one member of an ensemble is labelled.
	 * Otherwise the parts are parameter, qualifier set (when not NONE), location, module instance
	 * description and ensemble id (for non-main members), joined by spaces, e.g. "H L1 Import".
	 */
	private String composeSeriesCaption(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		ArrayList res = new ArrayList();
		final Parameter parameter = header.getParameter();
		final Location location = header.getLocation();

		if (header instanceof HistoricalEventHeader)
		{
			res.add(parameter.getShortName());
			res.add(location.getShortName());
			res.add(((HistoricalEventHeader) header).getName());
			return TextUtils.join(res.toArray(), " ");
		}
		if (header.getEnsembleMemberIndex() != 0)
			return "";

		res.add(parameter.getShortName());
		if (header.getQualifierSet() != QualifierSet.NONE)
			res.add(header.getQualifierSet().getShortName());
		res.add(location.getShortName());

		String moduleInstanceId;
		// An index of -1 means the header has no time series group, so the first module instance
		// descriptor of the set is used instead.
		if (header.getTimeSeriesGroup().getIndex() != -1)
			moduleInstanceId = header.getTimeSeriesGroup().getModuleInstanceId();
		else
			moduleInstanceId = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0).getId();

		// Without display options, or with an empty description, the module instance part is left
		// out.
		String moduleInstanceName = displayOptions == null?"":displayOptions.getModuleInstanceDescription(moduleInstanceId);
		if (moduleInstanceName != null && moduleInstanceName.length() > 0)
			res.add(moduleInstanceName);

		if ( header.getEnsembleMember() != EnsembleMember.MAIN ) {
			res.add(" (" + header.getEnsembleId() + ")");
		}


		return TextUtils.join(res.toArray(), " ");
	}


	/**
	 * Series sharing a Parameter share a value axis. The axis-key methods below therefore cast
	 * their key back to Parameter.
	 */
	public Object getLeftAxisKey(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		return header.getParameter();
	}

	/**
	 * Domain marker keys are String names.
	 */
	public String getDomainMarkerLineStyle(Object key)
	{
		String name = (String) key;
		String lineStyle = null;
		if (displayOptions != null)
			lineStyle = displayOptions.getLineStyle(name);
		return lineStyle;
	}

	/**
	 * With a display group, the key is the subplot mapped to the set, or null if the node did not
	 * list that set. Otherwise series are grouped into one plot per parameter group.
	 */
	public Object getPlotKey(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		if (displayGroupDisplayed)
		{
			TimeSeriesSet set = header.getTimeSeriesSet();
			Object timeSeriesKey = timeSeriesSetToSubPlotKeyMap.get(set);
			return timeSeriesKey;
		}
		else
			return header.getParameter().getGroup();
	}

	public Color getDomainMarkerColor(Object key)
	{
		String name = (String) key;
		Color preferredColor = null;
		if (displayOptions != null)
			preferredColor = displayOptions.getColor(name);
		return preferredColor;
	}

	/**
	 * Colour comes only from the display group map, so it is null when no node is set or the set
	 * is not in it.
	 */
	public Color getSeriesColor(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		return (Color) colorsPerTimeSeriesSet.get(header.getTimeSeriesSet());
	}

	public String getDomainMarkerTooltipText(Object key)
	{
		if ( displayOptions == null )
			return null;
		return displayOptions.getLabel((String) key);
	}

	/**
	 * With no table bean the click is ignored. A null array falls back to the first editable
	 * array; if there is none, only the cursor moves.
	 */
	public void seriesDoubleClicked(TimeSeriesArray array, long time, float value)
	{
		if ( tableBean == null )
			return;		
		if ( array == null )
			array = tableBean.getFirstEditableArray();
		if ( array == null )
			tableBean.setCursorAt(time, null);
		else
		{
			// The old value is read before it is overwritten, because a null value here means the
			// cell was a gap. That gap is then filled linearly around the new value.
			Object valueAt = tableBean.getValueAt(time, array);
			tableBean.setValueAt(value, time, array);
			if (valueAt == null) 
				tableBean.fillGapLinear(time, array);
			tableBean.setCursorAt(time, array.getHeader());
		}
	}

	public boolean isSeriesEditable(TimeSeriesArray array)
	{
		return tableBean != null && array != null && tableBean.isSeriesEditable(array);
	}

	/**
	 * Default margin is 0.05, i.e. 5%. A subplot percentage of 10 becomes 0.1.
	 */
	public double getAxisUpperMargin(Object axisKey)
	{
		if (!displayGroupDisplayed)
			return 0.05;
		ParameterGroup group = ((Parameter) axisKey).getGroup();
		DisplayGroups.SubPlot firstPlot = plotNode.getFirstPlot(group);
		if (firstPlot == null)
			return 0.05;
		return firstPlot.getUpperMarginPercentage() / 100.0;
	}

	public double getAxisLowerMargin(Object axisKey)
	{
		if (!displayGroupDisplayed)
			return 0.05;
		ParameterGroup group = ((Parameter) axisKey).getGroup();
		DisplayGroups.SubPlot firstPlot = plotNode.getFirstPlot(group);
		if (firstPlot == null)
			return 0.05;
		return firstPlot.getLowerMarginPercentage() / 100.0;
	}

	/**
	 * Weight 1 is used without a display group or when the set has no subplot.
	 */
	public int getPlotWeight(TimeSeriesArray array)
	{
		if (!displayGroupDisplayed)
			return 1;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		TimeSeriesSet set = header.getTimeSeriesSet();
		DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
		if (subPlot == null)
			return 1;
		return subPlot.getPlotWeight();
	}

	/**
	 * Precedence: the first subplot's scale unit if not NaN, then the options' scale unit if
	 * positive, then the group's display value resolution, and 0.001 when that resolution is NaN.
	 * The options are queried with QualifierSet.NONE, a regular time step and a null ensemble
	 * member.
	 */
	public double getAxisScaleUnit(Object axisKey)
	{
		Parameter par = (Parameter) axisKey;
		if (displayGroupDisplayed)
		{
			DisplayGroups.SubPlot firstPlot = plotNode.getFirstPlot(par.getGroup());
			if (firstPlot != null)
				if (!Double.isNaN(firstPlot.getAxisScaleUnit()))
					return firstPlot.getAxisScaleUnit();
		}
		if (displayOptions != null && displayOptions.getScaleUnit(par, QualifierSet.NONE, true, null) > 0)
			return displayOptions.getScaleUnit(par, QualifierSet.NONE, true, null);
		else
			return Float.isNaN(par.getGroup().getDisplayValueResolution()) ? 1 / 1000.0 : par.getGroup().getDisplayValueResolution();
	}

	/**
	 * A subplot maximum overrides the options. A null result leaves the upper bound open.
	 */
	public Double getSeriesMax(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Double max = null;
		if (displayGroupDisplayed)
		{
			TimeSeriesSet set = header.getTimeSeriesSet();
			DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
			if (subPlot != null)
				max = subPlot.getMax();
		}
		if (max == null)
		{
			Parameter parameter = header.getParameter();
			if (displayOptions != null)
				max = displayOptions.getMax(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
		}
		return max;
	}

	/**
	 * Only a subplot supplies this. Null means the series states no datum preference.
	 */
	public Boolean isOverrulingGlobalDatum(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Boolean datum = null;
		if (displayGroupDisplayed)
		{
			TimeSeriesSet set = header.getTimeSeriesSet();
			DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
			if (subPlot != null)
				datum = subPlot.getConvertDatum();		
		}						
		return datum;				
	}
	/**
	 * Stacking is off unless the set's subplot enables it.
	 */
	public boolean isStackPlot(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();

		boolean stackPlot = false;
		if (displayGroupDisplayed)
		{
			TimeSeriesSet set = header.getTimeSeriesSet();
			DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
			if (subPlot != null)
				stackPlot = subPlot.isStackPlot();
		}
		return stackPlot;
	}			
	/**
	 * Same precedence as getSeriesMax: subplot first, then display options.
	 */
	public Double getSeriesMin(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		Double min = null;
		if (displayGroupDisplayed)
		{
			TimeSeriesSet set = header.getTimeSeriesSet();
			DisplayGroups.SubPlot subPlot = (DisplayGroups.SubPlot) timeSeriesSetToSubPlotKeyMap.get(set);
			if (subPlot != null)
				min = subPlot.getMin();
		}
		if (min == null)
		{
			Parameter parameter = header.getParameter();
			if (displayOptions != null)
				min = displayOptions.getMin(parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
		}
		return min;
	}

	public Object getAreaKey(TimeSeriesArray array)
	{
		if (displayGroupDisplayed)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			return plotNode.getArea(header.getTimeSeriesSet());
		}
		else
			return null;
	}

	/**
	 * The area object returned by the node is cast to SubPlotArea to read its colour.
	 */
	public Color getAreaColor(TimeSeriesArray array)
	{
		if (displayGroupDisplayed)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			Object area = plotNode.getArea(header.getTimeSeriesSet());
			if (area != null)
			{
				DisplayGroups.SubPlotArea subPlotArea = (DisplayGroups.SubPlotArea) area;
				return subPlotArea.getColor();
			}
		}
		return null;
	}

	/**
	 * Replaces the subplot map and empties both identity maps, so passing null resets all styling
	 * to the display options alone. If the node lists a set twice, the later index overwrites the
	 * earlier one in all three maps.
	 */
	public void setDisplayNode(DisplayGroups.PlotNode node)
	{
		plotNode = node;
		displayGroupDisplayed = plotNode != null;
		timeSeriesSetToSubPlotKeyMap = new HashMap();
		lineStylesPerTimeSeriesSet.clear();
		colorsPerTimeSeriesSet.clear();
		if (!displayGroupDisplayed)
			return;
		for (int i = 0; i < node.size(); i++)
		{
			TimeSeriesSet set = node.getSet(i);
			Object key = node.getSeries(i).getSubPlot();
			Color color = node.getColor(i);
			String lineStyle = node.getLineStyle(i);

			lineStylesPerTimeSeriesSet.put(set, lineStyle);
			colorsPerTimeSeriesSet.put(set, color);
			timeSeriesSetToSubPlotKeyMap.put(set, key);
		}
	}

}
