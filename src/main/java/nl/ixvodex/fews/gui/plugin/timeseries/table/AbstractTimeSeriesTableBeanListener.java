/*
 * Forwards every TimeSeriesTableBeanListener call unchanged to a wrapped listener. A subclass can
 * override just the methods it wants to change and inherit the rest from the wrapped one.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public abstract class AbstractTimeSeriesTableBeanListener implements TimeSeriesTableBeanListener 
{
	/**
	 * Receives each call a subclass does not override; never null.
	 */
	private final TimeSeriesTableBeanListener overridableListener;

	/**
	 * A null listener is rejected at once, since each forwarding method would otherwise fail on
	 * first use.
	 */
	public AbstractTimeSeriesTableBeanListener(TimeSeriesTableBeanListener overridableListener) 
	{
		if (overridableListener == null) 
		{
			throw new IllegalArgumentException("overridableListener == null");
		}
		this.overridableListener = overridableListener;
	}

	@Override
	public void changed(final TimeSeriesArray array) 
	{
		overridableListener.changed(array);
	}

	@Override
	public String getColumnCaption(final TimeSeriesArray array) 
	{
		return overridableListener.getColumnCaption(array);
	}

	@Override
	public Color getColumnHeaderColor(final TimeSeriesArray array) 
	{
		return overridableListener.getColumnHeaderColor(array);
	}

	@Override
	public Integer getPrecision(final TimeSeriesArray array) 
	{
		return overridableListener.getPrecision(array);
	}

	@Override
	public boolean isColumnEditable(final TimeSeriesArray array, final long time) 
	{
		return overridableListener.isColumnEditable(array, time);
	}

	@Override
	public void selectionChanged(final TimeSeriesArrays arrays)
	{
		overridableListener.selectionChanged(arrays);
	}

}
