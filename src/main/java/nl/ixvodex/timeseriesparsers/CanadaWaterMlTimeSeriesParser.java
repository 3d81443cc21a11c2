/*
 * Reads an XML observation collection with a StAX reader and passes each usable measurement to a
 * time series content handler. parse checks the root element and descends through collection,
 * member and observation. For each observation, one header collects the location from the metadata
 * and the sampling time, and each element of the result becomes one value with its own parameter
 * id and unit. The first member read by an instance is skipped. Every step leaves the reader on
 * the next tag after what it consumed, so the helpers depend on being called in this nesting
 * order.
 */
package nl.ixvodex.timeseriesparsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

import static java.lang.String.format;
import static javax.xml.stream.XMLStreamConstants.END_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

public class CanadaWaterMlTimeSeriesParser implements XmlParser<TimeSeriesContentHandler>, PropertiesConsumer {
    /**
     * Keys read by setProperties; dateFormat holds a SimpleDateFormat pattern for sampling times.
     */
    public static enum ParserProperties {
        dateFormat
    }

    /**
     * The handler and reader are stored for each parse call so that the private helpers can reach
     * them.
     */
    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    /**
     * Time of the latest parsed samplingTime. Long.MIN_VALUE means none yet, in which case
     * parseElement sets no time. It is not reset between observations.
     */
    private long currentTimeSeriesTime = Long.MIN_VALUE;

    private XMLStreamReader reader = null;

    /**
     * Set only when the dateFormat property is given, and it then replaces dateTimeFormat. No zone
     * is set on it, so it uses the JVM default zone.
     */
    private SimpleDateFormat dateFormat = null;
    /**
     * Static, so all instances share it. The Z is a quoted literal, not a zone, which is why parse
     * sets the zone to GMT: a time ending in .000Z is then read as GMT.
     */
    private static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    /**
     * Kept per instance and never set back to true, so only the first member seen by this instance
     * is skipped, even over several parse calls.
     */
    private boolean firstDataSet = true;
    private static final String MEMBER = "member", OBSERVATION_COLLECTION = "ObservationCollection", OBSERVATION = "Observation",
            METADATA = "metadata", VALUE = "value", NAME = "name";
    private static final Logger log = Logger.getLogger(CanadaWaterMlTimeSeriesParser.class);

    @Override
    public void parse(XMLStreamReader reader, String sourceFilePath, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        this.reader = reader;
        this.timeSeriesContentHandler = timeSeriesContentHandler;

        // GMT is applied only when the default format will be used.
        if (dateFormat == null)
            dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        parse();
    }

    private void parse() throws Exception {
        // Expects the reader at the very start of the document; nextTag then moves to the root
        // element.
        reader.require(START_DOCUMENT, null, null);
        reader.nextTag();
        // Only an ObservationCollection root is accepted; any other root throws
        // UnsupportedOperationException.
        if (isLocalName(OBSERVATION_COLLECTION)) {
            parseCollection();
        } else
            throw new UnsupportedOperationException("Parsing of " + reader.getLocalName() + " not supported!");

        reader.require(END_DOCUMENT, null, null);
    }

    /**
     * Children other than member are skipped. The loop ends on the collection's end tag, which
     * must be the last thing before the end of the document.
     */
    private void parseCollection() throws XMLStreamException {
        checkCorrectStartElement(OBSERVATION_COLLECTION);
        reader.nextTag();

        // Each branch must leave the reader on the next sibling or on the parent's end tag, or
        // this loop would not advance.
        while (isNotEndElement()) {
            if (isLocalName(MEMBER))
                parseMember();
            else
                skipCurrentElement(reader.getLocalName());
        }

        checkCorrectEndElement(OBSERVATION_COLLECTION);
        reader.next();
        reader.require(END_DOCUMENT, null, null);
    }

    private void parseMember() throws XMLStreamException {
        checkCorrectStartElement(MEMBER);

        // Skip the first member of the collection
        if (firstDataSet) {
            firstDataSet = false;
            skipCurrentElement(MEMBER);
            return;
        }

        // Steps into this member so that its Observation can be read.
        reader.nextTag();
        // A member whose child is not an Observation is skipped; the member's end tag must follow
        // either way.
        if (isLocalName(OBSERVATION))
            parseObservation();
        else
            skipCurrentElement(reader.getLocalName());
        // parseObservation leaves the reader just after the observation, and that position must be
        // the member's end tag.
        checkCorrectEndElement(MEMBER);
        reader.nextTag();
    }

    /**
     * One header is created per observation and reused for all its values. Location and creation
     * time carry over to each element, while unit and parameter id are overwritten per element.
     */
    private void parseObservation() throws XMLStreamException {
        checkCorrectStartElement(OBSERVATION);
        reader.nextTag();
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();

        while (isNotEndElement()) {
            if (isLocalName("metadata")) {
                parseMetadata(header);
            } else if (isLocalName("samplingTime")) {
                // The first nextTag enters TimeInstant, and parseSamplingTime stops on
                // TimeInstant's end tag. The two nextTag calls then pass samplingTime's end tag to
                // reach the next sibling.
                reader.nextTag();
                parseSamplingTime(header);
                reader.nextTag();
                reader.nextTag();
            } else if (isLocalName("result")) {
                // Steps into the elements child; parseTimeSeriesSet returns on result's end tag,
                // and the following nextTag moves past it.
                reader.nextTag();
                parseTimeSeriesSet(header);
                reader.nextTag();
            } else
                skipCurrentElement(reader.getLocalName());
        }
        checkCorrectEndElement(OBSERVATION);
        reader.nextTag();
    }

    /**
     * Assumes metadata holds one wrapper element whose children are an optional general element
     * followed by identification-elements; the two nextTag calls reach the first grandchild.
     */
    private void parseMetadata(DefaultTimeSeriesHeader header) throws XMLStreamException {
        checkCorrectStartElement(METADATA);
        reader.nextTag();
        reader.nextTag();
        if (isLocalName("general"))
            skipCurrentElement(reader.getLocalName());

        // Each child of identification-elements is read only through its name and value attributes
        // and then skipped; every child must carry a name attribute.
        if (reader.getLocalName().equals("identification-elements")) {
            reader.nextTag();
            while (isNotEndElement()) {
                if (getAttributeValue(NAME).equals("climate_station_number")) {
                    String locationId = getAttributeValue(VALUE);
                    // A climate_station_number with an empty or missing value stops the parse,
                    // whereas an empty station_name is simply ignored.
                    if (locationId == null || locationId.isEmpty())
                        throw new XMLStreamException("No location ID found for time series.");
                    header.setLocationId(locationId);
                }
                if (getAttributeValue(NAME).equals("station_name")) {
                    String locationName = getAttributeValue(VALUE);
                    if (locationName != null && !locationName.isEmpty())
                        header.setLocationName(locationName);
                }
                skipCurrentElement(reader.getLocalName());
            }
        } else
            skipCurrentElement(reader.getLocalName());

        // After the loop the reader is on the end tag of identification-elements; these two steps
        // pass the wrapper's end tag and land on metadata's end tag.
        reader.nextTag();
        reader.nextTag();
        checkCorrectEndElement(METADATA);
        reader.nextTag();
    }

    private void parseSamplingTime(DefaultTimeSeriesHeader header) throws XMLStreamException {
        // An empty samplingTime puts the reader straight on its end tag; this is reported with the
        // location id known so far.
        if (reader.isEndElement())
            throw new XMLStreamException(format("No sampling time found for location %s", header.getLocationId()));

        checkCorrectStartElement("TimeInstant");
        reader.nextTag();
        checkCorrectStartElement("timePosition");

        String timeString = getTimePositionValue();
        try {
            // Uses the custom pattern if one is set, otherwise the GMT default; a parse failure
            // becomes an XMLStreamException that names the text.
            currentTimeSeriesTime = parseDateTime(timeString);
        } catch (ParseException e) {
            throw new XMLStreamException("Error parsing time " + timeString);
        }

        reader.nextTag();
        // The sampling time also serves as the header's creation time.
        header.setCreationTime(currentTimeSeriesTime);
        checkCorrectEndElement("TimeInstant");
    }

    private void parseTimeSeriesSet(DefaultTimeSeriesHeader header) throws XMLStreamException {
        // Moves from the start tag of elements to its first child.
        reader.nextTag();

        // Becomes true once any element passes the checks in parseElement, even if the handler
        // then rejects its header; it only decides whether the warning is logged.
        boolean wroteValue = false;
        while (isNotEndElement()) {
            if (isLocalName("element")) {
                if (parseElement(header))
                    wroteValue = true;
            } else
                skipCurrentElement(reader.getLocalName());
        }
        if (!wroteValue)
            log.warn(format("There are no valid data available for location %s at time %s.",
                    header.getLocationId(), currentTimeSeriesTime));

        // The loop ends on the end tag of elements; nextTag then lands on result's end tag for
        // parseObservation.
        checkCorrectEndElement("elements");
        reader.nextTag();
    }

    private boolean parseElement(DefaultTimeSeriesHeader header) throws XMLStreamException {
        // Each element is one value: the name attribute is the parameter id, the value attribute
        // is the measurement and uom is the unit.
        String paramId = getAttributeValue(NAME);

        // Elements with no name, or with one of these names, are skipped without writing and count
        // as not written.
        if (paramId == null || paramId.isEmpty() ||
            paramId.equals("record_low_temperature") || paramId.equals("record_high_temperature") ||
            paramId.equals("record_rain_amount") || paramId.equals("record_snow_amount") ||
            paramId.equals("temperature_data_since_year") || paramId.equals("precipitation_data_since_year") ||
            paramId.equals("present_weather") || paramId.equals("tendency_characteristic")) {
            skipCurrentElement(reader.getLocalName());
            return false;
        }

        // Elements with an empty or missing value are skipped the same way.
        String valueString = getAttributeValue(VALUE);
        if (valueString == null || valueString.isEmpty()) {
            skipCurrentElement(reader.getLocalName());
            return false;
        }

        float value;
        // Wind direction arrives as a compass point and is turned into degrees with a fixed unit.
        // Other values use their own uom attribute, which may be absent.
        if ("wind_direction".equals(paramId)) {
            value = parseWindDirection(valueString);
            header.setUnit("degree");
        }
        else {
            value = parseFloatValue(valueString);
            header.setUnit(getAttributeValue("uom"));
        }

        // NaN marks an unparsable value or an unknown compass point, and such elements are
        // skipped.
        if (Float.isNaN(value)) {
            skipCurrentElement(reader.getLocalName());
            return false;
        }

        // Value, parameter id and time are all set before the header is handed over. If no
        // sampling time has been parsed, the handler's time is left unchanged.
        timeSeriesContentHandler.setValue(value);

        header.setParameterId(paramId);
        if (currentTimeSeriesTime != Long.MIN_VALUE)
            timeSeriesContentHandler.setTime(currentTimeSeriesTime);

        // A location id is required at this point, so metadata must come before result within an
        // observation.
        if (header.getLocationId() == null || header.getLocationId().isEmpty())
            throw new XMLStreamException("No location ID found for current time series.");

        timeSeriesContentHandler.setNewTimeSeriesHeader(header);
        // The header is handed over again for every value. applyCurrentFields commits only when
        // the handler has not rejected that header for the current time, and the element is
        // skipped in both cases so the loop moves on.
        if (!timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
            timeSeriesContentHandler.applyCurrentFields();
        skipCurrentElement(reader.getLocalName());
        return true;
    }

    private void checkCorrectStartElement(String elementName) throws XMLStreamException {
        reader.require(START_ELEMENT, null, elementName);
    }

    private void checkCorrectEndElement(String elementName) throws XMLStreamException {
        reader.require(END_ELEMENT, null, elementName);
    }

    /**
     * Does nothing unless the reader is on an element with that name. It does not count depth: it
     * stops at the first end tag with that local name, so a nested element of the same name ends
     * the skip early. It then moves to the next tag.
     */
    private void skipCurrentElement(String elementName) throws XMLStreamException {
        if (!isLocalName(elementName))
            return;

        while (reader.getEventType() != END_ELEMENT || !isLocalName(elementName))
            reader.next();

        reader.nextTag();
    }

    private long parseDateTime(String text) throws ParseException {
        if (dateFormat != null)
            return dateFormat.parse(text).getTime();
        else
            return dateTimeFormat.parse(text).getTime();
    }

    /**
     * getElementText reads the text and leaves the reader on the end tag of timePosition, which
     * the callers rely on.
     */
    private String getTimePositionValue() throws XMLStreamException {
        checkCorrectStartElement("timePosition");
        String timeString = reader.getElementText();
        checkCorrectEndElement("timePosition");
        return timeString;
    }

    /**
     * Attributes are looked up by local name in no namespace; an absent attribute gives null.
     */
    private String getAttributeValue(String name) {
        return reader.getAttributeValue(null, name);
    }

    @Override
    public void setProperties(Properties properties) {
        // Only a pattern that is present replaces the format; without one the GMT default stays.
        String pattern = properties.getString(ParserProperties.dateFormat.toString(), null);
        if (pattern != null) {
            this.dateFormat = new SimpleDateFormat(pattern);
        }
    }

    /**
     * True on any event other than an end tag; the loops rely on nextTag having passed whitespace
     * and comments, so this is then a start tag.
     */
    private boolean isNotEndElement() {
        return reader.getEventType() != END_ELEMENT;
    }

    private boolean isLocalName(String name) {
        return TextUtils.equals(reader.getLocalName(), name);
    }

    /**
     * Maps the sixteen compass points to degrees in steps of 22.5, clockwise from north; for
     * example, SW is the tenth step, so 10 × 22.5 = 225. Matching is case sensitive, and any other
     * text logs a warning and gives NaN.
     */
    private static float parseWindDirection(String windDirection) {
        switch (windDirection) {
            case "N":
                return 0f;
            case "NNE":
                return 22.5f;
            case "NE":
                return 45f;
            case "ENE":
                return 67.5f;
            case "E":
                return 90f;
            case "ESE":
                return 112.5f;
            case "SE":
                return 135f;
            case "SSE":
                return 157.5f;
            case "S":
                return 180f;
            case "SSW":
                return 202.5f;
            case "SW":
                return 225f;
            case "WSW":
                return 247.5f;
            case "W":
                return 270f;
            case "WNW":
                return 292.5f;
            case "NW":
                return 315f;
            case "NNW":
                return 337.5f;
            default:
                log.warn(format("Could not parse wind direction %s", windDirection));
                return Float.NaN;
        }
    }

    /**
     * Trace, in any case and with surrounding spaces, is taken as 0.01. Other text goes to
     * Float.parseFloat, and a failure logs a warning and gives NaN, which parseElement treats as
     * no value.
     */
    private static float parseFloatValue(String valueString) {
        if ("Trace".equalsIgnoreCase(valueString.trim()))
            return 0.01f;
        try {
            return Float.parseFloat(valueString);
        } catch (NumberFormatException nfe) {
            log.warn(format("Could not parse float value %s", valueString));
            return Float.NaN;
        }
    }
}
