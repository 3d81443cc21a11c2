package nl.ixvodex.fews.system.plugin.secondaryValidation.runner;

import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.SecondaryValidationRunner;

public class SecondaryValidationRunnerFactory {

    /**
     * This constructor is private so that only the static getRunner is used and no instance is
     * created.
     */
    private SecondaryValidationRunnerFactory() {
    }

    /**
     * Factory method to deliver the correct {@link nl.ixvodex.fews.system.plugin.secondaryValidation.runner.SecondaryValidationProcessRunner}
     * <p/>
     * The default is the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.runner.MultipleLocationsRunner}.
     * When the class of the function is annotated with {@link nl.ixvodex.fews.system.plugin.secondaryValidation.function.SecondaryValidationRunner}
     * <p/>
     * and the runner type is
     * {@link nl.ixvodex.fews.system.plugin.secondaryValidation.function.SecondaryValidationRunner.Runner#SINGLE_TIME_SECONDARYVALIDATION_RUNNER},
     * the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.runner.SingleTimeSecondaryValidationRunner} is returned,
     * for {@link nl.ixvodex.fews.system.plugin.secondaryValidation.function.SecondaryValidationRunner.Runner#SINGLE_TIMESERIES_SECONDARYVALIDATION_RUNNER}
     * the {@link nl.ixvodex.fews.system.plugin.secondaryValidation.runner.SingleTimeSeriesValidatorProcessRunner} is returned.
     *
     * @param function           the secondary validation function
     * @param taskRunDescriptor  not null
     * @return always a {@link nl.ixvodex.fews.system.plugin.secondaryValidation.runner.SecondaryValidationProcessRunner}
     */
    public static SecondaryValidationProcessRunner getRunner(Function function, TaskRunDescriptor taskRunDescriptor) {

        // The runner is chosen by the runtime class of the function; a null function fails here
        // with NullPointerException.
        Class<?> aClass = function.getClass();

        // check if there is an annotation on the class
        if (aClass.isAnnotationPresent(SecondaryValidationRunner.class)) {

            SecondaryValidationRunner runnerAnnotation = aClass.getAnnotation(SecondaryValidationRunner.class);
            SecondaryValidationRunner.Runner runner = runnerAnnotation.secondaryValidationRunner();

            // if there is one of the implemented ones
            switch (runner) {
                // Only these two runner values get a dedicated runner; any other value leaves the
                // switch and gets the MultipleLocationsRunner default.
                case SINGLE_TIMESERIES_SECONDARYVALIDATION_RUNNER:
                    return new SingleTimeSeriesValidatorProcessRunner();
                case SINGLE_TIME_SECONDARYVALIDATION_RUNNER:
                    // Only this runner needs the task run descriptor, which it uses when logging
                    // validation results.
                    return new SingleTimeSecondaryValidationRunner(taskRunDescriptor);
            }
        }

        // return the multiple location runner as default
        return new MultipleLocationsRunner();
    }
}
