package nl.ixvodex.fews.pi;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Helpers for writing PI XML.
 */
public final class PiSerializerUtils {

    private PiSerializerUtils() {
    }

    /**
     * Writes &lt;name&gt;text&lt;/name&gt;.
     */
    public static void writeElement(XMLStreamWriter writer, String name, String text) throws XMLStreamException {
        writer.writeStartElement(name);
        writer.writeCharacters(text);
        writer.writeEndElement();
    }
}
