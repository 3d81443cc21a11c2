package nl.ixvodex.fews.system.plugin.dataImport;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.AutoCloseableWrapper;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Imports JSON time series from a server URL whose query already names 'type' and 'idCountry'. The
 * configured period is appended as 'from' and 'to' dates.
 */
public class SenamhiTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, PeriodConsumer
{

	private static final Logger log = LogManager.getLogger();

	// Input date formatter.
	private final SimpleDateFormat urlDateFormat = FastDateFormat.getInstance("yyyy-MM-dd", TimeZoneUtils.GMT, Locale.getDefault(), null);

	// Date pattern of the D_DATADATE json field.
	private static final String dataDatePattern = "yyyy-MM-dd'T'HH:mm:ss";

	// Maximum number of incomplete data entries before parsing fails.
	private static final int MAX_INCOMPLETE_DATA_WARNINGS = 10;

	// Period for selecting data from server.
	private Period period = null;

	@Override
	public void parse(final URL serverUrl, final String username, final String password, final TimeSeriesContentHandler handler) throws Exception
	{
		// A period is required; a default of the last hour is set before failing.
		if (period==null)
		{
			final long now = System.currentTimeMillis();
			period = new Period(now-3600000, now);
			throw new Exception("No time period defined. Configure this in your import.");
		}

		// This is a plain substring test. The URL must already hold a '?', because
		// constructQueryUrl appends '&from=' and '&to=' without adding one.
		if (serverUrl.toString().contains("?") && serverUrl.toString().contains("type") && serverUrl.toString().contains("idCountry"))
		{
			final URL url = constructQueryUrl(serverUrl);
			try (final AutoCloseableWrapper<HttpURLConnection> connectionWrapper = AutoCloseableWrapper.autoClose(getHttpURLConnection(url), HttpURLConnection::disconnect))
			{
				final HttpURLConnection httpUrlConnection = connectionWrapper.get();
				try (final InputStream in = httpUrlConnection.getInputStream())
				{
					parseJsonInputStream(in, handler);
				}
			}
			catch (final IOException e)
			{
				// Failures from connecting, a non-200 response or parsing are rethrown with the
				// URL. The cause's class name and message survive only in the message text.
				throw new IOException(String.format("Unable to parse response from server at url %s, please check server response format. %s %s",
						url.toExternalForm(), e.getClass().getSimpleName(), e.getMessage()));
			}
		}
		else
		{
			throw new Exception("Please make sure to specify the 'type' and 'idCountry' fields in the serverUrl field of the import.");
		}
	}


	/**
	 * Flat token scan. Known field values are picked up wherever they appear, and every END_OBJECT
	 * closes an entry. An incomplete entry does not clear its fields, so values already found
	 * carry into the next object.
	 */
	protected static void parseJsonInputStream(final InputStream inputStream, final TimeSeriesContentHandler handler) throws IOException
	{
		try (final JsonParser parser = new JsonFactory().createParser(new InputStreamReader(inputStream, StandardCharsets.UTF_8)))
		{
			String stationId = null;
			String varId = null;
			String dataDate = null;
			String data = null;
			int missedFieldData = 0;
			// Maps a Box of station and variable to a header alias index. Indexes are handed out
			// 0, 1, 2... in order of first appearance.
			final Map headersIdx = new HashMap();
			int timeSeriesHeaderIdx = 0;

			while (true)
			{
				// Keep iterating until we reach the end of the file or when routine breaks out.
				// Keep getting token.
				final JsonToken token = parser.nextToken();
				if (token==null) break;

				// If the current token is the end of an object then the data instance is complete. Process with handler.
				if (token==JsonToken.END_OBJECT)
				{
					// Check if required fields were found.
					if (stationId==null || varId==null || dataDate==null || data==null)
					{
						log.warn("Did not find all expected fields in data entry: N_IDSTATION {}, N_IDVAR {}, D_DATADATE {}, N_DATA {}", stationId, varId, dataDate, data);
						missedFieldData++;
						// Up to 10 incomplete entries only warn; the 11th fails the whole stream.
						if (missedFieldData > MAX_INCOMPLETE_DATA_WARNINGS)
						{
							throw new IOException("Detected to many missing fields.");
						}
					}
					else
					{
						// Time series header under unique location - parameter combination.
						final Box headerBox = new Box(stationId, varId);

						// If no header exists yet for this location - parameter combination create a new one.
						if (headersIdx.get(headerBox)==null)
						{
							final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
							header.setLocationId(stationId);
							header.setParameterId(varId);
							handler.createTimeSeriesHeaderAlias(timeSeriesHeaderIdx, header);
							headersIdx.put(headerBox, timeSeriesHeaderIdx);
							timeSeriesHeaderIdx++;
						}

						// Set current headers and hand data to adapter.
						handler.setTimeSeriesHeader((Integer) headersIdx.get(headerBox));
						// The time is read in the handler's default time zone, in the form
						// 2000-01-01T06:00:00.
						handler.setTime(handler.getDefaultTimeZone(), dataDatePattern, dataDate);
						// The value text is handed over as read, with '.' as the decimal
						// separator.
						handler.setValue('.', data);
						handler.applyCurrentFields();      // Pass data instance on for further processing.

						// Reset data instance fields.
						stationId = null;
						varId = null;
						dataDate = null;
						data = null;
					}
				}
				else   // not at the end of a data instance: continue parsing.
				{
					// On a FIELD_NAME token this gives the key. nextToken then moves to its value,
					// which is taken as text, so numbers and strings are both accepted.
					final String fieldName = parser.getCurrentName();
					if (TextUtils.equals(fieldName, "N_IDSTATION"))
					{
						parser.nextToken();
						stationId = parser.getText();
					}
					else if (TextUtils.equals(fieldName, "N_IDVAR"))
					{
						parser.nextToken();
						varId = parser.getText();
					}
					else if (TextUtils.equals(fieldName, "D_DATADATE"))
					{
						parser.nextToken();
						dataDate = parser.getText();
					}
					else if (TextUtils.equals(fieldName, "N_DATA"))
					{
						parser.nextToken();
						data = parser.getText();
					}
				}
			}
		}

	}

	/**
	 * Connects to a url and returns the connection, failing when the server does not respond with HTTP 200.
	 */
	private static HttpURLConnection getHttpURLConnection(final URL url) throws IOException
	{
		if (log.isDebugEnabled())
		{
			log.debug(String.format("Connecting to URL: %s", url.toExternalForm()));
		}
		final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

		// getResponseCode sends the request. Anything other than 200 fails, redirect codes
		// included.
		if (urlConnection.getResponseCode()!=HttpURLConnection.HTTP_OK)
		{
			final String message = String.format("Unable to import data from server, server response code %s, %s", urlConnection.getResponseCode(), urlConnection.getResponseMessage());
			urlConnection.disconnect();
			throw new IOException(message);
		}
		return urlConnection;
	}

	/**
	 * Adds the period query parameters to the server url.
	 */
	private URL constructQueryUrl(final URL url) throws MalformedURLException
	{
		final String startUrl = "&from=";
		final String endUrl = "&to=";

		// Add time period
		String parsedUrl = url.toString() + startUrl + urlDateFormat.format(period.getStartDate());
		parsedUrl += endUrl + urlDateFormat.format(period.getEndDate());

		return new URL(parsedUrl);
	}

	@Override
	public void setPeriod(final Period period)
	{
		this.period = period;
	}

}
