/*
 * Replaces the placeholder tags in a report output file name expression with formatted dates.
 * determineOutputFileNameExpression handles the tags in a fixed order: %TIMESERIES_POSTFIX,
 * %CURRENTTIME, %TIMEZERO, then %TIMESTEP. It repeats each handler while its tag is still present
 * and stops early when a handler returns null for a badly formed tag. A tag is either bare, like
 * %CURRENTTIME%, or has an argument in parentheses, like %CURRENTTIME(id)%; the id selects a date
 * format from the map given to the constructor, and an unknown id falls back to the ddMMyyyy
 * default. The time series tags use the earliest first time over the supplied series, and fall
 * back to the system time when no series has values.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportOutputFileExpression
{
	/**
	 * These are the tag names; in an expression each one follows a leading % and is closed by the
	 * next %.
	 */
	public static final String TIMESERIES_POSTFIX = "TIMESERIES_POSTFIX";
	public static final String CURRENTTIME = "CURRENTTIME";
	public static final String TIMEZERO = "TIMEZERO";
	public static final String TIMESTEP = "TIMESTEP";

	/**
	 * Date formats keyed by the id written inside a tag's parentheses; the constructor keeps the
	 * map that was passed in.
	 */
	private final Map<String, FastDateFormat> dateFormats;
	private static final Logger log = LogManager.getLogger();

	private final FastDateFormat defaultDateFormat;

	public ReportOutputFileExpression(Map<String, FastDateFormat> dateFormats, TimeZone timeZone, Locale locale)
	{
		this.dateFormats = dateFormats;
		// The ddMMyyyy pattern, in the given time zone and locale, is used whenever a tag names no
		// known format.
		defaultDateFormat = FastDateFormat.getInstance("ddMMyyyy", timeZone, locale, null);
		defaultDateFormat.setCalendar(new FewsCalendar(timeZone, locale));
	}

	public String determineOutputFileNameExpression(Map<String, TimeSeriesArrays> timeSeriesArraysMap, String expression)
	{
		// When no time zero is given, Long.MIN_VALUE is passed, and that value is formatted
		// wherever time zero itself is substituted.
		return determineOutputFileNameExpression(timeSeriesArraysMap, expression, Long.MIN_VALUE);
	}

	public String determineOutputFileNameExpression(Map<String, TimeSeriesArrays> timeSeriesArraysMap, String expression, long timeZero)
	{
		// Each handler replaces the exact tag text it parsed. The loop runs again while another
		// occurrence remains, for example the same tag with a different argument, and breaks when
		// the handler rejects the format, which leaves that tag in the result.
		while(expression.contains("%" + TIMESERIES_POSTFIX))
		{
			final String outputFileName = handleTimeSeriesPostFix(timeSeriesArraysMap, expression);
			if(outputFileName == null)
			{
				break;
			}
			expression = outputFileName;
		}

		while(expression.contains("%" + CURRENTTIME))
		{
			final String outputFileName = handleCurrentTimeExpression(expression);
			if(outputFileName == null)
			{
				break;
			}
			expression = outputFileName;
		}

		while(expression.contains("%" + TIMEZERO))
		{
			final String outputFileName = handleTimeSeriesTimeZero(timeSeriesArraysMap, timeZero, expression);
			if(outputFileName == null)
			{
				break;
			}
			expression = outputFileName;
		}

		while(expression.contains("%" + TIMESTEP))
		{
			final String outputFileName = handleTimeSeriesTimeStep(timeZero, expression);
			if(outputFileName == null)
			{
				break;
			}
			expression = outputFileName;
		}
		return expression;
	}

	/**
	 * Only the first occurrence of the tag is checked. A bare tag closed directly by % is
	 * accepted, and so is an argument that starts with ( and has a ) at its third character or
	 * later. For %CURRENTTIME(iso)%, the text between the tag name and the closing % is "(iso)",
	 * which has ) at index 4 and passes. A null expression, or one without the tag, counts as
	 * valid.
	 */
	private static boolean isValidFormat(String expressionType, String expression)
	{
		if (expression != null && expression.contains("%" + expressionType))
		{
			// startIndex is the position just after the tag name; the +1 accounts for the leading
			// %.
			final int startIndex = expression.indexOf("%" + expressionType) + expressionType.length() + 1;
			final int closeIndex = expression.indexOf("%", startIndex);
			if(closeIndex == -1)
			{
				log.error("Config.Error: No closing % for " + expression + " tag. ");
				return false;
			}
			else if (closeIndex == startIndex)
				return true;
			else if (closeIndex > startIndex)
			{
				final String dateFormat = expression.substring(startIndex, closeIndex);
				// the first char between % ) should always be (
				if(!dateFormat.startsWith("("))
				{
					log.error("Config.Error: parameters should be passed between () for " + expression + " tag. ");
					return false;
				}
				// Searching from index 2 requires at least one character between the parentheses,
				// so "()" is rejected.
				if (dateFormat.indexOf(")", 2) == -1)
				{
					log.error("Config.Error: Closing ) missing for  " + expression + " tag. ");
					return false;
				}
				return true;
			}
			else
			{
				log.error("Config.Error: ( or ) are not configured correctly in " + expression + " tag. ");
				return false;
			}
		}
		return true;
	}

	/**
	 * Replaces the tag with the earliest first time over every non-empty series in the map,
	 * formatted with the tag's format. With a null map, an empty map or only empty series, it logs
	 * a warning and uses the current system time instead.
	 */
	private String handleTimeSeriesPostFix(Map<String, TimeSeriesArrays> timeSeriesArraysMap, String expression)
	{
		if(!isValidFormat(TIMESERIES_POSTFIX , expression))
			return null;
		String fewsVariableFromDataStore = "";
		String fewsVariableEnd = "%" + TIMESERIES_POSTFIX + "%";
		DateFormat dateFormat = defaultDateFormat;
		final int fewsVariableStart = expression.indexOf("%" + TIMESERIES_POSTFIX);
		if(fewsVariableStart != -1)
		{
			// dateFormatStart skips the % and the opening parenthesis, so for
			// %TIMESERIES_POSTFIX(fmt)% it points at the f. An argument is read only if the
			// character before that position is (.
			final int dateFormatStart = fewsVariableStart + TIMESERIES_POSTFIX.length() + 2;
			final int startTimeSensitiveIndex = expression.indexOf(')', dateFormatStart);
			if(startTimeSensitiveIndex != -1 && expression.charAt(dateFormatStart - 1) == '(')
			{
				// The replaced text runs from the start of the tag up to and including the next %,
				// so the argument is removed together with the tag.
				fewsVariableEnd = expression.substring(fewsVariableStart, expression.indexOf('%', dateFormatStart)+1);
				dateFormat = getDateFormat(dateFormat, expression.substring(dateFormatStart, startTimeSensitiveIndex).trim());
			}
			boolean isTimeSeriesFound = false;
			// The search starts at Long.MAX_VALUE so that Math.min takes the first real time. If
			// no series had values, the result formatted below is overwritten by the system time.
			long minimumStartDate = Long.MAX_VALUE;
			if(timeSeriesArraysMap != null && !timeSeriesArraysMap.isEmpty())
			{
				for(TimeSeriesArrays timeSeriesArrays : timeSeriesArraysMap.values())
				{
					if(timeSeriesArrays != null)
					{
						for(int m = 0; m < timeSeriesArrays.size(); m++)
						{
							final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(m);
							if(!timeSeriesArray.isEmpty())
							{
								isTimeSeriesFound = true;
								minimumStartDate = Math.min(timeSeriesArray.getTime(0), minimumStartDate);
							}
						}
					}
				}
				fewsVariableFromDataStore = dateFormat.format(minimumStartDate);
			}
			if(!isTimeSeriesFound)
			{
				log.warn("Config.Warning: No timeseries found in report. Using system date to configure output filename of the report for the TIMESERIES_POSTFIX tag. ");
				fewsVariableFromDataStore = dateFormat.format(new Date().getTime());
			}
		}
		return TextUtils.replaceAll(expression, fewsVariableEnd, fewsVariableFromDataStore);
	}

	/**
	 * Used by the CURRENTTIME, TIMESTEP and two-argument TIMEZERO handlers, it reads the optional
	 * format id the same way as handleTimeSeriesPostFix and substitutes the given time. For
	 * example, %CURRENTTIME% becomes today's date as ddMMyyyy.
	 */
	private String formatTimeByDateFormat(String fewsVariableName, String variableAndFormat, long utilTime)
	{
		if(!isValidFormat(fewsVariableName , variableAndFormat))
			return null;
		String fewsVariableEnd = "%" + fewsVariableName + "%";
		DateFormat dateFormat = defaultDateFormat;
		final int fewsVariableStart = variableAndFormat.indexOf("%" + fewsVariableName);
		if(fewsVariableStart != -1)
		{
			final int dateFormatStart = fewsVariableStart + fewsVariableName.length() + 2;
			final int startTimeSensitiveIndex = variableAndFormat.indexOf(')', dateFormatStart);
			if(startTimeSensitiveIndex != -1 && variableAndFormat.charAt(dateFormatStart - 1) == '(')
			{
				fewsVariableEnd = variableAndFormat.substring(fewsVariableStart, variableAndFormat.indexOf('%', dateFormatStart) + 1);
				dateFormat = getDateFormat(dateFormat, variableAndFormat.substring(dateFormatStart, startTimeSensitiveIndex).trim());
			}
		}
		return TextUtils.replaceAll(variableAndFormat, fewsVariableEnd, dateFormat.format(utilTime));
	}

	private String handleCurrentTimeExpression(String expression)
	{
		return formatTimeByDateFormat(CURRENTTIME, expression, new Date().getTime());
	}

	/**
	 * The argument may be "id;format", which takes the earliest first time of that series in that
	 * format, or a series id alone, or a format id alone. With no series id, or with no series at
	 * all, time zero itself is formatted.
	 */
	private String handleTimeSeriesTimeZero(Map<String, TimeSeriesArrays> timeSeriesArraysMap, long timeZero, String expression)
	{
		if(!isValidFormat(TIMEZERO , expression))
			return null;
		DateFormat dateFormat = defaultDateFormat;
		final int fewsVariableStart = expression.indexOf("%" + TIMEZERO);
		// The tag text to replace runs to the first % after the start of the tag, so any argument
		// is included.
		String timeZeroFewsVariableEnd = expression.substring(fewsVariableStart, expression.indexOf('%', fewsVariableStart + 1) + 1);

		String fewsVariableFromDataStore = "";
		if(fewsVariableStart != -1)
		{
			int timeZeroDateFormatBegin = fewsVariableStart + TIMEZERO.length() + 2;
			final int timeZeroDateFormatEnd = expression.indexOf(')', timeZeroDateFormatBegin);
			String timeSeriesId = "";
			if(timeZeroDateFormatEnd != -1 && expression.charAt(timeZeroDateFormatBegin - 1) == '(')
			{
				String idReference = expression.substring(timeZeroDateFormatBegin, timeZeroDateFormatEnd).trim();
				// For example, %TIMEZERO(flow;iso)% reads flow as the series id and iso as the
				// format id.
				if(idReference.contains(";"))
				{
					final int indexOfSeparator = idReference.indexOf(";");
					final int endOfDate = idReference.length();
					timeSeriesId = idReference.substring(0, indexOfSeparator).trim();
					dateFormat = getDateFormat(dateFormat, idReference.substring(indexOfSeparator + 1, endOfDate).trim());
				}
				else
				{
					timeSeriesId = idReference.trim();
					// A lone argument is read as a format id only when it names a known format and
					// the map has no series under that key; otherwise it is taken as a series id
					// and formatted with the default.
					if(dateFormats.get(timeSeriesId) != null && (timeSeriesArraysMap == null || timeSeriesArraysMap.get(idReference) == null))
					{
						dateFormat = getDateFormat(dateFormat, timeSeriesId);
						timeSeriesId = "";
					}
				}
			}
			boolean isTimeSeriesFound = false;
			long minimumStartDate = Long.MAX_VALUE;
			// With no time series id or no series, the time zero is formatted instead, using the
			// format found above.
			if(timeSeriesId.isEmpty() || timeSeriesArraysMap == null || timeSeriesArraysMap.isEmpty())
				return TextUtils.replaceAll(expression, timeZeroFewsVariableEnd, dateFormat.format(timeZero));
			final TimeSeriesArrays timeSeriesArrays = timeSeriesArraysMap.get(timeSeriesId);
			if(timeSeriesArrays != null)
			{
				for(int m = 0; m < timeSeriesArrays.size(); m++)
				{
					final TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(m);
					if(!timeSeriesArray.isEmpty())
					{
						isTimeSeriesFound = true;
						minimumStartDate = Math.min(timeSeriesArray.getTime(0), minimumStartDate);
					}
				}
			}
			fewsVariableFromDataStore = dateFormat.format(minimumStartDate);

			// When the named series is missing or all its arrays are empty, the system time is
			// used instead and a warning is logged.
			if(!isTimeSeriesFound)
			{
				log.warn("Config.Warn: No timeseries found in report. Using system date to configure output filename of the report for the TIMEZERO tag. ");
				fewsVariableFromDataStore = dateFormat.format(new Date().getTime());
			}
		}
		return TextUtils.replaceAll(expression, timeZeroFewsVariableEnd, fewsVariableFromDataStore);
	}

	private String handleTimeSeriesTimeZero(long timeZero, String expression)
	{
		return formatTimeByDateFormat(TIMEZERO, expression, timeZero);
	}

	/**
	 * TIMESTEP is also filled with time zero, using the same format rules as CURRENTTIME.
	 */
	private String handleTimeSeriesTimeStep(long timeZero, String expression)
	{
		return formatTimeByDateFormat(TIMESTEP, expression, timeZero);
	}

	/**
	 * Returns the format registered under the id, or else the fallback that was passed in, logging
	 * the miss at debug level.
	 */
	private DateFormat getDateFormat(DateFormat dateFormat, String timeSensitiveValue)
	{
		if (dateFormats.get(timeSensitiveValue) != null)
			dateFormat = dateFormats.get(timeSensitiveValue);
		else
		{
			log.debug("Dateformat with id " + timeSensitiveValue + " not specified in the report declaration. " +
						"Using the default dateFormat.");
		}
		return dateFormat;
	}
}
