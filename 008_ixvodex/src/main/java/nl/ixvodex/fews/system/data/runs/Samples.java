/*
 * Keeps the in-memory set of samples and keeps it in step with a SamplesStorage. refresh runs a
 * storage scan whose callback adds stored records, replaces older in-memory versions with newer
 * ones, and links unsaved samples to their stored rows. add, updateProperties and convertObsolete
 * put new or changed samples on two queues, and flush writes those queues to storage under a write
 * lock. A lazily built index of visible external sample ids is dropped whenever visibility or
 * deletion changes, and it is rebuilt on the next lookup. detectDeleted marks samples that storage
 * no longer reports as deleted, and removeDeletedFromMemory later drops them from the set.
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
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Samples implements Iterable<Sample>, CollectionMemorySizeProvider {
    public static final Clasz<Samples> clasz = Clasz.get(Samples.class);
    private static final Logger log = LogManager.getLogger();

    private final SamplesStorage storage;
    private final AutoLock writeLock = new AutoLock();
    private final ExternalTables externalTables;
    private final SystemActivityDescriptors systemActivityDescriptors;

    /**
     * Buckets are keyed by a hash of a key string and an external time. Lookups pass that hash
     * together with a predicate that picks the sample within the bucket.
     */
    private final ConcurrentEntrySet<Sample> set = new ConcurrentEntrySet<>();
    /**
     * A null value means the index must be rebuilt from the set. It is read and written only
     * inside the synchronized methods below.
     */
    private ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = null;
    private final ConcurrentLinkedQueue<Sample> unsavedSamples = new ConcurrentLinkedQueue<>();
    private final ConcurrentLinkedQueue<Sample> unsavedUpdates = new ConcurrentLinkedQueue<>();
    /**
     * Sum of the memory sizes of the samples offered to the two queues. flush resets it to zero
     * and deleteUnsaved subtracts from it.
     */
    private final AtomicLong unsavedBytes = new AtomicLong(0L);
    /**
     * Next sample id to hand out for newIntIdSystemActivityDescriptor, the descriptor createId
     * last saw.
     */
    private final AtomicInteger newIntId = new AtomicInteger(0);
    /**
     * Samples created in memory all take the row id -2 from this counter. The scan callback
     * replaces it with the stored row id when it meets the same version.
     */
    private final AtomicInteger unsavedRowId = new AtomicInteger(-2);
    /**
     * Set by detectDeleted when it marks any sample deleted. removeDeletedFromMemory consumes it.
     */
    private final AtomicBoolean deletionsPending = new AtomicBoolean(false);

    private SystemActivityDescriptor newIntIdSystemActivityDescriptor = null;

    private final Listeners<Samples> changeListeners;
    /**
     * Set by the scan callback when an obsolete stored record matches a sample that is still
     * unsaved. It is reset at the start of each scan.
     */
    private boolean obsoleteSampleDetected = false;

    // detection
    private boolean changeDetected = false;
    private final AutoLock detectDeletedLock = new AutoLock();

    public Samples(
        SamplesStorage storage,
        SystemActivityDescriptors systemActivityDescriptors,
        ExternalTables externalTables,
        ListenersFactory listenersFactory
    ) {
        Arguments.require
            .notNull(storage)
            .notNull(systemActivityDescriptors)
            .notNull(externalTables);

        this.storage = storage;
        this.externalTables = externalTables;
        this.systemActivityDescriptors = systemActivityDescriptors;
        this.changeListeners = listenersFactory.get();
    }

    /**
     * The storage calls back once per stored record. maxModificationTime and availabilityTest are
     * passed on unchanged.
     */
    void refresh(long maxModificationTime, boolean availabilityTest) throws Exception {
        changeDetected = false;

        storage.continueScan(
            systemActivityDescriptors,
            this,
            callback,
            maxModificationTime,
            availabilityTest
        );

        if (changeDetected) changeListeners.fire(this);
    }

    public void addChangeListener(Object owner, Listener<Samples> listener) {
        changeListeners.add(owner, listener);
    }

    public void fireChangeEvent() {
        changeListeners.fire(this);
    }

    @Override
    public long getMemorySize() {
        // Adds the shallow size of this object, the set's own table, every sample, and whatever
        // the storage reports.
        long memorySize = clasz.getShallowMemorySize() + set.getShallowMemUsage();
        for (Sample sample : set) {
            memorySize += sample.getMemorySize();
        }
        return memorySize + storage.getMemorySize();
    }

    /**
     * Returns true if a visible, not deleted sample with the given external sample id is known.
     * The ids are kept in a lazily built index that is rebuilt after it has been marked dirty.
     */
    public boolean containsVisibleExternalSampleId(String externalSampleId) {
        ConcurrentExtendOnlyHashSet<String> externalSampleIds = getVisibleExternalSampleIds();
        return externalSampleIds.contains(externalSampleId);
    }

    /**
     * Being synchronized means concurrent first callers build the index only once. A later
     * markVisibleExternalSampleIdsDirty makes the next call rebuild it from the current set.
     */
    private synchronized ConcurrentExtendOnlyHashSet<String> getVisibleExternalSampleIds() {
        ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = this.visibleExternalSampleIds;
        if (visibleExternalSampleIds != null) return visibleExternalSampleIds;

        visibleExternalSampleIds = new ConcurrentExtendOnlyHashSet<>();
        for (Sample sample : set) if (sample.isVisible() && !sample.isDeleted())  visibleExternalSampleIds.intern(sample.getExternalSampleId());

        this.visibleExternalSampleIds = visibleExternalSampleIds;
        return visibleExternalSampleIds;
    }

    private synchronized void registerVisibleExternalSampleId(String externalSampleId) {
        ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = this.visibleExternalSampleIds;
        // If the index has not been built yet there is nothing to extend, because the next build
        // reads the id from the set.
        if (visibleExternalSampleIds == null) return;

        visibleExternalSampleIds.intern(externalSampleId);
    }

    private synchronized void markVisibleExternalSampleIdsDirty() {
        this.visibleExternalSampleIds = null;
    }

    /**
     * Rejects a second sample with the same external id, external time and location by throwing
     * IllegalArgumentException. Otherwise the new sample gets a fresh sample id, a time that is
     * unique for its location and external time, synch level 0, removal time YEAR3000 and visible
     * set to true.
     */
    public Sample add(SystemActivityDescriptor systemActivityDescriptor, String externalSampleId, long externalTime, Location location, Properties properties, RegionConfig regionConfig) throws DataStoreException {
        {
            SamplesQuery query = new SamplesQuery();
            query.setExternalSampleId(externalSampleId);
            query.setExternalTime(externalTime);
            query.setLocationId(location.getPersistentId());
            if (get(query) != null)
                throw new IllegalArgumentException("There is already a sample for location " + location.getId() + " and external sample  time " + DateUtils.toString(externalTime));
        }

        long time = getNewSampleTime(location, externalTime);
        int id = createId(systemActivityDescriptor);
        Sample sample = new Sample(
            unsavedRowId.get(),
            systemActivityDescriptor,
            id,
            externalSampleId,
            VirtualTime.currentTimeMillis(),
            0,
            DateUtils.YEAR3000,
            time,
            externalTime,
            location.getPersistentId(),
            true, properties
        );

        // The sample goes into the set, the visible-id index and the unsaved queue before the
        // external table is touched. A failure there is converted to DataStoreException after
        // those steps have already happened.
        set.extend(sample);
        registerVisibleExternalSampleId(externalSampleId);
        unsavedSamples.offer(sample);
        unsavedBytes.addAndGet(sample.getMemorySize());
        if (externalTables.getSamplesTable() != null) {
            try {
                externalTables.getSamplesTable().addIfAbsent(sample, location, regionConfig);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
        changeListeners.fire(this);
        return sample;
    }

    /**
     * Equal properties are a no-op and fire no event.
     */
    public void updateProperties(SystemActivityDescriptor systemActivityDescriptor, Sample sample, Properties properties) {
        Arguments.require.notNull(systemActivityDescriptor).notNull(sample).notNull(properties);
        if (sample.getProperties().equals(properties)) return;

        // A sample still carrying the unsaved row id is not changed in place. A copy with a new
        // sample id replaces it in the set and is queued as a new sample, keeping the synch level,
        // time, external time and location. A stored sample is instead changed in place and queued
        // as an update.
        if (sample.getRowId() == -2L) {
            int newSampleId = createId(systemActivityDescriptor);
            Sample newSample = new Sample(
                unsavedRowId.get(),
                systemActivityDescriptor,
                newSampleId,
                sample.getExternalSampleId(),
                VirtualTime.currentTimeMillis(),
                sample.getSynchLevel(),
                DateUtils.YEAR3000,
                sample.getTime(),
                sample.getExternalTime(),
                sample.getLocationId(),
                true, properties
            );

            set.remove(sample);
            set.extend(newSample);
            unsavedSamples.offer(newSample);
            unsavedBytes.addAndGet(newSample.getMemorySize());
            changeListeners.fire(this);
        } else {
            sample.setModificationTime(VirtualTime.currentTimeMillis());
            sample.setProperties(properties);
            unsavedUpdates.offer(sample);
            unsavedBytes.addAndGet(sample.getMemorySize());
            changeListeners.fire(this);
        }
    }

    /**
     * Queued new samples are written with storage.addAll before queued updates are written with
     * updateAll. Both happen under writeLock, which is taken interruptibly.
     */
    public void flush() throws DataStoreException {
        writeLock.lockInterruptibly(() -> {
            RunUtils.flush(
                unsavedSamples,
                Sample::getSystemActivityDescriptor,
                Sample.clasz,
                storage::addAll
            );
            RunUtils.flush(
                unsavedUpdates,
                Sample::getSystemActivityDescriptor,
                Sample.clasz,
                storage::updateAll
            );
            unsavedBytes.set(0);
        });
    }

    /**
     * When the descriptor differs from the previous call, the counter is raised past the highest
     * sample id that this descriptor already has in the set. The counter is never lowered. For
     * example, with the counter at 0 and the descriptor owning ids 3 and 7, the counter becomes 8,
     * so this call returns 8 and the next returns 9.
     */
    private synchronized int createId(SystemActivityDescriptor systemActivityDescriptor) {
        if (this.newIntIdSystemActivityDescriptor == null || !this.newIntIdSystemActivityDescriptor.equals(systemActivityDescriptor)) {
            this.newIntIdSystemActivityDescriptor = systemActivityDescriptor;
            for (final Sample sample : this.set)
                if (sample.getSystemActivityDescriptor().equals(systemActivityDescriptor))
                    if (sample.getSampleId() >= newIntId.get())
                        newIntId.set(sample.getSampleId() + 1);
        }
        return newIntId.getAndIncrement();
    }

    public int size() {
        return set.size();
    }

    public int getMaxElementsPerBucket() {
        return set.getMaxElementsPerBucket();
    }

    public boolean isEmpty() {
        return set.isEmpty();
    }

    /**
     * Returns externalTime when no sample shares the location and external time. Otherwise it
     * returns one second after the latest such time. For example, with existing times T and
     * T+1000, the result is T+2000.
     */
    private long getNewSampleTime(Location location, long externalTime) {
        final String locationId = location.getPersistentId();

        final long[] maxTime = { Long.MIN_VALUE };
        final int targetHashCode = Sample.calculateHashCode(locationId, externalTime);
        // the predicate never matches; it only collects the latest time of samples with the same location and external time
        this.set.get(targetHashCode, sample -> {
            if (sample.getExternalTime() != externalTime) return false;
            if (!TextUtils.equals(sample.getLocationId(), locationId)) return false;

            maxTime[0] = Math.max(maxTime[0], sample.getTime());
            return false;
        });

        if (maxTime[0] == Long.MIN_VALUE) return externalTime;
        return maxTime[0] + 1000L;
    }

    /**
     * The query's hashCode selects the bucket and the query itself acts as the predicate, so both
     * must agree with how Sample hashes.
     */
    public Sample get(SamplesQuery query) {
        return set.get(query.hashCode(), query);
    }

    /**
     * Looks up the bucket for the hash of the second argument and externalTime, returns null if
     * that bucket is empty, and otherwise returns the sample whose row id equals rowId.
     */
    public Sample get(long rowId, String externalSampleId, long externalTime) {
        final int targetHashcode = Sample.calculateHashCode(externalSampleId, externalTime);
        if (!set.containsHashCode(targetHashcode)) return null;

        return set.get(targetHashcode, Sample::getRowId, rowId);
    }

    /**
     * Changes searchSample in place: it is restricted to visible samples, pinned to the series'
     * location, and then given each step's time in turn. Steps flagged 10 are not looked up.
     */
    public void find(SamplesQuery searchSample, TimeSeriesArray timeSeries, Set<Sample> selectedSamples) {
        Arguments.require.notNull(searchSample);

        final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();

        searchSample.setOnlyVisible(true);
        searchSample.setLocation(header.getLocation());

        for (int i = 0, n = timeSeries.size(); i < n; i++) {
            byte flag = timeSeries.getFlag(i);
            if (flag != 10) {
                searchSample.setTime(timeSeries.getTime(i));
                Sample match = set.get(searchSample.hashCode(), searchSample);
                if (match != null) selectedSamples.add(match);

            }
        }
    }

    /**
     * Does nothing unless the last scan flagged an obsolete match. Unsaved samples whose
     * descriptor is, by reference, one of tobeDeletedDescriptors are taken out of the set. They
     * are recreated under the task run's descriptor with new ids and synch level 0, and then
     * written at once through flush.
     */
    public void convertObsolete(TaskRunDescriptor taskRunDescriptor, SystemActivityDescriptor[] tobeDeletedDescriptors) throws DataStoreException {
        if (!obsoleteSampleDetected) return;

        List<Sample> obsoleteList = null;
        for (Iterator<Sample> iterator = set.iterator(); iterator.hasNext();) {
            Sample sample = iterator.next();
            if (sample.getRowId() != -2) continue;

            SystemActivityDescriptor sad = sample.getSystemActivityDescriptor();
            if (!ObjectArrayUtils.containsReference(tobeDeletedDescriptors, sad)) continue;

            if (obsoleteList == null) obsoleteList = new ArrayList<>(1);
            iterator.remove();
            obsoleteList.add(sample);
        }

        if (obsoleteList == null) return;

        for (Sample unsaved : obsoleteList) {
            int id = createId(taskRunDescriptor.getSystemActivityDescriptor());
            Sample converted = new Sample(
                unsavedRowId.get(),
                taskRunDescriptor.getSystemActivityDescriptor(),
                id,
                unsaved.getExternalSampleId(),
                VirtualTime.currentTimeMillis(),
                0,
                DateUtils.YEAR3000,
                unsaved.getTime(),
                unsaved.getExternalTime(),
                unsaved.getLocationId(),
                true,
                unsaved.getProperties()
            );

            set.extend(converted);
            unsavedSamples.offer(converted);
            unsavedBytes.addAndGet(converted.getMemorySize());
        }
        flush();
    }

    @Override public Iterator<Sample> iterator() {
        return set.iterator();
    }

    public void compactIndexFiles() throws Exception {
        storage.compactIndexFiles(this);
    }

    // availability

    boolean detectDeleted(boolean mustScan, boolean scanNow) throws DataStoreException {
        try (AutoLock ignored = detectDeletedLock.lockInterruptibly()) {
            set.forEach(Sample::markUnavailableWhenSaved);

            boolean scanned = storage.forEach(this, Sample::markAvailable, mustScan, scanNow);

            boolean deleted = CollectionUtils.forEachNot(this, Sample::isAvailable, Sample::markDeleted);
            if (deleted) markVisibleExternalSampleIdsDirty();

            if (deleted) deletionsPending.set(true);

            return scanned;
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * getAndSet means only one caller handles a given batch of deletions. Listeners fire once if
     * anything was removed.
     */
    void removeDeletedFromMemory() {
        if (!deletionsPending.getAndSet(false)) return;

        boolean eventFired = false;
        for (Sample sample : set) {
            if (!sample.isDeleted()) continue;

            set.remove(sample);
            eventFired = true;
        }
        if (eventFired) changeListeners.fire(this);
    }

    /**
     * Allowed only for an unsaved, not yet deleted sample that is still in the set. It also takes
     * the sample off the unsaved queue and subtracts its size from unsavedBytes.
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

    /**
     * Storage errors on close are logged, not rethrown.
     */
    void close() {
        try {
            storage.close(this);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * The change is written to storage right away through updateAll, not through the unsaved
     * queues.
     */
    public void makeInvisible(Sample sample) throws DataStoreException {
        markVisibleExternalSampleIdsDirty();
        sample.markInvisible();

        try {
            storage.updateAll(new Sample[] { sample });
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    public boolean isCompactIndexFilesRequired() {
        return storage.isCompactIndexFilesRequired(set.size());
    }

    // inner

    private final SamplesStorage.ScanCallBack callback = new SamplesStorage.ScanCallBack() {

        private Sample sample;
        private boolean obsolete;

        public void initialize(ObjectArrayHashSet set, long maxModificationTime) {
            obsoleteSampleDetected = false;
        }

        public void initialize(long rowId, int sampleId, SystemActivityDescriptor systemActivityDescriptor, String externalSampleId, long modificationTime, int synchLevel, long removalTime, long time, long externalTime, String locationId, boolean visible) {
            // find
            sample = get(rowId, locationId, externalTime);

            // Records with an obsolete descriptor are skipped together with their following update
            // and updated calls. A match on a sample that is still unsaved is remembered so that
            // convertObsolete can act on it.
            if (systemActivityDescriptor.isObsolete()) {
                obsolete = true;
                if (sample != null && sample.getRowId() == -2) obsoleteSampleDetected = true;
                return;
            } else {
                obsolete = false;
            }

            // got new
            if (sample == null) {
                changeDetected = true;
                // A sample built from a record has null properties until the following update call
                // supplies them.
                sample = new Sample(
                    rowId,
                    systemActivityDescriptor,
                    sampleId,
                    externalSampleId,
                    modificationTime,
                    synchLevel,
                    removalTime,
                    time,
                    externalTime,
                    locationId,
                    visible,
                    null
                );
                set.extend(sample);
                if (visible) registerVisibleExternalSampleId(externalSampleId);

                return;
            }

            // record is older than the known sample (further ignore this record)
            int result = Long.compare(sample.getModificationTime(), modificationTime);
            if (result > 0) {
                sample = null;
                return;
            }

            // record is newer than the known sample; replace it with the stored state
            if (result < 0) {
                changeDetected = true;
                set.remove(sample);
                sample = new Sample(
                    rowId,
                    systemActivityDescriptor,
                    sampleId,
                    externalSampleId,
                    modificationTime,
                    synchLevel,
                    removalTime,
                    time,
                    externalTime,
                    locationId,
                    visible,
                    null
                );
                set.extend(sample);
                markVisibleExternalSampleIdsDirty();
                return;
            }

            // same version: link the stored row to the known sample
            sample.setRowId(rowId);
            // A sample already marked removed takes over the stored modification time.
            if (sample.isRemoved()) sample.setModificationTime(modificationTime);

            assert sample.getSampleId() == sampleId;
            assert TextUtils.equals(sample.getExternalSampleId(), externalSampleId);
        }

        public void update(long rowId, Properties properties) {
            if (obsolete) return;
            if (sample == null) return;
            assert sample.getRowId() == rowId;

            // got new properties of known sample
            if (properties.equals(sample.getProperties())) return;
            sample.setProperties(properties);
            changeDetected = true;
        }

        public void updated(long rowId, long removalTime) {
            if (obsolete) return;
            if (sample == null) return;
            assert sample.getRowId() == rowId;

            // The sample is marked removed at the stored removal time, and the visible-id index is
            // dropped so that the next lookup rebuilds it.
            sample.markRemoved(removalTime);
            markVisibleExternalSampleIdsDirty();

            changeDetected = true;
        }

        public void end() {
        }
    };
}
