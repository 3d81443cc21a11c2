/*
 * Keeps a local disk cache of the SystemActivities table (task run id, ensemble partition count,
 * type) and reports each row to a ScanCallBack. The first continueScan reads the pool cache (last
 * scan time, row counts, byte sizes), replays the row cache file, then queries the database for
 * rows since the last scan and queues the descriptors the callback returns for appending to the
 * row cache. New descriptors come from addLocal, addRun and addArchived: non-temporary ones are
 * inserted into the database and then queued, temporary ones stay in memory only. cacheLock guards
 * the row cache stream, its transaction and the counters; compactCacheFiles rewrites the row cache
 * as one compressed block, and close flushes it and writes the pool cache. addLocal refuses to run
 * until continueScan has completed once.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssEnsembleRun;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExtendedReentrantLock;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.SQLUniqueConstraintViolationException;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class SystemActivitiesTable implements SystemActivityDescriptorsStorage {
    private static final Logger log = Logger.getLogger(SystemActivitiesTable.class);

    /**
     * Passed with databaseCreationTime to every CacheFileUtils create and open call for both
     * files, so the row cache, its compacted form and the pool cache all share one header
     * identity.
     */
    private static final String CURRENT_FILE_FORMAT_VERSION = "1.02";

    /**
     * Holds one record per cached row; poolCacheFile holds only the summary that says how to read
     * and trust it.
     */
    private final File rowCacheFile;
    private final File poolCacheFile;

    private final ExtendedDataSource dataSource;
    private final long databaseCreationTime;

    /**
     * Set at the end of each completed continueScan; addLocal throws IllegalStateException while
     * it is still false.
     */
    private volatile boolean refreshed = false;
    /**
     * DateUtils.YEAR1900 marks cache files that were started empty, so the next scan reads the
     * whole table; otherwise it is the creation time of the connection used by the last database
     * scan, restored from the pool cache on startup.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;

    /**
     * Descriptors that are never written to the database or the row cache; getAvailable always
     * includes them, and clearCacheFiles drops them.
     */
    private final Set<SystemActivityDescriptor> temporarySystemActivityDescriptors = Collections.synchronizedSet(new HashSet<SystemActivityDescriptor>());
    /**
     * Descriptors waiting to be appended to the row cache; any thread may add, but only
     * flushRowCache drains it, and only while holding cacheLock.
     */
    private final ConcurrentLinkedQueue<SystemActivityDescriptor> unflushedRowCacheRows = new ConcurrentLinkedQueue<SystemActivityDescriptor>();
    /**
     * Once a decorated id has been seen, the duplicate-row check in readRow is turned off for the
     * rest of this instance, because several partition rows map to one undecorated id.
     */
    private volatile boolean decoratedTaskRunIdFound = false;

    /**
     * Raised while scanning to at least one more than the largest purely numeric taskRunId;
     * addLocal then increments it, e.g. after row "41" it is at least 42, so the next id is above
     * 41. Non-numeric ids parse to -1 and raise nothing.
     */
    private final AtomicInteger newLocalIncrementId = new AtomicInteger(0);
    /**
     * Shared by all sessions, so run ids are unique within this instance but not consecutive per
     * session.
     */
    private final AtomicInteger newPostfixAutoIncrementId = new AtomicInteger(0);
    private final AtomicInteger newSsdAutoIncrementId = new AtomicInteger(0);
    /**
     * Makes sure only the first continueScan call loads the cache files.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);

    private final ExtendedReentrantLock cacheLock = new ExtendedReentrantLock();

    /**
     * Append stream on the row cache; set to null while the file is closed for rewriting and after
     * close, which close uses to detect a second call.
     */
    private FastDataOutputStream rowCacheOutputStream = null;
    /**
     * Non-null only while the row cache is a freshly created compressed file from clearCacheFiles
     * that has not been committed yet; continueScan commits it and close writes no pool cache
     * while it is set.
     */
    private Transaction rowCacheTransaction = null;


    /**
     * Total records in the row cache file; compressedRowCount is how many of them sit in the
     * leading compressed block and rowCacheSizeAfterLastCompact is that block's length in bytes,
     * which scanRowCache uses to split the file.
     */
    private volatile int cachedRowsCount = 0;
    private int compressedRowCount = 0;
    private long rowCacheSizeAfterLastCompact = 0;

    /**
     * Set when rows were appended since the pool cache was last written; close writes a new pool
     * cache only then.
     */
    private boolean cacheChanged = false;
    /**
     * Set when readPoolCache cut the row cache back to the size the pool cache recorded, which
     * makes continueScan write a fresh pool cache.
     */
    private boolean rowCacheTruncated = false;

    /**
     * Only fixes the two cache file paths; it fails fast if another process holds either file and
     * does no other I/O.
     */
    SystemActivitiesTable(ExtendedDataSource dataSource, long databaseCreationTime, File cacheDir) throws DataStoreException {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.databaseCreationTime = databaseCreationTime;

        rowCacheFile = new File(cacheDir, "systemActivity_rowCache.cbin");
        poolCacheFile = new File(cacheDir, "systemActivity_poolCache.cbin");

        if (FileUtils.isInUse(rowCacheFile)) {
            throw new DataStoreException("Cache file is in use:" + rowCacheFile);
        }
        if (FileUtils.isInUse(poolCacheFile)) {
            throw new DataStoreException("Cache file is in use:" + poolCacheFile);
        }
    }

    /**
     * The taskRunId primary key is the unique constraint addLocal relies on when it retries with a
     * new id, and the localAvailableTime index serves the incremental scan query.
     */
    public void checkPrimaryKeysAndIndices() throws SQLException {
        TableUtils.checkPrimaryKey(dataSource, "SystemActivities", new String[]{"taskRunId"});
        TableUtils.checkIndex(dataSource, "SystemActivities", "localAvailableTime", false);
    }

    @Override
    public void continueScan(ScanCallBack callback) throws DataStoreException {
        // getAndSet means a second call skips the load; openAndScanCacheFiles already falls back
        // to empty cache files on read errors, so an exception here comes from that fallback
        // itself.
        if (!initialScanPerformed.getAndSet(true)) {
            ThreadUtils.lockInterruptibly(cacheLock);
            try {
                openAndScanCacheFiles(callback);
                assert rowCacheOutputStream != null;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            } finally {
                cacheLock.unlock();
            }
        }

        // Read after loading: YEAR1900 here means the cache files were started empty, so the query
        // below returns every row.
        boolean newCacheFiles = lastScanTime == DateUtils.YEAR1900;
        if (newCacheFiles && log.isInfoEnabled()) {
            log.info("Building new system activity cache files");
        }

        // The whole query is rerun on SQLRecoverableException; rows reported before the failure
        // are reported again, and readRow only queues the descriptors the callback returns.
        while (true) {
            try {
                try (ExtendedConnection connection = dataSource.getConnection()) {
                    try (ExtendedPreparedStatement statement = connection
                            .prepareStatement("SELECT taskRunId, taskRunType FROM SystemActivities WHERE localAvailableTime >= ?")) {
                        // The one-minute margin rereads rows stamped shortly before the previous
                        // scan, e.g. a previous scan at 12:00:00 queries from 11:59:00, and the
                        // callback returns null for rows it already knows.
                        statement.setTimestamp("localAvailableTime", lastScanTime - 60000L);
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            // Held while rows are read because readRow asserts it and may flush
                            // the row cache.
                            ThreadUtils.lockInterruptibly(cacheLock);
                            try {
                                while (resultSet.next()) {
                                    try {
                                        readRow(resultSet, callback);
                                    } catch (SQLRecoverableException e) {
                                        // Rethrown to the outer handler so the whole scan restarts
                                        // on a new connection; any other per-row error is handed
                                        // to resultSet.error.
                                        throw e;
                                    } catch (Exception e) {
                                        resultSet.error(e);
                                    }
                                }
                                // The connection's creation time, not the current time, becomes
                                // the base for the next scan.
                                lastScanTime = connection.getCreationTime();
                            } finally {
                                cacheLock.unlock();
                            }
                        }
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
                continue;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
            break;
        }

        // Only for freshly created or truncated row caches: flush, commit and close the file,
        // write a matching pool cache, then reopen the row cache for appending.
        if (newCacheFiles || rowCacheTruncated) {
            rowCacheTruncated = false;
            ThreadUtils.lockInterruptibly(cacheLock);
            try {
                flushRowCache();

                // Commits the transaction clearCacheFiles created the compressed file under;
                // clearing it afterwards lets close write pool caches again.
                if (rowCacheTransaction != null) {
                    rowCacheTransaction.commit();
                }

                rowCacheTransaction = null;

                CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);

                rowCacheOutputStream = null;

                // A freshly built file is one compressed block, so the compressed row count equals
                // the total and the compressed size equals the file length.
                if (newCacheFiles) {
                    if (log.isInfoEnabled()) {
                        log.info("Build new system activities cache files finished");
                    }
                    rowCacheSizeAfterLastCompact = CacheFileUtils.getFileLength(rowCacheFile);
                    compressedRowCount = cachedRowsCount;
                }

                // After a truncation the old compressed counts are kept and only the total and the
                // file length are updated.
                createPoolCache(lastScanTime, cachedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowCacheFile), rowCacheSizeAfterLastCompact);

                rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);

            } catch (Exception e) {
                throw DataStoreException.convert(e);
            } finally {
                cacheLock.unlock();
            }
        }

        refreshed = true;
    }


    /**
     * The pool cache is read first because it supplies the row counts, the compressed size and the
     * truncation that scanRowCache depends on. On any failure the callback is cleared and empty
     * cache files are started, so the database scan rebuilds everything; an
     * UnknownFormatConversionException is logged at info, other errors at warn only when a pool
     * cache file existed.
     */
    private void openAndScanCacheFiles(ScanCallBack callback) throws Exception {
        assert cacheLock.isHeldByCurrentThread();
        try {
            readPoolCache();
            scanRowCache(callback);
            rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
            // Returning here skips the reset below, which would discard what was just scanned.
            return;
        } catch (UnknownFormatConversionException e) {
            if (log.isInfoEnabled()) {
                log.info(e.getMessage());
            }
        } catch (Exception e) {
            if (poolCacheFile.exists()  && log.isEnabledFor(Level.WARN)) {
                log.warn(e.getMessage(), e);
            }
        }
        callback.clearAll();
        clearCacheFiles();
    }

    /**
     * Strips the partition decoration from the stored id, works out the partition count, checks
     * the type and hands the row to the callback; a descriptor returned by the callback is queued
     * for the row cache.
     */
    private void readRow(ExtendedResultSet resultSet, ScanCallBack callBack) throws Exception {
        assert cacheLock.isHeldByCurrentThread();
        String decoratedTaskRunId = resultSet.getString("taskRunId");
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
        int partitionCount = TaskRunIdDecorationUtils.getEnsemblePartitionCount(decoratedTaskRunId, taskRunId);
        // True when getTaskRunId returned a different String instance than it was given.
        if (taskRunId != decoratedTaskRunId) {
            decoratedTaskRunIdFound = true;
        }
        String typeId = resultSet.getString("taskRunType");
        SystemActivityType type = SystemActivityType.get(typeId);
        if (type == null) {
            throw new DataStoreException("Corrupt local data store, invalid systemActivityType:" + typeId);
        }
        assert type != SystemActivityType.SSD;
        // Numeric ids push the local counter above them so addLocal does not reuse them; "+1"
        // keeps the counter past the scanned id.
        ThreadUtils.updateMaxValue(newLocalIncrementId, TextUtils.tryParseInt(taskRunId, 0, taskRunId.length(), -1) + 1);
        SystemActivityDescriptor systemActivityDescriptor = callBack.found(taskRunId, partitionCount, type);
        // During a full build with no decorated ids, a null from the callback is treated as an id
        // already reported, which means the table holds a duplicate; in later scans null is
        // expected for rows in the overlap.
        if (lastScanTime == DateUtils.YEAR1900 && !decoratedTaskRunIdFound && systemActivityDescriptor == null) {
            throw new SQLException("Duplicated row found in database " + taskRunId);
        }
        if (systemActivityDescriptor == null) return;
        unflushedRowCacheRows.add(systemActivityDescriptor);
        flushRowCacheWhenNeededAndPossible();
    }

    /**
     * Flushes only with more than 100 rows queued (101 triggers it), and only if cacheLock is free
     * right now; otherwise the rows wait for the next flush. A thread that already holds the
     * reentrant lock, as in readRow, always gets it.
     */
    private void flushRowCacheWhenNeededAndPossible() throws Exception {
        if (unflushedRowCacheRows.size() <= 100) {
            return;
        }
        boolean successful = cacheLock.tryLock();
        if (!successful) {
            return;
        }
        try {
            flushRowCache();
        } finally {
            cacheLock.unlock();
        }
    }


    /**
     * The id is supplied by the caller; ARCHIVE_INTEGRATION descriptors stay in memory, other
     * types are inserted into the database.
     */
    @Override
    public SystemActivityDescriptor addArchived(SystemActivityType type, String id) throws DataStoreException {
        // archive integration results are kept temporary and not written to the DB
        boolean temporary = type == SystemActivityType.ARCHIVE_INTEGRATION;
        try {
            return addSystemActivityDescriptor(type, id, temporary);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }

    @Override
    public SystemActivityDescriptor addLocal(SystemActivityType type) throws DataStoreException {
        Arguments.require.notSame(SystemActivityType.ARCHIVE_INTEGRATION, type);
        if (!refreshed) {
            throw new IllegalStateException("First call continue scan for non temporary");
        }
        // SSD and IFD descriptors are temporary, so they never reach the database or the row
        // cache.
        boolean temporary = type == SystemActivityType.SSD || type == SystemActivityType.IFD;
        // On a primary-key clash the loop tries again with the next counter value; SSD ids carry
        // an "SSD_" prefix and their own counter.
        do {
            try {
                String id = type == SystemActivityType.SSD
                        ? "SSD_" + newSsdAutoIncrementId.incrementAndGet()
                        : Integer.toString(newLocalIncrementId.incrementAndGet());
                return addSystemActivityDescriptor(type, id, temporary);
            } catch (SQLUniqueConstraintViolationException e) {
                assert !temporary; // temporary descriptors are never inserted in the database
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        } while (true);
    }

    @Override
    public SystemActivityDescriptor addRun(SystemActivityType type, SystemActivityDescriptor session) throws DataStoreException {
        // session must not be NONE; the new id is the session id, "_" and a counter shared by all
        // sessions, e.g. "17_3".
        Arguments.require.notSame(SystemActivityType.ARCHIVE_INTEGRATION, type)
                .notNullAndNotSame(SystemActivityDescriptor.NONE, session);
        boolean temporary = type == SystemActivityType.SSD || type == SystemActivityType.IFD;
        try {
            return addSystemActivityDescriptor(type, session.getId() + "_" + newPostfixAutoIncrementId.incrementAndGet(), temporary);
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        }
    }


    /**
     * Temporary descriptors get partition count 0 and are only kept in memory. Otherwise one row
     * per ensemble partition is inserted with a decorated id, or a single row decorated with
     * partition -1 of 1 when FssEnsembleRun reports no partitions, all sharing one timestamp and
     * committed together. A recoverable SQL error repeats the whole insert on a new connection; a
     * unique-constraint error goes to the caller unchanged so addLocal can pick another id.
     */
    private SystemActivityDescriptor addSystemActivityDescriptor(SystemActivityType type, String id, boolean temporary) throws Exception {
        assert temporary || lastScanTime != DateUtils.YEAR1900; // we need to be connected to the database for non temporary systemActivityDescriptors
        if (temporary) {
            SystemActivityDescriptor res= new SystemActivityDescriptor(id, 0, type, true);
            temporarySystemActivityDescriptors.add(res);
            return res;
        }
        while (true) {
            SystemActivityDescriptor res;
            try (ExtendedConnection connection = dataSource.getConnection()) {
                try (ExtendedPreparedStatement insertStatement = connection
                        .prepareStatement("INSERT INTO SystemActivities (taskRunType, localAvailableTime, taskRunId) VALUES (?, ?, ?)")) {
                    // Taken once before the inserts so every partition row of this descriptor gets
                    // the same localAvailableTime.
                    long localAvailableTime = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
                    res = new SystemActivityDescriptor(id, FssEnsembleRun.getPartitionCount(), type, false);
                    if (FssEnsembleRun.getPartitionCount() == 0) {
                        setParameters(insertStatement, res, -1, 1, localAvailableTime);
                        insertStatement.execute();
                    } else {
                        for (int i = 1, n = FssEnsembleRun.getPartitionCount(); i <= n; i++) {
                            setParameters(insertStatement, res, i, n, localAvailableTime);
                            insertStatement.execute();
                        }
                    }
                    connection.commit();
                    // Same 60000 ms margin the scan query in continueScan uses below lastScanTime.
                    if (localAvailableTime < System.currentTimeMillis() - 60000L) {
                        log.error("Datastore.Error: Inserting system activities took longer than 1 minute");
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
                continue;
            } catch (SQLUniqueConstraintViolationException e) {
                throw e;
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
            // Queued only after the commit, so a descriptor enters the row cache only once its
            // rows are in the database.
            unflushedRowCacheRows.offer(res);
            flushRowCacheWhenNeededAndPossible();
            return res;
        }
    }

    /**
     * Writes one row's parameters; the stored taskRunId combines the descriptor id with the
     * partition index and count through TaskRunIdDecorationUtils.
     */
    private static void setParameters(ExtendedPreparedStatement statement, SystemActivityDescriptor systemActivityDescriptor,
                                      int ensemblePartition, int ensemblePartitionCount, long localAvailableTime) throws SQLException {
        String decoratedTaskRunId = TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), ensemblePartition,
                ensemblePartitionCount);
        statement.setString("taskRunId", decoratedTaskRunId);
        statement.setString("taskRunType", systemActivityDescriptor.getType().getName());
        statement.setTimestamp("localAvailableTime", localAvailableTime);
    }

    @Override
    public void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor) {
        Arguments.require.notNull(systemActivityDescriptor).isTrue(systemActivityDescriptor.isTemporary());
        // The assertion expects the descriptor to still be registered; removing it twice or after
        // clearCacheFiles would fail under assertions.
        boolean successful = temporarySystemActivityDescriptors.remove(systemActivityDescriptor);
        assert successful;
    }

    /**
     * Rewrites the row cache from the given descriptors, skipping temporary ones, into a .tmp file
     * as one compressed block, writes a pool cache that describes it, then moves it over the old
     * file. If anything fails the .tmp file is deleted and the old file is kept; in both cases the
     * row cache is reopened for appending and rows queued meanwhile are flushed.
     */
    @Override
    public void compactCacheFiles(SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
        ThreadUtils.lockInterruptibly(cacheLock);
        try {
            // Captured under the lock so the new pool cache records the scan time the given
            // descriptors were based on.
            final long lastScanTimeBeforeCompact = lastScanTime;
            flushRowCache();

            CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);

            rowCacheOutputStream = null;
            boolean successful = false;
            File tmpRowCacheFile = new File(rowCacheFile + ".tmp");
            try {
                int newCachedRowsCount = 0;
                final Transaction transaction = new Transaction();
                try (FastDataOutputStream rowCacheOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, tmpRowCacheFile,
                        transaction, "SystemActivitiesTablePoolCache", CURRENT_FILE_FORMAT_VERSION, databaseCreationTime)) {
                    for (SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
                        if (systemActivityDescriptor.isTemporary()) continue;
                        assert systemActivityDescriptor.getType() != SystemActivityType.SSD;
                        appendRowCache(rowCacheOutputStream, systemActivityDescriptor);
                        newCachedRowsCount++;
                    }
                    transaction.commit();
                }
                long length = CacheFileUtils.getFileLength(tmpRowCacheFile);
                // The whole file is compressed, so the compressed and total counts match and both
                // sizes are the file length.
                createPoolCache(lastScanTimeBeforeCompact, newCachedRowsCount, newCachedRowsCount, length, length);
                FileUtils.move(tmpRowCacheFile, rowCacheFile, StandardCopyOption.REPLACE_EXISTING);
                cachedRowsCount = newCachedRowsCount;
                compressedRowCount = newCachedRowsCount;
                rowCacheSizeAfterLastCompact = length;
                successful = true;
            } finally {
                if (!successful) {
                    FileUtils.deleteIfExists(tmpRowCacheFile);
                }
                // In finally so the append stream is open again even when the rewrite failed.
                rowCacheOutputStream = CacheFileUtils.openCacheForAppend(cacheLock, rowCacheFile);
                flushRowCache();
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            cacheLock.unlock();
        }
    }

    @Override
    public Set<SystemActivityDescriptor> getAvailable(SystemActivityDescriptors systemActivityDescriptors) throws DataStoreException {
        // Starts from the temporary descriptors, then adds every descriptor from the given
        // collection whose undecorated id has a row in the database; ids the collection does not
        // know are skipped.
        Set<SystemActivityDescriptor> available = new HashSet<SystemActivityDescriptor>(systemActivityDescriptors.size());
        available.addAll(temporarySystemActivityDescriptors);
        while (true) {
            try {
                try (ExtendedConnection connection = dataSource.getConnection()) {
                    try (ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId FROM SystemActivities")) {
                        try (ExtendedResultSet resultSet = statement.executeQuery()) {
                            while (resultSet.next()) {
                                try {
                                    String decoratedTaskRunId = resultSet.getString("taskRunId");
                                    String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
                                    SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
                                    if (systemActivityDescriptor == null) {
                                        continue;
                                    }
                                    assert systemActivityDescriptor.getType() != SystemActivityType.SSD;
                                    available.add(systemActivityDescriptor);
                                } catch (SQLRecoverableException e) {
                                    throw e;
                                } catch (Exception e) {
                                    resultSet.error(e);
                                }
                            }
                        }
                        // On a recoverable error the loop queries again; rows already added are
                        // harmless because available is a set.
                        return available;
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
            } catch (Exception e) {
                throw DataStoreException.convert(e);
            }
        }
    }

    /**
     * Appends every queued descriptor to the open row cache stream, counting each one and marking
     * the pool cache as out of date.
     */
    private void flushRowCache() throws Exception {
        assert cacheLock.isHeldByCurrentThread();
        SystemActivityDescriptor descriptor;
        while ((descriptor = unflushedRowCacheRows.poll()) != null) {
            appendRowCache(rowCacheOutputStream, descriptor);
            cachedRowsCount++;
            cacheChanged = true;
        }
    }

    /**
     * Layout is long scan time, int total rows, int compressed rows, long row cache size, long
     * compressed size; readPoolCache reads the same fields in the same order. The transaction is
     * committed before the stream closes, and cacheChanged is reset afterwards.
     */
    private void createPoolCache(long lastScanTime, int cachedRowsCount, int compressedRowCount, long rowCacheSize, long rowCacheSizeAfterLastCompact) throws Exception {
        Transaction transaction = new Transaction();
        try (FastDataOutputStream dataOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, poolCacheFile,
                transaction, "SystemActivitiesTablePoolCache", CURRENT_FILE_FORMAT_VERSION, databaseCreationTime)) {
            dataOutputStream.writeLong(lastScanTime);
            dataOutputStream.writeInt(cachedRowsCount);
            dataOutputStream.writeInt(compressedRowCount);
            dataOutputStream.writeLong(rowCacheSize);
            dataOutputStream.writeLong(rowCacheSizeAfterLastCompact);
            transaction.commit();
        }
        cacheChanged = false;
    }

    /**
     * Requires the file to end right after the five fields, then cuts the row cache back to the
     * recorded size, dropping bytes appended after the last pool cache write; the result marks
     * whether anything was cut.
     */
    private void readPoolCache() throws Exception {
        long rowCacheSize;
        try (FastDataInputStream dataInputStream = CacheFileUtils.createCompressedInputStream(cacheLock, poolCacheFile,
                "SystemActivitiesTablePoolCache", CURRENT_FILE_FORMAT_VERSION, databaseCreationTime)) {
            lastScanTime = dataInputStream.readLong();
            cachedRowsCount = dataInputStream.readInt();
            compressedRowCount = dataInputStream.readInt();
            rowCacheSize = dataInputStream.readLong();
            rowCacheSizeAfterLastCompact = dataInputStream.readLong();
            IOUtils.ensureEndReached(poolCacheFile, dataInputStream);
        }
        rowCacheTruncated = CacheFileUtils.truncateCacheFile(cacheLock, rowCacheFile, rowCacheSize);
    }

    /**
     * The file is a compressed block of rowCacheSizeAfterLastCompact bytes holding
     * compressedRowCount records, followed by plain appended records up to cachedRowsCount; e.g.
     * 500 compressed and 520 total reads 500 records from the block and 20 from the tail. Each
     * part must be used up exactly.
     */
    private void scanRowCache(ScanCallBack scanCallBack) throws Exception {
        scanCallBack.ensureCapacity(cachedRowsCount);
        try (InputStream inputStream = CacheFileUtils.openPartiallyCompressedFile(cacheLock, rowCacheFile)) {
            try (FastDataInputStream dataInputStream = CacheFileUtils.createInputStreamForCompressedPart(rowCacheFile, inputStream,
                    "SystemActivitiesTablePoolCache", CURRENT_FILE_FORMAT_VERSION, databaseCreationTime, rowCacheSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; i++) {
                    readCachedRow(dataInputStream, scanCallBack);
                }
                IOUtils.ensureEndReached(rowCacheFile, dataInputStream);
            }
            try (FastDataInputStream dataInputStream = CacheFileUtils.createInputStreamForUncompressedPart(inputStream)) {
                for (int i = compressedRowCount; i < cachedRowsCount; i++) {
                    readCachedRow(dataInputStream, scanCallBack);
                }
                IOUtils.ensureEndReached(rowCacheFile, dataInputStream);
            }
        }
    }

    /**
     * Record format matches appendRowCache: UTF id, short partition count, byte type id. The
     * counter is raised to the parsed numeric id; the assertion expects every cached record to be
     * new to the callback.
     */
    private void readCachedRow(FastDataInputStream dataInputStream, ScanCallBack scanCallBack) throws IOException {
        String taskRunId = dataInputStream.readUTF();
        ThreadUtils.updateMaxValue(newLocalIncrementId, TextUtils.tryParseInt(taskRunId, 0, taskRunId.length(), -1));
        int partitionCount = dataInputStream.readShort();
        SystemActivityType type = SystemActivityType.getByIntId(dataInputStream.readByte());
        SystemActivityDescriptor systemActivityDescriptor = scanCallBack.found(taskRunId, partitionCount, type);
        assert systemActivityDescriptor != null;
    }

    /**
     * Resets to empty cache files, so the next continueScan reads the whole table.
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
     * Resets scan state, drops queued and temporary descriptors and starts a new compressed row
     * cache under a fresh transaction, which stays uncommitted until continueScan commits it.
     * compressedRowCount and rowCacheSizeAfterLastCompact are left for continueScan to set once
     * the full scan is done.
     */
    private void clearCacheFiles() throws Exception {
        lastScanTime = DateUtils.YEAR1900;
        unflushedRowCacheRows.clear();
        cachedRowsCount = 0;
        temporarySystemActivityDescriptors.clear();
        CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
        rowCacheTransaction = new Transaction();
        rowCacheOutputStream = CacheFileUtils.createCompressedOutputStream(cacheLock, rowCacheFile, rowCacheTransaction,
                "SystemActivitiesTablePoolCache", CURRENT_FILE_FORMAT_VERSION, databaseCreationTime);
    }

    /**
     * Writes one record in the format readCachedRow reads back.
     */
    private static void appendRowCache(FastDataOutputStream rowCacheOutputStream, SystemActivityDescriptor systemActivityDescriptor) throws Exception {
        assert systemActivityDescriptor.getType() != SystemActivityType.SSD;
        rowCacheOutputStream.writeUTF(systemActivityDescriptor.getId());
        rowCacheOutputStream.writeShort(systemActivityDescriptor.getEnsemblePartitionCount());
        rowCacheOutputStream.writeByte(systemActivityDescriptor.getType().getIntId());
    }

    /**
     * A null stream means close already ran or the cache was never opened, so nothing is done. The
     * pool cache is rewritten only when rows were appended since its last write and the row cache
     * is not an uncommitted fresh file.
     */
    @Override
    public void close() throws DataStoreException {
        ThreadUtils.lockInterruptibly(cacheLock);
        try {
            if (rowCacheOutputStream == null) {
                return;
            }
            flushRowCache();
            CacheFileUtils.closeCache(cacheLock, rowCacheFile, rowCacheOutputStream);
            rowCacheOutputStream = null;
            if (cacheChanged && rowCacheTransaction == null) {
                createPoolCache(lastScanTime, cachedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(rowCacheFile), rowCacheSizeAfterLastCompact);
            }
        } catch (Exception e) {
            throw DataStoreException.convert(e);
        } finally {
            cacheLock.unlock();
        }

    }

    /**
     * Looks up the user of a session row in FewsSessions by the descriptor id; returns null when
     * there is no row or after a non-recoverable SQL error, which is logged, and retries on a new
     * connection after recoverable ones.
     */
    @Override
    public String getUserId(SystemActivityDescriptor systemActivityDescriptor) {
        while (true) {
            try {
                try (ExtendedConnection connection = dataSource.getConnection()) {
                    try (ExtendedPreparedStatement fewsSessionStatement = connection
                            .prepareStatement("SELECT userId FROM FewsSessions WHERE taskRunId = ?")) {
                        fewsSessionStatement.setString("taskRunId", systemActivityDescriptor.getId());
                        try (ExtendedResultSet fewsSessionResultSet = fewsSessionStatement.executeQuery()) {
                            if (fewsSessionResultSet.next()) {
                                return fewsSessionResultSet.getString("userId");
                            }
                            return null;
                        }
                    }
                }
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Retry on SQLRecoverableException " + e.getMessage());
                }
            } catch (SQLException e) {
                log.error(e.getMessage(), e);
                break;
            }
        }
        return null;
    }
}
