package nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;

/**
 * Implementations of this function interface expect TimeSeriesArrays as input and have the
 * output as variable.
 * The expected input and output locations, timesteps and parameters should be defined in the
 * config file for this function.
 * <p/>
 * The calculation should be based on the given input series and should put the result
 * into the given output series.
 * The output is in the same order as defined in the config file.
 */
public interface MultipleTimeMultipleArrayInputMultipleVariableOutput extends Function {

    /**
     * Failures are reported as WorkflowPluginException, unlike the array-output variant, which
     * declares any Exception.
     */
    public void calculate() throws WorkflowPluginException;
}
