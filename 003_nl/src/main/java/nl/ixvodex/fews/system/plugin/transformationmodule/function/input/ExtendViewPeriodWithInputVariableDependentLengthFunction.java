package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * <p/>
 * Implement this interface if you can use an absolute extension of the view period that depends on the input variable.
 *
 */

public interface ExtendViewPeriodWithInputVariableDependentLengthFunction extends ExtendViewPeriodInputFunction {

    /**
     * Return extension in milliseconds for the given input variable and view period for a functional
     * run with no module instance
     *
     * @return the extension in milliseconds
     */
    long getAbsoluteExtensionOfViewPeriodForInputVariable(String viewId,
                                                          long inputVariableViewPeriodStart);

}
