/*
 * Downloads subsets of CMEMS NetCDF data over HTTP and passes each downloaded file to
 * NetcdfGridTimeSeriesParser. setTimeSeriesHeaders, setPeriod and setProperties must all be called
 * before parse, which reads the headers, the period, the data type, the ticket URL, the product
 * and the service. parse cuts the period into hourly, daily or monthly request windows and groups
 * the usable headers by location and depth. For every window and group it builds a query, fetches
 * a service ticket through CasLogin, downloads the response into a temporary file, parses it and
 * deletes the file. CasLogin and RestClient are inner classes that share the outer connection
 * timeout and logger.
 */
package nl.ixvodex.netcdf;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import nl.ixvodex.util.Box;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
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

public class CmemsNetcdfMapTimeSeriesServerParser implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer, PropertiesConsumer, BackupServerUrlConsumer
{
	private static final Logger log = LogManager.getLogger();

	public static final String DATA_TYPE_HOURLY = "HOURLY";
	public static final String DATA_TYPE_DAILY = "DAILY";
	public static final String DATA_TYPE_MONTHLY = "MONTHLY";

	/**
	 * This is rebuilt on each period-list call, with the previous instance passed to getInstance.
	 * The literal %20 puts a URL-encoded space between date and time, so the formatted string can
	 * go straight into a query.
	 */
	private FastDateFormat gmtDateFormat = null;
	/**
	 * Null until setPeriod is called; all three period-list methods read its start and end.
	 */
	private Period period = null;

	public static final String TICKET_URL = "TICKET_URL";
	public static final String DATA_TYPE = "DATA_TYPE";
	private String service = null;
	private String product = null;
	private TimeSeriesHeader[] headers = null;

	/**
	 * Form-login URL read from the TICKET_URL property; it is null when the property is absent.
	 */
	private String ticketUrl = null;
	/**
	 * Defaults to HOURLY; parse matches the DATA_TYPE property case-insensitively.
	 */
	private String dataType = DATA_TYPE_HOURLY;

	/**
	 * Connect and read timeout in milliseconds for the connections opened here, 60 s unless
	 * setConnectionTimeout changes it.
	 */
	private int connectionTimeOut = 60000;

	@Override
	public void setTimeSeriesHeaders( TimeSeriesHeader[] headers )
	{
		if ( headers == null )
			throw new IllegalArgumentException( "timeSeriesHeaders == null" );
		this.headers = headers;
	}

	@Override
	public void setPeriod( Period period )
	{
		this.period = period;
	}

	@Override
	public void setProperties( Properties properties )
	{
		if ( properties == null )
			throw new IllegalArgumentException( "properties == null" );
		ticketUrl = properties.getString( TICKET_URL, null );
		dataType = properties.getString( DATA_TYPE, DATA_TYPE_HOURLY );
		product = properties.getString( "product" );
		service = properties.getString( "service" );
	}

	/**
	 * Builds month-long windows that cover the period, aligned on GMT month boundaries. A start
	 * inside a month moves back to the first boundary of that month. When previousTime lands a
	 * full month before a start that already lies on a boundary, the check below keeps the start
	 * as it is. The end is moved forward to the next boundary in the same way, and each window
	 * runs from one boundary to the next, the last one clipped at endTime.
	 */
	private List<Box<String, String>> getMonthlyPeriodList()
	{
		gmtDateFormat = FastDateFormat.getInstance( "yyyy-MM-dd'%20'HH:mm:ss", TimeZoneUtils.GMT, Locale.US, gmtDateFormat );

		long wantedStart = period.getStartTime();
		long wantedEnd = period.getEndTime();

		TimeStep equidistantTimeStep = TimeStepUtils.createEquidistant( TimeSpan.MONTH, TimeZoneUtils.GMT, TimeUnit.MONTH.getLocaleName() );

		List<Box<String, String>> periodList = new ArrayList<Box<String, String>>();
		String start;
		String end;
		long tStart = wantedStart;
		long tEnd = wantedEnd;

		long startTime = equidistantTimeStep.previousTime( wantedStart );
		if ( tStart == equidistantTimeStep.nextTime( startTime ) )
		{
			startTime = tStart;
		}
		long endTime = equidistantTimeStep.nextTime( wantedEnd );
		if ( tEnd == equidistantTimeStep.previousTime( endTime ) )
		{
			endTime = tEnd;
		}

		start = "";
		end = "";
		for ( long time = startTime; time < endTime; time = equidistantTimeStep.nextTime( time ) )
		{
			long tempEndTime = ( equidistantTimeStep.nextTime( time ) > endTime ) ? endTime : equidistantTimeStep.nextTime( time );
			start = gmtDateFormat.format( time );
			end = gmtDateFormat.format( tempEndTime );
			periodList.add( new Box<String, String>( start, end ) );
		}
		return periodList;
	}

	/**
	 * Steps in 24-hour blocks from the period start, with the last block clipped at the period
	 * end, then rewrites the clock part of both strings to noon. Dropping the last 8 characters
	 * removes "HH:mm:ss", so a window starting at 06:30:00 is sent as 12:00:00 of that date. The
	 * list is empty when the start is not before the end.
	 */
	private List<Box<String, String>> getDailyPeriodList()
	{
		gmtDateFormat = FastDateFormat.getInstance( "yyyy-MM-dd'%20'HH:mm:ss", TimeZoneUtils.GMT, Locale.US, gmtDateFormat );

		long wantedStart = period.getStartTime();
		long wantedEnd = period.getEndTime();
		long oneDay = 1000 * 60 * 60 * 24;

		List<Box<String, String>> periodList = new ArrayList<Box<String, String>>();
		String start;
		String end;

		start = "";
		end = "";
		for ( long t = wantedStart; t < wantedEnd; t += oneDay )
		{
			long tEnd = ( t + oneDay > wantedEnd ) ? wantedEnd : t + oneDay;
			// Construct a start and end date for this one day with the time set
			// to 12 noon.
			start = gmtDateFormat.format( t );
			start = start.substring( 0, start.length() - 8 ) + "12:00:00";
			end = gmtDateFormat.format( tEnd );
			end = end.substring( 0, end.length() - 8 ) + "12:00:00";
			periodList.add( new Box<String, String>( start, end ) );
		}
		return periodList;
	}

	/**
	 * Builds one-hour windows from the period start, with the last window cut at the period end; a
	 * 2.5 hour period gives windows of 1 h, 1 h and 0.5 h.
	 */
	private List<Box<String, String>> getHourlyPeriodList()
	{
		gmtDateFormat = FastDateFormat.getInstance( "yyyy-MM-dd'%20'HH:mm:ss", TimeZoneUtils.GMT, Locale.US, gmtDateFormat );
		long wantedStart = period.getStartTime();
		long wantedEnd = period.getEndTime();
		long oneHour = 1000L * 60 * 60;
		List<Box<String, String>> periodList = new ArrayList<Box<String, String>>();

		String start;
		String end;

		start = "";
		end = "";
		for ( long t = wantedStart; t < wantedEnd; t += oneHour )
		{
			long tEnd = ( t + oneHour > wantedEnd ) ? wantedEnd : t + oneHour;

			start = gmtDateFormat.format( t );
			end = gmtDateFormat.format( tEnd );
			periodList.add( new Box<String, String>( start, end ) );
		}
		return periodList;

	}

	@Override
	public void parse( final URL url, final String username, final String password, TimeSeriesContentHandler handler ) throws Exception
	{
		List<Box<String, String>> periodList = new ArrayList<Box<String, String>>();
		String timeString;

		// A null or HOURLY type gives hourly windows. A value that matches none of the three types
		// leaves the list empty, so nothing is downloaded.
		if ( dataType == null || DATA_TYPE_HOURLY.equalsIgnoreCase( dataType ) )
		{
			periodList = getHourlyPeriodList();
		}
		if ( DATA_TYPE_DAILY.equalsIgnoreCase( dataType ) )
		{
			periodList = getDailyPeriodList();
		}
		if ( DATA_TYPE_MONTHLY.equalsIgnoreCase( dataType ) )
		{
			periodList = getMonthlyPeriodList();
		}

		// Headers without a geometry or with a NaN height are dropped, with only a debug message.
		// The rest are grouped by location id concatenated with height: "locA" and -5.0 give the
		// key "locA-5.0". Each group becomes one request for several variables at one place and
		// depth.
		Map<String, ArrayList<TimeSeriesHeader>> committableGroups = Arrays.stream( headers ).peek( h -> {
			if ( log.isDebugEnabled() && ( h.getGeometry() == null || Double.isNaN( h.getHeight() ) ) )
			{
				log.debug( String.format( "Cannot import CMEMS data for location %s. Grid geometry and z-layer should be configured.", h.getLocationId() ) );
			}
		} ).filter( h -> h.getGeometry() != null && !Double.isNaN( h.getHeight() ) ).collect( Collectors.groupingBy( h -> h.getLocationId() + h.getHeight(), HashMap::new, Collectors.toCollection( ArrayList::new ) ) );

		for ( Box<String, String> periods : periodList )
		{
			timeString = "&t_lo=" + periods.getObject0() + "&t_hi=" + periods.getObject1();
			String baseURLForLogging = url.toExternalForm() + "&service=" + service + "&product=" + product;

			for ( ArrayList<TimeSeriesHeader> headerGroup : committableGroups.values() )
			{
				// The parameter ids are joined so that, with the prefix added below, ids a, b and
				// c become "&variable=a&variable=b&variable=c".
				String parameters = headerGroup.stream().map( TimeSeriesHeader::getParameterId ).collect( Collectors.joining( "&variable=" ) );
				String boundaries = "";
				// All headers in a group share location and height, so the first header's geometry
				// and height describe the whole request.
				TimeSeriesHeader logHeader = headerGroup.get( 0 );
				// The x range runs from the north-west x to the south-east x, and the y range from
				// the south-east y to the north-west y; each bound is sent twice, once as a number
				// and once as text.
				boundaries += "&x_lo=" + logHeader.getGeometry().getNorthWest().getX() + "&xlo_text=" + logHeader.getGeometry().getNorthWest().getX();
				boundaries += "&x_hi=" + logHeader.getGeometry().getSouthEast().getX() + "&xhi_text=" + logHeader.getGeometry().getSouthEast().getX();
				boundaries += "&y_lo=" + logHeader.getGeometry().getSouthEast().getY() + "&ylo_text=" + logHeader.getGeometry().getSouthEast().getY();
				boundaries += "&y_hi=" + logHeader.getGeometry().getNorthWest().getY() + "&yhi_text=" + logHeader.getGeometry().getNorthWest().getY();
				// Depth is sent as a positive value with a band 0.01 wide: height -5.0 gives z_lo
				// 5.0 and z_hi 5.01.
				boundaries += "&z_lo_0=" + Math.abs( logHeader.getHeight() ) + "&z_lo=" + Math.abs( logHeader.getHeight() );
				boundaries += "&z_hi_0=" + ( Math.abs( logHeader.getHeight() ) + 0.01 ) + "&z_hi=" + ( Math.abs( logHeader.getHeight() ) + 0.01 );

				String urlPath = baseURLForLogging + boundaries + "&variable=" + parameters + "&mode=console" + timeString;

				log.debug( "Processing url: " + urlPath );
				final File tempFile = File.createTempFile( "CmemsTemp", ".nc" );

				// A new JVM-wide default cookie handler is installed for each request, so
				// HttpURLConnection keeps cookies across the connections made for this request.
				CookieManager cookieManager = new CookieManager();
				CookieHandler.setDefault( cookieManager );

				// A full ticket exchange runs for every request URL, and the resulting ticket is
				// appended as the last query parameter.
				CasLogin casLogin = new CasLogin( username, password, ticketUrl );
				RestClient client = new RestClient();
				String serviceTicket = casLogin.getServiceTicket( urlPath );

				urlPath = urlPath + "&ticket=" + serviceTicket;

				boolean fileOK = false;
				try
				{
					HttpURLConnection hcon = client.get( urlPath );
					// The request method and the authorization header must be set here, before
					// getResponseCode opens the connection.
					login( hcon, username, password, connectionTimeOut );
					// Only one 302 redirect is followed, with the ticket added again to the new
					// location; the redirected connection is opened with RestClient.get alone.
					if ( hcon.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP )
					{
						// Normally, 3xx is redirect
						String location = hcon.getHeaderField( "Location" );
						urlPath = location + "&ticket=" + serviceTicket;
						log.debug( "Redirecting to : " + urlPath );
						hcon.disconnect();
						hcon = client.get( urlPath );
					}

					try
					{
						hcon.setConnectTimeout( connectionTimeOut );
						hcon.setReadTimeout( connectionTimeOut );
						try (InputStream inStream = hcon.getInputStream();OutputStream outStream = FileUtils.newOutputStream( tempFile ))
						{
							// Any content type other than exactly application/x-netcdf skips this
							// group. The continue still runs the finally blocks, which disconnect
							// and delete the empty temp file without parsing it.
							if ( !hcon.getContentType().equals( "application/x-netcdf" ) )
							{
								log.warn( "The response isn't a netcdf file. There is probably an error with the request. This URL will be skipped. Please check the following URL in a browser for possible errors: " + baseURLForLogging );
								fileOK = false;
								continue;
							}
							if ( log.isInfoEnabled() )
							{
								log.info( "Starting download: " + baseURLForLogging );
							}
							// fileOK is set only after the copy finishes, so a download that fails
							// partway is never parsed.
							IOUtils.copy( inStream, outStream, new byte[1024] );
							fileOK = true;
						}
					}
					finally
					{
						hcon.disconnect();
					}
				}
				finally
				{
					// Parsing happens in the finally block, so the temp file is deleted after it
					// whether or not parsing throws; deleteOnExit is the fallback when deletion
					// fails.
					if ( fileOK )
						parseFile( tempFile, handler );

					if ( tempFile.exists() && !tempFile.delete() )
					{
						log.warn( "Can not delete temp file " + tempFile );
						tempFile.deleteOnExit();
					}
				}
			}
		}
	}

	/**
	 * Each downloaded file gets a new NetcdfGridTimeSeriesParser, and all of them feed the same
	 * handler.
	 */
	private static void parseFile( File tempFile, TimeSeriesContentHandler handler ) throws Exception
	{
		NetcdfGridTimeSeriesParser parser = new NetcdfGridTimeSeriesParser();
		parser.parse( tempFile, handler );
	}

	/**
	 * Sets GET, input and both timeouts, and adds an HTTP Basic authorization header built from
	 * "username:password" in Base64. getBytes here uses the platform default charset.
	 */
	private static void login( HttpURLConnection hcon, String username, String password, int connectionTimeOut ) throws ProtocolException
	{
		hcon.setRequestMethod( "GET" );
		hcon.setDoInput( true );
		hcon.setConnectTimeout( connectionTimeOut );
		hcon.setReadTimeout( connectionTimeOut );
		byte[] valueDecoded = ( username + ":" + password ).getBytes();
		hcon.setRequestProperty( "Authorization", "Basic " + Base64.getEncoder().encodeToString( valueDecoded ) );

	}

	@Override
	public void setBackupServerUrls( URL[] serverUrls )
	{

	}

	/**
	 * The value is read each time a connection is made, so it applies to later requests, including
	 * the CasLogin posts.
	 */
	@Override
	public void setConnectionTimeout( int connectionTimeout )
	{
		connectionTimeOut = connectionTimeout;
	}

	/**
	 * As an inner class, CasLogin reads the outer connectionTimeOut and logger. getServiceTicket
	 * first posts the credentials to casUrl and takes the Location header as the ticket granting
	 * URL. It then posts the target URL to that address and returns the response body as the
	 * service ticket.
	 */
	public class CasLogin
	{
		private String username;
		private String password;
		private String casUrl;
		private RestClient restClient;

		public CasLogin( String username, String password, String casUrl )
		{
			this.username = username;
			this.password = password;
			this.casUrl = casUrl;
			this.restClient = new RestClient();
		}

		public String getServiceTicket( String targetService ) throws IOException
		{
			final String ticketGrantingUrl = getTicketGrantingTicket( username, password );
			log.debug( "Getting service ticket from " + ticketGrantingUrl );
			return getServiceGrantingTicket( ticketGrantingUrl, targetService );
		}

		/**
		 * Posts service=<URL-encoded target> and returns the whole response body, with its lines
		 * joined without separators. A 302 reply is followed once by posting the same form to its
		 * Location. Set-Cookie values are parsed into a local cookie manager.
		 */
		private String getServiceGrantingTicket( String ticketGrantingUrl, String targetService ) throws IOException
		{
			final String SET_COOKIE = "Set-Cookie";
			CookieManager msCookieManager = new CookieManager();
			String params = "service=" + URLEncoder.encode( targetService, "utf-8" );
			HttpURLConnection connection = restClient.post( ticketGrantingUrl, params, connectionTimeOut );
			Map<String, List<String>> headerFields = connection.getHeaderFields();
			List<String> cookiesHeader = headerFields.get( SET_COOKIE );

			if ( cookiesHeader != null )
			{
				for ( String cookie : cookiesHeader )
				{
					msCookieManager.getCookieStore().add( null, HttpCookie.parse( cookie ).get( 0 ) );
				}
			}
			if ( connection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP )
			{
				// Normally, 3xx is redirect
				cookiesHeader = headerFields.get( SET_COOKIE );
				if ( cookiesHeader != null )
				{
					for ( String cookie : cookiesHeader )
					{
						msCookieManager.getCookieStore().add( null, HttpCookie.parse( cookie ).get( 0 ) );
					}
				}
				String location = connection.getHeaderField( "Location" );
				log.debug( "Redirecting from : " + ticketGrantingUrl + " to location " + location );
				connection.disconnect();
				connection = restClient.post( location, params, connectionTimeOut );
				cookiesHeader = headerFields.get( SET_COOKIE );
				if ( cookiesHeader != null )
				{
					for ( String cookie : cookiesHeader )
					{
						msCookieManager.getCookieStore().add( null, HttpCookie.parse( cookie ).get( 0 ) );
					}
				}
				location = connection.getHeaderField( "Location" );
				log.debug( "Redirecting from : " + ticketGrantingUrl + " to location " + location );
			}

			StringBuilder sb = new StringBuilder( 1024 );
			try (BufferedReader reader = new BufferedReader( new InputStreamReader( connection.getInputStream(), "UTF-8" ) ))
			{
				String line;
				while ( ( line = reader.readLine() ) != null )
					sb.append( line );
				reader.close();

			}
			finally
			{
				connection.disconnect();
			}
			return sb.toString();
		}

		/**
		 * Posts the username and password as a URL-encoded form. Any status of 300 or higher
		 * raises AuthenticationException; otherwise the Location header is returned, which is null
		 * when the reply has none.
		 */
		private String getTicketGrantingTicket( String username, String password ) throws IOException
		{
			Map<String, Object> params = new LinkedHashMap<>();
			params.put( "username", username );
			params.put( "password", password );
			final String SET_COOKIE = "Set-Cookie";
			CookieManager msCookieManager = new CookieManager();
			HttpURLConnection connection = restClient.post( casUrl, params, connectionTimeOut );
			List<String> cookiesHeader = connection.getHeaderFields().get( SET_COOKIE );

			if ( cookiesHeader != null )
			{
				for ( String cookie : cookiesHeader )
				{
					msCookieManager.getCookieStore().add( null, HttpCookie.parse( cookie ).get( 0 ) );
				}
			}

			if ( connection.getResponseCode() >= HttpURLConnection.HTTP_MULT_CHOICE )
			{
				connection.disconnect();
				throw new AuthenticationException( "bad username or password" );
			}

			String location = connection.getHeaderField( "Location" );
			connection.disconnect();
			return location;
		}
	}

	/**
	 * A thin wrapper over HttpURLConnection. get only opens the connection, while both post
	 * methods set the form headers and timeouts and write the body at once, so the caller only has
	 * to read the response.
	 */
	public class RestClient
	{

		public URL createUrl( String url ) throws MalformedURLException
		{
			return new URL( url );
		}

		public HttpURLConnection get( String url ) throws IOException
		{
			URL theUrl = createUrl( url );
			return (HttpURLConnection) theUrl.openConnection();
		}

		public HttpURLConnection post( String url, Map<String, Object> params, int connectionTimeout ) throws IOException
		{
			URL theUrl = createUrl( url );
			byte[] postData = convertParamMapToBytes( params );
			HttpURLConnection conn = (HttpURLConnection) theUrl.openConnection();
			conn.setRequestMethod( "POST" );
			conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
			conn.setRequestProperty( "Content-Length", String.valueOf( postData.length ) );
			conn.setReadTimeout( connectionTimeout );
			conn.setConnectTimeout( connectionTimeout );
			conn.setDoOutput( true );
			conn.getOutputStream().write( postData );
			return conn;

		}

		/**
		 * Sends params unencoded, as bytes in the platform default charset; callers must encode
		 * the values themselves, as getServiceGrantingTicket does.
		 */
		public HttpURLConnection post( String url, String params, int connectionTimeout ) throws IOException
		{
			URL theUrl = createUrl( url );
			byte[] postData = params.getBytes();
			HttpURLConnection conn = (HttpURLConnection) theUrl.openConnection();
			conn.setRequestMethod( "POST" );
			conn.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
			conn.setRequestProperty( "Content-Length", String.valueOf( postData.length ) );
			conn.setReadTimeout( connectionTimeout );
			conn.setConnectTimeout( connectionTimeout );
			conn.setDoOutput( true );
			conn.getOutputStream().write( postData );
			return conn;
		}

		/**
		 * Builds key=value pairs in map order, each URL-encoded in UTF-8 and joined with '&':
		 * username "a b" and password "x&y" give "username=a+b&password=x%26y". A null value
		 * becomes the text "null".
		 */
		private byte[] convertParamMapToBytes( Map<String, Object> params ) throws UnsupportedEncodingException
		{
			StringBuilder sb = new StringBuilder();
			for ( Map.Entry<String, Object> param : params.entrySet() )
			{
				if ( sb.length() != 0 )
					sb.append( '&' );
				sb.append( URLEncoder.encode( param.getKey(), "UTF-8" ) );
				sb.append( '=' );
				sb.append( URLEncoder.encode( String.valueOf( param.getValue() ), "UTF-8" ) );
			}
			return sb.toString().getBytes( "UTF-8" );
		}
	}
}
