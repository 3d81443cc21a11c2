package nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata;

import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.Variable;

/**
 * Fills a function's input fields from the time series referenced by its input ids.
 */
public interface InputDataInjector {
    /**
     * inject input data in function object and add referenced input
     * @return true if successful
     */
    boolean injectData() throws Exception;

    /**
     * Get input variables, will return null if not relevant
     */
    Variable[] getInputVariables();
}
