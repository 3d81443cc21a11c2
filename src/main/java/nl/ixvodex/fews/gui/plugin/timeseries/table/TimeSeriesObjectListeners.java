/*
 * Keeps an ordered list of TimeSeriesObjectListener callbacks and asks them in the order they were
 * added, passing each series' header as the location. The first non-null answer wins, and later
 * listeners are not asked.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.util.ArrayList;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class TimeSeriesObjectListeners
{
	ArrayList<TimeSeriesObjectListener> list = new ArrayList<TimeSeriesObjectListener>();

	public void add(TimeSeriesObjectListener listener)
	{
		list.add(listener);
	}

	public void remove(TimeSeriesObjectListener listener)
	{
		list.remove(listener);
	}

	private TimeSeriesObjectListener  get(int i)
	{
		return  list.get(i);
	}

	/**
	 * Returns null when the list is empty or no listener answers.
	 */
	public Object fireGetSeriesObject(TimeSeriesArray timeSeriesArray)
	{
		for (int i = 0; i < list.size(); i++)
		{
			Object option = get(i).getSeriesObject(timeSeriesArray.getHeader(), timeSeriesArray);
			if (option != null) return option;
		}

		return null;
	}

	/**
	 * Unlike fireGetSeriesObject, falls back to an empty string rather than null, so a caller can
	 * display the result directly.
	 */
	public String fireGetSeriesObjectName(TimeSeriesArray timeSeriesArray)
	{
		for (int i = 0; i < list.size(); i++)
		{
			String name = get(i).getSeriesObjectCaption(timeSeriesArray.getHeader(), timeSeriesArray);
			if (name != null) return name;
		}

		return "";
	}
}
