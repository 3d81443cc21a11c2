/*
 * Parses XML text into DOM documents, optionally validating against a W3C XML Schema, writes
 * documents back to text, and reads values out of DOM trees through dot-separated paths. Parsers
 * and the serialiser are held per thread in ThreadLocal fields: each thread reuses its own
 * non-validating builder and transformer, while the validating path reconfigures the thread's
 * factory and makes a new builder on each call. getAttribute, getElement and getNodeInstances hand
 * the path walk to getDescendant, which returns the element reached and the last path segment
 * through one-element arrays.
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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import nl.ixvodex.util.Interruption;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xalan.processor.TransformerFactoryImpl;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XmlProcessor {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Used by every validating parse; it has no fields, so one instance serves all threads.
	 */
	private static final XMLHandler XML_HANDLER = new XMLHandler();

	/**
	 * Passing a null schema selects the thread's non-validating builder.
	 */
	public static Document parseXML(Reader reader) throws SAXException {
		return parseAndValidateXML(reader, null);
	}

	/**
	 * A null xsdStream uses the thread's reusable builder. Otherwise the thread's factory is
	 * switched to validating, namespace-aware mode with the schema attached, and a fresh builder
	 * is made whose handler throws on warnings as well as errors. Parse failures surface as
	 * SAXException, read failures as IllegalStateException and configuration failures as
	 * UnsupportedOperationException, while ThreadDeath and Interruption pass through unchanged.
	 */
	@SuppressWarnings("ConstantConditions")
	public static Document parseAndValidateXMLWithFeedback(Reader reader, InputStream xsdStream) throws SAXException {
		try {
			DocumentBuilder documentBuilder;
			if (xsdStream == null) {
				documentBuilder = THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER.get();
			} else {
				DocumentBuilderFactory factory = THREAD_LOCAL_DOCUMENT_BUILDER_FACTORY.get();
				// The factory is the same per-thread object on every call, so these settings stay
				// on it after the call returns.
				factory.setValidating(true);
				factory.setNamespaceAware(true);
				// do not resolve external entities from the parsed document
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// Selects W3C XML Schema as the schema language, which lets the JAXP schemaSource
				// attribute take the stream directly.
				factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
				factory.setAttribute(JAXP_SCHEMA_SOURCE, xsdStream);
				documentBuilder = factory.newDocumentBuilder();
				documentBuilder.setErrorHandler(XML_HANDLER);
			}
			InputSource src = new InputSource(reader);
			return documentBuilder.parse(src);
		} catch (ParserConfigurationException e) {
			UnsupportedOperationException err = new UnsupportedOperationException("Unable to parse XML");
			err.initCause(e);
			throw err;
		} catch (SAXException e) {
			// Rethrown as is, so parse errors, including those raised by XMLHandler, are not
			// wrapped again by the Throwable catch below.
			throw e;
		} catch (IOException e) {
			throw new IllegalStateException("Unable to read from stream", e);
		} catch (ThreadDeath | Interruption e) {
			throw e;
		} catch (final Throwable e) {
			SAXException parseException = new SAXException("Unexpected error" + e.getMessage());
			parseException.initCause(e);
			throw parseException;
		}
	}

	public static Document parseAndValidateXML(Reader reader, InputStream xsdStream) throws SAXException {
		return parseAndValidateXMLWithFeedback(reader, xsdStream);
	}

	/**
	 * Writes the document using the thread's identity Transformer; a TransformerException becomes
	 * an UnsupportedOperationException with the original as its cause.
	 */
	public static void generateXML(Writer writer, Document document) {
		try {
			THREAD_LOCAL_TRANSFORMER.get().transform(
				new DOMSource(document),
				new StreamResult(writer));
		} catch (TransformerException e) {
			UnsupportedOperationException err = new UnsupportedOperationException("Unable to serialise XML");
			err.initCause(e);
			throw err;
		}
	}

	/**
	 * Makes a validating parse stop at the first diagnostic of any severity, warnings included.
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
	 * Follows every segment but the last as a chain of child elements and reads the last segment
	 * as an attribute of the element reached. For example, "a.b[id=x].name" returns the name
	 * attribute of the single child b with id="x" under the single child a. Returns null when a
	 * step has no match or the attribute is absent; a path without a dot reads the attribute
	 * straight from element.
	 */
	public static String getAttribute(Element element, String path) {
		Element[] root = {element};
		String[] fullPath = {path};
		getDescendant(root, fullPath);
		if (root[0] == null)
			return null;
		String attributeName = fullPath[0];
		if (!root[0].hasAttribute(attributeName))
			return null;
		else
			return root[0].getAttribute(attributeName);
	}

	/**
	 * Walks the path like getAttribute but returns the element reached, and only when it carries
	 * the attribute named by the last segment; otherwise it returns null.
	 */
	public static Element getElement(Element element, String path) {
		Element[] root = {element};
		String[] fullPath = {path};
		getDescendant(root, fullPath);
		if (root[0] == null)
			return null;
		String attributeName = fullPath[0];
		if (!root[0].hasAttribute(attributeName))
			return null;
		else
			return root[0];
	}

	public static NodeList getNodeListByTagName(Element element, String tagName) {
		return element.getElementsByTagName(tagName);
	}

	/**
	 * Here the last segment names child elements rather than an attribute. For "a.item" with
	 * attributeCategory "id", every direct child item of a that has an id attribute adds that id
	 * to c, in document order. Nothing is added when the path cannot be followed.
	 */
	public static void getNodeInstances(Element element, String path, String attributeCategory, Collection<String> c) {
		Element[] root = {element};
		String[] fullPath = {path};
		getDescendant(root, fullPath);
		if (root[0] == null)
			return;
		String attributeName = fullPath[0];
		// Only direct children are scanned, unlike getNodeListByTagName, which searches all
		// descendants.
		int length = root[0].getChildNodes().getLength();
		Element child;
		for (int i = 0; i < length; i++)
			if (root[0].getChildNodes().item(i) instanceof Element) {
				child = (Element) root[0].getChildNodes().item(i);
				if (child.getNodeName().equals(attributeName) && child.hasAttribute(attributeCategory))
					c.add(child.getAttribute(attributeCategory));
			}

	}

	/**
	 * Moves element[0] down one child for each segment that has a dot after it, and leaves the
	 * unused tail in path[0]. Each segment is tag or tag[attr=value], and the brackets may hold
	 * dots. The loop stops when no dot remains, leaving element[0] as the parent of the last
	 * segment, or when a step finds no child, leaving element[0] null. A second matching child, or
	 * a segment that fits neither form, throws IllegalArgumentException.
	 */
	public static void getDescendant(Element[] element, String[] path) {
		Element child;
		String tagName;
		String attributeName;
		String attributeValue;
		Matcher matcher;
		// Group 1 is everything up to the first dot outside square brackets; group 3 is everything
		// after that dot.
		Pattern parsePattern = Pattern.compile("(([^\\.\\[]|\\[[^\\]]*\\])*)\\.(.*)");
		// Group 1 is the tag, and groups 3 and 4 are the optional attribute filter; without a
		// filter group 3 is null, so any child with that tag matches.
		Pattern indexerPattern = Pattern.compile("([^\\[\\]\\.]*)(\\[([^\\[\\]\\=]*)\\=([^\\[\\]\\=]*)\\])?");
		do {
			matcher = parsePattern.matcher(path[0]);
			if (!matcher.matches()) return;
			String indexer = matcher.group(1);
			// Advanced before the child lookup, so when a step finds no child the tail already
			// excludes the failed segment.
			path[0] = matcher.group(3);
			Matcher indexMatcher = indexerPattern.matcher(indexer);
			if (!indexMatcher.matches())
				throw new IllegalArgumentException("Illegal path element: " + indexer);
			tagName = indexMatcher.group(1);
			attributeName = indexMatcher.group(3);
			attributeValue = indexMatcher.group(4);
			child = null;
			int length = element[0].getChildNodes().getLength();
			for (int i = 0; i < length; i++)
				if (element[0].getChildNodes().item(i) instanceof Element) {
					Element candidate = (Element) element[0].getChildNodes().item(i);
					if (candidate.getNodeName().equals(tagName) && (attributeName == null || (candidate.hasAttribute(attributeName) && candidate.getAttribute(attributeName).equals(attributeValue)))) {
						if (child == null) child = candidate;
						else
							throw new IllegalArgumentException("Duplicate child element " + indexer + " in config file");
					}
				}
			element[0] = child;
		} while (child != null);
	}

	/**
	 * Reused per thread and reconfigured by each validating parse.
	 */
	private static ThreadLocal<DocumentBuilderFactory> THREAD_LOCAL_DOCUMENT_BUILDER_FACTORY =
		new ThreadLocal<DocumentBuilderFactory>() {
			@Override
			protected DocumentBuilderFactory initialValue() {
				return new DocumentBuilderFactoryImpl();
			}
		};

	/**
	 * Built once per thread with validation off and external general and parameter entities not
	 * resolved; parseXML and getNewDocument both use it.
	 */
	private static ThreadLocal<DocumentBuilder> THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER =
		new ThreadLocal<DocumentBuilder>() {
			@Override
			protected DocumentBuilder initialValue() {
				DocumentBuilderFactory factory = new DocumentBuilderFactoryImpl();
				factory.setValidating(false);
				factory.setNamespaceAware(true);
				try {
					// do not resolve external entities from the parsed document
					factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					return factory.newDocumentBuilder();
				} catch (ParserConfigurationException e) {
					UnsupportedOperationException err = new UnsupportedOperationException("Unable to parse XML");
					err.initCause(e);
					throw err;
				}
			}
		};

	/**
	 * Creates an empty document from the thread's non-validating builder.
	 */
	public static Document getNewDocument() {
		return THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER.get().newDocument();
	}

	public static String documentToString(Document document) {
		StringWriter writer = new StringWriter();
		generateXML(writer, document);
		return writer.toString();
	}

	/**
	 * An identity Transformer per thread; no output properties are set, so the serialiser's
	 * defaults apply.
	 */
	private static ThreadLocal<Transformer> THREAD_LOCAL_TRANSFORMER =
		new ThreadLocal<Transformer>() {
			@Override
			protected Transformer initialValue() {
				try {
					return new TransformerFactoryImpl().newTransformer();
				} catch (TransformerConfigurationException e) {
					UnsupportedOperationException err = new UnsupportedOperationException("Unable to serialise XML");
					err.initCause(e);
					throw err;
				}
			}
		};

	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
}
