package nl.ixvodex.archive.util.events;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads the event files (*.xml, read by EventReader) of a folder and its subfolders. Every load
 * starts a new set, so a set returned earlier is not changed by a later load.
 */
public class EventsLoader
{
	private static final Logger log = LogManager.getLogger();

	private Set<Event> events = new LinkedHashSet<Event>();

	/**
	 * cleanEvents leaves out the inactive events; sort orders the events by start time. A file that
	 * can not be read as an event is logged and skipped.
	 */
	public void loadEvents(File folder, boolean cleanEvents, boolean sort) throws IOException
	{
		List<Event> list = new ArrayList<Event>();
		addEvents(folder, list);
		if (cleanEvents)
			list.removeIf(event -> !event.isActive());
		if (sort)
			list.sort(Comparator.comparingLong(Event::getStartTime));
		events = new LinkedHashSet<Event>(list);
	}

	private static void addEvents(File folder, List<Event> list)
	{
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files)
		{
			if (file.isDirectory())
			{
				addEvents(file, list);
				continue;
			}
			if (!file.getName().toLowerCase().endsWith(".xml"))
				continue;
			try
			{
				list.add(EventReader.readEvent(file));
			}
			catch (IOException e)
			{
				log.error("Can not read event " + file + ": " + e.getMessage());
			}
		}
	}

	public Set<Event> getEvents()
	{
		return events;
	}
}
