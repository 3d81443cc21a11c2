/*
 * Copies the time-shift step count from a module parameter set into a time-shift function.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.convertors;

import nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.ModuleParameterToFunctionApplier;

public class TimeShiftConstantConvertor implements ModuleParameterToFunctionApplier{
	@Override
	public void applyModuleParameterToFunction(final ModelParametersComplexType modelParameters, final FunctionWithModuleParameterBaseComplexType function) {
		// Takes the first parameter of the first group whatever its id, so any other parameters
		// are ignored.
		final ModelParameterComplexType parameter = modelParameters.getGroup(0).getModelParameterGroupComplexTypeChoice().getParameter(0);
		// The value stays as text and is passed to setNumberOfTimeSteps without parsing.
		final String intValue = parameter.getModelParameterComplexTypeChoice().getIntValue();
		((TimeShiftConstantComplexType)function).setNumberOfTimeSteps(intValue);
	}
}
