package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;
import nl.ixvodex.fews.system.data.config.correlationeventsets.CorrelationEventSet;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;

import nl.ixvodex.util.Clasz;

/**
 * Placeholder equation: fitting does nothing and forecast always returns an empty array.
 */
public class NoneRegression extends RegressionEquation
{
	/**
	 * Input is never read, so arrays of any length, or null, are accepted.
	 */
	public void calculateCoefficients( float[] xValues, float[] yValues ) {	}

	public float[] forecast( float[] xValues ) {
		// Result length is zero whatever the length of xValues.
		return Clasz.floats.emptyArray();
	}

	public void calculateCoefficients( CorrelationEventSet correlationEventSet ) {	}

	public String equation() {
		return "<none>";
	}

	public String toString() {
		// Delegating keeps printed output identical to the equation text.
		return equation();
	}
}
