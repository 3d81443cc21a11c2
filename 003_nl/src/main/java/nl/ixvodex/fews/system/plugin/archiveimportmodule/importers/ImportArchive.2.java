package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

// Rest of ImportArchive (joined from this part), left here:
// - the modifiers import: modifiers.ImportModifiers (this part, 70 errors alone against the build) needs the modifiers
//   display generation and the pi.modifiers.Pi*Modifier types of no part. Reached only when a "modifiers" folder
//   lies beside metaData.xml; the archive export writes none (its modifiers export is a piece too).
// - the finally around the import: TaskRunDescriptor.markPropertiesSummaryAvailable(-1) belongs to the newer task run
//   generation (partitioned task run properties summary, PROPERTIES_SUMMARY_AVAILABLE flag read by its tables); the
//   built TaskRunDescriptor has no properties summary.

import java.io.IOException;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.ImportModifiers;

public class ImportArchive implements ArchiveImporter {

    public void importData(final File metaDataFile) throws Exception {
        try{
            // ... (the import, as in the built class)
            if (importModifiers)
                importModifiers(new File(metaDataFile.getParentFile(), "modifiers"), taskRunDescriptor);

            // ...
        }finally {
            // This runs even when an import step throws, so the summary is always marked for a
            // descriptor that was handed out.
            taskRunDescriptor.markPropertiesSummaryAvailable(-1);
        }
    }

    /**
     * Modifiers are imported only for ARCHIVE_IMPORT activities. A missing "modifiers" folder next
     * to metaData.xml is not an error and imports nothing.
     */
    private void importModifiers(File modifiersFolder, final TaskRunDescriptor taskRunDescriptor)
        throws IOException, DataStoreException
    {
        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        if (systemActivityDescriptor.getType() != SystemActivityType.ARCHIVE_IMPORT)
            return;

        if (modifiersFolder.exists()) {
            final ImportModifiers modifiersImporter = new ImportModifiers(dataStore, regionConfig);
            modifiersImporter.importModifiersFromFolder(modifiersFolder, taskRunDescriptor);
        }
    }
}
