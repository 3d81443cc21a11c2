package nl.ixvodex.fews.master.common.util;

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
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Utility class for processing XML files.
 *
 */
public class XmlProcessor {
	private static final Logger log = Logger.getLogger(XmlProcessor.class);

	private static final XMLHandler XML_HANDLER = new XMLHandler();
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

	/**
	 * Reads and parses an XML document without schema validation.
	 *
	 * @param theReader is a Reader to read the input from
	 */
	public static Document parseXML(Reader theReader) {
		return parseAndValidateXML(theReader, null);
	}

	/**
	 * Reads, parses, and validates an XML document.
	 *
	 * @param theReader is a Reader to read the input from
	 * @param theSchema is the schema to validate the XML against; or null for no schema validation
	 * @throws SAXException if parser fails
	 */
	public static Document parseAndValidateXMLWithFeedback(Reader theReader, InputStream theSchema)
		throws SAXException {
		try {
			DocumentBuilder aBuilder = null;
			if (theSchema == null) {
				// Without a schema, the per-thread non-validating builder is reused. ThreadLocal
				// keeps a DocumentBuilder from being shared between threads.
				aBuilder = THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER.get();
			} else {
				// The per-thread factory is reconfigured for the given schema on every call, and a
				// new builder is made from it.
				DocumentBuilderFactory myFact = THREAD_LOCAL_DOCUMENT_BUILDER_FACTORY.get();
				myFact.setValidating(true);
				myFact.setNamespaceAware(true);
				// do not resolve external entities
				myFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
				myFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				// With validation on, this attribute selects W3C XML Schema instead of DTD
				// validation.
				myFact.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
				myFact.setAttribute(JAXP_SCHEMA_SOURCE, theSchema);
				aBuilder = myFact.newDocumentBuilder();
				// XMLHandler rethrows warnings as well, so any warning or validation error aborts
				// the parse.
				aBuilder.setErrorHandler(XML_HANDLER);
			}
			return aBuilder.parse(new InputSource(theReader));
		} catch (ParserConfigurationException e) {
			RuntimeException er = new UnsupportedOperationException("Unable to parse XML");
			er.initCause(e);
			throw er;
		} catch (SAXException e) {
			// Parse and validation failures stay checked; configuration and I/O failures become
			// unchecked.
			throw e;
		} catch (IOException e) {
			RuntimeException er = new IllegalStateException("Unable to read from stream");
			er.initCause(e);
			throw er;
		}
	}

	/**
	 * Reads, parses, and validates an XML document.
	 *
	 * @param theReader is a Reader to read the input from
	 * @param theSchema is the schema to validate the XML against; or null for no schema validation
	 * @return the document, or null if parsing fails
	 */
	public static Document parseAndValidateXML(Reader theReader, InputStream theSchema) {
		try {
			return parseAndValidateXMLWithFeedback(theReader, theSchema);
		} catch (SAXException e) {
			log.error("Can not parse XML.", e);
			return null;
		}
	}

	/**
	 * Generates text of an XML document
	 *
	 * @param theOutputWriter is a Writer to write the data to
	 * @param theDocument is the document to transform
	 */
	public static void generateXML(Writer theOutputWriter, Document theDocument) {
		try {
			// A per-thread default Transformer writes the DOM unchanged to the writer.
			Transformer myTransformer = THREAD_LOCAL_TRANSFORMER.get();
			myTransformer.transform(new DOMSource(theDocument), new StreamResult(theOutputWriter));
		} catch (TransformerException e) {
			RuntimeException er = new UnsupportedOperationException("Unable to serialise XML");
			er.initCause(e);
			throw er;
		}
	}

	private static class XMLHandler implements ErrorHandler {
		public XMLHandler() {
			// no op
		}

		public void warning(SAXParseException theException) throws SAXException {
			throw theException;
		}

		public void error(SAXParseException theException) throws SAXException {
			throw theException;
		}

		public void fatalError(SAXParseException theException) throws SAXException {
			throw theException;
		}
	}

	/**
	 * Returns the value of an attribute that is a descendant (or the element
	 * itself). Returns null if the element or the attribute does not exist.
	 *
	 * @param theEltRoot is the root element
	 * @param thePath is a period separated list of child element names and
	 * optionally conditions specifying which child element to descend into. Eg
	 * "parent.child" or "parent[id=xxx]". Following the descendants an attribute
	 * name should follow which defines the attribute to return, eg
	 * parent[id=1].child.id"
	 * @return the attribute value, or null if the attribute does not exist
	 * @throws IllegalArgumentException if thePath is malformed or matches duplicate child elements
	 */
	public static String getAttribute(Element theEltRoot, String thePath) {
		// E.g. "parent[id=1].child.id" descends to parent (with id "1"), then to child, and
		// returns child's "id" attribute.
		Element[] theEltRef = new Element[]{theEltRoot};
		String[] thePathRef = new String[]{thePath};
		getDescendant(theEltRef, thePathRef);
		if (theEltRef[0] == null) {
			return null;
		}
		String theAttrName = thePathRef[0];
		// hasAttribute is checked so an absent attribute gives null rather than the DOM's empty
		// string.
		if (!theEltRef[0].hasAttribute(theAttrName)) {
			return null;
		}
		return theEltRef[0].getAttribute(theAttrName);
	}

	/**
	 * Returns the descendant element given by thePath without its last component,
	 * provided that element has an attribute named by the last component.
	 *
	 * @param theEltRoot is the root element
	 * @param thePath is a period separated list of child element names and optional
	 * conditions specifying which child element to descent into, followed by an attribute name.
	 * @return the element, or null if the element or the attribute does not exist
	 * @throws IllegalArgumentException if thePath is malformed or matches duplicate child elements
	 */
	public static Element getElement(Element theEltRoot, String thePath) {
		Element[] theEltRef = new Element[]{theEltRoot};
		String[] thePathRef = new String[]{thePath};
		getDescendant(theEltRef, thePathRef);
		if (theEltRef[0] == null) {
			return null;
		}
		String theAttrName = thePathRef[0];
		if (!theEltRef[0].hasAttribute(theAttrName)) {
			return null;
		}
		return theEltRef[0];
	}

	/**
	 * Return a list of descendant elements with the given tag name.
	 * @return the descendant elements
	 */
	public static NodeList getNodeListByTagName(Element theEltRoot, String theTagName) {
		return theEltRoot.getElementsByTagName(theTagName);
	}

	/**
	 * Collects the values of attribute theAttrName of all child elements named by the
	 * last component of thePath, below the element given by the rest of thePath.
	 */
	public static void getNodeInstances(Element theEltRoot, String thePath,
				String theAttrName, Collection<String> theValues) {
		Element[] theEltRef = new Element[]{theEltRoot};
		String[] thePathRef = new String[]{thePath};
		getDescendant(theEltRef, thePathRef);
		if (theEltRef[0] == null) {
			return;
		}
		String theChildName = thePathRef[0];
		// Only direct children with the given name that also carry the attribute are collected.
		// Values are appended, and theValues is not cleared first.
		for (int j = 0, n = theEltRef[0].getChildNodes().getLength();j < n;j++) {
			if (theEltRef[0].getChildNodes().item(j) instanceof Element) {
				Element aEltCur = (Element)theEltRef[0].getChildNodes().item(j);
				if (aEltCur.getNodeName().equals(theChildName) &&
							aEltCur.hasAttribute(theAttrName)) {
					theValues.add(aEltCur.getAttribute(theAttrName));
				}
			}
		}
	}

	/**
	 * On return, theEltRef[0] is the element reached by every component followed by an unbracketed
	 * '.', or null if a component matched nothing. thePathRef[0] holds the unconsumed rest. E.g.
	 * "a[v=1.5].b.x" yields the b under the a with v="1.5", and the path becomes "x".
	 */
	public static void getDescendant(Element[] theEltRef, String[] thePathRef) {
		// each path component is a name, optionally followed by an [attr=value] condition
		Pattern aPatternCpt = Pattern.compile("(([^\\.\\[]|\\[[^\\]]*\\])*)\\.(.*)");
		// A component is a name optionally followed by one [attr=value]. The name may not contain
		// '.', '[' or ']'; attr and value may not contain '[', ']' or '='.
		Pattern aPatternValid = Pattern.compile("([^\\[\\]\\.]*)(\\[([^\\[\\]\\=]*)\\=([^\\[\\]\\=]*)\\])?");
		Element aEltChild = null;
		for (; ; ) {
			Matcher aMatcher = aPatternCpt.matcher(thePathRef[0]);
			// No unbracketed '.' is left, so the last component stays in thePathRef for the
			// caller.
			if (!aMatcher.matches()) {
				break;
			}
			String thePathCpt = aMatcher.group(1);
			thePathRef[0] = aMatcher.group(3);
			Matcher aMatcherValid = aPatternValid.matcher(thePathCpt);
			if (!aMatcherValid.matches()) {
				throw new IllegalArgumentException("Illegal path element: " + thePathCpt);
			}
			String theName = aMatcherValid.group(1);
			String theAttr = aMatcherValid.group(3);
			String theValue = aMatcherValid.group(4);
			aEltChild = null;
			// When the path still contains a '.', theEltRef[0] must not be null here.
			for (int j = 0, n = theEltRef[0].getChildNodes().getLength();j < n;j++) {
				if (theEltRef[0].getChildNodes().item(j) instanceof Element) {
					Element aEltCur = (Element)theEltRef[0].getChildNodes().item(j);
					if (!aEltCur.getNodeName().equals(theName)) {
						continue;
					}
					// Without a condition, any child with the name matches. With one, the
					// attribute text must equal the value exactly.
					if ((theAttr == null) || (aEltCur.hasAttribute(theAttr) && aEltCur.getAttribute(theAttr).equals(theValue))) {
						if (aEltChild != null) {
							// More than one match is an error rather than first-wins.
							throw new IllegalArgumentException("Duplicate child element " + thePathCpt + " in config file");
						}
						aEltChild = aEltCur;
					}
				}
			}
			// On a miss, descent stops and thePathRef keeps the components not yet consumed.
			theEltRef[0] = aEltChild;
			if (aEltChild == null) {
				break;
			}
		}
	}

	public static Document getNewDocument() {
		return THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER.get().newDocument();
	}

	public static String documentToString(Document theDoc) {
		StringWriter stringWriter = new StringWriter();
		generateXML(stringWriter, theDoc);
		return stringWriter.toString();
	}

	/**
	 * One factory per thread, because parseAndValidateXMLWithFeedback changes its settings on each
	 * call.
	 */
	private static ThreadLocal<DocumentBuilderFactory> THREAD_LOCAL_DOCUMENT_BUILDER_FACTORY = new ThreadLocal<DocumentBuilderFactory>() {
		protected DocumentBuilderFactory initialValue() {
			return DocumentBuilderFactory.newInstance();
		}
	};

	/**
	 * Namespace aware, not validating, with external entities switched off.
	 */
	private static ThreadLocal<DocumentBuilder> THREAD_LOCAL_NON_VALIDATING_DOCUMENT_BUILDER = new ThreadLocal<DocumentBuilder>() {
		protected DocumentBuilder initialValue() {
			DocumentBuilderFactory myFact = DocumentBuilderFactory.newInstance();
			myFact.setValidating(false);
			myFact.setNamespaceAware(true);
			try {
				// do not resolve external entities
				myFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
				myFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				return myFact.newDocumentBuilder();
			} catch (ParserConfigurationException e) {
				RuntimeException er = new UnsupportedOperationException("Unable to parse XML");
				er.initCause(e);
				throw er;
			}
		}
	};

	private static ThreadLocal<Transformer> THREAD_LOCAL_TRANSFORMER = new ThreadLocal<Transformer>() {
		protected Transformer initialValue() {
			try {
				return TransformerFactory.newInstance().newTransformer();
			} catch (TransformerConfigurationException e) {
				RuntimeException er = new UnsupportedOperationException("Unable to serialise XML");
				er.initCause(e);
				throw er;
			}
		}
	};
}
