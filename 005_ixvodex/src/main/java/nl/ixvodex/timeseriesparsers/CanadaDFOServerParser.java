/*
 * Downloads time series over HTTP, one GET request per configured header, and hands each JSON
 * response to CanadaDFOJsonParser, which writes into the content handler. setPeriod fixes the from
 * and to query values, and setTimeSeriesHeaders fixes the list to fetch; both must be called
 * before parse. For each header, parse sets that header on the handler, builds the request URL,
 * opens it through getInputStream and parses the body.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CanadaDFOServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, PropertiesConsumer, TimeSeriesHeadersConsumer {

	/**
	 * Writes instants in GMT with a literal Z appended, so the query carries UTC timestamps
	 * whatever the JVM's default zone is.
	 */
	private final FastDateFormat urlDateTimeFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);
	private String fromTime = null;
	private String toTime = null;
	private TimeSeriesHeader[] timeSeriesHeaders = null;
	private static final Logger log = LogManager.getLogger();

	@Override
	public void setPeriod(Period period) {
		// Both ends are formatted once here and reused in every request that parse builds.
		fromTime = urlDateTimeFormat.format(period.getStartTime());
		toTime = urlDateTimeFormat.format(period.getEndTime());
	}

	/**
	 * No properties are read; each request depends only on the period and the headers.
	 */
	@Override
	public void setProperties(Properties properties) {

	}

	@Override
	public void parse(URL url, String userName, String password, TimeSeriesContentHandler contentHandler) throws Exception {

		for (TimeSeriesHeader timeSeriesHeader : timeSeriesHeaders) {
			// Set before the request so that the values the JSON parser emits belong to this
			// header.
			contentHandler.setTimeSeriesHeader(timeSeriesHeader);
			// The location id is appended directly after the base URL, so the base must already
			// end with the path separator; only the query values are URL-encoded.
			final String requestUrl = url +
					timeSeriesHeader.getLocationId() +
					"/data?time-series-code=" + URLEncoder.encode(timeSeriesHeader.getParameterId(), StandardCharsets.UTF_8) +
					"&from=" + URLEncoder.encode(fromTime, StandardCharsets.UTF_8) +
					"&to=" + URLEncoder.encode(toTime, StandardCharsets.UTF_8);
			try (InputStream inputStream = getInputStream(requestUrl)) {
				new CanadaDFOJsonParser().parse(new JsonFactory(), inputStream, contentHandler);
			} catch (UnknownHostException exception) {
				// UnknownHostException and JsonParseException are both IOException subclasses and
				// are caught before the general clause. An IOException thrown from inside a catch
				// clause leaves this try, so it ends the whole header loop instead of skipping one
				// header.
				throw new IOException(String.format("Unable to connect to host at URL %s: %s", url, exception.getMessage()));
			} catch (JsonParseException exception) {
				throw new IOException(String.format("Invalid json found at URL %s: %s", url, exception.getMessage()));
			} catch (IOException e) {
				// Any other IOException, including a non-200 status or a malformed URL reported by
				// getInputStream, is only logged, and the loop moves on to the next header.
				log.warn("Failed to import data for URL %s, message %s", requestUrl, e.getMessage());
			}
		}
	}

	/**
	 * Opens a plain GET connection and returns its body only for status 200; the caller's
	 * try-with-resources closes the stream.
	 */
	private static InputStream getInputStream(String requestUrl) throws Exception {
		URL url;
		try {
			url = new URL(requestUrl);
		} catch (MalformedURLException e) {
			log.error("Invalid request URL %s: %s", requestUrl, e.getMessage());
			// Rethrown as IOException, which parse treats as a failure of this one header only.
			throw new IOException(String.format("Invalid request URL %s: %s", requestUrl, e.getMessage()));
		}

		final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		final int responseCode = connection.getResponseCode();
		// Every other code, including other 2xx codes, is rejected: the connection is dropped, and
		// a 404, for example, produces "Invalid response code 404: " followed by the server's
		// reason phrase.
		if (responseCode != 200) {
			final String responseMessage = connection.getResponseMessage();
			connection.disconnect();
			throw new IOException(String.format("Invalid response code %d: %s.", responseCode, responseMessage));
		}
		return connection.getInputStream();
	}

	@Override
	public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
		// parse iterates over this array and sends one request per entry.
		this.timeSeriesHeaders = ObjectUtils.unsafe(timeSeriesHeaders);
	}

}
