/*
 * Read-only lookup over a set of FssGroup entries for one McDescriptor, reachable by name or by
 * entry id, together with the modification time of the table they came from. Iteration walks the
 * values of the name map in that map's own order. FssQueues.createSnapshot builds one queue set
 * per group in this order before sorting them by priority.
 */
package nl.ixvodex.fews.common.mc;

import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.LongMap;

public class FssGroups implements ExtendedIterable<FssGroup> {
    private final McDescriptor mc;
    private final long tableModificationTime;
    private final Map<String, FssGroup> map;
    private final LongMap<FssGroup> entryIdMap;

    public FssGroups(
            McDescriptor mc,
            long tableModificationTime,
            Map<String, FssGroup> map,
            LongMap<FssGroup> entryIdMap
    ) {
        this.mc = mc;
        this.tableModificationTime = tableModificationTime;
        this.map = map;
        this.entryIdMap = entryIdMap;
    }

    public McDescriptor getMc() {
        return mc;
    }

    /**
     * True if at least one group accepts workflows that have no mapping of their own; false for an
     * empty collection.
     */
    public boolean anyAllowsUnmapped() {
        return CollectionUtils.isTrueForAny(map.values(), FssGroup::isAllowUnmapped);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public long getTableModificationTime() {
        return tableModificationTime;
    }

    public FssGroup get(String name) {
        return map.get(name);
    }

    /**
     * Looks up entryIdMap, which is filled independently of the name map by whoever builds this
     * object.
     */
    public FssGroup get(long entryId) {
        return entryIdMap.get(entryId);
    }

    public Clasz<FssGroup> getElementClasz() {
        return FssGroup.clasz;
    }

    /**
     * Iterates the name map only, so a group that is only in entryIdMap is never visited.
     */
    @Override
    public Iterator<FssGroup> iterator() {
        return map.values().iterator();
    }

    @Override
    public String toString() {
        return map.size() + " groups";
    }
}
