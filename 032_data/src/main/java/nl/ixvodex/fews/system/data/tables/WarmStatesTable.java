/*
 * Stores warm states (saved model states with their bytes) in the WarmStates database table and
 * keeps a local binary index of the rows, so that the set of states can be rebuilt without reading
 * the whole table. State bytes go one of three ways: buffered in memory and inserted inline,
 * streamed into a database Blob once they grow large, or written to a zip file in the optional
 * blob directory with a one-byte placeholder in the table. States of temporary task runs never
 * reach the database and live only in local temporary files. continueScan loads the index and
 * dictionary files once, then queries rows changed since the last scan. New rows are queued in
 * unflushedRowIndexRows and appended to the index file under indexFileLock, and compactIndexFiles
 * rewrites the index from a complete set of warm states.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.CopyOption;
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
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStateUtils;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.data.runs.WarmStatesStorage;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Owns one pair of index files (row index plus dictionary), the temporary stores for temporary
 * runs and the blob directory, and serves reads, inserts, deletes and index maintenance for the
 * WarmStates table.
 */
public final class WarmStatesTable implements WarmStatesStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    private final ExtendedDataSource dataSource;
    /**
     * Passed unchanged to every cache stream this class creates or reads, so that writing and
     * reading the index files use the same value.
     */
    private final long schemaModificationTime;
    private final Committer committer;

    /**
     * String pool behind the index records: records hold positions in this list, not the strings,
     * so the list must match the dictionary file for the row index to decode. Not final because
     * readPoolIndexFile and compactIndexFiles replace it.
     */
    private UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList(1000);
    /**
     * Pool of non-main ensemble members; index records refer to positions in it, with -1 standing
     * for EnsembleMember.MAIN.
     */
    private UniqueList<EnsembleMember> uniqueEnsembleMembers = EnsembleMember.clasz.newUniqueList();

    /**
     * Row index: one binary record per indexed row, a compressed section first and raw appended
     * records after it.
     */
    private final File indexFile;
    /**
     * Dictionary: both pools plus the scan time, the row counts and the two index file lengths
     * that describe the row index.
     */
    private final File dictionaryFile;
    /**
     * Bytes of temporary-run states that stayed within the in-memory limit are copied into this
     * single shared file, keyed by WarmState.
     */
    private final TemporaryRandomAccessFile<WarmState> temporarySmallWarmStates;
    /**
     * Temporary-run states that spilled to their own temp file are tracked here; consume looks
     * here first, and deleteTemporaryRun and close delete the files.
     */
    private final Map<WarmState, File> temporaryLargeWarmStates = new HashMap<WarmState, File>(); // todo Concurrent map?

    /**
     * Null means zip storage is not configured: createOutputStream then rejects fileInZip, and
     * cleanUpBlobDir returns at once.
     */
    @Nullable
    private final File blobDir;

    /**
     * Formats the state time used in zip file names in GMT; getZipFileName only uses it inside a
     * synchronized block on this instance.
     */
    private final FastDateFormat zipFileDateFormat =
        FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Rows waiting to be appended to the row index; producers offer without the lock, and only
     * flushRowIndexFile drains the queue, while holding indexFileLock.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
    /**
     * Once more rows than this are queued, the add and scan paths try an opportunistic flush.
     */
    private static final int MAX_UNFLUSHED_WARMSTATES_COUNT = 100;
    /**
     * Set by the first continueScan so the index files are read only once; reset when that load
     * throws, so the next call tries again. addAll refuses to run while it is false.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    /**
     * Guards the row index stream, the pools and the counters whenever records are written or the
     * files are rebuilt.
     */
    private final AutoLock indexFileLock = new AutoLock("indexFile");

    /**
     * Append stream on the row index file; null before the initial load, while the file is
     * rewritten, and after close.
     */
    @Nullable
    private FastBufferedOutputStream rowIndexOutputStream = null;

    /**
     * Created only by clearIndexFiles when the index is rebuilt from scratch; close rewrites the
     * dictionary only while this is null, so a rebuild gets its dictionary from the first-scan
     * branch of continueScan.
     */
    @Nullable
    private Transaction rowIndexTransaction = null;

    /**
     * Number of records in the row index file, compressed section included; each flushed row adds
     * one.
     */
    private final AtomicInteger indexedRowsCount = new AtomicInteger();
    /**
     * The first compressedRowCount records sit in the compressed section written at rebuild or
     * compaction; records beyond it were appended uncompressed.
     */
    private volatile int compressedRowCount = 0;

    /**
     * Length of the row index right after its last rebuild or compaction, which marks where the
     * compressed section ends; readRowIndexFile and createPoolIndexFile both rely on it.
     */
    private volatile long indexFileSizeAfterLastCompact = 0;

    /**
     * YEAR1900 means no scan has been recorded, which makes continueScan treat its next query as
     * the first scan and start from 1900 when needed.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the last query, compared with the current one to skip
     * unchanged tables; the value 1 read from the dictionary is kept and written back as 1 by
     * createPoolIndexFile.
     */
    private long modificationTime = DateUtils.YEAR1900;

    /**
     * Set when records are appended, cleared when the dictionary is rewritten; close uses it to
     * decide whether the dictionary needs writing.
     */
    private boolean rowIndexFileChanged = false;
    /**
     * Set when loading the dictionary cut the row index back to its recorded length; the next scan
     * then rewrites the dictionary.
     */
    private boolean rowIndexFileTruncated = false;
    /**
     * Set when a scanned row refers to an unknown task run, which forces the next continueScan to
     * query again even if the table did not change.
     */
    private boolean lastScanForeignKeyMissing = false;

    /**
     * True only during a first scan until the first row arrives; scanRow logs the start of the
     * rebuild once, and continueScan logs its end only when that start was logged.
     */
    private boolean logNewIndexFiles = false;
    @Nullable
    private TaskRunDescriptor lastTaskRunDescriptor = null;

    /**
     * dataSource and indexDir must not be null; a given blobDir must already exist, otherwise a
     * DataStoreException is thrown, while a null blobDir disables zip storage.
     */
    WarmStatesTable(ExtendedDataSource dataSource, File indexDir, @Nullable File blobDir) throws Exception {
        Arguments.require.notNull(dataSource).notNull(indexDir);
        this.dataSource = dataSource;
        this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        this.committer = new Committer("WarmStates", "taskRunId", "stateId");
        this.indexFile = CacheFileUtils.ensureWritableRenameObsolete(indexDir, "warmState_index.cbin");
        this.dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(indexDir, "warmState_dictionary.cbin");
        if (blobDir != null && !blobDir.exists())
            throw new DataStoreException(String.format("Warm state zip dir not found %s", blobDir));
        this.blobDir = blobDir;
        this.temporarySmallWarmStates = new TemporaryRandomAccessFile<WarmState>("fewsTempWarmStates");
    }

    /**
     * Checks the WarmStates primary key on (taskRunId, stateId), its indexes and the foreign key
     * to TaskRuns; does nothing when the table does not exist yet.
     */
    public void checkKeysAndIndices() throws SQLException {
        if (!dataSource.tableExists("WarmStates")) return;

        FewsSqlUtils.checkPrimaryKey(dataSource, "WarmStates", new String[] {"taskRunId", "stateId"});
        FewsSqlUtils.checkIndex(dataSource, "WarmStates", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "WarmStates", false, "localModificationTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "WarmStates", "expiryTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "WarmStates", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "WarmStates", "TaskRuns", "taskRunId");
    }

    /**
     * Runs in two phases: on the first call, load the index files under the lock and replay their
     * rows into scanCallBack; then, when something may have changed, query rows modified since the
     * last scan and feed those to scanCallBack as well.
     */
    @Override
    public void continueScan(
        final TaskRunDescriptors taskRunDescriptors,
        final ScanCallBack scanCallBack,
        final long lastScanTime,
        final boolean fullStartScan)
        throws Exception {
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("WarmStates");
        // getAndSet makes only the first caller load the files; the assert checks that loading, or
        // rebuilding after a failed load, left an append stream open.
        if (!initialScanPerformed.getAndSet(true)) {
            boolean success = false;
            try (AutoLock autoLock = indexFileLock.lock()) {
                openAndScanIndexFiles(taskRunDescriptors, scanCallBack);
                assert rowIndexOutputStream != null;
                success = true;
            } finally {
                // A load that threw leaves the flag false so a later call repeats the load.
                if (!success) {
                    initialScanPerformed.set(false);
                }
            }
        }

        // Skips the query when the table modification time is unchanged, unless the previous query
        // saw rows with a missing run or a full start scan is requested.
        if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || fullStartScan) {
            // After a failed load clearIndexFiles resets lastScanTime to YEAR1900, so this is also
            // true when the index is being rebuilt.
            final boolean firstScan = this.lastScanTime == DateUtils.YEAR1900;
            logNewIndexFiles = firstScan;
            lastScanForeignKeyMissing = false;
            // The tolerance is subtracted so rows stamped shortly before the last scan are read
            // again; for example a last scan at 10:00:00 with 5000 ms tolerance re-reads rows from
            // 09:59:55, and scanCallBack.found drops those already known.
            final long fromTime = fullStartScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
            String sql = "SELECT stateId, moduleInstanceId, taskRunId, stateTime, expiryTime, [localModificationTime][localAvailableTime] FROM WarmStates WHERE [localModificationTime][localAvailableTime]>=?";
            sql = FewsSqlUtils.decorateSqlWithTimeSpan(sql, fromTime);
            dataSource.getLocal().executeQuery(
                sql,
                statement -> statement.setTimestamp(1, fromTime),
                set -> set.forEach(
                    exception -> set.error(exception),
                    () -> scanRow(
                        set,
                        taskRunDescriptors,
                        fullStartScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getLocal().getToleranceMillis(),
                        scanCallBack)));
            // Stores the caller's scan time, not the local clock; if the query throws, neither
            // this nor modificationTime changes, so the next call repeats the same range.
            this.lastScanTime = lastScanTime;
            modificationTime = tableModificationTime;
            // After the first scan, or after the row index was truncated, the index is closed
            // (committing any rebuild transaction), the dictionary is rewritten to match, and the
            // file is opened again for appending.
            if (firstScan || rowIndexFileTruncated) {
                rowIndexFileTruncated = false;
                try (AutoLock autoLock = indexFileLock.lock()) {
                    flushRowIndexFile();
                    CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
                    rowIndexOutputStream = null;
                    rowIndexTransaction = null;
                    if (firstScan) {
                        if (!logNewIndexFiles) log.info("Build new warm state index files finished");
                        // At the end of a first scan the whole file just written counts as the
                        // compressed section, so its length and row count become the compaction
                        // marks.
                        indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
                        compressedRowCount = indexedRowsCount.get();
                    }
                    createPoolIndexFile(
                        uniqueStrings,
                        uniqueEnsembleMembers,
                        this.lastScanTime,
                        indexedRowsCount.get(),
                        compressedRowCount,
                        CacheFileUtils.getFileLength(indexFile),
                        indexFileSizeAfterLastCompact);
                    rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
                }
            }
        }
    }

    /**
     * The dictionary is read before the rows because row decoding needs the pools, the row counts
     * and the compressed-section length. Any failure clears what the callback already received and
     * resets both files to empty, so the following query rebuilds the index from 1900.
     */
    private void openAndScanIndexFiles(final TaskRunDescriptors taskRunDescriptors, final ScanCallBack scanCallBack)
        throws Exception {
        try {
            readPoolIndexFile();
            readRowIndexFile(taskRunDescriptors, scanCallBack);
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
        } catch (Exception e) {
            scanCallBack.clearAll();
            CacheFileUtils.handleException(e, dataSource, dictionaryFile);
            clearIndexFiles();
        }
    }

    /**
     * Turns one result row into a scanCallBack.found call and, when the row is new, queues it for
     * the row index.
     */
    private void scanRow(
        final ExtendedResultSet set,
        final TaskRunDescriptors taskRunDescriptors,
        final long minExpiryTime,
        final ScanCallBack scanCallBack)
        throws Exception {
        if (logNewIndexFiles) log.info("Building new warm state index files");
        logNewIndexFiles = false;

        final String dbTaskRunId = set.getRequiredString("taskRunId");
        final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(dbTaskRunId);
        final TaskRunDescriptor taskRunDescriptor = TableUtils.readTaskRunDescriptor(
            set,
            taskRunDescriptors,
            taskRunId,
            minExpiryTime);
        // The run is not known yet: every column is marked used and the flag set, so the next
        // continueScan queries again even if the table is unchanged.
        if (taskRunDescriptor == null) {
            set.getMetaData().forEachColumn(set::markColumnUsed);
            lastScanForeignKeyMissing = true;
            return;
        }
        // Temporary runs are never indexed.
        if (taskRunDescriptor.getSystemActivityDescriptor().isTemporary()) return;
        assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;

        final short partition = TaskRunIdDecorationUtils.getPartition(dbTaskRunId, taskRunId);
        final int id = FewsSqlUtils.readRequiredStringAsInt(set, "stateId");
        final String decoratedModuleInstanceId = set.getRequiredString("moduleInstanceId");
        // The moduleInstanceId column may carry an ensemble member as
        // "module$ensembleId$memberId"; for example "Mod$Ens$7" gives moduleInstanceId "Mod" and
        // member ("Ens", "7"), while a value without '$' gives the member MAIN.
        final int ensembleIndicator = decoratedModuleInstanceId.indexOf('$');
        final String moduleInstanceId = TextUtils.intern(
            ensembleIndicator == -1 ? decoratedModuleInstanceId : decoratedModuleInstanceId.substring(
                0,
                ensembleIndicator),
            uniqueStrings);
        final EnsembleMember ensembleMember = getEnsemble(decoratedModuleInstanceId, ensembleIndicator);
        final long time = set.getRequiredTimeStampAsMillis("stateTime");
        // The stored expiry is capped by the run's own expiry time.
        final long expiryTime = Math.min(set.getRequiredTimeStampAsMillis("expiryTime"), taskRunDescriptor.getExpiryTime());
        boolean added = scanCallBack.found(
            taskRunDescriptor,
            partition,
            id,
            moduleInstanceId,
            ensembleMember,
            time,
            expiryTime,
            true);
        // Only rows the callback accepted as new are queued, so the overlap from the tolerance
        // window does not duplicate index records.
        if (added) {
            unflushedRowIndexRows.offer(new RowIndexRow(
                taskRunDescriptor,
                partition,
                moduleInstanceId,
                ensembleMember,
                id,
                time,
                expiryTime));
            flushRowIndexFileWhenNeededAndPossible();
        }
        // A duplicate key during the first scan means the table holds the same state twice and
        // aborts with an IOException; in later scans duplicates are expected from the overlap.
        ExceptionUtils.ioExceptionWhen(
            !added && lastScanTime == DateUtils.YEAR1900,
            "Duplicate primary state key found in database");
    }

    /**
     * idx is the position of the first '$', or -1 for the main member; a second '$' must follow
     * it, otherwise substring throws. Ids go through the string pool so equal members share
     * instances.
     */
    private EnsembleMember getEnsemble(final String moduleInstanceId, final int idx) {
        if (idx == -1) return EnsembleMember.MAIN;
        final int idx2 = moduleInstanceId.indexOf('$', idx + 1);
        final String ensembleId = uniqueStrings.intern(moduleInstanceId.substring(idx + 1, idx2));
        final String id = uniqueStrings.intern(moduleInstanceId.substring(idx2 + 1));
        return uniqueEnsembleMembers.intern(new EnsembleMember(ensembleId, id, true));
    }

    /**
     * Builds the column value that scanRow and getEnsemble parse, with the member appended after
     * two '$' separators only for non-main members.
     */
    private static String getDecorateModuleInstanceId(final WarmState warmState) {
        final EnsembleMember ensembleMember = warmState.getEnsembleMember();
        final String moduleInstanceId = warmState.getModuleInstanceId();
        return ensembleMember == EnsembleMember.MAIN ? moduleInstanceId : (
            moduleInstanceId +
                '$' +
                ensembleMember.getEnsembleId() +
                '$' +
                ensembleMember.getId());
    }

    /**
     * The order matters: zip files are moved to their final names before their rows are inserted,
     * temporary states are stored locally, and when every state is temporary no database work is
     * done. Streamed blobs are inserted first, one by one on their own connections, then the
     * remaining states in one batch.
     */
    @Override
    public void addAll(final WarmState[] warmStates) throws Exception {
        Arguments.require.notNull(warmStates);
        ExceptionUtils.illegalStateWhen(
            !initialScanPerformed.get(),
            "Not allowed before the initial refresh (indexing) is finished");
        closeZipFiles(warmStates);
        addTemporary(warmStates);
        if (!containsNonTemporary(warmStates)) return;
        final String insertSql =
            "INSERT INTO WarmStates (moduleInstanceId, blob, stateTime, synchLevel, expiryTime, taskRunId, stateId[, warmStateType])";
        addStreamingWarmStates(warmStates, insertSql);
        addNonStreamingWarmStates(warmStates, insertSql);
        flushRowIndexFileWhenNeededAndPossible();
    }

    /**
     * Each streamed state is inserted on the connection that switchToBlob allocated; leaving the
     * try block closes the stream, which frees the blob and releases that connection, so the
     * insert must run inside it.
     */
    private void addStreamingWarmStates(final WarmState[] warmStates, final String insertSql) throws Exception {
        for (final WarmState warmState : warmStates) {
            if (!warmState.getTaskRunDescriptor().isTemporary() && hasTransaction(warmState)) {
                try (WarmStateOutputStream outputStream = (WarmStateOutputStream) warmState.getUnsavedBytes()) {
                    assert outputStream.connection != null;
                    outputStream.connection.execute(insertSql, statement -> {
                        setParameters(statement, warmState);
                        FewsSqlUtils.commitInsert(statement, warmState.getCreationTime());
                    });
                }
                unflushedRowIndexRows.offer(new RowIndexRow(warmState));
                flushRowIndexFileWhenNeededAndPossible();
            }
        }
    }

    /**
     * All inline and zip states go into one batch with a single commit; their rows are queued for
     * the index only after that commit, and addAll flushes afterwards.
     */
    private void addNonStreamingWarmStates(final WarmState[] warmStates, final String insertSql) throws Exception {
        final List<WarmState> nonStreamedWarmStates = new ArrayList<WarmState>();
        dataSource.execute(insertSql, (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
            for (final WarmState warmState : warmStates) {
                if (!warmState.getTaskRunDescriptor().isTemporary() && !hasTransaction(warmState)) {
                    setParameters(statement, warmState);
                    FewsSqlUtils.addInsertBatch(statement, warmState.getCreationTime());
                    nonStreamedWarmStates.add(warmState);
                }
            }
            statement.executeBatch();
            FewsSqlUtils.commit(statement);
            for (WarmState warmState : nonStreamedWarmStates)
                unflushedRowIndexRows.offer(new RowIndexRow(warmState));
        });
    }

    /**
     * Closing flushes the zip bytes, then the temp file is moved atomically to its final name;
     * clearing file makes a repeated call skip the move.
     */
    private void closeZipFiles(final WarmState[] warmStates) throws Exception {
        for (final WarmState warmState : warmStates) {
            if (warmState.getUnsavedBytes() instanceof WarmStateZipFileOutputStream) {
                final WarmStateZipFileOutputStream javaFileOutputStream =
                    (WarmStateZipFileOutputStream) warmState.getUnsavedBytes();
                javaFileOutputStream.close();
                if (javaFileOutputStream.file != null) {
                    FileUtils.move(
                        javaFileOutputStream.file,
                        getZipFile(warmState),
                        new CopyOption[] {StandardCopyOption.ATOMIC_MOVE});
                    javaFileOutputStream.file = null;
                }
            }
        }
    }

    /**
     * The exact class test matches only temporary-run streams. A stream that spilled to a file is
     * kept as that file; otherwise its buffered bytes are copied into the shared small-state file.
     */
    private void addTemporary(final WarmState[] warmStates) throws Exception {
        for (final WarmState warmState : warmStates) {
            final UnsavedBytes unsavedBytes = warmState.getUnsavedBytes();
            if (unsavedBytes.getClass() == WarmStateTemporaryOutputStream.class) {
                final WarmStateTemporaryOutputStream outputStream = (WarmStateTemporaryOutputStream) unsavedBytes;
                outputStream.close();
                if (outputStream.temporaryFile != null)
                    CollectionUtils.extend(temporaryLargeWarmStates, warmState, outputStream.temporaryFile);
                else outputStream.consume(inputStream -> temporarySmallWarmStates.write(warmState, inputStream));
            }
        }
    }

    /**
     * Checks the stream class rather than the run, matching the test that addTemporary uses.
     */
    private static boolean containsNonTemporary(WarmState[] warmStates) {
        for (WarmState warmState : warmStates)
            if (warmState.getUnsavedBytes().getClass() != WarmStateTemporaryOutputStream.class) return true;
        return false;
    }

    /**
     * Fills the insert parameters by name, including the decorated taskRunId that carries the
     * partition.
     */
    private void setParameters(final ExtendedPreparedStatement statement, final WarmState warmState) throws Exception {
        statement.setString(
            "taskRunId",
            TaskRunIdDecorationUtils.decorate(
                warmState.getTaskRunDescriptor().getId(),
                warmState.getPartition(),
                warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getPartitionCount()));
        statement.setInt("stateId", warmState.getId());
        statement.setString("moduleInstanceId", getDecorateModuleInstanceId(warmState));
        statement.setTimestamp("stateTime", warmState.getTime());

        final UnsavedBytes unsavedBytes = warmState.getUnsavedBytes();
        // Zip states get a one-byte zero placeholder, which isBlobStoredInDir recognises when
        // reading.
        if (unsavedBytes instanceof WarmStateZipFileOutputStream)
            statement.setBlob("blob", new byte[] {0});
        else if (unsavedBytes instanceof WarmStateOutputStream) {
            final WarmStateOutputStream outputStream = (WarmStateOutputStream) unsavedBytes;
            // Without a blob the bytes are still in memory and are passed as a stream.
            if (outputStream.blob == null)
                statement.setBinaryStream("blob", outputStream.byteArrayOutputStream.toInputStream());
            else {
                // The stream must still be open here, because its close frees the blob; closing
                // only the buffered wrapper pushes the last bytes into the blob before it is
                // bound.
                ExceptionUtils.ioExceptionWhen(
                    outputStream.closed,
                    "Output stream should be closed after creating warm state and not before");
                outputStream.blobOutputStream.close();
                outputStream.blobOutputStream = null;
                statement.setBlob("blob", outputStream.blob);
            }
        } else throw new RuntimeException();

        statement.setTimestamp("expiryTime", warmState.getExpiryTime());
        statement.setInt("synchLevel", warmState.getSynchLevel());
        // warmStateType is always written as 0; the bracketed column in the insert text is the
        // only place it appears.
        statement.setInt("warmStateType", 0);
    }

    /**
     * Looks for the bytes in a fixed order: temporary large file, shared temporary file, unsaved
     * in-memory bytes, unsaved temporary bytes, then the database by blob handle when supported,
     * else by query. The temporary stores come first because temporary states never reach the
     * table.
     */
    @Override
    public <E extends Throwable> void consume(
        final WarmState warmState,
        final Consumer<FastBufferedInputStream, E> consumer)
        throws Exception,
        E {
        final File temporaryLargeFile = temporaryLargeWarmStates.get(warmState);
        if (temporaryLargeFile != null) {
            FileUtils.consume(temporaryLargeFile, consumer);
            return;
        }
        try (FastBufferedInputStream smallFileInputStream = temporarySmallWarmStates.read(warmState)) {
            if (smallFileInputStream != null) {
                consumer.accept(smallFileInputStream);
                return;
            }
        }

        if (warmState.getUnsavedBytes() instanceof WarmStateOutputStream) {
            final WarmStateOutputStream outputStream = (WarmStateOutputStream) warmState.getUnsavedBytes();
            // A stream that switched to a blob has nothing in memory; its bytes can only be read
            // back from the table.
            ExceptionUtils.illegalStateWhen(outputStream.blobOutputStream != null, "Streaming blobs are saved immediately");
            outputStream.consume(consumer);
            return;
        }
        if (warmState.getUnsavedBytes() instanceof WarmStateTemporaryOutputStream) {
            ((WarmStateTemporaryOutputStream) warmState.getUnsavedBytes()).consume(consumer);
            return;
        }

        if (dataSource.getLocal().isBlobHandleSupported())
            try (FastBufferedInputStream inputStream = createBlobHandleInputStream(warmState)) {
                consumer.accept(inputStream);
                return;
            }
        consumeNonTemporary(warmState, consumer);
    }

    /**
     * Resolves the blob handle lazily, opens the blob and, when its content is the zip
     * placeholder, opens the zip file instead. The blob stream is closed unless it is returned. A
     * missing zip file is turned into a DataStoreException whose message tells whether the
     * directory is unreadable, empty, the database is not embedded, or the state has expired.
     */
    private FastBufferedInputStream createBlobHandleInputStream(final WarmState warmState) throws Exception {
        try {
            if (warmState.getBlobHandle() == -1) updateBlobHandle(warmState);
            try (AutoCloseOnFailure c = new AutoCloseOnFailure(getBlobInputStream(warmState))) {
                if (blobDir == null ||
                    !isBlobStoredInDir(ObjectUtils.ignoreCloseable((FastBufferedInputStream) c.get())))
                    return (FastBufferedInputStream) c.markSuccessful();
                return FileUtils.newBufferedInputStream(getZipFile(warmState));
            }
        } catch (final NoSuchFileException e) {
            final File file = getZipFile(warmState);
            final File[] zipFiles = blobDir.listFiles();
            if (zipFiles == null) throw new DataStoreException(String.format(
                "State zip dir not found %s",
                blobDir));
            if (zipFiles.length == 0) throw new DataStoreException(String.format(
                "State zip dir is empty %s",
                blobDir));
            if (!dataSource.getLocal().isEmbedded()) throw new DataStoreException(String.format(
                "State zip not found %s",
                file));
            if (warmState.getExpiryTime() < dataSource.getLocal().getCurrentServerTime())
                throw new DataStoreException(String.format(
                    "State is expired, state zip file no longer exists %s",
                    file));
            throw new DataStoreException(String.format("Non-expired state zip not found %s", file));
        }
    }

    /**
     * A failing handle is dropped and looked up once more; a second failure propagates.
     */
    private FastBufferedInputStream getBlobInputStream(final WarmState warmState) throws Exception {
        try {
            return dataSource.getLocal().getBlobInputStream(warmState.getBlobHandle());
        } catch (final SQLException e) {
            warmState.setBlobHandle(-1);
            updateBlobHandle(warmState);
            return dataSource.getLocal().getBlobInputStream(warmState.getBlobHandle());
        }
    }

    /**
     * Reads the blob by primary key on a connection allocated to this thread for the call and
     * released in finally. A missing row is reported whether the callback never runs or receives a
     * null stream. Other throwables are rethrown under E with an unchecked cast, so SQLException
     * and the consumer's own exceptions pass through unchanged.
     */
    private <E extends Throwable> void consumeNonTemporary(
        final WarmState warmState,
        final Consumer<FastBufferedInputStream, E> consumer)
        throws E, SQLException, WarmStateDeletedException {
        final TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();
        final String taskRunId = TaskRunIdDecorationUtils.decorate(
            taskRunDescriptor.getId(),
            warmState.getPartition(),
            taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
        final AtomicBoolean stateExists = new AtomicBoolean(false);
        dataSource.getLocal().allocateConnectionsToCurrentThread(
            1,
            true,
            "download warm state");
        try {
            dataSource.getLocal().consumeBlob(
                "SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?",
                st -> {
                    st.setString("taskRunId", taskRunId);
                    st.setInt("stateId", warmState.getId());
                },
                inputStream -> {
                    stateExists.set(true);
                    if (inputStream == null)
                        throw new WarmStateDeletedException(String.format(
                            "Warm state row missing %s %d",
                            taskRunId,
                            warmState.getId()));
                    if (isBlobStoredInDir(inputStream)) FileUtils.consume(getZipFile(warmState), consumer);
                    else consumer.accept(inputStream);
                });
            if (!stateExists.get()) throw new WarmStateDeletedException(String.format(
                "Warm state row missing %s %d",
                taskRunId,
                warmState.getId()));
        } catch (Error | RuntimeException | WarmStateDeletedException e) {
            throw e;
        } catch (Throwable t) {
            //noinspection unchecked
            throw (E) t;
        } finally {
            dataSource.getLocal().deallocateConnectionsFromCurrentThread();
        }
    }

    /**
     * The zip placeholder is an empty blob or a single zero byte; mark and reset leave the stream
     * at its start for the consumer. For example {0} gives size 1, reads 0 then -1, and returns
     * true, while {0, 5} returns false from its size alone.
     */
    private static boolean isBlobStoredInDir(final FastBufferedInputStream inputStream) throws IOException {
        if (inputStream.size() == 0) return true;
        if (inputStream.size() > 1) return false;
        try {
            inputStream.mark(2);
            final int i = inputStream.read();
            if (i == -1) return true;
            if (i != 0) return false;
            return inputStream.read() == -1;
        } finally {
            inputStream.reset();
        }
    }

    /**
     * Temporary runs get a local stream, zip states a temp file created inside blobDir so the
     * later atomic move stays in that directory, and all others a stream that may switch to a
     * database Blob.
     */
    @Override
    public OutputStream createOutputStream(
        final TaskRunDescriptor taskRunDescriptor,
        final boolean fileInZip,
        final nl.ixvodex.util.function.Runnable<Exception> startStreamingRunnable)
        throws Exception {
        if (taskRunDescriptor.isTemporary()) return new WarmStateTemporaryOutputStream();
        if (fileInZip) {
            ExceptionUtils.illegalStateWhen(blobDir == null, "No warm state dir configured");
            return new WarmStateZipFileOutputStream(File.createTempFile("temp", "tmp", blobDir));
        }
        return new WarmStateOutputStream(startStreamingRunnable);
    }

    /**
     * True for a database stream that switched to a Blob and holds a connection, or for a
     * temporary stream that spilled to its own file.
     */
    @Override
    public boolean hasTransaction(final WarmState warmState) {
        final UnsavedBytes unsavedBytes = warmState.getUnsavedBytes();
        if (unsavedBytes instanceof WarmStateOutputStream) return ((WarmStateOutputStream) unsavedBytes).connection
            != null;
        if (unsavedBytes instanceof WarmStateTemporaryOutputStream) return ((WarmStateTemporaryOutputStream) unsavedBytes)
            .temporaryFile != null;
        return false;
    }

    /**
     * Only database streams report their byte count; every other kind reports 0.
     */
    @Override
    public long getSize(final UnsavedBytes unsavedBytes) {
        if (!(unsavedBytes instanceof WarmStateOutputStream)) return 0;
        return ((WarmStateOutputStream) unsavedBytes).size;
    }

    /**
     * The run must be temporary. Entries are matched by descriptor identity, not equality, and
     * their files are deleted as they are removed.
     */
    @Override
    public void deleteTemporaryRun(final TaskRunDescriptor taskRunDescriptor) throws Exception {
        Arguments.require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor.isTemporary());
        for (final Iterator<Map.Entry<WarmState, File>> iterator = temporaryLargeWarmStates.entrySet().iterator(); iterator
            .hasNext();) {
            final Map.Entry<WarmState, File> entry = iterator.next();
            if (entry.getKey().getTaskRunDescriptor() != taskRunDescriptor) continue;
            FileUtils.deleteIfExists(entry.getValue());
            iterator.remove();
        }
        temporarySmallWarmStates.remove(arg -> arg.getTaskRunDescriptor() == taskRunDescriptor);
    }

    /**
     * Runs one update per decorated taskRunId of the run, each committed through the committer.
     */
    @Override
    public void updateExpiryTime(final TaskRunDescriptor taskRunDescriptor, final long expiryTime) throws Exception {
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
            dataSource.execute(
                "UPDATE WarmStates SET expiryTime = ? WHERE taskRunId = ?",
                (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
                    statement.setTimestamp("expiryTime", expiryTime);
                    statement.setString("taskRunId", taskRunId);
                    committer.tryCommitUpdateAndDownload(statement, taskRunId);
                });
        });
    }

    /**
     * Queries the row up to 1000 times for its blob handle and stops at the first hit. If no
     * attempt finds it, the exception message says whether the state had already expired by the
     * local clock.
     */
    private void updateBlobHandle(final WarmState warmState) throws Exception {
        assert warmState.isSaved();
        assert warmState.getBlobHandle() == -1;
        final TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();
        dataSource.getLocal().execute(
            "SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?",
            (Consumer<ExtendedPreparedStatement, Exception>) statement -> {
                statement.setString(
                    "taskRunId",
                    TaskRunIdDecorationUtils.decorate(
                        taskRunDescriptor.getId(),
                        warmState.getPartition(),
                        taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount()));
                statement.setInt("stateId", warmState.getId());
                for (int i = 0; i < 1000; i++)
                    try (ExtendedResultSet resultSet = statement.executeQuery()) {
                        if (resultSet.next()) {
                            warmState.setBlobHandle(resultSet.getBlobHandle("blob"));
                            return;
                        }
                    }
                if (warmState.getExpiryTime() < System.currentTimeMillis()) throw new WarmStateDeletedException(String.format(
                    "Expired warm state row missing %s %d",
                    taskRunDescriptor.getId(),
                    warmState.getId()));
                throw new WarmStateDeletedException(String.format(
                    "Warm state row missing %s %d",
                    taskRunDescriptor.getId(),
                    warmState.getId()));
            });

    }

    /**
     * Sizes the callback's groups from the string pool, then reads compressedRowCount records from
     * the compressed section and the remaining indexedRowsCount - compressedRowCount raw records;
     * ensureEndReached requires that nothing follows either part.
     */
    private void readRowIndexFile(final TaskRunDescriptors taskRunDescriptors, final ScanCallBack scanCallBack)
        throws Exception {
        scanCallBack.ensureCapacityGroups(uniqueStrings.size());
        try (FastBufferedInputStream inputStream = CacheFileUtils.openPartiallyCompressedFile(
            indexFileLock,
            indexFile)) {
            try (FastBufferedInputStream decompressedInputStream = CacheFileUtils.createInputStreamForCompressedPart(
                inputStream,
                "WarmStatesTableRowCache",
                schemaModificationTime,
                indexFileSizeAfterLastCompact)) {
                for (int idx = 0; idx < compressedRowCount; idx++)
                    scanIndexedRow(decompressedInputStream, taskRunDescriptors, scanCallBack);
                decompressedInputStream.ensureEndReached();
            }
            for (int idx = compressedRowCount; idx < indexedRowsCount.get(); idx++)
                scanIndexedRow(inputStream, taskRunDescriptors, scanCallBack);
            inputStream.ensureEndReached();
        }
    }

    /**
     * Reads one record in the layout appendRowIndexFile writes: prefix string index, main id, sub
     * id, partition, state id, module string index, member index (-1 for MAIN), time, an unused
     * long, expiry and an unused int. A partition that does not fit a short makes toShortExact
     * throw.
     */
    private void scanIndexedRow(
        final FastBufferedInputStream inputStream,
        final TaskRunDescriptors taskRunDescriptors,
        final ScanCallBack scanCallBack)
        throws Exception {
        final String idPrefix = uniqueStrings.get(CacheFileUtils.readCompressedInt(inputStream));
        final int mainId = inputStream.readInt();
        final int subId = CacheFileUtils.readCompressedInt(inputStream);
        final short partition = MathUtils.toShortExact(CacheFileUtils.readCompressedInt(inputStream));
        final int id = inputStream.readInt();
        final String moduleInstanceId = uniqueStrings.get(inputStream.readInt());
        final int ensembleMemberIndex = inputStream.readInt();
        final EnsembleMember ensembleMember =
            ensembleMemberIndex == -1 ? EnsembleMember.MAIN : uniqueEnsembleMembers.get(ensembleMemberIndex);
        final long time = inputStream.readLong();
        inputStream.readLong(); // unused
        final long expiryTime = inputStream.readLong();
        inputStream.readInt(); // unused

        TaskRunDescriptor currentDescriptor = lastTaskRunDescriptor;
        // Runs are looked up only when the record belongs to a different run than the previous
        // one; with mainId -1 a lookup by prefix alone is tried, and records of unknown runs are
        // skipped.
        if (currentDescriptor == null || !currentDescriptor
            .getSystemActivityDescriptor()
            .equals(idPrefix, mainId, subId)) {
            currentDescriptor = taskRunDescriptors.get(idPrefix, mainId, subId);
            if (currentDescriptor == null && mainId == -1) currentDescriptor = taskRunDescriptors.get(idPrefix);
            if (currentDescriptor == null) return;
            lastTaskRunDescriptor = currentDescriptor;
        }
        // A duplicate from the index is only logged, unlike a duplicate found by the first table
        // scan.
        if (!scanCallBack.found(
            currentDescriptor,
            partition,
            id,
            moduleInstanceId,
            ensembleMember,
            time,
            Math.min(expiryTime, currentDescriptor.getExpiryTime()),
            false)) log.warn("Duplicate row found %s %d in index file%n%s", currentDescriptor.getId(), id, indexFile
            .getName());
    }

    /**
     * The caller must hold indexFileLock. Writing interns strings and members, so the in-memory
     * pools can grow past the stored dictionary; the dictionary must be rewritten before appended
     * records can be decoded on the next load.
     */
    private void appendRowIndexFile(
        final FastBufferedOutputStream outputStream,
        final UniqueList<String> uniqueStrings,
        final UniqueList<EnsembleMember> uniqueEnsembleMembers,
        final RowIndexRow rowIndexRow)
        throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        final SystemActivityDescriptor descriptor = rowIndexRow.taskRunDescriptor.getSystemActivityDescriptor();
        assert !descriptor.isTemporary();
        assert descriptor.getType() != SystemActivityType.SSD;
        CacheFileUtils.writeCompressedInt(outputStream, uniqueStrings.internIndexOf(descriptor.getIdPrefix()));
        outputStream.writeInt(descriptor.getMainIntId());
        CacheFileUtils.writeCompressedInt(outputStream, descriptor.getSubIntId());
        CacheFileUtils.writeCompressedInt(outputStream, rowIndexRow.partitionIndex);
        outputStream.writeInt(rowIndexRow.id);
        outputStream.writeInt(uniqueStrings.internIndexOf(rowIndexRow.moduleInstanceId));
        if (rowIndexRow.ensembleMember == EnsembleMember.MAIN) outputStream.writeInt(-1);
        else {
            // The member's ids are interned into the string pool before the member itself so
            // writeUniqueEnsembleMembers can find their positions.
            uniqueStrings.intern(rowIndexRow.ensembleMember.getEnsembleId());
            uniqueStrings.intern(rowIndexRow.ensembleMember.getId());
            outputStream.writeInt(uniqueEnsembleMembers.internIndexOf(rowIndexRow.ensembleMember));
        }

        outputStream.writeLong(rowIndexRow.time);
        outputStream.writeLong(Long.MIN_VALUE);
        outputStream.writeLong(rowIndexRow.expiryTime);
        outputStream.writeInt(-1); // unused
    }

    /**
     * Writes the dictionary inside a transaction committed only after every field is written: both
     * pools, the scan time, the row counts, the current index length and the compacted length.
     * readPoolIndexFile later cuts the row index back to the stored length, dropping records
     * appended after this write.
     */
    private void createPoolIndexFile(
        final UniqueList<String> uniqueStrings,
        final UniqueList<EnsembleMember> uniqueEnsembleMembers,
        final long lastScanTime,
        final int rowCount,
        final int compressedRowCount,
        final long indexFileSize,
        final long indexFileSizeAfterCompact)
        throws Exception {
        try (Transaction transaction = new Transaction();
            FastBufferedOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(
                indexFileLock,
                dictionaryFile,
                transaction,
                "WarmStatesTablePoolCache",
                "8.1",
                schemaModificationTime)) {
            CacheFileUtils.writeUniqueStrings(outputStream, uniqueStrings);
            writeUniqueEnsembleMembers(outputStream, uniqueStrings, uniqueEnsembleMembers);
            assert !dataSource.getLocal().getLocal().isEmbedded() || lastScanTime != DateUtils.YEAR1900;
            // A modification time of 1 is written in place of the scan time, so the marker
            // survives the next load.
            outputStream.writeLong(modificationTime == 1 ? 1 : lastScanTime);
            outputStream.writeInt(rowCount);
            outputStream.writeInt(compressedRowCount);
            outputStream.writeLong(indexFileSize);
            assert indexFileSizeAfterCompact != 0;
            outputStream.writeLong(indexFileSizeAfterCompact);
            transaction.commit();
        }
        rowIndexFileChanged = false;
    }

    /**
     * Members are stored as pairs of string-pool positions, so every member's ids must already be
     * in the pool.
     */
    private static void writeUniqueEnsembleMembers(
        final FastBufferedOutputStream outputStream,
        final UniqueList<String> uniqueStrings,
        final UniqueList<EnsembleMember> uniqueEnsembleMembers)
        throws IOException {
        outputStream.writeInt(uniqueEnsembleMembers.size());
        uniqueEnsembleMembers.forEach(ensembleMember -> {
            assert ensembleMember != EnsembleMember.MAIN;
            writeString(outputStream, uniqueStrings, ensembleMember.getEnsembleId());
            writeString(outputStream, uniqueStrings, ensembleMember.getId());
        });
    }

    private static void writeString(final FastBufferedOutputStream outputStream, final UniqueList<String> uniqueStrings,
        final String string) throws IOException {
        int index = uniqueStrings.indexOf(string);
        assert index != -1;
        outputStream.writeInt(index);
    }

    /**
     * Needs uniqueStrings already loaded, which readPoolIndexFile does first.
     */
    private UniqueList<EnsembleMember> readUniqueEnsembleMembers(final FastBufferedInputStream inputStream)
        throws Exception {
        final int count = inputStream.readInt();
        final UniqueList<EnsembleMember> uniqueEnsembleMembers = EnsembleMember.clasz.newUniqueList();
        for (int i = 0; i < count; i++) {
            final String ensembleId = uniqueStrings.get(inputStream.readInt());
            final String id = uniqueStrings.get(inputStream.readInt());
            uniqueEnsembleMembers.add(new EnsembleMember(ensembleId, id, true));
        }
        return uniqueEnsembleMembers;
    }

    /**
     * Reads the fields in the order createPoolIndexFile writes them, then truncates the row index
     * to the recorded length; for example a recorded 5000 bytes against a 5600-byte file drops the
     * last 600 bytes and sets rowIndexFileTruncated.
     */
    private void readPoolIndexFile() throws Exception {
        final long rowIndexFileTruncateLength;
        try (FastBufferedInputStream inputStream = CacheFileUtils.createCompressedInputStream(
            indexFileLock,
            dictionaryFile,
            "WarmStatesTablePoolCache",
            "8.1",
            schemaModificationTime)) {
            uniqueStrings = CacheFileUtils.readUniqueStrings(inputStream);
            uniqueEnsembleMembers = readUniqueEnsembleMembers(inputStream);
            lastScanTime = inputStream.readLong();
            indexedRowsCount.set(inputStream.readInt());
            compressedRowCount = inputStream.readInt();
            rowIndexFileTruncateLength = inputStream.readLong();
            indexFileSizeAfterLastCompact = inputStream.readLong();
            inputStream.ensureEndReached();
        }
        if (lastScanTime == 1) modificationTime = 1;
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, rowIndexFileTruncateLength);
    }

    /**
     * Resets every in-memory index value and deletes the dictionary, then starts a new row index
     * file. lastScanTime YEAR1900 makes the next query run as a first scan from 1900, and
     * rowIndexTransaction stays open until that first scan closes the file.
     */
    private void clearIndexFiles() throws Exception {
        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, false);
        lastScanTime = DateUtils.YEAR1900;
        rowIndexOutputStream = null;
        uniqueStrings.clear();
        uniqueEnsembleMembers.clear();
        indexedRowsCount.set(0);
        compressedRowCount = 0;
        indexFileSizeAfterLastCompact = 0;
        FileUtils.deleteIfExists(dictionaryFile);
        unflushedRowIndexRows.clear();
        rowIndexTransaction = new Transaction();
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(
            indexFileLock,
            indexFile,
            null,
            "WarmStatesTableRowCache",
            "8.1",
            schemaModificationTime);
    }

    /**
     * Rewrites the row index from the given states into a temp file, keeping only saved states of
     * non-temporary runs and building fresh pools with only the strings they use, then writes the
     * matching dictionary and replaces the index file. The finally block reopens the index for
     * appending in every case and appends rows queued in the meantime.
     */
    @Override
    public void compactIndexFiles(final WarmStates warmStates) throws Exception {
        try (AutoLock w = indexFileLock.lock()) {
            // The scan time is read once under the lock and stored with the compacted files.
            final long lastScanTime = this.lastScanTime;
            flushRowIndexFile();
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
            rowIndexOutputStream = null;
            boolean successful = false;
            final File tempFile = new File(indexFile + ".tmp");
            try {
                int newCompressedRowCount = 0;
                final UniqueList<String> newUniqueStrings = Clasz.strings.newUniqueList(1000);
                final UniqueList<EnsembleMember> newUniqueEnsembleMembers = EnsembleMember.clasz.newUniqueList();
                try (Transaction transaction = new Transaction();
                    FastBufferedOutputStream outputStream = CacheFileUtils.createCompressedOutputStream(
                        indexFileLock,
                        tempFile,
                        transaction,
                        "WarmStatesTableRowCache",
                        "8.1",
                        schemaModificationTime)) {
                    for (final WarmState warmState : warmStates) {
                        if (warmState.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary()) continue;
                        assert warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
                        if (!warmState.isSaved()) continue;
                        appendRowIndexFile(outputStream, newUniqueStrings, newUniqueEnsembleMembers, new RowIndexRow(
                            warmState));
                        newCompressedRowCount++;
                    }
                    transaction.commit();
                }
                // After compaction every record is in the compressed section, so the row count,
                // compressed count and both lengths are set from the new file.
                final long newFileSize = CacheFileUtils.getFileLength(tempFile);
                createPoolIndexFile(
                    newUniqueStrings,
                    newUniqueEnsembleMembers,
                    lastScanTime,
                    newCompressedRowCount,
                    newCompressedRowCount,
                    newFileSize,
                    newFileSize);
                FileUtils.move(tempFile, indexFile, new CopyOption[] {StandardCopyOption.REPLACE_EXISTING});
                indexedRowsCount.set(newCompressedRowCount);
                compressedRowCount = newCompressedRowCount;
                uniqueStrings = newUniqueStrings;
                uniqueEnsembleMembers = newUniqueEnsembleMembers;
                indexFileSizeAfterLastCompact = newFileSize;
                successful = true;
            } finally {
                if (!successful) FileUtils.deleteIfExists(tempFile);
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
                flushRowIndexFile();
            }
        }
    }

    /**
     * tryLock keeps adding threads from waiting: when another thread holds the lock, the rows stay
     * queued for a later flush.
     */
    private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
        if (unflushedRowIndexRows.size() <= MAX_UNFLUSHED_WARMSTATES_COUNT) return;
        try (AutoLock lock = indexFileLock.tryLock()) {
            if (lock == null) return;
            flushRowIndexFile();
        }
    }

    /**
     * The caller must hold the lock; each appended record increments indexedRowsCount so the count
     * matches the file, and the whole drain runs inside ThreadUtils.uninterruptible.
     */
    private void flushRowIndexFile() throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        try (UncheckedAutoCloseable c = ThreadUtils.uninterruptible()) {
            RowIndexRow rowIndexRow;
            while ((rowIndexRow = unflushedRowIndexRows.poll()) != null) {
                appendRowIndexFile(rowIndexOutputStream, uniqueStrings, uniqueEnsembleMembers, rowIndexRow);
                rowIndexFileChanged = true;
                indexedRowsCount.getAndIncrement();
            }
        }
    }

    /**
     * Does nothing when the index was never opened or is already closed. Queued rows are flushed,
     * the dictionary rewritten when records were appended and no rebuild transaction is open, and
     * temporary files deleted; errors are logged, not thrown.
     */
    @Override
    public void close() {
        if (rowIndexOutputStream == null) return;
        try (UncheckedAutoCloseable c = ThreadUtils.uninterruptible(); AutoLock autoLock = indexFileLock.lock()) {
            flushRowIndexFile();
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
            rowIndexOutputStream = null;
            if (rowIndexFileChanged && rowIndexTransaction == null) {
                createPoolIndexFile(
                    uniqueStrings,
                    uniqueEnsembleMembers,
                    lastScanTime,
                    indexedRowsCount.get(),
                    compressedRowCount,
                    CacheFileUtils.getFileLength(indexFile),
                    indexFileSizeAfterLastCompact);
            }
            for (final File file : temporaryLargeWarmStates.values())
                try {
                    FileUtils.deleteIfExists(file);
                } catch (final IOException e) {
                    log.error("Can not delete %s %s", file, e);
                }
            temporarySmallWarmStates.close();
        } catch (final Exception e) {
            log.error(e);
        }
    }

    /**
     * Deletes zip files of this master controller that are at least an hour old, do not belong to
     * one of its running task runs, and match no known warm state. Names are compared in upper
     * case, and an unreachable or empty directory only logs.
     */
    @Override
    public void cleanUpBlobDir(
        final TaskRunDescriptors taskRunDescriptors,
        final WarmStates warmStates,
        final String masterControllerId) {
        Arguments.require.notNull(warmStates).notNull(masterControllerId);
        if (blobDir == null) return;
        final long now = System.currentTimeMillis();
        final File[] oldFiles = blobDir.listFiles(FileUtils.getExtFilter("zip"));
        if (oldFiles == null) {
            log.warn("%s not reachable, cleanup is performed next time", blobDir);
            return;
        }
        if (oldFiles.length == 0) {
            log.debug("%s is empty", blobDir);
            return;
        }
        final String[] prefixes = getRunningTaskRunZipFilePrefixes(taskRunDescriptors, masterControllerId);
        // For example controller "MC1" gives the prefix "MC1_", and a running run "R7" of that
        // controller protects names starting with "MC1_R7_".
        final String startsWith = FileUtils.replaceInvalidFileNameChars(
            masterControllerId,
            '_').toUpperCase() + '_';
        final Map<String, File> zipFiles = new HashMap<String, File>(oldFiles.length);
        for (final File file : oldFiles) {
            // only files not modified in the last hour
            if (now - file.lastModified() >= 3600000L) {
                final String zipFileName = file.getName().toUpperCase();
                if (zipFileName.startsWith(startsWith) &&
                    !startsWithAnyPrefix(zipFileName, prefixes)) zipFiles.putIfAbsent(zipFileName, file);
            }
        }
        if (zipFiles.isEmpty()) {
            log.debug("%s contains only files created/modified in the last hour", blobDir);
            return;
        }
        // Each known state removes its own file name from the candidates; whatever remains is
        // deleted.
        for (WarmState warmState : warmStates)
            zipFiles.remove(getZipFileName(warmState).toUpperCase());
        if (zipFiles.isEmpty()) {
            log.debug("No obsolete warm state files found");
            return;
        }
        for (File file : zipFiles.values())
            try {
                FileUtils.deleteIfExists(file);
                log.info("Deleted %s", file);
            } catch (IOException e) {
                log.warn("Failed to delete %s", file);
            }
    }

    private static boolean startsWithAnyPrefix(String text, String[] prefixes) {
        for (String prefix : prefixes)
            if (text.startsWith(prefix)) return true;
        return false;
    }

    /**
     * Collects upper-case name prefixes for runs of this controller that are neither completed nor
     * terminated.
     */
    private static String[] getRunningTaskRunZipFilePrefixes(
        final TaskRunDescriptors taskRunDescriptors,
        final String masterControllerId) {
        final ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (taskRunDescriptor.getStatus().isCompletedOrTerminated() ||
                !TextUtils.equals(
                    taskRunDescriptor.getMasterControllerId(),
                    masterControllerId)) continue;
            builder.add(FileUtils.replaceInvalidFileNameChars(
                masterControllerId + '_' + taskRunDescriptor.getId() + '_',
                '_').toUpperCase());
        }
        return builder.build();
    }

    private File getZipFile(final WarmState warmState) {
        return new File(blobDir, getZipFileName(warmState));
    }

    /**
     * Joins controller id, run id, the partition only when it is not -1, state id, module id and
     * the 14-digit GMT time with '_', then adds ".zip" and replaces characters not allowed in file
     * names with '_'.
     */
    private String getZipFileName(final WarmState warmState) {
        final String timeStr;
        synchronized (zipFileDateFormat) {
            timeStr = zipFileDateFormat.format(warmState.getTime());
        }
        final ArrayBuilder<Object> builder = Clasz.objects.newArrayBuilder();
        builder.add(warmState.getTaskRunDescriptor().getMasterControllerId());
        builder.add(warmState.getTaskRunDescriptor().getId());
        if (warmState.getPartition() != -1) builder.add(warmState.getPartition());
        builder.add(warmState.getId());
        builder.add(warmState.getModuleInstanceId());
        builder.add(timeStr);
        return FileUtils.replaceInvalidFileNameChars(TextUtils.join(builder.build(), '_', '\0') + ".zip", '_');
    }

    @Override
    @Nullable
    public File getBlobDir() {
        return blobDir;
    }

    /**
     * Checks the index against the table: temporary states are reported first, then every table
     * row of a known run is offered to the callback with Long.MIN_VALUE times. A row the callback
     * does not know counts as missing, except when the next continueScan would still pick it up;
     * failures on a row go to resultSet.error and the loop goes on.
     */
    @Override
    public void forEach(
        final TaskRunDescriptors taskRunDescriptors,
        final ScanCallBack scanCallBack,
        final boolean logResult,
        final boolean checkAllMode)
        throws Exception {
        WarmStateUtils.forEach(scanCallBack, temporaryLargeWarmStates.keySet());
        WarmStateUtils.forEach(scanCallBack, temporarySmallWarmStates);

        if (logResult) log.info("Validate warm states index started");
        // checkAllMode passes Long.MAX_VALUE in place of the last scan time minus tolerance.
        final long synchTime = checkAllMode ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
        dataSource.getLocal().parse(
            "SELECT stateId, moduleInstanceId, taskRunId, [localModificationTime][localAvailableTime] FROM WarmStates",
            resultSet -> {
                int visibleRowCount = 0;
                int notIndexedRowCount = 0;
                String firstMissingTaskRunId = null;
                while (resultSet.next())
                    try {
                        final String dbTaskRunId = resultSet.getRequiredString("taskRunId");
                        final int id = FewsSqlUtils.readRequiredStringAsInt(resultSet, "stateId");
                        final String decoratedModuleInstanceId = resultSet.getRequiredString("moduleInstanceId");
                        final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(dbTaskRunId);
                        final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
                        if (taskRunDescriptor == null) continue;
                        final short partition = TaskRunIdDecorationUtils.getPartition(dbTaskRunId, taskRunId);
                        final int ensembleIndicator = decoratedModuleInstanceId.indexOf('$');
                        final boolean found = scanCallBack.found(
                            taskRunDescriptor,
                            partition,
                            id,
                            TextUtils.intern(
                                ensembleIndicator == -1 ? decoratedModuleInstanceId : decoratedModuleInstanceId
                                    .substring(0, ensembleIndicator),
                                uniqueStrings),
                            getEnsemble(decoratedModuleInstanceId, ensembleIndicator),
                            Long.MIN_VALUE,
                            Long.MIN_VALUE,
                            false);
                        FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
                        if (!found && FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, synchTime)) continue;
                        visibleRowCount++;
                        if (!found) {
                            notIndexedRowCount++;
                            if (firstMissingTaskRunId == null) firstMissingTaskRunId = taskRunId;
                        }
                    } catch (Exception e) {
                        resultSet.error(e);
                    }
                // The parse result is true only when no visible row is missing from the index.
                if (notIndexedRowCount == 0) {
                    if (logResult)
                        log.info(
                            "All %d warm state rows are available in the index",
                            visibleRowCount);
                    return true;
                }
                log.error(
                    "DataStore.Error: %d of %d database warm state rows are missing in the index file  (first missing %s)",
                    notIndexedRowCount,
                    visibleRowCount,
                    firstMissingTaskRunId);
                return false;
            });
    }

    /**
     * Deletes saved states of non-temporary runs one at a time and commits once at the end; zero
     * or several deleted rows are logged, not thrown, and the index files are not changed here.
     */
    @Override
    public void delete(final WarmState[] warmStates) throws Exception {
        dataSource.execute(
            "DELETE FROM WarmStates WHERE taskRunId = ? AND stateId = ?",
            (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
                for (final WarmState warmState : warmStates)
                    if (!warmState.getTaskRunDescriptor().isTemporary() && warmState.isSaved()) {
                        statement.setString(
                            "taskRunId",
                            TaskRunIdDecorationUtils.decorate(
                                warmState.getTaskRunDescriptor().getId(),
                                warmState.getPartition(),
                                warmState
                                    .getTaskRunDescriptor()
                                    .getSystemActivityDescriptor()
                                    .getPartitionCount()));
                        statement.setInt("stateId", warmState.getId());
                        final int changedRowCount = statement.executeUpdate();
                        if (changedRowCount == 0) log.error("Can not delete %s", warmState);
                        if (changedRowCount > 1) log.error(
                            "Multiple warmState deleted, multiple warmState share the same id %s",
                            warmState);
                    }
                FewsSqlUtils.commit(statement);
            });
    }

    @Override
    public void deleteAll() throws Exception {
        // Deletes every row and logs the count; the index files are not touched.
        dataSource.execute("DELETE FROM WarmStates", (connection, statement) -> {
            final int changedRowCount = statement.executeUpdate();
            FewsSqlUtils.commit(statement);
            log.info("%s warm states are deleted", changedRowCount);
        });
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
        return indexFileLock;
    }

    @Override
    public long getIndexFileSizeAfterLastCompact() {
        return indexFileSizeAfterLastCompact;
    }

    /**
     * Buffers bytes in memory; once the buffer would exceed 262144 bytes and the data source
     * supports blobs, switches to streaming into a database Blob on its own connection. For
     * example with 200000 bytes buffered, a 100000-byte write gives 300000 > 262144 and triggers
     * the switch before the write.
     */
    private final class WarmStateOutputStream extends OutputStream implements UnsavedBytes {

        /**
         * Runs once, right before the switch to a blob.
         */
        private final nl.ixvodex.util.function.Runnable<Exception> startStreamingRunnable;

        /**
         * Non-null only after the switch; hasTransaction and addStreamingWarmStates key on it.
         */
        @Nullable
        private ExtendedConnection connection = null;

        /**
         * Counts every byte written, whether it went to memory or to the blob.
         */
        private long size = 0;

        /**
         * Set to null by the switch, after its bytes were copied into the blob.
         */
        @Nullable
        private ChunkedByteArrayOutputStream byteArrayOutputStream = new ChunkedByteArrayOutputStream();

        @Nullable
        private Blob blob = null;

        @Nullable
        private FastBufferedOutputStream blobOutputStream = null;

        private boolean closed = false;

        private WarmStateOutputStream(final nl.ixvodex.util.function.Runnable<Exception> startStreamingRunnable) {
            this.startStreamingRunnable = startStreamingRunnable;
        }

        /**
         * These overrides declare no checked exceptions, so switch and write failures are wrapped
         * in RuntimeException.
         */
        @Override
        public void write(final int b) {
            if (blob == null &&
                byteArrayOutputStream.size() + 1 > 262144L && dataSource
                    .isBlobSupported()) try {
                        switchToBlob();
                    } catch (final Exception e) {
                        throw new RuntimeException(e);
                    }
            size++;
            if (blobOutputStream != null) try {
                blobOutputStream.write(b);
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
            else byteArrayOutputStream.write(b);
        }

        @Override
        public void write(final byte[] b, final int off, final int len) {
            if (blob == null &&
                byteArrayOutputStream.size() + len > 262144L && dataSource
                    .isBlobSupported()) try {
                        switchToBlob();
                    } catch (final Exception e) {
                        throw new RuntimeException(e);
                    }
            size += len;
            if (blobOutputStream != null) try {
                blobOutputStream.write(b, off, len);
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
            else byteArrayOutputStream.write(b, off, len);
        }

        /**
         * The buffered bytes are written to the raw blob stream before anything passes through the
         * new buffered wrapper, which keeps the byte order. setBinaryStream(1) starts at the first
         * byte, as JDBC positions count from 1.
         */
        private void switchToBlob() throws Exception {
            assert blob == null;
            startStreamingRunnable.run();
            dataSource.allocateConnectionsToCurrentThread(1, true, "upload warm state");
            connection = dataSource.getConnection();
            blob = connection.createBlob();
            final OutputStream blobStream = blob.setBinaryStream(1);
            blobOutputStream = FastBufferedOutputStream.create(blobStream);
            byteArrayOutputStream.writeTo(blobStream);
            byteArrayOutputStream = null;
        }

        /**
         * Only for streams that never switched: must be closed, and the bytes are read from
         * memory.
         */
        private <E extends Throwable> void consume(final Consumer<FastBufferedInputStream, E> consumer) throws E {
            assert closed;
            assert blob == null;
            try (FastBufferedInputStream inputStream = byteArrayOutputStream.toInputStream()) {
                consumer.accept(inputStream);
            }
        }

        /**
         * Closes once: flushes and frees the blob, closes the connection and releases it from the
         * thread, and trims the memory buffer. addStreamingWarmStates therefore inserts before
         * closing.
         */
        @Override
        public void close() {
            if (closed) return;
            ExceptionUtils.close(blobOutputStream);
            if (blob != null) ExceptionUtils.close(blob::free);
            if (connection != null) {
                connection.close();
                dataSource.deallocateConnectionsFromCurrentThread();
            }
            if (byteArrayOutputStream != null) byteArrayOutputStream.trimToSize();
            closed = true;
        }
    }

    /**
     * file is cleared by closeZipFiles after the move, so a second move is skipped.
     */
    private static final class WarmStateZipFileOutputStream extends BufferedOutputStream implements UnsavedBytes {
        @Nullable
        private File file;

        private WarmStateZipFileOutputStream(final File file) throws IOException {
            super(FileUtils.newOutputStream(file));
            this.file = file;
        }
    }

    /**
     * Uses the same 262144-byte limit as the database stream, but spills to a local temp file
     * instead, with no blob support needed.
     */
    private static final class WarmStateTemporaryOutputStream extends OutputStream implements UnsavedBytes {

        @Nullable
        private File temporaryFile = null;

        @Nullable
        private FastBufferedOutputStream fileOutputStream = null;

        @Nullable
        private ChunkedByteArrayOutputStream byteArrayOutputStream = new ChunkedByteArrayOutputStream();

        private boolean closed = false;

        @Override
        public void write(final int b) {
            if (temporaryFile == null && byteArrayOutputStream.size() + 1 > 262144L) try {
                switchToFile();
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
            if (fileOutputStream != null) try {
                fileOutputStream.write(b);
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
            else byteArrayOutputStream.write(b);
        }

        @Override
        public synchronized void write(final byte[] b, final int off, final int len) {
            if (temporaryFile == null && byteArrayOutputStream.size() + len > 262144L) try {
                switchToFile();
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
            if (fileOutputStream != null) try {
                fileOutputStream.write(b, off, len);
            } catch (final IOException e) {
                throw new RuntimeException(e);
            }
            else byteArrayOutputStream.write(b, off, len);
        }

        /**
         * The temp file is marked for deletion at JVM exit; buffered bytes are copied to it before
         * the wrapper is created, keeping their order.
         */
        private void switchToFile() throws Exception {
            assert temporaryFile == null;
            temporaryFile = File.createTempFile("warmState", ".tmp");
            temporaryFile.deleteOnExit();
            final OutputStream blobStream = FileUtils.newOutputStreamForAppend(temporaryFile);
            byteArrayOutputStream.writeTo(blobStream);
            byteArrayOutputStream = null;
            fileOutputStream = FastBufferedOutputStream.create(blobStream);
        }

        @Override
        public void close() {
            if (closed) return;
            ExceptionUtils.close(fileOutputStream);
            if (byteArrayOutputStream != null) byteArrayOutputStream.trimToSize();
            closed = true;
        }

        /**
         * Only for streams that stayed in memory; they must be closed first.
         */
        private <E extends Throwable> void consume(final Consumer<FastBufferedInputStream, E> consumer) throws E {
            assert closed;
            assert temporaryFile == null;
            try (FastBufferedInputStream inputStream = byteArrayOutputStream.toInputStream()) {
                consumer.accept(inputStream);
            }
        }
    }

    /**
     * Holds the values of one index record, queued until flushRowIndexFile writes it.
     */
    private static final class RowIndexRow {
        private final TaskRunDescriptor taskRunDescriptor;
        private final short partitionIndex;
        private final String moduleInstanceId;
        private final EnsembleMember ensembleMember;
        private final int id;
        private final long time;
        private final long expiryTime;

        private RowIndexRow(
            final TaskRunDescriptor taskRunDescriptor,
            final short partitionIndex,
            final String moduleInstanceId,
            final EnsembleMember ensembleMember,
            final int id,
            final long time,
            final long expiryTime) {
            this.taskRunDescriptor = taskRunDescriptor;
            this.partitionIndex = partitionIndex;
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMember = ensembleMember;
            this.id = id;
            this.time = time;
            this.expiryTime = expiryTime;
        }

        private RowIndexRow(final WarmState warmState) {
            this.taskRunDescriptor = warmState.getTaskRunDescriptor();
            this.partitionIndex = warmState.getPartition();
            this.moduleInstanceId = warmState.getModuleInstanceId();
            this.ensembleMember = warmState.getEnsembleMember();
            this.id = warmState.getId();
            this.time = warmState.getTime();
            this.expiryTime = warmState.getExpiryTime();
        }
    }
}
