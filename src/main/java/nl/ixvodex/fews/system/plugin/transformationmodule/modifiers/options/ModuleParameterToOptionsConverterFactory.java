/*
 * Picks a new convertor for a module-parameter function config by its concrete type.
 * Sample-historical and constant time-shift configs are supported; anything else raises an
 * exception.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options;

import nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType;
import nl.ixvodex.fews.castor.SampleHistoricalComplexType;
import nl.ixvodex.fews.castor.TimeShiftConstantComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.convertors.SampleHistoricConvertor;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.convertors.TimeShiftConstantConvertor;

public class ModuleParameterToOptionsConverterFactory {

	/**
	 * The private constructor means the class is only used through its static method.
	 */
	private ModuleParameterToOptionsConverterFactory() {
	}

	public static ModuleParameterToFunctionApplier createConvertor(FunctionWithModuleParameterBaseComplexType function) throws Exception {
		if (function instanceof SampleHistoricalComplexType) {
			return new SampleHistoricConvertor();
		}
		if (function instanceof TimeShiftConstantComplexType) {
			return new TimeShiftConstantConvertor();
		}
		// A null function fails both instanceof checks and also ends up at this throw.
		throw new Exception("Unknow function detected!, please add a convertor for function " + function);
	}


}
