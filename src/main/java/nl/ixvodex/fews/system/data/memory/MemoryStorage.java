/*
 * Groups one in-memory store per kind of run data behind the RunsStorage interface. The
 * constructor builds each store once, and each getter for a field hands back that same instance,
 * so all callers share one set of lists and maps for the lifetime of this object. Nothing is
 * written out: close does nothing, and the two config revision stores are not provided, so asking
 * for them throws UnsupportedOperationException.
 */
package nl.ixvodex.fews.system.data.memory;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ImportStatusStorage;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiersStorage;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ReportsStorage;
import nl.ixvodex.fews.system.data.runs.RunsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.ThresholdEventsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.WhatIfScenariosStorage;
import nl.ixvodex.fews.system.data.states.WarmModuleInstanceStatesStorage;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionStoreStorage;
import nl.ixvodex.fews.system.data.tables.configrevision.ConfigRevisionsStorage;

public class MemoryStorage implements RunsStorage {
    /**
     * All store fields are final and set only in the constructor, so a reference a caller got from
     * a getter stays the live store for as long as this object exists.
     */
    private final SystemActivityDescriptorsStorage systemActivityDescriptorsStorage;
    private final TaskDescriptorsStorage taskDescriptorsStorage;
    private final WhatIfScenariosStorage whatIfScenariosStorage;
    private final TaskRunDescriptorsStorage taskRunDescriptorsStorage;
    private final ModuleRunDescriptorsStorage moduleRunDescriptorsStorage;
    private final ModifierDescriptorsStorage modifiersStorage;
    private final ModuleParameterModifiersStorage moduleParameterModifiersStorage;
    private final WarmModuleInstanceStatesStorage warmModuleInstanceStatesStorage;
    private final TimeSeriesBlobsStorage timeSeriesBlobsStorage;
    private final ReportsStorage reportsStorage;
    private final ThresholdEventsStorage thresholdEventsStorage;
    private final ImportStatusStorage importStatusStorage;

    /**
     * Each store starts empty here. Of the stores shown, ModifiersMem and
     * ModuleParameterModifiersMem keep nothing that is added to them, so scans on those always
     * come back empty.
     */
    public MemoryStorage() {
        systemActivityDescriptorsStorage = new SystemActivitiesMem();
        taskDescriptorsStorage = new TasksMem();
        whatIfScenariosStorage = new WhatIfsMem();
        taskRunDescriptorsStorage = new TaskRunsMem();
        moduleRunDescriptorsStorage = new ModuleInstanceRunsMem();
        modifiersStorage = new ModifiersMem();
        moduleParameterModifiersStorage = new ModuleParameterModifiersMem();
        warmModuleInstanceStatesStorage = new WarmModuleInstanceStatesMem();
        timeSeriesBlobsStorage = new TimeSeriesBlobsMem();
        reportsStorage = new ReportsMem();
        thresholdEventsStorage = new ThresholdEventsMem();
        importStatusStorage = new ImportStatusMem();
    }

    /**
     * Returns the shared instance rather than a copy, so events added through one caller show up
     * for every other caller of this getter.
     */
    public ThresholdEventsStorage getThresholdEventsStorage() {
        return thresholdEventsStorage;
    }

    public SystemActivityDescriptorsStorage getSystemActivityDescriptorsStorage() {
        return systemActivityDescriptorsStorage;
    }

    public TaskDescriptorsStorage getTaskDescriptorsStorage() {
        return taskDescriptorsStorage;
    }

    public WhatIfScenariosStorage getWhatIfScenariosStorage() {
        return whatIfScenariosStorage;
    }

    public TaskRunDescriptorsStorage getTaskRunDescriptorsStorage() {
        return taskRunDescriptorsStorage;
    }

    public ModuleRunDescriptorsStorage getModuleRunDescriptorsStorage() {
        return moduleRunDescriptorsStorage;
    }

    public ModifierDescriptorsStorage getModifierDescriptorsStorage() {
        return modifiersStorage;
    }

    public ModuleParameterModifiersStorage getModuleParameterModifiersStorage() {
        return moduleParameterModifiersStorage;
    }

    public TimeSeriesBlobsStorage getTimeSeriesBlobsStorage() {
        return timeSeriesBlobsStorage;
    }

    public ReportsStorage getReportsStorage() {
        return reportsStorage;
    }

    public WarmModuleInstanceStatesStorage getWarmModuleInstanceStatesStorage() {
        return warmModuleInstanceStatesStorage;
    }

    /**
     * This object holds no file or connection, so there is nothing to release, and the descriptors
     * passed in are ignored.
     */
    @Override
    public void close(TaskRunDescriptors taskRunDescriptors) throws DataStoreException {
    }

    @Override
    public ConfigRevisionsStorage getConfigRevisionsStorage() {
        // Callers that need config revisions cannot use this storage; the call fails at once
        // rather than returning null that would fail later.
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public ConfigRevisionStoreStorage getConfigRevisionStoreStorage() {
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * Same shared-instance rule as the other getters: repeated calls return the one
     * ImportStatusMem built in the constructor.
     */
    public ImportStatusStorage getImportStatusStorage() {
        return importStatusStorage;
    }
}
