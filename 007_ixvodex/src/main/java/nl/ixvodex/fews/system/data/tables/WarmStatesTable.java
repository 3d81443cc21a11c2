/*
 * Keeps warm state rows in the WarmStates database table and mirrors them in two local cache
 * files: a row index file and a dictionary file holding the string pools, counts and sizes needed
 * to read it. continueScan opens those files once, then queries rows changed since the last scan,
 * reports each to the ScanCallBack and queues accepted rows for appending to the index file.
 * addAll writes new states to the database: large ones through their own blob connection, the rest
 * in one batch, with small ones kept as zip files in blobDir behind a one-byte placeholder blob.
 * States of temporary runs stay in memory or in temp files only. consume reads state bytes back
 * from whichever of these places holds them. The index writer, counters and pools are shared state
 * guarded by indexFileLock, and addAll refuses to run before continueScan.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardCopyOption;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStateUtils;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.data.runs.WarmStatesStorage;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves both as the warm state storage and as the index file supporter, so the files, lock and
 * compact size it exposes through the getters are the same ones the scan and flush code use.
 */
public class WarmStatesTable implements WarmStatesStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Every read and write of rows goes through this source; getLocal() is used for scans, blob
     * handles and blob queries.
     */
    private final ExtendedDataSource dataSource;
    /**
     * Passed with each cache stream's name and the "1.20" version string whenever a cache file is
     * created or read.
     */
    private final long schemaModificationTime;
    private final Committer committer;
    /**
     * Pool of strings whose positions are written into the index file instead of the strings
     * themselves; compaction and readPoolIndexFile replace it with a new pool.
     */
    private UniqueList<String> uniqueStrings = new UniqueList<>(1000);
    /**
     * Pool of non-main ensemble members, stored in the dictionary as pairs of indexes into
     * uniqueStrings and referenced by position from each index row.
     */
    private UniqueList<EnsembleMember> uniqueEnsembleMembers = new UniqueList<>();

    /**
     * Holds one fixed-layout record per saved non-temporary warm state: a compressed part followed
     * by rows appended since the last rebuild or compaction.
     */
    private final File indexFile;
    /**
     * Holds both pools plus lastScanTime, row counts and file lengths; without it the index file
     * cannot be decoded.
     */
    private final File dictionaryFile;

    /**
     * Bytes of temporary-run states that never exceeded 262144 bytes, keyed by warm state.
     */
    private final TemporaryRandomAccessFile<WarmState> temporarySmallWarmStates = new TemporaryRandomAccessFile<>("fewsTempWarmStates");
    /**
     * Temporary-run states whose bytes spilled to a temp file; the files are deleted by
     * deleteTemporaryRun or close.
     */
    private final Map<WarmState, File> temporaryLargeWarmStates = new HashMap<>();

    /**
     * Directory for zip files of small states; may be null, in which case small non-temporary
     * states are rejected and cleanup does nothing.
     */
    private final File blobDir;
    /**
     * Formats state times in GMT as 14 digits for zip file names; a single shared instance, so
     * getZipFileName synchronizes on it.
     */
    private final FastDateFormat zipFileDateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Rows accepted but not yet written to the index file; producers offer without holding the
     * lock, and only flushRowIndexFile drains it, under indexFileLock.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();

    /**
     * Set once the index files have been opened by continueScan; reset when opening throws so the
     * next call tries again.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    private final AutoLock indexFileLock = new AutoLock();
    // The following may only be mutated within a indexFileLock scope
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * Non-null only between clearIndexFiles and the commit at the end of the first full scan;
     * while set, close skips the dictionary rewrite.
     */
    private Transaction rowIndexTransaction = null;
    /**
     * Total rows in the index file, compressed part plus appended tail.
     */
    private int indexedRowsCount = 0;
    /**
     * Rows in the compressed part; rows numbered from here up to indexedRowsCount are read from
     * the uncompressed tail.
     */
    private volatile int compressedRowCount = 0;
    /**
     * Byte length of the compressed part, used to split the index file when reading it back.
     */
    private volatile long indexFileSizeAfterLastCompact = 0;

    /**
     * DateUtils.YEAR1900 means the index has not been built, which makes continueScan treat its
     * scan as an initial build.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;

    /**
     * Table modification time seen at the last scan; an unchanged value lets continueScan skip the
     * query.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set whenever rows are appended, cleared when the dictionary is rewritten; close rewrites the
     * dictionary only when it is set.
     */
    private boolean rowIndexFileChanged = false;
    /**
     * Set when readPoolIndexFile cut the index file back to its recorded length; it forces a
     * dictionary rewrite after the next scan.
     */
    private boolean rowIndexFileTruncated = false;
    /**
     * Remembers that a row referred to an unknown task run, so the next continueScan queries again
     * even if the table is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;

    /**
     * blobDir may be null but, when given, must already exist; warmStateDir is required and gets
     * both cache files.
     */
    WarmStatesTable(ExtendedDataSource dataSource, File warmStateDir, File blobDir) throws Exception {
        Arguments.require
                .notNull(dataSource)
                .notNull(warmStateDir);

        this.dataSource = dataSource;
        this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        this.committer = new Committer("WarmStates", "taskRunId", "stateId");
        this.indexFile = CacheFileUtils.ensureWritableRenameObsolete(warmStateDir, "warmState_index.cbin");
        this.dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(warmStateDir, "warmState_dictionary.cbin");
        if (blobDir != null && !blobDir.exists())
            throw new DataStoreException("Warm state zip dir not found " + blobDir);
        this.blobDir = blobDir;
    }

    /**
     * Returns without checks when the table does not exist; otherwise verifies the primary key on
     * taskRunId and stateId, the indexes on globalRowId, localModificationTime and expiryTime, the
     * conflicting-index check on synchLevel and the foreign key to TaskRuns.
     */
    public void checkKeysAndIndices() throws SQLException {
        if (!dataSource.tableExists("WarmStates"))
            return;

        FewsSqlUtils.checkPrimaryKey(dataSource, "WarmStates", "taskRunId", "stateId");
        FewsSqlUtils.checkIndex(dataSource, "WarmStates", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "WarmStates", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "WarmStates", false, "expiryTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "WarmStates", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "WarmStates", "TaskRuns", "taskRunId");
    }

    @Override
    public void continueScan(TaskRunDescriptors descriptors, ModuleRunDescriptors moduleInstances, ScanCallBack back, long scanTime, boolean forceScan) throws Exception {
        long newModificationTime = dataSource.getLocal().getTableModificationTime("WarmStates");
        // Queries only when the last scan met a missing task run, the table's modification time
        // changed, or the caller forces it.
        if (lastScanForeignKeyMissing || modificationTime != newModificationTime || forceScan) {
            boolean initalScanCompleted = false;

            // getAndSet lets exactly one call open the index files; the finally block clears the
            // flag if opening threw, so a later call retries.
            if (!initialScanPerformed.getAndSet(true))
                try (AutoLock lock = indexFileLock.lockInterruptibly()) {
                    openAndScanIndexFiles(descriptors, back);
                    // Either the normal open or clearIndexFiles after a failure leaves an append
                    // stream, so later flushes always have a target.
                    assert rowIndexOutputStream != null;
                    initalScanCompleted = true;
                }
                finally {
                    if (!initalScanCompleted) initialScanPerformed.set(false);
                }

            // Also true after a failed open, because clearIndexFiles resets lastScanTime, so a
            // broken cache leads to a full rebuild here.
            boolean initialScanning = lastScanTime == DateUtils.YEAR1900;
            if (initialScanning && log.isInfoEnabled())
                log.info("Building new warm state index files");

            lastScanForeignKeyMissing = false;
            // A change scan lowers its lower bound by the data source tolerance: with lastScanTime
            // at 12:00:00 and a tolerance of 5000 ms rows from 11:59:55 on are read; a forced scan
            // starts at YEAR1900 and reads every row.
            final boolean changeScannning = !forceScan;
            final long changeScanTime = changeScannning ? lastScanTime - dataSource.getToleranceMillis() : DateUtils.YEAR1900;
            dataSource.getLocal().executeQuery(
                    FewsSqlUtils.decorateSqlWithTimeSpan("SELECT stateId, moduleInstanceId, taskRunId, creationTime, stateTime, synchLevel, expiryTime, [localModificationTime][localAvailableTime] FROM WarmStates " +
                            "WHERE [localModificationTime][localAvailableTime]>=?", changeScanTime),
                    statement -> statement.setTimestamp(1, changeScanTime),
                    set -> {
                        // Errors from handling a row are passed to set.error; each row is handed
                        // to scanRow with the same lower bound, computed from the local tolerance.
                        set.forEach(set::error,
                                () -> scanRow(set, descriptors, changeScannning ? lastScanTime - dataSource.getLocal().getToleranceMillis() : DateUtils.YEAR1900, back));
                    });

            // Advanced only after the query finished, so a failed query leaves the old time and
            // the next call reads the same window again.
            lastScanTime = scanTime;
            modificationTime = newModificationTime;

            // Incremental scans on an intact index stop here; their queued rows reach the file
            // through later flushes and the dictionary is rewritten at close or compaction.
            if (!initialScanning && !rowIndexFileTruncated)
                return;

            // After a build or truncation, the queue is flushed, the build transaction committed,
            // the stream closed and the dictionary rewritten with the current counts before
            // appending resumes.
            rowIndexFileTruncated = false;
            try (AutoLock lock = indexFileLock.lockInterruptibly()) {
                flushRowIndexFile();
                if (rowIndexTransaction != null) rowIndexTransaction.commit();
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                rowIndexOutputStream = null;
                rowIndexTransaction = null;
                // On an initial build every row went through the compressed stream, so the
                // compressed part is the whole file and both row counts match.
                if (initialScanning) {
                    if (log.isInfoEnabled()) log.info("Build new warm state index files finished");
                    indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
                    compressedRowCount = indexedRowsCount;
                }
                createPoolIndexFile(uniqueStrings, uniqueEnsembleMembers, lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact);
                // Reopened for append so later rows land in the uncompressed tail after the length
                // just recorded.
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
            }
        }
    }

    /**
     * The dictionary is read first because index rows are decoded through its pools and its counts
     * and sizes say where the compressed part ends.
     */
    private void openAndScanIndexFiles(TaskRunDescriptors descriptors, ScanCallBack back) throws Exception {
        try {
            readPoolIndexFile();
            readRowIndexFile(descriptors, back);
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
        }
        catch (Exception e) {
            // On any failure everything reported so far is withdrawn from the callback and empty
            // index files are started, which makes the caller run a full database scan.
            back.clearAll();
            CacheFileUtils.handleException(e, dataSource, dictionaryFile);
            clearIndexFiles();
        }
    }

    /**
     * Decodes one database row and reports it; rows the callback accepts are queued for the index
     * file.
     */
    private void scanRow(ExtendedResultSet set, TaskRunDescriptors descriptors, long changeScanTime, ScanCallBack back) throws Exception {
        String taskRunIdFull = set.getString("taskRunId");
        // The column may carry a partition decoration; the plain run id is used to look up the
        // descriptor and the partition is taken from the difference.
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunIdFull);
        TaskRunDescriptor descriptor = TableUtils.readTaskRunDescriptor(set, descriptors, taskRunId, changeScanTime);
        // A row for an unknown task run is skipped after marking all its columns used, and the
        // flag makes the next continueScan query again.
        if (descriptor == null) {
            ((MemoryResultSetMetaData) set.getMetaData()).forEachColumn(set::markColumnUsed);
            lastScanForeignKeyMissing = true;
            return;
        }

        // Temporary runs are never indexed; their states live only in the temporary stores of this
        // class.
        if (descriptor.getSystemActivityDescriptor().isTemporary())
            return;

        assert descriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;

        int partitionId = TaskRunIdDecorationUtils.getPartition(taskRunIdFull, taskRunId);
        // Partitions of 255 or more are logged and skipped, matching the limit appendRowIndexFile
        // asserts.
        if (partitionId >= 255) {
            log.error("Max ensemble partition is 254");
            return;
        }

        int id = FewsSqlUtils.readStringAsInt(set, "stateId");
        String moduleInstanceId = set.getString("moduleInstanceId");

        // A decorated id such as "A$E$3" yields short id "A" and ensemble member (E, 3); an id
        // without '$' belongs to the main member.
        int ensembleStart = moduleInstanceId.indexOf('$');
        String shortModuleInstanceId = TextUtils.intern(ensembleStart == -1 ? moduleInstanceId : moduleInstanceId.substring(0, ensembleStart), uniqueStrings);
        EnsembleMember ensembleMember = getEnsemble(moduleInstanceId, ensembleStart);
        long creationTime = set.getTimeStampAsMillis("creationTime");
        int synchLevel = set.getInt("synchLevel");
        long time = set.getTimeStampAsMillis("stateTime");
        // A missing expiry is read as Long.MAX_VALUE, and any value is capped at the run's own
        // expiry.
        long expiryTime = Math.min(set.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE), descriptor.getExpiryTime()); // warmstate expires before the run!

        // Only rows the callback accepts are queued; the queue is written once it holds more than
        // 100 rows and the lock is free.
        boolean saved = back.found(descriptor, partitionId, id, shortModuleInstanceId, ensembleMember, time, creationTime, expiryTime, synchLevel, true);
        if (saved) {
            unflushedRowIndexRows.offer(new RowIndexRow(descriptor, partitionId, shortModuleInstanceId, ensembleMember, id, time, creationTime, expiryTime, synchLevel));
            flushRowIndexFileWhenNeededAndPossible();
        }

        // During the initial build, lastScanTime is still YEAR1900 because it is only updated
        // after the query, and a rejected row is treated as a duplicate key; the exception aborts
        // the scan.
        if (!saved && lastScanTime == DateUtils.YEAR1900) throw new Exception("Duplicate primary state key found in database");
    }

    /**
     * Expects a second '$' after the first: for "A$E$3" with ensembleStart 1, ensembleEnd is 3,
     * ensembleId "E" and id "3". Interning makes equal members share one instance and one pool
     * entry.
     */
    private EnsembleMember getEnsemble(String moduleInstanceId, int ensembleStart) {
        if (ensembleStart == -1) return EnsembleMember.MAIN;
        int ensembleEnd = moduleInstanceId.indexOf('$', ensembleStart + 1);
        String ensembleId = uniqueStrings.intern(moduleInstanceId.substring(ensembleStart + 1, ensembleEnd));
        String id = uniqueStrings.intern(moduleInstanceId.substring(ensembleEnd + 1));
        return uniqueEnsembleMembers.intern(new EnsembleMember(ensembleId, id));
    }

    /**
     * Builds the form that getEnsemble parses back: main members keep the plain id, others get
     * "$ensembleId$id" appended; MAIN is compared by identity.
     */
    private static String getDecorateModuleInstanceId(WarmState warmState) {
        EnsembleMember ensembleMember = warmState.getEnsembleMember();
        String moduleInstanceId = warmState.getModuleInstanceId();
        return ensembleMember == EnsembleMember.MAIN ? moduleInstanceId : moduleInstanceId + '$' + ensembleMember.getEnsembleId() + '$' + ensembleMember.getId();
    }

    @Override
    public void addAll(WarmState[] warmStates) throws Exception {
        Arguments.require.notNull(warmStates);
        if (!initialScanPerformed.get()) throw new IllegalStateException("First call continueScan()");

        closeZipFiles(warmStates);
        addTemporary(warmStates);

        // The check is on the stream class, so an array holding only temporary streams, or an
        // empty array, issues no SQL.
        if (!containsNonTemporary(warmStates)) return;

        String sql = "INSERT INTO WarmStates (name, description, moduleInstanceId, blob, stateTime, synchLevel, expiryTime, taskRunId, stateId[, warmStateType])";
        // Streaming states are inserted one by one on their own connections before the remaining
        // states go in as a batch.
        addStreamingWarmStates(warmStates, sql);
        addNonStreamingWarmStates(warmStates, sql);

        flushRowIndexFileWhenNeededAndPossible();
    }

    /**
     * A state whose stream switched to a blob holds the connection that created the blob, so its
     * insert runs on that connection and is committed there; closing the stream then frees the
     * blob and closes the connection.
     */
    private void addStreamingWarmStates(WarmState[] warmStates, String sql) throws Exception {
        for (WarmState warmState : warmStates) {
            if (!warmState.getTaskRunDescriptor().isTemporary() && hasTransaction(warmState)) {
                // hasTransaction is also true for spilled temporary streams, but those belong to
                // temporary runs, which the condition above excludes, so the cast holds.
                WarmStateOutputStream unsavedBytes = (WarmStateOutputStream) warmState.getUnsavedBytes();
                ExtendedConnection connection = unsavedBytes.connection;
                assert connection != null;
                connection.execute(sql,
                        statement -> {
                            setParameters(statement, warmState);
                            FewsSqlUtils.commitInsert(statement, warmState.getCreationTime());
                        });
                unsavedBytes.close();
                // The index row is queued only after the insert was committed.
                unflushedRowIndexRows.offer(new RowIndexRow(warmState));
                flushRowIndexFileWhenNeededAndPossible();
            }
        }
    }

    /**
     * All remaining non-temporary states share one statement, one batch and one commit; their
     * index rows are queued only after that commit, so the index never lists uncommitted rows.
     */
    private void addNonStreamingWarmStates(WarmState[] warmStates, String sql) throws Exception {
        List<WarmState> nonStreamingStates = new ArrayList<>();
        dataSource.execute(sql,
                statement -> {
                    for (WarmState warmState : warmStates) {
                        if (!warmState.getTaskRunDescriptor().isTemporary() && !hasTransaction(warmState)) {
                            setParameters(statement, warmState);
                            FewsSqlUtils.addInsertBatch(statement, warmState.getCreationTime());
                            nonStreamingStates.add(warmState);
                        }
                    }
                    statement.executeBatch();
                    FewsSqlUtils.commit(statement);

                    for (WarmState warmState : nonStreamingStates) {
                        unflushedRowIndexRows.offer(new RowIndexRow(warmState));
                    }
                });
    }

    /**
     * Closes each zip stream and atomically moves its temp file to the name derived from the
     * state; the file field is cleared so a repeated call does not move it twice.
     */
    private void closeZipFiles(WarmState[] warmStates) throws Exception {
        for (WarmState warmState : warmStates) {
            OutputStream unsavedBytes = warmState.getUnsavedBytes();
            if (unsavedBytes instanceof WarmStateZipFileOutputStream) {
                WarmStateZipFileOutputStream warmStateOutputStream = (WarmStateZipFileOutputStream) unsavedBytes;
                warmStateOutputStream.close();
                // A null file means this stream was already moved by an earlier call.
                if (warmStateOutputStream.file != null) {
                    FileUtils.move(warmStateOutputStream.file, getZipFile(warmState), StandardCopyOption.ATOMIC_MOVE);
                    warmStateOutputStream.file = null;
                }
            }
        }
    }

    /**
     * An exact class test picks out temporary streams; spilled ones keep their temp file in the
     * map, and the others have their bytes copied into the small store.
     */
    private void addTemporary(WarmState[] warmStates) throws Exception {
        for (WarmState warmState : warmStates) {
            OutputStream unsavedBytes = warmState.getUnsavedBytes();
            //noinspection ObjectEquality
            if (unsavedBytes.getClass() == WarmStateTemporaryOutputStream.class) {
                WarmStateTemporaryOutputStream warmStateTemporaryOutputStream = (WarmStateTemporaryOutputStream) unsavedBytes;
                warmStateTemporaryOutputStream.close();
                if (warmStateTemporaryOutputStream.temporaryFile != null)
                    CollectionUtils.extend(temporaryLargeWarmStates, warmState, warmStateTemporaryOutputStream.temporaryFile);
                else
                    temporarySmallWarmStates.write(warmState, warmStateTemporaryOutputStream.toByteArray());
            }
        }
    }

    /**
     * Returns true at the first stream that is not exactly WarmStateTemporaryOutputStream.
     */
    private static boolean containsNonTemporary(WarmState[] warmStates) {
        for (WarmState warmState : warmStates)
            //noinspection ObjectEquality
            if (warmState.getUnsavedBytes().getClass() != WarmStateTemporaryOutputStream.class)
                return true;
        return false;
    }

    /**
     * Binds one state to the insert; the asserted rule is that a partitioned run never stores a
     * main-member state.
     */
    private void setParameters(ExtendedPreparedStatement statement, WarmState warmState) throws Exception {
        assert !warmState.getTaskRunDescriptor().getSystemActivityDescriptor().isPartitionedRun() || warmState.getEnsembleMember() != EnsembleMember.MAIN;
        // The stored taskRunId carries the partition decoration, the same key consumeNonTemporary,
        // updateBlobHandle and delete use.
        statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(warmState.getTaskRunDescriptor().getId(), warmState.getPartition(), warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getPartitionCount()));
        statement.setInt("stateId", warmState.getId());
        statement.setString("moduleInstanceId", getDecorateModuleInstanceId(warmState));
        statement.setString("name", "none");
        statement.setString("description", "none");
        statement.setTimestamp("stateTime", warmState.getTime());
        OutputStream unsavedBytes = warmState.getUnsavedBytes();
        // Zip-backed states store a single zero byte; isBlobStoredInDir reads that placeholder as
        // meaning the bytes are in blobDir.
        if (unsavedBytes instanceof WarmStateZipFileOutputStream) {
            statement.setBlob("blob", new byte[]{0});
        }
        else if (unsavedBytes instanceof WarmStateOutputStream) {
            WarmStateOutputStream stateOutputStream = (WarmStateOutputStream) unsavedBytes;
            // A stream that never switched binds its buffer; one that did must still be open,
            // because close frees the blob and closes its connection.
            if (stateOutputStream.blob == null) {
                statement.setBlob("blob", stateOutputStream.toByteArray());
            }
            else {
                if (stateOutputStream.closed)
                    throw new Exception("Output stream should be closed after creating warm state and not before");
                // Closing the buffered blob writer pushes its remaining bytes into the blob before
                // the blob is bound.
                stateOutputStream.blobOutputStream.close();
                stateOutputStream.blobOutputStream = null;
                statement.setBlob("blob", stateOutputStream.blob);
            }

        }
        else throw new RuntimeException();
        statement.setTimestamp("expiryTime", warmState.getExpiryTime());
        statement.setInt("synchLevel", warmState.getSynchLevel());
        // Every row is written with type 0.
        statement.setInt("warmStateType", 0);
    }

    /**
     * Looks for the bytes in order: a spilled temp file, the small temporary store, an unsaved
     * buffered or temporary stream, a blob handle when the local source supports them, and finally
     * a blob query.
     */
    public <E extends Throwable> void consume(WarmState warmState, Consumer<InputStream, E> consumer) throws Exception, E {
        File temporaryFile = temporaryLargeWarmStates.get(warmState);
        if (temporaryFile != null)
            FileUtils.consume(temporaryFile, consumer);
        else {
            // The small store returns null for states it does not hold, and the search continues.
            try (InputStream inputStream = temporarySmallWarmStates.read(warmState)) {
                if (inputStream != null) {
                    consumer.accept(inputStream);
                    return;
                }
            }
            if (warmState.getUnsavedBytes() instanceof WarmStateOutputStream) {
                WarmStateOutputStream warmStateOutputStream = ((WarmStateOutputStream) warmState.getUnsavedBytes());
                // Rejects a stream whose blob writer is still open, because its bytes are in the
                // blob and not in the buffer.
                if (warmStateOutputStream.blobOutputStream != null)
                    throw new IllegalStateException("Streaming blobs are saved immediately");
                warmStateOutputStream.consume(consumer);
            }
            else if (warmState.getUnsavedBytes() instanceof WarmStateTemporaryOutputStream)
                ((WarmStateTemporaryOutputStream) warmState.getUnsavedBytes()).consume(consumer);
            else if (dataSource.getLocal().isBlobHandleSupported())
                try (InputStream inputStream = createBlobHandleInputStream(warmState)) {
                    consumer.accept(inputStream);
                }
            else
                consumeNonTemporary(warmState, consumer);
        }
    }

    /**
     * A handle of -1 means unknown and is looked up first. A failed or null open of a cached
     * handle is treated as stale: the handle is reset, looked up again and opened once more, and a
     * second failure propagates. A placeholder blob is swapped for the zip file.
     */
    private InputStream createBlobHandleInputStream(WarmState warmState) throws Exception {
        try {
            if (warmState.getBlobHandle() == -1)
                updateBlobHandle(warmState);

            BlobInputStream inputStream;
            try {
                inputStream = dataSource.getLocal().getBlobInputStream(warmState.getBlobHandle());
            }
            catch (SQLException e) {
                inputStream = null;
            }
            if (inputStream == null) {
                warmState.setBlobHandle(-1);
                updateBlobHandle(warmState);
                inputStream = dataSource.getLocal().getBlobInputStream(warmState.getBlobHandle());
            }
            // Without a blob dir, or when the blob holds real data, the database stream is
            // returned as is.
            if (blobDir == null || !isBlobStoredInDir(inputStream))
                return inputStream;

            inputStream.close();
            return FileUtils.newBufferedInputStream(getZipFile(warmState));
        }
        catch (NoSuchFileException e) {
            File zipFile = getZipFile(warmState);
            File[] files = blobDir.listFiles();
            if (files == null) throw new DataStoreException("State zip dir not found " + blobDir);
            if (files.length == 0) throw new DataStoreException("State zip dir is empty " + blobDir);
            else if (!dataSource.getLocal().isEmbedded()) throw new DataStoreException("State zip not found " + zipFile);
            else if (warmState.getExpiryTime() < dataSource.getLocal().getCurrentServerTime())
                throw new DataStoreException("State is expired, state zip file no longer exists " + zipFile);
            else {
                throw new DataStoreException("Non-expired state zip not found " + zipFile);
            }
        }
    }

    /**
     * Reads the blob by decorated key. The callback gets null for a missing row, and blobFound
     * also catches the case where the callback never runs; both end in WarmStateDeletedException.
     */
    private <E extends Throwable> void consumeNonTemporary(WarmState warmState, Consumer<InputStream, E> consumer) throws E {
        TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();
        String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), warmState.getPartition(), taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
        AtomicBoolean blobFound = new AtomicBoolean(false);
        try {
            dataSource.getLocal().consumeBlob("SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?",
                    statement -> {
                        statement.setString("taskRunId", decoratedTaskRunId);
                        statement.setInt("stateId", warmState.getId());
                    },
                    set -> {
                        blobFound.set(true);
                        if (set == null)
                            throw new WarmStateDeletedException("Warm state row missing " + decoratedTaskRunId + " " + warmState.getId());

                        // A placeholder blob means the bytes are read from the zip file instead.
                        if (isBlobStoredInDir(set)) {
                            FileUtils.consume(getZipFile(warmState), consumer);
                        }
                        else {
                            consumer.accept(set);
                        }
                    });
            if (!blobFound.get())
                throw new WarmStateDeletedException("Warm state row missing " + decoratedTaskRunId + " " + warmState.getId());
        }
        catch (Error | RuntimeException e) {
            throw e;
        }
        catch (Throwable e) {
            //noinspection unchecked
            throw (E) e;
        }
    }

    /**
     * Decides whether a blob is the zip placeholder: size 0 is a placeholder, size above 1 is real
     * data, and for size 1 the stream is peeked. {0} gives true, {7} gives false. mark and reset
     * leave the stream at its start for the caller.
     */
    private static boolean isBlobStoredInDir(BlobInputStream set) throws IOException {
        if (set.getBlobSize() == 0)
            return true;
        if (set.getBlobSize() > 1)
            return false;
        try {
            set.mark(2);
            int read = set.read();
            if (read == -1)
                return true;
            if (read != 0)
                return false;
            return set.read() == -1;
        }
        finally {
            set.reset();
        }
    }

    //region createOutputStream
    //===========================================================================

    /**
     * @param startStreamingRunnable run when the warm state becomes too large to buffer and is streamed to the database as a blob
     */
    @Override
    public OutputStream createOutputStream(TaskRunDescriptor taskRunDescriptor, boolean small, nl.ixvodex.util.function.Runnable<Exception> startStreamingRunnable) throws Exception {
        // Temporary runs get an in-memory stream that may spill to a temp file, small states a
        // temp file in blobDir renamed by closeZipFiles, and all other states a buffer that may
        // switch to a database blob.
        if (taskRunDescriptor.isTemporary())
            return new WarmStateTemporaryOutputStream();
        else if (small) {
            if (blobDir == null)
                throw new IllegalStateException("No warm state dir configured");
            // The temp file is created inside blobDir, so the later ATOMIC_MOVE stays within one
            // directory.
            return new WarmStateZipFileOutputStream(File.createTempFile("temp", "tmp", blobDir));
        }
        else
            return new WarmStateOutputStream(startStreamingRunnable);
    }

    @Override
    public boolean hasTransaction(WarmState warmState) {
        OutputStream unsavedBytes = warmState.getUnsavedBytes();
        if (unsavedBytes instanceof WarmStateOutputStream)
            return ((WarmStateOutputStream)unsavedBytes).connection != null;
        else if (unsavedBytes instanceof WarmStateTemporaryOutputStream)
            return ((WarmStateTemporaryOutputStream)unsavedBytes).temporaryFile != null;
        return false;
    }

    @Override
    public long getSize(OutputStream outputStream) {
        if (!(outputStream instanceof WarmStatesTable.WarmStateOutputStream))
            return 0;
        return ((WarmStateOutputStream)outputStream).size;
    }

    /**
     * Buffers state bytes until a write would pass 262144 bytes and the data source supports
     * blobs, then copies the buffer into a new blob on its own connection and streams the rest
     * there. It is an inner class because the switch needs dataSource.
     */
    private class WarmStateOutputStream extends ByteArrayOutputStream {
        private final nl.ixvodex.util.function.Runnable<Exception> startStreamingRunnable;
        private ExtendedConnection connection = null;
        private long size = 0;
        private Blob blob = null;
        private BufferedOutputStream blobOutputStream = null;
        private boolean closed = false;

        private WarmStateOutputStream(nl.ixvodex.util.function.Runnable<Exception> startStreamingRunnable) {
            this.startStreamingRunnable = startStreamingRunnable;
        }

        @Override
        public void write(int b) {
            // With count at 262144 one more byte passes the limit; without blob support the buffer
            // keeps growing in memory.
            if (blob == null && count + 1 > 262144L && dataSource.isBlobSupported())
                try {
                    switchToBlob();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }

            // size counts every byte, while count stops growing after the switch because later
            // bytes bypass the buffer.
            size++;
            if (blobOutputStream != null)
                try {
                    blobOutputStream.write(b);
                }
                catch (IOException e) {
                    throw new RuntimeException(e);
                }
            else
                super.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            // With count at 262000 and len 200, the sum 262200 passes 262144 and the switch
            // happens before these bytes are written.
            if (blob == null && count + len > 262144L && dataSource.isBlobSupported())
                try {
                    switchToBlob();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            size += len;
            if (blobOutputStream != null)
                try {
                    blobOutputStream.write(b, off, len);
                }
                catch (IOException e) {
                    throw new RuntimeException(e);
                }
            else
                super.write(b, off, len);
        }

        /**
         * Runs the caller's streaming hook first, then creates the blob. The buffered bytes go
         * straight to the raw blob stream before any write through the buffered wrapper, which
         * keeps them in order. The buffer is replaced by an empty array to release it, but count
         * is left as it was.
         */
        private void switchToBlob() throws Exception {
            assert blob == null;
            startStreamingRunnable.run();
            connection = dataSource.getConnection();
            blob = connection.createBlob();
            //noinspection resource
            OutputStream blobOutputStream = blob.setBinaryStream(1);
            this.blobOutputStream = new BufferedOutputStream(blobOutputStream);
            writeTo(blobOutputStream);
            this.buf = Clasz.bytes.emptyArray();
        }

        /**
         * Only valid for a closed stream that never switched to a blob; the first count bytes of
         * the buffer are the state.
         */
        private <E extends Throwable> void consume(Consumer<InputStream, E> consumer) throws Exception, E {
            assert closed;
            assert blob == null;
            try (ByteArrayInputStream inputStream = new ByteArrayInputStream(this.buf, 0, count)) {
                consumer.accept(inputStream);
            }
        }

        /**
         * Safe to call twice: closes the blob writer, frees the blob, closes the connection and
         * trims the buffer to count; after a switch the buffer is empty and is not trimmed.
         */
        @Override
        public void close() {
            if (closed) return;
            ExceptionUtils.close(this.blobOutputStream);
            if (blob != null)
                ExceptionUtils.close(blob::free);
            if (connection != null)
                connection.close();
            if (this.buf.length > 0) this.buf = ByteArrayUtils.resize(this.buf, count);
            closed = true;
        }
    }

    /**
     * Same 262144-byte threshold as the database stream, but it spills to a temp file marked
     * delete-on-exit instead of a blob, so it needs no outer state.
     */
    private static final class WarmStateTemporaryOutputStream extends ByteArrayOutputStream {
        private File temporaryFile = null;
        private BufferedOutputStream fileOutputStream = null;
        private boolean closed = false;

        @Override
        public void write(int b) {
            // With count at 262144 the next single byte moves the stream to a file.
            if (temporaryFile == null && count + 1 > 262144L)
                try {
                    switchToFile();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }

            if (fileOutputStream != null)
                try {
                    fileOutputStream.write(b);
                }
                catch (IOException e) {
                    throw new RuntimeException(e);
                }
            else
                super.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            if (temporaryFile == null && count + len > 262144L)
                try {
                    switchToFile();
                }
                catch (Exception e) {
                    throw new RuntimeException(e);
                }
            if (fileOutputStream != null)
                try {
                    fileOutputStream.write(b, off, len);
                }
                catch (IOException e) {
                    throw new RuntimeException(e);
                }
            else
                super.write(b, off, len);
        }

        /**
         * The buffered bytes are written to the raw file stream before it is wrapped, so they
         * precede every later write; the buffer is then released.
         */
        private void switchToFile() throws Exception {
            assert temporaryFile == null;
            temporaryFile = File.createTempFile("warmState", ".tmp");
            temporaryFile.deleteOnExit();
            OutputStream fileOutputStream = FileUtils.newOutputStreamForAppend(temporaryFile);
            writeTo(fileOutputStream);
            this.fileOutputStream = new BufferedOutputStream(fileOutputStream);
            this.buf = Clasz.bytes.emptyArray();
        }

        /**
         * Safe to call twice: closes the file writer and trims the in-memory buffer to count.
         */
        @Override
        public void close() {
            if (closed) return;
            ExceptionUtils.close(this.fileOutputStream);
            if (this.buf.length > 0) this.buf = ByteArrayUtils.resize(this.buf, count);
            closed = true;
        }

        /**
         * Only for streams that never spilled; spilled ones are read through
         * temporaryLargeWarmStates by the outer consume.
         */
        private <E extends Throwable> void consume(Consumer<InputStream, E> consumer) throws Exception, E {
            assert closed;
            assert temporaryFile == null;
            try (ByteArrayInputStream inputStream = new ByteArrayInputStream(this.buf, 0, count)) {
                consumer.accept(inputStream);
            }
        }
    }

    /**
     * Writes a small state into a temp file in blobDir; file is set to null once closeZipFiles has
     * moved it to its final zip name.
     */
    private static final class WarmStateZipFileOutputStream extends BufferedOutputStream {
        private File file;
        private WarmStateZipFileOutputStream(File file) throws IOException {
            super(FileUtils.newOutputStream(file));
            this.file = file;
        }
    }
    //===========================================================================
    //endregion

    //region deleteTemporaryRun, updateExpiryTime

    @Override
    public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) throws Exception {
        // Only temporary runs are accepted. Their spilled temp files are deleted and removed
        // through the iterator, and their small entries are dropped from the store; runs are
        // matched by identity.
        Arguments.require.notNull(taskRunDescriptor)
                .isTrue(taskRunDescriptor.isTemporary());

        for (Iterator<Map.Entry<WarmState, File>> iterator = temporaryLargeWarmStates.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<WarmState, File> entry = iterator.next();
            if (entry.getKey().getTaskRunDescriptor() != taskRunDescriptor)
                continue;
            FileUtils.deleteIfExists(entry.getValue());
            iterator.remove();
        }
        Predicate<WarmState> filter = warmState -> warmState.getTaskRunDescriptor() == taskRunDescriptor;
        temporarySmallWarmStates.remove(filter);
    }

    @Override
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception {
        // Issues one UPDATE for each decorated id supplied by the run's task run id, so rows
        // stored under a partition decoration get the new expiry too.
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> dataSource.execute("UPDATE WarmStates SET expiryTime = ? WHERE taskRunId = ?", statement -> {
            statement.setTimestamp("expiryTime", expiryTime);
            statement.setString("taskRunId", taskRunId);
            committer.tryCommitUpdateAndDownload(statement, taskRunId);
        }));
    }

    //===========================================================================
    //endregion

    //region updateBlobHandle

    private void updateBlobHandle(WarmState warmState) throws Exception {
        // Requires a saved state with an unknown handle. The query is executed up to 1000 times
        // and returns at the first hit; only when every attempt is empty is the row reported
        // missing, as expired if its expiry lies before the local clock.
        assert warmState.isSaved();
        assert warmState.getBlobHandle() == -1;
        TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();
        dataSource.getLocal().execute("SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?",
                statement -> {
                    statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), warmState.getPartition(), taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount()));
                    statement.setInt("stateId", warmState.getId());
                    for (int i = 0; i < 1000; i++) {
                        try (ExtendedResultSet set = statement.executeQuery()) {
                                if (set.next()) {
                                    warmState.setBlobHandle(set.getBlobHandle("blob"));
                                    return;
                                }
                        }
                    }
                    if (warmState.getExpiryTime() < System.currentTimeMillis())
                        throw new WarmStateDeletedException("Expired warm state row missing " + taskRunDescriptor.getId() + " " + warmState.getId());
                    throw new WarmStateDeletedException("Warm state row missing " + taskRunDescriptor.getId() + " " + warmState.getId());
                });
    }

    //===========================================================================
    //endregion

    //region IndexFileSupporter

    @Override
    public void compactIndexFiles(WarmStates warmStates) throws Exception {
        // Under the lock, queued rows go to the old file before it is closed, so the rewrite sees
        // them only through the states passed in.
        try (AutoLock lock = indexFileLock.lockInterruptibly()) {
            long scanTime = lastScanTime;
            flushRowIndexFile();
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;

            // The new index is built in a temp file with fresh pools, so strings and members no
            // longer referenced by any saved state are dropped.
            File tmpFile = new File(indexFile + ".tmp");
            boolean succesfullyCompacted = false;
            try {
                int savedCount = 0;
                UniqueList<String> newUniqueStrings = new UniqueList<>(1000);
                UniqueList<EnsembleMember> newUniqueEnsembleMembers = new UniqueList<>();
                try (Transaction transaction = new Transaction();
                     FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, tmpFile, transaction,
                             "WarmStatesTableRowCache", "1.20", schemaModificationTime)) {
                    for (WarmState warmState : warmStates) {
                        if (warmState.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary()) continue;
                        assert warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
                        // Unsaved states have no database row and are left out.
                        if (!warmState.isSaved()) continue;
                        RowIndexRow row = new RowIndexRow(warmState);
                        appendRowIndexFile(outputStream, newUniqueStrings, newUniqueEnsembleMembers, row);
                        savedCount++;
                    }

                    transaction.commit();
                }
                long indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(tmpFile);
                // After a compaction the whole file is compressed, so both counts equal savedCount
                // and both lengths equal the temp file size.
                createPoolIndexFile(newUniqueStrings, newUniqueEnsembleMembers, scanTime, savedCount, savedCount, indexFileSizeAfterLastCompact, indexFileSizeAfterLastCompact);
                // The in-memory counters and pools are replaced only after the move, so a failure
                // leaves them matching the old file.
                FileUtils.move(tmpFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
                indexedRowsCount = savedCount;
                compressedRowCount = savedCount;
                uniqueStrings = newUniqueStrings;
                uniqueEnsembleMembers = newUniqueEnsembleMembers;
                this.indexFileSizeAfterLastCompact = indexFileSizeAfterLastCompact;
                succesfullyCompacted = true;
            }
            finally {
                if (!succesfullyCompacted)
                    FileUtils.deleteIfExists(tmpFile);
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
                flushRowIndexFile();
            }
        }
    }

    /**
     * Flushes only when more than 100 rows wait, such as 101, and uses tryLock so a thread already
     * holding the lock is never waited on; rows stay queued otherwise.
     */
    private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
        if (unflushedRowIndexRows.size() <= 100) return;

        try (AutoLock lock = indexFileLock.tryLock()) {
            if (lock == null) return;
            flushRowIndexFile();
        }
    }

    /**
     * Appends rows with the current pools, which may grow in memory; the dictionary on disk
     * catches up only when createPoolIndexFile runs.
     */
    private void flushRowIndexFile() throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        for (RowIndexRow row; (row = unflushedRowIndexRows.poll()) != null; ) {
            appendRowIndexFile(rowIndexOutputStream, uniqueStrings, uniqueEnsembleMembers, row);
            rowIndexFileChanged = true;
            indexedRowsCount++;
        }
    }

    @Override
    public void close() {
        // Nothing to do when continueScan never opened the index files.
        if (rowIndexOutputStream == null) return;
        try (AutoLock lock = indexFileLock.lockInterruptibly()) {
            flushRowIndexFile();

            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;

            // The dictionary is rewritten only when rows were appended and no initial build is
            // waiting for its commit.
            if (rowIndexFileChanged && rowIndexTransaction == null)
                createPoolIndexFile(uniqueStrings, uniqueEnsembleMembers, lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact);

            // Each spilled temp file is deleted separately so one failure does not stop the rest;
            // errors here are logged, not thrown.
            for (File temporaryFile : temporaryLargeWarmStates.values())
                try {
                    FileUtils.deleteIfExists(temporaryFile);
                }
                catch (IOException e) {
                    log.error("Can not delete " + temporaryFile, e);
                }
            temporarySmallWarmStates.close();
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    @Override
    public void cleanUpBlobDir(TaskRunDescriptors taskRuns, WarmStates warmStates, String masterControllerId) {
        Arguments.require.notNull(warmStates
        ).notNull(masterControllerId);

        if (blobDir == null) return;

        long now = System.currentTimeMillis();
        // A null listing means the directory could not be read and cleanup is left for the next
        // call.
        File[] files = blobDir.listFiles(FileUtils.getExtFilter("zip"));
        if (files == null) {
            log.warn(blobDir + " not reachable, cleanup is performed next time");
            return;
        }
        if (files.length == 0) {
            if (log.isDebugEnabled()) log.debug(blobDir + " is empty");
            return;
        }
        String[] runningTaskRunPrefixes = getRunningTaskRunZipFilePrefixes(taskRuns, masterControllerId);
        // For controller "mc1" the prefix is "MC1_", the start of every zip name written by this
        // controller.
        String masterControllerIdPrefix = FileUtils.replaceInvalidFileNameChars(masterControllerId, '_').toUpperCase() + '_';

        Map<String,File> inactiveBlobs = new HashMap<>(files.length);

        // only files untouched for at least an hour are candidates for removal
        for (File blob : files) {
            // 3600000 ms is one hour.
            if (now - blob.lastModified() >= 3600000L) {
                String fileName = blob.getName().toUpperCase();
                if (fileName.startsWith(masterControllerIdPrefix) && !startsWithAnyPrefix(fileName, runningTaskRunPrefixes))
                    inactiveBlobs.putIfAbsent(fileName, blob);
            }
        }

        if (inactiveBlobs.isEmpty()) {
            if (log.isDebugEnabled()) log.debug(blobDir + " contains only files created/modified in the last hour");
            return;
        }

        // Names computed from the known states are struck off, leaving only files no state refers
        // to.
        for (WarmState warmState : warmStates)
            inactiveBlobs.remove(getZipFileName(warmState).toUpperCase());

        if (inactiveBlobs.isEmpty()) {
            log.debug("No obsolete warm state files found");
            return;
        }

        for (File file : inactiveBlobs.values())
            try {
                FileUtils.deleteIfExists(file);
                if (log.isInfoEnabled()) log.info("Deleted " + file);
            }
            catch (IOException e) {
                log.warn("Failed to delete " + file);
            }
    }

    private static boolean startsWithAnyPrefix(String str, String[] prefixes) {
        for (String prefix : prefixes) {
            if (str.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds "<controller>_<run id>_" prefixes, upper-cased, for runs of this controller that are
     * not completed or terminated; controller "mc1" and run "r7" give "MC1_R7_", the start of
     * getZipFileName's output for that run.
     */
    private static String[] getRunningTaskRunZipFilePrefixes(TaskRunDescriptors taskRuns, String masterControllerId) {
        List<String> runningTaskRunZipFilePrefixes = new ArrayList<>();
        for (TaskRunDescriptor taskRun : taskRuns) {
            if (taskRun.getStatus().isCompletedOrTerminated() ||
                    !TextUtils.equals(taskRun.getMasterControllerId(), masterControllerId)) {
                continue;
            }
            runningTaskRunZipFilePrefixes.add(FileUtils.replaceInvalidFileNameChars(masterControllerId + '_' + taskRun.getId() + '_', '_').toUpperCase());
        }
        return Clasz.strings.newArrayFrom(runningTaskRunZipFilePrefixes);
    }

    private File getZipFile(WarmState warmState) {
        return new File(blobDir, getZipFileName(warmState));
    }

    /**
     * Joins controller id, run id, the partition when it is not -1, state id, short module
     * instance id and the GMT time with '_', adds ".zip" and replaces invalid file name characters
     * with '_'.
     */
    private String getZipFileName(WarmState warmState) {
        String format;
        // The shared formatter is only used under its own lock.
        synchronized (zipFileDateFormat) {
            format = zipFileDateFormat.format(warmState.getTime());
        }
        List<Object> list = new ArrayList<>();
        list.add(warmState.getTaskRunDescriptor().getMasterControllerId());
        list.add(warmState.getTaskRunDescriptor().getId());
        if (warmState.getPartition() != -1) list.add(warmState.getPartition());
        list.add(warmState.getId());
        list.add(warmState.getModuleInstanceId());
        list.add(format);
        return FileUtils.replaceInvalidFileNameChars(TextUtils.join(list, '_', '\0') + ".zip", '_');
    }

    @Override
    public File getBlobDir() {
        return blobDir;
    }

    @Override
    public boolean forEach(TaskRunDescriptors taskRuns, ScanCallBack back, boolean writeToLog, boolean force) throws Exception {
        // Temporary states are reported to the callback first, and then every database row is
        // checked.
        WarmStateUtils.forEach(back, temporaryLargeWarmStates.keySet());
        WarmStateUtils.forEach(back, temporarySmallWarmStates);
        if (writeToLog) log.info("Validate warm states index started");
        // Rows the next change scan would pick up are not counted as missing; with force the
        // threshold is Long.MAX_VALUE.
        final long changeScanTime = force ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
        return dataSource.getLocal().parse("SELECT stateId, moduleInstanceId, taskRunId, [localModificationTime][localAvailableTime] FROM WarmStates", set -> {
            int errorCount = 0;
            int totalCount = 0;
            String firstErrorTaskRunId = null;
            while (set.next())
                try {
                    String taskRunIdFull = set.getString("taskRunId");
                    int id = FewsSqlUtils.readStringAsInt(set, "stateId");

                    String moduleInstanceId = set.getString("moduleInstanceId");
                    String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunIdFull);

                    TaskRunDescriptor descriptor = taskRuns.get(taskRunId);
                    if (descriptor == null) continue;

                    int partitionId = TaskRunIdDecorationUtils.getPartition(taskRunIdFull, taskRunId);
                    if (partitionId >= Short.MAX_VALUE) {
                        log.error("Max ensemble partition is " + Short.MAX_VALUE);
                        continue;
                    }

                    int ensembleStart = moduleInstanceId.indexOf('$');
                    String newModuleInstanceId = TextUtils.intern(ensembleStart == -1 ? moduleInstanceId : moduleInstanceId.substring(0, ensembleStart), uniqueStrings);
                    EnsembleMember ensembleMember = getEnsemble(moduleInstanceId, ensembleStart);

                    // Placeholder times and synch level -1 are passed because only the key fields
                    // are compared here.
                    boolean saved = back.found(descriptor, partitionId, id, newModuleInstanceId, ensembleMember, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, -1, false);
                    FewsSqlUtils.markLocalModificationTimeUsed(set);

                    // A true result counts the row; a false result counts it as missing from the
                    // index only when the next continueScan would not read it anyway.
                    if (saved || !FewsSqlUtils.isVisibleOnNextContinueScan(set, changeScanTime)) {
                        totalCount++;
                        if (!saved) {
                            errorCount++;
                            if (firstErrorTaskRunId == null)
                                firstErrorTaskRunId = taskRunId;
                        }
                    }
                }
                catch (Exception e) {
                    set.error(e);
                }

            // Returns true only when no row was counted missing; otherwise the first missing run
            // id is logged.
            if (errorCount == 0) {
                if (writeToLog) log.info("All " + totalCount + " warm state rows are available in the index");
                return true;
            }
            else {
                log.error("Datastore.Error: " +
                        errorCount + " of " + totalCount + " database warm state rows are missing in the index file " +
                        " (first missing " + firstErrorTaskRunId + ")");
                return false;
            }
        });
    }

    @Override
    public void delete(WarmState[] warmStates) throws Exception {
        // One statement serves every saved non-temporary state, with a single commit at the end;
        // zero or several affected rows are logged, not thrown. Zip files are not removed here;
        // cleanUpBlobDir handles them.
        dataSource.execute("DELETE FROM WarmStates WHERE taskRunId = ? AND stateId = ?",
                (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
                    for (WarmState warmState : warmStates) {
                        if (!warmState.getTaskRunDescriptor().isTemporary() && warmState.isSaved()) {
                            statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(warmState.getTaskRunDescriptor().getId(), warmState.getPartition(), warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getPartitionCount()));
                            statement.setInt("stateId", warmState.getId());
                            int updateCount = statement.executeUpdate();
                            if (updateCount == 0) log.error("Can not delete " + warmState);
                            if (updateCount > 1)
                                log.error("Multiple warmState deleted, multiple warmState share the same id " + warmState);
                        }
                    }
                    FewsSqlUtils.commit(statement);
                });
    }
    //endregion

    //region Index file methods
    //===========================================================================

    private void createPoolIndexFile(UniqueList<String> newUniqueStrings, UniqueList<EnsembleMember> newUniqueEnsembleMembers, long lastScanTime, int indexedRowsCount, int compressedRowCount, long uncompressedRowCacheFileLength, long compressedRowCacheFileLength) throws Exception {
        try (Transaction transaction = new Transaction();
             FastDataOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "WarmStatesTablePoolCache", "1.20", schemaModificationTime)) {
            CacheFileUtils.writeUniqueStrings(outputStream, newUniqueStrings);
            // Must follow the strings, because members are written as indexes into that pool.
            writeUniqueEnsembleMembers(outputStream, newUniqueStrings, newUniqueEnsembleMembers);
            assert !dataSource.getLocal().getLocal().isEmbedded() || lastScanTime != DateUtils.YEAR1900;
            outputStream.writeLong(lastScanTime);
            outputStream.writeInt(indexedRowsCount);
            outputStream.writeInt(compressedRowCount);
            outputStream.writeLong(uncompressedRowCacheFileLength);
            assert compressedRowCacheFileLength != 0;
            outputStream.writeLong(compressedRowCacheFileLength);
            transaction.commit();
        }
        // Cleared only after the commit, so a failed write leaves the flag set for a later
        // attempt.
        rowIndexFileChanged = false;
    }

    /**
     * MAIN never enters the pool because index rows store -1 for it.
     */
    private static void writeUniqueEnsembleMembers(FastDataOutputStream outputStream, UniqueList<String> newUniqueStrings, UniqueList<EnsembleMember> newUniqueEnsembleMembers) throws IOException {
        outputStream.writeInt(newUniqueEnsembleMembers.size());
        newUniqueEnsembleMembers.forEach(e -> {
            assert e != EnsembleMember.MAIN;
            writeString(outputStream, newUniqueStrings, e.getEnsembleId());
            writeString(outputStream, newUniqueStrings, e.getId());
        });
    }

    /**
     * The string must already be in the pool; appendRowIndexFile interns ensemble strings before
     * it adds the member.
     */
    private static void writeString(FastDataOutputStream outputStream, UniqueList<String> newUniqueStrings, String ensembleId) throws IOException {
        int i = newUniqueStrings.indexOf(ensembleId);
        assert i != -1;
        outputStream.writeInt(i);
    }

    /**
     * Resolves indexes through the uniqueStrings field, so the string pool must be read first.
     */
    private UniqueList<EnsembleMember> readUniqueEnsembleMembers(DataInput inputStream) throws Exception {
        int count = inputStream.readInt();
        UniqueList<EnsembleMember> strings = new UniqueList<>();
        for (int i = 0; i < count; i++) {
            String ensembleId = uniqueStrings.get(inputStream.readInt());
            String id = uniqueStrings.get(inputStream.readInt());
            strings.add(new EnsembleMember(ensembleId, id));
        }
        return strings;
    }

    /**
     * Reads the fields in the order createPoolIndexFile writes them and rejects trailing data; the
     * index file is then cut back to the recorded total length.
     */
    private void readPoolIndexFile() throws Exception {
        long indexFileSize;
        try (FastDataInputStream inputStream = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "WarmStatesTablePoolCache", "1.20", schemaModificationTime)) {
            uniqueStrings = CacheFileUtils.readUniqueStrings(inputStream);
            uniqueEnsembleMembers = readUniqueEnsembleMembers(inputStream);
            lastScanTime = inputStream.readLong();
            indexedRowsCount = inputStream.readInt();
            compressedRowCount = inputStream.readInt();
            indexFileSize = inputStream.readLong();
            indexFileSizeAfterLastCompact = inputStream.readLong();
            IOUtils.ensureEndReached(indexFile, inputStream);
        }
        // A truncation means rows were appended after the dictionary was last written, and the
        // flag makes the next continueScan rewrite the dictionary.
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, indexFileSize);
    }

    /**
     * Resets to an empty cache: lastScanTime YEAR1900 makes continueScan rebuild fully, and the
     * new index stream is compressed, so all rebuilt rows land in the compressed part.
     */
    private void clearIndexFiles() throws Exception {
        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
        lastScanTime = DateUtils.YEAR1900;
        rowIndexOutputStream = null;
        uniqueStrings.clear();
        uniqueEnsembleMembers.clear();
        indexedRowsCount = 0;
        compressedRowCount = 0;
        indexFileSizeAfterLastCompact = 0;
        FileUtils.deleteIfExists(dictionaryFile);
        unflushedRowIndexRows.clear();
        // Non-null until continueScan commits it after the full scan; close skips the dictionary
        // rewrite meanwhile.
        rowIndexTransaction = new Transaction();
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, null, "WarmStatesTableRowCache", "1.20", schemaModificationTime);
    }

    /**
     * Writes one record of 8 ints and 3 longs (56 bytes before compression). The pools are passed
     * in so compaction can write with fresh ones, and internIndexOf adds strings that are not yet
     * pooled.
     */
    private void appendRowIndexFile(FastDataOutputStream outputStream, UniqueList<String> uniqueStrings, UniqueList<EnsembleMember> uniqueEnsembleMembers, RowIndexRow row) throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        SystemActivityDescriptor descriptor = row.taskRunDescriptor.getSystemActivityDescriptor();
        assert !descriptor.isTemporary();
        assert descriptor.getType() != SystemActivityType.SSD;
        assert row.partitionIndex < 255;
        outputStream.writeInt(uniqueStrings.internIndexOf(descriptor.getIdPrefix()));
        outputStream.writeInt(descriptor.getMainIntId());
        outputStream.writeInt(descriptor.getSubIntId());
        outputStream.writeInt(row.partitionIndex);
        outputStream.writeInt(row.id);
        outputStream.writeInt(uniqueStrings.internIndexOf(row.moduleInstanceId));
        // -1 marks the main member; other members are stored by pool position.
        if (row.ensembleMember == EnsembleMember.MAIN)
            outputStream.writeInt(-1);
        else {
            String ensembleId = uniqueStrings.intern(row.ensembleMember.getEnsembleId());
            String id = uniqueStrings.intern(row.ensembleMember.getId());
            outputStream.writeInt(uniqueEnsembleMembers.internIndexOf(new EnsembleMember(ensembleId, id)));
        }
        outputStream.writeLong(row.time);
        outputStream.writeLong(row.creationTime);
        outputStream.writeLong(row.expiryTime);
        outputStream.writeInt(row.synchLevel);
    }

    /**
     * Reads the first compressedRowCount rows from the compressed part ending at
     * indexFileSizeAfterLastCompact and the rest from the uncompressed tail; with 1000 compressed
     * rows and 1040 indexed, 40 come from the tail. Each part must end exactly after its rows.
     */
    private void readRowIndexFile(TaskRunDescriptors descriptors, ScanCallBack back) throws Exception {
        back.ensureCapacityGroups(uniqueStrings.size());
        try (InputStream uncompressedInput = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
            try (FastDataInputStream compressedStream = CacheFileUtils.createInputStreamForCompressedPart(indexFile, uncompressedInput,
                    "WarmStatesTableRowCache", "1.20", schemaModificationTime, indexFileSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; i++)
                    scanIndexedRow(compressedStream, descriptors, back);
                IOUtils.ensureEndReached(indexFile, compressedStream);
            }
            try (FastDataInputStream uncompressedStream = CacheFileUtils.createInputStreamForUncompressedPart(uncompressedInput)) {
                for (int i = compressedRowCount; i < indexedRowsCount; i++)
                    scanIndexedRow(uncompressedStream, descriptors, back);
                IOUtils.ensureEndReached(indexFile, uncompressedStream);
            }
        }
    }

    /**
     * Reads the fields in the order appendRowIndexFile writes them and looks up the run by prefix
     * and both int ids, falling back to the prefix alone when mainIntId is -1.
     */
    private void scanIndexedRow(FastDataInputStream inputStream, TaskRunDescriptors descriptors, ScanCallBack back)
            throws IOException {
        String idPrefix = uniqueStrings.get(inputStream.readInt());
        int mainIntId = inputStream.readInt();
        int subIntId = inputStream.readInt();
        int partitionIndex = inputStream.readInt();
        int id = inputStream.readInt();
        String moduleInstanceId = uniqueStrings.get(inputStream.readInt());
        int moduleInstanceGroupIndex = inputStream.readInt();
        EnsembleMember ensembleMember;
        if (moduleInstanceGroupIndex == -1)
            ensembleMember = EnsembleMember.MAIN;
        else
            ensembleMember = uniqueEnsembleMembers.get(moduleInstanceGroupIndex);

        long time = inputStream.readLong();
        long creationTime = inputStream.readLong();
        long expiryTime = inputStream.readLong();
        int synchLevel = inputStream.readInt();

        TaskRunDescriptor taskRunDescription = descriptors.get(idPrefix, mainIntId, subIntId);
        if (taskRunDescription == null && mainIntId == -1) taskRunDescription = descriptors.get(idPrefix);

        // Rows of runs that are no longer known are skipped silently.
        if (taskRunDescription == null) return;
        // Expiry is capped by the run's expiry as in scanRow; a rejected row raises an
        // IOException, which openAndScanIndexFiles turns into a full rebuild.
        if (!back.found(taskRunDescription, partitionIndex, id, moduleInstanceId, ensembleMember, time, creationTime, Math.min(expiryTime, taskRunDescription.getExpiryTime()), synchLevel, false))
            throw new IOException("Duplicate state found in warm state index file");
    }

    @Override
    public File getDictionaryFile() {
        return dictionaryFile;
    }

    @Override
    public File getIndexFile() {
        return indexFile;
    }

    @Override
    public AutoLock getIndexFileLock() {
        // The lock that guards the index stream, pools and counters in this class; holding it
        // excludes flushes, compaction and close.
        return indexFileLock;
    }

    @Override
    public long getIndexFileSizeAfterLastCompact() {
        return indexFileSizeAfterLastCompact;
    }

    //===========================================================================
    //endregion

    private static final class RowIndexRow {
        /**
         * Holds the fields of one pending index record from the moment it is queued until
         * flushRowIndexFile appends it.
         */
        private final TaskRunDescriptor taskRunDescriptor;
        private final int partitionIndex;
        private final String moduleInstanceId;
        private final EnsembleMember ensembleMember;
        private final int id;
        private final long time;
        private final long creationTime;
        private final long expiryTime;
        private final int synchLevel;

        private RowIndexRow(TaskRunDescriptor taskRunDescriptor, int partitionId, String moduleInstanceId, EnsembleMember ensembleMember, int id, long time, long creationTime, long expiryTime, int synchLevel) {
            this.taskRunDescriptor = taskRunDescriptor;
            this.partitionIndex = partitionId;
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMember = ensembleMember;
            this.id = id;
            this.time = time;
            this.creationTime = creationTime;
            this.expiryTime = expiryTime;
            this.synchLevel = synchLevel;
        }

        /**
         * Copies the index fields from a state; used for inserted states and by compaction, so the
         * partition may be -1 as getZipFileName allows.
         */
        private RowIndexRow(WarmState warmState) {
            this.taskRunDescriptor = warmState.getTaskRunDescriptor();
            this.partitionIndex = warmState.getPartition();
            this.moduleInstanceId = warmState.getModuleInstanceId();
            this.ensembleMember = warmState.getEnsembleMember();
            this.id = warmState.getId();
            this.time = warmState.getTime();
            this.creationTime = warmState.getCreationTime();
            this.expiryTime = warmState.getExpiryTime();
            this.synchLevel = warmState.getSynchLevel();
        }
    }
}
