/*
 * Wraps a StAX reader so that values the caller reads through getElementText or getAttributeValue
 * have their $KEY$ references, and three fixed %NAME% references, replaced through a
 * PropertyResolver. Resolved and unresolved keys are written into the caller's map while reading.
 * On close, unresolved keys are logged as an error and, at debug level, the resolved ones are
 * listed. getLocation reports the config file as the public id, so parse errors point to the right
 * file.
 */
package nl.ixvodex.fews.system.data.config;

import java.text.ParseException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.xml.stream.Location;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;
import nl.ixvodex.util.text.Translator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

final class ResolvePropertiesXMLStreamReaderWrapper extends AutoCloseableXMLStreamReader {
    private static final Logger log = LogManager.getLogger();

    /**
     * Caller-owned map that the constructor empties and that reading then fills, so the caller
     * sees which keys were used without asking the wrapper.
     */
    private final Map<String, String> foundProperties;
    private final Set<String> unresolvedProperties = new LinkedHashSet<>();
    private final ConfigFile configFile;
    private final PropertyResolver propertyResolver;

    /**
     * The null checks run inside the super call, before any field is assigned.
     */
    public ResolvePropertiesXMLStreamReaderWrapper(Map<String, String> foundProperties, ConfigFile configFile, PropertyResolver propertyResolver, AutoCloseableXMLStreamReader reader) {
        super(Arguments.require.notNull(configFile)
                .notNull(reader)
                .notNull(propertyResolver)
                .<XMLStreamReader>toSuper(reader), null);
        this.foundProperties = ObjectUtils.unsafe(foundProperties);
        this.configFile = configFile;
        this.propertyResolver = propertyResolver;

        // (Re-)initialize properties
        foundProperties.clear();
        unresolvedProperties.clear();
    }

    @Override
    public void close() {
        super.close();

        // Reported once, at close, after the underlying reader has been closed.
        if (!unresolvedProperties.isEmpty())
            log.error("Config.Error: Unresolved property key(s) : %s%n%s", TextUtils.join(unresolvedProperties, ';'), this);

        // Returns early so the entry list is only joined when debug output would be written.
        if (!log.isDebugEnabled())
            return;

        if (foundProperties.isEmpty())
            log.debug("No properties resolved in %s", this);
        else
            log.debug("Properties resolved in %s%n%s", this, TextUtils.join(foundProperties.entrySet(), ' '));
    }

    @Override
    public String getElementText() throws XMLStreamException {
        return replaceProperties(super.getElementText());
    }

    @Override
    public String getAttributeValue(int index) {
        // Wrapped in an unchecked exception because this overriding method cannot throw
        // XMLStreamException.
        try {
            return replaceProperties(super.getAttributeValue(index));
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getAttributeValue(String namespaceURI, String localName) {
        try {
            return replaceProperties(super.getAttributeValue(namespaceURI, localName));
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }

    @Nullable
    private String replaceProperties(@Nullable String text) throws XMLStreamException {
        // A null value, such as an attribute that is absent, is passed through unchanged.
        if (text == null) return null;
        if (text.indexOf('$') != -1)
            try {
                text = TextUtils.replaceVariables(text, '$', '$', propertiesTranslator);
            } catch (ParseException e) {
                throw new XMLStreamException(String.format("%s%n%s", ExceptionUtils.getMessage(e), configFile), e);
            }
        // Runs after the $ pass, so a value produced by a $ lookup can still contain one of the %
        // names and be resolved here.
        if (text.indexOf('%') != -1)
            try {
                text = TextUtils.replaceVariables(text, '%', '%', obsoletePercentagePropertiesTranslator);
            } catch (ParseException e) {
                throw new XMLStreamException(e);
            }
        return text;
    }

    private final Translator propertiesTranslator = new Translator() {
        @Override
        public String translate(String text) {
            // Two adjacent dollar signs resolve to a single $.
            if (text.length() == 2)
                return "$";

            // Remove $ at the start and end.
            String propertyKey = text.substring(1, text.length() - 1);

            // The activeTaskRunId property is left unresolved here.
            if (propertyKey.equalsIgnoreCase("activeTaskRunId"))
                return text;

            // Unlike the SAX adapter, this lookup passes no what-if/task flag, and no
            // forecastingShellCount check is made.
            String value = propertyResolver.getProperty(propertyKey);
            if (value == null) {
                // No property found.
                foundProperties.put(propertyKey, text);
                unresolvedProperties.add(propertyKey);
                // Keep the original text unchanged.
                return text;
            }
            foundProperties.put(propertyKey, value);
            return value;
        }
    };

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

    @Override
    public String toString() {
        // Used in the log messages written by close.
        return String.format("resolver for config file '%s'", configFile);
    }

    @Override
    public Location getLocation() {
        // Takes the underlying location at call time; the returned object delegates its line,
        // column and offset to it.
        final Location location = super.getLocation();
        return new Location() {
            @Override
            public int getLineNumber() {
                return location.getLineNumber();
            }

            @Override
            public int getColumnNumber() {
                return location.getColumnNumber();
            }

            @Override
            public int getCharacterOffset() {
                return location.getCharacterOffset();
            }

            @Override
            public String getPublicId() {
                return String.format("config file %s", configFile);
            }

            @Override
            @Nullable
            public String getSystemId() {
                // No system id is reported; the config file appears only through getPublicId.
                return null;
            }
        };
    }
}
