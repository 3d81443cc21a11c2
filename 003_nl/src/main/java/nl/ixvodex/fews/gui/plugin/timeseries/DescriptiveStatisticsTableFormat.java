package nl.ixvodex.fews.gui.plugin.timeseries;

import ca.odell.glazedlists.gui.TableFormat;

import java.text.NumberFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.DescriptiveStatisticalFunction;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.FewsStatisticHeader;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Stores the results for a table of descriptive statistics.
 *
 */
public class DescriptiveStatisticsTableFormat implements TableFormat {

	/**
	 * Keyed by series header and statistical function; each value is a single result or a List of
	 * results, turned into text by createColumnValue.
	 */
	private final Map<CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>, Object>
		descriptiveStatisticsResultsMap;

	private final Map<CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>, Object>
		descriptiveStatisticsResultsBeforeT0Map;

	private final Map<CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>, Object>
		descriptiveStatisticsResultsAfterT0Map;

	/**
	 * Constructor for the table, which takes a single map for the whole time series.
	 *
	 * @param descriptiveStatisticsResultsMap the map containing the results relevant to the whole time series
	 */
	public DescriptiveStatisticsTableFormat(Map<CompoundKey<TimeSeriesHeader,
																																								 DescriptiveStatisticalFunction>, Object>
																					descriptiveStatisticsResultsMap)
	{
		this.descriptiveStatisticsResultsMap = (Map<CompoundKey<TimeSeriesHeader,
		DescriptiveStatisticalFunction>,
		Object>)ObjectUtils.unsafe(descriptiveStatisticsResultsMap);

		// Leaving the before and after T0 maps null is what limits this table to two columns.
		this.descriptiveStatisticsResultsAfterT0Map = null;
		this.descriptiveStatisticsResultsBeforeT0Map = null;
	}

	/**
	 * Constructor for the table, which takes three maps, each corresponding to a different time range.
	 *
	 * @param descriptiveStatisticsResultsMap the results for the whole time series
	 * @param descriptiveStatisticsResultsBeforeT0Map the results for the part before time zero
	 * @param descriptiveStatisticsResultsAfterT0Map the results for the part after time zero
	 */
	public DescriptiveStatisticsTableFormat(Map<CompoundKey<TimeSeriesHeader,
		DescriptiveStatisticalFunction>,
		Object>
		descriptiveStatisticsResultsMap,
		Map<CompoundKey<TimeSeriesHeader,
																					DescriptiveStatisticalFunction>,
																					Object>
		descriptiveStatisticsResultsBeforeT0Map,
		Map<CompoundKey<TimeSeriesHeader,
																					DescriptiveStatisticalFunction>,
																					Object>
		descriptiveStatisticsResultsAfterT0Map)
	{
		this.descriptiveStatisticsResultsMap = (Map<CompoundKey<TimeSeriesHeader,
		DescriptiveStatisticalFunction>,
		Object>)ObjectUtils.unsafe(descriptiveStatisticsResultsMap);
		this.descriptiveStatisticsResultsBeforeT0Map = (Map<CompoundKey<TimeSeriesHeader,
		DescriptiveStatisticalFunction>,
		Object>)ObjectUtils.unsafe(descriptiveStatisticsResultsBeforeT0Map);
		this.descriptiveStatisticsResultsAfterT0Map = (Map<CompoundKey<TimeSeriesHeader,
		DescriptiveStatisticalFunction>,
		Object>)ObjectUtils.unsafe(descriptiveStatisticsResultsAfterT0Map);
	}

	/**
	 * Two columns (label and whole series) for the single-map constructor, four when before and
	 * after T0 maps were given. Glazed Lists only asks for columns below this count, so the T0
	 * maps are read only when they exist.
	 */
	@Override
	public int getColumnCount()
	{
		if (this.descriptiveStatisticsResultsAfterT0Map == null)
		{
			return 2;
		} else
		{
			return 4;
		}
	}

	/**
	 * Out-of-range columns get an empty name rather than an exception.
	 */
	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
			case 0:
				// first column name (in top left corner of table)
				return "";
			case 1:
				// column name for the whole time series
				return Messages.get("DescriptiveStatistics.TableHeader.StatisticsEntireTimeSeries");
			case 2:
				// column name for the time series before TIME_ZERO
				return Messages.get("DescriptiveStatistics.TableHeader.StatisticsBeforeTimeZero");
			case 3:
				// column name for the time series after TIME_ZERO
				return Messages.get("DescriptiveStatistics.TableHeader.StatisticsAfterTimeZero");
			default:
				return "";
		}
	}

	/**
	 * Gets the stored value for the given compound key and column. Returns the function description for the first
	 * column and the result as a String for the other columns.
	 */
	@Override
	public Object getColumnValue(Object object, int columnNr)
	{
		// Rows that are not compound keys render as empty cells.
		if ((object == null) || !(object instanceof CompoundKey))
		{
			return null;
		}
		CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction> key =
			(CompoundKey<TimeSeriesHeader, DescriptiveStatisticalFunction>)object;
		// Only the first key part names the statistic, but the whole key is used for lookups, so
		// one row reads a different result from each map.
		if (!(key.getKey1() instanceof DescriptiveStatisticalFunction))
		{
			return null;
		}
		DescriptiveStatisticalFunction descriptionFunction = (DescriptiveStatisticalFunction)key.getKey1();

		switch (columnNr)
		{
			case 0:
				return descriptionFunction.getDescription();
			case 1:
				// A key missing from a map yields null, which shows as an empty cell.
				return createColumnValue(descriptiveStatisticsResultsMap.get(key));
			case 2:
				return createColumnValue(descriptiveStatisticsResultsBeforeT0Map.get(key));
			case 3:
				return createColumnValue(descriptiveStatisticsResultsAfterT0Map.get(key));
			default:
				return null;
		}
	}

	/**
	 * Each element of a top-level list is followed by " \t", so a trailing separator remains. For
	 * example, [1.0, 2.0] gives "1 \t2 \t".
	 */
	private static Object createColumnValue(Object resultObject)
	{
		String out = "";
		if (resultObject instanceof List<?> )
		{
			for (Object allNo : ( (List<?> )resultObject))
			{
				out += convertResultToString(allNo) + " \t";
			}
		} else
		{
			out = convertResultToString(resultObject);
		}
		return out;
	}

	/**
	 * Never returns null, because null and NaN both become an empty string. Nested lists are
	 * joined with a tab between elements and no trailing tab.
	 */
	private static String convertResultToString(Object result)
	{
		if (result == null)
		{
			return "";
		}

		if (result instanceof List<?> )
		{
			String resultString = "";
			boolean firstElement = true;
			for (Object object : ( (List<?> )result))
			{
				if (firstElement)
				{
					firstElement = false;
				} else
				{
					resultString = resultString + "\t";
				}
				resultString = resultString + convertResultToString(object);
			}

			return resultString;
		}

		if (result instanceof Double || result instanceof Float)
		{
			Double doubleValue;
			if (result instanceof Double)
			{
				doubleValue = (Double)result;
			} else
			{
				// Floats are widened so that both types share the NaN check and the formatting.
				doubleValue = (double)((Float)result).floatValue();
			}
			if (doubleValue.isNaN())
			{
				return "";
			} else
			{
				return doubleString(doubleValue);
			}
		} else if (result instanceof Date)
		{
			return dateString((Date)result);
		} else if (result instanceof TimeSeriesArray)
		{
			TimeSeriesArray timeSeriesArray = (TimeSeriesArray)result;
			// FEWS headers show as parameter:location. Statistic headers also get the tooltip
			// message appended.
			if (timeSeriesArray.getHeader() instanceof FewsTimeSeriesHeader)
			{
				FewsTimeSeriesHeader timeSeriesHeader = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
				String cellString = timeSeriesHeader.getParameter() + ":" + timeSeriesHeader.getLocation();
				if (timeSeriesHeader instanceof FewsStatisticHeader)
				{
					cellString += " " + Messages.get("DescriptiveStatistics.Tooltip");
				}

				return cellString;

			} else
			{
				return timeSeriesArray.getHeader().toString();
			}

		} else if (result instanceof Duration)
		{
			return DateUtils.formatDuration((Duration)result);
		}

		return result.toString();
	}

	/**
	 * Dates are always shown in GMT with a fixed US-locale pattern, whatever the user's time zone.
	 */
	private static String dateString(Date result)
	{
		FastDateFormat format =
			FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
		return format.format(result);
	}

	/**
	 * The default locale sets the separators, with at most three fraction digits. For example,
	 * 2.71828 becomes 2.718 where the decimal separator is a period.
	 */
	private static String doubleString(Double result)
	{
		NumberFormat format = NumberFormat.getInstance();
		format.setMaximumFractionDigits(3);

		return format.format(result);
	}
}
