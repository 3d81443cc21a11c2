package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

/**
 * Levinson-Durbin recursion: for autocovariances r0..rn it yields n+1 AR coefficients and n+1
 * reflection coefficients, each starting with 1. Example: r = [2, 1] gives arset [1, -0.5] and
 * reflections [1, -0.5].
 */
public class Cov2ArsetE {
/**
 * Computes the Auto Regressive (AR) coefficients and reflection coefficients for the AR model with order of the input autocovariances array/vector.
 * The AR coefficients (ARCoefficients) and reflectionCoefficients are the outputs.
 * The Covariances should be  E(w_t * w_{t-n}), where 'E()' denotes expectations
 * 
 * The first coefficient of arset is normalized to one.
 * The polynomial corresponding to arset is also referred to as "a(q^(-1))" in literature, where q^(-1) denotes the backward shift operator,
 *    i.e. for j>=0: q^(-j) y(t) = y(t-j).
 * The polynomial is also referred to as the denominator of the transfer function.
 * 
 */
    private double [] arCoefficients=null;
    private double [] reflectionCoefficients=null;
    
    /**
     * A null array throws IllegalArgumentException and an empty one WorkflowPluginException; a
     * single value gives order 0, so both outputs are [1].
     */
    public Cov2ArsetE(double[] autoCovariances) throws WorkflowPluginException {
        super();

        if (autoCovariances == null) {
            throw new IllegalArgumentException("Cov2ArsetE: argument 'autoCovariances' missing.");
        }
        
        if (autoCovariances.length<1) {
            throw new WorkflowPluginException("Cov2ArsetE: argument 'autoCovariances' should not be an empty array.");
        }
        
        double [] autoCovariancesCopy = new double [autoCovariances.length];
        System.arraycopy(autoCovariances, 0, autoCovariancesCopy, 0, autoCovariances.length);
        Matrix covarianceRow = new Matrix ( autoCovariancesCopy ,  1);
        Matrix arMatrix = new Matrix(1,  1, 1d); //the first  coefficient will be one (by definition)
        Matrix reflectionMatrix = new Matrix(1,  1, 1d); //the first reflection coefficient is one (by definition)
        
        double [] reflections = new double[covarianceRow.getColumnDimension()-1];

        double firstCovariance = covarianceRow.get(0, 0);
        Matrix tailCovariances = covarianceRow.getMatrix(0, 0, 1, covarianceRow.getColumnDimension()-1);
        
        double [] errorVariances = new double[tailCovariances.getColumnDimension()+1];
        errorVariances[0] = firstCovariance;
        
        int order = tailCovariances.getColumnDimension();
        for (int i=1;i<=order;i++) {
            // Row of -r1..-ri, with the same length i as the current arset.
            Matrix negatedCovariances  = tailCovariances.getMatrix(0, 0, 0, i-1).uminus();        
            
            Matrix flippedAr = ArmaUtil.flipLeftToRight(arMatrix);

            // A zero r0, or an earlier |reflection| of 1, makes the divisor zero and yields NaN or
            // infinite coefficients without an exception.
            reflections[i-1] = negatedCovariances.times(flippedAr.transpose()).get(0,0)/errorVariances[i-1];

            // With r = [2, 1]: 2 * (1 - 0.25) = 1.5.
            errorVariances[i] = errorVariances[i-1] * (1d -Math.pow(reflections[i-1],2));

            Matrix zeroPad = new Matrix(1,1, 0d); //to make sum possible

            Matrix temp2 = ArmaUtil.appendMatrixToRightSide(zeroPad,flippedAr);
            temp2=temp2.times(reflections[i-1]);

            Matrix temp1 = ArmaUtil.appendMatrixToRightSide(arMatrix,zeroPad);

            // Step-up: [a, 0] + k * [0, flip(a)]; the zero pads make the lengths match. From [1]
            // with k = -0.5 this gives [1, -0.5].
            arMatrix = temp1.plus(temp2);
        }

        if ( reflections.length>0) {
            reflectionMatrix = ArmaUtil.appendMatrixToRightSide(reflectionMatrix, new Matrix(reflections,  1));
        }
        
        arCoefficients = arMatrix.getColumnPackedCopy();
        reflectionCoefficients = reflectionMatrix.getColumnPackedCopy();
    }

    /**
     * Returns the stored array itself, so changes by the caller persist here.
     */
    public double[] getArCoefficients() {
        return arCoefficients;
    }

    public double[] getReflectionCoefficients() {
        return reflectionCoefficients;
    }

    
}
