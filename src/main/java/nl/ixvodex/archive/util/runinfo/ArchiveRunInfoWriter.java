/*
 * Opens the file in the constructor; setRunInfo writes the whole document in one pass, and close
 * releases the writer and the stream. Each setRunInfo call begins a new document, so it is called
 * once per writer. Elements appear in a fixed order: the scalar values first, then all sources,
 * then all scenarios. The root declares NAMESPACE as its default namespace.
 */
package nl.ixvodex.archive.util.runinfo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.TripleBox;

/**
 * Writes a runInfo.xml: one element per value (times as date="yyyy-MM-dd" time="HH:mm:ss" in GMT, as
 * in the archive metadata), a timeSeriesSource element per source and a whatIfScenario element per
 * applied scenario. Values that are not set are left out. ArchiveRunInfoReader reads it back.
 */
public class ArchiveRunInfoWriter implements Closeable
{
	/**
	 * Declared as the default namespace on the root element.
	 */
	static final String NAMESPACE = "http://www.ixvodex.nl/fews/archive";

	private final OutputStream out;
	private final XMLStreamWriter writer;

	public ArchiveRunInfoWriter(File file) throws IOException
	{
		out = Files.newOutputStream(file.toPath());
		try
		{
			writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
		}
		catch (XMLStreamException e)
		{
			out.close();
			throw new IOException("Can not write " + file + ": " + e.getMessage(), e);
		}
	}

	public void setRunInfo(ArchiveRunInfo runInfo) throws IOException
	{
		try
		{
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement("runInfo");
			// Declared on runInfo right after its start tag. The unprefixed child elements fall
			// under it by XML scoping.
			writer.writeDefaultNamespace(NAMESPACE);
			writeText("taskRunId", runInfo.taskRunId);
			writeText("workflowId", runInfo.workflowId);
			writeTime("time0", runInfo.time0);
			writeTime("dispatchTime", runInfo.dispatchTime);
			writeText("userId", runInfo.userId);
			writeText("description", runInfo.description);
			writeText("mcId", runInfo.mcId);
			// forecastLength and buildNumber are primitives, so the MIN_VALUE marker stands in for
			// null here.
			if (runInfo.forecastLength != Long.MIN_VALUE)
				writeText("forecastLength", String.valueOf(runInfo.forecastLength));
			writeText("configRevisionId", runInfo.configRevisionId);
			writeText("fewsVersion", runInfo.fewsVersion);
			if (runInfo.buildNumber != Integer.MIN_VALUE)
				writeText("buildNumber", String.valueOf(runInfo.buildNumber));
			for (TimeSeriesSource source : runInfo.sources)
			{
				writer.writeStartElement("timeSeriesSource");
				writer.writeAttribute("taskRunId", source.getTaskRunId());
				writer.writeAttribute("workflowId", source.getWorkflowId());
				writeDateTimeAttributes(source.getTime0());
				writer.writeEndElement();
			}
			for (TripleBox<String, String, String> whatIf : runInfo.whatIfScenarioInfo)
			{
				writer.writeStartElement("whatIfScenario");
				// A null scenario part is left out, and the reader then gets null back for that
				// attribute.
				if (whatIf.getValue0() != null)
					writer.writeAttribute("id", whatIf.getValue0());
				if (whatIf.getValue1() != null)
					writer.writeAttribute("name", whatIf.getValue1());
				if (whatIf.getValue2() != null)
					writer.writeAttribute("description", whatIf.getValue2());
				writer.writeEndElement();
			}
			writer.writeEndElement();
			writer.writeEndDocument();
		}
		catch (XMLStreamException e)
		{
			throw new IOException(e.getMessage(), e);
		}
	}

	private void writeText(String name, String value) throws XMLStreamException
	{
		if (value == null)
			return;
		writer.writeStartElement(name);
		writer.writeCharacters(value);
		writer.writeEndElement();
	}

	private void writeTime(String name, long time) throws XMLStreamException
	{
		if (time == Long.MIN_VALUE)
			return;
		// The attributes must follow writeEmptyElement directly, before any other output, because
		// StAX attaches them to the last start tag.
		writer.writeEmptyElement(name);
		writeDateTimeAttributes(time);
	}

	private void writeDateTimeAttributes(long time) throws XMLStreamException
	{
		writer.writeAttribute("date", format("yyyy-MM-dd", time));
		writer.writeAttribute("time", format("HH:mm:ss", time));
	}

	/**
	 * Milliseconds are not written, so a time read back loses its sub-second part. For example,
	 * 1500 ms is written as second 1 and reads back as 1000.
	 */
	private static String format(String pattern, long time)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(time));
	}

	@Override
	public void close() throws IOException
	{
		try
		{
			// XMLStreamWriter.close does not close the underlying stream, so out is closed in
			// finally even if this call fails.
			writer.close();
		}
		catch (XMLStreamException e)
		{
			throw new IOException(e.getMessage(), e);
		}
		finally
		{
			out.close();
		}
	}
}
