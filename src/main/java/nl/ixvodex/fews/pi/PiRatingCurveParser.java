/*
 * Reads a PI RatingCurves XML document with a StAX cursor and emits one content-handler event per
 * ratingCurve element. parse checks the root, sets up a strict date parser in the file's or the
 * handler's zone, and then loops over the children. Each ratingCurve goes to parseRatingCurve and
 * every other element is skipped. The private helpers all share the reader, file name, handler and
 * date format held in fields. Each helper expects the reader on a given element and leaves it on a
 * documented tag, so the calling loops stay in step.
 */
package nl.ixvodex.fews.pi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.fews.system.plugin.dataImport.TimeSeriesImportContentHandler;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

/**
 * Reads a PI RatingCurves document, as PiRatingCurveSerializer writes it: per "ratingCurve" a
 * header (locationId, startDate, stageUnit, dischargeUnit) and a table of rows with a stage and a
 * discharge attribute. Every curve is passed to the content handler as a series without parameter
 * at its location, with one event at the start date. The stages and discharges reach a
 * TimeSeriesImportContentHandler as rating curve values; other handlers only get the header and
 * time. Dates are read in the file's timeZone element, else in the handler's default time zone.
 */
public class PiRatingCurveParser implements XmlParser<TimeSeriesContentHandler> {

    /**
     * These fields hold the state of one parse call, so one instance cannot run two parses at
     * once; the finally block clears the reader and handler afterwards.
     */
    private XMLStreamReader reader = null;
    private String virtualFileName = null;
    private TimeSeriesContentHandler contentHandler = null;
    private SimpleDateFormat dateTimeFormat = null;

    @Override
    public void parse(XMLStreamReader reader, String virtualFileName, TimeSeriesContentHandler contentHandler) throws Exception {
        this.reader = reader;
        this.virtualFileName = virtualFileName;
        this.contentHandler = contentHandler;
        try {
            // nextTag passes over the prolog, whitespace and comments up to the root start
            // element; require throws if that root is not RatingCurves.
            reader.nextTag();
            reader.require(XMLStreamConstants.START_ELEMENT, null, "RatingCurves");
            reader.nextTag();
            TimeZone timeZone = PiParserUtils.parseTimeZone(reader);
            if (timeZone == null) timeZone = contentHandler.getDefaultTimeZone();
            dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            dateTimeFormat.setTimeZone(timeZone);
            // With a non-lenient format, out-of-range fields such as a day 30 in February throw
            // instead of rolling over into the next month.
            dateTimeFormat.setLenient(false);
            // Each branch must leave the reader on the next tag: a start element of a sibling, or
            // the end of RatingCurves, which ends the loop.
            while (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
                if (TextUtils.equals(reader.getLocalName(), "ratingCurve")) {
                    parseRatingCurve();
                } else {
                    skipToEnd();
                    reader.nextTag();
                }
            }
            reader.require(XMLStreamConstants.END_ELEMENT, null, "RatingCurves");
        } finally {
            this.reader = null;
            this.contentHandler = null;
        }
    }

    /**
     * Reader on the ratingCurve start element; leaves it on the tag after its end element.
     */
    private void parseRatingCurve() throws Exception {
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
        // Long.MIN_VALUE marks a curve without startDate, and the check after the curve has been
        // read turns that into an error.
        long startTime = Long.MIN_VALUE;
        // A curve without a table passes empty stage and discharge arrays rather than null.
        float[] stages = FloatArrayUtils.EMPTY_ARRAY;
        float[] discharges = FloatArrayUtils.EMPTY_ARRAY;
        reader.nextTag();
        while (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
            String name = reader.getLocalName();
            if (TextUtils.equals(name, "header")) {
                reader.nextTag();
                while (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
                    switch (reader.getLocalName()) {
                        case "locationId":
                            // getElementText leaves the reader on the element's end tag, which is
                            // where the nextTag below expects it.
                            header.setLocationId(reader.getElementText().trim());
                            break;
                        case "startDate":
                            // startDate carries its value in date and time attributes rather than
                            // text, so the element still has to be skipped to its end after
                            // parsing.
                            startTime = parseDateTime();
                            skipToEnd();
                            break;
                        case "stageUnit":
                            header.setRatingCurveStageUnit(reader.getElementText().trim());
                            break;
                        case "dischargeUnit":
                            header.setRatingCurveDischargeUnit(reader.getElementText().trim());
                            break;
                        default:
                            skipToEnd();
                    }
                    reader.nextTag();
                }
                reader.require(XMLStreamConstants.END_ELEMENT, null, "header");
            } else if (TextUtils.equals(name, "table")) {
                int count = 0;
                reader.nextTag();
                while (reader.getEventType() == XMLStreamConstants.START_ELEMENT) {
                    if (TextUtils.equals(reader.getLocalName(), "row")) {
                        // The arrays double when full, starting at 16: the 17th row grows them
                        // from 16 to 32. Discharges is resized to the same length as stages so
                        // both share one index.
                        if (count == stages.length) {
                            stages = FloatArrayUtils.resize(stages, Math.max(16, count * 2));
                            discharges = FloatArrayUtils.resize(discharges, stages.length);
                        }
                        stages[count] = parseFloat("stage");
                        discharges[count] = parseFloat("discharge");
                        count++;
                    }
                    // Runs for every element in the table, so rows are consumed and elements that
                    // are not rows are ignored.
                    skipToEnd();
                    reader.nextTag();
                }
                reader.require(XMLStreamConstants.END_ELEMENT, null, "table");
                // Trims to the rows read: 20 rows leave arrays of 32 trimmed to 20.
                stages = FloatArrayUtils.resize(stages, count);
                discharges = FloatArrayUtils.resize(discharges, count);
            } else {
                skipToEnd();
            }
            reader.nextTag();
        }
        reader.require(XMLStreamConstants.END_ELEMENT, null, "ratingCurve");
        // Moves past the ratingCurve end tag, as the loop in parse requires.
        reader.nextTag();

        // The missing start date is only reported after the whole curve has been consumed, and the
        // message names the location read so far.
        if (startTime == Long.MIN_VALUE) throw new Exception("startDate missing in rating curve of " + header.getLocationId() + " in " + virtualFileName);
        contentHandler.setNewTimeSeriesHeader(header);
        // A rejected series or time returns before applyCurrentFields, so no event is emitted for
        // that curve.
        if (contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) return;
        contentHandler.setTime(startTime);
        if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) return;
        if (contentHandler instanceof TimeSeriesImportContentHandler) {
            TimeSeriesImportContentHandler importContentHandler = (TimeSeriesImportContentHandler) contentHandler;
            importContentHandler.setRatingCurveStageValues(stages);
            importContentHandler.setRatingCurveDischargeValues(discharges);
        }
        contentHandler.applyCurrentFields();
    }

    private float parseFloat(String attributeName) throws Exception {
        String text = reader.getAttributeValue(null, attributeName);
        // A row without the attribute throws rather than storing a default value; the value is
        // trimmed before Float.parseFloat.
        if (text == null) throw new Exception(attributeName + " attribute missing in row in " + virtualFileName);
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            throw new Exception("Invalid " + attributeName + ' ' + text + " in " + virtualFileName, e);
        }
    }

    private long parseDateTime() throws Exception {
        String date = reader.getAttributeValue(null, "date");
        String time = reader.getAttributeValue(null, "time");
        if (date == null || time == null)
            throw new Exception("date or time attribute missing in " + reader.getLocalName() + " in " + virtualFileName);
        // Joins the date and time attributes with one space to match the pattern yyyy-MM-dd
        // HH:mm:ss, which is read in the zone chosen in parse.
        String text = date.trim() + ' ' + time.trim();
        try {
            return dateTimeFormat.parse(text).getTime();
        } catch (ParseException e) {
            throw new Exception("Invalid date time " + text + " in " + virtualFileName, e);
        }
    }

    /**
     * Reader on a start element; leaves it on the matching end element.
     */
    private void skipToEnd() throws Exception {
        // Counts nesting from the current start element. For <a><b/></a> starting on a, the depth
        // goes 1, 2 at b's start, 1 at b's end and 0 at a's end, where the reader stops.
        int depth = 1;
        while (depth > 0) {
            int event = reader.next();
            if (event == XMLStreamConstants.START_ELEMENT) depth++;
            else if (event == XMLStreamConstants.END_ELEMENT) depth--;
        }
    }
}
