/*
 * Estimates one value of a simulated series at time zero from historical and current observed and
 * simulated series, using a ModelResultEstimator set up from the configured complex type.
 * calculate reads both the complex type and the time zero, so setFunctionComplexType and
 * setTimeZero must be called before it. When the estimate is NaN, or time zero does not fit either
 * output time step, nothing is written. Otherwise the estimate goes into estimatedCurrentSimulated
 * and the RMSE of the chosen PCA result goes into errorStatistics, both at time zero.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression;

import java.util.Date;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.PrincipalComponentAnalysisComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Calculation;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.openapi.transformationmodule.Output;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.FunctionComplexTypeConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Simple implementation of principle component analysis.
 * Input: at least one historical time series, both simulated and observed.
 * Output: best simulated time series
 */
public class PCAFunction implements Calculation, FunctionComplexTypeConsumer, InputDataLoadingType, TimeZeroConsumer
{
	/**
	 * Observed inputs are arrays of series while simulated inputs are single series; each
	 * historical and current pair is handed to the estimator together.
	 */
	@Input TimeSeriesArray[] historicalObserved = null;
	@Input TimeSeriesArray historicalSimulated = null;
	@Input TimeSeriesArray[] currentObserved = null;
	@Input TimeSeriesArray currentSimulated = null;
	@Output TimeSeriesArray estimatedCurrentSimulated = null;
	@Output TimeSeriesArray errorStatistics = null;

	private PrincipalComponentAnalysisComplexType principalComponentAnalysisComplexType = null;
	/**
	 * Long.MIN_VALUE stays in place until setTimeZero is called, and calculate uses whatever value
	 * is here.
	 */
	private long timeZero = Long.MIN_VALUE;
	private static final Logger log = LogManager.getLogger();

	public void setFunctionComplexType(FunctionBaseComplexType complexType) throws Exception
	{
		this.principalComponentAnalysisComplexType = (PrincipalComponentAnalysisComplexType)complexType;
	}

	public Type getInputDataLoadingType()
	{
		return Type.LOCATION_SET;
	}

	public void setTimeZero( long timeZero )
	{
		this.timeZero = timeZero;
	}

	public void calculate() throws Exception
	{
		ModelResultEstimator.RmseCalculationMethod method = determineRmseMethod();
		// Without a configured maximum, NaN is passed to the estimator instead.
		float maxEstimatedValue =  principalComponentAnalysisComplexType.hasMaxEstimatedValue() ? principalComponentAnalysisComplexType.getMaxEstimatedValue() : Float.NaN;
		ModelResultEstimator modelResultEstimator = new ModelResultEstimator(
			principalComponentAnalysisComplexType.getEnableCombinationAnalysis(), timeZero,
			historicalObserved, currentObserved,
			historicalSimulated,	currentSimulated,
			method, maxEstimatedValue );

		// A NaN estimate ends the run before either output is touched.
		if( Double.isNaN( modelResultEstimator.getEstimate() ) ){
			return;
		}

		// Both time step checks run before any put, so a mismatch on the error statistics series
		// also stops the estimate from being written.
		if ( !estimatedCurrentSimulated.getTimeStep().isValidTime( timeZero ) )
		{
			log.error( "The time "+ new Date( timeZero ) + "  is not a valid time of the output time step of the pca" );
			return;
		}
		if ( !errorStatistics.getTimeStep().isValidTime( timeZero ) )
		{
			log.error( "The time "+ new Date( timeZero ) + "  is not a valid time of the output time step of the error statistics" );
			return;
		}

		PCAResult pcaFunction = modelResultEstimator.getPcaResult();

		String equation = pcaFunction.getShortEquation( false );
		float estimate = (float)modelResultEstimator.getEstimate();

		// The short equation is attached as a comment only when timeZero is already an index of
		// the output; put stores the estimate either way.
		int index = estimatedCurrentSimulated.indexOfTime( timeZero );
		if ( index != -1 )
		{
			estimatedCurrentSimulated.setComment( index, equation );
		}
		estimatedCurrentSimulated.put( timeZero, estimate );
		// The RMSE comes from the same PCA result whose equation was used as the comment.
		errorStatistics.put( timeZero, pcaFunction.getRmse() );
	}

	/**
	 * No configured method or type code 0 gives REGULAR and code 1 gives JACKKNIFE; any other code
	 * falls to the default branch, so the initial null is returned.
	 */
	private ModelResultEstimator.RmseCalculationMethod determineRmseMethod(){
		ModelResultEstimator.RmseCalculationMethod rmseMethod = null;
		if( principalComponentAnalysisComplexType.getRmseCalculationMethod() == null){
			rmseMethod = ModelResultEstimator.RmseCalculationMethod.REGULAR;
		}else{
			switch ( principalComponentAnalysisComplexType.getRmseCalculationMethod().getType() ){
				case 0: rmseMethod = ModelResultEstimator.RmseCalculationMethod.REGULAR;
					break;
				case 1: rmseMethod = ModelResultEstimator.RmseCalculationMethod.JACKKNIFE;
					break;
				default:break;
			}
		}
		return rmseMethod;
	}
}
