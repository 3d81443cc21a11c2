/*
 * Declares a storage service for time series blobs that adds many operations to the segment access
 * of TimeSeriesBlobsSegmentsStorage. TimeSeriesBlobUnsavedSegments.createResources passes this
 * storage object into every BytesSegmentsTimeSeriesBlobResource. Reads, scans and updates are
 * keyed by row ids and by system activity, modifier and task run descriptors, and most of them
 * declare Exception. Scan results come back through the nested ScanCallBack and RowScanCallBack
 * interfaces rather than as return values. Several operations take AutoLock arguments supplied by
 * the caller.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.File;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.io.FastBufferedInputStream;

public interface TimeSeriesBlobsStorage extends TimeSeriesBlobsSegmentsStorage {
    int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();

    void setEventDispatchRequestRunning(boolean eventDispatchRequestRunning);

    void allocateConnectionsToCurrentThread() throws Exception;

    void deallocateConnectionsFromCurrentThread();

    /**
     * Takes two separate locks, autoLock and scanLock, and reports its results through
     * scanCallBack; validateIndex takes the same lock pair and blob synch time delta.
     */
    void continueScan(TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, TaskRunDescriptor taskRunDescriptor,
                      ScanCallBack scanCallBack, AutoLock autoLock, AutoLock scanLock, long blobSynchTimeDelta, boolean isAllSystemActivities) throws Exception;

    /**
     * Returns the blobs for the given row ids as an array, whereas scanFull hands rows to a
     * callback.
     */
    TimeSeriesBlob[] get(TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, RowIdList rowIds, AutoLock autoLock, boolean isAlsoAnyFuture) throws Exception;

    void scanFull(TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, RowIdList rowIds, RowScanCallBack callBack, boolean isAllSystemActivities, AutoLock lock) throws Exception;

    RowIdSet deleteDetectedCorruptBlobs() throws Exception;

    int countBlobs(TimeSeriesGroup disabledLDM);

    int countBlobs() throws Exception;

    int countSsdBlobs(SystemActivityDescriptor systemActivityDescriptor);

    void addAll(TimeSeriesBlob[] items) throws Exception;

    int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws Exception;

    int getLastNewBlobId(SystemActivityDescriptor systemActivityDescriptor);

    /**
     * Takes a plain TimeSeriesBlob array, not a TimeSeriesBlobsCache, and reports its outcome as a
     * boolean.
     */
    boolean loadBytes(TimeSeriesBlob[] blobCache, TimeSeriesQueries timeSeriesQueries, boolean loadParallel, AutoLock lock) throws Exception;

    void clearSegmentBackgroundLoadQueue();

    TimeSeriesGroups getTimeSeriesGroups();

    Ensembles getEnsembles();

    @Nullable
    Period getInternalPeriod(Period period);

    int getPeriodsCount();

    long getPeriodsMemUsage();

    void close() throws Exception;

    boolean isCompactIndexFilesRequired();

    long getLastCompactIndexFilesTime();

    RowIdSet compactIndexFiles(TaskRunDescriptors taskRunDescriptors) throws Exception;

    long getLastScanTime();

    long getCurrentTime() throws Exception;

    void validateSchemaModificationTime() throws Exception;

    boolean validateIndex(TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, AutoLock autoLock, AutoLock scanLock, int rowIndexSynchOffset, RowIdSet rowIdsOffsetChange, long blobSynchTimeDelta, boolean isAllSystemActivities) throws Exception;

    void remainInBytesCache(RowIdSet retainedInCacheCollector);

    long getDirectDatabaseAndArchiveIntegrationCacheFileSize();

    void clearMemoryCache();

    void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception;

    void clearArchiveIntegrationGrids(RowIdSet retainedInCacheCollector);

    void updateSynchLevel(TimeSeriesBlob[] blobs, int synchLevel) throws Exception;

    void appendRowIndexFile(TimeSeriesBlob[] blobs) throws Exception;

    void findModifierRowIds(ModifierDescriptor modifierDescriptor, RowIdSet rowIdList) throws Exception;

    void findSystemActivityRowIds(SystemActivityDescriptor systemActivityDescriptor, RowIdSet rowIdSet) throws Exception;

    void findTemporaryRowIds(RowIdSet rowIds);

    void findInvisibleExternalForecastRowIds(TaskRunDescriptor invisibleTaskRunDescriptor, RowIdSet rowIds) throws Exception;

    void findDatabaseRowIds(RowIdSet rowIdSet) throws Exception;

    void findArchiveIntegrationRowIds(RowIdSet rowIds);

    void findLocalModificationPeriodRowIds(Period periodToRemove, RowIdSet rowIdSet) throws Exception;

    void findLocalModificationPeriodRowIdsForManual(Period period, RowIdSet rowIdSet) throws Exception;

    void setRollingBarrelRunning(boolean rollingBarrelRunning);

    long[] deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor);

    /**
     * The two overloads without a RowIdSet return a long array, while the overload taking a
     * RowIdSet returns nothing.
     */
    long[] deleteTemporary();

    void deleteTemporary(RowIdSet coldStorageRelevantRemovedRowIds);

    void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor);

    void deleteMultiPartitionTemporary(TaskRunDescriptor runDescriptor, ModuleInstanceDescriptors selectModuleInstances, RegionModuleInstanceDescriptors selectRegionModuleInstances, RowIdSet blobCacheRowIds) throws Exception;

    void updateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws Exception;

    void updateExpiryTime(ModifierDescriptor[] theModifierDescriptors, long expiryTime) throws Exception;

    void delete(ModifierDescriptor[] theModifierDescriptors) throws Exception;

    void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, byte[] bytes, Exception cause, AutoLock autoLock);

    void moveGridTimeSeriesBlobsToGridBinFile(File tmpFile) throws Exception;

    int repairGridSynchLevels() throws Exception;

    void delete(TimeSeriesBlob[] remove) throws Exception;

    void deleteTimeSeriesType(TimeSeriesType timeSeriesType) throws Exception;

    int getMaxIdUtfLength();

    boolean isSegmentedBlobAndGzSupported();

    void setSegmentedBlobAndGzSupportedForUnitTest(boolean segmentedBlobAndGzSupported) throws Exception;

    long getTotalDatabaseReadBytes();

    long getGZCompressionNanos();

    long getNonCachedTotalBlobSize(TimeSeriesBlob[] timeSeriesBlobs, AutoLock autoLock);

    Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(SystemActivityDescriptors systemActivityDescriptors) throws Exception;

    long getIndexMemoryUsage();

    void startProfiling();

    void stopProfiling();

    long getLoadedCacheFileBytes();

    long getLoadedCacheFileNanos();

    long getReloadedBytes();

    float getScanProgress();

    void resetAverageBytesPerSecond();

    void addSoftCacheMemorySize(int group, long memorySize);

    TimeSeriesGroups.Statistics getIndexFileStatistics();

    /**
     * Callback of continueScan: exists and found both receive the blob synch time delta and the
     * group, and found may get a null display group id.
     */
    interface ScanCallBack {
        boolean exists(long blobSynchTimeDelta, TimeSeriesGroup timeSeriesGroup);

        void found(long blobSynchTimeDelta, TimeSeriesGroup timeSeriesGroup, @Nullable String displayGroupId, Ensemble ensemble, Period period, long creationTime, SystemActivityDescriptor systemActivityDescriptor, TaskRunDescriptor taskRunDescriptor);

        void clearAll();
    }

    interface RowScanCallBack {
        /**
         * Receives a row index with its blob; stream may be null, so an implementation must not
         * assume bytes are available.
         */
        void found(int rowIndex, TimeSeriesBlob timeSeriesBlob, @Nullable FastBufferedInputStream stream, AutoLock lock) throws Exception;
    }
}
