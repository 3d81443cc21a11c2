/*
 * Extends XYDataset so that chart code can refresh a model through update() and set its datum and
 * unreliable-value options; getSeries returns the object behind a series index.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import org.jfree.data.xy.XYDataset;

public interface TimeSeriesChartBeanModel extends XYDataset {
    public void update();

    public void setDatumIsLocal(boolean datumIsLocal);

    public void setIncludeUnreliableValuesInRange(boolean includeUnreliableValuesInRange);

    public void setShowUnreliableValuesInChart(boolean showUnreliableValuesInChart);

    public Object getSeries(int i);
}
