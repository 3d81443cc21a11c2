/*
 * Supplies a RunsStorage whose parts are all in-memory stores: each kind of run data gets its own
 * store object, created once when the MemoryStorage is built and held in a final field. Each
 * getter hands back that same instance on every call, so all users of one MemoryStorage share the
 * state held by each store. This class opens no database, index files or threads, so its
 * maintenance hooks for keys, indices and executors do nothing and may be called in any order.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.runs.AttributeModifiersStorage;
import nl.ixvodex.fews.system.data.runs.FloodPeriodsStorage;
import nl.ixvodex.fews.system.data.runs.HistoricalEventsStorage;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiersStorage;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ModuleRunTablesStorage;
import nl.ixvodex.fews.system.data.runs.PiClientDataSetsStorage;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.RunsStorage;
import nl.ixvodex.fews.system.data.runs.SamplesStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.WarmStatesStorage;
import nl.ixvodex.fews.system.data.runs.WhatIfScenariosStorage;
import nl.ixvodex.fews.system.data.tables.IndexFilesSnapshotsStorage;
import nl.ixvodex.util.ListenersFactory;

public class MemoryStorage implements RunsStorage {
    /**
     * These field initialisers run before the constructor body, so every store below exists by the
     * time the constructor starts.
     */
    private final SystemActivityDescriptorsStorage systemActivityDescriptorsStorage = new SystemActivitiesMem();
    private final TaskDescriptorsStorage taskDescriptorsStorage = new TasksMem();
    private final WhatIfScenariosStorage whatIfScenariosStorage = new WhatIfsMem();
    private final TaskRunDescriptorsStorage taskRunDescriptorsStorage = new TaskRunsMem();
    private final ModuleRunDescriptorsStorage moduleRunDescriptorsStorage = new ModuleRunsMem();
    private final ModifierDescriptorsStorage modifiersStorage = new ModifiersMem();
    private final ModuleParameterModifiersStorage moduleParameterModifiersStorage = new ModuleParameterModifiersMem();
    /**
     * Assigned in the constructor rather than inline; being final, it must be set exactly once
     * there, and any constructor added later has to assign it too.
     */
    private final AttributeModifiersStorage attributeModifiersStorage;
    private final WarmStatesStorage warmStatesStorage = new WarmStatesMem();
    private final HistoricalEventsStorage historicalEventsStorage = new HistoricalEventsMem();
    private final FloodPeriodsStorage floodPeriodsStorage = new FloodPeriodsMem();
    private final SamplesStorage samplesStorage = new SamplesMem();
    private final ModuleRunTablesStorage moduleRunTablesStorage = new ModuleRunTablesMem();
    private final TimeSeriesBlobsStorage timeSeriesBlobsStorage = new TimeSeriesBlobsMem();
    private final ReportsStorage reportsStorage = new ReportsMem();
    private final ThresholdEventsStorage thresholdEventsStorage = new ThresholdEventsMem();
    private final ImportStatusStorage importStatusStorage = new ImportStatusMem();
    private final PiClientDataSetsStorage piClientDataSetsStorage = new PiClientsDataSetsMem();

    /**
     * Also final and set only in the constructor, like attributeModifiersStorage.
     */
    private final IndexFilesSnapshotsStorage indexFilesSnapshotsStorage;

    /**
     * After this returns, every getter in the class returns a non-null store.
     */
    public MemoryStorage(ListenersFactory listenersFactory) {
        this.attributeModifiersStorage = new AttributeModifiersMem();
        this.indexFilesSnapshotsStorage = new IndexFilesSnapshotsMem();
    }

    /**
     * Each getter returns the shared instance held in its field, not a copy, so data written
     * through one caller's reference is seen by every other caller of this MemoryStorage.
     */
    @Override
    public PiClientDataSetsStorage getPiClientsDataSetsStorage() {
        return piClientDataSetsStorage;
    }

    @Override
    public ThresholdEventsStorage getThresholdEventsStorage() {
        return thresholdEventsStorage;
    }

    @Override
    public SystemActivityDescriptorsStorage getSystemActivityDescriptorsStorage() {
        return systemActivityDescriptorsStorage;
    }

    @Override
    public TaskDescriptorsStorage getTaskDescriptorsStorage() {
        return taskDescriptorsStorage;
    }

    @Override
    public WhatIfScenariosStorage getWhatIfScenariosStorage() {
        return whatIfScenariosStorage;
    }

    @Override
    public TaskRunDescriptorsStorage getTaskRunDescriptorsStorage() {
        return taskRunDescriptorsStorage;
    }

    @Override
    public ModuleRunDescriptorsStorage getModuleRunDescriptorsStorage() {
        return moduleRunDescriptorsStorage;
    }

    @Override
    public ModifierDescriptorsStorage getModifierDescriptorsStorage() {
        return modifiersStorage;
    }

    @Override
    public ModuleParameterModifiersStorage getModuleParameterModifiersStorage() {
        return moduleParameterModifiersStorage;
    }

    @Override
    public AttributeModifiersStorage getAttributeModifiersStorage() {
        return this.attributeModifiersStorage;
    }

    @Override
    public HistoricalEventsStorage getHistoricalEventsStorage() {
        return historicalEventsStorage;
    }

    @Override
    public FloodPeriodsStorage getFloodPeriodsStorage() {
        return floodPeriodsStorage;
    }

    @Override
    public SamplesStorage getSamplesStorage() {
        return samplesStorage;
    }

    @Override
    public ModuleRunTablesStorage getModuleRunTablesStorage() {
        return moduleRunTablesStorage;
    }

    @Override
    public TimeSeriesBlobsStorage getTimeSeriesBlobsStorage() {
        return timeSeriesBlobsStorage;
    }

    @Override
    public ReportsStorage getReportsStorage() {
        return reportsStorage;
    }


    @Override
    public WarmStatesStorage getWarmStatesStorage() {
        return warmStatesStorage;
    }

    @Override
    public ImportStatusStorage getImportStatusStorage() {
        return importStatusStorage;
    }

    /**
     * With no tables or index files behind these stores there are no keys or indices to check, so
     * the call returns at once.
     */
    @Override
    public void checkKeysAndIndices() {
        //nothing to do in memory
    }

    /**
     * This class creates no executor, so there is nothing to stop.
     */
    @Override
    public void stopExecutorService() {
        //nothing to do in memory
    }

    /**
     * The returned store reports that no snapshot exists or is in progress, and its create and
     * delete calls change nothing.
     */
    @Override
    public IndexFilesSnapshotsStorage getIndexFilesSnapshotsStorage() {
        return indexFilesSnapshotsStorage;
    }
}
