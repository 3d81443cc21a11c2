package nl.ixvodex.util.io;

import javax.xml.stream.XMLStreamReader;

/**
 * Parses an XML stream into a handler.
 */
public interface XmlParser<H> extends Parser<H> {
    void parse(XMLStreamReader reader, String virtualFileName, H handler) throws Exception;
}
