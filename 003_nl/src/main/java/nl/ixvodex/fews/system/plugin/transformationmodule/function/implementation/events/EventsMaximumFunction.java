/*
 * Computes, for one output time, the largest input value reached during threshold-exceeding events
 * that start inside the output's period. calculate derives that period either from the output's
 * aggregation period or, if there is none, from the single output step that ends at the output
 * time. It then widens the configured gap to at least one input step and passes everything to the
 * static scan. The scan walks the whole input, including values before the period, so an event
 * that is already running is not started again. Doubtful input is reported back through a
 * one-element flag array.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events;

import nl.ixvodex.fews.castor.EventsMaximumComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EventsMaximumFunction implements Calculation, FunctionComplexTypeConsumer<EventsMaximumComplexType>, Initializable {

    private static final Logger log = LogManager.getLogger();

    /**
     * These are offsets from the output time. MAX_VALUE and MIN_VALUE mean that there is no
     * aggregation period, and they make getStartTime and getEndTime fall back to one output step.
     */
    private long relativeStartPeriod = Long.MAX_VALUE;
    private long relativeEndPeriod = Long.MIN_VALUE;

    @Input
    TimeSeriesArray input = null;
    @Output
    Variable output = null;

    private long maxGapDuration = 0L;
    private float threshold = 0;

    @Override
    public void init() throws Exception {
        if (!input.getTimeStep().isRegular()) {
            throw new IllegalArgumentException(this.getClass().getSimpleName()
                + " requires an input time series with a regular time step.");
        }
        if (input.getHeader().getParameterType() != ParameterType.INSTANTANEOUS) {
            throw new Exception("This function is only applicable for INSTANTANEOUS data.");
        }

    }

    /**
     * Without an aggregation period the window reaches one output step back. For a daily output at
     * midnight of the 2nd, it starts at midnight of the 1st.
     */
    public long getStartTime() {
        if (relativeStartPeriod != Long.MAX_VALUE) {
            return output.time + relativeStartPeriod;
        } else {
            return output.time - output.timeStepMillis;
        }

    }

    /**
     * The scan treats this end as exclusive, so a value stamped exactly at the output time cannot
     * start an event.
     */
    public long getEndTime() {
        if (relativeEndPeriod != Long.MIN_VALUE) {
            return output.time + relativeEndPeriod;
        } else {
            return output.time;
        }
    }

    /**
     * Only the start of an event is limited to [startTime, endTime). Exceedances of that event
     * after endTime still raise the maximum. The first unreliable value aborts the whole scan with
     * NaN.
     */
    public static float calculateEventsMaximum(TimeSeriesArray input, Flag[] flag, long startTime, long endTime, long maxGapDuration, float threshold) {
        float maximum = Float.NEGATIVE_INFINITY;
        boolean inEvent = false;
        long lastExceedence = Long.MIN_VALUE;

        for (int i = 0; i < input.size(); ++i) {
            float value = input.getValue(i);
            byte f = input.getFlag(i);
            if (TimeSeriesArray.isUnreliable(f)) return Float.NaN;
            if (TimeSeriesArray.isDoubtful(f)) {
                flag[0] = Flag.ORIGINAL_DOUBTFUL;
            }
            long time = input.getTime(i);
            long timeStepPrevious = time - input.getTimeStep().previousTime(time);

            boolean exceedence = value > threshold;

            // event initiation: first exceedence within the period after a gap longer than maxGapDuration
            if (!inEvent && exceedence && time >= startTime && time < endTime && (lastExceedence == Long.MIN_VALUE || time > lastExceedence + maxGapDuration)) {
                inEvent = true;
                if (log.isDebugEnabled()) log.debug("Event initiated at " + DateUtils.toString(time));
            }
            else {
                // An event that is running survives while the time since the last exceedance is at
                // most maxGapDuration. This also runs for exceedances that do not start an event.
                inEvent = inEvent && time <= lastExceedence + maxGapDuration;
            }
            if (exceedence) {
                if (inEvent) {
                    maximum = Math.max(maximum, value);
                    if (log.isDebugEnabled()) log.debug(DateUtils.toString(time) + ", " + value + ", maximum " + maximum);
                }
                // This is updated on every exceedance, even outside an event. So a run that began
                // before startTime, with gaps no longer than maxGapDuration, never starts an event
                // inside the window.
                lastExceedence = time;
            }
            // Maxgap for non exceedance values possibly changed due to timestep
            // > timestep.
            else if (maxGapDuration != timeStepPrevious) {
                // Non-exceedances use a gap shortened by one step. With a 1 h step, a 24 h gap and
                // the last exceedance at 0 h, a dry value at 23 h keeps the event (23 h <= 24 h -
                // 1 h), but a dry value at 24 h ends it.
                inEvent = inEvent && time <= lastExceedence + maxGapDuration - timeStepPrevious;
            }
        }
        // NEGATIVE_INFINITY here means no exceeding value fell inside a started event, and this is
        // reported as 0.
        return maximum == Float.NEGATIVE_INFINITY ? 0 : maximum;
    }

    @Override
    public void calculate() throws Exception {
        if (input.getTimeStep().getStepMillis() > output.timeStepMillis) {
            throw new Exception("The time step of the output should be larger than the time step of the input, transformation will be stopped");
        }
        if (output.header.getAggregationPeriod() != null) {
            relativeStartPeriod = output.header.getAggregationPeriod().getRelativeStartTime();
            relativeEndPeriod = output.header.getAggregationPeriod().getRelativeEndTime();
        } else {
            relativeStartPeriod = Long.MAX_VALUE;
            relativeEndPeriod = Long.MIN_VALUE;
        }

        long startTime = getStartTime();
        long endTime = getEndTime();

        // With the gap at least one input step, two consecutive exceedances always belong to the
        // same event. The widened value is written back into the field.
        maxGapDuration = Math.max(maxGapDuration, input.getTimeStep().getStepMillis());

        if (log.isDebugEnabled())
            log.debug("Starting calculation for events initiated in period " + DateUtils.toString(startTime) + "-" + DateUtils.toString(endTime));

        // The one-element array lets the static method report a doubtful flag. The output flag is
        // replaced only if the scan changed it.
        final Flag[] flag = {output.flag};
        output.value = calculateEventsMaximum(input, flag, startTime, endTime, maxGapDuration, threshold);
        if (flag[0] != output.flag) output.flag = flag[0];
    }

    @Override
    public void setFunctionComplexType(EventsMaximumComplexType functionComplexType) throws Exception {
        if (functionComplexType == null) {
            throw new Exception("EventsMaximumComplexType null");
        }
        // The configured gap and threshold are resolved through EventsFunctionUtils, which
        // receives one day (86400000 ms) and 0 as second arguments.
        maxGapDuration = EventsFunctionUtils.getMaxGapDuration(functionComplexType.getMaxGapDuration(), 86400000L);
        threshold = EventsFunctionUtils.getThreshold(functionComplexType.getThreshold(), 0.0F);
    }
}
