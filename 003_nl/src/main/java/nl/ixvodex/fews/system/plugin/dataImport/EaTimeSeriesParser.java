/*
 * Reads EA time series XML through SAX callbacks and forwards one header per SetofValues and one
 * value per Value element to a TimeSeriesContentHandler. Parsing runs in passes. beforeFirstPass
 * resets the pass counter and the collected comments, each parse call increments the counter, and
 * isExtraPassRequired asks for another pass until two have run. Pass 1 only collects Comment
 * elements with their time periods. Pass 2 emits headers and values and attaches to each value the
 * comments whose period contains its time; with useOldStyle set, headers and values are emitted on
 * every pass. Nesting is tracked with the inStation and inSetofValues flags, and element text
 * builds up in headerItem while catchValue or catchComment is set.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.xml.validation.Schema;

import nl.ixvodex.util.ClasspathSchemaFactory;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MultiPass;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SchemaProvider;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Parser for files in EA-EXtend data exchange format.
 */
public class EaTimeSeriesParser extends XMLFilterImpl implements TextParser<TimeSeriesContentHandler>, SchemaProvider, MultiPass {

    private static final Logger log = LogManager.getLogger();

    private static final float MISSINGVALUE = Float.NaN;                   // Missing value in source file (and translated to FEWS missing value NaN)

    /**
     * Separates parameter and station in the keys of parameterStationValueSet, so parameter "Q" at
     * station "S1" gives the key "Q$S1".
     */
    private static final char DELIMITER = '$';

    //Parser variables
    private FastDateFormat dateTimeFormat = null;

    /**
     * Attribute names for flags; startElement reads only the first one, "flag1", as the flag of a
     * value.
     */
    private String[] flagElements = {"flag1", "flag2", "flag3", "flag4", "flag5", "flag6", "flag7", "flag8", "flag9", "flag10"};

    //Timeseries variables
    private boolean inStation;
    private boolean inSetofValues;
    private boolean catchValue;
    private boolean catchComment;
    /**
     * Never reset, so at most one format error is logged over the lifetime of the parser instance,
     * across passes.
     */
    private boolean numberFormatErrorDetected = false;     //is set when a wrong number format is found. Prevents logging of further format errors.

    private String stationReference;
    private String parameter;
    private String qualifier;
    private String unitType;
    private TimeStep timeStep;
    /**
     * Time of the current Value in epoch milliseconds; it is set in startElement and read again in
     * endElement to look up comments.
     */
    private long time = Long.MIN_VALUE;
    private String headerItem;
    /**
     * Counts SetofValues blocks per parameter and station pair; the stored count is the ensemble
     * member index of the latest header for that pair.
     */
    private final Map<Object, Integer> parameterStationValueSet = new HashMap<Object, Integer>();

    private TimeSeriesContentHandler timeSeriesContentHandler = null;

    /**
     * Cleared after the first startElement and never set again, so the root element check runs
     * once per parser instance.
     */
    private boolean firstElement = true;
    /**
     * Incremented by each parse call and reset by beforeFirstPass; 1 is the comment-collecting
     * pass and 2 the value pass.
     */
    private int passCount = 0;
    /**
     * Comments gathered in pass 1 with their periods, read by getComments while values are
     * emitted.
     */
    private ArrayList<EaComment> comments;
    private EaComment currentComment;

    /**
     * When true, headers and values are emitted in whichever pass is running instead of only in
     * pass 2.
     */
    private boolean useOldStyle = false;

    public EaTimeSeriesParser() {
        this.inStation = false;
        this.inSetofValues = false;
        // With this handler in place, the super.error calls in the callbacks throw and end the
        // parse instead of letting it continue.
        setErrorHandler(new ParseErrorHandler());
        comments = new ArrayList<>();
    }

    /**
     * Parses the given line-reader and forwards the parsed header and values to the given content handler.
     *
     * @param reader input to parse
     * @throws Exception when anything goes wrong
     */
    @Override
    public void parse(final LineReader reader, final String sourceName, final TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        this.timeSeriesContentHandler = timeSeriesContentHandler;
        // Dates and times are parsed as separate yyyy-MM-dd and HH:mm:ss strings in the handler's
        // default time zone.
        this.dateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd", "HH:mm:ss", timeSeriesContentHandler.getDefaultTimeZone(), Locale.UK, this.dateTimeFormat);
        this.dateTimeFormat.setLenient(true);
        // Reset for each pass so flags left by an earlier pass do not carry into this one.
        inStation = false;
        inSetofValues = false;
        catchValue = false;
        // Because the counter rises here, the first parse after beforeFirstPass is pass 1 and the
        // second is pass 2.
        passCount++;
        XmlUtils.parse(reader, sourceName, this);
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        // SAX may deliver one text node in several chunks. Each chunk is appended untrimmed to
        // headerItem, so spaces at chunk edges are kept.
        String s = new String(ch, start, length);
        if ((catchValue || catchComment) && s.length() > 0) {
            headerItem = headerItem.concat(s);
        }
    }

    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes attributes) throws SAXException {

        if (inStation) {

            if (inSetofValues) {

                // Comments are collected only in pass 1, even in old style, so that in pass 2 a
                // value can receive comments that appear later in the file.
                if ((passCount==1) && localName.equals("Comment")) {

                    currentComment = new EaComment();

                    final String startDate = attributes.getValue("startDate");
                    final String startTime = attributes.getValue("startTime");

                    final String endDate = attributes.getValue("endDate");
                    final String endTime = attributes.getValue("endTime");

                    // If either boundary cannot be parsed, the comment falls back to Period.NEVER,
                    // and its text is still captured.
                    try {
                        final long startMillis = dateTimeFormat.parseToMillis(startDate, startTime);
                        final long endMillis = dateTimeFormat.parseToMillis(endDate, endTime);
                        currentComment.period = new Period(startMillis, endMillis);
                    } catch (Exception e) {
                        log.warn("Incorrect comment period %s", e.getMessage());
                        currentComment.period = Period.NEVER;
                    }
                    catchComment = true;
                    headerItem = "";
                }

                // A missing time defaults to midnight, and an absent flag1 attribute gives flag 0
                // through getFlag.
                if (( useOldStyle || passCount==2 ) && localName.equals("Value")) {

                    final String date = attributes.getValue("date");
                    String timeText = attributes.getValue("time");
                    final String flagText = attributes.getValue(flagElements[0]);
                    if (timeText == null) {
                        timeText = "00:00:00";
                    }

                    if (date == null) {
                        super.error(new SAXParseException("Attribute date is missing", null));
                    }
                    try {
                        time = dateTimeFormat.parseToMillis(date, timeText);
                    } catch (ParseException e) {
                        super.error(new SAXParseException("Incorrect data time format", null, e));
                    }
                    // Value text is collected from here until endElement, where it is parsed and
                    // applied.
                    catchValue = true;
                    headerItem = "";

                    // Time and flag are set now; the comment and the value follow in endElement,
                    // before applyCurrentFields commits the record.
                    timeSeriesContentHandler.setTime(time);
                    final int flag = getFlag(flagText);
                    timeSeriesContentHandler.setFlag(flag);
                }

            } else if (localName.equals("SetofValues")) {

                inSetofValues = true;

                // The header is built only in the emitting pass, so pass 1 does not add to the
                // ensemble counts.
                if ((useOldStyle || passCount==2 )) {

                    parameter = attributes.getValue("parameter");
                    if (parameter == null) {
                        super.error(new SAXParseException("Attribute 'parameter' is missing", null));
                    }

                    qualifier = attributes.getValue("qualifier");

                    unitType = attributes.getValue("units");
                    if (unitType == null) {
                        super.error(new SAXParseException("Attribute 'eaUnits' is missing", null));
                    }

                    final String periodText = attributes.getValue("period");
                    if (periodText == null) {
                        super.error(new SAXParseException("Attribute 'period' is missing", null));
                    }

                    // A period that parseEaTimeStep returns as Long.MIN_VALUE becomes an irregular
                    // time step; otherwise the equidistant step is anchored on the optional
                    // startDate and startTime.
                    final Long eaTimeStep = EaTimeSeriesImportUtil.parseEaTimeStep(periodText);
                    if (eaTimeStep == Long.MIN_VALUE) {
                        timeStep = IrregularTimeStep.INSTANCE;
                        if (log.isDebugEnabled()) {
                            log.debug("Timestep '%s' cannot be parsed to the equidistant timestep, IrregularTimeStep wil be used.", periodText);
                        }
                    }
                    else {
                        final String startDate = attributes.getValue("startDate");
                        final String startTime = attributes.getValue("startTime");
                        final long parseStartTimeText = parseStartTimeText(startDate, startTime);

                        timeStep = EaTimeSeriesImportUtil.initiateEaTimeStep(eaTimeStep, parseStartTimeText, periodText, startDate, startTime, log);
                    }

                    final TimeSeriesHeader header = createTimeSeriesHeader();
                    timeSeriesContentHandler.setNewTimeSeriesHeader(header);
                }

            }


        } else if (localName.equals("Station")) {
            inStation = true;

            stationReference = attributes.getValue("stationReference");
            if (stationReference == null) {
                super.error(new SAXParseException("Attribute 'stationReference' is missing", null));
            }
        }

        if (firstElement && !localName.equals("EATimeSeriesDataExchangeFormat")) {
            log.warn("Element 'EATimeSeriesDataExchangeFormat' is missing ! Please check whether the EA xml file is really supplied.");
        }

        firstElement = false;

    }

    /**
     * Turns the optional start date and time into epoch millis. No date gives Long.MIN_VALUE, with
     * a warning if a time was given alone. A missing time means midnight. An unparsable pair logs
     * a warning and also gives Long.MIN_VALUE.
     */
    private long parseStartTimeText(final String startDate, String startTime) {
        if (startDate == null) {
            if (startTime != null) {
                log.warn("Element 'startTime' is specified, however element 'startDate' missing !");
            }
            return Long.MIN_VALUE;
        }

        if (startTime == null) {
            startTime = "00:00:00";
        }

        long result = Long.MIN_VALUE;
        try {
            result = dateTimeFormat.parseToMillis(startDate, startTime);
        } catch (ParseException e) {
            log.warn("Incorrect data time format: %s %s %s", startDate, startTime, e);
        }
        return result;
    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        // Each closing tag checks its matching open flag and reports an error when the element was
        // never opened.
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
        } else if (localName.equals("Comment")) {
            // The collected text is trimmed, so whitespace around the comment is dropped before it
            // is stored.
            if ( (passCount==1) && catchComment ) {
                currentComment.comment = headerItem.trim();
                this.comments.add(currentComment);
                currentComment = null;
            }
            catchComment = false;
        } else if (localName.equals("Value")) {

            // Comments are looked up by the time set in startElement, then the value text is
            // parsed and the record is committed.
            if (( useOldStyle || passCount==2 ) && catchValue) {
                final String comments = getComments(time);
                timeSeriesContentHandler.setComment(comments);

                timeSeriesContentHandler.setValue(parseFloatValue(headerItem));
                timeSeriesContentHandler.applyCurrentFields();
            }
            catchValue = false;
        }
    }

    /**
     * Joins with ";" the texts of all collected comments whose period contains the timestamp,
     * skipping missing texts. Two matching comments "A" and "B" give "A;B", and no match gives
     * null.
     */
    private String getComments(final long timestamp) {
        final StringJoiner joiner = StringJoiner.newSkipMissing(";");
        for (final EaComment comment: this.comments) {
            if ( comment.period.contains(timestamp)) {
                joiner.add(comment.comment);
            }
        }

        return joiner.length() > 0 ? joiner.toString() : null;
    }

    /**
     * Returns 0 when the flag attribute is absent; a non-integer text such as "x" throws directly
     * instead of going through the error handler.
     */
    private int getFlag(final String flagText) throws SAXParseException {
        int flag;
        if (flagText == null) flag = 0;   //No error throwed, since flags will be absent for some timeseries.
        else {
            try {
                flag = Integer.parseInt(flagText);
            } catch (NumberFormatException e) {
                throw new SAXParseException("Flag should be an integer " + flagText, null);
            }
        }
        return flag;
    }

    /**
     * Trims and parses the text. An unparsable value becomes NaN instead of failing the import,
     * and only the first such failure is logged.
     */
    private float parseFloatValue(final String text) {
        if (text == null) return Float.NaN;
        else {
            float parseFloat;
            try {
                parseFloat = TextUtils.parseFloat(text.trim());
            } catch (NumberFormatException e) {
                parseFloat = Float.NaN;
                if (!numberFormatErrorDetected) {
                    numberFormatErrorDetected = true;
                    log.error("Wrong number format,check value-format in whole file! First wrong format -  %s", e);
                }
            }
            return parseFloat;
        }

    }

    /**
     * Builds the header from the current station and SetofValues attributes; the qualifier is
     * always a one-element array, even when it is null.
     */
    private TimeSeriesHeader createTimeSeriesHeader() {
        final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        header.setLocationId(stationReference);
        header.setParameterId(parameter);
        header.setUnit(unitType);
        header.setQualifierIds(new String[]{qualifier});
        header.setTimeStep(timeStep);
        // The ensemble index counts repeats of the same parameter and station: the first block for
        // Q at S1 gets 1, a second gets 2, a third gets 3.
        Integer ensembleMemberIndex = 1;
        final String key = parameter + DELIMITER + stationReference; //Create one key for combination parameter+stationReference
        final Object previous = parameterStationValueSet.get(key);
        if (previous != null) {
            int index = (Integer) previous;
            index++;
            ensembleMemberIndex = index;
        }
        parameterStationValueSet.put(key, ensembleMemberIndex);
        header.setEnsembleMemberIndex(ensembleMemberIndex);
        return header;
    }

    /**
     * Loads the XSD from the templates folder on the classpath relative to this class, building a
     * new factory on every call.
     */
    @Override
    public Schema getSchema() throws SAXException {
        return new ClasspathSchemaFactory(EaTimeSeriesParser.class, "/nl/ixvodex/fews/system/plugin/dataImport/templates/")
                .getSchema("EATimeSeriesDataExchangeFormat.xsd");
    }

    /**
     * Must run before a new series of passes: restarting the counter at 0 makes the next parse
     * pass 1, and a fresh list drops comments from earlier input.
     */
    public void beforeFirstPass() {
        passCount = 0;
        comments = new ArrayList<>();
    }

    /**
     * True after zero or one parse calls since beforeFirstPass, so two passes are requested in
     * total.
     */
    public boolean isExtraPassRequired() {
        return passCount < 2;
    }

    public void setUseOldStyle(final boolean useOldStyle) {
        this.useOldStyle = useOldStyle;
    }

    /**
     * Only error is overridden; warnings and fatal errors keep the DefaultHandler behaviour.
     */
    private static class ParseErrorHandler extends DefaultHandler {
        @Override
        public void error(final SAXParseException e) throws SAXException {
            throw e;
        }
    }

    /**
     * A comment text together with the period it applies to; values whose time falls in that
     * period receive the text.
     */
    private static class EaComment {

        String comment;
        Period period;

    }


}
