package nl.ixvodex.fews.pi;

import java.util.TimeZone;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

/**
 * Static helpers for reading PI XML with an XMLStreamReader; there are no instances.
 */
public final class PiParserUtils {

    private PiParserUtils() {
    }

    /**
     * Parse timeZone complexType.
     * Supports: timeZone and daylightSavingObservingTimeZone
     * Returns null when the reader is not positioned at the start of one of these elements.
     */
    public static TimeZone parseTimeZone(final XMLStreamReader parser) throws Exception {

        // Store the current xml element.
        if (parser.getEventType() != XMLStreamConstants.START_ELEMENT)
            return null;
        final String xmlElement = parser.getLocalName();
        // A daylightSavingObservingTimeZone holds a time zone id that must observe daylight saving
        // time, while a plain timeZone holds a number.
        final boolean isDaylightSaving = TextUtils.equals(xmlElement, "daylightSavingObservingTimeZone");
        if (!(TextUtils.equals(xmlElement, "timeZone") || isDaylightSaving)) return null;
        // Parse value.
        String value = parser.getElementText();
        TimeZone timeZone;
        if (isDaylightSaving) {
            timeZone = TimeZoneUtils.tryParseTimeZone(value);
            if (timeZone == null || !timeZone.useDaylightTime())
                throw new Exception("Unknown daylightSavingObservingTimeZone " + value);
        } else {
            try {
                // An empty timeZone element is read as offset 0.0; any other text that is not a
                // number raises an Exception.
                timeZone = TimeZoneUtils.createTimeZoneFromDouble(value.isEmpty() ? 0.0 : Double.parseDouble(value));
            } catch (NumberFormatException e) {
                throw new Exception("Not valid timeZone format", e);
            }
        }
        // Expect end of timeZone element.
        parser.require(XMLStreamConstants.END_ELEMENT, null, xmlElement);
        // Moves past the closing tag so the caller's reader sits on the next element. That element
        // may not be a second time zone, because only one of the two forms is allowed.
        parser.nextTag();
        // Check if perhaps also another timeZone is set.
        final String nextXmlElement = parser.getLocalName();
        if (TextUtils.equals(nextXmlElement, "timeZone") || TextUtils.equals(nextXmlElement, "daylightSavingObservingTimeZone"))
            throw new Exception("Invalid timeZone configuration! TimeZone must be choice between 'timeZone' and 'daylightSavingObservingTimeZone'.");

        return timeZone;
    }

}
