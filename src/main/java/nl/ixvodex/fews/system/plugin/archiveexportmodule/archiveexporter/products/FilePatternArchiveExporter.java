/*
 * Lists the regular files of the import folder in name order and asks the provider for each file's
 * creation time. Each file with a time is passed to ArchiveExportUtils for the product folder of
 * that time, area and source. A ProductsMetaData object per creation time is shared by those
 * calls, and after the loop each one that counts any products is written.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.products;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaData;
import nl.ixvodex.archive.util.metadata.product.ProductsMetaDataWriterUtil;
import nl.ixvodex.fews.system.archiveexportmodule.exporters.ArchiveExportUtils;
import nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter.CreationTimeFromFileNameProvider;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Moves the product files of an import folder into the archive: each file goes to the product folder of the creation
 * time its name carries (of the area and source), and each such folder gets one metaData.xml listing its products. A
 * file whose name gives no creation time stays in the import folder.
 */
public class FilePatternArchiveExporter {
    private static final Logger log = LogManager.getLogger();

    private final File importFolder;
    private final CreationTimeFromFileNameProvider creationTimeFromFileNameProvider;
    private final String areaId;
    private final String sourceId;
    private final File archiveFolder;

    public FilePatternArchiveExporter(File importFolder, CreationTimeFromFileNameProvider creationTimeFromFileNameProvider,
                                      String areaId, String sourceId, File archiveFolder) {
        this.importFolder = importFolder;
        this.creationTimeFromFileNameProvider = creationTimeFromFileNameProvider;
        this.areaId = areaId;
        this.sourceId = sourceId;
        this.archiveFolder = archiveFolder;
    }

    public void exportProductsToArchive() {
        // The filter keeps only regular files; listFiles gives null when the folder is missing or
        // cannot be read.
        File[] files = importFolder.listFiles(File::isFile);
        if (files == null) {
            log.error("Import folder " + importFolder + " does not exist, no products are exported to the archive");
            return;
        }
        // Sorting makes files export in name order, and the LinkedHashMap keeps metadata in the
        // order each creation time first appears.
        Arrays.sort(files);
        Map<Long, ProductsMetaData> metaDataPerTime = new LinkedHashMap<>();
        for (File file : files) {
            long creationTime = creationTimeFromFileNameProvider.getCreationTimeFromFileName(file.getName());
            // Long.MIN_VALUE is treated as a name carrying no creation time, so the file is
            // skipped.
            if (creationTime == Long.MIN_VALUE) continue;
            File productExportFolder = ArchiveUtil.getProductExportFolder(archiveFolder, creationTime, areaId, sourceId);
            // When the folder cannot be created, the file is skipped and no metadata entry is made
            // for it.
            if (!ArchiveUtil.createFolder(productExportFolder)) continue;
            // Files with the same creation time share one metadata object, so two such files end
            // up in a single metaData.xml.
            ProductsMetaData productsMetaData = metaDataPerTime.computeIfAbsent(creationTime,
                    time -> new ProductsMetaData(new File(productExportFolder, "metaData.xml"), time, areaId, sourceId));
            try {
                ArchiveExportUtils.exportFileToArchive(productExportFolder, productsMetaData, file, true);
            } catch (IOException e) {
                // A failed export is only logged, and the loop goes on with the next file.
                log.error("Product " + file + " could not be exported to the archive: " + e.getMessage(), e);
            }
        }
        for (ProductsMetaData productsMetaData : metaDataPerTime.values()) {
            // A metadata object counting zero products is not written.
            if (productsMetaData.getProductCount() == 0) continue;
            ProductsMetaDataWriterUtil.write(productsMetaData);
        }
    }
}
