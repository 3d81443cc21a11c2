/*
 * Reads an EA time-series XML document through SAX callbacks and builds an in-memory
 * TimeSeriesArray for each SetofValues element, collected in timeSeriesArrays. The flags
 * inStation, inSetofValues and catchValue track where the parser is in the Station > SetofValues >
 * Value nesting. A Value start parses its date, time and flags, characters gathers its text, and
 * its end converts and stores the number in currentArray. A SetofValues end masks unreliable
 * values and adds the finished array to timeSeriesArrays, and also to ordnanceArrays when the unit
 * conversion converts datums. Every reported error goes to ParseErrorHandler, which rethrows it
 * and stops the parse.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

public class EaTimeSeriesContentHandler extends XMLFilterImpl {

    private static final Logger log = Logger.getLogger(EaTimeSeriesContentHandler.class);

    /**
     * Both formats start in GMT and are lenient. dateFormat serves the fast path, which parses
     * only the date, and dateTimeFormat serves the full fallback. lastParsedDate caches the
     * midnight millis for lastParsedDateText, so consecutive values on the same day skip
     * SimpleDateFormat entirely.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private long lastParsedDate = Long.MIN_VALUE;
    private String lastParsedDateText;

    private static final float MISSINGVALUE = Float.NaN;
    /**
     * A parsed value equal to any entry here is stored as missing with the missing flag.
     * setMissingValues replaces the whole array.
     */
    private float[] missingValue = {MISSINGVALUE};

    private String[] flagElements = {"flag1", "flag2", "flag3", "flag4", "flag5", "flag6", "flag7", "flag8", "flag9",
                                     "flag10"};
    /**
     * Reused for every Value element: slot i holds the integer from attribute flagElements[i], or
     * 0 when that attribute is absent.
     */
    private int[] flags = new int[flagElements.length];

    private TimeSeriesArrays timeSeriesArrays;
    private TimeSeriesArrays ordnanceArrays;
    private TimeSeriesArray currentArray;
    private boolean inStation;
    private boolean inSetofValues;
    private boolean catchValue;
    private String stationReference;
    private String parameter;
    private String qualifier;
    private String unitType;
    private TimeStep timeStep;
    private boolean hasOrdnanceDatums;
    private String dataType;
    private String stationName;
    private String region;
    private long time = Long.MIN_VALUE;
    private byte flag;
    private UnitConversions unitConverters;
    private UnitConversion currentUnitConverter;
    private FlagConversions seriesFlagConverter;
    private String headerItem;
    private String description;


    public EaTimeSeriesContentHandler() {
        super();
        dateTimeFormat.setLenient(true);
        dateTimeFormat.setTimeZone(DateUtils.GMT);
        dateFormat.setLenient(true);
        dateFormat.setTimeZone(DateUtils.GMT);
        timeSeriesArrays = new TimeSeriesArrays(EaTimeSeriesHeader.class, 10);
        ordnanceArrays = new TimeSeriesArrays(EaTimeSeriesHeader.class, 0);
        inStation = false;
        inSetofValues = false;
        unitConverters = null;
        currentUnitConverter = null;
        seriesFlagConverter = null;
        hasOrdnanceDatums = false;
        // Routes every error passed to super.error into ParseErrorHandler, so the first format
        // problem ends the parse instead of only being reported.
        setErrorHandler(new EaTimeSeriesContentHandler.ParseErrorHandler());
    }

    /**
     * Either argument may be null. A null unitConverters leaves values and units unconverted, and
     * a null seriesFlagConverter keeps raw flags with 9 as the missing flag.
     */
    public EaTimeSeriesContentHandler(UnitConversions unitConverters, FlagConversions seriesFlagConverter) {
        this();
        this.unitConverters = unitConverters;
        this.seriesFlagConverter = seriesFlagConverter;
    }

    /**
     * Adding a fixed time-of-day offset to local midnight gives wrong instants on days when
     * daylight saving changes. For zones with daylight time, dateFormat is therefore nulled, which
     * disables the fast path and sends every Value through dateTimeFormat.
     */
    public void setTimeZone(TimeZone timeZone) {
        dateTimeFormat.setTimeZone(timeZone);
        if (timeZone.useDaylightTime())
            dateFormat = null;
        else
            dateFormat.setTimeZone(timeZone);
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    /**
     * SAX may deliver one element's text in several chunks. Each chunk is trimmed before it is
     * appended, so whitespace at chunk boundaries is dropped. Text is kept only while a Value or
     * Description element is open.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        String gotString = new String(ch, start, length).trim();
        if (catchValue && (gotString.length() > 0)) headerItem = headerItem.concat(gotString);
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
            throws SAXException {
        // Any element inside a Station falls into this branch, so a Description is captured only
        // when it appears outside a Station. A Value is recognised only inside a SetofValues.
        if (inStation && !localName.equals("Station")) {
            if (inSetofValues && !localName.equals("SetofValues")) {
                if (localName.equals("Value")) {
                    String dateText = attributes.getValue("date");
                    String timeText = attributes.getValue("time");
                    String flagText;
                    // A flag attribute that is not an integer makes Integer.parseInt throw
                    // NumberFormatException out of startElement.
                    for (int i = 0, n = flagElements.length; i < n; i++) {
                        flagText = attributes.getValue(flagElements[i]);
                        if (flagText != null)
                            flags[i] = Integer.parseInt(flagText.trim());
                        else
                            flags[i] = 0;
                    }

                    flag = convertFlags(flags);
                    if (timeText == null)
                        timeText = "00:00:00";

                    if (dateText == null)
                        super.error(new SAXParseException("Attribute date is missing", null));

                    // Fast path. For date 2010-03-15 and time 06:30:00, the midnight millis of the
                    // date plus parseTimeText's 6*3600000 + 30*60000 = 23400000 gives the instant.
                    // The date is parsed only when its text differs from the previous Value's.
                    if (dateText == null || dateFormat == null) {
                        time = Long.MIN_VALUE;
                    } else {
                        try {
                            if (!dateText.equals(lastParsedDateText)) {
                                lastParsedDate = dateFormat.parse(dateText).getTime();
                                lastParsedDateText = dateText;
                            }
                        } catch (ParseException e) {
                            // Clearing the cache keeps a later Value with this same bad date text
                            // from reusing the stale midnight.
                            lastParsedDate = Long.MIN_VALUE;
                            lastParsedDateText = null;
                            time = Long.MIN_VALUE;
                        }
                        if (lastParsedDateText != null)
                            try {
                               time = lastParsedDate + parseTimeText(timeText);
                            } catch (ParseException e) {
                                time = Long.MIN_VALUE;
                            }
                    }

                    // Fallback for times that the fixed-position parser rejects. For example,
                    // "6:30:00" fails there because characters 3 to 5 are "0:", but the lenient
                    // dateTimeFormat accepts it. It also handles every value when dateFormat is
                    // null.
                    if (time == Long.MIN_VALUE) // faster parsing did not succeed
                        try {
                            time = dateTimeFormat.parse(dateText + ' ' + timeText).getTime();
                        } catch (ParseException e) {
                            super.error(
                                    new SAXParseException("Incorrect data time format " + dateText + ' ' + timeText, null, e));
                        }
                    // The value text is collected from here on and stored by endElement.
                    catchValue = true;
                    headerItem = "";
                }
            } else if (localName.equals("SetofValues")) {
                if (inSetofValues)
                    super.error(new SAXParseException("Incorrect format; element 'SetofValues' not closed correctly", null));
                inSetofValues = true;
                parameter = attributes.getValue("parameter");
                if (parameter == null)
                    super.error(new SAXParseException("Attribute 'parameter' is missing", null));
                qualifier = attributes.getValue("qualifier");
                dataType = attributes.getValue("dataType");
                unitType = attributes.getValue("units");
                if (unitType == null)
                    super.error(new SAXParseException("Attribute 'eaUnits' is missing", null));
                String timeStepText = attributes.getValue("period");
                if (timeStepText == null)
                    super.error(new SAXParseException("Attribute 'period' is missing", null));
                // parseEaTimeStep returns Long.MIN_VALUE when the period does not describe an
                // equidistant step. Otherwise the start date and time anchor the equidistant step.
                Long timestepMillis = TimeSeriesImportUtil.parseEaTimeStep(timeStepText);
                if (timestepMillis == Long.MIN_VALUE) // no equidistant timestep is parsed
                {
                    timeStep = IrregularTimeStep.INSTANCE;
                    log.debug("Timestep '" + timeStepText + "' cannot be parsed to the equidistant timestep, IrregularTimeStep wil be used.", null);
                } else {
                    String startDateText = attributes.getValue("startDate");
                    String startTimeText = attributes.getValue("startTime");
                    long startTimeMillis = parseStartTimeText(startDateText, startTimeText);
                    timeStep = TimeSeriesImportUtil.initiateEaTimeStep(timestepMillis, startTimeMillis, timeStepText, startDateText,
                            startTimeText, log);
                }
                // Must run after the attributes above are read, because the header is built from
                // parameter, qualifier, dataType, unitType and timeStep.
                initiateTimeSeriesArray();
            }
        } else if (localName.equals("Station")) {
            if (inStation)
                super.error(new SAXParseException("Incorrect format; element 'Station' not closed correctly", null));
            inStation = true;
            stationReference = attributes.getValue("stationReference");
            if (stationReference == null)
                super.error(new SAXParseException("Attribute 'stationReference' is missing", null));
            stationName = attributes.getValue("stationName");
            region = attributes.getValue("region");
        } else if (localName.equals("Description")) {
            catchValue = true;
            headerItem = "";
        }
    }

    /**
     * Reads hours, minutes and seconds from the fixed positions of "HH:mm:ss" without checking the
     * separators. For example, "23:59:59" gives 82800000 + 3540000 + 59000 = 86399000 ms. Short or
     * non-numeric text becomes a ParseException.
     */
    private long parseTimeText(String timeText) throws ParseException {
        try {
            int h = Integer.parseInt(timeText.substring(0, 2));
            int m = Integer.parseInt(timeText.substring(3, 5));
            int s = Integer.parseInt(timeText.substring(6, 8));
            return h * 3600000L + m * 60000L + s * 1000L;
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new ParseException("Wrong time format " + timeText, 0);
        }
    }

    /**
     * Only flag1 is used. The int is cast to byte, so values outside -128..127 wrap.
     */
    private byte convertFlags(int[] flags) {
        if (seriesFlagConverter == null) return (byte) flags[0];

        // As long as multiple flag can't be stored, the first one is used.
        return (byte) seriesFlagConverter.convert(flags[0]);
    }

    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals("Station")) {
            if (!inStation)
                super.error(new SAXParseException("Incorrect format; element 'Station' not opened correctly", null));
            inStation = false;
        } else if (localName.equals("SetofValues")) {
            if (!inSetofValues)
                super.error(new SAXParseException("Incorrect format; element 'SetofValues' not opened correctly", null));
            inSetofValues = false;
            // The array is masked and registered only when its SetofValues closes, so nothing from
            // an unfinished series reaches timeSeriesArrays.
            removeUnreliableValues(currentArray);
            timeSeriesArrays.add(currentArray);
            if (hasOrdnanceDatums) ordnanceArrays.add(currentArray);
        } else if (localName.equals("Value")) {
            // Only a Value whose start set catchValue stores a number, and it uses the time and
            // flag computed at that start.
            if (catchValue) storeValue(headerItem);
            catchValue = false;
        } else if (localName.equals("Description")) {
            if (catchValue) description = headerItem;
            catchValue = false;
        }
    }

    private void removeUnreliableValues(TimeSeriesArray currentArray) {
        // Values flagged as unreliable are masked as missing values.
        for (int i = 0; i < currentArray.size(); i++) {
            if (currentArray.isValueUnreliable(i)) currentArray.setValue(i, MISSINGVALUE);
        }
    }

    /**
     * When converters are present, unitType is replaced by the converter's output unit before the
     * header is built. The header therefore describes the converted values.
     */
    private void initiateTimeSeriesArray() {
        //initiate TimeSeriesArray
        if (unitConverters != null) {
            currentUnitConverter = unitConverters.getUnitConverter(unitType);
            unitType = currentUnitConverter.getOutputUnitType();
            hasOrdnanceDatums = currentUnitConverter.convertDatum();
        }
        EaTimeSeriesHeader header = new EaTimeSeriesHeader();

        header.setLocationId(stationReference);
        header.setParameterId(parameter);
        header.setQualifierIds(new String[]{qualifier});
        header.setDataType(dataType);
        header.setTimeStep(timeStep);
        header.setUnit(unitType);
        header.setLocationName(stationName);
        header.setRegion(region);
        header.setDescription(description);

        // Calls incrementIndex until timeSeriesArrays has no array for this header, so a repeated
        // series gets its own entry.
        while (timeSeriesArrays.get(header) != null)
            header.incrementIndex();

        // The array is always irregular and keyed by the parsed value times. The header still
        // carries the equidistant step when one was parsed.
        currentArray = new TimeSeriesArray(header, IrregularTimeStep.INSTANCE, 100);
    }

    /**
     * The checks run in order. A NaN value gets the missing flag. A value whose flag already
     * equals the missing flag becomes NaN. A value in missingValue, such as -999 after
     * setMissingValues({-999}), becomes NaN with the missing flag. Only the remaining values go
     * through the unit converter. Unparsable text is stored as NaN with the missing flag.
     */
    private void storeValue(String gotString) {
        byte missingFlag;
        if (seriesFlagConverter != null)
            missingFlag = (byte) seriesFlagConverter.missingValuesFlag();
        else
            missingFlag = 9;

        float value;
        try {
            value = TextUtils.parseFloat(gotString.trim());
            if (Float.isNaN(value)) flag = missingFlag; else
            if (flag == missingFlag) value = MISSINGVALUE; else
            if (FloatArrayUtils.contains(missingValue, value)) { value = MISSINGVALUE; flag = missingFlag; } else
            if (currentUnitConverter != null) value = currentUnitConverter.convert(value);
        } catch (NumberFormatException e) {
            value = Float.NaN;
            flag = missingFlag;
        }

        currentArray.putValue(time, value, flag);
    }

    /**
     * Only error is overridden to rethrow. Warnings keep DefaultHandler's no-op, and fatalError
     * already throws there.
     */
    private static class ParseErrorHandler extends DefaultHandler {
        public void error(SAXParseException exception) throws SAXException {
            throw exception;
        }
    }

    /**
     * Answers from the collected arrays, not from the field of the same name, so it is true only
     * after at least one datum-converting series has closed.
     */
    public boolean hasOrdnanceDatums() {
        return ordnanceArrays.size() > 0;
    }

    public TimeSeriesArrays getOrdnanceDatumArrays() {
        return ordnanceArrays;
    }

    public void setMissingValues(float[] missingValues) {
        this.missingValue = missingValues;
    }


    /**
     * Returns Long.MIN_VALUE when startDate is absent or the text cannot be parsed. A startTime
     * without a startDate is only logged.
     */
    private long parseStartTimeText(String dateText, String timeText) {
        if (dateText == null) {
            if (timeText != null) log.warn("Element 'startTime' is specified, however element 'startDate' missing !");
            return Long.MIN_VALUE;
        }

        if (timeText == null)
            timeText = "00:00:00";

        long timeMillis = Long.MIN_VALUE;
        try {
            timeMillis = dateTimeFormat.parse(dateText + ' ' + timeText).getTime();
        } catch (ParseException e) {
            log.warn("Incorrect data time format: " + dateText + " " + timeText, e);
        }

        return timeMillis;
    }
}
