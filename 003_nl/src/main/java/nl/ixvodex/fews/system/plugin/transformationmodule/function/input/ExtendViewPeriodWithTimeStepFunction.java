package nl.ixvodex.fews.system.plugin.transformationmodule.function.input;

/**
 * <p/>
 * Implement this interface if you can use an extension of the view period in number of timeSteps.
 * <p/>
 *
 */

public interface ExtendViewPeriodWithTimeStepFunction extends ExtendViewPeriodInputFunction {

    /**
     * Return extension in number of transformation time steps
     *
     * @return the number of transformation time steps
     * @throws Exception
     */
    int getNumberOfTimeSteps() throws Exception;

}
