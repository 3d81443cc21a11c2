/*
 * Holds one on-the-fly time series definition. The name, formula, parameter group and table
 * expression are fixed when it is constructed, and only code in this package can construct it. The
 * function and the time series set are attached later through setters, and their getters return
 * null until those setters have been called.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries.OnTheFlyFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableExpression;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;

public class OnTheFlyTimeSeries
{
	private final String name;
	private final String formula;
	private final ParameterGroup group;
	private final TimeSeriesTableExpression timeSeriesTableExpression;
	private OnTheFlyFunction onTheFlyFunction = null;
	private TimeSeriesSet onTheFlyTimeSeriesSet;

	OnTheFlyTimeSeries( String name, String formula, ParameterGroup group, TimeSeriesTableExpression timeSeriesTableExpression )
	{
		this.name = name;
		this.formula = formula;
		this.group = group;
		this.timeSeriesTableExpression = timeSeriesTableExpression;
	}

	public void setOnTheFlyFunction( OnTheFlyFunction onTheFlyFunction )
	{
		this.onTheFlyFunction = onTheFlyFunction;
	}

	public void setOnTheFlyTimeSeriesSet( TimeSeriesSet onTheFlyTimeSeriesSet )
	{
		this.onTheFlyTimeSeriesSet = onTheFlyTimeSeriesSet;
	}


	public TimeSeriesSet getOnTheFlyTimeSeriesSet()
	{
		return onTheFlyTimeSeriesSet;
	}

	public String getName()
	{
		return name;
	}

	public String getFormula()
	{
		return formula;
	}

	public ParameterGroup getGroup()
	{
		return group;
	}

	public TimeSeriesTableExpression getTimeSeriesTableExpression()
	{
		return timeSeriesTableExpression;
	}

	public OnTheFlyFunction getOnTheFlyFunction()
	{
		return onTheFlyFunction;
	}
}
