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
	 * The storage of the warm state registry (WarmStates). Warm states of module instances are
	 * kept by getWarmModuleInstanceStatesStorage; this registry is kept in memory unless a storage
	 * provides its own.
	 */
	default WarmStatesStorage getWarmStatesStorage()
	{
		return new nl.ixvodex.fews.system.data.memory.WarmStatesMem();
	}

	/**
	 * The storage of the flood periods (FloodPeriods); kept in memory unless a storage provides
	 * its own.
	 */
	default FloodPeriodsStorage getFloodPeriodsStorage()
	{
		return new nl.ixvodex.fews.system.data.memory.FloodPeriodsMem();
	}

	/**
	 * The storage of the historical events (HistoricalEvents); kept in memory unless a storage
	 * provides its own.
	 */
	default HistoricalEventsStorage getHistoricalEventsStorage()
	{
		return new nl.ixvodex.fews.system.data.memory.HistoricalEventsMem();
	}

	/**
	 * The storage of the samples (Samples); kept in memory unless a storage provides its own.
	 */
	default SamplesStorage getSamplesStorage()
	{
		return new nl.ixvodex.fews.system.data.memory.SamplesMem();
	}

	/**
	 * The storage of the module run tables (ModuleRunTables); kept in memory unless a storage
	 * provides its own.
	 */
	default ModuleRunTablesStorage getModuleRunTablesStorage()
	{
		return new nl.ixvodex.fews.system.data.memory.ModuleRunTablesMem();
	}

	/**
	 * Receives the task run descriptors in use at the time of closing.
	 */
	void close(TaskRunDescriptors taskRunDescriptors) throws DataStoreException;

	/**
	 * (used by the forecasting shell after it rebuilt the index files) Checks the primary keys and
	 * indices of the tables of this storage. The central data store checks its shared tables; a
	 * local store makes its tables with their keys itself, so by default there is nothing to check.
	 */
	default void checkKeysAndIndices() throws Exception {
	}
}
