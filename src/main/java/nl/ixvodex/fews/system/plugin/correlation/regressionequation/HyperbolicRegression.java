package nl.ixvodex.fews.system.plugin.correlation.regressionequation;

import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.SortUtils;

/**
 * Implementation of hyperbolic regression using the following equation:
 * <br> f(x) = A + (B * (1/x) )
 * <br>so that the Ordinary Least Squares method can be used to find the coefficients of the equation
 */

public class HyperbolicRegression extends RegressionEquation
{


    /**
     * Requires at least 3 points and equal-length arrays. The fit runs on (1/x, y), so a zero
     * support value feeds infinity into the least-squares sums.
     */
    @Override
    public void calculateCoefficients( float[] valuesSupport, float[] valuesForecast )
    {
        if( valuesSupport.length < 3 )
            throw new IllegalArgumentException( "Too few data points for calculating regression coefficients" );

        if( valuesSupport.length != valuesForecast.length )
            throw new IllegalArgumentException( "Forecast-data must have same length as Support-data" );

        // Sort a copy of the support data, keeping track of the original indexes

        float[] support = new float[valuesSupport.length];

        sortIndexes = new float[support.length];
        for( int i = 0; i < sortIndexes.length; i++ )
            sortIndexes[ i ] = i;

        FloatArrayUtils.copy( valuesSupport, support );
        SortUtils.sort( support, sortIndexes );


        float xdata[] = new float[support.length];

        for( int i = 0; i < valuesSupport.length; i++ )
            xdata[ i ] = 1F / valuesSupport[ i ];

        // y is fitted without transformation, so getA and getB are the final coefficients.
        super.calculateLeastSquares( xdata, valuesForecast );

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
        {
            if( values[ i ] == Float.NaN )
                output[ i ] = Float.NaN;
            else
            {
                // At x = 0 the B / x term is dropped and A is returned.
                if( values[ i ] == 0 )
                    output[ i ] = super.getA();
                else
                    output[ i ] = super.getA() + ( super.getB()  / values[ i ] );
            }
        }

        return output;
    }


    @Override
    public String equation()
    {
        return "DATA FIT f(x) = " + super.getFormat().format( super.getA() ) + " + " + super.getFormat().format( super.getB() ) + " / x";
    }


    @Override
    public String toString()
    {
        return "Hyperbolic Regression: f(x) = A + B / x";
    }


}
