package nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime;

import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;

/**
 * Classes implementing this interface are expected to be capable of calculating
 * for a individual TimeSeriesArray. In case of multiple inputs or outputs correct domain management
 * becomes important since they cannot be assumed to be the same.
 */
public interface MultipleTimeFunction extends Function {


    /**
     * Method to be used to start a new calculation for the given index
     *
     * @param index related to the daterange selected by the module and index by the output array
     * @throws Exception
     */
    public void startCalculation(int index) throws Exception;


    /**
     * List of indexes to be taken by this Function.
     *
     * @param index for the input
     */
    public void addInput(int index);

    /**
     * calculate the values for the initially selected index
     *
     * @throws Exception
     */
    public void calculate() throws Exception;

    /**
     * get the initial startTime according to the indexes selected for this function.
     * In cases of Match the start and end time are the same
     * in cases of next or prev, the other value is null => when calculating the start time for
     * an ensemble it is adviseable to check for null
     *
     * @return the start time of the period starting with the indexes taken into account for this Function
     * @throws Exception
     */
    long getStartTime() throws Exception;

    /**
     * get the initial endtime according to the indexes selected for this function,
     * In cases of Match the start and end time are the same
     * in cases of next or prev, the other value is null => when calculating the end time for
     * an ensemble it is adviseable to check for null
     *
     * @return the end time of the period starting with the indexes taken into account for this Function
     */
    long getEndTime();

    /**
     * Rule for picking the input time at a period boundary: an exact match only, or a match
     * falling back to the previous or next input time.
     */
    public enum InputBoundary {
        MATCH_OR_PREVIOUS,
        MATCH,
        MATCH_OR_NEXT,
        NEXT
    }

    /**
     * Whether the outputs are interpolated between inputs or aggregated over them.
     */
    public enum TransformationType {
        INTERPOLATION,
        AGGREGATION
    }

    /**
     * Boundary rule used at the start of the period.
     */
    InputBoundary getStartBoundary();

    /**
     * Boundary rule used at the end of the period.
     */
    InputBoundary getEndBoundary();

    TransformationType getTransformationType();
}
