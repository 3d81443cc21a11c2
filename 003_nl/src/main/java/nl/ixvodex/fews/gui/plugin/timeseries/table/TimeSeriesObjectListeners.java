/*
 * Holds series object listeners in registration order and asks them in turn, returning the first
 * non-null answer for a series' object, column caption or datum override.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.util.ArrayList;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeSeriesObjectListeners
{
	/**
	 * Package-private, so code in this package can change the list without going through add and
	 * remove.
	 */
	ArrayList<TimeSeriesObjectListener> list = new ArrayList<TimeSeriesObjectListener>();

	public void add(TimeSeriesObjectListener listener)
	{
		list.add(listener);
	}

	public void remove(TimeSeriesObjectListener listener)
	{
		list.remove(listener);
	}

	private TimeSeriesObjectListener get(int index)
	{
		return list.get(index);
	}

	public Object fireGetSeriesObject(TimeSeriesArray timeSeriesArray)
	{
		for(int i = 0; i < list.size(); i++)
		{
			// Each listener gets the series' header as well as the array itself.
			Object object = get(i).getSeriesObject(timeSeriesArray.getHeader(), timeSeriesArray);
			if(object != null) return object;
		}
		return null;
	}

	public String fireGetColumnCaption(TimeSeriesArray timeseries, boolean omitLocation)
	{
		for(int i = 0; i < list.size(); i++)
		{
			String name = get(i).getColumnCaption(timeseries, omitLocation);
			if(name != null) return name;
		}
		// With no answer, the result is an empty string rather than null.
		return "";
	}

	public Boolean fireGetOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray)
	{
		for(int i = 0; i < list.size(); i++)
		{
			Boolean datum = get(i).getOverrulingGlobalDatum(timeSeriesArray);
			if(datum != null)
				return datum;
		}
		return null;
	}
}
