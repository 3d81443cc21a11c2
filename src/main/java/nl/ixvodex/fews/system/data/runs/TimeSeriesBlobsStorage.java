/*
 * Storage contract for time series blobs. It covers lifecycle (init, close, and rebuilding,
 * compacting or clearing cache files), scans that report rows through callbacks, queries returning
 * matching blobs, bulk adds, local int id allocation and release, byte loading for queries,
 * lookups that collect ids by criteria, expiry and synch level updates, and deletion by activity
 * or by single blob.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;

public interface TimeSeriesBlobsStorage {

	void init(final TaskRunDescriptors taskRunDescriptors) throws DataStoreException;

	void rebuildCacheFiles(TaskRunDescriptors taskRunDescriptors) throws DataStoreException;

	/**
	 * continueScan and rescan both report each row found through the ScanCallBack rather than
	 * returning results.
	 */
	void continueScan(TaskRunDescriptors taskRunDescriptors, final ScanCallBack scanCallBack) throws DataStoreException;

	void rescan(TaskRunDescriptors taskRunDescriptors, final ScanCallBack scanCallBack) throws DataStoreException;

	TimeSeriesBlob[] get(
			SystemActivityDescriptors systemActivityDescriptors,
			TaskRunDescriptors taskRunDescriptors,
			ModuleInstanceRunDescriptors moduleInstanceRunDescriptors,
			ModifierDescriptors modifierDescriptors,
			final LocalIntIdList requestedLocalIntIds,
			TimeSeriesQueries queries,
			TimeSeriesBlob.DirectLoadCallBack directLoadCallBack) throws DataStoreException;

	/**
	 * Delivers raw row bytes per blob through the RowScanCallBack; allHistoryMode is passed
	 * through to the implementation.
	 */
	void scanFull(
			SystemActivityDescriptors systemActivityDescriptors,
			TaskRunDescriptors taskRunDescriptors,
			ModuleInstanceRunDescriptors moduleInstanceRunDescriptors,
			ModifierDescriptors modifierDescriptors,
			final LocalIntIdList requestedLocalIntIds,
			final RowScanCallBack callBack,
			boolean allHistoryMode
	) throws DataStoreException;

	int countBlobs(TimeSeriesGroup timeSeriesGroup);

	void addAll(TimeSeriesBlob[] blobs) throws DataStoreException;

	/**
	 * createLocalIntId and freeLocalIntId form an allocate and release pair for local int ids.
	 */
	int createLocalIntId();

	void freeLocalIntId(int localIntId);

	int newBlobId(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException;

	void loadBytes(TimeSeriesBlob[] blobs, TimeSeriesQueries queries) throws DataStoreException;

	TimeSeriesGroups getTimeSeriesGroups();

	Period getInternalPeriod(final Period requestedPeriod);

	Period getOverallPeriod();

	long getPeriodsMemUsage();

	void close(TaskRunDescriptors taskRunDescriptors) throws DataStoreException;

	boolean isCompactCacheFilesRequired() throws DataStoreException;

	void compactCacheFiles(TaskRunDescriptors taskRunDescriptors) throws DataStoreException;

	void clearCacheFiles() throws DataStoreException;

	void updateSynchLevelsAndExpiryTimes(TimeSeriesBlob[] touchedBlobs) throws DataStoreException;

	/**
	 * This and the following find methods return nothing and report their results through the
	 * IntSet argument, as the documented method below does with its RowIdSet.
	 */
	void findModifierLocalIntIds(ModifierDescriptor modifierDescriptor, IntSet blobIds) throws DataStoreException;

	void findTaskRunLocalIntIds(SystemActivityDescriptor systemActivityDescriptor, IntSet blobIds) throws DataStoreException;

	void findManualEdits(Period period, IntSet blobIds) throws DataStoreException;

	void findExpiredLocalIntIds(long expiryTime, IntSet blobIds) throws DataStoreException;

	/**
	 * Adds the local int ids of the rows saved locally within the period.
	 */
	void findLocalModificationPeriodRowIds(Period localModificationPeriod, RowIdSet rowIds) throws DataStoreException;

	long getTaskRunBlobCreationTime(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException;

	void setMinExpiryTime(long minExpiryTime);

	void deleteTemporaryBlobs(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException;

	/**
	 * Deletes by system activity and may throw DataStoreException, whereas the single-blob
	 * overload below declares no checked exception.
	 */
	void delete(SystemActivityDescriptor systemActivityDescriptor) throws DataStoreException;

	void analyzeBlobCorruption(TimeSeriesBlob timeSeriesBlob, TimeSeriesGroup timeSeriesGroup, byte[] bytes);

    void delete(TimeSeriesBlob timeSeriesBlob);

    /**
     * Called per row with the requested id list, the current local int id, its blob and the row's
     * bytes.
     */
    interface RowScanCallBack {
		void found(LocalIntIdList localIntIdList, int currentLocalIntId, TimeSeriesBlob blob, final byte[] rowBytes);
	}

	/**
	 * found reports a scanned row with its heat map period, size in bits and a forecasts byte;
	 * blobSizeUpdated reports a new blob size for a given row number.
	 */
	interface ScanCallBack {
		void found(int localIntId, TimeSeriesGroup timeSeriesGroup, final Period heatMap, long rowSizeBits, final byte forecasts);
		void blobSizeUpdated(int localIntId, TimeSeriesGroup timeSeriesGroup, int rowNr, long blobSize);
	}
}
