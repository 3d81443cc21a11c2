/*
 * Renders an HTML table that breaks down the values of exactly one time series by flag source and
 * reliability. First the format is looked up and the single series is checked. A title row with
 * the location and parameter name and a column header row start the table. A fresh
 * FlagSourceCountsCalculator then counts the series once, and one row follows for each listed flag
 * source ordinal, ending with a total row. Each row shows the reliable, doubtful, non-missing
 * unreliable and missing counts plus the row total.
 */
package nl.ixvodex.fews.system.plugin.report.flagcounts;

import java.util.Map;

import nl.ixvodex.fews.castor.ReportFlagSourceCountsTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportFlagSourceCountsTableInstanceComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.ReportUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ReportFlagSourceCountsTable
{
  private ReportFlagSourceCountsTable()
  {
  }

  /**
   * Fails with WorkflowPluginException when the format id is unknown or when the input variable
   * yields no series or more than one.
   */
  public static String createFlagSourceCountsTable(ReportFlagSourceCountsTableInstanceComplexType tableInstance, Map<String, ReportFlagSourceCountsTableFormatComplexType> tableFormats, ReportSettings settings) throws WorkflowPluginException
  {
    ReportFlagSourceCountsTableFormatComplexType tableFormat = getTableFormat(tableInstance, tableFormats);

    TimeSeriesArrays timeSeriesArrays = settings.getTimeSeriesArrays(tableInstance.getInputVariableId());
    if (timeSeriesArrays.isEmpty())
    {
      throw new WorkflowPluginException("No input time series found for flagSourceCountsTable with id '" + tableInstance.getId() + "'.");
    }
    if (timeSeriesArrays.size() > 1)
    {
      throw new WorkflowPluginException("Multiple input time series found for flagSourceCountsTable with id '" + tableInstance.getId() + "'. Only one time series expected.");
    }

    StringBuffer content = new StringBuffer();
    TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);

    content.append(ReportUtils.writeTableStart(tableFormat.getTableStyle().toString(), writeHeaderRow(timeSeriesArray), tableFormat.getScrollableTable()));

    content.append(writeTableContent(timeSeriesArray));

    content.append(ReportUtils.writeTableEnd(tableFormat.getScrollableTable()));

    return content.toString();
  }

  /**
   * The instance's format id must name a configured format; otherwise a configuration error naming
   * both ids is thrown.
   */
  private static ReportFlagSourceCountsTableFormatComplexType getTableFormat(ReportFlagSourceCountsTableInstanceComplexType tableInstance, Map<String, ReportFlagSourceCountsTableFormatComplexType> tableFormats) throws WorkflowPluginException
  {
    String tableInstanceId = tableInstance.getId();
    String tableFormatId = tableInstance.getFormatId();
    Object tableFormat = tableFormats.get(tableFormatId);
    if (tableFormat == null)
    {
      throw new WorkflowPluginException("Invalid configuration: table format with id '" + tableFormatId + "' is used in flagSourceCountsTable with id '" + tableInstanceId + "' but is not defined in reports configuration file.");
    }
    return (ReportFlagSourceCountsTableFormatComplexType) tableFormat;
  }

  private static StringBuffer writeHeaderRow(TimeSeriesArray timeSeriesArray)
  {
    StringBuffer table = new StringBuffer();
    TimeSeriesHeader header = timeSeriesArray.getHeader();

    // Six columns: the validation rule label followed by the five count columns written by
    // writeRow, so the title cell spans the full width.
    int colspan = 6;
    table.append("<tr>");
    table.append("<th").append(" colspan=").append(colspan).append('>');
    table.append(header.getLocationName()).append(", ").append(header.getParameterName());
    table.append("</th>");
    table.append("</tr>\n");

    table.append("<tr>");
    table.append("<th>").append(Messages.get("ReportFlagSourceCountsTable.ValidationRule")).append("</th>");
    // The count column headings reuse the keys of the flag counts table, so both tables label
    // these columns identically.
    table.append("<th>").append(Messages.get("ReportFlagCountsTable.Reliable")).append("</th>");
    table.append("<th>").append(Messages.get("ReportFlagCountsTable.Doubtful")).append("</th>");
    table.append("<th>").append(Messages.get("ReportFlagCountsTable.Unreliable")).append("</th>");
    table.append("<th>").append(Messages.get("ReportFlagCountsTable.Missing")).append("</th>");
    table.append("<th>").append(Messages.get("ReportFlagCountsTable.Total")).append("</th>");
    table.append("</tr>\n");
    return table;
  }

  /**
   * Counts are computed once here and shared by all rows, which only read from the calculator.
   */
  private static StringBuffer writeTableContent(TimeSeriesArray timeSeriesArray) throws WorkflowPluginException
  {
    StringBuffer table = new StringBuffer();
    FlagSourceCountsCalculator calculator = new FlagSourceCountsCalculator();
    calculator.determineFlagSourceCounts(timeSeriesArray);

    // One row per flag source, identified by its ordinal in FlagSource.
    table.append(writeRow(calculator, 4, Messages.get("ReportFlagSourceCountsTable.SoftMin")));
    // Each ordinal passed here must be below NUMBER_OF_FLAGSOURCES, otherwise getCount indexes
    // past the calculator's arrays. Ordinals that are not listed get no row of their own.
    table.append(writeRow(calculator, 5, Messages.get("ReportFlagSourceCountsTable.HardMin")));
    table.append(writeRow(calculator, 6, Messages.get("ReportFlagSourceCountsTable.SoftMax")));
    table.append(writeRow(calculator, 7, Messages.get("ReportFlagSourceCountsTable.HardMax")));
    table.append(writeRow(calculator, 8, Messages.get("ReportFlagSourceCountsTable.RateOfChangeRise")));
    table.append(writeRow(calculator, 9, Messages.get("ReportFlagSourceCountsTable.RateOfChangeFall")));
    table.append(writeRow(calculator, 10, Messages.get("ReportFlagSourceCountsTable.SameReading")));
    table.append(writeRow(calculator, 11, Messages.get("ReportFlagSourceCountsTable.TemporaryShift")));
    // The display order differs from ordinal order: ordinal 19 is shown between 11 and 12.
    table.append(writeRow(calculator, 19, Messages.get("ReportFlagSourceCountsTable.Oscillation")));
    table.append(writeRow(calculator, 12, Messages.get("ReportFlagSourceCountsTable.SeriesComparison")));
    table.append(writeRow(calculator, 13, Messages.get("ReportFlagSourceCountsTable.FlagsComparison")));
    table.append(writeRow(calculator, 14, Messages.get("ReportFlagSourceCountsTable.SpatialHomogeneity")));
    table.append(writeRow(calculator, 15, Messages.get("ReportFlagSourceCountsTable.MannKendall")));
    table.append(writeRow(calculator, 2, Messages.get("ReportFlagSourceCountsTable.Imported")));
    table.append(writeRow(calculator, 1, Messages.get("ReportFlagSourceCountsTable.Manual")));
    table.append(writeRow(calculator, 3, Messages.get("ReportFlagSourceCountsTable.Modifier")));
    table.append(writeRow(calculator, 0, Messages.get("ReportFlagSourceCountsTable.None")));
    // FLAG_SOURCE_ANY makes each reliability column the sum over all flag sources and the last
    // column the grand total, so this row also includes values whose flag sources have no row
    // above.
    table.append(writeRow(calculator, FlagSourceCountsCalculator.FLAG_SOURCE_ANY, Messages.get("ReportFlagCountsTable.Total")));
    return table;
  }

  /**
   * Writes the label and the reliable, doubtful, non-missing unreliable and missing counts for one
   * flag source, then uses RELIABILITY_ANY for the count over all reliabilities. For example, 3
   * reliable, 1 doubtful, 0 unreliable and 2 missing values give a last cell of 6.
   */
  private static StringBuffer writeRow(FlagSourceCountsCalculator calculator, int flagSource, String flagSourceDescription)
  {
    StringBuffer content = new StringBuffer();
    content.append("<tr>");
    content.append("<td>").append(flagSourceDescription).append("</td>");
    content.append("<td>").append(calculator.getCount(FlagSourceCountsCalculator.RELIABILITY_RELIABLE, flagSource)).append("</td>");
    content.append("<td>").append(calculator.getCount(FlagSourceCountsCalculator.RELIABILITY_DOUBTFUL, flagSource)).append("</td>");
    content.append("<td>").append(calculator.getCount(FlagSourceCountsCalculator.RELIABILITY_NON_MISSING_UNRELIABLE, flagSource)).append("</td>");
    content.append("<td>").append(calculator.getCount(FlagSourceCountsCalculator.RELIABILITY_MISSING, flagSource)).append("</td>");
    content.append("<td>").append(calculator.getCount(FlagSourceCountsCalculator.RELIABILITY_ANY, flagSource)).append("</td>");
    content.append("</tr>\n");
    return content;
  }
}
