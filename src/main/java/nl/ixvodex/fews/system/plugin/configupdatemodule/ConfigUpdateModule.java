/*
 * Imports updated map layer files (csv or dbf, collected recursively from a configured import
 * directory) as new versions of map layer config files that already exist, and commits them to the
 * SQL database as one new config revision. run reads the module config, the location sets and the
 * icon defaults, checks the three directories, collects the files and rejects the whole batch if
 * any file name has no existing map layer config. insertConfigAndCreateRevision then builds a new
 * selection in which each imported file replaces its old ConfigFile, validates that selection, and
 * inserts the files and the revision over a single connection. Imported files go to the failed
 * directory if validation or revision creation fails, and to the backup directory on success.
 */
package nl.ixvodex.fews.system.plugin.configupdatemodule;

import java.io.File;
import java.io.FileFilter;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.ixvodex.fews.castor.ConfigUpdateImportComplexType;
import nl.ixvodex.fews.castor.ConfigUpdateModuleComplexType;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.common.configupload.ConfigInsertNoGUI;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;
import nl.ixvodex.fews.configmanagement.ConfigInsert;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FileUtils;

import org.apache.log4j.Logger;

/**
 * The {@code ConfigUpdateModule} searches for new MapLayer config files for the FEWS SQL database. All map layer
 * files in the configured import directory must already be present in the configuration. The previous versions
 * will be replaced.
 *
 */
public class ConfigUpdateModule implements WorkflowPlugin {
    private static final Logger log = Logger.getLogger(ConfigUpdateModule.class);

    /**
     * Accepts only regular files with a csv or dbf extension, matched case-insensitively. shp, shx
     * and sll files never pass this filter; they enter the import only as siblings of a dbf in
     * replaceLocationsShapeDbfFile.
     */
    private static boolean filterMapLayerFiles(File file) {
        final String fileExt = FileUtils.getFileExt(file);
        return file.isFile() && ("csv".equalsIgnoreCase(fileExt) || "dbf".equalsIgnoreCase(fileExt));
    }

    /**
     * Updates the relevant {@link ConfigFile} objects for mapLayers. If all operations are
     * successful, the changes are committed to the database in a revision. If validation or the
     * creation of the revision fails, the files to import are moved to the failed directory.
     *
     * @param dataStore                    access to a data store with the configuration to update
     * @param taskRunDescriptor            information about workflow context
     * @param moduleInstanceDescriptor     descriptor for this instance
     * @param parameterEnsemble            additional parameters
     * @throws Exception if anything goes wrong
     */
    @Override
    public void run(final DataStore dataStore,
                    final TaskRunDescriptor taskRunDescriptor,
                    final ModuleInstanceDescriptor moduleInstanceDescriptor,
                    final Ensemble parameterEnsemble) throws Exception {
        // the module instance's config file; must contain an ConfigUpdateImportComplexType for mapLayer.
        final ConfigFile configFileUpdateModule = taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveModuleConfigFiles().get(moduleInstanceDescriptor);

        // Location sets and icon defaults are loaded before any file is touched because validation
        // needs them later. When either is missing, the run fails with an exception instead of
        // returning quietly.
        final ConfigFile locationSetsConfigFile = dataStore.getConfig().getRegionConfigFiles().getDefaults().get(RegionConfigType.LOCATION_SETS);
        if (locationSetsConfigFile == null) {
            throw new Exception("LocationsSets configuration file is missing.");
        }
        LocationSetsComplexType locationSets = locationSetsConfigFile.unmarshal(LocationSetsComplexType.class);
        final ConfigFiles iconConfigFiles = dataStore.getConfig().getIconFiles();
        if (iconConfigFiles == null) {
            throw new Exception("No icon files found");
        }
        ConfigFileSelection<IconDescriptor> iconDefaults = iconConfigFiles.getDefaults();
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();

        // The map layer import element supplies the import, backup and failed directories used
        // below.
        final ConfigUpdateModuleComplexType updateModuleXml = configFileUpdateModule.unmarshal(ConfigUpdateModuleComplexType.class, taskRunDescriptor);
        final ConfigUpdateImportComplexType updateMapLayerXml = updateModuleXml.getMapLayerImport();

        final File importDir = new File(updateMapLayerXml.getImportDir());
        final File backupDir = new File(updateMapLayerXml.getBackupDir());
        final File failedDir = new File(updateMapLayerXml.getFailedDir());

        // A missing directory is logged inside checkDirectoriesExist, and the run then ends
        // without an exception and without moving any file.
        if (!checkDirectoriesExist(importDir, backupDir, failedDir)) {
            return;
        }

        final ConfigFiles mapLayerFiles = dataStore.getConfig().getMapLayerFiles();
        final ConfigFileSelection<MapLayerDescriptor> mapLayerSelection = mapLayerFiles.getDefaults();
        final FileFilter fileFilter = ConfigUpdateModule::filterMapLayerFiles;
        final List<File> listOfFilesToImport = new ArrayList<>();
        // Files are collected from the import directory and all of its subdirectories. Only the
        // file name is used for the lookups that follow, so a file in a subdirectory matches a
        // config file by name alone.
        listAllFiles(importDir, fileFilter, listOfFilesToImport);
        if (listOfFilesToImport.isEmpty()) {
            log.info("No map layer files to import");
            return;
        }

        // Every collected file is checked before anything changes. One name that is unknown to the
        // default map layer selection fails the whole run, and every file stays in the import
        // directory.
        for (File importFile : listOfFilesToImport) {
            if (mapLayerSelection.get(importFile.getName()) == null) {
                throw new Exception("Cannot import mapLayer file(s), because an older version of file " + importFile.getName() + " is not present in the configuration. It is only possible to update existing mapLayer files.");
            }
        }

        insertConfigAndCreateRevision(dataStore,
                locationSetsConfigFile, locationSets,
                iconDefaults,
                regionConfig,
                backupDir,
                failedDir,
                mapLayerFiles,
                mapLayerSelection,
                listOfFilesToImport);
    }

    /**
     * All three directories are checked rather than stopping at the first failure, so a single run
     * logs every missing directory.
     */
    private static boolean checkDirectoriesExist(File importDir, File backupDir, File failedDir) {
        boolean exist = true;
        if (!importDir.exists()) {
            log.error("Import dir does not exist: " + importDir);
            exist = false;
        }
        if (!backupDir.exists()) {
            log.error("Backup dir does not exist: " + backupDir);
            exist = false;
        }
        if (!failedDir.exists()) {
            log.error("Failed dir does not exist: " + failedDir);
            exist = false;
        }
        return exist;
    }

    private static void insertConfigAndCreateRevision(DataStore dataStore,
                                                      ConfigFile locationSetsConfigFile,
                                                      LocationSetsComplexType locationSets,
                                                      ConfigFileSelection<IconDescriptor> iconDefaults,
                                                      RegionConfig regionConfig,
                                                      File backupDir,
                                                      File failedDir,
                                                      ConfigFiles<MapLayerDescriptor> mapLayerFiles,
                                                      ConfigFileSelection<MapLayerDescriptor> mapLayerSelection,
                                                      List<File> listOfFilesToImport) throws Exception {
        //start creating revision
        final DatabaseRevisionManager revisionManager = new DatabaseRevisionManager(dataStore.getSqlDataSource());
        // The revision buffer is initialised before the new version name is requested and before
        // any file is added to the revision.
        revisionManager.initCurrentRevisionBuffer();
        final ExtendedDataSource dataSource = dataStore.getSqlDataSource();

        // A single version name is used both for every new ConfigFile and as the name of the
        // revision created at the end.
        final String currentConfigVersion = revisionManager.getNewConfigVersion(FewsSqlUtils.getMcId(dataSource));
        final List<ConfigFile> updatedConfigFiles = new ArrayList<>();
        // Starts from a copy of every current map layer config file. The replacements below swap
        // imported entries out of this list, so the new selection holds the untouched files plus
        // the new versions.
        for (int i = 0, l = mapLayerFiles.size(); i < l; i++)
            updatedConfigFiles.add(mapLayerFiles.get(i));
        // A separate copy is needed because replaceLocationsShapeDbfFile appends sibling shape
        // files to it while the loop below iterates over the original list.
        final List<File> importedFiles = new ArrayList<>(listOfFilesToImport);

        //Replace the ConfigFile objects of the files to import with new versions
        for (File fileToImport : listOfFilesToImport) {
            // A dbf whose same-named shp is configured is handled as part of a shape set. For
            // example, roads.dbf with roads.shp in the selection takes the shape branch, while a
            // dbf without a configured shp is replaced on its own like a csv.
            boolean isLocationShapeDbf = isLocationsShapeDbfFile(fileToImport, mapLayerSelection);
            if (isLocationShapeDbf) {
                replaceLocationsShapeDbfFile(fileToImport, mapLayerSelection, updatedConfigFiles, importedFiles, currentConfigVersion);
            } else {
                replaceMapLayerFile(fileToImport, mapLayerSelection, updatedConfigFiles, currentConfigVersion);
            }
        }

        final ConfigFileSelection<MapLayerDescriptor> newMapLayerSelection = new ConfigFileSelection<>(
                updatedConfigFiles.toArray(ConfigFile.clasz.emptyArray()));

        // When validation fails, the files, siblings included, are moved to the failed directory
        // and the method returns normally. No revision is written and no exception reaches the
        // caller.
        if (!ConfigEditorUtils.validateMapLayerConfigFilesAndGenerateRequiredFiles(newMapLayerSelection, iconDefaults,
                locationSets, locationSetsConfigFile)) {
            log.info("Validation of Map Layer Config files failed, moving files for import to failed directory");
            CollectionUtils.forEach(importedFiles, importedFile -> {
                FileUtils.moveToDirectory(importedFile, failedDir, StandardCopyOption.REPLACE_EXISTING);
            });
            return;
        }

        try {
            // Any exception from the insert or the revision moves the files to the failed
            // directory and is then rethrown to the workflow.
            importFilesAndCreateRevision(importedFiles, revisionManager, dataSource, currentConfigVersion, newMapLayerSelection);
        } catch (Exception e) {
            log.info("Creation of new config revision failed, moving files for import to failed directory");
            CollectionUtils.forEach(importedFiles, importedFile -> {
                FileUtils.moveToDirectory(importedFile, failedDir, StandardCopyOption.REPLACE_EXISTING);
            });
            throw e;
        }

        // On success every imported file, siblings included, is moved to the backup directory, and
        // REPLACE_EXISTING overwrites an earlier backup with the same name.
        CollectionUtils.forEach(importedFiles, importFile -> {
            FileUtils.moveToDirectory(importFile, backupDir, StandardCopyOption.REPLACE_EXISTING);
        });
    }

    /**
     * Depth-first walk: the matching files of a directory are added before its subdirectories are
     * visited. listFiles returns null for a path that is not a readable directory, so such a path
     * adds nothing and is not descended into.
     */
    public static void listAllFiles(final File directory, final FileFilter fileFilter, final List<File> list) {
        final File[] files = directory.listFiles(fileFilter);
        if (files != null)
            Collections.addAll(list, files);
        final File[] dirs = directory.listFiles(File::isDirectory);
        if (dirs == null)
            return;
        for (final File dir : dirs)
            listAllFiles(dir, fileFilter, list);
    }


    private static void importFilesAndCreateRevision(final List<File> fileList,
                                                     final DatabaseRevisionManager revisionManager,
                                                     final ExtendedDataSource dataSource,
                                                     final String newVersionName,
                                                     final ConfigFileSelection<MapLayerDescriptor> mapLayerSelection) throws Exception {
        final String tableName = "MapLayers";
        long startTime;
        // All inserts, the default config change, the revision and the commit share this
        // connection. The transaction start time is captured first so that modification times can
        // be touched afterwards from that moment.
        try (ExtendedConnection c = dataSource.getConnection()) {
            startTime = c.getTransactionStartTime();
            for (final File file : fileList) {
                // The lookup goes to the new selection, which holds the ConfigFile objects created
                // for the imported files, so the new versions are the ones inserted.
                final ConfigFile configFile = mapLayerSelection.get(file.getName());
                assert configFile != null;
                final String dirName = ConfigType.MAP_LAYER.getDirName();

                final String newConfigBareName = configFile.getBareName();
                final String newExt = configFile.getExtension();

                final String newConfigFullName = newConfigBareName + '.' + newExt;
                // File content is stored gzipped.
                final byte[] dataBytes = ConfigInsertNoGUI.getGZIPBytes(configFile.getFile());
                try {
                    ConfigInsert.insertConfigurationWithinTransaction(c,
                            configFile.getSubDirectory(),
                            tableName,
                            newConfigFullName,
                            configFile.getOriginalFileName(),
                            newVersionName,
                            ConfigFileTypeSimpleType.MAPS,
                            "Imported from ConfigUpdateModule",
                            11, null, dataBytes);
                } catch (Exception e) {
                    // Wrapping as a plain Exception means this failure is not caught by the
                    // SQLException handler below; it propagates straight to the caller, which
                    // moves the files to the failed directory.
                    throw new Exception("Import.Error: error occurred when attempting to insert " + configFile + " into table " + tableName
                            + "\n" + e.getMessage(), e);
                }
                // Registers the new version under the key of map layer directory name and full
                // file name; the replaced version that comes back is only logged.
                final String replacedVersion = revisionManager.addToCurrentRevision(
                        new CompoundKey(dirName, newConfigFullName), newVersionName);
                log.debug("New version " + newVersionName + " of file " + newConfigFullName + " replaces old version " + replacedVersion);
            }
            // Default configs are switched and the revision is created with the count of changed
            // files before the commit. If any earlier step throws, commit is not reached.
            revisionManager.changeDefaultConfigs(c);
            revisionManager.createRevision(c, newVersionName, "New revision from ConfigUpdateModule", revisionManager.getChangedRevisionFilesCount());
            c.commit();
        } catch (SQLException e) {
            throw new Exception("Failed committing all uncommitted config due to \n" + e.getMessage(), e);
        }
        try {
            // This step runs after the connection is closed and the revision is committed. An
            // error here is still thrown, so the caller moves the files to the failed directory
            // even though the revision already exists.
            FewsSqlUtils.touchLocalModificationTimeUninterruptible(dataSource, startTime, tableName);
        } catch (SQLException e) {
            throw new Exception("Failed to touch local modification times in database, this might prevent synchronisation to pick up new config.\n"
                    + e.getMessage(), e);
        }
    }

    /**
     * Only a dbf can start a shape set, and only if the shp with the same base name is present in
     * the selection.
     */
    private static boolean isLocationsShapeDbfFile(File fileToImport, ConfigFileSelection<MapLayerDescriptor> mapLayerSelection) {
        if (!"dbf".equalsIgnoreCase(FileUtils.getFileExt(fileToImport)))
            return false;
        final String shpName = FileUtils.getPathWithOtherExtension(fileToImport.getName(), "shp");
        return mapLayerSelection.get(shpName) != null;
    }

    /**
     * The shp, shx and sll paths are derived from the dbf path, so siblings must sit in the same
     * directory as the dbf. Lookups for siblings that are not configured return null. Old entries
     * for all four names are removed, but a sibling is re-added only if its file exists on disk. A
     * configured sibling with no new file is therefore absent from the new selection.
     */
    private static void replaceLocationsShapeDbfFile(File fileToImport, ConfigFileSelection<MapLayerDescriptor> mapLayerSelection, List<ConfigFile> updatedConfigFiles, List<File> importedFiles, String currentConfigVersion) {
        File shapeFile = new File(FileUtils.getPathWithOtherExtension(fileToImport.getPath(), "shp"));
        File shxFile = new File(FileUtils.getPathWithOtherExtension(fileToImport.getPath(), "shx"));
        File sllFile = new File(FileUtils.getPathWithOtherExtension(fileToImport.getPath(), "sll"));

        ConfigFile dbfConfigFile = mapLayerSelection.get(fileToImport.getName());
        ConfigFile shpConfigFile = mapLayerSelection.get(shapeFile.getName());
        ConfigFile shxConfigFile = mapLayerSelection.get(shxFile.getName());
        ConfigFile sllConfigFile = mapLayerSelection.get(sllFile.getName());

        updatedConfigFiles.remove(dbfConfigFile);
        updatedConfigFiles.remove(shpConfigFile);
        updatedConfigFiles.remove(shxConfigFile);
        updatedConfigFiles.remove(sllConfigFile);

        // Holds because run already checked that every import file name is in the selection.
        assert dbfConfigFile != null;

        final String subDirectory = dbfConfigFile.getSubDirectory();

        // Every new config of the set takes the dbf's subdirectory, and each sibling found on disk
        // is also appended to importedFiles so that it is inserted and moved with the dbf.
        addNewConfigFile(mapLayerSelection, updatedConfigFiles, currentConfigVersion, fileToImport, subDirectory);
        if (shapeFile.exists()) {
            importedFiles.add(shapeFile);
            addNewConfigFile(mapLayerSelection, updatedConfigFiles, currentConfigVersion, shapeFile, subDirectory);
        }
        if (shxFile.exists()) {
            importedFiles.add(shxFile);
            addNewConfigFile(mapLayerSelection, updatedConfigFiles, currentConfigVersion, shxFile, subDirectory);
        }
        if (sllFile.exists()) {
            importedFiles.add(sllFile);
            addNewConfigFile(mapLayerSelection, updatedConfigFiles, currentConfigVersion, sllFile, subDirectory);
        }
    }

    /**
     * Creates a map layer ConfigFile carrying the new version name for the given file and
     * subdirectory, then appends it to the list that becomes the new selection.
     */
    private static void addNewConfigFile(ConfigFileSelection<MapLayerDescriptor> mapLayerSelection, List<ConfigFile> updatedConfigFiles, String currentConfigVersion, File fileToImport, String subDirectory) {
        final ConfigFile newConfigFile = new ConfigFile(fileToImport, subDirectory, ConfigType.MAP_LAYER, currentConfigVersion);
        updatedConfigFiles.add(newConfigFile);
    }

    /**
     * Replaces a single file in place: the old entry is removed and a new one is added in the old
     * entry's subdirectory. The assert holds because run has already checked every name.
     */
    private static void replaceMapLayerFile(File fileToImport, ConfigFileSelection<MapLayerDescriptor> mapLayerSelection, List<ConfigFile> updatedConfigFiles, String currentConfigVersion) {
        final ConfigFile configFile = mapLayerSelection.get(fileToImport.getName());
        assert configFile != null;
        updatedConfigFiles.remove(configFile);
        addNewConfigFile(mapLayerSelection, updatedConfigFiles, currentConfigVersion, fileToImport, configFile.getSubDirectory());
    }
}
