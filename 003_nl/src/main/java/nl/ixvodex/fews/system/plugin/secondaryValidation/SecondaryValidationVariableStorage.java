/*
 * Resolves configured secondary validation variables into time series sets, reads them through one
 * shared time series view, and writes results back through it. The constructor stores each global
 * variable definition under its variable id. getTimeSeriesSets resolves each variable reference
 * either from that map or from an inline definition, and the getTimeSeriesArrays overloads read
 * the resolved sets. When a read asks for it and updateFlags is true, any series whose key is
 * newly added to resettedTimeSeriesKeys has its earlier secondary validation undone, is validated
 * again and is written. determineLastUpdaterPerTimeSeriesGroups gives each time series group to
 * the last check in configuration order that outputs it, and the transaction methods pass straight
 * through to the view.
 */
package nl.ixvodex.fews.system.plugin.secondaryValidation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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

public final class SecondaryValidationVariableStorage {
    private static final Logger log = LogManager.getLogger();

    /**
     * Task run whose time0 anchors every relative period here; it is also used to build inline and
     * validating time series sets.
     */
    private final TaskRunDescriptor runningTaskRunDescriptor;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    /**
     * The single view behind every read, write, validation and transaction of this storage. The
     * read methods change its visibility and period settings, and those changes stay on the view
     * for later calls.
     */
    private final TimeSeriesView timeSeriesView;

    /**
     * Keys of series whose secondary validation was already undone. Adding a key doubles as the
     * test, so a series is reset only on the first read that returns it.
     */
    private final TimeSeriesKeys resettedTimeSeriesKeys = new TimeSeriesKeys();

    /**
     * Global variable definitions by variable id, filled once by the constructor. Ids are unique
     * because a duplicate aborts construction.
     */
    private final Map<String, TimeSeriesSet> globalTimeSeriesSetsHashMap = new HashMap<String, TimeSeriesSet>();

    private final CustomFlagSources customFlagSources;

    private final ConfigFile configFile;

    /**
     * When false, neither read path undoes earlier secondary validation, whatever the caller
     * passes.
     */
    private boolean updateFlags = true;

    /**
     * Every argument except configFile must be non-null. The view is created once here for the
     * task run, module instance and ensemble, and is shared by all later reads and writes.
     */
    public SecondaryValidationVariableStorage(final SecondaryValidationVariableDefinitionComplexType[] variableDefinitionComplexTypes, final DataStore dataStore,
        final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final ConfigFile configFile) throws Exception {
        super();

        if(variableDefinitionComplexTypes == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: variableDefinitionComplexTypes is null.");
        }
        if(dataStore == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: dataStore is null.");
        }
        if(taskRunDescriptor == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: taskRunDescriptor is null.");
        }
        if(moduleInstanceDescriptor == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: moduleInstanceDescriptor is null.");
        }
        if(ensemble == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: ensemble is null.");
        }

        this.runningTaskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;

        timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        // The view starts with a geometry and relation period built from time0 alone. The Period
        // read overload swaps in its own period for one read and then puts this one back.
        timeSeriesView.setGeometryAndRelationPeriod(Period.create(taskRunDescriptor.getTime0()));

        customFlagSources = taskRunDescriptor.getRunTime().getRegionConfig().getCustomFlagSources();

        this.configFile = configFile;

        for(final SecondaryValidationVariableDefinitionComplexType variableDefinitionComplexType : variableDefinitionComplexTypes) {
            // Add variables to globalTimeSeriesSetsHashMap.

            final String variableId = variableDefinitionComplexType.getVariableId();
            // A repeated id fails fast with a WorkflowPluginException rather than silently
            // replacing the earlier definition.
            if(globalTimeSeriesSetsHashMap.containsKey(variableId)) {
                throw new WorkflowPluginException("Invalid configuration: multiple time series defined with id '" + variableId + "' in SecondaryValidation config '" + moduleInstanceDescriptor.getName() + "'.");
            }
            // Global definitions are built with ConfigFile.NONE. Sets for validating variables
            // defined on a check use the stored configFile instead.
            final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableDefinitionComplexType.getTimeSeriesSet(), taskRunDescriptor, ConfigFile.NONE);
            globalTimeSeriesSetsHashMap.put(variableId, timeSeriesSet);
        }
    }

    /**
     * A reference with a variableId must name a global definition, and an unknown id throws
     * WorkflowPluginException. A reference without one is built from its inline set, creating a
     * new TimeSeriesSet on each call.
     */
    private TimeSeriesSet getTimeSeriesSet(final SecondaryValidationVariableComplexType variableComplexType) throws Exception {
        if(variableComplexType == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: variableComplexType is null.");
        }

        TimeSeriesSet workTimeSeriesSet;
        if(variableComplexType.getVariableId() != null) {
            final String variableId = variableComplexType.getVariableId();

            // Get existing TimeSeriesSet from globalTimeSeriesSetsHashMap.
            workTimeSeriesSet = globalTimeSeriesSetsHashMap.get(variableId);
            if(workTimeSeriesSet == null) {
                throw new WorkflowPluginException("Invalid configuration: input time series with id '" + variableId + "' not defined in SecondaryValidation config '" + moduleInstanceDescriptor.getName() + "'.");
            }
        } else {
            // Inline TimeSeriesSet definition found.
            assert (variableComplexType.getTimeSeriesSet() != null);

            // Create new TimeSeriesSet from a timeSeriesSetComplexType.
            workTimeSeriesSet = TimeSeriesSet.createFromCastor(variableComplexType.getTimeSeriesSet(), runningTaskRunDescriptor, ConfigFile.NONE);
        }

        return workTimeSeriesSet;
    }

    public TaskRunDescriptor getRunningTaskRunDescriptor() {
        return runningTaskRunDescriptor;
    }

    /**
     * Resolves the references and reads them with whatever geometry and relation period the view
     * currently holds.
     */
    public TimeSeriesArrays getTimeSeriesArrays(final SecondaryValidationVariableComplexType[] variableComplexTypes, final boolean undoSecondaryValidationOnFirstRead) throws Exception {
        return getTimeSeriesArrays(getTimeSeriesSets(variableComplexTypes), undoSecondaryValidationOnFirstRead);
    }

    /**
     * Keeps input order, so the i-th set belongs to the i-th reference. An empty array gives an
     * empty TimeSeriesSets, and any unresolvable reference aborts the whole call.
     */
    public TimeSeriesSets getTimeSeriesSets(final SecondaryValidationVariableComplexType[] secondaryValidationVariableComplexTypes) throws Exception {
        if(secondaryValidationVariableComplexTypes == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: secondaryValidationVariableComplexTypes is null.");
        }

        final List<TimeSeriesSet> timeSeriesSets = new ArrayList<TimeSeriesSet>();
        for(final SecondaryValidationVariableComplexType secondaryValidationVariableComplexType : secondaryValidationVariableComplexTypes) {
            timeSeriesSets.add(getTimeSeriesSet(secondaryValidationVariableComplexType));
        }
        return new TimeSeriesSets(timeSeriesSets);
    }

    /**
     * Unlike the two-argument overload, this one makes modifiers visible and does not set removal
     * of duplicate series. With a non-null viewPeriod, the sets are rebuilt with that relative
     * period, and the view's geometry and relation period is set to its absolute form from time0
     * for this read only.
     */
    public TimeSeriesArrays getTimeSeriesArrays(TimeSeriesSets timeSeriesSets, RelativePeriod viewPeriod, final boolean undoSecondaryValidationOnFirstRead) throws Exception {
        if(timeSeriesSets == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: timeSeriesSets is null.");
        }

        // Ensure thresholds and modifiers are read.
        timeSeriesView.setThresholdsVisible(true);

        // Do not extend headers with segments with irregular time step.
        timeSeriesView.setExtendIrregularTimeStepPeriod(false);
        timeSeriesView.setModifiersVisible(true);
        timeSeriesSets = getTimeSeriesSets(timeSeriesSets, viewPeriod);
        // Saved before the change and restored only after the undo step. Any reset series is
        // therefore written while the read period is still in force.
        final Period oldRelationPeriod = timeSeriesView.getGeometryAndRelationPeriod();
        if (viewPeriod != null) {
		    final Period absolutePeriod = viewPeriod.toPeriod(runningTaskRunDescriptor.getTime0());
            timeSeriesView.setGeometryAndRelationPeriod(absolutePeriod);
        }

        final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets);

        // Undo secondaryValidation on first read.
        if(undoSecondaryValidationOnFirstRead && updateFlags) {
            undoSecondaryValidationOnFirstRead(timeSeriesArrays);
        }
        timeSeriesView.setGeometryAndRelationPeriod(oldRelationPeriod);
        return timeSeriesArrays;
    }

    /**
     * A null viewPeriod returns the sets unchanged. Otherwise the view gets an overruling view
     * period computed from time0, and each set is copied with the relative period.
     */
    private TimeSeriesSets getTimeSeriesSets(TimeSeriesSets timeSeriesSets, RelativePeriod viewPeriod) {
        if (viewPeriod == null) {
            return timeSeriesSets;
        }
        Period oldPeriod = viewPeriod.getPeriod(runningTaskRunDescriptor.getTime0());
        timeSeriesView.setOverrulingViewPeriod(oldPeriod);
        return timeSeriesSets.createWithViewPeriod(viewPeriod);

    }

    /**
     * Swaps in the given absolute period for one read through the base overload and then restores
     * the previous one. The undo step therefore also runs under the given period.
     */
    public TimeSeriesArrays getTimeSeriesArrays(final TimeSeriesSets timeSeriesSets, final Period period, final boolean undoSecondaryValidationOnFirstRead) throws Exception {
        final Period oldPeriod = timeSeriesView.getGeometryAndRelationPeriod();
        timeSeriesView.setGeometryAndRelationPeriod(period);
        final TimeSeriesArrays timeSeriesArrays = getTimeSeriesArrays(timeSeriesSets, undoSecondaryValidationOnFirstRead);
        timeSeriesView.setGeometryAndRelationPeriod(oldPeriod);
        return timeSeriesArrays;
    }

    /**
     * Base read used by the array and Period overloads. Thresholds are visible, irregular-step
     * headers are not extended, and duplicate series are removed before the optional undo.
     */
    public TimeSeriesArrays getTimeSeriesArrays(final TimeSeriesSets timeSeriesSets, final boolean undoSecondaryValidationOnFirstRead) throws Exception {
        if(timeSeriesSets == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: timeSeriesSets is null.");
        }

        // Ensure thresholds.
        timeSeriesView.setThresholdsVisible(true);

        // Do not extend headers with segments with irregular time step.
        timeSeriesView.setExtendIrregularTimeStepPeriod(false);
        timeSeriesView.setRemoveDuplicateTimeSeries(true);

        final TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets);

        // Undo secondaryValidation on first read.
        if(undoSecondaryValidationOnFirstRead && updateFlags) {
            undoSecondaryValidationOnFirstRead(timeSeriesArrays);
        }

        return timeSeriesArrays;
    }

    /**
     * Begins a view transaction that must end with commitTransaction or rollbackTransaction.
     * Writes made in between, including undo rewrites, belong to it.
     */
    public void startTransaction() {
        timeSeriesView.startTransaction();
    }

    public void rollbackTransaction() throws DataStoreException {
        timeSeriesView.rollbackTransaction();
    }

    public void commitTransaction() throws DataStoreException {
        timeSeriesView.commitTransaction();
    }

    // Undo SecondaryValidation on first read.
    private void undoSecondaryValidationOnFirstRead(final TimeSeriesArrays timeSeriesArrays) throws Exception {
        // Only series with a FewsTimeSeriesHeader are considered; any other header type is never
        // reset. Each newly seen series has its secondary validation flags cleared, is validated
        // again and is written back right away.
        for(int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
            final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            final TimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
            if(timeSeriesHeader instanceof FewsTimeSeriesHeader) {
                final FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeriesHeader;
                // Returns true only for a key not seen before, so a second read of the same series
                // in this storage skips the reset.
                if(resettedTimeSeriesKeys.add(fewsTimeSeriesHeader)) {
                    if(log.isDebugEnabled()) {
                        log.debug("Resetting secondaryValidation on " + fewsTimeSeriesHeader.getTimeSeriesGroup() + " " + fewsTimeSeriesHeader.getModuleInstanceId() + " " + fewsTimeSeriesHeader.getEnsembleMember());
                    }
                    // Reset secondaryValidation flags.
                    timeSeriesArray.undoSecondaryValidation();
                    // Validate the time series array again.
                    timeSeriesView.validate(timeSeriesArray, false);
                    // Write the reset time series array.
                    timeSeriesView.write(timeSeriesArray);
                }
            }
        }
    }

    /**
     * Returns null for an id with no global definition, unlike the private resolver, which throws.
     */
    public TimeSeriesSet getTimeSeriesSetFromGlobalVariableDefinition(final String variableId) {
        return globalTimeSeriesSetsHashMap.get(variableId);
    }

    /**
     * Turns validating variable ids into time series keys. A definition local to the check takes
     * precedence, ids not defined locally fall back to the global map, and ids found in neither
     * only log a warning. Example: ids {A, B, C}, a local definition for A and a global one for B
     * give A's keys from the local set, B's keys from the global set, and a warning for C.
     */
    private TimeSeriesKeys createValidatingTimeSeriesGroups(final String[] validatingVariableIds, final SecondaryValidationVariableDefinitionComplexType[] variableDefinitionComplexTypes) throws Exception {
        // The set collapses repeated ids. Removing an id once it matches leaves only those still
        // needing the global lookup, and it also makes a second local definition with the same id
        // be skipped.
        final Set<String> validatingVariableIdsSet = new HashSet<String>(Arrays.asList(validatingVariableIds));

        final TimeSeriesKeys validatingTimeSeriesGroups = new TimeSeriesKeys();

        // Find validating variable definitions in the given variable definitions and convert to time series keys.
        for(final SecondaryValidationVariableDefinitionComplexType variableDefinitionComplexType : variableDefinitionComplexTypes) {
            final String variableId = variableDefinitionComplexType.getVariableId();
            if(validatingVariableIdsSet.contains(variableId)) {
                // Validating variable defined in current secondaryValidationVariableDefinitionComplexTypes.
                validatingVariableIdsSet.remove(variableId);
                final TimeSeriesSet timeSeriesSet = TimeSeriesSet.createFromCastor(variableDefinitionComplexType.getTimeSeriesSet(), runningTaskRunDescriptor, configFile);
                final TimeSeriesKeys timeSeriesKeys = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet);
                validatingTimeSeriesGroups.addAll(timeSeriesKeys);
            }
        }

        // Look up the remaining validating variables in the global variable definitions.
        final String[] notFoundValidatingVariableIds = validatingVariableIdsSet.toArray(new String[validatingVariableIdsSet.size()]);
        for(int i = 0; i < notFoundValidatingVariableIds.length; i++) {
            final String notFoundValidatingVariableId = notFoundValidatingVariableIds[i];
            if(!globalTimeSeriesSetsHashMap.containsKey(notFoundValidatingVariableId)) {
                log.warn("Unspecified variable '" + notFoundValidatingVariableId + "' in '" + moduleInstanceDescriptor.getName() + "'.");
            }
            else {
                // Validating variable was defined as a global variable definition.
                // Get the TimeSeriesSet.
                final TimeSeriesSet timeSeriesSet = globalTimeSeriesSetsHashMap.get(notFoundValidatingVariableId);
                final TimeSeriesKeys timeSeriesKeys2 = timeSeriesView.createTimeSeriesHeaders(timeSeriesSet);
                validatingTimeSeriesGroups.addAll(timeSeriesKeys2);
            }
        }
        return validatingTimeSeriesGroups;
    }

    // Write all the time series arrays.
    public void writeTimeSeriesArrays(final TimeSeriesArrays timeSeriesArrays) throws Exception {
        // A null argument is rejected before any write or logging.
        if(timeSeriesArrays == null) {
            throw new IllegalArgumentException("SecondaryValidationVariableStorage: timeSeriesArrays is null.");
        }

        // The loop runs only when debug logging is on, and it lists FEWS-headed series only; all
        // arrays are still written.
        if(log.isDebugEnabled()) {
            for(int i = 0, size = timeSeriesArrays.size(); i < size; i++) {
                final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
                final TimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
                if(timeSeriesHeader instanceof FewsTimeSeriesHeader) {
                    final FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader)timeSeriesHeader;
                    log.debug("Writing " + fewsTimeSeriesHeader.getTimeSeriesGroup() + " " + fewsTimeSeriesHeader.getModuleInstanceId() + " " + fewsTimeSeriesHeader.getEnsembleMember());
                }
            }
        }

        // Check Time Series Arrays without modifiers.
        timeSeriesView.checkTimeSeriesWithoutModifiers(timeSeriesArrays);
        // Write!
        timeSeriesView.write(timeSeriesArrays);
    }

    /**
     * Keeps each key of timeSeriesGroups that allTimeSeriesGroups did not yet hold, and adds it
     * there as a side effect, so the accumulator grows across calls. Example: all = {X}, groups =
     * {X, Y} returns {Y} and leaves all = {X, Y}.
     */
    private static TimeSeriesKeys filterDuplicateTimeSeriesGroupUpdaters(final TimeSeriesKeys allTimeSeriesGroups, final TimeSeriesKeys timeSeriesGroups) {
        final TimeSeriesKeys timeSeriesGroupsWithoutOverlap = new TimeSeriesKeys();
        for(int i = 0, size = timeSeriesGroups.size(); i < size; i++) {
            if(allTimeSeriesGroups.add(timeSeriesGroups, i)) {
                timeSeriesGroupsWithoutOverlap.add(timeSeriesGroups, i);
            }
        }
        return timeSeriesGroupsWithoutOverlap;
    }

    // Determine who is last updater of the time series groups.
    public TimeSeriesKeys[] determineLastUpdaterPerTimeSeriesGroups(final SecondaryValidationComplexType secondaryValidationComplexType) throws Exception {
        // Slot i belongs to check i. The walk goes from the last check to the first, so a group
        // output by several checks is kept only by the latest one and filtered from the earlier
        // ones. Example: checks 0 and 2 both validate G, so slot 2 holds G and slot 0 does not.
        final TimeSeriesKeys[] timeSeriesGroupsArray = new TimeSeriesKeys[secondaryValidationComplexType.getSecondaryValidationComplexTypeChoiceCount()];

        final TimeSeriesKeys allValidatingTimeSeriesGroups = new TimeSeriesKeys();
        for(int i = secondaryValidationComplexType.getSecondaryValidationComplexTypeChoiceCount() - 1; i >= 0; i--) {
            TimeSeriesKeys validatingTimeSeriesGroups = null;

            final SecondaryValidationComplexTypeChoiceItem secondaryValidationComplexTypeChoiceItem = secondaryValidationComplexType.getSecondaryValidationComplexTypeChoice(i).getSecondaryValidationComplexTypeChoiceItem();
            final SeriesComparisonCheckComplexType seriesComparisonCheckComplexType = secondaryValidationComplexTypeChoiceItem.getSeriesComparisonCheck();
            final FlagsComparisonCheckComplexType flagsComparisonCheckComplexType = secondaryValidationComplexTypeChoiceItem.getFlagsComparisonCheck();

            if(seriesComparisonCheckComplexType != null) {
                // Series comparison checks contribute their validating variable ids, while flags
                // comparison checks contribute their output variable ids.
                validatingTimeSeriesGroups = createValidatingTimeSeriesGroups(seriesComparisonCheckComplexType.getValidatingVariableId(), seriesComparisonCheckComplexType.getVariableDefinition());
            }
            else if(flagsComparisonCheckComplexType != null) {
                validatingTimeSeriesGroups = createValidatingTimeSeriesGroups(flagsComparisonCheckComplexType.getOutputVariableId(), flagsComparisonCheckComplexType.getVariableDefinition());
            }
            // Other check kinds leave a null slot and add nothing to the accumulator.
            if(validatingTimeSeriesGroups == null) {
                // Neither a series nor a flags comparison check.
                timeSeriesGroupsArray[i] = null;
            } else {
                timeSeriesGroupsArray[i] = filterDuplicateTimeSeriesGroupUpdaters(allValidatingTimeSeriesGroups, validatingTimeSeriesGroups);
            }
        }
        return timeSeriesGroupsArray;
    }

    // Get CustomFlagSources.
    public CustomFlagSources getCustomFlagSources() {
        return customFlagSources;
    }

    /**
     * Time0 of the running task run, the reference time for relative periods.
     */
    public long getTime0() {
    	return runningTaskRunDescriptor.getTime0();
	}

    /**
     * Should be set before reading; false turns off the undo step in both read paths.
     */
    public void setUpdateFlags(final boolean updateFlags) {
        this.updateFlags = updateFlags;
    }
}
