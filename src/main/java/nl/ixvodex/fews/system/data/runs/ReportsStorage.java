/*
 * Storage behind Reports. The scan returns reports to merge into memory, addAll persists a flushed
 * batch, and getBlob reads the bytes of a report whose in-memory blob is gone.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;

public interface ReportsStorage
{
	Report[] continueScan(TaskRunDescriptors taskRunDescriptors, ModuleInstanceRunDescriptors moduleInstanceRunDescriptors) throws DataStoreException;

	void addAll(Report[] states) throws DataStoreException;

	byte[] getBlob(Report report) throws DataStoreException;
}
