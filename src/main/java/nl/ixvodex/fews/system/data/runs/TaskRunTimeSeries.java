/*
 * Records which singular time series groups a task run touched, per module instance and ensemble
 * member, along with the overall time range it covered. Group indices live in an IntSet per key.
 * containsOrAdd serves both add and contains under the object lock, and it caches the last key's
 * set so repeated calls for the same instance and member skip the map lookup. The time range is
 * kept in atomics that are updated outside that lock.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MathUtils;

final class TaskRunTimeSeries {
    /**
     * Keyed by the module instance alone for the main member, and otherwise by a compound of
     * instance and member, so main-member entries need no compound key object.
     */
    private final Map<Object,IntSet> timeSeriesGroups = new HashMap<Object,IntSet>();
    /**
     * Set for the last looked-up key; it is null after a contains miss, meaning no set exists for
     * that key.
     */
    @Nullable
    private IntSet lastGroups = null;
    @Nullable
    private ModuleInstanceDescriptor lastModuleInstanceDescriptor = null;
    @Nullable
    private EnsembleMember lastEnsembleMember = null;
    /**
     * Sentinels: a start of MAX_VALUE and an end of MIN_VALUE mean that no range has been added
     * yet.
     */
    private final AtomicLong startTime = new AtomicLong(Long.MAX_VALUE);
    private final AtomicLong endTime = new AtomicLong(Long.MIN_VALUE);

    public void add(final TimeSeriesGroup timeSeriesGroup, final ModuleInstanceDescriptor moduleInstance, final EnsembleMember ensembleMember) {
        containsOrAdd(timeSeriesGroup, moduleInstance, ensembleMember, true);
    }

    void add(final long startTime, final long endTime) {
        MathUtils.setWhenSmaller(this.startTime, startTime);
        MathUtils.setWhenLarger(this.endTime, endTime);
    }

    public boolean contains(final TimeSeriesGroup timeSeriesGroup, final ModuleInstanceDescriptor moduleInstance, final EnsembleMember ensembleMember) {
        return containsOrAdd(timeSeriesGroup, moduleInstance, ensembleMember, false);
    }

    private synchronized boolean containsOrAdd(final TimeSeriesGroup timeSeriesGroup, final ModuleInstanceDescriptor moduleInstance, final EnsembleMember ensembleMember, boolean add) {
        assert timeSeriesGroup.isSingular();

        final Map<Object,IntSet> timeSeriesGroups = this.timeSeriesGroups;
        if (this.lastModuleInstanceDescriptor==moduleInstance && lastEnsembleMember.fastEquals(ensembleMember)) {
            final IntSet groups = lastGroups;
            // For add, returns true when the index was already present and false when it was newly
            // inserted.
            if (groups!=null) return add ? !groups.add(timeSeriesGroup.getIndex()) : groups.contains(timeSeriesGroup.getIndex());
            if (!add) return false;
            final IntSet newGroups = new IntSet();
            this.lastGroups = newGroups;
            CollectionUtils.extend(timeSeriesGroups, getKey(moduleInstance, ensembleMember), newGroups);
            return false;
        }

        final Object key = getKey(moduleInstance, ensembleMember);
        IntSet groups = timeSeriesGroups.get(key);
        if (add && groups==null) {
            groups = new IntSet();
            CollectionUtils.extend(timeSeriesGroups, key, groups);
        }
        this.lastGroups = groups;
        this.lastModuleInstanceDescriptor = moduleInstance;
        lastEnsembleMember = ensembleMember;
        // A contains call for an unknown key caches null as the set and returns false without
        // creating an entry.
        return add ? !groups.add(timeSeriesGroup.getIndex()) : groups!=null && groups.contains(timeSeriesGroup.getIndex());
    }

    synchronized int size() {
        int count = 0;
        for (final IntSet groups : timeSeriesGroups.values()) {
            count += groups.size();
        }
        return count;
    }

    private static Object getKey(final ModuleInstanceDescriptor moduleInstance, final EnsembleMember ensembleMember) {
        return ensembleMember==EnsembleMember.MAIN ? moduleInstance : new CompoundKey(moduleInstance, ensembleMember);
    }

    long getTimeSpan() {
        long startTimeValue = startTime.get();
        // Returns 0 before any range is added; add(100, 200) followed by add(50, 150) gives 200 -
        // 50 = 150.
        if (startTimeValue==Long.MAX_VALUE) return 0;
        return endTime.get()-startTimeValue;
    }
}
