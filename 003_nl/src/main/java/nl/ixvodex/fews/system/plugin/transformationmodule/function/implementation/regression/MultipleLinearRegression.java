package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.util.Arrays;

/**
 * Multiple Linear Regression. Calculates least squares coefficients Ai (A0 ... An) for a formula
 * f(x) = A0 + A1*x1 + ... + An * xn
 */
public class MultipleLinearRegression extends RegressionEquation
{
	private static final String name = "Multiple Linear Regression";

	/**
	 * Marks the equation initialized only after the coefficients were stored; if the least-squares
	 * step throws, the flag keeps its earlier value.
	 */
	public void calculateCoefficients( float[][] xValues, float[] yValues )
	{
		calculateLeastSquares( xValues, yValues );
		super.setInitialized( true );
	}

	/**
	 * For n input variables calculate coefficients of equation
	 * f(Y) = A0 + A1*X1 + ... + An*Xn
	 * This method solves the matrix equation
	 * T = A * D
	 * By calculating coefficients
	 * A = T * D inv
	 * @param xValues n arrays with x values
	 * @param yValues array with y values
	 */
	private void calculateLeastSquares( float[][] xValues, float[] yValues )
	{
		if ( xValues.length == 0 ) throw new IllegalArgumentException( "No data points for calculating regression coefficients.");
		if ( xValues[0].length != yValues.length ) throw new IllegalArgumentException( "X data array must have same length as Y data array" );
		if ( xValues[0].length < xValues.length + 1 ) throw new IllegalArgumentException( "Too few data points for calculating regression coefficients.\n" +
			"Require at least: nr X variables + 1 data points." );

		// Each xValues row is one variable and must hold nrPoints values, but only the first row's
		// length is checked.
		int nrX = xValues.length;
		int nrPoints = xValues[0].length;

		// D matrix with rows the x-values, columns this row of x-values
		float[][] D = new float[nrX+1][nrPoints];
		// rows are same as x-values
		for ( int i = 0; i < D.length; i++ )
		{
			 // row 0 all values are 1
			if ( i == 0 ) Arrays.fill( D[0], 1 );
			else System.arraycopy( xValues[i-1], 0, D[i], 0, nrPoints );
		}

		// T vector of x.y values
		// use size of n+2 with interval [1,n+1] for usage of inverse method with indices [1, n]
		double[] T = new double[nrX+2];
		// DT solution is symmetrical
		double[][] DT = new double[nrX+2][nrX+2];

		// Builds the normal equations DT = D * D transposed and T = D * y. Both are 1-based with
		// index 0 unused, as inverse() and det() expect. With one variable, DT[1][1] is the number
		// of points.
		for ( int i = 1; i <= nrX+1; i++ )
		{
			double tValue = 0;
			for ( int j = 0; j < nrPoints; j++ )
			{
				// Ti = sum (Dij * Yj), where Y values are stored in 0-based array
				tValue += D[i-1][j] * yValues[j];
			}
			T[i] = tValue;

			for ( int k = 1; k <= nrX+1; k++ )
			{
				double dtValue = 0;
				for ( int j = 0; j < nrPoints; j++ ) dtValue += D[i-1][j] * D[k-1][j];
				DT[i][k] = dtValue;
			}
		}

		// get A coefficients, A = T * D inv
		double[][] DTinv = inverse( DT );

		// multiply each row of DTinv with T: first coefficient is constant A0, then A1, etc
		float[] newCoeffs = new float[nrX+1];
		// Row i+1 of the 1-based inverse gives coefficient Ai, so newCoeffs[0] is the constant A0.
		for ( int i = 0; i <= nrX; i++ ) // process Ai
		{
			double coeffValue = 0;
			for ( int k = 1; k <= nrX+1; k++ ) // process t value
				coeffValue += DTinv[i+1][k] * T[k];
			newCoeffs[i] = (float)coeffValue;
		}

		super.setCoefficients( newCoeffs );
	}


	/**
	 * Matrix inverse, working on arrays with first row/column index at 1.
	 *
	 * @param xx The square matrix to be inverted.
	 * @return The inverted matrix.
	 */
	private double[][] inverse( double[][] xx )
	{
		// Index 0 is unused, so k is the matrix size. Every entry needs a determinant by cofactor
		// expansion, so the cost grows factorially with the number of variables.
		int k = xx.length - 1;
		double[][] x_inverse = new double[k + 1][k + 1];

		double xx_det = det( xx );

		// check if matrix is not moving close to singularity.
		if ( xx_det < 1e-5 )
		{
			// Any determinant below 1e-5 only raises the near-singularity flag; only an exact zero
			// aborts.
			super.setCloseToSingularity( true );
			if ( xx_det == 0 )
				throw new RuntimeException( "Matrix is singular. The coefficients can not be calculated with current set of data points" );
		}
		for ( int i = 1; i <= k; i++ )
		{
			for ( int j = 1; j <= k; j++ )
			{
				double[][] xx_offdet = new double[k][k];

				int m = 0;
				for ( int i3 = 1; i3 <= k - 1; i3++ )
				{
					if ( i3 < j )
						m = i3;
					else
						m = i3 + 1;
					int l = 0;

					for ( int j3 = 1; j3 <= k - 1; j3++ )
					{
						if ( j3 < i )
							l = j3;
						else
							l = j3 + 1;
						// Fills the minor without row i and column j, stored transposed;
						// transposing does not change its determinant.
						xx_offdet[j3][i3] = xx[l][m];
					}
				}

				// Cofactor sign (-1)^(i+j): (i+j)/2 is whole only for an even sum. For example,
				// i=1 and j=2 give 1.5, so the sign is -1.
				double dmultiplier = ( i + j ) / 2F;
				int imultiplier;
				if ( dmultiplier == Math.round( dmultiplier ) )
					imultiplier = 1;
				else
					imultiplier = -1;
				// Writing at [j][i] transposes the cofactors, so the result is adjugate /
				// determinant.
				x_inverse[j][i] = det( xx_offdet ) * imultiplier / xx_det;
			}
		}
		return x_inverse;
	}

	/**
	 * Determinant by cofactor expansion along the first row, working on arrays with first row/column index at 1.
	 */
	private double det( double[][] xx )
	{
		int k = xx.length - 1;
		// A 1x1 matrix occupies a 2x2 array because index 0 is unused.
		if ( k == 1 )
			return xx[1][1];
		double s_det = 0;
		int j5 = 1;
		for ( int j = 1; j <= k; j++ )
		{
			// Zero entries add nothing and are skipped, but the alternating sign still flips for
			// them.
			if ( xx[1][j] != 0 )
			{
				int k5 = 0;
				double[][] xx_sub = new double[k][k];

				for ( int j4 = 1; j4 <= k - 1; j4++ )
				{
					if ( j4 < j )
						k5 = j4;
					else
						k5 = j4 + 1;
					for ( int j3 = 1; j3 <= k - 1; j3++ )
						xx_sub[j3][j4] = xx[j3 + 1][k5];

				}

				s_det = s_det + xx[1][j] * j5 * det( xx_sub );
			}
			j5 = -j5;
		}

		return s_det;
	}

	@Override
	public void calculateCoefficients( float[] xValues, float[] yValues )
	{
		float[][] xInputs = new float[1][];
		xInputs[0] = xValues;
		calculateCoefficients( xInputs, yValues );
	}

	@Override
	public float[] forecast( float[] xValues )
	{
		float[][] xInputs = new float[1][];
		xInputs[0] = xValues;
		return forecast( xInputs );
	}

	/**
	 * @param xyValues 2D array with
	 *          1st dimension: array of x values
	 *          2nd dimension: same length as array with Y values
	 * @return The estimated Y values.
	 */
	public float[] forecast( float[][] xyValues )
	{
		if ( !super.isInitialized() ) throw new IllegalStateException( "Coefficients must be calculated before forecast can be run");

		float[] coefficients = super.getCoefficients();

		if ( xyValues.length != coefficients.length - 1 )
			throw new IllegalArgumentException( "Length of input values does not match the length of calculated coefficients!\n" +
				"Input length: " + xyValues.length + ", Coefficients length: " + ( coefficients.length - 1 ) );

		// Output length follows the first x row; every other row must be at least that long.
		float[] estimatedValues = new float[xyValues[0].length];

		for ( int i = 0; i < estimatedValues.length; i++ )
		{
			// f(Y) = A0 + A1*X1 + ... + An*Xn
			estimatedValues[i] = coefficients[0];
			// add others from i = 1
			for ( int j = 1; j < coefficients.length; j++ )
				estimatedValues[i] += coefficients[j] * xyValues[j-1][i];
		}
		return estimatedValues;
	}

	@Override
	public String equation()
	{
		StringBuilder draftEquation = new StringBuilder( "Multiple Linear Regression f(x) = " );
		float[] coefficients = super.getCoefficients();
		draftEquation.append( coefficients[0] );
		if ( coefficients.length > 1 )
		{
			for ( int i = 1; i < coefficients.length; i++ )
				draftEquation.append( " + " ).append( coefficients[i] ).append( "*x_" ).append( i );
		}

		return draftEquation.toString();
	}

	@Override
	public String toString() { return "Multiple Linear Regression: f(x) = A + B1 * x1 + B2 * x2 + ... + Bn * xn"; }
}
