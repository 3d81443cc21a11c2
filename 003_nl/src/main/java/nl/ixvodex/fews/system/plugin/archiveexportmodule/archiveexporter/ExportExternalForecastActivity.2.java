package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;

public class ExportExternalForecastActivity implements ArchiveExporter {

    public void exportArchive(DataStore dataStore, TaskRunDescriptor taskRunDescriptor,
                              ModuleInstanceDescriptor moduleInstance, Ensemble ensemble,
                              ConfigFile generalSettingsFile) throws Exception {
        final boolean verifyWrittenFile = complexType.getGeneral().getVerifyExportedTimeSeries();

        final String workflowId = taskRunDescriptor.getTaskDescriptor().getWorkflowId();
        WorkflowDescriptor workflowDescriptor = regionConfig.getWorkflowDescriptors().get(workflowId);

        // The files are always written. Verification against the same view only runs when
        // verifyExportedTimeSeries is set.
        if (!verifyWrittenFile)
            return;

        ArchiveExportUtils.verifyExportedNetcdfFiles(taskRunDescriptor, workflowDescriptor, netcdfExportWriters, timeSeriesView);
    }
}
