package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Implemented by functions that need the same extra stretch of data before the view period for
 * every input variable.
 */
public interface ExtendViewPeriodWithConstantLengthFunction {

    /**
     * This method must be provided if it is necessary to provide more data then originally requested by the original TM
     * view period. The data is needed for transformations that e.g. make use of a filter or that use already known
     * values at the beginning of the requested period to complete the transformation. The method determines how long is
     * extented from the original TM view period.
     *
     */
    long getAbsoluteExtentensionViewPeriod();

}
