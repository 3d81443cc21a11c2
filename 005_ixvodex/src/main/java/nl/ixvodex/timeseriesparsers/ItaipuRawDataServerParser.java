/*
 * Imports observed raw data for each configured header from a session-based service: parse formats
 * the period, opens a session, logs in, runs importData once per header and logs out in a finally
 * block. The formatted start and end times are kept in fields that importData reads, so they are
 * set before the loop. Each response goes to ItaipuRawDataJsonParser together with its header.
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
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ItaipuRawDataServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer, TimeSeriesHeadersConsumer,
		BackupServerUrlConsumer {
	private static final Logger log = LogManager.getLogger();
	private static final String periodFormatPattern = "yyyy-MM-dd'T'HH:mm:ss";
	private TimeSeriesHeader[] timeSeriesHeaders = null;
	/**
	 * Set by parse and read by importData for every header.
	 */
	private TimeSeriesContentHandler contentHandler = null;

	private Period period = null;
	private String startTime = null;
	private String endTime = null;
	private static final int connectionTimeOutMillis = 10000; // 10 seconds
	private int readTimeoutMillis = 60000; // 1 minute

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
					"Config.Error: no wanted time series found for Itaipu observed raw data import.." +
							" Please use time series sets in the import module.");

		this.contentHandler = contentHandler;

		// format times
		final FastDateFormat dateFormat = FastDateFormat.getInstance(
				periodFormatPattern, this.contentHandler.getDefaultTimeZone(), Locale.US, null);
		startTime = dateFormat.format(period.getStartTime());
		endTime = dateFormat.format(period.getEndTime());

		// The session is obtained outside the try, so logout runs only once a session exists.
		final String session = ItaipuImportUtil.getSession(serverUrl.toString(), connectionTimeOutMillis);
		try {
			// login
			ItaipuImportUtil.login(serverUrl.toString(), session, password, connectionTimeOutMillis);
			// get data
			for (TimeSeriesHeader header: timeSeriesHeaders) {
				importData(serverUrl, session, header);
			}
		} finally {
			// logout
			ItaipuImportUtil.logout(serverUrl.toString(), session, connectionTimeOutMillis);
		}
	}

	private void importData(URL serverUrl, String session, TimeSeriesHeader header) throws Exception {
		final String requestStr = serverUrl +
				"/observedRawData?stationCode=" + URLEncoder.encode(header.getLocationId(), StandardCharsets.UTF_8) +
				"&parameterName=" + URLEncoder.encode(header.getParameterId(), StandardCharsets.UTF_8) +
				"&unitOfMeasurement=" + URLEncoder.encode(header.getUnit(), StandardCharsets.UTF_8) +
				"&initialDateTime=" + URLEncoder.encode(startTime, StandardCharsets.UTF_8) +
				"&finalDateTime=" + URLEncoder.encode(endTime, StandardCharsets.UTF_8);

		log.debug("Processing data:\n%s", requestStr);
		try (InputStream inputStream = ItaipuImportUtil.getInputStream(requestStr, session, readTimeoutMillis, connectionTimeOutMillis)) {
			final ItaipuRawDataJsonParser parser = new ItaipuRawDataJsonParser();
			// The header is passed along so the parser can attach the values to this header.
			parser.parse(new JsonFactory(), inputStream, contentHandler, header);
		} catch (UnknownHostException exception) {
			// Host and JSON failures are rethrown from within a catch clause, skip the IOException
			// clause below and end the header loop; logout still runs in parse.
			throw new IOException(String.format("Unable to connect to host at URL %s: %s", requestStr, exception.getMessage()));
		} catch (JsonParseException exception) {
			throw new IOException(String.format("Invalid json found at URL %s: %s", requestStr, exception.getMessage()));
		} catch (IOException e) {
			// Any other IOException is only logged, and the next header is still fetched.
			log.warn("Failed to import data for parameter: %s, location: %s. Reason: %s", header.getParameterId(), header.getLocationId(), e.getMessage());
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
		// Sets the read timeout used by later data requests; the connect timeout stays at 10
		// seconds.
		this.readTimeoutMillis = readTimeout;
	}
}
