/*
 * Runs the whole regression for one target location inside its constructor and keeps the outcome
 * for the getters. It validates and filters the station series, builds a CalculationInput, and
 * lets PCAUtils search for equations. It then takes the best one and applies its delta and
 * coefficients to the current observations to get an estimate. Every early exit leaves estimate at
 * NaN and the result fields null, so a null getPcaResult or NaN getEstimate marks a run that
 * produced nothing.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModelResultEstimator {
    public enum RmseCalculationMethod {
        REGULAR, JACKKNIFE
    }

    private static final Logger log = LogManager.getLogger();
    private PCAResult pcaResult;
    /**
     * Stays NaN unless the constructor reaches the final estimation step.
     */
    private double estimate = Double.NaN;
    private PCAResults pcaResults;

    /**
     * Reads entries 0 to number - 1 from pcaResults and passes the array through removeNull, so
     * null entries are dropped. Throws NullPointerException when the constructor exited before
     * pcaResults was set.
     */
    public PCAResult[] getBestResults(int number) {
        PCAResult[] result = new PCAResult[number];
        for (int i = 0; i < result.length; i++) {
            result[i] = pcaResults.getPCAResult(i);
        }
        return (PCAResult[]) PCAResult.clasz.removeNull(result);
    }

    public PCAResult getPcaResult() {
        return pcaResult;
    }

    public double getEstimate() {
        return estimate;
    }

    public ModelResultEstimator(
            boolean calculator, long currentTime, TimeSeriesArray[] timeSeriesArrays,
            TimeSeriesArray[] observed, TimeSeriesArray targetSeries, TimeSeriesArray preTarget,
            RmseCalculationMethod rmseCalculationMethod, float maximumTimeShiftOfObservedData) throws Exception {
        if (!PCAUtils.validateInputTimeSeries(timeSeriesArrays, observed, targetSeries, preTarget))  {
            log.info("Validation of the input data failed, calculation will not start");
            return;
        }
        timeSeriesArrays = PCAUtils.removeStationsWithoutData(timeSeriesArrays, preTarget);
        timeSeriesArrays = PCAUtils.removeStationsWithoutCurrentObservedData(timeSeriesArrays, observed, currentTime);
        // The two PCAUtils filters above may shrink the array, which is why the empty case is
        // checked right after them.
        if (timeSeriesArrays.length == 0) {
            log.info("No usable historical observed data found, calculation will not start");
            return;
        }
        timeSeriesArrays = PCAUtils.sortInput(timeSeriesArrays);

        // observed is sorted as well, and it is this sorted array that feeds both the equation
        // search and the final estimate.
        observed = PCAUtils.sortInput(observed);

        CalculationInput calculationInput = new CalculationInput(preTarget, timeSeriesArrays, currentTime);

        if (calculationInput.isValid()) {
            // Calculate the model.
            if (log.isInfoEnabled()) {
                log.info("start calculation for location:" + preTarget.getHeader().getLocationId());
            }

            long begin = System.currentTimeMillis();
            RegressionCalculator pcaCalculator = null;
            // A null rmseCalculationMethod makes this switch throw NullPointerException.
            switch (rmseCalculationMethod) {
                case REGULAR:
                    pcaCalculator = new StandardRegressionCalculator();
                    break;
                case JACKKNIFE:
                    pcaCalculator = new JackKnifeCalculator();
                     break;
            }

            // When calculator is true, the chosen RegressionCalculator is passed to
            // PCAUtils.calculate together with the literal 5 and the maximum time shift. Otherwise
            // the shorter overload runs without them.
            if (calculator) {
                pcaResults = PCAUtils.calculate(
                        calculationInput,
                        5,
                        currentTime,
                        observed,
                        pcaCalculator,
                        preTarget, maximumTimeShiftOfObservedData);
            } else {
                pcaResults = PCAUtils.calculate(calculationInput, currentTime, observed, preTarget);
            }

            if (log.isInfoEnabled()) {
                log.info("calculation for location:" + preTarget.getHeader().getLocationId() + " is finished");
                log.info("Equations found:" + pcaResults.size());
                if (pcaResults.size() > 0) {
                    log.info("Best equation found:" + pcaResults.getBestResult().getShortEquation(false) + " (" + preTarget.getHeader().getUnit() + ")");
                    log.info("Best rmse:" + pcaResults.getBestResult().getRmse());
                    // Elapsed time uses integer division, so a run of 1.9 s logs as 1 second.
                    log.info("Total calculation time:" + (System.currentTimeMillis() - begin) / 1000 + " seconds");
                }
            }

            // Did the calculation produce an acceptable result ?

            if (pcaResults.hasResults()) {
                pcaResult = pcaResults.getBestResult();
            } else {
                // With no acceptable equation, estimate stays NaN and pcaResult stays null.
                return;
            }
            if (log.isDebugEnabled()) {
                log.debug("Best equation found:" + pcaResult.getShortEquation(false));
                log.debug("Best rmse:" + pcaResult.getRmse());
                log.debug("Calculation method used:" + pcaResult.getCalculationMethod().name());
            }

            // Estimate the model result for this location.


            CalculationInput preTargetCalculationInput = pcaResult.getCalculationInput();
            // Combines the best result's delta and coefficients with the sorted observed series at
            // currentTime. The series are matched through the time series ids taken from that
            // result's CalculationInput.
            estimate = PCAUtils.estimateModelResult(
                    observed,
                    currentTime,
                    preTargetCalculationInput.getTimeSeriesIds(),
                    pcaResult.getDelta(), pcaResult.getCoefficients());
            if (log.isDebugEnabled()) {
                log.debug("Estimated model result is " + estimate);
            }
        } else {
            log.info("No suitable data was provided to perform the pca analysis, calculation will not start");
        }
    }

}
