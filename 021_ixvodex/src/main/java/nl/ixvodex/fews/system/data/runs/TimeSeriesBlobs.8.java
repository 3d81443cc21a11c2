package nl.ixvodex.fews.system.data.runs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import nl.ixvodex.fews.system.data.ChangeListeners;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;

/**
 * Keeps the unsaved blobs, the per-group admins and the load caches along with their counters. The
 * methods that change these fields are synchronized, except clear().
 */
public class TimeSeriesBlobs {
    private final TimeSeriesBlobsStorage storage;
    private final SystemActivityDescriptors systemActivityDescriptors;
    private final TaskRunDescriptors taskRunDescriptors;
    private final ModuleInstanceRunDescriptors moduleInstanceRunDescriptors;
    private final ModifierDescriptors modifierDescriptors;

    /**
     * Only the first unsavedBlobsSize entries are in use, and entries in that range can be null
     * until the array is compacted.
     */
    private TimeSeriesBlob[] unsavedBlobs = TimeSeriesBlob.EMPTY_ARRAY;
    private int unsavedBlobsSize = 0;
    private int referencedBlobsCount = 0;
    private final List<TimeSeriesBlob> cachedReferencedBlobs = new ArrayList<TimeSeriesBlob>(10000);
    private int shallowMemorySize = 0;
    private final List<TimeSeriesBlob> cachedLoadedBlobs = new ArrayList<TimeSeriesBlob>(10000);
    private final List<TimeSeriesGroup> cachedLoadedGroups = new ArrayList<TimeSeriesGroup>(10000);

    private int additionalLoadedMemorySize = 0;
    private final long defaultExpiryTimeSpanMillis;

    private TimeSeriesGroupAdmin[] timeSeriesGroupAdmins = null;
    private int timeSeriesGroupAdminsSize = 0;
    private int unusedAdminMemSize = 0;
    private int unsavedBlobsMemorySize = 0;
    private int size = 0;

    private ChangeListeners changeListeners = new ChangeListeners();
    private ChangeListeners insertOrDeleteListeners = new ChangeListeners();

    private boolean addFlushedBlobsToArchiveMetaData = true;
    private boolean addBlobsForCompletedTaskRunsAllowed = false;
    private boolean savingTemporaryBlobs = false;

    public synchronized void cancelTemporaryBlobs(SystemActivityDescriptor creatorSystemActivityDescriptor) throws DataStoreException {
        // Each matching temporary blob is marked deleted. It leaves the unsaved list only when the
        // save cache is its sole holder; otherwise it stays, flagged deleted, so other holders see
        // the cancellation.
        for (int i = unsavedBlobsSize - 1; i >= 0; i--) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob != null && blob.isTemporary() && blob.getSystemActivityDescriptor() == creatorSystemActivityDescriptor) {
                blob.markDeleted();
                if (isOnlyReferencedBySaveCache(blob))
                    cancelUnsavedTimeSeriesBlob(i, true);
            }
        }
        // Slots left null by the loop are cleared here, once, after all cancellations.
        removeNullsUnsavedBlobsArray();

        // Temporary blobs already cached as referenced in the group admins must also be flagged.
        // Otherwise readers holding them would keep seeing data from the cancelled activity.
        for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
            TimeSeriesGroupAdmin admin = timeSeriesGroupAdmins[i];
            if (admin == null || admin.referencedBlobs == null)
                continue;
            for (TimeSeriesBlob timeSeriesBlob : admin.referencedBlobs.values()) {
                if (!timeSeriesBlob.isTemporary() || timeSeriesBlob.getSystemActivityDescriptor() != creatorSystemActivityDescriptor)
                    continue;
                timeSeriesBlob.markDeleted();
            }
        }
        // Stored copies are removed only after the in-memory state has been updated.
        storage.deleteTemporaryBlobs(creatorSystemActivityDescriptor);
    }

    public synchronized void cancelModifier(ModifierDescriptor modifierDescriptor) {
        // Only a modifier that was never saved can be cancelled.
        if (modifierDescriptor.isEverSaved())
            throw new IllegalArgumentException("Can not cancel a modifier that is ever saved");
        boolean changed = false;
        for (int i = unsavedBlobsSize - 1; i >= 0; i--) {
            TimeSeriesBlob blob = unsavedBlobs[i];
            if (blob == null || blob.getModifierDescriptor() != modifierDescriptor)
                continue;
            changed = true;
            blob.markDeleted();
            // Another holder still has this blob. It is marked saved so it is not written, and its
            // reference from the unsaved list is released.
            if (!isOnlyReferencedBySaveCache(blob)) {
                blob.markSaved();
                blob.decrementReferenceCounter();
                unsavedBlobs[i] = null;
            } else {
                cancelUnsavedTimeSeriesBlob(i, false);
            }
        }
        // Listeners are notified only when at least one blob belonged to the modifier.
        if (changed)
            modifierDescriptors.fireChangeEvent();
    }

    public synchronized void scanFull(LocalIntIdList localIntIds,
                         TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack,
                         boolean sendBlobs) throws DataStoreException {
        storage.scanFull(systemActivityDescriptors,
                taskRunDescriptors,
                moduleInstanceRunDescriptors,
                modifierDescriptors,
                localIntIds,
                rowScanCallBack,
                sendBlobs);
    }

    /**
     * Returns the approved task run with the latest completion-info modification time among blobs
     * of the MAIN ensemble member for each location, or null if there is none. The reference
     * counts taken for the lookup are released in the finally block, even on an exception.
     */
    public synchronized TaskRunDescriptor getLatestApprovedTaskRunDescriptor(TimeSeriesSet timeSeriesSet, Period period) throws DataStoreException {
        Locations locations = timeSeriesSet.getLocations();
        TimeSeriesQueries queries = new TimeSeriesQueries(locations.size());
        TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        for (int i = 0, n = locations.size(); i < n; i++) {
            filter.apply(timeSeriesSet, locations.get(i), EnsembleMember.MAIN);
            TimeSeriesGroup timeSeriesGroup = getTimeSeriesGroups().get(filter);
            if (timeSeriesGroup != null){
                // A group found through the group map should already have an index.
                assert timeSeriesGroup.getIndex() != -1;
                queries.add(timeSeriesGroup, period);
            }
        }
        LocalIntIdList localIntIds = getLocalIntIds(queries);
        TimeSeriesBlob[] blobs = incrementReferenceCounter(localIntIds);
        try {
            // de-reference blobs to taskRunDescriptors
            TaskRunDescriptor res = null;
            // Long.MIN_VALUE lets the first approved run win. Because the comparison is strict,
            // ties keep the run found first.
            long latestModificationTime = Long.MIN_VALUE;
            for (int i = 0; i < blobs.length; i++) {
                TimeSeriesBlob blob = blobs[i];
                TaskRunDescriptor taskRunDescriptor = blob.getTaskRunDescriptor();
                if (taskRunDescriptor != TaskRunDescriptor.NONE &&
                        taskRunDescriptor.getStatus().isApproved() &&
                        taskRunDescriptor.getCompletionInfoModificationTime() > latestModificationTime) {
                    res = taskRunDescriptor;
                    latestModificationTime = res.getCompletionInfoModificationTime();
                }
            }
            return res;
        } finally {
            decrementReferenceCounter(blobs);
        }
    }

    public long getDefaultExpiryTimeSpanMillis() {
        return defaultExpiryTimeSpanMillis;
    }

    public long getDefaultTemporaryExpiryTimeSpanMillis() {
        // 1000 * 3600 * 24 = 86,400,000 ms.
        return 1000L * 3600L * 24L; // 24 hour
    }

    public boolean isAddFlushedBlobsToArchiveMetaData() {
        return addFlushedBlobsToArchiveMetaData;
    }

    public void setAddFlushedBlobsToArchiveMetaData(boolean addFlushedBlobsToArchiveMetaData) {
        this.addFlushedBlobsToArchiveMetaData = addFlushedBlobsToArchiveMetaData;
    }

    public boolean isAddBlobsForCompletedTaskRunsAllowed() {
        return addBlobsForCompletedTaskRunsAllowed;
    }

    public void setAddBlobsForCompletedTaskRunsAllowed(boolean addBlobsForCompletedTaskRunsAllowed) {
        this.addBlobsForCompletedTaskRunsAllowed = addBlobsForCompletedTaskRunsAllowed;
    }

    public synchronized int getIndexMemUsage() {
        int res = 8;
        res += MemorySizeUtils.getShallowSizeOf(timeSeriesGroupAdmins);
        for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
            TimeSeriesGroupAdmin groupAdmin = timeSeriesGroupAdmins[i];
            if (groupAdmin != null)
                res += groupAdmin.getIndexMemUsage();
        }
        res += storage.getTimeSeriesGroups().getMemUsage();
        res += storage.getPeriodsMemUsage();
        return res;
    }

    public synchronized int getCacheMemUsage() {
        int res = 8;
        res += 0;
        for (int i = 0, n = timeSeriesGroupAdminsSize; i < n; i++) {
            TimeSeriesGroupAdmin groupAdmin = timeSeriesGroupAdmins[i];
            if (groupAdmin != null)
                res += groupAdmin.getCacheMemUsage();
        }
        // Counts 4 bytes per list slot. For example, 1000 cached loaded blobs add 4000 bytes.
        res += 4 * cachedLoadedBlobs.size();
        res += 4 * cachedLoadedGroups.size();
        res += 4 * cachedReferencedBlobs.size();
        return res;
    }

    public int getCachedBytesSize() {
        return additionalLoadedMemorySize;
    }

    public synchronized Period getOverallPeriod(){
        return storage.getOverallPeriod();
    }

    /**
     * Resets every counter and cache and fires both listener sets. The unsaved array keeps its
     * capacity; only the used part is nulled.
     */
    public void clear() throws DataStoreException {
        referencedBlobsCount = 0;
        cachedReferencedBlobs.clear();
        shallowMemorySize = 0;
        cachedLoadedBlobs.clear();
        cachedLoadedGroups.clear();
        additionalLoadedMemorySize = 0;
        timeSeriesGroupAdmins = new TimeSeriesGroupAdmin[0];
        timeSeriesGroupAdminsSize = 0;
        unusedAdminMemSize = 0;
        unsavedBlobsMemorySize = 0;
        Arrays.fill(unsavedBlobs, 0, unsavedBlobsSize, null);
        unsavedBlobsSize = 0;
        size = 0;
        storage.clearCacheFiles();
        changeListeners.fireChangeEvent();
        insertOrDeleteListeners.fireChangeEvent();
    }

    public boolean isSavingTemporaryBlobs() {
        return savingTemporaryBlobs;
    }

    public void setSavingTemporaryBlobs(boolean savingTemporaryBlobs) {
        this.savingTemporaryBlobs = savingTemporaryBlobs;
    }

    /**
     * Widens the period to cover every stored period of matching blobs that overlaps it, in the
     * directions allowed by back and forward. It also takes in the nearest period found before or
     * after. A simulated group combined with a what-if task run is rejected. An unindexed group,
     * NEVER and ANY_TIME are returned unchanged, and so is a simulated group without a module
     * instance run.
     */
    public synchronized Period extendIrregularTimeStepPeriod(Period period, boolean back, boolean forward,
                                                TimeSeriesGroup timeSeriesGroup,
                                                ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
                                                TaskRunDescriptor externalWhatIfTaskRunDescriptor,
                                                long externalForecastTime) {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (period == null)
            throw new IllegalArgumentException("period == null");
        if (timeSeriesGroup.getTimeSeriesType().isSimulated() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType().isSimulated() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE");
        if (timeSeriesGroup.getIndex() == -1)
            return period;
        if (period == Period.NEVER)
            return Period.NEVER;
        if (period == Period.ANY_TIME)
            return Period.ANY_TIME;
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        if (timeSeriesType.isSimulated() && moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE)
            return period;
        long startTime = period.getStartTime();
        long endTime = period.getEndTime();
        Period beforePeriod = Period.NEVER;
        Period afterPeriod = Period.NEVER;
        final boolean external = timeSeriesType.isExternal();
        final boolean simulatedForecasting = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING;
        final boolean simulatedHistorical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL;
        // A byte hash code of 0 stands for "no task run", so external entries with code 0 always
        // match. Because the code is one byte, different task runs can share a code.
        final byte externalWhatIfTaskRunByteHashCode = externalWhatIfTaskRunDescriptor == TaskRunDescriptor.NONE ? 0 : externalWhatIfTaskRunDescriptor.byteHashCode();
        final byte forecastTaskRunByteHashCode = simulatedForecasting ? moduleInstanceRunDescriptor.getTaskRunDescriptor().byteHashCode() : 0;
        final ModuleInstanceRunChain moduleInstanceRunChain = simulatedHistorical ? moduleInstanceRunDescriptors.getChain(moduleInstanceRunDescriptor) : null;

        TimeSeriesGroupAdmin[] admins = getAdmins(timeSeriesGroup);
        for (int i = 0; i < admins.length; i++) {
            final TimeSeriesGroupAdmin admin = admins[i];
            final Period[] periods = admin.periods;
            final byte[] taskRunByteHashCodes = admin.taskRunByteHashCodes;
            for (int j = 0, n = admin.size; j < n; j++) {
                final Period p = periods[j];
                final byte taskRunByteHashCode = taskRunByteHashCodes == null ? 0 : taskRunByteHashCodes[j];
                // The same filter is used in getLastTimeBefore. External entries must have no task
                // run or the what-if one. Simulated historical entries must come from the run
                // chain, and simulated forecasting entries from the forecast's own task run. An
                // externalForecastTime of Long.MIN_VALUE accepts any forecast time.
                if ((!external || taskRunByteHashCode == 0 || taskRunByteHashCode == externalWhatIfTaskRunByteHashCode) &&
                        (!simulatedHistorical || moduleInstanceRunChain.containsTaskRunByteHashCode(taskRunByteHashCode)) &&
                        (!simulatedForecasting || taskRunByteHashCode == forecastTaskRunByteHashCode) &&
                        (externalForecastTime == Long.MIN_VALUE || admin.getExternalForecastTime(j) == externalForecastTime)) {
                    if (period.isAnyTimeCommon(p)) {
                        // Overlapping periods can only widen the range, and only in the requested
                        // directions.
                        if (back && p.getStartTime() < startTime)
                            startTime = p.getStartTime();
                        if (forward && p.getEndTime() > endTime)
                            endTime = p.getEndTime();
                    }
                    boolean narrowest = external && taskRunByteHashCode == 0;
                    // selecting rather narrow instead of very wide
                    if (back && p.getEndTime() < startTime && narrowest
                            ? p.getEndTime() > beforePeriod.getEndTime()
                            : p.getEndTime() < beforePeriod.getEndTime())
                        beforePeriod = p;
                    if (forward && p.getStartTime() > endTime && narrowest
                            ? p.getStartTime() < afterPeriod.getStartTime()
                            : p.getStartTime() > afterPeriod.getStartTime())
                        afterPeriod = p;
                }
            }
        }
        // The nearest period before or after is merged in only where it widens the result.
        if (beforePeriod != Period.ANY_TIME && beforePeriod.getStartTime() < startTime)
            startTime = beforePeriod.getStartTime();
        if (afterPeriod != Period.ANY_TIME && afterPeriod.getEndTime() > endTime)
            endTime = afterPeriod.getEndTime();
        return new Period(startTime, endTime);
    }

    /**
     * Returns time itself if a matching period contains it. Otherwise it returns the latest end
     * time of the matching periods that start before time. It returns Long.MIN_VALUE when nothing
     * matches, the group is unindexed, time is Long.MIN_VALUE, or a simulated group has no module
     * instance run.
     */
    public synchronized long getLastTimeBefore(long time, TimeSeriesGroup timeSeriesGroup,
                                  ModuleInstanceRunDescriptor moduleInstanceRunDescriptor,
                                  TaskRunDescriptor externalWhatIfTaskRunDescriptor,
                                  long externalForecastTime) {
        if (timeSeriesGroup == null)
            throw new IllegalArgumentException("timeSeriesGroup == null");
        if (timeSeriesGroup.getTimeSeriesType().isSimulated() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE)
            throw new IllegalArgumentException("timeSeriesGroup.getTimeSeriesType().isSimulated() && externalWhatIfTaskRunDescriptor != TaskRunDescriptor.NONE");
        if (timeSeriesGroup.getIndex() == -1)
            return Long.MIN_VALUE;
        if (time == Long.MIN_VALUE)
            return Long.MIN_VALUE;
        final TimeSeriesType timeSeriesType = timeSeriesGroup.getTimeSeriesType();
        if (timeSeriesType.isSimulated() && moduleInstanceRunDescriptor == ModuleInstanceRunDescriptor.NONE)
            return Long.MIN_VALUE;
        final boolean external = timeSeriesType.isExternal();
        final boolean simulatedForecasting = timeSeriesType == TimeSeriesType.SIMULATED_FORECASTING;
        final boolean simulatedHistorical = timeSeriesType == TimeSeriesType.SIMULATED_HISTORICAL;
        final byte externalWhatIfTaskRunByteHashCode = externalWhatIfTaskRunDescriptor == TaskRunDescriptor.NONE ? 0 : externalWhatIfTaskRunDescriptor.byteHashCode();
        final byte forecastTaskRunByteHashCode = simulatedForecasting ? moduleInstanceRunDescriptor.getTaskRunDescriptor().byteHashCode() : 0;
        final ModuleInstanceRunChain moduleInstanceRunChain = simulatedHistorical ? moduleInstanceRunDescriptors.getChain(moduleInstanceRunDescriptor) : null;
        long res = Long.MIN_VALUE;
        TimeSeriesGroupAdmin[] admins = getAdmins(timeSeriesGroup);
        for (int i = 0; i < admins.length; i++) {
            final TimeSeriesGroupAdmin admin = admins[i];
            final Period[] periods = admin.periods;
            final byte[] taskRunByteHashCodes = admin.taskRunByteHashCodes;
            for (int j = 0, n = admin.size; j < n; j++) {
                final Period p = periods[j];
                final byte taskRunByteHashCode = taskRunByteHashCodes == null ? 0 : taskRunByteHashCodes[j];
                if ((!external || taskRunByteHashCode == 0 || taskRunByteHashCode == externalWhatIfTaskRunByteHashCode) &&
                        (!simulatedHistorical || moduleInstanceRunChain.containsTaskRunByteHashCode(taskRunByteHashCode)) &&
                        (!simulatedForecasting || taskRunByteHashCode == forecastTaskRunByteHashCode) &&
                        (externalForecastTime == Long.MIN_VALUE || admin.getExternalForecastTime(j) == externalForecastTime) &&
                        p.getStartTime() < time) {
                    if (p.contains(time))
                        return time;
                    if (p.getEndTime() >= res)
                        res = p.getEndTime();
                }
            }
        }
        return res;
    }

    public synchronized void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, byte[] bytes) {
        storage.analyzeBlobCorruption(blob, timeSeriesGroup, bytes);
    }

    public synchronized void delete(TimeSeriesBlob blob) {
        storage.delete(blob);
    }

    /**
     * Collects the system activities of task runs created within the given period and adds the
     * manual edits from that period. Returns the view period per single group.
     */
    public IntMap<Period> getViewPeriodsForBlobCreationPeriod(Period blobCreationPeriod) throws DataStoreException {
        SystemActivityDescriptor[] systemActivityDescriptors = new SystemActivityDescriptor[10];
        int i = 0;
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (!blobCreationPeriod.contains(taskRunDescriptor.getCreationTime()))
                continue;
            // Starts with room for 10 entries, grows as needed, and is trimmed to the count found.
            systemActivityDescriptors = (SystemActivityDescriptor[]) ObjectArrayUtils.ensureCapacity(systemActivityDescriptors, i + 1);
            systemActivityDescriptors[i++] = taskRunDescriptor.getSystemActivityDescriptor();
        }
        systemActivityDescriptors = (SystemActivityDescriptor[]) ObjectArrayUtils.resize(systemActivityDescriptors, i);
        LocalIntIdList blobCreationPeriodLocalIntIdList = getTaskRunsLocalIntIds(systemActivityDescriptors, TimeSeriesQueries.ALL);

        blobCreationPeriodLocalIntIdList.addAll(getManualEdits(blobCreationPeriod));
        return blobCreationPeriodLocalIntIdList.getPeriodPerSingularGroup();
    }
}
