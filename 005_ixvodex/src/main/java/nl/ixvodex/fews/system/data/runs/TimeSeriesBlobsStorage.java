/*
 * Declares the storage operations behind time series blobs: incremental and full scans that report
 * through callbacks, loading blobs and their bytes, counting, id allocation, finding row ids by
 * several criteria, deletion, index file compaction, cache control and profiling counters. Many
 * methods take an AutoLock for the index and another for connections, which the caller supplies.
 * Pooled connections are leased per thread, so allocateConnectionsToCurrentThread and
 * deallocateConnectionsFromCurrentThread go in pairs around their use.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Map;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Period;

public interface TimeSeriesBlobsStorage extends TimeSeriesBlobsSegmentsStorage {

	int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();

	void setEventDispatchRequestRunning(boolean eventDispatchRequestRunning);

	/** call this method when using connections from the connection pool, to start a new lease for current thread */
	void allocateConnectionsToCurrentThread() throws Exception;

	/** call this method when completely finished with the connections from the connection pool */
	void deallocateConnectionsFromCurrentThread();

	/**
	 * The caller passes the deleted task runs, the modifiers, a callback and both locks;
	 * minModificationTime and the historical forecast flag are passed through to the scan.
	 */
	void continueScan(TaskRunDescriptors deletedTaskRuns, ModifierDescriptors modifierDescriptors, ScanCallBack callBack, AutoLock lock, AutoLock connectionLock, long minModificationTime, boolean scanForHistoricalForecastChanges) throws Exception;

	/**
	 * Get a list of TimeSeriesBlob.
	 *
	 * @param rowIds use segment rowIds.
	 */
	TimeSeriesBlob[] get(ModuleRunDescriptors localModuleRuns, ModifierDescriptors modifiers, RowIdList rowIds, AutoLock lock, boolean validate) throws Exception;

	/**
	 * Rows listed in segmentRowIds are scanned and reported through callBack, and the decompress
	 * flag is passed through.
	 */
	void scanFull(ModuleRunDescriptors moduleRunDescriptors, ModifierDescriptors modifierDescriptors, RowIdList segmentRowIds, RowScanCallBack callBack, boolean decompress, AutoLock connectionLock) throws Exception;

	/**
	 * Deletes all blobs that could not be loaded.
	 */
	RowIdSet deleteDetectedCorruptBlobs() throws Exception;

	int countBlobs(TimeSeriesGroup group);

	/** number of stored segments */
	int countBlobs() throws Exception;

	int countSsdBlobs(SystemActivityDescriptor descriptor);

	void addAll(TimeSeriesBlob[] blobs) throws Exception;

	/**
	 * getLastNewBlobId takes the same descriptor argument as newBlobId, so both work on ids for
	 * one system activity.
	 */
	int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws Exception;

	int getLastNewBlobId(SystemActivityDescriptor systemActivityDescriptor) throws Exception;

	/**
	 * The isClose flag and the connection lock are passed in by the caller along with the blobs
	 * and queries.
	 */
	boolean loadBytes(TimeSeriesBlob[] blobs, TimeSeriesQueries timeSeriesQueries, boolean isClose, AutoLock connectionLock) throws Exception;

	TimeSeriesGroups getTimeSeriesGroups();

	Ensembles getEnsembles();

	Period getInternalPeriod(Period period);

	int getPeriodsCount();

	long getPeriodsMemUsage();

	/**
	 * closes the connection
	 */
	void close() throws Exception;

	/**
	 * Together with getLastCompactIndexFilesTime and compactIndexFiles, this lets callers check
	 * and run compaction; compaction returns a RowIdSet.
	 */
	boolean isCompactIndexFilesRequired() throws Exception;

	long getLastCompactIndexFilesTime();

	RowIdSet compactIndexFiles(TaskRunDescriptors deletedTaskRuns) throws Exception;

	long getLastScanTime();

	// Query the external storage for the current time.
	long getCurrentTime() throws Exception;

	void validateSchemaModificationTime() throws Exception;

	boolean validateIndex(TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors,
								 AutoLock lock, AutoLock connectionLock, int scanEntryBufferSize, RowIdSet rowIdsToLoadDataFor,
								 long lastSyncTime, boolean decompress) throws Exception;

	void remainInBytesCache(RowIdSet rowIds);

	long getDirectDatabaseAndArchiveIntegrationCacheFileSize();

	void clearMemoryCache();

	void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception;

	void clearArchiveIntegrationGrids(RowIdSet rowIds);

	void updateSynchLevel(TimeSeriesBlob[] segments, int synchLevel) throws Exception;

	void appendRowIndexFile(TimeSeriesBlob[] blobs) throws Exception;

	/**
	 * The find methods return nothing and take a RowIdSet, so any row ids they produce reach the
	 * caller only through that set.
	 */
	void findModifierRowIds(ModifierDescriptor modifierDescriptor, RowIdSet contains) throws Exception;

	void findSystemActivityRowIds(SystemActivityDescriptor systemActivity, RowIdSet contains) throws Exception;

	void findTemporaryRowIds(RowIdSet rowIds);

	void findInvisibleExternalForecastRowIds(TaskRunDescriptor runToKeep, RowIdSet rowIds) throws Exception;

	void findArchiveIntegrationRowIds(RowIdSet rowIds);

	void findLocalModificationPeriodRowIds(Period modificationPeriod, RowIdSet contains) throws Exception;

	void findLocalModificationPeriodRowIdsForManual(Period modificationPeriod, RowIdSet contains) throws Exception;

	void setRollingBarrelRunning(boolean running);

	/**
	 * Both deleteTemporaryTimeSeries and the no-argument deleteTemporary return the affected row
	 * ids as a long array, while the RowIdSet and descriptor overloads return nothing.
	 */
	long[] deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor);

	/** all temporary blobs */
	long[] deleteTemporary();

	void deleteTemporary(RowIdSet rowIds);

	void deleteTemporaryRun(SystemActivityDescriptor descriptor);

	/**
	 * Applies one expiry time to the system activity given, unlike the per-sample setters used by
	 * scans.
	 */
	void updateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws Exception;

	/**
	 * Deletes the blobs belonging to the provided modifierDescriptors.
	 */
	void delete(ModifierDescriptor[] modifierDescriptors) throws Exception;

	/**
	 * Receives the blob, its group, ensemble member, the bytes read and the exception raised, so
	 * corruption can be analysed with the failing data at hand.
	 */
	void analyzeBlobCorruption(TimeSeriesBlob blob, TimeSeriesGroup group, EnsembleMember member, byte[] bytes, Exception ex, AutoLock connectionLock);

	int repairGridSynchLevels() throws Exception;

	void delete(TimeSeriesBlob[] blobs) throws Exception;

	void deleteTimeSeriesType(TimeSeriesType type) throws Exception;

	Period getSupportedTimeStampPeriod();

	int getMaxIdUtfLength();

	boolean isSegmentedBlobAndGzSupported();

	/**
	 * Only the name marks this setter as meant for unit tests; at runtime
	 * isSegmentedBlobAndGzSupported reports the value.
	 */
	void setSegmentedBlobAndGzSupportedForUnitTest(boolean segmentedBlobAndGzSupported) throws Exception;

	long getTotalDatabaseReadBytes();

	long getNonCachedTotalBlobSize(TimeSeriesBlob[] blobs, AutoLock lock);

	/**
	 * Results are keyed by system activity, one earliest creation time each.
	 */
	Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(SystemActivityDescriptors systemActivities) throws Exception;

	long getIndexMemoryUsage();

	void startProfiling();

	void stopProfiling();

	/**
	 * These counters are read while profiling runs between startProfiling and stopProfiling.
	 */
	long getLoadedCacheFileBytes();

	long getLoadedCacheFileNanos();

	long getReloadedBytes();

	float getScanProgress();

	void resetAverageBytesPerSecond();

	/**
	 * Takes a position and a memory size so the soft cache total can be adjusted per position.
	 */
	void addSoftCacheMemorySize(int pos, long memorySize);

	TimeSeriesGroups.Statistics getIndexFileStatistics();
}
