/*
 * SAX filter that turns an XML document of Station elements, each holding SetofValues series of
 * Value elements, into TimeSeriesArrays. startElement and endElement track nesting with the
 * inStation and inSetofValues flags. A SetofValues start builds a header and an empty array. Each
 * Value start computes the time and flag, characters collects the value text, and the Value end
 * stores it in the current array. A SetofValues end sets unreliable values to NaN and adds the
 * array to the result, and also to the ordnance set when the unit converter converts datums.
 * Errors reported through super.error abort the parse, because the installed error handler
 * rethrows them.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.text.ParseException;
import java.util.Locale;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.flagConversions.FlagConversions;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesImportContentHandler;
import nl.ixvodex.fews.system.plugin.common.EaTimeSeriesHeader;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

@Deprecated
public class DeprecatedEaTimeSeriesContentHandler extends XMLFilterImpl {
    private static final Logger log = LogManager.getLogger();

    /**
     * Formatter for the fallback path; it is always present and parses date and time together, in
     * GMT unless setTimeZone changes the zone.
     */
    private FastDateFormat dateTimeFormat;
    /**
     * Date-only formatter for the cached path; setTimeZone sets it to null for zones with daylight
     * saving time, which turns the cache off.
     */
    private FastDateFormat dateFormat;
    /**
     * Cache of the last parsed date text and its millis at midnight, so consecutive Values on the
     * same day parse the date only once.
     */
    private long lastParsedDate = Long.MIN_VALUE;
    private String lastParsedDateText;

    private static final float MISSINGVALUE = Float.NaN;

    /**
     * Values treated as missing; setMissingValues replaces this array, and the default holds only
     * NaN.
     */
    private float[] theMissingValues = {MISSINGVALUE};

    /**
     * Attribute names read from each Value into flags by position; only flags[0] reaches
     * convertFlags.
     */
    private String[] flagElements = {"flag1", "flag2", "flag3", "flag4", "flag5",
                                     "flag6", "flag7", "flag8", "flag9", "flag10"};
    private int[] flags = new int[flagElements.length];

    private TimeSeriesArrays timeSeriesArrays;
    /**
     * Series whose unit converter reports datum conversion; the same array object is also added to
     * timeSeriesArrays.
     */
    private TimeSeriesArrays ordnanceArrays;
    private TimeSeriesArray currentArray;

    private boolean inStation;
    private boolean inSetofValues;
    /**
     * True while text between a Value or Description start and its end should be accumulated into
     * headerItem.
     */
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
    /**
     * Time in millis of the Value being read; Long.MIN_VALUE marks that the cached-date path
     * failed and the full date-time parse must run.
     */
    private long time = Long.MIN_VALUE;
    /**
     * Converted flag of the current Value; storeValue overwrites it when the value turns out
     * missing.
     */
    private byte flag;

    private UnitConversions unitConverters;
    private UnitConversion currentUnitConverter;
    private FlagConversions seriesFlagConverter;
    private TimeSeriesImportContentHandler timeSeriesImportContentHandler;
    private ExternalId externalId = new ExternalId();
    /**
     * Reused lookup buffers for getInternUnit, cleared before each use.
     */
    private InternalIds internalIdsBuffer = new InternalIds();

    /**
     * Text accumulated by characters; holds either Value text or Description text, depending on
     * which start element armed catchValue.
     */
    private String headerItem;
    /**
     * Last Description text read; each later SetofValues copies it into its header.
     */
    private String description;

    /**
     * Both formatters start in GMT and lenient; the registered ParseErrorHandler makes every
     * super.error call throw and stop the parse.
     */
    public DeprecatedEaTimeSeriesContentHandler() {
        dateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
        dateTimeFormat.setLenient(true);
        dateFormat = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.US, null);
        dateFormat.setLenient(true);
        timeSeriesArrays = new TimeSeriesArrays(EaTimeSeriesHeader.class, 10);
        ordnanceArrays = new TimeSeriesArrays(EaTimeSeriesHeader.class, 0);
        inStation = false;
        inSetofValues = false;
        this.unitConverters = null;
        this.timeSeriesImportContentHandler = null;
        currentUnitConverter = null;
        seriesFlagConverter = null;
        hasOrdnanceDatums = false;
        setErrorHandler(new ParseErrorHandler());
    }

    /**
     * Any converter may be null. Without a flag converter, flags[0] is used raw; without unit
     * converters, values are stored unconverted. If unitConverters is set, the import handler must
     * be non-null, because getInternUnit asks it for the id map.
     */
    public DeprecatedEaTimeSeriesContentHandler(UnitConversions unitConverters, FlagConversions seriesFlagConverter, TimeSeriesImportContentHandler TimeSeriesImportContentHandler) {
        this();
        this.unitConverters = unitConverters;
        this.seriesFlagConverter = seriesFlagConverter;
        this.timeSeriesImportContentHandler = TimeSeriesImportContentHandler;
    }

    /**
     * Must be called before parsing to affect times. Adding a fixed time of day to a cached
     * midnight is only exact when the zone has no clock shifts, so zones with DST lose the date
     * cache.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.dateTimeFormat.setTimeZone(timeZone);
        //with daylight saving time, date and time are parsed together instead of caching the parsed date
        if (timeZone.useDaylightTime()) {
            dateFormat = null;
        } else {
            this.dateFormat.setTimeZone(timeZone);
        }
    }

    public TimeSeriesArrays getTimeSeriesArrays() {
        return timeSeriesArrays;
    }

    /**
     * SAX may deliver text in several chunks; each trimmed, non-empty chunk is appended while
     * catchValue is set.
     */
    public void characters(char ch[], int start, int length) throws SAXException {
        String value = new String(ch, start, length).trim();
        if (catchValue && value.length() > 0) {
            headerItem = headerItem.concat(value);
        }
    }

    /**
     * Dispatches on nesting: outside a Station only Station and Description matter, inside a
     * Station but outside SetofValues only SetofValues, and inside both only Value.
     */
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (inStation) {
            if (inSetofValues) {
                if (localName.equals("Value")) {
                    String date = attributes.getValue("date");
                    String time = attributes.getValue("time");

                    // An absent flag attribute counts as 0, so flags from the previous Value do
                    // not carry over.
                    int nrFlags = flagElements.length;
                    for (int i = 0; i < nrFlags; i++) {
                        String value = attributes.getValue(flagElements[i]);
                        if (value != null) {
                            flags[i] = Integer.parseInt(value.trim());
                        } else {
                            flags[i] = 0;
                        }
                    }

                    flag = convertFlags(flags);

                    // A missing time means midnight of the given date.
                    if (time == null) {
                        time = "00:00:00";
                    }

                    if (date == null) {
                        super.error(new SAXParseException("Attribute date is missing", null));
                    }
                    // Fast path: the date is parsed only when its text differs from the last one,
                    // then the time of day is added, e.g. cached midnight plus
                    // parseTimeText("06:30:00") = 21600000 + 1800000 = 23400000 ms.
                    if(date != null && dateFormat != null) {
                        if(!date.equals(lastParsedDateText)) {
                            try {
                                lastParsedDate = dateFormat.parse(date).getTime();
                                lastParsedDateText = date;
                            }
                            catch(ParseException e) {
                                // A bad date clears the cache and forces the full parse below.
                                lastParsedDate = Long.MIN_VALUE;
                                lastParsedDateText = null;
                                this.time = Long.MIN_VALUE;
                            }
                        }
                        if(lastParsedDateText != null) {
                            try {
                                this.time = lastParsedDate + parseTimeText(time);
                            } catch (ParseException e) {
                                this.time = Long.MIN_VALUE;
                            }
                        }
                    }
                    else {
                        this.time = Long.MIN_VALUE;
                    }
                    // Fallback path, used under DST or when the fast path failed: date and time
                    // are parsed together.
                    if(this.time == Long.MIN_VALUE) {
                        try {
                            this.time = dateTimeFormat.parse(date + " " + time).getTime();
                        } catch (ParseException e) {
                            super.error(new SAXParseException("Incorrect data time format " + date + " " + time, null, e));
                        }
                        catchValue = true;
                        headerItem = "";
                    }
                    catchValue = true;
                    headerItem = "";
                }
            } else if (localName.equals("SetofValues")) {
                inSetofValues = true;
                parameter = attributes.getValue("parameter");
                if (parameter == null) {
                    super.error(new SAXParseException("Attribute 'parameter' is missing", null));
                }
                qualifier = attributes.getValue("qualifier");
                dataType = attributes.getValue("dataType");
                unitType = attributes.getValue("units");

                if (unitType == null) {
                    super.error(new SAXParseException("Attribute 'eaUnits' is missing", null));
                }

                String period = attributes.getValue("period");
                if (period == null){
                    super.error(new SAXParseException("Attribute 'period' is missing", null));
                }

                // Long.MIN_VALUE signals a period that is not an equidistant step.
                Long step = EaTimeSeriesImportUtil.parseEaTimeStep(period);
                if (step != Long.MIN_VALUE){
                    //time step (event interval) got parsed: now read start date and start time
                    String startDate = attributes.getValue("startDate"); //null if not available
                    String startTime = attributes.getValue("startTime"); //null if not available
                    // Long.MIN_VALUE when startDate is absent or cannot be parsed; it is passed on
                    // unchanged.
                    long startTimeMillis = parseStartTimeText(startDate, startTime);

                    this.timeStep = EaTimeSeriesImportUtil.initiateEaTimeStep(step, startTimeMillis, period, startDate, startTime, log);
                } else {
                    this.timeStep = IrregularTimeStep.INSTANCE;
                    if (log.isDebugEnabled()) {
                        log.debug("Timestep '" + period + "' cannot be parsed to the equidistant timestep," +
                        					" IrregularTimeStep wil be used.");
                    }
                }

                // Uses the parameter, units and time step just read plus the enclosing Station's
                // fields.
                initiateTimeSeriesArray();
            }
        } else {
            // Station attributes stay set until the next Station and are copied into the header of
            // each SetofValues inside it.
            if (localName.equals("Station")) {
                inStation = true;
                stationReference = attributes.getValue("stationReference");
                if (stationReference == null) {
                    super.error(new SAXParseException("Attribute 'stationReference' is missing", null));
                }
                stationName = attributes.getValue("stationName");
                region = attributes.getValue("region");
            } else if (localName.equals("Description")) {
                catchValue = true;
                headerItem = "";
            }
        }
    }

    /**
     * Reads fixed positions for HH:mm:ss and ignores the separator characters, e.g. "13:45:30"
     * gives 13*3600000 + 45*60000 + 30*1000 = 49530000 ms. Text shorter than eight characters or
     * with non-digits in those positions becomes a ParseException.
     */
    private long parseTimeText(String time) throws ParseException {

        try {
            return 3600000L * Integer.parseInt(time.substring(0, 2))
                    + 60000L * Integer.parseInt(time.substring(3, 5))
                    + 1000L * Integer.parseInt(time.substring(6, 8));
        } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
            throw new ParseException("Wrong time format " + time, 0);
        }
    }

    /**
     * Only the first flag is used; without a converter it is cast to byte directly.
     */
    private byte convertFlags(int[] flags) {
        if (seriesFlagConverter == null) {
            return (byte) flags[0];
        }
        return (byte) seriesFlagConverter.convert(flags[0]);
    }


    /**
     * Closing tags reset the nesting flags; a close without its matching open is reported as an
     * error, which aborts the parse.
     */
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if (localName.equals("Station")) {
            if (!inStation) {
                super.error(new SAXParseException("Incorrect format; element 'Station' not opened correctly", null));
            }
            inStation = false;
        } else if (localName.equals("SetofValues")) {
            if (!inSetofValues) {
                super.error(new SAXParseException("Incorrect format; element 'SetofValues' not opened correctly", null));
            }
            inSetofValues = false;
            // Values marked unreliable are set to NaN before the array is added to the results.
            removeUnreliableValues(currentArray);
            timeSeriesArrays.add(currentArray);
            if (hasOrdnanceDatums) {
                ordnanceArrays.add(currentArray);
            }
        } else if (localName.equals("Value")) {
            // Stores only when the Value start armed catchValue; storeValue uses the time and flag
            // computed at that start.
            if (catchValue) {
                storeValue(headerItem);
            }
            catchValue = false;
        } else if (localName.equals("Description")) {
            if (catchValue) {
                description = headerItem;
            }
            catchValue = false;
        }
    }

    private void removeUnreliableValues(TimeSeriesArray series) {
        for (int i = 0; i < series.size(); i++) {
            if(series.isValueUnreliable(i)) {
                series.setValue(i, Float.NaN);
            }
        }
    }

    /**
     * With unit converters, the converter is chosen from the input unit and, if the id map knows
     * the parameter, its internal unit; the header then records the converter's output unit.
     */
    private void initiateTimeSeriesArray() {
        if (unitConverters != null) {
            String internUnitIfKnown = getInternUnit(this.parameter);
            if (internUnitIfKnown != null) {
                currentUnitConverter = unitConverters.getUnitConverter(unitType, internUnitIfKnown);
            } else {
                currentUnitConverter = unitConverters.getUnitConverter(unitType);
            }
            unitType = currentUnitConverter.getOutputUnitType();
            hasOrdnanceDatums = currentUnitConverter.convertDatum();
        }
        EaTimeSeriesHeader newHeader = new EaTimeSeriesHeader();

        newHeader.setLocationId(stationReference);
        newHeader.setParameterId(parameter);
        newHeader.setQualifierIds(new String[]{qualifier});
        newHeader.setDataType(dataType);
        newHeader.setTimeStep(this.timeStep);
        newHeader.setUnit(unitType);
        newHeader.setLocationName(stationName);
        newHeader.setRegion(region);
        newHeader.setDescription(description);

        // A repeated station and parameter combination gets a higher index, so each SetofValues
        // remains a separate series.
        while (timeSeriesArrays.get(newHeader) != null) {
            //extra index to deal with double stations or series
            newHeader.incrementIndex();
        }
        // Values are stored with their own times; the parsed time step is kept only in the header.
        currentArray = new TimeSeriesArray(newHeader, IrregularTimeStep.INSTANCE, 100);
    }

    /**
     * Value and flag are decided in priority order: NaN text, a flag already equal to the missing
     * flag, a configured missing value, then unit conversion. Text that cannot be parsed becomes
     * NaN with the missing flag. Only the last branch converts units.
     */
    private void storeValue(String headerItem) {
        //parse value
        float value;

        final byte missingFlag;
        if (seriesFlagConverter != null) {
            missingFlag = (byte) seriesFlagConverter.missingValuesFlag();
        } else {
            // Without a flag converter, 9 is the missing-values flag.
            missingFlag = 9;
        }

        try {
            value = TextUtils.parseFloat(headerItem.trim());
            if (Float.isNaN(value)) {
                // NaN values are always interpreted as missing values (qualifier 9)
                flag = missingFlag;
            } else if (flag == missingFlag) {
                // missing-values qualifier forces NaN values
                value = Float.NaN;
            } else if (FloatArrayUtils.contains(theMissingValues, value)) {
                value = Float.NaN;
                flag = missingFlag;
            } else if (currentUnitConverter != null) {
                value = currentUnitConverter.convert(value);
            }
        } catch (NumberFormatException e) {
            value = Float.NaN;
            flag = missingFlag;
        }

        currentArray.putValue(time, value, flag);
    }

    /**
     * Rethrows every recoverable error, so each XMLFilterImpl.error call ends the parse with that
     * exception.
     */
    private static class ParseErrorHandler extends DefaultHandler {
        public void error(SAXParseException exception) throws SAXException {
            throw exception;
        }
    }

    /**
     * True once at least one completed series needed datum conversion; it is only meaningful after
     * parsing.
     */
    public boolean hasOrdnanceDatums() {
        return ordnanceArrays.size() > 0;
    }

    public TimeSeriesArrays getOrdnanceDatumArrays() {
        return ordnanceArrays;
    }

    /**
     * Replaces the default NaN-only list; a value equal to one of these entries is stored as NaN
     * with the missing flag.
     */
    public void setMissingValues(float[] missingVals) {
        this.theMissingValues = missingVals;
    }

    /**
     * Start time for the equidistant step; without a startTime the start is midnight of startDate.
     */
    private long parseStartTimeText(String startDateString, String startTimeString) {
        // check for missing start date
        if (startDateString == null) {
            if (startTimeString != null) {
                log.warn("Element 'startTime' is specified, however element 'startDate' missing !");
            }
            return Long.MIN_VALUE; // no timestep will be created
        }

        if (startTimeString == null) {
            startTimeString = "00:00:00"; // if no startTime, set correct time format
        }

        long startTimeMillis = Long.MIN_VALUE;
        try {
            startTimeMillis = dateTimeFormat.parse(startDateString + " " + startTimeString).getTime();
        } catch (ParseException e) {
            log.warn("Incorrect data time format: %s %s %s", startDateString, startTimeString, e);
        }

        return startTimeMillis;
    }

    /**
     * Maps the external parameter through the import handler's IdMap and returns the unit of the
     * first matching internal parameter's group. Returns null when there is no map, no mapping or
     * no parameter.
     */
    private String getInternUnit(String parameter){
        IdMap idMap = timeSeriesImportContentHandler.getIdMap();
        if (idMap == null){
            return null;
        }

        //clear input mapping referencing to previous parameter
        externalId.clear();

        //set new input mapping with parameter
        externalId.setParameterId(parameter);

        //convert the input mapping
        internalIdsBuffer.clear();
        idMap.toInternal(externalId, null, internalIdsBuffer);

        //no internal id found for this parameter
        if (internalIdsBuffer.isEmpty()){
            return null;
        }

        //get internal parameter
        Parameter internParam = internalIdsBuffer.get(0).getParameter();
        if (internParam==null){
            return null;
        }

        return internParam.getGroup().getUnit();
    }
}
