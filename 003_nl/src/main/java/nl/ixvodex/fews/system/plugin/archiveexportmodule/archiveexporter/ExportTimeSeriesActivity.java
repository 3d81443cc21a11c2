/*
 * Exports the time series created by configured workflows to the archive. The series are split
 * into external historical, external forecasting and simulated forecasting, and each kind goes to
 * its own exporter. For every configured workflow the code picks either the current task run or
 * that workflow's selected task run and collects the headers created in it. It then derives the
 * export config and a cold state time and calls the three exporters in that order. The exporters
 * are created once per call and shared by all workflows, and IFD task runs export nothing unless
 * the configuration allows it.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.fews.castor.ExportTimeSeriesComplexType;
import nl.ixvodex.fews.castor.WorkflowTimeSeriesComplexType;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.NetcdfWriterUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.general.GeneralTimeSeriesSettings;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportTimeSeriesActivity implements ArchiveExporter {

    private static final Logger log = LogManager.getLogger();
    /**
     * Castor configuration with the general settings and the list of workflows whose time series
     * are exported.
     */
    private final ExportTimeSeriesComplexType complexType;

    ExportTimeSeriesActivity(final ExportTimeSeriesComplexType complexType) {
        this.complexType = complexType;
    }

    @Override
    public void exportArchive(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile workflowConfigFile) throws Exception {
        // IFD task runs are skipped entirely unless the general settings allow IFD.
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.IFD
                && !complexType.getGeneral().getAllowIFD()) {
            log.debug("When a workflow is running in IFD mode data will not be exported to the archive");
            return;
        }

        GeneralTimeSeriesSettings generalSettings = GeneralTimeSeriesSettings.createFromCastor(complexType.getGeneral());
        // Created once before the loop, so every configured workflow goes through the same
        // exporter instances.
        ObservedTimeSeriesExporter observedTimeSeriesExporter = new ObservedTimeSeriesExporter(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, generalSettings);
        SimulatedTimeSeriesExporter simulatedTimeSeriesExporter = new SimulatedTimeSeriesExporter(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, generalSettings);
        ExternalForecastTimeSeriesExporter externalForecastTimeSeriesExporter = new ExternalForecastTimeSeriesExporter(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, generalSettings);

        for (final WorkflowTimeSeriesComplexType workflowTimeSeriesComplexType : this.complexType.getWorkflowTimeSeries()) {
            WorkflowDescriptor workflowDescriptor = taskRunDescriptor.getRunTime().getRegionConfig().getWorkflowDescriptors().get(workflowTimeSeriesComplexType.getWorkflowId());
            // An unknown workflow id is a configuration error; it is logged and only that entry is
            // skipped.
            if (workflowDescriptor == null) {
                log.error("Config.Error: Undefined workflow Id: " + workflowTimeSeriesComplexType.getWorkflowId());
                continue;
            }
            log.debug("Exporting time series created in workflow %s", workflowDescriptor.getId());
            final TaskRunDescriptor selectedTaskRunDescriptor;
            // When the configured workflow is the one now running, its own task run is used.
            // Otherwise that workflow's selected task run is looked up, and a workflow without one
            // (NONE) is skipped.
            if (taskRunDescriptor.getTaskDescriptor().getWorkflowId().equals(workflowDescriptor.getId())) {
                selectedTaskRunDescriptor = taskRunDescriptor; // proceed current task run
            } else { // find the selected task run of the workflow
                selectedTaskRunDescriptor = NetcdfWriterUtil.getSelectedTaskRunDescriptor(dataStore, workflowDescriptor);
                if (selectedTaskRunDescriptor == TaskRunDescriptor.NONE) {
                    continue; // not needed
                }
            }
            // Headers are looked up relative to both the running and the selected task run; NONE
            // means nothing was created, so the entry is skipped.
            final FewsTimeSeriesHeaders timeSeriesHeaders = NetcdfWriterUtil.getTimeSeriesHeadersCreatedInTaskRun(dataStore, taskRunDescriptor, selectedTaskRunDescriptor, moduleInstanceDescriptor, ensemble, workflowTimeSeriesComplexType.getTimeSeries(), workflowConfigFile);
            if (timeSeriesHeaders == FewsTimeSeriesHeaders.NONE) {
                continue; // not needed
            }
            final TimeSeriesExporterConfig exportConfig = TimeSeriesExporterConfig.createFromCastor(taskRunDescriptor.getRunTime(), workflowTimeSeriesComplexType, workflowConfigFile);
            final long historicalRunColdStateTime;
            // Without run data the cold state time is Long.MIN_VALUE. Otherwise it is the active
            // branch cold state time for the main ensemble member only, whatever ensemble was
            // passed in.
            if (dataStore.getRuns() == null || dataStore.getRuns().getModuleRunDescriptors() == null) {
                historicalRunColdStateTime = Long.MIN_VALUE;
            } else {
                historicalRunColdStateTime = dataStore.getStates().getActiveBranchColdStateTime(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
            }
            // Each helper filters the headers by its own type and returns without calling its
            // exporter when none remain.
            exportExternalHistoricalTimeSeries(observedTimeSeriesExporter, exportConfig, timeSeriesHeaders, selectedTaskRunDescriptor, historicalRunColdStateTime);
            exportExternalForecastingTimeSeries(externalForecastTimeSeriesExporter, exportConfig, timeSeriesHeaders, selectedTaskRunDescriptor, historicalRunColdStateTime);
            exportSimulatedTimeSeries(simulatedTimeSeriesExporter, exportConfig, timeSeriesHeaders, selectedTaskRunDescriptor, historicalRunColdStateTime);
        }

    }

    /**
     * Exports only the EXTERNAL_HISTORICAL headers through the observed exporter; an empty
     * selection is logged at debug level.
     */
    private static void exportExternalHistoricalTimeSeries(final ObservedTimeSeriesExporter observedTimeSeriesExporter, TimeSeriesExporterConfig exportConfig, FewsTimeSeriesHeaders timeSeriesHeaders, TaskRunDescriptor taskRunDescriptor, long historicalRunColdStateTime) throws Exception {
        timeSeriesHeaders = timeSeriesHeaders.getForTimeSeriesType(TimeSeriesType.EXTERNAL_HISTORICAL);
        if (timeSeriesHeaders.size() < 1) {
            log.debug("%s: no external historical time series available for export", taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            return; // no time series
        }
        observedTimeSeriesExporter.export(exportConfig, taskRunDescriptor, timeSeriesHeaders, historicalRunColdStateTime);
    }

    /**
     * Exports the EXTERNAL_FORECASTING headers as a copy switched to READ_COMPLETE_FORECAST, so
     * the exporter reads complete forecasts instead of using the headers' original read mode.
     */
    private static void exportExternalForecastingTimeSeries(final ExternalForecastTimeSeriesExporter externalForecastTimeSeriesExporter, TimeSeriesExporterConfig exportConfig, FewsTimeSeriesHeaders timeSeriesHeaders, TaskRunDescriptor taskRunDescriptor, long historicalRunColdStateTime) throws Exception {
        timeSeriesHeaders = timeSeriesHeaders.getForTimeSeriesType(TimeSeriesType.EXTERNAL_FORECASTING);
        if (timeSeriesHeaders.size() < 1) {
            log.debug("%s: no external forecasting time series available for export", taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            return; // no time series
        }
        externalForecastTimeSeriesExporter.export(exportConfig, taskRunDescriptor, timeSeriesHeaders.createCopyNewReadWriteMode(TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST), historicalRunColdStateTime);
    }

    /**
     * Same pattern for SIMULATED_FORECASTING headers, handed to the simulated exporter.
     */
    private static void exportSimulatedTimeSeries(final SimulatedTimeSeriesExporter simulatedTimeSeriesExporter, TimeSeriesExporterConfig exportConfig, FewsTimeSeriesHeaders timeSeriesHeaders, TaskRunDescriptor taskRunDescriptor, long historicalRunColdStateTime) throws Exception {
        timeSeriesHeaders = timeSeriesHeaders.getForTimeSeriesType(TimeSeriesType.SIMULATED_FORECASTING);
        if (timeSeriesHeaders.size() < 1) {
            log.debug("%s: no simulated time series available for export", taskRunDescriptor.getTaskDescriptor().getWorkflowId());
            return; // no time series
        }
        simulatedTimeSeriesExporter.export(exportConfig, taskRunDescriptor, timeSeriesHeaders, historicalRunColdStateTime);
    }

}
