/*
 * Streams one station's response table with StAX and reports flow, level and rainfall values for
 * each record to the content handler. The constructor builds three headers, keyed by parameter
 * name, which all carry the station id taken from the request URL. parse requires a DataTable
 * root, skips its first child and walks each DadosHidrometereologicos record inside
 * DocumentElement. For each record it reads a timestamp, then Vazao, Nivel and Chuva in that fixed
 * order. Most steps move the reader by position rather than by name, so the record layout must
 * match those moves exactly.
 */
package nl.ixvodex.timeseriesparsers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.XmlParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static javax.xml.stream.XMLStreamConstants.END_ELEMENT;
import static javax.xml.stream.XMLStreamConstants.START_DOCUMENT;
import static javax.xml.stream.XMLStreamConstants.START_ELEMENT;

public class UyAnaXmlParser implements XmlParser<TimeSeriesContentHandler> {

    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    private XMLStreamReader reader = null;
    /**
     * The source puts a space between date and time. parseMember replaces it with T so the text
     * matches this pattern.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    private static final String DadosHidrometereologicos = "DadosHidrometereologicos";
    private static final String VAZAO = "Vazao";
    private static final String NIVEL = "Nivel";
    private static final String CHUVA = "Chuva";
    /**
     * Filled once in the constructor; the same three header objects are reused for every record.
     */
    private final Map<String, DefaultTimeSeriesHeader> timeSeriesHeaderMap = new HashMap<>();
    private static final Logger log = LogManager.getLogger();

    UyAnaXmlParser(String id) {
        final DefaultTimeSeriesHeader flowTimeSeriesHeader = new DefaultTimeSeriesHeader();
        flowTimeSeriesHeader.setParameterId(VAZAO);
        flowTimeSeriesHeader.setLocationId(id);
        timeSeriesHeaderMap.put(VAZAO, flowTimeSeriesHeader);
        final DefaultTimeSeriesHeader waterLevelTimeSeriesHeader = new DefaultTimeSeriesHeader();
        waterLevelTimeSeriesHeader.setParameterId(NIVEL);
        waterLevelTimeSeriesHeader.setLocationId(id);
        timeSeriesHeaderMap.put(NIVEL, waterLevelTimeSeriesHeader);
        final DefaultTimeSeriesHeader rainfallTimeSeriesHeader = new DefaultTimeSeriesHeader();
        rainfallTimeSeriesHeader.setParameterId(CHUVA);
        rainfallTimeSeriesHeader.setLocationId(id);
        timeSeriesHeaderMap.put(CHUVA, rainfallTimeSeriesHeader);
    }

    @Override
    public void parse(XMLStreamReader reader, String s, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
        this.reader = reader;
        this.timeSeriesContentHandler = timeSeriesContentHandler;
        dateFormat.setTimeZone(timeSeriesContentHandler.getDefaultTimeZone());
        parse();
    }

    private void parse() throws Exception {
        // The reader must be positioned at the start of the document, or require throws.
        reader.require(START_DOCUMENT, null, null);

        // move to the root element
        reader.nextTag();

        if (isLocalName("DataTable")) {
            parseCollection();
        } else {
            // Any root other than DataTable is rejected with an exception, not skipped.
            throw new UnsupportedOperationException("Parsing of " + reader.getLocalName() + " not supported!");
        }
    }

    /**
     * The root's first child is skipped whole, leaving the reader on the next tag. Two further tag
     * moves then reach the first record inside DocumentElement.
     */
    private void parseCollection() throws XMLStreamException {
        reader.nextTag();
        skipCurrentElement(reader.getLocalName());
        reader.nextTag();
        reader.nextTag();

        // parse each DadosHidrometereologicos member, skip other elements
        while (isNotEndElement()) {
            // skipCurrentElement leaves the reader on the tag after the skipped element, so the
            // loop condition stays valid.
            if (isLocalName(DadosHidrometereologicos)) parseMember();
            else skipCurrentElement(reader.getLocalName());
        }
        // Records must be closed by DocumentElement's end tag, or require throws.
        checkCorrectEndElement("DocumentElement");

        // skip the closing elements
        reader.nextTag();
        reader.nextTag();
    }

    /**
     * The timestamp is the text of the record's second child. The two next() moves assume the
     * first child holds exactly one text node.
     */
    private void parseMember() throws XMLStreamException {
        reader.nextTag();
        reader.next();
        reader.next();
        reader.nextTag();
        reader.next();
        String timeStampString = reader.getText().trim().replace(" ", "T");
        try {
            // The time is set before any value, so all three values of this record are stored at
            // this time.
            timeSeriesContentHandler.setTime(dateFormat.parse(timeStampString).getTime());
        } catch (ParseException e) {
            log.warn(String.format("Could not parse time string: %s, skipping current time step.", timeStampString));
            // On a bad timestamp, the three value elements are passed with start, text and end
            // moves; an empty element is already on its end tag after the text move. The reader
            // ends on the next record or the closing tag, as in the normal path.
            reader.nextTag();
            for (int i = 0; i < 3; i++) {
                reader.nextTag();
                reader.next();
                if (isNotEndElement()) reader.nextTag();
            }
            reader.nextTag();
            reader.nextTag();
            return;
        }
        // Moves from the timestamp text to its end tag, so parseValue's first nextTag lands on the
        // Vazao start tag.
        reader.nextTag();
        parseValue(VAZAO);
        parseValue(NIVEL);
        parseValue(CHUVA);
        // The reader goes from the Chuva end tag to the record end, then to the next record or to
        // DocumentElement's end.
        reader.nextTag();
        reader.nextTag();
    }

    private void parseValue(String id) throws XMLStreamException {
        reader.nextTag();
        checkCorrectStartElement(id);
        reader.next();
        // The handler holds one current header, so it is switched before each value.
        timeSeriesContentHandler.setTimeSeriesHeader(timeSeriesHeaderMap.get(id));
        // After next(), an empty element is already on its end tag; otherwise the reader is on the
        // text.
        if (isNotEndElement()){
            timeSeriesContentHandler.setValue(parseFloatValue(reader.getText()));
            if (!(timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()
                    || timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())) {
                    // save value
                    timeSeriesContentHandler.applyCurrentFields();
            }
            // Moves from the text to the end tag, so both branches leave the reader on the
            // element's end tag.
            reader.nextTag();
        } else {
            // An empty element is still recorded, as NaN, so the missing value appears at this
            // time step.
            timeSeriesContentHandler.setValue(Float.NaN);
            if (!(timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()
                || timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())) {
                // save value
                timeSeriesContentHandler.applyCurrentFields();
            }
        }
    }

    private boolean isLocalName(final String name) {
        return TextUtils.equals(reader.getLocalName(), name);
    }

    private void checkCorrectStartElement(final String name) throws XMLStreamException {
        reader.require(START_ELEMENT, null, name);
    }

    private void checkCorrectEndElement(final String name) throws XMLStreamException {
        reader.require(END_ELEMENT, null, name);
    }

    private void skipCurrentElement(final String name) throws XMLStreamException {
        // Does nothing when the current element has a different name. Otherwise it reads up to
        // that name's end tag and moves past it.
        if (!isLocalName(name)) return;
        while (reader.getEventType() != END_ELEMENT || !isLocalName(name)) reader.next();
        reader.nextTag();
    }

    private boolean isNotEndElement() {
        return reader.getEventType() != END_ELEMENT;
    }

    private static float parseFloatValue(String value) {
        // Matches Trace with any case and surrounding spaces and stores it as 0.01. Text that is
        // not a number is logged and becomes NaN.
        if ("Trace".equalsIgnoreCase(value.trim())) return 0.01f;
        try {
            return Float.parseFloat(value);
        } catch (final NumberFormatException e) {
            log.warn(String.format("Could not parse float value %s", value));
            return Float.NaN;
        }
    }
}
