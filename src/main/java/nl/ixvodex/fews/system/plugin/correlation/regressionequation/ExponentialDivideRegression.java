package nl.ixvodex.fews.system.plugin.correlation.regressionequation;

import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.SortUtils;

/**
 * Implementation of exponential regression using the following equation:
 * <br> f(x) = A * exp (B / x )
 * <br>and then rewritten as:
 * <br>  log( f(x) ) = log (A) + (B * (1/x) )
 * <br>so that the Ordinary Least Squares method can be used to find the coefficients of the equation
 * <br>A = exp ( log( A ) )
 */

public class ExponentialDivideRegression extends RegressionEquation
{


    /**
     * Requires at least 3 points and equal-length arrays. The fit runs on (1/x, ln y) pairs, so y
     * values must be positive: ln(0) is negative infinity and ln of a negative number is NaN.
     */
    @Override
    public void calculateCoefficients( float[] valuesSupport, float[] valuesForecast )
    {
        float A;

        if( valuesSupport.length < 3 )
            throw new IllegalArgumentException( "Too few data points for calculating regression coefficients" );

        if( valuesSupport.length != valuesForecast.length )
            throw new IllegalArgumentException( "Forecast-data must have same length as Support-data" );

        // Sort a copy of the support data, keeping track of the original indexes

        float[] support = new float[valuesSupport.length];

        sortIndexes = new float[support.length];
        for( int i = 0; i < sortIndexes.length; i++ )
            sortIndexes[ i ] = (float) i;

        FloatArrayUtils.copy( valuesSupport, support );
        SortUtils.sort( support, sortIndexes );


        // Then we create the x_data and y_data arrays which are used in the calculateLeastSquares method

        float xdata[] = new float[valuesSupport.length];
        float ydata[] = new float[valuesForecast.length];

        for( int i = 0; i < valuesSupport.length; i++ )
        {
            // For example, x = 4 gives 0.25. A zero support value gives infinity.
            xdata[ i ] = 1F / valuesSupport[ i ];
            ydata[ i ] = (float) Math.log( valuesForecast[ i ] );
        }

        super.calculateLeastSquares( xdata, ydata );

        // The fitted intercept is ln(A), so it is turned back into A. For example, 0.693 becomes
        // about 2.
        A = super.getA();
        super.setA( (float) Math.exp( A ) );

        super.setInitialized( true );
    }


    @Override
    public float[] forecast( float[] values ) // values are the x values you want to calculate the corresponding y values for
    {
        int i;
        float[] output;

        if( !super.isInitialized() )
            throw new IllegalStateException( "Coefficients must be calculated before forecast can be run" );

        output = new float[values.length];
        for( i = 0; i < values.length; i++ )
            output[ i ] = (float) ( super.getA() * Math.exp( super.getB() / values[ i ] ) );


        return output;
    }


    @Override
    public String equation()
    {
        return "DATA FIT f(x) = " + super.getFormat().format( super.getA() ) + " *  exp( " + super.getFormat().format( super.getB() ) + " / x )";
    }


    @Override
    public String toString()
    {
        return "Exponential Regression: f(x) = A * exp( B / x )";
    }


}
