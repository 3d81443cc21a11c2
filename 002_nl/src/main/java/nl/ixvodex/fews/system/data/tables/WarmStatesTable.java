/*
 * Stores warm states in the WarmStates database table and mirrors the saved rows in two local
 * cache files: a row index file of fixed-layout records, and a pool file holding the string and
 * ensemble-member dictionaries plus row counts, file lengths and the last scan time. continueScan
 * must run first. Its first call loads both files, or clears them when loading fails, and every
 * call then reads changed rows, reports each to the callback and queues new ones for the row
 * index; addAll refuses to run before it. createOutputStream picks where a state's bytes go
 * (memory or temp file for temporary runs, a zip file in the blob dir for uploads, a buffer that
 * turns into a streamed database blob), and addAll and consume follow that choice. The queued
 * rows, the row index stream and the counters are flushed under indexFileLock, and close writes
 * the pool file when the row index changed.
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
import java.util.UnknownFormatConversionException;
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
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class WarmStatesTable implements WarmStatesStorage {

    private static final Logger log = Logger.getLogger(WarmStatesTable.class);

    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final Committer committer;

    /**
     * Dictionary of module ids, module instance ids, ensemble ids and member ids; row index
     * records store positions in it instead of text. It is replaced by readPoolIndexFile and
     * compactIndexFiles, so it must always match the row index file it was written with.
     */
    private UniqueList<String> uniqueStrings = new UniqueList<>(1000);
    /**
     * Dictionary of non-main ensemble members; a row index record stores its position here, or -1
     * for EnsembleMember.MAIN, which is never added.
     */
    private UniqueList<EnsembleMember> uniqueEnsembleMembers = new UniqueList<>();

    private final File rowIndexFile;
    private final File poolIndexFile;
    /**
     * Bytes of temporary-run states that stayed within the 262144-byte in-memory limit, keyed by
     * their WarmState.
     */
    private final TemporaryRandomAccessFile<WarmState> temporarySmallWarmStates = new TemporaryRandomAccessFile<>("fewsTempWarmStates");
    /**
     * Temporary-run states that grew past 262144 bytes and were spilled to their own temp file;
     * the files are deleted by deleteTemporaryRun or close.
     */
    private final Map<WarmState, File> temporaryLargeWarmStates = new HashMap<>();
    private final File blobDir;
    /**
     * Formats the state time in zip file names with GMT so a name does not depend on the default
     * time zone; getZipFileName synchronizes on it because the instance is shared.
     */
    private final FastDateFormat zipFileDateFormat = FastDateFormat.getInstance(
            "yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Rows found by a scan or saved by addAll that are not yet written to the row index file. Any
     * thread may offer to it, but it is drained only by flushRowIndexFile while indexFileLock is
     * held.
     */
    private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();

    /**
     * Set by the first continueScan call, which loads the index files; addAll throws until then.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    /**
     * Guards rowIndexOutputStream, rowIndexTransaction and the writes to both cache files;
     * flushRowIndexFile and appendRowIndexFile assert that the current thread holds it.
     */
    private final AutoLock indexFileLock = new AutoLock();
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * Non-null only while a freshly created row index file, started by clearIndexFiles, is still
     * uncommitted.
     */
    private Transaction rowIndexTransaction = null;
    /**
     * Number of records in the row index file; the first compressedRowCount of them sit in the
     * compressed part, the rest were appended uncompressed afterwards.
     */
    private int indexedRowsCount = 0;
    private volatile int compressedRowCount = 0;
    private volatile long rowIndexSizeAfterLastCompact = 0; // Size of row index file after last compact
    /**
     * DateUtils.YEAR1900 means no usable index was loaded, so the next continueScan reads the
     * whole table and builds new index files.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen by the last scan; an equal value lets continueScan return
     * without querying.
     */
    private long modificationTime = DateUtils.YEAR1900;

    /**
     * Set whenever a record is appended and cleared when the pool file is written; close writes
     * the pool file only while it is set.
     */
    private boolean rowIndexFileChanged = false;
    /**
     * Result of truncating the row index file to the length recorded in the pool file; when true
     * the next continueScan rewrites the pool file.
     */
    private boolean rowIndexFileTruncated = false;
    /**
     * True when the last scan met a row whose task run was unknown, which forces the next
     * continueScan to query again even if the table is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;

    /**
     * blobDir may be null, in which case upload states cannot be created and no zip cleanup is
     * done, but a given blobDir must already exist. The schema modification time read here is
     * passed to every cache file header read or write.
     */
    WarmStatesTable(ExtendedDataSource dataSource, File dir, File blobDir) throws Exception {
        Arguments.require.notNull(dataSource).notNull(dir);
        this.dataSource = dataSource;
        schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        committer = new Committer("WarmStates", "taskRunId", "stateId");
        rowIndexFile = CacheFileUtils.ensureWritableRenameObsolete(dir, "warmState_index.cbin");
        poolIndexFile = CacheFileUtils.ensureWritableRenameObsolete(dir, "warmState_dictionary.cbin");

        if(blobDir != null && !blobDir.exists()) {
            throw new DataStoreException("Warm state zip dir not found " + blobDir);
        }
        this.blobDir = blobDir;
    }

    /**
     * Does nothing when the WarmStates table does not exist; otherwise checks the primary key
     * (taskRunId, stateId), the indexes on globalRowId, localModificationTime and expiryTime, the
     * synchLevel index conflict and the foreign key to TaskRuns.
     */
    public void checkKeysAndIndices() throws SQLException {
        if(!dataSource.tableExists("WarmStates")) {
            return;
        }
        FewsSqlUtils.checkPrimaryKey(dataSource, "WarmStates", "taskRunId", "stateId");
        FewsSqlUtils.checkIndex(dataSource, "WarmStates", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "WarmStates", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "WarmStates", false, "expiryTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "WarmStates", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "WarmStates", "TaskRuns", "taskRunId");
    }

    /**
     * Brings the caller's view up to date with the table. Loads the index files on the first call,
     * queries rows modified since the last scan minus the tolerance, hands each to scanRow, and
     * stores the caller's lastScanTime. When the index was built from scratch or the row file was
     * truncated, it flushes and commits the row index, reopens it for append and writes the pool
     * file.
     */
    @Override
    public void continueScan(TaskRunDescriptors descriptors,
                             ModuleRunDescriptors moduleDescriptors,
                             ScanCallBack callBack,
                             long lastScanTime,
                             boolean fullTableScanRequired) throws Exception {

        // Check at database if anything has been change during last scan
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("WarmStates");
        // Skips the query only when the table did not change, the previous scan found every task
        // run, and no full scan is asked for.
        if(!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !fullTableScanRequired) {
            return;
        }

        // getAndSet makes only the first call load the index files, even when several threads call
        // at once.
        if(!initialScanPerformed.getAndSet(true)) {
            try(AutoLock ignored = indexFileLock.lockInterruptibly()) {
                openAndScanIndexFiles(descriptors, callBack);
                assert rowIndexOutputStream != null;
            }
        }

        // Still DateUtils.YEAR1900 here means the pool file was missing, unreadable or cleared, so
        // this scan reads every row and the index is built anew.
        boolean buildNewIndexFiles = this.lastScanTime == DateUtils.YEAR1900;
        if(buildNewIndexFiles && log.isInfoEnabled()) {
            log.info("Building new warm state index files");
        }

        lastScanForeignKeyMissing = false;
        // The tolerance moves the window back so rows committed just before the previous scan time
        // are read again. Example: lastScanTime 600000 with a tolerance of 5000 ms reads rows
        // stamped from 595000 on; rows seen twice are turned down by the callback.
        long visibleSince = fullTableScanRequired ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();

        // The bracketed column pair is a placeholder that decorateSqlWithTimeSpan resolves for the
        // given visibleSince.
        String sql = "SELECT stateId, moduleInstanceId, taskRunId, creationTime, stateTime, " +
                "synchLevel, expiryTime, [localModificationTime][localAvailableTime] FROM WarmStates " +
                "WHERE [localModificationTime][localAvailableTime]>=?";
        sql = FewsSqlUtils.decorateSqlWithTimeSpan(sql, visibleSince);
        // Each row goes through scanRow; an exception for one row is handed to rows.error.
        dataSource.getLocal().executeQuery(sql,
                statement -> statement.setTimestamp(1, visibleSince),
                rows -> rows.forEach(
                        rows::error,
                        () -> scanRow(rows, descriptors, fullTableScanRequired ?
                                DateUtils.YEAR1900 : this.lastScanTime - dataSource.getLocal().getToleranceMillis(), callBack)
                )
        );
        // Stores the time passed in by the caller, not the time of this query, together with the
        // table modification time that was read before the query.
        this.lastScanTime = lastScanTime;
        this.modificationTime = tableModificationTime;

        // In the normal case new records stay appended to the open row index file and the pool
        // file is rewritten at close.
        if(!buildNewIndexFiles && !rowIndexFileTruncated) {
            return;
        }
        rowIndexFileTruncated = false;
        try(AutoLock ignored = indexFileLock.lockInterruptibly()) {
            // Queued rows must be in the file before it is committed and its length is recorded in
            // the pool file.
            flushRowIndexFile();

            if (rowIndexTransaction != null) {
                rowIndexTransaction.commit();
            }

            // Close dirty cache for further edit
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            rowIndexTransaction = null;

            if (buildNewIndexFiles) {
                if (log.isInfoEnabled()) {
                    log.info("Build new warm state index files finished");
                }
                // After a fresh build every record is in the compressed part, so its size and
                // count mark where readRowIndexFile stops decompressing.
                rowIndexSizeAfterLastCompact = CacheFileUtils.getFileLength(rowIndexFile);
                compressedRowCount = indexedRowsCount;
            }
            // Written after the row index is closed so the recorded file length is final.
            createPoolIndexFile(uniqueStrings, uniqueEnsembleMembers, this.lastScanTime,
                    indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowIndexFile), rowIndexSizeAfterLastCompact);

            // Reopen cache for append
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
        }
    }

    /**
     * Loads the pool file and then the row index, reporting every indexed state to the callback.
     * On any failure the states already reported are dropped with clearAll and empty index files
     * are started, which leaves lastScanTime at DateUtils.YEAR1900 so continueScan rebuilds the
     * index from the table.
     */
    private void openAndScanIndexFiles(TaskRunDescriptors descriptors, ScanCallBack callBack) throws Exception {
        try {
            readPoolIndexFile();
            readRowIndexFile(descriptors, callBack);
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
            return;
        } catch (UnknownFormatConversionException e) {
            if (log.isInfoEnabled()) {
                log.info(e.getMessage());
            }
        } catch (Exception e) {
            if (poolIndexFile.exists() && log.isEnabledFor(Level.WARN)) {
                log.warn(e.getMessage(), e);
            }
        }

        callBack.clearAll();
        clearIndexFiles();
    }

    /**
     * Turns one database row into a callback report. A decorated module instance id such as
     * "ModA$ens1$3" yields module id "ModA" and ensemble member ("ens1", "3"). When the callback
     * accepts the state, a record is queued for the row index; a refusal means the state is
     * already known, which is expected for rows re-read through the tolerance window but is an
     * error while building a new index.
     */
    private void scanRow(ExtendedResultSet rows,
                         TaskRunDescriptors taskRunDescriptors,
                         long visibleSince,
                         ScanCallBack callBack) throws Exception {
        String decoratedTaskRunId = rows.getString("taskRunId");
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        TaskRunDescriptor taskRunDescriptor = TableUtils.readTaskRunDescriptor(
                rows, taskRunDescriptors, taskRunId, visibleSince);
        // Task run not known yet: every column is marked used, the row is skipped, and the flag
        // makes the next continueScan query again.
        if (taskRunDescriptor == null) {
            ((MemoryResultSetMetaData) rows.getMetaData()).forEachColumn(rows::markColumnUsed);
            lastScanForeignKeyMissing = true;
            return;
        }
        if (taskRunDescriptor.getSystemActivityDescriptor().isTemporary()) {
            return; // no temporary are saved in database
        }
        assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        int partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
        // The row index cannot hold partition 255 or higher; appendRowIndexFile asserts the same
        // bound.
        if (partition >= 255) {
            log.error("Max ensemble partition is 254");
            return;
        }
        // stateId is read as an int, so the index stores state ids as numbers.
        int stateIntId = FewsSqlUtils.readStringAsInt(rows, "stateId");
        String moduleInstanceId = rows.getString("moduleInstanceId");
        int idx = moduleInstanceId.indexOf('$');
        String moduleId = TextUtils.intern(idx == -1 ? moduleInstanceId : moduleInstanceId.substring(0, idx), uniqueStrings);
        EnsembleMember ensembleMember = getEnsemble(moduleInstanceId, idx);
        long export = rows.getTimeStampAsMillis("creationTime");
        int synchLevel = rows.getInt("synchLevel");
        long stateTime = rows.getTimeStampAsMillis("stateTime");
        // An empty expiryTime column reads as Long.MAX_VALUE, so the task run's own expiry time
        // then applies.
        long expiryTime = Math.min(
                rows.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE),
                taskRunDescriptor.getExpiryTime());
        // The final true tells the callback that the state comes from the database rather than
        // from the index file.
        boolean addNewState = callBack.found(taskRunDescriptor, partition, stateIntId, moduleId, ensembleMember,
                stateTime, export, expiryTime, synchLevel, true);
        if(addNewState) {
            unflushedRowIndexRows.offer(new RowIndexRow(taskRunDescriptor, partition, moduleId, ensembleMember, stateIntId,
                    stateTime, export, expiryTime, synchLevel, null));
            // Writes the queued rows only when more than 100 wait and the lock is free.
            flushRowIndexFileWhenNeededAndPossible();
        }
        if (!addNewState && lastScanTime == DateUtils.YEAR1900) {
            throw new Exception("Duplicate primary state key found in database");
        }
    }

    /**
     * ensembleIndex is the position of the first '$', or -1 for a main state. A decorated id needs
     * a second '$'; without it substring throws. Both parts are interned so equal members share
     * one dictionary entry.
     */
    private EnsembleMember getEnsemble(String moduleInstanceId, int ensembleIndex) {
        if (ensembleIndex == -1) {
            return EnsembleMember.MAIN;
        }
        int idx = moduleInstanceId.indexOf('$', ensembleIndex + 1);
        String ensembleId = uniqueStrings.intern(moduleInstanceId.substring(ensembleIndex + 1, idx));
        String memberId = uniqueStrings.intern(moduleInstanceId.substring(idx + 1));
        return uniqueEnsembleMembers.intern(new EnsembleMember(ensembleId, memberId));
    }

    /**
     * Reverse of getEnsemble: main states keep the plain id, others become id$ensembleId$memberId.
     */
    private static String getDecorateModuleInstanceId(WarmState warmState) {
        EnsembleMember ensembleMember = warmState.getEnsembleMember();
        String moduleInstanceId = warmState.getModuleInstanceId();
        if (ensembleMember == EnsembleMember.MAIN) {
            return moduleInstanceId;
        }
        return moduleInstanceId + '$' + ensembleMember.getEnsembleId() + '$' + ensembleMember.getId();
    }

    /**
     * Saves states whose bytes were written through streams from createOutputStream. Upload zip
     * files are moved to their final name first and temporary-run states are kept locally; if only
     * temporary streams are present no SQL runs. States already streamed to a database blob are
     * inserted one at a time on their own connection, the rest in a single batch, and index
     * records are queued after each successful insert.
     */
    @Override
    public void addAll(WarmState[] warmStates) throws Exception {
        Arguments.require.notNull(warmStates);
        if (!initialScanPerformed.get()) {
            throw new IllegalStateException("First call continueScan()");
        }
        closeZipFiles(warmStates);
        addTemporary(warmStates);
        if (!containsNonTemporary(warmStates)) {
            return;
        }
        String sql = "INSERT INTO WarmStates (name, description, moduleInstanceId, blob, stateTime," +
                " synchLevel, expiryTime, taskRunId, stateId)";
        // Streaming states come first because each must be inserted on the connection that created
        // its blob.
        addStreamingWarmStates(warmStates, sql);
        addNonStreamingWarmStates(warmStates, sql);
        flushRowIndexFileWhenNeededAndPossible();
    }

    /**
     * Each streaming state holds an open connection and blob; the insert runs on that connection
     * and commits at once, then the stream is closed in all cases.
     */
    private void addStreamingWarmStates(WarmState[] warmStates, String sql) throws Exception {
        for (WarmState warmState : warmStates) {
            if(warmState.getTaskRunDescriptor().isTemporary()) continue;
            if (hasTransaction(warmState)) {                             // Streaming blobs
                WarmStateOutputStream warmStateOutputStream =
                        (WarmStateOutputStream)warmState.getUnsavedBytes();
                ExtendedConnection connection = warmStateOutputStream.connection;
                assert connection != null;
                try {
                    connection.execute(sql, (ExtendedPreparedStatement statement) -> {
                        setParameters(statement, warmState);
                        FewsSqlUtils.commitInsert(statement, warmState.getCreationTime());
                    });
                } finally {
                    // close frees the blob and the connection after the insert, also when the
                    // insert fails.
                    warmStateOutputStream.close();
                }
                // Queued only after the insert committed, so a failed insert leaves no index
                // record.
                unflushedRowIndexRows.offer(new RowIndexRow(warmState, null));
                flushRowIndexFileWhenNeededAndPossible();
            }
        }
    }

    /**
     * All states without a streamed blob are inserted in one batch and committed once; their index
     * records are queued only after the commit, so a failing batch queues none.
     */
    private void addNonStreamingWarmStates(WarmState[] warmStates, String sql) throws Exception {
        List<WarmState> insertedWarmStates = new ArrayList<>();
        dataSource.execute(sql, (ExtendedPreparedStatement statement) -> {     // Non streaming blobs can be batch editing
            for(WarmState warmState : warmStates) {
                if(warmState.getTaskRunDescriptor().isTemporary()) continue;
                if(!hasTransaction(warmState)) {
                    setParameters(statement, warmState);
                    FewsSqlUtils.addInsertBatch(statement, warmState.getCreationTime());
                    insertedWarmStates.add(warmState);
                }
            }
            statement.executeBatch();
            FewsSqlUtils.commit(statement);
            for(WarmState warmState : insertedWarmStates) {
                unflushedRowIndexRows.offer(new RowIndexRow(warmState, null));
            }
        });
    }

    /**
     * Closes each upload zip stream and atomically moves its temp file, created in blobDir, to the
     * name from getZipFileName. Setting file to null keeps a later call from moving it again.
     */
    private void closeZipFiles(WarmState[] warmStates) throws Exception {
        for(WarmState warmState : warmStates) {
            OutputStream out = warmState.getUnsavedBytes();
            // Flush and close file output stream for temp zip files
            if(out instanceof WarmStateZipFileOutputStream) {
                WarmStateZipFileOutputStream zipOut = (WarmStateZipFileOutputStream)out;
                zipOut.close();
                if(zipOut.file != null) {
                    FileUtils.move(zipOut.file, getZipFile(warmState), StandardCopyOption.ATOMIC_MOVE);
                    zipOut.file = null;
                }
            }
        }
    }

    /**
     * Matches the exact class; large streams that spilled to a file are kept by file, small ones
     * have their bytes copied into temporarySmallWarmStates.
     */
    private void addTemporary(WarmState[] warmStates) throws Exception {
        for(WarmState warmState : warmStates) {
            OutputStream out = warmState.getUnsavedBytes();
            if(out.getClass() == WarmStateTemporaryOutputStream.class) {
                WarmStateTemporaryOutputStream temporaryOut = (WarmStateTemporaryOutputStream) out;
                temporaryOut.close();
                if (temporaryOut.temporaryFile != null) {
                    CollectionUtils.extend(temporaryLargeWarmStates, warmState, temporaryOut.temporaryFile);
                } else {
                    temporarySmallWarmStates.write(warmState, temporaryOut.toByteArray());
                }
            }
        }
    }

    /**
     * Decides by stream class, so a batch counts as all temporary only when every stream is a
     * WarmStateTemporaryOutputStream.
     */
    private static boolean containsNonTemporary(WarmState[] warmStates) {
        for (WarmState warmState : warmStates) {
            if (warmState.getUnsavedBytes().getClass() != WarmStateTemporaryOutputStream.class) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds one row. taskRunId is decorated with the partition and moduleInstanceId with the
     * ensemble member. The blob column gets a single zero byte for zip uploads (the marker
     * isBlobStoredInDir recognizes), the buffered bytes for small states, or the streamed Blob.
     */
    private void setParameters(ExtendedPreparedStatement statement, WarmState warmState) throws Exception {
        assert !warmState.getTaskRunDescriptor().getSystemActivityDescriptor().isPartitionedRun()
                || warmState.getEnsembleMember() != EnsembleMember.MAIN;
        statement.setString("taskRunId",
                TaskRunIdDecorationUtils.decorate(warmState.getTaskRunDescriptor().getId(), warmState.getPartition(),
                        warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getPartitionCount()));
        statement.setInt("stateId", warmState.getId());
        statement.setString("moduleInstanceId", getDecorateModuleInstanceId(warmState));
        statement.setString("name", "none");
        statement.setString("description", "none");
        statement.setTimestamp("stateTime", warmState.getTime());
        OutputStream out = warmState.getUnsavedBytes();
        // Use zip file or byte array for saving blob
        if (out instanceof WarmStateZipFileOutputStream) {
            statement.setBlob("blob", new byte[] { 0 });                        // State is stored in zip file
        } else if (out instanceof WarmStateOutputStream) {
            WarmStateOutputStream warmStateOut = (WarmStateOutputStream)out;
            if (warmStateOut.blob == null) {                                    // State is stored in byte array
                statement.setBlob("blob", warmStateOut.toByteArray());
            } else {                                                            // State is streaming saved
                // A closed stream has already freed its blob and connection, so it can no longer
                // be bound.
                if (warmStateOut.closed) {
                    throw new Exception("Output stream should be closed after creating warm " +
                            "state and not before");
                }
                // Closing the buffered wrapper pushes its last bytes into the blob before it is
                // bound.
                warmStateOut.blobOutputStream.close();
                warmStateOut.blobOutputStream = null;
                statement.setBlob("blob", warmStateOut.blob);
            }
        } else {
            throw new RuntimeException();
        }
        // Synch info
        statement.setTimestamp("expiryTime", warmState.getExpiryTime());
        statement.setInt("synchLevel", warmState.getSynchLevel());
    }

    /**
     * Looks for the bytes in this order: large temporary file, small temporary store, unsaved
     * in-memory buffer, temporary stream, then the database, through a blob handle where the local
     * source supports it and otherwise by query.
     */
    @Override
    public <E extends Throwable> void consume(WarmState warmState, Consumer<InputStream, E> consumer)
            throws Exception, E {
        File tempFile = temporaryLargeWarmStates.get(warmState);
        if(tempFile != null) {
            FileUtils.consume(tempFile, consumer);
            return;
        }

        try (InputStream tempIn = temporarySmallWarmStates.read(warmState)) {
            if(tempIn != null) {
                consumer.accept(tempIn);
                return;
            }
        }

        if(warmState.getUnsavedBytes() instanceof WarmStateOutputStream) {
            WarmStateOutputStream byteOut = (WarmStateOutputStream)warmState.getUnsavedBytes();
            // A non-null blobOutputStream means the bytes went to a database blob that has not
            // been bound yet, so there is no buffer to read.
            if(byteOut.blobOutputStream != null) {
                throw new IllegalStateException("Streaming blobs are saved immediately");
            }
            byteOut.consume(consumer);
            return;
        }
        if(warmState.getUnsavedBytes() instanceof WarmStateTemporaryOutputStream) {
            WarmStateTemporaryOutputStream temporaryByteOut =
                    (WarmStateTemporaryOutputStream)warmState.getUnsavedBytes();
            temporaryByteOut.consume(consumer);
            return;
        }
        if (dataSource.getLocal().isBlobHandleSupported()) {
            try (InputStream blobIn = createBlobHandleInputStream(warmState)) {
                consumer.accept(blobIn);
            }
        } else {
            consumeNonTemporary(warmState, consumer);
        }
    }

    /**
     * Opens the stored blob through a cached handle; -1 means none. A handle that fails or yields
     * nothing is refreshed once by re-reading the row. A marker blob is replaced by the zip file
     * in blobDir. When that file is missing, the error names the most likely cause: unreachable or
     * empty directory, non-embedded source, expired state, or a missing file.
     */
    private InputStream createBlobHandleInputStream(WarmState warmState) throws Exception {
        try {
            // Reopen row and update blob handle
            if (warmState.getBlobHandle() == -1) {
                updateBlobHandle(warmState);
            }

            BlobInputStream inputStream;
            try {
                inputStream = dataSource.getLocal().getBlobInputStream(warmState.getBlobHandle());
            } catch (SQLException e) {
                inputStream = null;
            }
            // Blob handle invalid: read row again and create new handle
            if (inputStream == null) {
                warmState.setBlobHandle(-1);
                updateBlobHandle(warmState);
                inputStream = dataSource.getLocal().getBlobInputStream(warmState.getBlobHandle());
            }

            // Blob is only a marker: state is stored in zip file
            if (blobDir != null && isBlobStoredInDir(inputStream)) {
                inputStream.close();
                return FileUtils.newBufferedInputStream(getZipFile(warmState));
            }
            return inputStream;
        } catch (NoSuchFileException e) {
            File zipFile = getZipFile(warmState);
            File[] zipFiles = blobDir.listFiles();
            if(zipFiles == null) {
                throw new DataStoreException("State zip dir not found " + blobDir);
            }
            if(zipFiles.length == 0) {
                throw new DataStoreException("State zip dir is empty " + blobDir);
            }
            if(!dataSource.getLocal().isEmbedded()) {
                throw new DataStoreException("State zip not found " + zipFile);
            }
            if(warmState.getExpiryTime() < dataSource.getLocal().getCurrentServerTime()) {
                throw new DataStoreException("State is expired, state zip file no longer exists " + zipFile);
            }
            throw new DataStoreException("Non-expired state zip not found " + zipFile);
        }
    }

    /**
     * Reads the blob with a direct query. The flag tells a missing row, where the blob callback
     * never runs, from a row with a null blob; both throw WarmStateDeletedException. A marker blob
     * is replaced by the zip file.
     */
    private <E extends Throwable> void consumeNonTemporary(WarmState warmState, Consumer<InputStream, E> consumer)
            throws E {
        TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();
        String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(),
                warmState.getPartition(), taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
        AtomicBoolean isWarmStateRowFound = new AtomicBoolean(false);
        try {
            dataSource.getLocal().consumeBlob(
                    "SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?",
                    (ExtendedPreparedStatement statement) -> {
                        statement.setString("taskRunId", decoratedTaskRunId);
                        statement.setInt("stateId",warmState.getId());
                    }, (BlobInputStream blobIn) -> {
                        isWarmStateRowFound.set(true);
                        if (blobIn == null) {
                            throw new WarmStateDeletedException("Warm state row missing " + decoratedTaskRunId +
                                    ' ' + warmState.getId());
                        }
                        if (isBlobStoredInDir(blobIn)) { // use file instead of blob
                            FileUtils.consume(getZipFile(warmState), consumer);
                            return;
                        }
                        consumer.accept(blobIn);
                    });
            if (!isWarmStateRowFound.get()) {
                throw new WarmStateDeletedException("Warm state row missing " + decoratedTaskRunId +
                        ' ' + warmState.getId());
            }
        } catch(Error | RuntimeException e) {
            throw e;
        } catch(Throwable e) {
            throw (E)e;
        }
    }

    /**
     * A blob is a marker when it is empty or holds exactly one zero byte. Size 0 gives true and
     * size 2 or more gives false without reading. For size 1 the byte is read between mark and
     * reset so the caller still gets the stream from its start: {0} gives true, {7} gives false.
     */
    private static boolean isBlobStoredInDir(BlobInputStream blobIn) throws IOException {
        long blobSize = blobIn.getBlobSize();
        if (blobIn.getBlobSize() == 0) {
            return true;
        } else if (blobSize > 1) {
            return false;
        } else {
            try {
                blobIn.mark(2);
                int b0 = blobIn.read();
                if (b0 == -1) {
                    return true; // empty stream
                } else if (b0 != 0) {
                    return false; // arbitrary byte
                }
                int b1 = blobIn.read();
                return b1 == -1; // single 0 byte
            } finally {
                blobIn.reset();
            }
        }
    }

    /**
     * Temporary runs always get an in-memory stream, even for uploads. Upload temp files are
     * created inside blobDir so the later atomic move stays in one directory. All other states get
     * a buffer that may switch to a streamed database blob.
     */
    @Override
    public OutputStream createOutputStream(TaskRunDescriptor taskRunDescriptor,
                                           boolean isUpload,
                                           nl.ixvodex.util.function.Runnable<Exception> startStreamingRunnable) throws Exception {
        if(taskRunDescriptor.isTemporary()) {
            return new WarmStateTemporaryOutputStream();
        }
        if(isUpload) {
            if (blobDir == null) {
                throw new IllegalStateException("No warm state dir configured");
            }
            return new WarmStateZipFileOutputStream(File.createTempFile("temp", "tmp", blobDir));
        }
        return new WarmStateOutputStream(startStreamingRunnable);
    }

    /**
     * True when a stream has switched away from its in-memory buffer: to a database blob with an
     * open connection, or to a temp file for temporary runs; zip streams give false.
     */
    @Override
    public boolean hasTransaction(WarmState warmState) {
        OutputStream unsavedBytes = warmState.getUnsavedBytes();
        if (unsavedBytes instanceof WarmStateOutputStream) {
            WarmStateOutputStream warmStateOutputStream = (WarmStateOutputStream) unsavedBytes;
            return warmStateOutputStream.connection != null;
        }
        if (unsavedBytes instanceof WarmStateTemporaryOutputStream) {
            WarmStateTemporaryOutputStream warmStateTempOutputStream = (WarmStateTemporaryOutputStream) unsavedBytes;
            return warmStateTempOutputStream.temporaryFile != null;
        }
        return false;
    }

    /**
     * Only WarmStateOutputStream counts its bytes, including those sent to a blob; other stream
     * kinds report 0.
     */
    @Override
    public long getSize(OutputStream out) {
        if (!(out instanceof WarmStateOutputStream)) {
            return 0;
        }
        return ((WarmStateOutputStream)out).size;
    }

    /**
     * Only accepts temporary runs. Entries are matched on the descriptor instance itself, not on
     * an equal id, and large-state files are deleted from disk as they are removed.
     */
    @Override
    public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) throws Exception {
        Arguments.require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor.isTemporary());
        // Delete temporary large state
        for(Iterator<Map.Entry<WarmState, File>> i = temporaryLargeWarmStates.entrySet().iterator(); i.hasNext();) {
            Map.Entry<WarmState, File> entry = i.next();
            if(entry.getKey().getTaskRunDescriptor() != taskRunDescriptor) continue;
            FileUtils.deleteIfExists(entry.getValue());
            i.remove();
        }
        // Delete temporary small states
        Predicate<WarmState> test = w -> w.getTaskRunDescriptor() == taskRunDescriptor;
        temporarySmallWarmStates.remove(test);
    }

    /**
     * Runs one update for each decorated form of the task run id the descriptor yields; the
     * committer commits each statement.
     */
    @Override
    public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, long expiryTime) throws Exception {
        taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
                dataSource.execute("UPDATE WarmStates SET expiryTime = ? WHERE taskRunId = ?",
                        (ExtendedPreparedStatement statement) -> {
                            statement.setTimestamp("expiryTime", expiryTime);
                            statement.setString("taskRunId", taskRunId);
                            committer.tryCommitUpdateAndDownload(statement, taskRunId);
                        }
                )
        );
    }

    // Restore the blob handle within a short-timeframe
    private void updateBlobHandle(WarmState warmState) throws Exception {
        assert warmState.isSaved();
        assert warmState.getBlobHandle() == -1;

        TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();
        String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(),
                warmState.getPartition(), taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
        dataSource.getLocal().execute("SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?",
                (ExtendedPreparedStatement statement) -> {        // Update blob handle
                    statement.setString("taskRunId", decoratedTaskRunId);
                    statement.setInt("stateId", warmState.getId());
                    for(int i = 0; i < 1000; i++) {
                        try(ExtendedResultSet resultSet = statement.executeQuery()) {
                            if(!resultSet.next()) continue;
                            warmState.setBlobHandle(resultSet.getBlobHandle("blob"));
                        }
                        return; // blob handle changed within a short-time frame
                    }
                    // no change, probably deleted
                    if (warmState.getExpiryTime() < System.currentTimeMillis()) {
                        throw new WarmStateDeletedException("Expired warm state row missing " +
                                taskRunDescriptor.getId() + ' ' + warmState.getId());
                    }
                    throw new WarmStateDeletedException("Warm state row missing " +
                            taskRunDescriptor.getId() + ' ' + warmState.getId());
                }
        );
    }

    /**
     * The row file holds a compressed part of compressedRowCount records,
     * rowIndexSizeAfterLastCompact bytes long, followed by an uncompressed tail holding the rest
     * up to indexedRowsCount. Each part must be read to its exact end, so a count that disagrees
     * with the file throws.
     */
    private void readRowIndexFile(TaskRunDescriptors descriptors, ScanCallBack callBack) throws Exception {
        callBack.ensureCapacityGroups(uniqueStrings.size());
        try(InputStream fileIn = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, rowIndexFile)) {
            try(FastDataInputStream in = CacheFileUtils.createInputStreamForCompressedPart(
                    rowIndexFile, fileIn, "WarmStatesTableRowCache", "1.20", schemaModificationTime, rowIndexSizeAfterLastCompact)) {
                for(int i = 0; i < compressedRowCount; i++) {
                    scanIndexedRow(in, descriptors, callBack);
                }
                IOUtils.ensureEndReached(rowIndexFile, in);
            }

            try(FastDataInputStream in = CacheFileUtils.createInputStreamForUncompressedPart(fileIn)) {
                for(int i = compressedRowCount; i < indexedRowsCount; i++) {
                    scanIndexedRow(in, descriptors, callBack);
                }
                IOUtils.ensureEndReached(rowIndexFile, in);
            }
        }
    }

    /**
     * Each record is eight ints and three longs, 56 bytes before compression, in the order
     * appendRowIndexFile writes them. Rows whose task run is unknown are skipped; when the main
     * int id is -1 the lookup is retried by the first string alone. A refusal by the callback
     * means the file holds a state twice and throws.
     */
    private void scanIndexedRow(FastDataInputStream in, TaskRunDescriptors descriptors, ScanCallBack callBack) throws IOException {
        String moduleId = uniqueStrings.get(in.readInt());
        int anchorMainIntId = in.readInt();
        int anchorSubIntId = in.readInt();
        int partition = in.readInt();
        int stateIntId = in.readInt();
        String moduleInstanceId = uniqueStrings.get(in.readInt());
        int ensembleId = in.readInt();
        EnsembleMember ensembleMember = ensembleId == -1 ? EnsembleMember.MAIN : uniqueEnsembleMembers.get(ensembleId);
        long startTime = in.readLong();
        long stateTime = in.readLong();
        long expiryTime = in.readLong();
        int synchLevel = in.readInt();

        TaskRunDescriptor taskRunDescriptor = descriptors.get(moduleId, anchorMainIntId, anchorSubIntId);
        if (taskRunDescriptor == null && anchorMainIntId == -1) {
            taskRunDescriptor = descriptors.get(moduleId);
        }
        if(taskRunDescriptor == null) return;
        if(!callBack.found(taskRunDescriptor, partition, stateIntId, moduleInstanceId, ensembleMember, startTime,
                stateTime, Math.min(expiryTime, taskRunDescriptor.getExpiryTime()), synchLevel, false)) {
            throw new IOException("Duplicate state found in warm state index file");
        }
    }

    /**
     * Writes one record in the order scanIndexedRow reads it. New strings and ensemble members are
     * interned into the given dictionaries as they are written, so the pool file must be written
     * from those same lists afterwards.
     */
    private void appendRowIndexFile(
            FastDataOutputStream rowCacheOut,
            UniqueList<String> uniqueStrings,
            UniqueList<EnsembleMember> uniqueEnsembleMembers,
            RowIndexRow rowIndexRow) throws Exception {

        assert indexFileLock.isHeldByCurrentThread();
        SystemActivityDescriptor saDescriptor = rowIndexRow.getTaskRunDescriptor().getSystemActivityDescriptor();
        assert !saDescriptor.isTemporary();
        assert saDescriptor.getType() != SystemActivityType.SSD;
        // Partition must fit below 255, the bound scanRow enforces before queuing.
        assert rowIndexRow.getPartitionId() < 255;

        rowCacheOut.writeInt(uniqueStrings.internIndexOf(saDescriptor.getIdPrefix()));
        rowCacheOut.writeInt(saDescriptor.getMainIntId());
        rowCacheOut.writeInt(saDescriptor.getSubIntId());
        rowCacheOut.writeInt(rowIndexRow.getPartitionId());
        rowCacheOut.writeInt(rowIndexRow.getStateIntId());
        rowCacheOut.writeInt(uniqueStrings.internIndexOf(rowIndexRow.getModuleInstanceId()));
        if(rowIndexRow.getEnsembleMember() == EnsembleMember.MAIN) {
            rowCacheOut.writeInt(-1);
        } else {
            String ensembleId = uniqueStrings.intern(rowIndexRow.getEnsembleMember().getEnsembleId());
            String ensembleMemberId = uniqueStrings.intern(rowIndexRow.getEnsembleMember().getId());
            rowCacheOut.writeInt(uniqueEnsembleMembers.internIndexOf(new EnsembleMember(ensembleId, ensembleMemberId)));
        }
        rowCacheOut.writeLong(rowIndexRow.getStartTime());
        rowCacheOut.writeLong(rowIndexRow.getStateTime());
        rowCacheOut.writeLong(rowIndexRow.getExpiryTime());
        rowCacheOut.writeInt(rowIndexRow.getSynchLevel());
    }

    /**
     * Writes the dictionaries, lastScanTime, both row counts and both row file lengths, in the
     * order readPoolIndexFile reads them, and commits only after the last field is written.
     */
    private void createPoolIndexFile(UniqueList<String> uniqueStrings,
                                     UniqueList<EnsembleMember> uniqueEnsembleMembers,
                                     long lastScanTime,
                                     int indexedRowsCount,
                                     int compressedRowCount,
                                     long rowIndexFileSize,
                                     long rowIndexSizeAfterLastCompact) throws Exception {

        try (Transaction transaction = new Transaction();
             FastDataOutputStream poolCacheOut = CacheFileUtils.createCompressedOutputStream(
                     indexFileLock, poolIndexFile, transaction, "WarmStatesTablePoolCache", "1.20", schemaModificationTime)) {
            CacheFileUtils.writeUniqueStrings(poolCacheOut, uniqueStrings);
            writeUniqueEnsembleMembers(poolCacheOut, uniqueStrings,  uniqueEnsembleMembers);
            assert !dataSource.getLocal().getLocal().isEmbedded() || lastScanTime != DateUtils.YEAR1900;
            poolCacheOut.writeLong(lastScanTime);
            poolCacheOut.writeInt(indexedRowsCount);
            poolCacheOut.writeInt(compressedRowCount);
            poolCacheOut.writeLong(rowIndexFileSize);
            // A pool file always records a nonzero size for the compressed part of the row file.
            assert rowIndexSizeAfterLastCompact != 0;
            poolCacheOut.writeLong(rowIndexSizeAfterLastCompact);
            transaction.commit();
        }
        rowIndexFileChanged = false;
    }

    /**
     * Each member is stored as two positions in the string dictionary, so both strings must
     * already be interned; writeString asserts this.
     */
    private static void writeUniqueEnsembleMembers(FastDataOutputStream out, UniqueList<String> uniqueStrings,
                                                   UniqueList<EnsembleMember> uniqueEnsembleMembers) throws IOException {
        out.writeInt(uniqueEnsembleMembers.size());
        uniqueEnsembleMembers.forEach(e -> {
            assert e != EnsembleMember.MAIN;
            writeString(out, uniqueStrings, e.getEnsembleId());
            writeString(out, uniqueStrings, e.getId());
        });
    }

    private static void writeString(FastDataOutputStream out, UniqueList<String> uniqueStrings, String string)
            throws IOException {
        int idx = uniqueStrings.indexOf(string);
        assert idx != -1;
        out.writeInt(idx);
    }

    /**
     * Resolves stored string positions through uniqueStrings, so the string dictionary must be
     * read first, as readPoolIndexFile does.
     */
    private UniqueList<EnsembleMember> readUniqueEnsembleMembers(DataInput poolCacheIn) throws Exception {
        int size = poolCacheIn.readInt();
        UniqueList<EnsembleMember> uniqueEnsembleMembers = new UniqueList<>();
        for(int i = 0; i < size; i++) {
            String ensembleId = uniqueStrings.get(poolCacheIn.readInt());
            String ensembleMemberId = uniqueStrings.get(poolCacheIn.readInt());
            uniqueEnsembleMembers.add(new EnsembleMember(ensembleId, ensembleMemberId));
        }
        return uniqueEnsembleMembers;
    }

    /**
     * Reads the fields in the order createPoolIndexFile writes them and requires the file to end
     * there. The row file is then truncated to the recorded length, dropping any bytes appended
     * after the pool file was last written.
     */
    private void readPoolIndexFile() throws Exception {
        long rowCacheLength;
        try(FastDataInputStream poolCacheIn = CacheFileUtils.createCompressedInputStream(
                indexFileLock, poolIndexFile, "WarmStatesTablePoolCache", "1.20", schemaModificationTime)) {
            uniqueStrings = CacheFileUtils.readUniqueStrings(poolCacheIn);
            uniqueEnsembleMembers = readUniqueEnsembleMembers(poolCacheIn);
            lastScanTime = poolCacheIn.readLong();
            indexedRowsCount = poolCacheIn.readInt();
            compressedRowCount = poolCacheIn.readInt();
            rowCacheLength = poolCacheIn.readLong();
            rowIndexSizeAfterLastCompact = poolCacheIn.readLong();
            IOUtils.ensureEndReached(rowIndexFile, poolCacheIn);
        }
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, rowIndexFile, rowCacheLength);
    }

    // Clear cached warm state index files and start a new row index file
    private void clearIndexFiles() throws Exception {
        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);

        lastScanTime = DateUtils.YEAR1900;
        rowIndexOutputStream = null;
        uniqueStrings.clear();
        uniqueEnsembleMembers.clear();

        indexedRowsCount = 0;
        compressedRowCount = 0;
        rowIndexSizeAfterLastCompact = 0;
        FileUtils.deleteIfExists(poolIndexFile);
        unflushedRowIndexRows.clear();

        rowIndexTransaction = new Transaction();
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, rowIndexFile, null,
                "WarmStatesTableRowCache", "1.20", schemaModificationTime);
    }

    /**
     * Rewrites the row index from the given states, keeping only saved states of non-temporary
     * runs, so every record lands in the compressed part. The temp file is written and committed,
     * then the pool file, then the temp file replaces the row file, and only after that do the
     * fields switch to the new dictionaries and counts. The finally block reopens the row file for
     * append and flushes rows queued meanwhile, whether or not compaction succeeded.
     */
    @Override
    public void compactIndexFiles(WarmStates warmStates) throws Exception {
        try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
            // Taken before flushing so the new pool file keeps the scan time of the states being
            // written.
            long visibleSince = lastScanTime;
            flushRowIndexFile();
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            boolean succeeded = false;

            File rowIndexTempFile = new File(rowIndexFile + ".tmp");
            try {
                int length = 0;
                UniqueList<String> uniqueStrings = new UniqueList<>(1000);
                UniqueList<EnsembleMember> uniqueEnsembleMembers = new UniqueList<>();
                try (Transaction transaction = new Transaction();
                     FastDataOutputStream tempOut = CacheFileUtils.createCompressedOutputStream(
                             indexFileLock, rowIndexTempFile, transaction, "WarmStatesTableRowCache", "1.20", schemaModificationTime)) {
                    for (WarmState warmState : warmStates) {
                        if (warmState.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary()) {
                            continue;
                        }
                        assert warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
                        if (!warmState.isSaved()) {
                            continue;
                        }
                        appendRowIndexFile(tempOut, uniqueStrings, uniqueEnsembleMembers, new RowIndexRow(warmState, null));
                        length++;
                    }
                    transaction.commit();
                }
                long rowIndexSize = CacheFileUtils.getFileLength(rowIndexTempFile);
                createPoolIndexFile(uniqueStrings, uniqueEnsembleMembers, visibleSince, length, length, rowIndexSize, rowIndexSize);
                FileUtils.move(rowIndexTempFile, rowIndexFile, StandardCopyOption.REPLACE_EXISTING);
                indexedRowsCount = length;
                compressedRowCount = length;
                this.uniqueStrings = uniqueStrings;
                this.uniqueEnsembleMembers = uniqueEnsembleMembers;
                this.rowIndexSizeAfterLastCompact = rowIndexSize;
                succeeded = true;
            } finally {
                // Failed to compact, clean up temp row cache
                if (!succeeded) {
                    FileUtils.deleteIfExists(rowIndexTempFile);
                }
                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
                flushRowIndexFile();
            }
        }
    }

    private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
        // Only flush when sufficient batch can be flushed
        if(unflushedRowIndexRows.size() <= 100) {
            return;
        }
        try(AutoLock ignored = indexFileLock.tryLock()) {
            // tryLock yields null when another thread holds the lock; the rows then stay queued
            // for a later flush.
            if(ignored == null) return;
            flushRowIndexFile();
        }
    }

    /**
     * Drains the whole queue into the open row file, counting each record and marking the file
     * changed.
     */
    private void flushRowIndexFile() throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        RowIndexRow unflushedRowIndexRow;
        while((unflushedRowIndexRow = unflushedRowIndexRows.poll()) != null) {
            appendRowIndexFile(rowIndexOutputStream, uniqueStrings, uniqueEnsembleMembers, unflushedRowIndexRow);
            rowIndexFileChanged = true;
            indexedRowsCount++;
        }
    }

    /**
     * Flushes queued rows and closes the row file. The pool file is rewritten only when records
     * were appended and no new row file is still uncommitted; otherwise the next start rebuilds.
     * Temporary state files are deleted. Errors are logged, not thrown.
     */
    @Override
    public void close() {
        // A null stream means no scan opened the index files, so there is nothing to flush or
        // delete.
        if(rowIndexOutputStream == null) return; // no scan performed
        try {
            try (AutoLock ignored = indexFileLock.lockInterruptibly()) {

                flushRowIndexFile();

                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                rowIndexOutputStream = null;

                if (rowIndexFileChanged && rowIndexTransaction == null) {
                    createPoolIndexFile(uniqueStrings, uniqueEnsembleMembers, lastScanTime, indexedRowsCount, compressedRowCount,
                            CacheFileUtils.getFileLength(rowIndexFile), rowIndexSizeAfterLastCompact);
                }

                for (File file : temporaryLargeWarmStates.values()) {
                    try {
                        FileUtils.deleteIfExists(file);
                    } catch (IOException e) {
                        log.error("Can not delete " + file, e);
                    }
                }
                temporarySmallWarmStates.close();
            }
        } catch(Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Deletes zip files in blobDir that are at least 3600000 ms (one hour) old, carry this master
     * controller's prefix, do not belong to a running task run of this controller, and match none
     * of the given warm states. Names are compared in upper case. Example: for controller "MC01"
     * and a running task run "42", "MC01_42_..." is kept but an old "MC01_41_..." unused by any
     * state is deleted.
     */
    @Override
    public void cleanUpBlobDir(TaskRunDescriptors taskRunDescriptors,
                               WarmStates warmStates,
                               String masterControllerId) {
        Arguments.require.notNull(warmStates).notNull(masterControllerId);
        if(blobDir == null) {
            return;
        }
        long currentTime = System.currentTimeMillis();

        // Gets zip file
        File[] allZipFiles = blobDir.listFiles(FileUtils.getExtFilter("zip"));
        if(allZipFiles == null) {
            log.warn(blobDir + " not reachable, cleanup is performed next time");
            return;
        }
        if(allZipFiles.length == 0) {
            if (log.isDebugEnabled()) {
                log.debug(blobDir + " is empty");
            }
            return;
        }
        // Gets running warm state zip file names
        String[] runningTaskRunZipPrefixes = getRunningTaskRunZipFilePrefixes(
                taskRunDescriptors, masterControllerId);
        // Gets candidate obsolete zip file names
        String prefix =  FileUtils.replaceInvalidFileNameChars(masterControllerId, '_')
                .toUpperCase() + '_';
        Map<String, File> obsoleteZipFiles = new HashMap<>(allZipFiles.length);
        for(File zipFile : allZipFiles) {
            if(currentTime - zipFile.lastModified() >= 3600000L) {
                String filename = zipFile.getName().toUpperCase();
                if(filename.startsWith(prefix) &&
                        !startsWithAnyPrefix(filename, runningTaskRunZipPrefixes)) {
                    // putIfAbsent keeps the first file when two names differ only in letter case.
                    obsoleteZipFiles.putIfAbsent(filename, zipFile);
                }
            }
        }
        if(obsoleteZipFiles.isEmpty()) {
            if (log.isDebugEnabled()) {
                log.debug(blobDir + " contains only files created/modified in the last hour");
            }
            return;
        }
        // Keeps the zip files of the existing warm states
        for(WarmState warmState : warmStates) {
            String filename = getZipFileName(warmState);
            obsoleteZipFiles.remove(filename.toUpperCase());
        }
        if(obsoleteZipFiles.isEmpty()) {
            log.debug("No obsolete warm state files found");
            return;
        }
        // Deletes obsolete zip files
        for(File zipFile : obsoleteZipFiles.values()) {
            try {
                FileUtils.deleteIfExists(zipFile);
                if (log.isInfoEnabled()) {
                    log.info("Deleted " + zipFile);
                }
            } catch (IOException e) {
                // A failed delete is logged and the file is tried again on the next cleanup.
                log.warn("Failed to delete " + zipFile);
            }
        }
    }

    private static boolean startsWithAnyPrefix(String value, String[] prefixes) {
        for(String prefix : prefixes) {
            if(value.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the upper-case "master_taskRunId_" prefix of every task run of this controller that
     * is neither completed nor terminated.
     */
    private static String[] getRunningTaskRunZipFilePrefixes(TaskRunDescriptors descriptors, String masterId) {
        List<String> prefixList = new ArrayList<>();
        for(TaskRunDescriptor descriptor : descriptors) {
            if(descriptor.getStatus().isCompletedOrTerminated() ||
                    !TextUtils.equals(descriptor.getMasterControllerId(), masterId)) {
                continue;
            }
            prefixList.add(FileUtils.replaceInvalidFileNameChars(
                    masterId + '_' + descriptor.getId() + '_', '_').toUpperCase());
        }
        return Clasz.strings.newArrayFrom(prefixList);
    }

    private File getZipFile(WarmState warmState) {
        return new File(blobDir, getZipFileName(warmState));
    }

    /**
     * Joins master controller id, task run id, partition (left out when -1), state id, undecorated
     * module instance id and the 14-digit GMT state time with '_', adds ".zip" and replaces
     * characters that are invalid in file names with '_'.
     */
    private String getZipFileName(WarmState warmState) {
        String time;
        synchronized (zipFileDateFormat) {
            time = zipFileDateFormat.format(warmState.getTime());
        }
        List<Object> temp = new ArrayList<>();
        temp.add(warmState.getTaskRunDescriptor().getMasterControllerId());
        temp.add(warmState.getTaskRunDescriptor().getId());
        if(warmState.getPartition() != -1) {
            temp.add(warmState.getPartition());
        }
        temp.add(warmState.getId());
        temp.add(warmState.getModuleInstanceId());
        temp.add(time);
        return FileUtils.replaceInvalidFileNameChars(
                TextUtils.join(temp, '_', Character.MIN_VALUE) + ".zip", '_');
    }

    @Override
    public File getBlobDir() {
        return blobDir;
    }

    /**
     * Checks the index against the table. Temporary states are reported first. Every database row
     * whose task run is known is then offered to the callback with Long.MIN_VALUE times and synch
     * level -1, and rows the callback does not find are counted as missing. Rows the next
     * continueScan would still pick up are ignored. Returns true when nothing is missing.
     */
    @Override
    public boolean forEach(TaskRunDescriptors taskRunDescriptors, ScanCallBack callBack, boolean forEachVerbose,
                           boolean forEachAll) throws Exception {
        WarmStateUtils.forEach(callBack, temporaryLargeWarmStates.keySet());
        WarmStateUtils.forEach(callBack, temporarySmallWarmStates);

        if(forEachVerbose) {
            log.info("Validate warm states index started");
        }
        // With forEachAll the cutoff passed to isVisibleOnNextContinueScan is Long.MAX_VALUE
        // instead of the last scan time minus the tolerance.
        long visibleSince = forEachAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
        return dataSource.getLocal().parse(
                "SELECT stateId, moduleInstanceId, taskRunId, [localModificationTime][localAvailableTime] FROM WarmStates",
                rows -> {
                    int missingCount = 0;
                    int count = 0;
                    String firstMissingId = null;
                    while(rows.next()) {
                        try {
                            String decoratedTaskRunId = rows.getString("taskRunId");
                            int stateIntId = FewsSqlUtils.readStringAsInt(rows, "stateId");
                            String moduleInstanceId = rows.getString("moduleInstanceId");
                            String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
                            TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
                            if(taskRunDescriptor == null) continue;
                            int partition = TaskRunIdDecorationUtils.getPartition(decoratedTaskRunId, taskRunId);
                            // This check uses Short.MAX_VALUE as its partition limit, not the 255
                            // used by scanRow.
                            if (partition >= Short.MAX_VALUE) {
                                log.error("Max ensemble partition is " + Short.MAX_VALUE);
                                continue;
                            }
                            int idx = moduleInstanceId.indexOf('$');
                            boolean found = callBack.found(taskRunDescriptor, partition, stateIntId,
                                    TextUtils.intern(idx == -1 ? moduleInstanceId :
                                            moduleInstanceId.substring(0, idx), uniqueStrings),
                                    getEnsemble(moduleInstanceId, idx), Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, -1, false);
                            FewsSqlUtils.markLocalModificationTimeUsed(rows);
                            if (!found && FewsSqlUtils.isVisibleOnNextContinueScan(rows, visibleSince)) {
                                continue;
                            }
                            ++count;
                            if(found) continue;
                            if(missingCount++ == 0) {
                                firstMissingId = taskRunId;
                            }
                        } catch(Exception e) {
                            // A failing row is handed to rows.error and the loop goes on with the
                            // next row.
                            rows.error(e);
                        }
                    }
                    if(missingCount == 0) {
                        if (forEachVerbose) {
                            log.info("All " + count + " warm state rows are available in the index");
                        }
                        return true;
                    }
                    log.error("DataStore.Error: " + missingCount + " of " + count +
                            " database warm state rows are missing in the index file  (first missing " +
                            firstMissingId + ')');
                    return false;
                });
    }

    /**
     * Deletes the rows of saved states of non-temporary runs one by one and commits once at the
     * end. Zero or several deleted rows for a key are logged, not thrown.
     */
    @Override
    public void delete(WarmState[] warmStates) throws Exception {
        dataSource.execute("DELETE FROM WarmStates WHERE taskRunId = ? AND stateId = ?",
                (BiConsumer<ExtendedConnection, ExtendedPreparedStatement, SQLException>) (connection, statement) -> {
                    for(WarmState warmState : warmStates) {
                        if(warmState.getTaskRunDescriptor().isTemporary() || !warmState.isSaved())
                            continue;
                        statement.setString("taskRunId",
                                TaskRunIdDecorationUtils.decorate(warmState.getTaskRunDescriptor().getId(),
                                        warmState.getPartition(),
                                        warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getPartitionCount()));
                        statement.setInt("stateId", warmState.getId());
                        int count = statement.executeUpdate();
                        if(count == 0) {
                            log.error("Can not delete " + warmState);
                        }
                        if(count > 1) {
                            log.error("Multiple warmState deleted, multiple warmState share the same id " +
                                    warmState);
                        }
                    }
                    FewsSqlUtils.commit(statement);
                });
    }

    /**
     * Buffers a temporary-run state in memory and switches to a temp file once the buffered bytes
     * would pass 262144. Example: 200000 bytes buffered plus a 100000-byte write gives 300000, so
     * the 200000 bytes are copied to the file and the new bytes follow them there.
     */
    private static final class WarmStateTemporaryOutputStream extends ByteArrayOutputStream {

        private File temporaryFile = null;
        private BufferedOutputStream fileOutputStream = null;
        private boolean closed = false;

        @Override
        public void write(int b) {
            // count holds only the in-memory bytes and stays fixed after the switch; temporaryFile
            // being set is what stops a second switch.
            if(temporaryFile == null && count + 1 > 262144L) {
                try {
                    switchToFile();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            if(fileOutputStream != null) {
                try {
                    fileOutputStream.write(b);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                super.write(b);
            }
        }

        @Override
        public synchronized void write(byte b[], int off, int len) {
            if(temporaryFile == null && count + len > 262144L) {
                try {
                    switchToFile();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            if(fileOutputStream != null) {
                try {
                    fileOutputStream.write(b, off, len);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                super.write(b, off, len);
            }
        }

        private void switchToFile() throws Exception {
            assert temporaryFile == null;
            temporaryFile = File.createTempFile("warmState", ".tmp");
            // Removed at JVM exit if deleteTemporaryRun or close has not already deleted it.
            temporaryFile.deleteOnExit();
            OutputStream fileOutputStream = FileUtils.newOutputStreamForAppend(temporaryFile);
            // Buffered bytes go straight to the file before the buffered wrapper exists, so they
            // precede every later write.
            writeTo(fileOutputStream);
            this.fileOutputStream = new BufferedOutputStream(fileOutputStream);
            buf = Clasz.bytes.emptyArray();
        }

        /**
         * Runs only once. It closes the file stream, and for an in-memory state trims the buffer
         * to the written size; after a switch the buffer is already empty.
         */
        @Override
        public void close() {
            if(closed) return;
            ExceptionUtils.close(fileOutputStream);
            if(buf.length > 0) {
                buf = ByteArrayUtils.resize(buf, size());
            }
            closed = true;
        }

        /**
         * Only valid for a closed in-memory state; spilled states are read from their file through
         * temporaryLargeWarmStates.
         */
        private <E extends Throwable> void consume(Consumer<InputStream, E> consumer) throws Exception, E {
            assert closed;
            assert temporaryFile == null;
            try (InputStream in = new ByteArrayInputStream(buf, 0, count)) {
                consumer.accept(in);
            }
        }
    }

    private static final class WarmStateZipFileOutputStream extends BufferedOutputStream {

        /**
         * Set to null by closeZipFiles once the temp file is moved to its final zip name.
         */
        private File file;

        private WarmStateZipFileOutputStream(File file) throws IOException {
            super(FileUtils.newOutputStream(file));
            this.file = file;
        }
    }

    /**
     * Buffers a state in memory and, once the buffered bytes would pass 262144 and the data source
     * supports blobs, switches to a database blob on its own connection. size counts every byte
     * written, count only those in memory. Without blob support the state stays in memory whatever
     * its size.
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
            if(blob == null && count + 1 > 262144L && dataSource.isBlobSupported()) {
                try {
                    switchToBlob();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            ++size;
            if(blobOutputStream != null) {
                try {
                    blobOutputStream.write(b);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                super.write(b);
            }
        }

        @Override
        public void write(byte b[], int off, int len) {
            if(blob == null && count + len > 262144L && dataSource.isBlobSupported()) {
                try {
                    switchToBlob();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            size += len;
            if(blobOutputStream != null) {
                try {
                    blobOutputStream.write(b, off, len);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } else {
                super.write(b, off, len);
            }
        }

        /**
         * Runs the caller's callback before opening the connection, then writes the buffered bytes
         * straight to the blob stream, which starts at JDBC position 1. Later writes go through
         * the empty buffered wrapper, so byte order is kept, and the in-memory buffer is dropped.
         */
        private void switchToBlob() throws Exception {
            assert blob == null;
            startStreamingRunnable.run();
            connection = dataSource.getConnection();
            blob = connection.createBlob();
            OutputStream blobOutputStream = blob.setBinaryStream(1);
            this.blobOutputStream = new BufferedOutputStream(blobOutputStream);
            writeTo(blobOutputStream);
            buf = Clasz.bytes.emptyArray();
        }

        private <E extends Throwable> void consume(Consumer<InputStream, E> consumer) throws Exception, E {
            assert closed;
            assert blob == null;
            try (InputStream in = new ByteArrayInputStream(buf, 0, count)) {
                consumer.accept(in);
            }
        }

        /**
         * Runs only once. It closes the blob stream, frees the blob and closes the connection, so
         * a streamed state must be inserted first; addStreamingWarmStates calls this after the
         * insert, and setParameters refuses a closed stream.
         */
        @Override
        public void close() {
            if(closed) return;
            ExceptionUtils.close(blobOutputStream);
            if(blob != null) {
                ExceptionUtils.close(blob::free);
            }
            if(connection != null) {
                connection.close();
            }
            if(buf.length > 0) {
                buf = ByteArrayUtils.resize(buf, size());
            }
            closed = true;
        }
    }
}
