/*
 * Persistence operations used by ModuleRunTables: scanning for tables, writing a batch, streaming
 * one table's bytes to a consumer, iterating stored tables with a callback, deleting a temporary
 * run and updating expiry times.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

public interface ModuleRunTablesStorage {
	ModuleRunTable[] continueScan(ModuleRunDescriptors moduleRunDescriptors, long modificationTime, boolean chronological) throws Exception;

	void addAll(ModuleRunTable[] moduleRunTables) throws Exception;

	<E extends Throwable> void consume(ModuleRunTable moduleRunTable, Consumer<FastBufferedInputStream, E> consumer) throws E, Exception;

	/**
	 * ModuleRunTables.detectDeleted returns this method's boolean result unchanged.
	 */
	boolean forEach(ModuleRunTables moduleRunTables, TaskRunDescriptors taskRunDescriptors, Consumer<ModuleRunTable, Exception> consumer, boolean
		performFullScan, boolean midnight) throws Exception;

	boolean deleteTemporaryRun(TaskRunDescriptor taskRunDescriptors) throws Exception;

	void updateExpiryTime(TaskRunDescriptor taskRunDescriptors, long expiryTime) throws Exception;
}
