package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * Implemented by functions whose extension before the view period depends on the input variable.
 * The requested view period is passed in so the extension can be derived from it.
 */
public interface ExtendViewPeriodWithInputVariableDependentLengthFunction {

    /**
     * This method must be provided if it is necessary to provide more data then originally requested by the original TM
     * view period. The data is needed for transformations that e.g. make use of a filter or that use already known
     * values at the beginning of the requested period to complete the transformation. The method determines how long is
     * extented from the original TM view period.
     *
     * @param inputVariableId The current Adapter input variable.
     * @param tmViewPeriod    The requested view period of the TM.
     */
    long getAbsoluteExtensionOfViewPeriodForInputVariable(String inputVariableId, long tmViewPeriod);

}
