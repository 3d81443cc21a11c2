package nl.ixvodex.fews.system.plugin.correlation.regressionequation;

/**
 * Implementation of power regression using the following equation:
 * <br> f(x) = A * x^B
 * <br>and then rewritten as:
 * <br>  log( f(x) ) = log (A) + (B * log( x ))
 * <br>so that the Ordinary Least Squares method can be used to find the coefficients of the equation
 * <br>A = exp ( log( A ) )
 */

public class PowerRegression extends RegressionEquation
{


    /**
     * Requires at least 3 points and equal-length arrays. The fit runs on (ln x, ln y) pairs, so
     * support and forecast values must be positive.
     */
    @Override
    public void calculateCoefficients( float[] valuesSupport, float[] valuesForecast )
    {
        if( valuesSupport.length < 3 )
            throw new IllegalArgumentException( "Too few data points for calculating regression coefficients" );

        if( valuesSupport.length != valuesForecast.length )
            throw new IllegalArgumentException( "Forecast-data must have same length as Support-data" );

        float xdata[] = new float[valuesSupport.length];
        float ydata[] = new float[valuesForecast.length];

        for( int i = 0; i < valuesSupport.length; i++ )
        {
            xdata[ i ] = (float) Math.log( valuesSupport[ i ] );
            ydata[ i ] = (float) Math.log( valuesForecast[ i ] );
        }

        super.calculateLeastSquares( xdata, ydata );

        // The fitted intercept is ln(A), so it is turned back into A.
        super.setA( (float) Math.exp( super.getA() ) );

        super.setInitialized( true );
    }


    @Override
    public float[] forecast( float[] values ) // values are the x values you want to calculate the corresponding y values for
    {
        if( !super.isInitialized() )
            throw new IllegalStateException( "Coefficients must be calculated before forecast can be run" );

        float[] output = new float[values.length];
        // For example, A = 2 and B = 0.5 give f(4) = 4.
        for( int i = 0; i < values.length; i++ )
            output[ i ] = (float) ( super.getA() * Math.pow( values[ i ], super.getB() ) );

        return output;
    }


    @Override
    public String equation()
    {
        return "DATA FIT f(x) = " + super.getFormat().format( super.getA() ) + " * x ^ " + super.getFormat().format( super.getB() );
    }


    @Override
    public String toString()
    {
        return "Power Regression: f(x) = A * x ^ B";
    }


}
