/*
 * Parses a PI time series XML document through SAX callbacks and builds one TimeSeriesArray per
 * series element, collected in timeSeriesArrays. A header start tag resets the header fields. Each
 * child element of the header is then matched in order against HEADER_ELEMENTS, and its text or
 * attributes are stored in fields. At the header end tag those fields become a PiTimeSeriesHeader
 * and a new currentArray. Each event converts its value and flag, resolves missing values and puts
 * them at the parsed date and time. At the series end tag the array is added and its missVal is
 * recorded. The handler keeps state between callbacks, so events must follow a completed header.
 */
package nl.ixvodex.fews.pi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.NoneEquidistantTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

public class PiTimeSeriesContentHandler extends XMLFilterImpl {

    private static final Logger log = Logger.getLogger(PiTimeSeriesContentHandler.class);

    /**
     * The date formats start in defaultTimeZone; a timeZone element in the document switches both
     * formats to timeZone, and that zone is used for all parsing that follows it.
     */
    private TimeZone defaultTimeZone = DateUtils.GMT;
    private TimeZone timeZone = DateUtils.GMT;
    /**
     * Both formats are lenient and share one zone. dateFormat combined with parseTimeText is the
     * fast path for events. dateTimeFormat is the fallback for events and the format for header
     * start and end dates.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Values counted as missing in addition to missVal; with the empty array no value matches.
     */
    private float[] extraMissingValues = FloatArrayUtils.EMPTY_ARRAY;

    // reading header
    private boolean catchTimeZone;
    /**
     * catchTimeZone and catchHeaderItem tell endElement what headerCharacters holds;
     * catchCharacters makes characters() ignore text outside those elements.
     */
    private boolean catchHeaderItem;
    private boolean catchCharacters = false;
    /**
     * headerStart is set by a header start tag and cleared by a series start tag, and headerEnd is
     * set at the header end tag. Events need both to be true, and header items are read only while
     * headerStart is true and headerEnd is false.
     */
    private boolean headerStart;
    private boolean headerEnd;
    /**
     * Index in HEADER_ELEMENTS of the last matched header child; resetHeader sets it to -1, so the
     * first child is checked against index 0.
     */
    private int currentHeaderItemIndex;

    /**
     * The order is significant: checkHeaderId expects the children in this sequence, treats the
     * first seven (up to missVal) as required, and storeHeaderItem switches on these indices.
     */
    private static final String[] HEADER_ELEMENTS = { "type", "locationId", "parameterId", "timeStep",
            "startDate", "endDate", "missVal", "longName", "stationName", "units", "sourceOrganisation",
            "sourceSystem", "fileDescription", "creationDate", "creationTime", "region" };

    private ParameterType type;
    private String locId;
    private String parId;
    /**
     * A value of 0 means no usable step, so initiateTimeStep picks the non-equidistant step.
     */
    private long timeStepMillis = 0;
    private TimeStep timeStep;
    private long startDate;
    private long endDate;

    /**
     * NaN after resetHeader. Float.compare treats NaN as equal to NaN, but NaN event values are
     * already handled by the earlier isNaN branch.
     */
    private float missVal;
    private String longName;
    private String stationName;
    private String units;
    private String sourceOrg;
    private String sourceSys;
    private String fileDescr;
    private String creationDate;
    private String creationTime;
    private String region;

    //data
    private TimeSeriesArray currentArray;
    private TimeSeriesArrays timeSeriesArrays;

    /**
     * One missVal per added series, at the same index as the series in timeSeriesArrays.
     */
    private float[] missingValues = FloatArrayUtils.EMPTY_ARRAY;

    /**
     * Holds the series, also present in timeSeriesArrays, whose unit converter reports
     * convertDatum.
     */
    private TimeSeriesArrays ordnanceArrays;

    private StringBuilder headerCharacters = new StringBuilder();

    /**
     * Cache of the last parsed event date, so consecutive events with the same date text skip
     * dateFormat.parse; a null lastParsedDateText means the cache holds no valid date.
     */
    private long lastParsedDate = Long.MIN_VALUE;
    private String lastParsedDateText;
    /**
     * Null when the no-argument constructor is used; units and values then pass through unchanged.
     */
    private UnitConversions unitConverters;
    private UnitConversion currentUnitConverter;
    private boolean hasOrdnanceDatums;
    /**
     * When null, flags are used as read and 9 is the missing flag.
     */
    private FlagConversions seriesFlagConverter;

    public PiTimeSeriesContentHandler(UnitConversions unitConversions, FlagConversions seriesFlagConverter) {
        dateTimeFormat.setLenient(true);
        dateTimeFormat.setTimeZone(defaultTimeZone);
        dateFormat.setLenient(true);
        dateFormat.setTimeZone(defaultTimeZone);
        timeSeriesArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 10);
        ordnanceArrays = new TimeSeriesArrays(PiTimeSeriesHeader.class, 0);
        this.unitConverters = unitConversions;
        this.seriesFlagConverter = seriesFlagConverter;
        // The installed handler always throws, so each super.error call in this class ends the
        // parse instead of letting it continue.
        setErrorHandler(new ParseErrorHandler());
    }

    public PiTimeSeriesContentHandler() {
        this(null, null);
    }

    /**
     * Only the formats change; timeZone is not updated, and a timeZone element read later
     * overrides this zone.
     */
    public void setDefaultTimeZone(TimeZone defaultTimeZone) {
        this.defaultTimeZone = defaultTimeZone;
        dateFormat.setTimeZone(defaultTimeZone);
        dateTimeFormat.setTimeZone(defaultTimeZone);
    }

    public TimeZone getDefaultTimeZone() {
        return defaultTimeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    public float[] getMissingValues() {
        // The array is resized to the number of added series, which drops spare slots left by
        // ensureCapacity; the field is replaced on each call.
        missingValues = FloatArrayUtils.resize(missingValues, timeSeriesArrays.size());
        return missingValues;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text for one element can arrive in several chunks, so it is appended here and read only
        // at endElement.
        if (!catchCharacters) {return;}
        if (length == 0) {return;}
        headerCharacters.append(ch, start, length);
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName,
            Attributes attributes) throws SAXException {

        if (localName.equals("event")) {
            // With the installed error handler this throws, so the code below can rely on
            // currentArray coming from a completed header.
            if (!headerStart || !headerEnd) {
                super.error(new SAXParseException("Header is missing for this time serie", null));
            }
            // Data
            String timeText = attributes.getValue("time");
            String dateText = attributes.getValue("date");
            String valueText = attributes.getValue("value");
            String flagText = attributes.getValue("flag");
            // These errors throw, so null time, date or value text does not reach the parsing
            // below.
            if (timeText == null) {super.error(new SAXParseException("Attribute time is missing", null));}
            if (dateText == null) {super.error(new SAXParseException("Attribute date is missing", null));}
            if (valueText == null) {
                super.error((new SAXParseException("Attribute value is missing", null)));
            }
            byte flag = 0;
            // A flag that is not numeric or lies outside -128..127 throws NumberFormatException
            // out of startElement.
            if (flagText != null) {flag = Byte.parseByte(flagText);}
            byte missingFlag;
            if (seriesFlagConverter != null) {
                // The converter both maps the flag and defines which flag means missing.
                flag = (byte) seriesFlagConverter.convert(flag);
                missingFlag = (byte) seriesFlagConverter.missingValuesFlag();
            } else {
                missingFlag = 9;
            }
            // Missing values
            float value;
            // The branches are tested in order: a NaN value gets the missing flag, a missing flag
            // makes the value NaN, and an extra missing value or missVal gets both. Only the
            // remaining values are unit converted. For example, with missVal -999 the text "-999"
            // becomes NaN with missingFlag and no conversion. Text that does not parse as a float
            // is also treated as missing.
            try {
                value = Float.parseFloat(valueText);
                if (Float.isNaN(value)) {
                    flag = missingFlag;
                } else if (flag == missingFlag) {
                    value = Float.NaN;
                } else if (FloatArrayUtils.contains(extraMissingValues, value)) {
                    value = Float.NaN;
                    flag = missingFlag;
                } else if (Float.compare(value, missVal) == 0) {
                    value = Float.NaN;
                    flag = missingFlag;
                } else if (currentUnitConverter != null) {
                    value = currentUnitConverter.convert(value);
                }
            } catch (NumberFormatException e) {
                value = Float.NaN;
                flag = missingFlag;
            }

            // calculate eventTime
            long time = Long.MIN_VALUE;
            // On the fast path the date is parsed once per distinct text in the current zone, and
            // the time of day is added as plain millis. For example, "12:30:15" adds 43,200,000 +
            // 1,800,000 + 15,000 = 45,015,000 ms.
            if (dateText != null && dateFormat != null) {
                if (!dateText.equals(lastParsedDateText)) {
                    try {
                        lastParsedDate = dateFormat.parse(dateText).getTime();
                        lastParsedDateText = dateText;
                    } catch (ParseException e) {
                        // Clearing the cache makes the next event parse its date again instead of
                        // reusing a failed result.
                        lastParsedDate = Long.MIN_VALUE;
                        lastParsedDateText = null;
                        time = Long.MIN_VALUE;
                    }
                }
                if (lastParsedDateText != null) {
                    try {
                        time = lastParsedDate + parseTimeText(timeText);
                    } catch (ParseException e) {
                        time = Long.MIN_VALUE;
                    }
                }
            } else {
                time = Long.MIN_VALUE;
            }
            // try alternative approach
            if (time == Long.MIN_VALUE) {
                try {
                    time = dateTimeFormat.parse(dateText + " " + timeText).getTime();
                } catch (ParseException e) {
                    super.error(new SAXParseException("Incorrect data time format " + dateText + " " + timeText,
                            null, e));
                }
            }
            // Keeps Long.MIN_VALUE, which marks an unresolved time, from reaching putValue.
            if (time != Long.MIN_VALUE) {
                currentArray.putValue(time, value, flag);
            }
        }
        // Header
        else if (localName.equals("header")) {
            // Resetting all header fields keeps values from a previous series out of the next one.
            resetHeader();
        } else if (localName.equals("series")) {
            // Clearing headerStart makes events that come before this series' header raise the
            // missing header error.
            headerStart = false;
        } else if (localName.equals("timeZone")) {
            // The zone text is read at the timeZone end tag; this branch comes before the header
            // item branch, so a timeZone element is never counted as a header item.
            catchTimeZone = true;
            catchCharacters = true;
            headerCharacters.setLength(0);
        } else if (headerStart && !headerEnd) {
            checkHeaderId(localName);
            // The time step (index 3) comes only from attributes and has no text content.
            if (currentHeaderItemIndex == 3) {
                timeStepMillis = parseTimeStep(attributes, localName);
            } else if (currentHeaderItemIndex == 4 || currentHeaderItemIndex == 5) {
                String dateText = attributes.getValue("date");
                if (dateText == null) {
                    super.error(new SAXParseException("Attribute " + localName + "-date is missing", null));
                }
                String timeText = attributes.getValue("time");
                if (timeText == null) {
                    super.error(new SAXParseException("Attribute " + localName + "-time is missing", null));
                }
                storeHeaderItem(dateText + " " + timeText);
            } else {
                // Every other item takes its text content, collected until endElement.
                catchHeaderItem = true;
                headerCharacters.setLength(0);
                catchCharacters = true;
            }
        }
    }

    /**
     * Computes the step as the unit's millis times multiplier divided by divider; missing
     * multiplier or divider attributes count as 1. For example, a unit of 3,600,000 ms with
     * divider 2 gives 1,800,000. An unknown unit returns 0, which leads to a non-equidistant step.
     */
    private long parseTimeStep(Attributes attributes, String localName) throws SAXException {
        String unit = attributes.getValue("unit");
        if (unit == null) {
            // This throws through the error handler, so TimeUnit.get is never called with null.
            super.error(new SAXParseException("Attribute " + localName + "-unit is missing", null));
        }
        TimeUnit tu = TimeUnit.get(unit);
        if (tu != null) {
            String multiText = attributes.getValue("multiplier");
            String dividText = attributes.getValue("divider");
            int multi;
            if (multiText == null) {
                multi = 1;
            } else {
                try {
                    multi = Integer.parseInt(multiText);
                } catch (NumberFormatException e) {
                    throw new SAXException(e);
                }
                if (multi == 0) {
                    throw new SAXException("Multiplier is 0");
                }
            }
            int divid;
            if (dividText == null) {
                divid = 1;
            } else {
                try {
                    divid = Integer.parseInt(dividText);
                } catch (NumberFormatException e) {
                    throw new SAXException(e);
                }
                if (divid == 0) {
                    throw new SAXException("dividplier is 0");
                }
            }
            return tu.getMillis() * multi / divid;
        } else {
            return 0;
        }
    }

    /**
     * String items reset to empty, but creation date and time reset to null so that parseDateTime
     * can tell they are absent.
     */
    private void resetHeader() {
        headerStart = true;
        headerEnd = false;
        currentHeaderItemIndex = -1;
        type = null;
        locId = "";
        parId = "";
        timeStep = null;
        timeStepMillis = 0;
        startDate = 0;
        endDate = 0;
        missVal = Float.NaN;
        longName = "";
        stationName = "";
        units = "";
        sourceOrg = "";
        sourceSys = "";
        fileDescr = "";
        creationDate = null;
        creationTime = null;
        region = "";
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {
        if (localName.equals("event")) {
            // Events are handled completely in startElement.
            return;
        } else if (localName.equals("series")) {
            timeSeriesArrays.add(currentArray);
            if (hasOrdnanceDatums) {
                ordnanceArrays.add(currentArray);
            }
            // ensureCapacity may leave spare slots; getMissingValues trims them.
            missingValues = FloatArrayUtils.ensureCapacity(missingValues, timeSeriesArrays.size());
            missingValues[timeSeriesArrays.size() - 1] = missVal;
        } else if (localName.equals("header")) {
            // The time step must be set before initiateTimeSeriesArray, which reads timeStep.
            // headerEnd is set last, and only then are events accepted.
            initiateTimeStep();
            initiateTimeSeriesArray();
            headerEnd = true;
        } else if (catchTimeZone) {
            storeTimeZone(headerCharacters.toString().trim());
            catchTimeZone = false;
            catchCharacters = false;
        } else if (catchHeaderItem) {
            storeHeaderItem(headerCharacters.toString().trim());
            catchHeaderItem = false;
            catchCharacters = false;
        }
    }

    public void setReplaceValueForMisVal(float replaceMisVal) {
    }

    private void initiateTimeStep() {
        if (timeStepMillis == 0) {
            timeStep = NoneEquidistantTimeStep.INSTANCE;
        } else {
            timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(timeStepMillis, startDate);
        }
    }

    private void initiateTimeSeriesArray() {
        // The converter is chosen from the header's units text. The header then records the
        // converter's output unit, and convertDatum decides whether the series also goes into
        // ordnanceArrays. startElement applies currentUnitConverter to each later event value.
        if (unitConverters != null) {
            currentUnitConverter = unitConverters.getUnitConverter(units);
            units = currentUnitConverter.getOutputUnitType();
            hasOrdnanceDatums = currentUnitConverter.convertDatum();
        }
        Period viewPeriod = new Period(startDate, endDate);
        PiTimeSeriesHeader header = new PiTimeSeriesHeader();
        header.setParameterType(type);
        header.setLocationId(locId);
        header.setParameterId(parId);
        header.setTimeStep(timeStep);
        header.setLongName(longName);
        header.setLocationName(stationName);
        header.setUnit(units);
        header.setSourceOrganisation(sourceOrg);
        header.setSourceSystem(sourceSys);
        header.setFileDescription(fileDescr);
        // The creation time is optional; Long.MIN_VALUE marks it as absent or invalid, and the
        // header's creation time is then left unset.
        long time = parseDateTime(creationDate, creationTime);
        if (time != Long.MIN_VALUE) {
            header.setCreationTime(time);
        }
        header.setRegion(region);
        currentArray = new TimeSeriesArray(header, timeStep);
        // For equidistant steps the array is extended to cover the header's start to end period.
        if (timeStep.isEquidistant()) {
            currentArray.ensurePeriod(viewPeriod);
        }
    }

    private void storeTimeZone(String gotString) throws SAXException {
        try {
            // The zone text must parse as a number. Both formats switch to the new zone, which
            // affects every date read after this element, including header dates.
            final double offset = Double.parseDouble(gotString);
            timeZone = TimeZoneUtils.createTimeZoneFromDouble(offset);
            dateFormat.setTimeZone(timeZone);
            dateTimeFormat.setTimeZone(timeZone);
        } catch (NumberFormatException e) {
            super.error(new SAXParseException("Not valid timeZone format", null, e));
        }
    }

    private void storeHeaderItem(String gotString) throws SAXException {
        // The index comes from checkHeaderId, which has just matched the element name.
        switch (currentHeaderItemIndex) {
        case 0:
            type = ParameterType.get(gotString); // type
            break;
        case 1:
            locId = gotString; // locId
            break;
        case 2:
            parId = gotString; // parId
            break;
        case 3:
            // startElement handles the time step from its attributes, so it never calls this
            // method with index 3.
            throw new IllegalStateException("can not store time step");
        case 4:
            try {
                startDate = dateTimeFormat.parse(gotString).getTime();
            } catch (ParseException e) {
                super.error(new SAXParseException("Not a valid startDate", null, e));
            }
            break;
        case 5:
            try {
                endDate = dateTimeFormat.parse(gotString).getTime();
            } catch (ParseException e) {
                super.error(new SAXParseException("Not a valid endDate", null, e));
            }
            break;
        case 6:
            try {
                missVal = Float.parseFloat(gotString); // missVal
            } catch (NumberFormatException e) {
                // Thrown directly, so this message does not get the loc/par prefix that
                // ParseErrorHandler adds.
                throw new SAXException(e);
            }
            break;
        case 7:
            longName = gotString; // longName
            break;
        case 8:
            stationName = gotString; // stationName
            break;
        case 9:
            units = gotString; // units
            break;
        case 10:
            sourceOrg = gotString; // sourceOrg
            break;
        case 11:
            sourceSys = gotString; // sourceSys
            break;
        case 12:
            fileDescr = gotString; // fileDescr
            break;
        case 13:
            creationDate = gotString;
            break;
        case 14:
            creationTime = gotString;
            break;
        case 15:
            region = gotString; // region
            break;
        }
    }

    /**
     * A date without a time is parsed with dateFormat, and a time without a date is only logged as
     * a warning. Parse failures are logged instead of thrown, so an invalid creation time never
     * stops the parse.
     */
    private long parseDateTime(String dateBuffer, String timeBuffer) {
        // date optional
        if (dateBuffer == null) {
            if (timeBuffer != null) {
                log.warn("Only creation time specified (" + timeBuffer + "), and no creationDate !");
            }
            return Long.MIN_VALUE;
        }
        // check date
        long time = Long.MIN_VALUE;
        if (timeBuffer != null) {
            try {
                time = dateTimeFormat.parse(dateBuffer + ' ' + timeBuffer).getTime();
            } catch (ParseException e) {
                log.error("Not a valid creation date/time " + dateBuffer + ' ' + timeBuffer);
            }
        } else {
            try {
                time = dateFormat.parse(dateBuffer).getTime();
            } catch (ParseException e) {
                log.error("Not a valid creationDate " + dateBuffer);
            }
        }
        return time;
    }

    /**
     * Moves to the next expected item. On a mismatch before index 7 it reports the expected
     * required item as missing, and that error throws. From index 7 on it scans forward, so
     * optional items may be skipped but never repeated or reordered. For example, creationDate
     * (13) right after units (9) fails at 10, and the scan then finds 13. After region there is
     * nothing left to scan, so any further element is reported as unknown.
     */
    private void checkHeaderId(String localName) throws SAXException {
        currentHeaderItemIndex++;
        if (currentHeaderItemIndex >= HEADER_ELEMENTS.length
                || !localName.equals(HEADER_ELEMENTS[currentHeaderItemIndex])) {
            if (currentHeaderItemIndex < 7) {
                super.error(new SAXParseException("Required header item missing: "
                        + HEADER_ELEMENTS[currentHeaderItemIndex], null));
            } else {
                for (int i = currentHeaderItemIndex; i < HEADER_ELEMENTS.length; i++) {
                    if (localName.equals(HEADER_ELEMENTS[i])) {
                        currentHeaderItemIndex = i;
                        return;
                    }
                }
                super.error(new SAXParseException("Unknown header item: " + localName, null));
            }
        }
    }

    /**
     * Reads fixed positions for "HH:mm:ss" and does not check the separators; characters after
     * position 8 are ignored. For example, "23:59:59" gives 82,800,000 + 3,540,000 + 59,000 =
     * 86,399,000 ms.
     */
    private long parseTimeText(final String timeText) throws ParseException {
        try {
            final int h = Integer.parseInt(timeText.substring(0, 2));
            final int m = Integer.parseInt(timeText.substring(3, 5));
            final int s = Integer.parseInt(timeText.substring(6, 8));
            return h * 3600L * 1000L + m * 60L * 1000L + s * 1000L;
        } catch (NumberFormatException e) {
            throw new ParseException("Wrong time format " + timeText, 0);
        } catch (StringIndexOutOfBoundsException e) {
            throw new ParseException("Wrong time format " + timeText, 0);
        }
    }

    /**
     * Reads the outer locId and parId when the error occurs; once a location id has been read, the
     * message is rethrown with a "loc/par id/id" prefix, otherwise the original exception is
     * rethrown.
     */
    private class ParseErrorHandler extends DefaultHandler {
        @Override
        public void error(SAXParseException exception) throws SAXException {
            if (locId != null && locId.length() > 0) {
                String info = composeInfo();
                throw new SAXException(info + " : " + exception.getMessage());
            } else {
                throw exception;
            }
        }
    }

    private String composeInfo() {
        StringBuffer buffer = new StringBuffer("loc/par ");
        buffer.append(locId);
        buffer.append("/");
        buffer.append(parId);
        return buffer.toString();
    }

    public TimeSeriesArrays getOrdnanceDatumArrays() {
        return ordnanceArrays;
    }

    public boolean hasOrdnanceDatums() {
        // True only if at least one series had a converter whose convertDatum returned true.
        return ordnanceArrays.size() > 0;
    }
}
