/*
 * Scores a regression with a leave-one-out check. It first runs a StandardRegressionCalculator on
 * all years, then refits on the best result's input with each year removed in turn and predicts
 * that year from the refit. The best result's RMSE is replaced by the RMSE of those predictions.
 * Coefficients, delta and estimates in the stored result still come from the all-years fit, and
 * getEstimate delegates to that fit, so analyse must be called first.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

public class JackKnifeCalculator implements RegressionCalculator {

    private StandardRegressionCalculator pcaCalculator = null;
    /**
     * Stays null until analyse first succeeds, because a failed call returns before this is
     * assigned.
     */
    private PCAResults pcaResults = null;


    @Override
    public PCAResults getPcaResults() {
        return pcaResults;
    }

    @Override
    public void clear() {
    }

    /**
     * Use the jackknife method to perform the analysis.
     */
    @Override
    public boolean analyse(
             CalculationInput calculationInput, long currentTime, TimeSeriesArray[] input, TimeSeriesArray timeSeries)  {

        pcaCalculator = new StandardRegressionCalculator();
        pcaCalculator.analyse(calculationInput, currentTime, input, timeSeries);
        if (!pcaCalculator.getPcaResults().hasResults()) {
            return false;
        }

        // One calculator is reused for every left-out year, which is why clear() is called at the
        // end of each pass.
        StandardRegressionCalculator backtestPcaCalculator = new StandardRegressionCalculator();
        CalculationInput bestCalculationInput = pcaCalculator.getPcaResults().getBestResult().getCalculationInput();

        int[] years = bestCalculationInput.getYears();
        double[] calculatedEstimates = new double[years.length];
        for (int i = 0; i < years.length; i++) {
            // leave out one year and estimate it with the equation found on the remaining years
            backtestPcaCalculator.analyse(
                    bestCalculationInput.getFilteredMatrixByRemovingRow(i), currentTime, input, timeSeries);
            if (!backtestPcaCalculator.getPcaResults().hasResults()) {
                // A single year whose refit yields no result fails the whole analysis.
                return false;
            }

            PCAResult result = backtestPcaCalculator.getPcaResults().getBestResult();
            double delta = result.getDelta();
            double[] coefficients = result.getCoefficients();
            double[][] originalMatrix = bestCalculationInput.getMatrix();
            double estimate = delta;
            for (int j = 0; j < coefficients.length; j++) {
                // Column 0 is the value compared against in the RMSE, so coefficient j pairs with
                // column j + 1. For example, delta 1, coefficients {2, 3} and row {y, 4, 5} give 1
                // + 2*4 + 3*5 = 24.
                estimate = estimate + coefficients[j] * originalMatrix[i][j + 1];

            }
            calculatedEstimates[i] = estimate;
            backtestPcaCalculator.clear();
        }

        // The RMSE compares the leave-one-out estimates with column 0 of the best fit's input matrix;
        // a NaN RMSE fails the analysis.
        double rmse = PCAUtils.determineRMSE(calculatedEstimates, PCAUtils.getColumn(bestCalculationInput.getMatrix(), 0));
        if (Double.isNaN(rmse)) {
            return false;
        }

        pcaResults = new PCAResults(1);

        PCAResult bestPcaResult = pcaCalculator.getPcaResults().getBestResult();
        PCAResult result = new PCAResult(
                            bestPcaResult.getEstimates(),
                            bestCalculationInput,
                            bestPcaResult.getCoefficients(),
                            (float) rmse,
                        bestPcaResult.getDelta(),
                            bestPcaResult.getCalculationMethod());

        pcaResults.addResult(result);

        return true;
    }

    @Override
    public double getEstimate(long l, TimeSeriesArray[] timeSeries) throws Exception {
        // Throws NullPointerException if analyse was never called, since the all-years calculator
        // is only created there.
        return pcaCalculator.getEstimate(l, timeSeries);
    }



}
