/*
 * Lets a function receive its configuration as a CastorObject; the setter may throw any Exception.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.system.plugin.transformationmodule.utils.CastorObject;

public interface CastorFunctionObjectConsumer {
	void setCastorFunctionObject(CastorObject object) throws Exception;
}
