/*
 * Keeps samples in a hash-bucketed in-memory set and keeps that set in step with a SamplesStorage.
 * Storage scans report back through the callback object, which adds or patches samples and raises
 * changeDetected so that refresh fires the change listeners at most once per scan. New samples and
 * property updates wait in two queues, with their size counted in unsavedBytes, until flush writes
 * them under writeLock. Deletion happens in two phases: detectDeleted marks samples that storage
 * did not mark available, and removeDeletedFromMemory later drops them. A lazily rebuilt set of
 * visible external ids is reset to null whenever visibility or ids change.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConcurrentEntrySet;
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Samples implements Iterable<Sample>, CollectionMemorySizeProvider {

    private static final Clasz<Samples> clasz = Clasz.get(Samples.class);
    private static final Logger log = LogManager.getLogger();

    /**
     * Used by add when the caller passes Long.MIN_VALUE as the expiry span.
     */
    private final long defaultExpiryTimeSpanMillis;
    private final SamplesStorage storage;
    private final AutoLock writeLock = new AutoLock("samplesWrite");
    private final ExternalTables externalTables;
    private final SystemActivityDescriptors systemActivityDescriptors;
    /**
     * Samples are bucketed by Sample.calculateHashCode(locationId, time), so every lookup below
     * first chooses a bucket and then filters it with a predicate.
     */
    private final ConcurrentEntrySet<Sample> set = new ConcurrentEntrySet<>(Sample.clasz);
    /**
     * A null value means stale. It is rebuilt on the next read and only extended in between.
     */
    private @Nullable ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = null;
    /**
     * Holds samples created by add and not yet written. deleteUnsaved takes a sample back out
     * before it is saved.
     */
    private final ConcurrentLinkedQueue<Sample> unsavedSamples = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Sample> unsavedUpdates = new ConcurrentLinkedQueue<>();
    /**
     * Memory size of queued samples and updates. It is reset to zero only after both queues have
     * been flushed.
     */
    private final AtomicLong unsavedBytes = new AtomicLong(0);

    /**
     * The next sample id for newIntIdSystemActivityDescriptor. createId raises it past existing
     * ids when the descriptor changes.
     */
    private final AtomicInteger newIntId = new AtomicInteger(0);
    /**
     * Unsaved samples get negative row ids counting down from -3, so each one is distinct. -1 is
     * never handed out, because SamplesQuery treats -1 as "no row id", and -2 marks obsolete samples.
     */
    private final AtomicInteger unsavedRowId = new AtomicInteger(-3);
    /**
     * Set by detectDeleted when it marked something. Consumed by removeDeletedFromMemory, so
     * deleted samples stay in the set, flagged, until that call.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
    /**
     * Lets storage scans read and mutate the in-memory set. Each mutating call marks the sample
     * for the row index file and sets changeDetected for refresh.
     */
    private final SamplesStorage.ScanCallBack callback = new SamplesStorage.ScanCallBack() {

        @Override
        public @Nullable Sample get(long rowId, String locationId, long time) {
            return Samples.this.get(rowId, locationId, time);
        }

        @Override
        public void found(Sample sample) {
            try {
                set.extend(sample);
            } catch (DuplicateException e) {
                // A sample equal to the scanned one is already in memory. Storage wins when the
                // modification times differ, and properties are copied only when the scanned ones
                // are not "none".
                Sample duplicate = (Sample) e.getExistingValue();
                if (duplicate.getModificationTime() != sample.getModificationTime()) {
                    duplicate.setModificationTime(sample.getModificationTime());
                    if (!sample.getProperties().isNone()) duplicate.setProperties(sample.getProperties());
                    duplicate.setExternalSampleId(sample.getExternalSampleId());
                    duplicate.markPendingForRowIndexFile();
                }
                // These checks only choose the log message: a different row id, time and external
                // time hashing to different buckets, or a changed hash code. The existing sample
                // is kept either way.
                if (sample.getRowId() != duplicate.getRowId()) {
                    log.error("Primary key constraint error. Duplicate row for sample %s %s in database", sample.getSystemActivityDescriptor().getId(), sample.getSampleId());
                } else if (sample.getTime() != Long.MIN_VALUE && Sample.calculateHashCode(sample.getLocationId(), sample.getTime()) != Sample.calculateHashCode(sample.getLocationId(), sample.getExternalTime())) {
                    log.error("Sample external %tc time and internal time %tc should both be in the same minute %s", sample.getExternalTime(), sample.getTime(), sample);
                } else if (sample.hashCode() != duplicate.hashCode()) {
                    log.error("Sample hashCode changed for sample %s, this should never happen", sample);
                } else
                    log.warn("Sample not found in entry set on first try %s", sample);
                return;
            }
            // Skipped on the duplicate path, so that path neither extends the visible id cache nor
            // sets changeDetected.
            if (sample.isVisible())
                registerVisibleExternalSampleId(sample.getExternalSampleId());

            changeDetected = true;
        }

        @Override
        public void clearAll() {
            set.clear();
            markVisibleExternalSampleIdsDirty();
        }

        @Override
        public void setTime(Sample sample, long time) {
            sample.setTime(time);
            sample.markPendingForRowIndexFile();
            changeDetected = true;
        }

        @Override
        public void setModificationTime(Sample sample, long modificationTime) {
            sample.setModificationTime(modificationTime);
            sample.markPendingForRowIndexFile();
            changeDetected = true;
        }

        @Override
        public void setExpiryTime(Sample sample, long expiryTime) {
            sample.setExpiryTime(expiryTime);
            sample.markPendingForRowIndexFile();
            changeDetected = true;
        }

        @Override
        public void setProperties(Sample sample, Properties properties) {
            sample.setProperties(properties);
            sample.markPendingForRowIndexFile();
            changeDetected = true;
        }

        @Override
        public void setExternalSampleId(Sample sample, String externalSampleId) {
            sample.setExternalSampleId(externalSampleId);
            markVisibleExternalSampleIdsDirty();
            sample.markPendingForRowIndexFile();
            changeDetected = true;
        }

        @Override
        public void markInvisible(Sample sample) {
            sample.markInvisible();
            markVisibleExternalSampleIdsDirty();
            changeDetected = true;
        }

        @Override
        public void ensureCapacity(int capacity) {
            set.ensureCapacity(capacity);
        }
    };

    /**
     * The descriptor whose existing ids newIntId was last raised past. It starts as NONE, so the
     * first createId scans the set.
     */
    private SystemActivityDescriptor newIntIdSystemActivityDescriptor = SystemActivityDescriptor.NONE;

    private final Listeners<Samples> changeListeners;
    /**
     * Reset by refresh and set by the callback during the scan. removeDeletedFromMemory uses its
     * own local flag instead.
     */
    private boolean changeDetected = false;
    /**
     * Keeps two detectDeleted passes from interleaving their available/unavailable marks.
     */
    private final AutoLock detectDeletedLock = new AutoLock("samplesDetectDeleted");

    public Samples(SamplesStorage storage, SystemActivityDescriptors systemActivityDescriptors, ExternalTables externalTables, ListenersFactory listenersFactory, long defaultExpiryTimeSpanMillis) {
        Arguments.require.notNull(storage).notNull(systemActivityDescriptors).notNull(externalTables);
        this.storage = storage;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.externalTables = externalTables;
        this.changeListeners = listenersFactory.get();
        this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;
    }

    /**
     * minimalExpiryTime is passed as the storage's lastScanStart and addDeletionsToMemory as
     * fullScan. Listeners fire only if a callback reported a change.
     */
    void refresh(long minimalExpiryTime, boolean addDeletionsToMemory) throws Exception {
        changeDetected = false;
        storage.continueScan(systemActivityDescriptors, this, callback, minimalExpiryTime, addDeletionsToMemory);
        if (changeDetected)
            changeListeners.fire(this);
    }

    public void addChangeListener(Object listenerOwner, Listener<Samples> samplesChangeListener) {
        changeListeners.add(listenerOwner, samplesChangeListener);
    }

    @Override
    public long getMemorySize() {
        // Returns 0 when this object was already counted, so shared references are not measured
        // twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long size = Samples.clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (Sample sample : set)
            size += sample.getMemorySize();
        size += storage.getMemorySize();
        return size;
    }

    public boolean containsVisibleExternalSampleId(String externalSampleId) {
        return getVisibleExternalSampleIds().contains(externalSampleId);
    }

    /**
     * Synchronized with register and markDirty, so a rebuild cannot miss an invalidation made
     * while it runs. Only visible, non-deleted samples are included.
     */
    private synchronized ConcurrentExtendOnlyHashSet<String> getVisibleExternalSampleIds() {
        if (visibleExternalSampleIds != null) return visibleExternalSampleIds;

        ConcurrentExtendOnlyHashSet<String> externalSampleIds = new ConcurrentExtendOnlyHashSet<>(Clasz.strings);
        for (Sample sample : set)
            if (sample.isVisible() && !sample.isDeleted())
                externalSampleIds.intern(sample.getExternalSampleId());

        visibleExternalSampleIds = externalSampleIds;
        return externalSampleIds;
    }

    /**
     * Does nothing while the cache is null, because the next read rebuilds it from the set.
     */
    private synchronized void registerVisibleExternalSampleId(String externalSampleId) {
        if (visibleExternalSampleIds == null) return;
        visibleExternalSampleIds.intern(externalSampleId);
    }

    private synchronized void markVisibleExternalSampleIdsDirty() {
        visibleExternalSampleIds = null;
    }

    /**
     * Rejects a second sample with the same external id, external time and location. A different
     * external id at the same external time gets a later time from getNewSampleTime.
     */
    public Sample add(SystemActivityDescriptor descriptor, String externalSampleId, long externalTime, Location location,
                      Properties properties, RegionConfig regionConfig, long expiryTimeSpanMillis) throws DataStoreException {
        SamplesQuery samplesQuery = new SamplesQuery();
        samplesQuery.setExternalSampleId(externalSampleId);
        samplesQuery.setExternalTime(externalTime);
        samplesQuery.setLocationId(location.getPersistentId());
        Sample existingSample = get(samplesQuery);
        if (existingSample != null) throw new IllegalArgumentException(String.format("There is already a sample for location %s and external sample  time %tc", location.getId(), externalTime));

        long time = getNewSampleTime(location, externalTime);
        // The shifted time must floor to the same 60000 ms minute as externalTime. For example,
        // externalTime 12:00:30 with existing times 12:00:30 and 12:00:31 gives 12:00:32, which is
        // accepted; an existing 12:00:59 would give 12:01:00, which is rejected.
        if (DateUtils.floorTime(time, 0, 60000L) != DateUtils.floorTime(externalTime, 0, 60000L)) throw new IllegalArgumentException("Can not create sample due because time shift is too large. This could be caused by trying to overwrite an existing sample with a different time.");

        int sampleId = createId(descriptor);
        long modificationTime = System.currentTimeMillis();
        // For example, now = 1000 with span Long.MIN_VALUE and a default of 86400000 gives an
        // expiry time of 86401000.
        long expiryTime = modificationTime + (expiryTimeSpanMillis == Long.MIN_VALUE ? defaultExpiryTimeSpanMillis : expiryTimeSpanMillis);
        Sample sample = new Sample(unsavedRowId.getAndDecrement(), descriptor, sampleId, externalSampleId, VirtualTime.currentTimeMillis(), 0, expiryTime, time, externalTime, location.getPersistentId(), true, properties);
        set.extend(sample);
        registerVisibleExternalSampleId(externalSampleId);
        unsavedSamples.offer(sample);
        unsavedBytes.addAndGet(sample.getMemorySize());
        // By this point the sample is already in memory and queued for saving. A failure from the
        // external table converts to DataStoreException and skips the listener call.
        if (externalTables.getSamplesTable() != null)
            try {
                externalTables.getSamplesTable().addIfAbsent(sample, location, regionConfig);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        changeListeners.fire(this);
        return sample;
    }

    /**
     * A no-op when the properties are fastEquals to the current ones. Otherwise the sample is
     * queued and written at the next flush.
     */
    public void updateProperties(SystemActivityDescriptor systemActivityDescriptor, Sample sample, Properties properties) {
        Arguments.require.notNull(systemActivityDescriptor).notNull(sample).notNull(properties);
        if (sample.getProperties().fastEquals(properties)) return;
        sample.setModificationTime(VirtualTime.currentTimeMillis());
        sample.setProperties(properties);
        unsavedUpdates.offer(sample);
        unsavedBytes.addAndGet(sample.getMemorySize());
        changeListeners.fire(this);
    }

    public void flush() throws DataStoreException {
        writeLock.lock(() -> {
            try {
                // New samples are written before updates. A throwable from either call goes out
                // unwrapped through rethrow, and unsavedBytes is then left as it was.
                RunUtils.flush(unsavedSamples, Sample::getSystemActivityDescriptor, Sample.clasz, storage::addAll);
                RunUtils.flush(unsavedUpdates, Sample::getSystemActivityDescriptor, Sample.clasz, storage::updateAll);
                unsavedBytes.set(0);
            } catch (Throwable e) {
                throw rethrow(e);
            }
        });
    }

    /**
     * Synchronized so that the rescan and the counter update happen together. The counter only
     * goes up: returning to a descriptor with lower existing ids continues from the higher value.
     */
    private synchronized int createId(SystemActivityDescriptor systemActivityDescriptor) {
        if (!newIntIdSystemActivityDescriptor.fastEquals(systemActivityDescriptor)) {
            newIntIdSystemActivityDescriptor = systemActivityDescriptor;
            for (Sample sample : set)
                if (sample.getSystemActivityDescriptor().fastEquals(systemActivityDescriptor)
                        && sample.getSampleId() >= newIntId.get())
                    newIntId.set(sample.getSampleId() + 1);
        }
        return newIntId.getAndIncrement();
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    public boolean isEmpty() {
        return set.isEmpty();
    }

    /**
     * Searches only the bucket for (location, externalTime). The predicate never matches; it only
     * records the largest time among samples with that external time and location. Returns
     * externalTime if there is none, otherwise that time plus one second.
     */
    private long getNewSampleTime(Location location, long externalTime) {
        String locationIdPersistent = location.getPersistentId();
        assert locationIdPersistent != null;
        long[] maxTime = {Long.MIN_VALUE};
        // never matches, only collects the latest time of the samples with the same external time and location
        Predicate<Sample, Error> visitor = sample -> {
            if (sample.getExternalTime() != externalTime) return false;
            if (!TextUtils.equals(sample.getLocationId(), locationIdPersistent)) return false;
            maxTime[0] = Math.max(maxTime[0], sample.getTime());
            return false;
        };
        set.get(Sample.calculateHashCode(locationIdPersistent, externalTime), visitor::test);
        if (maxTime[0] == Long.MIN_VALUE) return externalTime;
        return maxTime[0] + 1000;
    }

    public @Nullable Sample get(SamplesQuery query) {
        return set.get(query.hashCode(), query::test);
    }

    /**
     * The row id alone picks the sample, but locationId and time must give its bucket.
     */
    public @Nullable Sample get(long rowId, String locationId, long time) {
        return set.get(Sample.calculateHashCode(locationId, time), sample -> sample.getRowId() == rowId);
    }

    /**
     * Changes the caller's query: onlyVisible is set to true, the location comes from the header,
     * and the time from each point in turn. If the query already has an external time, hashCode
     * keys on that instead of the point times. The Set collapses repeated matches.
     */
    public void find(SamplesQuery query, TimeSeriesArray<FewsTimeSeriesHeader> timeSeries, Set<Sample> samples) {
        Arguments.require.notNull(query);
        FewsTimeSeriesHeader header = timeSeries.getHeader();
        query.setOnlyVisible(true);
        query.setLocation(header.getLocation());
        int size = timeSeries.size();
        for (int i = 0; i < size; i++) {
            // (time series arrays have no deleted flag, so every point contributes)
            query.setTime(timeSeries.getTime(i));
            Sample existing = set.get(query.hashCode(), query::test);
            if (existing != null) samples.add(existing);
        }
    }

    @Override
    public Iterator<Sample> iterator() {
        return set.iterator();
    }

    public void compactIndexFiles() throws Exception {
        storage.compactIndexFiles(this);
    }

    /**
     * Storage marks every sample it finds as available. Those left unavailable are marked deleted,
     * which invalidates the visible id cache and arms removeDeletedFromMemory. Returns storage's
     * scan-error flag, not whether anything was deleted.
     */
    boolean detectDeleted(boolean checkRows, boolean checkFiles) throws DataStoreException {
        try (AutoLock detectDeleted = detectDeletedLock.lock()) {
            set.forEach(Sample::markUnavailableWhenSaved);
            boolean hadScanErrors = storage.forEach(this, Sample::markAvailable, checkRows, checkFiles);
            boolean deletedCountThePlanet = CollectionUtils.forEachNot(this, Sample::isAvailable, Sample::markDeleted);
            if (deletedCountThePlanet) markVisibleExternalSampleIdsDirty();
            if (deletedCountThePlanet) deletionsPending.set(true);
            return hadScanErrors;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    void removeDeletedFromMemory() {
        // Does nothing unless detectDeleted marked something since the last call. Listeners fire
        // once if any deleted sample was removed from the set.
        if (!deletionsPending.getAndSet(false)) return;
        boolean changeDetected = false;
        for (Iterator<Sample> it = set.iterator(); it.hasNext(); ) {
            if (!it.next().isDeleted()) continue;
            it.remove();
            changeDetected = true;
        }
        if (changeDetected) changeListeners.fire(this);
    }

    /**
     * Only for samples not yet saved and not yet deleted. The sample leaves the set, the visible
     * id cache and the unsaved queue, and its bytes are subtracted.
     */
    public void deleteUnsaved(Sample sample) throws DataStoreException {
        if (sample.isSaved()) throw new DataStoreException("sample.isSaved()");
        if (sample.isDeleted()) throw new DataStoreException("sample.isDeleted()");
        sample.markDeleted();
        if (!set.remove(sample)) throw new DataStoreException("");
        markVisibleExternalSampleIdsDirty();
        unsavedSamples.remove(sample);
        unsavedBytes.addAndGet(-sample.getMemorySize());
    }

    void close() {
        try {
            storage.close(this);
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Written straight to storage instead of going through unsavedUpdates, so it does not wait for
     * flush.
     */
    public void makeInvisible(Sample sample) throws DataStoreException {
        sample.markInvisible();
        markVisibleExternalSampleIdsDirty();
        try {
            storage.updateAll(new Sample[] {sample});
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * Storage decides from the current number of samples held in memory.
     */
    public boolean isCompactIndexFilesRequired() {
        return storage.isCompactIndexFilesRequired(set.size());
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable, including checked ones, leaves the
     * lambda in flush unwrapped. The RuntimeException return type lets callers write "throw
     * rethrow(e)"; the method never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
