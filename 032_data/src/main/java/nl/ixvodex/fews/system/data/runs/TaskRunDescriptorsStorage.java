/*
 * Declares how task run descriptors are stored: adding them, scanning for them, loading their
 * properties and archive metadata, and recording changes such as approval, status, completion,
 * termination requests and new times. A scan gives its results to the nested ScanCallBack and does
 * not return them. The callback looks up, creates, updates or clears descriptors on the storage's
 * behalf. Most methods take a single TaskRunDescriptor, while scanning, iteration, index
 * compaction and close work on a whole TaskRunDescriptors container. Nearly every method declares
 * Exception, so callers must handle storage failures.
 */
package nl.ixvodex.fews.system.data.runs;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.states.UnexpectedColdState;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.function.Consumer;

public interface TaskRunDescriptorsStorage {
	/**
	 * Results arrive only through the callback. The container is passed alongside it, and the
	 * time0 threshold and the countRemaining flag are for the implementation to apply.
	 */
	void continueScan(TaskRunDescriptors container, ScanCallBack taskRunDescriptorsScanner, long continueTime0Millis, boolean countRemaining) throws Exception;

	void addAll(TaskRunDescriptor[] taskRunDescriptors) throws Exception;

	/**
	 * Either load may return null, so callers must check the result before using it.
	 */
	@Nullable TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception;

	@Nullable ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception;

	void complete(TaskRunDescriptor taskRunDescriptor, TaskRunProperties taskRunProperties, ArchiveMetaData archiveMetaData, long earliestExportedStateTime) throws Exception;

	/**
	 * maxActiveRunsPerUnit is the same short limit that ScanCallBack.update and
	 * ScanCallBack.updateStatus receive.
	 */
	void approve(TaskRunDescriptor taskRunDescriptor, short maxActiveRunsPerUnit) throws Exception;

	void updateStatus(TaskRunDescriptor taskRunDescriptor, short maxActiveRunsPerUnit, TaskRunStatus newStatus) throws Exception;

	void requestTerminate(TaskRunDescriptor taskRunDescriptor) throws Exception;

	void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor);

	/**
	 * The three flags choose which groups of runs reach the consumer, and the consumer may itself
	 * throw Exception; the boolean result is the implementation's to define.
	 */
	boolean forEach(TaskRunDescriptors container, Consumer<TaskRunDescriptor,Exception> consumer, boolean includeRunning, boolean includeCompleted, boolean includeArchived) throws Exception;

	void compactIndexFiles(TaskRunDescriptors container) throws Exception;

	void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception;

	void updateApprovedTime(TaskRunDescriptor taskRunDescriptor, long approvedTime) throws Exception;

	void updateTime0(TaskRunDescriptor taskRunDescriptor, long time0) throws Exception;

	void updateExpiryTimeRunning(TaskRunDescriptor taskRunDescriptor) throws Exception;

	void updateDispatchTime(TaskRunDescriptor taskRunDescriptor, long dispatchTime) throws Exception;

	long getMaxChildrenExpiryTime(TaskRunDescriptor taskRunDescriptor) throws Exception;

	long getMinDispatchTime(TaskRunDescriptor taskRunDescriptor, IntRange range) throws Exception;

	long getMaxCompletionTime(TaskRunDescriptor taskRunDescriptor, IntRange range) throws Exception;

	long[] getGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception;

	long[] getCompletionGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception;

	long[] getArchiveMetaDataGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception;

	void close(TaskRunDescriptors container) throws Exception;

	/**
	 * get is nullable while found always returns a descriptor, so a scan can look an activity up
	 * first and call found with the identifying fields when the lookup misses.
	 */
	interface ScanCallBack {

		void ensureCapacity(int capacity);

		@Nullable TaskRunDescriptor get(SystemActivityDescriptor systemActivityDescriptor);

		TaskRunDescriptor found(SystemActivityDescriptor systemActivityDescriptor, TaskDescriptor taskDescriptor, String id, long time0Millis, long approvedTimeMillis, long expiryTimeMillis);

		void clearAll();

		/**
		 * id is nullable here, unlike in found, and the boolean result reports the outcome to the
		 * scanning storage.
		 */
		boolean update(TaskRunDescriptor taskRunDescriptor, short maxActiveRunsPerUnit, @Nullable String id, long dispatchTimeMillis, long approvedTimeMillis, long expiryTimeMillis);

		boolean updateStatus(TaskRunDescriptor taskRunDescriptor, short maxActiveRunsPerUnit, TaskRunStatus newStatus, long newStatusMillis, long expiryTime);

		void setPropertiesSummary(TaskRunDescriptor taskRunDescriptor, short maxActiveRunsPerUnit, long rowId, UnexpectedColdState unexpectedColdState, long earliestExportedStateTime, long latestExportedStateTime, boolean usedBackupWarmState);

	}
}
