/*
 * Parses a historical events XML file whose root historicalEvents holds historicalEvent elements,
 * either directly or grouped in historicalEventSet elements. Each event has name, locationId and
 * parameterId attributes and an eventData block with an optional timeStep, an optional
 * relativeViewPeriod that is skipped, data points and an optional timeZone. Values are buffered in
 * parallel arrays, converted from local time to GMT and sent to the TimeSeriesContentHandler as
 * one series per event. Each event's time span, parameter and location are then merged into a map
 * keyed by event name. The map lives in the parser instance, so it accumulates over every file
 * parsed with it.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.annotation.Nullable;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.RelativeEquidistantTimeStep;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStep;

import static javax.xml.stream.XMLStreamConstants.END_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

public final class RegionConfigHistoricalEventsParser implements XmlParser<TimeSeriesContentHandler> {

    /**
     * Maps an event name to its period, parameter ids and location ids; events sharing a name are
     * merged into one entry.
     */
    private final Map<String, TripleBox<Period, Set<String>, Set<String>>> historicalEvents = new HashMap<>();

    /**
     * Rebuilt for every event from that event's time zone.
     */
    private FastGregorianCalendar localCalendar;
    private XMLStreamReader reader = null;
    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    /**
     * Reused for every event; only the location, parameter and time step are set on it here.
     */
    private final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
    /**
     * dateTime text is parsed as if it were GMT; convertTime later shifts it into the event's real
     * time zone.
     */
    private final FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    private final FastGregorianCalendar gmtCalendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
    /**
     * 0 stands for no usable time step, which initiateTimeStep turns into an irregular step.
     */
    private long timeStepMillis = 0;
    private TimeStep timeStep = null;
    /**
     * localTimes, values and comments are parallel buffers reused across events; only the first
     * valueCount entries belong to the current event.
     */
    private long[] localTimes = Clasz.longs.emptyArray();
    private float[] values = Clasz.floats.emptyArray();
    private String[] comments = Clasz.strings.emptyArray();
    private int valueCount = 0;
    /**
     * Smallest value resolution seen by putValue, starting at positive infinity.
     */
    private float minValueResolution = Float.POSITIVE_INFINITY;
    /**
     * Time span of the current event, reset and filled by copyValuesToContentHandler and read by
     * updateHistoricalEvent.
     */
    private long minTime = Long.MAX_VALUE;
    private long maxTime = Long.MIN_VALUE;
    private TimeZone timeZone = null;
    /**
     * Event name from the current historicalEvent's attributes, used as the key in
     * historicalEvents.
     */
    private @Nullable String name = null;
    private ConfigFile configFile = ConfigFile.NONE;

    public RegionConfigHistoricalEventsParser() {
    }

    @Override
    public void parse(XMLStreamReader reader, String fileName, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        // The reader, handler and config file are kept in fields because every helper reads them;
        // configFile builds the error exceptions.
        this.reader = reader;
        this.timeSeriesContentHandler = timeSeriesContentHandler;
        this.configFile = FileUtils.toConfigFile(fileName);
        reader.require(START_DOCUMENT, null, null);
        reader.nextTag();
        reader.require(START_ELEMENT, null, "historicalEvents");
        reader.nextTag();
        // Any child not named historicalEvent is handled as a historicalEventSet, whose require
        // call throws for any other name. Each helper leaves the reader on the next tag, which
        // this loop depends on.
        while (reader.getEventType() != END_ELEMENT) {
            if (TextUtils.equals(reader.getLocalName(), "historicalEvent")) {
                readEvent();
            } else {
                readEventSet();
            }
        }
        reader.require(END_ELEMENT, null, "historicalEvents");
        reader.next();
        reader.require(END_DOCUMENT, null, null);
    }

    /**
     * Reads one historicalEventSet, which may only contain historicalEvent elements.
     */
    private void readEventSet() throws Exception {
        reader.require(START_ELEMENT, null, "historicalEventSet");
        reader.nextTag();
        while (reader.getEventType() != END_ELEMENT) {
            readEvent();
        }
        reader.require(END_ELEMENT, null, "historicalEventSet");
        reader.nextTag();
    }

    /**
     * The eventData children are read in this fixed order: timeStep, relativeViewPeriod, data
     * elements, timeZone. An event without data is consumed but then dropped, giving no series and
     * no map entry. The time zone comes after the data in the file, so the times stay raw until
     * copyValuesToContentHandler converts them.
     */
    private void readEvent() throws Exception {
        reader.require(START_ELEMENT, null, "historicalEvent");
        // Attributes can only be read while the reader is on the start element, so the header is
        // parsed before nextTag.
        parseHeader();
        reader.nextTag();

        reader.require(START_ELEMENT, null, "eventData");
        reader.nextTag();
        this.timeStepMillis = parseTimeStep();

        if (TextUtils.equals(reader.getLocalName(), "relativeViewPeriod")) {
            skipRelativeViewPeriod();
        }

        // Resets the count for this event; the buffers are reused rather than cleared.
        valueCount = 0;
        while (reader.getEventType() == START_ELEMENT && TextUtils.equals(reader.getLocalName(), "data")) {
            parseDataElement();
        }
        this.timeZone = parseTimeZone();

        reader.require(END_ELEMENT, null, "eventData");
        reader.nextTag();
        reader.require(END_ELEMENT, null, "historicalEvent");
        reader.nextTag();

        if (valueCount == 0) {
            return;
        }
        // Must run before updateHistoricalEvent, because it computes the minTime and maxTime that
        // the event period uses.
        copyValuesToContentHandler();
        updateHistoricalEvent();
    }

    /**
     * Consumes the element and an optional description child, whose text is discarded.
     */
    private void skipRelativeViewPeriod() throws XMLStreamException {
        reader.require(START_ELEMENT, null, "relativeViewPeriod");
        reader.nextTag();

        if (TextUtils.equals(reader.getLocalName(), "description")) {
            reader.require(START_ELEMENT, null, "description");
            reader.getElementText();
            reader.require(END_ELEMENT, null, "description");
            reader.nextTag();
        }

        reader.require(END_ELEMENT, null, "relativeViewPeriod");
        reader.nextTag();
    }

    /**
     * The first time a name is seen it stores the period from minTime to maxTime and
     * single-element id sets. Later events with that name join their span into the period and add
     * their ids; for example events P1 at L1 and then P2 at L1 under one name give {P1, P2} and
     * {L1}.
     */
    private void updateHistoricalEvent() {
        TripleBox<Period, Set<String>, Set<String>> nameEventList = historicalEvents.get(name);
        if (nameEventList == null) {
            CollectionUtils.extend(historicalEvents, name, new TripleBox<>(new Period(minTime, maxTime), new HashSet<>(Collections.singletonList(header.getParameterId())), new HashSet<>(Collections.singletonList(header.getLocationId()))));
        } else {
            Period period = nameEventList.getValue0().join(minTime, maxTime);
            Set<String> parameterIds = nameEventList.getValue1();
            parameterIds.add(header.getParameterId());
            Set<String> locationIds = nameEventList.getValue2();
            locationIds.add(header.getLocationId());
            CollectionUtils.replace(historicalEvents, name, new TripleBox<>(period, parameterIds, locationIds));
        }
    }

    /**
     * name is reset first so a previous event's name cannot carry over. Each attribute is taken
     * once; a repeated or unknown attribute throws, and all three are required.
     */
    private void parseHeader() throws Exception {
        name = null;
        String locationId = null;
        String parameterId = null;

        int attributeCount = reader.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            String localName = reader.getAttributeLocalName(i);
            String value = reader.getAttributeValue(i);
            if (name == null && TextUtils.equals(localName, "name")) {
                name = value;
            } else if (locationId == null && TextUtils.equals(localName, "locationId")) {
                locationId = value;
            } else if (parameterId == null && TextUtils.equals(localName, "parameterId")) {
                parameterId = value;
            } else {
                throw configFile.error("Unknown attribute %s in historical event", localName);
            }
        }
        if (locationId == null) {
            throw configFile.error("Attribute locationId is required");
        }
        if (parameterId == null) {
            throw configFile.error("Attribute parameterId is required");
        }
        if (name == null) {
            throw configFile.error("Attribute name is required");
        }

        header.setLocationId(locationId);
        header.setParameterId(parameterId);
    }

    /**
     * Converts every buffered time to GMT and streams time, value and comment to the handler. The
     * time step is built from the first converted time, and the header is sent once before the
     * first value; minTime and maxTime track the span for updateHistoricalEvent.
     */
    private void copyValuesToContentHandler() {
        minTime = Long.MAX_VALUE;
        maxTime = Long.MIN_VALUE;

        localCalendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, localCalendar);
        // A single resolution is set for the whole series, before any value is sent.
        timeSeriesContentHandler.setValueResolution(minValueResolution);
        for (int i = 0; i < valueCount; i++) {
            long time = convertTime(localTimes[i], timeZone, gmtCalendar, localCalendar);
            if (i == 0) {
                initiateTimeStep(time);
                header.setTimeStep(timeStep);
                timeSeriesContentHandler.setNewTimeSeriesHeader(header);
            }
            if (time < minTime) {
                minTime = time;
            }
            if (time > maxTime) {
                maxTime = time;
            }
            timeSeriesContentHandler.setTime(time);
            timeSeriesContentHandler.setValue(values[i]);
            timeSeriesContentHandler.setComment(comments[i]);
            timeSeriesContentHandler.applyCurrentFields();
        }
    }

    /**
     * Without daylight saving a fixed shift is enough: for a raw offset of 3600000, a local 12:00
     * parsed as 12:00 GMT becomes 11:00 GMT. With daylight saving the fields are copied into the
     * local calendar so the offset valid on that date is applied.
     */
    private static long convertTime(long localTime, TimeZone timeZone, Calendar gmtCalendar, Calendar localCalendar) {
        if (!timeZone.useDaylightTime()) {
            return localTime - timeZone.getRawOffset();
        }
        // the local time was parsed as GMT, copy its fields into the local calendar
        gmtCalendar.setTimeInMillis(localTime);
        localCalendar.set(Calendar.YEAR, gmtCalendar.get(Calendar.YEAR));
        localCalendar.set(Calendar.MONTH, gmtCalendar.get(Calendar.MONTH));
        localCalendar.set(Calendar.DAY_OF_MONTH, gmtCalendar.get(Calendar.DAY_OF_MONTH));
        localCalendar.set(Calendar.HOUR_OF_DAY, gmtCalendar.get(Calendar.HOUR_OF_DAY));
        localCalendar.set(Calendar.MINUTE, gmtCalendar.get(Calendar.MINUTE));
        localCalendar.set(Calendar.SECOND, gmtCalendar.get(Calendar.SECOND));
        localCalendar.set(Calendar.MILLISECOND, gmtCalendar.get(Calendar.MILLISECOND));
        return localCalendar.getTimeInMillis();
    }

    /**
     * dateTime and value are required; comment is optional and may stay null. The element must be
     * empty, since the next tag has to be its own end.
     */
    private void parseDataElement() throws Exception {
        reader.require(START_ELEMENT, null, "data");

        String dateTime = null;
        String value = null;
        String comment = null;

        int attributeCount = reader.getAttributeCount();
        for (int i = 0; i < attributeCount; i++) {
            String localName = reader.getAttributeLocalName(i);
            String valueStr = reader.getAttributeValue(i);
            if (dateTime == null && TextUtils.equals(localName, "dateTime")) {
                dateTime = valueStr;
            } else if (value == null && TextUtils.equals(localName, "value")) {
                value = valueStr;
            } else if (comment == null && TextUtils.equals(localName, "comment")) {
                comment = valueStr;
            } else {
                throw configFile.error("Unknown attribute %s in event", localName);
            }
        }
        if (dateTime == null) {
            throw configFile.error("Attribute dateTime is missing");
        }
        if (value == null) {
            throw configFile.error("Attribute value is missing");
        }

        reader.nextTag();
        reader.require(END_ELEMENT, null, "data");
        reader.nextTag();

        putValue(dateTime, value, comment);
    }

    /**
     * When the reader is not on a start element, that is already at the end of eventData, the
     * event uses GMT.
     */
    private TimeZone parseTimeZone() throws Exception {
        if (reader.getEventType() != START_ELEMENT) {
            return TimeZoneUtils.GMT;
        }
        String timeZoneString;
        reader.require(START_ELEMENT, null, "timeZone");
        reader.nextTag();
        reader.require(START_ELEMENT, null, null);
        String localName = reader.getLocalName();
        if (TextUtils.equals(localName, "timeZoneOffset")) {
            // An offset such as "+01:00" becomes "GMT+01:00", while a timeZoneName is passed on as
            // written.
            timeZoneString = String.format("GMT%s", reader.getElementText());
            reader.require(END_ELEMENT, null, "timeZoneOffset");
            reader.nextTag();
        } else if (TextUtils.equals(localName, "timeZoneName")) {
            timeZoneString = reader.getElementText();
            reader.require(END_ELEMENT, null, "timeZoneName");
            reader.nextTag();
        } else {
            throw configFile.error("Unexpected element %s", localName);
        }

        reader.require(END_ELEMENT, null, "timeZone");
        reader.nextTag();

        return TimeZoneUtils.parseTimeZone(timeZoneString);
    }

    /**
     * Appends one data point at index valueCount. A bad date or a value that is not a float
     * throws, and valueCount is then not increased, so the point is not counted.
     */
    private void putValue(String dateTimeStr, String valueStr, String comment) throws Exception {
        long localTime;

        try {
            localTime = fastDateFormat.parseToMillis(dateTimeStr);
        } catch (ParseException e) {
            throw configFile.error("Can not parse %s", dateTimeStr);
        }

        // Growing when valueCount + 1 reaches the length keeps at least one spare slot. The three
        // arrays are always resized to the same capacity, so they stay parallel.
        if (valueCount + 1 >= localTimes.length) {
            int capacity = ObjectArrayUtils.newCapacity(valueCount + 1);
            this.localTimes = LongArrayUtils.resize(localTimes, capacity);
            this.values = FloatArrayUtils.resize(values, capacity);
            this.comments = Clasz.strings.resizeArray(comments, capacity);
        }
        localTimes[valueCount] = localTime;
        comments[valueCount] = comment;

        try {
            values[valueCount] = TextUtils.parseFloat(valueStr);
        } catch (NumberFormatException e) {
            throw configFile.error("Value should be a float %s", valueStr);
        }

        float resolution = TextUtils.getValueResolution(valueStr, '.');
        if (resolution < minValueResolution) {
            minValueResolution = resolution;
        }

        valueCount++;
    }

    /**
     * Returns 0 when timeStep is absent or its unit is unknown; a missing unit throws. multiplier
     * and divider default to 1 and must not be 0. Multiplying before dividing keeps precision: a
     * 3600000 ms unit with multiplier 6 and divider 4 gives 5400000.
     */
    private long parseTimeStep() throws Exception {
        if (!TextUtils.equals(reader.getLocalName(), "timeStep")) {
            return 0;
        }
        reader.require(START_ELEMENT, null, "timeStep");
        String timeStepUnit = reader.getAttributeValue(null, "unit");
        String multiplierStr = reader.getAttributeValue(null, "multiplier");
        String dividerStr = reader.getAttributeValue(null, "divider");
        reader.nextTag();
        reader.require(END_ELEMENT, null, "timeStep");
        reader.nextTag();

        if (timeStepUnit == null) {
            throw configFile.error("Attribute unit is missing in time step");
        }
        TimeUnit unit = TimeUnit.get(timeStepUnit);
        if (unit == null) {
            return 0;
        }
        long unitMillis = unit.getMillis();

        int multiplier;
        if (multiplierStr == null) {
            multiplier = 1;
        } else {
            try {
                multiplier = Integer.parseInt(multiplierStr);
            } catch (NumberFormatException e) {
                throw configFile.error("Invalid multiplier %s", multiplierStr);
            }
            if (multiplier == 0) {
                throw configFile.error("Multiplier is 0");
            }
        }

        int divider;
        if (dividerStr == null) {
            divider = 1;
        } else {
            try {
                divider = Integer.parseInt(dividerStr);
            } catch (NumberFormatException e) {
                throw configFile.error("Invalid divider %s", dividerStr);
            }
            if (divider == 0) {
                throw configFile.error("divider is 0");
            }
        }

        return unitMillis * multiplier / divider;
    }

    /**
     * A zero step gives an irregular time step. A step that is not a whole number of seconds is
     * anchored relative to the first time t0. Otherwise startDateMillis is -t0 % timeStepMillis,
     * and Java's remainder takes the sign of -t0. With step 3600000 and t0 5400000 it is -1800000,
     * whole minutes, so a simple equidistant step is used. With t0 5400500 it is -1800500, so the
     * relative step is used.
     */
    private void initiateTimeStep(long time) {
        if (timeStepMillis == 0) {
            timeStep = IrregularTimeStep.INSTANCE;
        } else {
            long t0 = time == Long.MIN_VALUE ? 0 : time;
            if (timeStepMillis % 1000 != 0) {
                timeStep = RelativeEquidistantTimeStep.getInstance(timeStepMillis, t0);
            } else {
                long startDateMillis = -t0 % timeStepMillis;
                if (startDateMillis % (60 * 1000) != 0) {
                    timeStep = RelativeEquidistantTimeStep.getInstance(timeStepMillis, t0);
                } else {
                    timeStep = SimpleEquidistantTimeStep.getInstance(timeStepMillis, startDateMillis);
                }
            }
        }
    }

    /**
     * Returns the map accumulated over every file parsed by this instance.
     */
    public Map<String, TripleBox<Period, Set<String>, Set<String>>> getHistoricalEvents() {
        return ObjectUtils.unsafe(historicalEvents);
    }
}
