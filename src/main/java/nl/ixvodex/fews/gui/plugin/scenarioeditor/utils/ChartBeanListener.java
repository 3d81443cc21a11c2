/*
 * Supplies per-series display choices to a time series chart: colour, marker shape, line style,
 * axis inversion and axis grouping, plus styling for named domain markers. Each series is looked
 * up in an optional display options object by its parameter, qualifier set, whether its time step
 * is regular, and its ensemble member. Without display options, colours and marker styles come
 * back null, markers use the "none" shape and axes are never inverted. Line styles do not use
 * display options; they depend only on the order in which distinct series are first requested.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Color;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultTimeSeriesChartBeanListener;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.ParameterDisplayMarker;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ChartBeanListener extends DefaultTimeSeriesChartBeanListener
{
	/**
	 * Counts the distinct series asked for in getSeriesLineStyle over the listener's whole life and
	 * is never reset.
	 */
	private int count;
	/**
	 * Keyed by series header, so the same style comes back only for headers that compare equal.
	 */
	private final Map<TimeSeriesHeader, String> lineStyles = new HashMap<TimeSeriesHeader, String>();
	/**
	 * May be null, and every lookup below checks for that before use.
	 */
	private TimeSeriesDisplayOptions displayOptions;

	public ChartBeanListener(TimeSeriesDisplayOptions theDisplayOptions)
	{
		displayOptions = theDisplayOptions;
		count = 0;
		
	}

	public Color getPreferredSeriesColor(TimeSeriesArray array)
	{
		Color preferredColor = null;
		// The header must be a FewsTimeSeriesHeader; any other header type makes the cast throw.
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
		Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		if( displayOptions != null )
		{
			preferredColor = displayOptions.getColor( parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember );
		}
		return preferredColor;
	}
	
	public Shape getSeriesShape(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
		Parameter parameter = header.getParameter();
		EnsembleMember ensembleMember = header.getEnsembleMember();
		// Default marker, kept when no display options were given.
		Shape markerShape = SeriesShapes.getShape( "none", 6 );
		if( displayOptions != null )
		{
			ParameterDisplayMarker marker = displayOptions.getParameterDisplayMarker( parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), ensembleMember );
			markerShape = SeriesShapes.getShape( marker );
		}
		return markerShape;
	}
	
	public String getSeriesLineStyle(TimeSeriesArray array)
	{
		// the first three requested series are drawn solid, all later ones dashed
		String lineStyle = lineStyles.get(array.getHeader());
		if (lineStyle != null)
			return lineStyle;
		lineStyle = "solid";
		if (count > 2)
			lineStyle = "dashed";
		// Counts once per distinct series, so asking again for the same series keeps its style.
		count++;
		lineStyles.put(array.getHeader(), lineStyle);
		return lineStyle;
	}
	
	public Boolean isSeriesValueAxisInverted(TimeSeriesArray array)
	{
		if( displayOptions == null )
			return new Boolean(false);
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
		Parameter parameter = header.getParameter();
		return new Boolean( displayOptions.isInverted( parameter, header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember() ) );
	}

	/**
	 * The key must be a ParameterGroup; the caption is its name followed by its unit in brackets.
	 */
	public String getAxisCaption(Object axiskey)
	{
		ParameterGroup group = (ParameterGroup) axiskey;
		return group.getName() + " (" + group.getUnit() + ")";
	}

	/**
	 * Series whose parameters share a group share one left axis, and that group object is the key
	 * later passed to getAxisCaption.
	 */
	public Object getLeftAxisKey(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		return header.getParameter().getGroup();
	}

	/**
	 * Domain marker keys are name strings, and the same name selects line style, colour and
	 * tooltip.
	 */
	public String getDomainMarkerLineStyle(Object key)
	{
		String name = (String) key;
		String lineStyle = null;
		if( displayOptions != null )
		{
			lineStyle = displayOptions.getLineStyle( name );
		}
		return lineStyle;
	}
	
	public Color getDomainMarkerColor(Object key)
	{
		String name = (String) key;
		Color preferredColor = null;
		if( displayOptions != null )
		{
			preferredColor = displayOptions.getColor( name );
		}
		return preferredColor;
	}
	
	public String getDomainMarkerTooltipText(Object key)
	{
		if( displayOptions == null )
			return null;
		return displayOptions.getLabel((String)key);
	}

	/**
	 * No series is ever annotated.
	 */
	public boolean isSeriesAnnotated(TimeSeriesArray array)
    {
        return false;
    }
}
