package nl.ixvodex.util.io;

import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

/**
 * An XMLStreamReader usable in try-with-resources: every call goes to the wrapped reader, and
 * close closes it.
 */
public class AutoCloseableXMLStreamReader extends StreamReaderDelegate implements AutoCloseable {
    public AutoCloseableXMLStreamReader(XMLStreamReader reader) {
        super(reader);
    }
}
