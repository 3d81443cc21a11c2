/*
 * Keeps each IndexFileSupporter's local dictionary and index files in step with a zipped snapshot
 * stored as a blob in the IndexFilesSnapshots table, where rows are keyed by mcId and entryId and
 * tagged with a format version. A writer first claims the newest row with tryStartCreateSnapshot
 * and keeps the claim alive with doCreateSnapshotHeartbeat. It then either uploads with
 * createSnapshot or releases the claim with cancelCreateSnapshot; the claim itself is the
 * updateInProgressHeartbeat timestamp. Readers call unzipSnapshot and validateUnzippedSnapshot,
 * which compare the time recorded in snapshotTime.cbin with the compatible time in the table.
 * Several queries cache their answer, keyed on the table modification time.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ExtendedThread;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.InputStreamWrapper;
import nl.ixvodex.util.io.LimitedInputStream;
import nl.ixvodex.util.io.MonitorOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class IndexFilesSnapshotsTable implements IndexFilesSnapshotsStorage {
	/**
	 * getMaxEntryId ignores rows with any other formatVersion, so changing this value hides every
	 * existing snapshot and makes tryStartCreateSnapshot insert a fresh row.
	 */
	static final String INDEX_FILE_FORMAT_VERSION = "8.1";
	private static final Logger log = LogManager.getLogger();
	private final ExtendedDataSource dataSource;
	private final File indexDir;
	/**
	 * Read once at construction; createSnapshot checks the table again instead of relying on this.
	 */
	private final boolean tableExists;
	private final File snapshotTimeFile;
	/**
	 * Holds the snapshot time the local files were last unzipped or uploaded with, or
	 * Long.MIN_VALUE when unknown. It is volatile so that a value written by unzipSnapshot or
	 * createSnapshot is seen by other threads calling validateUnzippedSnapshot.
	 */
	private volatile long snapshotCreationTime;
	private final List<IndexFileSupporter> indexFileSupporters;

	/**
	 * Each cache pairs the table modification time it was computed at with the answer. The answer
	 * is reused only while getTableModificationTime still returns that same time.
	 */
	@Nullable private Box<Long, Boolean> uploadingInProgressCache = null;
	@Nullable private Box<Long, Boolean> fullRebuildRequestedCache = null;
	@Nullable private Box<Long, Long> compatibleSnapshotCreationTimeCache = null;
	@Nullable private Box<Long, Long> snapshotCreationTimeIncludingIncompatibleCache = null;

	IndexFilesSnapshotsTable(final ExtendedDataSource dataSource, final File indexDir, final List<IndexFileSupporter> indexFileSupporters)
			throws Exception {
		this.dataSource = dataSource;
		this.indexDir = indexDir;
		this.snapshotTimeFile = new File(indexDir, "snapshotTime.cbin");
		this.tableExists = dataSource.getLocal().tableExists("IndexFilesSnapshots");
		this.indexFileSupporters = ObjectUtils.unsafe(indexFileSupporters);

		try {
			// The file holds an 8-byte time, optionally followed by the ASCII file id of the local
			// database file. When the database has a file, the time counts only if that id still
			// matches, so a replaced database file yields Long.MIN_VALUE and forces a new unzip.
			if (snapshotTimeFile.exists()) {
				final byte[] b = FileUtils.readBytes(snapshotTimeFile);
				final File file = dataSource.getLocal().getFile();
				if (file == null)
					snapshotCreationTime = b.length == 8 ? BinaryUtils.getLong(b, 0) : Long.MIN_VALUE;
				else {
					// A bare 8-byte file has no id, so null is compared against the current file
					// id.
					final String fileId = b.length == 8 ? null : new String(b, 8, b.length - 8);
					snapshotCreationTime = TextUtils.equals(fileId, FileUtils.getFileId(file)) ? BinaryUtils.getLong(b, 0) : Long.MIN_VALUE;
				}
			} else
				snapshotCreationTime = Long.MIN_VALUE;
		} catch (final Exception e) {
			log.error(e);
			snapshotCreationTime = Long.MIN_VALUE;
		}
	}

	@Override public boolean validateUnzippedSnapshot() throws Exception {
		if (!tableExists)
			return true;
		final long compatibleSnapshotCreationTime = getCompatibleSnapshotCreationTime();
		if (compatibleSnapshotCreationTime == Long.MIN_VALUE)
			return false; // no or incompatible snapshot

		for (final IndexFileSupporter indexFileSupporter : indexFileSupporters) {
			if (!indexFileSupporter.getDictionaryFile().exists())
				return false; // corrupted, dictionary file is missing
			if (!indexFileSupporter.getIndexFile().exists())
				return false; // corrupted, index file is missing
		}

		// All files exist, so the local copy is valid only when it came from exactly the snapshot
		// the table now offers; for example, a newer upload by another process makes this false.
		return snapshotCreationTime == compatibleSnapshotCreationTime;
	}

	@Override public boolean isSnapshotInProgress() throws Exception {
		final long modificationTime = dataSource.getLocal().getTableModificationTime("IndexFilesSnapshots");
		final Box<Long, Boolean> box = uploadingInProgressCache;
		if (box != null && box.getObject0() == modificationTime)
			return box.getObject1();

		final String mcId = FewsSqlUtils.getMcId(dataSource.getLocal());
		final long maxEntryId = getMaxEntryId(mcId);

		// An upload counts as in progress only when a row exists and its heartbeat lock is live. A
		// stale lock or a missing row, which yields Long.MAX_VALUE, reports false.
		final boolean uploading = maxEntryId != Long.MIN_VALUE &&
				getModificationTimeRowNotInProgress(mcId, maxEntryId) == Long.MIN_VALUE;

		uploadingInProgressCache = new Box<>(modificationTime, uploading);
		return uploading;
	}

	/**
	 * Returns the row's modificationTime when the row may be claimed, Long.MIN_VALUE when another
	 * writer holds a live lock, and Long.MAX_VALUE when no row matches.
	 */
	private long getModificationTimeRowNotInProgress(final String mcId, final long maxEntryId) throws Exception {
		final String sql = "SELECT modificationTime, updateInProgressHeartbeat FROM IndexFilesSnapshots WHERE mcId=? AND entryId=?";

		return dataSource.getLocal().parseSingleRow(sql, statement -> {
					statement.setString("mcId", mcId);
					statement.setLong("entryId", maxEntryId);
				}, resultSet -> {
					final long modificationTime = resultSet.getTimeStampAsMillis("modificationTime", Long.MIN_VALUE);
					final long updateTime = resultSet.getTimeStampAsMillis("updateInProgressHeartbeat", Long.MIN_VALUE);

					if (updateTime == Long.MIN_VALUE) // time is not set, so unlocked.
						return modificationTime; // indicates writing is allowed

					// Math.abs also breaks locks stamped far in the future; for example, a
					// heartbeat from a clock running 11 minutes ahead gives a gap above 600000 ms.
					final long updateGap = Math.abs(updateTime - System.currentTimeMillis());
					if (updateGap > 600000L)
						// previous updateInProgress lock was not updated in the last 10 minutes, escalate (break) the lock
						return modificationTime; // indicates writing is allowed

					// The transaction start time comes from the connection running this very
					// query, which is reached through the result set's statement.
					final ExtendedConnection connection = (ExtendedConnection) ObjectUtils.ignoreCloseable(((ExtendedStatement) ObjectUtils.ignoreCloseable(resultSet.getStatement())).getConnection());
					final long minuteBeforeTransactionStart = connection.getTransactionStartTime() - 60000L;
					// For example, with a transaction start of 1000000 ms the threshold is 940000.
					// A heartbeat at 930000 is broken, while one at 950000 still blocks.
					if (updateTime < minuteBeforeTransactionStart)
						// The updateInProgress lock was defined in the past. Write operation may have been aborted. escalate (break) the lock
						return modificationTime; // indicates writing is allowed

					return Long.MIN_VALUE; // indicates writing is not allowed
				}, Long.MAX_VALUE /* indicates no row exists with this mcId, entryId */
		);
	}

	@Override public boolean tryStartCreateSnapshot() throws Exception {
		final String mcId = FewsSqlUtils.getMcId(dataSource.getLocal());
		final long maxEntryId = getMaxEntryId(mcId);
		// No row for this format exists yet, so insert one that is already claimed by a heartbeat,
		// then check that no other row with the same key appeared alongside it.
		if (maxEntryId == Long.MIN_VALUE) {
			return dataSource.getLocal().tryExecute(dbc -> {
				((DefaultExtendedConnection)dbc).makeWritableDespiteMarkedReadOnly();
				dbc.execute("INSERT INTO IndexFilesSnapshots (mcId, entryId, formatVersion, updateInProgressHeartbeat, " +
						"fullRebuildRequested, expiryTime)", statement -> {
					// The entry id is drawn from EntryIdSequence inside the same transaction as
					// the insert.
					final long entryId = dbc.getLong("SELECT NEXT VALUE FOR EntryIdSequence");
					statement.setString("mcId", mcId);
					statement.setLong("entryId", entryId);
					statement.setString("formatVersion", INDEX_FILE_FORMAT_VERSION);
					statement.setInt("fullRebuildRequested", 0);
					statement.setTimestamp("updateInProgressHeartbeat", dbc.getTransactionStartTime());
					statement.setTimestamp("expiryTime", dbc.getTransactionStartTime() + 864000000L); // ten days
					FewsSqlUtils.executeInsert(statement);
				});

				// Two processes can both see no row and both insert. A count above one means
				// another matching row is visible besides this one, and the method returns false
				// before the explicit commit.
				if (dbc.getInt(
						"SELECT COUNT(*) FROM IndexFilesSnapshots " +
								"WHERE mcId=? " +
								"AND formatVersion=?",
						statement -> {
							statement.setString("mcId", mcId);
							statement.setString("formatVersion", INDEX_FILE_FORMAT_VERSION);
						}) > 1) {
					// There are at least two rows with this mcId and formatVersion. reject inserting this one.
					return false;
				}

				// Only one row with this mcId and formatVersion. Commit ownership now.
				FewsSqlUtils.commit(dbc, "IndexFilesSnapshots");
				return true;
			});
		}
		final long modificationTime = getModificationTimeRowNotInProgress(mcId, maxEntryId);
		if (modificationTime == Long.MIN_VALUE || modificationTime == Long.MAX_VALUE)
			return false; // currently updating, or currently inserting. Back off.
		else {
			// claim the existing row, only if it was not modified in the meantime
			return dataSource.getLocal().tryExecute("UPDATE IndexFilesSnapshots SET " +
					"updateInProgressHeartbeat=? WHERE mcId=? AND entryId=? AND modificationtime=?", (dbc, statement) -> {
				((DefaultExtendedConnection)dbc).makeWritableDespiteMarkedReadOnly();
				// The claim is optimistic: because of the modificationtime condition, the update
				// matches no row if another writer changed the row after it was read. The result
				// of tryCommitExecuteUpdate becomes the return value.
				statement.setTimestamp("updateInProgressHeartbeat", dbc.getTransactionStartTime());
				statement.setString("mcId", mcId);
				statement.setLong("entryId", maxEntryId);
				// The modificationtime placeholder is the last one, so it is set by position,
				// equal to the parameter count, rather than by name.
				statement.setTimestamp(statement.getParameterNames().size(), modificationTime);
				return FewsSqlUtils.tryCommitExecuteUpdate(statement);
			});
		}
	}

	/**
	 * Refreshes the heartbeat so that getModificationTimeRowNotInProgress keeps treating the claim
	 * as live. A gap of more than ten minutes lets another process break it.
	 */
	@Override public void doCreateSnapshotHeartbeat() throws Exception {
		final String mcId = FewsSqlUtils.getMcId(dataSource.getLocal());
		final long maxEntryId = getMaxEntryId(mcId);
		// The IS NULL guard keeps a heartbeat from re-locking a row that cancelCreateSnapshot or
		// createSnapshot has already released, since both null the column.
		dataSource.getLocal().execute("UPDATE IndexFilesSnapshots " +
				"SET updateInProgressHeartbeat = ? " +
				"WHERE mcId=? AND entryId=? " +
				"AND NOT updateInProgressHeartbeat IS NULL", (dbc, statement) -> {
					((DefaultExtendedConnection)dbc).makeWritableDespiteMarkedReadOnly();
					statement.setString("mcId", mcId);
					statement.setLong("entryId", maxEntryId);
					statement.setTimestamp("updateInProgressHeartbeat", dbc.getTransactionStartTime());
					FewsSqlUtils.tryCommitExecuteUpdate(statement);
		});
	}

	@Override public void unzipSnapshot() throws Exception {
		log.info("%s index snapshot to %s",
				dataSource.getLocal().isEmbedded() ? "Unpack" : "Download",
				indexDir);
		final String mcId = FewsSqlUtils.getMcId(dataSource.getLocal());
		final long maxEntryId = getMaxEntryId(mcId);
		// Fails with an IOException when no row of the current format exists for this mcId.
		ExceptionUtils.ioExceptionWhen(maxEntryId == Long.MIN_VALUE, "No index file snapshot available");
		// Read before the blob. It is Long.MIN_VALUE when the row does not match the current
		// schema modification time, and validateUnzippedSnapshot then reports false.
		final long sc = getCompatibleSnapshotCreationTime();

		dataSource.getLocal().consumeBlob("SELECT zipBlob " +
				"FROM IndexFilesSnapshots " +
				"WHERE mcId=? AND entryId=?", statement -> {
					statement.setString("mcId", mcId);
					statement.setLong("entryId", maxEntryId);
				}, is -> {
					// When the column is NULL, no files are written, but the time below is still
					// recorded.
					if (is == null)
						return; // column [zipBlob] contains NULL

					try (final ZipInputStream zis = new ZipInputStream(is)) {
						// Entries are read in the same order zipIndexFiles writes them: for each
						// supporter, its dictionary file first, then its index file.
						CollectionUtils.forEach(indexFileSupporters, indexFileSupporter -> {
							unzip(zis, indexFileSupporter.getDictionaryFile());
							unzip(zis, indexFileSupporter.getIndexFile());
						});
					}
		});
		// Recording the time lets validateUnzippedSnapshot compare it with the table. The written
		// layout matches what the constructor parses: the time, plus the file id when the database
		// has a file.
		this.snapshotCreationTime = sc;
		final File file = dataSource.getLocal().getFile();
		if (file == null) {
			FileUtils.writeBytes(snapshotTimeFile, BinaryUtils.toByteArray(new long[] {sc}));
		} else {
			final String fileId = FileUtils.getFileId(file);
			FileUtils.writeBytes(snapshotTimeFile,
					Clasz.bytes.join(BinaryUtils.toByteArray(new long[] {sc}), fileId.getBytes(StandardCharsets.US_ASCII)));
		}
	}

	/**
	 * Releases a claim by nulling the heartbeat, after which tryStartCreateSnapshot can claim the
	 * row again.
	 */
	@Override public void cancelCreateSnapshot() throws Exception {
		final String mcId = FewsSqlUtils.getMcId(dataSource.getLocal());
		final long maxEntryId = getMaxEntryId(mcId);
		dataSource.getLocal().execute("UPDATE IndexFilesSnapshots " +
				"SET updateInProgressHeartbeat=? " +
				"WHERE mcId=? AND entryId=?", (dbc, statement) -> {
					((DefaultExtendedConnection)dbc).makeWritableDespiteMarkedReadOnly();
					statement.setString("mcId", mcId);
					statement.setLong("entryId", maxEntryId);
					statement.setNull("updateInProgressHeartbeat", java.sql.Types.TIMESTAMP); 
					FewsSqlUtils.commitUpdate(statement);
		});
	}

	@Override public void createSnapshot() throws Exception {
		if (!dataSource.getLocal().tableExists("IndexFilesSnapshots"))
			return;

		final String mcId = FewsSqlUtils.getMcId(dataSource.getLocal());
		// Stored as globalRowIdRegenerationTime, which is the value
		// getCompatibleSnapshotCreationTime later matches against.
		final long schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		final long maxEntryId = getMaxEntryId(mcId);
		// Taken before the upload starts, so the recorded snapshot time is no later than the
		// moment zipping began.
		final long snapshotCreationTime = dataSource.getLocal().getCurrentServerTime();

		// Pins one connection to this thread for the streamed blob write. The finally block
		// releases it even when the upload fails.
		dataSource.getLocal().allocateConnectionsToCurrentThread(
				1 /* we grant one connection for streaming, one connection will remain available for executing other SQL statement. */,
				true, "upload index snapshot");
		try {
			dataSource.getLocal().execute("UPDATE IndexFilesSnapshots SET " +
					"zipBlob=?, " +
					"snapshotTime=?, " +
					"fullRebuildRequested=?, " +
					"globalRowIdRegenerationTime=?, " +
					"updateInProgressHeartbeat=?, " +
					"expiryTime=? " +
					"WHERE mcId=? AND entryId=?", (dbc, statement) -> {
				((DefaultExtendedConnection)dbc).makeWritableDespiteMarkedReadOnly();
				// A background thread produces the zip while the driver reads this stream; closing
				// the stream stops that thread.
				try (final InputStream inputStream = createUploadZipStream()) {
					statement.setString("mcId", mcId);
					statement.setLong("entryId", maxEntryId);
					statement.setBinaryStream("zipBlob", inputStream);
					statement.setTimestamp("expiryTime", dbc.getTransactionStartTime() + 864000000L); // ten days
					// Nulling the heartbeat in the same update releases the claim taken by
					// tryStartCreateSnapshot.
					statement.setNull("updateInProgressHeartbeat", java.sql.Types.TIMESTAMP);
					statement.setTimestamp("globalRowIdRegenerationTime", schemaModificationTime);
					statement.setInt("fullRebuildRequested", 0); 
					statement.setTimestamp("snapshotTime", snapshotCreationTime);

					// Only a successful commit is logged; the local time file below is written
					// either way unless an exception escapes.
					if (FewsSqlUtils.tryCommitExecuteUpdate(statement)) {
						log.info("Time Series Index Snapshot updated");
					}
				}
			});
		} finally {
			dataSource.getLocal().deallocateConnectionsFromCurrentThread();
		}
		this.snapshotCreationTime = snapshotCreationTime;
		final File file = dataSource.getLocal().getFile();
		final byte[] timeBytes = BinaryUtils.toByteArray(new long[] {snapshotCreationTime});
		FileUtils.writeBytes(snapshotTimeFile, file == null ? timeBytes
				: Clasz.bytes.join(timeBytes, FileUtils.getFileId(file).getBytes(StandardCharsets.US_ASCII)));

		// With assertions enabled, checks that the table now reports this upload as the compatible
		// snapshot.
		assert validateUnzippedSnapshot();
	}

	@Override public boolean isFullRebuildRequested() throws Exception {
		if (!tableExists) {
			return false;
		}
		// Cached like isSnapshotInProgress. It returns false when no row of the current format
		// exists.
		final long modificationTime = dataSource.getLocal().getTableModificationTime("IndexFilesSnapshots");
		final Box<Long, Boolean> box = fullRebuildRequestedCache;
		if (box != null && box.getObject0() == modificationTime)
			return box.getObject1();

		final String mcId = FewsSqlUtils.getMcId(dataSource.getLocal());
		final long maxEntryId = getMaxEntryId(mcId);

		if (maxEntryId == Long.MIN_VALUE)
			return false;  // no snapshot exists

		final boolean b = dataSource.getLocal().parseSingleRow(
				"SELECT fullRebuildRequested " +
						"FROM IndexFilesSnapshots " +
						"WHERE mcId=? " +
						"AND entryId=?", statement -> {
					statement.setString("mcId", mcId);
					statement.setLong("entryId", maxEntryId);
				}, resultSet -> {
					return resultSet.getInt("fullRebuildRequested") != 0;
				}, false);

		fullRebuildRequestedCache = new Box<>(modificationTime, b);
		return b;
	}

	@Override public void requestFullRebuildSnapshots() throws Exception {
		if (!tableExists)
			return;
		// The UPDATE has no WHERE clause, so the flag is set on every row, for all mcIds and
		// format versions.
		dataSource.getLocal().execute(
				"UPDATE IndexFilesSnapshots " +
				"SET fullRebuildRequested=?", (dbc, statement) -> {
					((DefaultExtendedConnection)dbc).makeWritableDespiteMarkedReadOnly();
					statement.setInt("fullRebuildRequested", 1);
					FewsSqlUtils.commitUpdate(statement);
				});
	}
	/**
	 * Removes the rows of every mcId. Local files are left in place; deleteLocalIndexFiles handles
	 * those.
	 */
	@Override public void deleteAll() throws Exception {
		dataSource.getLocal()
				.execute("DELETE FROM IndexFilesSnapshots", (dbc, statement) -> {
					((DefaultExtendedConnection)dbc).makeWritableDespiteMarkedReadOnly();
					statement.executeUpdate();
					FewsSqlUtils.commit(statement);
				});
	}

	/**
	 * Missing files are skipped. Afterwards validateUnzippedSnapshot returns false while the table
	 * holds a compatible snapshot.
	 */
	@Override public void deleteLocalIndexFiles() throws Exception {
		for (final IndexFileSupporter indexFileSupporter : indexFileSupporters) {
			FileUtils.deleteIfExists(indexFileSupporter.getDictionaryFile());
			FileUtils.deleteIfExists(indexFileSupporter.getIndexFile());
		}
	}

	/**
	 * Returns the highest entryId among rows with this mcId and the current format version, or
	 * Long.MIN_VALUE when there are none.
	 */
	private long getMaxEntryId(final String mcId) throws SQLException {
		final long maxEntryId = dataSource.getLocal()
				.getLong("SELECT MAX(entryId) " +
						"FROM IndexFilesSnapshots " +
						"WHERE mcId=? " +
						"AND formatVersion=?", (ExtendedPreparedStatement statement) -> {
							statement.setString("mcId", mcId);
							statement.setString("formatVersion", INDEX_FILE_FORMAT_VERSION);
				});

		if (maxEntryId != 0)
			return maxEntryId;

		// A maximum of 0 means either no matching rows or a row with entryId 0

		final int numberOfMatchingRows = dataSource.getLocal()
				.getInt("SELECT COUNT(entryId) " +
						"FROM IndexFilesSnapshots " +
						"WHERE mcId=? " +
						"AND formatVersion=?", (ExtendedPreparedStatement statement) -> {
					statement.setString("mcId", mcId);
					statement.setString("formatVersion", INDEX_FILE_FORMAT_VERSION);
				});
		if (numberOfMatchingRows == 0)
			return Long.MIN_VALUE; // indicates no snapshot with this format version

		return maxEntryId;
	}

	/**
	 * A snapshot is compatible when it is the newest row of the current format version and its
	 * globalRowIdRegenerationTime equals the current schema modification time. Otherwise the
	 * result is Long.MIN_VALUE.
	 */
	@Override public long getCompatibleSnapshotCreationTime() throws Exception {
		if (!tableExists)
			return Long.MIN_VALUE;

		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("IndexFilesSnapshots");
		final Box<Long, Long> box = compatibleSnapshotCreationTimeCache;
		if (box != null && box.getObject0() == tableModificationTime)
			return box.getObject1();

		final String mcId = FewsSqlUtils.getMcId(dataSource.getLocal());
		final long schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		final long maxEntryId = getMaxEntryId(mcId);
		// This return happens before the cache is filled, so every call repeats the queries until
		// a row appears.
		if (maxEntryId == Long.MIN_VALUE)
			return Long.MIN_VALUE; // no snapshot exists

		final Long t = dataSource.getLocal().parseSingleRow(
				"SELECT snapshotTime " +
						"FROM IndexFilesSnapshots " +
						"WHERE mcId=? " +
						"AND entryId=? " +
						"AND globalRowIdRegenerationTime=?", statement -> {
					statement.setString("mcId", mcId);
					statement.setLong("entryId", maxEntryId);
					statement.setTimestamp("globalRowIdRegenerationTime", schemaModificationTime);
				}, resultSet -> {
					// A NULL snapshotTime maps to Long.MIN_VALUE, so a claimed but never uploaded
					// row is not compatible.
					return resultSet.getTimeStampAsMillis("snapshotTime", Long.MIN_VALUE);
				}, Long.MIN_VALUE);

		compatibleSnapshotCreationTimeCache = new Box<>(tableModificationTime, t);
		return t;
	}

	/**
	 * Looks at every format version and schema time for this mcId and returns the latest
	 * snapshotTime. When the table is missing it returns Long.MAX_VALUE, unlike the other getters.
	 */
	@Override public long getLastSnapshotCreationTimeIncludingIncompatible() throws Exception {
		if (!tableExists)
			return Long.MAX_VALUE;

		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("IndexFilesSnapshots");
		final Box<Long, Long> box = snapshotCreationTimeIncludingIncompatibleCache;
		if (box != null && box.getObject0() == tableModificationTime)
			return box.getObject1();

		final String mcId = FewsSqlUtils.getMcId(dataSource.getLocal());

		final Long t = dataSource.getLocal()
				.parseSingleRow("SELECT MAX(snapshotTime) " +
						"FROM IndexFilesSnapshots " +
						"WHERE mcId=?", (ExtendedPreparedStatement statement) -> {
							statement.setString("mcId", mcId);
						}, resultSet -> {
					return resultSet.getTimeStampAsMillis(1);
				}, Long.MIN_VALUE);

		snapshotCreationTimeIncludingIncompatibleCache = new Box<>(tableModificationTime, t);
		return t;
	}

	/**
	 *  The caller is responsible for closing the input stream. Indexfile are only locked during copy operations
	 *  of each index file one by one. So do not keep the stream open.
	 */
	private InputStream createUploadZipStream() throws Exception {
		// ar carries the writer thread's failure to the reading side, and writerDone marks the
		// writer's end. The overridden reads consult both when the pipe reports end of stream.
		final AtomicReference<Throwable> ar = new AtomicReference<>();
		final CountDownLatch writerDone = new CountDownLatch(1);
		final PipedInputStream pipedInputStream = ObjectUtils.ignoreCloseable(new PipedInputStream() {
			@Override public synchronized int read() throws IOException {
				return checkWriter(super.read(), writerDone, ar);
			}

			@Override public synchronized int read(final byte[] b, final int off, final int len) throws IOException {
				return checkWriter(super.read(b, off, len), writerDone, ar);
			}
		});
		final PipedOutputStream pipedOutputStream;
		try {
			// Connecting the output to the input makes bytes written by the zip thread readable
			// through pipedInputStream. A connect failure is reported as SQLException.
			pipedOutputStream = ObjectUtils.ignoreCloseable(new PipedOutputStream(pipedInputStream));
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), e);
		}

		// The writer needs its own thread because a piped stream blocks the writer while its
		// buffer is full, and it would deadlock if the same thread were also the reader.
		final ExtendedThread thread = ThreadUtils.newThread(() -> {
			try {
				zipIndexFiles(pipedOutputStream);
			} catch (Interruption | ThreadDeath e) {
				ar.set(e);
				throw e;
			} catch (Throwable e) {
				ar.set(e);
			} finally {
				// Counting down in finally releases a reader waiting at end of stream however the
				// writer ends.
				writerDone.countDown();
			}
		}, "_Upload Index Files");
		thread.start();
		try {
			// Reports a failure that already happened at this point. Later failures surface
			// through checkWriter.
			final Throwable throwable = ar.get();
			if (throwable instanceof Error)
				throw (Error)throwable;
			else if (throwable != null)
				throw (Exception)throwable;
		} catch (final Interruption e) {
			// On interruption, the writer thread is stopped with a 5000 ms timeout before the
			// interruption is rethrown.
			ThreadUtils.stop(Timeout.start(5000L), Consumer.none(), () -> !dataSource.isReconnecting(),
					new Thread[] {thread});
			throw new Interruption();
		}
		// Closing the returned stream stops the writer thread, which may still be blocked writing
		// if the reader stopped early, and then closes the pipe.
		return new InputStreamWrapper(pipedInputStream) {
			@Override public void close() {
				ThreadUtils.stop(Timeout.start(5000L), Consumer.none(), () -> !dataSource.isReconnecting(),
						new Thread[] {thread});
				super.close();
			}
		};
	}

	/**
	 * A result of -1 means end of stream. Before passing it on, wait for the writer and turn its
	 * recorded failure into an IOException, so a zip cut short by an error is not taken as
	 * complete; for example, if zipping the second file throws, the reader gets the bytes written
	 * so far and then an IOException instead of -1.
	 */
	private static int checkWriter(final int n, final CountDownLatch writerDone, final AtomicReference<Throwable> ar) throws IOException {
		if (n >= 0)
			return n;
		try {
			writerDone.await();
		} catch (final InterruptedException e) {
			// Restores the interrupt flag that InterruptedException cleared, so callers can still
			// see it.
			Thread.currentThread().interrupt();
			throw new IOException(e);
		}
		final Throwable throwable = ar.get();
		if (throwable != null)
			throw new IOException(throwable.getMessage(), throwable);
		return n;
	}

	private void zipIndexFiles(final PipedOutputStream pipedOutputStream) throws Exception {
		// Closing the ZipOutputStream writes the zip's end records and closes the pipe, which lets
		// the reader reach end of stream.
		try (final ZipOutputStream zipOutputStream = new ZipOutputStream(pipedOutputStream)) {
			CollectionUtils.forEach(indexFileSupporters, indexFileSupporter -> {
				// Each supporter's lock is held only while its own two files are copied, not for
				// the whole upload.
				try (final AutoLock lock = indexFileSupporter.getIndexFileLock().lock()) {
					zip(indexFileSupporter.getDictionaryFile(), indexFileSupporter.getDictionaryFile().length(), zipOutputStream);
					// The index file is cut at its size after the last compact, while the
					// dictionary is copied at its current full length.
					zip(indexFileSupporter.getIndexFile(), indexFileSupporter.getIndexFileSizeAfterLastCompact(), zipOutputStream);
				}
			});
		}
	}

	private static void unzip(final ZipInputStream zipInputStream, final File file) throws Exception {
		final ZipEntry entry = zipInputStream.getNextEntry();
		// Entries must arrive in the expected order. A name mismatch throws an IOException before
		// the target file is opened.
		ExceptionUtils.ioExceptionWhen(!TextUtils.equals(entry.getName(), file.getName()));
		try (MonitorOutputStream os = FileUtils.newOutputStream(file)) {
			// transferTo stops at the end of the current entry, which leaves the stream ready for
			// the next getNextEntry.
			zipInputStream.transferTo(os);
		}
	}

	private static void zip(final File file, final long length, final ZipOutputStream zip) throws Exception {
		// Level 0 stores the entry data without compressing it.
		zip.setLevel(0);
		final ZipEntry entry = new ZipEntry(file.getName());
		entry.setTime(file.lastModified());
		zip.putNextEntry(entry);
		try (final InputStream is = new LimitedInputStream(FileUtils.newInputStream(file), length)) {
			is.transferTo(zip);
		}
	}

}
