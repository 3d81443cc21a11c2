/*
 * Fetches time series from an OGC Sensor Observation Service by HTTP POST and streams the XML
 * reply into a TimeSeriesContentHandler. The URL-based parse builds one GetObservation body per
 * configured header, using that header's first qualifier as the offering. performRequest posts
 * each body in turn and feeds the reply to the LineReader parse, which runs this class as the SAX
 * handler. startElement, characters and endElement share the current* fields and emit one value
 * per om:Measurement. setTimeSeriesHeaders must be called before the URL parse, and setPeriod can
 * optionally limit the requested span.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Parses the Swe response (opengis) Pi2Fews
 */
public class SweTimeSeriesParser extends XMLFilterImpl implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer, TextParser<TimeSeriesContentHandler> {
	private static final Logger log = LogManager.getLogger();

	private static final String ENCODING = "UTF-8";

	/**
	 * Parses and formats SOS timestamps, where the Z pattern takes numeric offsets such as +0100.
	 * Its zone is reset to the handler's default on each URL parse, so request periods are written
	 * in that zone.
	 */
	private FastDateFormat sweCellDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ssZ", TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Both uses of the shared format go through synchronized methods on this parser instance.
	 */
	private synchronized Date parseSweDate(String date) throws ParseException {
		return sweCellDateFormat.parse(date);
	}

	private synchronized String formatSweDate(Date date) {
		return sweCellDateFormat.format(date);
	}

	/**
	 * Receives every parsed value; both parse methods set it before any XML is read.
	 */
	private TimeSeriesContentHandler timeSeriesContentHandler = null;
	private Period                   period;
	private URL                      url;

	/**
	 * Per-measurement state filled by the SAX callbacks and read when om:Measurement ends. These
	 * fields are not cleared between measurements, so a measurement lacking an element reuses the
	 * previous measurement's value for it.
	 */
	private String currentLocation;
	private String currentParameter;
	/**
	 * Set by performRequest to the qualifier of the request being answered, and stamped on every
	 * header emitted from that response.
	 */
	private String currentParameterQualifier;
	private long   currentTime;
	private String currentTimeStr;
	private String currentUnit;
	private Float  currentValue;
	private String currentValueStr;
	/**
	 * Route characters() text into the time buffer or the value buffer; the time buffer wins if
	 * both flags are set.
	 */
	private boolean timeExpected;
	private boolean valueExpected;

	/**
	 * Filled from ows:Exception and ows:ExceptionText so that the SAXException raised in
	 * characters can report the service error.
	 */
	private String exceptionCode;
	private String exceptionText;
	private boolean exceptionTextExpected;

	/**
	 * Wanted location/parameter/qualifier combinations; createRequestList turns each one into its
	 * own request.
	 */
	private TimeSeriesHeader[] headers = null;

	public SweTimeSeriesParser() {
		sweCellDateFormat.setLenient(false);
	}

	public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
		this.headers = (TimeSeriesHeader[]) ObjectUtils.unsafe(headers);
	}

	public void setPeriod(Period period) {
		this.period = period;
	}

	/**
	 * Hands this object to XmlUtils.parse so the SAX callbacks below push values into the handler;
	 * performRequest calls this once per server response.
	 */
	public void parse(LineReader reader, String name, TimeSeriesContentHandler handler) throws Exception {
		timeSeriesContentHandler = handler;
		XmlUtils.parse(reader, name, this);
	}

	public void parse(URL url, String encoding, String name, TimeSeriesContentHandler handler) throws Exception {
		this.url = url;
		final String urlString = url.toString();
		if (log.isDebugEnabled())log.debug("Swe parsing started on url " + urlString);
		final long t = System.currentTimeMillis();
		timeSeriesContentHandler = handler;
		// From here on, request period timestamps are formatted in the handler's default zone.
		sweCellDateFormat.setTimeZone(timeSeriesContentHandler.getDefaultTimeZone());

		// Requests are sent one after another; an exception from any request skips the remaining
		// ones and propagates to the caller.
		ArrayList<String[]> requests = createRequestList();
		//now start parsing per qualifier:
		for (int i = 0;i< requests.size();i++) {
			String[] parts = requests.get(i);
			performRequest(urlString,parts[0],parts[1]);
		}

		//if you got here without an exception...
		if (log.isDebugEnabled())log.debug("Swe parsing on url " + urlString + "succeeded in " + (System.currentTimeMillis() - t) + " milliseconds");
	}

	/**
	 * Builds the SOS eventTime filter (TM_During over a gml:TimePeriod) from the period's start
	 * and end dates.
	 */
	private String getRequestPeriod(Period p) {
		return "<eventTime>\n" +
				"<ogc:TM_During>\n" +
				"<ogc:PropertyName>urn:ogc:data:time:iso8601</ogc:PropertyName>\n" +
				"<gml:TimePeriod>\n" +
				"<gml:beginPosition>" + formatSweDate(p.getStartDate()) + "</gml:beginPosition>\n" +
				"<gml:endPosition>" + formatSweDate(p.getEndDate()) + "</gml:endPosition>\n" +
				"</gml:TimePeriod>\n" +
				"</ogc:TM_During>\n" +
				"</eventTime> ";
	}

	/**
	 * key is qualifier
	 * value= post body
	 * @return post bodies per qualifier
	 * @throws Exception when no headers are configured
	 */
	private HashMap<String, String> createRequests() throws Exception {
		final String request = "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>\n" +
				"<GetObservation xmlns=\"http://www.opengis.net/sos/1.0\" xmlns:ows=\"http://www.opengeospatial.net/ows\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:om=\"http://www.opengis.net/om/1.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.opengis.net/sos/1.0\nhttp://schemas.opengis.net/sos/1.0.0/sosGetObservation.xsd\" service=\"SOS\" version=\"1.0.0\">\n" +
				"<offering>@OFFERING</offering>\n" +
				"<!-- eventTime is timePeriod with during operator-->\n" +
				"@PERIOD\n" +
				"@PROCS\n" +
				"@PROPS\n" + "<responseFormat>text/xml;subtype=&quot;om/1.0.0&quot;</responseFormat>\n" +
				"<resultModel>om:Measurement</resultModel>\n" +
				"<responseMode>inline</responseMode>\n" +
				"</GetObservation>\n";

		if (headers.length <= 0) {
			throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");
		}
		//make the response post bodies by adding procedure strings (==locationids) and observed properties (==parameter Ids)
		//per offering. We do this by simply strigbuilding, no XML manipulation from @PROCS and @PROPS et cetera
		HashMap<String, StringBuffer[]> qualifierParametersLocations = new HashMap<String, StringBuffer[]>();
		// Groups headers by first qualifier (null when a header has none), appending one procedure
		// element and one observedProperty element per header to that group's two buffers.
		for (int i = 0,len=headers.length; i < len; i++) {
			TimeSeriesHeader h = headers[i];
			String qualifierId = h.getQualifierCount()==0?null:h.getQualifierId(0);
			StringBuffer[] sb = qualifierParametersLocations.get(qualifierId);
			if (sb == null) {
				sb = new StringBuffer[]{new StringBuffer(), new StringBuffer()};
				qualifierParametersLocations.put(qualifierId, sb);
			}
			sb[0].append("<procedure>" + h.getLocationId() + "</procedure>");
			sb[1].append("<observedProperty>" + h.getParameterId() + "</observedProperty>");
		}
		HashMap<String, String> bodies = new HashMap<String, String>();
		for (String qid : qualifierParametersLocations.keySet()) {
			String body = request.replaceFirst("@OFFERING", qid);
			if (period != null) {
				body = body.replaceFirst("@PERIOD", getRequestPeriod(period));
			} else {
				body = body.replaceFirst("@PERIOD", "");
			}
			body = body.replaceFirst("@PROCS", qualifierParametersLocations.get(qid)[0].toString());
			body = body.replaceFirst("@PROPS", qualifierParametersLocations.get(qid)[1].toString());
			bodies.put(qid, body);
		}
		return bodies;
	}

	/**
	 * Generates the different requests
	 * @return list of String[]{qualifier id, request}
	 */
	private ArrayList<String[]> createRequestList() throws Exception {
		// Same GetObservation template as createRequests, except that the responseFormat subtype
		// is written with literal quotes instead of &quot;.
		final String request = "<?xml version=\"1.0\" encoding=\"" + ENCODING + "\"?>\n" +
				"<GetObservation xmlns=\"http://www.opengis.net/sos/1.0\" xmlns:ows=\"http://www.opengeospatial.net/ows\" xmlns:gml=\"http://www.opengis.net/gml\" xmlns:ogc=\"http://www.opengis.net/ogc\" xmlns:om=\"http://www.opengis.net/om/1.0\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.opengis.net/sos/1.0\nhttp://schemas.opengis.net/sos/1.0.0/sosGetObservation.xsd\" service=\"SOS\" version=\"1.0.0\">\n" +
				"<offering>@OFFERING</offering>\n" +
				"<!-- eventTime is timePeriod with during operator-->\n" +
				"@PERIOD\n" +
				"@PROCS\n" +
				"@PROPS\n" + "<responseFormat>text/xml;subtype=\"om/1.0.0\"</responseFormat>\n" +
				"<resultModel>om:Measurement</resultModel>\n" +
				"<responseMode>inline</responseMode>\n" +
				"</GetObservation>\n";

		// An empty header array is rejected up front, so an empty request list is never returned.
		if (headers.length <= 0) {
			throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");
		}
		//make the response post bodies by adding procedure strings (==locationids) and observed properties (==parameter Ids)
		ArrayList<String[]> bodies = new ArrayList<String[]>();
		// One request per header, in header order: a header with parameter P, location L and
		// qualifier Q yields offering Q, procedure L and observedProperty P. A header without a
		// qualifier aborts the whole list, because the qualifier becomes the offering.
		for (int i = 0,len=headers.length; i < len; i++) {
			TimeSeriesHeader h = headers[i];
			if (h.getQualifierCount()==0) {
				throw new Exception("Error in IdMap file: External qualifier  "+h.getParameterId()+" not set. ");
			}
			String qid = h.getQualifierId(0);
			String body = request.replaceFirst("@OFFERING", qid);
			// Without a period the @PERIOD marker is removed, so the request carries no time
			// filter.
			if (period != null) {
				body = body.replaceFirst("@PERIOD", getRequestPeriod(period));
			} else {
				body = body.replaceFirst("@PERIOD", "");
			}
			body = body.replaceFirst("@PROCS", "<procedure>" + h.getLocationId() + "</procedure>");
			body = body.replaceFirst("@PROPS", "<observedProperty>" + h.getParameterId() + "</observedProperty>");
			bodies.add(new String[]{qid,body});
		}
		return bodies;
	}

	private void performRequest(String address, String qualifierId, String requestBody) throws Exception {
		// Set before parsing so that endElement stamps this request's qualifier on each header it
		// emits.
		currentParameterQualifier = qualifierId;

		// The whole XML body is URL-encoded as UTF-8 before it is posted.
		requestBody  = URLEncoder.encode(requestBody, ENCODING);
		HttpURLConnection connection;
		URL u = new URL(address);
		try {
			connection = (HttpURLConnection) u.openConnection();
		} catch (IOException e) {
			throw new Exception("Cannot connect to url: " + u, e);
		}
		try {
			// Connect timeout is 10 000 ms; read timeout is 10 * 60 * 1000 = 600 000 ms, ten
			// minutes.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10 * 60 * 1000);
			connection.setDoOutput(true);

			// The body is written and flushed before the input stream is opened; HttpURLConnection
			// completes the request when the response is first read.
			final OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
			try {
				writer.write(requestBody);
				writer.flush();

				final LineReader reader;
				try {
					reader = new LineReader(new InputStreamReader(connection.getInputStream()), "swe server");
				} catch (IOException e) {
					throw new Exception("Cannot connect to url: " + u, e);
				}
				// Resources are released innermost first (reader, then writer, then connection),
				// even when parsing throws.
				try {
					parse(reader, address, timeSeriesContentHandler);
				} finally {
					reader.close();
				}
			} finally {
				writer.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// Elements are matched on the qualified name, ignoring case, so they are recognised only
		// when the response uses these exact prefixes.
		if (qName.compareToIgnoreCase("ows:Exception") == 0) {
			exceptionCode = attributes.getValue("exceptionCode");
		} else if (qName.compareToIgnoreCase("ows:ExceptionText") == 0) {
			exceptionTextExpected = true;
		} else if (qName.compareToIgnoreCase("gml:TimePosition") == 0) {
			// Text buffers are reset at element start because characters() may deliver one
			// element's text in several chunks.
			currentTimeStr = "";
			timeExpected = true;
		} else if (qName.compareToIgnoreCase("om:Procedure") == 0) {
			currentLocation = attributes.getValue("xlink:href");
		} else if (qName.compareToIgnoreCase("om:observedProperty") == 0) {
			currentParameter = attributes.getValue("xlink:href");
		} else if (qName.compareToIgnoreCase("om:Result") == 0) {
			currentUnit = attributes.getValue("uom");
			currentValueStr = "";
			valueExpected = true;
		}
	}

	public void characters(char ch[], int start, int length) throws SAXException {
		if (timeExpected) {
			currentTimeStr += new String(ch, start, length);
		} else if (valueExpected) {
			currentValueStr += new String(ch, start, length);
		} else if (exceptionTextExpected) {
			// Any text inside ows:ExceptionText stops parsing with the service's exception code
			// and that chunk of text.
			exceptionText = new String(ch, start, length);
			throw new SAXException("Error received from service. Exceptioncode: " + exceptionCode + " msg: " + exceptionText);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.compareToIgnoreCase("gml:TimePosition") == 0) {
			try {
				// Two zeros are appended so that an hour-only offset fits the numeric Z pattern:
				// 2010-01-01T12:00:00+01 becomes +0100, which is 11:00 GMT.
				currentTime = parseSweDate(currentTimeStr + "00").getTime();
			} catch (ParseException e) {
				throw new SAXException("Cannot parse date", e);
			}
			timeExpected = false;

		} else if (qName.compareToIgnoreCase("om:Result") == 0) {
			// An empty result stays null and is later emitted as NaN; an unparsable result escapes
			// as a RuntimeException wrapping the NumberFormatException.
			currentValue = null;
			try {
				if (currentValueStr != null && currentValueStr.length() > 0) {
					currentValue = TextUtils.parseFloat(currentValueStr);
				}
			} catch (java.lang.NumberFormatException e) {
				throw new RuntimeException(e);
			}
			valueExpected = false;
		} else if (qName.compareToIgnoreCase("om:Measurement") == 0) {
			// The end of each om:Measurement emits one value, using a fresh header built from the
			// latest location, parameter, unit and request qualifier.
			DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
			header.setParameterId(currentParameter);
			header.setLocationId(currentLocation);
			header.setQualifierIds(new String[]{currentParameterQualifier});
			header.setUnit(currentUnit);
			timeSeriesContentHandler.setTimeSeriesHeader(header);
			timeSeriesContentHandler.setTime(currentTime);
			timeSeriesContentHandler.setValue(currentValue == null ? Float.NaN : currentValue.floatValue());
			timeSeriesContentHandler.applyCurrentFields();
		}
		//ignore </om:ObservationCollection>
	}

}
