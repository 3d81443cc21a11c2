/*
 * Wraps an XMLStreamWriter so it fits in try-with-resources, forwarding each interface method
 * one-to-one with no state of its own. The only added behaviour is a null check in the constructor
 * and a flush before close. Exceptions from the wrapped writer reach the caller unchanged.
 */
package nl.ixvodex.util.io;

import javax.xml.namespace.NamespaceContext;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * An XMLStreamWriter usable in try-with-resources: every call goes to the wrapped writer, and
 * close flushes and closes it (not the underlying output stream, as XMLStreamWriter.close does).
 */
public class AutoCloseableXMLStreamWriter implements XMLStreamWriter, AutoCloseable {
    /**
     * Set once in the constructor and never replaced, so everything written through one wrapper
     * goes to one writer.
     */
    private final XMLStreamWriter writer;

    public AutoCloseableXMLStreamWriter(XMLStreamWriter writer) {
        // Rejecting null here makes a missing writer fail at construction rather than at the first
        // write.
        if (writer == null) throw new IllegalArgumentException("writer == null");
        this.writer = writer;
    }

    @Override
    public void close() throws XMLStreamException {
        // Flush runs first so buffered output is written out; the finally block still closes the
        // writer when flush throws, though an exception from close then replaces the one from
        // flush.
        try {
            writer.flush();
        } finally {
            writer.close();
        }
    }

    @Override
    public void writeStartElement(String localName) throws XMLStreamException {
        writer.writeStartElement(localName);
    }

    @Override
    public void writeStartElement(String namespaceURI, String localName) throws XMLStreamException {
        // The two-argument overload takes namespaceURI before localName, while the three-argument
        // one below takes prefix, localName, namespaceURI; each passes its arguments through in
        // the same order.
        writer.writeStartElement(namespaceURI, localName);
    }

    @Override
    public void writeStartElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        writer.writeStartElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement(String namespaceURI, String localName) throws XMLStreamException {
        writer.writeEmptyElement(namespaceURI, localName);
    }

    @Override
    public void writeEmptyElement(String prefix, String localName, String namespaceURI) throws XMLStreamException {
        // Same argument order as the three-argument writeStartElement: prefix, localName,
        // namespaceURI.
        writer.writeEmptyElement(prefix, localName, namespaceURI);
    }

    @Override
    public void writeEmptyElement(String localName) throws XMLStreamException {
        writer.writeEmptyElement(localName);
    }

    @Override
    public void writeEndElement() throws XMLStreamException {
        writer.writeEndElement();
    }

    @Override
    public void writeEndDocument() throws XMLStreamException {
        // Under the StAX contract this closes any start tags still open in the wrapped writer.
        writer.writeEndDocument();
    }

    @Override
    public void flush() throws XMLStreamException {
        // Lets callers push output out without closing; close calls the same flush before closing.
        writer.flush();
    }

    @Override
    public void writeAttribute(String localName, String value) throws XMLStreamException {
        writer.writeAttribute(localName, value);
    }

    @Override
    public void writeAttribute(String prefix, String namespaceURI, String localName, String value) throws XMLStreamException {
        // Four-argument order is prefix, namespaceURI, localName, value; the three-argument
        // overload below drops the prefix.
        writer.writeAttribute(prefix, namespaceURI, localName, value);
    }

    @Override
    public void writeAttribute(String namespaceURI, String localName, String value) throws XMLStreamException {
        writer.writeAttribute(namespaceURI, localName, value);
    }

    @Override
    public void writeNamespace(String prefix, String namespaceURI) throws XMLStreamException {
        writer.writeNamespace(prefix, namespaceURI);
    }

    @Override
    public void writeDefaultNamespace(String namespaceURI) throws XMLStreamException {
        writer.writeDefaultNamespace(namespaceURI);
    }

    @Override
    public void writeComment(String data) throws XMLStreamException {
        writer.writeComment(data);
    }

    @Override
    public void writeProcessingInstruction(String target) throws XMLStreamException {
        writer.writeProcessingInstruction(target);
    }

    @Override
    public void writeProcessingInstruction(String target, String data) throws XMLStreamException {
        writer.writeProcessingInstruction(target, data);
    }

    @Override
    public void writeCData(String data) throws XMLStreamException {
        writer.writeCData(data);
    }

    @Override
    public void writeDTD(String dtd) throws XMLStreamException {
        writer.writeDTD(dtd);
    }

    @Override
    public void writeEntityRef(String name) throws XMLStreamException {
        writer.writeEntityRef(name);
    }

    @Override
    public void writeStartDocument() throws XMLStreamException {
        writer.writeStartDocument();
    }

    @Override
    public void writeStartDocument(String version) throws XMLStreamException {
        writer.writeStartDocument(version);
    }

    @Override
    public void writeStartDocument(String encoding, String version) throws XMLStreamException {
        // The encoding comes before the version in this overload.
        writer.writeStartDocument(encoding, version);
    }

    @Override
    public void writeCharacters(String text) throws XMLStreamException {
        writer.writeCharacters(text);
    }

    @Override
    public void writeCharacters(char[] text, int start, int len) throws XMLStreamException {
        // Writes len characters of the array starting at index start.
        writer.writeCharacters(text, start, len);
    }

    @Override
    public String getPrefix(String uri) throws XMLStreamException {
        return writer.getPrefix(uri);
    }

    @Override
    public void setPrefix(String prefix, String uri) throws XMLStreamException {
        // Namespace settings change the wrapped writer's state, so getPrefix and
        // getNamespaceContext through this wrapper see them.
        writer.setPrefix(prefix, uri);
    }

    @Override
    public void setDefaultNamespace(String uri) throws XMLStreamException {
        writer.setDefaultNamespace(uri);
    }

    @Override
    public void setNamespaceContext(NamespaceContext context) throws XMLStreamException {
        writer.setNamespaceContext(context);
    }

    @Override
    public NamespaceContext getNamespaceContext() {
        return writer.getNamespaceContext();
    }

    @Override
    public Object getProperty(String name) throws IllegalArgumentException {
        // Under the StAX contract an unsupported property name throws IllegalArgumentException,
        // which passes straight through.
        return writer.getProperty(name);
    }
}
