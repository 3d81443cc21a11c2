/*
 * Fetches validated observed data for each configured header over one logged-in session and feeds
 * each response to ItaipuValidatedDataJsonTimeSeriesParser. parse formats the period in GMT, opens
 * a session, logs in, requests each header in turn through java.net.http, and logs out in a
 * finally block. Transport errors are not caught per header: an IOException or
 * InterruptedException from one request stops the loop, although logout still runs.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItaipuJsonTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer, BackupServerUrlConsumer {
	private static final Logger log = LogManager.getLogger();
	public static final String periodFormatPattern = "yyyy-MM-dd'T'HH:mm:ss";
	private TimeSeriesHeader[] timeSeriesHeaders = null;
	private Period period = null;
	private static final long connectionTimeOutMillis = 10000;
	/**
	 * Applied as the per-request timeout in importData; setConnectionTimeout replaces it.
	 */
	private long readTimeoutMillis = 60000;

	@Override
	public void setPeriod(Period period) {
		this.period = period;
	}

	@Override
	public void parse(URL serverUrl, String userId, String password, TimeSeriesContentHandler contentHandler) throws Exception {
		// Checked before any network call, so a missing configuration fails without opening a
		// session.
		if (timeSeriesHeaders == null || timeSeriesHeaders.length == 0)
			throw new Exception(
					"Config.Error: no wanted time series found. Please use time series sets in the import module.");

		// format times
		final FastDateFormat dateFormat = FastDateFormat.getInstance(
				periodFormatPattern, TimeZoneUtils.GMT, Locale.US, null);
		// setPeriod must have been called; both ends are formatted in GMT with no zone suffix.
		final String strStartTime = dateFormat.format(period.getStartTime());
		final String strEndTime = dateFormat.format(period.getEndTime());

		// The session is obtained outside the try, so logout runs only once a session exists.
		final String session = ItaipuImportUtil.getSession(serverUrl.toString(), connectionTimeOutMillis);
		try {
			// login
			ItaipuImportUtil.login(serverUrl.toString(), session, password, connectionTimeOutMillis);
			// get data
			for (TimeSeriesHeader header: timeSeriesHeaders) {
				importData(contentHandler, serverUrl, session, header, strStartTime, strEndTime, readTimeoutMillis);
			}
		} finally {
			// logout
			ItaipuImportUtil.logout(serverUrl.toString(), session, connectionTimeOutMillis);
		}
	}

	/**
	 * Works only from its arguments and builds a new parser and a new HttpClient for every header.
	 */
	private static void importData(TimeSeriesContentHandler contentHandler, URL serverUrl, String session, TimeSeriesHeader head,
								   String strStartTime, String strEndTime, long readTimeout) throws URISyntaxException, IOException, InterruptedException {
		final ItaipuValidatedDataJsonTimeSeriesParser parser = new ItaipuValidatedDataJsonTimeSeriesParser();

		// Only the connect timeout is set on the client; the read limit is applied per request
		// below.
		HttpClient httpClient = HttpClient.newBuilder()
										  .connectTimeout(Duration.ofMillis(connectionTimeOutMillis))
										  .build();
		// Location, parameter and unit are each URL-encoded, so all three must be non-null.
		final String requestStr = serverUrl +
				"/observedValidatedData?stationCode=" + URLEncoder.encode(head.getLocationId(), StandardCharsets.UTF_8) +
				"&parameterName=" + URLEncoder.encode(head.getParameterId(), StandardCharsets.UTF_8) +
				"&unitOfMeasurement=" + URLEncoder.encode(head.getUnit(), StandardCharsets.UTF_8) +
				"&initialDateTime=" + URLEncoder.encode(strStartTime, StandardCharsets.UTF_8) +
				"&finalDateTime=" + URLEncoder.encode(strEndTime, StandardCharsets.UTF_8);
		log.debug("Processing data:\n%s", serverUrl);
		// The session is sent as a sessionID cookie, and timeout bounds the wait for the response.
		HttpRequest request = HttpRequest.newBuilder()
										 .uri(new URI(requestStr))
										 .timeout(Duration.ofMillis(readTimeout))
										 .header("Cookie", "sessionID=" + session)
										 .GET()
										 .build();

		// The body is requested as a stream, so in the 200 case it is parsed without first being
		// buffered whole.
		HttpResponse<InputStream> response = httpClient.send(request, HttpResponse.BodyHandlers.ofInputStream());

		// try-with-resources closes the body in every branch, including those that ignore it.
		try (InputStream body = response.body()) {
			// A 200 is parsed; a 404 only means there is no data and is logged at info; any code
			// from 300 up has its body read as the error text. Other 2xx codes fall through and
			// nothing is done.
			if (response.statusCode() == 200) {
				parser.parse(body, contentHandler);
			} else if (response.statusCode() == 404) {
				log.info("No data found for url %s", requestStr);
			} else if (response.statusCode() >= 300) {
				// InputStreamReader without a charset decodes the error body with the platform
				// default.
				final String msg = IOUtils.readAll(new BufferedReader(new InputStreamReader(body)));
				log.warn("Error while getting data. Status: %s and message:\n%s", response.statusCode(), msg);
			}
		}
	}

	@Override
	public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
		this.timeSeriesHeaders = TimeSeriesHeader.clasz.copyOfArray(timeSeriesHeaders);
	}

	@Override
	public void setBackupServerUrls(URL[] urls) {

	}

	@Override
	public void setConnectionTimeout(int readTimeout){
		// Sets the read timeout used by later requests; the connect timeout stays fixed.
		this.readTimeoutMillis = readTimeout;
	}
}
