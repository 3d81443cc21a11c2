package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;

public class ExportForecastActivity implements ArchiveExporter {

    private void exportForecast(RegionConfig config, DataStore dataStore, TaskRunDescriptor taskRun, TaskRunDescriptor forecastRun, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, GeneralForecastSettings general, WorkflowDescriptor workflowDescriptor, boolean verifyExportedTimeSeries) throws Exception {
        metaData.write(metaFile);
        if (!verifyExportedTimeSeries) {
            return;
        }
        verifyExport(forecastRun, workflowDescriptor, exportFolder, metaFile, netcdfWriters, view);
    }

    private static void verifyExport(TaskRunDescriptor forecastRun, WorkflowDescriptor workflowDescriptor, File exportFolder, File metaFile, NetcdfWriters netcdfWriters, TimeSeriesView view) throws Exception {
        ArchiveExportUtils.verifyExportedNetcdfFiles(forecastRun, workflowDescriptor, netcdfWriters, view);
        ArchiveExportUtils.verifyMetaDataFile(exportFolder, "timeseries", SimulationMetaDataReader.readMetaData(metaFile));
    }
}
