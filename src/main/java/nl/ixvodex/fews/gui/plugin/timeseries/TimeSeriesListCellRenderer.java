/*
 * Lists statistical time series keys by their long name and passes any other value to the default
 * renderer unchanged, which then shows its string form.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.StatisticalTimeSeriesKey;

public class TimeSeriesListCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        Object text;
        if (value instanceof StatisticalTimeSeriesKey) {
            text = ((StatisticalTimeSeriesKey) value).getLongName();
        } else {
            text = value;
        }
        return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
    }
}
