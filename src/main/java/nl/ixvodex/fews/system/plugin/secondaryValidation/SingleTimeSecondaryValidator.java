/*
 * Argument-less validation function declaring whether it updates flags, accepts missing input
 * values, and what flag source it provides.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.util.timeseries.FlagSource;

public interface SingleTimeSecondaryValidator extends Function {
	void validate() throws Exception;
	boolean updateFlags();
	boolean allowInputWithMissingValues();
	FlagSource provideFlagSource();
}
