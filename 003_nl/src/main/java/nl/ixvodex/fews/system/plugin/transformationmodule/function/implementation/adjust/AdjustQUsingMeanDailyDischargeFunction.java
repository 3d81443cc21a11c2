package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.adjust;

import nl.ixvodex.fews.castor.AdjustQUsingMeanDailyDischargeCoefficientSetComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CoefficientSetProviderConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationInstantaneousToMeanFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Transformation module function to adjust simulated discharge data such that the simulated discharges, aggregated
 * over the time step of the observed mean discharges, agree with those observed mean discharges.
 */
public class AdjustQUsingMeanDailyDischargeFunction implements Calculation, CoefficientSetProviderConsumer {
    private static final Logger log = LogManager.getLogger();
    /** Input: Observed mean daily discharge */
    @Input TimeSeriesArray observedMeanDailyDischarge = null;
    /**
     * Input: Simulated instantaneous discharge. The values are copied to a working array before they are adjusted,
     * so this input itself is not changed.
     */
    @Input TimeSeriesArray simulatedDischarge = null;
    /** Output: simulated instantaneous discharge adjusted to match observed mean discharge for each day */
    @Output TimeSeriesArray adjustedSimulatedDischarge = null;

    /** the amount of relative error allowed in the mean discharges before iterations stop */
    private float errorTolerance = 0;
    /** the maximum number of iterations the module can do before quitting */
    private int maxNumberOfIterations = 0;

    /**
     * Internal time series array to hold mean daily discharge forecast values aggregated (INSTANTANEOUS_TO_MEAN) from
     * the simulated instantaneous time series. Each time a new iteration of the adjustments runs new values are calculated
     * so that we do not need to copy to the original output time series array until we are finished.
     */
    private TimeSeriesArray meanDailyDischargeForecastWorkingArray = null;
    /**
     * Internal time series array to hold adjusted instantaneous forecast discharge (which gets adjusted every
     * iteration). As for the array used to hold mean discharge forecast, the values
     * held in this array are calculated/recalculated to avoid overwriting the original simulated instantaneous
     * discharge data.
     */
    private TimeSeriesArray adjustedDischargeWorkingArray = null;


    /**
     * Each pass averages the working copy over the observed time step and period, then compares
     * those means with the observed means. If any mean is out of tolerance, the pass corrects the
     * working copy. The loop runs maxNumberOfIterations + 1 passes, so a setting of 3 gives up to
     * 4 checks. When the last check fails, its correction is copied to the output without being
     * checked again.
     */
    @Override
    public void calculate() throws Exception {

        // This is only a warning: the iterations still run and the output is still written.
        if (observedMeanDailyDischarge.isEveryValueUnreliable()) {
            log.warn("No observed mean discharge data is available, no adjustments will be made");
        }

        final Period period = observedMeanDailyDischarge.getPeriod();
        // A fresh duplicate is made on every call, so corrections from an earlier calculate do not
        // carry over.
        adjustedDischargeWorkingArray = simulatedDischarge.duplicate();
        // iterate until the forecast means are within the error tolerance or the maximum number of iterations is reached
        for (int i = 0; i <= maxNumberOfIterations; i++) {
            if (log.isDebugEnabled())
                log.debug("Start iteration nr " + i + " for AdjustQUsingMeanDailyDischarge");
            //create a new (temporary) mean daily discharge forecast.
            AggregationInstantaneousToMeanFunction function = new AggregationInstantaneousToMeanFunction();
            // transform the adjusted simulated instantaneous discharge into mean daily discharge for the period
            // defined in the observed mean discharge time series.
            meanDailyDischargeForecastWorkingArray = TransformationModuleUtils.runTransformation(
                    adjustedDischargeWorkingArray, function, observedMeanDailyDischarge.getTimeStep(), period);
            // check the errors, if within the error tolerances stop iterating
            if (allMeanDailyDischargeForecastsAreWithinErrorTolerance(meanDailyDischargeForecastWorkingArray,
                                                                      observedMeanDailyDischarge)) {
                if (log.isDebugEnabled())
                    log.debug("All Mean dialy discharge values are within the error tolerance, transformation is finished");
                //final results should be copied to output properties
                copyWorkingArrayToOutput();
                // Returning here skips the correction, so the output holds exactly the values that
                // passed the check.
                return;
            }
            // correct the working copy of the forecast
            correctDischargeForecast();
        }
        //final results should be copied to output properties
        copyWorkingArrayToOutput();
        if (log.isInfoEnabled())
            log.info("Maximum number of iterations " + maxNumberOfIterations
                    + " is exceeded, transformation will be stopped.");

    }

    /**
     * Copy working outputArray to the output. This is done only when all required iterations are done.
     */
    private void copyWorkingArrayToOutput() {
        // The output's own times drive the copy, so working values at other times are not written.
        for (int i = 0; i < adjustedSimulatedDischarge.size(); i++) {
            //get the current time
            final long time = adjustedSimulatedDischarge.getTime(i);
            //get the corresponding index for this date in the adjusted discharge working array
            final int indexOfTime = adjustedDischargeWorkingArray.indexOfTime(time);
            //get the corresponding value stored in the working array
            final float value = adjustedDischargeWorkingArray.getValue(indexOfTime);
            // put value in the output
            adjustedSimulatedDischarge.putOriginal(time, value);
        }
    }

    /**
     * determine if negative and positive values are available within the mean daily period around the given time.
     *
     * @param array the time series to which the given time corresponds
     * @param atTime the to compare values against (typically the start of the period for mean daily data)
     * @param meanDaily the time series to which the start and end times will be used to determine which start and end
     * times of the time series can be used.
     * @return true if there is at least one positive and at least one negative value available, or if the period
     * could not be determined, false otherwise.
     */
    private boolean negativeAndPostiveValuesAvailable(final TimeSeriesArray array, final long atTime,
                                                      final TimeSeriesArray meanDaily) {
        //find the last index of the mean daily series before the given time
        final int lastIndexBeforeTime = meanDaily.lastIndexBeforeTime(atTime);
        if (lastIndexBeforeTime == -1)
            return true;//no data available
        // store the start time
        final long timeBefore = meanDaily.getTime(lastIndexBeforeTime);
        // get the first index of the mean daily series at or after the given time
        final int firstIndexAfterOrAtTime = meanDaily.firstIndexAfterOrAtTime(atTime);
        if (firstIndexAfterOrAtTime == -1)
            return true;//no data available
        // store the end time
        final long timeAfter = meanDaily.getTime(firstIndexAfterOrAtTime);
        //get the index of the start and end times in the given time series array
        final int indexBefore = array.indexOfTime(timeBefore);
        final int indexAfter = array.indexOfTime(timeAfter);
        if (indexBefore == -1 || indexAfter == -1)
            return true;//no data available
        //find if there are negative and positive values available
        boolean negative = false;
        boolean positive = false;
        // The window runs from the last forecast mean before atTime to the first one at or after
        // it, with both ends included. With means stamped at 00:00, atTime 06:00 covers 00:00 to
        // the next 00:00. An atTime of exactly 00:00 covers the previous day.
        for (int index = indexBefore; index <= indexAfter; index++) {
            if (array.getValue(index) < 0)
                negative = true;
            if (array.getValue(index) > 0)
                positive = true;
        }
        // Zero and NaN count as neither sign, so a window holding only zeros and positives returns
        // false.
        return (negative && positive);
    }

    /**
     * Adjust the existing discharge forecast such that it matches actual measured data.
     */
    private void correctDischargeForecast() {
        //loop over the values in the adjusted discharge array
        final int indexOfTime = adjustedDischargeWorkingArray.indexOfTime(adjustedDischargeWorkingArray.getEndTime());
        for (int i = 0; i <= indexOfTime; i++) {
            final long time = adjustedDischargeWorkingArray.getTime(i);
            // Past the last forecast mean no observed/forecast pair exists, so later values keep
            // their current value.
            if (time > meanDailyDischargeForecastWorkingArray.getEndTime())
                break;
            //check if positive and negative values are available for the period
            boolean negativeAndPostiveValuesAvailable = negativeAndPostiveValuesAvailable(
                    adjustedDischargeWorkingArray, time, meanDailyDischargeForecastWorkingArray);
            //ratio correction factor
            final float correctionRatio = calculateCorrection(time, true);
            //get value at time
            float value = adjustedDischargeWorkingArray.getValue(i);
            if (Float.isNaN(value))
                continue;
            // The ratio branch only changes positive values at times that also exist in the
            // output. Zero and negative values keep their value in that branch. The difference
            // branch has no such condition.
            int indexOfTime1 = adjustedSimulatedDischarge.indexOfTime(time);
            // A value is scaled when the ratio is below 1.5, or when its window holds no mix of
            // positive and negative values. Otherwise the difference (forecast mean - observed
            // mean) is subtracted. A forecast mean of 4 against an observed 10 gives -6, so a
            // value of -2 becomes 4. A window that cannot be determined also counts as mixed, so
            // the difference branch can run there.
            if ((correctionRatio < 1.5) || !negativeAndPostiveValuesAvailable) {
                //adjust positive simulated discharge values by multiplying by the correction ratio
                if (indexOfTime1 != -1 && value > 0)
                    adjustedDischargeWorkingArray.putOriginal(time, correctionRatio * value);
            } //if negative values are cause of the problem, correct with a difference instead
            else {
                float correctionDifference = calculateCorrection(time, false);
                adjustedDischargeWorkingArray.putOriginal(time, value - correctionDifference);
            }

        }
    }

    /**
     * Returns {@code true} iff every forecast value differs from the observed value by a relative error of at most
     * the {@link #errorTolerance}.
     *
     * @param forecast forecast timeSeriesArray containing time series of type "Mean"
     * @param observed observed timeSeriesArray containing time series of type "Mean"
     * @return {@code true} if inside the error tolerance, false otherwise.
     */
    private boolean allMeanDailyDischargeForecastsAreWithinErrorTolerance(TimeSeriesArray forecast,
                                                                          TimeSeriesArray observed) {
        int indexOfTime = forecast.indexOfTime(forecast.getEndTime());
        //loop over the forecast mean values
        for (int i = 0; i <= indexOfTime; i++) {
            final float errorTolerance = this.errorTolerance;
            final float forecastValue = forecast.getValue(i);
            final float observedValue = observed.getValue(observed.indexOfTime(forecast.getTime(i)));
            // Relative error against the observed mean: a forecast of 95 against an observed 100
            // gives 0.05, which passes a tolerance of 0.1. An observed 0 with a nonzero forecast
            // gives infinity and fails. A NaN error, from a NaN value or from both values being 0,
            // compares false and therefore passes.
            if (Math.abs((forecastValue - observedValue) / (observedValue)) > (errorTolerance))
                return false;
        }
        return true;
    }

    /**
     * finds the observed and the corresponding simulated mean value at or after the given time and computes a
     * correction from them.
     *
     * @param time given time
     * @param ratio true to compute a ratio (observed / forecast), false to compute a difference (forecast - observed)
     * @return a correction factor value, could be a scale factor or a difference.
     */
    private float calculateCorrection(final long time, boolean ratio) {
        // We find the most appropriate values to correct around the given time
        final int firstIndexAfterOrAtTime = observedMeanDailyDischarge.firstIndexAfterOrAtTime(time);
        final int firstIndexAfterOrAtTime1 = meanDailyDischargeForecastWorkingArray.firstIndexAfterOrAtTime(time);
        //if there are no suitable values we return a correction of 1
        if (firstIndexAfterOrAtTime == -1 || firstIndexAfterOrAtTime1 == -1)
            return 1;
        // A negative forecast mean here, or in the mean just before it, gives the neutral ratio 1,
        // so the value is not scaled.
        if (firstIndexAfterOrAtTime1 >= 0) {
            final float value = meanDailyDischargeForecastWorkingArray.getValue(firstIndexAfterOrAtTime1);
            final float value1 = firstIndexAfterOrAtTime1 > 0
                    ? meanDailyDischargeForecastWorkingArray.getValue(firstIndexAfterOrAtTime1 - 1) : value;
            if (value < 0 || value1 < 0) {
                // negative forecast means, no correction
                return 1;
            }

        }
        final float value = observedMeanDailyDischarge.getValue(firstIndexAfterOrAtTime);
        // For example, an observed mean of 2 against a forecast raised to 0.001 gives a ratio of
        // 2000.
        float value1 = meanDailyDischargeForecastWorkingArray.getValue(firstIndexAfterOrAtTime1);
        //we put the forecast value to a small value if it is zero
        if (value1 == 0)
            value1 = (float) 0.001;
        /*We set the correction on the quotient or difference of these two relevant values*/
        float correction;
        if (ratio) {
            correction = value / value1;
        } else {
            correction = value1 - value;
        }
        /*if the correction is NaN of infinite despite of all our measures we would rather put it on 1*/
        if (Float.isNaN(correction))
            correction = 1;
        if (Float.isInfinite(correction))
            correction = 1;
        //at a time that lies on the observed time step, the ratio is averaged with the ratio of the next period
        //to avoid jumps in the forecast where the correction changes
        if (observedMeanDailyDischarge.getTimeStep().isValidTime(time)
                && ratio) {
            // The ratio at a time on the observed step is averaged with the ratio for time + 1 ms,
            // which uses the next observed/forecast mean pair. For example, 1.2 and 0.8 give 1.0.
            // The recursion stops after one level as long as time + 1 ms is not itself a valid
            // time of that step. The difference correction is never averaged this way.
            correction = (correction + calculateCorrection(time + 1, ratio)) / 2;
        }
        return correction;
    }


    /**
     * Implementation of {@link CoefficientSetProviderConsumer#setCoefficientSetProvider(CoefficientSetProvider)}.
     * This method is used to set the error tolerance and maximum number of iterations, which are extracted from the
     * {@link CoefficientSetProvider coefficientSetProvider} (as provided from the configuration).
     * @param coefficientSetProvider the provider for the coefficientSet.
     * @throws Exception if thrown by java (or by the providers
     * {@link CoefficientSetProvider#retrieveValidCoefficientSet(long) retrieveValidCoefficientSet(long) method}).
     */
    @Override
    public void setCoefficientSetProvider(CoefficientSetProvider coefficientSetProvider) throws Exception {
        // The coefficient set valid at the output start time is used, and it must be of this type
        // or the cast throws. Until this runs, both settings are 0. A tolerance of 0 accepts only
        // exact means, and 0 iterations still give one check and one correction.
        final AdjustQUsingMeanDailyDischargeCoefficientSetComplexType coefficientSetComplexType =
                (AdjustQUsingMeanDailyDischargeCoefficientSetComplexType)
                        coefficientSetProvider.retrieveValidCoefficientSet(adjustedSimulatedDischarge.getStartTime())
                                   .getCoefficientSetComplexType();
        // set the instance variable for applying the error tolerance
        this.errorTolerance = coefficientSetComplexType.getErrorTolerance();
        // set the instance variable for iterations
        this.maxNumberOfIterations = coefficientSetComplexType.getMaxNumberOfIterations();
    }

}
