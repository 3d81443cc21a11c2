/*
 * Streams an EA time-series XML document into a caller-supplied TimeSeriesContentHandler instead
 * of building arrays itself. parse takes the time zone from the handler, resets the per-file state
 * and runs the XML parse with this filter. Each SetofValues start builds a header and passes it to
 * setNewTimeSeriesHeader. Each Value start sets the time and flag, and the Value end sets the
 * number and calls applyCurrentFields. Repeated SetofValues elements for the same parameter and
 * station are numbered through the ensemble member index, and ParseErrorHandler turns each
 * reported error into an exception that ends the parse.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.net.URL;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.SchemaSourceProvider;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

public class EaTimeSeriesParser extends XMLFilterImpl implements TextParser<TimeSeriesContentHandler>,SchemaSourceProvider {

    private static final Logger log = Logger.getLogger(EaTimeSeriesParser.class);
    /**
     * getSchemaSource resolves this name with Class.getResource, so it is relative to this class's
     * package.
     */
    public static final String SCHEMA_FILE_NAME = "templates/EATimeSeriesDataExchangeFormat.xsd";
    private static final float MISSINGVALUE = Float.NaN;
    /**
     * Separates parameter and station in the keys of parameterStationValueSet.
     */
    private static final char DELIMITER = '$';

    /**
     * Stays null until parse creates it with the handler's default time zone. The element
     * callbacks need it for every date.
     */
    private FastDateFormat dateTimeFormat = null;
    private long lastParsedDate = Long.MIN_VALUE;
    private String lastParsedDateText;
    private String[] flagElements = {"flag1", "flag2", "flag3", "flag4", "flag5", "flag6", "flag7", "flag8", "flag9", "flag10"};
    private boolean inStation;
    private boolean inSetofValues;
    private boolean catchValue;
    /**
     * Keeps the number-format error logged only once per file. parse resets it.
     */
    private boolean numberFormatErrorDetected = false;

    // header
    private String stationReference;
    private String parameter;
    private String qualifier;
    private String unitType;
    private TimeStep timeStep;

    // values
    private long time = Long.MIN_VALUE;
    private String headerItem;

    /**
     * Maps "parameter$station" to the number of SetofValues elements seen so far for that pair in
     * the current file.
     */
    private Map parameterStationValueSet = new HashMap();
    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    private boolean firstElement = true;

    public EaTimeSeriesParser() {
        super();
        inStation = false;
        inSetofValues = false;
        setErrorHandler(new EaTimeSeriesParser.ParseErrorHandler());
    }

    /**
     * The content handler must be set before XmlUtils.parse starts, because each callback writes
     * directly into it.
     */
    public void parse(LineReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        timeSeriesContentHandler = contentHandler;
        TimeZone timeZone = contentHandler.getDefaultTimeZone();
        // Dates are parsed as "yyyy-MM-dd" plus "HH:mm:ss" in the handler's default time zone with
        // a UK locale. The previous instance is passed back to getInstance.
        dateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", timeZone, Locale.UK, dateTimeFormat);
        dateTimeFormat.setLenient(true);
        // parameterStationValueSet, firstElement and numberFormatErrorDetected are reset here,
        // so they do not carry over between files parsed by the same instance.
        parameterStationValueSet.clear();
        firstElement = true;
        numberFormatErrorDetected = false;
        inStation = false;
        inSetofValues = false;
        catchValue = false;

        //parse
        XmlUtils.parse(reader, virtualFileName, this);
    }

    /**
     * Chunks are trimmed and joined while a Value is open, so whitespace at chunk boundaries is
     * lost.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        String gotString = new String(ch, start, length).trim();
        if (catchValue && (gotString.length() > 0)) headerItem = headerItem.concat(gotString);
    }

    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes) throws SAXException {
        if (inStation && !localName.equals("Station")) {
            if (inSetofValues && !localName.equals("SetofValues")) {
                if (localName.equals("Value")) {
                    String dateText = attributes.getValue("date");
                    String timeText = attributes.getValue("time");
                    // Only flag1 is read. The other flag attributes in flagElements are ignored
                    // here.
                    String flagText = attributes.getValue(flagElements[0]);

                    if (timeText == null)
                        timeText = "00:00:00";

                    if (dateText == null)
                        super.error(new SAXParseException("Attribute date is missing", null));
                    try{
                        // parseToMillis handles both parts in one call. A failure is reported
                        // through super.error and stops the parse.
                        time = dateTimeFormat.parseToMillis(dateText, timeText);
                    }catch (ParseException e){
                        super.error(new SAXParseException("Incorrect data time format", null, e));
                    }
                    catchValue = true;
                    headerItem = "";

                    // Time and flag go to the handler now, and the value only at the element end.
                    // applyCurrentFields in endElement then commits all three together, so this
                    // order must be kept.
                    timeSeriesContentHandler.setTime(time);
                    int flag = getFlag(flagText);
                    timeSeriesContentHandler.setFlag(flag);


                }
            } else if (localName.equals("SetofValues")) {
                if (inSetofValues)
                    super.error(new SAXParseException("Incorrect format; element 'SetofValues' not closed correctly", null));
                inSetofValues = true;
                parameter = attributes.getValue("parameter");
                if (parameter == null)
                    super.error(new SAXParseException("Attribute 'parameter' is missing", null));
                qualifier = attributes.getValue("qualifier");
                unitType = attributes.getValue("units");
                if (unitType == null)
                    super.error(new SAXParseException("Attribute 'eaUnits' is missing", null));
                String timeStepText = attributes.getValue("period");
                if (timeStepText == null)
                    super.error(new SAXParseException("Attribute 'period' is missing", null));
                Long timestepMillis = TimeSeriesImportUtil.parseEaTimeStep(timeStepText);
                if (timestepMillis == Long.MIN_VALUE) // no equidistant timestep is parsed
                {
                    timeStep = IrregularTimeStep.INSTANCE;
                    log.debug("Timestep '" + timeStepText + "' cannot be parsed to the equidistant timestep, IrregularTimeStep wil be used.", null);
                } else {
                    String startDateText = attributes.getValue("startDate");
                    String startTimeText = attributes.getValue("startTime");
                    long startTimeMillis = parseStartTimeText(startDateText, startTimeText);
                    timeStep = TimeSeriesImportUtil.initiateEaTimeStep(timestepMillis, startTimeMillis, timeStepText, startDateText, startTimeText, log);
                }

                //create time series header
                TimeSeriesHeader header = createTimeSeriesHeader();
                timeSeriesContentHandler.setNewTimeSeriesHeader(header);
            }
        } else if (localName.equals("Station")) {
            if (inStation)
                super.error(new SAXParseException("Incorrect format; element 'Station' not closed correctly", null));
            inStation = true;
            stationReference = attributes.getValue("stationReference");
            if (stationReference == null)
                super.error(new SAXParseException("Attribute 'stationReference' is missing", null));
        }
        // Checked only for the first element, so the warning appears at most once per file.
        if (firstElement && !localName.equals("EATimeSeriesDataExchangeFormat"))
            log.warn("Element 'EATimeSeriesDataExchangeFormat' is missing ! Please check whether the EA xml file is really supplied.");
        // Cleared after the first callback, so the root check above runs once per file.
        firstElement = false;
    }

    /**
     * Returns Long.MIN_VALUE when startDate is absent or unparsable. A missing startTime defaults
     * to midnight.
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
            timeMillis = dateTimeFormat.parseToMillis(dateText, timeText);
        } catch (ParseException e) {
            log.warn("Incorrect data time format: " + dateText + " " + timeText, e);
        }

        return timeMillis;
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
        } else if (localName.equals("Value")) {
            // Only a Value whose start set catchValue is committed. An empty or bad number is
            // still committed, as NaN.
            if (catchValue) {
                timeSeriesContentHandler.setValue(parseFloatValue(headerItem));
                timeSeriesContentHandler.applyCurrentFields();
            }
            catchValue = false;
        }
    }

    /**
     * A missing flag attribute gives 0. The text is not trimmed, so " 3" fails Integer.parseInt
     * and the parse ends with a SAXParseException.
     */
    private int getFlag(String flagText) throws SAXParseException {
        int flag;
        if (flagText == null) {
            flag = 0;
        } else {
            try{
                flag = Integer.parseInt(flagText);
            }catch (NumberFormatException e){
                throw new SAXParseException("Flag should be an integer " + flagText,null);
            }
        }
        return flag;
    }

    /**
     * Unparsable text becomes NaN. Only the first failure in a file is logged, because
     * numberFormatErrorDetected is then set.
     */
    private float parseFloatValue(String valueText) {
        if(valueText == null) return Float.NaN;
        float value;
        try {
            value = TextUtils.parseFloat(valueText.trim());
        } catch (NumberFormatException e) {
            value = Float.NaN;
            if(!numberFormatErrorDetected){
                numberFormatErrorDetected = true;
                log.error("Wrong number format,check value-format in whole file! First wrong format -  " + ExceptionUtils.getMessage(e),e);
            }
        }

        return value;
    }

    /**
     * The ensemble member index counts SetofValues elements per parameter and station. For
     * example, the first series for parameter H at station S1 gets 1 under key "H$S1", and the
     * next one gets 2. Qualifier and units are not part of the key.
     */
    private TimeSeriesHeader createTimeSeriesHeader(){
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId(stationReference);
        header.setParameterId(parameter);
        header.setUnit(unitType);
        header.setQualifierIds(new String[]{qualifier});
        header.setTimeStep(timeStep);

        Integer setNumber = new Integer(1);
        String parStat = parameter + DELIMITER + stationReference;
        Object obj = parameterStationValueSet.get(parStat);
        if (obj != null){
            int number = ((Integer) obj).intValue();
            number++;
            setNumber = new Integer(number);
        }
        parameterStationValueSet.put(parStat, setNumber);
        header.setEnsembleMemberIndex(setNumber);

        return header;
    }

    /**
     * Rethrows every error reported through super.error, so the first format problem ends the
     * parse.
     */
    private static class ParseErrorHandler extends DefaultHandler {
        public void error(SAXParseException exception) throws SAXException {
            throw exception;
        }
    }

    /**
     * Throws SAXException when the schema resource is not on the classpath. Otherwise the schema
     * is returned as a StreamSource on the resource URL.
     */
    public Source getSchemaSource() throws SAXException {
        URL url = EaTimeSeriesParser.class.getResource(SCHEMA_FILE_NAME);
        if (url == null) throw new SAXException("Cannot find xml schema " + SCHEMA_FILE_NAME);
        return new StreamSource(url.toExternalForm());
    }

}
