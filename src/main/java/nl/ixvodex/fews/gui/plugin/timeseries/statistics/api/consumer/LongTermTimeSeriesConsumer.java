/*
 * Takes an array of long-term statistic function types from the configuration through one setter.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

import nl.ixvodex.fews.castor.LongTermStatisticFunctionType;

public interface LongTermTimeSeriesConsumer {

    public void setStatisticFunction( LongTermStatisticFunctionType[] statisticFunction );
}
