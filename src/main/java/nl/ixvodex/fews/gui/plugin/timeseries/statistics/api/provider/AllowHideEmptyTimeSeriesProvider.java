/*
 * Answers, through one boolean query, whether empty time series are allowed.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider;

public interface AllowHideEmptyTimeSeriesProvider {

    public boolean isAllowEmptyTimeSeries();
}
