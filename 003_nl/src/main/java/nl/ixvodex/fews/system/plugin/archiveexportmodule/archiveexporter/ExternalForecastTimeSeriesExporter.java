/*
 * Writes external forecast time series to NetCDF files in the archive folder and can verify them
 * afterwards. export builds one writer per value type and unique time step, scalar first and then
 * grid, joins them, and writes all external forecasts through a single time series view. The view,
 * the export metadata and the region config come from the task run, module instance and ensemble
 * given to the constructor. File name defaults, the source id and the verification lookup use the
 * task run passed to export.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ExportMetadata;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriter;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriterSettings;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.general.GeneralTimeSeriesSettings;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class ExternalForecastTimeSeriesExporter {
    private final static Logger log = LogManager.getLogger();
    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    private final ModuleInstanceDescriptor moduleInstanceDescriptor;
    private final Ensemble ensemble;
    private final GeneralTimeSeriesSettings generalArchiveSettings;

    /**
     * Holds the context used for the view and the metadata; each construction logs a deprecation
     * warning.
     */
    ExternalForecastTimeSeriesExporter(final DataStore dataStore, final TaskRunDescriptor taskRunDescriptor, final ModuleInstanceDescriptor moduleInstanceDescriptor, final Ensemble ensemble, final GeneralTimeSeriesSettings generalArchiveSettings) {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.moduleInstanceDescriptor = moduleInstanceDescriptor;
        this.ensemble = ensemble;
        this.generalArchiveSettings = generalArchiveSettings;
        log.warn("Warning! this feature will be deprecated in the next release. It will be integrated in the existing archive export for external forecast data");
    }

    void export(final TimeSeriesExporterConfig exportConfig, final TaskRunDescriptor taskRunDescriptor, final FewsTimeSeriesHeaders timeSeriesHeaders, final long historicalRunColdStateTime) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("Export external forecast time series created or modified by task run " + taskRunDescriptor);
        }
        // all external forecasts at once
        final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(this.taskRunDescriptor, this.moduleInstanceDescriptor, this.ensemble);
        // Thresholds are made visible on the view before anything is written.
        timeSeriesView.setThresholdsVisible(true);

        // Unless the config sets them, file names start with externalForecast and the source id is
        // the workflow id of the exported task run.
        final String prefix = exportConfig.getFileNamePrefix() != null ? exportConfig.getFileNamePrefix() : "externalForecast";
        final String sourceId = exportConfig.getSourceId() != null ? exportConfig.getSourceId() : taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        // scalar
        final NetcdfWriter[] scalarWriters = createNetcdfWritersForValueType(sourceId, prefix, exportConfig, TimeSeriesValueType.SCALAR, timeSeriesHeaders, taskRunDescriptor.getTaskDescriptor().getWorkflowId(), historicalRunColdStateTime);
        // grid
        final NetcdfWriter[] gridWriters = createNetcdfWritersForValueType(sourceId, prefix, exportConfig, TimeSeriesValueType.GRID, timeSeriesHeaders, taskRunDescriptor.getTaskDescriptor().getWorkflowId(), historicalRunColdStateTime);
        // Scalar and grid writers go into one set; a value type with no headers contributes an
        // empty array, so joining still works.
        final NetcdfWriters netcdfWriters = NetcdfWriters.create(NetcdfWriter.clasz.join(scalarWriters, gridWriters));
        // The config's id map is passed along, and files are written to the archive folder of the
        // general settings.
        netcdfWriters.writeExternalForecasts(timeSeriesView, exportConfig.getIdMap(), null, this.generalArchiveSettings.getArchiveFolder());

        // Verification is optional; without it the method ends right after writing.
        if (!exportConfig.isVerifyExportedTimeSeries()) {
            return; // verify not configured
        }

        // verify exported data
        if (log.isDebugEnabled()) {
            log.debug("Verifying exported external forecast time series created or modified by task run " + taskRunDescriptor);
        }
        // The workflow is found by the exported task run's workflow id in the region config of the
        // constructor's task run.
        WorkflowDescriptor workflowDescriptor = this.taskRunDescriptor.getRunTime().getRegionConfig().getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
        assert workflowDescriptor != null;
        ArchiveExportUtils.verifyExportedNetcdfFiles(taskRunDescriptor, workflowDescriptor, netcdfWriters, timeSeriesView);
    }

    /**
     * Returns one writer per unique time step among the headers of the given value type, or an
     * empty array when there are none. Each writer gets its own file name and settings, with
     * metadata built from the constructor's task run and module instance.
     */
    private NetcdfWriter[] createNetcdfWritersForValueType(final String sourceId, final String prefix, final TimeSeriesExporterConfig exportConfig, final TimeSeriesValueType valueType, final FewsTimeSeriesHeaders timeSeriesHeaders, final String workflowId, final long historicalRunColdStateTime) throws Exception {
        final FewsTimeSeriesHeaders selectionOfValueType = timeSeriesHeaders.getForValueType(valueType);
        if (selectionOfValueType.size() < 1) {
            return NetcdfWriter.clasz.emptyArray();
        }
        final TimeStep[] timeSteps = ArchiveExporterUtils.getUniqueTimeSteps(selectionOfValueType);
        final NetcdfWriter[] netcdfWriters = new NetcdfWriter[timeSteps.length];
        for (int i = 0; i < timeSteps.length; i++) {
            final TimeStep timeStep = timeSteps[i];
            // Time steps are compared by reference, so a header joins this writer only when it
            // holds the same TimeStep instance that getUniqueTimeSteps returned.
            final FewsTimeSeriesHeaders subSelection = selectionOfValueType.filterIfNeeded(timeSeriesHeader -> timeSeriesHeader.getTimeStep() == timeStep);
            // Spaces become underscores, e.g. prefix "ext fc" gives a name starting with
            // "ext_fc_", followed by the value type, an underscore, the time step text and ".nc".
            final String fileName = TextUtils.replaceAll(prefix + "_" + valueType + "_" + timeStep + ".nc", " ", "_");
            final ExportMetadata exportMetadata = NetcdfWriter.getExportMetadata(taskRunDescriptor, moduleInstanceDescriptor, exportConfig.getMetadataGroup(), historicalRunColdStateTime);
            final NetcdfWriterSettings netcdfWriterSettings = new NetcdfWriterSettings(exportConfig.isIncludeComments(), exportConfig.isIncludeFlags(), exportConfig.isIncludeTimeSeriesProperties(), false, false, exportMetadata, null);
            netcdfWriterSettings.setSourceId(sourceId);
            netcdfWriterSettings.setAreaId(exportConfig.getAreaId());
            // Writers are typed EXTERNALFORECAST and use the region config of the constructor's
            // task run.
            netcdfWriters[i] = NetcdfWriter.getNetcdfWriterFromHeaders(netcdfWriterSettings, ArchiveTimeSeriesType.EXTERNALFORECAST, taskRunDescriptor.getRunTime().getRegionConfig(), fileName, subSelection);
        }
        return netcdfWriters;
    }

}
