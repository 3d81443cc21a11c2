package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.MathUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**This class calculates the AR coefficients of the autoregressive model from its reflection coefficients.
 */
public class Rc2arset_e {
    private static final Logger log = LogManager.getLogger();
    private static final double VALUE_RESOLUTION = 1.0e-6;
    private boolean argumentZeroOrderReflectionCoefficientEqualToOne = true; //the first reflection coefficient is by definition 1 

    private Matrix arModel;

    /**
     * Unlike Cov2ArsetE, the result is a column of order+1 rows.
     */
    public Rc2arset_e(double[] reflectionCoefficients, int order) throws WorkflowPluginException {
        super();
         
  	    arModel = rc2arset_e(reflectionCoefficients, order);
    }


    public Matrix getArModel() {
        return arModel;
    }

	/**Convert the reflection coeffients 'reflectionCoefficients' into the arset such that there are 'order'+1 elements.
	 * The zero-order reflection coefficient of the argument is set to one if it is not.
	 */
    private Matrix rc2arset_e(double []reflectionCoefficients, int order) throws WorkflowPluginException {

        if (reflectionCoefficients == null ) {
            throw new IllegalArgumentException("Argument 'vector' missing");
        }
        // Reflections past index 'order' are ignored. A negative order skips the loop and returns
        // [1].
        if ( reflectionCoefficients.length<=order) {
            throw new WorkflowPluginException("The maximum requested order must be less than the number of provided reflectioncoefficients.");
        }

        // This overwrites element 0 in the caller's array.
        if ( !MathUtils.almostEquals(reflectionCoefficients[0],1.0,VALUE_RESOLUTION)) {
            argumentZeroOrderReflectionCoefficientEqualToOne=false;
            if ( log.isDebugEnabled()) {
                log.debug("Rc2arset_e: The first element of 'vector', the zero-order reflectioncoefficient, must be equal to one, but was "+reflectionCoefficients[0]+". Zero-order reflectioncoefficient changed to 1.");
            }        
            reflectionCoefficients[0]=1.0d;
        }

        double [] arCoefficients = new double[reflectionCoefficients.length];
        
        double [] tailReflections = new double[reflectionCoefficients.length-1];
        System.arraycopy(reflectionCoefficients, 1, tailReflections, 0, tailReflections.length);

        //initial value of 'arset'
    	arCoefficients[0]=1.0; //by definition
    	Matrix matrix = new Matrix(1,  1, arCoefficients[0]);
        
        // Each step appends 0 and adds k times the reversed vector. With k1 = -0.5: [1, 0] +
        // (-0.5) * [0, 1] = [1, -0.5].
        for (int k=0;k<order;k++ ) { //k is algorithm counter
             Matrix newVector = new Matrix(k+2, 1);

            for (int i=0;i<1+k;i++) {
                newVector.set(i, 0, arCoefficients[i]);
             }

             matrix = newVector.plus(ArmaUtil.flipTopToBottom(newVector).times(tailReflections[k]));

             arCoefficients = matrix.getColumnPackedCopy();
        }

    	return matrix;
    }


    /**
     * False only when element 0 of the last input was not within 1e-6 of 1.
     */
    public boolean isArgumentZeroOrderReflectionCoefficientEqualToOne() {
        return argumentZeroOrderReflectionCoefficientEqualToOne;
    }
}
