package nl.ixvodex.archive.catalogue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import nl.ixvodex.archive.config.ArchiveEventType;
import nl.ixvodex.archive.config.ArchiveEventTypes;
import nl.ixvodex.archive.util.ArchiveUtil;
import nl.ixvodex.archive.util.events.Event;
import nl.ixvodex.archive.util.events.EventWriter;
import nl.ixvodex.archive.util.events.EventsLoader;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The events kept in the work folder of the archive client: one subfolder of the events folder
 * per area, one event file (read by EventReader) per event. Events are downloaded per area from
 * the archive web service, and new or changed events are uploaded to it.
 */
public class EventCatalogue
{
	private static final Logger log = LogManager.getLogger();

	private final File eventsFolder;
	private Set<Event> events = new LinkedHashSet<Event>();
	private ArchiveEventTypes archiveEventTypes = null;
	private boolean useArchiveWebservice = false;

	public EventCatalogue(File workFolder) throws IOException
	{
		eventsFolder = new File(workFolder, "events");
		Files.createDirectories(eventsFolder.toPath());
	}

	public File getEventsFolder()
	{
		return eventsFolder;
	}

	public void setUseArchiveWebservice(boolean useArchiveWebservice)
	{
		this.useArchiveWebservice = useArchiveWebservice;
	}

	public void setArchiveEventTypes(ArchiveEventTypes archiveEventTypes)
	{
		this.archiveEventTypes = archiveEventTypes;
	}

	/**
	 * Reads the event files of the events folder again, sorted by start time.
	 */
	public void loadEvents() throws IOException
	{
		EventsLoader loader = new EventsLoader();
		loader.loadEvents(eventsFolder, false, true);
		events = loader.getEvents();
	}

	/**
	 * The events whose period overlaps startTime..endTime. A null name, description, area id or
	 * event type adds no restriction; inactive events only come with includeInActiveEvents.
	 */
	public Event[] readEvents(String name, String description, String areaId, ArchiveEventType eventType, long startTime, long endTime,
							  boolean includeInActiveEvents)
	{
		List<Event> list = new ArrayList<Event>();
		for (Event event : events)
		{
			if (!includeInActiveEvents && !event.isActive())
				continue;
			if (name != null && !TextUtils.equals(name, event.getName()))
				continue;
			if (description != null && !TextUtils.equals(description, event.getDescription()))
				continue;
			if (areaId != null && !TextUtils.equals(areaId, event.getAreaId()))
				continue;
			if (eventType != null && !TextUtils.equals(eventType.getId(), event.getArchiveEventTypeId()))
				continue;
			if (event.getStartTime() > endTime || event.getEndTime() < startTime)
				continue;
			list.add(event);
		}
		return list.toArray(new Event[list.size()]);
	}

	/**
	 * Saves the new event in its file and adds it to the catalogue.
	 */
	public void addEvent(Event event)
	{
		try
		{
			Files.createDirectories(event.getFile().getParentFile().toPath());
			EventWriter.write(event);
		}
		catch (IOException e)
		{
			log.error("Can not save event " + event.getId() + ": " + e.getMessage());
			return;
		}
		events.add(event);
	}

	/**
	 * Saves the changed event in its file, marked changed so the next upload sends it. The
	 * catalogue shows the change after loadEvents.
	 */
	public static void updateEvent(String name, String description, long startTime, long endTime, String eventTypeId, String[] parameterIds,
								   String[] locationIds, Event event) throws IOException
	{
		EventWriter.write(new Event(event.getFile(), event.getId(), name, description, VirtualTime.currentTimeMillis(), startTime, endTime,
				event.getAreaId(), eventTypeId, locationIds, parameterIds, Arrays.asList(event.getAttachments()), event.isActive(), true));
	}

	/**
	 * Saves the event as inactive and changed, so the next upload deactivates it in the archive.
	 */
	public static void deactivate(Event event)
	{
		try
		{
			EventWriter.write(new Event(event.getFile(), event.getId(), event.getName(), event.getDescription(), VirtualTime.currentTimeMillis(),
					event.getStartTime(), event.getEndTime(), event.getAreaId(), event.getArchiveEventTypeId(), event.getLocationIds(),
					event.getParameterIds(), Arrays.asList(event.getAttachments()), false, true));
		}
		catch (IOException e)
		{
			log.error("Can not deactivate event " + event.getId() + ": " + e.getMessage());
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * True when an event has not been uploaded since it was made or changed.
	 */
	public boolean isContainsChangedEvents()
	{
		for (Event event : events)
		{
			if (event.isChangedOrNewEvent())
				return true;
		}
		return false;
	}

	/**
	 * Deletes the files of the downloaded events; events made or changed here and not uploaded yet
	 * stay.
	 */
	public void clearDownloadedEvents() throws IOException
	{
		for (Event event : events)
		{
			if (!event.isChangedOrNewEvent())
				Files.deleteIfExists(event.getFile().toPath());
		}
		loadEvents();
	}

	/**
	 * Downloads the events of the area (a zip of its event files) into the area's folder. Without
	 * the archive web service there is nothing to download them from.
	 */
	public void downloadEventsFromServer(String areaId, String archiveWebservice) throws IOException
	{
		if (!useArchiveWebservice)
		{
			log.info("The archive has no web service, the events of " + areaId + " are not downloaded");
			return;
		}
		File areaFolder = new File(eventsFolder, areaId);
		Files.createDirectories(areaFolder.toPath());
		ArchiveUtil.downloadEventsFromServer(areaFolder, new URL(archiveWebservice + "/event/zip?areaId=" + areaId));
	}

	/**
	 * Uploads the new and changed events with their attachments.
	 */
	public void uploadEvents(String archiveWebservice) throws IOException
	{
		if (!ArchiveUtil.uploadNewOrChangedEvents(archiveWebservice, events))
			log.error("The archive refused the upload of the events");
	}

	/**
	 * Downloads the attachments of the events (kept in the archive beside the area's event files)
	 * into the destination folder, under the area id.
	 */
	public void downloadAttachment(Event[] selectedEvents, String archiveWebservice, File destinationFolder)
	{
		for (Event event : selectedEvents)
		{
			for (String attachment : event.getAttachments())
			{
				String relativeFile = event.getAreaId() + '/' + attachment.replace('\\', '/');
				try
				{
					ArchiveUtil.download(new URL(archiveWebservice + '/' + TextUtils.replaceAll(relativeFile, " ", "%20")), destinationFolder, relativeFile);
				}
				catch (Exception e)
				{
					log.error("Can not download attachment " + attachment + " of event " + event.getId() + ": " + e.getMessage());
				}
			}
		}
	}
}
