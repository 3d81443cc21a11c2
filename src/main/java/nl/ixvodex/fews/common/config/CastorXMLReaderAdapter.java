/*
 * Forwards SAX2 start-element events to XMLReaderAdapter with every attribute copied except one
 * whose qualified name is xsi:schemaLocation.
 */
package nl.ixvodex.fews.common.config;

import com.sun.xml.fastinfoset.QualifiedName;
import com.sun.xml.fastinfoset.sax.AttributesHolder;

import nl.ixvodex.util.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

public class CastorXMLReaderAdapter extends XMLReaderAdapter {
    public CastorXMLReaderAdapter() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // pass on all attributes except xsi:schemaLocation
        AttributesHolder attributesHolder = new AttributesHolder();
        for (int i = 0, length = attributes.getLength(); i < length; i++) {
            String attrQName = attributes.getQName(i);
            // The match is on the literal qualified name, so the same attribute under another
            // prefix is passed on.
            if (TextUtils.equals(attrQName, "xsi:schemaLocation"))
                continue;
            // Each copy keeps the local name, qualified name and value, but its namespace URI and
            // prefix are null.
            attributesHolder.addAttribute(
                new QualifiedName(null, null, attributes.getLocalName(i), attrQName),
                attributes.getValue(i)); }
        super.startElement(uri, localName, qName, attributesHolder);
    }

}
