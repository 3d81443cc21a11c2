package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

public class ExportObservedActivity implements ArchiveExporter {
    private static void archivePeriod(WorkflowDescriptor workflowDescriptor, TaskRunDescriptor taskRunDescriptor, NetcdfWriters netcdfWriters,
                                      TimeSeriesView timeSeriesView,
                                      GeneralArchiveSettings generalArchiveSettings,
                                      Period period,
                                      boolean exportDaily,
                                      boolean verifyArchive) throws Exception {
        if (!verifyArchive) {
            return;
        }
        try {
            ArchiveExportUtils.verifyExportedNetcdfFiles(taskRunDescriptor, workflowDescriptor, netcdfWriters, timeSeriesView);
        } catch (Exception e) {
            log.error("An error occurred when verifying the exported time series", e);
        }

    }
}
