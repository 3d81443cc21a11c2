/*
 * Argument-less validation function that reports whether it updates flags.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.openapi.transformationmodule.Function;

public interface SingleTimeSeriesValidator extends Function {
	void validate() throws Exception;
	boolean updateFlags();
}
