/*
 * Callbacks a table bean uses to report selection and value changes and to ask its host for each
 * series' column caption, header color, precision, and whether a cell at a given time may be
 * edited.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public interface TimeSeriesTableBeanListener
{
	public void selectionChanged(TimeSeriesArrays timeSeriesArrays);

	public void changed(TimeSeriesArray timeSeriesArray);

	public String getColumnCaption(TimeSeriesArray timeSeriesArray);

	public Color getColumnHeaderColor(TimeSeriesArray timeSeriesArray);

	public Integer getPrecision(TimeSeriesArray timeSeriesArray);

	public boolean isColumnEditable(TimeSeriesArray timeSeriesArray, long time);
}
