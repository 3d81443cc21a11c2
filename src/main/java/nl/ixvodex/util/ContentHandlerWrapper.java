/*
 * A subclass filters or rewrites a SAX stream by overriding an event and calling super, or the
 * wrapped handler, for the events it keeps. Whatever it does not pass on is dropped. The target
 * handler is fixed at construction and must not be null. Error callbacks and entity resolution are
 * not overridden, so they keep DefaultHandler's behaviour and never reach the wrapped handler.
 */
package nl.ixvodex.util;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A SAX handler that passes every content event to the wrapped handler; subclasses override the
 * events they want to see or change. It is a DefaultHandler, so a SAXParser can parse into it.
 */
public class ContentHandlerWrapper extends DefaultHandler {
    /**
     * This is the receiver of every forwarded event. It is final, so events always go to one
     * handler.
     */
    private final ContentHandler contentHandler;

    public ContentHandlerWrapper(ContentHandler contentHandler) {
        Arguments.require.notNull(contentHandler);
        this.contentHandler = contentHandler;
    }

    /**
     * Lets subclasses send extra events of their own straight to the target.
     */
    public ContentHandler getContentHandler() {
        return contentHandler;
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        // Forwarded so the wrapped handler can report positions in the parsed document.
        contentHandler.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        contentHandler.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        contentHandler.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        contentHandler.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        contentHandler.endPrefixMapping(prefix);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        // A subclass that overrides this must call super to keep the element in the output.
        // Attributes are passed on unchanged.
        contentHandler.startElement(uri, localName, qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        contentHandler.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        contentHandler.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        contentHandler.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        contentHandler.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        contentHandler.skippedEntity(name);
    }
}
