/*
 * Storage contract for task runs: scanning run descriptors against known task descriptors,
 * activities and config, with callbacks for unmarshalling and status changes; a separate
 * completion-info scan that receives a map of each run's previous status; and writes for new runs,
 * completion with archive metadata, approval and deletion. Run properties are read as XML text,
 * archive metadata as an object.
 */
package nl.ixvodex.fews.system.data.runs;

import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;

public interface TaskRunDescriptorsStorage {

	TaskRunDescriptor[] continueScan(
			TaskDescriptors taskDescriptors,
			SystemActivityDescriptors systemActivityDescriptors,
			Config config,
			TaskRunUnmarshaller taskRunUnmarshaller,
			TaskRunDescriptor.StatusChangeListener statusChangeListener) throws DataStoreException;

	void continueScanCompletionInfo(TaskRunDescriptors descriptors, Map<TaskRunDescriptor, TaskRunStatus> mapOfAllOldRunStatuses) throws DataStoreException;

	void addAll(TaskRunDescriptor[] descriptors) throws DataStoreException;


	String loadTaskRunPropertiesAsXmlText(TaskRunDescriptor taskRunDescriptor) throws DataStoreException;

	ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, TaskRunDescriptors taskRunDescriptors) throws DataStoreException;

	void addTaskRunCompletionAndArchiveMetaData(TaskRunDescriptor taskRunDescriptor) throws DataStoreException;

	void approve(TaskRunDescriptor taskRunDescriptor) throws DataStoreException;

	/**
	 * Unlike the other methods here, delete declares no DataStoreException.
	 */
	void delete(TaskRunDescriptor taskRunDescriptor);
}
