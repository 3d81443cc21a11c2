/*
 * Declares the storage operations for task run records: continuing a scan with a callback, adding
 * in bulk, loading properties and archive metadata, completing, approving and changing status,
 * iterating, compacting index files, updating times, reading row ids, and maintaining an
 * obsolete-currents table. It is an interface, so the order of calls and the state shared between
 * them are left to implementations. Every method except deleteTemporaryRun declares a checked
 * Exception.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.function.Consumer;

public interface TaskRunDescriptorsStorage {
	void continueScan(SystemActivityDescriptors systemActivityDescriptors, TaskDescriptors taskDescriptors, TaskRunDescriptors taskRunDescriptors, ScanCallBack callBack, long expiryTime, boolean computeHashes) throws Exception;
	void addAll(TaskRunDescriptor[] taskRunDescriptors) throws Exception;
	TaskRunProperties loadTaskRunProperties(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception;
	ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, Runs runs) throws Exception;
	void complete(TaskRunDescriptor taskRunDescriptor, TaskRunProperties taskRunProperties, ArchiveMetaData archiveMetaData, long durationMs) throws Exception;
	/**
	 * Both approve and updateStatus take an int expectedVersion along with the descriptor; how an
	 * implementation reports a version mismatch is not part of this contract.
	 */
	void approve(TaskRunDescriptor taskRunDescriptor, int expectedVersion)throws Exception;
	void updateStatus(TaskRunDescriptor taskRunDescriptor, int expectedVersion, TaskRunStatus status) throws Exception;
	void requestTerminate(TaskRunDescriptor taskRunDescriptor) throws Exception;
	/**
	 * This is the only method here with no throws clause, so an implementation cannot surface a
	 * checked exception from it.
	 */
	void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor);
	/**
	 * The three flags are passed straight to the implementation; the boolean result's meaning is
	 * defined by each implementation, not by this signature.
	 */
	boolean forEach(TaskRunDescriptors taskRunDescriptors, Consumer<TaskRunDescriptor, Exception> consumer,
					boolean ascending, boolean matchStringIds, boolean allowNull) throws Exception;
	void compactIndexFiles(TaskRunDescriptors taskRunDescriptors) throws Exception;
	void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception;
	void updateDispatchTime(TaskRunDescriptor taskRunDescriptor, long dispatchTimeMs) throws Exception;
	long getMaxChildrenExpiryTime(TaskRunDescriptor taskRunDescriptor) throws Exception;
	long[] getGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception;
	long[] getCompletionGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception;
	long[] getArchiveMetaDataGlobalRowIds(TaskRunDescriptor taskRunDescriptor) throws Exception;
	/**
	 * These two act as a pair on the obsolete-currents table: one updates it from old warm-state
	 * module runs, the other deletes entries for current module runs.
	 */
	void updateObsoleteCurrentsTable(ModuleRunDescriptor[] oldWarmStateModuleRunDescribeds) throws Exception;
	void deleteFromObsoleteCurrentsTable(ModuleRunDescriptor[] currentModuleRunDescribeds) throws Exception;
	void close(TaskRunDescriptors taskRunDescriptors) throws Exception;
}
