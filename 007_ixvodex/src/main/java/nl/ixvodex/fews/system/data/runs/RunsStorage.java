/*
 * Supplies one storage backend per data collection, plus the index file snapshots storage and two
 * maintenance operations. The Runs constructor reads most of these to build its collections; the
 * threshold event and import status storages are not read there. Each getter backs exactly one
 * collection type.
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

    ModuleRunTablesStorage getModuleRunTablesStorage();

    TimeSeriesBlobsStorage getTimeSeriesBlobsStorage();

    ReportsStorage getReportsStorage();

    PiClientDataSetsStorage getPiClientsDataSetsStorage();

    ThresholdEventsStorage getThresholdEventsStorage();

    ImportStatusStorage getImportStatusStorage();

    WarmStatesStorage getWarmStatesStorage();

    IndexFilesSnapshotsStorage getIndexFilesSnapshotsStorage();

    void stopExecutorService();

    void checkKeysAndIndices();
}
