/*
 * Imports updated map layer files from an import directory into the database configuration as one
 * new config revision. run loads the default location sets, the icons and this module's settings,
 * checks the import, backup and failed directories, and collects csv and dbf files from the import
 * tree. Each collected file must replace an existing map layer file of the same name.
 * insertConfigAndCreateRevision builds a new map layer selection in which the old entries are
 * swapped for new ConfigFiles, validates it, and then calls importFilesAndCreateRevision to insert
 * all files in one transaction. Afterwards the files are moved to the backup directory on success,
 * or to the failed directory on validation or insertion failure.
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
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.configeditor.gui.ConfigEditorUtils;
import nl.ixvodex.fews.configmanagement.ConfigInsert;
import nl.ixvodex.fews.configmanagement.revisionmanagement.DatabaseRevisionManager;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.Icons;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.ConfigFiles;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.MapLayerDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.system.ConfigType;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.WorkflowPlugin;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FileUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConfigUpdateModule implements WorkflowPlugin {
    private static final Logger log = LogManager.getLogger();

    /**
     * Accepts only regular files whose extension is csv or dbf, in any letter case, so
     * "Rivers.DBF" matches. Directories are rejected here, and listAllFiles descends into them on
     * its own.
     */
    private static boolean filterMapLayerFiles(File file) {
        String extension = FileUtils.getFileExt(file);
		return file.isFile() && ("csv".equalsIgnoreCase(extension) || "dbf".equalsIgnoreCase(extension));
    }

    @Override
    public void run(DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception {

        // Location set
        ConfigFile locationSetsConfigFile = dataStore.getConfig().getRegionConfigFiles().getDefaults().get(RegionConfigType.LOCATION_SETS);
        // A default location sets file is required because its unmarshalled content is passed to
        // map layer validation later.
        if (locationSetsConfigFile == null) {
            throw new Exception("LocationsSets configuration file is missing.");
        }

        // Unmarshalled once here and handed to ConfigEditorUtils for validation of the new
        // selection.
        LocationSetsComplexType locationSets = locationSetsConfigFile.unmarshal(LocationSetsComplexType.class);

        // Icons
        ConfigFiles<IconDescriptor> iconFiles = dataStore.getConfig().getIconFiles();
        if (iconFiles == null) {
            throw new Exception("No icon files found");
        }
        // Only the default icon selection is used; it is wrapped into Icons for validation.
        ConfigFileSelection<IconDescriptor> iconDefaultSelection = iconFiles.getDefaults();

        // RegionConfig
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();

        // MapLayer files to import
        ConfigUpdateModuleComplexType configUpdateModule = configFile.unmarshal(ConfigUpdateModuleComplexType.class, taskRunDescriptor);
        // Import, backup and failed directories all come from the mapLayerImport element of this
        // module's own configuration file.
        ConfigUpdateImportComplexType mapLayerImport = configUpdateModule.getMapLayerImport();
        String importDir = mapLayerImport.getImportDir();
        File importDirFile = new File(importDir);
        String backupDir = mapLayerImport.getBackupDir();
        File backupDirFile = new File (backupDir);
        String failedDir = mapLayerImport.getFailedDir();
        File failedDirFile = new File (failedDir);

        // Check for existence of all three directories.
        if (!checkDirectoriesExist(importDirFile, backupDirFile, failedDirFile)) {
            // A missing directory is not treated as a failure of the run. The problems are only
            // logged and nothing is imported or moved.
            return;
        }

        // Gather files from import dir to import.
        ConfigFiles<MapLayerDescriptor> mapLayerFiles = dataStore.getConfig().getMapLayerFiles();
        ConfigFileSelection<MapLayerDescriptor> mapLayerDefaultSelection = mapLayerFiles.getDefaults();
        // The filter decides which files count as importable; sibling shp, shx and sll files are
        // never collected here.
        FileFilter filter = ConfigUpdateModule::filterMapLayerFiles;
        List<File> importFiles = new ArrayList<>();

        // Files can be in subdirectories
        listAllFiles(importDirFile, filter, importFiles);

        // With nothing to import, no config version is requested and no revision is created.
        if (importFiles.isEmpty()) {
            log.info("No map layer files to import");
            return;
        }

        // All files to import need to already be present in configuration
        for (File importFile : importFiles) {
            // Files are matched to configuration by bare file name only, so the subdirectory they
            // sit in under the import dir does not matter. One unknown name aborts the whole run
            // before any database work or file move.
            if (mapLayerDefaultSelection.get(importFile.getName()) == null) {
                throw new Exception("Cannot import mapLayer file(s), " +
                        "because an older version of file " + importFile.getName() +
                        " is not present in the configuration. " +
                        "It is only possible to update existing mapLayer files.");
            }
        }

        // Runs only when every collected file has an existing counterpart in the default map layer
        // selection.
        insertConfigAndCreateRevision(dataStore, locationSetsConfigFile, locationSets, iconDefaultSelection, regionConfig, backupDirFile, failedDirFile,
                mapLayerFiles, mapLayerDefaultSelection, importFiles, mapLayerImport.getSkipUpdateOnValidationFailure());
    }

    /**
     * Every check runs on its own instead of stopping at the first miss, so each missing directory
     * gets its own error log line.
     */
    private static boolean checkDirectoriesExist(File importDirFile, File backupDirFile, File failedDirFile) {
        boolean allExist = true;
        if (!importDirFile.exists()) {
            log.error("Import dir does not exist: " + importDirFile);
            allExist = false;
        }
        if (!backupDirFile.exists()) {
            log.error("Backup dir does not exist: " + backupDirFile);
            allExist = false;
        }
        if (!failedDirFile.exists()) {
            log.error("Failed dir does not exist: " + failedDirFile);
            allExist = false;
        }
        return allExist;
    }

    /**
     * The steps run in a fixed order: build the candidate selection, validate it, insert it into
     * the database, and only then move the files. Files are moved exactly once, to failed or to
     * backup, depending on the outcome.
     */
    private static void insertConfigAndCreateRevision(DataStore dataStore, ConfigFile locationSetConfigFile, LocationSetsComplexType locationSetsComplexType,
                                                      ConfigFileSelection<IconDescriptor> iconSelection, RegionConfig regionConfig,
                                                      File backupDirFile, File failedDirFile, ConfigFiles<MapLayerDescriptor> mapLayerFiles,
                                                      ConfigFileSelection<MapLayerDescriptor> mapLayerDefaultSelection, List<File> importFiles,
                                                      boolean skipUpdateOnValidationFailure) throws Exception {

        DatabaseRevisionManager databaseRevisionManager = new DatabaseRevisionManager(dataStore);
        // The revision buffer is set up before a new version is requested and before
        // importFilesAndCreateRevision records replaced files through addToCurrentRevision.
        databaseRevisionManager.initCurrentRevisionBuffer();

        ExtendedDataSource dataSource = dataStore.getDataSource();
        // One new config version is shared by every file inserted in this run, so they all belong
        // to the same revision.
        String newCfVersion = databaseRevisionManager.getNewConfigVersion(FewsSqlUtils.getMcId(dataSource));

        // Copy all map layer config files into a list
        List<ConfigFile> allMapLayerConfigFiles = new ArrayList<>();
        // Copies every map layer config file, not only the defaults, into a mutable list. The
        // replace methods then remove old entries from it and add new ones.
        int nFiles = mapLayerFiles.size();
        for(int i=0; i<nFiles; i++){
            allMapLayerConfigFiles.add(mapLayerFiles.get(i));
        }

        // Add files to ConfigFile list to validate
        List<File> importedFiles = new ArrayList<>(importFiles);
        for (File mapLayerFile : importFiles) {
		    // A dbf file is handled as part of a shape set only when a shp of the same name exists
		    // in the configuration; otherwise it is replaced as a single file, like a csv.
		    if (isLocationsShapeDbfFile(mapLayerFile,mapLayerDefaultSelection))
		    {
			    replaceLocationsShapeDbfFile(mapLayerFile, mapLayerDefaultSelection, allMapLayerConfigFiles,
				    importedFiles, newCfVersion);
		    } else {
			    replaceMapLayerFile(mapLayerFile, mapLayerDefaultSelection, allMapLayerConfigFiles,
				    newCfVersion);
		    }
        }

        // The candidate selection is built from the edited list, so validation sees the
        // configuration as it would be after the import.
        ConfigFileSelection<MapLayerDescriptor> mapLayerNewSelection =
                new ConfigFileSelection<>(allMapLayerConfigFiles.toArray(ConfigFile.clasz.emptyArray()), mapLayerFiles);
        // Validate new config
        Icons icons = new Icons(iconSelection, null);
        boolean valid = ConfigEditorUtils.validateMapLayerConfigFilesAndGenerateRequiredFiles(mapLayerNewSelection, icons,
                AttributeModifiers.NONE, locationSetsComplexType, regionConfig, locationSetConfigFile);

        // Validation only blocks the update when skipUpdateOnValidationFailure is false. When it
        // is true, the files are inserted even if validation fails.
        if (!skipUpdateOnValidationFailure && !valid) {
            // REPLACE_EXISTING overwrites files of the same name already in the failed directory,
            // for example from an earlier failed run.
            CollectionUtils.forEach(importedFiles, fileToMove -> FileUtils.moveToDirectory(fileToMove, failedDirFile, StandardCopyOption.REPLACE_EXISTING));
            throw new Exception("Validation of Map Layer Config files failed, moving files for import to failed directory");
        }

        // Insert files into db
        try {
            // Any exception from the insert, including the wrapped SQL errors, lands in the catch
            // below, which moves the files to the failed directory and rethrows.
            importFilesAndCreateRevision(importedFiles, databaseRevisionManager, dataSource, newCfVersion, mapLayerNewSelection);
        } catch (Exception e) {
            log.info("Creation of new config revision failed, moving files for import to failed directory");
            CollectionUtils.forEach(importedFiles, fileToMove -> FileUtils.moveToDirectory(fileToMove, failedDirFile, StandardCopyOption.REPLACE_EXISTING));
            throw e;
        }

        // Insertion into db succeeded, now move files to backup dir
        CollectionUtils.forEach(importedFiles, fileToMove -> FileUtils.moveToDirectory(fileToMove, backupDirFile, StandardCopyOption.REPLACE_EXISTING));
    }

    /**
	 * Populates {@code fileList} with all matching files from {@code directory}.
     * @param directory The directory that should be searched
     * @param filter The filter that should be applied to files and directories
     * @param fileList A list of existing files. Files that match the {@code filter} will be added to this
     */
    public static void listAllFiles(File directory, FileFilter filter, List<File> fileList) {
        // listFiles returns null when the path is not a readable directory, so that case adds
        // nothing and ends the descent.
        File[] matchingFiles = directory.listFiles(filter);
        if (matchingFiles != null)
            Collections.addAll(fileList, matchingFiles);

        // A second listing picks only the directories, which the filter itself rejects, so the
        // search is depth-first over the whole tree. Matches in a directory come before those of
        // its subdirectories.
        File[] subDirs = directory.listFiles(File::isDirectory);
        if (subDirs == null)
            return;

        for (File subDir : subDirs) {
            listAllFiles(subDir, filter, fileList);
        }
    }

    private static void importFilesAndCreateRevision(List<File> importedFiles, DatabaseRevisionManager databaseRevisionManager,
                                                     ExtendedDataSource dataSource, String newCfVersion,
                                                     ConfigFileSelection<MapLayerDescriptor> mapLayerNewSelection) throws Exception {
        String table = "MapLayers";
        long startTime;

        // Every file insert, the revision bookkeeping and the revision creation share this one
        // connection and are committed together at the end.
        try (ExtendedConnection con = dataSource.getConnection()) {

            // The transaction start time is kept so that, after the commit, the modification times
            // can be updated from that moment on.
            startTime = con.getTransactionStartTime();

            for (File importedFile : importedFiles) {
                // Lookup by bare file name in the candidate selection. The assert relies on every
                // file in importedFiles having been added there through addNewConfigFile.
                ConfigFile newConfigFile = mapLayerNewSelection.get(importedFile.getName());

                assert newConfigFile != null;

                // The config type's directory name and the id together form the CompoundKey under
                // which the revision manager tracks the file.
                String type = newConfigFile.getType().getDirName();
                // For example, bare name "rivers" and extension "dbf" give the id "rivers.dbf".
                String id = newConfigFile.getBareName() + "." + newConfigFile.getExtension();
                // The file content is stored gzipped, read from the file the new ConfigFile points
                // to in the import tree.
                byte[] content = ConfigInsert.getGZIPBytes(newConfigFile.getFile());

                try {
                    ConfigInsert.insertConfigurationWithinTransaction(con, newConfigFile.getSubDirectory(), table, id, newConfigFile.getOriginalFileName(), newCfVersion, ConfigFileTypeSimpleType.MAPS,
                            "Imported from ConfigUpdateModule", 11, null, content);
                } catch (Exception e) {
                    // The message names the failing config file and the table, so a partly
                    // processed batch can be traced. The commit below is never reached in that
                    // case.
                    throw new Exception("Import.Error: error occurred when attempting to insert " + newConfigFile + " into table " + table + "\n" +
                            e.getMessage(), e);
                }

                // Records the new version for this key and returns the version it replaced, which
                // is only logged.
                String oldCfVersion = databaseRevisionManager.addToCurrentRevision(new CompoundKey(type, id), newCfVersion);
                log.debug("New version " + newCfVersion + " of file " + id + " replaces old version " + oldCfVersion);
            }

            // The defaults are changed and the revision is created inside the same transaction,
            // before the single commit.
            databaseRevisionManager.changeDefaultConfigs(con);
            databaseRevisionManager.createRevision(con, newCfVersion, "New revision from ConfigUpdateModule",
                    databaseRevisionManager.getChangedRevisionFilesCount());
            con.commit();

        } catch (SQLException se) {
            // Only SQLExceptions are wrapped here; other exceptions from the loop propagate
            // unchanged.
            throw new Exception("Failed committing all uncommitted config due to \n" + se.getMessage(), se);
        }

        try {
            // Runs after the connection is closed. startTime is always assigned at this point,
            // because any failure before it was set has already left the method.
            FewsSqlUtils.touchLocalModificationTimeUninterruptible(dataSource, startTime, table);
        } catch (SQLException se) {
            // Here the commit has already succeeded, so the revision exists even though this step
            // failed.
            throw new Exception("Failed to touch local modification times in database, this might prevent synchronisation to pick up new config.\n" +
                    se.getMessage(), se);
        }
    }

    /**
     * Returns whether the file is a locationsShape DBF file.
     * @param file The file that will be checked whether it is a locationsShape DBF file
     * @return {@code true} if the file is a locationsShape DBF file
     */
    private static boolean isLocationsShapeDbfFile(File file, ConfigFileSelection<MapLayerDescriptor> mapLayerDefaultSelection) {
        // A DBF file belongs to a locationsShape when a SHP file with the same name is in the configuration
        if (!"dbf".equalsIgnoreCase(FileUtils.getFileExt(file))) {
            // Only dbf files can belong to a locationsShape set, so a csv file always returns
            // false.
            return false;
        }

        // Built from the file name without its path, because the selection is keyed by bare name.
        String correspondingShpFile = FileUtils.getPathWithOtherExtension(file.getName(), "shp");
        return mapLayerDefaultSelection.get(correspondingShpFile) != null;
    }

    /**
     * Remove mapLayer files matching the locationsShapeDBF, then add all new files to the configFiles list and importedFiles list.
     * @param importedFile An imported locationsShapeDBF file
     * @param mapLayerDefaultSelection The current default selection
     * @param allMapLayerConfigFiles The list of config files that needs to be made consistent
     * @param importList The list of files to import
     * @param newCfVersion The new config version
     */
    private static void replaceLocationsShapeDbfFile( File importedFile, ConfigFileSelection<MapLayerDescriptor> mapLayerDefaultSelection,
                                                      List<ConfigFile> allMapLayerConfigFiles, List<File> importList, String newCfVersion) {
        // The sibling files are looked for next to the imported dbf in the import directory, not
        // in the configuration.
        File shpFile = new File(FileUtils.getPathWithOtherExtension(importedFile.getPath(), "shp"));
        File shxFile = new File(FileUtils.getPathWithOtherExtension(importedFile.getPath(), "shx"));
        File sllFile = new File(FileUtils.getPathWithOtherExtension(importedFile.getPath(), "sll"));

        // The old configuration entries for all four shape parts are looked up by name. Any of
        // them may be null.
        ConfigFile configDbfFile = mapLayerDefaultSelection.get(importedFile.getName());
        ConfigFile configShpFile = mapLayerDefaultSelection.get(shpFile.getName());
        ConfigFile configShxFile = mapLayerDefaultSelection.get(shxFile.getName());
        ConfigFile configSllFile = mapLayerDefaultSelection.get(sllFile.getName());

        // Old entries are removed before the new ones are added, so the list never holds two
        // entries for one name. Removing null from the list leaves it unchanged.
        allMapLayerConfigFiles.remove(configDbfFile);
        allMapLayerConfigFiles.remove(configShpFile);
        allMapLayerConfigFiles.remove(configShxFile);
        allMapLayerConfigFiles.remove(configSllFile);

        assert configDbfFile != null;
        // Every new file of the set gets the old dbf entry's subdirectory. Placement follows the
        // existing configuration, not the folder layout under the import dir.
        String subDir = configDbfFile.getSubDirectory();

        // The dbf itself is already in importList, so only the siblings are appended below.
        addNewConfigFile(mapLayerDefaultSelection, allMapLayerConfigFiles, newCfVersion, importedFile, subDir);
        // A sibling is imported only if it exists next to the dbf, so a partial set, such as a dbf
        // with no new shx, is allowed.
        if (shpFile.exists()) {
            importList.add(shpFile);
            addNewConfigFile(mapLayerDefaultSelection, allMapLayerConfigFiles, newCfVersion, shpFile, subDir);
        }
        if (shxFile.exists()) {
            importList.add(shxFile);
            addNewConfigFile(mapLayerDefaultSelection, allMapLayerConfigFiles, newCfVersion, shxFile, subDir);
        }
        if (sllFile.exists()) {
            importList.add(sllFile);
            addNewConfigFile(mapLayerDefaultSelection, allMapLayerConfigFiles, newCfVersion, sllFile, subDir);
        }
    }

    private static void addNewConfigFile(ConfigFileSelection<MapLayerDescriptor> mapLayerDefaultSelection,
                                         List<ConfigFile> allMapLayerConfigFiles, String newCfVersion, File newFile,
                                         String subDir) {
        // The new ConfigFile refers to the file in the import tree and carries the new version for
        // this run.
        ConfigFile newConfigFile = new ConfigFile(newFile, subDir, ConfigType.MAP_LAYER, newCfVersion);
        allMapLayerConfigFiles.add(newConfigFile);
        // The new file is also registered with the ConfigFiles behind the default selection, not
        // only added to the candidate list.
        mapLayerDefaultSelection.getConfigFiles().addExternalFileForImportMapLayerFilesCommand(newConfigFile);
    }

    private static void replaceMapLayerFile(File importedFile, ConfigFileSelection<MapLayerDescriptor> mapLayerDefaultSelection,
                                            List<ConfigFile> allMapLayerConfigFiles, String newCfVersion) {
        // Non-null because run checked every collected name against this selection, which the
        // assert expresses.
        ConfigFile oldConfigFile = mapLayerDefaultSelection.get(importedFile.getName());
        assert oldConfigFile != null;
        allMapLayerConfigFiles.remove(oldConfigFile);

        // The replacement keeps the old entry's subdirectory, so the file stays in the same place
        // in the configuration.
        addNewConfigFile(mapLayerDefaultSelection, allMapLayerConfigFiles, newCfVersion, importedFile,
            oldConfigFile.getSubDirectory());
    }

}
