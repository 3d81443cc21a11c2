/*
 * Keeps a persistent index of the SystemActivities database table in two local cache files, so
 * that a restart can replay known task runs without reading the whole table. A row index file
 * holds one record per descriptor: a compressed part written at the last rebuild or compaction,
 * followed by records appended since. A pool index file stores the scan time, the row counts, the
 * byte sizes of both parts and the shared table of id prefix strings. continueScan loads the files
 * once, then reads newer database rows, and the add methods insert rows. New descriptors wait in a
 * queue until they are flushed to the row index while holding indexFileLock.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.TaskRunId;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedDataSource;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.decorate;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getIdPrefixLength;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getMainIntId;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getMainIntIdLength;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getSubIntId;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkPrimaryKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.decorateSqlWithTimeSpan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.executeInsert;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.isVisibleOnNextContinueScan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.markLocalModificationTimeUsed;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.closeCache;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createCompressedInputStream;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createCompressedOutputStream;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createInputStreamForCompressedPart;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createInputStreamForUncompressedPart;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.ensureWritableRenameObsolete;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.getFileLength;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.openCacheForAppend;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.openPartiallyCompressedFile;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.readCompressedInt;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.readUniqueStrings;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.truncateCacheFile;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.writeCompressedInt;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.writeUniqueStrings;
import static nl.ixvodex.util.Arguments.require;
import static nl.ixvodex.util.DateUtils.YEAR1900;
import static nl.ixvodex.util.DateUtils.YEAR2000;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.move;
import static nl.ixvodex.util.IOUtils.ensureEndReached;
import static nl.ixvodex.util.TextUtils.getNumberOfDigits;
import static nl.ixvodex.util.TextUtils.string;

/**
 * Descriptors with the temporary flag live only in memory. Every other descriptor is written both
 * to the database and to the row index file.
 */
class SystemActivitiesTable implements SystemActivityDescriptorsStorage {
  private static final Logger log = Logger.getLogger(SystemActivitiesTable.class);

  /**
   * Holds the row records described in the file overview, in the order the descriptors were
   * flushed.
   */
  private final File rowIndexFile;
  /**
   * Holds the scan time, the counts, the part sizes and the prefix string table needed to decode
   * the row index file.
   */
  private final File poolIndexFile;
  private final ExtendedDataSource dataSource;
  private final long schemaModificationTime;
  private final Committer committer;
  /**
   * Set after the first continueScan completes, so the SQL Server completeness check and the
   * rescan from 2000 run at most on that first pass.
   */
  private volatile boolean refreshed = false;
  /**
   * Maps each id prefix to the small integer stored in a row record. It is replaced whole by
   * compaction, so readers on other threads see the new table.
   */
  private volatile UniqueList<String> uniqueStrings = new UniqueList<>();
  /**
   * YEAR1900 means no scan has been recorded. In that case continueScan treats the pass as an
   * initial build and scanRow checks the database for duplicate rows.
   */
  private volatile long lastScanTime = YEAR1900;
  /**
   * Table modification time seen at the last database scan. When it is unchanged, a scan that is
   * not a full scan skips the query.
   */
  private long modificationTime = YEAR1900;
  /**
   * Memory-only descriptors, returned first by forEach and never written to the database or the
   * index files.
   */
  private final Set<SystemActivityDescriptor> temporarySystemActivityDescriptors = Collections.synchronizedSet(new HashSet<SystemActivityDescriptor>());
  /**
   * Descriptors found or inserted but not yet written to the row index file. The queue is drained
   * only while holding indexFileLock.
   */
  private final ConcurrentLinkedQueue<SystemActivityDescriptor> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
  /**
   * Once any decorated task run id has been seen, the duplicate row check in scanRow is switched
   * off.
   */
  private volatile boolean decoratedTaskRunIdFound = false;
  /**
   * Local counter giving each run added through addRun a new postfix id, starting at 0.
   */
  private final AtomicInteger newPostfixAutoIncrementId = new AtomicInteger(0);
  private final AtomicInteger newSsdAutoIncrementId = new AtomicInteger(0);
  /**
   * Makes sure only the first continueScan call loads the index files, even when several threads
   * call it.
   */
  private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);

  /**
   * Guards the output stream, the transaction and the counters below that are not volatile,
   * together with every read and write of the cache files.
   */
  private final AutoLock indexFileLock = new AutoLock();
  private FastDataOutputStream rowIndexOutputStream = null;
  private Transaction rowIndexTransaction = null; //only used during rebuild
  /**
   * Total number of records in the row index file, counting both parts. It must match the records
   * actually written, because scanRowIndex reads exactly this many.
   */
  private volatile int indexedRowsCount = 0;
  /**
   * Number of records in the compressed part. The records after it, up to indexedRowsCount, are
   * the uncompressed appended ones.
   */
  private int compressedRowCount = 0;
  /**
   * Byte length of the compressed part, used when reading to find where the appended records
   * begin.
   */
  private long rowIndexFileSizeAfterLastCompact = 0;
  /**
   * Set when rows are appended and cleared when the pool index is written. close uses it to decide
   * whether the pool index must be rewritten.
   */
  private boolean rowIndexFileChanged = false;
  /**
   * Set when opening cut the row index file back to the length recorded in the pool index. The
   * next continueScan then writes a pool index that matches the file.
   */
  private boolean rowIndexFileTruncated = false;
  /**
   * Ids this process has just inserted. scanRow removes them when the database scan returns them,
   * so its own inserts are not reported as duplicates.
   */
  private final Set<TaskRunId> justSaved = Collections.newSetFromMap(new ConcurrentHashMap<TaskRunId, Boolean>());

  /**
   * Reads the schema modification time once, because it is written into every cache file header
   * and must match when the files are read back.
   */
  SystemActivitiesTable(ExtendedDataSource dataSource, File file) throws Exception {
    require.notNull(dataSource);
    this.dataSource = dataSource;
    schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
    committer = new Committer("SystemActivities", "taskRunId");
    // Both cache files are resolved next to the given file through ensureWritableRenameObsolete,
    // before any scan opens them.
    rowIndexFile = ensureWritableRenameObsolete(file, "systemActivity_index.cbin");
    poolIndexFile = ensureWritableRenameObsolete(file, "systemActivity_dictionary.cbin");
  }

  /**
   * Checks the database schema: an index on globalRowId, the primary key on taskRunId and an index
   * on localModificationTime.
   */
  public void checkKeysAndIndices() throws SQLException {
    checkIndex(dataSource, "SystemActivities", true, "globalRowId");
    checkPrimaryKey(dataSource, "SystemActivities", "taskRunId");
    checkIndex(dataSource, "SystemActivities", false, "localModificationTime");
  }

  /**
   * Brings the callback up to date. On the first call the index files are loaded, and if they are
   * bad, the callback and the files are cleared. Then it reads the database rows changed since the
   * last scan. After an initial build or a truncation, the rebuilt row file is committed, a
   * matching pool index is written and the file is reopened for appending.
   */
  @Override
  public void continueScan(ScanCallBack back, long scanStartTime, boolean fullScan) throws Exception {
    {
      // getAndSet makes exactly one caller load the files. Callers arriving later continue without
      // waiting for that load to finish.
      if (!initialScanPerformed.getAndSet(true)) {
        try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
          openAndScanIndexFiles(back);
          assert rowIndexOutputStream != null;
        }
      }
    }
    // Evaluated after loading, because a failed load resets lastScanTime to YEAR1900 through
    // clearIndexFiles.
    boolean initialBuild = lastScanTime == YEAR1900;
    if (initialBuild && log.isInfoEnabled()) {
      log.info("Building new system activity index files");
    }
    continueScanDatabase(back, scanStartTime, fullScan);
    // forEach with a do-nothing consumer returns false when database rows are missing from the
    // callback's descriptors. Only on the first pass against a local SQL Server source, it then
    // rescans from 2000. Resetting modificationTime keeps continueScanDatabase from skipping the
    // query.
    if (!refreshed && dataSource.getLocal() instanceof SqlServerExtendedDataSource && !forEach(back.getCaller(), descriptor -> {
    }, false, false)) {
      // rows are missing in the index, scan the database again from 2000
      lastScanTime = YEAR2000;
      modificationTime = YEAR1900;
      continueScanDatabase(back, scanStartTime, fullScan);
    }

    // Either case leaves the pool index out of step with the row file, so both are rewritten here
    // under the lock.
    if (initialBuild || rowIndexFileTruncated) {
      rowIndexFileTruncated = false;
      try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
        flushRowIndexFile();
        if (rowIndexTransaction != null) {
          rowIndexTransaction.commit();
        }
        rowIndexTransaction = null;
        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
        rowIndexOutputStream = null;
        if (initialBuild) {
          if (log.isInfoEnabled()) {
            log.info("Build new system activities index files finished");
          }
          // After an initial build the whole row file is one compressed stream. Its full length
          // and all indexed rows therefore count as the compressed part.
          rowIndexFileSizeAfterLastCompact = getFileLength(rowIndexFile);
          compressedRowCount = indexedRowsCount;
        }
        createPoolIndexFile(lastScanTime, indexedRowsCount, compressedRowCount, getFileLength(rowIndexFile), rowIndexFileSizeAfterLastCompact, uniqueStrings);
        // Later records go after the compressed part, in the uncompressed appended form.
        rowIndexOutputStream = openCacheForAppend(indexFileLock, rowIndexFile);
      }
    }
    refreshed = true;
  }

  /**
   * Passes each changed row to scanRow, then records the scan start and the table modification
   * time for the next incremental scan.
   */
  private void continueScanDatabase(ScanCallBack back, long scanStartTime, boolean fullScan) throws Exception {
    long tableModificationTime = dataSource.getLocal().getTableModificationTime("SystemActivities");
    // An unchanged table modification time means no row changed, so only a full scan queries
    // again.
    if (modificationTime == tableModificationTime && !fullScan)
      return;

    // A full scan reads every row. Otherwise the query starts the tolerance window before the last
    // scan. For example, with a tolerance of 60000 ms the lower bound moves back one minute.
    final long queryTime = fullScan ? YEAR1900 : (lastScanTime - dataSource.getToleranceMillis());

    dataSource.getLocal().executeQuery(
        decorateSqlWithTimeSpan("SELECT taskRunId, taskRunType FROM SystemActivities WHERE [localModificationTime][localAvailableTime]>=?", queryTime),
        (ExtendedPreparedStatement statement) -> statement.setTimestamp(1, queryTime),
        (ExtendedResultSet rs) -> rs.forEach(rs::error, () -> scanRow(rs, back)));

    // Uses the caller's scan start time rather than the current time, so rows committed while the
    // query ran fall inside the next window.
    lastScanTime = scanStartTime;
    modificationTime = tableModificationTime;
  }

  /**
   * Must be called under indexFileLock. On success it leaves the append stream open. On any
   * failure it discards the callback's contents and starts a fresh compressed file, which makes
   * continueScan do a full initial build.
   */
  private void openAndScanIndexFiles(ScanCallBack back) throws Exception {
    assert indexFileLock.isHeldByCurrentThread();
    try {
      // The pool index is read first, because it supplies the counts, the compressed part size and
      // the prefix table that scanRowIndex depends on.
      readPoolIndex();
      scanRowIndex(back);
      rowIndexOutputStream = openCacheForAppend(indexFileLock, rowIndexFile);
      return;
    } catch (UnknownFormatConversionException e) {
      if (log.isInfoEnabled()) log.info(e.getMessage());
    } catch (Exception e) {
      if (poolIndexFile.exists() && log.isEnabledFor(Level.WARN)) log.warn(e.getMessage(), e);
    }
    // Whatever was partly loaded from the bad files is dropped before the rebuild begins.
    back.clearAll();
    clearIndexFiles();
  }

  /**
   * Splits the stored task run id into prefix, main id and postfix id, and reports it to the
   * callback. A descriptor returned by the callback is queued for the row index.
   */
  private void scanRow(ExtendedResultSet rs, ScanCallBack back) throws Exception {
    String originalTaskRunId = rs.getString("taskRunId");
    String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(originalTaskRunId);
    int partitionCount = TaskRunIdDecorationUtils.getPartitionCount(originalTaskRunId, taskRunId);
    // Decoration is detected by reference identity, so this relies on getTaskRunId returning the
    // same String when nothing was stripped.
    if (taskRunId != originalTaskRunId) this.decoratedTaskRunIdFound = true;
    String taskRunTypeName = rs.getString("taskRunType");
    SystemActivityType systemActivityType = SystemActivityType.get(taskRunTypeName);
    if (systemActivityType == null)
      throw new DataStoreException("Corrupt local data store, invalid systemActivityType:" + taskRunTypeName);
    // Rows of the SSD type are never inserted into the database, because addSSD creates them as
    // temporary descriptors.
    assert systemActivityType != SystemActivityType.SSD;

    int idPrefixLength = getIdPrefixLength(taskRunId);
    int mainIntIdLength = getMainIntIdLength(taskRunId, idPrefixLength);

    String idPrefix = TextUtils.intern(taskRunId.substring(0, idPrefixLength));
    int mainIntId = getMainIntId(taskRunId, idPrefixLength, mainIntIdLength);
    int descriptorPostfixId = getSubIntId(taskRunId, idPrefixLength, mainIntIdLength);
    SystemActivityDescriptor descriptor = back.found(idPrefix, mainIntId, descriptorPostfixId, partitionCount, systemActivityType);
    // Removing the id here consumes the mark left by addSystemActivityDescriptor, so a later scan
    // of the same id is treated normally.
    boolean justSavedContains = justSaved.remove(new TaskRunId(idPrefix, mainIntId, descriptorPostfixId, partitionCount));
    // The check only runs during an initial build, with no decorated ids, no partitions and no id
    // saved by this process. In that case a null from the callback counts as a row appearing twice
    // in the database.
    if (lastScanTime == YEAR1900 && !decoratedTaskRunIdFound && descriptor == null && partitionCount == 0 && !justSavedContains)
      throw new SQLException("Duplicated row found in database " + taskRunId);

    // No descriptor means nothing new to index, so the row index file stays unchanged.
    if (descriptor == null)
      return;
    unflushedRowIndexRows.add(descriptor);
    flushRowIndexFileWhenNeededAndPossible();
  }

  /**
   * Writes queued rows only when more than 100 are waiting. Other threads can add rows while the
   * lock is held, so writes are batched.
   */
  private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
    if (unflushedRowIndexRows.size() <= 100)
      return;
    try (AutoLock tryLock = indexFileLock.tryLock()) {
      // If another thread holds the lock, the rows stay queued for that thread or for the next
      // flush, so the caller never blocks here.
      if (tryLock == null) return;
      flushRowIndexFile();
    }
  }

  @Override
  public SystemActivityDescriptor addArchived(SystemActivityType systemActivityType, String idPrefix, int mainIntId, int subIntId, Consumer<SystemActivityDescriptor, Exception> writer) throws Exception {
    // Only archive integration runs are kept in memory. Other archived types are inserted into the
    // database.
    boolean isTemporary = systemActivityType == SystemActivityType.ARCHIVE_INTEGRATION;
    // 864000000 ms is ten days, the expiry given to every add method except the session ones that
    // take keepAliveTill.
    return addSystemActivityDescriptor(systemActivityType, idPrefix, mainIntId, subIntId, isTemporary, dataSource.getCurrentServerTime() + 864000000L, writer);
  }

  @Override
  public SystemActivityDescriptor addSASession(Consumer<SystemActivityDescriptor, Exception> writer) throws Exception {
    // The main id comes from the database sequence, so session ids do not clash across processes.
    int mainIntId = dataSource.getInt("SELECT NEXT VALUE FOR taskRunIdSequence");
    return addSystemActivityDescriptor(SystemActivityType.SO, "SA", mainIntId, -1, false, dataSource.getCurrentServerTime() + 864000000L, writer);
  }

  @Override
  public SystemActivityDescriptor addSSD(Consumer<SystemActivityDescriptor, Exception> writer) throws Exception {
    // SSD ids come from a local counter and are temporary, so they are never compared with
    // database ids.
    int mainIntId = newSsdAutoIncrementId.getAndIncrement();
    return addSystemActivityDescriptor(SystemActivityType.SSD, "SSD", mainIntId, -1, true, dataSource.getCurrentServerTime() + 864000000L, writer);
  }

  @Override
  public SystemActivityDescriptor addOCSession(long keepAliveTill, Consumer<SystemActivityDescriptor, Exception> writer) throws Exception {
    // Without the globalRowId column, OC sessions cannot be stored, so the call fails before the
    // sequence is used.
    if (!dataSource.getTableMetaData("SystemActivities").containsColumn("globalRowId"))
      throw new DataStoreException("Database not upgraded to 2017.02");

    String prefix = FewsSqlUtils.getMcId(dataSource);
    int intId = dataSource.tryExecute((ExtendedConnection con) -> (int) con.getLong("SELECT NEXT VALUE FOR taskRunIdSequence"));
    // Adds ':' and enough '0' characters to make nine digits with the id. For intId 1234, which
    // has four digits, five zeros are added. Ids of nine or more digits get none.
    prefix += ':' + string('0', Math.max(0, 9 - getNumberOfDigits(intId)));

    return addSystemActivityDescriptor(SystemActivityType.OC, prefix, intId, -1, false, keepAliveTill, writer);
  }

  @Override
  public SystemActivityDescriptor addServiceSession(long keepAliveTill, Consumer<SystemActivityDescriptor, Exception> writer) throws Exception {
    if (!dataSource.getTableMetaData("SystemActivities").containsColumn("globalRowId"))
      throw new DataStoreException("Database not upgraded to 2017.02");

    String prefix = FewsSqlUtils.getMcId(dataSource);
    int intId = dataSource.tryExecute((ExtendedConnection con) -> (int) con.getLong("SELECT NEXT VALUE FOR taskRunIdSequence"));
    prefix += ':' + string('0', Math.max(0, 9 - getNumberOfDigits(intId)));

    return addSystemActivityDescriptor(SystemActivityType.SERVICE, prefix, intId, -1, false, keepAliveTill, writer);
  }

  @Override
  public SystemActivityDescriptor addRun(SystemActivityType type, SystemActivityDescriptor taskDescriptor, Consumer<SystemActivityDescriptor, Exception> writer) throws Exception {
    // Archive integration descriptors must come through addArchived, and a run needs a real parent
    // task descriptor, not NONE.
    require.notSame(SystemActivityType.ARCHIVE_INTEGRATION, type).notNullAndNotSame(SystemActivityDescriptor.NONE, taskDescriptor);

    // SSD and IFD runs stay in memory only. Each run keeps the parent's prefix and main id, with a
    // new local postfix id.
    boolean temporary = type == SystemActivityType.SSD || type == SystemActivityType.IFD;
    long expiryTime = dataSource.getCurrentServerTime() + 864000000L;
    return addSystemActivityDescriptor(type, taskDescriptor.getIdPrefix(), taskDescriptor.getMainIntId(), newPostfixAutoIncrementId.getAndIncrement(), temporary, expiryTime, writer);
  }

  /**
   * Creates the descriptor and lets the writer see it before it is stored. If the writer throws,
   * nothing is stored or recorded.
   */
  private SystemActivityDescriptor addSystemActivityDescriptor(SystemActivityType systemActivityType, String idPrefix, int mainIntId, int postfixId,
                                                               boolean temporary, final long expiryTime, final Consumer<SystemActivityDescriptor, Exception> writer) throws Exception {
    // A temporary descriptor always has a partition count of 0, and no database row or index
    // record is made for it.
    if (temporary) {
      SystemActivityDescriptor descriptor = new SystemActivityDescriptor(idPrefix, mainIntId, postfixId, 0, systemActivityType, true);
      writer.accept(descriptor);
      temporarySystemActivityDescriptors.add(descriptor);
      return descriptor;
    } else {
      // Insert, commit and index queueing all run inside one statement callback, so the id is
      // queued only after a successful commit.
      return dataSource.tryExecute(
          "INSERT INTO SystemActivities (taskRunType, taskRunId[,expiryTime])",
          (ExtendedPreparedStatement statement) -> {
            SystemActivityDescriptor descriptor = new SystemActivityDescriptor(idPrefix, mainIntId, postfixId,
                FssPartitionedRun.getPartitionCount(), systemActivityType, false);
            writer.accept(descriptor);
            // Marked before the insert, so a concurrent database scan that returns this row does
            // not report it as a duplicate.
            justSaved.add(descriptor.getTaskRunId());
            // Unpartitioned runs get a single row decorated with partition -1 of 1. Partitioned
            // runs get one row per partition from 1 to the count, each with its own decorated id.
            if (FssPartitionedRun.getPartitionCount() == 0) {
              setParameters(statement, descriptor, -1, 1, expiryTime);
              executeInsert(statement);
            } else {
              int partitionCount = FssPartitionedRun.getPartitionCount();
              int partition = 1;
              while (partition <= partitionCount) {
                setParameters(statement, descriptor, partition, partitionCount, expiryTime);
                executeInsert(statement);
                partition++;
              }
            }

            // Commits and downloads using the id decorated for the current partition.
            committer.commitAndDownload(statement, descriptor.getDecoratedId(FssPartitionedRun.getPartition()));
            // Queued like rows found by scanning, so the row index learns about its own inserts
            // without waiting for a later scan.
            unflushedRowIndexRows.offer(descriptor);
            flushRowIndexFileWhenNeededAndPossible();
            return descriptor;
          });
    }
  }

  /**
   * Binds parameters by name. The expiryTime column is bracketed as optional in the INSERT text,
   * so it may be absent.
   */
  private static void setParameters(ExtendedPreparedStatement statement, SystemActivityDescriptor descriptor, int partition, int partitionCount, long expiryTime) throws SQLException {
    String decoratedTaskRunId = decorate(descriptor.getId(), partition, partitionCount);
    statement.setTimestamp("expiryTime", expiryTime);
    statement.setString("taskRunId", decoratedTaskRunId);
    statement.setString("taskRunType", descriptor.getType().getName());
  }

  /**
   * Temporary descriptors only leave the memory set. Nothing is removed from the database or from
   * the index files.
   */
  @Override
  public void deleteTemporaryRun(SystemActivityDescriptor descriptor) {
    require.notNullAnd(SystemActivityDescriptor::isTemporary, descriptor);
    boolean removed = temporarySystemActivityDescriptors.remove(descriptor);
    assert removed;
  }

  /**
   * Updates every decorated row of the run. A warning is logged only for a row that still exists
   * after all attempts failed, and rows deleted meanwhile are passed over without one.
   */
  @Override
  public void tryUpdateExpiryTime(SystemActivityDescriptor descriptor, final long expiryTime) throws Exception {
    descriptor.getTaskRunId().forEachDecorated(taskRunId -> {
      if (tryUpdateExpiryTimeDecorated(taskRunId, expiryTime))
        return;

      // Yields TRUE for any returned row and FALSE when there is none.
      boolean exists = dataSource.parseSingleRow("SELECT 1 FROM SystemActivities WHERE taskRunId = ?",
          (ExtendedPreparedStatement statement) -> statement.setString("taskRunId", taskRunId),
          rs -> Boolean.TRUE, Boolean.FALSE);
      if (!exists)
        return; // row no longer exists

      log.warn(String.format("Failed to update the expiry time time for system activity %s", taskRunId));
    });
  }

  /**
   * Makes up to 10 update attempts and returns as soon as the committer reports success. It
   * returns false after 10 failed attempts, without any wait between them.
   */
  private boolean tryUpdateExpiryTimeDecorated(String taskRunId, final long expiryTime) throws Exception {
    for (int i = 0; i < 10; i++) {
      boolean result = dataSource.tryExecute(
          "UPDATE SystemActivities SET expiryTime = ? WHERE taskRunId = ?",
          (ExtendedPreparedStatement statement) -> {
            statement.setString("taskRunId", taskRunId);
            statement.setTimestamp("expiryTime", expiryTime);
            return committer.tryCommitUpdateAndDownload(statement, taskRunId);
          });
      if (result)
        return true;
    }
    return false;
  }

  /**
   * Rewrites the row index as one compressed part from the given descriptors, leaving out
   * temporary and deleted ones. It writes a temporary file plus a new prefix table, stores the
   * pool index, then moves the file into place. The append stream is always reopened and the queue
   * drained, even on failure.
   */
  @Override
  public void compactIndexFiles(SystemActivityDescriptors systemActivityDescriptors) throws Exception {
    try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
      // The scan time is captured under the lock, so the new pool index records the same scan
      // point as the rows written.
      long newLastScanTime = lastScanTime;
      flushRowIndexFile();
      CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
      rowIndexOutputStream = null;

      boolean reduceSuccessful = false;
      // Writing to a separate file keeps the current row index usable if compaction fails before
      // the move.
      File reducedIndexFile = new File(rowIndexFile + ".tmp");
      try {
        int rowCount = 0;
        UniqueList<String> newUniqueStrings = new UniqueList<>();
        try (Transaction transaction = new Transaction()) {
          try (FastDataOutputStream newRowIndexOutputStream = createCompressedOutputStream(indexFileLock, reducedIndexFile, transaction, "SystemActivitiesTablePoolCache", "2.01", schemaModificationTime)) {
            // A new prefix table is built while writing, so prefixes no longer in use are dropped.
            for (SystemActivityDescriptor row : systemActivityDescriptors) {
              if (row.isTemporary() || row.isDeleted())
                continue;
              assert row.getType() != SystemActivityType.SSD;
              appendRowIndexFile(newRowIndexOutputStream, row, newUniqueStrings);
              ++rowCount;
            }
            transaction.commit();
          }
        }
        long newRowIndexFileSize = getFileLength(reducedIndexFile);
        // After compaction every row is in the compressed part, so both counts equal rowCount and
        // both sizes equal the new file length.
        createPoolIndexFile(newLastScanTime, rowCount, rowCount, newRowIndexFileSize, newRowIndexFileSize, newUniqueStrings);
        // The pool index is written before the move. If the move fails, the old row file no longer
        // matches the recorded length.
        move(reducedIndexFile, rowIndexFile, StandardCopyOption.REPLACE_EXISTING);
        uniqueStrings = newUniqueStrings;
        indexedRowsCount = rowCount;
        compressedRowCount = rowCount;
        rowIndexFileSizeAfterLastCompact = newRowIndexFileSize;
        reduceSuccessful = true;
      } finally {
        // Leaves no temporary file behind after a failure. On success it has already been moved
        // away.
        if (!reduceSuccessful)
          deleteIfExists(reducedIndexFile);
        // Rows queued while compaction held the lock are appended here to the reopened file.
        rowIndexOutputStream = openCacheForAppend(indexFileLock, rowIndexFile);
        flushRowIndexFile();
      }
    }
  }

  /**
   * Passes the temporary descriptors, then every database row whose descriptor is known. It
   * returns true only when no row is missing, other than rows that the next continue scan will
   * still pick up.
   */
  @Override
  public boolean forEach(
      SystemActivityDescriptors systemActivityDescriptors,
      Consumer<SystemActivityDescriptor, Exception> consumer,
      boolean logProgress, boolean fullScan) throws Exception {
    // Temporary descriptors have no database rows, so they are given to the consumer first.
    CollectionUtils.forEach(temporarySystemActivityDescriptors, consumer);

    if (logProgress)
      log.info("Validate system activity index started");
    boolean result = dataSource.getLocal().parse(
        "SELECT taskRunId, [localModificationTime][localAvailableTime] FROM SystemActivities",
        (ExtendedResultSet rs) -> {
          // A full scan uses Long.MAX_VALUE in place of the threshold, which is the last scan time
          // minus the tolerance.
          long visibleSince = fullScan ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
          int validRowCount = 0;
          int invalidRowCount = 0;
          String firstInvalidRowTaskRunId = null;
          while (rs.next()) {
            try {
              String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(rs.getString("taskRunId"));
              SystemActivityDescriptor descriptor = systemActivityDescriptors.get(taskRunId);
              markLocalModificationTimeUsed(rs);
              // Rows new enough for the next incremental scan are not yet expected in the index,
              // so they are neither counted nor passed on.
              if (descriptor == null && isVisibleOnNextContinueScan(rs, visibleSince))
                continue; // yet to be added
              // Counts every remaining row, including the missing ones counted as invalid just
              // below.
              ++validRowCount;
              if (descriptor == null) {
                ++invalidRowCount;
                if (firstInvalidRowTaskRunId == null)
                  firstInvalidRowTaskRunId = taskRunId;
                continue;
              }
              assert descriptor.getType() != SystemActivityType.SSD;
              consumer.accept(descriptor);
            } catch (Exception e) {
              rs.error(e);
            }
          }
          // Even one missing row makes the result false, which continueScan uses to trigger a
          // rescan.
          if (invalidRowCount == 0) {
            if (logProgress && log.isInfoEnabled()) {
              log.info("All " + validRowCount + " system activity rows are available in the index");
            }
            return true;
          } else {
            log.error("DataStore.Error: " + invalidRowCount + " of " + validRowCount + " database system activity rows are missing in the index (first missing " + firstInvalidRowTaskRunId + ')');
            return false;
          }
        });
    return result;
  }

  /**
   * Drains the whole queue into the append stream, counting each record so that indexedRowsCount
   * matches the file contents.
   */
  private void flushRowIndexFile() throws Exception {
    assert indexFileLock.isHeldByCurrentThread();
    SystemActivityDescriptor descriptor;
    while ((descriptor = unflushedRowIndexRows.poll()) != null) {
      appendRowIndexFile(rowIndexOutputStream, descriptor, uniqueStrings);
      ++indexedRowsCount;
      rowIndexFileChanged = true;
    }
  }

  /**
   * Always writes the full pool index in a fresh transaction. Field order must match
   * readPoolIndex: scan time, the two counts, the two sizes, then the prefix strings.
   */
  private void createPoolIndexFile(long newLastScanTime, int indexedRowsCount, int compressedRowCount, long rowIndexFileLength, long rowIndexFileSizeAfterLastCompact,
                                   UniqueList<String> uniqueStrings) throws Exception {
    try (Transaction transaction = new Transaction()) {
      try (FastDataOutputStream outputStream = createCompressedOutputStream(indexFileLock, poolIndexFile, transaction, "SystemActivitiesTablePoolCache", "2.01", schemaModificationTime)) {
        outputStream.writeLong(newLastScanTime);
        outputStream.writeInt(indexedRowsCount);
        outputStream.writeInt(compressedRowCount);
        outputStream.writeLong(rowIndexFileLength);
        outputStream.writeLong(rowIndexFileSizeAfterLastCompact);
        writeUniqueStrings(outputStream, uniqueStrings);
        transaction.commit();
      }
    }
    // The pool index now describes the row file as written, so close has nothing to rewrite.
    rowIndexFileChanged = false;
  }

  /**
   * Reads fields in the order createPoolIndexFile writes them, and fails if bytes remain at the
   * end.
   */
  private void readPoolIndex() throws Exception {
    long newRowIndexFileLength;
    try (FastDataInputStream in = createCompressedInputStream(indexFileLock, poolIndexFile, "SystemActivitiesTablePoolCache", "2.01", schemaModificationTime)) {
      lastScanTime = in.readLong();
      indexedRowsCount = in.readInt();
      compressedRowCount = in.readInt();
      newRowIndexFileLength = in.readLong();
      rowIndexFileSizeAfterLastCompact = in.readLong();
      uniqueStrings = readUniqueStrings(in);
      ensureEndReached(poolIndexFile, in);
    }
    // Records after the stored length were appended after the last pool index write. Cutting them
    // off keeps the file consistent with indexedRowsCount, and the rows come back through the
    // database rescan.
    rowIndexFileTruncated = truncateCacheFile(indexFileLock, rowIndexFile, newRowIndexFileLength);
  }

  /**
   * Reads exactly compressedRowCount records from the compressed part, then the remaining records
   * up to indexedRowsCount. A part that does not end exactly at its count fails the load.
   */
  private void scanRowIndex(ScanCallBack back) throws Exception {
    back.ensureCapacity(indexedRowsCount);
    try (InputStream rawInputStream = openPartiallyCompressedFile(indexFileLock, rowIndexFile)) {
      // The compressed part is read only up to its recorded byte size, so the same raw stream
      // continues at the appended records.
      try (FastDataInputStream inputStream = createInputStreamForCompressedPart(rowIndexFile, rawInputStream, "SystemActivitiesTablePoolCache", "2.01", schemaModificationTime, rowIndexFileSizeAfterLastCompact)) {
        for (int i = 0; i < compressedRowCount; i++) {
          readIndexedRow(inputStream, back);
        }
        ensureEndReached(rowIndexFile, inputStream);
      }
      // Reads the records appended after the compressed part, whose bytes follow in the same raw
      // stream.
      try (FastDataInputStream inputStream = createInputStreamForUncompressedPart(rawInputStream)) {
        for (int i = compressedRowCount; i < indexedRowsCount; i++) {
          readIndexedRow(inputStream, back);
        }
        ensureEndReached(rowIndexFile, inputStream);
      }
    }
  }

  /**
   * Reads a record in the layout written by appendRowIndexFile, looking up the prefix by its index
   * in the current table.
   */
  private void readIndexedRow(FastDataInputStream inputStream, ScanCallBack back) throws Exception {
    String idPrefix = uniqueStrings.get(readCompressedInt(inputStream));
    int mainIntId = inputStream.readInt();
    int subIntId = readCompressedInt(inputStream);
    int partitionCount = readCompressedInt(inputStream);
    SystemActivityType systemActivityType = SystemActivityType.getByIntId(inputStream.readByte());
    back.found(idPrefix, mainIntId, subIntId, partitionCount, systemActivityType);
  }

  /**
   * Resets the scan state and the queued and temporary rows, then starts a new compressed row file
   * inside a transaction that stays open until the initial build commits it.
   */
  private void clearIndexFiles() throws Exception {
    lastScanTime = YEAR1900;
    unflushedRowIndexRows.clear();
    this.indexedRowsCount = 0;
    temporarySystemActivityDescriptors.clear();
    closeCache(indexFileLock, rowIndexOutputStream);
    // close sees this transaction and does not write a pool index for a rebuild that was never
    // committed.
    rowIndexTransaction = new Transaction();
    rowIndexOutputStream = createCompressedOutputStream(indexFileLock, rowIndexFile, rowIndexTransaction, "SystemActivitiesTablePoolCache", "2.01", schemaModificationTime);
  }

  /**
   * Record layout: compressed prefix index, a full int main id, compressed postfix id, compressed
   * partition count and one type byte. internIndexOf adds the prefix to the table if it is new.
   */
  private static void appendRowIndexFile(FastDataOutputStream out, SystemActivityDescriptor descriptor, UniqueList<String> uniqueStrings) throws Exception {
    assert descriptor.getType() != SystemActivityType.SSD;
    writeCompressedInt(out, uniqueStrings.internIndexOf(descriptor.getIdPrefix()));
    out.writeInt(descriptor.getMainIntId());
    writeCompressedInt(out, descriptor.getSubIntId());
    writeCompressedInt(out, descriptor.getPartitionCount());
    out.writeByte(descriptor.getType().getIntId());
  }

  /**
   * Flushes queued rows and closes the row file. The pool index is rewritten only if rows were
   * appended outside a rebuild. Exceptions are logged, not thrown.
   */
  @Override
  public void close() {
    try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
      if (rowIndexOutputStream == null) return;
      flushRowIndexFile();
      closeCache(indexFileLock, rowIndexOutputStream);
      rowIndexOutputStream = null;
      // A pending rebuild transaction means the row file was never committed, so no pool index is
      // written for it.
      if (rowIndexFileChanged && rowIndexTransaction == null) {
        createPoolIndexFile(lastScanTime, indexedRowsCount, compressedRowCount, getFileLength(rowIndexFile), rowIndexFileSizeAfterLastCompact, uniqueStrings);
      }
    } catch (Exception e) {
      log.error(e.getMessage(), e);
    }
  }

  /**
   * Looks the user up in FewsSessions by the undecorated id and returns null when no row matches.
   */
  @Override
  public String getUserId(final SystemActivityDescriptor descriptor) throws Exception {
    return dataSource.getLocal().parseSingleRow("SELECT userId FROM FewsSessions WHERE taskRunId = ?",
        (ExtendedPreparedStatement statement) -> statement.setString("taskRunId", descriptor.getId()),
        (ExtendedResultSet rs) -> rs.getString("userId"),
        null);
  }
}
