/*
 * Filters a SAX event stream so that attribute values and element text reach the downstream
 * handler with $NAME$ tags replaced by GlobalProperties values. In percent tags only REGION_HOME,
 * FEWSDIR and APP_HOME are looked up this way, and any other %...% passes through untouched.
 * Attributes are resolved at each startElement into one reused holder. Text is buffered from the
 * first chunk holding a '$' or '%' until endElement, then resolved and sent downstream as a single
 * characters call. An unknown $ property stops parsing with a SAXException.
 */
package nl.ixvodex.fews.common.config;

import com.sun.xml.fastinfoset.QualifiedName;
import com.sun.xml.fastinfoset.sax.AttributesHolder;

import java.text.ParseException;

import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderAdapter;

/**
 * Resolves properties replaces from GlobalProperties.
 *
 */
public final class GlobalPropertiesReaderAdapter extends XMLReaderAdapter {
    /**
     * Reused for every element: resolveAttributes clears and refills it, so its contents change at
     * the next element.
     */
    private final AttributesHolder resolvedAttributes = new AttributesHolder();
    private final String virtualFileName;
    private int charactersLength = 0;
    private char[] characters = Clasz.chars.emptyArray();

    public GlobalPropertiesReaderAdapter(String virtualFileName) {
        super(new XMLFilterImpl());
        this.virtualFileName = virtualFileName;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
        throws SAXException {
        // Each element starts with an empty text buffer.
        charactersLength = 0;
        resolveAttributes(attributes);
        super.startElement(uri, localName, qName, resolvedAttributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (charactersLength > 0) {
            String value = new String(characters, 0, charactersLength);
            value = replaceProperties(value);
            char[] resolvedChars = value.toCharArray();
            super.characters(resolvedChars, 0, resolvedChars.length);
            charactersLength = 0;
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Once buffering has begun, every further chunk is appended whatever it holds, so a tag
        // split by the parser, such as "$REG" then "ION_HOME$", is joined before replacement.
        // Chunks without '$' or '%' that arrive before any buffering go straight through.
        if (charactersLength != 0 || containsProperty(ch, start, length)) {
            if (length + charactersLength > characters.length)
                characters = Clasz.chars.ensureCapacity(characters, length + charactersLength);
            CharArrayUtils.arraycopy(ch, start, characters, charactersLength, length);
            charactersLength += length;
            return;
        }
        super.characters(ch, start, length);
    }

    private void resolveAttributes(Attributes attributes)
        throws SAXException {
        resolvedAttributes.clear();
        for (int i = 0, n = attributes.getLength(); i < n; i++) {
            String qName = attributes.getQName(i);
            resolvedAttributes.addAttribute(new QualifiedName(null, null, attributes.getLocalName(i), qName),
                replaceProperties(attributes.getValue(i)));
        }
    }


    private String replaceProperties(String value) throws SAXException {
        if (value.indexOf('$') != -1)
            // do replacements
            try {
                value = TextUtils.replaceVariables(value, '$', '$', GlobalPropertiesReaderAdapter::propertiesTranslator);
            } catch (ParseException e) {
                // Only $ failures name the source file. The % branch below can fail only when one
                // of the obsolete names is missing from GlobalProperties.
                throw new SAXException(ExceptionUtils.getMessage(e) + '\n' + virtualFileName, e);
            }

        if (value.indexOf('%') != -1)
            // do replacements
            try {
                value = TextUtils.replaceVariables(value, '%', '%', GlobalPropertiesReaderAdapter::obsoletePercentagePropertiesTranslator);
            } catch (ParseException e) {
                throw new SAXException(e);
            }
        return value;
    }


    private static String propertiesTranslator(String s) throws ParseException {
        // The translator receives the tag with its delimiters, so length 2 is the empty tag "$$",
        // which yields a literal "$".
        if (s.length() == 2) {
            return "$";
        }

        s = s.substring(1, s.length() - 1);
        String value = GlobalProperties.get(s);

        if (value != null) {
            return value;
        }

        throw new ParseException("Unknown property " + s, 0);
    }

    /**
     * This translator supports old style properties that come from GlobalProperties without warning
     */
    private static String obsoletePercentagePropertiesTranslator(String s) throws ParseException {
        // For example, "%TEMP%" is returned unchanged with its percent signs, while "%FEWSDIR%"
        // goes to propertiesTranslator, which strips the delimiters and looks up FEWSDIR.
        if (!isObsoletePercentageProperty(s))
            return s;
        return propertiesTranslator(s);
    }


    private static boolean isObsoletePercentageProperty(String s) {
        if (s.equals("%REGION_HOME%"))
            return true;
        if (s.equals("%FEWSDIR%"))
            return true;
        return s.equals("%APP_HOME%");
    }

    private static boolean containsProperty(char[] ch, int start, int length) {
        for (int n = start + length, i = start; i < n; i++) {
            char c = ch[i];
            if (c == '$') {
                return true;
            }
            if (c == '%') {
                return true;
            }
        }
        return false;
    }
}
