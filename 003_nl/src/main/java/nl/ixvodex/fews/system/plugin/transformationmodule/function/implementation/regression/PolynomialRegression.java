/*
 * Fits a polynomial of the configured order to paired x/y data by least squares. It builds the
 * normal equations from power sums, solves them by Gaussian elimination and back substitution, and
 * stores the coefficients in the base class, indexed by power. calculateCoefficients must run
 * before forecast, because forecast throws until the initialized flag is set.
 * calculateCoefficients also records an R-square by running the base class's linear fit of
 * observed values against fitted values. equation prints the fitted form, and toString prints the
 * generic form.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

public class PolynomialRegression extends RegressionEquation {

	private String name = "Polynomial Regression";

	public PolynomialRegression ( int order ) {
		super.setOrder ( order );
	}

	/*
	 * (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.RegressionEquation#calculateCoefficients(float[], float[])
	 */
	public void calculateCoefficients( float[ ] xData, float[ ] yData ) {
		if ( xData.length < 3 ) {
			throw new IllegalArgumentException ( "Too few data points for calculating regression coefficients" );
		}
		if ( xData.length != yData.length ) {
			throw new IllegalArgumentException ( "Forecast-data must have same length as Support-data" );
		}

		calculatePolynomial(xData, yData);
		super.setInitialized ( true );
		
		// The initialized flag is set just above, so forecast can run here; it evaluates the
		// fitted polynomial at every input x.
		float [] calculatedData = forecast(xData);
		float [] tempCoeffs = getCoefficients();
		float [] coeffs = new float[tempCoeffs.length];
		
		//store the coefficients because they are overwritten by calculateR_Square()
		System.arraycopy(tempCoeffs,0,coeffs,0,tempCoeffs.length);
		// Regressing observed y on fitted y gives R-square as their squared correlation. The a and
		// b of that fit are written into slots 0 and 1 of the same array that getCoefficients
		// returned.
		calculateR_Square( calculatedData, yData );
		// Restores the polynomial coefficients, so only r_square is kept from the linear fit.
		setCoefficients(coeffs);

	}

	protected void calculatePolynomial( float[ ] xData, float[ ] yData ) {
		if ( xData.length != yData.length ) {
			throw new IllegalArgumentException ( "X data array must have same length as Y data array" );
		}
		int order = super.getOrder ( );
		super.setCloseToSingularity(false);
		// Normal-matrix entry [i][j] is the sum of x^(i+j), so powers 0 to 2*order are needed; for
		// example, order 2 needs 5 sums.
		double[ ] sumXi = new double[ order + order + 1 ];

		for ( int i = 0 ; i < sumXi.length ; i++ ) {
			for ( int j = 0 ; j < xData.length ; j++ ) {
				sumXi[ i ] += Math.pow(xData[ j ] , i);
				// A sum that overflowed to positive infinity compares greater than
				// Double.MAX_VALUE, which stops the fit.
				if ( sumXi[ i ] > Double.MAX_VALUE ) {
					throw new RuntimeException("Power of the polynomial is too high. Computation stopped");
				}
			}
		}

		double[ ] sumXiYi = new double[ order + 1 ];

		for ( int i = 0 ; i < sumXiYi.length ; i++ ) {
			for ( int j = 0 ; j < xData.length ; j++ ) {
				sumXiYi[ i ] += yData[ j ] * Math.pow  ( xData[ j ] , ( i ) );
			}
		}

		// Example: order 1 with x = 1, 2, 3 gives sumXi = [3, 6, 14] and matrix [[3, 6], [6, 14]].
		double[ ][ ] matrixA = new double[ order + 1 ][ order + 1 ];

		for ( int i = 0 ; i < matrixA.length ; i++ ) {
		  for ( int j = 0 ; j < matrixA.length ; j++ ) {
			matrixA[ i ][ j ] = sumXi[ i + j ];
		  }
		}

		// Implementing Gauss Algorithm to work out the coefficients
		double mik;

//	 Perform row operations to convert Matrix to upper triangular form

		for ( int k = 0 ; k < matrixA.length - 1 ; k++ )
		{
			// find row pivot
			int i = k;

			// Takes the first row from k downward whose entry in column k exceeds the threshold,
			// not the largest one; if no row qualifies, i ends at matrixA.length.
			do {
			  if ( Math.abs( matrixA[ i ][ k ] ) > CLOSE_TO_SINGULARITY) {
				break;
			  }
			  i = i + 1;
			} while ( i < matrixA.length);

			// swap row if pivot not equal to current row (pivot found in row different from current row)
			if ( ( i > k ) )
			{
			  // When no row qualifies, the last row is used so that the checks and the swap below
			  // stay in range.
			  if ( ( i == matrixA.length ) ) {
				i = matrixA.length - 1;
			  }

			  // A tiny pivot only sets the flag, but an exactly zero pivot throws.
			  if ( Math.abs(matrixA[ i ][ k ])  < CLOSE_TO_SINGULARITY) {
				super.setCloseToSingularity(true);

				//if pivot element is 0 then singularity has occured 
				if ( Math.abs( matrixA[ i ][ k ] ) == 0) {
					throw new RuntimeException(
					"Matrix is singular. The coefficients can not be calculated with current set of data points");
				}
			  }

			  double temp;

			  // Columns before k are already zero in both rows, so the swap starts at k.
			  for ( int j = k ; j < matrixA.length ; j++ )
			  {
				temp = matrixA[ k ][ j ];
				matrixA[ k ][ j ] = matrixA[ i ][ j ];
				matrixA[ i ][ j ] = temp;
			  }

			  temp = sumXiYi[ k ];
			  sumXiYi[ k ] = sumXiYi[ i ];
			  sumXiYi[ i ] = temp;
			}

			// update remaining rows
			for ( i = k + 1 ; i < matrixA.length ; i++ )
			{
			  // The multiplier makes row i's entry in column k cancel; that entry is set to zero
			  // directly instead of being computed.
			  mik = matrixA[ i ][ k ] / matrixA[ k ][ k ];
			  matrixA[ i ][ k ] = 0;

			  for ( int j = k + 1 ; j < matrixA.length ; j++ ) {
				matrixA[ i ][ j ] = matrixA[ i ][ j ] - ( mik * matrixA[k][j] );
			  }

			  sumXiYi[ i ] = sumXiYi[ i ] - ( ( mik * sumXiYi[ k ] ) );
			}
		}

		// find unknown coefficients using back substitution (back propagation)
		float[ ] x = new float[ order + 1 ];

		// The elimination loop never checks the last diagonal entry, so it gets the same near-zero
		// and zero test here.
		if ( Math.abs( matrixA[ order ][ order ] ) < CLOSE_TO_SINGULARITY ) {
			super.setCloseToSingularity(true);
			if ( Math.abs( matrixA[ order ][ order ] ) == 0 ) {
				throw new RuntimeException(
				"Matrix is singular. The coefficients can not be calculated with current set of data points");
			}
		}
		x[ order ] = ( float ) ( sumXiYi[ order ] / matrixA[ order ][ order ] );
		float sum;

		// x[i] is recomputed after each term is added, so only the value after the last column
		// counts. For i equal to order, the inner loop does not run, and the value set above
		// stands.
		for ( int i = order ; i >= 0 ; i-- )
		{
			sum = 0;

			for ( int j = i + 1 ; j < matrixA.length ; j++ ) {
				sum = sum + ( ( float ) ( matrixA[ i ][ j ] * x[ j ] ) );
				x[ i ] = ( float ) ( ( sumXiYi[ i ] - sum ) / matrixA[ i ][ i ] );
			}
		}

		super.setCoefficients ( x );
	}

	/*
	 * (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.RegressionEquation#forecast(float[])
	 */
	public float[ ] forecast( float[ ] xData ) {
		if ( !super.isInitialized ( ) ) {
			throw new IllegalStateException("Coefficients must be calculated before forecast can be run");
		}
		float forecastData[ ] = new float[ xData.length ];
		float[] coefficients = super.getCoefficients();
		int order = super.getOrder ( );
		for ( int i = 0 ; i < xData.length ; i++ ) {
			// Example: coefficients [1, 2, 3] at x = 2 give 1 + 4 + 12 = 17.
			for ( int j = 0 ; j < ( order + 1 ) ; j++ ) {
				forecastData[ i ] += coefficients[ j ] * Math.pow ( xData[ i ] , ( j ) );
			}
		}
		return forecastData;
	}

	/*
	 * (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.RegressionEquation#equation()
	 */
	public String equation() {
		StringBuffer func = new StringBuffer();
		func.append(name + " f(x) = ");
		float[] a = super.getCoefficients();
		int order = super.getOrder();

	  	// Example: order 2 with coefficients 1, 2, 3 gives "Polynomial Regression f(x) = 1 + 2 *
	  	// x^1 + 3 * x^2".
	  	for (int i=0; i<(order +1);i++) {
	  		func.append(getFormat().format(a[ i ]));
	  		if (i > 0) {
	  			func.append(" * x^");
	  			func.append(i);
	  		}
	  		if (i < order)
	 			func.append(" + ");
	  	}
		return func.toString();
	}

	/*
	 * (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.RegressionEquation#toString()
	 */
	public String toString() {
		return( name + ": f(x) = C0x^0 + C1*x^1 + ... + Cn*x^n, (n<=4)");
	}

}
