package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

/**
 * Converts Auto-Regressive (AR) coefficients as found by e.g. the
 * Durbin-Levinson recursion into the specific AR coefficients and
 * reflection coefficients belonging to an explicitly stated order ars.
 * In other words, given a set of AR coefficients of order arsmax the reflection
 * coefficients of Burg's algorithm are computed in combination with the specific
 * AR coefficients of order ars ("AR Starting Order").<br>
 * <i>A_specific = Ar2ArsetE(A)</i> returns the AR coefficients of specific
 * order (ars) of the polynomial arCoefficients (arsmax).<br>
 * <i>[A_specific, k] = Ar2ArsetE(A, ars)</i> returns both the AR and the reflection
 * coefficients.
 * <p>
 * This is only possible if ars = arsmax or ars = {arsmax-1, arsmax-2, ..., 0}.
 * The function returns an error otherwise.
 * <p>
 * Consider a signal x of which the AR parameters are determined up to an order
 * arsmax: d(x) = e, in which A(arsmax+1)=arCoefficients(arsmax+1)=arsmaxth-order AR polynomial.
 * <p>
 * The function Ar2ArsetE shall reduce this filter to an AR filter of
 * a specific AR order: a(x) = e(arse+1)(arse+1) = e, in which the a_{arse+1}i's
 * depend on the a_{arsmax+1}i's.
 * This method allows the calculation of the filter for arse+1<arsmax+1. The
 * algorithm for this is only calculated for a fixed order, that is
 * why it is called e.
 * <p>Calling syntax:  <tt>a_ARSearch = Ar2ArsetE(arCoefficients, arsmax)</tt>
 */
public class Ar2ArsetE {


	/**
	 * The AR coefficients
	 */
	private double[] arCoefficients = null;
	

	/**
	 * The reflection coefficients
	 */
	private double[] reflectionCoefficients = null;


	/**
	 * Constructs a new <tt>Ar2ArsetE</tt> instance.
	 * 
	 * @param arCoefficients array of AR coefficients of arbitrary order.
	 */
	public Ar2ArsetE(double[] arCoefficients) {
		// Validation is repeated in the second constructor; a change here usually belongs there
		// too.
		if(arCoefficients == null) {
			throw new IllegalArgumentException("Ar2ArsetE: argument 'arCoefficients' is null.");
		}
		if(arCoefficients.length < 1) {
			throw new IllegalArgumentException("Ar2ArsetE: argument 'arCoefficients' should " +
			"not be an empty array.");
		}
		if(arCoefficients[0] != 1) {
			throw new IllegalArgumentException("Ar2ArsetE: the first element of " +
                    "arCoefficients, the zero-order AR coefficient, must be equal to one. " +
                    "arCoefficients[0] = " + arCoefficients[0]);
		}
		double[] arArray = new double[arCoefficients.length];
		System.arraycopy(arCoefficients, 0, arArray, 0, arCoefficients.length);
		Matrix ar = new Matrix(arArray, 1);
		// max_order is the polynomial order. A single-element input [1] gives order 0, skips the
		// loop and leaves rc = {1}.
		int max_order = ar.getColumnDimension()-1;
		double[] rc = new double[max_order+1];
		// The last coefficient of an order-p polynomial is its own p-th reflection coefficient.
		rc[max_order] = ar.get(0, max_order);
		
		Matrix ar_stack = ar;
		// Step-down recursion: a = (a - k*flip(a)) / (1 - k^2), after which the last element is
		// zero and is dropped. Example [1, 0.5, 0.2]: k = 0.2 gives [1, 0.41667], then k = 0.41667
		// gives [1]. It needs |k| != 1, otherwise inno_var is infinite.
		for(int order = max_order-1; order >= 0; order--) {
			double inno_var = 1.0 / (1.0 - Math.pow(rc[order+1], 2));
			Matrix flippedAr = ArmaUtil.flipLeftToRight(ar);
			Matrix temp = flippedAr.times(rc[order+1]);
			ar = ar.minus(temp).times(inno_var);
			ar = ar.getMatrix(0, 0, 0, ar.getColumnDimension()-2);
			// Set to exactly 1 so that rounding in the division does not drift the leading
			// coefficient.
			ar.set(0, 0, 1);
			// At order 0 the remaining polynomial is [1], so rc[0] is always 1.
			rc[order] = ar.get(0, ar.getColumnDimension()-1);
		}
		// Restores the input polynomial, so getArCoefficients returns the full-order coefficients;
		// only rc carries the step-down results.
		ar = ar_stack;
		this.arCoefficients = ar.getColumnPackedCopy();
		this.reflectionCoefficients = rc;
	}


	/**
	 * Constructs a new <tt>Ar2ArsetE</tt> instance, reducing the AR coefficients
	 * to the specific, given order.
	 * 
	 * @param arCoefficients array of AR coefficients of arbitrary order.
	 * @param requestedOrder the requested order (<= order of arCoefficients)
	 */
	public Ar2ArsetE(double[] arCoefficients, int requestedOrder) {
		if(arCoefficients == null) {
			throw new IllegalArgumentException("Ar2ArsetE: argument 'arCoefficients' is null.");
		}
		if(arCoefficients.length < 1) {
			throw new IllegalArgumentException("Ar2ArsetE: argument 'arCoefficients' should " +
			"not be an empty array.");
		}
		if(arCoefficients[0] != 1) {
			throw new IllegalArgumentException("Ar2ArsetE: the first element of " +
                    "arCoefficients, the zero-order AR coefficient, must be equal to one. " +
                    "arCoefficients[0] = " + arCoefficients[0]);
		}
		if(requestedOrder < 0) {
			throw new IllegalArgumentException("Ar2ArsetE: the requested order must be " +
					"zero or positive. requestedOrder = " + requestedOrder);
		}
		// Valid range is 0 .. arCoefficients.length-1.
		if(requestedOrder >= arCoefficients.length) {
			throw new IllegalArgumentException("Ar2ArsetE: the requested order must be " +
					"less than the number of provided AR coefficients. " +
					"requestedOrder = " + requestedOrder + ", arCoefficients.length = " + arCoefficients.length);
		}
		double[] arArray = new double[arCoefficients.length];
		System.arraycopy(arCoefficients, 0, arArray, 0, arCoefficients.length);
		Matrix ar = new Matrix(arArray, 1);
		// Only one order is ever requested; counter indexes req_order from its end and reaches 0
		// once that order is captured.
		int[] req_order = {requestedOrder};
		
		int max_order = ar.getColumnDimension()-1;
		double[] rc = new double[max_order+1];
		rc[max_order] = ar.get(0, max_order);
		
		int counter = req_order.length;
		double inno_var;
		Matrix[] ar_stack = new Matrix[req_order.length];
		double[] rc_stack = new double[req_order.length];
		
		// When the requested order equals the input order, no step-down is needed; its reflection
		// coefficient is the last input coefficient.
		if (req_order[counter-1] == max_order) {
			ar_stack[counter-1] = ar;
			rc_stack[counter-1] = ar.get(0, ar.getColumnDimension()-1);
			counter--;
		}
		
		for(int order = max_order-1; order >= 0; order--) {
			inno_var = 1.0 / (1.0 - Math.pow(rc[order+1], 2));
			Matrix flippedAr = ArmaUtil.flipLeftToRight(ar);
			Matrix temp = flippedAr.times(rc[order+1]);
			ar = ar.minus(temp).times(inno_var);
			ar = ar.getMatrix(0, 0, 0, ar.getColumnDimension()-2);
			ar.set(0, 0, 1);
			rc[order] = ar.get(0, ar.getColumnDimension()-1);
			// counter > 0 captures the order only once; the loop still runs down to order 0.
			if(counter > 0 && order == req_order[counter-1]) {
				ar_stack[counter-1] = ar;
				rc_stack[counter-1] = rc[order];
				counter--;
			}
		}
		// arCoefficients gets requestedOrder+1 entries, and reflectionCoefficients holds only the
		// single coefficient of that order. Example: order 1 from [1, 0.5, 0.2] gives [1, 0.41667]
		// and {0.41667}.
		ar = ar_stack[0];
		rc = rc_stack;
		this.arCoefficients = ar.getColumnPackedCopy();
		this.reflectionCoefficients = rc;
	}
	
	
	/**
	 * Returns the AR coefficients of the given (or maximum) order. The zero-order AR coefficient,
	 * which is always equal to one, is also in the array at the zero-position. The array is
	 * in ascending order: [A0, A1, A2, ...].
	 * 
	 * @return the AR coefficients
	 */
	public double[] getArCoefficients() {
		return this.arCoefficients;
	}
	
	
	/**
	 * Returns the array of reflection coefficients.
	 * 
	 * @return the reflection coefficients
	 */
	public double[] getReflectionCoefficients() {
		return this.reflectionCoefficients;
	}
}
