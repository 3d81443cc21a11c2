/*
 * Takes a configured NumberAttributeFunction through a single setter and leaves its use to the
 * implementing class.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

import nl.ixvodex.fews.system.data.config.region.NumberAttributeFunction;

public interface ConfiguredAreaFunctionConsumer {

    public void setAreaFunction(NumberAttributeFunction f  );
}
