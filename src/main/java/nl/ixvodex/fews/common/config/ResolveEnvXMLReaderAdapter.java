/*
 * Filters a SAX event stream so that %NAME% tags in attribute values and element text are replaced
 * from a supplied map, then from environment variables, with unknown tags kept as written.
 * Attributes are always resolved. Text is buffered and resolved only when a map was supplied, from
 * the first chunk holding '%' until the next startElement or endElement, where it is sent
 * downstream as one characters call. A value that fails to parse is logged with a warning and
 * passed on unchanged.
 */
package nl.ixvodex.fews.common.config;

import com.sun.xml.fastinfoset.QualifiedName;
import com.sun.xml.fastinfoset.sax.AttributesHolder;

import java.text.ParseException;
import java.util.Map;

import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * Resolves %TAGS% from the given map, then from environment variables, and leaves unresolved %TAGS% as they are.
 *
 */
public final class ResolveEnvXMLReaderAdapter extends XMLReaderAdapter {
    private static final Logger log = LogManager.getLogger();
    private final Map<String, String> map;
    private final AttributesHolder resolvedAttributes = new AttributesHolder();
    private int charactersLength = 0;
    private char[] characters = Clasz.chars.emptyArray();

    public ResolveEnvXMLReaderAdapter(Map<String, String> map) {
        super(new XMLFilterImpl());
        this.map = ObjectUtils.unsafe(map);
    }

    /**
     * The map is checked first, so a map entry overrides an environment variable of the same name;
     * with a null map, only the environment decides.
     */
    private String propertiesTranslator(String s) {
        // An empty tag ("%%") yields a single '%'.
        if (s.length() == 0) {
            return "%";
        }
        String value = map != null ? map.get(s) : null;
        if (value != null)
            return value;
        value = SystemUtils.getenv(s);
        if (value != null)
            return value;
        // Rebuilds the tag, so an unknown NAME comes back as "%NAME%".
        return String.format("%%%s%%", s);
    }

    private String replaceProperties(String value) {
        if (value.indexOf('%') != -1)
            try {
                // do replacements
                value = TextUtils.replaceTags(value, '%', '%', this::propertiesTranslator);
            } catch (ParseException e) {
                log.warn("Could not resolve %s", value);
            }

        return value;
    }

    private static boolean containsProperty(char[] ch, int start, int length) {
        for (int n = start + length, i = start; i < n; i++) {
            if (ch[i] == '%')
                return true;
        }
        return false;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // With a null map, text is never buffered, so tags in text stay unresolved even though
        // tags in attributes are still resolved from the environment.
        if (this.map != null && (charactersLength != 0 || containsProperty(ch, start, length))) {
            if (length + charactersLength > characters.length)
                characters = Clasz.chars.ensureCapacity(characters, length + charactersLength);
            CharArrayUtils.arraycopy(ch, start, characters, charactersLength, length);
            charactersLength += length;
            return;
        }
        super.characters(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // Flushing pending text before the child element starts keeps mixed content in document
        // order; for example, "a %X% " before <b/> is emitted ahead of the <b> start event.
        if (this.map != null && charactersLength > 0) {
            char[] resolvedChars = replaceProperties(new String(characters, 0, charactersLength)).toCharArray();
            super.characters(resolvedChars, 0, resolvedChars.length);
        }
        charactersLength = 0;
        resolvedAttributes.clear();
        for (int i = 0, n = attributes.getLength(); i < n; i++) {
            String qName2 = attributes.getQName(i);
            String localName1 = attributes.getLocalName(i);
            resolvedAttributes.addAttribute(new QualifiedName(null, null, localName1, qName2),
                    replaceProperties(attributes.getValue(i)));
        }

        // Any exception from the downstream startElement, including a SAXException, is logged here
        // and not rethrown, so parsing continues with the next event.
        try {
            super.startElement(uri, localName, qName, resolvedAttributes);
        } catch (Exception e) {
            log.error("Cannot resolve attributes for element %s %s %s %s", uri, localName, qName, e);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (this.map != null && charactersLength > 0) {
            String value = new String(characters, 0, charactersLength);
            value = replaceProperties(value);
            char[] resolvedChars = value.toCharArray();
            super.characters(resolvedChars, 0, resolvedChars.length);
            charactersLength = 0;
        }
        super.endElement(uri, localName, qName);
    }

}
