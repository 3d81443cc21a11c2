/*
 * Parses XML from a Reader into a DOM Document, validating it against a W3C XML Schema when a
 * schema stream is given. It also writes a Document back out and reads an attribute through a
 * dotted path of child element names. Builders, the validating factory and the serialising
 * Transformer are cached per thread in ThreadLocalCache instances, since these JAXP objects are
 * not meant to be shared across threads. Parses without a schema reuse one builder, while each
 * validating parse configures the cached factory and makes a new builder. Every factory blocks
 * external DTD and schema access, and XMLHandler aborts the parse on any reported problem.
 */
package nl.ixvodex.fews.common.mc;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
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

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

@Deprecated
public final class DeprecatedXmlProcessor {

    /**
     * Shared by all threads; it holds no state and only rethrows.
     */
    private static final XMLHandler XML_HANDLER = new XMLHandler();

    /**
     * JAXP property names and value used to request W3C Schema validation with a given schema
     * source.
     */
    private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
    private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
    private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

    DeprecatedXmlProcessor() {
    }

    /**
     * With a schema, the thread's cached factory is switched to validating, namespace-aware mode
     * and pointed at the schema stream before a new builder is made. These settings stay on that
     * factory for later validating calls on the same thread.
     */
    private static Document parseAndValidateXMLWithFeedback(final Reader input, final InputStream xsdInputStream) throws SAXException {
        try {
            DocumentBuilder builder = null;
            if (xsdInputStream == null) {
                builder = THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER.get();
            } else {
                final DocumentBuilderFactory factory = THREAD_LOCAL_DOCUMENT_BUILDER_FACTORY.get();
                factory.setValidating(true);
                factory.setNamespaceAware(true);
                factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
                factory.setAttribute(JAXP_SCHEMA_SOURCE, xsdInputStream);
                factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
                factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
                builder = factory.newDocumentBuilder();
                builder.setErrorHandler(XML_HANDLER);
            }
            final InputSource inputSource = new InputSource(input);
            return builder.parse(inputSource);
        } catch (final ParserConfigurationException e) {
            final UnsupportedOperationException exception = new UnsupportedOperationException("Unable to parse XML");
            exception.initCause(e);
            throw exception;
        } catch (SAXException ex) {
            throw ex;
        } catch (IOException e) {
            final IllegalStateException exception = new IllegalStateException("Unable to read from stream");
            exception.initCause(e);
            throw exception;
        } catch (final ThreadDeath | Interruption death) {
            throw death;
        } catch (final Throwable e) {
            final SAXException exception = new SAXException("Unexpected error" + e.getMessage());
            exception.initCause(e);
            throw exception;
        }
    }

    /**
     * Package-level entry point; a null schemaStream means a parse without validation.
     */
    static Document parseAndValidateXML(final Reader input, final InputStream schemaStream) throws SAXException {
        return parseAndValidateXMLWithFeedback(input, schemaStream);
    }

    /**
     * Serialises with the thread's cached identity Transformer using its default output settings;
     * transform failures surface as UnsupportedOperationException.
     */
    public static void generateXML(final Writer output, final Document document) {
        try {
            final Transformer transformer = THREAD_LOCAL_TRANSFORMER.get();
            transformer.transform(new DOMSource(document), new StreamResult(output));
        } catch (final TransformerException e) {
            final UnsupportedOperationException unsupportedOperationException = new UnsupportedOperationException("Unable to serialise XML");
            unsupportedOperationException.initCause(e);
            throw unsupportedOperationException;
        }
    }

    /**
     * Turns every warning, error and fatal error into a thrown exception, so validation stops at
     * the first reported problem, warnings included.
     */
    private static final class XMLHandler implements ErrorHandler {

        XMLHandler() {
        }

        @Override
        public void warning(final SAXParseException exception) throws SAXException {
            throw exception;
        }

        @Override
        public void error(final SAXParseException exception) throws SAXException {
            throw exception;
        }

        @Override
        public void fatalError(final SAXParseException exception) throws SAXException {
            throw exception;
        }
    }

    /**
     * The path names child elements separated by dots, with the attribute name last, and each name
     * can be narrowed by [key=value]. For example, a.b[id=x].name reads attribute name of the
     * child b, whose id is x, of the root's child a. A path without a dot reads the attribute from
     * rootElement itself. Returns null when a step finds no child or the final element lacks the
     * attribute.
     */
    public static String getAttribute(final Element rootElement, final String attribute) {
        // One-element arrays let getDescendant hand back both the element reached and the
        // unconsumed rest of the path.
        final Element[] currentElement = {rootElement};
        final String[] attributeName = {attribute};
        getDescendant(currentElement,attributeName);
        if (currentElement[0] == null) {
            return null;
        }

        final String attributeValue = attributeName[0];
        if (currentElement[0].hasAttribute(attributeValue)) {
            return currentElement[0].getAttribute(attributeValue);
        } else {
            return null;
        }
    }

    /**
     * Each pass splits off the text before the first dot outside brackets and moves to the single
     * matching child element, leaving the rest in path[0]. It stops when no dot remains, leaving
     * the attribute name, or when no child matches, leaving null in currentElement[0]. Dots inside
     * a [key=value] value do not split the path. Two matching children throw
     * IllegalArgumentException.
     */
    private static void getDescendant(final Element[] currentElement, final String[] path) {
        final Pattern pathElementPattern = Pattern.compile("(([^\\.\\[]|\\[[^\\]]*\\])*)\\.(.*)");
        final Pattern keyPattern = Pattern.compile("([^\\[\\]\\.]*)(\\[([^\\[\\]\\=]*)\\=([^\\[\\]\\=]*)\\])?");
        while (true) {
            final Matcher pathElementMatcher = pathElementPattern.matcher(path[0]);
            if (!pathElementMatcher.matches()) {
                break;
            }
            final String pathElement = pathElementMatcher.group(1);
            path[0] = pathElementMatcher.group(3);
            final Matcher keyPatternMatcher = keyPattern.matcher(pathElement);
            // A segment such as a[b], which lacks '=', fails this pattern.
            if (!keyPatternMatcher.matches()) {
                throw new IllegalArgumentException("Illegal path element: " + pathElement);
            }
            final String elementName = keyPatternMatcher.group(1);
            final String keyName = keyPatternMatcher.group(3);
            final String keyValue = keyPatternMatcher.group(4);
            Element element = null;
            final int childNodeLength = currentElement[0].getChildNodes().getLength();
            for (int i = 0; i < childNodeLength; i++) {
                // Only Element children count; text and comment nodes are skipped.
                if (!(currentElement[0].getChildNodes().item(i) instanceof Element)) {
                    continue;
                }
                final Element e = (Element) currentElement[0].getChildNodes().item(i);
                if (e.getNodeName().equals(elementName)) {
                    // && binds tighter than ||, so without a key any child of that name matches,
                    // and with one the attribute must be present and equal to the value.
                    if (keyName == null || e.hasAttribute(keyName) && e.getAttribute(keyName).equals(keyValue)) {
                        if (element == null) {
                            element = e;
                        } else {
                            throw new IllegalArgumentException("Duplicate child element " + pathElement + " in config file");
                        }
                    }
                }
            }
            currentElement[0] = element;
            if (element == null) {
                break;
            }
        }
    }

    /**
     * Used only for validating parses, which change its settings in place; per-thread caching
     * keeps one thread's settings from reaching another's.
     */
    private static final ThreadLocalCache<DocumentBuilderFactory> THREAD_LOCAL_DOCUMENT_BUILDER_FACTORY = ThreadLocalCache.withInitial(() -> {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();
        documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        return documentBuilderFactory;
    }, MemorySizeUtils::sizeOf);
    /**
     * Created once per thread and reused for every parse without a schema.
     */
    private static final ThreadLocalCache<DocumentBuilder> THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER = ThreadLocalCache.withInitial(() -> {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newDefaultInstance();
        documentBuilderFactory.setValidating(false);
        documentBuilderFactory.setNamespaceAware(true);
        documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        documentBuilderFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        try {
            return documentBuilderFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            final UnsupportedOperationException unsupportedOperationException = new UnsupportedOperationException("Unable to parse XML");
            unsupportedOperationException.initCause(e);
            throw unsupportedOperationException;
        }
    }, MemorySizeUtils::sizeOf);
    /**
     * Identity transformer with external DTD and stylesheet access blocked.
     */
    private static final ThreadLocalCache<Transformer> THREAD_LOCAL_TRANSFORMER = ThreadLocalCache.withInitial(() -> {
        try {
            TransformerFactory transformerFactory = TransformerFactory.newDefaultInstance();
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
            return transformerFactory.newTransformer();
        } catch (final TransformerConfigurationException exception) {
            final UnsupportedOperationException unsupportedOperationException = new UnsupportedOperationException("Unable to serialise XML");
            unsupportedOperationException.initCause(exception);
            throw unsupportedOperationException;
        }
    }, MemorySizeUtils::sizeOf);

}
