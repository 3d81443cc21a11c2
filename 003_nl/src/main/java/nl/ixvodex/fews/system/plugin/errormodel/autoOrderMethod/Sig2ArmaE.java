/*
 * Fits an ARMA model to a one-dimensional signal in the constructor and keeps the chosen AR and MA
 * polynomials for the two getters. The constructor checks the requested orders and computes Burg
 * reflection coefficients up to a sliding-window order, which give an AR model of every order up
 * to that window. It then backcasts the signal to get values before the first sample and an
 * estimate of the innovations. Next it builds ARMA(p, p - d) models for rising p, where the gap d
 * = maxArOrder - maxMaOrder stays fixed, and scores each with a residual variance and an
 * information criterion. The candidate with the smallest criterion is copied into the fields, so
 * all work happens at construction.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import java.util.Arrays;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Sig2ArmaE {
    /**
     * Set only at the end of the constructor from the selected stack entry; the order-zero model
     * gives {1}.
     */
    private double[] arCoefficients = null;
    private double[] maCoefficients = null;
    /**
     * Used only for debug dumps when a helper reports a leading coefficient other than one;
     * estimation continues either way.
     */
    private static final Logger log = LogManager.getLogger();

    // Estimates the AR and MA coefficients of the signal
    public Sig2ArmaE(double[] inputSignal, boolean calculateOrders, int maxArOrder, int maxMaOrder, boolean subtractMean) throws WorkflowPluginException {
        // The null check throws the unchecked IllegalArgumentException, while every later check
        // throws the checked WorkflowPluginException.
        if (inputSignal == null) {
            throw new IllegalArgumentException("Sig2ArmaE: argument 'inputSignal' missing.");
        }
        if (inputSignal.length < 1) {
            throw new WorkflowPluginException("Sig2ArmaE: argument 'inputSignal' should not be an empty array.");
        }
        // maxArOrder must lie in 0..N-1, and the next check also needs maxMaOrder < maxArOrder, so
        // maxArOrder is at least 1. A signal of length 1 therefore always fails one of these two
        // checks.
        if ((maxArOrder < 0) || (maxArOrder >= inputSignal.length)) {
            throw new WorkflowPluginException("The maximum candidate AR order must be zero or a positive integer that is less than the signal length.");
        }
        // Because maxMaOrder is strictly below maxArOrder, min_ma_order below is at least 1, which
        // keeps ar_orig[min_ma_order - 1] a valid index later.
        if ((maxMaOrder < 0) || (maxMaOrder >= maxArOrder)) {
            throw new WorkflowPluginException("The maximum candidate MA order must be zero or a positive integer that is less than the maximum candidate AR order.");
        }


        //initialization of variables
        double[] sig = new double[inputSignal.length];
        // Works on a copy, so the mean subtraction below never writes into the caller's
        // inputSignal.
        System.arraycopy(inputSignal, 0, sig, 0, inputSignal.length);
        int min_ma_order = 0;
        // min_ma_order is the fixed gap between the AR and MA order of every candidate model. With
        // maxArOrder 5 and maxMaOrder 2 it is 3, giving the candidates AR(3), ARMA(4,1) and
        // ARMA(5,2).
        min_ma_order = maxArOrder - maxMaOrder;
        int candidate_ar_order = 0;

        //calculate candidate AR orders
        int[] candidate_ar_orders;
        if (calculateOrders) {
            // Slot 0 holds order 0, then come orders min_ma_order..maxArOrder, so the size is
            // maxMaOrder + 2. With 5 and 2 the array is {0, 3, 4, 5}.
            candidate_ar_orders = new int[maxArOrder - min_ma_order + 2];
            candidate_ar_orders[0] = 0;
            for (candidate_ar_order = min_ma_order; candidate_ar_order <= maxArOrder; candidate_ar_order++) {
                candidate_ar_orders[candidate_ar_order - min_ma_order + 1] = candidate_ar_order;
            }
        } else {
            // Only the full ARMA(maxArOrder, maxMaOrder) is a candidate, but the lower models are
            // still estimated below because each one is built from the one before it.
            candidate_ar_orders = new int[]{maxArOrder};
        }

        //no-intercept AR: subtract mean
        boolean estimateIntercept = false;
        // After the mean is removed, estimateIntercept adds one parameter to the finite-sample
        // variance corrections below.
        if (subtractMean) {
            sig = ArmaUtil.subtractMean(sig);
            estimateIntercept = true;
        }

        //Determine order boundaries
        int signalLength = sig.length;
        // Upper bound on a reasonable AR order: the smaller of N/10 and floor(40·log10 N), capped
        // at 200. For N=1000 this is min(100, 120) = 100.
        int maxOrder = Math.min(
                signalLength / 10,
                (int) Math.floor(40 * Math.log10(signalLength))
        );
        if (maxOrder > 200) {
            maxOrder = 200;
        }

        //Order of the sliding window AR model
        int fullMaxArOrder = candidate_ar_orders[candidate_ar_orders.length - 1];
        int maxMaOrderDifference = fullMaxArOrder - min_ma_order;
        int max_slid_ar_order;
        if (fullMaxArOrder <= maxOrder) {
            // The Burg window is five times the bound, e.g. 500 for N=1000 when maxArOrder ≤ 100.
            max_slid_ar_order = (int) Math.floor(5 * maxOrder);
        } else {
            // The requested order exceeds the bound, so the window scales with it instead, but it
            // is limited to N-1 Burg orders.
            max_slid_ar_order = (int) Math.floor(5 * fullMaxArOrder);
            if (max_slid_ar_order > signalLength - 1) {
                max_slid_ar_order = signalLength - 1;
                // If fewer than maxMaOrderDifference orders remain between the top order and the
                // window, the top order moves to the midpoint. For example, min_ma_order 3 and
                // window 49 give (3+49)/2 = 26. The new top must be one of the candidate orders,
                // or construction fails.
                if (max_slid_ar_order - fullMaxArOrder < maxMaOrderDifference) {
                    fullMaxArOrder = (min_ma_order + max_slid_ar_order) / 2;
                    maxMaOrderDifference = fullMaxArOrder - min_ma_order;
                    if (!IntArrayUtils.contains(candidate_ar_orders, fullMaxArOrder)) {
                        throw new WorkflowPluginException("Error: the determined order boundaries are not covered by the provided (maximum) orders.");
                    }
                }
            }
        }

        // set up estimation arrays
        int ma_order = 0;
        // The stacks are indexed by position, not by order. Position 0 is the order-zero model and
        // position 1 is AR(min_ma_order). Each position s ≥ 2 is ARMA(min_ma_order + s - 1, s -
        // 1). Both polynomials at position 0 are the 1x1 identity, i.e. {1}.
        Matrix[] ma_stack = new Matrix[fullMaxArOrder + 1];
        Matrix[] arStack = new Matrix[fullMaxArOrder + 1];
        ma_stack[ma_order] = Matrix.identity(1, 1);
        arStack[ma_order] = Matrix.identity(1, 1);
        // This is a 1-based stack position; it stays 1, the order-zero model, when the estimation
        // block below is skipped.
        int resultIndex = 1;
        // Per stack position these hold the residual variance, log-variance plus 3/N per
        // parameter, and the variance scaled by a finite-sample correction.
        double[] est_var = new double[fullMaxArOrder + 1];
        double[] corr_akaike = new double[fullMaxArOrder + 1];
        double[] corr_akaike_trunc = new double[fullMaxArOrder + 1];
        Matrix sigMatrix = new Matrix(sig, sig.length);
        Matrix transMatrix = sigMatrix.transpose();
        Matrix matrix = transMatrix.times(sigMatrix);
        double value = matrix.get(0, 0);
        // The order-zero residual variance is the mean square of sig, computed as sigᵀ·sig / N;
        // the mean is already removed if subtractMean was set.
        double var_e = value / signalLength;
        est_var[0] = var_e;

        // Counts one parameter, the variance itself, so the penalty is 3·1/N.
        corr_akaike[0] = Math.log(est_var[0]) + 3 / (double) signalLength;
        if (estimateIntercept) {
            // With an intercept the correction factor is (N+1)/(N-1); for example N=100 gives
            // 101/99.
            corr_akaike_trunc[0] = est_var[0] * (double) (signalLength + 1) / (double) (signalLength - 1);
        } else {
            corr_akaike_trunc[0] = est_var[0];
        }

        //initial estimates
        if (fullMaxArOrder > 0) {
            // AR models of all orders from the Burg reflection coefficients
            double[] rc_array = new Burg_e(sig, max_slid_ar_order).getReflectionCoefficients();
            // ar_orig[n-1] holds the AR polynomial of order n, for n = 1..max_slid_ar_order.
            Matrix[] ar_orig = new Matrix[max_slid_ar_order];
            for (int order = 1; order <= max_slid_ar_order; order++) {
                Rc2arset_e rcToAr = new Rc2arset_e(rc_array, order);
                // This only logs when the reflection coefficients do not start with 1; the
                // conversion result is used regardless.
                if (!rcToAr.isArgumentZeroOrderReflectionCoefficientEqualToOne()) {
                    if (log.isDebugEnabled()) {
                        String info = "Additional information: rcArray = " + java.util.Arrays.toString(rc_array) +
                                ", order = " + order +
                                ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                                ", calculateOrders = " + calculateOrders +
                                ", maxArOrder = " + maxArOrder +
                                ", maxMaOrder = " + maxMaOrder +
                                ", subtractMean = " + subtractMean +
                                ", max_slid_ar_order = " + max_slid_ar_order;
                        log.debug(info);
                    }
                }
                Matrix arMatrix = rcToAr.getArModel();
                ar_orig[order - 1] = arMatrix;
            }

            // Residual variance per order from the reflection coefficients
            Matrix rc_order = new Matrix(rc_array, 1);
            // Zeroing the first entry makes its 1 - rc² factor equal to 1. The cumulative product
            // at index n is then the product of (1 - rc_i²) for i=1..n, the relative residual
            // variance of AR(n). Multiplying by est_var[0] gives the variance for each order
            // 0..max_slid_ar_order.
            rc_order.set(0, 0, 0);
            Matrix one = new Matrix(rc_order.getRowDimension(), rc_order.getColumnDimension(), 1.0);
            Matrix multiplyMatrix = rc_order.arrayTimes(rc_order);
            Matrix n_rc = one.minus(multiplyMatrix);
            double[] n_rcPack = n_rc.getColumnPackedCopy();
            double[] n_rc2 = ArmaUtil.cumulativeProduct(n_rcPack);
            Matrix errorMatrix = new Matrix(n_rc2, 1);
            Matrix mult = errorMatrix.times(est_var[0]);
            double[] est_var_matrix = mult.getColumnPackedCopy();

            // Select the AR order k with the minimal criterion
            Cic_e aic = new Cic_e(mult, signalLength);
            // Cic_e turns those variances into one criterion value per order. Because index 0
            // stands for order 0, the position of the minimum (NaNs skipped) is the chosen AR
            // order k itself.
            Matrix cic = aic.get_cic();
            double[] correction_akaike = cic.getColumnPackedCopy();
            int k;
            int aic_min_var;
            double min;
            min = DoubleArrayUtils.minSkipNaN(correction_akaike);
            aic_min_var = DoubleArrayUtils.indexOf(correction_akaike, min);
            k = aic_min_var + 1 - 1;

            //choosing initial AR estimate
            double[] might_ar_e;
            if (k == 0) {
                might_ar_e = new double[]{1};
            } else {
                might_ar_e = ar_orig[k - 1].getColumnPackedCopy();
            }
            // Order used for backcasting: 3k plus min(9, 1 + N/10), capped by the window. For k=2
            // and N=1000 this is 6 + 9 = 15. It is never below 1, so ar_orig[pred_ar_order - 1] is
            // valid even when k is 0.
            int pred_ar_order = Math.min(3 * k + Math.min(9, 1 + signalLength / 10), max_slid_ar_order);

            //predict backwards
            Matrix ar_pred = ar_orig[pred_ar_order - 1];
            // Reversing time lets a forward filter run with the AR model to reach values that lie
            // before the first sample.
            Matrix sig_rev = ArmaUtil.flipTopToBottom(sigMatrix);
            // Residuals of the reversed signal under ar_pred, with the other polynomial {1}. They
            // serve as filter history for the extrapolation that follows.
            Matrix e_rev = ArmaFilter.armaFilterE(sig_rev, Matrix.identity(1, 1), ar_pred);

            // These static checks take no arguments, so they report on state left by the most
            // recent armaFilterE call. Each check must stay directly after the call it describes,
            // and it only logs.
            if (!ArmaFilter.isArgumentZeroOrderARCoefficientEqualToOne() ||
                    !ArmaFilter.isArgumentZeroOrderMACoefficientEqualToOne()) {
                if (log.isDebugEnabled()) {
                    String info = "Additional information: sig_rev = " + java.util.Arrays.toString(sig_rev.getColumnPackedCopy()) +
                            ", ar_pred = " + java.util.Arrays.toString(ar_pred.getColumnPackedCopy()) +
                            ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                            ", calculateOrders = " + calculateOrders +
                            ", maxArOrder = " + maxArOrder +
                            ", maxMaOrder = " + maxMaOrder +
                            ", subtractMean = " + subtractMean;
                    log.debug(info);
                }
            }

            //Do the backwards prediction
            int new_length = signalLength / 2;
            Matrix start_values = new Matrix(new_length, 1, 0.0);
            Matrix pred_sig_rev = ArmaFilter.armaFilterE(start_values, ar_pred, Matrix.identity(1, 1), sig_rev, e_rev);

            if (!ArmaFilter.isArgumentZeroOrderARCoefficientEqualToOne() ||
                    !ArmaFilter.isArgumentZeroOrderMACoefficientEqualToOne()) {
                if (log.isDebugEnabled()) {
                    String info = "Additional information: pred_sig_rev = " + java.util.Arrays.toString(pred_sig_rev.getColumnPackedCopy()) +
                            ", ar_pred = " + java.util.Arrays.toString(ar_pred.getColumnPackedCopy()) +
                            ", sig_rev = " + java.util.Arrays.toString(sig_rev.getColumnPackedCopy()) +
                            ", e_rev = " + java.util.Arrays.toString(e_rev.getColumnPackedCopy()) +
                            ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                            ", calculateOrders = " + calculateOrders +
                            ", maxArOrder = " + maxArOrder +
                            ", maxMaOrder = " + maxMaOrder +
                            ", subtractMean = " + subtractMean;
                    log.debug(info);
                }
            }

            //Flip the time axis
            Matrix pred_sig = ArmaUtil.flipTopToBottom(pred_sig_rev);
            // Residuals of the backcast under the same AR model, passed as history to the next
            // filter call.
            Matrix pred_e = ArmaFilter.armaFilterE(pred_sig, Matrix.identity(1, 1), ar_orig[pred_ar_order - 1]);

            if (!ArmaFilter.isArgumentZeroOrderARCoefficientEqualToOne() ||
                    !ArmaFilter.isArgumentZeroOrderMACoefficientEqualToOne()) {
                if (log.isDebugEnabled()) {
                    String info = "Additional information: pred_sig = " + java.util.Arrays.toString(pred_sig.getColumnPackedCopy()) +
                            ", ar_orig[pred_ar_order - 1] = " + java.util.Arrays.toString(ar_orig[pred_ar_order - 1].getColumnPackedCopy()) +
                            ", pred_ar_order = " + pred_ar_order +
                            ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                            ", calculateOrders = " + calculateOrders +
                            ", maxArOrder = " + maxArOrder +
                            ", maxMaOrder = " + maxMaOrder +
                            ", subtractMean = " + subtractMean;
                    log.debug(info);
                }
            }

            //get residuals
            Matrix e_matrix = ArmaFilter.armaFilterE(sigMatrix, Matrix.identity(1, 1), ar_orig[pred_ar_order - 1], pred_e, pred_sig);

            if (!ArmaFilter.isArgumentZeroOrderARCoefficientEqualToOne() ||
                    !ArmaFilter.isArgumentZeroOrderMACoefficientEqualToOne()) {
                if (log.isDebugEnabled()) {
                    String info = "Additional information: sig = " + java.util.Arrays.toString(sigMatrix.getColumnPackedCopy()) +
                            ", ar_orig[pred_ar_order - 1] = " + java.util.Arrays.toString(ar_orig[pred_ar_order - 1].getColumnPackedCopy()) +
                            ", pred_e = " + java.util.Arrays.toString(pred_e.getColumnPackedCopy()) +
                            ", pred_sig = " + java.util.Arrays.toString(pred_sig.getColumnPackedCopy()) +
                            ", pred_ar_order = " + pred_ar_order +
                            ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                            ", calculateOrders = " + calculateOrders +
                            ", maxArOrder = " + maxArOrder +
                            ", maxMaOrder = " + maxMaOrder +
                            ", subtractMean = " + subtractMean;
                    log.debug(info);
                }
            }

            //Save the first AR order
            int counter = 1;
            // Stack position 1 is the pure AR model of order min_ma_order, taken straight from the
            // Burg set; min_ma_order ≥ 1 keeps the index valid.
            int ar_order = min_ma_order;
            arStack[counter] = ar_orig[ar_order - 1];
            ma_stack[counter] = Matrix.identity(1, 1);
            double[] myArray = new double[ar_order];
            // Copies rc_1..rc_{min_ma_order}, skipping slot 0, so the last entry of the cumulative
            // product is the AR(min_ma_order) variance factor.
            System.arraycopy(rc_array, 1, myArray, 0, ar_order);
            Matrix rc_order1 = new Matrix(myArray, 1);
            Matrix one1 = new Matrix(rc_order1.getRowDimension(), rc_order1.getColumnDimension(), 1.0);
            Matrix multiplyMatrix1 = rc_order1.arrayTimes(rc_order1);
            n_rc = one1.minus(multiplyMatrix1);
            n_rcPack = n_rc.getColumnPackedCopy();
            n_rc2 = ArmaUtil.cumulativeProduct(n_rcPack);
            double mult_value = n_rc2[n_rc2.length - 1];
            est_var_matrix[counter] = var_e * mult_value;
            // ma_order is still 0 here, so the penalty counts min_ma_order + 1 parameters.
            corr_akaike[counter] = Math.log(est_var_matrix[counter]) + (double) (3 * (ma_order + ar_order + 1)) / (double) signalLength;
            if (estimateIntercept) {
                corr_akaike_trunc[counter] = est_var_matrix[counter] * (double) (signalLength + ar_order + ma_order + 1) /
                        (double) (signalLength - ar_order - ma_order - 1);
            } else {
                corr_akaike_trunc[counter] = est_var_matrix[counter] * (double) (signalLength + ar_order + ma_order) /
                        (double) (signalLength - ar_order - ma_order);
            }
            // From here on every model has MA order ar_order - min_ma_order; the first one is
            // ARMA(min_ma_order + 1, 1).
            ar_order = ar_order + 1;
            ma_order = ma_order + 1;
            // Order of the long AR model used for deconvolution: 3k + p + q, capped by the window.
            // With k=2 and min_ma_order 3 this is 6 + 4 + 1 = 11.
            int max_slid_ar_order1 = 3 * k + ar_order + ma_order;
            if (max_slid_ar_order1 > max_slid_ar_order) {
                max_slid_ar_order1 = max_slid_ar_order;
            }
            int ar_order1 = ar_order;
            boolean new_arma = true;
            // The least-squares start is tried again at each order while it keeps working. An
            // unstable result only forces the update path for the current order, whereas a failed
            // solve sets new_arma false and disables the least-squares start for all remaining
            // orders.
            boolean estimate_initial_ar = true;

            for (ar_order = ar_order1; ar_order <= fullMaxArOrder; ar_order++) {
                if (new_arma) {
                    estimate_initial_ar = true;
                }
                Matrix ar_i = null;
                int iterations = 1;
                Exception loe;

                // AR estimate from original signal: P = C * A
                if (estimate_initial_ar) {
                    // P is built from sig[0..N-2] with ar_order columns, and C from
                    // e_matrix[min_ma_order..N-2] with ma_order columns. F = [-P, C] is regressed
                    // on sig - e over samples ar_order..N-1.
                    Matrix P = ArmaUtil.toeplitz(sigMatrix.getMatrix(0, signalLength - 2, 0, 0).getColumnPackedCopy(), ar_order);
                    Matrix C = ArmaUtil.toeplitz(e_matrix.getMatrix(min_ma_order, signalLength - 2, 0, 0).getColumnPackedCopy(), ar_order - min_ma_order);
                    Matrix PPrime = P.uminus();
                    Matrix F = ArmaUtil.appendMatrixToRightSide(PPrime, C);
                    Matrix Q = sigMatrix.getMatrix(ar_order, signalLength - 1, 0, 0);
                    Matrix QMatrix = e_matrix.getMatrix(ar_order, signalLength - 1, 0, 0);
                    Matrix R = Q.minus(QMatrix);
                    Matrix A = null;
                    loe = null;
                    try {
                        // Jama's solve returns the least-squares solution when F is not square and
                        // throws when F is rank deficient. Any exception here sends this order to
                        // the update path.
                        A = F.solve(R).transpose();
                    } catch (Exception e) {
                        loe = e;
                    }
                    if (loe != null) {
                        estimate_initial_ar = false;
                        new_arma = false;
                    } else {
                        Matrix ar = A;
                        // Only the first ar_order entries of the solution, the AR part, are kept
                        // and prefixed with 1; the MA part comes from the deconvolution loop.
                        Matrix arma_ini = ArmaUtil.appendMatrixToRightSide(Matrix.identity(1, 1), ar.getMatrix(0, 0, 0, ar_order - 1));
                        Matrix arma_estimate = arma_ini;
                        // Ar2ArsetE re-derives AR and reflection coefficients from the regression
                        // result. A reflection coefficient with magnitude above 1 marks the
                        // estimate as unstable, and the update path then replaces it.
                        Ar2ArsetE ar2arset_e = new Ar2ArsetE(arma_ini.getColumnPackedCopy());
                        if (!ar2arset_e.isArgumentZeroOrderARCoefficientEqualToOne()) {
                            if (log.isDebugEnabled()) {
                                String info = "Additional information: ar_ini.getColumnPackedCopy() = " + java.util.Arrays.toString(arma_estimate.getColumnPackedCopy()) +
                                        ", ar_order = " + ar_order +
                                        ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                                        ", calculateOrders = " + calculateOrders +
                                        ", maxArOrder = " + maxArOrder +
                                        ", maxMaOrder = " + maxMaOrder +
                                        ", subtractMean = " + subtractMean +
                                        ", arma_ini.getMatrix(0, 0, 0, ar_order - 1) = " +
                                        java.util.Arrays.toString(ar.getMatrix(0, 0, 0, ar_order - 1).getColumnPackedCopy());
                                log.debug(info);
                            }
                        }
                        double[] ar_e = ar2arset_e.getArCoefficients();
                        ar_i = new Matrix(ar_e, ar_e.length);

                        double[] rc_array2 = ar2arset_e.getReflectionCoefficients();
                        boolean unstable = false;
                        for (int i = 0; i < rc_array2.length; i++) {
                            if (Math.abs(rc_array2[i]) > 1) {
                                unstable = true;
                            }
                        }
                        if (unstable) {
                            estimate_initial_ar = false;
                            new_arma = true;
                        }
                    }
                    // A single refinement pass is used when starting from a direct regression; the
                    // update path sets more passes.
                    iterations = 1;
                }

                //Update initial AR estimate via multiplication of MA coef
                if (!estimate_initial_ar) {
                    // Update path: extends the model at stack position counter, the previous
                    // order, by one AR factor. pred_x is the backcast filtered with that model and
                    // is used as history for the next call.
                    Matrix pred_x = ArmaFilter.armaFilterE(pred_sig, ma_stack[counter], arStack[counter]);

                    if (!ArmaFilter.isArgumentZeroOrderARCoefficientEqualToOne() ||
                            !ArmaFilter.isArgumentZeroOrderMACoefficientEqualToOne()) {
                        if (log.isDebugEnabled()) {
                            String info = "Additional information: pred_sig = " + java.util.Arrays.toString(pred_sig.getColumnPackedCopy()) +
                                    ", ma_stack[counter] = " + java.util.Arrays.toString(ma_stack[counter].getColumnPackedCopy()) +
                                    ", ar_stack[counter] = " + java.util.Arrays.toString(arStack[counter].getColumnPackedCopy()) +
                                    ", counter = " + counter +
                                    ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                                    ", calculateOrders = " + calculateOrders +
                                    ", maxArOrder = " + maxArOrder +
                                    ", maxMaOrder = " + maxMaOrder +
                                    ", subtractMean = " + subtractMean;
                            log.debug(info);
                        }
                    }

                    // Residuals of the real signal under the previous ARMA model, with the
                    // backcast state as history.
                    Matrix pred_e_arma = ArmaFilter.armaFilterE(sigMatrix, ma_stack[counter], arStack[counter], pred_x, pred_sig);

                    if (!ArmaFilter.isArgumentZeroOrderARCoefficientEqualToOne() ||
                            !ArmaFilter.isArgumentZeroOrderMACoefficientEqualToOne()) {
                        if (log.isDebugEnabled()) {
                            String info = "Additional information: sig = " + java.util.Arrays.toString(sigMatrix.getColumnPackedCopy()) +
                                    ", ma_stack[counter] = " + java.util.Arrays.toString(ma_stack[counter].getColumnPackedCopy()) +
                                    ", ar_stack[counter] = " + java.util.Arrays.toString(arStack[counter].getColumnPackedCopy()) +
                                    ", pred_x = " + java.util.Arrays.toString(pred_x.getColumnPackedCopy()) +
                                    ", pred_sig = " + java.util.Arrays.toString(pred_sig.getColumnPackedCopy()) +
                                    ", counter = " + counter +
                                    ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                                    ", calculateOrders = " + calculateOrders +
                                    ", maxArOrder = " + maxArOrder +
                                    ", maxMaOrder = " + maxMaOrder +
                                    ", subtractMean = " + subtractMean;
                            log.debug(info);
                        }
                    }

                    Matrix pred_e1 = pred_e_arma.getMatrix(0, signalLength - 2, 0, 0);
                    Matrix pred_e2 = e_matrix.getMatrix(0, signalLength - 2, 0, 0);
                    // H1 has two columns, lagged model residuals and lagged innovations, so two
                    // coefficients are solved for; only the first becomes β.
                    Matrix H1 = ArmaUtil.appendMatrixToRightSide(pred_e1.uminus(), pred_e2);
                    Matrix h2 = pred_e_arma.getMatrix(1, signalLength - 1, 0, 0);
                    Matrix h3 = e_matrix.getMatrix(1, signalLength - 1, 0, 0);
                    Matrix H2 = h2.minus(h3);
                    Matrix arma;
                    try {
                        arma = H1.solve(H2).transpose();
                    } catch (RuntimeException e) {
                        throw new WorkflowPluginException("Cannot estimate ARMA coefficients: " + ExceptionUtils.getMessage(e), e);
                    }

                    // Convolving the previous AR polynomial with {1, β} below raises its order by
                    // one.
                    double[] beta = new double[]{1, arma.get(0, 0)};

                    //Multiplication
                    boolean unstable = false;
                    // beta[0] is 1, so only |β| > 1 triggers the fallback; the previous AR
                    // polynomial is then reused without raising its order.
                    for (int i = 0; i < beta.length; i++) {
                        if (Math.abs(beta[i]) > 1) unstable = true;
                    }
                    if (unstable) {
                        ar_i = arStack[counter];
                    } else {
                        double[] ar_iArray = ArmaUtil.conv(arStack[counter].getColumnPackedCopy(), beta);
                        ar_i = new Matrix(ar_iArray, ar_iArray.length);
                    }
                    // More refinement passes are used when starting from this product; N=1000
                    // gives 3 + 3 = 6.
                    iterations = 3 + (int) Math.floor(Math.log10(signalLength));
                }

                // Deconvolution for MA estimate
                Matrix ma_i = null;

                // Each pass deconvolves the long AR model by the current AR estimate, applies
                // convolRevE with ma_order, and turns the result into an MA polynomial through
                // Cov2ArsetE. The long AR model is then convolved with that MA polynomial and
                // reduced to ar_order by Ar2ArsetE, giving the next AR estimate.
                for (int i = 1; i <= iterations; i++) {
                    // max_slid_ar_order1 never exceeds max_slid_ar_order, so this index stays
                    // within ar_orig.
                    double[] slid_ar_order_matrix = ar_orig[max_slid_ar_order1 - 1].getColumnPackedCopy();
                    double[] ar_i_array = ar_i.getColumnPackedCopy();
                    double[] deconvolution_result = ArmaUtil.deconv(slid_ar_order_matrix, ar_i_array);
                    double[] deconvolution_result_reversed = ArmaUtil.convolRevE(deconvolution_result, ma_order);
                    Cov2ArsetE ma_i_result = new Cov2ArsetE(deconvolution_result_reversed);
                    double[] ma_i_array = ma_i_result.getArCoefficients();
                    ma_i = new Matrix(ma_i_array, ma_i_array.length);

                    // Multiplication for AR estimate
                    double[] ma_i_array_conv = ma_i.getColumnPackedCopy();
                    double[] array_ar_iArray = ar_orig[max_slid_ar_order1 - 1].getColumnPackedCopy();
                    double[] conv_result = ArmaUtil.conv(array_ar_iArray, ma_i_array_conv);
                    Ar2ArsetE arMax = new Ar2ArsetE(conv_result, ar_order);

                    if (!arMax.isArgumentZeroOrderARCoefficientEqualToOne()) {
                        if (log.isDebugEnabled()) {
                            String info = "Additional information: ar_iArray = " + java.util.Arrays.toString(conv_result) +
                                    ", ar_order = " + ar_order +
                                    ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                                    ", calculateOrders = " + calculateOrders +
                                    ", maxArOrder = " + maxArOrder +
                                    ", maxMaOrder = " + maxMaOrder +
                                    ", subtractMean = " + subtractMean +
                                    ", slid_ar_order = " + max_slid_ar_order1 +
                                    ", ma_order = " + ma_order +
                                    ", ar_orig[slid_ar_order - 1].getColumnPackedCopy() = " + java.util.Arrays.toString(ar_orig[max_slid_ar_order1 - 1].getColumnPackedCopy()) +
                                    ", ma_i.getColumnPackedCopy() = " + java.util.Arrays.toString(ma_i.getColumnPackedCopy()) +
                                    ", ar_i.getColumnPackedCopy() = " + java.util.Arrays.toString(ar_i.getColumnPackedCopy());
                            log.debug(info);
                        }
                    }

                    double[] ar_e1 = arMax.getArCoefficients();
                    ar_i = new Matrix(ar_e1, ar_e1.length);
                }

                // The new ARMA(ar_order, ma_order) model goes into the next stack position,
                // keeping position s as ARMA(min_ma_order + s - 1, s - 1).
                counter = counter + 1;

                arStack[counter] = ar_i;
                ma_stack[counter] = ma_i;
                ma_order = ma_order + 1;
                // The long AR order grows by 2 per step without passing the window. With a window
                // of 500: 497 becomes 499, 498 becomes 500, 499 becomes 500, and 500 stays.
                if (max_slid_ar_order1 < max_slid_ar_order - 1) {
                    max_slid_ar_order1 = max_slid_ar_order1 + 2;
                } else if (max_slid_ar_order1 == max_slid_ar_order - 1) {
                    max_slid_ar_order1 = max_slid_ar_order;
                }
            }

            //Residual variances and information criteria
            counter = 2;
            int ma_order2 = 1;
            for (int ar_order2 = ar_order1; ar_order2 <= fullMaxArOrder; ar_order2++) {
                // Same backcast-then-filter residual calculation as the update path, now applied
                // to the stored model.
                Matrix x = ArmaFilter.armaFilterE(pred_sig, ma_stack[counter], arStack[counter]);

                if (!ArmaFilter.isArgumentZeroOrderARCoefficientEqualToOne() ||
                        !ArmaFilter.isArgumentZeroOrderMACoefficientEqualToOne()) {
                    if (log.isDebugEnabled()) {
                        String info = "Additional information: pred_sig = " + java.util.Arrays.toString(pred_sig.getColumnPackedCopy()) +
                                ", ma_stack[counter] = " + java.util.Arrays.toString(ma_stack[counter].getColumnPackedCopy()) +
                                ", ar_stack[counter] = " + java.util.Arrays.toString(arStack[counter].getColumnPackedCopy()) +
                                ", counter = " + counter +
                                ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                                ", calculateOrders = " + calculateOrders +
                                ", maxArOrder = " + maxArOrder +
                                ", maxMaOrder = " + maxMaOrder +
                                ", subtractMean = " + subtractMean;
                        log.debug(info);
                    }
                }

                Matrix e = ArmaFilter.armaFilterE(sigMatrix, ma_stack[counter], arStack[counter], x, pred_sig);
                if (!ArmaFilter.isArgumentZeroOrderARCoefficientEqualToOne() ||
                        !ArmaFilter.isArgumentZeroOrderMACoefficientEqualToOne()) {
                    if (log.isDebugEnabled()) {
                        String info = "Additional information: sig = " + java.util.Arrays.toString(sigMatrix.getColumnPackedCopy()) +
                                ", ma_stack[counter] = " + java.util.Arrays.toString(ma_stack[counter].getColumnPackedCopy()) +
                                ", ar_stack[counter] = " + java.util.Arrays.toString(arStack[counter].getColumnPackedCopy()) +
                                ", pred_e = " + java.util.Arrays.toString(x.getColumnPackedCopy()) +
                                ", pred_sig = " + java.util.Arrays.toString(pred_sig.getColumnPackedCopy()) +
                                ", counter = " + counter +
                                ", inputSignal = " + java.util.Arrays.toString(inputSignal) +
                                ", calculateOrders = " + calculateOrders +
                                ", maxArOrder = " + maxArOrder +
                                ", maxMaOrder = " + maxMaOrder +
                                ", subtractMean = " + subtractMean;
                        log.debug(info);
                    }
                }

                Matrix value2 = e.transpose().times(e);
                // Residual variance is the sum of squared residuals over N, and the penalty counts
                // p + q + 1 parameters.
                est_var_matrix[counter] = value2.get(0, 0) / (double) signalLength;
                corr_akaike[counter] = Math.log(est_var_matrix[counter]) + (double) (3 * (ar_order2 + ma_order2 + 1)) / (double) signalLength;
                if (estimateIntercept) {
                    corr_akaike_trunc[counter] = est_var_matrix[counter] * (double) (signalLength + ar_order2 + ma_order2 + 1) /
                            (double) (signalLength - ar_order2 - ma_order2 - 1);
                } else {
                    corr_akaike_trunc[counter] = est_var_matrix[counter] * (double) (signalLength + ar_order2 + ma_order2) / (double) (signalLength - ar_order2 - ma_order2);
                }
                counter++;
                ma_order2++;
            }

            //Keep only the results of the requested candidate orders
            int ma_order1 = 0;
            int corr_akaike_counter = 0;
            // candidate_ma_ar[s] is the AR order at stack position s: {0, min_ma_order, ar_order1,
            // ..., fullMaxArOrder}.
            int[] candidate_ma_ar = new int[Math.max(2, fullMaxArOrder - ar_order1 + 3)];
            candidate_ma_ar[0] = 0;
            candidate_ma_ar[1] = min_ma_order;
            for (int i = 2; i < candidate_ma_ar.length; i++) {
                candidate_ma_ar[i] = ar_order1 + i - 2;
            }
            // Walks orders 0..fullMaxArOrder and copies to the front the entries whose order is
            // both a stack entry and the next requested candidate, keeping their order. The write
            // index never passes the read index, so no unread entry is overwritten. With
            // calculateOrders false, the only match is order maxArOrder.
            for (int i = 0; i <= fullMaxArOrder; i++) {
                if (i == candidate_ma_ar[ma_order1]) {
                    if (i == candidate_ar_orders[corr_akaike_counter]) {
                        est_var_matrix[corr_akaike_counter] = est_var_matrix[ma_order1];
                        corr_akaike[corr_akaike_counter] = corr_akaike[ma_order1];
                        corr_akaike_trunc[corr_akaike_counter] = corr_akaike_trunc[ma_order1];
                        corr_akaike_counter++;
                    }
                    ma_order1 = ma_order1 + 1;
                }
            }
            // The three arrays are trimmed to the number of matched candidates.
            double[] est_var_selected = new double[corr_akaike_counter];
            System.arraycopy(est_var_matrix, 0, est_var_selected, 0, corr_akaike_counter);

            double[] corr_akaike_selected = new double[corr_akaike_counter];
            System.arraycopy(corr_akaike, 0, corr_akaike_selected, 0, corr_akaike_counter);

            double[] corr_akaike_trunc_selected = new double[corr_akaike_counter];
            System.arraycopy(corr_akaike_trunc, 0, corr_akaike_trunc_selected, 0, corr_akaike_counter);

            //find the candidate order with the minimal criterion
            double min_correction_akaike;
            int akaike_min_var;
            // Only corr_akaike decides the order; the minimum is found with NaNs skipped.
            min_correction_akaike = DoubleArrayUtils.minSkipNaN(corr_akaike_selected);
            akaike_min_var = DoubleArrayUtils.indexOf(corr_akaike_selected, min_correction_akaike);
            // Maps the chosen order o back to a 1-based stack position o - min_ma_order + 2, with
            // order 0 forced to 1. For min_ma_order 3 and o=5 this gives 4, i.e. stack index 3,
            // ARMA(5,2).
            resultIndex = Math.max(1, candidate_ar_orders[akaike_min_var + 1 - 1] - min_ma_order + 2);
        }

        // Select the AR and MA coefficients of the chosen model
        double[] a_vector = arStack[resultIndex - 1].getColumnPackedCopy();
        double[] b_vector = ma_stack[resultIndex - 1].getColumnPackedCopy();
        this.arCoefficients = a_vector;
        this.maCoefficients = b_vector;

    }

    /**
     * Returns the stored array itself, not a copy, so changes made by a caller show up in later
     * calls.
     */
    public double[] getArCoefficients() {
        return arCoefficients;
    }

    /**
     * The MA polynomial is {1} when the chosen model is pure AR or of order zero.
     */
    public double[] getMaCoefficients() {
        return maCoefficients;
    }
}
