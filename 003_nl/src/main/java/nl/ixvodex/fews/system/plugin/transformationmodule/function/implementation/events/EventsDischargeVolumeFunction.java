package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events;

import nl.ixvodex.fews.castor.EventsDischargeVolumeComplexType;
import nl.ixvodex.fews.castor.types.EventsDischargeEventsVolumeEventSelectionEnumStringType;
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
 * This function is designed for the calculation of the largest or summed event volume for a given period.
 * <p>
 * The summed volume will integrate all events in the given period. In this case it should be considered if an event
 * has more influence than its maximum value. If that’s the case then using the largest volume is more appropriate.
 * The largest volume method will find the event with the largest volume during a given period.
 * <p>
 * The function looks for new events: when a value rises above the threshold. An event is considered to continue while
 * its values stay above the threshold and while the next value above the threshold is found within the given 'maxGapDuration'.
 * Internally the function creates and sums all these events.
 * Depending on the eventSelection method the output is the summation of all events or only the event with the largest volume.
 * <p>
 * The function observes the following rules:
 * <p>
 * 1)	Output Value = Total Volume, or the volume of the largest event
 * <p>
 * 2)	Total Volume = sum of the volume for each of the events which has started within the period. For the calculation
 * of the Total Volume units have to be recalculated to [x^3] by multiplying the value with the time-step duration.
 * <p>
 * 3)	maxGapDuration = 0: When a value is above the threshold, then this within one event. As soon as a value has a
 * value equal to or below the threshold, then a new event can start.
 * <p>
 * 4)	maxGapDuration = D: When a value rises above the threshold, then this within one event. As soon as a value has a
 * value equal to or below the threshold, the event continues when a value above the threshold is found within
 * a time distance D, otherwise a new event can start.
 * <p>
 * 5)	When any of the flags of the input (drilling through dependencies) is UNRELIABLE, then the output value is NaN.
 * <p>
 * 6)	When any of the flags of the input (drilling through dependencies) is DOUBTFUL, then the output gets the flag ORIGINAL_DOUBTFUL
 * <p>
 * 7)	Before the user can change the time series to output of events, the time-step of the output time-series has to be larger
 * then time-step of the input time-series.
 * <p>
 * 8)	The start-period of the output gives the start of next event series which can start contributing.
 * <p>
 * 9)	The end-period of the output gives the end of next event series which can start contributing.
 * <p>
 * CastorType: EventsDischargeVolumeComplexType
 */
public class EventsDischargeVolumeFunction implements Calculation, FunctionComplexTypeConsumer<EventsDischargeVolumeComplexType>, Initializable {

    //region GlobalProperties
    private static final Logger log = LogManager.getLogger();

    private long relativeStartPeriod = Long.MAX_VALUE;
    private long relativeEndPeriod = Long.MIN_VALUE;
    private long maxGapDuration = 0L;
    private float threshold = 0.0f;

    /**
     * Stays null until setFunctionComplexType runs. calculateDischargeVolume dereferences it, so
     * configuration must come before calculation.
     */
    private EventsDischargeEventsVolumeEventSelectionEnumStringType eventSelection = null;
    //endregion

    //region In- and Output
    @Input
    TimeSeriesArray input = null;
    @Output
    Variable output = null;
    //endregion

    public EventsDischargeVolumeFunction() {
    }

    @Override
    public void init() throws Exception {
        // Only m^3/s or m3/s input turns value times seconds into m^3.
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
        // Without an aggregation period the window is the output step ending at the output time,
        // so a daily step at 00:00 covers the previous 24 hours.
        return relativeStartPeriod != Long.MAX_VALUE ? output.time + relativeStartPeriod : output.time - output.timeStepMillis;
    }

    public long getEndTime() {
        //output timestamps inside the output-period get the accumulated water volume until the end of that period
        return relativeEndPeriod != Long.MIN_VALUE ? output.time + relativeEndPeriod : output.time;
    }

    /**
     * Not static because it reads eventSelection. Only events starting in [startTime, endTime)
     * count, but a counted event keeps adding volume past endTime. flag is a one-element
     * out-parameter, raised to ORIGINAL_DOUBTFUL and never lowered.
     */
    public float calculateDischargeVolume(TimeSeriesArray input,
                                          Flag[] flag,
                                          long startTime,
                                          long endTime,
                                          long maxGapDistance,
                                          float threshold) {
        // In sum mode this is the total over all counted events. In largest mode it is the running
        // volume of the current event only.
        float summedVolumeOfEvents = 0.0f;  //apply mass curve method where multiple events per time step are accumulated
        float volumeLargestEvent = 0.0f;
        long lastValidTime = Long.MIN_VALUE;
        boolean isEvent = false;

        // True when LARGEST_VOLUME_EVENT is selected; any other selection sums all events.
        boolean largestFound = this.eventSelection.equals(EventsDischargeEventsVolumeEventSelectionEnumStringType.LARGEST_VOLUME_EVENT);

        for (int idx = 0; idx < input.size(); idx++) {
            float value = input.getValue(idx);

            byte originFlag = input.getFlag(idx);
            // Returns NaN as soon as any value in the whole input is unreliable, also outside the
            // period.
            if (TimeSeriesArray.isUnreliable(originFlag)) {
                return Float.NaN;
            }
            if (TimeSeriesArray.isDoubtful(originFlag)) {
                flag[0] = Flag.ORIGINAL_DOUBTFUL;
            }

            long currentTime = input.getTime(idx);
            long previousTime = input.getTimeStep().previousTime(currentTime);
            long stepDuration = currentTime - previousTime;
            // Whole seconds per step: 1 h gives 3600, so 5 m3/s adds 18000 m3.
            long stepDurationSeconds = stepDuration / 1000L;
            // A value equal to the threshold, or NaN, is not above it.
            boolean isAboveThreshold = value > threshold;

            //an event starts when rising above the threshold for the first time inside a given period,
            //and outside a given max-gap-distance from the last valid value
            boolean startsNewEvent = (!isEvent) && (isAboveThreshold)
                    && (currentTime >= startTime && currentTime < endTime)
                    && (lastValidTime == Long.MIN_VALUE || currentTime > lastValidTime + maxGapDistance);

            if (startsNewEvent) {
                if (log.isDebugEnabled()) {
                    log.debug("Event initiated at " + DateUtils.toString(currentTime));
                }
                isEvent = true;
                if (largestFound) {
                    // Reset per event so each event's volume is measured on its own.
                    summedVolumeOfEvents = 0.0f;
                    if (log.isDebugEnabled()) {
                        log.debug("Volume for this event set to 0");
                    }
                }
            }
            else {
                // An event survives only while within maxGapDistance of the last above-threshold
                // value.
                isEvent = isEvent && currentTime <= lastValidTime + maxGapDistance;
            }

            if (isAboveThreshold) {
                if (isEvent) {
                    summedVolumeOfEvents += value * stepDurationSeconds;

                    if (largestFound) {
                        // Updated after every increment, so after the loop it holds the largest
                        // per-event total. Events of 4000, 9000 and 2000 m3 give 9000.
                        volumeLargestEvent = Math.max(summedVolumeOfEvents, volumeLargestEvent);

                        if (log.isDebugEnabled()) {
                            log.debug(DateUtils.toString(currentTime) + ", volume in this event incremented by " + value + " x " + stepDurationSeconds + " = " + (stepDurationSeconds * value) + " now is " + summedVolumeOfEvents + ", volume largest event in output period = " + volumeLargestEvent);
                        }
                    }
                    else
                    {
                        if (log.isDebugEnabled()) {
                            log.debug(DateUtils.toString(currentTime) + ", volume in this output period : incremented by " + value + " x " + stepDurationSeconds + " = " + (stepDurationSeconds * value) + " now is " + summedVolumeOfEvents);
                        }
                    }
                }
                // Set for every above-threshold value, including those before startTime. An event
                // already running when the period starts stays uncounted until the gap is
                // exceeded.
                lastValidTime = currentTime;
            }
            else {
                //still inside an event when the gap-distance is not yet fully reached
                // Ends the event when the next step could no longer be within the gap. With a
                // 1 h step, a 2 h gap and the last high value at 10:00, a low value at 11:00
                // keeps the event and one at 12:00 ends it.
                isEvent = isEvent && currentTime <= lastValidTime + maxGapDistance - stepDuration;
            }
        }

        // With no event in the period both modes return 0.
        return largestFound ? volumeLargestEvent : summedVolumeOfEvents;
    }

    /**
     * Result is the summation of volume for all events per period, or the volume of the largest event [m^3]
     */
    @Override
    public void calculate() throws Exception {
        // Equal input and output steps pass.
        if (input.getTimeStep().getStepMillis() > output.timeStepMillis) {
            throw new Exception("The time step of the output should be larger than the time step of the input, transformation will be stopped");
        }
        // Reset each call so a period from a previous output cannot leak into this one.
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
        // The gap is at least one input step, and the clamped value stays in the field.
        maxGapDuration = Math.max(maxGapDuration, input.getTimeStep().getStepMillis());

        if (log.isDebugEnabled()) {
            log.debug("Starting calculation for events initiated in period " + DateUtils.toString(startTime) + "-" + DateUtils.toString(endTime));
        }

        // output.flag is replaced only when the calculation marked the input doubtful.
        Flag[] outputFlags = new Flag[]{output.flag};
        output.value = calculateDischargeVolume(input, outputFlags, startTime, endTime, maxGapDuration, threshold);
        if (outputFlags[0] != output.flag) {
            output.flag = outputFlags[0];
        }
    }

    @Override
    public void setFunctionComplexType(EventsDischargeVolumeComplexType eventsVolume) throws Exception {
        if (eventsVolume == null) {
            throw new Exception("EventsDischargeVolumeComplexType null");
        }
        // An unconfigured gap defaults to one day in milliseconds. A NaN threshold falls back to
        // 0.
        maxGapDuration = EventsFunctionUtils.getMaxGapDuration(eventsVolume.getMaxGapDuration(), 86400000L);
        threshold = EventsFunctionUtils.getThreshold(eventsVolume.getThreshold(), 0.0f);

        eventSelection = eventsVolume.getEventSelection();
    }

}
