/*
 * Stores the local index files (a dictionary file and an index file for each supporter) as one
 * uncompressed zip blob in the IndexFilesSnapshots table, and restores them from it. The row used
 * is the one with the highest entryId for this mcId and format version 2.01. Building a snapshot
 * follows an order: tryStartCreateSnapshot claims the row by inserting it or setting its
 * heartbeat, doCreateSnapshotHeartbeat keeps that claim fresh, and then either createSnapshot
 * uploads the zip and clears the heartbeat or cancelCreateSnapshot clears it. unzipSnapshot
 * extracts the entries in supporter order and records the loaded snapshot time in
 * snapshotTime.cbin, which validateUnzippedSnapshot later compares with the table. Several lookups
 * cache their result keyed on the table modification time, and zipping runs on a background thread
 * that feeds a pipe read by the upload statement.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.InterruptibleInputStream;
import nl.ixvodex.util.io.LimitedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Long.MIN_VALUE is used throughout as the "no snapshot / no row" marker for times and entry ids,
 * so callers compare against it rather than against null.
 */
public class IndexFilesSnapshotsTable implements IndexFilesSnapshotsStorage {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    private final File indexDir;
    private final boolean tableExists;
    /**
     * Holds a single 8-byte long: the creation time of the snapshot whose files are currently on
     * disk.
     */
    private final File snapshotTimeFile;
    /**
     * Volatile so that a time set by createSnapshot or unzipSnapshot on one thread is seen by
     * validateUnzippedSnapshot on another; Long.MIN_VALUE means no recorded snapshot.
     */
    private volatile long snapshotCreationTime;
    private final List<IndexFileSupporter> indexFileSupporters;

    /**
     * Each cache pairs the table modification time (object0) with a query result (object1); the
     * result is reused only while the table modification time read on the next call is unchanged,
     * and the Box is replaced whole rather than mutated.
     */
    private Box<Long, Boolean> uploadingInProgressCache = null;
    private Box<Long, Boolean> fullRebuildRequestedCache = null;
    private Box<Long, Long> compatibleSnapshotCreationTimeCache = null;
    private Box<Long, Long> snapshotCreationTimeIncludingIncompatibleCache = null;

    IndexFilesSnapshotsTable(ExtendedDataSource dataSource, File indexDir, List<IndexFileSupporter>indexFileSupporters) throws Exception {
        this.dataSource = dataSource;
        this.indexDir = indexDir;
        this.snapshotTimeFile=new File(this.indexDir,"snapshotTime.cbin");
        // Checked once at construction; every method that tests this field keeps treating the
        // table as missing (or present) for the life of this object.
        this.tableExists = dataSource.getLocal().tableExists("IndexFilesSnapshots");
        this.indexFileSupporters=indexFileSupporters;
        try {
            if (this.snapshotTimeFile.exists()) {
                // Decodes the long stored at byte offset 0, in the same layout that
                // BinaryUtils.toByteArray writes in createSnapshot and unzipSnapshot.
                this.snapshotCreationTime= BinaryUtils.getLong(FileUtils.readBytes(this.snapshotTimeFile),0);
            } else {
                this.snapshotCreationTime=Long.MIN_VALUE;
            }
        } catch (Exception e) {
            // Any failure reading the file, such as a truncated file, is only logged and the time
            // falls back to Long.MIN_VALUE, so construction still succeeds and the unzipped files
            // will not validate.
            log.error(e);
            this.snapshotCreationTime=Long.MIN_VALUE;
        }
    }

    @Override public boolean validateUnzippedSnapshot() throws Exception {
        // Without the table there is no shared snapshot to compare against, so the local files are
        // accepted as they are.
        if (!this.tableExists) return true;
        long compatibleSnapshotCreationTime = getCompatibleSnapshotCreationTime();
        // No row matching the current format version and schema time means no usable snapshot, so
        // local files cannot match one.
        if (compatibleSnapshotCreationTime == Long.MIN_VALUE) return false;
        //verify that all index files are available
        for (IndexFileSupporter indexFileSupporter : this.indexFileSupporters) {
            // Every supporter must have both of its files on disk; a single missing file rejects
            // the whole snapshot.
            if (!indexFileSupporter.getDictionaryFile().exists()) return false;
            if (!indexFileSupporter.getIndexFile().exists()) return false;
        }
        //check the snapshotTime file if it corresponds to the snapshot time in the table
        return this.snapshotCreationTime == compatibleSnapshotCreationTime;
    }

    @Override public boolean isSnapshotInProgress() throws Exception {
        long tableModificationTime = this.dataSource.getLocal().getTableModificationTime("IndexFilesSnapshots");
        Box<Long,Boolean> cache = this.uploadingInProgressCache;
        if (cache != null) {
            // getObject0() is unboxed here, so the comparison is by value and not by object
            // identity.
            if (cache.getObject0()==tableModificationTime) {
                return cache.getObject1().booleanValue();
            }
        }
        String mcId = FewsSqlUtils.getMcId(this.dataSource.getLocal());
        long formatVersionEntryId = getMaxEntryId(mcId);
        // A missing row makes getMaxEntryId return Long.MIN_VALUE and is not in progress; an
        // existing row is in progress only when its heartbeat is recent, which is when the helper
        // returns Long.MIN_VALUE.
        boolean uploadInProgress = formatVersionEntryId != Long.MIN_VALUE && getModificationTimeRowNotInProgress(mcId, formatVersionEntryId) == Long.MIN_VALUE;
        this.uploadingInProgressCache = new Box<Long,Boolean>(tableModificationTime,uploadInProgress);
        return uploadInProgress;
    }

    /**
     * Returns the row's modificationTime when nobody holds a live claim, Long.MIN_VALUE when a
     * recent heartbeat shows a claim, and Long.MAX_VALUE (the parseSingleRow default) when the row
     * is absent. Example with transaction start T: a heartbeat at T-30s passes both checks and
     * gives Long.MIN_VALUE; a heartbeat at T-90s is older than T-60s and gives modificationTime; a
     * heartbeat 15 minutes ahead of the clock is more than 600000 ms away and is ignored.
     */
    private long getModificationTimeRowNotInProgress(String mcId, long formatVersionEntryId) throws Exception {
        return this.dataSource.parseSingleRow("SELECT modificationTime, updateInProgressHeartbeat FROM IndexFilesSnapshots WHERE mcId=? AND entryId=?",
                o -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    statement.setString("mcId",mcId);
                    statement.setLong("entryId",formatVersionEntryId);
                },
                o -> {
                    ExtendedResultSet resultSet = (ExtendedResultSet) o;
                    long modificationTime = resultSet.getTimeStampAsMillis("modificationTime", Long.MIN_VALUE);
                    long updateInProgressHeartbeat = resultSet.getTimeStampAsMillis("updateInProgressHeartbeat", Long.MIN_VALUE);
                    // if the heartbeat is not yet set then no heartbeat has been done yet
                    if (updateInProgressHeartbeat == Long.MIN_VALUE) return modificationTime;
                    // if the heartbeat is out of the range -10 minutes to + 10 minutes then it should be ignored
                    long heartbeatAge = Math.abs(updateInProgressHeartbeat - System.currentTimeMillis());
                    // 10 * 60 * 1000 = 600000 ms; the absolute value also discards heartbeats far
                    // in the future, such as those written by a host with a skewed clock.
                    if (heartbeatAge > 10 * 60 * 1000) return modificationTime;
                    // if the heartbeat is not in the last 1 minute then it should be ignored
                    long heartbeatTransactionStart = resultSet.getStatement().getConnection().getTransactionStartTime();
                    if (updateInProgressHeartbeat < (heartbeatTransactionStart - 60 * 1000)) return modificationTime;
                    // recent heartbeat, the snapshot is still in progress
                    return Long.MIN_VALUE;
                }, Long.MAX_VALUE);
    }

    /**
     * Returns true only when this caller owns the row afterwards: either it inserted the first
     * 2.01 row for this mcId, or it took over an existing row whose claim had lapsed.
     */
    @Override public boolean tryStartCreateSnapshot() throws Exception {
        String mcId = FewsSqlUtils.getMcId(this.dataSource.getLocal());
        long formatVersionEntryId = getMaxEntryId(mcId);
        if (formatVersionEntryId==Long.MIN_VALUE) {
            // The new entryId is taken from the sequence before the transaction starts, so it is
            // unique even when several processes race to insert.
            long entryId = this.dataSource.getLocal().getLong("SELECT NEXT VALUE FOR EntryIdSequence");
            return this.dataSource.getLocal().tryExecute((o0) -> {
                DefaultExtendedConnection connection=(DefaultExtendedConnection) o0;
                connection.makeWritableDespiteMarkedReadOnly();
                //make sure it is created by using the local dataSource
                connection.execute("INSERT INTO IndexFilesSnapshots (mcId, entryId, formatVersion, updateInProgressHeartbeat, fullRebuildRequested, expiryTime)",
                        o -> {
                            ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                            statement.setString("mcId", mcId);
                            statement.setLong("entryId", entryId);
                            // This value must match the formatVersion filter in getMaxEntryId, or
                            // the new row would never be found again.
                            statement.setString("formatVersion", "2.01");
                            statement.setInt("fullRebuildRequested", 0);
                            // Setting the heartbeat at insert time makes the new row count as in
                            // progress straight away, so other processes will not claim it.
                            statement.setTimestamp("updateInProgressHeartbeat", statement.getConnection().getTransactionStartTime());
                            statement.setTimestamp("expiryTime", statement.getConnection().getTransactionStartTime()+ 864000000L);
                            FewsSqlUtils.executeInsert(statement);
                        });
                // Counting after the insert detects a concurrent insert by another process: with
                // two rows for the same mcId and version the count is 2, and false is returned
                // before this insert is committed here.
                int maxEntryId = connection.getInt("SELECT COUNT(*) FROM IndexFilesSnapshots WHERE mcId=? AND formatVersion=?",
                        o -> {
                            ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                            statement.setString("mcId", mcId);
                            statement.setString("formatVersion", "2.01");
                        });
                if (maxEntryId>1) {
                    // another row has been inserted concurrently
                    return false;
                }
                FewsSqlUtils.commit(connection, "IndexFilesSnapshots");
                return true;
            });
        }
        //only take over a row that is not in progress
        long modificationTime = getModificationTimeRowNotInProgress(mcId,formatVersionEntryId);
        // Long.MIN_VALUE means another process holds a live claim, and Long.MAX_VALUE means the
        // row disappeared between the two queries; in both cases there is nothing to take over.
        if (modificationTime == Long.MIN_VALUE || modificationTime == Long.MAX_VALUE) return false;
        //TODO try to get wrappedSqlException from tryExecute method.
        try {
            // The modificationtime condition acts as an optimistic guard: if another process
            // claimed or changed the row after it was read, the update matches no row and the
            // claim fails instead of overwriting theirs.
            return this.dataSource.getLocal().tryExecute("UPDATE IndexFilesSnapshots SET updateInProgressHeartbeat=? WHERE mcId=?  AND entryId=? AND modificationtime=?",
                    (connection,statementObject) -> {
                        ExtendedPreparedStatement statement = (ExtendedPreparedStatement) statementObject;
                        ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
                        statement.setTimestamp("updateInProgressHeartbeat", statement.getConnection().getTransactionStartTime());
                        statement.setString("mcId",mcId);
                        statement.setLong("entryId",formatVersionEntryId);
                        // The modificationtime placeholder is the last parameter, so it is bound
                        // by its position (the parameter count) rather than by name.
                        statement.setTimestamp(statement.getParameterNames().size(),modificationTime);
                        return FewsSqlUtils.tryCommitExecuteUpdate(statement);
                    });
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Refreshes the claim while a snapshot is being built; the IS NULL guard makes it a no-op once
     * createSnapshot or cancelCreateSnapshot has cleared the heartbeat, so a late heartbeat cannot
     * revive a claim.
     */
    @Override public void doCreateSnapshotHeartbeat() throws Exception {
        String mcId = FewsSqlUtils.getMcId(this.dataSource.getLocal());
        long formatVersionEntryId = getMaxEntryId(mcId);
        //make sure it is updated by using the local dataSource
        this.dataSource.getLocal().execute("UPDATE IndexFilesSnapshots SET updateInProgressHeartbeat = ? WHERE mcId=? AND entryId=? AND NOT updateInProgressHeartbeat IS NULL",
                (connection,o) -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
                    statement.setString("mcId",mcId);
                    statement.setLong("entryId",formatVersionEntryId);
                    statement.setTimestamp("updateInProgressHeartbeat", statement.getConnection().getTransactionStartTime());
                    FewsSqlUtils.tryCommitExecuteUpdate(statement);
                });

    }

    @Override public void unzipSnapshot() throws Exception {
        log.info("%s index snapshot to %s", this.dataSource.getLocal().isEmbedded()?"Unpack":"Download", this.indexDir);
        String mcId = FewsSqlUtils.getMcId(this.dataSource.getLocal());
        long formatVersionEntryId = getMaxEntryId(mcId);
        if (formatVersionEntryId==Long.MIN_VALUE) {
            throw new Exception("No index file snapshot available");
        }
        // Read before the blob so that the recorded time describes the row being downloaded; if no
        // row matches the current schema time it is Long.MIN_VALUE, which is then written to the
        // file and makes validateUnzippedSnapshot return false.
        long compatibleSnapshotCreationTime = getCompatibleSnapshotCreationTime();
        this.dataSource.getLocal().consumeBlob("SELECT zipBlob FROM IndexFilesSnapshots WHERE mcId=? AND entryId=?",
                o -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    statement.setString("mcId",mcId);
                    statement.setLong("entryId",formatVersionEntryId);
                }, o -> {
                    BlobInputStream blobInputStream = (BlobInputStream) o;
                    // A row without a stored zip, for example one that was claimed but never
                    // uploaded, writes no files.
                    if (blobInputStream==null) return;
                    try (ZipInputStream zipInputStream = new ZipInputStream(blobInputStream)) {
                        // Entries are read strictly in sequence, so the order here (each
                        // supporter's dictionary file then its index file, in list order) must
                        // equal the order used by zipIndexFiles.
                        CollectionUtils.forEach(this.indexFileSupporters,indexFileSupporter->{
                            unzip(zipInputStream, indexFileSupporter.getDictionaryFile());
                            unzip(zipInputStream, indexFileSupporter.getIndexFile());
                        });
                    }
                });
        // Updated only after every entry was extracted without an exception, so a failed download
        // leaves the previous time in place.
        this.snapshotCreationTime=compatibleSnapshotCreationTime;
        //write the compatible snapshot time so that we know which snapshot was loaded
        FileUtils.writeBytes(this.snapshotTimeFile, BinaryUtils.toByteArray(new long[]{compatibleSnapshotCreationTime}));
    }

    /**
     * Clearing the heartbeat releases the claim without uploading anything, so
     * isSnapshotInProgress turns false and another process may claim the row.
     */
    @Override public void cancelCreateSnapshot() throws Exception {
        String mcId = FewsSqlUtils.getMcId(this.dataSource.getLocal());
        long formatVersionEntryId = getMaxEntryId(mcId);
        //make sure it is updated by using the local dataSource
        this.dataSource.getLocal().execute("UPDATE IndexFilesSnapshots SET updateInProgressHeartbeat=? WHERE mcId=? AND entryId=?",
                (connection, o) -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
                    statement.setString("mcId",mcId);
                    statement.setLong("entryId",formatVersionEntryId);
                    statement.setNull("updateInProgressHeartbeat",Types.TIMESTAMP);
                    FewsSqlUtils.commitUpdate(statement);
                });
    }

    @Override public void createSnapshot() throws Exception {
        // Checks the table again instead of using tableExists, so it uses the current state of the
        // database rather than the state at construction.
        if (!this.dataSource.getLocal().tableExists("IndexFilesSnapshots")) return;
        String mcId = FewsSqlUtils.getMcId(this.dataSource.getLocal());
        // Stored as globalRowIdRegenerationTime; getCompatibleSnapshotCreationTime only accepts a
        // row whose stored value equals the current schema modification time, so a schema change
        // makes older snapshots incompatible.
        long globalRowIdRegenerationTime = FewsSqlUtils.getSchemaModificationTime(this.dataSource.getLocal());
        long formatVersionEntryId = getMaxEntryId(mcId);
        // Server time is used so that snapshot times from different hosts are comparable.
        long snapshotTime = this.dataSource.getLocal().getCurrentServerTime();
        // A one-element array lets the lambda report the commit result back to this method.
        final boolean[] stored = new boolean[1];
        //make sure it is updated by using the local dataSource
        this.dataSource.getLocal().execute("UPDATE IndexFilesSnapshots SET zipBlob=?, snapshotTime=?, fullRebuildRequested=?, " +
                "globalRowIdRegenerationTime=?, updateInProgressHeartbeat=?, expiryTime=?" +
                " WHERE mcId=? AND entryId=?",
                (connection, o) -> {
                    DefaultExtendedConnection defaultExtendedConnection=(DefaultExtendedConnection) connection;
                    defaultExtendedConnection.makeWritableDespiteMarkedReadOnly();
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    // The zip is produced while the driver reads this stream; try-with-resources
                    // closes it after the update, which also stops the zipping thread.
                    try(InputStream zipInputStream = createUploadZipStream()) {
                        statement.setString("mcId",mcId);
                        statement.setLong("entryId",formatVersionEntryId);
                        statement.setBinaryStream("zipBlob", zipInputStream);
                        // The expiry is the transaction start plus 864000000 ms, which is ten
                        // days; the insert in tryStartCreateSnapshot uses the same offset.
                        statement.setTimestamp("expiryTime", statement.getConnection().getTransactionStartTime()+864000000L);
                        // A null heartbeat ends the in-progress state in the same commit that
                        // stores the blob.
                        statement.setNull("updateInProgressHeartbeat", Types.TIMESTAMP);
                        statement.setTimestamp("globalRowIdRegenerationTime", globalRowIdRegenerationTime);
                        // A full rebuild requested earlier is satisfied by this snapshot, so the
                        // flag is reset.
                        statement.setInt("fullRebuildRequested", 0);
                        statement.setTimestamp("snapshotTime",snapshotTime);
                        if (FewsSqlUtils.tryCommitExecuteUpdate(statement)) {
                            stored[0] = true;
                            log.info("Time Series Index Snapshot updated");
                        }
                    }
                });
        // If the update did not commit, the local time and file are left untouched, so they never
        // name a snapshot that is not in the table.
        if (!stored[0]) return;
        this.snapshotCreationTime=snapshotTime;
        //write the snapshot time as the last operation
        FileUtils.writeBytes(this.snapshotTimeFile, BinaryUtils.toByteArray(new long[]{snapshotTime}));
        assert validateUnzippedSnapshot();
    }

    @Override public boolean isFullRebuildRequested() throws Exception {
        // Without the table no rebuild can be requested.
        if (!this.tableExists) return false;
        long tableModificationTime = this.dataSource.getLocal().getTableModificationTime("IndexFilesSnapshots");
        Box<Long,Boolean> cache = this.fullRebuildRequestedCache;
        if (cache != null) {
            if (cache.getObject0()==tableModificationTime) {
                return cache.getObject1().booleanValue();
            }
        }
        String mcId = FewsSqlUtils.getMcId(this.dataSource.getLocal());
        long formatVersionEntryId = getMaxEntryId(mcId);
        // Returns before the cache is filled, so while no row exists every call queries the table
        // again.
        if (formatVersionEntryId==Long.MIN_VALUE) return false;
        Boolean requestFullRebuild = this.dataSource.getLocal().parseSingleRow("SELECT fullRebuildRequested FROM IndexFilesSnapshots WHERE mcId=? AND entryId=?",
                o -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    statement.setString("mcId",mcId);
                    statement.setLong("entryId",formatVersionEntryId);
                },
                o -> {
                    ExtendedResultSet resultSet = (ExtendedResultSet) o;
                    return Boolean.valueOf(resultSet.getInt("fullRebuildRequested") != 0);
                }, Boolean.valueOf(false));
        this.fullRebuildRequestedCache = new Box<Long,Boolean>(tableModificationTime,requestFullRebuild);
        return requestFullRebuild;
    }

    /**
     * The UPDATE has no WHERE clause, so it flags every row in the table, for all mcIds and format
     * versions.
     */
    @Override public void requestFullRebuildSnapshots() throws Exception {
        if (!this.tableExists) return;
        this.dataSource.getLocal().execute("UPDATE IndexFilesSnapshots SET fullRebuildRequested=?",
                (connection, o) -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
                    statement.setInt("fullRebuildRequested",1);
                    FewsSqlUtils.commitUpdate(statement);
                });
    }

    /**
     * Removes the rows of every mcId, not just this one; the local files and snapshotTime.cbin
     * stay on disk.
     */
    @Override public void deleteAll() throws Exception {
        this.dataSource.getLocal().execute("DELETE FROM IndexFilesSnapshots",
                (connection, o) -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    ((DefaultExtendedConnection) connection).makeWritableDespiteMarkedReadOnly();
                    statement.executeUpdate();
                    FewsSqlUtils.commit(statement);
                });
    }

    /**
     * Leaves snapshotTime.cbin and snapshotCreationTime unchanged; validateUnzippedSnapshot still
     * returns false afterwards because the files are missing.
     */
    @Override public void deleteLocalIndexFiles() throws Exception {
        for (IndexFileSupporter indexFileSupporter : this.indexFileSupporters) {
            FileUtils.deleteIfExists(indexFileSupporter.getDictionaryFile());
            FileUtils.deleteIfExists(indexFileSupporter.getIndexFile());
        }
    }

    /**
     * Finds the row that all the other methods read or update, or Long.MIN_VALUE when this mcId
     * has no 2.01 row.
     */
    private long getMaxEntryId(String mcId) throws SQLException {
        long maxEntryId = this.dataSource.getLocal().getLong("SELECT MAX(entryId) FROM IndexFilesSnapshots WHERE mcId=? AND formatVersion=?",
                o -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    statement.setString("mcId",mcId);
                    statement.setString("formatVersion","2.01");
                });
        // A MAX over no rows comes back here as 0, so a 0 result alone cannot tell "no rows" from
        // a real entryId of 0.
        if (maxEntryId != 0) return maxEntryId;
        int compatibleSnapshots = this.dataSource.getLocal().getInt("SELECT COUNT(entryId) FROM IndexFilesSnapshots WHERE mcId=? AND formatVersion=?",
                o -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    statement.setString("mcId",mcId);
                    statement.setString("formatVersion","2.01");
                });
        // Example: with no rows, MAX gives 0 and COUNT gives 0, so Long.MIN_VALUE is returned;
        // with a single row whose entryId is 0, COUNT gives 1 and 0 is returned.
        if (compatibleSnapshots==0) return Long.MIN_VALUE;
        return maxEntryId;
    }

    /**
     * Returns the latest row's snapshotTime only if that row was built against the current schema
     * modification time. Otherwise, or when snapshotTime is null because the row was never
     * uploaded, it returns Long.MIN_VALUE. That result is cached too, but the no-row return above
     * the query is not cached.
     */
    @Override public long getCompatibleSnapshotCreationTime() throws Exception {
        if (!this.tableExists) return Long.MIN_VALUE;
        long tableModificationTime = this.dataSource.getLocal().getTableModificationTime("IndexFilesSnapshots");
        Box<Long,Long> cache = this.compatibleSnapshotCreationTimeCache;
        if (cache != null) {
            if (cache.getObject0()==tableModificationTime) {
                return cache.getObject1().longValue();
            }
        }
        String mcId = FewsSqlUtils.getMcId(this.dataSource.getLocal());
        long globalRowIdRegenerationTime = FewsSqlUtils.getSchemaModificationTime(this.dataSource.getLocal());
        long formatVersionEntryId = getMaxEntryId(mcId);
        if (formatVersionEntryId==Long.MIN_VALUE) return Long.MIN_VALUE;
        Long compatibleSnapshotCreationTime = this.dataSource.getLocal().parseSingleRow("SELECT snapshotTime FROM IndexFilesSnapshots WHERE mcId=? AND entryId=? AND globalRowIdRegenerationTime=?",
                o -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    statement.setString("mcId",mcId);
                    statement.setLong("entryId",formatVersionEntryId);
                    statement.setTimestamp("globalRowIdRegenerationTime",globalRowIdRegenerationTime);
                },
                o -> {
                    ExtendedResultSet resultSet = (ExtendedResultSet) o;
                    return resultSet.getTimeStampAsMillis("snapshotTime",Long.MIN_VALUE);
                }, Long.MIN_VALUE);
        this.compatibleSnapshotCreationTimeCache = new Box<Long,Long>(tableModificationTime,compatibleSnapshotCreationTime);
        return compatibleSnapshotCreationTime;
    }

    @Override public long getLastSnapshotCreationTimeIncludingIncompatible() throws Exception {
        // Without the table it reports Long.MAX_VALUE, a time later than any real snapshot,
        // instead of the Long.MIN_VALUE used for a missing row.
        if (!this.tableExists) return Long.MAX_VALUE;
        long tableModificationTime = this.dataSource.getLocal().getTableModificationTime("IndexFilesSnapshots");
        Box<Long,Long> cache = this.snapshotCreationTimeIncludingIncompatibleCache;
        if (cache!=null) {
            if (cache.getObject0()==tableModificationTime) {
                return cache.getObject1().longValue();
            }
        }
        String mcId = FewsSqlUtils.getMcId(this.dataSource.getLocal());
        // Looks at every row of this mcId whatever its format version or schema time, so it can
        // report a snapshot that unzipSnapshot would not accept.
        Long snapshotCreationTime = this.dataSource.getLocal().parseSingleRow("SELECT MAX(snapshotTime) FROM IndexFilesSnapshots WHERE mcId=?",
                o -> {
                    ExtendedPreparedStatement statement = (ExtendedPreparedStatement) o;
                    statement.setString("mcId",mcId);
                },
                o -> {
                    ExtendedResultSet resultSet = (ExtendedResultSet) o;
                    return Long.valueOf(resultSet.getTimeStampAsMillis(1));
                }, Long.MIN_VALUE);
        this.snapshotCreationTimeIncludingIncompatibleCache = new Box<Long,Long>(tableModificationTime,snapshotCreationTime);
        return snapshotCreationTime;
    }

    /**
     * Returns a stream whose bytes are produced on demand. A new thread writes the zip into a
     * PipedOutputStream, and the returned stream reads the connected PipedInputStream. A failure
     * on the writer thread is stored in errorRef and surfaces when the reader reaches the end of
     * the stream.
     */
    private InputStream createUploadZipStream() throws Exception {
        PipedInputStream in = new PipedInputStream();
        PipedOutputStream out;
        try {
            out = new PipedOutputStream(in);
        } catch (IOException e) {
            // Wrapped as SQLException so that the failure reaches the SQL callback in
            // createSnapshot as a database error.
            throw new SQLException(e.getMessage(), e);
        }
        final AtomicReference<Throwable> errorRef = new AtomicReference<>();
        final Thread thread = new Thread(() -> {
            try {
                // Closing the ZipOutputStream at the end of zipIndexFiles also closes the pipe's
                // output side, which is what gives the reader its end of stream.
                zipIndexFiles(out);
            } catch (Throwable e) {
                errorRef.set(e);
            }

        }, "Unload Index Files");
        thread.start();
        try {
            Throwable error = errorRef.get();
            if (error instanceof Error) throw (Error) error;
            if (error != null) throw (Exception) error;
        } catch (InterruptedException | Interruption e) {
            ThreadUtils.stop(thread);
            throw new Interruption();
        }
        //closing the stream stops the zipping thread
        return new InterruptibleInputStream(in) {
            @Override public int read() throws IOException {
                return checkZipEnd(super.read(), thread, errorRef);
            }
            @Override public int read(byte[] b) throws IOException {
                return checkZipEnd(super.read(b), thread, errorRef);
            }
            @Override public int read(byte[] b, int off, int len) throws IOException {
                return checkZipEnd(super.read(b, off, len), thread, errorRef);
            }
            @Override public void close() throws IOException {
                ThreadUtils.stop(thread);
                super.close();
            }
        };
    }

    /**
     * Called with each read result; at end of stream (-1) it waits for the writer thread to finish
     * so that any error it recorded is visible. That error is thrown as an IOException; for
     * example, a failure reading an index file turns what would look like a normal end of stream
     * into an exception, and the upload fails. An interrupt while waiting restores the interrupt
     * flag before throwing InterruptedIOException.
     */
    private static int checkZipEnd(int n, Thread thread, AtomicReference<Throwable> errorRef) throws IOException {
        if (n != -1) return n;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException();
        }
        Throwable error = errorRef.get();
        if (error != null) throw new IOException(error.getMessage(), error);
        return n;
    }

    private void zipIndexFiles(OutputStream outputStream) throws Exception {
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)){
            CollectionUtils.forEach(this.indexFileSupporters,indexFileSupporter -> {
                // The supporter's lock is held while both of its files are copied, so the
                // dictionary and index file in the zip come from the same state.
                try (AutoLock autoLock = indexFileSupporter.getIndexFileLock().lock()) {
                    zip(indexFileSupporter.getDictionaryFile(),indexFileSupporter.getDictionaryFile().length(), zipOutputStream);
                    // The index file is copied only up to its size after the last compact, so any
                    // bytes beyond that point are left out of the snapshot.
                    zip(indexFileSupporter.getIndexFile(),indexFileSupporter.getIndexFileSizeAfterLastCompact(), zipOutputStream);
                }
            });
        }
    }

    /**
     * Extracts the next entry into the file and requires the entry's name to equal the file's
     * name; a mismatch means the zip was written for a different set of supporters or in a
     * different order, and it is rejected with an IOException.
     */
    private static void unzip(ZipInputStream zipInputStream, File file) throws Exception {
        ZipEntry zipEntry = zipInputStream.getNextEntry();
        if (!TextUtils.equals(zipEntry.getName(),file.getName())) {
            throw new IOException();
        }
        try (OutputStream output = FileUtils.newOutputStream(file)) {
            byte[] buffer = new byte[1000];
            // ZipInputStream signals end of stream at the end of the current entry, so the copy
            // stops there and leaves the stream positioned for the next getNextEntry.
            IOUtils.copy(zipInputStream, output, buffer);
        }
    }

    /**
     * Writes one entry named after the file and stamped with its last-modified time, holding at
     * most limit bytes. The level is set before every entry, so all entries are stored without
     * compression.
     */
    private static void zip(File file, long limit, ZipOutputStream zipOutputStream) throws Exception {
        zipOutputStream.setLevel(Deflater.NO_COMPRESSION);
        ZipEntry dictionaryFileEntry = new ZipEntry(file.getName());
        dictionaryFileEntry.setTime(file.lastModified());
        zipOutputStream.putNextEntry(dictionaryFileEntry);
        try (InputStream inputStream = new LimitedInputStream(FileUtils.newInputStream(file),limit)) {
            byte[] buffer = new byte[1000];
            IOUtils.copy(inputStream, zipOutputStream, buffer);
        }
    }

}
