package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

/**
 * This class is used for the calculation of the probability that the stop criterion (the inverse covariance matrix remains approx. unity) is not satisfied
 * and for the correction of the prediction error for the number of observations.
 *
 */

public class Cic_e {
	private Matrix  cic;
	private Matrix pe_est;
    /**
     *
     * @param residualVariances is a 1 x k array containing the residual variances after Burg autoregression.
     * @param n_obs is the number of observations in the signal
     * @throws WorkflowPluginException if there are more residual variances than observations
     */
	public Cic_e(Matrix residualVariances, int n_obs) throws WorkflowPluginException {

		if (residualVariances == null) throw new IllegalArgumentException("Argument 'residualVariances' missing");
		// With at most n_obs columns, n_obs + 1 - i is at least 2, so every vi is below 1 and 1 -
		// vi never reaches zero.
		if (n_obs < residualVariances.getColumnDimension()) {
			throw new WorkflowPluginException(
				"The provided number of residual variance estimates in argument'residualVariances' exceeds the number of observations as specified in argument 'n_obs'.");
		}

		double[] vi = new double[residualVariances.getColumnDimension()];
		// Order 0 and order 1 share 1/n; e.g. n_obs 100 gives 1/100, 1/100, 1/99, 1/98.
		vi[0] = (1.0/((double)n_obs));
		for (int i = 1; i < vi.length; i++) {
			vi[i] = 1.0/((double)(n_obs + 1 - i));
		}

		Matrix S = new Matrix(vi,1);
		//fic_tail is 3*cumsum(vi)
		Matrix fic_tail = new Matrix(ArmaUtil.cumulativeSum(vi),1);
		fic_tail = fic_tail.timesEquals(3.0);

		//fsic_tail is cumprod((1+vi)./(1-vi))-1
		Matrix T = new Matrix(vi,1);
		Matrix U = ArmaUtil.convertToOnes(S);
		Matrix UP = U.plus(T);
		Matrix LW = U.minus(T);
		// Elementwise (1 + vi) / (1 - vi).
		Matrix DIF = UP.arrayRightDivide(LW);

		double[] cumulativeProduct = ArmaUtil.cumulativeProduct(DIF.getColumnPackedCopy());
		Matrix fsic_tail = new Matrix(cumulativeProduct,1).minus(U);
		// The penalty per order is the larger of the two tails.
		Matrix cic_tail = ArmaUtil.maximumValues(fic_tail, fsic_tail);
		// CIC per order is ln(residual variance) plus penalty; the order with the lowest value is
		// selected.
		this.cic = ArmaUtil.naturalLogarithm(residualVariances).plus(cic_tail);
		// fsic_tail + 1 equals the cumulative product, giving the prediction error estimate per
		// order.
		this.pe_est = residualVariances.arrayTimes(fsic_tail.plus(ArmaUtil.convertToOnes(cic_tail)));

		}

		/**
		 *
		 * @return the combined information criterion per order
		 */
		public Matrix get_cic() {
			return cic;
		}

		/**
		 *
		 * @return the estimated prediction errors per order
		 */
		public Matrix get_pe_est() {
			return pe_est;
		}
}
