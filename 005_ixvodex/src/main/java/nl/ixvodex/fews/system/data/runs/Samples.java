/*
 * Keeps an in-memory, concurrently readable set of Sample records that mirrors a SamplesStorage
 * and writes local changes back to it. refresh lets the storage scan push found or changed records
 * through the private ScanCallBack, which sets changeDetected so listeners fire once per refresh.
 * add, updateProperties and convertObsolete create samples with negative row ids and queue them in
 * unsavedSamples or unsavedUpdates, and flush writes these queues under writeLock. A lazily built
 * set of visible external sample ids is dropped whenever visibility or ids may change.
 * detectDeleted marks samples missing from storage as deleted, and a later removeDeletedFromMemory
 * call drops them from the set.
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
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.ListenersFactory;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Predicate;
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
	private final ConcurrentEntrySet<Sample> set = new ConcurrentEntrySet<>(Sample.clasz);
	/**
	 * Null means not built yet; getVisibleExternalSampleIds builds it on first use and
	 * markVisibleExternalSampleIdsDirty resets it to null so the next lookup rebuilds it.
	 */
	private ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = null;

	/**
	 * New samples wait here for storage.addAll in flush, while unsavedUpdates holds existing
	 * samples whose properties changed and that go to storage.updateAll.
	 */
	private final ConcurrentLinkedQueue<Sample> unsavedSamples = new ConcurrentLinkedQueue<>();
	private final ConcurrentLinkedQueue<Sample> unsavedUpdates = new ConcurrentLinkedQueue<>();

	/**
	 * Running estimate of the memory held by queued samples; flush resets it to zero and
	 * deleteUnsaved subtracts the removed sample.
	 */
	private final AtomicLong unsavedBytes = new AtomicLong(0);

	/**
	 * Next sample id for the descriptor cached in newIntIdSystemActivityDescriptor; createId
	 * raises it when the descriptor changes.
	 */
	private final AtomicInteger newIntId = new AtomicInteger(0);
	/**
	 * Unsaved samples get negative row ids counting down from -3, so two unsaved samples never
	 * share a row id.
	 */
	private final AtomicInteger unsavedRowId = new AtomicInteger(-3);
	/**
	 * Set by detectDeleted when it marks something deleted, and consumed by
	 * removeDeletedFromMemory so the sweep runs only after a detection.
	 */
	private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
	private SystemActivityDescriptor newIntIdSystemActivityDescriptor = null;

	private final Listeners<Samples> changeListeners;

	private boolean obsoleteSampleDetected = false;
	/**
	 * Reset at the start of refresh and set by the callback methods, so refresh fires listeners
	 * only if the scan changed something.
	 */
	private boolean changeDetected = false;

	private final AutoLock detectDeletedLock = new AutoLock();

	public Samples(SamplesStorage storage, SystemActivityDescriptors systemActivityDescriptors,
				   ExternalTables externalTables, ListenersFactory listenersFactory) {
		Arguments.require.notNull(storage);
		Arguments.require.notNull(systemActivityDescriptors);
		Arguments.require.notNull(externalTables);
		this.storage = storage;
		this.externalTables = externalTables;
		this.systemActivityDescriptors=systemActivityDescriptors;
		this.changeListeners = listenersFactory.get();
	}

	/**
	 * The callback passed here is the inner ScanCallBack, which adds, updates and removes samples
	 * in the set while the storage scan runs.
	 */
	void refresh(long currentTime, boolean registerHistoricalForecastChanges) throws Exception {
		changeDetected = false;
		storage.continueScan(systemActivityDescriptors,this, callback, currentTime, registerHistoricalForecastChanges);
		if (changeDetected) changeListeners.fire(this);
	}

	public void addChangeListener(Object client, Listener<Samples> listener) {
		changeListeners.add(client, listener);
	}

	public void fireChangeEvent() {
		changeListeners.fire(this);
	}

	/**
	 * Adds the shallow size of this object and the set, the size of every sample, and the
	 * storage's own estimate.
	 */
	public long getMemorySize() {
		long size = clasz.getShallowMemorySize();
		size += set.getShallowMemUsage();
		for (Sample sample : set) size += sample.getMemorySize();
		return size + storage.getMemorySize();
	}

	public boolean containsVisibleExternalSampleId(String externalId) {
		return getVisibleExternalSampleIds().contains(externalId);
	}

	/**
	 * Synchronized together with registerVisibleExternalSampleId and
	 * markVisibleExternalSampleIdsDirty, so a rebuild, an extension and a reset never interleave;
	 * invisible or deleted samples are left out.
	 */
	private synchronized ConcurrentExtendOnlyHashSet<String> getVisibleExternalSampleIds() {
		if (this.visibleExternalSampleIds != null) return this.visibleExternalSampleIds;

		ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = new ConcurrentExtendOnlyHashSet<>(Clasz.strings);
		for (Sample sample : set) {
			if (!sample.isVisible() || sample.isDeleted()) continue;
			visibleExternalSampleIds.intern(sample.getExternalSampleId());
		}
		this.visibleExternalSampleIds = visibleExternalSampleIds;
		return visibleExternalSampleIds;
	}

	/**
	 * Only extends a set that is already built; if it is null the next lookup rebuilds it from the
	 * samples anyway.
	 */
	private synchronized void registerVisibleExternalSampleId(String externalSampleId) {
		ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = this.visibleExternalSampleIds;
		if (visibleExternalSampleIds == null) return;
		visibleExternalSampleIds.intern(externalSampleId);
	}

	private synchronized void markVisibleExternalSampleIdsDirty() {
		this.visibleExternalSampleIds = null;
	}

	/**
	 * Rejects a second sample with the same external sample id, external time and location, then
	 * creates an unsaved sample, makes it visible to lookups at once, queues it for flush and
	 * mirrors it into the external samples table when one exists.
	 */
	public Sample add(SystemActivityDescriptor systemActivityDescriptor, String externalSampleId,
					  long externalTime, Location location, Properties properties, RegionConfig regionConfig) throws DataStoreException {
		SamplesQuery query = new SamplesQuery();
		query.setExternalSampleId(externalSampleId);
		query.setExternalTime(externalTime);
		query.setLocationId(location.getPersistentId());
		if (get(query) != null) throw new IllegalArgumentException(
				String.format("There is already a sample for location %s and external sample  time %tc",
					location.getId(), externalTime));

		// Example: with external time 12:00:00.000 and an existing sample for the same location
		// and external time at 12:00:01.000, the new time is 12:00:02.000, which is in the same
		// minute; for external time 12:00:59.500 with an existing sample at that time, the result
		// 12:01:00.500 falls in another minute and the check below throws.
		long time = getNewSampleTime(location, externalTime);
		// the shifted sample time must stay within the same minute as the external time
		if (DateUtils.floorTime(time, 0L, 60000L) != DateUtils.floorTime(externalTime, 0L, 60000L))
			throw new IllegalArgumentException("Can not create sample due because time shift is too " +
				"large. This could be caused by trying to overwrite an existing sample with a different time.");

		int sampleId = createId(systemActivityDescriptor);
		// getAndDecrement hands out -3, -4, -5 and so on, so each unsaved sample gets its own row
		// id.
		Sample sample = new Sample(unsavedRowId.getAndDecrement(),
			systemActivityDescriptor, sampleId, externalSampleId, VirtualTime.currentTimeMillis(),
			0, DateUtils.YEAR3000, time, externalTime, location.getPersistentId(),
			true, properties);
		
		// The sample enters the set before it is queued, so get and find see it before flush
		// stores it.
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
	 * Equal properties are a no-op. A sample with row id -2 is replaced by a new unsaved sample
	 * under the given descriptor with a fresh id, keeping its external id, synch level, times and
	 * location; any other sample is changed in place and queued as an update.
	 */
	public void updateProperties(SystemActivityDescriptor systemActivityDescriptor,
								 Sample sample, Properties properties) {
		Arguments.require.notNull(systemActivityDescriptor);
		Arguments.require.notNull(sample);
		Arguments.require.notNull(properties);

		if (sample.getProperties().equals(properties)) return;
		if (sample.getRowId() == -2) {
			int sampleId = createId(systemActivityDescriptor);
			Sample newSample = new Sample(unsavedRowId.getAndDecrement(),
				systemActivityDescriptor, sampleId, sample.getExternalSampleId(),
				VirtualTime.currentTimeMillis(), sample.getSynchLevel(), DateUtils.YEAR3000,
				sample.getTime(), sample.getExternalTime(), sample.getLocationId(), true, properties);
			// The old sample is removed before the new one is added to the set.
			set.remove(sample);
			set.extend(newSample);
			unsavedSamples.offer(newSample);
			unsavedBytes.addAndGet(newSample.getMemorySize());
			changeListeners.fire(this);
			return;
		}
		sample.setModificationTime(VirtualTime.currentTimeMillis());
		sample.setProperties(properties);
		unsavedUpdates.offer(sample);
		unsavedBytes.addAndGet(sample.getMemorySize());
		changeListeners.fire(this);
	}

	/**
	 * writeLock keeps two flushes from draining the queues at the same time; unsavedBytes is
	 * cleared only after both queues are written.
	 */
	public void flush() throws DataStoreException {
		writeLock.lockInterruptibly(() -> {
			RunUtils.flush(unsavedSamples, Sample::getSystemActivityDescriptor, Sample.clasz, storage::addAll);
			RunUtils.flush(unsavedUpdates, Sample::getSystemActivityDescriptor, Sample.clasz, storage::updateAll);
			unsavedBytes.set(0);
		});
	}

	/**
	 * Example: when the descriptor differs from the cached one and samples of that descriptor have
	 * ids 0, 3 and 7, newIntId is raised to 8 and 8 is returned, then 9 on the next call; the scan
	 * only raises the counter, so a higher value left from another descriptor is kept.
	 */
	private synchronized int createId(SystemActivityDescriptor descriptor) {
		if (newIntIdSystemActivityDescriptor != null && newIntIdSystemActivityDescriptor.fastEquals(descriptor))
			return newIntId.getAndIncrement();
		newIntIdSystemActivityDescriptor = descriptor;
		for (Sample sample : set) {
			if (!sample.getSystemActivityDescriptor().fastEquals(descriptor)) continue;
			if (sample.getSampleId() < newIntId.get()) continue;
			newIntId.set(sample.getSampleId()+1);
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

	private long getNewSampleTime(Location location, long sampleExternalTime) {
		final String locationId = location.getPersistentId();
		final long[] highest = new long[] { Long.MIN_VALUE };
		// The predicate always returns false, so set.get visits every candidate in the bucket and
		// only records the highest time among samples with the same location and external time.
		Predicate<Sample> getHighest = sample -> {
			if (sample.getExternalTime() != sampleExternalTime) return false;
			if (!TextUtils.equals(sample.getLocationId(), locationId)) return false;
			highest[0] = Math.max(highest[0], sample.getTime());
			return false;
		};
		set.get(Sample.calculateHashCode(locationId, sampleExternalTime), getHighest);

		long resultTime;
		// With no such sample the external time is used unchanged; otherwise the new time is one
		// second after the highest one found.
		if (highest[0] == Long.MIN_VALUE) resultTime = sampleExternalTime;
		else resultTime = highest[0] + 1000L;
		return resultTime;
	}

	public Sample get(SamplesQuery query) {
		return set.get(query.hashCode(), query);
	}

	/**
	 * Searches the bucket for this location and time and matches on row id.
	 */
	public Sample get(long segmentRowId, String locationId, long time) {
		return set.get(Sample.calculateHashCode(locationId, time),
			Sample::getRowId, segmentRowId);
	}

	/**
	 * Mutates the caller's query to visible samples at the series' location, then looks up one
	 * sample per time step and skips steps whose flag is 10.
	 */
	public void find(SamplesQuery query, TimeSeriesArray<FewsTimeSeriesHeader> ts, Set<Sample> samplesToPreload) {
		Arguments.require.notNull(query);
		final FewsTimeSeriesHeader header = ts.getHeader();
		query.setOnlyVisible(true);
		query.setLocation(header.getLocation());
		for (int i = 0, size = ts.size(); i < size; i++) {
			if (ts.getFlag(i) == 10) continue;
			query.setTime(ts.getTime(i));
			final Sample sample = set.get(query.hashCode(), query);
			if (sample != null) samplesToPreload.add(sample);
		}
	}

	/**
	 * Runs only after a scan has reported a row id -2 sample. Such samples whose descriptor is one
	 * of lowerRuns (compared by reference) are removed and recreated under the new run with new
	 * ids and synch level 0, keeping their times, location, external id and properties; flush then
	 * stores them at once.
	 */
	public void convertObsolete(TaskRunDescriptor newRun, SystemActivityDescriptor[] lowerRuns) throws DataStoreException {
		if (!obsoleteSampleDetected) return;
		List<Sample> obsoleteSamples = null;
		for (Iterator<Sample> i = set.iterator(); i.hasNext();) {
			Sample sample = i.next();
			if (sample.getRowId() != -2) continue;
			if (!ObjectArrayUtils.containsReference(lowerRuns, sample.getSystemActivityDescriptor())) continue;
			// The list is created only when a first match is found, so the common case allocates
			// nothing.
			if (obsoleteSamples == null) obsoleteSamples = new ArrayList<>(1);
			i.remove();
			obsoleteSamples.add(sample);
		}
		if (obsoleteSamples == null) return;
		for (Sample obsoleteSample : obsoleteSamples) {
			int sampleId = createId(newRun.getSystemActivityDescriptor());
			Sample newSample = new Sample(unsavedRowId.getAndDecrement(),
				newRun.getSystemActivityDescriptor(), sampleId, obsoleteSample.getExternalSampleId(),
				VirtualTime.currentTimeMillis(), 0, DateUtils.YEAR3000,
				obsoleteSample.getTime(), obsoleteSample.getExternalTime(), obsoleteSample.getLocationId(),
				true, obsoleteSample.getProperties());
			set.extend(newSample);
			unsavedSamples.offer(newSample);
			unsavedBytes.addAndGet(newSample.getMemorySize());
		}
		// This flush also writes any other samples and updates that were already queued.
		flush();
	}

	@Override
	public Iterator<Sample> iterator() {
		return set.iterator();
	}

	public void compactIndexFiles() throws Exception {
		storage.compactIndexFiles(this);
	}

	// Only one thread at a time runs this method, others block until the running scan is complete.
	boolean detectDeleted(boolean detectAllModified, boolean allowTableMigration) throws DataStoreException {
		// The lock makes concurrent callers wait. Every sample goes through
		// markUnavailableWhenSaved, the storage then marks the samples it finds as available, and
		// any sample still not available is marked deleted; the result tells whether the storage
		// did a full scan.
		try (AutoLock lock = detectDeletedLock.lockInterruptibly()) {
			set.forEach(Sample::markUnavailableWhenSaved);
			boolean fullScanPerformed = storage.forEach(this,
				Sample::markAvailable, detectAllModified, allowTableMigration);
			boolean deleted = CollectionUtils.forEachNot(this, Sample::isAvailable, Sample::markDeleted);
			if (deleted) markVisibleExternalSampleIdsDirty();
			// Deleted samples stay in the set for now; removeDeletedFromMemory drops them later.
			if (deleted) deletionsPending.set(true);
			return fullScanPerformed;
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	void removeDeletedFromMemory() {
		// getAndSet clears the flag before the sweep, so only one caller sweeps per detection;
		// listeners fire only if something was removed.
		if (!deletionsPending.getAndSet(false)) return;
		boolean deleted = false;
		for (Iterator<Sample> i = set.iterator(); i.hasNext();) {
			Sample sample = i.next();
			if (!sample.isDeleted()) continue;
			i.remove();
			deleted = true;
		}
		if (deleted) changeListeners.fire(this);
	}

	/**
	 * Only an unsaved sample that is not yet deleted may be dropped; it is marked deleted, taken
	 * out of the set and the queue, and its memory is subtracted from unsavedBytes.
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
	 * Errors from closing the storage are logged, not thrown.
	 */
	void close() {
		try {
			storage.close(this);
		} catch (Exception e) {
			log.error(e);
		}
	}

	/**
	 * Unlike property changes, this writes straight to storage instead of queueing the sample for
	 * flush.
	 */
	public void makeInvisible(Sample sample) throws DataStoreException {
		markVisibleExternalSampleIdsDirty();
		sample.markInvisible();
		try {
			storage.updateAll(new Sample[]{sample});
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	public boolean isCompactIndexFilesRequired() {
		return storage.isCompactIndexFilesRequired(set.size());
	}

	/**
	 * refresh passes this callback to storage.continueScan; the setters update a sample, mark it
	 * pending for the row index file and record that a change was seen.
	 */
	private final SamplesStorage.ScanCallBack callback = new SamplesStorage.ScanCallBack() {

		@Override
		public Sample get(long segmentRowId, String locationId, long time) {
			return Samples.this.get(segmentRowId, locationId, time);
		}

		@Override
		public void found(Sample sample) {
			// Remembers that a row id -2 sample exists, which convertObsolete needs before it does
			// any work.
			if (sample.getRowId() == -2) obsoleteSampleDetected = true;
			try {
				set.extend(sample);
			} catch (DuplicateException e) {
				log.error("Duplicate sample id {} and {}", sample, e.getNewValue());
				return;
			}
			if (sample.isVisible()) registerVisibleExternalSampleId(sample.getExternalSampleId());
			changeDetected = true;
		}

		@Override
		public void clearAll() {
			set.clear();
		}

		@Override
		public void setTime(Sample sample, long time) {
			sample.setTime(time);
			sample.markPendingForRowIndexFile();
			changeDetected = true;
		}

		@Override
		public void setModificationTime(Sample sample, long time) {
			sample.setModificationTime(time);
			sample.markPendingForRowIndexFile();
			changeDetected = true;
		}

		@Override
		public void setExpiryTime(Sample sample, long time) {
			sample.setExpiryTime(time);
			sample.markPendingForRowIndexFile();
			changeDetected = true;
		}

		@Override
		public void setProperties(Sample sample, Properties properties) {
			sample.setProperties(properties);
			sample.markPendingForRowIndexFile();
			changeDetected = true;
		}

		@Override // if external sample id has changed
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
		public boolean remove(Sample sample) {
			// The visible-id set is reset because the removed sample may have been visible.
			markVisibleExternalSampleIdsDirty();
			return set.remove(sample);
		}

		@Override
		public void ensureCapacity(int recordCount) {
			set.ensureCapacity(recordCount);
		}
	};

}
