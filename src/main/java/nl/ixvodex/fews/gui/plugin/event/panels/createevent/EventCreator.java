/*
 * Validates the user's input for an event, asks for confirmation, and then either updates the
 * given event or builds and registers a new one in the catalogue. createEvent checks its fields in
 * a fixed order and returns null after the first failure, showing a message.
 * askForUserConfirmation queries the catalogue for events of the same catchment and type in the
 * time window and lists any others before asking yes or no. New events get an id from the current
 * virtual time and a file under the catalogue's events folder, per catchment.
 */
package nl.ixvodex.fews.gui.plugin.event.panels.createevent;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import javax.swing.JOptionPane;

import nl.ixvodex.archive.catalogue.ArchiveServer;
import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.fews.gui.plugin.event.Messages;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EventCreator {


    private static final Logger log = LogManager.getLogger();

    private final ArchiveServer catalogue;

    /**
     * Read from the catalogue once at construction; createEvent refuses to proceed when it is not
     * an existing directory.
     */
    private final File workFolder;

    public EventCreator(ArchiveServer catalogue) {
        this.catalogue = catalogue;
        workFolder = catalogue.getEventsFolder();

    }

    /**
     * Builds the header, then one line per returned event name, skipping the event being edited by
     * identity, then the footer, and returns the raw JOptionPane answer.
     */
    private static int askConfirmationWhenEventHasOverlap(Component parent, Event event, Event[] eventsWithOverlap, String header, String footer) {
            final StringBuilder message = new StringBuilder(50).append(header);
            for (Event event1 : eventsWithOverlap)
                if (event1 != event) message.append('\n').append(event1.getName());
            message.append('\n').append(footer);
            return JOptionPane.showConfirmDialog(parent, message.toString(), "", JOptionPane.YES_NO_OPTION);
    }


    /**
     * Static pass-through to ArchiveUtil.addAttachmentToEvent.
     */
    public static void addAttachmentToEvent(File fileName, Event event) throws IOException {
        ArchiveUtil.addAttachmentToEvent(fileName, event);
    }

    /**
     * Returns the updated event, the new event, or null when a check fails or the user declines.
     */
    public Event createEvent(Component parent, String name, String description, long startTime, long endTime, ArchiveEventType eventType,
                            String message, String overlapHeader, String overlapFooter, String[] locationIds, String[] parameterIds, Event event, String catchmentId, TimeStep timeStep) throws Exception {
        // Missing locations block only events whose type is historical; when eventType is null
        // this check is skipped so the null-type message below fires instead.
        if (locationIds == null || locationIds.length == 0) {
            if (eventType != null && eventType.isHistoricalEvent()) {
                JOptionPane.showMessageDialog(parent, Messages.get("Error.noParameterSelected"));
                return null;
            }
        }
        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(parent, Messages.get("Error.NoNameDefined"));
            return null;
        }

        if (eventType == null) {
            JOptionPane.showMessageDialog(parent, Messages.get("Error.NoEventTypeSelected"));
            return null;
        }

        // Equal times are rejected too, so an event must span at least one millisecond.
        if (startTime >= endTime) {
            JOptionPane.showMessageDialog(parent, Messages.get("Error.StartAfterEndTime"));
            return null;
        }

        if (catchmentId == null) {
            JOptionPane.showMessageDialog(parent, Messages.get("Error.NoCatchmentSelected"));
            return null;
        }

        // Confirmation comes before the folder check, so a user can confirm and still get null
        // with only a log entry.
        if (!askForUserConfirmation(parent, startTime, endTime, eventType, catchmentId, event, message, overlapHeader, overlapFooter)) {
            return null;
        }

        if (!workFolder.exists() || !workFolder.isDirectory()) {
            log.error("No directory found for the events");
            return null;
        }

        final FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss",
                TimeZoneUtils.GMT, Locale.US, null);


        // An edited event keeps its id; a new one gets the current virtual time in GMT as
        // yyyyMMddHHmmss, so the id has one-second resolution.
        String eventId = event != null ? event.getId() : fastDateFormat.format(VirtualTime.currentTimeMillis());
        final String eventNameAndPath = Event.getNameEventFile(eventId, catchmentId);
        // The file sits in a per-catchment subfolder of the work folder.
        final File eventFile = new File(workFolder + File.separator + catchmentId, eventNameAndPath);

        // Filled only from an existing event, and only the new-event branch reads it, so new
        // events start with an empty set.
        HashSet<String> attachments = new HashSet<String>();
        if (event != null) {
            Collections.addAll(attachments, event.getAttachments());
        }
        // Rounded to whole seconds and passed for both time arguments of the new event.
        long modificationTime = DateUtils.roundTimeToWholeSeconds(VirtualTime.currentTimeMillis());


        if (event != null) { // update
            // Updates the passed event through a static ArchiveServer call; that same object is
            // returned below.
            ArchiveServer.updateEvent(name, description, startTime, endTime, eventType.getId(), locationIds, parameterIds, event);
        } else {
            final Event newEvent = new Event(eventFile, eventId, name, description, modificationTime, modificationTime, startTime, endTime, catchmentId,
                    eventType.getId(), locationIds, parameterIds, attachments, true, true, timeStep);
            // Registered in the catalogue before it is returned.
            catalogue.addEvent(newEvent);
            return newEvent;
        }
        return event;
    }

    private boolean askForUserConfirmation(Component parent, long startTime, long endTime, ArchiveEventType eventType,
                                           String catchmentId, Event event, String message, String overlapHeader, String overlapFooter) {
        boolean creationIsConfirm;
        final Event[] eventsWithOverlap = catalogue.readEvents(null, null, catchmentId, eventType,
                startTime, endTime, false);

        // The overlap listing is skipped when no event is found or the only one found is the event
        // being edited, compared by identity; e.g. editing E with F also found gives two entries
        // and lists only F.
        boolean overlapMustBeChecked = !(eventsWithOverlap.length == 0 || (eventsWithOverlap.length == 1 && event == eventsWithOverlap[0]));
        int option;

        if (!overlapMustBeChecked) {
            // The plain confirmation uses the top window as parent, not the given parent
            // component.
            Window containing = WindowUtils.getContainingWindow(WindowUtils.findTopWindow());
            option = JOptionPane.showConfirmDialog(containing, message, "", JOptionPane.YES_NO_OPTION);
        } else {
            option = askConfirmationWhenEventHasOverlap(parent, event, eventsWithOverlap, overlapHeader, overlapFooter);
        }
        // OK_OPTION equals YES_OPTION, so Yes confirms; No or closing the dialog declines.
        creationIsConfirm = (option == JOptionPane.OK_OPTION);
        return creationIsConfirm;
    }

}
