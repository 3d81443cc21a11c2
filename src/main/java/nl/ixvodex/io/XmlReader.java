/*
 * Wraps a namespace-aware SAX parser around one input source for subclasses, which call
 * setContentHandler and then parse. setFile opens a buffered stream that this class owns and
 * closes, while a stream given to setInputStream remains the caller's to close. Each
 * setInputStream call builds a new parser and closes any stream still owned from before, so a
 * content handler set earlier is lost and must be set again. getFile returns the file only for
 * path or File sources.
 */
package nl.ixvodex.io;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public abstract class XmlReader {
    private XMLReader xmlReader;
    private InputSource inputSource;
    private File file;
    /**
     * This is non-null only while a stream opened by setFile is still open; closeOwnStream clears
     * it after closing, and parse calls that on the way out.
     */
    private InputStream ownStream;

    public XmlReader() {
        xmlReader = null;
        inputSource = null;
        file = null;
    }

    public XmlReader(String path) throws FileNotFoundException, SAXException, ParserConfigurationException {
        this();
        setFile(path);
    }

    public XmlReader(File file) throws FileNotFoundException, SAXException, ParserConfigurationException {
        this();
        setFile(file);
    }

    /**
     * The fields start null even though this() is not called here.
     */
    public XmlReader(InputStream inputStream) throws SAXException, ParserConfigurationException {
        setInputStream(inputStream);
    }

    protected void setFile(File file) throws FileNotFoundException, SAXException, ParserConfigurationException {
        if (file == null)
            throw new NullPointerException("argument 'file'");
        this.file = file;
        InputStream stream = new BufferedInputStream(new FileInputStream(file));
        setInputStream(stream);
        // This is assigned after setInputStream because that call closes the owned stream;
        // assigned earlier, the stream just opened would be closed at once.
        ownStream = stream;
    }

    protected void setFile(String path) throws FileNotFoundException, SAXException, ParserConfigurationException {
        if (path == null)
            throw new NullPointerException("argument 'path'");
        setFile(new File(path));
    }

    protected void setInputStream(InputStream inputStream) throws SAXException, ParserConfigurationException {
        if (inputStream == null)
            throw new NullPointerException("argument 'inputStream'");
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // With namespaces on, handlers receive the namespace URI and local name in startElement
        // and endElement.
        parserFactory.setNamespaceAware(true);
        // external entities are not resolved
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Factory settings apply to the parsers it creates, so they are set before newSAXParser.
        xmlReader = parserFactory.newSAXParser().getXMLReader();
        closeOwnStream();
        inputSource = new InputSource(inputStream);
    }

    private void closeOwnStream() {
        if (ownStream != null) {
            try {
                ownStream.close();
            } catch (IOException e) {
                // nothing more can be done with the stream
            }
            // The field is cleared even when close failed, so no later call tries the same stream
            // again.
            ownStream = null;
        }
    }

    protected void setContentHandler(ContentHandler contentHandler) {
        if (contentHandler == null)
            throw new NullPointerException("argument 'contentHandler'");
        if (xmlReader == null)
            throw new NullPointerException("xmlReader not initialized");
        // This must follow the last setFile or setInputStream call, since each of those replaces
        // xmlReader and with it the handler.
        xmlReader.setContentHandler(contentHandler);
    }

    protected void parse() throws IOException, SAXException {
        if (xmlReader == null)
            throw new NullPointerException("'xmlReader' not initialized");
        if (inputSource == null)
            throw new NullPointerException("'inputSource' not initialized");
        // The input source wraps one stream; a stream opened from a file is closed after parsing,
        // any other stream is left open, so parsing again reads on from where it stopped.
        try {
            xmlReader.parse(inputSource);
        } finally {
            // For setFile sources this releases the file handle whether parsing ends normally or
            // with an exception.
            closeOwnStream();
        }
    }

    protected ContentHandler getContentHandler() {
        if (xmlReader == null)
            throw new NullPointerException("'xmlReader' not initialized");
        // The result is null if no handler has been set on the current parser.
        return xmlReader.getContentHandler();
    }

    protected File getFile() {
        return file;
    }
}
