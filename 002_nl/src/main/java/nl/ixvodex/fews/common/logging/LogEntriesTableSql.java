/*
 * Builds a parameterised SELECT on LogEntries from filters gathered in the nested Builder. It
 * returns full log rows, or only globalRowId when deletion mode is set. Each active filter appends
 * one condition, joined by WHERE and then AND, and adds its value to the parameters in the same
 * order as the placeholders. Rows are ordered newest first, and a lower time bound also passes the
 * SQL through FewsSqlUtils.decorateSqlWithTimeSpan. The bracketed name pairs stay in the SQL text
 * exactly as written.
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

import org.apache.log4j.Logger;

public class LogEntriesTableSql {
    /**
     * Passing this as the log type leaves out the logType condition.
     */
    public static final int LOG_TYPE_ALL = -1;
    private static final Logger log = Logger.getLogger(LogEntriesTableSql.class);
    public static final String selectGlobalRowIds = "SELECT globalRowId FROM LogEntries";
    public final static String selectAll = "SELECT logEntryId, taskRunId, moduleInstanceId, [synchLevel][logType], [creationTime][logCreationTime], logLevel, " +
        "eventCode, eventAcknowledged, eventProcessed" +
        "[, buildNumber]" +
        ", logMessage, expiryTime, [localModificationTime][localAvailableTime] FROM LogEntries";

    private final String sql;
    private final Object[] parameters;
    /**
     * Integer.MAX_VALUE stands for no limit, which is what hasMaxRows and hasFetchSize test for.
     */
    private int maxRows = Integer.MAX_VALUE;
    private int fetchSize = Integer.MAX_VALUE;

    private LogEntriesTableSql(Builder builder) {
        // Deletion mode selects only row ids, so the caller can delete those rows.
        StringBuilder sqlBuilder = new StringBuilder(builder.deleteLogs ? selectGlobalRowIds : selectAll);
        ArrayList<Object> parameters = new ArrayList<>();
        // Stays Long.MIN_VALUE unless a lower time bound is added, and that decides whether the
        // SQL is decorated.
        long startTime = Long.MIN_VALUE;

        // For example, log type 2 with event code "X" gives " WHERE [synchLevel][logType] = ? AND
        // eventCode = ?" with the parameters [2, "X"].
        String conj = " WHERE";
        if (builder.logType != LOG_TYPE_ALL) {
            sqlBuilder.append(conj);
            conj = " AND";
            sqlBuilder.append(" [synchLevel][logType] = ?");
            parameters.add(builder.logType);
        }

        // Compared by identity with ANY_TIME; an open start (Long.MIN_VALUE) or open end
        // (Long.MAX_VALUE) adds no condition.
        if (builder.period != Period.ANY_TIME) {
            if (builder.period.getStartTime() != Long.MIN_VALUE) {
                sqlBuilder.append(conj);
                conj = " AND";
                sqlBuilder.append(" [creationTime][logCreationTime] >= ?");
                startTime = builder.period.getStartTime();
                parameters.add(new Timestamp(startTime));
            }

            if (builder.period.getEndTime() != Long.MAX_VALUE) {
                sqlBuilder.append(conj);
                conj = " AND";
                sqlBuilder.append(" [creationTime][logCreationTime] <= ?");
                parameters.add(new Timestamp(DateUtils.floorTimeToWholeSeconds(builder.period.getEndTime())));
            }
        }

        // The default -1 turns this filter off; any value of 0 or more is matched exactly.
        if (builder.eventProcessed > -1) {
            sqlBuilder.append(conj);
            conj = " AND";
            sqlBuilder.append(" eventprocessed = ?");
            parameters.add(builder.eventProcessed);
        }

        if (builder.logLevel != Integer.MIN_VALUE) {
            sqlBuilder.append(conj);
            conj = " AND";
            String mod;
            // The range direction depends on the mode: with level 3, a select keeps levels 3 and
            // up, while deletion targets levels 3 and below.
            if (builder.includeHigherOrLowerLogLevels)
                mod = builder.deleteLogs ? " logLevel <= ?" : " logLevel >= ?";
            else
                mod = " logLevel = ?";
            sqlBuilder.append(mod);
            parameters.add(builder.logLevel);
        }

        if (builder.eventCodeEquals != null) {
            sqlBuilder.append(conj);
            conj = " AND";
            sqlBuilder.append(" eventCode = ?");
            parameters.add(builder.eventCodeEquals);
        }

        if (builder.eventCodeStartsWith != null) {
            sqlBuilder.append(conj);
            conj = " AND";
            sqlBuilder.append(" eventCode LIKE ?");
            // The stored code is used as a prefix pattern; the two conditions below build suffix
            // and substring patterns the same way.
            parameters.add(builder.eventCodeStartsWith + '%');
        }

        if (builder.eventCodeEndsWith != null) {
            sqlBuilder.append(conj);
            conj = " AND";
            sqlBuilder.append(" eventCode LIKE ?");
            parameters.add('%' + builder.eventCodeEndsWith);
        }

        if (builder.eventCodeContains != null) {
            sqlBuilder.append(conj);
            conj = " AND";
            sqlBuilder.append(" eventCode LIKE ?");
            parameters.add('%' + builder.eventCodeContains + '%');
        }

        // This is the last condition, so conj does not need updating.
        if (builder.taskRunId != null) {
            sqlBuilder.append(conj);
            sqlBuilder.append("  taskRunId=?");
            parameters.add(builder.taskRunId);
        }

        sqlBuilder.append(" ORDER BY [creationTime][logCreationTime] DESC ");

        // Only a query with a lower time bound is decorated, and it is given that start time.
        sql = startTime == Long.MIN_VALUE ? sqlBuilder.toString() :
            FewsSqlUtils.decorateSqlWithTimeSpan(sqlBuilder.toString(), startTime);

        this.parameters = Clasz.objects.newArrayFrom(parameters);

        // A limit of zero or less means unlimited: 0 becomes Integer.MAX_VALUE, while 500 stays
        // 500.
        maxRows = builder.maxRowsLimit> 0 ? builder.maxRowsLimit : Integer.MAX_VALUE;
        // Fixed at 100, so hasFetchSize is true for every built instance.
        fetchSize = 100;

        if (log.isDebugEnabled())
            debugSgl();
    }

    public String getSql() {
        return sql;
    }

    public Object[] getParameters() {
        return parameters;
    }

    /**
     * Called only when debug logging is on; it logs the SQL, then every parameter, each followed
     * by ", ".
     */
    private void debugSgl() {
        log.debug(sql);
        StringBuilder sb = new StringBuilder(parameters.length + 1);
        sb.append("sql parameters: ");
        for (int i = 0; i < parameters.length; i++) {
            sb.append(parameters[i].toString());
            sb.append(", ");
        }
        log.debug(sb.toString());
    }

    /**
     * Every default turns its filter off, and each setter returns this so calls can be chained.
     */
    public static class Builder {

        private boolean deleteLogs = false;
        private int logType = LOG_TYPE_ALL;
        private Period period = Period.ANY_TIME;
        private int logLevel = Integer.MIN_VALUE;
        private boolean includeHigherOrLowerLogLevels = false;
        private String eventCodeContains = null;
        private String eventCodeEquals = null;
        private String eventCodeStartsWith = null;
        private String eventCodeEndsWith = null;
        private String taskRunId = null;
        private int eventProcessed = -1;
        private int maxRowsLimit = Integer.MAX_VALUE;

        public Builder setLogDeletion(boolean deleteLogs) {
            this.deleteLogs = deleteLogs;
            return this;
        }

        public Builder logType(int logType) {
            this.logType = logType;
            return this;
        }

        public Builder period(Period period) {
            Arguments.require.notNull(period);
            // NEVER is rejected because no time window can match it.
            if (period == Period.NEVER)
                throw new IllegalArgumentException("period == Period.NEVER");
            this.period = period;
            return this;
        }

        public Builder logLevel(int logLevel, boolean includeHigherOrLowerLogLevels) {
            this.logLevel = logLevel;
            this.includeHigherOrLowerLogLevels = includeHigherOrLowerLogLevels;
            return this;
        }

        /**
         * This variant leaves includeHigherOrLowerLogLevels as it was, false unless set before, so
         * the level is matched exactly.
         */
        public Builder logLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder eventCodeContains(String eventCode) {
            // Values pass through TextUtils.trimToNull, and a stored null leaves this condition
            // out.
            this.eventCodeContains = TextUtils.trimToNull(eventCode);
            return this;
        }

        public Builder eventCodeStartsWith(String eventCode) {
            this.eventCodeStartsWith = TextUtils.trimToNull(eventCode);
            return this;
        }

        public Builder eventCodeEndsWith(String eventCode) {
            this.eventCodeEndsWith = TextUtils.trimToNull(eventCode);
            return this;
        }

        public Builder eventCodeEquals(String eventCode) {
            this.eventCodeEquals = TextUtils.trimToNull(eventCode);
            return this;
        }

        public Builder taskRunId(String taskRunId) {
            this.taskRunId = TextUtils.trimToNull(taskRunId);
            return this;
        }

        public Builder eventProcessed(int en) {
            this.eventProcessed = en;
            return this;
        }

        public Builder maxRowLimit(int maxRowsLimit) {
            this.maxRowsLimit = maxRowsLimit;
            return this;
        }

        public LogEntriesTableSql build() {
            return new LogEntriesTableSql(this);
        }

        /**
         * Only the first '*' decides: "ABC" is an exact match, "*ABC" ends with "ABC", "ABC*"
         * starts with "ABC", "A*C" throws, and "*AB*" ends with "AB*".
         */
        public void setEventCodeWithWildCard(String eventCode) {
            int wildcardIndex = eventCode.indexOf('*');
            if (wildcardIndex == -1)
                eventCodeEquals(eventCode);
            else if (wildcardIndex == 0)
                eventCodeEndsWith(eventCode.substring(1));
            else if (wildcardIndex == eventCode.length() - 1)
                eventCodeStartsWith(eventCode.substring(0, eventCode.length() - 1));
            else
                throw new UnsupportedOperationException("Unsupported wildcard in eventcode " + eventCode);
        }
    }

    public int getMaxRows() {
        return maxRows;
    }

    public boolean hasMaxRows() {
        return maxRows != Integer.MAX_VALUE;
    }

    public int getFetchSize() {
        return fetchSize;
    }

    public boolean hasFetchSize() {
        return fetchSize != Integer.MAX_VALUE;
    }
}
