/*
 * Lets a function receive the configured CustomFlagSources.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;

public interface CustomFlagSourcesConsumer {

	void setCustomFlagSources(CustomFlagSources customFlagSources);
}
