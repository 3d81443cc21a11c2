/*
 * Stores log4j events as rows of the LogEntries database table and reads them back. addLogEvents
 * opens an updatable result set on the table. For each event that has a database event code, it
 * inserts one row for the message and, when the event carries a throwable with a message, a second
 * row for that message; insertRecord fills in each row's columns. Row ids are numbered per task
 * run by newLogId, which scans the existing ids of a task run once and then counts on from an
 * in-memory map. isLogMessageInTable first flushes the appender's buffer so that events logged
 * just before the query can be found.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.EventCodeHelper;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;
import org.apache.log4j.spi.ThrowableInformation;

public class LogEntriesTable
{
    private final ExtendedDataSource dataSource;
    /**
     * Expiry span in milliseconds: the configured day count times 24*60*60*1000, e.g. 5 days gives
     * 432,000,000 ms. The cast to long comes before the multiplication because int arithmetic
     * would overflow from 25 days on (25 * 86,400,000 is more than 2,147,483,647).
     */
    private final long expiryTimeSpanMillis = (long) GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT", 5) * 24 * 60 * 60 * 1000;
    /**
     * Same computation for rows whose log type is LOG_TYPE_MANUAL; insertRecord picks one of the
     * two spans.
     */
    private final long expiryTimeSpanMillisManual = (long) GlobalProperties.getInt("DEFAULT_EXPIRY_DAYS_LOGEVENT_MANUAL", 5) * 24 * 60 * 60 * 1000;

    /**
     * Maps a task run id to the next logEntryId newLogId will hand out for it, so the table is
     * scanned only on the first request per task run (or after the map is cleared).
     */
    private transient Map<String, Integer> newLogIdPerTaskRunId = new HashMap<String, Integer>(100);

    public static final int LOG_TYPE_MANUAL = 5;
    public static final int LOG_TYPE_DEFAULT = 1;
    public static final int LOG_TYPE_DEBUG = 2;

    public static final int LOG_TYPE_MC = 0;

    public static final int LOG_TYPE_MC_VISIBLE = 8;

    public LogEntriesTable(ExtendedDataSource dataSource) throws SQLException
    {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
        this.dataSource = dataSource;
    }

    /**
     * Synchronized because the map is read and updated in one step. On a cache hit it returns the
     * stored value and stores value + 1. On a miss it takes the highest existing id of the task
     * run plus one, or 0 if there is none; e.g. existing ids 0, 1 and 4 give 5, and the map then
     * holds 6. The cached counter does not see rows that other writers insert for the task run
     * after the scan.
     */
    public synchronized int newLogId(String taskRunId) throws DataStoreException
    {
        Integer intObject = newLogIdPerTaskRunId.get(taskRunId);
        if (intObject != null)
        {
            newLogIdPerTaskRunId.put(taskRunId, intObject + 1);
            return intObject.intValue();
        }

        int res = 0;
        try
        {
            ExtendedConnection connection = dataSource.getConnection();
            try
            {
                ExtendedPreparedStatement statement = connection.prepareStatement("SELECT logEntryId FROM LogEntries WHERE taskRunId = ?");
                try
                {
                    statement.setString(1, taskRunId);
                    ResultSet resultSet = statement.executeQuery();
                    try
                    {
                        while (resultSet.next())
                        {
                            try
                            {
                                // Ids are read as strings and parsed; a row whose id does not
                                // parse is skipped and does not affect the maximum.
                                int logEntryId = Integer.parseInt(resultSet.getString(1));
                                if (logEntryId >= res)
                                    res = logEntryId + 1; //ready for next log entry
                            }
                            catch (Exception e)
                            {
                                //Do nothing. Next log entry
                            }
                        }
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw new DataStoreException(e);
        }

        // The cache is bounded by dropping it entirely once it holds more than 100 task runs.
        // Every task run is then rescanned on its next request, which gives the same numbers as
        // counting on.
        if (newLogIdPerTaskRunId.size() > 100)
        {
            newLogIdPerTaskRunId.clear();
        }

        newLogIdPerTaskRunId.put(taskRunId, res + 1);

        return res;
    }

    public boolean isLogMessageInTable(String eventCode, String logMessage) throws DataStoreException
    {
        return isLogMessageInTable(eventCode,logMessage,null);
    }

    /**
     * Matches eventCode and logMessage exactly, and also taskRunId when one is given; with null,
     * all task runs are searched. The result is true as soon as one matching row exists. The
     * preceding flush returns at once when the appender is terminated, has no table, or has
     * flushing disabled, so buffered events may then still be missing.
     */
    public boolean isLogMessageInTable(String eventCode, String logMessage, String taskRunId) throws DataStoreException
    {
        //flush buffer.
        LogEntriesTableLogAppender.flush();
        try
        {
            ExtendedConnection connection = dataSource.getConnection();
            try
            {
                if (taskRunId != null){
                    ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM LogEntries WHERE taskRunId = ? AND eventCode = ? AND logMessage = ?");
                    try
                    {
                        statement.setString(1,taskRunId);
                        statement.setString(2, eventCode);
                        statement.setString(3, logMessage);
                        ExtendedResultSet resultSet = statement.executeQuery();
                        try
                        {
                            return resultSet.next();
                        }
                        finally
                        {
                            resultSet.close();
                        }
                    }
                    finally
                    {
                        statement.close();
                    }
                }else{
                    ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM LogEntries WHERE eventCode = ? AND logMessage = ?");
                    try
                    {
                        statement.setString(1, eventCode);
                        statement.setString(2, logMessage);
                        ExtendedResultSet resultSet = statement.executeQuery();
                        try
                        {
                            return resultSet.next();
                        }
                        finally
                        {
                            resultSet.close();
                        }
                    }
                    finally
                    {
                        statement.close();
                    }
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw new DataStoreException("Error reading existing threshold events from database", e);
        }
    }

    /**
     * Returns the messages of one task run in logEntryId order, or an empty array when it has
     * none. A row whose message cannot be read is printed to stdout and left out, so the array can
     * be shorter than the row count.
     */
    public String[] getLogEntries(String taskRunId) throws DataStoreException
    {
        ArrayList<String> res = new ArrayList<String>();
        try
        {
            ExtendedConnection connection = dataSource.getConnection();
            try
            {
                ExtendedPreparedStatement statement = connection.prepareStatement("SELECT logMessage FROM LogEntries WHERE taskRunId=? ORDER BY logEntryId");
                try
                {
                    statement.setString(1, taskRunId);
                    ExtendedResultSet resultSet = statement.executeQuery();
                    try
                    {
                        while (resultSet.next())
                        {
                            try
                            {
                                res.add(resultSet.getString("logMessage"));
                            } catch (Exception e)
                            {
                                e.printStackTrace(System.out);
                            }
                        }
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    statement.close();
                }
            }
            finally
            {
                connection.close();
            }
        }
        catch (SQLException e)
        {
            throw new DataStoreException(e);
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * Synchronized so that the id allocation and row inserts of concurrent batches do not
     * interleave. Any exception inside, including SQL errors, is printed to stdout and not
     * rethrown, so a failed batch is not reported to the caller.
     */
    public synchronized void addLogEvents(LoggingEvent[] loggingEvents) throws DataStoreException, SQLException {
        try
        {
            ExtendedConnection connection = dataSource.getConnection();
            try
            {
                ExtendedPreparedStatement preparedStatement = connection.prepareStatement("SELECT * FROM LogEntries", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                try
                {
                    // The query only provides an updatable cursor for moveToInsertRow; limiting it
                    // to one row avoids fetching the table.
                    preparedStatement.setMaxRows(1);
                    ExtendedResultSet resultSet = preparedStatement.executeQuery();
                    try
                    {
                        for (int i = 0; i < loggingEvents.length; i++) {
                            LoggingEvent loggingEvent = loggingEvents[i];

                            String msgEventCode = EventCodeHelper.getEventCodeForDatabase(loggingEvent);
                            // Events without a database event code are not stored at all.
                            if (msgEventCode == null) continue;

                            String msgBody = EventCodeHelper.getMessage(loggingEvent.getRenderedMessage());
                            ThrowableInformation information = loggingEvent.getThrowableInformation();
                            if (information != null)
                            {
                                // With a throwable attached, the row text is rebuilt by
                                // ExceptionUtils.getMessage from the rendered text and the
                                // throwable.
                                msgBody = ExceptionUtils.getMessage(msgBody == null ? null: msgBody.toString(), information.getThrowable());
                            }

                            insertRecord(resultSet,loggingEvent,loggingEvent.getLevel().toInt(),msgBody,msgEventCode, loggingEvent.timeStamp); //insert message

                            //add exception message to table if an exception exists
                            if (loggingEvent.getThrowableInformation() != null){
                                // Second row holding only the throwable's own message, with the
                                // same level, event code and timestamp as the first; no row is
                                // added when that message is null.
                                msgBody = loggingEvent.getThrowableInformation().getThrowable().getMessage();
                                if (msgBody != null) insertRecord(resultSet,loggingEvent,loggingEvent.getLevel().toInt(),msgBody,msgEventCode, loggingEvent.timeStamp); //insert exception message
                            }
                        }
                    }
                    finally
                    {
                        resultSet.close();
                    }
                }
                finally
                {
                    preparedStatement.close();
                }
            }
            finally
            {
                connection.close();
            }
        } catch (Exception e)
        {
            e.printStackTrace(System.out);
        }
    }

    /**
     * Task run and module instance come from the logging thread's info (the appender keeps them on the
     * event), and become "none" when it has none.
     */
    private void insertRecord(ExtendedResultSet resultSet,LoggingEvent loggingEvent,int logLevel, String msgBody, String msgEventCode, long timeStamp) throws SQLException, DataStoreException {
        // The insert row must be current before the column updates below; insertRow at the end
        // writes them as one new row.
        resultSet.moveToInsertRow();

        String taskRunId = loggingEvent.getProperty("taskRunId");
        if (taskRunId == null)
            taskRunId = "none";

        // The id counter is per task run id, so all events without a task run share the counter of
        // "none".
        resultSet.updateInt("logEntryId", newLogId(taskRunId));
        resultSet.updateString("taskRunId", taskRunId);

        String moduleInstanceId = loggingEvent.getProperty("moduleInstanceId");
        if (moduleInstanceId == null)
            moduleInstanceId = "none";
        resultSet.updateString("moduleInstanceId", moduleInstanceId);

        int logType = LOG_TYPE_DEFAULT;
        // The type starts as default, becomes manual for codes containing "Manual." or equal to
        // "Datastore.NewCurrentRun", and the debug check comes last, so it wins. For example, a
        // DEBUG event with code "X.Manual.Y" gets type 2 and the default expiry.
        if (msgEventCode != null && (msgEventCode.contains("Manual.") || msgEventCode.equals("Datastore.NewCurrentRun")))
            logType = LOG_TYPE_MANUAL;
        if (logLevel <= Level.DEBUG_INT)
            logType = LOG_TYPE_DEBUG;
        resultSet.updateInt("logType", logType);

        // The creation time is the moment of insertion. Expiry and localAvailableTime are based on
        // the event's own timestamp, so a manual event at time t with 5 days configured expires at
        // t + 432,000,000 ms regardless of when the flush thread writes it.
        resultSet.updateTimestamp("logCreationTime", System.currentTimeMillis());
        resultSet.updateInt("logLevel", logLevel);

        // Null event codes and messages are stored as empty strings, not as SQL NULL.
        resultSet.updateString("eventCode", msgEventCode == null ? "" : msgEventCode);
        resultSet.updateClobWithString("logMessage", msgBody == null ? "" : msgBody);

        Timestamp expiryTime;
        if (logType == LOG_TYPE_MANUAL)
            expiryTime = new Timestamp(timeStamp + expiryTimeSpanMillisManual);
        else
            expiryTime = new Timestamp(timeStamp + expiryTimeSpanMillis);
        resultSet.updateTimestamp("expiryTime", expiryTime);
        resultSet.updateTimestamp("localAvailableTime", timeStamp);

        resultSet.insertRow(); //insert message
    }

    /**
     * Sets the flag to 1 on every row where it is 0 and leaves rows with other values as they are.
     * Unlike addLogEvents, SQL errors propagate to the caller.
     */
    public void acknowledgeAll() throws SQLException
    {
        ExtendedConnection connection = dataSource.getConnection();
        try
        {
            ExtendedPreparedStatement statement = connection.prepareStatement("UPDATE LogEntries SET eventAcknowledged = 1 WHERE eventAcknowledged = 0");
            try
            {
                statement.execute();
            }
            finally
            {
                statement.close();
            }
        }
        finally
        {
            connection.close();
        }
    }
}
