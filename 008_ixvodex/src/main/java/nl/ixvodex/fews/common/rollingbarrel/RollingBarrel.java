/*
 * Finds rows whose expiryTime lies before a cutoff time across many tables, collects their
 * globalRowIds in a DeletedRowsBuilder, then builds one DeletedRows batch and hands it to a
 * DeletedRowsProcessor. run scans in a fixed order: plain tables first, then parent tables, whose
 * rows expiring within the next hour get their expiryTime raised to the latest expiry of their
 * live child rows, and whose ids are still referenced by live children are kept. After each table
 * scan, checkDuration sends heartbeats to the RollingBarrelTimesTable, enforces the time budget
 * through a TimeoutException and pauses while the suspend supplier is true. The cutoff, counters
 * and timing marks are instance fields that run resets and every helper reads, so calls to run on
 * one instance must not overlap. Run statistics are written back to the times table whether the
 * run succeeds, fails or times out.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.tables.RollingBarrelTimesTable;
import nl.ixvodex.fews.common.tables.Sequences;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.function.BooleanSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class RollingBarrel
{
	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;
	/**
	 * Read once from the local data source in the constructor and passed to the
	 * DeletedRowsBuilder.
	 */
	private long globalRowIdRegenerationTime;

	private final DeletedRowsBuilder deletedRowsBuilder;
	private final DeletedRowsProcessor deletedRowsProcessor;
	private final RollingBarrelTimesTable rollingBarrelTimesTable;

	/**
	 * Nanosecond mark for the start of the run, reset after each suspension; reportScanResults
	 * measures the total duration from it.
	 */
	private long globalStartTimeNanos = Long.MIN_VALUE;
	/**
	 * Cutoff in epoch milliseconds given to run; every query binds it, and a row counts as expired
	 * when its expiryTime is before it.
	 */
	private long rollingBarrelTime = Long.MIN_VALUE;
	/**
	 * Deadline in nanoTime units, or Long.MAX_VALUE when maxDurationMillis is unlimited; checked
	 * in checkDuration.
	 */
	private long endTimeNanos = Long.MIN_VALUE;
	/**
	 * Start of the current table scan, used for the slow-scan log message.
	 */
	private long activityStartTimeNanos = Long.MIN_VALUE;
	/**
	 * Wall-clock time of the last activity check; once it is more than 60 seconds old, the next
	 * check sends a heartbeat.
	 */
	private long lastActivityTimestamp;
	private final long maxDurationMillis;
	private final long slowQueryWarningThresholdMillis;
	/**
	 * Name of the table being scanned, used in log and timeout messages; the value WhatIfScenarios
	 * also exempts the scan from the timeout.
	 */
	private String lastTableName = "none";
	/**
	 * Number of rows added to the deleted-rows builder in this run.
	 */
	private int expired = 0;
	/**
	 * Number of parent rows whose expiryTime was raised in this run.
	 */
	private int extended = 0;

	/**
	 * Checked once at construction; every step that may touch Archives skips it when this is
	 * false.
	 */
	private final boolean archivesTableExists;
	private final BooleanSupplier<Error> suspendedSupplier;

	public RollingBarrel(
		final ExtendedDataSource dataSource,
		final String deletedRowsFolder,
		final long maxDurationMillis,
		final long slowQueryWarningThresholdMillis,
		final DeletedRowsProcessor deletedRowsProcessor,
		final BooleanSupplier<Error> suspendedSupplier) throws SQLException
	{
		this.dataSource = dataSource;
		this.deletedRowsProcessor = deletedRowsProcessor;
		this.maxDurationMillis = maxDurationMillis;
		this.slowQueryWarningThresholdMillis = slowQueryWarningThresholdMillis;
		lastActivityTimestamp = System.currentTimeMillis();
		globalRowIdRegenerationTime = FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal());
		deletedRowsBuilder = new DeletedRowsBuilder(globalRowIdRegenerationTime, deletedRowsFolder);
		rollingBarrelTimesTable = new RollingBarrelTimesTable(dataSource);
		this.archivesTableExists = SqlUtils.tableOrViewExists(dataSource, "Archives");
		this.suspendedSupplier = suspendedSupplier;
		// A suspend supplier other than FALSE is only allowed with an unlimited duration, because
		// suspendRollingBarrel recomputes endTimeNanos from the end of each pause, so a finite
		// budget would restart after every pause.
		assert suspendedSupplier == BooleanSupplier.FALSE || maxDurationMillis == Long.MAX_VALUE;
	}

	/**
	 * Called after each table scan. Sends a heartbeat if needed, logs slow scans and throws a
	 * TimeoutException past the deadline. While the suspend supplier returns true, it sleeps a
	 * minute and runs the same checks again.
	 */
	private void checkDuration() throws Exception
	{
		do
		{
			// For example, if the last activity was 61000 ms ago, a heartbeat is sent before the
			// timestamp is refreshed.
			if (System.currentTimeMillis() - lastActivityTimestamp > 60000)
				rollingBarrelTimesTable.doHeartBeat(); // keep table private rows from expiring during a long run

			lastActivityTimestamp = System.currentTimeMillis();
			// Divides by 1,000,000 to turn nanoseconds into milliseconds, so a 2.5 s scan against
			// a 2000 ms threshold logs a message.
			if ((System.nanoTime() - activityStartTimeNanos) / 1000000L > slowQueryWarningThresholdMillis)
				log.info("Slow detection of expired rows in table " + lastTableName + " in " + DateUtils.formatDurationNanos(activityStartTimeNanos));

			// WhatIfScenarios is the last table that run scans, so that final scan is never cut
			// off by the deadline.
			if (System.nanoTime() > endTimeNanos && !lastTableName.equals("WhatIfScenarios"))
				throw new TimeoutException("RollingBarrel scanning for expired rows timed out at " + lastTableName
					+ " after " + DateUtils.formatDurationNanos(globalStartTimeNanos));
		}
		while (suspendedSupplier.getAsBoolean() && suspendRollingBarrel());
	}

	/**
	 * Sleeps one minute, then restarts all timing marks so the time budget counts from the end of
	 * the pause. It always returns true, so the do-while in checkDuration depends only on the
	 * supplier.
	 */
	private boolean suspendRollingBarrel() throws Exception
	{
		ThreadUtils.sleep(60000);

		// table private rows should not expire after suspension
		rollingBarrelTimesTable.doHeartBeat();

		lastActivityTimestamp = System.currentTimeMillis();
		activityStartTimeNanos = System.nanoTime();
		globalStartTimeNanos = System.nanoTime();
		endTimeNanos = maxDurationMillis == Long.MAX_VALUE
			? Long.MAX_VALUE
			: globalStartTimeNanos + maxDurationMillis * 1000000L;

		return true;
	}

	/**
	 * With no skip values, it falls back to the plain variant. Otherwise it also reads
	 * subObjectField and adds only rows whose value is not in skipValues, so parents still
	 * referenced by live children are kept.
	 */
	private void addExpiredGlobalRowIds(
		final String subObjectField,
		final Set<String> skipValues,
		final String... activeTableNames) throws Exception
	{
		if (skipValues == null || skipValues.isEmpty())
		{
			addExpiredGlobalRowIds(activeTableNames);
		}
		else
			for (final String tableName : activeTableNames)
			{
				lastTableName = tableName;
				activityStartTimeNanos = System.nanoTime();
				final String tableNameUpperCase = tableName.toUpperCase();
				@SuppressWarnings("StringConcatenationMissingWhitespace")
				final String sql = "SELECT globalRowId, " + subObjectField + " FROM " + tableName + " WHERE expiryTime < ?";
				dataSource.executeQuery(sql,
					(ExtendedPreparedStatement statement) ->
					{
						statement.setTimestamp("expiryTime", rollingBarrelTime);
					},
					(ExtendedResultSet resultSet) ->
					{
						// addForEachWithWhere adds a row when the predicate returns true and
						// returns the count added; with skipValues {"A"}, a row whose field reads
						// "A" is not counted or deleted.
						expired += deletedRowsBuilder.addForEachWithWhere(
							tableNameUpperCase,
							"globalRowId",
							resultSet,
							(final ExtendedResultSet rs) ->
							{
								final String subObjectValue = rs.getString(subObjectField);
								// Only runs when debug logging is on, but writes at info level.
								if (log.isDebugEnabled() && skipValues.contains(subObjectValue))
									log.info("Skipping " + subObjectValue + " in " + tableNameUpperCase);
								return !skipValues.contains(subObjectValue);
							});
					});
				checkDuration();
			}
	}

	/**
	 * Same as the single-key variant, but the skip test uses a Box built from a string column and
	 * an int column, such as (taskRunId, modifierId).
	 */
	private void addExpiredGlobalRowIdsWithIntIds(
		final String subObjectField1,
		final String subObjectField2,
		final Set<Box<String, Integer>> skipValues,
		final String... activeTableNames) throws Exception
	{
		if (skipValues == null || skipValues.isEmpty())
		{
			addExpiredGlobalRowIds(activeTableNames);
		}
		else
			for (final String tableName : activeTableNames)
			{
				lastTableName = tableName;
				activityStartTimeNanos = System.nanoTime();
				final String tableNameUpperCase = tableName.toUpperCase();
				@SuppressWarnings("StringConcatenationMissingWhitespace")
				final String sql = "SELECT globalRowId, " + subObjectField1 + ", " + subObjectField2 + " FROM " + tableName + " WHERE expiryTime < ?";
				dataSource.executeQuery(sql,
					(ExtendedPreparedStatement statement) ->
					{
						statement.setTimestamp("expiryTime", rollingBarrelTime);
					},
					(ExtendedResultSet resultSet) ->
					{
						expired += deletedRowsBuilder.addForEachWithWhere(
							tableNameUpperCase,
							"globalRowId",
							resultSet,
							(final ExtendedResultSet rs) ->
							{
								final String subObjectValue1 = rs.getString(subObjectField1);
								final int subObjectValue2 = rs.getInt(subObjectField2);
								final Box<String, Integer> subObjectValueSet = new Box<>(subObjectValue1, subObjectValue2);
								if (log.isDebugEnabled() && skipValues.contains(subObjectValueSet))
									log.info("Skipping " + subObjectValue1 + " in " + tableNameUpperCase);
								return !skipValues.contains(subObjectValueSet);
							});
					});
				checkDuration();
			}
	}

	/**
	 * Adds every expired globalRowId of each table. Archives is skipped when it does not exist;
	 * any other missing table is logged as an error and skipped.
	 */
	private void addExpiredGlobalRowIds(final String... activeTableNames) throws Exception
	{
		for (final String tableName : activeTableNames)
			if (!tableName.equals("Archives") || archivesTableExists)
			{
				if (!dataSource.tableExists(tableName))
				{
					log.error("Table " + tableName + " was not found");
					continue;
				}
				lastTableName = tableName;
				activityStartTimeNanos = System.nanoTime();
				final String tableNameUpperCase = tableName.toUpperCase();
				@SuppressWarnings("StringConcatenationMissingWhitespace")
				final String sql = "SELECT globalRowId FROM " + tableName + " WHERE expiryTime < ?";
				dataSource.executeQuery(sql,
					(ExtendedPreparedStatement statement) ->
					{
						statement.setTimestamp("expiryTime", rollingBarrelTime);
					},
					(ExtendedResultSet resultSet) ->
					{
						expired += deletedRowsBuilder.addForEach(tableNameUpperCase, "globalRowId", resultSet);
					});
				checkDuration();
			}
	}

	/**
	 * @param tableName TableName;
	 * @throws Exception Any exception
	 */
	private void addNulledExpiryTimeGlobalRowIds(@SuppressWarnings("SameParameterValue") final String tableName) throws Exception
	{
		// Reads the table's column metadata to find whether expiryTime may be null at all; a NOT
		// NULL column cannot match the IS NULL query, so the method returns early.
		final MemoryResultSetMetaData metaData = dataSource.getTableMetaData(tableName);
		final int expiryTimeIndex = StringArrayUtils.indexOfIgnoreCase(metaData.getColumnLabels(), "expiryTime");
		// indexOfIgnoreCase gives a zero-based position, while JDBC column numbers start at 1,
		// hence the +1.
		if (metaData.isNullable(expiryTimeIndex + 1) == ResultSetMetaData.columnNoNulls)
			return;

		final String upperCaseTableName = tableName.toUpperCase();
		@SuppressWarnings("StringConcatenationMissingWhitespace")
		final String sql = "SELECT globalRowId FROM " + tableName + " WHERE expiryTime IS NULL";
		// Rows with a null expiryTime are added whatever the cutoff is; run calls this only for
		// FewsSessions on an embedded database.
		dataSource.executeQuery(sql,
			(ExtendedResultSet resultSet) -> expired += deletedRowsBuilder.addForEach(upperCaseTableName, "globalRowId", resultSet)
		);
	}

	/**
	 * Returns the latest expiryTime after the cutoff among rows of tableName whose columnName
	 * equals value. It returns Long.MIN_VALUE when no such row is found and Long.MAX_VALUE as the
	 * no-limit marker.
	 */
	private long getMaxExpiringTime(
		final String tableName,
		final String columnName,
		final String value) throws Exception
	{
		final int expiryTimeIndex = 1;
		// The WHERE 1=2 condition returns no rows; the query is run only to read the metadata of
		// the expiryTime column.
		final MemoryResultSetMetaData metaData = dataSource.tryExecute("SELECT expiryTime FROM " + tableName + " WHERE 1=2",
			(ExtendedPreparedStatement statement) -> statement.getMetaData());
		final int isNullable = metaData.isNullable(expiryTimeIndex);
		// When the column is NOT NULL, one MAX query gives the answer, with Long.MIN_VALUE passed
		// to parseSingleRow as its fallback result.
		if (isNullable == ResultSetMetaData.columnNoNulls)
			return dataSource.parseSingleRow(
				"SELECT MAX (expiryTime) FROM " + tableName + " WHERE " + columnName + " = ? AND expiryTime > ?",
				(ExtendedPreparedStatement statement) ->
				{
					statement.setString(columnName, value);
					statement.setTimestamp("expiryTime", rollingBarrelTime);
				},
				(ExtendedResultSet resultSet) ->
				{
					return resultSet.getTimeStampAsMillis(expiryTimeIndex);
				},
				Long.MIN_VALUE);

		// When the column is nullable, each row is read and the running maximum kept, stopping as
		// soon as it reaches Long.MAX_VALUE, since nothing can exceed that.
		@SuppressWarnings("StringConcatenationMissingWhitespace")
		final String sql = "SELECT expiryTime FROM " + tableName + " WHERE " + columnName + " = ? AND expiryTime > ?";
		return dataSource.parse(sql,
			(ExtendedPreparedStatement statement) ->
			{
				statement.setString(columnName, value);
				statement.setTimestamp("expiryTime", rollingBarrelTime);
			},
			(ExtendedResultSet resultSet) ->
			{
				long maxExpiringTime = Long.MIN_VALUE;
				while (resultSet.next())
				{
					maxExpiringTime = Math.max(maxExpiringTime,
						resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE));
					if (maxExpiringTime == Long.MAX_VALUE)
						return Long.MAX_VALUE;
				}
				return maxExpiringTime;
			});
	}

	/**
	 * Same as getMaxExpiringTime, but matches on two columns, the second bound as an int.
	 */
	private long getMaxExpiringTimeWithIntId(
		final String tableName,
		final String columnName1,
		final String columnName2,
		final String value1,
		final int value2) throws Exception
	{
		final int expiryTimeIndex = 1;
		final MemoryResultSetMetaData metaData = dataSource.tryExecute("SELECT expiryTime FROM " + tableName + " WHERE 1=2",
			(ExtendedPreparedStatement statement) -> statement.getMetaData());
		final int isNullable = metaData.isNullable(expiryTimeIndex);
		if (isNullable == ResultSetMetaData.columnNoNulls)
			return dataSource.parseSingleRow(
				"SELECT MAX (expiryTime) FROM " + tableName + " WHERE " + columnName1 + " = ? AND " + columnName2 + " = ? AND expiryTime > ?",
				(ExtendedPreparedStatement statement) ->
				{
					statement.setString(columnName1, value1);
					statement.setInt(columnName2, value2);
					statement.setTimestamp("expiryTime", rollingBarrelTime);
				},
				(ExtendedResultSet resultSet) ->
				{
					return resultSet.getTimeStampAsMillis(expiryTimeIndex);
				},
				Long.MIN_VALUE);

		@SuppressWarnings("StringConcatenationMissingWhitespace")
		final String sql = "SELECT expiryTime FROM " + tableName + " WHERE " + columnName1 + " = ? AND " + columnName2 + " = ? AND expiryTime > ?";
		return dataSource.parse(sql,
			(ExtendedPreparedStatement statement) ->
			{
				statement.setString(columnName1, value1);
				statement.setInt(columnName2, value2);
				statement.setTimestamp("expiryTime", rollingBarrelTime);
			},
			(ExtendedResultSet resultSet) ->
			{
				long maxExpiringTime = Long.MIN_VALUE;
				while (resultSet.next())
				{
					maxExpiringTime = Math.max(maxExpiringTime,
						resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE));
					if (maxExpiringTime == Long.MAX_VALUE)
						return Long.MAX_VALUE;
				}
				return maxExpiringTime;
			});
	}

	/**
	 * constraintTables holds (table, column) pairs, so {"TaskRuns", "taskId"} means one lookup in
	 * TaskRuns. It returns the latest live child expiry over all pairs, Long.MIN_VALUE if there
	 * are none, and stops early at Long.MAX_VALUE.
	 */
	private long getMaxExpiryTime(
		final String primaryKey,
		final String primaryKeyValue,
		final String[] constraintTables) throws Exception
	{
		long maxExpiringTime = Long.MIN_VALUE;
		for (int i = 0; i < constraintTables.length; i += 2)
		{
			final String tableName = constraintTables[i];
			if (!"Archives".equals(tableName) || archivesTableExists)
			{
				final long maxExpiringTimeConstraintTable = getMaxExpiringTime(tableName, constraintTables[i + 1], primaryKeyValue);
				if (maxExpiringTimeConstraintTable > maxExpiringTime)
					maxExpiringTime = maxExpiringTimeConstraintTable;

				if (maxExpiringTime == Long.MAX_VALUE)
					return Long.MAX_VALUE;
			}
		}
		return maxExpiringTime;
	}

	/**
	 * constraintTables holds (table, column1, column2) triples, so the step is 3; for example,
	 * "TimeSeries", "creatorTaskRunId", "modifierId" is one triple.
	 */
	private long getMaxExpiryTimeWithIntId(
		final String primaryKey,
		final String primaryKeyValue1,
		final int primaryKeyValue2,
		final String[] constraintTables) throws Exception
	{
		long maxExpiringTime = Long.MIN_VALUE;
		for (int i = 0; i < constraintTables.length; i += 3)
		{
			final String tableName = constraintTables[i];
			final long maxExpiringTimeConstraintTable = getMaxExpiringTimeWithIntId(tableName, constraintTables[i + 1], constraintTables[i + 2], primaryKeyValue1, primaryKeyValue2);
			if (maxExpiringTimeConstraintTable > maxExpiringTime)
				maxExpiringTime = maxExpiringTimeConstraintTable;

			if (maxExpiringTime == Long.MAX_VALUE)
				return Long.MAX_VALUE;
		}
		return maxExpiringTime;
	}

	/**
	 * Collects logTaskRunId values from three tables into one set; the HashSet drops duplicates.
	 * run uses the set to keep the matching SystemActivities rows from being extended or deleted.
	 */
	private Set<String> getLogTaskRunIds() throws SQLException
	{
		final Set<String> logTaskRunIds = new HashSet<>();
		dataSource.executeQuery("SELECT logTaskRunId FROM ForecastingShells",
			(ExtendedResultSet resultSet) ->
			{
				resultSet.forEach(() -> logTaskRunIds.add(resultSet.getString("logTaskRunId")));
			});
		dataSource.executeQuery("SELECT logTaskRunId FROM MasterControllers",
			(ExtendedResultSet resultSet) ->
			{
				resultSet.forEach(() -> logTaskRunIds.add(resultSet.getString("logTaskRunId")));
			});
		dataSource.executeQuery("SELECT logTaskRunId FROM ComponentLogFileSnapshots",
			(ExtendedResultSet resultSet) ->
			{
				resultSet.forEach(() -> logTaskRunIds.add(resultSet.getString("logTaskRunId")));
			});
		return logTaskRunIds;
	}

	/**
	 * What-if ids of tasks that expire after the cutoff; run keeps the matching WhatIfScenarios
	 * rows and does not extend them.
	 */
	private Set<String> getNonExpiredOrRecentlyUpdatedTaskWhatIfIds() throws SQLException
	{
		return dataSource.parse(
			"SELECT whatIfId FROM Tasks WHERE NOT whatIfId IS NULL AND (expiryTime > ?)", // what-if ids of tasks that have not expired yet
			(ExtendedPreparedStatement statement) ->
			{
				statement.setTimestamp("expiryTime", rollingBarrelTime);
			},
			(ExtendedResultSet resultSet) ->
			{
				final Set<String> whatIfIds = new HashSet<>();
				while (resultSet.next())
					whatIfIds.add(resultSet.getString("whatIfId"));
				return whatIfIds;
			});
	}

	/**
	 * For each (table, column) pair, gathers the distinct parent ids that child rows still
	 * reference while expiring after the cutoff. Parents with these ids are left out of deletion
	 * whether or not their expiry was raised.
	 */
	private Set<String> getIrremovableChildRowIds(final String[] constraintTables) throws SQLException
	{
		final Set<String> irremovableChildRowIds = new HashSet<>();
		for (int i = 0; i < constraintTables.length; i += 2)
		{
			final String tableName = constraintTables[i];
			if (!"Archives".equals(tableName) || archivesTableExists)
			{
				final String constraintColumn = constraintTables[i + 1];
				dataSource.executeQuery("SELECT DISTINCT " + constraintColumn + " FROM " + tableName + " WHERE expiryTime > ?",
					(ExtendedPreparedStatement statement) ->
					{
						statement.setTimestamp("expiryTime", rollingBarrelTime);
					},
					(ExtendedResultSet resultSet) ->
					{
						while (resultSet.next())
							irremovableChildRowIds.add(resultSet.getString(constraintColumn));
					});
			}
		}
		return irremovableChildRowIds;
	}

	/**
	 * Triple-based form of getIrremovableChildRowIds, producing (string, int) Box keys; it has no
	 * Archives check.
	 */
	private Set<Box<String, Integer>> getIrremovableChildRowIdsWithIntId(final String[] constraintTables) throws SQLException
	{
		final Set<Box<String, Integer>> irremovableChildRowIds = new HashSet<>();
		for (int i = 0; i < constraintTables.length; i += 3)
		{
			final String tableName = constraintTables[i];
			final String constraintColumn1 = constraintTables[i + 1];
			final String constraintColumn2 = constraintTables[i + 2];
			dataSource.executeQuery("SELECT DISTINCT " + constraintColumn1 + ", " + constraintColumn2 + " FROM " + tableName + " WHERE expiryTime > ?",
				(ExtendedPreparedStatement statement) ->
				{
					statement.setTimestamp("expiryTime", rollingBarrelTime);
				},
				(ExtendedResultSet resultSet) ->
				{
					while (resultSet.next())
					{
						final String subObjectValue1 = resultSet.getString(constraintColumn1);
						final int subObjectValue2 = resultSet.getInt(constraintColumn2);
						irremovableChildRowIds.add(new Box<>(subObjectValue1, subObjectValue2));
					}
				});
		}
		return irremovableChildRowIds;
	}

	/**
	 * Picks parent rows that expire before the cutoff plus one hour, so rows that have already
	 * expired and rows about to expire are both candidates for extension. With a 12:00 cutoff,
	 * rows expiring before 13:00 are read. The map only holds tables with at least one such row.
	 */
	private Map<String, AlmostExpiringRowIds> getAlmostExpiringRowIds(
		final Set<String> skipValues,
		final String[] parentTables,
		final String primaryKey) throws Exception
	{
		final Map<String, AlmostExpiringRowIds> retrySet = new HashMap<>();
		for (final String noccTableName : parentTables)
		{
			@SuppressWarnings("StringConcatenationMissingWhitespace")
			String sql = "SELECT " + primaryKey + ", globalRowId, expiryTime FROM " + noccTableName + " WHERE expiryTime < ?";
			// Task rows with taskId P or S are never treated as candidates.
			if (noccTableName.equals("Tasks"))
				sql += " AND NOT taskId IN ('P', 'S')";

			final AlmostExpiringRowIds retryRows = dataSource.parse(sql,
				(ExtendedPreparedStatement statement) ->
				{ // expiry time one hour after the rolling barrel time
					statement.setTimestamp("expiryTime", rollingBarrelTime + DateUtils.HOUR_MILLIS);
				},
				(ExtendedResultSet resultSet) ->
				{
					final AlmostExpiringRowIds retryRowData = new AlmostExpiringRowIds();
					while (resultSet.next())
					{
						final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
						// Rows read as Long.MAX_VALUE carry no limit and are not candidates.
						if (expiryTime == Long.MAX_VALUE)
							continue;
						final String id = resultSet.getString(primaryKey);

						// Ids in skipValues are not collected, so their expiry is never raised
						// here; the column is still marked as used on the result set.
						if (skipValues != null && skipValues.contains(id))
							resultSet.markColumnUsed("globalRowId");
						else
							retryRowData.add(resultSet.getLong("globalRowId"), id, expiryTime);
					}
					return retryRowData;
				});

			if (!retryRows.isEmpty())
				retrySet.put(noccTableName, retryRows);
		}
		return retrySet;
	}

	/**
	 * Two-key form of getAlmostExpiringRowIds that also records the int key of each row; it has no
	 * Tasks filter.
	 */
	private Map<String, AlmostExpiringRowIds> getAlmostExpiringRowIdsWithIntId(
		@SuppressWarnings("CollectionDeclaredAsConcreteClass") final Set<String> skipValues,
		final String[] parentTables,
		final String primaryKey1,
		final String primaryKey2) throws Exception
	{
		final Map<String, AlmostExpiringRowIds> retrySet = new HashMap<>();
		for (final String noccTableName : parentTables)
		{
			@SuppressWarnings("StringConcatenationMissingWhitespace")
			final String sql = "SELECT " + primaryKey1 + ", " + primaryKey2 + ", globalRowId, expiryTime FROM " + noccTableName +
				" WHERE expiryTime < ?";
			final AlmostExpiringRowIds retryRows = dataSource.parse(sql,
				(ExtendedPreparedStatement statement) ->
				{ // expiry time one hour after the rolling barrel time
					statement.setTimestamp("expiryTime", rollingBarrelTime + DateUtils.HOUR_MILLIS);
				},
				(ExtendedResultSet resultSet) ->
				{
					final AlmostExpiringRowIds retryRowData = new AlmostExpiringRowIds();
					while (resultSet.next())
					{
						final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
						if (expiryTime == Long.MAX_VALUE)
							continue;
						final String id = resultSet.getString(primaryKey1);

						if (skipValues != null && skipValues.contains(id))
						{
							resultSet.markColumnUsed("globalRowId");
							resultSet.markColumnUsed(primaryKey2);
						}
						else
						{
							final int intId = resultSet.getInt(primaryKey2);
							retryRowData.add(resultSet.getLong("globalRowId"), id, intId, expiryTime);
						}
					}
					return retryRowData;
				});

			if (!retryRows.isEmpty())
				retrySet.put(noccTableName, retryRows);
		}
		return retrySet;
	}

	/**
	 * For each almost-expiring parent row, looks up the latest live child expiry, and if it is
	 * later than the parent's own, writes it to the parent row. It then returns the ids still
	 * referenced by live children, which callers pass as skip values for deletion.
	 */
	private Set<String> extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(
		final Set<String> skipValues,
		final String[] parentTables,
		final String primaryKey,
		final String... constraintTables) throws Exception
	{
		final Map<String, AlmostExpiringRowIds> noccTables = getAlmostExpiringRowIds(skipValues, parentTables, primaryKey);
		// With no candidates, an empty set is enough, because every expired parent row would also
		// have expired before cutoff plus one hour and been found.
		if (noccTables.isEmpty())
			return new HashSet<>();

		for (final Map.Entry<String, AlmostExpiringRowIds> entry : noccTables.entrySet())
		{
			final String parentTableName = entry.getKey();
			final AlmostExpiringRowIds ids = entry.getValue();
			final int rowQty = ids.size();
			for (int i = 0; i < rowQty; ++i)
			{
				final long constraintMaxExpiringTime = getMaxExpiryTime(parentTableName, ids.getId(i), constraintTables);
				// Long.MIN_VALUE means no live child row refers to this parent, so it is left to
				// expire.
				if (constraintMaxExpiringTime != Long.MIN_VALUE)
				{
					final long globalRowId = ids.getRowId(i);
					// For example, a parent expiring at 12:30 with a child expiring at 18:00 is
					// moved to 18:00 and counted in extended.
					if (constraintMaxExpiringTime > ids.getExpiryTime(i))
					{
						extended += dataSource.tryExecute("UPDATE " + parentTableName + " SET expiryTime = ? WHERE globalRowId=?",
							(final ExtendedConnection connection, ExtendedPreparedStatement statement) ->
							{
								// Long.MAX_VALUE is stored as YEAR3000, since it is not written as
								// a timestamp.
								statement.setTimestamp("expiryTime", constraintMaxExpiringTime == Long.MAX_VALUE ? DateUtils.YEAR3000 : constraintMaxExpiringTime);
								statement.setLong("globalRowId", globalRowId);
								// Each update is committed on its own, and its row count is added
								// to extended.
								final int executeUpdate = FewsSqlUtils.countExecuteUpdate(statement);
								FewsSqlUtils.commit(statement);
								return executeUpdate;
							});
					}
				}
			}
		}
		return getIrremovableChildRowIds(constraintTables);
	}

	/**
	 * Two-key form of the method above; primaryKeys[0] is the string key and primaryKeys[1] is the
	 * int key.
	 */
	private Set<Box<String, Integer>> extendParentRowExpiryTimesAndGetRecentlyModifiedChildIdsWithIntId(
		@SuppressWarnings("CollectionDeclaredAsConcreteClass") final Set<String> skipValues,
		final String[] parentTables,
		final String[] primaryKeys,
		final String... constraintTables) throws Exception
	{
		final Map<String, AlmostExpiringRowIds> noccTables = getAlmostExpiringRowIdsWithIntId(skipValues, parentTables, primaryKeys[0], primaryKeys[1]);
		if (noccTables.isEmpty())
			return new HashSet<>();

		for (final Map.Entry<String, AlmostExpiringRowIds> entry : noccTables.entrySet())
		{
			final String parentTableName = entry.getKey();
			final AlmostExpiringRowIds ids = entry.getValue();
			final int rowQty = ids.size();
			for (int i = 0; i < rowQty; ++i)
			{
				final long constraintMaxExpiringTime = getMaxExpiryTimeWithIntId(parentTableName, ids.getId(i), ids.getIntId(i), constraintTables);
				if (constraintMaxExpiringTime != Long.MIN_VALUE)
				{
					final long globalRowId = ids.getRowId(i);
					if (constraintMaxExpiringTime > ids.getExpiryTime(i))
					{
						extended += dataSource.tryExecute("UPDATE " + parentTableName + " SET expiryTime = ? WHERE globalRowId=?",
							(final ExtendedConnection connection, ExtendedPreparedStatement statement) ->
							{
								statement.setTimestamp("expiryTime", constraintMaxExpiringTime == Long.MAX_VALUE ? DateUtils.YEAR3000 : constraintMaxExpiringTime);
								statement.setLong("globalRowId", globalRowId);
								final int executeUpdate = FewsSqlUtils.countExecuteUpdate(statement);
								FewsSqlUtils.commit(statement);
								return executeUpdate;
							});
					}
				}
			}
		}
		return getIrremovableChildRowIdsWithIntId(constraintTables);
	}

	/**
	 * Builds the log suffix; the extended count appears only when it is positive, and the message
	 * only when it is not null.
	 */
	private String reportScanResults(@SuppressWarnings("TypeMayBeWeakened") final String exceptionMessage)
	{
		return (extended > 0 ? ", extended: " + extended : "")
			+ ", found expired: " + expired
			+ (exceptionMessage == null ? "" : ", " + exceptionMessage)
			+ ", total duration: " + DateUtils.formatDurationNanos(globalStartTimeNanos);
	}

	/**
	 * Uses a new global row id as the batch sequence, hands the built batch to the processor and
	 * then sends a heartbeat, because deletion may take long.
	 */
	private ProcessedDeletedRowsInfo processDeletedRowsAndGetInfo() throws Exception
	{
		final long sequence = Sequences.getNewGlobalRowId(dataSource);
		final DeletedRows deletedRows = deletedRowsBuilder.build(sequence);

		final ProcessedDeletedRowsInfo info = deletedRowsProcessor.deleteRows(deletedRows);

		// keep the rolling barrel table private rows from expiring
		rollingBarrelTimesTable.doHeartBeat();
		return info;
	}

	/**
	 * Scans all tables against the given cutoff time, deletes what it collected and records
	 * statistics. Caught exceptions are logged and not rethrown.
	 */
	public void run(final long time) throws Exception
	{
		assert (!ThreadUtils.isEventDispatchThread());

		globalStartTimeNanos = System.nanoTime();
		rollingBarrelTime = time;
		// For example, with maxDurationMillis 600000 the deadline is globalStartTimeNanos plus
		// 600,000,000,000.
		endTimeNanos = maxDurationMillis == Long.MAX_VALUE ? Long.MAX_VALUE : globalStartTimeNanos + maxDurationMillis * 1000000L;
		activityStartTimeNanos = System.nanoTime();
		lastActivityTimestamp = System.currentTimeMillis();
		rollingBarrelTimesTable.doHeartBeat();

		// Called before any scan so that a pending suspension blocks here first.
		checkDuration();

		final RollingBarrelStatistics statistics = rollingBarrelTimesTable.readRollingBarrelStatistics();
		if (statistics.getLastStartTime() == DateUtils.YEAR2000)
		{
			// no real start time stored yet, move the last start time one day past YEAR2000
			statistics.setLastStartTime(DateUtils.YEAR2000 + DateUtils.DAY_MILLIS);
			rollingBarrelTimesTable.saveRollingBarrelStatistics(statistics);
		}

		if (log.isDebugEnabled())
			log.debug("RollingBarrel started scanning expired rows from before " + DateUtils.toString(rollingBarrelTime));

		// Counters are per run and read by reportScanResults.
		expired = 0;
		extended = 0;
		ProcessedDeletedRowsInfo deletedRowsInfo = null;
		Exception exception = null;

		// Scan all object types, extend the expiry time of parent rows that are still referenced by children
		// and delete the expired rows. The rolling barrel statistics are updated in any case.
		try
		{
			// FewsSessions rows with a null expiryTime are collected only on an embedded database.
			if (dataSource.isEmbedded())
				addNulledExpiryTimeGlobalRowIds("FewsSessions");

			// Plain tables go first; their expired rows are collected without checking references.
			addExpiredGlobalRowIds("ForecastingShells", "BaseBuildFileSets", "BaseBuildFiles", "IndexFilesSnapshots", "FssStatus", "FssResources", "TaskRunLogFiles");
			addExpiredGlobalRowIds("DeletedRows", "ProcessedDeletedRows");
			addExpiredGlobalRowIds("CoefficientSets", "ColdStates", "CorrelationEventSets", "CorrelationTravelTimes", "DisplayConfigurations", "FlagConversions",
				"Icons", "IdMaps", "MapLayers", "ModuleInstanceConfigs", "ModuleInstanceDatasets", "ModuleParameters", "PiClientConfigurations", "PiServiceConfigurations",
				"RegionConfigurations", "ReportImages", "ReportTemplates", "RootConfigFiles", "SystemConfigurations", "UnitConversions", "WorkflowFiles", "ActionConfigurations");

			addExpiredGlobalRowIds("ImportStatus", "ThresholdEvents");
			addExpiredGlobalRowIds("ImportStatus", "ProductInfo");

			addExpiredGlobalRowIds("Archives");

			addExpiredGlobalRowIds("FewsSessions", "FloodPeriods", "HistoricalEvents", "LogEntries", "TimeSeries", "Samples", "Reports", "ModuleRunTables", "ArchiveMetadata", "WarmStates");

			// Modifier rows still referenced by live TimeSeries through (creatorTaskRunId,
			// modifierId) are extended and then left out of deletion.
			addExpiredGlobalRowIdsWithIntIds("taskRunId", "modifierId",
				extendParentRowExpiryTimesAndGetRecentlyModifiedChildIdsWithIntId(null,
					new String[]{"AttributeModifiers", "ModuleParameterModifiers", "Modifiers"},
					new String[]{"taskRunId", "modifierId"},
					"TimeSeries", "creatorTaskRunId", "modifierId"),
				"AttributeModifiers", "ModuleParameterModifiers", "Modifiers");

			// Raises task-run parent rows to the expiry of their live output rows and returns the
			// task run ids that must be kept.
			Set<String> taskRunIds = extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(null,
				new String[]{"ModuleInstanceRuns", "TaskRunCompletions", "TaskRuns"},
				"taskRunId",
				"ModuleRunTables", "taskRunId",
				"TimeSeries", "creatorTaskRunId",
				"Reports", "taskRunId",
				"ArchiveMetadata", "taskRunId",
				"WarmStates", "taskRunId",
				"ModuleRunTables", "taskRunId");

			// Runs after the call above, because that call may have raised ModuleInstanceRuns and
			// TaskRunCompletions rows, which must then count as live children that keep their
			// TaskRuns row.
			taskRunIds.addAll(extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(null,
				new String[]{"TaskRuns"},
				"taskRunId",
				"ModuleInstanceRuns", "taskRunId",
				"TaskRunCompletions", "taskRunId"));

			addExpiredGlobalRowIds("taskRunId", taskRunIds, "ModuleInstanceRuns", "TaskRunCompletions", "TaskRuns");

			final Set<String> logTaskRunIds = getLogTaskRunIds();

			// Log task run ids are skipped for extension here, then added to the result so their
			// SystemActivities rows are never deleted.
			final Set<String> systemActivities = extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(logTaskRunIds,
				new String[]{"SystemActivities"},
				"taskRunId",
				"Archives", "taskRunId",
				"FewsSessions", "taskRunId",
				"FloodPeriods", "taskRunId",
				"ModuleInstanceRuns", "taskRunId",
				"TaskRunCompletions", "taskRunId",
				"HistoricalEvents", "taskRunId",
				"LogEntries", "taskRunId",
				"Modifiers", "taskRunId",
				"Samples", "taskRunId",
				"TaskRuns", "taskRunId",
				"TimeSeries", "creatorTaskRunId");

			systemActivities.addAll(logTaskRunIds);

			addExpiredGlobalRowIds("taskRunId", systemActivities, "SystemActivities");

			// Runs after the task-run passes so that task runs whose expiry was raised keep their
			// Tasks row.
			final Set<String> taskIds = extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(null,
				new String[]{"Tasks"},
				"taskId",
				"TaskRuns", "taskId");

			addExpiredGlobalRowIds("taskId", taskIds, "Tasks");

			// What-if ids of tasks that have not expired are skipped for extension and added to
			// the keep set, so those scenarios stay.
			final Set<String> skipWhatIf = getNonExpiredOrRecentlyUpdatedTaskWhatIfIds();
			final Set<String> whatIfIds = extendParentRowExpiryTimesAndGetRecentlyModifiedChildIds(skipWhatIf,
				new String[]{"WhatIfScenarios"},
				"whatIfId",
				"Tasks", "whatIfId");
			whatIfIds.addAll(skipWhatIf);

			addExpiredGlobalRowIds("whatIfId", whatIfIds, "WhatIfScenarios");

			// With nothing collected, only a heartbeat is sent and deletedRowsInfo stays null.
			if (deletedRowsBuilder.isEmpty())
				rollingBarrelTimesTable.doHeartBeat();
			else
				deletedRowsInfo = processDeletedRowsAndGetInfo();
		}
		catch (final TimeoutException e)
		{
			// Rows collected before the timeout are still deleted; exception stays null, so the
			// run is recorded as not failed.
			deletedRowsInfo = processDeletedRowsAndGetInfo();
			log.warn("Rolling barrel timed out, " + reportScanResults(deletedRowsInfo.getSummary()));
		}
		catch (final Exception e)
		{
			if (exception == null) // do not overwrite exception
				exception = e;
			log.warn("Rolling barrel failed at " + lastTableName + reportScanResults(e.getMessage()));
		}
		finally
		{
			// Statistics are written in every case, with rollingBarrelTime used as the start time
			// of this run.
			updateRollingBarrelStatusOnCompletion(deletedRowsInfo, rollingBarrelTime, exception != null);
			if (exception != null)
			{
				log.error("Deleted rows could not be written" + exception.getMessage(), exception);
				return;
			}
			if (log.isDebugEnabled())
				log.debug("Rolling barrel completed successfully" + reportScanResults(deletedRowsInfo == null ? "" : deletedRowsInfo.getSummary()));
		}
	}

	/**
	 * Reads the stored statistics, clears the monthly counters when the month has changed since
	 * the last start, updates the counts and durations, then saves the statistics.
	 */
	private void updateRollingBarrelStatusOnCompletion(
		final ProcessedDeletedRowsInfo processedDeletedRowsInfo,
		final long nowTime,
		final boolean failed) throws Exception
	{
		final RollingBarrelStatistics statistics = rollingBarrelTimesTable.readRollingBarrelStatistics();

		if (passedNewMonthSinceLastStartTime(nowTime, statistics.getLastStartTime()))
		{
			statistics.setThisMonthDurationMillis(0);
			statistics.setThisMonthDownDurationMillis(0);
			statistics.setThisMonthFailedCount(0);
			statistics.setThisMonthStartedCount(0);
		}

		statistics.setLastStartTime(nowTime);
		statistics.setTotalStartedCount(statistics.getTotalStartedCount() + 1);
		statistics.setThisMonthStartedCount(statistics.getThisMonthStartedCount() + 1);

		// Duration is taken from the deletion info, so a run that deleted nothing adds no
		// duration.
		if (processedDeletedRowsInfo != null)
			statistics.setTotalDurationMillis(statistics.getTotalDurationMillis() + processedDeletedRowsInfo.getDurationMillis());

		if (failed)
		{
			statistics.setLastFailedTime(nowTime);
			statistics.setTotalFailedCount(statistics.getTotalFailedCount() + 1);
			statistics.setThisMonthFailedCount(statistics.getThisMonthFailedCount() + 1);

			// Down duration and the failed table are recorded only when deletion info exists for
			// the failed run.
			if (processedDeletedRowsInfo != null)
			{
				statistics.setThisMonthDownDurationMillis(statistics.getThisMonthDownDurationMillis() + processedDeletedRowsInfo.getDurationMillis());
				statistics.setLastFailedTable(processedDeletedRowsInfo.getFirstFailedTable());
			}
		}
		else
		{
			statistics.setTotalSuccessCount(statistics.getTotalSuccessCount() + 1);

			if (processedDeletedRowsInfo != null)
				statistics.setThisMonthDurationMillis(statistics.getThisMonthDurationMillis() + processedDeletedRowsInfo.getDurationMillis());
		}

		rollingBarrelTimesTable.saveRollingBarrelStatistics(statistics);
	}

	/**
	 * Compares only the GMT month-of-year fields; for example, a last start in January (MONTH 0)
	 * and now in February (MONTH 1) gives true.
	 */
	private static boolean passedNewMonthSinceLastStartTime(final long nowTime, final long lastStartTime)
	{
		final Calendar gregorianCalendar = new FastGregorianCalendar(TimeZoneUtils.GMT, Locale.US);
		gregorianCalendar.setTimeInMillis(lastStartTime);
		final int lastMonth = gregorianCalendar.get(Calendar.MONTH);
		gregorianCalendar.setTimeInMillis(nowTime);
		final int month = gregorianCalendar.get(Calendar.MONTH);
		return month != lastMonth;
	}
}
