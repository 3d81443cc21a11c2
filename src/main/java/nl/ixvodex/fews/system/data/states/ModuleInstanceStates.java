/*
 * Selects the initial state that a running task uses for a module instance, looking first for a
 * warm state and then falling back to a cold state file. exportState picks the active state
 * selection from the caller's task properties and the given selection, asks
 * WarmModuleInstanceStates for a match, and calls findColdState when overruling is allowed. It
 * then records side effects: run monitoring, optional storage of a cold state as a warm one, the
 * module's default start time, and a note of unexpected cold starts. refresh, flush, removeExpired
 * and clear delegate to the warm state store.
 */
package nl.ixvodex.fews.system.data.states;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.coldStates.ColdStateDescriptor;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroup;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.dirs.ConfigFileDir;
import nl.ixvodex.fews.system.data.runs.ColdModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.ModuleRunInfo;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.data.runs.WarmModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.util.IOUtils;

import org.apache.log4j.Logger;

/**
 * Manages module (cold) state files and persisted (warm) state files.
 */
public class ModuleInstanceStates {

    private static final Logger log = Logger.getLogger(ModuleInstanceStates.class);

    /**
     * Cold state files, looked up by descriptors of the form module instance id, space, cold state
     * group id.
     */
    private final ConfigFiles<ColdStateDescriptor> coldStates;
    private final WarmModuleInstanceStates warmModuleInstanceStates;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;

    public ModuleInstanceStates(ConfigFiles<ColdStateDescriptor> coldStates, WarmModuleInstanceStates warmModuleInstanceStates, ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) {
        if (coldStates == null) {
            throw new IllegalArgumentException("coldModuleInstanceStates == null");
        }
        if (warmModuleInstanceStates == null) {
            throw new IllegalArgumentException("warmModuleInstanceStates == null");
        }
        if (moduleInstanceRunDescriptors == null) {
            throw new IllegalArgumentException("moduleInstanceRunDescriptors == null");
        }
        this.coldStates = coldStates;
        this.warmModuleInstanceStates = warmModuleInstanceStates;
        this.moduleInstanceRunDescriptors = moduleInstanceRunDescriptors;
    }

    /**
     * Prepares state of specified dependency taskRunDescriptor for use by the specified caller.
     *
     * @param callerTaskRunDescriptor           Server side taskRunDescriptor that is requesting this state.
     * @return initial state, or null if no warm state is found and the state selection is not overrulable
     * @throws DataStoreException The unthinkable
     */
    public State exportState(TaskRunDescriptor callerTaskRunDescriptor, ModuleInstanceDescriptor callerModuleInstanceDescriptor, Ensemble ensemble,
                             ModuleInstanceDescriptor stateModuleInstanceDescriptor, ModuleInstanceStateSelection stateSelection, boolean stateSelectionOverrulable) throws DataStoreException {
        // validate arguments
        State res;
        // Requires a real, running caller task plus real caller and state module instances; a NONE
        // placeholder counts as missing.
        if (callerTaskRunDescriptor == null) {
            throw new IllegalArgumentException("callerTaskRunDescriptor == null");
        }
        if (callerTaskRunDescriptor == TaskRunDescriptor.NONE) {
            throw new IllegalArgumentException("callerTaskRunDescriptor == TaskRunDescriptor.NONE");
        }
        if (callerTaskRunDescriptor.getStatus() != TaskRunStatus.RUNNING) {
            throw new IllegalArgumentException("caller.getStatus() != TaskRunStatus.RUNNING");
        }
        if (callerModuleInstanceDescriptor == null) {
            throw new IllegalArgumentException("callerModuleInstanceDescriptor == null");
        }
        if (callerModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
            throw new IllegalArgumentException("callerModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE");
        }
        if (stateModuleInstanceDescriptor == null) {
            throw new IllegalArgumentException("moduleInstanceDescriptor == null");
        }
        if (stateModuleInstanceDescriptor == ModuleInstanceDescriptor.NONE) {
            throw new IllegalArgumentException("moduleInstanceDescriptor == ModuleInstanceDescriptor.NONE");
        }

        final TaskProperties taskProperties = callerTaskRunDescriptor.getTaskDescriptor().getTaskProperties();
        assert taskProperties != null;
        final ModuleInstanceStateSelection activeStateSelection;

        // If the task properties configure a state selection and the given selection may be overruled, the task
        // properties are taken, except when a cold state is given while the task properties configure a warm state.
        if (taskProperties.getStateSelection() != ModuleInstanceStateSelection.NONE && stateSelectionOverrulable) {
            // With a configured task selection that may overrule the given one, a given cold
            // selection is kept when the task configures a warm one; otherwise the task's
            // selection applies only if its latest relative state time is not later than the given
            // one. Example: configured 0 and given -86,400,000 ms gives 0 > -86,400,000, so a
            // DataStoreException is thrown; with the values swapped, the task's selection is used.
            if (stateSelection instanceof ColdModuleInstanceStateSelection && taskProperties.getStateSelection() instanceof WarmModuleInstanceStateSelection) {
                activeStateSelection = stateSelection;
            } else if (taskProperties.getStateSelection().getLatestRelativeStateTime() > stateSelection.getLatestRelativeStateTime()) {
                // The specified state selection may be used only if it also contains the state time used in the state selection of the task properties
                throw new DataStoreException("The specified state selection in the manual forecast dialog will reduce the simulation period. This is not allowed: selected state selection:" + taskProperties.getStateSelection() + ", default state selection " + stateSelection);
            } else {
                activeStateSelection = taskProperties.getStateSelection();
            }
        } else {
            activeStateSelection = stateSelection;
        }

        // A warm match wins; a null result is returned without any side effects when the selection
        // may not be overruled, and otherwise findColdState supplies a cold state or throws.
        res = warmModuleInstanceStates.find(callerTaskRunDescriptor, stateModuleInstanceDescriptor, activeStateSelection);
        if (res == null && !stateSelectionOverrulable) {
            return null;
        } else if (res == null) {
            res = findColdState(callerTaskRunDescriptor, stateModuleInstanceDescriptor, activeStateSelection);
            assert res != null;
        }

        // Run monitoring is recorded only when neither the state's module instance nor the
        // caller's belongs to a module instance group.
        if (stateModuleInstanceDescriptor.getGroup() == ModuleInstanceGroup.NONE && callerModuleInstanceDescriptor.getGroup() == ModuleInstanceGroup.NONE) {
            // The invoked module has exported its state towards the current module. Monitor this. See ModuleInstanceRunDescriptor
            moduleInstanceRunDescriptors.addIfAbsent(callerTaskRunDescriptor, callerModuleInstanceDescriptor, ensemble, res, true);
        }

        // The cold state's bytes are stored as a warm state of the state module instance at the
        // cold state's time, with an expiry of Long.MAX_VALUE.
        if (res.isCold() && activeStateSelection.isInsertColdState()) {
            try {
                warmModuleInstanceStates.add(callerTaskRunDescriptor, stateModuleInstanceDescriptor, res.getTime(), IOUtils.readBytes(res.createInputStream()), Long.MAX_VALUE);
            } catch (IOException e) {
                throw new DataStoreException(e);
            }
        }

        // The caller module's run info receives the start time and whether the start is cold.
        ModuleRunInfo moduleRunInfo = callerTaskRunDescriptor.getModuleRunInfo(callerModuleInstanceDescriptor);

        long stateTime;
        // When the workflow shifts exported states to time0, the module starts at the task's time0
        // instead of the state's own time; only the start time moves, and the returned state keeps
        // its time.
        if (callerTaskRunDescriptor.getWorkflowDescriptor().isShiftAllExportedStatesToTime0()) {
            stateTime = callerTaskRunDescriptor.getTime0();
            if (log.isDebugEnabled()) {
                log.debug("State " + new Date(res.getTime()) + " shifted to time0");
            }
        } else {
            stateTime = res.getTime();
        }

        moduleRunInfo.setDefaultStartTime(stateTime);
        moduleRunInfo.setColdStateExported(res.isCold());

        // A warm selection that ended in a cold state is recorded on the task run properties with
        // the module instance id and the warm search period, and logged at info level.
        if (activeStateSelection instanceof WarmModuleInstanceStateSelection && res.isCold()) {
            final UnexpectedUsedColdState unexpectedUsedColdState = new UnexpectedUsedColdState(res.getModuleInstanceId(), activeStateSelection.getWarmStateRelativeSearchPeriod());
            callerTaskRunDescriptor.getTaskRunProperties().addUnexpectedUsedColdState(unexpectedUsedColdState);
            log.info("Unexpected cold state start as a warm state in the state search period could not be found for " + callerModuleInstanceDescriptor.getId());
        }

        return res;
    }

    // Getters/setters

    public WarmModuleInstanceStates getWarmModuleInstanceStates() {
        return warmModuleInstanceStates;
    }

    public ConfigFiles<ColdStateDescriptor> getColdStates() {
        return coldStates;
    }

    /**
     * Collects the group ids of cold state files whose name is exactly the given module instance
     * id, one space and a group id; files with malformed names have a null module instance id and
     * are skipped. The zero time given to the wrappers is never read, and moduleInstanceId must
     * not be null.
     */
    public Set<String> getColdStateGroupIds(String moduleInstanceId) {
        Set<String> groupIds = new HashSet<String>();
        if (coldStates != null) {
            int n = coldStates.size();
            for (int i = 0; i < n; i++) {
                State coldState = new ConfigFileWrapper(coldStates.get(i), 0L);
                if (moduleInstanceId.equals(coldState.getModuleInstanceId())) {
                    groupIds.add(coldState.getColdStateGroupId());
                }
            }
        }

        return groupIds;
    }

    public void refresh() throws DataStoreException {
        warmModuleInstanceStates.refresh();
    }

    public void flush() throws DataStoreException {
        warmModuleInstanceStates.flush();
    }

    public void removeExpired(long currentTime) {
        warmModuleInstanceStates.removeExpired(currentTime);
    }

    public void clear() throws DataStoreException {
        warmModuleInstanceStates.clear();
    }

    /**
     * Resolves the cold state group, loads the matching active cold state file and wraps it with a
     * time relative to the caller's time0.
     */
    public State findColdState(TaskRunDescriptor caller, ModuleInstanceDescriptor moduleInstanceDescriptor, ModuleInstanceStateSelection stateSelection) throws DataStoreException {
        if (caller == null) {
            throw new IllegalArgumentException("caller == null");
        }
        if (caller == TaskRunDescriptor.NONE) {
            throw new IllegalArgumentException("caller == TaskRunDescriptor.NONE");
        }
        if (stateSelection == null) {
            throw new IllegalArgumentException("stateSelection == null");
        }
        if (stateSelection == ModuleInstanceStateSelection.NONE) {
            throw new IllegalArgumentException("stateSelection == ModuleInstanceStateSelection.NONE");
        }

        long time0 = caller.getTime0();
        RegionConfig regionConfig = caller.getRegionConfig();
        String coldStateGroupId = stateSelection.getColdStateGroupId();
        // A selection without a group falls back to the region's default cold state group.
        if (coldStateGroupId == null) {
            // If no cold state group is selected take default coldStateGroupId
            coldStateGroupId = regionConfig.getColdModuleInstanceStateGroups().getDefaultGroup().getId();
        }
        ColdModuleInstanceStateGroup group = regionConfig.getColdModuleInstanceStateGroups().get(coldStateGroupId);
        // A group id unknown to the region configuration is an error, whether it came from the
        // selection or from the default.
        if (group == null) {
            throw new DataStoreException("Can not find specified state group in task properties" + coldStateGroupId);
        }
        // This first lookup builds its key from the string forms of the module instance descriptor
        // and group objects, whereas the fallback below uses their ids.
        ConfigFile coldState = coldStates.getActive(new ColdStateDescriptor(moduleInstanceDescriptor + " " + group));
        if (coldState == null) {
            // Specific cold state can not be found, use default coldstate
            coldStateGroupId = regionConfig.getColdModuleInstanceStateGroups().getDefaultGroup().getId();
            group = regionConfig.getColdModuleInstanceStateGroups().get(coldStateGroupId);

            ColdStateDescriptor coldStateDescriptor = new ColdStateDescriptor(moduleInstanceDescriptor.getId() + " " + group.getId());
            log.debug("Looking for Cold State: " + coldStateDescriptor.getId());
            coldState = coldStates.getActive(coldStateDescriptor);
            if (coldState == null) {
                String type = "Unknown type";
                // The storage kind in the message follows the class of the cold states' storage:
                // ConfigFileDir reads "Directory", ConfigFilesTable reads "localDataStore", and
                // anything else "Unknown type".
                if (coldStates.getStorage() instanceof ConfigFileDir) {
                    type = "Directory";
                } else if (coldStates.getStorage() instanceof ConfigFilesTable) {
                    type = "localDataStore";
                }
                throw new DataStoreException("Can not find cold state: " + moduleInstanceDescriptor.getId() + " " + group.getId() + " in " + coldStates.getStorage().getName() + " (" + type + ")");
            }
        }

        // Example: time0 at 12:00 with a relative cold state time of -86,400,000 ms gives a state
        // time of 12:00 on the previous day.
        long time = time0 + stateSelection.getRelativeColdStateTime();
        return new ConfigFileWrapper(coldState, time);
    }
}
