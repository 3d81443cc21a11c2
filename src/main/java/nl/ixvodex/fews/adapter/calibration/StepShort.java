/*
 * Updates the search state after a trial point. If the trial's error beats the current best, it is
 * pushed into column 0 of the error, parameter and output histories; otherwise a shrunken
 * parameter step is proposed instead. Only the getters for the branch taken are filled, and the
 * others return null.
 */
package nl.ixvodex.fews.adapter.calibration;

import Jama.Matrix;

import java.io.Serializable;

public class StepShort implements Cloneable, Serializable {
    private Matrix MVn; //model values matrix
    private Matrix SSEn; //sum of squared errors matrix
    private Matrix Pn; //model parameters matrix
    private Matrix Png;
    private Matrix Delta;
    private double ix; //step counter
    private boolean NG;


    public StepShort(Matrix SSE, Matrix P, Matrix MV, Matrix Delta, Matrix SSEnew, Matrix Pnew, Matrix MVnew, double ix) {
        //Updates the SSE Matrix
        ix = ix + 1;
        // The counter rises in both branches and sets the shrink factor below.
        this.ix = ix;
        final int m = P.getRowDimension();
        final int[] r = new int[1];
        r[0] = 0;

        if (SSE.get(0, 0) > SSEnew.get(0, 0)) {
            NG = true;
            // These are aliases, not copies, so the caller's matrices are changed in place.
            Matrix SSEn = SSE;
            Matrix MVn = MV;
            Matrix Pn = P;
            // Shifts each column right, looping downwards so every column is read before it is
            // overwritten; the oldest column m is dropped, so m+1 columns are required.
            for (int i = m; i > 0; i--) {
                SSEn.set(0, i, SSE.get(0, i - 1));
            }
            SSEn.set(0, 0, SSEnew.get(0, 0));
            this.SSEn = SSEn;

            //Updates the P-matrix
            for (int j = m; j > 0; j--) {
                for (int i = 0; i < m; i++) {
                    Pn.set(i, j, P.get(i, j - 1));
                }
            }
            for (int i = 0; i < m; i++) {
                Pn.set(i, 0, Pnew.get(i, 0));
            }
            this.Pn = Pn;

            //Updates MV matrix
            int k = MV.getRowDimension();
            for (int j = m; j > 0; j--) {
                for (int i = 0; i < k; i++) {
                    MVn.set(i, j, MV.get(i, j - 1));
                }
            }
            for (int i = 0; i < k; i++) {
                MVn.set(i, 0, MVnew.get(i, 0));
            }
            this.MVn = MVn;


        } else {
            NG = false;
            // The factor is -(-0.5)^ix: ix 1 gives 0.5 and ix 2 gives -0.25, so successive steps
            // halve and alternate direction.
            Delta = Delta.times(-Math.pow(-0.5, ix));
            this.Delta = Delta;
            final Matrix Png = Pnew.minus(Delta);
            this.Png = Png;

        }
    }

    public Matrix getSSE() {
        return SSEn;
    }

    public Matrix getP() {
        return Pn;
    }

    public Matrix getMV() {
        return MVn;
    }

    public double getix() {
        return (ix);
    }

    public boolean getNG() {
        return NG;
    }

    public Matrix getPnew() {
        return Png;
    }

    public Matrix getDelta() {
        return Delta;
    }
}
