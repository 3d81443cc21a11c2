/*
 * Serialises one Event as UTF-8 XML into the event's own file with a StAX writer, using
 * EventReader's names so readEvent can load it back. The id, area, both flags and all times are
 * always written; the event type, time step, name and description are left out when null, matching
 * the reader's defaults. Locations, parameters and attachments become one element each, in the
 * order the event returns them.
 */
package nl.ixvodex.archive.util.events;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FileUtils;

/**
 * Writes an event to its own file, replacing what was there. Times are written as milliseconds
 * since 1970 UTC.
 */
public final class EventWriter
{
	private EventWriter()
	{
	}

	public static void write(Event event) throws IOException
	{
		try (OutputStream outputStream = FileUtils.newBufferedOutputStream(event.getFile()))
		{
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(outputStream, "UTF-8");
			try
			{
				writer.writeStartDocument("UTF-8", "1.0");
				writer.writeStartElement(EventReader.EVENT);
				writer.writeAttribute(EventReader.ID, event.getId());
				writer.writeAttribute(EventReader.AREA_ID, event.getAreaId());
				if (event.getArchiveEventTypeId() != null)
					writer.writeAttribute(EventReader.EVENT_TYPE_ID, event.getArchiveEventTypeId());
				// Both flags are written explicitly, so the reader's defaults for missing flags
				// never apply to a file written here.
				writer.writeAttribute(EventReader.ACTIVE, String.valueOf(event.isActive()));
				writer.writeAttribute(EventReader.CHANGED_OR_NEW, String.valueOf(event.isChangedOrNewEvent()));
				writeElement(writer, EventReader.NAME, event.getName());
				writeElement(writer, EventReader.DESCRIPTION, event.getDescription());
				writeElement(writer, EventReader.MODIFICATION_TIME, String.valueOf(event.getModificationTime()));
				// Writing the creation time keeps it on reload, instead of the reader falling back
				// to the modification time.
				writeElement(writer, EventReader.CREATION_TIME, String.valueOf(event.getCreationTime()));
				if (event.getTimeStep() != null)
					writeElement(writer, EventReader.TIME_STEP, event.getTimeStep().getId());
				writeElement(writer, EventReader.START_TIME, String.valueOf(event.getStartTime()));
				writeElement(writer, EventReader.END_TIME, String.valueOf(event.getEndTime()));
				for (String locationId : event.getLocationIds())
					writeElement(writer, EventReader.LOCATION_ID, locationId);
				for (String parameterId : event.getParameterIds())
					writeElement(writer, EventReader.PARAMETER_ID, parameterId);
				for (String attachment : event.getAttachments())
					writeElement(writer, EventReader.ATTACHMENT, attachment);
				writer.writeEndElement();
				writer.writeEndDocument();
			}
			finally
			{
				// Closing the StAX writer does not close the output stream; the try-with-resources
				// closes it after.
				writer.close();
			}
		}
		catch (XMLStreamException e)
		{
			throw new IOException("Can not write event " + event.getFile() + ": " + e.getMessage(), e);
		}
	}

	/**
	 * A null value writes no element.
	 */
	private static void writeElement(XMLStreamWriter writer, String elementName, String value) throws XMLStreamException
	{
		if (value == null)
			return;
		writer.writeStartElement(elementName);
		// writeCharacters escapes markup characters such as & and <, so names and descriptions can
		// hold any text.
		writer.writeCharacters(value);
		writer.writeEndElement();
	}
}
