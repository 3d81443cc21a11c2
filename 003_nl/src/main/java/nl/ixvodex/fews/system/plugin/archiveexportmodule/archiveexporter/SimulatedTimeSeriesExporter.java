/*
 * Writes the simulated forecast time series of one task run into a forecast folder in the archive:
 * NetCDF files under a "timeseries" subfolder, plus runInfo.xml and metaData.xml. export builds
 * one writer for each value type (scalar and grid) and each time step, then writes them all
 * through one task-run view. Meanwhile a SimulationMetaDataWriter gathers the metadata, and a set
 * gathers the task runs that were written. The modifiers of the run are exported next. The run
 * info, the metadata file and the optional verification follow only when removeEmptyExportFolder
 * returns true.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.archive.util.runinfo.ArchiveRunInfoWriter;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportMetadata;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriter;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriterSettings;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriterUtil;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.general.GeneralTimeSeriesSettings;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class SimulatedTimeSeriesExporter {

    private static final Logger log = LogManager.getLogger();

    /**
     * Formats time0 as day-month-year hour:minute in GMT with US locale; each exporter instance
     * has its own formatter.
     */
    private final FastDateFormat simpleDateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, null);

    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final Ensemble ensemble;
    private final GeneralTimeSeriesSettings generalArchiveSettings;

    SimulatedTimeSeriesExporter(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, GeneralTimeSeriesSettings generalArchiveSettings) {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.ensemble = ensemble;
        this.generalArchiveSettings = generalArchiveSettings;
        log.warn("Warning! this feature will be deprecated in the next release. It will be integrated in the existing archive export for simulated data");
    }

    /**
     * The parameter taskRunDescriptor is the run whose forecasts are exported, while the field of
     * the same name supplies the region config and the metadata context.
     */
    void export(TimeSeriesExporterConfig config, TaskRunDescriptor taskRunDescriptor, FewsTimeSeriesHeaders headers, long generationTime) throws Exception {
        if (log.isDebugEnabled())
            log.debug("Export simulated forecast time series created by task run " + taskRunDescriptor);

        String areaId = config.getAreaId();
        String sourceId = config.getSourceId();
        // The folder location depends on the task run, the archive folder, the area id and the
        // config prefix, which createFromCastor fills with the workflow id.
        File folder = ArchiveExporterUtils.createForecastExportFolder(taskRunDescriptor, generalArchiveSettings.getArchiveFolder(), areaId, config.getPrefix(), false, true);
        String time0String = simpleDateFormat.format(new Date(taskRunDescriptor.getTime0()));

        // Both task-run descriptors are passed, the field first and the parameter second.
        TimeSeriesView timeSeriesView = NetcdfWriterUtil.createTimeSeriesViewForTaskRun(dataStore, this.taskRunDescriptor, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        // Unlike the observed exporter, only scalar and grid writers are built here; vertical
        // profiles get no writer of their own.
        NetcdfWriter[] scalarExporters = createNetcdfWritersForValueType(config, TimeSeriesValueType.SCALAR, headers, sourceId, areaId, generationTime);
        NetcdfWriter[] gridExporters = createNetcdfWritersForValueType(config, TimeSeriesValueType.GRID, headers, sourceId, areaId, generationTime);
        NetcdfWriters allExporters = NetcdfWriters.create(NetcdfWriter.clasz.join(scalarExporters, gridExporters));

        File runInfoFile = new File(folder, "runInfo.xml");
        File metadataFile = new File(folder, "metaData.xml");
        // The writer is given both target files up front, but the metadata file itself is written
        // only in the branch below.
        SimulationMetaDataWriter writer = new SimulationMetaDataWriter(areaId, sourceId, metadataFile, runInfoFile, ArchiveTimeSeriesType.SIMULATED, time0String, config.getProperties());
        // writeForecasts fills this set; it later becomes the run info through toArchiveRunInfo.
        Set<TaskRunDescriptor> writtenTaskRuns = new HashSet<>();
        allExporters.writeForecasts(timeSeriesView, config.getIdMap(), writer, new File(folder, "timeseries"), writtenTaskRuns);

        // Holds just the exported run, hence capacity 1.
        Set<TaskRunDescriptor> modifiedTaskRuns = new HashSet<>(1);
        modifiedTaskRuns.add(taskRunDescriptor);
        // Modifiers go into the same folder and receive the same metadata writer, so they run
        // before the metadata file is written.
        ArchiveExporterUtils.writeModifiers(dataStore, this.taskRunDescriptor.getRunTime().getRegionConfig(), modifiedTaskRuns, folder, writer);

        // Run info, metadata and verification all depend on this call returning true.
        if (ArchiveExportUtils.removeEmptyExportFolder(folder)) {
            // try-with-resources closes the run info writer even when setRunInfo throws.
            try (ArchiveRunInfoWriter runInfoWriter = new ArchiveRunInfoWriter(runInfoFile)) {
                runInfoWriter.setRunInfo(ArchiveExporterUtils.toArchiveRunInfo(taskRunDescriptor, writtenTaskRuns));
            }
            // Write the metaData file
            writer.write(metadataFile);

            // Verification reads the written files back, so it has to run after both the NetCDF
            // files and metaData.xml exist.
            if (config.isVerifyExportedTimeSeries()) {
                if (log.isDebugEnabled())
                    log.debug("Verifying exported simulated forecast time series created by task run " + taskRunDescriptor);
                // Looks up the workflow descriptor by the workflow id of the exported run, in the
                // region config of the field's run.
                WorkflowDescriptor workflowDescriptor = this.taskRunDescriptor.getRunTime().getRegionConfig().getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
                assert workflowDescriptor != null;
                ArchiveExportUtils.verifyExportedNetcdfFiles(taskRunDescriptor, workflowDescriptor, allExporters, timeSeriesView);
                ArchiveExportUtils.verifyMetaDataFile(folder, "timeseries", SimulationMetaDataReader.readMetaData(metadataFile));
            }
        }
    }

    /**
     * Unlike the observed exporter, scalar headers here also come from getForValueType, and the
     * period is not trimmed, so every slot of the result gets a writer.
     */
    private NetcdfWriter[] createNetcdfWritersForValueType(TimeSeriesExporterConfig config, TimeSeriesValueType valueType, FewsTimeSeriesHeaders headers, String sourceId, String areaId, long generationTime) throws Exception {
        headers = headers.getForValueType(valueType);
        if (headers.size() < 1)
            return NetcdfWriter.clasz.emptyArray();

        // Without a configured prefix, "simulated" starts every file name.
        String fileNamePrefix = config.getFileNamePrefix() != null ? config.getFileNamePrefix() : "simulated";
        TimeStep[] uniqueTimeSteps = ArchiveExporterUtils.getUniqueTimeSteps(headers);
        NetcdfWriter[] netcdfWriters = new NetcdfWriter[uniqueTimeSteps.length];
        for (int i = 0; i < uniqueTimeSteps.length; i++) {
            TimeStep timeStep = uniqueTimeSteps[i];
            // TimeStep references are compared with ==, so only headers that hold the very
            // instance returned by getUniqueTimeSteps match.
            FewsTimeSeriesHeaders timeStepHeaders = headers.filterIfNeeded(header -> ((FewsTimeSeriesHeader) header).getTimeStep() == timeStep);
            // Uses valueType itself in string concatenation, not getName(); spaces in the result
            // become underscores.
            String fileName = TextUtils.replaceAll(fileNamePrefix + '_' + valueType + '_' + timeStep + ".nc", " ", "_");
            ExportMetadata metadata = NetcdfWriter.getExportMetadata(taskRunDescriptor, moduleInstanceDescriptor, config.getMetadataGroup(), generationTime);
            NetcdfWriterSettings netcdfWriterSettings = new NetcdfWriterSettings(config.isIncludeComments(), config.isIncludeFlags(), config.isIncludeTimeSeriesProperties(), false, false, metadata, null);
            netcdfWriterSettings.setAreaId(areaId);
            netcdfWriterSettings.setSourceId(sourceId);
            netcdfWriters[i] = NetcdfWriter.getNetcdfWriterFromHeaders(netcdfWriterSettings, ArchiveTimeSeriesType.SIMULATED, taskRunDescriptor.getRunTime().getRegionConfig(), fileName, timeStepHeaders);
        }
        return netcdfWriters;
    }

}
