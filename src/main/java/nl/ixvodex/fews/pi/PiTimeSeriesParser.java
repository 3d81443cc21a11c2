package nl.ixvodex.fews.pi;

import java.io.DataInputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.castor.pi.TimeStepComplexType;
import nl.ixvodex.fews.castor.pi.types.TimeStepUnitEnumStringType;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * Reads a PI time series file ("TimeSeries" root, one "series" element per time series, each with
 * a "header" and XML embedded "event" elements) and passes every series to the content handler:
 * the header through setNewTimeSeriesHeader, then per event the time, flag, value and comment,
 * applied with applyCurrentFields. Dates are read
 * in the file's timeZone element, or in the handler's default time zone when the file has none.
 * Event values equal to the header's missVal are passed as NaN. A series without events reads its
 * values from the .bin file beside the XML file, as PiTimeSeriesSerializer writes them.
 */
public class PiTimeSeriesParser implements XmlParser<TimeSeriesContentHandler> {

    private XMLStreamReader reader = null;
    private String virtualFileName = null;
    private TimeSeriesContentHandler contentHandler = null;
    private SimpleDateFormat dateTimeFormat = null;
    private SimpleDateFormat dateTimeMillisFormat = null;
    private DataInputStream binaryInput = null;
    private TimeStep seriesTimeStep = null;
    private long seriesStartTime = Long.MIN_VALUE;
    private long seriesEndTime = Long.MIN_VALUE;

    @Override
    public void parse(XMLStreamReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        this.reader = reader;
        this.virtualFileName = virtualFileName;
        this.contentHandler = contentHandler;
        try {
            reader.nextTag();
            reader.require(XMLStreamConstants.START_ELEMENT, null, "TimeSeries");
            reader.nextTag();
            TimeZone timeZone = PiParserUtils.parseTimeZone(reader);
            if (timeZone == null) timeZone = contentHandler.getDefaultTimeZone();
            initDateFormats(timeZone);
            while (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
                if (TextUtils.equals(reader.getLocalName(), "series")) {
                    parseSeries();
                } else {
                    skipElement();
                }
            }
            reader.require(XMLStreamConstants.END_ELEMENT, null, "TimeSeries");
        } finally {
            this.reader = null;
            this.contentHandler = null;
            if (binaryInput != null) binaryInput.close();
            binaryInput = null;
        }
    }

    /**
     * The time zone of the last parsed file (its timeZone element, else the handler's default);
     * null before the first parse.
     */
    public TimeZone getTimeZone() {
        return dateTimeFormat == null ? null : dateTimeFormat.getTimeZone();
    }

    private void initDateFormats(TimeZone timeZone) {
        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        dateTimeFormat.setTimeZone(timeZone);
        dateTimeFormat.setLenient(lenient);
        dateTimeMillisFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        dateTimeMillisFormat.setTimeZone(timeZone);
        dateTimeMillisFormat.setLenient(lenient);
    }

    /**
     * Reader on the series start element; leaves it on the tag after the series end element.
     */
    private void parseSeries() throws Exception {
        reader.nextTag();
        reader.require(XMLStreamConstants.START_ELEMENT, null, "header");
        float missingValue = parseHeader();
        boolean eventsFound = false;
        while (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            if (TextUtils.equals(reader.getLocalName(), "event")) {
                parseEvent(missingValue);
                eventsFound = true;
            } else {
                skipElement();
            }
        }
        reader.require(XMLStreamConstants.END_ELEMENT, null, "series");
        reader.nextTag();
        if (!eventsFound) parseBinaryEvents(missingValue);
    }

    /**
     * A series without event elements takes its values from the .bin file beside the XML file,
     * when there is one: little-endian floats for every time of the time step from startDate to
     * endDate, the series one after another in the order of the headers.
     */
    private void parseBinaryEvents(float missingValue) throws Exception {
        if (binaryInput == null) {
            String binFileName = FileUtils.getPathWithoutExt(virtualFileName) + ".bin";
            if (virtualInputDir != null) {
                // The .bin file is read through the virtual input dir when one is set.
                if (!virtualInputDir.exists(binFileName)) return;
                binaryInput = new DataInputStream(virtualInputDir.getInputStream(binFileName));
            } else {
                File binFile = new File(binFileName);
                if (!binFile.exists()) return;
                binaryInput = new DataInputStream(FileUtils.newBufferedInputStream(binFile));
            }
        }
        if (seriesStartTime == Long.MIN_VALUE || seriesEndTime == Long.MIN_VALUE)
            throw new Exception("startDate and endDate needed for binary events in " + virtualFileName);
        long[] times = seriesTimeStep.createTimesArray(new Period(seriesStartTime, seriesEndTime));
        byte[] bytes = new byte[4];
        for (long time : times) {
            binaryInput.readFully(bytes);
            float value = Float.intBitsToFloat((bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8 | (bytes[2] & 0xFF) << 16 | (bytes[3] & 0xFF) << 24);
            if (value == missingValue) value = Float.NaN;
            contentHandler.setTime(time);
            contentHandler.setFlag(0);
            contentHandler.setValue(value);
            contentHandler.setComment(null);
            contentHandler.applyCurrentFields();
        }
    }

    /**
     * Returns the missing value of the series, NaN when the header gives none.
     */
    private float parseHeader() throws Exception {
        PiTimeSeriesHeader header = new PiTimeSeriesHeader();
        float missingValue = Float.NaN;
        long startTime = Long.MIN_VALUE;
        seriesEndTime = Long.MIN_VALUE;
        String unit = null;
        String multiplier = null;
        String divider = null;
        List<String> qualifierIds = new ArrayList<>();
        reader.nextTag();
        while (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            String name = reader.getLocalName();
            switch (name) {
                case "type":
                    header.setParameterType(parseParameterType(reader.getElementText()));
                    break;
                case "locationId":
                    header.setLocationId(reader.getElementText());
                    break;
                case "parameterId":
                    header.setParameterId(reader.getElementText());
                    break;
                case "qualifierId":
                    qualifierIds.add(reader.getElementText());
                    break;
                case "ensembleMemberIndex":
                    header.setEnsembleMemberIndex(Integer.parseInt(reader.getElementText().trim()));
                    break;
                case "timeStep":
                    unit = reader.getAttributeValue(null, "unit");
                    multiplier = reader.getAttributeValue(null, "multiplier");
                    divider = reader.getAttributeValue(null, "divider");
                    skipToEnd();
                    break;
                case "startDate":
                    startTime = parseDateTime();
                    skipToEnd();
                    break;
                case "endDate":
                    seriesEndTime = parseDateTime();
                    skipToEnd();
                    break;
                case "forecastDate":
                    header.setForecastTime(parseDateTime());
                    skipToEnd();
                    break;
                case "missVal":
                    String missingValueText = reader.getElementText().trim();
                    missingValue = missingValueText.isEmpty() ? Float.NaN : Float.parseFloat(missingValueText);
                    break;
                case "units":
                    header.setUnit(reader.getElementText());
                    break;
                case "stationName":
                    header.setLocationName(reader.getElementText());
                    break;
                case "longName":
                    header.setLongName(reader.getElementText());
                    break;
                case "sourceOrganisation":
                    header.setSourceOrganisation(reader.getElementText());
                    break;
                case "sourceSystem":
                    header.setSourceSystem(reader.getElementText());
                    break;
                case "fileDescription":
                    header.setFileDescription(reader.getElementText());
                    break;
                case "region":
                    header.setRegion(reader.getElementText());
                    break;
                default:
                    skipToEnd();
            }
            reader.nextTag();
        }
        reader.require(XMLStreamConstants.END_ELEMENT, null, "header");
        reader.nextTag();
        if (!qualifierIds.isEmpty()) header.setQualifierIds(qualifierIds.toArray(new String[0]));

        if (unit == null) throw new Exception("timeStep missing in header of " + header.getLocationId() + " " + header.getParameterId() + " in " + virtualFileName);
        header.setTimeStep(createTimeStep(unit, multiplier, divider, startTime));
        seriesTimeStep = header.getTimeStep();
        seriesStartTime = startTime;
        contentHandler.setNewTimeSeriesHeader(header);
        return missingValue;
    }

    /**
     * The time step as the PI castor utilities make it from a timeStep element; without a startDate
     * the step is aligned to 1970-01-01 00:00 GMT.
     */
    private TimeStep createTimeStep(String unit, String multiplier, String divider, long startTime) throws Exception {
        TimeStepComplexType castor = new TimeStepComplexType();
        castor.setUnit(TimeStepUnitEnumStringType.valueOf(unit));
        if (multiplier != null) castor.setMultiplier(Integer.parseInt(multiplier.trim()));
        if (divider != null) castor.setDivider(Integer.parseInt(divider.trim()));
        return PiCastorUtils.createTimeStepFromPiCastorAndStartTime(castor, startTime == Long.MIN_VALUE ? 0L : startTime);
    }

    private static ParameterType parseParameterType(String text) throws Exception {
        ParameterType type = ParameterType.get(text);
        if (type == null) throw new Exception("Unknown series type " + text + ", instantaneous or accumulative expected");
        return type;
    }

    private void parseEvent(float missingValue) throws Exception {
        long time = parseDateTime();
        String valueText = reader.getAttributeValue(null, "value");
        String flagText = reader.getAttributeValue(null, "flag");
        String comment = reader.getAttributeValue(null, "comment");
        skipToEnd();
        reader.nextTag();

        float value = valueText == null || valueText.isEmpty() ? Float.NaN : Float.parseFloat(valueText);
        if (value == missingValue) value = Float.NaN;
        contentHandler.setTime(time);
        contentHandler.setFlag(flagText == null ? 0 : Integer.parseInt(flagText.trim()));
        contentHandler.setValue(value);
        contentHandler.setComment(comment);
        contentHandler.applyCurrentFields();
    }

    /**
     * The date and time attributes of the current element.
     */
    private long parseDateTime() throws Exception {
        String date = reader.getAttributeValue(null, "date");
        String time = reader.getAttributeValue(null, "time");
        if (date == null || time == null)
            throw new Exception("date or time attribute missing in " + reader.getLocalName() + " in " + virtualFileName);
        String text = date.trim() + ' ' + time.trim();
        try {
            return (time.indexOf('.') == -1 ? dateTimeFormat : dateTimeMillisFormat).parse(text).getTime();
        } catch (ParseException e) {
            throw new Exception("Invalid date time " + text + " in " + virtualFileName, e);
        }
    }

    /**
     * Reader on a start element; leaves it on the matching end element.
     */
    private void skipToEnd() throws Exception {
        int depth = 1;
        while (depth > 0) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) depth++;
            else if (event == XMLStreamConstants.END_ELEMENT) depth--;
        }
    }

    /**
     * Reader on a start element; leaves it on the tag after the matching end element.
     */
    private void skipElement() throws Exception {
        skipToEnd();
        reader.nextTag();
    }

    // S5b (TmsiTimeSeriesParser): whether dates are read leniently, as in PI files; not by default
    private static boolean lenient = false;

    // (used by FewsPiServiceImpl): where the .bin file beside the XML is read from; null reads it from
    // disk
    private nl.ixvodex.util.io.VirtualInputDir virtualInputDir = null;

    public void setVirtualInputDir(nl.ixvodex.util.io.VirtualInputDir virtualInputDir) {
        this.virtualInputDir = virtualInputDir;
    }

    public static boolean isLenient() {
        return lenient;
    }

    // (used by FewsInstance): set from the global property UseLenientPiTimeSeriesParser at start up
    public static void setLenient(boolean lenient) {
        PiTimeSeriesParser.lenient = lenient;
    }
}
