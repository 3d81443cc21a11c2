/*
 * Keeps the event types of EventTypes.xml by id, in file order; getArchiveEventType gives null for
 * an unknown id.
 */
package nl.ixvodex.archive.config;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.archive.EventTypeComplexType;
import nl.ixvodex.fews.castor.archive.EventTypesComplexType;

/**
 * The event types of the archive configuration, by id.
 */
public class ArchiveEventTypes
{
	private final Map<String, ArchiveEventType> types = new LinkedHashMap<String, ArchiveEventType>();

	ArchiveEventTypes(EventTypesComplexType castor)
	{
		// A repeated id replaces the earlier type but keeps the earlier position in the order.
		for (EventTypeComplexType type : castor.getEventType())
			types.put(type.getId(), new ArchiveEventType(type));
	}

	public ArchiveEventType getArchiveEventType(String id)
	{
		return types.get(id);
	}

	public ArchiveEventType[] toArray()
	{
		return types.values().toArray(new ArchiveEventType[types.size()]);
	}
}
