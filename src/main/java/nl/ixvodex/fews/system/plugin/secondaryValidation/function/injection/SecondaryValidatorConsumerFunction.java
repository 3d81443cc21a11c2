/*
 * Injects run context into a freshly loaded validation function before it runs: time zero, its
 * parsed configuration and the task run descriptor, each only if the function implements the
 * matching consumer interface. init is called last, so an Initializable function can rely on every
 * value it accepts already being set.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation.function.injection;

import nl.ixvodex.fews.castor.SecondaryValidationBaseComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.secondaryValidation.function.consumer.SecondaryValidationComplexTypeConsumer;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.TimeZeroConsumer;

/**
 * The SecondaryValidatorConsumerFunction is responsible for all necessary configuration for any secondary validation to run.
 * <p/>
 */
public class SecondaryValidatorConsumerFunction implements Function {
    private long timeZero;

    public SecondaryValidatorConsumerFunction(long timeZero) {
        this.timeZero = timeZero;
    }

    /**
     * The checks are independent, so one function may receive several values; a function
     * implementing none of the interfaces is left unchanged.
     */
    public void invokeConsumerFunctions(Function transformationModule, SecondaryValidationBaseComplexType castor, TaskRunDescriptor taskRunDescriptor) throws Exception {
        if (transformationModule instanceof TimeZeroConsumer) {
            ((TimeZeroConsumer) transformationModule).setTimeZero(timeZero);
        }
        if (transformationModule instanceof SecondaryValidationComplexTypeConsumer) {
            ((SecondaryValidationComplexTypeConsumer) transformationModule).setSecondaryValidationComplexType(castor);
        }
        if (transformationModule instanceof TaskRunDescriptorConsumer) {
            ((TaskRunDescriptorConsumer) transformationModule).setTaskRunDescriptor(taskRunDescriptor);
        }
        if (transformationModule instanceof Initializable) {
            ((Initializable) transformationModule).init();
        }

    }

}
