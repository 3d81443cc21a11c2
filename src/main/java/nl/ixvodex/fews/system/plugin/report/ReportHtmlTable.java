/*
 * Turns configured report time series into an HTML table string, with CSS class names and
 * MessageFormat patterns driving cell appearance. createFromCastor reads each configured item,
 * records per-series settings in maps keyed by series header, builds threshold-severity arrays,
 * and merges all series into one composite TimeSeriesArrays. It then builds the inner TableModel.
 * The model's constructor calls fillTimes to fill the outer wholeDays and offSetTimes arrays, and
 * the model then maps every row and column index to a series and a time according to the
 * configured row and column headings. The outer object keeps tableType, tableViewPeriod and three
 * output buffers between calls, so the content getters return meaningful text only after
 * createFromCastor has run.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.text.ChoiceFormat;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Instance fields hold the collaborators and the state of the last rendered table; each
 * createFromCastor call replaces the buffers, tableType and the day and offset arrays.
 */
public class ReportHtmlTable
{
	private static final Logger log = Logger.getLogger(ReportHtmlTable.class);
	private ValueAttributeMaps valueAttributeMaps;
	private ThresholdGroups thresholdGroups;
	private ThresholdWarningLevels thresholdWarningLevels;
	private Locale locale;
	/**
	 * Only used to create the headers of the threshold-severity arrays built in
	 * createThresholdTimeSeriesArray.
	 */
	private final TimeSeriesView timeSeriesView;
	private TimeZone defaultTimeZone;

	/**
	 * Header-row markup, body markup and full-table markup; all three stay null until
	 * createFromCastor fills them.
	 */
	private StringBuffer strHeaderBuffer = null;
	private StringBuffer strTableBuffer = null;
	private StringBuffer strBuffer = null;
	/**
	 * Closes start tags that are written open, such as "<td " and "<table ", after an attribute
	 * has been appended.
	 */
	private final String closeTag = ">";
	/**
	 * Set to the model's column heading, an underscore and its row heading, for example
	 * "date_time"; getFormatedValueAt compares it case-insensitively.
	 */
	private String tableType = "unknown";
	/**
	 * Prefix of every class attribute and the value of the table's id attribute; it stays empty
	 * unless the format configures a table style.
	 */
	private String tableStyle = "";

	/**
	 * Class suffixes appended after tableStyle; a maximum cell with the default style, for
	 * example, gets class tableStyle + "_data" + "_datamax".
	 */
	private String columnStyleLeft = "_leftcol";
	private String cellStyleNormal = "_data";
	private String cellStyleMaximum = "_datamax";
	/**
	 * Day-aligned display period derived from a configured relative whole period; when it is null,
	 * fillTimes falls back to the span of the data times.
	 */
	private Period tableViewPeriod = null;
	private String cellStyleBeforeT0 = "_beforeT0";
	private String cellStyleAfterT0 = "_afterT0";
	private String cellStyleFirstAfterT0 = "_firstAfterT0";
	private boolean useCascadingStyle = false;
	/**
	 * Two-decimal number pattern; the model constructor assigns it.
	 */
	private MessageFormat cssValueFormat;

	/**
	 * Heading names compared with the toString of the configured row and column values.
	 */
	private static final String HEADING_DATE = "date";
	private static final String HEADING_TIME = "time";
	private static final String HEADING_LOCATION = "location";
	private static final String HEADING_PARAMETER = "parameter";
	private static final String HEADING_PARAMETERS = "parameters";
	private static final String HEADING_CHOICE = "choice";
	private static final String HEADING_ALLSERIES = "allSeries";

	/**
	 * Grid view of the composite series: row 0 is the header row, column 0 holds the row labels,
	 * and a cell at row r and column c (both at least 1) reads a series chosen by
	 * getTimeSeriesArray at the time chosen by getTime. A column index of -1 yields null, NaN or
	 * time0 throughout.
	 */
	private class TableModel
	{
		/**
		 * Header to Integer; a positive choice index in getTimeSeriesArray only matches series
		 * registered here with the same number.
		 */
		private Map choiceIndices;
		/**
		 * Header to Float offset, added to the displayed value after attribute lookup.
		 */
		private Map globalDatumOffsets;
		private final TimeSeriesArrays timeSeriesArrays;
		/**
		 * Header to the threshold-severity array built for that series, present only for series
		 * with a threshold value set.
		 */
		private Map thresholdsArrays;
		private final long time0;
		private Map mapIds;
		/**
		 * Header to Boolean; an absent entry selects the value-attribute-map-only mode in
		 * getFormatedValueAt.
		 */
		private Map<TimeSeriesHeader, Boolean> useThresholdsFlags;
		/**
		 * Keyed by the first series of each configured item; a value starting with "{" is a print
		 * pattern, any other value is a CSS class.
		 */
		private Map cellFormats;
		private Map applyMaxValueStyles;
		/**
		 * Every distinct time of the composite series; row and column counts for several headings
		 * are derived from its length.
		 */
		private long[] times;

		private String tableStart = "<table ";
		private String tableEnd = "</table>\n";
		private String rowStart = "<tr>";
		private String rowEnd = "</tr>\n";
		private String topRowStart = "<th>";
		private String topRowEnd = "</th>";

		/**
		 * Cell start tags lack ">" so that fillTag can add a class attribute before closing them.
		 */
		private String columnStart = "<td ";
		private String columnEnd = "</td>";

		private String leftColumnStart = "<td ";
		private String leftColumnEnd = "</td>";

		private MessageFormat leftFormat = null;
		private MessageFormat topFormat = null;
		private MessageFormat cellFormat = null;

		/**
		 * Shown when the value is NaN, while nullValueText is shown when there is no series or no
		 * entry at the cell's time.
		 */
		private String missingValueText = "";
		private String nullValueText = "";
		private String topLeftText = "";
		private String column = null;
		private String row = null;
		/**
		 * Per-header cache of each series' maximum, filled lazily by getMaximum and kept for the
		 * model's lifetime.
		 */
		private Map maxima = new HashMap();

		/**
		 * When true, calculateFlag marks non-maximum values at or before time0 with flag 2.
		 */
		private boolean includeBeforeOrEqualToTimeZeroInChoiceFormat = false;

		public TableModel(TimeSeriesArrays timeSeriesArrays, long time0, ReportHtmlTableFormatComplexType castorFormat, Map thresholdsArrays, Map mapIds, Map<TimeSeriesHeader, Boolean> useThresholdsFlags)
		{
			// Delegates with null choice indices, cell formats, datum offsets and max-value
			// styles.
			this(timeSeriesArrays, time0, castorFormat, null, thresholdsArrays, mapIds, useThresholdsFlags, null, null, null);
		}

		public TableModel(TimeSeriesArrays timeSeriesArrays, long time0, ReportHtmlTableFormatComplexType castorFormat, Map choiceIndices, Map thresholdsArrays, Map mapIds, Map<TimeSeriesHeader, Boolean> useThresholdsFlags, Map cellFormats, Map globalDatumOffsets, Map applyMaxValueStyles)
		{
			if (timeSeriesArrays == null)
				throw new NullPointerException("argument timeSeriesArrays");
			if (timeSeriesArrays.containsCoverages())
				throw new IllegalArgumentException("argument timeSeriesArrays should only contain TimeSeriesFloatArrays");
			this.timeSeriesArrays = timeSeriesArrays;
			this.time0 = time0;

			this.choiceIndices = choiceIndices;
			this.thresholdsArrays = thresholdsArrays;
			this.mapIds = mapIds;
			this.useThresholdsFlags = useThresholdsFlags;
			// Read before fillTimes, which needs the full time list to derive days and offsets.
			times = this.timeSeriesArrays.toAllTimesArray();
			this.cellFormats = cellFormats;
			this.globalDatumOffsets = globalDatumOffsets;
			this.applyMaxValueStyles = applyMaxValueStyles;
			Period period = null;

			// The relative period is anchored at the start of time0's day in defaultTimeZone,
			// floored with the negated zone offset and a day of 86400000 ms.
			if (castorFormat.getRelativeWholePeriod() != null)
			{
				try
				{
					RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(castorFormat.getRelativeWholePeriod());
					period = relativePeriod.getPeriod(DateUtils.floorTime(time0, -defaultTimeZone.getOffset(time0), 86400000L));
					// For display use the beginning and end of the day
					long tableViewStart = DateUtils.floorTime(period.getStartTime(), -defaultTimeZone.getOffset(period.getStartTime()), 86400000L);

					// Adding 1 ms moves an end lying exactly on a day boundary into the following
					// day, so that day stays in view; the result is the day boundary after the
					// end.
					long ceilTime = DateUtils.ceilTime(period.getEndTime() + 1, -defaultTimeZone.getOffset(period.getEndTime()), 86400000L);

					// Make sure that the last day does not end at midnight of the next day
					long tableViewEnd = DateUtils.floorTime(ceilTime - 1, -defaultTimeZone.getOffset(ceilTime), 1000L);

					tableViewPeriod = new Period(tableViewStart,
							tableViewEnd);
				}
				catch (ValidationException e)
				{
					// The Castor validation failure is rethrown unchecked because the constructor
					// declares no checked exceptions.
					throw new RuntimeException(e);
				}
			}

			// Fills the outer wholeDays and offSetTimes, which getColumnCount, getRowCount,
			// getTime and the label methods read, so this must precede any cell access.
			fillTimes(times, tableViewPeriod);

			column = castorFormat.getColumn().toString();
			row = castorFormat.getRow().toString();
			// Control sequences in the configured patterns are parsed first; cellFormat is the
			// fallback used whenever a cell has no print format of its own.
			topFormat = getMessageFormat(ReportUtils.parseControls(castorFormat.getTopFormat()));
			leftFormat = getMessageFormat(ReportUtils.parseControls(castorFormat.getLeftFormat()));
			cellFormat = getMessageFormat(ReportUtils.parseControls(castorFormat.getCellFormat()));
			cssValueFormat = getMessageFormat("{0, number,###0.00}");

			// Every optional setting below keeps its field default when the format omits it.
			if (castorFormat.hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat())
				includeBeforeOrEqualToTimeZeroInChoiceFormat = castorFormat.getIncludeBeforeOrEqualToTimeZeroInChoiceFormat();

			if (castorFormat.getMissingValueText() != null)
				missingValueText = castorFormat.getMissingValueText().toString();

			if (castorFormat.getNullValueText() != null)
				nullValueText = castorFormat.getNullValueText().toString();

			if (castorFormat.getTopLeftText() != null)
				topLeftText = castorFormat.getTopLeftText();

			if (castorFormat.getTableStyle() != null)
				tableStyle = castorFormat.getTableStyle().toString();

		}

		/**
		 * Sub-formats parsed by the MessageFormat constructor keep the locale and time zone they
		 * were created with, so each date sub-format is rebuilt from its pattern with the report
		 * locale and defaultTimeZone; number sub-formats are left as parsed.
		 */
		private MessageFormat getMessageFormat(String pattern)
		{
			MessageFormat res = new MessageFormat(pattern);
			res.setLocale(locale);

			Format[] formats = res.getFormats();
			for (int i = 0; i < formats.length; i++)
			{
				Format format = formats[i];

				if (format instanceof DateFormat)
				{
					DateFormat dateFormat = (DateFormat) format;
					// The cast assumes the date sub-format is a SimpleDateFormat, as toPattern is
					// only available there.
					String datePattern = ((SimpleDateFormat) dateFormat).toPattern();

					DateFormat dateFormat2 = new SimpleDateFormat(datePattern, locale);
					dateFormat2.setTimeZone(defaultTimeZone);
					res.setFormat(i, dateFormat2);
				}
			}

			return res;
		}

		public String getTableStart()
		{
			return tableStart;
		}

		public String getTableEnd()
		{
			return tableEnd;
		}

		public String getRowStart()
		{
			return rowStart;
		}

		public String getRowEnd()
		{
			return rowEnd;
		}

		public String getColumnEnd()
		{
			return columnEnd;
		}

		public String getColumnStart()
		{
			return columnStart;
		}

		/**
		 * Counts one label column plus one column per heading item; the checks run in this order,
		 * so a location column wins over a location row, and any other combination falls back to
		 * one column per distinct time of day.
		 */
		public int getColumnCount()
		{
			if (HEADING_LOCATION.equals(column))
				return getLocations().length + 1;

			if (HEADING_LOCATION.equals(row))
				return times.length + 1;

			if (HEADING_DATE.equals(column))
				return wholeDays.length + 1;

			if (HEADING_PARAMETER.equals(column))
				return getParameters().length + 1;

			if (HEADING_PARAMETERS.equals(column))
				return getParameters().length + 1;

			if (HEADING_CHOICE.equals(column))
			{
				// The first sub-format of the top pattern is taken as the choice; for
				// "{0,choice,0#A|1#B|2#C}" it holds three strings, giving four columns.
				ChoiceFormat choiceFormat = (ChoiceFormat) topFormat.getFormats()[0];
				if (choiceFormat != null)
					return choiceFormat.getFormats().length + 1;
				else
					return 1;
			}

			if (HEADING_ALLSERIES.equals(column))
				return timeSeriesArrays.size() + 1;

			return offSetTimes.length + 1;
		}

		/**
		 * Raw value behind a data cell, NaN for header, label and unmatched cells;
		 * isMaxValueColumn and isMaxValueRow compare these.
		 */
		public float getValueAt(int rowIndex, int columnIndex)
		{
			if (columnIndex == -1)
				return Float.NaN;
			if (rowIndex == 0)
				return Float.NaN;
			if (columnIndex == 0)
				return Float.NaN;

			TimeSeriesArray array = getTimeSeriesArray(rowIndex, columnIndex);

			if (array == null)
				return Float.NaN;

			long time = getTime(rowIndex, columnIndex);
			int index = array.indexOfTime(time);
			if (index == -1)
				return Float.NaN;

			return array.getValue(index);
		}

		/**
		 * Returns the complete markup of one cell: row 0 delegates to getColumnName, column 0 to
		 * getRowName, and data cells get a class attribute and the formatted value.
		 */
		public String getFormatedValueAt(int rowIndex, int columnIndex) throws WorkflowPluginException
		{
			if (columnIndex == -1)
				return null;
			if (rowIndex == 0)
				return getColumnName(columnIndex);
			if (columnIndex == 0)
				return getRowName(rowIndex);

			// Collects a "_thresholds_<level>" class suffix; when set it replaces the normal or
			// maximum style.
			StringBuffer thresholdLevel = new StringBuffer();
			long time = getTime(rowIndex, columnIndex);
			String overRulingCellFormat = cellStyleNormal;
			float value = Float.NaN;
			TimeSeriesArray array = null;
			TimeSeriesArray thresholdsArray = null;

			// Flag from calculateFlag: 0 normal, 1 maximum, 2 at or before time0; it is also
			// passed as the fifth pattern argument.
			double flag = 0d;
			boolean useMaxValueIndication = true;
			// For a date_time table with more than one cell format, every series is scanned and
			// the last one with a non-NaN value at this time wins, with its style and flag. With
			// values 1.2, NaN and 3.4 at a time, the cell shows 3.4 from the third series. No
			// threshold array is looked up on this path.
			if (cellFormats.size() > 1 && tableType.equalsIgnoreCase("date_time"))
			{
				int fromSeries = 0;

				// See which serie has priority for this cell
				float previousValue = Float.NaN;
				float currentValue = Float.NaN;

				int n = timeSeriesArrays.size();
				for (int i = 0; i < n; i++)
				{
					array = timeSeriesArrays.get(i);
					int index = array.indexOfTime(time);

					if (index != -1)
					{
						currentValue = array.getValue(index);
						if (!Float.isNaN(currentValue))
						{
							previousValue = currentValue;
							value = previousValue;
							overRulingCellFormat = getOverrulingCellFormat(array, cellFormats);
							fromSeries = i;
							flag = calculateFlag(array, index, rowIndex, columnIndex);
						}
					}
				}
				// If no series has a value at this time, fromSeries stays 0 and value stays NaN,
				// so the missing-value text follows.
				array = timeSeriesArrays.get(fromSeries);
			}
			else
			{
				array = getTimeSeriesArray(rowIndex, columnIndex);
				if (array == null)
					return fillTag(columnStart, columnEnd, tableStyle, overRulingCellFormat, nullValueText);

				// Restricting to the view period turns times outside it into index -1, so those
				// cells show the null-value text.
				if (tableViewPeriod != null)
					array = array.subArray(tableViewPeriod);

				thresholdsArray = (TimeSeriesArray) thresholdsArrays.get(array.getHeader());

				int index = array.indexOfTime(time);

				if (index == -1)
					return fillTag(columnStart, columnEnd, tableStyle, overRulingCellFormat, nullValueText);

				flag = calculateFlag(array, index, rowIndex, columnIndex);
				value = array.getValue(index);
			}

			// date_time tables take the max-value style of the last series with a value at this
			// time; other tables unbox the entry registered for this header.
			if (tableType.equalsIgnoreCase("date_time"))
				useMaxValueIndication = getApplicationOfMaximumStyle(timeSeriesArrays, time, applyMaxValueStyles);
			else
				useMaxValueIndication = (Boolean) applyMaxValueStyles.get(array.getHeader());

			if (Float.isNaN(value))
			{
				String missingValueString = fillTag(columnStart, columnEnd, tableStyle, overRulingCellFormat, missingValueText);
				return missingValueString;
			}

			String description = "";
			String colour = "";
			String image = "";
			// get attributes
			String mapId = (String) mapIds.get(array.getHeader());
			Boolean useThresholdsFlag = useThresholdsFlags.get(array.getHeader());
			ValueAttributeMap.Attributes attributes = null;

			if (useThresholdsFlag == null)
			{
				if (mapId != null)
				{
					ValueAttributeMap valueAttributeMap = valueAttributeMaps.getValueAttributeMap(mapId);

					// Without a threshold array the value itself is classified by the value
					// attribute map.
					if (thresholdsArray == null)
					{
						// just use value attribute map if no threshold groups
						if (valueAttributeMap != null)
						{
							attributes = valueAttributeMap.getAttributes(value);
						}
					}
					else
					{
						// use combined threshold groups and value attribute map
						int thresholdIndex = thresholdsArray.indexOfTime(time);

						if (thresholdIndex != -1)
						{
							float crossingValue = thresholdsArray.getValue(thresholdIndex);

							if (valueAttributeMap != null)
							{
								attributes = valueAttributeMap.getAttributes(crossingValue);

								if (attributes != null)
								{
									thresholdLevel.append("_thresholds_");
									// The attribute value is truncated to an int, so a value of
									// 2.0 gives the suffix "_thresholds_2".
									int thresholdValue = (int) attributes.getValue();
									thresholdLevel.append(String.valueOf(thresholdValue));
								}
							}
						}
					}
				}
			}
			else if (useThresholdsFlag)
			{
				// just use threshold groups
				if (thresholdsArray == null)
					throw new WorkflowPluginException("Invalid configuration: useThresholds flag is set to true for timeSeries in reports configuration file, but no thresholdValueSets are defined for that timeSeries in thresholdValueSets configuration file.");

				ValueAttributeMap valueAttributeMap;

				if (mapId != null)
				{
					// value attribute map configured in wf to be used with threshold groups
					valueAttributeMap = valueAttributeMaps.getValueAttributeMap(mapId);

					if (valueAttributeMap == null)
						throw new WorkflowPluginException(
								"Invalid configuration: valueAttributeMap with id '" + mapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file."
						);
				}
				else
				{
					valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();
				}

				int thresholdIndex = thresholdsArray.indexOfTime(time);

				if (thresholdIndex != -1)
				{
					float warningLevelSeverity = thresholdsArray.getValue(thresholdIndex);
					attributes = valueAttributeMap.getAttributes(warningLevelSeverity);

					if (attributes != null)
					{
						thresholdLevel.append("_thresholds_");
						int thresholdValue = (int) attributes.getValue();
						thresholdLevel.append(String.valueOf(thresholdValue));
					}
				}
			}
			else
			{
				// useThresholdsFlag == false
				if (mapId != null)
				{
					ValueAttributeMap valueAttributeMap = valueAttributeMaps.getValueAttributeMap(mapId);
					if (valueAttributeMap == null)
						throw new WorkflowPluginException(
								"Invalid configuration: valueAttributeMap with id '" + mapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file."
						);

					attributes = valueAttributeMap.getAttributes(value);
				}
			}

			// Cells with a description and no image print the description alone, bypassing print
			// formats and datum offsets; a colour adds class "_data_<colour>", so colour "red"
			// gives tableStyle + "_data_red".
			if (attributes != null)
			{
				description = attributes.getDescription();

				// description only, no image and no colour
				if (!"".equals(description) && attributes.getImage() == null && "".equals(attributes.getColour()))
				{
					return fillTag(columnStart, columnEnd, tableStyle, cellStyleNormal, description);
				}

				if (!"".equals(description) && attributes.getImage() == null)
				{
					String css_color = "_data_" + attributes.getColour();
					return fillTag(columnStart, columnEnd, tableStyle, css_color, description);
				}
			}

			// Only a cell-format entry starting with "{" yields a print format, and entries exist
			// only under the first series of each configured item.
			MessageFormat printFormat = getPrintFormat(array.getHeader(), cellFormats);

			// The offset is applied after attribute lookup, so classification uses the stored
			// value while the shown value is shifted.
			if (globalDatumOffsets != null)
			{
				Object objOffset = globalDatumOffsets.get(array.getHeader());
				if (objOffset != null)
					value += (Float) objOffset;
			}

			// Pattern arguments: {0} value, {1} description, {2} colour, {3} image and {4} flag;
			// colour and image stay empty strings here.
			Object[] objValue = {new Float(value), description, colour, image, new Double(flag)};

			String cellData = "";
			// not maximum (normal, or normal from t0)
			if (flag == 0d || flag == 2d)
			{
				// A threshold class drops any print format, since fillTag is then given null and
				// formats with cellFormat.
				if (thresholdLevel.length() > 0)
					cellData = fillTag(columnStart, columnEnd, tableStyle, cellFormat, thresholdLevel.toString(), null, objValue);
				else
					cellData = fillTag(columnStart, columnEnd, tableStyle, cellFormat, overRulingCellFormat, printFormat, objValue);

			}
			// is maximum; use maximum style
			else if (flag == 1d)
			{
				// For a maximum, a threshold class takes precedence over the maximum style, which
				// is appended only when enabled for the series.
				String finalCellStyle = null;
				if (thresholdLevel.length() > 0)
				{
					printFormat = null;
					finalCellStyle = thresholdLevel.toString();
				}
				else if (useMaxValueIndication)
				{
					finalCellStyle = overRulingCellFormat + cellStyleMaximum;
				}
				else
					finalCellStyle = overRulingCellFormat;

				cellData = fillTag(columnStart, columnEnd, tableStyle, cellFormat, finalCellStyle, printFormat, objValue);
			}
			return cellData;

		}

		/**
		 * Uses this header's cell-format entry as the CSS class when it does not start with "{";
		 * when the entry is absent or a pattern, or the map is empty, the normal class is
		 * returned.
		 */
		private String getOverrulingCellFormat(TimeSeriesArray array, Map cellFormats)
		{
			String overRulingCellFormat = cellStyleNormal;
			TimeSeriesHeader header = array.getHeader();

			int n = cellFormats.size();
			for (int i = 0; i < n; i++)
			{
				if (cellFormats.get(header) != null && !cellFormats.get(header).toString().startsWith("{"))
				{
					// A cell format that is not a message pattern ( {...} ) is used as cell style
					return cellFormats.get(header).toString();
				}
			}
			return overRulingCellFormat;
		}

		// Returns the start tag for the cell
		public String getStartFormatAt(int rowIndex, int columnIndex, boolean isRowOrientation)
				throws WorkflowPluginException
		{
			String format = "";
			if (columnIndex == -1)
				return null;
			if (columnIndex == 0 && rowIndex != 0)
				format = leftColumnStart;
			else
			if (rowIndex == 0)
				format = topRowStart;

			// An empty format means the cell is neither a label nor a header cell.
			if (!format.equalsIgnoreCase(""))
				return format;
			if (isRowOrientation)
				return rowStart;
			else
				return columnStart;
		}

		public String getEndFormatAt(int rowIndex, int columnIndex, boolean isRowOrientation)
				throws WorkflowPluginException
		{
			String format = "";
			if (columnIndex == -1)
				return null;
			if (columnIndex == 0 && rowIndex != 0)
				format = leftColumnEnd;
			else
			if (rowIndex == 0)
				format = topRowEnd;

			if (!format.equalsIgnoreCase(""))
				return format;
			if (isRowOrientation)
				return rowEnd;
			else
				return columnEnd;
		}

		/**
		 * Collects location, parameter or choice index from the column heading and then the row
		 * heading, and looks up the first matching series. The allSeries branch returns the
		 * column's own series directly. A date column takes parameter and location from the first
		 * series.
		 */
		private TimeSeriesArray getTimeSeriesArray(int rowIndex, int columnIndex)
		{
			if (columnIndex == -1)
				return null;

			// see what is defined in the row or columns
			// time is ignored as it will be used later
			// location and parameter are key elements of the array lookup; choice the tie-braker when multiple instances of the same location and parameter exist at the same time
			int choiceIndex = -1;
			Location location = null;
			Parameter parameter = null;

			if (HEADING_LOCATION.equals(column))
			{
				Location[] locations = getLocations();

				if (locations.length > 0 && columnIndex > 0)
					location = locations[columnIndex - 1];

			}
			else if (HEADING_PARAMETER.equals(column) || HEADING_PARAMETERS.equals(column))
			{
				Parameter[] parameters = getParameters();

				if (parameters.length > 0 && columnIndex > 0)
					parameter = parameters[columnIndex - 1];
			}
			else if (HEADING_CHOICE.equals(column))
				choiceIndex = columnIndex - 1;

			if (HEADING_LOCATION.equals(row))
			{
				Location[] locations = getLocations();

				if (locations.length > 0 && rowIndex > 0)
					location = locations[rowIndex - 1];
			}
			else if (HEADING_PARAMETER.equals(row))
			{
				Parameter[] parameters = getParameters();

				if (parameters.length > 0 && rowIndex > 0)
					parameter = parameters[rowIndex - 1];
			}
			else if (HEADING_CHOICE.equals(row))
				choiceIndex = rowIndex - 1;
			else if (HEADING_ALLSERIES.equals(column))
			{
				Class keyClass = timeSeriesArrays.getHeaderClass();
				if (!keyClass.equals(FewsTimeSeriesHeader.class))
				{
					try
					{
						// The checked exception is wrapped in an unchecked one because this method
						// declares none.
						throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
					}
					catch (WorkflowPluginException e)
					{
						throw new RuntimeException(e);
					}
				}

				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(columnIndex - 1);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

				parameter = header.getParameter();
				location = header.getLocation();

				return timeSeriesArray;
			}
			else if (HEADING_DATE.equals(column))
			{
				Class keyClass = timeSeriesArrays.getHeaderClass();
				if (!keyClass.equals(FewsTimeSeriesHeader.class))
				{
					try
					{
						throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
					}
					catch (WorkflowPluginException e)
					{
						throw new RuntimeException(e);
					}
				}

				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

				parameter = header.getParameter();
				location = header.getLocation();
			}

			// get array from keys
			return getTimeSeriesArray(parameter, location, choiceIndex);
		}

		/**
		 * Maps a data cell to an instant. For a date row and time-of-day columns it is
		 * wholeDays[r-1] + offSetTimes[c-1]; with offsets {0, 21600000}, cell (1,2) is the first
		 * day's local midnight plus six hours.
		 */
		private long getTime(int rowIndex, int columnIndex)
		{
			if (columnIndex == -1)
				return time0;

			long time = -1;

			if (rowIndex == 0)
				return time0;

			if (columnIndex == 0)
				return time0;

			if (HEADING_LOCATION.equals(column))
				time = times[rowIndex - 1];
			else if (HEADING_LOCATION.equals(row))
				time = times[columnIndex - 1];
			else if (HEADING_DATE.equals(column))
				time = wholeDays[columnIndex - 1] + offSetTimes[rowIndex - 1];
			else if (HEADING_PARAMETER.equals(column))
				time = time0;
			else if (HEADING_PARAMETERS.equals(column) || HEADING_ALLSERIES.equals(column))
				time = times[rowIndex - 1];
			else
			if (HEADING_PARAMETER.equals(row))
				time = time0;
			else
				time = wholeDays[rowIndex - 1] + offSetTimes[columnIndex - 1];

			return time;
		}

		/**
		 * Parameter headings compare the cell with the rest of its column or row; all other
		 * headings compare with the series' overall maximum, so ties all get flag 1.
		 */
		private double calculateFlag(TimeSeriesArray array, int index, int rowIndex, int columnIndex)
		{
			// 0 : normal
			// 1 : maximum
			// 2 : normal from t0
			if (HEADING_PARAMETER.equals(column))
				return isMaxValueColumn(rowIndex, columnIndex) ? 1d : 0d;
			else if (HEADING_PARAMETERS.equals(column))
				return isMaxValueColumn(rowIndex, columnIndex) ? 1d : 0d;
			else if (HEADING_PARAMETER.equals(row))
				return isMaxValueRow(rowIndex, columnIndex) ? 1d : 0d;
			else
			{
				// Exact float equality with the cached maximum; NaN is never equal, so a NaN value
				// is never flagged as maximum.
				if (array.getValue(index) == getMaximum(array))
					return 1d;
				else if (includeBeforeOrEqualToTimeZeroInChoiceFormat && array.getTime(index) <= time0)
					return 2d;
				else
					return 0d;
			}
		}

		/**
		 * Caches the maximum of reliable or doubtful values per header, so each series is scanned
		 * once per model.
		 */
		private float getMaximum(TimeSeriesArray array)
		{
			Float max = (Float) maxima.get(array.getHeader());
			if (max == null)
			{
				max = new Float(array.getMaxReliableOrDoubtful());
				maxima.put(array.getHeader(), max);
			}
			return max;
		}

		/**
		 * Row counterpart of getColumnCount with the same one-extra header row; a choice row
		 * counts the strings of the left pattern's first sub-format.
		 */
		public int getRowCount()
		{
			if (HEADING_LOCATION.equals(row))
				return getLocations().length + 1;

			if (HEADING_LOCATION.equals(column))
				return times.length + 1;

			if (HEADING_DATE.equals(row))
				return wholeDays.length + 1;

			if (HEADING_PARAMETER.equals(row))
				return getParameters().length + 1;

			if (HEADING_CHOICE.equals(row))
			{
				ChoiceFormat choiceFormat = (ChoiceFormat) leftFormat.getFormats()[0];
				if (choiceFormat != null)
					return choiceFormat.getFormats().length + 1;
				else
					return 1;
			}

			if (HEADING_ALLSERIES.equals(column))
				return times.length + 1;

			if (HEADING_PARAMETERS.equals(column))
				return times.length + 1;

			return offSetTimes.length + 1;
		}

		/**
		 * Builds the header cell of a column. Location columns pass {0}=0.0, {1}=location name,
		 * {2}=parameter name and {3}=unit of the first matching series; date and time columns pass
		 * a Date built from the column's day or time.
		 */
		public String getColumnName(int columnIndex)
		{
			if (columnIndex == 0)
				return fillTag(topRowStart, topRowEnd, topLeftText);

			String colData;

			if (HEADING_LOCATION.equals(column))
			{
				Location[] locations = getLocations();
				if (locations.length == 0)
					return "unknown";
				Location location = locations[columnIndex - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(null, location, -1);

				Object[] names;
				if (timeSeriesArray == null)
					names = new Object[]{new Double(0), location.getName(), "unknown", "unknown"};
				else
				{
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

					String parameter = header.getParameter().getName();
					String unit = header.getUnit();

					names = new Object[]{new Double(0), location.getName(), parameter, unit};
				}

				colData = fillTag(topRowStart, topRowEnd, topFormat, names);

			}
			else if (HEADING_LOCATION.equals(row))
				colData = fillTag(topRowStart, topRowEnd, topFormat, new Object[]{new Date(times[columnIndex - 1])});
			else if (HEADING_DATE.equals(column))
				colData = fillTag(topRowStart, topRowEnd, topFormat, new Object[]{new Date(wholeDays[columnIndex - 1])});
			else if (HEADING_PARAMETER.equals(column) || HEADING_PARAMETERS.equals(column))
			{
				String[] userDefinedHeaderItems = new String[0];
				// A top pattern containing '#' after its first character is split into per-column
				// header texts, so "Stage#Flow" labels two parameter columns "Stage" and "Flow".
				if (!topFormat.toPattern().equalsIgnoreCase(""))
				{
					String topFormatStringPattern = topFormat.toPattern();
					if (topFormatStringPattern.indexOf('#') > 0)
						userDefinedHeaderItems = TextUtils.split(topFormatStringPattern, '#');
				}

				Parameter[] parameters = getParameters();
				if (parameters.length == 0)
					return "unknown";

				// A count mismatch is only logged; the parameters heading then falls back to the
				// parameter name and group unit.
				if (userDefinedHeaderItems.length > 0 && userDefinedHeaderItems.length != parameters.length)
					log.debug("Number of userDefinedHeaders not equal to number of parameters");

				Parameter parameter = parameters[columnIndex - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(parameter, null, -1);

				Object[] names;
				if (timeSeriesArray == null)
					colData = fillTag(topRowStart, topRowEnd, topFormat, new Object[]{parameter, "unknown"});
				else
				{
					TimeSeriesHeader header = timeSeriesArray.getHeader();
					String unit = header.getUnit();

					names = new Object[]{parameter, unit};

					if (HEADING_PARAMETERS.equals(column))
					{
						if (userDefinedHeaderItems.length == 0 || userDefinedHeaderItems.length != parameters.length)
						{
							colData = fillTag(topRowStart, topRowEnd, parameters[columnIndex - 1].getName() + "<br>" + parameters[columnIndex - 1].getGroup().getUnit());
						}
						else
							colData = fillTag(topRowStart, topRowEnd, userDefinedHeaderItems[columnIndex - 1]);
					}
					else
						colData = fillTag(topRowStart, topRowEnd, topFormat, names);
				}
			}
			else if (HEADING_CHOICE.equals(column))
				colData = fillTag(topRowStart, topRowEnd, topFormat, new Object[]{new Double(columnIndex - 1)});
			else if (HEADING_ALLSERIES.equals(column))
			{
				Class keyClass = timeSeriesArrays.getHeaderClass();
				if (!keyClass.equals(FewsTimeSeriesHeader.class))
				{
					try
					{
						throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
					}
					catch (WorkflowPluginException e)
					{
						throw new RuntimeException(e);
					}
				}

				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(columnIndex - 1);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

				// It seems that topFormat is already stripped off of the {placeholders}.
				// Use that fact and the '#' character as an indication that the
				// header is constructed from named CSV items to extract the header string.
				String[] userDefinedHeaderItems = new String[0];
				if (!topFormat.toPattern().equalsIgnoreCase(""))
				{
					String topFormatStringPattern = topFormat.toPattern();
					if (topFormatStringPattern.indexOf('#') > 0)
						userDefinedHeaderItems = TextUtils.split(topFormatStringPattern, '#');
				}

				// Check creation of user defined header items from available time series.
				// If successfull, then use the items.
				if (userDefinedHeaderItems.length == 0 || userDefinedHeaderItems.length != timeSeriesArrays.size())
				{
					// The number given is not suficient to create full header strings, use default
					colData = fillTag(topRowStart, topRowEnd, header.getLocationName() + "<br>" + header.getParameter().getName() + "<br>" + header.getUnit());
				}
				else
					colData = fillTag(topRowStart, topRowEnd, userDefinedHeaderItems[columnIndex - 1]);
			}
			else
				colData = topFormat.format(new Object[]{new Date(wholeDays[0] + offSetTimes[columnIndex - 1])});

			return colData;
		}

		/**
		 * Builds the label cell of a row. Before/after-time0 styling always uses times[rowIndex-1]
		 * and the time before it, or 0 when the index is out of range.
		 */
		public String getRowName(int rowIndex)
		{
			if (rowIndex == 0)
				return fillTag(topRowStart, topRowEnd, topLeftText);

			long currentDate = 0;
			long previousDate = 0;
			if (rowIndex - 1 < times.length)
			{
				currentDate = times[rowIndex - 1];
				previousDate = 0;
				if (rowIndex > 1)
					previousDate = times[rowIndex - 2];
			}

			if (HEADING_LOCATION.equals(row))
			{
				Location[] locations = getLocations();
				if (locations.length == 0)
					return "unknown";

				Location location = locations[rowIndex - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(null, location, -1);

				Object[] names;
				if (timeSeriesArray == null)
					names = new Object[]{new Double(0), location.getName(), "unknown", "unknown"};
				else
				{
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

					String parameter = header.getParameter().getName();
					String unit = header.getUnit();

					names = new Object[]{new Double(0), location.getName(), parameter, unit};
				}
				return fillTag(columnStart, columnEnd, leftFormat, names);

			}
			else if (HEADING_LOCATION.equals(column))
			{
				Object[] name = {new Date(times[rowIndex - 1])};
				String cellStyle = getCellStyleRelativeToTime0(time0, currentDate, previousDate);
				return fillTag(columnStart, columnEnd, tableStyle, leftFormat, cellStyle, null, name);
			}
			else if (HEADING_DATE.equals(row))
			{
				Object[] name = new Object[]{new Date(wholeDays[rowIndex - 1])};
				String cellStyle = getCellStyleRelativeToTime0(time0, currentDate, previousDate);
				return fillTag(columnStart, columnEnd, tableStyle, leftFormat, cellStyle, null, name);
			}
			else if (HEADING_PARAMETER.equals(row))
			{
				Parameter[] parameters = getParameters();
				if (parameters.length == 0)
					return "unknown";

				Parameter parameter = parameters[rowIndex - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(parameter, null, -1);

				Object[] names;
				if (timeSeriesArray == null)
					names = new Object[]{parameter, "unknown"};
				else
				{
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
					String unit = header.getUnit();
					names = new Object[]{parameter, unit};
				}
				return fillTag(columnStart, columnEnd, leftFormat, names);

			}
			else if (HEADING_CHOICE.equals(row))
			{
				Object[] name = {new Double(rowIndex - 1)};
				return fillTag(columnStart, columnEnd, leftFormat, name);
			}

			Object[] name;

			if (HEADING_PARAMETERS.equals(column))
				name = new Object[]{new Date(times[rowIndex - 1])};
			else if (HEADING_ALLSERIES.equals(column))
				name = new Object[]{new Date(times[rowIndex - 1])};
			else
				name = new Object[]{new Date(wholeDays[0] + offSetTimes[rowIndex - 1])};

			String cellStyle = getCellStyleRelativeToTime0(time0, currentDate, previousDate);
			return fillTag(leftColumnStart, leftColumnEnd, tableStyle, leftFormat, cellStyle, null, name);
		}

		/**
		 * With time0 at 12:00 and rows at 11:00, 12:00 and 13:00, the rows get the before,
		 * first-after and after styles; a first row at or after time0 has previousDate 0 and so is
		 * first-after.
		 */
		private String getCellStyleRelativeToTime0(long time0, long currentDate, long previousDate)
		{
			String cellStyle = new String();
			if (currentDate < time0)
				return cellStyle = cellStyleBeforeT0;
			else
			{
				if (previousDate < time0)
					return cellStyle = cellStyleFirstAfterT0;
				else
					return cellStyle = cellStyleAfterT0;
			}

		}

		/**
		 * A null parameter or location matches any series. A choice index above -1 skips series
		 * whose registered index differs or is missing. Series whose headers are not
		 * FewsTimeSeriesHeader are never matched by key; the first series is returned instead.
		 */
		private TimeSeriesArray getTimeSeriesArray(Parameter parameter, Location location, int choiceIndex)
		{
			Class keyClass = timeSeriesArrays.getHeaderClass();
			if (!keyClass.equals(FewsTimeSeriesHeader.class))
				return timeSeriesArrays.get(0);

			int n = timeSeriesArrays.size();
			for (int i = 0; i < n; i++)
			{
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

				if ((parameter == null || header.parameterEquals(parameter)) && (location == null || header.locationEquals(location)))
				{
					if (choiceIndex > -1 && choiceIndices != null)
					{
						Integer choice = (Integer) choiceIndices.get(header);

						if (choice == null || choice.intValue() != choiceIndex)
							continue;
					}

					return timeSeriesArray;
				}
			}

			return null;
		}

		/**
		 * Distinct locations in first-seen order of the composite series; an empty array when
		 * headers are not FewsTimeSeriesHeader.
		 */
		private Location[] getLocations()
		{
			Class keyClass = timeSeriesArrays.getHeaderClass();
			if (!keyClass.equals(FewsTimeSeriesHeader.class))
				return new Location[0];

			LinkedHashSet list = new LinkedHashSet();
			int n = timeSeriesArrays.size();
			for (int i = 0; i < n; i++)
			{
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

				list.add(header.getLocation());
			}

			return (Location[]) list.toArray(new Location[list.size()]);
		}

		/**
		 * Distinct parameters in first-seen order, mirroring getLocations.
		 */
		private Parameter[] getParameters()
		{
			Class keyClass = timeSeriesArrays.getHeaderClass();
			if (!keyClass.equals(FewsTimeSeriesHeader.class))
				return new Parameter[0];

			LinkedHashSet list = new LinkedHashSet();
			int n = timeSeriesArrays.size();
			for (int i = 0; i < n; i++)
			{
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

				list.add(header.getParameter());
			}

			return (Parameter[]) list.toArray(new Parameter[list.size()]);
		}

		/**
		 * Row 0 yields NaN, and any comparison with NaN is false, so header and empty cells never
		 * disqualify; in a column holding 3, 5 and 5 both fives count as maxima.
		 */
		private boolean isMaxValueColumn(int rowIndex, int columnIndex)
		{
			float checkValue = getValueAt(rowIndex, columnIndex);

			int n = getRowCount();
			for (int i = 0; i < n; i++)
			{
				if (checkValue < getValueAt(i, columnIndex))
					return false;
			}

			return true;
		}

		/**
		 * Same test across a row, using getColumnCount.
		 */
		private boolean isMaxValueRow(int rowIndex, int columnIndex)
		{
			float checkValue = getValueAt(rowIndex, columnIndex);

			int n = getColumnCount();
			for (int i = 0; i < n; i++)
			{
				if (checkValue < getValueAt(rowIndex, i))
					return false;
			}

			return true;
		}
	}

	/**
	 * The last series with a non-NaN value at this time decides; true when none has one.
	 */
	private boolean getApplicationOfMaximumStyle(TimeSeriesArrays timeSeriesArrays, long time, Map applyMaxValueStyles)
	{
		boolean applyMaximumStyle = true;

		int n = timeSeriesArrays.size();
		for (int i = 0; i < n; i++)
		{
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);

			int index = timeSeriesArray.indexOfTime(time);

			if (index != -1)
			{
				float value = timeSeriesArray.getValue(index);
				if (!Float.isNaN(value))
					applyMaximumStyle = (Boolean) applyMaxValueStyles.get(timeSeriesArray.getHeader());
			}
		}
		return applyMaximumStyle;
	}

	/**
	 * Builds a locale-aware print format from this key's entry when it starts with "{"; unlike
	 * getMessageFormat, its date sub-formats keep the JVM default time zone.
	 */
	private MessageFormat getPrintFormat(Object key, Map cellFormats)
	{
		int n = cellFormats.size();
		for (int i = 0; i < n; i++)
		{
			if (cellFormats.get(key) != null && cellFormats.get(key).toString().startsWith("{"))
			{
				// If one time series of the column has a complex printformat with Message pattern ( {...} ) then the format is only corresponding to the first (and only) timeseries in the column    
				return new MessageFormat(cellFormats.get(key).toString(), locale);
			}
		}
		return null;
	}

	/**
	 * Local midnights of each day in view and the sorted distinct local time-of-day offsets of the
	 * data, both filled by fillTimes.
	 */
	private long[] wholeDays = null;
	private long[] offSetTimes = null;

	/**
	 * Locale and defaultTimeZone govern all date arithmetic and formatting of the tables rendered
	 * later.
	 */
	public ReportHtmlTable(ValueAttributeMaps valueAttributeMaps, ThresholdGroups thresholdGroups, ThresholdWarningLevels thresholdWarningLevels,
						   TimeSeriesView timeSeriesView, Locale locale, TimeZone defaultTimeZone)
	{
		this.valueAttributeMaps = valueAttributeMaps;
		this.thresholdGroups = thresholdGroups;
		this.thresholdWarningLevels = thresholdWarningLevels;
		this.timeSeriesView = timeSeriesView;
		this.defaultTimeZone = defaultTimeZone;
		this.locale = locale;
	}

	/**
	 * Registers the settings of each configured time-series item, builds the model, and renders
	 * the header row, a column-grouped body and the full table into the buffers. Only the full
	 * table is returned. Nested tables and table rows raise an exception.
	 */
	public String createFromCastor(ReportTableInstanceComplexType castor, ReportHtmlTableFormatComplexType castorFormat, ReportController.ReportSettings settings, boolean sendTolocalDriveOnly, ZipOutputStream zipOutputStream, String relativeOutputDir, VariableComplexType[] globalVariables, VariableComplexType[] reportVariables) throws WorkflowPluginException
	{
		String variableId = null;

		TimeSeriesArrays compositeTimeSeriesArrays = null;
		TimeSeriesArrays timeSeriesArrays;

		// The composite arrays use the header class of the first time series

		try
		{
			// The first item's series supply the header class of the composite; any failure here
			// is swallowed and the composite stays null.
			variableId = castor.getReportTableInstanceComplexTypeChoice(0).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().getContent();
			timeSeriesArrays = settings.getTimeSeriesArrays(variableId);
			compositeTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 2048);
		}
		catch (Exception e)
		{
			// ignore the casting error if it is a nested table or table-row
		}

		Map mapIds = new HashMap();
		Map<TimeSeriesHeader, Boolean> useThresholdsFlags = new HashMap<TimeSeriesHeader, Boolean>();
		Map choiceIndices = new HashMap();
		Map globalDatumOffsets = new HashMap();
		Map thresholdsArrays = new HashMap();
		Map cellFormats = new HashMap();
		Map colWidths = new HashMap();
		Map maxValueStyles = new HashMap();

		// Each item's settings are stored under every header of its series, so lookups by cell
		// header find them.
		for (int i = 0; i < castor.getReportTableInstanceComplexTypeChoiceCount(); i++)
		{
			ReportTableInstanceComplexTypeChoiceItem item = castor.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem();

			// variableId of ReportTable corresponds to a configuredVariableId             
			if (item.getTimeSeries() != null) // check tablerow or table here
			{
				variableId = item.getTimeSeries().getContent();      // corresponds to a configuredVariableId                                                   
				String mapId = item.getTimeSeries().getMapId();

				Boolean useThresholdsFlag = null;
				// The flag is recorded only when configured, so an absent setting selects the
				// map-only mode.
				if (item.getTimeSeries().hasUseThresholds())
					useThresholdsFlag = new Boolean(item.getTimeSeries().getUseThresholds());

				String cellFormat = item.getTimeSeries().getCellFormat();
				boolean useMaximumStyle = true;
				if (item.getTimeSeries().hasApplyMaxValueStyle())
					useMaximumStyle = item.getTimeSeries().getApplyMaxValueStyle();

				boolean hasChoiceIndex = item.getTimeSeries().hasChoiceIndex();
				// The index is read unconditionally but stored only when the item declares one.
				int choiceIndex = item.getTimeSeries().getChoiceIndex();
				// Series in a local datum get a zero offset; others get their geo point height
				// added to the shown values.
				boolean isLocalDatum = ReportUtils.isInLocalDatum(variableId, globalVariables, reportVariables);
				String configuredThresholdGroupId = item.getTimeSeries().getThresholdGroupId();
				ThresholdGroupList selectedThresholdGroups = ReportUtils.determineSelectedThresholdGroups(configuredThresholdGroupId, thresholdGroups);

				timeSeriesArrays = settings.getTimeSeriesArrays(variableId);

				int m = timeSeriesArrays.size();
				for (int j = 0; j < m; j++)
				{
					TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
					if (mapId != null)
						mapIds.put(timeSeriesArray.getHeader(), mapId);
					if (useThresholdsFlag != null)
						useThresholdsFlags.put(timeSeriesArray.getHeader(), useThresholdsFlag);
					// A threshold array exists only for series whose header has a threshold value
					// set.
					TimeSeriesArray thresholdsArray = createThresholdTimeSeriesArray(timeSeriesArray, selectedThresholdGroups);
					if (thresholdsArray != null)
						thresholdsArrays.put(timeSeriesArray.getHeader(), thresholdsArray);
					if (hasChoiceIndex)
						choiceIndices.put(timeSeriesArray.getHeader(), new Integer(choiceIndex));
					maxValueStyles.put(timeSeriesArray.getHeader(), useMaximumStyle);
				}
				int m1 = timeSeriesArrays.size();
				for (int j = 0; j < m1; j++)
				{
					float offset = 0.0f;
					TimeSeriesHeader header = timeSeriesArrays.get(j).getHeader();
					if (!isLocalDatum)
						offset = ReportUtils.getGeoPointHeight(header);
					globalDatumOffsets.put(header, new Float(offset));
				}

				// An empty item contributes no cell format, width or series, though its maps were
				// already updated above.
				if (timeSeriesArrays.isEmpty()) continue;
				if (cellFormat != null)
					cellFormats.put(timeSeriesArrays.get(0).getHeader(), cellFormat); // attach the cellFormat to the key of the first timeseries in the column/row
				if (item.getTimeSeries().hasColWidth())
					colWidths.put(timeSeriesArrays.get(0).getHeader(), new Integer(castor.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().getColWidth()));
				// Unlike the cell format and column width, the max-value style is registered under
				// every series of each item.
				maxValueStyles.put(timeSeriesArrays.get(0).getHeader(), useMaximumStyle);
				// Composite order follows configuration order, which fixes the column order of
				// allSeries tables and the winner order in date_time cells.
				compositeTimeSeriesArrays.addAll(timeSeriesArrays);
			}
			else if (item.getTable() != null)
			{
				throw new WorkflowPluginException("Tables within ReportTables not supported");
			}
			else if (item.getTableRow() != null)
			{
				throw new WorkflowPluginException("TableRows within ReportTables not supported");
			}
		}
		// Constructing the model runs fillTimes, so the day and offset arrays are ready before any
		// cell is rendered.
		TableModel model = new TableModel(compositeTimeSeriesArrays, settings.getTime0(), castorFormat, choiceIndices, thresholdsArrays, mapIds, useThresholdsFlags, cellFormats, globalDatumOffsets, maxValueStyles);

		// With column "date" and row "time" this gives "date_time", enabling the multi-series cell
		// path.
		tableType = model.column + "_" + model.row;

		strHeaderBuffer = new StringBuffer();
		strHeaderBuffer.append(model.getRowStart());
		// Header buffer: each row-0 cell's markup is wrapped again in the tags returned for row 0.
		for (int j = 0; j < model.getColumnCount(); j++)
		{
			StringBuffer lineBuffer = new StringBuffer();
			// Runs once, for row 0 only.
			for (int i = 0; i < 1; i++)
			{
				lineBuffer.append(model.getFormatedValueAt(i, j));
			}
			if (lineBuffer.length() > 0)
			{
				strHeaderBuffer.append(model.getStartFormatAt(0, j, false));
				strHeaderBuffer.append(lineBuffer);
				strHeaderBuffer.append(closeTag);
				strHeaderBuffer.append(model.getEndFormatAt(0, j, false));
			}
		}
		strHeaderBuffer.append(model.getRowEnd());

		strTableBuffer = new StringBuffer();
		strTableBuffer.append(model.getRowStart());
		// Body buffer is column-major: all data rows of one column are concatenated into one group
		// before the next column.
		for (int j = 0; j < model.getColumnCount(); j++)
		{
			StringBuffer lineBuffer = new StringBuffer();
			for (int i = 1; i < model.getRowCount(); i++)
			{
				lineBuffer.append(model.getFormatedValueAt(i, j));
			}
			if (lineBuffer.length() > 0)
			{
				strTableBuffer.append(model.getStartFormatAt(1, j, false));
				strTableBuffer.append(lineBuffer);
				strTableBuffer.append(model.getEndFormatAt(1, j, false));
			}
		}
		strTableBuffer.append(model.getRowEnd());

		strBuffer = new StringBuffer();
		strBuffer.append(model.getTableStart());
		// The table's id repeats the table style prefix.
		strBuffer.append("id=\"");
		strBuffer.append(tableStyle);
		strBuffer.append("\"");
		strBuffer.append(closeTag);

		// Full table is row-major: one row tag per row index, holding every column's cell markup.
		for (int i = 0; i < model.getRowCount(); i++)
		{
			StringBuffer lineBuffer = new StringBuffer();
			for (int j = 0; j < model.getColumnCount(); j++)
			{
				lineBuffer.append(model.getFormatedValueAt(i, j));
			}
			if (lineBuffer.length() > 0)
			{
				strBuffer.append(model.getRowStart());
				strBuffer.append(lineBuffer);
				strBuffer.append(model.getRowEnd());
			}
		}
		strBuffer.append(model.getTableEnd());
		return strBuffer.toString();
	}

	/**
	 * Returns "date_time" only for a date column with a time row, ignoring case; otherwise
	 * "unknown".
	 */
	private String getTableType(String column, String row)
	{
		String tableType = "unknown";

		if (column.equalsIgnoreCase(HEADING_DATE) && row.equalsIgnoreCase(HEADING_TIME))
			tableType = "date_time";

		return tableType;
	}

	/**
	 * Valid only after createFromCastor; each getter returns the buffer of the last rendered
	 * table.
	 */
	public String getTableWithoutHeaderContent()
	{
		return strTableBuffer.toString();
	}

	public String getHeaderContent()
	{
		return strHeaderBuffer.toString();
	}

	public String getTableContent()
	{
		return strBuffer.toString();
	}

	// Fill the whole days of the period and the distinct time-of-day offsets of the times
	private void fillTimes(long[] times, Period period)
	{
		// Without data times both arrays are empty, so most row and column counts reduce to the
		// single header or label entry.
		if (times.length == 0)
		{
			wholeDays = new long[0];
			offSetTimes = new long[0];
			return;
		}

		// A TreeMap sorts the offsets ascending and drops duplicates.
		Map map = new TreeMap();

		// If a viewPeriod is specified in the report configuration file, this period is used,
		// else time Period based on data is used. 
		if (period == null)
			period = new Period(times[0], times[times.length - 1]);

		// Get the days within this view period
		long startDay = DateUtils.floorTime(period.getStartTime(), -defaultTimeZone.getOffset(period.getStartTime()), 86400000L);
		long endDay = DateUtils.floorTime(period.getEndTime(), -defaultTimeZone.getOffset(period.getEndTime()), 86400000L);

		// A view from day D 00:00 to day D+2 15:00 gives endDay D+2 and so three whole days.
		int numberOfDays = (int) ((endDay - startDay) / 86400000L) + 1;

		wholeDays = new long[numberOfDays];

		for (int i = 0; i < numberOfDays; i++)
			wholeDays[i] = startDay + i * 86400000L;

		// Get distinct offsets
		for (int i = 0; i < times.length; i++)
		{
			// offset within day
			long localTime = times[i] + defaultTimeZone.getOffset(times[i]);
			// The remainder of the local instant by a day gives the time of day; in a zone one
			// hour ahead, 05:00 UTC becomes offset 21600000, six hours.
			long startOffSet = localTime % 86400000L;

			Long next = new Long(startOffSet);
			map.put(next, next);
		}

		// fill offsets
		offSetTimes = new long[map.values().size()];
		int j = 0;
		for (Iterator i = map.values().iterator(); i.hasNext(); )
		{
			Long next = (Long) i.next();
			offSetTimes[j++] = next;
		}
	}

	/**
	 * Create a TimeSeriesArray that contains the maximum warning level severity of the crossed thresholds as data values.
	 */
	private TimeSeriesArray createThresholdTimeSeriesArray(TimeSeriesArray seriesIn, ThresholdGroupList selectedThresholdGroups) throws WorkflowPluginException
	{
		// The cast requires a FewsTimeSeriesHeader; a header without a threshold value set yields
		// no array.
		FewsTimeSeriesHeader inHeader = (FewsTimeSeriesHeader) seriesIn.getHeader();
		ThresholdValueSet thresholdValueSet = inHeader.getThresholdValueSet();
		if (thresholdValueSet == null)
			return null;

		// The severity series reuses the input's qualifiers, location, time step, aggregation,
		// cycle and view period under a parameter named "ThresholdCrossings".
		TimeSeriesSet timeSeriesSet = new TimeSeriesSet("ThresholdEventIds", ModuleInstanceDescriptor.NONE, TimeSeriesValueType.SCALAR, Parameter.createForUnitTest("ThresholdCrossings"), inHeader.getQualifierSet(), inHeader.getLocation().asList(), TimeSeriesType.EXTERNAL_HISTORICAL,
				seriesIn.getTimeStep(), inHeader.getTimeSeriesSet().getAggregationPeriod(), inHeader.getTimeSeriesSet().getCycle(), inHeader.getTimeSeriesSet().getRelativeViewPeriod(), TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS);

		FewsTimeSeriesHeader outHeader;

		try
		{
			outHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet, inHeader.getLocation());
		}
		catch (DataStoreException e)
		{
			// Store failures are rethrown as plugin exceptions with the same message and cause.
			throw new WorkflowPluginException(e.getMessage(), e);
		}

		// Sized for as many entries as the input has.
		TimeSeriesArray array = new TimeSeriesArray(outHeader, seriesIn.getTimeStep(), seriesIn.size());

		generateWarnings(selectedThresholdGroups, thresholdValueSet, seriesIn, array);

		return array;
	}

	/**
	 * Fill the output series with the maximum warning level severity of the crossed thresholds.
	 */
	private void generateWarnings(ThresholdGroupList selectedThresholdGroups, ThresholdValueSet thresholdValueSet, TimeSeriesArray serieIn, TimeSeriesArray serieOut)
	{
		boolean initialized = false;

		int n = serieIn.size();
		for (int i = 0; i < n; i++)
		{
			// Each input time is first added with 0, then the value at the same index i is
			// overwritten.
			serieOut.putValue(serieIn.getTime(i), 0f);

			float value = serieIn.getValue(i);
			if (Float.isNaN(value))
			{
				// A NaN input yields a NaN severity, so threshold styling finds no level at that
				// time.
				serieOut.setValue(i, Float.NaN);
			}
			else
			{
				// The highest warning level among the crossed thresholds of the selected groups,
				// stored as a float.
				int maxWarningLevelSeverity = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(value, selectedThresholdGroups);
				serieOut.setValue(i, maxWarningLevelSeverity);
			}
		}
	}

	/**
	 * The value is an argument array; a print format, when given, takes precedence over the
	 * general format. Style "rep" with cell style "_data_datamax" writes class="rep_data_datamax"
	 * inside the start tag.
	 */
	private String fillTag(String startTag, String endTag, String tableStyle, MessageFormat format, String cellStyle, MessageFormat printFormat, Object value)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append(startTag);
		buffer.append("class=\"");
		buffer.append(tableStyle);
		buffer.append(cellStyle);
		buffer.append("\"");
		buffer.append(closeTag);

		if (printFormat != null)
			buffer.append(printFormat.format(value));
		else
			buffer.append(format.format(value));
		buffer.append(endTag);
		return buffer.toString();
	}

	/**
	 * Writes literal text after the class attribute, for description and missing-value cells.
	 */
	private String fillTag(String startTag, String endTag, String tableStyle, String cellStyle, String value)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append(startTag);
		buffer.append("class=\"");
		buffer.append(tableStyle);
		buffer.append(cellStyle);
		buffer.append("\"");
		buffer.append(closeTag);

		buffer.append(value);
		buffer.append(endTag);
		return buffer.toString();
	}

	/**
	 * Only "<td " needs closing; header and row tags already end with ">".
	 */
	private String fillTag(String startTag, String endTag, MessageFormat format, Object value)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append(startTag);
		if (startTag.equalsIgnoreCase("<td "))
			buffer.append(closeTag);

		buffer.append(format.format(value));
		buffer.append(endTag);
		return buffer.toString();
	}

	/**
	 * Literal-text variant without a class attribute.
	 */
	private String fillTag(String startTag, String endTag, String value)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append(startTag);
		if (startTag.equalsIgnoreCase("<td "))
			buffer.append(closeTag);

		buffer.append(value);
		buffer.append(endTag);
		return buffer.toString();
	}
}
