/*
 * Exports a task run's external forecasting and temporary time series to NetCDF files, using
 * writers configured by the Castor activities. The export is optionally limited to a period
 * relative to the run's time0, and the written files are optionally verified afterwards. Settings
 * are resolved first, then the writers and a time series view for the task run, module instance
 * and ensemble are created. The writers then read through that view, and verification, when
 * enabled, uses the same writers and view.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.fews.castor.ExportExternalForecastComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.GeneralArchiveSettings;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriters;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;

public class ExportExternalForecastActivity implements ArchiveExporter {

    /**
     * Castor settings; the general section and the NetCDF export activities are read from it on
     * every export.
     */
    private final ExportExternalForecastComplexType complexType;

    public ExportExternalForecastActivity(ExportExternalForecastComplexType complexType) {
        this.complexType = complexType;
    }

    /**
     * Create and write a netcdf file for the external forecasting time series and IdMap
     * with the given settings.
     *
     * @throws Exception when the export fails
     */
    @Override
    public void exportArchive(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
                              ModuleInstanceDescriptor moduleInstance, Ensemble ensemble,
                              ConfigFile generalSettingsFile) throws Exception {
        // The verify flag is read up front but only used after the files have been written.
        final boolean verifyWrittenFile = complexType.getGeneral().getVerifyExportedTimeSeries();
        final RelativePeriod relativePeriod;
        if (complexType.getGeneral().getRelativePeriod() != null) {
            relativePeriod = CastorUtils.createRelativePeriodFromCastor(complexType.getGeneral().getRelativePeriod(), "relativePeriod",
                    generalSettingsFile);
        } else {
            relativePeriod = null;
        }
        // Without a configured relative period this stays null and is passed as null to
        // writeExternalForecasts. Otherwise the relative period is resolved against the task run's
        // time0.
        final Period exportTimePeriod = relativePeriod != null ? relativePeriod.getPeriod(taskRunDescriptor.getTime0()) : null;
        final GeneralArchiveSettings generalArchiveSettings = GeneralArchiveSettings.createFromCastor(complexType.getGeneral(),
                taskRunDescriptor.getRunTime());
        // Temporary series are exported alongside the external forecasting series
        // (TimeSeriesType has no combined temporary external forecasting type).
        TimeSeriesType[] archiveTimeSeriesTypes = new TimeSeriesType[]{
                TimeSeriesType.EXTERNAL_FORECASTING,
                TimeSeriesType.TEMPORARY
        };
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        // The writers are built for both types in archiveTimeSeriesTypes, with the
        // ignoreNonExistingLocationSets flag taken from the general settings.
        final NetcdfWriters netcdfExportWriters = NetcdfWriters.createFromCastor(ArchiveTimeSeriesType.EXTERNALFORECAST,
                archiveTimeSeriesTypes, complexType.getActivities().getNetcdfExportActivities(), regionConfig,
                taskRunDescriptor, moduleInstance, null,
                complexType.getGeneral().getIgnoreNonExistingLocationSets());


        // The view is scoped to this task run, module instance and ensemble, and the same view is
        // later handed to verification.
        TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstance, ensemble);
        timeSeriesView.setThresholdsVisible(true);
        // The view reads nothing of a forecast outside its view period (it has none of its own
        // here), so each forecast found is read whole, as the observed export reads its period.
        timeSeriesView.setOverruleViewPeriodAlways(true);
        timeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);

        netcdfExportWriters.writeExternalForecasts(timeSeriesView, generalArchiveSettings, exportTimePeriod);

        final String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        // The workflow descriptor is looked up by the task's workflow id and is used only by the
        // verification step.
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);

        // When verification is off, the method ends right after writing, although the workflow
        // descriptor lookup has already run.
        if (!verifyWrittenFile)
            return;

        ArchiveExportUtils.verifyExportedNetcdfFiles(taskRunDescriptor, workflowDescriptor, netcdfExportWriters, timeSeriesView);
    }
}
