/*
 * Keeps an in-memory set of flood periods that mirrors a storage back end and answers lookups by
 * activity descriptor, id, area and time. Storage scans feed the set through a callback that
 * creates or updates periods. New and edited periods go through builders whose build step calls
 * add or update, and these persist any period whose descriptor is not temporary. Two atomic bounds
 * record how far any period's start and end lie from its persistent start time, so area and time
 * queries visit only the hash buckets that could hold a match. Deletion takes two steps:
 * detectDeleted marks periods missing from storage, and the next refresh drops them from memory.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedIterable;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Predicate;

public final class FloodPeriods implements ExtendedIterable<FloodPeriod>, CollectionMemorySizeProvider {
    private static final Clasz<FloodPeriods> clasz = Clasz.get(FloodPeriods.class);
    private final FloodPeriodsStorage storage;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * Both bounds start at 0 and are only ever widened, so the minimum stays at or below 0 and the
     * maximum at or above 0.
     */
    private final AtomicLong minRelativeStartTime = new AtomicLong(0);
    private final AtomicLong maxRelativeEndTime = new AtomicLong(0);

    /**
     * Lookups address this set by a hash of area id and floored time, then pick the entry by
     * descriptor and period id.
     */
    private final ConcurrentEntrySet<FloodPeriod> set = new ConcurrentEntrySet<>(FloodPeriod.clasz);
    /**
     * Caches the descriptor for which newIntId currently counts, so createId can skip rescanning
     * the set when several ids are made in a row for one descriptor.
     */
    private SystemActivityDescriptor newIntIdSystemActivityDescriptor = SystemActivityDescriptor.NONE;
    private final AtomicInteger newIntId = new AtomicInteger(0);

    private final AutoLock detectDeletedLock = new AutoLock("detectDeleted");
    /**
     * Set when detectDeleted marks any period deleted, and cleared by removeDeletedFromMemory once
     * it removes them.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
    // builder used while scanning the storage; it never creates a period itself
    private final FloodPeriod.Builder continueScanBuilder = new FloodPeriod.Builder(builder -> null);
    private final FloodPeriodsStorage.ScanCallBack callback = new FloodPeriodsStorage.ScanCallBack() {
        @Override
        @Nullable
        public FloodPeriod get(final SystemActivityDescriptor systemActivityDescriptor, final int periodId, final String areaId, final long time) {
            Arguments.require.notNullAndNotNone(systemActivityDescriptor)
                    .notNull(areaId)
                    .notEqualsMinMax(time);
            // The hash only picks a bucket; descriptor and period id must both match for an entry
            // to be returned.
            return set.get(FloodPeriod.calculateHashCode(areaId, FloodPeriod.floor(time)),
                           FloodPeriod::getSystemActivityDescriptor, systemActivityDescriptor,
                           FloodPeriod::getPeriodId, periodId);
        }

        @Override
        public void found(final SystemActivityDescriptor systemActivityDescriptor, final int periodId, final long startTime, final long endTime) {
            Arguments.require.notNullAndNotNone(systemActivityDescriptor)
                    .notNull(periodId)
                    .notEqualsMinMax(startTime)
                    .notEqualsMinMax(endTime);
            // continueScanBuilder is the same builder handed to storage.continueScan, so the new
            // period takes whatever fields storage has put into it.
            final FloodPeriod period = new FloodPeriod(continueScanBuilder, systemActivityDescriptor, periodId, startTime, endTime);
            set.extend(period);
            updateMinMaxRelativeStartTime(period);
        }

        @Override
        public void update(final FloodPeriod period) {
            Arguments.require.notNull(period);
            // When update reports no change, the bounds are left alone.
            if (!period.update(continueScanBuilder)) return;
            updateMinMaxRelativeStartTime(period);
        }
    };

    public FloodPeriods(final FloodPeriodsStorage storage, final SystemActivityDescriptors systemActivityDescriptors) {
        Arguments.require.notNull(storage)
                .notNull(systemActivityDescriptors);
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
    }

    void refresh(final long updateTime, final boolean checkTemporaryStatus) throws Exception {
        // Drops periods already marked deleted before scanning, so the scan cannot find or update
        // them.
        removeDeletedFromMemory();
        storage.continueScan(systemActivityDescriptors, callback, continueScanBuilder, updateTime, checkTemporaryStatus);
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override
    public Iterator<FloodPeriod> iterator() {
        return set.iterator();
    }

    public FloodPeriod.Builder newBuilder(final SystemActivityDescriptor systemActivityDescriptor) {
        Arguments.require.notNull(systemActivityDescriptor);
        // The builder's build step calls add, which gives the period a fresh id for this
        // descriptor.
        return new FloodPeriod.Builder(builder -> add(systemActivityDescriptor, builder));
    }

    public FloodPeriod.Builder newEditor(final FloodPeriod period) {
        Arguments.require.notNull(period);
        final FloodPeriod.Builder builder = new FloodPeriod.Builder(builder1 -> update(period, builder1));
        // Starts from the period's current values, so fields the caller does not set keep them
        // when build calls update.
        builder.copyFrom(period);
        return builder;
    }

    private FloodPeriod add(final SystemActivityDescriptor systemActivityDescriptor, final FloodPeriod.Builder builder) throws Exception {
        // A NONE descriptor is rejected with IllegalStateException before any id is used up.
        ExceptionUtils.illegalStateWhen(systemActivityDescriptor.isNone(), "systemActivityDescriptor.isNone()");
        final int periodId = createId(systemActivityDescriptor);
        final long updateTime = VirtualTime.currentTimeMillis();
        final FloodPeriod period = new FloodPeriod(builder, systemActivityDescriptor, periodId, builder.getPeriod().getStartTime(), updateTime);
        // Periods of temporary descriptors live only in memory and are never written to storage.
        if (!systemActivityDescriptor.isTemporary()) storage.addAll(new FloodPeriod[]{period});
        // The bounds are widened before the period enters the set, so a concurrent bucket query
        // that finds it already searches a wide enough time range.
        updateMinMaxRelativeStartTime(period);
        set.extend(period);
        return period;
    }

    /**
     * For a period from 900 to 1500 with persistent start 1000, the minimum can drop to -100 and
     * the maximum can rise to 500.
     */
    private void updateMinMaxRelativeStartTime(final FloodPeriod period) {
        final Period actualPeriod = period.getPeriod();
        final long updateTime = period.getPersistentStartTime();
        MathUtils.setWhenSmaller(minRelativeStartTime, actualPeriod.getStartTime() - updateTime);
        MathUtils.setWhenLarger(maxRelativeEndTime, actualPeriod.getEndTime() - updateTime);
    }

    /**
     * When the descriptor differs from the cached one, the counter is raised to one past the
     * highest id that descriptor already has in the set, but it is never lowered. With ids 0 and 3
     * present and the counter at 1, this returns 4 and the next call returns 5.
     */
    private synchronized int createId(final SystemActivityDescriptor systemActivityDescriptor) {
        if (newIntIdSystemActivityDescriptor.fastEquals(systemActivityDescriptor)) {
            return newIntId.getAndIncrement();
        }
        newIntIdSystemActivityDescriptor = systemActivityDescriptor;
        for (FloodPeriod existingRun : set) {
            if (existingRun.getSystemActivityDescriptor() != systemActivityDescriptor) continue;
            if (existingRun.getPeriodId() >= newIntId.get()) newIntId.set(existingRun.getPeriodId() + 1);
        }
        return newIntId.getAndIncrement();
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when this object was already counted, so shared structures are not counted
        // twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long memorySize = clasz.getShallowMemorySize() +
                set.getShallowMemUsage();
        for (final FloodPeriod period : set) {
            memorySize += period.getMemorySize();
        }
        return memorySize;
    }

    /**
     * Removes only that temporary descriptor's periods, and only from memory; storage is not
     * touched.
     */
    public void deleteTemporary(final SystemActivityDescriptor systemActivityDescriptor) {
        Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);
        for (Iterator<FloodPeriod> setIter = set.iterator(); setIter.hasNext(); ) {
            if (setIter.next().getSystemActivityDescriptor() != systemActivityDescriptor) continue;
            setIter.remove();
        }
    }

    @Nullable
    public FloodPeriod get(final SystemActivityDescriptor systemActivityDescriptor, final int periodId, final String areaId, final long time) {
        Arguments.require.notNullAndNotNone(systemActivityDescriptor)
                .notNull(areaId)
                .notEqualsMinMax(time);
        return set.get(FloodPeriod.calculateHashCode(areaId, FloodPeriod.floor(time)),
                       FloodPeriod::getSystemActivityDescriptor, systemActivityDescriptor,
                       FloodPeriod::getPeriodId, periodId);
    }

    public FloodPeriod[] getAll(final Predicate<FloodPeriod, Error> filter, final Period searchedPeriod, final String... areaIds) {
        Arguments.require.notNull(searchedPeriod)
                .notNull(areaIds)
                .notContainsNull(areaIds);

        final ArrayBuilder<FloodPeriod> arrayBuilder = FloodPeriod.clasz.newArrayBuilder();

        // Full scan when the search period is too long for scanning buckets or no areas are given
        final boolean floodPeriodsSearch = (searchedPeriod.getDuration()) / 864000000L > 10 || areaIds.length == 0;
        // The integer quotient of the duration over 864000000 must exceed 10. A duration of
        // 8640000000 gives 10, so the buckets are scanned, while 9504000000 gives 11 and triggers
        // a full scan.
        if (floodPeriodsSearch) {
            for (final FloodPeriod period : set) {
                Period floodPeriod = period.getPeriod();
                if (!floodPeriod.isAnyTimeCommon(searchedPeriod)) continue;
                // An empty areaIds array matches every area.
                if (areaIds.length > 0 && !StringArrayUtils.contains(areaIds, period.getAreaId())) continue;
                if (!filter.test(period)) continue;
                arrayBuilder.add(period);
            }
            return arrayBuilder.build();
        }

        // scan buckets for search areas
        for (final String areaId : areaIds) {
            // A period that overlaps the search can be keyed up to maxRelativeEndTime earlier and
            // down to minRelativeStartTime later. A search from 100 to 200 with bounds -30 and 50
            // therefore scans the floors of 50 through 230.
            final long relevantTimeRangeStart = FloodPeriod.floor(searchedPeriod.getStartTime() - maxRelativeEndTime.get());
            final long relevantTimeRangeEnd = FloodPeriod.floor(searchedPeriod.getEndTime() - minRelativeStartTime.get());
            // add flood periods that intersect with the search period
            for (long time = relevantTimeRangeStart; time <= relevantTimeRangeEnd; time += 864000000L) {
                // The area check is repeated inside the predicate because different areas and
                // times can share a hash bucket.
                set.getAll(FloodPeriod.calculateHashCode(areaId, time), candidate -> (filter.test(candidate) &&
                        TextUtils.equals(candidate.getAreaId(), areaId) &&
                        candidate.getPeriod().isAnyTimeCommon(searchedPeriod)), arrayBuilder);
            }
        }
        return arrayBuilder.build();
    }

    @Nullable
    public FloodPeriod getApproved(final String areaId, final long time) {
        Arguments.require.notNull(areaId)
                .notEqualsMinMax(time);
        final long relevantTimeRangeStart = FloodPeriod.floor(time - maxRelativeEndTime.get());
        final long relevantTimeRangeEnd = FloodPeriod.floor(time - minRelativeStartTime.get());
        for (long period = relevantTimeRangeStart; period <= relevantTimeRangeEnd; period += 864000000L) {
            FloodPeriod matching = set.get(FloodPeriod.calculateHashCode(areaId, period),
                    candidate -> candidate.getPeriod().hasEnd() &&
                            TextUtils.equals(candidate.getAreaId(), areaId) && candidate.getStatus() == FloodPeriodStatus.APPROVED &&
                            candidate.getPeriod().contains(time));
            if (matching != null) return matching;
        }
        return null;
    }

    public void markInvisible(final FloodPeriod period) throws DataStoreException {
        // The in-memory flag changes before the storage write. If storage fails, the period stays
        // invisible in memory and the failure surfaces as a DataStoreException.
        FloodPeriod.setVisible(new FloodPeriod[]{period}, false);
        try {
            storage.updateVisibility(new FloodPeriod[]{period});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    private FloodPeriod update(final FloodPeriod period, final FloodPeriod.Builder builder) throws Exception {
        // The period is changed in place, and the bounds are only widened afterwards, never
        // narrowed.
        period.update(builder);
        if (!period.getSystemActivityDescriptor().isTemporary()) storage.updateAll(new FloodPeriod[]{period});
        updateMinMaxRelativeStartTime(period);
        return period;
    }

    public boolean detectDeleted(final boolean checkTemporaryStatus, final boolean checkAllMilstones) throws DataStoreException {
        // The lock keeps detections from running at once, because each one resets and reads the
        // same availability marks on every period.
        try (AutoLock lock = detectDeletedLock.lock()) {
            set.forEach(FloodPeriod::markUnavailable);
            // Every period is first marked unavailable; storage then marks available those it
            // still holds. Whatever is still unavailable is marked deleted. The returned flag is
            // storage's answer to whether it supports deletion detection at all.
            final boolean isDeletionDetectionSupported = storage.forEach(systemActivityDescriptors, this, FloodPeriod::markAvailable,
                                                                         checkTemporaryStatus, checkAllMilstones);
            final boolean isChangeMade = CollectionUtils.forEachNot(this, FloodPeriod::isAvailable, FloodPeriod::markDeleted);
            if (isChangeMade) deletionsPending.set(true);
            return isDeletionDetectionSupported;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    void removeDeletedFromMemory() {
        // The flag is cleared before removal, so a detection that runs meanwhile sets it again and
        // its deletions are dropped on the next call.
        if (!deletionsPending.getAndSet(false)) return;
        set.removeIf(FloodPeriod::isDeleted);
    }

    public Clasz<FloodPeriod> getElementClasz() {
        return FloodPeriod.clasz;
    }

}
