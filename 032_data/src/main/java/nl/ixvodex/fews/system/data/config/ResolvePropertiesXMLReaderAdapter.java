/*
 * A SAX filter that rewrites attribute values and element text before passing them downstream. It
 * replaces $KEY$ references through a PropertyResolver and also replaces three fixed %NAME%
 * references. Text is forwarded directly until a chunk contains $ or %; from then on it is
 * buffered until endElement, because a reference can be split across several characters calls.
 * Call init before each parse; afterwards readFoundProperties and getUnresolvedProperties report
 * the keys that were met. The xsi:schemaLocation attribute is dropped from every element.
 */
package nl.ixvodex.fews.system.data.config;

import com.sun.xml.fastinfoset.QualifiedName;
import com.sun.xml.fastinfoset.sax.AttributesHolder;

import java.text.ParseException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.output.BooleanOutput;
import nl.ixvodex.util.output.Output;
import nl.ixvodex.util.text.Translator;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

final class ResolvePropertiesXMLReaderAdapter extends XMLReaderAdapter {

    /**
     * Maps each referenced key to its resolved value, or to the original $KEY$ text when the
     * resolver returned null.
     */
    private final Map<String, String> foundProperties = new HashMap<>();
    private ConfigFile configFile = ConfigFile.NONE;
    private PropertyResolver propertyResolver = PropertyResolver.NONE;
    /**
     * Buffer for pending element text; only the first charactersLength chars are meaningful.
     */
    private char[] characters = Clasz.chars.emptyArray();
    private int charactersLength = 0;
    private final AttributesHolder resolvedAttributes = new AttributesHolder();
    private final Set<String> unresolvedProperties = new LinkedHashSet<>();
    /**
     * Passed to the resolver on every lookup and read after a substitution to reject
     * forecastingShellCount content that depends on a task or what-if property.
     */
    private final BooleanOutput whatIfOrTaskPropertyResolved = Output.of(false);

    ResolvePropertiesXMLReaderAdapter() throws SAXException {
    }

    /**
     * Resets the collected keys so the results of one parse do not leak into the next.
     */
    void init(ConfigFile configFile, PropertyResolver propertyResolver) {
        Arguments.require.notNull(configFile).notNull(propertyResolver);
        this.configFile = configFile;
        this.propertyResolver = propertyResolver;
        foundProperties.clear();
        unresolvedProperties.clear();
    }

    /**
     * Replaces the whole content of the caller's map with a copy of the keys found so far.
     */
    void readFoundProperties(Map<String, String> foundLocalProperties) {
        foundLocalProperties.clear();
        foundLocalProperties.putAll(foundProperties);
    }

    String[] getUnresolvedProperties() {
        return Clasz.strings.newArrayFrom(unresolvedProperties);
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
        // Starts an empty text buffer for the new element.
        charactersLength = 0;
        // The cast requires the parser to deliver an AttributesHolder; any other Attributes
        // implementation fails with ClassCastException.
        resolveAttributes((AttributesHolder) attributes);
        super.startElement(namespaceURI, localName, qName, resolvedAttributes);
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        //Replace properties in the possible already buffered characters.
        if (charactersLength > 0) {
            // The whole buffered text is resolved at once. For example, "$A" and "$" arriving in
            // two calls are joined into "$A$" before lookup, and the result is emitted as a single
            // characters event.
            char[] resolvedCharacters = replaceProperties(new String(characters, 0, charactersLength), localName).toCharArray();
            super.characters(resolvedCharacters, 0, resolvedCharacters.length);
            charactersLength = 0;
        }
        super.endElement(namespaceURI, localName, qName);
    }

    public void characters(char ch[], int start, int length) throws SAXException {
        // Once buffering has started for an element, every later chunk is appended, even when it
        // contains no marker.
        if (charactersLength == 0 && !containsProperty(ch, start, length)) {
            //Skip buffering
            super.characters(ch, start, length);
            return;
        }
        //Buffer the characters as properties could be split in multiple calls to this method.
        if (length + charactersLength > characters.length)
            characters = Clasz.chars.ensureCapacity(characters, length + charactersLength);
        CharArrayUtils.arraycopy(ch, start, characters, charactersLength, length);
        charactersLength += length;
    }

    private void resolveAttributes(AttributesHolder attributes) throws SAXException {
        resolvedAttributes.clear();
        for (int i = 0, n = attributes.getLength(); i < n; i++) {
            QualifiedName qualifiedName = attributes.getQualifiedName(i);
            QName qName = qualifiedName.getQName();
            if (TextUtils.equals(qName.getPrefix(), "xsi") && TextUtils.equals(qName.getLocalPart(), "schemaLocation"))
                //Skip the xsi:schemaLocation attribute
                continue;
            // The attribute's own local name is passed on, so the forecastingShellCount check also
            // applies to an attribute with that name.
            resolvedAttributes.addAttribute(qualifiedName, replaceProperties(attributes.getValue(i), qName.getLocalPart()));
        }
    }

    private String replaceProperties(String text, String localName) throws SAXException {
        // The $ pass runs first, so a resolved value that contains one of the % names is resolved
        // again in the second pass.
        if (text.indexOf('$') != -1)
            try {
                text = TextUtils.replaceVariables(text, '$', '$', propertiesTranslator);
                if (whatIfOrTaskPropertyResolved.get() && TextUtils.equals(localName, "forecastingShellCount")) {
                    throw new SAXException("forecastingShellCount element should not depend on a task or what-if property." +
                            " Encoded partition sequences are updated after a config change and stored in the config revision");
                }
            } catch (ParseException e) {
                // The parse error message is followed by the config file on a new line.
                throw new SAXException(String.format("%s%n%s", ExceptionUtils.getMessage(e), configFile), e);
            }
        if (text.indexOf('%') != -1)
            try {
                text = TextUtils.replaceVariables(text, '%', '%', obsoletePercentagePropertiesTranslator);
            } catch (ParseException e) {
                throw new SAXException(e);
            }
        return text;
    }

    /**
     * Receives the full delimited match, including both $ signs. For example, "$$" becomes "$",
     * and "$DIR$" looks up the key DIR.
     */
    private final Translator propertiesTranslator = text -> {
        // Two adjacent dollar signs resolve to a single $.
        if (text.length() == 2)
            return "$";

        // Remove $ at the start and end.
        String propertyKey = text.substring(1, text.length() - 1);

        // The activeTaskRunId property is left unresolved here.
        if (propertyKey.equalsIgnoreCase("activeTaskRunId"))
            return text;

        String value = propertyResolver.getProperty(propertyKey, whatIfOrTaskPropertyResolved);
        if (value == null) {
            // No property found.
            foundProperties.put(propertyKey, text);
            unresolvedProperties.add(propertyKey);
            // Keep the original text unchanged.
            return text;
        }
        foundProperties.put(propertyKey, value);
        return value;
    };

    /**
     * Only the three names accepted by isObsoletePercentageProperty are resolved; any other %...%
     * text is returned unchanged. A match such as %FEWSDIR% is delegated to the $ translator,
     * which strips the delimiters and looks up FEWSDIR.
     */
    private final Translator obsoletePercentagePropertiesTranslator = text -> {
        if (!isObsoletePercentageProperty(text))
            return text;
        return propertiesTranslator.translate(text);
    };

    private static boolean isObsoletePercentageProperty(String text) {
        if (TextUtils.equals(text, "%REGION_HOME%"))
            return true;
        if (TextUtils.equals(text, "%FEWSDIR%"))
            return true;
        return TextUtils.equals(text, "%APP_HOME%");
    }

    /**
     * True as soon as either marker appears in the given range; this decides whether characters
     * must start buffering.
     */
    private static boolean containsProperty(char ch[], int start, int length) {
        for (int i = start, e = start + length; i < e; i++) {
            if (ch[i] == '$')
                return true;
            if (ch[i] == '%')
                return true;
        }
        return false;
    }
}
