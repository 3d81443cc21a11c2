/*
 * Recursively imports archive datasets: each directory holding a metaData.xml is one dataset,
 * whose listed netcdf files are imported under a task run descriptor from the provider. The
 * constructor used fixes the import type. That type decides which metadata reader is used and
 * whether directories with a runInfo.xml are skipped. Simulated imports also load modifiers and
 * module states from sibling folders. An optional id map from configuration is handed to every
 * netcdf importer. After a walk that completes, the import folder may be emptied and the provider
 * disposed.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaData;
import nl.ixvodex.archive.util.metadata.externalforecast.ExternalForecastMetaDataReader;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfMetaData;
import nl.ixvodex.archive.util.metadata.observed.MetaDataReader;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;
import nl.ixvodex.fews.castor.ImportExternalForecastComplexType;
import nl.ixvodex.fews.castor.ImportObservedComplexType;
import nl.ixvodex.fews.castor.ImportSimulatedComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.IdMapFactory;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.ImportModifiers;
import nl.ixvodex.netcdf.NetcdfTimeSeriesParser;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.IORecoverableException;

import org.apache.log4j.Logger;

public class ImportArchive implements ArchiveImporter {
    private static final Logger log = Logger.getLogger(ImportArchive.class);
    private final File importFolder;
    /**
     * Stays null when no id map is configured or when getIdMap fails, and the importers then
     * receive null.
     */
    private IdMap idMap = null;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    private final TaskRunDescriptorProvider taskRunDescriptorProvider;
    private boolean clearArchiveImportDirectories = false;
    private final ArchiveImportType archiveImportType;
    private boolean importModifiers = true;

    /**
     * Looks up the active id map config file by id. A missing file or a creation error is logged
     * and gives null, so the import goes on without mapping.
     */
    private static IdMap getIdMap(String idMapId, Config config, RegionConfig regionConfig) {
        final ConfigFile idMapFile = config.getDefaultConfigFiles().getActiveIdMapFiles().get(idMapId);
        if (idMapFile == null) {
            log.error("DataStore.Error: Cannot find id map config file for " + idMapId);
            return null;
        }
        try {
            return IdMapFactory.createFromConfigFile(idMapFile, regionConfig, false, Long.MAX_VALUE);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The folder is used exactly as given, with no id map, and the import type is always
     * simulated.
     */
    public ImportArchive(File importFolder, DataStore dataStore, RegionConfig regionConfig, TaskRunDescriptorProvider taskRunDescriptorProvider, boolean clearArchiveImportDirectories) {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.importFolder = importFolder;
        this.taskRunDescriptorProvider = taskRunDescriptorProvider;
        this.archiveImportType = ArchiveImportType.SIMULATED;
        this.clearArchiveImportDirectories = clearArchiveImportDirectories;
    }


    ImportArchive(ImportSimulatedComplexType importSimulated, DataStore dataStore, RegionConfig regionConfig, TaskRunDescriptorProvider taskRunDescriptorProvider, boolean clearArchiveImportDirectories) {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        File importFolderTemp = new File(importSimulated.getImportFolder());
        // A relative import folder is resolved against the current directory, for example
        // data/import under the working directory.
        if (!importFolderTemp.isAbsolute()) {
            importFolderTemp = FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), importFolderTemp.getPath());
        }
        if (importSimulated.getTimeSeriesSetIdMap() != null) {
            idMap = getIdMap(importSimulated.getTimeSeriesSetIdMap(), dataStore.getConfig(), regionConfig);
        }
        this.importFolder = importFolderTemp;
        this.taskRunDescriptorProvider = taskRunDescriptorProvider;
        this.archiveImportType = ArchiveImportType.SIMULATED;
        this.clearArchiveImportDirectories = clearArchiveImportDirectories;
    }

    ImportArchive(ImportObservedComplexType importFolder, DataStore dataStore, RegionConfig regionConfig, TaskRunDescriptorProvider taskRunDescriptorProvider, boolean clearArchiveImportDirectories) {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.taskRunDescriptorProvider = taskRunDescriptorProvider;
        File importFolderTemp = new File(importFolder.getImportFolder());
        if (!importFolderTemp.isAbsolute()) {
            importFolderTemp = FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), importFolderTemp.getPath());
        }
        if (importFolder.getTimeSeriesSetIdMap() != null) {
            idMap = getIdMap(importFolder.getTimeSeriesSetIdMap(), dataStore.getConfig(), regionConfig);
        }
        this.importFolder = importFolderTemp;
        this.clearArchiveImportDirectories = clearArchiveImportDirectories;
        this.archiveImportType = ArchiveImportType.EXTERNAL_HISTORICAL;
    }

    ImportArchive(ImportExternalForecastComplexType importExternalForecast, DataStore dataStore, RegionConfig regionConfig, TaskRunDescriptorProvider taskRunDescriptorProvider, boolean clearArchiveImportDirectories) {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.taskRunDescriptorProvider = taskRunDescriptorProvider;
        File importFolderTemp = new File(importExternalForecast.getImportFolder());
        if (!importFolderTemp.isAbsolute()) {
            importFolderTemp = FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), importFolderTemp.getPath());
        }
        if (importExternalForecast.getTimeSeriesSetIdMap() != null) {
            idMap = getIdMap(importExternalForecast.getTimeSeriesSetIdMap(), dataStore.getConfig(), regionConfig);
        }
        this.importFolder = importFolderTemp;
        this.clearArchiveImportDirectories = clearArchiveImportDirectories;
        this.archiveImportType = ArchiveImportType.EXTERNAL_FORECAST;
    }

    @Override
    public void importArchive() throws Exception {
        // A missing import folder returns early, so neither the folder is cleared nor the provider
        // disposed.
        if (!importFolder.exists()) {
            log.error("Import folder " + importFolder.getAbsolutePath() + " does not exists!");
            return;
        }
        Files.walkFileTree(importFolder.toPath(), new SimpleFileVisitor<Path>() {

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attr) throws IOException {
                File metaDataFile = file.toFile();
                // Only files named metaData.xml, in any case, start a dataset import; every other
                // file is passed over.
                if (!"metaData.xml".equalsIgnoreCase(metaDataFile.getName())) {
                    return FileVisitResult.CONTINUE;
                }
                try {
                    importData(metaDataFile);
                } catch (IOException e) {
                    throw e;
                } catch (Exception e) {
                    // visitFile may only throw IOException, so other exceptions are wrapped, which
                    // stops the walk and propagates.
                    throw new IOException(e);
                }
                return FileVisitResult.CONTINUE;
            }
        });

        // Reached only when the walk finished without an exception; a failed dataset leaves the
        // folder uncleared and the provider undisposed.
        if (clearArchiveImportDirectories) {
            org.apache.commons.io.FileUtils.cleanDirectory(importFolder);
        }
        if (taskRunDescriptorProvider instanceof Disposable) {
            ((Disposable) taskRunDescriptorProvider).dispose();
        }
    }

    public void importData(File metaDataFile) throws Exception {
        log.info("metaData.xml file " + metaDataFile.getAbsolutePath() + " found");
        final File runInfoFile = new File(metaDataFile.getParentFile(), "runInfo.xml");
        // For observed and external forecast imports, a directory holding runInfo.xml is skipped
        // entirely; only simulated imports use it.
        if (archiveImportType != ArchiveImportType.SIMULATED && runInfoFile.exists()) {
            return;
        }
        // The provider gets both files and decides whether this run should be imported.
        final TaskRunDescriptor taskRunDescriptor = taskRunDescriptorProvider.provideTaskRunDescriptor(runInfoFile, metaDataFile);
        // Null or NONE means the run is not to be imported, and the dataset is left alone.
        if (taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE) {
            log.info("This forecast already exists, the import will be skipped");
            return;
        }
        // A descriptor that is not running is put into archive import mode for the import and
        // taken out again in the finally block, even on failure. One that is already running is
        // left as it is.
        final boolean toAchiveImportMode = !taskRunDescriptor.isRunning();
        if (toAchiveImportMode) {
            taskRunDescriptor.setToArchiveImportMode();
            assert taskRunDescriptor.isRunning();
        }
        try {
            final NetcdfArchiveFileImporter netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(dataStore,
                taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor.getTime0(), false, regionConfig);
            netcdfArchiveFileImporter.setIdMap(idMap);
            importDataSet(metaDataFile, netcdfArchiveFileImporter);
            // Non-simulated imports stop after the data; the finally block still restores the
            // mode.
            if (archiveImportType != ArchiveImportType.SIMULATED) {
                return;
            }
            // Modifiers come before module states, both from folders next to metaData.xml.
            importModifiers(new File(metaDataFile.getParentFile(), "modifiers"), taskRunDescriptor);
            importStates(new File(metaDataFile.getParentFile(), "modulestates"), taskRunDescriptor);
        } finally {
            if (toAchiveImportMode) {
                taskRunDescriptor.exitArchiveImportMode();
                assert !taskRunDescriptor.isRunning();
            }
            // Runs after every dataset that got a descriptor, whether the import succeeded or not.
            taskRunDescriptor.markPropertiesSummaryAvailable(-1);
        }
    }

    /**
     * Does nothing for a missing path, a plain file or an empty folder. Otherwise each file is
     * imported as one warm state for the main ensemble.
     */
    private void importStates(File statesFolder, TaskRunDescriptor taskRunDescriptor) throws DataStoreException {
        if (!statesFolder.exists() || !statesFolder.isDirectory()) {
            return;
        }
        final File[] files = statesFolder.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        final WarmStates states = dataStore.getRuns().getWarmStates();
        for (File file : files) {
            importState(taskRunDescriptor, states, file);
        }
    }

    private void importState(TaskRunDescriptor taskRunDescriptor, WarmStates states, File file) throws DataStoreException {
        // Retries on IORecoverableException: the counter is tested before it is incremented, so
        // the twelfth failure throws DataStoreException, allowing up to twelve attempts. Any other
        // IOException becomes a RuntimeException.
        for (int counter = 0; ; ) {
            try (InputStream inputStream = FileUtils.newInputStream(file)) {
                // state file name is the module instance persistent id followed by a yyyyMMddHHmmss time stamp
                final String name = FileUtils.getNameWithoutExt(file.getName());
                // Fourteen is the length of the yyyyMMddHHmmss stamp. A base name of 20 characters
                // splits into a 6-character persistent id and the 14-digit time, and a name
                // shorter than 14 characters throws StringIndexOutOfBoundsException.
                final int timeStampLength = 14;
                final String timeString = name.substring(name.length() - timeStampLength);
                // The stamp is read as GMT, so the stored state time does not depend on the
                // machine's time zone.
                final FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
                final long time;
                try {
                    time = dateFormat.parseToMillis(timeString);
                } catch (ParseException e) {
                    throw new RuntimeException(e);
                }
                final String persistentId = name.substring(0, name.length() - timeStampLength);
                // The persistent id before the stamp selects the module instance that owns the
                // state.
                final ModuleInstanceDescriptor moduleInstance = regionConfig.getModuleInstanceDescriptors().getByPersistentId(persistentId);
                final OutputStream outputStream = states.createOutputStream(taskRunDescriptor, moduleInstance, Ensemble.ONLY_MAIN, false);
                try {
                    // Copies the file through a 1024-byte buffer into the store's output stream;
                    // the input is closed here and closed again by try-with-resources.
                    IOUtils.copy(inputStream, outputStream, new byte[1024]);
                    inputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                states.add(taskRunDescriptor, moduleInstance, Ensemble.ONLY_MAIN, time, outputStream, Long.MAX_VALUE, 4);
                // Leaves the retry loop after a successful add.
                break;
            } catch (IORecoverableException e) {
                if (counter++ > 10) {
                    throw new DataStoreException(e);
                }
                log.info("Retry import state due " + e.getMessage());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Modifiers are imported only for runs whose activity type is SO, and only when the folder
     * exists.
     */
    private void importModifiers(File modifiersFolder, TaskRunDescriptor taskRunDescriptor) throws IOException, DataStoreException {
        if (taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SO) {
            return;
        }
        if (!modifiersFolder.exists()) {
            return;
        }
        new ImportModifiers(dataStore, regionConfig).importModifiersFromFolder(modifiersFolder, taskRunDescriptor);
    }

    /**
     * Imports each listed netcdf file that exists beside metaData.xml. Entries whose file is
     * absent are skipped without a log line, and a null metadata result ends the method quietly.
     */
    private void importDataSet(File metaDataFile, NetcdfArchiveFileImporter importer) throws Exception {
        NetcdfMetaData netcdfMetaData = readMetaDataFile(metaDataFile);
        if (netcdfMetaData == null) {
            return;
        }
        Set<File> filesToBeImported = new HashSet<>();
        for (int i = 0; i < netcdfMetaData.netcdfFileCount(); i++) {
            final NetcdfContent content = netcdfMetaData.getNetcdf(i);
            // The url is resolved against the metadata file's directory, so a bare name means a
            // file in the same folder.
            final File netcdfFile = new File(metaDataFile.getParent(), content.getUrl());
            if (netcdfFile.exists()) {
                log.info("starting archive import for netcdf file:" + netcdfFile.getAbsolutePath());
                importer.importNetcdfFile(netcdfFile, getNetcdfTimeSeriesParser(content));
                filesToBeImported.add(netcdfFile);
            }
        }
        // For external forecasts, every other plain file in the directory except the metadata file
        // is also imported, using the
        // parser chosen for the first listed netcdf entry. This needs at least one entry in the
        // metadata. A listed file counts as imported only if its url is a plain file name, because
        // File equality compares paths.
        if (netcdfMetaData instanceof ExternalForecastMetaData) {
            for (File file : metaDataFile.getParentFile().listFiles()) {
                if (!filesToBeImported.contains(file) && file.isFile() && !file.getName().equalsIgnoreCase(metaDataFile.getName())) {
                    log.info("starting archive import for netcdf file:" + file.getAbsolutePath());
                    importer.importNetcdfFile(file, getNetcdfTimeSeriesParser(netcdfMetaData.getNetcdf(0)));
                }
            }
        }
        log.info("All available netcdf-files were successfully imported");
    }

    /**
     * Picks the parser name from the content. The GRID value type wins first, then domain
     * parameters select the vertical profile parser, and everything else uses the time series
     * parser.
     */
    private static NetcdfTimeSeriesParser getNetcdfTimeSeriesParser(NetcdfContent content) {
        final NetcdfTimeSeriesParser netcdfTimeSeriesParser;
        if(content.getValueType() == ValueType.GRID){
            netcdfTimeSeriesParser = new NetcdfTimeSeriesParser("NETCDF-CF_GRID");
        }
        else if (content.hasDomainParameters()) {
            netcdfTimeSeriesParser = new NetcdfTimeSeriesParser("NETCDF-CF VERTICAL PROFILE");
        } else {
            netcdfTimeSeriesParser = new NetcdfTimeSeriesParser("NETCDF-CF_TIMESERIES");
        }
        return netcdfTimeSeriesParser;
    }


    /**
     * The reader follows the import type: simulation metadata, external forecast metadata, or
     * observed metadata for the remaining external historical type. The result is cast to
     * NetcdfMetaData.
     */
    private NetcdfMetaData readMetaDataFile(File metaDataFile) throws IOException {
        final Object netcdfMetaData;
        if (archiveImportType == ArchiveImportType.SIMULATED) {
            netcdfMetaData = SimulationMetaDataReader.readMetaData(metaDataFile);
        } else if (archiveImportType == ArchiveImportType.EXTERNAL_FORECAST) {
            netcdfMetaData = ExternalForecastMetaDataReader.readMetaData(metaDataFile);
        } else {
            netcdfMetaData = MetaDataReader.readMetaData(metaDataFile);
        }
        return (NetcdfMetaData) netcdfMetaData;
    }
}
