/*
 * Holds one MC's FSS groups with two lookups, by group id string and by numeric entry id, along
 * with the modification time of the table they were read from. Iteration and emptiness go through
 * the string-keyed map only.
 */
package nl.ixvodex.fews.common.mc;

import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.LongMap;
import nl.ixvodex.util.ObjectUtils;

/**
 * A collection of {@link FssGroup} descriptors for a particular {@link McDescriptor MC}.
 *
 * @see FssDescriptor#getGroup() FssDescriptor.getGroup()
 */
public final class FssGroups implements ExtendedIterable<FssGroup> {
    private final McDescriptor mc;
    private final long tableModificationTime;
    private final Map<String, FssGroup> map;
    /**
     * A second index over the groups, keyed by entry id, used by get(long).
     */
    private final LongMap<FssGroup> entryIdMap;

    public FssGroups(final McDescriptor mc, final long tableModificationTime, final Map<String, FssGroup> map, final LongMap<FssGroup> entryIdMap) {
        this.mc = mc;
        this.tableModificationTime = tableModificationTime;
        this.map = ObjectUtils.unsafe(map);
        this.entryIdMap = ObjectUtils.unsafe(entryIdMap);
    }

    public McDescriptor getMc() {
        return mc;
    }

    /**
     * Gives false when there are no groups.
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

    /**
     * Map lookup; gives null when no group has that id.
     */
    public FssGroup get(final String groupId) {
        return this.map.get(groupId);
    }

    public FssGroup get(final long entryId) {
        return this.entryIdMap.get(entryId);
    }

    public Clasz<FssGroup> getElementClasz() {
        return FssGroup.clasz;
    }

    @Override
    public Iterator<FssGroup> iterator() {
        return this.map.values().iterator();
    }

    @Override
    public String toString() {
        // Reports only the size of the string-keyed map.
        return this.map.size() + " groups";
    }
}
