/*
 * Supplies the time series table with per-column captions, header colours, editable periods and
 * display precision for profile views. Captions and precision come from the FEWS header of each
 * series and the optional display options, and colours come from the chart bean when one is set.
 * setEditableSeries decides which value columns accept edits. Once the table bean is set, every
 * table change refreshes the chart and the table.
 */
package nl.ixvodex.fews.util.swing;

import java.awt.Color;
import java.text.DateFormat;
import java.util.Date;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.ColumnType;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBean;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class TimeSeriesProfileTableOptions implements TableOptions
{

	// Members
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	/**
	 * Used when the constructor gets a null format; it formats forecast times in captions.
	 */
	private DateFormat dateFormat = DateFormat.getInstance();
	private TimeSeriesChartBean chartBean;
	private TimeSeriesTableBean tableBean;
	/**
	 * Only series whose header is in this collection get editable VALUE columns; null leaves every
	 * column read-only.
	 */
	private TimeSeriesArrays editableSeries = null;

	public TimeSeriesProfileTableOptions(TimeSeriesDisplayOptions displayOptions, DateFormat dateFormat)
	{
		this.displayOptions = displayOptions;
		if(dateFormat != null) this.dateFormat = dateFormat;
	}

	public void setChartBean(TimeSeriesChartBean chartBean)
	{
		this.chartBean = chartBean;
	}

	public void setTableBean(TimeSeriesTableBean tableBean)
	{
		this.tableBean = tableBean;
		// From here on each table change runs tableChangeListener, which refreshes the chart and
		// this table.
		this.tableBean.addChangeListener(this::tableChangeListener);
	}

	public void setEditableSeries(TimeSeriesArrays timeSeries)
	{
		this.editableSeries = timeSeries;
	}

	@Override public String getColumnCaption(TimeSeriesArray timeSeries)
	{
		final StringBuffer caption = new StringBuffer(20);

		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
		Parameter parameter = header.getParameter();
		Location location = header.getLocation();
		if (header.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT) {
			// historical event, ignore module instance and ensemble
			return parameter.getShortName() + " - " + location.getShortName() + " - " + "historical event";
		}

		// descriptor
		ModuleInstanceDescriptor moduleInstanceDescriptor;
		// A header without its own module instance falls back to the first descriptor of its time
		// series set.
		if ( header.getModuleInstanceDescriptor() == ModuleInstanceDescriptor.NONE)
			moduleInstanceDescriptor = header.getTimeSeriesSet().getModuleInstanceDescriptors().get(0);
		else
			moduleInstanceDescriptor = header.getModuleInstanceDescriptor();
		String text = moduleInstanceDescriptor.getName();
		// An empty name is replaced by a single space so the module instance segment of the
		// caption is never empty.
		if(text.length() == 0) text = " ";

		// create column caption
		caption.append(parameter.getShortName() + "\n");
		// Lines are separated by \n or \r; e.g. parameter H, unit m, location Foo with id F1,
		// instance Bar, no qualifiers, no forecast time and the main member give
		// "H\n(m)\rFoo\nF1\rBar" once the trailing separator is cut.
		caption.append("(" + header.getUnit() + ")\r");
		if ( header.getQualifierSet() != QualifierSet.NONE )
			caption.append(header.getQualifierSet().getShortName() + "\r");
		caption.append(location.getName() + "\n");
		caption.append(location.getId() + "\r");
		// Long.MIN_VALUE marks that no forecast time is shown, which is the case for types without
		// an external forecast time.
		long forecastTime = header.getTimeSeriesType().hasExternalForecastTime() ? timeSeries.getForecastTime() : Long.MIN_VALUE;
		caption.append(text + "\n");

		if (forecastTime != Long.MIN_VALUE) {
			// Each space-separated part of the formatted forecast time gets its own caption line,
			// e.g. a date and a time end up on two lines.
			String[] dateparts = TextUtils.split(dateFormat.format(new Date(forecastTime)), ' ');
			for (int i = 0; i < dateparts.length; i++)
				caption.append(dateparts[i] + "\n");
		}
		if(header.getEnsembleMember() != EnsembleMember.MAIN)
		{
			caption.append(header.getEnsembleId());
			caption.append("\n" + header.getEnsembleMemberId() + " ");
		}
		// Drops the final character, which is either the trailing \n of the last line or the
		// trailing space after the ensemble member id.
		final String columnCaption = caption.substring(0,caption.length()-1);
		return columnCaption;
	}

	@Override public Color getColumnHeaderColor(TimeSeriesArray timeSeries) {
		if (chartBean == null) 
			return null;
		return chartBean.getTimeSeriesArrayColor(timeSeries);
	}

	public Period getColumnEditablePeriod(TimeSeriesArray timeSeries, ColumnType columnType, int assessmentLevel)
	{
		// Editability depends only on the column type and on membership in editableSeries;
		// assessmentLevel does not affect the result.
		if (columnType == ColumnType.VALUE && editableSeries != null && editableSeries.containsHeader(timeSeries.getHeader()))
			return Period.ANY_TIME;
		return Period.NEVER;
	}

	public int getPrecision(TimeSeriesArray timeSeries)
	{
		TimeSeriesHeader h =  timeSeries.getHeader();
		// Headers that are not FEWS headers get Integer.MAX_VALUE, the same value that is treated
		// below as no configured precision.
		if (!(h instanceof FewsTimeSeriesHeader)) {
			return Integer.MAX_VALUE;
		} 
		FewsTimeSeriesHeader header = ((FewsTimeSeriesHeader)h);
		Parameter parameter = header.getParameter();

		// Configured display options take precedence; if they answer Integer.MAX_VALUE, the
		// parameter's own fraction digit count is used instead.
		if (displayOptions != TimeSeriesDisplayOptions.NONE){
			int precision = displayOptions.getPrecision(parameter, header.getQualifierSet(), timeSeries.getTimeStep().isRegular(), header.getEnsembleMember());
			if (precision != Integer.MAX_VALUE) {
				return precision;
			}
		} 

		return parameter.getDisplayFractionDigitCount(0);
	}

	private void tableChangeListener(TimeSeriesArray timeSeries)
	{
		// Either bean may be unset; each is refreshed only if present.
		if (chartBean != null)
			chartBean.update(timeSeries);
		if (tableBean != null)
			tableBean.update();
	}

}
