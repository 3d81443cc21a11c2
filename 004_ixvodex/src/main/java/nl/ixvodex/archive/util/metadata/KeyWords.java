/*
 * Builds the key=value strings used as metadata keywords and holds the key names they use. Date
 * values go through one shared formatter reached via a lazily created singleton, so getDateKeyword
 * depends on getInstance while getKeyword only joins text.
 */
package nl.ixvodex.archive.util.metadata;

import java.text.SimpleDateFormat;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;

public final class KeyWords
{
	private final SimpleDateFormat format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
	private static KeyWords keyWords = null;
	public static final String AREA = "areaId";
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
		// Created on first use; later calls return the same object and so the same formatter.
		if (keyWords == null)
		{
			keyWords = new KeyWords();
		}
		return keyWords;
	}

	private KeyWords()
	{

	}

	public static String getDateKeyword(String key, long time)
	{
		// Formats the time in milliseconds with the singleton's formatter; for example key
		// startTime and time 0 give startTime=1970-01-01 00:00:00 when the zone is GMT.
		return key + "=" + getInstance().format.format(time);
	}

	public static String getKeyword(String key, String value)
	{
		// Joins the two as given with no escaping, so a value that itself contains = is passed
		// through unchanged.
		return key + "=" + value;
	}
}
