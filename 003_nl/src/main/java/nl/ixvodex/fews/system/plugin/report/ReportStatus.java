/*
 * Produces report text in one of two ways. When the configured query has a select part, it runs
 * that query against the data store's database and formats each result row with a MessageFormat
 * built from the line format. Recoverable SQL failures make it retry the query. Otherwise it
 * builds an HTML table of forecast task runs from the run history, newest dispatch time first,
 * with at most fifty rows. The locale given at construction is used for the message format.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import nl.ixvodex.fews.castor.ReportQueryListFormatComplexType;
import nl.ixvodex.fews.castor.ReportQueryListInstanceComplexType;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRun;
import nl.ixvodex.fews.gui.plugin.forecast.ForecastTaskRuns;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates report content from a configured query or from the forecast task run history
 */
public class ReportStatus
{
    private static final Logger log = LogManager.getLogger();
    private DataStore dataStore;
    private int taskRunIdColumn;
    private int userIdColumn;
    private static final String TASK_ID_COLUMN_NAME = "taskRunId";
    private static final String USER_ID_COLUMN_NAME = "userId";

    private Locale locale;



    /**
     * dataStore supplies both the database connection and the configuration holding the workflow
     * descriptors. locale is used only for the line message format.
     */
    public ReportStatus(DataStore dataStore, Locale locale)
    {
        this.dataStore = dataStore;
        this.locale = locale;
    }

    /**
     * Escape sequences in the line format are converted first. Each result row then fills the
     * format's arguments {0}, {1}, ... from columns 1, 2, ... of the row. settings and timeFormat
     * are used only when the select is empty. A SQL error that is not recoverable is wrapped in a
     * WorkflowPluginException.
     */
    public String createFromCastor(ReportQueryListInstanceComplexType type, ReportQueryListFormatComplexType queryListFormat, ReportSettings settings, String timeFormat) throws WorkflowPluginException, ClassNotFoundException
    {
        MessageFormat messageFormat = new MessageFormat(parseControls(queryListFormat.getLineFormat()),locale);

        if (!queryListFormat.getQuery().getSelect().equals(""))
        {
            // the query is retried as long as it fails with a recoverable SQL exception
            while (true)
            {
                try
                {
                    // A fresh buffer, connection and statement are taken on every attempt, so
                    // output from a failed attempt is not carried into the retry.
                    StringBuffer reportBuffer = new StringBuffer();
                    ExtendedDataSource dataSource = dataStore.getDataSource();
                    ExtendedConnection connection = dataSource.getConnection();
                    try
                    {
                        ExtendedStatement statement = connection.createStatement();
                        try
                        {
                            // The configured select text is prefixed with "SELECT ", so the
                            // configuration holds only what follows that keyword.
                            String sqlQuery = "SELECT " + queryListFormat.getQuery().getSelect();

                            // HACK: In Firebird .. use of the "top" clause is not possible
                            if (TextUtils.containsIgnoreCase(dataSource.getDatabaseTypeName(),"firebird"))
                            {
                                // For that database type the query text is rewritten in four ways.
                                // Double quotes become single quotes and square brackets are
                                // removed. A top clause is moved into the statement's row limit.
                                // The fixed expression for 24 hours before now is replaced by a
                                // quoted literal of the current GMT time in month/day/year form.
                                String ss = TextUtils.replaceAll(sqlQuery.replace('"','\''),"[","");
                                ss = TextUtils.replaceAll(ss,"]","");
                                ss = parseSelectTop(ss, statement);
                                ss = TextUtils.replaceAll(ss,"dateadd('h',-24,now())","'"+
                                        FastDateFormat.getInstance("MM/dd/yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null).format(System.currentTimeMillis())+"'");
                                sqlQuery = ss;
                            }

                            ExtendedResultSet results = statement.executeQuery(sqlQuery);
                            try
                            {
                                int columnCount = results.getMetaData().getColumnCount();
                                // The same array is reused for every row. This works because the
                                // loop overwrites all columnCount slots each time.
                                Object[] params = new Object[columnCount];
                                while (results.next())
                                {
                                    for (int i = 0; i < columnCount; i++)
                                    {
                                        params[i] = results.getObject(i + 1);
                                    }
                                    // write a line to the buffer
                                    reportBuffer.append(messageFormat.format(params));
                                }
                            }
                            finally
                            {
                                results.close();
                            }
                        }
                        finally
                        {
                            statement.close();
                        }
                    }
                    finally
                    {
                        // Result set, statement and connection are closed in reverse order of
                        // opening, each in its own finally block. A failure in an inner step still
                        // closes the outer resources.
                        connection.close();
                    }
                    return reportBuffer.toString();
                }
                catch (SQLRecoverableException e)
                {
                    // After logging, control falls to the next pass of the loop, which repeats the
                    // whole query.
                    if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException "+e.getMessage());
                }
                catch (SQLException e)
                {
                    throw new WorkflowPluginException("Error with SQL query " + ExceptionUtils.getMessage(e), e);
                }
            }
        }
        else
        {

            StringBuffer buffer = createTable(dataStore, settings, queryListFormat, timeFormat);
            return buffer.toString();
        }
    }

    /**
     * Runs are loaded with the date format from settings. Their dispatch times are sorted
     * ascending, and the array is walked from the end so the newest comes first. When the table is
     * scrollable, the header is closed in its own table and the rows go into a second table inside
     * a div, so the header stays outside the scrolling area.
     */
    private StringBuffer createTable(DataStore dataStore, final ReportSettings settings, ReportQueryListFormatComplexType queryListFormat, String timeFormat) throws WorkflowPluginException
    {
        StringBuffer reportBuffer = new StringBuffer();
        StringBuffer headerBuffer = new StringBuffer();

        final WorkflowDescriptors workflowDescriptors = this.dataStore.getConfig().getDefaultRegionConfig().getWorkflowDescriptors();

        // get history for all workflows
        SimpleDateFormat format = (SimpleDateFormat) settings.getDateFormat(timeFormat);
        // Runs of all workflows are fetched. The same format is reused below to render the dates
        // in each row.
        ForecastTaskRun[] forecastTaskRuns = (ForecastTaskRun[]) new ForecastTaskRuns(dataStore, workflowDescriptors, format).toArray();

        // Put the dispatch times in an array and sort the array.
        // Loop over the array, starting with the last dispatch time
        long[] completionTime = new long[forecastTaskRuns.length];
        int index = 0;
        int length = forecastTaskRuns.length;
        for (int i = 0; i < length; i++)
        {
            // Only dispatch times are sorted. Each run is found again by its dispatch time; runs
            // with equal dispatch times are told apart by their position among the matches.
            completionTime[i] = forecastTaskRuns[i].getTaskRunDescriptor().getDispatchTime();
        }
        // index is the position of the newest dispatch time; counter fixes the lower end of the
        // walk at zero.
        index = completionTime.length - 1;
        int counter = 0;
        Arrays.sort(completionTime);

        reportBuffer.append(writeTableStart()).append('\n');
        reportBuffer.append(writeHeader()).append('\n');

        if (queryListFormat.getScrollableTable())
        {
            reportBuffer.append(writeTableEnd());
            reportBuffer.append('\n').append("<div").append(" id=forecast_history_scrollable>").append('\n');
            reportBuffer.append(writeTableStart());
        }

        // write the forecast task runs, newest first
        for (int i = index; i >= counter; i--)
        {
           int skip = 0;
           // skip counts how many equal times lie above position i. For sorted times 5, 7, 7, i=2
           // gets skip 0 and i=1 gets skip 1, so each of the two runs with time 7 is found once.
           while (i + skip < index && completionTime[i + skip + 1] == completionTime[i])
           {
               skip++;
           }
           ForecastTaskRun taskRun = getForecastTaskRun(forecastTaskRuns, completionTime[i], skip);
           if (taskRun != null)
           {
                // The loop stops once i has moved 50 places below index. So rows for positions
                // index down to index-49, at most 50, are written.
                if (index - i == 50){
                    break;
                }
                // Start writing a line to the buffer
                reportBuffer.append(writeTableRow(format.format(new Date(taskRun.getTaskRunDescriptor().getDispatchTime())),
                        format.format(taskRun.getTaskRunDescriptor().getCompletionTime()),
                        format.format(new Date(taskRun.getTaskRunDescriptor().getTime0())),
                        taskRun.getWorkflowName(),
                        taskRun.getWhatIfScenarioName(),
                        taskRun.getDescription(),
                        taskRun.getFdoName(),
                        getTaskRunStatusDescrption(taskRun.getTaskRunDescriptor().getStatus()))).append('\n');
            }
        }

        reportBuffer.append(writeTableEnd());
        if (queryListFormat.getScrollableTable())
        {
            reportBuffer.append('\n');
            reportBuffer.append("</div>");
        }
        return reportBuffer;
    }

    /**
     * Returns the first run whose dispatch time equals the given value, or null when none does.
     */
    private ForecastTaskRun getForecastTaskRun(ForecastTaskRun[] taskRuns, long completionTime)
    {
        for (ForecastTaskRun taskRun : taskRuns)
        {
            if (taskRun.getTaskRunDescriptor().getDispatchTime() == completionTime)
            {
                return taskRun;
            }
        }
        return null;
    }

    /**
     * Returns the run with the given dispatch time after skipping the given number of earlier
     * matches, or null when there are not enough matches.
     */
    private ForecastTaskRun getForecastTaskRun(ForecastTaskRun[] taskRuns, long dispatchTime, int skip)
    {
        for (ForecastTaskRun taskRun : taskRuns)
        {
            // Because of the short-circuit &&, skip is only decremented on a dispatch time match.
            // With skip 1, the first match is passed over and the second is returned.
            if (taskRun.getTaskRunDescriptor().getDispatchTime() == dispatchTime && skip-- == 0)
            {
                return taskRun;
            }
        }
        return null;
    }

    /**
     * Maps each listed status to a fixed English label. Any other status, and null, gives an empty
     * string.
     */
    private String getTaskRunStatusDescrption(TaskRunStatus status)
    {
        String statusDescription = new String();
        if (status == TaskRunStatus.APPROVED)
        {
            statusDescription = "Approved";
        }
        if (status == TaskRunStatus.APPROVED_PARTLY_SUCCESSFUL)
        {
            statusDescription = "Approved Partly Successful";
        }
        if (status == TaskRunStatus.COMPLETED_FULLY_SUCCESSFUL)
        {
            statusDescription = "Completed Fully Successful";
        }
        if (status == TaskRunStatus.COMPLETED_PARTLY_SUCCESSFUL)
        {
            statusDescription = "Completed Partly Successful";
        }
        if (status == TaskRunStatus.INVALID)
        {
            statusDescription = "Invalid";
        }
        if (status == TaskRunStatus.FAILED)
        {
            statusDescription = "Failed";
        }
        if (status == TaskRunStatus.RUNNING)
        {
            statusDescription = "Running";
        }
        return statusDescription;
    }

    /**
     * Writes one table row with the eight values as cells, in the order they are given. No
     * trailing newline is added here; the caller appends it.
     */
    private StringBuffer writeTableRow(String dispatchTime, String completionTime, String time0, String nameFilter, String nameStatus, String descriptionFilter, String descriptionStatus, String statusDescription)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<tr>");
        buffer.append("<td>").append(dispatchTime).append("</td>");
        buffer.append("<td>").append(completionTime).append("</td>");
        buffer.append("<td>").append(time0).append("</td>");
        buffer.append("<td>").append(nameFilter).append("</td>");
        buffer.append("<td>").append(nameStatus).append("</td>");
        buffer.append("<td>").append(descriptionFilter).append("</td>");
        buffer.append("<td>").append(descriptionStatus).append("</td>");
        buffer.append("<td>").append(statusDescription).append("</td>");
        buffer.append("</tr>");
        return buffer;
    }

    private StringBuffer writeTableEnd()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("</table>");
        return buffer;
    }

    /**
     * Both the header table and the scrollable body table are opened with this same id.
     */
    private StringBuffer writeTableStart()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<table id=forecast_history>");
        return buffer;
    }

    /**
     * Eight header cells, in the same order as the cells written by writeTableRow.
     */
    private StringBuffer writeHeader()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<tr>");
        buffer.append("<th>Dispatch Time</th>");
        buffer.append("<th>Completion Time</th>");
        buffer.append("<th>T0</th>");
        buffer.append("<th>Workflow</th>");
        buffer.append("<th>What-If Scenario</th>");
        buffer.append("<th>Description</th>");
        buffer.append("<th>FDO</th>");
        buffer.append("<th>Status</th>");
        buffer.append("</tr>");
        return buffer;
    }

    /**
     * Finds "select top" in any case, skips the one character after it and any further spaces, and
     * reads the number up to the next space. That number becomes the statement's maximum row
     * count, and the method returns "SELECT " plus the text after the number. "SELECT TOP 10 a
     * FROM t" thus becomes "SELECT a FROM t" with max rows 10. Without the clause the query is
     * returned unchanged. A missing space after the number, or a value that is not a number,
     * raises SQLException.
     */
    private String parseSelectTop(String query, Statement statement) throws SQLException
    {
        int indexOfClause = TextUtils.indexOfIgnoreCase(query, "select top", 0);
        if (indexOfClause == -1)
        {
            return query;
        }

        int quantityStart = indexOfClause + "select top".length() + 1;
        while (query.charAt(quantityStart) == ' ')
        {
            quantityStart++;
        }
        int quantityEnd = query.indexOf(' ', quantityStart);
        if (quantityEnd == -1)
        {
            throw new SQLException("can not find space after number after select top in " + query);
        }
        int quantity;
        try
        {
            quantity = Integer.parseInt(query.substring(quantityStart, quantityEnd));
        }
        catch (NumberFormatException e)
        {
            throw new SQLException("can not parse number after select top in " + query);
        }
        statement.setMaxRows(quantity);
        return "SELECT " + query.substring(quantityEnd + 1);
    }

    /**
     * Turns the two-character sequences backslash-n and backslash-t in the line format into a
     * newline and a tab. The second and fourth steps undo this where the backslash was itself
     * escaped, so a doubled backslash before n ends as literal text. For example, "a\\nb" becomes
     * the text "a\nb" rather than a line break.
     */
    private String parseControls(String lineFormat)
    {
        String cs = lineFormat.replaceAll("\\\\n", "\n");
        cs = cs.replaceAll("\\\\\n", "\\\\n");
        cs = cs.replaceAll("\\\\t", "\t");
        cs = cs.replaceAll("\\\\\t", "\\\\t");
        return cs;
    }

}
