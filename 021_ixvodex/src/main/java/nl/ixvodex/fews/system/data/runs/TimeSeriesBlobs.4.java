/*
 * Keeps time series blobs in memory for readers and writers, using reference counts, load counts
 * and estimated memory sizes. Readers call incrementReferenceCounter: blobs already registered in
 * a group's admin are reused, the rest are fetched from storage under a load-cache budget and
 * registered through keepBlobInMemory. When decrementReferenceCounter brings a blob's count to
 * zero, removeBlobFromMemory unregisters it. Writers call add, which checks the descriptors, may
 * flush or merge earlier unsaved blobs, and registers the new blob as unsaved. The public entry
 * points are synchronized on the instance, which guards the shared counters, caches and admin
 * maps.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentSkipListSet;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.log4j.Logger;

public class TimeSeriesBlobs {

    private static final Logger log = Logger.getLogger(TimeSeriesBlobs.class);

    /**
     * Estimated cost of one sorted-set structure. keepBlobInMemory adds it twice when it creates
     * an admin's two structures, and removeBlobFromMemory subtracts it twice when it drops them.
     */
    private static final int BASIC_TREE_MAP_MEM_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(TreeSet.class) +
                                                       MemorySizeUtils.getShallowSizeOfInstanceOf(ConcurrentSkipListSet.class);

    /**
     * Configured in megabytes and converted to bytes, so the default of 20 gives 20971520. The
     * direct-load callback compares the memory a request would add against this budget.
     */
    private int loadCacheSize = GlobalProperties.getInt("timeSeriesDefaultCacheSizeMB", 20) * 1048576;
    /**
     * Default 10 MB, which is 10485760 bytes; add flushes first once unsavedBlobsMemorySize is
     * larger than this.
     */
    private int unsavedBlobsMaxMemorySizeBeforeFlush = GlobalProperties.getInt("timeSeriesWriteCacheSizeMB", 10) * 1048576;

    /**
     * Limit for shallowMemorySize; when the estimate exceeds it, the reference cache is released
     * and no new blobs are cached.
     */
    private int referenceCacheSize = 10 * 1048576;

    private final TimeSeriesBlobsStorage storage;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    private final ModifierDescriptors modifierDescriptors;

    private int unsavedBlobsSize = 0;

    /* Blobs that are kept in memory after they have been referenced */
    private int referencedBlobsCount = 0;
    /**
     * Blobs given one extra reference so they stay registered after their callers release them;
     * clearReferenceCache drops that extra reference.
     */
    private final List<TimeSeriesBlob> cachedReferencedBlobs = new ArrayList<TimeSeriesBlob>(10000);
    /**
     * Estimated bytes for referenced-blob bookkeeping: 44 plus TimeSeriesBlob.SHALLOW_MEMORY_SIZE
     * per blob, plus the structure charges for each admin that holds blobs.
     */
    private int shallowMemorySize = 0;

    /* Blobs that have been loaded during a get action */
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(10000);
    /**
     * Runs parallel to cachedLoadedBlobs; clearLoadCache passes both lists to
     * decrementLoadCounter.
     */
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(10000);
    /**
     * Memory currently charged against loadCacheSize; the load callback measures how far
     * clearLoadCache lowers it.
     */
    private int additionalLoadedMemorySize = 0;

    /**
     * Indexed by TimeSeriesGroup.getIndex(); a null slot means the group has no admin, and lookups
     * skip those ids.
     */
    private TimeSeriesGroupAdmin[] timeSeriesGroupAdmins = null;

    private int unsavedBlobsMemorySize = 0;
    private int size = 0;

    private ChangeListeners changeListeners = new ChangeListeners();
    private ChangeListeners insertOrDeleteListeners = new ChangeListeners();
    /**
     * When true, add rejects writes for task runs that are already completely saved.
     */
    private boolean addFlushedBlobsToArchiveMetaData = true;
    /**
     * When false, add rejects writes for task runs whose status is completed.
     */
    private boolean addBlobsForCompletedTaskRunsAllowed = false;
    /**
     * While set, a merged write that asks for synch level 9 gets level 0 and does not inherit the
     * earlier blob's level.
     */
    private boolean savingTemporaryBlobs = false;
    /**
     * A different sample id arriving in add triggers the merge steps for the unsaved blobs written
     * so far.
     */
    private String lastWrittenSampleId = null;
    /**
     * Gives one shared Period instance for equal periods that storage does not know yet.
     */
    private UniqueList<Period> unflushedPeriods = new UniqueList<Period>(100);


    /**
     * Returns the latest time found by the per-admin overload across all admins, or Long.MIN_VALUE
     * if the array is empty or no entry qualifies; for admins yielding 5 and 8 the result is 8.
     */
    private static long getLastExternalForecastTimeNonWhatIfNonModifier(
        TimeSeriesGroupAdmin[] admins, Period searchPeriod) {

        long res = Long.MIN_VALUE;
        for (int i = 0; i < admins.length; i++) {
            TimeSeriesGroupAdmin admin = admins[i];
            long externalForecastTime = getLastExternalForecastTimeNonWhatIfNonModifier(
                admin, searchPeriod);
            if (externalForecastTime > res) {
                res = externalForecastTime;
            }
        }
        return res;
    }

    /**
     * Scans the first admin.size entries and keeps only times that fall inside searchPeriod and
     * whose taskRunByteHashCodes byte is 0. The result is Long.MIN_VALUE when nothing matches.
     */
    private static long getLastExternalForecastTimeNonWhatIfNonModifier(
        TimeSeriesGroupAdmin admin, Period searchPeriod) {

        assert admin.timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;

        long res = Long.MIN_VALUE;
        byte[] byteHashCodes = admin.taskRunByteHashCodes;
        int n = admin.size;
        for (int i = 0; i < n; i++) {
            long externalForecastTime = admin.getExternalForecastTime(i);

            if (searchPeriod.contains(externalForecastTime)
                && byteHashCodes[i] == 0
                && externalForecastTime > res)
                res = externalForecastTime;
        }
        return res;
    }

    /**
     * Requests all queries with no direct loading and no load-counter lists to hand over.
     */
    public synchronized TimeSeriesBlob[] incrementReferenceCounter(
        LocalIntIdList localIntIds) throws DataStoreException {
        return incrementReferenceCounter(
            localIntIds, TimeSeriesQueries.ALL, TimeSeriesBlob.DIRECT_LOAD_NEVER, null, null);
    }

    /**
     * Includes unsaved blobs, because excludeUnsaved is false.
     */
    public synchronized TimeSeriesBlob[] incrementReferenceCounter(
        LocalIntIdList localIntIds,
        TimeSeriesQueries timeSeriesQueries,
        TimeSeriesBlob.DirectLoadCallBack directLoadCallBack,
        List<TimeSeriesBlob> loadedBlobs,
        List<TimeSeriesGroup> loadedGroups
    ) throws DataStoreException {
        return incrementReferenceCounter(
            localIntIds, timeSeriesQueries, directLoadCallBack, loadedBlobs, loadedGroups, false);
    }

    /**
     * Returns the blobs for the given ids, each with one added reference for the caller. Ids whose
     * group has no admin, or that storage cannot find, are left out, so the result can be shorter
     * than the input. An empty input returns the shared empty array.
     */
    public synchronized TimeSeriesBlob[] incrementReferenceCounter(
        LocalIntIdList localIntIds,
        TimeSeriesQueries timeSeriesQueries,
        TimeSeriesBlob.DirectLoadCallBack directLoadCallBack,
        List<TimeSeriesBlob> loadedBlobs,
        List<TimeSeriesGroup> loadedGroups,
        boolean excludeUnsaved
    ) throws DataStoreException {
        if (localIntIds == null)
            throw new IllegalArgumentException("localIntIds == null");
        if (timeSeriesQueries == null)
            throw new IllegalArgumentException("timeSeriesBlobQueries == null");
        if (directLoadCallBack == null)
            throw new IllegalArgumentException("directLoadCallBack == null");

        if (localIntIds.isEmpty()) {
            return TimeSeriesBlob.EMPTY_ARRAY;
        }

        // Done before any lookups or storage access, so that any new plural queries are registered
        // first.
        timeSeriesQueries.registerNewPlurals();

        // -- Look for the blobs that has already a reference --

        TimeSeriesBlob[] res = new TimeSeriesBlob[localIntIds.size()];
        LocalIntIdList notYetReferencedLocalIntIds = new LocalIntIdList(localIntIds.size());

        // j counts the blobs that are already referenced; they fill the front of res.
        int j = 0;
        int n = localIntIds.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesGroup timeSeriesGroup = localIntIds.getTimeSeriesGroup(i);
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
            if (admin != null) {
                int localIntId = localIntIds.getLocalIntId(i);
                IntMap<TimeSeriesBlob> referencedBlobs = admin.referencedBlobs;
                TimeSeriesBlob blob = referencedBlobs == null ? null : referencedBlobs.get(localIntId);

                // Blobs that are not registered yet go to storage. When excludeUnsaved is set, an
                // unsaved registered blob is skipped entirely and is not fetched.
                if (blob == null) {
                    notYetReferencedLocalIntIds.add(localIntIds, i);
                }
                else if (!excludeUnsaved || blob.isSaved()){
                    assert blob.getReferenceCounter() > 0;
                    res[j++] = blob;
                }
            }
        }

        // Uses a one-element array so that the anonymous callback below can update the remaining
        // budget; a captured local could not be reassigned.
        int[] freeCacheSize = new int[]{loadCacheSize - additionalLoadedMemorySize};
        TimeSeriesBlob[] availableBlobs = (TimeSeriesBlob[]) ObjectArrayUtils.resize(res, j);

        List<TimeSeriesBlob> keepBlobs = new ArrayList<TimeSeriesBlob>(availableBlobs.length);
        List<TimeSeriesGroup> keepGroups = new ArrayList<TimeSeriesGroup>(availableBlobs.length);

        // Raises load counts on the already-available blobs and records them in keepBlobs, then
        // releases the caller's earlier loads. These blobs therefore stay loaded while the cache
        // is cleared or storage is read.
        incrementLoadCounter(availableBlobs, timeSeriesQueries, keepBlobs, keepGroups);
        decrementLoadCounter(loadedBlobs, loadedGroups);

        // The extra memory that the queries would need for the blobs already available; the
        // callback tests this same amount before every direct load.
        final int totalSize = TimeSeriesBlob.getAdditionalLoadMemorySize(availableBlobs, timeSeriesQueries);

        TimeSeriesBlob.DirectLoadCallBack loadCallBack =
            new TimeSeriesBlob.DirectLoadCallBack() {
                @Override
                public boolean load(TimeSeriesBlob blob) {
                    // Example: loadCacheSize 20 MB, 15 MB already loaded, so 5 MB is free. With
                    // totalSize 8 MB the cache is cleared; if the loaded amount drops to 0, the
                    // free budget becomes 20 MB and loading proceeds.
                    if (totalSize > loadCacheSize)
                        return false;
                    // When the remaining free cache is used up, the earlier load cache is released.
                    if (totalSize > freeCacheSize[0]) {
                        int loadedBefore = additionalLoadedMemorySize;
                        clearLoadCache();
                        freeCacheSize[0] += loadedBefore - additionalLoadedMemorySize;
                        if (totalSize > freeCacheSize[0])
                            return false;
                    }
                    // The caller's callback decides first; only a successful load is charged
                    // against the remaining budget.
                    if (!directLoadCallBack.load(blob))
                        return false;
                    freeCacheSize[0] -= blob.getAdditionalLoadedMemorySize();
                    return true;
                }
            };

        TimeSeriesBlob[] newBlobs = storage.get(
            systemActivityDescriptors,
            taskRunDescriptors,
            moduleInstanceRunDescriptors,
            modifierDescriptors,
            notYetReferencedLocalIntIds,
            timeSeriesQueries, loadCallBack);

        // Nothing was referenced and storage returned nothing.
        if (j + newBlobs.length == 0) {
            return TimeSeriesBlob.EMPTY_ARRAY;
        }

        assert !ObjectArrayUtils.containsNull(newBlobs);

        // Shrinks res when some ids were skipped or not found; for example, 5 ids with 3
        // referenced and 1 loaded give a length of 4.
        if (res.length != j + newBlobs.length) {
            TimeSeriesBlob[] timeSeriesBlobs = new TimeSeriesBlob[j + newBlobs.length];
            System.arraycopy(res, 0, timeSeriesBlobs, 0, j);
            res = timeSeriesBlobs;
        }
        if (newBlobs.length > 0)
            System.arraycopy(newBlobs, 0, res, j, newBlobs.length);

        // Blobs from storage arrive with zero counters and are registered in their group's admin
        // before any counting happens.
        for (int i = 0; i < newBlobs.length; i++) {
            TimeSeriesBlob blob = newBlobs[i];
            keepBlobInMemory(blob);
        }

        // Adds the caller's reference to every returned blob, including those found earlier, and
        // may also pin saved ones in the reference cache.
        incrementReferenceCounter(res);
        // The caller's new load counts are taken before the temporary holds from keepBlobs are
        // released, so no blob's load count drops to zero in between.
        incrementLoadCounter(res, timeSeriesQueries, loadedBlobs, loadedGroups);
        decrementLoadCounter(keepBlobs, keepGroups);

        assert !ObjectArrayUtils.containsNull(res);
        return res;
    }

    /**
     * Follows the merged-blob chain to the final blob. That blob is reused if it already has
     * references or is registered in its admin; otherwise it is fetched through the list path.
     * Returns null when the group has no admin or storage finds nothing.
     */
    public synchronized TimeSeriesBlob incrementReferenceCounter(
        TimeSeriesBlob timeSeriesBlob) throws DataStoreException {

        while (timeSeriesBlob.getMergedBlob() != null)
            timeSeriesBlob = timeSeriesBlob.getMergedBlob();

        if (timeSeriesBlob.getReferenceCounter() > 0) {
            timeSeriesBlob.incrementReferenceCounter();
            return timeSeriesBlob;
        }

        TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
        int localIntId = timeSeriesBlob.getLocalIntId();
        TimeSeriesGroupAdmin groupAdmin = timeSeriesGroupAdmins[timeSeriesGroup.getIndex()];
        if (groupAdmin == null)
            return null;
        TimeSeriesBlob res = groupAdmin.referencedBlobs == null ? null : groupAdmin.referencedBlobs.get(localIntId);
        if (res != null) {
            res.incrementReferenceCounter();
            return res;
        }

        LocalIntIdList localIntIds = new LocalIntIdList(1);
        localIntIds.add(localIntId, timeSeriesGroup, timeSeriesBlob.getPeriod());
        TimeSeriesBlob[] referencedBlobs = incrementReferenceCounter(localIntIds);

        if (referencedBlobs.length == 0)
            return null;
        assert referencedBlobs.length == 1;
        return referencedBlobs[0];
    }

    /**
     * After each blob gets its reference, saved blobs with a count of at most 1 get an extra
     * reference and go into cachedReferencedBlobs. If the estimate stays over referenceCacheSize
     * even after clearing, nothing is cached.
     */
    private void incrementReferenceCounter(TimeSeriesBlob[] blobs) {
        for (int i = 0; i < blobs.length; i++) {
            blobs[i].incrementReferenceCounter();
        }

        // Dropping the cache's references can bring blobs to zero, which unregisters them and
        // lowers shallowMemorySize.
        if (shallowMemorySize > referenceCacheSize) {
            clearReferenceCache();
        }

        if (shallowMemorySize > referenceCacheSize)
            return;

        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];

            if (blob.getReferenceCounter() <= 1 && blob.isSaved()) {
                blob.incrementReferenceCounter();
                cachedReferencedBlobs.add(blob);
            }
        }
    }

    private void clearReferenceCache() {
        // The list is copied into an array and cleared before the references are dropped, because
        // decrementReferenceCounter takes an array.
        TimeSeriesBlob[] blobs = cachedReferencedBlobs.toArray(new TimeSeriesBlob[cachedReferencedBlobs.size()]);
        cachedReferencedBlobs.clear();
        decrementReferenceCounter(blobs);
    }

    private void clearLoadCache() {
        decrementLoadCounter(cachedLoadedBlobs, cachedLoadedGroups);
    }

    /**
     * Rejects a null array or null elements. A blob whose count is already 0 is logged and skipped
     * rather than decremented; a blob that reaches 0 is unregistered from its admin.
     */
    public synchronized void decrementReferenceCounter(TimeSeriesBlob[] blobs) {
        if (blobs == null)
            throw new IllegalArgumentException("blobs == null");
        if (blobs.length == 0)
            return;
        if (ObjectArrayUtils.containsNull(blobs))
            throw new IllegalArgumentException("ArrayUtils.containsNull(blobs)");

        for (int i = 0; i < blobs.length; i++) {
            TimeSeriesBlob blob = blobs[i];
            if (blob.getReferenceCounter() == 0) {
                log.warn("LocalDataStore.Warn: Internal data store problem, blob reference counter is 0");
            }
            else {
                blob.decrementReferenceCounter();
                if (blob.getReferenceCounter() == 0) {
                    removeBlobFromMemory(blob);
                }
            }
        }
    }

    /**
     * Registers the blob under its localIntId and in the sorted set. The first blob in a group
     * creates both structures, so it costs 2 × BASIC_TREE_MAP_MEM_SIZE + 44 + SHALLOW_MEMORY_SIZE,
     * and each later blob costs only 44 + SHALLOW_MEMORY_SIZE. The admin for the group must exist.
     */
    private void keepBlobInMemory(TimeSeriesBlob blob) {
        assert blob != null;
        assert blob.getReferenceCounter() == 0;
        assert blob.getLoadCounter() == 0;

        TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[blob.getTimeSeriesGroup().getIndex()];
        if (admin.referencedBlobs == null) {
            admin.referencedBlobs = new IntMap<TimeSeriesBlob>();
            shallowMemorySize += BASIC_TREE_MAP_MEM_SIZE;

            admin.sortedReferencedBlobs = new ConcurrentSkipListSet<TimeSeriesBlob>();
            shallowMemorySize += BASIC_TREE_MAP_MEM_SIZE;
        }

        boolean success = admin.sortedReferencedBlobs.add(blob);
        assert success;

        Object o = admin.referencedBlobs.put(blob.getLocalIntId(), blob);
        assert o == null;

        assert admin.sortedReferencedBlobs.size() == admin.referencedBlobs.size();

        shallowMemorySize += 4; // int value;
        shallowMemorySize += 40; // The nodes in the referencedBlobs map
        shallowMemorySize += TimeSeriesBlob.SHALLOW_MEMORY_SIZE;

        referencedBlobsCount++;
    }

    /**
     * Mirrors keepBlobInMemory. Removing a group's last blob sets both structures to null and
     * refunds their charges, which is why lookups test referencedBlobs for null.
     */
    private void removeBlobFromMemory(TimeSeriesBlob blob) {
        assert blob.getLoadCounter() == 0;
        assert blob.getReferenceCounter() == 0;

        TimeSeriesGroupAdmin admin = getAdmin(blob.getTimeSeriesGroup());
        assert admin != null;

        Object o = admin.referencedBlobs.remove(blob.getLocalIntId());
        assert o != null;

        boolean successful = admin.sortedReferencedBlobs.remove(blob);
        assert successful;

        assert admin.sortedReferencedBlobs.size() == admin.referencedBlobs.size();
        if (admin.referencedBlobs.isEmpty()) {
            shallowMemorySize -= BASIC_TREE_MAP_MEM_SIZE;
            admin.sortedReferencedBlobs = null;

            admin.referencedBlobs = null;
            shallowMemorySize -= BASIC_TREE_MAP_MEM_SIZE;
        }

        shallowMemorySize -= 4; // int value;
        shallowMemorySize -= 40; // The nodes in the referencedBlobs map
        shallowMemorySize -= TimeSeriesBlob.SHALLOW_MEMORY_SIZE;

        referencedBlobsCount--;
    }

    public synchronized TimeSeriesBlob add(
        SystemActivityDescriptor systemActivityDescriptor,
        TaskRunDescriptor taskRunDescriptor,
        String sampleId,
        TimeSeriesGroup timeSeriesGroup,
        long creationTime,
        long expiryTime,
        int synchLevel,
        TimeSeriesArray array
    ) throws DataStoreException {
        if (systemActivityDescriptor == null)
            throw new IllegalArgumentException("systemActivityDescriptor == null");
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor == null");
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (array == null)
            throw new IllegalArgumentException("array == null");

        // Argument and state checks run before any flush, merge or id allocation, so a rejected
        // write leaves the unsaved state unchanged.
        if (systemActivityDescriptor == SystemActivityDescriptor.NONE) {
            throw new IllegalStateException("system activity can not be none for writing");
        }

        if (!addBlobsForCompletedTaskRunsAllowed && taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.getStatus().isCompleted()) {
            throw new IllegalStateException("Can not write time series for a completed task run");
        }

        if (addFlushedBlobsToArchiveMetaData && taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.isCompletelySaved()) {
            throw new IllegalStateException("taskRunDescriptor != TaskRunDescriptor.NONE && taskRunDescriptor.isCompletelySaved()");
        }

        if (timeSeriesGroup.getIndex() == -1) {
            throw new IllegalArgumentException("timeSeriesGroup.getIndex() == -1");
        }

        if (timeSeriesGroup.isModifier())
            throw new IllegalArgumentException("timeSeriesGroup.isModifier()");

        if (taskRunDescriptor == TaskRunDescriptor.NONE && timeSeriesGroup.getTimeSeriesType().isSimulated())
            throw new IllegalArgumentException("TaskRunDescriptor.NONE not allowed for simulated");

        // Sample-valued groups require a sample id, and all other groups forbid one.
        if (timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE && sampleId == null) {
            throw new IllegalArgumentException("timeSeriesGroup.getValueType() == TimeSeriesValueType.SAMPLE && sampleId == null");
        }

        if (timeSeriesGroup.getValueType() != TimeSeriesValueType.SAMPLE && sampleId != null) {
            throw new IllegalArgumentException("timeSeriesGroup.getValueType() != TimeSeriesValueType.SAMPLE && sampleId != null");
        }

        // Exceeding the write budget flushes first. Only when no flush happens, a change of sample
        // id runs the merge steps on the unsaved blobs and flushes if more than 1000 remain.
        if (unsavedBlobsMemorySize > unsavedBlobsMaxMemorySizeBeforeFlush) {
            flush();
        }
        else if (lastWrittenSampleId != null &&
                 sampleId != null &&
                 !TextUtils.equals(lastWrittenSampleId, sampleId)) {

            removeNullsUnsavedBlobsArray();
            mergeParameters();
            mergeQualifiers();

            lastWrittenSampleId = null;

            if (unsavedBlobsSize > 1000) {
                flush();
            }
        }

        if (sampleId != null)
            lastWrittenSampleId = sampleId;

        // A new blob id is drawn even when the write is later merged into an earlier unsaved blob.
        int blobId = storage.newBlobId(systemActivityDescriptor);

        int localIntId = -1;
        int unsavedBlobIndex = unsavedBlobsSize;
        // On a successful merge, the earlier blob is cancelled and its unsaved slot and localIntId
        // are reused. The expiry becomes the later of the two. If the merge returns null, the blob
        // is appended at unsavedBlobsSize with a fresh localIntId.
        TimeSeriesBlob cancelableUnsavedTimeSeriesBlob = getCancelableUnsavedTimeSeriesBlob(
            timeSeriesGroup,
            systemActivityDescriptor,
            sampleId
        );
        if (cancelableUnsavedTimeSeriesBlob != null) {
            TimeSeriesArray merged = mergeTimesBlobs(array, cancelableUnsavedTimeSeriesBlob, systemActivityDescriptor);
            if (merged != null) {
                unsavedBlobIndex = getAdmin(timeSeriesGroup).unsavedBlobsIndex;
                cancelUnsavedTimeSeriesBlob(unsavedBlobIndex, false);
                localIntId = cancelableUnsavedTimeSeriesBlob.getLocalIntId();
                array = merged;

                expiryTime = Math.max(expiryTime, cancelableUnsavedTimeSeriesBlob.getExpiryTime());

                // Example: an incoming level 9 with an earlier level 2 becomes 2, or 0 while
                // savingTemporaryBlobs is set.
                if (synchLevel == 9 && savingTemporaryBlobs)
                    synchLevel = 0;
                if (synchLevel == 9)
                    synchLevel = cancelableUnsavedTimeSeriesBlob.getSynchLevel();
            }
        }

        if (isLastBlobFromAdminRemovable(timeSeriesGroup, systemActivityDescriptor, array.getPeriod())) {
            removeLastBlobAdmin(timeSeriesGroup);
        }

        if (localIntId == -1) {
            localIntId = storage.createLocalIntId();
        }

        // simulated data never expires after the expiry time of its task run
        if (taskRunDescriptor != TaskRunDescriptor.NONE && timeSeriesGroup.getTimeSeriesType().isSimulated())
            expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

        // guarantee that expiry time of what if runs is never
        //  bigger than the expiry time of the corresponding run
        if (taskRunDescriptor != TaskRunDescriptor.NONE
            && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != null)
            expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

        // The period passed in is the shared instance from addUnflushedPeriodIfAbsent, not
        // necessarily the array's own instance.
        TimeSeriesBlob blob = new TimeSeriesBlob(
            localIntId, systemActivityDescriptor, taskRunDescriptor, blobId, sampleId,
            array, addUnflushedPeriodIfAbsent(array.getPeriod()), timeSeriesGroup, creationTime, expiryTime, synchLevel);

        // Temporary blobs do not mark the task run as having time series.
        if (!blob.isTemporary() && taskRunDescriptor != TaskRunDescriptor.NONE) {
            taskRunDescriptor.markTimeSeriesAvailable();
        }

        // Registered at the chosen unsaved slot, then given the caller's reference, which the
        // caller must later release.
        keepNewBlobInMemory(blob, unsavedBlobIndex);
        blob.incrementReferenceCounter();

        // Every successful add notifies both listener sets.
        changeListeners.fireChangeEvent();
        insertOrDeleteListeners.fireChangeEvent();
        return blob;
    }

    /**
     * Prefers storage's own instance for an equal period; otherwise the instance returned by
     * unflushedPeriods is used, so equal unflushed periods can share one object.
     */
    private Period addUnflushedPeriodIfAbsent(Period period) {
        Period res = storage.getInternalPeriod(period);
        if (res != null)
            return res;
        return unflushedPeriods.addIfAbsent(period);
    }

}
