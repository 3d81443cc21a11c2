/*
 * Wraps a StAX reader so that element text and attribute values come back with %NAME% tags
 * replaced by environment variables. A name with no environment variable makes the read fail.
 * getElementText throws an XMLStreamException, while the attribute getters, whose signatures allow
 * no checked exception, wrap it in a RuntimeException.
 */
package nl.ixvodex.fews.common.config;

import java.text.ParseException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamReader;

public final class ResolveEnvXMLStreamReaderWrapper extends AutoCloseableXMLStreamReader {

    public ResolveEnvXMLStreamReaderWrapper(AutoCloseableXMLStreamReader reader) {
        super((XMLStreamReader) Arguments.require.notNull(reader).toSuper(reader));
    }

    @Override
    public String getElementText() throws XMLStreamException {
        return replaceEnv(super.getElementText());
    }

    @Override
    public String getAttributeValue(int index) {
        try {
            return replaceEnv(super.getAttributeValue(index));
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String getAttributeValue(String namespaceURI, String localName) {
        try {
            return replaceEnv(super.getAttributeValue(namespaceURI, localName));
        } catch (XMLStreamException e) {
            throw new RuntimeException(e);
        }
    }

    private static String replaceEnv(String format) throws XMLStreamException {
        // A missing attribute stays null instead of failing.
        if (format == null)
            return null;
        if (format.indexOf('%') != -1)
            try {
                format = TextUtils.replaceTags(format, '%', '%', ResolveEnvXMLStreamReaderWrapper::translate);
            } catch (ParseException e) {
                throw new XMLStreamException(e);
            }
        return format;
    }

    /**
     * There is no fallback here, unlike the SAX adapters, which keep unknown tags as written.
     */
    private static String translate(String key) throws ParseException {
        String value = SystemUtils.getenv(key);
        if (value == null)
            throw new ParseException(String.format("Unknown env %s", key), 0);
        else
            return value;
    }

}
