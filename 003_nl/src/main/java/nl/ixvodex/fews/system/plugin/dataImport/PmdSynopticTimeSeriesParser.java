/*
 * Reads every file in a directory as a bulletin of synoptic station reports and passes one value
 * per station and parameter to a TimeSeriesContentHandler. The first two lines of each file give a
 * date and an HHmm time after a colon. That time stamps every value in the file, and its GMT time
 * of day, kept in fileTime, decides which precipitation groups are accepted. The remaining text is
 * cut into reports that end with '=' and split into section 1 and section 3 at the "333" marker.
 * Values are then taken from five-character groups whose first character is the parameter's code.
 * The value methods return NEGATIVE_INFINITY when no group is found, so nothing is sent, and NaN
 * when the group holds '/', which is sent as a missing value.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PmdSynopticTimeSeriesParser implements DeprecatedTimeSeriesDirParser
{
	private static final Logger log = LogManager.getLogger();
	public static final String readerType = "PMDSynoptic";

	/**
	 * Parameter ids used as the series parameter id and matched by parseParameterValue to choose
	 * the extraction rule.
	 */
	public static final String PRECIPITATION_3 = "PRECIPITATION_3";
	public static final String PRECIPITATION_6 = "PRECIPITATION_6";
	public static final String PRECIPITATION_12 = "PRECIPITATION_12";
	public static final String PRECIPITATION_18 = "PRECIPITATION_18";
	public static final String PRECIPITATION_24 = "PRECIPITATION_24";
	public static final String AIR_TEMPERATURE = "AIR_TEMPERATURE";
	public static final String DEWPOINT_TEMPERATURE = "DEWPOINT_TEMPERATURE";
	public static final String MAX_AIR_TEMPERATURE = "MAX_AIR_TEMPERATURE";
	public static final String MIN_DEWPOINT_TEMPERATURE = "MIN_DEWPOINT_TEMPERATURE";

	/**
	 * A report may span several lines and ends at this character.
	 */
	private static final char endOfLineChar = '=';
	/**
	 * Means "no time" as a return value, but inside an observation-time array it is a wildcard
	 * that matches any time.
	 */
	private static final long TIME_UNDEFINED = Long.MIN_VALUE;
	/**
	 * Marks missing digits: parseValue turns a group containing it into NaN, isNumber counts it as
	 * '0', and it may directly precede the "333" marker.
	 */
	private static final char MISSING_CHAR = '/';
	private static final int SECTION3_NOT_AVAILABLE = -1;
	private static final float missingValue = Float.NaN;

	/**
	 * Its time zone is replaced in parse by the handler's default zone, so header timestamps
	 * follow the handler.
	 */
	private FastDateFormat dateFormat = FastDateFormat.getInstance("MM/dd/yyyy HH:mm", TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * Parses "HH:mm" alone in GMT, giving milliseconds after midnight, e.g. "06:00" gives
	 * 21600000, the unit used in precipObservationTypes.
	 */
	private FastDateFormat timeFormat = FastDateFormat.getInstance("HH:mm", TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * Shared by the header and report parsing: parseFile continues from where
	 * parseTimeFromFileHeader stopped. A new reader is opened for each file.
	 */
	private LineReader reader = null;
	private File dir = null;
	private ArrayList fileParameters = new ArrayList();
	private final HashMap precipObservationTypes = new HashMap();
	/**
	 * Set by parseDate for each file and read by the precipitation time checks, so a file's header
	 * must be parsed before its reports.
	 */
	private long fileTime = Long.MIN_VALUE;
	private TimeSeriesContentHandler contentHandler;
	private File lastFile = null;

	@Override
	public void parse(final File dir, final TimeSeriesContentHandler contentHandler) throws IOException
	{
		this.dir = dir;
		this.contentHandler = contentHandler;

		// The date format takes the handler's time zone before any header is parsed; the time
		// format stays in GMT so fileTime matches the GMT-based observation times.
		dateFormat.setTimeZone(this.contentHandler.getDefaultTimeZone());
		timeFormat.setTimeZone(TimeZoneUtils.GMT);
		// Both tables must be filled before read(), which looks up parameters and observation
		// times for every report.
		initializeFileParameters();
		initializePrecipObservationTypes();
		read();
	}
	@Override
	public File getLastParsedFile()
	{
		return lastFile;
	}

	private void read()
	{
		// listFiles returns null when dir is not a readable directory, and then nothing is read;
		// File.listFiles guarantees no order.
		File[] files = dir.listFiles();

		if (files != null && files.length > 0)
		{
			for (int i=0, n = files.length; i < n; i++)
			{
				// Set before the file is read, so if a runtime exception escapes it names the file
				// being processed.
				lastFile = files[i];
				readFile(files[i].getAbsolutePath());
			}
		}
	}

	private boolean readFile(final String fileName)
	{
		boolean result = false;

		try
		{
			// Opened with the platform default charset.
			reader = new LineReader(fileName, Charset.defaultCharset());
			result = true;
		}
		catch (IOException e)
		{
			// A file that cannot be opened is skipped without reading its header.
			log.error("%s  cannot be opened. %s", fileName, e);
		}
        if (result)
        {
			long timeFromName = parseTimeFromFileHeader(fileName);
			if (timeFromName != Long.MIN_VALUE)
			{
				try
				{
					if (!parseFile(timeFromName, fileName))
					{
						result = false;
						log.error("The file " + fileName + " has unknown format.");
					}
				}
				catch (IOException e)
				{
					result = false;
					log.error("Error while reading the file %s : %s", fileName, e);
				}
			}
			else
			{
				result = false;
				log.error("Cannot get timestep from the name of the file-header ! No data read from this file:" + fileName);
			}

			// Reached on every path once the reader was opened, including header and parse
			// failures.
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				log.error("The file %s cannot be closed : %s", fileName, e);
			}
        }
		return result;
	}

	private long parseTimeFromFileHeader(String fileName)
	{
		long result = TIME_UNDEFINED;
		int numberOfLines = 0;
		String date = null;
		String time = null;

		try
		{
			String line;
			// readLine runs before the count test, so when the count reaches 2 a third line is
			// read and dropped; parseFile therefore starts at the fourth line.
			while ((line = reader.readLine()) != null && numberOfLines < 2)
			{
				if (numberOfLines == 0)
                {
                    date = getDateTimeSubstring(line);
                }
                if (numberOfLines == 1)
                {
                    time = getDateTimeSubstring(line);
                }
				numberOfLines++;
			}
			// Fewer than two lines leaves TIME_UNDEFINED. A line without ':' passes null, which
			// parseDate rejects with a warning.
			if (numberOfLines == 2)
			{
				result = parseDate(date, time);
			}
		}
		catch (IOException e)
		{
			log.error("Error while reading the file %s : %s", fileName, e);
		}

		return result;

	}

	private String getDateTimeSubstring(String line)
	{
		String result = null;
		// Everything after the first colon, e.g. "TIME: 0600" gives " 0600". parseDate trims it
		// later.
		int index = line.indexOf(':');
		if (index > -1)
		{
			result = line.substring(index + 1);
		}
		return result;
	}

	private boolean parseFile(long fileHeaderTime, String fileName) throws IOException
	{
		boolean result = true;
		String line;
		String token;
		String[] tokens1, tokens3;
		String stationId;
		int positionStartSection3;
		long time;
		float value;

		token = new String();
		while ((line = reader.readLine()) != null)
		{
			// Joining with a space keeps groups from adjacent lines apart, and the leading space
			// keeps '=' off index 0.
			token += " " + line;
			// A report is complete once '=' appears. Text after the last '=' on that line is cut
			// by removeEndToken and not carried into the next report.
			if (token.lastIndexOf(endOfLineChar) >= 0)
			{
				// Every value in the file gets the header time, not a per-report time.
				time = fileHeaderTime;
				token = removeEndToken(token);
				tokens1 = TextUtils.split(token, ' ');
				// Reports whose second token is not numeric yield no station and are skipped
				// entirely.
				stationId = getLocationIdent(tokens1);
				if (stationId != null)
				{
					positionStartSection3 = getSectionPosition("333", token);
					// tokens1 is rebuilt from section 1 only, with its third token removed.
					tokens1 = getSubstringsSection1(positionStartSection3, token);
					tokens3 = getSubstringsSection3(positionStartSection3, token);
					for (Iterator it = fileParameters.iterator(); it.hasNext();)
					{
						FileParameter parameter = (FileParameter)it.next();
						String parameterId = parameter.id;
						DefaultTimeSeriesHeader contentHandlerHeader = new DefaultTimeSeriesHeader();
						contentHandlerHeader.setLocationId(stationId);
						contentHandlerHeader.setParameterId(parameterId);
						// The header must be set first, because the rejection check and
						// applyCurrentFields refer to the current header.
						contentHandler.setTimeSeriesHeader(contentHandlerHeader);

						if (!contentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
						{
							value = parseParameterValue(parameter, tokens1, tokens3);
							// NEGATIVE_INFINITY means no matching group and sends nothing; NaN is
							// still applied as a missing value.
							if (value != Float.NEGATIVE_INFINITY)
							{
								contentHandler.setTime(time);
								contentHandler.setValue(value);
								contentHandler.applyCurrentFields();
							}
						}
					}
				}
				// Reset for the next report. Text still pending when the file ends, with no '=',
				// is never emitted.
				token = new String();
			}
		}
		return result;
	}

	private String getLocationIdent(String[] tokens1)
	{
		String result = null;

		// The first token is taken as the station id only when the second one parses as an integer
		// with '/' counted as '0'.
		if (tokens1.length > 1 && isNumber(tokens1[1]))
		{
			result = tokens1[0];
		}

		return result;
	}

	private float parseParameterValue(FileParameter parameter, String[] tokens1, String[] tokens3)
	{
		float result = Float.NEGATIVE_INFINITY;

		// Any id not listed here returns NEGATIVE_INFINITY and sends nothing.
		if (parameter.id.equals(PRECIPITATION_3) || parameter.id.equals(PRECIPITATION_6) ||
			parameter.id.equals(PRECIPITATION_12) || parameter.id.equals(PRECIPITATION_18) )
		{
			result = parsePrecipitationValue(parameter.column, parameter, tokens1, tokens3);
		}
		else if (parameter.id.equals(PRECIPITATION_24))
		{
			// Scans in section 3 start at index 1, passing over the first token of the section.
			result = getPrecipitationValueFromSection(1, parameter, tokens3);
		}
		else if (parameter.id.equals(AIR_TEMPERATURE) || parameter.id.equals(DEWPOINT_TEMPERATURE))
		{
			result = getTemperatureValueFromSection(2, parameter, tokens1);
		}
		else if (parameter.id.equals(MAX_AIR_TEMPERATURE) || parameter.id.equals(MIN_DEWPOINT_TEMPERATURE))
		{
			result = getTemperatureValueFromSection(1, parameter, tokens3);
		}

		return result;

	}

	private float parsePrecipitationValue(int column, FileParameter parameter, String[] tokenSection1, String[] tokenSection3)
	{
		float result = Float.NEGATIVE_INFINITY;

		// column is 1-based: column 2 reads tokenSection1[1]. That is the second token, since only
		// index 2 was removed.
		if (column > tokenSection1.length)
		{
			return result;
		}
		String parameterToken1 = tokenSection1[column - 1];
		// The first character of this group tells where precipitation is reported. Any other
		// character, or a length other than 5, returns NEGATIVE_INFINITY.
		if (parameterToken1.length() == 5)
		{
			char character = parameterToken1.charAt(0);
			if (character == '3' || character == '4')    // no precipitation value
			{
				result = Float.NaN;
			}
			else if (character == '0')    // section 1, falling back to section 3
			{
				result = getPrecipitationValueFromSection(2, parameter, tokenSection1);
				// Float.compare treats NaN as equal to itself, so this detects NaN, which an ==
				// test would not.
				if (result == Float.NEGATIVE_INFINITY || Float.compare(result, Float.NaN) == 0)
				{
					result = getPrecipitationValueFromSection(1, parameter, tokenSection3);
				}
			}
			else if (character == '1')    // section 1
			{
				result = getPrecipitationValueFromSection(2, parameter, tokenSection1);
			}
			else if (character == '2')     // section 3
			{
				result = getPrecipitationValueFromSection(1, parameter, tokenSection3);
			}
		}
		return result;
	}

	private float getPrecipitationValueFromSection(int startIndex, FileParameter parameter, String[] tokens)
	{
		float result = Float.NEGATIVE_INFINITY;
		PrecipObservationType observationType = null;

		for (int i = startIndex; i < tokens.length; i++)
		{
			// Only groups of exactly five characters that start with the parameter code are
			// considered.
			if (tokens[i].charAt(0) == parameter.code && tokens[i].length() == 5)
			{
				if (parameter.id.equals(PRECIPITATION_24))
				{
					// A 24-hour total is accepted only when the header time is 03:00 GMT, the
					// single "PTM" observation time.
					Object obj = precipObservationTypes.get("PTM");
					if (obj != null)
					{
						observationType = (PrecipObservationType) obj;
						if (isValidObservationTime(parameter, fileTime, observationType.observationTimes) != TIME_UNDEFINED)
						{
							// Digits 1 to 4 hold tenths, e.g. "70125" gives 125, then 12.5.
							result = parseValue(tokens[i].substring(1, 5));
							if (result != Float.NEGATIVE_INFINITY)
							{
								if (result < 9999.0f)
								{
									result /= 10.0f; // value is given in tenths
								}
								else
								{
									result = 0.0f; // values of 9999 and above are taken as 0
								}
							}
						}
					}
					// The scan stops at the first code-'7' group even when the time check fails,
					// leaving NEGATIVE_INFINITY.
					break;
				}
				else
				{
					// The fifth character is the period indicator, compared with the parameter's
					// observationType, e.g. "60127" carries "7" and matches PRECIPITATION_3.
					String indicatorString = tokens[i].substring(4, 5);
					if (indicatorString.compareToIgnoreCase(parameter.observationType) == 0)
					{
						Object obj = precipObservationTypes.get(indicatorString);
						if (obj != null)
						{
							observationType = (PrecipObservationType) obj;
							if (isValidObservationTime(parameter, fileTime, observationType.observationTimes) != TIME_UNDEFINED)
							{
								// Digits 1 to 3 are the amount: "012" gives 12, while codes from
								// 990 upward give tenths, e.g. "993" gives (993-990)/10 = 0.3.
								result = parseValue(tokens[i].substring(1, 4));
								if (result != Float.NEGATIVE_INFINITY && result >= 990.0f)
								{
									result = (result - 990.0f) / 10.0f;
								}
							}
						}
						// After a matching indicator the scan stops. A failed time check leaves
						// the earlier result: NEGATIVE_INFINITY, or NaN from a non-matching group.
						break;
					}
					else
					{
						// A group of this code with another indicator sets NaN and scanning goes
						// on. Sections holding only other periods therefore yield NaN.
						result = Float.NaN;
					}
				}
			}
		}
		return result;
	}

	private float getTemperatureValueFromSection(int startIndex, FileParameter parameter, String[] tokens)
	{
		float result = Float.NEGATIVE_INFINITY;

		for (int i = startIndex; i < tokens.length; i++)
		{
			char T = tokens[i].charAt(0);
			if (T != parameter.code)
			{
				continue;
			}
			if (tokens[i].length() == 5)
			{
				// The second character is the sign and digits 2 to 4 the value, unscaled: "11052"
				// gives -52, "10215" gives 215.
				String sign = tokens[i].substring(1, 2);
				result = parseValue(tokens[i].substring(2, 5));
				if (result != Float.NEGATIVE_INFINITY && sign.compareToIgnoreCase("0") != 0)
				{
					if (sign.compareToIgnoreCase("1") == 0)
					{
						result = -result;
					}
					else
					{
						// Any sign other than '0' or '1' is only logged, and the value stays
						// positive.
						log.warn(" Parameter " + parameter.id + "(code " + parameter.code + ") : the sign-code " + "of the data is invalid (" + sign + ")");
					}
				}
			}
			// Only the first group starting with the code is examined, even if its length is
			// wrong, which returns NEGATIVE_INFINITY.
			break;
		}
		return result;
	}

	// Returns startTime when it matches one of the observation times (TIME_UNDEFINED matches any time),
	// otherwise TIME_UNDEFINED
	private long isValidObservationTime(FileParameter parameter, long startTime, long[] observationTimes)
	{
		long result = TIME_UNDEFINED;

		for (int i = 0; i < observationTimes.length; i++)
		{
			if (startTime == observationTimes[i] || observationTimes[i] == TIME_UNDEFINED)
			{
				result = startTime;
				break;
			}
		}
		if (result == TIME_UNDEFINED)
		{
			// The rejected time is shown via timeFormat in GMT, e.g. "06:00".
			log.info(reader.getFileAndLineNumber() + " Parameter " + parameter.id + "(code " + parameter.code + ") : the time specified in the file header (" + timeFormat.format(startTime) + ") does not match one of the expected observation times");
		}
		return result;
	}

	private int getSectionPosition(String sectionCode, String line)
	{
		// Returns the index of the space before the marker. A result below 1 also rejects a match
		// at position 0, and the second search finds the marker right after a '/' group.
		int result = line.indexOf(" " + sectionCode + " ");
		if (result < 1)
		{
			result = line.indexOf(MISSING_CHAR + sectionCode + " ");
			if (result < 1)
			{
				result = SECTION3_NOT_AVAILABLE;
			}
		}
		return result;
	}

	private String[] getSubstringsSection1(int positionStartSection3, String token)
	{
		String[] result = null;
		String[] tempTokens;

		if (positionStartSection3 != SECTION3_NOT_AVAILABLE)
		{
			// The substring ends before the marker, so section 1 excludes it.
			tempTokens = TextUtils.split(token.substring(0, positionStartSection3), ' ');
		}
		else
		{
			tempTokens = TextUtils.split(token, ' ');
		}

		// Drop the third token (index 2) so the remaining tokens line up for further processing
		if (tempTokens.length > 2)
		{
			// E.g. tokens [A, B, C, D] become [A, B, D]. Two or fewer tokens are returned
			// unchanged.
			result = new String[tempTokens.length - 1];
			for (int i = 0, j = 0; i < tempTokens.length; i++)
			{
				if (i != 2)
				{
					result[j] = tempTokens[i];
					j++;
				}
			}
		}
		else
		{
			result = tempTokens;
		}
		return result;
	}

	private String[] getSubstringsSection3(int positionStartSection3, String token)
	{
		// Empty when there is no section 3, so every section-3 lookup finds nothing.
		String[] result = Clasz.strings.emptyArray();

		if (positionStartSection3 != SECTION3_NOT_AVAILABLE)
		{
			// Starts at the marker position, so the marker is part of this array. Callers begin
			// their scans at index 1.
			result = TextUtils.split(token.substring(positionStartSection3), ' ');
		}

		return result;
	}

	private String removeEndToken(String token)
	{
		String result;
		int lastIndex = token.lastIndexOf(endOfLineChar);
		// An '=' at index 0 would leave the text unchanged. parseFile's leading space means the
		// check passes whenever '=' is present.
		if (lastIndex > 0)
		{
			result = token.substring(0, lastIndex);
		}
		else
		{
			result = token;
		}
		return result;
	}

	private long parseDate(String dateString, String timeString)
	{
		long result = TIME_UNDEFINED;

		// Cleared first so a failed header never keeps the previous file's time of day.
		fileTime = TIME_UNDEFINED;

		if (dateString != null && timeString != null)
		{
			dateString = dateString.trim();
			timeString = timeString.trim();
			// Only four-character HHmm times are accepted, e.g. "0600" becomes "06:00".
			if (timeString.length() == 4)
			{
				String pmdTime = timeString.substring(0, 2) + ":" + timeString.substring(2,4);
				String mmddyyyy = dateString + " " + pmdTime;
				try
				{
					// The full timestamp uses the handler's zone, while fileTime is the same clock
					// time read in GMT.
					result = dateFormat.parse(mmddyyyy).getTime();
					fileTime = timeFormat.parse(pmdTime).getTime();
				}
				catch (ParseException e)
				{
					result = TIME_UNDEFINED;
				}
			}
		}
		// Also warns when the date or time substring was null.
		if (result == TIME_UNDEFINED)
		{
			log.warn("The date and/or time format is not correct: " + dateString + "," + timeString);
		}
		return result;
	}

	private static boolean isNumber(String s)
	{
		if (s != null && s.length() >= 1)
		{
			boolean result = true;
			try
			{
				// Replacing '/' by '0' lets partly missing groups count as numbers. Non-digits or
				// values beyond int range return false.
				Integer.parseInt(s.replace(MISSING_CHAR, '0'));
			}
			catch (NumberFormatException e)
			{
				result = false;
			}
			return result;
		}
		else
		{
			return false;
		}
	}

	private float parseValue(String data)
	{
		float result = Float.NEGATIVE_INFINITY;

		if (data != null && data.length() > 0)
		{
			// A single '/' anywhere makes the whole value missing, e.g. "/52" gives NaN rather
			// than 52.
			if (data.indexOf(MISSING_CHAR) < 0)
			{
				try
				{
					result = TextUtils.parseFloat(data);
				}
				catch (NumberFormatException e1)
				{
					result = Float.NEGATIVE_INFINITY;
				}
			}
			else
			{
				result = missingValue;
			}
		}

		return result;
	}



	private void initializeFileParameters()
	{
		// Data parameters with code of which parameter it is in the file
		// What parameter id is found at position nn in the PMD-file
		fileParameters.add(new FileParameter('6', PRECIPITATION_3, "7", 2));
		// Arguments are group code, parameter id, expected period indicator and 1-based section-1
		// column. Their order here sets the order in which each report's series reach the handler.
		fileParameters.add(new FileParameter('6', PRECIPITATION_6, "1", 2));
		fileParameters.add(new FileParameter('6', PRECIPITATION_12, "2", 2));
		fileParameters.add(new FileParameter('6', PRECIPITATION_18, "3", 2));
		fileParameters.add(new FileParameter('7', PRECIPITATION_24, "", -1));
		fileParameters.add(new FileParameter('1', AIR_TEMPERATURE, "", -1));
		fileParameters.add(new FileParameter('2', DEWPOINT_TEMPERATURE, "", -1));
		fileParameters.add(new FileParameter('1', MAX_AIR_TEMPERATURE, "", -1));
		fileParameters.add(new FileParameter('2', MIN_DEWPOINT_TEMPERATURE,"", -1));
	}

	private void initializePrecipObservationTypes()
	{
		// Observation times are milliseconds after midnight GMT, compared with fileTime. "1" is
		// accepted only at 06:00, "2" at any time, "3" at 18:00, "7" every three hours, and "PTM"
		// at 03:00.
		precipObservationTypes.put("1", new PrecipObservationType("1", 21600000L, new long[] { 21600000L }));
		precipObservationTypes.put("2", new PrecipObservationType("2", 43200000L, new long[] { TIME_UNDEFINED }));
		precipObservationTypes.put("3", new PrecipObservationType("3", 64800000L, new long[] { 64800000L }));
		precipObservationTypes.put("7", new PrecipObservationType("7", 10800000L, new long[] { 0L, 10800000L, 21600000L, 32400000L, 43200000L, 54000000L, 64800000L, 75600000L }));
		precipObservationTypes.put("PTM", new PrecipObservationType("PTM", 86400000L, new long[] { 10800000L }));
	}

	/**
	 * code is the first character of the group to find, and observationType the fifth character
	 * required for code-'6' groups. column is used only for the period-3 to period-18
	 * precipitation lookup.
	 */
	private static class FileParameter
	{
		private String id;
		private char code;
		private int column;
		private String observationType;

		FileParameter(char code, String id, String observationType, int column)
		{
			this.id = "";
			this.code = '?';
			this.column = -1;
			this.observationType = "";
			this.code = code;
			this.id = id;
			this.observationType = observationType;
			this.column = column;
		}
	}

	private static class PrecipObservationType
	{
		/**
		 * Milliseconds after midnight GMT at which the period may be reported; a TIME_UNDEFINED
		 * entry accepts any header time.
		 */
		private long[] observationTimes;

		PrecipObservationType(String paramType, long timestep, long[] observationTimes)
		{
			this.observationTimes = new long[0];
			this.observationTimes = observationTimes;
		}
	}
	
}
