package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events;

import nl.ixvodex.fews.castor.EventsDischargeMeanVolumeComplexType;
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
 * This function is designed for the calculation of the average event volume for a given period.
 * <p>
 * The function looks for new events: when a value rises above the threshold. An event is considered to continue while its values stay above the threshold and while
 * the next value above the threshold is found within the given 'maxGapDuration'.
 * Internally the function sums the volumes and counts all events that started within the output period.
 * The final output is the average of these summed events.
 * <p>
 * The function observes the following rules:
 * <p>
 * 1)	Output Value = Total Volume / Event count
 * <p>
 * 2)	Total Volume = sum of the volume for each of the events which has started within the period.
 * For the calculation of the Total Volume units have to be recalculated to [x^3] by multiplying the value with the time-step duration.
 * <p>
 * 3)	maxGapDuration = 0: When a value is above the threshold, then this within one event. As soon as a value has a value equal to or below the threshold,
 * then a new event can start.
 * <p>
 * 4)	maxGapDuration = D: When a value rises above the threshold, then this within one event. As soon as a value has a value equal to or below the threshold,
 * the event continues when a value above the threshold is found within a time distance D, otherwise a new event can start.
 * <p>
 * 5)	When any of the flags of the input (drilling through dependencies) is UNRELIABLE, then the output value is NaN.
 * <p>
 * 6)	When any of the flags of the input (drilling through dependencies) is DOUBTFUL, then the output gets the flag ORIGINAL_DOUBTFUL
 * <p>
 * 7)	Before the user can change the time series to output of events, the time-step of the output time-series has to be larger then time-step of the input time-series.
 * <p>
 * 8)	The start-period of the output gives the start of next event series which can start contributing.
 * <p>
 * 9)	The end-period of the output gives the end of next event series which can start contributing.
 * <p>
 * CastorType: EventsDischargeMeanVolumeComplexType
 */
public class EventsDischargeMeanVolumeFunction implements Calculation, FunctionComplexTypeConsumer<EventsDischargeMeanVolumeComplexType>, Initializable {
    //region GlobalProperties
    private static final Logger log = LogManager.getLogger();

    /**
     * Long.MAX_VALUE and Long.MIN_VALUE mean no aggregation period is configured. getStartTime and
     * getEndTime then fall back to the output step that ends at the output time.
     */
    private long relativeStartPeriod = Long.MAX_VALUE;
    private long relativeEndPeriod = Long.MIN_VALUE;
    private long maxGapDuration = 0L;
    private float threshold = 0.0f;
    //endregion

    //region In- and Output
    @Input
    TimeSeriesArray input = null;
    @Output
    Variable output = null;
    //endregion

    public EventsDischargeMeanVolumeFunction() {
    }

    @Override
    public void init() throws Exception {
        // Volumes are built as value times seconds, so only m^3/s or m3/s input yields m^3. Both
        // spellings are accepted.
        if (!("m^3/s".equals(input.getHeader().getUnit()) || "m3/s".equals(input.getHeader().getUnit()))) {
            throw new Exception("The unit of the output should be m3/s");
        }
        if (!input.getTimeStep().isRegular()) {
            throw new IllegalArgumentException(getClass().getSimpleName() + " requires an input time series with a regular time step.");
        }
        if (input.getHeader().getParameterType() != ParameterType.INSTANTANEOUS) {
            throw new Exception("This function is only applicable for INSTANTANEOUS data.");
        }
    }

    public long getStartTime() {
        // Without an aggregation period the window is one output step back. An output time of
        // 00:00 with a daily step gives 00:00 of the previous day up to 00:00.
        return relativeStartPeriod != Long.MAX_VALUE ? output.time + relativeStartPeriod : output.time - output.timeStepMillis;
    }

    public long getEndTime() {
        //output timestamps inside the output-period get the accumulated water volume until the end of that period
        return relativeEndPeriod != Long.MIN_VALUE ? output.time + relativeEndPeriod : output.time;
    }

    /**
     * Only events whose first above-threshold value lies in [startTime, endTime) are counted. Once
     * started, an event keeps adding volume after endTime. flag is a one-element out-parameter
     * that is only ever raised to ORIGINAL_DOUBTFUL, never reset.
     */
    public static float calculateDischargeMeanVolume(TimeSeriesArray input,
                                                     Flag[] flag,
                                                     long startTime,
                                                     long endTime,
                                                     long maxGapDistance,
                                                     float threshold) {
        int nbrOfEventsStartedInPeriod = 0;
        float summedVolumeOfEvents = 0.0f;       //apply mass curve method where multiple events per time step are accumulated
        boolean isEvent = false;
        // Long.MIN_VALUE means no value above the threshold has been seen yet, so the first one
        // can always start an event.
        long lastValidTime = Long.MIN_VALUE;

        for (int idx = 0; idx < input.size(); idx++) {
            float value = input.getValue(idx);

            byte originFlag = input.getFlag(idx);
            // One unreliable value anywhere in the input, even outside the period, makes the whole
            // result NaN.
            if (TimeSeriesArray.isUnreliable(originFlag)) {
                return Float.NaN;
            }
            if (TimeSeriesArray.isDoubtful(originFlag)) {
                flag[0] = Flag.ORIGINAL_DOUBTFUL;
            }

            long currentTime = input.getTime(idx);
            long previousTime = input.getTimeStep().previousTime(currentTime);
            // Step length in whole seconds: a 15-minute step gives 900, so 2 m3/s over that step
            // adds 1800 m3.
            long stepDuration = currentTime - previousTime;
            long stepDurationSeconds = stepDuration / 1000L;
            // Strictly greater, so a value equal to the threshold counts as below it and NaN is
            // never above it.
            boolean isAboveThreshold = value > threshold;

            //an event starts when rising above the threshold for the first time inside a given period,
            //and outside a given max-gap-distance from the last valid value

            //a new event starts when the previous potential event time-stamps is outside the gap-distance
            boolean startsNewEvent = !isEvent && isAboveThreshold
                                        && currentTime >= startTime && currentTime < endTime
                                        && (lastValidTime == Long.MIN_VALUE || currentTime > lastValidTime + maxGapDistance);

            if (startsNewEvent) {
                if (log.isDebugEnabled()) {
                    log.debug("Event initiated at " + DateUtils.toString(currentTime));
                }

                isEvent = true;
                nbrOfEventsStartedInPeriod++;
            }
            else {
                // A running event survives only while the current time is within maxGapDistance of
                // the last above-threshold value.
                isEvent = isEvent && currentTime <= lastValidTime + maxGapDistance;
            }

            if (isAboveThreshold) {
                if (isEvent) {
                    summedVolumeOfEvents += value * stepDurationSeconds;
                    if (log.isDebugEnabled())
                        log.debug(DateUtils.toString(currentTime) + ", volume in this output period : incremented by " + value + " x " + stepDurationSeconds + " = " + (stepDurationSeconds * value) + " now is " + summedVolumeOfEvents);
                }
                // Updated for every above-threshold value, also before the period and outside
                // counted events. An event already running at startTime therefore adds nothing and
                // blocks a new start until the gap has passed.
                lastValidTime = currentTime;
            }
            else {
                //still inside an event when the gap-distance is not yet fully reached

                // Ends the event early when even the next step could not fall within the gap.
                // With a 1 h step, a 3 h gap and the last high value at 10:00, a low value at
                // 12:00 keeps the event and one at 13:00 ends it.
                isEvent = isEvent && currentTime <= lastValidTime + maxGapDistance - stepDuration;
            }
        }

        //determine average total volume of events
        if (log.isDebugEnabled()) {
            if (nbrOfEventsStartedInPeriod == 0) {
                log.debug("No events found");
            }
            else
                log.debug("Volume per event: " + summedVolumeOfEvents + " /" + nbrOfEventsStartedInPeriod + " = " + ((nbrOfEventsStartedInPeriod == 0) ? 0.0f : summedVolumeOfEvents / nbrOfEventsStartedInPeriod));
        }
        // No events gives 0 rather than NaN. Events of 3600 and 5400 m3 give 4500.
        return (nbrOfEventsStartedInPeriod == 0) ? 0.0f : summedVolumeOfEvents / nbrOfEventsStartedInPeriod;
    }

    /**
     * Result is the mean volume per event [m^3]
     */
    @Override
    public void calculate() throws Exception {
        // An input step equal to the output step is allowed.
        if (input.getTimeStep().getStepMillis() > output.timeStepMillis) {
            throw new Exception("The time step of the output should be larger than the time step of the input, transformation will be stopped");
        }

        // Reset on every call so a period from an earlier output does not carry over.
        if (output.header.getAggregationPeriod() != null) {
            relativeStartPeriod = output.header.getAggregationPeriod().getRelativeStartTime();
            relativeEndPeriod = output.header.getAggregationPeriod().getRelativeEndTime();
        }
        else {
            relativeStartPeriod = Long.MAX_VALUE;
            relativeEndPeriod = Long.MIN_VALUE;
        }

        //the gap distance is at least one input time step
        long startTime = getStartTime();
        long endTime = getEndTime();
        // Clamps the gap to at least one input step. The field keeps the clamped value for later
        // calls.
        maxGapDuration = Math.max(maxGapDuration, input.getTimeStep().getStepMillis());

        if (log.isDebugEnabled()) {
            log.debug("Starting calculation for events initiated in period " + DateUtils.toString(startTime) + "-" + DateUtils.toString(endTime));
        }

        // The flag travels in a one-element array, and output.flag changes only when the
        // calculation raised it to doubtful.
        Flag[] outputFlags = new Flag[]{output.flag};
        output.value = calculateDischargeMeanVolume(input, outputFlags, startTime, endTime, maxGapDuration, threshold);
        if (outputFlags[0] != output.flag) {
            output.flag = outputFlags[0];
        }
    }

    @Override
    public void setFunctionComplexType(EventsDischargeMeanVolumeComplexType eventsMeanVolume) throws Exception {
        if (eventsMeanVolume == null) {
            throw new Exception("EventsDischargeMeanVolumeComplexType null");
        }
        // Without a configured gap the default is one day in milliseconds. A NaN threshold falls
        // back to 0.
        maxGapDuration = EventsFunctionUtils.getMaxGapDuration(eventsMeanVolume.getMaxGapDuration(), 86400000L);
        threshold = EventsFunctionUtils.getThreshold(eventsMeanVolume.getThreshold(), 0.0f);
    }
}
