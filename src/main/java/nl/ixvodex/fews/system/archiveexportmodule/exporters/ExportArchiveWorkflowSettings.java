/*
 * Holds the context for a workflow-based archive export: data store, current task run, module
 * instance, ensemble and config file, plus the region configuration taken from the task run.
 * Grouping in ArchiveExportUtils reads these values to resolve task runs and collect time series
 * headers. There are no setters, so every value is fixed by the constructor.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;

public class ExportArchiveWorkflowSettings {

    private DataStore dataStore;
    private TaskRunDescriptor taskRunDescriptor;
    private ModuleInstanceDescriptor moduleInstanceDescriptor;
    private Ensemble ensemble;
    private ConfigFile configFile;
    private RegionConfig regionConfig;

    /**
     * The region configuration is not passed in but read from the task run's run time here, so
     * taskRunDescriptor must not be null. The other arguments are stored as given, without null
     * checks.
     */
    public ExportArchiveWorkflowSettings(DataStore dataStore,
                                         TaskRunDescriptor taskRunDescriptor,
                                         ModuleInstanceDescriptor moduleInstanceDescriptor,
                                         Ensemble ensemble,
                                         ConfigFile configFile) {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.ensemble = ensemble;
        this.configFile = configFile;
        regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
    }

    public RegionConfig getRegionConfig() {
        return regionConfig;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public TaskRunDescriptor getTaskRunDescriptor() {
        return taskRunDescriptor;
    }

    public ModuleInstanceDescriptor getModuleInstanceDescriptor() {
        return moduleInstanceDescriptor;
    }

    public Ensemble getEnsemble() {
        return ensemble;
    }

    public ConfigFile getConfigFile() {
        return configFile;
    }
}
