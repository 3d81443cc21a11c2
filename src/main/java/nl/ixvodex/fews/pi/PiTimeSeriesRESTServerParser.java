/*
 * Downloads time series from a PI REST server and feeds them to a handler. The setters and
 * setProperties store headers, period, backup URLs and request options. parse then requires a URL,
 * non-empty headers and a period. It builds one or more GET URLs that share the same query and
 * split the location ids so each URL stays near MAX_URL_LENGTH, and downloads them in turn. Each
 * download tries the request URL, then the backup servers in order with the same query part, and
 * the index of the next backup is shared by all URLs of one parse.
 */
package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.http.AutoCloseableHttpURLConnection;
import nl.ixvodex.util.http.HttpUtils;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.DebugUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class PiTimeSeriesRESTServerParser implements
		ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer, PropertiesConsumer, BackupServerUrlConsumer
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Limit in chars used when splitting location ids over several URLs; the shared query part
	 * itself is not checked against it.
	 */
	private static final int MAX_URL_LENGTH = 1024;

	private final FastDateFormat dateFormat = FastDateFormat.getInstance(
			"yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZoneUtils.GMT, Locale.US, null);

	private Period period = null;
	private TimeSeriesHeader[] headers = null;
	private String filterId = null;
	private boolean convertDatum = false;
	private boolean useDisplayUnits = false;
	private PiVersion piVersion = null;
	private File writeMessagesToDirectory = null;
	private String debugFolderDatePattern = null;
	private File messagesDirectory = null;
	private Authenticator authenticator = null;
	/**
	 * Server roots tried after a request fails; each gets the query part of the failing request
	 * appended.
	 */
	private URL[] backupURls = Clasz.urls.emptyArray();
	/**
	 * Index of the next backup to try. It is -1 until the first failure, goes up by one per
	 * attempt and is reset to 0 after a successful response.
	 */
	private int nextBackupUrlIndex = -1;
	/**
	 * Connect timeout in milliseconds; the read timeout is fixed at 60000 in getConnection.
	 */
	private int connectionTimeout = 60_000;

	@Override
	public void setTimeSeriesHeaders(final TimeSeriesHeader[] headers)
	{
		this.headers = TimeSeriesHeader.clasz.copyOfArray(headers);
	}

	@Override
	public void setPeriod(final Period period)
	{
		this.period = period;
	}

	@Override
	public void setBackupServerUrls(final URL[] backupServerURls)
	{
		// The array is copied, so later changes to the caller's array do not alter the backups; a
		// null array throws NullPointerException.
		this.backupURls = Arrays.copyOf(backupServerURls, backupServerURls.length);
	}

	public void setConnectionTimeout(final int connectionTimeout)
	{
		this.connectionTimeout = connectionTimeout;
	}

	@Override
	public void parse(final URL url, final String username, final String password,
			final TimeSeriesContentHandler handler) throws Exception
	{
		if (url == null)
			throw new IllegalArgumentException("url == null");
		if (this.headers == null || this.headers.length == 0)
			throw new Exception("No wanted parameters and locations found. Configure these in the id map of your import.");
		// A URL without "rest" (in any letter case) only logs an error; the request still goes
		// ahead.
		if(!url.toString().toLowerCase().contains("rest"))
			log.error("Config.error: Starting with version 2021.02 pi-server imports connect to the REST instead of the SOAP service. Please update the URL of your configuration.");
		if (period == null)
			throw new Exception("No time period defined. Configure this in your import.");

		// URL dates are in GMT; the debug subfolder timestamp uses the handler's default time zone.
		this.dateFormat.setTimeZone(TimeZoneUtils.GMT);
		// Subfolder for debug copies of responses, computed once per parse. When it is null,
		// readGetTimeSeriesForFilterResponse leaves the stream as it is.
		messagesDirectory = DebugUtils.getTimeStampSubFolder(this.writeMessagesToDirectory,
				this.debugFolderDatePattern, System.currentTimeMillis(), handler.getDefaultTimeZone());
		// The credentials are only given to the connections opened by this parser.
		this.authenticator = new Authenticator()
		{
			@Override
			protected PasswordAuthentication getPasswordAuthentication()
			{
				// A null password is sent as an empty char array.
				return new PasswordAuthentication(username, password == null ? Clasz.chars.emptyArray() : password.toCharArray());
			}
		};
		// Each URL covers a subset of the locations. They are downloaded one after another, and
		// the first one that fails on every server aborts the rest with an exception.
		for (final URL requestUrl : getRestUrls(url))
		{
			downloadData(url, handler, requestUrl);
		}
	}

	private void downloadData(final URL url, final TimeSeriesContentHandler handler, URL requestUrl) throws Exception
	{
		// Holds the last thrown exception for the final error. It stays null if every server only
		// answered with a non-200 code.
		Exception lastException = null;
		while (requestUrl != null)
		{
			log("Start sending request to pi server");
			log(String.format("REST URL: %s", requestUrl));
			try
			{
				try (final AutoCloseableHttpURLConnection connect = getConnection(requestUrl))
				{
					final int responseCode = connect.getResponseCode();
					if (responseCode != HttpURLConnection.HTTP_OK)
					{
						// A non-200 code moves on to the next backup without reading the body.
						// getNextBackupUrl returns null when none are left, which ends the loop.
						requestUrl = getNextBackupUrl(requestUrl);
						if (backupURls.length > 0)
						{
							log("Response code: " + responseCode);
							log("Backup url: " + requestUrl);
						}
						continue;
					}
					readGetTimeSeriesForFilterResponse(connect, handler);
					// After a success, a later request URL that fails starts again at the first
					// backup.
					nextBackupUrlIndex = 0;
				}
				return;
			}
			catch (final Exception e)
			{
				log(e.getMessage());
				lastException = e;
				// Errors while connecting or parsing also move on to the next server. The message
				// is only logged until every server has failed.
				requestUrl = getNextBackupUrl(requestUrl);
				if (backupURls.length > 0)
				{
					log("Backup url: " + requestUrl);
				}
			}
		}
		throw new IOException(String.format("Could not connect to URL %s or backup URLS %s.", url, Arrays.toString(backupURls)), lastException);
	}

	/**
	 * Location ids come from a set, so duplicates are dropped and the URL order follows the set's
	 * iteration, not the header order.
	 */
	private List<URL> getRestUrls(final URL url) throws Exception
	{
		final String urlBase = getUrlBase(url);
		final Set<String> locationIds = getLocationIds();
		String requestUrlString = urlBase;

		final List<URL> requestUrls = new ArrayList<>();
		boolean addingFirstLocationId = true;
		for (final String locationId : locationIds)
		{
			// The first id is always added, even if it alone passes the limit, so every URL names
			// at least one location.
			if (addingFirstLocationId)
			{
				addingFirstLocationId = false;
				requestUrlString += "&locationIds=" + locationId;
			}
			else if (addingLocationExceedsUrlLength(requestUrlString, locationId))
			{
				// Adding this id would pass the limit, so the current URL is closed and a new one
				// starts from the base with this id. Example: at 1000 chars, id "abc" gives 1000 +
				// 13 + 3 = 1016 and is appended, while a following ten-char id gives 1016 + 13 +
				// 10 = 1039 > 1024 and starts a new URL.
				requestUrls.add(createUrl(requestUrlString));
				requestUrlString = urlBase + "&locationIds=" + locationId;
			}
			else
			{
				requestUrlString += "&locationIds=" + locationId;
			}
		}
		// The URL still being built is always added, so a single URL results when all ids fit.
		requestUrls.add(createUrl(requestUrlString));
		return requestUrls;
	}

	private static boolean addingLocationExceedsUrlLength(final String requestUrlString, final String locationId)
	{
		return requestUrlString.length() + "&locationIds=".length() + locationId.length() > MAX_URL_LENGTH;
	}

	private String getUrlBase(final URL url)
	{
		// The configured URL is joined to "timeseries?" with no separator added. Times are
		// formatted in GMT and URL-encoded, e.g. time 0 gives 1970-01-01T00%3A00%3A00Z. Parameter
		// ids are already encoded by getParameterIds.
		String urlBase = url
				+ "timeseries?convertDatum=" + convertDatum
				+ "&useDisplayUnits=" + useDisplayUnits
				+ "&startTime=" + URLEncoder.encode(formatDateTime(period.getStartTime()), StandardCharsets.UTF_8)
				+ "&endTime=" + URLEncoder.encode(formatDateTime(period.getEndTime()), StandardCharsets.UTF_8)
				+ "&parameterIds=" + getParameterIds();
		final String moduleInstanceIds = getModuleInstanceIds();
		// Module instance ids are optional: when no header has one, the string is empty and the
		// parameter is left out.
		if (!moduleInstanceIds.isEmpty())
			urlBase += "&moduleInstanceIds=" + moduleInstanceIds;
		if (piVersion != null)
			urlBase += "&documentVersion=" + URLEncoder.encode(String.valueOf(piVersion), StandardCharsets.UTF_8);
		if (filterId != null)
			urlBase += "&filterId=" + URLEncoder.encode(filterId, StandardCharsets.UTF_8);
		return urlBase;
	}

	private boolean verboseLogging = false;

	private void log(final String message)
	{
		if (this.log.isInfoEnabled() && this.verboseLogging)
			this.log.info(message);
		else if (this.log.isDebugEnabled())
			this.log.debug(message);
	}

	/**
	 * Starting from -1, the first call selects backup 0. It returns null when there are no
	 * backups, when all have been tried or when the backup URL cannot be built.
	 */
	private URL getNextBackupUrl(final URL requestUrl)
	{
		if (this.nextBackupUrlIndex == -1 && this.backupURls.length > 0)
			this.nextBackupUrlIndex = 0;
		if (this.nextBackupUrlIndex > -1 && this.nextBackupUrlIndex < this.backupURls.length)
		{
			final URL backupUrl = this.backupURls[this.nextBackupUrlIndex];
			this.nextBackupUrlIndex++;
			return getBackupUrl(backupUrl, requestUrl);
		}
		else
			return null;
	}

	private static URL getBackupUrl(final URL backupUrl, final URL requestUrl)
	{
		try
		{
			// keep the request part of the url and put it behind the backup server url
			final String restOfUrl = requestUrl.toString()
					.substring(requestUrl.toString().indexOf("timeseries?convertDatum="));
			return new URL(backupUrl.toString() + restOfUrl);
		}
		catch (final MalformedURLException e)
		{
			log.error("Invalid request URL {}: {}", requestUrl, e.getMessage());
			// A null result ends the retry loop in downloadData as if no backups were left.
			return null;
		}
	}

	private void readGetTimeSeriesForFilterResponse(final HttpURLConnection urlConnection, final TimeSeriesContentHandler handler) throws Exception
	{
		final int responseCode = urlConnection.getResponseCode();

		// responseOk decides whether the body is parsed as PI time series or read as error text.
		boolean responseOk = true;
		if (responseCode != HttpURLConnection.HTTP_OK)
		{
			log.warn("Invalid response code {}: {}.", responseCode, urlConnection.getResponseMessage());
			responseOk = false;
		}

		log("Response pi server received");
		InputStream stream;
		try
		{
			stream = ObjectUtils.ignoreCloseable(FastBufferedInputStream.create(urlConnection));
		}
		catch (final IOException e)
		{
			// If the normal stream cannot be opened, the error stream is read instead and treated
			// as an error response.
			stream = ObjectUtils.ignoreCloseable(FastBufferedInputStream.create(urlConnection.getErrorStream(), "url"));
			responseOk = false;
		}
		if (messagesDirectory != null)
		{
			final String debugFileName = System.currentTimeMillis() + "_getTimeSeriesForFilterResponse.xml";
			// With a debug folder set, the stream is replaced by the one DebugUtils returns for a
			// file named with the current time in milliseconds.
			stream = DebugUtils.getDebugInputStream(stream, new File(messagesDirectory, debugFileName));
		}
		XMLStreamReader reader = null;
		final String sourceName = "piTimeseries.xml";
		try
		{
			if (responseOk)
			{
				reader = XmlUtils.createStreamReader(stream, sourceName);
				new PiTimeSeriesParser().parse(reader, sourceName, handler);
			}
			else
			{
				readRestFaultCode(stream);
			}
		}
		finally
		{
			// Reader and stream are closed even when parsing or readRestFaultCode throws.
			if (reader != null)
				reader.close();
			if (stream != null)
				stream.close();
		}
	}

	public static void readRestFaultCode(final InputStream stream) throws IOException
	{
		// Reads the whole body as text and throws it as the message, so this method never returns
		// normally.
		final String response = IOUtils.readText(stream, "");
		throw new IOException(response);
	}

	@Override
	public void setProperties(final Properties properties)
	{
		// Missing keys fall back to null or false. piVersion is only replaced when the key is
		// present, so an earlier value stays otherwise.
		filterId = properties.getString("filterId", null);
		verboseLogging = properties.getBool("verboseLogging", false);
		final String piVersionString = properties.getString("piVersion", null);
		if (piVersionString != null)
			piVersion = PiVersion.get(piVersionString);
		convertDatum = properties.getBool("convertDatum", false);
		useDisplayUnits = properties.getBool("useDisplayUnits", false);
		final String requestsOutputDirectoryName = properties.getString("RequestsOutputDirectory", null);
		if (requestsOutputDirectoryName != null)
		{
			final File file = new File(requestsOutputDirectoryName);
			// The output directory is created when it is missing; a failure to create it throws.
			if (!file.exists() && !file.mkdirs())
				throw new IllegalArgumentException("Can not create WriterMessagesToDirectory " + requestsOutputDirectoryName);
			writeMessagesToDirectory = file;
		}
		debugFolderDatePattern = properties.getString("DebugFolderDatePattern", null);
	}

	private Set<String> getLocationIds()
	{
		// Each id is URL-encoded as UTF-8 before being placed in the query.
		return Arrays.stream(headers)
				.map(TimeSeriesHeader::getLocationId)
				.map(s -> URLEncoder.encode(s, StandardCharsets.UTF_8))
				.collect(Collectors.toSet());
	}

	/**
	 * Duplicates are removed before encoding. Example: ids a, b, a give "a&parameterIds=b".
	 */
	private String getParameterIds()
	{
		return Arrays.stream(headers)
				.map(TimeSeriesHeader::getParameterId)
				.distinct()
				.map(s -> URLEncoder.encode(s, StandardCharsets.UTF_8))
				.collect(Collectors.joining("&parameterIds="));
	}

	private String getModuleInstanceIds()
	{
		// Duplicates are removed and null ids skipped before encoding, so headers without a module
		// instance add nothing.
		return Arrays.stream(headers)
				.map(TimeSeriesHeader::getModuleInstanceId)
				.distinct()
				.filter(Objects::nonNull)
				.map(s -> URLEncoder.encode(s, StandardCharsets.UTF_8))
				.collect(Collectors.joining("&moduleInstanceIds="));
	}

	private String formatDateTime(final long time)
	{
		return dateFormat.format(new Date(time));
	}

	private AutoCloseableHttpURLConnection getConnection(final URL requestUrl) throws Exception
	{
		// Each connection gets the GET method and this parser's own authenticator. The read
		// timeout is fixed at 60 s and the connect timeout comes from connectionTimeout.
		return HttpUtils.openConnection(requestUrl, connection -> {
			connection.setRequestMethod("GET");
			connection.setAuthenticator(authenticator);
			connection.setReadTimeout(60000);
			connection.setConnectTimeout(connectionTimeout);
		});
	}

	private static URL createUrl(final String requestUrlString) throws IOException
	{
		// A malformed URL is logged and rethrown as an IOException with the URL in its message.
		try
		{
			return new URL(requestUrlString);
		}
		catch (final MalformedURLException e)
		{
			log.error("Invalid request URL {}: {}", requestUrlString, e.getMessage());
			throw new IOException(String.format("Invalid request URL %s: %s", requestUrlString, e.getMessage()));
		}
	}
}
