/*
 * Fits a polynomial of the order from getOrder to paired support and forecast values, and
 * evaluates it. calculateCoefficients builds an augmented matrix of power sums, triangulates it,
 * and back-substitutes into the coefficient array held by the base class, then marks the equation
 * initialized. forecast and equation read those stored coefficients, lowest power first. Each fit
 * first clears the close-to-singular flag, and a tiny pivot sets it again.
 */
package nl.ixvodex.fews.system.plugin.correlation.regressionequation;

/**
 * Implementation of polynomial regression of the order set with setOrder:
 * <br> f(x) = A0 + A1 * x + A2 * x^2 + ... + An * x^n
 * <br>The coefficients are the least squares solution of the normal equations (X'*X) * A = X'*Y,
 * solved by Gaussian elimination with partial pivoting.
 */

public class PolynomialRegression extends RegressionEquation
{


    /**
     * Requires at least 3 points, more than the order, and equal-length arrays.
     */
    @Override
    public void calculateCoefficients( float[] valuesSupport, float[] valuesForecast )
    {
        int order = getOrder();

        // Even order 0 needs three points. Only the count is checked, not whether the x values
        // differ.
        if( valuesSupport.length < 3 || valuesSupport.length <= order )
            throw new IllegalArgumentException( "Too few data points for calculating regression coefficients" );

        if( valuesSupport.length != valuesForecast.length )
            throw new IllegalArgumentException( "Forecast-data must have same length as Support-data" );

        int n = order + 1;
        // Row i, column j holds the sum of x^(i+j), and column n holds the sum of x^i * y. For
        // order 1 with x = 1, 2, 3, row 0 becomes [3, 6, sum of y].
        double[][] p = new double[n][n + 1];

        for( int k = 0; k < valuesSupport.length; k++ )
        {
            for( int i = 0; i < n; i++ )
            {
                double xi = Math.pow( valuesSupport[ k ], i );
                for( int j = 0; j < n; j++ )
                    p[ i ][ j ] += xi * Math.pow( valuesSupport[ k ], j );
                p[ i ][ n ] += xi * valuesForecast[ k ];
            }
        }

        // Gaussian elimination with partial pivoting
        super.setCloseToSingularity( false );
        for( int col = 0; col < n; col++ )
        {
            // Swapping the row with the largest entry in this column into place keeps the divisor
            // used below as large as possible.
            int pivot = col;
            for( int row = col + 1; row < n; row++ )
                if( Math.abs( p[ row ][ col ] ) > Math.abs( p[ pivot ][ col ] ) )
                    pivot = row;
            double[] temp = p[ col ];
            p[ col ] = p[ pivot ];
            p[ pivot ] = temp;

            // A small pivot only sets the flag. Just an exact zero stops the fit, so callers read
            // isCloseToSingularity afterwards to judge the coefficients.
            if( Math.abs( p[ col ][ col ] ) < CLOSE_TO_SINGULARITY )
            {
                super.setCloseToSingularity( true );
                if( p[ col ][ col ] == 0 )
                    throw new RuntimeException( "Matrix is singular. The coefficients can not be calculated with current set of data points" );
            }

            for( int row = col + 1; row < n; row++ )
            {
                double factor = p[ row ][ col ] / p[ col ][ col ];
                // Columns left of col are already zero in these rows. The loop runs to n so the
                // right-hand side is reduced too.
                for( int j = col; j <= n; j++ )
                    p[ row ][ j ] -= factor * p[ col ][ j ];
            }
        }

        float[] coefficients = new float[n];
        // Back substitution starts at the last row, so every coefficient with a higher index is
        // already solved. Index i is the power of x.
        for( int i = n - 1; i >= 0; i-- )
        {
            double sum = p[ i ][ n ];
            for( int j = i + 1; j < n; j++ )
                sum -= p[ i ][ j ] * coefficients[ j ];
            coefficients[ i ] = (float) ( sum / p[ i ][ i ] );
        }

        // This replaces the base array, so getA and getB then read A0 and A1.
        super.setCoefficients( coefficients );
        super.setInitialized( true );
    }


    @Override
    public float[] forecast( float[] values ) // values are the x values you want to calculate the corresponding y values for
    {
        if( !super.isInitialized() )
            throw new IllegalStateException( "Coefficients must be calculated before forecast can be run" );

        float[] coefficients = super.getCoefficients();
        float[] output = new float[values.length];
        for( int i = 0; i < values.length; i++ )
        {
            // Horner's scheme, e.g. A0 = 1, A1 = 2, A2 = 3 give f(2) = 17.
            double y = 0;
            for( int j = coefficients.length - 1; j >= 0; j-- )
                y = y * values[ i ] + coefficients[ j ];
            output[ i ] = (float) y;
        }

        return output;
    }


    @Override
    public String equation()
    {
        float[] coefficients = super.getCoefficients();
        StringBuffer buffer = new StringBuffer( "DATA FIT f(x) = " );
        buffer.append( super.getFormat().format( coefficients[ 0 ] ) );
        for( int i = 1; i < coefficients.length; i++ )
        {
            buffer.append( " + " );
            buffer.append( super.getFormat().format( coefficients[ i ] ) );
            // Coefficients 1, 2, 3 give "DATA FIT f(x) = 1 + 2 * x + 3 * x^2".
            buffer.append( i == 1 ? " * x" : " * x^" + i );
        }
        return buffer.toString();
    }


    @Override
    public String toString()
    {
        return "Polynomial Regression: f(x) = A0 + A1 * x + ... + An * x^n";
    }


}
