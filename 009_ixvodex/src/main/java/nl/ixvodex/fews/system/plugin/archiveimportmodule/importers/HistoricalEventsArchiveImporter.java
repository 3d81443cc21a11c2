/*
 * Imports historical events from a folder of event XML files, each with a sibling data directory
 * of the same base name that holds NetCDF files. For each readable XML file, importArchive calls
 * importHistoricalEvent, which stores or updates the event record and imports its NetCDF files.
 * moveEventFiles then moves the XML file and its directory to the backup or failed folder. After
 * the loop, one import status row is written and everything still in the import folder is deleted.
 * Per-event state, namely the current event period, lives in a field set before the directory walk
 * that reads it.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventReader;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfMetaData;
import nl.ixvodex.archive.util.metadata.observed.MetaDataReader;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaData;
import nl.ixvodex.fews.castor.ImportHistoricalEventsComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.common.tables.ImportStatusData;
import nl.ixvodex.fews.common.tables.ImportStatusTable;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.externaldatasource.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.HistoricalEvents;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.export.TransferStatus;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class HistoricalEventsArchiveImporter implements ArchiveImporter {

    private static final Logger log = LogManager.getLogger();
    /**
     * Absolute folder that is scanned for event XML files and emptied at the end of each
     * importArchive run.
     */
    private final File importFolder;
    private final ConfigFile configFile;
    /**
     * Optional destinations for successful and failed events. When they are null, events are not
     * moved and are deleted with the rest of the import folder.
     */
    private File backupFolder = null;
    private File failedFolder = null;
    /**
     * Feed id written to the import status table. It may be set from configuration or filled in
     * from the last imported file's path.
     */
    private String dataFeedId = null;
    private final NetcdfArchiveFileImporter netcdfArchiveFileImporter;
    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Period of the event being imported. It is set in importHistoricalEvent and read by the file
     * visitor, which cannot use a non-final local variable.
     */
    private Period currentEventPeriod = null;
    /**
     * Maps the external parameter and location ids used in event files to internal ones. It is
     * taken from the run-time configuration by the configured id map id.
     */
    private IdMap idMap = null;

    /**
     * Validates the configured folders through initFolder before building the NetCDF importer and
     * resolving the id map. Any configuration error is thrown from here, so no importer exists
     * with a relative folder.
     */
    HistoricalEventsArchiveImporter(final ImportHistoricalEventsComplexType type, final DataStore dataStore,
            final TaskRunDescriptor taskRunDescriptor, final ConfigFile configFile) throws Exception {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        this.configFile = configFile;
        this.importFolder = initFolder(type);
        this.netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(dataStore,
                taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor.getTime0(),
                true, taskRunDescriptor.getRunTime().getRegionConfig());
        this.idMap = taskRunDescriptor.getRunTime().getIdMap(type.getIdMapId());
        this.dataFeedId = type.getDataFeedId();
    }

    /**
     * Requires the import folder, and the backup and failed folders when given, to be absolute
     * paths. Otherwise it throws the error built by configFile. It also fills the backup and
     * failed folder fields as a side effect.
     */
    private File initFolder(final ImportHistoricalEventsComplexType type) throws Exception {

        File importFolder = new File(type.getImportFolder());
        if (!importFolder.isAbsolute()) {
            throw configFile.error("Configure an absolute directory for %s", importFolder);
        }
        if (type.getBackupFolder() != null) {
            backupFolder = new File(type.getBackupFolder());
            if (!backupFolder.isAbsolute()) {
                throw configFile.error("Configure an absolute directory for %s", backupFolder);
            }
        }
        if (type.getFailedFolder() != null) {
            failedFolder = new File(type.getFailedFolder());
            if (!failedFolder.isAbsolute()) {
                throw configFile.error("Configure an absolute directory for %s", failedFolder);
            }
        }
        if (type.getDataFeedId() != null) {
            dataFeedId = type.getDataFeedId();
        }
        return importFolder;
    }

    @Override
    public void importArchive() throws Exception {
        // Only files with the xml extension are candidates. File.listFiles returns null when the
        // folder does not exist or cannot be read, and that case is logged and the run ends
        // without a status record.
        File[] files = importFolder.listFiles(FileUtils.getExtFilter("xml"));
        if (files == null) {
            log.error("Import folder " + importFolder + " does not exists!");
            return;
        }
        int importedCount = 0;
        int failedCount = 0;
        File lastImportedFile = null;

        for (final File eventFile : files) {

            // An XML file that EventReader cannot turn into an event is not counted or moved. It
            // is removed by the cleanup at the end.
            Event event = EventReader.readEvent(eventFile);
            if (event != null) {
                try {
                    boolean importHistoricalEvent = importHistoricalEvent(eventFile);
                    // Files are moved only after importHistoricalEvent has finished with them,
                    // because it reads the event's data directory in place.
                    moveEventFiles(eventFile, importHistoricalEvent ? backupFolder : failedFolder, event);

                    if (importHistoricalEvent) {
                        lastImportedFile = eventFile;
                        importedCount++;
                        log.info("Event " + eventFile.getName() + " is successfully imported");
                    } else {
                        failedCount++;
                    }
                } catch (Exception e) {
                    log.error("Failed to import event %s %s", eventFile.getName(), e);
                    moveEventFiles(eventFile, failedFolder, event);
                    failedCount++;
                }
            }
        }
        // Written once per run, after the loop, using the last successfully imported file as the
        // reference file.
        recordImportStatusData(importedCount, failedCount, lastImportedFile);

        // Remove everything that is left in the import folder
        File fileEntries[] = importFolder.listFiles();
        if (fileEntries == null) {
            return;
        }
        // This deletes more than leftovers from failed moves. For example, with no backup folder
        // configured, a successfully imported "storm.xml" and its "storm" directory stay in the
        // import folder and are deleted here.
        for (File file : fileEntries) {
            try {
                if (file.exists()) {
                    FileUtils.deleteIfExists(file);
                }
            } catch (IOException e) {
                // A file that cannot be deleted is logged and the loop continues with the other
                // entries.
                log.error("It was not possible to delete file " + file.getAbsolutePath(), e.getMessage());
            }
        }
    }

    /**
     * Records a single import status row only when at least one file was imported. Failure counts
     * from runs with no successful import are therefore not stored.
     */
    private void recordImportStatusData(int importedCount, int failedCount, File importedFile) throws Exception {

        // Without a configured feed id, the path of the last imported file is used. Because it is
        // stored in the field, later runs of the same instance reuse this first fallback value.
        if(dataFeedId == null && importedFile != null) {
            dataFeedId = importedFile.getPath();
        }
        if(dataFeedId != null && importedFile != null) {
            ImportStatusData[] importStatusData =  {new ImportStatusData(taskRunDescriptor.getMasterControllerId(), dataFeedId,
                    taskRunDescriptor.getId(), false, importedFile.getPath(), TransferStatus.getTimeNow(dataStore),
                    importedFile.getName(), importedCount, failedCount, null, null)};
            try {
                // Status rows are not written when the data store is the in-memory test store.
                if(!dataStore.isInMemoryTestDataStore()) {
                    new ImportStatusTable(dataStore.getDataSource()).addAll((ImportStatusData[]) ImportStatusData.clasz.removeNull(importStatusData));
                }
            } catch (DataStoreException e) {
                log.error("HistoricalEventsArchiveImport.Error: error adding import status %s", e);
            }
        }
    }

    /**
     * Finds the metadata entry whose URL equals the NetCDF file's bare name and returns its value
     * type. It returns null when no entry matches.
     */
    private static ValueType determineValueType(final NetcdfMetaData netcdfMetaData, final File ncFile) {
        for (int i = 0; i < netcdfMetaData.netcdfFileCount(); i++) {
            if (netcdfMetaData.getNetcdf(i).getUrl().equals(ncFile.getName())) {
                return netcdfMetaData.getNetcdf(i).getValueType();
            }
        }
        return null;
    }

    /**
     * Moves the event XML file and then its same-named data directory into target, replacing files
     * with the same name there. A null, missing or non-directory target leaves both in the import
     * folder.
     */
    private static void moveEventFiles(final File eventFile, final File target, Event event) {
        if (target == null) {
            return;
        }
        if (!target.exists()) {
            log.error("Folder " + target + " does not exist");
            return;
        }
        if (!target.isDirectory()) {
            log.error("Folder " + target + " is a file and not a directory");
            return;
        }
        try {

            FileUtils.moveToDirectory(eventFile, target, new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
            // The data directory moved here is named after the XML file without its extension; for
            // example, "storm.xml" gives "storm".
            File eventDirectory = new File(eventFile.getParentFile(), FileUtils.getNameWithoutExt(eventFile));
            // An event without a data directory still has its XML file moved; the missing
            // directory is only logged.
            if (!eventDirectory.exists()) {
                log.info("Event folder for event " + eventDirectory + " not found");
            } else {
                FileUtils.moveToDirectory(eventDirectory, target, new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
            }

        } catch (Exception e) {
            // Move errors are logged and not thrown, so a failed move never changes the imported
            // or failed counts.
            log.error("Error when trying to move event %s to directory %s %s", eventFile, target, e);
        }

    }

    /**
     * Returns true when the event was stored, or when an inactive event was hidden. It returns
     * false for missing data or unknown ids. Exceptions from the store or the NetCDF import
     * propagate to importArchive.
     */
    private boolean importHistoricalEvent(final File xmlFile) throws Exception {
        // The XML file is parsed again here, independently of the event read in importArchive.
        Event event = EventReader.readEvent(xmlFile);
        if (event == null) {
            return false;
        }

        HistoricalEvents historicalEvents = dataStore.getRuns().getHistoricalEvents();
        HistoricalEvent[] existingEvents = historicalEvents.findByEventId(event.getId());

        // An inactive event hides every stored event with that id and counts as a successful
        // import without reading its data directory.
        if (!event.isActive()) {
            log.debug("Mark inactive event %s invisible", event.getId());
            for (HistoricalEvent historicalEvent : existingEvents) {
                historicalEvents.markInvisible(historicalEvent);
            }
            return true;
        }

        // When several stored events share the id, only the first is kept visible and is the one
        // updated below.
        if (existingEvents.length > 1) {
            for (int index = 1; index < existingEvents.length; index++) {
                historicalEvents.markInvisible(existingEvents[index]);
            }
        }

        // The data directory is the XML file's sibling named after it without extension. Without
        // it, the event is treated as failed before anything is stored.
        File eventFolder = new File(xmlFile.getParentFile(), FileUtils.getNameWithoutExt(xmlFile));
        if (!eventFolder.exists()) {
            log.error("Directory for historical event missing " + eventFolder);
            return false;
        }

        // Must be set before the walk below, because the visitor passes this field to the NetCDF
        // importer.
        currentEventPeriod = event.getPeriod();

        Parameters parameters = getInternalParameters(event);
        // The event is rejected only when none of its parameter ids map to an internal parameter;
        // some unknown ids are tolerated.
        if (parameters.isEmpty()) {
            log.error("All parameter ids are unknown\n" + xmlFile);
            return false;
        }

        Locations locations = getLocations(event);
        if (locations.isEmpty()) {
            log.error("All locations ids are unknown\n" + xmlFile);
            return false;
        }

        // The event record is added or updated before any NetCDF file is read. An exception during
        // the walk leaves this record in place while the files go to the failed folder.
        if (existingEvents.length == 0) {
            historicalEvents.add(taskRunDescriptor.getSystemActivityDescriptor(), event.getId(), event.getName(),
                    event.getDescription(), event.getPeriod(), event.getCreationTime(), parameters, locations);
        } else {
            historicalEvents.update(existingEvents[0], event.getName(), event.getDescription(), event.getPeriod(),
                    parameters, locations);
        }

        // Recursively visits every file under the event directory, so NetCDF files in nested
        // subdirectories are imported too.
        Files.walkFileTree(eventFolder.toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                File ncFile = file.toFile();
                // Only files with the extension "nc", in any letter case, are imported; other
                // files are skipped.
                if (!"nc".equalsIgnoreCase(FileUtils.getFileExt(ncFile))) {
                    return FileVisitResult.CONTINUE;
                }

                // Each NetCDF file's metadata is read from a metaData.xml in the same directory.
                // An unreadable metadata file skips that NetCDF file but continues the walk.
                File metaDataFile = new File(ncFile.getParent(), "metaData.xml");
                ObservedMetaData metaData = MetaDataReader.readMetaData(metaDataFile);
                if (metaData == null) {
                    log.error("It was not possible to read the metadata file:" + metaDataFile);
                    return FileVisitResult.CONTINUE;
                }
                // A NetCDF file that is not listed in its metadata is skipped with an error, and
                // the event can still be reported as imported.
                ValueType valueType = determineValueType((NetcdfMetaData) metaData, ncFile);
                if (valueType == null) {
                    log.error("It was not possible to determine the value type of file:" + metaDataFile);
                    return FileVisitResult.CONTINUE;
                }
                try {

                    // The import is limited to the event period and to the event's external
                    // parameter and location ids.
                    netcdfArchiveFileImporter.importNetcdfFile(ncFile, valueType, currentEventPeriod, event.getTimeStep(),
                            event.getParameterIds(), event.getLocationIds(), null);
                } catch (IOException e) {
                    // visitFile may only throw IOException, so other exceptions are wrapped.
                    // Either way, the walk stops and the exception reaches importArchive.
                    throw e;
                } catch (Exception e) {
                    throw new IOException(e);
                }
                return FileVisitResult.CONTINUE;
            }
        });
        return true;
    }

    /**
     * Maps each external location id of the event through the id map and collects the resulting
     * internal locations. Unknown ids contribute nothing, and the set removes locations reached
     * from several ids.
     */
    private Locations getLocations(final Event event) {
        Set<Location> locations = new HashSet<Location>();
        String[] locationIds = event.getLocationIds();
        ExternalIds externalIds = new ExternalIds();
        // One ExternalId is reused for every lookup, with only its location id overwritten each
        // time.
        ExternalId externalId = externalIds.add();
        for (String locationId : locationIds) {
            // A fresh InternalIds per id, so each lookup's results are read separately before
            // being merged into the set.
            InternalIds internalIds = new InternalIds();
            externalId.setLocationId(locationId);
            idMap.toInternal(externalId, null, internalIds);

            for (int index = 0; index < internalIds.size(); index++) {
                locations.add(internalIds.get(index).getLocation());
            }
        }
        return LocationUtils.asList(locations);
    }

    /**
     * Same mapping as getLocations but for parameter ids. It returns an empty Parameters when no
     * id is known, which importHistoricalEvent treats as a failed event.
     */
    private Parameters getInternalParameters(final Event event) {
        Set<Parameter> parameters = new HashSet<Parameter>();
        String[] parameterIds = event.getParameterIds();
        ExternalIds externalIds = new ExternalIds();
        ExternalId externalId = externalIds.add();
        for (String parameterId : parameterIds) {
            InternalIds internalIds = new InternalIds();
            externalId.setParameterId(parameterId);
            idMap.toInternal(externalId, null, internalIds);

            for (int index = 0; index < internalIds.size(); index++) {
                parameters.add(internalIds.get(index).getParameter());
            }
        }
        return ParameterUtils.asList(parameters);
    }
}
