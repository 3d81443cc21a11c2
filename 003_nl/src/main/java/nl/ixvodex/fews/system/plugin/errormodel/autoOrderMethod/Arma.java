package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import java.util.Arrays;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Clasz;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Uses Box-Cox transformation and transforms using AR(k) from the sim2ARMA algorithm.
 */
public class Arma {

    private static final Logger log = LogManager.getLogger();

    private double[] updatedSimulations;
    private double[] updatedSimulationForecasts;
    private double[] difboxcox;
    private Matrix arx;
    private int ar_order;
    private double[] maCoefficients;
    private int maOrder;

    /**
     * Process the signal as constructed by measurements and simulations, return
     * the resampled simulation after the Box-Cox transformation. Make sure
     * simulations is at least as long as measurements but ideally the forecast
     * step should be provided as well.
     * If maxMaOrder > 0 then after calculating AR coefficients MA coefficients are calculated as well (from resulting errors.)
     * If constant signal -> changed ar_order to 1 and maOrder to 0 and ar_coeffient of 1 and Warning message.
     *
     * @param measurements
     *            Vector of measurements
     * @param simulations
     *            Vector of simulations
     * @param silent
     *            Set to true if no warnings should be logged.
     * @param maxArOrder
     *            Max. order to seek for ar coefficients.
     * @param maxMaOrder
     *            Max. order to seek for ma coefficients. If 0, then SIG2AR algorithm is called instead.
     * @param boxcoxTransformation
     *            If the resampled simulations should be transformed using the boxcox transform.
     * @param lambda
     *            Lambda parameter for boxcox transformation.
     * @param withConstant
     *            If set to true, the intercept is calculated as well. (the first step).
     *
     * @throws WorkflowPluginException if measurements is longer than simulations
     */
    public Arma(double[] measurements,
                double[] simulations,
                boolean silent,
                int maxArOrder,
                int maxMaOrder,
                boolean withConstant,
                boolean boxcoxTransformation,
                double lambda) throws WorkflowPluginException {
        if (measurements == null) {
            throw new IllegalArgumentException("Argument 'measurements' missing");
        }
        if (simulations == null) {
            throw new IllegalArgumentException("Argument 'simulations' missing");
        }
        if (measurements.length > simulations.length) {
            throw new WorkflowPluginException("Length of 'measurements' larger than 'simulations' length");
        }

        // Only the first measurements.length simulation values pair with measurements; the rest
        // are forecast steps.
        double[] diff = new double[measurements.length];
        double[] simresample = new double[measurements.length];
        for (int i = 0; i < measurements.length; i++) // install differences
        {
            diff[i] = measurements[i] - simulations[i];
            simresample[i] = simulations[i];
        }

        this.difboxcox = new double[diff.length];

        double[] simboxcox;
        // With Box-Cox, the error is the difference of the transformed series, not the transformed
        // raw difference.
        if (boxcoxTransformation) {
            double[] measboxcox_e;
            measboxcox_e = ArmaUtil.box_coxTransformation(measurements, lambda);
            simboxcox = ArmaUtil.box_coxTransformation(simresample, lambda);
            for (int i = 0; i < measurements.length; i++) // transform differences
            {
                difboxcox[i] = measboxcox_e[i] - simboxcox[i];
            }
        } else {
            System.arraycopy(diff, 0, difboxcox, 0, diff.length);
            simboxcox = simresample;
        }
        // Needs more than one value, so a single-value signal goes to estimation. A constant
        // signal is fixed to AR(1) with weight 1 and no MA terms.
        if (isConstant(difboxcox) && difboxcox.length > 1) {
            this.ar_order = 1;
            this.arx = new Matrix(1, 1, 1);
            this.maOrder = 0;
            this.maCoefficients = null;
            if (!silent) {
                log.warn("Arma: signal is constant. Therefore changed AR order to 1 and MA order to 0. First order AR coefficient is 1.");
            }
        } else {
            Matrix arcoeffsOut;
            if (maxMaOrder > 0) {
                Sig2ArmaE sigx = new Sig2ArmaE(difboxcox, silent, maxArOrder, maxMaOrder, withConstant); // apply the SIG2ARMA algorithm for the step
                double[] a1 = sigx.getArCoefficients();
                Matrix a = new Matrix(a1, a1.length);
                double[] ma1 = sigx.getMaCoefficients();
                Matrix ma = new Matrix(ma1, ma1.length);
                // Drops the zero-order MA term. When only that term remains, maOrder is 0 and
                // maCoefficients null.
                Matrix flip_ma_order0 = ma.getMatrix(1, ma.getRowDimension() - 1, 0, 0);
                this.maOrder = ma1.length - 1;
                this.maCoefficients = ((this.maOrder > 0) ? flip_ma_order0.getColumnPackedCopy() : null);
                arcoeffsOut = a;
            } else {
                Sig2ar_e Sig2ar = new Sig2ar_e(difboxcox, silent, maxArOrder, withConstant); // apply the SIG2AR algorithm for the step
                Matrix aa = Sig2ar.getArCoefficients();
                this.maOrder = 0;
                this.maCoefficients = null;
                arcoeffsOut = aa;
            }
            // Drops the zero-order row and negates the rest into a 1 x p row of prediction weights
            // on past errors. That is the form updateSimulations multiplies with and
            // getArCoefficients returns.
            Matrix fl_arcoeffsOut = arcoeffsOut.getMatrix(1, arcoeffsOut.getRowDimension() - 1, 0, 0); // and flip order 0 to the top
            this.arx = fl_arcoeffsOut.uminus().transpose();
            this.ar_order = arx.getColumnDimension();
        } // now to put back the simulation

        // No AR terms: updatedSimulations is the measurements array itself, and forecasts are the
        // raw simulation tail.
        if (this.ar_order == 0) {
            // automatically skip filtration if no AR needed.
            this.updatedSimulations = measurements;
            int outsize = simulations.length - measurements.length;
            this.updatedSimulationForecasts = new double[outsize];
            System.arraycopy(simulations, measurements.length, this.updatedSimulationForecasts, 0, outsize);
            return;
        }

        this.updateSimulations(measurements, simulations, withConstant, boxcoxTransformation, lambda, simboxcox);
    }

    /**
     * Process the signal as constructed by measurements and simulations, return
     * the resampled simulation after the Box-Cox transformation. Make sure
     * simulations is at least as long as measurements but ideally the forecast
     * step should be provided as well.
     *
     * @param measurements
     *            Vector of measurements
     * @param simulations
     *            Vector of simulations
     * @param arcoeffs
     *           arcoeffs
     * @param macoeffs
     *           macoeffs
     * @param boxcoxerror
     *            If the resampled simulations should be transformed using the boxcox transform.
     * @param lambda
     *            Lambda parameter for boxcox transformation.
     * @param withConstant
     *            If set to true, the intercept is calculated as well. (the first step).
     * @throws WorkflowPluginException if measurements is longer than simulations
     */
    public Arma(double[] measurements,
                double[] simulations,
                double[] arcoeffs,
                double[] macoeffs,
                boolean withConstant,
                boolean boxcoxerror,
                double lambda) throws WorkflowPluginException {
        if (measurements == null) {
            throw new IllegalArgumentException("Argument 'measurements' missing");
        }
        if (simulations == null) {
            throw new IllegalArgumentException("Argument 'simulations' missing");
        }
        if (measurements.length > simulations.length) {
            throw new WorkflowPluginException("Length of 'measurements' larger than 'simulations' length");
        }
        if (arcoeffs == null) {
            throw new IllegalArgumentException("Argument 'arCoefficients' missing");
        }

        double[] diff = new double[measurements.length];
        double[] simresample = new double[measurements.length];
        for (int i = 0; i < measurements.length; i++) // install differences
        {
            diff[i] = measurements[i] - simulations[i];
            simresample[i] = simulations[i];
        }

        // arcoeffs must be prediction weights without a zero-order element, in the sign convention
        // getArCoefficients returns, so a fitted model can be reapplied.
        Matrix aa = new Matrix(arcoeffs, 1);
        this.arx = aa;
        this.ar_order = arcoeffs.length;

        // macoeffs also exclude the zero-order term; null or empty means no MA part.
        if (macoeffs == null || macoeffs.length <= 0) {
            this.maOrder = 0;
            this.maCoefficients = null;
        } else {
            this.maOrder = macoeffs.length;
            this.maCoefficients = macoeffs;
        }
        // This return precedes the difboxcox assignment, so getSignal returns null in this case.
        if (this.ar_order == 0) {
            // automatically skip filtration if no AR needed.
            this.updatedSimulations = measurements;
            int outsize = simulations.length - measurements.length;
            this.updatedSimulationForecasts = new double[outsize];
            System.arraycopy(simulations, measurements.length, this.updatedSimulationForecasts, 0, outsize);
            return;
        }

        this.difboxcox = new double[diff.length];

        double[] simboxcox = null;
        if (boxcoxerror) {
            double[] measboxcox_e;
            measboxcox_e = ArmaUtil.box_coxTransformation(measurements, lambda);
            simboxcox = ArmaUtil.box_coxTransformation(simresample, lambda);
            for (int i = 0; i < measurements.length; i++) // transform differences
            {
                difboxcox[i] = measboxcox_e[i] - simboxcox[i];
            }
        } else {
            System.arraycopy(diff, 0, this.difboxcox, 0, diff.length);
            simboxcox = simresample;
        }

        this.updateSimulations(measurements, simulations, withConstant, boxcoxerror, lambda, simboxcox);
    }

    /*
     * Update simulations.
     */
    private void updateSimulations(double[] measurements,
                                   double[] simulations,
                                   boolean withConstant,
                                   boolean boxcoxerror,
                                   double lambda,
                                   double[] simboxcox) throws WorkflowPluginException {
        /*
         * Now to put back the simulation.
         */
        double xconst = 0;
        // c[last]/c.length is the plain mean of difboxcox: [1,2,3] gives cumulative [1,3,6] and a
        // mean of 6/3 = 2. difboxcox is changed in place, so getSignal returns the de-meaned
        // signal.
        if (withConstant) {
            double[] c = ArmaUtil.cumulativeSum(this.difboxcox); // calculate the cumulative sums
            xconst = c[c.length - 1] / c.length; // as the mean of the cumulative sum
            for (int i = 0; i < measurements.length; i++) // now subtract this constant
            {
                this.difboxcox[i] = this.difboxcox[i] - xconst;
            }
        }

        // now to put back the simulation
        double[] xvec = new double[this.ar_order];
        // Needs measurements.length >= ar_order, or the seeding loop below runs past the array.
        updatedSimulations = new double[measurements.length]; // the first n items is measurement only
        Arrays.fill(updatedSimulations, Double.NaN);

        // Sized to simulations so errors for forecast steps can be stored after the measured part.
        double[] eps = new double[simulations.length];
        for (int i = 0; i < this.ar_order; i++) {
            eps[i] = 0;
            updatedSimulations[i] = measurements[i];
        }

        // The prediction is the sum over k of arx[k]*difboxcox[j-k-1]. With weights [0.6, 0.2] and
        // past errors 1 and 0.5, it gives 0.6 + 0.1 = 0.7.
        for (int j = this.ar_order; j < updatedSimulations.length; j++) {
            for (int k = 0; k < this.ar_order; k++) {
                xvec[k] = this.difboxcox[j - k - 1]; // fill it with the past correct difs
            }
            Matrix xvecm = new Matrix(xvec, 1);
            Matrix arx1 = this.arx;
            Matrix youts = arx1.arrayTimes(xvecm);
            double[] youts_1 = youts.getColumnPackedCopy();
            double[] y_sum2 = ArmaUtil.cumulativeSum(youts_1);
            double youts_ = y_sum2[this.ar_order - 1];
            eps[j] = this.difboxcox[j] - youts_; // new error

            updatedSimulations[j] = youts_ + xconst + simboxcox[j];
            if (boxcoxerror)
            {
                // Inverse Box-Cox: (y*lambda+1)^(1/lambda) for lambda > 0; any lambda <= 0 is
                // inverted as a log transform.
                if (lambda > 0) {
                    updatedSimulations[j] = Math.pow(updatedSimulations[j] * lambda + 1, 1 / lambda);
                } else {
                    updatedSimulations[j] = Math.exp(updatedSimulations[j]);
                }
            }
            updatedSimulations[j] += measurements[j] - updatedSimulations[j]; // containing new offset
        }

        // Now to the next step.
        if (simulations.length > measurements.length) {
            int simsteps = simulations.length - measurements.length;
            double[] simpluscurr = new double[simsteps];
            for (int j = 0; j < simsteps; j++) {
                simpluscurr[j] = simulations[measurements.length + j];
            }
            if (boxcoxerror) {
                simpluscurr = ArmaUtil.box_coxTransformation(simpluscurr, lambda);
            }

            this.updatedSimulationForecasts = new double[simsteps];

            // xvec is seeded from the last measured errors on the first step only. Afterwards it
            // is shifted with each prediction, so later steps feed on predicted errors.
            for (int j = 0; j < simsteps; j++) {
                if (j == 0) {
                    for (int k = 0; k < this.ar_order; k++) {
                        xvec[k] = this.difboxcox[measurements.length - k - 1];
                    }
                }
                Matrix xvecm = new Matrix(xvec, 1);
                double xconst_in;
                if (maCoefficients != null && maCoefficients.length > 0) {
                    Matrix xIni = ArmaUtil.flipTopToBottom(xvecm.transpose());
                    double[] eps_h = new double[maOrder];
                    for (int k = 0; k < maOrder; k++) {
                        // eps_h holds the last maOrder errors, oldest first. Errors for earlier
                        // forecast steps are 0.
                        eps_h[maOrder - k - 1] = eps[measurements.length + j - k - 1];
                    }
                    Matrix eIni = new Matrix(eps_h, eps_h.length);
                    double xxx = 0;
                    Matrix e = new Matrix(1, 1, xxx);
                    eps[measurements.length + j] = xxx; // We are predicting, we have no information about errors for next time step.
                    // Prepending 1 and negating arx restores the polynomial form [1, -weights];
                    // the MA polynomial is [1, ma].
                    Matrix arCoefficientsMatrix = ArmaUtil.appendMatrixToBottom(Matrix.identity(1, 1), arx.transpose().uminus());
                    Matrix maCoefficientsMatrix = ArmaUtil.appendMatrixToBottom(Matrix.identity(1, 1), new Matrix(maCoefficients, maCoefficients.length));
                    Matrix armaFilter = ArmaFilter.armaFilterE(e, arCoefficientsMatrix, maCoefficientsMatrix, xIni, eIni);
                    // The flags are static on ArmaFilter and reflect the most recent filter call.
                    if (!ArmaFilter.isArgumentZeroOrderARCoefficientEqualToOne()
                        || !ArmaFilter.isArgumentZeroOrderMACoefficientEqualToOne()) {
                        String info = "Additional information: e = " + Arrays.toString(e.getColumnPackedCopy()) +
                                      ", arCoefficientsMatrix = " +
                                      Arrays.toString(arCoefficientsMatrix.getColumnPackedCopy()) +
                                      ", maCoefficientsMatrix = " +
                                      Arrays.toString(maCoefficientsMatrix.getColumnPackedCopy()) + ", xIni = " +
                                      Arrays.toString(xIni.getColumnPackedCopy()) +
                                      ", eIni = " +
                                      Arrays.toString(eIni.getColumnPackedCopy()) + ", measurements = " +
                                      Arrays.toString(measurements) + ", simulations = " + Arrays.toString(simulations) +
                                      ", subtractMean = " + withConstant + ", boxcoxTransformation = " + boxcoxerror +
                                      ", labda = " + lambda + ", difboxcoxsim = " + Arrays.toString(simboxcox);
                        log.info(info);
                    }
                    xconst_in = armaFilter.get(0, 0);
                } else {
                    Matrix youts = arx.arrayTimes(xvecm);
                    double[] youts_1 = youts.getColumnPackedCopy();
                    double[] y_sum2 = ArmaUtil.cumulativeSum(youts_1);
                    xconst_in = y_sum2[this.ar_order - 1];
                }

                // xconst is 0 unless withConstant is set.
                updatedSimulationForecasts[j] = xconst_in + xconst + simpluscurr[j]; // xconst is 0 unless withConstant is set
                if (boxcoxerror) {
                    if (lambda > 0) {
                        updatedSimulationForecasts[j] = Math.pow(updatedSimulationForecasts[j] * lambda + 1,
                                                                 1 / lambda);
                    } else {
                        updatedSimulationForecasts[j] = Math.exp(updatedSimulationForecasts[j]);
                    } // now the simulation is back
                }
                for (int k = this.ar_order - 1; k > 0; k--) {
                    xvec[k] = xvec[k - 1];
                }
                xvec[0] = xconst_in;
            }
        } else { // no forecasts
            // No forecast steps gives an empty array, not null.
            updatedSimulationForecasts = Clasz.doubles.emptyArray();
        }
    }

    /**
     * Length 0 or 1 counts as constant. The comparison is exact, and NaN never equals NaN, so any
     * NaN next to another value makes the signal non-constant.
     */
    private boolean isConstant(double[] simresample2) {
        for (int i = 0; i < simresample2.length - 1; i++) {
            if (simresample2[i] != simresample2[i + 1]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Getter for the arCoefficients.
     *
     * @return the arCoefficients
     */
    public double[] getArCoefficients() {
        return arx == null ? null : arx.getColumnPackedCopy();
    }

    /**
     * Getter for the MA coefficients.
     *
     * @return the MA coefficients, or null if there are none
     */
    public double[] getMaCoefficients() {
        // Returns the stored array itself, or null when there are no MA terms.
        return maCoefficients != null && maCoefficients.length > 0 ? maCoefficients : null;
    }

    /**
     * Getter for the updated simulations.
     *
     * @return the updated simulations
     */
    public double[] getUpdatedSimulations() {
        return updatedSimulations;
    }

    /**
     * Getter for the updated simulation forecasts.
     *
     * @return the updated simulation forecasts
     */
    public double[] getUpdatedSimulationForecasts() {
        return updatedSimulationForecasts;
    }

    /**
     * Getter for the difboxcox.
     *
     * @return the difboxcox
     */
    public double[] getSignal() {
        // After updateSimulations with withConstant, this is the signal with its mean removed.
        return difboxcox;
    }

    /**
     * Return the ar order of the model.
     *
     * @return ar order.
     */
    public int getArOrder() {
        return ar_order;
    }

    /**
     * Return the ma order of the model.
     *
     * @return ma order.
     */
    public int getMaOrder() {
        return maOrder;
    }
}
