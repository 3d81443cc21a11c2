/*
 * Builds an HTML table with one row per location: a styled start tag, a header row from the
 * configured columns, the body from a RowPerLocationWriter with the same style, and a closing tag.
 * It also passes back, through an array argument, how many body rows the writer produced.
 */
package nl.ixvodex.fews.system.plugin.report;

import nl.ixvodex.fews.castor.FunctionColumnComplexType;
import nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Pojo that can create a table in html
 */
public class ReportRowPerLocationTable
{
    private static final Logger log = LogManager.getLogger();

    private ReportRowPerLocationTable()
    {
    }

    /**
     * A null config or settings gives IllegalArgumentException. numberOfRowsWritten must hold at
     * least one element; its first slot is overwritten with the writer's row count after the rows
     * are written.
     */
    public static String createTable(RowPerLocationHtmlTableComplexType rowPerLocationTableConfig, final ReportSettings settings, int[] numberOfRowsWritten)
            throws WorkflowPluginException, ValidationException
    {
        if (rowPerLocationTableConfig == null)
        {
            throw new IllegalArgumentException("config == null");
        }

        if (settings == null)
        {
            throw new IllegalArgumentException("settings == null");
        }


        if (log.isDebugEnabled()) log.debug("Start creating RowPerLocationTable (html) ...");

        StringBuffer tableBuffer = new StringBuffer();

        // write webreport table start tag
        tableBuffer.append(ReportUtils.writeTableStartTag(rowPerLocationTableConfig.getTableStyle().toString()));

        FunctionColumnComplexType[] columns = rowPerLocationTableConfig.getColumn();
        tableBuffer.append(writeHeaders(columns));

        RowPerLocationWriter rowWriter = new RowPerLocationWriter(rowPerLocationTableConfig.getTableStyle().toString());

        boolean omitRowsWithOnlyMissingValues=false;
        // Without the optional choice, rows with only missing values are kept and only rows with
        // crossed thresholds are written. The choice overrides both flags when present.
        boolean onlyWriteRowsWithCrossedThresholds=true;
        if (rowPerLocationTableConfig.getRowPerLocationHtmlTableComplexTypeChoice()!=null)
        {
            omitRowsWithOnlyMissingValues = rowPerLocationTableConfig.getRowPerLocationHtmlTableComplexTypeChoice().getOmitRowsWithOnlyMissingValues();
            onlyWriteRowsWithCrossedThresholds = rowPerLocationTableConfig.getRowPerLocationHtmlTableComplexTypeChoice().getOnlyWriteRowsWithCrossedThresholds();
        }
        // No periods and no skip set are passed here, so the columns are used as configured, with
        // no expansion into time periods and no locations left out.
        tableBuffer.append(rowWriter.writeRows(columns, null, null, onlyWriteRowsWithCrossedThresholds, omitRowsWithOnlyMissingValues, settings));

        // write table end tag
        tableBuffer.append("</table>\n");

        numberOfRowsWritten[0] = rowWriter.getNumberOfRowsWritten();
        if (log.isDebugEnabled()) log.debug("RowPerLocationTable (html) finished, number of rows written = "+rowWriter.getNumberOfRowsWritten());

        return tableBuffer.toString();
    }

    /**
     * Writes one th per column, with a width attribute only when the column has a width. Header
     * text is inserted as given, and the row ends with a newline.
     */
    private static StringBuffer writeHeaders(FunctionColumnComplexType[] columns)
    {
        int length = columns.length;

        StringBuffer headerBuffer = new StringBuffer();
        headerBuffer.append("<tr>");

        for (int columnNr = 0; columnNr < length; columnNr++)
        {
            if (columns[columnNr].hasWidth())
            {
                String width = String.valueOf(columns[columnNr].getWidth());
                headerBuffer.append("<th").append(" width=").append(width).append(">");
                headerBuffer.append(columns[columnNr].getHeader());
                headerBuffer.append("</th>");
            }
            else
            {
                headerBuffer.append("<th>").append(columns[columnNr].getHeader()).append("</th>");
            }

        }
        headerBuffer.append("</tr>\n");

        return headerBuffer;
    }

    public static String[] getVariableIds(RowPerLocationHtmlTableComplexType config)
    {
        FunctionColumnComplexType[] columns = config.getColumn();
        return RowPerLocationWriter.getFunctionVariableIds(columns);
    }

}
