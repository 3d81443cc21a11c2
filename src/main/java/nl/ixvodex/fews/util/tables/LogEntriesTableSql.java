/*
 * Turns filter settings collected in a Builder into a SELECT on LogEntries plus a matching
 * parameter array. The constructor appends one clause for each filter that differs from its
 * sentinel default. The first clause is joined with WHERE and the rest with AND, and each bound
 * value is added in the same order as its placeholder. Callers read the finished statement and
 * values through getSql and getParameters.
 */
package nl.ixvodex.fews.util.tables;

import java.sql.Timestamp;
import java.util.ArrayList;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class LogEntriesTableSql {

	private static final Logger log = Logger.getLogger(LogEntriesTableSql.class);

	/**
	 * Sentinel for logType meaning that no logType clause is added.
	 */
	public static final int LOG_TYPE_ALL = -1;

	public static final String selectAll =
			"SELECT logEntryId, taskRunId, moduleInstanceId, logType, logCreationTime, logLevel, eventCode," +
					" eventAcknowledged, eventProcessed, logMessage, expiryTime, localAvailableTime" +
					" FROM LogEntries";

	private final String sql;
	private final Object[] parameters;

	private LogEntriesTableSql(Builder builder) {
		// prepare sql statement and parameters
		StringBuilder sqlRes = new StringBuilder(selectAll);
		ArrayList<Object> parRes = new ArrayList<Object>();
		// Switches to AND once the first clause has been written. For example, logType 3 with
		// event code "X" gives "... FROM LogEntries WHERE logType = ? AND eventCode LIKE ?" with
		// parameters 3 and "%X%".
		String whereOrAnd = " WHERE";

		// logType clause
		if (builder.logType != LOG_TYPE_ALL) {
			sqlRes.append(whereOrAnd);
			whereOrAnd = " AND";
			sqlRes.append(" logType = ?");
			parRes.add(builder.logType);
		}

		// period clause
		if (builder.period != Period.ANY_TIME) {
			// add start time clause if there is one
			if (builder.period.getStartTime() != Long.MIN_VALUE) {
				// A start of Long.MIN_VALUE or an end of Long.MAX_VALUE marks an open bound, so a
				// half-open period yields only one time clause.
				sqlRes.append(whereOrAnd); whereOrAnd = " AND";
				sqlRes.append(" logCreationTime >= ?");
				// The start is rounded and the end floored to whole seconds before each is bound
				// as a timestamp.
				parRes.add(new Timestamp(DateUtils.roundTimeToWholeSeconds(builder.period.getStartTime())));
			}

			// add end time clause if there is one
			if (builder.period.getEndTime() != Long.MAX_VALUE) {
				sqlRes.append(whereOrAnd); whereOrAnd = " AND";
				sqlRes.append(" logCreationTime <= ?");
				parRes.add(new Timestamp(DateUtils.floorTimeToWholeSeconds(builder.period.getEndTime())));
			}
		}

		// log level clause
		if (builder.logLevel != Integer.MIN_VALUE) {
			sqlRes.append(whereOrAnd); whereOrAnd = " AND";
			String logLevelClause;
			if (builder.includeHigherLogLevels) {
				logLevelClause = " logLevel >= ?";
			}
			else {
				logLevelClause = " logLevel = ?";
			}
			sqlRes.append(logLevelClause);
			parRes.add(builder.logLevel);
		}

		// event code clause
		if (builder.eventCode != null) {
			sqlRes.append(whereOrAnd); whereOrAnd = " AND";
			sqlRes.append(" eventCode LIKE ?");
			// Wrapping the value in % makes this a substring match on the event code.
			parRes.add('%' + builder.eventCode + '%');
		}

		// taskRunId clause
		if (builder.taskRunId != null) {
			// This is the last clause, so whereOrAnd does not need to advance.
			sqlRes.append(whereOrAnd);
			sqlRes.append("  taskRunId=?");
			parRes.add(builder.taskRunId);
		}

		this.sql = sqlRes.toString();
		this.parameters = parRes.toArray(new Object[parRes.size()]);

		if (log.isDebugEnabled()) {
			debugSgl();
		}
	}

	public String getSql() {
		return sql;
	}

	public Object[] getParameters() {
		return parameters;
	}

	private void debugSgl() {
		log.debug(sql);
		StringBuilder buffer = new StringBuilder(parameters.length + 1);
		buffer.append("sql parameters: ");
		for (int i = 0; i < parameters.length; i++) {
			buffer.append(parameters[i].toString()).append(", ");
		}
		log.debug(buffer.toString());
	}

	public static class Builder {

		private int logType = LOG_TYPE_ALL;
		private Period period = Period.ANY_TIME;
		/**
		 * Integer.MIN_VALUE means no log level filter; includeHigherLogLevels turns the equality
		 * test into an at-least test.
		 */
		private int logLevel = Integer.MIN_VALUE;
		private boolean includeHigherLogLevels = false;
		private String eventCode = null;
		private String taskRunId = null;

		public Builder logType(int logType) {
			this.logType = logType;
			return this;
		}

		public Builder period(Period period) {
			if (period == null) { throw new IllegalArgumentException("period == null"); }
			// NEVER is rejected, while ANY_TIME, the default, leaves out the time clauses.
			if (period == Period.NEVER) { throw new IllegalArgumentException("period == Period.NEVER"); }
			this.period = period;
			return this;
		}

		public Builder logLevel(int logLevel, boolean includeHigherLogLevels) {
			this.logLevel = logLevel;
			this.includeHigherLogLevels = includeHigherLogLevels;
			return this;
		}

		/**
		 * Keeps whatever includeHigherLogLevels was set before, which is false by default.
		 */
		public Builder logLevel(int logLevel) {
			this.logLevel = logLevel;
			return this;
		}

		public Builder eventCode(String eventCode) {
			// The trimmed value is stored, and a null result leaves the event code clause out.
			this.eventCode = TextUtils.trimToNull(eventCode);
			return this;
		}

		public Builder taskRunId(String taskRunId) {
			this.taskRunId = TextUtils.trimToNull(taskRunId);
			return this;
		}

		public LogEntriesTableSql build() {
			return new LogEntriesTableSql(this);
		}
	}

}
