/*
 * Fetches observations from an SOS web service and turns the XML responses into time series values
 * for a TimeSeriesContentHandler. Callers first supply the wanted headers and, optionally, a
 * period. The URL overload of parse then builds one GetObservation document per header, posts each
 * in turn, and streams each response through this object acting as a SAX filter. startElement,
 * characters and endElement keep the current location, parameter, unit, time and value in instance
 * fields. Each closing om:Measurement pushes a fresh header plus one time/value pair to the
 * handler. Because parse state lives in fields, an instance handles one stream at a time.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * A FEWS parserDescriptor to parse SWE GetObservationResponses.
 * 
 * The generated timeseries have these id's: - locationId: taken from the
 * om:Procedure element - parameterId: taken from the om:observedProperty
 * element - externalParameterQualifier: the offering of the request (the first
 * qualifier of the configured header) - unit: the unit specified in the
 * response.
 * One request is sent for each configured header.
 */

public class SweTimeSeriesParser extends XMLFilterImpl implements ServerParser<TimeSeriesContentHandler>,
        TimeSeriesHeadersConsumer, PeriodConsumer, TextParser<TimeSeriesContentHandler> {
    private static final Logger log = Logger.getLogger(SweTimeSeriesParser.class);

    private static final String ENCODING = "UTF-8";

    /**
     * Pattern with a numeric zone offset (Z). It is made non-lenient in the constructor and is
     * used both to format request periods and to parse response timestamps.
     */
    private DateFormat sweCellDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    /**
     * When null, requests carry no eventTime filter.
     */
    private Period period;
    private URL url;

    // fields to register state during parsing (hence instance variables)
    private String currentLocation;
    private String currentParameter;
    private String currentParameterQualifier;
    /**
     * Epoch milliseconds of the last parsed TimePosition. It is reused by every following
     * Measurement until another time element arrives.
     */
    private long currentTime;
    private String currentTimeStr;
    private String currentUnit;
    private Float currentValue;
    private String currentValueStr;
    /**
     * These flags route character data in characters(): startElement sets them and endElement
     * clears them.
     */
    private boolean timeExpected;
    private boolean valueExpected;
    /**
     * Taken from the ows:Exception attribute and reported once the exception text arrives.
     */
    private String exceptionCode;
    private String exceptionText;
    private boolean exceptionTextExpected;
    /**
     * Must be set before the URL overload of parse runs, since building requests reads
     * headers.length.
     */
    private TimeSeriesHeader[] headers = null;

    /**
     * Synchronized wrapper for {@link SimpleDateFormat} parse
     */
    private synchronized Date parseSweDate(String date) throws ParseException {
        // SimpleDateFormat is not thread-safe, so parsing and formatting go through these methods,
        // which hold the instance lock.
        return sweCellDateFormat.parse(date);
    }

    private synchronized String formatSweDate(Date date) {
        return sweCellDateFormat.format(date);
    }

    /**
     * Creates a new parserDescriptor instance.
     */
    public SweTimeSeriesParser() {
        // Non-lenient parsing makes out-of-range fields such as month 13 raise ParseException
        // instead of rolling over into the next month.
        sweCellDateFormat.setLenient(false);
    }

    /**
     * Explicitly sets the list of header objects this parserDescriptor should try to
     * parse.
     * 
     */
    @Override
    public void setTimeSeriesHeaders(final TimeSeriesHeader[] timeSeriesHeaders) {
        headers = timeSeriesHeaders;
    }

    @Override
    public void setPeriod(final Period period) {
        this.period = period;
    }

    @Override
    public void parse(final LineReader reader, final String virtualFileName,
            final TimeSeriesContentHandler contentHandler) throws Exception {
        // This overload only installs the handler and parses. It does not touch the date format's
        // time zone, so a direct call uses whatever zone was set earlier, or the JVM default.
        timeSeriesContentHandler = contentHandler;
        XmlUtils.parse(reader, virtualFileName, this);
    }

    @Override
    public void parse(final URL url, final String username, final String password,
            final TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {

        this.url = url;
        String strUrl = url.toString();

        if (log.isDebugEnabled()) {
            log.debug("Swe parsing started on url " + strUrl);
        }
        long start = System.currentTimeMillis();

        // make the content handler accessible to sax filter callbacks
        this.timeSeriesContentHandler = timeSeriesContentHandler;
        // This zone decides how period boundaries are written into requests; parsed timestamps
        // take their offset from the text itself.
        sweCellDateFormat.setTimeZone(this.timeSeriesContentHandler.getDefaultTimeZone());
        // one request per header
        ArrayList<String[]> list = createRequestList();
        for (int i = 0; i < list.size(); i++) {
            String[] strs = list.get(i);
            performRequest(strUrl, strs[0], strs[1]);
        }
        if (log.isDebugEnabled()) {
            log.debug("Swe parsing on url " + strUrl + "succeeded in " + (System.currentTimeMillis() - start)
                    + " milliseconds");
        }
    }

    private String getRequestPeriod(final Period period) {
        // Builds the eventTime filter; both bounds are formatted with the same pattern that is
        // used for parsing responses.
        String eventStr = "<eventTime>\n" + "<ogc:T_During>\n"
                + "<ogc:PropertyName>urn:ogc:data:time:iso8601</ogc:PropertyName>\n" + "<gml:TimePeriod>\n"
                + "<gml:beginPosition>" + formatSweDate(period.getStartDate()) + "</gml:beginPosition>\n"
                + "<gml:endPosition>" + formatSweDate(period.getEndDate()) + "</gml:endPosition>\n"
                + "</gml:TimePeriod>\n" + "</ogc:T_During>\n" + "</eventTime> ";
        return eventStr;
    }

    private HashMap<String, String> createRequests() throws Exception {

        // put the xml chunks of procedures and properties in here
        String defRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<GetObservation xmlns=\"http://www.opengis.net/sos/0.0\" "
                + "xmlns:ows=\"http://www.opengeospatial.net/ows\" "
                + "xmlns:gml=\"http://www.opengis.net/gml\" xmlns:ogc=\"http://www.opengis.net/ogc\" "
                + "xmlns:om=\"http://www.opengis.net/om/0.0\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.opengis.net/sos/0.0\n"
                + "http://mars.uni-muenster.de/swerep1.0/swe/trunk/sos/0.0.0/sosGetObservation.xsd\" "
                + "service=\"SOS\" version=\"0.0.0\">\n" + "<offering>@OFFERING</offering>\n"
                + "<!-- eventTime is timePeriod with during operator-->\n" + "@PERIOD\n" + "@PROCS\n" + "@PROPS\n"
                + "<responseFormat>" + "text/xml;subtype=\"om/0.0.0\"" + "</responseFormat>\n"
                + "<resultModel>Measurement</resultModel>\n" + "<responseMode>inline</responseMode>\n"
                + "</GetObservation>\n";
        if (headers.length <= 0) {
            throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");
        }
        HashMap<String, StringBuffer[]> offeringMap = new HashMap<String, StringBuffer[]>();

        for (int i = 0; i < headers.length; i++) {

            // make SOS parameter,qualifier
            TimeSeriesHeader header = headers[i];

            String key = header.getQualifierCount() == 0 ? null : header.getQualifierId(0);
            StringBuffer[] bufs = offeringMap.get(key);
            if (bufs == null) {
                bufs = new StringBuffer[] { new StringBuffer(), new StringBuffer() };
                offeringMap.put(key, bufs);
            }
            bufs[0].append("<procedure>" + header.getLocationId() + "</procedure>");
            bufs[1].append("<observedProperty>" + header.getParameterId() + "</observedProperty>");

        }

        HashMap<String, String> requestMap = new HashMap<String, String>();
        Set<String> offeringSet = offeringMap.keySet();
        Iterator<String> iter = offeringSet.iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            String request = defRequest.replaceFirst("@OFFERING", key);
            if (period != null) {
                request = request.replaceFirst("@PERIOD", getRequestPeriod(period));
            } else {
                request = request.replaceFirst("@PERIOD", "");
            }
            request = request.replaceFirst("@PROCS", offeringMap.get(key)[0].toString());
            request = request.replaceFirst("@PROPS", offeringMap.get(key)[1].toString());
            requestMap.put(key, request);
        }

        return requestMap;

    }

    private ArrayList<String[]> createRequestList() throws Exception {

        // put the xml chunks of procedures and properties in here
        String defRequest = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<GetObservation xmlns=\"http://www.opengis.net/sos/0.0\" "
                + "xmlns:ows=\"http://www.opengeospatial.net/ows\" "
                + "xmlns:gml=\"http://www.opengis.net/gml\" xmlns:ogc=\"http://www.opengis.net/ogc\" "
                + "xmlns:om=\"http://www.opengis.net/om/0.0\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.opengis.net/sos/0.0\n"
                + "http://mars.uni-muenster.de/swerep1.0/swe/trunk/sos/0.0.0/sosGetObservation.xsd\" "
                + "service=\"SOS\" version=\"0.0.0\">\n" + "<offering>@OFFERING</offering>\n"
                + "<!-- eventTime is timePeriod with during operator-->\n" + "@PERIOD\n" + "@PROCS\n" + "@PROPS\n"
                + "<responseFormat>" + "text/xml;subtype=\"om/0.0.0\"" + "</responseFormat>\n"
                + "<resultModel>Measurement</resultModel>\n" + "<responseMode>inline</responseMode>\n"
                + "</GetObservation>\n";
        // An empty header array stops the import before any request is sent.
        if (headers.length <= 0) {
            throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");
        }
        ArrayList<String[]> list = new ArrayList<String[]>();

        for (int i = 0; i < headers.length; i++) {
            // make SOS parameter,qualifier
            TimeSeriesHeader header = headers[i];

            // The first qualifier of a header is its offering, so a header without qualifiers
            // cannot be requested and aborts the whole list.
            if (header.getQualifierCount() == 0) {
                throw new Exception("Error in IdMap file: External qualifier  " + header.getParameterId() + " not set. ");
            }
            String key = header.getQualifierId(0);
            // String.replace substitutes literally, so the offering and ids are inserted as
            // written, with no XML escaping.
            String request = defRequest.replace("@OFFERING", key);
            if (period != null) {
                request = request.replaceFirst("@PERIOD", getRequestPeriod(period));
            } else {
                // Without a period the placeholder is removed, so the request has no time filter.
                request = request.replaceFirst("@PERIOD", "");
            }

            request = request.replace("@PROCS", "<procedure>" + header.getLocationId() + "</procedure>");
            request = request.replace("@PROPS", "<observedProperty>" + header.getParameterId() + "</observedProperty>");
            // The offering travels with the request so that performRequest can stamp it on every
            // measurement parsed from that response.
            list.add(new String[] { key, request });

        }
        return list;

    }

    private void performRequest(final String urlStr, final String offering, final String request) throws Exception {

        // Set before parsing because endElement reads it for every om:Measurement in this
        // response.
        currentParameterQualifier = offering;

        // The whole XML document is URL-encoded as UTF-8 and becomes the request body;
        // setDoOutput(true) makes HttpURLConnection send a POST.
        String data = URLEncoder.encode(request, ENCODING);

        URL url = new URL(urlStr);
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw new Exception("Cannot connect to url: " + url, e);
        }
        try {
            conn.setDoOutput(true);
            OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());

            try {
                writer.write(data);
                writer.flush();

                // if connection succeeded do the actual parsing of the 
                // stream while its open.
                LineReader reader;
                try {
                    // The response is decoded as UTF-8 and parsed while the connection is still
                    // open.
                    reader = new LineReader(new InputStreamReader(conn.getInputStream(), ENCODING), "swe server");
                } catch (IOException e) {
                    throw new Exception("Cannot connect to url: " + url, e);
                }
                try {
                    // Reuses the LineReader overload, so responses go through the same SAX
                    // callbacks as file input.
                    parse(reader, urlStr, timeSeriesContentHandler);
                } finally {
                    reader.close();
                }

            }

            finally {
                // The nested finally blocks close the reader, then the writer, then disconnect,
                // even when parsing throws.
                writer.close();
            }

        }

        finally {
            conn.disconnect();
        }

    }

    /**
     * This filter startElement event gives the following filter actions:
     * extract the location , parameter and unit from the om datastructure and
     * process the value and time elements.
     */
    @Override
    public void startElement(final String uri, final String localName, final String qName, final Attributes atts)
            throws SAXException {
        // parse the exceptioncode in case of an error response
        if (qName.compareToIgnoreCase("ows:Exception") == 0) {
            // Element names are compared as qualified names, ignoring case, so matching depends on
            // the response using these exact prefixes. The code is kept until the exception text
            // arrives.
            exceptionCode = atts.getValue("exceptionCode");
            return;
        }

        // the exception text follows in the character data
        if (qName.compareToIgnoreCase("ows:ExceptionText") == 0) {
            exceptionTextExpected = true;
            return;
        }

        // parse the time into current fields when time element encountered
        if (qName.compareToIgnoreCase("gml:TimePosition") == 0) {
            // Cleared here because SAX may deliver the text in several chunks that characters()
            // appends.
            currentTimeStr = "";
            timeExpected = true;
            return;
        }

        // parse the location into current fields when header element encountered
        if (qName.compareToIgnoreCase("om:Procedure") == 0) {
            // The xlink:href attribute value is used unchanged as the location id, and likewise as
            // the parameter id below.
            currentLocation = atts.getValue("xlink:href");
            return;
        }

        // parse the parid into current fields when header element encountered
        if (qName.compareToIgnoreCase("om:observedProperty") == 0) {
            currentParameter = atts.getValue("xlink:href");
            return;
        }

        // parse the unit and value into current fields when value element
        // encountered
        if (qName.compareToIgnoreCase("om:Result") == 0) {
            // The unit comes from the uom attribute; value text collection starts here and ends in
            // endElement.
            currentUnit = atts.getValue("uom");
            currentValueStr = "";
            valueExpected = true;
        }
    }

    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        if (timeExpected) {
            // Appended rather than assigned, because one text node can arrive in several calls.
            currentTimeStr += new String(ch, start, length);
            return;
        } else if (valueExpected) {
            currentValueStr += new String(ch, start, length);
            return;
        } else if (exceptionTextExpected) {
            // The first chunk of exception text aborts parsing at once, so the message may hold
            // only part of the text.
            exceptionText = new String(ch, start, length);
            throw new SAXException("Error received from service. Exceptioncode: " + exceptionCode + " msg: "
                    + exceptionText);
        }

    }

    @Override
    public void endElement(final String uri, final String localName, final String qName) throws SAXException {
        // parse the time string with "00" appended to it
        if (qName.compareToIgnoreCase("gml:TimePosition") == 0) {
            try {
                // Two zeros are appended before parsing, so an offset ending in "+01" becomes
                // "+0100", which the Z pattern accepts.
                Date date = parseSweDate(currentTimeStr + "00");
                currentTime = date.getTime();
            } catch (ParseException e) {
                throw new SAXException("Cannot parse date", e);
            }
            timeExpected = false;
            return;
        }

        // parse value and unit into current fields
        if (qName.compareToIgnoreCase("om:Result") == 0) {

            // Reset for each Result, so empty text leaves null, which is later sent as NaN.
            currentValue = null;
            try {
                if (currentValueStr != null && currentValueStr.length() > 0) {
                    currentValue = TextUtils.parseFloat(currentValueStr);
                }
            } catch (NumberFormatException e) {
                // A malformed number aborts the parse as an unchecked exception.
                throw new RuntimeException(e);
            }
            valueExpected = false;
            return;
        }

        // add header and value object if a measurement closing element is
        // encountered
        if (qName.compareToIgnoreCase("om:Measurement") == 0) {

            // A new header is built for each measurement from the last-seen location, parameter
            // and unit, with the request's offering as its only qualifier.
            DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
            header.setParameterId(currentParameter);
            header.setLocationId(currentLocation);
            header.setQualifierIds(new String[] { currentParameterQualifier });
            header.setUnit(currentUnit);

            timeSeriesContentHandler.setTimeSeriesHeader(header);

            // pass value and time to the content handler
            timeSeriesContentHandler.setTime(currentTime);
            // A missing value is passed on as Float.NaN.
            timeSeriesContentHandler.setValue(currentValue == null ? Float.NaN : currentValue.floatValue());
            // Commits the header, time and value set above as one entry in the handler.
            timeSeriesContentHandler.applyCurrentFields();

            return;
        }
    }

}
