/*
 * Keeps an in-memory, hash-bucketed set of samples that a storage scan loads and keeps current,
 * and queues newly created or edited samples until flush writes them to that storage. refresh lets
 * the storage push additions, edits and removals through the scan callback, which records whether
 * anything changed so listeners fire once per refresh. Callers create samples with add, edit them
 * with updateProperties and must call flush to persist them; until then the samples carry negative
 * row ids. A lazily rebuilt set of visible external sample ids answers
 * containsVisibleExternalSampleId and is discarded whenever visibility or ids may change. Deleted
 * samples are first marked by updateExpiryTimesAndDetectDeleted and later removed by
 * removeDeletedFromMemory.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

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
import nl.ixvodex.util.ConcurrentExtendOnlyHashSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Predicate;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public final class Samples implements Iterable<Sample>, CollectionMemorySizeProvider {
    /**
     * Type handle whose shallow size getMemorySize counts for this object.
     */
    public static final Clasz<Samples> clasz = Clasz.get(Samples[]::new);

    private final SamplesStorage storage;
    @SuppressWarnings("ThreadLocalUsage")
    private final AutoLock writeLock = new AutoLock();
    private final ExternalTables externalTables;

    private final SystemActivityDescriptors systemActivityDescriptors;

    /**
     * All loaded and newly added samples, looked up by the hash of location id and external time
     * so a search by those keys visits one bucket.
     */
    private final ConcurrentEntrySet<Sample> set = new ConcurrentEntrySet<>();
    /**
     * Cache of external ids of visible, non-deleted samples; null means
     * getVisibleExternalSampleIds must rebuild it.
     */
    private ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = null;
    /**
     * Samples created since the last flush, written with storage.addAll.
     */
    private final ConcurrentLinkedQueue<Sample> unsavedSamples = new ConcurrentLinkedQueue<>();
    /**
     * Existing samples whose properties changed since the last flush, written with
     * storage.updateAll.
     */
    private final ConcurrentLinkedQueue<Sample> unsavedUpdates = new ConcurrentLinkedQueue<>();
    /**
     * Running sum of the memory size of queued samples; flush resets it to zero and deleteUnsaved
     * subtracts from it.
     */
    private final AtomicLong unsavedBytes = new AtomicLong(0);
    /**
     * Next sample id for newIntIdSystemActivityDescriptor, handed out by createId.
     */
    private final AtomicInteger newIntId = new AtomicInteger(0);
    // unsaved samples get negative row ids counting down from -3
    private final AtomicInteger unsavedRowId = new AtomicInteger(-3);
    /**
     * Set when expiry detection has marked samples deleted, so removeDeletedFromMemory has work to
     * do.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
    private SystemActivityDescriptor newIntIdSystemActivityDescriptor = null;
    private final Listeners<Samples> changeListeners;
    /**
     * Set by the scan callback for a sample with row id -2; while it is false, convertObsolete
     * returns without scanning.
     */
    private boolean obsoleteSampleDetected = false;
    /**
     * Written by the callback during a scan so refresh knows whether to fire listeners.
     */
    private boolean changeDetected = false;

    /**
     * Serialises updateExpiryTimesAndDetectDeleted, which marks every sample before the storage
     * re-marks the ones still available.
     */
    private final AutoLock detectDeletedLock = new AutoLock();

    /**
     * Applies the storage's scan results to the set, flagging changeDetected and invalidating the
     * visible id cache wherever an external id or visibility may change.
     */
    private final SamplesStorage.ScanCallBack callback = new SamplesStorage.ScanCallBack() {

        @Override
        public Sample get(final long rowId, final String locationId, final long externalTime) {
            return Samples.this.get(rowId, locationId, externalTime);
        }

        @Override
        public void found(final Sample sample) {
            // Row id -2 marks a sample that updateProperties and convertObsolete replace with a
            // new copy instead of updating in place.
            if (sample.getRowId() == -2L)
                obsoleteSampleDetected = true;
            set.extend(sample);
            // Only visible samples add their id, and registering does nothing while the cache is
            // null.
            if (sample.isVisible()) registerVisibleExternalSampleId(sample.getExternalSampleId());
            changeDetected = true;
        }

        @Override
        public void clearAll() {
            set.clear();
        }

        @Override
        public void setTime(final Sample sample, final long time) {
            sample.setTime(time);
            changeDetected = true;
        }

        @Override
        public void setModificationTime(final Sample sample, final long modificationTime) {
            sample.setModificationTime(modificationTime);
            changeDetected = true;
        }

        @Override
        public void setProperties(final Sample sample, final Properties properties) {
            sample.setProperties(properties);
            changeDetected = true;
        }

        @Override
        public void setExternalSampleId(final Sample sample, final String externalSampleId) {
            sample.setExternalSampleId(externalSampleId);
            markVisibleExternalSampleIdsDirty();
            changeDetected = true;
        }

        @Override
        public void markInvisible(final Sample sample) {
            sample.markInvisible();
            markVisibleExternalSampleIdsDirty();
            changeDetected = true;
        }

        @Override
        public boolean remove(final Sample sample) {
            // The cache is invalidated before the removal, even when nothing turns out to be
            // removed.
            markVisibleExternalSampleIdsDirty();
            final boolean removed = set.remove(sample);
            if (removed) changeDetected = true;
            return removed;
        }

        @Override
        public void ensureCapacity(final int capacity) {
            set.ensureCapacity(capacity);
        }

    };

    public Samples(final SamplesStorage storage,
                   final SystemActivityDescriptors systemActivityDescriptors,
                   final ExternalTables externalTables,
                   final ListenersFactory listenersFactory) {
        Arguments.require
                .notNull(storage)
                .notNull(systemActivityDescriptors)
                .notNull(externalTables);

        this.storage = storage;

        this.externalTables = externalTables;

        this.systemActivityDescriptors = systemActivityDescriptors;

        this.changeListeners = listenersFactory.get();
    }

    @SuppressWarnings("RedundantThrows")
    void refresh(final long time, final boolean forced) throws Exception {
        changeDetected = false;

        storage.continueScan(systemActivityDescriptors, this, callback, time, forced);

        if (changeDetected) changeListeners.fire(this);
    }

    public void addChangeListener(final Object key, final Listener<Samples> listener) {
        changeListeners.add(key, listener);
    }

    public void fireChangeEvent() {
        changeListeners.fire(this);
    }

    @Override
    public long getMemorySize() {
        // Sums its own shallow size and the set's structure, then each sample, then whatever the
        // storage reports.
        long memorySize = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (final Sample sample : set) memorySize += sample.getMemorySize();
        memorySize += storage.getMemorySize();
        return memorySize;
    }

    public boolean containsVisibleExternalSampleId(final String column) {
        return getVisibleExternalSampleIds().contains(column);
    }

    /**
     * Rebuilds the cache from all samples when it is null, skipping invisible and deleted ones;
     * this method, register and the dirty marker are synchronized on this object, so they never
     * interleave.
     */
    private synchronized ConcurrentExtendOnlyHashSet<String> getVisibleExternalSampleIds() {
        if (visibleExternalSampleIds != null) return visibleExternalSampleIds;

        final ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = new ConcurrentExtendOnlyHashSet<>();

        for (Sample sample : this) {
            if (!sample.isVisible()) continue;
            if (sample.isDeleted()) continue;
            visibleExternalSampleIds.intern(sample.getExternalSampleId());
        }
        this.visibleExternalSampleIds = visibleExternalSampleIds;

        return visibleExternalSampleIds;
    }

    /**
     * Adds only to an existing cache; when the cache is null, the next rebuild picks the id up
     * from the set.
     */
    private synchronized void registerVisibleExternalSampleId(String externalSampleId) {
        final ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = this.visibleExternalSampleIds;
        if (visibleExternalSampleIds == null) return;

        visibleExternalSampleIds.intern(externalSampleId);
    }

    private synchronized void markVisibleExternalSampleIdsDirty() {
        visibleExternalSampleIds = null;
    }

    /**
     * Refuses a second sample with the same external id at the same location and external time.
     * Otherwise it builds the sample with the next negative row id, a time from getNewSampleTime
     * and an id from createId. The sample goes into the set, the id cache and the unsaved queue,
     * is mirrored into the external samples table when there is one, and listeners fire; it
     * reaches storage only on flush.
     */
    public Sample add(final SystemActivityDescriptor systemActivityDescriptor,
                      final String externalSampleId,
                      final long externalTime,
                      final Location location,
                      final Properties properties,
                      final RegionConfig regionConfig) throws DataStoreException {
        final SamplesQuery samplesQuery = new SamplesQuery();
        samplesQuery.setExternalSampleId(externalSampleId);
        samplesQuery.setExternalTime(externalTime);
        samplesQuery.setLocationId(location.getPersistentId());
        // The query sets externalTime, so its hash is that of location id and external time, the
        // same key the samples are stored under.
        if (get(samplesQuery) != null)
            throw new IllegalArgumentException("There is already a sample for location " + location.getId()
                    + " and external sample  time " + DateUtils.toString(externalTime));

        final long time = getNewSampleTime(location, externalTime);
        final int sampleId = createId(systemActivityDescriptor);
        final Sample sample = new Sample(unsavedRowId.getAndDecrement(),
                systemActivityDescriptor,
                sampleId,
                externalSampleId,
                VirtualTime.currentTimeMillis(),
                0,
                DateUtils.YEAR3000,
                time,
                externalTime,
                location.getPersistentId(),
                true,
                properties);
        set.extend(sample);
        registerVisibleExternalSampleId(externalSampleId);
        unsavedSamples.offer(sample);
        unsavedBytes.addAndGet(sample.getMemorySize());

        // Any exception from the external table is rethrown as DataStoreException after the sample
        // has already been queued.
        if (externalTables.getSamplesTable() != null)
            try {
                externalTables.getSamplesTable().addIfAbsent(sample, location, regionConfig);
            } catch (final Exception e) {
                throw DataStoreException.convert(e);
            }

        changeListeners.fire(this);

        return sample;
    }

    public void updateProperties(final SystemActivityDescriptor systemActivityDescriptor, final Sample sample, final Properties properties) {
        Arguments.require
                .notNull(systemActivityDescriptor)
                .notNull(sample)
                .notNull(properties);


        // Equal properties change nothing and fire no event.
        if (sample.getProperties().equals(properties)) return;

        // A row id -2 sample is swapped for a new unsaved sample under the given descriptor with a
        // fresh id, keeping its external id, synch level, times and location; the old one is only
        // dropped from memory.
        if (sample.getRowId() == -2L) {
            final int sampleId = createId(systemActivityDescriptor);
            final Sample newSample = new Sample(unsavedRowId.getAndDecrement(),
                    systemActivityDescriptor,
                    sampleId,
                    sample.getExternalSampleId(),
                    VirtualTime.currentTimeMillis(),
                    sample.getSynchLevel(),
                    DateUtils.YEAR3000,
                    sample.getTime(),
                    sample.getExternalTime(),
                    sample.getLocationId(),
                    true,
                    properties);
            set.remove(sample);
            set.extend(newSample);
            unsavedSamples.offer(newSample);
            unsavedBytes.addAndGet(newSample.getMemorySize());
            changeListeners.fire(this);
            return;
        }

        // Any other sample is edited in place and queued for updateAll; each call queues it again
        // and adds its size again.
        sample.setModificationTime(VirtualTime.currentTimeMillis());
        sample.setProperties(properties);
        unsavedUpdates.offer(sample);
        unsavedBytes.addAndGet(sample.getMemorySize());
        changeListeners.fire(this);
    }

    public void flush() throws DataStoreException {
        // New samples are written before updates, and unsavedBytes is reset only after both calls
        // return.
        writeLock.lockInterruptibly(() -> {
            RunUtils.flush(unsavedSamples, Sample::getSystemActivityDescriptor,
                    Sample.clasz, storage::addAll);
            RunUtils.flush(unsavedUpdates, Sample::getSystemActivityDescriptor,
                    Sample.clasz, storage::updateAll);

            unsavedBytes.set(0);
        });
    }

    /**
     * Ids count per descriptor: repeated calls for the same descriptor just increment the counter,
     * while a different descriptor triggers a scan that raises the counter past that descriptor's
     * largest existing id. The counter is never lowered. Example: with counter 2 and a new
     * descriptor whose samples have ids 0 and 4, the call returns 5 and the next returns 6.
     */
    private synchronized int createId(final SystemActivityDescriptor systemActivityDescriptor) {
        if (newIntIdSystemActivityDescriptor != null && newIntIdSystemActivityDescriptor.equals(systemActivityDescriptor))
            return newIntId.getAndIncrement();

        newIntIdSystemActivityDescriptor = systemActivityDescriptor;
        // TODO this could become slow
        for (final Sample sample : set) {
            if (!sample.getSystemActivityDescriptor().equals(systemActivityDescriptor)) continue;
            if (sample.getSampleId() < newIntId.get()) continue;
            newIntId.set(sample.getSampleId() + 1);
        }

        return newIntId.getAndIncrement();
    }

    @SuppressWarnings("WeakerAccess")
    public int size() {
        return set.size();
    }

    @SuppressWarnings("WeakerAccess")
    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    @Override
    public boolean isEmpty() {
        return set.isEmpty();
    }

    /**
     * Returns externalTime when no sample shares this location and external time; otherwise it
     * returns 1000 ms past the latest such sample's time, so samples at the same key get distinct
     * times. Example: existing times T and T+1000 give T+2000. The predicate always returns false,
     * so it selects nothing and only gathers the maximum.
     */
    private long getNewSampleTime(final Location location,
                                  final long externalTime) {
        final String locationId = location.getPersistentId();
        final long[] maxTime = new long[]{Long.MIN_VALUE};
        final Predicate<Sample, Error> test = sample -> {
            if (sample.getExternalTime() != externalTime) return false;
            if (!TextUtils.equals(sample.getLocationId(), locationId)) return false;
            maxTime[0] = Math.max(maxTime[0], sample.getTime());
            return false;
        };
        final int hashCode = Sample.calculateHashCode(locationId, externalTime);
        set.get(hashCode, test);
        if (maxTime[0] == Long.MIN_VALUE) return externalTime;
        return maxTime[0] + 1000;
    }

    /**
     * The lookup uses the query's own hash, so the query needs its external time or time set to
     * reach the right bucket.
     */
    public Sample get(final SamplesQuery query) {
        return set.get(query.hashCode(), query);
    }

    /**
     * Checks that a bucket for the location and external time exists before matching the row id
     * inside it; returns null when either is absent.
     */
    public Sample get(final long rowId,
                      final String locationId,
                      final long externalTime){
        final int hashCode = Sample.calculateHashCode(locationId, externalTime);
        if (!set.containsHashCode(hashCode)) return null;
        return set.get(hashCode, Sample::getRowId, rowId);
    }

    /**
     * Mutates the given query: it forces onlyVisible and the series location, then sets each
     * step's time and adds the matching sample, if any, to samples. Steps whose flag is 10 are
     * skipped. If the query already has an external time, its hash uses that instead of the step
     * time.
     */
    public void find(final SamplesQuery samplesQuery,
                     final TimeSeriesArray series,
                     final Set<Sample> samples) {
        Arguments.require.notNull(samplesQuery);

        // The series header must be a FewsTimeSeriesHeader, or this cast fails.
        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        samplesQuery.setOnlyVisible(true);
        samplesQuery.setLocation(header.getLocation());

        for (int i = 0, n = series.size(); i < n; i++) {
            if (series.getFlag(i) == 10) continue;
            samplesQuery.setTime(series.getTime(i));
            final Sample sample = set.get(samplesQuery.hashCode(), samplesQuery);
            if (sample != null) samples.add(sample);
        }
    }

    /**
     * Replaces each row id -2 sample whose descriptor is in obsoleteSystemActivityDescriptors,
     * compared by reference, with a new unsaved copy owned by the task run's descriptor. It then
     * flushes, so the copies are written at once.
     */
    public void convertObsolete(final TaskRunDescriptor taskRunDescriptor,
                                final SystemActivityDescriptor[] obsoleteSystemActivityDescriptors)
            throws DataStoreException {
        if (!obsoleteSampleDetected) return;
        List<Sample> obsolete = null;
        final Iterator<Sample> it = set.iterator();
        while (it.hasNext()) {
            final Sample sample = it.next();
            if (sample.getRowId() != -2L) continue;
            if (!ObjectArrayUtils.containsReference(obsoleteSystemActivityDescriptors, sample.getSystemActivityDescriptor()))
                continue;
            // The list is allocated only on the first match, so null afterwards means there is
            // nothing to convert.
            if (obsolete == null) obsolete = new ArrayList<>(1);
            it.remove();
            obsolete.add(sample);
        }
        if (obsolete == null) return;
        for (Sample o : obsolete) {
            final int sampleId = createId(taskRunDescriptor.getSystemActivityDescriptor());
            final Sample sample = new Sample(unsavedRowId.getAndDecrement(),
                    taskRunDescriptor.getSystemActivityDescriptor(),
                    sampleId,
                    o.getExternalSampleId(),
                    VirtualTime.currentTimeMillis(),
                    0,
                    DateUtils.YEAR3000,
                    o.getTime(),
                    o.getExternalTime(),
                    o.getLocationId(),
                    true,
                    o.getProperties());
            set.extend(sample);
            unsavedSamples.offer(sample);
            unsavedBytes.addAndGet(sample.getMemorySize());
        }
        flush();
    }

    @Override
    public Iterator<Sample> iterator() {
        return set.iterator();
    }

    public void compactIndexFiles()
            throws Exception {
        storage.compactIndexFiles(this);
    }

    /**
     * Marks every sample to become unavailable, lets the storage mark the ones it still holds as
     * available until a time, then marks the rest deleted; they stay in memory until
     * removeDeletedFromMemory. Returns what the storage's forEach reports, not whether any
     * deletions were found.
     */
    public boolean updateExpiryTimesAndDetectDeleted(final boolean forced,
                                                     final boolean includeUnavailable)
            throws DataStoreException {
        final boolean fileChanged;
        try (final AutoLock timeLock = detectDeletedLock.lockInterruptibly()) {

            set.forEach(Sample::markUnavailableWhenSaved);

            fileChanged = storage.forEach(this, Sample::markAvailableTill, forced, includeUnavailable);

            final boolean changed = CollectionUtils.forEachNot(this, Sample::isAvailable, Sample::markDeleted);
            if (changed) markVisibleExternalSampleIdsDirty();
            if (changed) deletionsPending.set(true);

            return fileChanged;
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    void removeDeletedFromMemory() {
        // Clears the flag before scanning, so a later detection can set it again.
        if (!deletionsPending.getAndSet(false)) return;
        boolean changed = false;
        for (final Iterator<Sample> it = set.iterator(); it.hasNext(); ) {
            final Sample sample = it.next();
            if (!sample.isDeleted()) continue;
            it.remove();
            changed = true;
        }
        if (changed) changeListeners.fire(this);
    }

    /**
     * Only for samples that are neither saved nor already deleted. The sample leaves the set, the
     * id cache and the unsaved queue, and its size is subtracted from unsavedBytes.
     */
    public void deleteUnsaved(final Sample sample) throws DataStoreException {
        if (sample.isSaved()) throw new DataStoreException("sample.isSaved()");
        if (sample.isDeleted()) throw new DataStoreException("sample.isDeleted()");
        sample.markDeleted();
        if (!set.remove(sample)) throw new DataStoreException("");
        markVisibleExternalSampleIdsDirty();
        unsavedSamples.remove(sample);
        unsavedBytes.addAndGet(-sample.getMemorySize());
    }

    void close() {
        storage.close();
    }

    /**
     * Writes at once through storage.updateAll instead of queueing for flush; the id cache is
     * invalidated first.
     */
    public void makeInvisible(final Sample sample) throws DataStoreException {
        markVisibleExternalSampleIdsDirty();
        sample.markInvisible();
        try {
            storage.updateAll(new Sample[]{sample});
        } catch (final Exception e) {
            throw DataStoreException.convert(e);
        }
    }
}
