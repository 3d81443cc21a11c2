package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust;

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
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Up to the last observation the observed stage is copied, and before time zero the forecast
 * shifted by the average time offset is used. After that, values are rebuilt between successive
 * tide extremes joined by a half cosine. Each extreme is the forecast stage at the tide time minus
 * the offset, plus the tide balance.
 */
public class AdjustTideFunction implements Calculation, TimeZeroConsumer, ExtendViewPeriodWithConstantLengthFunction, Initializable {
    private static final Logger log = LogManager.getLogger();
    @Input
    TimeSeriesArray observedTidalStage = null;
    @Input
    TimeSeriesArray forecastTidalStage = null;
    @Input
    TimeSeriesArray tideBalance = null;
    @Output
    Variable adjustedTidalStage = null;

    //cache some data to speed up execution
    private long[] timesObservedData = null;
    private long[] timesForecastData = null;
    private float[] derivativeObservedTidalStage = null;
    private float[] derivativeForecastTidalStage = null;

    /**
     * The tide pair is kept between calculate calls. A time of 0 means not found yet.
     */
    private long timePreviousTide = 0;
    private float stagePrevousTide = 0;
    private long timeNextTide = 0;
    private float stageNextTide = 0;

    private long tMin = 0;
    private long tMax = 0;
    private float dephtAdjMax = 0;
    private float dephtAdjMin = 0;
    private long lastObserved = 0;
    private long averageOffset = 0;
    private long time0 = 0;

    @Override
    public void calculate() {
        if (!forecastDataIsAvailable())
            return;

        // lastObserved is never later than time zero, so observations are copied only up to time
        // zero.
        if (adjustedTidalStage.time <= lastObserved) {
            int index = observedTidalStage.indexOfTime(adjustedTidalStage.time);
            adjustedTidalStage.value = observedTidalStage.getValue(index);
            return;
        }

        // Still inside the current tide interval, so the cached extremes are reused.
        if (timeNextTide >= adjustedTidalStage.time) {
            calculateTideValue();
        } else {
            boolean found = findPreviousTide(adjustedTidalStage.time);
            boolean found2;
            int index = forecastTidalStage.indexOfTime(adjustedTidalStage.time);
            //if the forecast does end earlier, try to adjust the forecast based on the last tide
            if (index >= forecastTidalStage.size() - 1) {
                calculateTideValue();
                return;
            }
            found2 = findNextTide(forecastTidalStage.getTime(index + 1));
            // Equivalent to found alone: the value is computed whenever a previous tide exists and
            // is left unchanged otherwise.
            if (found && found2 || (found && !found2))
                calculateTideValue();
        }
    }

    private boolean forecastDataIsAvailable() {
        int index = forecastTidalStage.indexOfTime(adjustedTidalStage.time);
        if (index == -1)
            return false;
        return !Float.isNaN(forecastTidalStage.getValue(index));
    }

    /**
     * phi is 0 at tMax and plus or minus pi at tMin, so the cosine is +1 at the high and -1 at the
     * low. With tMin 0, tMax 6 h and t 3 h, phi is pi/2.
     */
    private static double calculatePhi(long t, long tMax, long tMin) {
        long tideDiff = Math.abs(tMax - tMin);

        //phi = pi * (tmax - t) / tideDiff;
        return Math.PI * (tMax - t) / (float) tideDiff;
    }

    private void calculateTideValue() {
        //if the value is before time zero then there is no observation yet,
        //just use the simulated value shifted by the average offset
        if (adjustedTidalStage.time < time0) {
            int index = forecastTidalStage.indexOfTime(adjustedTidalStage.time - averageOffset);
            adjustedTidalStage.value = forecastTidalStage.getValue(index);
            return;
        }

        //if the next tide time is the same we don't need to interpolate the value, we can use the tidal stage
        if (timeNextTide == adjustedTidalStage.time)
            adjustedTidalStage.value = stageNextTide;
        else
            adjustedTidalStage.value = calculateTideWithCosinusInterpolation();
    }

    /**
     * Maps the cosine from [-1, 1] onto [min, max]. With min 1.0, max 3.0 and phi pi/2 the stage
     * is 2.0.
     */
    private float calculateTideWithCosinusInterpolation() {
        return (float) ((Math.cos(calculatePhi(adjustedTidalStage.time, tMax, tMin)) + 1) / 2
            * Math.abs(dephtAdjMax - dephtAdjMin) + dephtAdjMin);
    }

    /**
     * Searches only once; after that findNextTide moves the pair forward. Walks back from time
     * over the balance series, skipping NaN balances, until before the first observation. The
     * first defined balance marks the previous tide.
     */
    private boolean findPreviousTide(long time) {
        //There is already a previous tide
        if (timePreviousTide != 0)
            return true;
        long tempTime = time;
        int index = tideBalance.indexOfTime(tempTime);

        while (index >= 0 && tempTime >= observedTidalStage.getStartTime()) {
            long tt = tideBalance.getTime(index);
            float balance = tideBalance.getValue(index);

            if (Float.isNaN(balance)) {
                tempTime = tt - adjustedTidalStage.header.getTimeStep().getStepMillis();
                index--;
                continue;
            }

            timePreviousTide = tt;
            int indexForecastTidalStage = forecastTidalStage.indexOfTime(tt - averageOffset);
            if (indexForecastTidalStage == -1)
                return false;
            stagePrevousTide = forecastTidalStage.getValue(indexForecastTidalStage);
            if (log.isDebugEnabled())
                log.debug("Previous simulated tide found is:" + stagePrevousTide + " at time " + new Date(tt));

            //adjust the forecast tidale values with the balances first
            stagePrevousTide += balance;
            if (log.isDebugEnabled())
                log.debug("Adjusted tide:" + stagePrevousTide + " balance:" + balance);

            return true;
        }
        return false;
    }

    /**
     * The first defined balance at or after time becomes the next tide, and the old next tide
     * becomes the previous one. Returns false when none is left or the shifted forecast time is
     * not in the forecast.
     */
    private boolean findNextTide(long time) {
        int index = tideBalance.indexOfTime(time);
        for (; index < tideBalance.size(); index++) {
            long tt = tideBalance.getTime(index);
            float balance = tideBalance.getValue(index);

            if (Float.isNaN(balance))
                continue;

            //set a new next tide so the previous tide must be moved
            //to the current next tide
            if (timeNextTide != 0)
                stagePrevousTide = stageNextTide;
            if (timeNextTide != 0)
                timePreviousTide = timeNextTide;
            timeNextTide = tt;

            int indexForecastTidalStage = forecastTidalStage.indexOfTime(tt - averageOffset);
            if (indexForecastTidalStage == -1)
                return false;
            stageNextTide = forecastTidalStage.getValue(indexForecastTidalStage);
            if (log.isDebugEnabled())
                log.debug("Next simulated tide found is:" + stageNextTide + " at time " + new Date(tt));
            stageNextTide += balance;
            if (log.isDebugEnabled())
                log.debug("Adjusted tide:" + stageNextTide + " balance:" + balance);

            // Orders the pair for the cosine. On equal stages the previous tide counts as the
            // high.
            dephtAdjMax = stageNextTide > stagePrevousTide ? stageNextTide : stagePrevousTide;
            tMax = stageNextTide > stagePrevousTide ? timeNextTide : timePreviousTide;

            dephtAdjMin = stageNextTide > stagePrevousTide ? stagePrevousTide : stageNextTide;
            tMin = stageNextTide > stagePrevousTide ? timePreviousTide : timeNextTide;
            return true;
        }
        return false;
    }

    /**
     * Matches each observed high or low with the nearest forecast extreme of the same kind within
     * four steps, checking the later one first at equal distance. It then averages observed minus
     * forecast time. There is room for one match per observation, and with no match the offset
     * stays 0.
     */
    private void calculateOffset() {
        int count = 0;
        long[] offsets = new long[observedTidalStage.size()];
        for (int i = 0; i < observedTidalStage.size(); i++) {
            long time = observedTidalStage.getTime(i);

            float[] diff = TransformationModuleUtils.createDerivativeArray(time, timesObservedData, derivativeObservedTidalStage, 0);
            if (diff == null) continue;

            boolean isHigh = TransformationModuleUtils.isTidalHigh(diff);
            boolean isLow = TransformationModuleUtils.isTidalLow(diff);
            if (!isHigh && !isLow)
                continue;

            int index = forecastTidalStage.indexOfTime(time);
            if (index == -1)
                continue;
            for (int j = 0; j < 5; j++) {
                //order doesn't matter so add and subtract, function returns false if not successful
                if (findTide(j + index, isHigh)) {
                    long low = forecastTidalStage.getTime(j + index);
                    offsets[count++] = time - low;
                    break;
                }
                if (findTide(index - j, isHigh)) {
                    long low = forecastTidalStage.getTime(index - j);
                    offsets[count++] = time - low;
                    break;
                }
            }
        }
        //calculate average
        for (int i = 0; i < count; i++) {
            averageOffset += offsets[i];
        }
        if (count > 0)
            averageOffset /= count;
        // Rounded with the forecast time step as resolution, so lookups at a tide time minus the
        // offset fall on a forecast step.
        averageOffset = (long) MathUtils.roundToResolution(averageOffset, forecastTidalStage.getHeader().getTimeStep().getStepMillis());
    }

    private boolean findTide(int index, boolean isHigh) {
        if (index < 0 || index >= forecastTidalStage.size())
            return false;


        float[] forecastDiff = TransformationModuleUtils.createDerivativeArray(forecastTidalStage.getTime(index),
            timesForecastData, derivativeForecastTidalStage, 0);
        if (forecastDiff == null)
            return false;
        boolean forecastIsHigh;
        if (isHigh)
            forecastIsHigh = TransformationModuleUtils.isTidalHigh(forecastDiff);
        else
            forecastIsHigh = TransformationModuleUtils.isTidalLow(forecastDiff);
        return forecastIsHigh;
    }

    @Override
    public void init() throws Exception {
        timesObservedData = observedTidalStage.toTimesArray();
        timesForecastData = forecastTidalStage.toTimesArray();

        // One derivative per pair of neighbouring values, hence the length minus one.
        // calculateOffset reads these arrays, so they must be filled before it runs.
        derivativeForecastTidalStage = new float[timesForecastData.length - 1];
        derivativeObservedTidalStage = new float[timesObservedData.length - 1];
        TransformationModuleUtils.calculateDerivative(forecastTidalStage, derivativeForecastTidalStage);
        TransformationModuleUtils.calculateDerivative(observedTidalStage, derivativeObservedTidalStage);
        calculateOffset();

        long time = Long.MIN_VALUE;
        // With no defined observation, time stays Long.MIN_VALUE and no observation is copied.
        for (int i = observedTidalStage.size() - 1; i >= 0; i--) {
            if (!Float.isNaN(observedTidalStage.getValue(i))) {
                time = observedTidalStage.getTime(i);
                break;
            }
        }
        // Needs setTimeZero before init, because otherwise time0 is still 0.
        lastObserved = time < time0 ? time : time0;
    }

    @Override
    public void setTimeZero(long timeZero) {
        time0 = timeZero;
    }

    /**
     * Always one day, whatever the input headers.
     */
    @Override
    public long getAbsoluteExtensionViewPeriod(TimeSeriesHeader[] inputHeaders) {
        //TODO: think of a better way to calculate this than always using one day
        return SimpleEquidistantTimeStep.DAY.getStepMillis();
    }
}
