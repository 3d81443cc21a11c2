/*
 * Backend contract that Reports uses to scan, write, read, re-date and delete stored report blobs;
 * every data call may throw, and Reports wraps most failures as DataStoreException.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;

public interface ReportsStorage {
	Report[] continueScan(TaskRunDescriptors taskRunDescriptors, long expiryTime, boolean unsavedOnly) throws Exception;

	void addAll(Report[] reports) throws Exception;

	<E extends Throwable> void consume(Report report, Consumer<FastBufferedInputStream, E> consumer) throws E, Exception;

	boolean deleteTemporary(TaskRunDescriptor desc) throws Exception;

	boolean deleteTemporaryRun(TaskRunDescriptor desc) throws Exception;

	void delete(Report[] reports) throws Exception;

	void updateExpiryTime(TaskRunDescriptor desc, long newExpiryTime) throws Exception;

	/**
	 * Passes each stored report to the consumer; the boolean result is what Reports.detectDeleted
	 * returns.
	 */
	boolean forEach(Reports reports, TaskRunDescriptors taskRuns, Consumer<Report, Exception> consumer, boolean continueScanning, boolean scanWriteCache) throws Exception;

	void close();
}
