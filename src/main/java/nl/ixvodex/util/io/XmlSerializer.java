package nl.ixvodex.util.io;

import javax.xml.stream.XMLStreamWriter;

/**
 * Writes a content as XML.
 */
public interface XmlSerializer<C> extends Serializer<C> {
    void serialize(C content, XMLStreamWriter writer, String virtualFileName) throws Exception;
}
