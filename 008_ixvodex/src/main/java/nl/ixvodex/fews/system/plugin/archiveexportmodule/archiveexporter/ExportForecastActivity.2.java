package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.util.Collections;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers.ModifiersWriter;

public class ExportForecastActivity implements ArchiveExporter {

    private void exportForecast(RegionConfig config, DataStore dataStore, TaskRunDescriptor taskRun, TaskRunDescriptor forecastRun, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, GeneralForecastSettings general, WorkflowDescriptor workflowDescriptor, boolean verifyExportedTimeSeries) throws Exception {
        writeModifiers(dataStore, config, taskRunDescriptors, exportFolder, metaData);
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

    private static void writeModifiers(DataStore dataStore, RegionConfig config, Set<TaskRunDescriptor> taskRunDescriptors, File exportFolder, SimulationMetaDataWriter metaAndLog) throws Exception {
        // A set, so a modifier used by several task runs is written once.
        Set<ModifierDescriptor> modifierDescriptors = new HashSet<>();
        for (TaskRunDescriptor taskRun : taskRunDescriptors) {
            if (taskRun == null) {
                continue;
            }
            ArchiveMetaData metaData = getArchiveMetaData(taskRun);
            if (metaData == ArchiveMetaData.NONE) {
                log.info("No archive meta found for task run " + taskRun);
                continue;
            }
            Collections.addAll(modifierDescriptors, metaData.getModifierDescriptors());
        }
        ModifiersWriter modifiersWriter = new ModifiersWriter(modifierDescriptors.toArray(new ModifierDescriptor[modifierDescriptors.size()]), dataStore, config);
        modifiersWriter.write(new File(exportFolder, "modifiers"), metaAndLog);
    }
}
