/*
 * Shifts an input series by the number of output time steps between a configured reference date
 * time and time zero. Values move away from the reference date time, or toward it with
 * TOWARD_REFERENCE_DATE_TIME. Time zero, the time zone, the output time steps and the complex type
 * arrive through their setters, and getShift needs all of them. getShift rounds both times to the
 * output step and caches the result. getNumberOfTimeSteps reports the absolute shift for view
 * period extension, and calculate validates the series and hands the signed shift to
 * TimeShiftUtils.shift.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.timeshift;

import java.util.TimeZone;

import nl.ixvodex.fews.castor.DateTimeStringComplexType;
import nl.ixvodex.fews.castor.TimeShiftReferenceDateTimeComplexType;
import nl.ixvodex.fews.castor.types.TimeShiftReferenceDateTimeDirectionEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.OutputTimeStepsConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Time shift an <tt>input</tt> variable towards reference date time or away from reference date time,
 * shift is the different between reference date time and time zero, expressed as an integer number of time steps.
 */
public class TimeShiftReferenceDateTimeFunction implements Calculation,
                                                           TimeZeroConsumer,
                                                           TimeZoneConsumer,
                                                           OutputTimeStepsConsumer,
                                                           FunctionComplexTypeConsumer<TimeShiftReferenceDateTimeComplexType>,
                                                           ExtendViewPeriodWithTimeStepFunction
{
    @Input private final TimeSeriesArray input = null;
    @Output private final TimeSeriesArray output = null;

    /**
     * Long.MIN_VALUE marks time zero as not yet set; getShift uses whatever value is here at its
     * first call.
     */
    private long timeZero = Long.MIN_VALUE;
    private DateTimeStringComplexType dateTimeComplexType = null;
    private TimeShiftReferenceDateTimeDirectionEnumStringType direction = null;
    private TimeZone timeZone = null;
    private TimeStep outputTimeStep = null;
    /**
     * Integer.MIN_VALUE marks the shift as not yet computed. Once computed it is kept for the life
     * of this object, so later setTimeZero calls do not change it.
     */
    private int shift = Integer.MIN_VALUE;


    public void setTimeZero(long timeZero)
    {
        this.timeZero = timeZero;
    }

    public void setFunctionComplexType(TimeShiftReferenceDateTimeComplexType complexType)
    {
        this.dateTimeComplexType = complexType.getReferenceDateTime();
        this.direction = complexType.getDirection();
    }

    public void setTimeZone(TimeZone timeZone)
    {
        this.timeZone = timeZone;
    }

    public void setOutputTimeSteps(TimeStep[] outputTimeSteps) throws Exception
    {
        // A null or empty array is treated as a programming error rather than a configuration
        // error.
        if (outputTimeSteps == null || outputTimeSteps.length < 1)
            throw new IllegalStateException("outputTimeSteps == null || outputTimeSteps.length < 1");

        if (!outputTimeSteps[0].isRegular())
        {
            throw ConfigFile.NONE.error("TimeShiftReferenceDateTime transformation does not support an irregular output time step." +
                " Please use a regular time step for the output variable.");
        }

        // Every output series must share the first step, because the single cached shift is
        // counted in that step.
        for (TimeStep currentOutputTimeStep : outputTimeSteps)
        {
            if (!currentOutputTimeStep.equals(outputTimeSteps[0]))
            {
                throw new IllegalStateException("!currentOutputTimeStep.equals(outputTimeSteps[0])");
            }
        }

        this.outputTimeStep = outputTimeSteps[0];
    }

    private int getShift() throws Exception
    {
        if (shift != Integer.MIN_VALUE)
            return shift;

        // The reference date time is read in the supplied time zone and snapped to the nearest
        // output time, as is time zero below, so their difference is a whole number of steps.
        long referenceDateTime = outputTimeStep.nearestTime(CastorUtils.getDateTime(dateTimeComplexType, timeZone, ConfigFile.NONE));
        long nearestTime = outputTimeStep.nearestTime(timeZero);
        // Worked example with a daily step: a reference three days before time zero gives shift 3,
        // so each output time takes the input value from three steps earlier, moving values later
        // and away from the reference. A reference three days after time zero gives -3.
        if (nearestTime >= referenceDateTime)
            shift =  outputTimeStep.indexOfTime(nearestTime, referenceDateTime);
        else
            shift = -outputTimeStep.indexOfTime(referenceDateTime, nearestTime);

        // TOWARD negates the shift, so in the first case above -3 pulls values three steps
        // earlier, toward the reference. A null direction leaves the shift as computed.
        if (direction == TimeShiftReferenceDateTimeDirectionEnumStringType.TOWARD_REFERENCE_DATE_TIME)
            shift = -shift;

        return shift;
    }

    public int getNumberOfTimeSteps() throws Exception
    {
        // This calls getShift, so the output time steps, time zero and reference date time must be
        // set before the view period is extended. The shift computed here is then reused by
        // calculate.
        return Math.abs(getShift());
    }

    public void calculate() throws Exception
    {
        // If either series was not injected, the call fails instead of shifting.
        if (input != null && output != null)
        {
            TransformationModuleUtils.validateScalarsOrGrids(input, output);
            // Input and output must share one regular step because TimeShiftUtils walks both
            // series by index.
            validateTimeSteps(input, output);
            TimeShiftUtils.shift(input, output, getShift());
        }
        else
        	throw new IllegalArgumentException("Input and output time series cannot be null for TimeShiftReferenceDateTimeFunction");
    }

    private static void validateTimeSteps(TimeSeriesArray input, TimeSeriesArray output) throws Exception
    {
        if (!output.getTimeStep().isRegular())
        {
            throw ConfigFile.NONE.error("TimeShiftReferenceDateTime transformation does not support an irregular output time step." +
                " Please use a regular time step for the output variable.");
        }

        if (!input.getTimeStep().equals(output.getTimeStep()))
        {
            throw ConfigFile.NONE.error("for TimeShiftReferenceDateTime transformation the output variable must have the same" +
                " timeStep as the input variable.");
        }
    }


}
