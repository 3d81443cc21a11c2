/*
 * Keeps PI client data sets in the PiClientDataSets table, reading them through incremental scans
 * and writing them through an update-or-insert per set. continueScan shares two fields between
 * calls: the table modification time seen last, which lets an unchanged table skip the query, and
 * the caller's scan time, which sets the lower bound of the next scan. Each read row keeps a
 * reference back to this table, so createInputStream can later stream the blob content, either
 * through a blob handle or by a query on dataSetId and clientId.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.util.Objects;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.PiClientDataSet;
import nl.ixvodex.fews.system.data.runs.PiClientDataSetsStorage;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

public final class PiClientDataSetsTable implements PiClientDataSetsStorage {
	private final ExtendedDataSource dataSource;
	private long lastScanTime = DateUtils.YEAR1900;
	private long modificationTime = DateUtils.YEAR1900;

	/**
	 * Package-private, so instances are only built inside this package; a null data source is
	 * rejected here rather than at first use.
	 */
	PiClientDataSetsTable(final ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
	}

	public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkIndex(dataSource, "PiClientDataSets", true, "globalRowId");
		// Rows are keyed by the pair mcId and entryId, while setStatementArgs only fills entryId
		// for statements that name it.
		FewsSqlUtils.checkPrimaryKey(dataSource, "PiClientDataSets", "mcId", "entryId");
		FewsSqlUtils.checkIndex(dataSource, "PiClientDataSets", false, "localModificationTime");
	}

	@Override public PiClientDataSet[] continueScan(final long lastScanTime, final boolean fullScan) throws Exception {
		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("PiClientDataSets");
		// A table whose modification time matches the one saved by the previous scan has no new
		// rows, so the query is skipped unless a full scan is asked for.
		if (modificationTime == tableModificationTime && !fullScan) return PiClientDataSet.clasz.emptyArray();

		// Incremental scans start from the previous scan time minus the tolerance, so rows stamped
		// slightly late are read again; e.g. a saved time of 10_000 and a tolerance of 2_000 give
		// fromTime 8_000.
		final long fromTime = fullScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
		// The dataSet column is only selected when blob handles are supported; otherwise readRow
		// stores -1 and the blob is fetched later by createInputStream.
		final String sql = dataSource.getLocal().isBlobHandleSupported() ?
			"SELECT dataSetId, nodeId, clientId, description, creationTime, dataSet, visible FROM PiClientDataSets" +
				" WHERE [localModificationTime][localAvailableTime]>=?" :
			"SELECT dataSetId, nodeId, clientId, description, creationTime, visible FROM PiClientDataSets" +
				" WHERE [localModificationTime][localAvailableTime]>=?";
		final PiClientDataSet[] sets = dataSource.getLocal().parse(FewsSqlUtils.decorateSqlWithTimeSpan(sql, fromTime),
			s -> s.setTimestamp(1, fromTime),
			r -> r.toArray(PiClientDataSet.clasz, r::error, () -> readRow(r), Objects::nonNull));

		// The saved time is the caller's parameter, not the field, and both fields are only
		// updated after the query succeeds, so a failed scan is repeated from the same point.
		this.lastScanTime = lastScanTime;
		this.modificationTime = tableModificationTime;
		return sets;
	}

	private PiClientDataSet readRow(final ExtendedResultSet r) throws SQLException {
		final String dataSetId = r.getRequiredString("dataSetId");
		final String nodeId = r.getRequiredString("nodeId");
		final String clientId = r.getRequiredString("clientId");
		final long creationTime = r.getRequiredTimeStampAsMillis("creationTime");
		final String description = r.getRequiredString("description");
		// -1 means no blob handle, the blob is then read on demand
		final long blobHandle = r.isBlobHandleSupported() ? r.getBlobHandle("dataSet") : -1L;
		final boolean visible = r.getRequiredInt("visible") != 0;
		return new PiClientDataSet(dataSetId, nodeId, clientId, description, creationTime, Long.MAX_VALUE,
			this, blobHandle, visible);
	}

	@Override public void addAll(final PiClientDataSet[] sets) throws Exception {
		for (final PiClientDataSet set : sets)
			addRow(set.getDataSetId(), set.getDescription(), set.getBlob(), set.getNodeId(), set.isVisible(), set.getClientId());
	}

	@Override public FastBufferedInputStream createInputStream(final PiClientDataSet dataSet) throws Exception {
		if (dataSet.getBlobHandle() != -1L)
			return dataSource.getLocal().getBlobInputStream(dataSet.getBlobHandle());

		final String sql = "SELECT dataSet FROM PiClientDataSets WHERE dataSetId=? AND clientId=?";
		return dataSource.getLocal().getBlobInputStream(sql, s -> {
			s.setString("dataSetId", dataSet.getDataSetId());
			s.setString("clientId", dataSet.getClientId());
		});
	}

	private void addRow(final String dataSetId, final String description, final byte[] blob, final String nodeId,
		final boolean visible, final String clientId) throws Exception {
		// The UPDATE only matches rows whose visible flag is 1, so an existing row with visible 0
		// is not changed by it; the second statement and callback insert a row instead.
		dataSource.upsert(
			"UPDATE PiClientDataSets SET description=?, dataSet=?, nodeId=?, visible=? WHERE dataSetId=? AND clientId=? AND visible=1",
		c -> {
			setStatementArgs(c, dataSetId, description, blob, nodeId, visible, clientId);
			return FewsSqlUtils.tryCommitExecuteUpdate(c);
		},
		"INSERT INTO PiClientDataSets ([entryId,] clientId, dataSetId, description, dataSet, nodeId, visible)",
		c -> {
			setStatementArgs(c, dataSetId, description, blob, nodeId, visible, clientId);
			FewsSqlUtils.commitInsert(c);
		});
	}

	private static void setStatementArgs(final ExtendedPreparedStatement c, final String dataSetId, final String description,
		final byte[] blob, final String nodeId, final boolean visible, final String clientId) throws SQLException {
		c.setString("clientId", clientId);
		c.setString("dataSetId", dataSetId);
		c.setString("description", description);
		c.setBlob("dataSet", blob);
		c.setString("nodeId", nodeId);
		// Only the INSERT names entryId, so a sequence value is drawn for inserts and never for
		// updates.
		if (c.getParameterNames().contains("entryId"))
			c.setLong("entryId", ((ExtendedConnection) ObjectUtils.ignoreCloseable(c.getConnection()))
				.getLong("SELECT NEXT VALUE FOR EntryIdSequence"));
		// The boolean is stored as 1 or 0, matching the visible=1 filter of the UPDATE and the !=
		// 0 test in readRow.
		c.setInt("visible", visible ? 1 : 0);
	}

}
