/*
 * Imports historical events from XML files in a configured folder into the data store's run data.
 * Each event XML has a sibling directory with the same base name that holds NetCDF files and their
 * metaData.xml files. importArchive lists the XML files and calls importHistoricalEvent for each
 * one. That call adds, updates or hides HistoricalEvent records, maps external parameter and
 * location ids through the configured id map, and feeds every .nc file to a
 * NetcdfArchiveFileImporter. Each event's XML and directory are then moved to the backup or the
 * failed folder, and whatever is still in the import folder is finally passed to
 * FileUtils.deleteIfExists.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers;

import java.io.File;
import java.io.IOException;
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
import nl.ixvodex.fews.system.data.externaldatasource.importers.NetcdfArchiveFileImporter;
import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.HistoricalEvents;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Each instance is bound to one config element and one task run; importArchive processes the whole
 * folder in one call.
 */
public class HistoricalEventsArchiveImporter implements ArchiveImporter {

    private static final Logger log = LogManager.getLogger();
    private final File importFolder;
    /**
     * Optional target for events that imported; null means processed files are not moved.
     */
    private File backupFolder = null;
    /**
     * Optional target for events that failed; null means failed files are not moved.
     */
    private File failedFolder = null;
    private final NetcdfArchiveFileImporter netcdfArchiveFileImporter;
    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Holds the period of the event being imported so the file visitor in importHistoricalEvent
     * can read it; it is overwritten for each event.
     */
    private Period currentEventPeriod = null;
    /**
     * Translates the external parameter and location ids written in event files to internal ones.
     */
    private IdMap idMap = null;

    public HistoricalEventsArchiveImporter(ImportHistoricalEventsComplexType importHistoricalEventsComplexType, DataStore dataStore,
                                           TaskRunDescriptor taskRunDescriptor) throws Exception {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        // initFolder also sets backupFolder and failedFolder, so both are known before
        // importArchive runs.
        importFolder = initFolder(importHistoricalEventsComplexType);
        // Imported NetCDF data is attributed to this task run's system activity and time0.
        netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(dataStore, taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor.getTime0(), true, taskRunDescriptor.getRunTime().getRegionConfig());
        idMap = taskRunDescriptor.getRunTime().getIdMap(importHistoricalEventsComplexType.getIdMapId());
    }

    /**
     * Returns the import folder and fills the optional backup and failed folders; any configured
     * folder that is a relative path stops construction with a config error.
     */
    private File initFolder(ImportHistoricalEventsComplexType importHistoricalEventsComplexType) throws Exception {
        File importFolder = new File(importHistoricalEventsComplexType.getImportFolder());
        if (!importFolder.isAbsolute())
            throw new Exception("Config.Error: Configure an absolute directory for " + importFolder);

        if (importHistoricalEventsComplexType.getBackupFolder() != null) {
            backupFolder = new File(importHistoricalEventsComplexType.getBackupFolder());
            if (!backupFolder.isAbsolute()) {
                throw new Exception("Config.Error: Configure an absolute directory for " + backupFolder);
            }
        }

        if (importHistoricalEventsComplexType.getFailedFolder() != null) {
            failedFolder = new File(importHistoricalEventsComplexType.getFailedFolder());
            if (!failedFolder.isAbsolute()) {
                throw new Exception("Config.Error: Configure an absolute directory for " + failedFolder);
            }
        }
        return importFolder;
    }

    /**
     * The XML files are processed in the order listFiles returns them, and a failing event is
     * logged and moved without stopping the loop.
     */
    public void importArchive() throws Exception {

        // listFiles returns null when the folder is missing or cannot be read, and the method then
        // does nothing.
        File[] files = importFolder.listFiles(FileUtils.getExtFilter("xml"));
        if (files == null) {
            log.error("Import folder " + importFolder + " does not exists!");
            return;
        }


        for (int i = 0; i < files.length; i++) {
            // Files that EventReader cannot turn into an event are neither imported nor moved
            // here.
            Event event = EventReader.readEvent(files[i]);
            if (event == null)
                continue;
            try {
                // A false result means the event was rejected without an exception (missing
                // directory, or no known parameters or locations) and goes to the failed folder.
                File targetFolder = importHistoricalEvent(files[i]) ? backupFolder : failedFolder;
                moveEventFiles(files[i], targetFolder, event);
            } catch (Exception e) {
                // Exceptions include those raised while importing NetCDF files, after the event
                // record may already have been added or updated.
                log.error("Failed to import event " + files[i].getName(), e);
                moveEventFiles(files[i], failedFolder, event);
            } finally {
                log.info("Event " + files[i].getName() + " is successfully imported");
            }
        }

        // Sweeps the import folder after the loop; anything still there, including events left in
        // place because no target folder is configured, is handed to FileUtils.deleteIfExists.
        File[] allFiles = importFolder.listFiles();
        if (allFiles == null) {
            return;
        }
        // A delete error is logged for that entry and the loop goes on with the next one.
        for (File file : allFiles) {
            try {
                if (file.exists()) {
                    FileUtils.deleteIfExists(file);
                }
            } catch (IOException e) {
                log.error("It was not possible to delete file " + file.getAbsolutePath(), e.getMessage());
            }
        }
    }

    /**
     * Finds the value type by comparing each metadata entry's url with the NetCDF file's plain
     * name, for example "waterlevel.nc"; it returns null when no entry matches.
     */
    private static ValueType determineValueType(NetcdfMetaData netcdfMetaData, File ncdFile) {
        for (int i = 0; i < netcdfMetaData.netcdfFileCount(); i++) {
            // Only the name is compared, so a url holding a path never matches.
            if (netcdfMetaData.getNetcdf(i).getUrl().equals(ncdFile.getName())) {
                return netcdfMetaData.getNetcdf(i).getValueType();
            }
        }
        return null;
    }

    /**
     * Moves the event XML and then its same-named directory; any failure is logged and never
     * thrown, so the import loop carries on.
     */
    private static void moveEventFiles(File eventFile, File targetFolder, Event event) {

        // An unconfigured target folder leaves the files where they are.
        if (targetFolder == null)
            return;

        if (!targetFolder.exists()) {
            log.error("Folder " + targetFolder + " does not exist");
            return;
        }
        if (!targetFolder.isDirectory()) {
            log.error("Folder " + targetFolder + " is a file and not a directory");
            return;
        }

        try {
            // Existing files of the same name in the target are replaced, so importing an event
            // again overwrites its earlier backup.
            FileUtils.moveToDirectory(eventFile, targetFolder, StandardCopyOption.REPLACE_EXISTING);
            // Here the event directory is found by the XML file name without its extension.
            File eventDirectory = new File(eventFile.getParentFile(), FileUtils.getNameWithoutExt(eventFile));

            // An event without a directory still has its XML moved.
            if (!eventDirectory.exists()) {
                log.info("Event folder for event " + eventDirectory + " not found");
                return;
            }
            // The directory path is built from the XML's old parent, which is still the import
            // folder even though the XML has moved.
            FileUtils.moveToDirectory(eventDirectory, targetFolder, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            log.error("Error when trying to move event " + eventFile + " to directory " + targetFolder, e);
        }
    }

    /**
     * Returns true when the event was stored or hidden and false when it was rejected; NetCDF
     * errors come out as exceptions.
     */
    private boolean importHistoricalEvent(File eventFile) throws Exception {

        Event event = EventReader.readEvent(eventFile);

        if (event == null)
            return false;

        HistoricalEvents historicalEvents = dataStore.getRuns().getHistoricalEvents();
        HistoricalEvent[] existingHistoricalEvents = historicalEvents.findByEventId(event.getId());

        // An inactive event hides every stored record with its id and counts as a success, so its
        // files go to the backup folder.
        if (!event.isActive()) {
            for (int i = 0; i < existingHistoricalEvents.length; i++) {
                historicalEvents.markInvisible(existingHistoricalEvents[i]);
            }
            return true;
        }

        // Only the first stored record with this id is kept and updated; any others are hidden, so
        // one event id leaves one visible record.
        if (existingHistoricalEvents.length > 1) {
            for (int i = 1; i < existingHistoricalEvents.length; i++)
                historicalEvents.markInvisible(existingHistoricalEvents[i]);
        }

        // The data directory is the XML name without extension, for example events/storm1.xml uses
        // events/storm1.
        File eventDirectory = new File(eventFile.getParentFile(), FileUtils.getNameWithoutExt(eventFile));
        if (!eventDirectory.exists()) {
            log.error("Directory for historical event missing " + eventDirectory);
            return false;
        }
        // Must be set before the tree walk, whose visitor reads it.
        currentEventPeriod = event.getPeriod();

        // An event is rejected when none of its parameter ids, or none of its location ids, maps
        // to an internal id.
        Parameters properties = getInternalParameters(event);
        if (properties.isEmpty()) {
            log.error("All parameter ids are unknown\n" + eventFile);
            return false;
        }

        Locations locations = getLocations(event);
        if (locations.isEmpty()) {
            log.error("All locations ids are unknown\n" + eventFile);
            return false;
        }

        // A new event id creates a record with the event's creation time; otherwise the kept
        // record gets the new name, description, period, parameters and locations.
        if (existingHistoricalEvents.length == 0) {
            historicalEvents.add(taskRunDescriptor.getSystemActivityDescriptor(),
                    event.getId(),
                    event.getName(),
                    event.getDescription(),
                    event.getPeriod(),
                    event.getCreationTime(),
                    properties, locations);

        } else {
            historicalEvents.update(existingHistoricalEvents[0],
                    event.getName(),
                    event.getDescription(),
                    event.getPeriod(),
                    properties, locations);
        }

        // Only import the netcdf files in this activity
        Files.walkFileTree(eventDirectory.toPath(), new SimpleFileVisitor<Path>() {
            // Visits every file below the event directory, subfolders included, and skips all that
            // are not .nc files.
            @Override
            public FileVisitResult visitFile(Path path, BasicFileAttributes attrs) throws IOException {
                File ncdFile = path.toFile();
                if (!"nc".equalsIgnoreCase(FileUtils.getFileExt(ncdFile)))
                    return FileVisitResult.CONTINUE;
                // Each NetCDF file is described by the metaData.xml in its own directory, so files
                // in different subfolders can use different metadata.
                File observeMetaDataFile = new File(ncdFile.getParent(), "metaData.xml");

                ObservedMetaData observedMetaData = MetaDataReader.readMetaData(observeMetaDataFile);
                if (observedMetaData == null) {
                    log.error("It was not possible to read the metadata file:" + observeMetaDataFile);
                    return FileVisitResult.CONTINUE;
                }

                // A file with unreadable metadata or no matching entry is logged and skipped, and
                // the walk goes on.
                ValueType valueType = determineValueType((NetcdfMetaData) observedMetaData, ncdFile);
                if (valueType == null) {
                    log.error("It was not possible to determine the value type of file:" + observeMetaDataFile);
                    return FileVisitResult.CONTINUE;
                }
                try {
                    // The external parameter and location ids from the event file are passed as
                    // they are, along with the event's period and time step.
                    netcdfArchiveFileImporter.importNetcdfFile(ncdFile, valueType, currentEventPeriod, event.getTimeStep(), event.getParameterIds(), event.getLocationIds(), null);
                    return FileVisitResult.CONTINUE;
                } catch (IOException ioe) {
                    // visitFile may only throw IOException, so other exceptions are wrapped;
                    // either ends the walk and reaches importArchive's catch.
                    throw ioe;
                } catch (Exception e) {
                    throw new IOException(e);
                }
            }
        });

        // Reached only when every visited file was imported or skipped.
        return true;
    }

    /**
     * Maps each external location id through the id map and collects the distinct internal
     * locations; ids with no mapping add nothing.
     */
    private Locations getLocations(Event event) {
        Set locations = new HashSet();
        List<String> externalLocationIds = Arrays.asList(event.getLocationIds());

        // A single ExternalId is reused, with its location id replaced for each external id before
        // the lookup.
        ExternalIds externalIds = new ExternalIds();
        ExternalId externalId = externalIds.add();
        for (String externalLocationId : externalLocationIds) {
            // A fresh InternalIds per id keeps earlier results from being counted again, and the
            // set removes locations that several ids map to.
            InternalIds internalIds = new InternalIds();
            externalId.setLocationId(externalLocationId);
            idMap.toInternal(externalId, internalIds);
            for (int i = 0; i < internalIds.size(); i++) {
                locations.add(internalIds.get(i).getLocation());
            }
        }
        return LocationUtils.asList(locations);
    }

    /**
     * Works like getLocations but sets the parameter id and collects the distinct internal
     * parameters.
     */
    private Parameters getInternalParameters(Event event) {
        Set parameters = new HashSet();
        List<String> externalParameterIds = Arrays.asList(event.getParameterIds());

        ExternalIds externalIds = new ExternalIds();
        ExternalId externalId = externalIds.add();
        for (String externalParameterId : externalParameterIds) {
            InternalIds internalIds = new InternalIds();
            externalId.setParameterId(externalParameterId);
            idMap.toInternal(externalId, internalIds);
            for (int i = 0; i < internalIds.size(); i++) {
                parameters.add(internalIds.get(i).getParameter());
            }
        }
        return ParameterUtils.asList(parameters);
    }
}
