/*
 * Imports updated map layer files (CSV and DBF, found recursively under a configured import
 * directory) into the config database as a new config revision. Control flows from run, which
 * loads the location sets, icon and module configs and checks the directories, through
 * insertConfigAndCreateRevision, which builds a new map layer selection with the updated files.
 * That selection is then validated against every shape or CSV location set. Only then does
 * importFilesAndCreateRevision write the files and the revision in one connection. Afterwards the
 * imported files are moved to the backup directory on success, or to the failed directory when
 * validation or the import fails.
 */
package nl.ixvodex.fews.system.plugin.configupdatemodule;

import java.io.File;
import java.io.FileFilter;
import java.nio.charset.Charset;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nl.ixvodex.fews.castor.ConfigUpdateImportComplexType;
import nl.ixvodex.fews.castor.ConfigUpdateModuleComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexType;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationSetComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.LocationSetCsvFileComplexType;
import nl.ixvodex.fews.castor.LocationSetShapeFileComplexType;
import nl.ixvodex.fews.castor.LocationSetTableSequence1;
import nl.ixvodex.fews.castor.LocationSetTableSequence2;
import nl.ixvodex.fews.castor.LocationSetTableXYSequence;
import nl.ixvodex.fews.castor.LocationSetsComplexType;
import nl.ixvodex.fews.castor.types.CharsetEnumStringType;
import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.common.configupload.ConfigInsertNoGUI;
import nl.ixvodex.fews.common.configupload.DatabaseRevisionManager;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.configmanagement.ConfigInsert;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.Constraint;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.LocationAttributesResourceParser;
import nl.ixvodex.fews.system.data.config.region.LocationContext;
import nl.ixvodex.fews.system.data.config.region.LocationsResourceParser;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.PersistentIds;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TabularConfigFileInfos;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.AttributedShapesResource;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Deduplicator;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectCounter;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.io.DBaseFileReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Imports updated map layer files as map layer config files and creates a new config revision.
 */

public class ConfigUpdateModule implements WorkflowPlugin {
    /**
     * Shared by all static helpers below; validation problems are reported here at info or error
     * level rather than thrown, so the log is the main place to find out why a file set ended up
     * in the failed directory.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * File filter for the recursive scan: accepts only regular files whose extension is csv or
     * dbf, compared case-insensitively, so "LOC.DBF" matches but a directory named "x.csv" does
     * not. Shape companions (.shp, .shx, .sll) are never listed directly; they are picked up later
     * next to their DBF in replaceLocationsShapeDbfFile.
     */
    private static boolean filterMapLayerFiles(File file) {
        String fileExt = FileUtils.getFileExt(file);
        return (file.isFile() && ("csv".equalsIgnoreCase(fileExt) || "dbf".equalsIgnoreCase(fileExt)));
    }

    /**
     * Entry point of the plugin. It fails fast with an exception when required configuration is
     * absent, returns quietly when directories are missing or there is nothing to import, and
     * otherwise delegates the actual replacement, validation and import.
     */
    @Override
    public void run(DataStore dataStore,
                    TaskRunDescriptor taskRunDescriptor,
                    ModuleInstanceDescriptor moduleInstanceDescriptor,
                    Ensemble ensemble,
                    ConfigFile moduleConfigFile) throws Exception {

        // The default (active) location sets file is needed later to validate location sets that
        // read their locations from the updated map layer files.
        ConfigFile locationSetsConfigFile = dataStore.getConfig().getRegionConfigFiles().getDefaults().get(RegionConfigType.LOCATION_SETS);
        if (locationSetsConfigFile == null) {
            throw new Exception("LocationsSets configuration file is missing.");
        }

        LocationSetsComplexType locationSetsComplexType = locationSetsConfigFile.unmarshal(LocationSetsComplexType.class);

        ConfigFiles<IconDescriptor> iconConfigFiles = dataStore.getConfig().getIconFiles();
        if (iconConfigFiles == null) {
            throw new Exception("No icon files found");
        }
        // Only the default icon files are used; they are wrapped in an Icons object for the
        // location validation.
        ConfigFileSelection<IconDescriptor> iconFiles = iconConfigFiles.getDefaults();

        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();

        // Unmarshalled with the task run descriptor so the module config is resolved for this run
        // before the import directories are read from it.
        ConfigUpdateModuleComplexType moduleComplexType = moduleConfigFile.unmarshal(ConfigUpdateModuleComplexType.class, taskRunDescriptor);

        ConfigUpdateImportComplexType configUpdateImportComplexType = moduleComplexType.getMapLayerImport();
        String importDir = configUpdateImportComplexType.getImportDir();
        File importDirFile = new File(importDir);
        String backupDir = configUpdateImportComplexType.getBackupDir();
        File backupDirFile = new File(backupDir);
        String failedDir = configUpdateImportComplexType.getFailedDir();
        File failedDirFile = new File(failedDir);

        // All three directories are checked before returning, so each missing one is logged in a
        // single run; nothing is read, moved or written when any of them is absent.
        if (!checkDirectoriesExist(importDirFile, backupDirFile, failedDirFile)) {
            return;
        }

        ConfigFiles<MapLayerDescriptor> mapLayerFiles = dataStore.getConfig().getMapLayerFiles();
        ConfigFileSelection<MapLayerDescriptor> defaultMapLayerFiles = mapLayerFiles.getDefaults();

        // Method reference used as a FileFilter, so listAllFiles applies the csv/dbf rule at every
        // directory level.
        FileFilter filter = ConfigUpdateModule::filterMapLayerFiles;

        List<File> listOfFiles = new ArrayList<>();

        listAllFiles(importDirFile, filter, listOfFiles);

        if (listOfFiles.isEmpty()) {
            log.info("No map layer files to import");
            return;
        }

        // Every file is checked before any database or file system change: only updates of
        // existing map layer files are allowed, and one unknown name aborts the whole batch,
        // leaving all files in the import directory. The lookup is by bare file name, so
        // subdirectories inside the import directory do not affect the match.
        for (File file : listOfFiles) {
            if (defaultMapLayerFiles.get(file.getName()) == null) {
                throw new Exception("Cannot import mapLayer file(s), because an older version of file " +
                        file.getName() + " is not present in the configuration. It is only possible to update existing mapLayer files.");
            }
        }

        // When this flag is true the revision is created even if validation reports errors;
        // validation still runs and logs its findings.
        boolean skipUpdateOnValidationFailure = configUpdateImportComplexType.getSkipUpdateOnValidationFailure();
        insertConfigAndCreateRevision(dataStore, locationSetsConfigFile, locationSetsComplexType, iconFiles, regionConfig,
                backupDirFile, failedDirFile, mapLayerFiles, defaultMapLayerFiles, listOfFiles, skipUpdateOnValidationFailure);
    }

    private static boolean checkDirectoriesExist(File importDirFile, File backupDirFile, File failedDirFile) {
        boolean directoriesExist = true;

        if (!importDirFile.exists()) {
            log.error("Import dir does not exist: " + importDirFile);
            directoriesExist = false;
        }
        if (!backupDirFile.exists()) {
            log.error("Backup dir does not exist: " + backupDirFile);
            directoriesExist = false;
        }
        if (!failedDirFile.exists()) {
            log.error("Failed dir does not exist: " + failedDirFile);
            directoriesExist = false;
        }
        return directoriesExist;
    }

    /**
     * Builds the list of map layer config files for the new version by starting from all current
     * map layer files and swapping each updated one for a new ConfigFile. It then validates,
     * imports, and finally moves every handled file to the backup or failed directory. On every
     * failure path the files are moved to the failed directory before the exception leaves this
     * method.
     */
    private static void insertConfigAndCreateRevision(DataStore dataStore, ConfigFile locationSetsConfigFile, LocationSetsComplexType locationSetsComplexType, ConfigFileSelection<IconDescriptor> iconFiles,
                                                      RegionConfig regionConfig, File backupDirFile, File failedDirFile,
                                                      ConfigFiles<MapLayerDescriptor> mapLayerFiles, ConfigFileSelection<MapLayerDescriptor> mapLayerFileSelectionForExistingImport,
                                                      List<File> files, boolean skipUpdateOnValidationFailure) throws Exception {
        // The current revision buffer is initialised before anything else so the later
        // addToCurrentRevision calls can report which old version each new file replaces.
        DatabaseRevisionManager databaseRevisionManager = new DatabaseRevisionManager(dataStore.getDataSource());
        databaseRevisionManager.initCurrentRevisionBuffer();
        ExtendedDataSource dataSource = dataStore.getDataSource();

        // One new config version string is shared by every file in this batch and by the revision
        // created from them.
        String newConfigVersion = databaseRevisionManager.getNewConfigVersion(FewsSqlUtils.getMcId(dataSource));
        List<ConfigFile> configFilesListToReplace = new ArrayList<>();
        // Starts as a copy of all existing map layer config files; the replace helpers remove the
        // entries being updated and append the new ones, so unchanged files stay in the selection
        // used for validation.
        mapLayerFiles.forEach(configFilesListToReplace::add);
        // A separate copy because replaceLocationsShapeDbfFile appends .shp/.shx/.sll companions
        // to it; the loop below still iterates the original list, so appending never disturbs the
        // iteration. These extra files are then imported and moved along with the rest.
        List<File> updatedFiles = new ArrayList<>(files);
        for (File file : files) {
            // A DBF counts as part of a shape set only when the current selection also holds a
            // .shp of the same base name; other DBF and all CSV files are replaced one by one.
            if (isLocationsShapeDbfFile(file, mapLayerFileSelectionForExistingImport)) {
                replaceLocationsShapeDbfFile(file, mapLayerFileSelectionForExistingImport,
                        configFilesListToReplace, updatedFiles, newConfigVersion);
            } else {
                replaceMapLayerFile(file, mapLayerFileSelectionForExistingImport, configFilesListToReplace, newConfigVersion);
            }
        }

        // The new selection keeps a reference to the full mapLayerFiles collection, in which
        // addNewConfigFile has registered the new files.
        ConfigFileSelection<MapLayerDescriptor> mapLayerFileSelectionWithNewConfigVersion = new ConfigFileSelection<>(configFilesListToReplace.toArray(ConfigFile.clasz.emptyArray()), mapLayerFiles);

        boolean success = validateMapLayerConfigFilesAndGenerateRequiredFiles(mapLayerFileSelectionWithNewConfigVersion,
                new Icons(iconFiles, null), AttributeModifiers.NONE,
                locationSetsComplexType, regionConfig, locationSetsConfigFile);

        // The import also runs when validation failed but skipping is allowed; a failing import
        // moves the files to the failed directory and rethrows the original exception so the task
        // run fails.
        if (skipUpdateOnValidationFailure || success) {
            try {
                importFilesAndCreateRevision(updatedFiles, databaseRevisionManager, dataSource, newConfigVersion, mapLayerFileSelectionWithNewConfigVersion);
            } catch (Exception e) {
                log.info("Creation of new config revision failed, moving files for import to failed directory");
                CollectionUtils.forEach(updatedFiles, file -> FileUtils.moveToDirectory(file, failedDirFile, StandardCopyOption.REPLACE_EXISTING));
                throw e;
            }
        } else {
            // Validation failed and skipping is not allowed: files are moved out of the import
            // directory before throwing, so the same broken set is not picked up again on the next
            // run.
            CollectionUtils.forEach(updatedFiles, file -> FileUtils.moveToDirectory(file, failedDirFile, StandardCopyOption.REPLACE_EXISTING));
            throw new Exception("Validation of Map Layer Config files failed, moving files for import to failed directory");
        }

        // Reached only after a successful import; existing files of the same name in the backup
        // directory are overwritten.
        CollectionUtils.forEach(updatedFiles, file -> FileUtils.moveToDirectory(file, backupDirFile, StandardCopyOption.REPLACE_EXISTING));
    }

    /**
     * Recursively collects files accepted by the filter, depth first: the matches of a directory
     * are added before those of its subdirectories. A null from listFiles, as for a path that is
     * not a readable directory, is treated as empty instead of failing.
     */
    public static void listAllFiles(File dir, FileFilter filter, List<File> fileList) {
        File[] files = dir.listFiles(filter);
        if (files != null) {
            Collections.addAll(fileList, files);
        }

        File[] directories = dir.listFiles(File::isDirectory);
        if (directories == null) {
            return;
        }
        for (File subDir : directories) {
            listAllFiles(subDir, filter, fileList);
        }
    }

    /**
     * Writes every file as a gzip-compressed row of the MapLayers table under the new version,
     * records each one in the current revision, switches the default configs and creates the
     * revision. Commit is called only after all of this has succeeded on the same connection, so a
     * failure in any file stops before the commit.
     */
    private static void importFilesAndCreateRevision(List<File> files, DatabaseRevisionManager databaseRevisionManager, ExtendedDataSource dataSource,
                                                     String newConfigVersion, ConfigFileSelection<MapLayerDescriptor> mapLayerFileSelectionWithNewConfigVersion) throws Exception {
        String tableName = "MapLayers";
        try (ExtendedConnection connection = dataSource.getConnection()) {
            for (File file : files) {
                // Lookup by bare name in the new selection; run already checked that each imported
                // DBF or CSV has an existing entry, and the shape companions were added to the
                // selection together with their DBF.
                ConfigFile configFile = mapLayerFileSelectionWithNewConfigVersion.get(file.getName());
                assert configFile != null;
                // dir and fileName form the key the revision manager uses to find the old version
                // being replaced.
                String dir = configFile.getType().getDirName();
                String fileName = configFile.getBareName() + "." + configFile.getExtension();
                byte[] content = ConfigInsertNoGUI.getGZIPBytes(configFile.getFile());
                try {
                    ConfigInsert.insertConfigurationWithinTransaction(connection, configFile.getSubDirectory(),
                            tableName, fileName,
                            configFile.getOriginalFileName(), newConfigVersion,
                            ConfigFileTypeSimpleType.MAPS, "Imported from ConfigUpdateModule", 11, null, content);
                } catch (Exception e) {
                    // Wrapped with the config file and table name; because this is not an
                    // SQLException it passes through the catch below unchanged.
                    throw new Exception("Import.Error: error occurred when attempting to insert " + configFile +
                            " into table " + tableName + "\n" + e.getMessage(), e);
                }
                String oldFile = databaseRevisionManager.addToCurrentRevision(new CompoundKey<>(dir, fileName), newConfigVersion);
                log.debug("New version " + newConfigVersion + " of file " + fileName + " replaces old version " + oldFile);
            }
            // Default configs are switched and the revision is created only after every file row
            // has been inserted.
            databaseRevisionManager.changeDefaultConfigs(connection);
            databaseRevisionManager.createRevision(connection, newConfigVersion, "New revision from ConfigUpdateModule",
                    databaseRevisionManager.getChangedRevisionFilesCount());
            connection.commit();
            // Called after the commit; the method name states it concerns transactions longer than
            // thirty seconds on the MapLayers table.
            FewsSqlUtils.doLaterTouchLocalModificationWhenTransactionOverThirtySeconds(connection, tableName);
        } catch (SQLException e) {
            throw new Exception("Failed committing all uncommitted config due to \n" + e.getMessage(), e);
        }
    }

    /**
     * Example: "locations.dbf" is a shape set DBF only if the current selection holds
     * "locations.shp"; a plain "attributes.dbf" without a matching .shp is handled as a single
     * file. Only the file name is used, not its directory.
     */
    private static boolean isLocationsShapeDbfFile(File file, ConfigFileSelection<MapLayerDescriptor> mapLayerFileSelectionForExistingImport) {
        if (!"dbf".equalsIgnoreCase(FileUtils.getFileExt(file))) {
            return false;
        }
        String shpFilePath = FileUtils.getPathWithOtherExtension(file.getName(), "shp");
        return mapLayerFileSelectionForExistingImport.get(shpFilePath) != null;
    }

    /**
     * Replaces a whole shape set at once. The companion paths are derived from the DBF's full
     * path, so companions must lie in the same directory as the DBF. The current DBF, SHP, SHX and
     * SLL entries are all removed from the list; removing an entry that was not found is a no-op.
     * All new files take the current DBF's subdirectory.
     */
    private static void replaceLocationsShapeDbfFile(File inputFile, ConfigFileSelection<MapLayerDescriptor> configFileSelectionForExistingImport,
                                                     List<ConfigFile> configFilesListToReplace, List<File> filesToImport, String newConfigVersion) {
        String locationsShpFileName = FileUtils.getPathWithOtherExtension(inputFile.getPath(), "shp");
        String locationsShxFileName = FileUtils.getPathWithOtherExtension(inputFile.getPath(), "shx");
        String locationsSllFileName = FileUtils.getPathWithOtherExtension(inputFile.getPath(), "sll");

        File locationsShpFile = new File(locationsShpFileName);
        File locationsShxFile = new File(locationsShxFileName);
        File locationsSllFile = new File(locationsSllFileName);

        ConfigFile currentDbfConfigFile = configFileSelectionForExistingImport.get(inputFile.getName());
        ConfigFile currentShpConfigFile = configFileSelectionForExistingImport.get(locationsShpFile.getName());
        ConfigFile currentShxConfigFile = configFileSelectionForExistingImport.get(locationsShxFile.getName());
        ConfigFile currentSllConfigFile = configFileSelectionForExistingImport.get(locationsSllFile.getName());

        configFilesListToReplace.remove(currentDbfConfigFile);
        configFilesListToReplace.remove(currentShpConfigFile);
        configFilesListToReplace.remove(currentShxConfigFile);
        configFilesListToReplace.remove(currentSllConfigFile);

        // Non-null here because run rejected any import file whose name has no current map layer
        // entry.
        assert currentDbfConfigFile != null;
        String subDirectory = currentDbfConfigFile.getSubDirectory();
        addNewConfigFile(configFileSelectionForExistingImport, configFilesListToReplace, newConfigVersion, inputFile, subDirectory);
        // Companions are added only when the file exists next to the DBF; each one is also
        // appended to filesToImport so it gets imported and later moved with the DBF.
        if (locationsShpFile.exists()) {
            filesToImport.add(locationsShpFile);
            addNewConfigFile(configFileSelectionForExistingImport, configFilesListToReplace, newConfigVersion, locationsShpFile, subDirectory);
        }
        if (locationsShxFile.exists()) {
            filesToImport.add(locationsShxFile);
            addNewConfigFile(configFileSelectionForExistingImport, configFilesListToReplace, newConfigVersion, locationsShxFile, subDirectory);
        }
        if (locationsSllFile.exists()) {
            filesToImport.add(locationsSllFile);
            addNewConfigFile(configFileSelectionForExistingImport, configFilesListToReplace, newConfigVersion, locationsSllFile, subDirectory);
        }
    }

    /**
     * Creates a map layer ConfigFile for the new version that points at the file in the import
     * directory. It appends that file to the replacement list and also registers it in the
     * selection's ConfigFiles collection, so the selection built later from that collection can
     * resolve it.
     */
    private static void addNewConfigFile(ConfigFileSelection<MapLayerDescriptor> configFileSelectionForExistingImport,
                                         List<ConfigFile> configFilesListToReplace, String newConfigVersion, File inputFile,
                                         String subDirectory) {
        ConfigFile newConfigFile = new ConfigFile(inputFile, subDirectory, ConfigType.MAP_LAYER, newConfigVersion);
        configFilesListToReplace.add(newConfigFile);
        configFileSelectionForExistingImport.getConfigFiles().addExternalFileForImportMapLayerFilesCommand(newConfigFile);
    }

    /**
     * Single-file replacement: the new file keeps the subdirectory of the version it replaces, so
     * it lands in the same place in the config tree.
     */
    private static void replaceMapLayerFile(File inputFile, ConfigFileSelection<MapLayerDescriptor> configFileSelectionForExistingImport,
                                            List<ConfigFile> configFilesListToReplace, String newConfigVersion) {
        ConfigFile currentConfigFile = configFileSelectionForExistingImport.get(inputFile.getName());
        assert currentConfigFile != null;
        configFilesListToReplace.remove(currentConfigFile);
        addNewConfigFile(configFileSelectionForExistingImport, configFilesListToReplace, newConfigVersion, inputFile,
                currentConfigFile.getSubDirectory());
    }

    /**
     * Checks that the location sets still parse with the new map layer selection. Each location
     * set backed by an ESRI shape file or a CSV file is run through validateDBaseFile; other
     * location set kinds are skipped. Persistent ids are parsed from the new selection first and
     * checked after the loop, and any failure in either part makes the result false.
     */
    private static boolean validateMapLayerConfigFilesAndGenerateRequiredFiles(
            ConfigFileSelection<MapLayerDescriptor> mapLayers,
            Icons icons,
            AttributeModifiers attributeModifiers,
            LocationSetsComplexType locationSetsComplexType,
            RegionConfig regionConfig,
            ConfigFile locationSetsFile) {
        // Parsed against the new selection so persistent id CSV files that were just updated are
        // the ones validated.
        PersistentIds persistentIds = PersistentIds.parsePersistentIdsCsvFiles(locationSetsFile, locationSetsComplexType.getPersistentIdsCsvFilesGroup(), mapLayers);
        // Starts true and can only become false: validateDBaseFile returns the value passed in
        // unless it finds a problem. So one failing location set fails the whole check, while the
        // remaining sets are still validated and logged.
        boolean checkLocationConfigShapesOrDatabase = true;
        // One failure counter is shared by all location sets parsed in this validation.
        ObjectCounter<CompoundKey<String, String>> failureCounter = CompoundKey.clasz.clasz().newCounter(1);
        for (LocationSetComplexType locationSetComplexType : locationSetsComplexType.getLocationSet()) {

            LocationSetComplexTypeChoice[] locationSetComplexTypeChoices = locationSetComplexType.getLocationSetComplexTypeChoice();
            for (LocationSetComplexTypeChoice locationSetComplexTypeChoice : locationSetComplexTypeChoices) {
                LocationSetComplexTypeChoiceItem choiceItem = locationSetComplexTypeChoice.getLocationSetComplexTypeChoiceItem();
                LocationSetShapeFileComplexType shapeFile = choiceItem.getEsriShapeFile();
                LocationSetCsvFileComplexType csvFile = choiceItem.getCsvFile();
                if (shapeFile != null || csvFile != null) {

                    String locationsFile;
                    GeoDatum geoDatum;
                    CharsetEnumStringType charset;
                    LocationSetTableSequence1 locationSetTableSequence1;
                    LocationSetTableXYSequence locationSetTableXYSequence;
                    LocationSetTableSequence2 locationSetTableSequence2;
                    boolean csvAttributes;
                    ConfigFile dbConfigFile;
                    if (shapeFile != null) {
                        locationsFile = shapeFile.getFile();
                        geoDatum = LocationsResourceParser.getGeoDatum(shapeFile, mapLayers, locationSetsFile);
                        charset = shapeFile.getCharset();
                        locationSetTableSequence1 = shapeFile.getLocationSetTableSequence1();
                        locationSetTableXYSequence = shapeFile.getLocationSetTableXYSequence();
                        locationSetTableSequence2 = shapeFile.getLocationSetTableSequence2();
                        // The data table of a shape location set is the DBF with the same base
                        // name, falling back to a .dbz file when no DBF is configured; for an
                        // entry such as locations.shp the lookups are locations.dbf, then
                        // locations.dbz.
                        String baseFileName = FileUtils.getPathWithoutExt(locationsFile);
                        dbConfigFile = mapLayers.get(baseFileName + ".dbf");
                        if (dbConfigFile == null) {
                            dbConfigFile = mapLayers.get(baseFileName + ".dbz");
                        }
                        csvAttributes = LocationAttributesResourceParser.hasAttributeFileLocationsRelations(shapeFile);
                    } else {
                        locationsFile = csvFile.getFile();
                        geoDatum = LocationsResourceParser.getGeoDatum(csvFile, mapLayers, locationSetsFile);
                        charset = csvFile.getCharset();
                        locationSetTableSequence1 = csvFile.getLocationSetTableSequence1();
                        locationSetTableXYSequence = csvFile.getLocationSetTableXYSequence();
                        locationSetTableSequence2 = csvFile.getLocationSetTableSequence2();
                        // For a CSV location set the table is the CSV file itself, found in the
                        // new selection by its base name plus ".csv".
                        String baseFileName = FileUtils.getPathWithoutExt(locationsFile);
                        dbConfigFile = mapLayers.get(baseFileName + ".csv");
                        csvAttributes = LocationAttributesResourceParser.hasAttributeFileLocationsRelations(csvFile);
                    }

                    checkLocationConfigShapesOrDatabase = validateDBaseFile(mapLayers, icons,
                            attributeModifiers, regionConfig, locationSetsFile, persistentIds, checkLocationConfigShapesOrDatabase, failureCounter, locationSetComplexType,
                            shapeFile, csvFile, locationsFile, geoDatum, charset, locationSetTableSequence1, locationSetTableXYSequence, locationSetTableSequence2,
                            dbConfigFile, csvAttributes);

                }
            }
        }
        // Run after all location sets so ids that none of them referenced are detected; its result
        // is read through isMapLayerFilesValidationError below.
        persistentIds.checkAllUsed();
        return checkLocationConfigShapesOrDatabase && !persistentIds.isMapLayerFilesValidationError();
    }

    /**
     * Parses one location set's locations, shapes and attribute files from the new selection, the
     * way the region config would load them. It returns false on a parse or validation error,
     * otherwise the incoming flag. Every exception, including a missing table file, missing geo
     * datum or unknown charset name, is caught and logged, so validation of the other location
     * sets continues.
     */
    private static boolean validateDBaseFile(ConfigFileSelection<MapLayerDescriptor> mapLayers, Icons icons, AttributeModifiers attributeModifiers,
                                             RegionConfig regionConfig, ConfigFile locationSetsFile, PersistentIds persistentIds, boolean checkLocationConfigShapesOrDatabase,
                                             ObjectCounter<CompoundKey<String, String>> failureCounter,
                                             LocationSetComplexType locationSetComplexType, LocationSetShapeFileComplexType shapeFile,
                                             LocationSetCsvFileComplexType csvFile, String locationsFile, GeoDatum geoDatum, CharsetEnumStringType charset,
                                             LocationSetTableSequence1 locationSetTableSequence1, LocationSetTableXYSequence locationSetTableXYSequence,
                                             LocationSetTableSequence2 locationSetTableSequence2, ConfigFile dbConfigFile, boolean csvAttributes) {
        // A fresh deduplicator per location set, shared by the location parser and the attribute
        // file parser below.
        Deduplicator deduplicator = new Deduplicator();
        try {

            // No table file in the selection (for example neither .dbf nor .dbz exists for a shape
            // set) is reported through the catch below as a failed validation.
            if (dbConfigFile == null) {
                throw new Exception("Cannot find config file " + locationsFile);
            }
            if (geoDatum == null) {
                throw new Exception("Can not find geo datum for " + locationsFile);
            }
            LocationContext locationContext = new LocationContext(new MapLayerResources(mapLayers), mapLayers, icons,
                    regionConfig.getAttributeDefs(), regionConfig.getLocations().getRelations(), attributeModifiers);

            // The reader is closed when parsing ends; dates are read in GMT, and Charset.forName
            // throws for an unknown name, which ends up in the catch as a validation failure.
            try (DBaseFileReader dBaseFileReader = dbConfigFile.createDBaseFileReader(Charset.forName(charset.toString()), TimeZoneUtils.GMT)) {
                LocationsResourceParser locationsResourceParser =
                        new LocationsResourceParser(locationContext, locationSetTableSequence1, locationSetTableXYSequence,
                                locationSetTableSequence2, locationSetsFile, dbConfigFile, locationSetComplexType.getId(),
                                geoDatum, csvAttributes, null);
                AttributedShapesResource shapes = new MapLayerResources(mapLayers).getShapesResource(locationsFile, geoDatum,
                        Charset.forName(charset.toString()), TimeZoneUtils.GMT, locationSetsFile);

                // Builds the constraint of this location set from the region's attribute
                // definitions and relations, as used when parsing the locations.
                Constraint constraint =
                        ConstraintUtils.createAllValidConstraintFromCastor(regionConfig.getAttributeDefs(),
                                regionConfig.getLocations().getRelations(), locationSetComplexType.getConstraints(),
                                locationSetComplexType.getId(), RegionConfigType.LOCATIONS, locationSetsFile);

                // Filled by the location parser and then read by the attribute file parser, so the
                // locations must be parsed before the attribute files.
                EntrySet attributedLocationsEntrySet = new EntrySet();
                UnmodifiableList attributedLocations =
                        locationsResourceParser.parse(dBaseFileReader, shapes, constraint, new HashMap<>(),
                                persistentIds, failureCounter, deduplicator, attributedLocationsEntrySet);

                // The parser reports map layer problems through this flag instead of an exception,
                // so it must be checked explicitly.
                if (locationsResourceParser.isMapLayerFilesValidationError()) {
                    log.info("Validation of " + dbConfigFile + " failed");
                    checkLocationConfigShapesOrDatabase = false;
                }
                boolean attributeFilesValidated;
                // Attribute files are declared on the shape or CSV element, whichever this
                // location set uses; both branches reuse the attribute ids and date format found
                // while parsing the locations.
                if (shapeFile != null) {
                    attributeFilesValidated = LocationAttributesResourceParser.parseAttributeFiles(locationContext,
                            shapeFile.getAttributeFile(),
                            attributedLocationsEntrySet, attributedLocations,
                            locationSetsFile, locationSetComplexType.getId(),
                            locationsResourceParser.getAttributeIds(),
                            TimeZoneUtils.GMT, locationsResourceParser.getDateFormat(), TabularConfigFileInfos.NONE, deduplicator);
                } else {
                    attributeFilesValidated = LocationAttributesResourceParser.parseAttributeFiles(locationContext,
                            csvFile.getAttributeFile(),
                            attributedLocationsEntrySet, attributedLocations,
                            locationSetsFile, locationSetComplexType.getId(),
                            locationsResourceParser.getAttributeIds(),
                            TimeZoneUtils.GMT, locationsResourceParser.getDateFormat(), TabularConfigFileInfos.NONE, deduplicator);
                }
                if (!attributeFilesValidated) {
                    log.info("Validation of attribute files for " + dbConfigFile + " failed");
                    checkLocationConfigShapesOrDatabase = false;
                }
            }
        } catch (Exception e) {
            // Logs the configuration element of the location set rather than the table file name,
            // since dbConfigFile may be null here.
            log.error("Exception while parsing '{}': {}", shapeFile != null ? shapeFile : csvFile, e);
            checkLocationConfigShapesOrDatabase = false;
        }
        return checkLocationConfigShapesOrDatabase;
    }
}
