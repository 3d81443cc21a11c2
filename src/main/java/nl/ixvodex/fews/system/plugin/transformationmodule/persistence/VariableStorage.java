/*
 * Resolves transformation variables into time series sets and reads, creates headers for and
 * writes their time series, all through one shared TimeSeriesView. A variable id is looked up
 * first in the local definitions of the given function complex type, found by reflection and
 * cached per function object, then in the global definitions given to the constructor. Range-limit
 * variables use a separate cache per range group. Many methods change view settings such as local
 * datum, view period extension and time shifting, and set only some of them back. The fields
 * isConvertDatum and checkForMissing keep the flags of the last resolved set for later
 * createHeaders, header reads and missing-value checks, so sets must be resolved before these are
 * called.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.persistence;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexTypeSequence;
import nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType;
import nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoice;
import nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence;
import nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup;
import nl.ixvodex.fews.castor.TimeSeriesSequenceGroup;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.VariableDefinitionComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ForecastLoopFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleCombiningOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleGeneratingOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds per-run lookup caches and flags, so one instance serves one transformation run and its
 * calls are order-sensitive.
 */
public class VariableStorage {
	private static final Logger log = Logger.getLogger(VariableStorage.class);
	/**
	 * Passed to TimeSeriesSet.createFromCastor for every set built here; the constructor does not
	 * check it for null.
	 */
	private final ConfigFile configFile;
	/**
	 * When true, writeTimeSeriesArrays logs a configuration error for each array whose set is
	 * missing or not temporary, but still writes all arrays.
	 */
	private boolean outputOnlyTemporary = false;
	/**
	 * Global definitions keyed by variable id, built once in the constructor; consulted only after
	 * the local definitions of a function or range group.
	 */
	private final Map<String, VariableDefinitionComplexType> globalVariableDefinitionsHashMap;
	/**
	 * Lazily filled cache of local definitions per function complex type, compared as HashMap
	 * keys; calls without a function complex type store an empty map under the null key, so they
	 * see only globals.
	 */
	private Map<FunctionBaseComplexType, Map<String, InputVariableExpressionBasedFunctionComplexType>> functionComplexTypeVariableDefinitionsHashMap = new HashMap<FunctionBaseComplexType, Map<String, InputVariableExpressionBasedFunctionComplexType>>();
	/**
	 * Lazily filled cache of range-limit definitions per range group; a group with a duplicate id
	 * throws before anything is cached for it.
	 */
	private Map<RangeTransformationsSequenceGroup, Map<String, VariableDefinitionComplexType>> rangeTransformationsSequenceGroupVariableDefinitionsHashMap = new HashMap<RangeTransformationsSequenceGroup, Map<String, VariableDefinitionComplexType>>();

	/**
	 * Every read, write and header creation goes through this view, and its settings are changed
	 * by many methods here and persist between calls.
	 */
	private final TimeSeriesView timeSeriesView;
	private final DataStore dataStore;
	/**
	 * Run period made relative to the view's system time by setRunPeriod; when non-null it
	 * replaces the relative view period of every set built by createTimeSeriesSetFromComplexType.
	 */
	private RelativePeriod relativeRunPeriod = null;
	// Booleans to indicate if a conversion to a global datum is needed
	private boolean isConvertDatum = false;
	/**
	 * Datum flag each resolved set was built with; createHeaders compares these with the shared
	 * flag, so every set passed there must have been resolved here to have an entry, since a
	 * missing entry cannot be unboxed.
	 */
	private Map<TimeSeriesSet,Boolean> isConvertDatumMap= new LinkedHashMap<>();
	/**
	 * checkMissing setting of the last resolved time series set; checkForMissingValues does
	 * nothing while it is false.
	 */
	private boolean checkForMissing = false;

	/**
	 * Only read by writeTimeSeriesArrays, so it must be set before writing.
	 */
	public void setOutputOnlyTemporary(boolean onlyTemporary) {
		outputOnlyTemporary = onlyTemporary;
	}

	/**
	 * Only the three multiple-time function types consult the function; every other type always
	 * sees unreliables. For example MULTIPLE_TIME with a function that does not implement
	 * UseUnreliableInputValueFunction hides them, and one that does shows them only when
	 * useUnreliables returns true.
	 */
	public void setUnreliablesVisible(Function function, FunctionType functionType) {
		boolean needUnreliables = functionType == FunctionType.MULTIPLE_TIME ||
				functionType == FunctionType.MULTIPLE_TIME_MULTIPLE_ARRAY_INPUT_MULTIPLE_ARRAY_OUTPUT ||
				functionType == FunctionType.MULTIPLE_TIME_MULTIPLE_ARRAY_INPUT_VARIABLE_OUTPUT;
		if (!needUnreliables) {
			timeSeriesView.setUnreliablesVisible(true);
			return;
		}
		boolean unreliablesVisible = function instanceof UseUnreliableInputValueFunction &&
				((UseUnreliableInputValueFunction) function).useUnreliables();
		timeSeriesView.setUnreliablesVisible(unreliablesVisible);
	}

	public void setRetrieveMultipleForecasts(Function function) throws Exception {
		// A multiple-forecasts function supplies both the count per search period and the search
		// periods.
		if (function instanceof MultipleForecastsInputFunction) {
			timeSeriesView.setForecastSearchCountPerSearchPeriod(((MultipleForecastsInputFunction) function)
					.getNumberOfForecasts());
			timeSeriesView.setForecastSearchPeriods(((MultipleForecastsInputFunction) function)
					.getForecastSearchPeriod());
		} else if (function instanceof ForecastLoopFunction && ((ForecastLoopFunction) function)
				.getForecastLoopSearchPeriod() != Period.NEVER) {
			// A forecast loop function with a search period other than Period.NEVER gets an
			// unlimited count over its loop period.
			timeSeriesView.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
			timeSeriesView.setForecastSearchPeriods(((ForecastLoopFunction) function)
					.getForecastLoopSearchPeriod());
		} else {
			// Every other function resets count and periods, so the search settings of a previous
			// function do not carry over on the shared view.
			timeSeriesView.setForecastSearchCountPerSearchPeriod(0);
			timeSeriesView.setForecastSearchPeriods(Period.clasz.emptyArray());
		}
	}

	public void setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(boolean removeEmptyEnsembleMembers) {
		// Maps the boolean onto the two enum values, true to ALWAYS and false to NEVER.
		timeSeriesView
				.setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(removeEmptyEnsembleMembers ? TimeSeriesView.RemoveEmptyDynamicEnsembleMembersForReadCompleteForecast.ALWAYS :
					TimeSeriesView.RemoveEmptyDynamicEnsembleMembersForReadCompleteForecast.NEVER);
	}

	public void setRemoveDeletedOnRead(boolean removeDeletedOnRead) {
		timeSeriesView.setRemoveDeletedOnRead(removeDeletedOnRead);
	}

	/**
	 * Returns the rating curve as a time series array for the given period;
	 * getRatingCurve(Location, QualifierSet) instead returns a RatingCurve at the view's system
	 * time.
	 */
	public TimeSeriesArray getRatingCurve(Period geometryAndRelationPeriod, Location location,
	                                      QualifierSet qualifierSets) throws Exception {
		return timeSeriesView.readRatingCurve(geometryAndRelationPeriod, location, qualifierSets);
	}

	public TimeSeriesArray getLookupTable(Location location,
	                                      Parameter parameter1,
	                                      Parameter parameter2,
	                                      QualifierSet qualifierSets) throws Exception {
		// The irregular time step extension is switched on only if it was off, and switched off
		// again after the read, so a caller that had it on keeps it on.
		boolean oldValue = timeSeriesView.isExtendIrregularTimeStepPeriod();
		if (!oldValue) {
			timeSeriesView.setExtendIrregularTimeStepPeriod(true);
		}

		// The header is built from the location, both parameters and qualifiers and read as a
		// single array.
		FewsTimeSeriesHeader header = timeSeriesView
				.createReadLookupTableHeader(location, parameter1, parameter2, qualifierSets);
		TimeSeriesArray timeSeriesArray = timeSeriesView.read(header);

		if (!oldValue) {
			timeSeriesView.setExtendIrregularTimeStepPeriod(false);
		}

		return timeSeriesArray;
	}

	/**
	 * The view, definitions and data store are required; configFile may be null.
	 */
	public VariableStorage(VariableDefinitionComplexType[] variableDefinitionComplexTypes,
	                       TimeSeriesView timeSeriesView, DataStore storage, ConfigFile configFile) throws Exception {
		if (timeSeriesView == null) {
			throw new IllegalArgumentException("VariableStorage: timeSeriesView == null");
		}
		if (variableDefinitionComplexTypes == null) {
			throw new IllegalArgumentException("VariableStorage: variableDefinitionComplexTypes == null");
		}
		if (storage == null) {
			throw new IllegalArgumentException("VariableStorage: dataStore == null");
		}
		this.timeSeriesView = timeSeriesView;
		// Global definitions are indexed once by variable id.
		globalVariableDefinitionsHashMap =
				TransformationModuleUtils.getVariableDefinitionsMap(variableDefinitionComplexTypes);
		dataStore = storage;
		this.configFile = configFile;
	}

	/**
	 * Accepts either a variable reference or an embedded time series set; both paths update the
	 * shared datum and missing-value flags and record the set in isConvertDatumMap. Index 0 of
	 * allLocationIdSequencesYieldASingleLocation is filled as an out-parameter.
	 */
	public TimeSeriesSet retrieveInputTimeSeriesSet(InputVariableComplexType inputVariable,
	                                                FunctionBaseComplexType functionComplexType,
	                                                long viewPeriodExtensionMillis,
	                                                boolean[] allLocationIdSequencesYieldASingleLocation)
			throws Exception {

		// The reference path resolves via local, global and template definitions; a null location
		// id there falls back to the definition's own location.
		if (inputVariable.getInputVariableComplexTypeSequence() != null) {
			InputVariableComplexTypeSequence sequence = inputVariable.getInputVariableComplexTypeSequence();
			if (log.isDebugEnabled()) {
				log.debug("creating a timeseries set using variable id: " + sequence.getVariableId());
			}
			return retrieveTimeSeriesSet(sequence.getVariableId(), sequence.getLocationId(), functionComplexType,
			                             viewPeriodExtensionMillis, allLocationIdSequencesYieldASingleLocation);
		}

		if (inputVariable.getTimeSeriesSequenceGroup() != null) {
			TimeSeriesSequenceGroup timeSeriesSequenceGroup = inputVariable.getTimeSeriesSequenceGroup();
			TimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesSequenceGroup.getTimeSeriesSet();
			if (timeSeriesSetComplexType == null) {
				throw new IllegalArgumentException(
						"VariableStorage: timeSeriesSequenceGroup does not contain a time series set specification.");
			}
			// Same steps as the private retrieveTimeSeriesSet, but with no location override.
			isConvertDatum = isConvertDatum(timeSeriesSequenceGroup);
			checkForMissing = timeSeriesSequenceGroup.getCheckMissing();
			TimeSeriesSet timeSeriesSet = createTimeSeriesSetFromComplexType(timeSeriesSetComplexType, null,
			                                                                 viewPeriodExtensionMillis,
			                                                                 allLocationIdSequencesYieldASingleLocation);
			isConvertDatumMap.put(timeSeriesSet,isConvertDatum);
			return timeSeriesSet;
		}

		// Reached when the variable holds neither a reference nor an embedded set.
		throw new IllegalArgumentException(
				"VariableStorage: inputVariableComplexType does not contain a variable specification.");
	}

	/**
	 * One read per header group, results in the same order; unlike the single-group overloads this
	 * one does not touch the view's local-datum setting.
	 */
	public TimeSeriesArrays[] readTimeSeriesArrays(final FewsTimeSeriesHeaders[] headers)
			throws DataStoreException {
		final TimeSeriesArrays[] timeSeriesArrays = new TimeSeriesArrays[headers.length];
		for (int i = 0; i < timeSeriesArrays.length; i++) {
			timeSeriesArrays[i] = timeSeriesView.read(headers[i]);
		}
		return timeSeriesArrays;
	}

	public TimeSeriesArray[] readTimeSeriesArrays(FewsTimeSeriesHeaders headers,
	                                              long viewPeriodExtensionMillis) {
		// The extension is set on the view before the headers are renewed and stays set after the
		// call.
		timeSeriesView.setViewPeriodExtensionMillis(viewPeriodExtensionMillis);
		FewsTimeSeriesHeaders fewsTimeSeriesHeaders = null;
		try {
			fewsTimeSeriesHeaders = timeSeriesView.renewTimeSeriesHeaders(headers);
		} catch (DataStoreException e) {
			// Renewal errors are rethrown unchecked so the method needs no throws clause.
			throw new RuntimeException(e);
		}
		return readTimeSeriesArrays(fewsTimeSeriesHeaders);
	}

	public TimeSeriesArray[] readTimeSeriesArrays(FewsTimeSeriesHeaders headers,
	                                              Period geometryAndRelationPeriod) {
		// The geometry and relation period stays set on the view after the read.
		timeSeriesView.setGeometryAndRelationPeriod(geometryAndRelationPeriod);
		return readTimeSeriesArrays(headers);
	}

	public TimeSeriesArray[] readTimeSeriesArrays(FewsTimeSeriesHeaders headers) {
		TimeSeriesArrays timeSeriesArrays = null;
		try {
			// Headers are renewed with local datum off exactly when the shared isConvertDatum flag
			// is on, so the renewed headers carry the datum choice of the last resolved set.
			timeSeriesView.setLocalDatum(!isConvertDatum);
			FewsTimeSeriesHeaders fewsTimeSeriesHeaders = timeSeriesView
					.renewTimeSeriesHeaders(headers);
			// Local datum is set back to true before the read, the state the other methods here
			// also leave it in.
			timeSeriesView.setLocalDatum(true);
			timeSeriesArrays = timeSeriesView
					.read(fewsTimeSeriesHeaders);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		// Copies the container into a plain array in the same order.
		TimeSeriesArray[] timeSeriesArraysToReturn = new TimeSeriesArray[timeSeriesArrays.size()];
		for (int i = 0; i < timeSeriesArraysToReturn.length; i++) {
			timeSeriesArraysToReturn[i] = timeSeriesArrays.get(i);
		}
		return timeSeriesArraysToReturn;
	}

	/**
	 * Inputs are always read as read-only clones. For an embedded set the datum flag is taken from
	 * that set alone and the shared datum flag is left as it is; the missing-value flag is set from it.
	 */
	public TimeSeriesArrays retrieveInputTimeSeriesArrays(InputVariableComplexType inputVariable,
	                                                      FunctionBaseComplexType functionComplexType,
	                                                      long viewPeriodExtensionMillis,
	                                                      boolean[] allLocationIdSequencesYieldASingleLocation)
			throws Exception {
		// The reference path always reads read-only clones and updates the shared flags through
		// the private retrieveTimeSeriesSet; it runs no missing-value check here.
		if (inputVariable.getInputVariableComplexTypeSequence() != null) {
			InputVariableComplexTypeSequence sequence = inputVariable.getInputVariableComplexTypeSequence();
			if (log.isDebugEnabled()) {
				log.debug("retrieving input variable using variable id: " + sequence.getVariableId());
			}
			return retrieveTimeSeriesArrays(sequence.getVariableId(), sequence.getLocationId(),
			                                functionComplexType, viewPeriodExtensionMillis,
			                                true, allLocationIdSequencesYieldASingleLocation);

		}
		if (inputVariable.getTimeSeriesSequenceGroup() != null) {
			TimeSeriesSequenceGroup timeSeriesSequenceGroup = inputVariable.getTimeSeriesSequenceGroup();
			TimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesSequenceGroup.getTimeSeriesSet();
			if (timeSeriesSetComplexType == null) {
				throw new IllegalArgumentException(
						"VariableStorage: timeSeriesSequenceGroup does not contain a time series set specification.");
			}
			// Kept local and passed to the read explicitly, so this path leaves the shared
			// isConvertDatum flag unchanged.
			boolean convertDatum = isConvertDatum(timeSeriesSequenceGroup);
			checkForMissing = timeSeriesSequenceGroup.getCheckMissing();
			TimeSeriesSet timeSeriesSet = createTimeSeriesSetFromComplexType(timeSeriesSetComplexType, null,
			                                                                 viewPeriodExtensionMillis, allLocationIdSequencesYieldASingleLocation);
		
			TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(timeSeriesSet, convertDatum, true);
			// The shared flag was set from the same group just above, so checkForMissingValues
			// will not return early here.
			if (timeSeriesSequenceGroup.getCheckMissing()) {
				checkForMissingValues(timeSeriesArrays);
			}
			return timeSeriesArrays;
		} else {
			throw new IllegalArgumentException(
					"VariableStorage: inputVariableComplexType does not contain a variable specification.");
		}
	}

	/**
	 * Checks only arrays with a FewsTimeSeriesHeader whose parameter disallows missing values,
	 * collects every offending array into one message and throws once at the end. For example,
	 * with one array missing two periods the message gets one line holding its header, " periods:
	 * " and both periods, each followed by ", ".
	 */
	public void checkForMissingValues(TimeSeriesArrays timeSeriesArrays) throws Exception {
		if (!checkForMissing) {
			return;
		}

		// The first line of the message is fixed; a line is appended per offending array.
		StringBuilder resultString = new StringBuilder("Missing values not allowed but found for timeseries :\n");
		boolean found = false;
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray ta = timeSeriesArrays.get(i);
			TimeSeriesHeader header = ta.getHeader();
			if (FewsTimeSeriesHeader.class.isInstance(header)) {
				FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
				if (!fewsHeader.getParameter().isAllowMissing()) {
					Period[] missingPeriods = TimeSeriesUtils.getMissingValuePeriods(ta, true);
					if (missingPeriods.length != 0) {
						resultString.append(fewsHeader);
						resultString.append(" periods: ");
						for (Period period : missingPeriods) {
							resultString.append(period);
							resultString.append(", ");
						}
						resultString.append('\n');
						found = true;
					}
				}
			}
		}
		if (found) {
			// Thrown as a plain Exception carrying all offenders found.
			throw new Exception(resultString.toString());
		}
	}

	/**
	 * Updates both shared flags from the group and passes the location override through, then
	 * records the set's datum flag.
	 */
	private TimeSeriesSet retrieveTimeSeriesSet(TimeSeriesSequenceGroup timeSeriesSequenceGroup,
	                                            String locationId, long viewPeriodExtensionMillis,
	                                            boolean[] allLocationIdSequencesYieldASingleLocation)
			throws Exception {
		TimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesSequenceGroup.getTimeSeriesSet();
		if (timeSeriesSetComplexType == null) {
			throw new IllegalArgumentException(
					"VariableStorage: timeSeriesSequenceGroup does not contain a time series set specification.");
		}
		// Boolean indicating if a conversion to a global datum is needed
		isConvertDatum = isConvertDatum(timeSeriesSequenceGroup);
		checkForMissing = timeSeriesSequenceGroup.getCheckMissing();
		TimeSeriesSet timeSeriesSet =
				createTimeSeriesSetFromComplexType(timeSeriesSetComplexType, locationId,
				                                   viewPeriodExtensionMillis, allLocationIdSequencesYieldASingleLocation);
		isConvertDatumMap.put(timeSeriesSet,isConvertDatum);
		return timeSeriesSet;
	}

	/**
	 * Retrieve a time series from the time series store using logical variable name.
	 *
	 * @param timeSeriesSequenceGroup rangeLimitVariableDefinition
	 * @param locationId              location id
	 * @return time series arrays of the range limit variable
	 * @throws Exception
	 */
	private TimeSeriesArrays retrieveRangeLimitTimeSeriesArrays(
			TimeSeriesSequenceGroup timeSeriesSequenceGroup, String locationId, long viewPeriodExtensionMillis,
			boolean readOnly)
			throws Exception {
		// createTimeSeriesSetFromComplexType writes into index 0, so a real one-element array is
		// needed even though its value is discarded here.
		boolean [] allLocationIdSequencesYieldASingleLocation = new boolean[1];
		TimeSeriesSet timeSeriesSet = retrieveTimeSeriesSet(timeSeriesSequenceGroup, locationId,
		                                                    viewPeriodExtensionMillis,
		                                                    allLocationIdSequencesYieldASingleLocation /*ignored*/);
		// The datum flag comes from the same group that set the shared flag just before.
		TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(
				timeSeriesSet,
				isConvertDatum(timeSeriesSequenceGroup),
				readOnly);
		if (timeSeriesSequenceGroup.getCheckMissing()) {
			checkForMissingValues(timeSeriesArrays);
		}
		return timeSeriesArrays;
	}

	/**
	 * Builds the set from its configuration, then in order fills the out-parameter, applies the
	 * run period and applies the location override, and finally sets the view period extension on
	 * the view as a side effect. Configuration validation errors are rethrown as plain Exceptions
	 * with the message prefixed.
	 */
	private TimeSeriesSet createTimeSeriesSetFromComplexType(TimeSeriesSetComplexType timeSeriesSetComplexType,
	                                                         String locationId,
	                                                         long viewPeriodExtensionMillis,
	                                                         boolean[] allLocationIdSequencesYieldASingleLocation) throws Exception {
		try {
			// Used only for the location lookup of the override below.
			RegionConfig regionConfig = timeSeriesView.getRunningTaskRunDescriptor().getRunTime().getRegionConfig();
			TimeSeriesSet timeSeriesSet =
					TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, timeSeriesView.getRunningTaskRunDescriptor().getRegionConfig(),
					                               timeSeriesView.getRunningTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone(), configFile);

			// For example, two configured location ids and no override give false; one configured
			// id, or any non-null override, gives true.
			allLocationIdSequencesYieldASingleLocation[0] = 
				timeSeriesSetComplexType          // this is not strictly correct because a
				.getTimeSeriesSetComplexTypeChoice2() // location ID sequence may not yield a single location even if
				.getLocationIdCount() == 1  // the location id count corresponds to a single variable.
				||  locationId       != null; // but that is too picky and cumbersome.

			// The conflict is only logged; the run period then wins in the next step.
			if (relativeRunPeriod != null && timeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER) {
				log.error(
						"Config.Error: If a run period is defined in the transformation, " +
						"it is not allowed to configure a relative view period in the timeseriesset!. Using run period.");
			}
			if (relativeRunPeriod != null) {
				timeSeriesSet = timeSeriesSet.createForRelativeViewPeriod(relativeRunPeriod);
			}

			// An empty location id is treated like null, so the configured locations are kept.
			if (locationId != null && !locationId.isEmpty()) {
				Location location = regionConfig.getLocations().get(locationId);
				if (location == null) {
					throw new ValidationException("Invalid configuration: location with id '" +
					                              locationId + "' is not defined in Locations configuration.");
				}
				// Replaces locationSet by location.
				timeSeriesSet = timeSeriesSet.createForLocation(location);
			}
			if (log.isDebugEnabled()) {
				log.debug("Time series set: " + timeSeriesSet + " is created");
			}
			// The extension is set on the view, not the set, so it stays in force for later reads
			// until changed.
			timeSeriesView.setViewPeriodExtensionMillis(viewPeriodExtensionMillis);
			return timeSeriesSet;
		} catch (ValidationException e) {
			throw new Exception(
					"Error while reading time series set from configuration: " + ExceptionUtils.getMessage(e),
					e);
		}
	}

	/**
	 * Retrieve a time series set for reading using logical variable name and
	 * location id from external e.g. links.
	 */
	public TimeSeriesSet retrieveTimeSeriesSet(String variableId, String locationId,
	                                           FunctionBaseComplexType functionComplexType,
	                                           long viewPeriodExtensionMillis,
	                                           boolean[] allLocationIdSequencesYieldASingleLocation) throws Exception {
		// Resolves the definition, then an explicit location id wins over the definition's own,
		// which is set only for template-based local variables.
		TimeSeriesDefinition timeSeriesDefinition = getTimeSeriesSequenceGroup(variableId, functionComplexType);
		// getTimeSeriesSequenceGroup returns null only for an undefined template id, after logging
		// it; other undefined ids throw there.
		if (timeSeriesDefinition == null) {
			throw new Exception("Invalid configuration: variable with id '" + variableId +
			                    "' not defined in configuration.");
		}
		String usedLocationId = locationId != null ? locationId : timeSeriesDefinition.getLocationId();
		return retrieveTimeSeriesSet(timeSeriesDefinition.getTimeSeriesSequenceGroup(), usedLocationId,
		                             viewPeriodExtensionMillis, allLocationIdSequencesYieldASingleLocation);
	}

	/**
	 * Retrieves time series sequence group for logical variable name.
	 *
	 * @param variableId       logical variable name
	 * @param functionComplexType
	 * @return variable specification
	 * @throws Exception
	 */
	private TimeSeriesDefinition getTimeSeriesSequenceGroup(final String variableId,
	                                                        FunctionBaseComplexType functionComplexType) throws Exception {
		// Local definitions shadow globals with the same id. A local one either embeds its own
		// group or names a global template plus a location. For example, a local variable with
		// template "Q" and location "L1" yields the global Q group with location L1.
		Map<String, InputVariableExpressionBasedFunctionComplexType> localVariableDefinitions =
				getLocalVariableDefinitions(functionComplexType);
		InputVariableExpressionBasedFunctionComplexType variableDefinitionComplexType =
				localVariableDefinitions.get(variableId);
		// Used only when no local definition has the id.
		if (variableDefinitionComplexType == null && globalVariableDefinitionsHashMap
				.containsKey(variableId)) {
			VariableDefinitionComplexType global = globalVariableDefinitionsHashMap.get(variableId);
			TimeSeriesSequenceGroup tssg = global.getVariableDefinitionComplexTypeChoice()
			                                     .getTimeSeriesSequenceGroup();
			return new TimeSeriesDefinition(tssg);
		}
		if (variableDefinitionComplexType == null) {
			throw new Exception(
					"Invalid configuration: variable with id '" + variableId + "' not defined in configuration.");
		}
		InputVariableExpressionBasedFunctionComplexTypeChoice choice =
				variableDefinitionComplexType.getInputVariableExpressionBasedFunctionComplexTypeChoice();
		// An embedded group in the local definition is used as it stands, with no location.
		if (choice.getTimeSeriesSequenceGroup() != null) {
			return new TimeSeriesDefinition(choice.getTimeSeriesSequenceGroup());
		}
		if (choice.getInputVariableExpressionBasedFunctionComplexTypeChoiceSequence() != null) {
			InputVariableExpressionBasedFunctionComplexTypeChoiceSequence sequence =
					choice.getInputVariableExpressionBasedFunctionComplexTypeChoiceSequence();
			String templateVariableId = sequence.getTemplateVariableId();
			// The template must be a global variable; local variables cannot serve as templates.
			if (!globalVariableDefinitionsHashMap.containsKey(templateVariableId)) {
				log.error("template id " + templateVariableId + " is not defined as a variable in your transformation!");
				return null;
				
			}
			TimeSeriesSequenceGroup tssg = globalVariableDefinitionsHashMap.get(templateVariableId)
			                                                                .getVariableDefinitionComplexTypeChoice()
			                                                                .getTimeSeriesSequenceGroup();
			String localLocationId = sequence.getLocationId();
			return new TimeSeriesDefinition(tssg, localLocationId);
		}
		// Reached when the local definition holds neither choice.
		throw new Exception("Invalid configuration: variable with id " + variableId +
		                    "' not defined in configuration.");
	}

	/**
	 * Retrieve a time series set for reading using logical variable name and
	 * location id from external e.g. links.
	 *
	 * @param variableId
	 * @param locationId
	 * @return time series array
	 * @throws Exception
	 */
	public TimeSeriesArrays retrieveTimeSeriesArrays(String variableId, String locationId,
	                                                 FunctionBaseComplexType functionComplexType,
					                                 long viewPeriodExtensionMillis,
	                                                 boolean readOnly,
	                                                 boolean[] allLocationIdSequencesYieldASingleLocation
		                                              ) throws Exception {
		// Resolves like retrieveTimeSeriesSet(String, ...), so the shared flags are updated too,
		// then reads with the datum flag of the resolved group.
		TimeSeriesDefinition definition = getTimeSeriesSequenceGroup(variableId, functionComplexType);
		if (definition == null) {
			throw new Exception("Invalid configuration: variable with id '" + variableId +
			                    "' not defined in configuration.");
		}
		boolean convertDatum = isConvertDatum(definition.getTimeSeriesSequenceGroup());
		String usedLocationId = locationId != null ? locationId : definition.getLocationId();
		return readTimeSeriesArrays(retrieveTimeSeriesSet(definition.getTimeSeriesSequenceGroup(),
				                                          usedLocationId,
				                                          viewPeriodExtensionMillis,
				                                          allLocationIdSequencesYieldASingleLocation), convertDatum, readOnly);
	}

	public void setRunPeriod(Period period) {
		// Conversion to a relative period uses the view's system time at the moment of this call;
		// null clears the override.
		relativeRunPeriod =
				period != null ? period
						.toRelativePeriod(timeSeriesView.getSystemTime())
						: null;
	}

	/**
	 * Changes the view setting for every later read until set again.
	 */
	public void setExtendIrregularTimeStep(boolean extend) {
		timeSeriesView.setExtendIrregularTimeStepPeriod(extend);
	}

	/**
	 * Use retrieveOutputTimeSeriesSet for output time series.
	 */
	public TimeSeriesSet retrieveInputTimeSeriesSet(String variableId, String locationId,
	                                                FunctionBaseComplexType functionComplexType,
	                                                long viewPeriodExtensionMillis,
	                                                boolean[] allLocationIdSequencesYieldASingleLocation) throws Exception {
		// Resolves exactly as retrieveTimeSeriesSet(String, ...), including the location fallback.
		TimeSeriesDefinition definition = getTimeSeriesSequenceGroup(variableId, functionComplexType);
		if (definition == null) {
			throw new Exception("Invalid configuration: variable with id '" + variableId +
			                    "' not defined in configuration.");
		}
		String modifiedLocationId = locationId != null ? locationId : definition.getLocationId();
		return retrieveTimeSeriesSet(definition.getTimeSeriesSequenceGroup(), modifiedLocationId,
		                             viewPeriodExtensionMillis,
		                             allLocationIdSequencesYieldASingleLocation);
	}

	public TimeSeriesArrays retrieveRangeLimitVariableTimeSeriesArrays(final String variableId,
	                                                                   String locationId,
	                                                                   long viewPeriodExtensionMillis,
	                                                                   RangeTransformationsSequenceGroup rangeTransformationsSequenceGroup)
			throws Exception {
		// Looks up the id first among the range group's own limit variables and then among the
		// globals, and reads the result as read-only clones.
		if (rangeTransformationsSequenceGroup == null) {
			throw new IllegalArgumentException("VariableStorage: rangeTransformationsSequenceGroup == null");
		}
		Map<String, VariableDefinitionComplexType> localVariableDefinitions =
				getLocalVariableDefinitions(rangeTransformationsSequenceGroup);
		VariableDefinitionComplexType variableDefinitionComplexType =
				localVariableDefinitions.get(variableId);
		if (variableDefinitionComplexType == null) {
			variableDefinitionComplexType = globalVariableDefinitionsHashMap.get(variableId);
		}
		if (variableDefinitionComplexType != null) {
			return retrieveRangeLimitTimeSeriesArrays(
					variableDefinitionComplexType.getVariableDefinitionComplexTypeChoice().getTimeSeriesSequenceGroup(), 
					locationId, viewPeriodExtensionMillis, true);
		} else {
			throw new Exception(
					"Invalid configuration: rangeTransformation limit variable with id '" + variableId + "' not defined in configuration.");
		}
	}

	/**
	 * All sets get header groups under the single shared datum flag of the last resolved set; the
	 * warning check reports sets that were resolved with a different flag.
	 */
	public FewsTimeSeriesHeaders[] createHeaders(TimeSeriesSet timeSeriesSet[])
			throws DataStoreException {
		timeSeriesView.setLocalDatum(!isConvertDatum);
		checkForWarningInconsistentDatum(timeSeriesSet);
		FewsTimeSeriesHeaders[] fewsTimeSeriesHeaders = new FewsTimeSeriesHeaders[timeSeriesSet.length];
		for (int i = 0; i < timeSeriesSet.length; i++) {
			fewsTimeSeriesHeaders[i] = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet[i]);
		}
		// Restored to true after all groups are created.
		timeSeriesView.setLocalDatum(true);
		return fewsTimeSeriesHeaders;
	}
		
	/**
	 * Warns per set whose recorded flag differs from the shared one, only when its parameter group
	 * has a datum.
	 */
	private void checkForWarningInconsistentDatum(TimeSeriesSet timeSeriesSet[]) {
		for (TimeSeriesSet ts : timeSeriesSet) {
			boolean setConvertDatum = isConvertDatumMap.get(ts);
			Parameter parameter = ts.getParameter();
			if (setConvertDatum != isConvertDatum && parameter.getGroup().hasDatum()) {
				log.warn("Using convertDatum = " + isConvertDatum + " for all input variables, this may not be desired for parameter " + parameter.getId()+
						"\nPlease do not use different values for convertDatum in the input variables, specify the desired convertDatum for each variable.");
			}
		}
	
		
	}

	private TimeSeriesArrays readTimeSeriesArrays(TimeSeriesSet timeSeriesSet, boolean convertDatum,
	                                              boolean readOnly)
			throws Exception {
		// A datum conversion is refused when the parameter group has no datum, before anything is
		// read.
		if (convertDatum && !timeSeriesSet.getParameter().getGroup().hasDatum()) {
			throw new Exception("Invalid configuration: Cannot convert datum: time series set has no datum.");
		}
		TimeSeriesArrays timeSeriesArrays = null;
		try {
			// Local datum is turned off exactly when converting and set back to true after the
			// read.
			timeSeriesView.setLocalDatum(!convertDatum);
			timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
			timeSeriesView.setLocalDatum(true);
		} catch (Exception e) {
			throw new Exception("Error while reading time series array from data store: " + ExceptionUtils
					.getMessage(e), e);
		}
		// Writable callers get the arrays as the view returned them.
		if (!readOnly) {
			return timeSeriesArrays;
		} else {
			// Read-only callers get a new container of the same header class filled with clone()
			// of each array.
			TimeSeriesArrays timeSeriesArraysToReturn =
					new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
			for (int i = 0; i < timeSeriesArrays.size(); i++) {
				timeSeriesArraysToReturn.add(timeSeriesArrays.get(i).clone());
			}
			return timeSeriesArraysToReturn;
		}
	}

	/**
	 * Prepares the view for output headers: any geometry period, no view period extension, and
	 * invalid start and end times shifted to valid ones. The shift flags are set back to false on
	 * success, but the period and the zero extension stay set on the view.
	 */
	public FewsTimeSeriesHeaders retrieveOutputTimeSeriesHeaders(final OutputVariableComplexType outputVariable,
	                                                             Object function,
	                                                             FunctionBaseComplexType functionComplexType)
			throws Exception {
		timeSeriesView.setGeometryAndRelationPeriod(Period.ANY_TIME);
		timeSeriesView.setViewPeriodExtensionMillis(0);
		timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(true);
		timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(true);

		TimeSeriesSet outputTimeSeriesSet = retrieveOutputTimeSeriesSet(outputVariable, functionComplexType);
		// Both ensemble function kinds reject a set limited to the main member, then keep the
		// ensemble id and fix the member id to the one given here.
		if (function instanceof EnsembleGeneratingOutputFunction ||
				function instanceof EnsembleCombiningOutputFunction) {
			EnsembleSelection ensembleSelection = outputTimeSeriesSet.getEnsembleSelection();
			if (ensembleSelection == EnsembleSelection.ONLY_MAIN) {
				throw new Exception(
						"Don't specify ensemble member main in output time series set for ensemble generation");
			}
			EnsembleSelection newEnsembleSelection = new EnsembleSelection(ensembleSelection.getEnsembleId(), "0");
			outputTimeSeriesSet = outputTimeSeriesSet.createForEnsembleSelection(newEnsembleSelection);
		}
		if (log.isDebugEnabled()) {
			log.debug("retrieved time series set: " + outputTimeSeriesSet);
		}
		// The datum flag is taken from the output variable's own definition, not the shared flag.
		boolean convertDatum = isConvertDatum(outputVariable, functionComplexType);
		try {
			timeSeriesView.setLocalDatum(!convertDatum);
			FewsTimeSeriesHeaders fewsTimeSeriesHeaders =
					timeSeriesView.createTimeSeriesHeaders(outputTimeSeriesSet);
			timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(false);
			timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(false);
			timeSeriesView.setLocalDatum(true);
			return fewsTimeSeriesHeaders;
		} catch (Exception e) {
			throw new Exception(
					"Error while retrieving headers from configuration: " + ExceptionUtils.getMessage(e), e);
		}
	}

	/**
	 * The reference path goes through the input resolution with extension 0, so it also updates
	 * the shared flags and applies the run period; the embedded path does neither and has no
	 * location override.
	 */
	public TimeSeriesSet retrieveOutputTimeSeriesSet(final OutputVariableComplexType outputVariable, 
	                                                 FunctionBaseComplexType functionComplexType) throws Exception {

		if (outputVariable.getOutputVariableComplexTypeSequence() != null) {
			OutputVariableComplexTypeSequence sequence =
					outputVariable.getOutputVariableComplexTypeSequence();
			if (log.isDebugEnabled()) {
				log.debug("retrieving time series set for output variable: " + sequence
						.getVariableId());
			}
			return retrieveTimeSeriesSet(sequence.getVariableId(), sequence.getLocationId(),
			                             functionComplexType, 0,  new boolean[1] /*ignored*/
			                            );
		} else if (outputVariable.getTimeSeriesSequenceGroup() != null) {
			if (log.isDebugEnabled()) {
				log.debug("retrieving time series set for embedded time series set");
			}
			TimeSeriesSetComplexType timeSeriesSetComplexType =
					outputVariable.getTimeSeriesSequenceGroup().getTimeSeriesSet();
			if (timeSeriesSetComplexType == null) {
				throw new IllegalArgumentException(
						"VariableStorage: timeSeriesSequenceGroup does not contain a time series set specification.");
			}
			return retrieveOutputTimeSeriesSet(timeSeriesSetComplexType, null);
		} else {
			throw new IllegalArgumentException(
					"VariableStorage: outputVariableComplexType does not contain a variable specification.");
		}
	}

	/**
	 * Builds an output set without run period or view period extension changes; a non-empty
	 * location id replaces its locations.
	 */
	private TimeSeriesSet retrieveOutputTimeSeriesSet(final TimeSeriesSetComplexType timeSeriesSetComplexType,
	                                                  String locationId) throws Exception {
		try {
			TimeSeriesSet timeSeriesSet =
					TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, timeSeriesView.getRunningTaskRunDescriptor().getRegionConfig(),
					                               timeSeriesView.getRunningTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone(), configFile);

			if (locationId != null && !locationId.isEmpty()) {
				Location location = timeSeriesView.getRegionConfig().getLocations().get(locationId);
				if (location == null) {
					throw new ValidationException(
							"Invalid configuration: location with id '" + locationId + "' is not defined in "
									+
									"Locations configuration.");
				}
				timeSeriesSet = timeSeriesSet.createForLocation(location);
			}
			return timeSeriesSet;
		} catch (ValidationException e) {
			throw new Exception(
					"Error while reading time series set from configuration: " + ExceptionUtils
							.getMessage(e), e);
		}
	}

	/**
	 * Runs three passes over the arrays before the single write: the temporary check, the flag
	 * rewrite and optional debug logging.
	 */
	public void writeTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays) throws Exception {
		int size;

		// check if timeseries are only taken temporary
		if (outputOnlyTemporary) {
			size = timeSeriesArrays.size();
			for (int i = 0; i < size; i++) {
				TimeSeriesArray ts = timeSeriesArrays.get(i);
				if (ts.getHeader() instanceof FewsTimeSeriesHeader) {
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) ts.getHeader();
					TimeSeriesSet set = header.getTimeSeriesSet();
					// A header without a set counts as non-temporary here; the error is logged but
					// the write still goes ahead.
					if (set == null || !set.getTimeSeriesType().isTemporary()) {
						log.error("Config.Error: Writing non-temporary output time series " + header +
								" for a module that is only allowed to write temporary output time series.");
					}
				}
			}
		}

		// The flags are changed in the caller's arrays in place, before writing.
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray array = timeSeriesArrays.get(i);
			for (int j = 0; j < array.size(); j++) {
				// values with flag 9 and flag source 0 are written with flag 8
				if (array.getFlag(j) == 9 && array.getFlagSource(j) == 0) {
					array.setFlag(j, (byte) 8);
				}
			}
		}

		if (log.isDebugEnabled()) {
			log.debug("Checking external forecast time of output time series after transformation.");
			// Logs only arrays with a FewsTimeSeriesHeader, with the forecast time shown as a
			// date.
			size = timeSeriesArrays.size();
			for (int i = 0; i < size; i++) {
				TimeSeriesArray ta = timeSeriesArrays.get(i);
				if (ta.getHeader() instanceof FewsTimeSeriesHeader) {
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) ta.getHeader();
					log.debug("Writing output time series for location = " + header.getLocationId() +
							", parameter = " + header.getParameterId() +
							", type = " + header.getTimeSeriesType() +
							", period = " + ta.getPeriod() +
							", externalForecastTime = " + DateUtils.toDate(ta.getForecastTime()) + '\n' +
							"Output time series array: '" + ta + "', header: '" + header + "'");
				}
			}
		}
		try {
			// Write errors are rethrown with a message prefix, keeping the cause.
			timeSeriesView.write(timeSeriesArrays);
		} catch (Exception e) {
			throw new Exception("Error while writing time series array to data store: " + ExceptionUtils
					.getMessage(e), e);
		}
	}

	/**
	 * An absent convertDatum setting counts as false.
	 */
	private static boolean isConvertDatum(TimeSeriesSequenceGroup timeSeriesSequenceGroup) {
		if (timeSeriesSequenceGroup.hasConvertDatum()) {
			return timeSeriesSequenceGroup.getConvertDatum();
		}
		return false;
	}

	/**
	 * Takes the datum flag from the referenced definition, local or global or template, or from
	 * the embedded group; a variable with neither throws.
	 */
	private boolean isConvertDatum(OutputVariableComplexType outputVariableComplexType,
	                               FunctionBaseComplexType functionComplexType) throws Exception {
		if (outputVariableComplexType.getOutputVariableComplexTypeSequence() != null) {
			String variableId = outputVariableComplexType.getOutputVariableComplexTypeSequence()
			                                             .getVariableId();
			TimeSeriesDefinition definition = getTimeSeriesSequenceGroup(variableId, functionComplexType);
			if (definition == null) {
				throw new Exception("Invalid configuration: output variable with id '" + variableId +
				                    "' not defined in configuration.");
			}
			return isConvertDatum(definition.getTimeSeriesSequenceGroup());
		} else if (outputVariableComplexType.getTimeSeriesSequenceGroup() != null) {
			return isConvertDatum(outputVariableComplexType.getTimeSeriesSequenceGroup());
		} else {
			throw new IllegalArgumentException(
					"VariableStorage: outputVariableComplexType does not contain a variable specification.");
		}
	}

	/**
	 * Only the global ids, in the key set's order.
	 */
	private String[] getVariableIds() {
		Set<String> keys = globalVariableDefinitionsHashMap.keySet();
		return keys.toArray(new String[keys.size()]);
	}

	/**
	 * Union of local and global ids with duplicates removed by the set, so the order of the result
	 * is unspecified; unlike the internal lookups, a null function is rejected.
	 */
	public String[] getVariableIds(FunctionBaseComplexType functionComplexType) throws Exception {
		if (functionComplexType == null) {
			throw new IllegalArgumentException("VariableStorage: functionComplexType == null");
		}
		Set<String> variableIds = new HashSet<String>();
		Set<String> functionVariableIds =
				getLocalVariableDefinitions(functionComplexType).keySet();
		variableIds.addAll(functionVariableIds);
		for (String variableId : getVariableIds()) {
			variableIds.add(variableId);
		}
		return variableIds.toArray(new String[variableIds.size()]);
	}

	/**
	 * Built once per range group; a group without limit variables caches an empty map.
	 */
	private
	Map<String, VariableDefinitionComplexType> getLocalVariableDefinitions(
			RangeTransformationsSequenceGroup rangeTransformationsSequenceGroup) throws Exception {
		Map<String, VariableDefinitionComplexType> variableDefinitions =
				rangeTransformationsSequenceGroupVariableDefinitionsHashMap.get
						(rangeTransformationsSequenceGroup);
		if (variableDefinitions == null) {
			variableDefinitions = new HashMap<String, VariableDefinitionComplexType>();

			VariableDefinitionComplexType variableDefinitionComplexType[] =
					rangeTransformationsSequenceGroup.getRangeLimitVariableDefinition();
			if (variableDefinitionComplexType != null) {
				for (VariableDefinitionComplexType local : variableDefinitionComplexType) {
					String variableId = local.getVariableId();
					// Ids must be unique within one range group; the first duplicate throws.
					if (variableDefinitions.containsKey(variableId)) {
						throw new Exception(
								"Invalid configuration: multiple range limit variables defined with id '" +
								variableId +
								"' in configuration within one transformationComplexType with range transformations.");
					} else {
						variableDefinitions.put(variableId, local);
					}
				}
			}
			rangeTransformationsSequenceGroupVariableDefinitionsHashMap.put
					(rangeTransformationsSequenceGroup, variableDefinitions);
		}
		return variableDefinitions;
	}

	/**
	 * Built once per function object from the reflective scan; a duplicate id across its getters
	 * throws with the class name.
	 */
	private
	Map<String, InputVariableExpressionBasedFunctionComplexType> getLocalVariableDefinitions(
			FunctionBaseComplexType functionComplexType) throws Exception {
		Map<String, InputVariableExpressionBasedFunctionComplexType> variableDefinitions =
				functionComplexTypeVariableDefinitionsHashMap.get(functionComplexType);
		if (variableDefinitions == null) {
			variableDefinitions = new HashMap<String, InputVariableExpressionBasedFunctionComplexType>();
			for (InputVariableExpressionBasedFunctionComplexType local :
					loadVariableDefinitionComplexTypes(functionComplexType)) {
				String variableId = local.getVariableId();
				if (variableDefinitions.containsKey(variableId)) {
					throw new Exception("Invalid configuration: multiple variables defined with id '" +
					                    variableId + "' in configuration in functionComplexType " +
					                    functionComplexType.getClass().getSimpleName());
				} else {
					variableDefinitions.put(variableId, local);
				}
			}
			functionComplexTypeVariableDefinitionsHashMap.put(functionComplexType, variableDefinitions);
		}
		return variableDefinitions;
	}

	/**
	 * Collects the variables of a function object by reflection over its declared getters, so
	 * inherited getters are not scanned. Getters returning an array add all non-null elements of a
	 * non-empty result; zero-argument getters returning a single value add it when non-null. The
	 * JDK gives no order for declared methods, so the order of the result is unspecified; a null
	 * function yields an empty array.
	 */
	public static InputVariableExpressionBasedFunctionComplexType[] loadVariableDefinitionComplexTypes(
			FunctionBaseComplexType functionComplexType) throws Exception {
		ArrayList<InputVariableExpressionBasedFunctionComplexType> variableList =
				new ArrayList<InputVariableExpressionBasedFunctionComplexType>();
		if (functionComplexType == null) {
			return variableList.toArray(new InputVariableExpressionBasedFunctionComplexType[variableList.size()]);
		}
		for (Method functionComplexTypeMethod : functionComplexType.getClass().getDeclaredMethods()) {
			String methodName = functionComplexTypeMethod.getName();
			// Only methods whose name starts with "get" are invoked.
			if (methodName.startsWith("get")) {
				Class<?> returnType = functionComplexTypeMethod.getReturnType();
				if (returnType == InputVariableExpressionBasedFunctionComplexType[].class) {
					Method getter = functionComplexTypeMethod;
					InputVariableExpressionBasedFunctionComplexType[] values = (InputVariableExpressionBasedFunctionComplexType[])
							TransformationModuleUtils.invokeMethodWithoutArgs(functionComplexType, getter);
					if (values != null && values.length > 0) {
						variableList.addAll(Arrays.asList(values));
					}
				} else if (returnType == InputVariableExpressionBasedFunctionComplexType.class &&
						functionComplexTypeMethod.getParameterTypes().length == 0) {
					Method getter = functionComplexTypeMethod;
					InputVariableExpressionBasedFunctionComplexType variableDefinitionComplexType = (InputVariableExpressionBasedFunctionComplexType)
							TransformationModuleUtils.invokeMethodWithoutArgs(functionComplexType, getter);
					if (variableDefinitionComplexType != null) {
						variableList.add(variableDefinitionComplexType);
					}
				}
			}
		}
		return variableList.toArray(new InputVariableExpressionBasedFunctionComplexType[variableList.size()]);
	}

	/**
	 * The rating curve valid at the system time of the view, null when the location has none.
	 */
	public RatingCurve getRatingCurve(Location location, QualifierSet qualifierSet) {
		// Store errors are rethrown unchecked.
		try {
			return timeSeriesView.readSystemTimeRatingCurve(location, qualifierSet);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
	}

	/*
	 * Call forms of the transformation processes. Without a function complex type only the global
	 * variable definitions are searched; failures come back as WorkflowPluginException.
	 */
	public TimeSeriesArrays retrieveInputTimeSeriesArrays(InputVariableComplexType inputVariable,
	                                                      long viewPeriodExtensionMillis) throws WorkflowPluginException {
		// A null function complex type means only global definitions resolve; the out-parameter
		// array is discarded.
		try {
			return retrieveInputTimeSeriesArrays(inputVariable, null, viewPeriodExtensionMillis, new boolean[1]);
		} catch (Exception e) {
			throw toWorkflowPluginException(e);
		}
	}

	public TimeSeriesArrays retrieveInputTimeSeriesArrays(String variableId, FunctionBaseComplexType functionComplexType,
	                                                      long viewPeriodExtensionMillis) throws WorkflowPluginException {
		try {
			// Read-only clones, with the location taken from the definition.
			return retrieveTimeSeriesArrays(variableId, null, functionComplexType, viewPeriodExtensionMillis, true, new boolean[1]);
		} catch (Exception e) {
			throw toWorkflowPluginException(e);
		}
	}

	public TimeSeriesArrays retrieveTimeSeriesArrays(String variableId, long viewPeriodExtensionMillis,
	                                                 boolean readOnly) throws WorkflowPluginException {
		try {
			// No function complex type, so only global ids resolve; readOnly is passed through.
			return retrieveTimeSeriesArrays(variableId, null, null, viewPeriodExtensionMillis, readOnly, new boolean[1]);
		} catch (Exception e) {
			throw toWorkflowPluginException(e);
		}
	}

	/**
	 * Output already stored for the variable, read over its view period extended with the given
	 * extension, as read-only clones.
	 */
	public TimeSeriesArrays retrieveOutputTimeSeriesArrays(OutputVariableComplexType outputVariable,
	                                                       long viewPeriodExtensionMillis) throws WorkflowPluginException {
		try {
			// Resolved with no function complex type, so only global ids resolve.
			TimeSeriesSet timeSeriesSet = retrieveOutputTimeSeriesSet(outputVariable, null);
			// Set after resolution because the variable-id path sets the view extension to 0 while
			// building the set.
			timeSeriesView.setViewPeriodExtensionMillis(viewPeriodExtensionMillis);
			return readTimeSeriesArrays(timeSeriesSet, isConvertDatum(outputVariable, null), true);
		} catch (Exception e) {
			throw toWorkflowPluginException(e);
		}
	}

	public FewsTimeSeriesHeaders retrieveTimeSeriesHeaders(OutputVariableComplexType outputVariable,
	                                                       nl.ixvodex.fews.system.plugin.transformationmodule.function.Function function) throws WorkflowPluginException {
		try {
			// Delegates with no function complex type, so a referenced output variable must be
			// global.
			return retrieveOutputTimeSeriesHeaders(outputVariable, function, null);
		} catch (Exception e) {
			throw toWorkflowPluginException(e);
		}
	}

	/**
	 * The datum choice of the output variable is already held by the headers the arrays were
	 * created with.
	 */
	public void writeTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays, OutputVariableComplexType outputVariable) throws Exception {
		// The output variable is not used; writing is the same as the single-argument form.
		writeTimeSeriesArrays(timeSeriesArrays);
	}

	/**
	 * A WorkflowPluginException is passed on unchanged; any other exception is wrapped with its
	 * message and kept as the cause.
	 */
	private static WorkflowPluginException toWorkflowPluginException(Exception e) {
		if (e instanceof WorkflowPluginException) return (WorkflowPluginException) e;
		return new WorkflowPluginException(ExceptionUtils.getMessage(e), e);
	}

	/**
	 * Returns whatever period the view holds, which retrieveOutputTimeSeriesHeaders sets to
	 * ANY_TIME.
	 */
	public Period getGeometryAndRelationPeriod() {
		return timeSeriesView.getGeometryAndRelationPeriod();
	}
}
