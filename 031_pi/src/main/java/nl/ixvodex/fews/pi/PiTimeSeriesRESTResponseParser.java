/*
 * Unwraps time series XML that arrives as text inside a SOAP-style HTTP response and hands it to
 * another parser. parse walks the outer document. After an element named like the response method,
 * the text of a following "return" element, or any CDATA section, is turned into a byte stream by
 * XmlStreamReaderWrapper. That stream is re-parsed by a fresh inner reader and passed, with the
 * same handler, to the wrapped parser. A Fault element stops the walk: readFaultCode consumes the
 * rest of the document and throws.
 */
package nl.ixvodex.fews.pi;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reader for HTTP responses. Detects CDATA and Text elements which contain actual timeseries XMl.
 * Everywhere else it expects XML with http soap faultcodes.
 */
public final class PiTimeSeriesRESTResponseParser implements XmlParser<TimeSeriesContentHandler>
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Local name of the element that wraps the response payload; it is compared exactly against
	 * element local names.
	 */
	private final String responseMethod;
	private final XmlParser<TimeSeriesContentHandler> parser;
	final XMLInputFactory factory;

	public PiTimeSeriesRESTResponseParser(final String responseMethod, final XmlParser<TimeSeriesContentHandler> parser)
	{
		this.responseMethod = responseMethod;
		this.parser = parser;
		this.factory = XMLInputFactory.newDefaultFactory();
	}

	/**
	 * When true and info logging is enabled, progress messages go to info instead of debug.
	 */
	private boolean verboseLogging = false;

	public void setVerboseLogging(final boolean verboseLogging)
	{
		this.verboseLogging = verboseLogging;
	}

	@Override
	public void parse(final XMLStreamReader reader, final String sourceName,
			final TimeSeriesContentHandler handler) throws Exception
	{
		// Once set, inResponse stays true for the rest of the document. inReturn is cleared after
		// each inner parse, so a later text block needs another return element.
		boolean inReturn = false;
		boolean inResponse = false;
		final XMLInputFactory factory = XmlUtils.getInputFactory();
		while (reader.hasNext())
		{
			switch (reader.next())
			{
				case XMLStreamConstants.START_ELEMENT:
					// A Fault element ends parsing here, because readFaultCode reads to the end of
					// the document and always throws.
					if (reader.getLocalName().equals("Fault"))
						readFaultCode(reader, responseMethod);
					else if (reader.getLocalName().equals(responseMethod))
						inResponse = true;
					else if (reader.getLocalName().equals("return"))
						inReturn = true;
					break;
				case XMLStreamConstants.CHARACTERS:
					if (inReturn && inResponse)
					{
						log("Start parsing Text block");
						// The inner reader decodes the wrapper's bytes as UTF-8, the same encoding
						// the wrapper produces. Both are closed before the outer loop continues.
						try (final InputStream stream = new XmlStreamReaderWrapper(reader);
								final AutoCloseableXMLStreamReader inner = new AutoCloseableXMLStreamReader((
										factory.createXMLStreamReader(stream, "UTF-8")), stream))
						{
							parser.parse(inner, sourceName, handler);
						}
						log("Finished parsing Text block");
						inReturn = false;
					}
					break;

				// CDATA only requires the response element to have been seen, not a return
				// element.
				case XMLStreamConstants.CDATA:
					if (inResponse)
					{
						log("Start parsing CDATA block");
						try (final InputStream stream = new XmlStreamReaderWrapper(reader);
								final AutoCloseableXMLStreamReader inner = new AutoCloseableXMLStreamReader((
										factory.createXMLStreamReader(stream, "UTF-8")), stream))
						{
							parser.parse(inner, sourceName, handler);
						}
						log("Finished parsing CDATA block");
						inReturn = false;
					}
					break;
			}
		}
	}

	public static void readRestFaultCode(final InputStream stream) throws IOException
	{
		// The whole stream is read as text and becomes the exception message, so this method never
		// returns normally.
		final String response = IOUtils.readText(stream, "");
		throw new IOException(response);
	}

	public void readFaultCode(final XMLStreamReader reader, final String requestType)
			throws XMLStreamException, IOException
	{
		// Both values stay null if the matching element never carries text, and then appear as
		// "null" in the message.
		String faultCode = null;
		String faultString = null;
		boolean inFaultCode = false;
		boolean inFaultString = false;
		while (reader.hasNext())
		{
			switch (reader.next())
			{
				case XMLStreamConstants.START_ELEMENT:
					if (reader.getLocalName().equals("faultcode"))
						inFaultCode = true;
					else if (reader.getLocalName().equals("faultstring"))
						inFaultString = true;
					break;
				case XMLStreamConstants.CHARACTERS:
					if (inFaultCode)
						faultCode = reader.getText();
					else if (inFaultString)
						faultString = reader.getText();
					break;
				// Any end element clears both flags, so only text directly inside faultcode or
				// faultstring is captured.
				case XMLStreamConstants.END_ELEMENT:
					inFaultCode = false;
					inFaultString = false;
			}
		}
		throw new IOException(String.format("Error returned for request type %s: code=%s, message=%s",
				requestType, faultCode, faultString));
	}

	/**
	 * Presents the text of the current CHARACTERS or CDATA event, and of any CHARACTERS events
	 * directly following it, as an InputStream. The chars are returned encoded as UTF-8, which
	 * the inner reader decodes.
	 */
	private final class XmlStreamReaderWrapper extends InputStream
	{
		private final XMLStreamReader reader;
		/**
		 * Chars of the current event are copied in chunks of this size. bufferIndex -1 means no
		 * chunk has been loaded yet.
		 */
		private final char[] textBuffer = new char[1024];
		private int bufferIndex = -1;
		/**
		 * Offset into the current event's text where the next getTextCharacters call starts; it is
		 * reset to 0 when the reader moves to the next event.
		 */
		private int totalReadCount = 0;
		private int readCount = 0;
		private boolean hasNext = true;
		/**
		 * Remaining UTF-8 bytes of the last non-ASCII char; they are served before any new char is
		 * read.
		 */
		private byte[] pending = new byte[0];
		private int pendingIndex = 0;
		/**
		 * One char read ahead while checking for a low surrogate. -2 means empty, since -1 already
		 * signals the end of the text.
		 */
		private int lookahead = -2;

		public XmlStreamReaderWrapper(final XMLStreamReader reader)
		{
			Arguments.require.notNull(reader).isTrue(reader.isCharacters()
					|| reader.getEventType() == XMLStreamConstants.CDATA);
			this.reader = reader;
		}

		@Override
		public int read() throws IOException
		{
			if (pendingIndex < pending.length)
				return pending[pendingIndex++] & 0xFF;
			final int c = readChar();
			// Chars below 0x80 are one UTF-8 byte and are returned as they are. Others are encoded
			// and returned byte by byte, e.g. 'é' gives 0xC3 now and 0xA9 on the next call.
			if (c < 0x80)
				return c;
			String text = String.valueOf((char) c);
			// A high surrogate is joined with the next char so the pair encodes as one four-byte
			// sequence, e.g. U+1F600 gives F0 9F 98 80. If the next char is not a low surrogate or
			// the text ended, that value is kept for the next readChar.
			if (Character.isHighSurrogate((char) c))
			{
				final int low = readChar();
				if (low >= 0 && Character.isLowSurrogate((char) low))
					text = new String(new char[] { (char) c, (char) low });
				else
					lookahead = low;
			}
			pending = text.getBytes(StandardCharsets.UTF_8);
			pendingIndex = 1;
			return pending[0] & 0xFF;
		}

		private int readChar() throws IOException
		{
			if (lookahead != -2)
			{
				final int c = lookahead;
				lookahead = -2;
				return c;
			}
			if (bufferIndex == -1 || bufferIndex >= readCount)
			{
				if (!hasNext)
					return -1;
				try
				{
					// Copies up to 1024 chars of the current event, starting at totalReadCount.
					readCount = reader.getTextCharacters(totalReadCount, textBuffer, 0, textBuffer.length);
					totalReadCount += readCount;
					// When the event is used up the reader advances. Reading continues only if the
					// next event is CHARACTERS, so a run of adjacent text events reads as one
					// stream.
					if (totalReadCount >= reader.getTextLength())
					{
						hasNext = reader.hasNext() && (reader.next() == XMLStreamConstants.CHARACTERS);
						totalReadCount = 0;
					}
					if (readCount <= 0)
						return -1;

				}
				catch (final XMLStreamException e)
				{
					throw new IOException(e);
				}
				bufferIndex = 0;
			}
			return textBuffer[bufferIndex++];
		}
	}

	private void log(final String message)
	{
		if (this.log.isInfoEnabled() && this.verboseLogging)
			this.log.info(message);
		else if (this.log.isDebugEnabled())
			this.log.debug(message);
	}
}
