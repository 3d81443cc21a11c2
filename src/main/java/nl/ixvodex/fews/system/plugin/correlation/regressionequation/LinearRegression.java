/*
 * Fits f(x) = A + B * x to paired support and forecast values by ordinary least squares, using the
 * inherited calculateLeastSquares, whose results are read back through getA and getB.
 * calculateCoefficients must run first; forecast throws IllegalStateException until it has. After
 * that, forecast maps each x to A + B * x and equation prints the fitted coefficients.
 */
package nl.ixvodex.fews.system.plugin.correlation.regressionequation;

import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.SortUtils;

public class LinearRegression extends RegressionEquation
{


    @Override
    public void calculateCoefficients( float[] valuesSupport, float[] valuesForecast )
    {
        // At least three pairs of equal length are needed, and both checks run before any state
        // changes.
        if( valuesSupport.length < 3 )
            throw new IllegalArgumentException( "Too few data points for calculating regression coefficients" );

        if( valuesSupport.length != valuesForecast.length )
            throw new IllegalArgumentException( "Forecast-data must have same length as Support-data" );

        // Sort a copy of the support data, keeping track of the original indexes

        float[] support = new float[valuesSupport.length];

        // sortIndexes is filled from a sorted copy of the support values. The fit itself uses the
        // unsorted input arrays, so each support value stays matched with its forecast value.
        sortIndexes = new float[support.length];
        for( int i = 0; i < sortIndexes.length; i++ )
            sortIndexes[ i ] = (float) i;

        FloatArrayUtils.copy( valuesSupport, support );
        SortUtils.sort( support, sortIndexes );

        super.calculateLeastSquares( valuesSupport, valuesForecast );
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
        // With A = 1 and B = 2, an x of 3 maps to 7.
        for( i = 0; i < values.length; i++ )
            output[ i ] = super.getA() + ( super.getB() * values[ i ] );

        return output;
    }


    @Override
    public String equation()
    {
        return "DATA FIT f(x) = " + super.getFormat().format( super.getA() ) + " + " + super.getFormat().format( super.getB() ) + " * x";
    }


    @Override
    public String toString()
    {
        return "Linear Regression: f(x) = A + B * x";
    }


}
