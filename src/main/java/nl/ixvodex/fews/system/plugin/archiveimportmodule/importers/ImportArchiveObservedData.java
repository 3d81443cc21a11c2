/*
 * Imports observed-data archives. importArchive walks the import folder tree and gives every file
 * named metaData.xml to importData. importData reads the observed metadata and loads the NetCDF
 * data set beside it through a fresh NetcdfArchiveFileImporter. Every folder shares the system
 * activity descriptor and the optional id map given at construction. After each folder the cached
 * warm state times are cleared, and once the walk ends the import folder is cleaned if requested.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import nl.ixvodex.archive.util.metadata.observed.MetaDataReader;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaData;
import nl.ixvodex.fews.castor.ImportObservedComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportArchiveObservedData implements ArchiveImporter {
    private static final Logger log = LogManager.getLogger();

    private final File importFolder;
    /**
     * Null unless the configuration supplies a time series set id map.
     */
    private IdMap idMap = null;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    /**
     * True for the public constructor and chosen by the caller otherwise. It is applied after the
     * walk regardless of per-folder failures.
     */
    private boolean clearArchiveImportDirectories = false;
    private final SystemActivityDescriptor systemActivityDescriptor;

    /**
     * Takes the folder as given, with no resolution of relative paths.
     */
    public ImportArchiveObservedData(final File importFolder,
                                     final DataStore dataStore,
                                     final RegionConfig regionConfig,
                                     final SystemActivityDescriptor systemActivityDescriptor)
    {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.systemActivityDescriptor = systemActivityDescriptor;
        this.importFolder = importFolder;
        this.clearArchiveImportDirectories = true;
    }

    /**
     * Relative import folders from the configuration are resolved against the current directory.
     */
    ImportArchiveObservedData(final ImportObservedComplexType complexType,
                              final DataStore dataStore,
                              final RegionConfig regionConfig,
                              final SystemActivityDescriptor systemActivityDescriptor,
                              final boolean clearArchiveImportDirectories) {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.systemActivityDescriptor = systemActivityDescriptor;
        final File fImportFolder = new File(complexType.getImportFolder());
        this.importFolder = fImportFolder.isAbsolute() ? fImportFolder :
            FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), fImportFolder.getPath());
        if (complexType.getTimeSeriesSetIdMap() != null)
            idMap = ImportArchiveUtil.getIdMap(complexType.getTimeSeriesSetIdMap(), dataStore.getConfig(), this.regionConfig);
        this.clearArchiveImportDirectories = clearArchiveImportDirectories;
    }

    @Override
    public void importArchive() throws Exception {
        // A missing folder is logged, and nothing is imported or cleaned.
        if (!importFolder.exists()) {
            log.error("Import folder " + importFolder.getAbsolutePath() + " does not exists!");
            return;
        }
        Files.walkFileTree(importFolder.toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(final Path filePath, @SuppressWarnings("unused") final BasicFileAttributes attr) {
                final File metaDataFile = filePath.toFile();
                if (TextUtils.equals(metaDataFile.getName(), "metaData.xml")) {
                    // Caught per file, so one failing folder does not stop the walk.
                    try {
                        importData(metaDataFile);
                    } catch (Exception e) {
                        log.error("The import of the data related to metadata file :{} failed! {}", metaDataFile, e);
                    }
                }
                return FileVisitResult.CONTINUE;
            }
        });

        if(clearArchiveImportDirectories){
            FileUtils.cleanDir(importFolder);
        }

    }

    private void importData(final File metaDataFile) throws Exception {
        log.info("importObserved,  metaData.xml file found: " + metaDataFile.getAbsolutePath());
        // Each folder is imported with the current wall clock time, not a forecast time0.
        NetcdfArchiveFileImporter netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(
            dataStore, systemActivityDescriptor, System.currentTimeMillis(), false, regionConfig);
        netcdfArchiveFileImporter.setIdMap(idMap);
        ObservedMetaData metaData = MetaDataReader.readMetaData(metaDataFile);
        // The last argument is true only for ARCHIVE_INTEGRATION activities.
        ImportArchiveUtil.importNetcdfDataSet(metaDataFile.getParentFile(), metaData,
            netcdfArchiveFileImporter, systemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION);
        // Cleared after every folder, so warm state times cached before this import are not
        // reused.
        dataStore.getRuns().getWarmStates().clearCacheStateTimes();
    }
}
