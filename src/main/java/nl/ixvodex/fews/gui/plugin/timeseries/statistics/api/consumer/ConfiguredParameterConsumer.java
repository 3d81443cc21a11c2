/*
 * Takes a configured Parameter from the region configuration through a single setter.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

import nl.ixvodex.fews.system.data.config.region.Parameter;

public interface ConfiguredParameterConsumer {

    public void setParameter( Parameter parameter);
}
