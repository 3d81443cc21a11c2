/*
 * Stores deleted-row batches in the DeletedRows table, one row per batch holding its globalRowId,
 * a blob of the deleted ids, an expiry time and the component id. Batches are written inside a
 * caller's transaction or in their own, read back singly or all at once, and filtered against
 * ProcessedDeletedRows to find those not yet applied. readSortedUnprocessedDeletedRows orders
 * pending batch ids by creation time then id, which is the order DeletedRowsProcessor replays them
 * in. A static scan over all blobs also yields the largest deleted id per bucket of id % 100.
 */
package nl.ixvodex.fews.common.synchronization;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.vjdbc.VjdbcExtendedDataSource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.SortUtils;
import nl.ixvodex.util.function.LongConsumer;

import org.apache.log4j.Logger;

public class DeletedRowsTable {
	private static final Logger log = Logger.getLogger(DeletedRowsTable.class);
	static final String TABLE_NAME = "DeletedRows";

	private final ExtendedDataSource dataSource;
	private final long expiryTimeSpanMillis;
	private final String componentId;

	DeletedRowsTable(final ExtendedDataSource dataSource, final String componentId) throws SQLException {
		this.dataSource = dataSource;
		// Component ids longer than 64 characters are cut to their first 64, e.g. a 70-character
		// id keeps characters 0 to 63.
		this.componentId = (componentId.length() <= 64 ? componentId : componentId.substring(0, 64));
		// 86,400,000 ms per day times 180 gives 15,552,000,000 ms.
		this.expiryTimeSpanMillis = 86400000L * 180; // keep stored deleted rows for 180 days
		checkKeysAndIndices();
	}

	private void checkKeysAndIndices() throws SQLException {
		// Key and index checks are skipped for vjdbc and embedded data sources.
		if (dataSource instanceof VjdbcExtendedDataSource) return;
		if (dataSource.isEmbedded()) return;

		FewsSqlUtils.checkPrimaryKey(dataSource, TABLE_NAME, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, TABLE_NAME, true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, TABLE_NAME, false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, TABLE_NAME, false, "expiryTime");
	}

	private void setParameters(final ExtendedPreparedStatement statement, final DeletedRows deletedRows) throws Exception {
		statement.setBytes("deletedGlobalRowIds", deletedRows.toByteArray());
		// Expiry is the transaction start time plus the 180-day span, so all rows written in one
		// transaction share an expiry.
		statement.setTimestamp("expiryTime", statement.getConnection().getTransactionStartTime() + expiryTimeSpanMillis);
		statement.setString("componentId", componentId);
	}

	void addToTransaction(final ExtendedConnection connection, final DeletedRows deletedRows) throws Exception {
		if (deletedRows.isEmpty()) return; // Nothing to do!

		((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
		final long globalRowId = deletedRows.getGlobalRowId();
		try {
			// Throwing here on -1 or Long.MIN_VALUE sends the batch straight to the insert without
			// an explicit globalRowId in the catch block.
			if (globalRowId == -1L || globalRowId == Long.MIN_VALUE) throw new RuntimeException();
			connection.execute("INSERT INTO " + TABLE_NAME + " (globalRowId, deletedGlobalRowIds, expiryTime, componentId) ", statement -> {
				setParameters(statement, deletedRows);
				statement.setLong("globalRowId", globalRowId);
				FewsSqlUtils.executeInsert(statement);
			});
		} catch (Exception e) {
			//If globalRowId is not set or the insert fails, write it with an auto-generated value.
			connection.execute("INSERT INTO " + TABLE_NAME + " (deletedGlobalRowIds, expiryTime, componentId) ", statement -> {
				setParameters(statement, deletedRows);
				FewsSqlUtils.executeInsert(statement);
			});
		}
	}

	public void add(final DeletedRows deletedRows) throws Exception {
		if (deletedRows.isEmpty()) return; // Nothing to do!

		dataSource.execute(connection -> {
			((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
			addToTransaction(connection, deletedRows);
			FewsSqlUtils.commit(connection, "ProcessedDeletedRows");
		});
	}

	/**
	 * The blob stream is closed by try-with-resources once DeletedRows.fromInputStream has
	 * consumed it.
	 */
	private static DeletedRows parseDeletedRows(final ExtendedResultSet resultSet) throws Exception {
		final long globalRowId = resultSet.getLong("globalRowId");
		final String componentId = resultSet.getString("componentId");
		try (final InputStream in = resultSet.getBinaryStream("deletedGlobalRowIds")) {
			return DeletedRows.fromInputStream(globalRowId, componentId, in);
		}
	}

	public DeletedRows[] readAll() throws Exception {
		final String sql = "SELECT globalRowId, componentId, deletedGlobalRowIds FROM " + TABLE_NAME;
		return dataSource.parse(sql, resultSet -> {
			// Rows whose parse yields null are dropped by the Objects::nonNull filter.
			return resultSet.toArray(DeletedRows.clasz, resultSet::error, () -> parseDeletedRows(resultSet), Objects::nonNull);
		});
	}

	/**
	 * Returns the union of all ids in batches that have no ProcessedDeletedRows record with a
	 * matching processedGlobalRowId. A fetch size of 1 asks the driver for one row per round trip.
	 */
	public static RowIdSet readUnprocessedDeletedRows(final ExtendedDataSource dataSource) throws Exception {
		return dataSource.parse(
			"SELECT deletedGlobalRowIds, localModificationTime FROM " + TABLE_NAME +
				" WHERE NOT EXISTS (SELECT 1 FROM ProcessedDeletedRows" +
				" WHERE processedGlobalRowId = " + TABLE_NAME + ".globalRowId)",
			statement -> statement.setFetchSize(1),
			resultSet -> {
				final RowIdSet unprocessedDeletedRowIds = new RowIdSet();
				long oldestTime = Long.MAX_VALUE;
				while (resultSet.next()) {
					// Tracks the oldest localModificationTime among pending batches; with no rows
					// it stays Long.MAX_VALUE and no error is logged.
					oldestTime = Math.min(oldestTime, resultSet.getTimeStampAsMillis("localModificationTime"));
					try (BlobInputStream blobInputStream = resultSet.getBinaryStream("deletedGlobalRowIds")) {
						DeletedRows.parse(blobInputStream, (componentId, rowIds) -> unprocessedDeletedRowIds.addAll(rowIds));
					} catch (IOException e) {
						log.error(e.getMessage(), e);
					}
				}
				// Logs an error when the oldest pending batch is more than one day (86,400,000 ms)
				// older than now.
				if (oldestTime < System.currentTimeMillis() - 86400000L)
					log.error("Rolling barrel not running on MC. Unprocessed deleted row inserted at " + DateUtils.toString(oldestTime));
				return unprocessedDeletedRowIds;
			}
		);
	}

	long[] readSortedUnprocessedDeletedRows(final RowIdSet processedGlobalRowIds, final long minCreationTimeMillis, final long barrelCutoffMillis) throws SQLException {
		assert minCreationTimeMillis > 0;
		// Long.MAX_VALUE means no creation-time filter; any other value selects only rows created
		// after it.
		if (minCreationTimeMillis == Long.MAX_VALUE) {
			return dataSource.parse(
				"SELECT componentId, globalRowId, creationTime FROM " + TABLE_NAME,
				resultSet -> readSortedUnprocessedDeletedRows(processedGlobalRowIds, resultSet, barrelCutoffMillis)
			);
		} else {
			return dataSource.parse(
				"SELECT componentId, globalRowId, creationTime FROM " + TABLE_NAME + " WHERE creationTime > ?",
				statement -> statement.setTimestamp("creationTime", minCreationTimeMillis),
				resultSet -> readSortedUnprocessedDeletedRows(processedGlobalRowIds, resultSet, barrelCutoffMillis)
			);
		}
	}

	/**
	 * Collects pending batch ids with their creation times into parallel lists, then sorts an
	 * index array and returns the ids in that order. Example: (id 7, t 100), (id 3, t 100), (id 5,
	 * t 50) gives [5, 3, 7].
	 */
	private static long[] readSortedUnprocessedDeletedRows(final RowIdSet processedGlobalRowIds, final ExtendedResultSet resultSet, final long barrelCutoffMillis) throws SQLException {
		final List<Long> globalRowIds = new ArrayList<Long>();
		final List<Long> creationTimesMillis = new ArrayList<Long>();
		while (resultSet.next()) {
			final long globalRowId = resultSet.getLong("globalRowId");
			// Already processed ids are skipped before their other columns are read.
			if (processedGlobalRowIds.contains(globalRowId)) {
				resultSet.markColumnsUsed("creationTime", "componentId");
				continue;
			}

			final long creationTimeMillis = resultSet.getTimeStampAsMillis("creationTime");
			final String componentId = resultSet.getString("componentId");
			// With a cutoff given, batches from components whose id starts with McRollingBarrel
			// and that were created after the cutoff are left out.
			if (barrelCutoffMillis != Long.MAX_VALUE && componentId.startsWith("McRollingBarrel") && creationTimeMillis > barrelCutoffMillis) continue;
			globalRowIds.add(globalRowId);
			creationTimesMillis.add(creationTimeMillis);
		}
		final long[] globalRowIdsArray = Clasz.longs.newArrayFromMapped(globalRowIds, value -> value);
		final long[] creationTimesArray = Clasz.longs.newArrayFromMapped(creationTimesMillis, value -> value);
		final int n = globalRowIdsArray.length;
		final int[] sortIndex = IntArrayUtils.create(0, n - 1);
		final int[] sortHelper = new int[n];
		// Orders indices by creation time, ties broken by globalRowId, so the result is
		// deterministic for equal timestamps.
		SortUtils.sort(sortIndex, sortHelper, 0, n, (i, j) -> {
			final int compare = Long.compare(creationTimesArray[i], creationTimesArray[j]);
			return compare != 0 ? compare : Long.compare(globalRowIdsArray[i], globalRowIdsArray[j]);
		});
		return Clasz.longs.newArrayFrom(globalRowIdsArray, sortIndex);
	}

	DeletedRows getDeletedRows(final long globalRowId) throws Exception {
		final String sql = "SELECT globalRowId, componentId, deletedGlobalRowIds FROM " + TABLE_NAME + " WHERE globalRowId=?";
		return dataSource.parse(sql, statement -> {
			statement.setLong("globalRowId", globalRowId);
		}, resultSet -> {
			// An unknown id yields DeletedRows.NONE rather than null.
			return resultSet.next() ? parseDeletedRows(resultSet) : DeletedRows.NONE;
		});
	}

	/**
	 * For every id in every stored batch, bucket id % 100 keeps the largest id seen; e.g. 1234
	 * goes to bucket 34. The array must have at least 100 entries, and existing larger values are
	 * kept. Only the ids are used, so the batch id and component given to fromInputStream play no
	 * part here.
	 */
	public static void readMaxGlobalRowIdsFromDeletedRows(final ExtendedConnection connection, final long[] maxGlobalRowIds) throws Exception {
		connection.executeQuery("SELECT deletedGlobalRowIds FROM " + TABLE_NAME, statement -> statement.setFetchSize(100), resultSet -> {
			resultSet.forEach(() -> {
				try (final BlobInputStream in = resultSet.getBinaryStream("deletedGlobalRowIds")) {
					DeletedRows.fromInputStream(-1, "none", in).forEach((componentId, rows) -> {
						rows.forEach((LongConsumer) id -> {
							final int n = (int) (id % 100); //We use it as cheap-hash-function: rowId % 100.
							if (maxGlobalRowIds[n] >= id) return;
							maxGlobalRowIds[n] = id;
						});
					});
				}
			});
		});
	}
}
