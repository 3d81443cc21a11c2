/*
 * Declares how module parameter values are copied into a configured function; the factory in this
 * package chooses the implementation.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options;

import nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;

public interface ModuleParameterToFunctionApplier {
	void applyModuleParameterToFunction(final ModelParametersComplexType modelParameters,
	                                    final FunctionWithModuleParameterBaseComplexType function);
}
