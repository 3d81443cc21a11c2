/*
 * Pulls raw measurement data over HTTP. parseJsonStream first posts the client id and secret to
 * the token endpoint to get a bearer token. It then asks for the user id and that user's device
 * ids, and finally pages backwards through each device's raw data from the period end. Each page
 * goes to a fresh SencropJSonTimeSeriesParser, and the earliest timestamp that parser reports
 * becomes the beforeDate of the next request. setPeriod must be called before parse, or no data
 * request is made. The data and lookup requests share the same timeouts and JSON headers.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SencropJsonTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer
{
    /**
     * Period bounds are sent as UTC without milliseconds, unlike the millisecond pattern used to
     * read entry dates.
     */
    public static final String periodDateFormatPattern = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private final FastDateFormat periodDateFormat = FastDateFormat.getInstance(periodDateFormatPattern, TimeZoneUtils.GMT, Locale.US, null);
    private static final Logger log = LogManager.getLogger();
	private Period period = null;

    @Override
    public void parse(URL url, String cliendId, String clientSecret, TimeSeriesContentHandler handler) throws Exception
    {
        parseJsonStream(handler, url, cliendId, clientSecret);
    }

    private void parseJsonStream(TimeSeriesContentHandler handler, URL url, String cliendId, String clientSecret) throws IOException
    {
        // get authentication token
        String token = getBearerToken(url.toString(), cliendId, clientSecret);
        // get user id
        long userId = getUserId(url.toString(), token);
        // get devices of the user
        List<String> deviceIds = getDeviceIds(url.toString(), userId, token);
		log.debug("Reading sensor data from the following device ids:");
		for (final String deviceId : deviceIds) {
			log.debug(deviceId);
		}
        // get raw data for selected sensors
		for (final String deviceId : deviceIds) {
			// The per-device base URL ends in '?', so the query parameters appended below start
			// directly after it.
			StringBuilder urlBuilder = new StringBuilder(url.toString());
			urlBuilder.append("/users/");
			urlBuilder.append(userId);
			urlBuilder.append("/devices/");
			urlBuilder.append(deviceId);
			urlBuilder.append("/data/raw?");

			// This check sits inside the device loop. With no period the method returns before the
			// first data request, after the token, user and device calls have already run.
			if (this.period==null) {
				log.warn("Config.Error: no relative view period set.");
				return;
			}

			boolean fetchMoreData = true;
			// Paging starts at the period end and moves backwards; endTime is replaced by the
			// earliest timestamp of each page.
			long endTime = this.period.getEndTime();
			final int MAXCALLS = 100;
			int count = 0;

			// At most MAXCALLS pages of 1000 entries are fetched per device. The warning is logged
			// on the 100th request, which is still made, and then the loop ends even if older data
			// remains.
			while (fetchMoreData && count < MAXCALLS) {
				count++;
				if (count == MAXCALLS) {
					log.warn("Number of API requests is very high. Please make the relvative view period smaller.");
				}

				// Each page starts from a copy of the base URL so that query parameters do not
				// pile up across requests.
				StringBuilder requestUrlBuilder = new StringBuilder(urlBuilder);
				// add end date
				requestUrlBuilder.append("beforeDate=").append(URLEncoder.encode(periodDateFormat.format(endTime), StandardCharsets.UTF_8));
				requestUrlBuilder.append("&size=").append(1000);

				// add measures
				requestUrlBuilder.append("&measures=");
				boolean isFirst = true;
				// Measure names are comma-joined. Each name is encoded, but the separating commas
				// are not.
				for (final String sencropMeasure : SencropJSonTimeSeriesParser.sencropMeasures) {
					if (!isFirst) {
						requestUrlBuilder.append(",");
					}
					isFirst = false;
					requestUrlBuilder.append(URLEncoder.encode(sencropMeasure, StandardCharsets.UTF_8));
				}

				log.debug("url {} ", requestUrlBuilder);

				endTime = parseRawDataJson(handler, requestUrlBuilder.toString(), token);

				// Long.MIN_VALUE means the request failed or returned an empty array.
				if (endTime == Long.MIN_VALUE) {
					fetchMoreData = false;
				}
				// Long.MAX_VALUE means the page's first date could not be parsed, so no earliest
				// time is known.
				if (endTime == Long.MAX_VALUE) {
					fetchMoreData = false;  // no time step was read
				}
				// Example: with a period start of 00:00, a page whose earliest entry is 23:30 on
				// the previous day stops paging. The entries of that page before the start have
				// already been given to the handler.
				if (endTime < this.period.getStartTime()) {
					fetchMoreData = false;
				}
			}
		}
    }

    public static long getUserId(String apiUrl, String token) throws IOException
    {
        URL userUrl = new URL(apiUrl.toString() + "/me");
        HttpURLConnection huc = getHttpURLConnection(userUrl, token);

        // The status is not checked here; for an error status getInputStream throws an
        // IOException, which leaves parse.
        try (InputStream in = huc.getInputStream())
        {
            JsonFactory jsonFactory = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper(jsonFactory);
            return SencropJSonTimeSeriesParser.getUserId(in, jsonFactory, mapper);
        }
    }

    public static List<String> getDeviceIds(String apiUrl, long userId, String token) throws IOException
    {
        URL url = new URL(apiUrl + "/users/" + userId + "/devices");
        HttpURLConnection huc = getHttpURLConnection(url, token);

        try (InputStream in = huc.getInputStream())
        {
            // A parser instance is created only for its device-list reader.
            SencropJSonTimeSeriesParser parser = new SencropJSonTimeSeriesParser();
            return parser.parseDevices(in);
        }
    }

    /**
     * Process raw data JSON file from server.
     * @param handler
     * @param fullUrl
     * @param token          The bearer token used for authorization.
     * @return 				 Returns the earliest time of the time series loaded, or Long.MIN_VALUE when the request failed or returned no data.
     * @throws IOException
     */
    private static long parseRawDataJson(TimeSeriesContentHandler handler, String fullUrl, String token) throws IOException
    {
        HttpURLConnection huc = getHttpURLConnection(new URL(fullUrl), token);

        // A status of 300 or above is logged with the server's error body and returned as
        // MIN_VALUE. This ends paging for this device only, and later devices are still fetched.
        if (huc.getResponseCode() >= 300)
        {
            log.warn(getErrorResponse(huc, fullUrl));
            return Long.MIN_VALUE;
        }

        try (InputStream in = huc.getInputStream())
        {
            // A new parser per page makes its earliest time cover this page only. No sensor id is
            // set, so its headers carry a null location id.
            SencropJSonTimeSeriesParser parser = new SencropJSonTimeSeriesParser();
            parser.parse(in, handler);
			return parser.getLastTimeStep();
        }
    }

    public static String getBearerToken(String apiUrl, String clientId, String clientSecret) throws IOException
    {
        String tokenUrlStr = apiUrl + "/oauth2/token";
        URL tokenUrl = new URL(tokenUrlStr);
        URLConnection huc = getTokenHttpURLConnection(tokenUrl, clientId, clientSecret);

        // Writing a body through getOutputStream makes HttpURLConnection send a POST; the body
        // must be written before the response is read.
        try (OutputStream out = huc.getOutputStream())
        {
            String requestBody = "{\"grant_type\": \"client_credentials\", \"scope\": \"user\"}";
            out.write(requestBody.getBytes(StandardCharsets.UTF_8));
        }

        try (InputStream in = huc.getInputStream())
        {
            JsonFactory jsonFactory = new JsonFactory();
            ObjectMapper mapper = new ObjectMapper(jsonFactory);
            JsonNode jsonNode = mapper.readTree(in);
            // The bearer token is the access_token field of the JSON response.
            return jsonNode.get("access_token").asText();
        }
    }

    private static HttpURLConnection getHttpURLConnection(URL url, String token) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Allows 10 seconds to connect and 60 seconds to read each response.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setDoInput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    private static HttpURLConnection getTokenHttpURLConnection(URL url, String clientId, String clientSecret) throws IOException
    {
        // The id and secret are joined with a colon and turned into bytes with the platform
        // default charset before Base64 encoding.
        byte[] encode = (clientId + ":" + clientSecret).getBytes();
        String authHeader = "Basic " + Base64.getEncoder().encodeToString(encode);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(60000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", authHeader);
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept", "application/json");
        return connection;
    }

    @Override
    public void setPeriod(Period period)
    {
        this.period = period;
    }

    public static String getErrorResponse(HttpURLConnection huc, String url) throws IOException
    {
        InputStream errorStream = huc.getErrorStream();
        // Returns the server's error body as text, or a message naming the url when no error
        // stream is available.
        return (errorStream != null) ? IOUtils.readText(errorStream, "error", StandardCharsets.UTF_8) : "An error occurred accessing url: " + url;
    }
}
