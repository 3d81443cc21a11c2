package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import nl.ixvodex.fews.castor.CorrelationEquationsComplexType;
import nl.ixvodex.fews.castor.types.EquationEnumStringType;
import nl.ixvodex.util.FloatArrayUtils;

/**
 * Holds coefficients, R square, polynomial order and state flags for all equation types.
 */
public abstract class RegressionEquation implements Comparable {

	/**
	 * Pivot magnitude below which a matrix is flagged as close to singular.
	 */
	static final float CLOSE_TO_SINGULARITY = 0.00001f;
	private float[ ] coefficients;
	private float r_square;
	private int order;
	private boolean initialized;
	private boolean closeToSingularity;
	/**
	 * Shared by all instances. Every constructor call sets it to five fraction digits again.
	 */
	private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance ( Locale.ENGLISH );

	/**
	 * Shared instance, returned for a null or unmatched configuration.
	 */
	public static final RegressionEquation NONE = new NoneRegression();

	private static final int FORECASTSIZE = 100;
	private float [] forecastXdata = null;
	private float [] forecastYdata = null;
	private float maxX;
	private float minX;

	/**
	 * Constructor
	 */
	protected RegressionEquation ( ) {
		// the English locale keeps the point as decimal separator,
		// so the format of e.g. the number 1.2 won't become 1,2 in a country with , as decimal point
		NUMBER_FORMAT.setMaximumFractionDigits ( 5 );
		// Default slots: a at index 0, b at index 1. Subclasses needing more coefficients replace
		// the array.
		coefficients = new float[2];
	}

	/**
	 * Factory for creating a (specific) RegressionEquation subclass
	 *
	 * @param corrCT the configured equation, may be null
	 * @return the matching RegressionEquation, or NONE if there is no match
	 */
	public static RegressionEquation instance( CorrelationEquationsComplexType corrCT){
		if (corrCT == null) {
			return RegressionEquation.NONE;
		}
		EquationEnumStringType eqCSEST = corrCT.getEquationType();
		if (eqCSEST == EquationEnumStringType.EXPONENTIAL_DIVIDE ) {
			return new ExponentialDivideRegression();
		}
		else if (eqCSEST == EquationEnumStringType.EXPONENTIAL_MULTIPLY ) {
			return new ExponentialMultiplyRegression();
		}
		else if (eqCSEST == EquationEnumStringType.HYPERBOLIC ) {
			return new HyperbolicRegression();
		}
		else if (eqCSEST == EquationEnumStringType.LOGARITHMIC ) {
			return new LogarithmicRegression();
		}
		else if (eqCSEST == EquationEnumStringType.POLYNOMIAL ) {
			int orderPol = corrCT.getPolynomialOrder ( );
			return new PolynomialRegression(orderPol);
		}
		else if (eqCSEST == EquationEnumStringType.POWER ) {
			return new PowerRegression();
		}
		else if (eqCSEST == EquationEnumStringType.SIMPLE_LINEAR ) {
			return new LinearRegression();
		}
		else if (eqCSEST == EquationEnumStringType.MULTIPLE_LINEAR ) {
			return new MultipleLinearRegression();
		}

		// Unknown equation types fall back to NONE instead of failing.
		return RegressionEquation.NONE;
	}

	/**
	 * Calculates coefficients based on supportData and forecastData
	 *
	 * @param xData the x data
	 * @param yData the y data
	 */
	public abstract void calculateCoefficients ( float[ ] xData, float[ ] yData );

	/**
	 * Calculates coefficients based on the given CorrelationEventSet
	 *
	 * @param correlationEventSet the CorrelationEventSet
	 * @throws IllegalStateException if calculation was not successful
	 */

	public void calculateCoefficients(CorrelationEventSet correlationEventSet) {
		if (correlationEventSet == null) throw new NullPointerException ("Argument correlationEventSet missing");
		// Cleared first, so a failure below leaves the equation marked as not calculated.
		setInitialized(false);
		forecastXdata = null;
		forecastYdata = null;

		ArrayList < Integer > selectedEvents = getSelectedEventIndices(correlationEventSet);
		String[] upDS_LocationIds = correlationEventSet.getUpstreamLocationIds();
		if (upDS_LocationIds.length == 0) {
			throw new IllegalStateException(this +" : No support location data available");
		}
		if (selectedEvents.size() < 3) {
			throw new IllegalStateException(this +" : Too few data points for calculating regression coefficients" + " for forecast location and parameter " +
				correlationEventSet.getDownstreamLocationId() + " and " + correlationEventSet.getDownstreamParameterId());
		}
		// Sums of per-location extremes, matching xData as the summed upstream values per event.
		// They bound the curve built in initForecastData.
		maxX = FloatArrayUtils.sum(correlationEventSet.getMaxUpstreamValues());
		minX = FloatArrayUtils.sum(correlationEventSet.getMinUpstreamValues());
		float[] xData = new float[selectedEvents.size()];
		float[][] xIndep = new float[upDS_LocationIds.length][selectedEvents.size()];
		float[] yData = new float[selectedEvents.size()];
		Integer index;
		for (int i = 0; i < selectedEvents.size(); i++) {
			index = selectedEvents.get(i);
			yData[i] = correlationEventSet.getDownstreamLocationValue(index);
			float[] xLocations = correlationEventSet.getUpstreamLocationValues(index);
			// Multiple linear regression keeps one row per upstream location and one column per
			// event. Other types collapse the locations into a single x by summation.
			if (this instanceof MultipleLinearRegression) {
				for (int j = 0; j < xLocations.length; j++) {
					xIndep[j][i] = xLocations[j];
				}
			} else {
				xData[i] = FloatArrayUtils.sum(xLocations);
			}
		}
		if (this instanceof MultipleLinearRegression) {
			((MultipleLinearRegression) this).calculateCoefficients(xIndep, yData);
		} else {
			calculateCoefficients(xData, yData);
		}
	}

	/**
	 * Returns a List of Integers indicating which parts of the series are used in correlation.
	 *
	 * @param correlationEventSet the CorrelationEventSet
	 * @return the Indices array
	 */
	private ArrayList < Integer > getSelectedEventIndices ( CorrelationEventSet correlationEventSet ) {

		ArrayList < Integer > retval = new ArrayList < Integer > ( );

		for ( int i = 0 ; i < correlationEventSet.getEventCount ( ) ; i++ ) {
			if ( correlationEventSet.isEventActive ( i ) ) {
				retval.add ( i );
			}
		}

		return retval;
	}

	/**
	 * Calculates the forecast values for the given x data
	 *
	 * @param xData the x data
	 * @return the forecast values
	 */
	public abstract float[ ] forecast ( float[ ] xData );
	
	/**
	 * 
	 * @return the equation of the curve with a and b filled in its content, 
	 * 		   for example(power y = 1.02300 * x^0.54100)
	 */
	public abstract String equation();

	public int forecastSize ( ) {
		return FORECASTSIZE;
	}

	public float getForecastXdata ( int index ) {
		if ( !isInitialized ( ) ) return Float.NaN;
		// A fit with more than two coefficients has no single x axis, so no curve is offered.
		if ( this instanceof MultipleLinearRegression && coefficients.length > 2 ) return Float.NaN;
		// Built once on first access and then reused until coefficients are recalculated from an event set.
		if ( forecastXdata == null ) {
			initForecastData ( );
		}
		if ( index < 0 || index >= forecastXdata.length ) {
			return Float.NaN;
		} else {
			return forecastXdata[ index ];
		}
	}

	public float getForecastYdata ( int index ) {
		if ( !isInitialized ( ) ) return Float.NaN;
		if ( this instanceof MultipleLinearRegression && coefficients.length > 2 ) return Float.NaN;
		if ( forecastYdata == null ) {
			initForecastData ( );
		}
		if ( index < 0 || index >= forecastYdata.length ) {
			return Float.NaN;
		} else {
			return forecastYdata[ index ];
		}
	}

	/**
	 * Convenience method for updating 'a' coefficient (A.k.a. y-intersection)
	 * @param a coefficent a
	 */
	public void setA ( float a ) {
		coefficients[ 0 ] = a;
	}

	/**
	 * Convenience method for updating 'b' coefficient
	 * @param b the 'b' coefficient
	 */
	public void setB ( float b ) {
		coefficients[ 1 ] = b;
	}

	/**
	 * method to set r_square variable
	 * @param r_square
	 */
	public void setR_Square( float r_square ) {
		this.r_square = r_square;
	}

	/**
	 * Convenience method for updating initialized
	 * @param initialized initialized
	 */
	public void setInitialized( boolean initialized ) {
		this.initialized = initialized;
	}

	/**
	 * Convenience method for retrieving 'a' coefficient
	 * @return the 'a' coefficient
	 */
	public float getA(  ) {
		return coefficients[ 0 ];
	}

	/**
	 * Convenience method for retrieving 'b' coefficient
	 * @return the 'b' coefficient
	 */
	public float getB(  ) {
		return coefficients[ 1 ];
	}

	/**
	 * Returns all coefficients
	 * @return array containing all coefficients
	 */
	public float[ ] getCoefficients(  ) {
		// Returns the live array, so changes by the caller alter this equation.
		return coefficients;
	}

	/**
	 * method to set coefficients
	 * @param coef
	 */
	public void setCoefficients( float[ ] coef ) {
		// Stores the reference as given.
		this.coefficients = coef;
	}

	/**
	 * Returns the number format used for writing the equations
	 * @return the number format
	 */
	protected static NumberFormat getFormat( ) {
		return NUMBER_FORMAT;
	}

	/**
	 * Returns true if the coefficents are calculated, otherwise false
	 * @return boolean
	 */
	public boolean isInitialized( ) {
		return initialized;
	}

	public boolean isCloseToSingularity ( ) {
		return closeToSingularity;
	}

	/**
	 * method to set close to singularity
	 * @param closeToSingularity
	 */
	protected void setCloseToSingularity( boolean closeToSingularity ) {
		this.closeToSingularity = closeToSingularity;
	}

	/**
	 * Returns the R square
	 * @return float
	 */
	public float getR_Square(  ) {
		return r_square;
	}

	/**
	 * method to get order for polynomial as long as other equations do not need an order
	 * @return the order
	 */
	public int getOrder ( ) {
		return order;
	}

	/**
	 * method to set order for polynomial as long as other equations do not need an order
	 * @param order
	 */
	public void setOrder ( int order ) {
		this.order = order;
	}

	/**
	 * Creates and returns a new CorrelationEquationsComplexType based on the subclass of this type
	 *
	 * @return newly created CorrelationEquationsComplexType
	 */
	public CorrelationEquationsComplexType getEquationType( ){
		CorrelationEquationsComplexType retval = new CorrelationEquationsComplexType();
		if (this instanceof ExponentialDivideRegression ) {
			retval.setEquationType(EquationEnumStringType.EXPONENTIAL_DIVIDE);
		}
		else if (this instanceof ExponentialMultiplyRegression ) {
			retval.setEquationType(EquationEnumStringType.EXPONENTIAL_MULTIPLY);
		}
		else if (this instanceof HyperbolicRegression ) {
			retval.setEquationType(EquationEnumStringType.HYPERBOLIC);
		}
		else if (this instanceof LogarithmicRegression ) {
			retval.setEquationType(EquationEnumStringType.LOGARITHMIC);
		}
		else if (this instanceof PolynomialRegression ) {
			retval.setEquationType(EquationEnumStringType.POLYNOMIAL);
			retval.setPolynomialOrder( getOrder() );
		}
		else if (this instanceof PowerRegression ) {
			retval.setEquationType(EquationEnumStringType.POWER);
		}
		else if (this instanceof LinearRegression ) {
			retval.setEquationType(EquationEnumStringType.SIMPLE_LINEAR);
		}
		else if (this instanceof MultipleLinearRegression ) {
			retval.setEquationType(EquationEnumStringType.MULTIPLE_LINEAR);
		}
		return retval;
	}
	/**
	 * Calculates the linear coefficients a and b and the R square of the given data
	 *
	 * @param xData the x data
	 * @param yData the y data
	 */
	protected void calculateR_Square( float[ ] xData ,float[ ] yData )
	{
		double b , a ;
		double calcRSquare ;

		if ( xData.length != yData.length ) {
			throw new IllegalArgumentException( this + " : X data array must have same length as Y data array" );
		}

		double sumX , sumY , sumX2 , sumY2 ;
		double sumXY ;    
		sumY = sumX = sumXY = sumX2 = sumY2  = 0.0 ;

		int max = xData.length;
		for( int i = 0 ; i < max ; i++ )
		{
			sumY += yData[ i ];
			sumX += xData[ i ];
			sumXY += yData[ i ] * xData[ i ];
			sumY2 += yData[ i ] * yData[ i ];
			sumX2 += xData[ i ] * xData[ i ];

		}

		double sxy = sumXY - sumX * sumY / max;
		double sxx = sumX2 - sumX * sumX / max;

		// With all x equal, sxx is 0 and b becomes infinite or NaN.
		b = sxy / sxx;
		a = sumY / max - b * sumX / max;
		// Example: x = 1,2,3 and y = 2,4,6 give sxy = 28 - 24 = 4, sxx = 14 - 12 = 2 and syy = 56
		// - 48 = 8. So b = 2, a = 4 - 2*2 = 0 and R square = 16 / 8 / 2 = 1.
		calcRSquare = sxy * sxy / ( sumY2 - sumY * sumY / max ) / sxx;

		setA((float)a);
		setB((float)b);          
		setR_Square((float)calcRSquare);
	}

	/**
	 * Compares on equality first, then on the toString representation.
	 *
	 * @param o the other Object
	 * @return 0 if equal
	 */
	public int compareTo ( Object o ) {
		if ( this.equals ( o ) ) {
			return 0;
		} else {
			// Distinct instances with the same toString compare as 0.
			return this.toString ( ).compareTo ( o.toString ( ) );
		}
	}

	/**
	 * Creates forecast data based on coefficients
	 *
	 * Note - first calculate coefficients before call this method !
	 *
	 */
	private void initForecastData ( ) {
		forecastXdata = new float[ FORECASTSIZE ];
		forecastYdata = new float[ FORECASTSIZE ];
		float xp = ( float )Math.floor ( minX );
		// Equal steps from floor(minX) towards ceil(maxX), stopping one step short. For example,
		// minX 0.4 and maxX 9.2 give step 0.1 and points 0 to 9.9.
		float steps = ( float )( ( Math.ceil ( maxX ) - xp )/ (double) FORECASTSIZE );

		for ( int i = 0 ; i < FORECASTSIZE ; i++ ) {
			forecastXdata[ i ] = xp;
			xp += steps;
		}
		// Any forecast failure leaves an all-zero curve instead of propagating.
		try {
			forecastYdata = forecast ( forecastXdata );
		} catch ( Exception e ) {
			forecastYdata = new float [ FORECASTSIZE ];
		}
	}
}
