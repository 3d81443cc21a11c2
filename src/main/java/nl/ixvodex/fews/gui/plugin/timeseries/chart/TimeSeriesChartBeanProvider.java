/*
 * Gives access to a TimeSeriesChartBean through a single getter.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

public interface TimeSeriesChartBeanProvider {
    TimeSeriesChartBean getChartBean();
}
