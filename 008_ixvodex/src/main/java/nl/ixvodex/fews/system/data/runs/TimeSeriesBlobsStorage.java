/*
 * Declares the storage operations the time-series blob code calls: scanning and fetching blobs by
 * row id lists, counting and adding blobs, allocating blob ids, loading bytes and lettered
 * segments, and compacting and validating index files. It also covers managing memory and cache
 * files, deleting, and reporting progress and profiling figures. Several lookups fill a RowIdSet
 * the caller passes in instead of returning one, and scans take AutoLock read and write locks
 * supplied by the caller. TimeSeriesBlobUnsavedSegments hands an implementation to each
 * BytesSegmentsTimeSeriesBlobResource it creates.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Map;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Period;

public interface TimeSeriesBlobsStorage
{
	int getDirectDatabaseAndArchiveIntegrationCacheFileClearCount();

	void setEventDispatchRequestRunning(boolean eventDispatchRequestRunning);

	/**
	 * Paired with deallocateConnectionsFromCurrentThread; only allocation declares a checked
	 * exception.
	 */
	void allocateConnectionsToCurrentThread()
		throws Exception;

	void deallocateConnectionsFromCurrentThread();

	/**
	 * Takes both a read and a write AutoLock, unlike get and scanFull, which take only the read
	 * lock.
	 */
	void continueScan(SystemActivityDescriptors systemActivityDescriptors,
		TaskRunDescriptors taskRunDescriptors,
		ModifierDescriptors modifierDescriptors,
		ScanCallBack scanCallBack,
		AutoLock readLock, AutoLock writeLock,
		final long waitPeriod,
		final boolean isCurrentTimeSensitive) throws Exception;

	/**
	 * Returns the blobs as an array, while scanFull takes the same descriptors and list but
	 * reports rows through a RowScanCallBack.
	 */
	TimeSeriesBlob[] get(SystemActivityDescriptors systemActivityDescriptors,
		TaskRunDescriptors taskRunDescriptors,
		ModuleRunDescriptors moduleRunDescriptors,
		ModifierDescriptors modifierDescriptors,
		RowIdList rowIdList, AutoLock readLock, boolean deletedIncluded) throws Exception;

	void scanFull(SystemActivityDescriptors systemActivityDescriptors,
		TaskRunDescriptors taskRunDescriptors,
		ModuleRunDescriptors moduleRunDescriptors,
		ModifierDescriptors modifierDescriptors,
		RowIdList rowIdList, RowScanCallBack rowScanCallBack, boolean deletedIncluded,
		AutoLock readLock) throws Exception;

	/**
	 * The per-group count declares no checked exception, unlike the total count below.
	 */
	int countBlobs(TimeSeriesGroup timeSeriesGroup);

	int countBlobs() throws Exception;

	int countSsdBlobs(final SystemActivityDescriptor descriptor);

	void addAll(TimeSeriesBlob[] timeSeriesBlobs) throws Exception;

	/**
	 * Both id methods are keyed by system activity descriptor.
	 */
	int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws Exception;

	int getLastNewBlobId(SystemActivityDescriptor systemActivityDescriptor)
		throws Exception;

	boolean loadBytes(TimeSeriesBlob[] blobs,
		TimeSeriesQueries timeSeriesQueries, boolean currentDateUndefinedBefore,
		AutoLock readLock) throws Exception;

	/**
	 * Returns one lettered segment as an array of byte arrays, the same shape
	 * getUncompressedSubSegments builds. It takes the char letter, byte compression ratio and gzip
	 * flag that the segment-writing side produces.
	 */
	byte[][] getSegment(SystemActivityDescriptor readSystemActivityDescriptor,
		boolean readEnsemblesMode, long lastTimeSeriesSchemaModificationTime, char segment,
		int loadCount, byte compressionRatio, boolean isGZIP) throws Exception;

	/**
	 * Same inputs as getSegment apart from the gzip flag, but it returns nothing and declares no
	 * checked exception.
	 */
	void loadSegmentInBackground(SystemActivityDescriptor readSystemActivityDescriptor,
		boolean readEnsemblesMode, long lastTimeSeriesSchemaModificationTime, char segment,
		int loadCount, byte compressionRatio);

	TimeSeriesGroups getTimeSeriesGroups();

	Ensembles getEnsembles();

	Period getInternalPeriod(Period period);

	int getPeriodsCount();

	long getPeriodsMemUsage();

	void close() throws Exception;

	boolean isCompactIndexFilesRequired() throws Exception;

	long getLastCompactIndexFilesTime();

	/**
	 * Returns a RowIdSet, whereas the find methods below fill one passed in.
	 */
	RowIdSet compactIndexFiles(SystemActivityDescriptors systemActivityDescriptors,
		TaskRunDescriptors taskRunDescriptors) throws Exception;

	long getLastScanTime();

	long getCurrentTime() throws Exception;

	void validateSchemaModificationTime() throws Exception;

	boolean validateIndex(SystemActivityDescriptors systemActivityDescriptors,
		TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors,
		AutoLock readLock, AutoLock writeLock, final int rollingBarrelReadIndexLimit, final RowIdSet deletedRowIds,
		final long currentScanTime, final boolean reInitializeTimeSeriesIndices)
		throws Exception;

	void remainInBytesCache(RowIdSet rowIds);

	long getDirectDatabaseAndArchiveIntegrationCacheFileSize();

	void clearMemoryCache();

	void clearDirectDatabaseAndArchiveIntegrationCacheFile() throws Exception;

	void updateSynchLevel(TimeSeriesBlob[] timeSeriesBlobs,
		int newSynchLevel) throws Exception;

	void appendRowIndexFile(TimeSeriesBlob[] timeSeriesBlobs) throws Exception;

	/**
	 * Each find method adds its matches to the given rowIds set.
	 */
	void findModifierRowIds(final ModifierDescriptor modifierDescriptor, final RowIdSet rowIds) throws Exception;

	void findSystemActivityRowIds(final SystemActivityDescriptor systemActivityDescriptor,
		final RowIdSet rowIds) throws Exception;

	void findTemporaryRowIds(RowIdSet rowIds);

	void findInvisibleExternalForecastRowIds(TaskRunDescriptor taskRunDescriptor,
		RowIdSet rowIds) throws Exception;

	void findArchiveIntegrationRowIds(RowIdSet rowIds);

	void findLocalModificationPeriodRowIds(final Period modificationPeriod, final RowIdSet rowIds) throws Exception;

	void findLocalModificationPeriodRowIdsForManual(final Period modificationPeriod, final RowIdSet rowIds)
		throws Exception;

	void setRollingBarrelRunning(final boolean rollingBarrelRunning);

	/**
	 * The descriptor and no-argument forms return long arrays; the RowIdSet form and
	 * deleteTemporaryRun return nothing.
	 */
	long[] deleteTemporaryTimeSeries(SystemActivityDescriptor systemActivityDescriptor);

	long[] deleteTemporary();

	void deleteTemporary(final RowIdSet rowIdSet);

	void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor);

	void updateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long
		newRetentionTime) throws Exception;

	/**
	 * Overloaded by modifier descriptors here and by blobs below.
	 */
	void delete(ModifierDescriptor[] modifierDescriptors) throws Exception;

	void analyzeBlobCorruption(TimeSeriesBlob timeSeriesBlob, TimeSeriesGroup timeSeriesGroup,
		EnsembleMember ensembleMember, byte[] bytes, Exception e, AutoLock writeLock);

	void delete(TimeSeriesBlob[] timeSeriesBlobs) throws Exception;

	void deleteTimeSeriesType(TimeSeriesType timeSeriesType) throws Exception;

	Period getSupportedTimeStampPeriod();

	int getMaxIdUtfLength();

	boolean isSegmentedBlobAndGzSupported();

	/**
	 * The setter meant for unit tests may throw, unlike the getter.
	 */
	void setSegmentedBlobAndGzSupportedForUnitTest(boolean segmentedBlobAndGzSupported) throws Exception;

	long getTotalDatabaseReadBytes();

	long getNonCachedTotalBlobSize(final TimeSeriesBlob[] blobs,
		final AutoLock readLock);

	Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(
		SystemActivityDescriptors systemActivityDescriptors) throws Exception;

	long getIndexMemoryUsage();

	void startProfiling();

	void stopProfiling();

	long getLoadedCacheFileBytes();

	long getLoadedCacheFileNanos();

	long getReloadedBytes();

	float getScanProgress();

	void resetAverageBytesPerSecond();

	void addSoftCacheMemorySize(final int size, final long forbiddenClearTimeOut);

	TimeSeriesGroups.Statistics getIndexFileStatistics();
}
