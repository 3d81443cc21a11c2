/*
 * Lets a function receive the configured UnitConversions, through a setter named after the
 * interface.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;

public interface ConfigUnitConversionsConsumer {
	void setConfigUnitConversionsConsumer(UnitConversions unitConversions);

}
