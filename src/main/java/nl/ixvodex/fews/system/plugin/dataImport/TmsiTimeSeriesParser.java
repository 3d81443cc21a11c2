/*
 * Reads time series from an XML format made of header and event elements and pushes every header
 * and value into a TimeSeriesContentHandler. The class is its own SAX content handler.
 * startElement and endElement set capture flags, and each header child is checked against the
 * order of the HeaderElement enum and stored in a PiTimeSeriesHeader. When a header closes, its
 * time step, forecast time and creation time are derived and the header is passed on; event
 * elements then supply time, flag, comment and value. If a matching bin file exists, the XML holds
 * headers only and the values are read as little-endian floats from that file. All parse state
 * lives in fields, so one instance handles one stream at a time.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import nl.ixvodex.fews.pi.PiTimeSeriesHeader;
import nl.ixvodex.fews.pi.PiTimeSeriesParser;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.FileParser;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.LittleEndianDataInputStream;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.ParameterType;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * The file, buffered-stream and line-reader entry points all end in the private parse(InputSource,
 * ...), which drives the SAX callbacks below.
 */
public class TmsiTimeSeriesParser extends XMLFilterImpl
        implements FileParser<TimeSeriesContentHandler>, BinaryParser<TimeSeriesContentHandler>, TextParser<TimeSeriesContentHandler> {
    private static final Logger log = LogManager.getLogger();

    /**
     * Used to require that the time step and its offset are whole minutes before an equidistant
     * time step is built.
     */
    private static final long MILLIS_PER_MINUTE = 60000L;

    /**
     * Declaration order is the order header children must follow, because setCurrentHeaderElement
     * and checkRequiredElements compare ordinals. Reordering the constants changes which files are
     * accepted. R marks a required element, A an element whose value comes from attributes rather
     * than text, and M an element that may repeat back to back.
     */
    private enum HeaderElement {
        type(F.R),
        locationId(F.R),
        parameterId(F.R),
        /**
         * Consecutive qualifierId elements are all collected into qualfiers and set on the header
         * together when the header ends.
         */
        qualifierId(F.M),
        ensembleId,
        ensembleMemberIndex,
        /**
         * timeStep, startDate and endDate are required and are read from attributes, so they are
         * parsed in startElement and not from buffered text.
         */
        timeStep(F.R | F.A),
        startDate(F.R | F.A),
        endDate(F.R | F.A),
        forecastDate(F.A),
        missVal,
        longName,
        stationName,
        units,
        sourceOrganisation,
        sourceSystem,
        fileDescription,
        creationDate,
        creationTime,
        region;

        private final int flags;

        HeaderElement() {
            this.flags = 0;
        }

        HeaderElement(int flags) {
            this.flags = flags;
        }

        public boolean isRequired() {
            return (flags & F.R) != 0;
        }

        public boolean hasAttributes() {
            return (flags & F.A) != 0;
        }

        public boolean isMultipleAllowed() {
            return (flags & F.M) != 0;
        }

        /**
         * Bit flags combined with |, so R | A is 3 and sets both the required and the attribute
         * bit.
         */
        interface F {
            int A = 1;
            int R = 2;
            int M = 4;
        }
    }

    /**
     * Parses the date and time attributes together; its time zone is set from the handler in
     * startParsing and replaced by any timeZone element.
     */
    private FastDateFormat fastDateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), Locale.getDefault(), null);
    /**
     * Limits the debug message about an unrounded step or start time to once per parse.
     */
    private boolean invalidHeaderTimeDetected = false;
    /**
     * catchCharacters gates buffering in characters(), while catchTimeZone and catchHeaderItem
     * tell endElement which use the buffered text is for.
     */
    private boolean catchTimeZone = false;
    private boolean catchHeaderItem = false;
    private boolean catchCharacters = false;
    /**
     * True from the start of a header element until the header ends or a series starts; while it
     * is set, every non-event element is treated as a header child.
     */
    private boolean catchHeader = false;
    /**
     * The last header child seen; its ordinal drives the order, duplicate and required-element
     * checks. It is reset to null for each new header.
     */
    private HeaderElement currentHeaderElement = null;
    /**
     * Indexed by ordinal in checkRequiredElements.
     */
    private static final HeaderElement[] HEADER_ELEMENTS = HeaderElement.class.getEnumConstants();
    private PiTimeSeriesHeader header = null;
    private List<String> qualfiers = new ArrayList<String>();
    /**
     * Zero means no usable step, which initiateTimeStep turns into an irregular time step.
     */
    private long timeStepMillis = 0;
    private TimeStep timeStep = null;
    /**
     * Long.MIN_VALUE marks a start or end date that has not been given; the estimated period and
     * bin values are only produced when both are set.
     */
    private long startTime = Long.MIN_VALUE;
    private long endTime = Long.MIN_VALUE;
    /**
     * NaN by default, and NaN never compares equal, so no event value is replaced unless a missVal
     * element is given.
     */
    private float missingValue = Float.NaN;
    private String creationDateText = null;
    private String creationTimeText = null;
    private StringBuilder characterBuffer = new StringBuilder();
    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    private Locator locator = null;
    /**
     * Non-null only while parse(File) works with a bin file. While it is set, events in the XML
     * are rejected and values are read from this stream after each header.
     */
    private LittleEndianDataInputStream binaryInputStream = null;
    private String fileName = null;

    public TmsiTimeSeriesParser() {
        // Date leniency follows the setting of PiTimeSeriesParser.
        fastDateFormat.setLenient(PiTimeSeriesParser.isLenient());
    }
    
    /**
     * Looks for the file that FileUtils.getFileWithOtherExtension gives for extension bin. Without
     * it the XML is parsed alone. With it, each header consumes floats from the bin stream in
     * document order, and any byte left after the XML ends is an error. The bin file length must
     * therefore match the steps of all headers exactly.
     */
    public void parse(File sourceFile, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        File binFile = FileUtils.getFileWithOtherExtension(sourceFile, "bin");
        if (!binFile.exists()) {
            parseFile(sourceFile, timeSeriesContentHandler);
        } else {
            fileName = sourceFile.getName();
            binaryInputStream = new LittleEndianDataInputStream(FileUtils.newBufferedInputStream(binFile));
            try {
                parseFile(sourceFile, timeSeriesContentHandler);
                if (binaryInputStream.read() != -1) {
                    throw new IOException("More values available in bin file than expected based on time step and start and end tme\n" + binFile);
                }
            } finally {
                // Closed and set back to null in finally, so a later parse of a file without a bin
                // file does not reject its events.
                binaryInputStream.close();
                binaryInputStream = null;
            }

        }
    }

    /**
     * Checks the arguments and opens the XML file, which is closed here once parsing ends or
     * fails.
     */
    private void parseFile(File sourceFile, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        if (sourceFile == null) throw new IllegalArgumentException("file == null");
        if (timeSeriesContentHandler == null) throw new IllegalArgumentException("timeSeriesContentHandler == null");
        BufferedInputStream inputStream = new BufferedInputStream(FileUtils.newInputStream(sourceFile));
        try {
            parse(inputStream, sourceFile.getPath(), timeSeriesContentHandler);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Keeps the last path segment of the identifier as fileName, which becomes the default file
     * description of each header. The identifier is set as the SAX public id, and the stream is
     * closed even when parsing fails.
     */
    public void parse(BufferedInputStream inputStream, String streamIdentifier, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        fileName = new File(streamIdentifier).getName();
        if (inputStream == null) throw new IllegalArgumentException("inputStream == null");
        try {
            if (streamIdentifier == null) throw new IllegalArgumentException("url == null");
            if (timeSeriesContentHandler == null) throw new IllegalArgumentException("timeSeriesContentHandler == null");
            InputSource source = new InputSource(inputStream);
            source.setPublicId(streamIdentifier);
            parse(source, timeSeriesContentHandler);
        } finally {
            inputStream.close();
        }
    }

    /**
     * Same as the stream variant but reads characters through the LineReader, which InputSource
     * takes as a Reader; the reader is closed in finally.
     */
    public void parse(LineReader lineReader, String streamIdentifier, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        fileName = new File(streamIdentifier).getName();
        if (lineReader == null) throw new IllegalArgumentException("reader == null");
        try {
            if (streamIdentifier == null) throw new IllegalArgumentException("url == null");
            if (timeSeriesContentHandler == null)
                throw new IllegalArgumentException("timeSeriesContentHandler == null");
            InputSource source = new InputSource(lineReader);
            source.setPublicId(streamIdentifier);
            parse(source, timeSeriesContentHandler);
        }finally {
            lineReader.close();
        }
    }

    /**
     * Resets per-parse state before any SAX callback. Any failure, including a SAXParseException
     * with its line info, is rethrown as an IOException with the same message and the original as
     * cause.
     */
    private void parse(InputSource source, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
        startParsing(timeSeriesContentHandler);
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newDefaultInstance();
            saxParserFactory.setNamespaceAware(true);
            // do not resolve external entities or load external DTDs
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            XMLReader reader = saxParserFactory.newSAXParser().getXMLReader();
            // Registering this object routes startElement, endElement, characters and
            // setDocumentLocator to the overrides in this class.
            reader.setContentHandler(this);
            reader.parse(source);
        } catch (Exception e) {
            IOException ioe = new IOException(e.getMessage());
            ioe.initCause(e);
            throw ioe;
        }
    }

    /**
     * Clears the once-only log flag and takes the handler's default time zone for all dates, until
     * a timeZone element replaces it.
     */
    public void startParsing(TimeSeriesContentHandler timeSeriesContentHandler) {
        this.invalidHeaderTimeDetected = false;
        this.timeSeriesContentHandler = timeSeriesContentHandler;
        fastDateFormat.setTimeZone(this.timeSeriesContentHandler.getDefaultTimeZone());
    }

    /**
     * SAX may deliver one text node in several calls, so text is appended; endElement trims and
     * reads the whole buffer.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        if (!catchCharacters) return;
        if (length == 0) return;
        characterBuffer.append(ch, start, length);
    }

    /**
     * Event is tested first, so events are handled whatever the header state. Because catchHeader
     * is tested before timeZone, a timeZone element is only recognized outside a header; inside
     * one it would be looked up as a header element.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        if (localName.equals("event")) {
            parseEvent(atts);
        } else if (catchHeader) {
            setCurrentHeaderElement(localName);
            // An element with attributes must be attribute-based and is parsed at once. A text
            // element instead clears the buffer and is parsed when endElement sees its end.
            if (atts.getLength() > 0) {
                if (!currentHeaderElement.hasAttributes()) {
                    throw new SAXParseException(getLineInfo() + "Attributes are not allowed for header element " + currentHeaderElement, locator);
                } else {
                    parseHeaderElement(null, atts);
                }
            } else if (currentHeaderElement.hasAttributes()) {
                throw new SAXParseException(getLineInfo() + "Attributes are missing for header element " + currentHeaderElement, locator);
            } else {
                this.catchHeaderItem = true;
                this.catchCharacters = true;
                characterBuffer.setLength(0);
            }
        } else if (localName.equals("header")) {
            initHeader();
            this.catchHeader = true;
        } else if (localName.equals("series")) {
            // A series start also ends header capture, in case the header end was not reached.
            this.catchHeader = false;
        } else if (localName.equals("timeZone")) {
            this.catchTimeZone = true;
            this.catchCharacters = true;
            characterBuffer.setLength(0);
        }
    }

    /**
     * An event needs a preceding header and no bin file. Time, flag and comment are set on the
     * handler before the value is parsed, so a bad value throws before applyCurrentFields commits
     * anything.
     */
    private void parseEvent(Attributes atts) throws SAXParseException {
        if (header == null) throw new SAXParseException(getLineInfo()+"Header is missing for this time series", locator);

        if (binaryInputStream != null)
            throw new SAXParseException(getLineInfo()+"Only headers are allowed in pi time series file when bin file is available", locator);

        String timeText = atts.getValue("time");
        String dateText = atts.getValue("date");
        String valueText = atts.getValue("value");
        String flagText = atts.getValue("flag");
        String commentText = atts.getValue("comment");
        
        if (timeText == null) throw new SAXParseException(getLineInfo()+"Attribute time is missing", locator);
        if (dateText == null) throw new SAXParseException(getLineInfo()+"Attribute date is missing", locator);
        if (valueText == null) throw new SAXParseException(getLineInfo()+"Attribute value is missing", locator);
        long time;
        try {
            // Date and time are parsed together in the current time zone, which may come from a
            // timeZone element.
            time = fastDateFormat.parseToMillis(dateText, timeText);
        } catch (ParseException e) {
            throw new SAXParseException(getLineInfo()+"Can not parse " + dateText + " " + timeText, locator);
        }
        timeSeriesContentHandler.setTime(time);

        // A missing flag attribute gives flag 0.
        int flag = 0;
        if (flagText != null) {
            try {
                flag = Integer.parseInt(flagText);
            }
            catch (NumberFormatException e) {
                throw new SAXParseException(getLineInfo()+"Flag should be an integer " + flagText, locator);
            }
        }
        timeSeriesContentHandler.setFlag(flag);
        timeSeriesContentHandler.setComment(commentText);
        try {
            float value =  Float.parseFloat(valueText);
            // Exact float comparison: with missVal -999, the value "-999" becomes NaN.
            if (value == missingValue)
                value = Float.NaN;
            timeSeriesContentHandler.setValue(value);
            timeSeriesContentHandler.applyCurrentFields();
        }
        catch (NumberFormatException e) {
            throw new SAXParseException(getLineInfo()+"Value should be a float " + valueText, locator);
        }
    }

    /**
     * Reads the date and time attributes of startDate, endDate or forecastDate;
     * currentHeaderElement is used only to name the element in error messages.
     */
    private long parseTime(Attributes atts) throws SAXParseException {
        String dateText = atts.getValue("date");
        if (dateText == null) throw new SAXParseException(getLineInfo()+"Attribute " + currentHeaderElement + "-" + "date is missing", locator);
        String timeText = atts.getValue("time");
        if (timeText == null) throw new SAXParseException(getLineInfo()+"Attribute " + currentHeaderElement + "-" + "time is missing", locator);
        try {
            return fastDateFormat.parseToMillis(dateText, timeText);
        } catch (ParseException e) {
            throw new SAXParseException(getLineInfo()+"Not a valid data time for " + currentHeaderElement+ " " + dateText + " " + timeText, locator, e);
        }
    }

    /**
     * The step is the unit in milliseconds times the multiplier, divided by the divider with
     * integer division. A unit of 3600000 ms with multiplier 1 and divider 4 gives 900000. An
     * unrecognized unit returns 0, which initiateTimeStep turns into an irregular step.
     */
    private long parseTimeStep(Attributes atts) throws SAXException {
        String unitText = atts.getValue("unit");
        if (unitText == null)
            throw new SAXParseException(getLineInfo()+"Attribute unit is missing in " + currentHeaderElement, locator);
        TimeUnit unit = TimeUnit.get(unitText);
        if( unit==null ) {
            return 0;
        }
        // todo handle error properly
        String multText = atts.getValue("multiplier");
        int multiplier;
        if (multText == null)
            multiplier = 1;
        else {
            try {
                multiplier = Integer.parseInt(multText);
            } catch (NumberFormatException e) {
                throw new SAXParseException(getLineInfo()+ e.getMessage(), locator, e);
            }
            if (multiplier == 0) throw new SAXParseException(getLineInfo()+"Multiplier is 0", locator);
        }
        String divText = atts.getValue("divider");
        int divider;
        if (divText == null)
            divider = 1;
        else {
            try {
                divider = Integer.parseInt(divText);
            } catch (NumberFormatException e) {
                throw new SAXParseException(getLineInfo()+ e.getMessage(), locator, e);
            }
            if (divider == 0) throw new SAXParseException(getLineInfo()+ "dividplier is 0", locator);
        }
        return unit.getMillis()* multiplier / divider;
    }

    /**
     * Announces initialization of a header. Called from startElement()
     */
    private void initHeader() {
        // A new header for each header element, with fileName as its file description unless a
        // fileDescription element overrides it.
        header = new PiTimeSeriesHeader();
        header.setFileDescription(fileName);
        
        // Resets per-header state so values from the previous series do not carry over. A null
        // currentHeaderElement restarts the order check at the first constant.
        currentHeaderElement = null;
        timeStep = null;
        timeStepMillis = 0;
        startTime = Long.MIN_VALUE;
        endTime = Long.MIN_VALUE;
        missingValue = Float.NaN;
        creationDateText = null;
        // A creationDate without a creationTime is taken as midnight.
        creationTimeText = "00:00:00";
        qualfiers.clear();
    }

    /**
     * Event and series ends need no action. A header end finalizes the header. Any other end
     * closes the timeZone or text header item whose text was being buffered.
     */
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (localName.equals("event")) {
            return;
        }
        if (localName.equals("series")) {
            return;
        }
        else if (localName.equals("header")) {
            // Checks that no required element comes after the last one seen. If parameterId
            // (ordinal 2) was last, ordinals 3 onward are checked, and the missing timeStep fails.
            // If no child was seen, all elements are checked.
            checkRequiredElements(currentHeaderElement == null ? 0 : currentHeaderElement.ordinal() + 1, HEADER_ELEMENTS.length);
            // Without a forecastDate the forecast time is the start time.
            if ( header.getForecastTime() == Long.MIN_VALUE ) {
            	header.setForecastTime( startTime );
            }
            initiateTimeStep();
            header.setTimeStep(timeStep);
            if( !qualfiers.isEmpty() ) header.setQualifierIds(qualfiers.toArray(new String[qualfiers.size()]) );
            // Creation time is only set when a creationDate was given, combined with
            // creationTimeText.
            if (creationDateText != null ) { // todo always fill? spec?
                try {
                    long time = fastDateFormat.parseToMillis(creationDateText, creationTimeText);
                    header.setCreationTime(time);
                }
                catch (ParseException e) {
                    throw new SAXParseException(getLineInfo()+"Can not parse creation date/time " + creationDateText + " " + creationTimeText, locator);
                }
            }
            // The header reaches the handler before the estimated period and any bin values, so
            // values are applied under this header.
            timeSeriesContentHandler.setTimeSeriesHeader(header);
            if ( startTime != Long.MIN_VALUE && endTime != Long.MIN_VALUE ) {
                timeSeriesContentHandler.setEstimatedPeriod(new Period(startTime, endTime));
                // Bin values are read right after their header, so several headers consume the bin
                // file one after another in document order.
                if ( binaryInputStream != null ) readValuesFromBinFile();
            }
            catchHeader = false;
        }
        else if (catchTimeZone) {
            storeTimeZone(characterBuffer.toString().trim());
            catchCharacters = false;
            catchTimeZone = false;
        }
        else if (catchHeaderItem) {
            parseHeaderElement(characterBuffer.toString().trim(), null);
            catchCharacters = false;
            catchHeaderItem = false;
        }
    }

    /**
     * Reads one little-endian float per step from startTime to endTime inclusive. A start of
     * 00:00, an end of 01:00 and a 15-minute step give 5 values. Running out of data raises an
     * IOException, which is rethrown with line info.
     */
    private void readValuesFromBinFile() throws SAXException {
        TimeStep timeStep = header.getTimeStep();
        if (!timeStep.isRegular())
            throw new SAXParseException(getLineInfo()+"Only equidistant time step supported when pi events are stored in bin file instead of xml", locator);
        try {
            for ( long time = startTime; time <= endTime; time = timeStep.nextTime(time) ) {
                timeSeriesContentHandler.setTime(time);
                timeSeriesContentHandler.setValue(binaryInputStream.readFloat());
                timeSeriesContentHandler.applyCurrentFields();
            }
        } catch ( IOException e ) {
            throw new SAXParseException(getLineInfo()+e.getMessage(), locator, e);
        }
    }

    /**
     * Starts as irregular and stays so unless the step and the start offset are both whole
     * minutes. The offset is (-startTime) % timeStepMillis, and the remainder takes the sign of
     * -startTime. With an hourly step and startTime 1800000, the offset is -1800000, so the step
     * is equidistant. With startTime 90000 the offset is -90000, not whole minutes, so the step is
     * irregular.
     */
    private void initiateTimeStep () {
        timeStep = IrregularTimeStep.INSTANCE;
        if (timeStepMillis == 0) return;

        if (( timeStepMillis % MILLIS_PER_MINUTE ) != 0 )  {
            if (!invalidHeaderTimeDetected) {
            	log.debug("Header timestep and/or start time has not rounded  minutes ! Non equidistant timestep wil be used.");
                invalidHeaderTimeDetected = true;
            }
            // Clearing timeStepMillis leaves timeStep irregular.
            timeStepMillis = 0;
        }
        else {
            long timeOffset = (-startTime) % timeStepMillis;
            if ( ( timeOffset % MILLIS_PER_MINUTE ) != 0 )  {
                if (!invalidHeaderTimeDetected) {
                	log.debug("Header timestep and/or start time has not rounded  minutes ! Non equidistant timestep wil be used.");
                    invalidHeaderTimeDetected = true;
                }
                timeStepMillis = 0;
            }
            else
                timeStep = SimpleEquidistantTimeStep.getInstance(timeStepMillis, timeOffset);
        }
    }

    /**
     * The text must be a number, which TimeZoneUtils.createTimeZoneFromDouble turns into a zone.
     * The zone applies to every later date, including those of following headers and events, until
     * another timeZone element appears.
     */
    private void storeTimeZone(String text) throws SAXException {
        try {
            TimeZone timeZone = TimeZoneUtils.createTimeZoneFromDouble(Double.parseDouble(text));
            fastDateFormat.setTimeZone(timeZone);
        }
        catch (NumberFormatException e) {
            throw new SAXParseException(getLineInfo() + "Not valid timeZone format", locator, e);
        }
    }

    /**
     * Text elements pass characters and attribute elements pass atts; each branch uses only the
     * one it needs. Time step, dates, missing value, qualifiers and creation date and time go to
     * fields that endElement combines; other values go straight onto the header.
     */
    private void parseHeaderElement(String characters, Attributes atts) throws SAXException {
        switch (currentHeaderElement) {
            case type:
                header.setParameterType(parseType(characters));
                break;
            case locationId:
                header.setLocationId(characters);
                break;
            case parameterId:
                header.setParameterId(characters);
                break;
            case qualifierId:
                qualfiers.add(characters);
                break;
            case ensembleId:
                header.setEnsembleId(characters );
                break;
            case ensembleMemberIndex:
                header.setEnsembleMemberIndex(parseEnsembleMemberIndex(characters));
                break;
            case timeStep:
                timeStepMillis = parseTimeStep(atts);
                break;
            case startDate:
                startTime = parseTime(atts);
                break;
            case endDate:
                endTime = parseTime(atts);
                break;
            case forecastDate:
                header.setForecastTime(parseTime(atts));
                break;
            case missVal:
                missingValue = parseMissingValue(characters);
                break;
            case longName:
                header.setLongName(characters);
                break;
            case stationName:
                header.setLocationName(characters);
                break;
            case units:
                header.setUnit(characters);
                break;
            case sourceOrganisation:
                header.setSourceOrganisation(characters);
                break;
            case sourceSystem:
                header.setSourceSystem(characters);
                break;
            case fileDescription:
                header.setFileDescription(characters);
                break;
            case creationDate:
                creationDateText = characters;
                break;
            case creationTime:
                creationTimeText = characters;
                break;
            case region:
                header.setRegion(characters);
                break;

        }
    }

    /**
     * The parsed missing value is matched exactly against each event value in parseEvent.
     */
    private float parseMissingValue(String text) throws SAXParseException {
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            throw new SAXParseException(getLineInfo()+ e.getMessage(), locator, e);
        }
    }

    /**
     * The index must be non-negative.
     */
    private int parseEnsembleMemberIndex(String text) throws SAXParseException {
        int index = Integer.parseInt(text);
        if (index < 0)
            throw new SAXParseException(getLineInfo()+"Negative ensemble member index not allowed " + text, locator);
        return index;
    }

    /**
     * ParameterType.get returns null for unknown text, which is reported here.
     */
    private ParameterType parseType(String text) throws SAXParseException {
        ParameterType type = ParameterType.get(text);
        if (type == null)
            throw new SAXParseException(getLineInfo() + "Type in header should be instantaneous or accumulative and not " + text, locator);
        return type;
    }

    /**
     * Maps the element name to a constant with Enum.valueOf, which is case-sensitive. A repeat of
     * an M element is accepted, moving back in order fails, and any other repeat is a duplicate.
     * Required elements skipped between the previous and the new element are errors: after
     * locationId, a qualifierId fails because parameterId is required.
     */
    private void setCurrentHeaderElement(String name) throws SAXException {
        HeaderElement element;
        try {
            element = Enum.valueOf(HeaderElement.class, name);
            assert element != null;
        }
        catch (Exception e) {
            throw new SAXParseException(getLineInfo() + getLineInfo() + "Unknown header element: " + name, locator);
        }
        // A repeated M element returns before the other checks, leaving currentHeaderElement as it
        // is.
        if (currentHeaderElement == element && currentHeaderElement.isMultipleAllowed()) return;
        if (currentHeaderElement != null && element.ordinal() < currentHeaderElement.ordinal())
            throw new SAXParseException(getLineInfo() + getLineInfo() + "Header elements in wrong order: " + name, locator);
        if (currentHeaderElement == element)
            throw new SAXParseException(getLineInfo() + getLineInfo() + "Duplicate header element: " + name, locator);

        // Check if required elements are present
        int ord = currentHeaderElement == null ? 0 : currentHeaderElement.ordinal() + 1;
        assert ord < HEADER_ELEMENTS.length;
        checkRequiredElements(ord, element.ordinal());
        currentHeaderElement = element;
    }

    /**
     * Checks ordinals from from, inclusive, to to, exclusive, and fails on the first required one.
     */
    private void checkRequiredElements(int from, int to) throws SAXParseException {
        for (int i = from; i < to; i++) {
            if (HEADER_ELEMENTS[i].isRequired())
                throw new SAXParseException(getLineInfo() + "Required header item missing: " + HEADER_ELEMENTS[i], locator);
        }
    }
    
    /**
     * Prefix for error messages: the line number when a locator is set, plus location and
     * parameter once a header exists. The header stays set after its end, so event errors also
     * name their series.
     */
    private String getLineInfo () {
        String textLocation = locator !=null ? "Error at line " + locator.getLineNumber() : "";
        if ( header == null ) return textLocation;
        else return textLocation + ":"+header.getLocationId()+"/"+header.getParameterId()+":";
    }

    /**
     * Returns the zone now used for parsing dates, which after a parse reflects the last timeZone
     * element.
     */
    public TimeZone getTimeZone () { return fastDateFormat.getTimeZone(); }

    /**
     * Keeps the locator for the line numbers in getLineInfo and passes it on to the base filter.
     */
    public void setDocumentLocator(Locator locator) {
        this.locator = locator;
        super.setDocumentLocator(locator);
    }
}
