/*
 * Imports one forecast from a session-based service: parse opens a session, logs in with the
 * password, downloads a single forecast document and logs out. The request is keyed by the time
 * zero from setTimeZero and the two model names from setProperties. The JSON goes to
 * ItaipuForecastJsonParser, which writes into the content handler. The headers from
 * setTimeSeriesHeaders must be non-empty, but here they feed only a debug log line.
 */
package nl.ixvodex.timeseriesparsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItaipuForecastServerParser implements ServerParser<TimeSeriesContentHandler>, TimeZeroConsumer, TimeSeriesHeadersConsumer, BackupServerUrlConsumer, PropertiesConsumer {

	/**
	 * Stays 0 until setTimeZero is called; importData formats it as the execution date.
	 */
	private long timeZero = 0;
	private String hydrologicalModel = null;
	private String numericalModel = null;
	private static final Logger log = LogManager.getLogger();
	private static final String dateFormatPattern = "yyyy-MM-dd";
	private TimeSeriesHeader[] timeSeriesHeaders = null;
	private TimeSeriesContentHandler contentHandler = null;
	/**
	 * The connect timeout is fixed; only readTimeoutMillis can be changed, through
	 * setConnectionTimeout.
	 */
	private static final int connectionTimeOutMillis = 10000; // 10 seconds
	private int readTimeoutMillis = 60000; // 1 minute


	@Override
	public void setTimeZero(long time) {
		timeZero = time;
	}

	@Override
	public void setTimeSeriesHeaders(TimeSeriesHeader[] timeSeriesHeaders) {
		this.timeSeriesHeaders = TimeSeriesHeader.clasz.copyOfArray(timeSeriesHeaders);
	}

	@Override
	public void setProperties(Properties properties) {
		// Both names go straight into the query string of the forecast request.
		hydrologicalModel = properties.getString("hydrologicalModel");
		numericalModel = properties.getString("numericalModel");
	}

	@Override
	public void parse(URL serverUrl, String userId, String password, TimeSeriesContentHandler contentHandler) throws Exception {
		// Checked before any network call, so a missing configuration fails without opening a
		// session.
		if (timeSeriesHeaders == null || timeSeriesHeaders.length == 0)
			throw new Exception(
					"Config.Error: no wanted time series found. Please use time series sets in the import module.");
		this.contentHandler = contentHandler;

		// The session is obtained before the try, so a failure here skips logout; once the session
		// exists, the finally block logs out even when login or the import throws.
		final String session = ItaipuImportUtil.getSession(serverUrl.toString(), connectionTimeOutMillis);
		try {
			// login
			ItaipuImportUtil.login(serverUrl.toString(), session, password, connectionTimeOutMillis);
			// get data
			importData(serverUrl, session);
		} finally {
			// logout
			ItaipuImportUtil.logout(serverUrl.toString(), session, connectionTimeOutMillis);
		}
	}

	private void importData(URL serverUrl, String session) throws Exception {
		// Formats only the date part in GMT, so the execution date is the GMT calendar day of
		// timeZero.
		final FastDateFormat dateFormat = FastDateFormat.getInstance(dateFormatPattern, TimeZoneUtils.GMT, Locale.US, null);
		// The joined parameter ids are only logged; the request itself carries no parameter
		// filter.
		final String parameters = Arrays.stream(timeSeriesHeaders).map(TimeSeriesHeader::getParameterId).collect(Collectors.joining(", "));
		log.debug("parameters: %s", parameters);

		final String requestStr = serverUrl +
				"/forecast?executionDate=" + URLEncoder.encode(dateFormat.format(timeZero), StandardCharsets.UTF_8) +
				"&hydrologicalModel=" + URLEncoder.encode(hydrologicalModel, StandardCharsets.UTF_8) +
				"&numericalModel=" + URLEncoder.encode(numericalModel, StandardCharsets.UTF_8);

		log.debug("Processing data:\n%s", requestStr);
		try (InputStream inputStream = ItaipuImportUtil.getInputStream(requestStr, session, readTimeoutMillis, connectionTimeOutMillis)) {
			log.debug("Data is downloaded");
			final ItaipuForecastJsonParser parser = new ItaipuForecastJsonParser();
			parser.parse(new JsonFactory(), inputStream, contentHandler);
		} catch (UnknownHostException exception) {
			// Host and JSON failures are rethrown from within a catch clause, so they skip the
			// IOException clause below and propagate to parse; logout still runs there.
			throw new IOException(String.format("Unable to connect to host at URL %s: %s", requestStr, exception.getMessage()));
		} catch (JsonParseException exception) {
			throw new IOException(String.format("Invalid json found at URL %s: %s", requestStr, exception.getMessage()));
		} catch (IOException e) {
			// Any other IOException is only logged, and parse then returns normally after logging
			// out.
			log.warn("Failed to import data for hydrologicalModel: %s, numericalModel: %s. Reason: %s", hydrologicalModel, numericalModel, e.getMessage());
		}
	}

	@Override
	public void setBackupServerUrls(URL[] urls) {
	}

	@Override
	public void setConnectionTimeout(int readTimeout) {
		// This sets the read timeout that is passed with every data request; the connect timeout
		// stays at 10 seconds.
		this.readTimeoutMillis = readTimeout;
	}
}
