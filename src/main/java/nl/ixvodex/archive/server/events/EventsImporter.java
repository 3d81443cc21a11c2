/*
 * Imports one batch of event files into the archive. It picks a subdirectory of the import folder,
 * loads its events and the events already in the archive, and writes each new event into its area
 * folder, replacing an existing event with the same id. The batch folder is then moved into a
 * uniquely named backup folder, and every area folder of the archive is zipped.
 * handleSingleNewEvent moves attachments when an event changes area, and updateAttachments deletes
 * attachment files the event no longer lists. The two sets are instance state, cleared at the
 * start of each import.
 */
package nl.ixvodex.archive.server.events;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventWriter;
import nl.ixvodex.archive.util.events.EventsLoader;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class EventsImporter {

    private static final Logger log = Logger.getLogger(EventsImporter.class);
    private Set<Event> newEvents = new HashSet<Event>();
    private Set<Event> existingEvents = new HashSet<Event>();

    /**
     * Linear scan by id; returns the first match, or null when no event has that id.
     */
    private static Event findEvent(String id, Set<Event> existingEvents) {
        for (Event event : existingEvents) {
            if (TextUtils.equals(id, event.getId()))
                return event;
        }
        return null;
    }

    public void importEvents(File eventsFolder, File importFolder, File backupFolder) throws Exception {

        newEvents.clear();
        existingEvents.clear();

        File[] importFolderList = importFolder.listFiles();
        if (importFolderList == null || importFolderList.length == 0)
            return;

        File latestFolder = findLatestFolder(importFolderList);
        if (latestFolder == null){
            log.info("Nothing to import found at "+importFolder);
            return;
        }

        log.info("Import folder detected, start importing events from folder: " + latestFolder);

        // Load the events
        EventsLoader eventsLoader = new EventsLoader();
        eventsLoader.loadEvents(latestFolder, true, true);
        newEvents = eventsLoader.getEvents();

        eventsLoader.loadEvents(eventsFolder, false, false);
        existingEvents = eventsLoader.getEvents();

        log.info("Found " + newEvents.size() + " new events");

        // Loop through the new events
        try {
            for (Event newEvent : newEvents) {
                handleSingleNewEvent(eventsFolder, newEvent, existingEvents);
            }
        } catch (Interruption e) {
            throw e;
        } catch (Throwable e) {
            log.error("Error while processing the events " + e);

        }

        // Backup the current set.
        // First find a nice name
        File backupFolderForCurrentSet = new File(backupFolder, latestFolder.getName());
        // A name clash gets a numbered suffix, e.g. existing "backup/batchA" gives
        // "backup/batchA.1", then ".2", and so on.
        if (backupFolderForCurrentSet.exists()) {
            backupFolderForCurrentSet = getUniqueFolder(backupFolderForCurrentSet);
        }
        Files.createDirectories(backupFolderForCurrentSet.toPath());
        FileUtils.move(latestFolder, backupFolderForCurrentSet, StandardCopyOption.REPLACE_EXISTING);

        log.info("Files are backuped to folder" + backupFolderForCurrentSet);

        // The batch folder should be gone after the move; if it is not, it is only reported.
        if (latestFolder.exists()) {
            log.error("The folder " + latestFolder + " still exists after processing of these events. Remove this folder manually");
        }

        // zip the content of each area folder
        File[] areaFolders = eventsFolder.listFiles();
        // listFiles returns null when eventsFolder is not a readable directory.
        if(areaFolders == null)return;
        for(File areaFolder : areaFolders)
            ArchiveUtil.zipAreaFolder(areaFolder);

    }

    private static File getUniqueFolder(File folder) throws Exception {

        // Tries suffixes 1 to 99 only; if all exist, the exception aborts the import after the
        // events were already written.
        for (int i = 1; i < 100; i++) {
            File file = new File(folder + "." + i);
            if (!file.exists())
                return file;
        }
        throw new Exception("Cannot create a unique folder");
    }

    /**
     * Picks the directory with the smallest lastModified, so each call processes the oldest
     * subdirectory; plain files are ignored, and on a tie the first in listing order wins.
     */
    private static File findLatestFolder(File[] importFolderList) {
        File latestFolder = null;
        for (File file : importFolderList) {
            if (file.isDirectory()) {
                if (latestFolder == null || file.lastModified() < latestFolder.lastModified())
                    latestFolder = file;
            }
        }
        if (latestFolder == null) {
            return null;
        } else {
            return latestFolder;
        }
    }

    /**
     * Order matters: the old event file is deleted first, then attachments are moved if the area
     * changed, then the copy in the archive is built, its attachments are pruned, and it is
     * written. Any exception is logged per event and not rethrown.
     */
    public static void handleSingleNewEvent(File eventsFolder, Event newEvent, Set<Event> existingEvents) {
        try {

            Event existingEvent = findEvent(newEvent.getId(), existingEvents);
            if (existingEvent != null) {
                log.info("existing file found for event with id:" + newEvent.getId() + " and name " + newEvent.getName());
                // There already exists an event with this id, delete the event!
                Files.delete(existingEvent.getFile().toPath());
            }

            // The folder of the area
            File areaFolder = new File(eventsFolder + File.separator + newEvent.getAreaId());
            Files.createDirectories(areaFolder.toPath());
            // The file of the new event in directory of archive
            File eventFile = new File(areaFolder, existingEvent!=null?existingEvent.getFile().getName():newEvent.getFile().getName());

            if (existingEvent != null && !TextUtils.equals(newEvent.getAreaId(), existingEvent.getAreaId())) {
                // the event is moved to another area, move the attachment to the new area folder
                log.info("Event is " + newEvent.getId() + " is moved to another area!");
                File existingAttachmentFolder = existingEvent.getAttachmentDirectory();
                // The attachment folder is moved only if it exists; otherwise there is nothing to
                // carry over.
                if (existingAttachmentFolder.exists()) {
                    Files.createDirectories(newEvent.getAttachmentDirectory().toPath());
                    FileUtils.move(existingAttachmentFolder, newEvent.getAttachmentDirectory(), StandardCopyOption.REPLACE_EXISTING);
                }

            }

            // Create a new event file in the directory of the archive.
            Event newEventInArchive = newEvent.copyFromEvent(eventFile);
            log.info("Start writing updated event to file:" + newEventInArchive.getFile().getAbsolutePath());

            updateAttachments(newEventInArchive);

            log.info("Start writing updated event to file:" + newEventInArchive.getFile().getAbsolutePath());

            newEventInArchive.setChangedOrNew(false);
            EventWriter.write(newEventInArchive);

        } catch (Exception e) {
            log.error("An error occurred while processing event " + newEvent.getName(), e);
        }
    }


    /**
     * Works in two passes: first it deletes files in the attachment directory that match none of
     * the event's attachment names, then it rebuilds the event's attachment list from the files
     * left on disk.
     */
    private static void updateAttachments(Event newEvent) throws IOException {
        // remove unused attachments.
        File attachmentDirectory = newEvent.getAttachmentDirectory();
        File[] files = attachmentDirectory.listFiles();
        if (files != null) {
            for(File attachment : files) {
                // Only the last name element of the relative file is compared below.
                File relativeFile = ArchiveUtil.getRelativeFile(attachment, newEvent.getFile().getParentFile());
                boolean found = false;
                for (String attachmentName : newEvent.getAttachments()) {
                    // Every occurrence of the event id is removed, and then the first character is
                    // dropped, e.g. "E42/photo.jpg" becomes "photo.jpg"; a name equal to the id
                    // alone leaves an empty string, and substring then throws.
                    String attachmentNameWithFolder = attachmentName.replace(newEvent.getId(), "");
                    attachmentNameWithFolder = attachmentNameWithFolder.substring(1);
                    if (TextUtils.equals(relativeFile.getName(), attachmentNameWithFolder))
                        found = true;
                }
                if (!found) {
                    log.info("Deleting attachment " + attachment);
                    Files.delete(attachment.toPath());
                }
            }

        }

        // The directory is listed again after the deletions so the rebuilt list matches what is on
        // disk.
        files = attachmentDirectory.listFiles();
        newEvent.removeAttachments();
        if (files != null) {
            for (File attachment : files) {
                newEvent.addAttachment(attachment);
            }
        }
    }
}
