/*
 * Builds a parameterized SELECT over the LogEntries table from the filters collected in its
 * Builder. It returns either full rows or only globalRowId values when the query is meant for
 * deletion. Each filter that is set appends one condition with its parameter, joined by WHERE and
 * then AND, and rows are ordered newest first. Bracketed column tokens are written as they are.
 * When a start time is set, the finished SQL passes through FewsSqlUtils.decorateSqlWithTimeSpan.
 * The built object also carries a row limit and a fetch size for the caller.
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

public class LogEntriesTableSql {
  /**
   * Marks that no log type condition is added.
   */
  public final static int LOG_TYPE_ALL = -1;
  private static final Logger log = LogManager.getLogger();

  public static final String selectGlobalRowIds = "SELECT globalRowId FROM LogEntries";
  public static final String selectAll = "SELECT " +
      "logEntryId, " +
      "taskRunId, " +
      "moduleInstanceId, " +
      "[synchLevel][logType], " +
      "[creationTime][logCreationTime], " +
      "logLevel, " +
      "eventCode, " +
      "eventAcknowledged, " +
      "eventProcessed" +
      "[, buildNumber], " +
      "logMessage, " +
      "expiryTime " +
      "FROM LogEntries";
  private final String sql;
  private final Object[] parameters;
  private int maxRows = Integer.MAX_VALUE;
  private int fetchSize = Integer.MAX_VALUE;

  /**
   * concatterString starts as " WHERE" and becomes " AND" after the first condition, so parameters
   * stay in the same order as the placeholders. For example, logType 2 with eventCodeEquals "A.B"
   * gives "... FROM LogEntries WHERE [synchLevel][logType] = ? AND eventCode = ? ORDER BY ..."
   * with parameters [2, "A.B"].
   */
  private LogEntriesTableSql(Builder builder) {
    StringBuilder sql = new StringBuilder(builder.deleteLogs ? selectGlobalRowIds : selectAll);
    ArrayList<Object> parameters = new ArrayList<>();
    long startTime = Long.MIN_VALUE;
    String concatterString = " WHERE";
    if (builder.logType != LOG_TYPE_ALL) {
      sql.append(concatterString);
      concatterString = " AND";
      sql.append(" [synchLevel][logType] = ?");
      parameters.add(builder.logType);
    }
    // A bound equal to Long.MIN_VALUE or Long.MAX_VALUE counts as open, so one period can add one,
    // both or neither time condition.
    if (builder.period != Period.ANY_TIME) {
      if (builder.period.getStartTime() != Long.MIN_VALUE) {
        sql.append(concatterString);
        concatterString = " AND";
        sql.append(" [creationTime][logCreationTime] >= ?");
        // Remembered so that only queries with a lower time bound are decorated with the time
        // span.
        startTime = builder.period.getStartTime();
        parameters.add(new Timestamp(startTime));
      }
      if (builder.period.getEndTime() != Long.MAX_VALUE) {
        sql.append(concatterString);
        concatterString = " AND";
        sql.append(" [creationTime][logCreationTime] <= ?");
        // The end bound is floored to whole seconds before it is compared.
        parameters.add(new Timestamp(DateUtils.floorTimeToWholeSeconds(builder.period.getEndTime())));
      }
    }
    if (builder.eventProcessed > -1) {
      sql.append(concatterString);
      concatterString = " AND";
      sql.append(" eventprocessed = ?");
      parameters.add(builder.eventProcessed);
    }
    if (builder.logLevel != Level.ALL) {
      sql.append(concatterString);
      concatterString = " AND";
      String equation;
      // When the flag is set, a deletion matches the given level and lower values, and a select
      // matches it and higher values; the Level object itself is the parameter.
      if (builder.includeHigherOrLowerLogLevels)
        equation = builder.deleteLogs ? " logLevel <= ?" : " logLevel >= ?";
      else
        equation = " logLevel = ?";
      sql.append(equation);
      parameters.add(builder.logLevel);
    }
    if (builder.eventCodeEquals != null) {
      sql.append(concatterString);
      concatterString = " AND";
      sql.append(" eventCode = ?");
      parameters.add(builder.eventCodeEquals);
    }
    if (builder.eventCodeStartsWith != null) {
      sql.append(concatterString);
      concatterString = " AND";
      sql.append(" eventCode LIKE ?");
      // "Task" becomes the pattern "Task%"; the two blocks below build "%x" and "%x%" the same
      // way.
      parameters.add(builder.eventCodeStartsWith + "%");
    }
    if (builder.eventCodeEndsWith != null) {
      sql.append(concatterString);
      concatterString = " AND";
      sql.append(" eventCode LIKE ?");
      parameters.add("%" + builder.eventCodeEndsWith);
    }
    if (builder.eventCodeContains != null) {
      sql.append(concatterString);
      concatterString = " AND";
      sql.append(" eventCode LIKE ?");
      parameters.add("%" + builder.eventCodeContains + "%");
    }
    if (builder.taskRunId != null) {
      sql.append(concatterString);
      sql.append("  taskRunId=?");
      parameters.add(builder.taskRunId);
    }

    sql.append(" ORDER BY [creationTime][logCreationTime] DESC ");
    // startTime keeps Long.MIN_VALUE unless the period set a start.
    this.sql = startTime == Long.MIN_VALUE ? sql.toString() : FewsSqlUtils.decorateSqlWithTimeSpan(sql.toString(), startTime);
    this.parameters = Clasz.objects.newArrayFrom(parameters);
    // A limit of zero or less means no row limit; the fetch size is 100 for every built query.
    this.maxRows = builder.maxRowsLimit > 0 ? builder.maxRowsLimit : Integer.MAX_VALUE;
    this.fetchSize = 100;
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
   * Runs only with debug logging on; it logs the SQL, then each parameter followed by ", ".
   */
  private void debugSgl() {
    log.debug(sql);
    StringBuilder parametersString = new StringBuilder(parameters.length + 1);
    parametersString.append("sql parameters: ");
    for (int i = 0; i < parameters.length; i++) {
      parametersString.append(parameters[i].toString());
      parametersString.append((", "));
    }
    log.debug(parametersString.toString());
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

  /**
   * Every default means that no condition is added for that filter.
   */
  public static class Builder {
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

    /**
     * Null and Period.NEVER are rejected; Period.ANY_TIME adds no time condition.
     */
    public Builder period(Period period) {
      Arguments.require.notNull(period);
      if (period == Period.NEVER)
        throw new IllegalArgumentException("period == Period.NEVER");
      this.period = period;
      return this;
    }

    public Builder logLevel(Level logLevel, boolean includeHigherOrLowerLogLevels) {
      this.logLevel = logLevel;
      this.includeHigherOrLowerLogLevels = includeHigherOrLowerLogLevels;
      return this;
    }

    public Builder logLevel(Level logLevel) {
      this.logLevel = logLevel;
      return this;
    }

    /**
     * These event code setters run the value through TextUtils.trimToNull, and a null result
     * removes that filter.
     */
    public Builder eventCodeContains(String eventCode) {
      eventCodeContains = TextUtils.trimToNull(eventCode);
      return this;
    }

    public Builder eventCodeStartsWith(String eventCode) {
      eventCodeStartsWith = TextUtils.trimToNull(eventCode);
      return this;
    }

    public Builder eventCodeEndsWith(String eventCode) {
      eventCodeEndsWith = TextUtils.trimToNull(eventCode);
      return this;
    }

    public Builder eventCodeEquals(String eventCode) {
      eventCodeEquals = TextUtils.trimToNull(eventCode);
      return this;
    }

    public Builder taskRunId(String taskRunId) {
      this.taskRunId = TextUtils.trimToNull(taskRunId);
      return this;
    }

    /**
     * A negative value means no eventprocessed condition.
     */
    public Builder eventProcessed(int eventProcessed) {
      this.eventProcessed = eventProcessed;
      return this;
    }

    /**
     * Values of zero or less later become an unlimited row count.
     */
    public Builder maxRowLimit(int maxRowsLimit) {
      this.maxRowsLimit = maxRowsLimit;
      return this;
    }

    public LogEntriesTableSql build() {
      return new LogEntriesTableSql(this);
    }

    /**
     * Only the first '*' is looked at, in the same positions getEventCode accepts: "*.Error"
     * becomes ends-with ".Error", "Task.*" becomes starts-with "Task.", no '*' means equals, and
     * "A*B" throws.
     */
    public void setEventCodeWithWildCard(String eventCode) {
      int i = eventCode.indexOf('*');
      if (i == -1)
        eventCodeEquals(eventCode);
      else if (i == 0)              // wildcard at start
        eventCodeEndsWith(eventCode.substring(1));
      else if (i == eventCode.length() - 1)    // wildcard at end
        eventCodeStartsWith(eventCode.substring(0, eventCode.length() - 1));
      else
        throw new UnsupportedOperationException("Unsupported wildcard in eventcode " + eventCode);
    }
  }
}
