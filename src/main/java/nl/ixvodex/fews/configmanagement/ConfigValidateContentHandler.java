/*
 * Collects values from an XML document during a SAX parse into a list supplied by the caller. If a
 * non-empty attribute name is given, it adds that attribute's value for each matching element.
 * Otherwise it adds the direct text of each matching element, skipping text inside its child
 * elements.
 */
package nl.ixvodex.fews.configmanagement;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ConfigValidateContentHandler extends DefaultHandler
{
    private boolean started;
    private StringBuffer elementContent;
    private String element;
    private String attribute;
    boolean getAttribute;
    private List<String> refs;
    private int nested;

    public ConfigValidateContentHandler(String element, String attribute, List<String> refs)
    {
        this.element = element;
        this.attribute = attribute;
        // A null or empty attribute name switches the handler to text-content mode.
        getAttribute = attribute != null && !attribute.equals("");
        this.refs = refs;
        started = false;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
    {
        if (element.equals(qName))
        {
            if (getAttribute)
            {
                refs.add(attributes.getValue(attribute));
            }
            else
            {
                started = true;
                nested = 0;
                elementContent = new StringBuffer();
            }
        }
        else if (started)
        {
            // Tracks the depth below the matched element, so text belonging to child elements is
            // not buffered.
            nested++;
        }
    }

    public void characters(char ch[], int start, int length) throws SAXException
    {
        if (!getAttribute)
        {
            if (started && nested == 0)
            {
                // For <ref>a<x>b</x>c</ref> this buffers "a", skips "b" at depth 1, then buffers
                // "c", so endElement adds "ac".
                elementContent.append(ch, start, length);
            }

        }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException
    {
        if (element.equals(qName))
        {
            if (!getAttribute)
            {
                refs.add(elementContent.toString());
                started = false;
            }
        }
        else if (started)
        {
            nested--;
        }
    }
}
