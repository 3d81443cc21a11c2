/*
 * Takes display information for a configured statistical function as a
 * StatisticalFunctionDisplayInfo object through one setter.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

import nl.ixvodex.fews.util.display.StatisticalFunctionDisplayInfo;

public interface ConfiguredStatisticalFunctionConsumer {

    public void setStatisticalFunctionDisplayInfo(StatisticalFunctionDisplayInfo statisticalFunction );
}
