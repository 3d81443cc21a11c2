/*
 * Builds statistical function objects from a function type plus configuration values, and checks
 * that the configuration fits the type. Each type allows only some of timeSpan, timeStep and
 * samples to be set. The private check methods throw a RuntimeException when a disallowed value is
 * non-zero or non-null. canCreate runs the same checks as create but turns any RuntimeException
 * into false, so callers can test a configuration before building it.
 * requiresRealEquidistantTimeSeries maps a type to the static flag of the class that implements
 * it.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunction.FunctionType;
import nl.ixvodex.util.timeseries.TimeStep;

public class TimeSeriesStatisticalFunctionFactory {

	/**
	 * Shorthand for the full factory method with samples 0 and reference level 0; samples 0 passes
	 * the sample checks for every type.
	 */
	public static TimeSeriesStatisticalFunction createTimeSeriesStatisticalFunction(
			FunctionType functionType,
			long timeSpan, 
			boolean ignoreMissings,			
			TimeStep timeStep
			) 
	{
		return createTimeSeriesStatisticalFunction(functionType, timeSpan, ignoreMissings, timeStep, 0, 0f);
	}
	
	public static boolean requiresRealEquidistantTimeSeries(FunctionType functionType) {
		// Types sharing a case are built by the same class in the factory method below, so they
		// share its flag. A null type makes the switch throw NullPointerException.
		switch (functionType) {
        case CALENDARAGGREGATION: return AggregationFunction.requiresRealEquidistantTimeSeries();
        case DURATIONEXCEEDENCE:
        case DURATIONNONEXCEEDENCE: return DurationFunction.requiresRealEquidistantTimeSeries();
        case CENTRALMOVINGAVERAGE:
        case MOVINGAVERAGE: return MovingAverageFunction.requiresRealEquidistantTimeSeries();
        case RELATIVEAGGREGATION: return AggregationFunction.requiresRealEquidistantTimeSeries(); 
        case CUMULATIVE: return CumulativeFunction.requiresRealEquidistantTimeSeries();
        case ACCUMULATIONINTERVAL: return AccumulationIntervalFunction.requiresRealEquidistantTimeSeries();
        case FREQUENCYDISTRIBUTION: return FrequencyDistributionFunction.requiresRealEquidistantTimeSeries();
        case GAUSSIANCURVE: return GaussianCurveFunction.requiresRealEquidistantTimeSeries();
        case SHOWPEAKSABOVE:        
        case SHOWLOWSBELOW: return ShowPeaksAboveFunction.requiresRealEquidistantTimeSeries();
        case SCATTERPLOT: return ScatterPlotFunction.requiresRealEquidistantTimeSeries();
        case BOXPLOT:return BoxPlotFunction.requiresRealEquidistantTimeSeries();
        	
		}
		// Reached only by a constant with no case above; each current constant has one.
		return TimeSeriesStatisticalFunction.requiresRealEquidistantTimeSeries();
	}
	
	/**
	 * Mirrors the checks of the full factory method, case by case, without building anything. For
	 * example, FREQUENCYDISTRIBUTION with timeSpan 3600000 fails checkTimeSpanDefinition and
	 * yields false, while CUMULATIVE is accepted with any values.
	 */
	public static boolean canCreateTimeSeriesStatisticalFunction(
			FunctionType functionType,
            long timeSpan,
            boolean ignoreMissings,
            TimeStep timeStep,
            long samples,
            float referenceLevel)
	{
		// check if arguments are correct
		try {
			switch (functionType) {
	        case CALENDARAGGREGATION: checkTimeSpanAndSampleDefinition(functionType, timeSpan, samples);
	        						break;
	        case CENTRALMOVINGAVERAGE:
	        case MOVINGAVERAGE:
	        case RELATIVEAGGREGATION: checkTimeStepAndSampleDefinition(functionType, timeStep, samples);
		        						break;         
	        case DURATIONEXCEEDENCE:
	        case DURATIONNONEXCEEDENCE: 
	        case CUMULATIVE: 
	        case SHOWPEAKSABOVE:
	        case SHOWLOWSBELOW:
	        case SCATTERPLOT:
	        case BOXPLOT:break;
	        case ACCUMULATIONINTERVAL:checkSampleDefinition(functionType, samples);
	        						break;
	        case FREQUENCYDISTRIBUTION:
	        case GAUSSIANCURVE:checkTimeSpanAndTimeStepDefinitions(functionType, timeSpan, timeStep);
	        						break;
	        // Unknown constants give false here, while the factory method throws for them instead.
	        default: return false;
	        
	        }
			return true;
		} catch (RuntimeException e) {			
			return false;			
		}
		
	}
	
	/**
	 * Validates first and only then constructs, so a bad configuration throws RuntimeException
	 * before any function object exists. Some cases return directly; others assign and break to
	 * the shared return.
	 */
	public static TimeSeriesStatisticalFunction createTimeSeriesStatisticalFunction(
			FunctionType functionType,
            long timeSpan,
            boolean ignoreMissings,
            TimeStep timeStep,
            long samples,
            float referenceLevel)            
    {
		TimeSeriesStatisticalFunction statisticalFunction = null;
		// check if arguments are correct
		switch (functionType) {
        case CALENDARAGGREGATION: checkTimeSpanAndSampleDefinition(functionType, timeSpan, samples);			        		
                                  // The time span is passed as 0, which the check above has
                                  // already required.
                                  return new AggregationFunction(functionType, 0, timeStep);
        case DURATIONEXCEEDENCE:  
        case DURATIONNONEXCEEDENCE:  return new DurationFunction(functionType);
        // Falls through to the MOVINGAVERAGE case, so the same check runs twice and both types
        // build a MovingAverageFunction with the given time span.
        case CENTRALMOVINGAVERAGE: checkTimeStepAndSampleDefinition(functionType, timeStep, samples);
        case MOVINGAVERAGE: checkTimeStepAndSampleDefinition(functionType, timeStep, samples);			        							
        					 return new MovingAverageFunction(functionType, timeSpan, ignoreMissings);
        case RELATIVEAGGREGATION: checkTimeStepAndSampleDefinition(functionType, timeStep, samples);
				        			// timeStep is passed as null, which the check above already
				        			// demands of it.
				        			statisticalFunction = new AggregationFunction(functionType, timeSpan, null);
        	                break; 
        case CUMULATIVE: return new CumulativeFunction(functionType);
        case ACCUMULATIONINTERVAL:checkSampleDefinition(functionType, samples);
        						statisticalFunction = new AccumulationIntervalFunction(functionType, timeSpan, timeStep);
        	break; 
        case FREQUENCYDISTRIBUTION:checkTimeSpanAndTimeStepDefinitions(functionType, timeSpan, timeStep);
        							// Receives the sample count, which the checks leave
        							// unrestricted for this type.
        							statisticalFunction = new FrequencyDistributionFunction(functionType, samples); 
        break;
        case GAUSSIANCURVE:checkTimeSpanAndTimeStepDefinitions(functionType, timeSpan, timeStep);
        				statisticalFunction = new GaussianCurveFunction(functionType, ignoreMissings, samples);
        break;
        case SHOWPEAKSABOVE:
        case SHOWLOWSBELOW: 
        	// Both types are built by ShowPeaksAboveFunction from the type and the reference
        	// level.
        	statisticalFunction = new ShowPeaksAboveFunction(functionType, referenceLevel);
        	break;
        	case SCATTERPLOT:
        		statisticalFunction = new ScatterPlotFunction(functionType);
        		break;
        	case BOXPLOT:
            	statisticalFunction = new BoxPlotFunction(functionType);
            	break;
        // Reached only by constants without a case, so a new constant must be added here and in
        // canCreate.
        default:throw new RuntimeException("Function type " + functionType + " is not handled by the Function Factory, please add this function type to the factory");
        
        }
		return statisticalFunction;
	}

	/**
	 * samples must be 0 for the calling type; any other value, negative included, throws.
	 */
	private static void checkSampleDefinition(FunctionType functionType, long samples)
			throws RuntimeException {
		if (samples != 0)
			throw new RuntimeException("Function type " + functionType
					+ " cannot handle samples, please change the configuration"
					+ " of the statisticalFunction.");
	}

	/**
	 * timeSpan must be 0; the message calls the setting movingAccumulationTimeSpan.
	 */
	private static void checkTimeSpanDefinition(FunctionType functionType, long timeSpan)
			throws RuntimeException {
		if (timeSpan != 0)
			throw new RuntimeException("Function type " + functionType
					+ " cannot handle movingAccumulationTimeSpan, please change the configuration"
					+ " of the statisticalFunction.");
	}

	/**
	 * timeStep must be null; any TimeStep object throws.
	 */
	private static void checkTimeStepDefinition(FunctionType functionType, TimeStep timeStep)
			throws RuntimeException {
		if (timeStep != null)
			throw new RuntimeException("Function type " + functionType
					+ " cannot handle timeStep, please change the configuration"
					+ " of the statisticalFunction.");
	}

	/**
	 * The combined checks run in order, so the first one that fails decides the message.
	 */
	private static void checkTimeSpanAndTimeStepDefinitions(FunctionType functionType, long timeSpan,
			TimeStep timeStep) throws RuntimeException {
		checkTimeSpanDefinition(functionType, timeSpan);
		checkTimeStepDefinition(functionType, timeStep);
	}
    
	private static void checkTimeStepAndSampleDefinition(FunctionType functionType, TimeStep timeStep,
			long samples) throws RuntimeException {
		checkTimeStepDefinition(functionType, timeStep);
		checkSampleDefinition(functionType, samples);
	}    
	
	private static void checkTimeSpanAndSampleDefinition(FunctionType functionType, long timeSpan,
			long samples) throws RuntimeException {
		checkTimeSpanDefinition(functionType, timeSpan);
		checkSampleDefinition(functionType, samples);
	}	
}
