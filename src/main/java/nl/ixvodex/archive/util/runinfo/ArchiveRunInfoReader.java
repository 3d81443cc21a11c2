/*
 * Opens the file in the constructor; getRunInfo then pulls StAX events, requires a root element
 * named runInfo and reads its child elements one at a time. Names are matched by local name only,
 * so the namespace is not checked. Text elements are read with getElementText, while
 * attribute-only elements are read from their attributes and then stepped past with nextTag.
 * Stream and number errors become IOException naming the file. close releases both the reader and
 * the stream.
 */
package nl.ixvodex.archive.util.runinfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.TripleBox;

/**
 * Reads a runInfo.xml as ArchiveRunInfoWriter writes it. Unknown elements are skipped.
 */
public class ArchiveRunInfoReader implements Closeable
{
	private final File file;
	private final InputStream in;
	private final XMLStreamReader reader;

	public ArchiveRunInfoReader(File file) throws IOException
	{
		this.file = file;
		in = Files.newInputStream(file.toPath());
		try
		{
			reader = XMLInputFactory.newInstance().createXMLStreamReader(in);
		}
		catch (XMLStreamException e)
		{
			in.close();
			throw new IOException("Can not read " + file + ": " + e.getMessage(), e);
		}
	}

	public ArchiveRunInfo getRunInfo() throws IOException
	{
		ArchiveRunInfo runInfo = new ArchiveRunInfo();
		try
		{
			// nextTag skips the prolog, whitespace and comments to reach the root start tag. Any
			// other content there throws XMLStreamException.
			reader.nextTag();
			if (!reader.getLocalName().equals("runInfo"))
				throw new IOException(file + " is no runInfo file: root element " + reader.getLocalName());
			// Each case must leave the reader on its child's end tag, so the next nextTag reaches
			// either a sibling start tag or the root's end tag, which ends the loop.
			while (reader.nextTag() == XMLStreamConstants.START_ELEMENT)
			{
				switch (reader.getLocalName())
				{
					case "taskRunId": runInfo.taskRunId = reader.getElementText(); break;
					case "workflowId": runInfo.workflowId = reader.getElementText(); break;
					// The attributes are read while the reader is on the start tag; nextTag then
					// moves to that element's end tag.
					case "time0": runInfo.time0 = readDateTimeAttributes(); reader.nextTag(); break;
					case "dispatchTime": runInfo.dispatchTime = readDateTimeAttributes(); reader.nextTag(); break;
					case "userId": runInfo.userId = reader.getElementText(); break;
					case "description": runInfo.description = reader.getElementText(); break;
					case "mcId": runInfo.mcId = reader.getElementText(); break;
					// Whitespace around the number is trimmed. Non-numeric text throws
					// NumberFormatException, which is wrapped below.
					case "forecastLength": runInfo.forecastLength = Long.parseLong(reader.getElementText().trim()); break;
					case "configRevisionId": runInfo.configRevisionId = reader.getElementText(); break;
					case "fewsVersion": runInfo.fewsVersion = reader.getElementText(); break;
					case "buildNumber": runInfo.buildNumber = Integer.parseInt(reader.getElementText().trim()); break;
					case "timeSeriesSource":
						// A missing workflowId or taskRunId attribute gives null in the source.
						runInfo.sources.add(new TimeSeriesSource(readDateTimeAttributes(), reader.getAttributeValue(null, "workflowId"),
								reader.getAttributeValue(null, "taskRunId")));
						reader.nextTag();
						break;
					case "whatIfScenario":
						runInfo.whatIfScenarioInfo.add(new TripleBox<String, String, String>(reader.getAttributeValue(null, "id"),
								reader.getAttributeValue(null, "name"), reader.getAttributeValue(null, "description")));
						reader.nextTag();
						break;
					// An unknown element is skipped together with all of its nested content.
					default: skipElement();
				}
			}
		}
		catch (XMLStreamException | NumberFormatException e)
		{
			throw new IOException("Can not read " + file + ": " + e.getMessage(), e);
		}
		return runInfo;
	}

	/**
	 * Called on a start tag. For <a><b/></a>: start of b makes depth 2, end of b makes it 1 and
	 * end of a makes it 0, leaving the reader on a's end tag.
	 */
	private void skipElement() throws XMLStreamException
	{
		int depth = 1;
		while (depth > 0)
		{
			int event = reader.next();
			if (event == XMLStreamConstants.START_ELEMENT)
				depth++;
			else if (event == XMLStreamConstants.END_ELEMENT)
				depth--;
		}
	}

	/**
	 * The date and time attributes of the current element (GMT).
	 */
	private long readDateTimeAttributes() throws IOException
	{
		// A missing time defaults to midnight. A missing date builds the text "null …", which
		// fails to parse and ends in IOException.
		String date = reader.getAttributeValue(null, "date");
		String time = reader.getAttributeValue(null, "time");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		try
		{
			return format.parse(date + ' ' + (time == null ? "00:00:00" : time)).getTime();
		}
		catch (ParseException e)
		{
			throw new IOException("Bad date='" + date + "' time='" + time + "' in " + file, e);
		}
	}

	@Override
	public void close() throws IOException
	{
		try
		{
			// Closing an XMLStreamReader does not close its underlying stream, so the finally
			// block closes it even when reader.close throws.
			reader.close();
		}
		catch (XMLStreamException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		finally
		{
			in.close();
		}
	}
}
