/*
 * Helpers that group warm states by task run descriptor into arrays of longs and pass states to a
 * scan callback. findPartitionsAndIds fills one builder per descriptor, and getSorted then turns
 * each builder into a sorted array.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongArrayBuilder;

public final class WarmStateUtils {

    private WarmStateUtils() {
    }

    /**
     * Empties the input map as it goes, because each value is set to null, so callers must not
     * read the builders afterwards. The result is a new map with the same keys, each holding an
     * array sorted in ascending order.
     */
    public static Map<TaskRunDescriptor, long[]> getSorted(Map<TaskRunDescriptor, LongArrayBuilder> partitionWithIdsByTask) {
        Map<TaskRunDescriptor, long[]> ids = new HashMap<TaskRunDescriptor, long[]>();
        for (Map.Entry<TaskRunDescriptor, LongArrayBuilder> entry : partitionWithIdsByTask.entrySet()) {
            LongArrayBuilder builder = entry.getValue();
            // release the builder from the source map
            entry.setValue(null);
            long[] buffer = builder.build();
            Arrays.sort(buffer);
            ids.put(entry.getKey(), buffer);
        }
        return ids;
    }

    static void findPartitionsAndIds(Iterable<WarmState> states, Map<TaskRunDescriptor, LongArrayBuilder> partitionIdsMap) {
        for (WarmState state : states) {
            // Partition and id are combined into a single long per state, and a builder is created
            // the first time a descriptor is seen.
            partitionIdsMap.computeIfAbsent(state.getTaskRunDescriptor(), Clasz.longs::newArrayBuilder).add(
                    BinaryUtils.join(state.getPartition(), state.getId()));

        }
    }

    public static void forEach(WarmStatesStorage.ScanCallBack callBack, Iterable<WarmState> states) {
        for (WarmState state : states) {
            // The largeIds flag is always true here, and the boolean returned by found is ignored,
            // so every state is reported.
            callBack.found(state.getTaskRunDescriptor(), state.getPartition(), state.getId(), state.getModuleInstanceId(),
                    state.getEnsembleMember(), state.getTime(), state.getExpiryTime(), true);
        }
    }
}
