package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import java.util.Arrays;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
function [ar_coef] = sig2ar_e(signal, order, max_order,subtract_mean)
%
% SIG2AR_E    Estimate the auto-regression model based on the (equally
%             spaced) signal data set.
%
% INPUT:      signal - input signal sequence
%             order - AR model order (-1 to select order)
%             max_order  - max. correction order (GT 0) or auto AR-order (-1)
%             subtract_mean - switch to subtract the mean before doing the autoregressive
%                             model fitting [0 no, 1 yes]
%
% OUTPUT:     ar_coef - one row column matrix with estimated AR
%                       coefficients
%
% SEE ALSO:   AR_E, PRED_ERR, ARM2SIG, BURG_E, DETREND, FFT, IFFT
%
% REFERENCES: A.G.Constantinides, "Spectral estimation of time series: General
%                   considerations", IEE Proc, Part F, Vol.130, pp. 81-89,
%                   Feb. 1983.
%             E.Parzen, "Multiple time series modelling: Determining the Order of
%                   Approximating Autoregressive Schemes", pp 283 . 295, multivariate
%                   analysis IV, Krishnaiah, P.R, ed, Amsterdam: Noth Holland, 1977.
%
*/
public class Sig2ar_e {
  private static final Logger log = LogManager.getLogger();
  private Matrix arCoefficients;

  /**
   * Rejects a maximum order that is negative or not smaller than the signal length, before any
   * estimation runs.
   */
  public Sig2ar_e(final double[] signal, final boolean calcOrder, final int maxOrder, final boolean subtractMean)
      throws WorkflowPluginException {
    if (maxOrder < 0 || maxOrder >= signal.length) {
      throw new WorkflowPluginException(
          "The maximum candidate order must be a positive integer that is less "
              + "than the signal length.");
    }

    arCoefficients = sig2ar_e(signal, calcOrder, maxOrder, subtractMean);
  }

  public Matrix getArCoefficients() {
    return arCoefficients;
  }

  private Matrix sig2ar_e(final double[] signal, final boolean calcOrder, final int maxOrder, final boolean subtractMean)
      throws WorkflowPluginException {

    double[] refcoef; //one row column matrix with reflection coefficients
    int sel_order; //selected order

    /*
    Function Check Signal
     */
    if (signal == null) {
      throw new IllegalArgumentException("Argument 'signal' missing");
    }

    /*
    Subtract mean if asked
     */
    double[] tmp = new double[signal.length];
    if (subtractMean) {
      tmp = ArmaUtil.subtractMean(signal);
    } else {
      System.arraycopy(signal, 0, tmp, 0, signal.length);
    }
    final double[] sig = tmp;

    /*
    Set max. correction order at 50 for automatic order selection
     */
    final int max_order;
    // With automatic selection, max_order is -1 and marks that the order is chosen from the
    // criterion. Otherwise the requested order is used, capped at 50, so 80 becomes 50.
    if (calcOrder) {
      max_order = -1;
    } else {
      if (maxOrder > 50) {
        max_order = 50;
      } else {
        max_order = maxOrder;
      }
    }

    /*
     Compute the reflection coefficients
     % refcoef = one row column matrix with reflection coefficients
     */
    refcoef = new Burg_e(sig, maxOrder).getReflectionCoefficients();

    /*
     % Compute the cost-information-criterion
     % sigma = overall prediction error
     % cic = cost-information-criterion
    */
    final double sigma = ArmaUtil.modelErrorVariance(sig);

    // refcoef2 keeps the original reflection coefficients. refcoef2_part is cleared at index 0 so
    // that its first factor 1 - 0*0 equals 1.
    final Matrix refcoef2 = new Matrix(refcoef, 1);
    final Matrix refcoef2_part = new Matrix(refcoef, 1);
    /*
    set the first value at 0 instead of 1 as Matlab does
     */
    refcoef2_part.set(0, 0, 0);
    // iref_coef holds 1 - k^2 for each order. Its cumulative product times sigma gives the
    // prediction error per order. For example, k = [1, 0.5, 0.2] becomes 1, 0.75, 0.96, with
    // cumulative product 1, 0.75, 0.72.
    final Matrix imr = refcoef2_part.arrayTimes(refcoef2_part);
    final Matrix iref_coef = new Matrix(refcoef2_part.getRowDimension(), refcoef2_part.getColumnDimension(), 1.)
        .minus(imr);

    /*
    set back the first value as 1 again
     */
    refcoef2.set(0, 0, 1);

    double[] cic_coef = ArmaUtil.cumulativeProduct(iref_coef.getColumnPackedCopy());

    final Matrix var_matrix = new Matrix(cic_coef, 1);
    cic_coef = var_matrix.times(sigma).getColumnPackedCopy();

    final Matrix cic_coef_matrix = new Matrix(cic_coef, 1);
    final Cic_e cic_e = new Cic_e(cic_coef_matrix, sig.length);

    /*
     get the cic from matrix
     */
    final Matrix cic = cic_e.get_cic();

    /*
     *   Find the order with the smallest cost information criterion
     */
    if (max_order == -1) {
      // The selected order is the position of the smallest criterion value.
      sel_order = ArmaUtil.minimumValueRow(cic);
    } else {
      sel_order = max_order;
    }

    /*
     *  Compute the auto regressive coefficients with this order
     */
    final Rc2arset_e rc2arset_e = new Rc2arset_e(refcoef, sel_order);

    // The extra detail is built only when the zero-order reflection coefficient is not one and
    // debug logging is on.
    if (!rc2arset_e.isArgumentZeroOrderReflectionCoefficientEqualToOne() && log.isDebugEnabled()) {
      final String message =   "Additional information: "
          +  "refcoef = " + Arrays.toString(refcoef)
          +", sel_order = " + sel_order
          + ", signal = " + Arrays.toString(signal)
          + ", calcOrder = " + calcOrder
          + ", max_order = " + maxOrder
          + ", subtractMean = " + subtractMean;
      log.debug(message + ", cic = " + Arrays.toString(cic.getColumnPackedCopy()));
    }

    return rc2arset_e.getArModel();
  }
}
