/*
 * Runs one configured transformation from start to end. It resolves the output headers and then
 * the input headers per time period, and pairs each output location and ensemble member with its
 * matching inputs. It then reads the input data, works out one or more run periods, creates output
 * arrays and passes everything to a transformation runner, which writes through the variable
 * storage. run() drives this path: output headers, then input headers from a
 * TransformationInputHeadersParser, a forecast loop, a location-ensemble loop, and finally
 * runTransformation and startRunner for each run period. The function object is shared mutable
 * state: the optional interfaces it implements switch behaviour throughout, and it is given
 * periods, locations and data before each call. setVariableStorage must be called before run(),
 * and fields filled during run (the parser, output element ids, injected variables, the cached
 * runner and rating curves) carry over between the inner steps.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.openapi.transformationmodule.Input;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SplitRunPeriodForTimeDependencyProvider;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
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
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.MultipleTimeSeriesMatcherInputDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.OutputDataInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.functiondata.UserDefinedOptionsInjector;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generationensemble.GenerationEnsembleCombineForecastMembersFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample.SampleHistoricalFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.AllowMissingInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.DoNotTruncateRunPeriodUsingInputPeriods;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputToOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ForecastLoopFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingEnsembleMatchingTypeProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputLocationsProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.LargestViewPeriodAsRunPeriodFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MatchingInputHeadersProvider;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleTimeSeriesMatcherInputDataInjectorFunction;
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
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.Flusher;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.forecastloop.ForecastLoopFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.locationensembleloop.LocationEnsembleLoop;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.locationensembleloop.LocationEnsembleLoopFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output.OutputCreatorFactory;
import nl.ixvodex.fews.system.plugin.transformationmodule.process.preprocessing.output.TimeSeriesOutputCreatorUtil;
import nl.ixvodex.fews.system.plugin.transformationmodule.ratingcurve.RatingCurveReader;
import nl.ixvodex.fews.system.plugin.transformationmodule.runner.TransformationRunner;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TripleBox;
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
 * Holds the configuration of one transformation plus the state built while it runs. That state
 * includes the parser, the injected variables, the cached runner and the rating curve cache, so
 * every call to run() on one instance works on the same fields.
 */
public class SingleTransformationProcess implements TransformationProcess {
   private static final Logger log = LogManager.getLogger();

   /**
    * When true, startRunner fills every output array with missing values, validates and flushes
    * them, and never calls the function.
    */
   private boolean writeMissingValuesToOutput = false;
    private final Locations selectedLocations;
    private final TimeStep cardinalTimeStepForAligningRunPeriod;
    /**
     * Tri-state flag read by getInputLocationForMatching. Null matches inputs by the location
     * passed in, true by the header's location, and false by the header's original location.
     */
    private final Boolean useRelatedInputLocationForOutputMatching;
    /**
     * When true, inputs are matched against the location-ensemble loop's output location. When
     * false, they are matched against the loop's original output location.
     */
    private final boolean useRelatedOutputLocationForInputMatching;
    /**
     * Cache filled by retrieveAllRatingCurves and keyed by location and qualifier set;
     * createRatingCurveReader only reads from it. Entries stay for the life of this instance and
     * are overwritten when the same key is fetched again.
     */
    private final Map<CompoundKey<Location, QualifierSet>, TimeSeriesArray> allRatingCurves = new HashMap<>();
    private final Function function;
    private final String functionName;
    private final CoefficientSetReader reader;
    /**
     * Optional. When null, the whole common period is run as one period; otherwise getRunPeriods
     * splits that period into the sub-periods it returns.
     */
    private final TransformationPeriodCondition periodCondition;
    /**
     * Must be set through setVariableStorage before run(). Every header lookup, data read, rating
     * curve, lookup table and output flush goes through it.
     */
    private VariableStorage variableStorage = null;
    /**
     * Created by the first startRunner call from that call's function type and arrays, then reused
     * for every later run of this instance.
     */
    private TransformationRunner transformationRunner = null;
    /**
     * Input variable configuration per input element id. It is handed to the
     * TransformationInputHeadersParser built in run().
     */
    private final Map<String, InputVariableComplexType[]> inputVariableComplexTypeMap;
    /**
     * Output variable configuration per output element id. retrieveOutputTimeSeriesHeaders adds
     * entries to it for expression-based functions, and its key order fixes the order of
     * outputElementIdList.
     */
    private final Map<String, OutputVariableComplexType[]> outputVariableComplexTypeMap;
    /**
     * Optional limit variable. When null, no limit arrays are read and the run period is not
     * narrowed by a limit series.
     */
    private final InputVariableComplexType limitVariable;
    private final String id;
    private final String mouseOverLabel;
    /**
     * Optional period that createRunPeriods intersects with the period derived from the input
     * data; null leaves that period unchanged.
     */
    private Period functionRangePeriod = null;
    /**
     * When true, runTransformation accepts output series that have different time steps.
     */
    private boolean customFunction = false;
    /**
     * Configured output flag text. getOutputFlag converts it into the integer indicator passed to
     * the runner, where 0 is logged as no flag configured.
     */
    private final String configuredOutputValueFlag;
    /**
     * Set by injectInputData and injectOutputData for the current run period and handed to the
     * runner, so both injections must happen before startRunner.
     */
    private Variable[] inputVariables = null;
    private Variable[] outputVariables = null;
    private final FunctionBaseComplexType functionBaseComplexType;
    /**
     * Created in run() and used by the matching, injection and reference lookups. None of the
     * private steps below work before run() has set it.
     */
    private TransformationInputHeadersParser transformationInputHeadersParser = null;
    /**
     * Output element ids in the key order of the output map. retrieveOutputTimeSeriesHeaders fills
     * it and injectOutputData passes it to the output injector.
     */
    private String[] outputElementIdList = null;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Task period. It is passed as ANY_TIME where null is not wanted; variableStorage.setRunPeriod
     * receives it unchanged.
     */
    private final Period period;
    /**
     * Passed to functions that consume custom flag sources, and to the runner on every run.
     */
    private CustomFlagSources customFlagSources = null;
    /**
     * Passed to output array creation and, for generated ensemble members, to the valid-period
     * calculation of each output.
     */
    private boolean endsAtStartTimeNextTransformation = false;


    @Override
    public String getMouseOverLabel() {
        return mouseOverLabel;
    }

    /**
     * Returns the configured function name when it is set and not empty. Otherwise it marshals the
     * function configuration to XML; a marshalling failure is only logged at debug level, and
     * whatever had been written by then is returned.
     */
    @Override
    public String toString() {
        if (functionName != null && !functionName.isEmpty()) {
            return functionName;
        }
        StringBuilder sb = new StringBuilder(50);
        StringWriter writer = new StringWriter();
        try {
            functionBaseComplexType.marshal(writer);
        } catch (MarshalException | ValidationException e) {
            if (log.isDebugEnabled()) {
                log.debug("Error while trying to log process info");
            }
        }
        sb.append(writer);

        return sb.toString();
    }

    /**
     * Lets runTransformation accept output series with differing time steps.
     */
    public void setCustomFunction(boolean customFunction) {
        this.customFunction = customFunction;
    }

    /**
     * Switches startRunner to writing only missing values; see writeMissingValuesToOutput.
     */
    public void setWriteMissingValuesToOutput(boolean writeMissingValuesToOutput) {
        this.writeMissingValuesToOutput = writeMissingValuesToOutput;
    }

    @Override
    public boolean isEndsAtStartTimeNextTransformation() {
        return endsAtStartTimeNextTransformation;
    }

    @Override
    public String getTransformationId() {
        return id;
    }

    /**
     * Stored flag that is read when output arrays and generated-member periods are created.
     */
    @Override
    public void endsAtStartTimeNextTransformation(boolean endsAtStartTimeNextTransformation) {
        this.endsAtStartTimeNextTransformation = endsAtStartTimeNextTransformation;
    }

    /**
     * Must be called before run(); run() uses the storage from its first step.
     */
    @Override
    public void setVariableStorage(VariableStorage variableStorage) {
        this.variableStorage = variableStorage;
    }

    /**
     * Sets the extra period that createRunPeriods intersects with the input-derived run period;
     * null disables that intersection.
     */
    public void setFunctionRangePeriod(Period functionRangePeriod) {
        this.functionRangePeriod = functionRangePeriod;
    }

    public String getId() {
        return id;
    }

    public Function getFunction() {
        return function;
    }

    public FunctionBaseComplexType getFunctionBaseComplexType() {
        return functionBaseComplexType;
    }

    public Map<String, InputVariableComplexType[]> getInputVariableComplexTypeMap() {
        return inputVariableComplexTypeMap;
    }

    /**
     * Returns the live map, so entries added for expression-based output are visible to callers.
     */
    public Map<String, OutputVariableComplexType[]> getOutputVariableComplexTypeMap() {
        return outputVariableComplexTypeMap;
    }

    public CoefficientSetReader getCoefficientSetReader() {
        return reader;
    }

    /**
     * Only stores the references it receives and does no validation. The two variable maps are
     * kept as given, so entries added later for expression-based output also appear in the
     * caller's map.
     */
    public SingleTransformationProcess(
            final CoefficientSetReader reader,
            final FunctionBaseComplexType functionBaseComplexType,
            final Function function,
            final String functionName,
            final Map<String, InputVariableComplexType[]> inputVariableComplexTypeMap,
            final Map<String, OutputVariableComplexType[]> outputVariableComplexTypeMap,
            final InputVariableComplexType limitVariable,
            final TransformationPeriodCondition periodCondition,
            final String configuredOutputValueFlag,
            final String id,
            final TaskRunDescriptor taskRunDescriptor,
            final Period period,
            final CustomFlagSources customFlagSources,
            final Locations selectedLocations,
            final TimeStep cardinalTimeStepForAligningRunPeriod,
            final Boolean useRelatedInputLocationForOutputMatching,
            final boolean useRelatedOutputLocationForInputMatching,
            final String mouseOverLabel) {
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
        this.useRelatedInputLocationForOutputMatching = useRelatedInputLocationForOutputMatching;
        this.useRelatedOutputLocationForInputMatching = useRelatedOutputLocationForInputMatching;
        this.mouseOverLabel = mouseOverLabel;
    }

    /**
     * Executes the transformation. It first resolves the output headers; without any it returns at
     * once. It then configures storage reads and the function's output information, and builds the
     * input headers per period. Finally it runs every forecast of every period, one location and
     * ensemble member at a time.
     */
    @Override
    public void run() throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Started transformation with id '" + id + "'.");
        }
        if (log.isDebugEnabled()) {
            log.debug("Transformation is valid from: " + (periodCondition != null ? periodCondition.toString() : "always valid"));
        }
         // The function type selects Variable versus TimeSeriesArray input fields, the
         // irregular-output handling and the runner implementation.
         FunctionType functionType = TransformationModuleUtils.determineFunctionType(function);
        if (function instanceof CustomFlagSourcesConsumer) {
            ((CustomFlagSourcesConsumer) function).setCustomFlagSources(customFlagSources);
        }
        // The run period is set on the storage before any header is retrieved through it.
        variableStorage.setRunPeriod(period);
        // LocationRelation.NONE unless the function names a relation; the same relation is used
        // for both output and input header retrieval.
        LocationRelation relation = getLocationRelationFromFunction();
        List<Box<Period, FewsTimeSeriesHeaders[]>> outputTimeSeriesHeaders = retrieveOutputTimeSeriesHeaders(relation);
        // No output headers in any period means there is nothing to compute, and no input is read.
        if (outputTimeSeriesHeaders.isEmpty()) {
            return;
        }

        // Storage settings, the function's output information and the view-period extension use
        // the headers of all periods merged. Per-period headers are used only in the loop below.
        FewsTimeSeriesHeaders[] outputHeaders = getOutputHeadersForAllPeriods(outputTimeSeriesHeaders);

        initVariableStorageForRead(functionType, outputHeaders);

        // More than one period box means the output configuration differs between periods;
        // consumers of output locations are warned about this.
        boolean periodicOutput = outputTimeSeriesHeaders.size() > 1;
        injectOutputInformationInFunction(outputHeaders, periodicOutput);
        // Extension in milliseconds for relative input view periods, derived from the first header
        // of each output variable; 0 means no extension.
        long extensionViewPeriod = determineExtensionViewPeriod(outputHeaders);
        transformationInputHeadersParser = new TransformationInputHeadersParser(inputVariableComplexTypeMap, variableStorage, function, functionBaseComplexType,period==null?Period.ANY_TIME:period);
        // Input headers are also returned as period boxes. They are paired with the output boxes
        // into triples of run period, output headers and input headers.
        List<TripleBox<Period, FewsTimeSeriesHeaders[], FewsTimeSeriesHeaders[]>> allHeadersPerPeriodTripleBoxList = getAllHeadersPerPeriodTripleBoxList(outputTimeSeriesHeaders, transformationInputHeadersParser.retrieveInputTimeSeriesHeaders(extensionViewPeriod, outputHeaders, taskRunDescriptor, relation, id,periodicOutput));

        for (int i = 0; i < allHeadersPerPeriodTripleBoxList.size(); i++) {
            // The index of the period split being processed is recorded on the run time, except
            // for TaskRunDescriptor.NONE.
            if (taskRunDescriptor != TaskRunDescriptor.NONE) {
                taskRunDescriptor.getRunTime().setRunningTransformationSplitRunPeriodIndex(i);
            }
            TripleBox<Period, FewsTimeSeriesHeaders[], FewsTimeSeriesHeaders[]> tripleBox = allHeadersPerPeriodTripleBoxList.get(i);
            // The limit arrays are read again for each period with the same extension; the result
            // is null when no limit variable is configured.
            TimeSeriesArrays limitTimeSeriesArrays = retrieveLimitVariableTimeSeriesArrays(extensionViewPeriod);
            FewsTimeSeriesHeaders[] inputHeaders = tripleBox.getValue2();
            FewsTimeSeriesHeaders[] outputHeadersPerPeriod = tripleBox.getValue1();
            // For each input element, true when the function declares an array field for it; the
            // forecast loop factory needs this.
            boolean[] isInputArrayVariable = getElementIdArrayTypeClass(functionType);
            // The factory splits the period's headers per forecast. A count above one is passed on
            // as multipleForecastsInput, which lets output locations without matching forecasts be
            // skipped instead of failing.
            ForecastLoopFactory factory = new ForecastLoopFactory(function, outputHeadersPerPeriod, inputHeaders, isInputArrayVariable, transformationInputHeadersParser.getInputElementIdList());
            int forecastLoopCount = factory.getForecastCount();
            Period transformationRunPeriod = tripleBox.getValue0();
            for (int l = 0; l < forecastLoopCount; l++) {
                runTransformationForOneInputOutputCombination(functionType, extensionViewPeriod, limitTimeSeriesArrays, factory.getOutputHeaders(l), factory.getInputHeaders(l), forecastLoopCount > 1, useRelatedInputLocationForOutputMatching, useRelatedOutputLocationForInputMatching, transformationRunPeriod);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("End of transformation with id '" + id + "'.");
        }
    }

    /**
     * Uses reflection on the function to decide, for each input element id, whether its field is
     * an array. Single-time and aggregation functions declare Variable or Variable[] fields. Other
     * function types declare TimeSeriesArray or TimeSeriesArray[] fields, looked up with the extra
     * id "input". A field that cannot be found counts as not an array.
     */
    private boolean[] getElementIdArrayTypeClass(FunctionType functionType) {
        boolean isSingleTimeFunctionType = functionType == FunctionType.SINGLE_TIME || functionType == FunctionType.AGGREGATION;
        Class<?> fieldObjectClass;
        Class<?> fieldArrayClass;
        String addInputFieldId;
        if (isSingleTimeFunctionType) {
            addInputFieldId = "";
            fieldObjectClass = Variable.class;
            fieldArrayClass = Variable[].class;
        } else {
            addInputFieldId = "input";
            fieldObjectClass = TimeSeriesArray.class;
            fieldArrayClass = TimeSeriesArray[].class;

        }
        String[] inputElementIdList = transformationInputHeadersParser.getInputElementIdList();
        boolean[] isInputArrayVariable = new boolean[inputElementIdList.length];
        for (int i = 0; i < inputElementIdList.length; i++) {
            String inputElementId = inputElementIdList[i];
            Field field = TransformationModuleUtils.retrieveField(function, inputElementId, fieldObjectClass, fieldArrayClass, Input.class, addInputFieldId);
            isInputArrayVariable[i] = field != null && field.getType() == fieldArrayClass;
        }
        return isInputArrayVariable;
    }

    /**
     * Merges the headers of every period box into one list per output variable. A single box is
     * returned as is. Otherwise each list starts as a copy of the first box's headers and then
     * gains, box by box, the headers it does not yet contain: boxes [a,b] and [b,c] for one
     * variable give [a,b,c]. No box may have more variables than the first, because the index runs
     * over each box's own length.
     */
    private static FewsTimeSeriesHeaders[] getOutputHeadersForAllPeriods(List<Box<Period, FewsTimeSeriesHeaders[]>> outputTimeSeriesHeaders) {
        FewsTimeSeriesHeaders[] outputHeaders = outputTimeSeriesHeaders.get(0).getObject1();
        if (outputTimeSeriesHeaders.size() == 1) {
            return outputHeaders;
        }
        FewsTimeSeriesHeaders[] outputHeadersForAllPeriods = new FewsTimeSeriesHeaders[outputHeaders.length];
        for (int i = 0; i < outputHeaders.length; i++) {
            FewsTimeSeriesHeaders fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders(outputHeaders[i].size());
            fewsTimeSeriesHeaders.add(outputHeaders[i]);
            outputHeadersForAllPeriods[i] = fewsTimeSeriesHeaders;
        }
        for (int index = 0; index < outputTimeSeriesHeaders.size(); index++) {
            FewsTimeSeriesHeaders[] fewsTimeSeriesHeaders = outputTimeSeriesHeaders.get(index).getObject1();
            if (outputHeadersForAllPeriods.length != 0) {
                for (int i = 0; i < fewsTimeSeriesHeaders.length; i++) {
                    FewsTimeSeriesHeaders fewsTimeSeriesHeader = outputHeadersForAllPeriods[i];
                    // The contains predicate keeps each header once, including the first box's
                    // headers, which are visited again here.
                    fewsTimeSeriesHeader.add(fewsTimeSeriesHeaders[i], h -> !fewsTimeSeriesHeader.contains(h));
                }
            }
        }
        return outputHeadersForAllPeriods;
    }

    /**
     * @param outputTimeSeriesHeaders - output headers
     * @param inputHeaders            - input headers
     * @return Tripple box with output transformation period, output headers, input headers.
     */
    private static ArrayList<TripleBox<Period, FewsTimeSeriesHeaders[], FewsTimeSeriesHeaders[]>> getAllHeadersPerPeriodTripleBoxList(
            List<Box<Period, FewsTimeSeriesHeaders[]>> outputTimeSeriesHeaders,
            List<Box<Period, FewsTimeSeriesHeaders[]>> inputHeaders) {
        // Pairs output and input period boxes into run triples. When each side has a single box
        // the two periods are joined. Otherwise each output box is compared with the input boxes
        // in order. An equal period adds one triple and ends the search for that output box, while
        // a merely overlapping one adds a triple for the common period. For example, output
        // [10,40] with inputs [0,20] and [20,50] gives [10,20] and [20,40]. An output box with no
        // overlapping input gets no triple; when there are no input boxes at all, each output box
        // gets an empty input array.
        ArrayList<TripleBox<Period, FewsTimeSeriesHeaders[], FewsTimeSeriesHeaders[]>> allHeadersPerPeriodTripleBoxList = new ArrayList<>();

        if (outputTimeSeriesHeaders.size() == 1 && inputHeaders.size() == 1) {
            return getAllHeadersForJoinedPeriod(outputTimeSeriesHeaders, inputHeaders, allHeadersPerPeriodTripleBoxList);
        }

        for (int i = 0; i < outputTimeSeriesHeaders.size(); i++) {
            Box<Period, FewsTimeSeriesHeaders[]> outputBox = outputTimeSeriesHeaders.get(i);
            Period outputTransformationPeriod = outputBox.getObject0();
            FewsTimeSeriesHeaders[] outputHeadersWithinTransformationPeriod = outputBox.getObject1();
            if (!inputHeaders.isEmpty()) {
                for (int l = 0; l < inputHeaders.size(); l++) {
                    Box<Period, FewsTimeSeriesHeaders[]> inputBox = inputHeaders.get(l);
                    Period inputTransformationPeriod = inputBox.getObject0();
                    FewsTimeSeriesHeaders[] inputHeadersWithinInputTransformationPeriod = inputBox.getObject1();
                    if (inputTransformationPeriod.equals(outputTransformationPeriod)) {
                        // An equal period wins: later input boxes are not looked at for this
                        // output box.
                        allHeadersPerPeriodTripleBoxList.add(new TripleBox<>(outputTransformationPeriod, outputHeadersWithinTransformationPeriod, inputHeadersWithinInputTransformationPeriod)); //if output period and input period are the same then this box is added and the for loop stops for this output
                        break;
                    }
                    if (inputTransformationPeriod.isAnyTimeCommon(outputTransformationPeriod)) {
                        Period transformationRunPeriod = inputTransformationPeriod.getCommon(outputTransformationPeriod);
                        allHeadersPerPeriodTripleBoxList.add(new TripleBox<>(transformationRunPeriod, outputHeadersWithinTransformationPeriod, inputHeadersWithinInputTransformationPeriod));
                    }
                }
            } else {
                allHeadersPerPeriodTripleBoxList.add(new TripleBox<>(outputTransformationPeriod, outputHeadersWithinTransformationPeriod, FewsTimeSeriesHeaders.clasz.emptyArray()));
            }
        }
        return allHeadersPerPeriodTripleBoxList;
    }

    /**
     * Builds the single triple used when output and input each have exactly one period box. The
     * run period is the join of the two periods; the list passed in is filled and returned.
     */
    private static ArrayList<TripleBox<Period, FewsTimeSeriesHeaders[], FewsTimeSeriesHeaders[]>> getAllHeadersForJoinedPeriod(List<Box<Period, FewsTimeSeriesHeaders[]>> outputTimeSeriesHeaders, List<Box<Period, FewsTimeSeriesHeaders[]>> inputHeaders, ArrayList<TripleBox<Period, FewsTimeSeriesHeaders[], FewsTimeSeriesHeaders[]>> allHeadersPerPeriodTripleBoxList) {
        Box<Period, FewsTimeSeriesHeaders[]> outputBox = outputTimeSeriesHeaders.get(0);
        Box<Period, FewsTimeSeriesHeaders[]> inputBox = inputHeaders.get(0);
        Period output = outputBox.getObject0();
        Period input = inputBox.getObject0();
        Period period = input.join(output);
        allHeadersPerPeriodTripleBoxList.add(new TripleBox<>(period, outputBox.getObject1(), inputBox.getObject1()));
        return allHeadersPerPeriodTripleBoxList;
    }

    /**
     * Runs one forecast's headers. It widens input views when the function requires it and
     * classifies each input variable as single-location or single-member. It then walks the
     * location-ensemble loop over the output headers. For each output location and member it
     * matches the input headers, the limit series and the headers of all output variables, then
     * calls runTransformation. Ensemble-combining functions take their own path and return from
     * it.
     */
    private void runTransformationForOneInputOutputCombination(FunctionType functionType, long extensionViewPeriod, TimeSeriesArrays limitTimeSeriesArrays, FewsTimeSeriesHeaders[] outputHeaders, FewsTimeSeriesHeaders[] inputHeaders, boolean multipleForecastsInput, Boolean useRelatedInputLocationForOutputMatching, boolean useRelatedOutputLocationForInputMatching, Period transformationRunPeriod) throws Exception {
        // Must precede the classification below, because it can replace input header lists with
        // widened copies.
        extendInputToOutputIfNeeded(outputHeaders, inputHeaders);

        int flagIndicator = getOutputFlag();

        // Computed once per forecast and reused for every location in the loop when matching the
        // limit series.
        boolean limitArraySingleLocation = TransformationModuleUtils.containsSingleLocation(limitTimeSeriesArrays);
        boolean limitArraySingleEnsembleMember = TransformationModuleUtils.containsSingleEnsembleMember(limitTimeSeriesArrays);

        if (function instanceof EnsembleCombiningOutputFunction) {
            runForEnsembleCombiningOutputFunction(outputHeaders, functionType, extensionViewPeriod, inputHeaders, limitTimeSeriesArrays, flagIndicator, limitArraySingleLocation, limitArraySingleEnsembleMember, transformationRunPeriod);
            return;
        }

        // Per input variable: true when its headers share one location or one ensemble member.
        // findMatchingHeader then matches only on the other key.
        boolean[] isInputRefArraySingleLocation = new boolean[inputHeaders.length];
        boolean[] isInputRefArraySingleEnsembleMember = new boolean[inputHeaders.length];
        for (int i = 0; i < inputHeaders.length; i++) {
            FewsTimeSeriesHeaders fewsTimeSeriesHeaders = inputHeaders[i];
            // An empty header list is tolerated only for a bounded split period or multiple
            // forecasts, and is then flagged as single location and single member. With ANY_TIME
            // and a single forecast it means no input was found, so an exception stops the run.
            if (fewsTimeSeriesHeaders.isEmpty() && ((transformationRunPeriod != Period.ANY_TIME) || multipleForecastsInput)) {
                isInputRefArraySingleLocation[i] = true;
                isInputRefArraySingleEnsembleMember[i] = true;
            } else {
                if (fewsTimeSeriesHeaders.isEmpty()) {
                    throw new IllegalStateException("Input time series header not found. Possibly due to empty location set.");
                }
                isInputRefArraySingleLocation[i] = TransformationModuleUtils.containsSingleLocation(fewsTimeSeriesHeaders.get(0), fewsTimeSeriesHeaders);
                isInputRefArraySingleEnsembleMember[i] = TransformationModuleUtils.containsSingleEnsembleMember(fewsTimeSeriesHeaders);
            }
        }

        // The factory chooses how the output headers are iterated from the function and the
        // headers. Each index yields an output header, an output location, a second location used
        // for matching and an ensemble member.
        LocationEnsembleLoop locationEnsembleLoop = LocationEnsembleLoopFactory.createLoop(function, outputHeaders);
        int locationEnsembleLoopCount = locationEnsembleLoop.getLoopCount();

        for (int i = 0; i < locationEnsembleLoopCount; i++) {
            Location outputLocation = locationEnsembleLoop.getOutputLocation(i);
            Location locationForOutputMatching = locationEnsembleLoop.getOriginalOutputLocation(i);

            FewsTimeSeriesHeader outputHeader = locationEnsembleLoop.getOutputHeader(i);
            EnsembleMember outputEnsembleMember = locationEnsembleLoop.getOutputEnsembleMember(i);
            ArrayList<FewsTimeSeriesHeaders> inputSeriesHeadersArrayList = new ArrayList<>();
            // Chooses which of the loop's two locations is compared with input and limit
            // locations.
            Location correctLocationForOutputMatching = useRelatedOutputLocationForInputMatching ? outputLocation : locationForOutputMatching;
            findMatchingInputHeaders(
                    inputSeriesHeadersArrayList,
                    useRelatedInputLocationForOutputMatching,
                    correctLocationForOutputMatching,
                    outputEnsembleMember,
                    inputHeaders,
                    isInputRefArraySingleLocation,
                    isInputRefArraySingleEnsembleMember,
                    multipleForecastsInput,
                    i,
                    transformationRunPeriod);
            // Only with multiple forecasts input: an input variable without a matching forecast
            // skips this output location instead of failing.
            if (isSkipRun(inputSeriesHeadersArrayList, multipleForecastsInput)) {
                continue;
            }
            // Null when there is no limit variable; otherwise the match throws if no limit series
            // fits this location and member.
            TimeSeriesArray limitTimeSeriesArray = findMatchingLimitVariableTimeSeries(
                    correctLocationForOutputMatching,
                    useRelatedInputLocationForOutputMatching,
                    outputEnsembleMember,
                    limitTimeSeriesArrays,
                    limitArraySingleLocation,
                    limitArraySingleEnsembleMember,
                    i,
                    transformationRunPeriod);

            FewsTimeSeriesHeader[] outputHeadersMatchingThisRun = findMatchingOutputHeaders(outputHeaders, outputHeader, outputLocation, outputEnsembleMember);
            runTransformation(
                    outputHeadersMatchingThisRun,
                    inputSeriesHeadersArrayList,
                    limitTimeSeriesArray,
                    functionType,
                    flagIndicator,
                    extensionViewPeriod,
                    transformationRunPeriod);
        }
    }

    /**
     * Decides whether an output location is skipped. It never skips for a single forecast; with
     * multiple forecasts it skips as soon as any input variable has a null or empty header list.
     */
    private static boolean isSkipRun(final ArrayList<FewsTimeSeriesHeaders> inputSeriesHeadersArrayList, final boolean multipleForecastsInput) {
        if (!multipleForecastsInput) {
            return false;
        }
        for (final FewsTimeSeriesHeaders headers : inputSeriesHeadersArrayList) {
            if (headers == null || headers.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For ExtendViewPeriodInputToOutputFunction, widens each input header's view period to cover
     * the union of all output view periods. For example, outputs [10,12] and [11,14] give [10,14]:
     * an input [11,13] becomes [10,14], while an input [8,16] is kept. Inputs are never narrowed,
     * and ANY_TIME or NEVER views are left as they are.
     */
    private void extendInputToOutputIfNeeded(final FewsTimeSeriesHeaders[] outputHeaders, final FewsTimeSeriesHeaders[] inputHeaders) {
        if (function instanceof ExtendViewPeriodInputToOutputFunction) {
            long startTime = Long.MAX_VALUE;
            long endTime = Long.MIN_VALUE;
            for (final FewsTimeSeriesHeaders outputHeader : outputHeaders) {
                for (int j = 0; j < outputHeader.size(); j++) {
                    FewsTimeSeriesHeader h = outputHeader.get(j);
                    if (h.getViewPeriod().getStartTime() < startTime) {
                        startTime = h.getViewPeriod().getStartTime();
                    }
                    if (h.getViewPeriod().getEndTime() > endTime) {
                        endTime = h.getViewPeriod().getEndTime();
                    }
                }
            }
            // A start still at MAX means there were no output headers; a start at MIN means an
            // output view open at the start. Either way there is no bounded target, so nothing
            // changes.
            if (startTime == Long.MAX_VALUE || startTime == Long.MIN_VALUE) {
                return;
            }
            // The same two cases for the end time: no headers, or an output view open at the end.
            if (endTime == Long.MAX_VALUE || endTime == Long.MIN_VALUE) {
                return;
            }
            for (int i = 0; i < inputHeaders.length; i++) {
                final FewsTimeSeriesHeaders inputHeader = inputHeaders[i];
                final FewsTimeSeriesHeader[] newHeaders = new FewsTimeSeriesHeader[inputHeader.size()];
                for (int j = 0; j < inputHeader.size(); j++) {
                    final FewsTimeSeriesHeader h = inputHeader.get(j);
                    final Period viewPeriod = h.getViewPeriod();
                    if (viewPeriod == Period.ANY_TIME || viewPeriod == Period.NEVER) {
                        newHeaders[j] = h;
                        continue;
                    }
                    long st = viewPeriod.getStartTime();
                    long e = viewPeriod.getEndTime();
                    if (viewPeriod.getStartTime() > startTime) {
                        st = startTime;
                    }
                    if (viewPeriod.getEndTime() < endTime) {
                        e = endTime;
                    }
                    newHeaders[j] = h.createCopyNewViewPeriod(new Period(st, e));
                }
                // Replaces the list inside the caller's array, so the caller continues with the
                // widened headers.
                inputHeaders[i] = new FewsTimeSeriesHeaders(newHeaders);
            }
        }
    }

    /**
     * Path for functions that build their own output headers from the input data. It reads all
     * inputs without a period and injects them, sets the composed and input variable ids, and lets
     * the function create output header groups. It then runs each created header separately. The
     * function must expose exactly one input variable id. The input used for group i is the one at
     * that id's reference plus i, because inputReference advances after each group.
     */
    private void runForEnsembleCombiningOutputFunction(FewsTimeSeriesHeaders[] outputHeaders, FunctionType functionType, long extensionViewPeriod, FewsTimeSeriesHeaders[] inputHeaders, TimeSeriesArrays limitTimeSeriesArrays, int flagIndicator, boolean limitArraySingleLocation, boolean limitArraySingleEnsembleMember, Period transformationRunPeriod) throws Exception {
        EnsembleCombiningOutputFunction ensembleCombiningOutputFunction = (EnsembleCombiningOutputFunction) function;
        String[] inputElementIdList = transformationInputHeadersParser.getInputElementIdList();
        int[] inputReferenceList = transformationInputHeadersParser.getInputReferenceList();
        Map<String, ArrayList<String>> inputElementIdVariableIdsMap = transformationInputHeadersParser.getInputElementIdVariableIdsMap();

        // Reads through the overload without a selected period, unlike getInputArrays in the
        // normal path.
        TimeSeriesArrays[] readTimeSeriesArrays = variableStorage.readTimeSeriesArrays(inputHeaders);
        // Injection must happen before createHeaders, which works from the data the function now
        // holds.
        new EnsembleCombiningOutputFunctionInputDataInjector(readTimeSeriesArrays, inputReferenceList, inputElementIdList, function).injectAllInputData();
        // Composed variable ids come from the parser entry stored under the fixed key
        // "compoundInputVariable"; when that entry is absent, the function is not given any.
        ArrayList<String> compundVariableIdArrayList = inputElementIdVariableIdsMap.get("compoundInputVariable");
        if (compundVariableIdArrayList != null) {
            ensembleCombiningOutputFunction.setComposedVariableIds(compundVariableIdArrayList.toArray(new String[compundVariableIdArrayList.size()]));
        }
        // Empty arrays are dropped from what the function receives as input arrays; the injector
        // above already saw them all.
        TimeSeriesArrays[] timeSeriesArrays = TransformationModuleUtils.rejectEmpty(readTimeSeriesArrays);

        ensembleCombiningOutputFunction.setInputVariableIds(inputElementIdList);
        ensembleCombiningOutputFunction.setInputTimeSeriesArrays(timeSeriesArrays);
        ensembleCombiningOutputFunction.setOutputTimeSeriesHeaders(outputHeaders);
        FewsTimeSeriesHeaders[] createdOutputTimeSeriesHeaders = ensembleCombiningOutputFunction.createHeaders();

        boolean[] isInputRefArraySingleLocation = new boolean[inputHeaders.length];
        boolean[] isInputRefArraySingleEnsembleMember = new boolean[inputHeaders.length];

        // Unlike the normal path, every input list here must hold at least one header, since its
        // first header is read.
        for (int i = 0; i < inputHeaders.length; i++) {
            FewsTimeSeriesHeaders fewsTimeSeriesHeaders = inputHeaders[i];
            isInputRefArraySingleLocation[i] = TransformationModuleUtils.containsSingleLocation(fewsTimeSeriesHeaders.get(0), fewsTimeSeriesHeaders);
            isInputRefArraySingleEnsembleMember[i] = TransformationModuleUtils.containsSingleEnsembleMember(fewsTimeSeriesHeaders);
        }

        String[] ensembleCombiningOutputFunctionInputVariableIds = ensembleCombiningOutputFunction.getInputVariableIds();
        assert ensembleCombiningOutputFunctionInputVariableIds.length == 1;
        ArrayList<String> variableIdArrayListWithinEnsembleCombiningOutputFunction = inputElementIdVariableIdsMap.get(ensembleCombiningOutputFunctionInputVariableIds[0]);
        assert variableIdArrayListWithinEnsembleCombiningOutputFunction.size() == createdOutputTimeSeriesHeaders.length;

        int inputReference = getInputReference(ensembleCombiningOutputFunctionInputVariableIds[0]);

        for (int i = 0; i < createdOutputTimeSeriesHeaders.length; i++) {
            FewsTimeSeriesHeaders outputHeader = createdOutputTimeSeriesHeaders[i];
            FewsTimeSeriesHeaders[] inputSeriesHeadersArray = new FewsTimeSeriesHeaders[]{inputHeaders[inputReference]};
            boolean[] isInputRefArraySingleLocationWithinLoop = new boolean[]{isInputRefArraySingleLocation[inputReference]};
            boolean[] isInputRefArraySingleEnsembleMemberWithinLoop = new boolean[]{isInputRefArraySingleEnsembleMember[inputReference]};

            for (int j = 0; j < outputHeader.size(); j++) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = outputHeader.get(j);

                EnsembleMember outputHeaderEnsembleMember = fewsTimeSeriesHeader.getEnsembleMember();
                String[] inputEnsembleMemberIds = ensembleCombiningOutputFunction.getInputEnsembleMemberIds(fewsTimeSeriesHeader);
                // The generated member takes the first input member id, or the id at the group
                // index when the function reports more than one.
                String originalId = inputEnsembleMemberIds[0];
                if (inputEnsembleMemberIds.length > 1) {
                    originalId = inputEnsembleMemberIds[i];
                }
                // Inputs and limits are matched against this generated member. The created
                // header's own member is used only to select output headers.
                EnsembleMember ensembleMember = new EnsembleMember("generated", originalId);

                ArrayList<FewsTimeSeriesHeaders> inputSeriesHeadersArrayList = new ArrayList<>();
                Location locationForOutput = fewsTimeSeriesHeader.getLocation();
                for (FewsTimeSeriesHeaders fewsTimeSeriesHeader1 : inputSeriesHeadersArray) {
                    FewsTimeSeriesHeaders[] fewsTimeSeriesHeader1Array = {fewsTimeSeriesHeader1};
                    // multipleForecastsInput is passed as true, so location-based matching returns
                    // an empty list instead of throwing, unless the function overrides missing
                    // input through AllowMissingInputValueFunction.
                    findMatchingInputHeaders(
                            inputSeriesHeadersArrayList,
                            useRelatedInputLocationForOutputMatching,
                            locationForOutput,
                            ensembleMember,
                            fewsTimeSeriesHeader1Array,
                            isInputRefArraySingleLocationWithinLoop,
                            isInputRefArraySingleEnsembleMemberWithinLoop,
                            true,
                            i, transformationRunPeriod);
                }

                // Limit matching uses the created header's original location, not its current one.
                TimeSeriesArray limitTimeSeriesArray = findMatchingLimitVariableTimeSeries(
                        fewsTimeSeriesHeader.getOriginalLocation(),
                        useRelatedInputLocationForOutputMatching,
                        ensembleMember,
                        limitTimeSeriesArrays,
                        limitArraySingleLocation,
                        limitArraySingleEnsembleMember,
                        i, transformationRunPeriod);
                FewsTimeSeriesHeader[] outputHeader1 = findMatchingOutputHeaders(createdOutputTimeSeriesHeaders, fewsTimeSeriesHeader, locationForOutput, outputHeaderEnsembleMember);
                runTransformation(outputHeader1,
                        inputSeriesHeadersArrayList,
                        limitTimeSeriesArray,
                        functionType,
                        flagIndicator,
                        extensionViewPeriod,
                        transformationRunPeriod);
            }
            inputReference++;
        }
        if (log.isDebugEnabled()) {
            log.debug("End of transformation with id '" + id + "'.");
        }
    }

    /**
     * Converts the configured flag text into the indicator passed to the runner; an indicator of 0
     * is logged as no flag configured.
     */
    private int getOutputFlag() throws Exception {
        int flagIndicator = TransformationModuleUtils.determineConfiguredFlagIndicator(configuredOutputValueFlag);
        if (log.isDebugEnabled()) {
            log.debug(flagIndicator == 0 ? "No output flag configured" : "Configured output flag is:" + configuredOutputValueFlag);
        }
        return flagIndicator;
    }

    /**
     * Configures storage reads before any input is read. This covers whether unreliable values are
     * visible and whether multiple forecasts are retrieved. It also removes empty dynamic ensemble
     * members, only for SampleHistoricalFunction and
     * GenerationEnsembleCombineForecastMembersFunction, and removes deleted values only when the
     * first output variable's first header has a regular time step.
     */
    private void initVariableStorageForRead(FunctionType functionType, FewsTimeSeriesHeaders[] outputHeaders) throws Exception {
        variableStorage.setUnreliablesVisible(function, functionType);
        variableStorage.setRetrieveMultipleForecasts(function, taskRunDescriptor);
        boolean removeEmptyDynamicEnsembleMembers = function instanceof SampleHistoricalFunction || function instanceof GenerationEnsembleCombineForecastMembersFunction;
        variableStorage.setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(removeEmptyDynamicEnsembleMembers);
        // The short-circuit keeps an output list without variables or headers from being indexed.
        variableStorage.setRemoveDeletedOnRead(outputHeaders.length > 0 && !outputHeaders[0].isEmpty() && outputHeaders[0].get(0).getTimeStep().isRegular());
    }

    /**
     * Tells consumer functions which output locations and time steps exist across all periods.
     * Locations are de-duplicated in first-seen order; time steps are listed once per header,
     * duplicates included. A consumer of output locations is warned when output varies over time,
     * because it receives one merged list.
     */
    private void injectOutputInformationInFunction(FewsTimeSeriesHeaders[] outputHeadersArray, boolean periodicOutput) throws Exception {
        if (function instanceof OutputLocationsConsumer) {
            if (periodicOutput) {
                log.warn("Config.Warn: Transformation " + id + " has time dependent output which is not compatible with its function " + function.getClass().getName() + "\nThis can cause undesired results");
            }

            Set<Location> outputLocations = new LinkedHashSet<>();
            for (FewsTimeSeriesHeaders outputHeaders : outputHeadersArray) {
                for (int i = 0; i < outputHeaders.size(); i++) {
                    outputLocations.add(outputHeaders.get(i).getLocation());
                }
            }
            ((OutputLocationsConsumer) function).setOutputLocations(outputLocations.toArray(new Location[outputLocations.size()]));
        }

        if (function instanceof OutputTimeStepsConsumer) {
            List<TimeStep> outputTimeSteps = new ArrayList<>();
            for (final FewsTimeSeriesHeaders fewsTimeSeriesHeaders : outputHeadersArray) {
                for (int i = 0; i < fewsTimeSeriesHeaders.size(); i++) {
                    outputTimeSteps.add(fewsTimeSeriesHeaders.get(i).getTimeStep());
                }
            }
            ((OutputTimeStepsConsumer) function).setOutputTimeSteps(outputTimeSteps.toArray(new TimeStep[outputTimeSteps.size()]));
        }
    }

    /**
     * Returns the reference index the parser gave to an input element id, and throws when the id
     * is not among the parser's input element ids.
     */
    private int getInputReference(String configuredInputIdToCheck) {
        String[] inputElementIdList = transformationInputHeadersParser.getInputElementIdList();
        int[] inputReferenceList = transformationInputHeadersParser.getInputReferenceList();
        for (int i = 0; i < inputElementIdList.length; i++) {
            if (inputElementIdList[i].equals(configuredInputIdToCheck)) {
                return inputReferenceList[i];
            }
        }
        throw new IllegalStateException("inputReference index cannot be found for " + configuredInputIdToCheck);
    }

    /**
     * Lets the utility derive from the output headers how far relative input view periods must be
     * extended. It takes the first header of each non-empty output variable and logs empty
     * variables by name or index. The result is in milliseconds; the debug line divides it by
     * 60000 to print minutes.
     */
    private long determineExtensionViewPeriod(FewsTimeSeriesHeaders[] outputHeadersArray) throws Exception {
        FewsTimeSeriesHeader[] outputHeaders = new FewsTimeSeriesHeader[outputHeadersArray.length];
        for (int i = 0; i < outputHeadersArray.length; i++) {
            FewsTimeSeriesHeaders outputHeadersForVariable = outputHeadersArray[i];
            if (outputHeadersForVariable.isEmpty()) {
                // outputVariables is only set by injectOutputData, so before the first injection
                // the variable's index is logged instead of its header.
                log.debug("Empty output variable: " + (outputVariables != null ? outputVariables[i].header : String.valueOf(i)));
            } else {
                FewsTimeSeriesHeader outputHeader = outputHeadersForVariable.get(0);
                outputHeaders[i] = outputHeader;
            }
        }
        FewsTimeSeriesHeader.clasz.removeNull(outputHeaders);
        long extensionViewPeriod = TransformationModuleUtils.determineExtensionRelativeViewPeriodInput(function, outputHeaders);
        if (log.isDebugEnabled() && extensionViewPeriod != 0) {
            log.debug("Relative view period input time series will be extended with " + extensionViewPeriod / 60000f + " minutes");
        }
        return extensionViewPeriod;
    }

    /**
     * Runs one output location and member. All output series must share one time step unless
     * customFunction is set. The period is split wherever location geometry changes, and each
     * piece is checked against the location selection and visibility. For each piece the inputs
     * are read and flag-overruled, rating curves are prepared and run periods are derived. Each
     * run period then gets fresh output arrays, input and output injection, and one runner call.
     */
    private void runTransformation(FewsTimeSeriesHeader[] outputHeaders, ArrayList<FewsTimeSeriesHeaders> inputHeaders, TimeSeriesArray limitTimeSeriesArray, FunctionType functionType, int flagIndicator, long extensionViewPeriod, Period transformationRunPeriod) throws Exception {
        TimeStep outputTimeStep = null;
        for (FewsTimeSeriesHeader outputHeader : outputHeaders) {
            if (outputTimeStep == null) {
                outputTimeStep = outputHeader.getTimeStep();
            }
            if (!outputTimeStep.equals(outputHeader.getTimeStep()) && !customFunction) {
                throw new Exception("It is not allowed to run a transformation with multiple output time series which have different time steps");
            }
        }
        // The first output header stands for all outputs when picking the location and applying
        // the run-period rules below.
        FewsTimeSeriesHeader firstHeader = outputHeaders[0];
        checkAllOutputPeriodsEqual(outputHeaders, firstHeader);

        Location outputLocation = firstHeader.getLocation();

        // Pieces within which location geometry stays constant; a single piece when no location
        // changes over time.
        Period[] createdPeriods = createPeriodsWithConstantGeometry(function, outputHeaders, inputHeaders, cardinalTimeStepForAligningRunPeriod, transformationRunPeriod);
        for (final Period selectedPeriod : createdPeriods) {
            final FewsTimeSeriesHeaders[] inputSeriesArray = inputHeaders.toArray(new FewsTimeSeriesHeaders[inputHeaders.size()]);
            if (skipRunForThisOutputLocation(outputLocation, inputSeriesArray, selectedPeriod)) {
                continue;
            }
            if (log.isDebugEnabled()) {
                for (final FewsTimeSeriesHeaders fewsTimeSeriesHeaders : inputSeriesArray) {
                    int size = fewsTimeSeriesHeaders.size();
                    for (int i = 0; i < size; i++) {
                        FewsTimeSeriesHeader timeSeriesHeader = fewsTimeSeriesHeaders.get(i);
                        log.debug("Requesting input time series for location = " + timeSeriesHeader.getLocationId() + ", parameter = " + timeSeriesHeader.getParameterId() + ", period = " + timeSeriesHeader.getViewPeriod());
                    }
                }
            }
            TimeSeriesArrays[] inputTimeSeriesArraysArray = getInputArrays(variableStorage, function, selectedPeriod, inputSeriesArray);

            // Flattened in variable order; the injectors and the function's flag overrules index
            // into this order.
            TimeSeriesArray[] inputTimeSeriesArray = TransformationModuleUtils.toSingleList(inputTimeSeriesArraysArray);

            if (log.isDebugEnabled()) {
                for (TimeSeriesArray timeSeriesArray : inputTimeSeriesArray) {
                    TimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
                    log.debug("Received input time series array for location = " + timeSeriesHeader.getLocationId() + ", parameter = " + timeSeriesHeader.getParameterId() + ", period = " + timeSeriesArray.getPeriod());
                }
            }
            TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(inputTimeSeriesArray);
            // The read inputs are checked for missing values before any run period is derived from
            // them.
            variableStorage.checkForMissingValues(timeSeriesArrays);

            // Must run before createRatingCurveReader, which only looks curves up in the cache
            // filled here.
            retrieveAllRatingCurves(inputTimeSeriesArray);
            RatingCurveReader ratingCurveReader = createRatingCurveReader(inputTimeSeriesArray);
            // Lookup tables are fetched from the storage only when the runner asks for one.
            LookupTableReader lookupTableReader = (location, inputParameter, outputParameter, qualifiers) -> variableStorage.getLookupTable(location, inputParameter, outputParameter, qualifiers);
            // Null means no usable run period for this piece, so the piece is skipped without an
            // error.
            ArrayList<Period> transformationRunPeriodList = createRunPeriods(inputTimeSeriesArray, limitTimeSeriesArray, functionType, firstHeader, selectedPeriod, transformationRunPeriod);
            if (transformationRunPeriodList == null) {
                log.debug("There was no run period found. Skipping transformation");
                continue;
            }
            int runPeriodListSize = transformationRunPeriodList.size();
            for (int i = 0; i < runPeriodListSize; i++) {
                Period transformationRunPeriod1 = transformationRunPeriodList.get(i);
                if (log.isDebugEnabled()) {
                    log.debug("Transformation will run for period:" + transformationRunPeriod1.getStartDate() + " - " + transformationRunPeriod1.getEndDate());
                }
                // Both period consumers receive the exact period of this iteration before the
                // output arrays are created and the function runs.
                if (function instanceof TransformationRunPeriodConsumer) {
                    ((TransformationRunPeriodConsumer) function).setTransformationRunPeriod(transformationRunPeriod1);
                }
                if (function instanceof PeriodConsumer) {
                    ((PeriodConsumer) function).setPeriod(transformationRunPeriod1);
                }
                boolean ensureOutputPeriod = TimeSeriesOutputCreatorUtil.ensurePeriod(function, outputHeaders[0].getTimeStep());
                boolean endsAtStartTimeNextTransformation = this.endsAtStartTimeNextTransformation;
                // The creator builds the output arrays for this run period; a null result skips
                // this run period.
                TimeSeriesArray[] outputTimeSeriesArray = OutputCreatorFactory.createOutputTimeSeriesCreator(transformationRunPeriod1, selectedPeriod, function, ensureOutputPeriod, outputHeaders, id, endsAtStartTimeNextTransformation, variableStorage,extensionViewPeriod,cardinalTimeStepForAligningRunPeriod).createTimeSeriesOutputArray();
                if (outputTimeSeriesArray == null) {
                    continue;
                }
                // Must follow output creation, because it writes a T0 point or input times into
                // the newly created arrays.
                insertOutputValues(inputTimeSeriesArray, functionType, transformationRunPeriod1, outputHeaders, outputTimeSeriesArray);

                // When the injector reports incomplete inputs, this run period is skipped with a
                // warning and the function is not run.
                if (!injectInputData(inputTimeSeriesArraysArray, inputTimeSeriesArray, transformationRunPeriod1, outputTimeSeriesArray)) {
                    log.warn("Skipping transformation, inputs incomplete for function %s at output location %s", functionName, outputLocation);
                    continue;
                }
                // Output injection follows input injection. The injector is kept so generating
                // functions can re-inject after replacing the output arrays.
                OutputDataInjector outputDataInjector = injectOutputData(transformationRunPeriod1, outputTimeSeriesArray);
                injectUserDefinedOptions();
                // Ensemble-generating functions run once per generated member; every other
                // function runs once.
                if (function instanceof EnsembleGeneratingOutputFunction) {
                    runForGeneratingOutputFunction(outputHeaders, limitTimeSeriesArray, functionType, flagIndicator, inputTimeSeriesArraysArray, ratingCurveReader, transformationRunPeriod1, ensureOutputPeriod, outputTimeSeriesArray, outputDataInjector);
                } else {
                    startRunner(functionType, flagIndicator, inputTimeSeriesArraysArray, limitTimeSeriesArray, transformationRunPeriod1, outputTimeSeriesArray, ratingCurveReader, lookupTableReader);
                }
            }
        }
    }

    /**
     * Compares each output's relative view period with the first output's. On the first difference
     * it logs a configuration warning and stops checking, without failing the run.
     */
    private static void checkAllOutputPeriodsEqual(FewsTimeSeriesHeader[] outputHeaders, FewsTimeSeriesHeader firstHeader) {
        if (outputHeaders.length == 1) {
            return;
        }

        RelativePeriod relativeViewPeriod = firstHeader.getTimeSeriesSet().getRelativeViewPeriod();
        for (int i = 1; i < outputHeaders.length; i++) {
            if (!relativeViewPeriod.equals(outputHeaders[i].getTimeSeriesSet().getRelativeViewPeriod())) {
                log.warn("Config.Warn: Relative view period not equal for each output time series. This is not supported, please make sure they are all equal");
                return;
            }
        }
    }

    /**
     * Reads each input variable's headers for the selected piece. It then applies the function's
     * overruling source flags and, after them, its overruling quality flags to the flattened
     * arrays. The position of each array in the flattened list is the index into the function's
     * overruling flag arrays.
     */
    private static TimeSeriesArrays[] getInputArrays(VariableStorage variableStorage, Function function, Period selectedPeriod, FewsTimeSeriesHeaders[] inputHeaders) {
        TimeSeriesArrays[] inputTimeSeriesArraysArray = new TimeSeriesArrays[inputHeaders.length];
        for (int i = 0; i < inputHeaders.length; i++) {
            inputTimeSeriesArraysArray[i] = new TimeSeriesArrays(variableStorage.readTimeSeriesArrays(inputHeaders[i], selectedPeriod));
        }
        TimeSeriesArray[] inputTimeSeries = TransformationModuleUtils.toSingleList(inputTimeSeriesArraysArray);
        processOverrulingSourceFlags(function, inputTimeSeries);
        processOverrulingQualityFlags(function, inputTimeSeries);

        for (TimeSeriesArray inputTimeSerie : inputTimeSeries) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) inputTimeSerie.getHeader();
            // Only a debug hint: an empty input configured as read complete forecast does not stop
            // the run here.
            if (fewsTimeSeriesHeader.getTimeSeriesSet().getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST && inputTimeSerie.isEmpty() && log.isDebugEnabled()) {
                log.debug("Read complete forecast is configured for time series: " + fewsTimeSeriesHeader.getTimeSeriesSet() + " but no data was found for this time series.");
            }
        }
        return inputTimeSeriesArraysArray;
    }

    /**
     * For an OverrulingQualityFlagProvider, replaces the quality part of each non-deleted value's
     * flag with the overruling quality for that input position. A null entry leaves that input
     * unchanged, as does any value whose flag byte maps to no Flag. The flag source read before
     * setFlag is written back afterwards, so it stays as it was. The overruling array needs an
     * entry for every flattened input.
     */
    private static void processOverrulingQualityFlags(Function function, TimeSeriesArray[] inputTimeSeries) {
        if (function instanceof OverrulingQualityFlagProvider) {
            Flag.Quality[] overrulingQualityFlags = ((OverrulingQualityFlagProvider) function).getOverrulingQualityFlags();
            for (int i = 0; i < inputTimeSeries.length; i++) {
                TimeSeriesArray inputTimeSerie = inputTimeSeries[i];
                if (overrulingQualityFlags[i] != null) {
                    for (int j = 0; j < inputTimeSerie.size(); j++) {
                        if (!inputTimeSerie.isValueDeleted(j)) {
                            Flag valueFlag = Flag.get(inputTimeSerie.getFlag(j));
                            if (valueFlag != null) {
                                Flag overrulingFlag = valueFlag.toQuality(overrulingQualityFlags[i]);
                                byte flagSource = inputTimeSerie.getFlagSource(j);
                                inputTimeSerie.setFlag(j, overrulingFlag.toByte());
                                inputTimeSerie.setFlagSource(j, flagSource);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same procedure as processOverrulingQualityFlags, but for the source part of the flag: each
     * non-deleted value with a known flag takes the overruling source at its input position, and
     * its flag source byte is written back after setFlag.
     */
    private static void processOverrulingSourceFlags(Function function, TimeSeriesArray[] inputTimeSeries) {
        if (function instanceof OverrulingSourceFlagProvider) {
            Flag.Source[] overrulingSourceFlags = ((OverrulingSourceFlagProvider) function).getOverrulingSourceFlags();
            for (int i = 0; i < inputTimeSeries.length; i++) {
                TimeSeriesArray inputTimeSerie = inputTimeSeries[i];
                if (overrulingSourceFlags[i] != null) {
                    for (int j = 0; j < inputTimeSerie.size(); j++) {
                        if (!inputTimeSerie.isValueDeleted(j)) {
                            Flag valueFlag = Flag.get(inputTimeSerie.getFlag(j));
                            if (valueFlag != null) {
                                Flag overrulingFlag = valueFlag.toSource(overrulingSourceFlags[i]);
                                byte flagSource = inputTimeSerie.getFlagSource(j);
                                inputTimeSerie.setFlag(j, overrulingFlag.toByte());
                                inputTimeSerie.setFlagSource(j, flagSource);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Lets the function generate ensemble members one at a time. Output periods are computed once
     * from each output's time step and the run period. For every generated header, all output
     * arrays are recreated empty with that header, re-injected into the function and run. No
     * lookup table reader is passed on this path.
     */
    private void runForGeneratingOutputFunction(FewsTimeSeriesHeader[] outputHeaders, TimeSeriesArray limitTimeSeriesArray, FunctionType functionType, int flagIndicator, TimeSeriesArrays[] inputTimeSeriesArraysArray, RatingCurveReader ratingCurveReader, Period transformationRunPeriod, boolean ensureOutputPeriod, TimeSeriesArray[] outputTimeSeriesArray, OutputDataInjector outputDataInjector) throws Exception {
        EnsembleGeneratingOutputFunction ensembleGeneratingOutputFunction = (EnsembleGeneratingOutputFunction) function;
        Period[] outputPeriods = new Period[outputTimeSeriesArray.length];

        ensembleGeneratingOutputFunction.startGeneratingEnsembleMembers();
        for (int i = 0; i < outputTimeSeriesArray.length; i++) {
            outputPeriods[i] = TransformationModuleUtils.createValidPeriod(outputHeaders[i].getTimeStep(), transformationRunPeriod, endsAtStartTimeNextTransformation);
        }
        while (ensembleGeneratingOutputFunction.hasNext()) {
            FewsTimeSeriesHeader outputHeader = ensembleGeneratingOutputFunction.next();
            for (int i = 0; i < outputTimeSeriesArray.length; i++) {
                outputTimeSeriesArray[i] = TimeSeriesOutputCreatorUtil.createEmptyTimeSeriesArray(ensureOutputPeriod, outputHeader, outputPeriods[i]);
            }
            outputDataInjector.injectOutputData();
            startRunner(functionType, flagIndicator, inputTimeSeriesArraysArray, limitTimeSeriesArray, transformationRunPeriod, outputTimeSeriesArray, ratingCurveReader, null);
        }
    }

    /**
     * Output for a location set and output without a location are never skipped. With a location
     * selection, the run is skipped unless the output location or one of the input locations is
     * selected. Finally the run is skipped when the output location is not visible at any time in
     * the piece.
     */
    private boolean skipRunForThisOutputLocation(Location outputLocation, FewsTimeSeriesHeaders[] inputHeaders, Period transformationRunPeriod) throws Exception {
        if (function instanceof OutputType && ((OutputType) function).getOutputType() == OutputType.Type.LOCATION_SET) {
            return false;
        }
        if (outputLocation == null) {
            return false;
        }
        if (selectedLocations != null && !selectedLocations.isEmpty()) {
            if (!verifyLocationSelection(outputLocation, inputHeaders)) {
                return true;
            } else {
                // A kept output location is added to the run-time selection, so later selection
                // checks accept it too.
                TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
                if (!taskRunTime.locationIsSelectedAtRuntime(outputLocation)) {
                    taskRunTime.addLocationSelectedAtRuntime(outputLocation);
                }
            }
        }
        return !outputLocation.getVisibilityPeriod().isAnyTimeCommon(transformationRunPeriod);

    }

    /**
     * Prepares output arrays before the function runs. Functions that produce a single point at T0
     * must write to an irregular series and get a missing value placed at T0. Irregular outputs of
     * non-periodic single-time or aggregation functions receive the input times within the run
     * period.
     */
    private void insertOutputValues(TimeSeriesArray[] inputTimeSeriesArray, FunctionType functionType, Period transformationRunPeriod, FewsTimeSeriesHeader[] outputHeaders, TimeSeriesArray[] outputTimeSeriesArray) throws Exception {

        for (int i = 0; i < outputHeaders.length; i++) {
            boolean singleTimeOutput = false;
            if (function instanceof OutputType) {
                singleTimeOutput = ((OutputType) function).getOutputType() == OutputType.Type.SINGLE_DATA_POINT_AT_TIME_ZERO;
            }

            if (singleTimeOutput && outputHeaders[i].getTimeStep().isRegular()) {
                throw new Exception("Function " + functionName + " requires an irregular time step output time series.");
            }
            if (singleTimeOutput) {
                if (log.isDebugEnabled()) {
                    log.debug("Single output point created at T0");
                }
                outputTimeSeriesArray[i].putOriginalMissingValue(taskRunDescriptor.getTime0());
            } else {
                if (!outputHeaders[i].getTimeSeriesSet().getTimeStep().isRegular()) {
                    boolean isNoPeriodicFunction = !(function instanceof PeriodicFunction);
                    boolean isSingleTimeOrTemporalFunction = functionType == FunctionType.SINGLE_TIME || functionType == FunctionType.AGGREGATION;
                    if (isNoPeriodicFunction && isSingleTimeOrTemporalFunction) {
                        TransformationModuleUtils.insertTimeValuesForIrregularTimeStepOutput(inputTimeSeriesArray, transformationRunPeriod, outputTimeSeriesArray[i]);
                    }
                }
            }
        }
    }

    /**
     * Collects the distinct input locations and accepts the run when the output location or any
     * input location is selected. A rejection is logged at debug level.
     */
    private boolean verifyLocationSelection(Location outputLocation, FewsTimeSeriesHeaders[] inputHeaders) throws Exception {
        Set<Location> locationsFromHeaders = new HashSet<>();
        for (FewsTimeSeriesHeaders fewsTimeSeriesHeaders1 : inputHeaders) {
            for (int l = 0; l < fewsTimeSeriesHeaders1.size(); l++) {
                FewsTimeSeriesHeader seriesHeader = fewsTimeSeriesHeaders1.get(l);
                locationsFromHeaders.add(seriesHeader.getLocation());
            }
        }
        if (!verifyLocationSelection(outputLocation, LocationUtils.asList(locationsFromHeaders))) {
            if (log.isDebugEnabled()) {
                log.debug("Skipping calculation for function " + functionName + " for output location " + outputLocation);
            }
            return false;
        }
        return true;
    }

    /**
     * Spatial interpolation cannot run on a limited location set and throws. Otherwise the output
     * location is checked first, then the input locations in order, stopping at the first selected
     * one.
     */
    private boolean verifyLocationSelection(Location outputLocation, Locations inputLocations) throws Exception {
        if (function instanceof InterpolationSpatialFunction) {
            throw new Exception("It is not allowed to run a spatial interpolation transformation when running the workflow for a limited location set");
        }
        TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
        if (verifyLocationSelection(outputLocation, taskRunTime)) {
            return true;
        }
        for (int i = 0; i < inputLocations.size(); i++) {
            if (verifyLocationSelection(inputLocations.get(i), taskRunTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A location counts as selected when it is in the configured selection or has been added to
     * the run time's selection.
     */
    private boolean verifyLocationSelection(Location outputLocation, TaskRunTime taskRunTime) {
        return selectedLocations.contains(outputLocation) || taskRunTime.locationIsSelectedAtRuntime(outputLocation);
    }

    /**
     * Picks the input references. For PROVIDED_HEADERS loading they are the running offsets of
     * each variable's arrays in the flattened list: sizes 2, 3 and 1 give 0, 2 and 5. Otherwise
     * the parser's references are used. Returns false when the injector reports incomplete input,
     * and inputVariables is then left as it was.
     */
    private boolean injectInputData(TimeSeriesArrays[] inputTimeSeriesArraysArray, TimeSeriesArray[] inputTimeSeriesArray, Period transformationRunPeriod, TimeSeriesArray[] outputTimeSeriesArray) throws Exception {
        String[] inputElementIdList = createInputElementIdList();
        int[] inputReferences;
        if (function instanceof InputDataLoadingType && ((InputDataLoadingType) function).getInputDataLoadingType() == InputDataLoadingType.Type.PROVIDED_HEADERS) {
            inputReferences = new int[inputTimeSeriesArraysArray.length];
            int count = 0;
            for (int i = 0; i < inputTimeSeriesArraysArray.length; i++) {
                inputReferences[i] = count;
                count += inputTimeSeriesArraysArray[i].size();
            }
        } else {
            inputReferences = transformationInputHeadersParser.getInputReferenceList();
        }
        InputDataInjector inputDataInjector = getInputDataInjector(inputTimeSeriesArraysArray, inputTimeSeriesArray, inputElementIdList, inputReferences);
        boolean injected = inputDataInjector.injectData();

        if (!injected) {
            return false;
        }
        inputVariables = inputDataInjector.getInputVariables();

        return true;
    }

    /**
     * The order of the checks decides for functions that implement several interfaces. Matcher
     * functions get the injector that uses the parser's per-element header map. Multiple-forecast
     * functions that do not generate ensembles get all forecasts per variable. Every other
     * function gets the default injector over the flattened arrays.
     */
    private InputDataInjector getInputDataInjector(TimeSeriesArrays[] inputTimeSeriesArraysArray, TimeSeriesArray[] inputTimeSeriesArray, String[] inputElementIdList, int[] inputReferences) throws Exception {
        InputDataInjector inputDataInjector;
        if (function instanceof MultipleTimeSeriesMatcherInputDataInjectorFunction) {
            inputDataInjector = new MultipleTimeSeriesMatcherInputDataInjector(inputTimeSeriesArraysArray, inputElementIdList, function, transformationInputHeadersParser.getElementIdHeadersMap());
        } else if (function instanceof MultipleForecastsInputFunction && !(function instanceof EnsembleGeneratingOutputFunction)) {
            inputDataInjector = new MultipleForecastInputDataInjector(inputTimeSeriesArraysArray, inputReferences, inputElementIdList, function);
        } else {
            inputDataInjector = new DefaultInputDataInjector(inputTimeSeriesArray, inputReferences, inputElementIdList, function);
        }
        return inputDataInjector;
    }

    /**
     * Binds the output arrays to the function's output fields for this run period and keeps the
     * resulting variables for the runner.
     */
    private OutputDataInjector injectOutputData(Period transformationRunPeriod, TimeSeriesArray[] outputTimeSeriesArray) throws Exception {
        OutputDataInjector outputDataInjector = new OutputDataInjector(
                outputTimeSeriesArray,
                createOutputElementIdsList(),
                function,
                transformationRunPeriod);

        outputDataInjector.injectData();
        outputVariables = outputDataInjector.getOutputVariables();
        return outputDataInjector;
    }

    /**
     * Injects configured options only when the function supports it; this happens after data
     * injection in each run period.
     */
    private void injectUserDefinedOptions() throws Exception {
        UserDefinedOptionsInjector userDefinedOptionsInjector = new UserDefinedOptionsInjector(functionBaseComplexType, function);
        if (userDefinedOptionsInjector.functionSupportsUserDefinedOptionsInjection()) {
            userDefinedOptionsInjector.injectUserDefinedOptions();
        }
    }

    /**
     * Runs the function on the prepared arrays. When missing values are to be written, that
     * replaces the run. Otherwise it sets the output forecast time, passes output ids to statistic
     * loggers, runs, validates the output and does the final flush. The lookup table reader may be
     * null.
     */
    private void startRunner(FunctionType functionType, int flagIndicator, TimeSeriesArrays[] inputTimeSeriesArraysArray, TimeSeriesArray limitTimeSeriesArray, Period transformationRunPeriod, TimeSeriesArray[] outputTimeSeriesArray, RatingCurveReader ratingCurveReader, LookupTableReader lookupTableReader) throws Exception {
        if (writeMissingToOutputArrays(outputTimeSeriesArray)) {
            return;
        }

        TimeSeriesArray[] inputTimeSeriesArray = TransformationModuleUtils.toSingleList(inputTimeSeriesArraysArray);
        // Output series that carry an external forecast time get the most recent one from the
        // inputs. Forecast-loop functions with a search period also consider simulated forecasting
        // inputs.
        if (isSetOutputForecastTimeToMostRecentInputForecastTime()) {
            boolean lookForSimulatedForecastTime = function instanceof ForecastLoopFunction && (((ForecastLoopFunction) function).getForecastLoopSearchPeriod() != Period.NEVER);
            setExternalForecastTimeInOutputArrays(inputTimeSeriesArray, outputTimeSeriesArray, lookForSimulatedForecastTime);
        }
        // Gives the function this transformation id plus the location id and parameter id of each
        // output array, in output order.
        if (function instanceof LogStatisticProvider) {
            ArrayList<String> locationIds = new ArrayList<>();
            ArrayList<String> parameterIds = new ArrayList<>();
            Arrays.stream(outputTimeSeriesArray).forEach(timeSeriesArray -> {
                locationIds.add(timeSeriesArray.getHeader().getLocationId());
                parameterIds.add(timeSeriesArray.getHeader().getParameterId());
            });
            ((LogStatisticProvider) function).setFunctionAttributes(this.id, locationIds, parameterIds);
        }
        if (transformationRunner == null) {
            transformationRunner = TransformationModuleUtils.createTransformationRunner(functionType, inputTimeSeriesArray, outputTimeSeriesArray);
        }
        // The post-processor is added to the flusher before the runner writes any output and
        // before the final flush.
        Flusher flusher = variableStorage.getFlusher(new TimeSeriesArrays(outputTimeSeriesArray));
        flusher.addPostProcessor(ar -> postProcessOutput(inputTimeSeriesArray, transformationRunPeriod, (TimeSeriesArray[]) ar));

        transformationRunner.runTransformation(limitTimeSeriesArray, inputTimeSeriesArraysArray, outputTimeSeriesArray, reader, function, transformationRunPeriod, flagIndicator, inputVariables, outputVariables, taskRunDescriptor, ratingCurveReader, lookupTableReader, customFlagSources,cardinalTimeStepForAligningRunPeriod);
        // Output is validated after the run and before the final flush.
        variableStorage.validateOutput(new TimeSeriesArrays(FewsTimeSeriesHeader.class, outputTimeSeriesArray));
        flusher.finalFlush();
    }

    /**
     * Returns false when a forecast-loop function turns the setting off, and true for any function
     * without multiple forecasts input. Among multiple-forecast functions, only
     * GenerationEnsembleCombineForecastMembersFunction gets true.
     */
    private boolean isSetOutputForecastTimeToMostRecentInputForecastTime() {
        if (function instanceof ForecastLoopFunction && !((ForecastLoopFunction) function).isSetOutputForecastTimeToMostRecentInputForecastTime()) {
            return false;
        }
        if (!(function instanceof MultipleForecastsInputFunction)) {
            return true;
        }
        return function instanceof GenerationEnsembleCombineForecastMembersFunction;
    }

    /**
     * Applies the steps in a fixed order: truncation for previous-value and irregular outputs, the
     * periodic shift, truncation of a leading gap, removal of data outside location visibility,
     * then max/min truncation. The visibility step may drop arrays, so the returned array can be
     * shorter than the input array, and the last step works on the shortened one.
     */
    private TimeSeriesArray[] postProcessOutput(TimeSeriesArray[] inputTimeSeriesArray, Period transformationRunPeriod, TimeSeriesArray[] outputTimeSeriesArray) throws Exception {
        TimeSeriesArray[] timeSeriesArray = outputTimeSeriesArray;
        truncateOutputFromUsePreviousOutputValueFunction(transformationRunPeriod, timeSeriesArray);
        periodicallyShiftOutput(timeSeriesArray);
        TransformationModuleUtils.truncateGapAtStartOutputFunction(function, timeSeriesArray, inputTimeSeriesArray);
        timeSeriesArray = truncateDataOutsideVisibilityPeriod(timeSeriesArray);
        TransformationModuleUtils.truncateOutputWithMaxMinValue(function, timeSeriesArray);
        return timeSeriesArray;
    }

    /**
     * Changes only series without a cycle whose location has a limited visibility. An array
     * entirely outside the visibility is dropped; others are cut to the common period. For
     * example, visibility [100,500] with an array spanning [50,300] keeps [100,300]. Dropped
     * arrays are removed from the returned array.
     */
    private static TimeSeriesArray[] truncateDataOutsideVisibilityPeriod(TimeSeriesArray[] timeSeriesArray) {
        for (int i = 0; i < timeSeriesArray.length; i++) {
            TimeSeriesArray timeSeriesArrayWithinArray = timeSeriesArray[i];
            FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArrayWithinArray.getHeader();
            Location location = timeSeriesHeader.getLocation();
            if (timeSeriesHeader.getTimeSeriesSet().getCycle() == TimeSpan.NONE) {
                if (location.getVisibilityPeriod() != Period.ANY_TIME) {
                    Period period = location.getVisibilityPeriod().getCommon(timeSeriesArrayWithinArray.getPeriod());
                    if (period == Period.NEVER) {
                        timeSeriesArray[i] = null;
                    } else {
                        timeSeriesArray[i] = timeSeriesArrayWithinArray.subArray(period);
                    }
                }
            }
        }
        return TimeSeriesArray.clasz.removeNull(timeSeriesArray);
    }

    /**
     * Cuts each output back to the run period in three cases: irregular outputs (except single T0
     * points), functions that use the previous output value, and functions that retrieve existing
     * output before calculating.
     */
    private void truncateOutputFromUsePreviousOutputValueFunction(Period transformationRunPeriod, TimeSeriesArray[] timeSeriesArray) {
        boolean usePrevious = function instanceof UsePreviousOutputValueFunction && ((UsePreviousOutputValueFunction) function).usePreviousOutputValue();
        for (TimeSeriesArray timeSeriesArrayWithinArray : timeSeriesArray) {
            boolean singleTimeOutput = false;
            if (function instanceof OutputType) {
                singleTimeOutput = ((OutputType) function).getOutputType() == OutputType.Type.SINGLE_DATA_POINT_AT_TIME_ZERO;
            }

            boolean irregularTimeStep = !timeSeriesArrayWithinArray.getHeader().getTimeStep().isRegular();
            if ((irregularTimeStep && !singleTimeOutput) || usePrevious || function instanceof RetrieveExistingOutputDataBeforeCalculation) {
                timeSeriesArrayWithinArray.remainPeriod(transformationRunPeriod);
            }
        }
    }

    /**
     * When missing values are to be written, marks every value of every output as missing, then
     * validates and flushes the outputs. It returns true so the caller skips the function;
     * otherwise it does nothing and returns false.
     */
    private boolean writeMissingToOutputArrays(TimeSeriesArray[] timeSeriesArrays) throws Exception {
        if (writeMissingValuesToOutput) {
            for (TimeSeriesArray timeSeriesArray : timeSeriesArrays) {
                timeSeriesArray.setValuesMissing(0, timeSeriesArray.size());
            }
            variableStorage.validateOutput(new TimeSeriesArrays(timeSeriesArrays));
            Flusher finalFlusher = variableStorage.getFlusher(new TimeSeriesArrays(timeSeriesArrays));
            finalFlusher.finalFlush();
            return true;
        }
        return false;
    }

    /**
     * For location-set output, returns every header of the first output variable with the given
     * ensemble member. Otherwise it returns one header per output variable: the loop's header
     * first, then for each further variable the header at the same location and member, throwing
     * when one is absent.
     */
    private FewsTimeSeriesHeader[] findMatchingOutputHeaders(FewsTimeSeriesHeaders[] variableOutputHeaders, FewsTimeSeriesHeader outputHeader, Location outputLocation, EnsembleMember ensembleMemberId) throws Exception {
        FewsTimeSeriesHeader[] outputVariableHeaders;
        if (function instanceof OutputType && ((OutputType) function).getOutputType() == OutputType.Type.LOCATION_SET) {
            ArrayList<FewsTimeSeriesHeader> matches = new ArrayList<>();
            for (int i = 0; i < variableOutputHeaders[0].size(); i++) {
                FewsTimeSeriesHeader h = variableOutputHeaders[0].get(i);
                if (h.getEnsembleMember().memberEquals(ensembleMemberId)) {
                    matches.add(h);
                }
            }
            outputVariableHeaders = matches.toArray(new FewsTimeSeriesHeader[matches.size()]);
        } else {
            outputVariableHeaders = new FewsTimeSeriesHeader[outputVariableComplexTypeMap.size()];
            outputVariableHeaders[0] = outputHeader;
            for (int i = 1; i < outputVariableHeaders.length; i++) {
                outputVariableHeaders[i] = retrieveMatchingOutputHeader(variableOutputHeaders[i], outputLocation, ensembleMemberId);
            }
        }
        return outputVariableHeaders;
    }

    /**
     * Turns the limit arrays' headers into a list and matches it like an input, with a single
     * header accepted outright and missing input not allowed, so an unmatched location throws.
     * Returns the limit array whose header equals the match; the result is null only without a
     * limit variable or when no header compares equal.
     */
    private static TimeSeriesArray findMatchingLimitVariableTimeSeries(
            Location outputLocation,
            Boolean useRelatedInputLocationForOutputMatching,
            EnsembleMember outputEnsembleMemberId,
            TimeSeriesArrays limitTimeSeriesArrays,
            boolean limitArraySingleLocation,
            boolean limitArraySingleEnsembleMember,
            int index, Period transformationRunPeriod) throws Exception {
        if (limitTimeSeriesArrays == null) {
            return null;
        }
        FewsTimeSeriesHeader[] fewsTimeSeriesHeaders = new FewsTimeSeriesHeader[limitTimeSeriesArrays.size()];
        for (int i = 0; i < limitTimeSeriesArrays.size(); i++) {
            fewsTimeSeriesHeaders[i] = (FewsTimeSeriesHeader) limitTimeSeriesArrays.get(i).getHeader();
        }
        FewsTimeSeriesHeaders limitVariableHeaders = new FewsTimeSeriesHeaders(fewsTimeSeriesHeaders);
        FewsTimeSeriesHeader matchingHeader = findMatchingHeader(
                outputLocation,
                useRelatedInputLocationForOutputMatching,
                outputEnsembleMemberId,
                limitVariableHeaders,
                limitArraySingleLocation,
                limitArraySingleEnsembleMember,
                true,
                false,
                index, transformationRunPeriod);

        for (int i = 0; i < limitTimeSeriesArrays.size(); i++) {
            TimeSeriesArray timeSeriesArray = limitTimeSeriesArrays.get(i);
            if (timeSeriesArray.getHeader().equals(matchingHeader)) {
                return limitTimeSeriesArrays.get(i);
            }
        }
        return null;
    }

    /**
     * For PeriodicShiftOutputFunction, wraps each finite output value into [lower, upper] by
     * adding or subtracting the range width. With [0,360], 370 becomes 10 and -30 becomes 330,
     * while values equal to a limit are kept. Nothing happens when either limit is NaN or
     * infinite, or when lower is not below upper, which also keeps the while loops away from a
     * zero range. Scalar, coverage and scalar-map arrays are handled separately.
     */
    private void periodicallyShiftOutput(TimeSeriesArray[] timeSeriesArray) throws Exception {
        if (!(function instanceof PeriodicShiftOutputFunction)) {
            return;
        }
        float periodicOutputRangeLowerLimit = ((PeriodicShiftOutputFunction) function).getPeriodicOutputRangeLowerLimit();
        float periodicOutputRangeUpperLimit = ((PeriodicShiftOutputFunction) function).getPeriodicOutputRangeUpperLimit();
        if (Float.isNaN(periodicOutputRangeLowerLimit) || Float.isInfinite(periodicOutputRangeLowerLimit)) {
            return;
        }
        if (Float.isNaN(periodicOutputRangeUpperLimit) || Float.isInfinite(periodicOutputRangeUpperLimit)) {
            return;
        }
        if (periodicOutputRangeLowerLimit >= periodicOutputRangeUpperLimit) {
            return;
        }
        if (log.isDebugEnabled()) {
            log.debug("Output values will be shifted periodically to within range [" + periodicOutputRangeLowerLimit + ", " + periodicOutputRangeUpperLimit + "]");
        }
        float range = periodicOutputRangeUpperLimit - periodicOutputRangeLowerLimit;
        for (TimeSeriesArray timeSeriesArrayWithArray : timeSeriesArray) {
            if (timeSeriesArrayWithArray.isScalar()) {
                for (int j = 0; j < timeSeriesArrayWithArray.size(); j++) {
                    float v = timeSeriesArrayWithArray.getValue(j);
                    if (Float.isInfinite(v) || Float.isNaN(v)) {
                        continue;
                    }
                    while (v > periodicOutputRangeUpperLimit) {
                        v -= range;
                    }
                    while (v < periodicOutputRangeLowerLimit) {
                        v += range;
                    }
                    // The flag is read before setValue and written back after it, so the shifted
                    // value keeps its flag.
                    byte flag = timeSeriesArrayWithArray.getFlag(j);
                    timeSeriesArrayWithArray.setValue(j, v);
                    timeSeriesArrayWithArray.setFlag(j, flag);
                }
            } else if (timeSeriesArrayWithArray.isCoverage()) {
                for (int j = 0; j < timeSeriesArrayWithArray.size(); j++) {
                    Coverage coverage = timeSeriesArrayWithArray.getCoverage(j);
                    if (coverage != null) {
                        // The coverage is read into a buffer sized by its geometry, shifted, then
                        // stored again with the same geometry and flushed.
                        float[] buffer = new float[coverage.getGeometry().size()];
                        try {
                            coverage.read(buffer);
                        } catch (IOException e) {
                            throw new Exception("Error while trying to read buffer, in function periodicallyShiftOutput.");
                        }
                        periodicallyShiftValues(buffer, periodicOutputRangeLowerLimit, periodicOutputRangeUpperLimit, range);
                        byte flag = timeSeriesArrayWithArray.getFlag(j);
                        timeSeriesArrayWithArray.setValue(j, buffer, coverage.getGeometry());
                        timeSeriesArrayWithArray.setFlag(j, flag);
                        timeSeriesArrayWithArray.flush();
                    }
                }
            } else {
                // Any array that is neither scalar nor coverage is expected to hold scalar maps.
                assert timeSeriesArrayWithArray.isScalarMap();
                for (int j = 0; j < timeSeriesArrayWithArray.size(); j++) {
                    ScalarMap scalarMap = timeSeriesArrayWithArray.getScalarMap(j);
                    if (scalarMap != null) {
                        Floats values = scalarMap.getValues();
                        float[] buffer = new float[values.size()];
                        try {
                            values.read(buffer);
                        } catch (IOException e) {
                            throw new Exception("Error while trying to read buffer, in function periodicallyShiftOutput.");
                        }
                        periodicallyShiftValues(buffer, periodicOutputRangeLowerLimit, periodicOutputRangeUpperLimit, range);
                        // Shifted values are put back into the map before it is set on the array
                        // again.
                        values.putValues(buffer);
                        byte flag = timeSeriesArrayWithArray.getFlag(j);
                        timeSeriesArrayWithArray.setValue(j, scalarMap);
                        timeSeriesArrayWithArray.setFlag(j, flag);
                        timeSeriesArrayWithArray.flush();
                    }
                }
            }
        }
    }

    /**
     * In-place version of the wrap used for coverage and scalar-map buffers. NaN and infinite
     * entries are skipped, and a value is changed only when it lies outside [lower, upper].
     */
    private static void periodicallyShiftValues(float[] buffer, float periodicOutputRangeLowerLimit, float periodicOutputRangeUpperLimit, float range) {
        for (int ii = 0; ii < buffer.length; ii++) {
            if (Float.isInfinite(buffer[ii]) || Float.isNaN(buffer[ii])) {
                continue;
            }
            while (buffer[ii] > periodicOutputRangeUpperLimit) {
                buffer[ii] -= range;
            }
            while (buffer[ii] < periodicOutputRangeLowerLimit) {
                buffer[ii] += range;
            }
        }
    }

    /**
     * Expression-based functions name their own output ids; other functions use the ids filled
     * from the output map.
     */
    private String[] createOutputElementIdsList() {
        if (function instanceof ExpressionBasedOutputVariableLoadingFunction) {
            return ((ExpressionBasedOutputVariableLoadingFunction) function).getOutputIds();
        }
        return outputElementIdList;
    }

    /**
     * Ensemble-combining functions report their own input variable ids; other functions use the
     * parser's input element ids.
     */
    private String[] createInputElementIdList() {
        if (function instanceof EnsembleCombiningOutputFunction) {
            return ((EnsembleCombiningOutputFunction) function).getInputVariableIds();
        }
        return transformationInputHeadersParser.getInputElementIdList();
    }

    /**
     * Finds the header of another output variable at the same location and ensemble member. Every
     * output variable must cover the same locations and members, otherwise this throws.
     */
    private static FewsTimeSeriesHeader retrieveMatchingOutputHeader(
            FewsTimeSeriesHeaders timeSeriesHeaders,
            Location outputLocation,
            EnsembleMember outputEnsembleId) throws Exception {
        for (int i = 0; i < timeSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = timeSeriesHeaders.get(i);
            if (fewsTimeSeriesHeader.getLocation().fastEquals(outputLocation) &&
                    fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsembleId)) {
                return fewsTimeSeriesHeader;
            }
        }
        throw new Exception("No matching output TimeSeriesHeader found for location " + outputLocation + " and ensembleMemberId " + outputEnsembleId.getId() + ". Please make sure that all output variables have the same locations or the same locationSet configured. Please make sure that all output variables have the same ensembleMemberIndex or the same ensembleMemberIndexRange configured.");
    }

    /**
     * Derives the run periods for one piece of the split period. A piece outside the split period
     * gives null. Largest-view-period functions run over the combined input period. Otherwise the
     * piece is narrowed to the overlap of the inputs, unless one of the exceptions below applies,
     * and then by the function range and the limit series. The second overload turns the result
     * into the final list.
     */
    private ArrayList<Period> createRunPeriods(TimeSeriesArray[] timeSeriesArray, TimeSeriesArray limitTimeSeriesArray, FunctionType functionType, FewsTimeSeriesHeader header, Period selectedPeriod, Period transformationRunPeriod) throws Exception {

        if (!selectedPeriod.isAnyTimeCommon(transformationRunPeriod)) {
            return null;
        }
        // NEVER as the combined input period means there is no input data at all, so there is no
        // run.
        if (function instanceof LargestViewPeriodAsRunPeriodFunction) {
            Period period = new TimeSeriesArrays(timeSeriesArray).getPeriod();
            if (period == Period.NEVER) {
                if (log.isDebugEnabled()) {
                    log.debug("No input data found for transformation " + id + ", transformation will be aborted.");
                }
                return null;
            }
            ArrayList<Period> periods = new ArrayList<>(1);
            periods.add(period);
            return periods;
        }
        Period industryRunPeriod = selectedPeriod;

        // The output view period bounds the run unless the output has a NEVER relative view period
        // or reads a complete forecast.
        boolean useOutputPeriodForRunPeriod = isUseOutputPeriodForRunPeriod(header);
        boolean isSingleTimeFunction = functionType == FunctionType.SINGLE_TIME && !(function instanceof SingleTimeInputTimeIndicator);
        boolean keepOutputPeriod = useOutputPeriodForRunPeriod && !isSingleTimeFunction && !(function instanceof PeriodicFunction);
        // otherwise the run period is truncated to the common period of the input data
        if (!(keepOutputPeriod || function instanceof DoNotTruncateRunPeriodUsingInputPeriods || cardinalTimeStepForAligningRunPeriod != null || transformationRunPeriod != Period.ANY_TIME && !transformationRunPeriod.equals(period))) {
            // Reached only when truncation applies: no kept output period, no DoNotTruncate
            // function, no cardinal time step, and a split period that is ANY_TIME or equal to the
            // task period. With no input arrays and no output period the result is NEVER.
            // Otherwise the piece is narrowed to the overlap of all input periods: piece [0,100]
            // with inputs [10,80] and [20,120] gives [20,80].
            if (!useOutputPeriodForRunPeriod && timeSeriesArray.length == 0) {
                industryRunPeriod = Period.NEVER;
            } else {
                for (TimeSeriesArray timeSeriesArrayWithinArray : timeSeriesArray) {
                    // An empty input is left out of the overlap only when the function allows
                    // missing input; otherwise its NEVER period makes the whole result NEVER.
                    boolean allowMissingInput = function instanceof AllowMissingInputValueFunction && ((AllowMissingInputValueFunction) function).allowMissingInput();
                    if (!allowMissingInput || timeSeriesArrayWithinArray.getPeriod() != Period.NEVER) {
                        if (timeSeriesArrayWithinArray.getPeriod().equals(Period.NEVER)) {
                            log.debug("TimeSeries array %s with ensemble %s has no data. This could cause a transformation run period to be NEVER.", timeSeriesArrayWithinArray.getHeader(), timeSeriesArrayWithinArray.getHeader().getEnsembleId());
                        }
                        industryRunPeriod = industryRunPeriod.getCommon(timeSeriesArrayWithinArray.getPeriod());
                    }
                }
            }
            if (industryRunPeriod.equals(Period.NEVER) && log.isDebugEnabled()) {
                log.debug("No (overlapping) input data found for transformation " + id + ", cannot determine run period, transformation will be aborted. Please check for the input, output and limit variables if there is data in the datastore and if the relativeViewPeriod in the configuration is correct.");
            }
        }
        // Narrowed further by the optional function range and by the limit series' period when
        // there is one.
        Period rangePeriodCommon = functionRangePeriod != null ? functionRangePeriod.getCommon(industryRunPeriod) : industryRunPeriod;
        if (limitTimeSeriesArray != null) {
            rangePeriodCommon = rangePeriodCommon.getCommon(limitTimeSeriesArray.getPeriod());
        }
        return createRunPeriods(rangePeriodCommon, header, useOutputPeriodForRunPeriod);
    }

    /**
     * Returns false when the output has a NEVER relative view period or is read as a complete
     * forecast, and true otherwise.
     */
    private static boolean isUseOutputPeriodForRunPeriod(FewsTimeSeriesHeader header) {
        final TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
        if (timeSeriesSet.getRelativeViewPeriod() == RelativePeriod.NEVER) {
            return false;
        }
        if (timeSeriesSet.getReadWriteMode() == TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST) {
            return false;
        }
        return true;
    }

    /**
     * Turns a narrowed period into the list of runnable periods, or null when none remains.
     * Non-periodic functions that use the output period are bounded by it. The period is then
     * split by the period condition, open-ended parts are dropped, and each part is aligned to the
     * output time step unless a cardinal time step is configured.
     */
    private ArrayList<Period> createRunPeriods(Period runPeriod, FewsTimeSeriesHeader outputHeader,
                                               final boolean useOutputPeriodForRunPeriod) throws Exception {
        if (runPeriod == Period.NEVER) {
            return null;
        }
        Period rangePeriodCommon = runPeriod;
        if (!(function instanceof PeriodicFunction) && useOutputPeriodForRunPeriod) {
            // With a cardinal time step the task period (ANY_TIME when null) bounds the run;
            // otherwise the output header's view period does.
            Period outputViewPeriod = cardinalTimeStepForAligningRunPeriod != null ? (period == null ? Period.ANY_TIME : period) : outputHeader.getViewPeriod();
            if (outputViewPeriod == Period.NEVER) {
                return null;
            }
            rangePeriodCommon = rangePeriodCommon.getCommon(outputViewPeriod);
            if (rangePeriodCommon == Period.NEVER) {
                return null;
            }
        }

        // A period still unbounded here was never limited by input data, so the transformation is
        // not run.
        if (rangePeriodCommon == Period.ANY_TIME) {
            if (log.isDebugEnabled()) {
                log.debug("Cannot find input data for Period.ANY_TIME for transformation '" + id + "', transformation will be aborted. Please check for the input, output and limit variables if there is data in the datastore and if the relativeViewPeriod in the configuration is correct.");
            }
            return null;
        }
        Period[] periods;
        if (periodCondition == null) {
            periods = new Period[1];
            periods[0] = rangePeriodCommon;
        } else {
            periods = periodCondition.getRunPeriods(rangePeriodCommon);
        }

        ArrayList<Period> arrayList = new ArrayList<>();
        for (Period period : periods) {
            if (period == Period.NEVER) {
                continue;
            }
            long startTime = period.getStartTime();
            long endTime = period.getEndTime();

            // Parts still open at either end cannot be run and are dropped.
            if (startTime == Long.MIN_VALUE || endTime == Long.MAX_VALUE) {
                continue;
            }
            if (function instanceof PeriodicFunction) {
                arrayList.add(period);
            } else {
                // Alignment to the output time step can leave no valid time, which gives NEVER and
                // drops the part.
                Period validPeriod = cardinalTimeStepForAligningRunPeriod != null ? period : TransformationModuleUtils.createValidPeriod(outputHeader.getTimeStep(), period, false);
                if (validPeriod != Period.NEVER) {
                    arrayList.add(validPeriod);
                }
            }
        }

        if (arrayList.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug("No input data within transformation " + id + ", please check for the input, output and limit variables if there is data in the datastore and if the relativeViewPeriod in the configuration is correct.");
            }
            return null;
        } else {
            return arrayList;
        }
    }

    /**
     * Splits the run into pieces within which location geometry stays constant. It first takes the
     * envelope of all output and input view periods and collects the locations that change over
     * time. It then clips the envelope to the split period and splits it at the locations' change
     * times, or, for functions that ask for it, at visibility changes only.
     */
    private static Period[] createPeriodsWithConstantGeometry(Function function, FewsTimeSeriesHeader[] outputHeaders, List<FewsTimeSeriesHeaders> inputSeriesHeadersArrayList, TimeStep cardinalTimeStepForAligningRunPeriod, Period transformationRunPeriod) {

        boolean onlySplitRunPeriodForLocationVisibility = function instanceof SplitRunPeriodForTimeDependencyProvider && ((SplitRunPeriodForTimeDependencyProvider) function).isOnlySplitRunPeriodForLocationVisibility();

        long startTime = Long.MAX_VALUE;
        long endTime = Long.MIN_VALUE;
        HashSet<Location> locationSet = new HashSet<>();
        for (FewsTimeSeriesHeader fewsTimeSeriesHeader : outputHeaders) {
            startTime = getStartTime(startTime, fewsTimeSeriesHeader);
            endTime = getEndTime(endTime, fewsTimeSeriesHeader);
            addLocation(locationSet, fewsTimeSeriesHeader.getLocation());
        }
        for (FewsTimeSeriesHeaders fewsTimeSeriesHeaders : inputSeriesHeadersArrayList) {
            for (int j = 0; j < fewsTimeSeriesHeaders.size(); j++) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = fewsTimeSeriesHeaders.get(j);
                startTime = getStartTime(startTime, fewsTimeSeriesHeader);
                endTime = getEndTime(endTime, fewsTimeSeriesHeader);
                addLocation(locationSet, fewsTimeSeriesHeader.getLocation());
            }
        }
        Period geometryPeriod;
        // All views together unbounded on both sides give ANY_TIME, and no headers at all give
        // NEVER; any other envelope is clipped to the split period.
        if (startTime == Long.MIN_VALUE && endTime == Long.MAX_VALUE) {
            geometryPeriod = Period.ANY_TIME;
        } else if (startTime == Long.MAX_VALUE && endTime == Long.MIN_VALUE) {
            geometryPeriod = Period.NEVER;
        } else {
            startTime = Math.max(startTime, transformationRunPeriod.getStartTime());
            endTime = Math.min(endTime, transformationRunPeriod.getEndTime());
            geometryPeriod = Period.create(startTime, endTime);
        }
        return splitPeriods(cardinalTimeStepForAligningRunPeriod, startTime, endTime, locationSet, geometryPeriod, transformationRunPeriod, onlySplitRunPeriodForLocationVisibility);
    }

    /**
     * Without changing locations, a configured time step keeps the geometry period as a single
     * piece, and an ANY_TIME split period gives ANY_TIME. Otherwise the period is cut at the split
     * times, aligned to the time step when one is given. It stays one piece when there are no
     * split times.
     */
    private static Period[] splitPeriods(final TimeStep timeStep, final long startTime, final long endTime, final Set<Location> locations, final Period geometryPeriod, Period transformationRunPeriod, boolean onlySplitRunPeriodForLocationVisibility) {
        if (locations.isEmpty() && timeStep != null) {
            return new Period[]{geometryPeriod};
        }
        if (locations.isEmpty() && transformationRunPeriod == Period.ANY_TIME) {
            return new Period[]{Period.ANY_TIME};
        }
        long[] times = getSplitTimes(locations, geometryPeriod, onlySplitRunPeriodForLocationVisibility);
        if (times.length == 0) {
            return new Period[]{geometryPeriod};
        }
        if (timeStep == null) {
            return TransformationModuleUtils.createPeriods(startTime, endTime, times);
        }
        return TransformationModuleUtils.createTimeStepAlignedPeriods(startTime, endTime, times, timeStep);
    }

    /**
     * Uses only visibility change times when the function asks for that; otherwise every location
     * time inside the geometry period.
     */
    private static long[] getSplitTimes(final Set<Location> locations, final Period geometryPeriod, boolean onlySplitRunPeriodForLocationVisibility) {
        if (onlySplitRunPeriodForLocationVisibility) {
            return LocationUtils.getVisibilityChangeTimes(locations.toArray(Location.clasz.emptyArray()));
        }
        return LocationUtils.getTimesInPeriod(LocationUtils.asList(locations), geometryPeriod);
    }

    /**
     * A location with a single time and unlimited visibility never changes, so it cannot cause a
     * split.
     */
    private static void addLocation(final Set<Location> locationSet, final Location location) {
        if (location.getTimeCount() == 1 && location.getVisibilityPeriod() == Period.ANY_TIME) {
            return;      //ignore locations that do not change over time
        }
        locationSet.add(location);
    }

    /**
     * These helpers fold each header's view period into the running maximum end and minimum start.
     */
    private static long getEndTime(final long endTime, final FewsTimeSeriesHeader fewsTimeSeriesHeader) {
        return Math.max(fewsTimeSeriesHeader.getViewPeriod().getEndTime(), endTime);
    }

    private static long getStartTime(final long startTime, final FewsTimeSeriesHeader fewsTimeSeriesHeader) {
        return Math.min(fewsTimeSeriesHeader.getViewPeriod().getStartTime(), startTime);
    }

    /**
     * Fills the list with the input headers for one output location and ensemble member. How they
     * are matched depends on the function's input data loading type; LOCATION is the default.
     * Location-based types add one entry per input variable in variable order, and that order is
     * what the input references index. The other types mostly match the first input variable only
     * and add a single entry; PROVIDED_HEADERS leaves the filling to the function.
     */
    private void findMatchingInputHeaders(List<FewsTimeSeriesHeaders> inputSeriesHeadersArrayList,
                                          Boolean useRelatedInputLocationForOutputMatching, Location outputLocation,
                                          EnsembleMember outputEnsembleMember,
                                          FewsTimeSeriesHeaders[] inputSeriesHeaders,
                                          boolean[] isInputRefArraySingleLocation,
                                          boolean[] isInputRefArraySingleEnsembleMember,
                                          boolean multipleForecastsInput,
                                          int i, Period transformationRunPeriod) throws Exception {
        InputDataLoadingType.Type inputDataLoadingType = InputDataLoadingType.Type.LOCATION;
        if (function instanceof InputDataLoadingType) {
            inputDataLoadingType = ((InputDataLoadingType) function).getInputDataLoadingType();
        }

        int inputArrayLength = inputSeriesHeaders.length;
        FewsTimeSeriesHeaders firstInputSeriesHeaders = inputArrayLength == 0 ? null : inputSeriesHeaders[0];
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();

        FewsTimeSeriesHeaders fewsTimeSeriesHeadersList = new FewsTimeSeriesHeaders(10);
        switch (inputDataLoadingType) {
            case LOCATION:
            case EXPRESSION_BASED:
                // For these types an AllowMissingInputValueFunction decides whether a missing
                // match is tolerated, overriding the value passed in.
                if (function instanceof AllowMissingInputValueFunction) {
                    multipleForecastsInput = ((AllowMissingInputValueFunction) function).allowMissingInput();
                }

                // Per input variable: whether a single header may be used for every output
                // location without matching.
                boolean[] variableCanBeImplicitMatched = transformationInputHeadersParser.getImplicitMatchingPerVariable();
                ArrayList<String> injectedVariableIds = new ArrayList<>();
                for (int inputVariableIndex = 0; inputVariableIndex < inputArrayLength; inputVariableIndex++) {
                    FewsTimeSeriesHeaders currentInputSeriesHeaders; //the Headers in the inputSeriesHeader list (provided via inputSeriesHeaders) to the function
                    // Multiple-forecast functions that do not generate ensembles take every
                    // matching forecast, not just the first match.
                    if (function instanceof MultipleForecastsInputFunction && !(function instanceof EnsembleGeneratingOutputFunction)) {
                        currentInputSeriesHeaders = findMatchingHeadersMultipleForecastInput(
                                outputLocation,
                                outputEnsembleMember,
                                inputSeriesHeaders[inputVariableIndex],
                                isInputRefArraySingleLocation[inputVariableIndex],
                                isInputRefArraySingleEnsembleMember[inputVariableIndex],
                                variableCanBeImplicitMatched[inputVariableIndex]);
                    } else if (function instanceof InputDataLoadingEnsembleMatchingTypeProvider && ((InputDataLoadingEnsembleMatchingTypeProvider) function).getInputDataLoadingEnsembleMatchingType() == InputDataLoadingEnsembleMatchingTypeProvider.Type.ALL) {
                        // With ALL ensemble matching, every header at the output location is
                        // taken, whatever its ensemble member.
                        FewsTimeSeriesHeaders inputSeriesHeader = inputSeriesHeaders[inputVariableIndex];
                        currentInputSeriesHeaders = new FewsTimeSeriesHeaders(1);
                        int size = inputSeriesHeader.size();
                        for (int j = 0; j < size; j++) {
                            FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeader.get(j);
                            if (getInputLocationForMatching(useRelatedInputLocationForOutputMatching, fewsTimeSeriesHeader, fewsTimeSeriesHeader.getLocation()).fastEquals(outputLocation)) {
                                currentInputSeriesHeaders.add(fewsTimeSeriesHeader);
                            }
                        }
                    } else {
                        // Default case: at most one header, or an empty list when a missing match
                        // is tolerated.
                        FewsTimeSeriesHeader matchingHeader = findMatchingHeader(
                                outputLocation,
                                useRelatedInputLocationForOutputMatching,
                                outputEnsembleMember,
                                inputSeriesHeaders[inputVariableIndex],
                                isInputRefArraySingleLocation[inputVariableIndex],
                                isInputRefArraySingleEnsembleMember[inputVariableIndex],
                                variableCanBeImplicitMatched[inputVariableIndex],
                                multipleForecastsInput,
                                i, transformationRunPeriod);
                        currentInputSeriesHeaders = matchingHeader == null ? new FewsTimeSeriesHeaders(0) :
                                new FewsTimeSeriesHeaders(matchingHeader);
                    }
                    // An empty entry is still added so positions keep lining up with the input
                    // variables.
                    inputSeriesHeadersArrayList.add(currentInputSeriesHeaders);
                    if (!currentInputSeriesHeaders.isEmpty()) {
                        storeInjectVariable(injectedVariableIds, inputVariableIndex);
                    }
                }
                if (function instanceof InjectedVariablesConsumer) {
                    ((InjectedVariablesConsumer) function).setInjectedVariables(injectedVariableIds.toArray(new String[injectedVariableIds.size()]));
                }
                break;

            // Takes all headers of the first input variable at the output location, whatever their
            // ensemble member; by default the original location is compared.
            case ENSEMBLE:
                for (int i1 = 0; i1 < (firstInputSeriesHeaders != null ? firstInputSeriesHeaders.size() : 0); i1++) {
                    FewsTimeSeriesHeader fewsTimeSeriesHeader = firstInputSeriesHeaders.get(i1);
                    if (getInputLocationForMatching(useRelatedInputLocationForOutputMatching, fewsTimeSeriesHeader, fewsTimeSeriesHeader.getOriginalLocation()).fastEquals(outputLocation)) {
                        fewsTimeSeriesHeadersList.add(fewsTimeSeriesHeader);
                    }
                }
                inputSeriesHeadersArrayList.add(fewsTimeSeriesHeadersList);
                break;
            // Takes headers of the first input variable whose location has the same text value as
            // the output location for the function's attribute, evaluated at the run's attribute
            // time. Input headers must belong to the output's member unless the output member is
            // MAIN.
            case SAME_ATTRIBUTE_VALUE:
                if (!(function instanceof MatchingAttributeProvider)) {
                    throw new Exception("Function should implement interface MatchingAttributeProvider");
                }
                String outputId = ((MatchingAttributeProvider) function).getAttributeId();
                long timeForAttributesAndRelatedLocations = getTimeForAttributesAndRelatedLocations(transformationRunPeriod);
                AttributeDef locationAttributeDefForAttributeId = outputLocation.getAttributes(timeForAttributesAndRelatedLocations).getDefs().get(outputId);
                // An attribute not defined for this output location leaves the list without an
                // entry for this location.
                if (locationAttributeDefForAttributeId == null || locationAttributeDefForAttributeId == AttributeDef.NONE) {
                    return;
                }
                if (locationAttributeDefForAttributeId.getType() != AttributeDef.Type.TEXT) {
                    throw new RuntimeException("This function type is only supported with text attributes!");
                }
                String attributeValue = outputLocation.getAttributes(timeForAttributesAndRelatedLocations).getText(taskRunDescriptor, locationAttributeDefForAttributeId);
                if (attributeValue == null) {
                    log.warn("Config.warn: Attribute " + locationAttributeDefForAttributeId.getId() + " not defined for output location " + outputLocation.getId());
                    return;
                }
                for (int i1 = 0; i1 < (firstInputSeriesHeaders != null ? firstInputSeriesHeaders.size() : 0); i1++) {
                    FewsTimeSeriesHeader fewsTimeSeriesHeader = firstInputSeriesHeaders.get(i1);
                    Location inputLocations = fewsTimeSeriesHeader.getLocation();
                    Location locationForInput = getInputLocationForMatching(useRelatedInputLocationForOutputMatching, fewsTimeSeriesHeader, inputLocations);
                    if (locationForInput != Location.NONE && (outputEnsembleMember == EnsembleMember.MAIN || outputEnsembleMember.equals(fewsTimeSeriesHeader.getEnsembleMember()))) {
                        if (locationForInput.getAttributes(timeForAttributesAndRelatedLocations).anyValueEquals(taskRunDescriptor, locationAttributeDefForAttributeId, attributeValue)) {
                            fewsTimeSeriesHeadersList.add(fewsTimeSeriesHeader);
                        }
                    }
                }
                inputSeriesHeadersArrayList.add(fewsTimeSeriesHeadersList);
                break;

            // Takes the headers of the first input variable whose location's parent is the output
            // location and whose ensemble member matches.
            case CHILDREN_LOCATION:
                for (int i1 = 0; i1 < (firstInputSeriesHeaders != null ? firstInputSeriesHeaders.size() : 0); i1++) {
                    FewsTimeSeriesHeader fewsTimeSeriesHeader = firstInputSeriesHeaders.get(i1);
                    Location locationForInput = getInputLocationForMatching(useRelatedInputLocationForOutputMatching, fewsTimeSeriesHeader, fewsTimeSeriesHeader.getLocation());
                    Location parentLocation = locationForInput.getParentLocation();
                    if (parentLocation != Location.NONE && parentLocation.fastEquals(outputLocation) && fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsembleMember)) {
                        fewsTimeSeriesHeadersList.add(firstInputSeriesHeaders.get(i1));
                    }
                }
                if (fewsTimeSeriesHeadersList.isEmpty() && log.isDebugEnabled()) {
                    log.debug("No child locations found for location " + outputLocation + " for ensembleMember " + outputEnsembleMember + ", no input-data will be available for transformation: " + functionName);
                }
                inputSeriesHeadersArrayList.add(fewsTimeSeriesHeadersList);
                break;
            // Takes inputs related to the output location through the function's relation. The
            // relation must exist in the region configuration and must not be one-to-many.
            case RELATED_LOCATIONS:
                if (function instanceof LocationRelationIdProvider) {
                    String locationRelationId = ((LocationRelationIdProvider) function).getLocationRelationId();
                    if (locationRelationId == null) {
                        throw new Exception(function.getClass().getSimpleName() + " is violating contract, when RELATED_LOCATIONS input data loading is returned function should return non null location relation id");
                    }
                    LocationRelation locationRelation = regionConfig.getLocations().getRelations().get(locationRelationId);
                    if (locationRelation == null) {
                        throw new Exception("Unknown location relation configured " + locationRelationId);
                    }
                    if (locationRelation.isOneToMany()) {
                        throw new Exception("One to many location relation configured " + locationRelationId);
                    }
                    getRelatedLocations(outputLocation, outputEnsembleMember, firstInputSeriesHeaders, fewsTimeSeriesHeadersList, locationRelation, transformationRunPeriod);
                    inputSeriesHeadersArrayList.add(fewsTimeSeriesHeadersList);
                } else {
                    throw new Exception(function.getClass().getSimpleName() + " is violating contract, when RELATED_LOCATIONS input data loading is returned function should implement LocationRelationIdProvider");
                }
                break;
            // For each input variable, a single header is kept as is whatever its member. From
            // longer lists it keeps headers of the MAIN member or of the output member.
            case LOCATION_SET:
                for (FewsTimeSeriesHeaders inputSeriesHeader : inputSeriesHeaders) {
                    FewsTimeSeriesHeaders locationSetHeaders = new FewsTimeSeriesHeaders(10);
                    if (inputSeriesHeader.size() == 1) {
                        locationSetHeaders.add(inputSeriesHeader.get(0));
                        inputSeriesHeadersArrayList.add(locationSetHeaders);
                    } else {
                        for (int i1 = 0; i1 < inputSeriesHeader.size(); i1++) {
                            FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeader.get(i1);
                            if (fewsTimeSeriesHeader.getEnsembleMember() == EnsembleMember.MAIN || fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsembleMember)) {
                                locationSetHeaders.add(fewsTimeSeriesHeader);
                            }
                        }
                        inputSeriesHeadersArrayList.add(locationSetHeaders);
                    }
                }
                break;
            // The loop index selects a whole input variable's header list without any matching.
            case INDEX_BASED:
                inputSeriesHeadersArrayList.add(inputSeriesHeaders[i]);
                break;
            // The function names input location ids per output location. Each id is looked up in
            // the first input variable that has a header for it, and only that variable's headers
            // for the id are kept.
            case PROVIDED_LOCATIONS:
                if (!(function instanceof InputLocationsProvider)) {
                    throw new Exception("When input data loading type is PROVIDED_LOCATIONS, the function must implement InputLocationsProvider.");
                }
                String[] providedLocationIds = ((InputLocationsProvider) function).getInputLocationIds(outputLocation);
                if (providedLocationIds == null) {
                    log.warn("No input locations found for output location " + outputLocation.getId());
                    providedLocationIds = Clasz.strings.emptyArray();
                }

                FewsTimeSeriesHeaders providedHeaders = new FewsTimeSeriesHeaders(providedLocationIds.length);
                for (String providedLocationId : providedLocationIds) {
                    int index = ObjectArrayUtils.indexOfFirstMatch(inputSeriesHeaders, list -> list.anyMatch(m -> m.getLocationId().equals(providedLocationId)));
                    if (index == -1) {
                        log.warn("error for location " + outputLocation.getId() + ", unable to find input location with id " + providedLocationId + '.');
                        // An id that no input variable carries is logged and ends the lookup, so
                        // ids after it are not added.
                        break;
                    }
                    // keep only the headers of the provided location
                    FewsTimeSeriesHeaders filteredHeaders = inputSeriesHeaders[index].filterIfNeeded(h -> h.getLocationId().equals(providedLocationId));
                    providedHeaders.add(filteredHeaders);
                }
                inputSeriesHeadersArrayList.add(providedHeaders);
                break;
            // The function fills the list itself from all input headers for this output location.
            case PROVIDED_HEADERS:
                if (!(function instanceof MatchingInputHeadersProvider)) {
                    throw new Exception("When input data loading type is PROVIDED_HEADERS, the function must implement MatchingInputHeadersProvider.");
                }
                ((MatchingInputHeadersProvider) function).getMatchingInputHeaders(inputSeriesHeadersArrayList, inputSeriesHeaders, outputLocation);
                break;
            default:
                throw new Exception("Input data loading type is not defined, please add the type " + inputDataLoadingType);
        }
    }

    /**
     * Null keeps the location passed in, true uses the header's location and false its original
     * location. Callers pass the location they would use by default.
     */
    private static Location getInputLocationForMatching(final Boolean useRelatedInputLocationForOutputMatching, final FewsTimeSeriesHeader fewsTimeSeriesHeader, final Location location) {
        if (useRelatedInputLocationForOutputMatching == null) {
            return location;
        }
        return useRelatedInputLocationForOutputMatching ? fewsTimeSeriesHeader.getLocation() : fewsTimeSeriesHeader.getOriginalLocation();
    }

    /**
     * Picks the time at which location attributes and relations are evaluated: T0 for ANY_TIME,
     * else the period start, or the end when the period has no start.
     */
    private long getTimeForAttributesAndRelatedLocations(Period transformationRunPeriod) {
        if (transformationRunPeriod == Period.ANY_TIME) {
            return taskRunDescriptor.getTime0();
        }
        if (transformationRunPeriod.hasStart()) {
            return transformationRunPeriod.getStartTime();
        }
        return transformationRunPeriod.getEndTime();
    }

    /**
     * Tests each input header in both directions: whether the input's related location is the
     * output location, and whether the output's related location is the input location. With
     * ANY_TIME every time of the location is tried until one matches; otherwise only the run's
     * attribute time is used. A header that matches in both directions is added for each. When
     * matches come from both directions, an ambiguity error is logged.
     */
    private void getRelatedLocations(final Location outputLocation, final EnsembleMember outputEnsemble, final FewsTimeSeriesHeaders inputSeriesHeaders, final FewsTimeSeriesHeaders fewsTimeSeriesHeadersList, final LocationRelation locationRelation, Period simulationPeriod) {
        boolean found = false;
        boolean foundReverse = false;
        for (int i = 0; i < inputSeriesHeaders.size(); i++) {
            FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeaders.get(i);
            Location inputLocation = fewsTimeSeriesHeader.getLocation();
            Location inputLocationForMatching = getInputLocationForMatching(useRelatedInputLocationForOutputMatching, fewsTimeSeriesHeader, inputLocation);
            if (simulationPeriod == Period.ANY_TIME) {
                for (int j = 0; j < inputLocationForMatching.getTimeCount(); j++) {
                    final long time = inputLocationForMatching.getTime(j);
                    Location relatedLocation = inputLocationForMatching.getRelatedLocations(time).get(locationRelation);
                    if (relatedLocation != null && relatedLocation.fastEquals(outputLocation)) {
                        if (fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsemble)) {
                            fewsTimeSeriesHeadersList.add(inputSeriesHeaders.get(i));
                            found = true;
                            break;
                        }
                    }
                }
            } else {
                long time = getTimeForAttributesAndRelatedLocations(simulationPeriod);
                Location relatedLocation = inputLocationForMatching.getRelatedLocations(time).get(locationRelation);
                if (relatedLocation != null && relatedLocation.fastEquals(outputLocation)) {
                    if (fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsemble)) {
                        fewsTimeSeriesHeadersList.add(fewsTimeSeriesHeader);
                        found = true;
                    }
                }
            }
            if (simulationPeriod == Period.ANY_TIME) {
                for (int j = 0; j < outputLocation.getTimeCount(); j++) {
                    final long time = outputLocation.getTime(j);
                    Location relatedLocation = outputLocation.getRelatedLocations(time).get(locationRelation);
                    if (relatedLocation != null && relatedLocation.fastEquals(inputLocationForMatching)) {
                        if (fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsemble)) {
                            fewsTimeSeriesHeadersList.add(inputSeriesHeaders.get(i));
                            foundReverse = true;
                            break;
                        }
                    }
                }
            } else {
                long time = getTimeForAttributesAndRelatedLocations(simulationPeriod);
                Location relatedLocation = outputLocation.getRelatedLocations(time).get(locationRelation);
                if (relatedLocation != null && relatedLocation.fastEquals(inputLocationForMatching)) {
                    if (fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsemble)) {
                        fewsTimeSeriesHeadersList.add(inputSeriesHeaders.get(i));
                        foundReverse = true;
                    }
                }
            }
        }
        if (!found && !foundReverse && log.isDebugEnabled()) {
            log.debug("No related locations found for relation " + locationRelation + " for location " + outputLocation + " for ensembleMemberId " + outputEnsemble.getId() + ", no input-data will be available for transformation: " + functionName);
        }
        if (found && foundReverse) {
            if (log.isErrorEnabled()) {
                log.error("Config.Error. Ambiguous location relation direction " + locationRelation + " for location " + outputLocation + ", relation is available from input to output and from output to input," + functionName);
            }
        }
    }

    /**
     * Only for InjectedVariablesConsumer functions, which must have exactly one input element and
     * throw otherwise. Adds the variable id at the given index within that element's variable ids.
     */
    private void storeInjectVariable(final ArrayList<String> injectedVariableIds, final int inputVariableIndex) throws Exception {
        final String[] inputElementIdList = transformationInputHeadersParser.getInputElementIdList();
        final Map<String, ArrayList<String>> inputElementIdVariableIdsMap = transformationInputHeadersParser.getInputElementIdVariableIdsMap();
        if (function instanceof InjectedVariablesConsumer) {
            if (inputElementIdList.length > 1) {
                throw new Exception("This consumer is only supported for functions with a single input (array) field");
            }
            injectedVariableIds.add(inputElementIdVariableIdsMap.get(inputElementIdList[0]).get(inputVariableIndex));
        }
    }

    /**
     * Finds the one header for an output location and ensemble member. It returns null for a null
     * list or for an empty list with a bounded period, and the only header when a single one is
     * accepted as is. Otherwise it matches on location alone for single-member lists, on member
     * alone for single-location lists, and on both otherwise. Without a match it returns null when
     * missing input is allowed and throws when not.
     */
    private static FewsTimeSeriesHeader findMatchingHeader(Location outputLocation, final Boolean useRelatedInputLocationForOutputMatching, EnsembleMember outputEnsembleMemberId, FewsTimeSeriesHeaders inputSeriesHeaders, boolean inputSeriesSingleLocation, boolean inputSeriesSingleEnsemble,
                                                           boolean singleInputTimeSeriesArrayAllowed, boolean allowMissingInput, int i, Period transformationRunPeriod) throws Exception {
        if (inputSeriesHeaders == null || inputSeriesHeaders.isEmpty() && transformationRunPeriod != Period.ANY_TIME) {
            return null;
        }

        assert !inputSeriesHeaders.isEmpty();

        // A single header that may serve every output is returned without checking its location or
        // member.
        if (inputSeriesHeaders.size() == 1 && singleInputTimeSeriesArrayAllowed) {
            return inputSeriesHeaders.get(0);
        }

        if (inputSeriesSingleEnsemble) {
            // The loop index is tried first as a shortcut, which finds the header immediately when
            // the input list is in the same order as the output loop.
            if (i != -1 && i < inputSeriesHeaders.size()) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeaders.get(i);
                Location originalLocation = getInputLocationForMatching(useRelatedInputLocationForOutputMatching, fewsTimeSeriesHeader, fewsTimeSeriesHeader.getOriginalLocation());
                if (originalLocation.fastEquals(outputLocation)) {
                    return fewsTimeSeriesHeader;
                }
            }
            for (int j = 0, n = inputSeriesHeaders.size(); j < n; j++) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeaders.get(j);
                Location originalLocation = getInputLocationForMatching(useRelatedInputLocationForOutputMatching, fewsTimeSeriesHeader, fewsTimeSeriesHeader.getOriginalLocation());
                if (originalLocation.fastEquals(outputLocation)) {
                    return fewsTimeSeriesHeader;
                }
            }
        } else if (inputSeriesSingleLocation) {
            // Same index shortcut, matching on ensemble member only.
            if (i != -1 && i < inputSeriesHeaders.size()) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeaders.get(i);
                if (fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsembleMemberId)) {
                    return fewsTimeSeriesHeader;
                }
            }
            for (int j = 0, n = inputSeriesHeaders.size(); j < n; j++) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeaders.get(j);
                if (fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsembleMemberId)) {
                    return fewsTimeSeriesHeader;
                }
            }
        } else {
            // The general case needs both the location and the member to match.
            for (int j = 0, n = inputSeriesHeaders.size(); j < n; j++) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeaders.get(j);
                Location originalLocation = getInputLocationForMatching(useRelatedInputLocationForOutputMatching, fewsTimeSeriesHeader, fewsTimeSeriesHeader.getOriginalLocation());
                if (originalLocation.fastEquals(outputLocation) && fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsembleMemberId)) {
                    return fewsTimeSeriesHeader;
                }
            }
        }
        if (allowMissingInput) {
            return null;
        }
        throw new Exception("No matching TimeSeriesArray found for location with id '" + outputLocation + "' and ensembleMemberId " + outputEnsembleMemberId.getId() + ". Please make sure that all locations in the output variable locationSet are also present in the input variable locationSet and/or in the limit variable locationSet. Please make sure that all ensembleMemberIndices in the output variable ensembleMemberIndexRange are also present in the input variable ensembleMemberIndexRange and/or in the limit variable ensembleMemberIndexRange.");
    }

    /**
     * Variant for multiple-forecast inputs that collects every matching header, not only the
     * first. A null list gives an empty list, and a single header accepted as is is returned with
     * its list. Locations are compared by their original location, without the related-location
     * switch. Throws when nothing matches.
     */
    private static FewsTimeSeriesHeaders findMatchingHeadersMultipleForecastInput(
            Location outputLocation,
            EnsembleMember outputEnsembleMemberId,
            FewsTimeSeriesHeaders inputSeriesHeaders,
            boolean inputSeriesSingleLocation,
            boolean inputSeriesSingleEnsemble,
            boolean singleInputTimeSeriesArrayAllowed) throws Exception {
        if (inputSeriesHeaders == null) {
            return new FewsTimeSeriesHeaders(0);
        }

        assert !inputSeriesHeaders.isEmpty();
        if (inputSeriesHeaders.size() == 1 && singleInputTimeSeriesArrayAllowed) {
            return inputSeriesHeaders;
        }

        FewsTimeSeriesHeaders fewsTimeSeriesHeadersList = new FewsTimeSeriesHeaders(1);

        if (inputSeriesSingleEnsemble) {
            for (int j = 0, n = inputSeriesHeaders.size(); j < n; j++) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeaders.get(j);
                if (fewsTimeSeriesHeader.getOriginalLocation().fastEquals(outputLocation)) {
                    fewsTimeSeriesHeadersList.add(fewsTimeSeriesHeader);
                }
            }
        } else if (inputSeriesSingleLocation) {
            for (int j = 0, n = inputSeriesHeaders.size(); j < n; j++) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeaders.get(j);
                if (fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsembleMemberId)) {
                    fewsTimeSeriesHeadersList.add(fewsTimeSeriesHeader);
                }
            }
        } else {
            for (int j = 0, n = inputSeriesHeaders.size(); j < n; j++) {
                FewsTimeSeriesHeader fewsTimeSeriesHeader = inputSeriesHeaders.get(j);
                if (fewsTimeSeriesHeader.getOriginalLocation().fastEquals(outputLocation) && fewsTimeSeriesHeader.getEnsembleMember().memberEquals(outputEnsembleMemberId)) {
                    fewsTimeSeriesHeadersList.add(fewsTimeSeriesHeader);
                }
            }
        }

        if (fewsTimeSeriesHeadersList.isEmpty()) {
            throw new Exception("No matching TimeSeriesArray found for location with id '" + outputLocation + "' and ensembleMemberId " + outputEnsembleMemberId.getId() + ". Please make sure that all locations in the output variable locationSet are also present in the input variable locationSet and/or in the limit variable locationSet. Please make sure that all ensembleMemberIndices in the output variable ensembleMemberIndexRange are also present in the input variable ensembleMemberIndexRange and/or in the limit variable ensembleMemberIndexRange. Please make sure that there are one or more input forecast time series present within the configured forecastSearchPeriod.");
        }
        return fewsTimeSeriesHeadersList;
    }

    /**
     * Returns null when no limit variable is configured. Otherwise it reads the limit arrays
     * through the storage with the same view extension as the inputs, and any failure is rethrown
     * wrapped in a new exception.
     */
    private TimeSeriesArrays retrieveLimitVariableTimeSeriesArrays(long extensionViewPeriod) throws Exception {
        if (limitVariable == null) { //no limit variable configured
            if (log.isDebugEnabled()) {
                log.debug("No limit variable configured.");
            }
            return null;    
        }
        try {
            if (log.isDebugEnabled()) {
                log.debug("Retrieving time series array for limit variable:" + limitVariable);
            }
            return variableStorage.retrieveInputTimeSeriesArrays(limitVariable, functionBaseComplexType, extensionViewPeriod, new boolean[1]);
        } catch (Exception e) {
            if (log.isDebugEnabled()) {
                log.debug("Error while retrieving TimeSeriesArrays for limitVariable " + limitVariable + " for transformation:" + function.getClass().getSimpleName());
            }
            throw new Exception(e);
        }
    }

    /**
     * Collects the output headers as period boxes, one or more per output variable.
     * Expression-based functions first get a generated output variable entry for each id they
     * declare. outputElementIdList is filled in map key order. With more than one output variable,
     * boxes with the same period are merged so that each period holds all variables.
     */
    private List<Box<Period, FewsTimeSeriesHeaders[]>> retrieveOutputTimeSeriesHeaders(LocationRelation relation) throws Exception {
        // Adds entries to the output map passed to the constructor, so later loops see these ids
        // as normal output variables.
        if (function instanceof ExpressionBasedOutputVariableLoadingFunction) {
            for (String outputIds : ((ExpressionBasedOutputVariableLoadingFunction) function).getOutputIds()) {
                OutputVariableComplexType outputVariableComplexType = new OutputVariableComplexType();
                OutputVariableComplexTypeSequence sequence = new OutputVariableComplexTypeSequence();
                sequence.setVariableId(outputIds);
                outputVariableComplexType.setOutputVariableComplexTypeSequence(sequence);
                outputVariableComplexTypeMap.put(outputIds, new OutputVariableComplexType[]{outputVariableComplexType});
            }
        }
        Set<String> keySet = outputVariableComplexTypeMap.keySet();
        outputElementIdList = new String[keySet.size()];
        List<Box<Period, FewsTimeSeriesHeaders[]>> timeSeriesHeadersList = new ArrayList<>(10);
        int i = 0;
        for (String id2 : keySet) {
            outputElementIdList[i] = id2;
            OutputVariableComplexType[] outputVariableComplexType = outputVariableComplexTypeMap.get(id2);
            try {
                // The task period is passed as ANY_TIME when null. Each variable can add several
                // boxes, one per period of its output configuration.
                timeSeriesHeadersList.addAll(
                        variableStorage.retrieveOutputTimeSeriesHeaders(outputVariableComplexType, function, functionBaseComplexType, period == null?Period.ANY_TIME:period, relation, id, taskRunDescriptor));
                i++;
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("Error while trying to retrieve timeseriesheaders for outputVariable");
                }
                throw new Exception(e);
            }
        }
        if (function instanceof EnsembleCombiningOutputFunction) {
            // no extra handling for ensemble combining functions
        }
        // A single output variable needs no merging.
        if (keySet.size() == 1) {
            return timeSeriesHeadersList;
        }
        return joinHeadersWithSamePeriod(timeSeriesHeadersList);
    }

    /**
     * Returns LocationRelation.NONE unless the function names a relation. A relation id missing
     * from the region configuration fails with a configuration message.
     */
    private LocationRelation getLocationRelationFromFunction() throws Exception {
        if (!(function instanceof LocationRelationIdProvider)) {
            return LocationRelation.NONE;
        }

        String relationId = ((LocationRelationIdProvider) function).getLocationRelationId();
        return relationId == null ? LocationRelation.NONE : ObjectUtils.requireNonNull(
                taskRunDescriptor.getRunTime().getRegionConfig().getLocations().getRelations().get(relationId),
                ConfigFile.NONE.message("Location relation %s does not exist.", relationId));
    }

    /**
     * @param outputBoxes - output headers
     * @return the output boxes with the headers of equal periods joined
     */
    private static List<Box<Period, FewsTimeSeriesHeaders[]>> joinHeadersWithSamePeriod(final List<Box<Period, FewsTimeSeriesHeaders[]>> outputBoxes) {
        // A LinkedHashMap keeps the periods in first-seen order while the header arrays of boxes
        // with the same period are concatenated. For example, (P1,[a]), (P2,[b]), (P1,[c]) become
        // (P1,[a,c]) and (P2,[b]).
        final LinkedHashMap<Period, FewsTimeSeriesHeaders[]> periodToHeadersMap = new LinkedHashMap<>();
        for (final Box<Period, FewsTimeSeriesHeaders[]> outputBox : outputBoxes) {
            final FewsTimeSeriesHeaders[] fewsTimeSeriesHeaders = outputBox.getObject1();
            final Period period = outputBox.getObject0();
            final FewsTimeSeriesHeaders[] old = periodToHeadersMap.putIfAbsent(period, fewsTimeSeriesHeaders);
            if (old == null) {
                continue;
            }
            final FewsTimeSeriesHeaders[] newHeaders = FewsTimeSeriesHeaders.clasz.join(old, fewsTimeSeriesHeaders);
            periodToHeadersMap.put(period, newHeaders);
        }
        // The list passed in is cleared and refilled, so the caller's list is the one returned.
        outputBoxes.clear();
        periodToHeadersMap.forEach((p, h) -> outputBoxes.add(new Box<>(p, h)));
        return outputBoxes;
    }

    /**
     * Finds the latest external forecast time among the inputs, optionally also counting the
     * forecast time of simulated forecasting inputs. It then sets that time on every output series
     * that carries an external forecast time.
     */
    private static void setExternalForecastTimeInOutputArrays(TimeSeriesArray[] inputTimeSeriesArray, TimeSeriesArray[] outputTimeSeriesArray, boolean lookForSimulatedForecastTime) {
        long lastExternalForecastTime = Long.MIN_VALUE;
        for (TimeSeriesArray timeSeriesArray : inputTimeSeriesArray) {
            if (timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                if (header.getTimeSeriesType().hasExternalForecastTime()) {
                    if (log.isDebugEnabled()) {
                        log.debug("Input time series '" + timeSeriesArray + "', '" + header + "'" +
                                "\n type = " + header.getTimeSeriesType() +
                                "\n period = " + timeSeriesArray.getPeriod() +
                                " externalForecastTime = " + DateUtils.toDate(timeSeriesArray.getForecastTime()));
                    }
                    if (timeSeriesArray.getForecastTime() > lastExternalForecastTime) {
                        lastExternalForecastTime = timeSeriesArray.getForecastTime();
                    }
                } else if (lookForSimulatedForecastTime && header.getTimeSeriesType() == TimeSeriesType.SIMULATED_FORECASTING && header.getForecastTime() > lastExternalForecastTime) {
                    lastExternalForecastTime = header.getForecastTime();
                }
            }
        }
        // When no input had one, the time stays Long.MIN_VALUE; it is not logged, and outputs with
        // an external forecast time still receive it.
        if (lastExternalForecastTime > Long.MIN_VALUE) {
            if (log.isDebugEnabled()) {
                log.debug("Most recent external forecast time of input series = " + DateUtils.toDate(lastExternalForecastTime));
            }
        }
        for (TimeSeriesArray timeSeriesArray : outputTimeSeriesArray) {
            if (timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                if (header.getTimeSeriesType().hasExternalForecastTime()) {
                    timeSeriesArray.setForecastTime(lastExternalForecastTime);
                    if (log.isDebugEnabled()) {
                        log.debug("Output time series '" + timeSeriesArray + "', '" + header + "'" +
                                "\n type = " + header.getTimeSeriesType() +
                                "\n period = " + timeSeriesArray.getPeriod() +
                                " externalForecastTime = " + DateUtils.toDate(timeSeriesArray.getForecastTime()));
                    }
                }
            }
        }
    }

    /**
     * For rating-curve consumers, works out which location and qualifier set pairs are needed and
     * loads each curve from the storage into the cache. Without explicit ids, the locations of all
     * input series and an empty qualifier set are used. Explicit location ids and qualifier ids
     * are paired by index when both are given, and combined with the default of the other side
     * when only one is.
     */
    private void retrieveAllRatingCurves(TimeSeriesArray[] timeSeriesArrays) throws Exception {
        if (!(function instanceof RatingCurvesConsumer)) {
            return;
        }

        // Input location ids that the region configuration does not know are skipped.
        Set<Location> relevantLocations = new HashSet<>();
        for (final TimeSeriesArray timeSeriesArray : timeSeriesArrays) {
            String locationId = timeSeriesArray.getHeader().getLocationId();
            Location location = taskRunDescriptor.getRunTime().getRegionConfig().getLocations().get(locationId);
            if (location != null) {
                relevantLocations.add(location);
            }
        }

        Set<CompoundKey<Location, QualifierSet>> relevantRatingCurveKeys = new HashSet<>();
        if (!(function instanceof RatingCurvesLocationIdsAndQualifierIdsProvider)) {
            Set<Location> locations = retrieveAllRatingCurveLocations(null, relevantLocations);
            QualifierSet qualifierSet = getRatingCurveQualifierSet(null);
            for (final Location location : locations) {
                relevantRatingCurveKeys.add(new CompoundKey<>(location, qualifierSet));
            }
        } else {
            String[] ratingCurvesLocationIds = ((RatingCurvesLocationIdsAndQualifierIdsProvider) function).getRatingCurvesLocationIds();
            String[] ratingCurvesQualifierIds = ((RatingCurvesLocationIdsAndQualifierIdsProvider) function).getRatingCurvesQualifierIds();

            // When both id arrays are given they must have equal length, because they are paired
            // by index.
            if (ratingCurvesLocationIds != null && ratingCurvesQualifierIds != null && (ratingCurvesLocationIds.length != ratingCurvesQualifierIds.length)) {
                throw new IllegalArgumentException("In function " + function.getClass() + " the method getRatingCurvesLocationIds " +
                        " should return an array with the same length as the array returned by the method getRatingCurvesQualifierIds.");
            }
            if (ratingCurvesLocationIds == null || ratingCurvesQualifierIds == null) {
                if (ratingCurvesLocationIds != null) {
                    for (final String ratingCurveLocationId : ratingCurvesLocationIds) {
                        Set<Location> locations = retrieveAllRatingCurveLocations(ratingCurveLocationId, relevantLocations);
                        QualifierSet qualifierSet = getRatingCurveQualifierSet(null);
                        for (final Location location : locations) {
                            relevantRatingCurveKeys.add(new CompoundKey<>(location, qualifierSet));
                        }
                    }
                } else if (ratingCurvesQualifierIds != null) {
                    for (final String ratingCurvesQualifierId : ratingCurvesQualifierIds) {
                        Set<Location> locations = retrieveAllRatingCurveLocations(null, relevantLocations);
                        QualifierSet qualifierSet = getRatingCurveQualifierSet(ratingCurvesQualifierId);
                        for (final Location location : locations) {
                            relevantRatingCurveKeys.add(new CompoundKey<>(location, qualifierSet));
                        }
                    }
                } else {
                    Set<Location> locations = retrieveAllRatingCurveLocations(null, relevantLocations);
                    QualifierSet qualifierSet = getRatingCurveQualifierSet(null);
                    for (final Location location : locations) {
                        relevantRatingCurveKeys.add(new CompoundKey<>(location, qualifierSet));
                    }
                }
            } else {
                for (int i = 0; i < ratingCurvesLocationIds.length; i++) {
                    Set<Location> locations = retrieveAllRatingCurveLocations(ratingCurvesLocationIds[i], relevantLocations);
                    QualifierSet qualifierSet = getRatingCurveQualifierSet(ratingCurvesQualifierIds[i]);
                    for (final Location location : locations) {
                        relevantRatingCurveKeys.add(new CompoundKey<>(location, qualifierSet));
                    }
                }
            }
        }

        // Starts from NEVER and joins the period of each input, so curves are requested for the
        // span of all inputs.
        Period runPeriod = Period.NEVER;
        for (final TimeSeriesArray timeSeriesArray : timeSeriesArrays) {
            runPeriod = runPeriod.join(timeSeriesArray.getPeriod());
        }

        // Curves the storage does not return are not cached; createRatingCurveReader warns about
        // them later.
        for (final CompoundKey<Location, QualifierSet> ratingCurveKey : relevantRatingCurveKeys) {
            TimeSeriesArray timeSeriesArray = variableStorage.getRatingCurve(runPeriod, ratingCurveKey.getKey0(), ratingCurveKey.getKey1());
            if (timeSeriesArray != null) {
                allRatingCurves.put(ratingCurveKey, timeSeriesArray);
            }
        }
    }

    /**
     * Null means all relevant input locations. An explicit id must exist in the region
     * configuration and gives a one-location set.
     */
    private Set<Location> retrieveAllRatingCurveLocations(String ratingCurveLocationId, Set<Location> relevantLocations) throws Exception {
        if (ratingCurveLocationId == null) {
            return relevantLocations;
        }

        Location location = taskRunDescriptor.getRunTime().getRegionConfig().getLocations().get(ratingCurveLocationId);
        if (location == null) {
            throw new Exception("Location with id '" + ratingCurveLocationId + "' does not exist.");
        }
        Set<Location> locationSet = new HashSet<>();
        locationSet.add(location);
        return locationSet;
    }


    /**
     * Non-consumers get an empty reader. Consumers get one reader entry per location and qualifier
     * pair, built the same way as in retrieveAllRatingCurves. Without an explicit id, however,
     * only the first input series' location is used. The curves are taken from the cache, so
     * retrieveAllRatingCurves must run first.
     */
    private RatingCurveReader createRatingCurveReader(TimeSeriesArray[] timeSeriesArrays) throws Exception {
        if (!(function instanceof RatingCurvesConsumer)) {
            return new RatingCurveReader();
        }

        ArrayList<CompoundKey<Location, QualifierSet>> relevantRatingCurveKeys = new ArrayList<>();
        if (!(function instanceof RatingCurvesLocationIdsAndQualifierIdsProvider)) {
            Location location = getRatingCurveLocation(null, timeSeriesArrays);
            QualifierSet qualifierSet = getRatingCurveQualifierSet(null);
            relevantRatingCurveKeys.add(new CompoundKey<>(location, qualifierSet));
        } else {
            String[] ratingCurvesLocationIds = ((RatingCurvesLocationIdsAndQualifierIdsProvider) function).getRatingCurvesLocationIds();
            String[] ratingCurvesQualifierIds = ((RatingCurvesLocationIdsAndQualifierIdsProvider) function).getRatingCurvesQualifierIds();

            if (ratingCurvesLocationIds != null && ratingCurvesQualifierIds != null && (ratingCurvesLocationIds.length != ratingCurvesQualifierIds.length)) {
                throw new IllegalArgumentException("In function " + function.getClass() + " the method getRatingCurvesLocationIds " +
                        " should return an array with the same length as the array returned by the method getRatingCurvesQualifierIds.");
            }

            if (ratingCurvesLocationIds == null || ratingCurvesQualifierIds == null) {
                if (ratingCurvesLocationIds != null) {
                    for (String ratingCurveLocationId : ratingCurvesLocationIds) {
                        Location location = getRatingCurveLocation(ratingCurveLocationId, timeSeriesArrays);
                        QualifierSet qualifierSet = getRatingCurveQualifierSet(null);
                        relevantRatingCurveKeys.add(new CompoundKey<>(location, qualifierSet));
                    }
                } else if (ratingCurvesQualifierIds != null) {
                    for (final String ratingCurvesQualifierId : ratingCurvesQualifierIds) {
                        Location location = getRatingCurveLocation(null, timeSeriesArrays);
                        QualifierSet qualifierSet = getRatingCurveQualifierSet(ratingCurvesQualifierId);
                        relevantRatingCurveKeys.add(new CompoundKey<>(location, qualifierSet));
                    }
                } else {
                    Location location = getRatingCurveLocation(null, timeSeriesArrays);
                    QualifierSet qualifierSet = getRatingCurveQualifierSet(null);
                    relevantRatingCurveKeys.add(new CompoundKey<>(location, qualifierSet));
                }
            } else {
                for (int i = 0; i < ratingCurvesLocationIds.length; i++) {
                    Location location = getRatingCurveLocation(ratingCurvesLocationIds[i], timeSeriesArrays);
                    QualifierSet qualifierSet = getRatingCurveQualifierSet(ratingCurvesQualifierIds[i]);
                    relevantRatingCurveKeys.add(new CompoundKey<>(location, qualifierSet));
                }
            }
        }

        TimeSeriesArray[] retrievedRatingCurves = new TimeSeriesArray[relevantRatingCurveKeys.size()];
        for (int i = 0; i < relevantRatingCurveKeys.size(); i++) {
            CompoundKey<Location, QualifierSet> relevantRatingCurveKey = relevantRatingCurveKeys.get(i);
            TimeSeriesArray ratingCurve = allRatingCurves.get(relevantRatingCurveKey);
            // A missing curve is logged and stays null in the reader, in the same position as its
            // key.
            if (ratingCurve == null) {
                log.warn("Transformation.Warn: Cannot find rating curve for location '" + relevantRatingCurveKey.getKey0() +
                        "' and qualifierSet '" + relevantRatingCurveKey.getKey1() + "'.");
            }
            retrievedRatingCurves[i] = ratingCurve;
        }
        return new RatingCurveReader(retrievedRatingCurves);
    }


    /**
     * Without an id, the first input series' location is used, so at least one input array is
     * required. The location must exist in the region configuration.
     */
    private Location getRatingCurveLocation(String ratingCurveLocationId, TimeSeriesArray[] timeSeriesArrays) throws Exception {
        if (ratingCurveLocationId == null) {
            ratingCurveLocationId = timeSeriesArrays[0].getHeader().getLocationId();
        }
        Location location = taskRunDescriptor.getRunTime().getRegionConfig().getLocations().get(ratingCurveLocationId);
        if (location == null) {
            throw new Exception("Location with id '" + ratingCurveLocationId + "' does not exist.");
        }
        return location;
    }

    /**
     * Null gives QualifierSet.NONE; an id must name an existing qualifier and gives the set
     * containing just that qualifier.
     */
    private QualifierSet getRatingCurveQualifierSet(String ratingCurvesQualifierId) throws Exception {
        if (ratingCurvesQualifierId != null) {
            Qualifier qualifier = taskRunDescriptor.getRunTime().getRegionConfig().getQualifiers().get(ratingCurvesQualifierId);
            if (qualifier == null) {
                throw new Exception("Qualifier with id '" + ratingCurvesQualifierId + "' does not exist.");
            }
            return taskRunDescriptor.getRunTime().getRegionConfig().getQualifiers().getQualifierSet(new Qualifier[]{qualifier});
        }
        return QualifierSet.NONE;
    }
}
