/*
 * Produces one output value per day across the run period, at timeZero's time of day, taking the
 * latest input no more than one day old. setTimeZero and setTransformationRunPeriod must run
 * before calculate. The time zone given to setTimeZone is ignored.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample;

import java.util.TimeZone;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneConsumer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * This function will sample an input time series at day intervals applying ONLY nearest sampling in the past.
 */
public class DaySampleFunction implements Calculation, TimeZeroConsumer, TransformationRunPeriodConsumer, TimeZoneConsumer {
    @Input
    TimeSeriesArray input = null;
    @Output
    TimeSeriesArray output = null;

    private long timeZero = Long.MIN_VALUE;
    private Period runPeriod = null;

    @Override
    public void calculate() throws Exception {
        if (input.isEmpty()) {
            return;
        }
        final SimpleEquidistantTimeStep step = SimpleEquidistantTimeStep.DAY;
        final long previousTime = step.previousTime(timeZero);
        // With day steps at midnight and timeZero at 06:00, the offset is 6 hours, so every output
        // lands at 06:00.
        final long offset = timeZero - previousTime;
        // Starts from the day step before the run start plus the offset, which can lie before the
        // run start, and advances by a fixed day length.
        long time = step.previousTime(runPeriod.getStartTime()) + offset;
        while (time <= runPeriod.getEndTime()) {
            int lastIndex = input.lastIndexBeforeOrAtTime(time);
            float value = Float.NaN;
            // An input 25 hours older than the output time fails this check and gives NaN; every
            // day is written, NaN included.
            if(lastIndex != -1 && Math.abs(time - input.getTime(lastIndex)) < SimpleEquidistantTimeStep.DAY.getMaximumStepMillis()) {
                value = input.getValue(lastIndex);
            }
            output.putValue(time, value);
            time += SimpleEquidistantTimeStep.DAY.getMaximumStepMillis();
        }
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    @Override
    public void setTimeZone(TimeZone timeZone) {
    }

    @Override
    public void setTransformationRunPeriod(Period runPeriod) {
        this.runPeriod = runPeriod;
    }
}
