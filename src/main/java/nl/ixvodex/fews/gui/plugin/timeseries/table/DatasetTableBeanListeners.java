/*
 * Keeps an ordered list of dataset table listeners without duplicates, and asks them in the order
 * they were added until one returns a non-null answer.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.util.ArrayList;

public class DatasetTableBeanListeners {
	private ArrayList<DatasetTableBeanListener> list = new ArrayList<DatasetTableBeanListener>();

	public void add(DatasetTableBeanListener listener) {
		// Duplicates are detected with equals, so a listener added twice is still asked only once.
		if (list.contains(listener)) {
			return;
		}
		list.add(listener);
	}

	public void remove(DatasetTableBeanListener listener) {
		list.remove(listener);
	}

	private DatasetTableBeanListener get(int i) {
		return list.get(i);
	}

	// the fire methods return only the first non-null value
	public String fireGetColumnCaption(Comparable dataSetKey, int columnIndex) {
		// The order of addition sets the priority: if the first listener returns null and the
		// second returns "Q", the caption is "Q". With no listeners, or none answering, the result
		// is null.
		for (int i = 0; i < list.size(); i++) {
			String columnCaption = get(i).getColumnCaption(dataSetKey,columnIndex);
			if (columnCaption != null) {
				return columnCaption;
			}
		}
		return null;
	}

	public Integer fireGetPrecision(Comparable dataSetKey, int columnIndex) {
		for (int i = 0; i < list.size(); i++) {
			Integer precision = get(i).getPrecision(dataSetKey,columnIndex);
			if (precision != null) {
				return precision;
			}
		}
		return null;
	}

	public Color fireGetColumnHeaderColor(Comparable dataSetKey) {
		for (int i = 0; i < list.size(); i++) {
			Color columnBackground = get(i).getColumnHeaderColor(dataSetKey);
			if (columnBackground != null) {
				return columnBackground;
			}
		}
		return null;
	}
}
