/*
 * Declares what a time series table asks about each column's series, and the change and selection
 * notifications it sends out.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface TimeSeriesTableBeanListener
{

	String getColumnCaption(TimeSeriesArray timeSeriesArray);

	Color getColumnHeaderColor(TimeSeriesArray timeSeriesArray);

	/**
	 * Boxed return, so null can mean no answer; TableListeners then asks the next listener.
	 */
	Integer getPrecision(TimeSeriesArray timeSeriesArray);

	/**
	 * Asked per series and time.
	 */
	boolean isColumnEditable(TimeSeriesArray timeSeriesArray, long time);

	void selectionChanged(TimeSeriesArrays timeSeriesArrays);

	void changed(TimeSeriesArray timeSeriesArray);

	Boolean getOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray);
}
