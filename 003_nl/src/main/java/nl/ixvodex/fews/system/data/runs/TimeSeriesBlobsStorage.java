/*
 * Declares a storage contract for time series blobs that covers lookup, full and time-bounded
 * scans, counting, adding, deleting and byte loading, plus cache-file upkeep and profiling
 * counters. A selection is expressed through descriptor collections for system activities, task
 * runs, module runs and modifiers, together with a LocalIntIdList or an IntSet of local ids.
 * Several operations receive a lock from the caller as a parameter. Most operations that reach the
 * database or cache files declare DataStoreException.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;

/**
 * Responsible for indexes and cache.
 */
public interface TimeSeriesBlobsStorage {

    int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();

    void setEventDispatchRequestRunning(boolean eventDispatchRequestRunning);

    /**
     * Paired with deallocateConnectionsFromCurrentThread; only the allocating side declares
     * DataStoreException, so a failed allocation surfaces as a checked exception while release has
     * none.
     */
    void allocateConnectionsToCurrentThread() throws DataStoreException;

    void deallocateConnectionsFromCurrentThread();

    /**
     * Bounded by maxTimeMillis and reporting through a ScanCallBack; unlike scanFull it takes
     * neither module run descriptors nor a local id list, and its lock is a plain Lock rather than
     * a ReentrantLock.
     */
    void continueScan(SystemActivityDescriptors systemActivityDescriptors,
                      TaskRunDescriptors taskRunDescriptors,
                      ModifierDescriptors modifierDescriptors,
                      ScanCallBack callBack,
                      long maxTimeMillis,
                      Lock lock) throws DataStoreException;

    /**
     * Returns an array of blobs for the given selection; the caller decides per call, through
     * createBlobs, which behaviour it wants, and passes its own ReentrantLock.
     */
    TimeSeriesBlob[] get(SystemActivityDescriptors systemActivityDescriptors,
                         TaskRunDescriptors taskRunDescriptors,
                         ModuleRunDescriptors moduleRunDescriptors,
                         ModifierDescriptors modifierDescriptors,
                         LocalIntIdList localIntIdList,
                         ReentrantLock lock,
                         boolean createBlobs) throws DataStoreException;

    /**
     * Reports each row through a RowScanCallBack, which receives the id list, an index, the blob,
     * an input stream and the lock, as TimeSeriesStatistics.rowScanCallback shows;
     * fillBlobsWithBytes is chosen per call.
     */
    void scanFull(SystemActivityDescriptors systemActivityDescriptors,
                  TaskRunDescriptors taskRunDescriptors,
                  ModuleRunDescriptors moduleRunDescriptors,
                  ModifierDescriptors modifierDescriptors,
                  LocalIntIdList localIntIdList,
                  RowScanCallBack scanCallBack,
                  boolean fillBlobsWithBytes,
                  ReentrantLock lock) throws DataStoreException;

    /**
     * Of the two overloads, the one taking a group declares no checked exception, while the one
     * without arguments may throw DataStoreException.
     */
    int countBlobs(TimeSeriesGroup timeSeriesGroup);

    int countBlobs() throws DataStoreException;

    int countSsdBlobs(SystemActivityDescriptor systemActivityDescriptor);

    void addAll(TimeSeriesBlob[] timeSeriesBlobs) throws DataStoreException;

    int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException;

    /**
     * Takes the blobs to fill, the queries naming which bytes are needed, an editing flag and the
     * caller's lock, and reports its outcome as a boolean.
     */
    boolean loadBytes(TimeSeriesBlob[] errorBlob, TimeSeriesQueries bytesNeeded, boolean editing, ReentrantLock lock) throws DataStoreException;

    TimeSeriesGroups getTimeSeriesGroups();

    Period getInternalPeriod(Period period);

    int getPeriodsCount();

    long getPeriodsMemUsage();

    void close(TaskRunDescriptors taskRunDescriptors) throws DataStoreException;

    boolean isCompactCacheFilesRequired();

    IntSet compactCacheFiles(TaskRunDescriptors taskRunDescriptors) throws DataStoreException;

    void validateCacheFile(SystemActivityDescriptors systemActivityDescriptors,
                           TaskRunDescriptors taskRunDescriptors,
                           ModifierDescriptors modifierDescriptors,
                           Lock lock) throws DataStoreException;

    void remainInBytesCache(IntSet localIntIds);

    long getDirectDatabaseAndArchiveIntegrationCacheFileSize();

    void afterStorageReplaced() throws DataStoreException;

    void clearMemoryCache();

    void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws DataStoreException;

    void updateSynchLevel(TimeSeriesBlob[] timeSeriesBlobs, int newSynchLevel);

    void appendRowCache(TimeSeriesBlob[] timeSeriesBlobs) throws DataStoreException;

    void findModifierLocalIntIds(ModifierDescriptor modifierDescriptor, IntSet localIntIds) throws DataStoreException;

    void findSystemActivityLocalIntIds(SystemActivityDescriptor systemActivityDescriptor, IntSet localIntIds) throws DataStoreException;

    void findTemporaryLocalIntIds(IntSet localIntIds) throws DataStoreException;

    void findArchiveIntegrationLocalIntIds(IntSet localIntIds) throws DataStoreException;

    void findLocalAvailablePeriodLocalIntIds(Period importAvailablePeriod, IntSet localIntIds) throws DataStoreException;

    void setRollingBarrelRunning(boolean isRollingBarrelRunning);

    /**
     * deleteTemporaryTimeSeries and the no-argument deleteTemporary return int arrays, while the
     * IntSet overload of deleteTemporary and deleteTemporaryRun return nothing.
     */
    int[] deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor);

    int[] deleteTemporary();

    void deleteTemporary(IntSet localIntIds);

    void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor);

    void delete(ModifierDescriptor[] modifierDescriptors);

    void analyzeBlobCorruption(TimeSeriesBlob missingBlob, TimeSeriesGroup timeSeriesGroup, byte[] missingBytes, Exception e, ReentrantLock lock);

    void delete(TimeSeriesBlob timeSeriesBlob);

    Period getSupportedTimeStampPeriod();

    long getTotalDatabaseReadBytes();

    /**
     * Takes the dirty blobs and the caller's lock and returns the total as a long.
     */
    long getNonCachedTotalBlobSize(TimeSeriesBlob[] dirtyBlobs, ReentrantLock lock);

    /**
     * Returns a map from each system activity descriptor to a long time value, computed for the
     * descriptor collection passed in.
     */
    Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException;

    long getIndexMemoryUsage();

    // ---------------------------------------------
    // Profiling interface
    // ---------------------------------------------
    void startProfiling();

    void stopProfiling();

    long getLoadedCacheFileBytes();

    long getLoadedCacheFileNanos();

    long getReloadedBytes();

    float getScanProgress();

    void resetAverageBytesPerSecond();

    int getCachedBlobCount();

    int getCachedPluralGroupCount();

    int getCachedSingularGroupCount();

    int getCachedStringCount();

    int getCachedQualifierSetIdCount();

    int getCachedIdSequenceCount();

}
