/*
 * Builds a thirteen-column table of log entries from a database result set and filters the rows as
 * it reads them. The constructor marks every result-set column used, then createArrayFromResultSet
 * makes one pass over the rows. Each message must be XML and is parsed into a
 * DeprecatedLogMessage. It then takes one of two paths, depending on whether its event code starts
 * with "MANUAL." or matches one of the supplied event codes. Rows that pass the level, segment,
 * time and text checks are kept until maximumRowCount is reached. The finished array is served
 * through the QueryResult accessors, and updateArray edits single cells in place.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.io.IOException;
import java.io.Reader;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Period;

import org.apache.logging.log4j.Level;

public class BulletinBoardPlusQueryResult implements QueryResult
{
	/**
	 * Indexes into each row array; they match positions in columnNames and columnClasses.
	 */
	public static final int TASKRUN_COLUMN = 9;
    public static final int ACKNOWLEDGED_COLUMN = 10;
    public static final int LOGENTRYID_COLUMN = 11;
    public static final int GLOBALROWID_COLUMN = 12;

    /**
     * This order fixes which slot createArrayFromResultSet fills: 0 is the level name, 1 the
     * creation time, 3 the event code and 4 the event time; slots 5 to 8 hold user, template,
     * segment and text; 9 to 12 hold the task run, acknowledged flag, log entry id and global row
     * id.
     */
    static final String[] columnNames = {"loglevel", "logcreationtime", "expirytime", "eventcode",
        "eventtime", "userid", "template", "segment", "logmessage", "taskRunId", "eventAcknowledged", "logEntryId", "globalRowId"};
    /**
     * Timestamp and int cells are declared as Object.
     */
    private final Class<?>[] columnClasses = {String.class, Object.class, Object.class, String.class, Object.class, String.class, String.class, String.class, String.class, String.class, Object.class, Object.class, Long.class};
    /**
     * Built once in the constructor; getArray hands out this same array, so edits through
     * updateArray are visible to every holder.
     */
    private final Object[][] array;

    public BulletinBoardPlusQueryResult(ExtendedResultSet rs, int maximumRowCount, boolean useEventTime, Period timeFilterPeriod, String filterOnUserValue, String filterOnTemplateValue, String containsText, String logLevelValue, LogEntryEventCode[] eventCodes, String[] segmentIds) throws SQLException
    {
        if (rs == null) throw new IllegalArgumentException("resultSet == null");

        ResultSetMetaData rsmd = rs.getMetaData();
        // JDBC columns are numbered from 1, so the loop runs up to and including the column count.
        for (int col = 1, cc = rsmd.getColumnCount(); col <= cc; ++col)
            rs.markColumnUsed(col);
        array = createArrayFromResultSet(rs, columnNames.length, maximumRowCount, useEventTime, timeFilterPeriod,
            filterOnUserValue, filterOnTemplateValue, containsText, logLevelValue, eventCodes, segmentIds);
    }

    private Object[][] createArrayFromResultSet(ExtendedResultSet rs, int columnNamesLength, int maximumRowCount, boolean useEventTime, Period timeFilterPeriod, String filterOnUserValue, String filterOnTemplateValue, String containsText, String logLevelValue, LogEntryEventCode[] eventCodes, String[] segmentIds) throws SQLException
    {
        // log4j's toLevel maps a null or unrecognised name to DEBUG.
        Level lev = Level.toLevel(logLevelValue);
        // Converted to the integer scale of the logLevel column so it can be compared numerically
        // with each row's stored level.
        int intLogLevelValue = LogEntriesTable.toIntLevel(lev);

        List<Object[]> rows = new ArrayList<Object[]>(1000);
        // One buffer is reused to read every message stream.
        char[] buf = new char[1024];
        rs.markColumnUsed("logEntryId");
        while (rs.next())
        {
            Object[] row = new Object[columnNamesLength];
            row[1] = rs.getTimestamp(rs.findColumn("creationTime", "logCreationTime"));
            row[2] = rs.getTimestamp("expiryTime");

            String eventCodeValue = rs.getString("eventCode");
            // The displayed code drops a leading "MANUAL." prefix ("MANUAL.X" becomes "X"), while
            // eventCodeValue keeps the full code for matching below; a null event code would fail
            // here.
            row[3] = removeManualPrefix(eventCodeValue);

            String logMessage;
			// try-with-resources closes the reader; an IOException is rethrown as SQLException so
			// the method only declares SQLException.
			try (Reader r = rs.getCharacterStream("logMessage"))
			{
				logMessage = IOUtils.toString(r, buf);
			}
			catch (IOException e)
			{
				throw new SQLException(e);
			}
            // These columns are marked used for every row, including rows dropped just below.
            rs.markColumnUsed("logLevel");
            rs.markColumnUsed("taskRunId");
            rs.markColumnUsed("expiryTime");
            rs.markColumnUsed("eventAcknowledged");

            // Messages that are null or lack an XML declaration are dropped before parsing.
            if (!isXmlText(logMessage)) continue;

            DeprecatedLogMessageProvider lm = DeprecatedLogMessage.createFromXmlText(logMessage);

            // normal is true when the raw event code equals the id of any configured event code.
            boolean normal = false;
            for (int i = 0; i < eventCodes.length; ++ i)
            {
                if (eventCodeValue.equals(eventCodes[i].getId()))
                {
                    normal = true;
                    break;

                }
            }

            // Manual or listed codes get the full set of filters: level, segment, time, then user,
            // template and text.
            if (eventCodeValue.toUpperCase().startsWith("MANUAL.") || normal)
            {
                int intLevel = rs.getInt("logLevel");
                // Rows whose stored level is below the requested threshold are skipped.
                if (intLevel < intLogLevelValue)
                    continue;

                row[0] = LogBrowserUtil.convertLOGLEVELValueToName(rs.getInt("logLevel"));
                if (lm.getText() == null)
                    continue;
                // The segment filter applies only when segmentIds is given and the message has a
                // node id; an empty node id is rejected unless VirtualTime.isWaterCoachTimeSet()
                // is true.
                if (segmentIds != null && lm.getTopologyNodeId() != null && !isValidForSegmentIds(lm.getTopologyNodeId(), segmentIds) && !(VirtualTime.isWaterCoachTimeSet() && lm.getTopologyNodeId().isEmpty()))
                    continue;

                // This must run before the time check, because it fills row[4] with the event
                // time.
                fillColumnValues(row, lm);

                boolean datesOk = true;
                // When filtering on event time, messages without one (Long.MIN_VALUE) pass
                // unchecked; otherwise the creation time in row[1] is tested.
                if (useEventTime)
                {
                	if(lm.getEventTime() != Long.MIN_VALUE)
                		datesOk = satisfiesTimeRestriction(row[4], timeFilterPeriod);
                }
                else
                    datesOk = satisfiesTimeRestriction(row[1], timeFilterPeriod);

                // fillColumnValues has replaced null user, template and text with empty strings,
                // so each toString call has a value.
                if (!datesOk || !satisfiesRestrictions(row[5].toString(), row[6].toString(), row[8].toString(), filterOnUserValue, filterOnTemplateValue, containsText))
                    continue;
            }else
            {

                // Non-manual codes carry no user or template, so any user or template filter
                // excludes them entirely.
                if (filterOnUserValue != null || filterOnTemplateValue != null)
                    continue;
                String text = lm.getText() != null ? lm.getText() : "";
                if (!satisfiesRestriction(text, containsText))
                    continue;
                row[0] = LogBrowserUtil.convertLOGLEVELValueToName(rs.getInt("loglevel"));

    			/**
                 * for the moment also set event time, as this is not available for non-manual log messages
                 */
                row[4] = row[1];
                row[5] = "";
                row[6] = "";
                row[7] = "";
                row[8] = text;
            }
            // Slots 9 to 12 are filled the same way on both paths.
            row[9] = rs.getString("taskRunId");
            row[10] = rs.getInt("eventacknowledged");
            row[11] = rs.getInt("logEntryId");
            row[12] = rs.getLong("globalRowId", Long.MIN_VALUE);


            rows.add(row);

            // Reading stops once the limit is reached; because the size is at least 1 after an
            // add, a maximumRowCount of zero or less never stops the loop.
            if (rows.size() == maximumRowCount)
                break;
        }

        return rows.toArray(new Object[rows.size()][]);
    }
    /**
     * Null-tolerant and ignores leading whitespace, so "  <?xml ..." returns true.
     */
    public static boolean isXmlText(String s)
    {
        if (s == null)
            return false;
        return s.trim().startsWith("<?xml");
    }
    /**
     * The check ignores case, so "manual.A" becomes "A"; 7 is the length of "MANUAL.". eventCode
     * must not be null.
     */
    private String removeManualPrefix(String eventCode)
    {
        if (!eventCode.toUpperCase().startsWith("MANUAL."))
            return eventCode;
        return eventCode.substring(7);
    }

    /**
     * Null provider fields become empty strings, and an event time of Long.MIN_VALUE becomes null,
     * which satisfiesTimeRestriction accepts.
     */
    private void fillColumnValues(Object[] row, DeprecatedLogMessageProvider lmp)
    {
        row[4] = (lmp.getEventTime() != Long.MIN_VALUE) ? new Timestamp(lmp.getEventTime()) : null;
        row[5] = lmp.getUserId() != null ? lmp.getUserId() : "";
        row[6] = lmp.getTemplateId() != null ? lmp.getTemplateId() : "";
        row[7] = lmp.getTopologyNodeId() != null ? lmp.getTopologyNodeId() : "";
        row[8] = lmp.getText() != null ? lmp.getText() : "";
    }

    /**
     * All three checks must pass.
     */
    private static boolean satisfiesRestrictions(String userName, String templateid, String text, String filterOnUserValue, String filterOnTemplateValue, String filterOnLogMessage)
    {
        boolean acceptedForNode = satisfiesRestriction(userName, filterOnUserValue);
        boolean acceptedForTemplateId = satisfiesRestriction(templateid, filterOnTemplateValue);
        boolean acceptedForLogMessage = satisfiesRestriction(text, filterOnLogMessage);
        return acceptedForNode && acceptedForTemplateId && acceptedForLogMessage;
    }

    /**
     * A case-sensitive substring match: a null or empty filter accepts anything, and a non-empty
     * filter rejects null or empty values. For example, value "abc" with filter "b" passes.
     */
    private static boolean satisfiesRestriction(String value, String filter)
    {
        if (filter == null || filter.isEmpty())
            return true;

        if (value == null || value.isEmpty())
            return false;

        return value.contains(filter);
    }

    /**
     * A null date is accepted, NEVER rejects every date, ANY_TIME accepts every date, and any
     * other period is tested against the timestamp's milliseconds.
     */
    private static boolean satisfiesTimeRestriction(Object dateAsObject, Period timeFilterPeriod)
    {
        if (dateAsObject == null)
            return true;
        Timestamp ts = (Timestamp)dateAsObject;

        if (timeFilterPeriod == Period.NEVER)
            return false;
        else if (timeFilterPeriod == Period.ANY_TIME)
            return true;
        else if (!timeFilterPeriod.contains(ts.getTime()))
        {
            return false;
        }
        return true;
    }

    /**
     * An exact, case-sensitive match against the list; an empty id never matches.
     */
    private static boolean isValidForSegmentIds(String segmentId, String[] segmentIds)
    {
        if (segmentId.isEmpty())
            return false;
        for (int i = 0; i < segmentIds.length; ++i)
        {
            String s = segmentIds[i];
            if (s.equals(segmentId))
                return true;
        }
        return false;
    }

    /**
     * Out-of-range row or column indexes are ignored without error.
     */
    @Override
    public void updateArray(Object value, int col, int row)
    {
        if (col < 0 || col >= columnNames.length
        || row < 0 || row >= array.length)
            return;

        array[row][col] = value;
    }

    @Override
    public int getNumCol()
    {
        return columnNames.length;
    }

    @Override
    public int getNumRow()
    {
        return array.length;
    }

    @Override
    public String[] getColumnNames()
    {
    	return columnNames;
    }

    @Override
    public Object[][] getArray()
    {
    	return array;
    }
    @Override
    public Class<?>[] getColumnClasses()
    {
        return columnClasses;
    }
}
