/*
 * Renders an HTML flag counts table with one row per time series, gathered from all input
 * variables of a table instance. The format is looked up by the instance's format id, and
 * ReportUtils writes the table start with a fixed header row. One row per series is appended, and
 * the table end closes it. Each row runs a fresh FlagSourceCountsCalculator over its series and
 * shows the reliable, doubtful, non-missing unreliable and missing counts and their total, with an
 * optional hyperlink on the location name.
 */
package nl.ixvodex.fews.system.plugin.report.flagcounts;

import java.text.ParseException;
import java.util.Map;

import nl.ixvodex.fews.castor.ReportFlagCountsTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportFlagCountsTableInstanceComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.ReportSettings;
import nl.ixvodex.fews.system.plugin.report.ReportUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReportFlagCountsTable
{
  private static final Logger log = LogManager.getLogger();

  /**
   * Names that the hyperlink translator matches, ignoring case, against each tag found between '!'
   * delimiters in the URL template.
   */
  private static final String LOCATION_ID_TAG = "LOCATION_ID";
  private static final String LOCATION_NAME_TAG = "LOCATION_NAME";
  private static final String PARAMETER_ID_TAG = "PARAMETER_ID";
  private static final String PARAMETER_NAME_TAG = "PARAMETER_NAME";

  private ReportFlagCountsTable()
  {
  }

  /**
   * Throws WorkflowPluginException when the format id is not configured or when no input variable
   * id is listed. Series appear in the order of the variable ids and, within one variable, in the
   * order settings returns them.
   */
  public static String createFlagCountsTable(ReportFlagCountsTableInstanceComplexType tableInstance, Map<String, ReportFlagCountsTableFormatComplexType> tableFormats, ReportSettings settings) throws WorkflowPluginException
  {
    ReportFlagCountsTableFormatComplexType tableFormat = getTableFormat(tableInstance, tableFormats);
    StringBuffer table = new StringBuffer();

    // Build table start.
    table.append(ReportUtils.writeTableStart(tableFormat.getTableStyle().toString(), writeHeaderRow(), tableFormat.getScrollableTable()));

    // Now build table content for all input time series.
    String[] inputVariableIds = tableInstance.getInputVariableId();
    // Stays null until the first variable is processed. That first result seeds a new
    // TimeSeriesArrays and later results are appended with addAll, so series from all variables
    // end up in one collection.
    TimeSeriesArrays timeSeriesArrays = null;
    for (String inputVariableId : inputVariableIds )
    {
      TimeSeriesArrays arrays = settings.getTimeSeriesArrays(inputVariableId);
      if (timeSeriesArrays == null)
      {
        timeSeriesArrays = new TimeSeriesArrays(arrays.toArray());
      }
      else
      {
        timeSeriesArrays.addAll(arrays);
      }
    }

    // Null here only when the loop never ran, that is when no input variable ids were configured.
    // A variable that yields no series does not cause this exception and simply adds no rows.
    if (timeSeriesArrays == null)
    {
      throw new WorkflowPluginException("No input time series found for flagCountsTable with id '" + tableInstance.getId() + "'.");
    }
    for (int i = 0; i < timeSeriesArrays.size(); i++)
    {
      TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
      table.append(writeRow(timeSeriesArray, tableFormat));
    }

    // Build table end.
    table.append(ReportUtils.writeTableEnd(tableFormat.getScrollableTable()));

    return table.toString();
  }

  /**
   * A missing entry is reported as a configuration error naming both ids, instead of failing later
   * with a NullPointerException.
   */
  private static ReportFlagCountsTableFormatComplexType getTableFormat(ReportFlagCountsTableInstanceComplexType tableInstance, Map<String, ReportFlagCountsTableFormatComplexType> tableFormats) throws WorkflowPluginException
  {
    String tableInstanceId = tableInstance.getId();
    String tableFormatId = tableInstance.getFormatId();
    Object tableFormat = tableFormats.get(tableFormatId);
    if (tableFormat == null)
    {
      throw new WorkflowPluginException("Invalid configuration: table format with id '" + tableFormatId + "' is used in flagCountsTable with id '" + tableInstanceId + "' but is not defined in reports configuration file.");
    }
    return (ReportFlagCountsTableFormatComplexType) tableFormat;
  }

  /**
   * Header cells are localized through Messages and must stay in the same order as the data cells
   * written by writeRow: location, parameter, reliable, doubtful, unreliable, missing, total.
   */
  private static StringBuffer writeHeaderRow()
  {
    StringBuffer row = new StringBuffer();

    // Write table headers.
    row.append("<tr>");
    row.append("<th>").append(Messages.get("ReportFlagCountsTable.Location")).append("</th>");
    row.append("<th>").append(Messages.get("ReportFlagCountsTable.Parameter")).append("</th>");
    row.append("<th>").append(Messages.get("ReportFlagCountsTable.Reliable")).append("</th>");
    row.append("<th>").append(Messages.get("ReportFlagCountsTable.Doubtful")).append("</th>");
    row.append("<th>").append(Messages.get("ReportFlagCountsTable.Unreliable")).append("</th>");
    row.append("<th>").append(Messages.get("ReportFlagCountsTable.Missing")).append("</th>");
    row.append("<th>").append(Messages.get("ReportFlagCountsTable.Total")).append("</th>");
    row.append("</tr>\n");

    return row;
  }

  private static StringBuffer writeRow(TimeSeriesArray timeSeriesArray, ReportFlagCountsTableFormatComplexType tableFormat) throws WorkflowPluginException
  {
    FlagSourceCountsCalculator calculator = new FlagSourceCountsCalculator();
    calculator.determineFlagSourceCounts(timeSeriesArray);
    // Each value falls into exactly one reliability class, and missing takes precedence over the
    // flag, so the four counts add up to the total. For example, a missing value flagged
    // unreliable is counted only under missing. Values whose flag source is not below
    // NUMBER_OF_FLAGSOURCES are left out of every count, the total included.
    int reliableCount = calculator.getCount(FlagSourceCountsCalculator.RELIABILITY_RELIABLE, FlagSourceCountsCalculator.FLAG_SOURCE_ANY);
    int doubtfulCount = calculator.getCount(FlagSourceCountsCalculator.RELIABILITY_DOUBTFUL, FlagSourceCountsCalculator.FLAG_SOURCE_ANY);
    int unreliableCount = calculator.getCount(FlagSourceCountsCalculator.RELIABILITY_NON_MISSING_UNRELIABLE, FlagSourceCountsCalculator.FLAG_SOURCE_ANY);
    int missingCount = calculator.getCount(FlagSourceCountsCalculator.RELIABILITY_MISSING, FlagSourceCountsCalculator.FLAG_SOURCE_ANY);
    int totalCount = calculator.getTotalCount();

    TimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();

    if (log.isDebugEnabled())
    {
      StringBuffer message = new StringBuffer("Flag counts for '" + timeSeriesHeader + "': ");
      message.append("reliable ").append(reliableCount).append(", ");
      message.append("doubtful ").append(doubtfulCount).append(", ");
      message.append("unreliable ").append(unreliableCount).append(", ");
      message.append("missing ").append(missingCount).append(", ");
      message.append("total ").append(totalCount);
      log.debug(message);
    }

    StringBuffer row = new StringBuffer();

    // Write name and number columns.
    row.append("<tr>");
    // When a hyperlink URL is configured, the location name becomes a link to that URL with this
    // series' location and parameter tags filled in; otherwise the name is written as plain text.
    if (tableFormat.getHyperlinkUrl() != null)
    {
      String hyperlink = generateHyperlink(tableFormat.getHyperlinkUrl(), timeSeriesHeader);
      row.append("<td>").append("<a href='").append(hyperlink).append("'>").append(timeSeriesHeader.getLocationName()).append("</a>").append("</td>");
    }
    else
    {
      row.append("<td>").append(timeSeriesHeader.getLocationName()).append("</td>");
    }
    row.append("<td>").append(timeSeriesHeader.getParameterName()).append("</td>");
    row.append("<td>").append(reliableCount).append("</td>");
    row.append("<td>").append(doubtfulCount).append("</td>");
    row.append("<td>").append(unreliableCount).append("</td>");
    row.append("<td>").append(missingCount).append("</td>");
    row.append("<td>").append(totalCount).append("</td>");
    row.append("</tr>\n");

    return row;
  }

  /**
   * Fills the '!'-delimited tags of the URL template from the series header and encodes spaces;
   * for example, the template view?loc=!LOCATION_ID! with location id A 1 gives view?loc=A%201.
   */
  private static String generateHyperlink(String hyperlinkUrl, final TimeSeriesHeader timeSeriesHeader)
  {
    Translator translator = new Translator()
    {
      @Override
      public String translate(String fieldName)
      {
        if (LOCATION_ID_TAG.equalsIgnoreCase(fieldName))
          return timeSeriesHeader.getLocationId();
        if (LOCATION_NAME_TAG.equalsIgnoreCase(fieldName))
          return timeSeriesHeader.getLocationName();
        if (PARAMETER_ID_TAG.equalsIgnoreCase(fieldName))
          return timeSeriesHeader.getParameterId();
        if (PARAMETER_NAME_TAG.equalsIgnoreCase(fieldName))
          return timeSeriesHeader.getParameterName();
        // Unknown tag names are translated to the name itself.
        return fieldName;
      }
    };
    // If the template cannot be parsed, a warning is logged and the assignment is skipped, so the
    // untranslated template is used.
    try
    {
      hyperlinkUrl = TextUtils.replaceTags(hyperlinkUrl, '!', '!', translator);
    }
    catch (ParseException e)
    {
      log.warn("ParseException while trying to parse hyperlinkUrl '{}' in report flagCountsTableFormat configuration. {}", hyperlinkUrl, e);
    }
    // Only spaces are encoded; all other characters pass through unchanged.
    return hyperlinkUrl.replaceAll(" ", "%20");
  }
}
