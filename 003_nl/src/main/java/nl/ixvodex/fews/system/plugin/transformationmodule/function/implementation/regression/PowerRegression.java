/*
 * Fits y = A * x^B by taking natural logs of both series, running the base class's linear
 * least-squares fit on them, and turning the intercept back into A with exp. forecast raises each
 * x to the power B and scales it by A, and it throws until calculateCoefficients has set
 * initialized.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

public class PowerRegression extends RegressionEquation {
	private String name = "Power Regression";

	public void calculateCoefficients(float[] xData, float[] yData) {
		if ( xData.length < 3 ) {
			throw new IllegalArgumentException ( "Too few data points for calculating regression coefficients" );
		}
		if ( xData.length != yData.length ) {
			throw new IllegalArgumentException ( "Forecast-data must have same length as Support-data" );
		}

		float[] tempXData = new float[xData.length];
		float[] tempYData = new float[yData.length ];
		for ( int i=0; i< xData.length; i++ ) {
			// Zero or negative values turn into negative infinity or NaN here and carry into the
			// fit.
			tempXData[ i ] = ( float) Math.log(xData[i]);
			tempYData[ i ] = ( float) Math.log(yData[i]);
		}
		// The stored R-square describes the straight-line fit of ln y against ln x.
		super.calculateR_Square ( tempXData , tempYData  );

		// a(b) is the coefficent, but converted into exp! function f(x) = a * x^b
		super.setA(( float ) Math.exp(super.getA())); 

		super.setInitialized(true);
	}

	public String equation() {
		return name+" f(x) = "+getFormat().format(super.getA())+" * x^"+getFormat().format(super.getB());
	}

	public String toString() {
		return name+": f(x) = A * x^B";
	}

	public float[] forecast(float[] xData) {

		if (!super.isInitialized()) {
			throw new IllegalStateException("Coefficients must be calculated before forecast can be run");
		}
		float [] forecastData = new float[ xData.length ];		
		for (int i = 0; i < xData.length; i++) {
			forecastData[ i ] = ( float ) (super.getA() * (Math.pow(xData[i],super.getB())));
		}
		return forecastData;

	}
}
