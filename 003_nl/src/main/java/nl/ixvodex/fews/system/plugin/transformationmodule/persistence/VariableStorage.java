/*
 * Resolves transformation variables into time series sets, then reads their arrays or builds their
 * headers through one shared time series view. A variable can be declared globally, inside a
 * function element, or inside a range-transformation group. Most methods switch view settings for
 * one step and then set some of them back. These settings include local datum, view period
 * extension, geometry period and invalid-time shifting. Per-instance state is carried from one
 * call to the next: the latest convert-datum and check-missing flags, a per-set convert-datum
 * record, an optional relative run period, and lazily built per-element definition caches. Results
 * can therefore depend on the order of calls. Output arrays go through a flusher whose
 * post-processor rewrites certain flag values.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.persistence;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FunctionBaseComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexType;
import nl.ixvodex.fews.castor.InputVariableComplexTypeSequence;
import nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexType;
import nl.ixvodex.fews.castor.InputVariableExpressionBasedFunctionComplexTypeChoice;
import nl.ixvodex.fews.castor.OutputVariableComplexType;
import nl.ixvodex.fews.castor.OutputVariableComplexTypeSequence;
import nl.ixvodex.fews.castor.RangeTransformationsSequenceGroup;
import nl.ixvodex.fews.castor.TimeSeriesSequenceGroup;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.VariableDefinitionComplexType;
import nl.ixvodex.fews.openapi.transformationmodule.AllowSplitRunPeriods;
import nl.ixvodex.fews.openapi.transformationmodule.Function;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.EnsembleSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.FunctionType;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.ForecastLoopFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.MultipleForecastsInputWithExtensionFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.input.UseUnreliableInputValueFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleCombiningOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.output.EnsembleGeneratingOutputFunction;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.fews.util.FewsUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Keeps one TimeSeriesView and one DataStore for its whole life and passes every read and header
 * request to that view. Settings a caller changes through the setters stay in effect for later
 * calls.
 */
public class VariableStorage {
    private static final Logger log = LogManager.getLogger();

    private final ConfigFile configFile;

    /**
     * Read only by validateOutput. There it makes a config error be logged for each non-temporary
     * output; it does not block the write.
     */
    private boolean outputOnlyTemporary = false;

	/**
	 * Built once in the constructor and keyed by variable id. Every lookup by id falls back to
	 * this map when no local definition of that id exists.
	 */
	private final Map<String, VariableDefinitionComplexType> globalVariableDefinitionsHashMap;
    /**
     * Lazy cache of each function element's own variable definitions, keyed by the element object.
     * It is filled on first use by getLocalVariableDefinitions and never cleared.
     */
    private Map<FunctionBaseComplexType, Map<String, InputVariableExpressionBasedFunctionComplexType>> functionComplexTypeVariableDefinitionsHashMap = new HashMap<FunctionBaseComplexType, Map<String, InputVariableExpressionBasedFunctionComplexType>>();
    /**
     * Lazy cache of the range limit variables declared inside a range-transformation group. It is
     * filled and reused the same way as the function cache above.
     */
    private Map<RangeTransformationsSequenceGroup, Map<String, VariableDefinitionComplexType>> rangeTransformationsSequenceGroupVariableDefinitionsHashMap = new HashMap<RangeTransformationsSequenceGroup, Map<String, VariableDefinitionComplexType>>();

	private final TimeSeriesView timeSeriesView;
	private final DataStore dataStore;
    /**
     * When non-null, every set built by createTimeSeriesSetFromComplexType gets this as its view
     * period, replacing any relative view period from the configuration. Output sets built from
     * embedded configuration do not get it.
     */
    private RelativePeriod relativeRunPeriod = null;
    /**
     * Only suppresses the config-error log raised when both a run period and a configured relative
     * view period exist. The run period still replaces the configured one.
     */
    private boolean isRunPeriodDeterminedByTimeDependentLocation = false;
    /**
     * Holds the convert-datum flag of the most recently resolved set. It is applied to every set
     * in createHeaders, createHeader and readTimeSeriesArrays(headers). A batch of sets with mixed
     * flags is therefore built with one flag.
     */
    private boolean isConvertDatum = false;
    /**
     * Records the flag each resolved set was configured with. checkForWarningInconsistentDatum
     * compares these entries against the single field above.
     */
    private Map<TimeSeriesSet, Boolean> isConvertDatumMap = new LinkedHashMap<TimeSeriesSet, Boolean>();
	/**
	 * Written by every retrieval path that handles a sequence group, so it reflects only the
	 * latest one.
	 */
	private boolean checkForMissing = false; 

    public void setOutputOnlyTemporary(boolean outputOnlyTemporary) {
        this.outputOnlyTemporary = outputOnlyTemporary;
    }

	/**
	 * Only the two multiple-time function types can hide unreliable values. All other types always
	 * show them. For a time type, a function implementing UseUnreliableInputValueFunction decides;
	 * any other function hides them.
	 */
	public void setUnreliablesVisible(Function function, FunctionType functionType) {
        boolean isTime = functionType == FunctionType.MULTIPLE_TIME_TO_MULTIPLE_TIME || functionType == FunctionType.MULTIPLE_TIME_TO_SINGLE_TIME;
		if (!isTime) {
			timeSeriesView.setUnreliablesVisible(true);
		} else if (function instanceof UseUnreliableInputValueFunction) {
		    timeSeriesView.setUnreliablesVisible(((UseUnreliableInputValueFunction)function).useUnreliables());
		} else {
		    timeSeriesView.setUnreliablesVisible(false);
		}
	}

	/**
	 * Configures how many forecasts the view searches for and over which periods. The extension
	 * variant is tested first, so a function matching both forecast types takes the extended path.
	 * Every branch sets both the count and the periods, so settings from an earlier function never
	 * remain.
	 */
	public void setRetrieveMultipleForecasts(Function function, TaskRunDescriptor runDescriptor) throws Exception {
		if (function instanceof MultipleForecastsInputWithExtensionFunction) {
            MultipleForecastsInputWithExtensionFunction forecastsFunction = (MultipleForecastsInputWithExtensionFunction) function;
            timeSeriesView.setForecastSearchCountPerSearchPeriod(forecastsFunction.getNumberOfForecasts());
            long timeOffsetInMillis = forecastsFunction.getForecastSearchPeriodExtension();
            // The configured extension is passed as the first argument of extendWith and zero as
            // the second, so only one side of the search period is moved.
            Period period = TransformationModuleUtils.getForecastSearchPeriod(runDescriptor, forecastsFunction).extendWith(timeOffsetInMillis, 0);
            timeSeriesView.setForecastSearchPeriods(new Period[] {period});
        } else if (function instanceof MultipleForecastsInputFunction) {
			MultipleForecastsInputFunction forecastsFunction = (MultipleForecastsInputFunction) function;
			timeSeriesView.setForecastSearchCountPerSearchPeriod(forecastsFunction.getNumberOfForecasts());
            Period period = TransformationModuleUtils.getForecastSearchPeriod(runDescriptor, forecastsFunction);
            timeSeriesView.setForecastSearchPeriods(new Period[] {period});
		} else if(function instanceof ForecastLoopFunction && ((ForecastLoopFunction) function).getForecastLoopSearchPeriod() != Period.NEVER) {
			ForecastLoopFunction forecastLoopFunction = (ForecastLoopFunction) function;
			Period overruledPeriod = FewsUtils.getOverruledPeriod(runDescriptor, forecastLoopFunction.getForecastLoopSearchPeriod(),
				forecastLoopFunction.isStartOverrulable(), forecastLoopFunction.isEndOverrulable());
			timeSeriesView.setForecastSearchPeriods(new Period[] {overruledPeriod});
			timeSeriesView.setForecastSearchCountPerSearchPeriod(Integer.MAX_VALUE);
		} else {
			// Zero count and an empty period array turn multiple-forecast searching off.
			timeSeriesView.setForecastSearchCountPerSearchPeriod(0);
			timeSeriesView.setForecastSearchPeriods(Period.clasz.emptyArray());
		}
	}

	/**
	 * Maps true to ALWAYS and false to NEVER; no other enum value can be chosen through this
	 * setter.
	 */
	public void setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(boolean removeEmptyDynamicEnsembleMembers) {
		timeSeriesView.setRemoveEmptyDynamicEnsembleMembersForReadCompleteForecast(removeEmptyDynamicEnsembleMembers ? TimeSeriesView.RemoveEmptyDynamicEnsembleMembersForReadCompleteForecast.ALWAYS :
			TimeSeriesView.RemoveEmptyDynamicEnsembleMembersForReadCompleteForecast.NEVER );
	}

	public void setRemoveDeletedOnRead(boolean removeDeletedOnRead) {
		timeSeriesView.setRemoveDeletedOnRead(removeDeletedOnRead);
	}

	/**
	 * Passes straight to the view, without touching any setting stored here.
	 */
	public TimeSeriesArray getRatingCurve(Period period,  Location location, QualifierSet qualifierSet) throws Exception {
		return timeSeriesView.readRatingCurve(period, location, qualifierSet);
	}

	/**
	 * Forces irregular time step period extension on for this one read. Example: if it was off, it
	 * is switched on, the table is read, and it is switched off again. If it was already on,
	 * neither conditional setter runs and it stays on.
	 */
	public TimeSeriesArray getLookupTable(Location location, Parameter xParameter, Parameter yParameter, QualifierSet qualifierSet) throws Exception {
        boolean extendIrregularTimeStepPeriod = timeSeriesView.isExtendIrregularTimeStepPeriod();
        if (!extendIrregularTimeStepPeriod) timeSeriesView.setExtendIrregularTimeStepPeriod(true);
		FewsTimeSeriesHeader header = timeSeriesView.createReadLookupTableHeader(location, xParameter, yParameter, qualifierSet);
		TimeSeriesArray tabeFile = timeSeriesView.read(header);
        if (!extendIrregularTimeStepPeriod) timeSeriesView.setExtendIrregularTimeStepPeriod(false);
		return tabeFile;
	}

	/**
	 * Only the view, the definitions array and the data store are checked for null. The global
	 * definition map is built from the array here, so later changes to the array are not seen.
	 */
	public VariableStorage(VariableDefinitionComplexType[] variableDefinitionComplexTypes,
						   TimeSeriesView timeSeriesView, DataStore dataStore, ConfigFile configFile) throws Exception {
		if (timeSeriesView == null) throw new IllegalArgumentException("VariableStorage: timeSeriesView == null");
		if (variableDefinitionComplexTypes == null) throw new IllegalArgumentException("VariableStorage: variableDefinitionComplexTypes == null");
		if (dataStore == null) throw new IllegalArgumentException("VariableStorage: dataStore == null");
		this.timeSeriesView = timeSeriesView;
		this.globalVariableDefinitionsHashMap = TransformationModuleUtils.getVariableDefinitionsMap(variableDefinitionComplexTypes);
		this.dataStore = dataStore;
		this.configFile = configFile;
	}

    /**
     * Builds a set without reading data. The set comes either from a variable reference, resolved
     * locally then globally, or from an embedded time series set. Both paths update the shared
     * convert-datum and check-missing fields and record the new set in the convert-datum map.
     */
    public TimeSeriesSet retrieveInputTimeSeriesSet(InputVariableComplexType inputVariableComplexType,
													FunctionBaseComplexType functionBaseComplexType , long viewPeriodExtension, boolean[] isLocationAllowed) throws Exception {
		if (inputVariableComplexType.getInputVariableComplexTypeSequence() != null) {
            InputVariableComplexTypeSequence inputVariableComplexTypeSequence = inputVariableComplexType.getInputVariableComplexTypeSequence();
            if (log.isDebugEnabled()) log.debug("creating a timeseries set using variable id: " + inputVariableComplexTypeSequence.getVariableId());
            TimeSeriesSet timeSeriesSet = retrieveTimeSeriesSet(inputVariableComplexTypeSequence.getVariableId(), inputVariableComplexTypeSequence.getLocationId(), functionBaseComplexType, viewPeriodExtension, isLocationAllowed);
            return timeSeriesSet;
        } else if  (inputVariableComplexType.getTimeSeriesSequenceGroup() != null) {
            TimeSeriesSequenceGroup timeSeriesSequenceGroup = inputVariableComplexType.getTimeSeriesSequenceGroup();

            // get time series
            TimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesSequenceGroup.getTimeSeriesSet();
            if (timeSeriesSetComplexType == null) throw new IllegalArgumentException("VariableStorage: timeSeriesSequenceGroup does not contain a time series set specification.");

	        // The embedded path writes the shared flags itself because it does not go through the
	        // private retrieveTimeSeriesSet, which does the same for references.
	        isConvertDatum = isConvertDatum(timeSeriesSequenceGroup);
            checkForMissing = timeSeriesSequenceGroup.getCheckMissing();
            // Passing a null location means the embedded configuration's own locations are kept.
            TimeSeriesSet timeSeriesSet = createTimeSeriesSetFromComplexType(timeSeriesSetComplexType, null, viewPeriodExtension, isLocationAllowed);
	        isConvertDatumMap.put(timeSeriesSet, isConvertDatum);

            return timeSeriesSet;
        } else {
            throw new IllegalArgumentException("VariableStorage: inputVariableComplexType does not contain a variable specification.");
        }
    }

	/**
	 * Reads each header group with the view's current settings and keeps input order. An empty
	 * input gives an empty result. Any store error stops the loop.
	 */
	public TimeSeriesArrays[] readTimeSeriesArrays(FewsTimeSeriesHeaders[] headers) throws DataStoreException {
		TimeSeriesArrays[] timeSeriesArrays = new TimeSeriesArrays[headers.length];
		for (int i = 0; i < timeSeriesArrays.length; i++) {
			FewsTimeSeriesHeaders header = headers[i];
			timeSeriesArrays[i] = timeSeriesView.read(header);
		}
		return timeSeriesArrays;
	}

	/**
	 * Sets the view period extension, which stays set afterward. It then creates headers with the
	 * second argument true and hands them to the single-argument overload, which creates headers
	 * again with false. Checked store errors become RuntimeException.
	 */
	public TimeSeriesArray[] readTimeSeriesArrays(FewsTimeSeriesHeaders tsSetHeaders, long operatorPeriodExtensionMillis)  {
        timeSeriesView.setViewPeriodExtensionMillis(operatorPeriodExtensionMillis);
        FewsTimeSeriesHeaders fewsTimeSeriesHeaders;
		try {
			fewsTimeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(tsSetHeaders, true);
		} catch (DataStoreException e) {
			throw new RuntimeException(e);
		}
		return readTimeSeriesArrays(fewsTimeSeriesHeaders);
	}

	public TimeSeriesArray[] readTimeSeriesArrays(FewsTimeSeriesHeaders tsSetHeaders, Period relationPeriod)  {
		// The geometry and relation period stays set on the view after this call returns.
		timeSeriesView.setGeometryAndRelationPeriod(relationPeriod);
        return readTimeSeriesArrays(tsSetHeaders);
	}

    /**
     * The datum choice is applied only while headers are created; local datum is switched back on
     * before the read itself. The shared convert-datum field, not a per-set flag, decides the
     * choice. The result is copied into a plain array in the same order.
     */
    public TimeSeriesArray[] readTimeSeriesArrays(FewsTimeSeriesHeaders tsSetHeaders) {
        TimeSeriesArrays timeSeriesArrays;
        try {
	        timeSeriesView.setLocalDatum(!isConvertDatum);
            FewsTimeSeriesHeaders fewsTimeSeriesHeaders = timeSeriesView.createTimeSeriesHeaders(tsSetHeaders, false);
	        timeSeriesView.setLocalDatum(true);
            timeSeriesArrays = timeSeriesView.read(fewsTimeSeriesHeaders, Long.MAX_VALUE, true);
        } catch (DataStoreException e) {
            throw new RuntimeException(e);
        }
        TimeSeriesArray[] timeSeriesArray = new TimeSeriesArray[timeSeriesArrays.size()];
        for (int i = 0; i < timeSeriesArray.length; i++) {
            timeSeriesArray[i] = timeSeriesArrays.get(i);
        }
        return timeSeriesArray;
    }

    /**
     * Unlike retrieveInputTimeSeriesSet this reads the data, and a variable reference is always
     * read as read-only clones. The embedded path uses the group's own convert-datum flag for the
     * read. It does not change the shared convert-datum field or the set map, but it does set the
     * check-missing field.
     */
    public TimeSeriesArrays retrieveInputTimeSeriesArrays(InputVariableComplexType inputVariableComplexType,
			FunctionBaseComplexType functionBaseComplexType , long viewPeriodExtension, boolean[] isLocationAllowed) throws Exception {
		if (inputVariableComplexType.getInputVariableComplexTypeSequence() != null) {
			InputVariableComplexTypeSequence inputVariableComplexTypeSequence = inputVariableComplexType.getInputVariableComplexTypeSequence();
            if (log.isDebugEnabled()) log.debug("retrieving input variable using variable id: " + inputVariableComplexTypeSequence.getVariableId());
			return retrieveTimeSeriesArrays(inputVariableComplexTypeSequence.getVariableId(), inputVariableComplexTypeSequence.getLocationId(), functionBaseComplexType, viewPeriodExtension, true, isLocationAllowed);
		} else if  (inputVariableComplexType.getTimeSeriesSequenceGroup() != null) {
			TimeSeriesSequenceGroup timeSeriesSequenceGroup = inputVariableComplexType.getTimeSeriesSequenceGroup();

			// get time series
			TimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesSequenceGroup.getTimeSeriesSet();
			if (timeSeriesSetComplexType == null) throw new IllegalArgumentException("VariableStorage: timeSeriesSequenceGroup does not contain a time series set specification.");

            boolean readOnly = true;
            final boolean convertDatum = isConvertDatum(timeSeriesSequenceGroup);
            TimeSeriesSet timeSeriesSet = createTimeSeriesSetFromComplexType(timeSeriesSetComplexType, null, viewPeriodExtension, isLocationAllowed);
            TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(timeSeriesSet, convertDatum, readOnly);
	        // The field must be set before the check: checkForMissingValues reads the field, not
	        // the group.
	        checkForMissing = timeSeriesSequenceGroup.getCheckMissing();
	        if(timeSeriesSequenceGroup.getCheckMissing()) {
		        checkForMissingValues(timeSeriesArrays);
	        }
	        return timeSeriesArrays;
        } else {
			throw new IllegalArgumentException("VariableStorage: inputVariableComplexType does not contain a variable specification.");
		}
	}

	/**
	 * Gathers every offending array into one message and throws a single exception at the end.
	 * Example: two arrays each with one missing period produce one exception listing both headers.
	 * Arrays whose header is not a FewsTimeSeriesHeader, or whose parameter allows missing values,
	 * are skipped.
	 */
	public void checkForMissingValues(TimeSeriesArrays timeSeriesArrays) throws Exception {
		// Does nothing unless the field checkForMissing is true. Only the time series set and
		// array retrieval methods assign that field, from the latest group they handled.
		if(!checkForMissing) return;
		StringBuilder errors = new StringBuilder("Missing values not allowed but found for timeseries :\n");
		boolean isErrors = false;
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			TimeSeriesHeader header = timeSeriesArray.getHeader();
			if (FewsTimeSeriesHeader.class.isInstance(header)) {
				FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) header;
				if (fewsHeader.getParameter().isAllowMissing()) continue;
				Period[] missingValuePeriods = TimeSeriesUtils.getMissingValuePeriods(timeSeriesArray, true);
				if (missingValuePeriods.length == 0) continue;
				errors.append(fewsHeader).append(" periods: ");
				for (Period missingValuePeriod : missingValuePeriods) errors.append(missingValuePeriod).append(", "); 
				errors.append('\n');
				isErrors = true;
			}
		}
		if (isErrors) throw new Exception(errors.toString());
	}
	
	/**
	 * Shared by all variable-reference paths: it is the point where the convert-datum and
	 * check-missing fields and the set map are updated for a referenced variable.
	 */
	private TimeSeriesSet retrieveTimeSeriesSet(TimeSeriesSequenceGroup sequenceGroup, String locationId,
			long viewPeriodExtension, boolean[] isLocationAllowed) throws Exception {
		
		TimeSeriesSetComplexType timeSeriesSetComplexType = sequenceGroup.getTimeSeriesSet();
		if (timeSeriesSetComplexType == null) throw new IllegalArgumentException("VariableStorage: timeSeriesSequenceGroup does not contain a time series set specification.");
		
		isConvertDatum = isConvertDatum(sequenceGroup);
		checkForMissing = sequenceGroup.getCheckMissing();
		TimeSeriesSet timeSeriesSet = createTimeSeriesSetFromComplexType(timeSeriesSetComplexType, locationId, viewPeriodExtension, isLocationAllowed);
        isConvertDatumMap.put(timeSeriesSet, isConvertDatum);
		return timeSeriesSet;
	}

	/**
	 * The location-allowed result is written into a local array and dropped. Limit variables are
	 * always read with the group's own convert-datum flag, and missing values are checked only
	 * when the group asks for it.
	 */
	private TimeSeriesArrays retrieveRangeLimitTimeSeriesArrays(TimeSeriesSequenceGroup sequenceGroup, String locationId,
			long viewPeriodExtension, boolean readOnly) throws Exception {

		final boolean[] isLocationAllowed = new boolean[1];
		final TimeSeriesSet timeSeriesSet = retrieveTimeSeriesSet(sequenceGroup, locationId, viewPeriodExtension, isLocationAllowed);
		final boolean convertDatum = isConvertDatum(sequenceGroup);
		final TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(timeSeriesSet, convertDatum, readOnly);
		if(sequenceGroup.getCheckMissing()) {
			checkForMissingValues(timeSeriesArrays);
		}
		return timeSeriesArrays;
	}

	/**
	 * The steps run in this order: build from configuration, decide whether a location is allowed,
	 * apply the run period, apply the location override, then set the view period extension. The
	 * extension stays on the view for later reads. Only ValidationException is wrapped; other
	 * exceptions pass through.
	 */
	private TimeSeriesSet createTimeSeriesSetFromComplexType(
			TimeSeriesSetComplexType timeSeriesSetComplexType, String locationId, long viewPeriodExtension, boolean[] isLocationAllowed) throws Exception {
		TimeSeriesSet timeSeriesSet;
		try {
            // Needs a running task run descriptor on the view, both for the region config and for
            // building the set.
            RegionConfig regionConfig = timeSeriesView.getRunningTaskRunDescriptor().getRunTime().getRegionConfig();
            timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, timeSeriesView.getRunningTaskRunDescriptor(), configFile);

			// True when the configuration lists exactly one location or any location id is passed,
			// even an empty one. Example: three configured locations and a null id give false; the
			// same set with "" gives true, but the empty id skips the override below.
			isLocationAllowed[0] = timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice2().getLocationIdCount() == 1 || locationId != null;

			// The error is only logged; the run period below still replaces the configured view
			// period.
			if (relativeRunPeriod != null &&
                timeSeriesSet.getRelativeViewPeriod() != RelativePeriod.NEVER &&
                !isRunPeriodDeterminedByTimeDependentLocation) {
				log.error("Config.Error: If a run period is defined in the transformation, it is not allowed to configure a relative view period in the timeseriesset!. Using run period.");
			}
			if(relativeRunPeriod != null) {
                timeSeriesSet = timeSeriesSet.createForRelativeViewPeriod(relativeRunPeriod);
			}

			// An unknown location id becomes a ValidationException, which the catch below wraps
			// with a configuration message.
			if (locationId != null && !locationId.isEmpty()) {
				Location location = regionConfig.getLocations().get(locationId);
				if (location == null) throw new ValidationException("Invalid configuration: location with id '" + locationId + "' is not defined in Locations configuration.");
                timeSeriesSet = timeSeriesSet.createForLocation(location);
			}

			if (log.isDebugEnabled()) log.debug("Time series set: " + timeSeriesSet + " is created");
			timeSeriesView.setViewPeriodExtensionMillis(viewPeriodExtension);
		} catch (ValidationException e) {
			throw new Exception("Error while reading time series set from configuration: " + ExceptionUtils.getMessage(e), e);
		}
		return timeSeriesSet;
	}

    /**
     * An explicitly passed location wins. Only a null location falls back to the location carried
     * by a template reference.
     */
    public TimeSeriesSet retrieveTimeSeriesSet(String variableId, String locationId,
                                               FunctionBaseComplexType functionBaseComplexType, long viewPeriodExtension, boolean[] isLocationAllowed) throws Exception {
		TimeSeriesDefinition timeSeriesDefinition = getTimeSeriesSequenceGroup(variableId, functionBaseComplexType);

        if (locationId == null) locationId = timeSeriesDefinition.getLocationId();

		final TimeSeriesSet timeSeriesSet = retrieveTimeSeriesSet(timeSeriesDefinition.getTimeSeriesSequenceGroup(), locationId, viewPeriodExtension, isLocationAllowed);

	    return timeSeriesSet;
    }

	/**
	 * Looks only at global definitions, so a function-local variable of the same id is not seen.
	 * It uses zero view period extension and does not touch the convert-datum or check-missing
	 * fields or the set map. Every exception from building the set is rethrown unchecked.
	 */
	public TimeSeriesSet getTimeSeriesSetFromVariableId(String variableId, String locationId){
		if (!globalVariableDefinitionsHashMap.containsKey(variableId))
			throw new RuntimeException("There is no variable "+variableId+ "defined!");
		TimeSeriesDefinition timeSeriesDefinition =
			new TimeSeriesDefinition(globalVariableDefinitionsHashMap.get(variableId).
				getVariableDefinitionComplexTypeChoice().getTimeSeriesSequenceGroup());
		try{
			return createTimeSeriesSetFromComplexType(timeSeriesDefinition.getTimeSeriesSequenceGroup().
				getTimeSeriesSet(), locationId, 0, new boolean[1]);
		} catch (Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * Resolution order: the function element's local definition, then the global one. A local
	 * definition either carries its own sequence group or names a global template variable plus a
	 * location. Example: local "h" with template "tpl" and location "L1" returns the global tpl
	 * group with location L1.
	 */
	private TimeSeriesDefinition getTimeSeriesSequenceGroup(String variableId, FunctionBaseComplexType functionBaseComplexType)
			throws Exception {
		InputVariableExpressionBasedFunctionComplexType inputVariableExpressionBasedFunctionComplexType = getLocalVariableDefinitions(functionBaseComplexType).get(variableId);
		// A local definition shadows a global one with the same id; the global one is used only
		// when no local entry exists.
		if (inputVariableExpressionBasedFunctionComplexType == null && globalVariableDefinitionsHashMap.containsKey(variableId)) return new TimeSeriesDefinition(globalVariableDefinitionsHashMap.get(variableId).getVariableDefinitionComplexTypeChoice()
				.getTimeSeriesSequenceGroup());
		if (inputVariableExpressionBasedFunctionComplexType == null) throw new Exception("Invalid configuration: variable with id '" + variableId + "' not defined in configuration.");
		InputVariableExpressionBasedFunctionComplexTypeChoice inputVariableExpressionBasedFunctionComplexTypeChoice = inputVariableExpressionBasedFunctionComplexType.getInputVariableExpressionBasedFunctionComplexTypeChoice();

		if (inputVariableExpressionBasedFunctionComplexTypeChoice.getTimeSeriesSequenceGroup() != null) {
			return new TimeSeriesDefinition(inputVariableExpressionBasedFunctionComplexTypeChoice.getTimeSeriesSequenceGroup());
		}else if ( inputVariableExpressionBasedFunctionComplexTypeChoice.
			getInputVariableExpressionBasedFunctionComplexTypeChoiceSequence() != null) {
			String templateVariableId = inputVariableExpressionBasedFunctionComplexTypeChoice.
				getInputVariableExpressionBasedFunctionComplexTypeChoiceSequence().getTemplateVariableId();
			// A template must be a global variable; local definitions cannot serve as templates.
			if (! globalVariableDefinitionsHashMap.containsKey(templateVariableId)){
				throw new Exception("template id "+templateVariableId+" is not defined as a variable in your transformation!");
			}
			TimeSeriesSequenceGroup timeSeriesSequenceGroup = globalVariableDefinitionsHashMap.get(templateVariableId).
				getVariableDefinitionComplexTypeChoice().getTimeSeriesSequenceGroup();
			String locationId = inputVariableExpressionBasedFunctionComplexTypeChoice.
				getInputVariableExpressionBasedFunctionComplexTypeChoiceSequence().getLocationId();
			return new TimeSeriesDefinition(timeSeriesSequenceGroup,locationId);
		}else{
			throw new Exception("Invalid configuration: variable with id "+variableId+"' not defined in configuration.");
		}
	}

	/**
	 * Combines resolution, set creation and reading. The convert-datum value computed here equals
	 * the one the private retrieveTimeSeriesSet stores in the field, since both come from the same
	 * group.
	 */
	public TimeSeriesArrays retrieveTimeSeriesArrays(String variableId, String locationId, FunctionBaseComplexType functionBaseComplexType , long viewPeriodExtension, boolean readOnly, boolean[] isLocationAllowed) throws Exception {
	    TimeSeriesDefinition timeSeriesDefinition = getTimeSeriesSequenceGroup(variableId, functionBaseComplexType);

        final boolean convertDatum = isConvertDatum(timeSeriesDefinition.getTimeSeriesSequenceGroup());
        if (locationId == null) locationId = timeSeriesDefinition.getLocationId();
	    final TimeSeriesSet timeSeriesSet = retrieveTimeSeriesSet(timeSeriesDefinition.getTimeSeriesSequenceGroup(), locationId , viewPeriodExtension, isLocationAllowed);
	    TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(timeSeriesSet, convertDatum, readOnly);
	    return timeSeriesArrays;
    }

	/**
	 * The period is stored relative to the view's system time at the moment of this call; null
	 * removes the override for sets built afterward.
	 */
	public void setRunPeriod(Period runPeriod){
		this.relativeRunPeriod = runPeriod!=null? runPeriod.toRelativePeriod(timeSeriesView.getSystemTime()): null;
	}
	
	/**
	 * Written straight to the view; getLookupTable leaves this value as it was after its own read.
	 */
	public void setExtendIrregularTimeStep(boolean extendIrregularTimeStep) {
		 timeSeriesView.setExtendIrregularTimeStepPeriod(extendIrregularTimeStep);	
	}

    /**
     * Resolves the same way as the public retrieveTimeSeriesSet and returns the set without
     * reading data.
     */
    public TimeSeriesSet retrieveInputTimeSeriesSet(String variableId, String locationId, FunctionBaseComplexType functionBaseComplexType, long viewPeriodExtension, boolean[] isLocationAllowed) throws Exception {
        TimeSeriesDefinition timeSeriesDefinition = getTimeSeriesSequenceGroup(variableId, functionBaseComplexType);

        if (locationId == null) locationId = timeSeriesDefinition.getLocationId();
        final TimeSeriesSet timeSeriesSet = retrieveTimeSeriesSet(timeSeriesDefinition.getTimeSeriesSequenceGroup(), locationId, viewPeriodExtension, isLocationAllowed);

        return timeSeriesSet;
    }
	
	/**
	 * Limit variables are looked up among the range group's own definitions first, then globally,
	 * and are always read as read-only clones.
	 */
	public TimeSeriesArrays retrieveRangeLimitVariableTimeSeriesArrays(String variableId, String locationId,
			long viewPeriodExtension, RangeTransformationsSequenceGroup rangeTransformationsSequenceGroup) throws Exception {

		if(rangeTransformationsSequenceGroup == null) throw new IllegalArgumentException("VariableStorage: rangeTransformationsSequenceGroup == null");

		// get time series set complex type
		VariableDefinitionComplexType variableDefinitionComplexType = getLocalVariableDefinitions(rangeTransformationsSequenceGroup).get(variableId);
		if (variableDefinitionComplexType == null) {
			variableDefinitionComplexType = globalVariableDefinitionsHashMap.get(variableId);
		}

		if (variableDefinitionComplexType == null) throw new Exception("Invalid configuration: rangeTransformation limit variable with id '" + variableId + "' not defined in configuration.");

		return retrieveRangeLimitTimeSeriesArrays(variableDefinitionComplexType.getVariableDefinitionComplexTypeChoice().getTimeSeriesSequenceGroup(), locationId, viewPeriodExtension, true);
	}

	/**
	 * Builds headers for all sets with the single shared convert-datum field and warns for sets
	 * recorded with a different flag. Example: set A retrieved with conversion on, then set B with
	 * it off, leaves the field off; A's headers are then built without conversion and, if its
	 * parameter group has a datum, a warning names it. The relation period stays set afterward.
	 */
	public FewsTimeSeriesHeaders[] createHeaders(TimeSeriesSet[] timeSeriesSets, Period relationPeriod) throws DataStoreException {

        timeSeriesView.setLocalDatum(!isConvertDatum);
		checkForWarningInconsistentDatum(timeSeriesSets);

		timeSeriesView.setGeometryAndRelationPeriod(relationPeriod);
        FewsTimeSeriesHeaders[] fewsTimeSeriesHeaderArray = new FewsTimeSeriesHeaders[timeSeriesSets.length];
        for (int i = 0; i < fewsTimeSeriesHeaderArray.length; i++) {
            TimeSeriesSet timeSeriesSet = timeSeriesSets[i];
            fewsTimeSeriesHeaderArray[i] = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet);
        }

        timeSeriesView.setLocalDatum(true);

		return fewsTimeSeriesHeaderArray;
	}
	
	/**
	 * Narrows the set to one location and returns only the first header, under the same shared
	 * datum flag.
	 */
	public FewsTimeSeriesHeader createHeader(TimeSeriesSet tss, Location location) throws DataStoreException {
		timeSeriesView.setLocalDatum(!isConvertDatum);
        tss = tss.createForLocation(location);
		FewsTimeSeriesHeaders tsHeaders = timeSeriesView.createTimeSeriesHeaders(tss);
		timeSeriesView.setLocalDatum(true);
		return tsHeaders.get(0);
	}


	private void checkForWarningInconsistentDatum(TimeSeriesSet[] timeSeriesSets) {
		for (TimeSeriesSet timeSeriesSet : timeSeriesSets) {
			// Each set passed in is expected to have an entry in the map, added when it was
			// resolved through this class.
			final boolean isConvertDatum = isConvertDatumMap.get(timeSeriesSet);
			final Parameter parameter = timeSeriesSet.getParameter();
			// Only parameters whose group has a datum can be affected by the datum setting, so
			// only they are warned about.
			if ( isConvertDatum != this.isConvertDatum && parameter.getGroup().hasDatum()) {
				log.warn("Using convertDatum = " + this.isConvertDatum + " for all input variables, this may not be desired for parameter " + parameter.getId() + "\n" +
					"Please do not use different values for convertDatum in the input variables, specify the desired convertDatum for each variable.");
			}
		}
	}

	/**
	 * Refuses conversion for a parameter group without a datum before touching the view. Local
	 * datum is switched off only when conversion is wanted and is switched back on after the read.
	 */
	private TimeSeriesArrays readTimeSeriesArrays(TimeSeriesSet timeSeriesSet, boolean convertDatum, boolean readOnly) throws Exception {
		if(convertDatum && !timeSeriesSet.getParameter().getGroup().hasDatum()) {
			throw new Exception("Invalid configuration: Cannot convert datum: time series set has no datum.");
		}

		final TimeSeriesArrays timeSeriesArrays;
		try {
			timeSeriesView.setLocalDatum(!convertDatum);
			timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
			timeSeriesView.setLocalDatum(true);
		} catch (Exception e) {
			throw new Exception("Error while reading time series array from data store: " + ExceptionUtils.getMessage(e), e);
		}

		// Without read-only, the view's own container is returned. Otherwise a new container with
		// the same header class holds a read-only clone of each array, in the same order.
		if(!readOnly) return timeSeriesArrays;
		TimeSeriesArrays readOnlyTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), timeSeriesArrays.size());
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			readOnlyTimeSeriesArrays.add(timeSeriesArrays.get(i).createReadOnlyClone());
		}
		return readOnlyTimeSeriesArrays;
	}

	/**
	 * Returns one entry per run sub-period that yields headers, pairing the period with headers
	 * aligned by index to the output variables. Output sets are built first, with each output's
	 * own convert-datum flag. Header creation then runs with zero view extension and with invalid
	 * start and end times shifted. Those two shifts are switched off again and local datum
	 * switched on after the loop.
	 */
	public List<Box<Period, FewsTimeSeriesHeaders[]>> retrieveOutputTimeSeriesHeaders(
			OutputVariableComplexType[] outputVariableComplexTypeArray,
			Function function,  FunctionBaseComplexType  functionBaseComplexType,
			Period runPeriod, LocationRelation locationRelation, String transformationId, TaskRunDescriptor runDescriptor) throws Exception {
		TimeSeriesSet[] timeSeriesSets = new TimeSeriesSet[outputVariableComplexTypeArray.length];
		boolean[] isConvertDatum = new boolean[outputVariableComplexTypeArray.length];
		for (int i = 0; i < outputVariableComplexTypeArray.length; i++) {
			TimeSeriesSet timeSeriesSet = retrieveOutputTimeSeriesSet(outputVariableComplexTypeArray[i],functionBaseComplexType);

			//If function is ensemble generating, change ensembleSelection to one ensemble
			if (function instanceof EnsembleGeneratingOutputFunction ||
				function instanceof EnsembleCombiningOutputFunction) {
				EnsembleSelection ensembleSelection = timeSeriesSet.getEnsembleSelection();
				if (ensembleSelection == EnsembleSelection.ONLY_MAIN) {
					throw new Exception("Don't specify ensemble member main in output time series set for ensemble generation" );
				}
				ensembleSelection = new EnsembleSelection(ensembleSelection.getEnsembleId(), new String[]{"0"});
				timeSeriesSet = timeSeriesSet.createForEnsembleSelection(ensembleSelection);
			}

			if (log.isDebugEnabled()) log.debug("retrieved time series set: " + timeSeriesSet);
			timeSeriesSets[i] = timeSeriesSet;
			isConvertDatum[i] = isConvertDatum(outputVariableComplexTypeArray[i], functionBaseComplexType);
		}
        // Any view period extension left over from input retrieval is removed for output headers.
        timeSeriesView.setViewPeriodExtensionMillis(0);

        timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(true);
        timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(true);

		// Example: a location set that changes once inside the run period gives two sub-periods. A
		// function that is not SINGLE_TIME and not AllowSplitRunPeriods is then given the whole
		// run period instead, and only a debug message records it.
		Period[] runPeriods = TransformationModuleUtils.getPeriodsSplitOverTimeDependentLocationSetChanges(timeSeriesSets, runPeriod, locationRelation, runDescriptor);
		if (runPeriods.length > 1 && TransformationModuleUtils.determineFunctionType(function) != FunctionType.SINGLE_TIME && !(function instanceof AllowSplitRunPeriods)) {
			log.debug("Transformation " + transformationId + " has time dependent output which is not supported by its function "
					+ function.getClass().getName() + "\nTime dependency will be ignored");
			runPeriods = new Period[] {runPeriod};
		}

		try {
			List<Box<Period, FewsTimeSeriesHeaders[]>> headersList = new ArrayList<Box<Period, FewsTimeSeriesHeaders[]>>();
			for (Period realRunPeriod : runPeriods) {
				// Each sub-period becomes the view's geometry and relation period, so location
				// membership is taken as it is in that sub-period.
				timeSeriesView.setGeometryAndRelationPeriod(realRunPeriod);

				// create the headers
				FewsTimeSeriesHeaders[] headersArray = new FewsTimeSeriesHeaders[outputVariableComplexTypeArray.length];
				for (int i = 0; i < outputVariableComplexTypeArray.length; i++) {
					// Set per output because outputs can differ in convert-datum, unlike the
					// single shared flag used for inputs.
					timeSeriesView.setLocalDatum(!isConvertDatum[i]);
					final TimeSeriesSet timeSeriesSet = timeSeriesSets[i];
					final FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet);
					headersArray[i] = headers;
				}
				// The filtered array only decides whether the sub-period is kept. The stored array
				// still has one entry per output, so indexes keep matching the output variables.
				FewsTimeSeriesHeaders[] nonEmptyHeadersArray =
					FewsTimeSeriesHeaders.clasz.newArrayFromWhere(headersArray, fewsTimeSeriesHeaders -> !fewsTimeSeriesHeaders.isEmpty());
				if (nonEmptyHeadersArray.length != 0) {
					headersList.add(new Box<Period, FewsTimeSeriesHeaders[]>(realRunPeriod, headersArray));
				}
			}
            timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(false);
            timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(false);
            timeSeriesView.setLocalDatum(true);
			return headersList;
		} catch (Exception e) {
			throw new Exception("Error while retrieving headers from configuration: " + ExceptionUtils.getMessage(e), e);
		}
	}

    /**
     * A variable reference goes through the shared input path, so it also updates the
     * convert-datum and check-missing fields, the set map and the view extension. An embedded set
     * is built without the run period override and without those updates.
     */
    public TimeSeriesSet retrieveOutputTimeSeriesSet(OutputVariableComplexType outputVariableComplexType,
                                                     FunctionBaseComplexType functionBaseComplexType) throws Exception {

        if (outputVariableComplexType.getOutputVariableComplexTypeSequence() != null) {
            OutputVariableComplexTypeSequence outputVariableComplexTypeSequence = outputVariableComplexType.getOutputVariableComplexTypeSequence();
            if (log.isDebugEnabled()) log.debug("retrieving time series set for output variable: " + outputVariableComplexTypeSequence.getVariableId());
            // retrieve the time series set from the variable definitions
            TimeSeriesSet timeSeriesSet = retrieveTimeSeriesSet(outputVariableComplexTypeSequence.getVariableId(), outputVariableComplexTypeSequence.getLocationId(), functionBaseComplexType, 0, new boolean[1]);

            return timeSeriesSet;
        } else if (outputVariableComplexType.getTimeSeriesSequenceGroup() != null) {
            if (log.isDebugEnabled()) log.debug("retrieving time series set for embedded time series set");
            TimeSeriesSetComplexType timeSeriesSetComplexType = outputVariableComplexType.getTimeSeriesSequenceGroup().getTimeSeriesSet();
            if (timeSeriesSetComplexType == null) throw new IllegalArgumentException("VariableStorage: timeSeriesSequenceGroup does not contain a time series set specification.");

            TimeSeriesSet timeSeriesSet = retrieveOutputTimeSeriesSet(timeSeriesSetComplexType, null);

            return timeSeriesSet;
        } else {
            throw new IllegalArgumentException("VariableStorage: outputVariableComplexType does not contain a variable specification.");
        }
    }

	/**
	 * Differs from createTimeSeriesSetFromComplexType: no relative run period is applied, the view
	 * extension is not changed, and the region config comes from the view itself.
	 */
	private TimeSeriesSet retrieveOutputTimeSeriesSet(TimeSeriesSetComplexType timeSeriesSetComplexType, String locationId) throws Exception {
		final TimeSeriesSet timeSeriesSet;
		try {
			timeSeriesSet = TimeSeriesSet.createFromCastor(timeSeriesSetComplexType, timeSeriesView.getRunningTaskRunDescriptor(), configFile);

			if (locationId != null && !locationId.isEmpty()) {
				Location location = timeSeriesView.getRegionConfig().getLocations().get(locationId);
				if (location == null) throw new ValidationException("Invalid configuration: location with id '" + locationId + "' is not defined in Locations configuration.");
                return timeSeriesSet.createForLocation(location);
			}
		} catch (ValidationException e) {
			throw new Exception("Error while reading time series set from configuration: " + ExceptionUtils.getMessage(e), e);
		}
		return timeSeriesSet;
	}
	
	/**
	 * The flusher is given correctFlags as a post-processor working on the arrays the flusher
	 * passes it; the changed arrays are returned to the flusher as an array.
	 */
	public Flusher getFlusher(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
		Flusher flusher = new Flusher(arrays, timeSeriesView);
		flusher.addPostProcessor((TimeSeriesArray[] postProcessedTimeSeriesArrays) ->
			correctFlags(new TimeSeriesArrays(postProcessedTimeSeriesArrays)).toArray());
		return flusher;
	}

	/**
	 * Never throws because of the temporary-output check; it only logs. The second block runs only
	 * at debug level and just lists each output array.
	 */
	public void validateOutput(TimeSeriesArrays timeSeriesArrays) throws Exception{
		int nrArrays;

		//Validate if only temporary output time series written
		if (outputOnlyTemporary) {
			nrArrays = timeSeriesArrays.size();
			for (int i = 0; i < nrArrays; i++) {
				TimeSeriesArray<TimeSeriesHeader> ts = timeSeriesArrays.get(i);

				if (ts.getHeader() instanceof FewsTimeSeriesHeader) {
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)ts.getHeader();
					TimeSeriesSet timeSeriesSet = header.getTimeSeriesSet();
					// A header without a time series set is treated as non-temporary.
					if ((timeSeriesSet == null) || !timeSeriesSet.getTimeSeriesType().isTemporary()) {
						log.error("Config.Error: Writing non-temporary output time series " + 
							header + " for a module that is only allowed to write temporary output time series.");
					}
				}
			}
		}

		//Log
		if (log.isDebugEnabled()) {
			log.debug("Checking external forecast time of output time series after transformation.");
			nrArrays = timeSeriesArrays.size();
			for (int i = 0; i < nrArrays; i++) {
				TimeSeriesArray<TimeSeriesHeader> ts = timeSeriesArrays.get(i);

				if (ts.getHeader() instanceof FewsTimeSeriesHeader) {
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)ts.getHeader();
					log.debug("Writing output time series for location = " + header.getLocationId() +
							", parameter = " + header.getParameterId() +
							", type = " + header.getTimeSeriesType() +
							", period = " + ts.getPeriod() +
							", externalForecastTime = " + DateUtils.toDate(ts.getForecastTime()) +
							"\nOutput time series array: '" + ts + "', header: '" + header + "'");
				}
			}
		}
	}


	/**
	 * Changes the arrays in place and returns the same container. Example: flags 9, 9, 2 with flag
	 * sources 0, 1, 0 become 8, 9, 2: only values that have flag 9 and flag source 0 are changed.
	 */
	private TimeSeriesArrays correctFlags(TimeSeriesArrays tsArrays){
		for(int i=0; i<tsArrays.size();i++){
			TimeSeriesArray tsArray = tsArrays.get(i);
			for (int index =0;index<tsArray.size();index++){
				if(tsArray.getFlag(index) == 9 &&
						tsArray.getFlagSource(index) == 0 ){
					tsArray.setFlag(index, (byte) 8);
				}
			}
		}
		return tsArrays;
	}

    /**
     * A group that does not state convertDatum gives false.
     */
    private static boolean isConvertDatum(TimeSeriesSequenceGroup sequenceGroup) {
        if (sequenceGroup.hasConvertDatum()) {
            return sequenceGroup.getConvertDatum();
        }
        return false;
    }

	/**
	 * Uses the same local-then-global resolution as retrieval, but only reads the flag; no field,
	 * map or view setting is changed.
	 */
	private boolean isConvertDatum(OutputVariableComplexType outputVariableComplexType, FunctionBaseComplexType functionBaseComplexType) throws Exception {
		if (outputVariableComplexType.getOutputVariableComplexTypeSequence() != null) {
			String variableId = outputVariableComplexType.getOutputVariableComplexTypeSequence().getVariableId();
			TimeSeriesDefinition timeSeriesDefinition = getTimeSeriesSequenceGroup(variableId, functionBaseComplexType);
			return isConvertDatum(timeSeriesDefinition.getTimeSeriesSequenceGroup());
		} else if (outputVariableComplexType.getTimeSeriesSequenceGroup() != null) {
			return isConvertDatum(outputVariableComplexType.getTimeSeriesSequenceGroup());
        } else {
			throw new IllegalArgumentException("VariableStorage: outputVariableComplexType does not contain a variable specification.");
		}
	}

	/**
	 * Global ids only; the public overload adds the function's local ids.
	 */
	private String[] getVariableIds(){
		Set<String> var = globalVariableDefinitionsHashMap.keySet();
		return (String[]) var.toArray(new String[var.size()]);
	}

	/**
	 * Returns the union of local and global ids, with duplicates collapsed by the set; the order
	 * of the result is unspecified. Building the local map can throw on duplicate local ids.
	 */
	public String[] getVariableIds(FunctionBaseComplexType functionBaseComplexType) throws Exception {
        if (functionBaseComplexType == null) throw new IllegalArgumentException("VariableStorage: functionComplexType == null");
		// get all variable ids from functionBaseComplexType and from transformationComplexType and give them in an array
		Set<String> variableIds = new HashSet<String>();
		variableIds.addAll(getLocalVariableDefinitions(functionBaseComplexType).keySet());
		String[] globalVariables = getVariableIds();
		for(String key: globalVariables){
			variableIds.add(key);
		}
		return (String[]) variableIds.toArray(new String[variableIds.size()]);
	}

	/**
	 * Built once per range group and cached; a group without limit definitions caches an empty
	 * map. A repeated id inside one group throws instead of overwriting.
	 */
	private Map<String, VariableDefinitionComplexType> getLocalVariableDefinitions(RangeTransformationsSequenceGroup rangeTransformationsSequenceGroup) throws Exception {
		Map<String, VariableDefinitionComplexType> variableDefinitionsHashMap = rangeTransformationsSequenceGroupVariableDefinitionsHashMap.get(rangeTransformationsSequenceGroup);
		if (variableDefinitionsHashMap == null) {
			// create hash map with the variable definitions and their ids
			variableDefinitionsHashMap = new HashMap<String, VariableDefinitionComplexType>();

			VariableDefinitionComplexType[] variableDefinitionComplexTypes = rangeTransformationsSequenceGroup.getRangeLimitVariableDefinition();

			if (variableDefinitionComplexTypes != null) {
				for (VariableDefinitionComplexType variableDefinitionComplexType : variableDefinitionComplexTypes) {
					String variableId = variableDefinitionComplexType.getVariableId();
					if (variableDefinitionsHashMap.containsKey(variableId))
						throw new Exception("Invalid configuration: multiple range limit variables defined with id '" + variableId + "' in configuration within one transformationComplexType with range transformations.");
					variableDefinitionsHashMap.put(variableId, variableDefinitionComplexType);
				}
			}
			rangeTransformationsSequenceGroupVariableDefinitionsHashMap.put(rangeTransformationsSequenceGroup, variableDefinitionsHashMap);
		}
		return variableDefinitionsHashMap;
	}
	
	/**
	 * Same lazy caching as for range groups, with definitions collected by reflection. A repeated
	 * id throws, naming the function element's class.
	 */
	private Map<String, InputVariableExpressionBasedFunctionComplexType> getLocalVariableDefinitions(
					FunctionBaseComplexType functionBaseComplexType) throws Exception {
        Map<String, InputVariableExpressionBasedFunctionComplexType> variableDefinitionsHashMap = functionComplexTypeVariableDefinitionsHashMap.get(functionBaseComplexType);
        if (variableDefinitionsHashMap == null) {
            // create hash map with the variable definitions and their ids
            variableDefinitionsHashMap = new HashMap<String, InputVariableExpressionBasedFunctionComplexType>();

			final InputVariableExpressionBasedFunctionComplexType[] variableDefinitionComplexTypes = loadVariableDefinitionComplexTypes(functionBaseComplexType);

            if (variableDefinitionComplexTypes != null) {
                for (final InputVariableExpressionBasedFunctionComplexType variableDefinitionComplexType : variableDefinitionComplexTypes) {
                    final String variableId = variableDefinitionComplexType.getVariableId();
                    if (variableDefinitionsHashMap.containsKey(variableId))
                        throw new Exception("Invalid configuration: multiple variables defined with id '" + variableId + "' in configuration in functionComplexType " + functionBaseComplexType.getClass().getSimpleName());
					variableDefinitionsHashMap.put(variableId, variableDefinitionComplexType);
                }
            }
            functionComplexTypeVariableDefinitionsHashMap.put(functionBaseComplexType, variableDefinitionsHashMap);
		}
		return variableDefinitionsHashMap;
	}
	
	/**
	 * Collects definitions by reflection over the methods declared on the element's runtime class,
	 * not inherited ones, whose names start with "get". Getters returning one definition or an
	 * array of definitions are called with no arguments. Null results and empty arrays are
	 * skipped, and a null element gives an empty array. Java does not specify the order of
	 * getDeclaredMethods, so the result order is not fixed.
	 */
	public static InputVariableExpressionBasedFunctionComplexType[] loadVariableDefinitionComplexTypes(FunctionBaseComplexType functionBaseComplexType) throws Exception {
		final List<InputVariableExpressionBasedFunctionComplexType> variableDefinitionComplexTypes = new ArrayList<>();
        if(functionBaseComplexType == null) return variableDefinitionComplexTypes.toArray(new InputVariableExpressionBasedFunctionComplexType[variableDefinitionComplexTypes.size()]);
        // get variable definitions
        final Class<? extends FunctionBaseComplexType> aClass = functionBaseComplexType.getClass();
        for (Method method : aClass.getDeclaredMethods()) {
            if (!method.getName().startsWith("get")) {
				continue;
			}
			// A single-definition getter must also take no parameters to be called.
			if(method.getReturnType() == InputVariableExpressionBasedFunctionComplexType.class && method.getParameterTypes().length == 0) {
                final InputVariableExpressionBasedFunctionComplexType variableDefinition = (InputVariableExpressionBasedFunctionComplexType) TransformationModuleUtils.invokeMethodWithoutArgs(functionBaseComplexType, method);
				if (variableDefinition != null) {
                    variableDefinitionComplexTypes.add(variableDefinition);
				}
			} else {
				if(method.getReturnType().equals(InputVariableExpressionBasedFunctionComplexType[].class)) {
					final InputVariableExpressionBasedFunctionComplexType[] variableDefinitions = (InputVariableExpressionBasedFunctionComplexType[]) TransformationModuleUtils.invokeMethodWithoutArgs(functionBaseComplexType, method);
					if(variableDefinitions != null && variableDefinitions.length>0) {
						variableDefinitionComplexTypes.addAll(Arrays.asList(variableDefinitions));
					}
				}
			}
        }
		return variableDefinitionComplexTypes.toArray(new InputVariableExpressionBasedFunctionComplexType[variableDefinitionComplexTypes.size()]);
    }

	/**
	 * Returns whatever period was last set on the view by any of the header or read methods.
	 */
	public Period getGeometryAndRelationPeriod() {
		return timeSeriesView.getGeometryAndRelationPeriod();
	}

	/**
	 * Has effect only on sets built after this call.
	 */
	public void setRunPeriodDeterminedByTimeDependentLocation(boolean isRunPeriodDeterminedByTimeDependentLocation){
		this.isRunPeriodDeterminedByTimeDependentLocation = isRunPeriodDeterminedByTimeDependentLocation;	
	}
}
