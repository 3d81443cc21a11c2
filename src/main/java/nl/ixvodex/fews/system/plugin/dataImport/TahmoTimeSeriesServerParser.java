/*
 * Imports hourly station time series from a web service that answers in JSON, using HTTP basic
 * authentication. parse first requests the station list and records each station's first and last
 * measurement time as an available period. It then splits the configured period into four-week
 * blocks and requests one series per station and block, skipping blocks outside the station's
 * available period. Responses are streamed with a Jackson token parser and passed value by value
 * to the content handler. setPeriod must be called before parse, and the available-period map is
 * instance state filled by the station pass and read by the time series pass.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TahmoTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Pattern for request dates and for the timestamp keys in time series data, both in GMT.
	 */
	private static final String datePattern = "yyyy-MM-dd'T'HH:mm";

	private final FastDateFormat dateFormat = FastDateFormat.getInstance(datePattern, TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * Millisecond GMT pattern with a literal Z, used for the first and last measurement fields of
	 * stations.
	 */
	private final FastDateFormat availablePeriodDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", TimeZoneUtils.GMT, Locale.US, null);

	private Period period = null;

	/**
	 * Station id to its measurement period; filled by parseLocationInputStream and read by
	 * parseTimeSeries, so stations must be parsed first in each parse call.
	 */
	private Map<String, Period> availablePeriodHashMap = new HashMap<String, Period>();

	/**
	 * Throws before any request while no period is set. The station list is requested before the
	 * time series because that argument is evaluated first, which also fills the available-period
	 * map.
	 */
	public void parse(URL url, String username, String password, TimeSeriesContentHandler handler) throws Exception {
		if (period == null) {
			long msSinceNow = System.currentTimeMillis();
			period = new Period(msSinceNow - 3600000L, msSinceNow);
			throw new Exception("No time period defined. Configure this in your import.");
		}

		String authorizationRequestProperty = getAuthorizationRequestProperty(username, password);
		parseTimeSeries(url, authorizationRequestProperty, parseLocationIds(url, authorizationRequestProperty), handler);
	}

	private List<String> parseLocationIds(URL url, String authorizationRequestProperty) throws IOException {
		URL stationUrl = generateStationUrl(url);
		// Station failures (non-200 status, a status field other than success, invalid JSON)
		// propagate and abort the whole import; invalid JSON is logged first.
		try (InputStream stationInputStream = getConnection(stationUrl, authorizationRequestProperty).getInputStream()) {
			return parseLocationInputStream(stationInputStream);
		} catch (JsonParseException e) {
			log.error("Unable to get locations from Tahmo server, invalid json found at URL %s, %s", stationUrl.toExternalForm(), e.getMessage());
			throw e;
		}
	}

	private void parseTimeSeries(URL url, String authorization, List<String> locationIds, TimeSeriesContentHandler handler) {
		// requests are split into blocks of four weeks
		Period[] periods = period.split(SimpleEquidistantTimeStep.getInstance(2419200000L));
		for (String locationId : locationIds) {
			for (Period period : periods) {
				// Blocks that do not overlap the station's first-to-last measurement period are
				// not requested; stations stored as ANY_TIME get every block.
				if (period.isOverlap(availablePeriodHashMap.get(locationId))) {
					try (InputStream inputStream = getConnection(generateTimeSeriesUrl(url, locationId, period), authorization).getInputStream()) {
						parseTimeSeriesInputStream(inputStream, locationId, period, handler);
					} catch (IOException ioException) {
						// A failed block, including one whose JSON status is not success, is
						// logged and the loop goes on with the next block and station.
						log.warn("Unable to retrieve timeseries data for location %s. %s: %s", locationId, ioException.getClass().getCanonicalName(), ioException.getMessage());
					}
				}
			}
		}
	}

	/**
	 * Walks the stations response token by token. While inside the stations array it collects id,
	 * firstMeasurement and lastMeasurement and commits them when a station object closes; a status
	 * other than success aborts with an IOException.
	 */
	protected List<String> parseLocationInputStream(InputStream json) throws IOException {
		List<String> locationIds = new ArrayList<>();
		try (JsonParser jsonParser = new JsonFactory().createParser(new InputStreamReader(json, StandardCharsets.UTF_8))) {
			JsonToken token;
			boolean inStationsObject = false;
			Date lastMeasurement = null, firstMeasurement = null;
			boolean dateFormatException = false;
			String locationId = null;

			while ((token = jsonParser.nextToken()) != null) {
				String currentName = jsonParser.getCurrentName();
				if (TextUtils.equals("status", currentName)) {
					// Advances to the status value before comparing it.
					jsonParser.nextToken();
					if (!TextUtils.equals("success", jsonParser.getText()))
						throw new IOException(String.format("Unable to get locations from Tahmo server, server status upon retrieving json: %s", jsonParser.getText()));
				} else if (token == JsonToken.START_ARRAY && TextUtils.equals("stations", currentName)) {
					inStationsObject = true;
				} else if (token == JsonToken.END_ARRAY && TextUtils.equals("stations", currentName)) {
					inStationsObject = false;
				} else if (inStationsObject && TextUtils.equals("id", currentName)) {
					jsonParser.nextToken();
					if (locationId != null)
						log.warn("Found several location ids for a single station: %s and %s, using last location id found (%s)", locationId, jsonParser.getText(), jsonParser.getText());
					locationId = jsonParser.getText();
				} else if (inStationsObject && TextUtils.equals("lastMeasurement", currentName)) {
					jsonParser.nextToken();
					if (lastMeasurement != null)
						log.warn("Found several lastMeasurement fields for a single station: %s and %s, using last value found (%s)", availablePeriodDateFormat.format(lastMeasurement), jsonParser.getText(), jsonParser.getText());

					try {
						// An unparsable date leaves the field null, so the station falls back to
						// ANY_TIME, and only one summary warning is logged after the loop.
						lastMeasurement = availablePeriodDateFormat.parse(jsonParser.getText());
					} catch (ParseException e) {
						dateFormatException = true;
					}
				} else if (inStationsObject && TextUtils.equals("firstMeasurement", currentName)) {
					jsonParser.nextToken();
					if (firstMeasurement != null)
						log.warn("Found several firstMeasurement fields for a single station: %s and %s, using last value found (%s)", availablePeriodDateFormat.format(firstMeasurement), jsonParser.getText(), jsonParser.getText());
					try {
						String text = jsonParser.getText();
						firstMeasurement = availablePeriodDateFormat.parse(text);
					} catch (ParseException e) {
						dateFormatException = true;
					}
				} else if (inStationsObject && token == JsonToken.END_OBJECT && currentName == null) {
					// Without an id the station is dropped and its dates cleared so they do not
					// carry over to the next station.
					if (locationId == null) {
						log.warn("Unable to find location id for a station returned by Tahmo server.");
						firstMeasurement = null;
						lastMeasurement = null;
						continue;
					}
					if (lastMeasurement == null || firstMeasurement == null) {
						log.warn("Unable to detect measurement period for station %s, this may result in many additional requests to the Tahmo server", locationId);
						// ANY_TIME overlaps every block, so this station is queried over the whole
						// import period.
						availablePeriodHashMap.put(locationId, Period.ANY_TIME);
					} else {
						availablePeriodHashMap.put(locationId, new Period(firstMeasurement, lastMeasurement));
					}

					locationIds.add(locationId);
					locationId = null;
					firstMeasurement = null;
					lastMeasurement = null;
				}
			}

			if (dateFormatException)
				log.warn("Unexpected format used for firstMeasurement and lastMeasurement fields in Tahmo station data");
		}

		return locationIds;
	}

	/**
	 * Streams one station and block response. The variables array lists parameter names; inside
	 * the timeseries object, a field matching a variable starts a series whose own object maps
	 * timestamp keys to values. The header is set once per series, and each timestamp inside the
	 * block's period is sent as time and value followed by applyCurrentFields. An unparsable
	 * timestamp ends parsing of this response with a warning.
	 */
	protected void parseTimeSeriesInputStream(InputStream json, String locationId, Period timeSeriesPeriod, TimeSeriesContentHandler timeSeriesHandler) throws IOException {

		JsonFactory jfactory = new JsonFactory();
		try (JsonParser jsonParser = jfactory.createParser(new InputStreamReader(json, StandardCharsets.UTF_8))) {
			JsonToken token;

			String parameterId = null;
			boolean inTimeseriesObject = false;
			List<String> variables = new ArrayList<>();
			boolean inData = false;
			while ((token = jsonParser.nextToken()) != null) {
				String currentName = jsonParser.getCurrentName();
				if (TextUtils.equals("status", currentName)) {
					jsonParser.nextToken();
					if (!TextUtils.equals("success", jsonParser.getText()))
						throw new IOException(String.format("Unable to get timeseries from Tahmo server, server status upon retrieving json: %s", jsonParser.getText()));
				} else if (token == JsonToken.START_ARRAY && TextUtils.equals("variables", currentName)) {
					// Collects every token text up to the closing bracket, so the array is
					// expected to hold plain strings.
					JsonToken tokenInArray = jsonParser.nextToken();
					while (tokenInArray != JsonToken.END_ARRAY && TextUtils.equals("variables", currentName)) {
						variables.add(jsonParser.getText());
						tokenInArray = jsonParser.nextToken();
					}
				} else if (token == JsonToken.START_OBJECT && TextUtils.equals("timeseries", currentName)) {
					inTimeseriesObject = true;
				} else if (token == JsonToken.END_OBJECT && TextUtils.equals("timeseries", currentName)) {
					inTimeseriesObject = false;
				} else if (inTimeseriesObject && parameterId == null && variables.contains(currentName)) {
					parameterId = currentName;
					DefaultTimeSeriesHeader outputHeader = new DefaultTimeSeriesHeader();
					outputHeader.setLocationId(locationId);
					outputHeader.setParameterId(parameterId);
					timeSeriesHandler.setTimeSeriesHeader(outputHeader);
				} else if (token == JsonToken.START_OBJECT && parameterId != null && TextUtils.equals(parameterId, currentName)) {
					inData = true;
				} else if (token == JsonToken.END_OBJECT && TextUtils.equals(parameterId, currentName)) {
					inData = false;
					parameterId = null;
				} else if (inData && timeSeriesPeriod.contains(dateFormat.parse(currentName))) {
					timeSeriesHandler.setTime(TimeZoneUtils.GMT, datePattern, currentName);
					jsonParser.nextToken();
					// The value text is passed with '.' as decimal separator.
					timeSeriesHandler.setValue('.', jsonParser.getText());
					timeSeriesHandler.applyCurrentFields();
				}
			}
		} catch (ParseException parseException) {
			log.warn("Unexpected format used for measurement times in timeseries data for location %s, unable to import data.", locationId);
		}
	}


	/**
	 * Appends a slash only when missing, so a base with or without a trailing slash both end in
	 * /stations.
	 */
	private static URL generateStationUrl(URL baseUrl) throws MalformedURLException {
		String baseServerUrl = baseUrl.toString();
		if (baseServerUrl.charAt(baseServerUrl.length() - 1) != '/') {
			baseServerUrl += '/';
		}
		String completeStationUrl = baseServerUrl + "stations";
		return new URL(completeStationUrl);
	}

	private URL generateTimeSeriesUrl(URL url, String locationId, Period period) throws MalformedURLException, UnsupportedEncodingException {
		String baseServerUrl = url.toString();
		if (baseServerUrl.charAt(baseServerUrl.length() - 1) != '/') {
			baseServerUrl += '/';
		}

		// Requests the hourly series of one station; the block bounds use the GMT minute pattern
		// and are URL-encoded because they contain ':'.
		String requestTimeSeriesUrl = baseServerUrl + "timeseries/" + locationId + "/" + "hourly";

		String tahmoStartDate = dateFormat.format(period.getStartDate());
		String tahmoEndDate = dateFormat.format(period.getEndDate());
		requestTimeSeriesUrl += "?startDate=" + URLEncoder.encode(tahmoStartDate, "UTF-8");
		requestTimeSeriesUrl += "&endDate=" + URLEncoder.encode(tahmoEndDate, "UTF-8");

		return new URL(requestTimeSeriesUrl);
	}

	/**
	 * getResponseCode sends the request, so login must configure the connection first; any status
	 * other than 200 becomes an IOException with code and message.
	 */
	private static HttpURLConnection getConnection(URL url, String authorizationRequestProperty) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		login(conn, authorizationRequestProperty);
		if (conn.getResponseCode() != 200) {
			throw new IOException(String.format("Url: %s, responded with code %s: %s", url, conn.getResponseCode(), conn.getResponseMessage()));
		}
		return conn;
	}

	private static String getAuthorizationRequestProperty(String username, String password) {
		// Builds the Basic header value from username:password in Base64; getBytes uses the
		// platform default charset.
		byte[] usernamePassword = (username + ":" + password).getBytes();
		return "Basic " + Base64.getEncoder().encodeToString(usernamePassword).replace("\r\n", "");
	}

	private static void login(HttpURLConnection connection, String authorizationRequestProperty) throws ProtocolException {
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		connection.setRequestProperty("Authorization", authorizationRequestProperty);
	}

	/**
	 * Required before parse, which throws while it is null.
	 */
	public void setPeriod(Period period) {
		this.period = period;
	}
}
