/*
 * Unwraps time series XML from a SOAP-style response and hands it to an inner parser. parse walks
 * the events. A Fault element sends control to readFaultCode, which always throws. The element
 * named responseMethod marks the response, and a return element marks the payload. A CDATA block
 * inside the response, or text inside both, is streamed through XmlStreamReaderWrapper as UTF-8
 * bytes into a new XMLStreamReader for the inner parser, so the embedded document never has to be
 * built up as one string. Progress messages go to info when verbose logging is on, otherwise to
 * debug.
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
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PiTimeSeriesResponseParser implements XmlParser<TimeSeriesContentHandler>
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Local name of the element that opens the response; it is also passed to readFaultCode to
     * name the request in its error message.
     */
    private final String responseMethod;
    private final XmlParser<TimeSeriesContentHandler> parser;
    private boolean verboseLogging = false;
    final XMLInputFactory factory;

    public PiTimeSeriesResponseParser(String responseMethod, XmlParser<TimeSeriesContentHandler> parser)
    {
        this.responseMethod = responseMethod;
        this.parser = parser;
        this.factory = XMLInputFactory.newInstance();
    }

    public void setVerboseLogging(boolean verboseLogging)
    {
        this.verboseLogging = verboseLogging;
    }

    public void parse(XMLStreamReader reader , String requestType, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception
    {
        // inResponse stays set once seen. inReturn is cleared after each parsed block, so a
        // further text block needs another return element.
        boolean inResponse = false, inReturn = false;
        XMLInputFactory factory =  XmlUtils.getInputFactory();
        while (reader.hasNext())
        {
            switch (reader.next())
            {
                case XMLStreamConstants.START_ELEMENT:
                    if (reader.getLocalName().equals("Fault"))
                    {
                        // readFaultCode reads to the end of the document and always throws, so
                        // parsing stops here.
                        readFaultCode(reader, responseMethod);
                    }
                    else if (reader.getLocalName().equals(responseMethod))
                    {
                        inResponse = true;
                    }
                    else if (reader.getLocalName().equals("return"))
                    {
                        inReturn = true;
                    }
                    break;
                case XMLStreamConstants.CDATA:
                    // CDATA needs only the response flag, while plain text must also be inside a
                    // return element.
                    if (inResponse)
                    {
                        log("Start parsing CDATA block");
                        // The wrapper streams the current event and the text events after it; the
                        // inner stream is closed together with the inner reader.
                        try(InputStream inputStream = new XmlStreamReaderWrapper(reader);
                            AutoCloseableXMLStreamReader xmlStreamReader = new AutoCloseableXMLStreamReader(factory.createXMLStreamReader(inputStream, "UTF-8"), inputStream))
                        {
                            parser.parse(xmlStreamReader, requestType, timeSeriesContentHandler);
                        }
                        log("Finished parsing CDATA block");
                        inReturn = false;
                    }
                    break;
                case XMLStreamConstants.CHARACTERS:
                    if (inReturn && inResponse)
                    {
                        log("Start parsing Text block");
                        try (InputStream inputStream = new XmlStreamReaderWrapper(reader);
                             AutoCloseableXMLStreamReader xmlStreamReader = new AutoCloseableXMLStreamReader(factory.createXMLStreamReader(inputStream, "UTF-8"), inputStream))
                        {
                            parser.parse(xmlStreamReader, requestType, timeSeriesContentHandler);
                        }
                        log("Finished parsing Text block");
                        inReturn = false;
                    }
                    break;
            }
        }
    }

    /** Exposes the text of the current (and following) character events as an input stream. */
    private final class XmlStreamReaderWrapper extends InputStream
    {
        private final XMLStreamReader reader;
        /**
         * Text is read in chunks of at most 1024 chars.
         */
        private final char[] textBuffer = new char[1024];
        private byte[] byteBuffer = new byte[0];
        /**
         * -1 means nothing has been read yet.
         */
        private int bufferIndex = -1;
        /**
         * Offset into the current event's text, reset to 0 when the reader moves to the next
         * event.
         */
        private int totalReadCount = 0;
        private int readCount = 0;
        /**
         * Becomes false once no further CHARACTERS event follows the current one.
         */
        private boolean hasNext = true;
        public XmlStreamReaderWrapper(XMLStreamReader reader)
        {
            // The wrapper must start on a text or CDATA event.
            Arguments.require.notNull(reader).isTrue(reader.isCharacters() || reader.getEventType() == XMLStreamConstants.CDATA);
            this.reader = reader;
        }

        @Override
        public int read() throws IOException
        {
            // A bufferIndex of -1 means nothing has been read yet. Otherwise the buffer is
            // refilled once all bytes encoded from the last readCount chars have been returned.
            if(bufferIndex == -1 || bufferIndex >= byteBuffer.length)
            {
                if (!hasNext) return -1;
                try
                {
                    readCount = reader.getTextCharacters(totalReadCount, textBuffer, 0, textBuffer.length);
                    // A trailing high surrogate is held back so a pair is never split across
                    // chunks. If 1024 chars end in one, only 1023 are encoded and the offset
                    // advances by 1023, so the pair is read whole next time.
                    if (readCount > 1 && Character.isHighSurrogate(textBuffer[readCount - 1])) readCount--;
                    totalReadCount += readCount;
                    // Once the whole event is consumed, the reader is advanced. Reading continues
                    // only if the next event is CHARACTERS, so an element, CDATA or end event ends
                    // the stream.
                    if(totalReadCount >= reader.getTextLength())
                    {
                        hasNext = reader.hasNext() && reader.next() == XMLStreamConstants.CHARACTERS;
                        totalReadCount = 0;
                    }

                    // A chunk of zero chars ends the stream.
                    if(readCount <= 0) return -1;
                }
                catch (final XMLStreamException e)
                {
                    throw new IOException(e);
                }
                // Each chunk is encoded to UTF-8, so one char can yield up to three bytes (four
                // for a surrogate pair); the bytes are then returned one at a time.
                byteBuffer = new String(textBuffer, 0, readCount).getBytes(StandardCharsets.UTF_8);
                bufferIndex = 0;
            }
            // Masking maps the signed byte to 0-255, as InputStream.read requires.
            return byteBuffer[bufferIndex++] & 0xFF;
        }
    }

    /**
     * Only the text of the last CHARACTERS event inside faultcode and faultstring is kept; either
     * stays null if absent.
     */
    private void readFaultCode(final XMLStreamReader reader, final String requestType) throws XMLStreamException, IOException
    {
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
                    {
                        inFaultCode = true;
                    }
                    else if (reader.getLocalName().equals("faultstring"))
                    {
                        inFaultString = true;
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // Any end element clears both flags, so text after the fault elements is
                    // ignored.
                    inFaultCode = false;
                    inFaultString = false;
                    break;
                case XMLStreamConstants.CHARACTERS:
                    if (inFaultCode)
                    {
                        faultCode = reader.getText();
                    }
                    else if (inFaultString)
                    {
                        faultString = reader.getText();
                    }
                    break;
            }
        }
        throw new IOException(String.format("Error returned for request type %s: code=%s, message=%s", requestType, faultCode, faultString));
    }

    private void log(final String message)
    {
        // Messages go to info only when verbose logging is on and info is enabled; otherwise they
        // go to debug if that is enabled.
        if(log.isInfoEnabled() && verboseLogging)
        {
            log.info(message);
        }
        else if(log.isDebugEnabled())
        {
            log.debug(message);
        }
    }
}
