/*
 * Keeps an in-memory index of the time series blobs held in a TimeSeriesBlobsStorage, with one
 * TimeSeriesGroupAdmin per time series group stored in an array. The constructor initialises the
 * storage, sizes the admins from blob counts and scans; if that fails it rebuilds the storage
 * cache files and rescans from scratch. refresh picks up new blobs and size updates through
 * continueScan callbacks and then notifies the listeners. Lookups combine ids found by storage
 * with matching unsaved blobs, then filter each admin's parallel arrays into a LocalIntIdList.
 * Removals compact those arrays and mark referenced blob objects deleted, and all public methods
 * synchronize on this instance.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.SortedSet;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.EventListeners;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;

public class TimeSeriesBlobs {
	private static final Logger log = Logger.getLogger(TimeSeriesBlobs.class);
	private final TimeSeriesBlobsStorage storage;
	private final SystemActivityDescriptors systemActivityDescriptors;
	private final TaskRunDescriptors taskRunDescriptors;
	private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
	private final ModifierDescriptors modifierDescriptors;
	/**
	 * Only the first unsavedBlobsSize entries are read by the lookups below, and null entries
	 * among them are skipped.
	 */
	private TimeSeriesBlob[] unsavedBlobs = TimeSeriesBlob.EMPTY_ARRAY;
	private int unsavedBlobsSize = 0;
	private final long defaultExpiryTimeSpanMillis;

	/**
	 * A slot is null when its group has no admin; timeSeriesGroupAdminsSize is the logical length
	 * used by every loop and can be smaller than the array length.
	 */
	private TimeSeriesGroupAdmin[] timeSeriesGroupAdmins = null;
	private int timeSeriesGroupAdminsSize = 0;
	/**
	 * Grows when createNewTimeGroupAdmin adds an admin and is reset to zero by trimAdminToSize.
	 */
	private int unusedAdminMemSize = 0;
	/**
	 * Used only as the initial capacity of the list built by getAllLocalIntIds.
	 */
	private int size = 0;
	private ChangeListeners changeListeners = new ChangeListeners();
	private ChangeListeners insertOrDeleteListeners = new ChangeListeners();
	private EventListeners<TimeSeriesBlob[]> downloadRequestListeners = new EventListeners();

	/**
	 * Grows the logical length to cover the group's index, for example index 150 with length 120
	 * gives length 151, and enlarges the array if needed. The assertion requires the slot to be
	 * empty, so an existing admin is never replaced; the new admin starts with room for one entry.
	 */
	private void createNewTimeGroupAdmin(final TimeSeriesGroup timeSeriesGroup) {
		int index = timeSeriesGroup.getIndex();
		assert index != -1;

		if (timeSeriesGroup.getIndex() >= timeSeriesGroupAdminsSize) {
			timeSeriesGroupAdminsSize = timeSeriesGroup.getIndex() + 1;
		}

		if (timeSeriesGroupAdminsSize > timeSeriesGroupAdmins.length) {
			timeSeriesGroupAdmins = (TimeSeriesGroupAdmin[]) ObjectArrayUtils.ensureCapacity(timeSeriesGroupAdmins, timeSeriesGroupAdminsSize);
		}

		TimeSeriesGroupAdmin timeSeriesGroupAdmin = new TimeSeriesGroupAdmin(timeSeriesGroup, 1);
		unusedAdminMemSize += timeSeriesGroupAdmin.getMemSize(1);
		assert timeSeriesGroupAdmins[index] == null;
		timeSeriesGroupAdmins[index] = timeSeriesGroupAdmin;
	}

	public void notifyDownloadRequestListeners(TimeSeriesBlob[] timeSeriesBlobs) {
		downloadRequestListeners.fire(timeSeriesBlobs);
	}

	/**
	 * storage, systemActivityDescriptors and moduleInstanceRunDescriptors must be non-null;
	 * taskRunDescriptors and modifierDescriptors are not checked, although refresh calls
	 * modifierDescriptors when a modifier group changes.
	 */
	public TimeSeriesBlobs(final TimeSeriesBlobsStorage storage, TaskRunDescriptors taskRunDescriptors,
						   SystemActivityDescriptors systemActivityDescriptors,
						   ModuleInstanceRunDescriptors moduleInstanceRunDescriptors,
						   ModifierDescriptors modifierDescriptors,
						   long defaultExpiryTimeSpanMillis) throws DataStoreException {
		if (storage == null) throw new NullPointerException("argument storage");
		if (systemActivityDescriptors == null) throw new NullPointerException("argument systemActivityDescriptors");
		if (moduleInstanceRunDescriptors == null) throw new NullPointerException("argument moduleInstanceRunDescriptors");
		this.storage = storage;
		this.systemActivityDescriptors = systemActivityDescriptors;
		this.taskRunDescriptors = taskRunDescriptors;
		this.moduleInstanceRunDescriptors = moduleInstanceRunDescriptors;
		this.modifierDescriptors = modifierDescriptors;
		this.defaultExpiryTimeSpanMillis = defaultExpiryTimeSpanMillis;

		try {
			storage.init(taskRunDescriptors);
			createTimeSeriesGroupAdmins();
			refresh();
		} catch (DataStoreException e) {
			log.warn("LocalDataStore.Warn: First attempt of initialising time series table failed" + '\n' + ExceptionUtils.getMessage(e), e);
			storage.rebuildCacheFiles(taskRunDescriptors);
			createTimeSeriesGroupAdmins();
			// Clears the admins and fills them from a full rescan of the rebuilt files before
			// refresh continues scanning.
			rebuildTimeSeriesAdmin();
			refresh();
		}
	}

	/**
	 * The array has room for at least 100 admins, so 30 groups give an array of 100 with logical
	 * length 30. Each admin goes in the slot matching the group's position in toArray(), is sized
	 * to its blob count, and groups without blobs leave their slot null.
	 */
	private void createTimeSeriesGroupAdmins() throws DataStoreException {
		TimeSeriesGroups timeSeriesGroups = storage.getTimeSeriesGroups();
		int capacity = timeSeriesGroups.size();
		if (capacity < 100) capacity = 100;
		timeSeriesGroupAdmins = new TimeSeriesGroupAdmin[capacity];
		timeSeriesGroupAdminsSize = timeSeriesGroups.size();
		TimeSeriesGroup timeSeriesGroups_[] = timeSeriesGroups.toArray();
		for (int i = 0; i < timeSeriesGroups_.length; i++) {
			TimeSeriesGroup timeSeriesGroup = timeSeriesGroups_[i];
			final int count = storage.countBlobs(timeSeriesGroup);
			if (count != 0) {
				TimeSeriesGroupAdmin timeSeriesGroupAdmin = new TimeSeriesGroupAdmin(timeSeriesGroup, count);
				timeSeriesGroupAdmins[i] = timeSeriesGroupAdmin;
			}
		}
	}

	public synchronized boolean isCompactCacheFilesRequired() throws DataStoreException {
		return storage.isCompactCacheFilesRequired();
	}

	/**
	 * Rebuilds the index from a full rescan after compaction so that it matches the compacted
	 * storage.
	 */
	public synchronized void compactCacheFiles() throws DataStoreException {
		storage.compactCacheFiles(taskRunDescriptors);
		rebuildTimeSeriesAdmin();
	}

	public synchronized void setMinExpiryTime(long minExpiryTime) {
		storage.setMinExpiryTime(minExpiryTime);
	}

	/**
	 * Clearing keeps the admin objects in place; the rescan then adds one entry per blob found,
	 * and size updates are ignored. Trimming at the end drops spare capacity left by the rebuild.
	 */
	private void rebuildTimeSeriesAdmin() throws DataStoreException {
		for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
			TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
			if (admin != null) admin.clear();
		}
		TimeSeriesBlobsStorage.ScanCallBack scanCallBack = new TimeSeriesBlobsStorage.ScanCallBack() {
			public void blobSizeUpdated(int localIntId, TimeSeriesGroup timeSeriesGroup, int size, long blobHandle) {
			}

			public void found(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period, long externalForecastTime, byte taskRunDescriptorByteHashCode) {
				TimeSeriesBlobs.this.extendTimeSeriesGroupAdmin(timeSeriesGroup, localIntId, period, externalForecastTime, taskRunDescriptorByteHashCode, false, null);
			}
		};

		storage.rescan(taskRunDescriptors, scanCallBack);
		trimAdminToSize();
	}

	/**
	 * Also resets the unused memory counter to zero.
	 */
	public synchronized void trimAdminToSize() {
		for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
			TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
			if (admin != null) admin.trimToSize();
		}
		unusedAdminMemSize = 0;
	}

	///////////////////// remove expired blobs /////////////////////////

	public synchronized void removeExpired(final long currentTime) throws DataStoreException {
		// Storage supplies the ids of expired blobs; the insert or delete event fires even when
		// none were found.
		final IntSet localIntIdSet = new IntSet(10);
		storage.findExpiredLocalIntIds(currentTime, localIntIdSet);
		remove(localIntIdSet);
		insertOrDeleteListeners.fireChangeEvent();
	}

	//////////////////// TASK RUN remove ///////////////////

	public synchronized void remove(final SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException {
		// Collects the local ids of blobs belonging to the given system activity, drops them from
		// the index and then fires the insert or delete event.
		final IntSet localIntIdSet = new IntSet(10);
		storage.findTaskRunLocalIntIds(systemActivityDescriptor, localIntIdSet);
		remove(localIntIdSet);
		insertOrDeleteListeners.fireChangeEvent();
	}

	/**
	 * Does nothing for an empty set. The minimum and maximum are computed once so each entry can
	 * be rejected by a range check before the contains lookup; each admin has its arrays compacted
	 * and its referenced blob objects marked deleted.
	 */
	private void remove(IntSet localIntIdSet) {
		if (localIntIdSet.isEmpty()) {
			return;
		}
		int minLocalInt = localIntIdSet.getMin();
		int maxLocalInt = localIntIdSet.getMax();
		for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
			final TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
			if (admin != null) {
				removeLocalIntIds(admin, localIntIdSet, minLocalInt, maxLocalInt);
				markDeleted(admin, localIntIdSet, minLocalInt, maxLocalInt);
			}
		}
	}

	/**
	 * Blob objects stay in sortedReferencedBlobs and are only flagged, so holders of those objects
	 * can see the deletion.
	 */
	private static void markDeleted(final TimeSeriesGroupAdmin admin, final IntSet localIntIdSet, final int minLocalInt, final int maxLocalInt) {
		SortedSet<TimeSeriesBlob> set = admin.sortedReferencedBlobs;
		if (set == null) {
			return;
		}

		for (TimeSeriesBlob blob : set) {
			int localIntId = blob.getLocalIntId();
			if (localIntId < minLocalInt || localIntId > maxLocalInt || !localIntIdSet.contains(localIntId)) {
				continue;
			}
			blob.markDeleted();
		}
	}

	/**
	 * Stable in-place compaction with j as the write position. For ids [4, 7, 9] and removal set
	 * {7}: 4 stays at slot 0, 7 is skipped, 9 moves to slot 1, and size becomes 2. Optional arrays
	 * that are null are skipped, and slots past the new size are not cleared.
	 */
	private static void removeLocalIntIds(final TimeSeriesGroupAdmin admin, final IntSet localIntIdSet, final int minLocalInt, final int maxLocalInt) {
		final int[] localIntIds = admin.localIntIds;
		final Period[] periods = admin.periods;
		final byte[] taskRunByteHashCodes = admin.taskRunByteHashCodes;
		final byte[] externalForecastTimeStartTimeFiveMinuteDeltas = admin.externalForecastTimeStartTimeFiveMinuteDeltas;
		final short[] externalForecastTimeStartTimeSecondsDeltas = admin.externalForecastTimeStartTimeSecondsDeltas;
		final long[] externalForecastTimes = admin.externalForecastTimes;

		int j = 0;
		for (int i = 0, n = admin.size; i < n; i++) {
			int localIntId = localIntIds[i];
			if (minLocalInt > localIntId || localIntId > maxLocalInt || !localIntIdSet.contains(localIntId)) {
				if (i != j) {
					localIntIds[j] = localIntId;
					periods[j] = periods[i];
					if (externalForecastTimeStartTimeFiveMinuteDeltas != null) {
						externalForecastTimeStartTimeFiveMinuteDeltas[j] = externalForecastTimeStartTimeFiveMinuteDeltas[i];
					}
					if (externalForecastTimeStartTimeSecondsDeltas != null) {
						externalForecastTimeStartTimeSecondsDeltas[j] = externalForecastTimeStartTimeSecondsDeltas[i];
					}
					if (externalForecastTimes != null) {
						externalForecastTimes[j] = externalForecastTimes[i];
					}
					if (taskRunByteHashCodes != null) {
						taskRunByteHashCodes[j] = taskRunByteHashCodes[i];
					}
				}
				j++;
			}
		}
		admin.size = j;
	}

	/**
	 * Calls flush() first, then marks deleted every referenced blob whose task run belongs to an
	 * OC system activity. A null list selects all such blobs, otherwise only blobs whose workflow
	 * is in the list. Admin arrays are not compacted here and no listener event is fired.
	 */
	public synchronized void removeLocalOcTaskRunTimeSeries(ArrayList<WorkflowDescriptor> workflowDescriptors) throws DataStoreException {
		flush();

		for (int i = 0; i < timeSeriesGroupAdminsSize; i++) {
			TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
			if (admin == null) continue;
			SortedSet<TimeSeriesBlob> set = admin.sortedReferencedBlobs;
			if (set == null) continue;

			for (TimeSeriesBlob blob : set) {
				if (blob.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.OC) {
					continue;
				}
				WorkflowDescriptor workflowDescriptor = blob.getTaskRunDescriptor().getWorkflowDescriptor();
				if (workflowDescriptors != null && !workflowDescriptors.contains(workflowDescriptor)) {
					continue;
				}
				blob.markDeleted();
			}
		}
	}

	synchronized void refresh() throws DataStoreException {
		// Single-element arrays let the anonymous callback set flags, because captured local
		// variables must be final; each event fires at most once, after the scan ends.
		final boolean[] inserted = new boolean[]{false};
		final boolean[] changed = new boolean[]{false};
		final boolean[] modifierChanged = new boolean[]{false};

		TimeSeriesBlobsStorage.ScanCallBack scanCallBack = new TimeSeriesBlobsStorage.ScanCallBack() {
			public void found(int localIntId, TimeSeriesGroup timeSeriesGroup, Period period, long externalForecastTime, byte taskRunByteHashCode) {
				TimeSeriesBlobs.this.extendTimeSeriesGroupAdmin(timeSeriesGroup, localIntId, period, externalForecastTime, taskRunByteHashCode, false, null);
				inserted[0] = true;
				changed[0] = true;
				if (timeSeriesGroup.isModifier()) modifierChanged[0] = true;
			}

			// Only blobs that already have an object in referencedBlobs are updated. A matching
			// size means the update was already applied; otherwise the size must still be -1 and
			// the handle must be unset or equal to the reported one.
			public void blobSizeUpdated(int localIntId, TimeSeriesGroup timeSeriesGroup, int size, long blobHandle) {
				changed[0] = true;
				TimeSeriesGroupAdmin mainAdmin = TimeSeriesBlobs.this.getAdmin(timeSeriesGroup);
				if (mainAdmin == null) return;
				if (mainAdmin.referencedBlobs == null) return;
				Object obj = mainAdmin.referencedBlobs.get(localIntId);
				if (obj == null) return;
				TimeSeriesBlob blob = (TimeSeriesBlob) obj;

				if (blob.getSize() == size) return; //already stored

				assert (blob.getSize() == -1);
				blob.setSize(size);
				assert (blob.getBlobHandle() == -1 || blobHandle == blob.getBlobHandle());
				blob.setBlobHandle(blobHandle);
				if (timeSeriesGroup.isModifier()) modifierChanged[0] = true;

			}
		};

		storage.continueScan(taskRunDescriptors, scanCallBack);

		if (changed[0]) changeListeners.fireChangeEvent();
		if (inserted[0]) insertOrDeleteListeners.fireChangeEvent();
		if (modifierChanged[0]) modifierDescriptors.fireChangeEvent();
	}

	///////////////////// get local int id /////////////////

	public synchronized boolean isAnyBlobAvailable(TimeSeriesGroup timeSeriesGroup) {
		if (timeSeriesGroup == null) {
			throw new IllegalArgumentException("timeSeriesGroup == null");
		}
		if (timeSeriesGroup.getIndex() == -1) {
			throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
		}
		if (timeSeriesGroup.isPlural()) {
			throw new IllegalArgumentException("timeSeriesGroup.isPlural()");
		}
		TimeSeriesGroupAdmin mainAdmin = getAdmin(timeSeriesGroup);
		if (mainAdmin != null && mainAdmin.size > 0) {
			return true;
		}
		int n = timeSeriesGroup.getPluralGroupsSize();
		for (int i = 0; i < n; i++) {
			TimeSeriesGroupAdmin admin = getAdmin(timeSeriesGroup.getPluralGroup(i));
			if (admin != null && admin.size > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ALL is answered from every admin directly. Otherwise plural groups are registered first so
	 * each group in the query has an index, which the assertion requires before scanGroup adds
	 * matches to the result.
	 */
	public synchronized LocalIntIdList getLocalIntIds(TimeSeriesQueries queries) {
		if (queries == null) {
			throw new IllegalArgumentException("queries == null");
		}
		if (queries == TimeSeriesQueries.ALL) {
			return getAllLocalIntIds();
		}
		queries.registerNewPlurals();
		LocalIntIdList res = new LocalIntIdList(100);
		int n = queries.getTimeSeriesGroupCount();
		for (int i = 0; i < n; i++) {
			final TimeSeriesGroup timeSeriesGroup = queries.getTimeSeriesGroups(i);
			assert (timeSeriesGroup.getIndex() != -1);
			scanGroup(timeSeriesGroup, queries, res);
		}
		return res;
	}

	/**
	 * Unites the ids that storage finds for each modifier with those of unsaved blobs whose
	 * modifier is not NONE and is in the array. The result keeps only ids that appear in some
	 * admin, so an unsaved blob without an admin entry is dropped.
	 */
	public synchronized LocalIntIdList getModifierLocalIntIds(ModifierDescriptor[] modifierDescriptors) throws DataStoreException {
		if (modifierDescriptors == null) {
			throw new IllegalArgumentException("modifierDescriptors == null");
		}
		IntSet intSet = new IntSet(10);
		for (int i = 0; i < modifierDescriptors.length; i++) {
			storage.findModifierLocalIntIds(modifierDescriptors[i], intSet);
		}
		int n = unsavedBlobsSize;
		for (int i = 0; i < n; i++) {
			TimeSeriesBlob blob = unsavedBlobs[i];
			if (blob != null && blob.getModifierDescriptor() != ModifierDescriptor.NONE && ObjectArrayUtils.contains(modifierDescriptors, blob.getModifierDescriptor())) {
				intSet.add(blob.getLocalIntId());
			}
		}
		return getLocalIntIds(intSet, TimeSeriesQueries.ALL);
	}

	/**
	 * queries must be non-null because registerNewPlurals is called on it. Ids come from storage
	 * for each system activity and from unsaved blobs of those activities, and are then kept only
	 * for admins whose group matches the queries.
	 */
	public synchronized LocalIntIdList getTaskRunsLocalIntIds(SystemActivityDescriptor[] systemActivityDescriptors, TimeSeriesQueries queries) throws DataStoreException {
		if (systemActivityDescriptors == null) {
			throw new IllegalArgumentException("systemActivityDescriptors == null");
		}
		queries.registerNewPlurals();
		IntSet intSet = new IntSet(100);
		for (int i = 0; i < systemActivityDescriptors.length; i++) {
			storage.findTaskRunLocalIntIds(systemActivityDescriptors[i], intSet);
		}
		int n = unsavedBlobsSize;
		for (int i = 0; i < n; i++) {
			TimeSeriesBlob blob = unsavedBlobs[i];
			if (blob != null && ObjectArrayUtils.contains(systemActivityDescriptors, blob.getSystemActivityDescriptor())) {
				intSet.add(blob.getLocalIntId());
			}
		}
		return getLocalIntIds(intSet, queries);
	}

	/**
	 * Unsaved blobs are included when their creation time falls within blobCreationPeriod;
	 * blobCreationPeriod must be non-null because it is used for that test.
	 */
	public synchronized LocalIntIdList getManualEdits(Period blobCreationPeriod) throws DataStoreException {
		if (systemActivityDescriptors == null) {
			throw new IllegalArgumentException("systemActivityDescriptors == null");
		}
		IntSet intSet = new IntSet(100);
		storage.findManualEdits(blobCreationPeriod, intSet);
		int n = unsavedBlobsSize;
		for (int i = 0; i < n; i++) {
			TimeSeriesBlob blob = unsavedBlobs[i];
			if (blob != null && blobCreationPeriod.contains(blob.getCreationTime())) {
				intSet.add(blob.getLocalIntId());
			}
		}
		return getLocalIntIds(intSet, TimeSeriesQueries.ALL);
	}

	/**
	 * Entries come in admin order and, within an admin, in array order.
	 */
	public synchronized LocalIntIdList getAllLocalIntIds() {
		LocalIntIdList res = new LocalIntIdList(size);
		for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
			TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
			if (admin != null) {
				final Period[] periods = admin.periods;
				final int[] localIntIds = admin.localIntIds;
				final TimeSeriesGroup timeSeriesGroup = admin.timeSeriesGroup;
				for (int k = 0, m = admin.size; k < m; k++) {
					res.add(localIntIds[k], timeSeriesGroup, periods[k]);
				}
			}
		}
		return res;
	}

	/**
	 * With ALL every admin is searched, otherwise only admins whose group the queries contain. An
	 * empty id set returns an empty list, though plural groups are still registered first.
	 */
	public synchronized LocalIntIdList getLocalIntIds(IntSet localIntIdSet, TimeSeriesQueries queries) {
		queries.registerNewPlurals();
		LocalIntIdList res = new LocalIntIdList(localIntIdSet.size());
		if (!localIntIdSet.isEmpty()) {
			int minLocalInt = localIntIdSet.getMin();
			int maxLocalInt = localIntIdSet.getMax();
			for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
				TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
				if (admin != null && (queries == TimeSeriesQueries.ALL || queries.contains(admin.timeSeriesGroup))) {
					final Period[] periods = admin.periods;
					final int[] localIntIds = admin.localIntIds;
					final TimeSeriesGroup timeSeriesGroup = admin.timeSeriesGroup;
					for (int k = 0, m = admin.size; k < m; k++) {
						int localIntId = localIntIds[k];
						if (localIntId < minLocalInt || localIntId > maxLocalInt || !localIntIdSet.contains(localIntId)) {
							continue;
						}
						res.add(localIntId, timeSeriesGroup, periods[k]);
					}
				}
			}
		}
		return res;
	}

	/**
	 * Only groups of SAMPLE value type are searched, and an entry matches when its period starts
	 * and ends at the given time.
	 */
	public synchronized LocalIntIdList getSampleLocalIntIds(long time) {
		LocalIntIdList res = new LocalIntIdList(10);
		for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
			TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
			if (admin != null) {
				TimeSeriesGroup timeSeriesGroup = admin.timeSeriesGroup;
				if (timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE) {
					final Period[] periods = admin.periods;
					final int[] localIntIds = admin.localIntIds;
					for (int k = 0, m = admin.size; k < m; k++) {
						Period period = periods[k];
						if (period.equals(time, time)) {
							res.add(localIntIds[k], timeSeriesGroup, periods[k]);
						}
					}
				}
			}
		}
		return res;
	}
}
