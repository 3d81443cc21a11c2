/*
 * Counts how many threshold-exceeding events start inside the output's period and stores that
 * count as the output value. calculate builds the period from the output's aggregation period, or
 * from the one output step ending at the output time, and raises the gap to at least one input
 * step. It then runs the static scan over the entire input. Exceedances before the period are also
 * tracked, so an event that started earlier and continues into the period is not counted again.
 * Doubtful input marks the output doubtful through a one-element flag array. Unreliable input
 * turns the result into NaN.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events;

import nl.ixvodex.fews.castor.EventsNumberOfEventsComplexType;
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

/**
 * Counts the number of events per period;
 *
 * The number of events is counted based on events initiated during the period.
 * E.g. a non-zero precipitation event initiated during April (of this year) and lasting until May is counted as one event for the April period. It is not counted for the May period.
 *
 * A maximum gap (typically 1 day) may be specified to allow interruptions of data in an event (values below the threshold).
 * Interruptions before the start time are also taken into account.
*/
public class EventsNumberOfEventsFunction implements Calculation, FunctionComplexTypeConsumer<EventsNumberOfEventsComplexType>, Initializable {

    private static final Logger log = LogManager.getLogger();

    /**
     * These are offsets from the output time. MAX_VALUE and MIN_VALUE stand for "no aggregation
     * period", and the getters then use one output step ending at the output time.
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
     * With no aggregation period, a daily output at midnight of the 2nd gets a window starting at
     * midnight of the 1st.
     */
    public long getStartTime() {
        if (relativeStartPeriod != Long.MAX_VALUE) {
            return output.time + relativeStartPeriod;
        } else {
            return output.time - output.timeStepMillis;
        }

    }

    /**
     * The end is exclusive in the scan: an exceedance stamped exactly here is left to the next
     * period.
     */
    public long getEndTime() {
        if (relativeEndPeriod != Long.MIN_VALUE) {
            return output.time + relativeEndPeriod;
        } else {
            return output.time;
        }
    }

    /**
     * The return type is float so that NaN can signal an unreliable value, which stops the scan
     * immediately. Otherwise the result is a whole count of events started in [startTime,
     * endTime).
     */
    public static float calculateNumberOfDistinctEvents(TimeSeriesArray input, Flag[] flag, long startTime, long endTime, long maxGapDuration, float threshold) {
        int nrOfEvents = 0;
        boolean inEvent = false;
        long lastExceedence = Long.MIN_VALUE;

        for (int i = 0; i < input.size(); ++i) {
            float value = input.getValue(i);
            byte f = input.getFlag(i);
            if (TimeSeriesArray.isUnreliable(f)) {
                if (log.isDebugEnabled()) log.debug("Missing value detected at " + DateUtils.toString(input.getTime(i)));
                return Float.NaN;
            }
            if (TimeSeriesArray.isDoubtful(f)) {
                flag[0] = Flag.ORIGINAL_DOUBTFUL;
            }
            long time = input.getTime(i);
            long timeStepPrevious = time - input.getTimeStep().previousTime(time);

            boolean exceedence = value > threshold;

            // event initiation: first exceedence within the period after a gap longer than maxGapDuration
            if (!inEvent && exceedence && time >= startTime && time < endTime && (lastExceedence == Long.MIN_VALUE || time > lastExceedence + maxGapDuration)) {
                inEvent = true;
                // A new event needs an exceedance more than maxGapDuration after the previous one.
                // With hourly data and a one-day gap, exceedances at 10:00 and 20:00 on the same
                // day count once, and another two days later counts again.
                nrOfEvents += 1;
                if (log.isDebugEnabled()) log.debug("Event initiated at " + DateUtils.toString(time) + ", nrOfEvents =" + nrOfEvents);
            }
            else {
                // An event that is running stays open while the time since the last exceedance is
                // at most maxGapDuration. This branch also handles exceedances that do not start
                // an event.
                inEvent = inEvent && time <= lastExceedence + maxGapDuration;
            }
            if (exceedence) {
                // Exceedances before startTime are recorded too. That is how an earlier run,
                // continuing with short gaps, blocks a second count inside the window.
                lastExceedence = time;
            }
            // Maxgap for non exceedence values possibly changed due to timestep
            // > timestep.
            else if (maxGapDuration != timeStepPrevious) {
                inEvent = inEvent && time <= lastExceedence - timeStepPrevious;
            }
        }
        // The int count widens to float, so 3 events becomes 3.0.
        return nrOfEvents;
    }

    @Override
    public void calculate() throws Exception {
        // The input step may not exceed the output step. A coarser input aborts the calculation
        // with an exception.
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

        // Raising the gap to at least one input step means consecutive exceedances can never be
        // counted as two events. The raised value is stored in the field.
        maxGapDuration = Math.max(maxGapDuration, input.getTimeStep().getStepMillis());

        if (log.isDebugEnabled())
            log.debug("Starting calculation for events initiated in period " + DateUtils.toString(startTime) + "-" + DateUtils.toString(endTime));

        // The array carries a doubtful flag out of the static scan. The output flag changes only
        // if the scan changed it.
        final Flag[] flag = {output.flag};
        output.value = calculateNumberOfDistinctEvents(input, flag, startTime, endTime, maxGapDuration, threshold);
        if (flag[0] != output.flag) output.flag = flag[0];
    }

    @Override
    public void setFunctionComplexType(EventsNumberOfEventsComplexType functionComplexType) throws Exception {
        if (functionComplexType == null) {
            throw new Exception("EventsNumberOfEventsComplexType null");
        }
        // EventsFunctionUtils resolves the configured gap and threshold, receiving one day
        // (86400000 ms) and 0 as second arguments.
        maxGapDuration = EventsFunctionUtils.getMaxGapDuration(functionComplexType.getMaxGapDuration(), 86400000L);
        threshold = EventsFunctionUtils.getThreshold(functionComplexType.getThreshold(), 0.0F);
    }
}
