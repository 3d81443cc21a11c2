/*
 * Keeps an in-memory, concurrently readable set of samples backed by a SamplesStorage. Samples
 * enter the set through the storage scan callback during refresh, or through add, updateProperties
 * and convertObsolete. These three queue new or changed samples and count their bytes until flush
 * hands them to storage. Lookups go through the set by the location-and-minute hash plus a filter,
 * so queries must hash the same way Sample does. Change listeners are fired after scans that found
 * something and after in-memory changes. Sample ids are handed out per system activity descriptor
 * by a synchronized counter.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.tables.external.ExternalTables;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionMemorySizeProvider;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

public final class Samples implements Iterable<Sample>, CollectionMemorySizeProvider {

    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(Samples.class);
    private final SamplesStorage storage;
    private final ExternalTables externalTables;
    /**
     * Holds every known sample, both scanned and created locally but not yet flushed.
     */
    private final ConcurrentEntrySet<Sample> set = new ConcurrentEntrySet<>();
    /**
     * Newly created samples waiting for storage.addAll in flush.
     */
    private final ConcurrentLinkedQueue<Sample> unsavedSamples = new ConcurrentLinkedQueue<>();
    /**
     * Existing samples whose properties changed, waiting for storage.updateAll.
     */
    private final ConcurrentLinkedQueue<Sample> unsavedUpdates = new ConcurrentLinkedQueue<>();
    /**
     * Running size of queued samples. add flushes once it passes 2 MiB, and flush resets it to
     * zero.
     */
    private final AtomicLong unsavedBytes = new AtomicLong(0);
    /**
     * Next sample id for newIntIdSystemActivityDescriptor. createId raises it when the descriptor
     * changes.
     */
    private final AtomicInteger newIntId = new AtomicInteger(0);
    /**
     * Counts down to give each locally created sample its own negative local id.
     */
    private final AtomicInteger unsavedLocalIntId = new AtomicInteger(Sample.OBSOLETE_LOCAL_INT_ID);
    private final SystemActivityDescriptors systemActivityDescriptors;
    private SystemActivityDescriptor newIntIdSystemActivityDescriptor = null;
    private final Listeners<Samples> changeListeners;
    /**
     * Set by the scan callback when a sample with the obsolete local id is loaded. convertObsolete
     * returns at once while it is false.
     */
    private boolean obsoleteSampleDetected = false;
    private boolean changeDetected = false;
    /**
     * Builds each scanned record with the scan constructor. A saved sample replaces the set's
     * existing entry for it through remove followed by addNew. An unsaved one has its new mark
     * cleared and is put into the set.
     */
    private final SamplesStorage.ScanCallBack callback = new SamplesStorage.ScanCallBack() {
        @Override
        public void processScanResult(int localIntId,
                                      SystemActivityDescriptor systemActivityDescriptor,
                                      int sampleId,
                                      String externalSampleId,
                                      long modificationTime,
                                      int synchLevel,
                                      long expiryTime,
                                      long externalTime,
                                      String locationId,
                                      boolean visible,
                                      long propertiesDiskSize) {
            Sample sample = new Sample(localIntId, systemActivityDescriptor, sampleId, externalSampleId,
                    modificationTime, synchLevel, expiryTime, externalTime, locationId, visible, propertiesDiskSize);

            if (sample.isSaved()) {
                if (sample.getLocalIntId() == Sample.OBSOLETE_LOCAL_INT_ID) obsoleteSampleDetected = true;
                set.remove(sample);
                if (!sample.isDeleted()) set.addNew(sample);
            } else {
                sample.clearNewMark();
                set.put(sample);
            }

            changeDetected = true;
        }
    };

    public Samples(SamplesStorage storage, SystemActivityDescriptors systemActivityDescriptors,
                   ExternalTables externalTables, ListenersFactory listenersFactory) {
        Arguments.require.notNull(storage).notNull(systemActivityDescriptors).notNull(externalTables);
        this.storage = storage;
        this.externalTables = externalTables;
        this.systemActivityDescriptors = systemActivityDescriptors;
        changeListeners = listenersFactory.create();
    }

    /**
     * Resets the change flag, lets the storage scan feed the callback, and fires listeners once if
     * any record arrived.
     */
    void refresh() throws DataStoreException {
        changeDetected = false;
        storage.continueScan(systemActivityDescriptors, callback);
        if (changeDetected) changeListeners.fire(this);
    }

    /**
     * Empties the in-memory set before storage resets, so the next refresh reloads from the
     * replacement storage.
     */
    public void afterStorageReplaced() throws DataStoreException { // event fired
        set.clear();
        storage.afterStorageReplaced();
        changeListeners.fire(this);
    }

    public void addChangeListener(Object owner, Listener<Samples> listener) {
        changeListeners.add(owner, listener);
    }

    public void fireChangeEvent() {
        changeListeners.fire(this);
    }

    /**
     * Adds the set's own overhead, every sample's size and the storage's size.
     */
    public long getMemorySize() {
        long res = SHALLOW_MEMORY_SIZE;
        res += set.getShallowMemUsage();
        for (Sample sample : set) res += sample.getMemorySize();
        res += storage.getMemorySize();
        return res;
    }

    /**
     * Rejects a second sample with the same external id, external time and location. It then picks
     * a time, takes the next id for the descriptor and queues the new sample as unsaved.
     */
    public Sample add(
            SystemActivityDescriptor systemActivityDescriptor,
            String externalSampleId,
            long externalTime,
            Location location,
            Properties sampleProperties) throws DataStoreException {
        SamplesQuery query = new SamplesQuery();
        query.setExternalSampleId(externalSampleId);
        query.setExternalTime(externalTime);
        query.setLocationId(location.getId());
        Sample existing = get(query);
        if (existing != null)
            throw new IllegalArgumentException("There is already a sample for location " + location.getId()
                    + " and external sample  time " + DateUtils.toString(externalTime));
        // Another sample at the same location and external time, even with a different external
        // id, pushes this one a second later.
        long time = getNewSampleTime(location.getId(), externalTime);
        int id = createId(systemActivityDescriptor);
        Sample res = new Sample(unsavedLocalIntId.getAndDecrement(), systemActivityDescriptor, id, externalSampleId,
                DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis()),
                0, DateUtils.YEAR3000, time, externalTime, location.getId(), true, sampleProperties);

        // Flushes when more than 100 samples are queued or more than 2 MiB is counted. This runs
        // before the new sample is queued, so its bytes count toward the next batch.
        if (unsavedSamples.size() > 100 || unsavedBytes.get() > 2 * 1024 * 1024)
            flush(); // call before increasing unsaved bytes
        set.addNew(res);
        unsavedSamples.offer(res);
        unsavedBytes.addAndGet(res.getMemorySize());
        // Also records the sample in the external samples table when one is configured.
        if (externalTables.getSamplesTable() != null) externalTables.getSamplesTable().addIfAbsent(res, location);
        changeListeners.fire(this);
        return res;
    }

    /**
     * Does nothing when the properties are equal. An obsolete sample is replaced by a new unsaved
     * sample under the given descriptor with a fresh id, keeping its external id, times, location
     * and synch level. Any other sample is changed in place and queued as an update.
     */
    public void updateProperties(SystemActivityDescriptor systemActivityDescriptor, Sample sample, Properties properties) {
        Arguments.require
                .notNull(systemActivityDescriptor)
                .notNull(sample)
                .notNull(properties);

        if (sample.getProperties().equals(properties)) return;

        if (sample.getLocalIntId() == Sample.OBSOLETE_LOCAL_INT_ID) {
            int id = createId(systemActivityDescriptor);
            Sample newSample = new Sample(unsavedLocalIntId.getAndDecrement(), systemActivityDescriptor, id,
                    sample.getExternalSampleId(), DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis()),
                    sample.getSynchLevel(), DateUtils.YEAR3000, sample.getTime(), sample.getExternalTime(),
                    sample.getLocationId(), true, properties);

            set.remove(sample);
            set.addNew(newSample);
            unsavedSamples.offer(newSample);
            unsavedBytes.addAndGet(newSample.getMemorySize());
            changeListeners.fire(this);

            return;
        }

        // Bumps the modification time to the current virtual time in whole seconds, matching the
        // constructor's rule.
        sample.setModificationTime(DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis()));
        sample.setProperties(properties);
        unsavedUpdates.offer(sample);
        unsavedBytes.addAndGet(sample.getMemorySize());
        changeListeners.fire(this);
    }

    /**
     * Writes queued inserts before queued updates, then resets the byte count.
     */
    public void flush() throws DataStoreException {
        RunUtils.flush(unsavedSamples, samples -> storage.addAll(samples.toArray(new Sample[samples.size()])));
        RunUtils.flush(unsavedUpdates, samples -> storage.updateAll(samples.toArray(new Sample[samples.size()])));
        unsavedBytes.set(0);
    }

    /**
     * Synchronized so concurrent callers never receive the same id. Repeated calls for the same
     * descriptor just increment. On a switch, the counter is raised above the highest sample id
     * that descriptor has in the set, never lowered. For example, if the counter is at 9 and
     * descriptor B's highest id is 3, B next gets 9.
     */
    private synchronized int createId(SystemActivityDescriptor systemActivityDescriptor) {
        if (newIntIdSystemActivityDescriptor != null
                && newIntIdSystemActivityDescriptor.equals(systemActivityDescriptor)) {
            return newIntId.getAndIncrement();
        }

        newIntIdSystemActivityDescriptor = systemActivityDescriptor;
        for (Sample sample : set) {
            if (!sample.getSystemActivityDescriptor().equals(systemActivityDescriptor)) continue;
            if (sample.getSampleId() >= newIntId.get()) newIntId.set(sample.getSampleId() + 1);
        }

        return newIntId.getAndIncrement();
    }

    public int size() {
        return set.size();
    }

    public boolean isEmpty() {
        return set.isEmpty();
    }

    /**
     * Returns externalTime when no sample in the bucket shares this location and external time,
     * otherwise one second after the latest time among them. Samples loaded by a scan keep time
     * Long.MIN_VALUE and leave the maximum unchanged.
     */
    private long getNewSampleTime(String locationId, long externalTime) {
        long[] res = {Long.MIN_VALUE};
        Filter<Sample> query = sample -> {
            if (sample.getExternalTime() != externalTime) return false;
            if (!TextUtils.equals(sample.getLocationId(), locationId)) return false;
            res[0] = Math.max(res[0], sample.getTime());
            // Always rejects, so the set visits every candidate in the bucket while the filter
            // collects the maximum time.
            return false;
        };
        set.get(Sample.calculateHashCode(locationId, externalTime), query);
        if (res[0] == Long.MIN_VALUE) return externalTime;
        return res[0] + 1000L;
    }

    /**
     * Searches the bucket for query.hashCode() and returns the sample the query accepts, or null.
     */
    public Sample get(SamplesQuery query) {
        return set.get(query.hashCode(), query);
    }

    /**
     * Reuses the buffer query for every time step of the series, adding each sample found at the
     * header's location to res. The header must be a FewsTimeSeriesHeader or the cast fails.
     */
    public void find(SamplesQuery buffer, TimeSeriesArray timeSeriesArray, Set<Sample> res) {
        Arguments.require.notNull(buffer);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        buffer.setLocation(header.getLocation());
        for (int i = 0, n = timeSeriesArray.size(); i < n; i++) {
            buffer.setTime(timeSeriesArray.getTime(i));
            Sample sample = set.get(buffer.hashCode(), buffer);
            if (sample != null) res.add(sample);
        }
    }

    public void convertObsolete(TaskRunDescriptor importAmalgamateTaskRunDescriptor,
                                SystemActivityDescriptor[] systemActivityDescriptors
    ) throws DataStoreException {
        if (!obsoleteSampleDetected) return;
        List<Sample> obsoleteSamples = null;
        // Takes out only obsolete samples whose descriptor appears by reference in the given
        // array.
        for (Iterator<Sample> it = set.iterator(); it.hasNext(); ) {
            Sample sample = it.next();
            if (sample.getLocalIntId() != Sample.OBSOLETE_LOCAL_INT_ID) continue;
            if (!ObjectArrayUtils.containsReference(systemActivityDescriptors, sample.getSystemActivityDescriptor())) continue;
            if (obsoleteSamples == null) obsoleteSamples = new ArrayList<>(1);
            it.remove();
            obsoleteSamples.add(sample);
        }
        if (obsoleteSamples == null) return;

        // Re-creates each one under the import amalgamate run's descriptor with a fresh id, synch
        // level 0 and expiry YEAR3000, keeping its times, location, external id and properties.
        // All of them are then flushed at once.
        for (Sample sample : obsoleteSamples) {
            int id = createId(importAmalgamateTaskRunDescriptor.getSystemActivityDescriptor());
            Sample res = new Sample(unsavedLocalIntId.getAndDecrement(), importAmalgamateTaskRunDescriptor.getSystemActivityDescriptor(), id,
                    sample.getExternalSampleId(), DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis()),
                    0, DateUtils.YEAR3000, sample.getTime(), sample.getExternalTime(), sample.getLocationId(), true, sample.getProperties());

            set.addNew(res);
            unsavedSamples.offer(res);
            unsavedBytes.addAndGet(res.getMemorySize());
        }
        flush();
    }

    @Override
    public Iterator<Sample> iterator() {
        return set.iterator();
    }

    /**
     * Refreshes expiry times and drops samples storage no longer has before storage compacts its
     * cache files.
     */
    public void compactCacheFiles() throws DataStoreException {
        updateExpiryTimesAndRemoveDeletedFromMemory();
        storage.compactCacheFiles(this);

    }

    public void updateExpiryTimesAndRemoveDeletedFromMemory() throws DataStoreException {
        set.forEach(Sample::clearNewMark);
        boolean removed = false;
        Map<Sample, Long> expiryTimes = storage.getExpiryTimes(this);
        for (Iterator<Sample> it = set.iterator(); it.hasNext(); ) {
            Sample sample = it.next();
            // A saved sample missing from storage's expiry map is marked deleted and dropped from
            // memory. Unsaved samples stay because storage does not hold them yet.
            Long expiryTime = expiryTimes.get(sample);
            if (expiryTime == null) {
                if (sample.isNew()) continue;
                if (!sample.isSaved()) continue;
                sample.markDeleted();
                it.remove();
                removed = true;
            } else {
                sample.setExpiryTime(expiryTime);
            }
        }

        // Listeners fire only when at least one sample was removed.
        if (removed) changeListeners.fire(this);
    }

    /**
     * Only for samples not yet saved or deleted. The sample is marked deleted before removal and
     * leaves the insert queue with its bytes subtracted. If it was not in the set, an exception is
     * thrown after it has already been marked.
     */
    public void deleteUnsaved(Sample sample) throws DataStoreException {
        if (sample.isSaved()) throw new DataStoreException("sample.isSaved()");
        if (sample.isDeleted()) throw new DataStoreException("sample.isDeleted()");
        sample.markDeleted();
        boolean successful = set.remove(sample);
        if (!successful) throw new DataStoreException("");
        unsavedSamples.remove(sample);
        unsavedBytes.addAndGet(-sample.getMemorySize());
    }

    /**
     * Closes only the underlying storage and does not flush queued samples.
     */
    void close() throws DataStoreException {
        storage.close();
    }
}
