package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * This interface must be implemented for functions where it is sufficient to only extend the
 * data with the first value before the time period and the first value after the time period
 * in order to be able to transform input data with non-equidistant time steps to output data with
 * non-equidistant time steps, and where it is not allowed configure the dummy value
 * <tt>extendDataWithDummyValue</tt>
 */
public interface NonEquidistantInputDataExtendFunction {

    /**
     * When true, input is extended with only the nearest value before and after the period.
     */
    public boolean extendNonEquidistantInputData();

}
