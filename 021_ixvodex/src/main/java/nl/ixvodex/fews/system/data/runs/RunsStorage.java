package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStatesStorage;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionStoreStorage;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionsStorage;

/**
 * Supplies one storage per collection in Runs. Runs itself never calls the threshold event, import
 * status, config revision or warm state getters.
 */
public interface RunsStorage
{
	SystemActivityDescriptorsStorage getSystemActivityDescriptorsStorage();

	TaskDescriptorsStorage getTaskDescriptorsStorage();

	WhatIfScenariosStorage getWhatIfScenariosStorage();

	TaskRunDescriptorsStorage getTaskRunDescriptorsStorage();

	ModuleRunDescriptorsStorage getModuleRunDescriptorsStorage();

	ModifierDescriptorsStorage getModifierDescriptorsStorage();

	ModuleParameterModifiersStorage getModuleParameterModifiersStorage();

	TimeSeriesBlobsStorage getTimeSeriesBlobsStorage();

	ReportsStorage getReportsStorage();

	ThresholdEventsStorage getThresholdEventsStorage();

	ImportStatusStorage getImportStatusStorage();

	ConfigRevisionsStorage getConfigRevisionsStorage();

	ConfigRevisionStoreStorage getConfigRevisionStoreStorage();

	WarmModuleInstanceStatesStorage getWarmModuleInstanceStatesStorage();

	/**
	 * Receives the task run descriptors in use at the time of closing.
	 */
	void close(TaskRunDescriptors taskRunDescriptors) throws DataStoreException;
}
