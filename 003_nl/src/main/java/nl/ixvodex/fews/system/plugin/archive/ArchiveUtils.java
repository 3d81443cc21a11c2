/*
 * Builds key lists and descriptor arrays for archiving from archive metadata and the current run
 * descriptors. Methods that produce keys return lists of String arrays with one array per row key:
 * task, what-if and decorated task run keys have one element, while modifier and warm state keys
 * have two. Methods that produce descriptors merge the items named by the metadata with those that
 * belong to the subject task runs. They use hash sets to drop duplicates, so the order of the
 * result is not defined. All methods are static and keep no state.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.states.StateKey;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleKey;

public class ArchiveUtils {

    /**
     * Adds one entry per modifier descriptor, duplicates included, pairing the system activity id
     * with the modifier id as text; modifier 7 gives {id, "7"}.
     */
    public static List<String[]> getModifierKeys(ArchiveMetaData archiveMetaData) {
        ModifierDescriptor[] modifierDescriptors = archiveMetaData.getModifierDescriptors();
        List<String[]> set = new ArrayList<>(modifierDescriptors.length);
        for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
            String taskRunId = modifierDescriptor.getSystemActivityDescriptor().getId();
            int modifierId = modifierDescriptor.getModifierId();
            set.add(new String[]{taskRunId, String.valueOf(modifierId)});
        }
        return set;
    }

    /**
     * Task ids are gathered in a HashSet, so two runs of the same task give one key and the list
     * order follows the set, not the input; an empty array gives an empty list.
     */
    public static List<String[]> getTaskKeys(TaskRunDescriptor[] taskRunDescriptors) {
        Set<String> keys = new HashSet<>();//makes keys unique
        for (int i = 0; i < taskRunDescriptors.length; i++) {
            keys.add(taskRunDescriptors[i].getTaskDescriptor().getId());
        }
        List<String[]> result = new ArrayList<>();
        for (String key : keys) {
            result.add(new String[]{key});
        }
        return result;
    }


    /**
     * Metadata task run keys that have no match in taskRunDescriptors are skipped, while subject
     * descriptors are always added; duplicates are removed through the descriptors' equals and
     * hashCode.
     */
    public static TaskRunDescriptor[] getTaskRunDescriptors(ArchiveMetaData archiveMetaData,
                                                            TaskRunDescriptor[] subjectDescriptors,
                                                            TaskRunDescriptors taskRunDescriptors) {
        String[] taskRunKeys = archiveMetaData.getTaskRunKeys();
        Set<TaskRunDescriptor> res = new HashSet<>(taskRunKeys.length + subjectDescriptors.length);
        for (int i = 0; i < taskRunKeys.length; i++) {
            String taskRunId = taskRunKeys[i];
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
            if (taskRunDescriptor != null) {
                res.add(taskRunDescriptor);
            }
        }
        for (int i = 0; i < subjectDescriptors.length; i++) {
            res.add(subjectDescriptors[i]);
        }
        return res.toArray(new TaskRunDescriptor[res.size()]);
    }

    public static ModuleRunDescriptor[] getModuleRunDescriptors(ArchiveMetaData archiveMetaData,
                                                                ModuleRunDescriptors moduleRunDescriptors,
                                                                TaskRunDescriptors taskRunDescriptors,
                                                                TaskRunDescriptor[] subjectDescriptors) {
        TripleKey<String, String, String>[] moduleRunKeys = archiveMetaData.getModuleRunKeys();

        HashSet<ModuleRunDescriptor> set = new HashSet<>();

        // Key0 is the task run id; a key is skipped when that task run is unknown or when no
        // module run matches the module instance id or prefixed group id together with the
        // ensemble id.
        for (TripleKey<String, String, String> moduleRunKey : moduleRunKeys) {
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(moduleRunKey.getKey0());
            if (taskRunDescriptor != null) {
                String moduleInstanceIdOrPrefixedGroupId = moduleRunKey.getKey1();
                String ensembleId = moduleRunKey.getKey2();
                ModuleRunDescriptor moduleRunDescriptor =
                        moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);
                if (moduleRunDescriptor != null) {
                    set.add(moduleRunDescriptor);
                }
            }
        }
        // Also keeps every module run whose task run is one of the subjects; containsReference
        // compares by reference rather than by equals.
        for (ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
            if (!ObjectArrayUtils.containsReference(subjectDescriptors, moduleRunDescriptor.getTaskRunDescriptor())) {
                continue;
            }
            set.add(moduleRunDescriptor);
        }
        return set.toArray(new ModuleRunDescriptor[set.size()]);
    }

    public static List<String[]> getWhatIfKeys(TaskRunDescriptor[] taskRunDescriptors) {
        Set<String> keys = new HashSet<>();//makes keys unique
        for (int i = 0; i < taskRunDescriptors.length; i++) {
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptors[i].getTaskDescriptor().getWhatIfScenarioDescriptor();
            // The NONE constant is compared by reference, so only tasks that have a real what-if
            // scenario contribute an id, and each id is kept once.
            if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
                keys.add(whatIfScenarioDescriptor.getId());
            }
        }
        List<String[]> result = new ArrayList<>();
        for (String key : keys) {
            result.add(new String[]{key});
        }
        return result;
    }

    public static List<String[]> getDecoratedTaskRunKeys(TaskRunDescriptor[] taskRunDescriptors) {
        List<String[]> set = new ArrayList<>(taskRunDescriptors.length);

        for (int i = 0; i < taskRunDescriptors.length; i++) {
            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
            String taskRunId = taskRunDescriptor.getId();
            // A task run that is not partitioned keeps its plain id, and a partitioned one is
            // replaced by its decorated partition ids.
            if (!taskRunDescriptor.getSystemActivityDescriptor().isPartitionedEnsembleRun()) {
                set.add(new String[]{taskRunId});
            }
            else {
                int m = taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount();
                // Partitions are numbered from 1 to m inclusive; with a count of 3 this adds
                // decorate(id,1,3), decorate(id,2,3) and decorate(id,3,3) and no undecorated id,
                // and a count of 0 adds nothing.
                for (int j = 1; j <= m; j++) {
                    String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunId, j, m);
                    set.add(new String[]{decoratedTaskRunId});
                }
            }
        }

        return set;
    }

    public static List<String[]> getWarmStateKeys(ArchiveMetaData archiveMetaData, WarmStates warmStates, TaskRunDescriptor[] subjectDescriptors) {
        StateKey[] warmStateKeys = archiveMetaData.getStateKeys();
        // The map is keyed on the (task run id, state id) pair, so a warm state that the metadata
        // already lists replaces the earlier array and each pair appears only once.
        HashMap<CompoundKey<Object, String>, String[]> map = new HashMap<>(warmStateKeys.length);
        for (int i = 0; i < warmStateKeys.length; i++) {
            String taskRunId = warmStateKeys[i].getTaskRunId();
            String stateId = warmStateKeys[i].getStateId();
            map.put(new CompoundKey(taskRunId, stateId), new String[]{taskRunId, stateId});
        }
        // Warm states are taken only for the subject task runs and are merged after the metadata
        // state keys.
        WarmState[] states = warmStates.getStates(subjectDescriptors);
        for (int i = 0; i < states.length; i++) {
            WarmState state = states[i];
            String taskRunId = state.getTaskRunDescriptor().getId();
            // The state id is turned into text, so both sources key the map with pairs of strings
            // and can collide.
            String stateId = TextUtils.toString(state.getId());
            map.put(new CompoundKey(taskRunId, stateId), new String[]{taskRunId, stateId});
        }
        return new ArrayList<>(map.values());
    }
}
