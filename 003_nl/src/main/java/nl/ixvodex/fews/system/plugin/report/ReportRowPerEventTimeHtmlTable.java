/*
 * Builds an HTML table with rows per event time. It writes a start tag styled by the configured
 * table style, one header row from the configured function columns, the body rows from a
 * RowPerEventTimeWriter made with the same style, and a closing tag. All parts go into one buffer
 * in that order, and the buffer is returned as a string.
 */
package nl.ixvodex.fews.system.plugin.report;

import nl.ixvodex.fews.castor.FunctionColumnComplexType;
import nl.ixvodex.fews.castor.RowPerEventTimeHtmlTableComplexType;
import nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Arguments;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that can create a table in html
 */
public final class ReportRowPerEventTimeHtmlTable
{

    private static final Logger log = LogManager.getLogger();

    private ReportRowPerEventTimeHtmlTable()
    {
    }


    /**
     * Both arguments must be non-null, and the config's table style is dereferenced, so it must be
     * set as well. The header and the row writer get the same column array, so header cells line
     * up with row cells.
     */
    public static String createTable(RowPerEventTimeHtmlTableComplexType config, final ReportSettings settings) throws WorkflowPluginException
    {
        Arguments.require.notNull(config).notNull(settings);
        if (log.isDebugEnabled()) log.debug("Start creating reportRowPerEventTimeHtmlTable  ...");

        StringBuffer tableBuffer = new StringBuffer();

        // write webreport table start tag
        tableBuffer.append(ReportUtils.writeTableStartTag(config.getTableStyle().toString()));

        FunctionColumnComplexType[] columns = config.getColumn();
        tableBuffer.append(writeHeaders(columns));

        RowPerEventTimeWriter rowWriter = new RowPerEventTimeWriter(config.getTableStyle().toString());
        tableBuffer.append(rowWriter.writeRows(columns, settings));

        // write table end tag
        tableBuffer.append("</table>\n");

        if (log.isDebugEnabled()) log.debug("RowPerLocationTable (html) finished");

        return tableBuffer.toString();
    }

    /**
     * Emits one header cell per column and adds a width attribute only when the column has a
     * width; width 80, for example, gives <th width=80>. Header text is inserted as given. An
     * empty array yields just <tr></tr> and a newline.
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

    /**
     * Delegates to RowPerLocationWriter to collect the variable ids used by the configured
     * columns.
     */
    public static String[] getVariableIds(RowPerLocationHtmlTableComplexType config)
    {
        FunctionColumnComplexType[] columns = config.getColumn();
        return RowPerLocationWriter.getFunctionVariableIds(columns);
    }
}
