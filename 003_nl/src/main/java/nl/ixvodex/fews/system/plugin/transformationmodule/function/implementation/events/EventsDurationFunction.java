package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events;

import nl.ixvodex.fews.castor.EventsDurationComplexType;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.types.TimeUnitEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This function is designed for the calculation of the duration of events for a given period.
 * <p>
 * The function looks for new events: when a value rises above the threshold. An event is considered to continue while its values stay above the threshold
 * and while the next value above the threshold is found within the given 'maxGapDuration'.
 * Internally the function counts the time steps of all events that started within the output period.
 * The final output is the total of these durations, expressed in the output time unit.
 * <p>
 * Rules:
 * <p>
 * 1)	Output
 * <p>
 *      Output Value = Total Duration
 * <p>
 *      The total duration of all events during the event-period. Definitions:
 *      Event-periods should be non-overlapping (are framed by output time-stamps).
 *      An event can overlap different event-periods.
 * <p>
 * 2)	maxGapDuration = 0
 * <p>
 *      When a value is above the threshold, then this within one event. As soon as a value has a value equal to or below the threshold, then a new event can start.
 * <p>
 * 3)	maxGapDuration = D
 * <p>
 *      When a value rises above the threshold, then this within one event. As soon as a value has a value equal to or below the threshold, the event continues when a value above the threshold is found within a time distance D, otherwise a new event can start.
 * <p>
 * 4)	When any of the flags of the input (drilling through dependencies) is UNRELIABLE, then the output value is NaN.
 * <p>
 * 5)	When any of the flags of the input (drilling through dependencies) is DOUBTFUL, then the output gets the flag ORIGINAL_DOUBTFUL
 * <p>
 * 6)	The last value above the threshold defines the end time of the event.  In case of maxGapDuration, this is the last value above the threshold before the event ended.
 * <p>
 * 7)	Before the user can select the duration of events, the time-step
 *      of the input time-series should not be larger than the time-step of the output time-series
 * <p>
 * CastorType: EventsDurationComplexType
 */
public class EventsDurationFunction implements Calculation, FunctionComplexTypeConsumer<EventsDurationComplexType>, Initializable {

    //region GlobalProperties
    private static final Logger log = LogManager.getLogger();

    private long   relativeStartPeriod = Long.MAX_VALUE;
    private long   relativeEndPeriod   = Long.MIN_VALUE;
    private long   maxGapDuration      = 0L;
    private float  threshold           = 0.0f;
    /**
     * Milliseconds of one output time unit, set by setFunctionComplexType. While it is 0 the final
     * float division yields Infinity or NaN.
     */
    private long outputUnitMillis       = 0L;
    //endregion

    //region In- and Output
    @Input
    TimeSeriesArray input = null;
    @Output
    Variable output = null;
    //endregion

    public EventsDurationFunction() {
    }

    @Override
    public void init() throws Exception {
        // Durations are counted in input steps, so a regular step is required. No unit check is
        // needed.
        if (!input.getTimeStep().isRegular()) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " requires an input time series with a regular time step.");
        }
        if (input.getHeader().getParameterType() !=  ParameterType.INSTANTANEOUS) {
            throw new Exception("This function is only applicable for INSTANTANEOUS data.");
        }
    }

    public long getStartTime() {
        return relativeStartPeriod != Long.MAX_VALUE ? output.time + relativeStartPeriod : output.time - output.timeStepMillis;
    }

    public long getEndTime() {
        // Without an aggregation period the window is the output step ending at the output time.
        // Event starts are tested start-inclusive and end-exclusive.
        return relativeEndPeriod != Long.MIN_VALUE ? output.time + relativeEndPeriod : output.time;
    }

    /**
     * Returns the total event duration in output time units. Only events starting in [startTime,
     * endTime) count, but once started they keep counting past endTime. flag is a one-element
     * out-parameter, only raised to ORIGINAL_DOUBTFUL.
     */
    public static float calculateDurationOfDistinctEvents(TimeSeriesArray input,
                                                          Flag[] flag,
                                                          long startTime,
                                                          long endTime,
                                                          long maxGapDistance,
                                                          float threshold,
                                                          long outputUnitMillis) {

        if (log.isDebugEnabled()) {
            log.debug("maxGapDistance = " + DateUtils.relativeTimeToString(maxGapDistance));
        }

        int durationMultiplier = 0;
        boolean isEvent      = false;
        long lastValidTime = Long.MIN_VALUE;

        for (int idx = 0; idx < input.size(); idx++) {
            float value = input.getValue(idx);

            byte originFlag = input.getFlag(idx);
            // Any unreliable value in the input makes the result NaN, even outside the period.
            if (TimeSeriesArray.isUnreliable(originFlag)) {
                return Float.NaN;
            }
            if (TimeSeriesArray.isDoubtful(originFlag)) {
                flag[0] = Flag.ORIGINAL_DOUBTFUL;
            }

            long currentTime    = input.getTime(idx);
            long previousTime   = input.getTimeStep().previousTime(currentTime);
            long stepDuration   = currentTime - previousTime;
            // Equal to the threshold, or NaN, counts as below.
            boolean isAboveThreshold = value > threshold;
            boolean newEvent = !isEvent && isAboveThreshold
                               && currentTime >= startTime && currentTime < endTime
                               && (lastValidTime == Long.MIN_VALUE || currentTime > lastValidTime + maxGapDistance);

            //an event starts when rising above the threshold for the first time inside a given period,
            //and outside a given maxGapDistance from the last valid value

            if (newEvent) {
                if (log.isDebugEnabled()) {
                    log.debug("Event initiated at " + DateUtils.toString(currentTime));
                }
                isEvent = true;
            }
            else {
                // The event holds only while within maxGapDistance of the last above-threshold
                // value.
                isEvent = isEvent && currentTime <= lastValidTime + maxGapDistance;
            }

            if (isAboveThreshold) {
                if (isEvent) {
                    // The first value of an event counts one step. Later values count the steps
                    // since the previous above-threshold value, so gaps bridged inside an event
                    // add to its duration. With a 1 h step and high values at 10:00, 11:00 and
                    // 13:00 the increments are 1, 1 and 2, giving 4 steps.
                    long increment = (lastValidTime == Long.MIN_VALUE || newEvent) ? 1 : (currentTime - lastValidTime) / stepDuration;
                    durationMultiplier += increment;

                    if (log.isDebugEnabled()) {
                        log.debug(DateUtils.toString(currentTime) + ", increment by " + increment + ", steps " +  durationMultiplier);
                    }
                }
                // Updated also before the period, so an event already running at startTime is not
                // counted.
                lastValidTime = currentTime;
            }
            else {
                if (maxGapDistance != stepDuration) {
                    // Ends the event when the next step could not fall within the gap after the
                    // last high value.
                    isEvent = isEvent && currentTime <= lastValidTime + maxGapDistance - stepDuration;
                }
            }
        }

        // int times long widens to long, and the cast to float keeps fractions. Four 1 h steps
        // with a day as output unit give 14400000 / 86400000 ≈ 0.1667.
        float durationTotal = (float)(durationMultiplier * input.getTimeStep().getStepMillis()) / outputUnitMillis;
        if (log.isDebugEnabled()) {
            log.debug("Duration: " + durationTotal + " x " + DateUtils.relativeTimeToString(outputUnitMillis));
        }

        return durationTotal;
    }

    /**
     * Result is the summation of duration for all events [X]
     */
    @Override
    public void calculate() throws Exception {
        // Equal steps are accepted.
        if (input.getTimeStep().getStepMillis() > output.timeStepMillis) {
            throw new Exception("The time step of the output should be larger than the time step of the input, transformation will be stopped");
        }
        // Reset on every call so an earlier aggregation period does not carry over.
        if (output.header.getAggregationPeriod() != null) {
            relativeStartPeriod = output.header.getAggregationPeriod().getRelativeStartTime();
            relativeEndPeriod   = output.header.getAggregationPeriod().getRelativeEndTime();
        }
        else {
            relativeStartPeriod = Long.MAX_VALUE;
            relativeEndPeriod   = Long.MIN_VALUE;
        }

        //the gap distance is at least one input time step
        long startTime = getStartTime();
        long endTime   = getEndTime();
        // The gap is at least one input step, and the field keeps the clamped value.
        maxGapDuration = Math.max(maxGapDuration, input.getTimeStep().getStepMillis());

        if (log.isDebugEnabled()) {
            log.debug("Starting calculation for events initiated in period " + DateUtils.toString(startTime) + "-" +  DateUtils.toString(endTime));
        }

        // output.flag is replaced only when the calculation raised it to doubtful.
        Flag[] outputFlags = new Flag[] {output.flag};
        output.value = calculateDurationOfDistinctEvents(input, outputFlags, startTime, endTime, maxGapDuration, threshold, outputUnitMillis);
        if (outputFlags[0] != output.flag) {
            output.flag = outputFlags[0];
        }
    }

    @Override
    public void setFunctionComplexType(EventsDurationComplexType eventsDuration) throws Exception {
        if (eventsDuration == null) {
            throw new Exception("EventsDurationComplexType null");
        }

        // An unconfigured gap defaults to one day. A NaN threshold becomes 0.
        maxGapDuration = EventsFunctionUtils.getMaxGapDuration(eventsDuration.getMaxGapDuration(), 86400000L);
        threshold      = EventsFunctionUtils.getThreshold(eventsDuration.getThreshold(), 0.0f);

        //convert the configured output time unit to milliseconds
        TimeUnitEnumStringType outputTimeUnit = eventsDuration.getOutputTimeUnit();
        // A span of exactly one unit, with multiplier and divider 1, gives the unit length in
        // milliseconds; an hour gives 3600000.
        TimeSpanComplexType period = new TimeSpanComplexType();
        period.setUnit(outputTimeUnit.toString());
        period.setDivider("1");
        period.setMultiplier("1");
        outputUnitMillis = CastorUtils.createTimeSpanFromCastor(period, ConfigFile.NONE);
    }

}
