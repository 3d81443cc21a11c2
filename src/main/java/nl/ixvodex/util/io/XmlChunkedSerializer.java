package nl.ixvodex.util.io;

import javax.xml.stream.XMLStreamWriter;

/**
 * An XML serializer that writes its document in parts: the start of the document, then one or
 * more contents, then the end. Written as a whole it is an XmlSerializer of one content.
 */
public interface XmlChunkedSerializer<C> extends XmlSerializer<C> {
    void serializeStartDocument(XMLStreamWriter writer, String virtualFileName) throws Exception;

    void serializeContent(C content) throws Exception;

    void serializeEndDocument() throws Exception;

    @Override
    default void serialize(C content, XMLStreamWriter writer, String virtualFileName) throws Exception {
        serializeStartDocument(writer, virtualFileName);
        serializeContent(content);
        serializeEndDocument();
    }
}
