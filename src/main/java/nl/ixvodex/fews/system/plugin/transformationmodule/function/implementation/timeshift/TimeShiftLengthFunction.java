/*
 * Gives the distance in seconds between the time of the lookup variable and the time of the input
 * variable, one output time at a time. The configured lookup direction becomes the input time
 * indicator that getInputTimeIndicator hands back. That indicator is null until
 * setFunctionComplexType has run.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.TimeShiftLengthComplexType;
import nl.ixvodex.fews.castor.types.TimeShiftLengthLookupDirectionEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputPeriodIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;

public class TimeShiftLengthFunction implements SingleTimeFunction, SingleTimeInputPeriodIndicator, FunctionComplexTypeConsumer {
    private InputVariable inputVariable = new InputVariable();
    private InputVariable lookupVariable = new InputVariable();
    private OutputVariable outputVariable = new OutputVariable();
    private Type inputTimeIndicator = null;

    @Override
    public void calculate() throws WorkflowPluginException {
        // The millisecond times are subtracted and divided by 1000 in long arithmetic, so
        // fractions of a second are cut off. A lookup at 10:00:01.500 against an input at 10:00:00
        // gives 1500 / 1000 = 1. The result is negative when the lookup time lies before the input
        // time.
        outputVariable.value = (lookupVariable.time - inputVariable.time) / 1000L;
    }

    @Override
    public void init() throws WorkflowPluginException {
    }

    @Override
    public Type getInputTimeIndicator() {
        return inputTimeIndicator;
    }

    @Override
    public void setFunctionComplexType(FunctionBaseComplexType functionComplexType) {
        final TimeShiftLengthComplexType config = (TimeShiftLengthComplexType) functionComplexType;
        final TimeShiftLengthLookupDirectionEnumStringType lookupDirection = config.getLookupDirection();
        // The direction is chosen by its numeric type code: 0 means next or match, 1 means
        // previous or match, and 2 means closest.
        switch (lookupDirection.getType()) {
            case 0:
                inputTimeIndicator = Type.NEXT_OR_MATCH;
                break;
            case 1:
                inputTimeIndicator = Type.PREVIOUS_OR_MATCH;
                break;
            case 2:
                inputTimeIndicator = Type.CLOSEST;
                break;
            default:
                // An unknown code fails while the configuration is read, instead of leaving the
                // indicator null for later calls.
                throw new IllegalArgumentException("TimeShiftLengthFunction: lookup direction '" + lookupDirection + "' is unknown.");
        }
    }
}
