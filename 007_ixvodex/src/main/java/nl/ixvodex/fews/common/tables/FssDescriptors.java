/*
 * Holds one read of the ForecastingShells table as an indexed list. The descriptors array is kept
 * as given and indexed once in the constructor by row id, by id and by log task run id. The stored
 * table modification time lets ForecastingShellsTable.read decide whether this object can be
 * reused.
 */
package nl.ixvodex.fews.common.tables;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.common.mc.FssDescriptor;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.UnmodifiableList;

public class FssDescriptors implements UnmodifiableList<FssDescriptor> {

    public static final Clasz<FssDescriptors> clasz = Clasz.get(FssDescriptors.class);

    private final long tableModificationTime;
    private final Map<String, FssDescriptor> mapByLogTaskRunId;
    private final LongMap<FssDescriptor> mapByRowId;
    private final LongMap<FssDescriptor> mapById;

    private final FssDescriptor[] array;

    FssDescriptors(long tableModificationTime, FssDescriptor[] array) {
        this.tableModificationTime = tableModificationTime;
        this.mapByRowId = new LongMap<>(array.length);
        this.mapById = new LongMap<>(array.length);
        this.mapByLogTaskRunId = new HashMap<>();
        this.array = array;
        // Each map receives every element; in mapByLogTaskRunId a later descriptor with the same
        // log task run id replaces an earlier one.
        ObjectArrayUtils.forEach(array, a -> mapByRowId.put(a.getRowId(), a));
        ObjectArrayUtils.forEach(array, a -> mapById.put(a.getId(), a));
        ObjectArrayUtils.forEach(array, a -> mapByLogTaskRunId.put(a.getLogTaskRunId(), a));
    }

    public long getTableModificationTime() {
        return tableModificationTime;
    }

    /**
     * This looks up by row id, not by position; an int argument selects get(int) instead, so call
     * this with a long.
     */
    public FssDescriptor get(long rowId) {
        return mapByRowId.get(rowId);
    }

    public FssDescriptor getById(long id) {
        return mapById.get(id);
    }

    public FssDescriptor getByLogTaskRunId(String logTaskRunId) {
        return mapByLogTaskRunId.get(logTaskRunId);
    }

    @Override
    public int size() {
        return array.length;
    }

    @Override
    public FssDescriptor get(int index) {
        return array[index];
    }

    @Override
    public boolean contains(FssDescriptor fssDescriptor) {
        return ObjectArrayUtils.contains(array, fssDescriptor);
    }

    @Override
    public boolean isEmpty() {
        return array.length == 0;
    }

    @Override
    public String toString() {
        return size() + " fss descriptors";
    }

    /**
     * Sorts the shared array in place by FssDescriptor's natural order. Positions from get(int)
     * change while the maps stay valid, and every holder of this object, including the cache in
     * ForecastingShellsTable, sees the new order.
     */
    public void sort() {
        Arrays.sort(array);
    }

}
