/*
 * Holds TimeSeriesTableBeanListener instances and fans table queries and events out to them in
 * registration order. Query methods stop at the first listener that answers with a non-null value,
 * so earlier listeners take priority. The caption falls back to the array header's text, while
 * precision and header colour fall back to null. Editability works as a veto: any listener
 * returning false makes the cell read-only, and with no listeners every cell counts as editable.
 * The two notification methods call every listener.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.table;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TableListeners {
    /**
     * The same listener may be added twice and is then asked twice; remove drops only the first
     * matching entry.
     */
    private List list = new ArrayList();

    public void add(TimeSeriesTableBeanListener listener) {
        list.add(listener);
    }

    public void remove(TimeSeriesTableBeanListener listener) {
        list.remove(listener);
    }

    private TimeSeriesTableBeanListener get(int index) {
        return (TimeSeriesTableBeanListener) list.get(index);
    }

    public String fireGetColumnCaption(TimeSeriesArray array) {
        for (int i = 0; i < list.size(); i++ ) {
            String caption = get(i).getColumnCaption(array);
            if (caption != null) {
                return caption;
            }
        }
        return array.getHeader().toString();
    }

    public Integer fireGetPrecision(TimeSeriesArray array) {
        for (int i = 0; i < list.size(); i++ ) {
            Integer precision = get(i).getPrecision(array);
            if (precision != null) {
                return precision;
            }
        }
        return null;
    }

    public boolean fireIsColumnEditable(TimeSeriesArray array,long time) {
        for (int i = 0; i < list.size(); i++ ) {
            boolean editable = get(i).isColumnEditable(array,time);
            if (!editable) {
                return false;
            }
        }
        return true;
    }

    public void fireSelectionChanged(TimeSeriesArrays arrays) {
        for (int i = 0; i < list.size(); i++ ) {
            get(i).selectionChanged(arrays);
        }
    }

    public void fireChanged(TimeSeriesArray array) {
        for (int i = 0; i < list.size(); i++ ) {
            get(i).changed(array);
        }
    }

    public Color fireGetColumnHeaderColor(TimeSeriesArray floatArray) {
        for (int i = 0; i < list.size(); i++ ) {
            Color color = get(i).getColumnHeaderColor(floatArray);
            if (color != null) {
                return color;
            }
        }
        return null;
    }
}
