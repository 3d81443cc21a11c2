package nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime;

import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;

/**
 * Implementations of this function interface likely use multiple TimeSeriesArrays as input
 * and return the result into multiple TimeSeriesArrays. The expected input and output locations,
 * timesteps and parameters should be defined in the config file for this function.
 * <p/>
 * The calculation should be based on the given input series and should put the result
 * into the given output series.
 * The output time series are in the same order as defined in the config file.
 */
public interface MultipleTimeMultipleArrayInputMultipleArrayOutput extends Function {

    /**
     * Reads the given input arrays and writes the results into the output arrays. The output order
     * follows the config file.
     */
    public void calculate() throws Exception;
}
