/*
 * Works out which input time series headers a transformation reads and records how its input
 * elements map onto those headers. retrieveInputTimeSeriesHeaders is the entry point. For an
 * InputVariableProviderFunction it builds headers from attributes of the single output's
 * locations. Otherwise it gathers one time series set per expression variable and per configured
 * input variable, splits the run period over time dependent location set changes, and asks
 * VariableStorage to create headers for each period. Along the way it fills the element id list,
 * reference list, element-to-variable map and per-set flags that the getters return, so those
 * getters reflect the last call, and it changes irregular time step and run period state on the
 * shared VariableStorage.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.AllowSplitRunPeriods;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithInputVariableDependentLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputVariableProviderFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputWithExtensionFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.OnlyExtendNonEquidistantInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class TransformationInputHeadersParser
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Configured input variables keyed by element id; each key becomes one input element, and each
     * array entry adds one time series set, in iteration order.
     */
    private final Map<String, InputVariableComplexType[]> inputVariableComplexTypeMap;
    private final VariableStorage variableStorage;
    private final Function function;
    private final FunctionBaseComplexType functionBaseComplexType;
    private final Period period;

    /**
     * Element ids in the order their headers appear, filled by the last retrieve call; the
     * expression field or provider field comes first when present.
     */
    private String[] inputElementIdList = null;
    /**
     * For each element, the value of the running reference counter before that element's sets were
     * added, so it is the element's starting offset.
     */
    private int[] inputReferenceList = null;
    /**
     * Element id to the variable ids behind it, one entry per time series set; the list sizes are
     * the strides used to pair elements with headers.
     */
    private Map<String, ArrayList<String>> inputElementIdVariableIdsMap = null;
    /**
     * One flag per time series set, in set order, as reported back by
     * VariableStorage.retrieveInputTimeSeriesSet; the provider path leaves it as it was.
     */
    private boolean[] singleLocationIdConfiguredPerVariable = null;

    /**
     * Only filled by createHeadersByPeriod, so it stays unset when the provider path is taken.
     */
    private LinkedHashMap<String, FewsTimeSeriesHeaders> elementIdHeadersMap;

    TransformationInputHeadersParser(Map<String, InputVariableComplexType[]> inputVariableComplexTypeMap, VariableStorage variableStorage, Function function, FunctionBaseComplexType functionBaseComplexType, Period period)
    {
        this.inputVariableComplexTypeMap = inputVariableComplexTypeMap;
        this.variableStorage = variableStorage;
        this.function = function;
        this.functionBaseComplexType = functionBaseComplexType;
        this.period = period;
    }

    String[] getInputElementIdList()
    {
        return inputElementIdList;
    }

    int[] getInputReferenceList()
    {
        return inputReferenceList;
    }

    Map<String, ArrayList<String>> getInputElementIdVariableIdsMap()
    {
        return inputElementIdVariableIdsMap;
    }

    /**
     * Returns the per-set flags kept in singleLocationIdConfiguredPerVariable.
     */
    boolean[] getImplicitMatchingPerVariable()
    {
        return singleLocationIdConfiguredPerVariable;
    }

    /**
     * Collects time series sets in a fixed order (expression variables first, then configured
     * variables) so that the sets, flags, reference offsets and variable id lists stay
     * index-aligned, then returns one entry per kept period with the headers for that period.
     */
    List<Box<Period, FewsTimeSeriesHeaders[]>> retrieveInputTimeSeriesHeaders(long extension, FewsTimeSeriesHeaders[] outputTimeSeriesHeadersList, TaskRunDescriptor task, LocationRelation locationRelation, String transformationId, boolean isTimeDependentOutput) throws Exception
    {
        List<TimeSeriesSet> timeseriesSetList = new ArrayList<>();
        List<Boolean> singleLocationIdConfiguredForVariable = new ArrayList<>();

        // The ExtendViewPeriodInputFunction answer overrides the type check, so a function
        // implementing both interfaces is governed by extendNonEquidistantInput().
        boolean extendIrregularTimeStep = function instanceof OnlyExtendNonEquidistantInputFunction;
        if (function instanceof ExtendViewPeriodInputFunction)
            extendIrregularTimeStep = ((ExtendViewPeriodInputFunction) function).extendNonEquidistantInput();
        // Set before any time series set is retrieved, so the storage calls below see the setting.
        variableStorage.setExtendIrregularTimeStep(extendIrregularTimeStep);

        int reference = 0;
        List<String> elementIdList = new ArrayList<>();
        List<Integer> referenceIndexList = new ArrayList<>();
        Map<String, ArrayList<String>> elementIdVariableIdsMap = new LinkedHashMap<>();

        // The provider path returns early: configured input variables, the flags and period
        // splitting are not used, and a single ANY_TIME entry is returned.
        if (function instanceof InputVariableProviderFunction)
        {
            if (isTimeDependentOutput)
                log.warn("Config.Warn: Transformation " + transformationId
                        + " has time dependent output which is not compatible with its function " + function.getClass().getName() + "\nThis can cause undesired results.");
            return createHeadersForInputVariableProviderFunction(outputTimeSeriesHeadersList, elementIdList, referenceIndexList, elementIdVariableIdsMap, task);
        }
        else if (function instanceof ExpressionBasedInputVariableLoadingFunction)
        {
            ExpressionBasedInputVariableLoadingFunction expressionBasedInputVariableLoadingFunction = (ExpressionBasedInputVariableLoadingFunction) function;
            // Expression variable ids must be initialized from the storage's variable ids before
            // getExpressionVariableIds can be read.
            expressionBasedInputVariableLoadingFunction.initializeExpressionVariableIds(variableStorage.getVariableIds(this.functionBaseComplexType));
            String[] expressionVariableIds = expressionBasedInputVariableLoadingFunction.getExpressionVariableIds();
            if (log.isDebugEnabled()) log.debug("Transformation is an expression based input variable loading function, transformation has " + expressionVariableIds.length + " variables in its expression.");
            // With no expression variables, no expression element is added, and configured
            // variables start at reference 0.
            if (expressionVariableIds.length > 0)
            {
                String expressionVariablesFieldName = expressionBasedInputVariableLoadingFunction.getExpressionVariablesFieldName();
                elementIdList.add(expressionVariablesFieldName);
                // All expression variables share one element whose reference is the counter value
                // before them; each variable then advances the counter by one.
                referenceIndexList.add(reference);
                ArrayList<String> variableIdList = new ArrayList<>();
                for (String variableId : expressionVariableIds)
                {
                    if (log.isDebugEnabled()) log.debug("Creating headers for variable " + variableId);
                    try
                    {
                        long currentExtension = getCurrentExtension(variableId, extension);

                        // One-element array used as an out parameter so the storage call can
                        // report back its flag for this set.
                        boolean[] singleLocationIdConfigured = new boolean[1];
                        TimeSeriesSet timeSeriesSet = variableStorage.retrieveInputTimeSeriesSet(variableId, null, this.functionBaseComplexType, currentExtension, singleLocationIdConfigured);
                        reference += 1;

                        singleLocationIdConfiguredForVariable.add(singleLocationIdConfigured[0]);
                        timeseriesSetList.add(timeSeriesSet);
                        variableIdList.add(variableId);
                    }
                    catch (Exception e)
                    {
                        String message = "Error while retrieving time series for variable " + variableId + " as input for transformation: " + function.getClass().getSimpleName();
                        if (log.isDebugEnabled()) log.debug(message, e);
                        throw new Exception(e);
                    }
                }
                elementIdVariableIdsMap.put(expressionVariablesFieldName, variableIdList);
            }
        }

        // In LOCATION_SET loading mode the reference counter advances by the number of locations
        // in a set instead of by one; this only changes the reference offsets, not the number of
        // sets.
        boolean storeAllLocationVariables = function instanceof InputDataLoadingType &&
            ((InputDataLoadingType) function).getInputDataLoadingType() == InputDataLoadingType.Type.LOCATION_SET;

        // continue with creation of headers of explicitly configured transformation timeseries (variables)
        for (String variableId : inputVariableComplexTypeMap.keySet())
        {
            elementIdList.add(variableId);
            // The element's reference is recorded before its sets are counted. For example, in
            // LOCATION_SET mode, an element whose only set has 3 original locations starts at 0,
            // and the next element starts at 3.
            referenceIndexList.add(reference);

            // Computed once per element id, so every set of that element uses the same extension.
            long currentExtension = getCurrentExtension(variableId, extension);

            InputVariableComplexType[] inputVariableComplexTypeArray = inputVariableComplexTypeMap.get(variableId);
            ArrayList<String> variableIdList = new ArrayList<>();

            for (InputVariableComplexType inputVariableComplexType : inputVariableComplexTypeArray)
            {
                try
                {
                    boolean[] singleLocationIdConfigured = new boolean[1];
                    TimeSeriesSet timeSeriesSet = variableStorage.retrieveInputTimeSeriesSet(inputVariableComplexType, this.functionBaseComplexType, currentExtension, singleLocationIdConfigured);

                    if (storeAllLocationVariables)
                    {
                        // Locations are taken as they are during the storage's geometry and
                        // relation period.
                        reference += timeSeriesSet.getOriginalLocations(variableStorage.getGeometryAndRelationPeriod()).size();
                    }
                    else
                    {
                        reference += 1;
                    }
                    singleLocationIdConfiguredForVariable.add(singleLocationIdConfigured[0]);
                    timeseriesSetList.add(timeSeriesSet);
                    // A null entry is still added when the sequence is absent, so the list size
                    // still counts this set when pairing headers with elements.
                    variableIdList.add(inputVariableComplexType.getInputVariableComplexTypeSequence() != null
                        ? inputVariableComplexType.getInputVariableComplexTypeSequence().getVariableId() : null);
                }
                catch (Exception e)
                {
                    String message = "Error while retrieving time series as input for transformation: " + function.getClass().getSimpleName();
                    if (log.isDebugEnabled()) log.debug(message);
                    throw new Exception(e);
                }
            }
            elementIdVariableIdsMap.put(variableId, variableIdList);
        }

        // Published only after every set was retrieved; an exception above leaves the previous
        // values in place.
        inputElementIdList = elementIdList.toArray(new String[elementIdList.size()]);
        inputReferenceList = IntArrayUtils.unbox(referenceIndexList.toArray(new Integer[referenceIndexList.size()]));
        inputElementIdVariableIdsMap = elementIdVariableIdsMap;
        singleLocationIdConfiguredPerVariable = BooleanArrayUtils.unbox(singleLocationIdConfiguredForVariable.toArray(new Boolean[singleLocationIdConfiguredForVariable.size()]));

        TimeSeriesSet[] timeSeriesSetsArray = timeseriesSetList.toArray(new TimeSeriesSet[timeseriesSetList.size()]);
        Period[] periodsSplitOverTimeDependentLocationSetChanges = TransformationModuleUtils.getPeriodsSplitOverTimeDependentLocationSetChanges(timeSeriesSetsArray, period, locationRelation, task);
        // Splitting is kept only for single-time functions or functions that allow split run
        // periods; otherwise more than one split period collapses to the whole run period.
        if (TransformationModuleUtils.determineFunctionType(function) != FunctionType.SINGLE_TIME && !(function instanceof AllowSplitRunPeriods) && periodsSplitOverTimeDependentLocationSetChanges.length > 1)
        {
            log.debug("Transformation " + transformationId + " has time dependent input which is not supported by its function " + function.getClass().getName() + "\nTime dependency will be ignored");
            periodsSplitOverTimeDependentLocationSetChanges = new Period[]{period};
        }

        return createHeadersByPeriod(task, timeSeriesSetsArray, periodsSplitOverTimeDependentLocationSetChanges);
    }

    /**
     * Builds headers for each period. Non-ANY_TIME periods push their run period into the shared
     * VariableStorage before headers are created, and that run period remains set after the loop.
     */
    private List<Box<Period, FewsTimeSeriesHeaders[]>> createHeadersByPeriod(final TaskRunDescriptor task, final TimeSeriesSet[] timeSeriesSetsArray, final Period[] periodsSplitOverTimeDependentLocationSetChanges) throws DataStoreException
    {
        List<Box<Period, FewsTimeSeriesHeaders[]>> result = new ArrayList<>();
        for (Period period : periodsSplitOverTimeDependentLocationSetChanges)
        {
            final boolean differentRunPeriodByTimeDependentLocationSets = period != Period.ANY_TIME;
            if (differentRunPeriodByTimeDependentLocationSets)
            {
                variableStorage.setRunPeriod(period);
                variableStorage.setRunPeriodDeterminedByTimeDependentLocation(true);
            }
            // headers holds one FewsTimeSeriesHeaders per time series set, in the same order as
            // timeSeriesSetsArray, which the pairing loop below relies on.
            final FewsTimeSeriesHeaders[] headers = variableStorage.createHeaders(timeSeriesSetsArray, period);
            if (function instanceof MultipleForecastsInputWithExtensionFunction)
                filterForecastsOutsideSearchPeriod(task, headers);

            // A split period is dropped when every header collection for it is empty, while
            // ANY_TIME is always kept even if empty.
            final boolean runWithExistingHeaders = period == Period.ANY_TIME || FewsTimeSeriesHeaders.clasz.newArrayFromWhere(headers, h -> !h.isEmpty()).length != 0;
            if (runWithExistingHeaders)
            {
                result.add(new Box<>(period, headers));
                // Rebuilt for every kept period, so after the loop it holds the last kept period.
                // Element i is paired with the headers of its first time series set.
                elementIdHeadersMap = new LinkedHashMap<>();
                for (int i = 0, h = 0; i < inputElementIdList.length; i++) {
                    String s = inputElementIdList[i];
                    FewsTimeSeriesHeaders hs = headers[h];
                    // Steps over this element's sets. For example, element A with 2 variable ids
                    // and element B with 1 pair with headers[0] and headers[2].
                    h += inputElementIdVariableIdsMap.get(s).size();
                    elementIdHeadersMap.put(s, hs);
                }
            }
        }
        return result;
    }

    /**
     * Replaces each element of the given array in place, so the caller's array, which is later
     * stored in the result, holds the filtered headers.
     */
    private void filterForecastsOutsideSearchPeriod(final TaskRunDescriptor task, final FewsTimeSeriesHeaders[] headers)
    {
        final MultipleForecastsInputWithExtensionFunction forecastsInputFunction = ((MultipleForecastsInputWithExtensionFunction) function);
        final Period forecastSearchPeriod = TransformationModuleUtils.getForecastSearchPeriod(task, forecastsInputFunction);
        int maxForecastsPerLocation = forecastsInputFunction.getNumberOfForecastsInExtension();
        for (int i = 0; i < headers.length; i++)
        {
            headers[i] = getNeededHeaders(forecastSearchPeriod, maxForecastsPerLocation, headers[i]);
        }
    }

    /**
     * Keeps headers without an external forecast time, or with one inside the search period. Other
     * forecasts are kept per location, and only the first maxForecastsPerLocation in header order
     * are kept, not the latest. For example, with a limit of 2 and three outside forecasts at one
     * location, the first two are kept.
     */
    private static FewsTimeSeriesHeaders getNeededHeaders(final Period forecastSearchPeriod, final int maxForecastsPerLocation, final FewsTimeSeriesHeaders headers)
    {
        // A limit of 0 disables filtering and returns the same instance.
        if (maxForecastsPerLocation == 0)
            return headers;

        final FewsTimeSeriesHeaders neededHeaders = new FewsTimeSeriesHeaders(0);
        final HashMap<String,Integer> keepCount = new HashMap<>();
        for (int i = 0; i < headers.size(); i++)
        {
            final FewsTimeSeriesHeader header = headers.get(i);
            final long externalForecastTime = header.getExternalForecastTime();
            // Long.MIN_VALUE marks a header with no external forecast time; these never count
            // toward the per-location limit.
            if (externalForecastTime == Long.MIN_VALUE || forecastSearchPeriod.contains(externalForecastTime))
            {
                neededHeaders.add(header);
                continue;
            }

            // merge returns the updated count, so the first outside forecast at a location yields
            // 1.
            final Integer keptOnLocation = keepCount.merge(header.getLocationId(), 1, Integer::sum);
            if (keptOnLocation <= maxForecastsPerLocation)
                neededHeaders.add(header);
        }

        return neededHeaders;
    }

    /**
     * Builds one header collection per output header, so result index i lines up with output
     * header i. Each collection holds the inputs named by that output location's attributes. The
     * single virtual element gets reference 0 and has its own field name as its only variable id.
     */
    private List<Box<Period, FewsTimeSeriesHeaders[]>> createHeadersForInputVariableProviderFunction(FewsTimeSeriesHeaders[] outputTimeSeriesHeadersList, List<String> elementIdList,
        List<Integer> referenceIndexList, Map<String, ArrayList<String>> elementIdVariableIdsMap, TaskRunDescriptor task) throws DataStoreException
    {
        // Exactly one output collection is read below; a longer array is rejected here.
        if (outputTimeSeriesHeadersList.length > 1)
            throw new RuntimeException("this type of transformations can only be used with one output time series");

        final FewsTimeSeriesHeaders outputHeaders = outputTimeSeriesHeadersList[0];

        FewsTimeSeriesHeaders[] inputPropertiesTimeSeriesHeaders = new FewsTimeSeriesHeaders[outputHeaders.size()];

        InputVariableProviderFunction function = (InputVariableProviderFunction) this.function;
        AttributeDef inputVariableAttributeDef = function.getInputVariableAttributeDef();
        if (inputVariableAttributeDef == null)
        {
            throw new RuntimeException("The variable attribute is not defined!");
        }

        // create equivalent virtual elementId that is not explicitly configured
        elementIdList.add(function.getInputFieldName());
        {
            ArrayList<String> variableIdList = new ArrayList<>();
            variableIdList.add(function.getInputFieldName());
            elementIdVariableIdsMap.put(function.getInputFieldName(), variableIdList);
        }
        referenceIndexList.add(0);

        AttributeDef inputLocationAttributeDef = function.getInputLocationAttributeDef();
        if (inputLocationAttributeDef == null)
            throw new RuntimeException("The input location id attribute is not defined!");

        // The location set attribute is consulted only when no location attribute is defined. When
        // both are NONE, the variables are read but no header is added for them.
        AttributeDef inputLocationSetIdAttributeDef = AttributeDef.NONE;
        if (inputLocationAttributeDef == AttributeDef.NONE)
            inputLocationSetIdAttributeDef = function.getInputLocationSetIdAttributeDef();

        RegionConfig regionConfig = task.getRunTime().getRegionConfig();
        for (int i = 0; i < outputHeaders.size(); i++)
        {

            FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(10);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = outputHeaders.get(i);
            Location location = fewsTimeSeriesHeader.getLocation();
            // Attributes are read as valid at Long.MAX_VALUE, that is, their latest values. The
            // count of variable values drives the loop, and index j is used to read the matching
            // location or location set value.
            int variableCount = location.getAttributes(Long.MAX_VALUE).getValueCount(inputVariableAttributeDef);
            for (int j = 0; j < variableCount; j++)
            {
                String variableId = location.getAttributes(Long.MAX_VALUE).getText(task, inputVariableAttributeDef, j);
                if (variableId == null)
                {
                    throw new RuntimeException("There is no value available for the variable attribute " + inputVariableAttributeDef.getId() + " for output location " + location);
                }
                else
                {
                    // A location attribute maps variable j to one input location; a location set
                    // attribute maps it to every location of the named set, in set order.
                    if (inputLocationAttributeDef != AttributeDef.NONE)
                    {
                        String id = location.getAttributes(Long.MAX_VALUE).getText(task, inputLocationAttributeDef, j);
                        if (id == null)
                        {
                            throw new RuntimeException("There is no value available for input location attribute " + inputLocationAttributeDef.getId() + " for output location " + location);
                        }
                        else
                        {
                            addInputLocationHeader(headers, variableId, id, regionConfig);
                        }
                    }
                    else if (inputLocationSetIdAttributeDef != AttributeDef.NONE)
                    {
                        LocationSets locationSets = regionConfig.getLocationSets();

                        String locationSetId = location.getAttributes(Long.MAX_VALUE).getText(task, inputLocationSetIdAttributeDef, j);
                        if (locationSetId == null)
                        {
                            throw new RuntimeException("There is no value available for input location attribute " + inputLocationAttributeDef.getId() + " for output location " + location);
                        }
                        else
                        {
                            LocationSet locationSet = locationSets.get(locationSetId);
                            if (locationSet == null)
                            {
                                throw new RuntimeException("There is no location set available with id " + locationSetId);
                            }
                            else
                            {
                                for (int k = 0; k < locationSet.size(); k++)
                                {
                                    Location componentLocation = locationSet.get(k);
                                    addInputLocationHeader(headers, variableId, componentLocation.getId(), regionConfig);
                                }
                            }
                        }
                    }
                }
            }
            // Headers for one output location can mix several variables and locations in a single
            // collection.
            inputPropertiesTimeSeriesHeaders[i] = headers;
        }
        // The flags array is not refilled on this path.
        inputElementIdList = Clasz.strings.newArrayFrom(elementIdList);
        inputReferenceList = IntArrayUtils.unbox(referenceIndexList.toArray(Clasz.boxedIntegers.emptyArray()));
        inputElementIdVariableIdsMap = elementIdVariableIdsMap;

        final List<Box<Period, FewsTimeSeriesHeaders[]>> result = new ArrayList<>();
        result.add(new Box<>(Period.ANY_TIME, inputPropertiesTimeSeriesHeaders));
        return result;
    }

    /**
     * Appends to the given collection the header built from the time series set stored for this
     * variable and location, together with the region's Location for that id.
     */
    private void addInputLocationHeader(FewsTimeSeriesHeaders orderedOutputTimeSeriesHeaders, String variableId, String locationId, RegionConfig regionConfig) throws DataStoreException
    {
        final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSetFromVariableId(variableId, locationId);
        final Location location = regionConfig.getLocations().get(locationId);
        FewsTimeSeriesHeader inputHeader = variableStorage.createHeader(timeSeriesSet, location);

        orderedOutputTimeSeriesHeaders.add(inputHeader);
    }

    /**
     * Uses the variable-specific absolute extension when the function provides one; otherwise it
     * returns the shared extension unchanged.
     */
    private long getCurrentExtension(String variableId, long extension)
    {
        long currentExtension = extension;
        if (this.function instanceof ExtendViewPeriodWithInputVariableDependentLengthFunction)
        {
            ExtendViewPeriodWithInputVariableDependentLengthFunction f = (ExtendViewPeriodWithInputVariableDependentLengthFunction) this.function;
            currentExtension = f.getAbsoluteExtensionOfViewPeriodForInputVariable(variableId, extension);
        }
        return currentExtension;
    }

    /**
     * Read-only view of the element-to-headers pairing from the last period that
     * createHeadersByPeriod kept.
     */
    public Map<String, FewsTimeSeriesHeaders> getElementIdHeadersMap()
    {
        return Collections.unmodifiableMap(elementIdHeadersMap);
    }
}
