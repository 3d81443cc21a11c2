/*
 * Callbacks through which a dataset table asks for a column caption, a precision and a header
 * color for a dataset key; returning null passes the question on to the next listener.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;

public interface DatasetTableBeanListener {
	public String getColumnCaption(Comparable dataSetKey, int columnIndex);

	public Integer getPrecision(Comparable dataSetKey, int columnIndex);

	public Color getColumnHeaderColor(Comparable dataSetKey);
}
