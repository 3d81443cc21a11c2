/*
 * Hooks into an embedded data source so that synchronisation writes to TimeSeries are rewritten
 * and completed. The constructor installs a SQL preprocessor and an execute-update listener, and
 * close puts back the previous preprocessor and clears the listener. The preprocessor rewrites up
 * to two INSERT INTO TimeSeries variants so that they also carry localIntId and blobSize
 * placeholders. It also rewrites one synchronisation UPDATE so that it sets blobSize and only
 * touches rows whose blobSize is -1, and it records where each added parameter sits. The listener
 * then fills those parameters just before a statement whose native SQL is one of the stored
 * rewritten strings runs. A counter seeded from the database by reset supplies localIntId values.
 */
package nl.ixvodex.fews.util;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExecuteUpdateListener;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.SqlPreprocessor;
import nl.ixvodex.util.sql.SqlUtils;

import org.apache.log4j.Logger;

/**
 * Rewrites the insert and update statements on the TimeSeries table issued by synchronisation.
 *
 * - Inserts get a localIntId (unless the database generates it) and a blobSize (when the column exists).
 * - Updates set blobSize and localAvailableTime; the earliest localAvailableTime among all updates
 *   while a TimeSeriesTableTrigger is active is kept track of.
 * - Updates that replace immutable blobs/clobs are logged as errors.
 */
public class TimeSeriesTableTrigger {
	private static final Logger log = Logger.getLogger(TimeSeriesTableTrigger.class);
	private final ExtendedDataSource dataSource;

	/**
	 * The A/B fields cache up to two distinct insert texts with their rewrites, so each text is
	 * parsed only once.
	 */
	private String originalInsertSqlA = null;
	private String manipulatedInsertSqlA = null;
	private String originalInsertSqlB = null;
	private String manipulatedInsertSqlB = null;
	/**
	 * The parameter index fields are zero-based positions; the listener adds 1 for JDBC's
	 * one-based parameters.
	 */
	private int insertStatementLocalIntIdParameterIndexA = -1;
	private int insertStatementLocalIntIdParameterIndexB = -1;
	private int insertStatementBlobSizeParameterIndexA = -1;
	private int insertStatementBlobSizeParameterIndexB = -1;
	private String originalUpdateSql = null;
	private String manipulatedUpdateSql = null;
	private int updateStatementBlobSizeParameterIndex = -1;
	private int updateStatementLocalAvailableTimeParameterIndex = -1;
	/**
	 * Long.MAX_VALUE means no rewritten update has run since the last reset of this value.
	 */
	private AtomicLong updateStatementEarliestLocalAvailableTime = new AtomicLong(Long.MAX_VALUE);
	private final SqlPreprocessor originalSqlPreProcessor;

	/**
	 * Next localIntId to hand out; it stays -1 when the database assigns the id itself.
	 */
	private volatile int newLocalIntId = -1;
	/**
	 * Both schema flags are read once in the constructor and decide which columns the rewrites
	 * add.
	 */
	private boolean blobSizeColumnExists;
	private boolean autoIncrementLocalIntIdColumnExists;

	public TimeSeriesTableTrigger(final ExtendedDataSource dataSource) throws SQLException {
		if (dataSource == null) throw new IllegalArgumentException("connection == null");
		if (!dataSource.isEmbedded()) throw new IllegalArgumentException("!dataSource.isEmbedded()");
		this.dataSource = dataSource;
		// Kept so that other SQL is still passed through it, and so that close can reinstall it.
		originalSqlPreProcessor = dataSource.getSqlPreprocessor();
		blobSizeColumnExists = SqlUtils.columnExists(dataSource, "TimeSeries", "blobSize");
		autoIncrementLocalIntIdColumnExists = SqlUtils.tableExists(dataSource, "LocalIntIdVersion");
		// Seeds the id counter before the hooks are installed, so the first insert already gets a
		// valid id.
		reset();
		this.dataSource.setSqlPreprocessor(sqlPreProcessor);
		this.dataSource.setExecuteUpdateListener(executeUpdateListener);
	}

	private final SqlPreprocessor sqlPreProcessor = new SqlPreprocessor() {
		@Override
		public String process(String sql) throws SQLException {
			if (isInsertIntoTimeSeriesStatement(sql)) {
				return getManipulateInsertTimeSeriesSql(sql);
			} else if (isSynchUpdateTimeSeriesStatement(sql)) {
				return getManipulatedUpdateSql(sql);
			} else {
				// Statements that are not rewritten go only through the previous preprocessor.
				return originalSqlPreProcessor.process(sql);
			}
		}
	};

	private String getManipulateInsertTimeSeriesSql(String sql) throws SQLException {
		// Texts already seen return the cached rewrite, so the parameter indexes stored for that
		// text stay valid.
		if (TextUtils.equals(sql, originalInsertSqlA))
			return manipulatedInsertSqlA;

		if (TextUtils.equals(sql, originalInsertSqlB))
			return manipulatedInsertSqlB;

		if (originalInsertSqlA == null) {
			originalInsertSqlA = sql;
		} else if (originalInsertSqlB == null) {
			originalInsertSqlB = sql;
		} else {
			// Only two slots exist, so a third distinct insert text is rejected.
			throw new SQLException("Synchronisation/TimeSeriesTable should not use multiple variations of the insert time series into sql statement");
		}

		// INSERT INTO TimeSeries (Id, stuff) VALUES ('5437', 'stuff')
		int posValues = sql.lastIndexOf("VALUES");
		// Only all-upper or all-lower VALUES is found; any other casing ends in the exception
		// below.
		if (posValues == -1)
			posValues = sql.lastIndexOf("values");
		if (posValues == -1) throw new SQLException("invalid sql " + sql);
		// Skips the 11 characters of INSERT INTO and keeps the text up to VALUES.
		String sql1 = sql.substring("INSERT INTO".length(), posValues); // TimeSeries (id, stuff)
		String sql2 = sql.substring(posValues); // VALUES ('5437', 'stuff')

		int posBracketOpen = sql1.indexOf('(');
		String tableName = sql1.substring(0, posBracketOpen).trim();
		String fieldsSql = TextUtils.getTextBetweenChars(sql1, '(', ')');
		String valuesSql = TextUtils.getTextBetweenChars(sql2, '(', ')');

		String[] fieldNames = TextUtils.split(fieldsSql, ',');
		TextUtils.trimElements(fieldNames);
		String[] values = TextUtils.split(valuesSql, ',');
		TextUtils.trimElements(values);

		// A column's position in the list is used as its parameter position, which holds when
		// every value before it is a ? placeholder.
		int localIntIdColumnIndex = StringArrayUtils.indexOfIgnoreCase(fieldNames, "localIntId");
		int blobSizeColumnIndex = StringArrayUtils.indexOfIgnoreCase(fieldNames, "blobSize");
		boolean sqlContainsLocalIntId = localIntIdColumnIndex != -1;
		boolean sqlContainsBlobSize = blobSizeColumnIndex != -1;

		int fieldCount = fieldNames.length;
		// Added columns go to the end. For example, INSERT INTO TimeSeries (a, b) VALUES (?, ?)
		// with neither column present, no LocalIntIdVersion table and a blobSize column becomes
		// (a, b, localIntId, blobSize) VALUES (?, ?, ?, ?), with indexes 2 and 3.
		if (!sqlContainsLocalIntId && !autoIncrementLocalIntIdColumnExists)
			localIntIdColumnIndex = fieldCount++;
		if (!sqlContainsBlobSize && blobSizeColumnExists)
			blobSizeColumnIndex = fieldCount++;
		fieldNames = ObjectArrayUtils.resize(fieldNames, fieldCount);
		values = ObjectArrayUtils.resize(values, fieldCount);

		if (!sqlContainsLocalIntId && !autoIncrementLocalIntIdColumnExists) {
			fieldNames[localIntIdColumnIndex] = "localIntId";
			values[localIntIdColumnIndex] = "?";
		}
		if (!sqlContainsBlobSize && blobSizeColumnExists) {
			fieldNames[blobSizeColumnIndex] = "blobSize";
			values[blobSizeColumnIndex] = "?";
		}

		String res = "INSERT INTO " + tableName +
				" (" + TextUtils.join(fieldNames, ", ") + ") VALUES (" +
				TextUtils.join(values, ", ") + ')';

		// The rewrite is also passed through the previous preprocessor, since this one replaces it
		// for these statements.
		res = originalSqlPreProcessor.process(res);
		// Reference comparison tells which slot was filled just above: an equal text would already
		// have returned at the cache check.
		if (sql == originalInsertSqlA) {
            insertStatementLocalIntIdParameterIndexA = localIntIdColumnIndex;
			insertStatementBlobSizeParameterIndexA = blobSizeColumnIndex;
			// The listener compares native SQL with == against this stored string, so the same
			// object returned here is the one stored.
			manipulatedInsertSqlA = res;
		} else {
            insertStatementLocalIntIdParameterIndexB = localIntIdColumnIndex;
			insertStatementBlobSizeParameterIndexB = blobSizeColumnIndex;
			manipulatedInsertSqlB = res;
		}
		return res;
	}

	private String getManipulatedUpdateSql(String sql) throws SQLException {
		if (manipulatedUpdateSql != null) {
			if (!sql.equals(originalUpdateSql))
				throw new SQLException("Synchronisation should not use multiple variations of the update time series statement\n" + sql + '\n' + originalUpdateSql);
			return manipulatedUpdateSql;
		}
		// Recorded before validation; if a check below throws, manipulatedUpdateSql stays null and
		// the next call derives the rewrite again.
		originalUpdateSql = sql;
		String res = originalSqlPreProcessor.process(sql);
		// Every timeSeriesType becomes blobSize, and the appended condition limits the update to
		// rows whose blobSize is still -1.
		res = TextUtils.replaceAllIgnoreCase(res, "timeSeriesType", "blobSize") + " AND blobSize = -1";

		// For example, SET timeSeriesType = ?, localAvailableTime = ? becomes SET blobSize = ?,
		// localAvailableTime = ?. This gives blobSize index 0 and localAvailableTime index 1,
		// counted from the first occurrence of each name.
		updateStatementBlobSizeParameterIndex = indexOfUpdateParameter(res, "blobSize");
		updateStatementLocalAvailableTimeParameterIndex = indexOfUpdateParameter(res, "localAvailableTime");

		if (updateStatementBlobSizeParameterIndex == -1)
			throw new SQLException("Missing timeSeriesType in " + originalUpdateSql);
		if (updateStatementLocalAvailableTimeParameterIndex == -1)
			throw new SQLException("Missing localAvailableTime in " + originalUpdateSql);

		manipulatedUpdateSql = res;
		return res;
	}

	/**
	 * Flags any UPDATE that mentions configXml or blob, unless it contains blob IS NULL.
	 */
	private static boolean isInvalidUpdateLobStatement(String sql) {
		if (!TextUtils.startsWithIgnoreCase(sql, "UPDATE"))
			return false;

		if (TextUtils.containsIgnoreCase(sql, "blob IS NULL"))
			return false;

		if (TextUtils.containsIgnoreCase(sql, "configXml"))
			return true;

		if (TextUtils.containsIgnoreCase(sql, "blob"))
			return true;

		return false;
	}

	/**
	 * Updates keyed on localIntId, and those that set expiryTime, pass through unchanged.
	 */
	private static boolean isSynchUpdateTimeSeriesStatement(String sql) {
		if (!TextUtils.startsWithIgnoreCase(sql, "UPDATE timeSeries"))
			return false;

		if (TextUtils.containsIgnoreCase(sql, "WHERE localIntId"))
			return false;

		if (TextUtils.containsIgnoreCase(sql, "SET expiryTime"))
			return false;

		return true;
	}

	private static boolean isInsertIntoTimeSeriesStatement(String sql) {
		return TextUtils.startsWithIgnoreCase(sql, "INSERT INTO timeSeries");
	}

	private final ExecuteUpdateListener executeUpdateListener = new ExecuteUpdateListener() {
		public void beforeExecute(ExtendedPreparedStatement preparedStatement) throws SQLException {
			if (isInvalidUpdateLobStatement(preparedStatement.getSql())) {
				// The stack trace is logged with the error to show the caller; the statement still
				// runs.
				Exception e = new Exception();
				e.fillInStackTrace();
				log.error("Invalid update by synchronisation. Synchronisation is not allowed " +
						"to replace immutable BLOBS/CLOBS. Replacing them results in invalid blob handles and blob not found errors. " +
						"Sql=" + preparedStatement.getSql(), e);
			}

			// The rewritten update is matched by reference identity, not by text.
			if (preparedStatement.getNativeSql() == manipulatedUpdateSql) {
				preparedStatement.setInt(updateStatementBlobSizeParameterIndex + 1, getBlobSize(preparedStatement));
				long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
				long earliest;
				// Lowers the stored minimum without a lock. For example, with stored MAX_VALUE and
				// now 1000 it becomes 1000, and a later now of 2000 breaks out at once. A failed
				// compareAndSet means another thread changed the value, so the loop reads it
				// again.
				do {
					earliest = updateStatementEarliestLocalAvailableTime.get();
					if (now >= earliest) break;
				} while (!updateStatementEarliestLocalAvailableTime.compareAndSet(earliest, now));
				preparedStatement.setTimestamp(updateStatementLocalAvailableTimeParameterIndex + 1, new Timestamp(now));
				// Returns early, so the insert checks below are skipped for the update.
				return;
			}

			if (preparedStatement.getNativeSql() == manipulatedInsertSqlA) {
				if (!autoIncrementLocalIntIdColumnExists)
					preparedStatement.setInt(insertStatementLocalIntIdParameterIndexA + 1, createLocalIntId());
				if (blobSizeColumnExists)
					preparedStatement.setInt(insertStatementBlobSizeParameterIndexA + 1, getBlobSize(preparedStatement));
			}
			if (preparedStatement.getNativeSql() == manipulatedInsertSqlB) {
				if (!autoIncrementLocalIntIdColumnExists)
					preparedStatement.setInt(insertStatementLocalIntIdParameterIndexB + 1, createLocalIntId());
				if (blobSizeColumnExists)
					preparedStatement.setInt(insertStatementBlobSizeParameterIndexB + 1, getBlobSize(preparedStatement));
			}
		}
	};

	/**
	 * Uses the byte length of the parameter named blob; a length of 0 is stored as -1.
	 */
	private static int getBlobSize(ExtendedPreparedStatement preparedStatement) throws SQLException {
		int res = (int) preparedStatement.getParameterLength("blob");
		if (res == 0)
			return -1;
		return res;
	}

	/**
	 * Returns the earliest localAvailableTime and restores MAX_VALUE in one atomic step; a result
	 * of MAX_VALUE means no rewritten update ran.
	 */
	public long getAndResetMinUpdateLocalAvailableTime() {
		return updateStatementEarliestLocalAvailableTime.getAndSet(Long.MAX_VALUE);
	}

	private static int indexOfUpdateParameter(String sql, String parameterName) {
		int pos = TextUtils.indexOfIgnoreCase(sql, parameterName, 0);
		if (pos == -1)
			return -1;
		// The number of ? marks before the first occurrence of the name gives that parameter's
		// zero-based index.
		return TextUtils.countChar(sql.substring(0, pos), '?');
	}

	/**
	 * Synchronized so that concurrent inserts never get the same id.
	 */
	private synchronized int createLocalIntId() {
		return newLocalIntId++;
	}

	public void reset() throws SQLException {
		if (autoIncrementLocalIntIdColumnExists)
			return;

		// The next id is one above the current maximum. For example, a maximum of 41 gives 42, and
		// the -1 returned for an empty table gives 0.
		if (TextUtils.containsIgnoreCase(dataSource.getDatabaseTypeName(), "firebird")) {
			newLocalIntId = getFirebirdMaxLocalIntId() + 1;
		} else {
			newLocalIntId = getMsAccessMaxLocalIntId() + 1;
		}
	}

	public void close() throws SQLException {
		// Hooks are removed first, so the statements after this are not rewritten.
		dataSource.setSqlPreprocessor(originalSqlPreProcessor);
		dataSource.setExecuteUpdateListener(ExecuteUpdateListener.NONE);

		if (autoIncrementLocalIntIdColumnExists)
			return;
		if (!TextUtils.containsIgnoreCase(dataSource.getDatabaseTypeName(), "firebird"))
			return;

		ExtendedConnection connection = dataSource.getConnection();
		try {
			Statement statement = connection.createStatement();
			try {
				// Writes the next unused id back to the Firebird generator, so ids assigned here
				// are not handed out again by it.
				statement.execute("SET GENERATOR GEN_localIntId TO " + newLocalIntId);
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}
	}

	private int getMsAccessMaxLocalIntId() throws SQLException {
		ExtendedConnection connection = dataSource.getConnection();
		try {
			Statement statement = connection.createStatement();
			try {
				ResultSet resultSet = statement.executeQuery("SELECT MAX(LocalIntId) FROM " + "TimeSeries");
				try {
					boolean successful = resultSet.next();
					if (!successful)
						throw new SQLException("SELECT MAX(LocalIntId) FROM " + "TimeSeries");
					int res = resultSet.getInt(1);
					// MAX over an empty table is SQL NULL, which is reported as -1.
					if (resultSet.wasNull())
						return -1;
					return res;
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}

	}

	private int getFirebirdMaxLocalIntId() throws SQLException {
		assert !autoIncrementLocalIntIdColumnExists;
		ExtendedConnection connection = dataSource.getConnection();
		try {
			Statement statement = connection.createStatement();
			try {
				// Step 0 reads the generator's current value without changing it.
				ResultSet generatorResultSet = statement.executeQuery("SELECT GEN_ID(GEN_localIntId, 0) FROM RDB$DATABASE");
				int newLocalIntId;
				try {
					boolean successful = generatorResultSet.next();
					newLocalIntId = generatorResultSet.getInt(1);
					if (!successful)
						throw new SQLException("SELECT GEN_ID(GEN_localIntId, 0) FROM RDB$DATABASE");
				} finally {
					generatorResultSet.close();
				}

                // Only ids at or above the generator value are searched. For example, generator
                // 100 with rows up to 120 gives 120; with no such rows it returns 99, so reset
                // resumes at 100.
                ResultSet resultSet = statement.executeQuery("SELECT MAX(LocalIntId) FROM " + "TimeSeries" + " WHERE LocalIntId >= " + newLocalIntId);
				try {
					boolean successful = resultSet.next();
					if (!successful)
						throw new SQLException("SELECT MAX(LocalIntId) FROM " + "TimeSeries" + " WHERE LocalIntId >= " + newLocalIntId);
					int res = resultSet.getInt(1);
					if (resultSet.wasNull())
						return newLocalIntId - 1;
					return res;
				} finally {
					resultSet.close();
				}
			} finally {
				statement.close();
			}
		} finally {
			connection.close();
		}
	}

}
