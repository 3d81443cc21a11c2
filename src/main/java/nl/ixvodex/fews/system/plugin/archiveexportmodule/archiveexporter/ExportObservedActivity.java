/*
 * Exports observed time series from the data store into NetCDF archive files with matching
 * metadata. exportArchive resolves the export period from the task run and configuration, splits
 * it into daily or monthly periods, builds NetCDF writers for observed data and one time series
 * view, then calls archivePeriod for each period in turn. archivePeriod resets the writers,
 * narrows the shared view to the period, writes the files and metadata, and verifies the written
 * files when configured.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.archive.util.metadata.observed.MetaDataWriter;
import nl.ixvodex.fews.castor.ExportObservedComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.types.DataSetPeriodStringType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Export observed time series to archive.
 */
public class ExportObservedActivity implements ArchiveExporter {
    private static final Logger log = LogManager.getLogger();

    private final ExportObservedComplexType complexType;

    public ExportObservedActivity(ExportObservedComplexType complexType) {
        this.complexType = complexType;
    }

    @Override
    public void exportArchive(DataStore store,
                              TaskRunDescriptor taskRunDescriptor,
                              ModuleInstanceDescriptor moduleInstanceDescriptor,
                              Ensemble ensemble,
                              ConfigFile netCdfComposerFile) throws Exception {
        boolean verifyArchive = complexType.getGeneral().getVerifyExportedTimeSeries();
        // Daily export is the default when no data set period is configured; any other configured
        // period gives month periods instead.
        boolean exportDaily = complexType.getGeneral().getDataSetPeriod() == null
                || complexType.getGeneral().getDataSetPeriod() == DataSetPeriodStringType.DAY;
        RelativePeriod relativePeriod = ArchiveExportUtils.getRelativePeriod(taskRunDescriptor,
                ArchiveExportUtils.getConfiguredRelativePeriod(complexType.getGeneral().getRelativePeriod()));
        Period[] exportPeriods;
        if (exportDaily) {
            exportPeriods = ArchiveExportUtils.createDailyExportPeriod(taskRunDescriptor, relativePeriod);
        } else {
            exportPeriods = ArchiveExportUtils.createMonthPeriods(relativePeriod.getPeriod(taskRunDescriptor.getTime0()));
        }

        GeneralArchiveSettings generalArchiveSettings = GeneralArchiveSettings.createFromCastor(complexType.getGeneral(), taskRunDescriptor.getRunTime());
        // The stored time series types passed to the NetCDF writers for the observed export (the
        // built TimeSeriesType has no temporary external forecasting type).
        TimeSeriesType[] netCdfTimeSeriesType = { TimeSeriesType.EXTERNAL_HISTORICAL, TimeSeriesType.TEMPORARY };

        //create netcdf writers
        NetcdfWriters observedNetCdfConverterSettings = NetcdfWriters.createFromCastor(ArchiveTimeSeriesType.OBSERVED,  netCdfTimeSeriesType,
                complexType.getActivities().getNetcdfExportActivities(),
                store.getConfig().getDefaultRegionConfig(),
                taskRunDescriptor, moduleInstanceDescriptor,
                taskRunDescriptor.getRunTime().getRegionConfig().getThresholdGroups(),
                complexType.getGeneral().getIgnoreNonExistingLocationSets());
        // One view serves every period, so shifting invalid start and end times to valid ones and
        // showing thresholds hold for each export.
        TimeSeriesView timeSeriesView = store.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
        timeSeriesView.setShiftInvalidEndTimeToEarlierValidTime(true);
        timeSeriesView.setShiftInvalidStartTimeToLaterValidTime(true);
        timeSeriesView.setThresholdsVisible(true);
        for (Period exportPeriod : exportPeriods) {
            // The workflow descriptor is looked up afresh for each period in the unmarshalled
            // region config by the task's workflow id, and is only used for verification.
            archivePeriod(store.getConfig().unmarshalRegionConfig().getWorkflowDescriptors().get(taskRunDescriptor.getTaskDescriptor().getWorkflowId()),
                    taskRunDescriptor, observedNetCdfConverterSettings, timeSeriesView, generalArchiveSettings, exportPeriod, exportDaily, verifyArchive);
        }
    }



    private static void archivePeriod(WorkflowDescriptor workflowDescriptor, TaskRunDescriptor taskRunDescriptor, NetcdfWriters netcdfWriters,
                                      TimeSeriesView timeSeriesView,
                                      GeneralArchiveSettings generalArchiveSettings,
                                      Period period,
                                      boolean exportDaily,
                                      boolean verifyArchive) throws Exception {
        // Writers are cleared first so the output of an earlier period does not carry into this
        // one, and each period gets a new MetaDataWriter.
        netcdfWriters.clear();
        MetaDataWriter metaDataWriter = new MetaDataWriter(generalArchiveSettings.getDataSetName(), generalArchiveSettings.getProperties());
        // The view period is overruled by this export period on every request, which the shared
        // view needs because it is reused across periods.
        timeSeriesView.setOverrulingViewPeriod(period);
        timeSeriesView.setOverruleViewPeriodAlways(true);
        netcdfWriters.writeObserved(timeSeriesView, generalArchiveSettings,
                metaDataWriter,
                generalArchiveSettings.getArchiveFolder(),
                period,
                exportDaily);
        // Metadata gathered while writing is written out once all NetCDF files for the period are
        // done.
        metaDataWriter.organiseAndWriteContent();
        if (!verifyArchive) {
            return;
        }
        // A verification failure is only logged, so later periods are still exported.
        try {
            ArchiveExportUtils.verifyExportedNetcdfFiles(taskRunDescriptor, workflowDescriptor, netcdfWriters, timeSeriesView);
        } catch (Exception e) {
            log.error("An error occurred when verifying the exported time series", e);
        }

    }
}
