/*
 * Supplies one storage object for each collection of run data, and Runs obtains its storage
 * through these getters when it builds its collections. Besides the storage getters it declares
 * two lifecycle calls: stopping an executor service and checking keys and indices.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.tables.IndexFilesSnapshotsStorage;

public interface RunsStorage {
    SystemActivityDescriptorsStorage getSystemActivityDescriptorsStorage();

    TaskDescriptorsStorage getTaskDescriptorsStorage();

    WhatIfScenariosStorage getWhatIfScenariosStorage();

    TaskRunDescriptorsStorage getTaskRunDescriptorsStorage();

    ModuleRunDescriptorsStorage getModuleRunDescriptorsStorage();

    ModifierDescriptorsStorage getModifierDescriptorsStorage();

    ModuleParameterModifiersStorage getModuleParameterModifiersStorage();

    AttributeModifiersStorage getAttributeModifiersStorage();

    HistoricalEventsStorage getHistoricalEventsStorage();

    FloodPeriodsStorage getFloodPeriodsStorage();

    SamplesStorage getSamplesStorage();

    ExternalForecastVisibilityStorage getExternalForecastVisibilityStorage();

    ModuleRunTablesStorage getModuleRunTablesStorage();

    TimeSeriesBlobsStorage getTimeSeriesBlobsStorage();

    ReportsStorage getReportsStorage();

    PiClientDataSetsStorage getPiClientsDataSetsStorage();

    ThresholdEventsStorage getThresholdEventsStorage();

    WarmStatesStorage getWarmStatesStorage();

    IndexFilesSnapshotsStorage getIndexFilesSnapshotsStorage();

    /**
     * Runs itself never calls this or checkKeysAndIndices, so whoever owns the storage must call
     * them.
     */
    void stopExecutorService();

    void checkKeysAndIndices();
}
