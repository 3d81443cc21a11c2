package nl.ixvodex.fews.system.plugin.transformationmodule.runner;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * An input adapter adds a consistent interpretation of the time series input,
 * for example a location map or a set of location time series. It also provides
 * functions to transfer the actual values from the input time series to the
 * function arguments and the input variables.
 */
interface InputAdapter {

    /**
     * Reads the current data from the input time series arrays, stores the
     * information and returns whether a calculation is required.
     */
    boolean readInput(Calculation function, long time, boolean useUnreliableInput, boolean[] allInputDeleted)
            throws Exception;

    /**
     * Returns the number of evaluations of the function for this time step.
     */
    int getCalculationCount(TimeSeriesArray outputTimeSeries);

    /**
     * Sets the input variable fields that are the same for all calculations.
     */
    void setCalculationIndependentInputVariableFields();

    /**
     * Sets the input variable fields that depend on the calculation index.
     */
    void setCalculationDependentInputVariableFields(int i);

    /**
     * Invokes any InputConsumers that have been set for the actual function.
     */
    void invokeInputConsumers(Calculation function, int calculationIndex);
}
