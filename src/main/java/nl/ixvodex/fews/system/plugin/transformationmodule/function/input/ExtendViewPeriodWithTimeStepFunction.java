package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Implemented by functions that need the period padded by a fixed count of time steps filled with
 * null values.
 */
public interface ExtendViewPeriodWithTimeStepFunction {

    /**
     * This method must be provided if it is necessary to provide more Null values then originally requested by the original
     * TM view period or referenced view period. The data is needed for transformation when the data need to be extended because of small view period but large filters
     * This is the number off timesteps extented from the original TM view period.
     *
     */
    int getNumberOfTimeSteps();

}
