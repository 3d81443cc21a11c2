/*
 * Fits weights that estimate the first matrix column (model data) from the other columns
 * (observations), and stores each acceptable fit in pcaResults. The public analyse checks the
 * input through DataPreProcessor and then runs the private analyse twice, first on raw data and
 * then on normalized data. Each run tries every preprocessing type with both methods: a PCA
 * eigenvector and averaged simple regression. Each candidate is corrected back to the original
 * scale, shifted to match the mean of the model data, scored by RMSE and stored. Results and the
 * two disable flags accumulate until clear() resets them.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.text.DecimalFormat;

import nl.ixvodex.fews.system.plugin.correlation.regressionequation.LinearRegression;

import org.apache.commons.math.stat.StatUtils;
import org.apache.log4j.Logger;

/**
 * This class controls the overall process for setting up the data,calculating a solution and test the validity of the
 * result.
 */
public class PCACalculator {

    /**
     * Collects the accepted results from both passes, and only clear() empties it.
     */
    private PCAResults pcaResults = new PCAResults(20);
    /**
     * Enum values in declaration order, so PCA is tried before REGRESSION for every matrix.
     */
    private static CalculationMethod[] calculationMethods = CalculationMethod.values();
    /**
     * Created on the first determineEigenVector call and reused after that, with setup called
     * again for each matrix.
     */
    private PrincipleComponentAnalysis principleComponentAnalysis;
    private DataPreProcessor dataPreProcessor = new DataPreProcessor();
    private static final Logger log = Logger.getLogger(PCACalculator.class.getName());
    /**
     * Set once a method's RMSE goes above 1.6 times the target. The method then returns null for
     * all later matrices until clear().
     */
    private boolean disablePca = false;
    private boolean disableRegression = false;
    private LinearRegression linearRegression = new LinearRegression();


    private static CalculationMethod[] getCalculationMethods() {
        return calculationMethods;
    }

    public PCAResults getPcaResults() {
        return pcaResults;
    }

    public static enum CalculationMethod {
        PCA,
        REGRESSION
    }


    /**
     * Both disablePca and disableRegression are reset here.
     */
    public void clear() {
        pcaResults.clear();
        disablePca = false;
        disableRegression = false;
    }

    /**
     * Performs the setup for the eigenvector determination method and the required data processing.
     *
     * @return false if there is too little/invalid data to continue.
     */
    public boolean analyse(CalculationInput calculationInput) {
        // init must come first, because later steps read the checked input back from
        // dataPreProcessor rather than using the argument.
        dataPreProcessor.init(calculationInput);
        if (!dataPreProcessor.getCalculationInput().isValid()) {
            if (log.isDebugEnabled()) {
                StringBuffer message = new StringBuffer("No valid data input provided, calculation will not start for station:");
                message.append(calculationInput.getSimulatedLocationId());
                message.append(" and when using as observed historical the combination:");
                for (String stationId : calculationInput.getTimeSeriesIds()) {
                    message.append(stationId);
                }
                log.info(message);
            }
            return false;
        }
        //do the calculation
        boolean success = analyse(false, dataPreProcessor.getCalculationInput());
        if (success) {
            success = analyse(true, dataPreProcessor.getCalculationInput());
        }
        // Even when both passes succeed, the result is false if no candidate was stored, for
        // example when every coefficient vector had a negative entry.
        return pcaResults.size() > 0 && success;
    }

    /**
     * Calculates coefficients using linear regression individually for each observation series and the modelled data. The coefficients are
     * averaged for the number of observations.
     */
    private double[] calculateCoefficientsWithRegression(final double[][] matrix) {
        if (disableRegression) {
            return null;
        }
        // use average of coefficients from Simple linear regression as a guess for the end result
        final double[] coefficients = new double[matrix[0].length - 1];
        final double[] modelData = PCAUtils.getColumn(matrix, 0);
        for (int i = 0; i < coefficients.length; i++) {
            final double[] observations = PCAUtils.getColumn(matrix, i + 1);
            final float[] obs = new float[observations.length];
            final float[] fore = new float[modelData.length];
            for (int j = 0; j < observations.length; j++) {
                obs[j] = (float) observations[j];
                fore[j] = (float) modelData[j];
            }
            // Regresses one observation column against the model column in float precision, and
            // reuses the shared LinearRegression instance.
            linearRegression.calculateCoefficients(obs, fore);
            // Dividing each slope by the column count makes the coefficients sum to the mean
            // slope. With slopes 0.8 and 1.2 the coefficients are 0.4 and 0.6, which sum to 1.0.
            coefficients[i] = linearRegression.getB() / coefficients.length;
        }
        return coefficients;
    }

    /**
     * Treats each row as one sample and returns the first basis vector. It returns null when
     * computing or reading the basis throws. It reads data[0], so an empty matrix fails before the
     * try block.
     */
    public double[] determineEigenVector(final double[][] data) {

        if (principleComponentAnalysis == null)
            principleComponentAnalysis = new PrincipleComponentAnalysis();

        int rows = data.length;
        int cols = data[0].length;

        principleComponentAnalysis.setup(rows, cols);

        for (int i = 0; i < rows; i++) {
            principleComponentAnalysis.addSample(data[i]);
        }

        try {
            // Only one component is computed, and its vector is the one the coefficients are
            // derived from.
            principleComponentAnalysis.computeBasis(1);
            return principleComponentAnalysis.getBasisVector(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Calculates the coefficients using PCA to calculate the eigen vector
     */

    private double[] calculateCoefficientsWithPCA(final double[][] matrix) {
        if (disablePca) {
            return null;
        }
        // Determine the eigen vector

        double[] eigenVector = determineEigenVector(matrix);

        if (eigenVector == null) {
            if (log.isDebugEnabled()) {
                log.debug("Error while computing eigenvector");
            }
            return null;
        }

        if (log.isDebugEnabled()) {
            DecimalFormat df = new DecimalFormat("##.####");
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < eigenVector.length; i++) {
                stringBuffer.append(" " + df.format(eigenVector[i]));
            }
            log.debug("Derived eigenvector is: [" + stringBuffer + " ]");

        }

        // calculate coefficients from eigen vector
        double[] coefficients = PCAUtils.determineCoefficients(eigenVector);
        return coefficients;

    }


    /**
     * Rejects any vector with a negative entry. An empty vector passes, and so does NaN, because
     * NaN < 0 is false.
     */
    private boolean verifyCoefficients(final double[] coefficients) {
        boolean verify = true;
        for (int i = 0; i < coefficients.length; i++) {
            double coefficient = coefficients[i];
            if (coefficient < 0) {
                verify = false;
            }
        }
        return verify;
    }

    /**
     * Main controlling method for the corrector calculation.
     */
    private boolean analyse(final boolean normalizeData, final CalculationInput calculationInput) {
        final boolean debug = log.isDebugEnabled();
        if (debug) {
            log.debug(null);
        }
        // originalData is never preprocessed, so the final estimates, shift and RMSE are all on
        // the original scale.
        final double[][] originalData = calculationInput.getMatrix();
        final String[] stationNames = calculationInput.getTimeSeriesIds();
        final int[] years = calculationInput.getYears();
        for (final DataPreProcessor.PreprocessorType preprocessorType : DataPreProcessor.getTypes()) {

            if (debug) {
                log.debug("Starting new calculation using normalized data:" + normalizeData + " and preprocessing type "
                		+ preprocessorType);
                PCAUtils.printMatrix(originalData, calculationInput.getTimeSeriesIds(), "raw data matrix (filtered for missing values)", calculationInput.getYears());
            }

            // preprocess the matrix
            final double[][] preprocessedData = dataPreProcessor.preprocess(preprocessorType, originalData);
            if (debug) {
                PCAUtils.printMatrix(preprocessedData, stationNames, "preprocessed data matrix using option:" + preprocessorType.name(), years);
                log.debug("Data is preproccessed by using option:" + preprocessorType.name());
            }
            final double[][] matrix;
            if (normalizeData) {
                // normalize data
                matrix = dataPreProcessor.normalizeData(preprocessedData);
                PCAUtils.printMatrix(matrix, stationNames, "Matrix after normalizing", years);
            } else {
                matrix = preprocessedData;
            }
            // Too few rows ends the whole pass, and the remaining preprocessing types are skipped.
            if (matrix.length < 2) {
            	if (log.isDebugEnabled()) log.debug("There is too little data available to perform the pca analysis, calculation will not be done");
            	return false;
            }

            double[] coefficients = new double[0];
            for (final CalculationMethod calculationMethod : getCalculationMethods()) {
                if (debug) {
                    log.debug("Calculating coefficients by using:" + calculationMethod.name());
                }

                switch (calculationMethod) {
                    case PCA:
                        coefficients = calculateCoefficientsWithPCA(matrix);
                        break;
                    case REGRESSION:
                        coefficients = calculateCoefficientsWithRegression(matrix);
                        break;
                    default:
                        break;
                }

                // Skips candidates that are null (method disabled or eigenvector failure), that
                // have the wrong length (for a 4-column matrix there must be 3), or that have a
                // negative entry.
                if (coefficients == null || coefficients.length != matrix[0].length - 1 || !verifyCoefficients(coefficients)) {
                    continue;
                }
                logCoefficients(coefficients, " coefficients derived from eigenvector are:");
                //correct coefficients dependent on the normalization/preproccessing type and do a final shift of the output values
                //to make sure the mean of the estimates matches the mean of the model data
                if (normalizeData) {
                    // The corrections change coefficients in place: first normalization, then
                    // preprocessing, undoing the transforms in reverse order.
                    dataPreProcessor.correctForNormalization(coefficients);
                    logCoefficients(coefficients, " coefficients corrected for normalization are:");
                }
                dataPreProcessor.correctForDataPreprocessing(coefficients, preprocessorType);
                logCoefficients(coefficients, " coefficients corrected for preprocessing are:");
                // shift estimates
                final double[] estimatesWithoutShift = PCAUtils.calculateModelData(originalData, coefficients, 0);
                final double[] modelData = PCAUtils.getColumn(originalData, 0);
                final double meanEstimate = StatUtils.mean(estimatesWithoutShift);
                final double meanOriginal = StatUtils.mean(modelData);
                final double shift = meanOriginal - meanEstimate;
                if (log.isDebugEnabled()) {
                    DecimalFormat df = new DecimalFormat("##.####");
                    log.debug("Mean model data:" + df.format(meanOriginal));
                    log.debug("Mean estimated values:" + df.format(meanEstimate));
                    log.debug("Calculated delta is :" + df.format(meanOriginal) + " -" + df.format(meanEstimate) + " = " + df.format(shift));
                }

                // add shift to estimates
                final double[] estimates = PCAUtils.calculateModelData(originalData, coefficients, shift);
                final float rmse = PCAUtils.determineRMSE(estimates, modelData);
                // With a target RMSE of 2.0, a fit above 3.2 disables its method for all later
                // matrices and passes. The fit itself is still stored below.
                if (rmse > (calculationInput.getTargetRmse() * 1.6)) {
                    if (calculationMethod.equals(CalculationMethod.PCA)) {
                        disablePca = true;
                    }
                    if (calculationMethod.equals(CalculationMethod.REGRESSION)) {
                        disableRegression = true;
                    }
                }
                // Once both methods are disabled, the pass ends with false, and results stored
                // earlier stay in pcaResults.
                if (disablePca && disableRegression)
                    return false;
                // A NaN or infinite RMSE drops the candidate, but only after it has been checked
                // against the disable threshold above.
                if (Double.isNaN(rmse) || Double.isInfinite(rmse)) {
                    continue;
                }
                if (debug) {
                    DecimalFormat df = new DecimalFormat("##.####");
                    log.debug("Found equation is " + PCAUtils.getEquation(shift, "Y", calculationInput.getTimeSeriesIds(), false, coefficients, 2));
                    StringBuffer buf = new StringBuffer(100);
                    buf.append("The following years were used:");
                    for (int i = 0; i < calculationInput.getYears().length; i++) {
                        buf.append(" " + calculationInput.getYears()[i]);
                    }

                    log.debug(buf);
                    log.debug("RMSE:" + df.format(rmse));
                    log.debug("Calculation finished");
                    log.debug("-------------------------------------------------------------");

                }
                // Each result records its normalization setting, preprocessing type and method, so
                // the raw and normalized passes stay distinguishable.
                pcaResults.addResult(new PCAResult(estimates, calculationInput, coefficients, rmse, shift, normalizeData, preprocessorType, calculationMethod));
            }
        }
        return true;
    }

    private void logCoefficients(double coefficients[], String comment) {
        if (!log.isDebugEnabled()) {
            return;
        }
        DecimalFormat df = new DecimalFormat("##.####");
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < coefficients.length; i++) {
            stringBuffer.append(" " + df.format(coefficients[i]));
        }
        log.debug(comment + " [" + stringBuffer + " ]");
    }
}
