package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.events;

import nl.ixvodex.fews.castor.EventsDurationPerEventComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This function is designed for the calculation of the duration of each single event.
 * <p>
 * The function looks for new events: when a value rises above the threshold. An event is considered to continue while
 * its values stay above the threshold and while the next value above the threshold is found within the given 'maxGapDuration'.
 * <p>
 * The function observes the following rules:
 * <p>
 *      Rule
 *      1)	Output
 * <p>
 *      Output Value = Duration of the event (in time steps, or in seconds when the output unit is seconds)
 * <p>
 *      The value is written at the start time of the event, or at the last time step of the event when the output time is the end.
 * <p>
 *      Rule
 *  2)	maxGapDuration = 0
 * <p>
 *      When the value is above the threshold, then this within one event. As soon as the value has a value equal to or below the
 *      threshold, then a new event can start.
 * <p>
 *      Rule
 *  3)	maxGapDuration = D
 * <p>
 *      When the value rises above the threshold, then this within one event. As soon as the value has a value equal to or below the
 *      threshold, the event continues when a value above the threshold is found within a time distance D, otherwise a new event can start.
 * <p>
 *      Rule
 *  4)	Only events with an output time inside the output-period are written, unless the output time-step is irregular.
 * <p>
 *      Rule
 *  5)	An event that starts at the first value of the input cannot be fully analyzed and is not written.
 * <p>
 *      Rule
 *  6)	When the time-step of the output is regular, it must be equal to the time-step of the input.
 * <p>
 * CastorType: EventsDurationPerEventComplexType
 */
public class EventsDurationPerEventFunction implements Calculation, FunctionComplexTypeConsumer<EventsDurationPerEventComplexType>, Initializable {

    //region GlobalProperties
    private static final Logger log = LogManager.getLogger();

    private float   threshold                = 0.0f;
    /**
     * The default here is 0, so without a configured gap an event ends at its first value at or
     * below the threshold.
     */
    private long    maxGapDuration           = 0L;
    private boolean writeOutputAtEndEvent    = false;
    private boolean writeOutputInSeconds     = false;
    //endregion

    //region In- and Output
    @Input                                      //Input-time-series
    TimeSeriesArray input = null;
    @Output                                     //name of duration-output-time-series
    TimeSeriesArray output = null;
    //endregion

    public EventsDurationPerEventFunction() {
    }

    @Override
    public void init() throws Exception {
        // An irregular output step skips this equality check and, in calculate, the output period
        // filter.
        if (!output.getTimeStep().isRegular()) {
            return;
        }
        if (!output.getTimeStep().equals(input.getTimeStep())) {
            throw new Exception("The time step of the input should be equal to the time step of the output");
        }
    }

    /**
     * Returns true when the forward scan from idx reaches a time at least maxGapDistance after
     * startTime before any value above the threshold. Returns false when a high value comes first
     * or the scan stops before the last input value. The time test runs first, so a high value
     * exactly at the gap distance still ends the event. With a 1 h step and a 2 h gap, low values
     * at 10:00 and 11:00 end the event at 12:00, while a high value at 11:00 keeps it.
     */
    private boolean validateGap(int idx, long maxGapDistance, long startTime) {
        for (int i = idx; i < input.size() - 1; i++) {
            if (input.getTime(i) - startTime >= maxGapDistance)
                return true;
            if (input.getValue(i) > threshold)
                break;
        }
        return false;
    }

    @Override
    public void calculate() throws Exception {
        Period outputPeriod = output.getPeriod();
        boolean inEvent = false;
        boolean startedWithEvent = false;
        int startIndex = -1;
        int endIndex;

        // The last input value is never visited, so an event still open at the end is not written.
        for (int idx = 0; idx < input.size() - 1; idx++) {
            float value = input.getValue(idx);
            if (Float.isNaN(value)) {
                //missing values never exceed the threshold
                value = -Float.MAX_VALUE;
            }
            if (value > threshold && !inEvent) {
                // An event already active at the first value is tracked but dropped when it
                // closes.
                if (idx == 0) {
                    startedWithEvent = true;
                    log.warn("The input time series started with an event, because this event cannot be fully analyzed it will not be recorded in the output");
                }
                inEvent = true;
                startIndex = idx;
            }
            else if (value <= threshold && inEvent && validateGap(idx, maxGapDuration, input.getTime(idx))) {
                inEvent = false;
                endIndex = idx;
                if (startedWithEvent) {
                    startedWithEvent = false;
                    continue;
                }

                long outputTime;
                if (!writeOutputAtEndEvent) {
                    outputTime = input.getTime(startIndex);
                }
                else {
                    // endIndex is the first low value after the last high one, so endIndex - 1 is
                    // the last high value.
                    outputTime = input.getTime(endIndex - 1);
                }

                // Events whose output time falls outside the output period are dropped, unless the
                // output step is irregular.
                if (outputPeriod.contains(outputTime) || !output.getTimeStep().isRegular()) {
                    int idxOutput = output.indexOfTime(outputTime);
                    // Counts the steps from the first to the last high value. High values at 5, 6
                    // and 7 with endIndex 8 give 2, and a single high value gives 0.
                    float outputValue = endIndex - startIndex - 1;
                    if (writeOutputInSeconds) {
                        // Uses the maximum step length: 2 steps of 15 minutes give 2 × 900000 /
                        // 1000 = 1800 seconds.
                        outputValue = outputValue * input.getTimeStep().getMaximumStepMillis() / 1000;
                    }

                    //When the output already contains values, then find the timestamp and overwrite the current value
                    //When no value is in the output time-series for the current timestamp, then just add a new value
                    if (idxOutput == -1) {
                        output.putValue(outputTime, outputValue);
                    }
                    else {
                        output.setValue(idxOutput, outputValue);
                    }
                }
            }
        }
    }

    @Override
    public void setFunctionComplexType(EventsDurationPerEventComplexType statusDurationOutput) throws Exception {
        threshold                  = EventsFunctionUtils.getThreshold(statusDurationOutput.getThreshold(), 0.0f);
        //type 1 is the end of the event
        writeOutputAtEndEvent      = statusDurationOutput.getOutputTime() != null && statusDurationOutput.getOutputTime().getType() == 1;
        //type 1 is seconds
        writeOutputInSeconds       = statusDurationOutput.getOutputUnit() != null && statusDurationOutput.getOutputUnit().getType() == 1;
        maxGapDuration             = EventsFunctionUtils.getMaxGapDuration(statusDurationOutput.getMaxGapDuration(), 0L);
    }

}
