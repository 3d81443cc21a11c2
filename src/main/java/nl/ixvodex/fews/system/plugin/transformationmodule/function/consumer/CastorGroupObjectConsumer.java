/*
 * Lets a function receive the CastorObject for its group configuration.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;

public interface CastorGroupObjectConsumer {
	void setCastorGroupObject(CastorObject object);
}
