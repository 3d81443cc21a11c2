/*
 * Maps one time series array to one result time series array.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public interface SingleTimeSeriesBasedStatisticalFunction {
    TimeSeriesArray calculate(TimeSeriesArray tsArrays);
}
