package nl.ixvodex.util.io;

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

/**
 * An abstract XML reader object based on the SAX framework.
 * Sub-classes should implement and override (at least) the content handler methods in the ContentHandler object.
 * - startDocument : called when parsing starts (before leading whitespaces)
 * - startElement  : called when a start tag (such as <...>) is encountered
 * - endElement    : called when a end tag (such as </...>) is encountered
 * - characters    : called when text between start/end element tags occurs
 * - endDocument   : called when parsing ends (after trailing whitespaces)
 * <p/>
 * See SAX and its documentation for more on the details.
 */
public abstract class XmlReader {
    private XMLReader xmlReader = null;
    private InputSource inputSource = null;
    private File file = null;
    private InputStream ownStream = null;

    public XmlReader() {
        // default values
        xmlReader = null;
        inputSource = null;
        file = null;
    }

    public XmlReader(final String path) throws FileNotFoundException, SAXException, ParserConfigurationException {
        this();
        setFile(path);
    }

    public XmlReader(final File file) throws FileNotFoundException, SAXException, ParserConfigurationException {
        this();
        setFile(file);
    }

    public XmlReader(final InputStream inputStream) throws SAXException, ParserConfigurationException {
        setInputStream(inputStream);
    }

    protected void setFile(final File file) throws FileNotFoundException, SAXException, ParserConfigurationException {
        if (file == null) throw new NullPointerException("argument 'file'");
        this.file = file;
        final InputStream stream = new BufferedInputStream(new FileInputStream(file));
        setInputStream(stream);
        ownStream = stream;
    }

    protected void setFile(final String path) throws FileNotFoundException, SAXException, ParserConfigurationException {
        if (path == null) throw new NullPointerException("argument 'path'");
        setFile(new File(path));
    }

    protected void setInputStream(final InputStream inputStream) throws SAXException, ParserConfigurationException {
        if (inputStream == null) throw new NullPointerException("argument 'inputStream'");
        final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        // do not resolve external entities or DTDs
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        xmlReader = parserFactory.newSAXParser().getXMLReader();
        closeOwnStream();
        inputSource = new InputSource(inputStream);
    }

    private void closeOwnStream() {
        if (ownStream == null) return;
        try {
            ownStream.close();
        } catch (IOException e) {
            // nothing more can be done with the stream
        }
        ownStream = null;
    }

    protected void setContentHandler(final ContentHandler contentHandler) {
        if (contentHandler == null) throw new NullPointerException("argument 'contentHandler'");
        if (xmlReader == null) throw new NullPointerException("xmlReader not initialized");
        xmlReader.setContentHandler(contentHandler);
    }

    protected void parse() throws IOException, SAXException {
        if (xmlReader == null) throw new NullPointerException("'xmlReader' not initialized");
        if (inputSource == null) throw new NullPointerException("'inputSource' not initialized");
        try {
            xmlReader.parse(inputSource);
        } finally {
            closeOwnStream();
        }
    }

    protected ContentHandler getContentHandler() {
        if (xmlReader == null) throw new NullPointerException("'xmlReader' not initialized");
        return xmlReader.getContentHandler();
    }

    protected File getFile() {
        return file;
    }
}
