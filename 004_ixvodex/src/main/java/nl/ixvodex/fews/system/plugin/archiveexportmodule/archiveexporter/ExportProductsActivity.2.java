package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.File;

import nl.ixvodex.fews.castor.ExportProductActivityComplexType;
import nl.ixvodex.fews.castor.ImportFolderGroup;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.products.FilePatternArchiveExporter;

public class ExportProductsActivity implements ArchiveExporter {

    public void exportArchive() throws Exception {
        for (int i = 0; i < exportProductComplexType.getActivities().getExportProductCount(); i++) {
            archiveProductsFromImportFolder(exportProductActivityComplexType, archiveFolder);
        }
    }

    /**
     * Delegates to FilePatternArchiveExporter only when the activity has an import folder group.
     */
    private static void archiveProductsFromImportFolder(
            final ExportProductActivityComplexType exportProductActivityComplexType,
            final File archiveFolder) {
        final ImportFolderGroup importFolderGroup = exportProductActivityComplexType.getExportProductActivityComplexTypeChoice().getImportFolderGroup();
        if (importFolderGroup == null) {
            return;
        }

        final String path = importFolderGroup.getImportFolder();
        final File productsImportFolder = new File(path);

        final String areaId = exportProductActivityComplexType.getAreaId();
        final String sourceId = exportProductActivityComplexType.getSourceId();
        final CreationTimeFromFileNameProvider creationTimeFromFileNameProvider =
                getCreationTimeFromFileNameProvider(importFolderGroup);

        final FilePatternArchiveExporter filePatternArchiveExporter =
                new FilePatternArchiveExporter(
                        productsImportFolder,
                        creationTimeFromFileNameProvider,
                        areaId,
                        sourceId,
                        archiveFolder);

        filePatternArchiveExporter.exportProductsToArchive();
    }

    private static CreationTimeFromFileNameProvider getCreationTimeFromFileNameProvider(final ImportFolderGroup importFolderGroup) {
        // A file-name date/time pattern takes precedence over a postfix pattern.
        if (importFolderGroup.getImportFolderGroupChoice().getFileNameProductDateTimePattern() != null) {
            return new CreationTimeFromFileNamePatternProvider(importFolderGroup.getImportFolderGroupChoice().getFileNameProductDateTimePattern());
        } else {
            return new CreationTimeFromPostFixProvider(importFolderGroup.getImportFolderGroupChoice().getProductFileNamePostFixDateTimePattern());
        }
    }


}
