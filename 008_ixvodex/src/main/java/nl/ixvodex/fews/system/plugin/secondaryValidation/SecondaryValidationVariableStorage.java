/*
 * Gives secondary validation one time series view bound to the running task, its module instance
 * and ensemble, plus a map from variable id to module-wide time series set. Callers resolve
 * configured variables to sets, read them as arrays and write results back, optionally inside a
 * view transaction. Reads can first undo earlier secondary validation, at most once per series for
 * the lifetime of this object. Before the checks run, determineLastUpdaterPerTimeSeriesGroups
 * tells which check is the last to produce each time series group. Flags set on the shared view by
 * one read stay in force for later reads.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.FlagsComparisonCheckComplexType;
import nl.ixvodex.fews.castor.SecondaryValidationComplexType;
import nl.ixvodex.fews.castor.SecondaryValidationComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.SecondaryValidationVariableComplexType;
import nl.ixvodex.fews.castor.SecondaryValidationVariableDefinitionComplexType;
import nl.ixvodex.fews.castor.SeriesComparisonCheckComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSources;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesKeys;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

public final class SecondaryValidationVariableStorage {
	private static final Logger log = LogManager.getLogger();

	private final TaskRunDescriptor runningTaskRunDescriptor;
	private final ModuleInstanceDescriptor moduleInstanceDescriptor;
	private final TimeSeriesView timeSeriesView;
    /**
     * Keys of series whose secondary validation was already undone through this storage. It only
     * grows, so a series read again later is not reset a second time.
     */
    private final TimeSeriesKeys resettedTimeSeriesKeys = new TimeSeriesKeys();
    /**
     * Variable id to time series set for the module-wide definitions. It is filled once in the
     * constructor and only read afterwards.
     */
    private final Map<String, TimeSeriesSet> globalTimeSeriesSetsHashMap = new HashMap<String, TimeSeriesSet>();
	private final CustomFlagSources customFlagSources;
	/**
	 * Used only when building sets from check-local variable definitions; the constructor does not
	 * null-check it as it does the other inputs.
	 */
	private final ConfigFile configFile;

	public SecondaryValidationVariableStorage(
			final SecondaryValidationVariableDefinitionComplexType[] variableDefinitionComplexTypes,
			final DataStore dataStore,
			final TaskRunDescriptor taskRunDescriptor,
			final ModuleInstanceDescriptor moduleInstanceDescriptor,
			final Ensemble ensemble,
			final ConfigFile configFile)
			throws WorkflowPluginException, ValidationException, DataStoreException {

		// Every input except configFile must be non-null; each failure raises
		// IllegalArgumentException naming the argument.
		if (variableDefinitionComplexTypes == null)
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: variableDefinitionComplexTypes is null.");
		if (dataStore == null)
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: dataStore is null.");
		if (taskRunDescriptor == null)
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: taskRunDescriptor is null.");
		if (moduleInstanceDescriptor == null)
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: moduleInstanceDescriptor is null.");
		if (ensemble == null)
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: ensemble is null.");

		this.runningTaskRunDescriptor = taskRunDescriptor;
		this.moduleInstanceDescriptor = moduleInstanceDescriptor;
		// Every read, write and transaction below goes through this one view, so view settings
		// made by one call carry over into later calls.
		this.timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		this.customFlagSources = taskRunDescriptor.getRunTime().getRegionConfig().getCustomFlagSources();
		this.configFile = configFile;

		// Ids must be unique: a second definition with the same id aborts construction with
		// WorkflowPluginException instead of overwriting the first.
		for (SecondaryValidationVariableDefinitionComplexType variableDefinitionComplexType : variableDefinitionComplexTypes) {
			final String variableId = variableDefinitionComplexType.getVariableId();
			if (globalTimeSeriesSetsHashMap.containsKey(variableId)) {
				throw new WorkflowPluginException("Invalid configuration: multiple time series defined with id '" + variableId + "' in SecondaryValidation config '" + moduleInstanceDescriptor.getName() + "'.");
			}
			// Global sets are built with ConfigFile.NONE, whereas sets from check-local
			// definitions in createValidatingTimeSeriesGroups use the configFile given here.
			final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableDefinitionComplexType.getTimeSeriesSet(), taskRunDescriptor, ConfigFile.NONE);
			globalTimeSeriesSetsHashMap.put(variableId, timeSeriesSet);
		}
	}

	/**
	 * A variable either refers by id to a global definition, which must exist or a
	 * WorkflowPluginException is thrown, or carries its own inline set, which is built anew on
	 * every call.
	 */
	private TimeSeriesSet getTimeSeriesSet(final SecondaryValidationVariableComplexType variableComplexType) throws WorkflowPluginException, ValidationException {
		if (variableComplexType == null)
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: variableComplexType is null.");

		final TimeSeriesSet timeSeriesSet;
		if (variableComplexType.getVariableId() != null) {
			final String variableId = variableComplexType.getVariableId();
			timeSeriesSet = globalTimeSeriesSetsHashMap.get(variableId);
			if (timeSeriesSet == null) {
				throw new WorkflowPluginException("Invalid configuration: input time series with id '" + variableId + "' not defined in SecondaryValidation config '" + moduleInstanceDescriptor.getName() + "'.");
			}
		} else {
			// A variable without an id is expected to carry an inline set; this assert checks that
			// only when assertions are enabled.
			assert (variableComplexType.getTimeSeriesSet() != null);
			timeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), runningTaskRunDescriptor, ConfigFile.NONE);
		}
		return timeSeriesSet;
	}

	public TaskRunDescriptor getRunningTaskRunDescriptor() {
		return runningTaskRunDescriptor;
	}

	/**
	 * Resolves each variable to its set, in input order, then reads them with the two-argument
	 * overload.
	 */
	public TimeSeriesArrays getTimeSeriesArrays(final SecondaryValidationVariableComplexType[] secondaryValidationVariableComplexTypes, final boolean undoOnFirstRead) throws Exception {
		return getTimeSeriesArrays(getTimeSeriesSets(secondaryValidationVariableComplexTypes), undoOnFirstRead);
	}

	/**
	 * The result keeps the order of the input array, one set per variable, and keeps duplicates.
	 */
	public TimeSeriesSets getTimeSeriesSets(final SecondaryValidationVariableComplexType[] secondaryValidationVariableComplexTypes) throws WorkflowPluginException, ValidationException {
		if (secondaryValidationVariableComplexTypes == null)
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: secondaryValidationVariableComplexTypes is null.");

		final ArrayList<TimeSeriesSet> timeSeriesSetList = new ArrayList<TimeSeriesSet>();
		for (SecondaryValidationVariableComplexType secondaryValidationVariableComplexType : secondaryValidationVariableComplexTypes) {
			final TimeSeriesSet timeSeriesSet = getTimeSeriesSet(secondaryValidationVariableComplexType);
			timeSeriesSetList.add(timeSeriesSet);
		}
		return new TimeSeriesSets(timeSeriesSetList);
	}

	/**
	 * Unlike the two-argument overload, this one turns modifiers on and does not touch the
	 * duplicate-removal flag, which keeps whatever an earlier call left on the shared view.
	 */
	public TimeSeriesArrays getTimeSeriesArrays(TimeSeriesSets timeSeriesSets, final RelativePeriod relativeOverrulingViewPeriod, final boolean undoOnFirstRead) throws Exception {
		if (timeSeriesSets == null)
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: timeSeriesSets is null.");
		timeSeriesView.setThresholdsVisible(true);
		timeSeriesView.setExtendIrregularTimeStepPeriod(false);
		timeSeriesView.setModifiersVisible(true);
		// With a period given, the view's overruling period is set before the read; nothing here
		// clears it, so later reads on the same view still use it.
		timeSeriesSets = getTimeSeriesSets(timeSeriesSets, relativeOverrulingViewPeriod);
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
		if (undoOnFirstRead) {
			undoSecondaryValidationOnFirstRead(timeSeriesArrays);
		}
		return timeSeriesArrays;
	}

	/**
	 * A null period returns the input sets unchanged. Otherwise the relative period is resolved
	 * against time0 of the running task for the view, and the sets are recreated with the relative
	 * period.
	 */
	private TimeSeriesSets getTimeSeriesSets(final TimeSeriesSets timeSeriesSets, final RelativePeriod relativeOverrulingViewPeriod) {
		if (relativeOverrulingViewPeriod == null) {
			return timeSeriesSets;
		} else {
			final Period period = relativeOverrulingViewPeriod.getPeriod(runningTaskRunDescriptor.getTime0());
			// set overruling view period and return
			timeSeriesView.setOverrulingViewPeriod(period);
			return timeSeriesSets.createWithViewPeriod(relativeOverrulingViewPeriod);
		}
	}

	/**
	 * Sets the geometry and relation period on the shared view, then reads through the
	 * two-argument overload; the period stays on the view for later reads.
	 */
	public TimeSeriesArrays getTimeSeriesArrays(final TimeSeriesSets timeSeriesSets, final Period relativeLectionPeriod, final boolean undoOnFirstRead) throws Exception {
		timeSeriesView.setGeometryAndRelationPeriod(relativeLectionPeriod);
		TimeSeriesSets timeSeriesSetsWithAltView = timeSeriesSets;
		return getTimeSeriesArrays(timeSeriesSetsWithAltView, undoOnFirstRead);
	}

	public TimeSeriesArrays getTimeSeriesArrays(final TimeSeriesSets timeSeriesSets, final boolean undoOnFirstRead) throws Exception {
		if (timeSeriesSets == null)
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: timeSeriesSets is null.");
		timeSeriesView.setThresholdsVisible(true);
		timeSeriesView.setExtendIrregularTimeStepPeriod(false);
        timeSeriesView.setRemoveDuplicateTimeSeries(true);
		TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets);
		if (undoOnFirstRead) {
			// auto-reset of secondaryValidation
			undoSecondaryValidationOnFirstRead(timeSeriesArrays);
		}
		return timeSeriesArrays;
	}

	public void startTransaction() {
		timeSeriesView.startTransaction();
	}

	public void rollbackTransaction() throws DataStoreException {
		timeSeriesView.rollbackTransaction();
	}

	public void commitTransaction() throws DataStoreException {
		timeSeriesView.commitTransaction();
	}

	/**
	 * Only series whose header is a FewsTimeSeriesHeader are handled, and only the first time
	 * their key is seen. Each of these is reset, validated again and written straight back through
	 * the view, and the same array objects are then returned to the caller.
	 */
	private void undoSecondaryValidationOnFirstRead(TimeSeriesArrays timeSeriesArrays) throws Exception {
		final int size = timeSeriesArrays.size();
		for (int i = 0; i < size; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			final TimeSeriesHeader header = timeSeriesArray.getHeader();
			if (header instanceof FewsTimeSeriesHeader) {
				final FewsTimeSeriesHeader internalTimeSeriesHeader = (FewsTimeSeriesHeader) header;
				// add returns true only for a key not yet present, which limits the reset to once
				// per series however often it is read.
				if (resettedTimeSeriesKeys.add(internalTimeSeriesHeader)) {
					if (log.isDebugEnabled()) {
						log.debug("Resetting secondaryValidation on " + internalTimeSeriesHeader.getTimeSeriesGroup() + " " + internalTimeSeriesHeader.getModuleInstanceId() + " " + internalTimeSeriesHeader.getEnsembleMember());
					}
					timeSeriesArray.undoSecondaryValidation();
					// Validation runs after the undo and before the write, so the array is stored
					// as validated in its reset state.
					timeSeriesView.validate(timeSeriesArray, false);
					timeSeriesView.write(timeSeriesArray);
				}
			}
		}
	}

	/**
	 * Returns null for ids that have no global definition.
	 */
	public TimeSeriesSet getTimeSeriesSetFromGlobalVariableDefinition(final String variableId) {
		return globalTimeSeriesSetsHashMap.get(variableId);
	}

	/**
	 * Determine the timeSeries groups containing data from the validating variableIds.
	 *
	 * @param variableIds ids of the variables to find
	 * @param variables list of variable definitions to search in
	 * @return keys of the time series of the found variables
	 */
	private TimeSeriesKeys createValidatingTimeSeriesGroups(final String[] variableIds, final SecondaryValidationVariableDefinitionComplexType[] variables) throws Exception {
		// Local definitions take priority: ids found in variables are resolved there and removed
		// from the set, and only the leftovers fall back to the global map.
		Set<String> remainingIds = new HashSet<String>(Arrays.asList(variableIds));
		final TimeSeriesKeys timeSeriesKeys = new TimeSeriesKeys();

		for (SecondaryValidationVariableDefinitionComplexType variable : variables) {
			String variableId = variable.getVariableId();
			// Removing the id means a later local definition with the same id is ignored; the
			// first one in array order wins.
			if (remainingIds.contains(variableId)) {
				remainingIds.remove(variableId);
                TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variable.getTimeSeriesSet(), runningTaskRunDescriptor, configFile);
                timeSeriesKeys.addAll(timeSeriesView.createTimeSeriesHeaders(timeSeriesSet));
			}
		}
        // Example: ids {a, b, c} where the local definitions have a and the global map has b. Then
        // a comes from the local definition and b from the global one, while c is logged as a
        // warning and adds no keys.
        String[] unresolvedIds = remainingIds.toArray(new String[remainingIds.size()]);
        for (int i = 0; i < unresolvedIds.length; i++) {
            String variableId = unresolvedIds[i];
			if (!globalTimeSeriesSetsHashMap.containsKey(variableId)) {
				log.warn("Unspecified variable '" + variableId + "' in '" + moduleInstanceDescriptor.getName() + "'.");
				continue;
			}
            final TimeSeriesSet timeSeriesSet = globalTimeSeriesSetsHashMap.get(variableId);
            timeSeriesKeys.addAll(timeSeriesView.createTimeSeriesHeaders(timeSeriesSet));
		}
		return timeSeriesKeys;
	}

	public void writeTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays) throws Exception {
		if (timeSeriesArrays == null)
			throw new IllegalArgumentException("SecondaryValidationVariableStorage: timeSeriesArrays is null.");

		// The loop exists only for debug logging and does not change what is written.
		if (log.isDebugEnabled()) {
			final int size = timeSeriesArrays.size();
			for (int i = 0; i < size; i++) {
                TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
				final TimeSeriesHeader header = timeSeriesArray.getHeader();
				if (header instanceof FewsTimeSeriesHeader) {
					final FewsTimeSeriesHeader internalTimeSeriesHeader = (FewsTimeSeriesHeader) header;
					log.debug("Writing " + internalTimeSeriesHeader.getTimeSeriesGroup() + " " + internalTimeSeriesHeader.getModuleInstanceId() + " " + internalTimeSeriesHeader.getEnsembleMember());
				}
			}
		}
		// The check runs on the whole batch first, so the write only happens if it returns
		// normally.
		timeSeriesView.checkTimeSeriesWithoutModifiers(timeSeriesArrays);
		timeSeriesView.write(timeSeriesArrays);
	}

	/**
	 * Creates a keys array from newKeys array without the duplicate keys existing already in existingKeys.
	 * It also adds all keys from the newKeys array that do not exist in existingKeys to existingKeys.
	 * @param existingKeys set of existing keys
	 * @param newKeys array of new keys
	 * @return array with possible lastUpdaterKeys
	 */
	private static TimeSeriesKeys filterDuplicateTimeSeriesGroupUpdaters(final TimeSeriesKeys existingKeys, final TimeSeriesKeys newKeys) {
		// existingKeys is changed in place: every new key it accepts is recorded there, so the
		// caller's collection grows across calls.
		final TimeSeriesKeys lastUpdaterKeys = new TimeSeriesKeys();
		final int newKeysSize = newKeys.size();
		for (int j = 0; j < newKeysSize; j++) {
			// add returns true only when the key was not already present, so a key claimed by an
			// earlier call never appears in a later result.
			if (existingKeys.add(newKeys, j)) {
				// add to return lastUpdaterKeys list
				lastUpdaterKeys.add(newKeys, j);
			}
		}
		return lastUpdaterKeys;
	}

	/**
	 * Returns one entry per check choice, aligned by index with the configuration. Checks are
	 * walked from last to first, so each time series key goes to the latest check that produces
	 * it. Example: three checks where check 2 outputs group X, check 1 is neither comparison type
	 * and check 0 outputs X and Y give [{Y}, null, {X}].
	 */
	public TimeSeriesKeys[] determineLastUpdaterPerTimeSeriesGroups(final SecondaryValidationComplexType secondaryValidationType) throws Exception {
		final TimeSeriesKeys[] lastUpdaterTimeSeriesKeysArray = new TimeSeriesKeys[secondaryValidationType.getSecondaryValidationComplexTypeChoiceCount()];
		// list of collected keys
		final TimeSeriesKeys collectedKeys = new TimeSeriesKeys();
		// we start at the last comparisonCheck
		for (int i = secondaryValidationType.getSecondaryValidationComplexTypeChoiceCount() - 1; i >= 0; i--) {

			final SecondaryValidationComplexTypeChoiceItem secondaryValidationComlexTypeChoiceItem = secondaryValidationType
					.getSecondaryValidationComplexTypeChoice(i).getSecondaryValidationComplexTypeChoiceItem();

			final SeriesComparisonCheckComplexType seriesComparisonCheck = secondaryValidationComlexTypeChoiceItem.getSeriesComparisonCheck();
			final FlagsComparisonCheckComplexType flagsComparisonType = secondaryValidationComlexTypeChoiceItem.getFlagsComparisonCheck();

			// A choice holding neither a series nor a flags comparison leaves the keys null, so
			// its slot stays null. A check whose keys were all claimed by later checks gets an
			// empty key set instead.
			final boolean floatComparison = seriesComparisonCheck != null;
			final boolean flagComparison = flagsComparisonType != null;

			// add the last updater to the array
			TimeSeriesKeys timeSeriesKeysReferringToTimeSeriesGroups = null;
			if (floatComparison) {
				// Series comparisons are matched on their validating variable ids, flags
				// comparisons on their output variable ids.
				timeSeriesKeysReferringToTimeSeriesGroups = createValidatingTimeSeriesGroups(seriesComparisonCheck.getValidatingVariableId(), seriesComparisonCheck.getVariableDefinition());
			} else if (flagComparison) {
				timeSeriesKeysReferringToTimeSeriesGroups = createValidatingTimeSeriesGroups(flagsComparisonType.getOutputVariableId(), flagsComparisonType.getVariableDefinition());
			}

			if (timeSeriesKeysReferringToTimeSeriesGroups == null) {
				// no last updater for this comparisionCheck
				lastUpdaterTimeSeriesKeysArray[i] = null;
			} else {
				// Add possible last updater(s) to the return array and add keys to the collectedKeys
				lastUpdaterTimeSeriesKeysArray[i] = filterDuplicateTimeSeriesGroupUpdaters(collectedKeys, timeSeriesKeysReferringToTimeSeriesGroups);
			}
		}
		return lastUpdaterTimeSeriesKeysArray;
	}

	// Methods below return values from runningTaskRunDescriptor
	// -------------------------------------------------------------------------------

	public CustomFlagSources getCustomFlagSources() {
		// Captured from the region config at construction and not read again on later calls.
		return customFlagSources;
	}

	public long getTime0() {
		// Read from the running task run descriptor on each call rather than cached.
		return runningTaskRunDescriptor.getTime0();
	}

}
