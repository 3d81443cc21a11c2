/*
 * Declares the operations of a time-series blob store that callers drive with descriptor sets, row
 * id lists and row id sets, and with AutoLock objects they hold themselves. Scans hand their
 * results to callback objects, `get` returns blobs as arrays, and the `find…` methods add row ids
 * to a set the caller supplies. Other members cover index-file compaction and validation, deletes
 * of temporary data, cache control, and counters for sizes, timing and profiling.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Map;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Period;

@SuppressWarnings("UnusedDeclaration")
public interface TimeSeriesBlobsStorage {
    int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();

    void setEventDispatchRequestRunning(boolean is);

    /**
     * Binds connections to the calling thread; `deallocateConnectionsFromCurrentThread` is its
     * counterpart and declares no checked exception.
     */
    void allocateConnectionsToCurrentThread() throws Exception;

    void deallocateConnectionsFromCurrentThread();

    /**
     * Returns nothing, so scanned rows reach the caller only through `scanCallBack`. Both a read
     * and a write lock are passed in, unlike `get` and `scanFull`, which take a single lock.
     */
    void continueScan(SystemActivityDescriptors requestSystemActivityDescriptors,
                      TaskRunDescriptors requestTaskRunDescriptors,
                      ModifierDescriptors modifierDescriptors,
                      ScanCallBack scanCallBack,
                      AutoLock readLock,
                      AutoLock writeLock,
                      long requestArchiveDatabaseDifference,
                      boolean replay) throws Exception;

    /**
     * The `loadBytes` flag decides whether the returned blobs come with their byte content or only
     * with their index data.
     */
    TimeSeriesBlob[] get(SystemActivityDescriptors rowSystemActivityDescriptor,
                         TaskRunDescriptors rowTaskRunDescriptors,
                         ModuleRunDescriptors rowModuleRunDescriptors,
                         ModifierDescriptors rowModifierDescriptors,
                         RowIdList rowIdList,
                         AutoLock requestLock,
                         boolean loadBytes) throws Exception;

    /**
     * Delivers each row to `rowScanCallBack` instead of returning an array, so the caller controls
     * how results are collected.
     */
    void scanFull(SystemActivityDescriptors requestSystemActivityDescriptors,
                  TaskRunDescriptors requestTaskRunDescriptors,
                  ModuleRunDescriptors requestModuleRunDescriptors,
                  ModifierDescriptors modifierDescriptors,
                  RowIdList rowIdList,
                  RowScanCallBack rowScanCallBack,
                  boolean loadBytes,
                  AutoLock requestLock) throws Exception;

    /**
     * The no-argument overload declares `Exception` and this one does not.
     */
    int countBlobs(TimeSeriesGroup timeSeriesGroup);

    int countBlobs() throws Exception;

    int countSsdBlobs(SystemActivityDescriptor systemActivityDescriptor);

    void addAll(TimeSeriesBlob[] blobs) throws Exception;

    int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws Exception;

    int getLastNewBlobId(SystemActivityDescriptor systemActivityDescriptor) throws Exception;

    /**
     * Reports its outcome as a boolean. `requestReloadBytes` asks for bytes to be read again even
     * for blobs that already hold them.
     */
    boolean loadBytes(TimeSeriesBlob[] rowTimeSeriesBlobs,
                      TimeSeriesQueries queries,
                      boolean requestReloadBytes,
                      AutoLock requestLock) throws Exception;

    TimeSeriesGroups getTimeSeriesGroups();

    Ensembles getEnsembles();

    Period getInternalPeriod(Period period);

    int getPeriodsCount();

    long getPeriodsMemUsage();

    void close() throws Exception;

    /*
     * Checks if a compact of the indexFiles is required.
     */
    boolean isCompactIndexFilesRequired() throws Exception;

    /**
     * Time of the last compaction, paired with `isCompactIndexFilesRequired` for deciding when to
     * call `compactIndexFiles`.
     */
    long getLastCompactIndexFilesTime();

    /* RowIds that are deleted during the compacting: */
    RowIdSet compactIndexFiles(SystemActivityDescriptors requestSystemActivityDescriptors,
                          TaskRunDescriptors requestTaskRunDescriptors) throws Exception;

    long getLastScanTime();

    long getCurrentTime() throws Exception;

    void validateSchemaModificationTime() throws Exception;

    /**
     * `ssdRowIdsToBeDeleted` is a caller-owned set passed in next to a warning limit and a
     * stop-on-first flag. The boolean result is the only value returned.
     */
    boolean validateIndex(SystemActivityDescriptors requestSystemActivityDescriptors,
                          TaskRunDescriptors requestTaskRunDescriptors,
                          ModifierDescriptors modifierDescriptors,
                          AutoLock requestReadLock,
                          AutoLock requestWriteLock,
                          int warningCountLimit,
                          RowIdSet ssdRowIdsToBeDeleted,
                          long requestArchiveDatabaseDifference,
                          boolean stopOnFirst) throws Exception;

    /**
     * Takes a set of row ids to keep in the bytes cache; the other cache members clear the memory
     * cache or the cache file instead.
     */
    void remainInBytesCache(RowIdSet rowIdList);

    long getDirectDatabaseAndArchiveIntegrationCacheFileSize();

    void clearMemoryCache();

    void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception;

    /* Used to set synchLevel of items that are synced: */
    void updateSynchLevel(TimeSeriesBlob[] items, int synchLevel) throws Exception;

    void appendRowIndexFile(TimeSeriesBlob[] blobs) throws Exception;

    /**
     * Each `find…` method returns nothing and adds its hits to the caller's `result` set, so
     * several lookups can gather into one set.
     */
    void findModifierRowIds(ModifierDescriptor modifierDescriptor, RowIdSet result) throws Exception;

    void findSystemActivityRowIds(SystemActivityDescriptor systemActivityDescriptor, RowIdSet result) throws Exception;
    
    void findTemporaryRowIds(RowIdSet result);

    void findArchiveIntegrationRowIds(RowIdSet result);

    /** Collects keys that should be removed into result */
    void findLocalModificationPeriodRowIds(Period localModificationPeriod, RowIdSet result) throws Exception;
    
    void findLocalModificationPeriodRowIdsForManual(Period localModificationPeriod, RowIdSet result) throws Exception;

    void setRollingBarrelRunning(boolean is);

    /**
     * Both no-set variants return a `long[]`; the `RowIdSet` overload and `deleteTemporaryRun`
     * return nothing.
     */
    long[]  deleteTemporaryTimeSeries(SystemActivityDescriptor selfCreatedGivenSystemActivityDescriptors);

    long[] deleteTemporary();
    
    void deleteTemporary(RowIdSet rowIds);

    void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor);
    
    void updateExpiryTime(final SystemActivityDescriptor systemActivityDescriptor, final long expiryTime) throws Exception;

    void delete(ModifierDescriptor[] modifierDescriptor) throws Exception;

    /**
     * Gets the raw bytes and the exception from a failed read, together with the group, member and
     * lock; it declares no checked exception.
     */
    void analyzeBlobCorruption(TimeSeriesBlob timeSeriesBlob, TimeSeriesGroup timeSeriesGroup,
                               EnsembleMember ensembleMember, byte[] bytes, Exception e, AutoLock autoLock);

    void delete(TimeSeriesBlob[] blobs) throws Exception;
    
    void deleteTimeSeriesType(final TimeSeriesType timeSeriesType) throws Exception;

    Period getSupportedTimeStampPeriod();

    int getMaxIdUtfLength();

    long getTotalDatabaseReadBytes();

    /**
     * Needs the caller's write lock even though it only returns a size.
     */
    long getNonCachedTotalBlobSize(TimeSeriesBlob[] rowBlobs, AutoLock requestWriteLock);

    /**
     * Gives one earliest creation time per system activity drawn from
     * `requestActivityDescriptors`.
     */
    Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(SystemActivityDescriptors requestActivityDescriptors) throws Exception;

    long getIndexMemoryUsage();

    void startProfiling();

    void stopProfiling();

    long getLoadedCacheFileBytes();

    long getLoadedCacheFileNanos();

    long getReloadedBytes();

    /**
     * Progress is a float; its scale is set by the implementation.
     */
    float getScanProgress();

    void resetAverageBytesPerSecond();

    TimeSeriesGroups.Statistics getIndexFileStatistics();

}
