/*
 * Estimates the reflection coefficients of a signal up to a given order with Burg's recursion,
 * using Jama column matrices for the error sequences. Slot 0 is fixed at 1, and slot k holds the
 * coefficient found at step k. The forward and backward prediction errors shrink by one value at
 * each step.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

public class Burg_e {

    private double[] reflectionCoefficients;

    /**
     * lengthOfX is the signal itself. Its length must exceed maxCandidateOrder; for example, 10
     * values allow orders up to 9.
     */
    public Burg_e(double[] lengthOfX, int maxCandidateOrder) throws WorkflowPluginException {
        // Function to estimate Burg reflection coefficients.
        if (lengthOfX == null) throw new IllegalArgumentException("Argument 'signal' missing");
        int n = lengthOfX.length;

        if (n <= maxCandidateOrder)
            throw new WorkflowPluginException("The maximum candidate order must be less than the signal length");
        reflectionCoefficients = new double[maxCandidateOrder + 1];


        Matrix X = new Matrix(lengthOfX, n);
        Matrix ef = X.copy(); //Initialize forward prediction error sequence
        // eb starts as all zeros, so at order 0, adding ref[0] = 1 times the other sequence makes
        // both the forward and the backward errors equal to the signal.
        Matrix eb = X.times(0d); //Initialize backward prediction error sequence

        reflectionCoefficients[0] = 1;
        double[] ef_double = new double[n];
        double[] eb_double = new double[n];

        for (int iOrder = 0; iOrder < maxCandidateOrder; ++iOrder) {
            if (n - 1 - iOrder == 0) break;
            //1 initialisation;

            double[] ref = new double[iOrder + 2];
            ref[iOrder + 1] = 0;
            for (int i = 0; i < 1 + iOrder; i++) {
                ref[i] = reflectionCoefficients[i];
            }

            if (iOrder == 0) {
                Matrix efp = ef.copy();//forward predictor and prediction error polynomial ef
                Matrix ebp = eb.copy();//backward predictor and prediction error polynomial eb
                Matrix ef_plus = efp.plus(ebp.times(ref[iOrder]));
                Matrix eb_plus = ebp.plus(efp.times(ref[iOrder]));
                ef_double = ef_plus.getColumnPackedCopy();
                eb_double = eb_plus.getColumnPackedCopy();
            }

            //Calculate the next  coefficient;
            double[] efcopy = new double[n - 1 - iOrder];
            double[] ebcopy = new double[n - 1 - iOrder];
            for (int i = 0; i < n - 1 - iOrder; i++) {
                efcopy[i] = ef_double[i + 1];
                ebcopy[i] = eb_double[i];
            }
            Matrix efn = new Matrix(efcopy, n - 1 - iOrder);
            Matrix ebn = new Matrix(ebcopy, n - 1 - iOrder);

            // Computes -2·(ef·eb)/(ef·ef + eb·eb) from 1x1 matrix products. For example, ef = [2]
            // and eb = [1] give -4/5 = -0.8.
            ref[iOrder + 1] = efn.transpose().times(ebn).timesEquals(-2d).arrayRightDivide(efn.transpose().times(efn).plus(ebn.transpose().times(ebn))).get(0, 0);
            reflectionCoefficients[iOrder + 1] = ref[iOrder + 1];

            //Update the forward and backward prediction errors;
            Matrix efm = efn.copy();
            Matrix ebm = ebn.copy();
            // Both updates read the old efm and ebm, so neither update sees the other's new value.
            Matrix ef_plus = efm.plus(ebm.times(ref[iOrder + 1]));
            Matrix eb_plus = ebm.plus(efm.times(ref[iOrder + 1]));

            ef_double = ef_plus.getColumnPackedCopy();
            eb_double = eb_plus.getColumnPackedCopy();
        }
    }

    public double[] getReflectionCoefficients() {
        return reflectionCoefficients;
    }
}
