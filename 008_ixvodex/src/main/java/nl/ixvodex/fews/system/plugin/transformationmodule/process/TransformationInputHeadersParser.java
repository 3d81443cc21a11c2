/*
 * Builds the input time series headers a transformation needs, plus the per-element bookkeeping
 * used later to inject data. The getters read fields that only retrieveInputTimeSeriesHeaders
 * fills, so it must run first. Provider functions take a separate path that derives headers from
 * attributes of the output locations. Every other function gathers one time series set per
 * configured reference, preceded by the variables of an expression when the function is expression
 * based, and has VariableStorage build the headers. The element id list, reference list and
 * variable id map line up by element, while the location flags line up with the retrieved sets.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExpressionBasedInputVariableLoadingFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ExtendViewPeriodWithInputVariableDependentLengthFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputDataLoadingType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.InputVariableProviderFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.OnlyExtendNonEquidistantInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.persistence.VariableStorage;
import nl.ixvodex.util.BooleanArrayUtils;
import nl.ixvodex.util.IntArrayUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Resolves the input time series headers of a transformation function and records, per input element,
 * its id, the index of its first reference and the variable ids it uses.
 */
class TransformationInputHeadersParser {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Configured references per input element id; its key order decides the element order after
	 * any expression element.
	 */
	private final Map<String, InputVariableComplexType[]> inputVariableComplexTypeMap;
	private final VariableStorage variableStorage;
	private final Function function;
	private final FunctionBaseComplexType functionBaseComplexType;

	/**
	 * Element ids in processing order; when present, the expression field or the provider field
	 * comes first.
	 */
	private String[] inputElementIdList = null;
	/**
	 * For each element, the number of references counted before it, which is the index of its
	 * first reference.
	 */
	private int[] inputReferenceList = null;
	private Map<String, ArrayList<String>> inputElementIdVariableIdsMap = null;
	/**
	 * One flag per retrieved time series set, filled by VariableStorage through a one-slot array
	 * and returned by getImplicitMatchingPerVariable.
	 */
	private boolean[] singleLocationIdConfiguredPerVariable = null;
	/**
	 * Maps each element id to the headers of its first set; filled only by the non-provider path.
	 */
	private LinkedHashMap<String, FewsTimeSeriesHeaders> elementIdHeadersMap;

	TransformationInputHeadersParser(Map<String, InputVariableComplexType[]> inputVariableComplexTypeMap, VariableStorage variableStorage, Function function, FunctionBaseComplexType functionBaseComplexType) {
		this.inputVariableComplexTypeMap = inputVariableComplexTypeMap;
		this.variableStorage = variableStorage;
		this.function = function;
		this.functionBaseComplexType = functionBaseComplexType;
	}

	String[] getInputElementIdList() {
		return inputElementIdList;
	}

	int[] getInputReferenceList() {
		return inputReferenceList;
	}

	Map<String, ArrayList<String>> getInputElementIdVariableIdsMap() {
		return inputElementIdVariableIdsMap;
	}

	boolean[] getImplicitMatchingPerVariable() {
		return singleLocationIdConfiguredPerVariable;
	}

	/**
	 * Returns one headers entry per retrieved set, or one per output series for provider
	 * functions. extension is the base view-period extension, which functions with input-dependent
	 * lengths may replace per input.
	 */
	FewsTimeSeriesHeaders[] retrieveInputTimeSeriesHeaders(long extension, FewsTimeSeriesHeaders[] outputHeaders, TaskRunDescriptor descriptor) throws Exception {
		List<TimeSeriesSet> timeSeriesSetList = new ArrayList<TimeSeriesSet>();
		List<Boolean> singleLocationIdConfiguredList = new ArrayList<Boolean>();
		TimeSeriesSet timeSeriesSet;

		// Extending irregular time steps defaults to on for OnlyExtendNonEquidistantInputFunction;
		// an ExtendViewPeriodInputFunction's own answer overrides that default.
		boolean extendIrregularTimeStep = function instanceof OnlyExtendNonEquidistantInputFunction;
		if (function instanceof ExtendViewPeriodInputFunction) {
			extendIrregularTimeStep = ((ExtendViewPeriodInputFunction) function).extendNonEquidistantInput();
		}
		variableStorage.setExtendIrregularTimeStep(extendIrregularTimeStep);

		int referenceCounter = 0;

		List<String> inputElementIdList1 = new ArrayList<>();
		List<Integer> inputReferenceList1 = new ArrayList<>();
		Map<String, ArrayList<String>> inputElementIdVariableIdsMap1 = new LinkedHashMap<>();


		// Provider functions build headers from output location attributes and skip the configured
		// input elements entirely.
		if (function instanceof InputVariableProviderFunction) {
			return createHeadersForInputVariableProviderFunction(outputHeaders, inputElementIdList1, inputReferenceList1, inputElementIdVariableIdsMap1, descriptor);
		}
		if (function instanceof ExpressionBasedInputVariableLoadingFunction) {
			final ExpressionBasedInputVariableLoadingFunction inputVariableLoadingFunction = (ExpressionBasedInputVariableLoadingFunction) function;
			// The expression variable ids must be initialized from the storage before they can be
			// read back.
			inputVariableLoadingFunction.initializeExpressionVariableIds(variableStorage.getVariableIds(functionBaseComplexType));
			final String[] expressionVariableIds = inputVariableLoadingFunction.getExpressionVariableIds();
			if (log.isDebugEnabled()) {
				log.debug("Transformation is an expression based input variable loading function, transformation has " + expressionVariableIds.length + " variables in its expression.");
			}
			// All expression variables form a single element named after the expression field,
			// with reference index 0 because it is added first.
			if (expressionVariableIds.length > 0) {
				final String expressionVariablesFieldName = inputVariableLoadingFunction.getExpressionVariablesFieldName();
				inputElementIdList1.add(expressionVariablesFieldName);
				inputReferenceList1.add(referenceCounter);
				ArrayList<String> variableIdsList = new ArrayList<String>();
				for (String variableId : expressionVariableIds) {
					if (log.isDebugEnabled()) {
						log.debug("Creating headers for variable " + variableId);
					}
					try {
						long currentExtension = getCurrentExtension(variableId, extension);
						boolean[] singleLocationFlag = new boolean[1];
						// No complex type is passed here, so the set is resolved from the variable
						// id alone.
						timeSeriesSet = variableStorage.retrieveInputTimeSeriesSet(variableId, null, functionBaseComplexType, currentExtension, singleLocationFlag);
						referenceCounter++;
						singleLocationIdConfiguredList.add(singleLocationFlag[0]);
						timeSeriesSetList.add(timeSeriesSet);
						variableIdsList.add(variableId);
					} catch (Exception e) {
						if (log.isDebugEnabled()) {
							log.debug("Error while retrieving time series for variable " + variableId + " as input for transformation: " + function.getClass().getSimpleName(), e);
						}
						// Each failure is logged at debug level and rethrown wrapped, so one bad
						// variable aborts the whole header retrieval.
						throw new Exception(e);
					}
				}
				inputElementIdVariableIdsMap1.put(expressionVariablesFieldName, variableIdsList);
			}
		}

		// With location set loading, a reference counts once per original location of its set
		// instead of once, which shifts the reference indices of later elements.
		boolean locationSetLoading = function instanceof InputDataLoadingType && ((InputDataLoadingType) function).getInputDataLoadingType() == InputDataLoadingType.Type.LOCATION_SET;

		//Loop over all input elements
		for (String inputElement : inputVariableComplexTypeMap.keySet()) {
			inputElementIdList1.add(inputElement);
			inputReferenceList1.add(referenceCounter);

			// The extension is chosen by element id here, whereas expression variables use their
			// variable id.
			long currentExtension = getCurrentExtension(inputElement, extension);

			InputVariableComplexType[] inputVariableComplexTypes = inputVariableComplexTypeMap.get(inputElement);
			ArrayList<String> variableIdsList = new ArrayList<String>();
			//Loop over all (implicit) references for the specific input element
			for (InputVariableComplexType inputVariableComplexType : inputVariableComplexTypes) {
				try {
					boolean[] singleLocationFlag = new boolean[1];
					timeSeriesSet = variableStorage.retrieveInputTimeSeriesSet(inputVariableComplexType, functionBaseComplexType, currentExtension, singleLocationFlag);
					if (locationSetLoading) {
						// Example: a set with 4 original locations adds 4, so if this element
						// started at reference 0, the next element starts at 4.
						referenceCounter += timeSeriesSet.getOriginalLocations(variableStorage.getGeometryAndRelationPeriod()).size();
					} else {
						referenceCounter++;
					}
					singleLocationIdConfiguredList.add(singleLocationFlag[0]);
					final LocationSet locationSet = timeSeriesSet.getLocationSet();
					// A time-dependent constraint only produces a warning; the set is still used
					// as retrieved.
					if (locationSet != null && locationSet.hasTimeDependentConstraint()) {
						log.warn("Time dependent constraint used in location set " + locationSet.getId() + " this is not supported in the transformation module in this FEWS version but will be supported from 2020.01 onwards. Whole constraint will be ignored");
					}
					timeSeriesSetList.add(timeSeriesSet);
					// A null entry is recorded when the type has no sequence, so the list keeps
					// one entry per set added for this element.
					variableIdsList.add((inputVariableComplexType.getInputVariableComplexTypeSequence() != null) ? inputVariableComplexType.getInputVariableComplexTypeSequence().getVariableId() : null);
				} catch (Exception e) {
					if (log.isDebugEnabled()) {
						log.debug("Error while retrieving time series as input for transformation: " + function.getClass().getSimpleName());
					}
					throw new Exception(e);
				}
			}
			inputElementIdVariableIdsMap1.put(inputElement, variableIdsList);
		}
		// The results are stored only after every element succeeded, so an exception leaves the
		// earlier results in place.
		inputElementIdList = inputElementIdList1.toArray(new String[inputElementIdList1.size()]);
		inputReferenceList = IntArrayUtils.unbox(inputReferenceList1.toArray(new Integer[inputReferenceList1.size()]));
		inputElementIdVariableIdsMap = inputElementIdVariableIdsMap1;
		singleLocationIdConfiguredPerVariable = BooleanArrayUtils.unbox(singleLocationIdConfiguredList.toArray(new Boolean[singleLocationIdConfiguredList.size()]));


		TimeSeriesSet[] allTimeSeriesSets = timeSeriesSetList.toArray(new TimeSeriesSet[timeSeriesSetList.size()]);
		// Headers for all sets are built in one call and indexed in the same order as
		// timeSeriesSetList.
		FewsTimeSeriesHeaders[] allHeaders = variableStorage.createHeader(allTimeSeriesSets);

		// Each element id is paired with the headers of its first retrieved set.
		elementIdHeadersMap = new LinkedHashMap<String, FewsTimeSeriesHeaders>();
		int setIndex = 0;
		// The size of each element's variable id list steps setIndex to the next element's first
		// set. Example: an expression element with 3 variables, then element A with 2 references
		// and B with 1, gives allHeaders[0], [3] and [5].
		for (int i = 0; i < inputElementIdList.length; i++) {
			elementIdHeadersMap.put(inputElementIdList[i], allHeaders[setIndex]);
			setIndex += inputElementIdVariableIdsMap.get(inputElementIdList[i]).size();
		}

		return allHeaders;
	}

	private FewsTimeSeriesHeaders[] createHeadersForInputVariableProviderFunction(FewsTimeSeriesHeaders[] outputHeaders, List<String> inputElementIdList1, List<Integer> inputReferenceList1, Map<String, ArrayList<String>> inputElementIdVariableIdsMap1, TaskRunDescriptor descriptor) throws DataStoreException {
		// More than one output is refused; the series of the single output each get their own list
		// of input headers.
		if (outputHeaders.length > 1) {
			throw new RuntimeException("this type of transformations can only be used with one output time series");
		}

		final FewsTimeSeriesHeaders outputHeader = outputHeaders[0];
		final FewsTimeSeriesHeaders[] result = new FewsTimeSeriesHeaders[outputHeader.size()];

		final InputVariableProviderFunction providerFunction = (InputVariableProviderFunction) function;
		final nl.ixvodex.fews.system.data.config.region.AttributeDef variableAttributeDef = providerFunction.getInputVariableAttributeDef();
		if (variableAttributeDef == null) {
			throw new RuntimeException("The variable attribute is not defined!");
		}
		// The provider's input field is the only element; it also serves as its sole variable id,
		// and its reference index is 0.
		inputElementIdList1.add(providerFunction.getInputFieldName());
		ArrayList<String> variableIdList = new ArrayList<String>();
		variableIdList.add(providerFunction.getInputFieldName());
		inputElementIdVariableIdsMap1.put(providerFunction.getInputFieldName(), variableIdList);
		inputReferenceList1.add(0);

		final nl.ixvodex.fews.system.data.config.region.AttributeDef locationIdAttributeDef = providerFunction.getInputLocationAttributeDef();
		if (locationIdAttributeDef == null) {
			throw new RuntimeException("The input location id attribute is not defined!");
		}

		nl.ixvodex.fews.system.data.config.region.AttributeDef locationSetIdAttributeDef = AttributeDef.NONE;
		// A location set attribute is consulted only when no location id attribute is defined
		// (NONE).
		if (locationIdAttributeDef == AttributeDef.NONE) {
			locationSetIdAttributeDef = providerFunction.getInputLocationSetIdAttributeDef();
		}

		final RegionConfig regionConfig = descriptor.getRunTime().getRegionConfig();
		// Builds one headers entry per output series from the attributes of that series' location.
		for (int i = 0; i < outputHeader.size(); i++) {
			final FewsTimeSeriesHeaders headers = new FewsTimeSeriesHeaders(10);
			final Location location = outputHeader.get(i).getLocation();
			final int variableAttributeCount = location.getAttributes(Long.MAX_VALUE).getValueCount(variableAttributeDef);
			// Value j of the variable attribute pairs with value j of the location or location set
			// attribute. Example: variable values v0, v1 and location values l0, l1 give headers
			// for (v0,l0) and (v1,l1).
			for (int j = 0; j < variableAttributeCount; j++) {
				final String variableId = location.getAttributes(Long.MAX_VALUE).getText(descriptor, variableAttributeDef, j);
				if (variableId == null) {
					throw new RuntimeException("There is no value available for the variable attribute " +
					                           variableAttributeDef.getId() + " for output location " + location);
				}
				// When both location attributes are NONE, no header is added for this variable
				// value.
				if (locationIdAttributeDef != AttributeDef.NONE) {
					final String inputLocationId = location.getAttributes(Long.MAX_VALUE).getText(descriptor, locationIdAttributeDef, j);
					if (inputLocationId == null) {
						throw new RuntimeException("There is no value available for input location attribute " +
						                           locationIdAttributeDef.getId() + " for output location " + location);
					}
					addInputLocationHeader(headers, variableId, inputLocationId, regionConfig);
				} else if (locationSetIdAttributeDef != AttributeDef.NONE) {
					final LocationSets locationSets = regionConfig.getLocationSets();
					final String inputLocationSetId = location.getAttributes(Long.MAX_VALUE).getText(descriptor, locationSetIdAttributeDef, j);
					if (inputLocationSetId == null) {
						throw new RuntimeException("There is no value available for input location attribute " +
						                           locationSetIdAttributeDef.getId() + " for output location " + location);
					}
					final LocationSet locationSet  = locationSets.get(inputLocationSetId);
					if (locationSet == null) {
						throw new RuntimeException("There is no location set available with id " + inputLocationSetId);
					}
					// Every location of the named set receives a header for this variable.
					for (int k = 0; k < locationSet.size(); k++) {
						addInputLocationHeader(headers, variableId, locationSet.get(k).getId(), regionConfig);
					}
				}
			}
			result[i] = headers;
		}
		// This path sets only the element, reference and variable id results; the location flags
		// and the element header map keep their previous values.
		inputElementIdList = inputElementIdList1.toArray(new String[0]);
		inputReferenceList = IntArrayUtils.unbox(inputReferenceList1.toArray(new Integer[0]));
		inputElementIdVariableIdsMap = inputElementIdVariableIdsMap1;
		return result;
	}

	private void addInputLocationHeader(FewsTimeSeriesHeaders headers, String variableId, String locationId, RegionConfig regionConfig) throws DataStoreException {
		// The set is resolved from the variable id and location id, and its header is built for
		// the matching region location.
		final TimeSeriesSet timeSeriesSet = variableStorage.getTimeSeriesSetFromVariableId(variableId, locationId);
		final Location location = regionConfig.getLocations().get(locationId);
		headers.add(variableStorage.createHeader(timeSeriesSet, location));
	}


	private long getCurrentExtension(String inputElement, long extension) {
		long currentExtension = extension;
		// Functions with input-dependent view periods get an absolute extension per input; all
		// others use the base value unchanged.
		if (function instanceof ExtendViewPeriodWithInputVariableDependentLengthFunction) {
			currentExtension = ((ExtendViewPeriodWithInputVariableDependentLengthFunction) function).getAbsoluteExtensionOfViewPeriodForInputVariable(inputElement, extension);
		}
		return currentExtension;
	}

	/**
	 * A read-only view of the map that only the non-provider path of
	 * retrieveInputTimeSeriesHeaders fills.
	 */
	public Map<String, FewsTimeSeriesHeaders> getElementIdHeadersMap() {
		return Collections.unmodifiableMap(elementIdHeadersMap);
	}
}
