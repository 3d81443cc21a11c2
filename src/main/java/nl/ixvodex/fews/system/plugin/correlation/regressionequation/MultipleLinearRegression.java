package nl.ixvodex.fews.system.plugin.correlation.regressionequation;

import java.util.Arrays;

import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.SortUtils;

/**
 * Support data is laid out as [variable][sample]. Coefficient 0 is the constant and coefficient k
 * belongs to x_k.
 */
public class MultipleLinearRegression extends RegressionEquation
{

    /**
     * Needs at least one variable, and every series as long as valuesForecast. The number of
     * samples must be at least the number of variables plus 1, e.g. 2 variables need 3 samples.
     */
    public void calculateCoefficients( float[][] valuesSupport, float[] valuesForecast )
    {
        if( valuesSupport.length == 0 )
            throw new IllegalArgumentException( "No data points for calculating regression coefficients." );

        if( valuesSupport[ 0 ].length != valuesForecast.length )
            throw new IllegalArgumentException( "Forecast-data must have same length as Support-data" );

        if( valuesForecast.length < valuesSupport.length + 1 )
            throw new IllegalArgumentException( "Too few data points for calculating regression coefficients.\nRequire at least: nr X variables + 1 data points." );

        // Sort a copy of the first support series, keeping track of the original indexes

        float[] support = new float[valuesSupport[ 0 ].length];

        sortIndexes = new float[support.length];
        for( int i = 0; i < sortIndexes.length; i++ )
            sortIndexes[ i ] = i;

        FloatArrayUtils.copy( valuesSupport[ 0 ], support );
        SortUtils.sort( support, sortIndexes );

        calculateLeastSquares( valuesSupport, valuesForecast );
        super.setInitialized( true );
    }


    /**
     * Here the Ordinary Least Squares formula is used:
     * <br> O.L.S:     B = (X'*X)(-1) * (X'*Y)
     * <br> where X is the matrix of independent variables (x1, x2, ..., xn and the constant value: 1)
     * <br> and Y is the data matrix of dependent variables.
     * <br> The (') symbol means the transpose, not the derivative.
     * <br> The (-1) symbol means the inversed matrix!
     */

    private void calculateLeastSquares( float[][] xdata, float[] ydata )
    {
        int i, j, k, nrVar, nrData;

        if( xdata.length == 0 )
            throw new IllegalArgumentException( "No data points for calculating regression coefficients." );

        if( xdata[ 0 ].length != ydata.length )
            throw new IllegalArgumentException( "X data array must have same length as Y data array" );

        if( xdata[ 0 ].length + 1 < xdata.length )
            throw new IllegalArgumentException( "Too few data points for calculating regression coefficients.\nRequire at least: nr X variables + 1 data points." );


        // It is actually the transpose (X') of the matrix that is created, i.e. X' below

        nrVar = xdata.length;
        nrData = xdata[ 0 ].length;
        // Row 0 is all ones so that coefficient 0 becomes the intercept. Row i holds variable i -
        // 1.
        float[][] x = new float[nrVar + 1][nrData];

        for( i = 0; i < x.length; i++ )
        {
            if( i == 0 )
                Arrays.fill( x[ 0 ], 1F );
            else
                System.arraycopy( xdata[ i - 1 ], 0, x[ i ], 0, nrData );
        }

        double sum;
        // These matrices are 1-based: row 0 and column 0 stay unused. With one variable, coefP is
        // 3 x 3 and only [1..2][1..2] is filled.
        double[] coefB = new double[nrVar + 2];
        double[][] coefP = new double[nrVar + 2][nrVar + 2];
        double[][] invP = new double[nrVar + 2][nrVar + 2];


        // The below matrices represent the following equation:
        //  B = (X'*X)(-1) * (X'*Y)

        for( i = 1; i <= nrVar + 1; i++ )
        {
            // the following code lines defines the B variable of the equation!

            sum = 0;
            for( k = 0; k < nrData; k++ )
                sum = sum + ( x[ i - 1 ][ k ] * ydata[ k ] );
            coefB[ i ] = sum;

            // the following code lines defines the P variable (i.e. (X'*X)) of the equation!

            for( j = 1; j <= nrVar + 1; j++ )
            {
                sum = 0;
                for( k = 0; k < nrData; k++ )
                    sum = sum + ( x[ i - 1 ][ k ] * x[ j - 1 ][ k ] );
                coefP[ i ][ j ] = sum;
            }
        }

        // invert P, i.e. (X'*X)(-1)
        invP = inverse( coefP );

        // finally from (X'*X)(-1) * (X'*Y), we know (X'*Y) and (X'*X)(-1), i.e. B and inverse(P)
        // so the multiplication of these leads to the coefficients arrays C[i]

        float[] coefficients = new float[nrVar + 1];

        // coefficients[k] comes from row k + 1 of the inverse, which shifts the 1-based matrix
        // back to a 0-based array.
        for( k = 0; k <= nrVar; k++ )
        {
            sum = 0;
            for( j = 1; j <= nrVar + 1; j++ )
                sum += invP[ k + 1 ][ j ] * coefB[ j ];
            coefficients[ k ] = (float) sum;
        }

        super.setCoefficients( coefficients );
    }


    /**
     * this is a replacement for the matlab inv() function
     * it calculates the inverse of a matrix
     */

    private double[][] inverse( double[][] coefP )
    {
        // Adjugate method: entry [j][i] is the cofactor of [i][j] divided by the determinant.
        double[][] coefB;
        int length;

        length = coefP.length - 1;
        coefB = new double[length + 1][length + 1];

        double d = det( coefP );
        super.setCloseToSingularity( false );

        // A small determinant only sets the near-singularity flag. Only an exact zero stops the
        // calculation, because the division below would otherwise be by zero.
        if( d < 0.00001F ) // matrix is close to singular
        {
            super.setCloseToSingularity( true );

            if( d == 0 ) // singular matrix: the variables are linearly dependent
                throw new RuntimeException( "Matrix is singular. The coefficients can not be calculated with current set of data points" );
        }


        int i, j, m, n, theColumn, theRow, factor;
        double temp;
        double[][] minor;

        for( i = 1; i <= length; i++ )
        {
            for( j = 1; j <= length; j++ )
            {
                // minor is 1-based as well, with index 0 unused. Row i and column j of coefP are
                // skipped when it is filled.
                minor = new double[length][length];
                m = 1;
                while( m <= length - 1 )
                {
                    theColumn = ( m < j ) ? m : m + 1;
                    n = 1;
                    while( n <= length - 1 )
                    {
                        theRow = ( n < i ) ? n : n + 1;
                        minor[ n ][ m ] = coefP[ theRow ][ theColumn ];
                        n++;
                    }
                    m++;
                }

                // The sign is +1 when i + j is even. For example, i = 1, j = 2 gives 1.5, which is
                // not whole, so the sign is -1.
                temp = ( (float) ( i + j ) / 2 );
                factor = ( temp == Math.round( temp ) ? 1 : -1); // cofactor sign

                // the formula used to calculate the inverse is:  inv(A) = A'/det(A) ,
                // where A' is the transpose of the cofactor matrix of A
                coefB[ j ][ i ] = det( minor ) * factor / d;
            }
        }

        return coefB;
    }



    /**
     * this is a replacement for the matlab det() function
     * it calculates the determinant of a matrix
     */

    private double det( double[][] coef )
    {
        int m, n, length, theColumn, factor;
        double sum;
        double[][] minor;

        length = coef.length - 1;

        if( length == 1 )
            return coef[ 1 ][ 1 ];		// recursion reached the end

        // expansion along the first row, hence the coef[1][i]
        sum = 0;
        factor = 1;
        for( int i = 1; i <= length; i++ )
        {
            // Zero entries add nothing, so their minors are skipped; the sign still alternates
            // below.
            if( coef[ 1 ][ i ] != 0 )
            {
                minor = new double[length][length];
                m = 1;
                while( m <= length - 1 )
                {
                    theColumn = ( m < i ) ? m : m + 1;
                    n = 1;
                    while( n <= length - 1 )
                    {
                        minor[ n ][ m ] = coef[ n + 1 ][ theColumn ];
                        n++;
                    }
                    m++;
                }
                sum += coef[ 1 ][ i ] * factor * det( minor ); 	// recursion used
            }
            factor = -factor;	// cofactor sign
        }


        return sum;
    }


    /**
     * Treats the single array as the only variable, so the fit becomes A + B1 * x1.
     */
    @Override
    public void calculateCoefficients( float valuesSupport[], float valuesForecast[] )
    {
        float[][] floats = new float[1][];
        floats[ 0 ] = valuesSupport;

        calculateCoefficients( floats, valuesForecast );
    }


    @Override
    public float[] forecast( float values[] )
    {
        float[][] xvalues = new float[1][];
        xvalues[ 0 ] = values;

        return forecast( xvalues );
    }


    /**
     * values must hold one series per fitted variable, laid out [variable][sample]. The output
     * length follows the first series.
     */
    public float[] forecast( float[][] values )
    {
        int i, j;
        float[] coefficients;
        float[] output;

        if( !super.isInitialized() )
            throw new IllegalStateException( "Coefficients must be calculated before forecast can be run" );

        coefficients = super.getCoefficients();

        if( values.length != coefficients.length - 1 )
            throw new IllegalArgumentException( "Length of input values does not match the length of calculated coefficients!\nInput length: " + values.length + ", Coefficients length: " + ( coefficients.length - 1 ) );

        output = new float[values[ 0 ].length];
        for( i = 0; i < output.length; i++ )
        {
            output[ i ] = coefficients[ 0 ];
            for( j = 1; j < coefficients.length; j++ )
                output[ i ] += coefficients[ j ] * values[ j - 1 ][ i ];
        }

        return output;
    }


    @Override
    public String equation()
    {
        StringBuffer buffer = new StringBuffer( "DATA FIT f(x) = " );
        float[] coefficients = super.getCoefficients();

        // Coefficients are appended as raw floats, not through getFormat as in the other
        // equations.
        buffer.append( coefficients[ 0 ] );

        if( coefficients.length > 1 )
        {
            for( int i = 1; i < coefficients.length; i++ )
            {
                buffer.append( " + " );
                buffer.append( coefficients[ i ] );
                buffer.append( "*x_" );
                buffer.append( i );
            }
        }

        return buffer.toString();
    }


    @Override
    public String toString()
    {
        return "Linear Regression: f(x) = A + B1 * x1 + B2 * x2 + ... + Bn * xn";
    }


}
