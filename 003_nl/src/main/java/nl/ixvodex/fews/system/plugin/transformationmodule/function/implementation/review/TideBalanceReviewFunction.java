/*
 * Builds a tide balance series, the difference between observed and forecast tidal stage at high
 * and low tides. init checks that the three series share one time step, precomputes derivative
 * arrays for both inputs, and ends the observed period at the earlier of the last non-missing
 * observation and time zero. calculate first walks the observed turning points up to that end,
 * matches each to a forecast turning point of the same kind and records up to ten time offsets. It
 * then rolls the balance out over the remaining times, at forecast turning points shifted by the
 * mean offset. A ring of four recent balances carries values from the first pass into the second.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.review;

import java.util.Arrays;
import java.util.Date;

import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Initializable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TideBalanceReviewFunction implements Calculation, TimeZeroConsumer, ExtendViewPeriodWithConstantLengthFunction, Initializable {

    private static final Logger log = LogManager.getLogger();

    @Input
    TimeSeriesArray observedTidalStage = null;
    @Input
    TimeSeriesArray forecastTidalStage = null;

    @Output
    TimeSeriesArray tideBalance = null;

    private long[] timesObservedData = null;
    private long[] timesForecastData = null;

    private float[] derivativeObservedTidalStage = null;
    private float[] derivativeForecastTidalStage = null;

    private int pos = 0;
	private long endTimeObserved = 0;
    /**
     * Only slots 0 to 3 are used, because increasePos wraps pos after 3; slots never written stay
     * NaN from init.
     */
    private float[] lastBalances = new float[10];
    private long[] timesBalances = new long[10];

    private long timeZero = Long.MIN_VALUE;
    /**
     * Each findTideInForecastAtTime call overwrites this with the time it examined, so after a
     * successful match it holds the matched forecast time.
     */
    private long timeForecastedTide = 0;  //time of tide found in the forecasted data
    private long timeLastObservedTide = 0;

    //array to store the time difference of the observed tides and the matching forecasted tides
    long[] offset = new long[10];
    /**
     * Number of filled offset entries, capped at ten; matches after the tenth are not recorded.
     */
    int offsetCounter = 0;
    private long averageOffset = 0;

    /*
    needed input parameters:
    - observed stage
    - forecasted stage
     */

    @Override
    public void init() throws Exception {

        if(!observedTidalStage.getHeader().getTimeStep().equals(forecastTidalStage.getTimeStep()))
            throw new Exception("TimeStep for the observed data is not equal to the time step of the forecast data, transformation will be aborted");

        if(!observedTidalStage.getHeader().getTimeStep().equals(tideBalance.getHeader().getTimeStep()))
            throw new Exception("TimeStep for the output data is not equal to the time step of the observed data, transformation will be aborted");

        Arrays.fill(timesBalances, Long.MIN_VALUE);
        Arrays.fill(lastBalances, Float.NaN);

        this.timesObservedData = observedTidalStage.toTimesArray();
        this.timesForecastData = forecastTidalStage.toTimesArray();

        // Sized one shorter than the time arrays, as calculateDerivative fills them.
        derivativeForecastTidalStage = new float[timesForecastData.length - 1];
        derivativeObservedTidalStage = new float[timesObservedData.length - 1];

        TransformationModuleUtils.calculateDerivative(forecastTidalStage, derivativeForecastTidalStage);
        TransformationModuleUtils.calculateDerivative(observedTidalStage, derivativeObservedTidalStage);

		// The scan stops at index 1, so index 0 is never taken as the last observation; if no
		// value is found, MAX_VALUE makes endTimeObserved equal time zero.
		long lastObservedTime = Long.MAX_VALUE;
		for (int i = observedTidalStage.size() - 1; i > 0 ; i--) {
			if (!Float.isNaN(observedTidalStage.getValue(i))) {
				lastObservedTime = observedTidalStage.getTime(i);
				break;
			}
		}
		endTimeObserved = (lastObservedTime < timeZero) ? lastObservedTime : timeZero;

    }

    @Override
    public void calculate() {

        boolean tidalLow;
        boolean tidalHigh;
        float[] derivatives;

        for (int i = 0; i < tideBalance.size() ; i++) {
            long time = tideBalance.getTime(i);

            // Output times ascend, so the first time at or after endTimeObserved ends the observed
            // pass.
            boolean inTimePeriodObserved = time < endTimeObserved;
			if(!inTimePeriodObserved) break;

            /*
            consists of two parts

            part 1: calculate the tide balance from the observed tides

            part 2: roll out the balance after the last observed tide.
            If there is observed data before time zero use it, otherwise decay the last balance.
            Before time zero without observed data the balance is set to zero.
             */

            derivatives = TransformationModuleUtils.createDerivativeArray(time, timesObservedData, derivativeObservedTidalStage, 0);
            if (derivatives == null) continue;

            tidalHigh = TransformationModuleUtils.isTidalHigh(derivatives);
            tidalLow = TransformationModuleUtils.isTidalLow(derivatives);

            assert !(tidalHigh && tidalLow);

            // Only turning points (high or low tide) get a balance; this pass writes nothing at
            // other steps.
            if(!tidalHigh && !tidalLow) continue;

            timeLastObservedTide = time;

            float balance;
            float tidalStageFC;

            // Searches for a forecast tide of the same kind at this time and up to four steps
            // either side; on success timeForecastedTide holds the matched time, which gives the
            // offset below.
            tidalStageFC = findTideInForecast(time, tidalHigh);

            if (offsetCounter < 10 && !Float.isNaN(tidalStageFC)) {
                offset[offsetCounter] = time - timeForecastedTide;
                offsetCounter++;
            }

            //calculate tide balance
            float tidalStageObs =  observedTidalStage.getValue(observedTidalStage.indexOfTime(time));
            balance = tidalStageObs - tidalStageFC;
            tideBalance.putOriginal(time, balance);

            //set the current balance according to the desired resolution
            float balanceResoluted = MathUtils.roundToResolution(tideBalance.getValue(i) * 3.281f, 0.1f);
            // The ring stores the balance scaled by 3.281, rounded with a 0.1 resolution and
            // scaled back, while the output keeps the unrounded value.
            lastBalances[pos] = balanceResoluted / 3.281f;

            timesBalances[pos] = time - 0;

            increasePos();
        }

        // Reset before averaging because calculateAverageOffset adds into this field.
        averageOffset = 0;
        calculateAverageOffset();

        // The roll-out starts at the step after the last observed turning point.
        for (int i = tideBalance.indexOfTime(timeLastObservedTide) + 1; i < tideBalance.size(); i++) {
            long time = tideBalance.getTime(i);

            // Forecast turning points are looked up at the time shifted by the mean offset; e.g.
            // an offset of 600,000 ms checks the forecast ten minutes earlier.
            float tidalStageFCHigh = findTideInForecastAtTime(time - averageOffset, true);
            float tidalStageFCLow = findTideInForecastAtTime(time - averageOffset, false);
            if (Float.isNaN(tidalStageFCHigh) && Float.isNaN(tidalStageFCLow)) continue;

            //check if observed data is available
            //if so calculate the current balance
            int indexOfTime = observedTidalStage.indexOfTime(time);
            // Before time zero with a real observation, the balance is observed minus forecast,
            // preferring the high-tide forecast value, and unlike the first pass it is stored
            // unrounded.
            if (indexOfTime != -1 && !Float.isNaN(observedTidalStage.getValue(indexOfTime)) && time < timeZero) {
                float newBalance = observedTidalStage.getValue(indexOfTime);
                float tidalStageFC;

                if(Float.isNaN(tidalStageFCHigh))
                    tidalStageFC = tidalStageFCLow;
                else
                    tidalStageFC = tidalStageFCHigh;

                newBalance  = newBalance - tidalStageFC;

                lastBalances[pos] = newBalance;
                tideBalance.putOriginal(time, newBalance);

                increasePos();
            } else {
                //roll out algorithm
                float scale = 0.8f;
                // Slot pos was written four writes earlier, so after time zero each rolled-out
                // value is 0.8 times the balance four turning points back, e.g. 0.5 becomes 0.4
                // and then 0.32; before time zero it is 0.
                lastBalances[pos] = time < timeZero ? 0 : scale * lastBalances[pos];
                tideBalance.putOriginal(time, lastBalances[pos]);

                increasePos();
            }

        }
    }

    /**
     * Cycles the ring index through 0, 1, 2, 3 and back to 0.
     */
    private void increasePos() {
        if (pos < 3) {
            pos++;
        } else {
            pos = 0;
        }
    }

    /**
     * Averages the recorded offsets and rounds the mean with MathUtils.roundToResolution to the
     * output time step; e.g. offsets of 600,000 and 1,200,000 ms average 900,000 before rounding.
     * averageOffset stays 0 when no offset was recorded.
     */
    private void calculateAverageOffset() {

        if (offsetCounter == 0) return;

        //calculate average
        for (int j = 0; j < offsetCounter; j++) {
            averageOffset += offset[j];
        }
        averageOffset = averageOffset / offsetCounter;

        //round the value to the desired resolution
        averageOffset = (long) MathUtils.roundToResolution(averageOffset, tideBalance.getHeader().getTimeStep().getStepMillis());
    }

    /**
     * Tries the exact time first, then the nearest steps outward, up to four steps either side.
     */
    private float findTideInForecast(long time, boolean isTidalHigh) {
        float tidalStageFC;
        boolean match;

        //check the target time
        float target = findTideInForecastAtTime(time, isTidalHigh);
        if (!Float.isNaN(target)) return target;

        //neighboring values
        int searchwindow = 4;
        for (int j = 1; j <= 2 * searchwindow; j++) {
            // j = 1 to 8 maps to k = -1, +1, -2, +2, -3, +3, -4, +4, so at equal distance the
            // earlier step is tried first.
            int k = (j % 2 == 0) ? j / 2 : -(j + 1) / 2;
            long newTime = time + k * forecastTidalStage.getHeader().getTimeStep().getStepMillis();
            tidalStageFC = findTideInForecastAtTime(newTime, isTidalHigh);
            match = !Float.isNaN(tidalStageFC);

            if (match) {
                return tidalStageFC;
            }
        }

        log.warn("Tide balance review function was not able to find matching tide at time " + new Date(time) + " in the forecast!");
        return Float.NaN;
    }

    /**
     * Returns the forecast stage at exactly this time when the forecast derivatives mark a turning
     * point of the requested kind there, otherwise NaN; it also overwrites timeForecastedTide,
     * which the offset bookkeeping relies on.
     */
    private float findTideInForecastAtTime(long time, boolean isTidalHigh) {
        this.timeForecastedTide = time;
        boolean next;
        float[] derivatives = TransformationModuleUtils.createDerivativeArray(time, timesForecastData, derivativeForecastTidalStage, 0);
        if(derivatives == null) return Float.NaN;

        if (isTidalHigh) {
            next = TransformationModuleUtils.isTidalHigh(derivatives);
        } else {
            next = TransformationModuleUtils.isTidalLow(derivatives);
        }

        if(next) return forecastTidalStage.getValue(forecastTidalStage.indexOfTime(time));

        return Float.NaN;
    }

    @Override
    public void setTimeZero(long timeZero) {
        this.timeZero = timeZero;
    }

    /**
     * Extends the view period by one day.
     */
    @Override
    public long getAbsoluteExtensionViewPeriod(TimeSeriesHeader[] timeSeriesHeaders) {
         return SimpleEquidistantTimeStep.DAY.getStepMillis();
    }
}
