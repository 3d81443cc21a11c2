/*
 * Imports historical events from event xml files, each paired with a sibling data folder of the
 * same base name that holds NetCDF files and metaData.xml. For each event, it updates the data
 * store's historical event records, mapping external parameter and location ids through the id
 * map. It then imports every NetCDF file in the data folder, limited to the event period. The xml
 * and its folder move to the backup folder on success, or to the failed folder otherwise, and
 * anything left in the import folder is deleted. currentEventPeriod carries the period into the
 * file visitor.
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
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventReader;
import nl.ixvodex.archive.util.metadata.netcdf.NetcdfMetaData;
import nl.ixvodex.archive.util.metadata.observed.MetaDataReader;
import nl.ixvodex.archive.util.metadata.observed.ObservedMetaData;
import nl.ixvodex.fews.castor.ImportHistoricalEventsComplexType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.HistoricalEvents;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HistoricalEventsArchiveImporter implements ArchiveImporter {

    private static final Logger log = LogManager.getLogger();

    private final File importFolder;
    private ConfigFile configFile;
    /**
     * Null when not configured; the event xml then stays in the import folder and is removed by
     * the cleanup in importArchive.
     */
    private File backupFolder = null;
    /**
     * Same null handling as backupFolder, for events whose import returns false or throws.
     */
    private File failedFolder = null;
    private final NetcdfArchiveFileImporter netcdfArchiveFileImporter;
    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Set for each event before the data folder walk, and read by the visitor as the import
     * period.
     */
    private Period currentEventPeriod = null;
    /**
     * Resolved once from the configured id map id; used to turn external parameter and location
     * ids into internal ones.
     */
    private IdMap idMap = null;

    public HistoricalEventsArchiveImporter(ImportHistoricalEventsComplexType importHistoricalEventsComplexType, DataStore dataStore,
                                           TaskRunDescriptor taskRunDescriptor, ConfigFile configFile) throws Exception {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        // initFolder reports configuration errors through configFile
        this.configFile = configFile;
        this.importFolder = initFolder(importHistoricalEventsComplexType);
        this.netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(dataStore, taskRunDescriptor.getSystemActivityDescriptor(),
                taskRunDescriptor.getTime0(), true, taskRunDescriptor.getRunTime().getRegionConfig());
        idMap = taskRunDescriptor.getRunTime().getIdMap(importHistoricalEventsComplexType.getIdMapId());
    }

    /**
     * Every configured folder must be an absolute path; for example, "import/events" fails with a
     * configuration error from configFile. The backup and failed folders stay null when they are
     * absent. No folder's existence is checked here; the import folder is checked only when it is
     * listed.
     */
    private File initFolder(ImportHistoricalEventsComplexType importHistoricalEventsComplexType) throws Exception {
        File result = new File(importHistoricalEventsComplexType.getImportFolder());
        if (!result.isAbsolute()) {
            throw configFile.error("Configure an absolute directory for %s", result);
        }
        if (importHistoricalEventsComplexType.getBackupFolder() != null) {
            backupFolder = new File(importHistoricalEventsComplexType.getBackupFolder());
            if (!backupFolder.isAbsolute()) {
                throw configFile.error("Configure an absolute directory for %s", backupFolder);
            }
        }
        if (importHistoricalEventsComplexType.getFailedFolder() != null) {
            failedFolder = new File(importHistoricalEventsComplexType.getFailedFolder());
            if (!failedFolder.isAbsolute()) {
                throw configFile.error("Configure an absolute directory for %s", failedFolder);
            }
        }
        return result;
    }

    @Override
    public void importArchive() throws Exception {
        // listFiles returns null when the folder is missing, is not a directory or cannot be read,
        // and that case is reported as a missing folder.
        File[] eventFiles = importFolder.listFiles(FileUtils.getExtFilter("xml"));
        if (eventFiles == null) {
            log.error("Import folder " + importFolder + " does not exists!");
            return;
        }

        for (int i = 0; i < eventFiles.length; i++) {
            Event event = EventReader.readEvent(eventFiles[i]);
            // An unreadable event is neither imported nor moved; the cleanup below deletes its
            // xml.
            if (event == null) {
                continue;
            }
            try {
                // A false result, such as a missing data folder or no known parameter or location,
                // sends the files to failedFolder; an exception sends them there too through the
                // catch.
                File targetDir =  importHistoricalEvent(eventFiles[i]) ? backupFolder : failedFolder;
                moveEventFiles(eventFiles[i], targetDir, event);
            } catch (Exception e) {
                log.error("Failed to import event %s %s", eventFiles[i].getName(), e);
                moveEventFiles(eventFiles[i],failedFolder,event);
            } finally {
                log.info("Event " + eventFiles[i].getName() + " is successfully imported");
            }
        }
        // Everything still in the import folder after the moves is deleted: unreadable events,
        // events whose target folder was null or missing, and any other file. A failing delete is
        // logged, and the remaining entries are still tried.
        File[] allFiles = importFolder.listFiles();
        if (allFiles == null) {
            return;
        }

        for (File file : allFiles) {
            try {
                if (file.exists()) {
                    FileUtils.deleteIfExists(file);
                }
            } catch (IOException e) {
                log.error("It was not possible to delete file " + file.getAbsolutePath(), e);
            }
        }
    }

    /**
     * Finds the value type by matching the file name exactly against each netcdf entry's url. It
     * returns null when no entry matches, and the caller then skips the file.
     */
    private static ValueType determineValueType(NetcdfMetaData metaData, File ncFile) {
        for (int i = 0; i < metaData.netcdfFileCount(); i++) {
            if (metaData.getNetcdf(i).getUrl().equals(ncFile.getName())) {
                return metaData.getNetcdf(i).getValueType();
            }
        }
        return null;
    }

    /**
     * With a null dir nothing happens. A missing or non-directory target is logged and the files
     * stay in place. The xml is moved first, then its data folder, named after the xml without its
     * extension as the import step finds it.
     */
    private static void moveEventFiles(File eventFile, File dir,Event event) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            log.error("Folder " + dir + " does not exist");
            return;
        }
        if (!dir.isDirectory()) {
            log.error("Folder " + dir + " is a file and not a directory");
            return;
        }

        try {
            FileUtils.moveToDirectory(eventFile, dir, new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});

            // The data folder path is built from the xml's old parent, which still points at the
            // import folder after the move. If moving this folder fails, the xml stays in the
            // target folder.
            File eventDir = new File(eventFile.getParentFile(), FileUtils.getNameWithoutExt(eventFile));
            if (!eventDir.exists()){
                log.info("Event folder for event " + eventDir + " not found");
                return;
            }
            FileUtils.moveToDirectory(eventDir, dir, new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
        } catch (Exception e) {
            log.error("Error when trying to move event %s to directory %s %s", eventFile, dir, e);
        }
    }

    /**
     * Returns true when the event was applied and false when its files belong in the failed
     * folder. Exceptions from the data store or from a NetCDF import propagate to importArchive.
     * Records are looked up by event id, so several stored events with the same id are reconciled
     * here.
     */
    private boolean importHistoricalEvent(File eventFile) throws Exception {
        Event event = EventReader.readEvent(eventFile);
        if (event == null) {
            return false;
        }

        HistoricalEvents historicalEvents = dataStore.getRuns().getHistoricalEvents();
        HistoricalEvent[] historicalEventArr = historicalEvents.findByEventId(event.getId());

        // An inactive event hides every stored record with its id and counts as a success without
        // needing a data folder or id mapping; with no stored record, nothing changes.
        if (!event.isActive()) {
            for (int i = 0; i < historicalEventArr.length; i++) {
                historicalEvents.markInvisible(historicalEventArr[i]);
            }
            return true;
        }

        // Duplicates are reduced to the first record: with three matches, records 1 and 2 are
        // hidden and record 0 is updated below. This happens before the checks that follow, so it
        // stays in effect even when the event then fails.
        if (historicalEventArr.length > 1) {
            for (int i = 1; i < historicalEventArr.length; i++) {
                historicalEvents.markInvisible(historicalEventArr[i]);
            }
        }

        File eventDir = new File(eventFile.getParentFile(), FileUtils.getNameWithoutExt(eventFile));
        if (!eventDir.exists()) {
            log.error("Directory for historical event missing " + eventDir);
            return false;
        }

        currentEventPeriod = event.getPeriod();
        Parameters parameters = getInternalParameters(event);
        // Ids the id map does not know are dropped silently; the event fails only when none of its
        // ids map.
        if (parameters.isEmpty()) {
            log.error("All parameter ids are unknown\n"+eventFile);
            return false;
        }

        Locations locations = getLocations(event);
        if (locations.isEmpty()) {
            log.error("All locations ids are unknown\n"+eventFile);
            return false;
        }

        // The record is written before any NetCDF file is imported, so a failure during the walk
        // leaves the new or updated record in place.
        if (historicalEventArr.length == 0) {
            historicalEvents.add(taskRunDescriptor.getSystemActivityDescriptor(),
                    event.getId(),
                    event.getName(),
                    event.getDescription(),
                    event.getPeriod(),
                    event.getCreationTime(),
                    parameters,
                    locations);
        } else {
            historicalEvents.update(historicalEventArr[0],
                    event.getName(),
                    event.getDescription(),
                    event.getPeriod(),
                    parameters,
                    locations);
        }

        // Walks the data folder recursively and imports each .nc file, matched case-insensitively.
        // Each file's value type comes from the metaData.xml in its own directory, which is read
        // again for every file. Files with unreadable metadata or no matching entry are logged and
        // skipped.
        Files.walkFileTree(eventDir.toPath(), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                File ncFile = file.toFile();

                if (!"nc".equalsIgnoreCase(FileUtils.getFileExt(ncFile))) {
                    return FileVisitResult.CONTINUE;
                }

                File metaDataFile = new File(ncFile.getParent(), "metaData.xml");
                ObservedMetaData metaData = MetaDataReader.readMetaData(metaDataFile);
                if (metaData == null) {
                    log.error("It was not possible to read the metadata file:" + metaDataFile);
                    return FileVisitResult.CONTINUE;
                }
                ValueType valueType = determineValueType((NetcdfMetaData) metaData, ncFile);
                if (valueType == null) {
                    log.error("It was not possible to determine the value type of file:" + metaDataFile);
                    return FileVisitResult.CONTINUE;
                }

                try {
                    netcdfArchiveFileImporter.importNetcdfFile(ncFile,
                            valueType,
                            currentEventPeriod,
                            event.getTimeStep(),
                            event.getParameterIds(),
                            event.getLocationIds(),
                            null);
                    return FileVisitResult.CONTINUE;
                } catch (IOException ex) {
                    throw ex;
                } catch (Exception exc) {
                    // visitFile may only throw IOException, so other import failures are wrapped
                    // in one. walkFileTree rethrows it, which ends the walk and fails this event
                    // through importArchive's catch.
                    throw new IOException(exc);
                }
            }
        });

        return true;
    }

    /**
     * Maps each external location id through idMap, reusing one ExternalId whose location id is
     * replaced on each pass. A fresh InternalIds for each id collects only that id's matches. The
     * set merges locations reached from several ids, and an id that maps to nothing adds nothing.
     */
    private Locations getLocations(Event event) {
        Set locations = new HashSet();
        List<String> locationIdList = Arrays.asList(event.getLocationIds());

        ExternalIds externalIds = new ExternalIds();
        ExternalId externalId = externalIds.add();
        for (String locationId : locationIdList) {
            InternalIds internalIds = new InternalIds();
            externalId.setLocationId(locationId);
            idMap.toInternal(externalId, null, internalIds);
            for (int i = 0; i < internalIds.size(); i++) {
                locations.add(internalIds.get(i).getLocation());
            }
        }

        return LocationUtils.asList(locations);
    }

    /**
     * Same mapping as getLocations, but for parameter ids; the ExternalId carries only a parameter
     * id.
     */
    private Parameters getInternalParameters(Event event)  {
        Set parameters = new HashSet();
        List<String> parameterList = Arrays.asList(event.getParameterIds());
        ExternalIds externalIds = new ExternalIds();
        ExternalId externalId = externalIds.add();
        for (String parameterId : parameterList) {
            InternalIds internalIds = new InternalIds();
            externalId.setParameterId(parameterId);
            idMap.toInternal(externalId, null, internalIds);
            for (int i = 0; i < internalIds.size(); i++) {
                parameters.add(internalIds.get(i).getParameter());
            }
        }

        return ParameterUtils.asList(parameters);
    }
}
