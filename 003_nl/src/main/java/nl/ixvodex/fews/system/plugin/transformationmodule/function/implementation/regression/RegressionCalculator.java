package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import nl.ixvodex.util.timeseries.TimeSeriesArray;

/**
 * Class has the functionality to do single and multiple linear
 * regression analysis.
 *
 */
public interface RegressionCalculator
{
	public PCAResults getPcaResults();

	public void clear();

	public boolean analyse( CalculationInput calcIn, long excitationTime,
		TimeSeriesArray[] regressorTimeSeriesArrays, TimeSeriesArray eventTimeSeriesArray );

	/**
	 * Declared to throw Exception, so callers must handle any failure of the estimate.
	 */
	public double getEstimate( long excitationTime,	TimeSeriesArray[] regressorTimeSeriesArrays ) throws Exception;
}
