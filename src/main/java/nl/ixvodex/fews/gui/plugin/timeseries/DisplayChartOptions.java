/*
 * Supplies chart styling for each time series from a display-options configuration. Color, marker
 * shape and axis inversion are looked up by parameter, qualifier set, whether the time step is
 * regular, and ensemble member. With NONE options the color is null, the marker is "none" and the
 * axis is not inverted. Line styles are handed out in order of first request and remembered per
 * header. Series are grouped on the left axis by parameter group, and every series header is cast
 * to FewsTimeSeriesHeader.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Color;
import java.awt.Shape;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.system.data.config.region.Branch;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public final class DisplayChartOptions extends DefaultChartOptions
{
	private final TimeSeriesDisplayOptions displayOptions;
	/**
	 * Number of distinct headers that have been given a line style so far.
	 */
	private int count=0;
	/**
	 * Lookups rely on the equals and hashCode of TimeSeriesHeader.
	 */
	private final Map<TimeSeriesHeader, String> lineStyles = new HashMap<TimeSeriesHeader, String>();
	public DisplayChartOptions(TimeSeriesDisplayOptions displayOptions)
	{
		this.displayOptions = displayOptions;
	}

	@Override
	public Color getPreferredSeriesColor(TimeSeriesArray timeSeriesArray)
	{
		// A header of any other type fails here with a ClassCastException.
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
 		Parameter parameter = null;
		Color color = null;
		 if (displayOptions != TimeSeriesDisplayOptions.NONE){
				 parameter = header.getParameter();
 				EnsembleMember member = header.getEnsembleMember();
				color = displayOptions.getColor(parameter, header.getQualifierSet(),timeSeriesArray.getTimeStep().isRegular(), member);
			 }
		 // Null whenever the options are NONE.
		 return color;
	}

	@Override
	public Shape getSeriesShape(TimeSeriesArray timeSeriesArray)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
 		Parameter parameter = header.getParameter();
		EnsembleMember member = header.getEnsembleMember();
		// This size-6 "none" shape is kept only when the options are NONE.
		Shape defaultShape = SeriesShapes.getShape("none", 6);
		if (displayOptions != TimeSeriesDisplayOptions.NONE){
			defaultShape = SeriesShapes
				.getShape(displayOptions.getParameterDisplayMarker(parameter, header.getQualifierSet(),timeSeriesArray.getTimeStep().isRegular(), member));
		}
		return defaultShape;

	}


	@Override
	public String getSeriesLineStyle(TimeSeriesArray timeSeriesArray)
	{
		// A header seen before returns its stored style without touching the counter.
		String lineStyle = lineStyles.get(timeSeriesArray.getHeader());
		if (lineStyle != null)
			return lineStyle;
		lineStyle = "solid";
		// Each series keeps the style it got first: the first three series get solid and every
		// later series gets dashed. Asking again for the same series does not advance the counter.
		if(this.count>2){
			lineStyle="dashed";
		}
		this.count=this.count+1;
		lineStyles.put(timeSeriesArray.getHeader(), lineStyle);
		return lineStyle;
	}

	@Override
	public boolean isSeriesValueAxisInverted(TimeSeriesArray timeSeriesArray)
	{
		boolean isParemeterInverted = false;
		// With NONE the header is not cast or read at all.
		if(displayOptions==TimeSeriesDisplayOptions.NONE){
			return isParemeterInverted;
		}
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
		isParemeterInverted = displayOptions.isInverted(header.getParameter(), header.getQualifierSet(),timeSeriesArray.getTimeStep().isRegular(),header.getEnsembleMember());

		return isParemeterInverted;
	}


	@Override
	public  String getAxisCaption(Object key){
		// The key must be a ParameterGroup, as returned by getLeftAxisKey; for example, group
		// "Discharge" with unit "m3/s" gives "Discharge (m3/s)".
		ParameterGroup parameterGroup = (ParameterGroup)key;
		return parameterGroup.getName()+" ("+parameterGroup.getUnit()+")" ;
	}

	@Override
	public Object getLeftAxisKey(TimeSeriesArray timeSeriesArray)
	{

		// Series with the same parameter group share one left axis.
		return ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getParameter().getGroup();
	}


	@Override
	public String getDomainMarkerLineStyle(Object key){
		// Domain-marker and threshold keys are strings, and unlike the series methods these make
		// no NONE check.
		return displayOptions.getLineStyle((String)key);
 	}

	@Override
	public Color getDomainMarkerColor(Object key)
	{
		return displayOptions.getColor((String)key);
	}

	@Override
	public String getDomainMarkerTooltipText(Object key){
		return displayOptions.getLabel((String)key);
 	}

	@Override
	public String getThresholdLineStyle(Object key){
		return displayOptions.getThresholdLineStyle((String)key);
 	}

	@Override
	public Color getThresholdColor(Object key){
		return displayOptions.getThresholdColor((String)key);
 	}

	@Override
	public boolean isSeriesAnnotated(TimeSeriesArray timeSeriesArray)
	{
		// Annotations are switched off for every series.
		return false;
	}

	@Override
	public Branch getSeriesBranch(TimeSeriesArray timeSeriesArray){
	 // Each series maps to the branch of its header's location.
	 return ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getLocation().getBranch();
 }

}
