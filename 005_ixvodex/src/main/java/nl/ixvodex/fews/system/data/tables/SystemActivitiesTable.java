/*
 * Keeps a local file index of the SystemActivities table in step with the database and creates new
 * system activities. The row index file holds one small record per activity: a compressed part
 * written by the last compaction, then records appended after it. The dictionary file records the
 * scan time, row counts, file sizes and the prefix string table, so the two files are only
 * meaningful together. continueScan loads both files once, then reads rows changed since the last
 * scan. The add methods insert database rows and queue their descriptors, and flushes under
 * indexFileLock append those queued descriptors to the index file.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.lang.Math.max;
import static java.lang.String.format;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.decorate;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getIdPrefixLength;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getMainIntId;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getMainIntIdLength;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getPartitionCount;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getSubIntId;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getTaskRunId;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkPrimaryKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commit;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.decorateSqlWithTimeSpan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.executeInsert;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.executeUpdate;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getMcId;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getSchemaModificationTime;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.isVisibleOnNextContinueScan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.markLocalModificationTimeUsed;
import static nl.ixvodex.fews.system.data.runs.SystemActivityType.getByIntId;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.closeCache;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createCompressedInputStream;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createCompressedOutputStream;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createInputStreamForCompressedPart;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createInputStreamForUncompressedPart;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.ensureWritableRenameObsolete;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.getFileLength;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.handleException;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.openCacheForAppend;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.openPartiallyCompressedFile;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.readCompressedInt;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.readUniqueStrings;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.truncateCacheFile;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.writeCompressedInt;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.writeUniqueStrings;
import static nl.ixvodex.util.DateUtils.YEAR1900;
import static nl.ixvodex.util.DateUtils.YEAR2000;
import static nl.ixvodex.util.DateUtils.YEAR2100;
import static nl.ixvodex.util.IOUtils.ensureEndReached;
import static nl.ixvodex.util.TextUtils.getNumberOfDigits;
import static nl.ixvodex.util.TextUtils.intern;
import static nl.ixvodex.util.TextUtils.string;

/**
 * Implements both the descriptor storage used by the run registry and the index-file access used
 * by cache utilities; most mutable index state is guarded by indexFileLock, while counters and
 * queues shared with scanning and insert threads are atomic or concurrent.
 */
class SystemActivitiesTable implements SystemActivityDescriptorsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();
	private final File indexFile;
	private final File dictionaryFile;
	private final ExtendedDataSource dataSource;
	private final long schemaModificationTime;
	private final Committer committer;
	/**
	 * Set after the first completed continueScan; until then a SQL Server data source gets an
	 * extra completeness check and rescan.
	 */
	private volatile boolean refreshed = false;
	/**
	 * Prefix strings referenced by position from index rows; replaced wholesale by readPoolIndex
	 * and compactIndexFiles, never edited in place by readers.
	 */
	private volatile UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList();
	/**
	 * YEAR1900 means no scan yet; continueScan treats it as the initial scan and scanRow uses it
	 * to enable the duplicate row check.
	 */
	private volatile long lastScanTime = YEAR1900;
	/**
	 * Table modification time seen at the last database scan; an equal value lets
	 * continueScanDatabase skip the query. The value 1 is carried through the dictionary file as a
	 * marker.
	 */
	private long modificationTime = YEAR1900;
	/**
	 * Temporary descriptors live only here, are never inserted in the database and are never
	 * written to the index file.
	 */
	private final Set<SystemActivityDescriptor> temporarySystemActivityDescriptors = Collections.synchronizedSet(new HashSet<>());
	/**
	 * Descriptors waiting to be appended to the index file; producers may run without
	 * indexFileLock, only lock holders drain it.
	 */
	private final ConcurrentLinkedQueue<SystemActivityDescriptor> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
	private final AtomicInteger newPostfixAutoIncrementId = new AtomicInteger(0);
	private final AtomicInteger newSsdAutoIncrementId = new AtomicInteger(0);
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
	private final AutoLock indexFileLock = new AutoLock();
	private FastDataOutputStream rowIndexOutputStream = null;
	private Transaction rowIndexTransaction = null;
	private final AtomicInteger indexedRowsCount = new AtomicInteger();
	/**
	 * Number of leading rows in the index file that belong to the compressed part; the rest up to
	 * indexedRowsCount are appended rows.
	 */
	private int compressedRowCount = 0;
	/**
	 * Byte length of the compressed part, passed to the reader so it knows where the appended part
	 * starts.
	 */
	private long indexFileSizeAfterLastCompact = 0;
	/**
	 * True when rows were appended since the dictionary was last written; close uses it to decide
	 * whether to rewrite the dictionary.
	 */
	private boolean rowIndexFileChanged = false;
	/**
	 * Set when readPoolIndex cut the index file back to the length in the dictionary; forces
	 * continueScan to rewrite the dictionary once.
	 */
	private boolean rowIndexFileTruncated = false;
	/**
	 * Held while the index is being rebuilt after a read failure; inserts take it too, so they
	 * wait instead of racing with the rebuild.
	 */
	private final AutoLock clearLock = new AutoLock();
	/**
	 * Highest main id seen with prefix SA, from the index, database scans or new inserts;
	 * addSASession only accepts sequence values above it.
	 */
	private final AtomicInteger maxStandAloneSessionMainIntId = new AtomicInteger();
	/**
	 * True only during the initial scan until the first database row is scanned, so the "Building"
	 * message is logged at most once per scan.
	 */
	private boolean logNewIndexFiles = false;

	/**
	 * Both cache files are resolved in the given folder; the schema modification time is written
	 * into and checked against each file header.
	 */
	SystemActivitiesTable(final ExtendedDataSource dataSource, final File folder) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		schemaModificationTime = getSchemaModificationTime(dataSource.getLocal());
		committer = new Committer("SystemActivities", "taskRunId");
		indexFile = ensureWritableRenameObsolete(folder, "systemActivity_index.cbin");
		dictionaryFile = ensureWritableRenameObsolete(folder, "systemActivity_dictionary.cbin");
	}

	//checks the indices and the primary key of the SystemActivities table
	public void checkKeysAndIndices() throws SQLException {
		checkIndex(dataSource, "SystemActivities", true, "globalRowId");
		checkPrimaryKey(dataSource, "SystemActivities", "taskRunId");
		checkIndex(dataSource, "SystemActivities", false, "localModificationTime");
	}

	@Override
	public void continueScan(final ScanCallBack back, final long scanTime, final boolean forceScan) throws Exception {
		// getAndSet lets only one caller load the index files; if loading throws, the flag is
		// reset in finally so a later call retries.
		if (!initialScanPerformed.getAndSet(true)) {
			boolean completed = false;
			try (final AutoLock lock = indexFileLock.lockInterruptibly()) {
				openAndScanIndexFiles(back);
				assert rowIndexOutputStream != null;
				completed = true;
			} finally {
				if (!completed)
					initialScanPerformed.set(false);
			}
		}
		// Read before the database scan, because continueScanDatabase moves lastScanTime to
		// scanTime.
		final boolean initialScan = lastScanTime == YEAR1900;
		logNewIndexFiles = initialScan;
		continueScanDatabase(back, scanTime, forceScan);

		if (!refreshed && dataSource.getLocal() instanceof SqlServerExtendedDataSource) { //reset lastScanTime to 2000 to make sure no records are missed
			// Runs a validation pass with a no-op consumer and no progress logging; a false result
			// means database rows exist that the index lacks, so the scan is repeated from
			// YEAR2000.
			if (!forEach(back.getCaller(), descriptor -> {}, false, false)) {
				lastScanTime = YEAR2000;
				continueScanDatabase(back, scanTime, forceScan);
			}
		}

		// Ordinary incremental scans stop here; only the initial scan or a truncated index file
		// continue and rewrite the dictionary.
		if (!initialScan && !rowIndexFileTruncated) {
			refreshed = true;
			return;
		}
		rowIndexFileTruncated = false;
		try (final AutoLock lock = indexFileLock.lockInterruptibly()) {
			flushRowIndexFile();
			// rowIndexTransaction is non-null only after clearIndexFiles started a fresh
			// compressed file, which is committed here once the full rebuild has been flushed.
			if (rowIndexTransaction != null)
				rowIndexTransaction.commit();
			rowIndexTransaction = null;
			closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			// After an initial scan the current file length and row count are recorded as the
			// compacted part for the dictionary written below.
			if (initialScan) {
				// scanRow clears logNewIndexFiles when it logged the "Building" message, so the
				// "finished" message only follows an actual rebuild.
				if (!logNewIndexFiles)
					log.info("Build new system activities index files finished");
				indexFileSizeAfterLastCompact = getFileLength(indexFile);
				compressedRowCount = indexedRowsCount.get();
			}
			createPoolIndexFile(lastScanTime, indexedRowsCount.get(), compressedRowCount, getFileLength(indexFile), indexFileSizeAfterLastCompact, uniqueStrings);
			//noinspection resource
			rowIndexOutputStream = openCacheForAppend(indexFileLock, indexFile);
			refreshed = true;
		}
	}

	/**
	 * Reads all rows changed since the last scan, minus the data source tolerance, and hands each
	 * to scanRow; rows seen twice are ignored there because they are already marked indexed.
	 */
	private void continueScanDatabase(final ScanCallBack back, final long scanTime, final boolean forceScan) throws Exception {
		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("SystemActivities");
		// An unchanged table modification time means no new rows, unless the caller forces a full
		// scan.
		if (modificationTime == tableModificationTime && !forceScan)
			return;

		// Example: with lastScanTime T and a tolerance of 5000 ms, rows whose time column is at
		// least T minus 5000 ms are read again; forceScan reads from YEAR1900, which is all rows.
		final long fromTime = forceScan ? YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
		dataSource.getLocal().executeQuery(decorateSqlWithTimeSpan("SELECT taskRunId, taskRunType FROM SystemActivities WHERE [localModificationTime][localAvailableTime]>=?", fromTime),
				(ExtendedPreparedStatement statement) -> statement.setTimestamp(1, fromTime),
				(ExtendedResultSet set) -> set.forEach(set::error, () -> scanRow(set, back)));

		// Advanced only after the query completed, so a failing query leaves the next scan
		// starting from the old time.
		lastScanTime = scanTime;
		modificationTime = tableModificationTime;
	}

	/**
	 * Caller must hold indexFileLock. Any failure in reading the dictionary or rows discards all
	 * callback state and starts an empty compressed index file, which the following full database
	 * scan refills.
	 */
	private void openAndScanIndexFiles(final ScanCallBack back) throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		try {
			readPoolIndex();
			scanRowIndex(back);
			rowIndexOutputStream = openCacheForAppend(indexFileLock, indexFile);
		} catch (final Exception thisException) {
			// clearLock keeps concurrent inserts out while callback state and files are reset.
			try (AutoLock lock = clearLock.lockInterruptibly()) {
				back.clearAll();
				handleException(thisException, dataSource, dictionaryFile);
				clearIndexFiles();
			}
		}
	}

	/**
	 * Turns one database row into a descriptor through the callback and queues it for the index
	 * file unless it was already indexed.
	 */
	private void scanRow(final ExtendedResultSet set, final ScanCallBack back) throws Exception {
		if (logNewIndexFiles)
			log.info("Building new system activity index files");
		logNewIndexFiles = false;
		String decoratedTaskRunId = set.getString("taskRunId");
		// The stored id is decorated with partition information; the partition count is recovered
		// from both the decorated and plain forms.
		final String taskRunId = getTaskRunId(decoratedTaskRunId);
		final short partitionCount = getPartitionCount(decoratedTaskRunId, taskRunId);
		String taskRunType = set.getString("taskRunType");
		// Rows stored with the warm state import type are treated as ordinary archive imports.
		if (TextUtils.equals(taskRunType, "ARCHIVE_WARM_STATE_IMPORT"))
			taskRunType = "ARCHIVE_IMPORT";
		final SystemActivityType type = SystemActivityType.get(taskRunType);
		if (type == null)
			throw new DataStoreException(format("Corrupt local data store, invalid systemActivityType:%s", taskRunType));
		assert type != SystemActivityType.SSD;

		final int idPrefixLength = getIdPrefixLength(taskRunId);
		final int mainIntIdLength = getMainIntIdLength(taskRunId, idPrefixLength);
		final String idPrefix = intern(taskRunId.substring(0, idPrefixLength));
		final int mainIntId = getMainIntId(taskRunId, idPrefixLength, mainIntIdLength);
		final int subIntId = getSubIntId(taskRunId, idPrefixLength, mainIntIdLength);
		if (TextUtils.equals(idPrefix, "SA"))
			maxStandAloneSessionMainIntId.getAndAccumulate(mainIntId, Math::max);

		final SystemActivityDescriptor descriptor = back.found(idPrefix, mainIntId, subIntId, partitionCount, type);
		// Duplicate check applies only to the initial scan and non-partitioned runs; descriptors
		// created by this process are pre-marked indexed and new, so they are exempt.
		if (lastScanTime == YEAR1900 && !descriptor.isPartitionedRun() && descriptor.isIndexed() && !descriptor.isNew())
			throw new SQLException(format("Duplicated row found in database %s", taskRunId));
		if (descriptor.isIndexed())
			return;
		descriptor.markIndexed();
		unflushedRowIndexRows.offer(descriptor);
		flushRowIndexFileWhenNeededAndPossible();
	}

	private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
		// Batches appends: nothing is written until more than 100 descriptors are queued.
		if (unflushedRowIndexRows.size() <= 100)
			return;
		// tryLock returns null when another thread holds the lock; the rows then stay queued for
		// that holder's or a later flush.
		try (final AutoLock lock = indexFileLock.tryLock()) {
			if (lock == null)
				return;
			flushRowIndexFile();
		}
	}

	@Override
	public SystemActivityDescriptor addArchived(final SystemActivityType type, final String idPrefix, final int mainIntId, final int subIntId, final Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
		// Only ARCHIVE_INTEGRATION archives are temporary; others expire 864000000 ms, ten days,
		// after the current server time.
		return addSystemActivityDescriptor(type, idPrefix, mainIntId, subIntId, type == SystemActivityType.ARCHIVE_INTEGRATION, dataSource.getCurrentServerTime() + 864000000L, consumer);
	}

	@Override
	public void updateType(final SystemActivityDescriptor descriptor) throws Exception { //only implemented for stand alone session
		// Restricted to embedded data sources.
		if (!dataSource.isEmbedded())
			throw new IllegalStateException("Only allowed for SA");
		dataSource.execute("UPDATE SystemActivities SET taskRunType=? WHERE taskRunId=?", (final ExtendedPreparedStatement statement) -> {
			// Non-partitioned runs use partition index -1 with count 1; Long.MIN_VALUE tells
			// setParameters to leave expiryTime unset.
			if (FssPartitionedRun.getPartitionCount() == 0) {
				setParameters(statement, descriptor, -1, 1, Long.MIN_VALUE);
				statement.setString("taskRunType", descriptor.getType().getName());
				executeUpdate(statement);
			}
			else {
				final int partitionCount = FssPartitionedRun.getPartitionCount();
				for (int i = 1; i <= partitionCount; ++i) {
					setParameters(statement, descriptor, i, partitionCount, Long.MIN_VALUE);
					statement.setString("taskRunType", descriptor.getType().getName());
					executeInsert(statement);
				}
			}
			commit(statement);
			// The descriptor is queued again so the index file gets a record with the new type;
			// readIndexedRow lets a later ARCHIVE_IMPORT record override the earlier type.
			unflushedRowIndexRows.offer(descriptor);
			flushRowIndexFileWhenNeededAndPossible();

		});
	}

	@Override
	public SystemActivityDescriptor addSASession(final Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
		int mainIntId = -1;
		// maxStandAloneSessionMainIntId starts at 0 and only grows, so -1 guarantees at least one
		// sequence fetch; values at or below the highest known SA id are skipped.
		while (mainIntId <= maxStandAloneSessionMainIntId.get())
			mainIntId = dataSource.getInt("SELECT NEXT VALUE FOR taskRunIdSequence");
		maxStandAloneSessionMainIntId.getAndAccumulate(mainIntId, Math::max);
		return addSystemActivityDescriptor(SystemActivityType.SO, "SA", mainIntId, -1, false, dataSource.getCurrentServerTime() + 864000000L, consumer);
	}

	@Override
	public SystemActivityDescriptor addSSD(final Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
		// SSD ids come from an in-memory counter starting at 0 and are never stored in the
		// database, as the SSD assertions elsewhere rely on.
		final int mainIntId = newSsdAutoIncrementId.getAndIncrement();
		return addSystemActivityDescriptor(SystemActivityType.SSD, "SSD", mainIntId, -1, true, YEAR2100, consumer);
	}

	@Override
	public SystemActivityDescriptor addOCSession(final long expiryTime, final Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
		if (!dataSource.getTableMetaData("SystemActivities").containsColumn("globalRowId"))
			throw new DataStoreException("Database not upgraded to 2017.02");

		final String mcId = getMcId(dataSource);
		// The prefix below pads with zeros so the prefix digits and main id span nine digits; for
		// example a four-digit id gets five '0' characters after the colon.
		final int mainIntId = (int) dataSource.tryExecute(extendedConnection -> (int) extendedConnection.getLong("SELECT NEXT VALUE FOR taskRunIdSequence"));
		final String idPrefix = mcId + ":" + string('0', max(0, 9 - getNumberOfDigits(mainIntId)));
		return addSystemActivityDescriptor(SystemActivityType.OC, idPrefix, mainIntId, -1, false, expiryTime, consumer);
	}

	@Override
	public SystemActivityDescriptor addServiceSession(final long expiryTime, final Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
		if (!dataSource.getTableMetaData("SystemActivities").containsColumn("globalRowId"))
			throw new DataStoreException("Database not upgraded to 2017.02");

		final String mcId = getMcId(dataSource);
		final int mainIntId = (int) dataSource.tryExecute(extendedConnection -> (int) extendedConnection.getLong("SELECT NEXT VALUE FOR taskRunIdSequence"));
		final String idPrefix = mcId + ":" + string('0', max(0, 9 - getNumberOfDigits(mainIntId)));
		return addSystemActivityDescriptor(SystemActivityType.SERVICE, idPrefix, mainIntId, -1, false, expiryTime, consumer);
	}

	@Override
	public SystemActivityDescriptor addRun(final SystemActivityType type, final SystemActivityDescriptor sharedDescriptor, final Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
		Arguments.require.notSame(SystemActivityType.ARCHIVE_INTEGRATION, type).notNullAndNotNone(sharedDescriptor);
		// SSD and IFD runs are temporary; every added run reuses the shared descriptor's prefix
		// and main id and takes the next sub id from a counter starting at 0.
		final boolean temporary = type == SystemActivityType.SSD || type == SystemActivityType.IFD;
		final long expiryTime = dataSource.getCurrentServerTime() + 864000000L;
		return addSystemActivityDescriptor(type, sharedDescriptor.getIdPrefix(), sharedDescriptor.getMainIntId(), newPostfixAutoIncrementId.getAndIncrement(), temporary, expiryTime, consumer);
	}

	/**
	 * Temporary descriptors are built with partition count 0 and only kept in memory; others get
	 * the current partition count, are inserted once per partition, committed and queued for the
	 * index file.
	 */
	private SystemActivityDescriptor addSystemActivityDescriptor(final SystemActivityType type, final String idPrefix, final int mainIntId, final int subIntId, final boolean temporary, final long expiryTime, final Consumer<SystemActivityDescriptor, Exception> consumer) throws Exception {
		if (temporary) { // partitionCount is 0 no need to clear descriptor
			final SystemActivityDescriptor descriptor = new SystemActivityDescriptor(idPrefix, mainIntId, subIntId, 0, type, true);
			// The consumer sees the descriptor before it becomes visible through the temporary set
			// or the database.
			consumer.accept(descriptor);
			temporarySystemActivityDescriptors.add(descriptor);
			return descriptor;
		}
		final SystemActivityDescriptor descriptor = new SystemActivityDescriptor(idPrefix, mainIntId, subIntId, FssPartitionedRun.getPartitionCount(), type, false);
		descriptor.markIndexed(); //mark rows as indexed, as no row index file build required
		descriptor.markNew(); //mark as new, will be used in scan to prevent error
		boolean success = false;
		try (final AutoLock lock = clearLock.lockInterruptibly()) { //during clear the indexes are not available, delay the insert to prevent exceptions/duplicate index entries
			// The consumer runs before the insert; if the insert fails the finally block marks the
			// descriptor deleted, so compaction leaves it out of the index.
			consumer.accept(descriptor);
			dataSource.execute("INSERT INTO SystemActivities (taskRunType, taskRunId[,expiryTime])", resource -> {
				final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) resource;
				if (FssPartitionedRun.getPartitionCount() == 0) {
					setParameters(statement, descriptor, -1, 1, expiryTime);
					executeInsert(statement);
				}
				else {
					final int partitionCount = FssPartitionedRun.getPartitionCount();
					for (int i = 1; i <= partitionCount; ++i) {
						setParameters(statement, descriptor, i, partitionCount, expiryTime);
						executeInsert(statement);
					}
				}
				// Commits the inserted rows; the decorated id passed uses this process's current
				// partition.
				committer.commitAndDownload(statement, descriptor.getDecoratedId(FssPartitionedRun.getPartition()));
				unflushedRowIndexRows.offer(descriptor);
				flushRowIndexFileWhenNeededAndPossible();
			});
			if (TextUtils.equals(idPrefix, "SA"))
				maxStandAloneSessionMainIntId.getAndAccumulate(mainIntId, Math::max);
			success = true;
			return descriptor;
		} finally {
			if (!success)
				descriptor.markDeleted();
		}
	}

	/**
	 * Builds the decorated taskRunId from the plain id, partition index and count; expiryTime
	 * Long.MIN_VALUE means the parameter is left unset, as for type updates.
	 */
	private static void setParameters(final ExtendedPreparedStatement statement, final SystemActivityDescriptor descriptor, final int partitionIndex, final int partitionCount, final long expiryTime) throws SQLException {
		final String decoratedId = decorate(descriptor.getId(), partitionIndex, partitionCount);
		if (expiryTime != Long.MIN_VALUE)
			statement.setTimestamp("expiryTime", expiryTime);
		statement.setString("taskRunId", decoratedId);
		statement.setString("taskRunType", descriptor.getType().getName());
	}

	@Override
	public void deleteTemporaryRun(final SystemActivityDescriptor descriptor) {
		// Only temporary descriptors may be passed; removing an unknown descriptor trips the
		// assertion.
		Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, descriptor);
		final boolean success = temporarySystemActivityDescriptors.remove(descriptor);
		assert success;
	}

	@Override
	public void tryUpdateExpiryTime(final SystemActivityDescriptor descriptor, final long expiryTime) throws Exception {
		// Updates every decorated id of the run; a failure is logged only when the row still
		// exists, so vanished rows are silently ignored.
		descriptor.getTaskRunId().forEachDecorated(decoratedTaskRunId -> {
			if (tryUpdateExpiryTimeDecorated(decoratedTaskRunId, expiryTime)) return;
			if (!(boolean) dataSource.parseSingleRow("SELECT 1 FROM SystemActivities WHERE taskRunId = ?", (ExtendedPreparedStatement statement) -> statement.setString("taskRunId", decoratedTaskRunId), set -> true, false))
				return;
			log.warn("Failed to update the expiry time time for system activity %s", decoratedTaskRunId);
		});
	}

	private boolean tryUpdateExpiryTimeDecorated(final String taskRunId, final long expiryTime) throws Exception {
		// Up to ten attempts; true as soon as one update commits.
		for (int i = 0; i < 10; ++i)
			if ((boolean) dataSource.tryExecute("UPDATE SystemActivities SET expiryTime = ? WHERE taskRunId = ?", (ExtendedPreparedStatement extendedPreparedStatement) -> {
				extendedPreparedStatement.setString("taskRunId", taskRunId);
				extendedPreparedStatement.setTimestamp("expiryTime", expiryTime);
				return committer.tryCommitUpdateAndDownload(extendedPreparedStatement, taskRunId);
			}))
				return true;
		return false;
	}

	@Override
	public void compactIndexFiles(final SystemActivityDescriptors systemActivityDescriptors) throws Exception {
		try (final AutoLock lock = indexFileLock.lockInterruptibly()) {
			// Captured before flushing; this value is written into the new dictionary.
			final long tmpScanTime = lastScanTime;
			flushRowIndexFile();
			closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			boolean completed = false;
			final File tmpDestinationFile = new File(indexFile + ".tmp");
			try {
				int rowCount = 0;
				final UniqueList<String> tmpUniqueStrings = Clasz.strings.newUniqueList();
				// Writes a complete new compressed index to a temporary file, so the live index
				// file is replaced only after it was fully written.
				try (final Transaction rowIndexTransaction = new Transaction(); final FastDataOutputStream stream = createCompressedOutputStream(indexFileLock, tmpDestinationFile, rowIndexTransaction, "SystemActivitiesTablePoolCache", "8.1", schemaModificationTime)) {
					for (final SystemActivityDescriptor systemActivityDescriptor : systemActivityDescriptors) {
						// Temporary and deleted descriptors are never part of the index file, so
						// they are dropped here as well.
						if (systemActivityDescriptor.isTemporary() || systemActivityDescriptor.isDeleted()) //skip temporary, deleted rows
							continue;
						assert systemActivityDescriptor.getType() != SystemActivityType.SSD;
						appendRowIndexFile(stream, systemActivityDescriptor, tmpUniqueStrings);
						++rowCount;
					}
					rowIndexTransaction.commit();
				}
				final long tmpIndexFileSizeAfterLastCompact = getFileLength(tmpDestinationFile);
				// Compressed and total counts are equal because the new file has no appended part
				// yet.
				createPoolIndexFile(tmpScanTime, rowCount, rowCount, tmpIndexFileSizeAfterLastCompact, tmpIndexFileSizeAfterLastCompact, tmpUniqueStrings);
				FileUtils.move(tmpDestinationFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
				// In-memory state is swapped only after the move succeeded, keeping it consistent
				// with the file on disk.
				uniqueStrings = tmpUniqueStrings;
				indexedRowsCount.set(rowCount);
				compressedRowCount = rowCount;
				indexFileSizeAfterLastCompact = tmpIndexFileSizeAfterLastCompact;
				completed = true;
			} finally {
				if (!completed)
					FileUtils.deleteIfExists(tmpDestinationFile);
				// Runs on success and failure, so the table always ends with an open append
				// stream.
				rowIndexOutputStream = openCacheForAppend(indexFileLock, indexFile);
				flushRowIndexFile(); //flush again, because it is possible that some rows have been added while creating the compressed row index file
			}
		}
	}

	@Override
	public boolean forEach(final SystemActivityDescriptors systemActivityDescriptors, final Consumer<SystemActivityDescriptor, Exception> consumer, final boolean logProgress, final boolean loadAll) throws Exception {
		// Temporary descriptors are passed to the consumer first, before any database row.
		CollectionUtils.forEach(temporarySystemActivityDescriptors, consumer);
		if (logProgress)
			log.info("Validate system activity index started");
		return dataSource.getLocal().parse("SELECT taskRunId, [localModificationTime][localAvailableTime] FROM SystemActivities", (ExtendedResultSet set) -> {
			// Database rows recent enough to be picked up by the next continueScan are not
			// reported as missing; loadAll passes Long.MAX_VALUE as the limit instead.
			final long availableLimit = loadAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
			int rowCount = 0;
			int missingCount = 0;
			String firstMissingTaskRunId = null;
			long firstMissingTime = Long.MIN_VALUE;
			while (set.next()) {
				try {
					final String taskRunId = getTaskRunId(set.getString("taskRunId"));
					final SystemActivityDescriptor descriptor = systemActivityDescriptors.get(taskRunId);
					markLocalModificationTimeUsed(set);
					// Such a row is skipped without counting it; rows that do have a descriptor
					// are always counted and passed on.
					if (descriptor == null && isVisibleOnNextContinueScan(set, availableLimit))
						continue;

					++rowCount;

					if (descriptor == null) {
						++missingCount;
						if (firstMissingTaskRunId == null) {
							firstMissingTaskRunId = taskRunId;
							firstMissingTime = set.getTimeStampAsMillis(set.findColumn("localModificationTime", "localAvailableTime"));
						}
						continue;
					}
					assert descriptor.getType() != SystemActivityType.SSD;
					consumer.accept(descriptor);
				} catch (final Exception ex) {
					set.error(ex);
				}
			}
			// Returns true only when every counted row had a descriptor; continueScan uses a false
			// result to trigger a rescan.
			if (missingCount == 0) {
				if (logProgress)
					log.info("All %d system activity rows are available in the index", rowCount);
				return true;
			}
			log.error("DataStore.Error: %d of %d database system activity rows are missing in the index (first missing %s modification time %tc)", missingCount, rowCount, firstMissingTaskRunId, firstMissingTime);
			return false;
		});
	}

	/**
	 * Caller must hold indexFileLock; drains the queue completely, including rows queued by other
	 * threads during the loop.
	 */
	private void flushRowIndexFile() throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		SystemActivityDescriptor systemActivityDescriptor;
		while ((systemActivityDescriptor = unflushedRowIndexRows.poll()) != null) {
			appendRowIndexFile(rowIndexOutputStream, systemActivityDescriptor, uniqueStrings);
			indexedRowsCount.getAndIncrement();
			rowIndexFileChanged = true;
		}
	}

	/**
	 * The write order here must match the read order in readPoolIndex: scan time, row count,
	 * compressed row count, index file length, compacted size, then the prefix strings.
	 */
	private void createPoolIndexFile(final long tmpScanTime, final int tmpIndexedRowsCount, final int tmpCompressedRowCount, final long indexFileLength, final long indexFileSizeAfterLastCompact, final UniqueList<String> uniqueStrings) throws Exception {
		try (final Transaction rowIndexDictionaryTransaction = new Transaction(); final FastDataOutputStream stream = createCompressedOutputStream(indexFileLock, dictionaryFile, rowIndexDictionaryTransaction, "SystemActivitiesTablePoolCache", "8.1", schemaModificationTime)) {
			stream.writeLong(modificationTime == 1 ? 1 : tmpScanTime); // keep the marker value 1 instead of the scan time
			stream.writeInt(tmpIndexedRowsCount);
			stream.writeInt(tmpCompressedRowCount);
			stream.writeLong(indexFileLength);
			stream.writeLong(indexFileSizeAfterLastCompact);
			writeUniqueStrings(stream, uniqueStrings);
			rowIndexDictionaryTransaction.commit();
		}

		rowIndexFileChanged = false;
	}

	/**
	 * Restores counters and prefix strings from the dictionary, then cuts the index file back to
	 * the recorded length so rows appended after the last dictionary write are dropped and
	 * rescanned.
	 */
	void readPoolIndex() throws Exception {
		final long indexFileLength;
		try (final FastDataInputStream stream = createCompressedInputStream(indexFileLock, dictionaryFile, "SystemActivitiesTablePoolCache", "8.1", schemaModificationTime)) {
			lastScanTime = stream.readLong();
			indexedRowsCount.set(stream.readInt());
			compressedRowCount = stream.readInt();
			indexFileLength = stream.readLong();
			indexFileSizeAfterLastCompact = stream.readLong();
			uniqueStrings = readUniqueStrings(stream);
			ensureEndReached(dictionaryFile, stream);
		}
		// Carries the marker value 1 stored by createPoolIndexFile back into modificationTime.
		if (lastScanTime == 1L)
			modificationTime = 1L;
		rowIndexFileTruncated = truncateCacheFile(indexFileLock, indexFile, indexFileLength);
	}

	/**
	 * Example: with 150 indexed rows and 120 compressed rows, 120 records are read from the
	 * compressed part and the remaining 30 from the appended part; each part must end exactly
	 * after its rows.
	 */
	private void scanRowIndex(final ScanCallBack back) throws Exception {
		back.ensureCapacity(indexedRowsCount.get());
		try (final UnsyncBufferedInputStream rowIndexInputStream = openPartiallyCompressedFile(indexFileLock, indexFile)) {
			try (final FastDataInputStream inputStream = createInputStreamForCompressedPart(indexFile, rowIndexInputStream, "SystemActivitiesTablePoolCache", "8.1", schemaModificationTime, indexFileSizeAfterLastCompact)) {
				for (int i = 0; i < compressedRowCount; ++i)
					readIndexedRow(inputStream, back);
				ensureEndReached(indexFile, inputStream);
			}
			try (final FastDataInputStream inputStream = createInputStreamForUncompressedPart(rowIndexInputStream)) {
				for (int i = compressedRowCount; i < indexedRowsCount.get(); ++i)
					readIndexedRow(inputStream, back);
				ensureEndReached(indexFile, inputStream);
			}
		}
	}

	/**
	 * Record layout matches appendRowIndexFile: prefix index, main id, sub id, partition count,
	 * type byte.
	 */
	private void readIndexedRow(final FastDataInputStream stream, final ScanCallBack back) throws Exception {
		final String idPrefix = uniqueStrings.get(readCompressedInt(stream));
		final int mainIntId = stream.readInt();
		final int subIntId = readCompressedInt(stream);
		final int partitionCount = readCompressedInt(stream);
		if (TextUtils.equals(idPrefix, "SA"))
			maxStandAloneSessionMainIntId.getAndAccumulate(mainIntId, Math::max);

		final SystemActivityType type = getByIntId(stream.readByte());
		final SystemActivityDescriptor descriptor = back.found(idPrefix, mainIntId, subIntId, partitionCount, type);
		// A later ARCHIVE_IMPORT record overrides the type of an already found descriptor, as
		// written by updateType, and is not reported as a duplicate.
		if (type == SystemActivityType.ARCHIVE_IMPORT && descriptor.getType() != SystemActivityType.ARCHIVE_IMPORT) {
			descriptor.markIndexed();
			descriptor.changeTypeToArchiveImport();
			return;
		}
		if (descriptor.isIndexed())
			log.warn("Duplicate row %s found in index file%n%s", descriptor.getId(), indexFile.getName());
		descriptor.markIndexed();
	}

	/**
	 * Resets scan state so the next scan reads the whole table, and starts a fresh compressed
	 * index file whose transaction continueScan commits after the rebuild.
	 */
	private void clearIndexFiles() throws Exception {
		lastScanTime = YEAR1900;
		unflushedRowIndexRows.clear();
		indexedRowsCount.set(0);
		temporarySystemActivityDescriptors.clear();
		closeCache(indexFileLock, rowIndexOutputStream);
		rowIndexTransaction = new Transaction();
		rowIndexOutputStream = createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction, "SystemActivitiesTablePoolCache", "8.1", schemaModificationTime);
	}

	/**
	 * Stores the prefix as its position in the given list, adding it there when new, so the list
	 * must be saved with the file.
	 */
	private static void appendRowIndexFile(final FastDataOutputStream stream, final SystemActivityDescriptor descriptor, final UniqueList<String> tmpUniqueStrings) throws Exception {
		assert descriptor.getType() != SystemActivityType.SSD;
		writeCompressedInt(stream, tmpUniqueStrings.internIndexOf(descriptor.getIdPrefix()));
		stream.writeInt(descriptor.getMainIntId());
		writeCompressedInt(stream, descriptor.getSubIntId());
		writeCompressedInt(stream, descriptor.getPartitionCount());
		stream.writeByte(descriptor.getType().getIntId());
	}

	@Override
	public void close() {
		try (final AutoLock lock = indexFileLock.lockInterruptibly()) {
			if (rowIndexOutputStream == null)
				return;
			flushRowIndexFile();
			closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			// A pending rowIndexTransaction means an unfinished rebuild, so the dictionary is not
			// rewritten then.
			if (rowIndexFileChanged && rowIndexTransaction == null)
				createPoolIndexFile(lastScanTime, indexedRowsCount.get(), compressedRowCount, getFileLength(indexFile), indexFileSizeAfterLastCompact, uniqueStrings); //only rewrite dictionary file when required
		} catch (Exception e) {
			log.error(e);
		}
	}

	@Override
	public String getUserId(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
		// Looks up the session user by the plain id; returns null when no row matches.
		return dataSource.getLocal().parseSingleRow("SELECT userId FROM FewsSessions WHERE taskRunId = ?", (ExtendedPreparedStatement st) -> st.setString("taskRunId", systemActivityDescriptor.getId()), (ExtendedResultSet rs) -> rs.getString("userId"), null);
	}

	public File getDictionaryFile() {
		return dictionaryFile;
	}

	public File getIndexFile() {
		return indexFile;
	}

	public AutoLock getIndexFileLock() {
		return indexFileLock;
	}

	public long getIndexFileSizeAfterLastCompact() {
		return indexFileSizeAfterLastCompact;
	}
}
