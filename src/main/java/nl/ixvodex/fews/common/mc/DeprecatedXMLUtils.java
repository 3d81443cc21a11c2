package nl.ixvodex.fews.common.mc;

import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static wrappers around one shared XmlProcessor. Every wrapper locks on this class, so calls into
 * the processor never overlap across threads.
 */
public final class DeprecatedXMLUtils {
    private DeprecatedXMLUtils() {
    }

    public static Document parseXML(Reader reader) throws SAXException {
        return parseAndValidateXML(reader, null);
    }

    public static String getElementValue(Element fromElement, String configurationNS, String elementName) {
        synchronized (DeprecatedXMLUtils.class) {
            // Tries the name with the configurationNS prefix first and falls back to the bare
            // name. Returns null only when neither form is found.
            Element valueElement = getElement(fromElement, configurationNS + elementName);
            if (valueElement == null)
                valueElement = getElement(fromElement, elementName);
            return valueElement != null ? valueElement.getTextContent() : null;
        }
    }

    public static Document parseAndValidateXMLWithFeedback(Reader xmlReader, InputStream xsdInputStream) throws SAXException {
        synchronized (DeprecatedXMLUtils.class) {
            return XML_PROCESSOR.parseAndValidateXMLWithFeedback(xmlReader, xsdInputStream);
        }
    }

    public static Document parseAndValidateXML(Reader xmlReader, InputStream xsdInputStream) throws SAXException {
        synchronized (DeprecatedXMLUtils.class) {
            return XML_PROCESSOR.parseAndValidateXML(xmlReader, xsdInputStream);
        }
    }

    public static void generateXML(Writer writer, Document document) {
        synchronized (DeprecatedXMLUtils.class) {
            XML_PROCESSOR.generateXML(writer, document);
        }
    }

    public static String getAttribute(Element element, String attribute) {
        synchronized (DeprecatedXMLUtils.class) {
            return XML_PROCESSOR.getAttribute(element, attribute);
        }
    }

    /**
     * Walks elementPath through repeated getDescendant calls. The one-element arrays are in/out
     * holders that getDescendant updates with the element reached and the path still left. Returns
     * null as soon as the element becomes null.
     */
    public static Element getElement(Element element, String elementPath) {
        synchronized (DeprecatedXMLUtils.class) {
            Element[] elementArray = {element};
            String[] elementPathArray = {elementPath};

            // A null remaining path means the whole path has been consumed.
            while (elementPathArray[0] != null) {
                String prevElementPath = elementPathArray[0];
                if (elementArray[0] == null)
                    return null;
                XML_PROCESSOR.getDescendant(elementArray, elementPathArray);
                // If a step consumed nothing, the path is stuck, so stop and return the current
                // element rather than loop forever.
                if (prevElementPath.equals(elementPathArray[0]))
                    break;
            }
            return elementArray[0];
        }
    }

    /**
     * Recursive matcher that needs no lock. Each element must be named exactly
     * splittedPath[index]. At the last segment its text is collected; otherwise every child
     * element is tried against the next segment. Sibling repeats therefore fan out, and all of
     * them are collected.
     */
    private static void getTextContentByPath(Collection<String> textContentColl, Element element, String[] splittedPath, int index) {
        if (!element.getNodeName().equals(splittedPath[index]))
            return;

        if (index < splittedPath.length - 1) {
            NodeList nodes = element.getChildNodes();
            int n = nodes.getLength();
            for (int i = 0; i < n; i++) {
                Node node = nodes.item(i);
                if (node instanceof Element) {
                    getTextContentByPath(textContentColl, (Element) node, splittedPath, index + 1);
                }
            }
        } else {
            textContentColl.add(element.getTextContent());
        }
    }

    /**
     * Get array of values by element path. Some element but not all may
     * be missing. On the other hand if some element has multiple entries
     * with same name, from this point the values of all child elements of all
     * entries are returned. For example valuePath = "a.b" means
     * - a.b
     * -
     * - a.c
     * - a.b
     * and in this case 2 values will be returned, even though in this case some entries
     * were not found.
     * If none of the path entries are found empty array will be returned
     *
     * @param element element to search
     * @param valuePath path delimited by '.'
     * @return array values or empty array (no null)
     */
    public static String[] getOptionalElementValuesByPath(Element element, String valuePath) {
        // The dot is put in a character class so split treats it literally and not as the regex
        // any-character. For example "a.b" becomes ["a", "b"].
        String[] splittedPath = valuePath.split("[.]");
        Collection<String> values = new ArrayList<String>();

        // Matching starts at the children of element, so element's own name is never part of the
        // path.
        NodeList nodes = element.getChildNodes();
        int n = nodes.getLength();
        for (int i = 0; i < n; i++) {
            Node node = nodes.item(i);
            if (node instanceof Element) {
                getTextContentByPath(values, (Element) node, splittedPath, 0);
            }
        }
        // Nothing matched gives an empty array, never null. Values appear in document order.
        return values.toArray(new String[values.size()]);
    }

    public static Set<Element> getChildElements(Element element, String elementName) {
        synchronized (DeprecatedXMLUtils.class) {
            // A LinkedHashSet keeps the children in document order for callers that iterate them.
            LinkedHashSet<Element> children = new LinkedHashSet<Element>();
            for (int i = 0; i < element.getChildNodes().getLength(); i++) {
                if (element.getChildNodes().item(i) instanceof Element) {
                    Element childElement = (Element) element.getChildNodes().item(i);
                    if (childElement.getNodeName().equals(elementName))
                        children.add(childElement);
                }
            }
            return children;
        }
    }

    public static Element getChildElement(Element element, String elementName, String keyName, String keyValue) {
        synchronized (DeprecatedXMLUtils.class) {
            // Returns the first child in document order whose keyName attribute equals keyValue,
            // or null if none does.
            for (Element child : getChildElements(element, elementName)) {
                String value = child.getAttribute(keyName);
                if (value != null && value.equals(keyValue))
                    return child;
            }
            return null;
        }
    }

    public static void getNodeInstances(Element element, String path, String appendNodeName, Collection<String> nodeInstances) {
        synchronized (DeprecatedXMLUtils.class) {
            XML_PROCESSOR.getNodeInstances(element, path, appendNodeName, nodeInstances);
        }
    }

    public static NodeList getNodeListByTagName(Element element, String tagName) {
        synchronized (DeprecatedXMLUtils.class) {
            return XML_PROCESSOR.getNodeListByTagName(element, tagName);
        }
    }

    public static void getDescendant(Element[] parent, String[] path) {
        synchronized (DeprecatedXMLUtils.class) {
            XML_PROCESSOR.getDescendant(parent, path);
        }
    }

    /**
     * Escapes the five XML special characters, and every char above 0x7E as a decimal character
     * reference; for example 'é' (233) becomes "&#233;", and a surrogate pair becomes one reference
     * to its code point. Chars at or below 0x7E, control characters included, pass through
     * unchanged. A null t throws NullPointerException.
     */
    public static String xmlEscapeText(String t) {
         StringBuilder sb = new StringBuilder();
         for (int i = 0; i < t.length(); i++) {
         char c = t.charAt(i);
         switch (c) {
            case '<' :
                 sb.append("&lt;");
                 break;
            case '>' :
                 sb.append("&gt;");
                 break;
            case '\"' :
                 sb.append("&quot;");
                 break;
            case '&' :
                 sb.append("&amp;");
                 break;
            case '\'' :
                 sb.append("&apos;");
                 break;
            default :
                 if (Character.isHighSurrogate(c) && i + 1 < t.length() && Character.isLowSurrogate(t.charAt(i + 1))) {
                    sb.append("&#"+Character.toCodePoint(c, t.charAt(++i))+";");
                 } else if (c > 0x7e) {
                    sb.append("&#"+((int)c)+";");
                 } else
                    sb.append(c);
        }
       }
       return sb.toString();
    }

    // Shared xml processor instance
    private static final XmlProcessor XML_PROCESSOR = new XmlProcessor();
}
