/*
 * Implements every TimeSeriesTableBeanListener method by forwarding the call unchanged to another
 * listener given at construction. A subclass overrides only the methods whose answers it wants to
 * change, and the wrapped listener answers all the others.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public abstract class AbstractTimeSeriesTableBeanListener implements TimeSeriesTableBeanListener
{
    /**
     * Receives every call that a subclass does not override; it is set once and cannot be
     * replaced.
     */
    private final TimeSeriesTableBeanListener overridableListener;

    /**
     * Rejects null at construction, so none of the forwarding methods can fail later on a null
     * field.
     */
    public AbstractTimeSeriesTableBeanListener(TimeSeriesTableBeanListener overridableListener)
    {
        if(overridableListener == null)
            throw new IllegalArgumentException("overridableListener == null");
        this.overridableListener = overridableListener;
    }

	public void changed(TimeSeriesArray timeSeriesArray)
	{
		overridableListener.changed(timeSeriesArray);
	}

	public String getColumnCaption(TimeSeriesArray timeSeriesArray)
	{
		return overridableListener.getColumnCaption(timeSeriesArray);
	}

	public Color getColumnHeaderColor(TimeSeriesArray timeSeriesArray)
	{
		return overridableListener.getColumnHeaderColor(timeSeriesArray);
	}

	public Integer getPrecision(TimeSeriesArray timeSeriesArray)
	{
		return overridableListener.getPrecision(timeSeriesArray);
	}

	public boolean isColumnEditable(TimeSeriesArray timeSeriesArray, long time)
	{
		return overridableListener.isColumnEditable(timeSeriesArray, time);
	}

	public void selectionChanged(TimeSeriesArrays timeSeriesArrays)
	{
		overridableListener.selectionChanged(timeSeriesArrays);
	}

	public Boolean getOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray)
	{
		return overridableListener.getOverrulingGlobalDatum(timeSeriesArray);
	}
}
