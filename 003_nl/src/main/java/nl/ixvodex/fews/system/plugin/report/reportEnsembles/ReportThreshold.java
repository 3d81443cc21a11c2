/*
 * Pairs a configured threshold with a display colour and an optional counter time series whose
 * value at each time step is a tally raised by raiseCount. The counter is reset to zero whenever
 * one is assigned, and getNew copies threshold and colour without a counter.
 */
package nl.ixvodex.fews.system.plugin.report.reportEnsembles;

import nl.ixvodex.fews.system.data.config.region.Threshold;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class ReportThreshold
{
	private Threshold threshold;
	private String color;
	private TimeSeriesArray counterArray = null;

	public ReportThreshold(Threshold threshold, String color)
	{
		this.color = color;
		this.threshold = threshold;
	}

	public ReportThreshold(Threshold threshold, String color, TimeSeriesArray counterArray)
	{
		this(threshold, color);
		this.counterArray = counterArray;
		initializeCounterArray();
	}

	public String getName()
	{
		return threshold.getName();
	}

	public String getColor()
	{
		return color;
	}

	public int getUpIntId()
	{
		return threshold.getUpIntId();
	}

	public TimeSeriesArray getCounterArray()
	{
		return counterArray;
	}

	/**
	 * Times that are not exact steps of the counter give a negative index and are ignored; a
	 * counter must be set first or this throws NullPointerException.
	 */
	public void raiseCount(long time)
	{
		int index = counterArray.indexOfTime(time);
		if (index < 0)
			return;
		counterArray.getValue(index);
		counterArray.setValue(index, counterArray.getValue(index) + 1);
	}

	public void setCounterArray(TimeSeriesArray counterArray)
	{
		this.counterArray = counterArray;
		initializeCounterArray();
	}

	public final ReportThreshold getNew()
	{
		return new ReportThreshold(threshold, color);
	}

	private void initializeCounterArray()
	{
		counterArray.setFloatValues(0, counterArray.size(), 0.0f);
	}
}
