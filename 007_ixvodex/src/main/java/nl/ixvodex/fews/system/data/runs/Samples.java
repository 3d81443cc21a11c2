/*
 * Keeps every known sample in memory in a hash-bucketed concurrent set and keeps it in step with a
 * storage backend. Storage scans report added, deleted and modified samples through the callback,
 * which updates the set, a lazily built cache of visible external sample ids and change flags;
 * refresh then fires the change listeners if anything changed. New or changed samples are queued
 * as unsaved, with row ids counting down from -2, and flush writes them to storage under a write
 * lock. Deletions are found in two steps: detectDeleted marks missing samples deleted and sets a
 * pending flag, and removeDeletedFromMemory later drops them from the set.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Samples implements Iterable<Sample>, CollectionMemorySizeProvider {
	public final static Clasz<Samples> clasz = Clasz.get(Samples.class);
	private final static Logger log = LogManager.getLogger();
	private final SamplesStorage storage;
	private final AutoLock writeLock = new AutoLock();
	private final ExternalTables externalTables;
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final ConcurrentEntrySet<Sample> set = new ConcurrentEntrySet<Sample>();
	/**
	 * Cache of external ids of visible, undeleted samples; null means invalid, and the next read
	 * rebuilds it. Because the set can only grow, any removal or hiding sets this back to null
	 * instead of editing it.
	 */
	private ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = null;
	private final ConcurrentLinkedQueue<Sample> unsavedSamples = new ConcurrentLinkedQueue<Sample>();
	private final ConcurrentLinkedQueue<Sample> unsavedUpdates = new ConcurrentLinkedQueue<Sample>();
	private final AtomicLong unsavedBytes = new AtomicLong(0);
	/**
	 * Next sample id handed out for newIntIdSystemActivityDescriptor; createId reseeds it when the
	 * descriptor changes.
	 */
	private final AtomicInteger newIntId = new AtomicInteger(0);
	/**
	 * Starts at -2 and counts down, so unsaved samples get row ids -2, -3, ...; the checks rowId
	 * <= -2 elsewhere rely on this to recognise unsaved samples.
	 */
	private final AtomicInteger unsavedRowId = new AtomicInteger(-2);
	/**
	 * Set by detectDeleted when it marked something deleted, and consumed by
	 * removeDeletedFromMemory.
	 */
	private final AtomicBoolean deletionsPending = new AtomicBoolean(false);
	private SystemActivityDescriptor newIntIdSystemActivityDescriptor = null;

	private final Listeners<Samples> changeListeners;

	/**
	 * Set by the scan callback and cleared by refreshed(); convertObsolete does nothing while it
	 * is false.
	 */
	private boolean obsoleteSampleDetected = false;
	/**
	 * Reset by refresh before each scan so that listeners fire only for changes seen in that scan.
	 */
	private boolean changeDetected = false;

	private final AutoLock detectDeletedLock = new AutoLock();
	private final SamplesStorage.ScanCallBack callback = new SamplesStorage.ScanCallBack() {

		@Override
		public void added(final Sample sample) {
			set.extend(sample);
			// Only extends the cache if it is already built; otherwise the next read rebuilds it
			// with this id.
			registerVisibleExternalSampleId(sample.getExternalSampleId());
			changeDetected = true;
		}

		@Override
		public void deleted(final Sample sample) {
			// Samples that have not been saved yet are left alone, so queued additions are not
			// lost.
			if (sample.isSaved()) {
				set.remove(sample);
				markVisibleExternalSampleIdsDirty();
				changeDetected = true;
				sample.markDeleted();
			}
		}

		@Override
		public void modified(final Sample sample, final int synchLevel, final long modificationTime) {
			// The synch level is always taken over, but the sample only counts as modified when
			// the stored modification time differs.
			sample.setSynchLevel(synchLevel);
			if (sample.getModificationTime() != modificationTime) {
				sample.setModificationTime(modificationTime);
				sample.setModified();
				markVisibleExternalSampleIdsDirty();
				changeDetected = true;
			}
		}

		@Override
		public void modified(final Sample sample, final boolean visible) {
			if (sample.isVisible() != visible) {
				sample.setModificationTime(DateUtils.nowMillis());
				sample.setModified();
				// A sample that becomes visible can be added to the extend-only cache; one that
				// becomes hidden cannot be taken out, so the whole cache is dropped.
				if (visible) {
					registerVisibleExternalSampleId(sample.getExternalSampleId());
				} else {
					markVisibleExternalSampleIdsDirty();
				}
				changeDetected = true;
			}
		}

		@Override
		public void obsoleteSampleDetected() {
			obsoleteSampleDetected = true;
		}

		@Override
		public void unmodified(final Sample sample, final int synchLevel) {
			sample.setSynchLevel(synchLevel);
		}

		@Override
		public void refreshed() {
			obsoleteSampleDetected = false;
		}
	};

	public Samples(final SamplesStorage storage, final  SystemActivityDescriptors systemActivityDescriptors, final ExternalTables externalTables, final ListenersFactory listenersFactory) {
		Arguments.require
				.notNull(storage)
				.notNull(systemActivityDescriptors)
				.notNull(externalTables);

		this.storage = storage;
		this.externalTables = externalTables;
		this.systemActivityDescriptors = systemActivityDescriptors;
		changeListeners = listenersFactory.get();
	}

	/**
	 * Runs one incremental storage scan from the given time, with the callback applying each
	 * result to this object.
	 */
	void refresh(final long time, final boolean detectDeleted) throws Exception {
		changeDetected = false;
		storage.continueScan(systemActivityDescriptors, this, callback, time, detectDeleted);
		if (changeDetected) {
			changeListeners.fire(this);
		}
	}

	public void addChangeListener(final Object listener, final Listener<Samples> action) {
		changeListeners.add(listener, action);
	}

	public void fireChangeEvent() {
		changeListeners.fire(this);
	}

	@Override
	public long getMemorySize() {
		long size = clasz.getShallowMemorySize()
				+ set.getShallowMemUsage();

		for (final Sample sample : set) {
			size += sample.getMemorySize();
		}
		size += storage.getMemorySize();

		return size;
	}

	public boolean containsVisibleExternalSampleId(final String externalSampleId) {
		return getVisibleExternalSampleIds().contains(externalSampleId);
	}

	/**
	 * Synchronized with the register and invalidate methods so a rebuild cannot miss a concurrent
	 * change; the field is read once into a local before it is checked.
	 */
	private synchronized ConcurrentExtendOnlyHashSet<String> getVisibleExternalSampleIds() {
		final ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = this.visibleExternalSampleIds;
		if (visibleExternalSampleIds != null) {
			return visibleExternalSampleIds;
		}
		final ConcurrentExtendOnlyHashSet<String> newVisibleSampleIds = new ConcurrentExtendOnlyHashSet<String>();
		for (final Sample sample : set) {
			if (sample.isVisible() && !sample.isDeleted()) {
				newVisibleSampleIds.intern(sample.getExternalSampleId());
			}
		}
		this.visibleExternalSampleIds = newVisibleSampleIds;
		return newVisibleSampleIds;
	}

	private synchronized void registerVisibleExternalSampleId(final String externalSampleId) {
		final ConcurrentExtendOnlyHashSet<String> visibleExternalSampleIds = this.visibleExternalSampleIds;
		if (visibleExternalSampleIds == null) {
			return;
		}
		visibleExternalSampleIds.intern(externalSampleId);
	}

	private synchronized void markVisibleExternalSampleIdsDirty() {
		visibleExternalSampleIds = null;
	}

	/**
	 * Rejects a second sample with the same external id, external time and location, then creates
	 * an unsaved sample with a fresh id and queues it for flush. It is also mirrored into the
	 * external samples table when one is configured.
	 */
	public Sample add(final SystemActivityDescriptor systemActivityDescriptor, final String externalSampleId, final long externalTime,
	                  final Location location, final Properties properties, final RegionConfig regionConfig) throws DataStoreException {

		final SamplesQuery query = new SamplesQuery();
		query.setExternalSampleId(externalSampleId);
		query.setExternalTime(externalTime);
		query.setLocationId(location.getPersistentId());
		if (get(query) != null) {
			throw new IllegalArgumentException("There is already a sample for location " + location.getId() + " and external sample "
					+ " time " + DateUtils.toString(externalTime));
		}
		final long time = getNewSampleTime(location, externalTime);
		final int sampleId = createId(systemActivityDescriptor);
		final Sample newSample = new Sample(unsavedRowId.getAndDecrement(), systemActivityDescriptor, sampleId, externalSampleId,
				VirtualTime.currentTimeMillis(), 0, DateUtils.YEAR3000, time, externalTime,
				location.getPersistentId(), true, properties);
		set.extend(newSample);
		registerVisibleExternalSampleId(externalSampleId);
		unsavedSamples.offer(newSample);
		unsavedBytes.addAndGet(newSample.getMemorySize());
		// The sample is already in the set and the unsaved queue here, so an error from the
		// external table is thrown while the sample stays queued.
		if (externalTables.getSamplesTable() != null) {
			try {
				externalTables.getSamplesTable().addIfAbsent(newSample, location, regionConfig);
			} catch (final Exception e) {
				throw DataStoreException.convert(e);
			}
		}

		changeListeners.fire(this);
		return newSample;
	}

	public void updateProperties(final SystemActivityDescriptor systemActivityDescriptor, final Sample sample,
	                             final Properties properties) {
		Arguments.require.notNull(systemActivityDescriptor).notNull(sample).notNull(properties);
		// Equal properties are a no-op and fire no event.
		if(sample.getProperties().equals(properties)) {
			return;
		}
		// An unsaved sample (row id -2 or lower) gets a new unsaved replacement with a fresh sample
		// id. Any other sample is changed in place and queued as an update.
		if (sample.getRowId() <= -2L) {
			final int sampleId = createId(systemActivityDescriptor);
			final Sample newSample = new Sample(unsavedRowId.getAndDecrement(), systemActivityDescriptor, sampleId,
					sample.getExternalSampleId(), VirtualTime.currentTimeMillis(), sample.getSynchLevel(),
					DateUtils.YEAR3000, sample.getTime(), sample.getExternalTime(), sample.getLocationId(), true, properties);
			set.remove(sample);
			unsavedSamples.remove(sample);
			unsavedBytes.addAndGet(-sample.getMemorySize());
			set.extend(newSample);
			unsavedSamples.offer(newSample);
			unsavedBytes.addAndGet(newSample.getMemorySize());
			changeListeners.fire(this);
			return;
		}
		sample.setModificationTime(VirtualTime.currentTimeMillis());
		sample.setProperties(properties);
		unsavedUpdates.offer(sample);
		// Each update adds the sample's full memory size, also when the same sample is queued more
		// than once.
		unsavedBytes.addAndGet(sample.getMemorySize());
		changeListeners.fire(this);
	}

	public void flush() throws DataStoreException {
		// Additions are written before updates; unsavedBytes is reset only after both queues have
		// been passed to storage.
		writeLock.lockInterruptibly(() -> {
			RunUtils.flush(unsavedSamples, Sample::getSystemActivityDescriptor, Sample.clasz, storage::addAll);
			RunUtils.flush(unsavedUpdates, Sample::getSystemActivityDescriptor, Sample.clasz, storage::updateAll);
			unsavedBytes.set(0);
		});

	}

	/**
	 * Ids count up per descriptor. Example: the last descriptor was A and newIntId is 3; a call
	 * for B whose samples have ids 4 and 7 raises newIntId to 8 and returns 8, and the next call
	 * for B returns 9. The counter is only raised, never lowered, so B continues from A's value if
	 * that is higher.
	 */
	private synchronized int createId(final SystemActivityDescriptor systemActivityDescriptor) {
		if (newIntIdSystemActivityDescriptor != null && newIntIdSystemActivityDescriptor.equals(systemActivityDescriptor)) {
			return newIntId.getAndIncrement();
		}

		newIntIdSystemActivityDescriptor = systemActivityDescriptor;
		// Determine if there is already a higher sample id than the current max value
		for (Sample sample: set) {
			if (sample.getSystemActivityDescriptor().equals(systemActivityDescriptor)) {
				if (sample.getSampleId() >= newIntId.get()) {
					newIntId.set(sample.getSampleId() + 1);
				}
			}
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

	@Override
	public boolean isEmpty() {
		return set.isEmpty();
	}

	private long getNewSampleTime(final Location location, final long externalTime) {
		final String locationId = location.getPersistentId();
		final long[] time = {Long.MIN_VALUE};
		// The predicate always returns false so set.get visits every sample in the bucket; it
		// records the highest time among samples with the same location and external time.
		final Predicate<Sample> predicate = sample -> {
			if (sample.getExternalTime() != externalTime) {
				return false;
			}
			if (!TextUtils.equals(sample.getLocationId(), locationId)) {
				return false;
			}
			time[0] = Math.max(time[0], sample.getTime());
			return false;
		};
		set.get(Sample.calculateHashCode(locationId, externalTime), predicate);
		// Example: with external time T and existing samples at T and T+1000, the new sample gets
		// T+2000; with none it gets T itself.
		if (time[0] == Long.MIN_VALUE) {
			return externalTime;
		}
		return time[0] + 1000L; // add some time to prevent equality
	}

	public Sample get(final SamplesQuery query) {
		return (Sample) set.get(query.hashCode(), (query));
	}

	public Sample get(final long rowId, final String locationId, final long externalTime) {
		final int hashCode = Sample.calculateHashCode(locationId, externalTime);
		// Cheap bucket check before scanning the bucket for the row id.
		if (!set.containsHashCode(hashCode)) {
			return null;
		}
		return (Sample) set.get(hashCode, Sample::getRowId, rowId);
	}

	/**
	 * Changes the caller's query: only visible samples are searched, the location comes from the
	 * series header, and the time is set for each step. Steps flagged 10 are skipped, and every
	 * matching sample is added to the given set.
	 */
	public void find(final SamplesQuery samplesQuery, final TimeSeriesArray timeSeries, final Set<Sample> samples) {
		Arguments.require.notNull(samplesQuery);
		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeries.getHeader();
		samplesQuery.setOnlyVisible(true);
		samplesQuery.setLocation(header.getLocation());
		final int n = timeSeries.size();
		for (int i = 0; i < n; i++) {
			if (timeSeries.getFlag(i) == 10) {
				continue;
			}
			samplesQuery.setTime(timeSeries.getTime(i));
			final Sample sample = (Sample) set.get(samplesQuery.hashCode(), samplesQuery);
			if (sample != null) {
				samples.add(sample);
			}
		}
	}

	/**
	 * Only runs after a scan reported an obsolete sample. Unsaved samples whose descriptor is one
	 * of the given ones (compared by reference) are replaced by copies under the active run's
	 * descriptor, with new ids, new unsaved row ids and synch level 0, and are then flushed.
	 */
	public void convertObsolete(final TaskRunDescriptor activeRun, final SystemActivityDescriptor[] obsoleteSystemActivityDescriptors) throws DataStoreException {
		if (!obsoleteSampleDetected) {
			return;
		}
		List<Sample> unsaved = null;
		for (final Iterator<Sample> it = set.iterator(); it.hasNext(); ) {
			final Sample sample = it.next();
			if (sample.getRowId() <= -2L) {
				if (ObjectArrayUtils.containsReference(obsoleteSystemActivityDescriptors, sample.getSystemActivityDescriptor())) {
					if (unsaved == null) {
						unsaved = new ArrayList<Sample>(1);
					}
					// Removes through the iterator so the loop over the set can continue.
					it.remove();
					unsaved.add(sample);
				}
			}
		}
		if (unsaved == null) {
			return;
		}
		for (final Sample sample : unsaved) {
			final int sampleId = createId(activeRun.getSystemActivityDescriptor());
			final Sample newSample = new Sample(unsavedRowId.getAndDecrement(), activeRun.getSystemActivityDescriptor(), sampleId,
					sample.getExternalSampleId(), VirtualTime.currentTimeMillis(), 0, DateUtils.YEAR3000, sample.getTime(), sample.getExternalTime(),
					sample.getLocationId(), true, sample.getProperties());
			set.extend(newSample);
			unsavedSamples.offer(newSample);
			unsavedBytes.addAndGet(newSample.getMemorySize());
		}
		flush();
	}

	@Override
	public Iterator<Sample> iterator() {
		return set.iterator();
	}

	public void compactIndexFiles() throws Exception {
		storage.compactIndexFiles(this);
	}

	/**
	 * Marks saved samples unavailable, lets the storage walk mark those it still finds available,
	 * then marks the rest deleted. They stay in memory until removeDeletedFromMemory runs. The
	 * result is the storage walk's change flag, and every error is converted to
	 * DataStoreException.
	 */
	boolean detectDeleted(final boolean collectVisibleUnsaved, final boolean synchAll) throws DataStoreException {
		try (AutoLock lock = detectDeletedLock.lockInterruptibly()) {
			set.forEach(Sample::markUnavailableWhenSaved);
			final boolean changesDetected = storage.forEach(this, (sample) -> sample.markAvailable(),
					collectVisibleUnsaved, synchAll);
			final boolean purge = CollectionUtils.forEachNot(this, Sample::isAvailable, Sample::markDeleted);
			if (purge) {
				markVisibleExternalSampleIdsDirty();
			}
			if (purge) {
				deletionsPending.set(true);
			}
			return changesDetected;
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		}
	}

	void removeDeletedFromMemory() {
		// getAndSet makes only one call act for each detection round.
		if (!deletionsPending.getAndSet(false)) {
			return;
		}
		boolean delete = false;
		for (Sample sample: set) {
			if (sample.isDeleted()) {
				set.remove(sample);
				delete = true;
			}
		}
		if (delete) {
			changeListeners.fire(this);
		}
	}

	/**
	 * Only accepts a sample that is unsaved and not yet deleted. It is marked deleted before
	 * removal, so if it was not in the set it stays marked while the exception is thrown.
	 */
	public void deleteUnsaved(final Sample sample) throws DataStoreException {
		if (sample.isSaved()) {
			throw new DataStoreException("sample.isSaved()");
		}
		if (sample.isDeleted()) {
			throw new DataStoreException("sample.isDeleted()");
		}
		sample.markDeleted();
		if (!set.remove(sample)) {
			throw new DataStoreException("");
		}
		markVisibleExternalSampleIdsDirty();
		unsavedSamples.remove(sample);
		unsavedBytes.addAndGet(-sample.getMemorySize());
	}

	void close() {
		// Errors while closing storage are logged, not thrown.
		try {
			storage.close(this);
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	public void makeInvisible(final Sample sample) throws DataStoreException {
		// The cache is dropped after marking so containsVisibleExternalSampleId no longer reports this id.
		sample.markInvisible();
		markVisibleExternalSampleIdsDirty();
		try {
			// The change is written straight to storage instead of being queued for flush.
			storage.updateAll(new Sample[]{sample});
		} catch (final Exception e) {
			throw DataStoreException.convert(e);
		}
	}
}
