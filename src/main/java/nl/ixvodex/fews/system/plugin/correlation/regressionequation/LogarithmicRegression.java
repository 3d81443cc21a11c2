package nl.ixvodex.fews.system.plugin.correlation.regressionequation;

import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.SortUtils;

/**
 * Implementation of logarithmic regression using the following equation:
 * <br> f(x) = A + (B* ln( x ))
 * <br>so that the Ordinary Least Squares method can be used to find the coefficients of the equation
 */

public class LogarithmicRegression extends RegressionEquation
{


    /**
     * Requires at least 3 points and equal-length arrays. The fit runs on (ln x, y), so support
     * values must be positive to give finite sums.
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


        float xdata[] = new float[valuesSupport.length];

        for( int i = 0; i < valuesSupport.length; i++ )
            xdata[ i ] = (float) Math.log( valuesSupport[ i ] );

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
            // ln is undefined for x <= 0, so those inputs give NaN instead of a value.
            if( values[ i ] <= 0 )
                output[ i ] = Float.NaN;
            else
            {
                // Positive infinity also gives NaN. For finite x, x = e gives A + B.
                if( values[ i ] == Float.POSITIVE_INFINITY )
                    output[ i ] = Float.NaN;
                else
                    output[ i ] = (float) ( super.getA() + ( super.getB() * Math.log( values[ i ] ) ) );
            }
        }

        return output;
    }



    @Override
    public String equation()
    {
        return "DATA FIT f(x) = " + super.getFormat().format( super.getA() ) + " + " + super.getFormat().format( super.getB() ) + " * ln( x )";
    }


    @Override
    public String toString()
    {
        return "Logarithmic Regression: f(x) = A + B* ln( x )";
    }


}
