/*
 * Holds the in-memory set of flood periods, hashed by area id and floored start time. Rows whose
 * descriptor is not temporary are mirrored to FloodPeriodsStorage. New and edited periods go
 * through builders whose build step calls add or update, which persist the row and widen the
 * relative time bounds used to choose hash buckets. refresh first drops rows that an earlier
 * detectDeleted call flagged. It then lets storage.continueScan feed each stored record to the
 * callback's adopt, and fires change listeners if adopt saw anything new. detectDeleted rescans
 * storage and flags rows no longer found, and the next refresh removes them.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Predicate;

public final class FloodPeriods implements ExtendedIterable<FloodPeriod>, CollectionMemorySizeProvider {

    public static final Clasz<FloodPeriods> clasz = Clasz.get(FloodPeriods.class);

    private final FloodPeriodsStorage storage;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * Smallest period start minus persistent start seen so far, with maxRelativeEndTime as the
     * largest end offset. Both begin at 0 and only ever widen, and lookups use them to reach every
     * bucket a matching period could be hashed into.
     */
    private final AtomicLong minRelativeStartTime = new AtomicLong(0);
    private final AtomicLong maxRelativeEndTime = new AtomicLong(0);

    private final ConcurrentEntrySet<FloodPeriod> set = new ConcurrentEntrySet<>();
    private final Listeners<FloodPeriods> changeListeners;

    /**
     * Descriptor that newIntId is currently counting ids for; createId recomputes the counter
     * whenever another descriptor asks.
     */
    private SystemActivityDescriptor newIntIdSystemActivityDescriptor = null;
    /**
     * Reset by refresh and set by adopt; refresh fires listeners only when it ends true.
     */
    private boolean changeDetected = false;
    private final AtomicInteger newIntId = new AtomicInteger(0);
    private final AutoLock detectDeletedLock = new AutoLock();
    /**
     * Raised by detectDeleted and consumed by removeDeletedFromMemory, so deleted rows are removed
     * at most once per detection.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

    /**
     * Reused for every record of a scan; its build step returns null, so building through it adds
     * nothing to the set.
     */
    private final FloodPeriod.Builder continueScanBuilder = new FloodPeriod.Builder(p -> null);

    private final FloodPeriodsStorage.ScanCallBack callback = new FloodPeriodsStorage.ScanCallBack() {
        @Override
        public FloodPeriod.Builder new1() {
            return continueScanBuilder;
        }

        @Override
        public FloodPeriod adopt(SystemActivityDescriptor systemActivityDescriptor,
                                 int periodId,
                                 String areaId,
                                 long modifiedTime,
                                 FloodPeriod existing) throws Exception {
            FloodPeriod sub;
            boolean adopted = true;
            // Storage matched the record to an object already in memory. If its modified time or
            // descriptor changed, add creates a fresh entry with a new id from the updated values.
            // The callback returns null here and does not mark a change.
            if (existing != null) {
                existing.markAvailable();
                if (modifiedTime != existing.getModifiedTime()) {
                    add(systemActivityDescriptor, existing.getBuilder().setAreaId(areaId).setModifiedTime(modifiedTime));
                } else if (systemActivityDescriptor != existing.getSystemActivityDescriptor()) {
                    add(systemActivityDescriptor, existing.getBuilder().setAreaId(areaId).setModifiedTime(modifiedTime));
                }
                sub = null;

            } else if ((existing = get(systemActivityDescriptor, periodId, areaId, modifiedTime)) != null) {
                existing.markAvailable();

                // Already exists, depending on condition serve as new existing or replace old object
                adopted = periodId >= newIntId.get();
                if (adopted) {
                    sub = add(systemActivityDescriptor, existing.getBuilder().setAreaId(areaId).setModifiedTime(modifiedTime));
                } else {
                    add(systemActivityDescriptor, existing.getBuilder().setAreaId(areaId).setModifiedTime(modifiedTime));
                    sub = null;
                }
            } else {
                // Unknown record: a new entry is built with Period.MIN_VALUE as its period and the
                // stored period id, and returned to storage.
                sub = add(systemActivityDescriptor, newBuilder(systemActivityDescriptor)
                        .setAreaId(areaId)
                        .setPeriod(Period.MIN_VALUE)
                        .setModifiedTime(modifiedTime)
                        .setPeriodId(periodId));
                adopted = true;
                changeDetected = true;
            }
            changeDetected = changeDetected || !adopted;
            return sub;
        }
    };

    public FloodPeriods(final FloodPeriodsStorage storage, final SystemActivityDescriptors systemActivityDescriptors,
                        final ListenersFactory listenersFactory) {
        Arguments.require
                .notNull(storage)
                .notNull(systemActivityDescriptors);
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.changeListeners = listenersFactory.get();
    }

    /**
     * Deletions flagged earlier are removed before changeDetected is reset, so that removal fires
     * its own event and is not mixed with the scan's result.
     */
    void refresh(final long modTime, final boolean forceScan) throws Exception {
        removeDeletedFromMemory();
        changeDetected = false;
        storage.continueScan(systemActivityDescriptors, callback, continueScanBuilder, modTime, forceScan);
        if (changeDetected) changeListeners.fire(this);
    }

    public int size() {
        return this.set.size();
    }

    public int getMaxElementsPerBucket() {
        return this.set.getMaxElementsPerBucket();
    }

    @Override
    public Iterator<FloodPeriod> iterator() {
        return set.iterator();
    }

    public FloodPeriod.Builder newBuilder(final SystemActivityDescriptor systemActivityDescriptor) {
        Arguments.require
                .notNull(systemActivityDescriptor);
        return new FloodPeriod.Builder(p -> add(systemActivityDescriptor, p));
    }

    public FloodPeriod.Builder newEditor(final FloodPeriod other) {
        Arguments.require.notNull(other);
        final FloodPeriod.Builder builder = new FloodPeriod.Builder(p -> update(other, p));
        builder.copyFrom(other);
        return builder;
    }

    /**
     * Rejects NONE and takes a fresh id. It records the builder's start time as the persistent
     * start time and the virtual clock as the creation time. Only non-temporary rows are written
     * to storage. The time bounds are widened before the row enters the set, so a lookup that
     * finds it also probes its bucket.
     */
    private FloodPeriod add(final SystemActivityDescriptor systemActivityDescriptor,
                            final FloodPeriod.Builder builder) throws Exception {
        if (systemActivityDescriptor == SystemActivityDescriptor.NONE) {
            throw new IllegalStateException("systemActivityDescriptor == SystemActivityDescriptor.NONE");
        }
        final int periodId = createId(systemActivityDescriptor);
        final long now = VirtualTime.currentTimeMillis();
        final Period initialPeriod = builder.getPeriod();
        final FloodPeriod floodPeriod = new FloodPeriod(builder, systemActivityDescriptor, periodId, initialPeriod.getStartTime(), now);
        if (!systemActivityDescriptor.isTemporary()) storage.addAll(new FloodPeriod[]{floodPeriod});
        updateMinMaxRelativeStartTime(floodPeriod);
        set.extend(floodPeriod);
        return floodPeriod;
    }

    private void updateMinMaxRelativeStartTime(final FloodPeriod floodPeriod) {
        final Period period = floodPeriod.getPeriod();
        final long persistentStartTime = floodPeriod.getPersistentStartTime();
        MathUtils.setWhenSmaller(minRelativeStartTime, period.getStartTime() - persistentStartTime);
        MathUtils.setWhenLarger(maxRelativeEndTime, period.getEndTime() - persistentStartTime);
    }

    /**
     * Synchronized so that ids for one descriptor are unique. On a descriptor change the counter
     * is raised past the highest id that descriptor holds in the set, but it is never lowered.
     * Example: if the counter is 0 and descriptor D holds ids 3 and 7, this returns 8. If the
     * counter were already 12, it would return 12.
     */
    private synchronized int createId(final SystemActivityDescriptor systemActivityDescriptor) {
        if (newIntIdSystemActivityDescriptor != null && newIntIdSystemActivityDescriptor.equals(systemActivityDescriptor)) {
            return newIntId.getAndIncrement();
        }
        this.newIntIdSystemActivityDescriptor = systemActivityDescriptor;
        for (final FloodPeriod floodPeriod : this.set) {
            if (floodPeriod.getSystemActivityDescriptor() != systemActivityDescriptor) continue;
            if (floodPeriod.getPeriodId() < newIntId.get()) continue;
            newIntId.set(floodPeriod.getPeriodId() + 1);
        }
        return newIntId.getAndIncrement();
    }

    public void addChangeListener(final Object owner, final Listener<FloodPeriods> onChange) {
        this.changeListeners.add(owner, onChange);
    }

    public void fireChangeEvent() {
        this.changeListeners.fire(this);
    }

    @Override
    public long getMemorySize() {
        long sum = FloodPeriods.clasz.getShallowMemorySize() + this.set.getShallowMemUsage();
        for (final FloodPeriod floodPeriod : set) {
            sum += floodPeriod.getMemorySize();
        }
        return sum;
    }

    /**
     * Removes rows from memory only, never from storage. The descriptor must be temporary, and
     * rows are matched by identity.
     */
    public void deleteTemporary(final SystemActivityDescriptor systemActivityDescriptor) {
        Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);
        for (final Iterator<FloodPeriod> iterator = set.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getSystemActivityDescriptor() != systemActivityDescriptor) continue;
            iterator.remove();
        }
    }

    public FloodPeriod get(final SystemActivityDescriptor systemActivityDescriptor,
                           final int periodId,
                           final String areaId,
                           final long startTime) {
        Arguments.require
                .notNullAndNotSame(SystemActivityDescriptor.NONE, systemActivityDescriptor)
                .notNull(areaId)
                .notEqualsMinMax(startTime);
        // Picks the bucket from area id and floored start time, then matches the descriptor and
        // period id within it.
        return set.get(FloodPeriod.calculateHashCode(areaId, (FloodPeriod.floor(startTime))), FloodPeriod::getSystemActivityDescriptor, systemActivityDescriptor,
                FloodPeriod::getPeriodId, periodId);
    }

    public FloodPeriod[] getAll(Predicate<FloodPeriod, Error> predicate, final Period period, final String... areaIds) {
        Arguments.require.notNull(period).notNull(areaIds).notContainsNull(areaIds);
        final List<FloodPeriod> matches = new ArrayList<>();
        // ten days in milliseconds
        final long maxDuration = 864000000L;
        // The bucket path is used only when area ids are given and the duration is under eleven
        // times maxDuration, since integer division truncates. For each area it probes every
        // bucket from the earliest to the latest possible hashed start, stepping by maxDuration.
        // Otherwise it scans the whole set, where an empty areaIds array accepts every area.
        if (period.getDuration() / maxDuration <= 10 && areaIds.length != 0) {
            for (final String areaId : areaIds) {
                long time = FloodPeriod.floor(period.getStartTime() - maxRelativeEndTime.get());
                final long endTime = FloodPeriod.floor(period.getEndTime() - minRelativeStartTime.get());
                for (; time <= endTime; time += maxDuration) {
                    set.getAll(FloodPeriod.calculateHashCode(areaId, time),
                            p -> predicate.test(p) && TextUtils.equals(p.getAreaId(), areaId) && p.getPeriod().isAnyTimeCommon(period),
                            matches);
                }
            }
            return FloodPeriod.clasz.newArrayFrom(matches);
        } else {
            for (final FloodPeriod floodPeriod : set) {
                if (!floodPeriod.getPeriod().isAnyTimeCommon(period)) continue;
                if (areaIds.length > 0 && !StringArrayUtils.contains(areaIds, floodPeriod.getAreaId())) continue;
                if (!predicate.test(floodPeriod)) continue;
                matches.add(floodPeriod);
            }
        }
        return FloodPeriod.clasz.newArrayFrom(matches);
    }

    /**
     * Probes the same bucket range as getAll for a single instant and returns the first approved,
     * bounded period of that area containing startTime, or null.
     */
    public FloodPeriod getApproved(final String areaId, final long startTime) {
        Arguments.require
                .notNull(areaId)
                .notEqualsMinMax(startTime);

        // ten days in milliseconds
        final long maxDuration = 864000000L;
        long time = FloodPeriod.floor(startTime - maxRelativeEndTime.get());
        final long endTime = FloodPeriod.floor(startTime - minRelativeStartTime.get());
        for (; time <= endTime; time += maxDuration) {
            final FloodPeriod p = set.get(FloodPeriod.calculateHashCode(areaId, time),
                    q -> q.getPeriod().hasEnd() &&
                            TextUtils.equals(q.getAreaId(), areaId) &&
                            q.getStatus() == FloodPeriodStatus.APPROVED &&
                            q.getPeriod().contains(startTime));
            if (p != null) return p;
        }
        return null;
    }

    public void markInvisible(final FloodPeriod floodPeriod) throws DataStoreException {
        // The flag is set in memory before storage is updated; a storage failure surfaces as a
        // DataStoreException.
        FloodPeriod.setVisible(new FloodPeriod[]{floodPeriod}, false);
        try {
            storage.updateVisibility(new FloodPeriod[]{floodPeriod});
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Mutates the existing object in place, keeping its id, and applies the same persistence and
     * bounds rules as add.
     */
    private FloodPeriod update(final FloodPeriod current,
                               final FloodPeriod.Builder newValues) throws Exception {
        current.update(newValues);
        if (!current.getSystemActivityDescriptor().isTemporary()) storage.updateAll(new FloodPeriod[]{current});
        updateMinMaxRelativeStartTime(current);
        return current;
    }

    /**
     * Under an interruptible lock, all rows are marked unavailable. The storage scan then marks
     * the ones it still finds as available, and every row left unavailable is flagged deleted. The
     * rows stay in the set until removeDeletedFromMemory runs. The return value is whatever
     * storage.forEach reports.
     */
    public boolean detectDeleted(final boolean hiddenDeleted, final boolean hidden) throws DataStoreException {
        try (AutoLock ignored = detectDeletedLock.lockInterruptibly()) {
            //resetting status to begin from a clean scan state
            this.set.forEach(FloodPeriod::markUnavailable);
            //rescan all flood periods from persistent storage, marking the ones still present as available
            final boolean deleted = storage.forEach(systemActivityDescriptors, this, FloodPeriod::markAvailable, hiddenDeleted, hidden);
            //in memory delete flagged removals
            if (CollectionUtils.forEachNot(this, FloodPeriod::isAvailable, FloodPeriod::markDeleted)) {
                deletionsPending.set(true);
            }
            return deleted;
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    void removeDeletedFromMemory() {
        // getAndSet clears the flag before removal, so a detection that raises it again during
        // removal is not lost.
        if (!deletionsPending.getAndSet(false)) return;
        if (this.set.removeIf(FloodPeriod::isDeleted)) {
            this.changeListeners.fire(this);
        }
    }

    public Clasz<FloodPeriod> getElementClasz() {
        return FloodPeriod.clasz;
    }

}
