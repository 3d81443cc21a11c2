/*
 * Chooses the state a module run starts from and records it on the task run. exportState first
 * settles the state selection, honouring run-time overrules. For a warm selection it asks the
 * warm-state store and retries with a backup module instance. When no warm state turns up, it
 * records an UnexpectedColdState and falls back, as a cold selection does, to a cold state
 * resolved from the cold-state config files, which it can also copy into the warm-state store.
 * Each exported state's time is added to the task run descriptor, and getActiveBranchColdStateTime
 * later reads these times back.
 */
package nl.ixvodex.fews.system.data.states;

import java.io.OutputStream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ColdStateGroup;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ColdStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.OpenArchiveStateImporter;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.TaskRunTime;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.util.Arguments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class States {

    private static final Logger log = LogManager.getLogger();
    /**
     * Source of the cold-state config files, checked for storage and contents before each cold
     * lookup.
     */
    private final ConfigFiles<Type.ColdStates> coldStateConfigFiles;
    /**
     * Store for warm states, used both to find and export them and to insert cold states as warm
     * ones.
     */
    private final WarmStates warmStates;

    public States(final ConfigFiles<Type.ColdStates> coldStateConfigFiles, final WarmStates warmStates) {
        Arguments.require.notNull(coldStateConfigFiles).notNull(warmStates);
        this.coldStateConfigFiles = coldStateConfigFiles;
        this.warmStates = warmStates;
    }

    /**
     * The task run must be RUNNING, and the task run, module and export descriptors must be set
     * and not none. The cold-state and backup descriptors may be null. Failures in selection or
     * cold lookup surface as DataStoreException.
     */
    public State exportState(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor,
                             final ModuleInstanceDescriptor exportModuleInstanceDescriptor, @Nullable final ModuleInstanceDescriptor coldStateModuleInstanceDescriptor,
                             @Nullable final ModuleInstanceDescriptor backupModuleInstanceDescriptor, final Ensemble ensemble,
                             final StateSelection selection, final boolean applyRunTimeOverrule, final boolean useWarmStateSearch,
                             final OpenArchiveStateImporter importer)
            throws DataStoreException {
        Arguments.require.notNullAndNotNone(taskRunDescriptor).same(TaskRunStatus.RUNNING, taskRunDescriptor.getStatus()).notNullAndNotNone(moduleInstanceDescriptor).notNullAndNotNone(exportModuleInstanceDescriptor);

        final StateSelection activeStateSelection = getActiveStateSelection(taskRunDescriptor, selection, applyRunTimeOverrule);
        if (activeStateSelection instanceof WarmStateSelection) {
            WarmState state = warmStates.exportState(taskRunDescriptor, importer, moduleInstanceDescriptor, exportModuleInstanceDescriptor, ensemble, (WarmStateSelection) activeStateSelection, selection.isSearchForTransientStates(), useWarmStateSearch);
            // The backup module instance is tried only when the primary export finds nothing and a
            // backup was given, and a success flags the task run through markBackupWarmStateUsed.
            if (state == null) {
                if (backupModuleInstanceDescriptor != null) {
                    state = warmStates.exportState(taskRunDescriptor, importer, moduleInstanceDescriptor, backupModuleInstanceDescriptor, ensemble, (WarmStateSelection) activeStateSelection, selection.isSearchForTransientStates(), useWarmStateSearch);
                    if (state != null) {
                        log.info("Backup warm state found for module instance %s", state.getModuleInstanceId());
                        taskRunDescriptor.markBackupWarmStateUsed();
                    }
                }
            }
            if (state != null) {
                taskRunDescriptor.addExportedStateTime(state.getTime());
                return state;
            }
            // Reaching here means a warm selection found no state. The module id and the
            // selection's warm search period are recorded on the task run before control falls
            // through to the cold path below.
            log.info("Unexpected cold state exported for %s", exportModuleInstanceDescriptor);
            final String id = exportModuleInstanceDescriptor.getId();
            taskRunDescriptor.setUnexpectedColdState(new UnexpectedColdState(id, activeStateSelection.getWarmStateRelativeSearchPeriod()));
        }

        // A separate cold-state module instance, when given, picks the cold-state file, and
        // otherwise the export module instance's own id is used.
        final State state = findColdState(taskRunDescriptor, coldStateModuleInstanceDescriptor == null ? exportModuleInstanceDescriptor : coldStateModuleInstanceDescriptor, activeStateSelection);
        assert state.isCold();
        // When the selection asks for it, the cold state is also copied into the warm-state store
        // under the export module instance and the run's ensemble.
        if (activeStateSelection.isInsertColdState()) {
            insertColdState(taskRunDescriptor, ensemble, exportModuleInstanceDescriptor, state);
        }
        taskRunDescriptor.addExportedStateTime(state.getTime());
        return state;
    }

    /**
     * Without an overrule the default always wins. With one, the checks run in this order: a none
     * task-property selection keeps the default, and a cold default is not replaced by a warm
     * task-property selection. Next, a non-none workflow-loop-runner selection wins. Otherwise the
     * task-property selection is taken only if its latest state time at time0 is not later than
     * the default's. For example, with a default latest state time of 00:00, a task-property time
     * of 00:00 or earlier is accepted, while 06:00 throws.
     */
    private static StateSelection getActiveStateSelection(final TaskRunDescriptor taskRunDescriptor, final StateSelection defaultStateSelection, final boolean applyRunTimeOverrule) throws DataStoreException {
        final StateSelection selection;
        if (applyRunTimeOverrule) {
            final TaskRunTime taskRunTime = taskRunDescriptor.getRunTime();
            final TaskProperties taskProperties = taskRunTime.getTaskProperties();
            if (taskProperties.getStateSelection().isNone()) {
                selection = defaultStateSelection;
            } else if (defaultStateSelection instanceof ColdStateSelection && taskProperties.getStateSelection() instanceof WarmStateSelection) {
                selection = defaultStateSelection;
            } else if (!taskRunTime.getStateSelectionOverruledByWorkflowLoopRunner().isNone()) {
                selection = taskRunTime.getStateSelectionOverruledByWorkflowLoopRunner();
            } else {
                final StateSelection stateSelection = taskProperties.getStateSelection();
                final long time0 = taskRunDescriptor.getTime0();
                if (stateSelection.getLatestStateTime(time0) <= defaultStateSelection.getLatestStateTime(time0)) {
                    selection = taskProperties.getStateSelection();
                } else {
                    throw new DataStoreException(String.format("The specified state selection in the manual forecast dialog will reduce the simulation period. This is not allowed: selected state selection:%s, default state selection %s", taskProperties.getStateSelection(), defaultStateSelection));
                }
            }
        } else {
            selection = defaultStateSelection;
        }
        return selection;
    }

    private void insertColdState(final TaskRunDescriptor taskRunDescriptor, final Ensemble ensemble, final ModuleInstanceDescriptor exportModuleInstanceDescriptor, final State state)
            throws DataStoreException {
        try {
            // The cold bytes are copied into a fresh warm-state output stream and registered with
            // add while the stream is still open, before try-with-resources closes it.
            try (final OutputStream outputStream = warmStates.createOutputStream(taskRunDescriptor, exportModuleInstanceDescriptor, ensemble, false)) {
                state.consume(inputStream -> inputStream.transferTo(outputStream));
                warmStates.add(taskRunDescriptor, exportModuleInstanceDescriptor, ensemble, state.getTime(), outputStream, Long.MAX_VALUE);
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    @Deprecated
    public WarmStates getWarmStates() {
        return warmStates;
    }

    /**
     * Returns the earliest exported state time stored on the task run that
     * getEarliestTaskRunDescriptor finds for this module instance and ensemble.
     */
    public long getActiveBranchColdStateTime(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) {
        Arguments.require.notNull(taskRunDescriptor).notNullAndNotNone(moduleInstanceDescriptor).notNull(ensemble);
        return getEarliestTaskRunDescriptor(taskRunDescriptor, moduleInstanceDescriptor, ensemble).getEarliestExportedStateTime();
    }

    /**
     * Uses the task run of the first warm state found for the module instance. When there are none
     * and the simulated-historical module instance is not none, it looks there instead. Without
     * any warm state it takes the active module run's task run, or the given task run when there
     * is no active module run.
     */
    private TaskRunDescriptor getEarliestTaskRunDescriptor(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble) {
        WarmState[] statesDescriptor = warmStates.findStates(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        final ModuleInstanceDescriptor simulatedHistoricalModuleInstanceDescriptor = moduleInstanceDescriptor.getSimulatedHistoricalModuleInstanceDescriptor();
        if (statesDescriptor.length == 0 && !simulatedHistoricalModuleInstanceDescriptor.isNone()) {
            statesDescriptor = warmStates.findStates(taskRunDescriptor, simulatedHistoricalModuleInstanceDescriptor, ensemble);
        }
        if (statesDescriptor.length != 0) {
            return statesDescriptor[0].getTaskRunDescriptor();
        }
        final ModuleRunDescriptor activeModuleRun = warmStates.getActiveModuleRun(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        if (activeModuleRun.isNone()) {
            return taskRunDescriptor;
        }
        return activeModuleRun.getTaskRunDescriptor();
    }

    /**
     * The cold-state file name is "<module instance id> <group id>", the same form ColdState
     * parses back. The file is looked up first among the run time's active cold-state config files
     * under the resolved group, then in the cold-state config files under the default group. If
     * both lookups miss, a DataStoreException names the module and the default group. The returned
     * ColdState's time comes from the selection for time0.
     */
    public State findColdState(final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor coldStateModuleInstanceDescriptor, final StateSelection selection) throws DataStoreException {
        Arguments.require.notNullAndNotNone(taskRunDescriptor).notNullAndNotNone(selection);

        final long time0 = taskRunDescriptor.getTime0();
        final RegionConfig regionConfig  = taskRunDescriptor.getRunTime().getRegionConfig();

        //select the active cold state for this time0
        final ColdStateGroup coldStateGroup = getColdStateGroup(selection, regionConfig, time0);
        final String coldStateConfigFileName = coldStateModuleInstanceDescriptor.getId() + " " + coldStateGroup.getId();
        //cold state storage must be available and not empty
        final ConfigFiles<Type.ColdStates> configFiles = coldStateConfigFiles;
        if (configFiles.getStorage() == null) {
            throw new DataStoreException("Cold states dir/table is missing");
        }
        if (configFiles.isEmpty()) {
            throw new DataStoreException(configFiles.getStorage() + " is empty");
        }
        // Select the zip involved
        ConfigFile configFile = taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveColdStateConfigFiles().get(coldStateConfigFileName);
        if (configFile == null) {
            // No zip files found for this module instance and group
            log.debug("No zip files found for Cold State %s", coldStateConfigFileName);
            final ColdStateGroup defaultColdStateGroup = regionConfig.getColdStateGroups().getDefaultGroup(); //we search in the $DEFAULT$ group
            final String defaultColdStateConfigFileName = coldStateModuleInstanceDescriptor.getId() + " " + defaultColdStateGroup.getId();
            log.debug("Looking for Cold State: %s", defaultColdStateConfigFileName);
            configFile = configFiles.getActive(defaultColdStateConfigFileName);
            if (configFile == null) {
                throw new DataStoreException(String.format("Config.Error: Can not find cold state: %s %s in %s", coldStateModuleInstanceDescriptor.getId(), defaultColdStateGroup.getId(), configFiles.getStorage().getName()));
            }
        }
        return new ColdState(configFile, selection.getColdStateTime(time0));
    }

    private static ColdStateGroup getColdStateGroup(final StateSelection selection, final RegionConfig regionConfig, final long time0) throws DataStoreException {
        // An explicit group id in the selection takes precedence. Otherwise the seasonal group for
        // time0 is used, or the default group when no season matches.
        String coldStateGroupId = selection.getColdStateGroupId(); //id in run task properties
        if (coldStateGroupId == null) { //not specified in task properties
            final ColdStateGroup seasonalColdStateGroup = regionConfig.getColdStateGroups().getSeasonalGroup(time0);
            coldStateGroupId = seasonalColdStateGroup != null ? seasonalColdStateGroup.getId() : regionConfig.getColdStateGroups().getDefaultGroup().getId();
        }
        // Every id, including an explicit one from task properties, must name a configured group,
        // so an unknown id throws rather than falling back to the default.
        final ColdStateGroup group = regionConfig.getColdStateGroups().get(coldStateGroupId);
        if (group == null) {
            throw new DataStoreException(String.format("Can not find specified state group in task properties %s", coldStateGroupId));
        }
        return group;
    }
}
