/*
 * Runs one configured transformation function over time series read from and written back to a
 * VariableStorage. run() first loads the output headers, derives from them how far the input view
 * period must be extended, then loads input and optional limit-variable arrays and, for functions
 * that consume rating curves, the curves. It then walks the first output variable's headers,
 * either once per distinct ensemble member index (location-set output) or once per header whose
 * location passes the functionRangeLocationId filter, and runTransformation builds run periods and
 * empty output arrays, injects data into the function and calls the TransformationRunner. After
 * each run the output is optionally trimmed to the run period, periodically shifted and truncated,
 * then written back. Fields such as outputList, inputIdList, inputReferenceList and
 * outputVariableComplexType are filled by the retrieve methods and read later, so their calls in
 * run() must stay in this order.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.Function;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.RatingCurveConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithConstantLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithInputVariableDependentLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithTimeStepFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.NonEquidistantInputDataExtendFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.multipletime.MultipleTimeMultipleArrayInputMultipleArrayOutput;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleGeneratingOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.ExpressionBasedOutputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.PeriodicShiftOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.RetrieveExistingOutputDataBeforeCalculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.TruncateOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.periodic.PeriodicFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.RatingCurveLocationIdProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputPeriodIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.InputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.variable.OutputVariable;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.TransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Instances keep both configuration and per-run working state: inputVariables, outputVariables,
 * ratingCurves and the id and reference lists are reassigned while run() executes, so one instance
 * carries state between the steps of a run.
 */
public class SingleTransformationProcess implements TransformationProcess
{
	private static final Logger log = Logger.getLogger(SingleTransformationProcess.class);
	
	/**
	 * Filled in run() before any runTransformation call and read only by injectRatingCurve and
	 * getRatingCurveFromLocations; a later put for the same Location replaces the earlier curve.
	 */
	private Map<Location, RatingCurve> ratingCurves = new HashMap<Location, RatingCurve>();
    private Function function;
    private String functionName;
    private CoefficientSetReader reader;
    /**
     * When null, createRunPeriods uses the whole common period as the single run period; otherwise
     * getRunPeriods splits that period into the sub-periods in which the transformation is valid.
     */
    private TransformationPeriodCondition periodCondition;
    /**
     * Has no constructor argument and must be set through setVariableStorage before run(), because
     * every retrieval of headers, arrays and rating curves and every write goes through it.
     */
    private VariableStorage variableStorage = null;
    /**
     * Each key maps to an array of complex types, and each element yields one loaded
     * TimeSeriesArrays, so the flat input list can be longer than the number of keys.
     */
    private Map<String, InputVariableComplexType[]> inputVariableComplexTypeMap;
    /**
     * Its keySet order fixes the order of outputList and of the header array built in
     * retrieveOutputTimeSeriesHeaders; that method also adds entries to this map for
     * expression-based output functions.
     */
    private Map<String, OutputVariableComplexType> outputVariableComplexTypeMap;
    /**
     * Optional; when non-null the period of its matching array further narrows the run period in
     * createRunPeriods.
     */
    private InputVariableComplexType limitVariable;
    /**
     * Left holding the last entry visited in retrieveOutputTimeSeriesHeaders, and that one entry
     * is passed to every writeTimeSeriesArrays call.
     */
    private OutputVariableComplexType outputVariableComplexType = null;
    private String id = null;
    /**
     * Optional outer bound; createRunPeriods intersects it with the common input period before the
     * limit variable and output view period are applied.
     */
    private Period functionRangePeriod = null;
	/**
	 * When non-null, the per-location branch of run() skips output headers whose non-null location
	 * id differs from it.
	 */
	private String functionRangeLocationId = null;
    /**
     * Converted to an int indicator in run(); an indicator of 0 is logged as no configured output
     * flag.
     */
    private String configuredOutputValueFlag = null;

    /**
     * Both arrays are replaced by the FunctionDataInjector for every run period and then passed to
     * the TransformationRunner.
     */
    private InputVariable[] inputVariables = null;
    private OutputVariable[] outputVariables = null;
    private FunctionBaseComplexType functionBaseComplexType;
    /**
     * One input variable id per key of inputVariableComplexTypeMap, index-aligned with
     * inputReferenceList; left null for expression-based input functions, which supply their own
     * ids.
     */
    private String[] inputIdList = null;
    /**
     * For each input key, the index in the flat input list where its arrays start; keys A with two
     * complex types and B with one give [0, 2]. For expression-based input functions it is an
     * array of zeros sized to the number of loaded variables.
     */
    private int[] inputReferenceList = null;
    /**
     * Output variable ids in keySet order, index-aligned with the header array that
     * retrieveOutputTimeSeriesHeaders returns.
     */
    private String[] outputList = null;
    
    private TaskRunDescriptor taskRunDescriptor;
    
    /**
     * Uses the function name when it is non-empty; otherwise marshals the configuration to XML
     * text, and as marshalling errors are only logged at debug level the text can then be partial
     * or empty.
     */
    public String toString()
    {
        if (functionName != null && functionName.length() > 0)
        {
            return functionName;
        }
        StringBuffer buf = new StringBuffer();
        StringWriter stringWriter = new StringWriter();
        try
        {
            functionBaseComplexType.marshal(stringWriter);
        } catch (MarshalException e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Error while trying to log process info");
            }
        } catch (ValidationException e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Error while trying to log process info");
            }
        }
        buf.append(stringWriter);
        return buf.toString();
    }

    public boolean isEndsAtStartTimeNextTransformation()
    {
        return endsAtStartTimeNextTransformation;
    }

    /**
     * Passed to createEmptyOutputArrays for the non-periodic branches so createValidPeriod can
     * adjust the end of the output period; createRunPeriods passes false instead.
     */
    private boolean endsAtStartTimeNextTransformation = false;

    public void endsAtStartTimeNextTransformation(boolean endsAtStartTimeNextTransformation)
    {
        this.endsAtStartTimeNextTransformation = endsAtStartTimeNextTransformation;
    }

    public String getFunctionRangeLocationId() {
		return functionRangeLocationId;
	}

	public void setFunctionRangeLocationId(String functionRangeLocationId) {
		this.functionRangeLocationId = functionRangeLocationId;
	}

	public VariableStorage getVariableStorage()
    {
        return variableStorage;
    }

    public void setVariableStorage(VariableStorage variableStorage)
    {
        this.variableStorage = variableStorage;
    }

    public void setFunctionRangePeriod(Period functionRangePeriod)
    {
        this.functionRangePeriod = functionRangePeriod;
    }

    public String getId()
    {
        return id;
    }

    public Function getFunction()
    {
        return function;
    }

    public Map<String, InputVariableComplexType[]> getInputVariableComplexTypeMap()
    {
        return inputVariableComplexTypeMap;
    }

    public Map<String, OutputVariableComplexType> getOutputVariableComplexTypeMap()
    {
        return outputVariableComplexTypeMap;
    }

    /**
     * Stores the given maps and objects as references without copying them, so entries later put
     * into the output map by retrieveOutputTimeSeriesHeaders are visible in the caller's map too.
     */
    public SingleTransformationProcess(CoefficientSetReader reader, FunctionBaseComplexType functionBaseComplexType,
            Function function, String functionName, Map<String, InputVariableComplexType[]> input, Map<String, OutputVariableComplexType> output, InputVariableComplexType limitVariable,
            TransformationPeriodCondition periodCondition, String configuredOutputValueFlag, String id, TaskRunDescriptor taskRunDescriptor)
    {
        this.function = function;
        this.functionName = functionName;
        this.reader = reader;
        this.periodCondition = periodCondition;
        this.inputVariableComplexTypeMap = input;
        this.outputVariableComplexTypeMap = output;
        this.limitVariable = limitVariable;
        this.configuredOutputValueFlag = configuredOutputValueFlag;
        this.id = id;
        this.functionBaseComplexType = functionBaseComplexType;
        this.taskRunDescriptor = taskRunDescriptor;
    }

    /**
     * Headers are retrieved first because the input extension depends on the output time steps;
     * the doubled extension is then used for input, limit and previous-output retrieval. Rating
     * curves are loaded once, before the loops, and each output header (or each ensemble member in
     * location-set mode) gets its own runTransformation call.
     */
    @Override
	public void run() throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("Started transformation with id '" + id + "'.");
            log.debug("Transformation is valid from: " + ((periodCondition != null) ? periodCondition.toString() : "always valid"));
        }
        
        FewsTimeSeriesHeaders[] allOutputTimeSeriesHeaders = retrieveOutputTimeSeriesHeaders();
        // The derived extension is doubled; if previousTime returns one hour before the view start
        // of an hourly output, the extension is 3,600,000 ms and the value used here is 7,200,000
        // ms, logged as 120 minutes.
        long extensionRelativeViewPeriodInput = 2 * determineExtensionRelativeViewPeriodInput(allOutputTimeSeriesHeaders);
        if (log.isDebugEnabled())
        {
            // Dividing by 60000 converts milliseconds to the minutes shown in the log message.
            log.debug("Relative view period input time series will be extended with " + (((float) extensionRelativeViewPeriodInput) / 60000.0F) + " minutes");
        }
        
        TimeSeriesArrays[] allInputTimeSeriesArrays = retrieveInputTimeSeriesArrays(extensionRelativeViewPeriodInput);
        TimeSeriesArrays allLimitVariableTimeSeriesArrays = retrieveLimitVariableTimeSeriesArrays(extensionRelativeViewPeriodInput);
        // The runner is chosen from the function once and reused for every header, run period and
        // ensemble member.
        TransformationRunner transformationRunner = TransformationModuleUtils.createTransformationRunner(function);
        int configuredOutputValueFlagIndicator = TransformationModuleUtils.determineConfiguredFlagIndicator(configuredOutputValueFlag);
        if (log.isDebugEnabled())
        {
            log.debug((configuredOutputValueFlagIndicator == 0) ? "No output flag configured" : "Configured output flag is:" + configuredOutputValueFlag);
        }
        
        // Curves must be stored here before runTransformation, since injectRatingCurve only reads
        // the ratingCurves map and never loads a curve itself.
        if (function instanceof RatingCurveConsumer)
		{
         if (function instanceof RatingCurveLocationIdProvider)
         {
        	 // A provider that names a location gets a single curve for that location, with a
        	 // qualifier set built from the provided qualifier id or QualifierSet.NONE when there
        	 // is none.
        	 String locationId = ((RatingCurveLocationIdProvider) function).provideRatingCurveLocationId();
        	 if (locationId != null)
        	 {
        		 Location location = taskRunDescriptor.getRegionConfig().getLocations().get(locationId);
        	 
        		 String qualifierId = ((RatingCurveLocationIdProvider) function).provideQualifierId();
        		 QualifierSet qualifierSet;
				if(qualifierId != null)
					{
					Qualifier qualifier = taskRunDescriptor.getRegionConfig().getQualifiers().get(qualifierId);
					qualifierSet = new QualifierSet(qualifier);
					}
				else
				qualifierSet = QualifierSet.NONE;
					
        	 
        		 RatingCurve ratingCurve = variableStorage.getRatingCurve(location,qualifierSet);
        	 
        		 ratingCurves.put(location, ratingCurve);
        	 }
        	 else
        		 retrieveRatingCurves(allInputTimeSeriesArrays);
         }
         else
         {
        	 retrieveRatingCurves(allInputTimeSeriesArrays);
         }
        	 
         
		}
        // In location-set mode one run covers all locations of an ensemble member, so the location
        // id passed on is null.
        boolean runTransformationForLocationSet = function instanceof OutputType && ((OutputType) function).getOutputType() == OutputType.Type.LOCATIONSET;
        
        if (runTransformationForLocationSet)
        {
            ArrayList<Integer> processedEnsembleMemberIndexes = new ArrayList<Integer>();
            // Only the first output variable's headers drive the loops, so at least one output
            // variable is needed; the other variables are matched to these headers in
            // createMatchingHeaders.
            for (int i = 0; i < allOutputTimeSeriesHeaders[0].size(); i++)
            {
                FewsTimeSeriesHeader outputTimeSeriesHeader = allOutputTimeSeriesHeaders[0].get(i);
                int ensembleMemberIndex = outputTimeSeriesHeader.getEnsembleMemberIndex();
                // The list keeps each member index to one run; headers for members 0, 0 and 1 give
                // two runs, for members 0 and 1.
                if (!processedEnsembleMemberIndexes.contains(ensembleMemberIndex))
                {
                    processedEnsembleMemberIndexes.add(ensembleMemberIndex);
                    if (log.isDebugEnabled())
                    {
                        log.debug("Start processing for ensemble member index " + ensembleMemberIndex);
                    }
                    runTransformation(allOutputTimeSeriesHeaders, allInputTimeSeriesArrays, allLimitVariableTimeSeriesArrays, transformationRunner,
                            configuredOutputValueFlagIndicator, outputTimeSeriesHeader, null, ensembleMemberIndex, extensionRelativeViewPeriodInput);
                }
            }
        } else
        {
            for (int i = 0; i < allOutputTimeSeriesHeaders[0].size(); i++)
            {
                FewsTimeSeriesHeader outputTimeSeriesHeader = allOutputTimeSeriesHeaders[0].get(i);
                String locationId = outputTimeSeriesHeader.getLocationId();
                // A header is processed when either location id is null or the two are equal, so a
                // null functionRangeLocationId lets every header through.
                if (locationId == null || functionRangeLocationId == null || locationId.equals(functionRangeLocationId))
                {
                    int ensembleMemberIndex = outputTimeSeriesHeader.getEnsembleMemberIndex();
                    if (log.isDebugEnabled())
                    {
                        log.debug("Start processing for location with id '" + locationId + "' and ensemble member index " + ensembleMemberIndex);
                    }
                    runTransformation(allOutputTimeSeriesHeaders, allInputTimeSeriesArrays, allLimitVariableTimeSeriesArrays, transformationRunner,
                            configuredOutputValueFlagIndicator, outputTimeSeriesHeader, locationId, ensembleMemberIndex, extensionRelativeViewPeriodInput);
                }
            }
        }
        if (log.isDebugEnabled())
        {
            log.debug("End of transformation with id '" + id + "'.");
        }
    }

    /**
     * Loads a curve with no qualifier for the location of every array in every input group; a
     * location that appears in several groups is looked up again and its map entry replaced.
     */
    private void retrieveRatingCurves(TimeSeriesArrays[] timeSeriesArrays)
	{
    	for(int i = 0; i < timeSeriesArrays.length;i++)
    	{
    		for(int j = 0; j < timeSeriesArrays[i].size(); j++)
    		{
    			Location location = taskRunDescriptor.getRegionConfig().getLocations().get(timeSeriesArrays[i].get(j).getHeader().getLocationId());
    			RatingCurve ratingCurve = variableStorage.getRatingCurve(location,QualifierSet.NONE);
    			ratingCurves.put(location,ratingCurve);
    		}
    	}
		
	}

	/**
	 * Per output header: selects the matching inputs and limit array, injects the rating curve,
	 * derives the run periods and returns without output when there are none. For each run period
	 * it builds output arrays (from a fixed cycle, merged with stored output, or empty), seeds
	 * irregular time steps, injects data and runs once or once per generated ensemble member.
	 */
	private void runTransformation(FewsTimeSeriesHeaders[] allOutputTimeSeriesHeaders, TimeSeriesArrays[] allInputTimeSeriesArrays,
            TimeSeriesArrays allLimitVariableTimeSeriesArrays, TransformationRunner transformationRunner, int configuredOutputValueFlagIndicator,
            FewsTimeSeriesHeader outputTimeSeriesHeader, String locationId, int ensembleMemberIndex, long extensionRelativeViewPeriodInput)
            throws Exception
    {
        TimeSeriesArray[] inputTimeSeriesArrays = findMatchingInputTimeSeries(locationId, ensembleMemberIndex, allInputTimeSeriesArrays);
        if (function instanceof RatingCurveConsumer)
        	injectRatingCurve(allInputTimeSeriesArrays,outputTimeSeriesHeader);
        // Null when no limit variable is configured, since findMatchingTimeSeriesArray returns
        // null for a null collection.
        TimeSeriesArray limitVariableTimeSeriesArray = findMatchingLimitVariableTimeSeries(locationId, ensembleMemberIndex, allLimitVariableTimeSeriesArrays);

        ArrayList<Period> runPeriods = createRunPeriods(inputTimeSeriesArrays, limitVariableTimeSeriesArray, function, outputTimeSeriesHeader);

        // A null list means no usable period was found, so nothing is calculated or written for
        // this header.
        if (runPeriods == null)
        {
            return;
        }

        int n = runPeriods.size();
        for (int i = 0; i < n; i++)
        {
            Period runPeriod = runPeriods.get(i);
            if (log.isDebugEnabled() && log.isDebugEnabled())
            {
                log.debug("Transformation will run for period:" + runPeriod.getStartDate() + " - " + runPeriod.getEndDate());
            }

            // The run period is handed over before data injection and the runner call so the
            // function can use it during the run.
            if (function instanceof TransformationRunPeriodConsumer)
            {
                ((TransformationRunPeriodConsumer) function).setTransformationRunPeriod(runPeriod);
            }

            // Rebuilt for each run period, although the result depends only on the header,
            // location id and ensemble member index.
            FewsTimeSeriesHeader[] matchingHeaders = createMatchingHeaders(allOutputTimeSeriesHeaders, outputTimeSeriesHeader, locationId, ensembleMemberIndex);
            TimeSeriesArray[] outputTimeSeriesArrays;
            if (function instanceof PeriodicFunction)
            {
                // Periodic output covers one cycle taken from the first matching header's time
                // series set, using the cycle's maximum length in milliseconds, instead of the run
                // period.
                TimeSpan cycle = matchingHeaders[0].getTimeSeriesSet().getCycle();
                long cycleDuration = cycle.getMaximumMillis();
                Calendar startTimeCalendar = Calendar.getInstance();
                // A fixed calendar instant in the default time zone is the start of the cycle; the
                // period begins one millisecond after it and ends one cycle length after it.
                startTimeCalendar.set(1904, Calendar.JANUARY, 1, 0, 0, 0);
                startTimeCalendar.set(Calendar.MILLISECOND, 0);
                long startTime = startTimeCalendar.getTimeInMillis();
                long endTime = startTime + cycleDuration;
                Period newPeriod = new Period(startTime + 1, endTime);
                outputTimeSeriesArrays = createEmptyOutputArrays(matchingHeaders, newPeriod, false);
            } else if (function instanceof RetrieveExistingOutputDataBeforeCalculation)
            {
                // Previous output from the data store is merged into the new arrays per output
                // variable, matched on location id and ensemble member index. Values outside
                // runPeriod are trimmed again before writing.
                outputTimeSeriesArrays = createEmptyOutputArrays(matchingHeaders, runPeriod, endsAtStartTimeNextTransformation);

                // One stored TimeSeriesArrays is loaded per output variable, in the iteration
                // order of the map's values, using the same doubled extension as the inputs.
                ArrayList<TimeSeriesArrays> timeSeriesArraysWithPreviousOutputData = new ArrayList<TimeSeriesArrays>();
                for (OutputVariableComplexType outputVariableComplexType : outputVariableComplexTypeMap.values())
                {
                    TimeSeriesArrays timeSeriesArrays;
                    try
                    {
                        timeSeriesArrays = variableStorage.retrieveOutputTimeSeriesArrays(outputVariableComplexType, extensionRelativeViewPeriodInput);
                    } catch (WorkflowPluginException e)
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("Error while retrieving TimeSeriesArrays with previous output for transformation: " + function.getClass().getSimpleName());
                        }
                        // The exception is wrapped again so the caller sees a
                        // WorkflowPluginException whose cause is the original.
                        throw new WorkflowPluginException(e);
                    }
                    timeSeriesArraysWithPreviousOutputData.add(timeSeriesArrays);
                }

                // match the generated output with the output read previously
                // from the data store
                assert (outputVariableComplexTypeMap.size() == timeSeriesArraysWithPreviousOutputData.size());
                // In location-set mode all output arrays come from one variable, so only the first
                // stored set is searched; otherwise output array k is paired with the k-th stored
                // set.
                boolean mergeForLocationSet = function instanceof OutputType && ((OutputType) function).getOutputType() == OutputType.Type.LOCATIONSET;
                for (int k = 0; k < outputTimeSeriesArrays.length; k++)
                {
                    TimeSeriesArrays storedArrays = timeSeriesArraysWithPreviousOutputData.get(mergeForLocationSet ? 0 : k);
                    TimeSeriesArray storedArray = findStoredOutputTimeSeriesArray(storedArrays, outputTimeSeriesArrays[k]);
                    if (storedArray != null)
                    {
                        // Stored values are put into the new array so the calculation can use or
                        // keep earlier output; arrays with no stored match stay empty.
                        outputTimeSeriesArrays[k].putAll(storedArray);
                    }
                }

            } else
            {
                outputTimeSeriesArrays = createEmptyOutputArrays(matchingHeaders, runPeriod, endsAtStartTimeNextTransformation);
            }
            
            if (outputTimeSeriesArrays != null)
            {
                for (int j = 0; j < matchingHeaders.length; j++)
                {
                    // Single-data-point output must go to a non-equidistant series: a regular time
                    // step raises an exception, otherwise one NaN value at time zero marks the
                    // only time to be calculated.
                    boolean writeSingleDataPoint = function instanceof OutputType && ((OutputType) function).getOutputType() == OutputType.Type.SINGLE_DATA_POINT_AT_TO;
                    if (writeSingleDataPoint && matchingHeaders[j].getTimeStep().isRegular())
                    {
                        throw new WorkflowPluginException("Function " + functionName + " requires a irregular time step output time series");
                    } else if (writeSingleDataPoint)
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("Single output point created at T0");
                        }
                        outputTimeSeriesArrays[j].putOriginal(taskRunDescriptor.getTime0(), Float.NaN);
                    } else if (!matchingHeaders[j].getTimeSeriesSet().getTimeStep().isRegular() && !(function instanceof MultipleTimeMultipleArrayInputMultipleArrayOutput)
                            && !(function instanceof PeriodicFunction))
                    {
                        insertTimeValuesForIrregularTimeStepOutput(inputTimeSeriesArrays, runPeriod, outputTimeSeriesArrays[j]);
                    }
                }
                
                // The injector connects the arrays to the function's variables, using
                // inputReferenceList to find where each input id's arrays start in the flat input
                // array.
                FunctionDataInjector dataInjector = new FunctionDataInjector(inputTimeSeriesArrays, inputReferenceList, createInputIdList(), outputTimeSeriesArrays, createOutputIdsList(), function);
                dataInjector.injectData();
                this.outputVariables = dataInjector.getOutputVariables();
                this.inputVariables = dataInjector.getInputVariables();
                
                // The function yields ensembleSize members starting at firstEnsembleMemberIndex; a
                // size of 3 starting at 5 runs and writes members 5, 6 and 7, each under the
                // ensemble id of the output header.
                if (function instanceof EnsembleGeneratingOutputFunction)
                {
                    ((EnsembleGeneratingOutputFunction) this.function).startGeneratingNewEnsemble();
                    
                    int ensembleSize = ((EnsembleGeneratingOutputFunction) this.function).ensembleSize();
                    int startEnsemble = ((EnsembleGeneratingOutputFunction) this.function).firstEnsembleMemberIndex();
                    String ensembleId = outputTimeSeriesHeader.getEnsembleId();
                    
                    for (int ensembleIndex = 0; ensembleIndex < ensembleSize; ensembleIndex++)
                    {
                        FewsTimeSeriesHeader newheader = outputTimeSeriesHeader.createCopyNewEnsembleMember(new EnsembleMember(ensembleId, startEnsemble));
                        for (int j = 0; j < outputTimeSeriesArrays.length; j++)
                        {
                            // Every output array is rebuilt from the previous iteration's array
                            // with a header for the new member, so each member is written as its
                            // own series.
                            outputTimeSeriesArrays[j] = new TimeSeriesArray(newheader, outputTimeSeriesArrays[j]);
                        }
                        // Output data is injected again because the array references were just
                        // replaced and the function must write into the new ones.
                        dataInjector.injectOutputData();
                        runTransformationForEnsembleMember(transformationRunner, configuredOutputValueFlagIndicator, inputTimeSeriesArrays, limitVariableTimeSeriesArray,
                                runPeriod, outputTimeSeriesArrays);
                        startEnsemble++;
                    }
                } else
                {
                    runTransformationForEnsembleMember(transformationRunner, configuredOutputValueFlagIndicator, inputTimeSeriesArrays, limitVariableTimeSeriesArray, runPeriod,
                            outputTimeSeriesArrays);
                }

            }
        }
    }

    /**
     * Picks the curve for this header: the provider's named location when given, otherwise the
     * first curve found among input locations; the curve handed to the function may be null, in
     * which case getRatingCurveFromLocations has logged a warning.
     */
    private void injectRatingCurve(
			TimeSeriesArrays[] allInputTimeSeriesArrays,
			FewsTimeSeriesHeader outputTimeSeriesHeader) {
		RatingCurve curve = null;
        if (function instanceof RatingCurveLocationIdProvider)
        {
       	 String ratingCurveLocationId = ((RatingCurveLocationIdProvider) function).provideRatingCurveLocationId();
       	 if (ratingCurveLocationId != null)
       	 {
       	   Location location = taskRunDescriptor.getRegionConfig().getLocations().get(ratingCurveLocationId);
       	   // The lookup uses the same region-config Location that run() used as the map key, so
       	   // the curve stored there is found again.
       	   curve = ratingCurves.get(location);
       	 }
       	 else
       	 {
       		 curve = getRatingCurveFromLocations(allInputTimeSeriesArrays,outputTimeSeriesHeader);
       	 }
       }
        else
        {
        	curve = getRatingCurveFromLocations(allInputTimeSeriesArrays,outputTimeSeriesHeader);
        }
        
        ((RatingCurveConsumer)function).setRatingCurve(curve);
	}

	/**
	 * Searches only the first input group, in order, and returns the curve of the first location
	 * that has one; the output header is used just for the warning text when none is found.
	 */
	private RatingCurve getRatingCurveFromLocations(
			TimeSeriesArrays[] allInputTimeSeriesArrays,
			FewsTimeSeriesHeader outputTimeSeriesHeader) {
		RatingCurve curve = null;
		for(int i = 0; i < allInputTimeSeriesArrays[0].size(); i++)
   		{
   			Location location = taskRunDescriptor.getRegionConfig().getLocations().get(allInputTimeSeriesArrays[0].get(i).getHeader().getLocationId());
   			curve = ratingCurves.get(location);
   			if(curve != null)
   				break;
   		}
		if((curve == null))
			log.warn("Transformation.Warn. Can not find rating curve for " + outputTimeSeriesHeader.getLocation());
		return curve;
	}

	/**
	 * Steps run in a fixed order: forecast time, calculation, trimming to the run period, periodic
	 * shift, truncation, write. Shifting before truncation means clamping applies to already
	 * shifted values, and everything is written under the single outputVariableComplexType field.
	 */
	private void runTransformationForEnsembleMember(TransformationRunner transformationRunner, int configuredOutputValueFlagIndicator,
            TimeSeriesArray[] inputTimeSeriesArrays, TimeSeriesArray limitVariableTimeSeriesArray, Period runPeriod, TimeSeriesArray[] outputTimeSeriesArrays) throws Exception
    {
        setExternalForecastTimeInOutputArrays(inputTimeSeriesArrays, outputTimeSeriesArrays);
        transformationRunner.runTransformation(limitVariableTimeSeriesArray, inputTimeSeriesArrays, outputTimeSeriesArrays, reader, function, runPeriod, configuredOutputValueFlagIndicator , inputVariables, outputVariables, taskRunDescriptor);
        // Merged stored values outside the run period are removed after the calculation so they
        // are not written again.
        if (function instanceof RetrieveExistingOutputDataBeforeCalculation)
        {
            // remove values outside the run period
            for (TimeSeriesArray outputTimeSeriesArray : outputTimeSeriesArrays)
            {
                outputTimeSeriesArray.remainPeriod(runPeriod);
            }
        }

        periodicallyShiftOutput(outputTimeSeriesArrays);
        truncateOutput(outputTimeSeriesArrays);

        variableStorage.writeTimeSeriesArrays(new TimeSeriesArrays(outputTimeSeriesArrays), outputVariableComplexType);
    }

    /**
     * In location-set mode returns every header of the first output variable with this ensemble
     * member. Otherwise returns one header per output variable, the given header first and the
     * rest looked up by location and member, throwing when any variable lacks a match.
     */
    private FewsTimeSeriesHeader[] createMatchingHeaders(FewsTimeSeriesHeaders[] allOutputTimeSeriesHeaders, FewsTimeSeriesHeader outputTimeSeriesHeader,
            String locationId, int ensembleMemberIndex) throws WorkflowPluginException
    {
        FewsTimeSeriesHeader[] matchingHeaders;
        boolean loadByLocationSet = function instanceof OutputType && ((OutputType) function).getOutputType() == OutputType.Type.LOCATIONSET;
        if (loadByLocationSet)
        {
            ArrayList<FewsTimeSeriesHeader> matchingHeaderList = new ArrayList<FewsTimeSeriesHeader>();
            for (int i = 0; i < allOutputTimeSeriesHeaders[0].size(); i++)
            {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = allOutputTimeSeriesHeaders[0].get(i);
                if (fewsTimeSeriesHeader.getEnsembleMemberIndex() == ensembleMemberIndex)
                {
                    matchingHeaderList.add(fewsTimeSeriesHeader);
                }
            }
            matchingHeaders = matchingHeaderList.toArray(new FewsTimeSeriesHeader[matchingHeaderList.size()]);
        } else
        {
            int numberOfOutputVariables = outputVariableComplexTypeMap.size();
            matchingHeaders = new FewsTimeSeriesHeader[numberOfOutputVariables];
            // The first slot is the header driving this run, which comes from the first output
            // variable, matching the loop index 1 used for the others.
            matchingHeaders[0] = outputTimeSeriesHeader;
            for (int outputVariableIndex = 1; outputVariableIndex < matchingHeaders.length; outputVariableIndex++)
            {
                matchingHeaders[outputVariableIndex] = retrieveMatchingOutputHeader(allOutputTimeSeriesHeaders[outputVariableIndex], locationId, ensembleMemberIndex);
            }
        }
        return matchingHeaders;
    }

    /**
     * Compares location ids so that two nulls match, and returns the first stored array with the
     * same location and ensemble member index, or null when there is none.
     */
    private static TimeSeriesArray findStoredOutputTimeSeriesArray(TimeSeriesArrays storedArrays, TimeSeriesArray outputArray)
    {
        String locationId = outputArray.getHeader().getLocationId();
        int ensembleMemberIndex = outputArray.getHeader().getEnsembleMemberIndex();
        for (int i = 0; i < storedArrays.size(); i++)
        {
            TimeSeriesArray storedArray = storedArrays.get(i);
            String storedLocationId = storedArray.getHeader().getLocationId();
            boolean sameLocation = (storedLocationId == null) ? locationId == null : storedLocationId.equals(locationId);
            if (sameLocation && storedArray.getHeader().getEnsembleMemberIndex() == ensembleMemberIndex)
            {
                return storedArray;
            }
        }
        return null;
    }

    private static TimeSeriesArray findMatchingLimitVariableTimeSeries(String locationId, int ensembleMemberIndex, TimeSeriesArrays allLimitVariableTimeSeriesArrays)
            throws WorkflowPluginException
    {
        return findMatchingTimeSeriesArray(locationId, ensembleMemberIndex, allLimitVariableTimeSeriesArrays);
    }

    /**
     * Clamps output values into [minValue, maxValue] for truncating functions; with 0 and 100, -3
     * becomes 0 and 120 becomes 100, while NaN stays because every comparison with it is false.
     * Either limit can be left out on its own.
     */
    private void truncateOutput(TimeSeriesArray[] output) throws WorkflowPluginException
    {
        boolean truncateFunction = function instanceof TruncateOutputFunction;
        if (!truncateFunction)
        {
            return;
        }

        if (log.isDebugEnabled())
        {
            log.debug("Output will be truncated");
        }

        float minValue = ((TruncateOutputFunction) function).getMinValue();
        if (log.isDebugEnabled())
        {
            log.debug("Minimum value is " + minValue);
        }
        float maxValue = ((TruncateOutputFunction) function).getMaxValue();
        if (log.isDebugEnabled())
        {
            log.debug("Maximum value is " + maxValue);
        }
        // -999.99 marks a limit that is not configured
        if(minValue == -999.99F && maxValue == -999.99F)
                return;
        for (int j = 0; j < output.length; j++) //for each time series array
        {
            TimeSeriesArray timeSeriesArray = output[j];
            // For scalar series each value is clamped individually, and the flag read before
            // setValue is written back afterwards.
            if (timeSeriesArray.isScalar())
            {          	
                for (int i = 0; i < timeSeriesArray.size(); i++) //for all the values that each time series has
                {
                    float value = timeSeriesArray.getValue(i);                
                    byte flag = timeSeriesArray.getFlag(i);
                    // Both checks compare the original value, so a value can be set to minValue
                    // and then to maxValue when the limits are reversed.
                    if (value < minValue && minValue != -999.99F)
                    {
                        timeSeriesArray.setValue(i, minValue);
                        timeSeriesArray.setFlag(i, flag);                        
                    }
                    if (value > maxValue && maxValue != -999.99F)
                    {
                        timeSeriesArray.setValue(i, maxValue);
                        timeSeriesArray.setFlag(i, flag);
                    }                        
                }
            } else
            {
                assert (timeSeriesArray.isCoverage());
                // Grid series are read into a buffer sized to the geometry, clamped cell by cell
                // and written back whole, with the flag re-applied.
                for (int i = 0; i < timeSeriesArray.size(); i++) //for all the values that each time series has, which is equivalent to each coverage.. i.e. the same                    
                {                    
                    Coverage coverage = timeSeriesArray.getCoverage(i);
                    if (coverage != null)
                    {
                        float[] buffer = new float[coverage.getGeometry().size()];
                        try
                        {
                            coverage.read(buffer);                              
                        } catch (IOException e)
                        {
                            throw new WorkflowPluginException("Error while trying to read buffer, in function truncateOutput");
                        }
                        for (int k = 0; k < buffer.length; k++)
                        {
                            if (buffer[k] < minValue && minValue != -999.99F)
                            {
                            	
                                buffer[k] = minValue;
                            }
                            if (buffer[k] > maxValue && maxValue != -999.99F)
                            {
                            	
                            	buffer[k] = maxValue;
                            }
                        }
                        byte flag = timeSeriesArray.getFlag(i);
                        timeSeriesArray.setValue(i, buffer, coverage.getGeometry());
                        timeSeriesArray.setFlag(i, flag);
                    }
                }
            }
        }
    }

    /**
     * Wraps values into the range [lower, upper] by adding or subtracting the range width; with 0
     * and 360, 725 becomes 365 and then 5, and -30 becomes 330. A value equal to upper stays
     * unchanged.
     */
    private void periodicallyShiftOutput(TimeSeriesArray[] outputTimeSeriesArrays) throws WorkflowPluginException
    {
        if (!(function instanceof PeriodicShiftOutputFunction))
        {
            return;
        }

        float lowerLimit = ((PeriodicShiftOutputFunction) function).getPeriodicOutputRangeLowerLimit();
        float upperLimit = ((PeriodicShiftOutputFunction) function).getPeriodicOutputRangeUpperLimit();
        // Non-finite limits or a range whose lower limit is not below the upper make the shift a
        // no-op.
        if (Float.isNaN(lowerLimit) || Float.isInfinite(lowerLimit) || Float.isNaN(upperLimit) || Float.isInfinite(upperLimit) || (lowerLimit >= upperLimit))
            return;
        
        if (log.isDebugEnabled())
        {
            log.debug("Output values will be shifted periodically to within range [" + lowerLimit + ", " + upperLimit + ']');
        }
             
        float difference = upperLimit - lowerLimit;
        for (int j = 0; j < outputTimeSeriesArrays.length; j++)
        {
            TimeSeriesArray timeSeriesArray = outputTimeSeriesArrays[j];
            if (timeSeriesArray.isScalar())
            {
                for (int i = 0; i < timeSeriesArray.size(); i++)
                { 
                    float value = timeSeriesArray.getValue(i);
                    // NaN and infinite values are skipped, as stepping by the width could never
                    // bring them into range.
                    if (!Float.isInfinite(value) && !Float.isNaN(value))
                    {
                        while (value > upperLimit)
                        {
                            value -= difference;
                        }
                        while (value < lowerLimit)
                        {
                            value += difference;
                        }
                        byte flag = timeSeriesArray.getFlag(i);
                        timeSeriesArray.setValue(i, value);
                        timeSeriesArray.setFlag(i, flag);
                    }
                }
            } else
            {
                assert (timeSeriesArray.isCoverage());
                for (int i = 0; i < timeSeriesArray.size(); i++)
                {
                    Coverage coverage = timeSeriesArray.getCoverage(i);
                    if (coverage != null)
                    {
                        float[] values = new float[coverage.getGeometry().size()];
                        try
                        {
                            coverage.read(values);
                        } catch (IOException e)
                        {
                            throw new WorkflowPluginException("Error while trying to read buffer, in function periodicallyShiftOutput.");
                        }
                        for (int k = 0; k < values.length; k++)
                        {
                            if (!Float.isInfinite(values[k]) && !Float.isNaN(values[k]))
                            {
                                while (values[k] > upperLimit)
                                {
                                	values[k] -= difference;
                                }
                                while (values[k] < lowerLimit)
                                {
                                	values[k] += difference;
                                }
                            }
                        }
                        byte flag = timeSeriesArray.getFlag(i);
                        timeSeriesArray.setValue(i, values, coverage.getGeometry());
                        timeSeriesArray.setFlag(i, flag);
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for periodic functions and the configured absolute length for constant-length
     * functions. Otherwise takes the largest single step over the first header of each regular
     * output variable and multiplies it by the step count for time-step functions; hourly and
     * daily outputs with 3 steps give 3 days, which run() then doubles.
     */
    private long determineExtensionRelativeViewPeriodInput(FewsTimeSeriesHeaders[] fewsTimeSeriesHeadersList)
    {
        if (function instanceof PeriodicFunction)
        {
            return 0;
        }

        if (function instanceof ExtendViewPeriodWithConstantLengthFunction)
        {
            return ((ExtendViewPeriodWithConstantLengthFunction) function).getAbsoluteExtentensionViewPeriod();
        }
        long extensionRelativeViewPeriod = 0L;
        for (int i = 0; i < fewsTimeSeriesHeadersList.length; i++)
        {
            FewsTimeSeriesHeaders fewsTimeSeriesHeaders = fewsTimeSeriesHeadersList[i];
            // Only the first header of each output variable is read, so every variable needs at
            // least one header; irregular outputs add nothing.
            FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(0);
            if (fewsTimeSeriesHeader.getTimeStep().isRegular())
            {
                // The step length is measured backwards from the view start, the distance to the
                // previous time on the step.
                long extension = fewsTimeSeriesHeader.getViewPeriod().getStartTime() - fewsTimeSeriesHeader.getTimeStep().previousTime(fewsTimeSeriesHeader.getViewPeriod().getStartTime());
                extensionRelativeViewPeriod = (extensionRelativeViewPeriod < extension) ? extension : extensionRelativeViewPeriod;
            }
        }

        if (function instanceof ExtendViewPeriodWithTimeStepFunction)
        {
            return ((ExtendViewPeriodWithTimeStepFunction) function).getNumberOfTimeSteps() * extensionRelativeViewPeriod;
        }

        return extensionRelativeViewPeriod;
    }

    /**
     * Expression-based output functions provide their own ids; otherwise the ids filled in
     * retrieveOutputTimeSeriesHeaders are used.
     */
    private String[] createOutputIdsList()
    {
        if (function instanceof ExpressionBasedOutputVariableLoadingFunction)
        {
            return ((ExpressionBasedOutputVariableLoadingFunction) function).getOutputIds();
        }
        return outputList;
    }

    /**
     * Expression-based input functions provide their own ids; otherwise the key list built in
     * retrieveInputTimeSeriesArrays is used.
     */
    private String[] createInputIdList()
    {
        if (function instanceof ExpressionBasedInputVariableLoadingFunction)
        {
            return ((ExpressionBasedInputVariableLoadingFunction) function).getInputVariableIds();
        }
        return inputIdList;
    }

    /**
     * Creates one empty array per header, each over the run period adjusted to that header's own
     * time step by createValidPeriod.
     */
    private TimeSeriesArray[] createEmptyOutputArrays(FewsTimeSeriesHeader[] matchingHeaders, Period runPeriod, boolean endsAtStartTimeNextTransformation)
    {
        TimeSeriesArray[] outputTimeSeriesArrays = new TimeSeriesArray[matchingHeaders.length];
        for (int j = 0; j < matchingHeaders.length; j++)
        {
            Period validPeriod = TransformationModuleUtils.createValidPeriod(matchingHeaders[j].getTimeStep(), runPeriod, endsAtStartTimeNextTransformation);
            outputTimeSeriesArrays[j] = TransformationModuleUtils.createEmptyTimeSeriesArray(function, matchingHeaders[j], validPeriod);
        }
        return outputTimeSeriesArrays;
    }

    /**
     * Finds the header of another output variable at the same location and member as the driving
     * header, throwing with configuration advice when the variable has no such header.
     */
    private static FewsTimeSeriesHeader retrieveMatchingOutputHeader(FewsTimeSeriesHeaders allOutputTimeSeriesHeaders, String locationId, int ensembleMemberIndex)
            throws WorkflowPluginException
    {
        for (int i = 0; i < allOutputTimeSeriesHeaders.size(); i++)
        {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = allOutputTimeSeriesHeaders.get(i);
            if (fewsTimeSeriesHeader.getLocationId().equals(locationId) && fewsTimeSeriesHeader.getEnsembleMemberIndex() == ensembleMemberIndex)
            {
                return fewsTimeSeriesHeader;
            }
        }
        throw new WorkflowPluginException("No matching output TimeSeriesHeader found for location with id '" + locationId + "' and ensembleMemberIndex " + ensembleMemberIndex
                + "." + " Please make sure that all output variables have the same locations or the same locationSet configured."
                + " Please make sure that all output variables have the same ensembleMemberIndex" + " or the same ensembleMemberIndexRange configured.");
    }

    /**
     * For single-time and multiple-time functions, adds a NaN at every input time inside the run
     * period that the output lacks, so the output has a slot for each input time.
     */
    private void insertTimeValuesForIrregularTimeStepOutput(TimeSeriesArray[] inputTimeSeriesArrays, Period runPeriod, TimeSeriesArray outputTimeSeriesArray)
    {
        if (function instanceof SingleTimeFunction || function instanceof MultipleTimeFunction)
        {
            for (int i = 0; i < inputTimeSeriesArrays.length; i++)
            {
                int start = inputTimeSeriesArrays[i].firstIndexAfterOrAtTime(runPeriod.getStartTime());
                int end = inputTimeSeriesArrays[i].lastIndexBeforeOrAtTime(runPeriod.getEndTime());
                // An end of -1 skips that input; a start of -1 is treated as index 0.
                if (end == -1)
                {
                    continue;
                }
                if (start == -1)
                {
                    start = 0;
                }
                for (int index = start; index <= end; index++)
                {
                    long time = inputTimeSeriesArrays[i].getTime(index);
                    // Existing output times keep their values, including ones merged from stored
                    // output.
                    if (!outputTimeSeriesArray.containsTime(time))
                    {
                        outputTimeSeriesArray.putOriginal(time, Float.NaN); // add NaN values for all
                        // time indexes in the output
                        // array to preserve all input
                        // times
                    }
                }
            }
        }
    }

    /**
     * Starts from an unbounded period and intersects it with each input period for single-time
     * functions (other than input-period indicators) and periodic functions; other functions keep
     * the unbounded period here. Then the function range period and limit array narrow it before
     * the output-level split.
     */
    private ArrayList<Period> createRunPeriods(TimeSeriesArray[] inputTimeSeriesArrays, TimeSeriesArray limitVariableTimeSeriesArray, Function function, FewsTimeSeriesHeader outputHeader)
            throws WorkflowPluginException
    {
        Period commonPeriod = Period.ANY_TIME;

        if ((function instanceof SingleTimeFunction && !(function instanceof SingleTimeInputPeriodIndicator)) || (function instanceof PeriodicFunction))
        {
            for (TimeSeriesArray inputTimeSeriesArray : inputTimeSeriesArrays)
            {
                commonPeriod = commonPeriod.getCommon(inputTimeSeriesArray.getPeriod());
            }

            // An empty common input period is only logged here; the overload below returns null
            // for it.
            if (commonPeriod.equals(Period.NEVER))
            {
                if (log.isDebugEnabled())
                {
                    log.debug("No input data found for transformation " + id + ", transformation will be aborted."
                            + " Please check for the input, output and limit variables" + " if there is data in the datastore and if the relativeViewPeriod in the configuration is correct.");
                }
            }
        }

        commonPeriod = (functionRangePeriod != null) ? functionRangePeriod.getCommon(commonPeriod) : commonPeriod;

        if (limitVariableTimeSeriesArray != null)
        {
            commonPeriod = commonPeriod.getCommon(limitVariableTimeSeriesArray.getPeriod());
        }

        return createRunPeriods(commonPeriod, outputHeader);

    }

    /**
     * Returns null when the limiting period or, for non-periodic functions, its overlap with the
     * output view period is empty. The period is split by the condition if any, each non-periodic
     * piece is fitted to the output time step, empty pieces are dropped, and null is returned when
     * none remain.
     */
    private ArrayList<Period> createRunPeriods(Period limitingPeriod, FewsTimeSeriesHeader outputTimeSeriesHeader) throws WorkflowPluginException
    {
        if (limitingPeriod == Period.NEVER)
        {
            return null;
        }

        Period commonPeriod = limitingPeriod;
        if (!(function instanceof PeriodicFunction))
        {
            Period outputPeriod = outputTimeSeriesHeader.getViewPeriod();
            if (outputPeriod == Period.NEVER)
            {
                return null;
            }
            commonPeriod = commonPeriod.getCommon(outputPeriod);
            if (commonPeriod == Period.NEVER)
            {
                return null;
            }
        }

        Period[] runPeriods;
        if (periodCondition == null)
        {
            runPeriods = new Period[] { commonPeriod };
        } else
        {
            runPeriods = periodCondition.getRunPeriods(commonPeriod);
        }
        ArrayList<Period> validRunPeriods = new ArrayList<Period>();
        for (int i = 0; i < runPeriods.length; i++)
        {
            if (runPeriods[i] != Period.NEVER)
            {
                if (function instanceof PeriodicFunction)
                {
                    validRunPeriods.add(runPeriods[i]);
                } else
                {
                    // Each run period is adjusted to the output time step so calculations fall on
                    // valid output times; a piece too short to hold any is dropped.
                    Period validPeriod = TransformationModuleUtils.createValidPeriod(outputTimeSeriesHeader.getTimeStep(), runPeriods[i], false);
                    if (validPeriod != Period.NEVER)
                    {
                        validRunPeriods.add(validPeriod);
                    }
                }
            }
        }
        if (validRunPeriods.isEmpty())
        {
            if (log.isDebugEnabled())
            {
                log.debug("No input data within transformation " + id + ", please check for the input, output and limit variables"
                		+ " if there is data in the datastore and if the relativeViewPeriod in the configuration is correct.");
            }
            return null;
        }
        return validRunPeriods;
    }

    /**
     * Chooses the inputs for one location and member according to the function's input loading
     * type, LOCATION by default. CHILDRENLOCATION, ENSEMBLE and LOCATIONSET filter the first input
     * group only, while LOCATION and EXPRESSION_BASED take one matching array from every group.
     */
    private TimeSeriesArray[] findMatchingInputTimeSeries(String locationId, int ensembleMemberIndex, TimeSeriesArrays[] arrayOfTimeSeriesArrays)
            throws Exception
    {
        TimeSeriesArray[] selectedTimeSeriesArrays;
        ArrayList<TimeSeriesArray> timeSeriesArrays;
        int i;
        InputDataLoadingType.Type inputHandlingType = InputDataLoadingType.Type.LOCATION;
        if (function instanceof InputDataLoadingType)
        {
            inputHandlingType = ((InputDataLoadingType) function).getInputDataLoadingType();
        }
        switch (inputHandlingType)
        {
        case CHILDRENLOCATION:
            timeSeriesArrays = new ArrayList<TimeSeriesArray>();
            for (i = 0; i < arrayOfTimeSeriesArrays[0].size(); i++)
            {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) arrayOfTimeSeriesArrays[0].get(i).getHeader();
                // Children are the first group's arrays whose location's parent id equals
                // locationId with the same member, so this type needs a non-null locationId.
                if (locationId.equals(fewsTimeSeriesHeader.getLocation().getParentLocation().getId()) && fewsTimeSeriesHeader.getEnsembleMemberIndex() == ensembleMemberIndex)
                {
                    timeSeriesArrays.add(arrayOfTimeSeriesArrays[0].get(i));
                }
            }
            selectedTimeSeriesArrays = timeSeriesArrays.toArray(new TimeSeriesArray[timeSeriesArrays.size()]);
            if (selectedTimeSeriesArrays.length == 0)
            {
                log.info("No child locations found for location with id '" + locationId + "' for ensembleMemberIndex " + ensembleMemberIndex
                        + ", no input-data will be available for transformation: " + functionName);
                log.info("This transformation requires parent locations");
            }
            break;
        case ENSEMBLE:
            timeSeriesArrays = new ArrayList<TimeSeriesArray>();
            for (i = 0; i < arrayOfTimeSeriesArrays[0].size(); i++)
            {
                // Every ensemble member at the location is kept, whatever ensembleMemberIndex is.
                if (arrayOfTimeSeriesArrays[0].get(i).getHeader().getLocationId().equals(locationId))
                {
                    timeSeriesArrays.add(arrayOfTimeSeriesArrays[0].get(i));
                }
            }
            selectedTimeSeriesArrays = timeSeriesArrays.toArray(new TimeSeriesArray[timeSeriesArrays.size()]);
            break;
        case LOCATIONSET:
            timeSeriesArrays = new ArrayList<TimeSeriesArray>();
            for (i = 0; i < arrayOfTimeSeriesArrays[0].size(); i++)
            {
                // Every location with this ensemble member is kept, whatever locationId is.
                if (arrayOfTimeSeriesArrays[0].get(i).getHeader().getEnsembleMemberIndex() == ensembleMemberIndex)
                {
                    timeSeriesArrays.add(arrayOfTimeSeriesArrays[0].get(i));
                }
            }
            selectedTimeSeriesArrays = timeSeriesArrays.toArray(new TimeSeriesArray[timeSeriesArrays.size()]);
            break;
        case EXPRESSION_BASED:
        case LOCATION:
            selectedTimeSeriesArrays = new TimeSeriesArray[arrayOfTimeSeriesArrays.length];
            for (i = 0; i < arrayOfTimeSeriesArrays.length; i++)
            {
                selectedTimeSeriesArrays[i] = findMatchingTimeSeriesArray(locationId, ensembleMemberIndex, arrayOfTimeSeriesArrays[i]);
            }
            break;
        default:
            throw new Exception("Input data loading type is not defined, please add the type " + inputHandlingType);
        }
        // Debug logging lists each selected input and reports when none holds a non-missing value.
        if (log.isDebugEnabled())
        {
            boolean inputDataAvailable = false;
            for (i = 0; i < selectedTimeSeriesArrays.length; i++)
            {
                log.debug("Input time series nr:" + (i + 1) + ' ' + selectedTimeSeriesArrays[i]);
                if (selectedTimeSeriesArrays[i].containsNonMissingValue())
                {
                    inputDataAvailable = true;
                }
            }
            if (!inputDataAvailable)
            {
                log.debug("All input time series are empty" + ((locationId != null) ? " for location " + locationId : "") + " for ensembleMemberIndex " + ensembleMemberIndex);
            }
        }
        return selectedTimeSeriesArrays;
    }

    /**
     * Returns null for a null collection and the only array when there is one. Otherwise finds
     * which of location and ensemble member varies across the arrays and matches on that
     * dimension, or on both when both vary, throwing when nothing matches.
     */
    private static TimeSeriesArray findMatchingTimeSeriesArray(String locationId, int ensembleMemberIndex, TimeSeriesArrays timeSeriesArrays) throws WorkflowPluginException
    {
        if (timeSeriesArrays == null)
        {
            return null;
        }
        assert (timeSeriesArrays.size() > 0);
        // A single array is returned without checking its location or member, so one input series
        // serves every output location and member.
        if (timeSeriesArrays.size() == 1)
        {
            return timeSeriesArrays.get(0);
        }

        HashSet<String> locationIdSet = new HashSet<String>();
        HashSet<Integer> ensembleMemberIndexSet = new HashSet<Integer>();

        int n = timeSeriesArrays.size();
        for (int i = 0; i < n; i++)
        {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            locationIdSet.add(timeSeriesArray.getHeader().getLocationId());
            ensembleMemberIndexSet.add(timeSeriesArray.getHeader().getEnsembleMemberIndex());
        }

        int locationIdCount = locationIdSet.size();
        int ensembleMemberIndexCount = ensembleMemberIndexSet.size();
        assert (locationIdCount > 0);
        assert (ensembleMemberIndexCount > 0);
        // With one member across all arrays, arrays at locations A and B are matched on location
        // alone and ensembleMemberIndex is ignored.
        if (ensembleMemberIndexCount == 1)
        {
            assert (locationIdCount > 1);
            n = timeSeriesArrays.size();
            for (int i = 0; i < n; i++)
            {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                if (timeSeriesArray.getHeader().getLocationId().equals(locationId))
                {
                    return timeSeriesArray;
                }
            }
        } else if (locationIdCount == 1)
        {
            assert (ensembleMemberIndexCount > 1);
            n = timeSeriesArrays.size();
            for (int i = 0; i < n; i++)
            {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                if (timeSeriesArray.getHeader().getEnsembleMemberIndex() == ensembleMemberIndex)
                {
                    return timeSeriesArray;
                }
            }
        } else
        {
            assert (locationIdCount > 1 && ensembleMemberIndexCount > 1);
            n = timeSeriesArrays.size();
            for (int i = 0; i < n; i++)
            {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                if (timeSeriesArray.getHeader().getLocationId().equals(locationId) && timeSeriesArray.getHeader().getEnsembleMemberIndex() == ensembleMemberIndex)
                {
                    return timeSeriesArray;
                }
            }
        }
        throw new WorkflowPluginException("No matching TimeSeriesArray found for location with id '" + locationId + "' and ensembleMemberIndex " + ensembleMemberIndex + "."
                + " Please make sure that all locations in the output variable locationSet are also present"
                + " in the input variable locationSet and/or in the limit variable locationSet."
                + " Please make sure that all ensembleMemberIndices in the output variable ensembleMemberIndexRange are also present"
                + " in the input variable ensembleMemberIndexRange and/or in the limit variable ensembleMemberIndexRange.");
    }

    /**
     * Returns null when no limit variable is configured; otherwise loads its arrays with the same
     * extension as the inputs.
     */
    private TimeSeriesArrays retrieveLimitVariableTimeSeriesArrays(long extension) throws WorkflowPluginException
    {
        TimeSeriesArrays limitTimeSeriesArrays;
        if (limitVariable == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("No limit variable configured.");
            }
            return null;
        }
        try
        {
            if (log.isDebugEnabled())
            {
                log.debug("Retrieving time series array for limit variable:" + limitVariable);
            }
            limitTimeSeriesArrays = variableStorage.retrieveInputTimeSeriesArrays(limitVariable, extension);
        } catch (WorkflowPluginException e)
        {
            if (log.isDebugEnabled())
            {
                log.debug("Error while retrieving TimeSeriesArrays for limitVariable " + limitVariable + " for transformation:" + function.getClass().getSimpleName());
            }
            throw new WorkflowPluginException(e);
        }
        return limitTimeSeriesArrays;
    }

    /**
     * For expression-based output functions, first adds a complex type holding only the variable
     * id for each output id. Then loads headers per output variable in keySet order, filling
     * outputList in the same order, and leaves outputVariableComplexType at the last variable.
     */
    private FewsTimeSeriesHeaders[] retrieveOutputTimeSeriesHeaders() throws WorkflowPluginException
    {
        if (function instanceof ExpressionBasedOutputVariableLoadingFunction)
        {
            String [] ids = ((ExpressionBasedOutputVariableLoadingFunction) function).getOutputIds();
            for (int i = 0; i < ids.length; i++)
            {
                OutputVariableComplexType outputVariableComplexType = new OutputVariableComplexType();
                outputVariableComplexType.setVariableId(ids[i]);
                outputVariableComplexTypeMap.put(ids[i], outputVariableComplexType );
            }
        }

        FewsTimeSeriesHeaders[] outputTimeSeriesHeaders;
        Set<String> set = outputVariableComplexTypeMap.keySet();
        int index = 0;
        outputTimeSeriesHeaders = new FewsTimeSeriesHeaders[outputVariableComplexTypeMap.size()];
        outputList = new String[set.size()];
        index = 0;
        Iterator<String> stringIterator = set.iterator();
        while (stringIterator.hasNext())
        {
            // This local id hides the field id, which is the transformation id used in log
            // messages.
            String id = stringIterator.next();
            outputList[index] = id;
            this.outputVariableComplexType = outputVariableComplexTypeMap.get(id);
            try
            {
                outputTimeSeriesHeaders[index] = variableStorage.retrieveTimeSeriesHeaders(this.outputVariableComplexType, function);
                index++;
            } catch (WorkflowPluginException e)
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Error while trying to retrieve timeseriesheaders for outputVariable");
                }
                throw new WorkflowPluginException(e);
            }
        }
        return outputTimeSeriesHeaders;
    }

    /**
     * Sets the storage's irregular-step extension mode before any loading, then loads one
     * TimeSeriesArrays per input, flattened in key order. Expression-based functions first receive
     * every variable id visible to them and then choose their own inputs, while configured inputs
     * build inputIdList and inputReferenceList alongside.
     */
    private TimeSeriesArrays[] retrieveInputTimeSeriesArrays(long extension) throws WorkflowPluginException
    {
        ArrayList<TimeSeriesArrays> inputTimeSeriesArrays = new ArrayList<TimeSeriesArrays>();

        boolean extendIrregularTimeStep = true;
        if (function instanceof NonEquidistantInputDataExtendFunction)
        {
            NonEquidistantInputDataExtendFunction nonEquidistantInputDataExtendFunction = (NonEquidistantInputDataExtendFunction) function;
            extendIrregularTimeStep = nonEquidistantInputDataExtendFunction.extendNonEquidistantInputData();
        }
        variableStorage.setExtendIrregularTimeStep(extendIrregularTimeStep);

        if (function instanceof ExpressionBasedInputVariableLoadingFunction)
        {
            ExpressionBasedInputVariableLoadingFunction expressionBasedInputLoadingFunction = (ExpressionBasedInputVariableLoadingFunction) function;
            String [] allVariableIdsVisibleForFunction;
            try
            {
                allVariableIdsVisibleForFunction = variableStorage.getVariableIds(functionBaseComplexType);
            } catch (Exception e)
            {
                throw new WorkflowPluginException(e);
            }
            try
            {
                expressionBasedInputLoadingFunction.initializeInputVariableIds(allVariableIdsVisibleForFunction);
            } catch (Exception e)
            {
                throw new WorkflowPluginException(e);
            }
            String[] variableIds = expressionBasedInputLoadingFunction.getInputVariableIds();
            if (log.isDebugEnabled())
            {
                log.debug("Function is a expression based input variable loading function, function has " + variableIds.length + " input time series");
            }
            for (int i = 0; i < variableIds.length; i++)
            {
                String variableId = variableIds[i];
                if (log.isDebugEnabled())
                {
                    log.debug("loading input time series for variable " + variableId);
                }
                try
                {
                    // The extension can differ per variable for functions that implement the
                    // variable-dependent extension.
                    long inputVariableExtension = getCurrentExtension(variableId, extension);
                    inputTimeSeriesArrays.add(variableStorage.retrieveInputTimeSeriesArrays(variableId, this.functionBaseComplexType, inputVariableExtension));
                } catch (WorkflowPluginException e)
                {
                    if (log.isDebugEnabled())
                    {
                        log.debug("Error while retrieving time series for variable " + variableId + " as input for transformation:" + function.getClass().getSimpleName());
                    }
                    throw new WorkflowPluginException(e);
                }
            }
            this.inputReferenceList = new int[inputTimeSeriesArrays.size()];
        } else
        {
            // Sized to the number of keys; runTransformation replaces it with the injector's array
            // before the runner uses it.
            this.inputVariables = new InputVariable[inputVariableComplexTypeMap.size()];
            int counter = 0;
            int referenceCounter = 0;
            Set<String> set = inputVariableComplexTypeMap.keySet();
            this.inputIdList = new String[set.size()];
            this.inputReferenceList = new int[set.size()];
            for (Iterator<String> iterator = set.iterator(); iterator.hasNext();)
            {
                String inputId = iterator.next();
                this.inputIdList[counter] = inputId;
                // The start index is recorded before the inner loop raises referenceCounter by the
                // number of complex types under this key.
                this.inputReferenceList[counter] = referenceCounter ;
                InputVariableComplexType[] inputVariableComplexTypes = inputVariableComplexTypeMap.get(inputId);
                for (int n = 0; n < inputVariableComplexTypes.length; n++)
                {
                    referenceCounter++;
                    InputVariableComplexType inputVariableComplexType = inputVariableComplexTypes[n];
                    try
                    {
                        long inputVariableExtension = getCurrentExtension(inputId, extension);
                        inputTimeSeriesArrays.add(variableStorage.retrieveInputTimeSeriesArrays(inputVariableComplexType, inputVariableExtension));
                    } catch (WorkflowPluginException e)
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("Error while retrieving TimeSeriesArrays as input for transformation:" + function.getClass().getSimpleName());
                        }
                        throw new WorkflowPluginException(e);
                    }
                }
                counter++;
            }
        }

        return inputTimeSeriesArrays.toArray(new TimeSeriesArrays[inputTimeSeriesArrays.size()]);
    }

    /**
     * Gives every external-forecasting output the latest forecast time among external-forecasting
     * inputs; inputs at t1 and t2 with t1 < t2 give t2. With no such input the outputs get
     * Long.MIN_VALUE.
     */
    private void setExternalForecastTimeInOutputArrays(TimeSeriesArray[] inputTimeSeriesArrays, TimeSeriesArray[] outputTimeSeriesArrays)
    {
        long externalForecastTime = Long.MIN_VALUE;
        for (TimeSeriesArray inputTimeSeriesArray : inputTimeSeriesArrays)
        {
            if (inputTimeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader)
            {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) inputTimeSeriesArray.getHeader();
                if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
                {
                    if (inputTimeSeriesArray.getForecastTime() > externalForecastTime)
                    {
                        externalForecastTime = inputTimeSeriesArray.getForecastTime();
                    }
                }
            }
        }
        for (TimeSeriesArray outputTimeSeriesArray : outputTimeSeriesArrays)
        {
            if (outputTimeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader)
            {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) outputTimeSeriesArray.getHeader();
                if (header.getTimeSeriesSet().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
                {
                    outputTimeSeriesArray.setForecastTime(externalForecastTime);
                }
            }
        }
    }

    /**
     * Lets a function with the variable-dependent interface change the extension per input
     * variable, based on the global value; other functions use the global extension unchanged.
     */
    private long getCurrentExtension (String inputVariableId, long globalExtension)
    {
        if (function instanceof ExtendViewPeriodWithInputVariableDependentLengthFunction)
        {
            return ((ExtendViewPeriodWithInputVariableDependentLengthFunction)function).getAbsoluteExtensionOfViewPeriodForInputVariable(inputVariableId, globalExtension);
        }
        return globalExtension;
    }

}
