/*
 * Runs one configured transformation function over its input, output and limit time series, and
 * writes the computed output back through a VariableStorage. run() first resolves the output
 * headers and configures the storage for reading. It then tells the function its output locations
 * and time steps, and resolves input and limit data with a view-period extension derived from the
 * outputs. For each forecast combination it pairs every output location and ensemble member with
 * matching input, limit and output headers. It splits time where location geometry changes,
 * derives run periods, injects data and options, and hands the function to a runner that is
 * created once and reused. The output is then truncated, shifted and clipped before it is written.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SplitRunPeriodForTimeDependencyProvider;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.transformation.TransformationUtils;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.CoefficientSetReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.coefficients.OutputLocationsConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.CustomFlagSourcesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.InjectedVariablesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.OutputTimeStepsConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.RatingCurvesConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.consumer.TransformationRunPeriodConsumer;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.DefaultInputDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.EnsembleCombiningOutputFunctionInputDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.InputDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.MultipleForecastInputDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.OutputDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.UserDefinedOptionsInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble.GenerationEnsembleCombineForecastMembersFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample.SampleHistoricalFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.AllowMissingInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.DoNotTruncateRunPeriodUsingInputPeriods;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputToOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ForecastLoopFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputLocationsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.LargestViewPeriodAsRunPeriodFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MatchingInputHeadersProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.interpolationspatial.InterpolationSpatialFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleCombiningOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleGeneratingOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.ExpressionBasedOutputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.OutputType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.PeriodicShiftOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.RetrieveExistingOutputDataBeforeCalculation;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.UsePreviousOutputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.periodic.PeriodicFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.LogStatisticProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.MatchingAttributeProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.OverrulingQualityFlagProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.OverrulingSourceFlagProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.provider.RatingCurvesLocationIdsAndQualifierIdsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.LocationRelationIdProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.singletime.SingleTimeInputTimeIndicator;
import nl.ixvodex.fews.system.plugin.transformationmodule.lookuptable.LookupTableReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.forecastloop.ForecastLoopFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.locationensembleloop.LocationEnsembleLoop;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.locationensembleloop.LocationEnsembleLoopFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output.OutputCreatorFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output.TimeSeriesOutputCreatorUtil;
import nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve.RatingCurveReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.TransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.Variable;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds per-run state between calls. The parser is created in run(), inputVariables and
 * outputVariables are refreshed for every run period, the runner is cached on first use, and
 * allRatingCurves keeps growing. Because of this, setVariableStorage must be called before run(),
 * and the private helpers only work once run() has built the parser.
 */
public class SingleTransformationProcess implements TransformationProcess
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * When true, startRunner does not run the function. It fills every output array with missing
	 * values from index 0 to its size, writes them, and returns early.
	 */
	private boolean writeMissingValuesToOutput = false;

	/**
	 * When non-null and non-empty, output locations outside this selection are skipped, unless
	 * they or one of their input locations are also in the run-time selection. With such a
	 * selection active, spatial interpolation functions are rejected.
	 */
	private final Locations selectedLocations;

	/**
	 * When non-null, run periods are not truncated by input periods and the configured period
	 * replaces the output view period. Periods are not re-aligned to the output time step, and
	 * geometry splits are aligned to this step instead.
	 */
	private TimeStep cardinalTimeStepForAligningRunPeriod;

	@Override
	public String toString()
	{
		// Prefers the configured function name. Only when it is null or empty is the XML
		// configuration marshalled into text as a fallback description.
		if(((functionName != null) && !functionName.isEmpty()))
		{
			return functionName;
		}
		else
		{
			StringBuilder pdp = new StringBuilder(50);
			StringWriter sw = new StringWriter();
			try
			{
				// A marshalling failure is only logged at debug level. The method still returns
				// whatever text the writer holds at that point.
				functionBaseComplexType.marshal(sw);
			}
			catch(MarshalException | ValidationException e)
			{
				if(log.isDebugEnabled())
					log.debug("Error while trying to log process info");
			}
			pdp.append(sw);
			return pdp.toString();
		}
	}

	/**
	 * When true, output time series with different time steps are allowed
	 * in a single transformation run.
	 */
	private boolean customFunction = false;

	// config input, output and limit variables

	private final Map<CompoundKey<Location, QualifierSet>, TimeSeriesArray> allRatingCurves = new HashMap<CompoundKey<Location, QualifierSet>, TimeSeriesArray>();
	/**
	 * The configured function instance. Nearly every decision in this class is made by testing it
	 * against marker interfaces such as OutputType, PeriodicFunction or
	 * MultipleForecastsInputFunction.
	 */
	private final Function function;
	private final String functionName;
	/**
	 * Passed unchanged to the transformation runner on every run.
	 */
	private final CoefficientSetReader reader; 
	/**
	 * When null, the final run period is used as a single period. Otherwise getRunPeriods splits
	 * it into the sub-periods in which the transformation is valid.
	 */
	private final TransformationPeriodCondition periodCondition;
	/**
	 * Must be set before run(). Every read of input, output, limit, rating curve and lookup table
	 * data and every write of results goes through it.
	 */
	private VariableStorage variableStorage = null;
	/**
	 * Created lazily by the first startRunner call from that call's function type and arrays, then
	 * reused for every later location, period and forecast of this process.
	 */
	private TransformationRunner transformationRunner = null;

	/**
	 * Handed to TransformationInputHeadersParser in run(), which derives the input element ids,
	 * reference indices and header sets from it.
	 */
	private final Map<String, InputVariableComplexType[]> inputVariableComplexTypeMap;
	/**
	 * Kept by reference and modified: retrieveOutputTimeSeriesHeaders adds one synthetic entry per
	 * output id for expression-based functions. Its size also fixes how many output headers
	 * findMatchingOutputHeaders returns per run.
	 */
	private final Map<String, nl.ixvodex.fews.castor.OutputVariableComplexType[]> outputVariableComplexTypeMap;

	// configured variable, if null transformation has no limit variable
	// can be null

	private final InputVariableComplexType limitVariable;

	private String id = null;
	/**
	 * When set, each run period computed from the inputs is intersected with this range before the
	 * limit series and view period are applied.
	 */
	private Period functionRangePeriod = null;

	// the configured output flag which has to be applied to the flag of the data points of the output series
	private String configuredOutputValueFlag = null;

	// set in method injectInputOutputData()

	private Variable[] inputVariables = null;
	/**
	 * Filled by injectInputOutputData for the current run period and read by startRunner. It
	 * therefore always reflects the most recent injection.
	 */
	private Variable[] outputVariables = null;

	/**
	 * The raw function configuration. It is marshalled for toString, passed to the header parser
	 * and storage retrieval calls, and read for user-defined options.
	 */
	private final FunctionBaseComplexType functionBaseComplexType;

	/**
	 * Built at the start of run() after the output headers are known. getInputReference,
	 * storeInjectVariable, createInputElementIdList and the LOCATION matching path all dereference
	 * it.
	 */
	private TransformationInputHeadersParser transformationInputHeadersParser = null;

	// this variable is filled during method retrieveOutputTimeSeriesHeaders
	// it is used in method createOutputElementIdsList

	private String[] outputElementIdList = null;

	/**
	 * Supplies T0, the region configuration used to resolve locations, qualifiers and relations,
	 * and the run-time location selection that skipRunForThisOutputLocation extends.
	 */
	private final TaskRunDescriptor taskRunDescriptor;

	/**
	 * The overall run period. It is stored in the variable storage, used as the starting run
	 * period, and replaces the output view period when a cardinal time step is set.
	 */
	private final Period period;
	
	/**
	 * Given to functions implementing CustomFlagSourcesConsumer at the start of run(), and passed
	 * to the runner on every call.
	 */
	private CustomFlagSources customFlagSources = null; 

	/**
	 * Enables mixed output time steps. Without this, runTransformation throws when the output
	 * headers of one run differ in time step.
	 */
	public void setCustomFunction(boolean customFunction)
	{
		this.customFunction = customFunction;
	}

	public void setWriteMissingValuesToOutput(boolean writeMissingValuesToOutput)
	{
		this.writeMissingValuesToOutput = writeMissingValuesToOutput;
	}

	/**
	 * Passed to the output creator and to createValidPeriod for ensemble-generating functions. It
	 * controls how the valid output period ends relative to the next transformation.
	 */
	private boolean endsAtStartTimeNextTransformation = false;

	public boolean isEndsAtStartTimeNextTransformation()
	{
		return endsAtStartTimeNextTransformation;
	}

	@Override
	public String getTransformationId()
	{
		return id;
	}

	/**
	 * Setter for endsAtStartTimeNextTransformation. It has no "set" prefix, but it only assigns
	 * the flag.
	 */
	public void endsAtStartTimeNextTransformation(boolean endsAtStartTimeNextTransformation)
	{
		this.endsAtStartTimeNextTransformation = endsAtStartTimeNextTransformation;
	}

	/**
	 * Must be called before run(). All later steps dereference the storage without a null check.
	 */
	@Override
	public void setVariableStorage(VariableStorage variableStorage)
	{
		this.variableStorage = variableStorage;
	}

	/**
	 * Optional restriction on the run period, applied in createRunPeriods. Null means no
	 * restriction.
	 */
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

	public FunctionBaseComplexType getFunctionBaseComplexType()
	{
		return functionBaseComplexType;
	}

	public Map<String, InputVariableComplexType[]> getInputVariableComplexTypeMap()
	{
		return inputVariableComplexTypeMap;
	}

	public Map<String, OutputVariableComplexType[]> getOutputVariableComplexTypeMap()
	{
		return outputVariableComplexTypeMap;
	}

	public CoefficientSetReader getCoefficientSetReader()
	{
		return reader;
	}

	/**
	 * Stores every argument by plain assignment, so the two variable maps are shared with the
	 * caller. The output map is later modified in place for expression-based functions. No
	 * validation is done here.
	 */
	public SingleTransformationProcess(CoefficientSetReader reader, FunctionBaseComplexType functionBaseComplexType,
		Function function, String functionName, Map<String,InputVariableComplexType[]>  inputVariableComplexTypeMap,
		Map<String, nl.ixvodex.fews.castor.OutputVariableComplexType[]> outputVariableComplexTypeMap,
		InputVariableComplexType limitVariable, TransformationPeriodCondition periodCondition,
		String configuredOutputValueFlag, String id, TaskRunDescriptor taskRunDescriptor,
		Period period, CustomFlagSources customFlagSources, Locations selectedLocations,
		TimeStep cardinalTimeStepForAligningRunPeriod)
	{
		this.function = function;
		this.functionName = functionName;
		this.reader = reader;
		this.periodCondition = periodCondition;

		this.inputVariableComplexTypeMap = inputVariableComplexTypeMap;
		this.outputVariableComplexTypeMap = outputVariableComplexTypeMap;

		this.limitVariable = limitVariable;

		this.configuredOutputValueFlag = configuredOutputValueFlag;
		this.id = id;

		this.functionBaseComplexType = functionBaseComplexType;
		this.taskRunDescriptor = taskRunDescriptor;
		this.period = period;
		this.customFlagSources = customFlagSources;
		this.selectedLocations = selectedLocations;
		this.cardinalTimeStepForAligningRunPeriod = cardinalTimeStepForAligningRunPeriod;
	}

	@Override
	public void run() throws Exception
	{
		if(log.isDebugEnabled())
		{
			log.debug("Started transformation with id '" + id + "'.");
		}

		if(log.isDebugEnabled())
		{
			log.debug("Transformation is valid from: " + (periodCondition != null ? periodCondition.toString() : "always valid"));
		}

		// used to initialize the transformation runner
		FunctionType functionType = TransformationModuleUtils.determineFunctionType(this.function);

		// Custom flag sources are injected before any data is read, so the function has them
		// during header retrieval and every run.
		if(function instanceof CustomFlagSourcesConsumer)
		{
			((CustomFlagSourcesConsumer)function).setCustomFlagSources(customFlagSources);
		}
		
		// set run period in the variable storage
		variableStorage.setRunPeriod(this.period);
		
		// find the output time series arrays, minimize data retrieval

		FewsTimeSeriesHeaders[] outputTimeSeriesHeaders = retrieveOutputTimeSeriesHeaders();
		
		// this needs the retrieved output headers
		initVariableStorageForRead(functionType, outputTimeSeriesHeaders);
		
		// inject the output locations in the function
		injectOutputInformationInFunction(outputTimeSeriesHeaders);

		// determine view period input

		long extensionViewPeriod = determineExtensionViewPeriod(outputTimeSeriesHeaders);

		// find inputTimeSeries Arrays, minimize data retrieval

		this.transformationInputHeadersParser = new TransformationInputHeadersParser(this.inputVariableComplexTypeMap,
			this.variableStorage, this.function, this.functionBaseComplexType);

		FewsTimeSeriesHeaders[] inputTimeSeriesHeaders = this.transformationInputHeadersParser.retrieveInputTimeSeriesHeaders(extensionViewPeriod);

		// find limit time series, minimize data retrieval

		TimeSeriesArrays limitTimeSeriesArrays = retrieveLimitVariableTimeSeriesArrays(extensionViewPeriod);

		// The factory groups the output and input headers per forecast. When it reports more than
		// one forecast, each combination runs separately with multipleForecasts true, which allows
		// missing input and skipping.
		ForecastLoopFactory forecastLoopFactory = new ForecastLoopFactory( function, outputTimeSeriesHeaders, inputTimeSeriesHeaders );
		
		int forecastCount = forecastLoopFactory.getForecastCount();

		for( int forecastIndex = 0; forecastIndex < forecastCount; ++forecastIndex )
		{
			// The last argument is true only for more than one forecast. This enables isSkipRun
			// and the default acceptance of missing input in findMatchingInputHeaders.
			runTransformationForOneInputOutputCombination( functionType, extensionViewPeriod,
				limitTimeSeriesArrays, forecastLoopFactory.getOutputHeaders( forecastIndex ),
				forecastLoopFactory.getInputHeaders( forecastIndex ), forecastCount > 1 );
		}
		
		if(log.isDebugEnabled())
			log.debug("End of transformation with id '" + id + "'.");
			
	}

	/**
	 * Runs one forecast combination. It extends inputs when required, computes the output flag and
	 * the single-location and single-member shortcuts, then loops over every output location and
	 * ensemble member, matching headers and calling runTransformation for each pair not skipped.
	 */
	private void runTransformationForOneInputOutputCombination( FunctionType functionType, long extensionViewPeriod,
		TimeSeriesArrays limitTimeSeriesArrays, FewsTimeSeriesHeaders[] outputHeaders,	FewsTimeSeriesHeaders[] inputHeaders, 
		boolean multipleForecasts ) throws Exception
	{
		// Must happen before the per-set flags are computed, because the extended header sets
		// replace the entries in inputHeaders.
		inputHeaders = extendInputToOutputIfNeeded(outputHeaders, inputHeaders);
		
		int outputFlag  = this.getOutputFlag();

		// True when every limit array is at one location. findMatchingHeader then matches the
		// limit series on ensemble member only.
		boolean singleLimitLocation = TransformationModuleUtils.containsSingleLocation(limitTimeSeriesArrays);

		// for limit time series arrays covering only a single ensemble member (for all
		// time series arrays including all locations!)
		boolean singleLimitSetEnsemble = TransformationModuleUtils.containsSingleEnsembleMember(limitTimeSeriesArrays);

		// Ensemble-combining functions produce their own output headers, so they take a separate
		// path and the location/ensemble loop below is not used.
		if(this.function instanceof EnsembleCombiningOutputFunction)
		{
			this.runForEnsembleCombiningOutputFunction(outputHeaders, functionType,
				extensionViewPeriod, inputHeaders, limitTimeSeriesArrays, outputFlag, singleLimitLocation,
				singleLimitSetEnsemble);
			return;
		}
		
		// Computed once per combination and indexed like inputHeaders. They select the matching
		// strategy of findMatchingHeader for each input variable.
		boolean[] singleInputLocationPerInputSet = new boolean[inputHeaders.length];
		boolean[] singleEnsembleMemberPerInputSet = new boolean[inputHeaders.length];

		for(int i = 0; i < inputHeaders.length; i++)
		{
			FewsTimeSeriesHeaders inputSet = inputHeaders[i];
			// An empty input set has no first header to test, and would leave the function without
			// data, so it stops the run.
			if(inputSet.isEmpty())
				throw new IllegalStateException("Input time series header not found. Possibly due to empty location set.");
			singleInputLocationPerInputSet[i] = TransformationModuleUtils.containsSingleLocation(inputSet.get(0), inputSet);
			singleEnsembleMemberPerInputSet[i] = TransformationModuleUtils.containsSingleEnsembleMember(inputSet);

		}
		// The loop yields, per index, the output location, the original location used for matching
		// inputs and limits, the base output header, and the ensemble member.
		LocationEnsembleLoop locationEnsembleLoop = LocationEnsembleLoopFactory.createLoop(function, outputHeaders);
		int loopCount = locationEnsembleLoop.getLoopCount();
		for( int loopIndex = 0; loopIndex < loopCount; ++loopIndex )
		{
			Location outputLocation = locationEnsembleLoop.getOutputLocation(loopIndex);
			Location originalOutputLocation = locationEnsembleLoop.getOriginalOutputLocation(loopIndex);
			FewsTimeSeriesHeader outputHeader = locationEnsembleLoop.getOutputHeader(loopIndex);;

			EnsembleMember ensembleMember = locationEnsembleLoop.getOutputEnsembleMember(loopIndex);

			ArrayList<FewsTimeSeriesHeaders> inputTimeSeriesArrays  = new ArrayList<FewsTimeSeriesHeaders>();

			// Appends one header set per input variable, or per loading type, to
			// inputTimeSeriesArrays. Inputs and limits match on the original location, while
			// outputs match on outputLocation.
			findMatchingInputHeaders(inputTimeSeriesArrays, originalOutputLocation,
				ensembleMember, inputHeaders, singleInputLocationPerInputSet,
				singleEnsembleMemberPerInputSet, multipleForecasts, loopIndex);

			// With multiple forecasts, a location/member pair without input in every set is
			// skipped instead of failing.
			if(!isSkipRun(inputTimeSeriesArrays, multipleForecasts))
			{
				TimeSeriesArray limitTimeSeriesArray = findMatchingLimitVariableTimeSeries(originalOutputLocation,
					ensembleMember, limitTimeSeriesArrays, singleLimitLocation, singleLimitSetEnsemble, loopIndex);
	
				FewsTimeSeriesHeader[] foundOutputTimeSeriesHeaders = findMatchingOutputHeaders(outputHeaders,
					outputHeader, outputLocation, ensembleMember);
	
				this.runTransformation(foundOutputTimeSeriesHeaders, inputTimeSeriesArrays,
					limitTimeSeriesArray, functionType, outputFlag, extensionViewPeriod);
			}
		}
	}

	/**
	 * Returns false whenever there is only one forecast, so a missing input is then handled by the
	 * matching code itself. Otherwise any null or empty set skips the pair: two sets where the
	 * second is empty give true.
	 */
	private static boolean isSkipRun(ArrayList<FewsTimeSeriesHeaders> inputTimeSeriesHeaders, boolean multipleForecasts)
	{
		if(!multipleForecasts)
			return false;
		
		for(FewsTimeSeriesHeaders headers : inputTimeSeriesHeaders)
			if(headers == null || headers.isEmpty())
				return true;
		return false;
	}

	/**
	 * For ExtendViewPeriodInputToOutputFunction, each bounded input view period is widened to also
	 * cover the envelope of all output view periods. Periods are never shrunk. With outputs
	 * 10..20, an input 12..18 becomes 10..20 and an input 5..15 becomes 5..20.
	 */
	private FewsTimeSeriesHeaders[] extendInputToOutputIfNeeded(FewsTimeSeriesHeaders[] outputHeaders, FewsTimeSeriesHeaders[] inputHeaders)
	{
		if(function instanceof ExtendViewPeriodInputToOutputFunction)
		{
			// The envelope starts inverted so the first header sets both bounds. If there are no
			// output headers, the bounds stay at their initial extremes.
			long startExtendedViewPeriod = Long.MAX_VALUE;
			long endExtendedViewPeriod = Long.MIN_VALUE;
			
			for(FewsTimeSeriesHeaders headers : outputHeaders)
			{
				for(int h = 0; h < headers.size(); h++)
				{
					FewsTimeSeriesHeader outputHeader = headers.get(h);
					if(outputHeader.getViewPeriod().getStartTime() < startExtendedViewPeriod)
						startExtendedViewPeriod = outputHeader.getViewPeriod().getStartTime();
					if(outputHeader.getViewPeriod().getEndTime() > endExtendedViewPeriod)
						endExtendedViewPeriod = outputHeader.getViewPeriod().getEndTime();
				}
			}
			
			// A bound left at, or reaching, a Long extreme leaves the inputs untouched. This
			// includes the case where no output headers were seen.
			if(startExtendedViewPeriod == Long.MAX_VALUE || startExtendedViewPeriod == Long.MIN_VALUE)
				return inputHeaders;
			if(endExtendedViewPeriod == Long.MAX_VALUE || endExtendedViewPeriod == Long.MIN_VALUE)
				return inputHeaders;
			
			for(int i = 0; i < inputHeaders.length; i++)
			{
				FewsTimeSeriesHeaders headers = inputHeaders[i];
				FewsTimeSeriesHeader[] extendedHeaders = new FewsTimeSeriesHeader[headers.size()];
				for(int h = 0; h < headers.size(); h++)
				{
					FewsTimeSeriesHeader header = headers.get(h);
					Period viewPeriod = header.getViewPeriod();
					// ANY_TIME and NEVER view periods are copied through unchanged, since widening
					// them has no meaning.
					if(viewPeriod != Period.ANY_TIME && viewPeriod != Period.NEVER)
					{
						long newStartTime = viewPeriod.getStartTime();
						long newEndTime = viewPeriod.getEndTime();
						if(viewPeriod.getStartTime() > startExtendedViewPeriod)
							newStartTime = startExtendedViewPeriod;
						if(viewPeriod.getEndTime() < endExtendedViewPeriod)
							newEndTime = endExtendedViewPeriod;
						extendedHeaders[h] = header.createCopyNewViewPeriod(new Period(newStartTime, newEndTime));
					}
					else
						extendedHeaders[h] = header;
				}
				// Replaces the entry in the array the caller passed in, so the caller's array
				// holds the extended headers afterwards as well as the returned one.
				inputHeaders[i] = new FewsTimeSeriesHeaders(extendedHeaders);
			}
		} 

		return inputHeaders;
	}

	
	/**
	 * Handles EnsembleCombiningOutputFunction. It reads all inputs at once, injects them, lets the
	 * function build its result headers, and then runs once per result header. The input for each
	 * result header is matched through a generated ensemble member taken from the function.
	 */
	private void runForEnsembleCombiningOutputFunction(
		FewsTimeSeriesHeaders[] outputHeaders, FunctionType functionType,
		long extensionViewPeriod, FewsTimeSeriesHeaders[] inputHeaders,
		TimeSeriesArrays limitTimeSeriesArrays, int outputFlag,
		boolean singleLimitLocation, boolean singleLimitSetEnsemble) throws Exception
	{
		EnsembleCombiningOutputFunction ensembleCombiningOutputFunction = (EnsembleCombiningOutputFunction)this.function;
		String[] inputElementIdList = this.transformationInputHeadersParser.getInputElementIdList();
		int[] inputReferenceIndices =  this.transformationInputHeadersParser.getInputReferenceList();
		Map<String, List<String>> inputElementIdVariableIdMap = this.transformationInputHeadersParser.getInputElementIdVariableIdsMap();

		// fill all input arrays for the Function
		TimeSeriesArrays[] inputTimeSeriesArrays = variableStorage.readTimeSeriesArrays(inputHeaders);
		EnsembleCombiningOutputFunctionInputDataInjector inputDataInjector = new EnsembleCombiningOutputFunctionInputDataInjector(
			inputTimeSeriesArrays, inputReferenceIndices, inputElementIdList, this.function );
		// The injection runs on the full array list, before empty arrays are rejected. This keeps
		// the reference indices aligned with inputTimeSeriesArrays.
		inputDataInjector.injectAllInputData();

		// set compoundInputVariable if available in the function class
		List<String> compoundInputVariableIdList = inputElementIdVariableIdMap.get("compoundInputVariable");
		if(compoundInputVariableIdList != null)
			ensembleCombiningOutputFunction.setComposedVariableIds(compoundInputVariableIdList.toArray(new String[compoundInputVariableIdList.size()]));

		// filter all empty array
		inputTimeSeriesArrays = TransformationUtils.rejectEmpty(inputTimeSeriesArrays);

		// set input time series and ids for the function
		ensembleCombiningOutputFunction.setInputVariableIds(inputElementIdList);
		ensembleCombiningOutputFunction.setInputTimeSeriesArrays(inputTimeSeriesArrays);
		ensembleCombiningOutputFunction.setOutputTimeSeriesHeaders(outputHeaders);

		// create new TimeSeriesHeaders for the Function (for each location/ensemblemember, a new timeseries array)
		FewsTimeSeriesHeaders[] resultOutputHeaders = ensembleCombiningOutputFunction.createHeaders();

		// build metadata maps from input

		 boolean[] singleInputLocationPerInputSet = new boolean[inputHeaders.length];
			boolean[] singleEnsembleMemberPerInputSet = new boolean[inputHeaders.length];

			for(int i =0; i <  inputHeaders.length; i++)
			{
				FewsTimeSeriesHeaders inputSet = inputHeaders[i];
				singleInputLocationPerInputSet[i] =
					TransformationModuleUtils.containsSingleLocation(inputSet.get(0), inputSet);
				singleEnsembleMemberPerInputSet[i] =
					TransformationModuleUtils.containsSingleEnsembleMember(inputSet);
			}

		String[] inputVariableIds = ensembleCombiningOutputFunction.getInputVariableIds();
		// The assert expects exactly one input variable id. Its variable-id list must have one
		// entry per result header group.
		assert inputVariableIds.length == 1;
		List<String> outputInputReferenceList = inputElementIdVariableIdMap.get(inputVariableIds[0]);

		assert outputInputReferenceList.size() == resultOutputHeaders.length;

		// Starts at the reference index of that input variable and moves up by one per result
		// group, so group o reads the o-th input set counted from that reference.
		int inputIndex = getInputReference(inputVariableIds[0]);

		for(int o = 0; o < resultOutputHeaders.length; o++)
		{
			FewsTimeSeriesHeaders outputHeader = resultOutputHeaders[o];

			FewsTimeSeriesHeaders[] foundInputHeadersAll = new FewsTimeSeriesHeaders[]{inputHeaders[inputIndex]};
			boolean[] singleInputLocationPerInputSetSingle = new boolean[]{singleInputLocationPerInputSet[inputIndex]};
			boolean[] singleEnsembleMemberPerInputSetSingle = new boolean[]{singleEnsembleMemberPerInputSet[inputIndex]};

			for(int h = 0; h < outputHeader.size(); h++)
			{
				FewsTimeSeriesHeader resultOutputHeader = outputHeader.get(h);
				EnsembleMember outputEnsembleMember = resultOutputHeader.getEnsembleMember();

				String[] inputEnsembleMemberIds = ensembleCombiningOutputFunction.getInputEnsembleMemberIds(resultOutputHeader);
				// Uses the first member id. When the function returns more than one, it uses the
				// id at the group index o instead.
				String inputEnsembleMemberId = inputEnsembleMemberIds[0];
				if(inputEnsembleMemberIds.length > 1)
					inputEnsembleMemberId = inputEnsembleMemberIds[o];

				// Inputs are matched against a member built from the scheme "generated" and the
				// chosen id, not against the output header's own member.
				EnsembleMember matchingInputMember = new EnsembleMember("generated", inputEnsembleMemberId);

				ArrayList<FewsTimeSeriesHeaders> foundInputHeaders = new ArrayList<FewsTimeSeriesHeaders>();
				
				// foundInputHeadersAll holds one set, so this runs once. Passing true makes
				// missing input allowed by default in the LOCATION path.
				for(FewsTimeSeriesHeaders foundInputHeadersItem : foundInputHeadersAll)
					findMatchingInputHeaders(foundInputHeaders, resultOutputHeader.getLocation(),
						matchingInputMember, new FewsTimeSeriesHeaders[]{foundInputHeadersItem}, singleInputLocationPerInputSetSingle,
						singleEnsembleMemberPerInputSetSingle, true, o);

				// The limit series is matched on the original location of the result header, like
				// the inputs in the regular loop.
				TimeSeriesArray limitTimeSeriesArray = findMatchingLimitVariableTimeSeries(resultOutputHeader.getOriginalLocation(),
					matchingInputMember, limitTimeSeriesArrays, singleLimitLocation, singleLimitSetEnsemble, o);

				FewsTimeSeriesHeader[] foundOutputTimeSeriesHeaders = findMatchingOutputHeaders(resultOutputHeaders,
					resultOutputHeader, resultOutputHeader.getLocation(), outputEnsembleMember);
				
				this.runTransformation(foundOutputTimeSeriesHeaders, foundInputHeaders, limitTimeSeriesArray,
					functionType, outputFlag, extensionViewPeriod);

				
			}

			// Moves to the next input set for the next result header group.
			inputIndex++;
		}

		if(log.isDebugEnabled())
			log.debug("End of transformation with id '" + id + "'.");
		}

	/**
	 * A flag indicator of 0 means no output flag is configured. The value is passed to the runner
	 * unchanged.
	 */
	private int getOutputFlag() throws Exception
	{
		int flagIndicator = TransformationModuleUtils.determineConfiguredFlagIndicator(this.configuredOutputValueFlag);
		if(log.isDebugEnabled())
			log.debug(flagIndicator == 0 ? "No output flag configured" :  "Configured output flag is:" + this.configuredOutputValueFlag);
		return flagIndicator;
	}

	/**
	 * Sets up the storage for reading: visibility of unreliable data, retrieval of multiple
	 * forecasts, removal of empty dynamic members, and removal of deleted values. All of these are
	 * set before any input is read.
	 */
	private void initVariableStorageForRead(FunctionType functionType, FewsTimeSeriesHeaders[] outputTimeSeriesHeaders) throws Exception
	{
		// determine whether unreliable data is visible for this function

		this.variableStorage.setUnreliablesVisible(this.function, functionType);

		variableStorage.setRetrieveMultipleForecasts(function);

		// Only the sample-historical and generation-ensemble-combine functions remove empty
		// dynamic members. Every other function keeps them.
		boolean removeEmptyDynamicMembers = false;
		// for sample function and generation function empty dynamic members need to be removed.
		if(function instanceof SampleHistoricalFunction ||
				function instanceof GenerationEnsembleCombineForecastMembersFunction)
		{
			removeEmptyDynamicMembers = true;
		}

		variableStorage.setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(removeEmptyDynamicMembers);

		// on regular timeSeries any deleted data in the database should be ignored before
		// the calculations can start
		boolean removeDeleted = outputTimeSeriesHeaders.length > 0
			&& !outputTimeSeriesHeaders[0].isEmpty() && outputTimeSeriesHeaders[0].get(0).getTimeStep().isRegular();
		variableStorage.setRemoveDeletedOnRead(removeDeleted);
		}

	/**
	 * Gives the function the output locations and time steps it needs before inputs are resolved.
	 * Locations go into a LinkedHashSet, so duplicates are dropped in first-seen order. Time steps
	 * keep one entry per header: three headers at two locations give two locations and three time
	 * steps.
	 */
	private void injectOutputInformationInFunction(FewsTimeSeriesHeaders[] outputTimeSeriesHeaders) throws Exception
	{
		if(function instanceof OutputLocationsConsumer)
		{
			Set<Location> locations = new LinkedHashSet<>();
			
			for(FewsTimeSeriesHeaders headers : outputTimeSeriesHeaders)
				for(int h = 0; h < headers.size(); ++h)
					locations.add(headers.get(h).getLocation());

			((OutputLocationsConsumer)function).setOutputLocations(locations
					.toArray(new Location[locations.size()]));
		}
	
		if(function instanceof OutputTimeStepsConsumer)
		{
			List<TimeStep> timeSteps = new ArrayList<>();
			
			for(FewsTimeSeriesHeaders headers : outputTimeSeriesHeaders)
				for(int h = 0; h < headers.size(); ++h)
					timeSteps.add(headers.get(h).getTimeStep());
			
			((OutputTimeStepsConsumer)function).setOutputTimeSteps(timeSteps
					.toArray(new TimeStep[timeSteps.size()]));
		}
	}

	/**
	 * Linear search over the parser's element ids. Returns the reference index at the first match
	 * and throws when the id is absent.
	 */
	private int getInputReference(String inputId)
	{
		String[] inputElementIdList = this.transformationInputHeadersParser.getInputElementIdList() ;
		int[] inputReferenceList = this.transformationInputHeadersParser.getInputReferenceList();

		for(int i = 0; i < inputElementIdList.length; i++)
			if(inputElementIdList[i].equals(inputId))
				return inputReferenceList[i];

		throw new IllegalStateException("inputReference index cannot be found for " + inputId);


	}

	/**
	 * Uses only the first header of each output variable to represent it. An empty variable throws
	 * before TransformationModuleUtils computes the extension.
	 */
	private long determineExtensionViewPeriod(FewsTimeSeriesHeaders[] outputTimeSeriesHeaders) throws Exception
	{
		final TimeSeriesHeader[] outputTimeSeriesArrays = new TimeSeriesHeader[outputTimeSeriesHeaders.length];
		for(int i = 0; i < outputTimeSeriesHeaders.length; i++)
		{
			FewsTimeSeriesHeaders outputTimeSeriesHeaderList = outputTimeSeriesHeaders[i];
			if(outputTimeSeriesHeaderList.isEmpty())
				throw new IllegalStateException("Output time serie not found. Possibly due to empty location set.");

			outputTimeSeriesArrays[i] = outputTimeSeriesHeaderList.get(0);
		}
		long extensionViewPeriod = TransformationModuleUtils.determineExtensionRelativeViewPeriodInput(function,
			outputTimeSeriesArrays);
		// The value is in milliseconds and logged in minutes: an extension of 3600000 is logged as
		// 60.0 minutes.
		if(log.isDebugEnabled() && extensionViewPeriod != 0)
			log.debug("Relative view period input time series will be extended with " + (extensionViewPeriod / 60000.0F) + " minutes");

		return extensionViewPeriod;
	}
	
	/**
	 * Runs one output location/member pair. It checks time steps, splits time where geometry
	 * changes, and then for each sub-period skips excluded locations, reads inputs, loads rating
	 * curves, and derives run periods. For each run period it creates outputs, injects data and
	 * starts the runner.
	 */
	private void runTransformation(FewsTimeSeriesHeader[] outputTimeSeriesHeaders, 
			ArrayList<FewsTimeSeriesHeaders> inputTimeSeionsHeadersPerSeries,
			TimeSeriesArray limitTimeSeriesArray,  FunctionType functionType, 
			int outputFlag, long extensionViewPeriod) throws Exception
	{
		
		// check time step

		TimeStep timeStep = null;
		// The first header sets the reference time step. Any header that differs throws, unless
		// customFunction allows mixed steps.
		for(FewsTimeSeriesHeader outputTimeSeriesHeader : outputTimeSeriesHeaders)
		{
			if(timeStep == null)
				timeStep = outputTimeSeriesHeader.getTimeStep();

			if(!timeStep.equals(outputTimeSeriesHeader.getTimeStep()))
			{
					// custom functions may combine output time series with different time steps
					if(!customFunction)
						throw new Exception("It is not allowed to run a transformation with multiple output time series which have different time steps");
			}
		}

		// The first output header represents the pair: its location drives the skip check and it
		// is used for run period derivation.
		FewsTimeSeriesHeader outputTimeSeriesHeader = outputTimeSeriesHeaders[0];
		Location location = outputTimeSeriesHeader.getLocation();
		
		// One entry per period of constant location geometry. Functions that opt out of splitting
		// get a single ANY_TIME period.
		Period[] periods = createPeriodsWithConstantGeometry(function, outputTimeSeriesHeaders, 
			inputTimeSeionsHeadersPerSeries, cardinalTimeStepForAligningRunPeriod);		
		
		for(Period period : periods)
		{
			FewsTimeSeriesHeaders[] inputTimeSeriesArray = 
				inputTimeSeionsHeadersPerSeries.toArray(new FewsTimeSeriesHeaders[inputTimeSeionsHeadersPerSeries.size()]);
			// Checked per period, because location visibility can differ between periods.
			if(skipRunForThisOutputLocation(location, inputTimeSeriesArray, period))
				continue;
	
			if(log.isDebugEnabled())
			{
				for(FewsTimeSeriesHeaders inputSet : inputTimeSeriesArray)
				{
					int size = inputSet.size();
					for(int i = 0; i < size; i++)
					{
						FewsTimeSeriesHeader header = inputSet.get(i);
						log.debug("Requesting input time series for location = " + header.getLocationId() + ", parameter = " + header.getParameterId() + ", period = " + header.getViewPeriod());
					}
				}
			}
			
			// Reads the inputs for this period and applies overruling flags. The nested per-set
			// form goes to the injectors and runner, the flat list to everything else.
			TimeSeriesArrays[] inputTimeSeionsPerSeries = getInputArrays(variableStorage, function, period, inputTimeSeriesArray);
			final TimeSeriesArray[] inputTimeSeries = TransformationModuleUtils.toSingleList(inputTimeSeionsPerSeries);

			if (log.isDebugEnabled())
			{
				for(TimeSeriesArray inputTimeSeriesArray2 : inputTimeSeries)
				{
					TimeSeriesHeader header = inputTimeSeriesArray2.getHeader();
					
					log.debug("Received input time series array for location = " + header.getLocationId() + ", parameter = " + header.getParameterId() + ", period = " + inputTimeSeriesArray2.getPeriod());
				}
			}

			variableStorage.checkForMissingValues(new TimeSeriesArrays(inputTimeSeries));
	
			// Must run before createRatingCurveReader, which only looks up curves in the
			// allRatingCurves map filled here.
			this.retrieveAllRatingCurves(inputTimeSeries);

			RatingCurveReader ratingCurveReader = this.createRatingCurveReader(inputTimeSeries);
	
			// Delegates lookup table requests to the storage. This reader is not passed to
			// ensemble-generating runs, which get null.
			LookupTableReader lookupTableReader = (Location location1, Parameter parameter, Parameter parameter1, Set<Qualifier> qualifiers) -> this.variableStorage.getLookupTable(location1,parameter,parameter1,qualifiers);

			// Null means there is no usable run period for this geometry period, so nothing is
			// created or written for it.
			ArrayList<Period> runPeriods = this.createRunPeriods(inputTimeSeries, limitTimeSeriesArray, functionType, outputTimeSeriesHeader, period);
	
			if (runPeriods != null)
			{
				final int size = runPeriods.size();
				for (int j = 0; j < size; j++)
				{
					// inject transformation run period in function
	
					Period runPeriod = runPeriods.get(j);
	
					if (log.isDebugEnabled())
					{
						log.debug("Transformation will run for period:" + runPeriod.getStartDate() + " - " + runPeriod.getEndDate());
					}
	
					// Both consumer interfaces get the same run period before the outputs are
					// created.
					if (this.function instanceof TransformationRunPeriodConsumer)
					{
						((TransformationRunPeriodConsumer) this.function).setTransformationRunPeriod(runPeriod);
					}
					if (this.function instanceof PeriodConsumer)
					{
						((PeriodConsumer) this.function).setPeriod(runPeriod);
					}
	
					// create output TimeSeriesCreator
	
					boolean createEmptyArrays = TimeSeriesOutputCreatorUtil.ensurePeriod(this.function, outputTimeSeriesHeaders[0].getTimeStep());
	
					boolean endsAtStartTimeNextTransformation = this.endsAtStartTimeNextTransformation;
	
					TimeSeriesArray[] outputTimeSeriesArrays = OutputCreatorFactory.createOutputTimeSeriesCreator(runPeriod, period,  this.function,
						createEmptyArrays, outputTimeSeriesHeaders, this.id,
						endsAtStartTimeNextTransformation, variableStorage, extensionViewPeriod, cardinalTimeStepForAligningRunPeriod)
						.createTimeSeriesOutputArray();
	
					// A null result from the output creator skips this run period without running
					// the function.
					if(outputTimeSeriesArrays == null)
						continue ;
	
					// this part is needed for the case when the single-time has an irregular time step
	
					this.insertOutputValues(inputTimeSeries, functionType, runPeriod,outputTimeSeriesHeaders, outputTimeSeriesArrays);
	
					// inject input and output time series arrays
	
					OutputDataInjector outputDataInjector = this.injectInputOutputData(inputTimeSeionsPerSeries, inputTimeSeries, runPeriod, outputTimeSeriesArrays);
	
					// User options are injected after the data, on every run period.
					this.injectUserDefinedOptions();
	
					// Ensemble-generating functions run once per generated member inside
					// runForGeneratingOutputFunction. Other functions run once here.
					if (this.function instanceof EnsembleGeneratingOutputFunction)
					{
						this.runForGeneratingOutputFunction(outputTimeSeriesHeaders, limitTimeSeriesArray,
							functionType, outputFlag, inputTimeSeionsPerSeries, ratingCurveReader,
							runPeriod,createEmptyArrays, outputTimeSeriesArrays, outputDataInjector);
					}
					else
						this.startRunner(functionType, outputFlag, inputTimeSeionsPerSeries, limitTimeSeriesArray, runPeriod,
							outputTimeSeriesArrays, ratingCurveReader, lookupTableReader);
				}
			}
		}
	}

	/**
	 * Reads each header set for the period, then applies overruling source flags before quality
	 * flags on the flattened list. The flag arrays returned by the function are indexed by
	 * position in that flat list. Empty read-complete-forecast series are only logged.
	 */
	private static TimeSeriesArrays[] getInputArrays( VariableStorage variableStorage, Function function, 
		Period period, FewsTimeSeriesHeaders[] inputTimeSeriesArray )
	{
		TimeSeriesArrays[] inputTimeSeionsPerSeries = new TimeSeriesArrays[inputTimeSeriesArray.length];
		for(int i = 0; i < inputTimeSeriesArray.length; i++)
		{
			FewsTimeSeriesHeaders inputTimeSeriesArraySet = inputTimeSeriesArray[i];
			inputTimeSeionsPerSeries[i] = new TimeSeriesArrays(variableStorage.readTimeSeriesArrays(
				inputTimeSeriesArraySet, period));
		}

		TimeSeriesArray[] timeSeries = TransformationModuleUtils.toSingleList(inputTimeSeionsPerSeries);

		processOverrulingSourceFlags(function, timeSeries);

		processOverrulingQualityFlags(function, timeSeries);

		for(TimeSeriesArray ta : timeSeries)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)ta.getHeader();
			if(header.getTimeSeriesSet().getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST)
			{
				if(ta.isEmpty() && log.isDebugEnabled())
					log.debug("Read complete forecast is configured for time series: " + header.getTimeSeriesSet() + " but no data was found for this time series.");
			}
		}
		return inputTimeSeionsPerSeries;
	}

	/**
	 * For each array whose overruling entry is non-null, every non-deleted value with a decodable
	 * flag gets that quality. The source byte is read before setFlag and written back after it, so
	 * the value's source stays as it was. The flags array must be at least as long as timeSeries.
	 */
	private static void processOverrulingQualityFlags( Function function, TimeSeriesArray[] timeSeries )
	{
		if(function instanceof OverrulingQualityFlagProvider)
		{
			Flag.Quality[] flags = ((OverrulingQualityFlagProvider)function).getOverrulingQualityFlags();
			
			for(int tsi = 0; tsi < timeSeries.length; tsi++)
			{
				TimeSeriesArray array = timeSeries[tsi];
				
				if(flags[tsi] != null)
					for(int i = 0; i < array.size(); ++i)
						if(!array.isValueDeleted(i))
						{
							Flag flag = Flag.get(array.getFlag(i));
							
							if(flag != null)
							{
								Flag newFlag = flag.toQuality(flags[tsi]);
								byte sourceFlag = array.getFlagSource(i);
								array.setFlag(i, newFlag.toByte());
								array.setFlagSource(i, sourceFlag);
							}
						}
			}
		}
	}

	/**
	 * Same pass as the quality version, but it replaces the source part through Flag.toSource. The
	 * separately stored flag source byte is again saved and restored around setFlag.
	 */
	private static void processOverrulingSourceFlags( Function function, TimeSeriesArray[] timeSeries )
	{
		if(function instanceof OverrulingSourceFlagProvider)
		{
			Flag.Source[] flags = ((OverrulingSourceFlagProvider)function).getOverrulingSourceFlags();
			
			for(int tsi = 0; tsi < timeSeries.length; tsi++)
			{
				TimeSeriesArray array = timeSeries[tsi];
				
				if(flags[tsi] != null)
					for(int i = 0; i < array.size(); ++i)
						if(!array.isValueDeleted(i))
						{
							Flag flag = Flag.get(array.getFlag(i));

							if(flag != null)
							{
								Flag newFlag = flag.toSource(flags[tsi]);
								byte sourceFlag = array.getFlagSource(i);
								array.setFlag(i, newFlag.toByte());
								array.setFlagSource(i, sourceFlag);
							}
						}
			}
		}
	}

	/**
	 * Starts member generation, then computes one valid period per output slot from that slot's
	 * header time step. For every generated header it rebuilds all output arrays with that header,
	 * reinjects output and runs. The runner gets no lookup table reader here.
	 */
	private void runForGeneratingOutputFunction( FewsTimeSeriesHeader[] outputTimeSeriesHeaders,
		TimeSeriesArray limitTimeSeriesArray, FunctionType functionType, int outputFlag,
		TimeSeriesArrays[] inputTimeSeionsPerSeries, RatingCurveReader ratingCurveReader,
		Period runPeriod, boolean createEmptyArrays, TimeSeriesArray[] outputTimeSeriesArrays,
		OutputDataInjector outputDataInjector ) throws Exception
	{
		EnsembleGeneratingOutputFunction ensembleGeneratingOutputFunction = (EnsembleGeneratingOutputFunction)this.function;

		//	inject the wished output and generate ensembleMemberIds
		ensembleGeneratingOutputFunction.startGeneratingEnsembleMembers();
		Period[] validRunPeriods = new Period[outputTimeSeriesArrays.length];
		for(int i = 0; i < outputTimeSeriesArrays.length; i++)
			validRunPeriods[i] = TransformationModuleUtils.createValidPeriod(outputTimeSeriesHeaders[i].getTimeStep(), runPeriod, 
				this.endsAtStartTimeNextTransformation);
		
		while(ensembleGeneratingOutputFunction.hasNext())
		{
			FewsTimeSeriesHeader foundOutputTimeSeriesHeader = (FewsTimeSeriesHeader)ensembleGeneratingOutputFunction.next();

			// Every output slot receives a new empty array with the same generated header, each
			// limited to its own valid period.
			for(int i = 0; i < outputTimeSeriesArrays.length; i++)
				outputTimeSeriesArrays[i] = TimeSeriesOutputCreatorUtil.createEmptyTimeSeriesArray(createEmptyArrays, 
					foundOutputTimeSeriesHeader, validRunPeriods[i]);
			
			outputDataInjector.injectOutputData();

			this.startRunner(functionType, outputFlag, inputTimeSeionsPerSeries, limitTimeSeriesArray, runPeriod,
				outputTimeSeriesArrays, ratingCurveReader, null);
		}
	}

	/**
	 * Determines whether the calculation for the given output location should be skipped for the given period.
	 * 
	 * @param output the location considered for output
	 * @param inputSets the input time series headers
	 * @param runPeriod the period to run for
	 * @return true when the output location is not part of the location selection, or is not visible within the run period.
	 */
	private boolean skipRunForThisOutputLocation(Location output, FewsTimeSeriesHeaders[] inputSets, Period runPeriod)
		throws Exception
	{
		// Location-set outputs are never skipped here, and neither is a missing output location.
		if(function instanceof OutputType && ((OutputType)function).getOutputType() == OutputType.Type.LOCATION_SET)
			return false;

		if(output == null)
			return false;

		// The selection check only applies when a non-empty selection was given. Otherwise only
		// the visibility test below decides.
		if(selectedLocations != null && !selectedLocations.isEmpty())
		{
			boolean correctLocation = verifyLocationSelection(output, inputSets);

			if(!correctLocation)
				return true;

			// record the output location as selected at run time, so it is part of the run-time location selection
			TaskRunTime tri = taskRunDescriptor.getRunTime();
			if(!tri.locationIsSelectedAtRuntime(output))
				tri.addLocationSelectedAtRuntime(output);
		}

		// Skips when the location is visible at no time within the run period.
		return !(output.getVisibilityPeriod().isAnyTimeCommon(runPeriod));
	}

	/**
	 * Prepares output arrays before injection. Single-point-at-T0 functions need irregular outputs
	 * and get one missing value at T0. Other non-periodic single-time or aggregation functions
	 * with irregular output sets get time points inserted from their inputs for the run period.
	 */
	private void insertOutputValues(TimeSeriesArray[] inputTimeSeries, FunctionType functionType, Period inputRunPeriod,
		FewsTimeSeriesHeader[] outputTimeSeriesHeaders, TimeSeriesArray[] outputTimeSeriesArrays) throws Exception
	{
		for(int i = 0; i < outputTimeSeriesHeaders.length; i++)
		{
			boolean singleDataPointAtTimeZero = function instanceof OutputType && ((OutputType)function).getOutputType() == OutputType.Type.SINGLE_DATA_POINT_AT_TIME_ZERO;
			if(singleDataPointAtTimeZero && outputTimeSeriesHeaders[i].getTimeStep().isRegular())
				throw new Exception("Function " + functionName + " requires an irregular time step output time series.");

			if(singleDataPointAtTimeZero)
			{
				if(log.isDebugEnabled())
					log.debug("Single output point created at T0");
				outputTimeSeriesArrays[i].putOriginalMissingValue(taskRunDescriptor.getTime0());
			}
			else if(!outputTimeSeriesHeaders[i].getTimeSeriesSet().getTimeStep().isRegular())
			{
				if(!(function instanceof PeriodicFunction) &&
					(functionType == FunctionType.SINGLE_TIME ||
						functionType == FunctionType.AGGREGATION))
					TransformationModuleUtils.insertTimeValuesForIrregularTimeStepOutput(inputTimeSeries, inputRunPeriod, outputTimeSeriesArrays[i]);
			}
		}
	}

	/**
	 * Collects the distinct locations of all input headers and accepts the output when it, or any
	 * of those input locations, is selected.
	 */
	private boolean verifyLocationSelection(Location selectedOutputLocation, FewsTimeSeriesHeaders[] inputSets)
		throws Exception
	{
		Set<Location> inputLocations = new HashSet<Location>();
		for(FewsTimeSeriesHeaders inputSet : inputSets)
			for(int i = 0; i < inputSet.size(); i++)
			{
				Location location = inputSet.get(i).getLocation();
				inputLocations.add(location);
			}

		if(!verifyLocationSelection(selectedOutputLocation, LocationUtils.asList(inputLocations)))
		{
			if(log.isDebugEnabled())
				log.debug("Skipping calculation for function " + functionName + " for output location "
					+ selectedOutputLocation);
			return false;
		}
		return true;
	}

	private boolean verifyLocationSelection(Location outputLocation, Locations locations) throws Exception
	{
		// Spatial interpolation cannot run with a limited location selection. This method is only
		// reached when such a selection is active.
		if(function instanceof InterpolationSpatialFunction)
			throw new Exception("It is not allowed to run a spatial interpolation transformation when running the workflow for a limited location set");

		TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();

		// The output location is tested first. Input locations are then tried in list order until
		// one is selected.
		if(verifyLocationSelection(outputLocation, taskRunTime))
			return true;

		for(int i = 0; i < locations.size(); i++)
			if(verifyLocationSelection(locations.get(i), taskRunTime))
				return true;

		return false;
	}

	/**
	 * A location counts as selected when it is in the configured selection or was added at run
	 * time.
	 */
	private boolean verifyLocationSelection(Location location, TaskRunTime taskRunTime)
	{
		return this.selectedLocations.contains(location) || taskRunTime.locationIsSelectedAtRuntime(location);
	}

	/**
	 * Injects inputs, then outputs, into the function and returns the output injector so
	 * generating functions can reinject outputs for each member. As a side effect it sets
	 * inputVariables and outputVariables.
	 */
	private OutputDataInjector injectInputOutputData(TimeSeriesArrays[] inputTimeSeriesSets, TimeSeriesArray[] inputTimeSeries,
		Period runPeriod, TimeSeriesArray[] outputTimeSeriesArrays) throws Exception
	{

		final String[] inputElementIdsList = this.createInputElementIdList();

		InputDataInjector inputDataInjector = null;

		int[] inputReferencedIndices = null;
		// For PROVIDED_HEADERS the reference indices are running offsets into the flat input list:
		// set sizes 2, 3 and 1 give indices 0, 2 and 5.
		if((this.function instanceof InputDataLoadingType) &&
		   (((InputDataLoadingType)this.function).getInputDataLoadingType() == InputDataLoadingType.Type.PROVIDED_HEADERS))
		{
			inputReferencedIndices = new int[inputTimeSeriesSets.length];
			int index = 0;
			for(int i = 0; i < inputTimeSeriesSets.length; i++)
			{
				inputReferencedIndices[i] = index;
				index += inputTimeSeriesSets[i].size();
			}
		}
		else
			inputReferencedIndices = this.transformationInputHeadersParser.getInputReferenceList();

		// Multiple-forecast functions get the nested sets, unless they also generate ensembles.
		// Every other function gets the flat list.
		if ((this.function instanceof MultipleForecastsInputFunction) &&
			!(this.function instanceof EnsembleGeneratingOutputFunction))
			inputDataInjector = new MultipleForecastInputDataInjector(
					inputTimeSeriesSets, inputReferencedIndices, inputElementIdsList, this.function);
		else
			inputDataInjector = new DefaultInputDataInjector(
					inputTimeSeries, inputReferencedIndices, inputElementIdsList, this.function);

		// time series are filled
		inputDataInjector.injectData();
		this.inputVariables = inputDataInjector.getInputVariables();

		// inject output data in the function

		final String[] outputIdList = this.createOutputElementIdsList();

		OutputDataInjector outputDataInjector = new OutputDataInjector(outputTimeSeriesArrays, outputIdList,
			this.function, runPeriod);

		outputDataInjector.injectData();
		this.outputVariables = outputDataInjector.getOutputVariables();

		return outputDataInjector;
	}

	/**
	 * The injector decides whether the function accepts user-defined options. When it does not,
	 * nothing is injected.
	 */
	private void injectUserDefinedOptions() throws Exception
	{
		final UserDefinedOptionsInjector userDefinedOptionsInjector =
				new UserDefinedOptionsInjector(this.functionBaseComplexType, this.function);

		if(userDefinedOptionsInjector.functionSupportsUserDefinedOptionsInjection())
			userDefinedOptionsInjector.injectUserDefinedOptions();
	}

	/**
	 * Runs the function once and writes its output. Missing-value mode short-circuits everything,
	 * and forecast times are copied to the outputs where needed. The runner is created on first
	 * use, and the output is post-processed; an empty result after post-processing is not written.
	 */
	private void startRunner(FunctionType functionType, int outputFlag, TimeSeriesArrays[] inputTimeSeionsPerSeriesSet,
		TimeSeriesArray limitTimeSeriesArray, Period runPeriod, TimeSeriesArray[] outputTimeSeriesArrays,
		RatingCurveReader ratingCurveReader, LookupTableReader lookupTableReader ) throws Exception
	{
		if(writeMissingToOutputArrays(outputTimeSeriesArrays))
			return;
		TimeSeriesArray[] inputTimeSeries = TransformationModuleUtils.toSingleList(inputTimeSeionsPerSeriesSet);

		// Multiple-forecast functions skip copying the forecast time, except the
		// generation-ensemble-combine function.
		if(!(function instanceof MultipleForecastsInputFunction) || function instanceof GenerationEnsembleCombineForecastMembersFunction)
		{
			// Simulated forecast headers count toward the output forecast time only for
			// forecast-loop functions whose search period is not NEVER.
			boolean simulatedForecast =
				function instanceof ForecastLoopFunction && ((ForecastLoopFunction)function).getForecastLoopSearchPeriod() != Period.NEVER;
			setExternalForecastTimeInOutputArrays(inputTimeSeries, outputTimeSeriesArrays, simulatedForecast);
		}

		if(this.function instanceof LogStatisticProvider)
		{
			ArrayList<String> locationIds = new ArrayList<String>();
			ArrayList<String> parameterIds = new ArrayList<String>();
			// Location and parameter ids are collected in output order, so the two lists stay
			// parallel.
			Arrays.stream(outputTimeSeriesArrays).forEach(array -> {
				locationIds.add(array.getHeader().getLocationId());
				parameterIds.add(array.getHeader().getParameterId());
			});
			((LogStatisticProvider)this.function).setFunctionAttributes(id, locationIds, parameterIds);
		}

		if(this.transformationRunner == null)
		{
			// Built from the first call's function type and arrays and kept for all later calls,
			// even for different locations or periods.
			this.transformationRunner = 
				TransformationModuleUtils.createTransformationRunner(functionType, inputTimeSeries, outputTimeSeriesArrays);
		}

		// run function

		this.transformationRunner.runTransformation(limitTimeSeriesArray, inputTimeSeionsPerSeriesSet, outputTimeSeriesArrays,
			this.reader, this.function, runPeriod,
			outputFlag, this.inputVariables, this.outputVariables, this.taskRunDescriptor, ratingCurveReader, lookupTableReader
			, customFlagSources, cardinalTimeStepForAligningRunPeriod);
			

		// Post-processing can drop arrays that fall wholly outside their location's visibility, so
		// the result replaces the local array.
		outputTimeSeriesArrays = postProcessOutput(inputTimeSeries, runPeriod, outputTimeSeriesArrays);
		if(outputTimeSeriesArrays.length == 0)
			return;
		
		// let the variableStorage save the calculated data

		this.variableStorage.writeTimeSeriesArrays( new TimeSeriesArrays(outputTimeSeriesArrays));
	}

	/**
	 * The order matters: truncate to the run period, shift periodic values, truncate the leading
	 * gap, drop data outside visibility, and finally clip to the minimum and maximum values.
	 */
	private TimeSeriesArray[] postProcessOutput(TimeSeriesArray[] inputTimeSeries, Period runPeriod, TimeSeriesArray[] outputTimeSeriesArrays) throws Exception
	{
		// truncate output to the run period, if needed

		truncateOutputFromUsePreviousOutputValueFunction(runPeriod, outputTimeSeriesArrays);

		// shift output periodically, if needed

		periodicallyShiftOutput(outputTimeSeriesArrays);

		//  truncate gap at start of output

		TransformationModuleUtils.truncateGapAtStartOutputFunction(
			function, outputTimeSeriesArrays, inputTimeSeries);

		// remove any data points outside the location's visibility period

		outputTimeSeriesArrays = truncateDataOutsideVisibilityPeriod(outputTimeSeriesArrays);

		// truncate data values below minValue or above maxValue, if needed

		TransformationModuleUtils.truncateOutputWithMaxMinValue(this.function, outputTimeSeriesArrays);
		return outputTimeSeriesArrays;
	}

	/**
	 * Only arrays whose set has no cycle and whose location has a bounded visibility are cut.
	 * Visibility 100..200 with data 150..300 gives 150..200, and no overlap gives null. The null
	 * entries are then removed, so the returned array can be shorter.
	 */
	private static TimeSeriesArray[] truncateDataOutsideVisibilityPeriod(TimeSeriesArray[] outputTimeSeriesArrays) 
	{
		for(int i = 0; i < outputTimeSeriesArrays.length; i++) 
		{
			TimeSeriesArray outputTimeSeriesArray = outputTimeSeriesArrays[i];
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)outputTimeSeriesArray.getHeader();
			Location location = header.getLocation();
			if(header.getTimeSeriesSet().getCycle() == TimeSpan.NONE && location.getVisibilityPeriod() != Period.ANY_TIME) 
			{
				Period outputPeriod = location.getVisibilityPeriod().getCommon(outputTimeSeriesArray.getPeriod());
				outputTimeSeriesArrays[i] = outputPeriod == Period.NEVER ? null : outputTimeSeriesArray.subArray(outputPeriod);
			}
		}
		return TimeSeriesArray.clasz.removeNull(outputTimeSeriesArrays);
	}

	/**
	 * Keeps only the run period in each output array when it is irregular (other than a single T0
	 * point), when the function uses previous output values, or when it retrieves existing output
	 * before calculation.
	 */
	private void truncateOutputFromUsePreviousOutputValueFunction(Period runPeriod, TimeSeriesArray[] outputTimeSeriesArrays)
	{
		boolean truncate = (function instanceof UsePreviousOutputValueFunction) &&
			((UsePreviousOutputValueFunction) this.function).usePreviousOutputValue();
		for(TimeSeriesArray outputTimeSeriesArray : outputTimeSeriesArrays)
			if((!outputTimeSeriesArray.getHeader().getTimeStep().isRegular() &&
					!(this.function instanceof OutputType && ((OutputType)this.function).getOutputType() == OutputType.Type.SINGLE_DATA_POINT_AT_TIME_ZERO)) ||
					truncate || this.function instanceof RetrieveExistingOutputDataBeforeCalculation)
				outputTimeSeriesArray.remainPeriod(runPeriod);

	}

	/**
	 * Returns true after writing all-missing outputs, which tells startRunner to stop without
	 * running the function.
	 */
	private boolean writeMissingToOutputArrays(TimeSeriesArray[] outputTimeSeriesArrays) throws Exception
	{
		if(this.writeMissingValuesToOutput)
		{
			for(TimeSeriesArray tsa : outputTimeSeriesArrays)
				tsa.setValuesMissing(0, tsa.size());
			this.variableStorage.writeTimeSeriesArrays(new TimeSeriesArrays(outputTimeSeriesArrays));
			return true;
		}
		return false;
	}

	/**
	 * The parameter named inputHeaders holds the output header sets. For location-set output,
	 * every header of the first set with the same member is returned. Otherwise slot 0 is the base
	 * header and slot i comes from output variable i, matched on location and member.
	 */
	private FewsTimeSeriesHeader[] findMatchingOutputHeaders(FewsTimeSeriesHeaders[] inputHeaders,
		FewsTimeSeriesHeader baseOutputHeader, Location outputLocation, EnsembleMember ensembleMember)
		throws Exception
	{
		FewsTimeSeriesHeader[] foundOutputTimeSeriesHeaders;
		if(this.function instanceof OutputType && ((OutputType)this.function).getOutputType() == OutputType.Type.LOCATION_SET)
		{
			ArrayList<FewsTimeSeriesHeader> foundHeaders = new ArrayList<FewsTimeSeriesHeader>();
			for(int i = 0; i < inputHeaders[0].size(); i++)
			{
				FewsTimeSeriesHeader singleHeader = inputHeaders[0].get(i);
				if(singleHeader.getEnsembleMember().memberEquals(ensembleMember))
					foundHeaders.add(singleHeader);
			}
			foundOutputTimeSeriesHeaders = foundHeaders.toArray(new FewsTimeSeriesHeader[foundHeaders.size()]);

		}
		else
		{
			// Sized from the output variable map. The code expects inputHeaders to have at least
			// that many sets.
			foundOutputTimeSeriesHeaders = new FewsTimeSeriesHeader[this.outputVariableComplexTypeMap.size()];
			foundOutputTimeSeriesHeaders[0] = baseOutputHeader;
			for(int i = 1; i < foundOutputTimeSeriesHeaders.length; i++)
				foundOutputTimeSeriesHeaders[i] = this.retrieveMatchingOutputHeader(inputHeaders[i],	outputLocation, ensembleMember);
		}
		return foundOutputTimeSeriesHeaders;
	}

	/**
	 * Wraps the limit arrays' headers in one set and matches it like an input with implicit
	 * matching and no missing input allowed, so a missing match throws. It then returns the array
	 * whose header equals the match.
	 */
	private static TimeSeriesArray findMatchingLimitVariableTimeSeries(Location outputLocation,
		EnsembleMember ensembleMember, TimeSeriesArrays limitTimeSeriesArrays,
		boolean singleLimitLocation, boolean singleLimitMember, int loopIndex) throws Exception
	{
		if(limitTimeSeriesArrays == null)
			return null;

			FewsTimeSeriesHeader[] foundTimeSeriesHeaders = new FewsTimeSeriesHeader[limitTimeSeriesArrays.size()];
		for(int i = 0; i < limitTimeSeriesArrays.size(); i++)
			foundTimeSeriesHeaders[i] = (FewsTimeSeriesHeader)limitTimeSeriesArrays.get(i).getHeader();
		FewsTimeSeriesHeader limitTimeSeriesHeader = findMatchingHeader(outputLocation,
				ensembleMember, new FewsTimeSeriesHeaders(foundTimeSeriesHeaders), singleLimitLocation,
				singleLimitMember, true, false, loopIndex);

		for(int a = 0; a < limitTimeSeriesArrays.size(); a++)
			if(limitTimeSeriesArrays.get(a).getHeader().equals(limitTimeSeriesHeader))
				return limitTimeSeriesArrays.get(a);

		return null;
	}

	/**
	 * For PeriodicShiftOutputFunction, wraps every finite value into the lower..upper range by
	 * repeatedly subtracting or adding the range width. With range 0..360, a value of 370 becomes
	 * 10, -30 becomes 330, and 360 stays 360. Invalid or empty limits leave the output unchanged.
	 */
	private void periodicallyShiftOutput(TimeSeriesArray[] outputTimeSeriesArrays) throws Exception
	{
		if(!(this.function instanceof PeriodicShiftOutputFunction))
			return;
		// initial values
		final float periodicOutputRangeLowerLimit = ((PeriodicShiftOutputFunction)this.function).getPeriodicOutputRangeLowerLimit();
		final float periodicOutputRangeUpperLimit = ((PeriodicShiftOutputFunction)this.function).getPeriodicOutputRangeUpperLimit();
		// parameter check
		if(Float.isNaN(periodicOutputRangeLowerLimit) ||
		   Float.isInfinite(periodicOutputRangeLowerLimit) ||
		   Float.isNaN(periodicOutputRangeUpperLimit) ||
		   Float.isInfinite(periodicOutputRangeUpperLimit) ||
		   periodicOutputRangeLowerLimit >= periodicOutputRangeUpperLimit)
			return;
		if(log.isDebugEnabled())
			log.debug("Output values will be shifted periodically to within range [" + periodicOutputRangeLowerLimit + ", " + periodicOutputRangeUpperLimit + "]");
		float rangeWidth = (periodicOutputRangeUpperLimit - periodicOutputRangeLowerLimit);
		// calculate for each output array
		for(TimeSeriesArray outputTimeSeriesArray : outputTimeSeriesArrays)
		{
			if(outputTimeSeriesArray.isScalar())
				for(int i = 0; i < outputTimeSeriesArray.size(); i++)
				{
					float newValue = outputTimeSeriesArray.getValue(i);
					if(Float.isInfinite(newValue) || Float.isNaN(newValue))
						continue;
					// Only values strictly above the upper limit or strictly below the lower limit
					// move, so both limits themselves are kept.
					while(newValue > periodicOutputRangeUpperLimit)
						newValue -= rangeWidth;
					while(newValue < periodicOutputRangeLowerLimit)
						newValue += rangeWidth;
					// The flag is saved before setValue and restored after it, so the shifted
					// value keeps its original flag.
					byte flag = outputTimeSeriesArray.getFlag(i);
					outputTimeSeriesArray.setValue(i, newValue);
					outputTimeSeriesArray.setFlag(i, flag);
				}
			else if(outputTimeSeriesArray.isCoverage())
				for(int i = 0; i < outputTimeSeriesArray.size(); i++)
				{
					Coverage coverage = outputTimeSeriesArray.getCoverage(i);
					if(coverage == null)
						continue;
					// Coverage values are read into a buffer sized to the geometry, shifted, and
					// written back with the same geometry.
					float[] values = new float[coverage.getGeometry().size()];
					try
					{
						coverage.read(values);
					}
					catch(IOException e)
					{
						throw new Exception("Error while trying to read buffer, in function periodicallyShiftOutput.");
					}
					periodicallyShiftValues(values, periodicOutputRangeLowerLimit, periodicOutputRangeUpperLimit, rangeWidth);
					byte flag = outputTimeSeriesArray.getFlag(i);
					outputTimeSeriesArray.setValue(i, values, coverage.getGeometry());
					outputTimeSeriesArray.setFlag(i, flag);
				}
			else
			{
				// Any array that is neither scalar nor coverage is treated as a scalar map. Its
				// float buffer is read, shifted, written back with putValues, and the map is set
				// again.
				assert outputTimeSeriesArray.isScalarMap();
				for(int i = 0; i < outputTimeSeriesArray.size(); i++)
				{
					ScalarMap map = outputTimeSeriesArray.getScalarMap(i);
					if(map == null)
						continue;
					nl.ixvodex.util.Floats floats = map.getValues();
					float[] values = new float[floats.size()];
					try
					{
						floats.read(values);
					}
					catch(IOException e)
					{
						throw new Exception("Error while trying to read buffer, in function periodicallyShiftOutput.");
					}
					periodicallyShiftValues(values, periodicOutputRangeLowerLimit, periodicOutputRangeUpperLimit, rangeWidth);
					floats.putValues(values);
					byte flag = outputTimeSeriesArray.getFlag(i);
					outputTimeSeriesArray.setValue(i, map);
					outputTimeSeriesArray.setFlag(i, flag);
				}
			}
		}
	}

	/**
	 * Wraps the buffer in place with the same rule as scalar values. Infinite and NaN entries are
	 * left as they are.
	 */
	private static void periodicallyShiftValues(float[] values, float lowerLimit, float upperLimit, float rangeWidth)
	{
		for(int i = 0; i < values.length; i++)
		{
			if(Float.isInfinite(values[i]) || Float.isNaN(values[i]))
				continue;
			while (values[i] > upperLimit)
				values[i] -= rangeWidth;
			while(values[i] < lowerLimit)
				values[i] += rangeWidth;
		}
	}

	/**
	 * Expression-based functions name their outputs themselves. Otherwise the list is the one
	 * filled in retrieveOutputTimeSeriesHeaders, in the same order as the output header sets.
	 */
	private String[] createOutputElementIdsList()
	{
		if(this.function instanceof ExpressionBasedOutputVariableLoadingFunction)
			return ((ExpressionBasedOutputVariableLoadingFunction)this.function).getOutputIds();
		return this.outputElementIdList;
	}

	/**
	 * Ensemble-combining functions report their own input ids. Other functions use the parser's
	 * element ids.
	 */
	private String[] createInputElementIdList()
	{
		if(this.function instanceof EnsembleCombiningOutputFunction)
			return ((EnsembleCombiningOutputFunction)this.function).getInputVariableIds();
		return this.transformationInputHeadersParser.getInputElementIdList();
	}

	/**
	 * Returns the first header in the set with the same location and an equal member. When none
	 * exists, it throws an error asking for matching locations and ensemble members across output
	 * variables.
	 */
	private static FewsTimeSeriesHeader retrieveMatchingOutputHeader(FewsTimeSeriesHeaders inputSet, Location outputLocation, EnsembleMember ensembleMember)
		throws Exception
	{
		for(int i = 0; i < inputSet.size(); i++)
		{
			FewsTimeSeriesHeader header = inputSet.get(i);
			if(header.getLocation().equals( outputLocation ) && header.getEnsembleMember().memberEquals(ensembleMember))
				return header;
		}

		throw new Exception("No matching output TimeSeriesHeader found for location " + outputLocation
			+ " and ensembleMemberId " + ensembleMember.getId()
				+ ". Please make sure that all output variables have the same locations or the same locationSet configured."
				+ " Please make sure that all output variables have the same ensembleMemberIndex "
				+ "or the same ensembleMemberIndexRange configured.");

	}

	/**
	 *
	 * @return ArrayList runPeriods, or null when no valid run period can be determined.
	 */
	private ArrayList<Period> createRunPeriods(TimeSeriesArray[] inputTimeSeionsPerSeries,
		TimeSeriesArray limitTimeseriesArray, FunctionType functionType, FewsTimeSeriesHeader outputTimeSeriesHeader,
		Period timeMachinePeriod) throws Exception
	{
		// use the largest period covered by the input data as run period
		if(this.function instanceof LargestViewPeriodAsRunPeriodFunction)
		{
			// This is the period of the combined input arrays. A NEVER result means there is no
			// input data, so null is returned and nothing runs.
			final Period totalTimeSeriesMethodArraysPeriod = new TimeSeriesArrays( inputTimeSeionsPerSeries ).getPeriod();
			// nothing to do if the totalTimeSeriesMethodArraysPeriod is empty
			if ( totalTimeSeriesMethodArraysPeriod == Period.NEVER )
			{
				if(log.isDebugEnabled())
					log.debug("No input data found for transformation " + id + ", transformation will be aborted.");
				return null;
			}
			ArrayList<Period> result = new ArrayList<Period>(1);
			result.add(totalTimeSeriesMethodArraysPeriod);
			return result;
		}
		else
		{
			// Starts from the time-machine period given by runTransformation for the current
			// geometry period.
			Period runPeriod = timeMachinePeriod;
			// The output view period is used unless the output set has no relative view period or
			// reads a complete forecast.
			final boolean useViewPeriod =
				(outputTimeSeriesHeader.getTimeSeriesSet().getRelativeViewPeriod() != RelativePeriod.NEVER &&
					outputTimeSeriesHeader.getTimeSeriesSet().getReadWriteMode() != TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
			// Is false only for single-time functions that do not implement
			// SingleTimeInputTimeIndicator.
			final boolean singleTimeIn = !(functionType == FunctionType.SINGLE_TIME && !(this.function instanceof SingleTimeInputTimeIndicator));
			// truncate the run period using the input periods, unless the view period is used or this is prevented
			if(!(useViewPeriod && singleTimeIn && !(this.function instanceof PeriodicFunction)
				|| this.function instanceof DoNotTruncateRunPeriodUsingInputPeriods
				|| cardinalTimeStepForAligningRunPeriod != null))
			{
				// Without a view period and without any input, the run period becomes NEVER.
				if(!useViewPeriod && inputTimeSeionsPerSeries.length == 0)
					runPeriod = Period.NEVER;
				else
				{
					// Intersects the run period with each input's period, but skips empty inputs
					// when missing input is allowed. Run 0..100 with inputs 10..80 and 20..120
					// gives 20..80.
					for(TimeSeriesArray timeSeries : inputTimeSeionsPerSeries)
						if(!(this.function instanceof AllowMissingInputValueFunction) ||
							!((AllowMissingInputValueFunction)this.function).allowMissingInput() ||
							timeSeries.getPeriod() != Period.NEVER)
							runPeriod = runPeriod.getCommon(timeSeries.getPeriod());
				}
				if(runPeriod.equals(Period.NEVER) && log.isDebugEnabled())
					log.debug("No (overlapping) input data found for transformation " + id + ", cannot determine run period, transformation will be aborted. Please check for the input, output and limit variables if there is data in the datastore and if the relativeViewPeriod in the configuration is correct.");
			}
			// The function range and then the limit series period narrow the result further before
			// the view period and period condition are applied.
			final Period optionallyOverruledRunPeriod = functionRangePeriod != null ? functionRangePeriod.getCommon(runPeriod) : runPeriod;
			final Period overlappingRunPeriod = limitTimeseriesArray != null ? optionallyOverruledRunPeriod.getCommon(limitTimeseriesArray.getPeriod()) : optionallyOverruledRunPeriod;
			return createRunPeriods(overlappingRunPeriod, outputTimeSeriesHeader, useViewPeriod);
		}
	}

	/**
	 * Turns one candidate period into the list of run periods. It cuts to the view period when
	 * used, rejects NEVER and ANY_TIME, applies the period condition, and aligns each piece to the
	 * output time step. Null means there is nothing to run.
	 */
	private ArrayList<Period> createRunPeriods(Period currentPeriod, FewsTimeSeriesHeader outputTimeSeriesHeader, boolean useViewPeriod ) throws Exception
	{
		if(currentPeriod == Period.NEVER)
			return null;

		Period finalPeriod = currentPeriod;

		// If there is a current period and this is not a periodic function, truncate
		// the period using the output view period if that applies to the type of output.

		if(!(function instanceof PeriodicFunction) &&
       (useViewPeriod))
    {
			// With a cardinal time step the configured run period replaces the output header's
			// view period.
			Period viewPeriod = cardinalTimeStepForAligningRunPeriod != null 
				? period : outputTimeSeriesHeader.getViewPeriod();
        
			if(viewPeriod == Period.NEVER)
				return null;

			finalPeriod = finalPeriod.getCommon(viewPeriod);
			if(finalPeriod == Period.NEVER)
				return null;
    }

		// An ANY_TIME result means no input or view period bounded the run, which cannot be
		// calculated, so the run is aborted.
		if (finalPeriod == Period.ANY_TIME)
		{
			if (log.isDebugEnabled())
			{
				log.debug("Cannot find input data for Period.ANY_TIME for transformation '" + id +
          "', transformation will be aborted." + " Please check for the input, output and limit " +
          "variables if there is data in the datastore and if the relativeViewPeriod in the " +
          "configuration is correct.");
			}

			return null;
		}

		// apply the optional period condition filter
		Period[] periods = null;
		if(periodCondition == null)
		{
			periods = new Period[]{finalPeriod};
		}
		else
		{
			periods = periodCondition.getRunPeriods(finalPeriod);
		}

		final ArrayList<Period> runPeriods = new ArrayList<Period>();
		for (Period period : periods)
		{
			// Sub-periods where the condition never holds are dropped individually.
			if (period == Period.NEVER)
			{
				continue;
			}

			// periodic functions use the period as is, otherwise it is aligned to the output time step
			// unless a cardinal time step is used
			if (this.function instanceof PeriodicFunction)
			{
				runPeriods.add(period);
			}
			else
			{
				// Without a cardinal step each piece is aligned to the output time step. A piece
				// that aligns to NEVER is dropped.
				Period validPeriod = cardinalTimeStepForAligningRunPeriod != null ? period : 
					TransformationModuleUtils.createValidPeriod(outputTimeSeriesHeader.getTimeStep(), period, false);
				if (validPeriod != Period.NEVER)
				{
					runPeriods.add(validPeriod);
				}
			}
		}

		if (runPeriods.isEmpty())
		{
			if (log.isDebugEnabled())
			{
				log.debug("No input data within transformation " + id + ", please check for the input, output and limit variables if there is data in the datastore and if the relativeViewPeriod in the configuration is correct.");
			}

			return null;
		}

		return runPeriods;
	}

	/**
	 * Returns the periods in which every involved location keeps one geometry. It takes the
	 * envelope of all output and input view periods, collects the locations that change over time
	 * or have bounded visibility, and splits at their change times. Functions that disable
	 * splitting get ANY_TIME.
	 */
	private static Period[] createPeriodsWithConstantGeometry( Function function,
		FewsTimeSeriesHeader[] outputHeaders, List<FewsTimeSeriesHeaders> inputsSets,
		TimeStep constantCardinalTimeStep )
	{
		if( ( function instanceof SplitRunPeriodForTimeDependencyProvider )
			&& !( (SplitRunPeriodForTimeDependencyProvider)function ).isSplitRunPeriodForTimeDependency() )
			return new Period[]{ Period.ANY_TIME };
		
		long startTime = Long.MAX_VALUE;
		long endTime = Long.MIN_VALUE;
		Set<Location> locations = new HashSet<>();

		for(FewsTimeSeriesHeader header : outputHeaders)
		{
			startTime = getStartTime(startTime, header);
			endTime = getEndTime(endTime, header);
			addLocation( locations, header.getLocation() );
		}

		for(FewsTimeSeriesHeaders inputSet : inputsSets)
			for(int i = 0; i < inputSet.size(); ++i)
			{
				FewsTimeSeriesHeader header = inputSet.get( i );
				startTime = getStartTime(startTime, header);
				endTime = getEndTime(endTime, header);
				addLocation( locations, header.getLocation() );
			}

		Period period;
		// Both bounds at their opposite extremes mean an unbounded view period was seen, giving
		// ANY_TIME. Untouched initial bounds mean there were no headers, giving NEVER.
		if(startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE)
			period = Period.ANY_TIME;
		else if(startTime == Long.MAX_VALUE && endTime == Long.MIN_VALUE)
			period = Period.NEVER;
		else
			period = new Period(startTime, endTime);

		return splitPeriods(constantCardinalTimeStep, startTime, endTime, locations, period);
	}

	/**
	 * With no varying locations the result is the single period when a cardinal step is set, and
	 * ANY_TIME otherwise. Otherwise the period is split at the change times found within it,
	 * aligned to the cardinal step when one is given.
	 */
	private static Period[] splitPeriods( TimeStep constantCardinalTimeStep, long startTime,
		long endTime, Set<Location> locations, Period period )
	{
		if(locations.isEmpty() && constantCardinalTimeStep != null)
			return new Period[]{ period };
		else if(locations.isEmpty())
			return new Period[]{ Period.ANY_TIME };

		long[] geometryChanges =
			LocationUtils.getTimesInPeriod(LocationUtils.asList(locations), period);

		// No change times inside the period means the geometry is constant, so the whole period is
		// returned as one.
		if(geometryChanges.length == 0)
			return new Period[]{ period };

		return constantCardinalTimeStep == null ? 
			TransformationModuleUtils.createPeriods( startTime, endTime, geometryChanges ) :
			TransformationModuleUtils.createTimeStepAlignedPeriods( startTime, endTime, 
				geometryChanges, constantCardinalTimeStep );
	}

	/**
	 * Only locations that can change (more than one time) or have bounded visibility take part in
	 * the split.
	 */
	private static void addLocation( Set<Location> locations, Location location )
	{
		// locations with a single time that are visible at any time are not added
		if( location.getTimeCount() == 1 && location.getVisibilityPeriod() == Period.ANY_TIME )
			return;
			
		locations.add( location );
	}

	/**
	 * Running maximum of view-period end times. It is seeded with Long.MIN_VALUE by the caller.
	 */
	private static long getEndTime(long endTime, FewsTimeSeriesHeader header)
	{
		long endTimeInView = header.getViewPeriod().getEndTime();
		return endTimeInView > endTime ? endTimeInView : endTime;
	}

	/**
	 * Running minimum of view-period start times. It is seeded with Long.MAX_VALUE by the caller.
	 */
	private static long getStartTime(long startTime, FewsTimeSeriesHeader header)
	{
		Period outputViewPeriod = header.getViewPeriod();
		long startTimeInView = outputViewPeriod.getStartTime();
		return startTimeInView < startTime ? startTimeInView : startTime;
	}

	/**
	 * Appends the input header sets for one output location and member to the list, chosen by the
	 * function's loading type, which defaults to LOCATION. Most types add one set. LOCATION,
	 * EXPRESSION_BASED and LOCATION_SET add one per input variable, PROVIDED_HEADERS lets the
	 * function add its own, and the attribute type can return without adding any.
	 */
	private void findMatchingInputHeaders(
		List<FewsTimeSeriesHeaders> foundInputTimeSeriesListSet, Location outputLocation,
		EnsembleMember ensembleMember, FewsTimeSeriesHeaders[] inputSets,
		boolean[] singleInputLocationPerInputSet, boolean[] singleEnsembleMemberPerInputSet,
		boolean multipleForecastsTypeFunction, int loopIndex ) throws Exception
	{
		// if function needs to change the data loading process depending on the location
		InputDataLoadingType.Type loadingType = InputDataLoadingType.Type.LOCATION;
		if(this.function instanceof InputDataLoadingType)
			loadingType = ((InputDataLoadingType)this.function).getInputDataLoadingType();

		// create the list of candidate input time series to be used as input in the function

		int numberOfInputVariables = inputSets.length;
		// Only the first input set is searched by ENSEMBLE, SAME_ATTRIBUTE_VALUE,
		// RELATED_LOCATIONS and CHILDREN_LOCATION. Other input variables are ignored for these
		// types.
		FewsTimeSeriesHeaders inputSet = numberOfInputVariables == 0 ? null: inputSets[0];

		RegionConfig config = this.taskRunDescriptor.getRunTime().getRegionConfig();
		FewsTimeSeriesHeaders foundHeaders = new FewsTimeSeriesHeaders(10);
		Location location;
		switch( loadingType )
		{
			// Takes every header whose original location is the output location, for all ensemble
			// members.
			case ENSEMBLE: // compatible with location set
				for(int i = 0; i < (inputSet != null ? inputSet.size() : 0); i++)
				{
					FewsTimeSeriesHeader header = inputSet.get(i);
					if(header.getOriginalLocation().equals(outputLocation))
						foundHeaders.add(inputSet.get(i));
				}

				foundInputTimeSeriesListSet.add( foundHeaders );
				break;
			case SAME_ATTRIBUTE_VALUE:
				if(!(this.function instanceof MatchingAttributeProvider))
					throw new Exception("Function should implement interface MatchingAttributeProvider");

				String attributeId = ((MatchingAttributeProvider)this.function).getAttributeId();
				long t0 = this.taskRunDescriptor.getTime0();
				AttributeDef attributeDef = outputLocation.getAttributes( t0 ).getDefs().get(attributeId);
				// An undefined attribute at T0 returns without adding a set, so the caller's list
				// gets no entry for this output.
				if(attributeDef == null || attributeDef == AttributeDef.NONE)
					return;

				if(attributeDef.getType() != AttributeDef.Type.TEXT)
					throw new RuntimeException("This function type is only supported with text attributes!");

				String attributeValue = outputLocation.getAttributes( t0 ).getText(taskRunDescriptor, attributeDef );
				if(attributeValue == null)
				{
					log.warn( "Config.warn: Attribute " + attributeDef.getId() + " not defined for output location "
						+ outputLocation.getId() );
					return;
				}

				for(int i = 0; i < (inputSet != null ? inputSet.size() : 0); i++)
				{
					FewsTimeSeriesHeader header = inputSet.get(i);
					location = header.getLocation();
					if(location == Location.NONE)
						continue;
					// A MAIN output member accepts inputs of any member. Otherwise the input
					// member must be equal.
					if(ensembleMember != EnsembleMember.MAIN && !ensembleMember.equals(header.getEnsembleMember()))
						continue;
					// Input locations match when any of their attribute values at T0 equals the
					// output location's text value.
					if(location.getAttributes( t0 ).anyValueEquals(taskRunDescriptor, attributeDef, attributeValue))
						foundHeaders.add(header);
				}

				foundInputTimeSeriesListSet.add( foundHeaders );
				break;
			case RELATED_LOCATIONS:
				if( function instanceof LocationRelationIdProvider )
				{
					String relationId = ( (LocationRelationIdProvider)function ).getLocationRelationId();
					if(relationId == null)
						throw new Exception(function.getClass().getSimpleName()
							+ " is violating contract, " + "when RELATED_LOCATIONS input data loading is returned " +
							"function should return non null location relation id");

					LocationRelation locationRelation = config.getLocations().getRelations().get(relationId);
					if(locationRelation == null)
						throw new Exception("Unknown location relation configured " + relationId);

					// The relation id comes from the function and must exist in the region
					// configuration. Matching runs in both directions in getRelatedLocations.
					getRelatedLocations(outputLocation, ensembleMember, inputSet, foundHeaders, locationRelation);
					foundInputTimeSeriesListSet.add( foundHeaders );
				}
				else
					throw new Exception(function.getClass().getSimpleName()
						+ " is violating contract, " + "when RELATED_LOCATIONS input data loading is returned " +
						"function should implement LocationRelationIdProvider");
				break;
			case CHILDREN_LOCATION:
			{
				for(int i = 0; i < (inputSet != null ? inputSet.size() : 0); i++)
				{
					FewsTimeSeriesHeader header = inputSet.get(i);
					// Takes inputs whose parent location is the output location and whose member
					// equals the output member. Inputs without a parent never match.
					location = header.getLocation().getParentLocation();
					if(location != Location.NONE && location.equals(outputLocation)
						&& header.getEnsembleMember().memberEquals(ensembleMember))
						foundHeaders.add(inputSet.get(i));
				}

				if(foundHeaders.isEmpty() && log.isDebugEnabled())
					log.debug("No child locations found for location " + outputLocation + " for ensembleMember "
						+ ensembleMember + ", no input-data will be available for transformation: " + this.functionName);

				foundInputTimeSeriesListSet.add( foundHeaders );
				break;
			}
			case LOCATION:
			case EXPRESSION_BASED:

				// without an explicit setting, missing input is allowed when running for multiple forecasts
				boolean allowMissingInput = multipleForecastsTypeFunction;
				if(this.function instanceof AllowMissingInputValueFunction)
					allowMissingInput = ((AllowMissingInputValueFunction)this.function).allowMissingInput();

				boolean[] implicitMatchingPerVariable = transformationInputHeadersParser.getImplicitMatchingPerVariable();
				ArrayList<String> variableNamesToInjectInFunction = new ArrayList<String>();
				// Adds exactly one set per input variable, empty when nothing matched and missing
				// input is allowed. This keeps the list positions aligned with the input
				// variables.
				for( int i = 0; i < numberOfInputVariables; ++i )
				{
					FewsTimeSeriesHeaders matchingInputHeaders; 

					if((this.function instanceof MultipleForecastsInputFunction) &&
						!(this.function instanceof EnsembleGeneratingOutputFunction))
						matchingInputHeaders = findMatchingHeadersMultipleForecastInput(
							outputLocation, ensembleMember, inputSets[i], singleInputLocationPerInputSet[i],
							singleEnsembleMemberPerInputSet[i], implicitMatchingPerVariable[i] );
					else
					{
						FewsTimeSeriesHeader header = findMatchingHeader(outputLocation, ensembleMember, 
							inputSets[i], singleInputLocationPerInputSet[i],
							singleEnsembleMemberPerInputSet[i], implicitMatchingPerVariable[i], allowMissingInput, loopIndex);
						
						matchingInputHeaders = header == null? new FewsTimeSeriesHeaders(0) : new FewsTimeSeriesHeaders(header);
					}

					foundInputTimeSeriesListSet.add( matchingInputHeaders );
				
					// Variable names are recorded only for variables that found input, so the
					// function learns which inputs it actually receives.
					if(! matchingInputHeaders.isEmpty() )
						variableNamesToInjectInFunction =
							this.storeInjectVariable( variableNamesToInjectInFunction, i );
				}
				if(this.function instanceof InjectedVariablesConsumer)
					((InjectedVariablesConsumer)this.function).setInjectedVariables(variableNamesToInjectInFunction.toArray(
						new String[variableNamesToInjectInFunction.size()]));

				break;
			case LOCATION_SET:

				for(FewsTimeSeriesHeaders inputSet2 : inputSets)
				{
					FewsTimeSeriesHeaders matchingInputHeaders = new FewsTimeSeriesHeaders(10);
					// No need to match on location when there is one location
					if(inputSet2.size() == 1)
					{
						matchingInputHeaders.add(inputSet2.get(0));
						foundInputTimeSeriesListSet.add( matchingInputHeaders );
					}
					else
					{
						for(int i = 0; i < inputSet2.size(); i++)
						{
							final FewsTimeSeriesHeader header = inputSet2.get(i);
							if(header.getEnsembleMember() == EnsembleMember.MAIN ||
								header.getEnsembleMember().memberEquals(ensembleMember))
								matchingInputHeaders.add(header);
						}
						foundInputTimeSeriesListSet.add( matchingInputHeaders );
					}
				}
				break;
			case PROVIDED_LOCATIONS:

				if(!(this.function instanceof InputLocationsProvider))
					throw new Exception("When input data loading type is " + "PROVIDED_LOCATIONS, the function must " +
						"implement InputLocationsProvider.");
				
				InputLocationsProvider inputLocationsProvider = (InputLocationsProvider)this.function;

				// The function names the input locations for this output. Null is treated as none,
				// with a warning.
				String[] inputLocations = inputLocationsProvider.getInputLocationIds(outputLocation);
				if(inputLocations == null)
				{
					log.warn("No input locations found for output location " + outputLocation.getId());
					inputLocations = Clasz.strings.emptyArray();
				}

				FewsTimeSeriesHeaders inputHeaders = new FewsTimeSeriesHeaders(inputLocations.length);
				for (String inputLocation : inputLocations)
				{
					// For each named location, takes the first input set holding a header at that
					// location and adds that set's headers for the location. An unknown location
					// stops adding the remaining ones.
					int matchingHeaderIndex = ObjectArrayUtils.indexOfFirstMatch(inputSets, inputSet2 -> inputSet2.anyMatch(header -> header.getLocationId().equals(inputLocation)));
					if(matchingHeaderIndex == -1)
					{
						log.warn("error for location " + outputLocation.getId() + ", unable to find input location with id " + inputLocation + ".");
						break;
					}
					inputHeaders.add( inputSets[matchingHeaderIndex]
						.filterIfNeeded(h -> h.getLocationId().equals(inputLocation)) );
				}
				// All provided locations end up in one set, in the order the function listed them.
				foundInputTimeSeriesListSet.add( inputHeaders );
				
				break;
			case PROVIDED_HEADERS:
				if( !( function instanceof MatchingInputHeadersProvider) )
					throw new Exception("When input data loading type is " +
						"PROVIDED_HEADERS, the function must implement InputLocationsProvider.");

				MatchingInputHeadersProvider headersProvider = (MatchingInputHeadersProvider)function;
				// The function appends the input header sets it wants directly to the list.
				headersProvider.getMatchingInputHeaders( foundInputTimeSeriesListSet, inputSets, outputLocation );
				break;
			default:
				throw new Exception("Input data loading type is not defined, please add the type " + loadingType);
		}
	}

	/**
	 * Adds each input header related to the output location, for the same member. In the forward
	 * direction, the input's relation at any of its times points to the output; in the backward
	 * direction, the output's relation at any of its times points to the input. A header that
	 * matches both ways is added twice, and matches in both directions are logged as a
	 * configuration error.
	 */
	private void getRelatedLocations(Location outputLocation, EnsembleMember ensembleMember, FewsTimeSeriesHeaders inputSet,
		FewsTimeSeriesHeaders foundHeaders, LocationRelation locationRelation)
	{
		boolean foundForwardRelation = false;
		boolean foundBackWardRelation = false;
		for(int i = 0; i < inputSet.size(); i++)
		{
			FewsTimeSeriesHeader header = inputSet.get(i);
			Location location = header.getLocation();
			for(int t = 0; t < location.getTimeCount(); ++t)
			{
				Location relatedLocation = location.getRelatedLocations(location.getTime(t)).get(locationRelation);

				if(relatedLocation != null && relatedLocation.equals(outputLocation)
					&& header.getEnsembleMember().memberEquals(ensembleMember))
				{
					foundHeaders.add(inputSet.get(i));
					foundForwardRelation = true;
					break;
				}
			}

			for(int t = 0; t < outputLocation.getTimeCount(); ++t)
			{
				Location relatedLocation = outputLocation.getRelatedLocations(outputLocation.getTime(t)).get(locationRelation);

				if(relatedLocation != null && relatedLocation.equals(location)
					&& header.getEnsembleMember().memberEquals(ensembleMember))
				{
					foundHeaders.add(inputSet.get(i));
					foundBackWardRelation = true;
					break;
				}
			}
		}

		if(!foundForwardRelation && !foundBackWardRelation && log.isDebugEnabled())
		{
			log.debug("No related locations found for relation " + locationRelation + " for location " + outputLocation
				+ " for ensembleMemberId " + ensembleMember.getId()		+ ", no input-data will be available for transformation: "
				+ this.functionName);
		}

		if(foundForwardRelation && foundBackWardRelation && log.isErrorEnabled())
		{
			log.error("Config.Error. Ambiguous location relation direction " + locationRelation + " for location "
				+ outputLocation + ", relation is available from input to output and from output to input,"
				+ this.functionName );
		}
	}

	/**
	 * Only for InjectedVariablesConsumer functions with a single input element. It appends the
	 * variable id at inputSetIndex from that element's variable list, so set i maps to the i-th
	 * configured variable.
	 */
	private ArrayList<String> storeInjectVariable(ArrayList<String> variableNames, int inputSetIndex ) throws Exception
	{
		// Store the ID for the input variable (or expression) of the matching inputSetIndex, to know which variable
		// should be injected in the function (in case of multiple InputVariables)

		String[] inputElementIdList = this.transformationInputHeadersParser.getInputElementIdList();
		Map<String, List<String>> inputElementIdVariableIdsMap = this.transformationInputHeadersParser.getInputElementIdVariableIdsMap();
		// Storing is only necessary in case of injecting certain variables
		if(this.function instanceof InjectedVariablesConsumer)
		{
			if(inputElementIdList.length > 1)
				throw new Exception("This consumer is only supported for functions with a single input (array) field");
		
			List<String> inputElementIdVariableIds = inputElementIdVariableIdsMap.get(inputElementIdList[0]);
			variableNames.add(inputElementIdVariableIds.get(inputSetIndex));
		}
		return variableNames;
	}

	// returns the input header matching the current output location and ensemble member

	private static FewsTimeSeriesHeader findMatchingHeader( Location outputLocation, EnsembleMember ensembleMember, 
		FewsTimeSeriesHeaders inputTimeSeriesHeaders, boolean singleInputLocationPerInputSet,
		boolean singleEnsembleMemberPerInputSet, boolean implicitMatching, boolean allowMissingInput,
		int loopIndex ) throws Exception
	{
		// A null set yields null, which the caller turns into an empty set.
		if(inputTimeSeriesHeaders == null)
			return null;

		// It should be ensured that an Input TimeSeriesSet always contains at least one TimeSeriesArray.
		// If not, a TimeSeriesSetNode with zero input data would be generated, this should be avoided.

		assert !inputTimeSeriesHeaders.isEmpty();

		// Assume that there is only one input TimeSeriesArray

		if(inputTimeSeriesHeaders.size() == 1 && implicitMatching)
			return inputTimeSeriesHeaders.get( 0 );

		// Sets with one member match on original location only. The header at loopIndex is tried
		// first, as a shortcut when the input and output loops line up, before a full scan.
		if( singleEnsembleMemberPerInputSet )
		{
			if(loopIndex != -1 && loopIndex < inputTimeSeriesHeaders.size())
			{
				FewsTimeSeriesHeader header = inputTimeSeriesHeaders.get(loopIndex);
				if(header.getOriginalLocation().equals(outputLocation))
					return header;
			}
			for(int i = 0, size = inputTimeSeriesHeaders.size(); i < size; i++)
			{
				FewsTimeSeriesHeader header = inputTimeSeriesHeaders.get(i);
				if(header.getOriginalLocation().equals(outputLocation))
					return header;
			}
		}
		else
		{
			// Sets at one location match on ensemble member only, again trying loopIndex first.
			if(singleInputLocationPerInputSet)
			{
				if(loopIndex != -1 && loopIndex < inputTimeSeriesHeaders.size())
				{
					FewsTimeSeriesHeader header = inputTimeSeriesHeaders.get(loopIndex);
					if(header.getEnsembleMember().memberEquals(ensembleMember))
						return header;
				}
				for(int i = 0, size = inputTimeSeriesHeaders.size(); i < size; i++)
				{
					FewsTimeSeriesHeader header = inputTimeSeriesHeaders.get(i);
					if(header.getEnsembleMember().memberEquals(ensembleMember))
						return header;
				}
			}
			else
			{
				// Otherwise both the original location and the member must match, and the first
				// such header wins.
				for(int i = 0, size = inputTimeSeriesHeaders.size(); i < size; i++)
				{
					FewsTimeSeriesHeader header = inputTimeSeriesHeaders.get( i );
					if(header.getOriginalLocation().equals( outputLocation )
							&& header.getEnsembleMember().memberEquals(ensembleMember))
							return header;
				}
			}
		}

		// No match gives null when missing input is allowed. Otherwise an exception names the
		// location and member.
		if (allowMissingInput)
			return null;

		throw new Exception("No matching TimeSeriesArray found for location with id '" + outputLocation
			+ "' and ensembleMemberId " + ensembleMember.getId()
			+ ". Please make sure that all locations in the output variable locationSet are also "
			+ "present in the input variable locationSet and/or in the limit variable locationSet."
			+ " Please make sure that all ensembleMemberIndices in the output variable "
			+ "ensembleMemberIndexRange are also present in the input variable ensembleMemberIndexRange "
			+ "and/or in the limit variable ensembleMemberIndexRange.");
	}

	/*
	 * This is specific for a MultipleForecastsInputFunction.
	 */
	private static FewsTimeSeriesHeaders findMatchingHeadersMultipleForecastInput(
		Location outputLocation, EnsembleMember ensembleMember, FewsTimeSeriesHeaders inputTimeSeriesHeaders,
		boolean singleInputLocationPerInputSet, boolean singleEnsembleMemberPerInputSet,
		boolean implicitMatching ) throws Exception
	{
		// Unlike findMatchingHeader, it collects every matching header (for example, several
		// forecasts) instead of the first. An empty result always throws here, whatever the
		// missing-input setting.
		if(inputTimeSeriesHeaders == null)
			return new FewsTimeSeriesHeaders( 0 );

		// It should be ensured that an Input TimeSeriesSet always contains at least one TimeSeriesArray.
		// If not, a TimeSeriesSetNode with zero input data would be generated, this should be avoided.

		assert !inputTimeSeriesHeaders.isEmpty();

		// Assume that there is only one input TimeSeriesArray

		if(inputTimeSeriesHeaders.size() == 1 && implicitMatching)
			return inputTimeSeriesHeaders;

		FewsTimeSeriesHeaders resultHeaders = new FewsTimeSeriesHeaders( 1 );

		if( singleEnsembleMemberPerInputSet )
		{
			for(int i = 0, size = inputTimeSeriesHeaders.size(); i < size; i++)
			{
				FewsTimeSeriesHeader header = inputTimeSeriesHeaders.get(i);
				if(header.getOriginalLocation().equals( outputLocation ))
					resultHeaders.add(header);
			}
		}
		else
		{
			if(singleInputLocationPerInputSet)
			{
				for(int i = 0, size = inputTimeSeriesHeaders.size(); i < size; i++)
				{
					FewsTimeSeriesHeader header = inputTimeSeriesHeaders.get(i);
					if(header.getEnsembleMember().memberEquals(ensembleMember))
						resultHeaders.add(header);
				}
			}
			else
			{
				for(int i = 0, size = inputTimeSeriesHeaders.size(); i < size; i++)
				{
					FewsTimeSeriesHeader header = inputTimeSeriesHeaders.get(i);
					if(header.getOriginalLocation().equals( outputLocation )
							&& header.getEnsembleMember().memberEquals(ensembleMember))
							resultHeaders.add(header);
				}
			}
		}

		if( resultHeaders.isEmpty() )
			throw new Exception("No matching TimeSeriesArray found for location with id '" + outputLocation
				+ "' and ensembleMemberId " + ensembleMember.getId()
				+ ". Please make sure that all locations in the output variable locationSet are also "
				+ "present in the input variable locationSet and/or in the limit variable locationSet."
				+ " Please make sure that all ensembleMemberIndices in the output variable "
				+ "ensembleMemberIndexRange are also present in the input variable ensembleMemberIndexRange "
				+ "and/or in the limit variable ensembleMemberIndexRange."
				+ " Please make sure that there are one or more input forecast time series present within the configured forecastSearchPeriod.");

		return resultHeaders;
	}

	/**
	 * When there is no limit variable configured for a transformation, return #NULL, else the found limit time series
	 * 
	 * @return #NULL for no limit variable, the TimeSeriesArrays otherwise
	 * @throws Exception when error while retrieving timeSeriesHeaders
	 */
	private TimeSeriesArrays retrieveLimitVariableTimeSeriesArrays(long extensionViewPeriod) throws Exception
	{
		// Returns null when no limit variable is configured. Retrieval uses the same view-period
		// extension as the inputs, and any failure is rethrown wrapped.
		if(this.limitVariable == null)
		{
			if(log.isDebugEnabled())
				log.debug("No limit variable configured.");
			return null;
		}
		try
		{
			if(log.isDebugEnabled())
				log.debug("Retrieving time series array for limit variable:" + this.limitVariable );
			return this.variableStorage.retrieveInputTimeSeriesArrays(this.limitVariable,
				this.functionBaseComplexType, extensionViewPeriod, new boolean[1]);
		}
		catch(Exception e)
		{
			if(log.isDebugEnabled())
				log.debug("Error while retrieving TimeSeriesArrays for limitVariable " + this.limitVariable + " for transformation:" + this.function.getClass().getSimpleName());
			throw new Exception( e );
		}
	}

	/**
	 *
	 * @return the output time series headers per output variable.
	 * @throws Exception when error while retrieving outputTimeSeriesHeaders
	 */
	private FewsTimeSeriesHeaders[] retrieveOutputTimeSeriesHeaders() throws Exception
	{

		// this block is only necessary for Functions which have no configuration entry for OutputVariable

		if( this.function instanceof ExpressionBasedOutputVariableLoadingFunction )
		{
			// Expression-based functions have no output variables in the configuration, so one
			// synthetic entry per output id is put into the shared map. An existing key with the
			// same id is replaced.
			final String[] outputIds = ( (ExpressionBasedOutputVariableLoadingFunction) this.function ).getOutputIds();

			for( String outputId : outputIds )
			{
				final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariableComplexType =
						new nl.ixvodex.fews.castor.OutputVariableComplexType();

				final OutputVariableComplexTypeSequence outputVariableComplexTypeSequence =
						new OutputVariableComplexTypeSequence();

				outputVariableComplexTypeSequence.setVariableId(outputId);
				outputVariableComplexType.setOutputVariableComplexTypeSequence(outputVariableComplexTypeSequence);

				this.outputVariableComplexTypeMap.put( outputId,
						new nl.ixvodex.fews.castor.OutputVariableComplexType[] { outputVariableComplexType } );
			}
		}

		// Sized after the synthetic entries are added. Index count lines up with
		// outputElementIdList, both following the map's key order.
		FewsTimeSeriesHeaders[] outputTimeSeriesHeaders = new FewsTimeSeriesHeaders[this.outputVariableComplexTypeMap.size()];

		Set<String> outputVariableKeys = this.outputVariableComplexTypeMap.keySet();

		this.outputElementIdList = new String[outputVariableKeys.size()];

		int count = 0;
		ArrayList<FewsTimeSeriesHeaders> allOutputHeaders = new ArrayList<FewsTimeSeriesHeaders>(10);
		for(String key : outputVariableKeys)
		{
			this.outputElementIdList[count] = key;
			nl.ixvodex.fews.castor.OutputVariableComplexType[] outputVariableArray = this.outputVariableComplexTypeMap.get(key);

			try
			{
				FewsTimeSeriesHeaders thisOutputTimeSeriesHeaders = new FewsTimeSeriesHeaders(10);

				// Each configuration under one key gives a header set. The sets are merged per key
				// here and also kept one by one in allOutputHeaders.
				for(nl.ixvodex.fews.castor.OutputVariableComplexType var : outputVariableArray)
				{
					FewsTimeSeriesHeaders headerSet = this.variableStorage.retrieveOutputTimeSeriesHeaders(var, this.function, this.functionBaseComplexType);
					thisOutputTimeSeriesHeaders.add(headerSet);
					allOutputHeaders.add(headerSet);
				}

				outputTimeSeriesHeaders[count] = thisOutputTimeSeriesHeaders;
				count++;
			}
			catch(Exception e)
			{
				if(log.isDebugEnabled())
					log.debug("Error while trying to retrieve timeseriesheaders for outputVariable");
				throw new Exception( e );
			}
		}

		// Ensemble-combining functions get one entry per output configuration instead of one per
		// output variable.
		if(this.function instanceof EnsembleCombiningOutputFunction)
			return allOutputHeaders.toArray(new FewsTimeSeriesHeaders[allOutputHeaders.size()]);

		return outputTimeSeriesHeaders;
	}

	/**
	 * Finds the latest forecast time among inputs whose type has an external forecast time, plus
	 * simulated forecasting inputs when requested, and sets it on every output whose type has one.
	 * Inputs at 1000 and 2000 give outputs 2000. With no contributing input, the outputs get
	 * Long.MIN_VALUE.
	 */
	private static void setExternalForecastTimeInOutputArrays(TimeSeriesArray[] inputTimeSeries, TimeSeriesArray[] outputTimeSeries, boolean useSimulatedForecastTime)
	{
		long mostRecentForecastTime = Long.MIN_VALUE;
		for(TimeSeriesArray timeSeries : inputTimeSeries)
		{
			if(timeSeries.getHeader() instanceof FewsTimeSeriesHeader)
			{
				FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeries.getHeader();
				if(fewsTimeSeriesHeader.getTimeSeriesType().hasExternalForecastTime())
				{
					if(log.isDebugEnabled())
						log.debug("Input time series '" + timeSeries + "', '"
							+ fewsTimeSeriesHeader + "'\n type = " + fewsTimeSeriesHeader.getTimeSeriesType()
							+ "\n period = " + timeSeries.getPeriod()
							+ " externalForecastTime = "
							+ DateUtils.toDate(timeSeries.getForecastTime()));
					if(timeSeries.getForecastTime() > mostRecentForecastTime)
						mostRecentForecastTime = timeSeries.getForecastTime();
				}
				else if (useSimulatedForecastTime)
				{
					if(fewsTimeSeriesHeader.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING)
					{
						if (fewsTimeSeriesHeader.getForecastTime() > mostRecentForecastTime)
							mostRecentForecastTime = fewsTimeSeriesHeader.getForecastTime();
					}
				}
			}
		}
		if (mostRecentForecastTime > Long.MIN_VALUE)
		{
			if (log.isDebugEnabled())
				log.debug("Most recent external forecast time of input series = "
						+ DateUtils.toDate(mostRecentForecastTime));

		}
		for(TimeSeriesArray timeSeries : outputTimeSeries)
		{
			if(timeSeries.getHeader() instanceof FewsTimeSeriesHeader)
			{
				FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeries.getHeader();
				if(fewsTimeSeriesHeader.getTimeSeriesType().hasExternalForecastTime())
				{
					timeSeries.setForecastTime(mostRecentForecastTime);
					if(log.isDebugEnabled())
						log.debug("Output time series '" + timeSeries + "', '"
							+ fewsTimeSeriesHeader + "'\n type = " + fewsTimeSeriesHeader.getTimeSeriesType()
							+ "\n period = " + timeSeries.getPeriod()
							+ " externalForecastTime = "
							+ DateUtils.toDate(timeSeries.getForecastTime()));
				}
			}
		}

	}

	/**
	 * Loads the rating curves that createRatingCurveReader needs into allRatingCurves. Each curve
	 * is keyed by location and qualifier set, and loading covers the joined period of all input
	 * arrays. The map is never cleared, so curves from earlier periods stay and are overwritten by
	 * newer loads for the same key.
	 */
	private void retrieveAllRatingCurves( TimeSeriesArray[] ratingCurveInputTimeSeriesArrays ) throws Exception
	{
		if(!(this.function instanceof RatingCurvesConsumer))
			return;

		Set<Location> ratingCurveLocations = new HashSet<Location>();
		for(TimeSeriesArray inputArray : ratingCurveInputTimeSeriesArrays)
		{
			String locationId = inputArray.getHeader().getLocationId();
			// Input locations unknown to the region configuration are left out of the default
			// rating curve locations.
			Location location = this.taskRunDescriptor.getRunTime().getRegionConfig().getLocations().get(locationId);
			if(location != null)
				ratingCurveLocations.add(location);
		}
		// only create rating curves for the location qualifier pairs of the input variables
		Set<CompoundKey<Location, QualifierSet>> locationQualifiers = new HashSet<CompoundKey<Location, QualifierSet>>();
		if(this.function instanceof RatingCurvesLocationIdsAndQualifierIdsProvider)
		{
			String[] ratingCurvesLocationIds = ((RatingCurvesLocationIdsAndQualifierIdsProvider) this.function).getRatingCurvesLocationIds();
			String[] ratingCurvesQualifierIds = ((RatingCurvesLocationIdsAndQualifierIdsProvider) this.function).getRatingCurvesQualifierIds();

			// When both id arrays are given, they are paired by index, so their lengths must
			// agree.
			if(ratingCurvesLocationIds != null && ratingCurvesQualifierIds != null && ratingCurvesLocationIds.length != ratingCurvesQualifierIds.length)
				throw new IllegalArgumentException("In function " + this.function.getClass() + " the method getRatingCurvesLocationIds " 
					+ " should return an array with the same length as the array returned by the method getRatingCurvesQualifierIds.");

			if(ratingCurvesLocationIds != null && ratingCurvesQualifierIds != null)
			{
				for(int i = 0; i < ratingCurvesLocationIds.length; i++)
				{
					Set<Location> location = retrieveAllRatingCurveLocations(ratingCurvesLocationIds[i], ratingCurveLocations);
					QualifierSet qualifierSet = getRatingCurveQualifierSet(ratingCurvesQualifierIds[i]);
					for (Location l : location)
					{
						locationQualifiers.add(new CompoundKey<>(l, qualifierSet));
					}
				}
			}
			else if(ratingCurvesLocationIds != null)
			{
				for(String ratingCurvesLocationId : ratingCurvesLocationIds)
				{
					Set<Location> location = retrieveAllRatingCurveLocations(ratingCurvesLocationId, ratingCurveLocations);
					QualifierSet qualifierSet = getRatingCurveQualifierSet(null);
					for (Location l : location)
					{
						locationQualifiers.add(new CompoundKey<>(l, qualifierSet));
					}
				}
			}
			else if(ratingCurvesQualifierIds != null)
			{
				for(String ratingCurvesQualifierId : ratingCurvesQualifierIds)
				{
					Set<Location> location = retrieveAllRatingCurveLocations(null, ratingCurveLocations);
					QualifierSet qualifierSet = getRatingCurveQualifierSet(ratingCurvesQualifierId);
					for (Location l : location)
					{
						locationQualifiers.add(new CompoundKey<>(l, qualifierSet));
					}
				}
			}
			else // both are null
			{
				Set<Location> location = retrieveAllRatingCurveLocations(null, ratingCurveLocations);
				QualifierSet qualifierSet = getRatingCurveQualifierSet(null);
				for (Location l : location)
				{
					locationQualifiers.add(new CompoundKey<>(l, qualifierSet));
				}
			}

		}
		else // default
		{
			// Functions without explicit ids get one curve per known input location, with no
			// qualifier.
			Set<Location> location = retrieveAllRatingCurveLocations(null, ratingCurveLocations);
			QualifierSet qualifierSet = getRatingCurveQualifierSet(null);
			for (Location l : location)
			{
				locationQualifiers.add(new CompoundKey<>(l, qualifierSet));
			}
		}

		// only load the ones which are in use by the data for the limit and input variables
		Period ratingCurvePeriod = Period.NEVER;
		for(TimeSeriesArray timeSeriesArray : ratingCurveInputTimeSeriesArrays)
		{
			// Joining from NEVER gives the union of the input periods, so each curve is fetched
			// once for the whole span.
			ratingCurvePeriod = ratingCurvePeriod.join(timeSeriesArray.getPeriod());
		}
		for(CompoundKey<Location,QualifierSet> locationQualifier : locationQualifiers)
		{
			TimeSeriesArray fewsArray = this.variableStorage.getRatingCurve(ratingCurvePeriod,locationQualifier.getKey0(),
				locationQualifier.getKey1());
			// Curves the storage cannot supply are left out of the map. createRatingCurveReader
			// then warns for them.
			if(fewsArray != null)
				this.allRatingCurves.put(locationQualifier, fewsArray);
		}
	}
	
	/**
	 * Null means all known input locations. Otherwise the one configured location with that id is
	 * returned, and an unknown id throws.
	 */
	private Set<Location> retrieveAllRatingCurveLocations(String locationId, Set<Location> ratingCurveLocations) throws Exception {
		if(locationId == null) {
			return ratingCurveLocations;
		}
		else 
		{
			Location location = taskRunDescriptor.getRunTime().getRegionConfig().getLocations().get(locationId);
			if(location == null) {
				throw new Exception( "Location with id '" + locationId + "' does not exist." );
			}
			final Set<Location> result = new HashSet<Location>();
			result.add(location);
			return result;
		}
	}
	
	/**
	 * Builds the reader from the cached curves, in the order of the configured location and
	 * qualifier pairs. Missing curves are warned about and kept as null slots, so later curves
	 * keep their positions. Functions that do not consume rating curves get an empty reader.
	 */
	private RatingCurveReader createRatingCurveReader( TimeSeriesArray[] ratingCurveInputTimeSeriesArrays ) throws Exception
	{
		if( !( this.function instanceof RatingCurvesConsumer ) )
			return new RatingCurveReader();
		
		List<CompoundKey<Location,QualifierSet>> ratingCurveLocationQualifierSetPairs =
			new ArrayList<CompoundKey<Location,QualifierSet>>();
		if(this.function instanceof RatingCurvesLocationIdsAndQualifierIdsProvider)
		{
			String[] ratingCurvesLocationIds = ((RatingCurvesLocationIdsAndQualifierIdsProvider) this.function).getRatingCurvesLocationIds();
			String[] ratingCurvesQualifierIds = ((RatingCurvesLocationIdsAndQualifierIdsProvider) this.function).getRatingCurvesQualifierIds();
			
			if(ratingCurvesLocationIds != null && ratingCurvesQualifierIds != null
				&& ratingCurvesLocationIds.length != ratingCurvesQualifierIds.length)
				throw new IllegalArgumentException("In function " + this.function.getClass() + " the method getRatingCurvesLocationIds " 
					+ " should return an array with the same length as the array returned by the method getRatingCurvesQualifierIds.");

			if(ratingCurvesLocationIds != null && ratingCurvesQualifierIds != null)
			{
				for(int i = 0; i < ratingCurvesLocationIds.length; i++)
				{
					Location location = getRatingCurveLocation( ratingCurvesLocationIds[i], ratingCurveInputTimeSeriesArrays );
					QualifierSet qualifierSet = getRatingCurveQualifierSet( ratingCurvesQualifierIds[i] );
					CompoundKey<Location,QualifierSet> ratingCurveLocationQualifierSetPair =
							new CompoundKey<Location,QualifierSet>( location, qualifierSet );
					ratingCurveLocationQualifierSetPairs.add( ratingCurveLocationQualifierSetPair );
				}
			}
			else if(ratingCurvesLocationIds != null)
			{
				for(String ratingCurvesLocationId : ratingCurvesLocationIds)
				{
					Location location = getRatingCurveLocation( ratingCurvesLocationId, ratingCurveInputTimeSeriesArrays );
					QualifierSet qualifierSet = getRatingCurveQualifierSet( null );
					CompoundKey<Location,QualifierSet> ratingCurveLocationQualifierSetPair =
							new CompoundKey<Location,QualifierSet>( location, qualifierSet );
					ratingCurveLocationQualifierSetPairs.add( ratingCurveLocationQualifierSetPair );
				}
			}
			else if(ratingCurvesQualifierIds != null)
			{
				for(String ratingCurvesQualifierId : ratingCurvesQualifierIds)
				{
					Location location = getRatingCurveLocation( null, ratingCurveInputTimeSeriesArrays );
					QualifierSet qualifierSet = getRatingCurveQualifierSet( ratingCurvesQualifierId );
					CompoundKey<Location,QualifierSet> ratingCurveLocationQualifierSetPair =
							new CompoundKey<Location,QualifierSet>( location, qualifierSet );
					ratingCurveLocationQualifierSetPairs.add( ratingCurveLocationQualifierSetPair );
				}
			}
			else // both are null
			{
				Location location = getRatingCurveLocation( null, ratingCurveInputTimeSeriesArrays );
				QualifierSet qualifierSet = getRatingCurveQualifierSet( null );
				CompoundKey<Location,QualifierSet> ratingCurveLocationQualifierSetPair =
						new CompoundKey<Location,QualifierSet>( location, qualifierSet );
				ratingCurveLocationQualifierSetPairs.add( ratingCurveLocationQualifierSetPair );
			}
		}
		else // default
		{
			// The default pair uses the location of the first input array and no qualifier, so at
			// least one input array is required.
			Location location = getRatingCurveLocation( null, ratingCurveInputTimeSeriesArrays );
			QualifierSet qualifierSet = getRatingCurveQualifierSet( null );
			CompoundKey<Location,QualifierSet> ratingCurveLocationQualifierSetPair =
					new CompoundKey<Location,QualifierSet>( location, qualifierSet );
			ratingCurveLocationQualifierSetPairs.add( ratingCurveLocationQualifierSetPair );
		}
		
		TimeSeriesArray[] ratingCurves = new TimeSeriesArray[ratingCurveLocationQualifierSetPairs.size()];

		for( int i = 0; i < ratingCurveLocationQualifierSetPairs.size(); ++i )
		{
			CompoundKey<Location,QualifierSet> key = ratingCurveLocationQualifierSetPairs.get( i );
			TimeSeriesArray curve = this.allRatingCurves.get(key);
			if(curve == null)
				log.warn("Transformation.Warn: Cannot find rating curve for location '" + key.getKey0()
					+ "' and qualifierSet '" + key.getKey1() + "'.");
			ratingCurves[i] = curve;
		}
		
		return new RatingCurveReader(ratingCurves);
	}
	
	/**
	 * A null id falls back to the first input array's location id, which requires a non-empty
	 * input array. An id unknown to the region configuration throws.
	 */
	private Location getRatingCurveLocation( String locationId, TimeSeriesArray[] inputTimeSeriesArrays ) throws Exception
	{
		if(locationId == null) {
			locationId = inputTimeSeriesArrays[0].getHeader().getLocationId();
		}
		Location location = taskRunDescriptor.getRunTime().getRegionConfig().getLocations().get(locationId);
		if(location == null) {
			throw new Exception( "Location with id '" + locationId + "' does not exist." );
		}
		
		return location;
	}

	/**
	 * A non-null id becomes a qualifier set holding only that qualifier, and an unknown id throws.
	 * Null gives QualifierSet.NONE.
	 */
	private QualifierSet getRatingCurveQualifierSet( String qualifierId ) throws Exception
	{
		if(qualifierId != null) {
			Qualifier qualifier = taskRunDescriptor.getRunTime().getRegionConfig().getQualifiers().get(qualifierId);
			if(qualifier == null)
				throw new Exception("Qualifier with id '" + qualifierId + "' does not exist.");
			else
				return taskRunDescriptor.getRunTime().getRegionConfig().getQualifiers().getQualifierSet(new Qualifier[] { qualifier });
		}
		else
			return QualifierSet.NONE;
	}
	
}
