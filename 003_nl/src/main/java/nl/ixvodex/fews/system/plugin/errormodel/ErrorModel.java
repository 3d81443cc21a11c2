/*
 * Applies a configured error correction to simulated time series: for each error model set it
 * reads one observed series, one or more simulated series and the output series, merges the
 * simulated series into one value array, cleans the observed values, and runs an auto-order or
 * fixed-order error model whose updated values are clamped and written into the output series.
 * When the data is unusable, or the model throws a WorkflowPluginException, the merged simulated
 * values are written instead. The methods share instance state: setModelType fixes modelType and
 * modelChoice for the current set, and the input lookups set convertDatum, which the datastore
 * reads then use. getMergedSimulatedInputValues sets currentSimulatedPeriod, which
 * writeOutputValues uses to size the output. interpolateArray sets maxGapLength and defaultValue
 * for the gap fillers. So run must call init before processing, and each set must resolve its time
 * series sets before reading them.
 */
package nl.ixvodex.fews.system.plugin.errormodel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.AutoOderMethodComplexType;
import nl.ixvodex.fews.castor.ErrorModelInterpolationComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetComplexType;
import nl.ixvodex.fews.castor.ErrorModelSetComplexTypeChoice;
import nl.ixvodex.fews.castor.ErrorModelSetsComplexType;
import nl.ixvodex.fews.castor.FixedOderMethodComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.types.ErrorModelLogLevelEnumStringType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.errormodel.autoOrderMethod.AutoOrderErrorModel;
import nl.ixvodex.fews.system.plugin.errormodel.fixedOrderMethod.FixedOrderErrorModel;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DoubleArrayUtils;
import nl.ixvodex.util.MultiHashMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrayFiller;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public class ErrorModel extends DeprecatedAbstractWorkflowPlugin implements WorkflowPlugin {
	private static final Logger log = LogManager.getLogger();
	
	/**
	 * Values of modelType; runForSingleLocation switches on them to build either an
	 * AutoOrderErrorModel or a FixedOrderErrorModel.
	 */
	public static final int AUTO_ORDER_ERROR_MODEL = 0;
	public static final int FIXED_ORDER_ERROR_MODEL = 1;

	/**
	 * Selectors for getTimeSeriesSetComplexTypes, choosing whether the simulated ids or the single
	 * observed id are looked up among the input variables.
	 */
	private static final int SIMULATED = 0;
	private static final int OBSERVED = 1;

	/**
	 * Unmarshalled configuration set by init; it holds the list of error model sets and the log
	 * level for coefficient info, which applies to every set.
	 */
	private ErrorModelSetsComplexType errorRun;
	private TimeSeriesView timeSeriesView;

	/**
	 * Period covered by the most recently merged simulated values, possibly narrowed by
	 * trailing-missing truncation; writeOutputValues fits the output series to it, so it must be
	 * set by a merge before each write.
	 */
	private Period currentSimulatedPeriod = null;
	private int modelType;
	private ErrorModelSetComplexTypeChoice modelChoice;
	/**
	 * Becomes true once any matched input variable requests datum conversion, and the readers then
	 * ask for non-local datum; it is reset only in init, so within one run it stays true for later
	 * sets.
	 */
	private boolean convertDatum = false;
	private ConfigFile configFile;
	/**
	 * Largest gap end index the fillers accept, set by interpolateArray before any filler runs.
	 */
	private int maxGapLength;

	/**
	 * Entry point: initialises the base plugin and configuration, then runs every configured error
	 * model set in order, using one shared time series view for all reads and writes.
	 */
	@Override
	public void run(DataStore dataStore, TaskRunDescriptor taskRun, ModuleInstanceDescriptor module, Ensemble ensemble, ConfigFile configFile) throws Exception {
		this.configFile = configFile;
		if (log.isDebugEnabled()) log.debug("ErrorModel started for Task - " + taskRun);
		// The base init must come first, because init reads the config file and task run
		// descriptor through the base class getters.
		super.init(dataStore, taskRun, module, ensemble, configFile);
		init();
		
		timeSeriesView = dataStore.createTimeSeriesView(taskRun, module, ensemble);
		ErrorModelSetComplexType[] errorModelSets = errorRun.getErrorModelSet();
		// Sets are processed one after another; an exception from one set stops the remaining
		// sets.
		for (int i = 0; i < errorModelSets.length; i++) {
			if (log.isDebugEnabled()) log.debug("Started error model run: " + i);
			runErrorModel(errorModelSets[i]);
			if (log.isDebugEnabled()) log.debug("Finished error model run: " + i);
		}
		if (log.isDebugEnabled()) log.debug("ErrorModel.Finished");
	}

	/**
	 * Runs one error model set: it picks the model type, resolves and reads observed, simulated
	 * and output series, then dispatches either per location or as a single location.
	 */
	private void runErrorModel(final ErrorModelSetComplexType errorModelSetComplexType) throws Exception,
			DataStoreException {

		if (errorModelSetComplexType == null) {
			throw new IllegalArgumentException("errorModelSetComplexType == null");
		}

		// Must come before the model runs, because runForSingleLocation builds its model from the
		// modelType and modelChoice stored here.
		setModelType(errorModelSetComplexType.getErrorModelSetComplexTypeChoice());

		if (log.isDebugEnabled()) log.debug("Reading measurement values");
		// Both set lookups run before any read, because resolving input variables is what sets
		// convertDatum, and the reads pass its negation to setLocalDatum.
		TimeSeriesSet observedTimeSeriesSet = getObservedTimeSeriesSet(errorModelSetComplexType);
		TimeSeriesSets simulatedTimeSeriesSets = getSimulatedTimeSeriesSets(errorModelSetComplexType);
		TimeSeriesArrays observedTimeSeriesArrays = getObservedTimeSeriesArrays(observedTimeSeriesSet);

		if (log.isDebugEnabled()) log.debug("Reading simulation values");
		TimeSeriesArrays simulatedTimeSeriesArrays = getSimulatedTimeSeriesArrays(simulatedTimeSeriesSets);

		TimeSeriesArrays outputTimeSeriesArrays = getOutputTimeSeriesArrays(errorModelSetComplexType);

		// if loopOverMultipleTimeSeries==true iterate over all time series sets
		if (errorModelSetComplexType.getLoopOverMultipleTimeSeries()) {
			runLoopOverLocations(observedTimeSeriesArrays, simulatedTimeSeriesArrays, outputTimeSeriesArrays, errorModelSetComplexType);
		} else {
			runWithoutLoop(observedTimeSeriesArrays, simulatedTimeSeriesArrays, outputTimeSeriesArrays, errorModelSetComplexType, observedTimeSeriesSet);
		}
	}

	/**
	 * Pairs series by original location: each output location needs exactly one observed series
	 * and its group of simulated series, which are merged. For example, observed A and B,
	 * simulated A1, A2, B1 and B2, and outputs A and B give two runs, each merging two simulated
	 * series. Entries are removed from the maps as they are used, so unmatched leftovers can be
	 * reported at the end.
	 */
	private void runLoopOverLocations(TimeSeriesArrays observedTimeSeriesArrays,
									  TimeSeriesArrays simulatedTimeSeriesArrays,
									  TimeSeriesArrays outputTimeSeriesArrays,
									  ErrorModelSetComplexType errorModelSetComplexType) throws Exception {
		// put observed time series IN map by location
		Map<Location, TimeSeriesArray> observedMap = new HashMap<Location, TimeSeriesArray>();
		for (int i = 0; i < observedTimeSeriesArrays.size(); i++) {
			TimeSeriesArray observedTimeSeriesArray = observedTimeSeriesArrays.get(i);
			Location location = ((FewsTimeSeriesHeader)observedTimeSeriesArray.getHeader()).getOriginalLocation();
			// Map.put returns the previous value for the key, so a non-null result means a second
			// observed series for the same location, which this mode rejects.
			if (observedMap.put(location, observedTimeSeriesArray) != null)
				throw configFile.error("Multiple observed input time series found for location %s. " +
						"Option loopOverMultipleTimeSeries does not support multiple observed ensemble members, " +
						"qualifiers and/or parameters for the same location.", location);
		}

		// group simulated time series by location
		MultiHashMap<Location, TimeSeriesArray> simulatedMap =
				new MultiHashMap<Location, TimeSeriesArray>(simulatedTimeSeriesArrays.size());
		for (int i = 0; i < simulatedTimeSeriesArrays.size(); i++) {
			TimeSeriesArray simulatedTimeSeriesArray = simulatedTimeSeriesArrays.get(i);
			simulatedMap.add(((FewsTimeSeriesHeader)simulatedTimeSeriesArray.getHeader()).getOriginalLocation(),
					simulatedTimeSeriesArray);
		}
		// validate we have equal amounts of simulated time series per location
		int noOfSimulatedArraysPerLocation = -1;
		for (Location location : simulatedMap.keySet()) {
			int size = simulatedMap.size(location);
			if (noOfSimulatedArraysPerLocation == -1) {
				noOfSimulatedArraysPerLocation = size;
			} else if (size != noOfSimulatedArraysPerLocation) {
				throw configFile.error("Not all locations have the same number of simulated time series. Please check errorModelSets configuration.");
			}
		}

		// put output time series map by location
		Map<Location, TimeSeriesArray> outputMap = new HashMap<Location, TimeSeriesArray>();
		for (int i = 0; i < outputTimeSeriesArrays.size(); i++) {
			TimeSeriesArray outputTimeSeriesArray = outputTimeSeriesArrays.get(i);
			Location location = ((FewsTimeSeriesHeader)outputTimeSeriesArray.getHeader()).getOriginalLocation();
			if (outputMap.put(location, outputTimeSeriesArray) != null)
				throw configFile.error("Multiple output time series found for location %s. " +
						"Option loopOverMultipleTimeSeries does not support multiple output ensemble members, " +
						"qualifiers and/or parameters for the same location.", location);
		}

		// iterate over output timeseries
		for (int i = 0; i < outputTimeSeriesArrays.size(); i++) {
			TimeSeriesArray outputTimeSeriesArray = outputTimeSeriesArrays.get(i);
			Location location = ((FewsTimeSeriesHeader)outputTimeSeriesArray.getHeader()).getOriginalLocation();

			// Removing rather than reading lets the leftover check below find observed series that
			// no output used.
			TimeSeriesArray observedTimeSeriesArray = observedMap.remove(location);
			observedTimeSeriesArray = ObjectUtils.requireNonNull(observedTimeSeriesArray,
					configFile.message("observed input time series for location %s not found.", location));

			// get simulated time series for exact same location
			List<TimeSeriesArray> simulatedTimeSeriesArraysList = simulatedMap.remove(location);
			if (simulatedTimeSeriesArraysList == null || simulatedTimeSeriesArraysList.isEmpty()) {
				throw configFile.error("simulated input time series for location %s not found.", location);
			}
			TimeSeriesArrays simulatedArrays = new TimeSeriesArrays(simulatedTimeSeriesArraysList.toArray(
					new TimeSeriesArray[simulatedTimeSeriesArraysList.size()]));

			double[] mergedSimulatedInputValues = getMergedSimulatedInputValues(simulatedArrays,
					errorModelSetComplexType.getIgnoreTrailingMissingsInSimulatedTimeSeries());

			runForSingleLocation(observedTimeSeriesArray, mergedSimulatedInputValues, outputTimeSeriesArray,
					errorModelSetComplexType, simulatedArrays);
		}

		// still time series left over
		if (!observedMap.isEmpty()) {
			throw configFile.error("observed input time series for following locations are not used: %s",
					TextUtils.join(observedMap.keySet(), ' '));
		} if (!simulatedMap.isEmpty()) {
			throw configFile.error("simulated input time series for following locations are not used: %s",
					TextUtils.join(simulatedMap.keySet(), ' '));
		}
	}

	/**
	 * Runs the set as one location: at most one observed and one output series are accepted, while
	 * all simulated series are merged into one array.
	 */
	private void runWithoutLoop(TimeSeriesArrays observedTimeSeriesArrays,
								TimeSeriesArrays simulatedTimeSeriesArrays,
								TimeSeriesArrays outputTimeSeriesArrays,
								ErrorModelSetComplexType errorModelSetComplexType,
								TimeSeriesSet observedTimeSeriesSet) throws Exception {
		if (observedTimeSeriesArrays.size() > 1) {
			throw configFile.error("Multiple time series found for observed input variable timeSeriesSet: %s. " +
					"If loopOverMultipleTimeSeries is false, then there should be only one observed input time series.",
					observedTimeSeriesSet);
		}
		TimeSeriesArray observedTimeSeriesArray = observedTimeSeriesArrays.get(0);
		// The merge happens before the output count check, so currentSimulatedPeriod is already
		// set when the output series is written.
		double[] mergedSimulatedInputValues = getMergedSimulatedInputValues(simulatedTimeSeriesArrays,
				errorModelSetComplexType.getIgnoreTrailingMissingsInSimulatedTimeSeries());

		if (outputTimeSeriesArrays.size() > 1) {
			throw configFile.error("Multiple time series found for output variable timeSeriesSet. " +
					"If loopOverMultipleTimeSeries is false, then there should be only one output time series.");
		}
		TimeSeriesArray outputTimeSeriesArray = outputTimeSeriesArrays.get(0);

		runForSingleLocation(observedTimeSeriesArray, mergedSimulatedInputValues, outputTimeSeriesArray,
				errorModelSetComplexType, simulatedTimeSeriesArrays);
	}

	/**
	 * Validates the inputs, runs the model if they are usable, and writes either the model's
	 * updated values or the merged simulated values, clamped to the configured result range.
	 */
	private void runForSingleLocation(TimeSeriesArray observedTimeSeriesArray,
									  double[] mergedSimulatedInputValues,
									  TimeSeriesArray outputTimeSeriesArray,
									  final ErrorModelSetComplexType errorModelSetComplexType,
									  TimeSeriesArrays simulatedTimeSeriesArrays) throws Exception {
		String infoObservedTimeSeriesArray = getInfoAboutTimeSeriesArray(observedTimeSeriesArray);
		String infoSimulatedTimeSeriesArrays = getInfoAboutTimeSeriesArrays(simulatedTimeSeriesArrays);

		boolean runModel = true;
		// A zero-length array arises when trailing-missing truncation removed every value, because
		// all simulated values were missing.
		if (mergedSimulatedInputValues.length == 0) {
			String message = "ErrorModel.InvalidData: All values missing for simulated time series: " + infoSimulatedTimeSeriesArrays +
					" Writing original simulated values to datastore.";
			log.error(message);
			runModel = false;
		}
		// Any missing simulated value disables the model; only the series that actually contain
		// missings are listed in the log message.
		if (DoubleArrayUtils.containsNaN(mergedSimulatedInputValues)) {
			StringBuilder builder = new StringBuilder("ErrorModel.InvalidData: Some values missing for simulated time series: ");
			for (int i = 0; i < simulatedTimeSeriesArrays.size(); i++) {
				TimeSeriesArray timeSeriesArray = simulatedTimeSeriesArrays.get(i);
				if (timeSeriesArray.countMissings() > 0) {
					builder.append(timeSeriesArray).append('\n');
				}
			}
			builder.append(" Writing original simulated values to datastore.");
			log.error(builder.toString());
			runModel = false;
		}

		double[] observedInputValues = getObservedInputValues(observedTimeSeriesArray, errorModelSetComplexType);
		// Trims observed values to the simulated length so both arrays line up from index 0; for
		// example, 10 observed and 8 simulated values keep the first 8 observed.
		if (observedInputValues.length > mergedSimulatedInputValues.length)
			observedInputValues = Utils.subArray(observedInputValues, 0, mergedSimulatedInputValues.length);
		// The level of this message comes from the set's configuration, unlike the simulated-data
		// checks, which always log at error level.
		if (!DoubleArrayUtils.containsNonNaN(observedInputValues)) {
			runModel = false;
			String logMessage = "ErrorModel.InvalidData: All values missing for observed time series: " + infoObservedTimeSeriesArray +
					" Writing original simulated values to datastore.";
			logMessage(errorModelSetComplexType.getLogLevelNoObservedValues(), logMessage);
		}

		double[] updatedValues;
		if (runModel) {
			AbstractErrorModel errorModel;
			switch (modelType) {
				case AUTO_ORDER_ERROR_MODEL:
					long timeStepInSeconds = observedTimeSeriesArray.getTimeStep().getStepMillis();
					errorModel = new AutoOrderErrorModel(modelChoice.getAutoOrderMethod(),
							getTaskRunDescriptor(), getConfigFile(), timeStepInSeconds, infoObservedTimeSeriesArray,
							infoSimulatedTimeSeriesArrays);
					break;
				case FIXED_ORDER_ERROR_MODEL:
					errorModel = new FixedOrderErrorModel(modelChoice.getFixedOrderMethod(),
							getTaskRunDescriptor(), getConfigFile());
					break;
				default:
					throw new WorkflowPluginException("Unknown error model type: " + modelType);
			}

			// The coefficient log level is taken from the top-level configuration, so it is the
			// same for every set and location.
			errorModel.setCoefficientsInfoLogLevel(getLog4jLogLevel(errorRun.getLogLevelCoefficientsInfo()));

			// Only WorkflowPluginException falls back to the simulated values; any other exception
			// from the model propagates out of run.
			try {
				errorModel.runErrorModel(observedInputValues, mergedSimulatedInputValues,
						((FewsTimeSeriesHeader)outputTimeSeriesArray.getHeader()).getLocation());
				updatedValues = errorModel.getUpdatedValues();
			} catch (WorkflowPluginException e) {
				log.warn("ErrorModel.InvalidData: {}", e);
				updatedValues = mergedSimulatedInputValues;
				log.warn("Due to invalid data, writing original simulated values to datastore.");
			}
		} else {
			// simulated time series is invalid
			// write simulated time series to output instead
			updatedValues = mergedSimulatedInputValues;
		}
		// Clamping also applies to the fallback path and changes the array in place, so in that
		// case the merged simulated array itself is modified.
		checkUpdatedValues(updatedValues, errorModelSetComplexType);

		if (log.isDebugEnabled()) log.debug("Writing (updated) values");
		writeOutputValues(updatedValues, outputTimeSeriesArray);
	}

	/**
	 * Builds one line per series with parameter and location, used in log and error messages.
	 */
	private static String getInfoAboutTimeSeriesArrays(TimeSeriesArrays timeSeriesArrays) {
		StringBuilder builder = new StringBuilder(100);
		for (int i = 0; i < timeSeriesArrays.size(); i++) {
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			builder.append(getInfoAboutTimeSeriesArray(timeSeriesArray)).append('\n');
		}
		return builder.toString();
	}

	private static String getInfoAboutTimeSeriesArray(TimeSeriesArray timeSeriesArray) {
		StringBuilder builder = new StringBuilder(100);
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
		builder.append("parameter: ").append(header.getParameter())
				.append(", location: ").append(header.getLocation());
		return builder.toString();
	}

	/**
	 * Describes the configured sets rather than read series, resolving locations at the task run's
	 * time0.
	 */
	private String getInfoAboutTimeSeriesSets(TimeSeriesSets timeSeriesSets) {
		StringBuilder builder = new StringBuilder(100);
		for (int i = 0; i < timeSeriesSets.size(); i++) {
			TimeSeriesSet timeSeriesSet = timeSeriesSets.get(i);
			builder.append("parameter: ").append(timeSeriesSet.getParameter())
					.append(", location(s): ").append(timeSeriesSet.getLocations(getTaskRunDescriptor().getTime0()))
					.append('\n');
		}
		return builder.toString();
	}

	/**
	 * Clamps values in place to minResult and maxResult where configured. With minResult 0 and
	 * maxResult 100, -3 becomes 0 and 120 becomes 100. The minimum is applied first, so if
	 * minResult were above maxResult the value would end at maxResult.
	 */
	private static void checkUpdatedValues(double[] updatedValues, ErrorModelSetComplexType errorModelSetComplexType) {

		if (errorModelSetComplexType.hasMaxResult() && log.isDebugEnabled()) {
			log.debug("Setting the maximum value for the Updated values to: " + errorModelSetComplexType.getMaxResult());
		}
		if (errorModelSetComplexType.hasMinResult() && log.isDebugEnabled()) {
			log.debug("Setting the minimum value for the Updated values to: " + errorModelSetComplexType.getMinResult());
		}

		for (int i = 0; i < updatedValues.length; i++) {
			if (errorModelSetComplexType.hasMinResult() && updatedValues[i] < errorModelSetComplexType.getMinResult()) {
				updatedValues[i] = errorModelSetComplexType.getMinResult();
			}
			if (errorModelSetComplexType.hasMaxResult() && updatedValues[i] > errorModelSetComplexType.getMaxResult()) {
				updatedValues[i] = errorModelSetComplexType.getMaxResult();
			}
		}
	}

	/**
	 * Auto order is checked first, so a choice holding both methods is treated as auto order; a
	 * choice holding neither is rejected.
	 */
	private void setModelType(ErrorModelSetComplexTypeChoice choice) throws WorkflowPluginException {
		modelChoice = choice;

		if (choice.getAutoOrderMethod() != null) {
			modelType = AUTO_ORDER_ERROR_MODEL;
		} else if (choice.getFixedOrderMethod() != null) {
			modelType = FIXED_ORDER_ERROR_MODEL;
		} else {
			throw new WorkflowPluginException("Unknown error model type: " + choice);
		}

	}

	/**
	 * Reads the observed set with local datum unless conversion was requested, and requires every
	 * read series to be scalar.
	 */
	private TimeSeriesArrays getObservedTimeSeriesArrays(TimeSeriesSet timeSeriesSet) throws Exception {
		timeSeriesView.setLocalDatum(!convertDatum);
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
		if (timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.SCALAR) {
			throw configFile.error("All observed time series must be of type scalar: %s",
					getInfoAboutTimeSeriesSets(new TimeSeriesSets(timeSeriesSet)));
		}
		return timeSeriesArrays;
	}

	private TimeSeriesArrays getSimulatedTimeSeriesArrays(TimeSeriesSets timeSeriesSets) throws Exception {
		timeSeriesView.setLocalDatum(!convertDatum);
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
		if (timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.SCALAR) {
			throw configFile.error("All simulated time series must be of type scalar: %s",
					getInfoAboutTimeSeriesSets(timeSeriesSets));
		}
		return timeSeriesArrays;
	}

	/**
	 * Resolves the output timeSeriesSet and reads it with the same datum setting and scalar check
	 * as the inputs; the read series are later filled and written back.
	 */
	private TimeSeriesArrays getOutputTimeSeriesArrays(final ErrorModelSetComplexType errorModelSetComplexType) throws Exception,
			DataStoreException {
		TimeSeriesSetComplexType castorTimeSeriesSet = (TimeSeriesSetComplexType) ObjectUtils.requireNonNull(
				errorModelSetComplexType.getOutputVariable().getTimeSeriesSet(), configFile.message(
						"Cannot find output timeSeriesSet."));
		TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(castorTimeSeriesSet, getTaskRunDescriptor(),
				ConfigFile.NONE);
		timeSeriesView.setLocalDatum(!convertDatum);
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSet);
		if (timeSeriesArrays.getCommonType() != TimeSeriesArray.Type.SCALAR) {
			throw configFile.error("All output time series must be of type scalar: %s",
					getInfoAboutTimeSeriesSets(new TimeSeriesSets(timeSeriesSet)));
		}
		return timeSeriesArrays;
	}

	/**
	 * Changes the observed series itself: unreliable values, and doubtful values if configured,
	 * become missing, then configured gap interpolation runs. The range filter acts only on the
	 * returned copy: with maxObserved 50, a value of 60 becomes NaN in the array but stays in the
	 * series. The filter runs after interpolation, so filled values are filtered too.
	 */
	private double[] getObservedInputValues(TimeSeriesArray observedTimeSeriesArray, ErrorModelSetComplexType errorModelSetComplexType) {
		if (log.isDebugEnabled()) {
			log.debug("Setting unreliable values to missing for Observed timeseries.");
		}
		observedTimeSeriesArray.setAllUnreliableToMissing();
		if (errorModelSetComplexType.getIgnoreDoubtful()) {
			if (log.isDebugEnabled()) log.debug("Setting doubtful values to missing for Observed timeseries.");
			observedTimeSeriesArray.setAllDoubtfulToMissing();
		}

		double[] observedInputValues = new double[observedTimeSeriesArray.size()];

		// Interpolate the values of the Observed Time series
		if (errorModelSetComplexType.getInterpolationOptions() != null) {
			interpolateArray(observedTimeSeriesArray, errorModelSetComplexType.getInterpolationOptions());
		}

		if (errorModelSetComplexType.hasMaxObserved() && log.isDebugEnabled()) {
			log.debug("Skipping Observed values greater than: " + errorModelSetComplexType.getMaxObserved());
		}
		if (errorModelSetComplexType.hasMinObserved() && log.isDebugEnabled()) {
			log.debug("Skipping Observed values smaller than: " + errorModelSetComplexType.getMinObserved());
		}

		for (int i = 0, n = observedTimeSeriesArray.size(); i < n; i++) {
			observedInputValues[i] = observedTimeSeriesArray.getValue(i);
			if (errorModelSetComplexType.hasMaxObserved() && observedInputValues[i] > errorModelSetComplexType.getMaxObserved()) {
				observedInputValues[i] = Double.NaN;
			}
			if (errorModelSetComplexType.hasMinObserved() && observedInputValues[i] < errorModelSetComplexType.getMinObserved()) {
				observedInputValues[i] = Double.NaN;
			}
		}
		return observedInputValues;
	}

	/**
	 * Builds one simulated value array over the union of the series' times and records its period.
	 * One series is used as is, several are overlapped. If requested, trailing missings are cut,
	 * which may also narrow the recorded period.
	 */
	private double[] getMergedSimulatedInputValues(TimeSeriesArrays simulatedTimeSeriesArrays,
			final boolean ignoreTrailingMissingsInSimulatedTimeSeries) {
		final long[] times = simulatedTimeSeriesArrays.toAllTimesArray();

		final double[] simulatedValues;
		if (simulatedTimeSeriesArrays.size() == 1) {// special case instead of overlapArrays
			simulatedValues = simulatedTimeSeriesArrays.get(0).toDoubleArray();
		} else {
			simulatedValues = overlapArrays(simulatedTimeSeriesArrays, times);
		}

		// Set before truncation so it always reflects this merge;
		// truncateTrailingMissingSimulatedValues replaces it only when it actually cuts values.
		currentSimulatedPeriod = simulatedTimeSeriesArrays.getPeriod();

		if (ignoreTrailingMissingsInSimulatedTimeSeries) {
			return truncateTrailingMissingSimulatedValues(simulatedValues, times);
		}

		return simulatedValues;
	}

	/**
	 * Starts with all NaN, and for each time takes the first series, in list order, that has that
	 * time and a non-missing value. For example, series [1, NaN] and [5, 6] on the same two times
	 * give [1, 6]. indexOfTime returns -1 when a series lacks that time, and that series is
	 * skipped there.
	 */
	private static double[] overlapArrays(final TimeSeriesArrays simulatedTimeSeriesArrays, final long[] times) {
		double[] mergedSimulatedInputValues = new double[times.length];
		Arrays.fill(mergedSimulatedInputValues, Double.NaN);
		for (int i = 0; i < simulatedTimeSeriesArrays.size(); i++) {
			final TimeSeriesArray timeSeriesArray = simulatedTimeSeriesArrays.get(i);
			for (int j = 0; j < times.length; j++) {
				final int index = timeSeriesArray.indexOfTime(times[j]);
				if (index != -1) {
					if (Double.isNaN(mergedSimulatedInputValues[j])) {
						mergedSimulatedInputValues[j] = timeSeriesArray.getValue(index);
					}
				}
			}
		}
		return mergedSimulatedInputValues;
	}

	/**
	 * Cuts the array after its last non-missing value and narrows the period to match. For
	 * example, [1, 2, NaN, NaN] gives lastIndexOfNonNaN 1, so length 2 and a period from times[0]
	 * to times[1]. If all values are missing, the index is -1, so the length becomes 0 and the
	 * period Period.NEVER, which runForSingleLocation then reports as all values missing.
	 */
	private double[] truncateTrailingMissingSimulatedValues(double[] simulatedValues, final long[] times) {
		final int lastIndexOfNonNaN = DoubleArrayUtils.lastIndexOfNonNaN(simulatedValues);
		if (lastIndexOfNonNaN != simulatedValues.length - 1) {
			if (log.isDebugEnabled()) {
				log.debug("Truncating trailing missing values at the end of simulated timeseries.");
			}
			simulatedValues = Clasz.doubles.resizeArray(simulatedValues, lastIndexOfNonNaN + 1);
			if (lastIndexOfNonNaN >= 0) {
				currentSimulatedPeriod = new Period(times[0], times[lastIndexOfNonNaN]);
			} else {
				currentSimulatedPeriod = Period.NEVER;
			}
		}

		return simulatedValues;
	}

	/**
	 * Stores the gap limit and default value in fields because the filler objects read them, then
	 * fills inner gaps with the filler that matches the configured interpolation type. An
	 * unmatched type fills nothing.
	 */
	private void interpolateArray(TimeSeriesArray timeSeriesArray, ErrorModelInterpolationComplexType interpolationComplexType) {
		if (interpolationComplexType == null) return;
		if (timeSeriesArray == null) return;

		// Without a configured gap length the limit is the series size, so the fillers' check
		// never refuses a gap.
		maxGapLength = interpolationComplexType.hasGapLength()
				? interpolationComplexType.getGapLength()
				: timeSeriesArray.size();
		defaultValue = interpolationComplexType.hasDefaultValue()
				? interpolationComplexType.getDefaultValue()
				: Double.NaN;

		switch (interpolationComplexType.getInterpolationType().getType()) {
			case 2:
				if (log.isDebugEnabled()) {
					log.debug("Filling gaps for Observed values using Block interpolation.");
				}
				timeSeriesArray.fillInnerGaps(blockFiller);
				break;
			case 1:
				if (log.isDebugEnabled()) {
					log.debug("Filling gaps for Observed values using Linear interpolation.");
				}
				timeSeriesArray.fillInnerGaps(linearFiller);
				break;
			case 0:
				if (log.isDebugEnabled()) {
					log.debug("Filling gaps for Observed values using Default value: " + defaultValue);
				}
				timeSeriesArray.fillInnerGaps(defaultFiller);
				break;
		}
	}

	/**
	 * Extends the output to the simulated period and, if it is still wider, narrows it to that
	 * period, so each updated value maps to one output time step. A length mismatch after that is
	 * an error. Values are stored as float, and any failure, including the write, is rethrown as
	 * WorkflowPluginException.
	 */
	private void writeOutputValues(double[] updatedValues, TimeSeriesArray outputTimeSeriesArray) throws WorkflowPluginException {
		try {
			outputTimeSeriesArray.ensurePeriod(currentSimulatedPeriod);
			if (!outputTimeSeriesArray.getPeriod().equals(currentSimulatedPeriod)) {
				outputTimeSeriesArray = outputTimeSeriesArray.subArray(currentSimulatedPeriod);
			}
			if (outputTimeSeriesArray.size() != updatedValues.length) {
				throw new WorkflowPluginException(
						"Length of input timeseries set differs from output timeseries set for the forecast");
			}
			for (int i = 0, n = outputTimeSeriesArray.size(); i < n; i++) {
				outputTimeSeriesArray.setValue(i, (float) updatedValues[i]);
			}

			timeSeriesView.write(outputTimeSeriesArray);
		} catch (Exception e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		}
	}

	/**
	 * Resets convertDatum for this run and unmarshals the error model configuration against the
	 * task run descriptor.
	 */
	private void init() throws Exception {
		convertDatum = false;
		if (log.isDebugEnabled()) log.debug("Started Error model initialisation");
		errorRun = (ErrorModelSetsComplexType) super.getConfigFile().unmarshal(ErrorModelSetsComplexType.class, getTaskRunDescriptor());
		if (log.isDebugEnabled()) log.debug("Finished Error models initialisation");
	}

	/**
	 * The observed lookup yields a one-element array, whose entry is null when no input variable
	 * carries the observed id; requireNonNull then raises the configured message.
	 */
	private TimeSeriesSet getObservedTimeSeriesSet(final ErrorModelSetComplexType errorModelSetComplexType) throws Exception {
		final TimeSeriesSetComplexType[] observedTimeSeriesSetComplexTypes = getTimeSeriesSetComplexTypes(OBSERVED, errorModelSetComplexType);
		if (observedTimeSeriesSetComplexTypes == null || observedTimeSeriesSetComplexTypes.length != 1) {
			throw new IllegalStateException("observedTimeSeriesSetComplexTypes.length != 1");
		}
		return TimeSeriesSet.createFromCastor((TimeSeriesSetComplexType) ObjectUtils.requireNonNull(
				observedTimeSeriesSetComplexTypes[0],
				configFile.message("Cannot find observed timeSeriesSet.")), getTaskRunDescriptor(),
				ConfigFile.NONE);
	}

	/**
	 * A null entry means a simulated id had no matching input variable, so every configured id
	 * must be matched.
	 */
	private TimeSeriesSets getSimulatedTimeSeriesSets(final ErrorModelSetComplexType errorModelSetComplexType) throws Exception {
		final TimeSeriesSetComplexType[] castorSimulatedTimeSeriesSets = getTimeSeriesSetComplexTypes(SIMULATED, errorModelSetComplexType);
		if (castorSimulatedTimeSeriesSets == null || ObjectArrayUtils.containsNull(castorSimulatedTimeSeriesSets)) {
			throw configFile.error("Cannot find simulated timeSeriesSet(s).");
		}
		return TimeSeriesSet.createFromCastor(castorSimulatedTimeSeriesSets, getTaskRunDescriptor(), configFile);
	}

	/**
	 * Fills an array parallel to the method's time series ids: each input variable whose id
	 * appears in that list puts its set at the id's position. For example, ids [simA, simB] with
	 * input variables simB, obs and simA give [set of simA, set of simB]. If two input variables
	 * share an id, the later one wins. As a side effect, a matched variable requesting datum
	 * conversion turns on convertDatum.
	 */
	private TimeSeriesSetComplexType[] getTimeSeriesSetComplexTypes(final int type,
			final ErrorModelSetComplexType errorModelSetComplexType) throws ValidationException {
		if (errorModelSetComplexType == null) return null;

		final ErrorModelSetComplexTypeChoice errorModelSetComplexTypeChoice = errorModelSetComplexType
				.getErrorModelSetComplexTypeChoice();
		final AutoOderMethodComplexType autoOrderMethod = errorModelSetComplexTypeChoice.getAutoOrderMethod();
		final FixedOderMethodComplexType fixedOrderMethod = errorModelSetComplexTypeChoice.getFixedOrderMethod();

		String[] timeSeriesIds;
		switch (type) {
			case SIMULATED:
				if (autoOrderMethod != null) {
					timeSeriesIds = autoOrderMethod.getSimulatedTimeSeriesId();
				} else if (fixedOrderMethod != null) {
					timeSeriesIds = fixedOrderMethod.getSimulatedTimeSeriesId();
				} else {
					throw new ValidationException("choice is null");
				}
				break;
			case OBSERVED:
				timeSeriesIds = new String[1];
				if (autoOrderMethod != null) {
					timeSeriesIds[0] = autoOrderMethod.getObservedTimeSeriesId();
				} else if (fixedOrderMethod != null) {
					timeSeriesIds[0] = fixedOrderMethod.getObservedTimeSeriesId();
				} else {
					throw new ValidationException("choice is null");
				}
				break;
			default:
				throw new IllegalStateException("Unknown type " + type);
		}

		final VariableComplexType[] inputVariables = errorModelSetComplexType.getInputVariable();

		final TimeSeriesSetComplexType[] timeSeriesSetComplexTypes = new TimeSeriesSetComplexType[timeSeriesIds.length];

		int index;
		for (VariableComplexType inputVariable : inputVariables) {
			if ((index = ObjectArrayUtils.indexOf(timeSeriesIds, inputVariable.getVariableId())) > -1) {
				if (inputVariable.getConvertDatum()) {
					convertDatum = true;
				}
				timeSeriesSetComplexTypes[index] = inputVariable.getTimeSeriesSet();
			}
		}

		return timeSeriesSetComplexTypes;
	}

	/**
	 * Maps the configured log level enum to a log4j level; an unknown type is rejected.
	 */
	private static Level getLog4jLogLevel(ErrorModelLogLevelEnumStringType logLevel) {
		switch (logLevel.getType()) {
			case 0:
				return Level.ERROR;
			case 1:
				return Level.WARN;
			case 2:
				return Level.INFO;
			case 3:
				return Level.DEBUG;
			default:
				throw new UnsupportedOperationException("Unknown logLevel type " + logLevel);
		}
	}

	/**
	 * Logs at a level chosen per message by configuration, for the cases where missing data is
	 * expected.
	 */
	private static void logMessage(ErrorModelLogLevelEnumStringType logLevelEnumStringType, String logMessage) {
		Level log4jLevel = getLog4jLogLevel(logLevelEnumStringType);
		log.log(log4jLevel, logMessage);
	}

	// linear filler fills only inner gaps
	private final TimeSeriesArrayFiller linearFiller = new TimeSeriesArrayFiller() {
		@Override
		public boolean fill(TimeSeriesArray timeSeriesArray, int startIndex, int endIndex) {
			assert startIndex > 0 && endIndex < timeSeriesArray.size() - 1 && endIndex > 0;
			if (endIndex > maxGapLength) return false;
			timeSeriesArray.interpolateLinear(startIndex, endIndex);
			return true;
		}
	};

	// block filler fills only inner gaps
	private final TimeSeriesArrayFiller blockFiller = new TimeSeriesArrayFiller() {
		@Override
		public boolean fill(TimeSeriesArray timeSeriesArray, int startIndex, int endIndex) {
			assert startIndex > 0 && endIndex < timeSeriesArray.size() - 1 && endIndex > 0;
			if (endIndex > maxGapLength) return false;
			timeSeriesArray.copySingleValueToRange(timeSeriesArray, startIndex - 1, startIndex, endIndex);
			return true;
		}
	};

	/**
	 * Fill value for defaultFiller, set by interpolateArray; NaN when no default value is
	 * configured.
	 */
	private double defaultValue;
	/**
	 * With a NaN default the range is only marked missing; otherwise scalar series get the default
	 * value. For a non-scalar series nothing changes, yet the gap is still reported as handled.
	 */
	private final TimeSeriesArrayFiller defaultFiller = new TimeSeriesArrayFiller() {
		@Override
		public boolean fill(TimeSeriesArray timeSeriesArray, int startIndex, int endIndex) {
			// this method is also used to interpolate leading and trailing missings
			assert startIndex >= 0 && endIndex <= timeSeriesArray.size() && endIndex > 0;
			if (endIndex > maxGapLength) return false;
			if (Double.isNaN(defaultValue)) {
				timeSeriesArray.setValuesMissing(startIndex, endIndex);
			} else if (timeSeriesArray.isScalar()) {
				timeSeriesArray.setFloatValues(startIndex, endIndex, (float) defaultValue);
			}
			return true;
		}
	};
}
