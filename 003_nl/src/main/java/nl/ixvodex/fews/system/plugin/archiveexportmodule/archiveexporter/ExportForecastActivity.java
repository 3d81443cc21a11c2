/*
 * Exports one or more simulated forecasts from the data store into archive folders, one folder per
 * forecast task run. exportArchive decides which task runs to export: an overruling run named in
 * the task properties, the running run alone, or the running and approved runs of a configured
 * workflow inside a relative period. For each chosen run, exportForecast adds the latest runs of
 * the related workflows and creates the folder. It then writes the time series, what-ifs, reports,
 * modifiers and module states into it, followed by runInfo.xml and metaData.xml, and can verify
 * the result. The running task run is stored in a field by exportArchive and read later by
 * exportForecast, so exportArchive must be called first.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfo;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfoWriter;
import nl.ixvodex.archive.util.runinfo.TimeSeriesSource;
import nl.ixvodex.fews.castor.ExportSimulatedComplexType;
import nl.ixvodex.fews.castor.GeneralExportForecastSectionComplexTypeChoice;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportArchiveWorkflowSettings;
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
import nl.ixvodex.fews.system.data.runs.WhatIf;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.WhatIfsWriter;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers.ModifiersWriter;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.reports.ReportsWriter;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.states.ModuleStatesWriter;
import nl.ixvodex.util.App;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.XManifest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Archive exporter driven by one ExportSimulatedComplexType configuration; an instance keeps the
 * running task run of its last exportArchive call.
 */
public class ExportForecastActivity implements ArchiveExporter {

    private static final Logger log = LogManager.getLogger();
    /**
     * Used together with SEMICOLON_PATTERN to replace colons and semicolons in what-if ids with
     * underscores before they become path parts.
     */
    private static final Pattern COLON_PATTERN = Pattern.compile(":");
    private static final Pattern SEMICOLON_PATTERN = Pattern.compile(";");
    /**
     * Configuration read throughout the export: general settings, the exporter activities and the
     * choice of output path layout.
     */
    private final ExportSimulatedComplexType complexType;
    /**
     * Formats a run's time zero in GMT as day-month-year plus hour and minute; the result is
     * appended to the data set name of each exported forecast.
     */
    private final FastDateFormat simpleDateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Set at the start of exportArchive and read by exportForecast for the active branch cold
     * state time, so it always refers to the running run even when another run is being exported.
     */
    private TaskRunDescriptor runningTaskRunDescriptor = null;


    /**
     * Keeps the configuration; nothing is read from it until exportArchive runs.
     */
    public ExportForecastActivity(ExportSimulatedComplexType complexType) {
        this.complexType = complexType;
    }

    /**
     * Exports the simulated forecast of the running task run, of an overruling task run given in the task properties,
     * or of the running and approved task runs of the configured workflow within the relative period,
     * together with the latest runs of the related workflows.
     */
    @Override
    public void exportArchive(DataStore store,
                              TaskRunDescriptor runningTaskRunDescriptor,
                              ModuleInstanceDescriptor descriptor,
                              Ensemble ensemble,
                              ConfigFile file) throws Exception {
        // Stored first because exportForecast reads this field and not the descriptor of the run
        // it exports.
        this.runningTaskRunDescriptor = runningTaskRunDescriptor;
        // Runs of type IFD export nothing unless the general section explicitly allows IFD.
        if (runningTaskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD &&
                !complexType.getGeneral().getAllowIFD()) {
            log.debug("When a workflow is running in IFD mode data will not be exported to the archive");
            return;
        }
        ExportArchiveWorkflowSettings settings = new ExportArchiveWorkflowSettings(store, runningTaskRunDescriptor, descriptor, ensemble, file);
        GeneralForecastSettings generalSettings = GeneralForecastSettings.createFromCastor(
                runningTaskRunDescriptor.getRunTime(),
                complexType.getGeneral(),
                runningTaskRunDescriptor.getTaskDescriptor().getWorkflowId(),
                file);
        WorkflowDescriptor workflowDescriptor = runningTaskRunDescriptor.getRunTime().getWorkflowDescriptor();
        // A non-forecast workflow may only export when a relative period is configured, so that it
        // exports runs of another workflow rather than its own.
        if (!workflowDescriptor.isForecast()
                && generalSettings.getRelativePeriod() == RelativePeriod.NEVER) {
            throw file.error("It is not allowed to export forecasts to the archive from a non-forecast workflow!");
        }

        Properties properties = runningTaskRunDescriptor.getTaskDescriptor().getTaskProperties().getProperties();
        // When the task has no properties, or the key is absent, there is no overruling run and
        // the branches below choose by relative period instead.
        String overrulingTaskRunId = properties != Properties.NONE ? properties.getString("overrulingArchiveTaskRunId" , null) : null;

        RelativePeriod relativePeriod = generalSettings.getRelativePeriod();

        // Three cases: an overruling run is exported alone, NEVER exports just the running run,
        // and any other period exports matching runs of the configured workflow.
        if (overrulingTaskRunId != null ){
            TaskRunDescriptor overrulingTaskRunDescriptor = store.getRuns().getTaskRunDescriptors().get(overrulingTaskRunId);
            // The workflow descriptor is looked up by the overruling run's own workflow id, not
            // the running workflow's.
            String workflowId = overrulingTaskRunDescriptor.getTaskDescriptor().getWorkflowId();
            // throwIfExists is true for single-run exports, so an existing forecast folder with
            // metadata is an error unless overwriting is on.
            exportForecast(settings, overrulingTaskRunDescriptor, generalSettings,
                    runningTaskRunDescriptor.getRunTime().getRegionConfig().getWorkflowDescriptors().get(workflowId), true);
        } else if (relativePeriod == RelativePeriod.NEVER) {
            exportForecast(settings, runningTaskRunDescriptor, generalSettings, runningTaskRunDescriptor.getRunTime().getWorkflowDescriptor(), true);
        } else {
            // The relative period is resolved against the running run's time zero, giving the
            // absolute window used to select task runs.
            Period period = relativePeriod.toPeriod(runningTaskRunDescriptor.getTime0());
            String workflowId = generalSettings.getWorkflowId();
            WorkflowDescriptor relatedWorkflowDescriptor = runningTaskRunDescriptor.getRunTime().
                    getRegionConfig().getWorkflowDescriptors().get(workflowId);
            // An unknown workflow id is logged as a config error and ends the export without
            // throwing.
            if (relatedWorkflowDescriptor == null) {
                log.error("Config.Error: Undefined workflow Id: {}", workflowId);
                return;
            }
            for (TaskRunDescriptor taskRunDescriptor : store.getRuns().getTaskRunDescriptors().
                    getByWorkflowIdAndPeriod(relatedWorkflowDescriptor, period)) {
                // Only the running run itself or approved runs are exported; other runs in the
                // window are skipped. throwIfExists is false here, so runs already in the archive
                // are written again instead of failing.
                if (taskRunDescriptor == runningTaskRunDescriptor || taskRunDescriptor.getStatus().isApproved()) {
                        exportForecast(settings, taskRunDescriptor, generalSettings, relatedWorkflowDescriptor, false);
                    }
            }
        }
    }

    /*
     each forecast will be written into its folder.
     This folder should have the following structure:
    - forecast export folder: it should contain:
        - meta data --> describing all the information of the forecast
        - reports folder
        - modifiers folder
        - modulestates
        - timeseries
        - whatifs
     */
    private void exportForecast(ExportArchiveWorkflowSettings settings,
                                TaskRunDescriptor taskRunDescriptor,
                                GeneralForecastSettings generalSettings,
                                WorkflowDescriptor workflowDescriptor,
                                boolean throwIfExists) throws Exception {

        // This set holds the latest run of each related workflow plus the exported run; reports,
        // modifiers and module states are written for every run in it.
        Set<TaskRunDescriptor> taskRunDescriptors = getTaskRunDescriptors(
                settings.getRegionConfig(), settings.getDataStore(), taskRunDescriptor);
        String areaId = generalSettings.getAreaId();
        String sourceId = generalSettings.getSourceId();
        DataStore dataStore = settings.getDataStore();
        RegionConfig regionConfig = settings.getRegionConfig();
        Ensemble ensemble = settings.getEnsemble();
        ModuleInstanceDescriptor moduleInstanceDescriptor = settings.getModuleInstanceDescriptor();
        // When overwriting is on the folder is deleted and created again, so the metaData.xml
        // check below can only fail with overwriting off.
        File forecastFolder = createForecastExportFolder(taskRunDescriptor, generalSettings, taskRunDescriptors);
        String dataSetName = generalSettings.getDataSetName();
        if (dataSetName != null) {
            // The data set name gets a suffix such as "-" plus the formatted time zero, which
            // keeps names distinct per forecast; a null name stays null.
            dataSetName += "-" + simpleDateFormat.format(taskRunDescriptor.getTime0());
        }
        File runInfoFile = new File(forecastFolder, "runInfo.xml");
        File metaDataFile = new File(forecastFolder, "metaData.xml");
        String s;
        // An existing metaData.xml only blocks the export when overwriting is off and
        // throwIfExists is set. It is checked before anything is written to the folder.
        if (!generalSettings.isOverWritePreviousForecast() && metaDataFile.exists() && throwIfExists) {
            s = String.format("There is already a forecast available at the directory %s, it is not possible to export a simulation to this directory",
                    metaDataFile);

            throw new ArchiveExportException(s);
        }
        // Collects entries from every writer below; it is only written to metaData.xml at the end,
        // after everything else is in the folder.
        SimulationMetaDataWriter writer = new SimulationMetaDataWriter(areaId, sourceId, metaDataFile, runInfoFile,
                ArchiveTimeSeriesType.SIMULATED, dataSetName, generalSettings.getProperties());
        // View used for writing the time series and, later, for verification.
        TimeSeriesView view = createTimeSeriesView(settings, taskRunDescriptor);
        // The set passed to writeForecasts is the one later read by exportWhatIfs and
        // toArchiveRunInfo, so those steps depend on this call having run first.
        HashSet<TaskRunDescriptor> exportedTaskRunDescriptors = new HashSet<TaskRunDescriptor>();
        // Time series types that the NetCDF writers are built for.
        TimeSeriesType[] types = {
                TimeSeriesType.SIMULATED_FORECASTING,
                TimeSeriesType.TEMPORARY,
                TimeSeriesType.TEMPORARY_EXTERNAL_FORECASTING,
                TimeSeriesType.SIMULATED_HISTORICAL};
        // Based on the running task run field rather than taskRunDescriptor, with the module
        // instance and ensemble from the settings.
        long activeBranchColdStateTime = dataStore.getStates().getActiveBranchColdStateTime(runningTaskRunDescriptor, moduleInstanceDescriptor, ensemble);
        NetcdfWriters writers = NetcdfWriters.createSimulatedForecastWriterFromCastor(settings, taskRunDescriptor,
                ArchiveTimeSeriesType.SIMULATED, types, complexType.getActivities().getNetcdfExportActivities(),
                areaId, complexType.getGeneral().getIgnoreNonExistingLocationSets(), activeBranchColdStateTime);
        writers.writeForecasts(view, generalSettings.getIdMap(), writer, new File(forecastFolder, "timeseries"), exportedTaskRunDescriptors);
        exportWhatIfs(forecastFolder, exportedTaskRunDescriptors, writer);
        writeReports(dataStore,
                        taskRunDescriptors,
                        forecastFolder,
                        ReportsWriter.createFromCastor(complexType.getActivities().getReportsExportActivities()),
                        writer);
        // Modifiers are collected from the archive metadata of all runs in taskRunDescriptors, not
        // only the exported ones.
        writeModifiers(dataStore, regionConfig, taskRunDescriptors, forecastFolder, writer);
        writeStates(dataStore, taskRunDescriptors, forecastFolder, ModuleStatesWriter.createFromCastor(
                complexType.getActivities().getModuleStatesExportActivities(), regionConfig, ConfigFile.NONE), writer);
        // When this returns false, no run info or metadata is written and verification is skipped.
        if (!ArchiveExportUtils.removeEmptyExportFolder(forecastFolder)) {
            return;
        }
        // try-with-resources closes the run info writer before the metadata file is written.
        try (ArchiveRunInfoWriter runInfoWriter = new ArchiveRunInfoWriter(runInfoFile)) {
            runInfoWriter.setRunInfo(toArchiveRunInfo(taskRunDescriptor, exportedTaskRunDescriptors));
        }
        // Written last; verifyExport reads this file back, so the order must stay.
        writer.write(metaDataFile);
        // Verification only runs when the general section asks for it.
        if (!complexType.getGeneral().getVerifyExportedTimeSeries()) {
            return;
        }
        verifyExport(taskRunDescriptor, workflowDescriptor, forecastFolder, metaDataFile, writers, view);
    }

    /**
     * Writes a what-if file into the whatIf subfolder for each run and registers it with the
     * metadata writer; runs where WhatIfsWriter returns null add nothing.
     */
    private static void exportWhatIfs(File forecastFolder,
                                      Set<TaskRunDescriptor> taskRunDescriptors,
                                      SimulationMetaDataWriter writer) throws Exception {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            File whatIfFile = WhatIfsWriter.write(new File(forecastFolder, "whatIf"), taskRunDescriptor);
            if (whatIfFile != null) {
                writer.addWhatIf(whatIfFile);
            }
        }
    }

    /**
     * Checks the NetCDF files against the view first, then checks the timeseries folder against
     * the metadata just written, as read back from disk.
     */
    private static void verifyExport(TaskRunDescriptor taskRunDescriptor,
                                       WorkflowDescriptor workflowDescriptor,
                                       File forecastFolder,
                                       File metaDataFile,
                                       NetcdfWriters writers,
                                       TimeSeriesView view) throws Exception {
        ArchiveExportUtils.verifyExportedNetcdfFiles(taskRunDescriptor, workflowDescriptor, writers, view);
        ArchiveExportUtils.verifyMetaDataFile(forecastFolder,"timeseries", SimulationMetaDataReader.readMetaData(metaDataFile));
    }

    /**
     * Starts from a view for the running run in the settings; when another run is exported, the
     * view is narrowed to that run alone through SELECTED_RUNS mode. Thresholds are always made
     * visible.
     */
    private static TimeSeriesView createTimeSeriesView(ExportArchiveWorkflowSettings settings,
                                                       TaskRunDescriptor descriptor) throws DataStoreException {
        DataStore dataStore = settings.getDataStore();
        TaskRunDescriptor taskRunDescriptor = settings.getTaskRunDescriptor();
        TimeSeriesView view = dataStore.createTimeSeriesView(taskRunDescriptor, settings.getModuleInstanceDescriptor(), settings.getEnsemble());
        if (!descriptor.fastEquals(taskRunDescriptor)) {
            view.setTaskRunSelection(descriptor);
            view.setViewMode(TimeSeriesViewMode.SELECTED_RUNS);
        }
        view.setThresholdsVisible(true);
        return view;
    }

    /**
     * Builds a new set each call: the latest runs of the configured related workflows plus the
     * given run, with duplicates collapsing in the set.
     */
    private Set<TaskRunDescriptor> getTaskRunDescriptors(RegionConfig regionConfig,
                                                         DataStore dataStore,
                                                         TaskRunDescriptor taskRunDescriptor) {
        WorkflowDescriptor[] relatedWorkflownDescriptor = getRelatedWorkflowDescriptors(regionConfig);
        Set<TaskRunDescriptor> taskRunDescriptors = addRelatedTaskRunDescriptors(dataStore, regionConfig, relatedWorkflownDescriptor);
        taskRunDescriptors.add(taskRunDescriptor);
        return taskRunDescriptors;
    }

    /**
     * Returns a what-if only when exactly one distinct what-if appears across the runs; zero or
     * two or more give WhatIf.NONE. A scenario without a what-if is skipped, since the lambda's
     * return only ends that element.
     */
    private static WhatIf getUniqueWhatIf(Set<TaskRunDescriptor> taskRunDescriptors) {
        Set<WhatIf> whatIfs = new HashSet<WhatIf> ();
        taskRunDescriptors.forEach(taskRunDescriptor -> {
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor();
            if (whatIfScenarioDescriptor != null && whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
                if (whatIfScenarioDescriptor.getWhatIf() == null) {
                    return;
                }
                whatIfs.add(whatIfScenarioDescriptor.getWhatIf());
            }
        });
        if (whatIfs.size() == 1) {
            return whatIfs.iterator().next();
        } else {
            return WhatIf.NONE;
        }
    }

    /**
     * Deletes any existing folder before creating it when overwriting is on, so old files never
     * mix with the new export.
     */
    private File createForecastExportFolder(TaskRunDescriptor taskRunDescriptor,
                                            GeneralForecastSettings generalSettings,
                                            Set<TaskRunDescriptor> taskRunDescriptors) throws IOException {
        File forecastFolder = getForecastFolder(taskRunDescriptor, generalSettings, taskRunDescriptors);
        if (generalSettings.isOverWritePreviousForecast() && forecastFolder.exists()) {
            FileUtils.delete(forecastFolder);
        }
        ArchiveUtil.createFolder(forecastFolder);
        return forecastFolder;
    }

    /**
     * Chooses one of three path layouts. The what-if layout wins when set; otherwise the task run
     * id is added to the path or not. A missing choice section means both flags are false and the
     * plain layout is used.
     */
    private File getForecastFolder(TaskRunDescriptor taskRunDescriptor,
                                   GeneralForecastSettings generalSettings,
                                   Set<TaskRunDescriptor> taskRunDescriptors) {
        GeneralExportForecastSectionComplexTypeChoice sectionChoice = complexType.getGeneral().
                getGeneralExportForecastSectionComplexTypeChoice();
        boolean useTaskRunInPath = sectionChoice != null &&
                sectionChoice.getUseTaskRunInOutputPath();
        boolean useWhatIfAsExportPath = sectionChoice != null &&
                sectionChoice.getUseWhatIfExportPath();
        if (useWhatIfAsExportPath) {
            WhatIf whatIf = getUniqueWhatIf(taskRunDescriptors);
            // With the what-if layout, runs having no what-if or several what-ifs cannot be
            // placed, so the export stops with a runtime exception.
            if (whatIf == WhatIf.NONE) {
                throw new RuntimeException("it was not possible to find a unique what-if to be exported");
            }
            // Colons are replaced first, then semicolons, so an id like a:b;c becomes a_b_c; the
            // same is done for the template id and the what-if id.
            String templateId = SEMICOLON_PATTERN.matcher(COLON_PATTERN.matcher(whatIf.getTemplateId()).replaceAll("_")).replaceAll("_");
            String id = SEMICOLON_PATTERN.matcher(COLON_PATTERN.matcher(whatIf.getId()).replaceAll("_")).replaceAll("_");
            return ArchiveUtil.getForecastExportFolderForWhatIf(generalSettings.getArchiveFolder(),
                    templateId, id, taskRunDescriptor.getDispatchTime(), taskRunDescriptor.getTime0());
        } else {
            String areaId = generalSettings.getAreaId();
            if (useTaskRunInPath) {
                return ArchiveUtil.getForecastExportFolder(generalSettings.getArchiveFolder(),
                        taskRunDescriptor.getTime0(), areaId, taskRunDescriptor.getId(),
                        generalSettings.getPreFix(), generalSettings.isOverWritePreviousForecast());
            } else {
                return ArchiveUtil.getForecastExportFolder(generalSettings.getArchiveFolder(),
                        taskRunDescriptor.getTime0(), areaId,
                        generalSettings.getPreFix(), generalSettings.isOverWritePreviousForecast());
            }
        }
    }

    /**
     * Writes module states for every run in the set into one shared modulestates folder, with each
     * run's entries added to the metadata writer.
     */
    private static void writeStates(DataStore store,
                                    Set<TaskRunDescriptor> taskRunDescriptors,
                                    File forecastFolder,
                                    ModuleStatesWriter writer,
                                    SimulationMetaDataWriter metaDataWriter) throws Exception {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            writer.write(new File(forecastFolder, "modulestates"), store.getRuns(), taskRunDescriptor, metaDataWriter);
        }
    }

    /**
     * Merges modifier descriptors from all runs into a HashSet, so a modifier shared by several
     * runs is written once. Null runs are skipped, and runs without archive metadata are only
     * logged.
     */
    private static void writeModifiers(DataStore store,
                                       RegionConfig config,
                                       Set<TaskRunDescriptor> taskRunDescriptors,
                                       File forecastFolder,
                                       SimulationMetaDataWriter writer) throws Exception {
        Set<ModifierDescriptor> modifierDescriptors = new HashSet<>();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (taskRunDescriptor == null) {
                continue;
            }
            ArchiveMetaData archiveMetaData = getArchiveMetaData(taskRunDescriptor);
            if (archiveMetaData == ArchiveMetaData.NONE) {
                log.info("No archive meta found for task run " + taskRunDescriptor);
                continue;
            }
            Collections.addAll(modifierDescriptors, archiveMetaData.getModifierDescriptors());
        }
        // The ModifiersWriter is called even when the set is empty.
        ModifierDescriptor[] modifierDescriptors_ = modifierDescriptors.toArray(new ModifierDescriptor[modifierDescriptors.size()]);
        new ModifiersWriter(modifierDescriptors_, store, config).write(new File(forecastFolder, "modifiers"), writer);
    }

    /**
     * A running run has no stored archive metadata yet, so it is built from its runtime builder;
     * finished runs return the stored metadata.
     */
    private static ArchiveMetaData getArchiveMetaData(TaskRunDescriptor taskRunDescriptor) {
        return taskRunDescriptor.isRunning() ? taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().build()
                                            : taskRunDescriptor.getArchiveMetaData();
    }

    /**
     * Writes the reports of every run into the shared reports folder, as writeStates does for
     * states.
     */
    private static void writeReports(DataStore store,
                                     Set<TaskRunDescriptor> taskRunDescriptors,
                                     File forecastFolder,
                                     ReportsWriter writer,
                                     SimulationMetaDataWriter metaDataWriter) throws Exception {
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            writer.write(new File(forecastFolder, "reports"), store.getRuns(), taskRunDescriptor, metaDataWriter);
        }
    }

    /*
     collects the task run of the latest current module run of each related workflow
     */
    private static Set<TaskRunDescriptor> addRelatedTaskRunDescriptors(DataStore store,
                                                                       RegionConfig config,
                                                                       WorkflowDescriptor[] descriptors) {
        Set<TaskRunDescriptor> taskRunDescriptors = new HashSet<>();
        RegionModuleInstanceDescriptors moduleInstanceDescriptors = config.getModuleInstanceDescriptors();
        for (WorkflowDescriptor descriptor : descriptors) {
            ModuleRunDescriptor latest = store.getRuns().getModuleRunDescriptors().getCurrents()
                .getLatest(descriptor, Properties.NONE, moduleInstanceDescriptors, ModuleInstanceDescriptor.NONE);
            if (latest != null) {
                TaskRunDescriptor taskRunDescriptor = latest.getTaskRunDescriptor();
                if (taskRunDescriptor == TaskRunDescriptor.NONE || taskRunDescriptor == null) {
                    log.warn("No task run found for workflow " + descriptor.getDescription());
                    continue;
                }
                taskRunDescriptors.add(taskRunDescriptor);
            }
        }

        return taskRunDescriptors;
    }

    /**
     * The array is sized to the configured ids; ids that do not resolve are logged and leave a
     * null slot, and these slots are passed to removeNull before returning.
     */
    private WorkflowDescriptor[] getRelatedWorkflowDescriptors(RegionConfig config) {
        String[] relatedWorkflowId = complexType.getGeneral().getRelatedWorkflowId();
        WorkflowDescriptor[] descriptors = new WorkflowDescriptor[relatedWorkflowId.length];

        for (int i = 0; i < descriptors.length; i++) {
            WorkflowDescriptor descriptor = config.getWorkflowDescriptors().get(relatedWorkflowId[i]);
            if (descriptor == WorkflowDescriptor.NONE || descriptor == null) {
                log.error("Workflow id " + relatedWorkflowId[i] + " is not a valid workflow id");
                continue;
            }
            descriptors[i] = descriptor;
        }
        return WorkflowDescriptor.clasz.removeNull(descriptors);
    }

    /**
     * Builds the run info for the exported run. Time series sources come from every run in the
     * given set, what-if scenario info from each of them and from the exported run itself.
     * Dispatch time and time zero are rounded to whole seconds, and the config revision is
     * "unknown" when there is no archive metadata.
     */
    private static ArchiveRunInfo toArchiveRunInfo(TaskRunDescriptor descriptor, Set<TaskRunDescriptor> taskRunDescriptors) {
        XManifest manifest = App.getManifest();
        TaskProperties taskProperties = descriptor.getTaskDescriptor().getTaskProperties();
        ArchiveMetaData archiveMetaData = getArchiveMetaData(descriptor);
        HashSet<TimeSeriesSource> timeSeriesSources = new HashSet<>();
        HashSet<TripleBox<String, String, String>> whatIfInfos = new HashSet<>();
        taskRunDescriptors.forEach(taskRunDescriptor -> {
            timeSeriesSources.add(new TimeSeriesSource(taskRunDescriptor.getTime0(),
                    taskRunDescriptor.getTaskDescriptor().getWorkflowId(), taskRunDescriptor.getId()));
            // Here the what-if scenario comes from the task properties, whereas getUniqueWhatIf
            // reads it from the task descriptor.
            WhatIfScenarioDescriptor whatIfScenarioDescriptor = taskRunDescriptor.getTaskDescriptor().getTaskProperties().getWhatIfScenarioDescriptor();
            if (whatIfScenarioDescriptor != WhatIfScenarioDescriptor.NONE) {
                addWhatInfo(whatIfInfos, whatIfScenarioDescriptor);
            }
        });
        // The exported run's own scenario is added even when that run is not in the exported set.
        addWhatInfo(whatIfInfos, descriptor.getTaskDescriptor().getTaskProperties().getWhatIfScenarioDescriptor());
        ArchiveRunInfo.Builder builder = new ArchiveRunInfo.Builder().
                whatIfScenarioInfo(whatIfInfos).
                configRevisionId(archiveMetaData != null ? archiveMetaData.getUsedConfigurationVersion() : "unknown").
                dispatchTime(DateUtils.roundTimeToWholeSeconds(descriptor.getDispatchTime())).
                userId(TextUtils.trimToNull(taskProperties.getUserId())).
                mcId(descriptor.getMasterControllerId()).
                forecastLength(taskProperties.getForecastLength()).
                time0(DateUtils.roundTimeToWholeSeconds(descriptor.getTime0())).
                workflowId(taskProperties.getWorkflowId()).
                addTimeSeriesSource(timeSeriesSources).
                taskRunId(descriptor.getId());
        // Version and build number are only set when the application manifest is available.
        if (manifest != null) builder.fewsVersion(manifest.getImplementationVersion()).buildNumber(manifest.getBuildNumber());
        return builder.build();
    }

    /**
     * Stores user-defined id, name and description as one triple; WhatIfScenarioDescriptor.NONE
     * adds nothing.
     */
    private static void addWhatInfo(Set<TripleBox<String, String, String>> whatIfInfos, WhatIfScenarioDescriptor descriptor) {
        if (descriptor != WhatIfScenarioDescriptor.NONE) {
            whatIfInfos.add(new TripleBox<String, String, String>(descriptor.getUserDefinedId(), descriptor.getName(), descriptor.getDescription()));
        }
    }

}
