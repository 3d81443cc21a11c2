/*
 * Immutable configuration of a group of fss instances under one McDescriptor. It holds bounds on
 * the awake count, sleep and slot-release timeouts, a priority and an int of flag bits. Equality
 * and hashing use rowId alone, and compareTo orders by MC, id, entryId and rowId. Two field checks
 * sit beside these: idEquals compares naming fields and contentEquals compares configuration.
 */
package nl.ixvodex.fews.common.mc;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastComparable;
import nl.ixvodex.util.TextUtils;

/**
 * Domain object representing MC server fss instance group.
 */
@Immutable public final class FssGroup implements FastComparable<FssGroup> {

    public static final Clasz<FssGroup> clasz = Clasz.get(FssGroup.class);

    /**
     * The bit values combine in one int. For example, flags 6 means suspended and deleted but not
     * allow-unmapped, since 6 & 1 is 0.
     */
    public static final int ALLOW_UNMAPPED_FLAG = 1;
    public static final int SUSPENDED_FLAG = 2;
    public static final int DELETED_FLAG = 4;

    private final McDescriptor mc;
    private final long entryId;
    private final String id;
    private final String name;
    private final String description;

    private final int minAwakeCount;
    private final int maxAwakeCount;

    private final long gotoSleepMillis;
    private final long releaseSlotsMillis;

    private final int flags;
    private final int priority;

    private final long rowId;
    private final boolean maintenanceRunning;

    public FssGroup(McDescriptor mc,
                    final long entryId,
                    final String id,
                    final String name,
                    final String description,
                    final int minAwakeCount,
                    final int maxAwakeCount,
                    final long gotoSleepMillis,
                    final long releaseSlotsMillis,
                    final int flags,
                    final int priority,
                    final long rowId,
                    final boolean maintenanceRunning) {

        // Only mc, id and a positive maxAwakeCount are enforced. minAwakeCount, the timeouts and
        // the flags are stored as given.
        Arguments.require.notNull(mc).notNull(id).positive(maxAwakeCount);

        this.mc = mc;
        this.entryId = entryId;
        this.id = id;
        // A null name falls back to the id, so the name comparisons in idEquals and contentEquals
        // work on the id text for unnamed groups.
        this.name = TextUtils.defaultIfNull(name, id);
        this.description = description;
        this.flags = flags;

        this.minAwakeCount = minAwakeCount;
        this.maxAwakeCount = maxAwakeCount;
        this.gotoSleepMillis = gotoSleepMillis;
        this.releaseSlotsMillis = releaseSlotsMillis;

        this.priority = priority;

        this.rowId = rowId;
        this.maintenanceRunning = maintenanceRunning;
    }

    public McDescriptor getMc() {
        return mc;
    }

    public long getEntryId() {
        return entryId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Each is... test masks a single bit and ignores the others, but contentEquals compares the
     * whole flags int, including any extra bits.
     */
    public boolean isAllowUnmapped() {
        return (flags & ALLOW_UNMAPPED_FLAG) != 0;
    }

    public int getMinAwakeCount() {
        return minAwakeCount;
    }

    public int getMaxAwakeCount() {
        return maxAwakeCount;
    }

    public long getGotoSleepMillis() {
        return gotoSleepMillis;
    }

    public long getReleaseSlotsMillis() {
        return releaseSlotsMillis;
    }

    public boolean isSuspended() {
        return (flags & SUSPENDED_FLAG) != 0;
    }

    public boolean isDeleted() {
        return (flags & DELETED_FLAG) != 0;
    }

    public int getPriority() {
        return priority;
    }

    public long getRowId() {
        return rowId;
    }

    public boolean isMaintenanceRunning() {
        return maintenanceRunning;
    }

    @Override
    public boolean equals(final @Nullable Object obj) {
        return obj instanceof FssGroup && fastEquals((FssGroup) obj);
    }

    @Override
    public boolean fastEquals(final @Nullable FssGroup that) {
        if (this == that)
            return true;
        if (that == null)
            return false;
        return rowId == that.rowId;
    }

    @Override
    public int hashCode() {
        // Folds the high half of rowId into the low half, matching equality on rowId.
        return (int)(rowId ^ rowId >>> 32);
    }

    @Override
    public int compareTo(final FssGroup o) {
        // MC comes first, then the group's string id, then entryId, with rowId breaking any
        // remaining tie.
        int cmp = mc.compareTo(o.mc);
        if (cmp != 0) return cmp;
        cmp = id.compareTo(o.id);
        if (cmp != 0) return cmp;
        cmp = Long.compare(entryId, o.entryId);
        if (cmp != 0) return cmp;
        return Long.compare(rowId, o.rowId);
    }

    @Override
    public String toString() {
        return mc + " " + id;
    }

    /**
     * Compares MC by row identity, along with id and name, and ignores flags, priority and timing.
     */
    public boolean idEquals(final FssGroup ng) {
        if (!mc.fastEquals(ng.mc))
            return false;
        if (!TextUtils.equals(id, ng.id))
            return false;
        return TextUtils.equals(name, ng.name);
    }

    /**
     * Covers the MC and every configuration field, including all flag bits. It does not look at
     * id, entryId or rowId, so pairing it with idEquals also covers the id.
     */
    public boolean contentEquals(final FssGroup ng) {
        if (!mc.fastEquals(ng.mc))
            return false;
        if (flags !=  ng.flags)
            return false;
        if (priority != ng.priority)
            return false;
        if (minAwakeCount !=  ng.minAwakeCount)
            return false;
        if (maxAwakeCount !=  ng.maxAwakeCount)
            return false;
        if (gotoSleepMillis != ng.gotoSleepMillis)
            return false;
        if (releaseSlotsMillis != ng.releaseSlotsMillis)
            return false;
        if (maintenanceRunning != ng.maintenanceRunning)
            return false;
        if (!TextUtils.equals(name, ng.name))
            return false;
        return TextUtils.equals(description, ng.description);
    }
}
