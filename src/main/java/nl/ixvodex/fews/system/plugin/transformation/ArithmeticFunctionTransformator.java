/*
 * Computes output time series from input series with per-segment JEP expressions; a segment can
 * also be a weighted average, or a degree manipulation that wraps results into the 0..360 range.
 * createFromCastor turns the castor configuration into TransformationSegments, each with its own
 * expression, function type, coefficients, limits, output variable, flag and locations, and it
 * parses every expression as the segments are built. transform first clears the output series of
 * every segment. It then goes through the segments in turn and evaluates each one at every input
 * time that the output time step accepts and the limit series allows, writing values and then
 * flags. calculateWeightedAverage binds variables and coefficients on the segment's JEP object and
 * sets to zero any term whose input is missing for that time.
 */
package nl.ixvodex.fews.system.plugin.transformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.fews.castor.ArithmeticFunctionComplexType;
import nl.ixvodex.fews.castor.CoefficientComplexType;
import nl.ixvodex.fews.castor.SegmentComplexType;
import nl.ixvodex.fews.castor.SegmentsComplexType;
import nl.ixvodex.fews.castor.types.FunctionEnumStringType;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.nfunk.jep.JEP;

public class ArithmeticFunctionTransformator extends Transformator {

	private static final Logger log = Logger
			.getLogger(ArithmeticFunctionTransformator.class);

	/**
	 * Compared with the output variable id resolved for each segment; an empty id is rejected in
	 * createFromCastor.
	 */
	private static String emptyString = "";	
	/**
	 * Segment function types are matched against these names without regard to case;
	 * createFromCastor lets no other non-null type through.
	 */
	private static final String WEIGHTEDAVERAGE = FunctionEnumStringType.WEIGHTEDAVERAGE.toString();
	private static final String DEGREEMANIPLUATION = FunctionEnumStringType.DEGREEMANIPULATION.toString();
		
	/** create Transformator from castor objects
	 * 
	 * @param transformationRuleId id of the transformation rule
	 * @param config castor instance of ArithmeticFunctionComplexType
	 * @param regionConfig the region configuration used to resolve segment locations
	 * @return an ArithmeticFunctionTransformator
	 * @throws IllegalArgumentException
	 */
    public static ArithmeticFunctionTransformator createFromCastor(String transformationRuleId,
    								ArithmeticFunctionComplexType config,
									RegionConfig regionConfig) 
				throws IllegalArgumentException {

		// Collects one segment for each configured segment, or a single default segment when none
		// are configured; the optional limit variable is shared by all of them.
		TransformationSegments segments = new TransformationSegments();
	 
		if(config == null){
			throw new IllegalArgumentException(
					"No valid Configuration");
		}

		String defaultFunctionType = null;
		if(config.getFunction() != null){
			defaultFunctionType = config.getFunction().toString();
		}
		
		String defaultOutputVariable = null;
		if(config.getOutputVariableId() != null){
			defaultOutputVariable = config.getOutputVariableId();
		}
		
		// A function equal to TransformationUtils.MISSING is replaced by MISSING_VALUE_TEXT, which
		// transform recognizes and answers with missing output values.
		String defaultUserDefinedFunction = "";
		if(config.getUserDefinedFunction() != null){
			 defaultUserDefinedFunction = config.getUserDefinedFunction();
			  if(defaultUserDefinedFunction.equalsIgnoreCase(TransformationUtils.MISSING)){
				 defaultUserDefinedFunction = TransformationUtils.MISSING_VALUE_TEXT;
			  }
		}
		
		String expression = defaultUserDefinedFunction;
		String functionType = defaultFunctionType;
		
		//loop over segments if any
		if(config.getSegments() != null){
			SegmentsComplexType segmentsComplexType = config.getSegments();
            
			if(segmentsComplexType.getLimitVariableId() != null){
			     segments.setLimitVariable(segmentsComplexType.getLimitVariableId());			
			}
			
			Enumeration segmentEnumeration =  segmentsComplexType.enumerateSegment();
			while (segmentEnumeration.hasMoreElements()) {
				
				SegmentComplexType segmentComplexType = (SegmentComplexType) segmentEnumeration.nextElement();
				// Every segment must carry its own function; the top-level function serves only
				// the case without segments.
				if(segmentComplexType.getUserDefinedFunction() == null){
					throw new IllegalArgumentException("No User Defined Function found in segment ");
				}
				else{
					expression = defaultUserDefinedFunction;
				}
				
				if(segmentComplexType.getUserDefinedFunction() != null){
					  expression = segmentComplexType.getUserDefinedFunction();
				}
				if(!expression.equalsIgnoreCase("")){
					if(log.isDebugEnabled()) log.debug( "expression used " + expression);
				}
				//remove missing val double
				if(expression.equalsIgnoreCase(TransformationUtils.MISSING)){
					expression = TransformationUtils.MISSING_VALUE_TEXT;
				}
				
				// Each segment starts again from the top-level type, so a type set on one segment
				// does not carry over to the next.
				functionType = defaultFunctionType;
				if(segmentComplexType.getFunctionType() != null){
					functionType = segmentComplexType.getFunctionType().toString();
			
				}
				
				// A null type passes; a non-null type other than weighted average or degree
				// manipulation is rejected while the configuration is read.
				if(functionType != null){
					if(functionType.equalsIgnoreCase(WEIGHTEDAVERAGE) || 
					   functionType.equalsIgnoreCase(DEGREEMANIPLUATION)){
		
					}
					else{
					  throw new IllegalArgumentException("Function Type " + functionType + " not supported! ");
					}
					if(!functionType.equalsIgnoreCase("")){
						if(log.isDebugEnabled()) log.debug( "expression type " + functionType);
					}
				}
				// Stays null when the segment has no coefficients; every id must be present, and a
				// repeated id keeps the last value because HashMap.put replaces the earlier entry.
				HashMap coefficients = null;
				if(segmentComplexType.getCoefficientCount() > 0){
					coefficients = new HashMap();
					CoefficientComplexType[] coefficientComplexType = segmentComplexType.getCoefficient();
					for(int j=0; j<coefficientComplexType.length;j++){
						float value = coefficientComplexType[j].getValue();
						if (coefficientComplexType[j].getCoefficientId() == null){
							throw new IllegalArgumentException("Coeffient ID required");
						}
						String coefficientId = coefficientComplexType[j].getCoefficientId();
						coefficients.put(coefficientId, new Float(value));					
					}
				}
				
				
				Float lowerLimits =  TransformationUtils.getLowerLimts(segmentComplexType);
				Float upperLimits =  TransformationUtils.getUpperLimits(segmentComplexType);
				
				// Falls back to the top-level output variable; an empty result is rejected just
				// below.
				String outputVariableId = TransformationUtils.getOutputVariableId(segmentComplexType, defaultOutputVariable);
				if(outputVariableId.equals(emptyString)){
					throw new IllegalArgumentException("Output Variable ID required");
				}
				//Give a warning to user in case appropraite limitVariable is not given
				if((lowerLimits != null || upperLimits !=null) && (segmentsComplexType.getLimitVariableId() == null)){
					log.error("no limitVariable provided, for proper working of segments using upper/lower limits you should provide limitvariable");
				}
			
				
				// Resolves the segment's locations against the region configuration; transform
				// later filters the input and output maps by them.
				Locations locationList =  TransformationUtils.getLocations(segmentComplexType, regionConfig);
				// The flag defaults to "-1"; isSimpleTransformPossible tests only flags above zero
				// for doubtful or unreliable.
				String flag = String.valueOf(-1);
				if(segmentComplexType.getFlag() != null){
					  flag = segmentComplexType.getFlag().toString();
				}
				
				
				TransformationSegment segment = segments.add(expression, functionType, lowerLimits,
															upperLimits, coefficients, null,
															outputVariableId, null, flag,
															null, null, locationList);
				// Parses the expression once per segment here, not at each time step.
				segment.ParseFunctionExpression();
			}
			
		}else{
			//check neither functionType nor userdefinedfunction
			if(config.getUserDefinedFunction() == null && functionType == null)
			   throw new IllegalArgumentException("No User Defined Function or Function Type definition");
			// use Default as segment
			if (defaultOutputVariable == null)
				throw new IllegalArgumentException("No OutputVariable Id");
			TransformationSegment segment = 
				segments.add(expression, functionType, null, null, null, defaultOutputVariable, "-1");
			segment.ParseFunctionExpression();
		}
		
		ArithmeticFunctionTransformator transformator =
			new ArithmeticFunctionTransformator(transformationRuleId, segments);
		return transformator;

	}

	public ArithmeticFunctionTransformator(String transformationRuleId, TransformationSegments segments){
		super(transformationRuleId, "Arithmetic", segments);
	}
	
	/**
	 * Uses an empty transformation rule id.
	 */
	public ArithmeticFunctionTransformator(TransformationSegments segments){
		this("", segments);
	}
	
    // expose Transformator.transform method
    @Override
    public void transform(        
            Map seriesIn,
            ArrayList parametersIn,
            ArrayList locationsIn,
            Map seriesOut,
            ArrayList parametersOut,
            ArrayList locationsOut
            ) throws WorkflowPluginException{
    	
    	// Passes the call straight to the superclass overload.
    	super.transform(seriesIn, parametersIn, locationsIn,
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
		
		// Every exception, including the IllegalStateException for non-scalar input, is wrapped
		// into a WorkflowPluginException with the same message.
		try{
		
		TransformationSegments segments= getSegments();
		int segmentCount = segments.size();
		// This first pass clears the first output series of every segment before any segment
		// writes; clearing inside the second loop would let a later segment that shares an output
		// series erase values that an earlier segment wrote.
		for(int i=0; i<segmentCount;i++){
			TransformationSegment segment = segments.get(i);
			// Narrows the output map to this segment's locations before taking its first output
			// variable.
			Map seriesOut = segment.filterSeriesForLocations(allSeriesOut);
					
			ArrayList outputVariables = segment.getOutputVariablesAfterCheck(seriesOut);
			
			TimeSeriesArray outputSeriesArray = ((TimeSeriesArrays)
					seriesOut.get(outputVariables.get(0))).get(0);
			TransformationUtils.clearTimesArrays(outputSeriesArray);
		}
		
		int segmentCount2 = segments.size();
 		for(int i=0; i<segmentCount2;i++){
			TransformationSegment segment = segments.get(i);
			Map seriesIn = segment.filterSeriesForLocations(allSeriesIn);
			Map seriesOut = segment.filterSeriesForLocations(allSeriesOut);
								            

			TimeSeriesArray limitTimeSeriesArray= segments.getLimitTimeSeries(seriesIn);
	        if(limitTimeSeriesArray != null) {
	            // unreliable limit values are treated as missing
	            limitTimeSeriesArray.setAllUnreliableToMissing();
	        }

			// Mutates the input series: unreliable values of the segment's input variables become
			// missing before evaluation.
			segment.getInputVariablesAndSetUnreliableToMissing(seriesIn);
			
			ArrayList outputVariables = segment.getOutputVariablesAfterCheck(seriesOut);
			
			TimeSeriesArray outputSeriesArray = ((TimeSeriesArrays)
			seriesOut.get(outputVariables.get(0))).get(0);

            // all times present in the input series
			long[] times = TransformationUtils.getAllTimes(seriesIn.values());
			int nTimes = times.length;
			for (int timeIndex = 0; timeIndex < nTimes; timeIndex++) {
			    long time = times[timeIndex];
			    //check if transformation time step is valid and can be fitted in the output (for regular time steps)
			    if (!outputSeriesArray.getTimeStep().isValidTime(time)) {
			        continue; // skip this time step
			    }

			    // check limit time series
                if (limitTimeSeriesArray != null){
                    int limitTimeIndex = limitTimeSeriesArray.indexOfTime(time);
                    // The segment covers limit values in the range (lower, upper]. With lower 2
                    // and upper 5, a limit of 2 or 5.1 skips the time and 5 keeps it. A time that
                    // is absent from the limit series is also skipped, and the minimum and maximum
                    // tests mean a grid limit must lie wholly in range.
                    if (limitTimeIndex < 0
                            || limitTimeSeriesArray.getMinFloatValue(limitTimeIndex) <= segment.getLowerLimit()
                            || limitTimeSeriesArray.getMaxFloatValue(limitTimeIndex) > segment.getUpperLimit()) {
                        continue;
                    }
                }
                
			    // A segment set to missing writes a missing value at every accepted time without
			    // evaluating anything.
			    if (segment.getFunctionExpression().equals(
							TransformationUtils.MISSING_VALUE_TEXT)) {
			        outputSeriesArray.putMissingValue(time);
				} else {
					// Start and end are both the current time, so the expression sees one instant
					// of each input.
					Period period = new Period(time, time);//getValues for start time
					// calculate value
					Object object = null;
					// Weighted average binds variables and coefficients itself; every other type,
					// degree manipulation included, evaluates the parsed expression directly.
					if(segment.getFunctionType().equalsIgnoreCase(WEIGHTEDAVERAGE)){
						object =  calculateWeightedAverage(seriesIn, segment, period);
					}
					else{
					  object = segment.evaluateFunction(seriesIn, period);
					}
					
					if(segment.getFunctionType().equalsIgnoreCase(DEGREEMANIPLUATION)){

						// The scalar check runs only when timeIndex is 0, so at most once per
						// segment.
						if (timeIndex <=0){
							boolean isScalar = true;
							if (!segment.checkInputTimeSeriesType(seriesIn, isScalar)) {
								throw new IllegalStateException("Arithmetic Transformation of Type " +
										segment.getFunctionType() +
										" requires input TimeSeries of type 'Scalar'. Check Transformation " +
										getTransformationRuleId());
							}
						}
						
						float value = Float.NaN;
						if(object instanceof Number){
						  Number n = (Number) object;
						  value = n.floatValue();
						}
						else{
						  TimeSeriesArray ts = (TimeSeriesArray) object;
						  value = ts.getMeanFloatValue(0, 1, false);
						}
						//translate value
						if (!Float.isNaN(value)){
						   // Wraps at most once in each direction: 370 becomes 10 and -30 becomes
						   // 330, while 360 stays 360 and 725 becomes 365.
						   if (value > 360) {
							       value = value - 360f;
						   }
						   if (value < 0) {
							       value = value + 360f;
						   }
						   outputSeriesArray.put(time, value);
						}
					}
					else if(object instanceof Number){
					   Number n = (Number) object;
					   // If the put fails, a coverage output gets a missing value; for any other
					   // output the exception is swallowed and the time is left without a value.
					   try{
						outputSeriesArray.put(time, n.floatValue());
					   }catch(Exception e){
						   // For gridded ts write missing grid
						   if (outputSeriesArray.isCoverage()){     
							   outputSeriesArray.putMissingValue(time);
						   }
					   }
											
					}
					else{

						// Every non-number result is cast to TimeSeriesArray, so any other result
						// type fails here and is wrapped below.
						outputSeriesArray.put((TimeSeriesArray) object);
					}
					
				}
			}
			//set the flag
            TransformationUtils.setFlagsSegment(limitTimeSeriesArray, segment, outputSeriesArray);
		}
		
		}catch(Exception e){
		   throw new WorkflowPluginException(e.getMessage(), e);
		}
	}
	
	/** check if it is possible to follow a simple/shortcut transform algorithm
	 * this is possible if:
	 * 1. There's only one segment
	 * 2. the segment formula does not represent a missing value
	 * 3. the segment has no limitVariable and upper/lower limits
	 * 4. All input series have the same times
	 * 5. output series has the same timeStep as the input, or an irregular timeStep
	 * 6. the flags used here are not documented as doubftful or unreliable
	 * 
	 * @param allSeriesIn
	 * @param parametersIn
	 * @param allSeriesOut
	 * @return
	 * @throws WorkflowPluginException 
	 */
	private boolean isSimpleTransformPossible( final Map allSeriesIn,  
								               final ArrayList parametersIn, 
            				                   final Map allSeriesOut
											 ) throws WorkflowPluginException{
		// Degree manipulation also rules out the shortcut, since simpleTransform has no 0..360
		// wrapping step.
		if(getSegments().size() != 1) return false;
		
		TransformationSegment segment = getSegments().get(0);
		
		if(segment.getFunctionType().equalsIgnoreCase(DEGREEMANIPLUATION)){
			return false;
		}
		
		if(segment.getFunctionExpression().equals(
				TransformationUtils.MISSING_VALUE_TEXT))return false;
		
		if(segment.hasLimit()) return false;
		
		
		// All inputs must share the same times, because the shortcut evaluates every variable over
		// one common period.
		TimeSeriesArrays inputArrays = TransformationUtils.toTimeSeriesArrays(allSeriesIn.values());
		if(! inputArrays.timesEqualsForAll()) return false;
		
		ArrayList outputVariables = segment.getOutputVariablesAfterCheck(allSeriesOut);		
		TimeSeriesArray outputSeriesArray = ((TimeSeriesArrays)
		allSeriesOut.get(outputVariables.get(0))).get(0);
		TimeStep inputTimeStep = inputArrays.getCommonTimeStep();
		// A different output time step is accepted only when it is irregular; for example, hourly
		// input into a daily regular output returns false.
		if( ! outputSeriesArray.getTimeStep().equals(inputTimeStep)){
			if(outputSeriesArray.getTimeStep().isRegular()) return false;
		}
		// The default flag -1 skips both tests; only a positive flag is cast to byte and checked.
		int flag = segment.getFlag();
		boolean doubtful = flag > 0 && TimeSeriesArray.isDoubtful((byte) flag);
		boolean unreliable = flag > 0 && TimeSeriesArray.isUnreliable((byte) flag);
		if(doubtful || unreliable) return false;
		return true;
		
	}


	/** do the simple transformation, evaluating the function once over the
	 *  whole input period and writing the result to the output series
	 * @param allSeriesIn
	 * @param parametersIn
	 * @param allSeriesOut
	 * @throws Exception
	 */
	private void simpleTransform(final Map allSeriesIn,  
            					  final ArrayList parametersIn, 
            					  final Map allSeriesOut) throws Exception{
		TransformationSegment segment = getSegments().get(0);	
		TimeSeriesArrays inputArrays = TransformationUtils.toTimeSeriesArrays(allSeriesIn.values());
		// The whole common input period goes into one evaluation, not one instant per time.
		Period period = inputArrays.getPeriod();
		segment.getInputVariablesAndSetUnreliableToMissing(allSeriesIn);
		ArrayList outputVariables = segment.getOutputVariablesAfterCheck(allSeriesOut);
		TimeSeriesArray outputSeriesArray = ((TimeSeriesArrays)
		allSeriesOut.get(outputVariables.get(0))).get(0);
		Object object = segment.evaluateFunction(allSeriesIn, period);
		if(object instanceof Number){
			Number number = (Number) object;
			// A scalar result is written to every value of the output series.
			outputSeriesArray.fillFloatValues(number.floatValue());
		}else{
			TimeSeriesArray result = (TimeSeriesArray) object;
			outputSeriesArray.putAll(result);
		}
	}
	

	/**
	 * calculate a weighted average of the input variables using the pre-calculated indices
	 * from the JEP fuction expression
	 * For every combination of variables and coefficients, check is the variable exists and
	 * has values in the period of interest, in which case its used for the weighted average
	 * different ID's may be used for the variables and coefficients for clarifying but that
	 * set cancels out.
	 * @param seriesIn
	 * @param segment
	 * @param period
	 * @return
	 */
	private Object calculateWeightedAverage(Map seriesIn, TransformationSegment segment, Period period) {
	
		
		// Bindings are set on the segment's own JEP object, so each call replaces the values that
		// were bound for the previous period.
		JEP function = segment.getFunction();
		HashSet functionNodes = segment.getFunctionNodes();
		Iterator iterator = functionNodes.iterator();
		while (iterator.hasNext()) {
			// Each node is a list of names from one term; names that are keys of seriesIn are
			// variables, and the other names in the same list that are coefficient ids supply
			// their weights.
			ArrayList variableList = (ArrayList) iterator.next();
			for (int j = 0; j < variableList.size(); j++) {
				String variable = (String) variableList.get(j);
				if (seriesIn.containsKey(variable)) {
					TimeSeriesArray seriesArray = 
						((TimeSeriesArrays) seriesIn.get(variable)).get(0);
					TimeSeriesArray seriesSubArray = seriesArray.subArray(period);
					// Setting a missing variable and its coefficients to zero removes that term
					// from both sums of an expression such as (a*x + b*y)/(a + b): with y missing
					// it reduces to a*x/a, that is x.
					if (!seriesSubArray.isCompletelyMissing() && !seriesSubArray.isEveryValueUnreliable()) {
						function.addVariable(variable, seriesSubArray);
						for(int k=0;k<variableList.size();k++){
							if (k!=j){
								String coefficient = (String) variableList.get(k);
								if(segment.getCoefficients().containsKey(coefficient)){
									Float v = segment.getCoefficient(coefficient);
									function.addVariable(coefficient, v.floatValue());
								}
							}
						}
					} else {
						// for this time period,the value of the variable is missing - just
						// use 0 for both variable and coefficient
						function.addVariable(variable, 0.0);
						for(int k=0;k<variableList.size();k++){
							if (k!=j){
								String coefficient = (String) variableList.get(k);
								if(segment.getCoefficients().containsKey(coefficient)){
									function.addVariable(coefficient, 0.0);
								}
							}
						}
					}
				}
			}
		}
		
		// The result is whatever JEP yields; transform treats a Number as a scalar and anything
		// else as a TimeSeriesArray.
		return function.getValueAsObject();	
	}
	
	//converts a scalar series to a coverage series filled with its values
	private static TimeSeriesArray convertFloatArrayToGridArray(final TimeSeriesArray src,
	final TimeSeriesArray gridReference) {

		// Builds a coverage series with the source header and time step; each time gets a grid of
		// rows*cols cells that all hold the scalar value, and keeps the source flag.
		final TimeSeriesArray res = new TimeSeriesArray(TimeSeriesArray.Type.COVERAGE, src.getHeader(), src.getTimeStep(), src.size());  
		
		Geometry geometry = gridReference.getFirstDefinition();
		// The reference's first definition is preferred, and its required geometry is the
		// fallback.
		if (geometry == null) geometry = gridReference.getRequiredGeometry();
		final float[] values = new float[geometry.getRows() * geometry.getCols()];
		final int n = src.size();
		for (int i = 0; i < n; i++) {
			final Coverage gridCoverage = new Coverage(geometry);
			final float floatValue = src.getValue(i);
			Arrays.fill(values, floatValue);
			gridCoverage.putValues(values);
			res.putValue(src.getTime(i), gridCoverage, src.getFlag(i));
		}
		return res;
	}
	

}
