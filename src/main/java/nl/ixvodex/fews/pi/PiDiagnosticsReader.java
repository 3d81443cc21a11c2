package nl.ixvodex.fews.pi;

import java.io.IOException;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reads the lines of a PI "Diag" document, as PiDiagnosticsWriter writes them: each next() moves
 * to the following line element, whose level (the PI number, 0 fatal … 5 temporary), description
 * and eventCode the getters give.
 */
public class PiDiagnosticsReader implements AutoCloseable {
    private final XMLStreamReader reader;
    private PiLogLevel level = null;
    private String message = null;
    private String eventCode = null;

    public PiDiagnosticsReader(XMLStreamReader reader) {
        this.reader = reader;
    }

    /**
     * Reads the document from a text reader; the file name names it in error messages.
     */
    public PiDiagnosticsReader(java.io.Reader reader, String fileName) throws IOException {
        try {
            this.reader = javax.xml.stream.XMLInputFactory.newInstance().createXMLStreamReader(fileName, reader);
        } catch (XMLStreamException e) {
            throw new IOException(fileName + ": " + e.getMessage(), e);
        }
    }

    /**
     * False at the end of the document. A line without a known level number throws.
     */
    public boolean next() throws IOException {
        try {
            while (reader.hasNext()) {
                if (reader.next() != XMLStreamConstants.START_ELEMENT || !reader.getLocalName().equals("line")) continue;
                String levelText = reader.getAttributeValue(null, "level");
                level = levelText == null ? null : PiLogLevel.get(Integer.parseInt(levelText.trim()));
                if (level == null) throw new IOException("Unknown level " + levelText + " at line " + reader.getLocation().getLineNumber());
                message = reader.getAttributeValue(null, "description");
                eventCode = reader.getAttributeValue(null, "eventCode");
                return true;
            }
        } catch (XMLStreamException | NumberFormatException e) {
            throw new IOException(e.getMessage(), e);
        }
        level = null;
        message = null;
        eventCode = null;
        return false;
    }

    public PiLogLevel getLevel() {
        return level;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the line has none.
     */
    public String getEventCode() {
        return eventCode;
    }

    @Override
    public void close() throws IOException {
        try {
            reader.close();
        } catch (XMLStreamException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
