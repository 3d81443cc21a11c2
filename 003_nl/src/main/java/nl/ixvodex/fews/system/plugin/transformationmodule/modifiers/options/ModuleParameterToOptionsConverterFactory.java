/*
 * Chooses, by the function's runtime type, the converter that copies module parameters into that
 * function; callers then call applyModuleParameterToFunction on the returned object.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options;

import nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType;
import nl.ixvodex.fews.castor.SampleHistoricalComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.convertors.SampleHistoricConvertor;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.convertors.TimeShiftConstantConvertor;

public class ModuleParameterToOptionsConverterFactory {

	private ModuleParameterToOptionsConverterFactory() {
	}

	public static ModuleParameterToFunctionApplier createConvertor(final FunctionWithModuleParameterBaseComplexType function)
			throws Exception {
		if (function instanceof SampleHistoricalComplexType)
			return new SampleHistoricConvertor();
		else if (function instanceof TimeShiftConstantComplexType) return new TimeShiftConstantConvertor();
		// Any other type ends here with a checked exception, and so does a null function, because
		// instanceof is false for null.
		throw new Exception("Unknow function detected!, please add a convertor for function " + function);
	}
}
