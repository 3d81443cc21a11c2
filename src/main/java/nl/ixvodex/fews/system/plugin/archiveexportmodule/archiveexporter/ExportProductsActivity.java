/*
 * Archive exporter that copies product files into the configured archive folder. For each
 * configured export product it runs two independent paths, in this order: source files, which are
 * listed explicitly or found by wildcard patterns and then copied or moved, singly or in a zip,
 * into a time-stamped product folder recorded in a metaData.xml file; and an import folder, which
 * is handed to FilePatternArchiveExporter together with a provider that reads creation times from
 * file names. If the archive folder is missing, nothing is exported. A source files run that
 * gathers no products removes the folders it made and writes no metadata.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaData;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataWriterUtil;
import nl.ixvodex.fews.castor.ExportProductActivityComplexType;
import nl.ixvodex.fews.castor.ExportProductsComplexType;
import nl.ixvodex.fews.castor.ImportFolderGroup;
import nl.ixvodex.fews.castor.SourceFilesComplexType;
import nl.ixvodex.fews.castor.SourceFilesGroup;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.products.FilePatternArchiveExporter;
import nl.ixvodex.util.ZipUtils;

import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ExportProductsActivity implements ArchiveExporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Parsed configuration for this exporter; it gives the archive folder and the list of export
     * product activities.
     */
    private final ExportProductsComplexType exportProductComplexType;

    public ExportProductsActivity(final ExportProductsComplexType exportProductsComplexType) {
        this.exportProductComplexType = exportProductsComplexType;
    }

    /**
     * A missing archive folder is logged and the method returns normally, so the caller sees no
     * failure; an IOException from one activity stops the remaining activities.
     */
    @Override
    public void exportArchive(
            final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor,
            final ModuleInstanceDescriptor moduleInstanceDescriptor,
            final Ensemble ensembleToArchive,
            final ConfigFile configFileToBeUsed
    ) throws Exception {
        final String path = exportProductComplexType.getGeneral().getSharedGeneralSettingsGroup().getArchiveFolder();
        final File archiveFolder = new File(path);
        if (!archiveFolder.exists()) {
            log.error("Archive folder does not exists");
            return;
        }

        // Each activity does its source files step before its import folder step; either step
        // returns early when its group is not configured.
        for (int i = 0; i < exportProductComplexType.getActivities().getExportProductCount(); i++) {
            final ExportProductActivityComplexType exportProductActivityComplexType =
                    exportProductComplexType.getActivities().getExportProduct(i);
            archiveSourceFiles(archiveFolder, exportProductActivityComplexType);
            archiveProductsFromImportFolder(exportProductActivityComplexType, archiveFolder);
        }
    }

    /**
     * Does nothing when the activity has no import folder group; the import folder is passed on
     * without checking here that it exists.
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

    /**
     * A file name date-time pattern takes precedence; otherwise the date-time pattern of the
     * product file name postfix is used.
     */
    private static CreationTimeFromFileNameProvider getCreationTimeFromFileNameProvider(final ImportFolderGroup importFolderGroup) {
        if (importFolderGroup.getImportFolderGroupChoice().getFileNameProductDateTimePattern() != null) {
            return new CreationTimeFromFileNamePatternProvider(importFolderGroup.getImportFolderGroupChoice().getFileNameProductDateTimePattern());
        } else {
            return new CreationTimeFromPostFixProvider(importFolderGroup.getImportFolderGroupChoice().getProductFileNamePostFixDateTimePattern());
        }
    }

    /**
     * Builds one product folder per call, named from the current time, area id and source id,
     * exports explicit files and wildcard-selected groups into it, then writes the metadata or
     * cleans up when no product was recorded.
     */
    private static void archiveSourceFiles(
            final File archiveFolder,
            final ExportProductActivityComplexType exportProductActivityComplexType) throws IOException {

        if (exportProductActivityComplexType.getExportProductActivityComplexTypeChoice().getSourceFilesGroup() == null) {
            return;
        }

        final SourceFilesGroup sourceFilesGroup = exportProductActivityComplexType.getExportProductActivityComplexTypeChoice().getSourceFilesGroup();
        final boolean moveFile = sourceFilesGroup.getMoveFile();

        final String areaId = exportProductActivityComplexType.getAreaId();
        final String sourceId = exportProductActivityComplexType.getSourceId();
        // One timestamp is taken so that the folder name and the metadata record the same moment.
        final long timeInMillis = System.currentTimeMillis();
        final File productExportFolder = ArchiveUtil.getProductExportFolder(archiveFolder, timeInMillis, areaId, sourceId);

        // If the product folder cannot be created, the source files step is skipped here without
        // an exception.
        if (!ArchiveUtil.createFolder(productExportFolder)) {
            return;
        }

        final File metaDataFile = new File(productExportFolder, "metaData.xml");
        final ProductsMetaData productsMetaData = new ProductsMetaData(metaDataFile, timeInMillis, areaId, sourceId);

        // Explicit source files that do not exist are logged and skipped, so one missing file does
        // not stop the others.
        for (int i = 0; i < sourceFilesGroup.getSourceFileCount(); i++) {
            final File file = new File(sourceFilesGroup.getSourceFile(i));
            if (!file.exists()) {
                log.error("Could not find source file " + file + " this file will not be exported to the archive!");
            } else {
                ArchiveExportUtils.exportFileToArchive(productExportFolder, productsMetaData, file, moveFile);
            }
        }

        // Destination folders of the sources entries, kept so they can be deleted if no product is
        // recorded; without a relative path the entry adds the product folder itself.
        final List<File> createdFolders = new ArrayList<>();


        for (int i = 0; i < sourceFilesGroup.getSourcesCount(); i++) {
            // A set per sources entry, so a file matched by two patterns of that entry is exported
            // once.
            final Set<File> files = new HashSet<>();
            final SourceFilesComplexType sourcesComplexType = sourceFilesGroup.getSources(i);
            for (int j = 0; j < sourcesComplexType.getSourceFilesCount(); j++) {
                final String sourceChoice = sourcesComplexType.getSourceFiles(j).replace("/", File.separator);
                final int index1 = sourceChoice.indexOf(File.separator);
                final int index2 = sourceChoice.indexOf(File.separator, index1 + 1);
                final int index3 = sourceChoice.indexOf(File.separator, index2 + 1);

                collectFiles(files, sourceChoice, index2, index3);
            }

            final File destinationFolder;
            if (sourcesComplexType.getRelativePath() != null) {
                destinationFolder = new File(productExportFolder, sourcesComplexType.getRelativePath());
            } else {
                destinationFolder = productExportFolder;
            }
            createdFolders.add(destinationFolder);
            if (!destinationFolder.exists()) {
                java.nio.file.Files.createDirectories(destinationFolder.toPath());
            }

            // Without zipping, each file goes through ArchiveExportUtils on its own; with zipping,
            // all files of the entry go into one archive, named "products.zip" unless configured.
            if (!sourcesComplexType.getZipProduct()) {
                for (final File file : files) {
                    ArchiveExportUtils.exportFileToArchive(destinationFolder, productsMetaData, file, moveFile);
                }
            } else {
                final String zipFileName = sourcesComplexType.getZipFileName() != null ? sourcesComplexType.getZipFileName() : "products.zip";
                // The zip is recorded in the metadata before it is written, as one product in
                // place of its entries.
                productsMetaData.addProduct(new File(destinationFolder, zipFileName));
                addToZip(moveFile, files, destinationFolder, zipFileName);
            }
        }

        // Files.deleteIfExists removes only empty directories and throws
        // DirectoryNotEmptyException otherwise; the product folder itself is deleted only if some
        // entry used it as its destination.
        if (productsMetaData.getProductCount() == 0) {
            for (final File createdFolder : createdFolders) {
                java.nio.file.Files.deleteIfExists(createdFolder.toPath());
            }
            log.warn("There are no products found to be exported to the Archive.");
            return;
        }

        // Metadata is written only after every file has been exported, so it lists what was
        // actually archived.
        ProductsMetaDataWriterUtil.write(productsMetaData);
    }


    /**
     * Each file is stored under its bare name with the current time and a 1024-byte copy buffer;
     * two files with the same name from different folders make ZipOutputStream throw ZipException
     * for the duplicate entry.
     */
    private static void addToZip(final boolean moveFile, final Set<File> files, final File destinationFolder, final String zipFileName)
            throws IOException {

        try (final ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(new File(destinationFolder, zipFileName))))) {
            for (final File file : files) {
                // The input stream closes before the delete below, because a file that is still
                // open cannot be deleted on some platforms; a failed delete is only logged.
                try (final FileInputStream inputStream = new FileInputStream(file)) {
                    ZipUtils.copy(inputStream, file.getName(), System.currentTimeMillis(), zipOut, new byte[1024]);
                }

                if (moveFile) {
                    if (!file.delete()) {
                        log.error("It was not possible to delete file " + file.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Matches one path segment at a time: the text between prevIndex and currentIndex, without
     * separators, becomes a wildcard filter applied to the directory before prevIndex. An index of
     * -1 means the segment runs to the end of the string. Continuing the example, "/data" is
     * listed with "products", then "/data/products" with "*.png".
     */
    private static void collectFiles(final Set<File> allFiles, final String filePath, final int prevIndex, int currentIndex) {
        if (currentIndex == -1) {
            currentIndex = filePath.length();
        }

        final String dire = filePath.substring(0, prevIndex);
        final IOFileFilter wildcardFileFilter = new WildcardFileFilter(filePath.substring(prevIndex, currentIndex).replace(File.separator, ""));
        final File directory = new File(dire);
        if (!directory.exists()) {
            log.warn("Folder %s does not exist.", directory);
            return;
        }

        // File.list returns null when the path is not a directory or cannot be read, and the
        // search then ends for this branch.
        final String[] list = directory.list(wildcardFileFilter);
        if (list == null) {
            return;
        }

        for (final String fileName : list) {
            final File subFile = new File(directory, fileName);

            // Every matching regular file is added, at any level, even when more pattern segments
            // remain.
            if (subFile.isFile()) {
                allFiles.add(subFile);
            }

            if (subFile.isDirectory() && currentIndex != filePath.length()) {
                // Directories are descended only while segments remain; the new path joins the
                // matched directory with the rest of the pattern, and subIndex marks where the
                // next segment starts.
                final String subPath = subFile.getPath() + filePath.substring(currentIndex);
                final int subIndex = subFile.getPath().length();
                collectFiles(allFiles, subPath, subIndex, subPath.indexOf(File.separator, subIndex + 1));
            }
        }
    }
}
