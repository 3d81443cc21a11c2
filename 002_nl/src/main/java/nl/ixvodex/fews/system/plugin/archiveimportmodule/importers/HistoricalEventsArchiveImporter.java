/*
 * Imports historical events from a folder of event xml files into the data store. For each
 * readable event, its parameter and location ids are mapped to internal ones through the
 * configured id map, and a historical event record is added or updated. The netcdf files under the
 * folder that shares the xml's base name are then walked and imported. Afterwards the xml and its
 * folder are moved to the backup folder on success or the failed folder otherwise, and whatever
 * remains in the import folder is deleted. The visitor reads the period that importHistoricalEvent
 * stores just before the walk, so that field has to be set first.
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
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterUtils;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.runs.HistoricalEvent;
import nl.ixvodex.fews.system.data.runs.HistoricalEvents;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;

public class HistoricalEventsArchiveImporter implements ArchiveImporter {
    private static final Logger log = Logger.getLogger(HistoricalEventsArchiveImporter.class);

    private final File importFolder;
    /**
     * Null when not configured. moveEventFiles then leaves the event in place, and the cleanup at
     * the end of importArchive deletes it.
     */
    private File backupFolder = null;
    private File failedFolder = null;

    private final NetcdfArchiveFileImporter netcdfArchiveFileImporter;
    private final DataStore dataStore;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Period of the event being imported. importHistoricalEvent writes it before walking the event
     * folder, and ImportEventFileVisitor reads it for every netcdf file in that walk.
     */
    private Period currentEventPeriod = null;
    /**
     * Resolved once in the constructor and shared by getLocations and getInternalParameters for
     * every event.
     */
    private IdMap idMap = null;

    public HistoricalEventsArchiveImporter(ImportHistoricalEventsComplexType importHistoricalEvents, DataStore dataStore, TaskRunDescriptor taskRunDescriptor) throws Exception {
        this.dataStore = dataStore;
        this.taskRunDescriptor = taskRunDescriptor;
        // initFolder also fills backupFolder and failedFolder as a side effect, so it must run
        // before any event is moved.
        this.importFolder = initFolder(importHistoricalEvents);
        // One netcdf importer is built here and reused for every event and every file in the run.
        this.netcdfArchiveFileImporter = new NetcdfArchiveFileImporter(dataStore, taskRunDescriptor.getSystemActivityDescriptor(), taskRunDescriptor.getTime0(), true, taskRunDescriptor.getRunTime().getRegionConfig());
        this.idMap = taskRunDescriptor.getRunTime().getIdMap(importHistoricalEvents.getIdMapId());
    }

    /**
     * Only absolute paths are accepted; a relative import, backup or failed folder throws a
     * Config.Error exception from the constructor. The optional folders stay null when absent.
     */
    private File initFolder(ImportHistoricalEventsComplexType importHistoricalEvents) throws Exception {
        final File importFolder = new File(importHistoricalEvents.getImportFolder());
        if (!importFolder.isAbsolute()) {
            throw new Exception("Config.Error: Configure an absolute directory for " + importFolder);
        }
        if (importHistoricalEvents.getBackupFolder() != null) {
            backupFolder = new File(importHistoricalEvents.getBackupFolder());
            if (!backupFolder.isAbsolute()) {
                throw new Exception("Config.Error: Configure an absolute directory for " + backupFolder);
            }
        }
        if (importHistoricalEvents.getFailedFolder() != null) {
            failedFolder = new File(importHistoricalEvents.getFailedFolder());
            if (!failedFolder.isAbsolute()) {
                throw new Exception("Config.Error: Configure an absolute directory for " + failedFolder);
            }
        }
        return importFolder;
    }

    @Override
    public void importArchive() throws Exception {
        // Only xml files directly inside the import folder count as events. listFiles returns null
        // when the folder is missing or is not a directory, and that ends the import with only a
        // log line.
        File[] events = importFolder.listFiles(FileUtils.getExtFilter("xml"));
        if (events == null) {
            log.error("Import folder " + importFolder + " does not exists!");
            return;
        }
        for (int i = 0; i < events.length; i++) {
            Event event = EventReader.readEvent(events[i]);
            // An unreadable event is skipped without a move, so the cleanup below removes its
            // files.
            if (event == null) {
                continue;
            }
            try {
                File file = events[i];
                // A true result from importHistoricalEvent sends the event to the backup folder,
                // and a false one to the failed folder; either folder may be null.
                File targetFolder = importHistoricalEvent(file) ? backupFolder : failedFolder;
                moveEventFiles(file, targetFolder, event);
            } catch (Exception e) {
                log.error("Failed to import event " + events[i].getName(), e);
                // An exception from the import also routes the event to the failed folder. Moving
                // never throws, because moveEventFiles catches its own errors.
                moveEventFiles(events[i], failedFolder, event);
            } finally {
                log.info("Event " + events[i].getName() + " is successfully imported");
            }
        }
        // Everything still in the import folder after the loop is deleted: events without a target
        // folder, unreadable events and any other files. A failed delete is only logged.
        File[] delete = importFolder.listFiles();
        if (delete == null) {
            return;
        }
        for (File f : delete) {
            try {
                FileUtils.deleteIfExists(f);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        }
    }

    /**
     * Compares each listed url with the bare file name, exact and case-sensitive, and returns the
     * first match's value type. It returns null when no entry matches.
     */
    private static ValueType determineValueType(NetcdfMetaData netcdfMetaData, File file) {
        for (int index = 0; index < netcdfMetaData.netcdfFileCount(); index++) {
            if (netcdfMetaData.getNetcdf(index).getUrl().equals(file.getName()))
                return netcdfMetaData.getNetcdf(index).getValueType();
        }
        return null;
    }

    /**
     * Moves the event xml and then its same-named folder into targetFolder, replacing existing
     * entries. A null target does nothing; a missing target, or one that is not a directory, is
     * logged. Move errors are logged, not thrown.
     */
    private static void moveEventFiles(File importEventDirectory, File targetFolder, Event event) {
        if (targetFolder == null) {
            return;
        }
        if (!targetFolder.exists()) {
            log.error("Folder " + targetFolder + " does not exist");
            return;
        }
        if (!targetFolder.isDirectory()) {
            log.error("Folder " + targetFolder + " is a file and not a directory");
            return;
        }
        try {
            FileUtils.moveToDirectory(importEventDirectory, targetFolder, StandardCopyOption.REPLACE_EXISTING);
            // A File object is only a path, so after the move getParentFile still gives the import
            // folder. The event folder is looked up by the xml name without its extension.
            final File eventFolder = new File(importEventDirectory.getParentFile(), FileUtils.getNameWithoutExt(importEventDirectory));
            // An event without a data folder is still moved; only the folder step is skipped.
            if (!eventFolder.exists()) {
                log.info("Event folder for event " + eventFolder + " not found");
                return;
            }
            FileUtils.moveToDirectory(eventFolder, targetFolder, StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            log.error("Error when trying to move event " + importEventDirectory + " to directory " + targetFolder, e);
        }
    }

    /**
     * Returns true when the event was stored, or when an inactive event was hidden. Returns false
     * when the event can't be read, its folder is missing, or no parameter or location id maps to
     * an internal one.
     */
    private boolean importHistoricalEvent(File xmlFile) throws Exception {
        final Event event = EventReader.readEvent(xmlFile);
        if (event == null) {
            return false;
        }
        final HistoricalEvents historicalEvents = dataStore.getRuns().getHistoricalEvents();
        // All stored events carrying this event id; there may be none, one or several.
        final HistoricalEvent historicalEvents0[] = historicalEvents.findByEventId(event.getId());
        // An inactive event hides every stored copy and counts as success. No data folder is
        // needed and no data is imported.
        if (!event.isActive()) {
            for (int i = 0; i < historicalEvents0.length; i++) {
                historicalEvents.markInvisible(historicalEvents0[i]);
            }
            return true;
        }
        // Keeps only the first stored match and hides the rest, so for example three matches leave
        // one visible record, which is updated below.
        if (historicalEvents0.length > 1) {
            for (int i = 1; i < historicalEvents0.length; i++) {
                historicalEvents.markInvisible(historicalEvents0[i]);
            }
        }

        // The data folder sits next to the xml and is named by its base name, so event1.xml pairs
        // with event1.
        final File eventDirectory = new File(xmlFile.getParentFile(), FileUtils.getNameWithoutExt(xmlFile));
        if (!eventDirectory.exists()) {
            log.error("Directory for historical event missing " + eventDirectory);
            return false;
        }
        // Set before the parameter and location checks and before the walk, because the visitor
        // reads it for each netcdf file.
        currentEventPeriod = event.getPeriod();
        final Parameters parameters = getInternalParameters(event);
        // Parameters are checked before locations, and nothing is stored unless at least one id of
        // each kind maps to an internal one.
        if (parameters.isEmpty()) {
            log.error("All parameter ids are unknown\n" + xmlFile);
            return false;
        }
        final Locations locations = getLocations(event);
        if (locations.isEmpty()) {
            log.error("All locations ids are unknown\n" + xmlFile);
            return false;
        }
        // A new record takes the id and creation time from the xml. An existing record keeps both
        // and gets only the name, description, period, parameters and locations.
        if (historicalEvents0.length == 0) {
            historicalEvents.add(taskRunDescriptor.getSystemActivityDescriptor(), event.getId(), event.getName(), event.getDescription(), event.getPeriod(), event.getCreationTime(), parameters, locations);
        } else {
            historicalEvents.update(historicalEvents0[0], event.getName(), event.getDescription(), event.getPeriod(), parameters, locations);
        }
        // Walks every subdirectory. An IOException from the visitor ends the walk and reaches
        // importArchive, which moves the event to the failed folder even though its record was
        // already added or updated above.
        Files.walkFileTree(eventDirectory.toPath(), new ImportEventFileVisitor(event));
        return true;
    }

    /**
     * Maps each external location id through idMap; one external id may give several internal
     * locations. The set drops duplicates, and unknown ids add nothing, so an empty result means
     * no id was known.
     */
    private Locations getLocations(Event event) {
        final Set<Location> internalLocations = new HashSet<>();
        final List<String> externalLocations = Arrays.asList(event.getLocationIds());
        // A single ExternalId is reused, and only its location id is changed on each pass.
        final ExternalId externalId = new ExternalIds().add();
        for (String extLocation : externalLocations) {
            final InternalIds internalIds = new InternalIds();
            externalId.setLocationId(extLocation);
            idMap.toInternal(externalId, internalIds);
            for (int i = 0; i < internalIds.size(); i++) {
                internalLocations.add(internalIds.get(i).getLocation());
            }
        }
        return LocationUtils.asList(internalLocations);
    }

    /**
     * Same mapping as getLocations, but for parameter ids, reusing one ExternalId with only its
     * parameter id set.
     */
    private Parameters getInternalParameters(Event event) {
        final Set<Parameter> internalParameters = new HashSet<>();
        final List<String> externalParameters = Arrays.asList(event.getParameterIds());
        final ExternalId externalId = new ExternalIds().add();
        for (String extParameter : externalParameters) {
            final InternalIds internalIds = new InternalIds();
            externalId.setParameterId(extParameter);
            idMap.toInternal(externalId, internalIds);
            for (int i = 0; i < internalIds.size(); i++) {
                internalParameters.add(internalIds.get(i).getParameter());
            }
        }
        return ParameterUtils.asList(internalParameters);
    }

    /**
     * Imports each netcdf file found while walking an event folder, taking the value type from the
     * metaData.xml beside it. Files it can't describe are logged and skipped, so the walk carries
     * on.
     */
    private final class ImportEventFileVisitor extends SimpleFileVisitor<Path> {

        final Event event;

        public ImportEventFileVisitor(Event event) {
            this.event = event;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attr) throws IOException {
            final File ncFile = file.toFile();
            // Only files with an nc extension, in any case, are imported; all other files are
            // passed over.
            if (!"nc".equalsIgnoreCase(FileUtils.getFileExt(ncFile))) {
                return FileVisitResult.CONTINUE;
            }
            // Metadata is read again for every netcdf file, from the file named exactly
            // metaData.xml in that file's own directory.
            File metaDataFile = new File(ncFile.getParent(), "metaData.xml");

            ObservedMetaData rootMetaData = MetaDataReader.readMetaData(metaDataFile);

            if (rootMetaData == null) {
                log.error("It was not possible to read the metadata file:" + metaDataFile);
                return FileVisitResult.CONTINUE;
            }

            // The reader's result is cast to NetcdfMetaData; if it were another type, a
            // ClassCastException would escape the walk.
            ValueType valueTypeFile = determineValueType((NetcdfMetaData) rootMetaData, ncFile);
            if (valueTypeFile == null) {
                log.error("It was not possible to determine the value type of file:" + metaDataFile);
                return FileVisitResult.CONTINUE;
            }
            try {
                // Passes the event's external parameter and location ids, time step and stored
                // period along with the file's value type.
                netcdfArchiveFileImporter.importNetcdfFile(ncFile, valueTypeFile, currentEventPeriod, event.getTimeStep(), event.getParameterIds(), event.getLocationIds(), null);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // visitFile may throw only IOException, so other exceptions are wrapped to leave
                // the walk and reach importArchive.
                throw new IOException(e);
            }
            return FileVisitResult.CONTINUE;
        }
    }
}
