/*
 * Imports simulated forecast archives. importArchive walks the whole import folder tree and hands
 * every file named metaData.xml to importData. importData asks the task run descriptor provider
 * for a run built from the sibling runInfo.xml, and skips the folder when no run comes back. For
 * each accepted run it reads the simulation metadata and imports the NetCDF data set through a
 * NetcdfArchiveFileImporter stamped with the run's time0. It then imports states and, when
 * enabled, modifiers from the same folder. The provider is disposed only after the walk, so one
 * provider serves every metadata file found.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaData;
import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataReader;
import nl.ixvodex.fews.castor.ImportSimulatedComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers.ImportModifiers;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImportArchive implements ArchiveImporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Root of the walk; the configuration-based constructor resolves a relative path against the
     * current directory.
     */
    private final File importFolder;
    /**
     * Stays null unless a time series set id map is configured; it is handed as is to each NetCDF
     * importer.
     */
    private IdMap idMap = null;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    private final ImportForecastTaskRunDescriptorProvider taskRunDescriptorProvider;
    /**
     * When true, FileUtils.cleanDir is applied to the import folder after the walk, whatever the
     * outcome of the individual folder imports.
     */
    private boolean clearArchiveImportDirectories = false;

    /**
     * Governs both the states importer and the modifiers import, and is also passed on to the
     * descriptor provider.
     */
    private boolean importModifiers = true;

    /**
     * NONE marks that no states are imported; importData compares against it by identity.
     */
    private StatesArchiveImporter statesImporter = StatesArchiveImporter.NONE;


    /**
     * This constructor always cleans the import folder afterwards and leaves idMap null. States
     * are imported only when importModifiers is true.
     */
    public ImportArchive(final File importFolder,
                         final DataStore dataStore,
                         final RegionConfig regionConfig,
                         final ImportForecastTaskRunDescriptorProvider taskRunDescriptorProvider,
                         final boolean importModifiers)
    {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        this.importFolder = importFolder;
        this.taskRunDescriptorProvider = taskRunDescriptorProvider;
        clearArchiveImportDirectories = true;
        this.importModifiers = importModifiers;
        if (importModifiers)
            statesImporter = new StatesArchiveImporter(dataStore, regionConfig);
    }

    /**
     * Configuration-based constructor. States are always imported here, and importModifiers keeps
     * its default of true.
     */
    ImportArchive(final ImportSimulatedComplexType complexType,
               final DataStore dataStore,
               final RegionConfig regionConfig,
               final ImportForecastTaskRunDescriptorProvider taskRunDescriptorProvider,
               final boolean clearArchiveImportDirectories)
    {
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        final File fImportFolder = new File(complexType.getImportFolder());
        this.importFolder = fImportFolder.isAbsolute() ? fImportFolder :
            FileUtils.getAbsoluteFile(FileUtils.getCurrentDir(), fImportFolder.getPath());
        if (complexType.getTimeSeriesSetIdMap() != null) {
            idMap = ImportArchiveUtil.getIdMap(complexType.getTimeSeriesSetIdMap(), dataStore.getConfig(), this.regionConfig);
        }
        this.taskRunDescriptorProvider = taskRunDescriptorProvider;
        this.clearArchiveImportDirectories = clearArchiveImportDirectories;


        statesImporter = new StatesArchiveImporter(dataStore, regionConfig);
    }

    @Override
    public void importArchive() throws Exception {
        // A missing folder is logged and the method returns without walking, cleaning or disposing
        // the provider.
        if (!importFolder.exists()) {
            log.error("Import folder " + importFolder.getAbsolutePath() + " does not exists!");
            return;
        }

        Files.walkFileTree(importFolder.toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(final Path filePath, @SuppressWarnings("unused") final BasicFileAttributes attr) {
                final File metaDataFile = filePath.toFile();
                if (TextUtils.equals(metaDataFile.getName(), "metaData.xml")) {
                    // Failures are caught per metadata file, so one broken folder does not stop
                    // the walk over the rest.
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

        taskRunDescriptorProvider.dispose();
    }

    public void importData(final File metaDataFile) throws Exception {
        log.info("importSimulated (forecast),  metaData.xml file found: " + metaDataFile.getAbsolutePath());
        // runInfo.xml must sit in the same folder as metaData.xml.
        File runInfoFile = new File(metaDataFile.getParentFile(), "runInfo.xml");
        TaskRunDescriptor taskRunDescriptor = taskRunDescriptorProvider.provideTaskRunDescriptor(runInfoFile, metaDataFile, importModifiers);
        // Both null and the NONE sentinel mean the forecast is already present, so nothing from
        // this folder is imported.
        if (taskRunDescriptor == null || taskRunDescriptor == TaskRunDescriptor.NONE) {
            log.info("This forecast already exists, the import will be skipped");
            return;
        }
        {

            SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
            // The importer uses the run's time0 rather than the wall clock, unlike the observed
            // and external forecast importers.
            NetcdfArchiveFileImporter netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(dataStore,
                systemActivityDescriptor,
                taskRunDescriptor.getTime0(),
                false,
                regionConfig);
            netcdfArchiveFileImporter.setIdMap(idMap);
            SimulationMetaData metaData = SimulationMetaDataReader.readMetaData(metaDataFile);
            // The final flag is true only for ARCHIVE_INTEGRATION activities.
            ImportArchiveUtil.importNetcdfDataSet(metaDataFile.getParentFile(), metaData,
                netcdfArchiveFileImporter, systemActivityDescriptor.getType() == SystemActivityType.ARCHIVE_INTEGRATION);

            if (statesImporter != StatesArchiveImporter.NONE)
                statesImporter.importArchive(metaData, metaDataFile.getParentFile(), taskRunDescriptor);

            // Cleared after states may have been added, so later lookups do not rely on warm state
            // times cached before this import.
            dataStore.getRuns().getWarmStates().clearCacheStateTimes();

            if (importModifiers)
                importModifiers(new File(metaDataFile.getParentFile(), "modifiers"), taskRunDescriptor);


        }

    }

    private void importModifiers(File modifiersFolder, final TaskRunDescriptor taskRunDescriptor)
        throws IOException, DataStoreException
    {
        final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        // Modifiers are imported only for ARCHIVE_IMPORT activities. A missing modifiers folder is
        // skipped without a message.
        if (systemActivityDescriptor.getType() != SystemActivityType.ARCHIVE_IMPORT)
            return;

        if (modifiersFolder.exists()) {
            final ImportModifiers modifiersImporter = new ImportModifiers(dataStore, regionConfig);
            modifiersImporter.importModifiersFromFolder(modifiersFolder, taskRunDescriptor);
        }
    }
}
