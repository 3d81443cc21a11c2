/*
 * Keeps an in-memory index of cold module instance states read from a storage, keyed by module
 * instance id and group id, and turns a lookup into a timed State for a task run. The constructor
 * calls refresh, which reads all states from storage, fills a new map and swaps it into the
 * volatile field, so readers in get, size and iterator see either the whole old map or the whole
 * new one. find picks the group from the caller's region config, looks the state up through get,
 * falls back to the default group, and wraps the hit in a ColdStateWrapper. The shared NONE
 * instance has no storage and an empty map.
 */
package nl.ixvodex.fews.system.data.states;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ColdModuleInstanceStateGroup;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceStateSelection;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public class ColdModuleInstanceStates {
    /**
     * Shared empty instance: refresh does nothing, get finds nothing, size is 0 and toString gives
     * "NONE".
     */
    public static final ColdModuleInstanceStates NONE = new ColdModuleInstanceStates();

    private final ColdModuleInstanceStatesStorage storage;
    /**
     * Replaced as a whole by refresh and never changed in place, so volatile is enough for other
     * threads to see the new map.
     */
    private volatile ConcurrentMap map = null;

    private ColdModuleInstanceStates() {
        this.storage = null;
        map = new ConcurrentHashMap(0);
    }

    /**
     * Loads the states at once, so a storage failure surfaces here as a DataStoreException.
     */
    public ColdModuleInstanceStates(ColdModuleInstanceStatesStorage storage) throws DataStoreException {
        this.storage = storage;
        refresh();
    }

    public void refresh() throws DataStoreException  {
        if (storage == null) {
            return;
        }
        ColdModuleInstanceState[] states = storage.getAll();
        // Each refresh fills a new map, sized for the load, and then replaces the current one.
        final ConcurrentMap newMap = new ConcurrentHashMap(states.length);
        for (int i = 0; i < states.length; i++) {
            final ColdModuleInstanceState state = states[i];
            final ColdModuleInstanceStateDescriptor descriptor =
                    new ColdModuleInstanceStateDescriptor(state.getModuleInstanceId(), state.getGroupId());
            // Two states with the same id and group trip the assertion when assertions are on;
            // otherwise the later one replaces the earlier.
            Object existing = newMap.put(descriptor, state);
            assert existing == null;
        }
        map = newMap;
    }

    /**
     * Returns null when no state is stored for that pair.
     */
    public ColdModuleInstanceState get(ModuleInstanceDescriptor moduleInstanceDescriptor, ColdModuleInstanceStateGroup coldModuleInstanceStateGroup) {
        if (moduleInstanceDescriptor == null) {
            throw new IllegalArgumentException("moduleInstanceDescriptor == null");
        }
        if (coldModuleInstanceStateGroup == null) {
            throw new IllegalArgumentException("coldModuleInstanceStateGroup == null");
        }
        final ColdModuleInstanceStateDescriptor descriptor =
                new ColdModuleInstanceStateDescriptor(moduleInstanceDescriptor.getId(), coldModuleInstanceStateGroup.getId());
        return (ColdModuleInstanceState) map.get(descriptor);
    }


    /**
     * Throws DataStoreException if neither the chosen group nor the default group has a state for
     * the module instance.
     */
    public State find(ModuleInstanceRunDescriptor caller,
                      ModuleInstanceDescriptor moduleInstanceDescriptor,
                      ModuleInstanceStateSelection stateSelection) throws DataStoreException {
        if (caller == null) {
            throw new IllegalArgumentException("caller == null");
        }
        if (caller == ModuleInstanceRunDescriptor.NONE) {
            throw new IllegalArgumentException("caller == ModuleInstanceRunDescriptor.NONE");
        }
        if (stateSelection == null) {
            throw new IllegalArgumentException("stateSelection == null");
        }
        if (stateSelection == ModuleInstanceStateSelection.NONE) {
            throw new IllegalArgumentException("stateSelection == ModuleInstanceStateSelection.NONE");
        }
        final TaskRunDescriptor callerTaskRunDescriptor = caller.getTaskRunDescriptor();
        final long time0 = callerTaskRunDescriptor.getTime0();
        final RegionConfig regionConfig = callerTaskRunDescriptor.getRegionConfig();


        String coldStateGroupId = stateSelection.getColdStateGroupId();
        // A selection without a group id uses the region's default group.
        if (coldStateGroupId == null) {
            coldStateGroupId = regionConfig.getColdModuleInstanceStateGroups().getDefaultGroup().getId();
        }

        ColdModuleInstanceStateGroup group = regionConfig.getColdModuleInstanceStateGroups().get(coldStateGroupId);
        if (group == null) {
            throw new DataStoreException("Can not find specified state group in task properties" + coldStateGroupId);
        }

        ColdModuleInstanceState coldState = get(moduleInstanceDescriptor, group);

        // A selection naming a non-default group that has no state for this module instance still
        // gets the default group's state.
        if (coldState == null) {
            // fall back to default coldStateGroup
            coldStateGroupId = regionConfig.getColdModuleInstanceStateGroups().getDefaultGroup().getId();
            group = regionConfig.getColdModuleInstanceStateGroups().get(coldStateGroupId);
            coldState = get(moduleInstanceDescriptor, group);
            if (coldState == null) {
                throw new DataStoreException("Can not find default coldstate: " + moduleInstanceDescriptor.getId());
            }
        }


        // The state time is relative to the caller's time0, e.g. time0 1000 and relative -500 give
        // 500.
        final long time = time0 + stateSelection.getRelativeColdStateTime();
        return new ColdStateWrapper(coldState, time);
    }

    public int size() {
        return map.size();
    }

    /**
     * Walks the map current at call time; a later refresh does not change what this iterator
     * returns.
     */
    public Iterator iterator() {
        return map.values().iterator();
    }

    public String toString() {
        if (this == NONE) {
            return "NONE";
        } else {
            return storage.toString();
        }
    }
}
