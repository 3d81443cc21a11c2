/*
 * Builds and parses keyword strings of the form key=value, using the constants below as keys.
 * Dates are written as yyyy-MM-dd HH:mm:ss in GMT. The date methods share one lazily created
 * instance, which holds the date format, and its constructor sets the time zone before first use.
 * Parsing strips the key and the equals sign by length, so callers must pass the same key the
 * keyword was built with. The class also counts locations across a list of NetCDF contents.
 */
package nl.ixvodex.archive.util.metadata;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.archive.util.metadata.netcdf.NetcdfContent;

public final class KeyWords
{
	private final SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	private static KeyWords keyWords = null;

	// keyWords (prefix to identify this a keyword)
	public static final String AREA = "areaId";
	public static final String REVISION_ID = "revisionId";
	public static final String TYPE = "type";

	public static final String CREATIONTIME = "creationTime";
	public static final String FORECASTTIME = "forecastTime";
	public static final String SOURCE = "sourceId";

	public static final String METADATAXML = "metaData.xml";
	public static final String KEYWORD = "keyword";

	public static final String RELATIVEPATHMETADATAFILE = "relativePathMetaDataFile";

	public static final String TIMEZERO = "timeZero";
	public static final String EXTERNALFORECASTTIME = "externalForecastTime";
	public static final String STARTTIME = "startTime";
	public static final String ENDTIME = "endTime";
	public static final String RELATIVEPATHNETCDFFILE = "relativePathNetcdfFile";
	public static final String FILESIZE = "fileSize";
	public static final String FILESIZEWEIGHT = "fileSizeWeight";

	public static KeyWords getInstance()
	{
		if( keyWords == null )
		{
			keyWords = new KeyWords();
		}
		return keyWords;
	}

	private KeyWords()
	{
		format.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
	}

	/**
	 * For example, key startTime with time 0 gives "startTime=1970-01-01 00:00:00".
	 */
	public static String getDateKeyword( final String key, final long time )
	{
		return key + "=" + getInstance().format.format( time );
	}

	public static String getKeyword( final String key, final String value )
	{
		return key + "=" + value;
	}

	/**
	 * Skips key.length() + 1 characters without checking that the keyword really starts with the
	 * key, so "areaId=north" with key areaId gives "north". A keyword shorter than the key plus
	 * one character throws StringIndexOutOfBoundsException.
	 */
	public static String getValueFromKeyWord( final String keyWord, final String key )
	{
		return keyWord.substring( key.length() + 1 );
	}

	/**
	 * Reverses getDateKeyword by parsing the text after "key=" in GMT back to milliseconds. A
	 * ParseException is rethrown as an unchecked exception.
	 */
	public static long getDateTimeFromKeyWord( final String keyWord, final String key )
	{
		try
		{
			final String value = keyWord.substring( key.length() + 1 );
			return getInstance().format.parse( value ).getTime();
		}
		catch( ParseException e )
		{
			throw new RuntimeException( e );
		}
	}

	/**
	 * Asks each content for the locations of all its parameters and adds up those counts. An empty
	 * list gives 0.
	 */
	public static int getLocationCount( final List<NetcdfContent> contents )
	{
		int count = 0;
		for( NetcdfContent content : contents )
		{
			final Set<String> parameters = content.getParameters();
			count = count + content.getLocations( parameters.toArray( new String[ parameters.size() ] ) ).size();
		}
		return count;
	}
}
