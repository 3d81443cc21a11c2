/*
 * Turns an autocovariance vector into AR polynomial coefficients and reflection coefficients with
 * a Levinson-Durbin recursion. Element 0 is taken as the variance, and each of the remaining L-1
 * lags adds one order. Both results hold L values, starting with 1.
 */
package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

public class Cov2ArsetE {
	
	/*
	 * Compute an AR model from an autocovariance vector
	 */
	private double[] arCoefficients = null;
	private double[] reflectionCoefficients = null;	
	
	public Cov2ArsetE(double[] autoCovariances) {
		
		if (autoCovariances == null) {
			throw new IllegalArgumentException("Cov2ArsetE: argument 'autoCovariances' missing.");
		}
		if (autoCovariances.length < 1) {
			throw new IllegalArgumentException("Cov2ArsetE: argument 'autoCovariances' should not be an empty array.");
		}
		
		// Works on a copy, so the caller's array is not changed.
		double[] covArray = new double[autoCovariances.length]; 
		System.arraycopy(autoCovariances,0,covArray,0,autoCovariances.length);
        Matrix cov = new Matrix(covArray,1); 
        Matrix ar = new Matrix(1,1,1.0); 
        Matrix rc = new Matrix(1,1,1.0);
        double[] rc_reduced = new double[cov.getColumnDimension()-1];
        double var = cov.get(0,0); //extract this value
        cov = cov.getMatrix(0, 0, 1, cov.getColumnDimension()-1 ); //drop zero-lag
                
        double[] inno_var = new double[cov.getColumnDimension()+1];
        // inno_var holds the residual variance per order; each order multiplies it by 1 minus the
        // squared reflection coefficient.
        inno_var[0] = var;

        //Iterate upto max order
        int max_order = cov.getColumnDimension();

        for (int order = 1; order <= max_order; order++) {
                
                Matrix minusTruncatedCov = cov.getMatrix(0, 0, 0, order-1).uminus();
                Matrix flippedAr = ArmaUtil.flipLeftToRight(ar);
                double innerProduct = minusTruncatedCov.times(flippedAr.transpose()).get(0, 0);
                // Example: covariances 2 and 1 give a reflection coefficient of -1/2 = -0.5, a
                // residual variance of 2*0.75 = 1.5, and AR coefficients 1, -0.5.
                rc_reduced[order-1] = innerProduct / inno_var[order-1];
                
                inno_var[order]= inno_var[order-1] * ( (1-Math.pow( rc_reduced[order-1],2))); 

                Matrix zeroMatrix = new Matrix(1, 1, 0.0);
                Matrix temp = ArmaUtil.appendMatrixToRightSide(zeroMatrix, flippedAr).times(rc_reduced[order-1]);
                // The AR vector grows by one each order: the old vector padded with 0, plus the
                // reversed vector shifted right and multiplied by the new coefficient.
                ar =    ArmaUtil.appendMatrixToRightSide(ar, zeroMatrix).plus(temp);
        }
        // A single-element input skips the loop, so both results are just 1.
        if (rc_reduced.length > 0){
	        Matrix rc_reducedMatrix = new Matrix(rc_reduced,1);
	        rc = ArmaUtil.appendMatrixToRightSide(rc, rc_reducedMatrix); 
        }
        arCoefficients = ar.getColumnPackedCopy();
        reflectionCoefficients = rc.getColumnPackedCopy();
	}

	public double[] getArCoefficients() {
		return arCoefficients;
	}
	
	public double[] getReflectionCoefficients() {
		return reflectionCoefficients;
	}
	
}
