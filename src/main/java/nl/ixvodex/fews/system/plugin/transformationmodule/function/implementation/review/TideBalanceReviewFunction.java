/*
 * Computes a tide balance series: the difference between observed and forecast tidal stage at each
 * observed high or low tide, then carries the balance forward past the last observed extreme. init
 * checks that the observed, forecast and output series share one time step, precomputes derivative
 * arrays for both inputs and fixes the observation cut-off at the earlier of the last non-NaN
 * observation and the task run's time zero. calculate then makes two passes: the first matches
 * observed extremes to forecast extremes and collects the time offsets between them, and the
 * second uses their average to place forecast extremes after the last observed one.
 * setTaskRunDescriptor must be called before init, which reads its time zero.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review;

import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TaskRunDescriptorConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class TideBalanceReviewFunction implements MultipleTimeMultipleArrayInputMultipleArrayOutput, TaskRunDescriptorConsumer, ExtendViewPeriodWithConstantLengthFunction {

    private static final Logger log = Logger.getLogger(TideBalanceReviewFunction.class);
    private TimeSeriesArray observedTidalStage;
    private TimeSeriesArray forecastTidalStage;
    private TimeSeriesArray tideBalance;
    private long[] timesObservedData;
    private long[] timesForecastData;
    private float[] derivativeObservedTidalStage;
    private float[] derivativeForecastTidalStage;
    /**
     * Next slot in lastBalances and timesBalances; increasePos cycles it through 0 to 3, so only
     * the first four of the ten slots are ever written.
     */
    private int pos = 0;
    /**
     * Cut-off for the first pass: the earlier of the last non-NaN observed time and time zero.
     */
    private long endTimeObserved;
    private long startOfDay;
    private float[] lastBalances = new float[10];
    private long[] timesBalances = new long[10];
    private TaskRunDescriptor taskRunDescriptor;
    private long timeForecastedTide;
    private long timeLastObservedTide;
    /**
     * Observed extreme time minus matched forecast extreme time, for at most the first ten
     * matches; offsetCounter counts the filled entries.
     */
    long[] offset = new long[10];
    int offsetCounter;
    private long averageOffset;
    private long lastTimeObservedData;

    public void init() throws WorkflowPluginException {
        // Both checks run before any array is built, so a mismatch aborts with
        // WorkflowPluginException and nothing is computed.
        if(!this.observedTidalStage.getHeader().getTimeStep().equals(this.forecastTidalStage.getTimeStep())) {
            throw new WorkflowPluginException("TimeStep for the observed data is not equal to the timestep of the forecast data, transformation will be aborted");
        }
        if(!this.observedTidalStage.getHeader().getTimeStep().equals(this.tideBalance.getHeader().getTimeStep())) {
            throw new WorkflowPluginException("TimeStep for the output data is not equal to the timestep of the observed data, transformation will be aborted");
        }
        Arrays.fill(timesBalances, Long.MIN_VALUE);
        Arrays.fill(lastBalances, Float.NaN);
        this.timesObservedData = this.observedTidalStage.toTimesArray();
        this.timesForecastData = this.forecastTidalStage.toTimesArray();
        // One derivative per interval between consecutive times, hence one fewer than the times;
        // an empty series gives length -1 and the allocation throws.
        this.derivativeForecastTidalStage = new float[timesForecastData.length - 1];
        this.derivativeObservedTidalStage = new float[timesObservedData.length - 1];
        TransformationModuleUtils.calculateDerivative(this.forecastTidalStage, this.derivativeForecastTidalStage);
        TransformationModuleUtils.calculateDerivative(this.observedTidalStage, this.derivativeObservedTidalStage);

        // Stays Long.MAX_VALUE when the backward scan finds no non-NaN value among indexes from
        // the last down to 1, in which case endTimeObserved becomes time zero.
        this.lastTimeObservedData = Long.MAX_VALUE;
        for (int i = observedTidalStage.size() - 1; i > 0; i--) {
            if (!Float.isNaN(observedTidalStage.getValue(i))) {
                lastTimeObservedData = observedTidalStage.getTime(i);
                break;
            }
        }
        endTimeObserved = lastTimeObservedData < taskRunDescriptor.getTime0() ? lastTimeObservedData : taskRunDescriptor.getTime0();
    }
    public void calculate() {
        for(int step = 0; step < tideBalance.size(); step++) {
            long time = tideBalance.getTime(step);
            // Steps from endTimeObserved on end this pass; the second loop covers them.
            boolean calculate = time < endTimeObserved;
            if (!calculate)
                break;
            float[] surroundingDerivatives = TransformationModuleUtils.createDerivativeArray(time, this.timesObservedData, this.derivativeObservedTidalStage, 0);
            if (surroundingDerivatives != null) {
                boolean high = TransformationModuleUtils.isTidalHigh(surroundingDerivatives);
                boolean low = TransformationModuleUtils.isTidalLow(surroundingDerivatives);
                // Checked only when assertions are enabled.
                assert (!high || !low);
                if (high || low) {
                    timeLastObservedTide = time;
                    // This call also leaves timeForecastedTide at the last probed forecast time.
                    // If no match is found, that is time plus 3 steps, and no offset is
                    // recorded below.
                    float forecast = findTideInForecast(time, high);
                    // Only the first ten matched observed extremes feed the average offset.
                    if (offsetCounter < 10 && !Float.isNaN(forecast)) {
                        // Positive when the observed extreme comes later: an observed high at
                        // 12:30 matched to a forecast high at 12:00 gives 30 minutes.
                        offset[offsetCounter] = time - timeForecastedTide;
                        offsetCounter++;
                    }
                    float observed = observedTidalStage.getValue(observedTidalStage.indexOfTime(time));
                    // A NaN forecast makes this balance NaN.
                    tideBalance.putOriginal(time, observed-forecast);
                    // Reads back the value just written at this step, scales it by 3.281, rounds
                    // to 0.1 and divides again: 0.25 becomes 0.82025, then 0.8, then about 0.2438.
                    float lastBalance = MathUtils.roundToResolution(tideBalance.getValue(step) * 3.281f, 0.1f);
                    lastBalances[pos] = lastBalance / 3.281f;
                    timesBalances[pos] = time - startOfDay;
                    this.increasePos();
                }
            }
        }
        // Reset before summing, because calculateAverageOffset accumulates into this field.
        this.averageOffset = 0;
        this.calculateAverageOffset();

        // If no extreme was observed, timeLastObservedTide is still 0; when indexOfTime reports -1
        // for it, this loop starts at step 0.
        int start = tideBalance.indexOfTime(timeLastObservedTide);
        for(int step = start + 1; step < tideBalance.size(); step++) {
            long time = tideBalance.getTime(step);
            // Shifting by the average offset maps output time to forecast time: with a 30-minute
            // offset, a forecast extreme at 14:00 is written at 14:30.
            float highTide = this.findTideInForecastAtTime(time - this.averageOffset, true);
            float lowTide = this.findTideInForecastAtTime(time - this.averageOffset, false);
            if (!Float.isNaN(highTide) || !Float.isNaN(lowTide)) {
                int observedIndex = observedTidalStage.indexOfTime(time);
                // The observed value is used only before time zero and only where it exists and is
                // not NaN; otherwise the else branch supplies the balance.
                if (observedIndex != -1 && !Float.isNaN(this.observedTidalStage.getValue(observedIndex)) && time < this.taskRunDescriptor.getTime0()) {
                    // calculate the balance from the observed value
                    float observed = observedTidalStage.getValue(observedIndex);
                    // High tide wins when both probes match.
                    float forecast = Float.isNaN(highTide)?lowTide:highTide;
                    lastBalances[pos] = observed - forecast;
                    tideBalance.putOriginal(time, observed - forecast);
                    increasePos();
                } else {
                    float balance;
                    if (time < this.taskRunDescriptor.getTime0()) {
                        balance = 0f;
                    } else {
                        // pos was advanced after the last write, so this slot holds the fourth
                        // most recent stored balance, or NaN if it was never written; that value
                        // is decayed by a factor of 0.8.
                        balance = lastBalances[pos] * 0.8f;
                    }
                    lastBalances[pos] = balance;
                    tideBalance.putOriginal(time, lastBalances[pos]);
                    increasePos();
                }
            }
        }
    }

    /**
     * Cycles pos 0, 1, 2, 3, 0, and so on.
     */
    private void increasePos() {
        if (pos < 3)
            pos++;
        else
            pos = 0;
    }

    /**
     * Integer mean of the recorded offsets, so 20 and 40 minutes give 30 minutes, then rounded
     * with MathUtils.roundToResolution to the output time step in milliseconds; with no offsets
     * averageOffset stays 0 and forecast extremes are used unshifted.
     */
    private void calculateAverageOffset() {
        if (offsetCounter == 0 )
            return;
        for (int i = 0; i < offsetCounter; i++) {
            averageOffset += offset[i];
        }
        averageOffset /= offsetCounter;
        averageOffset = (long)MathUtils.roundToResolution(averageOffset, tideBalance.getHeader().getTimeStep().getStepMillis());
    }

    /**
     * Tries the exact time first, then the nearest shifts outward, up to 4 forecast steps either side. It
     * returns NaN and logs an error if none of them is an extreme.
     */
    private float findTideInForecast(long time, boolean searchForHigh) {
        float value = findTideInForecastAtTime(time, searchForHigh);
        if(!Float.isNaN(value))
            return value;
        //search in a range
        for(int j = 1; j <= 8; j++) {
            // Maps j = 1..8 to shifts of -1, +1, -2, +2, -3, +3, -4, +4 steps, so at each distance
            // the earlier time is tried first.
            int i = (j % 2 == 0) ? j / 2 : -(j + 1) / 2;
            value = findTideInForecastAtTime(time + (i * forecastTidalStage.getHeader().getTimeStep().getStepMillis()), searchForHigh);
            if(!Float.isNaN(value))
                return value;
        }
        log.error("Tide balance review function was not able to find matching tide at time " + new Date(time) + " in the forecast!");
        return Float.NaN;
    }

    /**
     * Records the probed time in timeForecastedTide whether or not it matches, and calculate reads
     * it after findTideInForecast to compute the offset; a null derivative array counts as no
     * extreme.
     */
    private float findTideInForecastAtTime(long time, boolean searchForHigh) {
        timeForecastedTide = time;
        float[] surroundingDerivatives = TransformationModuleUtils.createDerivativeArray(time, this.timesForecastData, this.derivativeForecastTidalStage, 0);
        if (surroundingDerivatives != null) {
            boolean tideFound;
            if(searchForHigh)
                tideFound = TransformationModuleUtils.isTidalHigh(surroundingDerivatives);
            else
                tideFound = TransformationModuleUtils.isTidalLow(surroundingDerivatives);
            if (tideFound)
                return forecastTidalStage.getValue(forecastTidalStage.indexOfTime(time));
        }
        return Float.NaN;
    }

    @Override
    public void setTaskRunDescriptor(TaskRunDescriptor taskRunDescriptor) {
        this.taskRunDescriptor = taskRunDescriptor;
    }

    @Override
    public long getAbsoluteExtentensionViewPeriod() {
        // Asks for a constant view-period extension of one day in milliseconds.
        return SimpleEquidistantTimeStep.DAY.getStepMillis();
    }

}
