/*
 * Downloads 1D map series from an HTTP server using Basic authentication and streams them into a
 * time series content handler. The setters store headers, period, time zero and properties, and
 * they must run before parse(URL, ...). That method checks that each header has exactly one
 * qualifier and builds one query tail from the period and flags. It then sends one request per
 * group of headers: by qualifier, parameter and location batches when ensembles are ignored,
 * otherwise by UrlGroup. Each response goes through parse(LineReader), where '#' lines fill the
 * current header and data lines give a time and a value.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesHeadersConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NoosTimeSeries1dMapSeriesParser
implements ServerParser<TimeSeriesContentHandler>, TimeSeriesHeadersConsumer, PeriodConsumer, PropertiesConsumer,
TimeZeroConsumer
{
	private static final Logger log = LogManager.getLogger();

	// Parameters that can be configured through the properties of the parser
	public enum ParserProperties
	{
		add_current_time,
		last_analysis,
		ignore_ensemble,
		use_node_id
	}

	/**
	 * Built in parse(URL, ...) with the pattern yyyyMMddHHmm in the handler's default time zone;
	 * getQuery and getAnalyseTime use it, so they only work after that call.
	 */
	private FastDateFormat dateFormat = null;

	/**
	 * Required: parse(URL, ...) throws IllegalStateException while this is still null.
	 */
	private TimeSeriesHeader[] headers = null;
	private Period period = null;
	private TimeSeriesContentHandler contentHandler = null;

	/**
	 * Time zero, sent to the server as anal_time only when addCurrentTime is set.
	 */
	private long currentTime;
	/**
	 * Matches runs of one or more spaces, so columns padded with several spaces do not produce
	 * empty tokens between them.
	 */
	private static final Pattern split = Pattern.compile( " +");

	private boolean addCurrentTime = false;
	private boolean lastAnalysis = false;
	/**
	 * True by default: requests then carry no realization list, and "Realization" lines in the
	 * response are skipped like other comment lines.
	 */
	private boolean ignoreEnsemble = true;
	private boolean useNodeId = false;

	@Override
	public void setTimeSeriesHeaders( TimeSeriesHeader[] headers ) { this.headers = ObjectUtils.unsafe( headers ); }

	@Override
	public void setPeriod( Period period ) { this.period = period; }

	@Override
	public void setProperties( Properties properties )
	{
		// A null argument leaves all four flags at their current values.
		if( properties == null ) { return; }

		addCurrentTime = properties.getBool( ParserProperties.add_current_time.toString(), false );
		lastAnalysis = properties.getBool( ParserProperties.last_analysis.toString(), false );
		ignoreEnsemble = properties.getBool( ParserProperties.ignore_ensemble.toString(), true );
		useNodeId = properties.getBool( ParserProperties.use_node_id.toString(), false );
	}

	@Override
	public void setTimeZero( long currentTime ) { this.currentTime = currentTime; }

	@Override
	public void parse( URL url, String userName, String password, TimeSeriesContentHandler contentHandler )
		throws Exception
	{
		if( headers == null ) { throw new IllegalStateException( "headers == null" ); }

		this.contentHandler = contentHandler;
		// Must come before getQuery below, which formats the period with this format.
		dateFormat = FastDateFormat.getInstance( "yyyyMMddHHmm", contentHandler.getDefaultTimeZone(), Locale.US, dateFormat );

		if( log.isDebugEnabled() )
		{
			log.debug( "url=" + url + "   username:" + userName + "  period:" + period );
			log.debug( headers.length + " header(s):" + headersToString( headers ) );
		}

		// All headers are checked before any request is sent, so one bad header fails the whole
		// call before anything is downloaded.
		Arrays.stream( headers )
			  .forEach( header -> {
				  if( header.getQualifierCount() == 0 )
				  { throw new IllegalArgumentException( "Qualifier is missing for " + header ); }
				  if( header.getQualifierCount() > 1 )
				  { throw new IllegalArgumentException( "Only one qualifier is allowed for " + header ); }
			  } );

		final String query = getQuery();
		// useNodeId only switches the query key between node_id and node; the location ids are
		// appended right after the '='.
		final String baseUrl = url.toExternalForm() + ( useNodeId ? "/get_maps1d_series.php?node_id=" : "/get_maps1d_series.php?node=" );

		if( !ignoreEnsemble ) // combine time series with different ensemble
		{
			for( UrlGroup urlGroup : groupTimeSeriesHeadersWithEnsembles() )
				downloadData( userName, password, baseUrl + urlGroup.getUrlString() + query );
		}
		else // create separate urls for each unique source,parameter,location combination
		{   // put the timeseries with the same qualifier in a list
			// For example, headers with qualifiers A, A and B give A -> [h1, h2] and B -> [h3];
			// the qualifier is later sent as source.
			Map< String, ArrayList< TimeSeriesHeader > > qualifierMap = Arrays.stream( headers )
																			  .collect( Collectors.groupingBy( head -> head.getQualifierId( 0 ), HashMap::new, Collectors.toCollection( ArrayList::new ) ) );

			// put all the timeseries with the same parameter in a list
			for( Map.Entry< String, ArrayList< TimeSeriesHeader > > source : qualifierMap.entrySet() )
			{
				for( Map.Entry< String, ArrayList< TimeSeriesHeader > > param : source.getValue()
																					  .stream()
																					  .collect( Collectors.groupingBy( TimeSeriesHeader::getParameterId, HashMap::new,
																													   Collectors.toCollection( ArrayList::new ) ) )// parameter
																					  .entrySet() )
				{
					// For example, 95 headers for one source and parameter give batches starting
					// at 0, 40 and 80, so there are three requests covering 40, 40 and 15 headers.
					final int numberOfLocations = 40;

					for( int group = 0; group < param.getValue().size(); group += numberOfLocations )
					{   // download data from the first to the last location or with groups of max 40 locations.
						// A set, so repeated location ids within a batch are listed once and a
						// request can name fewer than 40 locations.
						Set< String > locationSet = new HashSet<>();
						for( int location = group; location < Math.min( param.getValue().size(), group + numberOfLocations ); location++ )
						{ // max 40 locations in a location set
							locationSet.add( param.getValue().get( location ).getLocationId() );
						}
						// Null and empty location ids are dropped when joined with ';'. The
						// parameter id is sent as unit.
						downloadData( userName, password, baseUrl
								+ locationSet.stream()
											 .filter( loc -> loc != null && !loc.isEmpty() )
											 .collect( Collectors.joining( ";" ) )
								+ "&source=" + source.getKey()
								+ "&unit=" + param.getKey()
								+ query );
					}
				}
			}
		}
	}

	private void downloadData( String username, String password, String urlString )
		throws IOException, ParseException
	{
		// Only spaces are escaped; every other character in the ids goes into the URL unchanged.
		URL url = new URL( TextUtils.replaceAll( urlString, " ", "%20" ) );
		if( log.isDebugEnabled() ) { log.debug( url.toExternalForm() ); }

		HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
		try
		{
			// A 10 second connect timeout and a 10 minute read timeout, in milliseconds.
			httpConnection.setConnectTimeout( 10000 );
			httpConnection.setReadTimeout( 600000 );

			// Must run before getInputStream, which sends the request, so the method and
			// Authorization header are in place.
			login( httpConnection, username, password );

			try( LineReader reader = new LineReader( new InputStreamReader( httpConnection.getInputStream() ),
				"noos server" ) )
			{
				parse( reader );
			}
		}
		finally { httpConnection.disconnect(); }
	}

	/**
	 * Keeps one mutable header across lines. A "Location" line starts a new header, "Unit",
	 * "Realization" and "Source" lines fill it in, and an "Analyse time" line hands it to the
	 * handler. Data lines after that belong to that header, so the response must put the analyse
	 * time after the other header lines. Matching uses contains() in the order of the checks, so a
	 * '#' line mentioning "Location" anywhere starts a new header.
	 */
	public void parse( LineReader reader )
		throws IOException
	{
		reader.setSkipEmptyLines( true );

		String line;
		DefaultTimeSeriesHeader tsHeader = new DefaultTimeSeriesHeader();
		while( ( line = reader.readLine() ) != null )
		{
			// Check for errors
			if( line.toUpperCase().contains( "ERROR" ) )
			{
				log.error( line );
				continue;
			}

			if( line.charAt( 0 ) == '#' && line.contains( "Location" ) )
			{
				tsHeader = new DefaultTimeSeriesHeader();
				tsHeader.setLocationId( getStringAfterColon( line ) );
				continue;
			}
			else if( line.charAt( 0 ) == '#' && line.contains( "Unit" ) )
			{
				tsHeader.setParameterId( getStringAfterColon( line ) );
				continue;
			}
			else if( line.charAt( 0 ) == '#' && line.contains( "Realization" ) && !ignoreEnsemble )
			{
				// The text after the colon must be an integer, or Integer.valueOf throws
				// NumberFormatException and ends the parse. The ensemble id is cleared so that the
				// member index alone identifies the member.
				tsHeader.setEnsembleMemberIndex( Integer.valueOf( getStringAfterColon( line ) ) );
				tsHeader.setEnsembleId( null );
				continue;
			}
			else if( line.charAt( 0 ) == '#' && line.contains( "Source" ) )
			{
				tsHeader.setQualifierIds( new String[] { getStringAfterColon( line ) } );
				continue;
			}
			else if( line.charAt( 0 ) == '#' && line.contains( "Analyse time" ) )
			{
				tsHeader.setForecastTime( getAnalyseTime( line ) );
				contentHandler.setTimeSeriesHeader( tsHeader );
				continue;
			}
			else if( line.charAt( 0 ) == '#' ) {continue;}

			// For example, "202001011200   1.5" gives the time in column 0 and the value 1.5 in
			// column 1; any further columns are ignored.
			String[] values = split.split( line );
			if( values.length < 2 ) {continue;}  // if no data skip
			contentHandler.setTime( contentHandler.getDefaultTimeZone(), "yyyyMMddHHmm", values[ 0 ] );
			contentHandler.setValue( '.', values[ 1 ] );
			contentHandler.applyCurrentFields();
		}
	}

	private static void login( HttpURLConnection httpConnection, String username, String password )
		throws ProtocolException
	{
		httpConnection.setRequestMethod( "GET" );
		httpConnection.setDoInput( true );

		// The user name and password are joined as "user:password", turned into bytes with the
		// platform default charset, and Base64-encoded for the Basic scheme.
		byte[] bToEncode = ( username + ":" + password ).getBytes();
		String userCredentials = "Basic " + Base64.getEncoder()
												  .encodeToString( bToEncode );
		httpConnection.setRequestProperty( "Authorization", userCredentials );
	}

	private static String headersToString( TimeSeriesHeader[] headers )
	{
		StringBuilder stringBuilder = new StringBuilder( 200 );
		for( TimeSeriesHeader header : headers )
		{
			stringBuilder.append( '\n' );
			stringBuilder.append( header );
		}
		return stringBuilder.toString();
	}

	/**
	 * Returns the trimmed text after the first colon, or null when there is none; for example, "#
	 * Unit : m" gives "m".
	 */
	private static String getStringAfterColon( String line )
	{
		return ( line != null && line.contains( ":" ) ) ? line.substring( line.indexOf( ':' ) + 1 )
																   .trim() : null;
	}

	/**
	 * Returns Long.MIN_VALUE when the text is missing, empty or cannot be parsed. A warning is
	 * logged only when the text is not "no data found".
	 */
	private long getAnalyseTime( String line )
	{
		String analyseTime = getStringAfterColon( line );

		if( analyseTime == null || analyseTime.isEmpty() ) {return Long.MIN_VALUE;}
		try
		{
			return dateFormat.parse( analyseTime )
							 .getTime();
		}
		catch( ParseException e )
		{
			if( analyseTime.contains( "no data found" ) ) {return Long.MIN_VALUE;}
			log.warn( "'Analyse time' contains invalid text :" + analyseTime );
			return Long.MIN_VALUE;
		}
	}

	/**
	 * Needs both period and dateFormat to be set. For example, with both flags set the result is
	 * "&tstart=..&tstop=..&timezone=gmt&anal_time=..&last_anal=1".
	 */
	private String getQuery()
	{
		String query = "&tstart=" + dateFormat.format( period.getStartTime() )
				+ "&tstop=" + dateFormat.format( period.getEndTime() )
				+ "&timezone=gmt";
		return query + ( addCurrentTime ? "&anal_time=" + dateFormat.format( currentTime ) : "" )
				+ ( lastAnalysis ? "&last_anal=1" : "" );
	}

	/**
	 * Collects headers into one EnsembleGroup per (qualifier, location, parameter), gathering
	 * member indices. Each group is then indexed twice, by (qualifier, location) and by
	 * (qualifier, parameter), and both indexes are packed into query groups by getUrlGroups.
	 */
	private List< UrlGroup > groupTimeSeriesHeadersWithEnsembles()
	{
		HashMap< TripleKey< String, String, String >, EnsembleGroup > ensembleGroupMap = new HashMap<>();
		Arrays.stream( headers )
			  .forEach( header -> {
				  TripleKey< String, String, String > headerKey = new TripleKey<>( header.getQualifierId( 0 ),
																				   header.getLocationId(),
																				   header.getParameterId() );
				  if( ensembleGroupMap.containsKey( headerKey ) ) // add to existing group
				  {
					  ensembleGroupMap.get( headerKey )
									  .addTimeSeriesHeader( header );
				  }
				  else // create new group
				  { ensembleGroupMap.put( headerKey, new EnsembleGroup( header ) ); }
			  } );

		// group the ensemble groups per qualifier and location, and per qualifier and parameter
		HashMap< DoubleKey, ArrayList< EnsembleGroup > > locationMap = new HashMap<>();
		HashMap< DoubleKey, ArrayList< EnsembleGroup > > parameterMap = new HashMap<>();
		ensembleGroupMap.keySet()
						.forEach( key -> {
							DoubleKey locationQualifierKey = new DoubleKey( key.getKey0(), key.getKey1() );
							DoubleKey parameterQualifierKey = new DoubleKey( key.getKey0(), key.getKey2() );

							if( locationMap.containsKey( locationQualifierKey ) )
							{ locationMap.get( locationQualifierKey ).add( ensembleGroupMap.get( key ) ); }
							else
							{
								ArrayList< EnsembleGroup > ensembleGroups = new ArrayList<>();
								ensembleGroups.add( ensembleGroupMap.get( key ) );
								locationMap.put( locationQualifierKey, ensembleGroups );
							}

							if( parameterMap.containsKey( parameterQualifierKey ) )
							{ parameterMap.get( parameterQualifierKey ).add( ensembleGroupMap.get( key ) ); }
							else
							{
								ArrayList< EnsembleGroup > ensembleGroups = new ArrayList<>();
								ensembleGroups.add( ensembleGroupMap.get( key ) );
								parameterMap.put( parameterQualifierKey, ensembleGroups );
							}
						} );

		// If every location-keyed query spans more than one parameter, those queries are used
		// right away; the parameter-keyed set is used the same way when each of its queries spans
		// more than one location.
		List< UrlGroup > locationQueryGroups = getUrlGroups( locationMap );
		Map< Boolean, List< UrlGroup > > locationGrouping = locationQueryGroups.stream()
																							   .collect( Collectors.partitioningBy( ( UrlGroup group ) -> group.getParameterSize() > 1 ) );
		if( locationGrouping.get( false ).isEmpty() )
			return locationQueryGroups;

		List< UrlGroup > parameterQueryGroups = getUrlGroups( parameterMap );
		Map< Boolean, List< UrlGroup > > parameterGrouping = parameterQueryGroups.stream()
																									.collect( Collectors.partitioningBy( ( UrlGroup group ) -> group.getLocationSize() > 1 ) );
		if( parameterGrouping.get( false ).isEmpty() )
			return parameterQueryGroups;

		// Return the groupings that results in the largest proportion of queries with multiple locations or multiple parameters
		return ( (double) locationGrouping.get( true ).size() / locationGrouping.get( false ).size()
				> (double) parameterGrouping.get( true ).size() / parameterGrouping.get( false ).size() )
			   ?
				locationQueryGroups

			   :
				parameterQueryGroups;
	}

	/**
	 * For each key's list, sorts ensemble groups by distinct member count into large (over 25),
	 * medium (16 to 25) and small (15 or fewer). Small groups are packed four per query, and any
	 * remainder, or fewer than four, moves to medium. Medium groups are packed three per query,
	 * and the remainder moves to large. Large groups are packed two per query, and a last odd one
	 * gets its own query. For example, 6 small and 1 medium give one query of 4 small, and then 3
	 * medium (2 moved small plus 1) give one query of 3.
	 */
	private List< UrlGroup > getUrlGroups( HashMap< DoubleKey, ArrayList< EnsembleGroup > > groupMap )
	{
		List< UrlGroup > urlGroups = new ArrayList<>();
		for( final ArrayList< EnsembleGroup > ensembleGroups : groupMap.values() )
		{
			final ArrayList< EnsembleGroup > smallGroups = new ArrayList<>();
			final ArrayList< EnsembleGroup > mediumGroups = new ArrayList<>();
			final ArrayList< EnsembleGroup > largeGroups = new ArrayList<>();
			ensembleGroups.forEach( ensembleGroup -> {
				if( ensembleGroup.size() > 25 ) {largeGroups.add( ensembleGroup );}
				if( ensembleGroup.size() < 26 && ensembleGroup.size() > 15 ) {mediumGroups.add( ensembleGroup );}
				if( ensembleGroup.size() < 16 ) {smallGroups.add( ensembleGroup );}
			} );

			// group smallgroups into 4s
			if( smallGroups.size() < 4 ) {mediumGroups.addAll( smallGroups );}
			else
			{
				final int ensembleGroupsSizeSmall = smallGroups.size() / 4;
				for( int i = 0; i < ensembleGroupsSizeSmall; i++ )
				{   // add groups with 4 ensemble ensembles together
					UrlGroup urlGroup = new UrlGroup( smallGroups.get( 0 ) );
					urlGroup.addEnsembleGroup( smallGroups.get( 1 ) );
					urlGroup.addEnsembleGroup( smallGroups.get( 2 ) );
					urlGroup.addEnsembleGroup( smallGroups.get( 3 ) );
					urlGroups.add( urlGroup );
					smallGroups.remove( 0 ); // remove added groups
					smallGroups.remove( 0 );
					smallGroups.remove( 0 );
					smallGroups.remove( 0 );
				}
				mediumGroups.addAll( smallGroups );
			}

			// group mediumGroups into 3s
			if( mediumGroups.size() < 3 ) {largeGroups.addAll( mediumGroups );}
			else
			{
				final int ensembleGroupsSize = mediumGroups.size() / 3;
				for( int i = 0; i < ensembleGroupsSize; i++ )
				{   // add groups with 3 ensemble ensembles together
					UrlGroup urlGroup = new UrlGroup( mediumGroups.get( 0 ) );
					urlGroup.addEnsembleGroup( mediumGroups.get( 1 ) );
					urlGroup.addEnsembleGroup( mediumGroups.get( 2 ) );
					urlGroups.add( urlGroup );
					mediumGroups.remove( 0 ); // remove added groups
					mediumGroups.remove( 0 );
					mediumGroups.remove( 0 );
				}
				largeGroups.addAll( mediumGroups );
			}

			// group largegroups into 2s
			final int ensembleGroupsSizeLarge = largeGroups.size() / 2;
			for( int i = 0; i < ensembleGroupsSizeLarge; i++ )
			{   // add groups with 2 ensemble ensembles together
				UrlGroup urlGroup = new UrlGroup( largeGroups.get( 0 ) );
				urlGroup.addEnsembleGroup( largeGroups.get( 1 ) );
				urlGroups.add( urlGroup );
				largeGroups.remove( 0 ); // remove added groups
				largeGroups.remove( 0 );
			}
			if( !largeGroups.isEmpty() ) {urlGroups.add( new UrlGroup( largeGroups.get( 0 ) ) );}
		}

		return urlGroups;
	}

	/**
	 * Holds the distinct member indices for one (qualifier, location, parameter).
	 * addTimeSeriesHeader rejects any header whose three ids differ, and the outer ignoreEnsemble
	 * flag decides whether indices are recorded at all.
	 */
	private final class EnsembleGroup
	{
		private final TreeSet< Integer > ensembleIds;
		private final String             locationId;
		private final String             qualifier;
		private final String             parameterId;

		private EnsembleGroup( TimeSeriesHeader header )
		{
			locationId = header.getLocationId();
			qualifier = header.getQualifierId( 0 );
			parameterId = header.getParameterId();
			ensembleIds = new TreeSet<>();
			// adding ensemble number to list of unique ensembles only if ensemble not ignored
			if( !ignoreEnsemble ) {ensembleIds.add( header.getEnsembleMemberIndex() );}
		}

		private void addTimeSeriesHeader( TimeSeriesHeader header )
		{
			if( !qualifier.equals( header.getQualifierId( 0 ) ) )
			{
				throw new IllegalArgumentException( "The different time series headers must have the same " +
						"qualifier ID to be grouped together in an ensemble group." );
			}
			if( !locationId.equals( header.getLocationId() ) )
			{
				throw new IllegalArgumentException( "The different time series headers must have the same " +
						"location ID to be grouped together in an ensemble group." );
			}
			if( !parameterId.equals( header.getParameterId() ) )
			{
				throw new IllegalArgumentException( "The different time series headers must have the same " +
						"parameter ID to be grouped together in an ensemble group." );
			}
			// adding ensemble number to list of unique ensembles only if ensemble not ignored
			if( !ignoreEnsemble ) {ensembleIds.add( header.getEnsembleMemberIndex() );}
		}

		/**
		 * The number of distinct member indices, which is 0 when ensembles are ignored;
		 * getUrlGroups uses it to choose the packing.
		 */
		public int size() { return ensembleIds.size(); }

		@Override
		public int hashCode()
		{
			// Uses the same three fields as equals, so equal groups always hash alike.
			return parameterId.hashCode() * locationId.hashCode() + qualifier.hashCode();
		}

		@Override
		public boolean equals( Object o )
		{
			if( this == o ) {return true;}
			if( o == null || o.getClass() != getClass() ) {return false;}

			EnsembleGroup that = (EnsembleGroup) o;
			return parameterId.equals( that.parameterId )
					&& locationId.equals( that.locationId )
					&& qualifier.equals( that.qualifier );
		}
	}

	/**
	 * Merges ensemble groups that share one qualifier into a single request. Locations, parameters
	 * and member indices are held in sorted sets, so duplicates collapse and getUrlString lists
	 * each set in ascending order.
	 */
	private final class UrlGroup
	{
		private final TreeSet< Integer >  ensembleIds;
		private final TreeSet< String >   locationIds;
		private final String              qualifier;
		private final TreeSet< String >   parameterIds;

		private UrlGroup( EnsembleGroup group )
		{
			// adding ensemble number to list of unique ensembles
			ensembleIds = new TreeSet<>( group.ensembleIds );
			locationIds = new TreeSet<>();
			locationIds.add( group.locationId );
			qualifier = group.qualifier;
			parameterIds = new TreeSet<>();
			parameterIds.add( group.parameterId );
		}

		private void addEnsembleGroup( EnsembleGroup group )
		{
			// Only the qualifier must match, because a query carries a single source; locations
			// and parameters simply accumulate.
			if( !qualifier.equals( group.qualifier ) )
			{
				throw new IllegalArgumentException( "The different ensemble groups must have the same " +
						"qualifier ID to be grouped together in an url query group." );
			}
			ensembleIds.addAll( group.ensembleIds );
			locationIds.add( group.locationId );
			parameterIds.add( group.parameterId );
		}

		private String getUrlString()
		{
			// e.g. node1;node2&source=source&unit=unit1&realization=1;2;4
			return locationIds.stream()
							  .filter( loc -> loc != null && !loc.isEmpty() )
							  .collect( Collectors.joining( ";" ) )
					+ "&source=" + qualifier
					+ "&unit=" + parameterIds.stream()
											 .filter( loc -> loc != null && !loc.isEmpty() )
											 .collect( Collectors.joining( ";" ) )
					+ "&realization=" + ensembleIds.stream()
												   .filter( Objects::nonNull )
												   .map( Object::toString )
												   .collect( Collectors.joining( ";" ) );
		}

		private int getLocationSize() { return locationIds.size(); }

		private int getParameterSize() { return parameterIds.size(); }
	}

	/**
	 * A map key made of a qualifier plus either a location or a parameter id. hashCode and equals
	 * call methods on both strings, so neither may be null.
	 */
	private static final class DoubleKey
	{
		String qualifier;
		String other;

		private DoubleKey( String qualifier, String other )
		{
			this.qualifier = qualifier;
			this.other = other;
		}

		@Override
		public int hashCode() {return qualifier.hashCode() * other.hashCode();}

		@Override
		public boolean equals( Object o )
		{
			if( this == o ) {return true;}
			if( o == null || !getClass()
									 .equals( o.getClass() ) ) {return false;}

			DoubleKey that = (DoubleKey) o;
			return qualifier.equals( that.qualifier ) && other.equals( that.other );
		}
	}
}
