/*
 * Exports simulated forecast runs, with their reports, module states and modifiers, into a per-run
 * archive folder. exportArchive chooses the runs. IFD runs are skipped unless allowed. The current
 * run alone is exported when no relative period is set; otherwise each run of the configured
 * workflow inside that period around time zero is exported. For each run, exportForecast prepares
 * the folder and feeds one SimulationMetaDataWriter to the NetCDF, report and state writers. It
 * then stops if the folder check fails; otherwise it writes runInfo.xml, the modifiers and
 * metaData.xml, and optionally verifies the result. Reports, states and modifiers cover the run
 * itself plus the latest current run of each configured related workflow.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfo;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfoWriter;
import nl.ixvodex.archive.util.runinfo.TimeSeriesSource;
import nl.ixvodex.fews.castor.ExportSimulatedComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralForecastSettings;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers.ModifiersWriter;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.reports.ReportsWriter;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.states.ModuleStatesWriter;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.XManifest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportForecastActivity implements ArchiveExporter {

    private static final Logger log = LogManager.getLogger();
    private final ExportSimulatedComplexType complexType;
    /**
     * Formats a run's time zero as day-month-year hours:minutes for the data set name suffix; one
     * instance is kept per exporter.
     */
    private final SimpleDateFormat simpleDateFormat;

    public ExportForecastActivity(ExportSimulatedComplexType exportSimulatedComplexType) {
        complexType = exportSimulatedComplexType;
        simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    }

    @Override
    public void exportArchive(DataStore dataStore, TaskRunDescriptor taskRun, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile whatIfScenariosConfigFile) throws Exception {
        // A run in IFD mode is skipped entirely unless the configuration's allowIFD flag is set.
        if (taskRun.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && !complexType.getGeneral().getAllowIFD()) {
            log.debug("When a workflow is running in IFD mode data will not be exported to the archive");
            return;
        }

        boolean verifyExportedTimeSeries = complexType.getGeneral().getVerifyExportedTimeSeries();

        GeneralForecastSettings settings = GeneralForecastSettings.createFromCastor(taskRun.getRunTime(), complexType.getGeneral(), taskRun.getTaskDescriptor().getWorkflowId(), whatIfScenariosConfigFile);
        WorkflowDescriptor workflowDescriptor = taskRun.getRunTime().getWorkflowDescriptor();
        // A non-forecast workflow may only export when a relative period is configured, since then
        // it exports other runs rather than its own.
        if (!workflowDescriptor.isForecast() && settings.getRelativePeriod() == RelativePeriod.NEVER) {
            throw new Exception("It is not allowed to export forecasts to the archive from a non-forecast workflow!");
        }

        RelativePeriod relativePeriod = settings.getRelativePeriod();
        if (relativePeriod == RelativePeriod.NEVER) {
            // The current task run is both the view owner and the exported run, so
            // createTimeSeriesView keeps the view's default mode.
            exportForecast(taskRun.getRunTime().getRegionConfig(), dataStore, taskRun, taskRun, moduleInstanceDescriptor, ensemble, settings, workflowDescriptor, verifyExportedTimeSeries);
        } else {
            Period period = relativePeriod.toPeriod(taskRun.getTime0());
            String workflowId = settings.getWorkflowId();
            // The workflow id comes from the settings and may differ from the running workflow; an
            // unknown id stops the export with an error log.
            WorkflowDescriptor descriptor = taskRun.getRunTime().getRegionConfig().getWorkflowDescriptors().get(workflowId);

            if (descriptor == null) {
                log.error("Config.Error: Undefined workflow Id: " + workflowId);
                return;
            }

            // Each matching run of that workflow in the period is exported into its own folder,
            // with the current task run still providing the time series view.
            for (TaskRunDescriptor run : dataStore.getRuns().getTaskRunDescriptors().getByWorkflowIdAndPeriod(descriptor, period)) {
                exportForecast(taskRun.getRunTime().getRegionConfig(), dataStore, taskRun, run, moduleInstanceDescriptor, ensemble, settings, descriptor, verifyExportedTimeSeries);
            }
        }
    }

    private void exportForecast(RegionConfig config, DataStore dataStore, TaskRunDescriptor taskRun, TaskRunDescriptor forecastRun, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, GeneralForecastSettings general, WorkflowDescriptor workflowDescriptor, boolean verifyExportedTimeSeries) throws Exception {
        // The related-workflow runs plus the exported run; this set drives reports, states and
        // modifiers but not the run info's time series sources.
        Set<TaskRunDescriptor> taskRunDescriptors = getTaskRunDescriptors(config, dataStore, forecastRun);
        String areaId = general.getAreaId();
        String locationSetId = general.getSourceId();
        File exportFolder = createForecastExportFolder(forecastRun, general, areaId);
        String dataSetName = general.getDataSetName();
        // The suffix keeps folder data set names distinct per forecast, for example a base name
        // followed by a dash and the run's formatted time zero.
        if (dataSetName != null) {
            dataSetName += ("-" + simpleDateFormat.format(new Date(forecastRun.getTime0())));
        }
        File infoFile = new File(exportFolder, "runInfo.xml");
        File metaFile = new File(exportFolder, "metaData.xml");
        // One metadata writer collects entries from every writer below, so metaData.xml can only
        // be written after all of them have run.
        SimulationMetaDataWriter metaData = new SimulationMetaDataWriter(areaId, locationSetId, metaFile, infoFile, ArchiveTimeSeriesType.SIMULATED, dataSetName, general.getProperties());
        TimeSeriesView view = createTimeSeriesView(dataStore, taskRun, forecastRun, moduleInstanceDescriptor, ensemble);
        // Passed empty to writeForecasts; whatever runs it holds afterwards become the time series
        // sources in runInfo.xml.
        Set<TaskRunDescriptor> forecastTaskRuns = new HashSet<>();
        // Forecasting, temporary and historical simulated series are all candidates for the NetCDF
        // export.
        TimeSeriesType[] types = new TimeSeriesType[]{TimeSeriesType.SIMULATED_FORECASTING,TimeSeriesType.TEMPORARY,TimeSeriesType.SIMULATED_HISTORICAL};
        NetcdfWriters netcdfWriters = NetcdfWriters.createFromCastor(ArchiveTimeSeriesType.SIMULATED, types, complexType.getActivities().getNetcdfExportActivities(), config, taskRun, moduleInstanceDescriptor, null, areaId, complexType.getGeneral().getIgnoreNonExistingLocationSets());
        netcdfWriters.writeForecasts(view, general, metaData, new File(exportFolder, "timeseries"), forecastTaskRuns);
        writeReports(dataStore, taskRunDescriptors, exportFolder, ReportsWriter.createFromCastor(complexType.getActivities().getReportsExportActivities()), metaData);
        writeStates(dataStore, taskRunDescriptors, exportFolder, ModuleStatesWriter.createFromCastor(complexType.getActivities().getModuleStatesExportActivities(), config, ConfigFile.NONE), metaData);

        // When ArchiveExportUtils.removeEmptyExportFolder returns false, no run info, modifiers or
        // metadata file are written for this run.
        if (!ArchiveExportUtils.removeEmptyExportFolder(exportFolder)) {
            return;
        }

        // try-with-resources closes the run info writer before the modifiers and metadata are
        // written.
        try (ArchiveRunInfoWriter writer = new ArchiveRunInfoWriter(infoFile)) {
            writer.setRunInfo(toArchiveRunInfo(forecastRun, forecastTaskRuns));
        }

        writeModifiers(dataStore, config, taskRunDescriptors, exportFolder, metaData);
        // Written only after the NetCDF, report, state and modifiers writers have all received this writer.
        metaData.write(metaFile);
        // Verification is optional and runs only after metaData.xml exists, because it reads that
        // file back.
        if (!verifyExportedTimeSeries) {
            return;
        }
        verifyExport(forecastRun, workflowDescriptor, exportFolder, metaFile, netcdfWriters, view);
    }

    /**
     * Checks the NetCDF files against the time series view, then re-reads metaData.xml and checks
     * it against the timeseries subfolder.
     */
    private static void verifyExport(TaskRunDescriptor forecastRun, WorkflowDescriptor workflowDescriptor, File exportFolder, File metaFile, NetcdfWriters netcdfWriters, TimeSeriesView view) throws Exception {
        ArchiveExportUtils.verifyExportedNetcdfFiles(forecastRun, workflowDescriptor, netcdfWriters, view);
        ArchiveExportUtils.verifyMetaDataFile(exportFolder, "timeseries", SimulationMetaDataReader.readMetaData(metaFile));
    }

    /**
     * When the exported run is not the current task run, the view is restricted to that run's data
     * through SELECTED_RUNS mode; thresholds are always made visible.
     */
    private static TimeSeriesView createTimeSeriesView(DataStore dataStore, TaskRunDescriptor taskRun, TaskRunDescriptor exportTaskRun, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble) throws DataStoreException {
        TimeSeriesView view = dataStore.createTimeSeriesView(taskRun, moduleInstanceDescriptor, ensemble);
        if (!exportTaskRun.equals(taskRun)) {
            view.setTaskRunSelection(exportTaskRun);
            view.setViewMode(TimeSeriesViewMode.SELECTED_RUNS);
        }
        view.setThresholdsVisible(true);
        return view;
    }

    /**
     * The exported run is added to a HashSet, so if it equals one of the related runs it is
     * processed only once.
     */
    private Set<TaskRunDescriptor> getTaskRunDescriptors(RegionConfig config, DataStore dataStore, TaskRunDescriptor taskRun) {
        Set<TaskRunDescriptor> taskRunDescriptors = addRelatedTaskRunDescriptors(dataStore, config, getRelatedWorkflowDescriptors(config));
        taskRunDescriptors.add(taskRun);
        return taskRunDescriptors;
    }

    /**
     * The folder is keyed by the task run id or by the dispatch time, depending on
     * useTaskRunInOutputPath. With overwrite enabled, an existing folder is deleted first so that
     * no files from an earlier export remain.
     */
    private File createForecastExportFolder(TaskRunDescriptor taskRun, GeneralForecastSettings general, String areaId) throws IOException {
        File exportFolder;
        if (complexType.getGeneral().getUseTaskRunInOutputPath()) {
            exportFolder = ArchiveUtil.getForecastExportFolder(general.getArchiveFolder(), taskRun.getTime0(), areaId, taskRun.getId(), general.getPreFix(), general.isOverWritePreviousForecast());
        } else {
            exportFolder = ArchiveUtil.getForecastExportFolder(general.getArchiveFolder(), taskRun.getTime0(), areaId, taskRun.getDispatchTime(), general.getPreFix(), general.isOverWritePreviousForecast());
        }
        if (general.isOverWritePreviousForecast() && exportFolder.exists()) {
            FileUtils.delete(exportFolder);
        }
        ArchiveUtil.createFolder(exportFolder);
        return exportFolder;
    }

    /**
     * Writes the warm module states of each run into the modulestates subfolder, recording entries
     * in the shared metadata writer.
     */
    private static void writeStates(DataStore dataStore, Set<TaskRunDescriptor> taskRunDescriptors, File exportFolder, ModuleStatesWriter moduleStatesWriter, SimulationMetaDataWriter metaAndLog) throws Exception {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            moduleStatesWriter.write(new File(exportFolder, "modulestates"), dataStore.getModuleInstanceStates().getWarmModuleInstanceStates(), taskRunDescriptor, metaAndLog);
        }
    }

    /**
     * A run that is still running builds its archive metadata from its run time's builder; a
     * finished run returns what is stored on the task run.
     */
    private static ArchiveMetaData getArchiveMetaData(TaskRunDescriptor taskRun) {
        return taskRun.isRunning() ? taskRun.getRunTime().getArchiveMetaDataBuilder().build() : taskRun.getArchiveMetaData();
    }

    /**
     * Modifier descriptors from all runs are merged into a set, so one modifier used by several
     * runs is written once. Null runs are skipped, and runs without archive metadata are logged
     * and skipped. The writer is still called when the set is empty.
     */
    private static void writeModifiers(DataStore dataStore, RegionConfig config, Set<TaskRunDescriptor> taskRunDescriptors, File exportFolder, SimulationMetaDataWriter metaAndLog) throws Exception {
        Set<ModifierDescriptor> modifierDescriptors = new HashSet<>();
        for (TaskRunDescriptor taskRun : taskRunDescriptors) {
            if (taskRun == null) {
                continue;
            }
            // The time series view records the modifiers a run reads in the task run's own archive metadata
            // (running or not), not in the run time's builder.
            ArchiveMetaData metaData = taskRun.getArchiveMetaData();
            if (metaData == ArchiveMetaData.NONE) {
                log.info("No archive meta found for task run " + taskRun);
                continue;
            }
            Collections.addAll(modifierDescriptors, metaData.getModifierDescriptors(dataStore.getRuns()));
        }
        ModifiersWriter modifiersWriter = new ModifiersWriter(modifierDescriptors.toArray(new ModifierDescriptor[modifierDescriptors.size()]), dataStore, config);
        modifiersWriter.write(new File(exportFolder, "modifiers"), metaAndLog);
    }

    /**
     * Writes each run's reports into the reports subfolder, adding entries to the shared metadata
     * writer.
     */
    private static void writeReports(DataStore dataStore, Set<TaskRunDescriptor> taskRunDescriptors, File exportFolder, ReportsWriter reportsWriter, SimulationMetaDataWriter metaAndLog) throws Exception {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            reportsWriter.write(new File(exportFolder, "reports"), dataStore.getRuns(), taskRunDescriptor, metaAndLog);
        }
    }

    /**
     * For each related workflow it takes the latest current module run. A missing module run is
     * skipped silently, while a module run without a task run logs a warning.
     */
    private static Set<TaskRunDescriptor> addRelatedTaskRunDescriptors(DataStore dataStore, RegionConfig config, WorkflowDescriptor[] workflowDescriptors) {
        Set<TaskRunDescriptor> taskRunDescriptors = new HashSet<>();
        RegionModuleInstanceDescriptors moduleInstanceDescriptors = config.getModuleInstanceDescriptors();
        for (WorkflowDescriptor workflowDescriptor : workflowDescriptors) {
            ModuleRunDescriptor moduleRunDescriptor = dataStore.getRuns().getModuleRunDescriptors().getCurrents().getLatest(workflowDescriptor, Properties.NONE, moduleInstanceDescriptors, ModuleInstanceDescriptor.NONE);
            if (moduleRunDescriptor != null) {
                TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
                if (taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE) {
                    log.warn("No task run found for workflow " + workflowDescriptor.getDescription());
                } else {
                    taskRunDescriptors.add(taskRunDescriptor);
                }
            }
        }
        return taskRunDescriptors;
    }

    /**
     * An unknown related workflow id is logged and leaves a null slot. For example, ids a, bad and
     * c give A, null and C; the array then passes through WorkflowDescriptor.clasz.removeNull
     * before it is returned.
     */
    private WorkflowDescriptor[] getRelatedWorkflowDescriptors(RegionConfig config) {
        String[] relatedWorkflowIds = complexType.getGeneral().getRelatedWorkflowId();
        WorkflowDescriptor[] workflowDescriptors = new WorkflowDescriptor[relatedWorkflowIds.length];
        for (int i = 0; i < workflowDescriptors.length; i++) {
            WorkflowDescriptor workflowDescriptor = config.getWorkflowDescriptors().get(relatedWorkflowIds[i]);
            if (workflowDescriptor != null && workflowDescriptor != WorkflowDescriptor.NONE) {
                workflowDescriptors[i] = workflowDescriptor;
            } else {
                log.error("Workflow id " + relatedWorkflowIds[i] + " is not a valid workflow id");
            }
        }
        return WorkflowDescriptor.clasz.removeNull(workflowDescriptors);
    }

    /**
     * Builds the run info from the exported run's task properties and archive metadata, and lists
     * a time series source for each run in the given set. The config revision falls back to
     * "unknown" when the metadata is null. Dispatch time and time zero are rounded to whole
     * seconds. A blank user id or description becomes null. Version and build number are set only
     * when a manifest is available.
     */
    private static ArchiveRunInfo toArchiveRunInfo(TaskRunDescriptor descriptor, Set<TaskRunDescriptor> taskRunDescriptors) {
        XManifest manifest = App.getManifest();
        TaskProperties taskProperties = descriptor.getTaskDescriptor().getTaskProperties();
        ArchiveMetaData archiveMetaData = getArchiveMetaData(descriptor);
        Set<TimeSeriesSource> timeSeriesSources = new HashSet<>();
        Set<TripleBox<String, String, String>> whatIfInfo = new HashSet<>();
        taskRunDescriptors.forEach(taskRunDescriptor -> {
            timeSeriesSources.add(new TimeSeriesSource(taskRunDescriptor.getTime0(), taskRunDescriptor.getTaskDescriptor().getWorkflowId(), taskRunDescriptor.getId()));
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getWhatIfScenarioDescriptor();
            addWhatInfo(whatIfInfo, whatIfScenarioDescriptor);
        });
        // The exported run may not be among the NetCDF source runs, so its own what-if scenario is
        // added separately. None (null or NONE) is ignored in addWhatInfo.
        addWhatInfo(whatIfInfo, descriptor.getTaskDescriptor().getTaskProperties().getWhatIfScenarioDescriptor());
        ArchiveRunInfo.Builder builder = new ArchiveRunInfo.Builder().whatIfScenarioInfo(whatIfInfo)
                .configRevisionId(archiveMetaData != null ? archiveMetaData.getUsedConfigurationVersion() : "unknown")
                .dispatchTime(DateUtils.roundTimeToWholeSeconds(descriptor.getDispatchTime()))
                .userId(TextUtils.trimToNull(taskProperties.getUserId()))
                .description(TextUtils.trimToNull(taskProperties.getDescription()))
                .mcId(descriptor.getMasterControllerId())
                .forecastLength(taskProperties.getForecastLength())
                .time0(DateUtils.roundTimeToWholeSeconds(descriptor.getTime0()))
                .workflowId(taskProperties.getWorkflowId())
                .addTimeSeriesSource(timeSeriesSources)
                .taskRunId(descriptor.getId());
        if (manifest != null) {
            builder.fewsVersion(manifest.getImplementationVersion()).buildNumber(manifest.getBuildNumber());
        }
        return builder.build();
    }

    private static void addWhatInfo(Set<TripleBox<String, String, String>> whatIfInfo, WhatIfScenarioDescriptor whatIfScenarioDescriptor) {
        // A task without a what-if scenario has none (null in the task properties).
        if (whatIfScenarioDescriptor != null && whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
            whatIfInfo.add(new TripleBox<>(whatIfScenarioDescriptor.getId(), whatIfScenarioDescriptor.getName(), whatIfScenarioDescriptor.getDescription()));
        }
    }
}
