/*
 * Rewrites each SQL statement for its connection's database before it runs. apply checks the
 * text's prefix and then passes it through unchanged, rewrites Firebird sequence calls, refuses
 * deletes from TableLocalModificationTimes, extends INSERT column lists, adds a modification-time
 * assignment to UPDATEs, or applies a SQL Server or TOP-clause tweak. The static flags are shared
 * by every instance. The per-instance caches for the modification-time fragment and the SQL Server
 * check are filled on first use and never reset, so one instance should serve connections to a
 * single database. Added columns and assignments are emitted as square-bracketed groups that this
 * code does not resolve itself.
 */
package nl.ixvodex.fews.common.sql;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Timestamp;

import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.firebird.FirebirdExtendedConnection;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedConnection;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedConnection;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiFunction;

/**
 * FewsSqlPreprocessor
 * 
 * Function that manipulates the SQL statement before execution:
 * <ul>
 * <li>Ensures that UPDATE statements increment the modification time
 * <li>Ensures that rows in TableLocalModificationTimes can only be deleted if
 * allowDeletingTableLocalModificationTimes is true
 * <li>Adds the creation and modification time columns to the INSERT statements
 * </ul>
 */
public class FewsSqlPreprocessor implements BiFunction<ExtendedConnection, String, String, Exception>
{
	/** Cached modification time assignment for the database of the connection */
	private String updateModificationTimeSql = null;
	/**
	 * When true, old archive names (localAvailableTime, logCreationTime, logType) in INSERT and
	 * UPDATE statements are mapped to current columns, and one exact LogEntries SELECT is
	 * rewritten.
	 */
	private static boolean enableObsoleteArchiveImport = false;
	/**
	 * When true, apply returns every statement unchanged, which also skips the
	 * TableLocalModificationTimes delete guard.
	 */
	private static boolean disableTouchTableModificationTimes = false;
	private static boolean allowDeletingTableLocalModificationTimes = false;
	/**
	 * Null until the first check made through a vjdbc connection, then holds that answer for this
	 * instance.
	 */
	private Boolean microsoftSqlServer = null;
	
	public static boolean isTouchTableModificationTimesDisabled()
	{
		return disableTouchTableModificationTimes;
	}
	
	public static void setDisableTouchTableModificationTimes(boolean flag)
	{
		disableTouchTableModificationTimes = flag;
	}

	/**
	 * Returns the same field as isTouchTableModificationTimesDisabled.
	 */
	public static boolean isDisableTouchTableModificationTimes()
	{
		return disableTouchTableModificationTimes;
	}

	public static void setEnableObsoleteArchiveImport(boolean flag)
	{
		enableObsoleteArchiveImport = flag;
	}

	static void setAllowDeletingTableLocalModificationTimes(boolean flag)
	{
		allowDeletingTableLocalModificationTimes = flag;
	}

	/**
	 * Picks a SET fragment that makes modificationTime strictly increase: the larger of the bound
	 * time and the old value plus one millisecond. For example, an old value of 10:00:00.000 and a
	 * bound 09:59:59.000 give 10:00:00.001. The SQL Server form has two placeholders, so the time
	 * must be bound twice. Derby needs ENSURE_LATER registered first. Derby and Firebird match by
	 * prefix, the rest by exact name, and any other product throws RuntimeException.
	 */
	private static String getUpdateModificationTimeSql(ExtendedConnection connection) throws SQLException
	{
		String databaseProductName = connection.getMetaData().getDatabaseProductName();

		if (databaseProductName.startsWith("Apache Derby"))
			return "modificationTime = ENSURE_LATER(?, modificationTime)";

		if (databaseProductName.startsWith("Firebird"))
			return "modificationTime = MAXVALUE(?,  DATEADD (1 MILLISECOND TO modificationTime))";

		if (databaseProductName.equals("HSQL Database Engine"))
			return "modificationTime = GREATEST(?, DATEADD('millisecond', 1, modificationTime))";

		if (databaseProductName.equals("Oracle"))
			return "modificationTime = GREATEST(?, modificationTime + INTERVAL '0.001' SECOND)";

		if (databaseProductName.equals("PostgreSQL"))
			return "modificationTime = GREATEST(?, modificationTime + INTERVAL '1 MILLISECOND')";

		if (databaseProductName.equals("Microsoft SQL Server"))
			return "modificationTime = IIF(modificationTime < ?, ?, DATEADD(millisecond, 1, modificationTime))";

		throw new RuntimeException("Unsupported database " + databaseProductName);
	}

	/**
	 * The drop comes first, and its failure is ignored, so that calling this again still succeeds.
	 * It must run before Derby UPDATEs use the fragment from getUpdateModificationTimeSql.
	 */
	public static void registerDerbyEnsureLaterFunction(ExtendedConnection connection) throws SQLException
	{
		try
		{
			connection.commit("DROP FUNCTION ENSURE_LATER");
		}
		catch (SQLException e)
		{
			// Ignore
		}

		connection.commit("CREATE FUNCTION ENSURE_LATER(newTime TIMESTAMP, existingTime TIMESTAMP) RETURNS TIMESTAMP " +
								"PARAMETER STYLE JAVA NO SQL LANGUAGE JAVA EXTERNAL NAME '" + FewsSqlPreprocessor.class.getName() + ".ensureLater'");
	}

	/**
	 * Java body behind Derby's ENSURE_LATER. When the times are equal or newTime is earlier, it
	 * returns existingTime plus one millisecond, e.g. 1000 and 1000 give 1001.
	 */
	public static Timestamp ensureLater(Timestamp newTime, Timestamp existingTime)
	{
		return newTime.getTime() > existingTime.getTime() ? newTime : new Timestamp(existingTime.getTime() + 1);
	}

	@Override
	public String apply(ExtendedConnection connection, String sql) throws SQLException
	{
		if (disableTouchTableModificationTimes)
			return sql;
			
		// Check for rowId generator statement 
		if (connection instanceof FirebirdExtendedConnection && sql.startsWith("SELECT NEXT VALUE FOR "))
		{
			String find = "SELECT NEXT VALUE FOR ";
			// The sequence name is everything after the prefix, including any trailing text.
			String sequenceName = sql.substring(find.length());
			
			// The global row id sequence is incremented by 100 at once
			if (sequenceName.equalsIgnoreCase("globalRowIdSequence"))
				return "SELECT GEN_ID(" + sequenceName + ", 100) FROM RDB$DATABASE";
			else
				return sql;
		}

		// Check for value block statement 
		if (connection instanceof FirebirdExtendedConnection && sql.startsWith("SELECT NEXT ") && sql.contains("VALUES FOR"))
		{
			// For "SELECT NEXT 5 VALUES FOR globalRowIdSequence", startIndex is 12, countString is
			// "5" and count becomes 500, giving "SELECT GEN_ID(globalRowIdSequence, 500) FROM
			// RDB$DATABASE". A non-numeric count throws NumberFormatException.
			String find = "SELECT NEXT ";
			int startIndex = find.length();
			
			find = "VALUES FOR ";
			int endIndex= sql.indexOf(find);
			String sequenceName = sql.substring(endIndex + find.length());
			
			String countString = sql.substring(startIndex, endIndex).trim();
			int count = Integer.parseInt(countString);
			
			// The global row id sequence reserves 100 times the requested block
			if (sequenceName.equalsIgnoreCase("globalRowIdSequence"))
				count *= 100;
			
			return "SELECT GEN_ID(" + sequenceName + ", " + count + ") FROM RDB$DATABASE";
		}

		// This match ignores case, unlike the prefix checks below, and it runs before INSERT and
		// UPDATE handling.
		if (!allowDeletingTableLocalModificationTimes && TextUtils.startsWithIgnoreCase(sql, "DELETE FROM TableLocalModificationTimes"))
			throw new SQLException("PROGRAM ERROR. Rows in TableLocalModificationTimes can not be deleted");

		// These statements are passed through unchanged
		if (sql.startsWith("UPDATE DatabaseCreateTime SET creationTime = ?"))
			return sql;
		
		if (sql.startsWith("UPDATE LastIssuedTimestamp"))
			return sql;
		
		// INSERT is checked before UPDATE, so an INSERT never reaches applyUpdate.
		if (sql.startsWith("INSERT"))
			return applyInsert(sql);
		
		// An UPDATE ending with this bracketed local-time assignment is left untouched.
		if (sql.startsWith("UPDATE") && !sql.endsWith("SET [localModificationTime][localAvailableTime]=? WHERE [localModificationTime][localAvailableTime]=?"))
			return applyUpdate(connection, sql);
		
		// Only this exact text is rewritten; any difference in spacing or case passes through.
		if (enableObsoleteArchiveImport && sql.equals("SELECT logCreationTime FROM LogEntries WHERE taskRunId = ? AND logEntryId = ?"))
			return "SELECT creationTime FROM LogEntries WHERE taskRunId = ? AND logEntryId = ?";
		
		// May throw SQLRecoverableException when the metadata or product name of a vjdbc
		// connection is unavailable.
		if (isMicrosoftSqlServer(connection))
		{
			// Force a recompile of the query plan on execution
			if (sql.startsWith("SELECT ") && "LogEntries".equals(SqlUtils.getSqlStatementTableName(sql)))
				return sql + " OPTION(RECOMPILE)";
			
			if (sql.contains("#rows=") && sql.contains("BETWEEN"))
				return sql + " OPTION(RECOMPILE)";
		}
		// Other databases: strip the TOP (n) clause
		else if (sql.startsWith("SELECT TOP"))
		{
			// Strips a numeric TOP count, e.g. "SELECT TOP (10) a FROM t" becomes "SELECT  a FROM
			// t". The first '(' and first ')' in the whole statement are used, and if their text
			// does not parse, the statement is kept.
			int firstIndex = sql.indexOf('(');
			if (firstIndex != -1)
			{
				int lastIndex = sql.indexOf(')');
				if (lastIndex != -1 && lastIndex > firstIndex)
				{
					String countString = sql.substring(firstIndex + 1, lastIndex);
					
					int count = TextUtils.tryParseInt(countString, -1);
					if (count != -1)
						return "SELECT " + sql.substring(lastIndex + 1);
				}
			}
		}
		
		return sql;
	}
	
	/**
	 * A SqlServerExtendedConnection answers true and any connection other than vjdbc answers
	 * false, both without caching. Only vjdbc connections consult the metadata, and that happens
	 * once per instance.
	 */
	private boolean isMicrosoftSqlServer(ExtendedConnection connection) throws SQLException
	{
		if (connection instanceof SqlServerExtendedConnection)
			return true;

		if (!(connection instanceof VjdbcExtendedConnection))
			return false;
		
		if (microsoftSqlServer != null)
			return microsoftSqlServer;
		
		DatabaseMetaData metaData = connection.getMetaData();
		if (metaData == null)
			throw new SQLRecoverableException("metaData lost");

		String databaseProductName = metaData.getDatabaseProductName();
		if (databaseProductName == null)
			throw new SQLRecoverableException("databaseProductName lost");

		microsoftSqlServer = databaseProductName.equals("Microsoft SQL Server");
		return microsoftSqlServer;
	}

	private String applyUpdate(ExtendedConnection connection, String sql) throws SQLException
	{
		// Old archive column names are renamed only when the statement has no bracketed groups
		// yet.
		if (enableObsoleteArchiveImport && !sql.contains("[") && sql.contains("localAvailableTime"))
		{
			String newSql;		
			newSql = TextUtils.replaceAll(sql, "localAvailableTime=?", "localModificationTime=?");
			newSql = TextUtils.replaceAll(newSql, "logCreationTime=?", "creationTime=?");
			newSql = TextUtils.replaceAll(newSql, "logType=?", "synchLevel=?");
			return newSql;
		}
		
		// Statements that already compare modificationTime are left unchanged.
		if (sql.contains(" modificationTime < ?"))
			return sql;
		
		// setPart is the text between "SET " and "WHERE", or between "SET " and the end when there
		// is no WHERE.
		int indexSet = sql.indexOf("SET ");
		int indexWhere = sql.indexOf("WHERE");
		if (indexWhere == -1)
			indexWhere = sql.length();
		
		String setPart = sql.substring(indexSet + "SET ".length(), indexWhere);
		// An empty SET list selects the form without a leading comma.
		boolean hasAssignments = !setPart.trim().isEmpty();

		// Determine the modification time assignment only once
		if (updateModificationTimeSql == null)
			updateModificationTimeSql = getUpdateModificationTimeSql(connection);

		// The fragment goes after the SET list and before the WHERE clause. With PostgreSQL,
		// "UPDATE T SET a=? WHERE id=?" becomes "UPDATE T SET a=? [, modificationTime =
		// GREATEST(...)][, localModificationTime=?][, localAvailableTime=?] WHERE id=?".
		String insert;

		if (hasAssignments)
		{
			// [, modificationTime = ENSURE_LATER(?, modificationTime)][, localModificationTime=?][, localAvailableTime=?]
			insert = "[, " + updateModificationTimeSql + "][, localModificationTime=?][, localAvailableTime=?]";
		}
		else
		{
			// [modificationTime = ENSURE_LATER(?, modificationTime) ],[localModificationTime=? ][localAvailableTime=? ]
			insert = "[" + updateModificationTimeSql + " ],[localModificationTime=? ][localAvailableTime=? ]";
		}

		if (indexWhere == sql.length()) // No WHERE clause
			return sql + insert;
		else
			return sql.substring(0, indexWhere) + insert + ' ' + sql.substring(indexWhere);
	}

	private static String applyInsert(String sql)
	{
		// Statements with a VALUES list are returned unchanged unless archive import is enabled.
		if (sql.contains("VALUES"))
			return enableObsoleteArchiveImport ? manipulateOldArchiveInsertSql(sql) : sql;

		// The text is cut at the first ')' and anything after it is dropped. "INSERT INTO T (a)"
		// becomes "INSERT INTO T (a[, creationTime][, modificationTime][, localModificationTime][,
		// localAvailableTime])".
		String extendedSql = sql.substring(0, sql.indexOf(')')) +
									"[, creationTime][, modificationTime][, localModificationTime][, localAvailableTime])";

		return extendedSql.replace("([,", "(["); // Drop the leading comma for an empty column list
	}

	/**
	 * Five tables get a fixed replacement statement whose parameter order is set here. Other
	 * tables get column renames and any missing time columns filled with CURRENT_TIMESTAMP.
	 */
	private static String manipulateOldArchiveInsertSql(String sql)
	{
		// for oldArchive incompatible tables we need to manipulate the insert statement
		if (sql.startsWith("INSERT INTO SystemActivities"))
		return "INSERT INTO SystemActivities (taskRunId,taskRunType,localModificationTime, creationTime, modificationTime, expiryTime) VALUES(?,?,?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)";
		else if (sql.startsWith("INSERT INTO TaskRuns"))
			return "INSERT INTO TaskRuns(taskID, taskDispatchMcId, taskDispatchFssId, taskDispatchTime, taskRunStatus, expiryTime, modificationTime, localModificationTime,scheduledDispatchTime, taskRunId, creationTime, terminateRequested) " +
					 "VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP, 0)";
		else if (sql.startsWith("INSERT INTO ModuleInstanceRuns"))
			return "INSERT INTO ModuleInstanceRuns (creationTime, localModificationTime, previousTaskRunId, moduleInstanceId, taskRunId, expiryTime, modificationTime) " +
					"VALUES(?,?,?,?,?,CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
		else if (sql.startsWith("INSERT INTO TaskRunCompletions"))
			return "INSERT INTO TaskRunCompletions (taskRunCompletionStatus, taskRunCompletionTime, modificationTime, taskRunProperties, localModificationTime, taskRunId, creationTime, expiryTime) " +
					"VALUES(?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP,CURRENT_TIMESTAMP)";
		else if (sql.startsWith("INSERT INTO WhatIfScenarios"))
			return "INSERT INTO WhatIfScenarios (description, creationTaskRunId, creationTime, whatIfConfig, localModificationTime, visible, persistent, expiryTime, name, pendingDeletion, modificationTime, whatIfId, userDefinedId) " +
					"VALUES (?,?,?,?,?,?,?,?,?,?,?,?, 'OBSOLETE_ARCHIVE')";

		// Two passes shorten runs of spaces, so a run of up to four spaces becomes one. The
		// renames keep both names as bracketed groups.
		String newSql = sql.replace("  ", " ").replace("  ", " ")
							.replace("logCreationTime", "[creationTime][logCreationTime]")
							.replace("logType", "[synchLevel][logType]")
							.replace("localAvailableTime", "localModificationTime");
		
		// These checks are case-sensitive, so localModificationTime does not count as
		// modificationTime. Each "?)" is replaced, e.g. "INSERT INTO X (a) VALUES (?)" becomes
		// "INSERT INTO X (a, creationTime, modificationTime) VALUES (?, CURRENT_TIMESTAMP,
		// CURRENT_TIMESTAMP)".
		if (!newSql.contains("creationTime") && !newSql.contains("modificationTime"))
			newSql = newSql.replace(") VALUES", ", creationTime, modificationTime) VALUES").replace("?)", "?, CURRENT_TIMESTAMP, CURRENT_TIMESTAMP)");
		else if (!newSql.contains("modificationTime"))
			newSql = newSql.replace(") VALUES", ", modificationTime) VALUES").replace("?)", "?, CURRENT_TIMESTAMP)");
		else if (!newSql.contains("creationTime"))
			newSql = newSql.replace(") VALUES", ", creationTime) VALUES").replace("?)", "?, CURRENT_TIMESTAMP)");
			
		return newSql;
	}
}
