/*
 * Lets a function receive a CoefficientSetProvider instead of a single coefficient set; the setter
 * may throw any Exception.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer;

import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;

public interface CoefficientSetProviderConsumer {
	void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) throws Exception;
}
