/*
 * Holds the outcome of one regression fit: coefficients, RMSE, delta, calculation method, the
 * input it came from and its estimates, plus a PCA estimate set separately. Both equation methods
 * build their text through PCAUtils from the same fields and differ only in the term limit, which
 * the short form fixes at 1.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import nl.ixvodex.util.Clasz;

public class PCAResult {
	public static final Clasz<PCAResult> clasz = Clasz.get( PCAResult.class );
	private double[] coefficients;
	private float rmse;
	private double delta;
	private StandardRegressionCalculator.CalculationMethod calculationMethod;
	private CalculationInput calculationInput;
	private double[] estimates;
	/**
	 * Stays NaN until setEstimatedPcaValue is called.
	 */
	private double estimatedPcaValue = Double.NaN;

	public double getEstimatedPcaValue() {
		return estimatedPcaValue;
	}

	public void setEstimatedPcaValue( double estimatedPcaValue ) {
		this.estimatedPcaValue = estimatedPcaValue;
	}

	public CalculationInput getCalculationInput() {
		return calculationInput;
	}

	public String getShortEquation( boolean padText ) {
		return PCAUtils.getEquation( delta, calculationInput.getSimulatedLocationId(), calculationInput.getTimeSeriesIds(), padText, coefficients, 1 );
	}
	public String getExtendedEquation( boolean padText, int maxNumberOfTerms ) {
		return PCAUtils.getEquation( delta, calculationInput.getSimulatedLocationId(), calculationInput.getTimeSeriesIds(), padText, coefficients, maxNumberOfTerms );
	}

	/**
	 * Array arguments are stored by reference, so the getters hand back the caller's own arrays.
	 */
	public PCAResult( double[] estimates, CalculationInput calculationInput, double[] coefficients, float rmse, double delta, StandardRegressionCalculator.CalculationMethod calculationMethod )
	{
		this.coefficients = coefficients;
		this.rmse = rmse;
		this.delta = delta;
		this.calculationMethod = calculationMethod;
		this.calculationInput = calculationInput;
		this.estimates = estimates;
	}

	public double[] getEstimates() {
		return estimates;
	}

	public StandardRegressionCalculator.CalculationMethod getCalculationMethod() {
		return calculationMethod;
	}

	public double[] getCoefficients() {
		return coefficients;
	}

	public float getRmse() {
		return rmse;
	}

	public double getDelta() {
		return delta;
	}
}
