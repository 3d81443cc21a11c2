package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.MathUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Converts a given arCoefficients from an given AR model to all AR models for i minus one until 1 which are embedded in the given AR model.
 * Provide reflection coefficients of all AR models.
 */
public class Ar2ArsetE {
    private static final Logger log = LogManager.getLogger();

    private static final double VALUE_RESOLUTION = 1.0e-6;

    private boolean argumentZeroOrderARCoefficientEqualToOne = true;

    private double[] arCoefficients = null;
    private double[] reflectionCoefficients = null; // rc_1 to rc_i

    /**
     * Constructor of an AR model where the order of the given arCoefficients is i.
     * The reflection coefficients of all AR models for i-1 to 1 are created.
     * The zero order arCoefficient is not used in the conversions and the zero order arCoefficient is always 1.
     * If the first element is not 1 it will be set to 1 inside this
     * method. If that happens a message will be logged on debug level and the class parameter
     * argumentZeroOrderARCoefficientEqualToOne will be set to false.
     *
     * @param arCoefficients
     *  The arCoefficients of the AR model, the first element must be equal to one (the zero-order AR coefficient),
     *  otherwise it is changed to one inside this constructor. If the first element is changed, a message is logged
     *  on debug level and the method isArgumentZeroOrderARCoefficientEqualToOne will return false.
     */
    public Ar2ArsetE(double[] arCoefficients) {

        /* Check and convert inputs */
        if (arCoefficients == null) {
            throw new IllegalArgumentException("Ar2ArsetE: argument 'arCoefficients' is null.");
        }
        if (arCoefficients.length < 1) {
            throw new IllegalArgumentException("Ar2ArsetE: argument 'arCoefficients' should not be an empty array.");
        }
        // The caller's array is changed in place: element 0 is set to 1 before the copy, within a
        // tolerance of 1e-6.
        if (!MathUtils.almostEquals(arCoefficients[0], 1d, VALUE_RESOLUTION)) {
            argumentZeroOrderARCoefficientEqualToOne = false;
            if (log.isDebugEnabled()) {
                log.debug("Ar2ArsetE: the first element of arCoefficients (the zero-order AR coefficient) must be equal to one, but was " +
                          arCoefficients[0] +
                          ". Zero-order AR coefficient changed to 1.");
            }
            arCoefficients[0] = 1d;
        }
        double[] inputArray = new double[arCoefficients.length];
        System.arraycopy(arCoefficients, 0, inputArray, 0, arCoefficients.length);

        /* Initialise local variables */
        Matrix phi = new Matrix(inputArray, 1); // Record the starting eta coefficients
        int arorder = phi.getColumnDimension() - 1;
        double[] rc_all = new double[arorder + 1]; // make a vector to hold the reflection coefficients
        // The highest-order reflection coefficient equals the last AR coefficient.
        rc_all[arorder] = phi.get(0, arorder); // retrieve the last one from the eta elements

        /* Solve Equation */
        Matrix arset = phi;
        // Step-down recursion: phi becomes (phi - rc*flip(phi))/(1 - rc^2), then drops its last
        // element. For [1, 0.5, 0.25]: rc2 = 0.25, rc1 = 0.5/1.25 = 0.4, rc0 = 1, so rc_all = [1,
        // 0.4, 0.25].
        for (int i = arorder - 1; i >= 0; i--) { // Start at the back and work through nth roots
            // A reflection coefficient of +1 or -1 makes c infinite, and every lower-order
            // coefficient becomes non-finite.
            double c = 1.0 / (1.0 - Math.pow(rc_all[i + 1], 2)); // scaling factor, next one has one logically less element
            Matrix phi_c1 = phi.minus(ArmaUtil.flipLeftToRight(phi).times(rc_all[i + 1])).times(c); // rescale phi
            phi = phi_c1.getMatrix(0, 0, 0, phi_c1.getColumnDimension() - 2); // then cut off the last element
            // The first element is 1 analytically; it is set explicitly so rounding does not
            // accumulate over the steps.
            phi.set(0, 0, 1.0); // make the first element 1
            rc_all[i] = phi.get(0, phi.getColumnDimension() - 1); // retrieve the last eta_ elements
        }
        // minus and times build new matrices, so arset still holds the input row, and the stored
        // AR coefficients are the full-order input with element 0 forced to 1.
        this.arCoefficients = arset.getColumnPackedCopy();
        // Indexed by order. Index 0 always ends at 1, because the last step reduces phi to [1].
        this.reflectionCoefficients = rc_all;
    }

    /**
     * Constructor of one AR model where the order of the given arCoefficients is i.
     * The reflection coefficients of the AR model with order requestedOrder are created.
     * The zero order arCoefficient is not used in the conversions and the zero order arCoefficient is always 1.
     * If the first element is not 1 it will be set to 1 inside this
     * method. If that happens a message will be logged on debug level and the class parameter
     * argumentZeroOrderARCoefficientEqualToOne will be set to false.
     *
     * @param arCoefficients
     *  The arCoefficients of the AR model, the first element must be equal to one (the zero-order AR coefficient),
     *  otherwise it is changed to one inside this constructor. If the first element is changed, a message is logged
     *  on debug level and the method isArgumentZeroOrderARCoefficientEqualToOne will return false.
     *
     * @throws WorkflowPluginException if the requested order is negative or not smaller than the number of provided
     *  AR coefficients.
     */
    public Ar2ArsetE(double[] arCoefficients, int requestedOrder) throws WorkflowPluginException {

        /* Check and convert inputs */
        if (arCoefficients == null) {
            throw new IllegalArgumentException("Ar2ArsetE: argument 'arCoefficients' is null.");
        }
        if (arCoefficients.length < 1) {
            throw new IllegalArgumentException("Ar2ArsetE: argument 'arCoefficients' should not be an empty array.");
        }
        if (!MathUtils.almostEquals(arCoefficients[0], 1d, VALUE_RESOLUTION)) {
            argumentZeroOrderARCoefficientEqualToOne = false;
            if (log.isDebugEnabled()) {
                log.debug("Ar2ArsetE: the first element of arCoefficients (the zero-order AR coefficient) must be equal to one, but was " +
                          arCoefficients[0] +
                          ". Zero-order AR coefficient changed to 1.");
            }
            arCoefficients[0] = 1d;
        }
        if (requestedOrder < 0) {
            throw new WorkflowPluginException("Ar2ArsetE: the requested order must be zero or positive. requestedOrder = " +
                                              requestedOrder);
        }
        if (requestedOrder >= arCoefficients.length) {
            throw new WorkflowPluginException(
                    "Ar2ArsetE: the requested order must be less than the number of provided AR coefficients. requestedOrder = " +
                    requestedOrder +
                    ", arCoefficients.length = " +
                    arCoefficients.length);
        }
        double[] inputArray = new double[arCoefficients.length];
        System.arraycopy(arCoefficients, 0, inputArray, 0, arCoefficients.length);

        /* Initialise local variables */
        Matrix phi = new Matrix(inputArray, 1);
        // Single-entry list of requested orders; reqOrderIndex counts down as each is captured.
        int[] reqOrders = new int[]{requestedOrder};
        int arorder = phi.getColumnDimension() - 1;
        double[] rc_all = new double[arorder + 1];
        rc_all[arorder] = phi.get(0, arorder);
        int reqOrderIndex = reqOrders.length;
        Matrix[] phi_ = new Matrix[reqOrders.length];
        double[] arcoeffsFromRequestedOrder = new double[reqOrders.length];

        // A request equal to the full order needs no step-down. The input row is kept, and its
        // last AR coefficient is the reflection coefficient.
        if (reqOrders[reqOrderIndex - 1] == arorder) {
            phi_[reqOrderIndex - 1] = phi;
            arcoeffsFromRequestedOrder[reqOrderIndex - 1] = phi.get(0, phi.getColumnDimension() - 1);
            reqOrderIndex--; // one down
        }

        /* Solve Equation */
        for (int i = arorder - 1; i >= 0; i--) { // Start at the back and work through nth roots
            double c = 1.0 / (1.0 - Math.pow(rc_all[i + 1], 2));
            Matrix phi_c1 = phi.minus(ArmaUtil.flipLeftToRight(phi).times(rc_all[i + 1])).times(c);
            phi = phi_c1.getMatrix(0, 0, 0, phi_c1.getColumnDimension() - 2);
            phi.set(0, 0, 1.0);
            rc_all[i] = phi.get(0, phi.getColumnDimension() - 1);
            // i is the order of the phi just produced. Order 0 captures [1] with reflection
            // coefficient 1.
            if (reqOrderIndex > 0 && i == reqOrders[reqOrderIndex - 1]) {
                phi_[reqOrderIndex - 1] = phi;
                arcoeffsFromRequestedOrder[reqOrderIndex - 1] = rc_all[i];
                reqOrderIndex--;
            }
        }
        // return the AR and reflection coefficients of the requested order
        Matrix arset = phi_[0];
        double[] reflectioncoeffsFromRequestedOrder = arcoeffsFromRequestedOrder;
        // requestedOrder+1 AR coefficients and a single reflection coefficient. For [1, 0.5, 0.25]
        // with order 1 this gives [1, 0.4] and [0.4].
        this.arCoefficients = arset.getColumnPackedCopy();
        this.reflectionCoefficients = reflectioncoeffsFromRequestedOrder;
    }

    /**
     * Getter for the arCoefficients.
     * @return the arCoefficients
     */
    public double[] getArCoefficients() {
        return arCoefficients;
    }

    /**
     * Getter for the reflection coefficients.
     * @return the reflection coefficients
     */
    public double[] getReflectionCoefficients() {
        return reflectionCoefficients;
    }

    /**
     * Check whether the zero-order AR coefficient has been changed.
     * @return False if the zero-order AR coefficient has been changed, otherwise true.
     */
    public boolean isArgumentZeroOrderARCoefficientEqualToOne() {
        return argumentZeroOrderARCoefficientEqualToOne;
    }
}
