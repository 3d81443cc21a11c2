package nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod;

import Jama.Matrix;

/**
 * This class will solve the system (A * z^-1)*x(z) = (C * z^-1)*e(z).
 * This is done by convolution of the signal (E) with the polynomial C,
 * prepending the initialization data convolved with A, and finally
 * deconvolving the requested data (solution) for x with A.
 * The polynomials must be entered as a single-column matrix in which the row
 * index corresponds with the exponent of the corresponding z.
 * So A polynomial: a0 + a1 z^-1 + a2 z^-2 ... will be entered
 * as a matrix as follows:<br>
 * { row   1:    a0
 * 2:    a1
 * 3:    a2
 * ...}<br>
 * <p>Calling syntax:
 * <tt>x = ArmaFilter.armaFilterE(matrixE, matrixAr, matrixMa)</tt>
 * <tt>x = ArmaFilter.armaFilterE(matrixE, matrixAr, matrixMa, xIni, eIni)</tt>
 */
public class ArmaFilter {
	
	/**
	 * Filters the signal e and creates the filtered signal x if the filter is given
	 * A(z)*x = C(z)*e
	 * 
	 * @param matrixE the signal e, one column with one row per time step
	 * @param matrixAr the AR polynomial A, one column, first element equal to one
	 * @param matrixMa the MA polynomial C, one column, first element equal to one
	 * @return x, the filtered signal
	 * @throws IllegalArgumentException if any of the dimensions of
	 * 		the signal or the other matrices are not correct or zero,
	 * 		or the first element in matrixAr or/and matrixMa is not 1.
	 */
	public static Matrix armaFilterE(Matrix matrixE, Matrix matrixAr, Matrix matrixMa) {
		// Empty initial values are padded with zeros, so the filter starts from rest.
		Matrix matrixXIni = new Matrix(0,1);
		Matrix matrixEIni = new Matrix(0,1);
		Matrix x = armaFilterE(matrixE, matrixAr, matrixMa, matrixXIni, matrixEIni);
		return x;
    }

	
	/**
	 * Filters the signal e and creates the filtered signal x if the filter is given
	 * A(z)*x = C(z)*e
	 * 
	 * @param matrixE the signal e, one column with one row per time step
	 * @param matrixAr the AR polynomial A, one column, first element equal to one
	 * @param matrixMa the MA polynomial C, one column, first element equal to one
	 * @param matrixXIni initial values of x, one column. Only the last arOrder rows
	 * 			are used; if there are fewer, zeros are added at the top.
	 * @param matrixEIni initial values of e, one column. Only the last maOrder rows
	 * 			are used; if there are fewer, zeros are added at the top.
	 * @return x the filtered signal
	 * @throws IllegalArgumentException if any of the dimensions of
	 * 		the signal or the other matrices are not correct or zero,
	 * 		or the first element in matrixAr or/and matrixMa is not 1.
	 */
	public static Matrix armaFilterE(Matrix matrixE, Matrix matrixAr, Matrix matrixMa,
			Matrix matrixXIni, Matrix matrixEIni) {
		
		if(matrixE == null) {
			throw new IllegalArgumentException
			("ArmaFilter.armaFilterE: argument 'matrixE' missing.");
		}
		if(matrixE.getRowDimension() < 1) {
			throw new IllegalArgumentException
			("ArmaFilter.armaFilterE: argument 'matrixE' should not be an empty matrix.");
		}
		if(matrixAr == null) {
			throw new IllegalArgumentException
			("ArmaFilter.armaFilterE: argument 'matrixAr' missing.");
		}
		if(matrixMa == null) {
			throw new IllegalArgumentException
			("ArmaFilter.armaFilterE: argument 'matrixMa' missing.");
		}
		if(matrixXIni == null) {
			throw new IllegalArgumentException
			("ArmaFilter.armaFilterE: argument 'matrixXIni' missing.");
		}
		if(matrixEIni == null) {
			throw new IllegalArgumentException
			("ArmaFilter.armaFilterE: argument 'matrixEIni' missing.");
		}
		if(matrixAr.get(0,0) != 1) {
			throw new IllegalArgumentException
			("ArmaFilter.armaFilterE: the first element of matrixAr, the zero-order AR " +
			"coefficient, must be equal to one.");
		}
		if(matrixMa.get(0,0) != 1) {
			throw new IllegalArgumentException
			("ArmaFilter.armaFilterE: the first element of matrixMa, the zero-order MA " +
			"coefficient, must be equal to one.");
		}
		
		Matrix e = matrixE.copy();
		Matrix v;
		Matrix v_ini;
		Matrix ar = matrixAr.copy();
		Matrix ma = matrixMa.copy();
		Matrix x_ini = matrixXIni.copy();
		Matrix e_ini = matrixEIni.copy();
		double x[];
		int ar_order = ar.getRowDimension()-1;
		int ma_order = ma.getRowDimension()-1;
		if (ar_order < 0) {
			throw new IllegalArgumentException
			("ArmaFilter.armaFilterE: AR order should be positive or zero.");
		}
		if (ma_order < 0) {
			throw new IllegalArgumentException
			("ArmaFilter.armaFilterE: MA order should be positive or zero.");
		}
		double e_zeros_temp[]; 
		int n_zeros;
		int n_e_ini;
		int n_x_ini;
		n_e_ini = e_ini.getRowDimension();
		n_x_ini = x_ini.getRowDimension();
		
		// Zeros go on top so the newest initial values stay at the bottom, next to e.
		if (n_e_ini < ma_order) {
			n_zeros = ma_order-n_e_ini;
			e_zeros_temp = ArmaUtil.zeros(n_zeros);
			Matrix e_zeros = new Matrix (e_zeros_temp, n_zeros);
			e_ini = ArmaUtil.appendMatrixToBottom(e_zeros, e_ini);
		}
		if (n_x_ini < ar_order) {
			n_zeros = ar_order-n_x_ini;
			double x_zeros_temp[] = ArmaUtil.zeros(n_zeros);
			Matrix x_zeros = new Matrix (x_zeros_temp, n_zeros); 
			x_ini = ArmaUtil.appendMatrixToBottom(x_zeros, x_ini);
		}
		// Only the last order rows are kept; older rows of longer initial arrays are ignored.
		int end_e_ini = e_ini.getRowDimension();
		e_ini = e_ini.getMatrix(end_e_ini-ma_order, end_e_ini-1, 0, 0);
		int end_x_ini = x_ini.getRowDimension();
		x_ini = x_ini.getMatrix(end_x_ini-ar_order, end_x_ini-1, 0, 0);

		// e is now ma_order history rows followed by the N rows of matrixE.
		e = ArmaUtil.appendMatrixToBottom(e_ini, e);
		int n_e = e.getRowDimension();

		// conv(e, C) from shift ma_order gives n_e values: N outputs that use the full MA history,
		// then ma_order tail values.
		double[] vArray = convolE(e, ma, ma_order, ma_order+n_e-1);
		v = new Matrix(vArray, vArray.length);
		// With ar_order 0, x_ini is empty and convolE would reject the range 0..-1.
		if (x_ini.getRowDimension() < 1) {
			v_ini = new Matrix(0,1);
		}
		else {
			// These are the first ar_order terms of A*x_ini; dividing by A reproduces x_ini as the
			// first ar_order quotient entries, so the solution continues from the initial values.
			double[] v_iniArray = convolE(ar, x_ini, 0, ar_order-1);
			v_ini = new Matrix(v_iniArray, v_iniArray.length);
		}
		Matrix temp = ArmaUtil.appendMatrixToBottom(v_ini, v);  		// These must be added in a separate step to make them correct in the later deconv step.
		Matrix v_zeros = new Matrix(ar_order,1,0);
		// The trailing zeros make the quotient n_e + ar_order long.
		v = ArmaUtil.appendMatrixToBottom(temp, v_zeros);
		// Skipping the reproduced x_ini and the tail leaves N values, one per row of matrixE.
		// Example: A = [1, -0.5], C = [1], x_ini = [2], e = [0] gives v = [2, 0, 0], quotient [2,
		// 1], result [1].
		x = deconvolE(v, ar, ar_order, n_e+ar_order-ma_order-1);
		return new Matrix(x,x.length);
	}
	
	
	/**
	 * Deconvolute two row-vectors to find the solution sub-array of vector.
	 * 
	 * @param vectorX the numerator vector
	 * @param vectorY the denominator vector
	 * @param shift1 the first shift of interest when calculating z from x/y
	 * @param shift2 the last shift of interest when calculating z from x/y
	 * @return the calculated output, a double array of the requested sub-shift-range,
	 * 			or the single quotient x[0]/y[0] if vectorX is as long as vectorY.
	 * @throws IllegalArgumentException if any argument is null,
	 * 			or if the shift1 or shift2 values are not valid
	 */
	private static double[] deconvolE(Matrix vectorX, Matrix vectorY, int shift1, int shift2) {

		if(vectorX == null) {
			throw new IllegalArgumentException
			("ArmaSel.deconvol_e: argument 'vectorX' missing.");
		}
		if(vectorY == null) {
			throw new IllegalArgumentException
			("ArmaSel.deconvol_e: argument 'vectorY' missing.");
		}
		double[] x = vectorX.getColumnPackedCopy();
		double[] y = vectorY.getColumnPackedCopy();
		// The quotient has x.length - y.length + 1 entries. x.length < y.length is always
		// rejected; x.length == y.length passes only with shift1 = shift2 = 0 and yields {x[0]/y[0]}.
		if(shift1 < 0 || shift2 >= x.length-y.length+1 || shift1 > shift2) {
			throw new IllegalArgumentException
			("ArmaSel.deconvol_e: invalid range for sub array of result in shift1 and shift2.");
		}

		double z[], subArrayZ[];
		if (x.length > y.length) {
			z = ArmaUtil.deconv(x, y);
			subArrayZ = new double[shift2-shift1+1];
			for(int i=shift1; i<=shift2; i++)
				subArrayZ[i-shift1] = z[i];
		}
		else {
			subArrayZ = new double[] {x[0] / y[0]};
		}
		return subArrayZ;
	}
	
	
	/**
	 * Convolute two row-vectors to find the sub-shift-range of interest.
	 * 
	 * @param vectorX row-vector [0 0 1 -0.7].
	 * 		NOTE: The first value represents the zeroth order; the second value represents
	 * 		the -1'st order etc.
	 * @param vectorY row-vector [1 -0.7].
	 * 		NOTE: The first value represents the zeroth order; the second value represents
	 * 		the -1'st order etc.
	 * @param shift1 which shift are you interested in when calculating z from x*y
	 * @param shift2 up to which shift are you interested in when calculating z from x*y
	 * @return the calculated output, a double array of the requested sub-shift-range
	 * @throws IllegalArgumentException if any argument is null,
	 * 			or if the shift1 or shift2 values are not valid
	 */
	private static double[] convolE(Matrix vectorX, Matrix vectorY, int shift1, int shift2) {
		if(vectorX == null) {
			throw new IllegalArgumentException
			("ArmaSel.convol_e: argument 'vectorX' missing.");
		}
		if(vectorY == null) {
			throw new IllegalArgumentException
			("ArmaSel.convol_e: argument 'vectorY' missing.");
		}
		double[] x = vectorX.getColumnPackedCopy();
		double[] y = vectorY.getColumnPackedCopy();
		// The full convolution has x.length + y.length - 1 entries.
		if(shift1 < 0 || shift2 >= x.length+y.length-1 || shift1 > shift2) {
			throw new IllegalArgumentException
			("ArmaSel.convol_e: invalid range for sub array of result in shift1 and shift2.");
		}

		double z[];
		z = ArmaUtil.conv(x, y);
		double[] subArrayZ = new double[shift2-shift1+1];
		for(int i=shift1; i<=shift2; i++) {
			subArrayZ[i-shift1] = z[i];
		}
		return subArrayZ;
	}
}
