/*
 * Builds parameterised SQL text for log-entry lookups together with the list of bound values,
 * where the list order must match the order of the '?' markers. composeSql fills both a row query
 * and a count query that share the FROM and WHERE clauses. composeSqlPlus and composePrtfSql fill
 * only the row query. Each compose method clears the previous state first. A caller reads getSql,
 * getCountSql and getSqlArgs afterwards, and should check getLastError for composeSql.
 */
package nl.ixvodex.fews.gui.plugin.systemmonitor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.castor.LogEventConstraintComplexType;
import nl.ixvodex.fews.common.logging.LogEntriesTable;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeUnit;

import org.apache.logging.log4j.Level;

public class LogBrowserSimpleQuery {
    public static String LOGLEVEL_UNACKNOWLEDGED = "LOG_UNACKNOWLEDGED";
    /**
     * Used as the TOP(n) limit in composeSql and composeSqlPlus, and not in composePrtfSql.
     */
    private int maxRows     = 50;
    private StringBuilder sql      = new StringBuilder(16);
    private StringBuilder countSql = new StringBuilder(16);
    private List<Object> sqlArgs = new ArrayList<Object>();
    private String lastError = null;
    public static final char[] PROHIBITED_CHARACTERS = new char[]{'\''};



    /**
     * Values outside 1 to 999998 are ignored and the previous limit is kept.
     */
    public void setMaxRows(int maxRows) {
        if (maxRows > 0 && maxRows < 999999)
            this.maxRows = maxRows;
    }
    public int getMaxRows() {
        return maxRows;
    }

    public String getSql() {
        return sql.toString();
    }
    public String getCountSql() {
        return countSql.toString();
    }
    public List<Object> getSqlArgs() {
        return sqlArgs;
    }
    public String getLastError() {
        return lastError;
    }

    /**
     * Arguments are added in marker order: from, to, the taskRunId pattern when present, log type
     * 5, the minimum level, the event code pattern when present, and the message pattern when
     * present.
     */
    public void composeSql(boolean synchronised, String logLevel, String eventCode, String message, String taskRunId,
                           long endTime, String timeSpan, int timeSpanValue, Period currentPeriod, boolean longVarcharSupport,
                           boolean warningLevelSupported) {
        // clear first
        clearSql();
        // compose
        this.sql.append("SELECT TOP(");
        sql.append(maxRows);
        sql.append(") logLevel, [creationTime][logCreationTime], eventCode, logMessage, taskRunId, eventAcknowledged, logEntryId[, buildNumber]");
        this.countSql.append("SELECT COUNT(1)");

        // append writes to both builders, so the count query gets the same filters. The SELECT
        // list and the ORDER BY go only to the row query.
        this.append(" FROM LogEntries WHERE [creationTime][logCreationTime] >= ? AND [creationTime][logCreationTime] <= ?");

        if (!taskRunId.isEmpty())
            this.append(" AND taskRunId LIKE ?");

        // The window ends one minute after endTime but no later than the current period's end. For
        // example, an endTime of 10:00 with a span of two hours gives 10:01 as the end and 08:01
        // as the start, provided both fall within the period.
        Timestamp to = new Timestamp(Math.min(endTime + 60000, currentPeriod.getEndTime()));
        long timeSpanMillis = createTimeSpanFromUnitAndMultiplier(timeSpan, timeSpanValue);
        // A span that is zero or cannot be resolved stops composition and sets lastError, leaving
        // the text partly built and no arguments added.
        if (timeSpanMillis <= 0) {
            lastError = Messages.get("LogBrowserSimpleQuery.0");
            return;
        }
        Timestamp from = new Timestamp(Math.max(to.getTime() - timeSpanMillis, currentPeriod.getStartTime()));

        lastError = null;

        this.sqlArgs.add(from);
        this.sqlArgs.add(to);
        if (!taskRunId.isEmpty()) {
            this.sqlArgs.add("%" + taskRunId +"%");
        }

        if (synchronised) {
            this.append(" AND [synchLevel ][logType] = ?");
            sqlArgs.add(5);
        } else {
            this.append(" AND [synchLevel][logType] <> ?");
            sqlArgs.add(5);
        }

        String textFieldFromString = eventCode;

        // The unacknowledged choice sets the minimum level to WARN when warning levels are
        // supported, otherwise to ERROR. It also keeps only entries whose eventAcknowledged is
        // below 1 or null.
        if(logLevel.equalsIgnoreCase(LOGLEVEL_UNACKNOWLEDGED)) {
            this.append(" AND logLevel >= ? AND (eventAcknowledged < 1 OR eventAcknowledged Is Null)");
            if (warningLevelSupported)
                sqlArgs.add(LogEntriesTable.toIntLevel(Level.WARN));
            else
                sqlArgs.add(LogEntriesTable.toIntLevel(Level.ERROR));
        }
        else{
            this.append(" AND logLevel >= ?");
            sqlArgs.add(LogBrowserUtil.convertLOGLEVELNameToValue(logLevel));
        }

        if (TextUtils.trimToNull(textFieldFromString) != null) {
            this.append(" AND eventCode LIKE ?");
            sqlArgs.add("%" + textFieldFromString + "%");
        }

        // A message that is null, blank, or blank after apostrophes are removed adds no filter.
        // For example, "'" gives no filter.
        String validText = validateText(message);

        if(validText != null) {
            if(longVarcharSupport) {
                this.append(" AND logMessage LIKE CAST(? AS LONG VARCHAR)");
            }
            else {
                this.append(" AND logMessage LIKE ?");
            }
            sqlArgs.add("%" + validText + "%");
        }

        sql.append(" ORDER BY [creationTime][logCreationTime] DESC, eventCode DESC");
    }

    private void append(String string) {
        sql.append(string);
        countSql.append(string);
    }

    /**
     * Builds no count query. Because AND binds tighter than OR, entries with log type 5 and an
     * event code containing "Manual." match at any time. All other entries must fall in the time
     * window, meet the level and match one of the constraints.
     */
    public void composeSqlPlus(String selectedLogLevel, LogEventConstraintComplexType[] eventCodes, Period periodFilter, Period currentPeriod, boolean longVarcharSupport) {
        // clear first
        clearSql();
        // compose
        sql.append("SELECT TOP(");
        sql.append(maxRows);
        sql.append(") logLevel, [creationTime][logCreationTime], expiryTime, eventCode, logMessage, taskRunId, eventAcknowledged, logEntryId[, globalRowId][, buildNumber]");
        sql.append(" FROM LogEntries");
        sql.append(" WHERE [synchLevel][logType] = ? AND eventCode LIKE ?");
        sql.append(" OR" + " ([creationTime][logCreationTime] >= ? AND [creationTime][logCreationTime] <= ?");

        // The window is the overlap of periodFilter and currentPeriod.
        Timestamp to = new Timestamp(Math.min(periodFilter.getEndTime(), currentPeriod.getEndTime()));
        Timestamp from = new Timestamp(Math.max(periodFilter.getStartTime(), currentPeriod.getStartTime()));

        lastError = null;
        sqlArgs.add(5);
        sqlArgs.add("%Manual.%");

        sqlArgs.add(from);
        sqlArgs.add(to);

        lastError = null;
        sql.append("  AND logLevel >= ?");
        sqlArgs.add(LogBrowserUtil.convertLOGLEVELNameToValue(selectedLogLevel));

        if (eventCodes.length > 0) {
            sql.append(" AND (");

            // Each constraint becomes an event code LIKE, a message LIKE, or both joined by AND.
            // The constraints are joined by OR inside one group, which also closes the time-window
            // parenthesis.
            for (int i = 0; i < eventCodes.length; i++) {
                String eventCode = TextUtils.trimToNull(eventCodes[i].getEventCode());
                String message = TextUtils.trimToNull(eventCodes[i].getMessageText());

                if (eventCode != null) {
                    sql.append("eventCode LIKE ?");

                    sqlArgs.add("%" + eventCode + "%");
                }
                if (message != null) {
                    if (eventCode != null)
                        sql.append(" AND ");
                    if(longVarcharSupport) {
                        sql.append("logMessage LIKE CAST(? AS LONG VARCHAR)");
                    }
                    else {
                        sql.append("logMessage LIKE ?");
                    }
                    sqlArgs.add("%" + message + "%");
                }
                if (i < eventCodes.length-1)
                    sql.append(" OR ");
            }
            sql.append(" ) )");
        }
        else {
            // With no constraints, the group falls back to the "Manual." event code pattern and
            // closes the open parenthesis.
            sql.append(" AND eventCode LIKE ? )");
            sqlArgs.add("%Manual.%");
        }

        sql.append(" ORDER BY [creationTime][logCreationTime] DESC");
    }

    /**
     * Selects every entry of one task run with no row limit and no ordering. The single argument
     * is the descriptor id.
     */
    public void composePrtfSql(final TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNull(taskRunDescriptor);
        clearSql();

        sql.append("SELECT logLevel, [creationTime][logCreationTime], eventCode, logMessage, taskRunId, eventAcknowledged, logEntryId[, buildNumber]");
        sql.append(" FROM LogEntries");
        sql.append(" WHERE taskRunId = ?");

        sqlArgs.add(taskRunDescriptor.getId());
    }

    public void clearSql() {
        sql.setLength(0);
        countSql.setLength(0);
        sqlArgs.clear();
        lastError = null;
    }


    /**
     * Multiplies the unit's milliseconds by the value. For example, a unit of 60000 ms with a
     * value of 5 gives 300000. It returns 0 for a value of zero or less, or for a unit
     * TimeUnit.get does not resolve.
     */
    private long createTimeSpanFromUnitAndMultiplier(String timeSpanUnit, int timeSpanValue) {
        long multiplier = 0;
        if (timeSpanValue > 0) {
            TimeUnit timeUnit = TimeUnit.get(timeSpanUnit);
            if (timeUnit != null)
                multiplier = timeUnit.getMillis() * timeSpanValue;
        }
        return multiplier;
    }

    private String validateText(String str) {
        if (str == null) return null;
        if (str.trim().length() < 1) return null;
        str = TextUtils.removeCharacters(str, PROHIBITED_CHARACTERS);
        if(str.trim().length() < 1) return null;
        return str;
    }

}
