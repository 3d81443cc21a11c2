/*
 * Parses XML from a Reader into a DOM Document, optionally validating it against an XML Schema
 * stream. It also serialises Documents back to text and looks up elements and attributes by dotted
 * path. Builders and the transformer come from per-thread caches, since JAXP builders and
 * transformers may not be used by several threads at once. All path lookups go through
 * getDescendant, which walks one path step at a time and hands back both the reached element and
 * the last, unwalked segment through single-slot arrays.
 */
package nl.ixvodex.fews.common.mc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ThreadLocalCache;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

@Deprecated
public final class XmlProcessor {
    
    private static final Logger log = LogManager.getLogger();

    /**
     * One shared handler; it holds no state, so every validating builder can use it.
     */
    private static final XMLHandler XML_HANDLER = new XMLHandler();

    public static Document parseXML(Reader reader) throws SAXException {
        return parseAndValidateXML(reader, null);
    }

    public static Document parseAndValidateXMLWithFeedback(Reader configReader, InputStream schema) throws SAXException {
        try {
            final Object dummy = null;
            final DocumentBuilder db;
            // Without a schema the thread's cached non-validating builder is reused. With a
            // schema, the thread's cached factory is switched to namespace-aware schema validation
            // and a new builder is made on each call; those factory settings stay set for later
            // calls on the same thread.
            if (schema == null) {
                db = THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER.get();
            } else {
                // Parse and validate the xml
                final DocumentBuilderFactory dbf = THREAD_LOCAL_DOCUMENT_BUILDER_FACTORY.get();
                dbf.setValidating(true);
                dbf.setNamespaceAware(true);
                dbf.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
                dbf.setAttribute(JAXP_SCHEMA_SOURCE, schema);
                dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	            dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");

	            db = dbf.newDocumentBuilder();
                // The handler rethrows warnings too, so any validation message stops the parse
                // with a SAXParseException.
                db.setErrorHandler(XML_HANDLER);
            }

            return db.parse(new InputSource(configReader));
        } catch (final ParserConfigurationException e) {
            final UnsupportedOperationException exc = new UnsupportedOperationException("Unable to parse XML");
            exc.initCause(e);
            throw exc;
        } catch (final SAXException e) {
            throw e;
        } catch (final IOException e) {
            final IllegalStateException exc = new IllegalStateException("Unable to read from stream");
            exc.initCause(e);
            throw exc;
        } catch(ThreadDeath td) {
	    	throw td;
	    } catch(Interruption e) {
	    	throw e;
	    } catch (final Throwable e) {
			final SAXException exc = new SAXException("Unexpected error" + e.getMessage());
			exc.initCause(e);
			throw exc;
		}
	}

    public static Document parseAndValidateXML(Reader reader, InputStream schema) throws SAXException {
        return parseAndValidateXMLWithFeedback(reader, schema);
    }

    public static void generateXML(Writer writer, Document document) {
        // Serialise the xml
        try {
            // An identity transform from newTransformer() with no stylesheet, so the document is
            // written out as it stands.
            final Transformer serialiser = THREAD_LOCAL_TRANSFORMER.get();
            serialiser.transform(new DOMSource(document), new StreamResult(writer));
        } catch (TransformerException e) {
            final UnsupportedOperationException exc = new UnsupportedOperationException("Unable to serialise XML");
            exc.initCause(e);
            throw exc;
        }
    }

    /**
     * Use a SAX ErrorHandler to catch the exceptions when the XML fails validation.
     */
    private static class XMLHandler implements ErrorHandler {
    	
    	public XMLHandler() {
    	}

        @Override
        public void warning(SAXParseException exception) throws SAXException {
            throw exception;
        }

        @Override
        public void error(SAXParseException exception) throws SAXException {
            throw exception;
        }

        @Override
        public void fatalError(SAXParseException exception) throws SAXException {
            throw exception;
        }
    }

    /**
     * The last path segment names the attribute; e.g. "a.b.name" reads attribute name of child a's
     * child b. hasAttribute is checked first because DOM getAttribute returns an empty string for
     * a missing attribute, so null here means absent.
     */
    public static String getAttribute(Element element, String path) {
        Element[] doc = new Element[] {element};
        String[] p = new String[] {path};
        XmlProcessor.getDescendant(doc, p);
        if (doc[0] == null) {
            return null;
        }
        String attrName = p[0];
        if (!doc[0].hasAttribute(attrName)) {
            return null;
        }
        return doc[0].getAttribute(attrName);
    }
    
    /**
     * Returns the element reached by all segments but the last, and only if it carries an
     * attribute named by that last segment; e.g. "a.b.id" yields b when b has an id.
     */
    public static Element getElement(Element element, String path) {
        Element[] doc = new Element[] {element};
        String[] p = new String[] {path};
        XmlProcessor.getDescendant(doc, p);
        String attrName = p[0];
        if (doc[0] == null) {
            return null;
        }
        if (!doc[0].hasAttribute(attrName)) {
            return null;
        }
        return doc[0];
    }
    
    /**
     * getElementsByTagName searches all descendants, not only direct children, unlike the path
     * methods.
     */
    public static NodeList getNodeListByTagName(Element element, String tagName) {
        return element.getElementsByTagName(tagName);
    }

    /**
     * The last path segment is the child tag name. Each direct child of the reached element with
     * that tag and with attribute attrIndex adds its attribute value, in document order; e.g.
     * "a.item" with "id" collects the ids of a's item children. Nothing is added if the path does
     * not resolve.
     */
    public static void getNodeInstances(Element element, String path, String attrIndex, Collection<String> destination) {
        Element[] doc = new Element[] {element};
        String[] p = new String[] {path};
        XmlProcessor.getDescendant(doc, p);
        if (doc[0] == null) {
            return;
        }
        path = p[0];
        int l = doc[0].getChildNodes().getLength();
        for (int i = 0; i < l; i++) {
            if (!(doc[0].getChildNodes().item(i) instanceof Element)) {
                continue;
            }

            Element childElement = (Element) doc[0].getChildNodes().item(i);
            if (!childElement.getNodeName().equals(path) || !childElement.hasAttribute(attrIndex))
                continue;

            destination.add(childElement.getAttribute(attrIndex));
        }
    }

    /**
     * Splits off the step before the first dot that is not inside brackets and finds the single
     * child element with that name, also matching the attribute value for a step like
     * name[attr=value], then repeats on the rest. E.g. "loc[id=A].series.unit" from root moves to
     * root's loc child with id A, then its series child. It stops when "unit" has no dot, leaving
     * doc[0] at series and path[0] as "unit".
     */
    public static void getDescendant(Element[] doc, String[] path) {
        final Pattern pathPattern = Pattern.compile("(([^\\.\\[]|\\[[^\\]]*\\])*)\\.(.*)");
        final Pattern nodePattern = Pattern.compile("([^\\[\\]\\.]*)(\\[([^\\[\\]\\=]*)\\=([^\\[\\]\\=]*)\\])?");
        Element subTree;
        do {
            Matcher m = pathPattern.matcher(path[0]);
            // A path without an unbracketed dot ends the walk, leaving doc[0] and path[0] as they
            // are.
            if (!m.matches())
                return;
            String step = m.group(1);
            path[0] = m.group(3);
            m = nodePattern.matcher(step);
            if (!m.matches())
                throw new IllegalArgumentException("Illegal path element: " + step);
            String node = m.group(1);
            String attrIndex = m.group(3);
            String index = m.group(4);
            subTree = null;
            int l = doc[0].getChildNodes().getLength();
            for (int i = 0; i < l; i++) {
                if (!(doc[0].getChildNodes().item(i) instanceof Element)) {
                    continue;
                }

                Element e = (Element) doc[0].getChildNodes().item(i);
                if (!e.getNodeName().equals(node))
                    continue;

                // A step without brackets matches on name alone.
                if (attrIndex != null && (!e.hasAttribute(attrIndex) || !e.getAttribute(attrIndex).equals(index)))
                    continue;

                // Two matching children make the step ambiguous, so the walk refuses rather than
                // pick one.
                if (subTree != null)
                    throw new IllegalArgumentException("Duplicate child element " + step + " in config file");
                subTree = e;
            }
            // When no child matches, doc[0] becomes null and the loop ends with path[0] already
            // holding the remaining path.
            doc[0] = subTree;
        } while (subTree != null);
    }
    
    public static String documentToString(Document document) {
		StringWriter writer = new StringWriter();
		generateXML(writer, document);
		return writer.toString();
	}
    
    public static Document getNewDocument() {
        final DocumentBuilder db = THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER.get();
        return db.newDocument();
    }
    
    private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

    private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

    private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

    /**
     * The validating branch of parseAndValidateXMLWithFeedback changes this factory's settings and
     * schema source before each use.
     */
    private static final ThreadLocalCache<DocumentBuilderFactory> THREAD_LOCAL_DOCUMENT_BUILDER_FACTORY = ThreadLocalCache.withInitial(() -> {
	    // One factory per thread
	    final DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
	    dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
	    dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
	    return dbf;
    }, MemorySizeUtils::sizeOf);

    /**
     * Shared by parsing without a schema and by getNewDocument; namespace-aware and
     * non-validating.
     */
    private static final ThreadLocalCache<DocumentBuilder> THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER = ThreadLocalCache.withInitial(() -> {
		final DocumentBuilderFactory dbf = DocumentBuilderFactory.newDefaultInstance();
		dbf.setValidating(false);
		dbf.setNamespaceAware(true);
		dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		try {
			return dbf.newDocumentBuilder();
		} catch (final ParserConfigurationException e) {
			final UnsupportedOperationException exc = new UnsupportedOperationException("Unable to parse XML");
			exc.initCause(e);
			throw exc;
		}
    }, MemorySizeUtils::sizeOf);

    /**
     * Failures to create the transformer surface as UnsupportedOperationException, as in
     * generateXML.
     */
    private static final ThreadLocalCache<Transformer> THREAD_LOCAL_TRANSFORMER = ThreadLocalCache.withInitial(() -> {
		try {
			final TransformerFactory transformerFactory = TransformerFactory.newDefaultInstance();
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			return transformerFactory.newTransformer();
		} catch (final TransformerConfigurationException e) {
			final UnsupportedOperationException exc = new UnsupportedOperationException("Unable to serialise XML");
			exc.initCause(e);
			throw exc;
		}
    }, MemorySizeUtils::sizeOf);
    
}
