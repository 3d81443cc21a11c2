/*
 * Decides which model state a running task run starts from. exportState picks the active state
 * selection, which task properties or the workflow loop runner may overrule. For a warm selection
 * it asks the warm state store first for the primary module instance and then for the backup one.
 * If neither has a warm state, it marks the run with an unexpected cold state and falls through to
 * the cold state lookup. findColdState resolves a cold state group, then finds that group's cold
 * state config file. A found cold state can also be written back into the warm state store.
 */
package nl.ixvodex.fews.system.data.states;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroup;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.dirs.ConfigFileDir;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IOUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class States {
    private static final Logger log = LogManager.getLogger();

    /**
     * Cold state zip config files, read by findColdState for its storage checks and fallback
     * lookup and by getColdStateGroupIds.
     */
    private final ConfigFiles<ColdStateDescriptor> coldStateConfigFiles;
    private final WarmStates warmStates;

    public States(final ConfigFiles<ColdStateDescriptor> coldStateConfigFiles, final WarmStates warmStates) {
        Arguments.require.notNull(coldStateConfigFiles).notNull(warmStates);
        this.coldStateConfigFiles = coldStateConfigFiles;
        this.warmStates = warmStates;
    }

    /**
     * Returns a warm state when one is found and otherwise a cold state, recording the returned
     * state's time on the descriptor in both cases. Failures surface as DataStoreException from
     * the selection, lookup or insert steps.
     */
    public State exportState(
            final TaskRunDescriptor descriptor,
            final ModuleInstanceDescriptor moduleInstance,
            final ModuleInstanceDescriptor primaryModuleInstance,
            final ModuleInstanceDescriptor coldModuleInstance,
            final ModuleInstanceDescriptor backupModuleInstance,
            final Ensemble ensemble,
            final StateSelection stateSelection,
            final boolean overruleStateSelection, // from task properties
            final boolean strictDatesTimesStructure) throws DataStoreException {
        // The descriptor must be in RUNNING status, and neither the descriptor nor the two module
        // instances may be null or their NONE placeholders; the cold and backup instances may be
        // null.
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, descriptor)
                .same(TaskRunStatus.RUNNING, descriptor.getStatus())
                .notNullAndNotSame(ModuleInstanceDescriptor.NONE, moduleInstance)
                .notNullAndNotSame(ModuleInstanceDescriptor.NONE, primaryModuleInstance);
        // This may differ from stateSelection, but the transient-state flag below is still read
        // from the caller's stateSelection.
        final StateSelection currentStateSelection = getActiveStateSelection(descriptor, stateSelection, overruleStateSelection);
        // Only warm selections try the warm store; a cold selection skips straight to the cold
        // lookup without marking an unexpected cold state.
        if (currentStateSelection instanceof WarmStateSelection) {
            // use the warm state if present
            WarmState warmState = warmStates.exportState(descriptor, moduleInstance, primaryModuleInstance,
                    ensemble, (WarmStateSelection) currentStateSelection, stateSelection.isSearchForTransientStates(), strictDatesTimesStructure);
            // The backup instance is searched only when the primary found nothing and a backup was
            // given.
            if (warmState == null && backupModuleInstance != null) {
                warmState = warmStates.exportState(descriptor, moduleInstance, backupModuleInstance, ensemble,
                        (WarmStateSelection) currentStateSelection, stateSelection.isSearchForTransientStates(), strictDatesTimesStructure);
                if (warmState != null) {
                    log.info("Backup warm state found for module instance " + warmState.getModuleInstanceId());
                }
            }
            if (warmState != null) {
                descriptor.addExportedStateTime(warmState.getTime());
                return warmState;
            }
            // Reaching here means no warm state exists for a warm selection. The descriptor
            // records the primary instance id and the warm selection's relative search period, and
            // the method still continues to return a cold state.
            UnexpectedColdState unexpectedColdState;
            log.info("Unexpected cold state exported for " + primaryModuleInstance);
            final String unexpectedColdStateProblemDescription = primaryModuleInstance.getId();
            unexpectedColdState = new UnexpectedColdState(unexpectedColdStateProblemDescription,
                    ((WarmStateSelection) currentStateSelection).getWarmStateRelativeSearchPeriod());
            descriptor.setUnexpectedColdState(unexpectedColdState);
        }
        // return cold state
        // fall back to the primary module instance when no cold module instance is given
        final State coldState = findColdState(descriptor, coldModuleInstance == null ? primaryModuleInstance : coldModuleInstance, currentStateSelection);
        // findColdState throws instead of returning null, so these asserts hold whenever it
        // returns.
        assert coldState != null;
        assert coldState.isCold();
        // The inserted copy is stored under the primary module instance, even when the cold state
        // was looked up for a separate cold module instance.
        if (currentStateSelection.isInsertColdState()) {
            insertColdState(descriptor, ensemble, primaryModuleInstance, coldState);
        }
        descriptor.addExportedStateTime(coldState.getTime());
        return coldState;
    }

    /**
     * Checks run in order: no overrule flag, no task property selection, or a manual cold
     * selection facing a default warm one each keep the caller's selection. Next, a selection from
     * the workflow loop runner is used without a time check. Last, the task property selection is
     * used only if it does not start later. Example: with the property's latest state time at
     * time0 minus 1 day and the caller's at time0 minus 2 days, 1 day is later, so it throws.
     */
    private static StateSelection getActiveStateSelection(final TaskRunDescriptor descriptor, final StateSelection stateSelection, final boolean overruleStateSelection) throws DataStoreException {
        if (!overruleStateSelection)
            return stateSelection;

        final TaskRunTime runTime = descriptor.getRunTime();
        final TaskProperties taskProperties = runTime.getTaskProperties();
        if (taskProperties.getStateSelection() == StateSelection.NONE)
            return stateSelection; // no overruling from task properties

        if (stateSelection instanceof ColdStateSelection && taskProperties.getStateSelection() instanceof WarmStateSelection)
            return stateSelection; // don't overrule the manual cold state selection by the default warm state selection

        if (runTime.getStateSelectionOverruledByWorkflowLoopRunner() != StateSelection.NONE) {
            // A state selection is specified by the workflow loop runner. Use this state selection.
            return runTime.getStateSelectionOverruledByWorkflowLoopRunner();
        }

        StateSelection properties = taskProperties.getStateSelection();
        final long time0 = descriptor.getTime0();
        // Equal latest state times count as allowed, so an identical start time lets the task
        // property selection win.
        if (properties.getLatestStateTime(time0) <= stateSelection.getLatestStateTime(time0))
            return taskProperties.getStateSelection();
        else
            throw new DataStoreException("The specified state selection in the manual forecast dialog will reduce the simulation period. This is not allowed: selected state selection:"
                + taskProperties.getStateSelection() + ", default state selection " + stateSelection);
    }

    /**
     * Copies the cold state's bytes through a 1024-byte buffer into a new warm state stream, then
     * registers them with the state's time. Any exception, including IO, is turned into a
     * DataStoreException.
     */
    private void insertColdState(final TaskRunDescriptor descriptor, final Ensemble ensemble, final ModuleInstanceDescriptor moduleInstance, final State state) throws DataStoreException {
        try {
            try (OutputStream out = warmStates.createOutputStream(descriptor, moduleInstance, ensemble, false)) {
                state.consume((InputStream in) -> IOUtils.copy(in, out, new byte[1024]));
                // add is called while the stream is still open; try-with-resources closes it
                // afterwards.
                warmStates.add(descriptor, moduleInstance, ensemble, state.getTime(), out, Long.MAX_VALUE);
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    @Deprecated // try not to use this method in new code
    public WarmStates getWarmStates() {
        return warmStates;
    }

    /**
     * Despite the set's name, it collects cold state group ids of the config files whose module
     * instance matches. A throwaway ColdState with time 0 is built only to read those ids.
     * Duplicates collapse, and no match gives an empty set.
     */
    public Set<String> getColdStateGroupIds(String moduleInstanceId) {
        Set<String> moduleInstanceIds = new HashSet<>();
        int nConfigFiles = coldStateConfigFiles.size();
        for (int i = 0; i < nConfigFiles; i++) {
            State coldState = new ColdState(coldStateConfigFiles.get(i), 0l);
            if (moduleInstanceId.equals(coldState.getModuleInstanceId())) {
                moduleInstanceIds.add(coldState.getColdStateGroupId());
            }
        }
        return moduleInstanceIds;
    }

    /**
     * Returns a cold state timed by the selection's cold state time for time0. It throws
     * DataStoreException when the group, the storage or the state cannot be found.
     */
    public State findColdState(final TaskRunDescriptor descriptor, final ModuleInstanceDescriptor moduleInstance, final StateSelection stateSelection) throws DataStoreException {
        Arguments.require.notNullAndNotSame(TaskRunDescriptor.NONE, descriptor).notNullAndNotSame(StateSelection.NONE, stateSelection);
        final long time0 = descriptor.getTime0();
        final RegionConfig regionConfig = descriptor.getRunTime().getRegionConfig();
        String coldStateGroupId = stateSelection.getColdStateGroupId();
        // With no group named in the selection, the seasonal group for time0 is used, else the
        // region's default group.
        if (coldStateGroupId == null) {
            ColdStateGroup seasonalColdStateGroup = regionConfig.getColdStateGroups().getSeasonalGroup(time0);
            coldStateGroupId = seasonalColdStateGroup != null ? seasonalColdStateGroup.getId() : regionConfig.getColdStateGroups().getDefaultGroup().getId();

        }
        // find the cold state in the coldStateGroups of the region
        final ColdStateGroup coldStateGroup = regionConfig.getColdStateGroups().get(coldStateGroupId);
        if (coldStateGroup == null) {
            throw new DataStoreException("Can not find specified state group in task properties " + coldStateGroupId);
        }
        // The descriptor id is module instance id, a space, then group id; e.g. module "M" and
        // group "G" give "M G".
        final ColdStateDescriptor coldStateDescriptor = new ColdStateDescriptor(moduleInstance.getId() + " " + coldStateGroup.getId());
        ConfigFile coldStateConfigFile = null;
        // check whether the storage of cold state exists and it has any cold states
        if (coldStateConfigFiles.getStorage() == null) {
            throw new DataStoreException("Cold states dir/table is missing");
        }
        if (coldStateConfigFiles.isEmpty()) {
            throw new DataStoreException(coldStateConfigFiles.getStorage() + " is empty");
        }
        // find cold state in the active list
        coldStateConfigFile = descriptor.getRunTime().getActiveConfigFiles().getActiveColdStateConfigFiles().get(coldStateDescriptor);
        // The fallback always uses the region's default group, even when the first try already
        // used it.
        if (coldStateConfigFile == null) { // cold state has not been found yet
            if (log.isDebugEnabled())
                log.debug("No zip files found for Cold State " + coldStateDescriptor.getId());
            // try the default cold state group
            final String defaultForecastColdStateGroupId = regionConfig.getColdStateGroups().getDefaultGroup().getId();
            final ColdStateGroup defaultForecastColdStateGroup = regionConfig.getColdStateGroups().get(defaultForecastColdStateGroupId);
            final ColdStateDescriptor defaultForecastColdStateDescriptor = new ColdStateDescriptor(
                    moduleInstance.getId() + " " + defaultForecastColdStateGroup.getId());
            if (log.isDebugEnabled())
                log.debug("Looking for Cold State: " + defaultForecastColdStateDescriptor.getId());
            coldStateConfigFile = coldStateConfigFiles.getActive(defaultForecastColdStateDescriptor);
            if (coldStateConfigFile == null) {
                // The storage type only labels the error message: a directory, the local data
                // store table, or neither.
                String coldStateType = "Unknown type";
                if (coldStateConfigFiles.getStorage() instanceof ConfigFileDir)
                    coldStateType = "Directory";
                else if (coldStateConfigFiles.getStorage() instanceof ConfigFilesTable)
                    coldStateType = "localDataStore";
                throw new DataStoreException("Can not find cold state: " + moduleInstance.getId() + " "
                    + defaultForecastColdStateGroup.getId() + " in " + coldStateConfigFiles.getStorage().getName() + " (" + coldStateType + ")");
            }
        }
        return new ColdState(coldStateConfigFile, stateSelection.getColdStateTime(time0));
    }
}
