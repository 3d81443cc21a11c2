package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

// Rest of ImportArchive (joined from this part), left here:
// - the finally around the import: TaskRunDescriptor.markPropertiesSummaryAvailable(-1) belongs to the newer task run
//   generation (partitioned task run properties summary, PROPERTIES_SUMMARY_AVAILABLE flag read by its tables); the
//   built TaskRunDescriptor has no properties summary.

public class ImportArchive implements ArchiveImporter {

    public void importData(final File metaDataFile) throws Exception {
        try{
            // ... (the import, as in the built class)
        }finally {
            // This runs even when an import step throws, so the summary is always marked for a
            // descriptor that was handed out.
            taskRunDescriptor.markPropertiesSummaryAvailable(-1);
        }
    }
}
