/*
 * Renders threshold crossing counts as HTML report tables, one column per threshold and one row
 * per configured time series or table row. The public entry point resolves a table format and its
 * threshold group into a configured instance via createFromCastor, then walks the table's items.
 * Nested tables become cells holding a complete inner table; other items become rows of the outer
 * table. For each row a ThresholdCrossingCountsCalculator counts crossings over the format's
 * resolved period, and writeRow turns the resulting strings into cells. A single instance's header
 * data, column count and text settings are shared by its header and every row it writes.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;

import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoice;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ReportThresholdCrossingCountsTableFormatComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.gui.plugin.thresholdoverview.ThresholdCrossingCountsCalculator;
import nl.ixvodex.fews.gui.plugin.thresholdoverview.ThresholdTableColumnGroupHeaderData;
import nl.ixvodex.fews.gui.plugin.thresholdoverview.ThresholdTableColumnHeaderData;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroup;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Instances are built only through createFromCastor, which fills the configuration fields before
 * any header or row is written.
 */
public class ReportThresholdCrossingCountsTable
{
	private static final Logger log = LogManager.getLogger();

	private final RegionConfig regionConfig;
	private final TimeSeriesView timeSeriesView;
	
	/**
	 * HTML fragments shared by the header and row writers; COLUMN_START_OPEN leaves the tag open
	 * so attributes can follow.
	 */
	private static final String TOP_ROW_START = "<th";
	private static final String TOP_ROW_END = "</th>";
	private static final String COLUMN_START_OPEN = "<td ";
	private static final String COLUMN_END = "</td>";
	private static final String COLUMN_START = "<td>";
	
	//configuration data
	private ReportThresholdCrossingCountsTableFormatComplexType tableFormatComplexType;
	/**
	 * Threshold group named by the table format; it decides both the column headers and what each
	 * row's calculator counts.
	 */
	private ThresholdGroup thresholdGroup;
	/**
	 * Number of threshold columns, taken from the column header list and used as the colspan of
	 * the title cell.
	 */
	private int thresholdColumnCount;
	private ThresholdTableColumnGroupHeaderData tableHeaderData;
		
	/**
	 * Defaults used when the table format does not set them; the three texts are passed to the
	 * calculator for cells without thresholds, without data, or with a zero count.
	 */
	private boolean countAllActiveThresholds = false;
	private boolean countWarningAreas = true;
	private String noThresholdsDefinedText = "&nbsp;";
	private String noDataAvailableText = "n/a";
	private String crossingCountZeroText = "-";
	
	/**
	 * Looks up the format by the instance's format id, then resolves its threshold group, relative
	 * period and texts into a new instance. A missing format or threshold group, or any failure
	 * while reading the relative period, is reported as a WorkflowPluginException naming the
	 * offending id.
	 */
	private static ReportThresholdCrossingCountsTable createFromCastor(final RegionConfig regionConfig, final TimeSeriesView timeSeriesView, final ReportTableInstanceComplexType reportTableInstanceComplexType, final Map<String, ReportThresholdCrossingCountsTableFormatComplexType> reportThresholdCrossingCountsTableFormatMap) throws WorkflowPluginException
	{
		final String configuredTableFormatId = reportTableInstanceComplexType.getFormatId();
		ReportThresholdCrossingCountsTableFormatComplexType reportThresholdCrossingCountsTableFormatType = reportThresholdCrossingCountsTableFormatMap.get(configuredTableFormatId);
		if (reportThresholdCrossingCountsTableFormatType == null)
		{
			throw new WorkflowPluginException("Invalid configuration: table format with id '" + configuredTableFormatId + "' is not defined in reports configuration file.");
		}

		final ReportThresholdCrossingCountsTable reportThresholdCrossingCountsTable = new ReportThresholdCrossingCountsTable(regionConfig, timeSeriesView);
		reportThresholdCrossingCountsTable.tableFormatComplexType = reportThresholdCrossingCountsTableFormatType;

		final String configuredThresholdGroupId = reportThresholdCrossingCountsTableFormatType.getThresholdGroupId();
		final ThresholdGroup thresholdGroup = reportThresholdCrossingCountsTable.regionConfig.getThresholdGroups().get(configuredThresholdGroupId);
		if (thresholdGroup == null)
		{
			throw new WorkflowPluginException("Invalid configuration: thresholdGroup with id '" + configuredThresholdGroupId + "' configured in reports configuration file is not defined in thresholds configuration file.");
		}
		reportThresholdCrossingCountsTable.thresholdGroup = thresholdGroup;
		
		final RelativePeriod relativePeriod;
		try
		{
			// ConfigFile.NONE is given as the source because the period comes from the reports
			// configuration object rather than a separate file.
			relativePeriod = CastorUtils.createRelativePeriodFromCastor(
					reportThresholdCrossingCountsTableFormatType.getRelativePeriod(),
					"relativePeriod", ConfigFile.NONE);
		}
		catch (Exception e)
		{
			// Any exception is wrapped so callers only need to handle WorkflowPluginException,
			// with the original kept as the cause.
			throw new WorkflowPluginException("ValidationException during unmarshalling of ReportThresholdCrossingCountsTableFormatComplexType with id '" + reportThresholdCrossingCountsTableFormatType.getId() + "': " + e.getMessage(),e);
		}
		// The relative period is anchored at the view's system time, so every row of this table
		// counts crossings over the same absolute period.
		final Period period = relativePeriod.getPeriod(reportThresholdCrossingCountsTable.timeSeriesView.getSystemTime());
		
		reportThresholdCrossingCountsTable.countAllActiveThresholds = reportThresholdCrossingCountsTableFormatType.getCountAllActiveThresholds();
		reportThresholdCrossingCountsTable.countWarningAreas = reportThresholdCrossingCountsTableFormatType.getCountWarningAreas();
		
		// Each text replaces its default only when configured; a null leaves the default in place.
		if (reportThresholdCrossingCountsTableFormatType.getNoThresholdsDefinedText() != null)
			reportThresholdCrossingCountsTable.noThresholdsDefinedText = reportThresholdCrossingCountsTableFormatType.getNoThresholdsDefinedText();
		if (reportThresholdCrossingCountsTableFormatType.getNoDataAvailableText() != null)
			reportThresholdCrossingCountsTable.noDataAvailableText = reportThresholdCrossingCountsTableFormatType.getNoDataAvailableText();
		if (reportThresholdCrossingCountsTableFormatType.getCrossingCountZeroText() != null)
			reportThresholdCrossingCountsTable.crossingCountZeroText = reportThresholdCrossingCountsTableFormatType.getCrossingCountZeroText();
		
		// The column header list and its size are derived from the same threshold group, which
		// keeps the title colspan equal to the number of column header cells.
		final ArrayList<ThresholdTableColumnHeaderData> columnHeaderDataList = ThresholdTableColumnHeaderData.createColumnHeaderDataList(thresholdGroup);
		reportThresholdCrossingCountsTable.thresholdColumnCount = columnHeaderDataList.size();
		reportThresholdCrossingCountsTable.tableHeaderData = new ThresholdTableColumnGroupHeaderData(period, relativePeriod, columnHeaderDataList);
		return reportThresholdCrossingCountsTable;
	}
	
	/**
	 * Both references are required for the whole life of the instance, so nulls are rejected here
	 * instead of failing later during rendering.
	 */
	private ReportThresholdCrossingCountsTable(final RegionConfig regionConfig, final TimeSeriesView timeSeriesView)
	{
		if (regionConfig == null) { throw new IllegalArgumentException("regionConfig is null."); }
		if (timeSeriesView == null) { throw new IllegalArgumentException("timeSeriesView is null."); }
		
		this.regionConfig = regionConfig;
		this.timeSeriesView = timeSeriesView;
	}

	/**
	 * Builds the HTML for one configured table instance and returns it as a string. Items holding
	 * a table are rendered as a cell containing a full nested table with its own format, header
	 * and rows. Any other item becomes a row of this table. The header row is written just before
	 * the first such row, so a table made only of nested tables gets no header of its own.
	 */
	public static String createThresholdCrossingCountsTable(final RegionConfig regionConfig, final TimeSeriesView timeSeriesView, final ReportTableInstanceComplexType reportTableInstanceComplexType, final Map<String, ReportThresholdCrossingCountsTableFormatComplexType> reportThresholdCrossingCountsTableFormatMap, final ReportController.ReportSettings reportSettings) throws WorkflowPluginException
	{
		final ReportThresholdCrossingCountsTable reportThresholdCrossingCountsTable = createFromCastor(regionConfig, timeSeriesView, reportTableInstanceComplexType, reportThresholdCrossingCountsTableFormatMap);
		
		final StringBuffer htmlTableText = new StringBuffer();
		
		htmlTableText.append(ReportUtils.writeTableStartTag(reportThresholdCrossingCountsTable.getTableStyle()));
		htmlTableText.append("<tr>");
		boolean isFirstHeaderRow = true;
		
		// Tracks whether splitTable was written, so the closing call ends the table in the
		// matching way.
		boolean hasStartedScrollableTable = false;
		final ReportTableInstanceComplexTypeChoice[] reportTableInstanceComplexTypeChoices = reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoice();
		for (final ReportTableInstanceComplexTypeChoice reportTableInstanceComplexTypeChoice : reportTableInstanceComplexTypeChoices)
		{
			final ReportTableInstanceComplexTypeChoiceItem reportTableInstanceComplexTypeChoiceItem = reportTableInstanceComplexTypeChoice.getReportTableInstanceComplexTypeChoiceItem();
			if (reportTableInstanceComplexTypeChoiceItem.getTable() != null)
			{
				// The nested table is configured from its own format id and can have its own
				// threshold group, period and style.
				final ReportThresholdCrossingCountsTable nestedReportThresholdCrossingCountsTable = ReportThresholdCrossingCountsTable.createFromCastor(regionConfig, timeSeriesView, reportTableInstanceComplexTypeChoiceItem.getTable(), reportThresholdCrossingCountsTableFormatMap);
				htmlTableText.append(COLUMN_START);
				htmlTableText.append(ReportUtils.writeTableStart(nestedReportThresholdCrossingCountsTable.getTableStyle(), nestedReportThresholdCrossingCountsTable.writeFirstHeaderRow(), nestedReportThresholdCrossingCountsTable.isScrollableTable()));
				// The nested content is built from the nested table's own items;
				// createTableContent rejects a further level of nesting.
				htmlTableText.append(nestedReportThresholdCrossingCountsTable.createTableContent(reportTableInstanceComplexTypeChoiceItem.getTable(), reportSettings, regionConfig.getThresholdWarningLevels()));
				htmlTableText.append(ReportUtils.writeTableEnd(nestedReportThresholdCrossingCountsTable.isScrollableTable()));
				htmlTableText.append(COLUMN_END);
			}
			else
			{
				// Written once, only when the first non-nested item is reached.
				if (isFirstHeaderRow)
				{
					isFirstHeaderRow = false;
					htmlTableText.append(reportThresholdCrossingCountsTable.writeFirstHeaderRow());
					// For scrollable tables the table is split after the header, presumably so the
					// header stays fixed while the rows scroll.
					if (reportThresholdCrossingCountsTable.isScrollableTable())
					{
						htmlTableText.append(ReportUtils.splitTable(reportThresholdCrossingCountsTable.getTableStyle()));
						hasStartedScrollableTable = true;
					}
				}
				
				// Stays null when the item has neither a time series nor a table row; it is passed
				// to the calculator as it is.
				TimeSeriesArrays timeSeriesArrays = null;
				if (reportTableInstanceComplexTypeChoiceItem.getTimeSeries() != null)
				{
					timeSeriesArrays = reportSettings.getTimeSeriesArrays(reportTableInstanceComplexTypeChoiceItem.getTimeSeries().getContent());
				}
				else if (reportTableInstanceComplexTypeChoiceItem.getTableRow() != null)
				{
					timeSeriesArrays = reportThresholdCrossingCountsTable.getTimeSeriesArraysFromTableRow(reportTableInstanceComplexTypeChoiceItem, reportSettings);
				}
				
				htmlTableText.append(reportThresholdCrossingCountsTable.createTableRowContent(timeSeriesArrays));
			}
		}

		// Closes the row opened after the table start tag, then ends the table according to
		// whether it was split.
		htmlTableText.append("</tr>\n");
		htmlTableText.append(ReportUtils.writeTableEnd(hasStartedScrollableTable));
		
		return htmlTableText.toString();
	}

	/**
	 * Loops over the castor ReportTableInstanceComplexTypeChoice objects of the given table and,
	 * for each TimeSeriesArrays obtained (see getTimeSeriesArraysFromTableRow), creates a row of the table, depending on the threshold
	 * group for the report table time series array.
	 * 
	 * @param reportTableInstanceComplexType the castor table containing the ReportTableInstanceComplexTypeChoice objects
	 * @param reportSettings reference to reportSettings containing time series arrays corresponding to the reportTableInstanceComplexType.
	 * @param thresholdWarningLevels threshold warning levels configuration
	 * @return a StringBuffer containing the html representation of the table rows.
	 * @throws WorkflowPluginException
	 */
	private StringBuffer createTableContent(final ReportTableInstanceComplexType reportTableInstanceComplexType, final ReportController.ReportSettings reportSettings, final ThresholdWarningLevels thresholdWarningLevels) throws WorkflowPluginException
	{
		final StringBuffer htmlTableContent = new StringBuffer();
		
		for(int reportTableChoiceIndex = 0; reportTableChoiceIndex < reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoiceCount(); reportTableChoiceIndex++)
		{
			final ReportTableInstanceComplexTypeChoice reportTableInstanceComplexTypeChoice =
				reportTableInstanceComplexType.getReportTableInstanceComplexTypeChoice(reportTableChoiceIndex);
			
			final TimeSeriesArrays timeSeriesArrays;
			final ReportTableInstanceComplexTypeChoiceItem reportTableInstanceComplexTypeChoiceItem = reportTableInstanceComplexTypeChoice.getReportTableInstanceComplexTypeChoiceItem();
			
			if (reportTableInstanceComplexTypeChoiceItem.getTimeSeries() != null)
			{
				timeSeriesArrays = reportSettings.getTimeSeriesArrays(reportTableInstanceComplexTypeChoiceItem.getTimeSeries().getContent());
			}
			else if (reportTableInstanceComplexTypeChoiceItem.getTableRow() != null)
			{
				timeSeriesArrays = getTimeSeriesArraysFromTableRow(reportTableInstanceComplexTypeChoiceItem, reportSettings);
			}
			else
			{
				throw new WorkflowPluginException("3 level nested tables not supported.");
			}
			
			htmlTableContent.append(createTableRowContent(timeSeriesArrays));
		}
		
		return htmlTableContent;
	}
	
	/**
	 * Merges the arrays of every time series listed in the table row into one TimeSeriesArrays, so
	 * the row's counts cover all of them together. The header class and initial capacity come from
	 * the first time series, for example a size of 3 for a first entry holding three arrays.
	 * Returns null when the row lists no time series.
	 */
	private TimeSeriesArrays getTimeSeriesArraysFromTableRow(final ReportTableInstanceComplexTypeChoiceItem reportTableInstanceComplexTypeChoiceItem, final ReportController.ReportSettings reportSettings) throws WorkflowPluginException
	{
		TimeSeriesArrays timeSeriesArrays = null;
		int timeSeriesIndex;
		final int timeSeriesCount = reportTableInstanceComplexTypeChoiceItem.getTableRow().getTimeSeriesCount();
		for(timeSeriesIndex = 0; timeSeriesIndex < timeSeriesCount; timeSeriesIndex++)
		{
			final TimeSeriesArrays timeSeriesArraysOfTimeSeries = reportSettings.getTimeSeriesArrays(reportTableInstanceComplexTypeChoiceItem.getTableRow().getTimeSeries(timeSeriesIndex).getContent());				
			if (timeSeriesIndex == 0)
			{
				timeSeriesArrays = new TimeSeriesArrays(timeSeriesArraysOfTimeSeries.getHeaderClass(), timeSeriesArraysOfTimeSeries.size());
			}
			timeSeriesArrays.addAll(timeSeriesArraysOfTimeSeries);
		}
		return timeSeriesArrays;
	}
	
	/**
	 * A fresh calculator is made for each row so counts from one row cannot carry over into the
	 * next. It counts crossings within the table's resolved period, using the configured counting
	 * options and texts. It yields one string per threshold column, which writeRow turns into
	 * cells.
	 */
	private StringBuffer createTableRowContent(final TimeSeriesArrays timeSeriesArrays) throws WorkflowPluginException
	{
		final ThresholdCrossingCountsCalculator thresholdCrossingCountsCalculator = new ThresholdCrossingCountsCalculator(thresholdGroup);

		thresholdCrossingCountsCalculator.determineThresholdCrossingCounts(
				timeSeriesArrays,tableHeaderData.getPeriod(), countWarningAreas, countAllActiveThresholds,
				this.noThresholdsDefinedText, this.noDataAvailableText, this.crossingCountZeroText);
		
		final String[] thresholdCrossingCountStrings = thresholdCrossingCountsCalculator.getThresholdCrossingCountStrings();
		
		// The joined message is built only when debug logging is on, to avoid the work otherwise.
		if (log.isDebugEnabled())
		{
			final StringBuffer thresholdCrossingCountsMessage  = new StringBuffer("Threshold Crossing Counts: ");
			for (int i = 0; i < thresholdCrossingCountStrings.length; i++)
			{
				if (i > 0)
				{
					thresholdCrossingCountsMessage.append(", ");
				}
				thresholdCrossingCountsMessage.append(thresholdCrossingCountStrings[i]);
			}
			log.debug(thresholdCrossingCountsMessage);
		}
		
		return writeRow(thresholdCrossingCountStrings);
	}

	/**
	 * Produces two rows. The first is a title cell spanning all threshold columns, holding the
	 * header text, the relative period text in brackets and the threshold group name. The second
	 * has one cell per threshold column, with the configured width, a class made of the table
	 * style followed by the cell format, and the column's background color.
	 */
	private StringBuffer writeFirstHeaderRow()
	{	
		final StringBuffer firstHeaderRowText = new StringBuffer();
		
		firstHeaderRowText.append("<tr>");
		
		firstHeaderRowText.append(TOP_ROW_START).append(" colspan=").append(thresholdColumnCount).append('>')
			.append(tableFormatComplexType.getTableHeaderText())
			.append(" (").append(tableHeaderData.getRelativePeriodText()).append(") ")
			.append(thresholdGroup.getName())
			.append(TOP_ROW_END);
		
		firstHeaderRowText.append("</tr>\n");
		
		firstHeaderRowText.append("<tr>");
		
		for (final ThresholdTableColumnHeaderData columnHeaderData : tableHeaderData.getColumnHeaderDataArray())
		{
			final Color columnHeaderBackgroundColor = columnHeaderData.getColumnHeaderBackgroundColor();
			final String columnHeaderText = columnHeaderData.getColumnHeaderText();
			firstHeaderRowText.append(COLUMN_START_OPEN)
					.append("width=").append(tableFormatComplexType.getColumnWidth()).append(" ")
					.append("class=").append(tableFormatComplexType.getTableStyle()).append(tableFormatComplexType.getCellFormat()).append(" ")
					.append("bgcolor=").append("#").append(String.format("%1$02x%2$02x%3$02x", columnHeaderBackgroundColor.getRed(), columnHeaderBackgroundColor.getGreen(), columnHeaderBackgroundColor.getBlue())).append('>')
					.append(columnHeaderText)
					.append(COLUMN_END);
		}
		
		firstHeaderRowText.append("</tr>\n");
		
		return firstHeaderRowText;
	}
	
	/**
	 * Writes one table row with a cell per string, in the given order.
	 */
	private StringBuffer writeRow(final String[] lineText)
	{
		final StringBuffer lineTextBuffer = new StringBuffer();
		
		lineTextBuffer.append("<tr>");

		for(int i = 0; i < lineText.length; i++)
		{
			// An empty or whitespace-only string is replaced by a non-breaking space, so the cell
			// is still drawn with its borders and height.
			if (lineText[i].matches("\\s*"))
			{
				lineTextBuffer.append(COLUMN_START).append("&nbsp;").append(COLUMN_END);
			}
			else
			{
				lineTextBuffer.append(COLUMN_START).append(lineText[i]).append(COLUMN_END);
			}
		}

		lineTextBuffer.append("</tr>\n");

		return lineTextBuffer;
	}
	
	/**
	 * The style is converted to a string because it is used both as the table style and as the
	 * prefix of the header cells' class.
	 */
	private String getTableStyle()
	{
		return tableFormatComplexType.getTableStyle().toString();
	}
	
	/**
	 * Controls whether the table is split after its header and which form of table end is written.
	 */
	private boolean isScrollableTable()
	{
		return tableFormatComplexType.getScrollableTable();
	}
}
