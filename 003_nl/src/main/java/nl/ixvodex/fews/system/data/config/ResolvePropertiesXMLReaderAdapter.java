/*
 * Filters SAX events, replacing property references in attribute values and element text before
 * passing the events on to the wrapped handler. Call init before each parse, because it sets the
 * lookup context and clears the found and unresolved collections. A text chunk passes straight
 * through when no text is pending and it has no $ or %. Otherwise the chunk is collected and
 * resolved together with the rest at endElement, so a reference split across two characters
 * callbacks is still seen whole. After the parse, readFoundProperties and getUnresolvedProperties
 * report which keys were looked up.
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
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CharArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLReaderAdapter;

class ResolvePropertiesXMLReaderAdapter extends XMLReaderAdapter {
    private static final Logger log = Logger.getLogger(ResolvePropertiesXMLReaderAdapter.class);

    /**
     * Holds every key referenced through a lookup, mapped to its resolved value, or to its own
     * delimited text when the lookup failed.
     */
    private final Map<String, String> foundProperties = new HashMap<>();
    private ConfigFile configFile = null;
    private RegionConfig regionConfig = null;
    private WorkflowDescriptor workflowDescriptor = null;
    private Properties localModuleConfigProperties = Properties.NONE;
    private Properties whatIfScenarioProperties = Properties.NONE;
    /**
     * Holds text kept back until endElement. Only the first charactersLength chars are valid, and
     * the array is reused and grown but never shrunk.
     */
    private char[] characters = CharArrayUtils.EMPTY_ARRAY;
    private int charactersLength = 0;
    private final AttributesHolder resolvedAttributes = new AttributesHolder();
    /**
     * A linked set holds each unresolved key once, in the order it was first met.
     */
    private final Set<String> unresolvedProperties = new LinkedHashSet<>();

    ResolvePropertiesXMLReaderAdapter() throws SAXException {
    }

    public void init(ConfigFile configFile, RegionConfig regionConfig, WorkflowDescriptor workflowDescriptor,
                     Properties localModuleConfigProperties, Properties whatIfScenarioProperties) {
        // Only the two property sets are checked for null; Properties.NONE is the value that
        // stands for no properties.
        Arguments.require.notNull(localModuleConfigProperties).notNull(whatIfScenarioProperties);
        this.configFile = configFile;
        this.regionConfig = regionConfig;
        this.workflowDescriptor = workflowDescriptor;
        this.localModuleConfigProperties = localModuleConfigProperties;
        this.whatIfScenarioProperties = whatIfScenarioProperties;
        foundProperties.clear();
        unresolvedProperties.clear();
    }

    public void readFoundProperties(Map<String, String> properties) {
        // The target map is cleared first, so it ends up holding exactly the found properties.
        properties.clear();
        properties.putAll(foundProperties);
    }

    public String[] getUnresolvedProperties() {
        if (unresolvedProperties.isEmpty())
            return StringArrayUtils.EMPTY_ARRAY;
        return unresolvedProperties.toArray(new String[unresolvedProperties.size()]);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        charactersLength = 0;
        // The cast requires the parser to supply its attributes as an AttributesHolder; any other
        // Attributes implementation fails with ClassCastException.
        resolveAttributes((AttributesHolder) attributes);
        super.startElement(uri, localName, qName, resolvedAttributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Buffered text is resolved as a whole and emitted as a single characters event just
        // before the end tag.
        if (charactersLength > 0) {
            String text = new String(characters, 0, charactersLength);
            char[] newChars = replaceProperties(text).toCharArray();
            super.characters(newChars, 0, newChars.length);
            charactersLength = 0;
        }
        super.endElement(uri, localName, qName);
    }

    @Override
    public void characters(char ch[], int start, int length) throws SAXException {
        // if there are no pending characters and no $ or % then pass through
        if (charactersLength == 0 && !containsProperty(ch, start, length))
            super.characters(ch, start, length);
        // if there are pending characters or a $ or % (or both) then accumulate and wait until endElement
        else {
            // The buffer grows so it can hold the pending chars plus this chunk.
            if (length + charactersLength > characters.length)
                characters = CharArrayUtils.ensureCapacity(characters, length + charactersLength);
            CharArrayUtils.arraycopy(ch, start, characters, charactersLength, length);
            charactersLength += length;
        }
    }

    private void resolveAttributes(AttributesHolder attributes) throws SAXException {
        resolvedAttributes.clear();
        int n = attributes.getLength();
        for (int i = 0; i < n; i++) {
            QualifiedName qualifiedName = attributes.getQualifiedName(i);
            QName qName = qualifiedName.getQName();
            // the xsi:schemaLocation attribute is left out of the resolved attributes
            if (!TextUtils.equals(qName.getPrefix(), "xsi") || !TextUtils.equals(qName.getLocalPart(), "schemaLocation")) {
                resolvedAttributes.addAttribute(qualifiedName, replaceProperties(attributes.getValue(i)));
            }
        }
    }

    private String replaceProperties(String text) throws SAXException {
        // $ references are resolved first. A $ reference with no value is not an error here: it is
        // kept as written and recorded as unresolved.
        if (text.indexOf('$') != -1) {
            try {
                text = TextUtils.replaceVariables(text, '$', '$', propertiesTranslator);
            } catch (ParseException e) {
                // A malformed reference is reported with the config file appended to the message.
                throw new SAXException(ExceptionUtils.getMessage(e) + '\n' + configFile, e);
            }
        }
        // The % pass works on the output of the $ pass.
        if (text.indexOf('%') != -1) {
            try {
                text = TextUtils.replaceVariables(text, '%', '%', obsoletePercentagePropertiesTranslator);
            } catch (ParseException e) {
                throw new SAXException(e);
            }
        }
        return text;
    }

    private final Translator propertiesTranslator = new Translator() {
        public String translate(String text) {
            // The text includes both delimiters, so length 2 means "$$", which stands for a
            // literal $.
            if (text.length() == 2)
                return "$";

            // For example, "$REGION_HOME$" gives the key REGION_HOME.
            String key = text.substring(1, text.length() - 1);

            // activeTaskRunId is left unresolved
            if (key.equalsIgnoreCase("activeTaskRunId"))
                return text;

            // The lookup uses the region, workflow, module and what-if context set by init.
            String res = ConfigFileCache.getProperty(key, regionConfig, workflowDescriptor, localModuleConfigProperties,
                    whatIfScenarioProperties);
            if (res == null) {
                // The unresolved reference text stays in the output.
                foundProperties.put(key, text);
                unresolvedProperties.add(key);
                return text;
            }
            foundProperties.put(key, res);
            return res;
        }
    };

    private final Translator obsoletePercentagePropertiesTranslator = new Translator() {
        public String translate(String text) throws ParseException {
            // Only three legacy names are resolved, and any other %...% text, such as "%20%", is
            // left untouched.
            if (!isObsoletePercentageProperty(text))
                return text;
            // The key is taken between the % signs as it is for $, so "%FEWSDIR%" is looked up as
            // FEWSDIR and recorded in the found and unresolved collections like a $ reference.
            return propertiesTranslator.translate(text);
        }
    };

    private static boolean isObsoletePercentageProperty(String text) {
        if (text.equals("%REGION_HOME%"))
            return true;
        if (text.equals("%FEWSDIR%"))
            return true;
        if (text.equals("%APP_HOME%"))
            return true;
        return false;
    }

    private static boolean containsProperty(char[] ch, int start, int length) {
        int n = start + length;
        for (int i = start; i < n; i++) {
            char c = ch[i];
            if (c == '$')
                return true;
            if (c == '%')
                return true;
        }
        return false;
    }

}
