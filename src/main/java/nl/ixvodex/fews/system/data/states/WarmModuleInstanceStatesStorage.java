/*
 * Declares the storage contract behind warm module instance states. It covers scanning stored
 * states for a set of task runs, with results passed to ScanCallBack, adding states in bulk,
 * reading a state's content stream and size, deleting by task run, compacting or clearing cache
 * files, and closing. Every operation can fail with DataStoreException.
 */
package nl.ixvodex.fews.system.data.states;

import java.io.InputStream;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;

public interface WarmModuleInstanceStatesStorage {
	void continueScan(final TaskRunDescriptors taskRunDescriptors, final ModuleInstanceRunDescriptors knownModuleInstanceRunDescriptors, final ScanCallBack callBack) throws DataStoreException;

	void addAll(WarmModuleInstanceState[] warmModuleInstanceStates) throws DataStoreException;

	InputStream getInputStream(WarmModuleInstanceState warmModuleInstanceState) throws DataStoreException;

	long getSize(WarmModuleInstanceState warmModuleInstanceState) throws DataStoreException;

	void delete(TaskRunDescriptor taskRunDescriptor) throws DataStoreException;

	void compactCacheFiles(WarmModuleInstanceStates moduleInstanceStorage) throws DataStoreException;

	void clearCacheFiles() throws DataStoreException;

	void close() throws DataStoreException;


	/**
	 * The parameters match the fields passed to the WarmModuleInstanceState constructor, except
	 * the storage, so a callback receives a found state as separate values rather than as an
	 * object.
	 */
	static interface ScanCallBack {
		public void found(TaskRunDescriptor taskRunDescriptor, int id, String moduleInstanceId, long time, long creationTime, long expiryTime, int size);
	}
}
