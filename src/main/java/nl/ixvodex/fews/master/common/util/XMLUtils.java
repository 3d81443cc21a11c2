package nl.ixvodex.fews.master.common.util;

import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class for processing XML files. All calls are synchronized on this class;
 * the actual work is done by XmlProcessor.
 */
public final class XMLUtils {
	/** only static calls allowed */
	private XMLUtils() {
		// no op
	}

	/**
	 * Reads and parses an XML document without schema validation.
	 *
	 * @param theReader is a Reader to read the input from
	 */
	public static Document parseXML(Reader theReader) {
		// No lock here; the lock is taken inside parseAndValidateXML.
		return parseAndValidateXML(theReader, null);
	}

	/**
	 * Return the value of an Element with given name. Namespace prefix determined by prefix if possible (otherwise assumed to be no prefix)
	 * @return The value of the element or null if element doesn't exist
	 */
	public static String getElementValue(Element docElement, String prefix, String elementName) {
		// Every method locks on XMLUtils.class, so calls from all threads run one at a time.
		synchronized (XMLUtils.class) {
			// Tries the prefixed name first and falls back to the bare name when that finds
			// nothing.
			Element theValue = getElement(docElement, prefix + elementName);
			if (theValue == null) {
				theValue = getElement(docElement, elementName);
			}
			return theValue == null ? null : theValue.getTextContent();
		}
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
		synchronized (XMLUtils.class) {
			return XML_PROCESSOR.parseAndValidateXMLWithFeedback(theReader, theSchema);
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
		synchronized (XMLUtils.class) {
			return XML_PROCESSOR.parseAndValidateXML(theReader, theSchema);
		}
	}

	/**
	 * Generates text of an XML document
	 *
	 * @param theOutputWriter is a Writer to write the data to
	 * @param theDocument is the document to transform
	 */
	public static void generateXML(Writer theOutputWriter, Document theDocument) {
		synchronized (XMLUtils.class) {
			XML_PROCESSOR.generateXML(theOutputWriter, theDocument);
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
		synchronized (XMLUtils.class) {
			return XML_PROCESSOR.getAttribute(theEltRoot, thePath);
		}
	}

	/**
	 * Returns a named element that is a descendant (or the element itself).
	 *
	 * @param theEltRoot is the root element
	 * @param thePath is a period separated list of child element names and optional
	 * conditions specifying which child element to descent into. Eg "parent.child"
	 * or "parent[id=xxx].grandchild".
	 * @return the final element, or null if the elements does not exist
	 * @throws IllegalArgumentException if thePath is malformed or matches duplicate child elements
	 */
	public static Element getElement(Element theEltRoot, String thePath) {
		synchronized (XMLUtils.class) {
			// Single-element arrays act as in/out parameters. getDescendant advances both the
			// element and the remaining path.
			Element[] theEltRef = new Element[]{theEltRoot};
			String[] thePathRef = new String[]{thePath};
			// Stops once the element is null, or once a getDescendant call leaves the remaining
			// path unchanged.
			for (; thePathRef[0] != null; ) {
				String temp = thePathRef[0];
				if (theEltRef[0] == null) {
					break;
				}
				XML_PROCESSOR.getDescendant(theEltRef, thePathRef);
				if (temp.equals(thePathRef[0])) {
					break;
				}
			}
			return theEltRef[0];
		}
	}

	/**
	 * Return child elements of root element that match type elementType
	 */
	public static Set<Element> getChildElements(Element theEltRoot, String elementType) {
		synchronized (XMLUtils.class) {
			Set<Element> children = new LinkedHashSet();
			// Looks at direct children only, not deeper descendants. LinkedHashSet keeps them in
			// document order.
			for (int j = 0;j < theEltRoot.getChildNodes().getLength();j++) {
				if (theEltRoot.getChildNodes().item(j) instanceof Element) {
					Element aEltCur = (Element)theEltRoot.getChildNodes().item(j);
					if (aEltCur.getNodeName().equals(elementType)) {
						children.add(aEltCur);
					}
				}
			}
			return children;
		}
	}

	/**
	 * Get child element of root element that matches element name & attribute value
	 * @return element or null if no matching element found
	 */
	public static Element getChildElement(Element theEltRoot, String elementType, String childAttr, String childAttrValue) {
		synchronized (XMLUtils.class) {
			Set<Element> children = getChildElements(theEltRoot, elementType);
			for (Element child : children) {
				String value = child.getAttribute(childAttr);
				// Returns the first match in document order. Any later matches are ignored.
				if (value != null && value.equals(childAttrValue)) {
					return child;
				}
			}
			return null;
		}
	}

	/**
	 * Collects the values of attribute theAttrName of all child elements named by the
	 * last component of thePath, below the element given by the rest of thePath.
	 */
	public static void getNodeInstances(Element theEltRoot, String thePath, String theAttrName, Collection<String> theValues) {
		synchronized (XMLUtils.class) {
			XML_PROCESSOR.getNodeInstances(theEltRoot, thePath, theAttrName, theValues);
		}
	}

	public static NodeList getNodeListByTagName(Element theEltRoot, String theTagName) {
		synchronized (XMLUtils.class) {
			return XML_PROCESSOR.getNodeListByTagName(theEltRoot, theTagName);
		}
	}

	/**
	 * The caller's arrays are updated in place; see XmlProcessor.getDescendant.
	 */
	public static void getDescendant(Element[] theEltRef, String[] thePathRef) {
		synchronized (XMLUtils.class) {
			XML_PROCESSOR.getDescendant(theEltRef, thePathRef);
		}
	}
	
	public static String xmlEscapeText(String text) {
		StringBuilder sb = new StringBuilder();
		// The five markup characters become named entities, and any char above 0x7E becomes a
		// decimal reference, e.g. 'é' (233) gives "&#233;"; a surrogate pair gives one reference to
		// its code point. Everything else, control characters included, is copied as is.
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '\"': sb.append("&quot;"); break;
			case '&': sb.append("&amp;"); break;
			case '\'': sb.append("&apos;"); break;
			default:
				if (Character.isHighSurrogate(c) && i + 1 < text.length() && Character.isLowSurrogate(text.charAt(i + 1))) {
					sb.append("&#" + Character.toCodePoint(c, text.charAt(++i)) + ";");
				} else if (c > 0x7e) {
					sb.append("&#" + ((int)c) + ";");
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	private static final XmlProcessor XML_PROCESSOR = new XmlProcessor();
}
