package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Implement this interface if you can validate the input in run period
 *
 */
public interface ValidateInputVariables {

	/**
	 * A function can examine the input variables. The function can change
	 * the input variables if necessary. If the function returns false then
	 * the module is no longer run. The module in that case will only hold state.
	 *
	 * @return true if all inputVariables are ok, false if some some input variables have invalid values
	 */
	boolean validateInput(TimeSeriesArrays inputVariables);

}
