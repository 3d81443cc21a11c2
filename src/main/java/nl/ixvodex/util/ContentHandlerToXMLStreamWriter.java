/*
 * Each SAX event is mapped to the matching XMLStreamWriter call, and any XMLStreamException is
 * rethrown wrapped in a SAXException. SAX reports prefix mappings before their element, but the
 * writer can only declare a namespace after writeStartElement. So startPrefixMapping binds the
 * prefix and queues it, and the next startElement writes the queued declarations. Events not
 * overridden here, such as ignorableWhitespace and endPrefixMapping, fall to DefaultHandler and
 * produce no output.
 */
package nl.ixvodex.util;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Writes the SAX events it receives to an XMLStreamWriter.
 */
public class ContentHandlerToXMLStreamWriter extends DefaultHandler {
    private final XMLStreamWriter writer;
    /**
     * Each entry is {prefix, uri}. It is filled by startPrefixMapping and emptied by the next
     * startElement.
     */
    private final List<String[]> pendingNamespaces = new ArrayList<>();

    public ContentHandlerToXMLStreamWriter(XMLStreamWriter writer) {
        this.writer = writer;
    }

    @Override
    public void startDocument() throws SAXException {
        try {
            writer.writeStartDocument();
        } catch (XMLStreamException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endDocument() throws SAXException {
        try {
            writer.writeEndDocument();
            // Flushes so that the whole document reaches the writer's target even if the caller
            // never flushes or closes the writer.
            writer.flush();
        } catch (XMLStreamException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        try {
            // Binding the prefix now lets later writeAttribute calls by URI find it; the
            // declaration itself has to wait for the element.
            writer.setPrefix(prefix, uri);
            pendingNamespaces.add(new String[] { prefix, uri });
        } catch (XMLStreamException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        try {
            // The prefix is the part of qName before a colon, e.g. "xs:schema" gives "xs"; with no
            // colon, or a colon at position 0, it is "".
            String prefix = qName.indexOf(':') > 0 ? qName.substring(0, qName.indexOf(':')) : "";
            // localName is empty when the parser is not namespace aware; the name after the colon
            // is then used. With no colon, indexOf gives -1, so substring(0) keeps the whole
            // qName.
            writer.writeStartElement(prefix, localName.isEmpty() ? qName.substring(qName.indexOf(':') + 1) : localName, uri);
            // The declarations must follow writeStartElement directly, before any attribute is
            // written.
            for (String[] ns : pendingNamespaces)
                writer.writeNamespace(ns[0], ns[1]);
            // Clearing makes each mapping appear only on the element that SAX reported it for.
            pendingNamespaces.clear();
            for (int i = 0; i < attributes.getLength(); i++) {
                String attributeQName = attributes.getQName(i);
                // Namespace declarations that arrive as attributes are skipped, because
                // declarations come from the prefix mappings instead.
                if (attributeQName.startsWith("xmlns")) continue;
                String attributeUri = attributes.getURI(i);
                // An attribute without a namespace is written by its qName. Otherwise it is
                // written by URI and local name, and the writer uses the prefix bound for that
                // URI.
                if (attributeUri == null || attributeUri.isEmpty())
                    writer.writeAttribute(attributeQName, attributes.getValue(i));
                else
                    writer.writeAttribute(attributeUri, attributes.getLocalName(i), attributes.getValue(i));
            }
        } catch (XMLStreamException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // The writer closes the most recently opened element, so the names passed in are not
            // needed.
            writer.writeEndElement();
        } catch (XMLStreamException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        try {
            writer.writeCharacters(ch, start, length);
        } catch (XMLStreamException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        try {
            writer.writeProcessingInstruction(target, data);
        } catch (XMLStreamException e) {
            throw new SAXException(e);
        }
    }
}
