/*
 * Keeps time series blobs in memory for the blob storage interface, keyed by each blob's local int
 * id, with each blob's packed bytes held in a second map under the same id. addAll fills both maps
 * and a per-group counter. get and loadBytes read the maps back, and the delete methods remove
 * entries from both maps together. Local ids and blob ids come from plain counters that start at
 * zero. Several of the scan, cache and find methods do nothing, throw, or return a fixed value.
 */
package nl.ixvodex.fews.system.data.memory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.UniqueList;

public class TimeSeriesBlobsMem implements TimeSeriesBlobsStorage {

	/**
	 * Blobs by local int id; a later blob with the same id replaces the earlier one.
	 */
	private IntMap<TimeSeriesBlob> blobs = new IntMap<TimeSeriesBlob>();
	/**
	 * Packed bytes by local int id, filled only for blobs that had bytes when added; loadBytes
	 * reads from here.
	 */
	private IntMap<byte[]> byteArrays = new IntMap<byte[]>();
	/**
	 * Next local int id to hand out; freeLocalIntId can step it back by one.
	 */
	private int newLocalIntId = 0;
	private int blobId = 0;
	private TimeSeriesGroups timeSeriesGroups = new TimeSeriesGroups();
	private UniqueList<Period> uniquePeriods = new UniqueList<Period>();
	/**
	 * Number of blobs added per time series group, indexed by the group's index and grown on
	 * demand by incrementCount.
	 */
	private int[] counts = IntArrayUtils.EMPTY_ARRAY;

	public TimeSeriesGroups getTimeSeriesGroups() {
		return timeSeriesGroups;
	}

	@Override
	public Period getInternalPeriod(Period period) {
		return uniquePeriods.get(period);
	}

	@Override
	public Period getOverallPeriod() {
		return Period.join(uniquePeriods);
	}
	
	public long getPeriodsMemUsage() {
		return uniquePeriods.getShallowMemorySize() + uniquePeriods.size()*Period.SHALLOW_SIZE;
	}

	@Override
	public int countBlobs(TimeSeriesGroup timeSeriesGroup) {
		return 0;
	}

	@Override
	public void init(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
		timeSeriesGroups.clear();
	}

	@Override
	public void rebuildCacheFiles(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
		// implementation not needed
	}

	@Override
	public void rescan(TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack) throws DataStoreException {
		// implementation not needed
	}

	@Override
	public void continueScan(TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack) throws DataStoreException {
		// implementation not needed
	}

	@Override
	public TimeSeriesBlob[] get(SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModuleInstanceRunDescriptors moduleInstanceRunDescriptors, ModifierDescriptors modifierDescriptors, LocalIntIdList localIntIds, TimeSeriesQueries timeSeriesQueries, TimeSeriesBlob.DirectLoadCallBack directLoadCallBack) throws DataStoreException {
 		// Only localIntIds is used; the other arguments are ignored.
 		List<TimeSeriesBlob> res = new ArrayList<TimeSeriesBlob>(localIntIds.size());
		int n = localIntIds.size();
		for (int i = 0; i < n; i++) {
			TimeSeriesBlob blob = blobs.get(localIntIds.getLocalIntId(i));
			// Ids with no stored blob are skipped, so the result keeps the order of localIntIds
			// but can be shorter, e.g. ids 4, 7, 9 with 7 absent give two blobs.
			if (blob != null)
				res.add(blob);
		}
		return res.toArray(new TimeSeriesBlob[res.size()]);
	}

	@Override
	public void scanFull(SystemActivityDescriptors systemActivityDescriptors, TaskRunDescriptors taskRunDescriptors, ModuleInstanceRunDescriptors moduleInstanceRunDescriptors, ModifierDescriptors modifierDescriptors, LocalIntIdList localIntIds, RowScanCallBack rowScanCallBack, boolean sendBlobs) throws DataStoreException {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public void addAll(TimeSeriesBlob[] blobs) throws DataStoreException {
		for (int i = 0; i < blobs.length ; i++) {
			TimeSeriesBlob blob = blobs[i];
			TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
			// The blob goes in under its local id before its bytes, so an id that has bytes always
			// has a blob entry as well, until a delete.
			this.blobs.put(blob.getLocalIntId(), blob);
			incrementCount(timeSeriesGroup);
			
			byte[] bytes = blob.getPackedBytes();
			// A blob without packed bytes is still stored and counted, but loadBytes then finds no
			// bytes for it.
			if (bytes!=null) {
				byteArrays.put(blob.getLocalIntId(), bytes);				
			}		
		}		
	}

	@Override
	public int createLocalIntId() {
		return newLocalIntId++;
	}

	@Override
	public void freeLocalIntId(int localIntId) {
		// Only the most recently created id is returned to the pool: with ids 0, 1 and 2 handed
		// out the counter is 3, so freeing 2 makes the next id 2 again, while freeing 1 changes
		// nothing.
		if (newLocalIntId != localIntId + 1)
			return;
		newLocalIntId--;
	}

	@Override
	public int newBlobId(SystemActivityDescriptor creatorSystemActivityDescriptor) {
		return blobId++;
	}

	@Override
	public void loadBytes(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries) throws DataStoreException {
 		if (blobs == null)
			throw new NullPointerException("argument blobs");
		// The whole array is checked before any blob is loaded, so an invalid entry leaves every
		// blob in the array unloaded.
		if (ObjectArrayUtils.containsNull(blobs))
			throw new IllegalArgumentException("ArrayUtils.containsNull(blobs)");
		for (int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			if (!blob.isLoadRequired(timeSeriesQueries))
				throw new IllegalArgumentException("Load is not required for " + blob);
		}

		for (int i = 0; i < blobs.length; i++) {
			TimeSeriesBlob blob = blobs[i];
			if (blob == null)
				throw new IllegalArgumentException("blob["+i+"] == null");
			if (!blob.isLoadRequired(timeSeriesQueries))
				throw new IllegalArgumentException("!blob.isLoadRequired(timeSeriesBlobQueries)");

			// Bytes are looked up by local id, so the blob must have been added with non-null
			// packed bytes and not deleted since.
			byte[] bytes = byteArrays.get(blob.getLocalIntId());
			assert bytes != null;
			blob.loadBytes(bytes, timeSeriesQueries);
		}		
	}

	@Override
	public void close(TaskRunDescriptors taskRunDescriptors) {
		// implementation not required
	}

	@Override
	public boolean isCompactCacheFilesRequired() throws DataStoreException {
		return false;
	}

	@Override
	public void compactCacheFiles(TaskRunDescriptors taskRunDescriptors) {
		// not implemented
	}
	
	@Override
	public void clearCacheFiles() throws DataStoreException {
		uniquePeriods.clear();
	}
	
	@Override
	public void updateSynchLevelsAndExpiryTimes(TimeSeriesBlob[] blobs) {
		// not implemented
	}

	@Override
	public void findModifierLocalIntIds(ModifierDescriptor modifierDescriptor, IntSet res) throws DataStoreException {
		// not implemented
	}

	@Override
	public void findTaskRunLocalIntIds(SystemActivityDescriptor systemActivityDescriptor, IntSet res) throws DataStoreException {
		// not implemented
	}

	@Override
	public void findManualEdits(Period blobCreationPeriod, IntSet res) throws DataStoreException {
		// not implemented
	}

	@Override
	public void findLocalModificationPeriodRowIds(Period period, RowIdSet rowIds) throws DataStoreException {
		// A blob kept here is saved when it is created.
		for (TimeSeriesBlob blob : blobs.values()) {
			// The blob's local int id is used as its row id.
			if (period.contains(blob.getCreationTime())) rowIds.add(blob.getLocalIntId());
		}
	}

	@Override
	public void findExpiredLocalIntIds(long currentTime, IntSet res) throws DataStoreException {
		// not implemented
	}

	@Override
	public long getTaskRunBlobCreationTime(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		return Long.MIN_VALUE;
	}

	@Override
	public void setMinExpiryTime(long minExpiryTime) {
	}

	@Override
	public void deleteTemporaryBlobs(SystemActivityDescriptor systemActivityDescriptor) {
		Collection<TimeSeriesBlob> collection = blobs.values();
		Iterator<TimeSeriesBlob> iterator = collection.iterator();
		while(iterator.hasNext()) {
			final TimeSeriesBlob timeSeriesBlob = iterator.next();
			// The activity is compared by identity, so an equal but separate descriptor object
			// does not match; only temporary blobs of that activity are removed.
			if (timeSeriesBlob.isTemporary() && timeSeriesBlob.getSystemActivityDescriptor() == systemActivityDescriptor) {
				byteArrays.remove(timeSeriesBlob.getLocalIntId());
				iterator.remove();
			}
		}
	}

	@Override
	public void delete(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		Iterator<TimeSeriesBlob> iterator = blobs.values().iterator();
		while(iterator.hasNext()) {
			final TimeSeriesBlob blob = iterator.next();
			if (blob.getSystemActivityDescriptor() == systemActivityDescriptor) {
				// The bytes are dropped together with the blob so no byte array stays behind under
				// a removed id.
				byteArrays.remove(blob.getLocalIntId());
				iterator.remove();
			}
		}
	}
	
	private void incrementCount(TimeSeriesGroup timeSeriesGroup) {
		int index = timeSeriesGroup.getIndex();
		// The array only grows: a group index of 3 with an empty array makes room for at least
		// four counters before the increment.
		if (index >= counts.length)
			counts = IntArrayUtils.ensureCapacity(counts, index + 1);
		counts[index]++;
	}

	@Override
	public void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, byte[] bytes) {
	}

	@Override
	public void delete(TimeSeriesBlob blob) {
		// Removes by local id from both maps; an id that is not stored leaves both maps unchanged.
		blobs.remove(blob.getLocalIntId());
		byteArrays.remove(blob.getLocalIntId());
	}

}
