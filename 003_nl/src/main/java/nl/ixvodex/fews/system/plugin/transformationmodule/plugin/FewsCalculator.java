package nl.ixvodex.fews.system.plugin.transformationmodule.plugin;

import nl.ixvodex.fews.castor.SelectionMaximumComplexType;
import nl.ixvodex.fews.castor.SelectionMinimumComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationAccumulativeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationInstantaneousFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationInstantaneousToMeanFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationMeanToMeanFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.aggregation.AggregationType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionMaximumFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.SelectionMinimumFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsType;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Static helpers only. Each method builds an empty output array, fills in its times with
 * setTimeSteps, then runs one transformation that writes into that array.
 */
public class FewsCalculator
{

	/**
	 * @param input		the time series
	 * @param startTime the start time of the input array that must be taken into account
	 * @return a TimeSeriesArray holding the lowest value of the time series between startTime and endTime
	 */
	public static TimeSeriesArray findLowestValueAfterTime( TimeSeriesArray input, long startTime ) throws Exception
	{
		// Collect the data between the start and end time. This is used to find the minimum between this time
		TimeSeriesArray inputFromStartTime = new TimeSeriesArray( input, new Period( startTime, input.getEndTime( ) ) );

		// Collect the data in the transformed array.
		TimeStep outputTimeStep = IrregularTimeStep.INSTANCE;
		// The output has an irregular time step and no aggregation period, and it spans only the
		// clipped input's period.
		PiTimeSeriesHeader fewsTimeSeriesHeader = new PiTimeSeriesHeader( );
		fewsTimeSeriesHeader.setTimeStep( outputTimeStep );
		fewsTimeSeriesHeader.setAggregationPeriod( RelativePeriod.NEVER );

		TimeSeriesArray output = new TimeSeriesArray( fewsTimeSeriesHeader, outputTimeStep );
		// The output covers the same start and end as the clipped input, so the minimum is looked
		// for only from startTime onwards.
		TransformationModuleUtils.setTimeSteps( new Period( inputFromStartTime.getStartTime( ), inputFromStartTime.getEndTime( ) ), output );

		// Find the minimum between the start and end time.
		SelectionMinimumFunction function = new SelectionMinimumFunction( );
		// A fresh default complex type, so the selection runs with no extra options.
		SelectionMinimumComplexType functionType = new SelectionMinimumComplexType( );
		function.setFunctionComplexType( functionType );

		// The variable names pair up by index with the arrays beside them: the clipped input is
		// read as "InputVariable" and results are written into output as "OutputVariable".
		TransformationModuleUtils.runTransformation( new TimeSeriesArray[] { inputFromStartTime }, new String[] { "InputVariable" }, function, new String[] { "OutputVariable" }, new TimeSeriesArray[] { output }, null );

		return output;
	}

	/**
	 * @return a TimeSeriesArray holding the peak value of the time series between startTime and endTime
	 */
	public static TimeSeriesArray findPeakAfterTime( TimeSeriesArray input, long startTime ) throws Exception
	{
		// Collect the data between the start and end time. This is used to find the maximum between this time
		TimeSeriesArray inputFromStartTime = new TimeSeriesArray( input, new Period( startTime, input.getEndTime( ) ) );

		// Collect the data in the transformed array.
		TimeStep outputTimeStep = IrregularTimeStep.INSTANCE;
		// The same steps as findLowestValueAfterTime, but the maximum function runs instead of the
		// minimum.
		PiTimeSeriesHeader fewsTimeSeriesHeader = new PiTimeSeriesHeader( );
		fewsTimeSeriesHeader.setTimeStep( outputTimeStep );
		fewsTimeSeriesHeader.setAggregationPeriod( RelativePeriod.NEVER );

		TimeSeriesArray output = new TimeSeriesArray( fewsTimeSeriesHeader, outputTimeStep );
		TransformationModuleUtils.setTimeSteps( new Period( inputFromStartTime.getStartTime( ), inputFromStartTime.getEndTime( ) ), output );

		// Find the maximum between the start and end time.
		SelectionMaximumFunction function = new SelectionMaximumFunction( );
		SelectionMaximumComplexType functionType = new SelectionMaximumComplexType( );
		function.setFunctionComplexType( functionType );

		TransformationModuleUtils.runTransformation( new TimeSeriesArray[] { inputFromStartTime }, new String[] { "InputVariable" }, function, new String[] { "OutputVariable" }, new TimeSeriesArray[] { output }, null );

		return output;
	}

	/**
	 * @return a time series with the results of the given function, or null if the input has no common time step
	 */
	public static TimeSeriesArray calculateUserDefinedStatistic( TimeSeriesArrays input, Function function ) throws Exception
	{
		// find the common time step and period
		TimeStep timeStep = input.getCommonTimeStep();
		// A null common time step means the inputs do not share one step. Nothing is built in that
		// case, and callers must handle the null.
		if( timeStep == null ) return null;
		Period period = input.getPeriod();

		// Collect the data in the transformed array.
		PiTimeSeriesHeader fewsTimeSeriesHeader = new PiTimeSeriesHeader( );
		// Results are stored under the main ensemble id, whatever ensemble members the input
		// holds.
		fewsTimeSeriesHeader.setEnsembleId( Ensemble.ONLY_MAIN.getEnsembleId() );

		// The time step goes only into the array here, not the header, and it is the one common to
		// all inputs.
		TimeSeriesArray output = new TimeSeriesArray( fewsTimeSeriesHeader, timeStep );
		TransformationModuleUtils.setTimeSteps( period, output );
		
		// perform transformation storing results in output time series array
		TransformationModuleUtils.runTransformation( input.toArray(), new String[] { "InputVariable" }, function, new String[] { "OutputVariable" }, new TimeSeriesArray[] { output }, null );

		return output;
	}
	
	/**
	 * Calculation of ensemble statistics for given time series arrays.
	 * Calculation is performed by executing <code>StatisticsSingleTimeFunction</code>
	 * using the {@link #calculateUserDefinedStatistic(TimeSeriesArrays, Function)} method.
	 * The calculation results are returned in a time series with ensemble id <code>main</code>
	 * and with the time step and period equal to the respective time step and period common to all time series arrays in <code>input</code>. 
	 * @param input			collection of time series to calculate statistics for
	 * @param statisticsType	 the statistical function 
	 * @return a time series with the statistics, or null if the input has no common time step
	 */
	public static TimeSeriesArray calculateEnsembleStatistics( TimeSeriesArrays input, StatisticsType statisticsType ) throws Exception
	{
		// A new function is created on each call, so the statistics type set here never leaks into
		// other calls.
		StatisticsSingleTimeFunction function = new StatisticsSingleTimeFunction();
		function.setStatisticsType( statisticsType );
		return calculateUserDefinedStatistic( input, function );
	}


	/**
	 * Calculation of aggregation for given time series arrays.
	 * Calculation is performed by executing aggregation
	 * functions
	 * @param input			time series to calculate aggregation for
	 * @param lenghtOutputTimeStep	 output time step in milli seconds
	 * @param period	interval at which calculation should be performed
	 * @param function	the function to execute
	 */
	public static TimeSeriesArray calculateUserDefinedAggregation( TimeSeriesArray input, long lenghtOutputTimeStep, Period period, Function function) throws Exception
	{
		// create time step
		TimeStep outputTimeStep = SimpleEquidistantTimeStep.getInstance( lenghtOutputTimeStep );

		// Collect the data in the transformed array.
		PiTimeSeriesHeader fewsTimeSeriesHeader = new PiTimeSeriesHeader( );	
		// The header and the array get the same equidistant step. For example, 3600000 ms gives
		// hourly output times across period.
		fewsTimeSeriesHeader.setTimeStep( SimpleEquidistantTimeStep.getInstance( lenghtOutputTimeStep ) );		
		fewsTimeSeriesHeader.setAggregationPeriod( RelativePeriod.NEVER );

		TimeSeriesArray output = new TimeSeriesArray( fewsTimeSeriesHeader, outputTimeStep);
		// The output times come from period, not from the input. Input values outside period are
		// not given output times.
		TransformationModuleUtils.setTimeSteps( period, output );
		
		// perform transformation storing results in output time series array
		TransformationModuleUtils.runTransformation(new TimeSeriesArray[] {input}, new String[] {"InputVariable"}, function, new String[] { "OutputVariable" }, new TimeSeriesArray[] { output }, null );
		return output;
	}
	
    
    /**
	 * Calculation of aggregation for given time series arrays.
	 * Calculation is performed by executing aggregation
	 * functions obtained by the getFunction() methods.
	 * @param input			time series to calculate aggregation for
	 * @param lenghtOutputTimeStep	 output time step in milli seconds
	 * @param period	interval at which calculation should be performed
	 * @param aggregationType	 the user defined type of aggregation
	 */
	public static TimeSeriesArray calculateAggregation( TimeSeriesArray input, long lenghtOutputTimeStep, Period period, AggregationType aggregationType) throws Exception
	{		
		// create time step
		TimeStep outputTimeStep = SimpleEquidistantTimeStep.getInstance( lenghtOutputTimeStep );
		// getFunction returns null for any type not listed in its switch, and that null is passed
		// on to runTransformation.
		Function function = getFunction(aggregationType);		

		// Collect the data in the transformed array.
		PiTimeSeriesHeader fewsTimeSeriesHeader = new PiTimeSeriesHeader( );			
		fewsTimeSeriesHeader.setTimeStep( SimpleEquidistantTimeStep.getInstance( lenghtOutputTimeStep ) );		
		fewsTimeSeriesHeader.setAggregationPeriod( RelativePeriod.NEVER );

		TimeSeriesArray output = new TimeSeriesArray( fewsTimeSeriesHeader, outputTimeStep);
		TransformationModuleUtils.setTimeSteps( period, output );
		
		// perform transformation storing results in output time series array
		TransformationModuleUtils.runTransformation(new TimeSeriesArray[] {input}, new String[] {"InputVariable"}, function, new String[] { "OutputVariable" }, new TimeSeriesArray[] { output }, null );
		return output;
	}
	

	/**
	 * Each call returns a new function instance. A null aggregationType throws
	 * NullPointerException at the switch.
	 */
	private static Function getFunction(AggregationType aggregationType)
	{
		switch (aggregationType)
		{
			case INSTANTANEOUS:
				return new AggregationInstantaneousFunction();
			case INSTANTANEOUS_TO_MEAN:
				return new AggregationInstantaneousToMeanFunction();
			case MEAN_TO_MEAN:
				return new AggregationMeanToMeanFunction();
			case ACCUMULATIVE:
				return new AggregationAccumulativeFunction();
			default:
				return null;
		}
	}
	
	/**
	 * Private so the class cannot be instantiated.
	 */
	private FewsCalculator()
	{
		// Do nothing
	}

}
