/*
 * Parses one event file with a StAX pull reader into an Event. The root element's attributes give
 * the id, area, event type and the two flags; each child element is then read as text and
 * dispatched on its local name, with unknown names skipped and repeated locationId, parameterId
 * and attachment elements collected in file order. The element and attribute names are shared with
 * EventWriter, so the writer and this reader agree on one format. XML errors and malformed numbers
 * both reach the caller as IOException.
 */
package nl.ixvodex.archive.util.events;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

/**
 * Reads an event file written by EventWriter.
 */
public final class EventReader
{
	/**
	 * These names are package-visible so that EventWriter writes exactly the names readEvent
	 * matches; changing one changes the file format on both sides.
	 */
	static final String EVENT = "event";
	static final String ID = "id";
	static final String AREA_ID = "areaId";
	static final String EVENT_TYPE_ID = "eventTypeId";
	static final String ACTIVE = "active";
	static final String CHANGED_OR_NEW = "changedOrNew";
	static final String NAME = "name";
	static final String DESCRIPTION = "description";
	static final String MODIFICATION_TIME = "modificationTime";
	static final String CREATION_TIME = "creationTime";
	static final String TIME_STEP = "timeStep";
	static final String START_TIME = "startTime";
	static final String END_TIME = "endTime";
	static final String LOCATION_ID = "locationId";
	static final String PARAMETER_ID = "parameterId";
	static final String ATTACHMENT = "attachment";

	private EventReader()
	{
	}

	/**
	 * The returned event refers to this file. A missing id or area, or an unreadable file, throws
	 * IOException.
	 */
	public static Event readEvent(File file) throws IOException
	{
		try (InputStream inputStream = FileUtils.newBufferedInputStream(file))
		{
			XMLStreamReader reader = XMLInputFactory.newInstance().createXMLStreamReader(inputStream);
			try
			{
				// nextTag skips the prolog, whitespace and comments up to the root; require throws
				// XMLStreamException when the root is not named event, which is turned into
				// IOException below.
				reader.nextTag();
				reader.require(XMLStreamConstants.START_ELEMENT, null, EVENT);
				String id = reader.getAttributeValue(null, ID);
				String areaId = reader.getAttributeValue(null, AREA_ID);
				if (id == null || areaId == null)
					throw new IOException("Event without " + (id == null ? ID : AREA_ID) + " in " + file);
				String eventTypeId = reader.getAttributeValue(null, EVENT_TYPE_ID);
				// Missing flags read as an active event that is not changed.
				boolean active = !"false".equals(reader.getAttributeValue(null, ACTIVE));
				boolean changedOrNew = "true".equals(reader.getAttributeValue(null, CHANGED_OR_NEW));
				String name = null;
				String description = null;
				long modificationTime = 0L;
				// Long.MIN_VALUE marks a creation time that was not seen, so a stored creation
				// time of 0 is still kept as 0.
				long creationTime = Long.MIN_VALUE;
				TimeStep timeStep = null;
				long startTime = 0L;
				long endTime = 0L;
				ArrayList<String> locationIds = new ArrayList<String>();
				ArrayList<String> parameterIds = new ArrayList<String>();
				ArrayList<String> attachments = new ArrayList<String>();
				// At the closing event tag nextTag returns END_ELEMENT and the loop ends;
				// getElementText leaves the reader on each child's end tag, so the next nextTag
				// moves to the following sibling.
				while (reader.nextTag() == XMLStreamConstants.START_ELEMENT)
				{
					String elementName = reader.getLocalName();
					// The text is read before the switch so that every child, known or not, is
					// consumed; a child with nested elements makes getElementText throw
					// XMLStreamException.
					String text = reader.getElementText();
					switch (elementName)
					{
						case NAME: name = text; break;
						case DESCRIPTION: description = text; break;
						// Numeric text is trimmed, so " 1500 " parses as 1500; text such as "abc"
						// throws NumberFormatException, caught below.
						case MODIFICATION_TIME: modificationTime = Long.parseLong(text.trim()); break;
						case CREATION_TIME: creationTime = Long.parseLong(text.trim()); break;
						case TIME_STEP: timeStep = TimeStepUtils.getTimeStep(text.trim()); break;
						case START_TIME: startTime = Long.parseLong(text.trim()); break;
						case END_TIME: endTime = Long.parseLong(text.trim()); break;
						// Ids and attachment names are kept untrimmed, exactly as written.
						case LOCATION_ID: locationIds.add(text); break;
						case PARAMETER_ID: parameterIds.add(text); break;
						case ATTACHMENT: attachments.add(text); break;
						default: break;
					}
				}
				// A file without a creation time: the event was created when it was last written.
				return new Event(file, id, name, description, modificationTime, creationTime == Long.MIN_VALUE ? modificationTime : creationTime, startTime, endTime, areaId, eventTypeId,
						locationIds.toArray(new String[locationIds.size()]), parameterIds.toArray(new String[parameterIds.size()]), attachments, active, changedOrNew, timeStep);
			}
			finally
			{
				// Closing the StAX reader does not close the input stream; the try-with-resources
				// closes that afterwards.
				reader.close();
			}
		}
		catch (XMLStreamException | NumberFormatException e)
		{
			throw new IOException("Can not read event " + file + ": " + e.getMessage(), e);
		}
	}
}
