/*
 * Downloads gridded NetCDF extracts from a remote subsetting service over HTTP and passes each
 * file to NetcdfGridTimeSeriesParser, which feeds the given content handler. The consumer setters
 * must run before parse, because parse reads the stored headers, period and properties. parse
 * splits the period into time windows and builds one query URL per window and location/height
 * group, or per window for all layers at once. For each URL it logs in with a ticket-granting
 * ticket and a service ticket, downloads the response to a temporary file under a lock shared by
 * all instances, parses it and deletes the file.
 */
package nl.ixvodex.netcdf;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.BackupServerUrlConsumer;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.commons.httpclient.auth.AuthenticationException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmemsNetcdfMapTimeSeriesServerParser implements
		ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer,
		PeriodConsumer, PropertiesConsumer, BackupServerUrlConsumer {

	private static final Logger log = LogManager.getLogger();
	/**
	 * Static, so downloads from every parser instance in the JVM are serialized, but only the body
	 * copy runs under it. The ticket login, the first request and parsing of the file all happen
	 * outside the lock.
	 */
	private static final AutoLock DOWNLOAD_LOCK = new AutoLock();

	/**
	 * The DATA_TYPE values are compared case-insensitively in parse. A non-null value other than
	 * these three leaves the window list empty, so nothing is downloaded.
	 */
	static final String DATA_TYPE_HOURLY = "HOURLY";
	static final String DATA_TYPE_DAILY = "DAILY";
	static final String DATA_TYPE_MONTHLY = "MONTHLY";

	/**
	 * The literal %20 between date and time lets the formatted value go straight into the query
	 * string. The last 8 characters are always HH:mm:ss, which the daily code swaps for 12:00:00.
	 */
	private FastDateFormat gmtDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'%20'HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Stays null until setPeriod is called; parse and every period-list builder dereference it.
	 */
	private Period period = null;
	private boolean importAllLayersAtOnce = false;
	private boolean importTimePeriodAtOnce = false;

	static final String TICKET_URL = "TICKET_URL";
	public static final String DATA_TYPE = "DATA_TYPE";

	private String service = null;
	private String product = null;
	private TimeSeriesHeader[] headers = null;
	private String ticketUrl = null;
	private String dataType = DATA_TYPE_HOURLY;
	/**
	 * Milliseconds (10 minutes). Used as both connect and read timeout on the download connections
	 * and on the ticket POSTs.
	 */
	private int connectionTimeOut = 600000;

	@Override
	public void setTimeSeriesHeaders(TimeSeriesHeader[] headers) {
		if (headers == null)
			throw new IllegalArgumentException("timeSeriesHeaders == null");
		this.headers = ObjectUtils.unsafe(headers);
	}

	@Override
	public void setPeriod(Period period) {
		this.period = period;
	}

	@Override
	public void setProperties(Properties properties) {
		if (properties == null)
			throw new IllegalArgumentException("properties == null");

		// TICKET_URL is the endpoint that CasLogin posts the credentials to. product and service
		// become plain query parameters in getUrl.
		ticketUrl = properties.getString(TICKET_URL, null);
		dataType = properties.getString(DATA_TYPE, DATA_TYPE_HOURLY);
		product = properties.getString("product");
		service = properties.getString("service");
		importAllLayersAtOnce = properties.getBool("importAllLayersAtOnce", false);
		importTimePeriodAtOnce = properties.getBool("importTimePeriodAtOnce", false);
	}

	/**
	 * Builds one window per calendar month in GMT, with start and end widened to month boundaries.
	 */
	private List<Box<String, String>> getMonthlyPeriodList() {
		gmtDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'%20'HH:mm:ss", TimeZoneUtils.GMT, Locale.US, gmtDateFormat);

		long startTime = period.getStartTime();
		long endTime = period.getEndTime();

		TimeSpan timeSpan = TimeSpan.MONTH;
		TimeStep periodTs = TimeStepUtils.createEquidistant(timeSpan, TimeZoneUtils.GMT, TimeUnit.MONTH.getLocaleName());

		// widen the period to whole months unless the bounds already lie on a month boundary
		long t1Start = startTime;
		long t1End = endTime;
		// If stepping forward from the previous boundary lands exactly on startTime, then start
		// was already a boundary and is restored. Otherwise it stays at the start of its month.
		// The end is handled the same way in the other direction.
		t1Start = periodTs.previousTime(t1Start);
		if (startTime == periodTs.nextTime(t1Start))
			t1Start = startTime;
		t1End = periodTs.nextTime(t1End);
		if (endTime == periodTs.previousTime(t1End))
			t1End = endTime;

		String startDate = "";
		String endDate = "";
		List<Box<String, String>> periodList = new ArrayList<>();
		long t1Iterator = t1Start;
		// Windows run from one boundary to the next, each clipped to t1End. If start is not before
		// end, the list is empty.
		while (t1Iterator < t1End) {
			long t2Iterator = periodTs.nextTime(t1Iterator);
			t2Iterator = Math.min(t2Iterator, t1End);
			startDate = gmtDateFormat.format(t1Iterator);
			endDate = gmtDateFormat.format(t2Iterator);
			periodList.add(new Box<>(startDate, endDate));
			t1Iterator = periodTs.nextTime(t1Iterator);

		}
		return periodList;
	}

	/**
	 * Steps 24 hours from the exact period start and forces both ends of each window to noon. For
	 * example, a period of three days starting at 06:00 gives three windows, each running from
	 * noon to noon of the next day. A shorter last window is clipped to the end and then also
	 * snapped to noon.
	 */
	private List<Box<String, String>> getDailyPeriodList() {
		gmtDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'%20'HH:mm:ss", TimeZoneUtils.GMT, Locale.US, gmtDateFormat);

		long t1Start = period.getStartTime();
		long t1End = period.getEndTime();

		long dayRange = 86400000; // 24 hours
		String startDate = "";
		String endDate = "";

		List<Box<String, String>> periodList = new ArrayList<>();
		for (long t1Iterator = t1Start; t1Iterator < t1End; t1Iterator += dayRange) {
			long t2Iterator = Math.min(t1Iterator + dayRange, t1End);
			startDate = gmtDateFormat.format(t1Iterator);
			// Replaces the trailing HH:mm:ss (length minus 8) with 12:00:00, keeping the date part
			// and the %20 separator.
			startDate = startDate.substring(0, startDate.length() - 8) + "12:00:00";
			endDate = gmtDateFormat.format(t2Iterator);
			endDate = endDate.substring(0, endDate.length() - 8) + "12:00:00";
			periodList.add(new Box<>(startDate, endDate));
		}
		return periodList;
	}

	/**
	 * One window per hour from the exact start; the last is clipped to the end. A 2.5-hour period
	 * gives three windows, the third lasting 30 minutes.
	 */
	private List<Box<String, String>> getHourlyPeriodList() {
		gmtDateFormat = FastDateFormat.getInstance("yyyy-MM-dd'%20'HH:mm:ss", TimeZoneUtils.GMT, Locale.US, gmtDateFormat);

		long t1Start = period.getStartTime();
		long t1End = period.getEndTime();

		long hourRange = 1L * 60 * 60 * 1000; // 1 hour
		String startDate = "";
		String endDate = "";

		List<Box<String, String>> periodList = new ArrayList<>();
		for (long t1Iterator = t1Start; t1Iterator < t1End; t1Iterator += hourRange) {
			long t2Iterator = Math.min(t1Iterator + hourRange, t1End);
			startDate = gmtDateFormat.format(t1Iterator);
			endDate = gmtDateFormat.format(t2Iterator);
			periodList.add(new Box<>(startDate, endDate));
		}
		return periodList;
	}

	@Override
	public void parse(final URL url, final String userName, final String password, final TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
		String startDate;

		String endDate;
		List<Box<String, String>> periodList = new ArrayList<>();
		// importTimePeriodAtOnce takes precedence over the data type and yields a single window
		// for the whole period. For DAILY, that window is still snapped to noon at both ends.
		if (importTimePeriodAtOnce && DATA_TYPE_DAILY.equalsIgnoreCase(dataType)) {
			startDate = gmtDateFormat.format(period.getStartTime());
			startDate = startDate.substring(0, startDate.length() - 8) + "12:00:00";
			endDate = gmtDateFormat.format(period.getEndTime());
			endDate = endDate.substring(0, endDate.length() - 8) + "12:00:00";
			periodList.add(new Box<>(startDate, endDate));
		} else if (importTimePeriodAtOnce) {
			startDate = gmtDateFormat.format(period.getStartTime());
			endDate = gmtDateFormat.format(period.getEndTime());
			periodList.add(new Box<>(startDate, endDate));
		} else if (dataType != null && !DATA_TYPE_HOURLY.equalsIgnoreCase(dataType)) {
			if (DATA_TYPE_DAILY.equalsIgnoreCase(dataType)) {
				periodList = getDailyPeriodList();
			} else if (DATA_TYPE_MONTHLY.equalsIgnoreCase(dataType)) {
				periodList = getMonthlyPeriodList();
			}
		} else {
			periodList = getHourlyPeriodList();
		}

		// Groups the usable headers by location id concatenated with height, for example "loc" and
		// -5.0 give "loc-5.0". Headers without a geometry or height are dropped. Because the map
		// is a HashMap, the order of the per-group URLs is unspecified.
		Map<String, List<TimeSeriesHeader>> allTimeSeriesHeadersPerHeight = Arrays.stream(headers).peek(
				h -> {
					if (log.isDebugEnabled() && h.getGeometry() == null || Double.isNaN(h.getHeight()))
						log.debug("Cannot import CMEMS data for location {}. Grid geometry and z-layer should be configured.", h.getLocationId());
				}).filter(h -> h.getGeometry() != null && !Double.isNaN(h.getHeight())).collect(Collectors.groupingBy(header -> header.getLocationId() + header.getHeight(), HashMap::new, Collectors.toCollection(ArrayList::new)));

		for (Box<String, String> dateBox : periodList) {
			// Appended last to every URL built for this window.
			String timeRange = "&t_lo=" + dateBox.getObject0() + "&t_hi=" + dateBox.getObject1();
			List<String> totalUrls = new ArrayList<>();
			if (importAllLayersAtOnce) {
				// Sorts the headers that have geometry and height by absolute depth. Index 0 is then the
				// shallowest layer and the last index the deepest, which getUrl uses as the z
				// range. Geometry is taken from index 0 only.
				TimeSeriesHeader[] layerHeaders = Arrays.stream(headers).filter(h -> h.getGeometry() != null && !Double.isNaN(h.getHeight())).toArray(TimeSeriesHeader[]::new);
				Arrays.sort(layerHeaders, Comparator.comparingDouble(h -> Math.abs(h.getHeight())));
				if (layerHeaders.length > 0) {
					// Parameter ids are deduplicated, then joined with the separator that getUrl's
					// single "&variable=" begins. Ids A and B give "A&variable=B", so each id
					// becomes its own variable parameter.
					String headerIds = Arrays.stream(layerHeaders).map(TimeSeriesHeader::getParameterId).distinct().collect(Collectors.joining("&variable="));
					String newUrl = getUrl(timeRange, url, headerIds, layerHeaders[0], layerHeaders[layerHeaders.length - 1]);
					totalUrls.add(newUrl);
				}
			} else {
				// One URL per location/height group, passing the group's first header as both
				// bounds, so its geometry and single height define the request. Duplicate
				// parameter ids inside a group are not removed here.
				allTimeSeriesHeadersPerHeight.values().forEach(l -> {
					String query = l.stream().map(TimeSeriesHeader::getParameterId).collect(Collectors.joining("&variable="));
					totalUrls.add(getUrl(timeRange, url, query, l.get(0), l.get(0)));
				});
			}

			for (String totalUrl : totalUrls) {
				log.debug("Processing url: {}", totalUrl);
				// HttpURLConnection uses the JVM-wide default cookie handler, so installing a
				// fresh one starts each URL's login and download with an empty cookie store.
				CookieHandler.setDefault(new CookieManager());
				CmemsNetcdfMapTimeSeriesServerParser.CasLogin casLogin = new CmemsNetcdfMapTimeSeriesServerParser.CasLogin(userName, password, ticketUrl);
				RestClient tokenRestClient = new RestClient();
				// Two POSTs obtain a service ticket bound to this exact URL; the same ticket is
				// appended to the request and to any redirect target.
				String serviceTicket = casLogin.getServiceTicket(totalUrl);
				// Created before the try so the outer finally can always delete it.
				File tFile = File.createTempFile("CmemsTemp", ".nc");
				boolean parse = false;
				try {
					HttpURLConnection conn = tokenRestClient.get(totalUrl + "&ticket=" + serviceTicket);
					// Must run before getResponseCode, which sends the request with this method,
					// these timeouts and the Basic authorization header.
					login(conn, userName, password, connectionTimeOut);
					// Only one 302 is followed, manually. The new connection is opened by get
					// alone, and its timeouts are set under the lock below.
					if (conn.getResponseCode() == 302){
						String newUrl = conn.getHeaderField("Location");
						newUrl = newUrl + "&ticket=" + serviceTicket;
						log.debug("Redirecting to : {}", newUrl);
						conn.disconnect();
						conn = tokenRestClient.get(newUrl);
					}
					try (AutoLock lock = DOWNLOAD_LOCK.lockInterruptibly()) {
						conn.setConnectTimeout(this.connectionTimeOut);
						conn.setReadTimeout(this.connectionTimeOut);
						try (InputStream in = conn.getInputStream(); OutputStream out = FileUtils.newOutputStream(tFile)) {
							String contentType = conn.getContentType();
							// Only this exact content type is saved. Any other type sends the body
							// to the log, skips this URL and moves on without throwing.
							if (contentType.equals("application/x-netcdf")) {
								if (log.isInfoEnabled())
									log.info("Starting download: {}", totalUrl);
								IOUtils.copy(in, out, new byte[1024]);
								// Set only after the full body has been copied, so a failed or
								// partial download is never parsed.
								parse = true;
							} else {
								log.warn("The response isn't a netcdf file, but of type {}. There is probably an error with the request. " +
										"This URL will be skipped. Please check the following URL in a browser for possible errors " +
										"or enable debug mode for extensive logging: {}", contentType, totalUrl);
								String responseText = getErrorResponse(in, conn);
								if (log.isDebugEnabled()) {
									log.debug(responseText);
								}
								if (responseText != null && responseText.contains("Invalid date range:")) {
									//here, the date range error text is logged to make replication of this error
									//in a browser easier
									int startIndex = responseText.indexOf("Invalid date range: ");
									if (startIndex != -1) {
										// The extracted text runs from the marker to the next
										// newline; if no newline follows, nothing extra is logged.
										int endLinebreak = responseText.indexOf('\n', startIndex);
										if (endLinebreak != -1 && endLinebreak > startIndex) {
											String err = responseText.substring(startIndex, endLinebreak);
											log.warn(err);
										}
									}
								}
							}
						}
					} finally {
						// Runs whether the copy succeeds or throws, so every connection is
						// released before the next URL.
						conn.disconnect();
					}
				} finally {
					// Parsing happens after the streams are closed and the lock is released. An
					// exception from parseFile still deletes the file, then leaves parse and skips
					// the remaining URLs.
					try {
						if (parse)
							parseFile(tFile, timeSeriesContentHandler);
					} finally {
						FileUtils.deleteIfExists(tFile);
					}
				}
			}
		}
	}

	/**
	 * Parameters are appended with a leading '&' and no '?', so the base URL's external form is
	 * used as the start of the query. x comes from the north-west and south-east X. y_lo is the
	 * south-east Y and y_hi the north-west Y. z_lo uses the first header's absolute height and
	 * z_hi uses hiHeader's plus 0.01: heights -5 and -20 give z_lo 5.0 and z_hi 20.01. z_hi_0 is
	 * always taken from the first header. None of these values is URL-encoded.
	 */
	private String getUrl(String period, URL url, String headerId, TimeSeriesHeader header, TimeSeriesHeader hiHeader) {
		String urlString = url.toExternalForm();
		urlString += "&service=" + service;
		urlString += "&product=" + product;
		urlString += "&x_lo=" + header.getGeometry().getNorthWest().getX() + "&xlo_text=" + header.getGeometry().getNorthWest().getX() +
				"&x_hi=" + header.getGeometry().getSouthEast().getX() + "&xhi_text=" + header.getGeometry().getSouthEast().getX() +
				"&y_lo=" + header.getGeometry().getSouthEast().getY() + "&ylo_text=" + header.getGeometry().getSouthEast().getY() +
				"&y_hi=" + header.getGeometry().getNorthWest().getY() + "&yhi_text=" + header.getGeometry().getNorthWest().getY() +
				"&z_lo_0=" + Math.abs(header.getHeight()) + "&z_lo=" + Math.abs(header.getHeight()) +
				"&z_hi_0=" + (Math.abs(header.getHeight()) + 0.01) + "&z_hi=" + (Math.abs(hiHeader.getHeight()) + 0.01) +
				"&variable=" + headerId +
				"&mode=console";
		urlString += period;

		return urlString;
	}

	/**
	 * Reads the response body as text first. If that yields null, it falls back to the
	 * connection's error stream, and returns null when neither gives text.
	 */
	private static String getErrorResponse(InputStream in, HttpURLConnection conn) throws IOException {
		String errorFileName = "error.log";
		String errorResponse = IOUtils.readText(in, errorFileName);
		if (errorResponse != null)
			return errorResponse;
		try (InputStream es = conn.getErrorStream()) {
			if (es != null)
				return IOUtils.readText(es, errorFileName);
			else
				return null;
		}
	}

	private static void parseFile(File dataFile, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
		new NetcdfGridTimeSeriesParser().parse(dataFile, timeSeriesContentHandler);
	}

	/**
	 * Only configures the connection and sends nothing. The user:password pair is turned into
	 * bytes with the platform default charset before Base64 encoding.
	 */
	private static void login(HttpURLConnection connection, final String userName, final String password, final int connectionTimeOut) throws ProtocolException {
		connection.setRequestMethod("GET");
		connection.setDoInput(true);
		connection.setConnectTimeout(connectionTimeOut);
		connection.setReadTimeout(connectionTimeOut);
		String auth = userName + ":" + password;
		byte[] encodedAuth = auth.getBytes();
		String authHeaderValue = "Basic " + Base64.getEncoder().encodeToString(encodedAuth);
		connection.setRequestProperty("Authorization", authHeaderValue);
	}

	@Override
	public void setBackupServerUrls(URL[] backupServerUrls) {
		/* Not used */
	}

	/**
	 * Also governs CasLogin's POSTs, because that inner class reads this field from the enclosing
	 * parser.
	 */
	@Override
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeOut = connectionTimeout;
	}

	/**
	 * Non-static inner class, so it shares the enclosing parser's timeout and logger. The service
	 * ticket comes from two steps: credentials go to casUrl, whose Location header names the
	 * ticket-granting ticket, and then the target URL is posted to that location.
	 */
	public class CasLogin {

		private final String username;
		private final String password;
		private final String casUrl;
		private final RestClient restClient;

		private CasLogin(String username, String password, String casUrl) {
			this.username = username;
			this.password = password;
			this.casUrl = casUrl;
			this.restClient = new RestClient();
		}

		/**
		 * Performs both steps on every call, so each download URL gets a new ticket-granting
		 * ticket as well as its own service ticket.
		 */
		private String getServiceTicket(String totalURL) throws IOException {
			String ticketGrantingTicket;
			ticketGrantingTicket = getTicketGrantingTicket(username, password);
			log.debug("Getting service ticket");
			return getServiceGrantingTicket(ticketGrantingTicket, totalURL);
		}

		/**
		 * Here url is the ticket-granting ticket location and service is the download URL, sent
		 * URL-encoded as the form field "service". One 301 or 302 is followed by re-posting the
		 * same body to the Location header. The response body, with its line breaks dropped, is
		 * returned as the ticket.
		 */
		private String getServiceGrantingTicket(String url, String service) throws IOException {
			final String SET_COOKIE_HEADER = "Set-Cookie";
			CookieManager manager = new CookieManager();
			String s = "service=" + URLEncoder.encode(service, StandardCharsets.UTF_8);
			HttpURLConnection conn = restClient.post(url, s, connectionTimeOut);

			Map<String, List<String>> map = conn.getHeaderFields();

			List<String> cookiesHeader = map.get(SET_COOKIE_HEADER);
			if (cookiesHeader != null) {
				for (String cookie : cookiesHeader) {
					manager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
				}
			}
			if (conn.getResponseCode() == 302 || conn.getResponseCode() == 301) {

				List<String> cookiesHeaderss = map.get(SET_COOKIE_HEADER);
				if (cookiesHeaderss != null) {
					for (String cookie : cookiesHeaderss) {
						manager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
					}
				}
				String location = conn.getHeaderField("Location");
				log.debug("Redirecting from : {}  to location {}", url, location);
				conn = restClient.post(location, s, connectionTimeOut);

				List<String> cookiesHeadersreodirect = map.get(SET_COOKIE_HEADER);
				if (cookiesHeadersreodirect != null) {
					for (String cookie : cookiesHeadersreodirect) {
						manager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
					}
				}
				String location2 = conn.getHeaderField("Location");
				log.debug("Redirecting from : {} to location {}", url, location2);
			}

			StringBuilder response = new StringBuilder(1024);
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8))) {
				String line;

				while ((line = reader.readLine()) != null) {
					response.append(line);
				}
			}
			return response.toString();
		}


		/**
		 * Any status of 300 or above is reported as an AuthenticationException. Otherwise the
		 * Location header is returned, which is null if the server sends none.
		 */
		private String getTicketGrantingTicket(String userName, String password) throws IOException {

			// The LinkedHashMap keeps username before password in the encoded body.
			Map<String, Object> postParams = new LinkedHashMap<>();
			postParams.put("username", userName);
			postParams.put("password", password);
			final String SET_COOKIE_HEADER = "Set-Cookie";
			CookieManager manager = new CookieManager();
			HttpURLConnection conn = restClient.post(casUrl, postParams, connectionTimeOut);
			Map<String, List<String>> map = conn.getHeaderFields();
			List<String> cookiesHeader = map.get(SET_COOKIE_HEADER);
			if (cookiesHeader != null) {
				for (String cookie : cookiesHeader) {
					manager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
				}
			}
			if (conn.getResponseCode() >= 300) {
				throw new AuthenticationException("bad username or password");
			}

			return conn.getHeaderField("Location");
		}

	}

	/**
	 * Stateless helper around HttpURLConnection. get only opens the connection, while both post
	 * methods connect and write the body before returning it to the caller.
	 */
	public static class RestClient {

		public URL createUrl(String url) throws MalformedURLException {
			return new URL(url);
		}

		public HttpURLConnection get(final String url) throws IOException {
			URL targetURL = createUrl(url);
			return (HttpURLConnection) targetURL.openConnection();
		}

		public HttpURLConnection post(final String url, final Map<String, Object> params, final int connectionTimeOut) throws IOException {
			URL targetURL = createUrl(url);
			byte[] postData = convertParamMapToBytes(params);
			HttpURLConnection conn = (HttpURLConnection) targetURL.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
			conn.setReadTimeout(connectionTimeOut);
			conn.setConnectTimeout(connectionTimeOut);
			conn.setDoOutput(true);
			// Getting the output stream connects the request, so every header and timeout has to
			// be set before this line.
			conn.getOutputStream().write(postData);
			return conn;
		}

		/**
		 * The body is sent as-is with the platform default charset, so callers must URL-encode it
		 * themselves, as getServiceGrantingTicket does.
		 */
		public HttpURLConnection post(final String url, final String serviceTicket, final int connectionTimeOut) throws IOException {
			URL targetURL = createUrl(url);
			byte[] postData = serviceTicket.getBytes();
			HttpURLConnection conn = (HttpURLConnection) targetURL.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
			conn.setReadTimeout(connectionTimeOut);
			conn.setConnectTimeout(connectionTimeOut);
			conn.setDoOutput(true);
			conn.getOutputStream().write(postData);
			return conn;
		}

		/**
		 * Joins key=value pairs with '&', URL-encoding both parts as UTF-8. {username="a b",
		 * password="x"} becomes "username=a+b&password=x". A null value is encoded as the text
		 * "null" via String.valueOf.
		 */
		private static byte[] convertParamMapToBytes(final Map<String, Object> params) {
			StringBuilder postData = new StringBuilder(100);
			for (Map.Entry<String, Object> param : params.entrySet()) {
				if (postData.length() != 0) postData.append('&');
				postData.append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8));
				postData.append('=');
				postData.append(URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
			}
			return postData.toString().getBytes(StandardCharsets.UTF_8);
		}
	}

}
