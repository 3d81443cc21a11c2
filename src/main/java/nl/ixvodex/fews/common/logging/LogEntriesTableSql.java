/*
 * Builds the SQL text and the parameter array for querying the LogEntries table from filter
 * settings collected in a Builder. The constructor checks each filter in a fixed order; for every
 * active one it appends one condition with a "?" and adds the matching value to a list. The order
 * of the "?" marks therefore always matches the parameter array. Results are ordered newest first.
 * When a start time is set, FewsSqlUtils rewrites the text for that time span. The object also
 * carries the row limit and the fetch size for the caller that runs the query.
 */
package nl.ixvodex.fews.common.logging;

import java.sql.Timestamp;
import java.util.ArrayList;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class LogEntriesTableSql
{
    /**
     * Value of logType that adds no log type condition.
     */
    public static final int LOG_TYPE_ALL = -1;

    private static final Logger log = LogManager.getLogger();

    /**
     * Chosen by setLogDeletion(true): it selects only the row ids of the logs to delete.
     */
    public static final String selectGlobalRowIds =
        "SELECT globalRowId FROM LogEntries";

    public static final String selectAll =
        "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, eventCode, eventAcknowledged, eventProcessed" +
            "[, buildNumber], logMessage, expiryTime FROM LogEntries";
    private final String sql;
    private final Object[] parameters;
    /**
     * Integer.MAX_VALUE means no row limit; see hasMaxRows.
     */
    private int maxRows = Integer.MAX_VALUE;

    /**
     * The constructor always sets this to 100, so hasFetchSize is true for every built instance.
     */
    private int fetchSize = Integer.MAX_VALUE;

    /**
     * The defaults all mean "no filter": every log type, any time, Level.ALL, no event code or
     * task run id, and eventProcessed -1.
     */
    public static final class Builder
    {
        private boolean deleteLogs = false;
        private int logType = LOG_TYPE_ALL;
        private Period period = Period.ANY_TIME;
        private Level logLevel = Level.ALL;
        private boolean includeHigherOrLowerLogLevels = false;
        private String eventCodeContains = null;
        private String eventCodeEquals = null;
        private String eventCodeStartsWith = null;
        private String eventCodeEndsWith = null;
        private String taskRunId = null;
        /**
         * Any value above -1 adds an equality condition on eventprocessed.
         */
        private int eventProcessed = -1;
        private int maxRowsLimit = Integer.MAX_VALUE;

        /**
         * If true then select the global row ids of the logs for deletion instead of the log entries.
         */
        public Builder setLogDeletion(final boolean deleteLogs)
        {
            this.deleteLogs = deleteLogs;
            return this;
        }

        /**
         * Set the logtype. Use LOG_TYPE_ALL to select all log types.
         */
        public Builder logType(final int logType)
        {
            this.logType = logType;
            return this;
        }

        public Builder period(final Period period)
        {
            Arguments.require.notNull(period);
            // Period.NEVER is rejected; Period.ANY_TIME, the default, adds no time condition.
            if (period == Period.NEVER)
                throw new IllegalArgumentException("period == Period.NEVER");

            this.period = period;
            return this;
        }

        /**
         * @param logLevel           level
         * @param includeHigherOrLowerLogLevels if set to true then log levels including higher levels are selected
         *                                      or lower levels are selected (this is deleting including lower levels)
         */
        public Builder logLevel(final Level logLevel, final boolean includeHigherOrLowerLogLevels)
        {
            this.logLevel = logLevel;
            this.includeHigherOrLowerLogLevels = includeHigherOrLowerLogLevels;
            return this;
        }

        /**
         * Set only the specified level so equals
         */
        public Builder logLevel(final Level logLevel)
        {
            // Leaves includeHigherOrLowerLogLevels as it was, so an earlier two-argument call
            // still decides between equality and a range.
            this.logLevel = logLevel;
            return this;
        }

        public Builder eventCodeContains(final String value)
        {
            // A null result turns this filter off.
            eventCodeContains = TextUtils.trimToNull(value);
            return this;
        }

        public Builder eventCodeStartsWith(final String value)
        {
            eventCodeStartsWith = TextUtils.trimToNull(value);
            return this;
        }

        public Builder eventCodeEndsWith(final String value)
        {
            eventCodeEndsWith = TextUtils.trimToNull(value);
            return this;
        }

        public Builder eventCodeEquals(final String value)
        {
            eventCodeEquals = TextUtils.trimToNull(value);
            return this;
        }

        public Builder taskRunId(final String value)
        {
            taskRunId = TextUtils.trimToNull(value);
            return this;
        }

        public Builder eventProcessed(final int eventProcessed)
        {
            this.eventProcessed = eventProcessed;
            return this;
        }

        public Builder maxRowLimit(final int maxRowsLimit)
        {
            this.maxRowsLimit = maxRowsLimit;
            return this;
        }

        public LogEntriesTableSql build()
        {
            return new LogEntriesTableSql(this);
        }

        /**
         * Check if the search string contains at * character and construct an exact match, endsWith or startsWith condition for sql
         */
        public void setEventCodeWithWildCard(final String eventCode)
        {
            // Only the first '*' is checked. "*.Error" becomes endsWith ".Error", "Flow.*" becomes
            // startsWith "Flow.", and "a*b" throws. "*a*" has index 0 and becomes endsWith "a*",
            // so the trailing '*' is matched as a literal.
            final int index = eventCode.indexOf('*');
            if (index == -1)
                eventCodeEquals(eventCode);
            else if (index == 0)
                eventCodeEndsWith(eventCode.substring(1));
            else if (index == eventCode.length() - 1)
                eventCodeStartsWith(eventCode.substring(0, eventCode.length() - 1));
            else
                throw new UnsupportedOperationException("Unsupported wildcard in eventcode " + eventCode);
        }
    }

    private LogEntriesTableSql(final Builder builder)
    {
        // Conditions are appended in this order: log type, start time, end time, eventprocessed,
        // level, eventCode equals, starts with, ends with, contains, and task run id. Each one
        // adds exactly one parameter.
        final StringBuilder sqlBuilder = new StringBuilder(builder.deleteLogs ? selectGlobalRowIds : selectAll);
        final ArrayList<Object> list = new ArrayList<>();

        // Stays Long.MIN_VALUE unless a start bound is set; it decides below whether the span
        // decoration runs.
        long startTime = Long.MIN_VALUE;

        // The first condition gets " WHERE" and every later one gets " AND".
        String connector = " WHERE";
        if (builder.logType != LOG_TYPE_ALL)
        {
            sqlBuilder.append(connector);
            connector = " AND";
            sqlBuilder.append(" [synchLevel][logType] = ?");
            list.add(builder.logType);
        }

        if (builder.period != Period.ANY_TIME)
        {
            if (builder.period.getStartTime() != Long.MIN_VALUE)
            {
                sqlBuilder.append(connector);
                connector = " AND";
                sqlBuilder.append(" [creationTime][logCreationTime] >= ?");
                startTime = builder.period.getStartTime();
                list.add(new Timestamp(startTime));
            }

            if (builder.period.getEndTime() != Long.MAX_VALUE)
            {
                sqlBuilder.append(connector);
                connector = " AND";
                sqlBuilder.append(" [creationTime][logCreationTime] <= ?");
                // The end bound is floored to whole seconds before the comparison.
                list.add(new Timestamp(DateUtils.floorTimeToWholeSeconds(builder.period.getEndTime())));
            }
        }

        if (builder.eventProcessed > -1)
        {
            sqlBuilder.append(connector);
            connector = " AND";
            sqlBuilder.append(" eventprocessed = ?");
            list.add(builder.eventProcessed);
        }

        if (builder.logLevel != Level.ALL)
        {
            sqlBuilder.append(connector);
            connector = " AND";
            final String condition;
            // For a selection the range is levels >= the given level; for a deletion it is levels
            // <= the given level. The Level object itself is the parameter.
            if (builder.includeHigherOrLowerLogLevels)
                condition = (builder.deleteLogs ? " logLevel <= ?" : " logLevel >= ?");
            else
                condition = " logLevel = ?";
            sqlBuilder.append(condition);
            list.add(builder.logLevel);
        }

        if (builder.eventCodeEquals != null)
        {
            sqlBuilder.append(connector);
            connector = " AND";
            sqlBuilder.append(" eventCode = ?");
            list.add(builder.eventCodeEquals);
        }

        if (builder.eventCodeStartsWith != null)
        {
            sqlBuilder.append(connector);
            connector = " AND";
            sqlBuilder.append(" eventCode LIKE ?");
            // LIKE patterns: startsWith "Flow." gives "Flow.%", endsWith gives "%x", contains
            // gives "%x%".
            list.add(builder.eventCodeStartsWith + '%');
        }

        if (builder.eventCodeEndsWith != null)
        {
            sqlBuilder.append(connector);
            connector = " AND";
            sqlBuilder.append(" eventCode LIKE ?");
            list.add('%' + builder.eventCodeEndsWith);
        }

        if (builder.eventCodeContains != null)
        {
            sqlBuilder.append(connector);
            connector = " AND";
            sqlBuilder.append(" eventCode LIKE ?");
            list.add('%' + builder.eventCodeContains + '%');
        }

        if (builder.taskRunId != null)
        {
            sqlBuilder.append(connector);
            // Last condition, so the connector is not updated afterwards.
            sqlBuilder.append("  taskRunId=?");
            list.add(builder.taskRunId);
        }

        sqlBuilder.append(" ORDER BY [creationTime][logCreationTime] DESC ");

        // The span decoration is applied only when a start bound was added.
        this.sql = startTime == Long.MIN_VALUE? sqlBuilder.toString() : FewsSqlUtils.decorateSqlWithTimeSpan(sqlBuilder.toString(), startTime);
        this.parameters = Clasz.objects.newArrayFrom(list);

        // A limit of 0 or below means unlimited; for example, maxRowLimit(0) gives
        // Integer.MAX_VALUE and hasMaxRows() returns false.
        this.maxRows = builder.maxRowsLimit > 0? builder.maxRowsLimit : Integer.MAX_VALUE;
        this.fetchSize = 100;
        if (log.isDebugEnabled())
            debugSgl();
    }

    public String getSql()
    {
        return sql;
    }

    public Object[] getParameters()
    {
        return parameters;
    }

    /**
     * Called only when debug logging is on; it logs the SQL and then the parameter values, each
     * followed by ", ".
     */
    private void debugSgl()
    {
        log.debug(sql);
        final StringBuilder builder = new StringBuilder(parameters.length + 1);
        builder.append("sql parameters: ");
        for (int i = 0; i < parameters.length; i++)
        {
            builder.append(parameters[i].toString());
            builder.append(", ");
        }
        log.debug(builder.toString());
    }

    public int getMaxRows()
    {
        return maxRows;
    }

    public boolean hasMaxRows()
    {
        return maxRows != Integer.MAX_VALUE;
    }

    /**
     * FetchSize is amount of rows that will be read to heap on forwardOnly of result set.
     */
    public int getFetchSize()
    {
        return fetchSize;
    }

    public boolean hasFetchSize()
    {
        return fetchSize != Integer.MAX_VALUE;
    }
}
