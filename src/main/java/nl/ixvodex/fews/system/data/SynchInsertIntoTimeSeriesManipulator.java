/*
 * Hooks into a data source for synchronisation by replacing its SQL preprocessor and its
 * execute-update listener. The preprocessor rewrites the first matching timeSeries insert and
 * update, adding blob size and local int id placeholders. It caches the rewritten text together
 * with the zero-based placeholder positions, and sends all other SQL to the previous preprocessor.
 * Before each execution, the listener recognises the cached statements by reference and fills
 * those placeholders with a new local int id, the statement's blob size and the current time. It
 * also records the earliest time it stamped. close puts the previous preprocessor back and clears
 * the listener.
 */
package nl.ixvodex.fews.system.data;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ExecuteUpdateListener;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.SqlPreprocessor;

public class SynchInsertIntoTimeSeriesManipulator {

	private final ExtendedDataSource dataSource;
	private final LocalIntIdManager localIntIdManager;

	private String originalInsertSql = null;
	private String manipulatedInsertSql = null;
	/**
	 * Zero-based parameter positions, left at -1 until the first matching statement is rewritten.
	 */
	private int insertStatementLocalIntIdParameterIndex = -1;
	private int insertStatementBlobSizeParameterIndex = -1;

	private String originalUpdateSql = null;
	private String manipulatedUpdateSql = null;
	private int updateStatementBlobSizeParameterIndex = -1;
	private int updateStatementLocalAvailableTimeParameterIndex = -1;
	/**
	 * Long.MAX_VALUE means no update has run since the last reset.
	 */
	private AtomicLong updateStatementEarliestLocalAvailableTime = new AtomicLong(Long.MAX_VALUE);

	private final SqlPreprocessor originalSqlPreProcessor;

	public SynchInsertIntoTimeSeriesManipulator(ExtendedDataSource dataSource, LocalIntIdManager localIntIdManager) throws SQLException {
		if (dataSource == null) throw new IllegalArgumentException("connection == null");
		if (localIntIdManager == null) throw new IllegalArgumentException("localIntIdManager == null");
		this.dataSource = dataSource;
		this.localIntIdManager = localIntIdManager;
		// Saved before the replacement so that SQL which does not match, and close, can still use
		// it.
		this.originalSqlPreProcessor = dataSource.getSqlPreprocessor();
		this.dataSource.setSqlPreprocessor(sqlPreProcessor);
		this.dataSource.setExecuteUpdateListener(executeUpdateListener);
	}

	/**
	 * Field initialisers run before the constructor body, so this is already set when the
	 * constructor installs it.
	 */
	private final SqlPreprocessor sqlPreProcessor = new SqlPreprocessor() {
		@Override
		public String process(String sql) throws SQLException {
			if(isSynchInsertIntoTimeSeriesStatement(sql))
				return getManipulateInsertTimeSeriesSql(sql);
			if(isSynchUpdateTimeSeriesStatement(sql))
				return getManipulatedUpdateSql(sql);
			return originalSqlPreProcessor.process(sql);
		}
	};


	/**
	 * Convert the insert time series into sql by adding local intId and blob size parameters.
	 * Note that only one variant is expected. The obtained sql is cached and returned in all further calls with the same argument.
	 */
	private String getManipulateInsertTimeSeriesSql(final String sql) throws SQLException {
		if (manipulatedInsertSql != null) {
			// After the first rewrite, any insert text that differs from the cached original
			// throws instead of being rewritten again.
			if (!sql.equals(originalInsertSql)) throw new SQLException("Synchronisation should no use multiple variations of the insert time series into sql statement");
			return manipulatedInsertSql;
		}
		originalInsertSql = sql;

		// Only all-upper or all-lower "VALUES" is found, and the last occurrence is used.
		int posValues = sql.lastIndexOf("VALUES");
		if(posValues == -1) posValues = sql.lastIndexOf("values");
		if(posValues == -1)
			throw new SQLException("invalid sql " + sql);

		// sql1 holds the table name and column list after the leading keyword, and sql2 starts at
		// the values keyword.
		String sql1 = sql.substring("INSERT INTO".length(), posValues);
		String sql2 = sql.substring(posValues);

		int posBracketOpen = sql1.indexOf('(');
		String tableName = sql1.substring(0, posBracketOpen).trim();
		String fieldsSql = TextUtils.getTextBetweenChars(sql1, '(', ')');
		String valuesSql = TextUtils.getTextBetweenChars(sql2, '(', ')');

		String[] fieldNames = TextUtils.split(fieldsSql, ',');
		TextUtils.trimElements(fieldNames);
		String[] values = TextUtils.split(valuesSql, ',');
		TextUtils.trimElements(values);

		int localIntIdColumnIndex = StringArrayUtils.indexOfIgnoreCase(fieldNames, "localIntId");
		final boolean synchSqlContainsLocalIntId = localIntIdColumnIndex != -1;
		int fieldCount = fieldNames.length;
		// For "INSERT INTO timeSeries (a, b) VALUES (?, ?)", localIntId gets position 2 and
		// blobSize position 3, which gives "(a, b, localIntId, blobSize) VALUES (?, ?, ?, ?)". If
		// localIntId is already listed at column 1, only blobSize is added, at position 2. Each
		// column position is later used as the parameter position minus one.
		if(!synchSqlContainsLocalIntId)
			localIntIdColumnIndex = fieldCount++;
		int blobSizeColumnIndex = fieldCount++;

		fieldNames = ObjectArrayUtils.resize(fieldNames, fieldCount);
		values = ObjectArrayUtils.resize(values, fieldCount);

		// add localIntId column and value
		if(!synchSqlContainsLocalIntId) {
			fieldNames[localIntIdColumnIndex] = "localIntId";
			values[localIntIdColumnIndex] = "?";
		}
		// add blobSize column and value
		fieldNames[blobSizeColumnIndex] = "blobSize";
		values[blobSizeColumnIndex] = "?";

		String res = "INSERT INTO " + tableName + " (" + TextUtils.join(fieldNames, ", ") + ") VALUES (" + TextUtils.join(values, ", ") + ')';

		// pass the constructed sql through the original preprocessor
		res = originalSqlPreProcessor.process(res);

		// manipulatedInsertSql is written last, so if an exception is thrown above, the cache
		// stays empty and the next call rebuilds it.
		insertStatementLocalIntIdParameterIndex = localIntIdColumnIndex;
		insertStatementBlobSizeParameterIndex = blobSizeColumnIndex;
		manipulatedInsertSql = res;

		return res;
	}

	/**
	 * Convert the update time series sql by replacing timeSeriesType with blob size and restricting it to rows without a blob size.
	 * Note that only one variant is expected. The obtained sql is cached and returned in all further calls with the same argument.
	 */
	private String getManipulatedUpdateSql(final String sql) throws SQLException {
		if (manipulatedUpdateSql != null) {
			if (!sql.equals(originalUpdateSql)) throw new SQLException("Synchronisation should no use multiple variations of the update time series statement");
			return manipulatedUpdateSql;
		}
		originalUpdateSql = sql;
		String res = originalSqlPreProcessor.process(sql);
		// Every timeSeriesType becomes blobSize. The appended condition limits the update to rows
		// whose blob size is still -1.
		res = TextUtils.replaceAllIgnoreCase(res, "timeSeriesType", "blobSize") + " AND blobSize = -1";

		// For "UPDATE timeSeries SET blobSize = ?, localAvailableTime = ? WHERE ...", this gives 0
		// and 1. The first occurrence is used, so the appended condition does not interfere.
		updateStatementBlobSizeParameterIndex = indexOfUpdateParameter(res, "blobSize");
		updateStatementLocalAvailableTimeParameterIndex = indexOfUpdateParameter(res, "localAvailableTime");
		if (updateStatementBlobSizeParameterIndex == -1) throw new SQLException("Missing timeSeriesType in " + originalUpdateSql);
		if (updateStatementLocalAvailableTimeParameterIndex == -1) throw new SQLException("Missing localAvailableTime in " + originalUpdateSql);

		manipulatedUpdateSql = res;

		return res;
	}

	private static boolean isSynchUpdateTimeSeriesStatement(String sql) {
		if(!TextUtils.startsWithIgnoreCase(sql, "UPDATE timeSeries"))
			return false;
		if(TextUtils.containsIgnoreCase(sql,"blobSize"))
			return false;
		if(!TextUtils.containsIgnoreCase(sql,"timeSeriesType"))
			return false;
		if(!TextUtils.containsIgnoreCase(sql,"localAvailableTime"))
			return false;
		return true;
	}

	private static boolean isSynchInsertIntoTimeSeriesStatement(String sql) {
		if(!TextUtils.startsWithIgnoreCase(sql, "INSERT INTO timeSeries"))
			return false;
		if(TextUtils.containsIgnoreCase(sql,"blobSize"))
			return false;
		return true;
	}

	private final ExecuteUpdateListener executeUpdateListener = new ExecuteUpdateListener() {
		@Override
		public void beforeExecute(ExtendedPreparedStatement preparedStatement) throws SQLException {
			// The reference comparison matches only when the statement's native SQL is the very
			// string instance cached by the preprocessor.
			if(preparedStatement.getNativeSql() == manipulatedUpdateSql) {
				int blobSize = preparedStatement.getBlobSize();
				preparedStatement.setInt(updateStatementBlobSizeParameterIndex + 1, blobSize);
				preparedStatement.resetBlobSize();
				long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
				long earliest = updateStatementEarliestLocalAvailableTime.get();
				// The compare-and-set loop lowers the shared minimum only when now is earlier. It
				// retries when another thread changed the value in between. For example, with
				// MAX_VALUE stored and now 5000, the value becomes 5000.
				while (now < earliest && !updateStatementEarliestLocalAvailableTime.compareAndSet(earliest, now))
					earliest = updateStatementEarliestLocalAvailableTime.get();
				preparedStatement.setTimestamp(updateStatementLocalAvailableTimeParameterIndex + 1, new Timestamp(now));
			}
			else if(preparedStatement.getNativeSql() == manipulatedInsertSql) {
				// Each execution takes a fresh id, and the statement's blob size is then reset.
				preparedStatement.setInt(insertStatementLocalIntIdParameterIndex + 1, localIntIdManager.createLocalIntId());
				preparedStatement.setInt(insertStatementBlobSizeParameterIndex + 1, preparedStatement.getBlobSize());
				preparedStatement.resetBlobSize();
			}
		}
	};

	public long getAndResetMinUpdateLocalAvailableTime() {
		// Returns Long.MAX_VALUE when no update has run since the previous call.
		return updateStatementEarliestLocalAvailableTime.getAndSet(Long.MAX_VALUE);
	}

	public void close() {
		dataSource.setSqlPreprocessor(originalSqlPreProcessor);
		// The cached rewritten SQL and positions are kept; only the hooks on the data source are
		// undone.
		dataSource.setExecuteUpdateListener(ExecuteUpdateListener.NONE);
	}

	private static int indexOfUpdateParameter(final String sql, final String parameterName) {
		final int pos = TextUtils.indexOfIgnoreCase(sql, parameterName,0);
		if(pos == -1) return -1;
		// The parameter position equals the number of '?' before the name, so "a = ?, b = ?" gives
		// 1 for b.
		return TextUtils.countChar(sql.substring(0,pos), '?');
	}

}
