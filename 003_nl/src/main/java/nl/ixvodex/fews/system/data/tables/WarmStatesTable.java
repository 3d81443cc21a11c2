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
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.jdbc.oracle.OracleExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStateUtils;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.data.runs.WarmStatesStorage;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Filter;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ResultSetInputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Two locks coordinate threads: cacheLock guards the cache files, the pools and the counters,
 * while outOfMemoryPreventionLock lets only one fully in-memory state stream exist at a time when
 * the data source cannot stream Blobs.
 */
public class WarmStatesTable implements WarmStatesStorage {
    private static final Logger log = Logger.getLogger(WarmStatesTable.class);

    private final ExtendedDataSource dataSource;
    /**
     * Written into the header of every cache file and passed to every cache reader, together with
     * the format name and version "1.11", so a cache file is tied to one database.
     */
    private final long databaseCreationTime;
    /**
     * Intern pool for module instance ids, ensemble ids and ensemble member ids; row cache records
     * store indexes into it, so it must be saved in the pool cache with every row cache that uses
     * it, and compaction replaces it.
     */
    private UniqueList<String> uniqueStrings = new UniqueList<String>(1000);
    private UniqueList<EnsembleMember> uniqueEnsembleMembers = new UniqueList<EnsembleMember>();
    /**
     * Intern pool of task run ids; the first int of each row cache record is an index into this
     * list.
     */
    private UniqueList<String> uniqueTaskRunIds = new UniqueList<String>(1000);
    /**
     * Holds fixed-layout records, first a compressed part written when the file is built or
     * compacted, then an uncompressed tail of appended rows.
     */
    private final File rowCacheFile;
    /**
     * Compressed file that holds the three pools, lastScanTime and the counters that say how the
     * row cache must be read and how long it is.
     */
    private final File poolCacheFile;
    /**
     * Keeps the bytes of temporary-run states that stayed within 262144 bytes; larger ones are
     * kept in temporaryLargeWarmStates.
     */
    private final TemporaryRandomAccessFile<WarmState> temporarySmallWarmStates = new TemporaryRandomAccessFile<WarmState>("fewsTempWarmStates");
    /**
     * Temporary-run states whose stream spilled to a temp file; close and deleteTemporaryRun
     * delete these files.
     */
    private final Map<WarmState, File> temporaryLargeWarmStates = new HashMap<WarmState, File>();
    /**
     * Optional directory for zip-stored states; when null, createOutputStream refuses useBlobDir
     * and createInputStream never looks for zip files.
     */
    private final File blobDir;
    /**
     * Formats state times in GMT with a US locale for zip file names; getZipFileName synchronizes
     * on this instance before using it.
     */
    private final FastDateFormat zipFileDateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Concurrent so that scanning and adding threads can queue rows without holding cacheLock;
     * only flushRowCache drains it, and it does so under the lock.
     */
    private final ConcurrentLinkedQueue<RowCacheRow> unflushedRowCacheRows = new ConcurrentLinkedQueue<RowCacheRow>();
    /**
     * getAndSet makes only the first continueScan call read the cache files.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    private final ExtendedReentrantLock cacheLock = new ExtendedReentrantLock();
    /**
     * Null before the first continueScan and after close; addAll uses this null to reject calls
     * made before scanning.
     */
    private FastDataOutputStream rowCacheOutputStream = null;
    /**
     * Non-null only while the row cache is being rebuilt from scratch after clearCacheFiles;
     * continueScan commits it and sets it back to null, and close writes no pool cache while it is
     * set.
     */
    private Transaction rowCacheTransaction = null;
    /**
     * Number of records in the row cache file, covering both parts; the first compressedRowCount
     * of them are in the compressed part.
     */
    private int cachedRowsCount = 0;
    private volatile int compressedRowCount = 0;
    /**
     * Byte length of the compressed part of the row cache, which readRowCache passes on so the
     * reader knows where the compressed part ends.
     */
    private volatile long rowCacheSizeAfterLastCompact = 0;
    /**
     * DateUtils.YEAR1900 means no usable cache, so the next scan reads every row of the table and
     * treats duplicates as errors.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Set by flushRowCache and cleared by createPoolCache; close writes a new pool cache only when
     * rows were appended since the last write.
     */
    private boolean cacheChanged = false;
    /**
     * Set when readPoolCache cut the row cache back to its recorded length; it makes continueScan
     * rewrite the pool cache even though the files are not new.
     */
    private boolean rowCacheTruncated = false;
    /**
     * Taken in createOutputStream and createInputStream when the data source lacks Blob support
     * and released when the returned stream closes, so at most one in-memory state stream is open.
     */
    private Lock outOfMemoryPreventionLock = new ExtendedReentrantLock();

    /**
     * Refuses to start when FileUtils.isInUse reports either cache file as in use, and when a
     * blobDir is given that does not exist; the cache files themselves are only opened by
     * continueScan.
     */
    WarmStatesTable(
            ExtendedDataSource dataSource,
            long databaseCreationTime,
            File cacheDir,
            File blobDir) throws DataStoreException {
        Arguments.require.notNull(dataSource).notNull(cacheDir);

        this.dataSource = dataSource;
        this.databaseCreationTime = databaseCreationTime;

        rowCacheFile = new File(cacheDir, "warmState_rowCache.cbin");
        poolCacheFile = new File(cacheDir, "warmState_poolCache.cbin");

        if (FileUtils.isInUse(rowCacheFile))
            throw new DataStoreException("Cache file is in use:" + rowCacheFile);
        if (FileUtils.isInUse(poolCacheFile))
            throw new DataStoreException("Cache file is in use:" + poolCacheFile);
        if (blobDir != null && !blobDir.exists())
            throw new DataStoreException("Warm state zip dir not found " + blobDir);
        this.blobDir = blobDir;
    }

    /**
     * Verifies the composite primary key (taskRunId, stateId) and the indexes on
     * localAvailableTime, synchLevel and expiryTime; Oracle sources use the physical name
     * WarmStatesTable, all others use WarmStates.
     */
    public void checkPrimaryKeysAndIndices() throws SQLException {
        String tableName = dataSource instanceof OracleExtendedDataSource ? "WarmStatesTable" : "WarmStates";
        TableUtils.checkPrimaryKey(dataSource, tableName, new String[]{"taskRunId", "stateId"});
        TableUtils.checkIndex(dataSource, tableName, "localAvailableTime", false);
        TableUtils.checkIndex(dataSource, tableName, "synchLevel", false);
        TableUtils.checkIndex(dataSource, tableName, "expiryTime", false);
    }

    @Override
    public void continueScan(TaskRunDescriptors allTaskRunDescriptors, ModuleRunDescriptors allModuleRunDescriptors, ScanCallBack scanCallBack) throws DataStoreException {
        // Only the first caller loads the cache files; any later call goes straight to the
        // incremental database query.
        if (!initialScanPerformed.getAndSet(true)) {
            ThreadUtils.lockInterruptibly(cacheLock);
            try {
                //open and scan cache files
                openAndScanCacheFiles(allTaskRunDescriptors, scanCallBack);
                // openAndScanCacheFiles leaves an open row cache stream, either reopened for
                // append or newly created by clearCacheFiles after a bad cache.
                assert rowCacheOutputStream != null;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            } finally {
                cacheLock.unlock();
            }
        }

        // True when no cache was loaded; the table is then read completely and the cache files are
        // finished and stamped at the end of this call.
        boolean newCacheFiles = lastScanTime == DateUtils.YEAR1900;
        if (newCacheFiles)
            if (log.isInfoEnabled())
                log.info("Building new warm state cache files");

        while (true) {
            try {
                try (ExtendedConnection connection = dataSource.getConnection()) {
                    //create updated list
                    try (ExtendedPreparedStatement statement = connection.prepareStatement(
                            "SELECT stateId, moduleInstanceId, taskRunId, creationTime, stateTime, synchLevel, expiryTime " +
                                    "FROM WarmStates WHERE localAvailableTime >= ?")) {
                        // Looks back one minute before the previous scan so rows made available
                        // around that moment (localAvailableTime is rounded to whole seconds) are
                        // not missed; rows seen twice are reported as not unique by the callback
                        // and are not cached again.
                        statement.setTimestamp("localAvailableTime", lastScanTime - 60000L);
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            while (resultSet.next()) {
                                try {
                                    scanRow(resultSet, allTaskRunDescriptors, scanCallBack);
                                } catch (SQLRecoverableException e) {
                                    // A recoverable SQL error leaves the loop and restarts the
                                    // whole query through the retry loop below; other per-row
                                    // errors go to resultSet.error.
                                    throw e;
                                } catch (Exception e) {
                                    resultSet.error(e);
                                }
                            }
                            // Updated only after every row has been read, so a retried query
                            // restarts from the same lower bound; the connection creation time
                            // becomes the next scan's lower bound.
                            lastScanTime = connection.getCreationTime();
                        }
                    }
                }
                // Leaves the retry loop; a SQLRecoverableException caught below logs a message and
                // runs the query again from the start.
                break;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }

        // In the usual incremental case the cache files stay open and the pool cache is written at
        // close.
        if (!newCacheFiles && !rowCacheTruncated)
            return;

        rowCacheTruncated = false;
        ThreadUtils.lockInterruptibly(cacheLock);
        try {
            //flushRowCache, close and write and open cache
            flushRowCache();
            // The transaction exists only when clearCacheFiles created a new row cache, and it is
            // committed here once the full scan has been written.
            if (rowCacheTransaction != null)
                rowCacheTransaction.commit();
            CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
            rowCacheOutputStream = null;
            rowCacheTransaction = null;

            // After a full scan every row lies in the compressed part, so both compaction counters
            // take the current values; for example 5000 scanned rows give compressedRowCount 5000,
            // and later appends form the uncompressed tail. The pool cache is then written with
            // the current file length, and the row cache is reopened for append.
            if (newCacheFiles) {
                if (log.isInfoEnabled())
                    log.info("Build new warm state cache files finished");
                rowCacheSizeAfterLastCompact = CacheFileUtils.getFileLength(rowCacheFile);
                compressedRowCount = cachedRowsCount;
            }

            //create compressed file
            createPoolCache(uniqueStrings, uniqueEnsembleMembers, uniqueTaskRunIds, lastScanTime, cachedRowsCount, compressedRowCount,
                    CacheFileUtils.getFileLength(rowCacheFile), rowCacheSizeAfterLastCompact);

            //reopen cache
            rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * The pool cache is read first because row cache records hold indexes into its pools. Any
     * failure drops the cache completely: the callback is cleared and clearCacheFiles resets
     * lastScanTime, so continueScan then reads the whole table.
     */
    private void openAndScanCacheFiles(TaskRunDescriptors allTaskRunDescriptors, ScanCallBack scanCallBack) throws Exception {
        try {
            readPoolCache(allTaskRunDescriptors);
            readRowCache(allTaskRunDescriptors, scanCallBack);
            rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
            return;
        } catch (UnknownFormatConversionException e) {
            if (log.isInfoEnabled())
                log.info(e.getMessage());
        } catch (Exception e) {
            if (poolCacheFile.exists() && log.isEnabledFor(Level.WARN))
                log.warn(e.getMessage(), e);
        }

        //no use to reuse bad cache, clear files and scan database table
        scanCallBack.clearAll();
        // Also deletes the pool cache and opens a new row cache stream, which satisfies the assert
        // in continueScan.
        clearCacheFiles();
    }

    /**
     * Converts one database row into a callback report; the task run id in the table carries an
     * ensemble partition, and the module instance id may carry an ensemble member after '$'
     * separators.
     */
    private void scanRow(ExtendedResultSet resultSet, TaskRunDescriptors allTaskRunDescriptors, ScanCallBack scanCallBack) throws Exception {
        //read and skip temporary runs
        String decoratedTaskRunId = resultSet.getString("taskRunId");
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        TaskRunDescriptor taskRunDescriptor = allTaskRunDescriptors.get(taskRunId);
        // An unknown task run is silently skipped on a server database, but on an embedded
        // database it stops the scan with an error about inconsistent tables.
        if (taskRunDescriptor == null)
            if (!dataSource.isEmbedded())
                return;
            else
                throw new DataStoreException(
                        "Could not find the task run '" + taskRunId + "' " +
                                "while constructing the warm module run descriptor '" + resultSet.getString("moduleInstanceId") + '\'' +
                                "\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");

        // Temporary runs are never cached, which keeps the assert in appendRowCache true.
        if (taskRunDescriptor.getSystemActivityDescriptor().isTemporary())
            return;
        assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        int ensemblePartition = TaskRunIdDecorationUtils.getEnsemblePartition(decoratedTaskRunId, taskRunId);
        // The row cache supports partitions up to 254, the limit appendRowCache asserts, so larger
        // partitions are logged and skipped instead of being reported.
        if (ensemblePartition >= 255) {
            log.error("Max ensemble partition is 254");
            return;
        }

        //get other needed warm state properties
        int id = TextUtils.parseInt(resultSet.getString("stateId"));

        String decoratedModuleInstanceId = resultSet.getString("moduleInstanceId");
        // For example "Mod$ens$3" gives dollarPos 3, module instance id "Mod" and, from
        // getEnsemble, ensemble "ens" with member "3"; without '$' the whole value is the module
        // instance id and the member is MAIN.
        int dollarPos = decoratedModuleInstanceId.indexOf('$');
        String moduleInstanceId = dollarPos == -1 ?
                TextUtils.intern(decoratedModuleInstanceId, uniqueStrings) :
                TextUtils.intern(decoratedModuleInstanceId.substring(0, dollarPos), uniqueStrings);
        EnsembleMember ensembleMember = getEnsemble(decoratedModuleInstanceId, dollarPos);

        long creationTime = resultSet.getTimeStampAsMillis("creationTime");
        int synchLevel = resultSet.getInt("synchLevel");

        long time = resultSet.getTimeStampAsMillis("stateTime");

        long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
        // A state never outlives its task run, so the smaller of the two expiry times is used; a
        // null column is read as Long.MAX_VALUE and then takes the task run's expiry.
        expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

        // The final argument tells the callback the row came from the database, whereas
        // scanCachedRow passes false for rows read from the cache file.
        boolean unique = scanCallBack.found(taskRunDescriptor, ensemblePartition, id, moduleInstanceId, ensembleMember, time, creationTime, expiryTime, synchLevel, true);

        // Only rows the callback accepted as new are cached; the flush is attempted at once but
        // happens only past the queue threshold and when cacheLock is free.
        if (unique) {
            unflushedRowCacheRows.offer(new RowCacheRow(taskRunDescriptor, ensemblePartition, moduleInstanceId, ensembleMember, id, time, creationTime, expiryTime, synchLevel));
            flushRowCacheWhenNeededAndPossible();
        }
        // During a full scan a row can be reported only once, so a duplicate means two database
        // rows map to the same key; in an incremental scan duplicates come from the one-minute
        // overlap and are ignored.
        if (!unique && lastScanTime == DateUtils.YEAR1900)
            throw new Exception("Duplicate primary state key found in database");
    }

    /**
     * Needs a second '$' after dollarPos; the two parts are interned in uniqueStrings and the
     * resulting member is interned in uniqueEnsembleMembers, so equal members share one instance.
     */
    private EnsembleMember getEnsemble(String decoratedModuleInstanceId, int dollarPos) {
        if (dollarPos == -1)
            return EnsembleMember.MAIN;

        int secondDollarPos = decoratedModuleInstanceId.indexOf('$', dollarPos + 1);

        String ensembleId = uniqueStrings.addIfAbsent(decoratedModuleInstanceId.substring(dollarPos + 1, secondDollarPos));
        String ensembleMemberId = uniqueStrings.addIfAbsent(decoratedModuleInstanceId.substring(secondDollarPos + 1));

        return uniqueEnsembleMembers.addIfAbsent(new EnsembleMember(ensembleId, ensembleMemberId));
    }

    /**
     * Builds the inverse of the parsing in scanRow: MAIN keeps the bare id, any other member gives
     * moduleInstanceId$ensembleId$memberId.
     */
    private static String getDecorateModuleInstanceId(WarmState state) {
        EnsembleMember ensembleMember = state.getEnsembleMember();
        String moduleInstanceId = state.getModuleInstanceId();
        if (ensembleMember == EnsembleMember.MAIN)
            return moduleInstanceId;
        else
            return moduleInstanceId + '$' + ensembleMember.getEnsembleId() + '$' + ensembleMember.getId();
    }

    /**
     * Runs in three stages: temporary-run states are stored locally, states whose stream owns a
     * connection are inserted one by one on that connection, and the rest are batch-inserted in
     * one transaction with retry. Rows enter the row cache only after their insert has committed.
     */
    @Override
    public void addAll(WarmState[] warmStates) throws DataStoreException {
        Arguments.require.notNull(warmStates);

        // The row cache must be open, because rows are queued for it after each insert.
        if (rowCacheOutputStream == null)
            throw new IllegalStateException("First call continueScan()");

        try {
            addTemporary(warmStates);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

        // When every stream is a temporary stream, nothing needs to go to the database.
        if (!containsNonTemporary(warmStates))
            return;

        String sql = "INSERT INTO WarmStates (" +
                "name, " +
                "description, " +
                "moduleInstanceId, " +
                "blob, " +
                "creationTime, " +
                "stateTime, " +
                "synchLevel, " +
                "expiryTime, " +
                "localAvailableTime, " +
                "taskRunId, " +
                "stateId) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        for (WarmState warmState : warmStates) {
            // The temporary check comes first because a temporary stream spilled to a file also
            // reports a transaction; only streams that switched to a Blob are handled in this
            // loop.
            if (warmState.getTaskRunDescriptor().isTemporary() || !hasTransaction(warmState))
                continue;
            WarmStateOutputStream unsavedBytes = (WarmStateOutputStream) warmState.getUnsavedBytes();
            try {
                // The Blob was created on this connection by switchToBlob, so the row has to be
                // inserted and committed on the same connection.
                ExtendedConnection connection = unsavedBytes.connection;
                assert connection != null;
                long localAvailableTime;
                try (ExtendedPreparedStatement insertStatement = connection.prepareStatement(sql)) {
                    // localAvailableTime is what continueScan filters on, rounded to whole
                    // seconds.
                    localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
                    setParameters(insertStatement, warmState, localAvailableTime);
                    insertStatement.executeUpdate();
                }

                connection.commit();
                // Other scanners look back only one minute before their last scan, so a commit
                // arriving more than a minute after its localAvailableTime is logged as an error.
                if (localAvailableTime < System.currentTimeMillis() - 60000L)
                    log.error("Datastore.Error: Inserting warm states took longer than 1 minute");
                // Frees the Blob and closes the connection owned by the stream; setParameters has
                // already closed the Blob's own output stream.
                unsavedBytes.close();
                unflushedRowCacheRows.offer(new RowCacheRow(warmState));
                flushRowCacheWhenNeededAndPossible();
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }

        List<WarmState> saved = new ArrayList<WarmState>();
        while (true) {
            try {
                // Cleared on every attempt so a retry after a recoverable error does not cache
                // states twice; only the states of the batch that finally committed stay in the
                // list.
                saved.clear();
                try (ExtendedConnection connection = dataSource.getConnection()) {
                    try (ExtendedPreparedStatement insertStatement = connection.prepareStatement(sql)) {
                        long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
                        for (WarmState warmState : warmStates) {
                            if (!warmState.getTaskRunDescriptor().isTemporary()) {
                                // Already inserted on their own connection in the loop above.
                                if (hasTransaction(warmState))
                                    continue;
                                setParameters(insertStatement, warmState, localAvailableTime);
                                insertStatement.addBatch();
                                // Sends the batch early when its buffer is full, so large arrays
                                // are inserted in several round trips within the same transaction.
                                insertStatement.executeBatchWhenBufferFull();
                                saved.add(warmState);
                            }
                        }
                        // Sends what remains of the batch before the commit.
                        insertStatement.executeBatch();

                        connection.commit();
                        if (localAvailableTime < System.currentTimeMillis() - 60000L)
                            log.error("Datastore.Error: Inserting warm states took longer than 1 minute");
                    }
                }
                break;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }

        //add all to cache, only when successfully inserted into database
        for (WarmState warmState : saved) {
            unflushedRowCacheRows.offer(new RowCacheRow(warmState));
        }

        // The rows from the committed batch are only queued above; this writes them when more than
        // 100 rows are waiting and cacheLock is free.
        try {
            flushRowCacheWhenNeededAndPossible();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    /**
     * The exact class check picks the temporary streams; closing each one fixes whether its bytes
     * are in a temp file or in memory, which decides the store.
     */
    private void addTemporary(WarmState[] warmStates) throws Exception {
        for (WarmState warmState : warmStates) {
            OutputStream unsavedBytes = warmState.getUnsavedBytes();
            if (unsavedBytes.getClass() == WarmStateTemporaryOutputStream.class) {
                WarmStateTemporaryOutputStream outputStream = (WarmStateTemporaryOutputStream) unsavedBytes;
                outputStream.close();
                // A spilled stream keeps its file, which is recorded by state, while a small one
                // copies its bytes into the shared temporary random access file.
                if (outputStream.temporaryFile != null)
                    temporaryLargeWarmStates.put(warmState, outputStream.temporaryFile);
                else
                    temporarySmallWarmStates.write(warmState, outputStream.toByteArray());
            }
        }
    }

    /**
     * True as soon as one stream is not a temporary stream; an empty array gives false.
     */
    private static boolean containsNonTemporary(WarmState[] warmStates) {
        for (WarmState warmState : warmStates)
            if (warmState.getUnsavedBytes().getClass() != WarmStateTemporaryOutputStream.class)
                return true;
        return false;
    }

    /**
     * Fills every insert parameter; the blob column receives either the in-memory bytes, the
     * streamed Blob or a one-byte marker that points to a zip file in blobDir.
     */
    private void setParameters(ExtendedPreparedStatement statement, WarmState state, long localAvailableTime) throws Exception {
        // States of a partitioned ensemble run must belong to a named ensemble member, never to
        // MAIN.
        assert !state.getTaskRunDescriptor().getSystemActivityDescriptor().isPartitionedEnsembleRun()
                || state.getEnsembleMember() != EnsembleMember.MAIN;

        // The stored task run id carries the ensemble partition, which scanRow and
        // findAllEnsemblePartitionsAndIds later split off again.
        statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(
                state.getTaskRunDescriptor().getId(),
                state.getEnsemblePartition(),
                state.getTaskRunDescriptor().getSystemActivityDescriptor().getEnsemblePartitionCount()));
        statement.setString("stateId", TextUtils.toString(state.getId()));
        statement.setString("moduleInstanceId", getDecorateModuleInstanceId(state));
        // Both name and description are written as the literal "none".
        statement.setString("name", "none");
        statement.setString("description", "none");
        statement.setTimestamp("stateTime", state.getTime());

        OutputStream bytes = state.getUnsavedBytes();
        if (bytes instanceof WarmStateZipFileOutputStream) {
            WarmStateZipFileOutputStream unsavedBytes = (WarmStateZipFileOutputStream) bytes;
            unsavedBytes.close();
            // The temp file created in blobDir is renamed to its final name, built from the
            // state's fields by getZipFileName, before the row is inserted; the single zero byte
            // stored in the blob column is the marker isBlobStoredInDir looks for.
            FileUtils.ensureRename(unsavedBytes.file, getZipFile(state));
            statement.setBlob("blob", new byte[]{0});
        } else if (bytes instanceof WarmStateOutputStream) {
            WarmStateOutputStream unsavedBytes = (WarmStateOutputStream) bytes;

            // A null Blob means the state stayed within 262144 bytes or the source cannot stream
            // Blobs, so the buffered bytes are passed directly.
            if (unsavedBytes.blob == null)
                statement.setBlob("blob", unsavedBytes.toByteArray());
            else {
                // The outer stream must still be open here, because its close frees the Blob and
                // closes the connection this insert runs on.
                if (unsavedBytes.closed)
                    throw new Exception("Output stream should be closed after creating warm state and not before");
                // Closing only the buffered Blob stream flushes the last bytes into the Blob while
                // keeping the Blob and the connection alive.
                unsavedBytes.blobOutputStream.close();
                unsavedBytes.blobOutputStream = null;
                statement.setBlob("blob", unsavedBytes.blob);

            }
        } else
            throw new RuntimeException();

        statement.setTimestamp("creationTime", state.getCreationTime());
        statement.setTimestamp("expiryTime", state.getExpiryTime());
        statement.setTimestamp("localAvailableTime", localAvailableTime);
        statement.setInt("synchLevel", state.getSynchLevel());
    }

    /**
     * Looks for the bytes in this order: temporary-run storage, streams not yet saved, a blob
     * handle with an optional zip file in blobDir, and finally a SELECT of the blob column.
     */
    public InputStream createInputStream(WarmState warmState) throws DataStoreException {
        // Temporary-run states are found here only after addAll has stored them.
        File file = temporaryLargeWarmStates.get(warmState);
        try {
            if (file != null)
                return FileUtils.newBufferedInputStream(file);

            InputStream res = temporarySmallWarmStates.read(warmState);
            if (res != null)
                return res;

        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }

        TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();
        // A state whose bytes are still held by its creating stream is read from that stream's
        // buffer.
        if (warmState.getUnsavedBytes() instanceof WarmStateOutputStream) {
            WarmStateOutputStream unsavedBytes = (WarmStateOutputStream) warmState.getUnsavedBytes();
            // Bytes streamed into a Blob no longer sit in the buffer; such states are inserted by
            // addAll as soon as they are added.
            if (unsavedBytes.blobOutputStream != null)
                throw new IllegalStateException("Streaming blobs are saved immediately");
            return unsavedBytes.createInputStream();
        } else if (warmState.getUnsavedBytes() instanceof WarmStateTemporaryOutputStream) {
            WarmStateTemporaryOutputStream unsavedBytes = (WarmStateTemporaryOutputStream) warmState.getUnsavedBytes();
            return unsavedBytes.createInputStream();
        }

        // With blob handles the bytes are read through a cached handle; -1 means the handle has
        // not been looked up yet.
        if (dataSource.isBlobHandleSupported()) {
            if (warmState.getBlobHandle() == -1) {
                try {
                    updateBlobHandle(warmState);
                } catch (Exception e) {
                    throw DataStoreException.convert(e);
                }
            }

            File zipFile = getZipFile(warmState);
            try {
                InputStream res = dataSource.getBlobInputStream(warmState.getBlobHandle());
                // Without a blobDir the stored blob is always the state itself and is returned as
                // it is.
                if (blobDir == null)
                    return res;
                // isBlobStoredInDir needs mark and reset, so the stream is wrapped when it lacks
                // them.
                if (!res.markSupported())
                    res = new UnsyncBufferedInputStream(res);
                // A blob other than the one-byte marker is the state itself; the marker means the
                // bytes sit in the zip file, and the blob stream is closed before that file is
                // opened.
                if (!isBlobStoredInDir(res))
                    return res;
                res.close();
                return new UnsyncBufferedInputStream(FileUtils.newInputStream(zipFile));
            } catch (NoSuchFileException e) {
                // Picks the most specific message for a missing zip file: directory unreachable,
                // directory empty, server database, expired state, or a missing file for a state
                // that has not expired.
                File[] files = blobDir.listFiles();
                if (files == null)
                    throw new DataStoreException("State zip dir not found " + blobDir);
                if (files.length == 0)
                    throw new DataStoreException("State zip dir is empty " + blobDir);
                if (!dataSource.isEmbedded())
                    throw new DataStoreException("State zip not found " + zipFile);
                if (warmState.getExpiryTime() < System.currentTimeMillis())
                    throw new DataStoreException("State is expired, state zip file no longer exists " + zipFile);
                throw new DataStoreException("Non-expired state zip not found " + zipFile);
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }

        // Without Blob support the whole blob may be held in memory, so only one such read at a
        // time is allowed; the returned stream releases the lock when it closes.
        if (!dataSource.isBlobSupported())
            ThreadUtils.lockInterruptibly(outOfMemoryPreventionLock);

        // Once a stream is returned it owns the connection, statement and result set, so the
        // finally blocks below close them only when nothing was handed out.
        boolean keepResultSetAlive = false;
        try {
            while (true) {
                try {
                    ExtendedConnection connection = dataSource.getConnection();
                    try {
                        ExtendedPreparedStatement statement = connection.prepareStatement(
                                "SELECT blob FROM WarmStates " +
                                        "WHERE taskRunId=? AND stateId=?");
                        try {
                            // Builds the same decorated key that setParameters wrote when the row
                            // was inserted.
                            String taskRunId = TaskRunIdDecorationUtils.decorate(
                                    taskRunDescriptor.getId(),
                                    warmState.getEnsemblePartition(),
                                    taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount());
                            statement.setString("taskRunId", taskRunId);
                            statement.setString("stateId", TextUtils.toString(warmState.getId()));
                            ExtendedResultSet resultSet = statement.executeQuery();
                            try {
                                boolean hasRow = resultSet.next();
                                // A missing row is a plain SQLException and is not retried, unlike
                                // recoverable errors.
                                if (!hasRow)
                                    throw new SQLException("Warm state row missing");
                                InputStream inputStream = resultSet.getBinaryStream("blob");
                                try {
                                    if (inputStream == null)
                                        throw new SQLException("Error in sql script, blob should not be nullable");
                                    if (blobDir != null) {
                                        if (!inputStream.markSupported())
                                            inputStream = new UnsyncBufferedInputStream(inputStream);
                                        // The zip file is returned without handing over the result
                                        // set, so the finally blocks close all database resources
                                        // and release the lock.
                                        if (isBlobStoredInDir(inputStream))
                                            return FileUtils.newBufferedInputStream(getZipFile(warmState));
                                    }

                                    // Closing this stream closes the database resources it now
                                    // owns and, without Blob support, releases
                                    // outOfMemoryPreventionLock.
                                    ResultSetInputStream res = new ResultSetInputStream(connection, statement, resultSet, inputStream) {
                                        @Override
                                        public void close() {
                                            super.close();
                                            if (!dataSource.isBlobSupported())
                                                outOfMemoryPreventionLock.unlock();
                                        }
                                    };
                                    // Set just before returning, so any exception before this
                                    // point lets every finally block close its resource.
                                    keepResultSetAlive = true;
                                    return res;
                                } finally {
                                    if (!keepResultSetAlive && inputStream != null)
                                        inputStream.close();
                                }
                            } finally {
                                if (!keepResultSetAlive)
                                    resultSet.close();
                            }
                        } finally {
                            if (!keepResultSetAlive)
                                statement.close();
                        }
                    } finally {
                        if (!keepResultSetAlive)
                            connection.close();
                    }
                } catch (SQLRecoverableException e) {
                    if (log.isDebugEnabled())
                        log.debug("Retry on SQLRecoverableException " + e.getMessage());
                } catch (Exception e) {
                    throw DataStoreException.convert(e);
                }
            }
        } finally {
            // The lock is released here only when no stream took over the responsibility to
            // release it.
            if (!dataSource.isBlobSupported() && !keepResultSetAlive)
                outOfMemoryPreventionLock.unlock();
        }
    }

    /**
     * True only when the stream holds exactly one zero byte, for example [0x00] gives true, [0x00,
     * 0x05] gives false and an empty stream gives false because the first read returns -1; reset
     * makes the caller read from the start.
     */
    private static boolean isBlobStoredInDir(InputStream inputStream) throws IOException {
        assert inputStream.markSupported();
        try {
            // A read limit of 2 covers the two bytes read below.
            inputStream.mark(2);
            int b = inputStream.read();
            if (b != 0x00)
                return false;
            b = inputStream.read();
            return b == -1;
        } finally {
            inputStream.reset();
        }
    }

    /**
     * Chooses the stream for a new state: temporary runs get a local stream, useBlobDir gets a
     * temp file in blobDir, and other states get a buffering stream that can switch to a Blob.
     * Without Blob support the lock is taken here and held until the caller closes the stream.
     */
    @Override
    public OutputStream createOutputStream(TaskRunDescriptor taskRunDescriptor, boolean useBlobDir, StartStreamingCallBack callBack) throws DataStoreException {
        if (taskRunDescriptor.isTemporary())
            return new WarmStateTemporaryOutputStream();
        // The temp file is renamed to its final zip name by setParameters during addAll.
        if (useBlobDir) {
            if (blobDir == null)
                throw new IllegalStateException("No warm state dir configured");
            try {
                return new WarmStateZipFileOutputStream(File.createTempFile("temp", "tmp", blobDir));
            } catch (IOException e) {
                throw DataStoreException.convert(e);
            }
        }

        if (dataSource.isBlobSupported())
            return new WarmStateOutputStream(callBack);

        ThreadUtils.lockInterruptibly(outOfMemoryPreventionLock);

        // Releases the lock again if creating the stream fails, so only a returned stream holds
        // it.
        boolean successful = false;
        try {
            WarmStateOutputStream res = new WarmStateOutputStream(callBack) {
                @Override
                public void close() {
                    super.close();
                    outOfMemoryPreventionLock.unlock();
                }
            };
            successful = true;
            return res;
        } finally {
            if (!successful)
                outOfMemoryPreventionLock.unlock();
        }
    }

    /**
     * True when the state's stream streamed into a Blob and owns a connection, or when a temporary
     * stream spilled to a file; addAll uses this to choose between the per-connection insert and
     * the batch insert.
     */
    @Override
    public boolean hasTransaction(WarmState warmState) {
        OutputStream bytes = warmState.getUnsavedBytes();
        if (bytes instanceof WarmStateOutputStream) {
            WarmStateOutputStream unsavedBytes = (WarmStateOutputStream) bytes;
            return unsavedBytes.connection != null;
        } else if (bytes instanceof WarmStateTemporaryOutputStream) {
            WarmStateTemporaryOutputStream unsavedBytes = (WarmStateTemporaryOutputStream) bytes;
            return unsavedBytes.temporaryFile != null;
        }
        return false;
    }

    /**
     * Counts every byte written, including bytes streamed into a Blob; other stream types report
     * 0.
     */
    @Override
    public long getSize(OutputStream unsavedBytes) {
        if (!(unsavedBytes instanceof WarmStateOutputStream))
            return 0;
        return ((WarmStateOutputStream) unsavedBytes).size;
    }

    /**
     * Deletes the local storage of one temporary run, comparing descriptors by identity; a file
     * that cannot be deleted is logged and its entry is still removed.
     */
    @Override
    public void deleteTemporaryRun(TaskRunDescriptor taskRunDescriptor) {
        Arguments.require.notNull(taskRunDescriptor).isTrue(taskRunDescriptor.isTemporary());

        for (Iterator<Map.Entry<WarmState, File>> iterator = temporaryLargeWarmStates.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<WarmState, File> entry = iterator.next();
            if (entry.getKey().getTaskRunDescriptor() != taskRunDescriptor)
                continue;
            try {
                FileUtils.deleteIfExists(entry.getValue());
            } catch (IOException e) {
                log.error("Failed to delete " + entry.getValue() + ':' + e.getMessage());
            }
            // Removes the entry through the iterator, which lets the map be changed while it is
            // being walked.
            iterator.remove();
        }

        Filter<WarmState> filter = value -> value.getTaskRunDescriptor() == taskRunDescriptor;
        temporarySmallWarmStates.remove(filter);
    }

    /**
     * Looks up the blob handle of a saved row and stores it on the state. Up to 1000 queries are
     * tried, with a rollback between them, before the row is declared missing; a recoverable error
     * starts the whole lookup again on a new connection.
     */
    private void updateBlobHandle(WarmState warmState) throws Exception {
        assert warmState.isSaved();
        assert warmState.getBlobHandle() == -1;
        TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();

        while (true) {
            try {
                try (ExtendedConnection connection = dataSource.getConnection()) {
                    try (ExtendedPreparedStatement statement = connection.prepareStatement(
                            "SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?")) {
                        statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), warmState.getEnsemblePartition(), taskRunDescriptor.getSystemActivityDescriptor().getEnsemblePartitionCount()));
                        statement.setString("stateId", TextUtils.toString(warmState.getId()));

                        for (int i = 0; i < 1000; i++) {
                            try (ExtendedResultSet resultSet = statement.executeQuery()) {
                                boolean hasRow = resultSet.next();
                                if (hasRow) {
                                    warmState.setBlobHandle(resultSet.getBlobHandle("blob"));
                                    return;
                                }
                                // The rollback ends the current transaction so the next query runs
                                // in a new one and can see a row committed meanwhile.
                                connection.rollback();
                            }
                        }

                        // The message compares the state's expiry with VirtualTime to tell an
                        // expired row from an unexpected gap.
                        if (warmState.getExpiryTime() < VirtualTime.currentTimeMillis())
                            throw new SQLException("Expired warm state row missing " + taskRunDescriptor.getId() + ' ' + warmState.getId());
                        else
                            throw new SQLException("Warm state row missing " + taskRunDescriptor.getId() + ' ' + warmState.getId());
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
    }

    /**
     * Reads the records in two parts: the first compressedRowCount from the compressed section
     * that ends at rowCacheSizeAfterLastCompact, then the rest from the uncompressed tail. For
     * example, cachedRowsCount 1200 with compressedRowCount 1000 gives 1000 records plus 200; each
     * part must end exactly after its records or ensureEndReached fails.
     */
    private void readRowCache(TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack) throws Exception {
        // Lets the callback size its groups from the number of pooled strings before any rows
        // arrive.
        scanCallBack.ensureCapacityGroups(uniqueStrings.size());
        try (InputStream inputStream = CacheFileUtils.openPartiallyCompressedFile(cacheLock, rowCacheFile)) {
            try (FastDataInputStream dataInputStream = CacheFileUtils.createInputStreamForCompressedPart(
                    rowCacheFile,
                    inputStream,
                    "WarmStatesTableRowCache",
                    "1.11",
                    databaseCreationTime,
                    rowCacheSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; i++)
                    scanCachedRow(dataInputStream, taskRunDescriptors, scanCallBack);
                IOUtils.ensureEndReached(rowCacheFile, dataInputStream);
            }

            try (FastDataInputStream dataInputStream = CacheFileUtils.createInputStreamForUncompressedPart(inputStream)) {
                for (int i = compressedRowCount; i < cachedRowsCount; i++)
                    scanCachedRow(dataInputStream, taskRunDescriptors, scanCallBack);
                IOUtils.ensureEndReached(rowCacheFile, dataInputStream);
            }

        }
    }

    /**
     * Reads one record in the layout appendRowCache writes: five ints, three longs and a final
     * int, 48 bytes before compression, with -1 as the member index for MAIN.
     */
    private void scanCachedRow(FastDataInputStream dataInputStream, TaskRunDescriptors taskRunDescriptors, ScanCallBack scanCallBack) throws IOException {
        String taskRunId = uniqueTaskRunIds.get(dataInputStream.readInt());
        int ensemblePartition = dataInputStream.readInt();
        int id = dataInputStream.readInt();
        String moduleInstanceId = uniqueStrings.get(dataInputStream.readInt());

        int ensembleMemberUniqueIndex = dataInputStream.readInt();
        EnsembleMember ensembleMember = ensembleMemberUniqueIndex == -1 ? EnsembleMember.MAIN : uniqueEnsembleMembers.get(ensembleMemberUniqueIndex);

        long time = dataInputStream.readLong();
        long creationTime = dataInputStream.readLong();
        long expiryTime = dataInputStream.readLong();
        int synchLevel = dataInputStream.readInt();

        // A record whose task run is no longer known is read completely but not reported, so the
        // stream stays in step.
        TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
        if (taskRunDescriptor == null)
            return;

        expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());
        boolean unique = scanCallBack.found(taskRunDescriptor, ensemblePartition, id, moduleInstanceId, ensembleMember, time, creationTime, expiryTime, synchLevel, false);
        // A duplicate record aborts loading with an IOException, so openAndScanCacheFiles discards
        // both cache files and the table is read again.
        if (!unique)
            throw new IOException("Duplicate state found in warm state cache file");
    }

    /**
     * Appends one record, taking the pools as parameters so compactCacheFiles can build new pools
     * while the current ones stay untouched. New strings and members are added to the pools, so
     * the pool cache must be written after the rows before the file can be read again.
     */
    private void appendRowCache(
            FastDataOutputStream dataOutPutStream,
            UniqueList<String> uniqueStrings,
            UniqueList<EnsembleMember> uniqueEnsembleMembers,
            UniqueList<String> uniqueTaskRunIds,
            RowCacheRow row) throws Exception {
        assert cacheLock.isHeldByCurrentThread();
        assert !row.taskRunDescriptor.getSystemActivityDescriptor().isTemporary();
        assert row.taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
        assert row.expiryTime <= row.taskRunDescriptor.getExpiryTime();
        assert row.ensemblePartitionIndex < 255;

        // addIfAbsentIndexOf returns the existing index or appends the id and returns its new
        // index.
        dataOutPutStream.writeInt(uniqueTaskRunIds.addIfAbsentIndexOf(row.taskRunDescriptor.getId()));
        dataOutPutStream.writeInt(row.ensemblePartitionIndex);
        dataOutPutStream.writeInt(row.id);
        dataOutPutStream.writeInt(uniqueStrings.addIfAbsentIndexOf(row.moduleInstanceId));
        if (row.ensembleMember == EnsembleMember.MAIN)
            dataOutPutStream.writeInt(-1);
        else {
            // The ensemble and member ids go into uniqueStrings first, because
            // writeUniqueEnsembleMembers stores members as indexes of these two strings.
            String ensembleId = uniqueStrings.addIfAbsent(row.ensembleMember.getEnsembleId());
            String memberId = uniqueStrings.addIfAbsent(row.ensembleMember.getId());
            dataOutPutStream.writeInt(uniqueEnsembleMembers.addIfAbsentIndexOf(new EnsembleMember(ensembleId, memberId)));
        }
        dataOutPutStream.writeLong(row.time);
        dataOutPutStream.writeLong(row.creationTime);
        dataOutPutStream.writeLong(row.expiryTime);
        dataOutPutStream.writeInt(row.synchLevel);
    }

    /**
     * Writes the pools and counters in the order readPoolCache reads them: task run ids, strings,
     * ensemble members, lastScanTime, total rows, compressed rows, row cache length, compressed
     * part length.
     */
    private void createPoolCache(
            UniqueList<String> uniqueStrings,
            UniqueList<EnsembleMember> uniqueEnsembleMembers,
            UniqueList<String> uniqueTaskRunIds,
            long lastScanTime,
            int cachedRowsCount,
            int compressedRowCount,
            long rowCacheFileLength,
            long rowCacheSizeAfterLastCompact) throws Exception {
        // commit is called only after every field has been written, and cacheChanged is cleared
        // only when the write completed.
        Transaction transaction = new Transaction();
        try (FastDataOutputStream dataOutputStream = CacheFileUtils.createCompressedOutputStream(
                cacheLock,
                poolCacheFile,
                transaction,
                "WarmStatesTablePoolCache",
                "1.11",
                databaseCreationTime)) {
            // Task run ids come before uniqueStrings, and uniqueStrings before the members,
            // because the member entries are indexes into uniqueStrings.
            CacheFileUtils.writeUniqueStrings(dataOutputStream, uniqueTaskRunIds);
            CacheFileUtils.writeUniqueStrings(dataOutputStream, uniqueStrings);
            writeUniqueEnsembleMembers(dataOutputStream, uniqueStrings, uniqueEnsembleMembers);

            assert !dataSource.isEmbedded() || lastScanTime != DateUtils.YEAR1900;
            dataOutputStream.writeLong(lastScanTime);
            dataOutputStream.writeInt(cachedRowsCount);
            dataOutputStream.writeInt(compressedRowCount);
            dataOutputStream.writeLong(rowCacheFileLength);
            assert rowCacheSizeAfterLastCompact != 0;
            dataOutputStream.writeLong(rowCacheSizeAfterLastCompact);

            transaction.commit();
        }
        cacheChanged = false;
    }

    /**
     * Writes the member count followed by two string indexes per member; MAIN is never pooled,
     * since records mark it with -1.
     */
    private static void writeUniqueEnsembleMembers(FastDataOutputStream dataOutputStream, UniqueList<String> uniqueStrings, UniqueList<EnsembleMember> uniqueEnsembleMembers) throws IOException {
        dataOutputStream.writeInt(uniqueEnsembleMembers.size());
        for (EnsembleMember ensembleMember : uniqueEnsembleMembers) {
            assert ensembleMember != EnsembleMember.MAIN;
            writeString(dataOutputStream, uniqueStrings, ensembleMember.getEnsembleId());
            writeString(dataOutputStream, uniqueStrings, ensembleMember.getId());
        }
    }

    private static void writeString(FastDataOutputStream dataOutputStream, UniqueList<String> uniqueStrings, String text) throws IOException {
        int index = uniqueStrings.indexOf(text);
        assert index != -1;
        dataOutputStream.writeInt(index);
    }

    /**
     * Resolves indexes through the uniqueStrings field, so readPoolCache must assign that field
     * before calling this method.
     */
    private UniqueList<EnsembleMember> readUniqueEnsembleMembers(DataInput dataInput) throws Exception {
        int count = dataInput.readInt();
        UniqueList<EnsembleMember> res = new UniqueList<EnsembleMember>();
        for (int i = 0; i < count; i++) {
            String ensembleId = uniqueStrings.get(dataInput.readInt());
            String memberId = uniqueStrings.get(dataInput.readInt());
            res.add(new EnsembleMember(ensembleId, memberId));
        }
        return res;
    }

    /**
     * Loads pools and counters from the pool cache, then cuts the row cache back to the length
     * recorded there. Bytes appended after the last pool cache write are not counted in
     * cachedRowsCount, and their rows come back through the next scan because lastScanTime is also
     * taken from the pool cache.
     */
    private void readPoolCache(TaskRunDescriptors allTaskRunDescriptors) throws Exception {
        long rowCacheSize;
        try (FastDataInputStream dataInputStream = CacheFileUtils.createCompressedInputStream(
                cacheLock,
                poolCacheFile,
                "WarmStatesTablePoolCache",
                "1.11",
                databaseCreationTime)) {
            uniqueTaskRunIds = CacheFileUtils.readTaskRunIds(dataInputStream, allTaskRunDescriptors);
            uniqueStrings = CacheFileUtils.readUniqueStrings(dataInputStream);
            uniqueEnsembleMembers = readUniqueEnsembleMembers(dataInputStream);

            lastScanTime = dataInputStream.readLong();
            cachedRowsCount = dataInputStream.readInt();
            compressedRowCount = dataInputStream.readInt();
            rowCacheSize = dataInputStream.readLong();
            rowCacheSizeAfterLastCompact = dataInputStream.readLong();
            IOUtils.ensureEndReached(rowCacheFile, dataInputStream);
        }

        // A true result makes continueScan write a pool cache that matches the shortened file.
        rowCacheTruncated = CacheFileUtils.truncateCacheFile(cacheLock, rowCacheFile, rowCacheSize);
    }

    /**
     * After the database is replaced, the caches are reset, so the next continueScan reads the
     * whole table.
     */
    @Override
    public void afterStorageReplaced() throws DataStoreException {
        ThreadUtils.lockInterruptibly(cacheLock);
        try {
            clearCacheFiles();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Resets everything that describes the row cache and starts a new compressed row cache file,
     * under the rebuild transaction that continueScan commits after the full scan; lastScanTime
     * goes back to DateUtils.YEAR1900.
     */
    private void clearCacheFiles() throws Exception {
        CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
        lastScanTime = DateUtils.YEAR1900;
        rowCacheOutputStream = null;
        // Only the task run id pool is cleared; strings and ensemble members stay interned.
        uniqueTaskRunIds.clear();
        cachedRowsCount = 0;
        compressedRowCount = 0;
        rowCacheSizeAfterLastCompact = 0L;
        FileUtils.deleteIfExists(poolCacheFile);
        unflushedRowCacheRows.clear();
        rowCacheTransaction = new Transaction();
        rowCacheOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, rowCacheFile, null, "WarmStatesTableRowCache", "1.11", databaseCreationTime);
    }

    /**
     * Rewrites the row cache from the saved, non-temporary states in warmStates into a temp file
     * with new pools, so the new file is fully compressed and holds only current states. On
     * success the pools and counters are swapped in; in every case the row cache is reopened for
     * append and rows queued meanwhile are written.
     */
    @Override
    public void compactCacheFiles(WarmStates warmStates) throws DataStoreException {
        ThreadUtils.lockInterruptibly(cacheLock);
        try {
            // The scan position is kept as it was, because compaction does not read the database.
            long lastScanTimeBeforeCompact = lastScanTime;

            //flush unwritten data and close files
            flushRowCache();
            // The file must be closed before it can be replaced by the move below.
            CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
            rowCacheOutputStream = null;

            boolean successful = false;
            File tmpRowCacheFile = new File(rowCacheFile + ".tmp");
            try {
                int newCachedRowsCount = 0;
                UniqueList<String> newUniqueStrings = new UniqueList<String>(1000);
                UniqueList<EnsembleMember> newUniqueEnsembleMembers = new UniqueList<EnsembleMember>();
                UniqueList<String> newUniqueTaskRunIds = new UniqueList<String>(1000);

                //write row in state table to tmp file and create new unique intern pools
                Transaction transaction = new Transaction();
                try (FastDataOutputStream rowCacheOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, tmpRowCacheFile, transaction, "WarmStatesTableRowCache", "1.11", databaseCreationTime)) {
                    // The loop variable named rowCacheOutputStream hides the field, so the records
                    // go to the temp file.
                    for (WarmState state : warmStates) {
                        if (state.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary())
                            continue;
                        assert state.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
                        // States not yet saved have no database row, and scanning would report
                        // them later, so they are left out.
                        if (!state.isSaved())
                            continue;

                        appendRowCache(rowCacheOutputStream, newUniqueStrings, newUniqueEnsembleMembers, newUniqueTaskRunIds, new RowCacheRow(state));
                        newCachedRowsCount++;
                    }
                    transaction.commit();
                }

                long length = CacheFileUtils.getFileLength(tmpRowCacheFile);
                // The pool cache is written before the move, with both counters equal and both
                // lengths equal, describing a file that is entirely compressed.
                createPoolCache(newUniqueStrings,
                        newUniqueEnsembleMembers,
                        newUniqueTaskRunIds,
                        lastScanTimeBeforeCompact,
                        newCachedRowsCount,
                        newCachedRowsCount,
                        length,
                        length);

                FileUtils.move(tmpRowCacheFile, rowCacheFile, StandardCopyOption.REPLACE_EXISTING);

                // The new counters and pools are installed only after the move has succeeded.
                cachedRowsCount = newCachedRowsCount;
                compressedRowCount = newCachedRowsCount;
                uniqueStrings = newUniqueStrings;
                uniqueEnsembleMembers = newUniqueEnsembleMembers;
                uniqueTaskRunIds = newUniqueTaskRunIds;
                rowCacheSizeAfterLastCompact = length;

                successful = true;
            } finally {
                // On failure the temp file is removed, and the old row cache with the old pools is
                // reopened below.
                if (!successful)
                    FileUtils.deleteIfExists(tmpRowCacheFile);
                // Reopening happens in both cases, so the table keeps an open row cache after a
                // failed compaction.
                rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
                flushRowCache();
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Lets producers trigger a write without waiting: nothing happens at 100 queued rows or fewer,
     * so the 101st row triggers it, and when another thread holds cacheLock the rows stay queued
     * for a later flush.
     */
    private void flushRowCacheWhenNeededAndPossible() throws Exception {
        if (unflushedRowCacheRows.size() <= 100)
            return;

        boolean successful = cacheLock.tryLock();
        if (!successful)
            return;
        try {
            flushRowCache();
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Drains every queued row into the open row cache stream with the current pools; the caller
     * must hold cacheLock.
     */
    private void flushRowCache() throws Exception {
        assert cacheLock.isHeldByCurrentThread();
        RowCacheRow row;
        while ((row = unflushedRowCacheRows.poll()) != null) {
            appendRowCache(rowCacheOutputStream, uniqueStrings, uniqueEnsembleMembers, uniqueTaskRunIds, row);
            cacheChanged = true;
            cachedRowsCount++;
        }
    }

    /**
     * Does nothing when continueScan never ran or close already ran.
     */
    @Override
    public void close() throws DataStoreException {
        if (rowCacheOutputStream == null)
            return;

        ThreadUtils.lockInterruptibly(cacheLock);
        try {
            flushRowCache();
            CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);

            rowCacheOutputStream = null;
            // The pool cache is written only when rows were appended since the last write and no
            // rebuild transaction is open.
            if (cacheChanged && rowCacheTransaction == null)
                createPoolCache(uniqueStrings, uniqueEnsembleMembers, uniqueTaskRunIds, lastScanTime, cachedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowCacheFile), rowCacheSizeAfterLastCompact);

            // Temp files of temporary-run states are deleted here; a failed delete is only logged.
            for (File file : temporaryLargeWarmStates.values()) {
                try {
                    FileUtils.deleteIfExists(file);
                } catch (IOException e) {
                    log.error("Can not delete " + file, e);
                }
            }
            temporarySmallWarmStates.close();
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            cacheLock.unlock();
        }
    }

    /**
     * Deletes zip files that are older than one hour, carry this master controller's name prefix,
     * do not belong to a running task run of that controller, and are not named by any state in
     * warmStates. Names are compared in upper case, so matching ignores case.
     */
    @Override
    public void cleanUpBlobDir(TaskRunDescriptors taskRunDescriptors, WarmStates warmStates, String masterControllerId) {
        Arguments.require.notNull(warmStates).notNull(masterControllerId);
        if (blobDir == null)
            return;

        long now = System.currentTimeMillis();
        File[] files = blobDir.listFiles(FileUtils.getExtFilter("zip"));
        if (files == null) {
            log.warn(blobDir + " not reachable, cleanup is performed next time");
            return;
        }
        if (files.length == 0) {
            if (log.isDebugEnabled())
                log.debug(blobDir + " is empty");
            return;
        }

        String[] runningTaskRunPrefixes = getRunningTaskRunZipFilePrefixes(taskRunDescriptors, masterControllerId);
        // For a master controller id "mc01" the prefix is "MC01_", matching the first field of
        // getZipFileName.
        String mcPrefix = FileUtils.replaceInvalidFileNameChars(masterControllerId, '_').toUpperCase() + '_';

        Map<String, File> obsoleteFiles = new HashMap<String, File>(files.length);
        // Files modified in the last hour are skipped, so zip files still being written or renamed
        // are left alone.
        for (File file : files) {
            //ignore new files
            if (now - file.lastModified() < 3600000L)
                continue;
            //only add files of this master controller
            String upperCaseName = file.getName().toUpperCase();
            if (!upperCaseName.startsWith(mcPrefix))
                continue;
            //do not add running files
            if (startsWithAnyPrefix(upperCaseName, runningTaskRunPrefixes))
                continue;
            obsoleteFiles.put(upperCaseName, file);
        }
        if (obsoleteFiles.isEmpty()) {
            if (log.isDebugEnabled())
                log.debug(blobDir + " contains only files created/modified in the last hour");
            return;
        }

        // Every known state removes its own file name, so only files that no state refers to
        // remain.
        for (WarmState warmState : warmStates) {
            String fileName = getZipFileName(warmState);
            obsoleteFiles.remove(fileName.toUpperCase());
        }
        if (obsoleteFiles.isEmpty()) {
            log.debug("No obsolete warm state files found");
            return;
        }

        for (File file : obsoleteFiles.values()) {
            try {
                FileUtils.deleteIfExists(file);
                if (log.isInfoEnabled())
                    log.info("Deleted " + file);
            } catch (IOException e) {
                log.warn("Failed to delete " + file);
            }
        }
    }

    /**
     * Returns false for an empty prefix array.
     */
    public static boolean startsWithAnyPrefix(String text, String[] prefixes) {
        for (String prefix : prefixes)
            if (text.startsWith(prefix))
                return true;
        return false;
    }

    /**
     * Builds one upper-case "masterControllerId_taskRunId_" prefix per task run of this master
     * controller that is neither completed nor terminated, matching the start of its zip file
     * names.
     */
    private static String[] getRunningTaskRunZipFilePrefixes(TaskRunDescriptors taskRunDescriptors, String masterControllerId) {
        List<String> res = new ArrayList<String>();
        for (TaskRunDescriptor taskRunDescriptor : taskRunDescriptors) {
            if (taskRunDescriptor.getStatus().isCompletedOrTerminated() || !TextUtils.equals(taskRunDescriptor.getMasterControllerId(), masterControllerId))
                continue;
            res.add(FileUtils.replaceInvalidFileNameChars(masterControllerId + '_' + taskRunDescriptor.getId() + '_', '_').toUpperCase());
        }

        return res.toArray(new String[res.size()]);
    }

    private File getZipFile(WarmState warmState) {
        return new File(blobDir, getZipFileName(warmState));
    }

    /**
     * Joins master controller id, task run id, partition when not -1, state id, module instance id
     * and GMT state time with '_'; for example run "42", state 7 and module "Mod" without
     * partition give "MC_42_7_Mod_<time>.zip" for controller "MC".
     */
    private String getZipFileName(WarmState warmState) {
        String stateTimeText;
        // The shared formatter is used by several callers, so each format call holds its monitor.
        synchronized (zipFileDateFormat) {
            stateTimeText = zipFileDateFormat.format(warmState.getTime());
        }
        List res = new ArrayList();
        res.add(warmState.getTaskRunDescriptor().getMasterControllerId());
        res.add(warmState.getTaskRunDescriptor().getId());
        // A partition of -1 leaves out that field, so files of states without a partition have one
        // field fewer.
        if (warmState.getEnsemblePartition() != -1)
            res.add(warmState.getEnsemblePartition());
        res.add(warmState.getId());
        res.add(warmState.getModuleInstanceId());
        res.add(stateTimeText);
        // Characters that FileUtils considers invalid in file names become '_' both here and in
        // the cleanup prefixes.
        return FileUtils.replaceInvalidFileNameChars(TextUtils.join(res, '_', (char) 0) + ".zip", '_');
    }

    /**
     * Fills res with one packed long per state, built by BinaryUtils.join from ensemble partition
     * and state id, taken from the temporary stores and from every table row whose task run is
     * known.
     */
    @Override
    public void findAllEnsemblePartitionsAndIds(TaskRunDescriptors taskRunDescriptors, Map<TaskRunDescriptor, LongArrayList> res) throws DataStoreException {
        //do not check on defined task runs in the database, may contain unused old tasks runs

        WarmStateUtils.findEnsemblePartitionsAndIds(temporaryLargeWarmStates.keySet(), res);
        // The temporary states are added first; the table query below needs retries, but these
        // stores are local.
        WarmStateUtils.findEnsemblePartitionsAndIds(temporarySmallWarmStates, res);

        while (true) {
            try {
                try (ExtendedConnection connection = dataSource.getConnection()) {
                    //create updated list
                    try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId, stateId FROM WarmStates")) {
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            // The descriptor and its list are kept between rows, so a run of rows
                            // with the same task run id needs only one lookup.
                            TaskRunDescriptor taskRunDescriptor = null;
                            LongArrayList list = null;
                            while (resultSet.next()) {
                                try {
                                    String decoratedTaskRunId = resultSet.getString("taskRunId");
                                    String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);

                                    int ensemblePartition = TaskRunIdDecorationUtils.getEnsemblePartition(decoratedTaskRunId, taskRunId);

                                    // After an unknown task run the descriptor stays null, so the
                                    // next row looks its task run up again instead of adding to a
                                    // stale list.
                                    if (taskRunDescriptor == null || !taskRunDescriptor.idEquals(taskRunId)) {
                                        taskRunDescriptor = taskRunDescriptors.get(taskRunId);
                                        if (taskRunDescriptor == null)
                                            continue;
                                        list = res.get(taskRunDescriptor);
                                        if (list == null) {
                                            list = new LongArrayList(1);
                                            res.put(taskRunDescriptor, list);
                                        }
                                    }

                                    String stateIdText = resultSet.getString("stateId");
                                    int stateId = TextUtils.parseInt(stateIdText);
                                    // A recoverable SQL error retries the whole query, and rows
                                    // read before it are added to res again.
                                    list.add(BinaryUtils.join(ensemblePartition, stateId));

                                } catch (SQLRecoverableException e) {
                                    throw e;
                                } catch (Exception e) {
                                    resultSet.error(e);
                                }
                            }
                        }
                    }
                }
                break;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled())
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    /**
     * Holds one state's cache fields while it waits in unflushedRowCacheRows, so flushing needs no
     * database access and no WarmState.
     */
    private static final class RowCacheRow {
        private final TaskRunDescriptor taskRunDescriptor;
        private final int ensemblePartitionIndex;
        private final String moduleInstanceId;
        private final EnsembleMember ensembleMember;
        private final int id;
        private final long time;
        private final long creationTime;
        private final long expiryTime;
        private final int synchLevel;

        /**
         * Used by scanRow, where the fields come from a result set row and the expiry is already
         * clipped to the task run's expiry.
         */
        private RowCacheRow(
                TaskRunDescriptor taskRunDescriptor,
                int ensemblePartitionIndex,
                String moduleInstanceId,
                EnsembleMember ensembleMember,
                int id,
                long time,
                long creationTime,
                long expiryTime,
                int synchLevel) {
            this.taskRunDescriptor = taskRunDescriptor;
            this.ensemblePartitionIndex = ensemblePartitionIndex;
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMember = ensembleMember;
            this.id = id;
            this.time = time;
            this.creationTime = creationTime;
            this.expiryTime = expiryTime;
            this.synchLevel = synchLevel;
        }

        /**
         * Used after inserts and during compaction; it copies the state's fields as they are.
         */
        public RowCacheRow(WarmState state) {
            this.taskRunDescriptor = state.getTaskRunDescriptor();
            this.ensemblePartitionIndex = state.getEnsemblePartition();
            this.moduleInstanceId = state.getModuleInstanceId();
            this.ensembleMember = state.getEnsembleMember();
            this.id = state.getId();
            this.time = state.getTime();
            this.creationTime = state.getCreationTime();
            this.expiryTime = state.getExpiryTime();
            this.synchLevel = state.getSynchLevel();
        }
    }

    /**
     * Buffers a zip-stored state into a temp file in blobDir; setParameters closes it and renames
     * the file.
     */
    private static final class WarmStateZipFileOutputStream extends BufferedOutputStream {
        private final File file;

        private WarmStateZipFileOutputStream(File file) throws IOException {
            super(FileUtils.newOutputStream(file));
            this.file = file;
        }
    }

    /**
     * Holds a temporary-run state in memory up to 262144 bytes; the write that would pass that
     * size copies the buffer into a temp file and sends everything after it there.
     */
    private static final class WarmStateTemporaryOutputStream extends ByteArrayOutputStream {
        private File temporaryFile = null;
        private BufferedOutputStream fileOutputStream = null;
        private boolean closed = false;

        @Override
        public void write(int b) {
            // For example, with count at 262144 the next single byte switches to the file;
            // switching happens at most once because temporaryFile is then non-null.
            if (temporaryFile == null && count + 1 > 262144L) {
                try {
                    switchToFile();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // After the switch the inherited buffer is empty, and every byte goes to the file.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.write(b);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
            super.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int off, int len) {
            if (temporaryFile == null && count + len > 262144L) {
                try {
                    switchToFile();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.write(b, off, len);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
            super.write(b, off, len);
        }

        /**
         * Creates a temp file in the default temp directory and marks it for deletion at JVM exit.
         */
        private void switchToFile() throws Exception {
            assert temporaryFile == null;
            temporaryFile = File.createTempFile("warmState", ".tmp");
            temporaryFile.deleteOnExit();

            OutputStream outputStream = FileUtils.newOutputStreamForAppend(temporaryFile);
            // The buffered bytes are written to the file before the buffered file stream exists,
            // so the file keeps the bytes in write order.
            writeTo(outputStream);
            fileOutputStream = new BufferedOutputStream(outputStream);

            // Drops the memory buffer; count keeps its old value, so the next switch check is
            // skipped only because temporaryFile is set.
            buf = ByteArrayUtils.EMPTY_ARRAY;
        }

        /**
         * Can be called more than once; it closes the file stream and trims the buffer to exactly
         * count bytes.
         */
        @Override
        public void close() {
            if (closed)
                return;

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            // After a switch to the file the buffer is empty and is left as it is.
            if (buf.length > 0)
                buf = ByteArrayUtils.resize(buf, count);

            closed = true;
        }

        /**
         * Only for a closed stream that stayed in memory.
         */
        public InputStream createInputStream() {
            assert closed;
            assert temporaryFile == null;
            return new ByteArrayInputStream(buf, 0, count);
        }
    }

    /**
     * Buffers a state in memory and, when the data source supports Blobs, switches past 262144
     * bytes to streaming into a Blob on its own connection; without Blob support all bytes stay in
     * memory.
     */
    private class WarmStateOutputStream extends ByteArrayOutputStream {
        private final StartStreamingCallBack callBack;
        private ExtendedConnection connection = null;
        /**
         * Total bytes written, which getSize reports; unlike count it keeps growing after a switch
         * to the Blob.
         */
        private long size = 0;
        private Blob blob = null;
        private BufferedOutputStream blobOutputStream = null;
        private boolean closed = false;

        private WarmStateOutputStream(StartStreamingCallBack callBack) {
            this.callBack = callBack;
        }

        @Override
        public void write(int b) {
            // The Blob switch is possible only when the source supports Blobs; otherwise the
            // buffer keeps growing.
            if (blob == null && count + 1 > 262144L && dataSource.isBlobSupported()) {
                try {
                    switchToBlob();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            // Counted before the write so that bytes sent to the Blob are included.
            size++;
            if (blobOutputStream != null) {
                try {
                    blobOutputStream.write(b);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
            super.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            if (blob == null && count + len > 262144L && dataSource.isBlobSupported()) {
                try {
                    switchToBlob();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            size += len;
            if (blobOutputStream != null) {
                try {
                    blobOutputStream.write(b, off, len);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                return;
            }
            super.write(b, off, len);
        }

        /**
         * Opens the connection that this stream holds until close, creates a Blob on it and copies
         * the buffered bytes into that Blob.
         */
        private void switchToBlob() throws Exception {
            assert blob == null;
            // The callback runs before the connection is opened.
            callBack.beforeStartStreaming();
            connection = dataSource.getConnection();
            blob = connection.createBlob();
            // The Blob write starts at position 0 on sources with blob handles and at 1 on all
            // others.
            int pos = dataSource.isBlobHandleSupported() ? 0 : 1;
            OutputStream outputStream = blob.setBinaryStream(pos);

            blobOutputStream = new BufferedOutputStream(outputStream);
            // Writes go to the raw Blob stream before the buffered wrapper has received any data,
            // so the byte order stays intact.
            writeTo(outputStream);

            // Releases the memory buffer; later reads of this state must come from the database.
            buf = ByteArrayUtils.EMPTY_ARRAY;
        }

        /**
         * Only for a closed stream whose bytes stayed in memory.
         */
        public InputStream createInputStream() {
            assert closed;
            assert blob == null;
            return new ByteArrayInputStream(buf, 0, count);
        }

        /**
         * Can be called more than once; it closes the Blob stream, frees the Blob, closes the
         * connection and trims the buffer, ignoring errors from the Blob stream and from freeing
         * the Blob.
         */
        @Override
        public void close() {
            if (closed)
                return;

            // After setParameters this stream is already closed and null, so only streams that
            // were never inserted are closed here.
            if (blobOutputStream != null) {
                try {
                    blobOutputStream.close();
                } catch (IOException ignored) {
                }
            }
            try {
                if (blob != null)
                    blob.free();
            } catch (SQLException ignored) {
            }
            // This connection is the one hasTransaction reports; addAll commits the insert on it
            // before calling this method.
            if (connection != null)
                connection.close();
            // A buffer emptied by the Blob switch is left as it is; otherwise it is cut to count
            // so no spare capacity stays in memory.
            if (buf.length > 0)
                buf = ByteArrayUtils.resize(buf, count);

            closed = true;
        }
    }
}
