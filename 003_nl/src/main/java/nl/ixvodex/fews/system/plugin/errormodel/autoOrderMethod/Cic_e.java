/*
 * Turns a row of residual variances, one per candidate order, into a penalised log-variance row
 * and a scaled variance row of the same width. The weights are built from the observation count.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public class Cic_e {

    private Matrix cic;
    private Matrix pe_est;

    public Cic_e(Matrix pe, int n_obs) throws WorkflowPluginException {
        if (pe == null) throw new IllegalArgumentException("Argument 'residualVariances' missing");
        if (n_obs < pe.getColumnDimension()) throw new WorkflowPluginException(
                "The provided number of residual variance estimates in argument'residualVariances' exceeds the number of observations as specified in argument 'n_obs'.");
        // Per-order weights are 1/n at index 0 and 1/(n+1-i) after it, so an n_obs of 10 gives
        // 0.1, 0.1, 1/9, 1/8 and so on. The earlier check keeps each later denominator at 2 or
        // more.
        double[] a1 = new double[pe.getColumnDimension()];
        a1[0] = 1d / n_obs;
        for (int i = 1; i < a1.length; i++) {
            a1[i] = 1d / (n_obs + 1 - i);
        }
        Matrix A = new Matrix(a1, 1);
        Matrix CA = new Matrix(ArmaUtil.cumulativeSum(a1), 1);
        // timesEquals scales CA in place and returns it, so t and CA are the same matrix, three
        // times the running sum of the weights.
        Matrix t = CA.timesEquals(3d);
        Matrix a2 = new Matrix(a1, 1);
        Matrix rh = ArmaUtil.convertToOnes(A);
        Matrix lh = rh.plus(a2);
        rh = rh.minus(a2);
        // Running product of (1+a)/(1-a). Subtracting ones gives a6, which feeds both the penalty,
        // through maximumValues with t, and the variance scaling in pe_est.
        double[] a3 = ArmaUtil.cumulativeProduct(lh.arrayRightDivide(rh).getColumnPackedCopy());
        Matrix a4 = new Matrix(a3, 1);
        Matrix a5 = ArmaUtil.convertToOnes(A);
        Matrix a6 = a4.minus(a5);
        Matrix a7 = ArmaUtil.maximumValues(t, a6);
        Matrix a8 = ArmaUtil.naturalLogarithm(pe);
        cic = a8.plus(a7);
        Matrix a9 = a6.plus(ArmaUtil.convertToOnes(a7));
        pe_est = pe.arrayTimes(a9);
    }

    public Matrix get_cic() {
        return cic;
    }

    public Matrix get_pe_est() {
        return pe_est;
    }
}
