/*
 * Reads a response document and hands an XML payload embedded in it to a delegate parser. While
 * scanning, it records when it has seen the element named by responseMethod and a return element.
 * Text found in that state, or CDATA inside the response element, is streamed as UTF-8 bytes
 * through XmlStreamReaderWrapper into a new stream reader and parsed by the delegate into the same
 * handler. A Fault element instead makes readFaultCode consume the rest of the stream and throw an
 * IOException carrying the fault code and message.
 */
package nl.ixvodex.fews.pi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

@SuppressWarnings("HardcodedFileSeparator")
public class PiTimeSeriesResponseParser implements XmlParser<TimeSeriesContentHandler> {

    private static final Logger log = Logger.getLogger(PiTimeSeriesResponseParser.class);

    /**
     * Local name of the element whose return child or CDATA holds the embedded document.
     */
    private final String responseMethod;
    private final XmlParser<TimeSeriesContentHandler> parser;
    private boolean verboseLogging = false;
    final XMLInputFactory factory;


    public PiTimeSeriesResponseParser(final String responseMethod, final XmlParser<TimeSeriesContentHandler> parser) {
        this.responseMethod = responseMethod;
        this.parser = parser;
        this.factory = XMLInputFactory.newInstance();

    }

    public void setVerboseLogging(final boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    @Override
    public void parse(final XMLStreamReader reader, final String systemId, final TimeSeriesContentHandler handler) throws Exception {

        // Both flags only ever change to true while scanning, except that inReturn is cleared
        // after each embedded parse.
        boolean inReturn = false;
        boolean inResponse = false;
        while (reader.hasNext()) {
            switch (reader.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    if (reader.getLocalName().equals("Fault")) {
                        readFaultCode(reader, responseMethod);
                    } else if (reader.getLocalName().equals(responseMethod)) {
                        inResponse = true;
                    } else if (reader.getLocalName().equals("return")) {
                        inReturn = true;
                    }
                    break;
                case XMLStreamConstants.CHARACTERS:
                    // Text is parsed only inside both the response element and return, so
                    // whitespace or other text outside them is ignored.
                    if (inReturn && inResponse) {
                        log("Start parsing Text block");
                        // The wrapper reads this text event and any directly following CHARACTERS
                        // events, then moves the outer reader past them. The loop therefore
                        // resumes after the embedded text instead of seeing it again.
                        final XMLStreamReader textReader = XmlUtils.createStreamReader(new InputStreamReader(new XmlStreamReaderWrapper(reader), StandardCharsets.UTF_8), systemId);
                        parser.parse(textReader, systemId, handler);
                        log("Finished parsing Text block");
                        // Clearing inReturn keeps later text events in the same response from
                        // being parsed as another document.
                        inReturn = false;
                    }
                    break;
                case XMLStreamConstants.CDATA:
                    // CDATA needs only the response element, not a surrounding return element.
                    if (inResponse) {
                        log("Start parsing CDATA block");
                        final XMLStreamReader textReader = XmlUtils.createStreamReader(new InputStreamReader(new XmlStreamReaderWrapper(reader), StandardCharsets.UTF_8), systemId);
                        parser.parse(textReader, systemId, handler);
                        log("Finished parsing CDATA block");
                        inReturn = false;
                    }
                    break;
            }
        }
    }

    /**
     * Reads to the end of the stream and collects fault details. It never returns normally: it
     * always ends by throwing an IOException.
     */
    private void readFaultCode(XMLStreamReader reader, final String requestType) throws XMLStreamException, IOException {
        String faultCode = null;
        String faultString = null;
        boolean inFaultCode = false;
        boolean inFaultString = false;
        while (reader.hasNext()) {
            switch (reader.next()) {
                case XMLStreamConstants.START_ELEMENT:
                    if (reader.getLocalName().equals("faultcode")) {
                        inFaultCode = true;
                    } else if (reader.getLocalName().equals("faultstring")) {
                        inFaultString = true;
                    }
                    break;
                case XMLStreamConstants.END_ELEMENT:
                    // Any end tag clears both flags, so text after the closing tag of faultcode or
                    // faultstring is not captured.
                    inFaultCode = false;
                    inFaultString = false;
                    break;
                case XMLStreamConstants.CHARACTERS:
                    if (inFaultCode) {
                        // Each text event overwrites the earlier one, so when a value is split
                        // over several events only the last part is kept.
                        faultCode = new String(reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength());
                    } else if (inFaultString) {
                        faultString = new String(reader.getTextCharacters(), reader.getTextStart(), reader.getTextLength());
                    }
                    break;
            }
        }
        // Missing parts appear as "null" in the message, for example "code=null".
        throw new IOException(String.format("Error returned for request type %s: code=%s, message=%s", requestType, faultCode, faultString));
    }

    /**
     * With verbose logging and info enabled the message is logged at info level; otherwise it
     * falls back to debug level when that is enabled.
     */
    private void log(final String message) {
        if (log.isInfoEnabled() && verboseLogging) {
            log.info(message);
        } else if (log.isDebugEnabled()) {
            log.debug(message);
        }
    }


    /**
     * Exposes the current text or CDATA event, and any directly following text events, as a
     * stream of UTF-8 bytes. This covers text the reader splits across several CHARACTERS events.
     */
    private class XmlStreamReaderWrapper extends InputStream {
        private final XMLStreamReader reader;

        /**
         * Characters are copied from the current event in chunks of up to 1024.
         */
        private final char[] textBuffer = new char[1024];
        private byte[] byteBuffer = new byte[0];
        /**
         * A value of -1 means no chunk has been loaded yet; once bufferIndex reaches the end of
         * byteBuffer, the next read loads a new chunk.
         */
        private int bufferIndex = -1;
        /**
         * Offset inside the current text event; it goes back to 0 when the reader moves to the
         * next event.
         */
        private int totalReadCount = 0;
        private int readCount = 0;
        /**
         * Set to false once the event after the current text is not CHARACTERS, which ends the
         * stream.
         */
        private boolean hasNext = true;

        public XmlStreamReaderWrapper(final XMLStreamReader reader) {
            // The reader must already be positioned on a text or CDATA event.
            Arguments.require.notNull(reader).isTrue(reader.isCharacters() || reader.getEventType() == XMLStreamConstants.CDATA);
            this.reader = reader;
        }

        @Override
        public int read() throws IOException {
            if (bufferIndex == -1 || bufferIndex >= byteBuffer.length) {
                if (!hasNext) {
                    return -1;
                }
                try {
                    readCount = reader.getTextCharacters(totalReadCount, textBuffer, 0, textBuffer.length);
                    // A trailing high surrogate is held back so the surrogate pair is encoded
                    // together in the next chunk; otherwise the split pair would not encode to
                    // valid UTF-8.
                    if (readCount > 1 && Character.isHighSurrogate(textBuffer[readCount - 1])) readCount--;
                    totalReadCount += readCount;
                    // Once the event is fully copied, the reader moves on. For example, 2500
                    // characters load as chunks of 1024, 1024 and 452, and then next() is called.
                    if (totalReadCount >= reader.getTextLength()) {
                        hasNext = reader.hasNext() && reader.next() == XMLStreamConstants.CHARACTERS;
                        totalReadCount = 0;
                    }
                    // The check comes after the advance, so an empty chunk ends the stream even
                    // though the reader has already moved on.
                    if (readCount <= 0) {
                        return -1;
                    }
                } catch (XMLStreamException e) {
                    throw new IOException(e);
                }
                // A chunk of ASCII text gives one byte per character; other characters give two to
                // four bytes each.
                byteBuffer = new String(textBuffer, 0, readCount).getBytes(StandardCharsets.UTF_8);
                bufferIndex = 0;
            }
            // Masking turns the signed byte into the 0 to 255 range required by InputStream.read,
            // so -1 can only mean end of stream.
            return byteBuffer[bufferIndex++] & 0xFF;
        }
    }
}
