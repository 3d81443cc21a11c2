/*
 * Holds table listeners in registration order and combines their answers when the table asks a
 * question. Queries stop at the first listener that gives a non-null answer. The editable check
 * requires every listener to agree. Notifications go to every listener in turn.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TableListeners
{
	/**
	 * Raw list; get casts each entry back to TimeSeriesTableBeanListener.
	 */
	private List list = new ArrayList();

	/**
	 * Duplicates are kept, so a listener added twice is asked and notified twice.
	 */
	public void add(TimeSeriesTableBeanListener listener)
	{
		list.add(listener);
	}

	/**
	 * List.remove(Object) drops only the first equal entry.
	 */
	public void remove(TimeSeriesTableBeanListener listener)
	{
		list.remove(listener);
	}

	private TimeSeriesTableBeanListener get(int index)
	{
		return (TimeSeriesTableBeanListener)list.get(index);
	}

	/**
	 * When no listener gives a caption, including when none are registered, the header's toString
	 * is used, so this never returns null from an empty list.
	 */
	public String fireGetColumnCaption(TimeSeriesArray timeSeriesArray)
	{
		for(int i = 0; i < list.size(); i++)
		{
			String caption = get(i).getColumnCaption(timeSeriesArray);
			if(caption != null) return caption;
		}
		return timeSeriesArray.getHeader().toString();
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

	public Integer fireGetPrecision(TimeSeriesArray timeSeriesArray)
	{
		for(int i = 0; i < list.size(); i++)
		{
			Integer precision = get(i).getPrecision(timeSeriesArray);
			if(precision != null) return precision;
		}
		return null;
	}

	/**
	 * Any single false vetoes editing; with no listeners registered the answer is true.
	 */
	public boolean fireIsColumnEditable(TimeSeriesArray timeSeriesArray, long time)
	{
		for(int i = 0; i < list.size(); i++)
		{
			boolean editable = get(i).isColumnEditable(timeSeriesArray, time);
			if(!editable)
				return false;
		}
		return true;
	}

	public void fireSelectionChanged(TimeSeriesArrays timeSeriesArrays)
	{
		for(int i = 0; i < list.size(); i++)
		{
			get(i).selectionChanged(timeSeriesArrays);
		}
	}

	public void fireChanged(TimeSeriesArray timeSeriesArray)
	{
		for(int i = 0; i < list.size(); i++)
		{
			get(i).changed(timeSeriesArray);
		}
	}

	public Color fireGetColumnHeaderColor(TimeSeriesArray timeSeriesArray)
	{
		for(int i = 0; i < list.size(); i++)
		{
			Color color = get(i).getColumnHeaderColor(timeSeriesArray);
			if(color != null) return color;
		}
		return null;
	}
}
