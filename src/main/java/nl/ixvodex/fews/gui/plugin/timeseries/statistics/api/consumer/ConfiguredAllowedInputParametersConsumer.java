/*
 * Declares one callback through which an implementer receives a Parameters object as its allowed
 * inputs.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer;

import nl.ixvodex.fews.system.data.config.region.Parameters;

public interface ConfiguredAllowedInputParametersConsumer
{
	void setAllowedInputParameters(Parameters parameters);
}
