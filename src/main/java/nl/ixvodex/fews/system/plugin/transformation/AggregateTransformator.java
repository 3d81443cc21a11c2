/*
 * Converts one input time series into one equidistant output series by handing both to
 * TimeSeriesUtils.calculateAggregation with a rule such as mean, max or accumulative. The rule
 * comes either from an AggregationComplexType through createFromCastor or straight from the
 * constructor, and is kept as text. It is mapped to a TimeSeriesUtils.AggregationRule only when
 * transform runs, so an unknown rule fails then and not at construction. The public seven-argument
 * transform ignores its configuration object and calls the six-argument overload.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.castor.AggregationComplexType;
import nl.ixvodex.fews.castor.types.AggregationRuleEnumStringType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;

public class AggregateTransformator extends Transformator {

	private static final Logger log = Logger
	.getLogger(AggregateTransformator.class);

	//AggregationRule strings
	private static final String INSTANTANEOUS = AggregationRuleEnumStringType.INSTANTANEOUS.toString(); 
	private static final String MEAN = AggregationRuleEnumStringType.MEAN.toString();
	private static final String MAX = AggregationRuleEnumStringType.MAX.toString();
	private static final String MIN = "min";
	private static final String INTERPOLATE = "interpolate";
	private static final String ACCUMULATIVE = AggregationRuleEnumStringType.ACCUMULATIVE.toString();
	
	/**
	 * Raw rule text, never null and never equal to TransformationUtils.emptyString; it is
	 * translated again on each transform call.
	 */
	private String rule;
		
	
    public static AggregateTransformator createFromCastor(
    											String transformationRuleId, 
												AggregationComplexType config) 
												throws IllegalArgumentException{
		
		String rule; 

		if(config == null){
			throw new IllegalArgumentException(
					"No valid Configuration");
		}

		// Stores the enum's string form, so the rule is not checked until translateAggregationRule
		// runs.
		rule = config.getRule().toString();		
		if(log.isDebugEnabled()) log.debug("rule " + rule);
		
		return new AggregateTransformator(transformationRuleId, rule);

	}



    
	public AggregateTransformator(	String transformationRuleId,
									String rule){
		super(transformationRuleId, "Aggregation");
		// Rejects a null rule before it can reach the equalsIgnoreCase calls in
		// translateAggregationRule; any other text is accepted here, even an unsupported one.
		if (rule == null || rule.equalsIgnoreCase(TransformationUtils.emptyString)){
			throw new IllegalArgumentException("Aggregation Rule should be given. " +
					"Value of rule = " + rule);
		}
		this.rule = rule;
	}
	
    // expose Transformator.transform method
    @Override
    public void transform(        
            Map seriesIn,
            ArrayList parametersIn,
            ArrayList locationsIn,
            Map seriesOut,
            ArrayList parametersOut,
            ArrayList locationsOut,						
    		Object transformConfig
            ) throws WorkflowPluginException{
    	
    	// The configuration object is not passed on; the rule fixed at construction is the only
    	// thing that steers this transformator.
    	this.transform(seriesIn, parametersIn, locationsIn,
    				   seriesOut, parametersOut, locationsOut);

    }
	

	/** do the transformation
	 * 
	 * @param parametersIn
	 * @param allSeriesOut
	 * @param allSeriesIn
	 * @throws WorkflowPluginException 
	 */
	@Override
	protected void transform(	final Map allSeriesIn,  
								final ArrayList parametersIn, 
            				final Map allSeriesOut
								) throws WorkflowPluginException {

		// This counts map entries, not series; only the first value is read, so a second entry
		// would otherwise be silently ignored.
		if (allSeriesIn.values().size() != 1)
			throw new IllegalArgumentException("Only one TimeSeries allowed in allSeriesIn");
		if (allSeriesOut.values().size() != 1)
			throw new IllegalArgumentException("Only one TimeSeries allowed in allSeriesOut");
		TimeSeriesArrays inputSeriesArrays = (TimeSeriesArrays) allSeriesIn.values().iterator().next();
		if (inputSeriesArrays.size() != 1)
			throw new WorkflowPluginException("Aggregate function works only for a single TimeSeries. Input TimeSeries size =  " + inputSeriesArrays.size());
		TimeSeriesArray srcTimeSeries = inputSeriesArrays.get(0);
		// Mutates the caller's input series: unreliable values become missing, so the aggregation
		// skips them and does not fold them into the result.
		srcTimeSeries.setAllUnreliableToMissing();
		TimeSeriesArrays outputSeriesArrays = (TimeSeriesArrays) allSeriesOut.values().iterator().next();		
		if (outputSeriesArrays.size() != 1)
			throw new WorkflowPluginException("Aggregate function works only for a single TimeSeries. Output TimeSeries size =  " + outputSeriesArrays.size());
		// The aggregation writes into the existing output series and does not return a new one,
		// and that series must have an equidistant time step.
		if (!outputSeriesArrays.containsEquidistantTimeStep())
			throw new WorkflowPluginException("Aggregate function works only for a EquiDistant Output TimeSeries.");
		TimeSeriesArray dstTimeSeries = outputSeriesArrays.get(0);
		// The rule is translated here, so an unsupported rule throws WorkflowPluginException only
		// after the input's unreliable values have already been set to missing.
		TimeSeriesUtils.calculateAggregation(srcTimeSeries, translateAggregationRule(rule), dstTimeSeries);
		
	}
	
	/**
	 * The first case-insensitive match wins; for example "Max" and "MAX" both give
	 * AggregationRule.MAX, and unmatched text throws WorkflowPluginException.
	 */
	private static TimeSeriesUtils.AggregationRule translateAggregationRule(String rule) throws WorkflowPluginException {
		if (rule.equalsIgnoreCase(INSTANTANEOUS)) {
			return TimeSeriesUtils.AggregationRule.INSTANTANEOUS;
		} else if (rule.equalsIgnoreCase(MIN)) {
			return TimeSeriesUtils.AggregationRule.MIN;
		} else if (rule.equalsIgnoreCase(MAX)) {
			return TimeSeriesUtils.AggregationRule.MAX;
		} else if (rule.equalsIgnoreCase(MEAN)) {
			return TimeSeriesUtils.AggregationRule.MEAN;
		} else if (rule.equalsIgnoreCase(INTERPOLATE)) {
			return TimeSeriesUtils.AggregationRule.INTERPOLATE;
		} else if (rule.equalsIgnoreCase(ACCUMULATIVE)) {
			return TimeSeriesUtils.AggregationRule.ACCUMULATIVE;
		}
		else throw new WorkflowPluginException("Aggregation Rule " + rule + " not supported at present");
	}

}
