package nl.ixvodex.archive.util.events;

import java.io.File;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * A historical event of an area: its period, type, locations, parameters and attachment names. It
 * is stored in its own xml file; the attachments lie in a folder beside that file named after the
 * event id.
 */
public class Event
{
	public static final Clasz<Event> clasz = Clasz.get(Event.class);

	private final File file;
	private final String id;
	private final String name;
	private final String description;
	private final long modificationTime;
	private final long creationTime;
	private final long startTime;
	private final long endTime;
	private final String areaId;
	private final String archiveEventTypeId;
	private final String[] locationIds;
	private final String[] parameterIds;
	private final Set<String> attachments = new LinkedHashSet<String>();
	private final boolean active;
	private boolean changedOrNew;
	private final TimeStep timeStep;

	/**
	 * An event without its own creation time (created now: its modification time) and without a
	 * time step.
	 */
	public Event(File file, String id, String name, String description, long modificationTime, long startTime, long endTime, String areaId,
				 String archiveEventTypeId, String[] locationIds, String[] parameterIds, Collection<String> attachments, boolean active, boolean changedOrNew)
	{
		this(file, id, name, description, modificationTime, modificationTime, startTime, endTime, areaId, archiveEventTypeId, locationIds, parameterIds,
				attachments, active, changedOrNew, null);
	}

	/**
	 * The time step (null: none) is the one of the event's series, e.g. the display's default
	 * historical event time step for a historical event.
	 */
	public Event(File file, String id, String name, String description, long modificationTime, long creationTime, long startTime, long endTime,
				 String areaId, String archiveEventTypeId, String[] locationIds, String[] parameterIds, Collection<String> attachments,
				 boolean active, boolean changedOrNew, TimeStep timeStep)
	{
		this.file = file;
		this.id = id;
		this.name = name;
		this.description = description;
		this.modificationTime = modificationTime;
		this.creationTime = creationTime;
		this.startTime = startTime;
		this.endTime = endTime;
		this.areaId = areaId;
		this.archiveEventTypeId = archiveEventTypeId;
		this.locationIds = locationIds != null ? locationIds : new String[0];
		this.parameterIds = parameterIds != null ? parameterIds : new String[0];
		if (attachments != null)
			this.attachments.addAll(attachments);
		this.active = active;
		this.changedOrNew = changedOrNew;
		this.timeStep = timeStep;
	}

	public File getFile()
	{
		return file;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public long getModificationTime()
	{
		return modificationTime;
	}

	public long getCreationTime()
	{
		return creationTime;
	}

	/**
	 * Null when the event has no time step.
	 */
	public TimeStep getTimeStep()
	{
		return timeStep;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public long getEndTime()
	{
		return endTime;
	}

	public nl.ixvodex.util.Period getPeriod()
	{
		return new nl.ixvodex.util.Period(startTime, endTime);
	}

	public String getAreaId()
	{
		return areaId;
	}

	public String getArchiveEventTypeId()
	{
		return archiveEventTypeId;
	}

	public String[] getLocationIds()
	{
		return locationIds.clone();
	}

	public String[] getParameterIds()
	{
		return parameterIds.clone();
	}

	/**
	 * The file names of the attachments, in the order they were added.
	 */
	public String[] getAttachments()
	{
		return attachments.toArray(new String[attachments.size()]);
	}

	/**
	 * The folder beside the event file, named after the event id.
	 */
	public File getAttachmentDirectory()
	{
		return new File(file.getParentFile(), id);
	}

	/**
	 * Only the file name is kept; adding the same name twice keeps one.
	 */
	public void addAttachment(File attachment)
	{
		attachments.add(attachment.getName());
	}

	/**
	 * Keeps an attachment name that the event already had (e.g. after removeAttachments).
	 */
	public void addExistingAttachment(String name)
	{
		attachments.add(name);
	}

	/**
	 * The name of the file of a new event, in the folder of its area: the event id with ".xml".
	 */
	public static String getNameEventFile(String eventId, String areaId)
	{
		return eventId + ".xml";
	}

	public void removeAttachments()
	{
		attachments.clear();
	}

	public boolean isActive()
	{
		return active;
	}

	/**
	 * True for an event that is new or changed since it was last uploaded to the archive.
	 */
	public boolean isChangedOrNewEvent()
	{
		return changedOrNew;
	}

	public void setChangedOrNew(boolean changedOrNew)
	{
		this.changedOrNew = changedOrNew;
	}

	/**
	 * The same event stored in another file, e.g. its place in the archive's events folder.
	 */
	public Event copyFromEvent(File file)
	{
		return new Event(file, id, name, description, modificationTime, creationTime, startTime, endTime, areaId, archiveEventTypeId, locationIds, parameterIds, attachments, active, changedOrNew, timeStep);
	}
}
